/*
 * Runs one quiz session. It reads the active player's coins and high score from shared
 * preferences, loads questions grouped by level, and shows them one at a time under a countdown;
 * when the countdown runs out, the question counts as a wrong answer. An answer tap or the timer
 * running out scores the question through the shared PlayerProgress and opens a full-screen
 * AnswerDialog. That dialog's next callback either shows another question or hands the progress to
 * SummaryActivity. Three hints are free while the progress marks them free and then cost coins at
 * a rising price, and coin totals are committed to the player's preferences after changes. The
 * answered flag, the timer and correctIndex are shared by all listeners, and resetQuestionViews
 * re-arms them for every new question.
 */
package com.synolix.mythology.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.customComponents.AnswerDialog;
import com.synolix.mythology.quiz.helpers.SoundPlayer;
import com.synolix.mythology.quiz.model.PlayerProfile;
import com.synolix.mythology.quiz.model.PlayerProgress;
import com.synolix.mythology.quiz.parsers.QuestionParser;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;

import java.util.ArrayList;
import java.util.Random;

public class PlayActivity extends CmsActivity implements AnswerDialog.AnswerDialogListener
{
	/**
	 * Holds score, coins, mistakes and hint state for the whole session; the same object is handed
	 * to every result dialog and finally to the summary screen.
	 */
	PlayerProgress game;
	
	/**
	 * Questions indexed by level. showNextQuestion removes each question it shows, so a question
	 * does not repeat until loadQuestions rebuilds the lists.
	 */
	ArrayList<ArrayList<PlayerProfile>> questionsByLevel;
	ImageView changeImage,timerImage, questionImage, audienceImageView;
	ImageView fiftyFiftyImage;
	TextView answer1Text, answer2Text, answer3Text, answer4Text;
	View answer1View, answer2View, answer3View, answer4View;
	View error1View, error2View, error3View;
	View fiftyFiftyButton, changeButton, audienceButton;
	View fiftyFiftyPrice, changePrice, audiencePrice;
	View percentBarA, percentBarB, percentBarC, percentBarD;
	TextView scoreText, coinsText, timerSecText;
	TextView questionText, percentAText, percentBText, percentCText, percentDText;
	TextView audiencePriceText,fiftyFiftyPriceText,changePriceText;
	RelativeLayout questionLayout;
	View headerSettings, mainLayout;
	LinearLayout hintsContainer;

	/**
	 * Counts failed paid-hint taps across all three hints, so the not-enough-coins toast appears
	 * only on the 1st, 6th, 11th and later such failures.
	 */
	int notEnoughCoinsCount = 0;

	/**
	 * Set once level reaches 5, and then it stops the per-question level counting. It stays set
	 * even when showNextQuestion later lowers level because a list ran out; only resetGame clears
	 * it.
	 */
	boolean maxLevelReached = false;

	int level = 1;
	/**
	 * Questions shown since the last level step; it runs 1 to 5 and is cleared when level goes up.
	 */
	int levelQuestionCount = 0;
    PlayerProfile currentQuestion;
	/**
	 * True from the first answer tap until the next question is set up, so later taps on answers
	 * or hints are ignored.
	 */
	boolean answered = false;
    ArrayList<TextView> answerTexts;
	ArrayList<View> answerViews;
	ArrayList<View> errorViews;
	ArrayList<TextView> percentTexts;
	View.OnClickListener answerClickListener;
	/**
	 * Slot from 0 to 3 holding the correct text; it indexes answerTexts, answerViews and
	 * percentTexts alike.
	 */
	int correctIndex;
	/**
	 * Meaningful only while game.isFiftyFiftyUsed() is true on the current question.
	 */
	int hiddenIndex1, hiddenIndex2;
	AnswerDialog resultDialog;
	/**
	 * Null after an answer tap, after onDestroy, or before the first question; otherwise it is the
	 * running countdown for the current question.
	 */
	CountDownTimer countDownTimer;
	SoundPlayer soundPlayer;
	int clickSound, correctSound, wrongSound;

	public ArrayList<com.kovacnicaCmsLibrary.models.ads.NativeAd> nativeAds;

	//DATA PROFILE
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	int baseMultiplier = 1;
	/**
	 * Multiplied by the question's level to give the bonus for a correct answer, e.g. level 3
	 * gives 20 * 3 = 60.
	 */
	int pointsPerSecond = 20;

