/*
 * Shows a popup after each quiz answer that says whether the answer was correct or wrong, with the
 * elapsed seconds, the question score and the bonus, plus a native ad when one is supplied. The
 * constructor only stores the verdict, the progress and the ad list. onCreate chooses between two
 * layouts depending on whether the ad list is non-empty, then binds the views, fills in the stats,
 * wires the buttons and fills the ad panel from the first ad. It ends with applyBackgrounds. The
 * owner activity is the AnswerDialogListener and also supplies the fonts, sound player and
 * preferences, and its onNextClicked runs after the next button dismisses the dialog.
 */
package com.synolix.mythology.quiz.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.MyApplication;
import com.synolix.mythology.quiz.ShopActivity;
import com.synolix.mythology.quiz.helpers.AppConfig;
import com.synolix.mythology.quiz.helpers.SoundPlayer;

import java.util.ArrayList;

public class AnswerDialog extends Dialog {

    /**
     * Drawable name for the verdict icon, set by the constructor and resolved to a resource id in
     * onCreate through getIdentifier.
     */
    String correctImageName;
    String resultText;
    TextView timeText;
    TextView scoreText;
    TextView earnCoinsText;
    ImageView correctImage;
    ImageView nextButton;
    ImageView coinsImage;
    RelativeLayout adContainer;
    RelativeLayout coinsLayout;
    Context context;
    RelativeLayout nativeItemRoot;
    private ProgressBar adProgress;
    private View registrationView;
    private LinearLayout nativeItemLayout;
    private AutoResizeTextView adTitleText;
    private AutoResizeTextView adButtonText;


    private RelativeLayout adImageHolder;
    private ImageView adImage;
    private RelativeLayout mustViewHolder;
    private View nativeAdView;

    private RelativeLayout adTextHolder;
    private AutoResizeTextView adText;

    SoundPlayer soundPlayer;
    int soundId;

    AnswerDialogListener listener;
    com.synolix.mythology.quiz.model.PlayerProgress gameResult;
    /**
     * Only the first element is displayed; a null or empty list selects the layout without an ad
     * and skips all ad setup.
     */
    public ArrayList<com.kovacnicaCmsLibrary.models.ads.NativeAd> nativeAds;

    /**
     * onCreate reads the listener, the assets, the sound player and the preferences from the owner
     * activity, and the owner activity is set only when the context is an Activity.
     */
    public AnswerDialog(Context context,boolean correct,com.synolix.mythology.quiz.model.PlayerProgress progressResult,ArrayList<com.kovacnicaCmsLibrary.models.ads.NativeAd> nativeAds)
    {
        super(context);
        this.context = context;
          if(this.context instanceof  Activity)
        {
            this.setOwnerActivity((Activity)this.context);
        }

        // A correct answer maps to the drawable "stikla" and "CORRECT!"; a wrong answer maps to
        // "wrong" and "WRONG!".
        if(correct)
        {
            correctImageName = "stikla";
            resultText = "CORRECT!";
        }
        else
        {
            correctImageName = "wrong";
            resultText = "WRONG!";
        }

        this.gameResult = progressResult;
        this.nativeAds = nativeAds;

    }


