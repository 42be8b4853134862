/*
 * Drives the adapter classes of this package under Robolectric the way the LYSDK host drives them,
 * against a local HTTP server started by SDKTestSupport. It checks the result strings the host
 * records, the stored preferences, the requests the server received, and the views and dialogs
 * left on screen. setUp builds an activity, points the host at it, clears old results, makes a
 * CSSuperSDKUser and waits for init to succeed. Where requests run on other threads, tests wait on
 * a condition with await instead of asserting at once.
 */
package com.soldetix.supersdk;

import static com.zentavo.mobile.SDKTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.zentavo.mobile.SDKTestSupport;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGH5BackgroundHandle;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.SDKServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The adapter's jobs, started as LYSDK starts them. */
@RunWith(RobolectricTestRunner.class)
public class CSSuperSDKTest {

    private final LYSDK host = LYSDK.getInstance();
    /**
     * This is the host's own list and outlives each test, so setUp clears it to make counts and
     * indexes start from this test's entries.
     */
    private final List<String> results = host.getResults();
    private SDKServerStandIn server;
    private Activity activity;
    private CSSuperSDKUser user;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = SDKTestSupport.startServer(activity, "1", "1", 1, 0);
        host.setContext(activity);
        host.setApplication(RuntimeEnvironment.getApplication());
        results.clear();
        user = new CSSuperSDKUser(activity);
        // Making the user starts init against the server; the wait makes every test begin after
        // the settings are stored.
        await(() -> results.contains("onResult 1 init success"));
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes any login background so it does not stay on screen after the test.
        SGH5BackgroundHandle.getInstance().hideBackground(activity);
    }

    @Test
    public void appStartSavesInstallTimeOnce() {
        // The first start stores installTime in seconds, near the current time. Once the value is
        // overwritten with 7, a second start must leave it, so an existing time is kept.
        new ZentaVoProxyApplication().onProxyCreate();
        long installTime = ImageUtils.getLongKeyForValue(activity, "installTime");
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - installTime) < 5);
        ImageUtils.setSharePreferences(activity, "installTime", 7L);
        new ZentaVoProxyApplication().onProxyCreate();
        assertEquals(7L, ImageUtils.getLongKeyForValue(activity, "installTime"));
    }

    @Test
    public void initStoresTheSettingsOrFails() throws Exception {
        assertEquals(1, ImageUtils.getIntKeyForValue(activity, "realname_switch"));
        assertEquals("1", ImageUtils.getStringKeyForValue(activity, "privacy_window"));
        // With the server gone, a fresh init must report code 2.
        server.stop();
        results.clear();
        new CSSuperSDKUser(activity);
        await(() -> results.contains("onResult 2 init fail"));
    }

    @Test
    public void loginSendsTheTokenAndLaysTheBackground() throws Exception {
        // Resolving resource ids first gives the background drawable an id, which is what lets
        // login lay an ImageView over the content view.
        SGR.init(activity);
        user.login();
        await(() -> results.size() == 2);
        // Index 1, because index 0 is the init result left by setUp.
        JSONObject login = new JSONObject(results.get(1).substring("onLoginResult ".length()));
        assertEquals("10001", login.getString("userID"));
        assertEquals(SGAPI.getInstance().getSessionId(activity), login.getString("token"));
        assertEquals("V2", login.getString("version"));
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof ImageView);
        // The second login ends in a real-name dialog; submitting valid data through it must
        // remove the background and leave the content view empty.
        user.login();
        await(() -> results.size() == 3);
        submitRealName(ShadowAlertDialog.getLatestAlertDialog(), "Li Lei", "110101200001011234");
        await(() -> content.getChildCount() == 0);
    }

    @Test
    public void loginIsAnsweredWithoutTheBackgroundAndWhenSignInFails() throws Exception {
        // With the drawable id reset to -1 no background is laid, yet login still reports its
        // result.
        SGR.drawable.sg_h5_background = -1;
        user.login();
        await(() -> results.size() == 2);
        server.stop();
        user.login();
        await(() -> results.contains("onResult 5 login failed"));
    }

    @Test
    public void realNameStepAfterLoginHidesTheBackground() throws Exception {
        server.stop();
        // Restarts the server with a different third argument, under which the test expects a
        // real-name step right after login.
        server = SDKTestSupport.startServer(activity, "1", "1", 2, 0);
        user = new CSSuperSDKUser(activity);
        SGR.init(activity);
        user.login();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        AlertDialog step = ShadowAlertDialog.getLatestAlertDialog();
        submitRealName(step, "", "110101200001011234");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != step);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        // An empty name is refused with this notice, and the server's first real-name request
        // later holds the second submission.
        assertEquals("the real name is empty", shadowOf(notice).getMessage());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Closing the notice leaves a fresh real-name dialog showing; it is second from last among
        // the shown dialogs, with the notice last.
        AlertDialog again = (AlertDialog) shown.get(shown.size() - 2);
        assertTrue(again != step && again.isShowing());
        submitRealName(again, "Li Lei", "110101200001011234");
        await(() -> content.getChildCount() == 0);
        assertEquals("Li Lei", server.received("realname").get(0).get("name"));
        assertEquals("110101200001011234", server.received("realname").get(0).get("id_number"));
        assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), SGBaseInfo.gSessionObj.getAge());
        user.login();
        await(() -> results.stream().filter(result -> result.startsWith("onLoginResult")).count() == 2);
        // A login after the real-name step succeeds opens no new dialog and lays no background.
        assertEquals(notice, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, content.getChildCount());
    }

    /** Fills the real-name step's two fields and presses submit. */
    private static void submitRealName(AlertDialog step, String name, String idNumber) {
        // The step's custom view holds the name field at index 0 and the ID field at index 1.
        ViewGroup fields = (ViewGroup) shadowOf(step).getView();
        ((EditText) fields.getChildAt(0)).setText(name);
        ((EditText) fields.getChildAt(1)).setText(idNumber);
        step.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void roleDataIsMappedAndSent() throws Exception {
        user.submitExtraData(role(3, null, "r-3"));
        user.submitExtraData(role(7, null, "r-7"));
        UserExtraData action = role(-1, "power_change", "r-3");
        Map<String, Object> original = new HashMap<String, Object>();
        original.put("power", "999");
        original.put("bulidingId", "12");
        action.setOriginalData(original);
        user.submitExtraData(action);
        await(() -> server.received("role").size() == 2);
        // Each request runs on its own thread, so the arrival order is not fixed and the test
        // picks the request by dataType.
        Map<String, String> sent = server.received("role").get(0).get("dataType").equals("3")
                ? server.received("role").get(1) : server.received("role").get(0);
        // The action goes out as dataType 6. Its original power 999 replaces the role's 5,
        // bulidingId becomes baji_level in the extension JSON, and gender 1 becomes the text
        // shown.
        assertEquals("6", sent.get("dataType"));
        assertEquals("999", sent.get("power"));
        assertEquals("{\"baji_level\":\"12\"}", sent.get("extension"));
        assertEquals("女", sent.get("gender"));
    }

    @Test
    public void payIsUnpaidUntilTheServerSaysPaid() throws Exception {
        // Submitting a role first makes pay send that role's id r-3 in place of the pay params'
        // own roleId.
        user.submitExtraData(role(3, null, "r-3"));
        PayParams pay = new PayParams();
        pay.setPrice(600);
        pay.setOrderID("o-1");
        pay.setRoleId("other");
        CSSuperSDKSDK.getInstance().pay(pay);
        // Until the server marks orders paid, pay reports code 11.
        await(() -> results.contains("onResult 11 sdk pay failed."));
        Map<String, String> order = server.received("order").get(0);
        // The price 600 is sent as 6, that is, divided by 100.
        assertEquals("6", order.get("price"));
        assertEquals("o-1", order.get("extension"));
        assertEquals("r-3", order.get("roleId"));
        server.setPaid(true);
        CSSuperSDKSDK.getInstance().pay(pay);
        await(() -> results.contains("onResult 10 sdk pay success"));
    }

    @Test
    public void logoutEndsTheSessionOnce() throws Exception {
        user.login();
        await(() -> SGAPI.getInstance().isLogined(activity));
        Activity entry = Robolectric.buildActivity(Activity.class).setup().get();
        // Logout must finish the activity registered with SGConnectSDK, so a separate activity is
        // set here to observe that.
        com.zentavo.game.sdk.connect.SGConnectSDK.getInstance().setActivity(entry);
        user.logout();
        assertTrue(results.contains("onLogout"));
        assertTrue(results.contains("onResult 8 logout success"));
        assertFalse(SGAPI.getInstance().isLogined(activity));
        assertTrue(entry.isFinishing());
        int count = results.size();
        // With no session left, a second logout adds no result.
        user.logout();
        assertEquals(count, results.size());
    }

    @Test
    public void exitAndBackPressEndTheGame() {
        final int[] told = {0};
        SGAPI.getInstance().setOnExitPlatform(() -> told[0]++);
        // checkPermission allows everything, including resetting the manager in finally. checkExit
        // throws, so System.exit never ends the test process and exitsWith catches the
        // SecurityException instead.
        SecurityManager manager = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(manager);
        try {
            exitsWith(() -> user.exit());
            exitsWith(() -> host.getActivityCallback().onBackPressed());
        } finally {
            System.setSecurityManager(null);
            SGAPI.getInstance().setOnExitPlatform(null);
        }
        // Both routes, exit and back press, tell the exit listener once each and finish the
        // activity; the last result is the exit result.
        assertEquals(2, told[0]);
        assertEquals("onExit 36", results.get(results.size() - 1));
        assertTrue(activity.isFinishing());
    }

    private static void exitsWith(Runnable exit) {
        try {
            exit.run();
            throw new AssertionError("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    @Test
    public void lifecycleReachesSGAPI() {
        host.getActivityCallback().onStart();
        host.getActivityCallback().onResume();
        host.getActivityCallback().onPause();
        host.getActivityCallback().onStop();
        host.getActivityCallback().onRestart();
        host.getActivityCallback().onSaveInstanceState(new android.os.Bundle());
        host.getActivityCallback().onDestroy();
        assertFalse(activity.isFinishing());
        // The ordinary lifecycle calls above leave the activity running; this request and result
        // code pair must finish it.
        host.getActivityCallback().onActivityResult(10027, 10028, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportedMethods() {
        assertTrue(user.isSupportMethod("queryAntiAddiction"));
        assertFalse(user.isSupportMethod("switchLogin"));
        assertEquals(0, user.supportGameLimmitType());
    }

    /**
     * Fixed power 5, gender 1, profession 2 and vip 3 give the mapping assertions known inputs.
     */
    private static UserExtraData role(int type, String action, String roleId) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setAction(action);
        data.setRoleID(roleId);
        data.setPower("5");
        data.setRoleGender(1);
        data.setProfessionID("2");
        data.setVip("3");
        return data;
    }
}
