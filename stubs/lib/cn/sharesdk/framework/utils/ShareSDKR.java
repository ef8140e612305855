// Stand-in for ShareSDK's ShareSDKR: looks up the app's own string resources by name.
package cn.sharesdk.framework.utils;

import android.content.Context;

public class ShareSDKR {

    /**
     * Id of the string resource of that name in the app's package, 0 when there is none.
     */
    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
