/*
 * Robolectric tests for Settings_Result_Activity opened with GameResult false. They check that the
 * four switches are saved to preferences and that the unlock button goes through SignInActivity to
 * a server sign-in, a word sync and NewSetsWord_Activity. They also check the toast for a blank or
 * cancelled sign-in, and that rebinding a recycled grid row saves nothing. signIn is static and
 * package-visible, so RegisterTest drives its own button through the same steps.
 */
package com.evbera.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.evbera.R;
import com.evbera.preference_manager.SharedPreferences_Manager;
import com.google.android.gms.auth.api.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.GameServer;

import static com.evbera.TestHelpers.nextStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings switches, and unlock through sign-in to the new-set screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");

    private Settings_Result_Activity open() {
        // GameResult false is what StartMenuTest sees the start menu's settings button send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Settings_Result_Activity.class).putExtra("GameResult", false);
        Settings_Result_Activity activity = Robolectric.buildActivity(Settings_Result_Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void switchesAreSaved() {
        Settings_Result_Activity activity = open();
        GridView grid = activity.findViewById(R.id.settings_listview);
        // The grid holds four rows, each expected to start switched on.
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            ViewGroup row = (ViewGroup) grid.getAdapter().getView(i, null, grid);
            SwitchCompat toggle = row.findViewById(R.id.settings_switch);
            assertTrue(toggle.isChecked());
            // Rows 0 to 3 become off, on, off, on, which getSavedSettings must then return in
            // order.
            toggle.setChecked(i % 2 == 1);
        }
        assertEquals(Arrays.asList(false, true, false, true), prefs.getSavedSettings());
        // With no user saved, the next button offers unlock.
        assertEquals(activity.getString(R.string.unlock), ((Button) activity.findViewById(R.id.next_button)).getText().toString());
    }

    /** Clicks the button, fills the sign-in stand-in's form and hands its answer back. */
    static void signIn(Activity activity, int button, String email, String name) {
        activity.findViewById(button).performClick();
        // The intent the click started for a result; clearing the queue stops nextStartedActivity
        // in the caller from returning it later.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        assertEquals(SignInActivity.class.getName(), asked.getComponent().getClassName());
        SignInActivity screen = Robolectric.buildActivity(SignInActivity.class, asked).setup().get();
        // The indices depend on SignInActivity's layout: fields 0 and 1 take email and name, and
        // the second child of child 2 is the button pressed.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(email);
        ((EditText) form.getChildAt(1)).setText(name);
        ((ViewGroup) form.getChildAt(2)).getChildAt(1).performClick();
        // Passing the original intent back lets Robolectric match its request code, so
        // activity.onActivityResult receives the screen's result code and data.
        shadowOf(activity).receiveResult(asked, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void unlockSignsInSyncsAndOpensNewSet() throws Exception {
        GameServer server = GameServer.start();
        try {
            // Gives the device id a known value before the sign-in reaches the server.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
            Settings_Result_Activity activity = open();
            signIn(activity, R.id.next_button, "ann@example.org", "Ann");
            Intent next = nextStartedActivity(activity);
            assertEquals(NewSetsWord_Activity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("isSyncAll", false));
            // The stored user takes id "1", plus the typed name and email.
            assertEquals("1|Ann|ann@example.org", prefs.getUser().getUserId() + "|" + prefs.getUser().getUserName() + "|" + prefs.getUser().getUserEmail());
            assertEquals("ann@example.org", server.players.get(0).email);
            assertTrue(prefs.isSynchronisationComplete());
            assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/game/getuserwords")));
            // After starting the new-set screen, the settings screen finishes itself.
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyOrCancelledSignInShowsItsMessage() {
        Settings_Result_Activity activity = open();
        // A blank email is expected to be treated as a failed sign-in.
        signIn(activity, R.id.next_button, " ", "Ann");
        assertEquals("Failed to Sign In. Try again.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A cancelled result with null data, under request code 9001, must give the same toast.
        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals("Failed to Sign In. Try again.", ShadowToast.getTextOfLatestToast());
        // Neither failure saves a user or opens another screen.
        assertEquals(null, prefs.getUser());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRecycledRowSavesNothingWhenBound() {
        // Sound is switched off first, so a wrong save during binding would change the stored
        // list.
        prefs.updateGameSound(false);
        GridView grid = open().findViewById(R.id.settings_listview);
        View row = grid.getAdapter().getView(0, null, grid);
        // Rebinding row 0's view for row 1 must not save anything through the switch's old state.
        grid.getAdapter().getView(1, row, grid);
        assertEquals(Arrays.asList(true, false, true, true), prefs.getSavedSettings());
        // The recycled view now shows row 1's stored state, which is off.
        assertFalse(((SwitchCompat) row.findViewById(R.id.settings_switch)).isChecked());
    }
}
