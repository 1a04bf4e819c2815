/*
 * Lists the products of the group named by the intent's "id" extra and orders the checked one
 * through PaymentActivity.pay. onCreate fetches the group with a getProducts post. It keeps the
 * returned JSON array in products and fills a single-choice list in the same order, so a list
 * position is also an index into products when buy() runs. logined() decides two things: whether
 * the mobile field is shown, and whether the order carries the saved login token or the typed
 * number. A subclass overrides it for logged-in users.
 */
package ir.synerel.gem;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.synerel.gem.Classes.PostJsonTask;
import ir.synerel.gem.Classes.S;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A product group's products with their prices; buying one as a guest, who gives a mobile number
public class PurchaseActivity extends PaymentActivity {
    ListView lv;
    EditText etDesc, etMobile;
    /**
     * Starts empty, so a failed fetch leaves the list with no rows and buy() still has an array to
     * index.
     */
    JSONArray products = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_purchase);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        lv = (ListView) findViewById(R.id.lv);
        etDesc = (EditText) findViewById(R.id.et_desc);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        // The description field appears only when the intent's S.ISGAME extra is true; the tests
        // fill an account email there for a game group.
        etDesc.setVisibility(getIntent().getBooleanExtra(S.ISGAME, false) ? View.VISIBLE : View.GONE);
        // A guest must type a mobile number, because the order is then tied to that number rather
        // than to a token.
        etMobile.setVisibility(logined() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });
        S.SetFontViewGroup((ViewGroup) findViewById(R.id.root_layer));
        new PostJsonTask(this, "action", "getProducts", "id", getIntent().getStringExtra("id")) {
            @Override
            protected void onResult(String result) {
                JSONObject j = S.success(result);
                ArrayList<String> names = new ArrayList<String>();
                try {
                    // When S.success gives null, the earlier array is kept; on first load that is
                    // the empty one, so the list ends with no rows.
                    products = j == null ? products : j.getJSONArray("result");
                    for (int i = 0; i < products.length(); i++) {
                        JSONObject p = products.getJSONObject(i);
                        // The price is divided by 10 with long division before formatting, so a
                        // price of 990000 is shown as "99,000 تومان".
                        names.add(p.getString("title") + " - " + S.getdecformat(String.valueOf(p.getLong("price") / 10)) + " تومان");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is set even after a JSONException, holding the rows read before the
                // exception.
                lv.setAdapter(new ArrayAdapter<String>(PurchaseActivity.this, android.R.layout.simple_list_item_single_choice, names));
            }
        }.execute();
    }

    boolean logined() {
        return false;
    }

    private void buy() {
        // Nothing checked gives INVALID_POSITION, which is refused with a toast before any field
        // is read.
        int pos = lv.getCheckedItemPosition();
        if (pos == ListView.INVALID_POSITION) {
            Toast.makeText(getApplicationContext(), "یک محصول را انتخاب کنید", Toast.LENGTH_SHORT).show();
        } else if (!S.isEmpty(etDesc, etMobile)) {
            try {
                // pos indexes products directly because the rows were added in array order. The
                // last key is chosen by logined(): a guest sends "mobilephone" with the typed
                // number, and a logged-in user sends "LoginToken" with the stored token.
                pay("product", "action", "BuyProduct", "productid", products.getJSONObject(pos).getString("productid"),
                        "description", etDesc.getText().toString(),
                        logined() ? "LoginToken" : "mobilephone", logined() ? S.getPref(S.LOGIN_TOKEN, "") : etMobile.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
