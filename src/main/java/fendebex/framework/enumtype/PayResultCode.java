/*
 * Three constants, given as the code to PayResultListener.onPayResult.
 */
package fendebex.framework.enumtype;

public enum PayResultCode
{
	kPaySuccess, kPayFail, kPayCancel
}
