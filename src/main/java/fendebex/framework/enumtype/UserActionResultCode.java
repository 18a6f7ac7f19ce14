/*
 * Two constants, the codes UserActionListener.onUserActionResult is given.
 */
package fendebex.framework.enumtype;

public enum UserActionResultCode
{
	kLoginSuccess, kLogoutSuccess
}