	int timeLimitMillis;
	/**
	 * Updated on every tick, so an answer tap can work out how many seconds were used.
	 */
	long timeLeftMillis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// Initialize SharedPreferences
		prefs = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
		String profileID = prefs.getString("userID", null);
		// The first file only names the active profile. All later reads and commits go to the
		// per-profile file opened here.
		prefs = getSharedPreferences(profileID, MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Load player progress from SharedPreferences
		int coins = prefs.getInt("coins", 0);
		int highScore = prefs.getInt("highScoree", 0);
		// game must exist before initViews, because initViews writes its score and coins into the
		// header.
		game = new PlayerProgress(coins,highScore);

		initViews();
		loadQuestions();
		// One extra second is added because onTick shows the floor of the remaining seconds. With
		// a timer_sec of 30 the limit is 31000 ms, and the first tick near 30999 ms shows 30
		// rather than 29.
		timeLimitMillis = (Integer.valueOf(getString(R.string.timer_sec))+1) * 1000;
		timeLeftMillis = timeLimitMillis;
		// Requires questionsByLevel and timeLimitMillis to be set already, since this starts the
		// first countdown.
		showNextQuestion();
		setupClickListeners();
		soundPlayer = new SoundPlayer(getApplicationContext());
		clickSound = soundPlayer.loadSound(R.raw.click);
		correctSound = soundPlayer.loadSound(R.raw.tacanodgovor);
		wrongSound = soundPlayer.loadSound(R.raw.netacanodgovor);
		soundPlayer.setVolume(100.0F);
	}


	private void startTimer(long timerMillis) {
		// Ticks every 100 ms, so the shown second and timeLeftMillis stay close to the real time
		// left.
		countDownTimer = new CountDownTimer(timerMillis, 100) {
			public void onTick(long millisUntilFinished) {
				timeLeftMillis = millisUntilFinished;
				long secondsUntilFinished = millisUntilFinished/1000;
				// A leading space pads one-digit values to two characters, like two-digit ones.
				if (secondsUntilFinished<10)
					timerSecText.setText(" "+Long.toString(secondsUntilFinished));
				else
					timerSecText.setText(Long.toString(secondsUntilFinished));
			}
			public void onFinish() {
				// Running out counts as using the whole limit, e.g. 31000 / 1000 - 1 = 30 seconds.
				game.setElapsedSeconds(timeLimitMillis/1000-1);
				onWrongAnswer();
				// A dialog cannot be shown for an activity that is finishing, so in that case only
				// the mistake is recorded.
				if (!isFinishing()) {
					resultDialog = new AnswerDialog(PlayActivity.this, false, game, nativeAds);
					resultDialog.show();
					// The result dialog fills the screen.
					resultDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT);
					resultDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
			}
		};
		countDownTimer.start();
	}

