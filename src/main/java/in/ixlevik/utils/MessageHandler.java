/*
 * Receives player messages on the handler's thread and keeps the latest player state and metadata.
 * Each message carries a PlayerStates value in arg1, and its bundle holds serialized metadata and
 * a show-dialog flag. The handler forwards these to the registered MediaPlayerCallback, records
 * them, and sends play analytics and recent-list updates. isPlaying, isPlayerStateNone and
 * shouldShowDialog answer from the recorded values, and getMetadata replays them to the listener.
 */
package in.ixlevik.utils;

import android.os.Handler;
import android.os.Message;

import com.bosch.myspin.serversdk.MySpinServerSDK;

import in.ixlevik.AppApplication;
import in.ixlevik.interfaces.MediaPlayerCallback;
import in.ixlevik.models.MetadataModel;
import in.ixlevik.service.MediaService;

public class MessageHandler extends Handler {

    private MetadataModel lastMetadata = null;
    private int lastPlayerState = PlayerStates.NONE;
    private MediaPlayerCallback responseListener;

    private boolean showDialog = false;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        try {
            // Read anew from each message, so the flag reflects only the latest one; a missing key
            // gives false.
            showDialog = msg.getData().getBoolean(MediaService.KEY_SHOULD_SHOW_DAILOG, false);
        } catch (Exception e) {
            e.printStackTrace();
            showDialog = false;
        }

        // arg1 carries the player state; 13 only delivers new metadata
        try {
            if (msg.arg1 != PlayerStates.METADATA_UPDATE) {
                MetadataModel metadata = (MetadataModel) msg.getData().getSerializable(MediaService.KEY_METADATA_BUNDLE);

                if (responseListener != null) {
                    responseListener.onMediaStateChange(msg.arg1, metadata);
                }

                // The listener has already received this state; returning here keeps the stored
                // state and metadata from the previous message.
                if (msg.arg1 == PlayerStates.FEATURE_NOT_SUPPORTED)
                    return;

                lastPlayerState = msg.arg1;
                lastMetadata = metadata;

                // The connected and disconnected branches both report the success with the station
                // id and update the recent list. Each step sits in its own try, so a failure in
                // one does not skip the other.
                if (msg.arg1 == PlayerStates.PLAY_SUCCESSFUL && !MySpinServerSDK.sharedInstance().isConnected()) {
                    try {
                        AnalyticsHelper.getInstance().sendSuccessPlayEvent(lastMetadata.getStationModel().getStationId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        AppApplication.getInstance().updateRecent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.arg1 == PlayerStates.PLAY_SUCCESSFUL && MySpinServerSDK.sharedInstance().isConnected()) {
                    try {
                        AnalyticsHelper.getInstance().sendSuccessPlayEvent(lastMetadata.getStationModel().getStationId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        AppApplication.getInstance().updateRecent();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (msg.arg1 == PlayerStates.PLAY_FAILED) {
                    try {
                        // Reports the failed station with the device make and model as the label.
                        AnalyticsHelper.getInstance().sendFailPlayingEvent(lastMetadata.getStationModel().getStationId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                MetadataModel metadata = (MetadataModel) msg.getData().getSerializable(MediaService.KEY_METADATA_BUNDLE);
                if (responseListener != null)
                    responseListener.onMetaDataChange(metadata);
                // Metadata-only updates keep lastPlayerState, so isPlaying is unaffected.
                lastMetadata = metadata;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setResponseListener(MediaPlayerCallback listener) {
        this.responseListener = listener;
    }

    /**
     * Initiated, successful and buffering all count as playing.
     */
    public boolean isPlaying() {
        return (lastPlayerState == PlayerStates.PLAY_INITIATED ||
                lastPlayerState == PlayerStates.PLAY_SUCCESSFUL ||
                lastPlayerState == PlayerStates.PLAY_BUFFERING);
    }

    public boolean isPlayerStateNone() {
        return (lastPlayerState == PlayerStates.NONE);
    }

    /**
     * Lets a newly attached listener catch up by replaying the stored state and metadata, unless
     * lastPlayerState is -1.
     */
    public void getMetadata() {
        if (lastPlayerState != -1) {
            if (responseListener != null) {
                responseListener.onMediaStateChange(lastPlayerState, lastMetadata);
                Logger.show("if getMetadata");
            }
        }
        Logger.show("getMetadata");
    }

    public boolean shouldShowDialog() {
        return showDialog;
    }

}
