/*
 * Stand-in for the GT SDK's request signing: the signature is the MD5 of the values joined in order
 * (the stand-in login server checks it the same way).
 */
package vng.com.gtsdk.core.helper;

public class AI {
    public static String jdwp(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values)
            sb.append(value);
        return Utils.md5(sb.toString());
    }

    public static String prt(String value) {
        return value;
    }
}
