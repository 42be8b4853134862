/*
 * Asks for runtime permissions before the app continues, and reports the outcome to the caller
 * through result codes. A caller uses the static startActivityForResult, which stores the
 * permission list and the caller in static fields, also passes the list as an intent extra, and
 * looks up the help dialog's string ids. On API 23+ with target 23+, each resume while isNeedCheck
 * is true finds the missing permissions. It then fetches remote settings and may show a privacy
 * dialog and a purview dialog, each only until it is accepted once. After that it requests
 * permissions through reflection with code 10027. The result either finishes with the granted
 * code, leaves a retry for the next resume, or opens a settings dialog whose return
 * onActivityResult checks again.
 */
package com.zentavo.mobile.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentavo.mobile.SGControlCenter;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGNoticeDialog;
import com.zentavo.mobile.dialog.SGPrivacyDialog;
import com.zentavo.mobile.dialog.SGPurviewWindowDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PermissionsChecker;
import com.zentavo.sdk.net.service.SystemService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The permission screen: the privacy and permission notices, the system request, and the
 * settings page after a permanent denial.
 */
public class SGCheckPermissionsActivity extends Activity implements SGPrivacyDialog.ClickEvent {

	/**
	 * Result codes set before finishing. SGPopupActivity reads 10028 as denied and 10029 as
	 * granted.
	 */
	private static final int REQUEST_PERMISSIONS_DENIED = 10028;
	private static final int REQUEST_PERMISSIONS_GRANTED = 10029;
	private static final int REQUEST_PERMISSIONS_SETTING = 10030;

	/**
	 * These are static so this instance can read what startActivityForResult stored. onCreate reads
	 * the permissions back from the intent extra when a new process has lost them.
	 */
	protected static String[] needPermissions;

	private static final String EXTRA_PERMISSIONS = "com.zentavo.mobile.permission.extra_permission";

	/**
	 * The activity that started this flow. The privacy dialog's exit path finishes it before
	 * ending the process.
	 */
	private static Activity mActivity;

