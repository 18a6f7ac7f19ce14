/*
 * Stand-in for the GT SDK's default guest-protection adapter (GTLoginManager only creates it or a named subclass).
 */
package vng.com.gtsdk.core.protect.adapter;

public class ProtectGuestAdapter {
}
