/*
 * Runs the start screen: it wires three buttons to the game, settings and word summary screens,
 * and on each creation it reconciles local word progress with a server. Played words that are not
 * yet synchronised are read from the local database, packed into one JSON request and posted by a
 * background task. On a Success reply, those word ids are flagged as synchronised and a preference
 * is set. Separately, unless another preference flag shows the user's words were already pulled, a
 * second task downloads them and writes each one locally as synchronised. Both tasks show a
 * progress dialog and report failures with a toast.
 */
package com.evbera.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evbera.R;
import com.evbera.helper.DatabaseHandler;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.model.GameModel;
import com.evbera.preference_manager.SharedPreferences_Manager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Start_Activity extends AppCompatActivity implements View.OnClickListener {

    private Button play, settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.starting_activity);
        play = findViewById(R.id.play);
        settings = findViewById(R.id.settings);
        play.setOnClickListener(this);
        settings.setOnClickListener(this);
        findViewById(R.id.summary).setOnClickListener(this);
        // This runs on every creation of the activity; the preference flags checked inside decide
        // whether any network task actually starts.
        serverApiCalls();
    }





    /**
     * Copies the database file named Game Database from the app's private databases folder to the
     * root of external storage in a single channel transfer, from offset 0 for the source's full
     * size, then shows a toast; an IOException is only printed.
     */
    private void exportDB() {
        File sd = Environment.getExternalStorageDirectory();
        File data = Environment.getDataDirectory();
        FileChannel source = null;
        FileChannel destination = null;
        String currentDBPath = "/data/" + getPackageName() + "/databases/Game Database";
        String backupDBPath = "Game Database";
        File currentDB = new File(data, currentDBPath);
        File backupDB = new File(sd, backupDBPath);

        try {
            source = new FileInputStream(currentDB).getChannel();
            // FileOutputStream truncates any existing backup file, so each export replaces the
            // previous copy.
            destination = new FileOutputStream(backupDB).getChannel();
            destination.transferFrom(source, 0, source.size());
            source.close();
            destination.close();
            Toast.makeText(this, "DB Exported!", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the unsynchronised words to the server and fetches the user's words if not yet synchronised.
     */
    private void serverApiCalls() {
        SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(Start_Activity.this, "GameSharedPreferences");
        // The upload branch runs only while the data-synced flag is false; the download check
        // further down is independent, so both tasks can be started in one call, and with
        // execute() they queue on AsyncTask's default serial executor, upload first.
        if (!sharedPreferences_manager.getIfDataIsSync()) {
            DatabaseHandler db = new DatabaseHandler(this);
            List<GameModel> gameModelList = db.getAllSimpleGameTable();
            ArrayList<Integer> wordIdArray = new ArrayList<>();
            JSONArray mainjsonArray = new JSONArray();
            JSONObject mainJsonObject = new JSONObject();

            try {
                if (gameModelList.size() > 0) {
                    for (GameModel model : gameModelList) {
                        int sync = model.getIsSynchronised();
                        int attempts = model.getCorrectAttempts();
                        Log.e("Get IsSync", " -- - " + sync + "---Attempt - - " + attempts);
                        // Only rows never synced (flag 0) with at least one correct attempt are
                        // sent; e.g. sync 0 with 3 attempts is included, while sync 0 with 0
                        // attempts or sync 1 with any attempts is skipped.
                        if (sync == 0 && attempts > 0) {
                            int wordId = model.getWordID();
                            wordIdArray.add(wordId);
                            // Guess status and last display time come from separate table lookups
                            // keyed by the word id as a string.
                            int isGuessed = db.getSimpleWordGuess(String.valueOf(wordId));
                            String date = db.getSimpleGameLastDisplayTime(String.valueOf(wordId));
                            int solvedIn = 0;
                            // Completion time and keystrokes are stored as strings; an empty
                            // string is sent as 0, and any other value must parse as an int, since
                            // only JSONException is caught here.
                            if(!model.getWordCompletionTime().equals(""))
                                solvedIn = Integer.parseInt(model.getWordCompletionTime());
                            int totalKeyStrokes = 0;
                            if(!model.getTotalKeyStrokes().equals(""))
                            totalKeyStrokes = Integer.parseInt(model.getTotalKeyStrokes());

                            // The per-word keys sent here are camelCase, while the download reads
                            // PascalCase keys from the server's reply.
                            JSONObject wordsJsonObject = new JSONObject();
                            wordsJsonObject.put("wordId", wordId);
                            wordsJsonObject.put("isGuessed", isGuessed);
                            wordsJsonObject.put("lastAttemptDate", date);
                            wordsJsonObject.put("numOfAttempts", attempts);
                            wordsJsonObject.put("solvedIn", solvedIn);
                            wordsJsonObject.put("totKeyStrokes", totalKeyStrokes);
                            wordsJsonObject.put("sentence", model.getSentenceForHint());
                            mainjsonArray.put(wordsJsonObject);
                            wordIdArray.add(wordId);
                        }

                    }
                    // The envelope fields are fixed values; UserWords carries the per-word array
                    // built above.
                    mainJsonObject.put("userId", "00000000-0000-0000-0000-000000000000");
                    mainJsonObject.put("transactionType", "UserGameCollection");
                    mainJsonObject.put("levelId", 2);
                    mainJsonObject.put("isUpdate", true);
                    mainJsonObject.put("UserWords", mainjsonArray);
                    Log.e("Data Send", mainJsonObject.toString());
                    // The request is sent only if at least one word qualified; the id list goes to
                    // the task so that its success handler flags exactly those rows as synced.
                    if (wordIdArray.size() > 0)
                        new SaveUserWordsTask(mainJsonObject.toString(), wordIdArray).execute();


                }


            } catch (JSONException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }

        }

        // The download gate reads a separate flag, which wordSynchronisationComplete sets after a
        // non-empty download, so once words are pulled the fetch is skipped on later starts.
        if (!new SharedPreferences_Manager(Start_Activity.this, "GameSharedPreferences").isSynchronisationComplete()) {
            new GetUserWordsTask().execute();
        }

    }


    /**
     * Fetches the user's word list off the UI thread, then on the UI thread inserts each word into
     * the local table already marked as synchronised.
     */
    private class GetUserWordsTask extends AsyncTask<Void, Void, JSONObject> {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Start_Activity.this);
            pd.setMessage("Please wait..Getting User words");
            // Back dismisses the dialog but does not cancel the task, whose result is still
            // processed.
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;

            try {
                OkHttp_Class okHttp_class = new OkHttp_Class();
                // An IOException leaves json null, and onPostExecute reports that case with a
                // toast.
                json = okHttp_class.getUserWords();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    DatabaseHandler dbHandler = new DatabaseHandler(Start_Activity.this);
                    // The word list arrives as a JSON string under data, so it is parsed a second
                    // time; an empty string imports nothing and leaves the completion flag unset.
                    String data = json.getString("data");
                    if (!data.equals("")) {

                        JSONObject wordListObject = new JSONObject(data);
                        JSONArray wordListArray = wordListObject.getJSONArray("UserWords");
                        if (wordListArray.length() > 0) {

                            for (int i = 0; i < wordListArray.length(); i++) {
                                JSONObject innerJsonObject = wordListArray.getJSONObject(i);
                                String Word = innerJsonObject.getString("Word").trim();
                                String wordId = innerJsonObject.getString("WordId").trim();
                                String NumOfAttempts = innerJsonObject.getString("NumOfAttempts").trim();
                                String LastAttemptDate = innerJsonObject.getString("LastAttemptDate").trim();
                                String IsGuessed = innerJsonObject.getString("IsGuessed").trim();
                                String Sentence = innerJsonObject.getString("Sentence").trim();
                                String PoolId = innerJsonObject.getString("PoolId").trim();
                                int SolvedIn = innerJsonObject.getInt("SolvedIn");
                                int TotKeyStrokes = innerJsonObject.getInt("TotKeyStrokes");

                                // step1 : remove prefix ,suffix
                                LastAttemptDate = LastAttemptDate.replace("/Date(", "").replace(")/", "");

                                // step 2: parse the time in milliseconds
                                Long timeInMillis = Long.valueOf(LastAttemptDate);
                                String newDate = getDate(timeInMillis);
                                // Word, numeric id, attempts, sentence, pool id and the formatted
                                // date come from the reply; the other positional arguments are
                                // fixed values.
                                GameModel gameModel = new GameModel(Word, Integer.parseInt(wordId), 1, Integer.parseInt(NumOfAttempts), Sentence, "", "", PoolId, newDate, 0, "");
                                dbHandler.addWordToSimpleGameTable(gameModel);
                                dbHandler.updateFetchedTime(wordId, newDate);
                                // IsGuessed is compared as text, so every value other than true
                                // (ignoring case), including an empty string, stores 0.
                                if (IsGuessed.equalsIgnoreCase("true"))
                                    dbHandler.updateGueesedWord(wordId, 1);
                                else
                                    dbHandler.updateGueesedWord(wordId, 0);
                                // Marking the row synced keeps serverApiCalls from uploading it
                                // back on the next start.
                                dbHandler.updateSynchronisation(Integer.parseInt(wordId), 1);
                            }
                            // The flag is set only after every entry is written; an exception
                            // midway skips it, keeping the rows already inserted, and the fetch
                            // runs again on the next start.
                            wordSynchronisationComplete(Start_Activity.this);
                            dbHandler.close();
                        }
                    }
                } else {
                    Toast.makeText(Start_Activity.this, "Unable to fetch data. Try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(Start_Activity.this, "Unknown error occurred. Try again.", Toast.LENGTH_SHORT).show();
            }
            // This is reached on every path because the catch does not rethrow, so the dialog is
            // always dismissed.
            if (pd.isShowing())
                pd.dismiss();
        }
    }


    /**
     * Posts the prepared JSON body, keeping the word ids it covers so that the reply can be
     * applied to exactly those rows.
     */
    private class SaveUserWordsTask extends AsyncTask<Void, Void, JSONObject> {
        private ProgressDialog pd;
        private ArrayList<Integer> wordIdArray;
        private String wordsArray;

        public SaveUserWordsTask(String wordsArray, ArrayList<Integer> wordIdArray) {
            this.wordIdArray = wordIdArray;
            this.wordsArray = wordsArray;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Start_Activity.this);
            pd.setMessage("Please wait..Synchronising words");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            try {
                OkHttp_Class okHttp_class = new OkHttp_Class();
                json = okHttp_class.saveUserWords(wordsArray);
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            try {
                if (json != null) {
                    String message = json.getString("message");
                    // Any other message is shown verbatim and nothing local changes, so the same
                    // words qualify and are resent on the next start.
                    if (message.equals("Success")) {
                        DatabaseHandler dbHandler = new DatabaseHandler(Start_Activity.this);
                        for (int i = 0; i < wordIdArray.size(); i++) {
                            dbHandler.updateSynchronisation(wordIdArray.get(i), 1);
                        }
                        dbHandler.deleteSimpleGameWord();
                        dbHandler.deleteSimpleGameWordForAttempts();
                        SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(Start_Activity.this, "GameSharedPreferences");
                        // This is the flag serverApiCalls checks before uploading, so later starts
                        // skip the upload while it stays true.
                        sharedPreferences_manager.synchronisedWithDataServer(true);
                        dbHandler.close();
                    } else {
                        Toast.makeText(Start_Activity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Start_Activity.this, "Unable to fetch data. Try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(Start_Activity.this, "Unknown error occurred. Try again.", Toast.LENGTH_SHORT).show();
            }

            if (pd.isShowing())
                pd.dismiss();
        }
    }


    /**
     * Formats epoch milliseconds in the device's default time zone; e.g. 0 gives 1970-01-01
     * 00:00:00 on a device set to UTC.
     */
    public String getDate(long milliSeconds) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return dateFormat.format(calendar.getTime());
    }


    /**
     * Writes the flag that serverApiCalls reads to decide whether to download the user's words.
     */
    private void wordSynchronisationComplete(Context context) {
        SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(context, "GameSharedPreferences");
        sharedPreferences_manager.synchroniseAllWords(true);
    }

    /**
     * Handles the start screen button clicks.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.play:
                Intent i_play = new Intent(Start_Activity.this, MainActivity.class);
                startActivity(i_play);
                break;

            case R.id.settings:
                Intent i_results = new Intent(Start_Activity.this, Settings_Result_Activity.class);
                // GameResult false is passed because this path opens the settings screen from the
                // start menu rather than after a game.
                i_results.putExtra("GameResult", false);
                startActivity(i_results);
                break;

            case R.id.summary:
                Intent i_summary = new Intent(Start_Activity.this, WordSummary_Activity.class);
                startActivity(i_summary);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SharedPreferences_Manager sharedPreferences_manager = new SharedPreferences_Manager(Start_Activity.this, "GameSharedPreferences");
        // This runs on every destroy of this activity, so whatever removeSyncedData clears is gone
        // before serverApiCalls reads the flags at the next creation.
        sharedPreferences_manager.removeSyncedData();
    }
}
