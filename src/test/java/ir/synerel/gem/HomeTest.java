/*
 * Tests the home screen against the stub backend. They cover the contact numbers, the slide
 * carousel with its cached images, dots and timer, the update check with its three paths, and the
 * tiles that open pages or links. Updates are checked through the started DownloadService, which
 * runDownload executes in-line, and through the install intent that follows. The last test also
 * covers the missing-network toast and the double back press needed to leave.
 */
package ir.synerel.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.google.gson.JsonObject;

import ir.synerel.gem.Classes.DownloadService;
import ir.synerel.gem.Classes.S;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class HomeTest extends StoreTest {

    @Test
    public void showsAndKeepsContactNumbers() {
        MainActivity a = home();
        String phones = "021-88776655 , ۹ تا ۱۸\n0912-3456789 , ۱۸ تا ۲۲";
        assertEquals(phones, text(a, R.id.tv_phone));
        // The numbers are also saved under "Phone_num"; ContactUs later shows them from there.
        assertEquals(phones, S.getPref("Phone_num", ""));
    }

    @Test
    public void slidesAreCachedDottedTitledTurnedAndOpened() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Background AsyncTask work is collected into a list instead of run, so each round below
        // runs only what was queued before it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        MainActivity a = home();
        // The slide list arrives first; its images are fetched by background work, not on the UI thread
        for (int round = 0; round < 2; round++) {
            // The image is still missing at the start of both rounds: work queued while a round
            // runs waits for the next round, because the queue is copied and cleared first.
            assertNull(S.getPrefImage("جم کلش با تخفیف", null));
            List<Runnable> now = new ArrayList<>(background);
            background.clear();
            now.forEach(Runnable::run);
            idle();
        }
        assertNotNull(S.getPrefImage("جم کلش با تخفیف", null));
        assertNotNull(S.getPrefImage("آموزش خرید", null));
        // Polls up to 100 times, sleeping 20 ms and idling each time, until the slider is visible.
        for (int i = 0; i < 100 && !shown(a, R.id.slider); i++) {
            Thread.sleep(20);
            idleFor(2);
        }
        assertEquals("جم کلش با تخفیف", text(a, R.id.slide_title));
        // Two slides give two dots: the third dot is hidden, and the current slide's dot uses
        // point_slide_sd.
        assertTrue(shown(a, R.id.point_two));
        assertFalse(shown(a, R.id.point_three));
        assertEquals(R.drawable.point_slide_sd, dot(a, R.id.point_one));
        assertEquals(R.drawable.point_slide, dot(a, R.id.point_two));
        click(a, R.id.imageview);
        // The first slide leads to a product screen; the second slide, tested next, leads to a web
        // page.
        assertEquals(PurchaseActivity.class.getName(), started().getComponent().getClassName());

        // After idling 7 more, the carousel has moved to the second slide and its dot.
        idleFor(7);
        assertEquals("آموزش خرید", text(a, R.id.slide_title));
        assertEquals(R.drawable.point_slide_sd, dot(a, R.id.point_two));
        click(a, R.id.imageview);
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.store.example/blog/buy-tutorial/", page.getStringExtra("link"));

        // Once the home screen is destroyed, the timer no longer turns the slides.
        homeScreen.pause().stop().destroy();
        idleFor(7);
        assertEquals("آموزش خرید", text(a, R.id.slide_title));
    }

    private static int dot(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void newerOptionalVersionAsksThenDownloadsAndInstalls() {
        JsonObject version = stub.data.getAsJsonObject("version");
        // A version number one above S.Version_Current marks an update; without isForce the user
        // is asked first.
        version.addProperty("version", S.Version_Current + 1);
        version.addProperty(S.SIGN_UP_IS_REQUIRED, true);
        MainActivity a = home();
        // The version reply's sign-up flag is stored in preferences as well.
        assertTrue(S.getPref(S.SIGN_UP_IS_REQUIRED, false));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.msg_new_app), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(S.mProgressDialog.isShowing());
        assertInstalled(downloaded());
    }

    @Test
    public void forcedVersionDownloadsAtOnce() {
        JsonObject version = stub.data.getAsJsonObject("version");
        version.addProperty("version", S.Version_Current + 1);
        version.addProperty("isForce", true);
        home();
        // A forced update shows no question and starts the download at once.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertInstalled(downloaded());
    }

    @Test
    public void aFailedDownloadClosesTheDialogAndInstallsNothing() {
        JsonObject version = stub.data.getAsJsonObject("version");
        version.addProperty("version", S.Version_Current + 1);
        // The url points to a file the stub does not serve, so the download fails.
        version.addProperty("url", "files/app.apk.gone");
        home();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(S.mProgressDialog.isShowing());
        runDownload();
        // After the failed download the progress dialog is closed, and no installer is started.
        assertNull(started());
    }

    // The system's part: the started DownloadService runs, and its receiver hears the progress until the dialog closes
    private static Intent runDownload() {
        // Takes the service intent MainActivity started and runs DownloadService's onHandleIntent
        // synchronously on it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(DownloadService.class).get().onHandleIntent(service);
        idle();
        assertFalse(S.mProgressDialog.isShowing());
        return service;
    }

    private Intent downloaded() {
        // The download url is the stub's address with "api" replaced by the path of the served
        // APK.
        assertEquals(stub.url().replace("api", "files/app.apk"), runDownload().getStringExtra("url"));
        return started();
    }

    private static void assertInstalled(Intent install) {
        // The next started activity must open an APK from the app's own files directory with the
        // expected size.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir(), apk.getParentFile());
        assertEquals(182, apk.length());
    }

    @Test
    public void newerSecondVersionIsDownloadedAndOfferedToInstall() {
        JsonObject version2 = stub.data.getAsJsonObject("version2");
        version2.addProperty("version", 7);
        version2.addProperty("url", "files/app.apk");
        home();
        // A newer "version2" entry installs without a dialog or progress step.
        assertInstalled(started());
        // The file is kept only in internal storage; nothing is written to external storage.
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "app.apk").exists());
        // The version2 number is stored as the string "7" under "number".
        assertEquals("7", S.getPref("number", null));
    }

    @Test
    public void tilesOpenTheirPagesAndLinksOrSayThereIsNoConnection() {
        MainActivity a = home();
        // The tiles and pages arrays are paired by index, and each tile opens WebViewActivity with
        // its page loaded.
        int[] tiles = {R.id.iv_buy, R.id.iv_easy_buy, R.id.iv_download, R.id.iv_enamad, R.id.iv_mellat, R.id.iv_free_gem, R.id.iv_winner, R.id.iv_support};
        String[] pages = {"http://www.store.example/blog/buy-tutorial/", "http://gem.store.example", "http://www.store.example/blog/download-latest-version/",
                "http://www.store.example/enamad/", "http://www.store.example/behpardakht/", "http://www.store.example/free_gem/",
                "http://www.store.example/winner/", "http://www.store.example/support/"};
        for (int i = 0; i < tiles.length; i++) {
            click(a, tiles[i]);
            WebViewActivity w = open(WebViewActivity.class, started());
            assertEquals(pages[i], shadowOf(w.wv).getLastLoadedUrl());
        }
        int[] links = {R.id.iv_telegram, R.id.iv_instagram, R.id.iv_google_play};
        // These tiles start ACTION_VIEW intents for the system to resolve instead of a WebView.
        String[] uris = {"https://telegram.me/store_channel", "http://instagram.com/_u/store_page/", "market://details?id=ir.synerel.gem"};
        for (int i = 0; i < links.length; i++) {
            click(a, links[i]);
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(uris[i], view.getDataString());
        }

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a web tile shows the connection error and starts nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a, R.id.iv_enamad);
        assertEquals(a.getString(R.string.t_err_connection), toast());
        assertNull(started());

        // The first back press only shows t_exit; the second one finishes the activity.
        a.onBackPressed();
        assertEquals(a.getString(R.string.t_exit), toast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
