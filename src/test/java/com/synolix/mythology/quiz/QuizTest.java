/*
 * Drives the play screen through Robolectric from a guest's first question to the summary screen,
 * checking scoring, levels, the three-error end, hints and their prices. Setup opens play from the
 * main menu. The helpers answer through the recorded correctIndex, dismiss the answer dialog and
 * move the main looper's clock so the question timer runs. Every test starts with 100 coins, and
 * the scores, bonuses and prices below are worked from that.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.model.PlayerProfile;
import com.synolix.mythology.quiz.model.PlayerProgress;
import com.synolix.mythology.quiz.parsers.QuestionParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class QuizTest extends GameTestBase {

    /**
     * Kept beside the activity so a test can drive the play screen's lifecycle.
     */
    ActivityController<PlayActivity> playController;
    PlayActivity play;

    @Before
    public void openPlayFromTheMenu() {
        activePlayer("Guest", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        click(menu, R.id.menuPlay);
        // Robolectric only records the intent the menu starts and launches nothing itself. The
        // play screen is therefore built from that intent by hand, with whatever extras the menu
        // put on it.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        playController = Robolectric.buildActivity(PlayActivity.class, intent).setup();
        play = playController.get();
        idle();
    }

    /**
     * Moves the main looper's clock forward and runs every task due in that span, so the question
     * timer ticks as if that many seconds passed.
     */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    Dialog answer(boolean right) {
        // A wrong pick is the slot after the right one, wrapping at four: with the right answer in
        // slot 3, the test clicks slot 0.
        int index = right ? play.correctIndex : (play.correctIndex + 1) % 4;
        play.answerViews.get(index).performClick();
        idle();
        // The dialog that answering opens is the newest one.
        return ShadowDialog.getLatestDialog();
    }

    static void next(Dialog dialog) {
        // The dialog's next button is what dismisses it and brings the following question. The
        // tests check both after calling this.
        dialog.findViewById(R.id.next_btn).performClick();
        idle();
    }

    int wrongAnswersShown() {
        // Counts the answer views that are not VISIBLE, whether INVISIBLE or GONE.
        int hidden = 0;
        for (int i = 0; i < 4; i++) {
            if (play.answerViews.get(i).getVisibility() != View.VISIBLE) hidden++;
        }
        return hidden;
    }

    @Test
    public void opensOnALevelOneQuestionWithItsAnswersAndARunningTimer() throws Exception {
        PlayerProfile shown = play.currentQuestion;
        assertEquals(1, shown.getLevel());
        assertEquals(shown.getText(), text(play, R.id.qText));

        // A fresh parser reloads the questions so the shown one can be found again by its text and
        // its answers compared with the source. The answers are compared as sets, so slot order
        // plays no part.
        QuestionParser parser = new QuestionParser(app());
        parser.loadQuestions();
        PlayerProfile original = null;
        for (PlayerProfile q : parser.getQuestionsByLevel().get(1)) {
            if (q.getText().equals(shown.getText())) original = q;
        }
        assertEquals(original.getCorrectAnswer(), play.answerTexts.get(play.correctIndex).getText().toString());
        Set<String> expected = new HashSet<>(original.getWrongAnswers());
        expected.add(original.getCorrectAnswer());
        Set<String> slots = new HashSet<>();
        for (TextView slot : play.answerTexts) slots.add(slot.getText().toString());
        assertEquals(expected, slots);

        // Half a second in, the timer should still show the full timer_sec value. Five more
        // seconds should take exactly five off it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(string(R.string.timer_sec), text(play, R.id.timer_sec));
        wait(5);
        assertEquals(Integer.parseInt(string(R.string.timer_sec)) - 5, Integer.parseInt(text(play, R.id.timer_sec)));
    }

    @Test
    public void levelRisesEveryFiveQuestionsAndALongGameCyclesThroughEveryPool() {
        // Four right answers keep level 1, and the fifth makes the next question level 2.
        for (int i = 1; i < 5; i++) next(answer(true));
        assertEquals(1, play.currentQuestion.getLevel());
        next(answer(true));
        assertEquals(2, play.currentQuestion.getLevel());

        // Pools run down to one question, the game drops a level, and level 0 reloads every pool.
        boolean reachedZero = false, reloaded = false;
        // reloaded turns true only after level 0 has been seen, so the level 1 questions from the
        // game's start do not count toward it.
        for (int i = 0; i < 120; i++) {
            next(answer(true));
            int level = play.currentQuestion.getLevel();
            reachedZero |= level == 0;
            reloaded |= reachedZero && level == 1;
        }
        assertTrue(reachedZero);
        assertTrue(reloaded);
    }

    @Test
    public void rightAnswerScoresSavesTheBonusAndShowsIt() {
        wait(3);
        int level = play.currentQuestion.getLevel();
        String before = text(play, R.id.qText);
        Dialog dialog = answer(true);

        // With level 1, as the game opens, and three seconds taken, the score is (1 + 1) * 100 - 3
        // * 6 = 182 and the bonus is 20 * 1 = 20. The guest's coins therefore go from 100 to 120,
        // both saved and shown in the header.
        int score = (level + 1) * 100 - 3 * 6;
        int bonus = 20 * level;
        assertEquals("CORRECT!", text(dialog, R.id.correct_txt));
        assertEquals("3 sec", text(dialog, R.id.dialog_time));
        assertEquals(String.valueOf(score), text(dialog, R.id.dialog_score));
        assertEquals(String.valueOf(bonus), text(dialog, R.id.dialog_coins));
        assertEquals(100 + bonus, prefs("Guest").getInt("coins", 0));
        assertEquals(String.valueOf(100 + bonus), text(play, R.id.headerCoins));
        assertEquals(String.valueOf(score), text(play, R.id.headerScore));

        next(dialog);
        assertFalse(dialog.isShowing());
        assertNotEquals(before, text(play, R.id.qText));
    }

    @Test
    public void wrongAnswersAndATimeoutMarkErrorsAndTheThirdEndsInTheSummary() throws Exception {
        // The first error turns the first marker to incorrect1, while the second marker still has
        // its correct2 picture.
        Dialog dialog = answer(false);
        assertEquals("WRONG!", text(dialog, R.id.correct_txt));
        assertEquals("0", text(dialog, R.id.dialog_coins));
        assertEquals(R.drawable.incorrect1, shadowOf(play.findViewById(R.id.error1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.correct2, shadowOf(play.findViewById(R.id.error2).getBackground()).getCreatedFromResId());
        next(dialog);

        // Letting the timer run one second past timer_sec counts as the second error, and the
        // dialog reports the full timer length as the time taken.
        wait(Integer.parseInt(string(R.string.timer_sec)) + 1);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("WRONG!", text(dialog, R.id.correct_txt));
        assertEquals(string(R.string.timer_sec) + " sec", text(dialog, R.id.dialog_time));
        assertEquals(R.drawable.incorrect2, shadowOf(play.findViewById(R.id.error2).getBackground()).getCreatedFromResId());
        next(dialog);

        // The third error ends the game: play starts SummaryActivity with the game under the
        // "Game" extra and finishes itself.
        next(answer(false));
        assertEquals(R.drawable.incorrect3, shadowOf(play.findViewById(R.id.error3).getBackground()).getCreatedFromResId());
        Intent summary = shadowOf(play).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        // The test expects recordMistake, called on the game carried in the intent, to return 4,
        // one more than the three errors made.
        assertEquals(3, ((PlayerProgress) summary.getSerializableExtra("Game")).recordMistake() - 1);
        assertTrue(play.isFinishing());
    }

    @Test
    public void fiftyFiftyHidesTwoWrongAnswersAndAudienceSplitsOverTheVisibleOnes() {
        // Fifty-fifty should hide two answers and never the right one. The audience then gives
        // percentages only to the two answers left, and these must add up to 100.
        click(play, R.id.fifty_fifty);
        assertEquals(2, wrongAnswersShown());
        assertEquals(View.VISIBLE, play.answerViews.get(play.correctIndex).getVisibility());

        click(play, R.id.audience);
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            if (play.answerViews.get(i).getVisibility() != View.VISIBLE) continue;
            String percent = play.percentTexts.get(i).getText().toString();
            assertTrue(percent.endsWith("%"));
            sum += Integer.parseInt(percent.replace("%", ""));
        }
        assertEquals(100, sum);
        // Each hint used counts once toward the total.
        assertEquals(2, play.game.getHintsUsed());
    }

    @Test
    public void audienceAloneSplitsOverAllFourAnswers() {
        // With no answer hidden, all four percentage texts are parsed and must total 100.
        click(play, R.id.audience);
        int sum = 0;
        for (TextView percent : play.percentTexts) {
            sum += Integer.parseInt(percent.getText().toString().replace("%", ""));
        }
        assertEquals(100, sum);
        assertEquals(View.VISIBLE, play.findViewById(R.id.percentA).getVisibility());
    }

    @Test
    public void changeShowsAnotherQuestion() {
        String before = text(play, R.id.qText);
        click(play, R.id.change);
        assertNotEquals(before, text(play, R.id.qText));
        // After the first change, its price label is expected to be visible.
        assertEquals(View.VISIBLE, play.findViewById(R.id.price_change).getVisibility());
    }

    @Test
    public void eachHintIsFreeOnceThenCostsMoreForEveryPaidUse() {
        // Worked with base price p and step a. The first change is free and leaves 100 coins. The
        // second costs p, leaving 100 - p, and raises the label to p + a. The third costs p + a
        // and raises the label to p + 2a. The balance is also saved to the player's prefs.
        int price = number(R.string.price_change);
        int add = number(R.string.priceFactorAdd);
        click(play, R.id.change);
        assertEquals(100, play.game.getCoins());
        assertEquals(String.valueOf(price), text(play, R.id.price_change_txt));

        click(play, R.id.change);
        assertEquals(100 - price, play.game.getCoins());
        assertEquals(String.valueOf(price + add), text(play, R.id.price_change_txt));
        click(play, R.id.change);
        assertEquals(100 - price - (price + add), play.game.getCoins());
        assertEquals(100 - price - (price + add), prefs("Guest").getInt("coins", 0));
        assertEquals(String.valueOf(price + 2 * add), text(play, R.id.price_change_txt));

        // Fifty-fifty keeps its own count: its first use is free even after paid changes, and its
        // second costs its base price.
        int fiftyFifty = number(R.string.price_fifty_fifty);
        click(play, R.id.fifty_fifty);
        assertEquals(String.valueOf(fiftyFifty), text(play, R.id.price_fifty_fifty_txt));
        click(play, R.id.fifty_fifty);
        assertEquals(100 - price - (price + add) - fiftyFifty, play.game.getCoins());
        assertEquals(String.valueOf(fiftyFifty + add), text(play, R.id.price_fifty_fifty_txt));
    }

    @Test
    public void withTooFewCoinsNothingIsSpentAndTheToastShowsOnEveryFifthTry() {
        // Using fifty-fifty and the audience once each uses up their free turns, so the next
        // audience costs coins. The test relies on 5 being below that price.
        click(play, R.id.fifty_fifty);
        click(play, R.id.audience);
        play.game.setCoins(5);
        click(play, R.id.audience);
        assertEquals(5, play.game.getCoins());
        assertEquals(string(R.string.not_enough_coins), ShadowToast.getTextOfLatestToast());
        // Refused tries 2 to 5 add no toast and the sixth shows the second one. So the toast comes
        // on the first refused try and again five tries later, and the coins never move.
        for (int i = 0; i < 4; i++) click(play, R.id.audience);
        assertEquals(1, ShadowToast.shownToastCount());
        click(play, R.id.audience);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(5, play.game.getCoins());
    }

    @Test
    public void earnCoinsInTheAnswerDialogOpensTheShop() throws Exception {
        Dialog dialog = answer(true);
        dialog.findViewById(R.id.earnCoinsT).performClick();
        assertEquals(ShopActivity.class, nextStarted(play));
    }

    /** One right answer after two seconds, one hint, then three wrong answers: the summary's intent. */
    Intent playAGame() {
        wait(2);
        next(answer(true));
        click(play, R.id.audience);
        for (int i = 0; i < 3; i++) next(answer(false));
        return shadowOf(play).getNextStartedActivity();
    }

    @Test
    public void summaryShowsTheGameStoresANewBestAndSavesCoins() throws Exception {
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, playAGame()).setup().get();
        idle();
        // 188 is the single right answer's score, (1 + 1) * 100 - 2 * 6, and 20 is its bonus at
        // level 1. The guest ends with 100 + 20 = 120 coins, and the best is saved under
        // highScoree.
        assertEquals("188", text(summary, R.id.summary_score));
        assertEquals("1", text(summary, R.id.correct_answers_v));
        assertEquals("20", text(summary, R.id.summary_coins));
        assertEquals("2 sec", text(summary, R.id.summary_time));
        assertEquals("1", text(summary, R.id.summary_correct));
        assertEquals("1", text(summary, R.id.summary_hint));
        assertEquals("188", text(summary, R.id.summary_highscore));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.highScoreImg).getVisibility());
        assertEquals(188, prefs("Guest").getInt("highScoree", 0));
        assertEquals(120, prefs("Guest").getInt("coins", 0));

        click(summary, R.id.summary_menu_txt);
        assertTrue(summary.isFinishing());
    }

    @Test
    public void aLowerScoreKeepsTheBestAndTryAgainStartsANewGame() throws Exception {
        // A best of 1000 is stored first, well above the 188 this game scores. The summary must
        // keep it and hide the new-best image.
        prefs("Guest").edit().putInt("highScoree", 1000).commit();
        playController.pause().resume();
        SummaryActivity summary = Robolectric.buildActivity(SummaryActivity.class, playAGame()).setup().get();
        idle();
        assertEquals("1000", text(summary, R.id.summary_highscore));
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.highScoreImg).getVisibility());
        assertEquals(1000, prefs("Guest").getInt("highScoree", 0));

        click(summary, R.id.summary_try_again_txt);
        // Try again opens a new PlayActivity and finishes the summary.
        assertEquals(PlayActivity.class, nextStarted(summary));
        assertTrue(summary.isFinishing());
    }
}
