/*
 * Checks the main screen's navigation drawer and its change-user button. For each menu item it
 * checks the activity that gets started, the request code and whether the current UserApp travels
 * as an extra. It then renames the user through LoginActivity and expects the same MainActivity to
 * show the new nick in its header.
 */
package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import host.App;
import host.HostSurfaceView;
import ru.ixbeza.lib.User.LoginActivity;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_logqr.Access.PayPageActivity;
import ru.ixbeza.work2022.Access.AccessActivity;
import ru.ixbeza.work2022.Games.ArenaActivity;
import ru.ixbeza.work2022.Games.GamesActivity;
import ru.ixbeza.work2022.Settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class DrawerTest {
    @Test
    public void eachItemStartsItsScreenAndANewNickComesBackToTheHeader() {
        App app = new App();
        MainActivity main = FirstRun.toMain(app, "drawer" + System.nanoTime() % 100000);
        UserApp user = App.field(main, "mUserApp");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Each row holds a menu item ID, the expected activity class, the expected request code,
        // and whether the user is passed.
        Object[][] items = {
                {R.id.nav_List, GamesActivity.class, Const.RETURN_FROM_GAMES_ACTIVITY, true},
                {R.id.nav_Play, ArenaActivity.class, Const.RETURN_FROM_ARENA_ACTIVITY, true},
                {R.id.nav_Payment, PayPageActivity.class, 2, true},
                {R.id.nav_Settings, SettingsActivity.class, 7, false},
                {R.id.nav_Rules, RulesActivity.class, Const.RETURN_FROM_RULES_ACTIVITY, false},
                {R.id.nav_Access, AccessActivity.class, Const.RETURN_FROM_ACCESS_ACTIVITY, true},
                {R.id.nav_InfoApp, InfoAppActivity.class, Const.RETURN_FROM_INFO_APP_ACTIVITY, false}};
        Intent started = null;
        for (Object[] item : items) {
            nav.getMenu().performIdentifierAction((int) item[0], 0);
            // Both started-activity records are taken on each round, so the next item's records
            // are its own.
            shadowOf(main).getNextStartedActivity();
            ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
            started = request.intent;
            String what = ((Class<?>) item[1]).getSimpleName();
            assertEquals(what, ((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            assertEquals(what, item[2], request.requestCode);
            UserApp passed = (UserApp) started.getSerializableExtra(ru.ixbeza.lib.Const.PARAMETER_ACTIVITY_USER);
            // Items flagged false must carry no user extra at all.
            if ((boolean) item[3]) assertEquals(what, user.getID(), passed.getID());
            else assertNull(what, passed);
        }
        // After the loop, started is the last item's intent (InfoApp), which must carry the menu
        // mode.
        assertEquals(Const.MODE_INFO_APP_ACTIVITY_MENU, started.getIntExtra(Const.PARAMETER_ACTIVITY_MODE_INFO_APP, 0));

        View change = main.findViewById(R.id.buttonChangeUser);
        change.performClick();
        // The change button leads to LoginActivity, where a fresh nick is typed and confirmed.
        LoginActivity login = (LoginActivity) app.follow();
        String nick = "renamed" + System.nanoTime() % 100000;
        ((EditText) login.findViewById(ru.ixbeza.lib.R.id.NickName)).setText(nick);
        login.findViewById(ru.ixbeza.lib.R.id.LoginDeviceIDNext).performClick();
        App.waitFor("LoginActivity to close", login::isFinishing);
        // Finishing login must return to the same MainActivity instance rather than a new one.
        assertTrue(app.follow() == main);
        assertEquals(nick, ((TextView) main.findViewById(R.id.textviewNickName)).getText().toString());
        assertEquals(View.VISIBLE, change.getVisibility());
    }
}
