/*
 * Share plugin for the "nosdk" channel: share reads title, subTitle, content, link and picUrl from
 * the map and, in debug mode, logs each value or "null". It performs no share action and sends no
 * result, so callers get no completion signal.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import java.util.HashMap;

import fendebex.framework.enumtype.ShareType;
import fendebex.framework.protocol.FendeBexShare;

//nosdk
final public class PluginShare extends FendeBexShare {

	public PluginShare() {
		_channelName = "nosdk";
	}
	
	@Override
	public void releaseData() {
		super.releaseData();
	}

	public String getPluginVersion() {		
		return "1.0.0";
	}
	
	@Override
	public void share(ShareType shareType, HashMap<String, String> infoDict) {
		if(_isDebugMode)
			Log.d(_channelName, "call share");

		// A null map returns after the "call share" debug line, before any field is read.
		if(infoDict == null)
			return;


		String title = infoDict.get("title");

		String subTitle = infoDict.get("subTitle");

		String content = infoDict.get("content");

		String link = infoDict.get("link");

		String picUrl = infoDict.get("picUrl");

	

		if(_isDebugMode){
			if(title == null)
				Log.d(_channelName, "title: null");
			else
				Log.d(_channelName, "title: "+title);
			
			if(subTitle == null)
				Log.d(_channelName, "subTitle: null");
			else
				Log.d(_channelName, "subTitle: "+subTitle);	
			
			if(content == null)
				Log.d(_channelName, "content: null");
			else
				Log.d(_channelName, "content: "+content);	
			
			if(link == null)
				Log.d(_channelName, "link: null");
			else
				Log.d(_channelName, "link: "+link);	
			
			if(picUrl == null)
				Log.d(_channelName, "picUrl: null");
			else
				Log.d(_channelName, "picUrl: "+picUrl);	
		}
		
	}
}
