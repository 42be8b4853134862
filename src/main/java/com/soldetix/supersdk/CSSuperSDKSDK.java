/*
 * Bridges the game-facing LYSDK layer to the SGAPI channel SDK. initSDK registers one
 * SGSDKCallBack that turns channel init, login, logout, pay and exit events into LYSDK.onResult
 * codes and login JSON, and it also routes Activity lifecycle events to SGAPI. The outbound calls
 * (login, submitExtraData, pay, logout, exit) build SGAPI parameter objects from LYSDK data and
 * pass LYSDK's current Activity. The singleton keeps roleId, captured when a record of data type 3
 * is submitted, and pay prefers it over the pay request's role ID. CSSuperSDKUser's constructor
 * calls initSDK first, so the callback and lifecycle hooks are in place before login or pay.
 */
package com.soldetix.supersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.ly.sdk.ActivityCallbackAdapter;
import com.ly.sdk.LYSDK;
import com.ly.sdk.PayParams;
import com.ly.sdk.SDKParams;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.log.Log;
import com.zentavo.game.sdk.SGPayParams;
import com.zentavo.game.sdk.SGSDKCallBack;
import com.zentavo.game.sdk.SGUserExtraData;
import com.zentavo.game.sdk.verify.SGToken;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.SGChannelAPI;
import com.zentavo.mobile.SGControlCenter;

import org.json.JSONException;
import org.json.JSONObject;

public class CSSuperSDKSDK {
    /**
     * Role ID remembered from the last submitted record of data type 3. It starts empty, so pay
     * uses the PayParams role ID until such a record arrives.
     */
    private String roleId="";
    private static CSSuperSDKSDK instance;
    private boolean isLogin;

    /**
     * Creates the single shared instance on first use. It is synchronized, so two concurrent first
     * calls cannot create two instances.
     */
    public static synchronized CSSuperSDKSDK getInstance() {
        if (instance == null) {
            instance = new CSSuperSDKSDK();
        }
        return instance;
    }

    /**
     * sdkParams is ignored, and setup happens in the private overload.
     */
    public void initSDK(Activity context, SDKParams sdkParams) {
        initSDK(context);
    }

