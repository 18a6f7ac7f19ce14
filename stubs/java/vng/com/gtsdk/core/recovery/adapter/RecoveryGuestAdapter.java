/*
 * Stand-in for the GT SDK's default guest-recovery adapter (GTLoginManager only creates it or a named subclass).
 */
package vng.com.gtsdk.core.recovery.adapter;

public class RecoveryGuestAdapter {
}
