/*
 * Receives push messages and turns each into a system notification that opens MainActivity when
 * tapped. onMessageReceived chooses the builder from the data payload. A non-empty "seriale" value
 * sends the message to handleNow, which shows only "oggetto" under a fixed title. Any other
 * message goes to handleUpdateNow, which puts "oggetto" in the title and "corpo" in the body. Both
 * handlers post on channel "notify_001" under notification id 1, so each new message replaces the
 * notification still showing. The payload and notification body are logged only after the
 * notification has been posted.
 */
package it.codebase.spectre.Firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import it.codebase.spectre.R;
import it.codebase.spectre.spectre.activity.MainActivity;

public class FirebaseHandleService extends FirebaseMessagingService {
    /**
     * Reassigned from the system service at the start of each handler, so it carries nothing from
     * one message to the next.
     */
    private NotificationManager mNotificationManager;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(FirebaseService.TAG, "From: " + remoteMessage.getFrom());


        // A missing key and an empty string are treated the same way. A message without "seriale",
        // or with "seriale" set to "", goes to handleUpdateNow.
        if (remoteMessage.getData().get("seriale") != null && !remoteMessage.getData().get("seriale").equals("")) {
            handleNow(remoteMessage);
        } else {
            handleUpdateNow(remoteMessage);
        }

        // This runs after the handler, so an exception thrown while building the notification
        // skips these logs.
        if (remoteMessage.getData().size() > 0) {
            Log.d(FirebaseService.TAG, "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(FirebaseService.TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public void handleNow(RemoteMessage remoteMessage) {
        Log.e("DEBUG", "IN HANDLE");
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Map.get returns null when the payload has no "oggetto" key, and that null is handed to
        // the builder unchanged.
        String oggetto = remoteMessage.getData().get("oggetto");

        // The intent carries no extras, so every notification opens MainActivity in the same way
        // whatever the payload held.
        Intent myIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                myIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        mBuilder.setContentTitle("Spectre");
        mBuilder.setSmallIcon(R.drawable.logo_spectre);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(oggetto);
        mBuilder.setStyle(bigStyle);

        mBuilder.setContentText(oggetto);
        mBuilder.setContentIntent(pendingIntent);
        // Sound and vibration come from the system defaults and are not configured here.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // Removes the notification from the shade once the user taps it.
        mBuilder.setAutoCancel(true);

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists updates it instead of adding a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("notify_001",
                    "Spectre", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(androidChannel);
        }

        // Because the id is fixed at 1, a later notification from either handler replaces this one
        // instead of stacking.
        mNotificationManager.notify(1, mBuilder.build());
    }

    public void handleUpdateNow(RemoteMessage remoteMessage) {
        Log.e("DEBUG", "IN HANDLE UPDATE");
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String oggetto = remoteMessage.getData().get("oggetto");
        // Either key may be absent, in which case its value here is null.
        String corpo = remoteMessage.getData().get("corpo");

        Intent myIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                myIntent,
                Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(), "notify_001");
        // String concatenation turns a missing "oggetto" into the literal text "null" in the
        // title.
        mBuilder.setContentTitle("ByronWeb - " + oggetto);
        mBuilder.setSmallIcon(R.drawable.logo_spectre);

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(corpo);
        mBuilder.setStyle(bigStyle);

        mBuilder.setContentText(corpo);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        mBuilder.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel androidChannel = new NotificationChannel("notify_001",
                    "Byron", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(androidChannel);
        }

        mNotificationManager.notify(1, mBuilder.build());
    }
}
