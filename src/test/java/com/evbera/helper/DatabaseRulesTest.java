/*
 * Robolectric tests of DatabaseHandler and DBUtils against the GameDatabase.db asset the handler
 * copies in. DBUtils is checked for GZIP detection on streams and SQLite integrity checks on
 * files. The handler is checked for table presence and the 40 bundled words, and for the
 * conditions getSimpleGameRandomWord applies. Result-table queries and deletes are covered, along
 * with per-word lookups for unknown ids and attaching after a corrupt copy. The handler is the one
 * Game_Application holds, so every update lands in the database file the app code also reads.
 */
package com.evbera.helper;

import android.content.Context;

import com.evbera.main.Game_Application;
import com.evbera.model.GameModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHandler db = Game_Application.getInstance().getDatabaseHandler();

    @Test
    public void dbUtilsRecognisesFiles() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write("words".getBytes());
        }
        InputStream in = new ByteArrayInputStream(zipped.toByteArray());
        // The GZIP stream starts with the magic bytes, so the check passes without consuming them.
        assertTrue(DBUtils.isGZipped(in));
        assertEquals(0x1f, in.read()); // the header is left unread
        // A ZIP local header is not GZIP, and an empty stream gives false rather than an error.
        assertFalse(DBUtils.isGZipped(new ByteArrayInputStream("PK\3\4".getBytes())));
        assertFalse(DBUtils.isGZipped(new ByteArrayInputStream(new byte[0])));

        File garbage = new File(context.getCacheDir(), "garbage.db");
        // 4096 zero bytes followed by text: a file that is not a valid SQLite database.
        try (FileOutputStream out = new FileOutputStream(garbage)) {
            out.write(new byte[4096]);
            out.write("this is not an SQLite database".getBytes());
        }
        // The integrity check passes for the handler's own file and fails for the garbage file.
        assertTrue(new DBUtils().isExistingDatabaseOk(db.getReadableDatabase().getPath()));
        assertFalse(new DBUtils().isExistingDatabaseOk(garbage.getPath()));
    }

    @Test
    public void databaseIsCopiedFromAssetsOnce() throws Exception {
        assertTrue(db.isTableExists(DatabaseHandler.SIMPLE_GAME_TABLE));
        assertTrue(db.isTableExists(DatabaseHandler.ResultTable));
        assertFalse(db.isTableExists("Missing_Table"));
        // The asset holds 40 simple-game words.
        assertEquals(40, db.getAllSimpleGameTable().size());

        db.updateGueesedWord("1", 1);
        // A second handler's createDataBase finds the file present. The guess set at 287 survives,
        // so the asset is not copied over it.
        new DatabaseHandler(context).createDataBase(); // the file exists: kept as it is
        assertEquals(1, db.getSimpleWordGuess("1"));
        // WordID 40 is the last one present.
        assertTrue(db.checkIsFieldAlreadyExistOrNot(DatabaseHandler.SIMPLE_GAME_TABLE, DatabaseHandler.WordID, "40"));
        assertFalse(db.checkIsFieldAlreadyExistOrNot(DatabaseHandler.SIMPLE_GAME_TABLE, DatabaseHandler.WordID, "41"));
    }

    @Test
    public void randomWordIsUnguessedShownUnder4TimesInPoolAndNotToday() {
        // Words 5 to 40 are guessed, leaving 1 to 4 as candidates.
        for (int id = 5; id <= 40; id++) {
            db.updateGueesedWord(String.valueOf(id), 1);
        }
        // Word 1 has three correct attempts and stays eligible; word 2 reaches four and drops out.
        // Word 3 moves to pool 2 and word 4 was shown now, leaving pool 1 only word 1.
        db.updateSimpleWordAttempt("1", 3);
        db.updateSimpleWordAttempt("2", 4);
        db.getWritableDatabase().execSQL("UPDATE Simple_Game_Table SET WordPoolId = 2 WHERE WordID = 3");
        db.updateLastDisplayedTime("4", Date_Utils.getDateTime());

        // Twenty draws guard against a random pick that happens to land on word 1.
        for (int i = 0; i < 20; i++) {
            assertEquals(1, db.getSimpleGameRandomWord(1).getWordID());
        }
        // Pool 2 now holds only word 3, returned with its word, guess option and pool.
        GameModel candle = db.getSimpleGameRandomWord(2);
        assertEquals("CANDLE AXNDUTWLBPCIHE 2", candle.getWord() + " " + candle.getGuessOption() + " " + candle.getWordPoolId());
        assertEquals("A wax stick that gives light when lit.", candle.getSentenceForHint());
        // No eligible word in pool 3 gives null.
        assertNull(db.getSimpleGameRandomWord(3));
        assertEquals(3, db.getAllAvailableWord().size()); // words 1, 3 and 4: pool and date not checked
    }

    @Test
    public void resultTableQueries() {
        // Each entry is stored with a flag that getAllTimeUp_CorrectWords filters on and an id
        // that deleteTimeUpWord matches.
        db.addResultDetails(new GameModel("APPLE", 0, 1));
        db.addResultDetails(new GameModel("BRIDGE", 1, 2));
        db.addResultDetails(new GameModel("CANDLE", 0, 3));

        List<String> words = new ArrayList<>();
        for (GameModel result : db.getAllResultDetails()) {
            words.add(result.getWordsPlayed() + result.getIsTimeUp());
        }
        assertEquals("BRIDGE1", words.get(0)); // guessed words first
        assertEquals(3, words.size());
        // The 0 flag matches two rows and the 1 flag matches one.
        assertEquals(2, db.getAllTimeUp_CorrectWords(0).size());
        assertEquals(1, db.getAllTimeUp_CorrectWords(1).size());

        // deleteTimeUpWord returns the number of rows removed: 1, then 0 once id 3 is gone.
        assertEquals(1, db.deleteTimeUpWord(3));
        assertEquals(0, db.deleteTimeUpWord(3));
        // deleteTable reports the two remaining rows.
        assertEquals(2, db.deleteTable(DatabaseHandler.ResultTable));
        assertTrue(db.getAllResultDetails().isEmpty());
    }

    @Test
    public void wordLookupsForKnownAndUnknownIds() {
        // The stroke count is written as a string.
        db.updateTotalKeyStrokes("1", "12");
        assertEquals(12, db.getTotalStrokes("1"));
        db.updateTotalKeyStrokes("1", ""); // as a newly added word holds it
        // An empty string and an unknown id both read as 0.
        assertEquals(0, db.getTotalStrokes("1"));
        assertEquals(0, db.getTotalStrokes("99"));

        // Word 1 has four images and the fourth is present; an unknown id gives null rather than
        // an empty list.
        assertEquals(4, db.getAllBlobImages("1").size());
        assertNotNull(db.getAllBlobImages("1").get(3));
        assertNull(db.getAllBlobImages("99"));
        assertEquals("It boils water for tea.", db.getSentenceForHint("11"));
        // An unknown id gives an empty hint and null saved-word data.
        assertEquals("", db.getSentenceForHint("99"));
        assertNull(db.getSavedWordIdData("99"));
        db.updateRemovedWordCounter(1, 2);
        // The counter written for word 1 reads back, and an unknown word reads 0.
        assertEquals(2, db.getRemovedWordCount(1));
        assertEquals(0, db.getRemovedWordCount(99));
    }

    @Test
    public void corruptPagesAreFoundAndAttachRuns() throws Exception {
        File copy = new File(context.getCacheDir(), "corrupt.db");
        // A copy of the asset is used, so the shared database stays intact.
        try (InputStream in = context.getAssets().open("GameDatabase.db")) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (RandomAccessFile file = new RandomAccessFile(copy, "rw")) {
            file.seek(2 * 1024); // the word table's first page (pages of 1024 bytes)
            // Eight 0xFF bytes overwrite the page start, enough for the integrity check to fail.
            file.write(new byte[]{-1, -1, -1, -1, -1, -1, -1, -1});
        }
        assertFalse(new DBUtils().isExistingDatabaseOk(copy.getPath()));

        db.attachDatabase();
        // attachDatabase creates the "Game Database" directory under the main directory.
        assertTrue(FileNameCreation.getDBFileDirectoryName(FileNameCreation.getMainDirectoryName(), "Game Database").exists());
    }
}
