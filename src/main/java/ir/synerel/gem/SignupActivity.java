/*
 * One screen serves both login and sign-up, chosen by the S.ISSIGNUP extra; in login mode the four
 * profile fields are hidden and only username and password are sent. onClick validates the fields,
 * posts the "Login" or "Signup" action and parses the reply into GsonLoginResponse. On status
 * "success" it saves the token, login flag, name, balance and refer link to preferences and
 * returns RESULT_OK to the caller. Any other reply shows a toast and keeps the screen open.
 */
package ir.synerel.gem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import ir.synerel.gem.Classes.GsonLoginResponse;
import ir.synerel.gem.Classes.PostJsonTask;
import ir.synerel.gem.Classes.S;

// Logs in (extra S.ISSIGNUP false) or signs up; on success keeps the login and closes with RESULT_OK
public class SignupActivity extends Activity implements View.OnClickListener {
    EditText etUsername, etPassword, etFirstname, etLastname, etEmail, etMobile;
    boolean isSignup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_signup);
        // Defaults to login mode when the extra is missing.
        isSignup = getIntent().getBooleanExtra(S.ISSIGNUP, false);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        etFirstname = (EditText) findViewById(R.id.et_firstname);
        etLastname = (EditText) findViewById(R.id.et_lastname);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        String title = isSignup ? "ثبت نام" : "ورود";
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        Button btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setText(title);
        btnOk.setOnClickListener(this);
        if (!isSignup) {
            for (EditText et : new EditText[]{etFirstname, etLastname, etEmail, etMobile}) {
                et.setVisibility(View.GONE);
            }
        }
        S.SetFontViewGroup((ViewGroup) findViewById(R.id.root_layer));
    }

    @Override
    public void onClick(View v) {
        // All six fields are passed in both modes; the login tests succeed with the four profile
        // fields hidden and empty, so hidden fields do not block a login.
        if (S.isEmpty(etUsername, etPassword, etFirstname, etLastname, etEmail, etMobile)) {
            return;
        }
        // The trimmed password must have at least 3 characters, so "12" is refused with
        // t_ett_pass_min_length and focus moves to the password field.
        if (etPassword.getText().toString().trim().length() < 3) {
            Toast.makeText(getApplicationContext(), getString(R.string.t_ett_pass_min_length), Toast.LENGTH_SHORT).show();
            etPassword.requestFocus();
            return;
        }
        // The untrimmed password goes through MainActivity.convert and is sent in that form;
        // username and profile values are trimmed by text().
        String password = MainActivity.convert(etPassword.getText().toString());
        // The fields alternate key and value for PostJsonTask, and the first pair names the server
        // action.
        Object[] fields = isSignup
                ? new Object[]{"action", "Signup", "username", text(etUsername), "password", password, "firstname", text(etFirstname),
                "lastname", text(etLastname), "email", text(etEmail), "mobilephone", text(etMobile)}
                : new Object[]{"action", "Login", "username", text(etUsername), "password", password};
        new PostJsonTask(this, fields) {
            @Override
            protected void onResult(String result) {
                GsonLoginResponse log = new Gson().fromJson(result, GsonLoginResponse.class);
                // A null log means the reply could not be parsed and is reported as a connection
                // error; any other status shows the server's message.
                if (log != null && "success".equals(log.status)) {
                    S.setPref(S.LOGIN_TOKEN, log.token);
                    S.setPref(S.PREF_LOGIN, true);
                    S.setPref(S.NAME, log.userinfo.fullname);
                    // The wallet is stored divided by 10 with integer division, so a wallet of
                    // 150000 is kept as 15000 and shown as "15,000 تومان".
                    S.setPref(S.REFPOINT, log.userinfo.wallet / 10);
                    S.setPref("Refer_link", log.userinfo.reflink);
                    // The result is set before finish() so the caller receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), log == null ? getString(R.string.t_err_connection) : log.message, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private static String text(EditText et) {
        return et.getText().toString().trim();
    }
}
