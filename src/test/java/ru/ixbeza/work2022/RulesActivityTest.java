/*
 * Checks the rules screen. With its open-at-start flag set, each of the five knife icons must end
 * at a 360° rotation. Next must finish the screen with result code 9 and clear the flag. A later
 * launch must label the same button Close.
 */
package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import ru.ixbeza.work2022.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class RulesActivityTest {
    @Test
    public void knivesSpinAndNextClearsTheStartSettingAndReturns9() {
        App app = new App();
        Settings.setBoolean(App.context(), "Settings-OPEN_RULES_APP_WHEN_START_APP", true);
        // The flag set just above is what makes the first launch show Next rather than Close.
        RulesActivity rules = app.launch(new Intent(App.context(), RulesActivity.class));
        // each knife turns a full turn (Robolectric plays an endless animation twice)
        for (int id : new int[] {R.id.iconKnife1, R.id.iconKnife2, R.id.iconKnife3, R.id.iconKnife4, R.id.iconKnife5})
            assertEquals(360f, rules.findViewById(id).getRotation(), 0.01f);

        rules.findViewById(R.id.buttonNext).performClick();
        // Result code 9 is what the caller receives when the rules are done.
        assertEquals(9, shadowOf(rules).getResultCode());
        assertFalse(Settings.getBoolean(App.context(), "Settings-OPEN_RULES_APP_WHEN_START_APP"));
        // The flag is now false, so this launch shows the button as Close.
        rules = app.launch(new Intent(App.context(), RulesActivity.class));
        assertEquals(rules.getString(R.string.Close), ((Button) rules.findViewById(R.id.buttonNext)).getText().toString());
    }
}
