/*
 * Boots MainActivity under Robolectric with S.url pointed at a StoreStub server, then prints each
 * visible non-empty text on the home screen, one per line. S.url is set before the activity is
 * built, so S.post calls from the app go to the stub. AsyncTasks run inline, and the main looper
 * is idled so results posted to the main thread land before the view tree is walked.
 */
package ir.synerel.gem;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.synerel.gem.Classes.S;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import storestub.StoreStub;

// Starts the app as Android would, against the backend stand-in, and prints what the home screen shows.
// Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreStub stub = new StoreStub();
        S.url = stub.url();
        // Runs each AsyncTask's background work on the calling thread, so PostJsonTask requests
        // finish at once instead of waiting on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.sleep(200);
        // The short sleep plus two seconds of looper time let work posted to the main thread, such
        // as onPostExecute, run before printing.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        System.out.println("=== Home screen ===");
        print(home.getWindow().getDecorView());
        stub.stop();
    }

    /**
     * Walks the tree depth-first. A view that is not VISIBLE hides its whole subtree, and only
     * TextViews holding text print.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
    }
}
