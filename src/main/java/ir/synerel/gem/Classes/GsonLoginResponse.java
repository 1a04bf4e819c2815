/*
 * Login reply with a token and a nested UserInfo with an integer wallet.
 */
package ir.synerel.gem.Classes;

public class GsonLoginResponse {
    public String status, message, token;
    public UserInfo userinfo;

    public static class UserInfo {
        public String fullname, reflink;
        public int wallet;
    }
}
