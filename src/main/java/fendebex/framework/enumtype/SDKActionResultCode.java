/*
 * Its one constant is a code SDKActionListener.onSDKActionResult receives.
 */
package fendebex.framework.enumtype;

public enum SDKActionResultCode
{
	kSDKActionInitSuccess
}
