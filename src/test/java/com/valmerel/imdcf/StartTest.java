/*
 * Drives the app's start from its launcher intent under Robolectric and checks how the splash
 * screen handles four cases: a successful event lookup that opens Home, a push token that arrives
 * late, an event the server refuses, and no network. Each test sets up the token and the server or
 * network state before launching, because the splash reads them as it starts.
 */
package com.valmerel.imdcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valmerel.imdcf.util.BudUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.Host;

public class StartTest extends AppTest {
    /**
     * JUnit gives each test a new empty folder and deletes it afterwards. Only the refused-event
     * test serves from it.
     */
    @Rule
    public TemporaryFolder noEvents = new TemporaryFolder();

    /**
     * Starts the activity that the package's launcher intent names, as Android does when the app
     * icon is tapped.
     */
    private Activity launch() throws Exception {
        return Host.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @Test
    public void launcherLooksUpTheEventAndOpensHome() throws Exception {
        // The first call may answer null while the token is being issued, so the second call reads
        // the issued one. The splash then finds a token already there when it starts.
        FirebaseInstanceId.getInstance().getToken();
        String token = FirebaseInstanceId.getInstance().getToken();

        Activity splash = launch();
        assertTrue(splash instanceof Act_Splash);
        assertTrue(Host.openNext() instanceof Act_Home);
        assertTrue(splash.isFinishing());
        assertTrue(server.requests.contains("GET /event/nif2018"));
        assertEquals(token, BudUtil.getShareValue(app, "USER_GCM"));
        assertEquals("nif2018", BudUtil.getShareValue(app, "USER_ID"));
        assertEquals("#22BDB6", BudUtil.getShareValue(app, "USER_COLOR"));
    }

    @Test
    public void splashWaitsForTheRefreshedToken() throws Exception {
        // No token was asked for before this launch, so the splash has none and has to wait for
        // the push service.
        Activity splash = launch();
        // Runs the main looper once, so the splash has done all it can before the checks that it
        // is still waiting.
        Host.idleUntil(() -> true);
        assertFalse(splash.isFinishing());
        assertEquals("", BudUtil.getShareValue(app, "USER_GCM"));

        // Starting the app's token service stands for the push service announcing the new token,
        // which lets the splash go on to Home.
        Host.deliverToken();

        assertTrue(Host.openNext() instanceof Act_Home);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), BudUtil.getShareValue(app, "USER_GCM"));
    }

    @Test
    public void refusedEventShowsNotCode() throws Exception {
        // With no event files to serve, the event lookup is answered as not found.
        server.data = noEvents.getRoot();
        FirebaseInstanceId.getInstance().getToken();

        Activity splash = launch();

        assertEquals(app.getString(R.string.notCode), dialogMessage());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void noNetworkAsksThenCancelFinishesAndConfirmRetries() throws Exception {
        FirebaseInstanceId.getInstance().getToken();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before the retry.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        Activity cancelled = launch();
        assertEquals(app.getString(R.string.msg_no_internet), dialogMessage());
        clickDialog(CANCEL);
        assertTrue(cancelled.isFinishing());

        launch();
        dialogMessage();
        // The network comes back before confirming, so the retry gets through and opens Home.
        shadowOf(cm).setActiveNetworkInfo(network);
        clickDialog(CONFIRM);
        assertTrue(Host.openNext() instanceof Act_Home);
    }
}
