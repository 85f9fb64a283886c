/*
 * Tests the rewarded-ad offer that a touched middle or high target raises in the arena. Play
 * drives the arena and reads its fields, rows() reads the stored views from the local database,
 * and assertPlays checks that play has resumed. The cases cover watching the ad, which stores a
 * view, adds a bonus and later uploads it; closing the offer or letting its seven-second timer run
 * out, which resumes play; the single close report; the swap of a watched ad for a new one; and
 * deleting a stored view.
 */
package ru.ixbeza.work2022.Ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.ixbeza.work2022.Ad.Play.game;
import static ru.ixbeza.work2022.Ad.Play.panel;
import static ru.ixbeza.work2022.Ad.Play.stopped;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.huawei.hms.ads.reward.RewardAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import host.ServerProcess;
import ru.ixbeza.work2022.FirstRun;
import ru.ixbeza.work2022.Games.ArenaActivity;
import ru.ixbeza.work2022.Games.GameActivity;
import ru.ixbeza.work2022.Games.Target;
import ru.ixbeza.work2022.MainActivity;
import ru.ixbeza.work2022.R;
import ru.ixbeza.work2022.SQLite.DBWork;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class AdTest {

    /**
     * Opens and closes its own DBWork connection on each call, so each poll inside frozen or
     * waitFor reads the table as it is at that moment.
     */
    static ArrayList<LookAd> rows() {
        DBWork db = new DBWork(App.context());
        db.connect();
        ArrayList<LookAd> rows = db.selectLookAds();
        db.close();
        return rows;
    }

    /** Play goes on: frames run again and the targets move. */
    static void assertPlays(ArenaActivity arena) {
        // Resumed play means no panel, no stop flag and no pending look-ad flag, then movement
        // over 2000 ms.
        assertNull("the offer is gone", panel(arena));
        assertFalse(stopped(arena));
        assertFalse((boolean) App.field(arena, "mFlagLookAd"));
        Map<String, Integer> ys = new HashMap<>();
        for (Target t : game(arena).getActiveTargets().values()) ys.put(t.getID(), t.getY());
        App.pass(2000);
        boolean moved = false;
        // A target missing from the first snapshot also counts, since it appeared during the
        // pause. For example, a target at y=100 that is at y=140 afterwards sets moved. With no
        // targets before or after, the assertion fails.
        for (Target t : game(arena).getActiveTargets().values()) moved |= !ys.containsKey(t.getID()) || t.getY() > ys.get(t.getID());
        assertTrue("targets come and move again", moved);
    }

    @Test
    public void lookAddsBonusStoresAndUploadsTheView() throws Exception {
        App app = new App();
        // The modulo keeps the nick suffix to at most five digits, so repeated runs still get
        // distinct nicks.
        MainActivity main = FirstRun.toMain(app, "looker" + System.nanoTime() % 100000);
        main.findViewById(R.id.buttonExecute).performClick();
        ArenaActivity arena = (ArenaActivity) app.follow();

        // The touch has already scored 1 with the clock stopped, so the offer must be showing now.
        Target target = Play.touchMiddleOrHigh(arena);
        View offer = panel(arena);
        assertNotNull("the offer after a middle or high target", offer);
        assertTrue("the game waits", stopped(arena));
        offer.findViewById(R.id.buttonLook).performClick();
        // Exactly one stored view is expected from the single click on Look.
        Play.frozen("the stored view", () -> rows().size() == 1);
        // The arena plays on meanwhile and charges its misses: the bonus is the score beyond the
        // sum of the targets' scores, once every change is counted.
        Play.frozen("the bonus", () -> App.quiet() && game(arena).getScore() - Play.sum(game(arena)) == target.getType() - 1);
        LookAd view = rows().get(0);
        assertEquals(target.getID(), view.getIDTarget());
        // A freshly stored view is not exported yet; the upload is checked only after the restart
        // below.
        assertFalse(view.isExported());
        App.settle();
        assertPlays(arena);

        arena.findViewById(R.id.buttonStop).performClick();
        assertTrue(app.follow() instanceof GameActivity);
        // The second App start is followed by the wait below, which needs both the server log
        // entry for this view and an empty local table.
        new App().start();
        // (?s) lets the .* parts span the log's newlines, so the entry may sit anywhere in the
        // log.
        String stored = "(?s).*look ad " + view.getID() + " of user \\d+ on target " + target.getID() + " from .*";
        App.waitFor("the upload, then the local delete", () -> ServerProcess.log().matches(stored) && rows().isEmpty());
        // a record whose task reports to a screen can still be serialized
        view.new SelectDBInt(main, main);
        // Writing to an in-memory stream only checks that serialization does not throw.
        new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(view);
    }

    @Test
    public void closeAndTheSevenSecondTimerResumePlay() {
        // Starts ArenaActivity directly, with storage permissions granted and no login.
        App app = new App().grant(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArenaActivity arena = app.launch(new Intent(App.context(), ArenaActivity.class));

        Play.touchMiddleOrHigh(arena);
        // The Close button must end the pause at once, with no stored view.
        panel(arena).findViewById(R.id.buttonClose).performClick();
        App.settle();
        assertPlays(arena);

        Play.touchMiddleOrHigh(arena);
        assertTrue(stopped(arena));
        // showing the panel itself lets the host's clock run a little (window layout)
        App.pass(6000);
        // After 6000 ms the offer is still up and the game still stopped, so the timer has not
        // fired early.
        assertTrue("the offer stays 7 s", panel(arena) != null && stopped(arena));
        // 6000 + 1000 ms makes the full seven seconds, after which play must resume by itself.
        App.pass(1000);
        assertPlays(arena);
        // Neither Close nor the timeout stores a view.
        assertTrue("no view stored", rows().isEmpty());
    }

    @Test
    public void theOfferReportsOneCloseByButtonOrTimer() {
        new App();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback increment the counter.
        int[] closes = new int[1];
        Ad ad = new Ad(activity, activity, new Ad.Callback() {
            @Override public void onFinish_LookAd(LookAd _LookAd) {}
            @Override public void onClose_LookAd() { closes[0]++; }
        });
        // The rewarded ad is loaded and the queue settled before answerShowRewarded, so there is
        // an ad to offer.
        ad.loadRewarded();
        App.settle();
        Target target = new Target(2);
        target.generateID();

        ad.answerShowRewarded(target);
        panel(activity).findViewById(R.id.buttonClose).performClick();
        App.pass(8000);
        // Close followed by 8000 ms must count once: the timer must not report a second close.
        assertEquals("Close, then the timer", 1, closes[0]);

        ad.answerShowRewarded(target);
        App.pass(8000);
        assertNull(panel(activity));
        // Without a click, the timer alone closes the panel and reports exactly one more close.
        assertEquals("the timer alone", 2, closes[0]);
    }

    @Test
    public void aWatchedAdIsDestroyedOnCloseAndANewOneLoads() {
        new App();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null callback is used here; the test only checks that the ad is destroyed and another
        // loads.
        Ad ad = new Ad(activity, activity, null);
        ad.loadRewarded();
        App.settle();
        // The ad slot holder and its high-price RewardAd are read by reflection, to compare
        // instances before and after.
        Object slots = App.field(ad, "mAd_Huawei");
        RewardAd shown = App.field(slots, "mHightPriceRewardAd");
        Target target = new Target(3);
        target.generateID();
        ad.answerShowRewarded(target);
        panel(activity).findViewById(R.id.buttonLook).performClick();
        App.settle();
        assertTrue("the watched ad is destroyed", (boolean) App.field(shown, "destroyed"));
        RewardAd next = App.field(slots, "mHightPriceRewardAd");
        // The slot must hold a different instance that is loaded and not destroyed.
        assertTrue("a new ad is loaded", next != shown && next.isLoaded() && !(boolean) App.field(next, "destroyed"));
    }

    @Test
    public void deleteDBIntDeletesTheLookAdRow() {
        new App().grant(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LookAd view = new LookAd();
        // The row needs a generated ID and a target ID before insertLookAd.
        view.generateID();
        view.setIDTarget("t");
        DBWork db = new DBWork(App.context());
        db.connect();
        db.insertLookAd(view);
        db.close();
        assertEquals(1, rows().size());
        // DeleteDBInt gets a null second argument; the settle lets its background work finish
        // before the table is read.
        view.new DeleteDBInt(App.context(), null).execute();
        App.settle();
        assertTrue(rows().isEmpty());
    }
}
