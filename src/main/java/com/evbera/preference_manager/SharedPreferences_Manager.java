/*
 * Wraps one private Android SharedPreferences file, chosen by name in the constructor, as typed
 * getters and setters. It stores game progress, counters, settings toggles, sync and asset flags,
 * the signed-in user, coins and a messaging token. One Editor is created up front and reused, and
 * every write method commits at once, so each call is persisted before it returns. Getters fall
 * back to fixed defaults when a key is absent, and the empty and remove methods delete a key so
 * the matching getter returns that default again. The pool counters, the demo counter and coins
 * are read-modify-write: the stored value is read first and the new value written back.
 */
package com.evbera.preference_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evbera.model.User;
import com.evbera.utils.Logger;

import java.util.ArrayList;

public class SharedPreferences_Manager {

    private Context context;
    private SharedPreferences sharedPreferences;
    /**
     * Created once in the constructor and shared by all write methods; because each method commits
     * right after its puts or removes, no pending edit is left over between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * These key constants are shared by saveUserData, removeUserData and getUser, so all three
     * touch the same four entries; the two asset keys are shared the same way by their update and
     * is methods.
     */
    private static final String USER_ID="User_Id";
    private static final String USER_NAME="User_Name";
    private static final String USER_EMAIL_ID="UserEmailId";
    private static final String PROFILE_PIC="profile_pic";
    private static final String ASSET_DOWNLOADED="AssetDownloaded";
    private static final String ASSET_UNZIPPED="AssetUnzipped";

    public SharedPreferences_Manager(Context context, String preferencesName) {
        this.context=context;
        // preferencesName names the file, so managers built with different names read and write
        // separate stores.
        this.sharedPreferences=context.getSharedPreferences(preferencesName,Context.MODE_PRIVATE);
        this.editor=sharedPreferences.edit();
    }

    public void setCurrentWordId(int wordId)
    {
        editor.putInt("CurrentWordId",wordId);
        editor.commit();
    }

    public void setWordPoolId(int poolId)
    {
        editor.putInt("LastPoolId",poolId);
        editor.commit();
    }

    public void setUserAverage(int userAverage)
    {
        editor.putInt("User_Average",userAverage);
        editor.commit();
    }

    public int getWordPoolId()
    {
        // Returns 5 when no pool id has been saved yet.
        if(sharedPreferences.contains("LastPoolId"))
             return sharedPreferences.getInt("LastPoolId",5);
        else return 5;
    }

    public int getUserAverage()
    {
        // Returns 0 when the key is absent, including after emptyUserAverage; otherwise the stored
        // average.
        if(sharedPreferences.contains("User_Average"))
            return sharedPreferences.getInt("User_Average",50);
        else return 0;
    }

    /**
     * Set Simple Game Current Word ID
     */
    public void setSimpleGameWordId(int wordId)
    {
        editor.putInt("SimpleGameCurrentWordId",wordId);
        editor.commit();
    }

    /***
     * Set Total Words Played while Simple Game
     */
    public void setWordsPlayed(int wordsPlayed)
    {
        editor.putInt("WordsPlayed",wordsPlayed);
        editor.commit();
    }

    /***
     * Set Skip Counter
     */
    public void setSkipCounter(int SkipCounterValue)
    {
        editor.putInt("SkipCounter",SkipCounterValue);
        editor.commit();
    }

    public void setPassCounter(int Counter)
    {
         // Writes "PassLevelCounter", the key emptyPassCounter removes.
         editor.putInt("PassLevelCounter",Counter);
        editor.commit();
    }

    public void setAddTimeCounter(int Counter)
    {
        // The key written here is "PassTimeCounter", which emptyAddTimeConter removes.
        editor.putInt("PassTimeCounter",Counter);
        editor.commit();
    }


    public int getWordsPlayed()
    {
        // Returns 0 until setWordsPlayed stores a value, and 0 again after emptyWordsPlayed.
        if(sharedPreferences.contains("WordsPlayed"))
            return sharedPreferences.getInt("WordsPlayed",0);
        else return 0;
    }

