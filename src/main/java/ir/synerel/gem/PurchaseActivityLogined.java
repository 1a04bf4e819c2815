package ir.synerel.gem;

// PurchaseActivity for a logged-in user, who orders with the login token instead of a mobile number
public class PurchaseActivityLogined extends PurchaseActivity {

    @Override
    boolean logined() {
        return true;
    }
}
