/*
 * Shows the refer link saved under "Refer_link", which SignupActivity writes after a successful
 * login or sign-up. The share button sends that link as plain text through a chooser titled with
 * the app name.
 */
package ir.synerel.gem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.synerel.gem.Classes.S;

// Shows the user's refer link and shares it through the system's share sheet
public class ReferActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_refer);
        // The link is read once at creation; with no saved link, both the text view and the shared
        // text are empty.
        final String link = S.getPref("Refer_link", "");
        TextView tvRefer = (TextView) findViewById(R.id.tv_refer);
        tvRefer.setText(link);
        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
                // createChooser wraps the send intent, which is why the tests read the send intent
                // back from EXTRA_INTENT.
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)));
            }
        });
        S.setTypeFace(tvRefer);
        S.setTypeFace(btnShare);
    }
}