    public int getSimpleGameWordId()
    {
        // Returns 0 until setSimpleGameWordId stores a value, and 0 again after
        // emptySimpleGameWordId.
        if(sharedPreferences.contains("SimpleGameCurrentWordId"))
            return sharedPreferences.getInt("SimpleGameCurrentWordId",0);
        else return 0;
    }

    public int getSkipCounter()
    {
        if(sharedPreferences.contains("SkipCounter"))
            return sharedPreferences.getInt("SkipCounter",0);
        else return 0;
    }

    /***
     * Empty Skip Counter
     */
    public void emptySkipCounter()
    {
        editor.remove("SkipCounter");
        editor.commit();
    }
    /***
     * Empty User Average
     */
    public void emptyUserAverage()
    {
        editor.remove("User_Average");
        editor.commit();
    }

    public void emptyAddTimeConter()
    {
        editor.remove("PassTimeCounter");
        editor.commit();
    }

    public void emptyPassCounter()
    {
        editor.remove("PassLevelCounter");
        editor.commit();
    }


    /***
     * Empty Last played WordId
     */
    public void emptySimpleGameWordId()
    {
        editor.remove("SimpleGameCurrentWordId");
        editor.commit();
    }


    /**
     * Empty WordPlayed Counter
     */
    public void emptyWordsPlayed()
    {
        editor.remove("WordsPlayed");
        editor.commit();
    }

    public void setTotalAttempts(int attempts)
    {
        // Writes "TotalAttempts", which emptyTotalAttempt removes; the simple-game count uses the
        // separate "SimpleGameTotalAttempts" key with its own getter and remover.
        editor.putInt("TotalAttempts", attempts);
        editor.commit();
    }

    /**
     * Empty TotalAttempts
     */
    public void emptyTotalAttempt()
    {
        editor.remove("TotalAttempts");
        editor.commit();
    }

    public void setSimpleGameTotalAttempts(int attempts)
    {
        editor.putInt("SimpleGameTotalAttempts", attempts);
        editor.commit();
    }

    public int getSimpleGameTotalAttempts()
    {
        if(sharedPreferences.contains("SimpleGameTotalAttempts"))
            return sharedPreferences.getInt("SimpleGameTotalAttempts",0);
        else return 0;
    }

    public void emptySimpleGameTotalAttempt()
    {
        editor.remove("SimpleGameTotalAttempts");
        editor.commit();
    }

    public void updateGameSound(boolean isGameSound)
    {
        // Each settings toggle writes one boolean key; getSavedSettings and the is...On getters
        // read these keys with a default of true, so a setting never saved counts as enabled.
        editor.putBoolean("Game_Sound",isGameSound);
        editor.commit();
    }

    public void updateBackgroundMusic(boolean isBackgroundMusic)
    {
        editor.putBoolean("Background_Music",isBackgroundMusic);
        editor.commit();
    }

    public void updateVibration(boolean isVibrate)
    {
        editor.putBoolean("Vibration",isVibrate);
        editor.commit();
    }

    public void updateNotification(boolean isNotification)
    {
        editor.putBoolean("notification",isNotification);
        editor.commit();
    }

    public ArrayList<Boolean> getSavedSettings()
    {
        // The list has a fixed order: background music, game sound, vibration, notification.
        // Callers index it by position, and game sound is second here although its updater comes
        // first in this class.
        ArrayList<Boolean> savedSettingsData=new ArrayList<>();
        savedSettingsData.add(sharedPreferences.getBoolean("Background_Music",true));
        savedSettingsData.add(sharedPreferences.getBoolean("Game_Sound",true));
        savedSettingsData.add(sharedPreferences.getBoolean("Vibration",true));
        savedSettingsData.add(sharedPreferences.getBoolean("notification",true));
        return savedSettingsData;
    }

    public boolean isBackgroundMusicOn()
    {
        return sharedPreferences.getBoolean("Background_Music",true);
    }
    public boolean isGameSoundOn()
    {
        return sharedPreferences.getBoolean("Game_Sound",true);
    }
    public boolean isNotificationOn()
    {
        return sharedPreferences.getBoolean("notification",true);
    }
    public boolean isVibration()
    {
        return sharedPreferences.getBoolean("Vibration",true);
    }

