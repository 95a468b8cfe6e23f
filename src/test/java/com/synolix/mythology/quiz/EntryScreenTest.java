/*
 * Tests MainActivity, the entry screen: first-run defaults, guest play, the shortcut for a stored
 * player, and Facebook sign-in with its cancel and offline failure paths. Each sign-in test taps
 * loginBtn, checks that FacebookActivity was started for a result, and feeds a result back through
 * answerLogin. The profile request that follows goes to the Graph, and goOffline makes it fail.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;

import com.christmas.trivia.fun.quiz1.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EntryScreenTest extends GameTestBase {

    @Test
    public void firstStartSetsUpOnceAndGuestPlayStartsAFreshGuest() throws Exception {
        MainActivity first = start(MainActivity.class);
        // The first start stores Sound "on" as 1; the -1 default shows whether the value was
        // written at all.
        assertEquals(1, prefs("Sound").getInt("on", -1));
        // Changing these values lets the second start prove two things: first-run setup does not
        // run again, and guest play resets the guest's best.
        prefs("Sound").edit().putInt("on", 0).commit();
        prefs("Guest").edit().putInt("highScoree", 500).commit();

        MainActivity main = start(MainActivity.class);
        // Still 0, so the second start did not overwrite the sound setting.
        assertEquals(0, prefs("Sound").getInt("on", -1));
        click(main, R.id.playBtn);
        assertEquals("Guest", prefs("ActivePlayer").getString("userID", null));
        // Guest play stores guest_coins coins for the guest and sets highScoree back to 0.
        assertEquals(number(R.string.guest_coins), prefs("Guest").getInt("coins", 0));
        assertEquals(0, prefs("Guest").getInt("highScoree", -1));
        assertEquals(MainMenuActivity.class, nextStarted(main));
        assertTrue(main.isFinishing());
        // Only the instance whose button was tapped finishes; the first instance stays open.
        assertFalse(first.isFinishing());
    }

    @Test
    public void aStoredPlayerGoesStraightToTheMenu() {
        activePlayer("Guest", 100, 0);
        // create() alone is enough: with a stored active player, MainActivity starts the menu with
        // skipMain set and finishes, without reaching start or resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue(menu.getBooleanExtra("skipMain", false));
        assertTrue(main.isFinishing());
    }

    @Test
    public void facebookSignInMakesTheAccountTheActivePlayerWithItsServerBest() throws Exception {
        // Ann's 700 on the server should become the stored best. Logging out drops the token that
        // postScore left, so sign-in begins signed out.
        postScore("42", "Ann", 700);
        LoginManager.getInstance().logOut();

        MainActivity main = start(MainActivity.class);
        click(main, R.id.loginBtn);
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        answerLogin(main, Activity.RESULT_OK, "42", "Ann");

        assertEquals("42", prefs("ActivePlayer").getString("userID", null));
        // A signed-in account gets login_coins, takes its best score from the server and holds
        // user_friends.
        assertEquals(number(R.string.login_coins), prefs("42").getInt("coins", 0));
        assertEquals(700, prefs("42").getInt("highScoree", 0));
        assertTrue(AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends"));
        assertEquals(MainMenuActivity.class, nextStarted(main));
    }

    @Test
    public void aCancelledSignInLeavesTheEntryScreenAsItWas() throws Exception {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.loginBtn);
        answerLogin(main, Activity.RESULT_CANCELED, null, null);
        // Cancelling leaves no token, no active player and no next screen.
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(prefs("ActivePlayer").getString("userID", null));
        assertNull(nextStarted(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aSignInWhoseProfileFailsLeavesGuestPlayOpen() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Offline, the login result arrives but the profile request fails, so nothing is stored
        // and the entry screen stays open.
        goOffline();
        click(main, R.id.loginBtn);
        answerLogin(main, Activity.RESULT_OK, "42", "Ann");
        assertNull(nextStarted(main));
        assertFalse(main.isFinishing());

        // Guest play still works after the failed sign-in.
        click(main, R.id.playBtn);
        assertEquals("Guest", prefs("ActivePlayer").getString("userID", null));
        assertEquals(MainMenuActivity.class, nextStarted(main));
    }

    @Test
    public void aSignInWhoseProfileFailsCanBeTriedAgain() throws Exception {
        MainActivity main = start(MainActivity.class);
        NetworkInfo network = goOffline();
        click(main, R.id.loginBtn);
        answerLogin(main, Activity.RESULT_OK, "42", "Ann");
        assertNull(nextStarted(main));

        // Restoring the saved network lets a second attempt succeed, so a failed attempt leaves
        // nothing that blocks a retry.
        backOnline(network);
        click(main, R.id.loginBtn);
        answerLogin(main, Activity.RESULT_OK, "42", "Ann");
        assertEquals("42", prefs("ActivePlayer").getString("userID", null));
        assertEquals(MainMenuActivity.class, nextStarted(main));
    }
}