    private void initSDK(Activity context) {
        // Set before channel initialization, which keeps the channel SDK's screens in landscape
        // that follows the sensor.
        SGAPI.getInstance().setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.i("LYSDK", "init  sdk version = ");
        SGAPI.getInstance().printVersion();
        Log.e("LYSDK===","onCreate====");
        // This callback handles every asynchronous result from the channel SDK. Each branch maps a
        // channel event to an LYSDK code: 1 or 2 for init, 5 for a login failure or cancel, 8 for
        // logout, 10 or 11 for pay, and 36 passed to onExit.
        SGAPI.getInstance().initSDK(LYSDK.getInstance().getContext(), new SGSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                // Only code 0 counts as success; any other value reports result 2.
                if (code == 0) {
                    //初始化成功
                    Log.e("LYSDK","初始化成功");
                    LYSDK.getInstance().onResult(1, "init success");
                } else {
                    // 初始化失败
                    Log.i("LYSDK", "init fail");
                    LYSDK.getInstance().onResult(2, "init fail");
                }
            }

            @Override
            public void onInitUserPluginResult(int code) {
                super.onInitUserPluginResult(code);
            }

            @Override
            public void onExit() {
                // Notifies the game, finishes the current Activity, then ends the whole process
                // with System.exit(0).
                LYSDK.getInstance().onExit(36);
                LYSDK.getInstance().getContext().finish();
                System.exit(0);
            }

            @Override
            public void onLoginResult(SGToken sgToken) {
                Log.i("LYSDK", "get token success");
                // A failed sign-in is reported as code 5, login failed.
                if (sgToken.isSuc()) {
                    isLogin = true;
                    Log.i("LYSDK", "channelID:" + sgToken.getChannelID());
                    Log.i("LYSDK", "token received");
                    Log.i("LYSDK", "userID : " + sgToken.getUserID());

                    // The game receives the login as JSON holding userID, token and version "V2".
                    // If building the JSON throws, no login result is sent at all.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("userID", sgToken.getUserID());
                        json.put("token", sgToken.getToken());
                        json.put("version", "V2");
                        LYSDK.getInstance().onLoginResult(json.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.i("LYSDK", "get Token fail");
                    LYSDK.getInstance().onResult(5, "login failed");
                }
            }

            @Override
            public void onLoginCancel() {
                // A cancelled login is reported exactly like a failed token, as result 5.
                LYSDK.getInstance().onResult(5, "login failed");
            }

            @Override
            public void onLogoutResult(int code) {
                Log.i("LYSDK", "onLogoutResult");
                // Only LOGOUT_SUCCESS is forwarded; any other logout code is logged and dropped.
                if (code == SGControlCenter.LOGOUT_SUCCESS) {
                    Log.i("LYSDK", "logout onSuccess ");
                    LYSDK.getInstance().onLogout();
                    LYSDK.getInstance().onResult(8, "logout success");
                }
            }

            @Override
            public void onPayResult(int code) {
                // Codes other than PAY_SUCCESS and PAY_FAILED send no result to the game.
                if (code == SGChannelAPI.PAY_SUCCESS) {
                    Log.i("LYSDK", "支付成功");
                    LYSDK.getInstance().onResult(10, "sdk pay success");

                } else if (code == SGChannelAPI.PAY_FAILED) {
                    Log.i("LYSDK", "支付失败");
                    LYSDK.getInstance().onResult(11, "sdk pay failed.");

                }
            }

            @Override
            public void onPermissionsResult(int code) {
                // Permission results are only logged and never forwarded to LYSDK.
                if(code ==-270){
                    Log.e("LYSDK===","授权成功====");
                }else if(code==-280){
                    Log.e("LYSDK===","授权成功====");
                }
            }
        });
        // Lifecycle forwarding is registered right after the init request, without waiting for
        // onInitResult.
        setActivityLife();
    }


    public void login() {
        Log.e("LYSDK===","login====");
        SGAPI.getInstance().login(LYSDK.getInstance().getContext());
    }

    public void callRealName() {
    }

    public void submitExtraData(UserExtraData data) {
        // Records whose type maps to -1 never reach the channel. These are types 6, 7 and 8, plus
        // other types whose action is not one of the four names in getRoleType. getRoleType runs
        // up to three times here; for type 3 each call rewrites roleId with the same value.
        if(getRoleType(data)==-1){
            return;
        }
        Log.i("LYSDK", "data.getDataType()："+data.getDataType());
        Log.i("LYSDK", "data.getPower()："+data.getPower());
        Log.i("LYSDK", "data.getRoleLevel()："+data.getRoleLevel());
        Log.i("LYSDK", "roleId："+roleId);
        SGUserExtraData extraData = new SGUserExtraData();
        // Types 1 to 5 pass through unchanged. Type 6 marks an action-based record that gets
        // extension data below.
        extraData.setDataType(getRoleType(data));
        // RoleInfoType 是角色当前所在的场景类型
        extraData.setServerID(data.getStrServerID() + "");
        // serverID 是服务器ID
        extraData.setServerName(data.getServerName());
        // ServerName 是服务器名称
        extraData.setRoleName(data.getRoleName());
        // RoleName 是角色的名字
        extraData.setRoleLevel(data.getRoleLevel());
        extraData.setRoleID(data.getRoleID());
        // RoleID 是传入角色ID。
        extraData.setMoneyNum(data.getMoneyNum() + "");
        extraData.setRoleCreateTime(data.getRoleCreateTime());
        extraData.setGuildId(data.getPartyID());
        extraData.setGuildName(data.getPartyName());
        // Guild level and the two profession-role fields are fixed values, not taken from data.
        extraData.setGuildLevel("0");

        extraData.setGuildLeader(data.getPartyMasterName());
        // getLong and getInt turn null or unparseable strings into 0, so a missing power or VIP is
        // sent as 0 rather than failing.
        extraData.setPower(getLong(data.getPower()));
        extraData.setProfessionid(getInt(data.getProfessionID()));
        // 职业id
        extraData.setProfession(data.getProfessionName());
        // 职业名称
        extraData.setGender(getGender(data.getRoleGender()));
        extraData.setProfessionroleid(0);
        extraData.setProfessionrolename("无");
        extraData.setVip(getInt(data.getVip()));

        // For action-based records, a non-empty "power" in the raw data replaces the power set
        // above, and the extension JSON is attached. Without original data, neither happens.
        if(getRoleType(data)==6){
            Log.i("LYSDK", "dataType = 6 submitExtendData");

            if(data.getOriginalData()!=null) {

                // A raw power whose string form is empty keeps the earlier power value.
                if(data.getOriginalData().get("power")!=null&&!TextUtils.isEmpty(data.getOriginalData().get("power").toString())) {
                    extraData.setPower(getLong(data.getOriginalData().get("power").toString()));
                }
                extraData.setExtension(createExtensionData(data));
            }
        }

        SGAPI.getInstance().submitExtendData(LYSDK.getInstance().getContext(), extraData);
    }


    /**
     * Returns 0 for null, blank or non-numeric input ("12a" gives 0), printing the stack trace
     * instead of throwing.
     */
    private int getInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same as getInt but for long: "9000000000" parses, while "abc" gives 0L.
     */
    private long getLong(String str) {
        try {
            return Long.parseLong(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Maps LYSDK data types to channel types. For example, type 3 returns 3 and stores the
     * record's role ID, type 0 with action "power_change" returns 6, and type 7 returns -1. For
     * type -1 or any unlisted type the action is compared with equals, so a null action would
     * throw NullPointerException.
     */
    private int getRoleType(UserExtraData data) {
        if (data.getDataType() == 2) {
            return 2;
        } else if (data.getDataType() == 3) {
            // Side effect: this captures the role ID that pay later prefers.
            roleId=data.getRoleID();
            return 3;

        } else if (data.getDataType() == 4) {
            return 4;

        } else if (data.getDataType() == 5) {
            return 5;

        } else if (data.getDataType() == 1) {
            return 1;

        } else if (data.getDataType() == 8) {
            return -1;
        } else if (data.getDataType() == 7) {
            return -1;
        } else if (data.getDataType() == 6) {
            return -1;
        }else if (data.getDataType() == -1) {
            if(data.getAction().equals("building_battle_flow")||data.getAction().equals("soul_total")||data.getAction().equals("power_change")||data.getAction().equals("red_open")){
                return 6;
            }
        }else{
            if(data.getAction().equals("building_battle_flow")||data.getAction().equals("soul_total")||data.getAction().equals("power_change")||data.getAction().equals("red_open")){
                return 6;
            }
        }
        return -1;
    }

    /**
     * 0 maps to the male label; every other value, including unknown ones, maps to the female
     * label.
     */
    private String getGender(int gender) {
        if (gender == 0) {
            return "男";
        } else {
            return "女";
        }

    }


    public void pay(PayParams payParams) {
        Log.e("LYSDK===","getBuyNum===="+payParams.getBuyNum());
        Log.e("LYSDK===","getCoinNum===="+payParams.getCoinNum());
        Log.e("LYSDK===","getOrderID===="+payParams.getOrderID());
        Log.e("LYSDK===","getPrice===="+payParams.getPrice());
        Log.e("LYSDK===","getProductId===="+payParams.getProductId());
        Log.e("LYSDK===","getProductName===="+payParams.getProductName());
        Log.e("LYSDK===","getProductDesc===="+payParams.getProductDesc());
        Log.e("LYSDK===","getRoleLevel===="+payParams.getRoleLevel());
        Log.e("LYSDK===","getServerName===="+payParams.getServerName());
        Log.e("LYSDK===","getVip===="+payParams.getVip());
        Log.e("LYSDK===","getRoleId===="+payParams.getRoleId());
        // Copies PayParams into SGPayParams. The game's order ID is carried in the extension
        // field, and the price is divided by 100 before sending, so 600 becomes 6.
        SGPayParams params = new SGPayParams();
        // BuyNum是角色购买道具的数量
        params.setBuyNum(payParams.getBuyNum());
        // CoinNum是角色当前的游戏内货币的数量。
        params.setCoinNum(payParams.getCoinNum());
        // OrderID 是订单的唯一标识
        params.setExtension(payParams.getOrderID());
        // Price是道具的价格 单位-元。
        params.setPrice(payParams.getPrice() / 100);
        // ProductId 是道具ID
        params.setProductId(payParams.getProductId());
        // ProductName 是道具名字
        params.setProductName(payParams.getProductName());
        // ProductDesc是道具描述
        params.setProductDesc(payParams.getProductDesc());
        // roleId 角色id
        if(roleId!=null&&!roleId.equals("")) {
            // A role ID captured from a type 3 submission takes precedence; otherwise the pay
            // request's own role ID is used.
            Log.e("LYSDK===","setRoleId2===="+roleId);
            params.setRoleId(roleId);
        }else {
            params.setRoleId(payParams.getRoleId());
            Log.e("LYSDK===","setRoleId1===="+payParams.getRoleId());
        }
        // roleLevel是角色的等级
        params.setRoleLevel(payParams.getRoleLevel());
        // roleName是角色的名称
        params.setRoleName(payParams.getRoleName());
        // serverId是服务器ID
        params.setServerId(payParams.getServerId());
        // serverName 是服务器名称
        params.setServerName(payParams.getServerName());
        // VIP VIP等级
        params.setVip(payParams.getVip());
        // The result arrives later through onPayResult, as code 10 or 11 for the game.
        SGAPI.getInstance().pay(LYSDK.getInstance().getContext(), params);
    }

    /**
     * Builds the type 6 extension JSON from two raw-data entries: "bulidingId" is stored as
     * "baji_level" and "soulTotalInfo" as "hunzhu". Missing or empty entries are left out, so the
     * result can be "{}".
     */
    private String createExtensionData(UserExtraData data) {
        JSONObject ext = new JSONObject();
        String buildingId = getStringFromOriginalData(data.getOriginalData().get("bulidingId"));
        String soulTotalInfo = getStringFromOriginalData(data.getOriginalData().get("soulTotalInfo"));
        try {
            addToJsonNoNull(ext, "baji_level", buildingId);
            addToJsonNoNull(ext, "hunzhu", soulTotalInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("LYSDK","createExtensionData == " + ext.toString());
        return ext.toString();
    }

    /**
     * Puts only non-empty values; a null or empty value just logs the key.
     */
    private void addToJsonNoNull(JSONObject json, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            json.put(key, value);
        } else {
            Log.i("LYSDK", key + " value is empty");
        }
    }

    private String getStringFromOriginalData(Object value) {
        // String.valueOf turns null into the text "null", so that text is also treated as absent
        // and mapped back to null.
        String v = String.valueOf(value);
        if (TextUtils.isEmpty(v) || "null".equals(v)) {
            return null;
        }
        return v;
    }

    private String getDataNoNull(String str){
        // Maps null to "0" and returns any other string unchanged.
        return str==null?"0":str;
    }
    public void logout() {
        SGAPI.getInstance().logout(LYSDK.getInstance().getContext());
    }

    public void exit() {
        SGAPI.getInstance().exit(LYSDK.getInstance().getContext());
    }

    public void switchLogin() {

    }

    /**
     * Registers forwarders so the host Activity's lifecycle, result and configuration events reach
     * SGAPI. onCreate, onRequestPermissionResult and onRestoreInstanceState only log or do
     * nothing.
     */
    private void setActivityLife() {
        LYSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                SGAPI.getInstance().onActivityResult(requestCode, resultCode, data, LYSDK.getInstance().getContext());
                Log.e("LYSDK===","onActivityResult====");
            }
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                Log.e("LYSDK===","onRequestPermissionResult====");
            }


            public void onBackPressed() {
                // A back press requests the channel's exit flow. If the channel then calls onExit,
                // the callback above finishes the Activity and ends the process.
                SGAPI.getInstance().exit(LYSDK.getInstance().getContext());
                Log.e("LYSDK===","onBackPressed====");
            }

            public void onCreate() {
            }

            public void onDestroy() {
                SGAPI.getInstance().onDestroy();
                Log.e("LYSDK===","onDestroy====");
            }

            public void onPause() {
                SGAPI.getInstance().onPause();
                Log.e("LYSDK===","onPause====");
            }
            public void onNewIntent(Intent intent) {
                SGAPI.getInstance().onNewIntent(intent);
                Log.e("LYSDK===","onNewIntent====");
            }
            public void onResume() {
                SGAPI.getInstance().onResume();
                Log.e("LYSDK===","onResume====");
            }
            public void onStart() {
                SGAPI.getInstance().onStart();
                Log.e("LYSDK===","onStart====");
            }

            public void onStop() {
                SGAPI.getInstance().onStop();
                Log.e("LYSDK===","onStop====");
            }

            public void onRestart() {
                SGAPI.getInstance().onRestart();
                Log.e("LYSDK===","onRestart====");
            }

            public void onConfigurationChanged(Configuration paramConfiguration) {
                SGAPI.getInstance().onConfigurationChanged(paramConfiguration);
                Log.e("LYSDK===","onConfigurationChanged====");
            }

            public void onRestoreInstanceState(Bundle paramBundle) {
                Log.e("LYSDK===","onRestoreInstanceState====");
            }

            public void onSaveInstanceState(Bundle paramBundle) {
                SGAPI.getInstance().onSaveInstanceState(paramBundle);
                Log.e("LYSDK===","onSaveInstanceState====");
            }
        });
    }
}
