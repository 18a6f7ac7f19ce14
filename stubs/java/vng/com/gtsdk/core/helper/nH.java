/*
 * Stand-in for the GT SDK's share-link signing: the same scheme as AI.jdwp.
 */
package vng.com.gtsdk.core.helper;

public class nH {
    public static String a(String[] values) {
        return AI.jdwp(values);
    }
}
