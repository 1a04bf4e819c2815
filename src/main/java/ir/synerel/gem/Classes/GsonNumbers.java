/*
 * Holder for a phone number and its availabletime text.
 */
package ir.synerel.gem.Classes;

public class GsonNumbers {
    public String phone, availabletime;
}
