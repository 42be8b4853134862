package com.h5wd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.UserExtraData;
import com.soldetix.supersdk.CSSuperSDKSDK;
import com.soldetix.supersdk.CSSuperSDKUser;
import com.soldetix.supersdk.SGSplashActivity;
import com.soldetix.supersdk.ZentaVoProxyApplication;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.standin.SDKServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The game's activity, which the entry screen opens: it gives LYSDK its activity, creates the
 * plug-in, and hands its events to the activity callback the plug-in registers with LYSDK.
 */
public class MainActivity extends Activity {

    /**
     * Built in onCreate; the test reaches login, submitExtraData, logout and exit through it, so
     * it is null until the activity has been created.
     */
    CSSuperSDKUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LYSDK.getInstance().setContext(this);
        user = new CSSuperSDKUser(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each lifecycle override runs the platform's handling first, then forwards the same event
        // and its arguments to LYSDK's activity callback.
        LYSDK.getInstance().getActivityCallback().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LYSDK.getInstance().getActivityCallback().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LYSDK.getInstance().getActivityCallback().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LYSDK.getInstance().getActivityCallback().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LYSDK.getInstance().getActivityCallback().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LYSDK.getInstance().getActivityCallback().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LYSDK.getInstance().getActivityCallback().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LYSDK.getInstance().getActivityCallback().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LYSDK.getInstance().getActivityCallback().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LYSDK.getInstance().getActivityCallback().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the platform's default of finishing the activity
        // does not happen; what back does is left to LYSDK's callback.
        LYSDK.getInstance().getActivityCallback().onBackPressed();
    }

    /**
     * The host's part, under Robolectric: the server stand-in, LYSDK's application, the launcher,
     * a player answering the permission screen, then the game's calls. exit ends the process.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Example {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // A fixed ANDROID_ID, which SGChannelAPI.login sends as device_id.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
            Map<String, Object> settings = new HashMap<String, Object>();
            settings.put("privacy_window", "1");
            settings.put("purview_window", "1");
            settings.put("realname_switch", 0);
            int port = new URL(SGHttpUtils.getStringFromMetaData(app, "ZENTAVO_SERVER_URL")).getPort();
            final SDKServerStandIn server = SDKServerStandIn.start(port, settings, 18);

            System.out.println("== LYSDK's application starts the plug-in");
            LYSDK.getInstance().setApplication(app);
            new ZentaVoProxyApplication().onProxyCreate();

            System.out.println("== the launcher opens the entry screen; the player answers the permission screen");
            // setup() drives create, start and resume; the entry screen then starts the permission
            // screen for a result, and the next started-for-result intent is read back from it.
            SGSplashActivity splash = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
            Intent screenIntent = shadowOf(splash).getNextStartedActivityForResult().intent;
            SGCheckPermissionsActivity screen = Robolectric.buildActivity(SGCheckPermissionsActivity.class, screenIntent).setup().get();
            // Answers two dialogs in turn: the inner call waits for any dialog and presses its
            // positive button, and the outer call waits for a later, different dialog and presses
            // that one too.
            agreeTo(agreeTo(null));
            String[] requested = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            shadowOf(app).grantPermissions(requested);
            // The grant array is new int[n], all zeros, and 0 is
            // PackageManager.PERMISSION_GRANTED, so every requested permission is reported
            // granted, matching the grants made just above.
            screen.onRequestPermissionsResult(10027, requested, new int[requested.length]);
            shadowOf(splash).receiveResult(screenIntent, shadowOf(screen).getResultCode(), null);
            Intent game = shadowOf(splash).getNextStartedActivity();
            // The entry screen may start more than one activity; earlier intents are skipped until
            // the one for MainActivity, which the loop relies on being among them.
            while (!game.getComponent().getClassName().equals(MainActivity.class.getName())) {
                game = shadowOf(splash).getNextStartedActivity();
            }

            System.out.println("== the game's activity starts: init");
            // setup() runs onCreate, which gives LYSDK this activity and builds the user object;
            // the run then waits for LYSDK's first recorded result, and the counts grow to 2 after
            // login and 3 after pay.
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, game).setup().get();
            await(() -> LYSDK.getInstance().getResults().size() == 1);

            System.out.println("== login");
            main.user.login();
            await(() -> LYSDK.getInstance().getResults().size() == 2);

            System.out.println("== role data: the role enters the game, then its power changes");
            UserExtraData role = new UserExtraData();
            role.setDataType(3);
            role.setRoleID("role-1");
            role.setRoleName("Hero");
            role.setRoleLevel("12");
            role.setStrServerID("s1");
            role.setPower("1200");
            role.setProfessionID("3");
            role.setVip("2");
            main.user.submitExtraData(role);
            await(() -> server.received("role").size() == 1);
            UserExtraData change = new UserExtraData();
            change.setDataType(-1);
            change.setAction("power_change");
            change.setRoleID("role-1");
            change.setPower("1200");
            change.setProfessionID("3");
            change.setVip("2");
            Map<String, Object> original = new HashMap<String, Object>();
            original.put("power", "1500");
            original.put("bulidingId", "7");
            change.setOriginalData(original);
            main.user.submitExtraData(change);
            await(() -> server.received("role").size() == 2);

            System.out.println("== pay");
            PayParams pay = new PayParams();
            pay.setOrderID("order-1");
            pay.setPrice(600);
            pay.setProductId("gems-60");
            pay.setProductName("60 gems");
            pay.setBuyNum(1);
            CSSuperSDKSDK.getInstance().pay(pay);
            await(() -> LYSDK.getInstance().getResults().size() == 3);

            System.out.println("== logout");
            main.user.logout();

            System.out.println("== what the server stand-in received");
            for (String path : new String[]{"setting", "login", "role", "order"}) {
                System.out.println(path + ": " + server.received(path));
            }
            server.stop();

            System.out.println("== exit");
            main.user.exit();
        }

        /** Presses the positive button of the next dialog shown after previous, and gives it. */
        private static AlertDialog agreeTo(final AlertDialog previous) throws Exception {
            // Waits until the latest dialog is no longer previous: with null, any dialog shown
            // ends the wait; with a dialog, only a newer one does.
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getMessage());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Runs whatever the click posted to the main looper, so the dialog's handler has
            // finished before the caller waits for the next dialog.
            shadowOf(Looper.getMainLooper()).idle();
            return dialog;
        }

        private static void await(Callable<Boolean> done) throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                // Each round moves the main looper's clock 10 ms and runs due tasks, so results
                // posted with runOnUiThread from request threads can arrive. The sleep gives those
                // threads real time; a wait that never succeeds fails after about 1000 rounds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                Thread.sleep(10);
            }
        }
    }
}
