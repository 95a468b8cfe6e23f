// Stand-in for the Facebook SDK's app events logger: there is no service to log to, so it ignores
// the activation.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    public static void activateApp(Application application) {
    }
}
