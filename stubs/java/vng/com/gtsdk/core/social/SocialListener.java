/*
 * Stand-in for the GT SDK's social callback.
 */
package vng.com.gtsdk.core.social;

public interface SocialListener<T> {
    void onSuccess(T result);
    void onFail(String message);
    void onCancel();
}
