package ir.synerel.gem.Classes;

// A payment result (store-api.md): totalprice and wallet of result are rials as text
public class GsonPurchase {
    public String datetime;
    public int wallet;
    public Result result;

    public static class Result {
        public int orderid;
        public String item, totalprice, paymentref, purchasecode, paymentgateway, redeem, text, wallet;
    }
}
