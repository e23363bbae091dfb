/*
 * Shows a download screen that fetches a words zip over HTTP, extracts it into the app's main
 * directory and then hands off to the login flow. When view creation finishes, a DownloadingTask
 * streams the zip to a file and starts a Decompress task. If the "isUnzipping" argument is true,
 * the download is skipped and Decompress runs straight away. Both tasks report progress to static
 * view fields that findViews sets, so views must be found before any task starts. After extraction
 * a dialog is shown and GetUserWordsTask may pull the user's learnt words into the local database
 * before moving to the login fragment.
 */
package com.evbera.main;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evbera.R;
import com.evbera.adapter.SlidingImage_Adapter;
import com.evbera.dialog.DownloadAsset_Dialog;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.helper.FileNameCreation;
import com.evbera.json_parser.OkHttp_Class;
import com.evbera.utils.Logger;
import com.evbera.utils.StringUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for clicks on both buttons, but only the cancel button has a case; the later button
 * falls through to the default branch.
 */
public class DownloadAsset_Fragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DownloadAsset_Fragment.class.getSimpleName();
    private Context context;
    /**
     * These view fields are static and assigned in findViews, so task callbacks always write to
     * the views of the most recently created instance.
     */
    private static ProgressBar asset_progress_bar;
    private static AppCompatTextView asset_percent;
    private static AppCompatTextView assets_size;
    private static AppCompatTextView assets_label;
    private AppCompatButton later_button, cancel_button;
    /**
     * Static carousel position shared across instances; with NUM_PAGES at 2 the pager cycles 0, 1,
     * 0, 1.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 2;
    /**
     * Set by DownloadingTask in the background or by Decompress before it runs, and read by
     * GetUserWordsTask when it deletes the zip.
     */
    private File mainDirectory = null;
    /**
     * Left null after a download exception, which DownloadingTask.onPostExecute reads as failure.
     */
    private File zipFile = null;
    /**
     * Static and reloaded from the arguments in onCreate, so each new instance decides afresh
     * whether to skip the download.
     */
    private static boolean isUnzipping = false;
    private Timer swipeTimer;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the tasks, which cast it to AppCompatActivity, so the host must be an
        // AppCompatActivity.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null when no arguments were set, so the fragment must be created with
        // a Bundle.
        isUnzipping = getArguments().getBoolean("isUnzipping", false);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_asset_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found first because the task started below writes to them; setUpViewPager
        // creates the timer that onDestroyView cancels.
        findViews(view);
        setUpViewPager(view);
        implementClickListeners();
        startDownloadingAssets(context);

    }

    /**
     * Start downloading the assets
     *
     * @param context :
     */
    public void startDownloadingAssets(final Context context) {
        // For example, a caller that already has the zip passes isUnzipping true and only
        // extraction runs.
        if (isUnzipping) {
            new Decompress(context).execute();
        } else {
            new DownloadingTask(context).execute();
        }
    }

    /**
     * Find the layout elements.
     *
     * @param view : Main view of the fragment
     */
    private void findViews(View view) {
        assets_label = view.findViewById(R.id.download_assets_label);
        assets_size = view.findViewById(R.id.download_image_asset_size);
        asset_percent = view.findViewById(R.id.download_assets_percent);
        asset_progress_bar = view.findViewById(R.id.download_asset_progress_bar);
        cancel_button = view.findViewById(R.id.cancel_download_asset_button);
        later_button = view.findViewById(R.id.later_download_asset_button);
        later_button.setText(getResources().getString(R.string.later));
    }

    /**
     * Sets up the view pager with images
     *
     * @param view :
     */
    private void setUpViewPager(final View view) {
        final ViewPager mPager = view.findViewById(R.id.app_tutorial_view_pager);
        mPager.setAdapter(new SlidingImage_Adapter(context));

        final CirclePageIndicator indicator = view.findViewById(R.id.indicator);

        indicator.setViewPager(mPager);

        final float density = getResources().getDisplayMetrics().density;

        indicator.setRadius(3 * density);

        // Auto start of view pager
        final Handler handler = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Trace: the ticks show page 0, then page 1; on the third tick currentPage is 2,
                // so it wraps to 0.
                if (currentPage == NUM_PAGES) {
                    currentPage = 0;
                }
                // Post-increment shows the current page and then moves the index on for the next
                // tick.
                mPager.setCurrentItem(currentPage++, true);
            }
        };
        swipeTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it posts to the main-thread Handler to move
        // the pager; the first swipe comes after 30 s and then every 30 s.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(Update);
            }
        }, 30000, 30000);
    }

    @Override
    public void onDestroyView() {
        swipeTimer.cancel(); // the pager it turns goes with the view
        super.onDestroyView();
    }

    /**
     * Click Listener
     */
    private void implementClickListeners() {
        later_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_download_asset_button:
                // Cancelling the words zip leaves the assets to the expansion-file download.
                getFragmentManager().beginTransaction().replace(R.id.download_asset_container,
                        AssetsDownloaderFragment.newInstance()).commit();
                break;
            default:
                break;
        }
    }

    /**
     * Inorder to sync the already learned words
     *
     * @param context
     */
    private void getSyncedWord(Context context) {
        // Called only after extraction; it fetches words when sync is not yet complete, otherwise
        // it goes straight to the login fragment.
        boolean isSync = Game_Application.getInstance().getPrefManager("GameSharedPreferences").isSynchronisationComplete();
        if (!isSync) {
            new GetUserWordsTask(context).execute();
        } else {
            DownloadAsset_Activity.isPlay = true;
            new DownloadAsset_Activity().replaceLoginFragment(context);
        }
    }

    private void resetAllViews() {
        // Clears the download progress so the bar restarts at 0% for the extraction phase.
        asset_progress_bar.setProgress(0);
        assets_size.setVisibility(View.GONE);
        asset_percent.setText("0%");
    }

    /**
     * Class to get the learnt words if previously played
     */
    private class GetUserWordsTask extends AsyncTask<Void, Void, JSONObject> {
        private Context context;

        GetUserWordsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Stays null on an IOException, which onPostExecute reports with a toast.
            JSONObject jsonObject = null;
            try {
                OkHttp_Class okHttp_class = new OkHttp_Class();
                jsonObject = okHttp_class.getUserWords();
            } catch (IOException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            try {
                if (jsonObject != null) {
                    // Open internal storage DB
                    DatabaseHandler db = Game_Application.getInstance().getDatabaseHandler();

                    // When "data" is empty or contains "null", nothing is written and the sync
                    // flag is not set, but the zip is still deleted and login still follows.
                    String mainData = jsonObject.getString("data");
                    if (!mainData.contains("null") && !mainData.equals("")) {
                        // Server Data
                        JSONObject jsonObjectMain = new JSONObject(mainData);

                        JSONArray jsonArray = jsonObjectMain.getJSONArray("UserWords");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject innerJsonObject = jsonArray.getJSONObject(i);
                                // Fields are read as strings and trimmed; a non-numeric value
                                // makes parseInt throw into the outer catch, which drops the
                                // remaining entries.
                                String wordId = innerJsonObject.getString("WordId").trim();
                                String NumOfAttempts = innerJsonObject.getString("NumOfAttempts").trim();
                                String LastAttemptDate = innerJsonObject.getString("LastAttemptDate").trim();

                                String newDate = LastAttemptDate;
                                // Example: "/Date(1000)/" loses its prefix and suffix to become
                                // "1000", which is parsed as a Long and formatted by
                                // Date_Utils.getDate.
                                if (LastAttemptDate.contains("/Date(")) {
                                    String CorrectDate = LastAttemptDate.replace("/Date(", "");
                                    String FinalDate = CorrectDate.replace(")/", "");
                                    Long timeStamp = Long.valueOf(FinalDate);
                                    newDate = Date_Utils.getDate(timeStamp);
                                }

                                // Checking whether the field is exists in DB or not
                                boolean isExist = db.checkIsFieldAlreadyExistOrNot("Simple_Game_Table", "WordID", wordId);

                                // Only words already in Simple_Game_Table are updated, and each is
                                // marked synchronised with 1; unknown IDs are ignored.
                                if (isExist) {
                                    Logger.ErrorLog(TAG, "Get User Words : " + wordId + " - Exist");
                                    db.updateSimpleWordAttempt(wordId, Integer.parseInt(NumOfAttempts));
                                    db.updateLastDisplayedTime(wordId, newDate);
                                    db.updateSynchronisation(Integer.parseInt(wordId), 1);
                                }// End of if

                            }// End of for
                        }// End of if

                        // getJSONArray throws when "Del" is absent, which skips the sync flag
                        // below; each int ID is turned into a string and joined by
                        // StringUtils.convertToString for one delete call.
                        JSONArray delArray = jsonObjectMain.getJSONArray("Del");
                        if (delArray.length() > 0) {
                            ArrayList<String> deleteLists = new ArrayList<>();
                            for (int i = 0; i < delArray.length(); i++) {
                                String wordID = String.valueOf(delArray.getInt(i));
                                deleteLists.add(wordID);
                            }

                            // Deleting the WordID
                            db.deleteMultipleWordID(StringUtils.convertToString(deleteLists));
                        }// End of if

                        // Updating the shared preference
                        Game_Application.getInstance().getPrefManager("GameSharedPreferences").synchroniseAllWords(true);

                        db.close();
                    }
                } else {
                    Toast.makeText(context, "Unable to fetch data. Try again.", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                Toast.makeText(context, "Unknown error occurred. Try again.", Toast.LENGTH_SHORT).show();
            }

            // Deleting the zip file
            File zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, "1450xywtnza");
            if (zipFile.exists()) {
                Logger.ErrorLog(TAG, "Zip FIle Exist");
                if (zipFile.delete()) {
                    Logger.ErrorLog(TAG, "Zip FIle deleted");
                }
            }

            // The flow always continues to the login fragment, on success or failure.
            DownloadAsset_Activity.isPlay = true;
            new DownloadAsset_Activity().replaceLoginFragment(context);
        }
    }

    /**
     * Async Task to asynchronously extract the contents of zip file
     */
    private class Decompress extends AsyncTask<Void, Integer, Void> {
        private String _location;
        private Context context;
        /**
         * Becomes true only when unzip reaches its end without an exception.
         */
        private boolean isUnzipped = false;

        Decompress(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            assets_label.setText(R.string.configuring);

            Log.e(TAG, "Unzipping started : " + Date_Utils.getCurrentDate());
            // Assigned here too, because on the isUnzipping path DownloadingTask never ran; the
            // trailing separator lets entry names be appended directly.
            mainDirectory = FileNameCreation.getMainDirectoryName();
            // Directory to extract from the zip file
            _location = mainDirectory + File.separator;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Uses the same name as DownloadingTask, so it opens the file that task wrote.
            File zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, "1450xywtnza");
            String _zipFile = zipFile.getAbsolutePath();
            unzip(_zipFile);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread with the percentage published by unzip.
            asset_progress_bar.setProgress(values[0]);
            asset_percent.setText(values[0] + "%");
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.e(TAG, "Unzipping Completed : " + Date_Utils.getCurrentDate());

            // Success records the unzipped flag; failure clears the downloaded flag.
            if (isUnzipped) {
                Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateAssetUnzippedFlag(true);
            } else {
                // A missing or broken zip is downloaded and unzipped again on the next start.
                Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateAssetDownloadedFlag(false);
                Toast.makeText(context, "Oops!! Assets download failed. Try again.", Toast.LENGTH_SHORT).show();
            }

            // The dialog and word sync follow whether or not extraction worked.
            new DownloadAsset_Dialog(context).show();
            getSyncedWord(context);
        }


        void unzip(String _zipFile) {
            try {
                // per counts file entries only, while zip.size() counts every entry; with 3 files
                // and 1 directory the last file reports 3*100/4 = 75.
                int per = 0;
                int size;
                byte[] buffer = new byte[8192];

                // ZipFile is opened only for its entry count; the entries themselves are streamed
                // through ZipInputStream.
                ZipFile zip = new ZipFile(_zipFile);
                // The canonical target ends with a separator, so a sibling directory whose name
                // begins with the target name does not pass the prefix check.
                String targetPath = new File(_location).getCanonicalPath() + File.separator;

                FileInputStream fin = new FileInputStream(_zipFile);
                ZipInputStream zin = new ZipInputStream(fin);
                ZipEntry ze;
                while ((ze = zin.getNextEntry()) != null) {
                    // Skip entries that would end up outside the target directory
                    if (!new File(_location + ze.getName()).getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }

                    // Creates the entry's parent directories first, so a file can be written even
                    // when its directory entry has not come yet.
                    _dirChecker(ze.getName());

                    if (ze.isDirectory()) {
                        _dirChecker(ze.getName());
                    } else {
                        per++;
                        publishProgress(per * 100 / zip.size());

                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry.
                        FileOutputStream fout = new FileOutputStream(_location + ze.getName());
                        while ((size = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                        }

                        zin.closeEntry();
                        fout.close();
                    }
                }
                zin.close();
                zip.close();
                isUnzipped = true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "unzip: " + e);
            }
        }

        /**
         * mkdirs returns false when the directories already exist, so the log line only appears
         * when something was created.
         */
        private void _dirChecker(String dir) {
            File f = new File(_location + dir);
            File parentDirectory = new File(f.getParent());
            if (parentDirectory.mkdirs()) {
                Logger.ErrorLog(TAG, "Zip created");
            }
        }
    }

    /**
     * Class for downloading the asset
     */
    private class DownloadingTask extends AsyncTask<Void, Integer, Void> {
        private Context context;

        DownloadingTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "Downloading started : " + Date_Utils.getCurrentDate());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // The remote name matches the local zip name that Decompress opens.
                URL url = new URL("http://www.asset-server.example/content/gamewords/1450xywtnza.zip");
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();

                // Is -1 when the server sends no length; the value drives both the
                // already-downloaded check and the percentage.
                final int lengthOfFile = c.getContentLength();
                Log.e(TAG, "File Size : " + lengthOfFile);

                // A non-OK status is only logged, and the code goes on to read the stream.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG, "Server returned HTTP " + c.getResponseCode() + " " + c.getResponseMessage());
                }

                mainDirectory = FileNameCreation.getMainDirectoryName();
                zipFile = FileNameCreation.getZipFileDirectoryName(mainDirectory, "1450xywtnza");

                if (!zipFile.exists()) {
                    if (zipFile.createNewFile()) {
                        Log.e(TAG, "File Created" + String.valueOf(zipFile));
                    }
                } else {
                    Log.e(TAG, "File already created : " + zipFile.length() + " - " + lengthOfFile);
                    // An equal length returns early with zipFile still set, so onPostExecute
                    // treats it as a success and extracts the existing file.
                    if (zipFile.length() == lengthOfFile) {
                        Log.e(TAG, "File already downloaded");
                        return null;// do nothing it is already downloaded
                    } else {
                        // A file of a different length is recreated so the download starts from an
                        // empty file.
                        if (zipFile.delete() && zipFile.createNewFile()) {
                            Log.e(TAG, "New File Created : " + String.valueOf(zipFile));
                        }
                    }
                }

                FileOutputStream fos = new FileOutputStream(zipFile);

                InputStream is = c.getInputStream();

                byte[] buffer = new byte[1024];
                int len1 = 0;
                long total = 0;
                while ((len1 = is.read(buffer)) != -1) {
                    total += len1;
                    // Example: 512000 of 1024000 bytes gives 512000*100/1024000 = 50.
                    int progress = (int) ((total * 100) / lengthOfFile);
                    publishProgress(progress);

                    final long finalTotal = total;
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            assets_size.setText("(" + (int) finalTotal + "/" + lengthOfFile + "kb)");
                        }
                    });

                    fos.write(buffer, 0, len1);
                }
                fos.flush();
                fos.close();
                is.close();

                c.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
                // Null marks the failure for onPostExecute.
                zipFile = null;
                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            asset_progress_bar.setProgress(progress[0]);
            asset_percent.setText(progress[0] + "%");
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // On success the downloaded flag is set, progress views are cleared and Decompress
                // reads the same file; on failure the activity is finished.
                if (zipFile != null) {
                    Game_Application.getInstance().getPrefManager("GameSharedPreferences").updateAssetDownloadedFlag(true);
                    Log.e(TAG, "Image Download Completed : " + Date_Utils.getCurrentDate());
                    resetAllViews();
                    new Decompress(context).execute();
                } else {
                    Toast.makeText(context, "Oops!! Assets download failed. Try again.", Toast.LENGTH_SHORT).show();
                    ((AppCompatActivity) context).finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                Toast.makeText(context, "Oops!! Assets download failed. Try again.", Toast.LENGTH_SHORT).show();
                ((AppCompatActivity) context).finish();
            }
            super.onPostExecute(result);
        }// End of onPostExecute
    }
}
