/*
 * Shows the result of a payment and the list returned by S.p.getAll(); any entry opens a detail
 * dialog, which can in turn open the order-status screen. When the launching intent has both
 * "json" and "status" extras, init parses the JSON either as a wallet reply (type "wallet",
 * through convertForWallet) or as an item purchase (through convert into a GsonPurchase). It hands
 * the parsed result to S.p and opens the detail dialog for it. It then binds S.p.getAll() to
 * MyListAdapter and finishes shortly afterwards if that list is empty. showDetails builds an HTML
 * message and passes the order id and saved login token on to Purchased_Desc.
 */
package ir.synerel.gem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.synerel.gem.Classes.GsonPurchase;
import ir.synerel.gem.Classes.ObjectPurchased;
import ir.synerel.gem.Classes.S;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultActivity extends Activity {

    TextView tv;
    ListView lv;
    ArrayList<ObjectPurchased> ol;
    boolean isSuccess = false;
    boolean isShowing = false;
    /**
     * Set by convert when the JSON gives no purchase or no result object; init checks it to skip
     * storing the reply and to show the error toast instead.
     */
    boolean isFailed = false;
    /**
     * Raw reply from the intent, so both parsers read the same text.
     */
    String jsondata = "";
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call must come before setContentView, because requestWindowFeature throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result);
        define();
        init();
    }

    private void define() {
        lv = (ListView) findViewById(R.id.lv);
        tv = (TextView) findViewById(R.id.tv);


    }

    private void init() {
        ol = new ArrayList<ObjectPurchased>();
        type = getIntent().getStringExtra("type");
        TextView tvtitle = (TextView) findViewById(R.id.tv_title);
        S.setTypeFace(tvtitle);
        S.setTypeFace(tv);
        // Both extras are required before anything is parsed, but the value of "status" is read
        // separately below.
        if (getIntent().hasExtra("json") && getIntent().hasExtra("status")) {
            isShowing = true;
            jsondata = getIntent().getExtras().getString("json");
            // convert runs first for its effect on isFailed, so a wallet reply is also checked for
            // a non-null result object; a non-wallet reply is parsed again below.
            convert(jsondata);
            if (!isFailed) {
                if (type != null && type.equals("wallet")) {
                    ObjectPurchased purchase = convertForWallet(jsondata);
                    // convertForWallet sets date to null on any JSONException, so this test is
                    // what skips storing and showing a wallet reply that failed to parse.
                    if (purchase.date != null && !TextUtils.isEmpty(purchase.date)) {
                        purchase.isWallet = true;
                        // isFirst is asked only after the first insert. When it reports true, the
                        // same object is inserted again and then passed to deleteFirst, with the
                        // flag true here and false in the purchase branch below.
                        S.p.insert(purchase);
                        if (S.p.isFirst()) {
                            S.p.insert(purchase);
                            S.p.deleteFirst(purchase, true);
                        }
                        showDetails(purchase);
                    }
                } else {
                    GsonPurchase purchase = convert(jsondata);
                    if (purchase.datetime != null && !TextUtils.isEmpty(purchase.datetime)) {
                        S.p.insert(purchase, false);
                        if (S.p.isFirst()) {
                            S.p.insert(purchase, false);
                            S.p.deleteFirst(purchase, false);
                        }
                        // showDetails takes an ObjectPurchased, so the GsonPurchase is first
                        // converted through S.p.
                        showDetails(S.p.convertGSONToObjPurchased(purchase));
                    }
                }
            } else
                Toast.makeText(getApplicationContext(), "خطا!", Toast.LENGTH_SHORT).show();
        }
        // Read whether or not the json extra was present, and defaults to false.
        isSuccess = getIntent().getBooleanExtra("status", false);
        ol = S.p.getAll();
        // With no entries the list is hidden and the activity finishes 500 ms later; the adapter
        // below is still set in the meantime.
        if (ol.size() == 0) {
            lv.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "لیست خریدهای اخیر خالیست", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
        lv.setAdapter(new MyListAdapter(ol));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes the same ol that the adapter holds, so the clicked row and the
                // dialog show the same entry.
                showDetails(ol.get(pos));
            }
        });
    }

    /**
     * The message is rendered with Html.fromHtml, which treats the plain newlines as whitespace,
     * so the <br><br> tags produce the visible line breaks.
     */
    private void showDetails(final ObjectPurchased o) {
        String message = "";
        message += "آیتم: ";
        // a missing item (null, empty or the text "null") means a wallet top-up
        if (o.item != null && !TextUtils.isEmpty(o.item) && !o.item.equals("null"))
            message += (o.item);
        else
            message += "افزایش موجودی";
        // date, paymentRef and paymentGate are concatenated as they are, so a null field appears
        // as the text "null"; only the price goes through S.getdecformat.
        message += "<br><br>\n\nتاریخ: "
                + o.date
                + "<br><br>\n\nمبلغ: "
                + S.getdecformat(o.price)
                + " تومان<br><br>\n\nشماره رسید: "
                + o.paymentRef
                + "<br><br>\n\nدرگاه پرداختی: "
                + o.paymentGate
                + "<br><br>\n\n";

        // redeem and text are appended only when they hold real text, using the same null, empty
        // and "null" test as the item.
        if (o.redeem != null && !TextUtils.isEmpty(o.redeem) && !o.redeem.equals("null"))
            message += (o.redeem);
        if (o.text != null && !TextUtils.isEmpty(o.text) && !o.text.equals("null"))
            message += (o.text);
        AlertDialog.Builder ab = new AlertDialog.Builder(ResultActivity.this);
        ab.setMessage(Html.fromHtml(message)).setPositiveButton("وضعیت سفارش", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The positive button opens Purchased_Desc with this entry's order id and the
                // token stored under S.LOGIN_TOKEN, with "" passed as the default.
                Intent intent = new Intent(ResultActivity.this, Purchased_Desc.class);
                intent.putExtra("orderid", o.orderid);
                intent.putExtra("logintoken", S.getPref(S.LOGIN_TOKEN, ""));
                startActivity(intent);
            }
        }).setNegativeButton("دیدم", null);
        S.showCustomAlertDialog(ab.create());
    }

    /**
     * If Gson throws, the pre-built GsonPurchase is kept; if fromJson returns null, for example
     * for empty input, null is returned below.
     */
    private GsonPurchase convert(String json) {
        GsonPurchase purchase = new GsonPurchase();
        Gson gson = new Gson();
        try {
            purchase = gson.fromJson(json, GsonPurchase.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning here with isFailed set keeps init from reading fields of a null or incomplete
        // purchase.
        if (purchase == null || purchase.result == null) {
            isFailed = true;
            return purchase;
        }
        // Only positive values are scaled; for example, 250 becomes 25.
        if (purchase.wallet > 0)
            purchase.wallet = purchase.wallet / 10;
        // Drops the last character of totalprice, so "125000" becomes "12500"; the string must
        // hold at least one character.
        purchase.result.totalprice = purchase.result.totalprice.substring(0, purchase.result.totalprice.length() - 1);
        return purchase;
    }

    /**
     * getString throws when a key is missing, and any JSONException sets date to null, which init
     * treats as nothing to store.
     */
    private ObjectPurchased convertForWallet(String json) {
        ObjectPurchased purchase = new ObjectPurchased();
        try {
            JSONObject jsondata = new JSONObject(json);
            purchase.date = jsondata.getString("datetime");
            JSONObject result = jsondata.getJSONObject("result");
            purchase.paymentRef = result.getString("paymentref");
            purchase.purchaseCode = result.getString("purchasecode");
            purchase.price = result.getString("totalprice");
            // Same trim of the last character as in convert.
            purchase.price = purchase.price.substring(0, purchase.price.length() - 1);
            purchase.paymentGate = result.getString("paymentgateway");
            // The wallet string is parsed and divided by 10 before being saved under S.REFPOINT,
            // so "2500" saves 250; a NumberFormatException is not a JSONException and is not
            // caught here.
            S.setPref(S.REFPOINT, Integer.parseInt(result.getString("wallet")) / 10);
        } catch (JSONException e) {
            e.printStackTrace();
            purchase.date = null;
        }
        return purchase;
    }

    /**
     * getItemId returns each entry's id, which reaches the click listener as its id argument,
     * although the listener looks entries up by pos.
     */
    private class MyListAdapter extends BaseAdapter {
        ArrayList<ObjectPurchased> ol;

        public MyListAdapter(ArrayList<ObjectPurchased> ol) {
            this.ol = ol;
        }

        @Override
        public int getCount() {
            return ol.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return ol.get(position).id;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            View v = View.inflate(getApplicationContext(), R.layout.result_item, null);
            String text = "";
            // Same fallback label as in showDetails when the item is missing.
            if (ol.get(pos).item != null && !TextUtils.isEmpty(ol.get(pos).item) && !ol.get(pos).item.equals("null"))
                text = ol.get(pos).item;
            else
                text = "افزایش موجودی";
            TextView tvMoney = (TextView) v.findViewById(R.id.tv_money);
            TextView tvDate = (TextView) v.findViewById(R.id.tv_date);
            TextView tv_comment = (TextView) v.findViewById(R.id.tv_comment);
            tv_comment.setText(text);
            tvMoney.setText(S.getdecformat(ol.get(pos).price)
                    + " تومان");
            tvDate.setText(ol.get(pos).date);
            S.setTypeFace(tv_comment);
            S.setTypeFace(tvMoney);
            S.setTypeFace(tvDate);
            return v;
        }

    }

}
