/*
 * Runs one round of a letter-tile word game. It loads a word and its images, fills in the letters
 * at even positions, and lets the player fill the odd positions by tapping letter tiles before a
 * countdown runs out. onCreateView fixes the setup order: views, bitmap cache, timer receiver,
 * shared helpers, pool and score setup, then word loading, which also starts the music and the
 * timer service. Taps go from onClick through setTextOnClick or showTextAgain into the
 * open-position list and the response list; once no position is open, ValidateResponse either ends
 * the round through onLevelCompleted or records a wrong attempt. Countdown ticks arrive as local
 * broadcasts, heard only between onResume and onPause, and a tick of 0 ends the round as unsolved;
 * most game state sits in static fields shared by every instance.
 */
package com.evbera.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evbera.R;
import com.evbera.background_sound.PlaySound_OnAction;
import com.evbera.background_sound.SoundType;
import com.evbera.game_base.CalculateUserAverage;
import com.evbera.game_base.GameBase;
import com.evbera.game_base.GameFactory;
import com.evbera.game_base.GameType;
import com.evbera.helper.DatabaseHandler;
import com.evbera.intent_service.BackgroundIntentService;
import com.evbera.model.GameModel;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.evbera.utils.Constants;
import com.evbera.utils.ImageUtils;
import com.evbera.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One click listener serves the timer, the hint button, every slot and every tile, and onClick
 * tells them apart by view id.
 */
