/*
 * Feeds CustomFirebaseMessagingService the RemoteMessage Firebase would deliver and checks,
 * through Robolectric's shadows, what the app posts to the NotificationManager and which screen
 * its notification opens. A push carrying notification keys must post exactly one notification on
 * a registered channel whose tap opens MainActivity with CLEAR_TOP; a push with only data must
 * post nothing. The backend runs for each test and is stopped afterwards, together with Koin's
 * global context.
 */
package net.prilevel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import backend.Backend;
import net.prilevel.app.testing.TestBackend;
import net.prilevel.app.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push that reaches the app shows a notification on its channel; tapping it opens the home screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aPushShowsANotificationThatOpensHome() throws Exception {
        // The message as Firebase hands it to the service.
        Bundle message = new Bundle();
        // The gcm.n. keys are where RemoteMessage finds a notification payload; with them
        // getNotification() returns this title and body rather than null.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Hana is live");
        message.putString("gcm.n.body", "Cooking tonight starts now");
        // create() runs the service's onCreate, as the system would before handing it a message.
        CustomFirebaseMessagingService service = Robolectric.buildService(CustomFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Hana is live", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Cooking tonight starts now", shown.extras.getString(Notification.EXTRA_TEXT));
        // From Android 8 a notification must name a channel that exists, or the system does not
        // show it.
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));

        // On the SDK the manifest targets, the platform refuses a PendingIntent that doesn't say if it is mutable.
        int mutability = shadowOf(shown.contentIntent).getFlags() & (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_MUTABLE);
        assertTrue(mutability != 0);

        // Sending the content intent records the started activity on the application's shadow
        // instead of showing it.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // CLEAR_TOP brings an existing MainActivity forward, dropping the screens above it,
        // instead of stacking another copy.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void aDataOnlyPushShowsNothing() {
        Bundle message = new Bundle();
        // Only a data key and no gcm.n. keys: getNotification() is null, and the test expects no
        // notification at all.
        message.putString("channel_id", "c1");
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(message));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
