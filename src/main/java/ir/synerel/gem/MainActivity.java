/*
 * Runs the home screen of a store app: a grid of product and link tiles, a login or sign-up
 * header, a small web view and a rotating image slider. On start it reads the saved login state,
 * then fires background requests for contact numbers, the version check, a self-update check and
 * the slider list, unless it was opened to show a notification. PostTask sends a JSON body whose
 * "action" comes from an integer request code, and its onPostExecute sends the reply to a handler
 * by the same code. A finished version check can trigger a login check, and a successful login
 * triggers the purchase-list request. Tile clicks are routed by connectivity and by the stored
 * login and sign-up-required flags. A second update path downloads a package into the app's files
 * and hands it to the system installer.
 */
package ir.synerel.gem;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.plus.PlusOneButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.codec.binary.Hex;
import com.parse.codec.digest.DigestUtils;

import ir.synerel.gem.Classes.DownloadReceiver;
import ir.synerel.gem.Classes.DownloadService;
import ir.synerel.gem.Classes.GsonCommonResponce;
import ir.synerel.gem.Classes.GsonImage;
import ir.synerel.gem.Classes.GsonLoginResponse;
import ir.synerel.gem.Classes.GsonNumbers;
import ir.synerel.gem.Classes.GsonPurchaseHistory;
import ir.synerel.gem.Classes.GsonUserInfo;
import ir.synerel.gem.Classes.S;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import net.steamcrafted.loadtoast.LoadToast;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that almost every tile and header button shares the one
 * onClick below, which tells them apart by view id. The slide image and the purchases tile are the
 * two views with listeners of their own.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Passed to the +1 button's initialize call on every resume; this class never reads it back in
     * onActivityResult.
     */
    private static final int REQUEST_CODE = 0;
    @InjectView(R.id.ll_info)
    LinearLayout llInfo;
    /**
     * Static code of the request about to run, shared by every instance and task.
     * PostTask.onPreExecute reads this field rather than its own parameter, so each caller stores
     * the code here before calling execute.
     */
    public static int NO = 0;
    /**
     * Request codes that post() and PostTask.onPostExecute compare with ==; they must stay
     * distinct from one another. NO starts equal to NO_CHECK_VERSION because both are zero.
     */
    public static int NO_CHECK_VERSION = 0;
    public static int NO_CHECK_LOGIN = 1;
    public static int NO_GET_PURCHASES = 2;
    public static int NO_GET_PHONE = 3;
    /**
     * The only code that is private and final, and the only one for which onPreExecute shows a
     * loading toast.
     */
    private static final int NO_GET_USER_INFO = 55;
    public static int NO_CHANGE_PASS = 5;
    /**
     * Tile containers, each bound by id in define(); most of them are wired to this activity's
     * onClick in init().
     */
    LinearLayout ivGoogle, ivBommBeach, ivPs, ivXbox, ivClash, iv_heydey, ivItunes, ivFaq, ivMellat, iv_free_gem,
            ivEnamad, ivContactUs, ivComments, ivNoti, iv_instagram, iv_telegram, iv_download, iv_winner, ivStore, ivRefer, ivWallet, ivMessenger, ivAntiVirus, ivOApp, ivOGame, iv_buy, iv_support, iv_easybuy, ivPurchases;
    /**
     * Static, so it is shared by every instance; onBackPressed sets it and clears it again two
     * seconds later.
     */
    public static boolean doubleBackToExitPressedOnce = false;
    /**
     * Set outside this class before launch. When true, init() shows the notification dialog and
     * skips all four startup requests; it is cleared when the user opens the notification link.
     */
    public static boolean isNoti = false;
    Button btnExit, btnInfo;
    TextView btnLogin, btnSignup;
    TextView slash;
    LinearLayout point;
    TextView slide_title;
    /**
     * Ten indicator dots, one per slide position. ImageTask shows as many as there are slides, and
     * the slider runnable highlights the one for the current slide.
     */
    ImageView point_one, point_two, point_three, point_four, point_five, point_six, point_seven, point_eight, point_nine, point_ten;
    HorizontalScrollView hs;
    TextView tvName, tvPhone, tvRef;
    PostTask post;
    /**
     * Filled by the change-password dialog just before PostTask runs; post() replaces both values
     * with their MD5 hex before sending them.
     */
    public String oldPass = "";
    public String newPass = "";
    EditText etPassNew;
    EditText etPassConfirm;
    EditText etPassOld;
    TextView tvUserName;
    TextView tvFName;
    TextView tvLName;
    TextView tvEmail;
    TextView tvMobile;
    TextView tvInvited;
    TextView tvWallet;
    TextView tvUserGroup;
    /**
     * Loading toast for the request in progress. It is replaced for user-info and password
     * requests, and the handlers call success() or error() on it.
     */
    LoadToast lt;
    /**
     * Change-password dialog; kept as a field so that a successful reply can dismiss it.
     */
    AlertDialog d;
    FrameLayout slider;
    PlusOneButton mPbutton_standard;
    ImageView imageview;
    WebView wvS;
    boolean wvSVisibility;
    /**
     * Makes sure the version-check reply starts the login check at most once for each instance of
     * the activity.
     */
    boolean isLoginChecked = false;
    /**
     * Static slide list from the server. define() sets it to null, ImageTask fills it, and the
     * slider runnable and the slide click listener read it. It stays null until a reply parses.
     */
    public static ArrayList<GsonImage> ol;
    /**
     * Position in ol of the slide now on screen; the runnable sets it and the slide click listener
     * reads it.
     */
    public int slideIndex;


    /**
     * The order matters: ButterKnife must inject llInfo before init() gives it a listener, and
     * define() must create the handler before init() builds the runnable that posts to it. The +1
     * button is looked up here and first used in onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        ButterKnife.inject(this);
        // Marks the main screen as active in shared state; onStop sets it back to false.
        S.activeMain = true;


        define();
        init();
        // Analytics events: one records that the screen opened, one records whether the device had
        // a connection at that moment.
        S.sendEvent("activity", "Opened", "MainActivity");
        if (S.isConnected()) {
            S.sendEvent("status", "internet connection", "Connected");
        } else {
            S.sendEvent("status", "internet connection", "DISConnected");
        }

        // Find the Google+ PlusOneButton in the layout.


        mPbutton_standard = (PlusOneButton) findViewById(R.id.plus_one_button);
    }

    /**
     * Binds every view by id and prepares the shared state the slider depends on. It must run
     * before init(), which uses all of these fields.
     */
    private void define() {
        ivXbox = (LinearLayout) findViewById(R.id.iv_xbox);
        ivBommBeach = (LinearLayout) findViewById(R.id.iv_boom_beach);
        ivClash = (LinearLayout) findViewById(R.id.iv_clash);
        iv_heydey = (LinearLayout) findViewById(R.id.iv_heydey);
        ivGoogle = (LinearLayout) findViewById(R.id.iv_google);
        ivFaq = (LinearLayout) findViewById(R.id.iv_faq);
        ivItunes = (LinearLayout) findViewById(R.id.iv_itunes);
        ivPs = (LinearLayout) findViewById(R.id.iv_ps);
        ivMellat = (LinearLayout) findViewById(R.id.iv_mellat);
        iv_buy = (LinearLayout) findViewById(R.id.iv_buy);
        iv_easybuy = (LinearLayout) findViewById(R.id.iv_easy_buy);
        ivContactUs = (LinearLayout) findViewById(R.id.iv_contact_us);
        ivEnamad = (LinearLayout) findViewById(R.id.iv_enamad);
        iv_free_gem = (LinearLayout) findViewById(R.id.iv_free_gem);
        ivPurchases = (LinearLayout) findViewById(R.id.iv_purchased);
        btnExit = (Button) findViewById(R.id.btn_exit);
        btnInfo = (Button) findViewById(R.id.btn_info);
        btnLogin = (TextView) findViewById(R.id.btn_login);
        btnSignup = (TextView) findViewById(R.id.btn_signup);
        tvName = (TextView) findViewById(R.id.tv_name);
        slash = (TextView) findViewById(R.id.slash);
        tvRef = (TextView) findViewById(R.id.tv_ref_point);

        ivComments = (LinearLayout) findViewById(R.id.iv_comments);
        ivNoti = (LinearLayout) findViewById(R.id.iv_noti);
        iv_instagram = (LinearLayout) findViewById(R.id.iv_instagram);
        iv_telegram = (LinearLayout) findViewById(R.id.iv_telegram);
        iv_download = (LinearLayout) findViewById(R.id.iv_download);
        iv_winner = (LinearLayout) findViewById(R.id.iv_winner);
        ivStore = (LinearLayout) findViewById(R.id.iv_google_play);
        hs = (HorizontalScrollView) findViewById(R.id.hs);
        ivRefer = (LinearLayout) findViewById(R.id.iv_refer);
        ivWallet = (LinearLayout) findViewById(R.id.iv_wallet);
        ivMessenger = (LinearLayout) findViewById(R.id.iv_messenger);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ivAntiVirus = (LinearLayout) findViewById(R.id.iv_antivirus);
        ivOApp = (LinearLayout) findViewById(R.id.iv_other_app);
        iv_support = (LinearLayout) findViewById(R.id.iv_support);
        ivOGame = (LinearLayout) findViewById(R.id.iv_other_game);
        wvS = (WebView) findViewById(R.id.wv_small);
        slide_title = (TextView) findViewById(R.id.slide_title);
        imageview = (ImageView) findViewById(R.id.imageview);
        point_one = (ImageView) findViewById(R.id.point_one);
        point_two = (ImageView) findViewById(R.id.point_two);
        point_three = (ImageView) findViewById(R.id.point_three);
        point_four = (ImageView) findViewById(R.id.point_four);
        point_five = (ImageView) findViewById(R.id.point_five);
        point_six = (ImageView) findViewById(R.id.point_six);
        point_seven = (ImageView) findViewById(R.id.point_seven);
        point_eight = (ImageView) findViewById(R.id.point_eight);
        point_nine = (ImageView) findViewById(R.id.point_nine);
        point_ten = (ImageView) findViewById(R.id.point_ten);
        point = (LinearLayout) findViewById(R.id.point);
        slider = (FrameLayout) findViewById(R.id.slider);
        // ol is static and can still hold the list from an earlier instance. Clearing it keeps the
        // new runnable idle until this instance's ImageTask stores a fresh list.
        ol = null;
        // This Handler is bound to the main thread's looper, so the slider runnable posted to it
        // can touch views directly.
        handler = new Handler();
    }

    /**
     * Wires the web view, the slider, the header and the tiles, then starts the startup requests.
     * It depends on define() having run and on ButterKnife having injected llInfo.
     */
    @SuppressLint("NewApi")
    private void init() {
        // Shows the contact text cached by handlePhoneResponse on an earlier run, or the fallback
        // address when nothing is stored yet; PhoneTask refreshes it once its reply arrives.
        tvPhone.setText(S.getPref("Phone_num", "info@store.example"));
        wvS.setWebViewClient(new myWebViewClient());
        wvS.loadUrl("http://store.example/");
        // Enable Javascript
        WebSettings webSettings = wvS.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // This anonymous client replaces the myWebViewClient set a few lines above; both of its
        // overrides only call through to the base class.
        wvS.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


        });


        // A slide with a "magnet" opens the matching section, otherwise its link is shown
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // A slide with a non-empty magnet calls callOnClick on the matching tile, so it
                // goes through the same connectivity and login routing as a real tap on that tile.
                // A magnet value that matches none of these names does nothing.
                if (!ol.get(slideIndex).magnet.equals("")) {
                    String type = ol.get(slideIndex).magnet;
                    if (type.equals("ClashOfClans")) {
                        ivClash.callOnClick();
                    } else if (type.equals("BoomBeach")) {
                        ivBommBeach.callOnClick();
                    } else if (type.equals("Gift_Google")) {
                        ivGoogle.callOnClick();
                    } else if (type.equals("Gift_Itunes")) {
                        ivItunes.callOnClick();
                    } else if (type.equals("Wallet")) {
                        ivWallet.callOnClick();
                    } else if (type.equals("PlayStation")) {
                        ivPs.callOnClick();
                    } else if (type.equals("Xbox")) {
                        ivXbox.callOnClick();
                    } else if (type.equals("Messenger")) {
                        ivMessenger.callOnClick();
                    } else if (type.equals("Game")) {
                        ivOGame.callOnClick();
                    } else if (type.equals("Application")) {
                        ivOApp.callOnClick();
                    } else if (type.equals("AntiVirus")) {
                        ivAntiVirus.callOnClick();
                    } else if (type.equals("EasyBuy")) {
                        iv_easybuy.callOnClick();
                    } else if (type.equals("Buy")) {
                        iv_buy.callOnClick();
                    } else if (type.equals("Instagram")) {
                        iv_instagram.callOnClick();
                    } else if (type.equals("Telegram")) {
                        iv_telegram.callOnClick();
                    } else if (type.equals("HayDay")) {
                        iv_heydey.callOnClick();
                    }

                } else {

                    // A slide with an empty magnet opens its own URL in the in-app web view under
                    // the "slider" type.
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "slider").putExtra("link", ol.get(slideIndex).url));
                    S.sendEvent("mainActivity", "clicked", "slider");
                }
            }
        });


        S.setTypeFace(tvPhone);
        post = new PostTask();
        // When launched from a notification, the dialog with that notification's message is shown
        // before anything else starts.
        if (isNoti) {
            showNotification();
        }


        // Slider loop. The field i persists between runs and holds the next slide to show. Each
        // run shows slide i from the image cache, highlights dot i+1, advances i with wrap-around
        // and then reposts itself. With three slides, i goes 0, 1, 2, 0 and so on.
        runnable = new Runnable() {
            int i = 0;

            @Override
            public void run() {
                // While no list has arrived, the run only reposts itself, so the loop keeps
                // polling every seven seconds until ImageTask fills ol.
                if (ol != null && ol.size() > 0) {

                    slideIndex = i;
                    point.setVisibility(View.VISIBLE);
                    slider.setVisibility(View.VISIBLE);
                    // The image comes from the preference cache under the slide's title, where
                    // SlideImageTask stores each download.
                    imageview.setImageBitmap(S.decodeBase64(S.getPrefImage(ol.get(i).title, null)));
                    // Case k marks dot k as selected and resets the other nine to the plain
                    // drawable. A slide at index ten or above matches no case and leaves the dots
                    // as they are.
                    switch (i + 1) {
                        case 1:
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));
                            break;
                        case 2:
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));
                            break;
                        case 3:
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));
                            break;
                        case 4:
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));
                            break;
                        case 5:
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));
                            break;
                        case 6:
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));

                            break;
                        case 7:
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));

                            break;
                        case 8:
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));

                            break;
                        case 9:
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));

                            break;
                        case 10:
                            point_one.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_two.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_three.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_four.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_five.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_six.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_seven.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_eight.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_nine.setImageDrawable(getResources().getDrawable(R.drawable.point_slide));
                            point_ten.setImageDrawable(getResources().getDrawable(R.drawable.point_slide_sd));
                            break;
                    }
                    slide_title.setText(ol.get(i).title);
                    i++;
                    // Wraps to the first slide after the last. For a list of four, i goes from 3
                    // to 4, and 4 > 3 resets it to 0.
                    if (i > ol.size() - 1) {
                        i = 0;
                    }
                }
                // Runs again after 7000 ms on every pass, whether or not a slide was shown;
                // onDestroy removes the callback to end the loop.
                handler.postDelayed(this, 7 * 1000);
            }


        };
        lt = new LoadToast(this);

        // Sets the header for the saved login state before any network reply can change it.
        initUserStatus();

        // Initializing
        S.mProgressDialog = new ProgressDialog(this);
        S.mProgressDialog.setMessage(getString(R.string.downloading));
        S.mProgressDialog.setCancelable(false);
        // Applying fonts


        S.setTypeFace(tvName);
        S.setTypeFace(tvRef);
        // checking user version
        Log.i("1", "5");
        // A launch from a notification skips the contact, version, update and slider requests.
        // checkVersion sets NO before its task starts.
        if (!isNoti) {
            getPhoneNumbers();
            checkVersion();
            checkUpdate();
            getImageSlider();
        }
        S.setTypeFace(btnExit);
        S.setTypeFace(btnInfo);
        S.setTypeFace(slide_title);
        S.setTypeFace(btnLogin);
        S.setTypeFace(btnSignup);
        // After 1.5 seconds, scrolls the horizontal strip toward its right edge, using the view's
        // right coordinate as the target x.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hs.smoothScrollTo(hs.getRight(), 0);
            }
        }, 1500);
        ivWallet.setOnClickListener(this);
        ivRefer.setOnClickListener(this);
        ivStore.setOnClickListener(this);
        ivXbox.setOnClickListener(this);
        ivBommBeach.setOnClickListener(this);
        ivClash.setOnClickListener(this);
        iv_heydey.setOnClickListener(this);
        ivGoogle.setOnClickListener(this);
        ivItunes.setOnClickListener(this);
        ivPs.setOnClickListener(this);
        ivFaq.setOnClickListener(this);
        ivMellat.setOnClickListener(this);
        iv_free_gem.setOnClickListener(this);
        ivEnamad.setOnClickListener(this);
        ivContactUs.setOnClickListener(this);
        btnExit.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnInfo.setOnClickListener(this);
        btnSignup.setOnClickListener(this);
        ivComments.setOnClickListener(this);
        ivNoti.setOnClickListener(this);
        iv_instagram.setOnClickListener(this);
        iv_telegram.setOnClickListener(this);
        iv_download.setOnClickListener(this);
        iv_winner.setOnClickListener(this);
        iv_support.setOnClickListener(this);
        ivAntiVirus.setOnClickListener(this);
        ivMessenger.setOnClickListener(this);
        ivOApp.setOnClickListener(this);
        ivOGame.setOnClickListener(this);
        llInfo.setOnClickListener(this);
        iv_buy.setOnClickListener(this);
        iv_easybuy.setOnClickListener(this);
        // Opens the purchase results screen directly, without the connectivity and login checks in
        // onClick.
        ivPurchases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, ResultActivity.class));
            }
        });

    }

    /**
     * Self-update check, separate from checkVersion: it posts "CheckVersion2" and compares the
     * reply with the "number" preference in handleUpdate.
     */
    private void checkUpdate() {
        new PostTaskUpdate().execute(0);
    }

    private void getImageSlider() {
        new ImageTask().execute();
    }

    private void getPhoneNumbers() {
        new PhoneTask().execute();
    }

    /**
     * NO is set before execute so that onPreExecute sees the same code that doInBackground
     * receives.
     */
    private void checkLogin() {
        NO = NO_CHECK_LOGIN;
        new PostTask().execute(NO_CHECK_LOGIN);
    }

    /**
     * Picks the header layout from the saved login flag alone. The server check in checkLogin
     * later confirms or clears that flag.
     */
    private void initUserStatus() {
        if (S.getPref(S.PREF_LOGIN, false)) {
            initLogedIn(false);
            S.sendEvent("status", "is loged in?", "true");
        } else {
            initNormal();
            S.sendEvent("status", "is loged in?", "false");
        }
    }

    /**
     * Guest layout: shows login and sign-up, hides the logout and info buttons and the name and
     * wallet row, which is tvName's parent.
     */
    private void initNormal() {
        btnExit.setVisibility(View.GONE);
        btnInfo.setVisibility(View.GONE);
        btnSignup.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.VISIBLE);
        slash.setVisibility(View.VISIBLE);
        ((LinearLayout) tvName.getParent()).setVisibility(View.GONE);
    }

    /**
     * Logged-in layout, filled from preferences. When getPurchases is true it also requests the
     * purchase list; NO is set to the purchase code either way.
     */
    private void initLogedIn(boolean getPurchases) {
        btnSignup.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);
        btnExit.setVisibility(View.VISIBLE);
        btnInfo.setVisibility(View.VISIBLE);
        slash.setVisibility(View.GONE);
        ((LinearLayout) tvName.getParent()).setVisibility(View.VISIBLE);
        tvName.setText(S.getPref(S.NAME, ""));
        // Formats the stored wallet value, which successLogin has already divided by ten, into the
        // wallet-amount string.
        tvRef.setText(String.format(getString(R.string.wallet_amount), S.getdecformat("" + S.getPref(S.REFPOINT, 0))));
        NO = NO_GET_PURCHASES;
        if (getPurchases) {
            new PostTask().execute(NO_GET_PURCHASES);
        }
    }

    /**
     * Reads the "data" extra as JSON holding "message" and "url". Any failure, such as missing
     * extras, a missing key or bad JSON, is caught, and then no dialog appears.
     */
    private void showNotification() {
        try {
            final JSONObject j = new JSONObject(getIntent().getExtras().getString("data"));
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(j.getString("message"));
            ab.setPositiveButton(R.string.btnShow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "noti")
                                .putExtra("url", j.getString("url")));
                        // isNoti is cleared only when the link is opened. Dismissing the dialog in
                        // any other way leaves it set.
                        isNoti = false;
                        S.sendEvent("mainActivity", "clicked", "notification -> open link");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            S.showCustomAlertDialog(ab.create());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets NO first so the task's onPreExecute sees the version-check code.
     */
    private void checkVersion() {
        NO = NO_CHECK_VERSION;
        new PostTask().execute(NO_CHECK_VERSION);
    }

    /**
     * Every options item opens the purchase results screen, whatever item was chosen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, ResultActivity.class));
        return super.onOptionsItemSelected(item);

    }


    private static final String APPURL = "http://www.store.example";

    // The menu key copies the purchase database to a backup in the app's own files
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            exportDatabse("db_purchase");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Copies the named database file over backup.db in the app's files directory. Nothing happens
     * if that directory is not writable or the database does not exist. Any exception is shown to
     * the user as a toast with its message.
     */
    public void exportDatabse(String databaseName) {
        try {
            File sd = getFilesDir();

            if (sd.canWrite()) {
                String backupDBPath = "backup.db";
                File currentDB = getDatabasePath(databaseName);
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {
                    // try-with-resources closes both channels even if the copy throws.
                    try (FileChannel src = new FileInputStream(currentDB).getChannel();
                         FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                        // Copies src.size() bytes into dst starting at position 0, which is the
                        // whole database; an older, longer backup file is not truncated first.
                        dst.transferFrom(src, 0, src.size());
                    }
                }
            }
        } catch (Exception e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * On "success" the user is logged out locally, the header returns to guest mode and the login
     * screen opens with code 201, so a successful login through onActivityResult restores the
     * logged-in header. Any other status shows the server's message. A reply that does not parse
     * only marks the toast as failed.
     */
    private void handleChangePAssResponse(String result) {
        try {
            JSONObject j = new JSONObject(result);
            if (j.getString("status").equals("success")) {
                lt.success();
                d.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.t_pass_changed_login_again), Toast.LENGTH_LONG).show();
                S.clearLogedIn();
                initNormal();
                startActivityForResult(new Intent(this, SignupActivity.class).putExtra(S.ISSIGNUP, false), 201);
            } else {
                lt.error();
                Toast.makeText(getApplicationContext(), j.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            lt.error();
        }
    }

    /**
     * Parses the reply as account information and shows it in a dialog. When Gson yields null, as
     * it does for an empty reply, the same text is parsed as a common response and its message is
     * shown. The dialog's neutral button leads to the change-password dialog.
     */
    private void handleUserInfoResponse(String result) {
        Gson gson = new Gson();
        try {
            GsonUserInfo u = gson.fromJson(result, GsonUserInfo.class);
            if (u != null) {
                if (lt != null) {
                    lt.success();
                }
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .customView(R.layout.dialog_user_info, true)
                        .title(getString(R.string.msg_user_info_title))
                        .positiveText(R.string.btnSaw)
                        .neutralText(R.string.change_pass)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onNeutral(MaterialDialog dialog) {
                                super.onNeutral(dialog);
                                showChangePassDialog();
                            }
                        })
                        .build();
                tvUserName = (TextView) dialog.getCustomView().findViewById(R.id.tv_username);
                tvFName = (TextView) dialog.getCustomView().findViewById(R.id.tv_firstname);
                tvLName = (TextView) dialog.getCustomView().findViewById(R.id.tv_lastname);
                tvEmail = (TextView) dialog.getCustomView().findViewById(R.id.tv_email);
                tvMobile = (TextView) dialog.getCustomView().findViewById(R.id.tv_mobilephone);
                tvInvited = (TextView) dialog.getCustomView().findViewById(R.id.tv_invitedusers);
                tvWallet = (TextView) dialog.getCustomView().findViewById(R.id.tv_wallet);
                tvUserGroup = (TextView) dialog.getCustomView().findViewById(R.id.tv_user_group);

                tvUserName.setText(u.account.username);
                tvFName.setText(u.account.firstname);
                tvLName.setText(u.account.lastname);
                tvEmail.setText(u.account.email);
                tvMobile.setText(u.account.mobilephone);
                tvInvited.setText(u.account.invitedusers + "");
                // The wallet value is divided by ten before formatting, as in successLogin and the
                // purchase totals; 125000 becomes 12500.
                tvWallet.setText(S.getdecformat(String.valueOf(u.account.wallet / 10)));
                tvUserGroup.setText(u.account.usergroup);

                // Applies the app font to every view under the dialog's root layer before it is
                // shown.
                S.SetFontViewGroup((ViewGroup) dialog.findViewById(R.id.root_layer));
                dialog.show();
            } else {// if u is null...
                if (lt != null) {
                    lt.error();
                }
                GsonCommonResponce commonResponce = gson.fromJson(result, GsonCommonResponce.class);
                if (commonResponce != null)
                    Toast.makeText(getApplicationContext(), commonResponce.message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (lt != null) {
                lt.error();
            }
            GsonCommonResponce commonResponce = gson.fromJson(result, GsonCommonResponce.class);
            Toast.makeText(getApplicationContext(), commonResponce.message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The positive button is built with a null listener and given its real listener in onShow.
     * Buttons set through the builder close the dialog on every tap, while this listener can keep
     * the dialog open when the input fails a check.
     */
    private void showChangePassDialog() {
        View v = View.inflate(this, R.layout.dialog_custom_change_pass, null);
        d = new AlertDialog.Builder(this)
                .setView(v)
                .setTitle(R.string.change_pass)
                .setPositiveButton(R.string.btnOK, null)
                .setNegativeButton(R.string.btnCancel, null)
                .create();
        etPassOld = (EditText) v.findViewById(R.id.et_pass_old);
        etPassNew = (EditText) v.findViewById(R.id.et_pass_new);
        etPassConfirm = (EditText) v.findViewById(R.id.et_pass_new_confirm);
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // getButton returns the button only once the dialog is shown, which is why the
                // listener is attached inside OnShowListener.
                Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks in order: old password not blank, new password at least three
                        // characters after trimming, confirmation equal to the untrimmed new
                        // password. "ab " trims to length 2 and is rejected; "abc" passes the
                        // length check.
                        if (etPassOld.getText().toString().trim().length() == 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.t_err_pass_enter_pre_pass), Toast.LENGTH_SHORT).show();
                            etPassOld.requestFocus();
                        } else if (etPassNew.getText().toString().trim().length() < 3) {
                            Toast.makeText(getApplicationContext(), getString(R.string.t_ett_pass_min_length), Toast.LENGTH_SHORT).show();
                            etPassNew.requestFocus();
                        } else if (!etPassNew.getText().toString().equals(etPassConfirm.getText().toString())) {
                            Toast.makeText(getApplicationContext(), getString(R.string.t_err_pass_not_same), Toast.LENGTH_SHORT).show();
                            etPassConfirm.requestFocus();
                        } else {
                            // Creates the loading toast here because PostTask.onPreExecute only
                            // shows one for the user-info code.
                            lt = new LoadToast(MainActivity.this);
                            lt.setText(getString(R.string.wait));
                            lt.show();
                            // Stored in fields because post() runs on a background thread and
                            // reads them there; they are read again from the inputs on each
                            // submit.
                            oldPass = etPassOld.getText().toString();
                            newPass = etPassNew.getText().toString();
                            NO = NO_CHANGE_PASS;
                            new PostTask().execute(NO);
                        }
                    }
                });
            }
        });
        d.show();
    }


    /**
     * Runs one server request in the background and sends the reply to a handler on the main
     * thread. The code passed to execute selects both the request body in post() and the branch in
     * onPostExecute.
     */
    public class PostTask extends AsyncTask<Integer, Void, String> {
        int no = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the static NO, not this task's own code. NO therefore has to be set before
            // execute for the toast to match the request.
            if (NO == NO_GET_USER_INFO) {
                lt = new LoadToast(MainActivity.this);
                lt.setText(getString(R.string.wait));
                lt.show();
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Keeps the code in the instance so that onPostExecute can dispatch even if NO changes
            // while the request runs.
            no = params[0];
            return post(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Stores whether sign-up is required, and starts a download when the server's version
            // is higher than the running one; with a server version of 12 and a current version of
            // 11 the download starts. The login check below sits outside the try, so it runs even
            // when the reply does not parse.
            if (no == NO_CHECK_VERSION) {
                try {
                    JSONObject j = new JSONObject(result);
                    S.setPref(S.SIGN_UP_IS_REQUIRED, j.getBoolean(S.SIGN_UP_IS_REQUIRED));
                    if (j.getInt("version") > S.Version_Current) {
                        downloadNewVersio(j.getString("url"), j.getBoolean("isForce"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();

                }

                // Only a locally logged-in user is checked, and isLoginChecked keeps it to one
                // check for each instance.
                if (S.getPref(S.PREF_LOGIN, false) && !isLoginChecked) {
                    checkLogin();
                    isLoginChecked = true;
                }
            } else if (no == NO_CHECK_LOGIN) {
                try {
                    JSONObject j = new JSONObject(result);
                    // A status other than "success" logs the user out locally. A reply that does
                    // not parse, such as the empty string post() returns after an exception, is
                    // only logged and leaves the state unchanged.
                    if (!j.getString("status").equals("success")) {
                        failedLogin();
                    } else {
                        successLogin(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (no == NO_GET_PURCHASES) {
                handlePurchaseResponse(result);
            } else if (no == NO_GET_USER_INFO) {
                handleUserInfoResponse(result);
            } else if (no == NO_CHANGE_PASS) {
                handleChangePAssResponse(result);
            }
        }
    }


    /**
     * The "result" field holds the purchase list as a JSON string, which is parsed separately with
     * Gson. Each entry has its total divided by ten and is stored through S.p. A status other than
     * "success" shows the server's message.
     */
    private void handlePurchaseResponse(String result) {
        try {
            JSONObject j = new JSONObject(result);
            if (j.getString("status").equals("success")) {
                String string = j.getString("result");


                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<GsonPurchaseHistory>>() {
                }.getType();
                ArrayList<GsonPurchaseHistory> ol = new ArrayList<GsonPurchaseHistory>();
                try {
                    // If parsing throws, ol keeps the empty list created above and nothing is
                    // stored.
                    ol = gson.fromJson(string, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ol.size() > 0) {
                    for (GsonPurchaseHistory gp : ol) {
                        // Price scaling that matches the wallet: a total of 50000 is stored as
                        // 5000.
                        gp.totalprice = gp.totalprice / 10;
                        S.p.insert(gp);
                        if (S.p.isFirst()) {
                            S.p.insert(gp);
                            S.p.deleteFirst(gp);

                        }
                    }
                }

            } else {
                Toast.makeText(getApplicationContext(), j.getString("message"), Toast.LENGTH_SHORT).show();


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets the header and clears the stored login. Both are needed, because initNormal only
     * changes views.
     */
    private void failedLogin() {
        initNormal();
        S.clearLogedIn();
    }

    /**
     * Marks the user as logged in and stores the wallet divided by ten, the referral link and the
     * full name, then switches the header. initLogedIn(true) also starts the purchase-list
     * request.
     */
    private void successLogin(String responce) {
        S.setPref(S.PREF_LOGIN, true);
        Gson gson = new Gson();
        GsonLoginResponse log = gson.fromJson(responce, GsonLoginResponse.class);
        S.setPref(S.REFPOINT, log.userinfo.wallet / 10);
        tvRef.setText(S.setTvRef(String.valueOf(S.getPref(S.REFPOINT, 0))));
        S.setPref("Refer_link", log.userinfo.reflink);
        S.setPref(S.NAME, log.userinfo.fullname);
        initLogedIn(true);
    }


    /**
     * Optional updates ask first and start only if the user agrees; forced updates start the
     * download service at once. The service gets the URL and a DownloadReceiver whose Handler is
     * created on the main thread.
     */
    private void downloadNewVersio(final String downloadLink, boolean isForce) {
        if (!isForce) {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(getString(R.string.msg_new_app)).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    S.mProgressDialog.show();
                    Intent intent = new Intent(MainActivity.this, DownloadService.class);
                    intent.putExtra("url", downloadLink);
                    intent.putExtra("receiver", new DownloadReceiver(new Handler()));
                    // Starting Download Service
                    startService(intent);
                }
            }).setNegativeButton(R.string.future, null);
            S.showCustomAlertDialog(ab.create());
        } else {
            Intent intent = new Intent(this, DownloadService.class);
            intent.putExtra("url", downloadLink);

            intent.putExtra("receiver", new DownloadReceiver(new Handler()));

            // Starting Download Service
            startService(intent);
        }

    }

    /**
     * Blocking request for PostTask: it builds a JSON body for the given code, posts it to S.url
     * and returns the body as text. It returns "" when any step throws and "Did not work!" when
     * the entity has no stream; a code it does not know sends an empty JSON object. The client is
     * shut down in finally on every path.
     */
    private String post(int no) {
        String result = "";
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(S.url);
            JSONObject jsonObject = new JSONObject();
            if (no == NO_CHECK_VERSION) {
                jsonObject.accumulate("action", "CheckVersion");
            } else if (no == NO_CHECK_LOGIN) {
                jsonObject.accumulate("action", "CheckLogin");
                jsonObject.accumulate("token", S.getPref(S.LOGIN_TOKEN, ""));
            } else if (no == NO_GET_PURCHASES) {
                jsonObject.accumulate("action", "getPurchasesList");
                jsonObject.accumulate("LoginToken", S.getPref(S.LOGIN_TOKEN, ""));
            } else if (no == NO_GET_USER_INFO) {
                jsonObject.accumulate("action", "getAccountInformation");
                jsonObject.accumulate("LoginToken", S.getPref(S.LOGIN_TOKEN, ""));
            } else if (no == NO_CHANGE_PASS) {
                jsonObject.accumulate("action", "ChangePassword");
                jsonObject.accumulate("LoginToken", S.getPref(S.LOGIN_TOKEN, ""));

                // Both passwords are sent as MD5 hex produced by convert(); the fields now hold
                // the hashes until the next submit overwrites them.
                oldPass = convert(oldPass);
                newPass = convert(newPass);
                jsonObject.accumulate("oldPassword", oldPass);
                jsonObject.accumulate("newPassword", newPass);
            }


            String json = jsonObject.toString();

            StringEntity se = new StringEntity(json, "UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // Receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Convert inputstream to string
            if (inputStream != null) {
                result = S.convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Clears the flag set in onCreate, so shared code sees that the main screen is no longer in
     * the foreground.
     */
    @Override
    protected void onStop() {
        super.onStop();
        S.activeMain = false;

    }

    /**
     * Removes the pending slider run so that the loop stops reposting itself once the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }

    /**
     * Code 40 runs the login check again, whatever the result code. Codes 200 (sign-up) and 201
     * (login) switch the header to the logged-in layout and request purchases, but only on
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 40: {
                NO = NO_CHECK_LOGIN;
                new PostTask().execute(NO_CHECK_LOGIN);
            }
            break;
            case 200: {
                if (resultCode == RESULT_OK) {
                    initLogedIn(true);
                    NO = NO_GET_PURCHASES;
                    new PostTask().execute(NO);
                }
            }
            break;
            case 201: {
                if (resultCode == RESULT_OK) {
                    initLogedIn(true);
                    NO = NO_GET_PURCHASES;

                    new PostTask().execute(NO);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The first press shows a toast and arms the flag; a second press within 2000 ms falls through
     * to the normal back handling. A second press after three seconds is treated as a new first
     * press.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.t_exit), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Set up in define() and init(). The slider and ImageTask post runnable through handler;
     * onDestroy removes it.
     */
    public Handler handler;
    public Runnable runnable;

    /**
     * Initializes the +1 button with the site URL on every resume. It also reads the wallet text
     * from preferences again, so the header shows whatever value is stored at that moment.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPbutton_standard.initialize("http://www.store.example", REQUEST_CODE);
        tvRef.setText(S.setTvRef(String.valueOf(S.getPref(S.REFPOINT, 0))));
    }

    /**
     * Blocking download that must run off the main thread. BufferedHttpEntity reads the whole body
     * into memory before decoding. It returns null after a protocol or I/O error, and
     * BitmapFactory also returns null for data it cannot decode. The client is shut down in
     * finally.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap img = null;

        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(src);
        try {
            HttpResponse response = client.execute(request);

            HttpEntity entity = response.getEntity();
            BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
            InputStream inputStream = bufferedEntity.getContent();

            img = BitmapFactory.decodeStream(inputStream);

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            client.getConnectionManager().shutdown();
        }
        return img;
    }

    /**
     * Same request and response handling as post(), with the fixed action "getContactInformation";
     * it is used only by PhoneTask.
     */
    private String postPhone() {
        String result = "";

        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(S.url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("action", "getContactInformation");

            String json = jsonObject.toString();

            StringEntity se = new StringEntity(json, "UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // Receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Convert inputstream to string
            if (inputStream != null) {
                result = S.convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Three stages. The first switch handles items that need no connection: links, the store page,
     * the refer and notification screens, and logout. With a connection, a second switch opens the
     * online screens. Then exactly one of three login states decides how product tiles behave:
     * guest, sign-up required, or logged in.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_buy:

                startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "buy").putExtra("link", "http://www.store.example/blog/buy-tutorial/"));
                break;
            case R.id.iv_easy_buy:
                startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "buy").putExtra("link", "http://gem.store.example"));
                break;
            case R.id.iv_telegram:
                // When no app can open the link, the exception is ignored and the tap does nothing
                // visible; the event is still recorded.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://telegram.me/store_channel")));
                } catch (ActivityNotFoundException e) {
                }
                S.sendEvent("mainActivity", "clicked", "Telegram");
                break;
            case R.id.iv_download:
                startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "buy").putExtra("link", "http://www.store.example/blog/download-latest-version/"));
                break;
            case R.id.iv_google_play:
                // Tries the store app's market URI first and falls back to the store's web page
                // when no app handles that scheme.
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                S.sendEvent("mainActivity", "clicked", "Google play");
                break;
            case R.id.iv_refer:
                startActivity(new Intent(MainActivity.this, ReferActivity.class));
                S.sendEvent("mainActivity", "clicked", "refer");
                break;
            case R.id.iv_noti:
                startActivity(new Intent(MainActivity.this, NotificationActivity.class));
                S.sendEvent("mainActivity", "clicked", "notificationActivity");
                break;
            case R.id.iv_instagram:
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/_u/store_page/")));
                } catch (ActivityNotFoundException e) {
                }
                S.sendEvent("mainActivity", "clicked", "Instagram");
                break;
            // Logout asks for confirmation first; only a "yes" clears the stored login and resets
            // the header.
            case R.id.btn_exit:
                AlertDialog.Builder ab = new AlertDialog.Builder(this);
                ab.setMessage(getString(R.string.msg_exit_from_account)).setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        S.clearLogedIn();
                        initNormal();
                    }
                }).setNegativeButton(R.string.btnNo, null);
                S.showCustomAlertDialog(ab.create());
                S.sendEvent("mainActivity", "clicked", "log out");
                break;
        }

        if (S.isConnected()) {
            switch (v.getId()) {
                case R.id.iv_enamad:
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "enamad"));
                    S.sendEvent("mainActivity", "clicked", "e-namad");
                    break;
                case R.id.iv_mellat:
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "behpardakht"));
                    S.sendEvent("mainActivity", "clicked", "beh-pardakht");
                    break;
                case R.id.iv_faq:
                    startActivity(new Intent(MainActivity.this, FAQActivity.class));
                    S.sendEvent("mainActivity", "clicked", "FAQ");
                    break;
                case R.id.iv_free_gem:
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "free_gem"));
                    S.sendEvent("mainActivity", "clicked", "free_gem");

                    break;
                case R.id.iv_contact_us:
                    startActivity(new Intent(MainActivity.this, ContactUs.class));
                    S.sendEvent("mainActivity", "clicked", "contact us");
                    break;
                case R.id.iv_comments:
                    startActivity(new Intent(MainActivity.this, CommentActivity.class));
                    S.sendEvent("mainActivity", "clicked", "commentActivity");
                    break;
                case R.id.iv_winner:
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "winner"));
                    S.sendEvent("mainActivity", "clicked", "winner");
                    break;
                case R.id.iv_support:
                    startActivity(new Intent(MainActivity.this, WebViewActivity.class).putExtra("type", "support"));
                    S.sendEvent("mainActivity", "clicked", "supprot");
                    break;
                case R.id.btn_login:
                    startActivityForResult(new Intent(this, SignupActivity.class).putExtra(S.ISSIGNUP, false), 201);
                    S.sendEvent("mainActivity", "clicked", "login");
                    break;
                case R.id.btn_signup:
                    startActivityForResult(new Intent(this, SignupActivity.class).putExtra(S.ISSIGNUP, true), 200);
                    S.sendEvent("mainActivity", "clicked", "signUp");
                    break;
            }
            // Guest without required sign-up: product tiles open the guest purchase screen with an
            // id and a title, and the wallet tile only shows a toast asking the user to log in.
            if (!S.getPref(S.PREF_LOGIN, false) && !S.getPref(S.SIGN_UP_IS_REQUIRED, false)) {
                switch (v.getId()) {
                    case R.id.iv_heydey:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, true).putExtra("id", "Hay-Day-Diamond").putExtra("title", "الماس هی دی"));
                        S.sendEvent("mainActivity", "clicked", "heydey - not login");
                        break;
                    case R.id.iv_boom_beach:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, true).putExtra("id", "Diamond-Boom-Beach").putExtra("title", "الماس بازی بوم بیچ"));
                        S.sendEvent("mainActivity", "clicked", "boomBeach - not login");
                        break;
                    case R.id.iv_clash:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, true).putExtra("id", "Gem-Clash-Of-Clans").putExtra("title", "جم کلش آو کلنز"));
                        S.sendEvent("mainActivity", "clicked", "clash - not login");

                        break;
                    case R.id.iv_google:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, false).putExtra("id", "Google-Gift-Card").putExtra("title", "گیفت کارت گوگل"));
                        S.sendEvent("mainActivity", "clicked", "google Gift card - not login");
                        break;
                    case R.id.iv_itunes:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, false).putExtra("id", "iTunes-Gift-Card").putExtra("title", "گیفت کارت آیتیونز"));
                        S.sendEvent("mainActivity", "clicked", "itunes-GiftCard - not login");
                        break;
                    case R.id.iv_wallet:
                        Toast.makeText(getApplication(), getString(R.string.t_err_wallrt_login), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.iv_messenger:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, false).putExtra("id", "Messenger-Services").putExtra("title", "خدمات مسنجر ها"));
                        S.sendEvent("mainActivity", "clicked", "messengers - not login");
                        break;
                    case R.id.iv_xbox:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, false).putExtra("id", "Xbox-Live").putExtra("title", "ایکس باکس لایو"));
                        S.sendEvent("mainActivity", "clicked", "Xbox-live - not login");
                        break;
                    case R.id.iv_ps:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, false).putExtra("id", "PSN").putExtra("title", "شبکه پلی استیشن"));
                        S.sendEvent("mainActivity", "clicked", "PSN - not login");
                        break;
                    case R.id.iv_antivirus:
                        startActivity(new Intent(MainActivity.this, PurchaseActivity.class).putExtra(S.ISGAME, false).putExtra("id", "AtiVirus-License").putExtra("title", "لایسنس آنتی ویروس"));
                        S.sendEvent("mainActivity", "clicked", "antivirus - not login");
                        break;
                    case R.id.iv_other_app:
                        startActivity(new Intent(MainActivity.this, OrderedAppActivity.class).putExtra(S.ISGAME, false).putExtra("id", "Ordered-App").putExtra("title", "برنامه  درخواستی"));
                        S.sendEvent("mainActivity", "clicked", "ordered app - not login");
                        break;
                    case R.id.iv_other_game:
                        startActivity(new Intent(MainActivity.this, OrderedAppActivity.class).putExtra(S.ISGAME, true).putExtra("id", "Ordered-Game").putExtra("title", "بازی درخواستی"));
                        S.sendEvent("mainActivity", "clicked", "ordered game - not login");

                        break;

                }
            } else if (!S.getPref(S.PREF_LOGIN, false) && S.getPref(S.SIGN_UP_IS_REQUIRED, false)) {
                switch (v.getId()) {
                    case R.id.iv_heydey:
                    case R.id.iv_boom_beach:
                    case R.id.iv_clash:
                    case R.id.iv_google:
                    case R.id.iv_itunes:
                    case R.id.iv_wallet:
                    case R.id.iv_messenger:
                    case R.id.iv_xbox:
                    case R.id.iv_ps:
                    case R.id.iv_antivirus:
                    case R.id.iv_other_app:
                    case R.id.iv_other_game:
                        showSignupOrLoginAlert();
                        break;
                }
            } else if (S.getPref(S.PREF_LOGIN, false)) {
                switch (v.getId()) {
                    case R.id.iv_heydey:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, true).putExtra("id", "Hay-Day-Diamond").putExtra("title", "الماس هی دی"));
                        S.sendEvent("mainActivity", "clicked", "heydey - loged in");
                        break;
                    case R.id.iv_boom_beach:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, true).putExtra("id", "Diamond-Boom-Beach").putExtra("title", "الماس بازی بوم بیچ"));
                        S.sendEvent("mainActivity", "clicked", "boomBeach - loged in");
                        break;
                    case R.id.iv_clash:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, true).putExtra("id", "Gem-Clash-Of-Clans").putExtra("title", "جم کلش آو کلنز"));
                        S.sendEvent("mainActivity", "clicked", "clash - loged in");
                        break;
                    case R.id.iv_google:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, false).putExtra("id", "Google-Gift-Card").putExtra("title", "گیفت کارت گوگل"));
                        S.sendEvent("mainActivity", "clicked", "google GiftCard - loged in");
                        break;
                    case R.id.iv_itunes:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, false).putExtra("id", "iTunes-Gift-Card").putExtra("title", "گیفت کارت آیتیونز"));
                        S.sendEvent("mainActivity", "clicked", "itunesGiftCard - loged in");
                        break;
                    case R.id.iv_wallet:
                        startActivity(new Intent(MainActivity.this, WalletActivity.class));
                        S.sendEvent("mainActivity", "clicked", "walletActivity");
                        break;
                    case R.id.iv_messenger:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, false).putExtra("id", "Messenger-Services").putExtra("title", "خدمات مسنجر ها"));
                        S.sendEvent("mainActivity", "clicked", "messengers - loged in");
                        break;
                    case R.id.iv_xbox:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, false).putExtra("id", "Xbox-Live").putExtra("title", "ایکس باکس لایو"));
                        S.sendEvent("mainActivity", "clicked", "XBOX-live - loged in");
                        break;
                    case R.id.iv_ps:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, false).putExtra("id", "PSN").putExtra("title", "شبکه پلی استیشن"));
                        S.sendEvent("mainActivity", "clicked", "PSN - loged in");
                        break;
                    case R.id.iv_antivirus:
                        startActivity(new Intent(MainActivity.this, PurchaseActivityLogined.class).putExtra(S.ISGAME, false).putExtra("id", "AtiVirus-License").putExtra("title", "لایسنس آنتی ویروس"));
                        S.sendEvent("mainActivity", "clicked", "antivirus -  loged in");
                        break;
                    case R.id.iv_other_app:
                        startActivity(new Intent(MainActivity.this, OrderedAppActivity.class).putExtra(S.ISGAME, false).putExtra("id", "Ordered-App").putExtra("title", "برنامه  درخواستی"));
                        S.sendEvent("mainActivity", "clicked", "ordered app - not login");
                        break;
                    case R.id.iv_other_game:
                        startActivity(new Intent(MainActivity.this, OrderedAppActivity.class).putExtra(S.ISGAME, true).putExtra("id", "Ordered-Game").putExtra("title", "بازی درخواستی"));
                        S.sendEvent("mainActivity", "clicked", "ordered game - not login");
                        break;
                    case R.id.btn_info:

                        // NO is set first so that onPreExecute shows the loading toast for this
                        // request.
                        NO = NO_GET_USER_INFO;
                        new PostTask().execute(NO_GET_USER_INFO);
                        break;

                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.t_err_connection), Toast.LENGTH_SHORT).show();
            S.sendEvent("mainActivity", "Toast", "not connected");
        }

    }

    /**
     * Both choices open SignupActivity with request code 201; ISSIGNUP picks sign-up or login. A
     * RESULT_OK from either brings onActivityResult back to the logged-in header.
     */
    private void showSignupOrLoginAlert() {
        MaterialDialog m = new MaterialDialog.Builder(this)
                .content("لطفا برای استفاده از این بخش ثبت نام کرده یا وارد حساب کاربری خود شوید!")
                .positiveColor(0xff7e83de)
                .positiveText("ثبت نام")
                .neutralColor(0xff7edea9)
                .neutralText("ورود")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startActivityForResult(new Intent(MainActivity.this, SignupActivity.class).putExtra(S.ISSIGNUP, true), 201);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        startActivityForResult(new Intent(MainActivity.this, SignupActivity.class).putExtra(S.ISSIGNUP, false), 201);
                    }
                })
                .typeface(S.yekan, S.yekan)
                .build();
        m.show();
    }


    /**
     * Downloads the package at LinkApp into the app's files directory and calls InstallApp when
     * the write finishes. The file name is the part of the link from its last "/" onward, and
     * InstallApp derives it the same way, so both point at the same file.
     */
    private class DownloadAppandInstall extends AsyncTask<Integer, Void, String> {
        String LinkApp;

        public DownloadAppandInstall(String linkApp) {
            LinkApp = linkApp;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Integer... params) {
            try {

                int last = LinkApp.lastIndexOf("/");
                // The name keeps its leading slash, and File(parent, child) still puts it inside
                // the files directory: for a link ending "/app-12.apk", name is "/app-12.apk" and
                // the file is filesDir/app-12.apk.
                String name = LinkApp.substring(last, LinkApp.length());

                URL url = new URL(LinkApp);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.connect();


                // Only this app can write its files; the system's installer may read the package
                File file = new File(getFilesDir(), name);
                try (FileOutputStream fileOutput = new FileOutputStream(file);
                     InputStream inputStream = urlConnection.getInputStream()) {

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    // Copies in 1 KB chunks until read returns -1. try-with-resources closes both
                    // streams before the file's permissions change.
                    while ((bufferLength = inputStream.read(buffer)) >= 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                }
                file.setReadable(true, false);
                // "ok" is the only result that leads to installation; any IOException returns "".
                return "ok";

            } catch (IOException e) {

            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok"))
                InstallApp(LinkApp);
        }
    }

    /**
     * Loads every link in the same web view instead of passing it to another app.
     */
    public class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Runs PostUpdate in the background. Empty results and "Did not work!" are skipped, so network
     * failures never reach handleUpdate.
     */
    public class PostTaskUpdate extends AsyncTask<Integer, Void, String> {
        @Override
        protected String doInBackground(Integer... params) {
            return PostUpdate(S.url);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("resultUpdate", result);
            if (!result.equals("") && !result.equals("Did not work!")) {
                handleUpdate(result);
            }
        }
    }

    /**
     * Posts "CheckVersion2" and returns the body, with 50000 ms timeouts for getting a pooled
     * connection, for connecting and for socket reads. Any exception is dropped and "" is
     * returned.
     */
    public String PostUpdate(String url) {
        String result = "";
        //Instantiate the Timeout parametrs
        HttpParams httpParams = new BasicHttpParams();
        //Add the timeout parametrs with 50s Timeout
        ConnManagerParams.setTimeout(httpParams, 50000);
        HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
        HttpConnectionParams.setSoTimeout(httpParams, 50000);
        HttpClient httpclient = new DefaultHttpClient(httpParams);
        try {
            HttpPost httpPost = new HttpPost(url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("action", "CheckVersion2");

            String json = jsonObject.toString();

            StringEntity se = new StringEntity(json, "UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // Receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Convert inputstream to string
            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {

        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * The "number" preference holds the last update version seen, as a string. With a stored
     * value, a download starts when the server version is non-zero, higher than the stored one and
     * comes with a URL: stored "3" and server 4 stores "4" and starts a download, while server 3
     * does nothing. With no stored value, any non-zero version with a URL starts a download. A
     * version of 0 is stored as "0". Any parse error is ignored.
     */
    public void handleUpdate(String result) {
        try {
            JSONObject j = new JSONObject(result);
            if (S.getPref("number", null) != null) {
                if (j.getInt("version") != 0 && j.getInt("version") > Integer.parseInt(S.getPref("number", null)) && !j.getString("url").equals("")) {
                    // The version is stored before the download starts, so this version does not
                    // start another download on a later run even if this one fails.
                    S.setPref("number", Integer.toString(j.getInt("version")));
                    new DownloadAppandInstall(j.getString("url")).execute();
                } else if (j.getInt("version") == 0) {
                    S.setPref("number", Integer.toString(j.getInt("version")));
                }
            } else {
                if (j.getInt("version") != 0 && !j.getString("url").equals("")) {
                    S.setPref("number", Integer.toString(j.getInt("version")));
                    new DownloadAppandInstall(j.getString("url")).execute();
                } else if (j.getInt("version") == 0) {
                    S.setPref("number", Integer.toString(j.getInt("version")));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the same file path as DownloadAppandInstall and opens it with the package-archive
     * MIME type for the system installer. FLAG_ACTIVITY_NEW_TASK is set because the intent starts
     * from the base context.
     */
    public void InstallApp(String linkDownload) {

        int last = linkDownload.lastIndexOf("/");
        String name = linkDownload.substring(last, linkDownload.length());


        File nfile = new File(getFilesDir(), name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(nfile), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intent);
    }

    /**
     * readLine drops the line breaks and the lines are joined with nothing between them, so "a\nb"
     * becomes "ab". JSON replies parse the same either way.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        inputStream.close();
        return result;
    }


    /**
     * MD5 of the string's bytes as 32 lowercase hex digits, made with the bundled codec's
     * DigestUtils and Hex; post() uses it for both passwords.
     */
    public static String convert(String data) {

        return new String(Hex.encodeHex(DigestUtils.md5(data)));

    }

    public String convertToMD5(String input) {

        try {
            String md5;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            md5 = hexString.toString();
            return md5;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the slider reply into the static ol, starts a SlideImageTask for each slide with no
     * cached image, shows one dot for each slide and starts the slider loop two seconds later.
     */
    public class ImageTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            return postImageSlider();
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("Slider", result);
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<GsonImage>>() {
            }.getType();
            try {
                // When parsing throws, ol keeps its earlier value, which is null after define(),
                // and the block below is skipped.
                ol = gson.fromJson(result, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ol != null) {
                if (ol.size() > 0) {


                    for (int i = 0; i < ol.size(); i++) {

                        // Slide images are fetched in the background and cached in preferences by title
                        if (S.getPrefImage(ol.get(i).title, null) == null) {
                            // Only uncached slides are downloaded; a slide whose title is already
                            // in the cache reuses the stored image.
                            new SlideImageTask().execute(ol.get(i));
                        }
                    }

                }


                // The thread only posts runnable to the main-thread handler with a 2000 ms delay,
                // so the first slide appears about two seconds after the list arrives.
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            handler.postDelayed(runnable, 2 * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            // Shows exactly as many dots as there are slides, from one to ten. An empty list or
            // one with more than ten slides matches no case and leaves the dots as the layout set
            // them.
            switch (ol.size()) {
                case 1:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.GONE);
                    point_three.setVisibility(View.GONE);
                    point_four.setVisibility(View.GONE);
                    point_five.setVisibility(View.GONE);
                    point_six.setVisibility(View.GONE);
                    point_seven.setVisibility(View.GONE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 2:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.GONE);
                    point_four.setVisibility(View.GONE);
                    point_five.setVisibility(View.GONE);
                    point_six.setVisibility(View.GONE);
                    point_seven.setVisibility(View.GONE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;

                case 3:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.GONE);
                    point_five.setVisibility(View.GONE);
                    point_six.setVisibility(View.GONE);
                    point_seven.setVisibility(View.GONE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 4:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.GONE);
                    point_six.setVisibility(View.GONE);
                    point_seven.setVisibility(View.GONE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 5:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.VISIBLE);
                    point_six.setVisibility(View.GONE);
                    point_seven.setVisibility(View.GONE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 6:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.VISIBLE);
                    point_six.setVisibility(View.VISIBLE);
                    point_seven.setVisibility(View.GONE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 7:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.VISIBLE);
                    point_six.setVisibility(View.VISIBLE);
                    point_seven.setVisibility(View.VISIBLE);
                    point_eight.setVisibility(View.GONE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 8:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.VISIBLE);
                    point_six.setVisibility(View.VISIBLE);
                    point_seven.setVisibility(View.VISIBLE);
                    point_eight.setVisibility(View.VISIBLE);
                    point_nine.setVisibility(View.GONE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 9:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.VISIBLE);
                    point_six.setVisibility(View.VISIBLE);
                    point_seven.setVisibility(View.VISIBLE);
                    point_eight.setVisibility(View.VISIBLE);
                    point_nine.setVisibility(View.VISIBLE);
                    point_ten.setVisibility(View.GONE);
                    break;
                case 10:
                    point_one.setVisibility(View.VISIBLE);
                    point_two.setVisibility(View.VISIBLE);
                    point_three.setVisibility(View.VISIBLE);
                    point_four.setVisibility(View.VISIBLE);
                    point_five.setVisibility(View.VISIBLE);
                    point_six.setVisibility(View.VISIBLE);
                    point_seven.setVisibility(View.VISIBLE);
                    point_eight.setVisibility(View.VISIBLE);
                    point_nine.setVisibility(View.VISIBLE);
                    point_ten.setVisibility(View.VISIBLE);
                    break;
            }



            // The loop starts only after the dots are set; this is the only place in the class
            // where runnable is first scheduled.
            thread.start();
            }
        }
    }

    /**
     * Downloads one slide's image in the background. On success it shows the image at once and
     * stores it in the preference cache under the slide's title, where the slider runnable looks
     * it up. A null bitmap leaves both the view and the cache unchanged.
     */
    private class SlideImageTask extends AsyncTask<GsonImage, Void, Bitmap> {
        GsonImage slide;

        @Override
        protected Bitmap doInBackground(GsonImage... params) {
            slide = params[0];
            return getBitmapFromURL(slide.image);
        }

        @Override
        protected void onPostExecute(Bitmap bmp) {
            if (bmp != null) {
                imageview.setImageBitmap(bmp);
                S.setPrefImage(slide.title, bmp);
            }
        }
    }

    /**
     * Same request shape as post(), with the fixed action "GetSlider"; the reply is a JSON array
     * that ImageTask parses into GsonImage entries.
     */
    private String postImageSlider() {
        String result = "";

        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(S.url);
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("action", "GetSlider");

            String json = jsonObject.toString();

            StringEntity se = new StringEntity(json, "UTF-8");

            httpPost.setEntity(se);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = httpclient.execute(httpPost);
            // Receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();
            // Convert inputstream to string
            if (inputStream != null) {
                result = S.convertInputStreamToString(inputStream);
            } else {
                result = "Did not work!";
            }

        } catch (Exception e) {
            Log.d("InputStream", e.getLocalizedMessage());
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        Log.i("10", result);
        return result;
    }

    /**
     * Runs postPhone in the background and passes the reply to handlePhoneResponse on the main
     * thread.
     */
    public class PhoneTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(Void... params) {
            return postPhone();
        }

        @Override
        protected void onPostExecute(String result) {
            handlePhoneResponse(result);
        }
    }

    /**
     * An empty reply or "[]" leaves the cached text on screen. Otherwise each entry becomes "phone
     * , availabletime", with a newline between entries: two entries give "p1 , t1\np2 , t2". The
     * text is stored under "Phone_num" so that init() shows it on the next start. If parsing
     * throws, the list stays empty and the support address is shown instead.
     */
    private void handlePhoneResponse(String result) {
        if (!TextUtils.isEmpty(result)) {
            if (!result.equals("[]")) {

                Gson gson = new Gson();
                Type listType = new TypeToken<ArrayList<GsonNumbers>>() {
                }.getType();
                ArrayList<GsonNumbers> ol = new ArrayList<GsonNumbers>();
                try {
                    ol = gson.fromJson(result, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ol.size() > 0) {
                    String phone = "";
                    for (int i = 0; i < ol.size(); i++) {
                        if (i != 0) {
                            phone += "\n";
                        }
                        phone += ol.get(i).phone + " , " + ol.get(i).availabletime;
                    }
                    S.setPref("Phone_num", phone);
                    tvPhone.setText(phone);
                } else {
                    tvPhone.setText(R.string.support_mail);
                }
                S.setTypeFace(tvPhone);
            }
        }
    }
}