	/**
	 * POVEZIVANJE SA LAYOUTOM
	 */
	private void initViews() {
		//CENTRAL QUESTION
		questionText = (TextView) findViewById(R.id.qText);
		questionImage = (ImageView) findViewById(R.id.qImage);

		//ANSWER-TEXT
		changeImage = (ImageView) findViewById(R.id.change_img);
		timerImage = (ImageView) findViewById(R.id.timer_img);
		answer1Text = (TextView) findViewById(R.id.ans1Text);
		answer2Text = (TextView) findViewById(R.id.ans2Text);
		answer3Text = (TextView) findViewById(R.id.ans3Text);
		answer4Text = (TextView) findViewById(R.id.ans4Text);

		//ANSWER LAYOUTS
		answer1View = findViewById(R.id.ans1);
		answer2View = findViewById(R.id.ans2);
		answer3View = findViewById(R.id.ans3);
		answer4View = findViewById(R.id.ans4);

		answerTexts = new ArrayList<TextView>();
		answerTexts.add(answer1Text);
		answerTexts.add(answer2Text);
		answerTexts.add(answer3Text);
		answerTexts.add(answer4Text);

		answerViews = new ArrayList<View>();
		answerViews.add(answer1View);
		answerViews.add(answer2View);
		answerViews.add(answer3View);
		answerViews.add(answer4View);

		//ERRORS
		error1View = findViewById(R.id.error1);
		error2View = findViewById(R.id.error2);
		error3View = findViewById(R.id.error3);

		errorViews = new ArrayList<View>();
		errorViews.add(error1View);
		errorViews.add(error2View);
		errorViews.add(error3View);

		//PERCENTAGE
		percentBarA = findViewById(R.id.percentA);
		percentBarB = findViewById(R.id.percentB);
		percentBarC = findViewById(R.id.percentC);
		percentBarD = findViewById(R.id.percentD);

		percentAText = (TextView) findViewById(R.id.percentAText);
		percentBText = (TextView) findViewById(R.id.percentBText);
		percentCText = (TextView) findViewById(R.id.percentCText);
		percentDText  = (TextView) findViewById(R.id.percentDText);

		percentTexts = new ArrayList<TextView>();
		percentTexts.add(percentAText);
		percentTexts.add(percentBText);
		percentTexts.add(percentCText);
		percentTexts.add(percentDText);

		//HEADER
		scoreText = (TextView) findViewById(R.id.headerScore);
		// Header values come from the progress built in onCreate from the saved coins.
		scoreText.setText(Integer.toString(game.getTotalScore()));
		coinsText = (TextView) findViewById(R.id.headerCoins);
		coinsText.setText(Integer.toString(game.getCoins()));

		//HINTS
		fiftyFiftyButton = findViewById(R.id.fifty_fifty);
		changeButton = findViewById(R.id.change);
		audienceButton = findViewById(R.id.audience);

		fiftyFiftyPrice = findViewById(R.id.price_fifty_fifty);
		changePrice = findViewById(R.id.price_change);
		fiftyFiftyImage = (ImageView) findViewById(R.id.fifty_fifty_img);
		audienceImageView = (ImageView) findViewById(R.id.audience_img);

		audiencePrice = findViewById(R.id.price_audience);
		//OTHERS
		timerSecText = (TextView)findViewById(R.id.timer_sec);
		mainLayout = findViewById(R.id.play_main);
		headerSettings = findViewById(R.id.headerSettings);
		questionLayout = (RelativeLayout)findViewById(R.id.question);
		hintsContainer = (LinearLayout) findViewById(R.id.hintsContainer);

		changePriceText = (TextView) findViewById(R.id.price_change_txt);
		audiencePriceText = (TextView) findViewById(R.id.price_audience_txt);
		fiftyFiftyPriceText = (TextView) findViewById(R.id.price_fifty_fifty_txt);


		Typeface roboto = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
		Typeface robotoBlack = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Black.ttf");

		questionText.setTypeface(robotoBlack);
		answer1Text.setTypeface(roboto);
		answer2Text.setTypeface(roboto);
		answer3Text.setTypeface(roboto);
		answer4Text.setTypeface(roboto);

		changePriceText.setTypeface(roboto);
		audiencePriceText.setTypeface(roboto);
		fiftyFiftyPriceText.setTypeface(roboto);

		applyBackgrounds();
	}

