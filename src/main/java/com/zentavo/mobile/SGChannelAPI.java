package com.zentavo.mobile;

import android.app.Activity;
import android.provider.Settings;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.sdk.net.service.SystemService;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The ZentaVo channel: sign-in, role reports, orders, logout and exit at the SDK's server. Each
 * result goes to the callback SGConnectSDK keeps.
 */
public class SGChannelAPI {

    /** Pay results: the order was paid, or it was not. */
    public static final int PAY_SUCCESS = -62;
    public static final int PAY_FAILED = -61;

    private static SGChannelAPI instance;

    public static SGChannelAPI getInstance() {
        if (instance == null) {
            instance = new SGChannelAPI();
        }
        return instance;
    }

    public void initSDK(Activity activity, SGSDKCallBack listener) {
        SGConnectSDK.getInstance().initSDK(activity, listener);
    }

    /**
     * Signs in with this device's id. A new account tells the register listener; a failed sign-in
     * gives an unsuccessful token.
     */
    public void login(final Activity activity) {
        final SGSDKCallBack listener = SGConnectSDK.getInstance().getListener();
        final String channelId = String.valueOf(SGHttpUtils.getIntFromMateData(activity, "ZENTAVO_CHANNELID"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("channel_id", channelId);
        SystemService.request(activity, "login", params, new SystemService.SuccessRunnable() {
            @Override
            public void run(JSONObject data) {
                SGBaseInfo.gSessionObj = new SGBaseInfo.SessionObj(data.optString("user_id"),
                        data.optString("account"), data.optString("session_token"), data.optInt("age"));
                ZentaVoCallBackListener.OnCallbackListener registerListener = SGControlCenter.getInstance().getRegisterListener();
                if (data.optBoolean("new_account") && registerListener != null) {
                    registerListener.callback(0);
                }
                listener.onLoginResult(new SGToken(true, SGBaseInfo.gSessionObj.getUserId(),
                        SGBaseInfo.gSessionObj.getSessionToken(), channelId));
            }
        }, new SystemService.ErrorRunnable() {
            @Override
            public void run(String msg) {
                SGLog.e("login: " + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginResult(new SGToken(false, "", "", channelId));
                    }
                });
            }
        });
    }

    /** Sends the role data to the server, which keeps it. */
    public void submitExtendData(Activity activity, SGUserExtraData extraData) {
        Map<String, String> params = extraData.toMap();
        params.put("user_id", SGBaseInfo.gSessionObj.getUserId());
        SystemService.request(activity, "role", params, new SystemService.SuccessRunnable() {
            @Override
            public void run(JSONObject data) {
                SGLog.i("role data reported");
            }
        }, new SystemService.ErrorRunnable() {
            @Override
            public void run(String msg) {
                SGLog.e("role data: " + msg);
            }
        });
    }

    /** Sends the order: -62 when the server answers it paid, -61 otherwise. */
    public void pay(final Activity activity, SGPayParams payParams) {
        final SGSDKCallBack listener = SGConnectSDK.getInstance().getListener();
        Map<String, String> params = payParams.toMap();
        params.put("user_id", SGBaseInfo.gSessionObj.getUserId());
        SystemService.request(activity, "order", params, new SystemService.SuccessRunnable() {
            @Override
            public void run(JSONObject data) {
                listener.onPayResult(data.optBoolean("paid") ? PAY_SUCCESS : PAY_FAILED);
            }
        }, new SystemService.ErrorRunnable() {
            @Override
            public void run(String msg) {
                SGLog.e("pay: " + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPayResult(PAY_FAILED);
                    }
                });
            }
        });
    }

    public void logout(Activity activity, ZentaVoCallBackListener.OnCallbackListener listener) {
        SGControlCenter.getInstance().logout(activity, listener);
    }

    /** Tells the game's exit listener, if any, then the SDK's callback. */
    public void exit(Activity activity) {
        ZentaVoCallBackListener.OnExitPlatformListener onExitPlatform = SGControlCenter.getInstance().getOnExitPlatform();
        if (onExitPlatform != null) {
            onExitPlatform.onExitPlatform();
        }
        SGConnectSDK.getInstance().getListener().onExit();
    }
}
