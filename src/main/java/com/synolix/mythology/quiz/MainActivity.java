/*
 * Entry screen that decides who is playing. A stored user id sends the player straight to
 * MainMenuActivity with skipMain true. Otherwise the screen offers guest play, which makes "Guest"
 * the active user, and Facebook login, which loads the /me profile, stores its id as the active
 * user, sets up that player's preferences file on first sign-in and pulls the server score. The
 * flags actionStarted and tokenHandled keep guest play, the login callback and onResume from
 * opening the menu or loading the profile twice. CMS callbacks show start and exit interstitials,
 * a banner, and a native ad card that replaces the logo.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.helpers.AppConfig;
import com.synolix.mythology.quiz.helpers.FirstRunSetup;
import com.synolix.mythology.quiz.helpers.LoadingIndicator;
import com.synolix.mythology.quiz.helpers.SoundPlayer;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CmsActivity {

    /**
     * A field rather than a local so the nested /me/score callback reads it when it completes. By
     * then it holds the per-player editor set in loadFacebookProfile.
     */
    SharedPreferences.Editor editor;
    String userId;

    CallbackManager callbackManager;
    /**
     * Set by guest play and by a loaded profile, so only one of them opens the menu.
     */
    boolean actionStarted = false;
    /**
     * The login callback and onResume can both see the same token; this flag makes sure the
     * profile loads only once. A failed load clears it, so sign-in can run again.
     */
    boolean tokenHandled = false;

    SoundPlayer soundPlayer;
    int clickSoundId;
    /**
     * Created only on the login-screen path of onCreate; on the stored-user path it stays null.
     */
    Typeface typeface;

    RelativeLayout rootLayout;
    RelativeLayout playButton;
    public RelativeLayout loginButton;
    private ImageView logo;
    /**
     * Hidden once the start interstitial closes or fails, or once CMS data loads.
     */
    LoadingIndicator loadingIndicator;
    public ArrayList<NativeAd> nativeAds;
    private RelativeLayout nativeItemRoot;
    private View registrationView;
    private LinearLayout nativeItemContainer;
    private AutoResizeTextView nativeAdTitle;
    private RelativeLayout nativeAdImageHolder;
    private ImageView nativeAdImage;
    private RelativeLayout mustViewHolder;
    private RelativeLayout adTextHolder;
    private AutoResizeTextView adText;
    private AutoResizeTextView nativeAdButton;
    private ProgressBar loadingBar;
    private View nativeAdView;


    /**
     * Must run after setContentView, because findViewById searches the inflated layout.
     */
    private void bindViews() {
        logo = (ImageView) findViewById(R.id.logo);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        playButton = (RelativeLayout) findViewById(R.id.playBtn);

        nativeItemRoot= (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
        registrationView = findViewById(R.id.viewForRegistration);
        nativeItemContainer = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        nativeAdTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdImageHolder = (RelativeLayout) findViewById(R.id.rlNativeAdImgHolder);
        nativeAdImage = (ImageView) findViewById(R.id.imgNativeAd);
        mustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        adTextHolder = (RelativeLayout) findViewById(R.id.rlAdTextHolder);
        adText = (AutoResizeTextView) findViewById(R.id.txtAdText);
        nativeAdButton = (AutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        loadingBar = (ProgressBar) findViewById(R.id.pgLoading);
        nativeAdView = findViewById(R.id.nativeAd);
    }
    
    
    /**
     * Guarded because the CMS callbacks can arrive at any time relative to onCreate.
     */
    public void hideLoading() {
        if (loadingIndicator != null)
            loadingIndicator.hide();
    }

    public RelativeLayout adContainer;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        loadingIndicator = new LoadingIndicator(
                (RelativeLayout) findViewById(R.id.loadingContainerR));

        // Each flag is true only when its string resource equals "YES", ignoring case.
        CmsManager.init(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"), getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        adContainer = (RelativeLayout) findViewById(R.id.adView);

        // getStoredUserId also runs first-run setup. On the stored-user path the activity finishes
        // right away, so callbackManager, soundPlayer and loginButton are never set.
        if (getStoredUserId() != null) {
            openMainMenu(true);
        } else {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

            callbackManager = CallbackManager.Factory.create();

            ((TextView) findViewById(R.id.loginCoins)).setTypeface(typeface);
            ((TextView) findViewById(R.id.guestCoins)).setTypeface(typeface);
            ((TextView) findViewById(R.id.guestText)).setTypeface(typeface);
            ((TextView) findViewById(R.id.fbText)).setTypeface(typeface);

            soundPlayer = new SoundPlayer(getApplicationContext());
            clickSoundId = soundPlayer.loadSound(R.raw.click);
            soundPlayer.setVolume(100.0F);

            // Callback registration
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Skipped when onResume has already claimed this token.
                    if (loginResult != null && !tokenHandled) {
                        tokenHandled = true;
                        loadFacebookProfile(loginResult.getAccessToken());
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onError(FacebookException exception) {
                }
            });

            loginButton = (RelativeLayout) findViewById(R.id.loginBtn);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for public_profile and user_friends, which covers the read permission
                    // that LeaderboardActivity checks for later.
                    LoginManager.getInstance().logInWithReadPermissions(MainActivity.this, Arrays.asList("public_profile", "user_friends"));
                }
            });

            // Only on this path, because loginButton is bound just above and stays null otherwise.
            applyBackgrounds();
        }


    }

    private void applyBackgrounds() {
        rootLayout.setBackgroundResource(MyApplication.getDrawableId("bg", getApplicationContext()));
        loginButton.setBackgroundResource(MyApplication.getDrawableId("login_btn", getApplicationContext()));
        playButton.setBackgroundResource(MyApplication.getDrawableId("btn", getApplicationContext()));
        logo.setImageResource(MyApplication.getDrawableId("logo", getApplicationContext()));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean resumed = false;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Picks up a token kept from an earlier session, and also the case where the login result
        // and onResume both see the same token; tokenHandled lets only the first one load the
        // profile.
        if (AccessToken.getCurrentAccessToken() != null && !tokenHandled) {
            tokenHandled = true;
            loadFacebookProfile(AccessToken.getCurrentAccessToken());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    SharedPreferences prefs;

    /**
     * Returns the active player's id, or null when none is stored. The first time it runs, when
     * "firsttimerun" is missing and so reads true, it calls FirstRunSetup.initialize and then
     * stores false so that setup never repeats.
     */
    String getStoredUserId() {
        prefs = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
        if (prefs.getBoolean("firsttimerun", true)) {
            FirstRunSetup frs = new FirstRunSetup(MainActivity.this);
            frs.initialize();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firsttimerun", false);
            editor.commit();
        }
        return prefs.getString("userID", null);
    }


    /**
     * Guest path. Each time it runs, "Guest" becomes the active user, and the Guest file is reset
     * to guest_coins coins and a "highScoree" of 0.
     */
    public void play(View view) {
        // Blocks double taps, and blocks guest play once a loaded profile has set the flag.
        if (!actionStarted) {
            actionStarted = true;

            //for sound effects
            if (getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1) == 1) {
                // soundPlayer exists here because the play button is only reachable on the
                // login-screen path that creates it.
                soundPlayer.play(clickSoundId);
            }
            prefs = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("userID", "Guest");
            editor.commit();

            prefs = getSharedPreferences("Guest", Context.MODE_PRIVATE);
            editor = prefs.edit();
            // guest_coins must hold a decimal integer, or parseInt throws.
            editor.putInt("coins", Integer.parseInt(getString(R.string.guest_coins)));
            editor.putInt("highScoree", 0);
            editor.commit();

            openMainMenu(false);
        }
    }

    /**
     * skipMain is true for a returning stored user and false after a fresh guest or login start.
     * finish() takes this screen off the back stack.
     */
    public void openMainMenu(boolean skipMain) {
        Intent i = new Intent(this, MainMenuActivity.class);
        i.putExtra("skipMain", skipMain);
        startActivity(i);
        finish();
    }


    public void loadFacebookProfile(AccessToken token) {
        if (token != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            // An error or an empty body takes the else branch, which resets
                            // tokenHandled.
                            if (response.getError() == null && object != null) {
                                // A loaded profile blocks a later guest start.
                                actionStarted = true;
                                try {
                                    // The profile id becomes both the active-player key and the
                                    // name of the player's own preferences file.
                                    userId = object.getString("id");

                                    prefs = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
                                    editor = prefs.edit();
                                    editor.putString("userID", userId);
                                    editor.commit();

                                    prefs = getSharedPreferences(userId, Context.MODE_PRIVATE);
                                    editor = prefs.edit();
                                    // The player file's own "userID" key marks it as set up. Only
                                    // the first sign-in writes a zero high score and the
                                    // login_coins amount; later sign-ins keep the saved progress.
                                    if (prefs.getString("userID", null) == null) {
                                        editor.putString("userID", userId);
                                        editor.putInt("highScoree", 0);
                                        int coins = Integer.parseInt(getString(R.string.login_coins));
                                        editor.putInt("coins", coins);
                                        editor.commit();
                                    }

                                    // Uses the SDK's current token rather than the token passed
                                    // in.
                                    GraphRequest scoreRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/score", new Bundle(), HttpMethod.GET,
                                            new GraphRequest.Callback() {
                                                @Override
                                                public void onCompleted(GraphResponse response) {
                                                    if (response == null)
                                                        return;
                                                    if (response.getJSONObject() == null)
                                                        return;
                                                    try {
                                                        JSONArray data = response.getJSONObject().getJSONArray("data");

                                                        if (data == null)
                                                            return;

                                                        int serverScore;
                                                        try {
                                                            // An empty "data" array makes getJSONObject(0) throw
                                                            // a JSONException, which the outer catch prints. A
                                                            // non-numeric score returns without writing.
                                                            serverScore = Integer.valueOf(String.valueOf(data.getJSONObject(0).get("score")));
                                                        } catch (NumberFormatException e) {
                                                            return;
                                                        }

                                                        // Any positive server score replaces the stored one,
                                                        // higher or lower: stored 300 and server 200 leaves
                                                        // 200. A score of 0 or below changes nothing.
                                                        if (serverScore > 0 && editor != null) {
                                                            editor.putInt("highScoree", serverScore);
                                                            editor.commit();
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    GraphRequest.executeBatchAsync(scoreRequest);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Runs right after the score request is queued, without waiting
                                // for it, and also after a JSONException. The server score may
                                // therefore land in preferences after the menu has opened.
                                openMainMenu(false);

                            } else {
                                // A failed profile leaves guest play open and lets sign-in run again.
                                tokenHandled = false;
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the login result so the callback registered in onCreate receives it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // showInterstitial reports whether an ad was shown. If none was, the app exits at once;
        // otherwise onInterstitialClosed finishes it for the exit key.
        if (!CmsManager.showInterstitial(this, getString(R.string.cms_appExit)))
            finish();
    }

    @Override
    public void onInterstitialClosed(String s) {
        if (s.equalsIgnoreCase(getString(R.string.cms_appExit)))
            finish();
        // Closing the start interstitial reveals the screen behind the loading indicator.
        if (s.equals(getString(R.string.cms_appStart))){
            hideLoading();
        }

    }

    @Override
    public void onCmsDataLoaded(String s) {
        super.onCmsDataLoaded(s);
        CmsManager.showInterstitial(this, getString(R.string.cms_appStart));
        // Hidden here as well, so the loading indicator does not wait on the interstitial.
        hideLoading();
    }

    @Override
    public void onInterstitialFailed(String s) {
        hideLoading();
    }

    @Override
    public void onBannerLoaded(String s) {
        ViewGroup banner = CmsManager.getBanner(this, getString(R.string.cms_banner));


        if (banner != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(banner);
        }
    }

    /**
     * Cuts text longer than 25 characters to its first 25: a 30-character call to action keeps 25.
     * Null, empty or shorter text is returned unchanged.
     */
    private String truncate(String text) {
        if (text != null && !text.equalsIgnoreCase("")) {
            if (text.length() > 25) {
                return text.subSequence(0, 25).toString();
            }
        }
        return text;
    }


    @Override
    public void onNativeAdsLoaded(String s) {
        if (s.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, s);

            // With no ads the logo stays and the card stays hidden.
            if (nativeAds == null || nativeAds.size() <= 0)
                return;

            nativeAdView.setVisibility(View.VISIBLE);
            logo.setVisibility(View.GONE);


            // Only the first ad in the list is shown.
            NativeAd nativeAd = nativeAds.get(0);
            nativeAdTitle.setText(nativeAd.getTitle());
            // The config value is prefixed with "#", so it must be hex digits such as "FFFFFF";
            // otherwise parseColor throws IllegalArgumentException.
            nativeAdTitle.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
            nativeAdTitle.setTypeface(typeface);
            nativeAdButton.setText(truncate(nativeAd.getCallToAction()));
            nativeAdButton.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
            nativeAdButton.setTypeface(typeface);

            // The card stays hidden behind the spinner until the image finishes. On failure or
            // cancel both stay as they are, because those callbacks do nothing.
            nativeItemContainer.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);

            // Load image, decode it to Bitmap and return Bitmap to callback
            String imageUrl = nativeAd.getImageUrl();
            ImageLoader.getInstance().displayImage(imageUrl, nativeAdImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadingBar != null && nativeItemContainer != null) {
                        loadingBar.setVisibility(View.INVISIBLE);
                        nativeItemContainer.setVisibility(View.VISIBLE);

                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // Register the view of native item to the object of Native library
            nativeAd.registerView(this, nativeItemContainer);






            View mustView = nativeAd.getMustView(this);

            // Clears any must view from an earlier load so repeated loads do not stack.
            if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                mustViewHolder.removeAllViews();
            }
            // The ad label shows only when the ad supplies a must view.
            adText.setVisibility(View.GONE);

            if (mustView != null) {
                mustViewHolder.addView(mustView);
                adText.setVisibility(View.VISIBLE);
                adText.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));

                nativeAdButton.setTypeface(typeface);
            }

        }
    }


}
