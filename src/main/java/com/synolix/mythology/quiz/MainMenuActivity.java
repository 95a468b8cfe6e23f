/*
 * Runs the quiz's main menu. onCreate binds the views, reads an optional skipMain extra, sets up
 * the loading indicator, click sound and fonts, wires the five menu buttons, and applies drawables
 * looked up by name. All five button handlers share the clickLocked flag. The CMS library calls
 * back into the activity: loaded data requests the start interstitial, loaded banners and native
 * ads fill their slots, and a closed interstitial either finishes the activity (exit id) or starts
 * the loading indicator (start id). A back press asks for the exit interstitial and finishes at
 * once only when none is shown.
 */
package com.synolix.mythology.quiz;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.christmas.trivia.fun.quiz1.R;
import com.facebook.ads.AdSettings;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.helpers.AppConfig;
import com.synolix.mythology.quiz.helpers.LoadingIndicator;
import com.synolix.mythology.quiz.helpers.SoundPlayer;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;

/**
 * Main menu screen. Each button opens its screen, and clickLocked lets only one click act until
 * the lock is released. The CmsActivity callback overrides below fill the banner and native ad slots and
 * handle the start and exit ids.
 */
public class MainMenuActivity extends CmsActivity {

    /**
     * Created in onCreate; clickSoundId is the handle that loadSound returns for R.raw.click, and
     * each handler passes it to play.
     */
    SoundPlayer soundPlayer;
    int clickSoundId;
    /**
     * The first click sets this flag and later clicks are ignored until something clears it:
     * onResume, the OK button in showDialog, a 600 ms delayed reset, or a failed store launch.
     */
    boolean clickLocked = false;

    public RelativeLayout adContainer;
    /**
     * Set by onNativeAdsLoaded; only the first entry in the list is displayed.
     */
    public ArrayList<NativeAd> nativeAds;

    LoadingIndicator loadingIndicator;
    
    RelativeLayout boardButton, shopButton, moreGamesButton, settingsButton;

    RelativeLayout rootLayout;
    private RelativeLayout playButton;
    private ImageView logoImage;


    /**
     * Set from the skipMain intent extra in onCreate. When true, onCreate does not start the
     * indicator, but later CMS callbacks can still start it through startLoading.
     */
    boolean skipMainMenu = false;

    private RelativeLayout nativeItemRoot;
    private View registrationView;
    private LinearLayout nativeItemRootLinear;
    private AutoResizeTextView nativeAdTitle;
    private RelativeLayout nativeAdImageHolder;
    private RelativeLayout mustViewHolder;
    private RelativeLayout adTextHolder;
    private TextView adText;
    private AutoResizeTextView nativeAdButtonTitle;
    private View nativeAdView;

