/*
 * Request form for an app or game the store does not list. The title text comes from the "title"
 * extra, and the ISGAME extra is sent as isgame. Logged-in users have the mobile field hidden and
 * send their saved token as LoginToken. Everyone else must fill in mobile, which is sent as
 * mobilephone. A success status closes the screen.
 */
package ir.synerel.gem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import ir.synerel.gem.Classes.PostJsonTask;
import ir.synerel.gem.Classes.S;

// Asks the store for an app or a game it does not list
public class OrderedAppActivity extends Activity {
    EditText etName, etLink, etDesc, etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ordered_app);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        etName = (EditText) findViewById(R.id.et_name);
        etLink = (EditText) findViewById(R.id.et_link);
        etDesc = (EditText) findViewById(R.id.et_desc);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        // Read once at creation, so logging in or out while the screen is open does not change
        // which field is sent.
        final boolean logined = S.getPref(S.PREF_LOGIN, false);
        // GONE also keeps the field out of S.isEmpty's check.
        etMobile.setVisibility(logined ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (S.isEmpty(etName, etLink, etDesc, etMobile)) {
                    return;
                }
                // The last key and its value both follow logined. A logged-in user sends
                // LoginToken with the saved token, or an empty string if none is stored.
                new PostJsonTask(OrderedAppActivity.this, "action", "OrderApp", "isgame", getIntent().getBooleanExtra(S.ISGAME, false),
                        "title", etName.getText().toString(), "link", etLink.getText().toString(), "description", etDesc.getText().toString(),
                        logined ? "LoginToken" : "mobilephone", logined ? S.getPref(S.LOGIN_TOKEN, "") : etMobile.getText().toString()) {
                    @Override
                    protected void onResult(String result) {
                        if (S.success(result) != null) {
                            finish();
                        }
                    }
                }.execute();
            }
        });
        S.SetFontViewGroup((ViewGroup) findViewById(R.id.root_layer));
    }
}
