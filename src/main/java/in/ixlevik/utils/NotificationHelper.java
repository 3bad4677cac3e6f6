/*
 * Builds the foreground notification of a media service and rebuilds it whenever the player state,
 * song title or station image changes. It keeps the last state, song, station and image in fields.
 * buildNotification reads those fields and calls startForeground with one fixed ID, so each build
 * replaces the previous notification. setStationModel must be called before the first build,
 * because the title comes from the station. The notification's buttons, and dismissing it, send
 * PendingIntents that carry a REQUEST_PLAY_STATE value to MediaService.
 */
package in.ixlevik.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import in.ixlevik.AppApplication;
import in.ixlevik.R;
import in.ixlevik.activities.MySpinHomeActivity;
import in.ixlevik.models.StationModel;
import in.ixlevik.service.MediaService;

public class NotificationHelper {
    /**
     * Used by both startForeground and cancel, so a rebuild replaces the notification on screen
     * and cancelNotification removes it.
     */
    private static final int NOTIFICATION_ID = 110110;
    private static final int RC_NOTIFICATION_PLAY_PAUSE = 110001;

    private static final int RC_NOTIFICATION_STOP = 110002;
    /**
     * Shared by the delete intent and the close action. Both target MediaService with
     * REQ_KILL_ALL, so the service gets the same request either way.
     */
    private static final int REQUEST_CODE_DELETE = 10101;
    private static final int REQUEST_CODE_ACTIVITY_OPEN = 110102;

    private Service serviceContext;

    private NotificationManager manager;

    private String songName;
    private StationModel stationModel;
    private Bitmap stationImage;
    private Notification notification;
    /**
     * Stays NONE until the first build and again after resetData; setBitmap rebuilds only when it
     * holds another value.
     */
    private int lastPlayerState = PlayerStates.NONE;

