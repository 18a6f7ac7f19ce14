/*
 * Base for a channel's in-app purchase plugin: it defines the string keys for purchase parameter
 * maps and leaves initPurchase and payForProduct for each channel to implement. It also holds the
 * PayResultListener, which a caller registers with setResultListener and reads back with
 * getPayResultListener. FendeBexAgent stores one instance as _pIAP and calls setDefaultData,
 * setDebugMode and releaseData on it.
 */
package fendebex.framework.protocol;

import java.util.HashMap;

import fendebex.framework.listener.PayResultListener;

/**
 * 如果接了新的SDK渠道，需要实现本接口，这里已经定义了不同SDK渠道之间的相同的逻辑，新的SDK渠道的IAP继承OnlySDKIAP即可有上述的通用功能<br>
 * 对于下面空的默认实现的函数，需要自己根据安卓生命周期的顺序来确定该把逻辑放在哪里<br>
 * 
 */
public abstract class OnlySDKIAP extends FendeBexProtocol
{
    /**
     * Key names for purchase parameter maps; the maps in this class are HashMap<String, String>,
     * so every value under these keys is passed as text.
     */
    public static final String _paykey_payType = "payType";
    public static final String _paykey_authToken = "authToken";
    public static final String _paykey_userID = "userID";
    public static final String _paykey_itemKind = "itemKind";
    public static final String _paykey_itemId = "itemId";
    public static final String _paykey_itemNum = "itemNum";
    public static final String _paykey_money = "money";
    public static final String _paykey_currencyName = "currencyName";
    public static final String _paykey_rate = "rate";
    public static final String _paykey_itemName = "itemName";
    public static final String _paykey_serviceName = "serviceName";
    public static final String _paykey_roleID = "roleID";
    public static final String _paykey_extraGoods = "extraGoods";
    public static final String _paykey_serviceID = "serviceID";
    public static final String _paykey_orderNo = "orderNo";
    public static final String _paykey_roleLevel = "roleLevel";
    public static final String _paykey_vipLevel = "vipLevel";
    public static final String _paykey_roleName = "roleName";
    public static final String _paykey_factionName = "factionName";
    public static final String _paykey_serverName = "serverName";
    public static final String _paykey_appName = "appName";
    public static final String _paykey_roleCreateTime = "roleCreateTime";
    public static final String _paykey_payTime = "payTime";
    public static final String _paykey_price = "price";
    public static final String _paykey_payCallbackURL = "payCallbackURL";
    public static final String _paykey_totalGoods = "totalGoods";
    public static final String _paykey_remainGoods = "remainGoods";
    public static final String _paykey_openID = "openID";
    public static final String _paykey_accessToken = "accessToken";
    public static final String _paykey_wechatId = "wechatId";
    
    /**
     * Null until setResultListener is called; a later call replaces it.
     */
    protected PayResultListener _listenerPayResult = null;
    
    /**
     * Fixed name for this plugin kind, the same for every channel subclass unless one overrides it
     * again.
     */
    @Override
    public String getPluginName()
    {
        return "IAPPlugin";
    }
    
    /**
     * Channel-specific purchase setup, taking its settings from dicParams.
     */
    public abstract void initPurchase(HashMap<String, String> dicParams);
    /**
     * 实现向SDK渠道请求购买操作，dicParams有需要的参数的话写在这里面
     * @param dicParams 需要向SDK渠道发送的购买参数
     */
    public abstract void payForProduct(HashMap<String, String> dicParams);
    
    /**
     * FendeBexAgent.release calls this when the IAP plugin is set. The default holds nothing to
     * free.
     */
    public void releaseData(){}
    
    /**
     * Declared final, so subclasses cannot change how the listener is stored; getPayResultListener
     * returns whatever was set last, including null.
     */
    public final void setResultListener(PayResultListener listener)
    {
    	this._listenerPayResult = listener;
    }
    
    /**
     * 获取请求购买操作回调监听
     * @return 购买结果监听
     */
    public final PayResultListener getPayResultListener()
    {
    	return this._listenerPayResult;
    }
    
    /**
     * 是否支持相应功能，不重写函数则默认为false
     */
    public boolean isSupportFunction() { return false; }
}
