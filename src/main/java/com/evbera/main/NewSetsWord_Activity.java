package com.evbera.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evbera.R;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.helper.FileNameCreation;
import com.evbera.helper.MarshMallowPermission;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.model.GameModel;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.ImageUtils;
import com.evbera.utils.Logger;
import com.evbera.utils.StringUtils;

import io.netopen.hotbitmapgg.library.view.RingProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSetsWord_Activity extends AppCompatActivity {

    private static final String TAG = NewSetsWord_Activity.class.getSimpleName();
    /**
     * Word IDs that the upload counts as finished. SaveUserWordsTask fills it in the background,
     * its onPostExecute reads it to see whether anything was sent, and deleteAttemptedWords
     * removes those words locally once the flow reaches goToGameIntent.
     */
    private ArrayList<Integer> wordIdArray;
    private AppCompatTextView new_set_message;
    private RingProgressBar asset_progress_bar;
    private LinearLayout progressBarLayout;
    private RelativeLayout noInternetConnectionLayout;
    private AppCompatButton retryInternetButton;
    /**
     * Storage root set by DownloadingTask for each word. Decompress and SaveImageBlobTask read
     * this same field later, so they depend on the download stage having run first.
     */
    private File mainDirectory = null;
    private File zipFile = null;
    /**
     * Shared database handler, taken from the application in findViews and closed both in
     * onDestroy and at the end of deleteAttemptedWords.
     */
    private static DatabaseHandler db;
    /**
     * Taken from the launching intent, default false. True uploads every word returned by
     * getAllGuessedWords(1); false uploads only the rows from getAllResultDetails.
     */
    private boolean isSyncAll;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_set_words_layout);
        isSyncAll = getIntent().getBooleanExtra("isSyncAll", false);
        // Views must be bound before the permission check, because that check may start the upload
        // task at once, and the task writes to the message text and the progress bar.
        findViews();
        checkExternalStoragePermission();
    }

    private void findViews() {
        db = Game_Application.getInstance().getDatabaseHandler();
        new_set_message = findViewById(R.id.new_set_message);
        asset_progress_bar = findViewById(R.id.sync_progress_bar);
        progressBarLayout = findViewById(R.id.progress_bar_layout);
        noInternetConnectionLayout = findViewById(R.id.no_internet_connection_layout);
        retryInternetButton = findViewById(R.id.retry_network_button);

        // Retry runs the whole flow again from the upload step. Attempted words are only deleted
        // at the end of the flow, so a retried upload resends the same rows.
        retryInternetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSaveUserWordsTask(NewSetsWord_Activity.this);
            }
        });
    }

    /**
     * Checking External Storage permission Android OS version 6.0 and above..
     * This is needed for downloading and saving the word images to storage.
     */
    private void checkExternalStoragePermission() {
        // Below Android 6.0 the permission is granted at install time, so the upload starts
        // directly. From 6.0 on it starts either here or from onRequestPermissionsResult once the
        // user grants it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Ask for permission.
                MarshMallowPermission.requestExternalStoragePermission(this, 1);
            } else {
                callSaveUserWordsTask(this);
            }
        } else {
            callSaveUserWordsTask(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches the code passed to requestExternalStoragePermission. A denial
            // only shows a toast and leaves the screen as it is, with no task started.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // External Storage permission has been granted, retry task
                    callSaveUserWordsTask(this);

                } else {
                    // Permission denied.
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Entry point of the chain: upload, fetch, download, unzip, store images, open MainActivity.
     * Each task starts the next from its onPostExecute on the main thread.
     */
    public void callSaveUserWordsTask(Context context) {
        if (Game_Application.getInstance().isInternetConnected()) {
            // Passing true means the device is online, so the progress views are shown and the
            // no-connection layout is hidden.
            onNoInternetConnection(true);
            new SaveUserWordsTask(context).execute();
        } else {
            onNoInternetConnection(false);
        }
    }


    /**
     * Sends the user's attempted words to the server. When that succeeds, or when there is nothing
     * to send, it starts FetchWordsForPlayTask.
     */
    private class SaveUserWordsTask extends AsyncTask<Void, Void, JSONObject> {


        private Context context;
        /**
         * Request body built by getAttemptedWords: the UserWords array plus the level and coin
         * values from preferences.
         */
        JSONObject mainJsonObject = new JSONObject();
        JSONArray mainjsonArray = new JSONArray();

        public SaveUserWordsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new_set_message.setText(context.getResources()
                    .getString(R.string.syncing_to_sever));
            // Values 1 to 10 are fixed steps of the sync and fetch stages. The download and unzip
            // stages then move the bar on up to 100.
            updateProgress(1);
        }


        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject jsonObject = null;
            try {
                List<GameModel> result;
                if(isSyncAll){
                    result = db.getAllGuessedWords(1);
                }else {
                    result = db.getAllResultDetails();
                }
                Logger.ErrorLog(TAG, "All Result Words: " + result.size());
                // Reset on every run so a retry does not carry IDs over from an earlier attempt.
                wordIdArray = new ArrayList<>();
                // With no rows, or with rows none of which count as finished, null is returned
                // without any network call. onPostExecute then reads the empty wordIdArray as
                // nothing to upload and moves on.
                if (result.size() > 0) {
                    getAttemptedWords(result);
                }else {
                    return jsonObject;
                }

                if (wordIdArray.size() > 0) {
                    // The body holds every row, not only those in wordIdArray. The finished words
                    // only decide whether the request is made at all.
                    jsonObject = new OkHttp_Class().saveUserWords(mainJsonObject.toString());
                }else {
                    return jsonObject;
                }

            } catch (Exception e) {
                // A failure from the database, from building the JSON or from the request is
                // logged and null is returned. Whether the flow continues then depends on
                // wordIdArray.
                Crashlytics.logException(e);
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Builds one JSON entry per result row from the word's saved data, and records in
         * wordIdArray which words count as finished.
         */
        private void getAttemptedWords(List<GameModel> result) throws JSONException {

            for (GameModel models : result) {
                int eachWordId = models.getWordID();

                // The details come from the saved record for this word ID; the result row only
                // supplies the ID.
                GameModel gameModel = db.getSavedWordIdData(String.valueOf(eachWordId));

                int NumAttemptCnt = gameModel.getCorrectAttempts();

                // Empty strings in the completion time and keystroke fields become 0 instead of
                // reaching parseInt, which would throw on them.
                int wordCompletionTimeCnt = 0;
                if (!gameModel.getWordCompletionTime().equals("")) {
                    wordCompletionTimeCnt = Integer.parseInt
                            (gameModel.getWordCompletionTime());
                }


                int totalKeyStrokeCnt = 0;
                if (!gameModel.getTotalKeyStrokes().equals("")) {
                    totalKeyStrokeCnt = Integer.parseInt
                            (gameModel.getTotalKeyStrokes());
                }

                // A completion time equal to Game_Fragment.GAME_TIMER marks the word as not
                // guessed; every other value marks it guessed.
                boolean isGuessed = wordCompletionTimeCnt != Game_Fragment.GAME_TIMER;


                JSONObject jsonObjectCurrent = new JSONObject();
                jsonObjectCurrent.put("wordId", eachWordId);
                jsonObjectCurrent.put("isGuessed", isGuessed);

                jsonObjectCurrent.put("lastAttemptDate", gameModel.getLastDisplayedTime());
                jsonObjectCurrent.put("numOfAttempts", NumAttemptCnt);
                jsonObjectCurrent.put("solvedIn", wordCompletionTimeCnt);
                jsonObjectCurrent.put("totKeyStrokes", totalKeyStrokeCnt);
                mainjsonArray.put(jsonObjectCurrent);

                // A guessed word is always finished. An unguessed word is finished only when its
                // correct-attempt count is exactly 3; a word with a count of 2 is still sent in
                // UserWords but left out of wordIdArray, so it is not deleted locally afterwards.
                if (isGuessed) {
                    wordIdArray.add(eachWordId);
                }else {
                    if(NumAttemptCnt == 3) {
                        wordIdArray.add(eachWordId);
                    }
                }


                Logger.ErrorLog(TAG, "Guessed Words : " + gameModel.getWord());
            }


            // Level and coins are read from the GameSharedPreferences store at the moment of
            // sending.
            mainJsonObject.put("UserWords", mainjsonArray);
            mainJsonObject.put("levelId", Game_Application.getInstance().getPrefManager
                    ("GameSharedPreferences").getUserAverage());
            mainJsonObject.put("tcoins", Game_Application.getInstance().getPrefManager
                    ("GameSharedPreferences").getGameCoins());


            Logger.ErrorLog("Data Send", mainJsonObject.toString());

            Crashlytics.log(TAG + " : Save user Word: " + mainJsonObject.toString());

        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Starts true when nothing qualified for upload, so the flow still goes on to fetch
            // new words even though no request was sent.
            boolean isSaved = wordIdArray.isEmpty(); // nothing to upload
            if (jsonObject != null) {
                try {
                    updateProgress(2);

                    String message = jsonObject.getString("message");

                    // Only the exact message Success counts as saved. Any other message is shown
                    // as a toast, and with isSaved still false the retry layout appears.
                    if (message.equals("Success")) {
                        isSaved = true;
                        // Steps 3 to 5 are set one after another, so the bar simply ends at 5.
                        updateProgress(3);
                        updateProgress(4);
                        updateProgress(5);

                    } else {
                        Toast.makeText(context, message,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // A response without a message field ends up here and closes the activity.
                    finish();
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }

            // Words are not deleted here; deletion waits for goToGameIntent at the end of the
            // flow.
            if (isSaved) {
                new FetchWordsForPlayTask(context).execute();
            } else {
                // The attempted words stay unsent in the database; retry uploads them again.
                onNoInternetConnection(false);
            }
        }
    }

    /**
     * Switches between the progress views and the retry layout: true shows progress, false shows
     * the retry layout.
     */
    private void onNoInternetConnection(boolean isOnNetwork) {
        if (!isOnNetwork) {
            progressBarLayout.setVisibility(View.GONE);
            new_set_message.setVisibility(View.GONE);
            noInternetConnectionLayout.setVisibility(View.VISIBLE);
        } else {
            progressBarLayout.setVisibility(View.VISIBLE);
            new_set_message.setVisibility(View.VISIBLE);
            noInternetConnectionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Downloads the new word set, stores each new word in Simple_Game_Table and passes the newly
     * stored words to DownloadingTask.
     */
    public class FetchWordsForPlayTask extends AsyncTask<Void, Void, JSONObject> {


        private Context context;

        public FetchWordsForPlayTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            updateProgress(6);
            new_set_message.setText(context.getResources()
                    .getString(R.string.connecting_to_server));
            Log.e(TAG, "Fetch User Starting : " + Date_Utils.getCurrentDate());
            updateProgress(7);
        }


        @Override
        protected JSONObject doInBackground(Void... params) {

            JSONObject jsonObject = null;

            try {
                jsonObject = new OkHttp_Class().getGameWordsNewSet();

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try {
                updateProgress(8);
                if (jsonObject != null) {

                    // The word list arrives as a JSON string inside the data field and is parsed
                    // separately below.
                    String data = jsonObject.getString("data");

                    Log.e(TAG, "Simple Game JSON Data - " + data);

                    Crashlytics.log(TAG + " : New Words Fetched: " + data);


                    if (!data.equals("") && data.length() != 0) {
                        updateProgress(9);

                        JSONArray jsonArray = new JSONArray(data);

                        ArrayList<GameModel> myList = new ArrayList<>();

                        if (jsonArray.length() > 0) {
                            updateProgress(10);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonMainObject = jsonArray.getJSONObject(i);

                                // A missing key here throws, and the outer catch then closes the
                                // activity. No words from this response are downloaded in that
                                // case, even those already inserted in earlier iterations.
                                String wordId = jsonMainObject.getString("WordId").trim();
                                String word = jsonMainObject.getString("Word").trim();
                                String sentence = jsonMainObject.getString("Sentence").trim();
                                // A blank sentence, or the literal text null, is only logged; the
                                // word is still stored.
                                if (sentence.equals("") || sentence.equals("null")) {
                                    Crashlytics.log("Empty Sentence : " + wordId + " - " + word);
                                    Logger.ErrorLog(TAG, "Empty Sentence : " + wordId + " - " + word);
                                }
                                String poolId = jsonMainObject.getString("PoolId").trim();
                                String guessOption = jsonMainObject.getString("Go").trim();


                                // Words without a guess option are skipped entirely.
                                if (!guessOption.equals("")) {

                                    Logger.ErrorLog(TAG, "Guess Option is not Null : " + guessOption);

                                    // Words whose WordID is already in Simple_Game_Table are
                                    // neither inserted nor downloaded again; only new words reach
                                    // myList.
                                    if (!db.checkIsFieldAlreadyExistOrNot("Simple_Game_Table",
                                            "WordID", wordId)) {
                                        Logger.ErrorLog(TAG, "WordID not Exist : " + wordId);

                                        // The word is stored upper-cased, and the remaining
                                        // arguments start as zero or empty. The image blobs are
                                        // added later by SaveImageBlobTask through
                                        // updateWordImageBlob.
                                        GameModel simpleGameModel = new GameModel(word.toUpperCase(),
                                                Integer.parseInt(wordId), 0,
                                                0, sentence, "",
                                                "", poolId, "", 0, guessOption);
                                        db.addWordToSimpleGameTable(simpleGameModel);
                                        myList.add(simpleGameModel);
                                    } else {
                                        Logger.ErrorLog(TAG, "WordID Exist : " + wordId);
                                    }

                                } else {
                                    Crashlytics.log(TAG + "Guess option is null");
                                    Logger.ErrorLog(TAG, "Guess Option is Null");
                                }
                            }
                            Logger.ErrorLog(TAG, "Word fetching Completed");
                            // Started even when myList is empty, for example when every fetched
                            // word already exists. DownloadingTask then finds nothing downloaded
                            // and goes straight to goToGameIntent.
                            DownloadingTask downloadingTask = new DownloadingTask(context, myList);
                            downloadingTask.execute();

                        } else {
                            // An empty array, an empty data string and a null response all close
                            // the activity with the same toast. None of them reaches
                            // goToGameIntent, so no preferences are reset.
                            finish();
                            Toast.makeText(context, "No words to fetch. Try again.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        finish();
                        Toast.makeText(context, "No words to fetch. Try again.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    finish();
                    Toast.makeText(context, "No words to fetch. Try again.", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                // Failures while parsing or writing to the database close the activity without a
                // toast.
                finish();
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }

    }

    /**
     * Async task class to download the image zip of each word to storage.
     */

    private class DownloadingTask extends AsyncTask<Void, Integer, Void> {


        private Context context;
        private ArrayList<GameModel> gameModelArrayList;
        private boolean isDownloaded = false; // any word's zip is on storage

        public DownloadingTask(Context context, ArrayList<GameModel> gameModelArrayList) {
            this.context = context;
            this.gameModelArrayList = gameModelArrayList;
            Logger.ErrorLog(TAG, "Model Size:  " + gameModelArrayList.size());
        }

        @Override
        protected void onPreExecute() {
            new_set_message.setText(context.getResources()
                    .getString(R.string.downloading));
            Logger.ErrorLog(TAG, "Downloading started : " + Date_Utils.getCurrentDate());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // counter is the 1-based index of the current word and drives the progress value.
            int counter = 0;
            int zipFileCount = gameModelArrayList.size();
            for (GameModel gameModel : gameModelArrayList) {
                counter++;
                try {
                    String wordID = String.valueOf(gameModel.getWordID());
                    Logger.ErrorLog(TAG, "Download Word Id: " + wordID);
                    // Each word has its own archive on the asset host, named after the word ID.
                    URL url = new URL("http://game-assets.example/assets/wordId.zip".replace("wordId", wordID));

                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.connect();
                    // Content length is the size the server reports, or -1 when it is unknown. It
                    // is compared with any existing file below to decide whether to skip the word.
                    int lenghtOfFile = c.getContentLength();
                    Log.e(TAG, "File Size : "+ lenghtOfFile );
                    // A non-OK status is only logged here; the word is not skipped at this point.
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.ErrorLog(TAG, "Server returned HTTP " + c.getResponseCode()
                                + " " + c.getResponseMessage());

                        Crashlytics.log("Image Not downloaded : " + url);

                    }


                    // Both values are stored in activity fields, so after the loop they describe
                    // the last word processed. Later stages rebuild each zip path from
                    // mainDirectory.
                    mainDirectory = FileNameCreation.getMainDirectoryName();
                    zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, wordID);

                    if (!zipFile.exists()){
                        if (zipFile.createNewFile()) {
                            Logger.ErrorLog(TAG, "File Created" + String.valueOf(zipFile));
                        }
                    }else {
                        Logger.ErrorLog(TAG, "File already created : " + zipFile.length() + " - " + lenghtOfFile);
                        // A file whose length matches the reported size counts as complete, so the
                        // word is skipped but still counts as downloaded. Otherwise the file is
                        // deleted and recreated so the new download starts empty.
                        if (zipFile.length() == lenghtOfFile){
                            Logger.ErrorLog(TAG, "File already downloaded");
                            isDownloaded = true;
                            continue;
                        } else {
                            boolean isDeleted = zipFile.delete();
                            if (isDeleted){
                                if (zipFile.createNewFile()) {
                                    Logger.ErrorLog(TAG, "New File Created : " + String.valueOf(zipFile));
                                }
                            }
                        }
                    }

                    FileOutputStream fos = new FileOutputStream(zipFile);
                    InputStream is = c.getInputStream();

                    byte[] buffer = new byte[1024];
                    int len1;
                    long totalSize = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        totalSize += len1;
                        // Progress spans 0 to 80 by word, not by bytes. With 4 words, every chunk
                        // of the second word publishes 2*80/4 = 40, which shows as 50 after
                        // onProgressUpdate adds 10.
                        int per = (counter * 80) / zipFileCount;
                        publishProgress(per);
                        fos.write(buffer, 0, len1);
                    }

                    fos.flush();
                    fos.close();
                    is.close();
                    c.disconnect();
                    // Set after any successful write, so one good word out of many is enough for
                    // onPostExecute to go on to unzipping.
                    isDownloaded = true;

                } catch (Exception e) {
                    // A failure for one word is logged and the loop goes on with the next word;
                    // that word's zip may be left partly written.
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    Logger.ErrorLog(TAG, "Download Error Exception " + e.getMessage());
                }
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Adds the 10 fixed steps of the earlier stages, so downloading shows values from 10
            // up to 90.
            progress[0] += 10;
            asset_progress_bar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // If no word has a zip on storage, unzipping and image storing are skipped and the
                // game opens directly, still running the cleanup in goToGameIntent.
                if (isDownloaded) {
                    Game_Application.getInstance().getPrefManager("GameSharedPreferences").
                            updateAssetDownloadedFlag(true);
                    Log.e(TAG, "Image Download Completed : " + Date_Utils.getCurrentDate());

                    // All words are passed on, including those whose download failed.
                    Decompress decompress = new Decompress(context, gameModelArrayList);
                    decompress.execute();
                } else {
                    goToGameIntent(context);
                    finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(context, "Oops!! Assets download failed. Try again.", Toast.LENGTH_SHORT).show();
                finish();
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Extracts each word's zip into the storage root, deletes the zips and hands the words to
     * SaveImageBlobTask.
     */
    private class Decompress extends AsyncTask<Void, Integer, Void> {

        /**
         * Storage root path with a trailing separator; entry names are appended to it directly.
         */
        private String _location;

        private Context context;
        private ArrayList<GameModel> gameModelArrayList;

        Decompress(Context context, ArrayList<GameModel> gameModelArrayList) {
            this.gameModelArrayList = gameModelArrayList;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new_set_message.setText(context.getResources()
                    .getString(R.string.config));
            Log.e(TAG, "Unzipping started : " + Date_Utils.getCurrentDate());

            // This local variable only sets _location. doInBackground and onPostExecute read the
            // activity's mainDirectory field, which DownloadingTask set.
            File mainDirectory = FileNameCreation.getMainDirectoryName();
            _location = mainDirectory + File.separator;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            int counter = 0;
            int zipFileCount = gameModelArrayList.size();
            for (GameModel gameModel : gameModelArrayList) {
                counter++;
                String wordID = String.valueOf(gameModel.getWordID());

                File zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, wordID);

                Log.e(TAG, "Unzip WordId :" + wordID + "\nZip Path : " + zipFile.getAbsolutePath());

                // unzip catches its own errors, so a missing or broken archive for one word does
                // not stop the loop.
                unzip(zipFile.getAbsolutePath());

                // Integer division: with 4 words the values are 2, 5, 7 and 10, shown as 92, 95,
                // 97 and 100.
                int per = (counter * 10) / zipFileCount;
                publishProgress(per);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.e(TAG, "Unzip Progress : "+ progress[0]);
            int percentage = progress[0] + 90;
            asset_progress_bar.setProgress(percentage);
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            // Zips are deleted whether or not extraction worked; images already extracted stay for
            // SaveImageBlobTask.
            for (GameModel gameModel : gameModelArrayList) {
                String wordID = String.valueOf(gameModel.getWordID());
                File zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, wordID);
                if (zipFile.exists()) {
                    if(zipFile.delete()){
                        Logger.ErrorLog(TAG, "Zip file deleted");
                    }
                }
            }
            new_set_message.setText(context.getResources()
                    .getString(R.string.about_to_done));
            SaveImageBlobTask saveImageBlobTask =  new SaveImageBlobTask(context, gameModelArrayList);
            saveImageBlobTask.execute();
            Log.e(TAG, "Unzipping Completed : " + Date_Utils.getCurrentDate());
        }

        /**
         * Entries are read in order from a ZipInputStream. Each file entry is written under
         * _location, and directory entries only create folders.
         */
        void unzip(String _zipFile) {
            try {
                int per = 0;
                FileInputStream fin;
                ZipInputStream zin;
                ZipFile zipFile = new ZipFile(_zipFile);
                fin = new FileInputStream(_zipFile);
                zin = new ZipInputStream(fin);
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    // Entries whose canonical path leaves the storage root, such as a name like
                    // ../x.jpg, are skipped without writing.
                    if (!isInsideLocation(ze.getName())) {
                        Logger.ErrorLog(TAG, "Skipped entry: " + ze.getName());
                        zin.closeEntry();
                        continue;
                    }
                    _dirChecker(ze.getName());
                    if (!ze.isDirectory()) {
                        // Writing replaces any file of the same name left by an earlier word.
                        FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                        byte[] buffer1 = new byte[8192];
                        int len;
                        while ((len = (zin.read(buffer1))) != -1) {
                            fout.write(buffer1, 0, len);
                        }
                        zin.closeEntry();
                        fout.close();
                    } else {
                        _dirChecker(ze.getName());
                    }
                    per++;
                }

                zin.close();
                zipFile.close();

            } catch (Exception e) {
                e.printStackTrace();
                Logger.ErrorLog(TAG, "unzip: " + e);
                Crashlytics.logException(e);
            }
        }

        /**
         * Compares canonical paths, so .. segments and symbolic links are resolved before the
         * prefix check. The trailing separator stops a sibling folder whose name merely starts
         * with the root's name from passing.
         */
        private boolean isInsideLocation(String name) throws IOException {
            String basePath = new File(_location).getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            String targetPath = new File(_location + name).getCanonicalPath();
            return targetPath.startsWith(basePath);
        }

        /**
         * Works on the parent of the entry's path. An existing parent is deleted and recreated,
         * but File.delete only removes an empty folder, so a folder that already holds files is
         * left as it is. A missing parent is created along with all its ancestors.
         */
        private void _dirChecker(String dir) {
            File directory = new File(_location + dir);
            File parentDirectory = new File(directory.getParent());
            if (parentDirectory.exists()) {
                boolean isDeleted = parentDirectory.delete();
                if (isDeleted) {
                    Logger.ErrorLog(TAG, "Dir Deleted: " + dir);
                    if (parentDirectory.mkdirs()){
                        Logger.ErrorLog(TAG, "Dir Created after deletion: " + dir);
                    }
                }
            } else {
                if (parentDirectory.mkdirs()) {
                    Logger.ErrorLog(TAG, "Dir Created: " + dir);
                }
            }
        }
    }

    /**
     * Reads the four extracted images of each word, stores them as blobs in the database and
     * deletes the image files, then opens the game.
     */
    private class SaveImageBlobTask extends AsyncTask<Void, Void, Void>{

        private ArrayList<GameModel> gameModelArrayList;
        private Context context;


        SaveImageBlobTask(Context context, ArrayList<GameModel> gameModelArrayList) {
            this.gameModelArrayList = gameModelArrayList;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            new_set_message.setText(context.getResources()
                    .getString(R.string.config));
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (GameModel gameModel : gameModelArrayList) {
                // The file name prefix is the word in lower case passed through StringUtils, and
                // it has to match the image names inside the zip.
                String wordName = StringUtils.uppercaseFirstLetterOfSentence(gameModel.getWord().toLowerCase());
                ArrayList<byte[]> imageBlobList = new ArrayList<>();
                // Exactly four images per word, numbered 1 to 4. They are added in that order, so
                // each list index is the image number minus one.
                for (int i = 1; i <= 4; i++) {
                    String fileName = mainDirectory + File.separator + wordName + i + ".jpg";
                    imageBlobList.add(ImageUtils.getByteFromLocalStorage(ImageUtils.convertImagePathToBitmap(fileName)));
                    // This log converts the image a second time only to print its bytes.
                    Logger.ErrorLog(TAG, "File Name : " + fileName + "\nBlob : " + Arrays.toString(ImageUtils.getByteFromLocalStorage(ImageUtils.convertImagePathToBitmap(fileName))));
                    FileNameCreation.deleteFile(fileName); // deleting image from SD card.
                }
                // The four blobs are written against the word ID that FetchWordsForPlayTask stored
                // earlier.
                db.updateWordImageBlob(String.valueOf(gameModel.getWordID()), imageBlobList);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            goToGameIntent(context);
        }
    }

    /**
     * Sets an absolute value on the ring bar, so a call with a lower number moves the bar back.
     */
    private void updateProgress(int progress) {
        asset_progress_bar.setProgress(progress);
    }

    @Override
    protected void onDestroy() {
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    /**
     * Removes each finished word sent by SaveUserWordsTask and clears ResultTable. With an empty
     * list nothing is deleted and the database stays open.
     */
    private void deleteAttemptedWords() {
        if (wordIdArray.size() > 0) {

            for (int i = 0; i < wordIdArray.size(); i++) {
                Logger.ErrorLog(TAG, "Deleted Words : " + wordIdArray.get(i));
                db.deleteCorrectWords(String.valueOf(wordIdArray.get(i)));
            }
            db.deleteTable("ResultTable");
            db.close();
        }
    }

    /**
     * Final step of every path that reaches the game: removes the uploaded words, resets the play
     * counters and per-game preference lists, marks the sync as done and replaces this screen with
     * MainActivity.
     */
    private void goToGameIntent(Context context) {
        deleteAttemptedWords(); // Deleting Words which are attempted by user
        SharedPreferences_Manager sharedPreferences_manager =
                Game_Application.getInstance().
                        getPrefManager("GameSharedPreferences");
        sharedPreferences_manager.setTotalAttempts(0);
        sharedPreferences_manager.setSyncCompleted(true);
        sharedPreferences_manager.emptyWordsPlayed();
        sharedPreferences_manager.emptySimpleGameTotalAttempt();
        sharedPreferences_manager.emptySimpleGameWordId();
        sharedPreferences_manager.emptySkipCounter();
        sharedPreferences_manager.emptyTotalAttempt();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
