/*
 * Connects Lua scripts in a Cocos2d-x game to a channel SDK through static methods. Script-side
 * calls pass JSON strings, which are parsed and handed to ChannelInterface on the Android UI
 * thread. Each IDispatcherCb result is turned into a small JSON string and sent back to a stored
 * Lua function handle through callbackScript on the GL thread. Shared static state holds the
 * activity, the init flag and those handles. setActivity must run before any method that uses
 * sActivity. onCreate's channel init must report success before charge, login, logout and both
 * upload methods do anything, because they skip their work while INIT_FLAG is false.
 */
package com.brarirex.hqg.sdk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ijunhai.sdk.common.util.SdkInfo;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;

public class SDK {

    /**
     * Activity used for every channel call and thread hop; it stays null until setActivity assigns
     * it, so any method that uses it throws before then.
     */
    static Cocos2dxActivity sActivity;

    /**
     * Written only by the channel init callback in onCreate: true on code 0, false otherwise.
     * charge, login, logout, uploadConsumeInfo and uploadUserInfo check it, while init,
     * getPlayerInfo, loginRsp and exitGame do not.
     */
    static boolean INIT_FLAG = false;

    /**
     * Holds the value from the latest getChannelID call and is assigned nowhere else.
     */
    public static String CHANNEL_ID;

    public static String GAME_CHANNEL_ID;

    /**
     * Lua function handles stay 0 until setCallBack or setVerifyCallBack sets them.
     * LOGOUT_CALLBACK receives results both from logout and from the account-logout listener
     * registered in login.
     */
    public static int LOGIN_CALLBACK = 0;
    public static int LOGOUT_CALLBACK = 0;
    public static int CHARGE_CALLBACK = 0;
    public static int VERIFY_CALLBACK = 0;
    /**
     * getPlatID and getAppID return these constants unchanged; nothing in this class reassigns
     * them.
     */
    public static String PLAT_ID = "3000";
    public static String APP_ID = "YOUR_APP_ID";

