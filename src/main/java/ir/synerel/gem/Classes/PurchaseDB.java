/*
 * SQLite store of purchases in a single purchase table, filled from server replies through
 * ObjectPurchased. A caller inserts a purchase, may then read isFirst, and may call deleteFirst to
 * drop older rows with the same orderid and paymentref, keeping the newest. isFirst reflects only
 * the latest insert made through this instance, so it must be read right after that insert. getAll
 * reads every row back, sorted by date text and then by id, both descending.
 */
package ir.synerel.gem.Classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

// The purchases this device has seen, newest first. A purchase is told by its order id and payment reference.
public class PurchaseDB extends SQLiteOpenHelper {
    /**
     * Duplicate test used by both the count and the delete. Its arguments are bound as text from
     * key(), and SQLite compares them numerically against the INTEGER orderid column.
     */
    private static final String SAME = "orderid = ? AND paymentref = ?";
    /**
     * Set by each insert to true when the inserted row's key now matches more than one row.
     */
    private boolean first = false;

    public PurchaseDB(Context context) {
        // Database version 1; onUpgrade does nothing, so raising the version would leave the old
        // table as it is.
        super(context, "db_purchase", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE purchase (id INTEGER PRIMARY KEY AUTOINCREMENT, orderid INTEGER, item TEXT, date TEXT, price TEXT,"
                + " paymentref TEXT, paymentgate TEXT, purchasecode TEXT, redeem TEXT, text TEXT, iswallet INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(GsonPurchaseHistory gp) {
        insert(convert(gp));
    }

    /**
     * Only this path sets isWallet from the caller; the history overload stores 0.
     */
    public void insert(GsonPurchase purchase, boolean isWallet) {
        ObjectPurchased o = convertGSONToObjPurchased(purchase);
        o.isWallet = isWallet;
        insert(o);
    }

    public void insert(ObjectPurchased o) {
        ContentValues v = new ContentValues();
        v.put("orderid", o.orderid);
        v.put("item", o.item);
        v.put("date", o.date);
        v.put("price", o.price);
        v.put("paymentref", o.paymentRef);
        v.put("paymentgate", o.paymentGate);
        v.put("purchasecode", o.purchaseCode);
        v.put("redeem", o.redeem);
        v.put("text", o.text);
        v.put("iswallet", o.isWallet ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        db.insert("purchase", null, v);
        // The count runs after the insert, so it includes the new row: a count of 1 means a new
        // purchase, and 2 or more means it was seen before.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM purchase WHERE " + SAME, key(o));
        c.moveToFirst();
        // Example: order 12 with ref A inserted a second time gives a count of 2, so first is
        // true.
        first = c.getInt(0) > 1;
        c.close();
    }

    // Whether the purchase last inserted had a copy stored first, i.e. it was seen before
    public boolean isFirst() {
        return first;
    }

    public void deleteFirst(GsonPurchaseHistory gp) {
        deleteFirst(convert(gp), false);
    }

    public void deleteFirst(GsonPurchase purchase, boolean isWallet) {
        deleteFirst(convertGSONToObjPurchased(purchase), isWallet);
    }

    // Deletes the copies of a purchase that were stored first, keeping its newest
    public void deleteFirst(ObjectPurchased o, boolean isWallet) {
        String[] k = key(o);
        // The subquery picks the highest id for the key, and each older match is deleted. For
        // example, with ids 3 and 7 for order 12 and ref A, row 3 goes. SAME appears twice, so the
        // key is bound twice.
        getWritableDatabase().delete("purchase", SAME + " AND id < (SELECT MAX(id) FROM purchase WHERE " + SAME + ")",
                new String[]{k[0], k[1], k[0], k[1]});
    }

    public ArrayList<ObjectPurchased> getAll() {
        ArrayList<ObjectPurchased> ol = new ArrayList<ObjectPurchased>();
        // Dates sort as text, so the order follows the server's datetime strings; ties fall back
        // to the latest insert.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM purchase ORDER BY date DESC, id DESC", null);
        while (c.moveToNext()) {
            ObjectPurchased o = new ObjectPurchased();
            // Column indexes follow the CREATE TABLE order, with id at 0.
            o.id = c.getLong(0);
            o.orderid = c.getInt(1);
            o.item = c.getString(2);
            o.date = c.getString(3);
            o.price = c.getString(4);
            o.paymentRef = c.getString(5);
            o.paymentGate = c.getString(6);
            o.purchaseCode = c.getString(7);
            o.redeem = c.getString(8);
            o.text = c.getString(9);
            o.isWallet = c.getInt(10) == 1;
            ol.add(o);
        }
        c.close();
        return ol;
    }

    /**
     * date comes from the outer datetime and the rest from result. price stays the text
     * totalprice, and isWallet is left false for the caller to set.
     */
    public ObjectPurchased convertGSONToObjPurchased(GsonPurchase purchase) {
        ObjectPurchased o = new ObjectPurchased();
        o.orderid = purchase.result.orderid;
        o.item = purchase.result.item;
        o.date = purchase.datetime;
        o.price = purchase.result.totalprice;
        o.paymentRef = purchase.result.paymentref;
        o.paymentGate = purchase.result.paymentgateway;
        o.purchaseCode = purchase.result.purchasecode;
        o.redeem = purchase.result.redeem;
        o.text = purchase.result.text;
        return o;
    }

    private ObjectPurchased convert(GsonPurchaseHistory gp) {
        ObjectPurchased o = new ObjectPurchased();
        o.orderid = gp.orderid;
        o.item = gp.item;
        o.date = gp.datetime;
        // The integer price becomes text to match the price column.
        o.price = String.valueOf(gp.totalprice);
        o.paymentRef = gp.paymentref;
        o.paymentGate = gp.paymentgateway;
        o.purchaseCode = gp.purchasecode;
        o.redeem = gp.redeem;
        o.text = gp.text;
        return o;
    }

    private static String[] key(ObjectPurchased o) {
        // String.valueOf keeps the query arguments non-null: a null paymentRef becomes the text
        // null.
        return new String[]{String.valueOf(o.orderid), String.valueOf(o.paymentRef)};
    }
}
