/*
 * Runs one screen in two modes, chosen by the "GameResult" intent extra: a game result view and a
 * settings view. The result view lists database rows split into guessed words (isTimeUp 1) and
 * timed-out words (isTimeUp 0). The settings view lists string-array entries and offers guests a
 * Google sign-in unlock. In result mode, the next button, the back arrow and the back key move
 * from the guessed page to the timed-out page and then into goToDownloadIntent, which resets
 * preference counters and routes by whether a user is saved. In settings mode, a successful
 * sign-in runs DoLoginTask, saves the user, starts MyIntentService and GetUserWordsTask, then
 * opens the new-sets screen with isSyncAll true. The next button's current text is the shared
 * state that tells the handlers which result page is showing.
 */
package com.evbera.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evbera.R;
import com.evbera.adapter.GameResult_Adapter;
import com.evbera.adapter.Settings_Adapter;
import com.evbera.custom_view.GridViewWithHeaderAndFooter;
import com.evbera.fcm.MyIntentService;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.model.GameModel;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Constants;
import com.evbera.utils.GetRandomSmilie;
import com.evbera.utils.Logger;
import com.evbera.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings_Result_Activity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    /**
     * Prefixes every Logger and Crashlytics message written by this activity and its tasks.
     */
    private static final String TAG = Settings_Result_Activity.class.getSimpleName();

    /**
     * Request code sent with the sign-in intent and matched in onActivityResult, so only that
     * result reaches handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    private GridViewWithHeaderAndFooter settingsListView;
    private RelativeLayout topbar;
    private Button nextButton;
    private TextView resultantWords, wordLabel;
    private Toolbar settingToolbar;
    private AppCompatImageView backHome;
    private DatabaseHandler db;
    private AppCompatTextView versionLabel;
    /**
     * Read once in onCreate and defaulting to false, which means settings mode; nearly every
     * branch in the activity keys on it.
     */
    private boolean isGameResult = false;
    private RelativeLayout settingResultLayout;
    private AppCompatImageView emptyWords;
    /**
     * Set by handleSignInResult before DoLoginTask starts; both its background and its
     * post-execute step read it.
     */
    private GoogleSignInAccount account;
    /**
     * Built in configSignIn only for guests in settings mode, otherwise left null; signIn is
     * reached only under those same conditions, through signInIfGuest.
     */
    private GoogleApiClient mGoogleApiClient;
    private ProgressBar settingProgresBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_result_activity);
        db = Game_Application.getInstance().getDatabaseHandler();
        isGameResult = getIntent().getBooleanExtra("GameResult", false);

        // Runs after isGameResult is read, because it decides from that flag whether a Google
        // client is built at all.
        configSignIn();


        initViews();
        setNextButtonListener();
        // In result mode true opens the guessed-words page first; in settings mode the argument is
        // ignored and the settings list is shown.
        setUpListView(true);


    }

    private void initViews() {
        settingsListView = findViewById(R.id.settings_listview);
        topbar = findViewById(R.id.gameResultTopBar);
        nextButton = findViewById(R.id.next_button);
        wordLabel = findViewById(R.id.result_screen_label);
        resultantWords = findViewById(R.id.wordsCorrect_Timeup);
        versionLabel = findViewById(R.id.app_version_label);
        settingResultLayout = findViewById(R.id.setting_result_layout);
        emptyWords = findViewById(R.id.empty_words_icon);
        settingProgresBar = findViewById(R.id.setting_progress_bar);
        // Multiplies the spinner's indeterminate drawable with blue so it shows tinted while the
        // network tasks run.
        settingProgresBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.MULTIPLY);

        settingToolbar = findViewById(R.id.setting_toolbar_layout);
        setSupportActionBar(settingToolbar);
        getSupportActionBar().setTitle("Settings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        backHome = findViewById(R.id.result_back_to_home);
        // The top-bar back arrow behaves like onBackPressed: on the timed-out page (button reads
        // start_play) it returns to the guessed page, otherwise it leaves through
        // goToDownloadIntent.
        backHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextButton.getText().toString().equals(getResources().getString(R.string.start_play))) {

                    setUpListView(true);
                } else {
                    goToDownloadIntent();
                }


            }
        });
        // Must run last, after every view is found, since it toggles their visibility and attaches
        // the grid footer.
        setUpScreenForMode();
    }

    private void signInIfGuest() {
        // A guest is anyone with no User saved in the "GameSharedPreferences" store.
        if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() == null) {
            signIn();
        }
    }

    private void setVersionLabel() {
        String version;
        try {
            // If the package lookup fails, the exception is only printed and the label is never
            // made visible here.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionLabel.setText(String.format(getResources().getString(R.string.version), version));
            versionLabel.setVisibility(View.VISIBLE);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    private void setNextButtonListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGameResult) {
                    // Text equal to "next" means the guessed page is showing, so the press moves
                    // to the timed-out page; any other text (start_play) leaves the screen.
                    if (nextButton.getText().toString().equals(getResources().getString(R.string.next))) { //show time up
                        setUpListView(false);

                    } else {
                        //go to new sets download screen
                        goToDownloadIntent();
                    }
                } else {
                    // In settings mode the button is visible only for guests, labelled unlock;
                    // signInIfGuest checks for a saved user again before starting sign-in.
                    signInIfGuest();

                }


            }
        });
    }

    private void setUpScreenForMode() {

        if (isGameResult) {
            backHome.setVisibility(View.VISIBLE);
            wordLabel.setVisibility(View.VISIBLE);
            resultantWords.setVisibility(View.VISIBLE);
            settingToolbar.setVisibility(View.GONE);
            emptyWords.setVisibility(View.GONE);
            // The footer is added only in result mode and once per activity, since this method is
            // called only from initViews.
            addGridFooterView();

        } else {
            emptyWords.setVisibility(View.GONE);

            backHome.setVisibility(View.GONE);
            wordLabel.setVisibility(View.GONE);
            resultantWords.setVisibility(View.GONE);
            settingToolbar.setVisibility(View.VISIBLE);
            // Settings mode always uses the game background; result mode sets or clears it per
            // page in setUpListView.
            settingResultLayout.setBackgroundResource(R.drawable.game_bg_bitmap);
            if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() == null) {
                nextButton.setText(getResources().getString(R.string.unlock));

            } else {
                // Signed-in users get no unlock button; the version label takes its place.
                nextButton.setVisibility(View.GONE);
                setVersionLabel();
            }
        }
    }

    private void setUpListView(boolean isCompletedWord) {
        if (isGameResult) {
            ArrayList<GameModel> gameResultArrayList = new ArrayList<>();

            List<GameModel> gameResult = db.getAllResultDetails();

            // A null or empty result list leaves the grid, labels and button text exactly as
            // initViews left them.
            if (gameResult != null && gameResult.size() > 0) {

                // The counts come from two separate database queries by isTimeUp value; with 5
                // rows flagged 1 and 2 flagged 0, the guessed page shows 5 and the timed-out page
                // shows 2.
                List<Integer> timeUpCounter = db.getAllTimeUp_CorrectWords(0);

                int timeupWords = timeUpCounter.size();//get all isTimeUp = 0

                List<Integer> correctWordCounter = db.getAllTimeUp_CorrectWords(1);
                int correctWords = correctWordCounter.size();//get all isTimeUp = 1


                // Copies only rows whose isTimeUp matches the requested page into new GameModel
                // objects holding words played, the flag and the word id.
                for (int i = 0; i < gameResult.size(); i++) {

                    if (isCompletedWord) {
                        if (gameResult.get(i).getIsTimeUp() == 1) { //completed Words
                            gameResultArrayList.add(new GameModel(gameResult.get(i).getWordsPlayed(), gameResult.get(i).getIsTimeUp(), gameResult.get(i).getWordID()));
                        }

                    } else {
                        if (gameResult.get(i).getIsTimeUp() == 0) { //Timeup words
                            gameResultArrayList.add(new GameModel(gameResult.get(i).getWordsPlayed(), gameResult.get(i).getIsTimeUp(), gameResult.get(i).getWordID()));
                        }
                    }

                }

                // A fresh adapter on every call replaces the grid contents when switching pages.
                GameResult_Adapter gameResult_adapter = new GameResult_Adapter(this, gameResultArrayList, db);
                settingsListView.setAdapter(gameResult_adapter);
                gameResult_adapter.notifyDataSetChanged();


                // Guessed page: green header, the correct-word count, and the button relabelled
                // next so the next press goes to the timed-out page.
                if (isCompletedWord) {
                    topbar.setBackgroundColor(getResources().getColor(R.color.green_header));
                    wordLabel.setText(getResources().getString(R.string.guessed_word));


                    wordLabel.setText(getResources().getString(R.string.guessed_word));
                    resultantWords.setText(String.valueOf(correctWords));
                    nextButton.setText(getResources().getString(R.string.next));
                    // With zero words the grid is hidden and a random smilie is shown over the
                    // game background; otherwise the background resource is cleared with 0 and the
                    // grid is shown.
                    if (correctWords == 0) {
                        settingsListView.setVisibility(View.GONE);
                        emptyWords.setImageResource(GetRandomSmilie.getCorrectRandomSmilie());
                        emptyWords.setVisibility(View.VISIBLE);
                        settingResultLayout.setBackgroundResource(R.drawable.game_bg_bitmap);
                    } else {
                        emptyWords.setVisibility(View.GONE);
                        settingsListView.setVisibility(View.VISIBLE);
                        settingResultLayout.setBackgroundResource(0);
                    }

                } else {
                    // Timed-out page: red header and the button relabelled start_play, which the
                    // next button treats as leave and the back key and arrow treat as return to
                    // the guessed page.
                    topbar.setBackgroundColor(getResources().getColor(R.color.red_header));
                    resultantWords.setText(String.valueOf(timeupWords));
                    wordLabel.setText(getResources().getString(R.string.unable_to_guess));
                    nextButton.setText(getResources().getString(R.string.start_play));

                    if (timeupWords == 0) {
                        settingsListView.setVisibility(View.GONE);
                        emptyWords.setImageResource(GetRandomSmilie.getInCorrectRandomSmilie());
                        emptyWords.setVisibility(View.VISIBLE);
                        settingResultLayout.setBackgroundResource(R.drawable.game_bg_bitmap);
                    } else {
                        emptyWords.setVisibility(View.GONE);
                        settingResultLayout.setBackgroundResource(0);
                        settingsListView.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // Settings mode shows one column, filled with the entries of the settings_array
            // resource in their order.
            settingsListView.setNumColumns(1);
            ArrayList<String> settingsArrayList = new ArrayList<>();
            String settingsArray[] = getResources().getStringArray(R.array.settings_array);
            Collections.addAll(settingsArrayList, settingsArray);
            Settings_Adapter settings_adapter = new Settings_Adapter(this, settingsArrayList);
            settingsListView.setAdapter(settings_adapter);
            settings_adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends a result session by resetting counters. A signed-in user also gets skip and
     * total-attempt counters cleared and goes to NewSetsWord_Activity without a full sync. A guest
     * loses the stored results and goes to MainActivity, or to RegisterActivity once the demo
     * counter equals Constants.DEMO_PLAY_COUNTER.
     */
    private void goToDownloadIntent() {
        SharedPreferences_Manager sharedPreferences_manager = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
        // These four resets happen for both guests and signed-in users, before the branch.
        sharedPreferences_manager.setTotalAttempts(0);
        sharedPreferences_manager.setSyncCompleted(true);
        sharedPreferences_manager.emptyWordsPlayed();
        sharedPreferences_manager.emptySimpleGameTotalAttempt();
        if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() != null) {
            sharedPreferences_manager.emptySkipCounter();
            sharedPreferences_manager.emptyTotalAttempt();
            startActivity(new Intent(this, NewSetsWord_Activity.class).putExtra("isSyncAll", false));
        } else {
            // Guest results are dropped from "ResultTable" so the next demo round starts empty.
            db.deleteTable("ResultTable");
            if (sharedPreferences_manager.getDemoSetCounter() != Constants.DEMO_PLAY_COUNTER) {
                startActivity(new Intent(this, MainActivity.class));
            } else {
                startActivity(new Intent(this, RegisterActivity.class));
            }

        }
        // Runs in every branch, so this screen is removed from the back stack once the next one
        // starts.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Closes the handler taken from Game_Application in onCreate when the activity is
        // destroyed.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (isGameResult) {
            // Result mode intercepts back: from the timed-out page it returns to the guessed page,
            // and from the guessed page it leaves through goToDownloadIntent.
            if (nextButton.getText().toString().equals(getResources().getString(R.string.start_play))) {

                setUpListView(true);
            } else {
                goToDownloadIntent();
            }

        }else{
            // Settings mode keeps the default back behaviour.
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow closes the screen; the super result is still returned, so
                // the item is not reported as consumed here.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Sends the Google account to the server through OkHttp_Class.loginUser off the UI thread,
     * showing the progress bar for the whole call.
     */
    private class DoLoginTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settingProgresBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            try {
                // Any exception is reported to Crashlytics and yields null, which onPostExecute
                // treats as a failed sign-in.
                json = new OkHttp_Class().loginUser(account);

            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            settingProgresBar.setVisibility(View.GONE);
            try {
                if (jsonObject != null) {
                    // Success means the "success" field is the string "1"; then user_id and
                    // user_name are read from "userDetails", and a missing key throws into the
                    // catch below, showing the failure toast.
                    if (jsonObject.getString("success").equals("1")) {
                        JSONObject innerJson = jsonObject.getJSONObject("userDetails");
                        String user_id = innerJson.getString("user_id");
                        String user_name = innerJson.getString("user_name");

                        // Stays an empty string when the Google account has no photo.
                        String imageUrl = "";
                        if (account.getPhotoUrl() != null) {
                            imageUrl = account.getPhotoUrl().toString();
                        }


                        // save user data

                        loginSuccessFull(user_id, user_name, account.getEmail(), imageUrl);


                    } else {

                        // A non-success reply is recorded in full in Crashlytics before the
                        // failure toast.
                        Crashlytics.setString("Login Failed", TAG + " : Login Task : " + jsonObject.toString());
                        Crashlytics.log(TAG + " : Login Task : " + jsonObject.toString());
                        Toast.makeText(Settings_Result_Activity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    Crashlytics.setString("Login Failed", "Null Response");
                    Toast.makeText(Settings_Result_Activity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
                    Crashlytics.log(TAG + " : Login Task null ");
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Logger.ErrorLog(TAG, "Login Failed exception occurred : " + e.getLocalizedMessage());
                Toast.makeText(Settings_Result_Activity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    //sign in

    private void configSignIn() {

        // Only guests in settings mode get a client; enableAutoManage ties its connection to this
        // activity's lifecycle and sends failures to onConnectionFailed.
        if (!isGameResult) {
            if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() == null) {

                String serverClientId = getString(R.string.server_client_id);

                // Requests the email and a server auth code for the configured server client id,
                // alongside the default sign-in data.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestServerAuthCode(serverClientId)
                        .build();

                mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .enableAutoManage(this, this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        }


    }

    private void signIn() {
        // Launches the Google sign-in screen; its answer comes back in onActivityResult tagged
        // with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Connection failures are only logged; nothing is retried or shown to the user.
        Logger.ErrorLog(TAG, "onConnectionFailed:" + connectionResult);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Turns the returned intent into a sign-in result whose success flag and account drive
            // handleSignInResult.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);

        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Logger.ErrorLog(TAG, "handleSignInResult:Result : " + result.isSuccess() + " - Code : " + result.getStatus());
        Crashlytics.log(TAG + " - handleSignInResult:" + result.isSuccess());
        // A successful result with a non-null account starts the server login; both failure paths
        // only show a toast and log.
        if (result.isSuccess()) {

            // Signed in successfully, log the user in on the server.
            account = result.getSignInAccount();
            if (account != null) {
                Logger.ErrorLog(TAG, "Google SignIn Result : " +
                        "Name: " + account.getDisplayName() +
                        "\nEmail : " + account.getEmail() +
                        "\nID: " + account.getId() +
                        "\nGiven Name: " + account.getGivenName() +
                        "\nGet Family Name: " + account.getFamilyName() +
                        "\nPhoto URL: " + account.getPhotoUrl());
                Crashlytics.log(TAG + " - Google SignIn Result : " +
                        "Name: " + account.getDisplayName() +
                        "\nEmail : " + account.getEmail() +
                        "\nID: " + account.getId() +
                        "\nGiven Name: " + account.getGivenName() +
                        "\nGet Family Name: " + account.getFamilyName() +
                        "\nPhoto URL: " + account.getPhotoUrl());
                // Tags later Crashlytics reports with the signed-in email.
                Crashlytics.setUserEmail(account.getEmail());
                // DoLoginTask reads the account field set just above, so it must be assigned
                // before this call.
                new DoLoginTask().execute();


            } else {
                Toast.makeText(Settings_Result_Activity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
                Logger.ErrorLog(TAG, "Sign In Failed because account is null");
            }


        } else {
            Logger.ErrorLog(TAG, "Sign In Failed because success is false");
            Toast.makeText(Settings_Result_Activity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Saves the user first, so later code sees a signed-in user, then starts the service and the
     * word sync.
     */
    private void loginSuccessFull(String user_id, String user_name, String emailId, String profileUrl) {
        // The User holds the server's id and name plus the Google email and photo URL.
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveUserData(new User(user_id, user_name, emailId, profileUrl));
        updateFCMToken();
        callUserSyncedAPI();
    }


    private void callUserSyncedAPI() {
        // When offline only a toast is shown and no sync or navigation happens, even though the
        // user is already saved.
        if (Game_Application.getInstance().isInternetConnected()) {
            new GetUserWordsTask().execute();
        } else {
            Toast.makeText(Settings_Result_Activity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Keeps its own DatabaseHandler, fetched in onPreExecute on the UI thread and closed after a
     * successful sync.
     */
    private class GetUserWordsTask extends AsyncTask<Void, Void, JSONObject> {
        private DatabaseHandler db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            settingProgresBar.setVisibility(View.VISIBLE);
            db = Game_Application.getInstance().getDatabaseHandler();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            try {
                // Only IOException is caught here; the response is null in that case and
                // onPostExecute skips straight to navigation.
                json = new OkHttp_Class().getUserWords();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            settingProgresBar.setVisibility(View.GONE);
            if (response != null) {
                try {

                    String data = response.getString("data");
                    Logger.ErrorLog(TAG, "Data : " + data);
                    // "data" holds a JSON string and is parsed only when it is non-empty and does
                    // not contain "null"; startNewSetActivity runs in either case.
                    if (!data.contains("null") && !data.equals("")) {
                        JSONObject wordListObject = new JSONObject(data);
                        JSONArray wordListArray = wordListObject.getJSONArray("UserWords");
                        // "TCoins" replaces the stored coin total through updateGameCoins.
                        int totalCoins = wordListObject.getInt("TCoins");
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateGameCoins(totalCoins);
                        Crashlytics.log("Total Coins : " + totalCoins);
                        if (wordListArray.length() > 0) {
                            for (int i = 0; i < wordListArray.length(); i++) {

                                JSONObject innerJsonObject = wordListArray.getJSONObject(i);
                                // Each entry's WordId, NumOfAttempts and LastAttemptDate are read
                                // and trimmed; a missing key throws into the catch below.
                                String wordId = innerJsonObject.getString("WordId").trim();
                                String attempts = innerJsonObject.getString("NumOfAttempts").trim();
                                String LastAttemptDate = innerJsonObject.getString("LastAttemptDate").trim();
                                // dates arrive as "/Date(millis)/"
                                if (LastAttemptDate.contains("/Date(")) {

                                    // Strips the wrapper and parses the millisecond count, so
                                    // "/Date(1500)/" becomes "1500" and then the Long 1500.
                                    Date_Utils.getDate(Long.valueOf(LastAttemptDate.replace("/Date(", "").replace(")/", "")));

                                }
                            }
                        }

                        // words deleted on the server
                        JSONArray delListArray = wordListObject.getJSONArray("Del");
                        // Server ids in "Del" are read as ints, converted to strings, joined by
                        // StringUtils.convertToString and removed from the local database in one
                        // call.
                        if (delListArray.length() > 0) {
                            ArrayList<String> wordIDArray = new ArrayList<String>();

                            for (int i = 0; i < delListArray.length(); i++) {
                                wordIDArray.add(String.valueOf(delListArray.getInt(i)));
                            }

                            db.deleteMultipleWordID(StringUtils.convertToString(wordIDArray));
                        }
                        // Flags all words as synchronised only when the data block parsed without
                        // an exception.
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").synchroniseAllWords(true);
                        // Closes the task's own handler; on the null-data and exception paths it
                        // is left open.
                        if (db != null) {
                            db.close();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or database error is reported; the new-sets screen still opens
                    // afterwards.
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Runs for a null response as well, so a finished login always leaves this screen.
            startNewSetActivity();
        }
    }

    private void startNewSetActivity() {
        // isSyncAll true marks the post-login path, while goToDownloadIntent passes false.
        startActivity(new Intent(this, NewSetsWord_Activity.class).putExtra("isSyncAll", true));
        finish();
    }


    private void addGridFooterView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against the grid for its layout params but not attached, because addFooterView
        // attaches it.
        View view = inflater.inflate(R.layout.grid_footer_view, settingsListView, false);
        settingsListView.addFooterView(view);
    }

    private void updateFCMToken() {
        // Starts MyIntentService with no extras, right after the user data is saved.
        startService(new Intent(this, MyIntentService.class));
    }

}