public class Game_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Seconds per round. onLevelCompleted subtracts the seconds left on the display from this to
     * get the solve time, and a timed-out round records this full value.
     */
    public static final int GAME_TIMER = 30;
    private static final String TAG = Game_Fragment.class.getSimpleName();
    /**
     * Tiles per row, so the two rows offer 14 letters together. guessOption must hold at least 14
     * characters, because each half is read at indexes 0 to 6.
     */
    private static final int randomGeneratedTextViewSize = 7;
    /**
     * Word length (which is also the slot count), database id of the current word and its stored
     * tap count. They are public and static, so other classes can read them and they outlive a
     * single fragment instance.
     */
    public static int emptyTextViewSize = 0, WordId = 0, totalKeyStrokes = 0;
    /**
     * The word to solve and the letter pool the tiles are cut from, both trimmed in
     * chooseGameToPlay.
     */
    public static String WordToDisplay = "", guessOption = "";
    private static Animation shake;
    private static GameBase gameBase;
    /**
     * Correct and played counts, set in setCurrentLevel; updateWordPlayedLevel raises the played
     * count by one per finished round.
     */
    private static int _totalCorrect, _totalAttempts;
    private static DatabaseHandler db;
    private static SharedPreferences_Manager gameSharedPreferencesManager;
    private static TextView gameLevel, game_timer, total_coins, incorrectAttempt,
            attempts;
    /**
     * Slot index that the next tapped letter fills, always the smallest still-open guess position;
     * _currentPoolId is the word pool the next word is taken from.
     */
    private static int m_CurrentPosition = 0, _currentPoolId;
    /**
     * slotViews is indexed by letter position in the word; the tile arrays are indexed by place in
     * their row.
     */
    private static TextView slotViews[], topTileViews[], bottomTileViews[];
    /**
     * For each slot position, the id of the tile whose letter fills it, so that clearing the slot
     * can show that tile again.
     */
    private static Integer[] textViewIds;
    /**
     * Open guess positions, kept in ascending order; empty means every slot is filled and the
     * answer gets checked.
     */
    private static ArrayList<Integer> m_GuessPositions;
    /**
     * One entry per letter of the word, an empty string while the player has not filled that
     * position.
     */
    private static ArrayList<String> m_UserResponse;
    /**
     * User average used with the pool id in setCurrentLevel; onLevelCompleted stores it, truncated
     * to int, once the word limit is reached.
     */
    private static double _currentAverage;
    private Context context;
    private View view;
    private LinearLayout slotRow, topTileRow, bottomTileRow;
    /**
     * Tracks which of the two hint-button states onClick is in; starts false to match the hidden
     * hint layout.
     */
    private boolean isHintShown = false;
    private RelativeLayout hint_layout;
    private Vibrator vibrator;
    private BroadcastReceiver mTimerReceiver;
    /**
     * Read from saved state in onActivityCreated.
     */
    private int timerValue;
    private ImageView imageOne, imageTwo, imageThree, imageFour;
    private AppCompatTextView wordHint;
    private AppCompatImageView showHintLayout;
    private String unzippedFilePath;
    /**
     * Bitmaps keyed by String.valueOf of their source byte array, sized in kilobytes.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is later cast to AppCompatActivity and MainActivity, so the host must be a
        // MainActivity.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must precede initViews, which looks up every view in this layout.
        view = inflater.inflate(R.layout.game_fragment, container, false);
        initViews();

        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Worked example: with a 256 MB heap, maxMemory is 262144 KB and the cache gets 32768 KB;
        // a 500 by 500 ARGB_8888 bitmap of 1,000,000 bytes then counts as 976 units.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // Integer division rounds down, so a bitmap under 1024 bytes counts as zero
                    // units.
                    return bitmap.getByteCount() / 1024;
                } else {
                    // getByteCount needs API 12, so on older systems every bitmap counts as zero
                    // and the size limit never evicts anything.
                    return 0;
                }
            }
        };
        // Only builds the receiver; onResume registers it, so it has to exist before the first
        // resume.
        createTimerReceiver();
        initAllClasses();
        // Must run before chooseGameToPlay, because setCurrentLevel may move _currentPoolId and
        // the word is then drawn from that pool.
        getPoolIdAndAverage();
        chooseGameToPlay();
        // Only the timer and hint button are wired here; slots and tiles get their listener while
        // their rows are built.
        setClickListeners();
        return view;
    }

    private void initViews() {
        // New lists on every view creation replace the static lists of any earlier instance, so
        // letters from a previous word do not carry over.
        m_GuessPositions = new ArrayList<>();
        m_UserResponse = new ArrayList<>();
        slotRow = view.findViewById(R.id.enterWordLayout);
        topTileRow = view.findViewById(R.id.randomone);
        bottomTileRow = view.findViewById(R.id.randomtwo);
        hint_layout = view.findViewById(R.id.hint_layout);
        hint_layout.setVisibility(View.GONE);
        attempts = view.findViewById(R.id.totalAttempts);
        incorrectAttempt = view.findViewById(R.id.incorrectAttempt);
        gameLevel = view.findViewById(R.id.totalScore);
        game_timer = view.findViewById(R.id.game_timer);
        total_coins = view.findViewById(R.id.total_coins);
        wordHint = view.findViewById(R.id.wordHint);
        imageOne = view.findViewById(R.id.wordImageOne);
        imageTwo = view.findViewById(R.id.wordImageTwo);
        imageThree = view.findViewById(R.id.wordImageThree);
        imageFour = view.findViewById(R.id.wordImageFour);
        showHintLayout = view.findViewById(R.id.showHintLayout);
    }

    private void setClickListeners() {
        game_timer.setOnClickListener(this);
        showHintLayout.setOnClickListener(this);
    }

    private void initAllClasses() {
        // One loaded animation is reused for every wrong attempt.
        shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        gameSharedPreferencesManager = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
        db = Game_Application.getInstance().getDatabaseHandler();
        // gameBase supplies the word, the correct-attempt count and the outcome updates used
        // throughout the round.
        gameBase = new GameFactory().GetGame(GameType.SIMPLEGAME, context);
    }

    private void getPoolIdAndAverage() {
        _currentPoolId = gameSharedPreferencesManager.getWordPoolId();
        Log.e(TAG, "Last Saved Pool Id: " + _currentPoolId);
        int storedUserAverage = gameSharedPreferencesManager.getUserAverage();
        Log.e(TAG, "Get User Average : " + storedUserAverage);
        // A stored average of 0 is treated as no stored average, so one is computed from the
        // current pool instead.
        if (storedUserAverage != 0) {
            _currentAverage = storedUserAverage;
        } else {
            _currentAverage = CalculateUserAverage.GetUserAverage(_currentPoolId);
        }
        Log.e(TAG, "Current User Average: " + _currentAverage);
        // Also refreshes the coin and attempt labels and may change the pool and average.
        setCurrentLevel();
    }

    private void chooseGameToPlay() {
        try {
            GameModel currentGamePlay_model = gameBase.getASingleWordToPlay(_currentPoolId);

            // A null model means the pool has no word left to play: NewSetsWord_Activity is opened
            // with isSyncAll false and the host activity is finished.
            if (currentGamePlay_model == null) {
                Logger.ErrorLog(TAG, "No More Words to Play");
                Crashlytics.log("No More Words to Play.");

                startActivity(new Intent(getContext(), NewSetsWord_Activity.class).putExtra("isSyncAll", false));
                ((AppCompatActivity) context).finish();
            } else {
                // The word is trimmed before its length is taken, so surrounding spaces get no
                // slot.
                WordId = currentGamePlay_model.getWordID();
                WordToDisplay = currentGamePlay_model.getWord().trim();
                guessOption = currentGamePlay_model.getGuessOption().trim();
                emptyTextViewSize = WordToDisplay.length();

                // The tap count is stored as a string. An empty string means no taps yet; a
                // non-numeric string makes parseInt throw, which the catch below handles.
                if (!currentGamePlay_model.getTotalKeyStrokes().equals("")) {
                    Log.e(TAG, "Initial Key strokes - " + currentGamePlay_model.getTotalKeyStrokes());
                    totalKeyStrokes = Integer.parseInt(currentGamePlay_model.getTotalKeyStrokes());
                    Log.e(TAG, "Initial Key strokes - " + totalKeyStrokes);
                } else {
                    totalKeyStrokes = 0;
                }
                // The pool is saved only once a word was found in it, so a pool chosen by
                // setCurrentLevel persists for the next round.
                gameSharedPreferencesManager.setWordPoolId(_currentPoolId);

                // Must come before setAlternateText, which writes into the slot views and into the
                // list built here.
                remainingLoading();
                Logger.ErrorLog(TAG, "Guess option : " + currentGamePlay_model.getGuessOption());
                setAlternateText();
            }
        } catch (Exception e) {
            ((AppCompatActivity) context).finish();
            // Any exception during loading, from the word fetch through setAlternateText, lands
            // here: the activity is finished, the exception is reported to Crashlytics and a short
            // toast is shown.
            Crashlytics.logException(e);
            Toast.makeText(context, "Unexpected error occur.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds images, the slot row and both tile rows, sizes textViewIds to the word, then starts
     * music and the countdown service.
     */
    private void remainingLoading() {
        loadImages();
        loadEmptyTextViews();
        loadBottomTextViewsForGuessing();
        textViewIds = new Integer[emptyTextViewSize];
        startBackgroundMusic();
        startTimer();
    }

    /**
     * Starting the round passes false to the music call, while the pause path passes true.
     */
    private void startBackgroundMusic() {
        ((MainActivity) context).startStopMusicService(false);
    }

    /**
     * Worked example: 7 words played with 5 correct shows the level "8/", 5 correct and 2
     * incorrect.
     */
    private void setCurrentLevel() {
        int totalCoins = gameSharedPreferencesManager.getGameCoins();
        Logger.ErrorLog(TAG, "Total Coins : " + totalCoins);

        total_coins.setText(String.valueOf(totalCoins));
        _totalAttempts = gameSharedPreferencesManager.getWordsPlayed();
        // The label shows the number of the word about to be played, one more than the words
        // already played.
        gameLevel.setText(String.valueOf((_totalAttempts + 1)) + "/");
        _totalCorrect = gameBase.getCorrectAttempts();

        // A negative correct count displays as 0, but the incorrect count below still uses the raw
        // value.
        if (_totalCorrect < 0) {
            attempts.setText("0");
        } else {
            attempts.setText(String.valueOf(_totalCorrect));
        }

        int incorrectAtmpt = (_totalAttempts - _totalCorrect);
        incorrectAttempt.setText(String.valueOf(incorrectAtmpt));

        Log.e(TAG, "Attempts : " + _totalAttempts + " - - " + _totalCorrect);
        double newAverage = 0;
        // The average and pool change only when both counts are nonzero; otherwise the saved pool
        // and the average from getPoolIdAndAverage stay as they are.
        if (!(_totalCorrect == 0 || _totalAttempts == 0)) {
            newAverage = CalculateUserAverage.CalculateAverage(_totalCorrect, _totalAttempts);
            // Gets the new average, the previous average and the current pool; the returned pool
            // replaces the current one before the next word is fetched.
            _currentPoolId = CalculateUserAverage.GetRandomPoolSetCategory(newAverage, _currentAverage, _currentPoolId);
            _currentAverage = newAverage;
        }
        Log.e(TAG, "Set Current level -  New Average  - " + newAverage + "  - - Pool Id - " + _currentPoolId
                + " - - Current Average - " + _currentAverage);
    }

    /**
     * Worked example: for PLANET, positions 0, 2 and 4 show P, A and E, and positions 1, 3 and 5
     * become guess positions, starting at 1. A one-letter word leaves the list empty, get(0)
     * throws, and chooseGameToPlay's catch finishes the activity.
     */
    private void setAlternateText() {
        for (int i = 0; i < emptyTextViewSize; i++) {
            if (i % 2 == 0) {
                // add at index i simply appends, because the list starts empty and grows by one
                // per step.
                m_UserResponse.add(i, String.valueOf(WordToDisplay.charAt(i)));
                slotViews[i].setText(String.valueOf(WordToDisplay.charAt(i)));
            } else {
                m_GuessPositions.add(i);
                m_UserResponse.add(i, "");
            }
        }
        m_CurrentPosition = m_GuessPositions.get(0);
    }

    private void loadImages() {
        // The list must hold at least four entries, because the log line reads indexes 0 to 3
        // unconditionally; a null entry just leaves that image view unloaded.
        final ArrayList<byte[]> imageList = db.getAllBlobImages(String.valueOf(WordId));
        Logger.ErrorLog(TAG, "Blob Image : " + Arrays.toString(imageList.get(0)) + "\n" +
                Arrays.toString(imageList.get(1)) + "\n" + Arrays.toString(imageList.get(2)) + "\n" +
                Arrays.toString(imageList.get(3)));

        if (imageList.get(0) != null)
            loadBitmap(imageList.get(0), imageOne);

        if (imageList.get(1) != null)
            loadBitmap(imageList.get(1), imageTwo);

        if (imageList.get(2) != null)
            loadBitmap(imageList.get(2), imageThree);

        if (imageList.get(3) != null)
            loadBitmap(imageList.get(3), imageFour);
    }

    private void loadEmptyTextViews() {
        // Each slot's id equals its position, which displayWordAgain relies on to use one number
        // as both view id and list index.
        slotViews = new TextView[emptyTextViewSize];
        LayoutInflater in = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < emptyTextViewSize; i++) {
            View v = in.inflate(R.layout.customselectedword_layout, null);
            TextView tt = v.findViewById(R.id.selectedWordTextView);
            // onClick only handles ids 0 to 7, so slots past the eighth letter do not respond to
            // taps.
            tt.setId(i);
            slotViews[i] = tt;
            tt.setOnClickListener(this);
            Log.e(TAG, "TEXT VIEW ID: " + tt.getId());
            slotRow.addView(v);
        }
    }

    public synchronized void startTimer() {
        // A fresh round always starts from the full GAME_TIMER.
        startTimerService(GAME_TIMER, (AppCompatActivity) context);
    }

    /**
     * Stops the countdown service and adds Result_Fragment on top with LevelCompleted false and
     * Game_Pause true. Because it uses add rather than replace, this fragment stays underneath,
     * and its timer display keeps the seconds that resumeTimer reads.
     */
    private void doPauseAndResumeTimer() {
        stopTimerService((AppCompatActivity) context);
        ((MainActivity) context).startStopMusicService(true);
        Fragment result = new Result_Fragment();
        Bundle b = new Bundle();
        b.putBoolean("LevelCompleted", false);
        b.putBoolean("Game_Pause", true);
        result.setArguments(b);
        ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, result, "Result_Fragment").commit();
    }

    private void loadBottomTextViewsForGuessing() {
        topTileViews = new TextView[randomGeneratedTextViewSize];
        bottomTileViews = new TextView[randomGeneratedTextViewSize];
        // Worked example: a 15-character pool splits into 7 and 8 characters, and only the first 7
        // of the second half become tiles.
        String half1 = guessOption.substring(0, guessOption.length() / 2);
        String half2 = guessOption.substring(guessOption.length() / 2);
        Log.e(TAG, "Separated Words : " + half1 + "  -  " + half2);
        LayoutInflater in = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < randomGeneratedTextViewSize; i++) {
            View v = in.inflate(R.layout.customrandomword_layout, null);
            TextView tt = v.findViewById(R.id.randomWordTextView);
            tt.setText(String.valueOf(half1.charAt(i)));
            // Top tiles get ids 101 to 107 and bottom tiles 201 to 207, away from the slot ids 0
            // to n-1; textViewIds records these ids to find a tile again.
            tt.setId(i + 101);
            topTileViews[i] = tt;
            tt.setOnClickListener(this);
            topTileRow.addView(v);
        }

        for (int i = 0; i < randomGeneratedTextViewSize; i++) {
            View v = in.inflate(R.layout.customrandomword_layout, null);
            TextView tt = v.findViewById(R.id.randomWordTextView);
            tt.setText(String.valueOf(half2.charAt(i)));
            tt.setId(i + 201);
            bottomTileViews[i] = tt;
            tt.setOnClickListener(this);
            bottomTileRow.addView(v);
        }
    }

    @Override
    public void onClick(View view) {
        // Slot ids go to showTextAgain, tile ids go to setTextOnClick with the tile's letter, and
        // the two resource ids handle pause and the hint.
        switch (view.getId()) {
            case 0:
                showTextAgain(view.getId());
                break;
            case 1:
                showTextAgain(view.getId());
                break;
            case 2:
                showTextAgain(view.getId());
                break;
            case 3:
                showTextAgain(view.getId());
                break;
            case 4:
                showTextAgain(view.getId());
                break;
            case 5:
                showTextAgain(view.getId());
                break;
            case 6:
                showTextAgain(view.getId());
                break;
            case 7:
                showTextAgain(view.getId());
                break;
            case 101:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 102:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 103:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 104:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 105:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 106:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 107:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 108:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 201:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 202:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 203:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 204:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 205:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 206:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 207:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case 208:
                setTextOnClick(view.getId(), ((TextView) view).getText().toString());
                break;
            case R.id.game_timer:
                doPauseAndResumeTimer();
                break;
            // Toggling swaps the tile rows for the hint layout and back, changing the button icon
            // each time.
            case R.id.showHintLayout:
                if (isHintShown) {
                    showHintLayout.setImageResource(R.drawable.ic_help);
                    hint_layout.setVisibility(View.GONE);
                    topTileRow.setVisibility(View.VISIBLE);
                    bottomTileRow.setVisibility(View.VISIBLE);
                    isHintShown = false;
                } else {
                    isHintShown = true;
                    showHintLayout.setImageResource(R.drawable.ic_hint_grey);
                    hint_layout.setVisibility(View.VISIBLE);
                    topTileRow.setVisibility(View.GONE);
                    bottomTileRow.setVisibility(View.GONE);

                    // The hint sentence is read from the database each time the hint is opened.
                    String hint = db.getSentenceForHint(String.valueOf(WordId));
                    Logger.ErrorLog(TAG, "Word hint : " + hint);
                    wordHint.setText(hint);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clicks arrive on the UI thread, where runOnUiThread runs its action at once. So this method
     * and the nested runOnUiThread calls it makes run inline, in the order written.
     */
    public void setTextOnClick(final int id, final String value) {

        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once every open position is filled, further tile taps are ignored until a slot
                // is cleared.
                if (m_GuessPositions.size() > 0) {
                    updateKeyStrokes();
                    PlaySound_OnAction.playSoundOnUserAction(context, SoundType.TAP);
                    ((TextView) view.findViewById(id)).setVisibility(View.INVISIBLE);
                    slotViews[m_CurrentPosition].setText(value);
                    textViewIds[m_CurrentPosition] = id;
                    // Must run before ValidateResponse, which checks whether the open-position
                    // list is now empty.
                    onCharacterSelection(value);
                    ValidateResponse();
                }
            }
        });
    }

    /**
     * Worked example: with open positions 1, 3, 5 and current 1, a tapped letter fills position 1,
     * the list becomes 3, 5 and the current position moves to 3.
     */
    private void onCharacterSelection(String value) {
        m_UserResponse.set(m_CurrentPosition, value);
        if (m_GuessPositions.size() > 0)
            m_GuessPositions.remove(0);
        if (m_GuessPositions.size() > 0)
            m_CurrentPosition = m_GuessPositions.get(0);
    }

    private void ValidateResponse() {
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is checked while any position is still open.
                if (m_GuessPositions.size() == 0) {
                    // Joins every position in order, prefilled letters included, so the result has
                    // the same length as the word.
                    StringBuilder mainString = new StringBuilder();
                    for (int i = 0; i < m_UserResponse.size(); i++) {
                        mainString.append(m_UserResponse.get(i));
                    }

                    Log.e(TAG, "Size - " + mainString.toString());
                    // The comparison ignores case, so the tile letters may differ in case from the
                    // stored word.
                    if (mainString.toString().equalsIgnoreCase(WordToDisplay)) {
                        PlaySound_OnAction.playSoundOnUserAction(context, SoundType.SUCCESS);
                        onLevelCompleted(true);
                    } else {
                        // A wrong answer leaves all slots filled; the player must clear slots by
                        // tapping them before placing new letters.
                        onWrongAttempt();
                    }
                }
            }
        });
    }

    private void onWrongAttempt() {
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                shakeAnimation();
                if (gameSharedPreferencesManager.isVibration()) {
                    vibrate();
                }

                // Recorded for the word each time a full wrong answer is entered.
                gameBase.updateFailedAttempt(WordId);
                PlaySound_OnAction.playSoundOnUserAction(context, SoundType.WRONG);
            }
        });
    }

    private void vibrate() {

        // The pattern alternates off and on times starting with off. Repeating from index 0 gives
        // off 100, on 300, off 300, then off 100 and on until cut at 1000 ms: two buzzes.
        long[] pattern = {100, 300, 300};
        // Kept in a field so stopVibration can cancel it when the round ends.
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, 0);

        // The Handler is bound to the current thread's looper, so the cancel runs on the UI thread
        // a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vibrator.cancel();
            }
        }, 1000);

    }

    private void shakeAnimation() {
        // Clearing first restarts a shake that is still running, so quick repeated wrong answers
        // each shake again.
        slotRow.clearAnimation();
        slotRow.setAnimation(shake);
        slotRow.startAnimation(shake);
    }

    private void showTextAgain(final int id) {
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only odd positions can be cleared; even positions hold the prefilled letters.
                if (id % 2 != 0)
                    displayWordAgain(id);
            }
        });
    }

    private void displayWordAgain(int id) {
        TextView text = view.findViewById(id);
        // Tapping an empty slot does nothing.
        if (!text.getText().toString().equals("")) {
            PlaySound_OnAction.playSoundOnUserAction(context, SoundType.RETAP);
            text.setText("");
            onCharacterUnSelection(id);
            // The tile whose letter filled this position, recorded by setTextOnClick.
            int tileId = textViewIds[id];
            Log.e(TAG, "Remove size: " + tileId);
            TextView tile = view.findViewById(tileId);
            tile.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Worked example: with every slot of PLANET filled, clearing 5 and then 1 leaves 1, 5 after
     * sorting, so the next letter goes to 1.
     */
    private void onCharacterUnSelection(int position) {
        m_GuessPositions.add(position);

        m_UserResponse.set(position, "");
        // Sorting keeps the invariant that the next letter fills the leftmost empty slot.
        Collections.sort(m_GuessPositions);
        m_CurrentPosition = m_GuessPositions.get(0);
    }

    private String pickRemainingWord() {
        // Builds a 14-character string: random filler letters followed by the word. Worked
        // example: for CAT, fillerCount is 11 and letters are drawn from A to K except A and C,
        // then CAT is appended.
        int fillerCount = (14 - emptyTextViewSize);
        String Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";

        Random random = new Random();

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < fillerCount; i++) {
            // nextInt(fillerCount) only reaches the first fillerCount letters of the alphabet.
            int randInt = random.nextInt(fillerCount);
            // A letter found in the word is rejected and the step retried by decrementing i;
            // filler letters may repeat, and the check is case-sensitive.
            if (!WordToDisplay.contains(String.valueOf(Chars.charAt(randInt))))
                stringBuilder.append(Chars.charAt(randInt));
            else
                i--;
        }

        stringBuilder.append(WordToDisplay);

        return stringBuilder.toString();
    }

    private void updateKeyStrokes() {
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every accepted tile tap counts, and the total is written to the database at once
                // under the word id.
                totalKeyStrokes++;
                Log.e(TAG, "Update Key Stokes - " + totalKeyStrokes);
                db.updateTotalKeyStrokes(String.valueOf(WordId), String.valueOf(totalKeyStrokes));
            }
        });
    }

    public static String shuffleString(String string) {
        // Splitting on the empty string gives one-character strings; Arrays.asList wraps them in a
        // fixed-size list that shuffle can reorder in place.
        List<String> letters = Arrays.asList(string.split(""));
        Collections.shuffle(letters);
        String shuffled = "";
        for (String letter : letters) {
            shuffled += letter;
        }
        return shuffled;
    }

    private void onLevelCompleted(boolean isLevelCompleted) {
        Crashlytics.log(TAG + " : On Level Completion : " + isLevelCompleted + " : " + WordToDisplay);
        // Runs first, so the word-limit check below sees a count that includes this round.
        updateWordPlayedLevel();
        stopTimerService((AppCompatActivity) context);
        stopVibration();
        // Exact equality, so this branch runs only on the round that reaches the limit.
        if (_totalAttempts == Constants.WordsLimit) {
            Log.e(TAG, "Set Completed - " + _totalAttempts + " Average - " + (int) _currentAverage);
            // Truncated to int; getPoolIdAndAverage treats a stored 0 as no average.
            gameSharedPreferencesManager.setUserAverage((int) _currentAverage);
            // The demo counter advances on each completed set until it equals DEMO_PLAY_COUNTER.
            if (gameSharedPreferencesManager.getDemoSetCounter() != Constants.DEMO_PLAY_COUNTER)
                gameSharedPreferencesManager.demoSetCounter();
        }

        if (isLevelCompleted) {
            gameSharedPreferencesManager.updateGameCoins(1);
            // The correct-attempt count plus this win is saved as the simple-game total.
            int totalAttempts = gameBase.getCorrectAttempts();
            totalAttempts++;
            gameSharedPreferencesManager.setSimpleGameTotalAttempts(totalAttempts);
            String time = game_timer.getText().toString().trim();
            // Worked example: a display of 12 gives a solve time of 30 minus 12, that is 18
            // seconds.
            int newTime = (GAME_TIMER - Integer.parseInt(time));
            Log.e(TAG, "Completed Time: " + newTime);
            db.updateWordCompletionTime(String.valueOf(WordId), String.valueOf(newTime));
        } else {
            // Timed-out path: the skip counter goes up by one and the word is recorded as taking
            // the full GAME_TIMER.
            int skipNumber = gameSharedPreferencesManager.getSkipCounter();
            skipNumber++;
            gameSharedPreferencesManager.setSkipCounter(skipNumber);
            db.updateWordCompletionTime(String.valueOf(WordId), String.valueOf(GAME_TIMER));
        }
        // gameBase is told the outcome only after the counts and times above are stored.
        gameBase.LevelCompleteUpdateDetails(isLevelCompleted);
    }

    private void updateWordPlayedLevel() {
        // The pre-increment yields the new value, which is assigned back, so the count rises by
        // exactly one.
        _totalAttempts = ++_totalAttempts;
        gameSharedPreferencesManager.setWordsPlayed(_totalAttempts); // Each time add 1 to record total attempts.
    }

    public void stopVibration() {
        // Null when vibrate never ran during this fragment's life.
        if (vibrator != null)
            vibrator.cancel();
    }

    public synchronized void resumeTimer(final AppCompatActivity appCompatActivity) {
        // Restarts the countdown from the seconds left on the display; a padded value such as 07
        // parses as 7.
        String timer = game_timer.getText().toString();
        startTimerService(Integer.valueOf(timer), appCompatActivity);
    }

    private void createTimerReceiver() {
        try {
            mTimerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Ticks carry the seconds left under timer_value.
                    if (intent.getAction().equals("game_timer_task")) {

                        // A missing extra reads as 0 and is treated as the timer running out.
                        int data = intent.getIntExtra("timer_value", 0);

                        // Worked example: 0 ends the round unsolved, 15 shows 15, and 7 shows 07
                        // in red.
                        if (data == 0)
                            onLevelCompleted(false);
                        else if (data >= 10)
                            game_timer.setText(String.valueOf(data));
                        else {
                            game_timer.setTextColor(context.getResources().getColor(R.color.red));
                            game_timer.setText("0" + String.valueOf(data));
                        }
                    } else {
                        Logger.ErrorLog(TAG, "Intent Not Data");
                    }
                }
            };
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    private void startTimerService(int timerValue, AppCompatActivity activity) {
        Logger.ErrorLog(TAG, "Timer Value : " + timerValue);
        // Every timer command goes to BackgroundIntentService through its key extra;
        // is_result_timer false marks this as the game countdown.
        Intent intent = new Intent(activity, BackgroundIntentService.class);
        intent.putExtra("key", "start_game_timer");
        intent.putExtra("timer_value", timerValue);
        intent.putExtra("is_result_timer", false);
        activity.startService(intent);
    }

    public void stopTimerService(AppCompatActivity activity) {
        try {
            Intent intent = new Intent(activity, BackgroundIntentService.class);
            // One command both pauses and stops the countdown.
            intent.putExtra("key", "pause_stop_timer_task");
            activity.startService(intent);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.ErrorLog(TAG, "onResume");
        // Registered only while resumed, so ticks sent while paused are not received.
        LocalBroadcastManager.getInstance(context).registerReceiver(mTimerReceiver,
                new IntentFilter("game_timer_task"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.ErrorLog(TAG, "onSaveInstanceState");
        // Saves the seconds shown on the timer; parseInt needs the display to hold only digits.
        outState.putInt("curChoice", Integer.parseInt(game_timer.getText().toString()));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            timerValue = savedInstanceState.getInt("curChoice", 0);
            Logger.ErrorLog(TAG, "Saved Value : " + timerValue);
        } else {
            Logger.ErrorLog(TAG, "Saved timer value null");
        }
    }

    @Override
    public void onPause() {
        // The shared database handler is closed on every pause.
        if (db != null)
            db.close();
        setListenersNull();
        // Pairs with the registration in onResume.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mTimerReceiver);
        super.onPause();
    }

    /**
     * Recycles every non-null bitmap in the array; a recycled bitmap must not be drawn again.
     */
    private void recycleBitmap(Bitmap[] bitmap) {
        for (Bitmap bmp : bitmap) {
            if (bmp != null) {
                bmp.recycle();
            }
        }
    }

    private void setListenersNull() {
        game_timer.setOnClickListener(null);
        showHintLayout.setOnClickListener(null);
        // The rows are null, or only partly built, when no word was loaded or its build failed.
        if (slotViews != null)
            for (TextView textView : slotViews)
                textView.setOnClickListener(null);

        if (topTileViews != null)
            for (TextView textView : topTileViews)
                if (textView != null)
                    textView.setOnClickListener(null);

        if (bottomTileViews != null)
            for (TextView textView : bottomTileViews)
                if (textView != null)
                    textView.setOnClickListener(null);
    }

    private void loadBitmap(byte[] imageData, ImageView imageView) {
        // A new decode task starts unless the same byte array is already being decoded for this
        // view.
        if (cancelPotentialWork(imageData, imageView)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            // The default image is set as the background, so it shows behind the view until the
            // decoded bitmap is set as its image.
            imageView.setBackgroundResource(R.drawable.ic_default);

            // Since API 11, execute runs tasks one after another on a single background thread, so
            // the four images decode in turn.
            task.execute(imageData);
        } else {
            Crashlytics.log(TAG + " : loadBitmap failed : " + Arrays.toString(imageData));
            Logger.ErrorLog(TAG, "loadBitmap failed : " + Arrays.toString(imageData));
        }
    }

    public static boolean cancelPotentialWork(byte[] data, ImageView imageView) {
        // A running task is found only when the view's drawable is an AsyncDrawable.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final byte[] bitmapData = bitmapWorkerTask.data;
            // Compares array references, not contents. A task's data is null until doInBackground
            // runs, so a task that has not started yet is always cancelled.
            if (bitmapData != data) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                Logger.ErrorLog(TAG, " : The same work is already in progress");
                Crashlytics.log(TAG + " : The same work is already in progress");
                return false;
            }
        } else {
            Crashlytics.log(TAG + " : No task associated with the ImageView, or an existing task was cancelled");
            Logger.ErrorLog(TAG, " : No task associated with the ImageView, or an existing task was cancelled");
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            Logger.ErrorLog(TAG, "imageView not  null");
            Drawable drawable = imageView.getDrawable();
            // Any other drawable, including a decoded BitmapDrawable, means no task is tied to the
            // view.
            if (drawable instanceof AsyncDrawable) {
                Logger.ErrorLog(TAG, "drawable instace not  null");
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            } else {
                Crashlytics.log(TAG + " : BitmapWorkerTask instance is not AsyncDrawable ");
                Logger.ErrorLog(TAG, " : BitmapWorkerTask instance is not AsyncDrawable ");
            }
        } else {
            Crashlytics.log(TAG + " : BitmapWorkerTask ImageView is null");
            Logger.ErrorLog(TAG, " : BitmapWorkerTask ImageView is null");
        }
        return null;
    }

    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // LruCache rejects null values; undecodable images are simply not cached
        if (bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    private Bitmap getBitmapFromMemCache(String key) {
        // Returns null on a miss.
        return mMemoryCache.get(key);
    }

    private static class AsyncDrawable extends BitmapDrawable {
        /**
         * A weak reference, so the drawable does not keep a finished or cancelled task alive.
         */
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<>(bitmapWorkerTask);
        }

        BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private class BitmapWorkerTask extends AsyncTask<byte[], Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        public byte[] data;

        BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage
            // collected
            imageViewReference = new WeakReference<>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(byte[]... params) {
            // Stored so cancelPotentialWork can compare this task's input with a new request.
            data = params[0];

            final Bitmap bitmap = ImageUtils.convertByteToBitmap(data);
            // The key is the array's type name and identity hash, so two arrays with the same
            // bytes get different entries.
            addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
            Logger.ErrorLog(TAG, "doInBackground :" + bitmap);

            return bitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task gets onCancelled instead of this method, so a replaced decode never
            // sets its bitmap; with a null bitmap the view keeps the default background.
            if (bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    Crashlytics.log(TAG + " : BitmapWorkerTask Async imageView null");
                    Logger.ErrorLog(TAG, " : BitmapWorkerTask Async imageView null");
                }

            } else {
                Crashlytics.log(TAG + " : BitmapWorkerTask Async bitmap null");
                Logger.ErrorLog(TAG, " : BitmapWorkerTask Async bitmap null");
            }
        }
    }
}
