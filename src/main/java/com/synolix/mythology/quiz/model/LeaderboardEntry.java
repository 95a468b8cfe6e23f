/*
 * Plain data for one leaderboard row: score, rank, name and avatar URL.
 */
package com.synolix.mythology.quiz.model;

public class LeaderboardEntry {

    public int score;
    public int rank;
    public String name;
    public String avatarUrl;
}
