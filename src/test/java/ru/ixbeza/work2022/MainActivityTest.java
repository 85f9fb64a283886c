/*
 * Runs two end-to-end checks of the main screen. The first seeds a finished game through
 * Game.InsertDBInt and a crash file from an uncaught exception. It then starts the app again and
 * expects one new visit in the server log, the error file uploaded and removed with its message
 * escaped, and the user's record listed with its score and flag. The second writes three games,
 * targets and ad views straight into DBWork and checks that duplicate IDs are refused. Each stored
 * item must then be uploaded exactly once.
 */
package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import host.ServerProcess;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.work2022.Ad.LookAd;
import ru.ixbeza.work2022.Games.Game;
import ru.ixbeza.work2022.Games.Target;
import ru.ixbeza.work2022.SQLite.DBWork;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class MainActivityTest {
    @Test
    public void startSendsVisitAndErrorsThenShowsRecords() throws Exception {
        App app = new App();
        // The suffix keeps nicks apart between runs that share one server log. For example,
        // nanoTime 123456789 gives 123456789 % 100000 = 56789, so the nick is "rec_56789".
        String nick = "rec_" + System.nanoTime() % 100000;
        FirstRun.toMain(app, nick);
        // a finished game kept on the phone, as GameActivity saves it: one touched low target
        Game game = new Game();
        game.generateID();
        Target target = new Target(1);
        target.generateID();
        target.setIDGame(game.getID());
        target.setStatus(1);
        target.setScore(1);
        target.setCreate_UTC_Seconds(System.currentTimeMillis());
        game.setTarget(target);
        game.setStatus(2);
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read, because captured locals must be effectively final.
        boolean[] saved = new boolean[1];
        game.new InsertDBInt(App.context(), new Game.Callback() {
            @Override public void onInsertDBInt(Game g) { saved[0] = true; }
            @Override public void onSelectDBInt(Game g) {}
            @Override public void onDeleteDBInt() {}
            @Override public void onUpdateDBInt() {}
            @Override public void onUpdateDBExportedInt() {}
            @Override public void onUpdateDBExportedTargetsInt() {}
        }).execute();
        App.waitFor("the saved game", () -> saved[0]);
        // a crash on a background thread, reported by the app's handler; its message keeps & = + and spaces
        Thread crash = new Thread(() -> { throw new IllegalStateException("boom & x=1+1"); });
        crash.start();
        crash.join();
        File errors = new File(Lib.getPathErrors(App.context(), true));
        // Exactly one file is expected, the report of the crash above.
        App.waitFor("the error file", () -> errors.listFiles() != null && errors.listFiles().length == 1);
        String before = ServerProcess.log();
        long visits = before.split("new_visit").length;

        MainActivity main = (MainActivity) new App().start();
        // An empty errors folder is how the test knows the report was sent and its file deleted.
        App.waitFor("the error upload", () -> errors.listFiles().length == 0);
        RecyclerView list = main.findViewById(R.id.listRes);
        App.waitFor("the records", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && ServerProcess.log().contains(nick));
        String server = ServerProcess.log();
        assertEquals(visits + 1, server.split("new_visit").length);
        // The search starts at the end of the earlier log, so only a report logged by this start
        // is taken. The next line cuts it to that single log line.
        String report = server.substring(server.indexOf("error report of user", before.length()));
        report = report.substring(0, report.indexOf('\n'));
        // Newlines in the report must be sent as a backslash followed by n. The "&", "=", "+" and
        // spaces of the message must come through unchanged.
        assertTrue(report, report.contains("\\nMessage: boom & x=1+1\\n") && !report.contains("/n"));

        boolean found = false;
        // The list also holds other users' records, so every row is scanned and the nick picks out
        // this user's row.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View row = App.row(list, i);
            if (!nick.equals(((TextView) row.findViewById(R.id.textviewNickName)).getText().toString())) continue;
            found = true;
            // The single touched target had score 1, so the row's score must show a 1.
            assertTrue(((TextView) row.findViewById(R.id.textviewScore)).getText().toString().contains("1"));
            ImageView flag = row.findViewById(R.id.imageviewFlagCountry);
            App.waitFor("the flag", () -> flag.getDrawable() != null);
        }
        assertTrue("the user's record is listed", found);
        assertEquals(nick, StartActivityTest.header(main, R.id.textviewNickName));
    }

    @Test
    public void storedGamesAndViewsAreKeptOnceAndSentOnceEach() {
        FirstRun.toMain(new App(), "many_" + System.nanoTime() % 100000);
        DBWork db = new DBWork(App.context());
        db.connect();
        String[] games = new String[3], views = new String[3];
        for (int i = 0; i < 3; i++) {
            Game game = new Game();
            game.generateID();
            Target target = new Target(1);
            target.generateID();
            target.setIDGame(game.getID());
            LookAd view = new LookAd();
            view.generateID();
            // A first insert must succeed: games and ad views return non-null, and targets return
            // true.
            assertTrue(db.insertGame(game) != null && db.insertTarget(target) && db.insertLookAd(view) != null);
            // a second row with the same ID is refused, not reported as kept
            assertTrue(db.insertGame(game) == null && !db.insertTarget(target) && db.insertLookAd(view) == null);
            games[i] = game.getID();
            views[i] = view.getID();
        }
        db.close();

        new App().start();
        // Waits until the last seeded game's targets and its ad view appear in the log before
        // counting.
        App.waitFor("the uploads", () -> count(ServerProcess.log(), "new_targets.php -> 200 [{\"result\":1},{\"idgame\":\"" + games[2]) > 0
                && count(ServerProcess.log(), "look ad " + views[2] + " ") > 0);
        App.settle();
        String log = ServerProcess.log();
        for (int i = 0; i < 3; i++) {
            // Each game, its targets and its ad view must appear exactly once, so nothing is
            // skipped and nothing is sent twice.
            assertEquals(1, count(log, "new_game.php -> 200 [{\"result\":1},{\"idgame\":\"" + games[i]));
            assertEquals(1, count(log, "new_targets.php -> 200 [{\"result\":1},{\"idgame\":\"" + games[i]));
            assertEquals(1, count(log, "look ad " + views[i] + " "));
        }
    }

    static int count(String text, String part) {
        // Pattern.quote makes the part match literally, and limit -1 keeps trailing empty pieces,
        // so the piece count minus one equals the number of occurrences. For example, "a-b-" split
        // on "-" gives ["a","b",""], which is 3 pieces and 2 hits.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