    /**
     * Must run after setContentView, because findViewById searches the current content view.
     * coinsLayout is used by applyBackgrounds whichever layout was chosen.
     */
    private void bindViews()
    {
         nativeItemRoot = (RelativeLayout)findViewById(R.id.rlNativeItemRoot);
         registrationView = findViewById(R.id.viewForRegistration);
        nativeItemLayout = (LinearLayout)findViewById(R.id.llNativeItemRoot);
        adTitleText = (AutoResizeTextView)findViewById(R.id.txtNativeAdTitle);
        adImageHolder =  (RelativeLayout)findViewById(R.id.rlNativeAdImgHolder);
        adImage = (ImageView)findViewById(R.id.imgNativeAd);
        mustViewHolder = (RelativeLayout)findViewById(R.id.rlMustViewHolder);
        adTextHolder =  (RelativeLayout)findViewById(R.id.rlAdTextHolder);
        coinsLayout = (RelativeLayout)findViewById(R.id.dialog_coinsR);
        adText = (AutoResizeTextView)findViewById(R.id.txtAdText);

        adButtonText = (AutoResizeTextView)findViewById(R.id.txtNativeAdButtonTitle);
        adProgress = (ProgressBar)findViewById(R.id.pgLoading);
        nativeAdView = findViewById(R.id.nativeAd);
        adContainer = (RelativeLayout)findViewById(R.id.nativeAdContainerR);

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {


        try
        {
            listener = (AnswerDialogListener) this.getOwnerActivity();
        }
        catch (ClassCastException e)
        {
            // Rethrown with a message that names the context, so a misconfigured host is easy to
            // identify.
            throw new ClassCastException(this.getContext().toString() + " must implement AnswerDialogListener");
        }

        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        // The same non-empty test gates the ad setup further down, so the ad views are only
        // touched when the layout that contains them was inflated.
        if(nativeAds != null && nativeAds.size() > 0)
        {
            setContentView(R.layout.dialog_answer);
        }
        else
        {
            setContentView(R.layout.dialg_answer_nonative);
        }



        bindViews();

        // With both cancel paths disabled, neither the back key nor an outside tap closes the
        // dialog, so the next button is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // getIdentifier returns 0 when no drawable has that name.
        int resId = getContext().getResources().getIdentifier(correctImageName, "drawable", getContext().getPackageName());
        TextView resultT = (TextView) findViewById(R.id.correct_txt);
        correctImage  = (ImageView) findViewById(R.id.correct_img);
        coinsImage  = (ImageView) findViewById(R.id.coins);
        correctImage.setImageResource(resId);
        resultT.setText(resultText);
        // Roboto-Medium is applied to the labels and Roboto-Black to the values.
        Typeface myLight = Typeface.createFromAsset(getOwnerActivity().getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface myReg = Typeface.createFromAsset(getOwnerActivity().getAssets(), "fonts/Roboto-Black.ttf");


        TextView label = (TextView)findViewById(R.id.dialog_time_txt);
        label.setTypeface(myLight);
        timeText = (TextView)findViewById(R.id.dialog_time);
        // For example, 12 elapsed seconds is shown as "12 sec".
        timeText.setText(gameResult.getElapsedSeconds() +" sec");
        timeText.setTypeface(myReg);

        label = (TextView)findViewById(R.id.dialog_score_txt);
        label.setTypeface(myLight);
        scoreText = (TextView)findViewById(R.id.dialog_score);
        scoreText.setText(gameResult.getQuestionScore() + "");
        scoreText.setTypeface(myReg);

        label = (TextView)findViewById(R.id.dialog_coins_txt);

        label.setTypeface(myLight);
        earnCoinsText = (TextView)findViewById(R.id.dialog_coins);
        earnCoinsText.setText(gameResult.getBonus()+"");
        earnCoinsText.setTypeface(myReg);
        // From here on the field refers to the earn-coins button, not the bonus count, so
        // applyBackgrounds gives this button its background.
        earnCoinsText = (TextView) findViewById(R.id.earnCoinsT);
        earnCoinsText.setTypeface(myReg);

        earnCoinsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop from the dialog's context; the dialog itself stays open
                // underneath.
                context.startActivity(new Intent(context, ShopActivity.class));
                }
        });

        // The click sound is loaded once each time onCreate runs and is played by the next
        // button's handler.
        soundPlayer = new SoundPlayer(getOwnerActivity());
        soundId = soundPlayer.loadSound(R.raw.click);
        soundPlayer.setVolume(100.0F);
        nextButton = (ImageView) findViewById(R.id.next_btn);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                // Dismiss happens before the listener runs. The click sound plays when the
                // "Sound" preference "on" equals 1, which is also the default when it is unset.
                listener.onNextClicked();
                // The preference is read on every click, so a change to the sound setting takes
                // effect without recreating the dialog.
                SharedPreferences sharedPreferences = getOwnerActivity().getSharedPreferences("Sound", Activity.MODE_PRIVATE);

