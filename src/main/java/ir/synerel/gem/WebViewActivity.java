package ir.synerel.gem;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows the page its intent names ("link" or "url"), or for a type with no address that section's page on the store's site
public class WebViewActivity extends Activity {
    static final String SITE = "http://www.store.example/";
    WebView wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        wv = new WebView(this);
        setContentView(wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("link");
        if (url == null) {
            url = getIntent().getStringExtra("url");
        }
        if (url == null) {
            url = SITE + getIntent().getStringExtra("type") + "/";
        }
        wv.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
