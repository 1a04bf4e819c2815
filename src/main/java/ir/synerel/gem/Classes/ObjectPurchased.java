package ir.synerel.gem.Classes;

// A purchase as the purchase store keeps it; price is in tomans
public class ObjectPurchased {
    public long id;
    public int orderid;
    public String item, date, price, paymentRef, paymentGate, purchaseCode, redeem, text;
    public boolean isWallet;
}
