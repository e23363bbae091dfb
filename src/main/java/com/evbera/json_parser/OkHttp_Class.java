/*
 * Wraps the game server's HTTP endpoints with OkHttp, one synchronous method per call: word pages,
 * user words, Google sign-in, saving user words, word sets and push registration tokens. Each
 * method builds a form POST or a GET with query parameters, runs it on the calling thread, reads
 * the whole body as a string and parses it into a JSONObject. Most of them read the signed-in
 * user's email or id from the "GameSharedPreferences" manager rather than taking it as an
 * argument. Any exception inside a method is printed and turned into a null return, so callers
 * must check for null and must call these methods off the Android main thread.
 */
package com.evbera.json_parser;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.evbera.main.Game_Application;
import com.evbera.model.User;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Logger;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class OkHttp_Class {

	public static final String TAG = "OkHTTP";
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

	OkHttpClient client = new OkHttpClient();

	@SuppressWarnings("deprecation")
	public JSONObject getGameWords(String emailId, String pageNumber) throws IOException {
		JSONObject jsonObject = null;

		try {
			Log.e(TAG, emailId + " - Page Number : " + pageNumber);

			OkHttpClient client = new OkHttpClient();
			Request request;

			RequestBody formBody = new FormEncodingBuilder().add("mailid", emailId).build();
			request = new Request.Builder().url("http://api.game-server.example/game/getgamewords").post(formBody).build();

			Response response = null;

			Logger.ErrorLog(TAG, "getGameWords URL : " + request.url());

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e1) {
				e1.printStackTrace();
			}

			// If execute threw, response is null and this line throws a NullPointerException. The
			// outer catch turns that into a null return, as it does for a body that is not a JSON
			// object.
			String jsonString = response.body().string();
			Log.e(TAG, "getGameWords: " + jsonString);

			jsonObject = new JSONObject(jsonString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@SuppressWarnings("deprecation")
	public JSONObject getUserWords() throws IOException {
		JSONObject jsonObject = null;

		try {
			SharedPreferences_Manager loginSharedPreferences = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
			User user = loginSharedPreferences.getUser();

			OkHttpClient client = new OkHttpClient();
			Request request;

			RequestBody formBody = new FormEncodingBuilder().add("mailid", user.getUserEmail()).build();
			// The email travels URL-encoded in the query of a GET; for example, "a+b" becomes
			// "a%2Bb", so reserved characters reach the server intact.
			request = new Request.Builder().url("http://api.game-server.example/game/getuserwords?mailid=" + URLEncoder.encode(user.getUserEmail(), "UTF-8")).build();

			Response response = null;

			Logger.ErrorLog(TAG, "getUserWords URL : " + request.url());

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			String jsonString = response.body().string();
			Log.e(TAG, "getUserWords: " + jsonString);

			jsonObject = new JSONObject(jsonString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	public JSONObject loginUser(GoogleSignInAccount loginAccount) throws IOException {
		JSONObject jsonObject = null;

		try {
			OkHttpClient client = new OkHttpClient();
			Request request;
			String imageUrl = "";

			// The photo URL and the given and family names are optional and become empty strings,
			// so the form builder never receives null for them; the email and id are added without
			// such a check.
			if (loginAccount.getPhotoUrl() != null) {
				imageUrl = loginAccount.getPhotoUrl().toString();
			}

			// @formatter:off
			RequestBody formBody = new FormEncodingBuilder()
					.add("Email", loginAccount.getEmail())
					.add("AccessToken", loginAccount.getId())
					.add("FirstName", loginAccount.getGivenName() == null ? "" : loginAccount.getGivenName())
					.add("LastName", loginAccount.getFamilyName() == null ? "" : loginAccount.getFamilyName())
					.add("PhotoUrl", imageUrl)
					.add("LoginProvider", "GOOGLE")
					.build();

			request = new Request.Builder()
					.url("http://api.game-server.example/account/NativeExternalLogin")
					.post(formBody)
					.build();
			// @formatter:on

			Response response = null;

			Logger.ErrorLog(TAG, "Login URL : " + request.url());

			// Records the login URL as a Crashlytics key so that it appears alongside later crash
			// reports.
			Crashlytics.setString("Login URL", request.url().toString());

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e) {
				e.printStackTrace();
				// After this, response is still null, so reading the body throws and the method
				// returns null.
				Crashlytics.logException(e);
			}

			String jsonString = response.body().string();
			Log.e(TAG, "Login Task: " + jsonString);

			jsonObject = new JSONObject(jsonString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@SuppressWarnings("deprecation")
	public JSONObject saveUserWords(String wordsToSend) throws IOException {
		JSONObject jsonObject = null;

		try {
			Logger.ErrorLog(TAG, "Words to sync: " + wordsToSend);

			OkHttpClient client = new OkHttpClient();
			Request request;
			SharedPreferences_Manager loginSharedPreferences = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
			User user = loginSharedPreferences.getUser();

			// wordsToSend is placed in the "userWords" field as given, and form encoding escapes
			// it in transit.
			RequestBody formBody = new FormEncodingBuilder().add("mailid", user.getUserEmail()).add("userWords", wordsToSend).build();
			request = new Request.Builder().url("http://api.game-server.example/game/saveuserwords").post(formBody).build();
			Response response = null;

			Logger.ErrorLog(TAG, "saveUserWords URL : " + request.url());

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			String jsonString = response.body().string();
			Log.e(TAG, "saveUserWords : " + jsonString);

			jsonObject = new JSONObject(jsonString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@SuppressWarnings("deprecation")
	public JSONObject getGameWordsNewSet(ArrayList<String> setArrayList) throws IOException {
		JSONObject jsonObject = null;

		try {
			OkHttpClient client = new OkHttpClient();
			Request request;
			SharedPreferences_Manager loginSharedPreferences = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
			String emailId = loginSharedPreferences.getUser().getUserEmail();
			String setParam = "";

			// Builds repeated set parameters joined by "&". For example, ["A", "B C"] gives
			// "set=A&set=B+C". An empty list gives "", which leaves the URL ending in "&" after
			// the mailId value.
			for (int i = 0; i < setArrayList.size(); i++) {
				setParam += "set=" + URLEncoder.encode(setArrayList.get(i), "UTF-8");

				if (i < (setArrayList.size() - 1)) {
					setParam += "&";
				}
			}

			request = new Request.Builder().url("http://api.game-server.example/game/getgamewordsnewset?mailId=" + URLEncoder.encode(emailId, "UTF-8") + "&" + setParam).build();
			Response response = null;

			Logger.ErrorLog(TAG, "New Set Url : " + request.url());

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			String jsonString = response.body().string();
			Log.e(TAG, "getGameWordsNewSet: " + jsonString);

			jsonObject = new JSONObject(jsonString);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * This overload identifies the user by id instead of email and sends no sets.
	 */
	@SuppressWarnings("deprecation")
	public JSONObject getGameWordsNewSet() throws IOException {
		JSONObject jsonObject = null;

		try {
			OkHttpClient client = new OkHttpClient();
			Request request;
			SharedPreferences_Manager loginSharedPreferences = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
			String userId = loginSharedPreferences.getUser().getUserId();

			// The user id is appended to the query without URL encoding, unlike the email in the
			// overload above.
			request = new Request.Builder().url("http://api.game-server.example/game/getgamewordsnewset?userid=" + userId).build();
			Response response = null;

			Logger.ErrorLog(TAG, "New Set Url : " + request.url());

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			// Unlike the other methods, this one does not log the raw body; it logs the parsed
			// object after parsing.
			String jsonString = response.body().string();
			jsonObject = new JSONObject(jsonString);
			Log.e(TAG, jsonObject.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	@SuppressWarnings("deprecation")
	public JSONObject updateGCMToken(String token, String deviceId, String versionCode) throws IOException {
		JSONObject jsonObject = null;

		try {
			OkHttpClient client = new OkHttpClient();
			Request request;

			SharedPreferences_Manager prefManager = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
			User user = prefManager.getUser();
			// With no stored user, an empty userid is sent instead of failing. The token, deviceId
			// and versionCode are added exactly as the caller passes them.
			String userID = "";

			if (user != null) {
				userID = user.getUserId();
			}

			// userid, registrationToken, deviceId, versionCode
			RequestBody formBody = new FormEncodingBuilder()
					.add("userid", userID)
					.add("registrationToken", token)
					.add("deviceId", deviceId)
					.add("versionCode", versionCode)
					.build();

			request = new Request.Builder().url("http://api.game-server.example/game/saveregistrationtoken").post(formBody).build();

			Response response = null;

			try {
				response = client.newCall(request).execute();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			String jsonString = response.body().string();
			Logger.ErrorLog(TAG, "GCM : " + jsonString);

			jsonObject = new JSONObject(jsonString);
			Log.e(TAG, jsonObject.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
