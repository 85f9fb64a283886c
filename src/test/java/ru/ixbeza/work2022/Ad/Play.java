package ru.ixbeza.work2022.Ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import host.App;
import ru.ixbeza.work2022.Games.ArenaActivity;
import ru.ixbeza.work2022.Games.Game;
import ru.ixbeza.work2022.Games.Target;
import ru.ixbeza.work2022.R;

/** A player in the arena: reads the game through ArenaActivity's fields and touches targets. */
public final class Play {
    private Play() {}


    public static Game game(ArenaActivity arena) { return App.field(arena, "mCurrentGame"); }

    public static boolean stopped(ArenaActivity arena) { return App.field(arena, "mFlagStop"); }

    /** The sum of the scores of the game's targets, touched and missed. */
    public static int sum(Game game) { return game.getTargets().values().stream().mapToInt(Target::getScore).sum(); }

    /**
     * Lets frames pass, and the drawing thread and the app's background work catch up with them,
     * until a middle or high target is on screen, clear of the bottom, with a
     * point no other target covers (with the touch area's upward extension), then touches it
     * there and runs the app's answer without letting the clock run: the touch scores 1.
     */
    public static Target touchMiddleOrHigh(ArenaActivity arena) {
        Game game = game(arena);
        int bottom = App.field(arena, "mHeightArena");
        View surface = App.field(arena, "mSurface");
        for (int i = 0; i < 400; i++) {
            App.pass(100);
            frozen("the app's background work", App::quiet);
            drawn(arena);
            frozen("the app's background work", App::quiet);
            int extend = Math.round(5.0f / game.getSpeed());
            for (Target hit : game.getActiveTargets().values()) {
                if ((hit.getType() != 2 && hit.getType() != 3) || hit.getY() <= 0 || hit.getY() + hit.getHeight() > bottom - 20) continue;
                for (int x = hit.getX() + 5; x < hit.getX() + hit.getWidth(); x += 45) {
                    int y = hit.getY() + hit.getHeight() / 2;
                    boolean alone = true;
                    for (Target t : game.getActiveTargets().values())
                        alone &= t == hit || !(t.getX() - 5 < x && x < t.getX() + t.getWidth() + 5
                                && t.getY() - (t.getHeight() / 2) * extend - 5 < y && y < t.getY() + t.getHeight() + 5);
                    if (!alone) continue;
                    int before = game.getScore();
                    surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
                    frozen("the touch to score", () -> game.getScore() != before);
                    assertEquals("a touched middle or high target scores 1", before + 1, game.getScore());
                    return hit;
                }
            }
        }
        throw new AssertionError("no middle or high target came");
    }

    /** Waits until the arena's drawing thread has drawn every frame that is due. */
    public static void drawn(ArenaActivity arena) {
        HandlerThread drawing = App.field(arena, "mActiveGame");
        if (drawing != null && drawing.getLooper() != null) shadowOf(drawing.getLooper()).idle();
    }

    /** Runs the main looper's due work and the app's background work, the clock standing still. */
    public static void frozen(String what, BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            App.sleep(5);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The rewarded-ad offer panel the activity's window manager shows, or null. */
    public static View panel(Activity activity) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews())
            if (v.findViewById(R.id.buttonLook) != null) return v;
        return null;
    }
}
