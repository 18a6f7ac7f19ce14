package com.dorrolin.shihun.game;

import com.qiniu.storage.Configuration;
import com.qiniu.storage.Region;
import com.qiniu.storage.UploadManager;

/**
 * The game's Qiniu cloud-storage client: one shared upload manager, made at start.
 */
public class qiniumanager {
	public static UploadManager s_uploadManager = null;

	public static void initQiniu() {
		if (s_uploadManager == null) {
			s_uploadManager = new UploadManager(new Configuration(Region.autoRegion()));
		}
	}
}
