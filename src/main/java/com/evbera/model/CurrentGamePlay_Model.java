/*
 * Holds one word in play: its id, how many empty text views to show, the word itself, and its
 * completion time and keystroke total kept as strings. All values are set only in the constructor
 * and read back through getters.
 */
package com.evbera.model;

public class CurrentGamePlay_Model {
    private int WordId;
    private int emptyTextViewSize;
    private String CurrentWord, wordCompletionTime, totalKeyStrokes;

    public CurrentGamePlay_Model(int wordID, int showLengthTextView, String currentWord, String
            wordCompletionTime, String totalKeyStrokes) {

        this.WordId = wordID;
        // The showLengthTextView argument is stored as emptyTextViewSize and read back through
        // getEmptyTextViewSize.
        this.emptyTextViewSize = showLengthTextView;
        this.CurrentWord = currentWord;
        this.wordCompletionTime = wordCompletionTime;
        this.totalKeyStrokes = totalKeyStrokes;

    }

    public int getWordId() {
        return WordId;
    }

    public int getEmptyTextViewSize() {
        return emptyTextViewSize;
    }

    public String getCurrentWord() {
        return CurrentWord;
    }

    public String getWordCompletionTime() {
        return wordCompletionTime;
    }

    public String getTotalKeyStrokes() {
        return totalKeyStrokes;
    }
}
