/*
 * Contact screen. It shows the phone text the home screen saved under Phone_num, or the
 * support_mail string if none is saved. Sending posts action ContactUs with name, email and
 * message. A success status clears only the message, so name and email stay for another send.
 * Fonts are applied to the root_layer tree once, after the views are set up.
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

// The contact numbers the home screen saved, and a form that sends the store a message
public class ContactUs extends Activity {
    EditText etName, etEmail, etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_us);
        ((TextView) findViewById(R.id.tv_phone)).setText(S.getPref("Phone_num", getString(R.string.support_mail)));
        etName = (EditText) findViewById(R.id.et_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMessage = (EditText) findViewById(R.id.et_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three fields must be non-blank.
                if (S.isEmpty(etName, etEmail, etMessage)) {
                    return;
                }
                new PostJsonTask(ContactUs.this, "action", "ContactUs", "name", etName.getText().toString(),
                        "email", etEmail.getText().toString(), "message", etMessage.getText().toString()) {
                    @Override
                    protected void onResult(String result) {
                        if (S.success(result) != null) {
                            etMessage.setText("");
                        }
                    }
                }.execute();
            }
        });
        S.SetFontViewGroup((ViewGroup) findViewById(R.id.root_layer));
    }
}
