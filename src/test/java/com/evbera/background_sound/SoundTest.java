/*
 * Robolectric tests of both sound paths. The music service that MainActivity starts must loop
 * while the music setting is on, and stop itself with no player while it is off. Each SoundType
 * must play a distinct source through PlaySound_OnAction, and nothing while game sound is off. The
 * MediaPlayer shadow records every source a player is given in played.
 */
package com.evbera.background_sound;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.evbera.main.Game_Application;
import com.evbera.main.MainActivity;
import com.evbera.preference_manager.SharedPreferences_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music service that the game starts, and the action sounds, follow the settings. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same preferences the music service reads on each start.
     */
    private final SharedPreferences_Manager prefs = Game_Application.getInstance().getPrefManager("GameSharedPreferences");
    private final List<Object> played = new ArrayList<>();

    @Before
    public void setUp() {
        // The provider is called whenever a shadowed player gets a data source. It gives a 1000 ms
        // length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private Intent musicStartedByGame() {
        // commit writes synchronously, so the value is stored before the game is built.
        app.getSharedPreferences("GameSharedPreferences", 0).edit().putInt("SimpleGameCurrentWordId", 1).commit();
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        game.pause().stop().destroy(); // its timer receivers would outlive this test
        Intent started;
        // This drains the started-service queue in order and skips intents meant for other
        // services.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(BackgroundMusic_Service.class.getName())) {
                return started;
            }
        }
        throw new AssertionError("music not started");
    }

    @Test
    public void gameStartsLoopingMusicUnlessSwitchedOff() {
        Intent intent = musicStartedByGame();
        // The intent the game sent is replayed into a fresh service with start id 1.
        ServiceController<BackgroundMusic_Service> music = Robolectric.buildService(BackgroundMusic_Service.class, intent).create().startCommand(0, 1);
        // The private field is read by reflection, so renaming it in the service breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(music.get(), "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        music.destroy();

        prefs.updateBackgroundMusic(false);
        // A new instance with the music off must stop itself and never create a player.
        ServiceController<BackgroundMusic_Service> off = Robolectric.buildService(BackgroundMusic_Service.class, intent).create().startCommand(0, 2);
        assertTrue(shadowOf(off.get()).isStoppedBySelf());
        assertEquals(null, ReflectionHelpers.getField(off.get(), "mediaPlayer"));
    }

    @Test
    public void eachActionPlaysItsOwnSoundWhileGameSoundIsOn() {
        for (SoundType type : SoundType.values()) {
            PlaySound_OnAction.playSoundOnUserAction(app, type);
        }
        assertEquals(SoundType.values().length, played.size());
        // A set the same size as the list means no two sound types share a source.
        assertEquals(SoundType.values().length, new java.util.HashSet<>(played).size());

        // Clearing played leaves only sounds played after game sound is switched off to count.
        played.clear();
        prefs.updateGameSound(false);
        PlaySound_OnAction.playSoundOnUserAction(app, SoundType.SUCCESS);
        assertEquals(0, played.size());
    }
}
