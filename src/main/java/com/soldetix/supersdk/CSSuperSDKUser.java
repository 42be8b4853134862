/*
 * Adapts LYSDK's user interface to the channel. Creating this object initializes the channel SDK
 * through CSSuperSDKSDK, and login, data submission, logout and exit are forwarded to that
 * singleton. isSupportMethod answers from a fixed list of method names.
 */
package com.soldetix.supersdk;

import android.app.Activity;
import android.util.Log;

import com.ly.sdk.LYSDK;
import com.ly.sdk.LYUserAdapter;
import com.ly.sdk.UserExtraData;
import com.ly.sdk.utils.Arrays;

public class CSSuperSDKUser extends LYUserAdapter {
    private Activity context;
    /**
     * Initialization starts here, so the channel callback is registered as soon as this user
     * plugin is built.
     */
    public CSSuperSDKUser(Activity context) {
        this.context = context;
        // 初始化CSSuperSDK
        CSSuperSDKSDK.getInstance().initSDK(context,LYSDK.getInstance().getSDKParams());
    }


    /**
     * Method names reported as supported. switchLogin is not listed, even though it is overridden.
     */
    private String[] supportedMethods = {"login", "submitExtraData", "logout", "queryAntiAddiction", "realNameRegister", "exit"};

    @Override
    public boolean isSupportMethod(String method){
        return Arrays.contain(supportedMethods, method);
    }

    /**
     * 登录接口，由渠道自行登录，登录成功后回传包含userID和token的Json字串
     */
    @Override
    public void login() {
        Log.d("LYSDK", "start login>>>");
        CSSuperSDKSDK.getInstance().login();
    }

    @Override
    public int supportGameLimmitType() {
        return 0;
    }

    @Override
    public void switchLogin() {
        CSSuperSDKSDK.getInstance().switchLogin();
    }

    /**
     * 提交游戏数据，例如角色、等级、游戏币等数据给渠道
     * @param extraData 角色数据
     */
    @Override
    public void submitExtraData(UserExtraData extraData) {
        Log.d("LYSDK", "start submitExtraData dataType:"+extraData.getDataType());
        CSSuperSDKSDK.getInstance().submitExtraData(extraData);

    }

    /**
     * 查询防沉迷
     */

    public void queryAntiAddiction() {
        // callRealName has an empty body, so this call has no effect.
        CSSuperSDKSDK.getInstance().callRealName();
    }

    public void realNameRegister() {
    }

    @Override
    public void logout() {
        CSSuperSDKSDK.getInstance().logout();
    }

    @Override
    public void exit() {
        CSSuperSDKSDK.getInstance().exit();
    }
}
