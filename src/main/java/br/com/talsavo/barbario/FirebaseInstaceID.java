/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed registration token is saved to private
 * shared preferences. A data message with at least one entry becomes a system notification that
 * reopens MainActivity with the payload's url. That message's sender and text are also posted as
 * an FCMMessage on the default EventBus.
 */
package br.com.talsavo.barbario;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FirebaseInstaceID extends FirebaseMessagingService {
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    public static int NOTIFICATION_ID = 1;
    private final static String default_notification_channel_id = "default";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is stored under the userName key, so anything reading that key from this
        // preferences file gets the latest token.
        SharedPreferences prefs = getSharedPreferences("br.com.talsavo.barbertech", MODE_PRIVATE);
        prefs.edit().putString("userName", token).apply();
        Log.d("v", "Refreshed token");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message with an empty data payload produces neither a notification nor an event.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            // Missing keys yield null url, title or text, and the notification is still built.
            createNotification(map.get("url"), map.get("title"), map.get("message"));
            FCMMessage fcmMessage = new FCMMessage();
            fcmMessage.from = remoteMessage.getFrom();
            fcmMessage.message = map.get("message");
            EventBus.getDefault().post(fcmMessage);

        }

        remoteMessage.getNotification();



    }

    public void createNotification(String url, String title, String msg) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("url", url);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to a running MainActivity through
        // onNewIntent instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The millisecond clock, truncated to int, is both request code and notification id, so
        // FLAG_UPDATE_CURRENT cannot overwrite an earlier notification's url extra.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotifyBuilder;
        NotificationManager mNotificationManager;

        mNotifyBuilder = new NotificationCompat.Builder(this, default_notification_channel_id)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(msg).
                setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, where the builder switches to channel 10001, which is
        // created with high importance before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = NOTIFICATION_CHANNEL_ID;
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "NOTIFICATION_CHANNEL_NAME",
                    NotificationManager.IMPORTANCE_HIGH);
            mNotifyBuilder.setChannelId(channelId);
            mNotificationManager.createNotificationChannel(channel);
        }

// Issue the notification.
        mNotificationManager.notify(id, mNotifyBuilder.build());
    }
}
