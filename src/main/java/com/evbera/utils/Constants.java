/*
 * Shared constant values: server endpoint URLs, key strings for stored settings and progress,
 * numeric limits, file names and paths, and an email pattern. Most endpoint URLs are built by
 * appending a path segment to one private base URL. All fields are static final primitives or
 * strings set from constant expressions, so the compiler copies their values into the code that
 * uses them, and a change here only takes effect once that code is rebuilt.
 */
package com.evbera.utils;

public class Constants {

    public static final String MainDirectory = "KitKatGame";

    public static final String EmailId = "mailid";

    /**
     * Changing this moves every URL built from it at once; LoginURL, ImageUrl and DownloadZIPURL
     * use their own literals and would not follow.
     */
    private static final String BASE_URL = "http://wordgame.example/game/";
    public static final String ImageUrl = "http://wordimages.example/content/wordsimages/";

    public static final String GetGameWordsUrl = BASE_URL + "getgamewords";
    public static final String MainGameWordUrl = BASE_URL + "getgame2words";
    public static final String GetUserWordsUrl = BASE_URL + "getuserwords";
    public static final String SaveUserWordsUrl = BASE_URL + "saveuserwords";
    public static final String LoginURL = "http://wordgame.example/account/NativeExternalLogin";
    /**
     * Ends in "?" so a caller can append query parameters such as "a=1&b=2" straight onto it
     * without adding a separator.
     */
    public static final String GetGameWordsNewSetURL = BASE_URL + "getgamewordsnewset?";

    //SharedPreferences

    public static final String Game_SharedPreferences = "GameSharedPreferences";

    /**
     * Each value is a key string; changing one means data already saved under the old string is no
     * longer found under the new one.
     */
    public static final String WordsPlayed = "WordsPlayed";
    public static final String Email = "Email";
    public static final String FirstName = "FirstName";
    public static final String LastName = "LastName";
    public static final String CurrentWordId = "CurrentWordId";
    public static final String PageNumber = "pagenumber";
    public static final String IsSimple = "IsSimple";
    public static final String CorrectWord = "CorrectWord";
    public static final String LevelCompleted = "LevelCompleted";
    public static final String TotalAttempts = "TotalAttempts";
    public static final String SimpleGameTotalAttempts = "SimpleGameTotalAttempts";
    public static final String LoginProvider = "LoginProvider";
    public static final String IsDataSynchronised = "IsDataSynchronised";
    public static final String SynchronisedWithServer = "SynchronisedWithServer";
    public static final String PassLevelCounter = "PassLevelCounter";
    public static final String PassTimeCounter = "PassTimeCounter";
    public static final String SkipCounter = "SkipCounter";
    public static final String AccessToken = "AccessToken";
    public static final String PhotoUrl = "PhotoUrl";
    public static final String Profile_Pic = "profile_pic";
    public static final String Game_Sound = "Game_Sound";
    public static final String Vibration = "Vibration";
    public static final String Background_Music = "Background_Music";
    public static final String List_Loaded = "List_Loaded";
    public static final String LastPoolId = "LastPoolId";
    public static final String Game_Fragment = "Game_Fragment";
    public static final String Current_PageNumber = "Current_PageNumber";
    public static final String UserId = "User_Id";
    public static final String UserName = "User_Name";
    public static final String UserEmailId = "UserEmailId";

    /**
     * Unlike the surrounding strings, these two are numbers used directly rather than keys to look
     * values up.
     */
    public static final int HintCounter = 4;
    public static final int WordsLimit = 20;

    public static final String AssetDownloaded = "AssetDownloaded";
    public static final String AssetUnzipped = "AssetUnzipped";
    public static final String GameAllTaskDone = "game_all_task_done";
    public static final String GameCoins = "game_coins";
    public static final String GameResult = "GameResult";
    public static final String SimpleGameCurrentWordId = "SimpleGameCurrentWordId";
    public static final String Notification = "notification";
    public static final String User_Average = "User_Average";
    public static final String Game_Pause = "Game_Pause";
    public static final String IsLocalDatabaseWordsCompleted = "is_local_database_words_completed";
    public static final String Result_Fragment = "Result_Fragment";
    public static final String DemoGameCounter = "demo_game_counter";

    public static final String FCM_TOKEN = "fcm_token";
    public static final String IS_TOKEN_SAVED = "is_fcm_token_saved";

    /**
     * Starts and ends with a separator so it can sit between a storage root and a file name,
     * giving root + "/Android/obb/" + OBB_FILE_NAME.
     */
    public static final String EXP_PATH = "/Android/obb/";
    public static final String OBB_FILE_NAME = "main.1.com.kitkatgame.obb";
    public static final String DownloadFileName = "1450xywtnza";
    public static final String DownloadZIPURL = "http://wordgame.example/assets/" + "wordId" + ".zip";

    public static final String SAVE_GCM_TOKEN_URL = BASE_URL + "saveregistrationtoken";

    public static final String regEx = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

    public static final String IsDemoTaken = "is_demo_taken";
    public static final String PLAYED_POOL_ID_COUNTER = "played_pool_id_counter";
    /**
     * A plain count, not a key, like HintCounter and WordsLimit.
     */
    public static final int DEMO_PLAY_COUNTER = 2;
    public static final String LOGFILENAME = "logs.txt";
    public static final String POOL_ID_PREFERENCES = "pool_id_preferences";
    public static final String POOL_ID_COUNTER = "pool_id_counter";
    public static final String UserWords = "userWords";
    public static final int NOTIFICATION_ID = 1;
    public static final String GOOGLE = "GOOGLE";


}
