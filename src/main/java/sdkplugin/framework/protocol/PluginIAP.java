/*
 * In-app purchase plugin for the "gtsdk" channel: payForProduct reads order and item fields from
 * its String map, logs them when debug mode is on, fills a GTSDK PaymentInfo and starts
 * GTPaymentManager.pay, whose callback turns each outcome into a toast and a PayResultCode sent to
 * _listenerPayResult. The listener gets no result when the map is null, when GTSDK has no current
 * user, or when reading GTPaymentItem.json throws JSONException. initPurchase does nothing, so no
 * setup call is needed before paying.
 */
package sdkplugin.framework.protocol;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorrolin.shihun.game.GameApp;

import java.util.HashMap;

import fendebex.framework.enumtype.PayResultCode;
import fendebex.framework.protocol.OnlySDKIAP;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTPaymentManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.PaymentInfo;
import vng.com.gtsdk.gtpaymentkit.listener.PaymentListener;

final public class PluginIAP extends OnlySDKIAP {
	
	public PluginIAP() {         
     	_channelName = "gtsdk";
     }

	public String getPluginVersion() {
		return "1.0.0";
	}
	
	@Override
	public boolean isSupportFunction() {
		// Reports true unconditionally.
		return true;
	}
	@Override
	public void releaseData() {
		super.releaseData();
	}

	@Override
	public void initPurchase(HashMap<String, String> infoDict) {
	}
	
