/*
 * Turns push payloads into either an in-app alert with a sound, when BaseActivity reports the app
 * in the foreground, or a status-bar notification otherwise. handleNotification and
 * handleDataMessage choose the path. The background path runs sendNotifcationToStatusBar, then
 * showNotificationMessage, which wraps the intent in a back-stack PendingIntent, may download a
 * big-picture image, and hands off to generateNotification. generateNotification uses the platform
 * builder and a channel on Android O and later, or the compat builder below O, then posts under a
 * fixed id. The ringtone and the last manager, builder and notification are static fields shared
 * by all instances.
 */
package utilities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.google.gson.JsonObject;
import com.t2s.main.BaseActivity;
import com.t2s.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationUtils {

    private static String TAG = "NotificationUtils";
    private Context mContext;


    /**
     * The context is used for system services, string resources and the task stack; the icon id
     * becomes the small icon of every notification built here.
     */
    public NotificationUtils(Context mContext, int notificationIcon) {
        this.mContext = mContext;
        this.notificationIcon = notificationIcon;
    }


    private int notificationIcon;


    /**
     * Built once, when the class is first loaded, from BaseActivity.appInstance as it is at that
     * moment; every playNotificationSound call reuses this one Ringtone.
     */
    static Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    static Ringtone ringtone = RingtoneManager.getRingtone(BaseActivity.appInstance, alarmSound);

    /**
     * Stops the shared ringtone if it is still playing, so each call plays it from the start. If
     * that throws, it resolves a URI afresh and plays it with the given context: the default
     * notification sound, or only when that is null the default alarm, then the default ringtone,
     * then the package's raw order_beep resource. A failure there is only printed.
     */
    public static void playNotificationSound(Context context) {
        try {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
            ringtone.play();

        } catch (Exception e) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (notification == null) {
                    notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

                    if (notification == null) {
                        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                    if (notification == null) {
                        notification = Uri.parse(
                                "" + "android.resource://" + context.getPackageName() + "/raw/" + "order_beep");
                    }
                }
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    private String ChannelID = "11";

    // Clears notification bar.
    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Builds and posts the status-bar notification, then plays the sound; an empty or null message
     * posts nothing and plays nothing.
     */
    private void showNotificationMessage(String title, String message, Intent intent, String imagUrl) {

        if (TextUtils.isEmpty(message))
            return;
        // CLEAR_TOP with SINGLE_TOP lets an existing instance of the target activity receive the
        // intent instead of a new one being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The back stack gets BaseActivity's declared parent chain when an instance exists, then
        // the target intent, so Back from the opened screen follows that chain.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        if (BaseActivity.appInstance != null)
            stackBuilder.addParentStack(BaseActivity.appInstance);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is fixed, so every notification here shares one PendingIntent;
        // UPDATE_CURRENT puts in the newest extras and ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        // The image is fetched only for a non-empty string longer than four characters that
        // matches Patterns.WEB_URL; handleNotification passes "" and so never downloads. The
        // download blocks this thread until it ends.
        if (imagUrl != null && !imagUrl.isEmpty() && imagUrl.length() > 4 && Patterns.WEB_URL.matcher(imagUrl).matches()) {
            Bitmap bitmapImage = getBitmapFromURL(imagUrl);
            generateNotification(pendingIntent, title, message, bitmapImage, 1);
        } else {
            generateNotification(pendingIntent, title, message, null, 1);
        }
        playNotificationSound(mContext);
    }

    /**
     * Foreground: posts an alert to the main looper of BaseActivity.appInstance, skipped for an
     * empty message, and plays the sound even when posting fails, because that failure is caught
     * first. Background: posts a status-bar notification with no image. On the foreground path
     * message must be non-null, since isEmpty is called on it.
     */
    public void handleNotification(final String message, final String title, Intent intent) {
        if (BaseActivity.isAppInForeground) {
            try {
                Handler handler = new Handler(BaseActivity.appInstance.getMainLooper());
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!message.isEmpty())
                            Utility.showNotificationAlert(BaseActivity.appInstance, title, message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            playNotificationSound(mContext);
        } else {
            // If the app is in background, sendNotification notification to status
            // bar
            sendNotifcationToStatusBar(message, intent, "", title);
        }
    }

    /**
     * Reads title, message and image from the payload's data object and routes them as
     * handleNotification does, except that the image string reaches the status-bar path. A missing
     * data object or field yields "" through getString. Here handler and sound share the outer
     * try, so a failure creating the handler also skips the sound.
     */
    public void handleDataMessage(JsonObject json, Intent intent) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            JsonObject data = json.getAsJsonObject("data");


            final String title = getString(data, "title");
            final String message = getString(data, "message");
            final String image = getString(data, "image");


            if (BaseActivity.isAppInForeground) {
                Handler handler = new Handler(BaseActivity.appInstance.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!message.isEmpty())
                            Utility.showNotificationAlert(BaseActivity.appInstance, title, message);
                    }
                });
                playNotificationSound(mContext);
            } else {
                sendNotifcationToStatusBar(message, intent, image, title);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the message in the "message" extra before the intent is wrapped, so the opened screen
     * receives it. Either branch forwards the image string unchanged, and showNotificationMessage
     * decides whether to download it.
     */
    private void sendNotifcationToStatusBar(String message, Intent intent, String image, String title) {

        intent.putExtra("message", message);
        if (TextUtils.isEmpty(image)) {
            showNotificationMessage(title, message, intent, image);
        } else {
            // image is present, show notification with image
            showNotificationMessage(title, message, intent, image);
        }
    }

    /**
     * Returns "" when the object is null, the field is missing or the field is not a primitive,
     * because each of those throws inside the try; a number field such as 5 comes back as "5".
     */
    private String getString(JsonObject object, String field) {
        String value = "";
        try {
            value = object.getAsJsonPrimitive(field).getAsString();
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Returns the icon id given to the constructor on every API level.
     */
    private int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

        } else {

        }
        return notificationIcon;
    }


    private static Notification mNotification;
    private static NotificationManager mNotificationManager;
    private static Notification.Builder mNotificationBuilder;
    private static NotificationCompat.Builder mNotificationCompatBuilder;


    /**
     * Opens the connection and decodes the body as a bitmap on the calling thread. It returns null
     * on an IOException, and BitmapFactory also gives null for data it cannot decode; in both
     * cases the notification is posted without a picture. Other exceptions are not caught here.
     */
    private Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every caller passes 1, so the channel id is "1" and each new notification replaces the one
     * still shown under id 1.
     */
    private void generateNotification(PendingIntent pendingIntent, String title, String message, Bitmap bitmapImage, int notificationId) {

        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mNotificationManager != null) {
                    // On O and later a notification posted to a channel that is not registered is
                    // not shown, so the channel is registered before each post.
                    mNotificationManager.createNotificationChannel(getNotificationChannel(notificationId));
                }
                mNotificationBuilder = getNotificationBuilder(pendingIntent, title, message, bitmapImage, notificationId);
                mNotification = mNotificationBuilder.build();

            } else {
                // Below O the title is always the app name, not the title argument. Sound and
                // vibration are set on the builder because there is no channel to carry them.
                mNotificationCompatBuilder = getNotificationCompatBuilder(pendingIntent, mContext.getString(R.string.app_name), message, bitmapImage, notificationId);

                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mNotificationCompatBuilder.setSound(alarmSound);
                // Pattern {1000, 1000}: wait 1000 ms, then vibrate for 1000 ms.
                mNotificationCompatBuilder.setVibrate(new long[]{1000, 1000});

                mNotification = mNotificationCompatBuilder.build();
            }
            // Auto-cancel removes the notification when it is tapped; the default lights are ORed
            // onto whatever defaults the builder set.
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotification.defaults |= Notification.DEFAULT_LIGHTS;

            mNotificationManager.notify(notificationId, mNotification);
        } catch (Exception e) {
            // Any failure, such as a null manager reaching notify, is printed and nothing is
            // posted.
            e.printStackTrace();
        }
    }

    /**
     * Returns null below O; generateNotification calls it only on O and later. The constructor and
     * setChannelId get the same id string, which matches the channel registered for that id.
     */
    private Notification.Builder getNotificationBuilder(PendingIntent pendingIntent, String title, String message, Bitmap bitmapImage, int notificationId) {

        Notification.Builder notificationBuilder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            notificationBuilder = new Notification.Builder(mContext, String.valueOf(notificationId))
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(pendingIntent)
                    .setChannelId(String.valueOf(notificationId))
                    .setWhen(System.currentTimeMillis());

            // With a bitmap the expanded view shows the picture with the message as summary;
            // without one the notification is text only.
            if (bitmapImage != null) {
                notificationBuilder.setStyle(new Notification.BigPictureStyle()
                        .bigPicture(bitmapImage)
                        .setSummaryText(message));
            }

        }
        return notificationBuilder;
    }

    /**
     * Used below O; the caller adds sound and vibration after this returns.
     */
    private NotificationCompat.Builder getNotificationCompatBuilder(PendingIntent pendingIntent, String title, String message, Bitmap bitmapImage, int notificationId) {

        NotificationCompat.Builder notificationBuilder = null;
        notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis());

        if (bitmapImage != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmapImage)
                    .setSummaryText(message));
        }
        return notificationBuilder;
    }

    /**
     * Returns null below O. The channel is named after the app, uses default importance, turns on
     * lights and vibration, and hides content on a secure lock screen through VISIBILITY_PRIVATE.
     */
    private NotificationChannel getNotificationChannel(int notificationId) {

        NotificationChannel notificationChannel = null;
        String appName = mContext.getString(R.string.app_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = new NotificationChannel(String.valueOf(notificationId), appName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        }
        return notificationChannel;
    }

}
