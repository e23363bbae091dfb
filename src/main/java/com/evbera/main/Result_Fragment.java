/*
 * Shows the screen that follows a round, in one of three forms: a success tick with a countdown
 * when the level is completed, a time-up screen with the correct word and a countdown, or a pause
 * screen. The arguments "LevelCompleted", "Game_Pause" and "CorrectWord" choose the form in
 * checkResultType, which runs only after initViews has bound the views and created the Timer. When
 * the countdown reaches zero, or the user taps the layout, the fragment removes itself by the tag
 * "Result_Fragment" and either asks MainActivity to replace the fragment or resumes the paused
 * game. A local broadcast receiver is registered only between onResume and onPause, and can also
 * update or finish the countdown from "game_timer_task" broadcasts.
 */
package com.evbera.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbera.R;
import com.evbera.custom_view.SuccessTickView;
import com.evbera.helper.OptAnimationLoader;
import com.evbera.intent_service.BackgroundIntentService;
import com.evbera.utils.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class Result_Fragment extends Fragment {

    /**
     * Views and animations for the success tick, used only when the level is completed.
     */
    private Animation mSuccessBowAnim;
    private FrameLayout mSuccessFrame;
    private SuccessTickView mSuccessTick;
    private View mSuccessLeftMask;
    private View mSuccessRightMask;
    private AnimationSet mSuccessLayoutAnimSet;

    private static final String TAG = Result_Fragment.class.getSimpleName();


    private TextView tapToContinue;
    /**
     * Saved in onAttach and later cast to AppCompatActivity and MainActivity, so the host activity
     * must be a MainActivity.
     */
    private Context context;
    private View view;
    /**
     * Static, so MainActivity.onPause cancels the countdown on screen through any instance.
     */
    private static Timer timer;
    private TextView countdownTimer;
    private ImageView timeupImage;
    private boolean isLevelCompleted = false;
    /**
     * Set only when the level is not completed; the tap handler reads it to choose between
     * resuming the game and moving on.
     */
    private boolean isGamePause = false;
    private TextView mTitleTextView;
    private TextView loadingText;
    private TextView correctWord;
    private RelativeLayout mainLayout;
    /**
     * Each countdown tick shows this value and then decrements it, so the ticks at 0 s, 1 s and 2
     * s show 3, 2 and 1, and the tick at 3 s finds 0 and finishes the screen.
     */
    private int TimeCounter = 3;
    private BroadcastReceiver mTimerReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.result_fragment, container, false);
        // initViews must run first, because checkResultType uses the views, the arguments flag and
        // the Timer that it sets up.
        initViews();
        // The receiver is built here so that it exists before onResume registers it.
        createTimerReceiver();
        checkResultType();
        // Installs a tap listener on the root layout; nothing is removed at this point.
        removeFragment();
        return view;
    }


    /**
     * Sets text, images and visibility for the chosen form; the completed and time-up forms start
     * the countdown, but the pause form stays up until tapped.
     */
    private void checkResultType() {
        if (isLevelCompleted) {
            tapToContinue.setText(getString(R.string.tap_to_continue));
            mTitleTextView.setText(getString(R.string.correct));
            timeupImage.setVisibility(View.GONE);
            mSuccessFrame.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            countdownTimer.setVisibility(View.VISIBLE);
            String word = getArguments().getString("CorrectWord");
            correctWord.setText(word);
            correctWord.setVisibility(View.GONE);
            startSuccessAnimation();
            startCountdown();

        } else {

            // Bundle.getBoolean returns false for a missing key, so without "Game_Pause" the
            // time-up form is shown.
            isGamePause = getArguments().getBoolean("Game_Pause");

            if (isGamePause) {
                tapToContinue.setText(getString(R.string.resume));
                correctWord.setVisibility(View.GONE);

                mSuccessFrame.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                countdownTimer.setVisibility(View.GONE);
                timeupImage.setBackgroundResource(R.drawable.ic_pause);
                timeupImage.setVisibility(View.VISIBLE);
                mTitleTextView.setText(getString(R.string.pause));
            } else {
                tapToContinue.setText(getString(R.string.tap_to_continue));
                String word = getArguments().getString("CorrectWord");
                correctWord.setText(word);

                countdownTimer.setVisibility(View.VISIBLE);
                correctWord.setVisibility(View.VISIBLE);
                loadingText.setVisibility(View.VISIBLE);
                mTitleTextView.setText(getString(R.string.time_up));
                timeupImage.setBackgroundResource(R.drawable.timeup);
                timeupImage.setVisibility(View.VISIBLE);

                mSuccessFrame.setVisibility(View.GONE);
                startCountdown();
            }
        }
    }

    private void initViews() {

        // A fresh Timer is needed each time the view is created, because a cancelled Timer cannot
        // schedule tasks again; the static field then holds the timer of the most recently created
        // view.
        timer = new Timer();
        isLevelCompleted = getArguments().getBoolean("LevelCompleted");
        mainLayout = view.findViewById(R.id.result_fragment_layout);
        timeupImage = view.findViewById(R.id.timeup_image);
        mTitleTextView = view.findViewById(R.id.result_textview);
        loadingText = view.findViewById(R.id.loadingText);
        correctWord = view.findViewById(R.id.correct_word);
        tapToContinue = view.findViewById(R.id.tap_to_continue);
        countdownTimer = view.findViewById(R.id.countdownText);

        mSuccessFrame = view.findViewById(R.id.success_frame);
        mSuccessTick = mSuccessFrame.findViewById(R.id.success_tick);
        mSuccessLeftMask = mSuccessFrame.findViewById(R.id.mask_left);
        mSuccessRightMask = mSuccessFrame.findViewById(R.id.mask_right);
        // The mask resource is cast to AnimationSet and read by index 0 and 1, so it must contain
        // at least two child animations.
        mSuccessBowAnim = OptAnimationLoader.loadAnimation(getActivity(), R.anim.success_bow_roate);
        mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(getActivity(), R.anim.success_mask_layout);
    }

    private void removeFragment() {
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the countdown first, so a tick that is already scheduled cannot also
                // call replaceFragment after the tap.
                stopTimer();
                Fragment resultFragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("Result_Fragment");
                if (resultFragment != null) {

                    // Pausing calls resumeTimer on a newly created Game_Fragment with the
                    // activity; every other form moves on through replaceFragment.
                    if (isGamePause) {
                        ((MainActivity) context).startStopMusicService(false);
                        new Game_Fragment().resumeTimer((AppCompatActivity) context);
                    } else {
                        ((MainActivity) context).replaceFragment(context);
                    }
                    ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
                }
            }
        });
    }

    private void startSuccessAnimation() {
        // Child 0 of the set animates the left mask and child 1 the right mask.
        mSuccessLeftMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(0));
        mSuccessRightMask.startAnimation(mSuccessLayoutAnimSet.getAnimations().get(1));
        // After 100 ms the tick appears and draws itself, and the right mask switches to the bow
        // rotation; new Handler() binds to the calling thread's looper, which is the main thread
        // here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSuccessTick.setVisibility(View.VISIBLE);
                mSuccessTick.startTickAnim();
                mSuccessRightMask.startAnimation(mSuccessBowAnim);
            }
        }, 100);
    }


    private void startCountdown() {
        // Starts with no delay and repeats every 1000 ms; TimerTask runs on the timer's own
        // thread, so each tick is posted to the UI thread before it touches views.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TimeCounter == 0) {
                            // Cancels the timer at zero so that no further ticks run after the
                            // fragment is removed.
                            stopTimer();
                            Fragment resultFragment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("Result_Fragment");
                            if (resultFragment != null) {
                                ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
                            }
                            ((MainActivity) context).replaceFragment(context);
                        } else {
                            // The int is concatenated into a String, because setText(int) would
                            // treat the number as a string resource id.
                            countdownTimer.setText("" + TimeCounter);
                            TimeCounter--;
                        }

                    }
                });
            }
        }, 0, 1000);
    }

    public void stopTimer() {
        if (timer != null) {
            // Calling Timer.cancel more than once has no further effect, so both the tap handler
            // and the zero tick can call this.
            timer.cancel();
        }
    }

    private void createTimerReceiver() {
        mTimerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered with a filter for this action only, so the else
                // branch logs any other intent that reaches it.
                if (intent.getAction().equals("game_timer_task")) {
                    // A missing extra defaults to 0, which finishes the screen the same way the
                    // local countdown does.
                    int timerValue = intent.getIntExtra("timer_value", 0);
                    Logger.ErrorLog(TAG, "Broadcast value : " + timerValue);
                    if (timerValue == 0) {
                        Fragment resultFragment = getActivity().getSupportFragmentManager().findFragmentByTag("Result_Fragment");
                        if (resultFragment != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().remove(resultFragment).commit();
                        }
                        ((MainActivity) getActivity()).replaceFragment(getActivity());

                    } else {
                        countdownTimer.setText("" + timerValue);
                    }
                } else {
                    Logger.ErrorLog(TAG, "Intent Not Data");
                }


            }
        };
    }


    private void startTimerService(int timerValue, AppCompatActivity activity) {
        Logger.ErrorLog(TAG, "Timer Value : " + timerValue);
        // Asks BackgroundIntentService to run the result countdown, passing the starting value
        // under "timer_value" and the command under "key".
        Intent intent = new Intent(activity, BackgroundIntentService.class);
        intent.putExtra("key", "start_result_timer");
        intent.putExtra("timer_value", timerValue);
        activity.startService(intent);
    }

    public void stopTimerService(AppCompatActivity activity) {
        // Sends the stop command to the same service through the "key" extra.
        Intent intent = new Intent(activity, BackgroundIntentService.class);
        intent.putExtra("key", "stop_result_timer_task");
        activity.startService(intent);
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so broadcasts reach this
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mTimerReceiver);
        super.onPause();
        Logger.ErrorLog(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.ErrorLog(TAG, "onResume");
        LocalBroadcastManager.getInstance(context).registerReceiver(mTimerReceiver,
                new IntentFilter("game_timer_task"));
    }
}