	@Override
	public void payForProduct(HashMap<String, String> infoDict) {
		// A null map ends the call with no toast and no listener callback.
		if(infoDict== null)
			return ;

		String orderNo = infoDict.get("orderNo");
		String str_itemId = infoDict.get("itemId");
		String str_itemName = infoDict.get("itemName");
		String str_itemNum = infoDict.get("itemNum");
		String str_price = infoDict.get("price");
		String str_serviceID = infoDict.get("serviceID");
		String str_payType = infoDict.get("payType");
		String str_roleName = infoDict.get("roleName");
		String str_roleID = infoDict.get("roleID");
		String str_rate = infoDict.get("rate");
		String str_roleLevel = infoDict.get("roleLevel");
		String userID = infoDict.get("userID");
		String accessToken = infoDict.get("accessToken");
		String payCallbackURL = infoDict.get("payCallbackURL");
		String appName = infoDict.get("appName");
		String str_itemKind = "";
		
		// HashMap.get returns null for a missing key rather than throwing, so str_itemKind can
		// still be null here, as the debug log below allows for.
		try {
			str_itemKind = infoDict.get("itemKind");
		} catch (Exception e) {
			str_itemKind = "";
			e.printStackTrace();
		}

		
		// Each field is logged as its value or "null"; the access token is only ever logged as
		// "<hidden>".
		if(_isDebugMode){
			Log.d(_channelName, "payForProduct");
			
			if(orderNo == null)
				Log.d(_channelName, "orderNo: null");
			else
				Log.d(_channelName, "orderNo: "+orderNo);
			
			if(str_itemId == null)
				Log.d(_channelName, "itemId: null");
			else
				Log.d(_channelName, "itemId: "+str_itemId);
			
			if(str_itemName == null)
				Log.d(_channelName, "itemName: null");
			else
				Log.d(_channelName, "itemName: "+str_itemName);			
			
			if(str_itemNum == null)
				Log.d(_channelName, "itemNum: null");
			else
				Log.d(_channelName, "itemNum: "+str_itemNum);
			
			if(str_price == null)
				Log.d(_channelName, "price: null");
			else
				Log.d(_channelName, "price: "+str_price);
			
			if(str_serviceID == null)
				Log.d(_channelName, "serviceID: null");
			else
				Log.d(_channelName, "serviceID: "+str_serviceID);
			
			if(str_payType == null)
				Log.d(_channelName, "payType: null");
			else
				Log.d(_channelName, "payType: "+str_payType);
			
			if(str_roleName == null)
				Log.d(_channelName, "roleName: null");
			else
				Log.d(_channelName, "roleName: "+str_roleName);
			
			if(str_roleID == null)
				Log.d(_channelName, "roleID: null");
			else
				Log.d(_channelName, "roleID: "+str_roleID);
			
			if(str_rate == null)
				Log.d(_channelName, "rate: null");
			else
				Log.d(_channelName, "rate: "+str_rate);
			
			if(str_roleLevel == null)
				Log.d(_channelName, "str_roleLevel: null");
			else
				Log.d(_channelName, "str_roleLevel: "+str_roleLevel);
			
			if(userID == null)
				Log.d(_channelName, "userID: null");
			else
				Log.d(_channelName, "userID: "+userID);
			
			if(accessToken == null)
				Log.d(_channelName, "accessToken: null");
			else
				Log.d(_channelName, "accessToken: <hidden>");
			
			if(payCallbackURL == null)
				Log.d(_channelName, "payCallbackURL: null");
			else
				Log.d(_channelName, "payCallbackURL: "+payCallbackURL);
			
			if(appName == null)
				Log.d(_channelName, "appName: null");
			else
				Log.d(_channelName, "appName: "+appName);
			
			if(str_itemKind == null)
				Log.d(_channelName, "itemKind: null");
			else
				Log.d(_channelName, "itemKind: "+str_itemKind);
		}

		// orderNo, itemName, roleID and payCallbackURL become "" when null; numeric fields go
		// through Integer.valueOf, e.g. itemNum "3" gives 3 while null or "" leaves 0, and text
		// such as "3a" throws NumberFormatException, which the JSONException handler below does
		// not catch.
		if (orderNo == null)
			orderNo = "";

		int itemId = 0;
		if (str_itemId != null && !str_itemId.equals("")) {

			itemId = (int) Integer.valueOf(str_itemId);
		}
		if (str_itemName == null)
			str_itemName = "";

		int itemNum = 0;
		if (str_itemNum != null && !str_itemNum.equals("")) {

			itemNum = (int) Integer.valueOf(str_itemNum);

		}



		int serviceID = 0;
		if (str_serviceID != null && !str_serviceID.equals("")) {

			serviceID = (int) Integer.valueOf(str_serviceID);

		}
		
		if (str_roleID == null)
			str_roleID = "";

		int roleLevel = 0;
		if (str_roleLevel != null && !str_roleLevel.equals("")) {

			roleLevel = (int) Integer.valueOf(str_roleLevel);

		}

		if (payCallbackURL == null)
			payCallbackURL = "";
		
		
		// Keeps the raw itemId string, not the parsed int, for the success callback; it is null if
		// the map had no itemId.
		final String itemId_ = str_itemId;



		try {

			// If the asset text is not valid JSON or has no "listitemid", JSONException jumps to
			// the catch below, so pay is never started and the listener hears nothing.
			JSONObject obj = new JSONObject(Utils.assetReadJson("GTPaymentItem.json"));

			String st =obj.getString("listitemid");



			Gson gson = new Gson();



			// Requires a signed-in GTSDK user; otherwise only a short toast is shown and no pay
			// result is sent.
			if(GTSDK.currentUserInfo()==null){
				Toast.makeText(_activity, "UsserID null", Toast.LENGTH_SHORT).show();
				return;
			}

			// The user ID comes from GTSDK, not the map's userID; the raw itemId string goes into
			// add-info while item ID and display name both take the item name. Amount is
			// Double.valueOf(price), e.g. "0.99" gives 0.99; a null or non-numeric price throws
			// before pay is called.
			PaymentInfo paymentInfo = new PaymentInfo();
			paymentInfo.setUserID(GTSDK.currentUserInfo().userId);
			paymentInfo.setServerID(str_serviceID);
			paymentInfo.setAddInfo(str_itemId);
			paymentInfo.setAmount(Double.valueOf(str_price));
			paymentInfo.setAppTransID(orderNo);
			paymentInfo.setItemID(str_itemName);
			paymentInfo.setRoleID(str_roleID);
			paymentInfo.setItemDisplayName(str_itemName);

			// Each outcome shows a toast on the app context and then, if a pay listener is set,
			// makes one onPayResult call.
			GTPaymentManager.pay(_activity, paymentInfo, new PaymentListener() {
				@Override
				public void onSuccess() {
					Toast.makeText(GameApp.GetAppContext(),"onSuccess",Toast.LENGTH_SHORT).show();
					HashMap<String, String> payResult = new HashMap<String, String>();

					// Only success fills the result map: "paymentkey" carries the itemId string
					// kept above and "pay_state" is "1"; the other outcomes send an empty map.
					payResult.put("paymentkey", itemId_);
					payResult.put("pay_state", "1");

					if (_listenerPayResult != null) {
						_listenerPayResult.onPayResult(PayResultCode.kPaySuccess, "success", payResult);
					}
				}

				@Override
				public void onProcessing() {

					Toast.makeText(GameApp.GetAppContext(),"onProcessing",Toast.LENGTH_SHORT).show();
					HashMap<String, String> payResult = new HashMap<String, String>();

					if (_listenerPayResult != null) {
						// Shares the kPayCancel code with onCancel; only the message text,
						// "porcessing" versus "cancel", tells the two apart.
						_listenerPayResult.onPayResult(PayResultCode.kPayCancel, "porcessing", payResult);
					}
				}

				@Override
				public void onCancel() {

					Toast.makeText(GameApp.GetAppContext(),"onCancel",Toast.LENGTH_SHORT).show();
					HashMap<String, String> payResult = new HashMap<String, String>();

					if (_listenerPayResult != null) {
						_listenerPayResult.onPayResult(PayResultCode.kPayCancel, "cancel", payResult);
					}
				}

				@Override
				public void onFail(String message) {
					// The GTSDK failure message appears only in the toast; the listener receives
					// the generic "failed".
					Toast.makeText(GameApp.GetAppContext(),"Fail : "+message,Toast.LENGTH_SHORT).show();
					HashMap<String, String> payResult = new HashMap<String, String>();

					if (_listenerPayResult != null) {
						_listenerPayResult.onPayResult(PayResultCode.kPayFail, "failed", payResult);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

}
