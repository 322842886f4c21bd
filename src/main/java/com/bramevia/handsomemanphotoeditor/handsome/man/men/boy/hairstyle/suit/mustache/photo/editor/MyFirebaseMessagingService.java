/*
 * Turns each incoming push message into a system notification. onMessageReceived passes the
 * message's data map as text to showNotification. That method creates the notification channel on
 * Android 8 and later, builds a big-picture notification with the app icon, and attaches a tap
 * action that opens SplashScreenActivity. Any exception in either step is printed and dropped.
 */
package com.bramevia.handsomemanphotoeditor.handsome.man.men.boy.hairstyle.suit.mustache.photo.editor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    NotificationCompat.Builder notificationBuilder;
    /**
     * Fixed id, so each new message replaces the notification already shown instead of stacking
     * another one.
     */
    int notificationId = 1;
    NotificationManager notificationManager;
    /**
     * Serves as channel id, channel name and description alike; the builder below must reference
     * the same id.
     */
    String channelName = "Man Photo Editor";


    /// show notification process
    private void showNotification(Context context, String message) {
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.men_editor_icon);
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android 8; this runs on every message, and creating a
            // channel with an existing id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_MAX);
                channel.setDescription(channelName);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
            }
            notificationBuilder = new NotificationCompat.Builder(context, channelName);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.men_editor_icon));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setSmallIcon(R.mipmap.men_editor_icon);
            } else {
                notificationBuilder.setSmallIcon(R.mipmap.men_editor_icon);
            }
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            notificationBuilder.setStyle(style);
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
            // Tapping the notification reopens the app through the splash screen, not through the
            // activity that was last open.
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The request code matches the notification id, and FLAG_UPDATE_CURRENT makes a
            // repeated message reuse the same pending intent with this intent's contents.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {

            // The data map's toString output, such as {title=Hi}, becomes the notification text
            // verbatim.
            showNotification(this, remoteMessage.getData().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
