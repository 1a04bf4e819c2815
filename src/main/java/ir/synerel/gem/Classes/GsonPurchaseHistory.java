/*
 * One purchase-history row; unlike GsonPurchase, totalprice here is an int.
 */
package ir.synerel.gem.Classes;

public class GsonPurchaseHistory {
    public int orderid, totalprice;
    public String item, datetime, paymentref, paymentgateway, purchasecode, redeem, text;
}
