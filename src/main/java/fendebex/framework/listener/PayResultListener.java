/*
 * One callback taking a PayResultCode, a message and a map of strings.
 */
package fendebex.framework.listener;

import java.util.HashMap;

import fendebex.framework.enumtype.PayResultCode;

public interface PayResultListener
{
	void onPayResult(PayResultCode code, String msg, HashMap<String, String> data);
}