	/**
	 * Preference value for which the privacy and purview dialogs are shown.
	 */
	final String OPEN = "1";

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Untitled full-screen window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) actionBar.hide();

		LinearLayout llayout = new LinearLayout(this);
		llayout.setBackgroundColor(Color.parseColor("#000000"));
		llayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// A new process after the settings page has lost the ids SGPopupActivity looked up.
		SGR.init(this);
		setContentView(SGR.layout.sg_check_permissions);

		if (needPermissions == null) needPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);


		// Title strip that popupSystemDialog makes visible while the system request is on screen.
		topLayout = findViewById(SGR.id.sg_checkout_per_top_title);

		SGLog.i("permission oncreate");

	}

	protected void onResume() {

		super.onResume();

		SGLog.i("permission onResume");

		// After onResume executes the permission check, enabling permissions may call onResume.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M && isNeedCheck) {
			// This runs on every resume until a denial offers the settings dialog, whose result
			// onActivityResult checks. Runtime permissions only apply on API 23+ with target 23+.
			checkPermissions(needPermissions);
		}

	}

	/**
	 * The static fields are set before the launch so the new instance can read them. The string
	 * ids are looked up after the launch, but showMissingPermissionDialog uses them only once a
	 * system result has arrived. getIdentifier returns 0 for a missing name.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {

		SGLog.i("xxxxxxxx");

		if (permissions == null) {
			SGLog.i("YYYYYYYY");
		}

		needPermissions = permissions;
		mActivity = activity;

		SGLog.i("permission startActivityForResult1" + requestCode);

		Intent intent = new Intent(activity, SGCheckPermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		ActivityCompat.startActivityForResult(activity, intent, requestCode, null);

		SGLog.i("permission startActivityForResult3");

		Resources resources = activity.getResources();
		String packageName = activity.getPackageName();

		SGLog.i("permission startActivityForResult4");

		stringID_help = resources.getIdentifier("sg_help", "string", packageName);
		stringID_help_text = resources.getIdentifier("sg_help_text", "string", packageName);
		stringID_help_quit = resources.getIdentifier("sg_help_quit", "string", packageName);
		stringID_help_setting = resources.getIdentifier("sg_help_setting", "string", packageName);

		SGLog.i("permission startActivityForResult2");

	}

	/**
	 * With nothing missing, it finishes at once with the granted result. Otherwise the dialogs are
	 * decided only inside getSetting's success callback. The error callback shows a notice on the
	 * UI thread and leaves this screen open without asking for anything.
	 */
	private void checkPermissions(String... permissions) {
		List<String> deniedPermissions = findDeniedPermissions(permissions);
		if (deniedPermissions != null && deniedPermissions.size() != 0) {

			SGControlCenter.getInstance().getSetting(this, new Runnable() {
				@Override
				public void run() {

					String isFirstOpen = "zentavo_is_first_open";
					boolean firstOpen = ImageUtils.getBooleanKeyForValue(SGCheckPermissionsActivity.this,isFirstOpen);

					// First run with privacy_window at "1": accepting stores zentavo_is_first_open
					// and goes on to onNext. Exiting finishes both activities and kills the
					// process.
					if(!firstOpen && ImageUtils.getStringKeyForValue(SGCheckPermissionsActivity.this,"privacy_window").equals(OPEN)) {

						SGPrivacyDialog.getInstance(SGCheckPermissionsActivity.this)
								.setNextClickEvent(new SGPrivacyDialog.ClickEvent() {
									@Override
									public void onNext() {

										ImageUtils.setSharePreferences(SGCheckPermissionsActivity.this,isFirstOpen,true);

										SGCheckPermissionsActivity.this.onNext();
									}
								})
								.setExitEvent(new SGPrivacyDialog.ClickEvent() {
									@Override
									public void onNext() {

										finish();
										mActivity.finish();

										 android.os.Process.killProcess(android.os.Process.myPid());

									}
								})
								.show();

					} else {

						SGLog.i("xxx1");

						onNext();
					}

				}
			}, new SystemService.ErrorRunnable() {
				@Override
				public void run(String msg) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							SGNoticeDialog.getInstance(SGCheckPermissionsActivity.this,msg, -1).show();
						}
					});
				}
			});


		} else {

			allPermissionsGranted();
		}
	}

	private LinearLayout topLayout;

	/**
	 * Asks only for the subset that is still missing, with request code 10027, which
	 * onRequestPermissionsResult checks for. Below API 23 or target 23 it does nothing. Any
	 * exception is swallowed, and the screen stays open.
	 */
	private void popupSystemDialog(String... permissions) {
		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {

				List<String> deniedPermissions = findDeniedPermissions(permissions);
				if (deniedPermissions != null && deniedPermissions.size() > 0) {
					Method method = getClass().getMethod("requestPermissions", String[].class, int.class);
					String[] array = deniedPermissions.toArray(new String[deniedPermissions.size()]);
					SGLog.i("array length:" + array.length);

					if (this.topLayout != null) {
						this.topLayout.setVisibility(View.VISIBLE);

					} else {
						this.topLayout.setVisibility(View.GONE);
					}

					method.invoke(this, array, 10027);

				} else {

					allPermissionsGranted();
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * A permission counts as missing when it is not granted or when a rationale should still be
	 * shown. For example, with INTERNET granted and READ_PHONE_STATE refused once, the list is
	 * [READ_PHONE_STATE]. On older platforms the list stays empty, which callers treat as all
	 * granted. If an exception is thrown partway, the list keeps what was found so far.
	 */
	private List<String> findDeniedPermissions(String[] permissions) {
		List<String> denyPermissions = new ArrayList<String>();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {


			try {
				for (String value : permissions) {
					Method checkSelfMethod = getClass().getMethod("checkSelfPermission", String.class);
					Method shouldShowRequestPermissionRationaleMethod = getClass().getMethod("shouldShowRequestPermissionRationale", String.class);
					if ((Integer) checkSelfMethod.invoke(this, value) != PackageManager.PERMISSION_GRANTED || (Boolean) shouldShowRequestPermissionRationaleMethod.invoke(this, value)) {
						denyPermissions.add(value);

					}

				}

			} catch (Throwable t) {

			}
		}

		return denyPermissions;
	}


	/**
	 * Callback for the permission request started with request code 10027.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		SGLog.i("onRequestPermissionsResultabc");
		// Results for other request codes are ignored.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || requestCode != 10027) return;

		// With checks turned off by ZENTAVO_CHECK_PERMISSIONS metadata, any outcome counts as
		// granted. The stored isDisablePermission flag makes SGPopupActivity skip this screen on
		// later launches.
		if (!SGBaseInfo.gCheckPermissions) {
			isNeedCheck = true;
			allPermissionsGranted();
			ImageUtils.setSharePreferences(getBaseContext(), "isDisablePermission", true);
		} else {

			if (!verifyPermissions(grantResults)) {

				isNeedCheck = false;
				// For these two permissions, a refusal with no rationale to show is treated as
				// permanent, so the settings dialog appears. Otherwise isNeedCheck stays true, and
				// the next onResume asks again.
				if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
						&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					showMissingPermissionDialog(this);
					isNeedCheck = false;
				} else {
					isNeedCheck = true;
				}

			} else {

				allPermissionsGranted();
			}
		}
	}

	/**
	 * With every permission granted, finishes with the granted result for the caller.
	 */
	private void allPermissionsGranted() {
		setResult(REQUEST_PERMISSIONS_GRANTED);
		finish();
	}

	private static boolean isPermissionsToShowDialog = false;
	private static int stringID_help;
	private static int stringID_help_text;
	private static int stringID_help_quit;
	private static int stringID_help_setting;

	/**
	 * The static flag stops a second dialog from stacking up. It is cleared when the user opens
	 * settings or when onDestroy runs. The quit button reports 10028 to the caller.
	 */
	private static void showMissingPermissionDialog(final Activity activity) {

		if (isPermissionsToShowDialog) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(stringID_help);
		builder.setMessage(stringID_help_text);

		// 拒绝, 退出应用
		builder.setNegativeButton(stringID_help_quit, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				activity.setResult(REQUEST_PERMISSIONS_DENIED);
				activity.finish();
			}
		});

		builder.setPositiveButton(stringID_help_setting, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// open the app's settings page
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.parse("package:" + activity.getPackageName());
				intent.setData(uri);
				activity.startActivityForResult(intent, REQUEST_PERMISSIONS_SETTING);

				isPermissionsToShowDialog = false;
			}
		});

		builder.setCancelable(false);
		builder.show();

		isPermissionsToShowDialog = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//  check again
		if (requestCode == REQUEST_PERMISSIONS_SETTING) {
			PermissionsChecker permissionsChecker = new PermissionsChecker(this);
			if (permissionsChecker.lacksPermissions(needPermissions) || checkPermissionsSelectNoMorePopUp(this, needPermissions)) {
				showMissingPermissionDialog(this);
			} else {
				allPermissionsGranted();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both flags are static and outlive the instance. Resetting them means the next launch
		// checks on resume and has no dialog marked as showing.
		isPermissionsToShowDialog = false;
		isNeedCheck = true;
	}

	/**
	 * An empty results array counts as all granted.
	 */
	private boolean verifyPermissions(int[] grantResults) {
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true at the first permission that still reports a rationale, and false when none
	 * does.
	 */
	private static boolean checkPermissionsSelectNoMorePopUp(Activity activity, String[] permissions) {
		if (permissions == null) {
			SGLog.i("permissions:::为空");
		}
		SGLog.i("permissions:::" + permissions.length);

		for (String permission : permissions) {
			boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			if (showRequestPermission) {
				SGLog.i("permission = " + permission);
				return true;
			}
		}
		return false;
	}

	/**
	 * Static switch that onResume checks. A permanent refusal turns it off, and onDestroy turns it
	 * back on.
	 */
	private static boolean isNeedCheck =true;

	@Override
	public void onNext() {

		String isFirstOpen = "first_PERMISSION";
		boolean firstOpen = ImageUtils.getBooleanKeyForValue(this,isFirstOpen);

		if(!firstOpen && ImageUtils.getStringKeyForValue(this,"purview_window").equals(OPEN)) {


			SGPurviewWindowDialog.getInstance(this).setOnConfirmEvent(new SGPurviewWindowDialog.ConfirmEvent() {
				@Override
				public void onClick() {

					popupSystemDialog(needPermissions);

					ImageUtils.setSharePreferences(SGCheckPermissionsActivity.this,isFirstOpen,true);

				}
			}).show();


		} else {

			popupSystemDialog(needPermissions);

		}
	}
}
