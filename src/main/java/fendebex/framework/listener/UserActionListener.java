/*
 * One callback taking a UserActionResultCode, a message and a map of string data.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.UserActionResultCode;

public interface UserActionListener
{
	void onUserActionResult(UserActionResultCode code, String msg, HashMap<String, String> data);
}
