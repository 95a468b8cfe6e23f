/*
 * Builds the top bar that shows score, coins and a settings button. onCreateView inflates the
 * layout, loads a click sound and binds the views. When the host is LeaderboardActivity, it fills
 * the score and coin texts from the active player's preferences file. The settings button opens
 * SettingsActivity and plays the click sound when the "Sound" preference allows it. The last step,
 * applyBackgrounds, sets each background from a drawable name looked up through
 * MyApplication.getDrawableId.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.christmas.trivia.fun.quiz1.R;
import com.synolix.mythology.quiz.helpers.SoundPlayer;

public class HeaderFragment extends Fragment{

    LinearLayout rootLayout;
    RelativeLayout coinsContainer;
    RelativeLayout scoreContainer;
    View settingsButton;
    TextView scoreText;
    TextView scoreView;
    TextView coinsText;

    SharedPreferences prefs;
    SoundPlayer soundPlayer;
    int clickSoundId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the container attaches
        // it; passing true would add it twice.
        View rootView =  inflater.inflate(R.layout.fragment_header, container, false);

        soundPlayer = new SoundPlayer(getActivity());
        clickSoundId =soundPlayer.loadSound(R.raw.click);
        soundPlayer.setVolume(100.0F);

        settingsButton = rootView.findViewById(R.id.headerSettings);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.root);
        coinsContainer = (RelativeLayout) rootView.findViewById(R.id.container);
        scoreContainer = (RelativeLayout) rootView.findViewById(R.id.headerScoreContainer);
        scoreText  = (TextView) rootView.findViewById(R.id.headerScoreText);
        scoreView  = (TextView) rootView.findViewById(R.id.headerScore);
        coinsText = (TextView) rootView.findViewById(R.id.headerCoins);

        // Only the leaderboard host gets live numbers; under any other host the score and coin
        // texts keep whatever the layout holds.
        if (getActivity() instanceof LeaderboardActivity) {
            prefs = getActivity().getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE);
            String userId = prefs.getString("userID", null);
            // Two-step lookup: the "ActivePlayer" file holds only the id, and that id names the
            // player's own preferences file where "highScoree" and "coins" live (both default to
            // 0).
            prefs = getActivity().getSharedPreferences(userId, Context.MODE_PRIVATE);
            scoreView.setText(String.valueOf(prefs.getInt("highScoree", 0)));
            scoreText.setText(getActivity().getString(R.string.header_highscore_text));
            coinsText.setText(String.valueOf(prefs.getInt("coins", 0)));
        }

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(v.getContext(), SettingsActivity.class);
                startActivity(i);
                SharedPreferences prefs = getActivity().getSharedPreferences("Sound", Context.MODE_PRIVATE);
                //for sound effects
                if (prefs.getInt("on",1) == 1) {
                    soundPlayer.play(clickSoundId);
                }
            }
        });


        // Needs every view field bound above first, because it sets a background on each of them.
        applyBackgrounds();

        return rootView;
    }

    private void applyBackgrounds() {
        rootLayout.setBackgroundResource(MyApplication.getDrawableId("header_bg", getActivity()));
        coinsContainer.setBackgroundResource(MyApplication.getDrawableId("header_coins", getActivity()));
        scoreContainer.setBackgroundResource(MyApplication.getDrawableId("header_score", getActivity()));
        settingsButton.setBackgroundResource(MyApplication.getDrawableId("settings_btn", getActivity()));
    }
}
