/*
 * Tests buying, wallet top-ups, orders for unlisted apps, purchase history and the database backup
 * against the stub backend. Payment screens are driven by payRound. It reads the order id from the
 * WebView link and has the stub mark that order paid. Each pause and resume of the payment screen
 * rechecks the order, first unpaid and then paid. Paid orders end in ResultActivity and in the
 * local purchase store S.p, whose records the tests count and order.
 */
package ir.synerel.gem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.gson.JsonObject;

import ir.synerel.gem.Classes.ObjectPurchased;
import ir.synerel.gem.Classes.S;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class PurchaseTest extends StoreTest {

    /**
     * Creates, starts and resumes the screen, then idles so its first fetch has answered.
     */
    private static <T extends PaymentActivity> ActivityController<T> screen(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    // The payment page opens; back from it the order is unpaid, and once the bank (the test) has paid it, the result shows
    private ResultActivity payRound(ActivityController<? extends PaymentActivity> c) {
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The last path segment of the payment link is the order id the stub issued.
        int orderid = Integer.parseInt(Uri.parse(page.getStringExtra("link")).getLastPathSegment());
        // Returning to the screen before payment shows the unpaid message and keeps the screen
        // open.
        c.pause().resume();
        idle();
        assertEquals("پرداخت انجام نشده است", toast());
        stub.pay(orderid);
        // After stub.pay, the next resume finds the order paid, finishes the screen and opens the
        // result.
        c.pause().resume();
        idle();
        assertTrue(c.get().isFinishing());
        return open(ResultActivity.class, started());
    }

    // The message of the details dialog shown last
    private static String details() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void guestAndUserBuyProductsOfTwoGroups() {
        MainActivity a = home();
        click(a, R.id.iv_clash);
        ActivityController<PurchaseActivity> guest = screen(PurchaseActivity.class, started());
        PurchaseActivity p = guest.get();
        assertEquals("جم کلش آو کلنز", text(p, R.id.tv_title));
        // The stub's price 990000 is divided by 10 and shown as 99,000.
        assertEquals("۱۲۰۰ جم کلش - 99,000 تومان", p.lv.getAdapter().getItem(1));
        click(p, R.id.btn_buy);
        assertEquals("یک محصول را انتخاب کنید", toast());
        p.lv.setItemChecked(0, true);
        type(p, R.id.et_mobile, "09351112233");
        click(p, R.id.btn_buy);
        // The clash group is a game, so its description field is shown and must be filled.
        assertEquals("لطفا همه موارد را پر کنید", toast());
        type(p, R.id.et_desc, "clan@example.com");
        click(p, R.id.btn_buy);
        ResultActivity r = payRound(guest);
        assertTrue(details().contains("۵۰۰ جم کلش"));
        assertTrue(details().contains("45,000 تومان"));
        assertTrue(details().contains("کد: GEM-1000"));
        // The first paid order is the only row in the history.
        assertEquals(1, r.lv.getAdapter().getCount());

        login(a, "ali", "123456");
        click(a, R.id.iv_google);
        ActivityController<PurchaseActivityLogined> user = screen(PurchaseActivityLogined.class, started());
        // The google group is not a game and the user is logged in, so both fields are hidden and
        // a checked product is enough.
        assertFalse(shown(user.get(), R.id.et_desc));
        assertFalse(shown(user.get(), R.id.et_mobile));
        user.get().lv.setItemChecked(0, true);
        click(user.get(), R.id.btn_buy);
        r = payRound(user);
        assertTrue(details().contains("گیفت کارت ۱۰ دلاری گوگل"));
        // The logged-in order adds a second row after the guest's.
        assertEquals(2, r.lv.getAdapter().getCount());

        open(ResultActivity.class, new Intent().putExtra("json", "{\"status\":\"failed\",\"message\":\"-\"}").putExtra("status", false));
        assertEquals("خطا!", toast());
        // A failed result shows an error and stores nothing, so S.p keeps two records.
        assertEquals(2, S.p.getAll().size());
    }

    @Test
    public void everyProductTileListsItsGroupAndAMissingGroupGetsTheBackendsMessage() {
        MainActivity a = home();
        int[] tiles = {R.id.iv_heydey, R.id.iv_boom_beach, R.id.iv_clash, R.id.iv_google, R.id.iv_itunes,
                R.id.iv_messenger, R.id.iv_xbox, R.id.iv_ps, R.id.iv_antivirus};
        JsonObject products = stub.data.getAsJsonObject("products");
        // The guest and logged-in screens are run over the same tiles; login happens once, before
        // the second pass.
        for (Class<? extends PurchaseActivity> screen : List.of(PurchaseActivity.class, PurchaseActivityLogined.class)) {
            if (screen == PurchaseActivityLogined.class) {
                login(a, "ali", "123456");
            }
            for (int tile : tiles) {
                click(a, tile);
                Intent i = started();
                PurchaseActivity p = open(screen, i);
                // The intent's "id" names the stub group, and every product in that group becomes
                // one row.
                assertEquals(products.getAsJsonArray(i.getStringExtra("id")).size(), p.lv.getAdapter().getCount());
            }
        }
        // Without the PSN group the server sends its message; products stays empty, so the list
        // has no rows.
        products.remove("PSN");
        click(a, R.id.iv_ps);
        PurchaseActivity p = open(PurchaseActivityLogined.class, started());
        assertEquals("محصولی یافت نشد", toast());
        assertEquals(0, p.lv.getAdapter().getCount());
    }

    @Test
    public void walletTopUpIsRecordedAndShowsTheNewBalance() {
        MainActivity a = home();
        login(a, "ali", "123456");
        click(a, R.id.iv_wallet);
        ActivityController<WalletActivity> c = screen(WalletActivity.class, started());
        click(c.get(), R.id.btn_pay);
        assertEquals("لطفا همه موارد را پر کنید", toast());
        // Sending 5000 tomans goes through the same payment round as a product.
        type(c.get(), R.id.et_amount, "5000");
        click(c.get(), R.id.btn_pay);
        payRound(c);
        assertTrue(details().contains("افزایش موجودی"));
        assertTrue(details().contains("5,000 تومان"));
        assertTrue(S.p.getAll().get(0).isWallet);
        homeScreen.pause().resume();
        // Resuming home shows 15,000 plus the 5,000 just paid.
        assertEquals("موجودی: 20,000 تومان", text(a, R.id.tv_ref_point));
    }

    @Test
    public void orderAnUnlistedAppAndGame() {
        MainActivity a = home();
        int[] tiles = {R.id.iv_other_app, R.id.iv_other_game};
        for (int i = 0; i < tiles.length; i++) {
            click(a, tiles[i]);
            OrderedAppActivity o = open(OrderedAppActivity.class, started());
            type(o, R.id.et_link, "http://apps.example/x");
            type(o, R.id.et_desc, "نسخه تازه");
            type(o, R.id.et_mobile, "09351112233");
            click(o, R.id.btn_send);
            assertEquals("لطفا همه موارد را پر کنید", toast());
            type(o, R.id.et_name, "X");
            click(o, R.id.btn_send);
            assertEquals("درخواست شما ثبت شد", toast());
            assertTrue(o.isFinishing());
            JsonObject order = stub.appOrders.get(i).getAsJsonObject();
            // Only the second tile sends isgame as true; both tiles send the typed mobile number.
            assertEquals(i == 1, order.get("isgame").getAsBoolean());
            assertEquals("09351112233", order.get("mobilephone").getAsString());
        }
    }

    // An order paid elsewhere, as another device of the user (or a guest, with no token) would make it
    private int paidOrder(String token, String productid) throws Exception {
        // Posts BuyProduct with S.post from outside the screens, using the token or, for a guest,
        // a mobile number, and then has the stub pay it.
        JSONObject buy = new JSONObject().put("action", "BuyProduct").put("productid", productid).put("description", "")
                .put(token == null ? "mobilephone" : "LoginToken", token == null ? "09351112233" : token);
        int orderid = new JSONObject(S.post(buy)).getInt("orderid");
        stub.pay(orderid);
        return orderid;
    }

    @Test
    public void recentPurchasesListTheHistoryOnceNewestFirstWithOrderStatus() throws Exception {
        MainActivity a = home();
        click(a, R.id.iv_purchased);
        ResultActivity none = open(ResultActivity.class, started());
        assertEquals("لیست خریدهای اخیر خالیست", toast());
        idleFor(1);
        // An empty history shows a toast, and the screen closes once the clock moves on.
        assertTrue(none.isFinishing());

        login(a, "ali", "123456");
        String token = S.getPref(S.LOGIN_TOKEN, "");
        paidOrder(token, "coc-500");
        int newest = paidOrder(token, "gp-10");
        // This guest order is paid but belongs to no account.
        int guests = paidOrder(null, "coc-1200");
        a = home();
        click(a, R.id.btn_exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        login(a, "ali", "123456");
        token = S.getPref(S.LOGIN_TOKEN, "");
        ArrayList<ObjectPurchased> all = S.p.getAll();
        // After logging in again, only the user's two orders are in S.p, newest first; the guest
        // order is left out.
        assertEquals(2, all.size());
        assertEquals(newest, all.get(0).orderid);
        // The stored price is formatted with a thousands separator.
        assertEquals("520,000", S.getdecformat(all.get(0).price));

        click(a, R.id.iv_purchased);
        ResultActivity r = open(ResultActivity.class, started());
        ListView lv = r.lv;
        // A tap shows the order details, and the positive button opens Purchased_Desc.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertTrue(details().contains("گیفت کارت ۱۰ دلاری گوگل"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Purchased_Desc d = open(Purchased_Desc.class, started());
        assertEquals(2, d.lv.getAdapter().getCount());
        assertFalse(d.isFinishing());

        // Asking with the user's token for the guest's order is refused, and the screen closes.
        Purchased_Desc other = open(Purchased_Desc.class, new Intent().putExtra("orderid", guests).putExtra("logintoken", token));
        assertEquals("این سفارش در حساب شما نیست", toast());
        assertTrue(other.isFinishing());
    }

    @Test
    public void menuKeyBacksUpThePurchaseDatabase() {
        MainActivity a = home();
        // Reads S.p once, which opens the purchase database before the backup.
        S.p.getAll();
        a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        File backup = new File(a.getFilesDir(), "backup.db");
        // The menu key copies db_purchase to backup.db in the files directory, byte length for
        // byte length, with nothing written to external storage.
        assertEquals(a.getDatabasePath("db_purchase").length(), backup.length());
        assertTrue(backup.length() > 0);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "backup.db").exists());
    }
}
