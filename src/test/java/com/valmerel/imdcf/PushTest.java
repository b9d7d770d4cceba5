/*
 * Tests how FcmListenerService handles a push message, depending on what is open. With home open,
 * a push for the joined event starts the notice or vote screen directly, and a push for another
 * event is ignored. A notice is dropped while voting is on top. With home closed, the push becomes
 * a notification that opens the same screen. push delivers the message the way the messaging
 * library would, then runs pending main-thread work.
 */
package com.valmerel.imdcf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import stubs.Host;

public class PushTest extends AppTest {
    private static final String NOTICE_PAGE = "http://cf2-front.example/#/event/nif2018/notice";

    /**
     * setup() runs the home activity through create, start and resume, with the event joined and
     * storage granted.
     */
    private ActivityController<Act_Home> home() {
        joinedEvent();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(Act_Home.class).setup();
    }

    /**
     * startCommand calls onStartCommand with the messaging intent. The idle afterwards lets any
     * work the service posts reach the main thread before the assertions run.
     */
    private void push(String ptype, String event) {
        Robolectric.buildService(FcmListenerService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                        .putExtra("from", "sender").putExtra("ptype", ptype).putExtra("event", event)
                        .putExtra("vid", "7").putExtra("sid", "3").putExtra("title", "Push"))
                .create().startCommand(0, 1);
        Host.idleUntil(() -> true);
    }

    @Test
    public void pushWithHomeOpenOpensTheNoticeOrTheVote() {
        WebView page = (WebView) home().get().findViewById(R.id.wb_home);
        // The page is moved to the notice URL first. The notice push then reloads it exactly once.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, NOTICE_PAGE);

        push("notice", "nif2018");
        Intent notice = started(Act_CallNotifications.class);
        assertEquals("notice", notice.getStringExtra("ptype"));
        assertEquals("7", notice.getStringExtra("vid"));
        assertEquals("3", notice.getStringExtra("sid"));
        Host.idleUntil(() -> shadowOf(page).getReloadInvocations() == 1);

        // A vote push also vibrates for 500 ms.
        push("vote", "nif2018");
        assertEquals("7", started(Act_Voting.class).getStringExtra("vid"));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void pushForAnotherEventIsIgnored() {
        home();
        push("vote", "other2018");
        assertNull(nextStarted());
    }

    @Test
    public void noticeWhileVotingIsOnTopOpensNothing() {
        home();
        // A fake task whose top activity is Act_Voting makes the voting screen appear open.
        ActivityManager.RunningTaskInfo voting = new ActivityManager.RunningTaskInfo();
        voting.topActivity = new ComponentName(app, Act_Voting.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(voting));

        push("notice", "nif2018");
        assertNull(nextStarted());
    }

    @Test
    public void pushWithHomeClosedBecomesANotificationThatOpensTheScreen() {
        home().destroy();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        push("vote", "nif2018");
        assertNull(nextStarted());
        // Notifications use id 1, so the later notice replaces the vote notification instead of
        // adding a second one.
        Notification vote = shadowOf(notifications).getNotification(1);
        Intent opens = shadowOf(vote.contentIntent).getSavedIntent();
        assertEquals(Act_Voting.class.getName(), opens.getComponent().getClassName());
        assertEquals("7", opens.getStringExtra("vid"));

        push("notice", "nif2018");
        Notification notice = shadowOf(notifications).getNotification(1);
        assertEquals(Act_CallNotifications.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
