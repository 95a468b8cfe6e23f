// Stand-in for the Facebook SDK (a sign-in service with its Graph API), which can't be had here.
package com.facebook;

import android.content.Context;

/**
 * Holds the application context and the app's Facebook id (the "app_id" string resource) that the
 * stand-in Graph answers for.
 */
public class FacebookSdk {

    static Context applicationContext;
    static String applicationId;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        int id = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
        applicationId = id == 0 ? null : context.getString(id);
    }
}
