/*
 * Carries one word record in one of two shapes. The three-argument constructor fills only the
 * words-played text, the time-up flag and the word id. The eleven-argument constructor fills the
 * word, its id, sync flag, correct-attempt count, hint sentence, timing and keystroke strings,
 * pool id, last-displayed time, removed-word count and guess option. Fields the chosen constructor
 * does not set keep Java defaults, null or 0, so each getter is meaningful only for the shape that
 * filled it. Image bytes are attached afterwards through setImageBlob, the only setter.
 */
package com.evbera.model;

import java.util.ArrayList;

public class GameModel {
    private String wordsPlayed, SentenceForHint, wordCompletionTime, totalKeyStrokes,
            wordPoolId, lastDisplayedTime, guessOption, word;

    private int isTimeUp, wordID, isSynchronised, correctAttempts, removedWordCount;

    /**
     * Stays null until setImageBlob is called, and getImageBlob hands back that same list
     * reference, so changes made through it are seen here.
     */
    private ArrayList<byte[]> imageBlob;


    public GameModel(String wordsPlayed, int isTimeUp, int wordID) {
        this.wordsPlayed = wordsPlayed;
        this.isTimeUp = isTimeUp;
        this.wordID = wordID;
    }

    public int getWordID() {
        return wordID;
    }

    public String getWordsPlayed() {
        return wordsPlayed;
    }

    public int getIsTimeUp() {
        return isTimeUp;
    }

    /**
     * The argument order differs from the assignment order below: word comes first and wordID
     * second, so callers must follow the parameter list exactly.
     */
    public GameModel(String word, int wordID, int isSynchronised, int correctAttempts, String
            sentenceForHint, String wordCompletionTime, String totalKeyStrokes,String wordPoolId,
                     String LastDisplayedTime,int removedWordCount, String guessOption) {
        this.wordID = wordID;
        this.isSynchronised = isSynchronised;
        this.correctAttempts = correctAttempts;
        this.word = word;
        this.SentenceForHint = sentenceForHint;
        this.wordCompletionTime = wordCompletionTime;
        this.totalKeyStrokes = totalKeyStrokes;
        this.wordPoolId = wordPoolId;
        this.lastDisplayedTime = LastDisplayedTime;
        this.removedWordCount = removedWordCount;
        this.guessOption = guessOption;
    }

    public int getCorrectAttempts() {
        return correctAttempts;
    }

    public int getIsSynchronised() {
        return isSynchronised;
    }

    public String getWord() {
        return word;
    }

    public String getSentenceForHint() {
        return SentenceForHint;
    }

    public String getWordCompletionTime() {
        return wordCompletionTime;
    }

    public String getTotalKeyStrokes() {
        return totalKeyStrokes;
    }

    public String getWordPoolId() {
        return wordPoolId;
    }

    public String getLastDisplayedTime() {
        return lastDisplayedTime;
    }

    public int getRemovedWordCount() {
        return removedWordCount;
    }

    public String getGuessOption() {
        return guessOption;
    }


    public ArrayList<byte[]> getImageBlob() {
        return imageBlob;
    }

    public void setImageBlob(ArrayList<byte[]> imageBlob) {
        this.imageBlob = imageBlob;
    }
}
