/*
 * Shows the end-of-game summary for a PlayerProgress passed in the launching Intent under "Game".
 * It fills the score, correct-answer, coin, time, streak, hint and high-score views, and saves the
 * coins and any new high score into a per-player SharedPreferences file. onCreate decides through
 * shouldPostScore whether the high score should be posted, and onResume then calls publishScore.
 * publishScore either asks once for publish permission or posts to me/scores through the Graph
 * API, clearing the flag on success. Menu, Try again and Back go through CmsManager interstitials,
 * and when an ad is shown the leaving happens later in onInterstitialClosed.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.christmas.trivia.fun.quiz1.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.helpers.AppConfig;
import com.synolix.mythology.quiz.helpers.SoundPlayer;
import com.synolix.mythology.quiz.model.PlayerProgress;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Overrides callbacks of CmsActivity so the CMS library can hand this screen its banner, native
 * ads, interstitial-closed events and data-loaded event.
 */
public class SummaryActivity extends CmsActivity {

    SoundPlayer soundPlayer;
    int clickSoundId;
    /**
     * Read once in onCreate from the Intent; if the "Game" extra is absent, getSerializableExtra
     * returns null and onCreate throws at the first getter call.
     */
    PlayerProgress game;
    private TextView tryAgainText;
    private TextView menuText;
    private RelativeLayout rootLayout;
    /**
     * Filled by onBannerLoaded; it stays in whatever visibility the layout gives it until a banner
     * arrives.
     */
    public RelativeLayout adContainer;
    /**
     * Replaced on each native load for the native placement; only the element at index 0 is ever
     * shown.
     */
    public ArrayList<NativeAd> nativeAds;
    /**
     * Checked for null in onNativeAdsLoaded, so a layout without this view simply shows no native
     * ad.
     */
    private View nativeAdView;

    private View registrationView;
    private LinearLayout nativeItemLayout;
    private AutoResizeTextView nativeAdTitle;
    private RelativeLayout nativeAdImgHolder;
    private RelativeLayout mustViewHolder;
    private RelativeLayout adTextHolder;
    private AutoResizeTextView adText;
    private AutoResizeTextView nativeAdButton;
    private ProgressBar loadingBar;
    private ImageView nativeAdImage;

    // fields from summary layout
    private RelativeLayout nativeItemRoot;

    private RelativeLayout highScoreField;
    private RelativeLayout scoreField;
    private RelativeLayout coinsField;
    private RelativeLayout timeField;
    private RelativeLayout correctField;
    private RelativeLayout hintField;
    private RelativeLayout correctAnswersField;
    Typeface robotoCondensedBold;
    Typeface robotoBold;
    private ImageView coinsImage;

