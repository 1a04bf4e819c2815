/*
 * Holder pairing a description text with its date string.
 */
package ir.synerel.gem.Classes;

public class GsonDesc {
    public String desc, date;

    public GsonDesc(String desc, String date) {
        this.desc = desc;
        this.date = date;
    }
}
