/*
 * Wraps calls to the Zalo Graph API. Each static method builds a parameter map carrying the token
 * from GTZaloSocial.token, sends a GET or POST through Request to a path under ZALO_GRAPH_ROOT,
 * and turns the JSON reply or network error into SocialListener callbacks. No state is kept
 * between calls, so a token must already exist in GTZaloSocial before any method runs. The two
 * methods that take friend id arrays answer an empty array at once with an empty result and send
 * no request.
 */
package vng.com.gtsdk.helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.model.SocialUserInfo;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;
import vng.com.gtsdk.core.social.SocialListener;
import vng.com.gtsdk.core.social.SocialModule;
import vng.com.gtsdk.gtzalokit.social.GTZaloSocial;

public class ZaloHelper {
    /**
     * Base for every endpoint in this class; because it is a mutable package-visible static,
     * changing it redirects all later requests.
     */
    static  String ZALO_GRAPH_ROOT = "https://graph.zalo.me/v2.0";
    /**
     * request user's profile data
     * @param listener returns a SocialUserInfo object
     */
    public static void requestProfile(final SocialListener<SocialUserInfo> listener) {
        String accessToken = GTZaloSocial.token.getToken();
        String url = ZALO_GRAPH_ROOT + "/me";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("fields", "id,birthday,picture,name");
        Request.get(url, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    SocialUserInfo userInfo = new SocialUserInfo();
                    // id, name and the nested picture.data.url use reads that throw when the key
                    // is missing, so any one absent turns the whole reply into onFail; email and
                    // birthday use opt reads and never fail the parse.
                    userInfo.userID = response.getString("id");
                    userInfo.name = response.getString("name");
                    userInfo.email = response.optString("email");
                    userInfo.birthday = response.optString("birthday");
                    String picture = response.getJSONObject("picture").getJSONObject("data").getString("url");
                    userInfo.avatarImageURL = picture;

                    listener.onSuccess(userInfo);
                } catch (Exception e) {
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void fail(Error error) {
                listener.onFail(error.getMessage());
            }
        });
    }

    /**
     * request user's friend data
     * @param offset offset
     * @param limit limit
     * @param listener returns array of SocialUserInfo
     */
    public static void requestFriends(final SocialModule.SocialFriendType friendType, int offset, int limit, final SocialListener<SocialUserInfo[]> listener) {
        String accessToken = GTZaloSocial.token.getToken();
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        // Paging values go as decimal strings, e.g. offset 20 and limit 10 become "20" and "10".
        params.put("offset", String.valueOf(offset));
        params.put("limit", String.valueOf(limit));
        params.put("fields", "id,name,picture,gender");

        String url;
        // Only APP_NON_USERS selects the invitable list; every other friend type reads the friends
        // list.
        if(friendType.equals(SocialModule.SocialFriendType.APP_NON_USERS))
        {
            //get friends dont use app
            url = ZALO_GRAPH_ROOT + "/me/invitable_friends";
        }else {
            //get friends use app
            url = ZALO_GRAPH_ROOT + "/me/friends";
        }

        Request.get(url, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    JSONArray datas = response.getJSONArray("data");
                    int count = datas.length();
                    // The result array matches the reply's data length, e.g. three entries give
                    // three SocialUserInfo objects in reply order; one entry lacking id, name or
                    // picture url throws and the whole page goes to onFail, not a partial array.
                    SocialUserInfo[] infors = new SocialUserInfo[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject friendInfo = datas.getJSONObject(i);
                        SocialUserInfo userInfo = new SocialUserInfo();
                        userInfo.userID = friendInfo.getString("id");
                        userInfo.name = friendInfo.getString("name");
                        userInfo.email = friendInfo.optString("email");
                        userInfo.birthday = friendInfo.optString("birthday");
                        String picture = friendInfo.getJSONObject("picture").getJSONObject("data").getString("url");
                        userInfo.avatarImageURL = picture;
                        infors[i] = userInfo;
                    }
                    listener.onSuccess(infors);
                } catch (JSONException e) {
                    listener.onFail(e.getMessage());
                }

            }

            @Override
            public void fail(Error error) {
                listener.onFail(error.getMessage());
            }
        });
    }

    /***
     * share a link to user's news feed
     * @param link a link to share
     * @param message a message related to the shared link
     * @param listener returns a created feed ID or an error message
     */
    public static void requestShareFeed(String link, String message, final SocialListener<String> listener) {
        String url = ZALO_GRAPH_ROOT + "/me/feed";
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", GTZaloSocial.token.getToken());
        params.put("message", message);
        params.put("link", link);
        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    // A reply without an id counts as failure, and the raw reply text becomes the
                    // error message.
                    String id = response.getString("id");
                    listener.onSuccess(id);
                } catch (Exception e){
                    listener.onFail(response.toString());
                }
            }

            @Override
            public void fail(Error error) {
                listener.onFail(error.getMessage());
            }
        });
    }

    /**
     * send a message with a link to app user's friends
     * @param friends friends'ids
     * @param link a link to share
     * @param message a message to be sent
     * @param listener returns the friend ids the message was sent to
     */
    public static void requestSendMessage(final String[] friends, String link, String message, final SocialListener<String[]> listener) {
        String url = ZALO_GRAPH_ROOT + "/me/message";
        String accessToken = GTZaloSocial.token.getToken();

        final int max = friends.length;
        // Number of finished message requests of this call. Both success and fail advance it, so
        // the listener fires once, after the last response arrives.
        final int[] count = {0};
        // Collects only the ids whose send succeeded, in the order responses arrive rather than
        // the order of friends.
        final ArrayList<String> results = new ArrayList<>();
        // With no friends no request is sent, so the count could never reach max and the listener
        // would never fire; this returns an empty result at once instead.
        if (max == 0) {
            listener.onSuccess(new String[0]);
            return;
        }

        for (final String friendId: friends) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("message", message);
            params.put("to", friendId);
            params.put("link", link);
            Request.post(url, params, new RequestListener() {
                @Override
                public void success(JSONObject response) {
                    results.add(friendId);
                    count[0]++;
                    if (count[0] == max) {
                        listener.onSuccess(results.toArray(new String[0]));
                    }

                }

                @Override
                public void fail(Error error) {
                    // A failed send still advances the count and still ends in onSuccess, so
                    // callers see failures only as ids missing from the result, e.g. three friends
                    // with one failure yield two ids after the third response.
                    count[0]++;
                    if (count[0] == max) {
                        listener.onSuccess(results.toArray(new String[0]));
                    }
                }
            });
        }
    }

    /**
     * send an invitation to app user's friends using app invitation
     * @param friends friends'ids
     * @param message a message to be sent
     * @param listener returns the sent friend ids or an error message
     */
    public static void requestInviteFriend(String[] friends, String message, final SocialListener<String[]> listener) {
        String url = ZALO_GRAPH_ROOT + "/apprequests";
        String accessToken = GTZaloSocial.token.getToken();

        int length = friends.length;
        String to = "";
        for (int i=0; i<length; i++) {
            // Builds a comma-separated list with a leading comma that is stripped below, e.g.
            // {"a","b"} becomes ",a,b" and then "a,b".
            to = to + "," + friends[i];
        }
        // An empty string here means the friends array was empty; no request is made and an empty
        // result is reported.
        if (to.length() != 0) {
            to = to.substring(1);
        } else {
            listener.onSuccess(new String[0]);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("message", message);
        params.put("to", to);

        Request.post(url, params, new RequestListener() {
            @Override
            public void success(JSONObject response) {
                try {
                    // The ids returned come from the server's to array, not from the input, so
                    // they list whom the invitation reached; a reply without to is logged and
                    // failed with its full text.
                    if (response.has("to")) {
                        JSONArray toIDs = response.getJSONArray("to");
                        int count = toIDs.length();
                        String[] friendIDs = new String[count];
                        for (int i=0; i<count; i++) {
                            friendIDs[i] = toIDs.getString(i);
                        }
                        listener.onSuccess(friendIDs);
                    } else {
                        Utils.printLog("requestInviteFriend: " + response.toString() );
                        listener.onFail(response.toString());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    listener.onFail(e.getMessage());
                }
            }

            @Override
            public void fail(Error error) {
                listener.onFail(error.getMessage());
            }
        });
    }
}
