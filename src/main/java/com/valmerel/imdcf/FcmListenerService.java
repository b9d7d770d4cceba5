/*
 * Handles incoming FCM data messages using the keys ptype, vid, sid, event and title. While the
 * static isHomeOpen flag is true, it starts an activity directly; otherwise it posts a
 * notification. A "notice" targets Act_CallNotifications unless Act_Voting is the top activity of
 * one of up to five running tasks. Any other ptype targets Act_Voting. Both paths act only when
 * the message's event equals the stored USER_ID. They copy ptype, vid and sid into the intent as
 * extras, and they catch and log NullPointerExceptions raised by missing data.
 */
package com.valmerel.imdcf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valmerel.imdcf.util.BudUtil;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FcmListenerService extends FirebaseMessagingService {
    /**
     * Public and static so other classes can switch this service between opening screens directly
     * and posting notifications; it starts as false, so messages become notifications until it is
     * set.
     */
    public static Boolean isHomeOpen = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String pType = data.get("ptype");
        String vid = data.get("vid");
        String sId = data.get("sid");
        String eventName = data.get("event");
        String title = data.get("title");

        Log.e("fcm", "ptype = " + pType + "vid = " + vid);

        if (isHomeOpen) {
            Intent mIntent = null;

            assert pType != null;
            if (pType.equals("notice")) {
                Boolean isVoting = false;

                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                // Looks at up to five running tasks; if any has Act_Voting on top, mIntent stays
                // null, the later setFlags throws a NullPointerException that the catch logs, and
                // no activity starts.
                List<ActivityManager.RunningTaskInfo> task_info = activityManager.getRunningTasks(5);

                for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info)
                    if (runningTaskInfo.topActivity.getClassName().equals("com.valmerel.imdcf.Act_Voting"))
                        isVoting = true;

                if (!isVoting) {
                    mIntent = new Intent(getApplicationContext(), Act_CallNotifications.class);
                    // The work is moved to the main thread because WebView methods must be called
                    // there; Act_Home's WebView reloads only when it is already showing this
                    // event's notice page.
                    Observable.just(1).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(i -> {
                                if (Act_Home.wb_home != null) {
                                    String noticeUrl = "http://cf2-front.example/#/event/".concat(BudUtil.getShareValue(getApplicationContext(), "USER_ID") + "/notice");
                                    if (Act_Home.wb_home.getUrl().equals(noticeUrl))
                                        Act_Home.wb_home.reload();
                                }
                            });



                }
            } else {
                Vibrator v = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
                // Vibrates for 500 ms before opening the vote screen.
                v.vibrate(500);
                mIntent = new Intent(getApplicationContext(), Act_Voting.class);
            }
            try {
                assert eventName != null;
                // Messages for any other event are ignored; a null event throws inside the try and
                // is only logged.
                if (eventName.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {
                    assert mIntent != null;
                    // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP
                    // removes any activities above an existing instance of the target.
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mIntent.putExtra("ptype", pType);
                    mIntent.putExtra("vid", vid);
                    mIntent.putExtra("sid", sId);
                    startActivity(mIntent);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            try {
                sendNotification(pType, vid, title, eventName, sId);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Notification counterpart of the direct-start path; it uses the same notice and vote routing
     * and the same USER_ID check.
     */
    private void sendNotification(String pType, String vId, String messageTitle ,String event, String sId) {
        Intent intent = null;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        String title = null;

        if (pType.equals("notice")) {

            Boolean isVoting = false;

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> task_info = activityManager.getRunningTasks(5);

            for (ActivityManager.RunningTaskInfo runningTaskInfo : task_info) {
                if (runningTaskInfo.topActivity.getClassName().equals("com.valmerel.imdcf.Act_Voting"))
                    isVoting = true;
            }

            if (!isVoting) {
                intent = new Intent(this, Act_CallNotifications.class);
                // title is set only together with the intent, so a suppressed notice leaves both
                // null.
                title = "Notice";
            }

        } else {
           title = "Voting";
            intent = new Intent(getApplicationContext(), Act_Voting.class);

        }

        try {

            if (event.equals(BudUtil.getShareValue(getApplicationContext(), "USER_ID"))) {

                assert intent != null;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                intent.putExtra("ptype", pType);
                intent.putExtra("vid", vId);
                intent.putExtra("sid", sId);

                // Request code 0 and FLAG_ONE_SHOT let this pending intent fire at most once.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

                String text;
                if (pType.equals("notice")) {
                    text="notice";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_notice_2);
                } else {
                    text="Voting";
                    mBuilder.setSmallIcon(R.mipmap.ic_stat_check_3);
                }

                mBuilder.setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(messageTitle))
                        .setContentText(text)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setVibrate(new long[]{0, 2000});
                mBuilder.setContentIntent(contentIntent);
                // The fixed id 1 makes each new notification replace the previous one instead of
                // stacking.
                mNotificationManager.notify(1, mBuilder.build());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


}