    public NotificationHelper(Service context) {
        this.serviceContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void setStationModel(StationModel stationModel) {
        this.stationModel = stationModel;
    }

    /**
     * Stores title and returns true when title is non-empty and differs from the stored song; an
     * empty or null title never replaces the song. Otherwise it returns true only while the state
     * is PLAY_INITIATED. For example, with song "A", the title "A" gives false unless playback is
     * still connecting.
     */
    public boolean setSong(String title) {
        if (TextUtils.isEmpty(songName) && !TextUtils.isEmpty(title)) {
            songName = title;
            return true;
        } else if (!TextUtils.isEmpty(songName) && !TextUtils.isEmpty(title) && !songName.equals(title)) {
            songName = title;
            return true;
        } else
            return lastPlayerState == PlayerStates.PLAY_INITIATED;
    }

    public void setBitmap(Bitmap bitmap) {
        stationImage = bitmap;
        Logger.show("newBitmap is called " + lastPlayerState);
        // Before any state has been shown, the image is only stored, and it appears in the next
        // build.
        if (lastPlayerState != PlayerStates.NONE)
            buildNotification(lastPlayerState);
    }

    /**
     * A state outside the four cases, such as PLAY_BUFFERING, gives a notification with no text
     * and only the close button.
     */
    public void buildNotification(int state) {
        lastPlayerState = state;
        Logger.show("Notification: " + state);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(serviceContext, AppApplication.NOTIFICATION_CHANNEL_ID);
        builder.setContentTitle(stationModel.getStationName());
        builder.setLargeIcon(stationImage);
        builder.setSmallIcon(R.drawable.ic_notification_small_icon);
        builder.setShowWhen(false);
        builder.setDeleteIntent(getDeletePendingIntent());
        builder.setColor(ContextCompat.getColor(serviceContext.getApplicationContext(), R.color.colorPrimary));
        builder.setContentIntent(getContentPendingIntent());


        switch (state) {
            case PlayerStates.PLAY_INITIATED:
                builder.setContentText(serviceContext.getString(R.string.notification_connecting));
                builder.addAction(getAction(PlayerStates.REQ_STOP));
                break;

            case PlayerStates.PLAY_SUCCESSFUL:
                if (TextUtils.isEmpty(songName)) {
                    builder.setContentText(stationModel.getStationGenre());
                } else {
                    builder.setContentText(songName);
                }
                builder.addAction(getAction(PlayerStates.REQ_STOP));
                break;

            case PlayerStates.STOP_SUCCESSFUL:
                builder.setContentText(serviceContext.getString(R.string.notification_stopped));
                builder.addAction(getAction(PlayerStates.REQ_PLAY));
                // Clearing the song makes setSong treat the next title as new, even when it equals
                // the last one.
                songName = "";
                break;

            case PlayerStates.PLAY_FAILED:
                builder.setContentText(serviceContext.getString(R.string.notification_not_available));
                break;
        }
        // Every state, including those missing from the switch, gets the close button as its last
        // action.
        builder.addAction(getAction(PlayerStates.REQ_KILL_ALL));

        notification = builder.build();
        serviceContext.startForeground(NOTIFICATION_ID, notification);
    }

    private PendingIntent getContentPendingIntent() {
        Intent intent = new Intent(serviceContext.getApplicationContext(), MySpinHomeActivity.class);
        return PendingIntent.getActivity(serviceContext.getApplicationContext(),
                REQUEST_CODE_ACTIVITY_OPEN, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * stationModel is kept, so a later build shows the same station. lastPlayerState goes back to
     * NONE, so setBitmap does not rebuild until buildNotification runs again.
     */
    public void resetData() {
        songName = "";
        stationImage = null;
        lastPlayerState = PlayerStates.NONE;
    }

    private PendingIntent getDeletePendingIntent() {
        Intent intent = new Intent(serviceContext, MediaService.class);
        intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_KILL_ALL);
        return PendingIntent.getService(serviceContext, REQUEST_CODE_DELETE, intent, 0);
    }

    /**
     * Any exception from either call is caught and ignored.
     */
    public void cancelNotification() {
        try {
            serviceContext.stopForeground(true);
            manager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
        }

    }

    // Builds the notification action that sends the given request state to the media service.
    private NotificationCompat.Action getAction(int requestState) {
        Intent intent = new Intent(serviceContext.getApplicationContext(), MediaService.class);
        switch (requestState) {
            case PlayerStates.REQ_STOP:
                intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_STOP);
                break;
            case PlayerStates.REQ_PLAY:
                intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_PLAY);
                // The play action also carries the station, so the service receives which station
                // to start.
                intent.putExtra(MediaService.MEDIA_MODEL_KEY, stationModel);
                break;
            case PlayerStates.REQ_KILL_ALL:
                intent.putExtra(MediaService.REQUEST_PLAY_STATE, PlayerStates.REQ_KILL_ALL);
                break;
        }

        // Each button has its own request code, which keeps the stop and play PendingIntents
        // apart. FLAG_UPDATE_CURRENT replaces their extras on each build, such as the station in
        // the play intent.
        if (requestState == PlayerStates.REQ_STOP) {
            PendingIntent pendingIntent = PendingIntent.getService(serviceContext.getApplicationContext(),
                    RC_NOTIFICATION_STOP, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return new NotificationCompat.Action.Builder(R.drawable.ic_stop_white_36dp, "", pendingIntent).build();
        } else if (requestState == PlayerStates.REQ_PLAY) {
            PendingIntent pendingIntent = PendingIntent.getService(serviceContext.getApplicationContext(),
                    RC_NOTIFICATION_PLAY_PAUSE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return new NotificationCompat.Action.Builder(R.drawable.ic_play_white_36dp, "", pendingIntent).build();
        } else {
            PendingIntent pendingIntent = PendingIntent.getService(serviceContext,
                    REQUEST_CODE_DELETE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return new NotificationCompat.Action.Builder(R.drawable.ic_close_white_36dp, "", pendingIntent).build();
        }

    }
}