    public void addedToDatabase(boolean isAdded)
    {
        // isLoadedToDatabase reads this "List_Loaded" flag with a default of false, so a store
        // that never had it set reports not loaded.
        editor.putBoolean("List_Loaded",isAdded);
        editor.commit();
    }

    public boolean isLoadedToDatabase()
    {
        return sharedPreferences.getBoolean("List_Loaded",false);
    }

    public void synchroniseAllWords(boolean isSynchronised)
    {
        // "IsDataSynchronised" is separate from "SynchronisedWithServer"
        // (synchronisedWithDataServer) and "game_all_task_done" (setSyncCompleted); each of the
        // three has its own getter, and all default to false.
        editor.putBoolean("IsDataSynchronised",isSynchronised);
        editor.commit();
    }

    public boolean isSynchronisationComplete()
    {
        return sharedPreferences.getBoolean("IsDataSynchronised",false);
    }

    /**
     * Save whether the word status is synchronised with the server
    */
    public void synchronisedWithDataServer(boolean isSynchronised)
    {
        editor.putBoolean("SynchronisedWithServer",isSynchronised);
        editor.commit();
    }

    /**
     * get the synchronisation Status relative to server
     */
    public boolean getIfDataIsSync()
    {
        return sharedPreferences.getBoolean("SynchronisedWithServer",false);
    }

    /**
     * Removed the Sync Key Value pair
     */
    public void removeSyncedData()
    {
        // After this removal getIfDataIsSync returns false, the same as if the flag had never been
        // set.
        editor.remove("SynchronisedWithServer");
        editor.commit();
    }

    /***
     * User Login Done
     */
    public void saveUserData(User user)
    {
        Logger.ErrorLog("Save User Data","User Login Done");
        // A null user throws here before any key is written. SharedPreferences treats putString
        // with a null value as a remove, so a null user id leaves User_Id absent and getUser then
        // returns null.
        editor.putString(USER_ID,user.getUserId());
        editor.putString(USER_NAME,user.getUserName());
        editor.putString(USER_EMAIL_ID,user.getUserEmail());
        editor.putString(PROFILE_PIC,user.getPhotoUrl());
        editor.commit();
    }

    /***
     * User Logout: removes what saveUserData stored, so getUser returns null again
     */
    public void removeUserData()
    {
        editor.remove(USER_ID).remove(USER_NAME).remove(USER_EMAIL_ID).remove(PROFILE_PIC);
        editor.commit();
    }

    /***
     * Save Current Page Number
     */
    public void updateCurrentPageNumber(int currentPage)
    {
        // getCurrentPageNumber returns 0 when no page has been saved.
        editor.putInt("Current_PageNumber",currentPage);
        editor.commit();
    }


    public int getCurrentPageNumber()
    {
        return sharedPreferences.getInt("Current_PageNumber",0);
    }


    /***
     *  getUserData
     * @return User Type Object
     */
    public User getUser() {
            User user = null;
            // Only USER_ID decides presence: when it is stored, a User is built even if name,
            // email or picture are missing, and those fields arrive as null.
            if (sharedPreferences.getString(USER_ID, null) != null) {
                String userId = sharedPreferences.getString(USER_ID, null);
                String userName = sharedPreferences.getString(USER_NAME, null);
                String userEmail = sharedPreferences.getString(USER_EMAIL_ID, null);
                String photoPic = sharedPreferences.getString(PROFILE_PIC, null);
                user = new User(userId, userName, userEmail, photoPic);
            }
            return user;
    }

    /**
     * Save if game Assets Downloaded
     */
    public void updateAssetDownloadedFlag(boolean isDownloaded)
    {
        editor.putBoolean(ASSET_DOWNLOADED,isDownloaded);
        editor.commit();
    }

    public boolean isAssetDownloaded()
    {
        // Both asset flags read false until their update method stores true.
        return sharedPreferences.getBoolean(ASSET_DOWNLOADED,false);
    }

    /***
     * Save if Game Assets UnZipped
     */
    public void updateAssetUnzippedFlag(boolean isDownloadedUnzipped)
    {
        editor.putBoolean(ASSET_UNZIPPED,isDownloadedUnzipped);
        editor.commit();
    }

