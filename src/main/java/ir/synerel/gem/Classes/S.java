/*
 * Static hub shared by the screens. init, called from App.onCreate, fills the context, the private
 * "gem" preference file, the yekan typeface and the PurchaseDB, and most members rely on it having
 * run. It wraps typed preference access, base64 image caching, connectivity checks, font
 * application over view trees and number formatting. It also holds the JSON POST that PostJsonTask
 * sends, and success, which turns a reply into a JSONObject or null while toasting the server's
 * message.
 */
package ir.synerel.gem.Classes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.synerel.gem.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class S {
    /**
     * Endpoint for every post; StartApp replaces it before launching the activity.
     */
    public static String url = "http://www.store.example/api/";
    /**
     * Preference keys; clearLogedIn removes the login-related ones together.
     */
    public static final String PREF_LOGIN = "isLogin";
    public static final String NAME = "name";
    public static final String REFPOINT = "refPoint";
    public static final String LOGIN_TOKEN = "loginToken";
    public static final String SIGN_UP_IS_REQUIRED = "isSignupRequired";
    public static final String ISSIGNUP = "isSignup";
    public static final String ISGAME = "isGame";
    public static final int Version_Current = 1;
    public static boolean activeMain = false;
    /**
     * Set by whichever screen starts a download. DownloadReceiver uses it without a null check, so
     * it must exist before results arrive.
     */
    public static ProgressDialog mProgressDialog;
    public static Typeface yekan;
    public static PurchaseDB p;
    /**
     * Application context from init, used for toasts, system services and the installer launch.
     */
    static Context context;
    static SharedPreferences pref;

    static void init(Context c) {
        context = c;
        pref = c.getSharedPreferences("gem", Context.MODE_PRIVATE);
        yekan = Typeface.createFromAsset(c.getAssets(), "fonts/yekan.ttf");
        p = new PurchaseDB(c);
    }

    public static boolean getPref(String key, boolean def) {
        return pref.getBoolean(key, def);
    }

    public static int getPref(String key, int def) {
        return pref.getInt(key, def);
    }

    public static String getPref(String key, String def) {
        return pref.getString(key, def);
    }

    public static void setPref(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        pref.edit().putBoolean(key, value).apply();
    }

    public static void setPref(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public static void setPref(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    // Slide images are kept as base64 PNG text under the slide's title
    public static String getPrefImage(String key, String def) {
        return getPref("image_" + key, def);
    }

    /**
     * Stored as base64 PNG text under "image_" plus the key, the same key getPrefImage reads.
     */
    public static void setPrefImage(String key, Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        setPref("image_" + key, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
    }

    public static Bitmap decodeBase64(String input) {
        // A null input, such as getPrefImage falling back to a null default, gives a null bitmap.
        if (input == null) return null;
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isConnected() {
        // getActiveNetworkInfo is null when no network is up, which counts as offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // Analytics can't be had here: events are logged
    public static void sendEvent(String category, String action, String label) {
        Log.i("event", category + " / " + action + " / " + label);
    }

    public static void setTypeFace(TextView tv) {
        tv.setTypeface(yekan);
    }

    /**
     * Recurses through nested groups, so every TextView subclass, such as buttons and edit fields,
     * gets yekan.
     */
    public static void SetFontViewGroup(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ViewGroup) {
                SetFontViewGroup((ViewGroup) v);
            } else if (v instanceof TextView) {
                setTypeFace((TextView) v);
            }
        }
    }

    public static void showCustomAlertDialog(AlertDialog d) {
        // show comes first because the dialog's views are built on show, so setting fonts earlier
        // would miss them.
        d.show();
        SetFontViewGroup((ViewGroup) d.getWindow().getDecorView());
    }

    /**
     * Groups thousands with the locale's separator: in an English locale, "1234567" gives
     * 1,234,567. Text that is not a whole number throws NumberFormatException.
     */
    public static String getdecformat(String number) {
        return new DecimalFormat("#,###").format(Long.parseLong(number));
    }

    public static String setTvRef(String wallet) {
        return String.format(context.getString(R.string.wallet_amount), getdecformat(wallet));
    }

    public static void clearLogedIn() {
        // Also removes the "Refer_link" key, which has no constant here.
        pref.edit().remove(PREF_LOGIN).remove(LOGIN_TOKEN).remove(NAME).remove(REFPOINT).remove("Refer_link").apply();
    }

    // Shows the server's message, if any; gives the answer when its status is success, else null
    public static JSONObject success(String result) {
        try {
            JSONObject j = new JSONObject(result);
            // The message is toasted even when the status is not success, so the user sees the
            // server's reason.
            if (j.has("message")) {
                Toast.makeText(context, j.getString("message"), Toast.LENGTH_LONG).show();
            }
            // A missing status, or an empty reply from post, throws JSONException and shows the
            // generic error toast. Any status other than "success" gives null.
            if (j.getString("status").equals("success")) {
                return j;
            }
        } catch (JSONException e) {
            Toast.makeText(context, "خطا!", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    // Refuses a form with an empty shown field: says so and puts the cursor there
    public static boolean isEmpty(EditText... fields) {
        for (EditText field : fields) {
            // Fields that are not VISIBLE are skipped, so OrderedAppActivity's hidden mobile field
            // does not block the form. Whitespace-only text counts as empty, and only the first
            // empty field gets focus.
            if (field.getVisibility() == View.VISIBLE && field.getText().toString().trim().length() == 0) {
                Toast.makeText(context, "لطفا همه موارد را پر کنید", Toast.LENGTH_SHORT).show();
                field.requestFocus();
                return true;
            }
        }
        return false;
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line;
        StringBuilder result = new StringBuilder();
        // readLine drops line breaks, so a multi-line reply is joined into one line.
        while ((line = bufferedReader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }

    // The JSON POST to S.url that every screen sends; "" when the server can't be reached
    public static String post(JSONObject jsonObject) {
        // A new client is made for each call and shut down in finally, so no connection outlives
        // the request.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new StringEntity(jsonObject.toString(), "UTF-8"));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse httpResponse = client.execute(httpPost);
            // The body is read whatever the HTTP status, so an error page comes back as text for
            // success to parse.
            return convertInputStreamToString(httpResponse.getEntity().getContent());
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e));
            // The empty string marks failure: PostJsonTask shows its error, and success reports it
            // as bad JSON.
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
