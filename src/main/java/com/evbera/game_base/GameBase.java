/*
 * Declares the operations a word game must provide, plus two shared steps used when a level ends.
 * onLevelCompleteNextStep adds a Result_Fragment to the activity's fragmentContainer and passes
 * the outcome and the word as arguments. updateWordsPlayed records the word, its id and whether it
 * was guessed through the application's DatabaseHandler, then closes that handler.
 */
package com.evbera.game_base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.evbera.R;
import com.evbera.helper.DatabaseHandler;
import com.evbera.main.Game_Application;
import com.evbera.main.Result_Fragment;
import com.evbera.model.GameModel;

public abstract class GameBase {

    public abstract GameModel getASingleWordToPlay(int poolID);

    /**
     * In SimpleGame this returns the word id, or 0 when the model is null.
     */
    public abstract int getWordDetails(GameModel currentGamePlay_model);

    public abstract void saveCurrentWordId(int WordID);

    public abstract void updateLastDisplayedTimeStamp(int WordID);

    public abstract int getCorrectAttempts();

    public abstract void emptyLastSavedWordId();

    public abstract void LevelCompleteUpdateDetails(boolean isQuestionGuessedCorrect);

    public abstract void updateFailedAttempt(int WordID);

    /**
     * Level has been completed, come out of game, display Result screen
     *
     * @param context               context
     * @param isQuestionSuccess     current question guessed as correct
     * @param currentCorrectLetters current word
     */
    void onLevelCompleteNextStep(Context context, boolean isQuestionSuccess, String currentCorrectLetters) {

        // The fragment reads the outcome and the word from the argument bundle built below.
        Fragment result_fragment = new Result_Fragment();

        // Result values passed to the fragment as arguments
        Bundle bundle = new Bundle();
        bundle.putBoolean("LevelCompleted", isQuestionSuccess);
        bundle.putString("CorrectWord", currentCorrectLetters);
        // The result screen is always opened as a level end, never as a pause.
        bundle.putBoolean("Game_Pause", false);
        result_fragment.setArguments(bundle);

        ((AppCompatActivity) context).getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragmentContainer, result_fragment, "Result_Fragment")
                .commit();
    }

    // *****************************************************************
    // Updates words stored for simple game
    // *****************************************************************
    void updateWordsPlayed(boolean isLevelSuccess, String currentCorrectLetters, int CurrentWordID) {
        DatabaseHandler db = Game_Application.getInstance().getDatabaseHandler();
        if (isLevelSuccess) {
            // The guessed flag is stored as 1 for success and 0 for failure.
            db.addResultDetails(new GameModel(currentCorrectLetters, 1, CurrentWordID));
        } else {
            db.addResultDetails(new GameModel(currentCorrectLetters, 0, CurrentWordID));
        }
        db.close();
    }
}
