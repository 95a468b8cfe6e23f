package com.synolix.mythology.quiz.model;

import java.io.Serializable;

/**
 * Game state for one run. It is Serializable, so every non-transient field, the toggle counters
 * included, is written with it.
 */
public class PlayerProgress implements Serializable {

    int questionScore;
    int elapsedSeconds;
    boolean firstTry = true;
    boolean musicEnabled = true;
    boolean hapticsEnabled = true;
    int roundsCompleted = 0;
    int totalScore = 0;
    int bonus = 20;
    boolean paused = false;
    boolean finished = false;
    int streak = 0;
    int bestStreak = 0;
    int totalCorrect = 0;
    int hintsUsed = 0;
    int totalTime = 0;
    int pointsPerQuestion = 100;
    int bonusTotal = 0;
    int timePenalty = 6;
    int coins;
    int level;
    int streakBonusWeight = 10;
    int musicToggles = 0;
    int soundToggles = 0;
    int hapticToggles = 0;

    public PlayerProgress(int coins, int level){
        this.coins = coins;
        this.level = level;
    }


    public int getBonusTotal(){

        return bonusTotal;
    }

    public int getQuestionScore() {
        return questionScore;
    }

    public void setQuestionScore(int questionScore) {
        this.questionScore = questionScore;
    }
    /**
     * Reads the elapsedSeconds and streak already set. Index 2, 10 s, streak 3: 300 - 60 + 30 =
     * 270. A non-positive score is stored but not added to totalScore.
     */
    public int recordAnswer(int questionIndex){
        questionScore = (questionIndex+1)*pointsPerQuestion - elapsedSeconds*timePenalty + computeStreakBonus();

        if (questionScore > 0){
            totalScore = totalScore + questionScore;
        }
        return totalScore;
    }

    private int computeStreakBonus(){

        return streakBonusWeight*streak;
    }

    public int getBonus() {
        return bonus;
    }

    /**
     * Not a plain setter: every call also adds the bonus to bonusTotal and to coins.
     */
    public void setBonus(int bonus) {
        this.bonus = bonus;
        bonusTotal += bonus;
        coins = coins + bonus;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Each call adds to totalTime, so setting the same round twice counts it twice.
     */
    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
        totalTime += elapsedSeconds;
    }

    public int getBestStreak() {
        return bestStreak;
    }

    public int getHintsUsed() {
        return hintsUsed;
    }


    public int getTotalTime(){
        return totalTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getLevel() {
        return level;
    }


    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Saves the best streak before resetting it. finished turns true on the third round and stays
     * true.
     */
    public int advanceRound(){
        roundsCompleted++;

        if (streak > bestStreak){
            bestStreak = streak;
        }
        streak = 0;
        if (roundsCompleted == 3){
            finished = true;
        }

        return roundsCompleted;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Deducts only when the balance covers the amount. Otherwise it returns false and leaves coins
     * unchanged.
     */
    public boolean spendCoins(int coins){

        boolean success = false;
        if (this.coins >= coins){
            this.coins = this.coins - coins;
            success = true;
        }

        return success;
    }

    public boolean isFirstTry() {
        return firstTry;
    }

    public void setFirstTry(boolean firstTry) {
        soundToggles++;
        this.firstTry = firstTry;
    }

    public boolean isMusicEnabled() {
        return musicEnabled;
    }

    public void setMusicEnabled(boolean musicEnabled) {
        musicToggles++;
        this.musicEnabled = musicEnabled;
    }

    public boolean isHapticsEnabled() {
        return hapticsEnabled;
    }

    public void setHapticsEnabled(boolean hapticsEnabled) {
        hapticToggles++;
        this.hapticsEnabled = hapticsEnabled;
    }

    public int getTotalScore() {

        return totalScore;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void onCorrectAnswer(){
        streak++;
        totalCorrect++;

    }

    public void useHint(){
        hintsUsed++;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    /**
     * Overwrites the count that setMusicEnabled keeps.
     */
    public void setMusicToggles(int musicToggles) {
        this.musicToggles = musicToggles;
    }

    public int getMusicToggles() {
        return musicToggles;
    }

    public int getSoundToggles() {
        return soundToggles;
    }

    public void setSoundToggles(int soundToggles) {
        this.soundToggles = soundToggles;
    }

    public int getHapticToggles() {
        return hapticToggles;
    }

    public void setHapticToggles(int hapticToggles) {
        this.hapticToggles = hapticToggles;
    }
}
