package com.soldetix.supersdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import com.ly.sdk.IApplicationListener;
import com.ly.sdk.LYSDK;
import com.ly.sdk.log.Log;
import com.zentavo.mobile.SGAPI;

/**
 * Application生命周期代理，在Application创建时初始化SDK
 */
public class ZentaVoProxyApplication implements IApplicationListener {

    @Override
    public void onProxyCreate() {
        Log.i("LYSDK", "ZentaVoProxyApplication onProxyCreate");

        // 解决 WebView 多进程问题的方案
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, WebView cannot share one data directory across processes. Any process
            // other than the main one gets a directory suffix named after the process.
            //获取进程名
            String processName = Application.getProcessName();
            if (!LYSDK.getInstance().getApplication().getPackageName().equals(processName)) {
                //安卓9.0之后如果使用网页加载，则对工作目录进行切割
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Runs in every process, before any activity calls initSDK.
        SGAPI.getInstance().onAppCreate(LYSDK.getInstance().getApplication());
    }

    @Override
    public void onProxyAttachBaseContext(Context context) {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onProxyTerminate() {

    }
}