	/**
	 * Looks up each skin drawable by name through MyApplication.getDrawableId and applies it to
	 * the matching view.
	 */
	private void applyBackgrounds() {
		timerImage.setImageResource(MyApplication.getDrawableId("timer",getApplicationContext()));
		mainLayout.setBackgroundResource(MyApplication.getDrawableId("bg",getApplicationContext()));
		error1View.setBackgroundResource(MyApplication.getDrawableId("correct1",getApplicationContext()));
		error2View.setBackgroundResource(MyApplication.getDrawableId("correct2",getApplicationContext()));
		error3View.setBackgroundResource(MyApplication.getDrawableId("correct3",getApplicationContext()));
		questionLayout.setBackgroundResource(MyApplication.getDrawableId("pitanje_podloga",getApplicationContext()));
		answer1View.setBackgroundResource(MyApplication.getDrawableId("answer_tab",getApplicationContext()));
		percentBarA.setBackgroundResource(MyApplication.getDrawableId("publika_rezultat",getApplicationContext()));

		answer2View.setBackgroundResource(MyApplication.getDrawableId("answer_tab",getApplicationContext()));
		percentBarB.setBackgroundResource(MyApplication.getDrawableId("publika_rezultat",getApplicationContext()));

		answer3View.setBackgroundResource(MyApplication.getDrawableId("answer_tab",getApplicationContext()));
		percentBarC.setBackgroundResource(MyApplication.getDrawableId("publika_rezultat",getApplicationContext()));

		answer4View.setBackgroundResource(MyApplication.getDrawableId("answer_tab",getApplicationContext()));
		percentBarD.setBackgroundResource(MyApplication.getDrawableId("publika_rezultat",getApplicationContext()));
		hintsContainer.setBackgroundResource(MyApplication.getDrawableId("hints_bg",getApplicationContext()));

		fiftyFiftyImage.setImageResource(MyApplication.getDrawableId("pola_pola",getApplicationContext()));
		fiftyFiftyPrice.setBackgroundResource(MyApplication.getDrawableId("cena_pitanja",getApplicationContext()));

		changeImage.setBackgroundResource(MyApplication.getDrawableId("zamena_pitanja", getApplicationContext()));
		changePrice.setBackgroundResource(MyApplication.getDrawableId("cena_pitanja",getApplicationContext()));

		audienceImageView.setBackgroundResource(MyApplication.getDrawableId("publika_pitanje",getApplicationContext()));
		audiencePrice.setBackgroundResource(MyApplication.getDrawableId("cena_pitanja",getApplicationContext()));


	}
	/**
	 * Pri neuspesnom odgovoru
	 */
    public void onWrongAnswer() {

		// recordMistake returns the running mistake count. Only counts 1 to 3 have an indicator
		// view, so only those change a view and play the sound.
		int currentErrorNum = game.recordMistake();
		if (currentErrorNum < 4) {
			String correctDrawableName = "incorrect"+currentErrorNum;
			int correctDrawableId = getResources().getIdentifier(correctDrawableName, "drawable", getPackageName());
			// The nth mistake paints errorViews index n-1 with the drawable "incorrect" plus n,
			// e.g. the second mistake puts "incorrect2" on the second view.
			errorViews.get(currentErrorNum-1).setBackgroundResource(correctDrawableId);
			if(getSharedPreferences("Sound", MODE_PRIVATE).getInt("on", 1) == 1){
				soundPlayer.play(wrongSound);
			}
		}
		// Reset bonus and question score
		game.setBonus(0);
		game.setQuestionScore(0);
    }

	/**
	 * Pri uspesnom odgovoru
	 */
	public void onCorrectAnswer() {
		// Records the answer at the question's own level before the bonus for that level is set.
		game.recordAnswer(currentQuestion.getLevel());
		// Calculate current bonus awarded

		game.setBonus(pointsPerSecond*currentQuestion.getLevel());
		// The bonus must be set before this call, because it is the value the progress reads when
		// the answer is scored.
		game.onCorrectAnswer();
		// Update user coin total display

		coinsText.setText(Integer.toString(game.getCoins()));
		// Update score label
		scoreText.setText(Integer.toString(game.getTotalScore()));

		if(getSharedPreferences("Sound", MODE_PRIVATE).getInt("on", 1) == 1){
			soundPlayer.play(correctSound);
		}

		// Save coins to profile
		prefsEditor.putInt("coins", game.getCoins());
		prefsEditor.commit();
	}

