/*
 * Tests AccessActivity, opened from MainActivity's drawer, and the ScanQRActivity and
 * LogResActivity it leads to. Camera frames come from a PNG whose path is set in the
 * camera.stub.image system property. Server behaviour is read from ServerProcess's log, or changed
 * by starting another server class. tearDown clears the property and restarts the default server,
 * so each test begins from the same state. The helpers open the screen for a fresh nick, build the
 * screen's intent for a given user, and write QR or blank PNGs to temp files.
 */
package ru.ixbeza.work2022.Access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import host.App;
import host.HostSurfaceView;
import host.ServerProcess;
import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_logqr.Access.LogResActivity;
import ru.ixbeza.module_logqr.Access.ScanQRActivity;
import ru.ixbeza.work2022.FirstRun;
import ru.ixbeza.work2022.MainActivity;
import ru.ixbeza.work2022.R;

/** Access by QR scan: AccessActivity from the drawer, the camera and ML Kit stand-ins, billing. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class AccessActivityTest {
    @After
    public void tearDown() {
        // Removing the image path keeps a later test from scanning this test's code.
        System.clearProperty("camera.stub.image");
        // grantedAccessShowsOk switches to PaidApiServer, so the default server is brought back
        // after every test.
        ServerProcess.ensureStarted(ServerProcess.DEFAULT_MAIN);
    }

    @Test
    public void scanSendsTheSessionAndShowsTheRefusal() throws Exception {
        App app = new App();
        AccessActivity access = openAccess(app, "access" + System.nanoTime() % 100000);
        View scan = access.findViewById(R.id.buttonExecute);
        // The Scan button's label is checked as "Scan" while it is shown.
        assertEquals("Scan", ((TextView) scan).getText().toString());

        access.findViewById(R.id.buttonInfo).performClick();
        TextView infoView = access.findViewById(R.id.textviewInfo);
        String info = infoView.getText().toString();
        assertEquals(View.VISIBLE, infoView.getVisibility());
        // The info text begins with the pay URL, followed by the instructions.
        assertTrue(info, info.startsWith(ApiServer.URL_PAY + ". Pay for access"));

        // A frame with no code: the scan screen keeps scanning and sends nothing.
        int logged = ServerProcess.log().length();
        // A blank frame contains no code.
        System.setProperty("camera.stub.image", png(null));
        scan.performClick();
        ScanQRActivity scanner = (ScanQRActivity) app.follow();
        // A second of time is passed and pending work settles, giving the analyser time to look at
        // frames.
        App.pass(1000);
        App.settle();
        // With no code found, the scanner stays on top and sends no access request.
        assertEquals(scanner, app.top());
        assertFalse(ServerProcess.log().substring(logged), ServerProcess.log().substring(logged).contains("new_pay_access"));
        // The zoom slider's middle is the middle of the camera's 1x to 8x; a rebind keeps one analysis thread.
        ((SeekBar) scanner.findViewById(ru.ixbeza.module_loggr.R.id.seekBarZoom)).setProgress(50);
        // Progress 50 of 100 sits halfway between 1x and 8x: 1 + 7 × 0.5 = 4.5.
        assertEquals("4.5\u0425", ((TextView) scanner.findViewById(ru.ixbeza.module_loggr.R.id.currentZoom)).getText().toString());
        // The thread snapshot is taken with the scanner already running, so its first analysis
        // thread is in the set.
        java.util.Set<Thread> threads = Thread.getAllStackTraces().keySet();
        for (int i = 0; i < 3; i++) {
            scanner.findViewById(ru.ixbeza.module_loggr.R.id.stopView).performClick();
            scanner.findViewById(ru.ixbeza.module_loggr.R.id.playView).performClick();
        }
        // After three stop and play cycles, no new thread named with the pool- prefix may remain.
        assertEquals(0, Thread.getAllStackTraces().keySet().stream().filter(t -> !threads.contains(t) && t.getName().startsWith("pool-")).count());
        scanner.findViewById(ru.ixbeza.module_loggr.R.id.buttonBack).performClick();
        assertEquals(access, app.follow());
        // Leaving the scanner unregisters every sensor listener it held.
        assertTrue(shadowOf((SensorManager) scanner.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());

        // The code's text up to the underscore, "SESSION", is what gets sent.
        System.setProperty("camera.stub.image", png("SESSION_rest"));
        scan.performClick();
        // follow is polled until it reaches the result screen, because the scan and the request
        // finish asynchronously.
        App.waitFor("the result screen", () -> app.follow() instanceof LogResActivity);
        assertTrue(ServerProcess.log().substring(logged), ServerProcess.log().substring(logged).contains("pay access asked for session=SESSION\n"));
        LogResActivity res = app.top(LogResActivity.class);
        // The default server refuses, so the error container shows with the server's comment and
        // the OK container is hidden.
        assertEquals(View.VISIBLE, res.findViewById(ru.ixbeza.module_loggr.R.id.containerErr).getVisibility());
        assertEquals(View.GONE, res.findViewById(ru.ixbeza.module_loggr.R.id.containerOK).getVisibility());
        assertEquals("QR code unknown", ((TextView) res.findViewById(ru.ixbeza.module_loggr.R.id.textviewComment)).getText().toString());

        // A user with a login token and no pay token: the info shows the new pay URL.
        UserApp user = (UserApp) access.getIntent().getSerializableExtra(Const.PARAMETER_ACTIVITY_USER);
        // With both the pay token and the pay URL cleared, the screen must ask again and show the
        // newly returned URL.
        user.setPayToken(null);
        user.setURLPay(null);
        AccessActivity again = app.launch(accessIntent(user));
        // The Scan button appears only once the pay token has arrived.
        App.waitFor("the Scan button", () -> again.findViewById(R.id.buttonExecute).getVisibility() == View.VISIBLE);
        info = ((TextView) again.findViewById(R.id.textviewInfo)).getText().toString();
        assertTrue(info, info.startsWith(ApiServer.URL_PAY + "."));
    }

    @Test
    public void grantedAccessShowsOk() throws Exception {
        // This server grants access, and tearDown restores the default server afterwards.
        ServerProcess.ensureStarted("host.PaidApiServer");
        App app = new App();
        AccessActivity access = openAccess(app, "paid" + System.nanoTime() % 100000);
        System.setProperty("camera.stub.image", png("SESSION_rest"));
        access.findViewById(R.id.buttonExecute).performClick();
        App.waitFor("the result screen", () -> app.follow() instanceof LogResActivity);
        LogResActivity res = app.top(LogResActivity.class);
        // A granted scan shows the OK container and hides the error container.
        assertEquals(View.VISIBLE, res.findViewById(ru.ixbeza.module_loggr.R.id.containerOK).getVisibility());
        assertEquals(View.GONE, res.findViewById(ru.ixbeza.module_loggr.R.id.containerErr).getVisibility());
    }

    @Test
    public void scanNeedsAPayTokenAndTheCameraPermission() {
        App app = new App();
        UserApp user = new UserApp(1);
        user.setToken("token");
        AccessActivity access = app.launch(accessIntent(user));
        // A login token alone is not enough, and the Scan button stays hidden.
        assertEquals(View.GONE, access.findViewById(R.id.buttonExecute).getVisibility());

        user.setPayToken("pay");
        access = app.launch(accessIntent(user));
        access.findViewById(R.id.buttonExecute).performClick();
        // With a pay token but no camera permission, the click asks for CAMERA and opens nothing,
        // so access stays on top.
        assertEquals(access, app.follow());
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(access).getLastRequestedPermission().requestedPermissions);

        // The scan screen opened with no user waits.
        assertFalse(app.launch(new Intent(App.context(), ScanQRActivity.class)).isFinishing());
    }

    private static Intent accessIntent(UserApp user) {
        // The user travels as a serializable extra under Const.PARAMETER_ACTIVITY_USER.
        return new Intent(App.context(), AccessActivity.class).putExtra(Const.PARAMETER_ACTIVITY_USER, user);
    }

    private static AccessActivity openAccess(App app, String nick) {
        // A fresh nick gives a new user with tokens from the server.
        MainActivity main = FirstRun.toMain(app, nick);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_Access, 0);
        AccessActivity access = (AccessActivity) app.follow();
        // The returned screen is ready to scan, since the Scan button is visible.
        App.waitFor("the Scan button", () -> access.findViewById(R.id.buttonExecute).getVisibility() == View.VISIBLE);
        return access;
    }

    /** A PNG of a QR code with the text, or a blank one; a temp file. */
    private static String png(String text) throws Exception {
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // A null text leaves the matrix null, so every pixel below becomes white.
        BitMatrix m = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++) img.setRGB(x, y, m != null && m.get(x, y) ? 0 : 0xffffff);
        // deleteOnExit removes the temp file when the JVM ends.
        File f = File.createTempFile("qrcode", ".png");
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        // The path is what gets set as camera.stub.image.
        return f.getPath();
    }
}
