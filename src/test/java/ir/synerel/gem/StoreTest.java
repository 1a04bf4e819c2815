package ir.synerel.gem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.synerel.gem.Classes.S;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import storestub.StoreStub;

// Runs each test against a fresh backend stand-in; an AsyncTask's background work runs where it is started,
// and its result is delivered when the main looper is idled.
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTest {
    StoreStub stub;
    ActivityController<MainActivity> homeScreen;

    @Before
    public void startBackend() throws Exception {
        stub = new StoreStub();
        S.url = stub.url();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.isNoti = false;
        MainActivity.doubleBackToExitPressedOnce = false;
    }

    @After
    public void stopBackend() {
        stub.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    // Starts the app; its home screen's controller stays in homeScreen
    MainActivity home() {
        homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return homeScreen.get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // The activity started last, if any since the last call
    static Intent started() {
        Intent last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    static ShadowActivity.IntentForResult forResult(Activity a) {
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            last = i;
        }
        return last;
    }

    // Fills SignupActivity's shown fields in their order and sends them
    static void fill(SignupActivity s, String... values) {
        int[] ids = {R.id.et_username, R.id.et_password, R.id.et_firstname, R.id.et_lastname, R.id.et_email, R.id.et_mobile};
        for (int i = 0; i < values.length; i++) {
            type(s, ids[i], values[i]);
        }
        click(s, R.id.btn_ok);
    }

    // Logs in from the home screen's log-in button, as a user would; a refused login leaves SignupActivity open
    SignupActivity login(MainActivity a, String username, String password) {
        click(a, R.id.btn_login);
        ShadowActivity.IntentForResult request = forResult(a);
        SignupActivity s = open(SignupActivity.class, request.intent);
        fill(s, username, password);
        shadowOf(a).receiveResult(request.intent, shadowOf(s).getResultCode(), null);
        idle();
        started();
        return s;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
