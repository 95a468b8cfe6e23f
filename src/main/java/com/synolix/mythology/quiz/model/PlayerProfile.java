package com.synolix.mythology.quiz.model;

import java.util.ArrayList;

/**
 * Profile data for one player. Fields stay null or zero until set.
 */
public class PlayerProfile {
    private String playerName;
    private String country;
    private int totalPoints;
    private int gamesPlayed;
    private ArrayList<String> achievements = new ArrayList<>();
    private String avatarUrl;

    public void setTotalPoints(int totalPoints){
        this.totalPoints = totalPoints;
    }
    public String getPlayerName() {

        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }

    public void setGamesPlayed(int gamesPlayed) {
        this.gamesPlayed = gamesPlayed;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the live list, so changes made by callers alter this profile.
     */
    public ArrayList<String> getAchievements() {
        return achievements;
    }

    /**
     * Duplicates are kept and ids stay in insertion order.
     */
    public void addAchievement(String achievementId){
        achievements.add(achievementId);
    }
}
