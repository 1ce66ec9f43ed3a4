/*
 * Robolectric tests of the FirebaseInstaceID messaging service. A new token must be stored in
 * shared preferences. Each data message must post a notification on a high-importance channel, and
 * tapping it must open MainActivity with the message's url. Data messages must also reach EventBus
 * subscribers as FCMMessage events, and an empty data map must post no notification. JUnit builds
 * a new test instance for each test, so the field initializers give every test a fresh service and
 * manager.
 */
package br.com.talsavo.barbario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirebaseInstaceIDTest {
    private final FirebaseInstaceID service = Robolectric.buildService(FirebaseInstaceID.class).create().get();
    private final NotificationManager manager = service.getSystemService(NotificationManager.class);
    /**
     * Collects the FCMMessage events delivered to onEvent while this instance is registered with
     * the default EventBus.
     */
    private final List<FCMMessage> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(FCMMessage message) {
        posted.add(message);
    }

    @Test
    public void savesTheToken() {
        service.onNewToken("t1");
        // The token is expected under the key userName in the preferences file named here, opened
        // with mode 0 (private).
        assertEquals("t1", service.getSharedPreferences("br.com.talsavo.barbertech", 0).getString("userName", null));
    }

    @Test
    public void eachDataMessageShowsANotificationThatOpensItsUrl() {
        service.onMessageReceived(new RemoteMessage("s", Map.of("url", "A", "title", "Hi", "message", "A")));
        // Advances the clock by one millisecond between the two messages; the count of 2 below
        // requires that the second notification did not replace the first.
        SystemClock.sleep(1);
        service.onMessageReceived(new RemoteMessage("s", Map.of("url", "B", "title", "Hi", "message", "B")));
        assertEquals(2, shadowOf(manager).size());
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
            assertEquals("10001", n.getChannelId());
            Intent opened = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // Each message uses its url as its text, so the url extra in the tap intent must equal
            // the notification's text.
            assertEquals(n.extras.getString(Notification.EXTRA_TEXT), opened.getStringExtra("url"));
        }
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("10001").getImportance());
    }

    @Test
    public void dataMessageIsPostedWithItsSenderAndText() {
        // Unregistering right after the call means onEvent only sees events posted before
        // onMessageReceived returns.
        EventBus.getDefault().register(this);
        service.onMessageReceived(new RemoteMessage("s", Map.of("message", "Yo")));
        EventBus.getDefault().unregister(this);
        assertEquals(1, posted.size());
        assertEquals("s", posted.get(0).from);
        assertEquals("Yo", posted.get(0).message);
    }

    @Test
    public void messageWithoutDataShowsNothing() {
        service.onMessageReceived(new RemoteMessage("s", Map.of()));
        assertEquals(0, shadowOf(manager).size());
    }
}