	/**
	 * Listeneri
	 */
    public void setupClickListeners() {
        // Answer selections
        answerClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				if (!answered) {
					// Set first, so a second tap during the dialog cannot score the question
					// twice.
					answered = true;
					// Cancel the timer
					if (countDownTimer != null) {
						// Elapsed time is the limit minus the last ticked remainder. For example,
						// (31000 - 21500) / 1000 gives 9 seconds.
						game.setElapsedSeconds(
								(timeLimitMillis-(int)timeLeftMillis)/1000);
						countDownTimer.cancel();
						countDownTimer = null;
					}
					// Each answer view's tag must be a numeric string equal to its slot, because
					// it is compared with correctIndex.
					int tappedIndex = Integer.valueOf((String)v.getTag());
					// Right answer
					if (tappedIndex == correctIndex) {
						onCorrectAnswer();
						resultDialog = new AnswerDialog(v.getContext(), true, game, nativeAds);

						resultDialog.show();
						resultDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.MATCH_PARENT);
						resultDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					else {
						onWrongAnswer();
						resultDialog = new AnswerDialog(v.getContext(), false, game, nativeAds);

						resultDialog.show();
						resultDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
								WindowManager.LayoutParams.MATCH_PARENT);
						resultDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
				}
			}
        };
        answer1View.setOnClickListener(answerClickListener);
        answer2View.setOnClickListener(answerClickListener);
        answer3View.setOnClickListener(answerClickListener);
        answer4View.setOnClickListener(answerClickListener);

        // 50/50 button
        fiftyFiftyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only while no answer is selected
				if (!answered) {
					if(getSharedPreferences("Sound", MODE_PRIVATE).getInt("on", 1) == 1){
						soundPlayer.play(clickSound);
					}
					// and the free use
					if (game.isFiftyFiftyFree()) {
						// The first, free use clears the free flag and shows the price badge with
						// the base price. Later taps go through the paid branch.
						game.setFiftyFiftyFree(false);
						fiftyFiftyPrice.setVisibility(View.VISIBLE);
						fiftyFiftyPriceText.setText(getString(R.string.price_fifty_fifty));
						useFiftyFiftyHelp();
						game.setFiftyFiftyUsed(true);
					}
					else {
						String addPrice = getString(R.string.priceFactorAdd);
						int addedPrice = Integer.valueOf(addPrice);
						int priceFactor = game.getFiftyFiftyUses();
						// The price grows by priceFactorAdd for each recorded use. With a base of
						// 10, an add of 5 and a use count of 3, it is 10 + (3 - 1) * 5 = 20.
						int price = Integer.valueOf(getString(R.string.price_fifty_fifty))+(priceFactor-1)*addedPrice;
						// spendCoins reports whether the price could be paid. Only on success is
						// the use counted and the hint applied.
						if (game.spendCoins(price)) {
							//Broj koriscenja
							game.setFiftyFiftyUses(game.getFiftyFiftyUses() + 1);

							useFiftyFiftyHelp();
							game.setFiftyFiftyUsed(true);
							coinsText.setText(Integer.toString(game.getCoins()));

							addPrice = getString(R.string.priceFactorAdd);
							addedPrice = Integer.valueOf(addPrice);
							priceFactor = game.getFiftyFiftyUses();
							// Recomputed after the use count grows, so the badge shows what the
							// next tap will cost.
							price = Integer.valueOf(getString(R.string.price_fifty_fifty))+(priceFactor-1)*addedPrice;
							fiftyFiftyPriceText.setText(String.valueOf(price));

							prefsEditor.putInt("coins", game.getCoins());
							prefsEditor.commit();
						}
						else {
							// The counter is shared with the other two hints, so the toast does
							// not repeat on every failed tap.
							if (notEnoughCoinsCount % 5 == 0) {
								Toast messageCoins = Toast.makeText(v.getContext(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT);
								messageCoins.show();
							}
							notEnoughCoinsCount++;
						}
					}
				}
			}
		});
        changeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only while no answer is selected
				if (!answered) {
					if(getSharedPreferences("Sound", MODE_PRIVATE).getInt("on", 1) == 1){
						soundPlayer.play(clickSound);
					}
					// and the free use
					if (game.isChangeFree()) {
						// Same free-first pattern as the 50/50 hint, but this hint swaps the whole
						// question through resetTimerAndNext.
						game.setChangeFree(false);
						changePrice.setVisibility(View.VISIBLE);
						changePriceText.setText(getString(R.string.price_change));
						resetTimerAndNext();
					}
					else {
						String addPrice = getString(R.string.priceFactorAdd);
						int addedPrice = Integer.valueOf(addPrice);
						int priceFactor = game.getChangeUses();
						int price = Integer.valueOf(getString(R.string.price_change))+(priceFactor-1)*addedPrice;
						if (game.spendCoins(price)) {
							game.setChangeUses(game.getChangeUses() + 1);
							resetTimerAndNext();
							coinsText.setText(Integer.toString(game.getCoins()));

							addPrice = getString(R.string.priceFactorAdd);
							addedPrice = Integer.valueOf(addPrice);
							priceFactor = game.getChangeUses();
							price = Integer.valueOf(getString(R.string.price_change))+(priceFactor-1)*addedPrice;
							changePriceText.setText(String.valueOf(price));
						}
						else {
							if (notEnoughCoinsCount % 5 == 0) {
								Toast messageCoins = Toast.makeText(v.getContext(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT);
								messageCoins.show();
							}
							notEnoughCoinsCount++;
						}
					}
					// Committed on every accepted tap, whether the hint was free, paid or refused,
					// so the stored coins match the progress.
					prefsEditor.putInt("coins", game.getCoins());
					prefsEditor.commit();
				}
			}
		});
        audienceButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only while no answer is selected
				if (!answered) {
					if(getSharedPreferences("Sound", MODE_PRIVATE).getInt("on", 1) == 1){
						soundPlayer.play(clickSound);
					}
					// and the free use
					if (game.isAudienceFree()) {
						// A free or paid audience poll greys out the button through
						// useAudienceHelp until the next question re-enables it.
						game.setAudienceFree(false);
						audiencePrice.setVisibility(View.VISIBLE);
						audiencePriceText.setText(getString(R.string.price_audience));
						useAudienceHelp();
					}
					else {
						String addPrice = getString(R.string.priceFactorAdd);
						int addedPrice = Integer.valueOf(addPrice);
						int priceFactor = game.getAudienceUses();
						int price = Integer.valueOf(getString(R.string.price_audience))+(priceFactor-1)*addedPrice;
						if (game.spendCoins(price)) {
							game.setAudienceUses(game.getAudienceUses() + 1);

							useAudienceHelp();
							coinsText.setText(Integer.toString(game.getCoins()));

							addPrice = getString(R.string.priceFactorAdd);
							addedPrice = Integer.valueOf(addPrice);
							priceFactor = game.getAudienceUses();
							price = Integer.valueOf(getString(R.string.price_audience))+(priceFactor-1)*addedPrice;
							audiencePriceText.setText(String.valueOf(price));
						}
						else {
							if (notEnoughCoinsCount % 5 == 0) {
								Toast messageCoins = Toast.makeText(v.getContext(), getString(R.string.not_enough_coins), Toast.LENGTH_SHORT);
								messageCoins.show();
							}
							notEnoughCoinsCount++;
						}
					}
					prefsEditor.putInt("coins", game.getCoins());
					prefsEditor.commit();
				}
			}
		});
    }

    // Reset the timer and clock, show next question
	protected void resetTimerAndNext() {

		// Counts the hint, then cancels the running countdown before showNextQuestion starts a new
		// one, so the old timer cannot finish and record a mistake.
		game.useHint();

		countDownTimer.cancel();
		countDownTimer = null;
		showNextQuestion();
	}

	protected void useAudienceHelp() {
		game.useHint();
		int inactiveDrawableId = getResources().getIdentifier("publika_inactive", "drawable", getPackageName());
		audienceImageView.setBackgroundResource(inactiveDrawableId);
		// The button stays unclickable until resetQuestionViews restores it for the next question.
		audienceButton.setClickable(false);

		int questionLevel = currentQuestion.getLevel();
		// The correct answer's share falls with level. For level 2 the minimum is 85 - 30 = 55,
		// and nextInt(100 - 20 - 55 + 1) = nextInt(26) gives a share from 55 to 80.
		int minCorrectPercent = 85 - questionLevel * 15; // Lowest percentage for the correct answer
		Random random = new Random();
		int selectedCorrectPercent = minCorrectPercent + random.nextInt(100 - questionLevel * 10 - minCorrectPercent + 1); // Randomly select the correct answer percentage

		percentTexts.get(correctIndex).setText(Integer.toString(selectedCorrectPercent) + "%");

		percentBarA.setVisibility(View.VISIBLE);
		percentBarB.setVisibility(View.VISIBLE);
		percentBarC.setVisibility(View.VISIBLE);
		percentBarD.setVisibility(View.VISIBLE);

		// With two answers hidden, the whole remainder goes to the single visible wrong answer.
		// The hidden slots keep their old text, but their answer views stay invisible.
		if (game.isFiftyFiftyUsed()) { // 50/50 already used on this question
			int remainingPercent = 100 - selectedCorrectPercent; // Calculate the remaining percentage
			for (int i = 0; i < 4; i++) { // Give the remaining percentage to the wrong answer left visible
                // Non-short-circuit & gives the same result here, since every operand is a plain
                // int comparison.
                if (i != correctIndex & i != hiddenIndex1 & i != hiddenIndex2) {
                    percentTexts.get(i).setText(Integer.toString(remainingPercent) + "%");
                }
            }
		} else {
			ArrayList<Integer> percentageList = new ArrayList<>(); // Create a list to store the percentages
			int remainingPercent = 100 - selectedCorrectPercent; // Calculate the remaining percentage
			// The remainder is split into three random parts that add up to it. With 60% correct,
			// 40 remains; a first draw of 25 leaves 15, a second draw of 10 leaves 5, giving 25,
			// 10 and 5.
			int randomChoice1 = random.nextInt(remainingPercent + 1); // Choose a random number between 0 and the remaining percentage
			percentageList.add(randomChoice1);
			remainingPercent -= randomChoice1;
			int randomChoice2 = random.nextInt(remainingPercent + 1); // Choose another random number between 0 and the remaining percentage
			percentageList.add(randomChoice2);
			percentageList.add(remainingPercent - randomChoice2); // Assign the final number to the last percentage value

			for (TextView percentText : percentTexts) { // Loop through each textview and randomly assign percentages
				if (percentText != percentTexts.get(correctIndex)) {
					// Each wrong slot removes a random entry, so the three parts land in random
					// order and each is used once.
					int percentage = percentageList.remove(random.nextInt(percentageList.size()));

					percentText.setText(Integer.toString(percentage) + "%");
				}
			}
		}
	}
	// Inactivate the first hint button and remove 2 wrong answers
	protected void useFiftyFiftyHelp() {
		game.useHint();
		int inactiveDrawableId = getResources().getIdentifier("pola_pola_inactive", "drawable", getPackageName());
		fiftyFiftyImage.setBackgroundResource(inactiveDrawableId);
		fiftyFiftyButton.setClickable(false);
		// Pick 2 wrong answers to hide
		int temp = 0;
		Random rnd = new Random();
		// Cannot be correct or match the other wrong answer
		temp = rnd.nextInt(4);
		while (temp == correctIndex) {
			temp = rnd.nextInt(4);
		}
		hiddenIndex1 = temp;
		temp = rnd.nextInt(4);
		// The second pick must also avoid the first hidden slot, which leaves two valid slots.
		while (temp == correctIndex || temp == hiddenIndex1) {
			temp = rnd.nextInt(4);
		}
		hiddenIndex2 = temp;

		// Hide the answers
		answerViews.get(hiddenIndex1).setVisibility(View.INVISIBLE);
		answerViews.get(hiddenIndex2).setVisibility(View.INVISIBLE);
	}

	/**
	 * Load random questions from xml file.
	 */
	public void loadQuestions() {
		// On a parse failure the error is only logged, and questionsByLevel keeps whatever it held
		// before.
		QuestionParser parser = new QuestionParser(this);
		try {
			parser.loadQuestions();
			questionsByLevel = parser.getQuestionsByLevel();
		} catch (Exception e) {
			Log.e("Questions", "Exception parse xml :" + e);
		}
	}

	/**
	 * Sets the member variable views back to their defaults, here we do
	 * things like make labels invisible, and some visible, and reset the timer
	 */
	public void resetQuestionViews() {
		questionText.setText("");
		questionImage.setImageDrawable(null);
		// Texts and answers views
		for (TextView tv : answerTexts) {
			tv.setText("");
		}
		for (View v : answerViews) {
			// Undoes the INVISIBLE set by a 50/50 on the previous question.
			v.setVisibility(View.VISIBLE);
		}
		// Percentage views
		percentBarA.setVisibility(View.INVISIBLE);
		percentBarB.setVisibility(View.INVISIBLE);
		percentBarC.setVisibility(View.INVISIBLE);
		percentBarD.setVisibility(View.INVISIBLE);

		mainLayout.setEnabled(true);

		// Clears the 50/50 state so a later audience poll on the new question splits over three
		// wrong answers.
		game.setFiftyFiftyUsed(false);
		// Every new question starts a fresh full countdown, so callers must cancel any earlier
		// timer first.
		startTimer(timeLimitMillis);
		// Hint icons
		int audienceDrawableId = getResources().getIdentifier("publika_pitanje", "drawable", getPackageName());
		audienceImageView.setBackgroundResource(audienceDrawableId);
		audienceButton.setClickable(true);
		int fiftyFiftyDrawableId = getResources().getIdentifier("pola_pola", "drawable", getPackageName());
		fiftyFiftyImage.setBackgroundResource(fiftyFiftyDrawableId);
		fiftyFiftyButton.setClickable(true);
		// Cleared last, after all views and the timer are ready, so answers and hints accept taps
		// again.
		answered = false;
	}

	/**
	 * Place the next random question and answers in the views, also removing
	 * any chosen questions/answers from the xml structures
	 */
	public void showNextQuestion() {
		// A level list with exactly one question left is treated as used up, and the code falls
		// back to the level below.
		if (questionsByLevel.get(level).size() != 1) {
			resetQuestionViews();
			int levelSize = questionsByLevel.get(level).size();
			Random rand = new Random();
			int randQuestNum = rand.nextInt(levelSize);
			// Removing the question makes this run's lists shrink, so the same question is not
			// drawn again.
			currentQuestion = questionsByLevel.get(level).remove(randQuestNum);
			// Set up the question
			if (!currentQuestion.getText().equalsIgnoreCase("")) {
				questionText.setText(currentQuestion.getText());
			} else {
				int drawableId = getResources().getIdentifier(currentQuestion.getImageName(), "drawable", getPackageName());
				questionImage.setImageResource(drawableId);
			}
			// The correct text goes in first at a random slot. The other three slots each take a
			// distinct entry removed from wrongAnswers, so the list needs at least three entries.
			// wrongAnswersLeft tracks its shrinking size for nextInt.
			correctIndex = rand.nextInt(4);
			answerTexts.get(correctIndex).setText(currentQuestion.getCorrectAnswer());
			// Set up the answers
			ArrayList<String> wrongAnswers = currentQuestion.getWrongAnswers();
			int wrongAnswersLeft = wrongAnswers.size();
			for (TextView tv : answerTexts) {
				if (answerTexts.get(correctIndex) != tv) {
					tv.setText(wrongAnswers.remove(rand.nextInt(wrongAnswersLeft)));
					wrongAnswersLeft--;
				}
			}
			// Update current level after 5 questions
			if(!maxLevelReached){
				levelQuestionCount++;
				// Every fifth question steps the level up, to at most 5. Starting at 1, questions
				// 1 to 5 are drawn from level 1 and question 6 from level 2.
				if (level < 5 && levelQuestionCount == 5) {
					level++;
					levelQuestionCount = 0;
				}
				if(level == 5){
					maxLevelReached = true;
				}
			}
		}
		else {
			// Drops one level and retries. If the retry reaches level 0 and that list also has
			// exactly one question, the questions are reloaded and play restarts at level 1.
			if(level != 0){
				level--;
				showNextQuestion();
			}else{
				resetGame();
				showNextQuestion();
			}
		}
	}
	/**
	 * Game reset
	 */
	private void resetGame(){
		// Rebuilds all level lists, so questions already shown this session can appear again.
		loadQuestions();
		maxLevelReached = false;
		level = 1;
		levelQuestionCount = 0;
	}

	/**
	 * DIALOG LISTENER
	 */

	@Override
	public void onNextClicked() {
		// Called by the result dialog; the progress decides whether the session is over.
		if (game.isFinished()) {
			openSummary();
		} else {
			showNextQuestion();
		}
	}

	//Open summary page
	private void openSummary(){
		Intent i = new Intent(this, SummaryActivity.class);
		// The whole progress travels as an intent extra, so PlayerProgress must be storable in an
		// Intent.
		i.putExtra("Game", game);
		startActivity(i);
		// Finishing this screen means back navigation from the summary does not return to a
		// finished game.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop the timer
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reload coins and high score from profile
		int oldCoins = prefs.getInt("coins", 0);
		game.setCoins(oldCoins);
		coinsText.setText(Integer.toString(game.getCoins()));
		int oldHighScore = prefs.getInt("highScoree", 0);
		game.setHighScore(oldHighScore);

	}

	// Fetch native ads when the native placement is reported
	@Override
	public void onNativeAdsLoaded(String type) {
		// Only the native placement is kept. The ads are passed to each new AnswerDialog and stay
		// null until this fires.
		if (type.equalsIgnoreCase(getString(R.string.cms_native))) {
			nativeAds = CmsManager.getNativeAds(PlayActivity.this, type);
		}
	}

	// Show the app start placement after the base handling
	@Override
	public void onCmsDataLoaded(String appStartConfig) {
		super.onCmsDataLoaded(appStartConfig);
		// The app-start interstitial is requested only after the base class has handled the loaded
		// data.
		CmsManager.showInterstitial(this, getString(R.string.cms_appStart));
	}
}
