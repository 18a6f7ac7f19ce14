/*
 * Holds an access token with an absolute expiry time. It is built either from saved JSON or from a
 * lifetime in seconds, and toJson writes it back in the same shape and date pattern, to the
 * second, that the JSON constructor parses.
 */
package vng.com.gtsdk.gtzalokit.social;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import vng.com.gtsdk.core.model.ModelInfo;

public class AccessToken extends ModelInfo {
    String token;
    Date   expire;

    public AccessToken(String json) {
        super(json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            token = jsonObject.getString("token");

            String expireStr = jsonObject.getString("expire");
            expire = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(expireStr);
        } catch (Exception e) {
            token = null;
            expire = null;
        }
    }

    public AccessToken(String access_token, int expire_in) {
        super("{}");
        this.token = access_token;

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // expire_in counts from now; for example, 3600 gives an expiry one hour ahead.
        cal.add(Calendar.SECOND, expire_in);
        this.expire = cal.getTime();
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        Date currentDate = new Date();
        // An expiry equal to the current instant counts as expired, and expire must be non-null
        // here.
        return expire.compareTo(currentDate) <= 0;
    }

    @Override
    public String toJson() {
        String expireStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expire);
        return "{\"token\":\"" + token + "\",\"expire\":\"" + expireStr + "\"}";
    }
}
