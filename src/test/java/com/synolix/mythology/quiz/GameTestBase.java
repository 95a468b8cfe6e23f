/*
 * Shared base for the app's tests. Two @Before hooks empty the Graph and the CMS collections and
 * cut the image loader off from the network before each test. Static helpers then start
 * activities, click views, write preferences as the app stores them, post scores, answer the login
 * screen and switch connectivity off and on. Every helper that triggers work ends with idle(), so
 * tasks posted to the main looper run before the test asserts.
 */
package com.synolix.mythology.quiz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphReset;
import com.facebook.HttpMethod;
import com.kovacnicaCmsLibrary.CmsManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** What the tests share: services reset to empty, and short ways to drive the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @Before
    public void resetServices() {
        // These collections are static, so an ad or score left by one test would otherwise show up
        // in the next.
        GraphReset.reset();
        CmsManager.interstitials.clear();
        CmsManager.banners.clear();
        CmsManager.nativeAds.clear();
        CmsManager.videos.clear();
        CmsManager.shown.clear();
    }

    /** The leaderboard's avatars come from the web, which tests don't reach: such images fail at once. */
    @Before
    public void keepImagesOffTheNetwork() {
        // ImageLoader is a singleton that ignores init() once it has been set up, so it is
        // destroyed first.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(app())
                .imageDownloader(new BaseImageDownloader(app()) {
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                        // Failing at once makes avatar loads end in error straight away instead of
                        // waiting on a connection.
                        throw new IOException("No network in tests: " + imageUri);
                    }
                }).build());
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String string(int id) {
        return app().getString(id);
    }

    static int number(int id) {
        // For integers kept as string resources, e.g. guest_coins; throws NumberFormatException if
        // the string is not a number.
        return Integer.parseInt(string(id));
    }

    static void idle() {
        // Runs every task already due on the main looper; delayed tasks stay queued until the
        // clock moves forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() drives the activity to resumed and visible, and the idle then runs whatever the
        // screen posted while starting.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    static String text(Activity screen, int id) {
        // Both text helpers trim surrounding whitespace, so assertions can compare bare values
        // such as "300".
        return ((TextView) screen.findViewById(id)).getText().toString().trim();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString().trim();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Makes a player active with the given coins and best score, as the entry screen does. */
    static void activePlayer(String id, int coins, int best) {
        // Marks firsttimerun false and names the active player. The file named by the id holds
        // that player's userID, coins and highScoree.
        prefs("ActivePlayer").edit().putBoolean("firsttimerun", false).putString("userID", id).commit();
        prefs(id).edit().putString("userID", id).putInt("coins", coins).putInt("highScoree", best).commit();
    }

    static AccessToken token(String id, String name, String... permissions) {
        // Grants exactly the listed permissions; the last argument is passed as an empty set.
        return new AccessToken(id, name, new HashSet<>(Arrays.asList(permissions)), Collections.<String>emptySet());
    }

    /** The account posts a score to the stand-in Graph and stays signed in. */
    static void postScore(String id, String name, int score, String... permissions) {
        // The token must be current before the request, because the score is posted to me/scores
        // for that account. It stays current afterwards, so the last call decides who is signed
        // in.
        AccessToken.setCurrentAccessToken(token(id, name, permissions));
        Bundle params = new Bundle();
        params.putString("score", String.valueOf(score));
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", params, HttpMethod.POST, null).executeAsync();
        idle();
    }

    /** Answers the login screen that the activity started, as the account would. */
    static void answerLogin(Activity activity, int resultCode, String id, String name) {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // startActivityForResult is also recorded as a plain start, so that entry is popped too;
        // later nextStarted calls then see only what the activity starts after the login.
        shadowOf(activity).getNextStartedActivity();
        // On a cancel the tests pass null id and name; the extras are attached all the same.
        Intent result = new Intent().putExtra("id", id).putExtra("name", name);
        // Delivers the result to the activity for the login request, and idle() then runs whatever
        // the activity does with it.
        shadowOf(activity).receiveResult(login.intent, resultCode, result);
        idle();
    }

    /** What the stand-in Graph answers to a GET with the current token. */
    static JSONObject graph(String path) {
        // A one-element array lets the callback store its answer. It stays null if the callback
        // has not run by the time idle() returns.
        final JSONObject[] answer = new JSONObject[1];
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, new Bundle(), HttpMethod.GET,
                response -> answer[0] = response.getJSONObject()).executeAsync();
        idle();
        return answer[0];
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Returns the network that was active, for backOnline. */
    static NetworkInfo goOffline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // Clearing all networks and the active network info makes the app see no connection.
        shadowOf(connectivity()).clearAllNetworks();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }

    static void backOnline(NetworkInfo network) {
        // Puts back the NetworkInfo that goOffline returned as the active network.
        shadowOf(connectivity()).setActiveNetworkInfo(network);
    }

    static Class<?> nextStarted(Activity activity) throws ClassNotFoundException {
        // Each call takes the entry off the queue, so the next call returns the following start,
        // and null once none is pending.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }
}
