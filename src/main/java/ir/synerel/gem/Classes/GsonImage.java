/*
 * Plain string holder for one image entry's fields.
 */
package ir.synerel.gem.Classes;

public class GsonImage {
    public String title, image, url, magnet;
}
