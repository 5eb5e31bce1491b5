/*
 * Turns each incoming push message into a system notification: the title and body come from the
 * message's notification payload, and tapping the notification opens MainActivity with a
 * "force_get" extra. Every message is posted under the same fixed ID, so a new one replaces the
 * notification still shown instead of adding another.
 */
package els.ge.postalonapp.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import els.ge.postalonapp.R;
import els.ge.postalonapp.activities.MainActivity;

/**
 * Push messages receiving service
 */
public class PostalonFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Use this id in all notifications
     */
    private final int NOTIFICATION_ID = 111;

    /**
     * Construct an instance
     */
    public PostalonFirebaseMessagingService() {
        super();
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The message must carry a notification payload, since it is read here and again below
        // without a null check.
        Log.i("MessageReceived", remoteMessage.getNotification().getBody());

        NotificationManager notManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder notBuilder = new Notification.Builder(this);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.putExtra("force_get", true);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused and its
        // extras are replaced by this intent's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notBuilder
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // build() exists only from Jelly Bean on, so older devices use getNotification().
        notManager.notify(NOTIFICATION_ID,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? notBuilder.build() : notBuilder.getNotification());
    }
}
