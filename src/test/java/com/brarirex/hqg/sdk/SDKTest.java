/*
 * Drives SDK only through a real AppActivity under Robolectric, while ChannelInterface and
 * Cocos2dxLuaJavaBridge are mocked statically, so no stub body runs. Each test picks the channel's
 * result codes with answer() and reads what reached Lua with luaGot(). setUp opens both mocks
 * before building the activity and makes init succeed, then registers Lua handles 1, 2 and 3 as
 * the login, logout and charge callbacks and 4 as the verify callback; the tests depend on those
 * numbers. Unstubbed channel methods do nothing and return null. tearDown closes both mocks,
 * because a static mock left open on the thread makes the next mockStatic of that class fail.
 */
package com.brarirex.hqg.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.times;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.brarirex.hqg.AppActivity;
import com.ijunhai.sdk.common.util.SdkInfo;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;

/** Each job of SDK through AppActivity; the channel answers what each test sets, and Lua is watched. */
@RunWith(RobolectricTestRunner.class)
public class SDKTest {

    /**
     * Each Verification names one channel call with matchers that accept any argument, null
     * included; answer() hands it to channel.when, and BUY is also reused with verify and
     * times(1).
     */
    private static final MockedStatic.Verification INIT = () -> ChannelInterface.init(any(), anyBoolean(), any());
    private static final MockedStatic.Verification LOGIN = () -> ChannelInterface.login(any(), any(), any());
    private static final MockedStatic.Verification LOGOUT = () -> ChannelInterface.logout(any(), any());
    private static final MockedStatic.Verification EXIT = () -> ChannelInterface.exit(any(), any());
    private static final MockedStatic.Verification PLAYER_INFO = () -> ChannelInterface.getPlayerInfo(any(), any());
    private static final MockedStatic.Verification BUY = () -> ChannelInterface.buy(any(), any(), any(), any(), any(),
            any(), any(), any(), anyInt(), anyInt(), any(), any());
    /**
     * All values are strings; playerInfoReachesVerifyCallback compares text, so it expects "ret"
     * first and then PLAYER's keys in exactly this order.
     */
    private static final String PLAYER = "{\"age\":\"20\",\"is_adult\":\"1\",\"real_name_authentication\":\"1\","
            + "\"mobile\":\"138\",\"real_name\":\"Li\",\"id_card\":\"110\"}";

    private MockedStatic<ChannelInterface> channel;
    private MockedStatic<Cocos2dxLuaJavaBridge> lua;
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void setUp() {
        // Both mocks are opened before start(), so the channel and Lua calls made while the
        // activity is created already go to them.
        channel = mockStatic(ChannelInterface.class);
        lua = mockStatic(Cocos2dxLuaJavaBridge.class);
        // Code 0 makes init succeed and sets SDK.INIT_FLAG; it has to be answered before start()
        // because init runs during creation.
        answer(INIT, 0, null);
        start();
        SDK.setCallBack(1, 2, 3);
        SDK.setVerifyCallBack(4);
    }

    @After
    public void tearDown() {
        channel.close();
        lua.close();
    }

