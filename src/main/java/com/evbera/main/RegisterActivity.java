/*
 * Runs the app's entry screen. On first launch it copies a bundled SQLite database into the app's
 * databases folder; after that it offers demo play, Google sign-in, settings and sharing. A
 * sign-in result goes to a server login, which saves the user in shared preferences, starts the
 * FCM token service and pulls the user's coins and deleted word IDs before opening the word-set
 * screen. Background work runs in AsyncTasks that share the activity's two dialogs, the db field
 * and the mainDirectory and zipFile fields. A separate chain of tasks downloads per-word zip
 * archives, extracts them, stores four images per word as database blobs and exports the database.
 */
package com.evbera.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evbera.R;
import com.evbera.fcm.MyIntentService;
import com.evbera.helper.DBUtils;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.helper.FileNameCreation;
import com.evbera.helper.MarshMallowPermission;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.model.GameModel;
import com.evbera.model.User;
import com.evbera.utils.Constants;
import com.evbera.utils.ImageUtils;
import com.evbera.utils.Logger;
import com.evbera.utils.Share_Rate_App_Class;
import com.evbera.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own connection-failure listener so the auto-managed Google client can report errors
 * back to this screen.
 */
public class RegisterActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = RegisterActivity.class.getSimpleName();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult matches to pick out the Google sign-in result; results
     * under any other code are passed to super and otherwise ignored.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Dialog used only around DoLoginTask; it is hidden rather than dismissed so the same instance
     * can be shown again.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Second dialog, used by the database copy and word tasks; hideDialog dismisses it.
     */
    private ProgressDialog progressDialog;
    private AppCompatTextView totalCoins;
    /**
     * Set by handleSignInResult before DoLoginTask starts; that task reads it on both the
     * background thread and the UI thread.
     */
    private GoogleSignInAccount account;
    /**
     * Assigned only in DownloadingTask's constructor, and SaveImageBlobTask writes through it, so
     * that chain must start with DownloadingTask. CheckAvailableWordsTask and GetUserWordsTask
     * declare their own db fields, which shadow this one.
     */
    private DatabaseHandler db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        totalCoins = findViewById(R.id.total_game_coins);
        // The sync-completed flag is set to true every time this screen is created.
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").setSyncCompleted(true);
        // Builds the Google client only when no user is stored; the login click below calls signIn
        // under the same condition.
        checkSharedPreferenceData();
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a saved user the button skips sign-in and only checks the local word count;
                // without one it needs a connection because the sign-in intent is launched
                // straight away.
                if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() == null) {
                    if (Game_Application.getInstance().isInternetConnected()) {
                        signIn();
                    } else {
                        Toast.makeText(RegisterActivity.this, "No Internet cannot Login.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    new CheckAvailableWordsTask().execute();
                }
            }
        });
        findViewById(R.id.settingBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterActivity.this, Settings_Result_Activity.class).putExtra("GameResult", false));
            }
        });
        findViewById(R.id.demo_play_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo play goes through the storage permission check before MainActivity opens.
                checkExternalStoragePermission();
            }
        });
        findViewById(R.id.share_with_friends_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Share_Rate_App_Class.shareText(RegisterActivity.this);
            }
        });
        // The flag checked inside makes this a no-op once a copy has succeeded, so later launches
        // show no dialog.
        unzipAssetIfNeeded();
    }

    private void unzipAssetIfNeeded() {
        // isAssetUnzipped is set only by DoUnzipTask, and only after copyExistingDb returns true.
        if (!Game_Application.getInstance().getPrefManager("GameSharedPreferences").isAssetUnzipped()) {
            Logger.ErrorLog(TAG, "Unzipping Done");
            new DoUnzipTask().execute();
        }
    }

    private void checkExternalStoragePermission() {
        // If permission is already granted, MainActivity opens at once. Otherwise the request uses
        // code 1, and onRequestPermissionsResult opens MainActivity only when that request is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            MarshMallowPermission.requestExternalStoragePermission(RegisterActivity.this, 1);
        } else {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
    }

    /**
     * Runs from onResume, so the buttons reflect the latest demo counter. The test is exact
     * equality: with the counter equal to DEMO_PLAY_COUNTER the demo button is hidden and the
     * login button shows let_play with a saved user or unlock without one. Any other value,
     * including one above the constant, shows the demo button and hides login.
     */
    private void checkDemoSetCounter() {
        AppCompatButton demoPlayButton = findViewById(R.id.demo_play_button);
        AppCompatButton loginButton = findViewById(R.id.loginBtn);
        if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getDemoSetCounter() == Constants.DEMO_PLAY_COUNTER) {
            demoPlayButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() != null) {
                loginButton.setText(getResources().getString(R.string.let_play));
            } else {
                loginButton.setText(getResources().getString(R.string.unlock));
            }
        } else {
            demoPlayButton.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Google sign-in client only when no user has been saved yet.
     */
    void checkSharedPreferenceData() {
        if (Game_Application.getInstance().getPrefManager("GameSharedPreferences").getUser() == null) {
            configSignIn();
        }
    }

    private void configSignIn() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        String serverClientID = getString(R.string.server_client_id);
        // Besides email and basic profile, asks Google for a one-time server auth code issued for
        // the client ID read from resources.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestServerAuthCode(serverClientID)
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(RegisterActivity.this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The account comes back in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Only logs the failure; no message reaches the user here.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not be available.
        Logger.ErrorLog(TAG, "onConnectionFailed:" + connectionResult);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    /**
     * Three outcomes: success with an account stores it and starts the server login; success with
     * a null account, or failure, shows the same retry toast with different log lines.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Logger.ErrorLog(TAG, "handleSignInResult:Result : " + result.isSuccess() + " - Code : " + result.getStatus());
        Crashlytics.log(TAG + " - handleSignInResult:" + result.isSuccess());

        if (result.isSuccess()) {
            // Kept in a field because DoLoginTask has no parameters and reads the account from
            // here.
            account = result.getSignInAccount();
            if (account != null) {
                Logger.ErrorLog(TAG, "Google SignIn Result : Name: " + account.getDisplayName() + "\nEmail : " + account.getEmail()
                        + "\nID: " + account.getId() + "\nGiven Name: " + account.getGivenName() + "\nGet Family Name: " + account.getFamilyName()
                        + "\nPhoto URL: " + account.getPhotoUrl());

                Crashlytics.log(TAG + " - Google SignIn Result : Name: " + account.getDisplayName() + "\nEmail : " + account.getEmail()
                        + "\nID: " + account.getId() + "\nGiven Name: " + account.getGivenName() + "\nGet Family Name: " + account.getFamilyName()
                        + "\nPhoto URL: " + account.getPhotoUrl());
                // Attaches the account email to later crash reports.
                Crashlytics.setUserEmail(account.getEmail());

                new DoLoginTask().execute();
            } else {
                Logger.ErrorLog(TAG, "Sign In Failed because account is null");
                Toast.makeText(RegisterActivity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Logger.ErrorLog(TAG, "Sign In Failed because success is false");
            Toast.makeText(RegisterActivity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the dialog lazily on first use and reuses it afterwards; the isShowing check keeps a
     * second call from showing it twice.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(RegisterActivity.this);
            mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    /**
     * Sends the Google account to the server through OkHttp_Class.loginUser; a null result means
     * that call threw.
     */
    private class DoLoginTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject json = null;
            try {
                // Any exception leaves json null, which onPostExecute reports as a null response.
                json = new OkHttp_Class().loginUser(account);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            hideProgressDialog();
            try {
                if (jsonObject != null) {
                    // The success field is compared as text, and getString turns a numeric 1 into
                    // "1", so both forms pass. Any other value fails, and a missing key throws a
                    // JSONException that the catch below turns into the same toast.
                    if (jsonObject.getString("success").equals("1")) {
                        JSONObject innerJson = jsonObject.getJSONObject("userDetails");
                        String user_id = innerJson.getString("user_id");
                        String user_name = innerJson.getString("user_name");
                        // The photo URL is optional; an empty string is stored when the account
                        // has none.
                        String imageUrl = "";
                        if (account.getPhotoUrl() != null) {
                            imageUrl = account.getPhotoUrl().toString();
                        }
                        // User ID and name come from the server reply, while email and photo come
                        // from the Google account.
                        loginSuccessFull(user_id, user_name, account.getEmail(), imageUrl);
                    } else {
                        Crashlytics.setString("Login Failed", TAG + " : Login Task : " + jsonObject.toString());
                        Crashlytics.log(TAG + " : Login Task : " + jsonObject.toString());
                        Toast.makeText(RegisterActivity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Crashlytics.setString("Login Failed", "Null Response");
                    Toast.makeText(RegisterActivity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
                    Crashlytics.log(TAG + " : Login Task null ");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Logger.ErrorLog(TAG, "Login Failed exception occurred : " + e.getLocalizedMessage());
                Toast.makeText(RegisterActivity.this, "Failed to Sign In. Try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The user is saved first so code that runs later sees a logged-in user. Then the FCM service
     * starts and the word sync runs; when offline the sync is skipped and the screen stays where
     * it is.
     */
    private void loginSuccessFull(String user_id, String user_name, String emailId, String profileUrl) {
        Game_Application.getInstance().getPrefManager("GameSharedPreferences").saveUserData(new User(user_id, user_name, emailId, profileUrl));
        updateFCMToken();
        callUserSyncedAPI();
    }

    /**
     * The dialog can be cancelled with the back key but not by a touch outside it.
     */
    private void showDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Expects showDialog to have created progressDialog first; each task that calls this also
     * calls showDialog in onPreExecute.
     */
    private void hideDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Counts locally available words off the UI thread and then chooses between MainActivity and
     * the word-set screen.
     */
    private class CheckAvailableWordsTask extends AsyncTask<Void, Void, Integer> {
        private DatabaseHandler db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The handler is fetched on the UI thread before the background step and closed in
            // onPostExecute.
            db = Game_Application.getInstance().getDatabaseHandler();
            showDialog();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            List<GameModel> gameModelList = db.getAllAvailableWord();
            Logger.ErrorLog(TAG, "Game wor: " + gameModelList.size());
            return gameModelList.size();
        }

        @Override
        protected void onPostExecute(Integer wordCount) {
            super.onPostExecute(wordCount);
            hideDialog();
            if (db != null) {
                db.close();
            }
            Logger.ErrorLog(TAG, "Words contains : " + wordCount);
            // With 0 words the word-set screen opens with isSyncAll false. A nonzero count of at
            // least WordsLimit opens MainActivity. The nonzero test only changes the outcome when
            // WordsLimit is zero or less.
            if (wordCount != 0 && wordCount >= Constants.WordsLimit) {
                startMainActivity();
            } else {
                startActivity(new Intent(RegisterActivity.this, NewSetsWord_Activity.class).putExtra("isSyncAll", false));
            }
        }
    }

    /**
     * Runs copyExistingDb off the UI thread while progressDialog is shown.
     */
    private class DoUnzipTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return RegisterActivity.copyExistingDb(RegisterActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean isCopied) {
            super.onPostExecute(isCopied);
            if (isCopied) { // a failed copy is tried again when this screen opens next
                Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateAssetUnzippedFlag(true);
            }
            hideDialog();
        }
    }

    /**
     * Copies the GameDatabase.db asset into the app's databases folder unless a file of that name
     * already exists. It returns true in both cases and false only when an exception is thrown.
     */
    public static boolean copyExistingDb(Context context) {
        try {
            // Fetches the handler before copying; the returned value is not kept.
            Game_Application.getInstance().getDatabaseHandler();
            Crashlytics.log("copyExistingDb");

            Logger.ErrorLog(TAG, "Copying Database");
            InputStream myInput;
            AssetManager assetManager = context.getAssets();
            myInput = assetManager.open("GameDatabase.db");

            String currentDBPath = "";

            // API 17 and above take the data directory from ApplicationInfo; older versions build
            // the /data/data/<package> path from the package name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                currentDBPath = context.getApplicationInfo().dataDir + "/databases/";
                Logger.ErrorLog(TAG, "Device is greater than 17 API Level - path : " + currentDBPath);
                Crashlytics.log(TAG + " Device is greater than 17 API Level - path : " + currentDBPath);
            } else {
                currentDBPath = "/data/data/" + context.getPackageName() + "/databases/";
                Logger.ErrorLog(TAG, "Device is lesser than 17 API Level - path : " + currentDBPath);
                Crashlytics.log(TAG + " Device is lesser than 17 API Level - path : " + currentDBPath);
            }
            File DBPath = new File(currentDBPath);
            if (!DBPath.exists()) {
                // The mkdirs result is not checked; if the folder still does not exist,
                // createNewFile below throws and the method returns false.
                DBPath.mkdirs();
                Crashlytics.log("Copy Database DB Path not exists");
                Logger.ErrorLog(TAG, "Copy Database DB Path not exists");
            }

            String currentDBPathWithFileName = currentDBPath + "GameDatabase.db";
            File copyDB = new File(currentDBPathWithFileName);
            // An existing database file is never overwritten, so the asset is copied at most once
            // even if the unzipped flag was never set.
            if (!copyDB.exists()) {
                Crashlytics.log("Copy Database copyDB not exists");
                Logger.ErrorLog(TAG, "Copy Database copyDB not exists");

                copyDB.createNewFile();
                OutputStream myOutput = new FileOutputStream(copyDB);
                // transfer byte to inputfile to outputfile
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                // Close the streams
                myOutput.flush();
                myOutput.close();
            }
            // The asset stream is closed on both branches, but only when nothing threw earlier.
            myInput.close();
        } catch (Exception ex) {
            Logger.ErrorLog(TAG, "Copy Database error : " + ex.getLocalizedMessage());
            Crashlytics.logException(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Refreshes the buttons and coin count each time the screen comes back, for example after
        // a demo game changes the counter.
        super.onResume();
        checkDemoSetCounter();
        updateCoins();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case 1:
                // A cancelled request gives empty arrays, so the length-1 test treats it as a
                // denial and shows the toast.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    startMainActivity();
                } else {
                    // Permission Denied
                    Toast.makeText(this, getResources().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Starts the word sync only when connected; offline, nothing runs and no screen opens.
     */
    private void callUserSyncedAPI() {
        if (Game_Application.getInstance().isInternetConnected()) {
            new GetUserWordsTask().execute();
        }
    }

    /**
     * Fetches the user's words from the server, stores the coin total, deletes the word IDs listed
     * as removed and marks all words synced. It then always opens the word-set screen with
     * isSyncAll true.
     */
    private class GetUserWordsTask extends AsyncTask<Void, Void, JSONObject> {
        private DatabaseHandler db;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog();
            // This handler is the task's own shadowing field, not the activity's db.
            db = Game_Application.getInstance().getDatabaseHandler();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject json = null;
            try {
                json = new OkHttp_Class().getUserWords();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            hideDialog();
            if (jsonObject != null) {
                try {
                    String data = jsonObject.getString("data");
                    Logger.ErrorLog(TAG, "Data : " + data);
                    // The payload is skipped when it is empty or contains the text null anywhere;
                    // only the navigation at the end then runs.
                    if (!data.contains("null") && !data.equals("")) {
                        JSONObject wordListObject = new JSONObject(data);
                        JSONArray wordListArray = wordListObject.getJSONArray("UserWords");
                        // TCoins replaces the stored coin total, and updateCoins shows the new
                        // value at once.
                        int totalCoins = wordListObject.getInt("TCoins");
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateGameCoins(totalCoins);
                        updateCoins();

                        if (wordListArray.length() > 0) {
                            for (int i = 0; i < wordListArray.length(); i++) {
                                JSONObject innerJsonObject = wordListArray.getJSONObject(i);
                                String wordId = innerJsonObject.getString("WordId").trim();
                                String numberOfAttempt = innerJsonObject.getString("NumOfAttempts").trim();
                                String LastAttemptDate = innerJsonObject.getString("LastAttemptDate").trim();
                                // Server dates arrive as /Date(millis)/. For example, /Date(123)/
                                // is stripped to 123 and parsed as a Long before being handed to
                                // Date_Utils.getDate.
                                if (LastAttemptDate.contains("/Date(")) {
                                    Date_Utils.getDate(Long.valueOf(LastAttemptDate.replace("/Date(", "").replace(")/", "")));
                                }
                            }
                        }
                        // Del is read after UserWords; if it is missing, the JSONException is
                        // caught and the delete, the sync flag and the db close are all skipped.
                        JSONArray delListArray = wordListObject.getJSONArray("Del");
                        if (delListArray.length() > 0) {
                            ArrayList<String> wordIDArray = new ArrayList<>();
                            for (int i = 0; i < delListArray.length(); i++) {
                                // Each deleted ID is turned into a string, and
                                // StringUtils.convertToString joins the list so one
                                // deleteMultipleWordID call covers them all.
                                wordIDArray.add(String.valueOf(delListArray.getInt(i)));
                            }
                            db.deleteMultipleWordID(StringUtils.convertToString(wordIDArray));
                        }

                        // The sync flag is set only after every earlier parsing step has
                        // succeeded.
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").synchroniseAllWords(true);

                        if (db != null) {
                            db.close();
                        }

                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
            // Runs on every outcome, including a null response or a parsing failure.
            startActivity(new Intent(RegisterActivity.this, NewSetsWord_Activity.class).putExtra("isSyncAll", true));
        }
    }

    private void updateCoins() {
        // Coins come from shared preferences, so the label matches whatever the last sync or game
        // stored.
        totalCoins.setText("Coins : " + String.valueOf(Game_Application.getInstance().getPrefManager("GameSharedPreferences").getGameCoins()));
    }

    /**
     * Inflates animation_dialog without a parent and shows it with the CustomDialog style; the
     * builder adds no buttons.
     */
    private void showAlertDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterActivity.this, R.style.CustomDialog);
        View view = LayoutInflater.from(RegisterActivity.this)
                .inflate(R.layout.animation_dialog, null, false);
        builder.setView(view);
        AlertDialog ad = builder.create();
        ad.show();
    }

    private void updateFCMToken() {
        // Starts MyIntentService once per successful login.
        startService(new Intent(RegisterActivity.this, MyIntentService.class));
    }

    /**
     * Both fields are written by DownloadingTask on its background thread and read by Decompress
     * and SaveImageBlobTask, which run after it in the chain.
     */
    private File mainDirectory = null;
    private File zipFile = null;

    /**
     * Downloads one zip archive per word in the game table into the main directory, skipping files
     * whose size already matches, and then hands the same word list to Decompress.
     */
    private class DownloadingTask extends AsyncTask<Void, Integer, Void> {
        private Context context;
        private ArrayList<GameModel> gameModelArrayList;

        public DownloadingTask(Context context) {
            this.context = context;
            // Assigns the activity's db field, the one SaveImageBlobTask later writes image blobs
            // through.
            db = Game_Application.getInstance().getDatabaseHandler();
            gameModelArrayList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            Logger.ErrorLog(TAG, "Downloading started : " + Date_Utils.getCurrentDate());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            int count;
            // The cast expects getAllSimpleGameTable to return an ArrayList.
            gameModelArrayList = (ArrayList<GameModel>) db.getAllSimpleGameTable();
            int gameModelSize = gameModelArrayList.size();
            int j = 0;
            for (GameModel model : gameModelArrayList) {
                j++;
                try {
                    String wordId = String.valueOf(model.getWordID());
                    Logger.ErrorLog(TAG, "Download Word Id: " + wordId);
                    // The literal token wordId in the template is replaced by the numeric ID, so
                    // word 42 requests the archive named 42.zip.
                    String URLPath = "http://wordgame.example/assets/wordId.zip".replace("wordId", wordId);

                    URL url = new URL(URLPath);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.connect();
                    // getContentLength returns -1 when the server sends no length.
                    int lengthOfFile = c.getContentLength();
                    Log.e(TAG, "File Size : " + lengthOfFile);
                    // A non-OK status is only logged and the loop goes on; for error codes of 400
                    // and above, HttpURLConnection throws from getInputStream and the catch
                    // handles it.
                    if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Logger.ErrorLog(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                        Crashlytics.log("Image Not downloaded : " + url);
                    }

                    mainDirectory = FileNameCreation.getMainDirectoryName();
                    zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, wordId);
                    if (!zipFile.exists()) {
                        if (zipFile.createNewFile()) {
                            Logger.ErrorLog(TAG, "File Created" + String.valueOf(zipFile));
                        }
                    } else {
                        Logger.ErrorLog(TAG, "File already created : " + zipFile.length() + " - " + lengthOfFile);
                        // A file whose size equals the server's length counts as already
                        // downloaded. With an unknown length of -1 this never matches, so the file
                        // is fetched again.
                        if (zipFile.length() == lengthOfFile) {
                            Logger.ErrorLog(TAG, "File already downloaded");
                            continue;
                        } else {
                            // If delete fails, the FileOutputStream opened below still truncates
                            // the existing file before writing.
                            if (zipFile.delete()) {//delete file.
                                if (zipFile.createNewFile()) {
                                    Logger.ErrorLog(TAG, "New File Created : " + String.valueOf(zipFile));
                                }
                            }
                        }
                    }
                    FileOutputStream fos = new FileOutputStream(zipFile);
                    InputStream is = c.getInputStream();
                    byte[] buffer = new byte[1024];//Set buffer type
                    int len1;//init length
                    long total = 0;
                    while ((len1 = is.read(buffer)) != -1) {
                        total += len1;
                        // Progress depends only on the word's position, not on bytes read. For
                        // example, the 3rd of 4 words gives 3 * 80 / 4 = 60, published with the
                        // same value for every chunk.
                        count = j * 80 / gameModelSize;
                        publishProgress(count);
                        fos.write(buffer, 0, len1);//Write
                    }
                    fos.flush();
                    fos.close();
                    is.close();//close the stream
                    c.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // null marks the failed pass, but the next pass reassigns zipFile, so
                    // onPostExecute sees only the state the last pass left.
                    zipFile = null;
                    Crashlytics.logException(e);
                    Logger.ErrorLog(TAG, "Download Error Exception " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // The +10 offset places download progress in the range 10 to 90.
            int progressValue = 10 + progress[0];
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A non-null zipFile sets the downloaded flag and starts Decompress on the same
                // list; otherwise the activity closes.
                if (zipFile != null) {
                    Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateAssetDownloadedFlag(true);
                    Log.e(TAG, "Image Download Completed : " + Date_Utils.getCurrentDate());
                    new Decompress(context, gameModelArrayList).execute();
                } else {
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
     * Extracts each word's archive into the main directory, deletes the archives and then starts
     * SaveImageBlobTask.
     */
    private class Decompress extends AsyncTask<Void, Integer, Void> {

        private String _location;
        private ArrayList<GameModel> gameModelArrayList;
        private Context context;

        Decompress(Context context, ArrayList<GameModel> gameModelArrayList) {
            this.gameModelArrayList = gameModelArrayList;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e(TAG, "Unzipping started : " + Date_Utils.getCurrentDate());
            File mainDir = FileNameCreation.getMainDirectoryName();
            // Extraction targets come from a fresh directory lookup, while the archive paths below
            // come from the mainDirectory field set by DownloadingTask.
            _location = mainDir + File.separator;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            int size = gameModelArrayList.size();
            int j = 0;
            for (GameModel model : gameModelArrayList) {
                j++;
                String wordId = String.valueOf(model.getWordID());
                File file = FileNameCreation.getZipFileDirectoryName(mainDirectory, wordId);
                Log.e(TAG, "Unzip WordId :" + wordId + "\nZip Path : " + file.getAbsolutePath());
                unzip(file.getAbsolutePath());
                // Extraction uses the last 10 points. For example, word 1 of 4 gives 10 / 4 = 2 by
                // integer division, which onProgressUpdate turns into 92.
                int count = j * 10 / size;
                publishProgress(count);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            Log.e(TAG, "Unzip Progress : " + progress[0]);
            int progressValue = 90 + progress[0];
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Every word's zip is deleted once all are processed, whether or not its extraction
            // succeeded.
            for (GameModel model : gameModelArrayList) {
                String wordId = String.valueOf(model.getWordID());
                File file = FileNameCreation.getZipFileDirectoryName(mainDirectory, wordId);
                if (file.exists()) {
                    if (file.delete()) {//delete zip file.
                        Logger.ErrorLog(TAG, "Zip file deleted");
                    }
                }
            }
            new SaveImageBlobTask(context, gameModelArrayList).execute();
            Log.e(TAG, "Unzipping Completed : " + Date_Utils.getCurrentDate());
        }

        /**
         * Streams entries through ZipInputStream. Any exception, including a rejected entry name,
         * abandons the rest of that archive only; the loop in doInBackground moves on to the next
         * word.
         */
        void unzip(String _zipFile) {
            try {
                ZipFile zipFile = new ZipFile(_zipFile);
                int per = 0;
                FileInputStream fin = new FileInputStream(_zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    // The name is validated before _dirChecker creates any folder for it.
                    File outFile = _entryFile(ze.getName());
                    _dirChecker(ze.getName());
                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        FileOutputStream fout = new FileOutputStream(outFile);
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                        // closeEntry finishes this entry so getNextEntry can read the following
                        // one.
                        zin.closeEntry();
                        fout.close();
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
         * Resolves the entry against the canonical extraction folder and rejects anything outside
         * it. An entry named ../x resolves to the folder's parent and throws. Appending the
         * separator keeps a sibling such as main2 from passing a plain prefix test against main.
         */
        private File _entryFile(String name) throws IOException {
            File base = new File(_location).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Zip entry outside target directory: " + name);
            }
            return target;
        }

        /**
         * Creates the parent folders of location plus the entry name, which the output stream for
         * a file entry needs; the mkdirs result is ignored.
         */
        private void _dirChecker(String dir) {
            File f = new File(_location + dir);
            File parentDirectory = new File(f.getParent());
            parentDirectory.mkdirs();

        }

    }

    /**
     * Reads four extracted images per word, stores them as blobs through the activity's db field,
     * deletes the image files and finally exports the database.
     */
    private class SaveImageBlobTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<GameModel> gameModelArrayList;
        private Context context;

        SaveImageBlobTask(Context context, ArrayList<GameModel> gameModelArrayList) {
            this.gameModelArrayList = gameModelArrayList;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            for (GameModel model : gameModelArrayList) {
                // Image names use the word lowercased and then passed through
                // uppercaseFirstLetterOfSentence.
                String newWord = StringUtils.uppercaseFirstLetterOfSentence(model.getWord().toLowerCase());
                ArrayList<byte[]> imageList = new ArrayList<>();
                for (int k = 1; k <= 4; k++) {
                    // For k from 1 to 4 the path is mainDirectory/<word><k>.jpg; if the formatted
                    // word is Apple, Apple1.jpg to Apple4.jpg are read.
                    String imagePath = mainDirectory + File.separator + newWord + k + ".jpg";
                    imageList.add(ImageUtils.getByteFromLocalStorage(ImageUtils.convertImagePathToBitmap(imagePath)));
                    // Each image file is deleted right after being read, so a second run finds
                    // nothing to load.
                    FileNameCreation.deleteFile(imagePath);
                }
                // All four blobs are saved in one call keyed by the word ID.
                db.updateWordImageBlob(String.valueOf(model.getWordID()), imageList);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            Toast.makeText(context, "All Task DONE", Toast.LENGTH_SHORT).show();
            // Runs once, after every word's blobs have been written.
            DBUtils.exportDB(context);
        }
    }
}
