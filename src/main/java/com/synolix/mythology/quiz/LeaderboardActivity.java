/*
 * Shows a ranked score list read from the Facebook Graph API "/{app_id}/scores" endpoint in a
 * RecyclerView, with native ads merged in by LeaderboardAdapter. Each onResume first posts the
 * stored high score with postHighScore and then calls refreshLeaderboard, and a successful login
 * repeats the same pair. refreshLeaderboard has three outcomes: with no token it clears the active
 * user and restarts at MainActivity; with user_friends missing it asks for it once and then gives
 * up and finishes; otherwise it fetches the scores and may raise the local high score. Native ads
 * and banners arrive through the CmsActivity callbacks.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.christmas.trivia.fun.quiz1.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.synolix.mythology.quiz.leaderboard.LeaderboardAdapter;
import com.synolix.mythology.quiz.model.LeaderboardEntry;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class LeaderboardActivity extends CmsActivity {
    LinearLayout rootLayout;
    RecyclerView recyclerView;
    LeaderboardAdapter adapter;

    /**
     * Banner host filled by onBannerLoaded; any previous banner is removed first.
     */
    public RelativeLayout adContainer;

    CallbackManager callbackManager;
    /**
     * Reused across refreshes and cleared at the start of every scores response, so entries never
     * pile up.
     */
    ArrayList<LeaderboardEntry> scores = new ArrayList<>();
    /**
     * Stays null until onNativeAdsLoaded runs. The adapter is built with whatever value the field
     * holds at that moment, so ads arriving later are pushed into the adapter directly.
     */
    public ArrayList<NativeAd> nativeAds;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leaderboard);

        adContainer = (RelativeLayout) findViewById(R.id.adView);

        rootLayout = (LinearLayout) findViewById(R.id.root);
        recyclerView = (RecyclerView) findViewById(R.id.listView1);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // The login result only reaches the callback below if onActivityResult forwards it to this
        // manager.
        callbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // After a permission login the token may have gained permissions, so the activity
                // posts and refreshes again rather than waiting for the next onResume.
                postHighScore();
                refreshLeaderboard();

            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException exception) {
            }
        });

        applyBackground();
    }

    private void applyBackground() {
        rootLayout.setBackgroundResource(MyApplication.getDrawableId("bg", getApplicationContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        postHighScore();
        refreshLeaderboard();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forward, the login screen's result never reaches LoginManager's registered
        // callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public void refreshLeaderboard() {
        if (AccessToken.getCurrentAccessToken() != null) {
            Set<String> acceptedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            // Passes only when every entry of readPermissions, here just "user_friends", is among
            // the granted permissions.
            if (!containsAll(readPermissions, acceptedPermissions)) {
                AccessToken.getCurrentAccessToken().getDeclinedPermissions();
                // The first miss asks for the permission. If the activity comes back still lacking
                // it, for example because the user declined, it finishes instead of asking
                // forever. The flag lives on this instance, so a new activity asks again.
                if (!permissionRequested) {
                    permissionRequested = true;
                    LoginManager.getInstance().logInWithReadPermissions(this, readPermissions);
                } else {
                    finish();
                }
            } else {
                GraphRequest scoresRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + getString(R.string.app_id) + "/scores", new Bundle(), HttpMethod.GET,

                        new GraphRequest.Callback() {

                            @Override
                            public void onCompleted(GraphResponse response) {
                                try {
                                    // Cleared before the null checks, so an early return leaves
                                    // the list empty rather than stale.
                                    scores.clear();

                                    if (response == null) {
                                        finish();
                                        return;
                                    }

                                    if (response.getJSONObject() == null) {
                                        finish();
                                        return;
                                    }

                                    JSONArray data = response.getJSONObject().getJSONArray("data");

                                    if (data == null) {
                                        finish();
                                        return;
                                    }

                                    SharedPreferences activePlayerPreferences = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = activePlayerPreferences.edit();

                                    String userId = activePlayerPreferences.getString("userID", null);

                                    // With no stored id, highScore stays -1 and the match below
                                    // never fires, because it also requires userId to be non-null.
                                    int highScore = -1;
                                    if (userId != null) {
                                        SharedPreferences playerPreferences = getSharedPreferences(userId, Context.MODE_PRIVATE);
                                        editor = playerPreferences.edit();
                                        highScore = playerPreferences.getInt("highScoree", 0);
                                    }

                                    boolean idFound = false;
                                    for (int i = 0; i < data.length(); i++) {
                                        LeaderboardEntry score = new LeaderboardEntry();
                                        // The Graph user id builds the public avatar URL that the
                                        // adapter can load.
                                        score.avatarUrl = "http://graph.facebook.com/" + data.getJSONObject(i).getJSONObject("user").get("id") + "/picture";
                                        score.name = data.getJSONObject(i).getJSONObject("user").get("name").toString();
                                        // Rank follows array position: the first entry is rank 1,
                                        // the fifth is rank 5.
                                        score.rank = i + 1;
                                        // Going through String.valueOf lets both a JSON number and
                                        // a numeric string parse, e.g. 250 or "250" both become
                                        // 250.
                                        score.score = Integer.valueOf(String.valueOf(data.getJSONObject(i).get("score")));
                                        scores.add(score);
                                        // Only the first entry whose id matches the stored id
                                        // case-insensitively counts. If its score beats the local
                                        // value, the local value is raised: stored 120 and server
                                        // 150 gives 150 saved, while server 90 leaves 120.
                                        if (!idFound && userId != null && String.valueOf(data.getJSONObject(i).getJSONObject("user").get("id")).equalsIgnoreCase(userId)) {
                                            idFound = true;
                                            if (score.score > highScore && editor != null) {
                                                editor.putInt("highScoree", score.score);
                                                editor.commit();
                                            }
                                        }
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Also reached after a JSONException, in which case the adapter
                                // shows the entries parsed before the failing one.
                                if (response.getError() == null) {
                                    // nativeAds may still be null here; a later onNativeAdsLoaded
                                    // hands them to this adapter.
                                    adapter = new LeaderboardAdapter(LeaderboardActivity.this, 0, nativeAds, scores);
                                    recyclerView.setAdapter(adapter);
                                }
                            }
                        }
                );
                GraphRequest.executeBatchAsync(scoresRequest);
            }
        } else {
            // No token means no signed-in player. The stored id is set to null so MainActivity
            // shows its login screen again.
            SharedPreferences activePlayerPreferences = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = activePlayerPreferences.edit();
            editor.putString("userID", null);
            editor.commit();
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            // CLEAR_TASK together with NEW_TASK, plus finishAffinity, drops every screen in the
            // back stack, so Back cannot return to the leaderboard.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            android.support.v4.app.ActivityCompat.finishAffinity(LeaderboardActivity.this);
        }
    }

    private static final List<String> readPermissions = Arrays.asList("user_friends");
    /**
     * Only checked in postHighScore; nothing shown here asks the user for it.
     */
    private static final List<String> publishPermissions = Arrays.asList("publish_actions");

    /**
     * Per-instance guard used by refreshLeaderboard to ask for the read permission once.
     */
    boolean permissionRequested = false;

    /**
     * Returns true for an empty subset. Stops at the first missing item.
     */
    private boolean containsAll(Collection<String> subset, Collection<String> superset) {
        for (String p : subset) {
            if (!superset.contains(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the player's stored high score to "me/scores", but only when publish_actions is
     * granted and the player's file holds "posteed" as false. A missing key reads as true, so
     * nothing is sent in that case. A response without error sets the flag back to true, so each
     * false flag leads to one successful post.
     */
    public void postHighScore() {
        if (AccessToken.getCurrentAccessToken() != null) {
            Set<String> acceptedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
            if (containsAll(publishPermissions, acceptedPermissions)) {
                SharedPreferences activePlayerPreferences = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
                String userId = activePlayerPreferences.getString("userID", null);
                SharedPreferences playerPreferences = getSharedPreferences(userId, Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = playerPreferences.edit();

                Bundle param = new Bundle();
                // Sent as a decimal string, e.g. a stored 240 becomes "240".
                param.putString("score", "" + playerPreferences.getInt("highScoree", 0));
                final GraphRequest scoreRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", param, HttpMethod.POST, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() == null) {
                            editor.putBoolean("posteed", true);
                            editor.commit();
                        }
                    }
                });
                if (!playerPreferences.getBoolean("posteed", true))
                    GraphRequest.executeBatchAsync(scoreRequest);
            }
        }
    }

    @Override
    public void onCmsDataLoaded(String s) {
        super.onCmsDataLoaded(s);
        // Shows the interstitial under the cms_appStart key as soon as the CMS data arrives.
        CmsManager.showInterstitial(this, getString(R.string.cms_appStart));
    }

    
    @Override
    public void onBannerLoaded(String s) {
        ViewGroup banner = CmsManager.getBanner(this, getString(R.string.cms_banner));

        if (banner != null) {
            // Removing old children first keeps repeated banner loads from stacking.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(banner);
        }
    }

    @Override
    public void onNativeAdsLoaded(String s) {
        // Only the key named by cms_native is handled; any other native placement is ignored.
        if (s.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, s);

            // With no adapter yet, the ads are only stored; refreshLeaderboard passes the field to
            // the next adapter it builds.
            if (nativeAds == null || nativeAds.size() <= 0 || adapter == null)
                return;

            // The live adapter gets the new list, rebuilds its item types from it, then redraws.
            adapter.nativeAds = nativeAds;
            adapter.buildItemTypes();
            adapter.notifyDataSetChanged();

        }
    }
}
