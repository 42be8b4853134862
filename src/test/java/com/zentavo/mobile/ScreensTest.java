/*
 * Drives the entry screen SGSplashActivity, the permission screen it starts for a result, that
 * screen's dialogs, SGAPI.checkPermissions and SGH5BackgroundHandle. Each test has
 * SDKServerStandIn running with the privacy and purview windows turned on. Request code 10027
 * links the entry screen to the permission screen. Result 10029 makes the entry screen start the
 * game activity and finish, while 10028 makes it finish without starting the game. Dialogs are
 * found through ShadowAlertDialog and matched by the string resource they show. opened holds the
 * built permission screen so that tearDown can destroy it.
 */
package com.zentavo.mobile;

import static com.zentavo.mobile.SDKTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soldetix.supersdk.SGSplashActivity;
import com.sun.net.httpserver.HttpServer;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.activity.SGPopupActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.standin.SDKServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The entry screen, the permission screen and its dialogs, SGAPI.checkPermissions and the overlay. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * These are the permissions the tests grant or deny. Their order matches the result arrays
     * passed to onRequestPermissionsResult below.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();
    private SDKServerStandIn server;
    /**
     * Set by openPermissionScreen and by one test. It stays null in tests that never build a
     * permission screen, which tearDown checks for.
     */
    private ActivityController<SGCheckPermissionsActivity> opened;

    @Before
    public void setUp() throws Exception {
        // Privacy and purview windows on ("1"), real-name off, age 18.
        server = SDKTestSupport.startServer(app, "1", "1", 0, 18);
    }

    @After
    public void tearDown() {
        server.stop();
        if (opened != null) {
            opened.destroy();
        }
    }

    @Test
    public void entryOpensThePermissionScreenThenTheGame() {
        SGSplashActivity splash = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        ShadowActivity.IntentForResult started = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(SGCheckPermissionsActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(10027, started.requestCode);
        // Feeding back 10029 makes the entry screen start the activity named by that class-name
        // string and then finish.
        shadowOf(splash).receiveResult(started.intent, 10029, null);
        assertEquals("com.h5wd.sdk.MainActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        SGSplashActivity denied = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        // After 10028 the entry screen finishes. The loop then checks that anything else it
        // started is only the permission screen, never the game.
        shadowOf(denied).receiveResult(shadowOf(denied).getNextStartedActivityForResult().intent, 10028, null);
        assertTrue(denied.isFinishing());
        for (Intent next; (next = shadowOf(denied).getNextStartedActivity()) != null; ) {
            assertEquals(SGCheckPermissionsActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void entrySkipsTheScreenWhenSavedAndObeysTheCustomDialog() {
        // A saved isDisablePermission flag sends the entry screen straight to the game, with no
        // permission screen.
        ImageUtils.setSharePreferences(app, "isDisablePermission", true);
        SGSplashActivity splash = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        assertEquals("com.h5wd.sdk.MainActivity", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The custom dialog picks exit at once, so the entry screen sets 10028, finishes and
        // starts nothing. The finally block clears this static hook so later tests get the default
        // dialogs.
        SGPopupActivity.customDialog = (activity, onContinue, onExit) -> onExit.run();
        try {
            SGSplashActivity exited = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
            assertEquals(10028, shadowOf(exited).getResultCode());
            assertTrue(exited.isFinishing());
            assertNull(shadowOf(exited).getNextStartedActivity());
        } finally {
            SGPopupActivity.customDialog = null;
        }
    }

    @Test
    public void permissionScreenAsksPrivacyThenPurviewThenTheSystem() throws Exception {
        SGCheckPermissionsActivity screen = openPermissionScreen();
        // The purview dialog appears only after privacy is accepted. Accepting both leads to the
        // system permission request with code 10027.
        click(awaitDialog(null, "sg_privacy_text"), DialogInterface.BUTTON_POSITIVE);
        click(awaitDialog(null, "sg_purview_text"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(10027, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Robolectric does not answer the request by itself. The test therefore grants the
        // permissions and then delivers the result, where 0 in each slot is PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(10027, PERMISSIONS, new int[]{0, 0});
        assertEquals(10029, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        // A full pass through both dialogs and the grant leaves both first-run flags set in shared
        // preferences.
        assertTrue(ImageUtils.getBooleanKeyForValue(app, "zentavo_is_first_open"));
        assertTrue(ImageUtils.getBooleanKeyForValue(app, "first_PERMISSION"));
    }

    @Test
    public void privacyExitEndsBothScreensAndTheProcess() throws Exception {
        SGSplashActivity splash = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Built from the intent the entry screen sent. Declining privacy then finishes this screen
        // and the entry screen and kills the process.
        SGCheckPermissionsActivity screen = Robolectric.buildActivity(SGCheckPermissionsActivity.class, intent).setup().get();
        click(awaitDialog(null, "sg_privacy_text"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertTrue(splash.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void deniedPermissionsOfferTheSettingsThenQuit() throws Exception {
        // With both first-run flags already set, the privacy and purview dialogs are skipped and
        // the screen goes straight to the system request, which the await waits for.
        ImageUtils.setSharePreferences(app, "zentavo_is_first_open", true);
        ImageUtils.setSharePreferences(app, "first_PERMISSION", true);
        SGCheckPermissionsActivity screen = openPermissionScreen();
        await(() -> shadowOf(screen).getLastRequestedPermission() != null);
        // -1 in each slot is PERMISSION_DENIED.
        screen.onRequestPermissionsResult(10027, PERMISSIONS, new int[]{-1, -1});
        // Counts the setting requests so far. A pause and resume after the denial must not fetch
        // settings again, and the short real sleep gives any such request time to arrive before
        // the count is compared.
        int asked = server.received("setting").size();
        opened.pause().resume();
        Thread.sleep(300);
        assertEquals(asked, server.received("setting").size());
        // The positive button of the help dialog opens the app details settings page for a result.
        click(awaitDialog(null, "sg_help_text"), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // Kept so that awaitDialog waits for a new dialog rather than returning the one just
        // clicked.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Coming back from settings with the permissions still denied shows the help dialog again.
        // Declining it ends the screen with 10028.
        shadowOf(screen).receiveResult(settings.intent, 0, null);
        AlertDialog again = awaitDialog(first, "sg_help_text");
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(10028, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionScreenInANewProcessKeepsItsPermissions() throws Exception {
        SGSplashActivity splash = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
        // Clears the static permission list and sets the static layout id to -1, as a screen would
        // find them in a new process. A result for request 10030 must then leave the screen open.
        ReflectionHelpers.setStaticField(SGCheckPermissionsActivity.class, "needPermissions", null);
        SGR.layout.sg_check_permissions = -1;
        opened = Robolectric.buildActivity(SGCheckPermissionsActivity.class, intent).setup();
        shadowOf(opened.get()).callOnActivityResult(10030, 0, null);
        assertFalse(opened.get().isFinishing());
    }

    @Test
    public void uncheckedPermissionsCountAsGrantedAndAreRemembered() throws Exception {
        // With this meta-data flag false, denied results still yield 10029. The next entry screen
        // then goes directly to the game, which shows the outcome was saved.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putBoolean("ZENTAVO_CHECK_PERMISSIONS", false);
        ImageUtils.setSharePreferences(app, "zentavo_is_first_open", true);
        ImageUtils.setSharePreferences(app, "first_PERMISSION", true);
        SGCheckPermissionsActivity screen = openPermissionScreen();
        await(() -> shadowOf(screen).getLastRequestedPermission() != null);
        screen.onRequestPermissionsResult(10027, PERMISSIONS, new int[]{-1, -1});
        assertEquals(10029, shadowOf(screen).getResultCode());
        SGSplashActivity next = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        assertEquals("com.h5wd.sdk.MainActivity", shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsErrorIsShown() throws Exception {
        // With the server stopped, the settings request fails and the screen shows a dialog whose
        // message carries the connection error text.
        server.stop();
        openPermissionScreen();
        AlertDialog notice = awaitDialog(null, null);
        assertTrue(shadowOf(notice).getMessage().toString().contains("Connection refused"));
    }

    @Test
    public void checkPermissionsReportsOrOpensTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> codes = new ArrayList<Integer>();
        SGSDKCallBack listener = new SGSDKCallBack() {
            @Override
            public void onPermissionsResult(int code) {
                codes.add(code);
            }

            @Override
            public void onInitResult(int code) {
                codes.add(code);
            }
        };
        // The permissions are not granted yet, so checkPermissions starts the permission screen
        // for a result.
        SGAPI.getInstance().checkPermissions(activity, listener);
        assertEquals(SGCheckPermissionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Forwarding 10029 for request 10027 through SGAPI.onActivityResult yields two callback
        // codes, -270 then 0, in that order.
        SGAPI.getInstance().onActivityResult(10027, 10029, null, activity);
        await(() -> codes.size() == 2);
        assertEquals("[-270, 0]", codes.toString());

        // Once READ_PHONE_STATE is granted, checkPermissions reports -280 right away; the assert
        // that follows runs with no await.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SGAPI.getInstance().checkPermissions(activity, listener);
        assertEquals(-280, (int) codes.get(2));
    }

    @Test
    public void backgroundIsLaidFromColourDrawableAndUrl() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An empty URL adds nothing to the content view.
        SGH5BackgroundHandle.getInstance().initNetWorkBackground(activity, "");
        assertEquals(0, content.getChildCount());
        // The colour overload adds one ImageView whose background is a ColorDrawable of that
        // colour. hideBackground removes it again.
        SGH5BackgroundHandle.getInstance().initBackground(activity, 0xff336699);
        ImageView view = (ImageView) content.getChildAt(0);
        assertEquals(0xff336699, ((ColorDrawable) view.getBackground()).getColor());
        SGH5BackgroundHandle.getInstance().hideBackground(activity);
        assertEquals(0, content.getChildCount());

        // The drawable overload is fed the resource found by the name sg_h5_background.
        SGH5BackgroundHandle.getInstance().initBackground(activity, app.getResources().getDrawable(
                app.getResources().getIdentifier("sg_h5_background", "drawable", app.getPackageName())));
        assertEquals(1, content.getChildCount());
        SGH5BackgroundHandle.getInstance().hideBackground(activity);

        // Serves an 8 by 8 PNG on loopback. Port 0 lets the system pick a free port, which is read
        // back for the URL.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/bg.png", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
            exchange.sendResponseHeaders(200, png.size());
            OutputStream out = exchange.getResponseBody();
            png.writeTo(out);
            out.close();
        });
        images.start();
        try {
            SGH5BackgroundHandle.getInstance().initNetWorkBackground(activity,
                    "http://localhost:" + images.getAddress().getPort() + "/bg.png");
            ImageView loaded = (ImageView) content.getChildAt(0);
            // Gives the view a 100 by 100 layout, then polls, because its drawable is set
            // asynchronously.
            loaded.layout(0, 0, 100, 100);
            await(() -> loaded.getDrawable() != null);
        } finally {
            // The finally block stops the image server and removes the view even when the wait
            // times out.
            images.stop(0);
            SGH5BackgroundHandle.getInstance().hideBackground(activity);
        }
    }

    /** The permission screen as the entry screen starts it. */
    private SGCheckPermissionsActivity openPermissionScreen() {
        SGSplashActivity splash = Robolectric.buildActivity(SGSplashActivity.class).setup().get();
        // Reuses the intent the entry screen passed to startActivityForResult, so the screen gets
        // the same extras. The controller is kept in opened for tearDown.
        Intent intent = shadowOf(splash).getNextStartedActivityForResult().intent;
        opened = Robolectric.buildActivity(SGCheckPermissionsActivity.class, intent).setup();
        return opened.get();
    }

    /** Waits for a dialog other than previous, showing the named string when one is given. */
    private AlertDialog awaitDialog(AlertDialog previous, String message) throws Exception {
        // The latest dialog must differ from previous and be showing. When previous is null, any
        // showing dialog counts.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (message != null) {
            // message is a string resource name. It is resolved in the app package and compared
            // with the dialog's text.
            assertEquals(app.getString(app.getResources().getIdentifier(message, "string", app.getPackageName())),
                    shadowOf(dialog).getMessage().toString());
        }
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the click posted on the main looper, so the next dialog or result is in
        // place when the caller checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }
}
