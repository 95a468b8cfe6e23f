// Stand-in for the Facebook SDK's app events logger: it only records the activation.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {

    static Application activatedApp;

    public static void activateApp(Application application) {
        activatedApp = application;
    }
}
