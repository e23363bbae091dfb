/*
 * Runs one word of the simple game using the app database and GameSharedPreferences.
 * getASingleWordToPlay resumes the word whose id is saved in preferences. Otherwise it draws a
 * random word from the requested pool, falls back through pools 1 to 9, and saves the new id.
 * getWordDetails stamps the display time and stores the model in a static field that the level-end
 * task reads. LevelCompleteUpdateDetails runs LevelCompleteTask, which records the guess and the
 * attempt count, clears the saved id and then shows the result screen.
 */
package com.evbera.game_base;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.main.Game_Application;
import com.evbera.model.GameModel;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Logger;

public class SimpleGame extends GameBase {

    private static final String TAG = SimpleGame.class.getSimpleName();

    private Context context;
    private SharedPreferences_Manager gameSharedPreferencesManager;

    /**
     * This field is static, so it is shared by every SimpleGame. LevelCompleteTask uses whichever
     * word was loaded last, so getWordDetails must have set it before a level ends.
     */
    private static GameModel currentGamePlay_model;

    public SimpleGame(Context context) {
        this.context = context;
        gameSharedPreferencesManager = new SharedPreferences_Manager(context, "GameSharedPreferences");
    }

    @Override
    public GameModel getASingleWordToPlay(int poolID) {

        GameModel gameModel = null;
        DatabaseHandler db = Game_Application.getInstance().getDatabaseHandler();

        int savedWordId = gameSharedPreferencesManager.getSimpleGameWordId();

        // Any positive saved id resumes that word. Zero or a negative id starts a new draw.
        if (savedWordId != 0 && savedWordId >= 0) {
            gameModel = db.getSavedWordIdData(String.valueOf(savedWordId));
            // If the saved id matches no row, null is returned and the saved id is left unchanged.
            if (gameModel != null) {
                getWordDetails(gameModel);
                gameModel = currentGamePlay_model;
            }
        } else {
            // Example: if pool 4 is empty, the loop below tries pool 1, then pool 2, and stops at
            // the first pool that returns a word.
            gameModel = db.getSimpleGameRandomWord(poolID);
            // if the pool has no word, try pools 1-9 until one has a word
            if (gameModel == null) {
                Logger.ErrorLog(TAG, "Current Pool ID is null : " + poolID);
                for (int k = 1; k <= 9; k++) {
                    gameModel = db.getSimpleGameRandomWord(k);
                    if (gameModel != null) {
                        Logger.ErrorLog(TAG, "Pool ID is not null : " + k);
                        break;
                    } else {
                        Logger.ErrorLog(TAG, "Pool ID is null : " + k);
                        // When all nine pools are empty, the method returns null without saving
                        // any id.
                        if (k == 9)
                            return null;
                    }
                }
            }
            // getWordDetails also sets currentGamePlay_model, so the next line returns this same
            // drawn model.
            int WordID = getWordDetails(gameModel);
            saveCurrentWordId(WordID);
            gameModel = currentGamePlay_model;
        }

        return gameModel;
    }

    @Override
    public int getWordDetails(GameModel gameModel) {

        int WordID;
        if (gameModel != null) {
            WordID = gameModel.getWordID();
            // update time stamp
            updateLastDisplayedTimeStamp(WordID);
            // The trimmed word is used only in the log line.
            String gameCurrentCorrectAnswer = gameModel.getWord().trim();
            currentGamePlay_model = gameModel;
            Log.e(TAG, WordID + " - - " + gameCurrentCorrectAnswer + " - -  --  " + gameModel.getGuessOption());
        } else
            WordID = 0;
        return WordID;
    }

    @Override
    public void saveCurrentWordId(int WordId) {
        gameSharedPreferencesManager.setSimpleGameWordId(WordId);
    }

    @Override
    public void emptyLastSavedWordId() {
        gameSharedPreferencesManager.emptySimpleGameWordId();
    }

    @Override
    public void updateLastDisplayedTimeStamp(int WordID) {
        DatabaseHandler db = Game_Application.getInstance().getDatabaseHandler();
        db.updateLastDisplayedTime(String.valueOf(WordID), Date_Utils.getDateTime());
    }

    @Override
    public int getCorrectAttempts() {
        return gameSharedPreferencesManager.getSimpleGameTotalAttempts();
    }

    @Override
    public void LevelCompleteUpdateDetails(boolean isSuccessfull) {
        // This returns at once. The database updates run in the background, and the result screen
        // appears from onPostExecute.
        new LevelCompleteTask().execute(isSuccessfull);
    }

    @Override
    public void updateFailedAttempt(int WordId) {
    }

    /**
     * Async task to update level data in DB and sharedPreferences, then
     * display the result screen
     */
    private class LevelCompleteTask extends AsyncTask<Boolean, Void, Boolean> {

        private DatabaseHandler db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The handler is fetched on the calling thread before the background work and closed
            // in onPostExecute.
            db = Game_Application.getInstance().getDatabaseHandler();
        }

        @Override
        protected Boolean doInBackground(Boolean... values) {
            try {
                // The pool id is a string, so a non-numeric value makes parseInt throw. The catch
                // below then logs it, and the remaining updates are skipped.
                Game_Application.getInstance().getPrefManager("pool_id_preferences")
                        .savePoolIDCounter(Integer.parseInt(currentGamePlay_model.getWordPoolId()));

                if (values[0]) {
                    Log.e(TAG, "Word - - " + currentGamePlay_model.getWord());
                    db.updateGueesedWord(String.valueOf(currentGamePlay_model.getWordID()), 1);
                } else {
                    db.updateGueesedWord(String.valueOf(currentGamePlay_model.getWordID()), 0);
                }

                // The count is read, increased by one and written back, so a count of 3 becomes 4.
                int new_shown_Count = db.getSimpleWordAttempt(String.valueOf(currentGamePlay_model.getWordID()));
                new_shown_Count++;
                db.updateSimpleWordAttempt(String.valueOf(currentGamePlay_model.getWordID()), new_shown_Count);

                // record words already played
                updateWordsPlayed(values[0], currentGamePlay_model.getWord(), currentGamePlay_model.getWordID());
                // reset saved word id
                emptyLastSavedWordId();

            } catch (Exception e) {
                Logger.ErrorLog(TAG, "Exception occurred while completing level");
                Crashlytics.log("Exception occurred while completing level : " + currentGamePlay_model.getWordPoolId());
                e.printStackTrace();
            }
            // The input flag is returned whether or not the updates succeeded, so the result
            // screen still appears.
            return values[0];
        }

        @Override
        protected void onPostExecute(Boolean isLevelCompleted) {
            super.onPostExecute(isLevelCompleted);

            if (db != null) {
                // The handler is closed before the result fragment is added.
                db.close();
            }
            onLevelCompleteNextStep(context, isLevelCompleted, currentGamePlay_model.getWord());
        }
    }

}
