// Stand-in for the codec the old Parse SDK carried and the served one no longer does: hands on to commons-codec.
package com.parse.codec.binary;

public class Hex {
    public static char[] encodeHex(byte[] data) {
        return org.apache.commons.codec.binary.Hex.encodeHex(data);
    }
}
