/*
 * Runs the account and payment calls through SystemService, each as a named request (login,
 * realname, role, order) with a text map of parameters. Login fills the shared session in
 * SGBaseInfo, and role reports and orders read the user id from it, so login must have run for
 * them to carry the signed-in user. Results go to the callback SGConnectSDK holds, fetched when
 * each call starts; error handlers move those results onto the UI thread with runOnUiThread.
 * Logout and exit go through SGControlCenter and its listeners.
 */
package com.zentavo.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.game.sdk.utils.SGHttpUtils;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.base.SGR;
import com.zentavo.mobile.dialog.SGNoticeDialog;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ImageUtils;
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

    /**
     * Created on the first getInstance call; it holds no state of its own, since all of it lives
     * in SGConnectSDK, SGControlCenter and SGBaseInfo.
     */
    private static SGChannelAPI instance;

    public static SGChannelAPI getInstance() {
        if (instance == null) {
            instance = new SGChannelAPI();
        }
        return instance;
    }

    /**
     * Only stores the callback and fetches the settings; login reads realname_switch from those
     * stored settings, so init should finish first.
     */
    public void initSDK(Activity activity, SGSDKCallBack listener) {
        SGConnectSDK.getInstance().initSDK(activity, listener);
    }

    /**
     * Signs in with this device's id. A new account tells the register listener; a failed sign-in
     * gives an unsuccessful token. When realname_switch is 1 or 2 and the session's age is 0, the
     * real-name step follows the login result.
     */
    public void login(final Activity activity) {
        final SGSDKCallBack listener = SGConnectSDK.getInstance().getListener();
        // The channel id meta-data as text; an absent entry gives "0".
        final String channelId = String.valueOf(SGHttpUtils.getIntFromMetaData(activity, "ZENTAVO_CHANNELID"));
        Map<String, String> params = new HashMap<String, String>();
        // The device's ANDROID_ID and the channel id are all this request sends; no player input
        // is involved.
        params.put("device_id", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("channel_id", channelId);
        SystemService.request(activity, "login", params, new SystemService.SuccessRunnable() {
            @Override
            public void run(JSONObject data) {
                // Replaces the session with the answer's fields; optString gives "" and optInt
                // gives 0 for a missing field, so an answer without age leaves age at 0.
                SGBaseInfo.gSessionObj = new SGBaseInfo.SessionObj(data.optString("user_id"),
                        data.optString("account"), data.optString("session_token"), data.optInt("age"));
                ZentaVoCallBackListener.OnCallbackListener registerListener = SGControlCenter.getInstance().getRegisterListener();
                // The register listener hears 0 only when the server marks the account new and the
                // game has set a listener; it is told before the login result.
                if (data.optBoolean("new_account") && registerListener != null) {
                    registerListener.callback(0);
                }
                listener.onLoginResult(new SGToken(true, SGBaseInfo.gSessionObj.getUserId(),
                        SGBaseInfo.gSessionObj.getSessionToken(), channelId));
                // realname_switch comes from the settings getSetting stored. Example: switch 1
                // with age 0 opens the real-name dialog after onLoginResult, while switch 0, or
                // age 18, opens nothing.
                int realNameSwitch = ImageUtils.getIntKeyForValue(activity, "realname_switch");
                if ((realNameSwitch == 1 || realNameSwitch == 2) && SGBaseInfo.gSessionObj.getAge() == 0) {
                    showRealName(activity, listener);
                }
            }
        }, new SystemService.ErrorRunnable() {
            @Override
            public void run(String msg) {
                SGLog.e("login: " + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed sign-in still gives the channel id, with an empty user and
                        // token and isSuc false.
                        listener.onLoginResult(new SGToken(false, "", "", channelId));
                    }
                });
            }
        });
    }

    /**
     * Asks for the player's real name and ID number and sends them to the server. Its answer's age
     * becomes the session's, then the callback has onRealNameResult; on an error the step is shown
     * again under a notice with the message.
     */
    private void showRealName(final Activity activity, final SGSDKCallBack listener) {
        // Two new, empty fields each time, so a step repeated after an error starts blank.
        final EditText name = new EditText(activity);
        name.setHint(SGR.getId(activity, "sg_realname_name", "string"));
        final EditText idNumber = new EditText(activity);
        idNumber.setHint(SGR.getId(activity, "sg_realname_id_number", "string"));
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(name);
        fields.addView(idNumber);
        // Not cancelable, so back or a tap outside can't close it; the submit button is the only
        // way forward.
        new AlertDialog.Builder(activity)
                .setTitle(SGR.getId(activity, "sg_realname_title", "string"))
                .setMessage(SGR.getId(activity, "sg_realname_text", "string"))
                .setView(fields)
                .setPositiveButton(SGR.getId(activity, "sg_realname_submit", "string"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("user_id", SGBaseInfo.gSessionObj.getUserId());
                        params.put("name", name.getText().toString());
                        params.put("id_number", idNumber.getText().toString());
                        SystemService.request(activity, "realname", params, new SystemService.SuccessRunnable() {
                            @Override
                            public void run(JSONObject data) {
                                SGBaseInfo.SessionObj session = SGBaseInfo.gSessionObj;
                                // Only age changes; the user id, account and token are carried
                                // over from the session as it stands when the answer arrives.
                                SGBaseInfo.gSessionObj = new SGBaseInfo.SessionObj(session.getUserId(),
                                        session.getAccount(), session.getSessionToken(), data.optInt("age"));
                                listener.onRealNameResult();
                            }
                        }, new SystemService.ErrorRunnable() {
                            @Override
                            public void run(final String msg) {
                                SGLog.e("realname: " + msg);
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A new dialog is built, since the old one closed when its
                                        // button was pressed; the notice is shown after it.
                                        showRealName(activity, listener);
                                        SGNoticeDialog.getInstance(activity, msg, -1).show();
                                    }
                                });
                            }
                        });
                    }
                })
                .setCancelable(false)
                .show();
    }

    /** Sends the role data to the server, which keeps it. */
    public void submitExtendData(Activity activity, SGUserExtraData extraData) {
        Map<String, String> params = extraData.toMap();
        // toMap gave a fresh map, so adding user_id doesn't touch extraData.
        params.put("user_id", SGBaseInfo.gSessionObj.getUserId());
        SystemService.request(activity, "role", params, new SystemService.SuccessRunnable() {
            @Override
            public void run(JSONObject data) {
                // The game gets no callback either way; success and failure are only logged.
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
                // Example: {"paid":true} gives -62, while a false or missing paid gives -61.
                listener.onPayResult(data.optBoolean("paid") ? PAY_SUCCESS : PAY_FAILED);
            }
        }, new SystemService.ErrorRunnable() {
            @Override
            public void run(String msg) {
                SGLog.e("pay: " + msg);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request counts as unpaid, so the game sees -61 both for a
                        // refused order and for one that never reached the server.
                        listener.onPayResult(PAY_FAILED);
                    }
                });
            }
        });
    }

    public void logout(Activity activity, ZentaVoCallBackListener.OnCallbackListener listener) {
        // SGControlCenter.logout tells this listener and then the SDK callback, and may restart
        // the app.
        SGControlCenter.getInstance().logout(activity, listener);
    }

    /** Tells the game's exit listener, if any, then the SDK's callback. */
    public void exit(Activity activity) {
        ZentaVoCallBackListener.OnExitPlatformListener onExitPlatform = SGControlCenter.getInstance().getOnExitPlatform();
        if (onExitPlatform != null) {
            // The game's own exit listener runs before onExit reaches the SDK callback.
            onExitPlatform.onExitPlatform();
        }
        SGConnectSDK.getInstance().getListener().onExit();
    }
}
