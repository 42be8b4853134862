/*
 * Entry activity that sets up SDK state and then makes sure INTERNET and READ_PHONE_STATE are
 * granted before moving on. After init, a host-supplied dialog, if one is set, can either continue
 * or end with the denied code. When permissions are missing and checks were not turned off
 * earlier, it launches SGCheckPermissionsActivity. Otherwise it calls onActivityResult itself with
 * the granted code. Both paths end in onActivityResult, where a denial finishes this activity and
 * a grant starts the main activity, looked up by class name, and then finishes.
 */
package com.zentavo.mobile.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PermissionsChecker;
import com.zentavo.mobile.utils.SGChannels;
import com.zentavo.mobile.utils.SGUtils;

public class SGPopupActivity extends Activity {

    private static final int REQUEST_PERMISSIONS_CODE = 10027;
    private static final int REQUEST_PERMISSIONS_DENIED = 10028;
    private static final int REQUEST_PERMISSIONS_GRANTED = 10029;

    /**
     * Permissions checked here and passed as the list SGCheckPermissionsActivity requests.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
    };

    private static String MY_SCHEME;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs first so SGR ids are resolved and SGBaseInfo.gCheckPermissions is set before any
        // permission result is handled.
        init();


        LinearLayout llayout = new LinearLayout(this);
        llayout.setBackgroundColor(Color.parseColor("#000000"));
        llayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // Untitled full-screen window
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) actionBar.hide();

        // requestWindowFeature must come before setContentView, so the layout is set only after
        // the window flags.
        setContentView(llayout);

        // The continue callback runs the permission step. The exit callback finishes with the
        // denied code.
        if (customDialog == null) {
            startPermissionsActivity(this);
        } else {
            customDialog.showDialog(this, new Runnable() {
                @Override
                public void run() {
                    startPermissionsActivity(SGPopupActivity.this);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    setResult(REQUEST_PERMISSIONS_DENIED);
                    finish();
                }
            });
        }

    }


    /**
     * Static hook that the host assigns before this activity is created. It stays set for later
     * launches.
     */
    public static CustomPopupDialog customDialog;

    private void init() {
        SGR.init(this);

        SGConnectSDK.getInstance().setGameInfo(SGPopupActivity.this, false);

        SGAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        try {
            // Defaults to true when the metadata key is absent. On an exception, the previous
            // value is kept.
            SGBaseInfo.gCheckPermissions = SGHttpUtils.getBooleanFromMetaData(SGPopupActivity.this, "ZENTAVO_CHECK_PERMISSIONS", true);
        } catch (Exception ex) {
            SGLog.e(ex.getMessage());
        }

        SGConnectSDK.getInstance().setActivity(this);

        if(SGUtils.getInstance().isOpen(SGPopupActivity.this, "getChannel")){
			SGChannels.getInstance(this).getChannel();
		}

    }

    public interface CustomPopupDialog {
        void showDialog(Activity activity, Runnable onContinue, Runnable onExit);
    }

    /**
     * Skips the check screen when nothing is missing or when an earlier run with checks off stored
     * isDisablePermission. It then feeds the granted code straight into onActivityResult so both
     * paths share one exit.
     */
    public void startPermissionsActivity(Activity activity) {
        PermissionsChecker permissionsChecker = new PermissionsChecker(activity);
        if (permissionsChecker.lacksPermissions(PERMISSIONS) && !ImageUtils.getBooleanKeyForValue(activity, "isDisablePermission")) {
            SGLog.i("SGCheckPermissionsActivity1");
            SGCheckPermissionsActivity.startActivityForResult(activity, REQUEST_PERMISSIONS_CODE, PERMISSIONS);
        } else {
            onActivityResult(REQUEST_PERMISSIONS_CODE, REQUEST_PERMISSIONS_GRANTED, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other pairing does nothing and leaves this activity open. For example, backing out
        // of the check screen returns RESULT_CANCELED (0), which matches neither branch.
        if (requestCode == REQUEST_PERMISSIONS_CODE && resultCode == REQUEST_PERMISSIONS_DENIED) {
            SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
            finish();
        } else if (requestCode == REQUEST_PERMISSIONS_CODE && resultCode == REQUEST_PERMISSIONS_GRANTED) {
            SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
            Intent intent;
            try {
                // If the class cannot be loaded, the stack trace is printed and this activity
                // stays open.
                intent = new Intent(this, Class.forName("com.Company.atm.HMLAtmMainActivity"));
                startActivity(intent);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
