package com.synolix.mythology.quiz.model;

import java.util.ArrayList;

/**
 * One quiz question from assets/questions.xml. Fields stay null or zero until set.
 */
public class PlayerProfile {
    private String text;
    private String correctAnswer;
    private int id;
    private int level;
    private ArrayList<String> wrongAnswers = new ArrayList<>();
    private String imageName;

    public void setId(int id){
        this.id = id;
    }
    public String getText() {

        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    /**
     * Returns the live list, so changes made by callers alter this question.
     */
    public ArrayList<String> getWrongAnswers() {
        return wrongAnswers;
    }

    /**
     * Duplicates are kept and answers stay in insertion order.
     */
    public void addWrongAnswer(String answer){
        wrongAnswers.add(answer);
    }
}
