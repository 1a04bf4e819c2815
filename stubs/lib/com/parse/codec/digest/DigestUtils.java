// Stand-in for the codec the old Parse SDK carried and the served one no longer does: hands on to commons-codec.
package com.parse.codec.digest;

public class DigestUtils {
    public static byte[] md5(String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5(data);
    }
}
