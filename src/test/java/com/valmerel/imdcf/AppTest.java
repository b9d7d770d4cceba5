package com.valmerel.imdcf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.valmerel.imdcf.util.BudUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubs.EventServer;
import stubs.Host;

/** The app under Robolectric against the event server stand-in on the sample data. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    EventServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = EventServer.get();
        server.data = new File("stubs/data");
        app = RuntimeEnvironment.getApplication();
    }

    /** What Act_Splash leaves behind: the event and the push token. */
    void joinedEvent() {
        BudUtil.setShareValue(app, "USER_ID", "nif2018");
        BudUtil.setShareValue(app, "USER_GCM", "token-1");
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The app's next start of an activity, which must be of the given class. */
    Intent started(Class<?> activity) {
        Intent intent = nextStarted();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String dialogMessage() {
        Host.idleUntil(() -> Host.dialog() != null);
        return ((TextView) Host.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static void clickDialog(int which) {
        ((AlertDialog) Host.dialog()).getButton(which).performClick();
        Host.idleUntil(() -> true);
    }

    static final int CONFIRM = DialogInterface.BUTTON_POSITIVE;
    static final int CANCEL = DialogInterface.BUTTON_NEGATIVE;
}
