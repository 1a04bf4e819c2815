/*
 * Tops up the logged-in user's wallet with a ChargeWallet payment through PaymentActivity.pay. The
 * request uses the stored login token and the amount from the single field, and is sent only when
 * that field is not empty.
 */
package ir.synerel.gem;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import ir.synerel.gem.Classes.S;

// Tops up the logged-in user's wallet by an amount in tomans
public class WalletActivity extends PaymentActivity {
    EditText etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wallet);
        etAmount = (EditText) findViewById(R.id.et_amount);
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!S.isEmpty(etAmount)) {
                    pay("wallet", "action", "ChargeWallet", "LoginToken", S.getPref(S.LOGIN_TOKEN, ""),
                            "amount", Long.parseLong(etAmount.getText().toString()) * 10);
                }
            }
        });
        S.SetFontViewGroup((ViewGroup) findViewById(R.id.root_layer));
    }
}