    // 在GL线程上调用Lua回调
    public static void callbackScript(final int callback, final String jsonStr) {
        // Lua is driven from the GL thread, so the call is posted there rather than run on the
        // thread that delivered the channel result.
        sActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, jsonStr);
            }
        });
    }

    /**
     * Reads orderId, roleUid, roleName, serverId, productName, productID (capital ID), payInfo,
     * productCount, realPayMoney and notifyUrl. Missing keys become "" or 0 through optString and
     * optInt; for example {"productCount":2,"realPayMoney":600} gives m_buyNum 2 and m_money 600,
     * with every string empty. Nothing happens while INIT_FLAG is false.
     */
    public static void charge(final String jsonStr) {
        System.out.println("charge : " + jsonStr);
        if (INIT_FLAG) {
            sActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // If jsonStr is not valid JSON, the constructor throws and the outer catch
                        // only logs it, so CHARGE_CALLBACK is never called.
                        JSONObject data = new JSONObject(jsonStr);
                        String orderId = data.optString("orderId");   // 订单号
                        String m_roleUid = data.optString("roleUid");   // 角色Id
                        String m_rolename = data.optString("roleName");   // 角色名称
                        String m_serverId = data.optString("serverId");   // 服务器Id
                        final String m_productName = data.optString("productName");     // 商品名称
                        final String m_productId = data.optString("productID");     // 商品Id
                        final String m_payInfo = data.optString("payInfo");
                        final int m_buyNum = data.optInt("productCount");  //购买数量
                        final int m_money = data.optInt("realPayMoney");
                        String m_notifyUrl = data.optString("notifyUrl");
                        // The arguments are passed in the order the channel buy method takes them:
                        // order and role data, then product data, count, money and notify URL.
                        ChannelInterface.buy(sActivity, orderId, m_roleUid, m_rolename, m_serverId, m_productName, m_productId, m_payInfo, m_buyNum, m_money, m_notifyUrl, new IDispatcherCb() {
                            @Override
                            public void onFinished(int code, JSONObject data) {
                                // Only channel code 0 maps to resultCode 1; every other code sends
                                // resultCode 0 to the same handle.
                                if (code == 0) {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("resultCode", 1);
                                        callbackScript(CHARGE_CALLBACK, jsonObject.toString());
                                    } catch (Exception e) {
                                    }
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("resultCode", 0);
                                        callbackScript(CHARGE_CALLBACK, jsonObject.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void setActivity(Cocos2dxActivity activity) {
        sActivity = activity;
    }

    //退出SDK
    public static void exitGame() {
        // Code 25 may close the activity and code 26 shows a confirm dialog. Every other code
        // falls to default and does nothing.
        ChannelInterface.exit(sActivity, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject data) {
                switch (code) {
                    case 25:
                        // When "content" is absent the default 33 applies, so the activity is not
                        // finished; any other value calls finish.
                        int type = data.optInt("content", 33);
                        if (type != 33) {
                            sActivity.finish();
                        }
                        break;
                    case 26:
                        // Built from the Cocos2dx context; the callback must run where a dialog
                        // can be shown.
                        AlertDialog.Builder builder = new AlertDialog.Builder(Cocos2dxActivity.getContext());
                        builder.setTitle("退出游戏");

                        builder.setMessage("是否退出游戏");

                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The engine is ended first, then the process is terminated, and
                                // System.exit(0) runs last.
                                Cocos2dxHelper.end();
                                Cocos2dxHelper.terminateProcess();
                                System.exit(0);
                            }
                        });

                        // Cancel has an empty handler, so the dialog only closes and the game
                        // keeps running.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        //参数都设置完成了，创建并显示出来
                        builder.create().show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static String getAppID() {
        System.out.println("getAppID  :  " + APP_ID);
        return APP_ID;
    }

    //获取渠道Id
    public static String getChannelID() {
        // Each call asks the channel again and overwrites the cached CHANNEL_ID.
        CHANNEL_ID = ChannelInterface.getChannelID();
        System.out.println("CHANNEL_ID  :  " + CHANNEL_ID);
        return CHANNEL_ID;
    }

    //获取子渠道Id
    public static String getGameChannelID() {
        // Asks the channel again on every call and overwrites GAME_CHANNEL_ID.
        GAME_CHANNEL_ID = ChannelInterface.getGameChannelId();
        System.out.println("GAME_CHANNEL_ID  :  " + GAME_CHANNEL_ID);
        return GAME_CHANNEL_ID;
    }

    //游戏的唯一ID
    public static String getGameID() {
        // Read from the SdkInfo singleton on each call; unlike the channel IDs it is not stored in
        // a field.
        return SdkInfo.getInstance().getGameId();
    }


    //获取平台
    public static String getPlatID() {
        System.out.println("PLAT_ID  :  " + PLAT_ID);
        return PLAT_ID;
    }

    /**
     * 实名认证
     */
    public static void getPlayerInfo() {
        // Maps the channel code to a string ret: 41 gives "1", 40 gives "2", 42 gives "3",
        // anything else "0". The six profile fields are then copied to VERIFY_CALLBACK. There is
        // no INIT_FLAG check.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.getPlayerInfo(sActivity, new IDispatcherCb() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        try {
                            System.out.println("getPlayerInfo success");
                            JSONObject jsonObject = new JSONObject();
                            String ret = "0";
                            if (code == 41) {
                                ret = "1";
                            } else if (code == 40) {
                                ret = "2";
                            } else if (code == 42) {
                                ret = "3";
                            }
                            jsonObject.put("ret", ret);
                            // data.get throws when a key is missing, and the cast throws when the
                            // value is not a String. Either way the catch only logs, so the Lua
                            // side gets no reply.
                            jsonObject.put("age", (String) data.get("age"));
                            jsonObject.put("is_adult", (String) data.get("is_adult"));
                            jsonObject.put("real_name_authentication", (String) data.get("real_name_authentication"));
                            jsonObject.put("mobile", (String) data.get("mobile"));
                            jsonObject.put("real_name", (String) data.get("real_name"));
                            jsonObject.put("id_card", (String) data.get("id_card"));

                            callbackScript(VERIFY_CALLBACK, jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Does not call the channel; it posts through the UI thread and reports resultCode 1 to the
     * given handle, whatever INIT_FLAG holds. The real channel init happens in onCreate.
     */
    public static void init(final int initCallback) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("resultCode", 1);
                    callbackScript(initCallback, json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On code 0 it sends resultCode 1 with uid, user_name, session_id, others, both channel IDs
     * and the game ID to LOGIN_CALLBACK. On any other code it sends only resultCode 0.
     */
    public static void login() {
        if (INIT_FLAG) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.login(sActivity, new IDispatcherCb() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                            try {
                                if (code == 0) {
                                    System.out.println("login success");
                                    JSONObject json = new JSONObject();
                                    json.put("resultCode", 1);
                                    // Each get and cast here can throw on a missing or non-String
                                    // value. The empty catch then drops the whole reply, so
                                    // LOGIN_CALLBACK is not called.
                                    json.put("uid", (String) data.get("uid"));
                                    json.put("user_name", (String) data.get("user_name"));
                                    json.put("session_id", (String) data.get("session_id"));
                                    // These three values come from the channel and SdkInfo at the
                                    // time of the callback, not from the cached static fields.
                                    json.put("channel_id", ChannelInterface.getChannelID());
                                    json.put("game_channel_id", ChannelInterface.getGameChannelId());
                                    json.put("game_id", SdkInfo.getInstance().getGameId());
                                    json.put("others", (String) data.get("others"));
                                    callbackScript(LOGIN_CALLBACK, json.toString());
                                } else {
                                    JSONObject json = new JSONObject();
                                    json.put("resultCode", 0);
                                    callbackScript(LOGIN_CALLBACK, json.toString());
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, new AccountActionListener() {
                        // Logouts started on the channel side arrive here after login. They always
                        // report resultCode 1 on LOGOUT_CALLBACK, the same handle that logout
                        // uses.
                        @Override
                        public void onAccountLogout() {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("resultCode", 1);
                                callbackScript(LOGOUT_CALLBACK, json.toString());
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Passes the raw string to the channel on the UI thread without parsing it and without
     * checking INIT_FLAG.
     */
    public static void loginRsp(final String data) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.onLoginRsp(data);
            }
        });
    }

    /**
     * Code 22 reports resultCode 1 to LOGOUT_CALLBACK and any other code reports 0. Nothing
     * happens while INIT_FLAG is false.
     */
    public static void logout() {
        System.out.println("logout : ");
        if (INIT_FLAG) {
            sActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChannelInterface.logout(sActivity, new IDispatcherCb() {
                        @Override
                        public void onFinished(int code, JSONObject data) {
                            System.out.println("logout : " + code);
                            if (22 == code) {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("resultCode", 1);
                                    callbackScript(LOGOUT_CALLBACK, json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("resultCode", 0);
                                    callbackScript(LOGOUT_CALLBACK, json.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * This method and the lifecycle methods below forward their arguments with sActivity
     * unchanged, so they depend on setActivity having run first.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ChannelInterface.onActivityResult(sActivity, requestCode, resultCode, data);
    }

    /**
     * The channel onCreate runs at once on the caller's thread, and init is posted to the UI
     * thread afterwards. Until the init callback fires, INIT_FLAG stays false and the gated
     * methods return without acting.
     */
    public static void onCreate() {
        ChannelInterface.onCreate(sActivity);

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelInterface.init(sActivity, true, new IDispatcherCb() {
                    @Override
                    public void onFinished(int code, JSONObject data) {
                        if (code == 0) {
                            INIT_FLAG = true;
                        } else {
                            INIT_FLAG = false;
                            // On failure the user sees a long toast, and INIT_FLAG stays false for
                            // the rest of the run unless onCreate is called again.
                            Toast.makeText(sActivity, "初始化失败，请重新启动游戏。", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    public static void onDestroy() {
        ChannelInterface.onDestroy(sActivity);
    }

    public static void onNewIntent(Intent intent) {
        ChannelInterface.onNewIntent(sActivity, intent);
    }

    public static void onPause() {
        ChannelInterface.onPause(sActivity);
    }

    public static void onRestart() {
        ChannelInterface.onRestart(sActivity);
    }

    public static void onResume() {
        ChannelInterface.onResume(sActivity);
    }

    public static void onStart() {
        ChannelInterface.onStart(sActivity);
    }

    public static void onStop() {
        ChannelInterface.onStop(sActivity);
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
        ChannelInterface.onWindowFocusChanged(sActivity, hasFocus);
    }


    /**
     * Sets the three handles used by login, logout and charge; VERIFY_CALLBACK is set separately
     * through setVerifyCallBack.
     */
    public static void setCallBack(int loginCallback, int logoutCallback, int chargeCallback) {
        LOGIN_CALLBACK = loginCallback;
        LOGOUT_CALLBACK = logoutCallback;
        CHARGE_CALLBACK = chargeCallback;
    }

    /**
     * Stores the handle that getPlayerInfo replies to.
     */
    public static void setVerifyCallBack(int verifyCallback) {
        VERIFY_CALLBACK = verifyCallback;
    }

    /**
     * 上传消费信息
     *
     * @param jsonStr
     *
     * consume_coin         消费数量
     * consume_bind_coin    消费绑定数量
     * remain_coin          剩余数量
     * remain_bind_coin     剩余绑定数量
     * item_count           道具数量
     * item_name            道具名称
     * item_desc            道具描述
     */
    public static void uploadConsumeInfo(final String jsonStr) {
        // Missing keys become 0 or "" through optInt and optString; for example {"consume_coin":5}
        // sends CONSUME_COIN 5 and 0 for the other counts. Unlike uploadUserInfo, the upload is
        // posted to the GL thread, not the UI thread.
        System.out.println("uploadConsumeInfo : " + jsonStr);
        if (INIT_FLAG) {
            sActivity.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(jsonStr);
                        int consume_coin = data.optInt("consume_coin");
                        int consume_bind_coin = data.optInt("consume_bind_coin");
                        int remain_coin = data.optInt("remain_coin");
                        int remain_bind_coin = data.optInt("remain_bind_coin");
                        int item_count = data.optInt("item_count");
                        String item_name = data.optString("item_name");
                        String item_desc = data.optString("item_desc");

                        HashMap<String, Object> params = new HashMap<>();
                        // The action is fixed at 4 for every consume upload, while uploadUserInfo
                        // takes its action from the input "type".
                        params.put("action", 4);
                        params.put("CONSUME_COIN", consume_coin);
                        params.put("CONSUME_BIND_COIN", consume_bind_coin);
                        params.put("REMAIN_COIN", remain_coin);
                        params.put("REMAIN_BIND_COIN", remain_bind_coin);
                        params.put("ITEM_COUNT", item_count);
                        params.put("ITEM_NAME", item_name);
                        params.put("ITEM_DESC", item_desc);
                        ChannelInterface.uploadUserData(sActivity, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 上传玩家信息
     *
     * @param jsonStr
     *
     * type            行为类型
     * server_id       服务器标识
     * server_name     服务器名称
     * role_id         角色id
     * role_name       角色名
     * role_level      角色等级
     * role_vip        vip等级
     * role_diamond    角色钻石数目
     * role_guild      角色所在公会
     * create_time     角色创建时间戳
     * update_time     角色更新时间戳
     */
    public static void uploadUserInfo(final String jsonStr) {
        // Renames the input keys for the channel. role_vip becomes vipLevel, role_diamond becomes
        // balance and role_guild becomes partyName. A missing "type" gives action 0 through
        // optInt.
        System.out.println("uploadUserInfo : " + jsonStr);
        if (INIT_FLAG) {
            sActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        JSONObject data = new JSONObject(jsonStr);
                        int type = data.optInt("type");
                        String server_id = data.optString("server_id");
                        String server_name = data.optString("server_name");
                        String role_id = data.optString("role_id");
                        String role_name = data.optString("role_name");
                        int role_level = data.optInt("role_level");
                        int role_vip = data.optInt("role_vip");
                        int role_diamond = data.optInt("role_diamond");
                        String role_guild = data.optString("role_guild");
                        // Both times are read with optInt and then cast to long at 483 and 484, so
                        // the map holds Long values for these two keys.
                        int role_create_time = data.optInt("create_time");
                        int role_update_time = data.optInt("update_time");

                        HashMap params = new HashMap();
                        params.put("action", type);
                        params.put("serverID", server_id);
                        params.put("serverName", server_name);
                        params.put("roleID", role_id);
                        params.put("roleName", role_name);
                        params.put("roleLevel", role_level);
                        params.put("vipLevel", role_vip);
                        params.put("balance", role_diamond);
                        params.put("partyName", role_guild);
                        params.put("role_create_time", (long) role_create_time);
                        params.put("role_update_time", (long) role_update_time);

                        // Logs the final map so the renamed keys can be checked against the input
                        // JSON.
                        System.out.println("uploadUserInfo params : " + params.toString());

                        ChannelInterface.uploadUserData(sActivity, params);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
