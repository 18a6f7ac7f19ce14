/*
 * Tests that creating HaloService registers a receiver for Bluetooth connect and disconnect
 * broadcasts; each broadcast is logged under the BTBroadcastRcvr tag as the action followed by the
 * device address.
 */
package com.huawei.haloService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The controller service registers the Bluetooth receiver, and a controller's broadcast reaches it. */
@RunWith(RobolectricTestRunner.class)
public class HaloServiceTest {

	@Test
	public void controllerBroadcastReachesReceiverOfCreatedService() {
		HaloService service = Robolectric.buildService(HaloService.class).create().get();
		BluetoothDevice pad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		// Drops log lines from service creation, so only the two broadcast lines are compared.
		ShadowLog.clear();
		service.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
		service.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
		// Broadcasts are delivered on the main looper, so it is run before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> heard = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BTBroadcastRcvr"))
			heard.add(item.msg);
		assertEquals(List.of(BluetoothDevice.ACTION_ACL_CONNECTED + " 00:11:22:33:44:55",
				BluetoothDevice.ACTION_ACL_DISCONNECTED + " 00:11:22:33:44:55"), heard);
	}
}
