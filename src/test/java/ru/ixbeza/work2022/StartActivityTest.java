/*
 * Checks where app launches lead and how the user's identity is kept. A fresh install must open
 * the rules. A first run through FirstRun.toMain registers a nick, and a second launch then goes
 * straight to main with the same nick and ID. Backed-up IDs in shared Documents must survive a
 * wipe of the app's own data and permissions, and must be sent again at the next registration so
 * the same user ID comes back.
 */
package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import host.ServerProcess;
import ru.ixbeza.lib.Lib;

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
        // The nick was typed as "First_Run…", but the header must show "first_run", so the stored
        // nick is expected in lowercase.
        assertTrue(header, header.startsWith("first_run"));
        String id = header(main, R.id.textviewIDUser);

        App again = new App();
        assertTrue(again.start() instanceof MainActivity);
        // The nick comes from the server after start, so the test waits until the new main screen
        // shows it.
        App.waitFor("the nick from the server", () -> header.equals(header(again.top(), R.id.textviewNickName)));
        assertEquals(id, header(again.top(), R.id.textviewIDUser));
    }

    @Test
    public void idsAreBackedUpInSharedStorageAndKeptAfterAReinstall() {
        String nick = "backup" + System.nanoTime() % 100000;
        String id = header(FirstRun.toMain(new App(), nick), R.id.textviewIDUser);
        Context c = App.context();
        File documents = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOCUMENTS);
        File work = new File(documents, "ru.ixbeza.work2022"), pay = new File(documents, "ru.ixbeza.loginqr");
        // Both backup files, one per app folder, must be written before the IDs are read back.
        App.waitFor("the backup files", () -> new File(work, "backupid.txt").exists() && new File(pay, "backupid.txt").exists());
        int idUser = Lib.getIDUserFromFile(c, work.getPath()), idPay = Lib.getIDUserFromFile(c, pay.getPath());
        // The ID header is the YourID string, a space and the number. For example, user 42 gives
        // "<YourID> 42".
        assertEquals(id, c.getString(R.string.YourID) + " " + idUser);
        assertTrue(idPay > 0);

        // a reinstall: the app's own data and permissions are gone, shared storage is kept
        for (String db : c.databaseList()) c.deleteDatabase(db);
        // Together with the database loop above, this removes the app's stored nick and flags, so
        // only the shared-storage backups remain.
        c.deleteSharedPreferences("Settings");
        org.robolectric.Shadows.shadowOf((android.app.Application) c).denyPermissions(FirstRun.ALL);
        MainActivity again = FirstRun.toMain(new App(), nick);
        // The trailing newline makes a longer pay ID fail to match. For example, iduser_pay=12
        // would not pass for a logged 123.
        assertTrue(ServerProcess.log().contains("new user asked with iduser=" + idUser + " iduser_pay=" + idPay + "\n"));
        assertEquals(id, header(again, R.id.textviewIDUser));
    }

    /** A text of the drawer's header. */
    static String header(android.app.Activity main, int id) {
        // Header 0 is the drawer's first header view, which holds the nick and ID texts.
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(id)).getText().toString();
    }
}
