/*
 * Checks that the test runner starts the app's MyApplication, which has already loaded settings
 * into AppConfig, and that the entry screen offers guest and Facebook play with the loading
 * overlay gone.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.helpers.AppConfig;

import org.junit.Test;

public class AppStartTest extends GameTestBase {

    @Test
    public void appStartsFromItsManifestAndOffersGuestAndFacebookPlay() {
        assertTrue(app() instanceof MyApplication);
        assertEquals("FFFFFF", AppConfig.getInstance().getValue("nativeAdsTextColor"));

        MainActivity main = start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.playBtn).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.loadingContainerR).getVisibility());
    }
}
