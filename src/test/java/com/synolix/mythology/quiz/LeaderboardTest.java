/*
 * Tests LeaderboardActivity: ranking the scores posted to the Graph, asking for user_friends,
 * going back to the entry screen without a token, posting a pending best with publish_actions, and
 * the header. Scores are posted as several accounts before the board starts. The last postScore or
 * token call decides who is signed in, and activePlayer sets the stored player the board compares
 * against.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.christmas.trivia.fun.quiz1.R;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LeaderboardTest extends GameTestBase {

    static String row(RecyclerView list, int index) {
        // Joins the rank, name and score of a laid-out row with spaces, e.g. "1 Ann 900".
        View row = list.getChildAt(index);
        return ((TextView) row.findViewById(R.id.rankTxt)).getText() + " "
                + ((TextView) row.findViewById(R.id.nameTxt)).getText() + " "
                + ((TextView) row.findViewById(R.id.scoreTxt)).getText();
    }

    @Test
    public void showsTheAppsScoresRankedAndRaisesTheStoredBest() {
        postScore("1", "Ann", 900);
        postScore("2", "Bo", 400);
        postScore("7", "Cy", 800, "public_profile", "user_friends");
        // The stored best, 300, is below Cy's server score of 800, so the board must raise it.
        activePlayer("7", 50, 300);

        LeaderboardActivity board = start(LeaderboardActivity.class);
        RecyclerView list = board.findViewById(R.id.listView1);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("1 Ann 900", row(list, 0));
        assertEquals("2 Cy 800", row(list, 1));
        // Ranks follow the scores, 900, 800 and 400, not the order in which they were posted.
        assertEquals("3 Bo 400", row(list, 2));
        assertEquals(800, prefs("7").getInt("highScoree", 0));
    }

    @Test
    public void withoutUserFriendsItAsksOnceAndClosesOnTheSecondMiss() {
        activePlayer("7", 50, 300);
        AccessToken.setCurrentAccessToken(token("7", "Cy", "public_profile"));
        // The controller is kept so that the test can pause and resume the screen later.
        ActivityController<LeaderboardActivity> controller = Robolectric.buildActivity(LeaderboardActivity.class).setup();
        LeaderboardActivity board = controller.get();
        idle();
        // A token without user_friends makes the board ask for that permission through
        // FacebookActivity.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(board).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        answerLogin(board, Activity.RESULT_CANCELED, null, null);
        // Resuming after the cancelled request is the second miss, so the board closes instead of
        // asking again.
        controller.pause().resume();
        idle();
        assertTrue(board.isFinishing());
    }

    @Test
    public void withoutATokenThePlayerIsClearedAndTheEntryScreenOpens() {
        activePlayer("7", 50, 300);
        LeaderboardActivity board = start(LeaderboardActivity.class);
        // With no token at all, the stored active player is cleared and MainActivity opens with
        // FLAG_ACTIVITY_CLEAR_TASK, which drops the rest of the task.
        assertNull(prefs("ActivePlayer").getString("userID", null));
        Intent entry = shadowOf(board).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), entry.getComponent().getClassName());
        assertTrue((entry.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(board.isFinishing());
    }

    @Test
    public void aPendingBestIsPostedWithPublishActions() throws Exception {
        activePlayer("7", 50, 650);
        // posteed false marks the stored best of 650 as not yet posted.
        prefs("7").edit().putBoolean("posteed", false).commit();
        AccessToken.setCurrentAccessToken(token("7", "Cy", "user_friends", "publish_actions"));
        start(LeaderboardActivity.class);
        assertTrue(prefs("7").getBoolean("posteed", false));
        // Reads the account's own score back from the Graph to confirm that 650 was posted.
        JSONObject mine = graph("/me/score").getJSONArray("data").getJSONObject(0);
        assertEquals(650, mine.getInt("score"));
    }

    @Test
    public void theHeaderShowsTheStoredBestAndCoinsAndOpensSettings() throws Exception {
        activePlayer("7", 55, 300);
        AccessToken.setCurrentAccessToken(token("7", "Cy", "user_friends"));
        LeaderboardActivity board = start(LeaderboardActivity.class);
        // The header shows the header_highscore_text label with the stored best and coins, not the
        // server score.
        assertEquals(string(R.string.header_highscore_text), text(board, R.id.headerScoreText));
        assertEquals("300", text(board, R.id.headerScore));
        assertEquals("55", text(board, R.id.headerCoins));
        click(board, R.id.headerSettings);
        assertEquals(SettingsActivity.class, nextStarted(board));
    }
}
