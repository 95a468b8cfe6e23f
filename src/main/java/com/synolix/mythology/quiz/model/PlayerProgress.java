/*
 * Keeps the state of one quiz run: per-question and total score, answer streaks, mistakes, coins
 * and the three lifelines. Several setters have side effects. setBonus also adds to bonusTotal and
 * coins, setElapsedSeconds adds to totalTime, and each lifeline setter counts one use.
 * recordAnswer reads elapsedSeconds and streak, so the calls that set them shape each question's
 * score.
 */
package com.synolix.mythology.quiz.model;

import java.io.Serializable;

/**
 * Game state for one run. It is Serializable, so every non-transient field, the hint use counters
 * included, is written with it.
 */
public class PlayerProgress implements Serializable {

    int questionScore;
    int elapsedSeconds;
    /**
     * All three lifelines start free.
     */
    boolean fiftyFiftyFree = true;
    boolean changeFree = true;
    boolean audienceFree = true;
    int mistakes = 0;
    int totalScore = 0;
    /**
     * The starting 20 reaches bonusTotal and coins only when it is passed through setBonus.
     */
    int bonus = 20;
    boolean fiftyFiftyUsed = false;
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
    int highScore;
    int streakBonusWeight = 10;
    int changeUses = 0;
    int fiftyFiftyUses = 0;
    int audienceUses = 0;

    /**
     * Only coins and highScore come from the caller; every other field starts at its declared
     * value or zero.
     */
    public PlayerProgress(int coins, int highScore){
        this.coins = coins;
        this.highScore = highScore;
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
     * Reads the elapsedSeconds and streak already set. Level 2, 10 s, streak 3: 300 - 60 + 30 =
     * 270. A non-positive score is stored but not added to totalScore.
     */
    public int recordAnswer(int questionLevel){
        // The score can go negative: level 0 answered in 20 s with no streak gives 100 - 120 + 0 =
        // -20.
        questionScore = (questionLevel+1)*pointsPerQuestion - elapsedSeconds*timePenalty + computeStreakBonus();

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
     * Each call adds again, so two calls with 20 raise coins and bonusTotal by 40.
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
     * totalTime adds every value set, so setting 10 and then 15 gives 25.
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

    public boolean isFiftyFiftyUsed() {
        return fiftyFiftyUsed;
    }

    public void setFiftyFiftyUsed(boolean fiftyFiftyUsed) {
        this.fiftyFiftyUsed = fiftyFiftyUsed;
    }

    public int getHighScore() {
        return highScore;
    }


    public void setHighScore(int highScore) {
        this.highScore = highScore;
    }

    /**
     * Saves the best streak before resetting it. finished turns true on the third mistake and stays
     * true.
     */
    public int recordMistake(){
        mistakes++;

        // bestStreak is assigned only here, so a streak still running has not yet reached
        // getBestStreak.
        if (streak > bestStreak){
            bestStreak = streak;
        }
        streak = 0;
        if (mistakes == 3){
            finished = true;
        }

        return mistakes;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean spendCoins(int coins){

        boolean success = false;
        // A balance equal to the cost succeeds: 50 coins minus 50 leaves 0 and returns true; a
        // shortfall leaves coins as they were and returns false.
        if (this.coins >= coins){
            this.coins = this.coins - coins;
            success = true;
        }

        return success;
    }

    public boolean isFiftyFiftyFree() {
        return fiftyFiftyFree;
    }

    public void setFiftyFiftyFree(boolean fiftyFiftyFree) {
        // The use is counted on every call, whichever value is passed.
        fiftyFiftyUses++;
        this.fiftyFiftyFree = fiftyFiftyFree;
    }

    public boolean isChangeFree() {
        return changeFree;
    }

    public void setChangeFree(boolean changeFree) {
        changeUses++;
        this.changeFree = changeFree;
    }

    public boolean isAudienceFree() {
        return audienceFree;
    }

    public void setAudienceFree(boolean audienceFree) {
        audienceUses++;
        this.audienceFree = audienceFree;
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
        // recordAnswer reads streak, so calling this before or after it changes that answer's
        // score by streakBonusWeight.
        streak++;
        totalCorrect++;

    }

    public void useHint(){
        // hintsUsed is separate from the three per-lifeline use counters.
        hintsUsed++;
    }

    public int getTotalCorrect() {
        return totalCorrect;
    }

    /**
     * Overwrites the count that setChangeFree keeps.
     */
    public void setChangeUses(int changeUses) {
        this.changeUses = changeUses;
    }

    public int getChangeUses() {
        return changeUses;
    }

    public int getFiftyFiftyUses() {
        return fiftyFiftyUses;
    }

    public void setFiftyFiftyUses(int fiftyFiftyUses) {
        // Overwrites the count that setFiftyFiftyFree keeps.
        this.fiftyFiftyUses = fiftyFiftyUses;
    }

    public int getAudienceUses() {
        return audienceUses;
    }

    public void setAudienceUses(int audienceUses) {
        // Overwrites the count that setAudienceFree keeps.
        this.audienceUses = audienceUses;
    }
}