                if (sharedPreferences.getInt("on", 1) == 1) {
                    soundPlayer.play(soundId);
                }
            }
        });


        if(nativeAds != null && nativeAds.size() > 0) {

            nativeAdView.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.VISIBLE);



            // Any further ads in the list are ignored.
            final com.kovacnicaCmsLibrary.models.ads.NativeAd customNativeAd = nativeAds.get(0);

            adTitleText.setText(customNativeAd.getTitle());
                           // The colour comes from the "nativeAdsTextColor" config value with a
                           // '#' prepended, so a value of "FFFFFF" becomes "#FFFFFF";
                           // Color.parseColor throws IllegalArgumentException for text it cannot
                           // parse.
                           adTitleText.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                            adTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.nativeAdTitleTxtSizeMini));
                             adButtonText.setText(customNativeAd.getCallToAction());
                             adButtonText.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));
                             adButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.nativeAdButtonTitleTxtSizeMini));

                                        // The ad item stays hidden behind the spinner until
                                        // onLoadingComplete swaps them. If loading fails or is
                                        // cancelled, neither callback changes visibility, so the
                                        // spinner remains.
                                        nativeItemLayout.setVisibility(View.INVISIBLE);
                                        adProgress.setVisibility(View.VISIBLE);


                                        String imageUrl = customNativeAd.getImageUrl();
                                        ImageLoader.getInstance().displayImage(imageUrl, adImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {
                                                adProgress.setVisibility(View.VISIBLE);
                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                // Null checks guard the asynchronous callback, which
                                                // can arrive after the view fields were set.
                                                if (adProgress != null && nativeItemLayout != null) {
                                                    adProgress.setVisibility(View.INVISIBLE);
                                                    nativeItemLayout.setVisibility(View.VISIBLE);

                                                }

                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });



                                  // Register the view that handles the ad's clicks
                                        customNativeAd.registerView((Activity) context, registrationView);


                                        // The holder is emptied before adding, so re-running
                                        // onCreate does not stack a second must view.
                                        View adView = customNativeAd.getMustView(context);
                                        if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
                                            mustViewHolder.removeAllViews();
                                        }

                                        // The ad text is shown only when the ad supplies a must
                                        // view.
                                        adText.setVisibility(View.GONE);
                                        if (adView != null) {
                                            mustViewHolder.addView(adView);
                                            adText.setVisibility(View.VISIBLE);
                                            adText.setTextColor(Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColor")));


                                        }
                                    }

        // Runs last because it styles timeText, scoreText, earnCoinsText, coinsImage and
        // nextButton, which are only assigned above.
        applyBackgrounds();
    }

    /**
     * Every drawable is looked up by name through MyApplication.getDrawableId with the dialog's
     * context.
     */
    private void applyBackgrounds() {
        findViewById(R.id.container).
                setBackgroundResource(MyApplication.getDrawableId("popup_bg", context));
        timeText.setBackgroundResource(MyApplication.getDrawableId("plava_podloga", context));
        coinsLayout.setBackgroundResource(MyApplication.getDrawableId("plava_podloga", context));

        scoreText.setBackgroundResource(MyApplication.getDrawableId("plava_podloga", context));
        earnCoinsText.setBackgroundResource(MyApplication.getDrawableId("earncoinsbtn", context));
        coinsImage.setImageResource(MyApplication.getDrawableId("coins_odvojeni", context));
        nextButton.setImageResource(MyApplication.getDrawableId("next_btn", context));
    }

    /**
     * Implemented by the owner activity; onNextClicked is invoked after dismiss() on a next-button
     * click.
     */
    public interface AnswerDialogListener {
        public void onNextClicked();
    }
}
