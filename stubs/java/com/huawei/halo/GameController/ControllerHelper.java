/*
 * Stand-in for the game-controller device library's ControllerHelper: init_controller starts the
 * controller service (HaloService), which registers BTBroadcastRcvr for the Bluetooth device actions.
 */
package com.huawei.halo.GameController;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.haloService.HaloService;

public class ControllerHelper {
	private static final String TAG = "ControllerHelper";

	public static void init_controller(Context context) {
		Log.i(TAG, "init_controller: starting HaloService");
		context.startService(new Intent(context, HaloService.class));
	}
}
