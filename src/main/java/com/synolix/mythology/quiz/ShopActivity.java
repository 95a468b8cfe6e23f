/*
 * Shows a shop screen where the player earns coins by watching rewarded videos or by visiting a
 * social page, and fills a banner slot and a native ad card as the CMS library delivers them.
 * onCreate binds views through initViews, sets fonts, wires the click listeners and then applies
 * themed drawables. onWindowFocusChanged later sizes the native card to match a video button once
 * layout has run. Coins live in SharedPreferences: the "ActivePlayer" file holds the current
 * "userID", which names the per-player file whose "coins" key the like button and onVideoRewarded
 * raise. Ad content arrives through the CmsActivity callbacks onBannerLoaded, onNativeAdsLoaded
 * and onCmsDataLoaded.
 */
package com.synolix.mythology.quiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.helpers.AppConfig;
import com.synolix.mythology.quiz.helpers.SoundPlayer;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.models.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ShopActivity extends CmsActivity {

    /**
     * Re-entry guard for the like and invite handlers; each handler clears it again before
     * returning, so it only blocks nested clicks while a handler is running.
     */
    boolean clickBusy = false;
    SoundPlayer soundPlayer;
    /**
     * Id returned by soundPlayer.loadSound and passed back to soundPlayer.play on each click.
     */
    int clickSoundId;
    SharedPreferences prefs;
    /**
     * Editor for the active player's prefs file, recreated on each video reward before the coin
     * total is written.
     */
    SharedPreferences.Editor coinsEditor;
    public ArrayList<NativeAd> nativeAds;
    public RelativeLayout adContainer;
    RelativeLayout adColonyButton, vungleButton, likeButton, inviteButton,adColonyNewButton;
    Typeface typeface;
    private RelativeLayout rootLayout;
    private RelativeLayout nativeContainer;
    private RelativeLayout mustViewHolder;
    private AutofitTextView adTextView;
    private TextView nativeAdTitle;
    private TextView nativeAdButton;
    private ImageView nativeAdImage;
    private ProgressBar loadingBar;
    private View registrationView;
    private ImageView videoIconNew, inviteIcon, watchVideoIcon, visitIcon,
            videoIconThird;

    /**
     * Stays true until the first window focus callback has copied the video button height onto the
     * native container, so the resize happens only once.
     */
    boolean layoutPending = true;

    // --------------
    // initViews
    // --------------
    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        nativeContainer = (RelativeLayout) findViewById(R.id.nativeContainer);
        mustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        adTextView = (AutofitTextView) findViewById(R.id.txtAdText);
        nativeAdTitle = (TextView) findViewById(R.id.txtNativeAdTitle);
        nativeAdButton = (TextView) findViewById(R.id.txtNativeAdButtonTitle);
        loadingBar = (ProgressBar) findViewById(R.id.pgLoading);
        nativeAdImage = (ImageView) findViewById(R.id.imgNativeAd);
        videoIconNew = (ImageView) findViewById(R.id.imageView0NEW);
        inviteIcon = (ImageView) findViewById(R.id.invitefriend);
        watchVideoIcon = (ImageView) findViewById(R.id.imageView0);
        visitIcon = (ImageView) findViewById(R.id.imageView1);
        videoIconThird = (ImageView) findViewById(R.id.imageView5);
        registrationView = findViewById(R.id.viewForRegistration);
    }
    // -----------
    // onCreate
    // -----------

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout has to be inflated before initViews and the lookups below can find any views.
        setContentView(R.layout.activity_shop);

        initViews();

        adContainer = (RelativeLayout) findViewById(R.id.adView);
        // Loaded once and kept in a field so onNativeAdsLoaded can apply the same font to the
        // native ad texts.
        typeface = Typeface.createFromAsset(ShopActivity.this.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        TextView adcolonyTitle = (TextView) findViewById(R.id.shop_adColony_title);
        adcolonyTitle.setTypeface(typeface);
        TextView adcolonyCoins = (TextView) findViewById(R.id.shop_adColony_coins);
        adcolonyCoins.setTypeface(typeface);

        TextView vungleCoins = (TextView) findViewById(R.id.shop_vungle_coins);
        vungleCoins.setTypeface(typeface);
        TextView vungleTitle = (TextView) findViewById(R.id.shop_vungle_title);
        vungleTitle.setTypeface(typeface);
        TextView likeTitle = (TextView) findViewById(R.id.shop_like_page_txt);
        likeTitle.setTypeface(typeface);
        TextView inviteTitle = (TextView) findViewById(R.id.shop_invate_txt);
        inviteTitle.setTypeface(typeface);
        likeButton = (RelativeLayout) findViewById(R.id.shop_like);
        inviteTitle.setTypeface(typeface);

        TextView likeCoins = (TextView) findViewById(R.id.shop_like_coins);
        likeCoins.setTypeface(typeface);
        TextView inviteCoins = (TextView) findViewById(R.id.shop_invate_page_coins);
        inviteCoins.setTypeface(typeface);

        TextView adcolonyTitleTWO = (TextView) findViewById(R.id.shop_adColony_titleNEW);
        adcolonyTitleTWO.setTypeface(typeface);
        TextView adcolonyCoinsTWO = (TextView) findViewById(R.id.shop_adColony_coinsNEW);
        adcolonyCoinsTWO.setTypeface(typeface);


        // ---------------------
        // INIT SOUNDS
        // ---------------------
        soundPlayer = new SoundPlayer(getApplicationContext());
        clickSoundId = soundPlayer.loadSound(R.raw.click);
        soundPlayer.setVolume(100.0F);

        // second video button
        adColonyNewButton = (RelativeLayout) findViewById(R.id.shop_adColonyNEW);
        // This button uses its own video placement name; a false return from showVideo means no
        // video is ready, which the player sees as a toast. Coins are granted later, in
        // onVideoRewarded.
        adColonyNewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CmsManager.showVideo(ShopActivity.this,
                        getString(R.string.cms_watchvideoTwo))) {
                    Toast.makeText(ShopActivity.this, getString(R.string.noVideo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        adColonyButton = (RelativeLayout) findViewById(R.id.shop_adColony);
        adColonyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CmsManager.showVideo(ShopActivity.this,
                        getString(R.string.cms_watchvideo))) {
                    Toast.makeText(ShopActivity.this, getString(R.string.noVideo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        vungleButton = (RelativeLayout) findViewById(R.id.shop_vungle);
        // Uses the same placement name as the first video button, so both buttons request the same
        // video.
        vungleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!CmsManager.showVideo(ShopActivity.this,
                        getString(R.string.cms_watchvideo))) {
                    Toast.makeText(ShopActivity.this, getString(R.string.noVideo),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // ----------
        // LIKE BTN
        // ----------
        prefs = getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
        // The "liked" flag records that the page reward was already claimed, so the button is
        // hidden from then on.
        boolean liked = prefs.getBoolean("liked", false);
        if (liked) {
            likeButton.setVisibility(View.GONE);
        }

        likeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!clickBusy) {
                    clickBusy = true;
                    // The "on" value defaults to 1, so the click sound plays unless the sound
                    // setting has been stored as something else.
                    if (getApplicationContext()
                            .getSharedPreferences("Sound", MODE_PRIVATE).getInt(
                                    "on", 1) == 1) {
                        soundPlayer.play(clickSoundId);
                    }
                    // First tries the Facebook app's page URI. If no activity matches it with
                    // MATCH_DEFAULT_ONLY, the intent data is switched to the web page address
                    // before startActivity.
                    String facebook = "fb://page/"
                            + getString(R.string.our_facebook_page);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(facebook));
                    PackageManager packageManager = getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list.size() == 0) {
                        i.setData(Uri.parse("https://www.facebook.com/" + getString(R.string.faceChannel)));
                    }
                    startActivity(i);
                    likeButton.setVisibility(View.GONE);
                    prefs = getSharedPreferences("ActivePlayer",
                            Context.MODE_PRIVATE);
                    // Re-reads the flag before paying out, so the coins are added only the first
                    // time the button is used.
                    boolean liked = prefs.getBoolean("liked", false);

                    if (!liked) {
                        Editor editor2 = prefs.edit();
                        editor2.putBoolean("liked", true);
                        // commit writes synchronously, so the flag is saved before the coin update
                        // below.
                        editor2.commit();

                        // --------------------------------------
                        // DODAJE COINS
                        // --------------------------------------

                        prefs = getSharedPreferences("ActivePlayer",
                                Context.MODE_PRIVATE);
                        String activePlayerID = prefs.getString("userID", null);
                        // With no stored userID the reward goes to the "Guest" file, which also
                        // has its high score reset to 0. For example, if the resource parses to 50
                        // and the stored coins are 120, the new total is 170.
                        if (activePlayerID == null) {
                            prefs = getSharedPreferences("Guest",
                                    Context.MODE_PRIVATE);
                            Editor editor = prefs.edit();
                            editor.putInt(
                                    "coins",
                                    Integer.parseInt(getString(R.string.like_page_coins))
                                            + prefs.getInt("coins", 0));
                            editor.putInt("highScore", 0);
                            editor.commit();

                        } else {
                            // A signed-in player's coins are kept in a prefs file named after
                            // their userID.
                            prefs = getSharedPreferences(activePlayerID,
                                    Context.MODE_PRIVATE);
                            Editor editor = prefs.edit();
                            editor.putInt(
                                    "coins",
                                    Integer.parseInt(getString(R.string.like_page_coins))
                                            + prefs.getInt("coins", 0));
                            editor.commit();
                        }
                    }
                }
                // Runs whether or not the guard was taken, leaving the flag false after every
                // click.
                clickBusy = false;
            }
        });// like button

        inviteButton = (RelativeLayout) findViewById(R.id.shop_invite);
        // Hidden from the start, so this listener runs only if something makes the button visible
        // again.
        inviteButton.setVisibility(View.GONE);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!clickBusy) {
                    clickBusy = true;
                    if (getApplicationContext()
                            .getSharedPreferences("Sound", MODE_PRIVATE).getInt(
                                    "on", 1) == 1) {
                        soundPlayer.play(clickSoundId);
                    }
                    prefs = getSharedPreferences("ActivePlayer",
                            Context.MODE_PRIVATE);
                    String activePlayerID = prefs.getString("userID", null);
                    // A player whose userID is "Guest" gets the dialog instead of the invite flow.
                    if (activePlayerID.equals("Guest")) {
                        showGuestDialog();
                    } else {
                        inviteFriends();
                    }
                }
                clickBusy = false;
            }
        });// invite button

        // apply resources
        applyThemeResources();
    }

    /**
     * Looks up each themed drawable by its base name through MyApplication.getDrawableId. Every
     * video, like and invite button, and the native card, share the "btn" background.
     */
    private void applyThemeResources() {
        rootLayout.setBackgroundResource(MyApplication.getDrawableId("bg", this));
        adColonyNewButton.setBackgroundResource(MyApplication.getDrawableId("btn", this));
        adColonyButton.setBackgroundResource(MyApplication.getDrawableId("btn", this));
        nativeContainer.setBackgroundResource(MyApplication.getDrawableId("btn", this));
        vungleButton.setBackgroundResource(MyApplication.getDrawableId("btn", this));
        likeButton.setBackgroundResource(MyApplication.getDrawableId("btn", this));
        inviteButton.setBackgroundResource(MyApplication.getDrawableId("btn", this));
        videoIconNew.setImageResource(MyApplication.getDrawableId("icon_watchvideo", this));
        watchVideoIcon.setImageResource(MyApplication.getDrawableId("icon_watchvideo", this));
        visitIcon.setImageResource(MyApplication.getDrawableId("icon_visit", this));
        videoIconThird.setImageResource(MyApplication.getDrawableId("icon_watchvideo", this));
        inviteIcon.setImageResource(MyApplication.getDrawableId("icon_invitefriend", this));
    }

    /**
     * Button heights are only known after layout, so the first focus change copies the vungle
     * button height onto the native container; requestLayout makes the new height take effect.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (layoutPending) {
            int height = vungleButton.getHeight();
            nativeContainer.getLayoutParams().height = height;
            nativeContainer.requestLayout();

            layoutPending = false;
        }
    }

    /**
     * Its single button sends the guest to SettingsActivity, and tapping outside the dialog
     * dismisses it because it is cancelable.
     */
    public void showGuestDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                ShopActivity.this);
        builderSingle.setMessage("This option is available only for Facebook players");
        builderSingle.setTitle("You are guest");
        builderSingle.setCancelable(true);
        builderSingle.setNeutralButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(),
                                SettingsActivity.class);
                        startActivity(intent);
                    }
                });
        builderSingle.show();

    }

    private void inviteFriends() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBannerLoaded(String bannerType) {
        // A null banner leaves the container as it was; otherwise any earlier banner is removed
        // before the new one is added.
        ViewGroup ad = CmsManager.getBanner(this, getString(R.string.cms_banner));

        if (ad != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(ad);
        }
    }

    @Override
    public void onVideoRewarded(String videoType) {
        super.onVideoRewarded(videoType);

        // Runs the coin update and the Toast on the UI thread, whichever thread delivered the
        // reward callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String activePlayerID = getSharedPreferences("ActivePlayer",
                        Context.MODE_PRIVATE).getString("userID", null);
                // Reads and writes the prefs file named by the active userID. For example, with
                // 100 stored coins and a parsed reward of 25, the new total is 125.
                SharedPreferences prefs = getSharedPreferences(activePlayerID, Context.MODE_PRIVATE);
                coinsEditor = prefs.edit();
                int coins = prefs.getInt("coins", 0);
                int reward = Integer.parseInt(getString(R.string.watch_video));
                coinsEditor.putInt("coins", coins + reward);
                coinsEditor.commit();

                Toast.makeText(ShopActivity.this, getString(R.string.dialog_coins_txt) + "  " + String.valueOf(reward), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Leaves null, empty and short titles unchanged. A 23-character title becomes its first 20
     * characters plus an ellipsis, which is 21 characters in all.
     */
    private String truncateTitle(String s) {
        if (s == null || s.equalsIgnoreCase(""))
            return s;

        if (s.length() > 20)
            return s.subSequence(0, 20) + "\u2026";

        return s;
    }

    /**
     * Same rule as truncateTitle, but the cut is at 25 characters and no ellipsis is added.
     */
    private String truncateButtonText(String s) {
        if (s == null || s.equalsIgnoreCase(""))
            return s;

        if (s.length() > 25)
            return s.subSequence(0, 25).toString();

        return s;
    }

    @Override
    public void onNativeAdsLoaded(String placementId) {

        // Only the configured native placement fills this card; callbacks for other placements are
        // ignored.
        if (placementId.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, placementId);

            if (nativeAds != null && nativeAds.size() > 0) {
                nativeContainer.setVisibility(View.VISIBLE);

                // Only the first ad in the list is shown, even when more are returned.
                NativeAd nativeAd = nativeAds.get(0);

                // Set title & button text
                nativeAdTitle.setText(truncateTitle(nativeAd.getTitle()));
                // The config value is taken without the '#', so one is prepended; Color.parseColor
                // throws IllegalArgumentException if the result is not a valid color string.
                nativeAdTitle.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                nativeAdButton.setText(truncateButtonText(nativeAd.getCallToAction()));
                nativeAdButton.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                nativeAdButton.setTypeface(typeface);
                nativeAdTitle.setTypeface(typeface);

                // Native Ad Image
                String imageUrl = nativeAds.get(0).getImageUrl();
                // The loading bar is shown when loading starts. Only a completed load hides it
                // again and shows the registration view; failed or cancelled loads leave both as
                // they are.
                ImageLoader.getInstance().displayImage(imageUrl, nativeAdImage,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                loadingBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                             FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                             Bitmap loadedImage) {

                                if (loadingBar != null
                                        && registrationView != null) {
                                    loadingBar.setVisibility(View.INVISIBLE);
                                    registrationView
                                            .setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                        });

                // Clicks on the registration view are handled by the ad, so it has to cover the
                // card area the player taps.
                nativeAd.registerView(this, registrationView);
                View mustView = nativeAd.getMustView(this);

                // Removes any view left from an earlier load, so repeated callbacks do not stack
                // must views in the holder.
                if (mustViewHolder != null
                        && mustViewHolder.getChildCount() > 0)
                    mustViewHolder.removeAllViews();

                // The ad label stays hidden unless the ad supplies a must view, in which case it
                // is shown with the configured color and font.
                adTextView.setVisibility(View.GONE); // hide the must text
                if (mustView != null) {
                    mustViewHolder.addView(mustView);
                    mustViewHolder.setVisibility(View.VISIBLE);
                    adTextView.setVisibility(View.VISIBLE);
                    adTextView.setTextColor(Color.parseColor("#"
                            + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                    adTextView.setTypeface(typeface);
                }
            }
        }
    }

    @Override
    public void onCmsDataLoaded(String data) {
        super.onCmsDataLoaded(data);
        // Once the CMS data has loaded, this requests the app-start interstitial for this screen.
        CmsManager.showInterstitial(this, getString(R.string.cms_appStart));
    }

}// END
