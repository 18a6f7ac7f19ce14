package fendebex.framework.protocol;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;

/**
 * 分享插件的基类，新的SDK渠道的分享继承FendeBexShare
 */
public abstract class FendeBexShare extends FendeBexProtocol
{
	public abstract void share(ShareType shareType, HashMap<String, String> infoDict);

	/**
	 * FendeBexAgent.release calls this when the share plugin is set. The base holds nothing to free.
	 */
	public void releaseData() { }
}
