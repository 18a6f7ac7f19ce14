/*
 * Stand-in for the GT SDK's start-up settings.
 */
package vng.com.gtsdk.core.model;

public class BootInfo {
    public static BootInfo shared = new BootInfo();

    /** Guest logins without a linked account before the protect screen is offered. */
    public int protectAccountCounter = 3;
}
