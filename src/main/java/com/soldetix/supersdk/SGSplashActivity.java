/*
 * A full-screen splash activity built on the channel's popup activity. On create it extends the
 * layout into the display cutout on API 28 and later. When its launched flow returns, it either
 * closes itself or opens the game's main activity.
 */
package com.soldetix.supersdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.zentavo.mobile.activity.SGPopupActivity;

public class SGSplashActivity extends SGPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 10028 on request 10027 closes the splash. Result 10029 starts the class named
        // below by reflection and then closes. Any other result does nothing.
        if (requestCode == 10027 && resultCode == 10028) {
            finish();
        }else if(requestCode == 10027 && resultCode == 10029){
            try {
                // The class is loaded by name at run time. If it is absent, the exception is
                // printed and the splash stays open.
                Class<?> clas = Class.forName("com.h5wd.sdk.MainActivity");
                Intent intent = new Intent(SGSplashActivity.this, clas);
                SGSplashActivity.this.startActivity(intent);
                finish();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    //全面屏适配

    private void setFullscreen() {
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // Cutout mode and these layout flags apply only from API 28; older versions keep the
        // default window layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //适配刘海屏
            wl.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(wl);
            //保持沉侵式，但是状态栏和底部虚拟按键可见(比沉侵式显示视野要好)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

}
