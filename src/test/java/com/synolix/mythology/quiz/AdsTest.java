/*
 * Checks how each screen shows banners, native ads and interstitials taken from CmsManager. Each
 * test fills CmsManager's static collections before starting a screen and reads back
 * CmsManager.shown; GameTestBase's @Before hooks empty them again. Native ads point at a local
 * drawable, so the image loader can finish without the network, and waitFor polls the main looper
 * until the loader has filled the views. Most checks go through shows(), which asserts the ad
 * row's visibility, text, white title colour and ad label.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.christmas.trivia.fun.quiz1.R;
import com.facebook.AccessToken;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.synolix.mythology.quiz.model.PlayerProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

public class AdsTest extends GameTestBase {

    /**
     * Both strings are longer than the truncation limits checked below. Narrow layouts cut titles
     * to 20 characters plus an ellipsis, and action text is always cut to 25 characters.
     */
    static final String TITLE = "Olympus Heroes: the card game";
    static final String ACTION = "Install now and get 500 free coins";

    static void holdNativeAd() {
        NativeAd ad = new NativeAd(TITLE, ACTION, "drawable://" + R.drawable.logo);
        // The list is keyed by the cms_native placement string; with a single ad in it, every
        // screen shows that same first ad.
        CmsManager.nativeAds.put(string(R.string.cms_native), new ArrayList<>(Arrays.asList(ad)));
    }

    /** The image loader works on its own threads and answers on the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of 25 ms, about five seconds in all. Each round drains the main
        // looper so that callbacks posted from the loader threads can run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Asserting again after the loop turns a timeout into a failure instead of letting the
        // test go on.
        assertTrue(done.getAsBoolean());
    }

    static Intent summaryIntent() {
        // The summary screen is started with a PlayerProgress under the "Game" extra, as the game
        // would hand it over.
        return new Intent(app(), SummaryActivity.class).putExtra("Game", new PlayerProgress(100, 0));
    }

    static Activity summary() {
        // setup() drives the activity to resumed and visible; idling afterwards lets posted work,
        // such as ad callbacks, run before the checks.
        Activity summary = Robolectric.buildActivity(SummaryActivity.class, summaryIntent()).setup().get();
        idle();
        return summary;
    }

    static void shows(Activity screen, String title, String action) throws InterruptedException {
        final View item = screen.findViewById(R.id.llNativeItemRoot);
        // The wait ends only when the row is visible and the title has text, because the text may
        // be filled in after the row is shown.
        waitFor(() -> item.getVisibility() == View.VISIBLE && ((TextView) screen.findViewById(R.id.txtNativeAdTitle)).getText().length() > 0);
        TextView titleView = screen.findViewById(R.id.txtNativeAdTitle);
        assertEquals(title, titleView.getText().toString());
        assertEquals(action, text(screen, R.id.txtNativeAdButtonTitle));
        // 0xFFFFFFFF is opaque white, which matches the "FFFFFF" nativeAdsTextColor that
        // AppStartTest reads from AppConfig.
        assertEquals(0xFFFFFFFF, titleView.getCurrentTextColor());
        // The txtAdText label must be visible alongside every native ad.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtAdText).getVisibility());
    }

    @Test
    public void everyScreenWithAnAdViewShowsTheBanner() {
        // Registers the banner placement, so every screen started below should put exactly one
        // child into its adView container.
        CmsManager.banners.add(string(R.string.cms_banner));
        ArrayList<Activity> screens = new ArrayList<>();
        screens.add(start(MainActivity.class));
        // The entry screen starts before any player exists. The later screens need an active
        // player, and the leaderboard also needs a token with user_friends; otherwise it would ask
        // for that permission or go back to the entry screen.
        activePlayer("7", 100, 0);
        AccessToken.setCurrentAccessToken(token("7", "Cy", "user_friends"));
        screens.add(start(MainMenuActivity.class));
        screens.add(start(ShopActivity.class));
        screens.add(start(LeaderboardActivity.class));
        screens.add(summary());
        for (Activity screen : screens) {
            // The screen's class name is the assertion message, so a failure names the screen that
            // lacks the banner.
            assertEquals(screen.getClass().getSimpleName(), 1, ((ViewGroup) screen.findViewById(R.id.adView)).getChildCount());
        }
    }

    @Test
    public void theEntryScreenMenuAndSettingsShowTheFirstNativeAd() throws Exception {
        holdNativeAd();
        MainActivity main = start(MainActivity.class);
        // The entry screen shows the full title but cuts the action to 25 characters, and its logo
        // goes GONE while the ad is shown.
        shows(main, TITLE, ACTION.substring(0, 25));
        assertEquals(View.GONE, main.findViewById(R.id.logo).getVisibility());

        activePlayer("7", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        // The menu cuts the title to its first 20 characters and appends an ellipsis (U+2026).
        shows(menu, TITLE.substring(0, 20) + "\u2026", ACTION.substring(0, 25));

        SettingsActivity settings = start(SettingsActivity.class);
        shows(settings, TITLE, ACTION.substring(0, 25));
        // Settings hides logoI with INVISIBLE rather than GONE, so the logo keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.logoI).getVisibility());
    }

    @Test
    public void theShopAndSummaryShowTheFirstNativeAd() throws Exception {
        holdNativeAd();
        activePlayer("7", 100, 0);
        ShopActivity shop = start(ShopActivity.class);
        // Besides the row checked in shows(), the shop must make its own nativeContainer visible.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.nativeContainer).getVisibility());
        shows(shop, TITLE.substring(0, 20) + "\u2026", ACTION.substring(0, 25));

        // Like the entry and settings screens, the summary shows the full title.
        shows(summary(), TITLE, ACTION.substring(0, 25));
    }

    @Test
    public void theAnswerDialogUsesItsAdLayoutOnlyWhenAdsAreGiven() {
        activePlayer("7", 100, 0);
        PlayActivity play = start(PlayActivity.class);
        // Tapping the correct answer opens the answer dialog; with no native ads loaded, that
        // dialog must lack nativeAdContainerR.
        play.answerViews.get(play.correctIndex).performClick();
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.nativeAdContainerR));
        // Pressing next and idling lets the game go on, so a second answer can be tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.next_btn).performClick();
        idle();

        holdNativeAd();
        // Calling the load callback by hand acts as CmsManager reporting the cms_native placement;
        // dialogs opened after that use the ad layout.
        play.onNativeAdsLoaded(string(R.string.cms_native));
        play.answerViews.get(play.correctIndex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nativeAdContainerR).getVisibility());
        assertEquals(TITLE, ((TextView) dialog.findViewById(R.id.txtNativeAdTitle)).getText().toString());
    }

    static void fourPlayers() {
        postScore("1", "Ann", 900);
        postScore("2", "Bo", 700);
        postScore("3", "Di", 500);
        postScore("7", "Cy", 300, "user_friends");
        // Cy (id 7) is posted last, so the token postScore leaves behind is Cy's, with
        // user_friends. activePlayer then makes Cy the stored player, with best 300.
        activePlayer("7", 100, 300);
    }

    static boolean isAdRow(RecyclerView list, int position) {
        // View type 1 marks an ad row.
        return list.getAdapter().getItemViewType(position) == 1;
    }

    @Test
    public void theLeaderboardPutsAnAdRowAfterEveryTwoEntries() {
        fourPlayers();
        holdNativeAd();
        RecyclerView list = start(LeaderboardActivity.class).findViewById(R.id.listView1);
        // Four score rows plus two ad rows make six items: scores at 0 and 1, an ad at 2, scores
        // at 3 and 4, an ad at 5.
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(isAdRow(list, 2) && isAdRow(list, 5));
        assertFalse(isAdRow(list, 3));
        // Ad rows in the leaderboard use the shortened 20-character title.
        assertEquals(TITLE.substring(0, 20) + "\u2026",
                ((TextView) list.getChildAt(2).findViewById(R.id.txtNativeAdTitle)).getText().toString());
    }

    @Test
    public void adsThatArriveAfterTheScoresAreAddedToTheLeaderboard() {
        fourPlayers();
        LeaderboardActivity board = start(LeaderboardActivity.class);
        RecyclerView list = board.findViewById(R.id.listView1);
        // With no ads held, the adapter contains only the four scores.
        assertEquals(4, list.getAdapter().getItemCount());
        holdNativeAd();
        // Ads that load after the scores must make the board insert ad rows, giving the same
        // six-item layout.
        board.onNativeAdsLoaded(string(R.string.cms_native));
        assertEquals(6, list.getAdapter().getItemCount());
        assertTrue(isAdRow(list, 2));
    }

    @Test
    public void everyScreenAsksForTheAppStartInterstitialOnceTheCmsDataLoads() {
        String appStart = string(R.string.cms_appStart);
        CmsManager.interstitials.add(appStart);
        start(MainActivity.class);
        activePlayer("7", 100, 0);
        AccessToken.setCurrentAccessToken(token("7", "Cy", "user_friends"));
        start(MainMenuActivity.class);
        start(PlayActivity.class);
        start(SettingsActivity.class);
        start(ShopActivity.class);
        start(LeaderboardActivity.class);
        summary();
        assertEquals(Arrays.asList(appStart, appStart, appStart, appStart, appStart, appStart, appStart), CmsManager.shown);
    }

    @Test
    public void backOnTheEntryScreenAndMenuWaitsForTheExitInterstitial() {
        MainActivity main = start(MainActivity.class);
        // With no exit placement registered, back finishes the screen at once.
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Once cms_appExit is registered, back waits for the interstitial: the screen finishes
        // only after the main looper is idled.
        CmsManager.interstitials.add(string(R.string.cms_appExit));
        main = start(MainActivity.class);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        idle();
        assertTrue(main.isFinishing());

        activePlayer("7", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        menu.onBackPressed();
        assertFalse(menu.isFinishing());
        idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theSummaryButtonsWaitForTheirInterstitials() throws Exception {
        activePlayer("7", 100, 0);
        CmsManager.interstitials.add(string(R.string.cms_menuongameover));
        CmsManager.interstitials.add(string(R.string.cms_tryagain));
        Activity summary = summary();
        // Menu waits for the cms_menuongameover interstitial, so the summary is still open until
        // the looper runs.
        summary.findViewById(R.id.summary_menu_txt).performClick();
        assertFalse(summary.isFinishing());
        idle();
        assertTrue(summary.isFinishing());

        SummaryActivity again = (SummaryActivity) summary();
        again.findViewById(R.id.summary_try_again_txt).performClick();
        // Try again starts nothing until the cms_tryagain interstitial is done; after idling,
        // PlayActivity starts and the summary finishes.
        assertNull(nextStarted(again));
        idle();
        assertEquals(PlayActivity.class, nextStarted(again));
        assertTrue(again.isFinishing());
        // A second close callback for the same placement must not start PlayActivity again.
        again.onInterstitialClosed(string(R.string.cms_tryagain));
        assertNull(nextStarted(again));
    }

    @Test
    public void theLoadingIndicatorShowsUntilTheCmsAnswersOrForAMomentOnTheMenu() {
        // create() alone leaves the overlay visible; start, resume and idling let the CMS answer,
        // and that hides it.
        ActivityController<MainActivity> entry = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(View.VISIBLE, entry.get().findViewById(R.id.loadingContainerR).getVisibility());
        entry.start().resume();
        idle();
        assertEquals(View.GONE, entry.get().findViewById(R.id.loadingContainerR).getVisibility());

        activePlayer("7", 100, 0);
        MainMenuActivity menu = start(MainMenuActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.loadingContainerR).getVisibility());
        // The menu's overlay hides on a timer, so the looper clock is moved forward three seconds
        // to run the delayed hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, menu.findViewById(R.id.loadingContainerR).getVisibility());
    }
}
