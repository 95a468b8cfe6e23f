package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.christmas.trivia.fun.quiz1.R;
import com.facebook.AccessToken;
import com.synolix.mythology.quiz.customComponents.InstructionsDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends GameTestBase {

    /**
     * Returns the drawable resource the sound button's background was made from, so a test can
     * tell the on and off pictures apart.
     */
    int soundBackground(Activity settings) {
        return shadowOf(settings.findViewById(R.id.sound_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theSoundButtonTurnsSoundOffAndOn() {
        activePlayer("Guest", 100, 0);
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(R.drawable.sound_on_btn, soundBackground(settings));
        click(settings, R.id.sound_btn);
        // Using -1 as the default makes a missing key fail, so 0 and 1 must really be stored.
        assertEquals(0, prefs("Sound").getInt("on", -1));
        assertEquals(R.drawable.sound_off_btn, soundBackground(settings));
        click(settings, R.id.sound_btn);
        assertEquals(1, prefs("Sound").getInt("on", -1));
        assertEquals(R.drawable.sound_on_btn, soundBackground(settings));
    }

    @Test
    public void instructionsOpenAndTheirCloseButtonClosesThem() {
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.instructions);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstructionsDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.closeI).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signInFromSettingsStoresTheProfileAndCloses() {
        activePlayer("Guest", 100, 0);
        SettingsActivity settings = start(SettingsActivity.class);
        // With a guest active, the row offers the login text.
        assertEquals(string(R.string.loginFacebook), text(settings, R.id.loginTitleT));
        click(settings, R.id.loginFbR);
        answerLogin(settings, Activity.RESULT_OK, "7", "Bo");
        assertEquals("7", prefs("ActivePlayer").getString("userID", null));
        // The newly signed-in account is expected to hold exactly the login_coins amount in its
        // own prefs.
        assertEquals(number(R.string.login_coins), prefs("7").getInt("coins", 0));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void signOutClearsThePlayerAndReturnsToTheEntryScreen() {
        activePlayer("7", 100, 0);
        AccessToken.setCurrentAccessToken(token("7", "Bo", "public_profile"));
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(string(R.string.logoutFacebook), text(settings, R.id.loginTitleT));
        click(settings, R.id.loginFbR);
        // Sign-out clears both the SDK token and the stored active player.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(prefs("ActivePlayer").getString("userID", null));
        Intent entry = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), entry.getComponent().getClassName());
        // Only the two task flags are masked out, so any other flags on the intent do not matter.
        // Together they make MainActivity start a fresh task with the old screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                entry.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(settings.isFinishing());
    }
}
