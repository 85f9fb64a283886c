/*
 * Drives PayPageActivity from MainActivity's drawer against the API server and inspects the URL
 * loaded into the WebView through Robolectric's shadow. The first test checks the signed query,
 * then switches between the page and the error view on a load error, on a refused pay token and on
 * a failed login, counting token requests in the server log. The second test checks
 * Lib.getStrPrice's formatting. The helpers check which of the two containers is shown, count
 * server requests and compute the expected SHA-1 signature.
 */
package ru.ixbeza.module_logqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import apiserver.ApiServer;
import host.App;
import host.ServerProcess;
import host.HostSurfaceView;
import ru.ixbeza.lib.Const;
import ru.ixbeza.lib.Lib;
import ru.ixbeza.lib.User.UserApp;
import ru.ixbeza.module_loggr.R;
import ru.ixbeza.module_logqr.Access.PayPageActivity;
import ru.ixbeza.work2022.FirstRun;
import ru.ixbeza.work2022.MainActivity;

/** The payment page from the drawer: the pay token, the signed URL in the WebView, the error view and ReLoad. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSurfaceView.class)
public class PayPageActivityTest {
    @Test
    public void paymentPageLoadsTheSignedUrlAndReloadsAfterErrors() throws Exception {
        App app = new App();
        // The nanoTime suffix gives each run a fresh nick on the server.
        MainActivity main = FirstRun.toMain(app, "payer" + System.nanoTime() % 100000);
        ((NavigationView) main.findViewById(ru.ixbeza.work2022.R.id.nav_view)).getMenu().performIdentifierAction(ru.ixbeza.work2022.R.id.nav_Payment, 0);
        // follow returns the activity that the drawer's Payment item started.
        PayPageActivity pay = (PayPageActivity) app.follow();
        WebView web = pay.findViewById(R.id.webView);
        // The page loads only after the pay token arrives, so the test waits for any loaded URL.
        App.waitFor("the pay page", () -> shadowOf(web).getLastLoadedUrl() != null);

        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ApiServer.URL_PAY + "/?key="));
        Uri uri = Uri.parse(url);
        String key = uri.getQueryParameter("key"), token = uri.getQueryParameter("pay_token");
        long time = Long.parseLong(uri.getQueryParameter("time"));
        // The key is exactly six digits.
        assertTrue(key, key.matches("\\d{6}"));
        assertTrue(token, token.length() > 0);
        // The time parameter is in milliseconds and must be within a minute of the test clock.
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
        // The signature is the SHA-1 of key, token and time minus 10, joined by underscores. For
        // example, key 123456, token abc and time 1000 are hashed as "123456_abc_990".
        assertEquals(sha1(key + "_" + token + "_" + (time - 10)), uri.getQueryParameter("sign"));
        assertShows(pay, R.id.containerWebView);

        // A load error shows the error view; ReLoad loads the page again with a new key.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        // A WebView error switches to the error container and hides the web container.
        assertShows(pay, R.id.containerErr);
        pay.findViewById(R.id.buttonReLoad).performClick();
        // ReLoad builds a new URL, at least a new key, so it differs from the first one.
        assertNotEquals(url, shadowOf(web).getLastLoadedUrl());
        assertShows(pay, R.id.containerWebView);

        // A refused pay token shows the error view, and each ReLoad asks for a token again.
        UserApp stale = (UserApp) pay.getIntent().getSerializableExtra(Const.PARAMETER_ACTIVITY_USER);
        // This copy of the user is changed only for the new launch below.
        stale.setToken("stale");
        PayPageActivity refused = app.launch(new Intent(App.context(), PayPageActivity.class).putExtra(Const.PARAMETER_ACTIVITY_USER, stale));
        assertShows(refused, R.id.containerErr);
        // The count of pay-token requests is taken after the refused launch, so only ReLoad's own
        // request is counted next.
        long asked = tokenRequests();
        refused.findViewById(R.id.buttonReLoad).performClick();
        App.settle();
        // One ReLoad makes exactly one new request.
        assertEquals(asked + 1, tokenRequests());
        // With the token refused again, nothing is ever loaded into this activity's WebView.
        assertNull(shadowOf((WebView) refused.findViewById(R.id.webView)).getLastLoadedUrl());

        // A failed login (here: a user with no device ID) shows the error view.
        PayPageActivity noLogin = app.launch(new Intent(App.context(), PayPageActivity.class).putExtra(Const.PARAMETER_ACTIVITY_USER, new UserApp(1)));
        // UserApp(1) carries no device ID, so its login fails and the error view is shown.
        assertShows(noLogin, R.id.containerErr);
    }

    @Test
    public void pricesKeepTheirFractionAndSign() {
        // A whole price prints with no fraction, and a fractional one keeps one decimal with its
        // sign, for example -2.3f gives "-2.3".
        assertEquals("3", Lib.getStrPrice(3f));
        assertEquals("2.7", Lib.getStrPrice(2.7f));
        assertEquals("-2.3", Lib.getStrPrice(-2.3f));
        assertEquals("-3", Lib.getStrPrice(-3f));
    }

    private static void assertShows(PayPageActivity pay, int container) {
        assertEquals(View.VISIBLE, pay.findViewById(container).getVisibility());
        // Only the two containers exist, so whichever one is not expected must be GONE.
        int other = container == R.id.containerErr ? R.id.containerWebView : R.id.containerErr;
        assertEquals(View.GONE, pay.findViewById(other).getVisibility());
    }

    private static long tokenRequests() throws Exception {
        // Counts the server log lines that name the pay-token script.
        return ServerProcess.log().lines().filter(l -> l.contains("/pay/get_pay_token.php")).count();
    }

    private static String sha1(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        // %040x pads to 40 hex digits, because BigInteger drops the leading zero bytes of a
        // digest.
        return String.format("%040x", new BigInteger(1, d));
    }
}
