/*
 * Acts as the game-facing entry point of the SDK. It routes each call either to SGChannelAPI or to
 * SGOtherChannelApi, depending on whether SGOtherChannelApi.getKey() returns 1. Most
 * Activity-based calls are wrapped in runUiThread so the underlying SDKs run on the main thread.
 * Activity lifecycle methods always reach SGConnectSDK and, when the key is not 1,
 * SGOtherChannelApi as well. Shared state lives in the lazily created singleton: the Activity
 * captured during initialization and the static listener that carries permission results from
 * checkPermissions into onActivityResult.
 */
package com.zentavo.mobile;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDK;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.activity.SGCheckPermissionsActivity;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.floatView.SGNewFloatView;
import com.zentavo.mobile.floatView.onlistener.SGFloatViewOnTouch;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.mobile.utils.PermissionsChecker;
import com.zentavo.mobile.utils.SGChannels;
import com.zentavo.mobile.utils.SGUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SGAPI {

    /*
    * 屏幕方向（横屏、竖屏、自适应）
    * */
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;//设置为横屏
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;// 设置为竖屏
    public static final int SCREEN_ORIENTATION_AUTO = 4;//设置为自适应

    /**
     * Written by checkPermissions and read by onActivityResult once the permission screen returns,
     * so checkPermissions must run before that result arrives for initialization to continue.
     */
    public static SGSDKCallBack listener;

    /**
     * The same array is both tested by lacksPermissions and handed to the permission activity, so
     * adding an entry here changes both the check and the request.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,//手机状态
    };

    /**
     * Created on the first getInstance call and kept for the process lifetime, so mActivity and
     * mPermissionsChecker persist across calls.
     */
    private static SGAPI instance = null; //静态SGAPI的实例
    /**
     * Assigned only inside initSgSDK's UI-thread runnable; onPause, onResume and isDebugModel read
     * it, so they see null until that runnable has run.
     */
    private Activity mActivity;
    private PermissionsChecker mPermissionsChecker;
    private final String mVersion = "1.1.0";

    public Activity getmActivity() {
        return mActivity;
    }

    private SGAPI() {
    }

    // 返回一个SGAPI的实例
    public static SGAPI getInstance() {
        // Lazy creation with no locking; callers are expected to reach this from one thread.
        if (instance == null) {
            instance = new SGAPI();
        }
        return instance;
    }

    //登出
    public void logout(Context context, ZentaVoCallBackListener.OnCallbackListener listener) {
        // Hands the Context overload straight to SGControlCenter, unlike the Activity overload
        // below, which routes by channel key on the UI thread.
        SGControlCenter.getInstance().logout(context, listener);
    }

    /**
     * Activity.runOnUiThread runs the task immediately when already on the main thread and
     * otherwise posts it, so code after a wrapped call may run before the task does.
     */
    private void runUiThread(final Activity activity, Runnable r) {
        activity.runOnUiThread(r);
    }

    //初始化sdk
    public void initSDK(final Activity activity, final SGSDKCallBack listener) {
        // A key of 1 selects this SDK's own initialization; any other value hands initialization
        // and the listener entirely to SGOtherChannelApi.
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().initSDK(activity, listener);
        } else {
            initSgSDK(activity, listener);
        }
    }

    /**
     * 初始化SDK
     * @param activity
     * @param listener
     */
    public void initSgSDK(final Activity activity, final SGSDKCallBack listener) {
        // Wraps the caller's listener so every event is forwarded to it unchanged, while login,
        // logout and real-name events also drive SDK UI such as the H5 background, popups and the
        // float view.
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                SGChannelAPI.getInstance().initSDK(activity, new SGSDKCallBack() {
                    // Per-wrapper flag linking a login that showed the real-name background to the
                    // later onRealNameResult that must hide it.
                    private boolean isShowBackground;

                    @Override
                    public void onInitResult(int code) {
                        super.onInitResult(code);
                        listener.onInitResult(code);
                    }

                    @Override
                    public void onInitUserPluginResult(int code) {
                        super.onInitUserPluginResult(code);
                        listener.onInitUserPluginResult(code);
                    }

                    @Override
                    public void onLogoutResult(int code) {
                        super.onLogoutResult(code);
                        // The game listener is told first, then any running popup task is closed
                        // and the float view is dismissed, so the game sees the logout before the
                        // SDK tears its UI down.
                        listener.onLogoutResult(code);
                        //关闭正在运行的弹窗任务
                        SGControlCenter.getInstance().closeIfThePopupTaskIsRunning();
                        //隐藏悬浮窗
                        SGNewFloatView.getInstance().dismiss();
                    }

                    @Override
                    public void onExit() {
                        super.onExit();
                        listener.onExit();
                    }

                    @Override
                    public void onLoginResult(SGToken sgToken) {
                        super.onLoginResult(sgToken);
                        // Example: if realname_switch is 2 and the session age is 0, the
                        // background is prepared; if the switch is 0 or the age is non-zero, the
                        // block is skipped and the flag stays false.
                        if ((ImageUtils.getIntKeyForValue(activity, "realname_switch") == 1
                                || ImageUtils.getIntKeyForValue(activity, "realname_switch") == 2)
                                && SGBaseInfo.gSessionObj.getAge() == 0) {
                            isShowBackground = true;
                            try {
                                // A value of -1 means the drawable resource id was not resolved,
                                // so no background is shown; a missing drawable or any exception
                                // also clears the flag.
                                if (SGR.drawable.sg_h5_background == -1) {
                                    isShowBackground = false;
                                } else {
                                    Drawable drawable = activity.getResources().getDrawable(SGR.drawable.sg_h5_background);
                                    if (drawable == null) {
                                        isShowBackground = false;
                                    } else {
                                        SGH5BackgroundHandle.getInstance().initBackground(activity, drawable);
                                    }
                                }
                            } catch (Exception e) {
                                isShowBackground = false;
                                e.printStackTrace();
                            }
                        }
                        // Reached in every case, after any background setup, so the game always
                        // gets the token whether or not the background was shown.
                        listener.onLoginResult(sgToken);
                    }

                    @Override
                    public void onPayResult(int code) {
                        super.onPayResult(code);
                        listener.onPayResult(code);
                    }

                    @Override
                    public void onLoginCancel() {
                        super.onLoginCancel();
                        listener.onLoginCancel();
                    }

                    @Override
                    public void onPermissionsResult(int code) {
                        super.onPermissionsResult(code);
                        listener.onPermissionsResult(code);
                    }

                    @Override
                    public void onRealNameResult() {
                        super.onRealNameResult();
                        listener.onRealNameResult();
                        // Hides only a background that this login showed, then resets the flag so
                        // a repeated real-name result does not hide it twice.
                        if (isShowBackground) {
                            SGH5BackgroundHandle.getInstance().hideBackground(activity);
                            isShowBackground = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * 判断权限集合
     *
     * @param activity
     * @param listener
     */
    public void checkPermissions(final Activity activity, final SGSDKCallBack listener) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGLog.i("checkPermissions");
                // A new checker is built on each call from the given activity; the listener is
                // stored statically before the permission screen can return its result.
                mPermissionsChecker = new PermissionsChecker(activity);
                SGAPI.listener = listener;
                // 缺少权限时, 进入权限配置页面
                if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                    // The permission screen's outcome arrives later in onActivityResult under
                    // request code 10027.
                    startPermissionsActivity(activity);
                } else {
                    // When nothing is missing, no screen is shown and the result code goes
                    // straight to the listener; initialization is left to the caller in this path.
                    listener.onPermissionsResult(-280);
                }
            }
        });

    }

    /**
     * 设置屏幕方向
     */
    public void setScreenOrientation(int screenOrientation) {
        SGControlCenter.getInstance().setScreenOrientation(screenOrientation);
    }

    /**
     * 判断用户是否已经登录
     *
     * @return
     */
    public boolean isLogined(Context context) {
        return SGControlCenter.getInstance().isLogin(context);
    }

    /**
     * 获取sdk获取用户昵称
     *
     * @return
     */
    public String getAccountName(Context context) {
        return SGControlCenter.getInstance().getAccount(context);
    }

    /**
     * 游戏充值功能
     *
     * @param activity    充值界面对应的Activity
     * @param sgPayParams 充值所需要的参数 详情参考 {@link SGPayParams}
     */
    public void pay(final Activity activity, final SGPayParams sgPayParams) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // Same key rule as initSDK: 1 pays through SGChannelAPI, anything else through
                // SGOtherChannelApi.
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().pay(activity, sgPayParams);
                } else {
                    SGOtherChannelApi.getInstance().pay(activity, sgPayParams);
                }
            }
        });
    }

    /**
     * 游戏退出/切换账号
     *
     * @param listener 退出平台时的监听 处理游戏退出或切换账号的回调
     */
    public void setOnExitPlatform(ZentaVoCallBackListener.OnExitPlatformListener listener) {
        SGControlCenter.getInstance().setOnExitPlatform(listener);
    }

    /**
     * 游戏登出
     *
     * @param activity
     * @param listener
     */
    public void logout(final Activity activity, final ZentaVoCallBackListener.OnCallbackListener listener) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                //设置登出监听
                SGConnectSDK.getInstance().setLogOutListener(listener);
                // The listener is registered with SGConnectSDK before routing; only the
                // SGChannelAPI branch also receives the listener directly.
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().logout(activity, listener);
                } else {
                    SGOtherChannelApi.getInstance().logout(activity);
                }
            }
        });
    }

    public void login(final Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().login(activity);
                } else {
                    SGOtherChannelApi.getInstance().login(activity);
                }
            }
        });
    }

    /**
     * 退出，取消掉登录，返回登录状态
     *
     * @param activity
     */
    public void logout(final Activity activity) {
        // Ignores the channel key and always logs out through SGConnectSDK.
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGConnectSDK.getInstance().sdkLogout(activity);
            }
        });
    }

    public void exit(final Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                if (SGOtherChannelApi.getKey() == 1) {
                    SGChannelAPI.getInstance().exit(activity);
                } else {
                    SGOtherChannelApi.getInstance().exit(activity);
                }
            }
        });
    }

    /**
     * 获取sdk获取用户昵称
     *
     * @return
     */
    public String getAccount(Context context) {
        return SGControlCenter.getInstance().getAccount(context);
    }

    public void setRestartWhenSwitchAccount(boolean restartWhenSwitchAccount) {

        SGControlCenter.getInstance().setRestartSwitchAccount(restartWhenSwitchAccount);
    }

    /**
     * 获取sessionId
     *
     * @return
     */
    public String getSessionId(Context context) {
        return SGControlCenter.getInstance().getSessionId(context);
    }

    /**
     * 获取sdk 数据库中存的user_id
     *
     * @return
     */
    public String getUid() {
        return SGControlCenter.getInstance().getUserID();
    }

    public void setRegisterListener(final ZentaVoCallBackListener.OnCallbackListener onRegisterListener) {
        SGControlCenter.getInstance().setRegisterListener(onRegisterListener);
    }

    /**
     * onApplication生命周期方法
     *
     * @param app Application 实例
     */
    public void onAppCreate(Application app) {
        // Records install time in seconds only while the stored value is 0. For example,
        // 1,700,000,000,000 ms is stored as 1,700,000,000, and later launches leave it unchanged.
        if (ImageUtils.getLongKeyForValue(app, "installTime") == 0) {
            ImageUtils.setSharePreferences(app, "installTime", System.currentTimeMillis() / 1000);
        }
        SGSDK.getInstance().onAppCreate(app);
        // SGSDK is created first for every key; the other channel is only added on top when the
        // key is not 1.
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onAppCreate(app);
        }
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        SGSDK.getInstance().onAppAttachBaseContext(app, base);
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        SGSDK.getInstance().onAppConfigurationChanged(app, newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Same float-hint call and code as onResume, made before the underlying SDKs receive the
        // event.
        SGFloatViewOnTouch.getInstance().isFloatHint(false, 10017);
        SGConnectSDK.getInstance().onCreate(savedInstanceState);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onCreate(savedInstanceState);
        }
        SGLog.i("生命周期：：SGAPI.onCreate");
    }

    public void onStart() {
        SGConnectSDK.getInstance().onStart();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onStart();
        }
        SGLog.i("生命周期：：SGAPI.onStart");
    }

    public void onPause() {
        // Reads mActivity, so it depends on initSgSDK having stored an Activity earlier.
        if (SGUtils.getInstance().isOpen(mActivity, "recordOnPause")) {
            SGChannels.getInstance(mActivity).recordOnPause();
        }
        SGFloatViewOnTouch.getInstance().isFloatHint(false, 10002);


        SGConnectSDK.getInstance().onPause();
        if (SGOtherChannelApi.getKey() != 1) {

            SGOtherChannelApi.getInstance().onPause();
        }
        SGLog.i("生命周期：：SGAPI.onPause");
    }

    public void onResume() {
        // The null check lets onResume run safely before initSgSDK has set mActivity; the channel
        // hook is then skipped.
        if (mActivity != null && SGUtils.getInstance().isOpen(mActivity, "onResultInit")) {
            SGChannels.getInstance(mActivity).onResultInit();
        }
        SGFloatViewOnTouch.getInstance().isFloatHint(false, 10017);
        SGConnectSDK.getInstance().onResume();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onResume();
        }
    }

    public void onNewIntent(Intent intent) {
        SGConnectSDK.getInstance().onNewIntent(intent);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onNewIntent(intent);
        }
        SGLog.i("生命周期：：SGAPI.onNewIntent");
    }

    public void onStop() {
        SGConnectSDK.getInstance().onStop();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onStop();
        }
        SGLog.i("生命周期：：SGAPI.onStop");
    }

    public void onDestroy() {
        SGConnectSDK.getInstance().onDestroy();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onDestroy();
        }
        SGLog.i("生命周期：：SGAPI.onDestroy");
    }

    public void onRestart() {
        SGConnectSDK.getInstance().onRestart();
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onRestart();
        }
        SGLog.i("生命周期：：SGAPI.onRestart");
    }

    public void onConfigurationChanged(Configuration config) {
        SGConnectSDK.getInstance().onConfigurationChanged(config);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onConfigurationChanged(config);
        }
        SGLog.i("生命周期：：SGAPI.onConfigurationChanged");
    }

    public void onSaveInstanceState(Bundle outState) {
        SGConnectSDK.getInstance().onSaveInstanceState(outState);
        if (SGOtherChannelApi.getKey() != 1) {
            SGOtherChannelApi.getInstance().onSaveInstanceState(outState);
        }
        SGLog.i("生命周期：：SGAPI.onSaveInstanceState");
    }

    public void onActivityResult(final int requestCode,final int resultCode, final Intent data, final Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGLog.i("onActivityResult1");
                //将权限结果传到初始化页面（10027：权限请求码，10028：拒绝，10029：授予）
                if (requestCode == 10027 && resultCode == 10028) {
                    SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_DENIED to finish activity");
                    activity.finish();
                } else if (requestCode == 10027 && resultCode == 10029) {
                    SGLog.e("REQUEST_PERMISSIONS_CODE and REQUEST_PERMISSIONS_GRANTED to finish activity");
                    if (SGAPI.listener != null) {
                        SGLog.i("listener不为空");
                        SGAPI.listener.onPermissionsResult(-270);
                        //有权限执行初始化步骤
                        SGConnectSDK.getInstance().initSDK(activity, SGAPI.listener);
                    } else {
                        SGLog.i("listener为空");
                    }
                }

                // Both SDKs receive every result, including the permission ones handled above, and
                // unlike the lifecycle methods this does not depend on the channel key.
                SGConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
                SGOtherChannelApi.getInstance().onActivityResult(requestCode,resultCode,data);
                SGLog.i("生命周期：：SGAPI.onActivityResult");
            }
        });
    }

    public void startPermissionsActivity(final Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                SGLog.i("startPermissionsActivity2");
                // Request code 10027 must match the value onActivityResult tests, or the granted
                // and denied branches never fire.
                SGCheckPermissionsActivity.startActivityForResult(activity, 10027, PERMISSIONS);
            }
        });

    }

    /*
    * 上报角色数据
    * */
    public void submitExtendData(final Activity activity, final SGUserExtraData extraData) {
        // The log line runs before the UI post, so a null extraData throws here on the caller's
        // thread.
        SGLog.i(String.format("SGAPI.submitExtendData:\n %s", extraData.toString()));
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                // SGChannelAPI always receives the role data; SGOtherChannelApi receives it as
                // well when the key is not 1, unlike pay and login, which pick only one.
                SGChannelAPI.getInstance().submitExtendData(activity, extraData);
                if (SGOtherChannelApi.getKey() != 1) {
                    SGOtherChannelApi.getInstance().submitExtendData(activity, extraData);
                }


            }
        });
    }

    public void savePlatformType(final Activity activity) {
        runUiThread(activity, new Runnable() {
            @Override
            public void run() {
                int channelId = SGHttpUtils.getIntFromMetaData(activity, "ZENTAVO_CHANNELID");
                // A channel id of 0 is saved as 1 and any other value as-is. For example, 0
                // becomes 1 and 7 stays 7.
                ImageUtils.setSharePreferences(activity, "zentavo_login_platformType", channelId == 0 ? 1 : channelId);
            }
        });
    }

    /**
     * 获取当前平台类型
     *
     * @return
     */
    public String getPlatformType(Activity activity) {
        // Returns the saved int as a string, for example "1" after savePlatformType stored a zero
        // channel id.
        return "" + ImageUtils.getIntKeyForValue(activity, "zentavo_login_platformType");
    }

    public void printVersion() {
        SGLog.i("version", "v" + mVersion);
    }

    public void isDebugModel(boolean isDebugModel) {
        // Writes through mActivity, so it needs a prior initSgSDK.
        ImageUtils.setSharePreferences(mActivity, "isDebug", isDebugModel);
    }

    /*
    * 关闭Android P隐藏API警告弹窗
    *
    * */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");


            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);

            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same fixed string that printVersion logs with a "v" prefix.
     */
    public String getVersion() {
        return mVersion;
    }


}
