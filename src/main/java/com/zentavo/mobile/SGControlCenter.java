package com.zentavo.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
import com.zentavo.sdk.net.service.SystemService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The SDK's account state and settings: the session, logout, and the listeners the game sets.
 */
public class SGControlCenter {

    /** Logout results: a session was ended, or nobody was signed in. */
    public static final int LOGOUT_SUCCESS = -81;
    public static final int LOGOUT_NOT_LOGGED_IN = -82;

    private static SGControlCenter instance;
    private ZentaVoCallBackListener.OnExitPlatformListener onExitPlatform;
    private ZentaVoCallBackListener.OnCallbackListener registerListener;
    private boolean restartSwitchAccount;

    public static SGControlCenter getInstance() {
        if (instance == null) {
            instance = new SGControlCenter();
        }
        return instance;
    }

    /**
     * Fetches the settings and stores each one: numbers as ints, the rest as text. onDone runs on
     * the UI thread; onError is told the message on the request's thread.
     */
    public void getSetting(final Context context, final Runnable onDone, SystemService.ErrorRunnable onError) {
        SystemService.request(context, "setting", new HashMap<String, String>(), new SystemService.SuccessRunnable() {
            @Override
            public void run(JSONObject data) {
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = data.opt(key);
                    if (value instanceof Number) {
                        ImageUtils.setSharePreferences(context, key, ((Number) value).intValue());
                    } else {
                        ImageUtils.setSharePreferences(context, key, String.valueOf(value));
                    }
                }
                onDone.run();
            }
        }, onError);
    }

    /**
     * Ends the session. The listener given and the SDK's callback are told -81, or -82 when nobody
     * was signed in. After a logout, the app starts again when the game asked for it.
     */
    public void logout(Context context, ZentaVoCallBackListener.OnCallbackListener listener) {
        int code = LOGOUT_NOT_LOGGED_IN;
        if (SGBaseInfo.gSessionObj.isLogin()) {
            SGBaseInfo.gSessionObj = new SGBaseInfo.SessionObj();
            code = LOGOUT_SUCCESS;
        }
        SGLog.i("logout " + code);
        if (listener != null) {
            listener.callback(code);
        }
        SGSDKCallBack callBack = SGConnectSDK.getInstance().getListener();
        if (callBack != null) {
            callBack.onLogoutResult(code);
        }
        if (code == LOGOUT_SUCCESS && restartSwitchAccount) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        }
    }

    /** Finishes the entry screen that SGConnectSDK keeps, if it is still running. */
    public void closeIfThePopupTaskIsRunning() {
        Activity activity = SGConnectSDK.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** No screen of this project reads an orientation, so it is not kept. */
    public void setScreenOrientation(int screenOrientation) {
    }

    public boolean isLogin(Context context) {
        return SGBaseInfo.gSessionObj.isLogin();
    }

    public String getAccount(Context context) {
        return SGBaseInfo.gSessionObj.getAccount();
    }

    public String getSessionId(Context context) {
        return SGBaseInfo.gSessionObj.getSessionToken();
    }

    public String getUserID() {
        return SGBaseInfo.gSessionObj.getUserId();
    }

    public ZentaVoCallBackListener.OnExitPlatformListener getOnExitPlatform() {
        return onExitPlatform;
    }

    public void setOnExitPlatform(ZentaVoCallBackListener.OnExitPlatformListener onExitPlatform) {
        this.onExitPlatform = onExitPlatform;
    }

    public ZentaVoCallBackListener.OnCallbackListener getRegisterListener() {
        return registerListener;
    }

    public void setRegisterListener(ZentaVoCallBackListener.OnCallbackListener registerListener) {
        this.registerListener = registerListener;
    }

    public void setRestartSwitchAccount(boolean restartSwitchAccount) {
        this.restartSwitchAccount = restartSwitchAccount;
    }
}
