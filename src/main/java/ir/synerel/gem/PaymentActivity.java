package ir.synerel.gem;

import android.app.Activity;
import android.content.Intent;

import ir.synerel.gem.Classes.PostJsonTask;
import ir.synerel.gem.Classes.S;

import org.json.JSONException;
import org.json.JSONObject;

// The payment round of a product or a wallet top-up: the order's payment page opens, and when the user
// comes back the payment's result is asked for; once paid, ResultActivity records and shows it.
public abstract class PaymentActivity extends Activity {
    int orderid = 0;
    String type;

    void pay(String type, Object... fields) {
        this.type = type;
        new PostJsonTask(this, fields) {
            @Override
            protected void onResult(String result) {
                JSONObject j = S.success(result);
                try {
                    if (j != null) {
                        orderid = j.getInt("orderid");
                        startActivity(new Intent(PaymentActivity.this, WebViewActivity.class).putExtra("type", "payment").putExtra("link", j.getString("url")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orderid != 0) {
            new PostJsonTask(this, "action", "getPaymentResult", "orderid", orderid) {
                @Override
                protected void onResult(String result) {
                    if (S.success(result) != null) {
                        orderid = 0;
                        startActivity(new Intent(PaymentActivity.this, ResultActivity.class).putExtra("json", result).putExtra("status", true).putExtra("type", type));
                        finish();
                    }
                }
            }.execute();
        }
    }
}
