/*
 * Each test starts from a fresh App with the Settings-AD flag set to false. It either launches the
 * arena directly or reaches it through FirstRun. Targets are placed into the running Game at known
 * positions with target(), and time moves in 16 ms steps, each drawn by the arena's drawing
 * thread. Taps go through the surface's touch listener. Scores are read from the Game, from the
 * Score widget and from the per-type texts on GameActivity, and results are checked against the
 * local database, the server records and the games list.
 */
package ru.ixbeza.work2022.Games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import ru.ixbeza.lib.Settings.Settings;
import ru.ixbeza.work2022.Ad.Play;
import ru.ixbeza.work2022.FirstRun;
import ru.ixbeza.work2022.MainActivity;
import ru.ixbeza.work2022.R;
import ru.ixbeza.work2022.SQLite.DBWork;

/**
 * The game as a player has it: targets spawned and moved by the arena's own code, taps through its
 * touch listener, misses charged by its drawing thread, then the result, the upload and the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class ArenaActivityTest {
    private App app;

    @Before
    public void noRewardedAds() {
        app = new App();
        Settings.setBoolean(App.context(), "Settings-AD", false);
    }

    @Test
    public void playedGameIsSavedUploadedListedAndShownFromTheServer() throws Exception {
        String nick = "arena" + System.nanoTime() % 100000;
        MainActivity main = FirstRun.toMain(app, nick);
        main.findViewById(R.id.buttonExecute).performClick();
        app.follow();
        ArenaActivity arena = app.top(ArenaActivity.class);
        Game game = game(arena);
        // One ban falls through untouched, one is touched; of the arena's own targets every ban
        // and every other target is tapped halfway down, and the rest fall through.
        Set<String> seen = new HashSet<>();
        // letGo is 100 px tall and sits with its bottom edge at height - 1, so it crosses the
        // border within a frame or two. hit spans y 150 to 250 and x 10 to 110, so the tap at (60,
        // 200) lands on it.
        Target letGo = target(game, 4, (Integer) App.field(arena, "mHeightArena") - 101), hit = target(game, 4, 150);
        seen.add(letGo.getID());
        seen.add(hit.getID());
        touch(arena, 60, 200);
        // The count starts at 1 for hit.
        int touched = 1;
        // It stops when none is about to fall, so no charge is on its way to the total.
        int bottom = (Integer) App.field(arena, "mHeightArena") - 180;
        // The loop continues while fewer than three targets were touched, fewer than two were
        // missed, or any target is below height - 180. It is capped at 300 rounds of 100 ms.
        for (int i = 0; i < 300 && (touched < 3 || count(game, -1) < 2 || game.getActiveTargets().values().stream().anyMatch(t -> t.getY() > bottom)); i++) {
            frames(arena, 100);
            for (Target t : game.getActiveTargets().values()) {
                // seen.add returns false for a repeat, so each target is considered once, and only
                // once it is active and at least 120 px down.
                if (t.getStatus() != 0 || t.getY() < 120 || !seen.add(t.getID())) continue;
                // Every ban is tapped, and other targets are tapped when the seen count becomes
                // even, so roughly every second one falls through. The +50 offsets hit the middle
                // of a 100 px target.
                if (t.getType() == 4 || seen.size() % 2 == 0) { touch(arena, t.getX() + 50, t.getY() + 50); touched++; }
            }
        }
        App.settle();
        assertEquals(-1, letGo.getStatus());
        // A ban that falls through costs nothing; a touched ban costs 3.
        assertEquals(0, letGo.getScore());
        assertEquals(-3, hit.getScore());
        assertEquals("total = sum of the targets' scores", Play.sum(game), game.getScore());
        int total = game.getScore(), targets = game.getTargets().size();
        assertTrue("touched and missed", count(game, 1) >= 3 && count(game, -1) >= 2);

        arena.findViewById(R.id.buttonStop).performClick();
        GameActivity result = (GameActivity) app.follow();
        assertEquals(total, scoreShown(result));
        // The per-type texts on the result screen must add up to the same total.
        assertEquals(total, typeTexts(result));
        String bans = text(result, R.id.textviewScoreBan);
        assertEquals(targets, ((RecyclerView) result.findViewById(R.id.listTargets)).getAdapter().getItemCount());
        DBWork db = new DBWork(App.context());
        // The game and every one of its targets must be stored locally before any upload.
        assertEquals(total, db.selectGame(game.getID()).getScore());
        assertEquals(targets, db.selectGameTargets(game.getID()).size());
        Parcel.obtain().writeSerializable(game); // as an extra to another process, its result screen being its tasks' callback

        result.findViewById(R.id.buttonClose).performClick();
        assertTrue(app.follow() instanceof MainActivity);
        // The upload is done once the stored game is marked with exported targets.
        App.waitFor("the upload", () -> { Game g = db.selectGame(game.getID()); return g != null && g.isExportedTargets(); });
        // The records are back once the main score matches and the screen shows a line that is
        // exactly the nick.
        App.waitFor("the records", () -> scoreShown(main) == total && screenHas(app, nick));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_List, 0);
        GamesActivity list = (GamesActivity) app.follow();
        RecyclerView games = list.findViewById(R.id.listGames);
        App.waitFor("the games list", () -> games.getAdapter().getItemCount() == 1);
        View row = App.row(games, 0);
        // Positive totals get a leading "+": 4 shows as "+4", while 0 and -2 show as they are.
        assertEquals((total > 0 ? "+" : "") + total, ((TextView) row.findViewById(R.id.textviewScore)).getText().toString());
        row.performClick();
        GameActivity shown = (GameActivity) app.follow();
        RecyclerView history = shown.findViewById(R.id.listTargets);
        App.waitFor("the game's targets", () -> history.getAdapter().getItemCount() == targets);
        assertEquals(total, scoreShown(shown));
        assertEquals(total, typeTexts(shown));
        // The ban text shown from the server copy must match the one on the first result screen.
        assertEquals(bans, text(shown, R.id.textviewScoreBan));

        shown.findViewById(R.id.buttonClose).performClick();
        // Closing the shown game returns to the list, and the list's Close returns to
        // MainActivity.
        app.follow().findViewById(R.id.buttonClose).performClick();
        assertTrue(app.follow() instanceof MainActivity);
        // After the return, the exported game is deleted from the local table.
        App.waitFor("the exported row deleted", () -> db.selectGame(game.getID()) == null);
        db.close();
    }

    @Test
    public void oneTouchOverTwoTargetsScoresBoth() throws Exception {
        ArenaActivity arena = arena();
        Game game = game(arena);
        // The low target (y 150 to 250) and the middle one (y 170 to 270) both cover (60, 200), so
        // one tap scores 1 + 1 = 2.
        Target low = target(game, 1, 150), middle = target(game, 2, 170);
        touch(arena, 60, 200);
        assertEquals(1, low.getStatus());
        assertEquals(1, middle.getStatus());
        assertEquals(2, game.getScore());
        assertEquals(Play.sum(game), game.getScore());
        assertEquals(2, scoreShown(arena));
    }

    @Test
    public void missedMiddleAndHighTargetsCostTheirType() throws Exception {
        ArenaActivity arena = arena();
        Game game = game(arena);
        int bottom = (Integer) App.field(arena, "mHeightArena") - 101;
        // Both targets have their bottom edge at height - 1. Each frame is 16 ms, capped at 100
        // frames, until both are resolved.
        Target middle = target(game, 2, bottom), high = target(game, 3, bottom);
        for (int i = 0; i < 100 && (middle.getStatus() == 0 || high.getStatus() == 0); i++) frames(arena, 16);
        App.settle();
        assertEquals(-2, middle.getScore());
        assertEquals(-3, high.getScore());
        assertEquals(-5, game.getScore());

        arena.findViewById(R.id.buttonStop).performClick();
        GameActivity result = (GameActivity) app.follow();
        assertEquals(-5, scoreShown(result));
        // The per-type text has the form score/count, so a missed middle target reads "-2/".
        assertTrue(text(result, R.id.textviewScoreMiddle).startsWith("-2/"));
        assertTrue(text(result, R.id.textviewScoreHight).startsWith("-3/"));

        result.findViewById(R.id.buttonClose).performClick();
        app.follow();
        float speed = game.getSpeed();
        App.pass(6000);
        // The speed is compared exactly, with a delta of 0, over 6000 ms after the arena closed.
        assertEquals("a closed arena changes the speed no more", speed, game.getSpeed(), 0f);
    }

    @Test
    public void aTargetScoresOnceIsMissedAtItsBottomEdgeAndPlayGoesOnAfterAPause() throws Exception {
        ArenaActivity arena = arena();
        Game game = game(arena);
        target(game, 1, 150);
        View surface = arena.findViewById(R.id.surfaceArena);
        // Two taps at the same point with no frame between them; the total must still equal the
        // sum of the targets' scores, so the target counts once.
        for (int i = 0; i < 2; i++) surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 200, 0));
        App.settle();
        assertEquals("total = sum of the targets' scores after two quick taps on one", Play.sum(game), game.getScore());

        Target tall = target(game, 1, (Integer) App.field(arena, "mHeightArena") - 140);
        // At height - 140 with a height of 150, the bottom edge is at height + 10, past the
        // border, so a single frame marks it missed.
        tall.setHeight(150);
        frames(arena, 16);
        assertEquals("a tall target's bottom edge past the border", -1, tall.getStatus());

        // Paused and resumed with its surface kept, as under a dialog.
        ((Deque<ActivityController<?>>) App.field(app, "mStack")).peek().pause().resume();
        Target low = target(game, 1, 150);
        frames(arena, 160);
        // A new target at 150 must be lower after 160 ms of frames, which shows the drawing thread
        // runs again.
        assertTrue("moves after the pause", low.getY() > 150);
    }

    @Test
    public void scoreFromMinusOneToZeroDropsTheMinus() throws Exception {
        ArenaActivity arena = arena();
        Game game = game(arena);
        // The low target's bottom edge is at height - 1, so it is missed within a few frames,
        // giving -1.
        Target low = target(game, 1, (Integer) App.field(arena, "mHeightArena") - 101);
        for (int i = 0; i < 100 && low.getStatus() == 0; i++) frames(arena, 16);
        App.settle();
        View minus = arena.findViewById(R.id.digitMinus);
        assertEquals(-1, scoreShown(arena));
        assertEquals(View.VISIBLE, minus.getVisibility());

        target(game, 1, 150);
        touch(arena, 60, 200);
        // Touching a fresh low target brings -1 to 0, and the minus digit must be hidden, not just
        // blank.
        assertEquals(0, scoreShown(arena));
        assertEquals(View.GONE, minus.getVisibility());
    }

    // ---- the player's hands and eyes ----

    private ArenaActivity arena() {
        ArenaActivity arena = app.launch(new Intent(App.context(), ArenaActivity.class));
        // 32 ms is two 16 ms frames, so the arena has drawn before a test places its targets.
        frames(arena, 32);
        return arena;
    }

    /** A target as the arena's AddNewTarget makes one, at the given height on the left. */
    private static Target target(Game game, int type, int y) {
        Target t = new Target(type);
        t.setIDGame(game.getID());
        t.generateID();
        t.setX(10);
        t.setY(y);
        t.setHeight(100);
        t.setWidth(100);
        t.setStatus(0);
        t.setSpeed(game.getSpeed());
        t.setCreate_UTC_Seconds(System.currentTimeMillis());
        // The target is placed in the live Game, so the arena's own code moves it, scores it and
        // charges it.
        game.addTarget(t);
        return t;
    }

    /** Lets the time pass a frame at a time, each frame drawn by the arena's drawing thread. */
    private static void frames(ArenaActivity arena, long ms) {
        // Time moves in whole 16 ms steps rounded up: 100 ms gives steps at 0, 16, …, 96, which is
        // seven frames or 112 ms.
        for (long t = 0; t < ms; t += 16) {
            App.pass(16);
            Play.drawn(arena);
        }
    }

    /** A tap at the point on the arena, through its touch listener, then a frame drawn. */
    private static void touch(ArenaActivity arena, float x, float y) {
        arena.findViewById(R.id.surfaceArena).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // The settle runs the app's response to the touch before the frame that draws its result.
        App.settle();
        frames(arena, 16);
    }

    private static Game game(ArenaActivity arena) { return App.field(arena, "mCurrentGame"); }

    private static int count(Game game, int status) { return (int) game.getTargets().values().stream().filter(t -> t.getStatus() == status).count(); }

    /**
     * This is the value the Score widget displays, read from the activity's mScore field.
     */
    private static int scoreShown(Activity a) { return ((Score) App.field(a, "mScore")).getValue(); }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The sum of the per-type "score/count" texts. */
    private static int typeTexts(Activity a) {
        int sum = 0;
        for (int id : new int[] {R.id.textviewScoreLow, R.id.textviewScoreMiddle, R.id.textviewScoreHight, R.id.textviewScoreBan})
            sum += Integer.parseInt(text(a, id).replace("+ ", "").split("/")[0]);
        return sum;
    }

    private static boolean screenHas(App app, String line) {
        // Wrapping both sides in newlines matches whole lines only: "arena12" does not match
        // inside "arena123". The leading newline lets the first line match too.
        return ("\n" + app.screen()).contains("\n" + line + "\n");
    }

}
