/*
 * Exercises LoginActivity's nick step against the API server. The first test registers a second
 * user through NewUser, names it through UpdateUser, and then tries that nick on the login screen.
 * The second test runs under a locale with no country. It shows that Next stays visible while
 * nothing can be sent, that picking a country lets the login finish, and that reopening the screen
 * with the same data sends nothing. Asynchronous results come back through callbacks that write
 * into one-element arrays, which App.waitFor polls.
 */
package ru.ixbeza.lib.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.App;
import host.HostSurfaceView;
import ru.ixbeza.lib.API.Insert.NewUser;
import ru.ixbeza.lib.API.Insert.UpdateUser;
import ru.ixbeza.lib.R;
import ru.ixbeza.work2022.FirstRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class LoginActivityTest {
    @Test
    public void emptyNickAndTakenNickAreRefused() {
        App app = new App();
        // another device's user holds the nick, registered and named through the app's API classes
        String taken = "taken_" + System.nanoTime() % 100000;
        // Each one-element array lets a callback lambda store its result so the test thread can
        // poll it. The nanoTime suffix on the nick keeps repeated runs from colliding on the same
        // server.
        UserApp[] other = new UserApp[1];
        new NewUser(App.context(), u -> other[0] = u).start(0, 0, "B1", "android_id_other" + taken, "DE", "other");
        App.waitFor("the other user", () -> other[0] != null);
        // a nick is sent whole: an ampersand in it does not cut it short into a valid one
        other[0].setNick(taken + "&x");
        Integer[] named = new Integer[1];
        new UpdateUser(App.context(), r -> named[0] = r).start(other[0]);
        App.waitFor("the nick with an ampersand", () -> named[0] != null);
        // The ampersand is sent as part of the nick rather than splitting the request, so the
        // server refuses the whole value with -2.
        assertEquals(Integer.valueOf(-2), named[0]);
        other[0].setNick(taken);
        // The old answer is cleared so that waitFor waits for the second UpdateUser call and does
        // not return at once on the earlier -2.
        named[0] = null;
        new UpdateUser(App.context(), r -> named[0] = r).start(other[0]);
        App.waitFor("the other nick", () -> named[0] != null);
        // The plain nick is accepted with 1, so the other user now holds it.
        assertEquals(Integer.valueOf(1), named[0]);

        LoginActivity login = FirstRun.toLogin(app);
        EditText nick = login.findViewById(R.id.NickName);
        // "!!" is refused on the device without a server reply, which is why settle is enough here
        // and no wait is needed.
        nick.setText("!!");
        login.findViewById(R.id.LoginDeviceIDNext).performClick();
        App.settle();
        assertTrue(app.screen().contains(login.getString(R.string.Login_RegNotComplete)));

        // The upper-cased form of the taken nick is still refused, so the nick comparison ignores
        // case.
        nick.setText(taken.toUpperCase());
        login.findViewById(R.id.LoginDeviceIDNext).performClick();
        App.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        // When no alert dialog was shown, the expected message is compared with null, so the test
        // fails on the assertion instead of throwing on a missing dialog.
        assertEquals(login.getString(R.string.Login_NicknameExists), ShadowAlertDialog.getShownDialogs().isEmpty() ? null
                : ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
        // After the refusal the screen stays open and Next stays visible, so the user can type
        // another nick.
        assertFalse(login.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.LoginDeviceIDNext).getVisibility());
    }

    @Test
    @Config(qualifiers = "en")
    public void nextStaysShownWhenNothingIsSent() {
        // The "en" qualifier gives a locale with a language but no country.
        App app = new App();
        // a locale with no country gives the new user none
        LoginActivity login = FirstRun.toLogin(app);
        View next = login.findViewById(R.id.LoginDeviceIDNext);
        ((EditText) login.findViewById(R.id.NickName)).setText("nocountry" + System.nanoTime() % 100000);
        // With no country chosen the registration is incomplete. The screen shows the message and
        // keeps Next visible instead of hiding it.
        next.performClick();
        App.settle();
        assertTrue(app.screen().contains(login.getString(R.string.Login_RegNotComplete)));
        assertEquals(View.VISIBLE, next.getVisibility());

        // The countries load asynchronously, and row 1 can only be clicked after the adapter has
        // items.
        App.waitFor("the country list", () -> ((RecyclerView) login.findViewById(R.id.listCountries)).getAdapter().getItemCount() > 0);
        login.findViewById(R.id.ContainerChangeCountry).performClick();
        // Row 1 is picked, and the same row is picked again later, so the second login carries an
        // unchanged country.
        App.row(login.findViewById(R.id.listCountries), 1).performClick();
        next.performClick();
        App.waitFor("LoginActivity to close", login::isFinishing);
        // follow moves to the activity that the finished login started.
        Activity main = app.follow();

        // the confirmed nick's screen again, the same country picked: nothing to send
        main.findViewById(ru.ixbeza.work2022.R.id.buttonChangeUser).performClick();
        // The change-user button leads back to LoginActivity, already holding the confirmed nick.
        LoginActivity again = (LoginActivity) app.follow();
        App.waitFor("the country list", () -> ((RecyclerView) again.findViewById(R.id.listCountries)).getAdapter().getItemCount() > 0);
        again.findViewById(R.id.ContainerChangeCountry).performClick();
        App.row(again.findViewById(R.id.listCountries), 1).performClick();
        again.findViewById(R.id.LoginDeviceIDNext).performClick();
        App.settle();
        // With nick and country unchanged there is nothing to send, and Next must not stay hidden
        // waiting for a reply.
        assertEquals(View.VISIBLE, again.findViewById(R.id.LoginDeviceIDNext).getVisibility());

        // a list given a saved state with no layout in it
        assertNotNull(new ListCountries(again, c -> {}).init(new Bundle(), again.findViewById(R.id.ContainerCountries)));
    }
}
