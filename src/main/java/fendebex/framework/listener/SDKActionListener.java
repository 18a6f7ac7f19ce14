/*
 * One callback taking an SDKActionResultCode, a message and a map of strings.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.SDKActionResultCode;

public interface SDKActionListener
{
	void onSDKActionResult(SDKActionResultCode code, String msg, HashMap<String, String> data);
}
