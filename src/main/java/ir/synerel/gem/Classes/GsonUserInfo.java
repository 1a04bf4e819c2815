/*
 * Account reply nested under account, with invitedusers and wallet as ints.
 */
package ir.synerel.gem.Classes;

public class GsonUserInfo {
    public Account account;

    public static class Account {
        public String username, firstname, lastname, email, mobilephone, usergroup;
        public int invitedusers, wallet;
    }
}