    public boolean isAssetUnzipped()
    {
        return sharedPreferences.getBoolean(ASSET_UNZIPPED,false);
    }

    public void savePoolIDCounter(int poolID)
    {
        // The counter for this pool is read, with 9 when never stored, lowered by one and written
        // back. The first call with poolID 3 stores 8 under "played_pool_id_counter3", and the
        // next stores 7. The prefix is fixed here, so callers of getPoolIDCounter and
        // resetPoolIdCounter must pass this same string to reach these keys.
        String keyPrefix="played_pool_id_counter";
        int poolIDCounter=getPoolIDCounter(keyPrefix,poolID);
        poolIDCounter--;
        editor.putInt(keyPrefix+poolID,poolIDCounter);
        editor.commit();
    }

    public int getPoolIDCounter(String keyPrefix,int poolID)
    {
        // The key is the prefix followed by the pool id as decimal text; an absent key yields 9.
        return sharedPreferences.getInt(keyPrefix+poolID,9);
    }
    /***
     * Reset The Pool ID Counter
     */
    public void resetPoolIdCounter(String keyPrefix)
    {
        // Writes 0 for pool ids 1 through 9 in one commit instead of removing the keys. Ids
        // outside that range keep their values. Because the keys now exist, getPoolIDCounter
        // returns 0 instead of 9, and the next savePoolIDCounter for such a pool stores -1.
        for (int i = 1; i <= 9; i++) {
            editor.putInt(keyPrefix+i, 0);
        }
        editor.commit();
    }

    public void setSyncCompleted(boolean isSyncCompleted)
    {
        // getIsSyncCompleted reads the same "game_all_task_done" key.
        editor.putBoolean("game_all_task_done",isSyncCompleted);
        editor.commit();
    }

    public boolean getIsSyncCompleted()
    {
        return sharedPreferences.getBoolean("game_all_task_done",false);
    }

    public void saveLocalDatabaseWordsCompleted(boolean isCompleted)
    {
        // getIsLocalDatabaseCompleted reads false until this stores true.
        editor.putBoolean("is_local_database_words_completed",isCompleted);
        editor.commit();
    }

    public boolean getIsLocalDatabaseCompleted()
    {
        return sharedPreferences.getBoolean("is_local_database_words_completed",false);
    }

    public void demoSetCounter()
    {
        // The counter starts from 0 when absent, so the first call stores 1 and each later call
        // adds one.
        int counter=getDemoSetCounter();
        counter++;
        editor.putInt("demo_game_counter",counter);
        editor.commit();
    }

    public int getDemoSetCounter()
    {
        return sharedPreferences.getInt("demo_game_counter",0);
    }

    /***
     * Add Game Coins for User
     */
    public void updateGameCoins(int coins)
    {
        // Adds coins to the stored total, which is 0 when none is saved. A negative argument
        // lowers the total, and the int sum wraps on overflow.
        int total_coins=getGameCoins();
        total_coins+=coins;
        editor.putInt("game_coins", total_coins);
        editor.commit();
    }

    public int getGameCoins()
    {
        return sharedPreferences.getInt("game_coins",0);
    }

    /***
     * Clear All Shared Preference
     */
    public void clearPreference()
    {
        // Removes every key in this preferences file, including the user, settings, counters,
        // coins and token; stores opened under another name are not affected.
        editor.clear();
        editor.commit();
    }

    public void saveFCMToken(String token)
    {
      // getFCMToken returns an empty string until a token is saved here. The is_fcm_token_saved
      // flag is separate and changes only through setTokenSaved.
      editor.putString("fcm_token",token);
      editor.commit();
    }

    public void setTokenSaved(boolean isSaved)
    {
      editor.putBoolean("is_fcm_token_saved",isSaved);
      editor.commit();
    }

    public String getFCMToken(){
       return sharedPreferences.getString("fcm_token","");
    }

    public boolean getISTokenSaved()
    {
        return sharedPreferences.getBoolean("is_fcm_token_saved",false);
    }
}
