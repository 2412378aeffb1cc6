// Stand-in for the channel SDK (sign-in, payment, reports): no channel service is reached. It signs in a
// guest, answers every order unpaid, prints what it is given, and reads its ids from system properties.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.cbinding.AccountActionListener;

public class ChannelInterface {

    static final int SUCCESS = 0;
    static final int UNPAID = 1;
    static final int LOGGED_OUT = 22;
    static final int NO_EXIT_SCREEN = 26;
    static final int NOT_VERIFIED = 42;

    private static void print(String line) {
        System.out.println("channel: " + line);
    }

    private static JSONObject strings(String... keysAndValues) {
        JSONObject data = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                data.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return data;
    }

    public static void init(Activity activity, boolean isLandscape, IDispatcherCb cb) {
        print("init");
        cb.onFinished(SUCCESS, new JSONObject());
    }

    public static void login(Activity activity, IDispatcherCb cb, AccountActionListener listener) {
        print("login as guest");
        cb.onFinished(SUCCESS, strings("uid", "guest", "user_name", "Guest",
                "session_id", UUID.randomUUID().toString(), "others", ""));
    }

    public static void onLoginRsp(String data) {
        print("onLoginRsp " + data);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        print("logout");
        cb.onFinished(LOGGED_OUT, new JSONObject());
    }

    public static void buy(Activity activity, String orderId, String roleId, String roleName, String serverId,
                           String productName, String productId, String payInfo, int productCount,
                           int realPayMoney, String notifyUrl, IDispatcherCb cb) {
        print("buy orderId=" + orderId + " roleId=" + roleId + " roleName=" + roleName + " serverId=" + serverId
                + " productName=" + productName + " productId=" + productId + " payInfo=" + payInfo
                + " productCount=" + productCount + " realPayMoney=" + realPayMoney + " notifyUrl=" + notifyUrl
                + ": unpaid");
        cb.onFinished(UNPAID, new JSONObject());
    }

    public static void exit(Activity activity, IDispatcherCb cb) {
        print("exit: no exit screen");
        cb.onFinished(NO_EXIT_SCREEN, new JSONObject());
    }

    public static void getPlayerInfo(Activity activity, IDispatcherCb cb) {
        print("getPlayerInfo: guest, not verified");
        cb.onFinished(NOT_VERIFIED, strings("age", "0", "is_adult", "0", "real_name_authentication", "0",
                "mobile", "", "real_name", "", "id_card", ""));
    }

    public static String getChannelID() {
        return System.getProperty("channel.id", "0");
    }

    public static String getGameChannelId() {
        return System.getProperty("game.channel.id", "0");
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> params) {
        print("uploadUserData " + params);
    }

    public static void onCreate(Activity activity) {
        print("onCreate");
    }

    public static void onStart(Activity activity) {
        print("onStart");
    }

    public static void onRestart(Activity activity) {
        print("onRestart");
    }

    public static void onResume(Activity activity) {
        print("onResume");
    }

    public static void onPause(Activity activity) {
        print("onPause");
    }

    public static void onStop(Activity activity) {
        print("onStop");
    }

    public static void onDestroy(Activity activity) {
        print("onDestroy");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        print("onNewIntent " + intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        print("onActivityResult " + requestCode + " " + resultCode);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        print("onWindowFocusChanged " + hasFocus);
    }
}
