package com.zentavo.mobile.base;

import android.content.Context;

/**
 * The SDK's resource ids, resolved by name in the app's package. Each is -1 until init finds it.
 */
public class SGR {

    public static class drawable {
        public static int sg_h5_background = -1;
    }

    public static class layout {
        public static int sg_check_permissions = -1;
    }

    public static class id {
        public static int sg_checkout_per_top_title = -1;
    }

    public static void init(Context context) {
        drawable.sg_h5_background = getId(context, "sg_h5_background", "drawable");
        layout.sg_check_permissions = getId(context, "sg_check_permissions", "layout");
        id.sg_checkout_per_top_title = getId(context, "sg_checkout_per_top_title", "id");
    }

    /** The id of a resource of the app's package, or -1 when it has none of that name. */
    public static int getId(Context context, String name, String type) {
        int resId = context.getResources().getIdentifier(name, type, context.getPackageName());
        return resId == 0 ? -1 : resId;
    }
}
