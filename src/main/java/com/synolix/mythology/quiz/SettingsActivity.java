/*
 * Settings screen for the quiz: a sound toggle, an instructions dialog, a Facebook login/logout
 * button and one native ad slot. onCreate binds the views, wires the click listeners and registers
 * a login callback on a CallbackManager, which onActivityResult feeds. A successful login leads to
 * syncFacebookProfile, which saves the user id, seeds that user's preferences file if it is new,
 * then fetches the user's score. Sound state lives in the "Sound" preferences under key "on" (1
 * on, 0 off) and is read again on each click. The native ad views are filled only when CmsActivity
 * delivers ads for the matching placement.
 */
package com.synolix.mythology.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.synolix.mythology.quiz.customComponents.InstructionsDialog;
import com.synolix.mythology.quiz.helpers.AppConfig;
import com.synolix.mythology.quiz.helpers.SoundPlayer;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CmsActivity and overrides its onCmsDataLoaded and onNativeAdsLoaded callbacks to drive
 * the interstitial and the native ad slot.
 */
public class SettingsActivity extends CmsActivity {

    private View nativeAdView;
    /**
     * Facebook user id taken from the Graph "me" response; it also names the per-user preferences
     * file.
     */
    String userId;
    private ImageView nativeAdImage, logoImage;
    private ProgressBar loadingProgress;
    private RelativeLayout nativeAdRoot, mustViewHolder,
            nativeAdImageHolder, headView;
    ImageView closeButton;
    private RelativeLayout instructionsButton;
    private LinearLayout nativeItemRoot;
    TextView loginTitle;
    private View registrationView;
    RelativeLayout loginButton;
    CallbackManager callbackManager;
    private AutoResizeTextView adTextView, nativeAdTitle, adButtonTitle;
    /**
     * Shared between the Graph "me" callback and the later score callback: after the "me" callback
     * runs, activePrefs and prefsEditor point at the per-user file, so the score callback writes
     * there.
     */
    SharedPreferences activePrefs;
    SharedPreferences.Editor prefsEditor;
    SoundPlayer soundPlayer;
    /**
     * Id returned by soundPlayer.loadSound, used for every click sound on this screen.
     */
    int clickSoundId;
    Typeface typeface;
    /**
     * Ads fetched from CmsManager for the native placement; only element 0 is shown.
     */
    public ArrayList<NativeAd> nativeAds;
    boolean adLoaded = false, active = true;
    /**
     * Set true in onResume and false in onPause.
     */
    private boolean isResumed = false;

