/*
 * Tests MainMenuActivity's buttons: opening play, settings and shop, the leaderboard gate for
 * guests and offline players, and the store link. Screens started from the menu are read with
 * nextStarted, which takes them off the queue. Pausing and resuming the controller lets the menu
 * accept a new tap.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.christmas.trivia.fun.quiz1.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends GameTestBase {

    static String title(AlertDialog dialog) {
        // Reads the dialog's title through its Robolectric shadow.
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void playSettingsAndShopOpenTheirScreensOneTapAtATime() throws Exception {
        activePlayer("Guest", 100, 0);
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        click(menu, R.id.menuPlay);
        assertEquals(PlayActivity.class, nextStarted(menu));
        click(menu, R.id.menuShop);
        // After one tap has opened a screen, another tap before the menu resumes starts nothing.
        assertNull(nextStarted(menu));

        // Pausing and resuming re-enables the buttons, as coming back from another screen would.
        controller.pause().resume();
        click(menu, R.id.menuSettings);
        assertEquals(SettingsActivity.class, nextStarted(menu));
        controller.pause().resume();
        click(menu, R.id.menuShop);
        assertEquals(ShopActivity.class, nextStarted(menu));
    }

    @Test
    public void leaderboardIsOnlyForFacebookPlayersAndTheDialogLeadsToSettings() throws Exception {
        activePlayer("Guest", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.menuBoard);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A guest gets the youAreGuest dialog instead of the board, and its neutral button opens
        // settings.
        assertEquals(string(R.string.youAreGuest), title(dialog));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(SettingsActivity.class, nextStarted(menu));
    }

    @Test
    public void leaderboardOfflineShowsTheNoInternetDialog() throws Exception {
        activePlayer("7", 100, 0);
        goOffline();
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.menuBoard);
        // Offline, a non-guest player gets the noInternetTitle dialog, and no screen starts.
        assertEquals(string(R.string.noInternetTitle), title(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(nextStarted(menu));
    }

    @Test
    public void leaderboardOpensForAFacebookPlayerOnline() throws Exception {
        activePlayer("7", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.menuBoard);
        // Online, a player whose id is not Guest goes straight to the board.
        assertEquals(LeaderboardActivity.class, nextStarted(menu));
    }

    @Test
    public void moreGamesStartsTheStoreSearch() {
        activePlayer("Guest", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.menuMoreGames);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened with ACTION_VIEW on a market: URI.
        assertEquals("market", store.getData().getScheme());
    }

    @Test
    public void moreGamesOnADeviceWithoutAStoreLeavesTheMenuWorking() throws Exception {
        activePlayer("Guest", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        // checkActivities(true) makes starting an intent that no installed activity handles throw,
        // as on a device with no store.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(menu, R.id.menuMoreGames);
        assertNull(nextStarted(menu));
        // The failed start must leave the menu working, so Play still opens PlayActivity.
        click(menu, R.id.menuPlay);
        assertEquals(PlayActivity.class, nextStarted(menu));
    }
}
