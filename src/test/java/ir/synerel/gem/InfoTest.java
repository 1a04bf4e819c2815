/*
 * Tests the information screens reached from home: FAQ, notifications, comments, contact form and
 * an opened push message. Each test taps a home tile, opens the started activity and reads its
 * list rows through row(). Sent messages and comments are checked against what the stub stored or
 * against the list after the send.
 */
package ir.synerel.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParsePushBroadcastReceiver;

import ir.synerel.gem.Classes.PushReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class InfoTest extends StoreTest {

    /**
     * Builds the adapter's row view at pos directly, so rows can be read without laying out the
     * ListView.
     */
    private static String row(ListView lv, int pos, int id) {
        View v = lv.getAdapter().getView(pos, null, lv);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void faqTileListsQuestionsAndAnswers() {
        MainActivity a = home();
        click(a, R.id.iv_faq);
        FAQActivity f = open(FAQActivity.class, started());
        // The stub serves two FAQ entries; the test reads the second one.
        assertEquals(2, f.lv.getAdapter().getCount());
        assertEquals("آیا به رمز حساب بازی نیاز است؟", row(f.lv, 1, R.id.tv_title));
        assertEquals("برای جم کلش، نام و ایمیل حساب کافی است.", row(f.lv, 1, R.id.tv_text));
    }

    @Test
    public void aListSaysSoAndClosesWhenTheServerCannotBeReached() {
        MainActivity a = home();
        // Stopping the stub before the tap makes the notifications fetch fail: the screen shows
        // "خطا!" and closes.
        stub.stop();
        click(a, R.id.iv_noti);
        NotificationActivity n = open(NotificationActivity.class, started());
        assertEquals("خطا!", toast());
        assertTrue(n.isFinishing());
    }

    @Test
    public void commentsAreListedAndANewOneJoinsThem() {
        MainActivity a = home();
        click(a, R.id.iv_comments);
        CommentActivity c = open(CommentActivity.class, started());
        assertEquals("خرید سریع و مطمئن بود.", row(c.lv, 0, R.id.tv_text));
        type(c, R.id.et_name, "سارا");
        // Sending with the comment field empty is refused on the client.
        click(c, R.id.btn_send);
        assertEquals("لطفا همه موارد را پر کنید", toast());
        type(c, R.id.et_comment, "عالی بود");
        click(c, R.id.btn_send);
        assertEquals("نظر شما ثبت شد", toast());
        // The new comment is appended after the one already listed, giving two rows.
        assertEquals(2, c.lv.getAdapter().getCount());
        assertEquals("سارا", row(c.lv, 1, R.id.tv_title));
        assertEquals("عالی بود", row(c.lv, 1, R.id.tv_text));
    }

    @Test
    public void contactUsShowsTheSavedNumbersAndSendsAMessage() {
        MainActivity a = home();
        click(a, R.id.iv_contact_us);
        ContactUs c = open(ContactUs.class, started());
        // ContactUs shows the same numbers as the home screen.
        assertEquals(text(a, R.id.tv_phone), text(c, R.id.tv_phone));
        type(c, R.id.et_name, "سارا");
        type(c, R.id.et_email, "sara@example.com");
        click(c, R.id.btn_send);
        assertEquals("لطفا همه موارد را پر کنید", toast());
        type(c, R.id.et_message, "سفارش من کی می‌رسد؟");
        click(c, R.id.btn_send);
        assertEquals("پیام شما دریافت شد", toast());
        // The stub records each received message, and the first record holds the typed text.
        assertEquals("سفارش من کی می‌رسد؟", stub.messages.get(0).getAsJsonObject().get("message").getAsString());
    }

    @Test
    public void notificationsAreListedAndATapOpensThePage() {
        MainActivity a = home();
        click(a, R.id.iv_noti);
        NotificationActivity n = open(NotificationActivity.class, started());
        assertEquals("تخفیف ویژه", row(n.lv, 0, R.id.tv_title));
        // Tapping a notification opens its url in WebViewActivity through the "url" extra.
        n.lv.performItemClick(null, 0, 0);
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.store.example/blog/offer/", page.getStringExtra("url"));
    }

    @Test
    public void anOpenedPushStartsTheAppWithItsMessage() {
        Intent push = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN)
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, "{\"message\":\"جم رایگان امشب\",\"url\":\"http://www.store.example/free_gem/\"}");
        // An opened Parse push is delivered straight to PushReceiver; the receiver sets
        // MainActivity.isNoti and starts the app.
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        Intent start = started();
        assertTrue(MainActivity.isNoti);
        open(MainActivity.class, start);
        // On start MainActivity shows the push message in a dialog, and its positive button opens
        // the push url.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("جم رایگان امشب", shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.store.example/free_gem/", page.getStringExtra("url"));
    }
}
