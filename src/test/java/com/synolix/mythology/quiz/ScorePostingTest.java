package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;

import com.facebook.AccessToken;
import com.synolix.mythology.quiz.model.PlayerProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScorePostingTest extends GameTestBase {

    /** A finished game that scored 300, the summary's intent as PlayActivity sends it. */
    static Intent finishedGame(int best) {
        PlayerProgress game = new PlayerProgress(100, best);
        game.setElapsedSeconds(0);
        game.recordAnswer(2);
        return new Intent(app(), SummaryActivity.class).putExtra("Game", game);
    }

    static int postedScores() throws Exception {
        return graph("/" + string(com.christmas.trivia.fun.quiz1.R.string.app_id) + "/scores").getJSONArray("data").length();
    }

    @Test
    public void aNewBestIsPostedOnlineAfterAskingForPublishActionsOnce() throws Exception {
        activePlayer("7", 100, 0);
        // The token lacks publish_actions, so the summary is expected to ask for it through the
        // login screen. answerLogin supplies that screen's OK result.
        AccessToken.setCurrentAccessToken(token("7", "Cy", "public_profile", "user_friends"));
        ActivityController<SummaryActivity> controller = Robolectric.buildActivity(SummaryActivity.class, finishedGame(0)).setup();
        idle();
        answerLogin(controller.get(), Activity.RESULT_OK, "7", "Cy");
        controller.pause().resume();
        idle();
        // "posteed" set to true records that the best was sent, and the Graph's entry for the
        // account holds the 300.
        assertTrue(prefs("7").getBoolean("posteed", false));
        assertEquals(300, graph("/me/score").getJSONArray("data").getJSONObject(0).getInt("score"));
    }

    @Test
    public void offlineTheNewBestIsMarkedPendingAndNotPosted() throws Exception {
        activePlayer("7", 100, 0);
        AccessToken.setCurrentAccessToken(token("7", "Cy", "user_friends", "publish_actions"));
        NetworkInfo network = goOffline();
        Robolectric.buildActivity(SummaryActivity.class, finishedGame(0)).setup();
        idle();
        // Reading with true as the default shows that a false was actually stored, marking the
        // best as pending.
        assertFalse(prefs("7").getBoolean("posteed", true));
        backOnline(network);
        assertEquals(0, postedScores());
    }

    @Test
    public void aGuestNeverPosts() throws Exception {
        activePlayer("Guest", 100, 0);
        // The token even holds publish_actions, so only the guest player can be what stops the
        // post.
        AccessToken.setCurrentAccessToken(token("7", "Cy", "user_friends", "publish_actions"));
        Robolectric.buildActivity(SummaryActivity.class, finishedGame(0)).setup();
        idle();
        assertEquals(0, postedScores());
    }
}
