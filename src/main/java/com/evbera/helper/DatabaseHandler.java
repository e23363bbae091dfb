/*
 * Keeps the word game's state in an SQLite database that ships prebuilt in the app assets and is
 * copied to a storage path on first use. createDataBase or create must run first so the file
 * exists; openDataBase then opens a direct read-write handle. Every query and update goes through
 * SQLiteOpenHelper's getReadableDatabase or getWritableDatabase. Most methods work on
 * Simple_Game_Table, which holds per-word state such as attempts, the guessed flag, the hint
 * sentence, the last display time, key strokes and four image blobs; the rest work on ResultTable.
 * onCreate creates nothing, so both schemas come only from the copied asset file.
 */
package com.evbera.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evbera.model.GameModel;
import com.evbera.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper resolves DATABASE_NAME through the Context's database location, while
 * checkDataBase, copyDataBase and openDataBase build their own path from DB_PATH + DATABASE_NAME.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Log tag shared by most log calls in this class; some methods log under their own literal
     * tags instead.
     */
    private final static String TAG = DatabaseHandler.class.getSimpleName();
    // Database Version
    private static final int DATABASE_VERSION = 1;
    /**
     * The same name serves three roles: the asset file copied out, the file name on disk, and the
     * schema alias used by attachDatabase.
     */
    private static final String DATABASE_NAME = "GameDatabase.db";
    // Local Storage Path
    private String DB_PATH;

    // Db Fields
    public static final String SIMPLE_GAME_TABLE = "Simple_Game_Table";
    /**
     * Column names below are used both in raw SQL strings and in ContentValues keys, so renaming a
     * constant must match the schema inside the shipped database file.
     */
    public static final String WORD = "WORD";
    public static final String WordID = "WordID";
    public static final String IsSynchronised = "IsSynchronised";
    public static final String Correct_Attempt = "Correct_Attempt";
    public static final String Guessed = "Guessed";
    public static final String Sentence_For_Hint = "Sentence_For_Hint";
    public static final String Last_Displayed_Time = "Last_Displayed_Time";
    public static final String WordCompletionTime = "WordCompletionTime";
    public static final String TotalKeyStrokes = "TotalKeyStrokes";
    public static final String WordPoolId = "WordPoolId";
    public static final String RemovedWordCount = "RemovedWordCount";
    /**
     * The constant's name and its column name differ; queries must use the column name "Go".
     */
    public static final String Guess_Option = "Go";
    /**
     * The four image columns are written together by updateWordImageBlob and read back in the same
     * order by getAllBlobImages.
     */
    public static final String ImageOneBlob = "image_one_blob";
    public static final String ImageTwoBlob = "image_two_blob";
    public static final String ImageThreeBlob = "image_three_blob";
    public static final String ImageFourBlob = "image_four_blob";

    /**
     * ResultTable holds WordID, WordsPlayed and IsTimeUp per row, filled by addResultDetails.
     */
    public static final String ResultTable = "ResultTable";
    public static final String WordsPlayed = "WordsPlayed";
    public static final String IsTimeUp = "IsTimeUp";

    /**
     * Kept for the asset manager in copyDataBase.
     */
    private Context context;
    /**
     * Only openDataBase assigns this handle; close releases it alongside the helper's own cached
     * connection.
     */
    private SQLiteDatabase myDataBase;

    /**
     * Passing a null CursorFactory makes the helper use the default cursor; the version number
     * drives onUpgrade.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The path comes from FileNameCreation and is appended directly to DATABASE_NAME, so it
        // has to end with a separator for the file to land inside that directory.
        DB_PATH = FileNameCreation.getPath(context);
    }

    /**
     * Does nothing when the file already exists, so user progress in an existing database is never
     * overwritten by the asset copy.
     */
    public void createDataBase() throws IOException {
        boolean mDataBaseExist = checkDataBase();
        if (!mDataBaseExist) {
            // Opening through the helper makes it create its database file and parent directory.
            // Closing right after releases that handle before copyDataBase writes the asset bytes.
            this.getReadableDatabase();
            this.close();
            try {
                copyDataBase();
                Log.e(TAG, "createDatabase database created");
            } catch (IOException mIOException) {
                // The IOException is rethrown as an unchecked Error, so the IOException in the
                // signature never reaches callers from the copy step.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    //region : Close Database
    @Override
    public synchronized void close() {
        // Null before openDataBase has run, hence the check.
        if (myDataBase != null)
            myDataBase.close();

        // Closes the connection cached by getReadableDatabase or getWritableDatabase.
        super.close();
    }
    //endregion

    //region : Check Database Exist or not
    private boolean checkDataBase() {
        // Only the file's presence is tested, not its contents, so a partly written file counts as
        // existing.
        File dbFile = new File(DB_PATH + DATABASE_NAME);
        return dbFile.exists();
    }
    //endregion

    //region : Open Database
    public void openDataBase() throws SQLException {
        // openDatabase throws an SQLiteException, a subclass of SQLException, if the file is
        // missing or unreadable.
        String mPath = DB_PATH + DATABASE_NAME;
        // Opened read-write because the update and delete methods below write to the same file.
        myDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
    //endregion

    //region : Copy database file from assets to database location
    private void copyDataBase() throws IOException {
        // Reads the bundled asset whose name matches the database file.
        InputStream mInput = context.getAssets().open(DATABASE_NAME);
        String outFileName = DB_PATH + DATABASE_NAME;
        // FileOutputStream truncates any existing file, so a copy always replaces the whole
        // database.
        OutputStream mOutput = new FileOutputStream(outFileName);
        // Copies in 1024-byte chunks; for example, a 3000-byte asset takes three reads of 1024,
        // 1024 and 952 bytes, then read returns -1 and the loop stops.
        byte[] mBuffer = new byte[1024];
        int mLength;
        while ((mLength = mInput.read(mBuffer)) > 0) {
            mOutput.write(mBuffer, 0, mLength);
        }
        // Flush before close so the last partial chunk reaches the file.
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }
    //endregion

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    //region : Create Database on future destination path
    public void create() throws IOException {
        // Changes DB_PATH for every later checkDataBase, copyDataBase and openDataBase call, so
        // the order of create versus createDataBase decides which location those methods use.
        File file = FileNameCreation.getDBFileDirectoryName(FileNameCreation.getMainDirectoryName(), "Game Database");
        // getAbsolutePath gives the directory path, and later calls append DATABASE_NAME to it
        // directly.
        DB_PATH = file.getAbsolutePath();
        boolean dbExist = checkDataBase();
        Logger.ErrorLog(TAG, "DB Path: " + DB_PATH);
        if (dbExist) {
            Logger.ErrorLog(TAG, "DB Exist");
        } else {
            // Unlike createDataBase, the helper's connection stays open while the copy runs.
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException mIOException) {
                throw new Error("Error copying database");
            }
        }
    }
//endregion

    //region : Attach Database
    public void attachDatabase() {

        // The alias is DATABASE_NAME, so tables in the attached file are addressed as
        // "GameDatabase.db".table in SQL run on this connection.
        String attachQuery = "ATTACH DATABASE '" + FileNameCreation.getDBFileDirectoryName(FileNameCreation.getMainDirectoryName(), "Game Database").getAbsolutePath() + "' as'" + DATABASE_NAME + "';";
        SQLiteDatabase db = this.getWritableDatabase();
        // ATTACH applies to the connection that runs it.
        db.execSQL(attachQuery);
        db.close();
        Logger.ErrorLog(TAG, "Database attached");
    }
    //endregion

    //region : When database upgraded to another version drop its tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseHandler.ResultTable);
        // Both tables are dropped on any version change, and onCreate then creates nothing, so all
        // stored progress is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseHandler.SIMPLE_GAME_TABLE);

        onCreate(db);
    }
    //endregion

    //region :-------------------------  SIMPLE GAME TABLE   ----------------------------------- //
    //-----------------------------------------------------------------------------------------//

    //region : Add Word in Simple GAME Table

    public void addWordToSimpleGameTable(GameModel word) {
        // Every new word starts not guessed, with zero removals, an empty completion time and an
        // empty stroke count; the attempt count and the other fields come from the model.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordID, word.getWordID());
        values.put(IsSynchronised, word.getIsSynchronised());
        values.put(Correct_Attempt, word.getCorrectAttempts());
        values.put(Guessed, 0);
        values.put(WORD, word.getWord());
        values.put(Sentence_For_Hint, word.getSentenceForHint());
        // The value from Date_Utils.getOneDayBefore becomes the word's Last_Displayed_Time, which
        // getSimpleGameRandomWord compares with the current date before it can pick the word.
        values.put(Last_Displayed_Time, Date_Utils.getOneDayBefore());
        values.put(WordCompletionTime, "");
        // getTotalStrokes reads this empty string as 0 until updateTotalKeyStrokes stores a count.
        values.put(TotalKeyStrokes, "");
        values.put(WordPoolId, word.getWordPoolId());
        values.put(RemovedWordCount, 0);
        values.put(Guess_Option, word.getGuessOption());
        // insert returns -1 on failure instead of throwing, and that result is ignored, so a
        // rejected row is silent.
        db.insert(SIMPLE_GAME_TABLE, null, values);
    }
    //endregion

    //region :  getRandomWord
    public GameModel getSimpleGameRandomWord(int userPoolid) {
        // Picks one eligible word at random from the given pool, or returns null when none
        // qualify.
        Log.e("Current Pool Id in DB", "" + userPoolid);
        GameModel word = null;
        String currentDate = Date_Utils.getCurrentDate();
        // Eligible means not guessed, fewer than four correct attempts (a word at 3 qualifies, one
        // at 4 does not), in the pool, and last shown before now. DATETIME yields NULL for a
        // string it can't parse, which makes the comparison false and excludes the row. The pool
        // id is an int, so it is concatenated as a number.
        String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE + " WHERE " + Guessed + " = 0 AND " + Correct_Attempt + " < 4 AND " + WordPoolId + " = " + userPoolid + " AND DATETIME(" + Last_Displayed_Time + ") < DATETIME('" + currentDate + "') ORDER BY RANDOM() LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // GameModel takes eleven values in this fixed order; all seven row readers in
                    // this class repeat the same mapping, so a change to the constructor means
                    // editing each of them. The image blob columns are never loaded into the
                    // model.
                    word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));
                }
            }
        } finally {
            // The cursor is closed in finally even when building the model throws.
            cursor.close();
        }
        return word;

    }
    //endregion

    //region : getExistingWordData
    public GameModel getSavedWordIdData(String wordId) {
        // Looks a word up by id through a bound parameter and returns its first row, or null when
        // the id is unknown.
        GameModel word = null;
        String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE + " WHERE " + WordID + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{wordId});
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                            cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));
                }
            }
        } finally {
            cursor.close();
        }
        return word;
    }
    //endregion

    //region : Get All Guessed Words
    public List<GameModel> getAllGuessedWords(int guessed) {
        // Returns every word whose Guessed flag equals the argument.
        List<GameModel> words = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE + " WHERE " + Guessed + " = " + guessed;
        // Any failure, including a missing table or column, is caught, and the method returns
        // null; an empty list means the query ran but matched nothing, so callers must handle
        // both.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        GameModel word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));

                        // Adding word to list
                        words.add(word);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            words = null;
        }
        return words;
    }
    //endregion

    //region : Get All Available Words from particular Table
    public List<GameModel> getAllAvailableWord() {
        // Uses the same guessed and attempt filter as getSimpleGameRandomWord but ignores pool and
        // display time, so it can list words the random picker would skip today.
        List<GameModel> words = new ArrayList<>();
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE + " WHERE " + Guessed + " = 0 AND " + Correct_Attempt + " < 4";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        GameModel word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));
                        // Adding word to list
                        words.add(word);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // Returns null on failure and an empty list on no matches, as in getAllGuessedWords.
            words = null;
        }
        return words;
    }

    //endregion

    //region : Get All PoolId Words
    public List<GameModel> getAllPoolIDWords(int poolId) {
        // Returns all words of one pool whatever their guessed or attempt state.
        List<GameModel> words = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE + " WHERE " + WordPoolId + " = " + poolId;
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        GameModel word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));
                        // Adding word to list
                        words.add(word);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            words = null;
        }
        return words;
    }
    //endregion

    //region : getAllSimpleGame records
    public List<GameModel> getAllSimpleGameTable() {
        // Returns the whole word table ordered by attempts, or null on any failure.
        List<GameModel> words = new ArrayList<>();
        try {
            // The CAST sorts attempts as numbers even if they are stored as text; as text, '9'
            // would sort above '10'.
            String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE + " ORDER BY CAST(" + Correct_Attempt + " AS INTEGER) DESC ";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        GameModel word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));

                        // Adding word to list
                        words.add(word);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            words = null;
        }
        return words;

    }
    //endregion

    //region : -------------------------- IMAGE SYNCHRONISATION--------------------------------------//

    public List<GameModel> getSyncGameDataForImages() {
        // Loads every row for the image sync pass; the blobs themselves are fetched separately
        // through getAllBlobImages.
        List<GameModel> imageCheck = new ArrayList<>();
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + SIMPLE_GAME_TABLE;
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        GameModel word = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WORD)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsSynchronised)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.Correct_Attempt)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Sentence_For_Hint)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordCompletionTime)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.TotalKeyStrokes)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordPoolId)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Last_Displayed_Time)),
                                cursor.getInt(cursor.getColumnIndex(DatabaseHandler.RemovedWordCount)),
                                cursor.getString(cursor.getColumnIndex(DatabaseHandler.Guess_Option)));

                        // Adding word to list
                        imageCheck.add(word);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            imageCheck = null;
        }
        return imageCheck;
    }

    public void updateOnImageLoadingOfSync(String wordId) {
        Log.e(TAG, "Image download done : " + wordId);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }

    /**
     * Overwrites the stored count rather than adding to it, so callers that count up must read
     * getRemovedWordCount first and pass the new total.
     */
    public void updateRemovedWordCounter(int wordId, int removeCount) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(RemovedWordCount, removeCount);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{String.valueOf(wordId)});
    }

    /**
     * Returns 0 both when the word has no removals and when the id is not in the table.
     */
    public int getRemovedWordCount(int wordId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SIMPLE_GAME_TABLE, new String[]{RemovedWordCount}, WordID + "=?", new String[]{String.valueOf(wordId)}, null, null, null, null);
        int removedCount = 0;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    removedCount = cursor.getInt(cursor.getColumnIndex(RemovedWordCount));
                }
            }
        } finally {
            cursor.close();
        }
        return removedCount;
    }

    /**
     * The list must hold at least four entries; they go to the four image columns in order, extra
     * entries are ignored, and fewer throw IndexOutOfBoundsException before the update runs.
     */
    public void updateWordImageBlob(String wordid, ArrayList<byte[]> imageBlob) {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(ImageOneBlob, imageBlob.get(0));
        values.put(ImageTwoBlob, imageBlob.get(1));
        values.put(ImageThreeBlob, imageBlob.get(2));
        values.put(ImageFourBlob, imageBlob.get(3));
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordid});
        Logger.ErrorLog(TAG, "All Blob Images updated");
    }

    /**
     * Returns the four blobs in column order, or null when no row matches the id; a NULL column
     * comes back as a null entry in the list.
     */
    public ArrayList<byte[]> getAllBlobImages(String wordid) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<byte[]> imageBlob = new ArrayList<>();
        Cursor cursor = db.query(DatabaseHandler.SIMPLE_GAME_TABLE, new String[]{ImageOneBlob, ImageTwoBlob, ImageThreeBlob, ImageFourBlob}, WordID + "=?", new String[]{wordid}, null, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    imageBlob.add(cursor.getBlob(cursor.getColumnIndex(ImageOneBlob)));
                    imageBlob.add(cursor.getBlob(cursor.getColumnIndex(ImageTwoBlob)));
                    imageBlob.add(cursor.getBlob(cursor.getColumnIndex(ImageThreeBlob)));
                    imageBlob.add(cursor.getBlob(cursor.getColumnIndex(ImageFourBlob)));
                } else {
                    imageBlob = null;
                }
            } else {
                imageBlob = null;
            }
        } finally {
            cursor.close();
        }
        return imageBlob;
    }

    //endregion

    //region : getAttempts of WordId
    public int getSimpleWordAttempt(String wordId) {
        // Returns 0 for an unknown id, which looks the same as a word with no correct attempts.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SIMPLE_GAME_TABLE, new String[]{Correct_Attempt}, WordID + "=?", new String[]{wordId}, null, null, null, null);
        int attempts = 0;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    attempts = cursor.getInt(cursor.getColumnIndex(Correct_Attempt));
                }
            }
        } finally {
            cursor.close();
        }
        Logger.ErrorLog("Get WOrd attempt ", " - -- " + attempts);
        return attempts;
    }
    //endregion

    //region : Get Sentence for Hint
    public String getSentenceForHint(String wordId) {
        // Returns an empty string for an unknown id; a NULL column gives null from getString
        // instead.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SIMPLE_GAME_TABLE, new String[]{Sentence_For_Hint}, WordID + "=?", new String[]{wordId}, null, null, null, null);
        String sentenceForHint = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                sentenceForHint = cursor.getString(cursor.getColumnIndex(Sentence_For_Hint));
            }
        } finally {
            cursor.close();
        }
        return sentenceForHint;
    }
    //endregion

    //region : get Simple Game Last Displayed Time of Word
    public String getSimpleGameLastDisplayTime(String wordId) {
        // Same rule: empty string when the id is missing, null when the column is NULL.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SIMPLE_GAME_TABLE, new String[]{Last_Displayed_Time}, WordID + "=?", new String[]{wordId}, null, null, null, null);
        String lastDisplayedTime = "";
        try {
            if (cursor != null && cursor.moveToFirst()) {
                lastDisplayedTime = cursor.getString(cursor.getColumnIndex(Last_Displayed_Time));
            }
        } finally {
            cursor.close();
        }
        return lastDisplayedTime;
    }
    //endregion

    //region : getSimpleWordGuess
    public int getSimpleWordGuess(String wordId) {
        // Returns 0 for an unknown id, the same as a word that is not guessed.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SIMPLE_GAME_TABLE, new String[]{Guessed}, WordID + "=?", new String[]{wordId}, null, null, null, null);
        int guessed = 0;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    guessed = cursor.getInt(cursor.getColumnIndex(Guessed));
                }
            }
        } finally {
            cursor.close();
        }
        return guessed;
    }
    //endregion

    //region : Update Word Completion Time
    public void updateWordCompletionTime(String wordId, String time) {
        // Stores the time string exactly as given; nothing in this class parses it.
        Log.e("Word Completion Time ", " - -- " + time);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(WordCompletionTime, time);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }
    //endregion

    //region : get Total Typed Strokes
    public int getTotalStrokes(String wordId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SIMPLE_GAME_TABLE, new String[]{TotalKeyStrokes}, WordID + "=?", new String[]{wordId}, null, null, null, null);
        int totalKeyStokes = 0;
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getInt reads the empty string stored at insert as 0.
                    totalKeyStokes = cursor.getInt(cursor.getColumnIndex(TotalKeyStrokes));
                }
            }
        } finally {
            cursor.close();
        }
        return totalKeyStokes;
    }
    //endregion

    //region : updateTotalKeyStrokes
    public void updateTotalKeyStrokes(String wordId, String keyStokes) {
        // The count is stored as a string, and getTotalStrokes later reads it back as an int.
        Log.e("Strokes ", " - -- " + keyStokes);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(TotalKeyStrokes, keyStokes);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }
    //endregion

    //region : Update Attempt
    public void updateSimpleWordAttempt(String wordId, int attempt) {
        // Sets the absolute attempt count; at 4 or more the word drops out of
        // getSimpleGameRandomWord and getAllAvailableWord, and exactly 3 makes it a target of
        // deleteSimpleGameWordForAttempts.
        Log.e("Update simple attempt ", " - -- " + attempt);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(Correct_Attempt, attempt);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }
    //endregion

    //region : Update Word Guess
    public void updateGueesedWord(String wordId, int isCorrect) {
        // A value of 1 excludes the word from random selection and marks it for
        // deleteSimpleGameWord; only 0 keeps it eligible.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(Guessed, isCorrect);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }
    //endregion

    //region : updateLastDisplayedTime
    public void updateLastDisplayedTime(String wordId, String time) {
        // The stored string is passed through DATETIME in getSimpleGameRandomWord, so it must be
        // in a form SQLite's date functions parse.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(Last_Displayed_Time, time);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }
    //endregion

    //region : updateFetchedTime
    public void updateFetchedTime(String wordId, String time) {
        // Writes the same column as updateLastDisplayedTime, so both methods move the display time
        // the random picker checks.
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(Last_Displayed_Time, time);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{wordId});
    }
    //endregion

    //region : Updation of Synchronised or not
    public void updateSynchronisation(int wordId, int isSyncronised) {
        // Only the sync flag changes; the id is converted to a string to bind it as the WHERE
        // argument.
        Log.e("Word Id Sync Update", " -  - " + wordId);
        ContentValues values = new ContentValues();
        SQLiteDatabase db = this.getWritableDatabase();
        values.put(IsSynchronised, isSyncronised);
        db.update(SIMPLE_GAME_TABLE, values, WordID + " = ?", new String[]{String.valueOf(wordId)});
    }
    //endregion

    //region : Delete guessed Words
    public void deleteSimpleGameWord() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every word whose Guessed flag is exactly 1, and logs how many rows went.
        int i = db.delete(SIMPLE_GAME_TABLE, Guessed + " = ?",
                new String[]{String.valueOf(1)});
        Log.e("On Attempt Deleted", "---" + i);
    }

    /**
     * Deletes at most the rows with this id; an unknown id deletes nothing.
     */
    public void deleteCorrectWords(String wordID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SIMPLE_GAME_TABLE, WordID + " = ?",
                new String[]{wordID});
        Log.e("On wordID Deleted", "---" + wordID);
    }

    /**
     * Takes ids as one comma-separated string and deletes them all in one statement.
     */
    public void deleteMultipleWordID(String deleteIDs) {
        Logger.ErrorLog(TAG, "Word ID for Delete : " + deleteIDs);
        Crashlytics.log("Word ID For Delete : " + deleteIDs);
        SQLiteDatabase db = this.getWritableDatabase();
        // split drops trailing empty pieces, so "12,15," yields two ids, not three.
        String[] ids = deleteIDs.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Trimming lets "12, 15" match the stored id "15" rather than " 15".
            ids[i] = ids[i].trim();
            if (i > 0) {
                placeholders.append(",");
            }
            // One placeholder per id keeps the values bound rather than pasted into SQL; for
            // "12,15,20" the clause becomes IN (?,?,?) with arguments 12, 15 and 20.
            placeholders.append("?");
        }
        String deleteQuery = "DELETE FROM " + SIMPLE_GAME_TABLE + " WHERE " + WordID + " IN (" + placeholders + ")";
        Logger.ErrorLog(TAG, "Word ID for Delete Query: " + deleteQuery);
        db.execSQL(deleteQuery, ids);
    }

    public void deleteSimpleGameWordForAttempts() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches exactly 3 attempts; rows at 4 or more are left in place.
        int i = db.delete(SIMPLE_GAME_TABLE, Correct_Attempt + " = ?", new String[]{String.valueOf(3)});
        Log.e("On Attempt Deleted", "---" + i);
    }
    //endregion

    //endregion

    //------------------------------------- RESULT TABLE -----------------------------------------//
    //region : addResultDetails
    public void addResultDetails(GameModel result) {
        // Adds one result row; as with addWordToSimpleGameTable, a failed insert is not reported.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(WordID, result.getWordID());
        values.put(WordsPlayed, result.getWordsPlayed());
        values.put(IsTimeUp, result.getIsTimeUp());
        db.insert(ResultTable, null, values);
    }
    //endregion

    //region : Get ResultDetails
    public List<GameModel> getAllResultDetails() {
        List<GameModel> results = new ArrayList<>();
        // Rows with a higher IsTimeUp value come first, compared numerically through the CAST.
        String selectQuery = "SELECT  * FROM " + ResultTable + " ORDER BY CAST(" + IsTimeUp + " AS INTEGER) DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    // This three-argument GameModel constructor takes WordsPlayed, IsTimeUp and
                    // WordID in that order.
                    GameModel result = new GameModel(cursor.getString(cursor.getColumnIndex(DatabaseHandler.WordsPlayed)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsTimeUp)),
                            cursor.getInt(cursor.getColumnIndex(DatabaseHandler.WordID)));
                    results.add(result);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return results;
    }
    //endregion

    //region : getAllTimeUp_CorrectWords
    public List<Integer> getAllTimeUp_CorrectWords(int value) {
        // Every entry equals the argument, so the useful result is the list's size: the number of
        // result rows with that IsTimeUp value.
        List<Integer> timeUpValues = new ArrayList<>();
        // The value is an int and is concatenated as a number.
        String selectQuery = "SELECT  * FROM " + ResultTable + " WHERE " + IsTimeUp + " =" + value;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    timeUpValues.add(cursor.getInt(cursor.getColumnIndex(DatabaseHandler.IsTimeUp)));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return timeUpValues;
    }
    //endregion

    //region : deleteTimeUpWord
    public int deleteTimeUpWord(int wordId) {
        // Returns the number of result rows removed for the id, 0 when none match.
        SQLiteDatabase db = this.getWritableDatabase();
        int i = db.delete(ResultTable, WordID + " =?",
                new String[]{String.valueOf(wordId)});
        Log.e("On Attempt Deleted", "---" + i);
        return i;
    }
    //endregion

    //region : checkData_AlreadyExist_OrNot
    public boolean checkIsFieldAlreadyExistOrNot(String tableName, String columnName, String wordId) {
        // Table and column names are concatenated into the SQL, so they must be plain identifiers;
        // only the compared value is bound.
        boolean recordExists = false;
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT  * FROM " + tableName + " where " + columnName + " = ?";
        Cursor cursor = db.rawQuery(Query, new String[]{wordId});
        // Any matching row at all counts as existing; duplicates still give true.
        if (cursor.getCount() <= 0) {
            recordExists = false;
            cursor.close();

        } else {
            recordExists = true;
            cursor.close();
        }
        return recordExists;

    }
    //endregion

    //region : Is Table Exists or not
    public boolean isTableExists(String tableName) {
        // Queries the whole table and treats any exception as "missing", so other failures also
        // return false.
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.query(tableName, null, null, null, null, null, null);
            cursor.close();
            Logger.ErrorLog(TAG, tableName + " exist :(((");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.ErrorLog(TAG, tableName + " doesn't exist :(((");
        }
        return false;
    }
    //endregion

    //region : deleteTable
    public int deleteTable(String tableName) {
        // Deletes every row but keeps the table and its schema; the table name is passed straight
        // to delete.
        Logger.ErrorLog(TAG, "Delete Table: " + tableName);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(tableName, null, null);
    }
    //endregion

}
