/*
 * Checks the settings screen. The switches must show the stored sound and ad values. Back must
 * finish with result 13 and leave the stored values alone, while Save must finish with result 7
 * and store the toggled ones. With sound and ad both saved off, the arena must have no sound
 * object, offer no ad panel after a middle-or-high touch, and keep playing.
 */
package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import ru.ixbeza.lib.Settings.Settings;
import ru.ixbeza.work2022.Ad.Play;
import ru.ixbeza.work2022.Games.ArenaActivity;
import ru.ixbeza.work2022.Settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class SettingsActivityTest {
    private static SettingsActivity open(App app) {
        return app.launch(new Intent(App.context(), SettingsActivity.class));
    }

    /**
     * Flips both switches without saving, so the button pressed next decides whether the change is
     * kept.
     */
    private static void toggleBoth(SettingsActivity settings) {
        ((CompoundButton) settings.findViewById(R.id.switchSound)).toggle();
        ((CompoundButton) settings.findViewById(R.id.switchAd)).toggle();
    }

    @Test
    public void switchesShowTheStoredValuesSaveStoresAndBackDoesNot() {
        App app = new App();
        Settings.setBoolean(App.context(), "Settings-SOUND", false);
        SettingsActivity settings = open(app);
        assertFalse(((CompoundButton) settings.findViewById(R.id.switchSound)).isChecked());
        // AD is not set in this test, yet its switch must start on.
        assertTrue(((CompoundButton) settings.findViewById(R.id.switchAd)).isChecked());

        toggleBoth(settings);
        settings.findViewById(R.id.buttonBack).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(13, shadowOf(settings).getResultCode());
        // After Back the values are still as before the toggle: sound is off and ad is on.
        assertTrue(!Settings.getBoolean(App.context(), "Settings-SOUND") && Settings.getBoolean(App.context(), "Settings-AD"));

        settings = open(app);
        toggleBoth(settings);
        settings.findViewById(R.id.buttonSave).performClick();
        assertTrue(settings.isFinishing());
        assertEquals(7, shadowOf(settings).getResultCode());
        // Toggling from off/on gives on/off, and Save must store both.
        assertTrue(Settings.getBoolean(App.context(), "Settings-SOUND") && !Settings.getBoolean(App.context(), "Settings-AD"));
    }

    @Test
    public void withAdAndSoundOffTheGameOffersNothingAndIsSilent() {
        App app = new App();
        SettingsActivity settings = open(app);
        // Toggling from the starting values must leave both sound and ad off once saved.
        toggleBoth(settings);
        settings.findViewById(R.id.buttonSave).performClick();

        ArenaActivity arena = app.launch(new Intent(App.context(), ArenaActivity.class));
        // With sound off, the arena's mSound field must stay null.
        assertNull("no sound", App.field(arena, "mSound"));
        Play.touchMiddleOrHigh(arena);
        assertNull("no offer", Play.panel(arena));
        // With ads off, touching a middle or high target must neither open an offer panel nor stop
        // play.
        assertFalse("play goes on", Play.stopped(arena));
    }
}
