/*
 * Drives a new user's first start through the app's own screens. toLogin clicks through Rules and
 * two rounds of the permission-grant screen, answering each system request with a grant, until
 * LoginActivity is on top. toMain continues from there: it picks a country, types the nick and
 * confirms. It returns the MainActivity that follows, or null if another screen comes next.
 */
package ru.ixbeza.work2022;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import host.App;
import ru.ixbeza.lib.Permissions.PermissionsGrantActivity;
import ru.ixbeza.lib.User.LoginActivity;

/**
 * A new user's first start, as a person goes through it: Rules, both permissions granted on their
 * help screens, a country picked and a nick typed on LoginActivity. Ends on MainActivity.
 */
public final class FirstRun {
    private FirstRun() {}

    public static MainActivity toMain(App app, String nick) {
        toLogin(app);
        LoginActivity login = app.top(LoginActivity.class);
        // The picker is opened only after the country list has items, or the row lookup below
        // would find nothing.
        App.waitFor("the country list", () -> ((RecyclerView) login.findViewById(ru.ixbeza.lib.R.id.listCountries)).getAdapter().getItemCount() > 0);
        login.findViewById(ru.ixbeza.lib.R.id.ContainerChangeCountry).performClick();
        // Row index 1, the second country in the list, is the one picked.
        App.row(login.findViewById(ru.ixbeza.lib.R.id.listCountries), 1).performClick();
        ((EditText) login.findViewById(ru.ixbeza.lib.R.id.NickName)).setText(nick);
        login.findViewById(ru.ixbeza.lib.R.id.LoginDeviceIDNext).performClick();
        App.waitFor("LoginActivity to close", login::isFinishing);
        // A null result lets callers fail on their own assertions rather than on a cast.
        return app.follow() instanceof MainActivity ? app.top(MainActivity.class) : null;
    }

    /** From a fresh install to the nick screen. */
    public static LoginActivity toLogin(App app) {
        app.start();
        app.top(RulesActivity.class).findViewById(R.id.buttonNext).performClick();
        Activity grant = app.follow();
        if (!(grant instanceof PermissionsGrantActivity)) throw new AssertionError("expected the permissions screen, got " + grant);
        // Each round is two ButtonGrant clicks on successive screens, then a granted answer to the
        // system request; the second round starts from the top grant screen.
        grant.findViewById(ru.ixbeza.lib.R.id.ButtonGrant).performClick();
        app.follow().findViewById(ru.ixbeza.lib.R.id.ButtonGrant).performClick();
        app.answerPermissions(true);
        app.top(PermissionsGrantActivity.class).findViewById(ru.ixbeza.lib.R.id.ButtonGrant).performClick();
        app.follow().findViewById(ru.ixbeza.lib.R.id.ButtonGrant).performClick();
        app.answerPermissions(true);
        // The permission answers are handled asynchronously, so the wait polls until LoginActivity
        // is the followed screen.
        App.waitFor("LoginActivity", () -> app.follow() instanceof LoginActivity);
        return app.top(LoginActivity.class);
    }

    static final String[] ALL = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
}