    private void start() {
        // setup() runs create, start and resume; calling start() again, as
        // failedInitShowsToastAndBlocksChannelCalls does, builds a second activity and runs init
        // once more over SDK's static state.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /** The channel answers code and data to the callback of every later call that matches. */
    private void answer(MockedStatic.Verification call, int code, JSONObject data) {
        // The answer calls back at once, inside the mocked call and on the same thread, on every
        // IDispatcherCb argument, and leaves an AccountActionListener argument alone; a later
        // when() for the same call replaces this answer, which logoutSucceedsOnlyOn22 relies on.
        channel.when(call).thenAnswer(invocation -> {
            for (Object argument : invocation.getArguments()) {
                if (argument instanceof IDispatcherCb) {
                    ((IDispatcherCb) argument).onFinished(code, data);
                }
            }
            return null;
        });
    }

    /** The one value that reached the Lua function handle; it is then forgotten. */
    private String luaGot(int handle) {
        ArgumentCaptor<String> value = ArgumentCaptor.forClass(String.class);
        // verify defaults to once, so this fails if the handle got no string or more than one
        // since the last clearInvocations; clearing then resets the count for the next luaGot and
        // for verifyNoInteractions.
        lua.verify(() -> Cocos2dxLuaJavaBridge.callLuaFunctionWithString(eq(handle), value.capture()));
        lua.clearInvocations();
        return value.getValue();
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, Object> uploaded() {
        ArgumentCaptor<HashMap<String, Object>> params = ArgumentCaptor.forClass(HashMap.class);
        // This expects exactly one upload since the mock opened; nothing clears these calls, so a
        // test can read only one upload.
        channel.verify(() -> ChannelInterface.uploadUserData(eq(activity), params.capture()));
        return params.getValue();
    }

    @Test
    public void startUpCreatesAndInitsTheChannel() {
        channel.verify(() -> ChannelInterface.onCreate(activity));
        channel.verify(() -> ChannelInterface.init(eq(activity), eq(true), any()));
        assertTrue(SDK.INIT_FLAG);
    }

    @Test
    public void failedInitShowsToastAndBlocksChannelCalls() {
        // With code 1 for init, a second activity is built so that SDK runs init again and fails.
        answer(INIT, 1, null);
        start();
        assertEquals("初始化失败，请重新启动游戏。", ShadowToast.getTextOfLatestToast());
        // This drops the calls made while the activity started, so verifyNoInteractions below
        // counts only the five SDK calls.
        channel.clearInvocations();

        SDK.login();
        SDK.logout();
        SDK.charge("{\"orderId\":\"A1\"}");
        SDK.uploadUserInfo("{\"type\":1}");
        SDK.uploadConsumeInfo("{\"item_count\":1}");

        // With init failed, none of the five reaches the channel, and no Lua callback is told of a
        // failure either.
        channel.verifyNoInteractions();
        lua.verifyNoInteractions();
    }

    @Test
    public void initAnswersOne() {
        SDK.init(5);
        // init answers the handle it is given, not the callbacks set in setUp.
        assertEquals("{\"resultCode\":1}", luaGot(5));
    }

    @Test
    public void loginHandsAccountAndIdsToLoginCallback() throws Exception {
        channel.when(ChannelInterface::getChannelID).thenReturn("c1");
        channel.when(ChannelInterface::getGameChannelId).thenReturn("g1");
        // The expected string fixes the order: resultCode, the uid, user_name and session_id from
        // the channel data, then channel_id and game_channel_id from the getters, the game id from
        // SdkInfo, and others last; the comparison is textual, so any reordering fails.
        answer(LOGIN, 0, new JSONObject("{\"uid\":\"u1\",\"user_name\":\"Ann\",\"session_id\":\"s1\",\"others\":\"x\"}"));
        SDK.login();
        assertEquals("{\"resultCode\":1,\"uid\":\"u1\",\"user_name\":\"Ann\",\"session_id\":\"s1\",\"channel_id\":\"c1\","
                + "\"game_channel_id\":\"g1\",\"game_id\":\"" + SdkInfo.getInstance().getGameId() + "\",\"others\":\"x\"}",
                luaGot(1));
    }

    @Test
    public void loginFailureMissingFieldAndChannelSideLogout() throws Exception {
        // Code 5 gives resultCode 0 on the login handle 1.
        answer(LOGIN, 5, null);
        SDK.login();
        assertEquals("{\"resultCode\":0}", luaGot(1));

        // This captures the listener SDK handed to the channel's login; calling onAccountLogout
        // acts as a logout begun on the channel's side, and the logout handle 2 gets resultCode 1.
        ArgumentCaptor<AccountActionListener> listener = ArgumentCaptor.forClass(AccountActionListener.class);
        channel.verify(() -> ChannelInterface.login(any(), any(), listener.capture()));
        listener.getValue().onAccountLogout();
        assertEquals("{\"resultCode\":1}", luaGot(2));

        // Code 0 but no user_name, session_id or others makes SDK send nothing to Lua; luaGot
        // above cleared the earlier calls, so verifyNoInteractions sees only this login.
        answer(LOGIN, 0, new JSONObject("{\"uid\":\"u1\"}"));
        SDK.login();
        lua.verifyNoInteractions();
    }

    @Test
    public void loginRspReachesChannel() {
        SDK.loginRsp("{\"token\":\"t\"}");
        channel.verify(() -> ChannelInterface.onLoginRsp("{\"token\":\"t\"}"));
    }

    @Test
    public void logoutSucceedsOnlyOn22() {
        // Logout succeeds on code 22, not on 0 as a login does; code 0 answers resultCode 0.
        answer(LOGOUT, 22, null);
        SDK.logout();
        assertEquals("{\"resultCode\":1}", luaGot(2));

        answer(LOGOUT, 0, null);
        SDK.logout();
        assertEquals("{\"resultCode\":0}", luaGot(2));
    }

    @Test
    public void chargeHandsOrderToChannelAndUnpaidToLua() {
        // Code 1 means unpaid: the order JSON's ten fields go to buy in this order, with
        // productCount and realPayMoney as ints, and the charge handle 3 gets resultCode 0.
        answer(BUY, 1, null);
        SDK.charge("{\"orderId\":\"A1\",\"roleUid\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"productName\":\"Gems\","
                + "\"productID\":\"p1\",\"payInfo\":\"info\",\"productCount\":2,\"realPayMoney\":600,\"notifyUrl\":\"u\"}");
        channel.verify(() -> ChannelInterface.buy(eq(activity), eq("A1"), eq("r1"), eq("Ann"), eq("s1"), eq("Gems"),
                eq("p1"), eq("info"), eq(2), eq(600), eq("u"), any()));
        assertEquals("{\"resultCode\":0}", luaGot(3));
    }

    @Test
    public void chargePaidAndNotJson() {
        answer(BUY, 0, null);
        // Only orderId is given, yet buy is still called, and code 0 answers resultCode 1.
        SDK.charge("{\"orderId\":\"A2\"}");
        assertEquals("{\"resultCode\":1}", luaGot(3));

        // Text that is not JSON makes no second buy (times(1) counts the first charge) and no Lua
        // call; luaGot above cleared the earlier Lua call.
        SDK.charge("not json");
        channel.verify(BUY, times(1));
        lua.verifyNoInteractions();
    }

    @Test
    public void exitDialogCancelKeepsGameRunning() {
        // Code 26 makes SDK show an AlertDialog; its negative button dismisses it, idle() runs the
        // dismissal posted to the main looper, and the activity keeps running.
        answer(EXIT, 26, new JSONObject());
        SDK.exitGame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exit25FinishesOnlyWithContent() throws Exception {
        // Code 25 with empty data leaves the activity alone; the same code with a content field
        // makes it finish.
        answer(EXIT, 25, new JSONObject());
        SDK.exitGame();
        assertFalse(activity.isFinishing());

        answer(EXIT, 25, new JSONObject("{\"content\":1}"));
        SDK.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void idGettersReadChannel() {
        channel.when(ChannelInterface::getChannelID).thenReturn("c1");
        channel.when(ChannelInterface::getGameChannelId).thenReturn("g1");
        assertEquals("c1", SDK.getChannelID());
        assertEquals("g1", SDK.getGameChannelID());
        // The game id comes from SdkInfo, not from the channel mock.
        assertEquals(SdkInfo.getInstance().getGameId(), SDK.getGameID());
    }

    @Test
    public void playerInfoReachesVerifyCallback() throws Exception {
        answer(PLAYER_INFO, 41, new JSONObject(PLAYER));
        SDK.getPlayerInfo();
        assertEquals("{\"ret\":\"1\"," + PLAYER.substring(1), luaGot(4));
    }

    @Test
    public void playerInfoCodesAndMissingField() throws Exception {
        // Each pair maps a channel code to the ret sent to Lua: 40 to 2, 42 to 3 and an unlisted 7
        // to 0, while 41 to 1 is tested above; luaGot clears after each read, so every round sees
        // exactly one value.
        int[][] codeAndRet = {{40, 2}, {42, 3}, {7, 0}};
        for (int[] pair : codeAndRet) {
            answer(PLAYER_INFO, pair[0], new JSONObject(PLAYER));
            SDK.getPlayerInfo();
            assertEquals(String.valueOf(pair[1]), new JSONObject(luaGot(4)).getString("ret"));
        }

        // Code 41 with only age present makes SDK send nothing to the verify handle, because the
        // other fields are missing.
        answer(PLAYER_INFO, 41, new JSONObject("{\"age\":\"20\"}"));
        SDK.getPlayerInfo();
        lua.verifyNoInteractions();
    }

    @Test
    public void uploadUserInfoMapsFieldsForChannel() {
        // Lua's snake_case keys are renamed for the channel, and type becomes action.
        SDK.uploadUserInfo("{\"type\":2,\"server_id\":\"s1\",\"server_name\":\"One\",\"role_id\":\"r1\",\"role_name\":\"Ann\","
                + "\"role_level\":10,\"role_vip\":3,\"role_diamond\":50,\"role_guild\":\"G\",\"create_time\":1700000000,"
                + "\"update_time\":1700000100}");
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("action", 2);
        expected.put("serverID", "s1");
        expected.put("serverName", "One");
        expected.put("roleID", "r1");
        expected.put("roleName", "Ann");
        expected.put("roleLevel", 10);
        expected.put("vipLevel", 3);
        expected.put("balance", 50);
        expected.put("partyName", "G");
        // The two times must be Long while the other numbers are Integer. HashMap.equals compares
        // values with Integer.equals or Long.equals, and these never match across the two types,
        // so 1700000000 held as an Integer would fail.
        expected.put("role_create_time", 1700000000L);
        expected.put("role_update_time", 1700000100L);
        assertEquals(expected, uploaded());
    }

    @Test
    public void uploadConsumeInfoSendsAction4() {
        // Whatever the input, action is 4 and each key is the Lua key upper-cased.
        SDK.uploadConsumeInfo("{\"consume_coin\":5,\"consume_bind_coin\":1,\"remain_coin\":95,\"remain_bind_coin\":9,"
                + "\"item_count\":2,\"item_name\":\"Key\",\"item_desc\":\"Opens\"}");
        HashMap<String, Object> expected = new HashMap<>();
        expected.put("action", 4);
        expected.put("CONSUME_COIN", 5);
        expected.put("CONSUME_BIND_COIN", 1);
        expected.put("REMAIN_COIN", 95);
        expected.put("REMAIN_BIND_COIN", 9);
        expected.put("ITEM_COUNT", 2);
        expected.put("ITEM_NAME", "Key");
        expected.put("ITEM_DESC", "Opens");
        assertEquals(expected, uploaded());
    }

    @Test
    public void lifecycleIsForwardedToChannel() {
        Intent intent = new Intent("game.NEW");
        // setup() already ran create, start and resume once, and this chain pauses, stops,
        // restarts and resumes again; with the final pause and stop, onStart, onResume, onPause
        // and onStop each total 2, and onRestart 1.
        controller.pause().stop().restart().resume().newIntent(intent).windowFocusChanged(true);
        // Robolectric calls the protected onActivityResult directly, as a finished child activity
        // would.
        shadowOf(activity).callOnActivityResult(7, 1, intent);
        controller.pause().stop().destroy();

        channel.verify(() -> ChannelInterface.onStart(activity), times(2));
        channel.verify(() -> ChannelInterface.onResume(activity), times(2));
        channel.verify(() -> ChannelInterface.onPause(activity), times(2));
        channel.verify(() -> ChannelInterface.onStop(activity), times(2));
        channel.verify(() -> ChannelInterface.onRestart(activity));
        channel.verify(() -> ChannelInterface.onNewIntent(activity, intent));
        channel.verify(() -> ChannelInterface.onWindowFocusChanged(activity, true));
        channel.verify(() -> ChannelInterface.onActivityResult(activity, 7, 1, intent));
        channel.verify(() -> ChannelInterface.onDestroy(activity));
    }
}
