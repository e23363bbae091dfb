/*
 * Fetches game words from the server, either the next page for the user or a chosen list of sets,
 * and stores each one in the local simple-game table. The constructor reads the saved page number
 * and the user email from shared preferences and takes the database handler from the application.
 * FetchWordsForPlayTask shows a progress dialog, calls OkHttp_Class off the main thread, and
 * parses the "data" array on the main thread. For the paged case only, a successful load saves the
 * new page number and switches to DownloadAsset_Activity. context must be an AppCompatActivity,
 * because that switch finishes it.
 */
package com.evbera.json_parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evbera.R;
import com.evbera.helper.DatabaseHandler;
import com.evbera.helper.Date_Utils;
import com.evbera.main.DownloadAsset_Activity;
import com.evbera.main.Game_Application;
import com.evbera.model.GameModel;
import com.evbera.preference_manager.SharedPreferences_Manager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchWords {

	private static final String TAG = "Fetch Words";
	private int pageNumber;
	private String emailId;
	private SharedPreferences_Manager loginSharedPreferences;
	private Context context;

	private DatabaseHandler db;

	public FetchWords(Context context) {
		this.context = context;
		this.loginSharedPreferences = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
		this.pageNumber = loginSharedPreferences.getCurrentPageNumber();
		this.emailId = loginSharedPreferences.getUser().getUserEmail();

		// Fields start null in a new instance, so the handler is always taken from the application
		// here.
		if (db == null) {
			db = Game_Application.getInstance().getDatabaseHandler();
		}
	}

	/**
	 * Persists the page number that was incremented in doInBackground. For example, a saved page
	 * of 3 is requested as 4 and then stored as 4, so the next instance requests page 5.
	 */
	private void WordLoadingCompleted() {
		loginSharedPreferences.addedToDatabase(true);
		loginSharedPreferences.updateCurrentPageNumber(pageNumber);
	}

	/**
	 * The cast requires context to be an AppCompatActivity; any other Context throws
	 * ClassCastException after the new activity has already been started.
	 */
	private void startNewActivity() {
		context.startActivity(new Intent(context, DownloadAsset_Activity.class));
		((AppCompatActivity) context).finish();
	}

	public class FetchWordsForPlayTask extends AsyncTask<Void, Void, JSONObject> {
		private ProgressDialog pd;
		private ArrayList<String> setList;
		private boolean isSetData = false;

		/**
		 * When isSetData is true, the set endpoint is called with setList; when false, the paged
		 * endpoint is used and setList is ignored.
		 */
		public FetchWordsForPlayTask(boolean isSetData, ArrayList<String> setList) {
			this.isSetData = isSetData;
			this.setList = setList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(context);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage(context.getResources().getString(R.string.please_wait));
			if (!pd.isShowing()) {
				pd.show();
			}
			Log.e(TAG, "Fetch User Starting : " + Date_Utils.getCurrentDate());
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject json = null;

			try {
				Log.e(TAG, "Saved Page Number :  " + pageNumber);
				// The increment also happens for set fetches, but it is written back only by
				// WordLoadingCompleted in the paged branch, so it is lost in every other case.
				pageNumber = pageNumber + 1;

				// Main Game Play JSON Response
				if (isSetData) {
					json = new OkHttp_Class().getGameWordsNewSet(setList);
				}
				else {
					json = new OkHttp_Class().getGameWords(emailId, String.valueOf(pageNumber));
				}
			}
			catch (Exception e) {
				// json stays null here, which onPostExecute reports with the "Unable to fetch
				// data" toast.
				Crashlytics.logException(e);
				e.printStackTrace();
			}

			return json;
		}

		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			if (pd.isShowing()) {
				pd.dismiss();
			}

			try {
				if (result != null) {
					JSONArray allWords;
					JSONObject mainObject;
					String data, wordId, words, sentence, poolId, guessOption;

					// Simple Game JSON
					data = result.getString("data");
					Log.e(TAG, "Simple Game JSON Data - " + data);

					// An empty "data" string shows a toast. A non-empty one must parse as a JSON
					// array, or the catch below shows the generic error.
					if (!data.equals("") && (data.length() != 0)) {
						allWords = new JSONArray(data);

						// An empty array saves nothing, shows no toast and leaves the stored page
						// number unchanged.
						if (allWords.length() > 0) {
							for (int i = 0; i < allWords.length(); i++) {
								mainObject = allWords.getJSONObject(i);

								wordId = mainObject.getString("WordId").trim();
								words = mainObject.getString("Word").trim();
								sentence = mainObject.getString("Sentence").trim();
								poolId = mainObject.getString("PoolId").trim();
								guessOption = mainObject.getString("Go").trim();
								// Entries with an empty "Go" value are skipped. Any entry missing
								// a key makes getString throw, which ends the loop with the
								// earlier words already saved.
								if (guessOption.equals("")) {
									continue;
								}

								// Integer.parseInt throws on a non-numeric WordId, which also
								// lands in the catch; the word text is stored in upper case.
								GameModel simpleGameModel = new GameModel(words.toUpperCase(), Integer.parseInt(wordId), 1, 0, sentence, "", "", poolId, "", 0,
										guessOption);

								// Add General Word to Database
								db.addWordToSimpleGameTable(simpleGameModel);
							}
							Log.e(TAG, "Word fetching Completed");

							// Set fetches only add rows; they neither advance the page nor leave
							// the current activity.
							if (!isSetData) {
								// Loading Data Completed
								WordLoadingCompleted();

								// Start New Activity
								startNewActivity();
							}
						}
					}
					else {
						Toast.makeText(context, "No words to fetch. Try again.", Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(context, "Unable to fetch data. Try again.", Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				Toast.makeText(context, "Unknown error occurred. Try again.", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