    /**
     * Caches views that applyBackgrounds and onNativeAdsLoaded use directly, so activity_main_menu
     * must contain each of these ids.
     */
    private void bindViews(){
        nativeItemRoot = (RelativeLayout) findViewById(R.id.rlNativeItemRoot);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        playButton =  (RelativeLayout) findViewById(R.id.menuPlay);
        logoImage = (ImageView) findViewById(R.id.logo);
        registrationView = findViewById(R.id.viewForRegistration);
        nativeItemRootLinear = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        nativeAdTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdImageHolder = (RelativeLayout) findViewById(R.id.rlNativeAdImgHolder);
        mustViewHolder = (RelativeLayout)findViewById(R.id.rlMustViewHolder);
        adTextHolder = (RelativeLayout)findViewById(R.id.rlAdTextHolder);
        adText = (TextView)findViewById(R.id.txtAdText);
        nativeAdButtonTitle = (AutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        nativeAdView = findViewById(R.id.nativeAd);
    }

    @Override
    public void onCmsDataLoaded(String data) {
        // The super call runs first, then the cms_appStart id is passed to showInterstitial, and then the
        // indicator starts.
        super.onCmsDataLoaded(data);
        // When this start interstitial closes, onInterstitialClosed calls startLoading again. A
        // failure of any interstitial also calls it, through onInterstitialFailed.
        CmsManager.showInterstitial(MainMenuActivity.this,getString(R.string.cms_appStart));

        startLoading();
    }

    @Override
    public void onInterstitialFailed(String id) {
        // Reacts to a failure of any id, start or exit alike.
        startLoading();
    }

    /**
     * The null check lets any callback call this whether or not onCreate has assigned
     * loadingIndicator yet.
     */
    public void startLoading(){
        if(loadingIndicator!=null) {
            loadingIndicator.start();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // Adds one device id to the ad SDK's test device list.
        AdSettings.addTestDevice("2bef9a477e82cb8c8c4efe4d92743eaf");

        // Must run before applyBackgrounds() and onNativeAdsLoaded(), which use these fields without null checks
        // (nativeItemRoot is the only one checked).
        bindViews();

        // The extra is optional: a missing bundle, a missing key or a false value all leave
        // skipMainMenu false.
        Bundle info = getIntent().getExtras();
        
        if(info != null) {
            if(info.containsKey("skipMain")) {
                if(info.getBoolean("skipMain") == true)
                    skipMainMenu = true;
            }    
        }

        // Loading indicator init
        loadingIndicator = new LoadingIndicator((RelativeLayout) findViewById(R.id.loadingContainerR));

        if(!skipMainMenu)
            startLoading();

        // Ads container
        adContainer = (RelativeLayout) findViewById(R.id.adView);

        // Set custom font for buttons
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

        // Use sound player in application
        soundPlayer = new SoundPlayer(getApplicationContext()); // Inject context
        // The sound is loaded once here and reused by every handler; the volume is set right
        // after.
        clickSoundId = soundPlayer.loadSound(R.raw.click); // Load the button click sound
        soundPlayer.setVolume(100.0F);
        
        ((TextView)findViewById(R.id.menuBoardText)).setTypeface(tf);
        ((TextView)findViewById(R.id.menuPlayText)).setTypeface(tf);
        ((TextView)findViewById(R.id.menuSettingsText)).setTypeface(tf);
        ((TextView)findViewById(R.id.menuShopText)).setTypeface(tf);
        
        // Play button click action ( load Play Activity and a sound )
        ((RelativeLayout)findViewById(R.id.menuPlay)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taking the lock first means a quick second tap cannot start a second activity.
                if(!clickLocked) {
                    clickLocked = true;
                    SharedPreferences sound = getSharedPreferences("Sound", MODE_PRIVATE);
                    // The Sound preference defaults to 1 when the key is missing, so a fresh
                    // install plays the click; any other stored value mutes it.
                    if(sound.getInt("on", 1) == 1)
                        soundPlayer.play(clickSoundId);

                    Intent myIntent = new Intent(v.getContext(), PlayActivity.class);
                    // The lock stays set while PlayActivity is in front, and onResume releases it
                    // when the menu returns.
                    MainMenuActivity.this.startActivity(myIntent);
                }

            }

        });
        
        // Leaderboard button click action ( load Leaderboard Activity and a sound )
        boardButton = (RelativeLayout)findViewById(R.id.menuBoard);
        boardButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(!clickLocked) {
                    clickLocked = true;
                    SharedPreferences sound = getSharedPreferences("Sound", MODE_PRIVATE);
                    if(sound.getInt("on", 1) == 1)
                        soundPlayer.play(clickSoundId);

                    // If it's guest disable leaderboard

                    // Sharedpreferences for user
                    SharedPreferences data = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
                    // A missing player gives null. Only the exact string Guest is blocked here; a
                    // null id goes on to the network check.
                    String userID = data.getString("userID", null);

                    if(userID != null && userID.equals("Guest")) {

                        // The arguments are description first, then title. Pressing OK on this
                        // dialog clears the lock and, because this is the guest title, also opens
                        // SettingsActivity.
                        showDialog(getString(R.string.onlyForFacebook), getString(R.string.youAreGuest));
                        // The dialog can be cancelled without pressing OK, so this 600 ms reset is
                        // what releases the lock in that case.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                clickLocked = false;
                            }
                        }, 600);


                    } else if(!isNetworkAvailable()) {
                        // No internet available
                        showDialog(getString(R.string.noInternetDesc), getString(R.string.noInternetTitle));
                        // This reset does the same for the no-internet dialog, whose OK button
                        // only clears the lock.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {

                                clickLocked = false;
                            }
                        }, 600);

                    } else {
                        // Online and active, load leaderboard activity
                        Intent myIntent = new Intent(v.getContext(), LeaderboardActivity.class);
                        // Reached only by a non-guest player who has a connection; the lock then
                        // stays set until onResume.
                        MainMenuActivity.this.startActivity(myIntent);
                    }
                }

            }

        });
        
        // Settings button click action ( loads Settings Activity and sound )
        settingsButton = (RelativeLayout)findViewById(R.id.menuSettings);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!clickLocked) {
                    clickLocked = true;
                    SharedPreferences sound = getSharedPreferences("Sound", MODE_PRIVATE);
                    if(sound.getInt("on", 1) == 1)
                        soundPlayer.play(clickSoundId);

                    Intent myIntent = new Intent(v.getContext(), SettingsActivity.class);
                    MainMenuActivity.this.startActivity(myIntent);
                }

            }

        });
        
        // Shop button click action ( loads Shop Activity and sound )
        shopButton = (RelativeLayout)findViewById(R.id.menuShop);
        shopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(!clickLocked) {
                    clickLocked = true;
                    // Reads the same Sound preferences file as the other handlers, through the
                    // application context.
                    SharedPreferences sound = getApplicationContext().getSharedPreferences("Sound", MODE_PRIVATE);
                    if(sound.getInt("on", 1) == 1)
                        soundPlayer.play(clickSoundId);

                    Intent myIntent = new Intent(v.getContext(), ShopActivity.class);
                    MainMenuActivity.this.startActivity(myIntent);
                }
            }

        });

        moreGamesButton = (RelativeLayout)findViewById(R.id.menuMoreGames);
        moreGamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickLocked) {
                    // No timer releases this lock. Only onResume clears it when the user comes
                    // back from the store, or the catch below when there is no store.
                    clickLocked = true;

                   Intent myIntent = new Intent(Intent.ACTION_VIEW);
                    // A market: URI hands the search to whatever store app handles it; if none is
                    // installed, startActivity throws.
                    myIntent.setData(Uri.parse("market://search?q=pub:Example Studio"));
                    try {
                        MainMenuActivity.this.startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        // No store app: nothing opens, so the menu takes clicks again.
                        clickLocked = false;
                    }
                }
            }
        });

        // Must come after the lookups above, because boardButton, shopButton, settingsButton and
        // moreGamesButton are assigned in onCreate, not in bindViews.
        applyBackgrounds();
        
    }

    /**
     * Each resource is resolved by name at run time through getDrawableId, so drawables named bg,
     * logo, play_btn and btn_small must exist; getIdentifier returns 0 for a missing name.
     */
    private void applyBackgrounds() {
        rootLayout.setBackgroundResource(MyApplication.getDrawableId("bg",getApplicationContext()));
        logoImage.setImageResource(MyApplication.getDrawableId("logo",getApplicationContext()));

        playButton.setBackgroundResource(MyApplication.getDrawableId("play_btn",getApplicationContext()));
        boardButton.setBackgroundResource(MyApplication.getDrawableId("btn_small",getApplicationContext()));
        shopButton.setBackgroundResource(MyApplication.getDrawableId("btn_small",getApplicationContext()));
        nativeAdView.setBackgroundResource(MyApplication.getDrawableId("btn_small",getApplicationContext()));
        moreGamesButton.setBackgroundResource(MyApplication.getDrawableId("btn_small",getApplicationContext()));
        settingsButton.setBackgroundResource(MyApplication.getDrawableId("btn_small",getApplicationContext()));
    }


    /** Error dialog */
    public void showDialog(String description, String title) {
        // OK decides the follow-up by title: only the guest title, compared ignoring case, opens
        // SettingsActivity, and every OK press clears clickLocked.
        new AlertDialog.Builder(this)
            .setMessage(description)
            .setTitle(title)
            .setCancelable(true)
            .setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton){
                    
                    if(title.equalsIgnoreCase(getString(R.string.youAreGuest))) {
                        Intent myIntent = new Intent(getApplicationContext(), SettingsActivity.class);
                        MainMenuActivity.this.startActivity(myIntent);
                    }

                    clickLocked = false;

                }
            })
            .show();
    }

    /** Is network available */
    public boolean isNetworkAvailable() {
        // Tries Wi-Fi first, then mobile, then the active network, which covers any other
        // connected type. For example, with Wi-Fi off and mobile connected, gprsCon is true and
        // the method returns true.
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean wifiCon = false;
        boolean gprsCon = false;

        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi != null && wifi.isConnected()) {
            wifiCon = true;
        } else {
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected()) {
                gprsCon = true;
            } else {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                gprsCon = activeNetwork != null && activeNetwork.isConnected();
            }
        }

        return wifiCon || gprsCon;
    }


    protected void onStop(){
       super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the menu comes back to the foreground; this is what releases locks left
        // by the Play, Settings, Shop, Leaderboard and store launches.
        clickLocked = false;
    }

    @Override
    public void onBackPressed() {

        // If showInterstitial returns false, the activity finishes at once. Otherwise it stays open, and onInterstitialClosed()
        // finishes it when given the cms_appExit id.
        boolean showAppExit = CmsManager.showInterstitial(this,getString(R.string.cms_appExit));

        if(!showAppExit) {
            finish();
        }

    }

    @Override
    public void onInterstitialClosed(String id) {
        // The exit and start checks are independent; any other id does nothing here.
        if (id.equalsIgnoreCase(getString(R.string.cms_appExit))) {
            finish();
        }

        if(id.equals(getString(R.string.cms_appStart))){
            startLoading();
        }
    }

    @Override
    public void onBannerLoaded(String placementId) {
        // Always fetches the cms_banner banner, whatever placementId was reported. Clearing the
        // container first keeps it at one banner.
        ViewGroup banner = CmsManager.getBanner(MainMenuActivity.this,getString(R.string.cms_banner));

        if(banner != null) {
            adContainer.removeAllViews();
            adContainer.addView(banner);
        }
    }

    /**
     * Titles longer than 20 characters keep their first 20 plus an ellipsis, so a 24-character
     * title becomes 21 characters. Null, empty and short titles are returned unchanged.
     */
    private String truncateTitle(String title){
        if(title != null && !title.equalsIgnoreCase(""))
        if(title.length() > 20){
            return title.subSequence(0, 20)+"\u2026";
        }
        return title;
    }

    /**
     * Longer text is cut to 25 characters with no ellipsis; for example, a 30-character call to
     * action becomes its first 25.
     */
    private String truncateText(String text){
        if(text != null && !text.equalsIgnoreCase(""))
        if(text.length() > 25){
            return (String)(text.subSequence(0, 25));
        }
        return text;
    }

    @Override
    public void onNativeAdsLoaded(String nativeId) {
        // Only the cms_native id fills this slot; other native ids are ignored.
        if(nativeId.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(MainMenuActivity.this, nativeId);

            // A null or empty list leaves the native views as they were.
            if(this.nativeAds != null && nativeAds.size() > 0) {

                if(findViewById(R.id.nativeMarginView) != null){
                    findViewById(R.id.nativeMarginView).setVisibility(View.VISIBLE);
                }

                nativeAdView.setVisibility(View.VISIBLE);

                NativeAd current = nativeAds.get(0);
                nativeAdTitle.setText(truncateTitle(current.getTitle()));
                // nativeAdsTextColor is stored without the leading #; Color.parseColor throws
                // IllegalArgumentException for a malformed value.
                nativeAdTitle.setTextColor(Color.parseColor("#"+AppConfig.getInstance().getValue("nativeAdsTextColor")));
                nativeAdButtonTitle.setText(truncateText(current.getCallToAction()));
                nativeAdButtonTitle.setTextColor(Color.parseColor("#"+AppConfig.getInstance().getValue("nativeAdsTextColor")));
                // The shared registrationView is passed to the ad as its registered view.
                current.registerView(MainMenuActivity.this,registrationView);

                // Old must-view children are removed before the new one is added, so repeated
                // loads do not stack views. adText is shown only when the ad supplies a must-view.
                View v = current.getMustView(MainMenuActivity.this);
                if(mustViewHolder != null && mustViewHolder.getChildCount()>0)
                    mustViewHolder.removeAllViews();
                if(v != null) {
                    mustViewHolder.addView(v);
                    adText.setVisibility(View.VISIBLE);
                    adText.setTextColor(Color.parseColor("#"+AppConfig.getInstance().getValue("nativeAdsTextColor")));
                }

            }
        }
    }
}
