package fendebex.framework.protocol;

import android.app.Activity;

import java.util.HashMap;

/**
 * Base of the user, IAP and share plugins: the channel name used as log tag, the debug flag and
 * the activity that FendeBexAgent.initSDK hands to every plugin.
 */
public abstract class FendeBexProtocol
{
	protected String _channelName = "not known channel";
	protected boolean _isDebugMode = false;
	protected Activity _activity = null;

	public void setDefaultData(Activity activity, boolean isLandScape, boolean isBgTransparent)
	{
		this._activity = activity;
	}

	public void setDebugMode(boolean isDebugMode)
	{
		this._isDebugMode = isDebugMode;
	}

	public String getPluginName()
	{
		return this._channelName;
	}

	public abstract String getPluginVersion();

	/**
	 * 打开客服入口，渠道有客服界面的话覆盖该函数
	 */
	public void enterService(HashMap<String, String> infoDict) { }
}
