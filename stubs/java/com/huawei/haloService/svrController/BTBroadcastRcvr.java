/*
 * Stand-in for the game-controller device library's Bluetooth receiver: register_action registers it
 * for the Bluetooth device actions, and it logs each one that arrives with the device's address.
 */
package com.huawei.haloService.svrController;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class BTBroadcastRcvr extends BroadcastReceiver {
	private static final String TAG = "BTBroadcastRcvr";

	public void register_action(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(this, filter);
		Log.i(TAG, "registered for Bluetooth device actions");
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		Log.i(TAG, intent.getAction() + (device != null ? " " + device.getAddress() : ""));
	}
}
