/*
 * Plain holder for a reply's status and message text.
 */
package ir.synerel.gem.Classes;

public class GsonCommonResponce {
    public String status, message;
}
