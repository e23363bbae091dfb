/*
 * Shows the game's home screen: the player's avatar, coin total and buttons to play, share, log
 * out and open settings. When the view is created it wires the listeners and loads the stored
 * photo. If preferences say the user's words were never synced and the device is online, it runs a
 * background task that fetches the user's words, stores the returned coin total, deletes the
 * listed word IDs from the local database and marks the sync complete. The play button runs a
 * second task that counts the available words and opens either the game or the new-set screen.
 * Both tasks share one progress dialog, which showDialog creates lazily and hideDialog dismisses.
 */
package com.evbera.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.evbera.R;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.model.GameModel;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Constants;
import com.evbera.utils.Logger;
import com.evbera.utils.Share_Rate_App_Class;
import com.evbera.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = LoginFragment.class.getSimpleName();
    private AppCompatTextView totalCoins;
    private AppCompatButton lets_play_button, share_button, logout_button;
    /**
     * Set in onAttach and used by every task, dialog and intent here, so it is non-null by the
     * time onViewCreated runs.
     */
    private Context context;
    private CircleImageView imageView;
    /**
     * Created on the first showDialog call and reused by both tasks; hideDialog expects showDialog
     * to have run first, since it does not check for null.
     */
    private ProgressDialog progressDialog;

    public LoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findViews(view);
        implementClickListeners();
        displayImage();

        callUserSyncedAPI();
    }

    /**
     * This method is used to call the user words API
     */
    private void callUserSyncedAPI() {
        // The request runs only while the sync flag is false. GetUserWordsTask sets the flag true
        // after a successful parse, so later views skip the request. When offline nothing happens,
        // and the check repeats the next time the view is created.
        boolean isUserSynced = Game_Application.getInstance().getPrefManager("GameSharedPreferences").isSynchronisationComplete();
        if (!isUserSynced) {
            boolean isInternetConnected = Game_Application.getInstance().isInternetConnected();
            if (isInternetConnected) {
                new GetUserWordsTask(context).execute();
            }
        }
    }

    private void findViews(View view) {
        lets_play_button = view.findViewById(R.id.lets_play_button);
        share_button = view.findViewById(R.id.share_with_friends_button);
        logout_button = view.findViewById(R.id.logout_button);
        imageView = view.findViewById(R.id.avtar_image);
        totalCoins = view.findViewById(R.id.total_game_coins);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the avatar opens the word summary screen.
                startActivity(new Intent(context, WordSummary_Activity.class));
            }
        });

        view.findViewById(R.id.game_setting_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GameResult false opens the settings side of this activity; MainActivity passes
                // true to show a finished round instead.
                Intent intent = new Intent(context, Settings_Result_Activity.class).putExtra("GameResult", false);
                startActivity(intent);
            }
        });
    }

    private void displayImage() {
        // The default avatar covers loading, an empty URI and a failed load. Images are cached in
        // memory and on disk, and RGB_565 uses two bytes per pixel instead of the four of
        // ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_default_user).showImageForEmptyUri(R.drawable.ic_default_user)
                .showImageOnFail(R.drawable.ic_default_user).resetViewBeforeLoading(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        SharedPreferences_Manager sharedPreferences_manager = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
        String url = sharedPreferences_manager.getUser().getPhotoUrl();

        // A null or empty URL skips the loader and sets the default drawable directly; getUser()
        // must return a user here, because getPhotoUrl is called on it unchecked.
        if (url != null && !url.equals("")) {
            ImageLoader.getInstance().displayImage(url, imageView, options);
        } else {
            imageView.setImageResource(R.drawable.ic_default_user);
        }
    }

    private void implementClickListeners() {
        lets_play_button.setOnClickListener(this);
        share_button.setOnClickListener(this);
        logout_button.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The coin label is reread on every resume, so totals changed on the game or result
        // screens show when the user returns.
        updateCoins();
    }

    private void updateCoins() {
        SharedPreferences_Manager sharedPreferences_manager = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
        int savedCoins = sharedPreferences_manager.getGameCoins();
        totalCoins.setText(String.valueOf(savedCoins));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lets_play_button:
                new CheckAvailableWordsTask().execute();
                break;
            case R.id.share_with_friends_button:
                Share_Rate_App_Class.shareText(context);
                break;
            case R.id.logout_button:
                // The next start finds no stored user and plays as a guest.
                Game_Application.getInstance().getPrefManager("GameSharedPreferences").removeUserData();
                // Closing the activity after clearing the stored user sends the player out of the
                // home screen at once.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void checkPoolID() {
        // Before the local database is flagged complete, this adds up the played counters of pools
        // 1 to 9 and stops once the sum reaches WordsLimit. For example, counters 8, 7 and 6
        // against a limit of 20 give sums 8, 15 and 21, so the loop breaks at pool 3 and the game
        // starts.
        boolean isLocalDatabaseCompleted = Game_Application.getInstance().getPrefManager("GameSharedPreferences").getIsLocalDatabaseCompleted();

        if (!isLocalDatabaseCompleted) {
            int counter = 0;
            for (int i = 1; i <= 9; i++) {
                int poolIDCounter = Game_Application.getInstance().getPrefManager("pool_id_preferences").getPoolIDCounter("played_pool_id_counter", i);
                counter = counter + poolIDCounter;

                Logger.ErrorLog(TAG, "Pool ID:  " + i + " - Counter: " + poolIDCounter + " Counter: " + counter);

                if (counter >= Constants.WordsLimit) {
                    break;
                }
            }

            if (counter >= Constants.WordsLimit) {
                Logger.ErrorLog(TAG, "Set Size is Matched and User can Play : " + counter);
                startActivity(new Intent(context, MainActivity.class));
            } else {
                Logger.ErrorLog(TAG, "Set Size is Low and User can not Play : " + counter);
                // A low total sets the completed flag, so later calls take the else branch; only
                // this call passes isSyncAll true to the new-set screen.
                Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveLocalDatabaseWordsCompleted(true);
                startActivity(new Intent(context, NewSetsWord_Activity.class).putExtra("isSyncAll", true));
            }
        } else {
            int wordsPlayed = Game_Application.getInstance().getPrefManager("GameSharedPreferences").getWordsPlayed();

            Logger.ErrorLog(TAG, "Words played : " + wordsPlayed);

            // Once the database is complete, the game resumes only while a round is partly played,
            // from 1 up to WordsLimit minus 1 words. Zero, or a count at or above the limit, opens
            // the new-set screen with isSyncAll false.
            if (wordsPlayed != 0 && wordsPlayed < Constants.WordsLimit) {
                startActivity(new Intent(context, MainActivity.class));
            } else {
                startActivity(new Intent(context, NewSetsWord_Activity.class).putExtra("isSyncAll", false));
            }
        }
    }

    /**
     * Gets the database handler on the UI thread in onPreExecute, runs the query off that thread,
     * and closes the handler in onPostExecute after the dialog is hidden.
     */
    private class CheckAvailableWordsTask extends AsyncTask<Void, Void, Integer> {
        private DatabaseHandler db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            db = Game_Application.getInstance().getDatabaseHandler();
            showDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The whole list of available words is loaded and only its size is returned.
            List<GameModel> gameModelList = db.getAllAvailableWord();
            Logger.ErrorLog(TAG, "Game wor: " + gameModelList.size());
            return gameModelList.size();
        }

        @Override
        protected void onPostExecute(Integer wordCount) {
            super.onPostExecute(wordCount);
            hideDialog();
            if (db != null)
                db.close();

            Logger.ErrorLog(TAG, "Words contains : " + wordCount);

            // Any count below 20, zero included, opens the new-set screen with isSyncAll false; 20
            // or more starts the game. The fragment may be detached by now, so the activity it was
            // attached to starts the screen.
            if (wordCount == 0 || wordCount < Constants.WordsLimit) {
                // The Intent is built from the stored context rather than through the fragment's
                // startActivity.
                context.startActivity(new Intent(context, NewSetsWord_Activity.class).putExtra("isSyncAll", false));
            } else {
                context.startActivity(new Intent(context, MainActivity.class));
            }
        }
    }

    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.please_wait));
            // Back can dismiss the dialog but a touch outside cannot; the dialog has no cancel
            // listener, so dismissing it leaves the running task as it is.
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        if (!progressDialog.isShowing()) progressDialog.show();
    }

    private void hideDialog() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * An inner class, so it calls the fragment's showDialog, hideDialog and updateCoins. Its own
     * context field hides the fragment's, and it gets the database handler in the constructor on
     * the thread that creates it.
     */
    private class GetUserWordsTask extends AsyncTask<Void, Void, JSONObject> {
        private Context context;
        private DatabaseHandler db;

        GetUserWordsTask(Context context) {
            this.context = context;
            this.db = Game_Application.getInstance().getDatabaseHandler();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // An IOException leaves the result null. onPostExecute then does nothing and the sync
            // flag stays false, so the next view creation tries again.
            JSONObject json = null;
            try {
                OkHttp_Class okHttp_class = new OkHttp_Class();
                json = okHttp_class.getUserWords();

            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonData) {
            super.onPostExecute(jsonData);
            hideDialog();
            try {
                if (jsonData != null) {
                    // The "data" field holds JSON as a string that is parsed a second time. If
                    // that text is empty or contains "null" anywhere, the whole response is
                    // skipped.
                    String data = jsonData.getString("data");
                    Logger.ErrorLog(TAG, "Data : " + data);
                    if (!data.contains("null") && !data.equals("")) {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray wordListArray = jsonObject.getJSONArray("UserWords");
                        int totalCoins = jsonObject.getInt("TCoins");

                        // The server's TCoins value goes to updateGameCoins, and updateCoins then
                        // redraws the label from preferences.
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateGameCoins(totalCoins);

                        // update the coin textview
                        updateCoins();

                        if (wordListArray.length() > 0) {
                            // Each entry's fields are trimmed. A LastAttemptDate such as
                            // "/Date(1500000000000)/" is stripped to "1500000000000", parsed as
                            // milliseconds and passed to Date_Utils.getDate. A non-numeric value
                            // throws, and the catch below ends the rest of the sync.
                            for (int i = 0; i < wordListArray.length(); i++) {
                                JSONObject innerJsonObject = wordListArray.getJSONObject(i);
                                String wordId = innerJsonObject.getString("WordId").trim();
                                String numOfAttempts = innerJsonObject.getString("NumOfAttempts").trim();
                                String LastAttemptDate = innerJsonObject.getString("LastAttemptDate").trim();

                                if (LastAttemptDate.contains("/Date(")) {
                                    LastAttemptDate = LastAttemptDate.replace("/Date(", "").replace(")/", "");
                                    long mills = Long.valueOf(LastAttemptDate);
                                    String date = Date_Utils.getDate(mills);
                                }
                            }
                        }

                        // "Del" must be present, because getJSONArray throws when it is missing.
                        // Its integer IDs, for example [3, 7], become the strings "3" and "7", are
                        // joined by StringUtils.convertToString and deleted in a single
                        // deleteMultipleWordID call.
                        JSONArray delListArray = jsonObject.getJSONArray("Del");
                        if (delListArray.length() > 0) {
                            ArrayList<String> wordIDArray = new ArrayList<>();
                            for (int i = 0; i < delListArray.length(); i++) {
                                int id = delListArray.getInt(i);
                                wordIDArray.add(String.valueOf(id));
                            }

                            String wordIds = StringUtils.convertToString(wordIDArray);
                            db.deleteMultipleWordID(wordIds);
                        }

                        // The sync is marked complete only after the coins, the word loop and the
                        // deletions all succeed. Any exception before this line leaves the flag
                        // false, so the sync is retried.
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").synchroniseAllWords(true);

                        // close the database
                        if (db != null)
                            db.close();
                    }
                }
            } catch (Exception e) {
                // Every parse or database exception is sent to Crashlytics and printed; the dialog
                // is already hidden before the try block.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

}
