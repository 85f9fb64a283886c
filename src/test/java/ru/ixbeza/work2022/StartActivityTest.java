package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class StartActivityTest {
    @Test
    public void freshInstallOpensRules() {
        assertTrue(new App().start() instanceof RulesActivity);
    }

    @Test
    public void firstRunRegistersThenSecondRunGoesStraightToMain() {
        App app = new App();
        MainActivity main = FirstRun.toMain(app, "First_Run" + System.nanoTime() % 100000);
        assertNotNull("MainActivity after the nick", main);
        String header = ((TextView) main.findViewById(R.id.textviewNickName)).getText().toString();
        assertTrue(header, header.startsWith("first_run"));
        String id = ((TextView) main.findViewById(R.id.textviewIDUser)).getText().toString();

        App again = new App();
        assertTrue(again.start() instanceof MainActivity);
        App.waitFor("the nick from the server", () -> header.equals(((TextView) again.top().findViewById(R.id.textviewNickName)).getText().toString()));
        assertEquals(id, ((TextView) again.top().findViewById(R.id.textviewIDUser)).getText().toString());
    }
}
