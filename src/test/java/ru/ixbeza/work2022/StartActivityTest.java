package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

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
        String header = header(main, R.id.textviewNickName);
        assertTrue(header, header.startsWith("first_run"));
        String id = header(main, R.id.textviewIDUser);

        App again = new App();
        assertTrue(again.start() instanceof MainActivity);
        App.waitFor("the nick from the server", () -> header.equals(header(again.top(), R.id.textviewNickName)));
        assertEquals(id, header(again.top(), R.id.textviewIDUser));
    }

    /** A text of the drawer's header. */
    static String header(android.app.Activity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }
}
