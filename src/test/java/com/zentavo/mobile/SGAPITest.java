/*
 * Exercises the SGAPI singleton by signing in against SDKServerStandIn. setUp starts the server
 * with both windows off and age 18, initialises the SDK, and waits for the one init callback.
 * Callbacks append to results, which login() clears and then reads, so only one call may be
 * pending at a time. tearDown resets the register listener and the restart flag, because the
 * singleton outlives each test.
 */
package com.zentavo.mobile;

import static com.zentavo.mobile.SDKTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soldetix.supersdk.SGSplashActivity;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.SDKServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** SGAPI's own members, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class SGAPITest {

    private final SGAPI api = SGAPI.getInstance();
    private final List<Object> results = new ArrayList<Object>();
    private SDKServerStandIn server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh static session object, so a login from an earlier test does not leave the SDK
        // already signed in.
        SGBaseInfo.gSessionObj = new SGBaseInfo.SessionObj();
        server = SDKTestSupport.startServer(activity, "0", "0", 0, 18);
        api.initSDK(activity, new SGSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                results.add(code);
            }

            @Override
            public void onLoginResult(SGToken sgToken) {
                results.add(sgToken);
            }
        });
        // Init reports exactly once. Waiting for it here means every test begins after init has
        // finished.
        await(() -> results.size() == 1);
    }

    @After
    public void tearDown() {
        server.stop();
        api.setRegisterListener(null);
        api.setRestartWhenSwitchAccount(false);
    }

    /**
     * Clearing results first means the size check counts only this call's result, which is
     * whatever onLoginResult delivered.
     */
    private SGToken login() throws Exception {
        results.clear();
        api.login(activity);
        await(() -> results.size() == 1);
        return (SGToken) results.get(0);
    }

    @Test
    public void accountQueriesFollowTheSession() throws Exception {
        final List<Integer> told = new ArrayList<Integer>();
        // told collects the register notifications and, later, the logout codes in one list. That
        // is why the logout results land at index 1 and index 2.
        api.setRegisterListener(told::add);
        assertFalse(api.isLogined(activity));
        assertEquals("", api.getUid());
        SGToken token = login();
        assertTrue(token.isSuc());
        assertEquals("25", token.getChannelID());
        assertTrue(api.isLogined(activity));
        assertEquals(token.getUserID(), api.getUid());
        assertEquals(token.getToken(), api.getSessionId(activity));
        assertEquals("player" + token.getUserID(), api.getAccountName(activity));
        assertEquals(api.getAccountName(activity), api.getAccount(activity));
        SGToken again = login();
        assertEquals(token.getUserID(), again.getUserID());
        assertFalse(token.getToken().equals(again.getToken()));
        // Two logins of the same user give different tokens, but the register listener fired only
        // once across both.
        assertEquals(1, told.size());

        api.logout(activity, told::add);
        assertEquals(-81, (int) told.get(1));
        assertFalse(api.isLogined(activity));
        assertEquals("", api.getSessionId(activity));
        // The cast picks the Context overload of logout. Called after the user is already signed
        // out, it reports -82 rather than the -81 of the first logout.
        api.logout((android.content.Context) activity, told::add);
        assertEquals(-82, (int) told.get(2));
    }

    @Test
    public void failedSignInGivesAnUnsuccessfulToken() throws Exception {
        // With the server down, login still delivers a token, but one that reports failure.
        server.stop();
        assertFalse(login().isSuc());
        assertFalse(api.isLogined(activity));
    }

    @Test
    public void logoutRestartsTheAppWhenAsked() throws Exception {
        login();
        api.setRestartWhenSwitchAccount(true);
        api.logout(activity);
        assertEquals(SGSplashActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void platformTypeVersionAndDebugFlag() {
        api.savePlatformType(activity);
        assertEquals("25", api.getPlatformType(activity));
        // With the channel meta-data removed, savePlatformType stores "1" instead of the "25" it
        // read before.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("ZENTAVO_CHANNELID");
        api.savePlatformType(activity);
        assertEquals("1", api.getPlatformType(activity));
        api.printVersion();
        // printVersion logs under the tag "version", with a leading "v" before the value that
        // getVersion returns.
        assertEquals("v1.1.0", ShadowLog.getLogsForTag("version").get(0).msg);
        assertEquals("1.1.0", api.getVersion());
        api.isDebugModel(true);
        assertTrue(ImageUtils.getBooleanKeyForValue(activity, "isDebug"));
    }
}