    /**
     * Uses findViewById, so it must run after setContentView; onCreate also depends on it running
     * before instructionsButton gets its listener.
     */
    private void initViews() {
        nativeAdRoot = (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
        instructionsButton = (RelativeLayout) findViewById(R.id.instructions);
        registrationView = findViewById(R.id.viewForRegistration);
        nativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        nativeAdTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdImageHolder = (RelativeLayout) findViewById(R.id.rlNativeAdImgHolder);
        headView = (RelativeLayout) findViewById(R.id.head);
        mustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        adTextView = (AutoResizeTextView) findViewById(R.id.txtAdText);
        adButtonTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        nativeAdView = findViewById(R.id.nativeAd);
        loadingProgress = (ProgressBar) findViewById(R.id.pgLoading);
        nativeAdImage = (ImageView) findViewById(R.id.imgNativeAd);
        logoImage = (ImageView) findViewById(R.id.logoI);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_settings);
        initViews();

        closeButton = (ImageView) findViewById(R.id.closeI);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loginButton = (RelativeLayout) findViewById(R.id.loginFbR);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if user is logged in
                // if user is logged in "logout" fb
                if (AccessToken.getCurrentAccessToken() != null) {
                    loginTitle.setText(getString(R.string.loginFacebook));
                    LoginManager.getInstance().logOut(); // logout
                    SharedPreferences mPrefs = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
                    SharedPreferences.Editor ed = mPrefs.edit();
                    // Putting null removes the "userID" key from "ActivePlayer", so later reads
                    // with a null default see no active player.
                    ed.putString("userID", null);
                    ed.commit();
                    // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task, and
                    // finishAffinity closes this screen and the activities beneath it.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    android.support.v4.app.ActivityCompat.finishAffinity(SettingsActivity.this);
                } else {
                    // if user is NOT logged in "login" fb
                    loginTitle.setText(getString(R.string.logoutFacebook));
                    // The login result comes back through onActivityResult into callbackManager,
                    // which calls the callback registered below.
                    LoginManager.getInstance().logInWithReadPermissions(SettingsActivity.this,
                            Arrays.asList("user_friends", "public_profile"));
                }



            }
        });

        instructionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show Instructions dialog
                SharedPreferences sound = getApplicationContext().getSharedPreferences("Sound", MODE_PRIVATE);
                // A missing key defaults to 1, so sound counts as on until the user turns it off.
                int isSoundOn = sound.getInt("on", 1);
                if (isSoundOn == 1) {
                    soundPlayer.play(clickSoundId);
                }
                InstructionsDialog instructionsDialog = new InstructionsDialog(SettingsActivity.this);
                instructionsDialog.show();
                // The layout and fullscreen flag are applied after show() so the dialog window
                // covers the whole screen.
                instructionsDialog.getWindow().setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                instructionsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }
        });

        // This typeface is also applied to the ad title, button and text in onNativeAdsLoaded.
        typeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        TextView settingsTitle = (TextView) findViewById(R.id.settings_txt);
        settingsTitle.setTypeface(typeface);
        TextView instructionsTitle = (TextView) findViewById(R.id.instructionsTitleT);
        instructionsTitle.setTypeface(typeface);
        loginTitle = (TextView) findViewById(R.id.loginTitleT);
        loginTitle.setTypeface(typeface);

        // Must exist before registerCallback below and before any onActivityResult call, which
        // forwards to it.
        callbackManager = CallbackManager.Factory.create();

        soundPlayer = new SoundPlayer(getApplicationContext());
        clickSoundId = soundPlayer.loadSound(R.raw.click);
        soundPlayer.setVolume(100.0F);

        final RelativeLayout soundButton = (RelativeLayout) findViewById(R.id.sound_btn);
        SharedPreferences sound = getSharedPreferences("Sound", MODE_PRIVATE);
        // Value 1 shows the "on" drawable and 0 the "off" drawable; any other stored value leaves
        // the button's layout background unchanged.
        int isSoundOn = sound.getInt("on", 1);
        if (isSoundOn == 1) {
            // The drawable is looked up by name at runtime; getIdentifier returns 0 when no
            // drawable has that name.
            int id = getResources().getIdentifier("sound_on_btn", "drawable", getPackageName());
            soundButton.setBackgroundResource(id);
        } else if (isSoundOn == 0) {
            int id = getResources().getIdentifier("sound_off_btn", "drawable", getPackageName());
            soundButton.setBackgroundResource(id);
        }
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences settings = getSharedPreferences("Sound", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Toggle: 1 becomes 0, and any other value, including 0, becomes 1. For example, a
                // stored 0 writes 1, shows the "on" drawable, and then plays the click below.
                int isSoundOn = settings.getInt("on", 1);
                // if sound is on
                if (isSoundOn == 1) {
                    // turn off sound
                    editor.putInt("on", 0);
                    editor.commit();
                    int id = getResources().getIdentifier("sound_off_btn", "drawable", getPackageName());
                    soundButton.setBackgroundResource(id);

                } else {
                    // else turn on sound
                    editor.putInt("on", 1);
                    editor.commit();
                    int id = getResources().getIdentifier("sound_on_btn", "drawable", getPackageName());
                    soundButton.setBackgroundResource(id);
                }


                // Re-read after commit, so the click plays only when sound has just been turned
                // on, never as it is turned off.
                int isSoundON = settings.getInt("on", 1);
                if (isSoundON == 1) {
                    soundPlayer.play(clickSoundId);
                }

            }
        });


        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        // A null result is ignored; onCancel and onError do nothing either, and
                        // onResume corrects the button title afterwards.
                        if (loginResult != null) {
                            // load fb user id here

                            syncFacebookProfile(loginResult.getAccessToken());

                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }

                });


        // Must run after loginButton and closeButton are assigned above, because it sets resources
        // on both.
        applyThemeImages();

    }

    private void applyThemeImages() {
        // Each background and image is resolved by drawable name through
        // MyApplication.getDrawableId.
        headView.setBackgroundResource(MyApplication.getDrawableId("popup_bg", this));
        instructionsButton.setBackgroundResource(MyApplication.getDrawableId("play_btn", this));
        loginButton.setBackgroundResource(MyApplication.getDrawableId("play_btn", this));
        closeButton.setImageResource(MyApplication.getDrawableId("closebtn", this));
        logoImage.setImageResource(MyApplication.getDrawableId("logo", this));
    }


    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Keeps the button title in line with the real login state every time the screen returns,
        // including after a cancelled login.
        if (AccessToken.getCurrentAccessToken() != null) {
            loginTitle.setText(getString(R.string.logoutFacebook));
        } else {
            loginTitle.setText(getString(R.string.loginFacebook));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }


    /**
     * A null token does nothing. Otherwise the "me" request runs asynchronously, and all further
     * work happens inside its callback.
     */
    public void syncFacebookProfile(AccessToken token) {
        if (token != null) {
            GraphRequest.newMeRequest(token,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            // On a Graph error or missing user, nothing is saved and the screen
                            // stays open, because finish() is reached only inside this branch.
                            if (response.getError() == null && user != null) {
                                try {
                                    // save the fb user id as the active player
                                    userId = user.getString("id");
                                    // Marks this user as the active player in the global
                                    // "ActivePlayer" file, the same key the logout branch removes.
                                    activePrefs = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
                                    prefsEditor = activePrefs.edit();
                                    prefsEditor.putString("userID", userId);
                                    prefsEditor.commit();
                                    // Switches both fields to a preferences file named after the
                                    // user id, so each Facebook user has separate score and coins.
                                    activePrefs = getSharedPreferences(
                                            userId, MODE_PRIVATE);
                                    prefsEditor = activePrefs.edit();
                                    // if user id is null that means that it is an new user
                                    if (activePrefs.getString("userID", null) == null) {
                                        prefsEditor.putString("userID", userId);
                                        prefsEditor.putInt("highScoree", 0);
                                        int loginCoins = Integer.parseInt(getString(R.string.login_coins));
                                        prefsEditor.putInt("coins", loginCoins);
                                        prefsEditor.commit();
                                    }

                                    // get user score
                                    GraphRequest request = new GraphRequest(
                                            AccessToken.getCurrentAccessToken(),
                                            "/me/score",
                                            new Bundle(),
                                            HttpMethod.GET,
                                            new GraphRequest.Callback() {

                                                public void onCompleted(GraphResponse response) {
                                                    JSONArray data = null;

                                                    try {
                                                        if (response != null
                                                                && response.getJSONObject() != null) {
                                                            data = response.getJSONObject()
                                                                    .getJSONArray("data");

                                                            if (data != null) {
                                                                // Takes the score of the first entry and converts it
                                                                // through a String to int; for example, a score of
                                                                // 120 becomes "120" and then 120. An empty "data"
                                                                // array makes getJSONObject(0) throw a
                                                                // JSONException, which the catch below handles.
                                                                int highScore = Integer
                                                                        .valueOf(String
                                                                                .valueOf(data.getJSONObject(
                                                                                        0)
                                                                                        .get("score")));
                                                                // Any positive score overwrites highScoree, even one
                                                                // lower than the stored value; zero or negative
                                                                // scores leave it alone.
                                                                if (highScore > 0) {
                                                                    // prefsEditor is the field, so this writes into the
                                                                    // per-user file opened in the "me" callback.
                                                                    if (prefsEditor != null) {
                                                                        prefsEditor
                                                                                .putInt("highScoree",
                                                                                        highScore);
                                                                        prefsEditor.commit();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    } catch (JSONException e) {

                                                        e.printStackTrace();
                                                    } catch (NumberFormatException e) {
                                                    }
                                                }
                                            });
                                    // The score request is only scheduled here; finish() below
                                    // runs without waiting, so the score callback may run after
                                    // this screen has closed.
                                    GraphRequest.executeBatchAsync(request);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                finish();
                            }
                        }
                    }).executeAsync();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login callback registered in onCreate would never receive
        // the Facebook result.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Caps text at 25 characters: a 30-character call-to-action keeps its first 25, while null, an
     * empty string or text of 25 characters or fewer is returned unchanged.
     */
    private String truncateText(String text) {

        if (text != null && !text.equalsIgnoreCase("")) {

            if (text.length() > 25) {
                text = text.subSequence(0, 25).toString();
                return text;
            } else {
                return text;
            }
        } else {


            return text;
        }
    }

    @Override
    public void onNativeAdsLoaded(String placementId) {
        // Only the placement whose id matches the cms_native string (ignoring case) is handled;
        // other placements are ignored.
        if (placementId.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(SettingsActivity.this, placementId);
            // With no ads, the ad view stays as it is and the logo remains visible.
            if (nativeAds != null && nativeAds.size() > 0) {
                nativeAdView.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.INVISIBLE);
                final NativeAd ad = nativeAds.get(0);
                nativeAdTitle.setText(ad.getTitle());
                // The configured value is expected as hex digits without '#', e.g. "FFFFFF"
                // becomes "#FFFFFF"; Color.parseColor throws IllegalArgumentException for text it
                // cannot parse.
                nativeAdTitle.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                adButtonTitle.setText(truncateText(ad.getCallToAction()));
                adButtonTitle.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                adButtonTitle.setTypeface(typeface);
                nativeAdTitle.setTypeface(typeface);

                String imgUrl = nativeAds.get(0).getImageUrl();

                // The progress bar appears when loading starts; on completion it is hidden and the
                // ad item is shown. Failure and cancellation change nothing.
                ImageLoader.getInstance().displayImage(imgUrl, nativeAdImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        loadingProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if (loadingProgress != null && nativeItemRoot != null) {
                            loadingProgress.setVisibility(View.INVISIBLE);
                            nativeItemRoot.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // Registers registrationView with the ad so the ad object can attach itself to
                // that view.
                ad.registerView(this, registrationView);

                // add the ad's own view, if it has one
                View mustView = ad.getMustView(this);
                // Clears any view left from an earlier load, so repeated ad callbacks don't stack
                // views in the holder.
                if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                    mustViewHolder.removeAllViews();
                }
                // The ad text is hidden by default and shown only when the ad supplies its own
                // view.
                adTextView.setVisibility(View.GONE);
                if (mustView != null) {
                    mustViewHolder.addView(mustView);
                    mustViewHolder.setVisibility(View.VISIBLE);
                    adTextView.setVisibility(View.VISIBLE);
                    adTextView.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                    adTextView.setTypeface(typeface);
                }

            }
        }
    }

    @Override
    public void onCmsDataLoaded(String data) {
        // The super call runs first, then the app-start action is requested. Its result arrives in
        // onNativeAdsLoaded.
        super.onCmsDataLoaded(data);

        // The placement id comes from the cms_appStart string resource.
        CmsManager.showInterstitial(this,
                getString(R.string.cms_appStart));

    }

}
