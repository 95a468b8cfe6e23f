// Stand-in for the Facebook SDK (a sign-in service with its Graph API), which can't be had here.
package com.facebook;

import android.content.Context;

/**
 * Holds the app's Facebook id (the "app_id" string resource) that the
 * stand-in Graph answers for, and the context whose network it needs.
 */
public class FacebookSdk {

    static String applicationId;
    static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
        // The SDK reads the id from manifest meta-data, not from a resource named app_id.
        int id = context.getResources().getIdentifier("app_id", "string", context.getPackageName());
        applicationId = id == 0 ? null : context.getString(id);
    }
}