    /**
     * Resolves views from R.layout.summary, so it must run after setContentView; before that,
     * findViewById returns null and later calls on these fields would throw.
     */
    private void initViews() {

        nativeAdView = findViewById(R.id.nativeAd);
        nativeItemRoot = (RelativeLayout)findViewById(R.id.rlNativeItemRoot);

        highScoreField = (RelativeLayout)findViewById(R.id.field_highscore);
        scoreField = (RelativeLayout)findViewById(R.id.field_score);
        coinsField = (RelativeLayout)findViewById(R.id.field_coins);
        timeField = (RelativeLayout)findViewById(R.id.field_time);
        correctField = (RelativeLayout)findViewById(R.id.field_correct);
        hintField = (RelativeLayout)findViewById(R.id.field_hint);

        correctAnswersField = (RelativeLayout)findViewById(R.id.field_correct_answersR);

        tryAgainText = (TextView)findViewById(R.id.summary_try_again_txt);
        menuText = (TextView)findViewById(R.id.summary_menu_txt);

        rootLayout = (RelativeLayout)findViewById(R.id.root);
        registrationView = findViewById(R.id.viewForRegistration);
        nativeItemLayout = (LinearLayout)findViewById(R.id.llNativeItemRoot);

        nativeAdTitle = (AutoResizeTextView)findViewById(R.id.txtNativeAdTitle);
        nativeAdImgHolder = (RelativeLayout)findViewById(R.id.rlNativeAdImgHolder);
        mustViewHolder = (RelativeLayout)findViewById(R.id.rlMustViewHolder);
        adTextHolder = (RelativeLayout)findViewById(R.id.rlAdTextHolder);
        adText = (AutoResizeTextView)findViewById(R.id.txtAdText);
        nativeAdButton = (AutoResizeTextView)findViewById(R.id.txtNativeAdButtonTitle);

        loadingBar = (ProgressBar)findViewById(R.id.pgLoading);
        nativeAdImage = (ImageView)findViewById(R.id.imgNativeAd);
        coinsImage = (ImageView) findViewById(R.id.odvojeniCoins);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        initViews();
        // Looked up outside initViews but before any CMS callback can use it in onBannerLoaded.
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        Intent myIntent1 = getIntent();
        // Every statistic below is read from this object, so the activity cannot be shown without
        // it.
        game = (PlayerProgress) myIntent1.getSerializableExtra("Game");

        // Kept in fields rather than locals because onNativeAdsLoaded applies robotoBold again
        // when ads arrive later.
        robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        TextView titleText = (TextView)findViewById(R.id.summary_title);
        titleText.setTypeface(robotoCondensedBold);

        TextView scoreText = (TextView)findViewById(R.id.summary_score);
        scoreText.setText(Integer.toString(game.getTotalScore()));
        scoreText.setTypeface(robotoBold);
        TextView scoreTxt = (TextView)findViewById(R.id.summary_score_txt);
        scoreTxt.setTypeface(robotoBold);

        TextView correctAnswersTxt = (TextView)findViewById(R.id.summary_correct_answers);
        correctAnswersTxt.setTypeface(robotoBold);
        TextView correctAnswersText = (TextView)findViewById(R.id.correct_answers_v);
        correctAnswersText.setTypeface(robotoBold);
        correctAnswersText.setText(Integer.toString(game.getTotalCorrect()));

        TextView coinsText = (TextView)findViewById(R.id.summary_coins);
        coinsText.setText(Integer.toString(game.getBonusTotal()));
        coinsText.setTypeface(robotoBold);
        TextView coinsTxt = (TextView)findViewById(R.id.summary_coins_txt);
        coinsTxt.setTypeface(robotoBold);

        TextView timeText = (TextView)findViewById(R.id.summary_time);
        // Total time gets a unit suffix, for example 42 becomes "42 sec".
        timeText.setText(game.getTotalTime()+" sec");
        timeText.setTypeface(robotoBold);
        TextView timeTxt = (TextView)findViewById(R.id.summary_time_txt);
        timeTxt.setTypeface(robotoBold);

        TextView correctText = (TextView)findViewById(R.id.summary_correct);
        // Concatenation with an empty string turns the int into text, for example a best streak of
        // 7 shows "7".
        correctText.setText(game.getBestStreak()+"");
        correctText.setTypeface(robotoBold);
        TextView correctTxt = (TextView)findViewById(R.id.summary_correct_txt);
        correctTxt.setTypeface(robotoBold);

        TextView hintText = (TextView)findViewById(R.id.summary_hint);
        hintText.setText(game.getHintsUsed()+"");
        hintText.setTypeface(robotoBold);
        TextView hintTxt = (TextView)findViewById(R.id.summary_hint_txt);
        hintTxt.setTypeface(robotoBold);

        TextView menu = (TextView)findViewById(R.id.summary_menu_txt);
        menu.setTypeface(robotoCondensedBold);
        tryAgainText.setTypeface(robotoCondensedBold);

        // Hidden by default and made visible only in the new-high-score branch below; it must be
        // assigned here before applyBackgrounds uses it.
        highScoreImg = (ImageView) findViewById(R.id.highScoreImg);
        highScoreImg.setVisibility(View.INVISIBLE);
        TextView highScoreTxt = (TextView)findViewById(R.id.summary_highscore_txt);
        highScoreTxt.setTypeface(robotoBold);
        TextView highScoreText = (TextView)findViewById(R.id.summary_highscore);
        highScoreText.setTypeface(robotoBold);

        // Loaded once and shared by both button listeners, which play it only when the "Sound"
        // preference allows.
        soundPlayer = new SoundPlayer(getApplicationContext());
        clickSoundId = soundPlayer.loadSound(R.raw.click);
        soundPlayer.setVolume(100.0F);

        // Two-step lookup: the "ActivePlayer" file stores the current userID, and that name then
        // opens the player's own file. The prefs and editor fields are reassigned to that file, so
        // every later write, including the one in the Graph callback, lands in the player's data.
        prefs = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
        String name = prefs.getString("userID", null);
        prefs = getSharedPreferences(name, MODE_PRIVATE);
        editor = prefs.edit();
        // Coins are written every time the summary opens, whether or not the score improved.
        editor.putInt("coins", game.getCoins());
        editor.commit();
        // Only a strictly greater total counts as a new high score, so a tie keeps the old one.
        // After saving, the high score is raised so the high score text and publishScore show the
        // new value.
        if(game.getTotalScore() > game.getHighScore())
        {
            // The key is spelled "highScoree" and must match wherever the high score is read back.
            editor.putInt("highScoree", game.getTotalScore());
            editor.commit();
            shouldPostScore = true;
            highScoreImg.setVisibility(View.VISIBLE);
            game.setHighScore(game.getTotalScore());
        }
        else if(!prefs.getBoolean("posteed", true))
        {
            // "posteed" defaults to true, so only an explicit false left by an earlier offline
            // game triggers a retry. For example, a record set offline stores false, and the next
            // game without a record still posts the stored high score.
            shouldPostScore = true;
        }
        highScoreText.setText(Integer.toString(game.getHighScore()));
        // Guest players never post, even with a new record, and this branch leaves "posteed" as it
        // is.
        if("Guest".equals(name))
            shouldPostScore = false;
        if(!isNetworkAvailable())
        {
            // Offline, posting is cancelled and "posteed" is stored as false so a later summary
            // retries through the else-if branch above; this also happens for a Guest.
            shouldPostScore = false;
            editor.putBoolean("posteed", false);
            editor.commit();
        }

        menuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("Sound",MODE_PRIVATE);
                // A missing "on" value defaults to 1, so sound plays until the setting is
                // explicitly changed.
                if(settings.getInt("on", 1) == 1) {
                    soundPlayer.play(clickSoundId);
                }

                // showInterstitial returning false means no ad was shown, so the screen closes at
                // once; otherwise onInterstitialClosed closes it when the ad is dismissed.
                if(!CmsManager.showInterstitial(SummaryActivity.this, getString(R.string.cms_menuongameover))){
                    finish();
                }
            }
        });

        tryAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences settings = getSharedPreferences("Sound",MODE_PRIVATE);
                if(settings.getInt("on", 1) == 1) {
                    soundPlayer.play(clickSoundId);
                }

                // Set before the interstitial so onInterstitialClosed can tell that a new round
                // must start after the ad.
                tryAgainClicked = true;
                if(!CmsManager.showInterstitial(SummaryActivity.this, getString(R.string.cms_tryagain))){
                    // With no ad shown, the new round starts directly and this screen finishes so
                    // it does not stay under the new game.
                    Intent intent = new Intent(SummaryActivity.this, PlayActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });


        // Must exist before onActivityResult runs, since that method forwards every result to it.
        callbackManager = CallbackManager.Factory.create();

        // Runs last because it uses views from initViews and highScoreImg, assigned above.
        applyBackgrounds();
    }

    /**
     * Resolves each background and image by resource name through MyApplication.getDrawableId
     * instead of fixed R.drawable ids, setting the same panel background on all seven stat fields
     * and the same button background on both buttons.
     */
    private void applyBackgrounds(){

        rootLayout.setBackgroundResource(MyApplication.getDrawableId("bg", this));
        scoreField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));
        highScoreField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));
        coinsField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));
        timeField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));
        correctAnswersField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));
        correctField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));
        hintField.setBackgroundResource(MyApplication.getDrawableId("zelena_podloga", this));

        menuText.setBackgroundResource(MyApplication.getDrawableId("playbtnevensmaller", this));
        tryAgainText.setBackgroundResource(MyApplication.getDrawableId("playbtnevensmaller", this));

        highScoreImg.setImageResource(MyApplication.getDrawableId("highscore", this));

        coinsImage.setImageResource(MyApplication.getDrawableId("coins_odvojeni", this));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while there is a score to post, including the return from the
        // permission request. publishRequested keeps the request from repeating each time.
        if (shouldPostScore)
            publishScore(Integer.toString(game.getHighScore()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on to the SDK so the permission flow started by
        // logInWithPublishPermissions can finish; the resulting onResume then tries publishScore
        // again.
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
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
    }

    public void publishScore(String score) {
        // Without a current access token the user is not logged in, and nothing happens;
        // shouldPostScore stays true.
        if (AccessToken.getCurrentAccessToken() != null) {

            // The token's permission set is compared against PUBLISH_PERMISSIONS. The score is posted
            // only when every entry is present.
            Set<String> permissions = AccessToken.getCurrentAccessToken().getPermissions();

            if (!isSubset(PUBLISH_PERMISSIONS, permissions)) {
                if (!publishRequested) {
                    // publishRequested is an instance field, so the request is made once per
                    // summary screen, and a new screen may ask again.
                    publishRequested = true;
                    // Ask for publish_actions permission
                    // Need to call this to request publish permission
                    LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));

                }

            } else {
                Bundle scoreParam = new Bundle();
                // score is already a String; the concatenation only keeps the parameter as text.
                scoreParam.putString("score", "" + score);
                // POSTs the score to the me/scores edge with a single "score" parameter.
                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/scores", scoreParam, HttpMethod.POST,new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The posted flag is set to true only when the response's getError() is null,
                        // and then later resumes don't post again. Otherwise it keeps its earlier value.
                        if (response.getError() == null) {
                            editor.putBoolean("posteed", true);
                            editor.commit();
                            shouldPostScore = false;
                        }
                    }
                });

                // The request runs asynchronously, so shouldPostScore is still true until the
                // callback reports success.
                GraphRequest.executeBatchAsync(request);
            }
        }
    }

    /**
     * Check to see if a list is contained in another
     *
     * @param subset
     * @param superset
     * @return true if super set contains the subset
     */
    private boolean isSubset(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set in onCreate, read in onResume and cleared only by a successful Graph response.
     */
    boolean shouldPostScore = false;
    /**
     * After onCreate this edits the current player's file, not "ActivePlayer".
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    ImageView highScoreImg;

    /**
     * Tries Wi-Fi, then mobile, then the active network, and returns true as soon as one of them
     * reports connected; it returns false when all three are null or disconnected.
     */
    public boolean isNetworkAvailable() {
        boolean res = false;
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(wifi != null && wifi.isConnected())
        {
            res = true;
        }
        else
        {
            NetworkInfo network = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if(network != null && network.isConnected())
            {
                res = true;
            }
            else
            {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null
                        && activeNetwork.isConnected())
                {
                    // isConnected was just checked as true, so this always stores true.
                    res = activeNetwork.isConnected();
                }
            }
        }
        return res;
    }
    /**
     * Limits the permission request in publishScore to one per activity instance.
     */
    boolean publishRequested = false;
    /**
     * The permission set that must be fully granted before publishScore posts.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    CallbackManager callbackManager;
    /**
     * Read and reset in onInterstitialClosed so only a try-again click starts a new round after
     * the ad.
     */
    public boolean tryAgainClicked = false;

    @Override
    public void onBackPressed() {
        // Back behaves like the Menu button but without the click sound.
        if(!CmsManager.showInterstitial(SummaryActivity.this, getString(R.string.cms_menuongameover))){
            finish();
        }
    }

    /**
     * Names are compared case-insensitively. The menu interstitial always finishes the screen,
     * while the try-again one starts a new round only if tryAgainClicked is set. Any other
     * interstitial, such as the app-start one, changes nothing here.
     */
    @Override
    public void onInterstitialClosed(String interstitialName) {
        if (interstitialName.equalsIgnoreCase(getString(R.string.cms_menuongameover))){
            finish();
        }
        else if (interstitialName.equalsIgnoreCase(getString(R.string.cms_tryagain))){
            if (tryAgainClicked){
                startActivity(new Intent(SummaryActivity.this, PlayActivity.class));
                tryAgainClicked = false;
                finish();
            }
        }
    }

    @Override
    public void onBannerLoaded(String bannerName) {
        // bannerName is ignored; the cms_banner placement is always requested, and a null result
        // leaves the container unchanged.
        ViewGroup v = CmsManager.getBanner(this, getString(R.string.cms_banner));

        if( v != null){
            // Clearing first keeps repeated banner loads from stacking views inside the container.
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(v);
        }
    }

    /**
     * Null or empty input is returned unchanged; longer text is cut to its first 25 characters, so
     * a 30-character call to action keeps 25 and a 20-character one is untouched.
     */
    private String truncateTitle(String t){
        if (t == null || t.equalsIgnoreCase("")){
            return t;
        }
        if (t.length() > 25){
            t = t.subSequence(0, 25).toString();
        }
        return t;
    }

    @Override
    public void onNativeAdsLoaded(String s) {
        // Only the native placement named by cms_native is handled; other placements are ignored.
        if (s.equalsIgnoreCase(getString(R.string.cms_native))){
            nativeAds = CmsManager.getNativeAds(this, s);
            if (nativeAds != null && nativeAds.size() > 0 && nativeAdView != null) {//create native ad
                nativeAdView.setVisibility(View.VISIBLE);
                final NativeAd nativeAd = nativeAds.get(0);

                // The configured colour is prefixed with "#" before parsing, and Color.parseColor
                // throws IllegalArgumentException if the stored value is not a valid colour.
                nativeAdTitle.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                nativeAdButton.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                nativeAdTitle.setTypeface(robotoBold);
                nativeAdButton.setTypeface(robotoBold);

                // Loads the image asynchronously; the item layout and texts appear only in
                // onLoadingComplete, so on failure the spinner stays and the title and button stay
                // empty.
                String imgUrl = nativeAds.get(0).getImageUrl();
                ImageLoader.getInstance().displayImage(imgUrl, nativeAdImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        if(loadingBar != null && nativeItemLayout != null)
                        {
                            loadingBar.setVisibility(View.INVISIBLE);
                            nativeItemLayout.setVisibility(View.VISIBLE);
                        }

                        // Only the call-to-action text is truncated to 25 characters; the title is
                        // shown in full.
                        nativeAdButton.setText(truncateTitle(nativeAd.getCallToAction()));
                        nativeAdTitle.setText(nativeAd.getTitle());
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                    }
                });
                //registers the view for the native ad
                nativeAd.registerView(this, registrationView);

                // Any must view from an earlier load is removed before adding the new one, so
                // repeated loads don't stack.
                final View mustView = nativeAd.getMustView(this);
                if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                    //removing old must view
                    mustViewHolder.removeAllViews();
                }
                // The ad label is hidden by default and shown only when the ad supplies a must
                // view, keeping the two in step.
                adText.setVisibility(View.GONE);
                if (mustView != null) {
                    //adding must view to the mustViewHolder
                    mustViewHolder.addView(mustView);
                    mustViewHolder.setVisibility(View.VISIBLE);
                    adText.setVisibility(View.VISIBLE);
                    adText.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                    adText.setTypeface(robotoBold);
                }
            }

        }

    }

    @Override
    public void onCmsDataLoaded(String name) {
        super.onCmsDataLoaded(name);

        // Shows the app-start interstitial once CMS data arrives; its later close event is ignored
        // by onInterstitialClosed.
        CmsManager.showInterstitial(this, getString(R.string.cms_appStart));
    }
}
