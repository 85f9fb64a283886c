package ru.ixbeza.lib.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
        UserApp[] other = new UserApp[1];
        new NewUser(App.context(), u -> other[0] = u).start(0, 0, "B1", "android_id_other" + taken, "DE", "other");
        App.waitFor("the other user", () -> other[0] != null);
        other[0].setNick(taken);
        Integer[] named = new Integer[1];
        new UpdateUser(App.context(), r -> named[0] = r).start(other[0]);
        App.waitFor("the other nick", () -> named[0] != null);
        assertEquals(Integer.valueOf(1), named[0]);

        LoginActivity login = FirstRun.toLogin(app);
        EditText nick = login.findViewById(R.id.NickName);
        nick.setText("!!");
        login.findViewById(R.id.LoginDeviceIDNext).performClick();
        App.settle();
        assertTrue(app.screen().contains(login.getString(R.string.Login_RegNotComplete)));

        nick.setText(taken.toUpperCase());
        login.findViewById(R.id.LoginDeviceIDNext).performClick();
        App.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(login.getString(R.string.Login_NicknameExists), ShadowAlertDialog.getShownDialogs().isEmpty() ? null
                : ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(ShadowAlertDialog.getLatestAlertDialog())).getMessage().toString());
        assertFalse(login.isFinishing());
    }
}
