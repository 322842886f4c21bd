/*
 * Delivers Firebase push messages to MyFirebaseMessagingService as the messaging event intents the
 * manifest resolves, then reads the posted notification from Robolectric's notification manager.
 * The first push checks the channel, title, text, auto-cancel flag and that a tap opens
 * SplashScreenActivity; a second push through the same service instance checks that it replaces
 * the first notification instead of adding one.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Builds the intent the Firebase SDK broadcasts, with the payload under the "message" extra.
     */
    private static Intent push(String text) {
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", text);
    }

    @Test
    public void pushMessageIsShownAsTheNotificationThatOpensTheSplashAndTheNextReplacesIt() {
        // Restricting to this package makes resolveService consult only this app's manifest.
        Intent event = push("New frames").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MyFirebaseMessagingService.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
        // create then startCommand with flags 0 and start id 1 hands the push to the service as a
        // started command.
        ServiceController<MyFirebaseMessagingService> host =
                Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);

        assertEquals(1, notifications.size());
        // The channel id and name are both "Man Photo Editor", as the next two checks confirm.
        assertNotNull(manager.getNotificationChannel("Man Photo Editor"));
        Notification shown = notifications.getNotification(1);
        assertEquals("Man Photo Editor", shown.getChannelId());
        assertEquals("Man Photo Editor", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is the printed form of the whole data map, so "New frames" appears as
        // {message=New frames} rather than alone.
        assertEquals("{message=New frames}", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent unwraps the PendingIntent so the target activity can be compared.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());

        // A second push with start id 2: the count staying at 1 and the text changing at id 1 show
        // each push posts under the same notification id.
        host.withIntent(push("Sale")).startCommand(0, 2);
        assertEquals(1, notifications.size());
        assertEquals("{message=Sale}",
                notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
