/*
 * Checks the info screen shown at app start. With the stored open-at-start flag set, start() must
 * open InfoAppActivity, whose version, support email and three link views get filled. The license
 * link must also be cached in the scanner module's settings. Unchecking the box and pressing Close
 * must leave the screen and store false.
 */
package ru.ixbeza.work2022;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import host.App;
import host.HostSurfaceView;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.Settings.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class InfoAppActivityTest {
    /**
     * Reads a view's text as a plain string so it can be compared with assertEquals.
     */
    private static String text(InfoAppActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    @Test
    public void atStartItShowsTheServerLinksAndStoresTheCheckboxOnClose() {
        App app = new App();
        Settings.setBoolean(App.context(), "Settings-OPEN_INFO_APP_WHEN_START_APP", true);
        InfoAppActivity info = (InfoAppActivity) app.start();
        // The links arrive after the screen opens. A non-empty email view is the signal the test
        // waits for, and it then reads every field.
        App.waitFor("the links", () -> text(info, R.id.textviewEmailSupport).length() > 0);
        assertEquals(Lib.getVersionName(info), text(info, R.id.textviewVersion));
        assertEquals("support@vendor.example", text(info, R.id.textviewEmailSupport));
        assertEquals("https://api.vendor.example/info/site_en", text(info, R.id.textviewSite));
        assertEquals("https://api.vendor.example/info/pp", text(info, R.id.textviewPrivacyPolicy));
        assertEquals("https://api.vendor.example/info/la", text(info, R.id.textviewLicenseAgreement));
        // This Settings class comes from ru.ixbeza.module_scanqr, not the one imported above. The
        // test checks the license link was stored under that module's key.
        assertEquals("cached", "https://api.vendor.example/info/la",
                ru.ixbeza.module_scanqr.Settings.Settings.getString(App.context(), "SETTINGS_URL_LICENSE_AGREEMENT"));

        CheckBox openAtStart = info.findViewById(R.id.checkboxOpenWhenStartApp);
        assertTrue(openAtStart.isChecked());
        openAtStart.performClick();
        info.findViewById(R.id.buttonClose).performClick();
        assertFalse(app.follow() instanceof InfoAppActivity);
        assertFalse(Settings.getBoolean(App.context(), "Settings-OPEN_INFO_APP_WHEN_START_APP"));
    }
}
