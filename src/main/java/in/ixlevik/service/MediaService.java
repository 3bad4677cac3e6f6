/*
 * Runs station playback as a started and bound Android service. onStartCommand reads a request
 * code from the intent and drives the play, stop, stop-all, notification-art and resume paths.
 * play() requests audio focus, registers media-button and broadcast controls, reports state
 * through a Messenger, and builds a DemoPlayer whose renderer builder is chosen from the station's
 * stream link. Player callbacks turn buffering, ready, ended and error states into messages,
 * notification updates and lock-screen metadata, and a 15-second countdown gives up on a stalled
 * buffer. stop() undoes play() by releasing the player, locks, timer and metadata scheduler, then
 * reports STOP_SUCCESSFUL.
 */
package in.ixlevik.service;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.google.android.exoplayer.util.Util;

import in.ixlevik.AppApplication;
import in.ixlevik.exoplayer.DemoPlayer;
import in.ixlevik.exoplayer.EventLogger;
import in.ixlevik.exoplayer.ExtractorRendererBuilder;
import in.ixlevik.exoplayer.HlsRendererBuilder;
import in.ixlevik.exoplayer.IcyURLStreamHandler;
import in.ixlevik.models.MetadataModel;
import in.ixlevik.models.StationModel;
import in.ixlevik.utils.BluetoothConnectionReceiver;
import in.ixlevik.utils.Logger;
import in.ixlevik.utils.MusicControlReceiver;
import in.ixlevik.utils.NotificationHelper;
import in.ixlevik.utils.PlayerStates;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives focus changes for the focus requested in play() and player events from the DemoPlayer
 * that play() registers this service on.
 */
public class MediaService extends Service implements AudioManager.OnAudioFocusChangeListener, DemoPlayer.Listener {

    public final static String REQUEST_PLAY_STATE = "request_play_state";

    /**
     * Optional Messenger extra. When it is absent, init() falls back to the application's message
     * handler, so sendPlayerMessage always has a target.
     */
    public static final String MESSENGER_KEY = "service_messenger_key";
    /**
     * Serializable StationModel extra that the play and resume requests read into currentModel.
     */
    public static final String MEDIA_MODEL_KEY = "service_media_request_play_model";
    public static final String KEY_PAUSE_EVENT = "play_state_pause";

    /**
     * Key of the MetadataModel that getMetadataBundle puts in every outgoing message.
     */
    public static final String KEY_METADATA_BUNDLE = "metadata_model_key";
    /**
     * Bundle flag that is true only when stop() is called with isAfterFailed, which happens after
     * a buffer timeout or a player error.
     */
    public static final String KEY_SHOULD_SHOW_DAILOG = "key_should_show_dialog";

    /**
     * Length of the buffering window. The timer ticks once per second, so the window is 15000 ms
     * with 1000 ms ticks.
     */
    private static final int WAIT_TIME_FOR_BUFFER_IN_SECONDS = 15;
    /**
     * Reset to 0 by the play and resume requests and by stop(), then incremented in play() before
     * getRendererBuilder reads it. The first play() after a reset therefore sees 1, which is below
     * 2 and selects the icy scheme.
     */
    private int numbOfAttemps = 0;

    private static final String TAG = "MediaService";
    private android.media.AudioManager audioManager;

    /**
     * Set true when a failure happens while AppApplication reports no connection but
     * MySpinServerSDK reports one. REQ_RESUME plays only while it is true, and play() clears it.
     */
    private boolean shouldResume;

    private boolean isAfterPlayFailed = false;
    /**
     * Holds either the result of requestAudioFocus from play() or the latest focus change.
     * REQ_RESUME compares it against AUDIOFOCUS_LOSS_TRANSIENT.
     */
    private int requestedFocus;
    private boolean isAfterFailedEvents = false;
    private int failedEventRetryCounter = 1;
    /**
     * Set to 1 by MusicIntentReceiver when a headset unplug stops playback.
     */
    int headphone = 0;
    /**
     * isAfterDuck and currentVolume work together: the ducking branch stores the volume before
     * halving it, and the next focus gain restores that volume and clears the flag.
     */
    private boolean isAfterDuck = false;
    private int currentVolume;
    private CountDownTimer bufferTimmer;

    /**
     * Byte-array extra holding the encoded image that REQ_IMAGE_UPDATE decodes into the
     * notification bitmap.
     */
    public final static String KEY_BITMAP_IMAGE = "bitmap_image_key";

    // Component name for the media event receiver
    private ComponentName mMediaEventComponent;
    // Remote control client for the media center
    private RemoteControlClient mMediaRemoteControllerClient;

    /**
     * Set only when a transient focus loss stopped active playback. The next focus gain uses it to
     * replay.
     */
    private boolean isAfterTransientLoss = false;
    /**
     * Returned by onBind. It gives in-process clients the service instance through ServiceBinder.
     */
    private IBinder mBinder = new ServiceBinder();

    /**
     * Replaced on every onStartCommand by init(), so each message goes to the most recently
     * supplied target.
     */
    private Messenger messenger;

    /**
     * Both locks are created once in initLocksAndReceiver. They are acquired only when play()
     * prepares a new player, and released by releaseLocks.
     */
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;

    /**
     * Null between a stop and the next play. play() builds a player only when this is null, so
     * calling play() while one exists refreshes messages and the notification without restarting
     * the stream.
     */
    private DemoPlayer player;
    private BluetoothConnectionReceiver bluetoothConnectionReceiver;
    private EventLogger eventLogger;
    private NotificationHelper notificationHelper;
    private ConnectivityReceiver connectivityReceiver;
    private MusicIntentReceiver musicIntentReceiver;

    /**
     * Set by the play and resume requests, even to null when the extra is missing. stop() does not
     * clear it, so messages sent after a stop still carry the last station.
     */
    private StationModel currentModel;


    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the connectivity, headset and Bluetooth receivers and creates the locks once
        // per service instance. onDestroy unregisters them, partly through releaseLocks(true).
        initLocksAndReceiver();

    }

    /**
     * True once the buffer timer has ticked at least once. Ready, error, stop and the timer's own
     * finish clear it.
     */
    private boolean isBufferTimmer = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent returns 0, the value of START_STICKY_COMPATIBILITY, before any state is
        // touched.
        if (intent == null)
            return 0;
        // The AudioManager is fetched here rather than in onCreate, so play() and the focus
        // handlers rely on a prior onStartCommand.
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        Logger.show("onStartCommand");
        // Runs before the switch so that messenger and notificationHelper exist for every branch
        // below.
        init(intent);

        // The request codes are 1 play, 2 stop, 3 stop and end the service, 4 stop everything, 5
        // station art for the notification, 6 resume. A missing extra (-1) or any other value
        // does nothing.
        int requestState = intent.getIntExtra(REQUEST_PLAY_STATE, -1);

        Logger.show(requestState);

        switch (requestState) {
            case PlayerStates.REQ_PLAY:
                if ((currentModel = (StationModel) intent.getSerializableExtra(MEDIA_MODEL_KEY)) != null) {

                    numbOfAttemps = 0;

                    // play() reuses a non-null player. Stopping first releases the old player, so
                    // the new station gets a freshly built one.
                    if (AppApplication.getInstance().isPlaying()) {
                        stop(false, false);
                    }

                    play();
                    Logger.show("model");
                } else {
                    Logger.show("model is null");

                }
                break;
            case PlayerStates.REQ_STOP:

                stop(false, false);
                break;
            case PlayerStates.REQ_KILL:
                // Reports the stop like REQ_STOP, then ends the service through stopSelf.
                stop(true, false);

                break;
            case PlayerStates.REQ_KILL_ALL:
                stopAll();
                break;
            case PlayerStates.REQ_IMAGE_UPDATE:
                byte[] image = intent.getByteArrayExtra(KEY_BITMAP_IMAGE);
                // Decodes the whole byte array from offset 0 into the bitmap shown by the
                // notification.
                notificationHelper.setBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                break;

            case PlayerStates.REQ_RESUME:
                Logger.show("REQ_RESUME :" + shouldResume);

                // Resumes only after a failure that set shouldResume, and not while the last focus
                // value is a transient loss.
                if (shouldResume && requestedFocus != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    if ((currentModel = (StationModel) intent.getSerializableExtra(MEDIA_MODEL_KEY)) != null) {

                        numbOfAttemps = 0;
                        if (AppApplication.getInstance().isPlaying()) {
                            stop(false, false);
                        }

                        play();
                        Logger.show("model");
                    } else {
                        Logger.show("model is null");
                    }
                }

                break;
        }

        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    /**
     * First reports STOP_SUCCESSFUL through stop(), then sends KILL_ENTIRE_APPLICATION, then ends
     * the service. The receiver therefore sees the stop before the kill.
     */
    private void stopAll() {
        stop(false, false);
        Message msg = new Message();
        msg.arg1 = PlayerStates.KILL_ENTIRE_APPLICATION;
        sendPlayerMessage(msg);
        stopSelf();

    }

    /**
     * Tears down the player and its event logger, then switches the notification to the stopped
     * state. When player is null, the first call throws and the empty catch ends the method, so
     * the notification is rebuilt only when a player existed.
     */
    private void releasePlayer() {
        try {
            player.release();
            player.removeListener(this);

            player = null;
            eventLogger.endSession();
            eventLogger = null;
            notificationHelper.buildNotification(PlayerStates.STOP_SUCCESSFUL);
            // Leaves the foreground but keeps the stopped notification and its play action.
            stopForeground(false);
        } catch (Exception e) {
        }
    }

    private void play() {

        // The returned grant code is kept in requestedFocus. Playback continues below whatever the
        // result is.
        requestedFocus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        // Registers the remote control client before setRemoteControlMetadata below, so the new
        // client receives the buffering state.
        registerMediaButtonControls("play()");

        // The receiver of an earlier play() goes first, so each broadcast is handled once.
        if (btControlReceiver != null) {
            try {
                unregisterReceiver(btControlReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
        btControlReceiver = new ForegroundReceiver(MediaService.this);

        // A single receiver handles all four custom actions. Each registerReceiver call adds
        // another filter for the same instance.
        registerReceiver(btControlReceiver, new IntentFilter("PLAY_NEXT_ITEM"));
        registerReceiver(btControlReceiver, new IntentFilter("PLAY_PREV_ITEM"));
        registerReceiver(btControlReceiver, new IntentFilter("PLAY_CRNT_ITEM"));
        registerReceiver(btControlReceiver, new IntentFilter("PAUSE_CRNT_ITEM"));
        boolean needNewPlayer = false;

        // PLAY_INITIATED is sent before any player exists, so the UI can show the station right
        // away.
        Message msg = new Message();
        msg.arg1 = PlayerStates.PLAY_INITIATED;

        setRemoteControlMetadata(PlayerStates.PLAY_BUFFERING);


        msg.setData(getMetadataBundle(false));
        sendPlayerMessage(msg);

        shouldResume = false;

        notificationHelper.setStationModel(currentModel);
        // Clears the notification's previous data before it is rebuilt for the new station.
        notificationHelper.resetData();

        notificationHelper.buildNotification(PlayerStates.PLAY_INITIATED);
        // Incremented before getRendererBuilder below reads it, so the builder sees the count
        // including this attempt.
        numbOfAttemps++;

        if (player == null) {
            // getRendererBuilder throws IllegalStateException for a missing model or an empty
            // stream link, and play() does not catch it.
            player = new DemoPlayer(getRendererBuilder());
            player.addListener(this);
            needNewPlayer = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            // The event logger is attached as the general, info and internal-error listener, and
            // its session spans the life of this player.
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);

        }
        Logger.show("Play(): " + needNewPlayer);


        if (needNewPlayer) {

            // Locks are taken only when a new player starts, which pairs each acquire with the
            // releaseLocks(false) in stop().
            acquireLocks();
            player.prepare();
            player.setPlayWhenReady(true);

        }

    }

    /**
     * isFinished ends the service after reporting. isAfterFailed sets the dialog flag in the stop
     * message's bundle.
     */
    private void stop(boolean isFinished, boolean isAfterFailed) {
        releasePlayer();
        numbOfAttemps = 0;
        // Passing false releases only the Wi-Fi and wake locks. Audio focus and the receivers stay
        // in place for the next play.
        releaseLocks(false);
        // A buffer timer of the stopped station must not act on a later one.
        if (bufferTimmer != null) {
            bufferTimmer.cancel();
        }
        isBufferTimmer = false;
        Message msg = new Message();

        msg.arg1 = PlayerStates.STOP_SUCCESSFUL;
        // Cancels the pending metadata update so that no METADATA_UPDATE arrives after
        // STOP_SUCCESSFUL.
        stopMetadataScheduler();
        msg.setData(getMetadataBundle(isAfterFailed));
        sendPlayerMessage(msg);
        setRemoteControlMetadata(PlayerStates.STOP_SUCCESSFUL);
        if (isFinished)
            stopSelf();
    }

    private ForegroundReceiver btControlReceiver;

    @Override
    public void onDestroy() {
        // Clears the notification, then unregisters the Bluetooth, control, connectivity and
        // headset receivers, releases the locks, abandons focus, and drops the media-button hooks.
        super.onDestroy();

        if (null != notificationHelper) {
            notificationHelper.cancelNotification();
        }

        if (bluetoothConnectionReceiver != null)
            unregisterReceiver(bluetoothConnectionReceiver);

        Logger.show("Unregister: onDestroy()");

        try {
            if (btControlReceiver != null) {
                unregisterReceiver(btControlReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseLocks(true);

        try {
            // The unregister calls for the button receiver and remote client run only on KitKat
            // and above, and the catch ignores any exception they raise.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                audioManager.unregisterMediaButtonEventReceiver(mMediaEventComponent);
                audioManager.unregisterRemoteControlClient(mMediaRemoteControllerClient);
            }
        } catch (Exception e) {

        }


    }

    /**
     * Picks the messenger for this request and creates the notification helper once. Later
     * requests reuse the same helper.
     */
    private void init(Intent intent) {
        if (intent.hasExtra(MESSENGER_KEY)) {
            messenger = (Messenger) intent.getExtras().get(MESSENGER_KEY);
        } else {
            messenger = new Messenger(AppApplication.getInstance().getMessageHandler());
        }

        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper(this);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }


    /**
     * Sending errors are swallowed, so a target that has gone away simply misses the message.
     */
    private void sendPlayerMessage(Message msg) {
        try {
            messenger.send(msg);
        } catch (Exception e) {

        }
    }

    /**
     * Wraps the current station in a MetadataModel together with the dialog flag. A null
     * currentModel is passed through unchanged.
     */
    private Bundle getMetadataBundle(boolean shouldShowDialog) {
        android.os.Bundle bundle = new Bundle();
        MetadataModel metadataModel = new MetadataModel();
        metadataModel.setStationModel(currentModel);

        bundle.putBoolean(KEY_SHOULD_SHOW_DAILOG, shouldShowDialog);
        bundle.putSerializable(KEY_METADATA_BUNDLE, metadataModel);
        return bundle;
    }

    private ScheduledExecutorService scheduler;

    /**
     * Schedules a single METADATA_UPDATE 10 seconds after the player becomes ready. The task runs
     * once and does not repeat, and the executor is created lazily.
     */
    private void startMetadataScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        scheduler.schedule(new Runnable() {
            @Override
            public void run() {

                Logger.show("Metadata Started");

                Message msg = Message.obtain();
                msg.arg1 = PlayerStates.METADATA_UPDATE;
                msg.setData(getMetadataBundle(false));
                sendPlayerMessage(msg);

            }
        }, 10, TimeUnit.SECONDS);
    }

    /**
     * shutdownNow cancels the pending one-shot task. Setting the field to null makes the next
     * start build a new executor, because a shut-down executor rejects new tasks.
     */
    private void stopMetadataScheduler() {
        try {
            if (scheduler != null) {
                scheduler.shutdown();
                scheduler.shutdownNow();
                scheduler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the renderer builder from currentModel's stream link. Links containing "m3u8" use the
     * HLS builder and all others use the extractor builder.
     */
    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(this, "MediaService");
        String stream = null;

        if (currentModel != null) {
            stream = currentModel.getStreamLink();
            // Before Lollipop the first attempt goes through the icy stream handler
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP && numbOfAttemps < 2 && !TextUtils.isEmpty(stream)) {
                int index = stream.indexOf(":");

                stream = "icy" + stream.substring(index);
            }
        }
        if (TextUtils.isEmpty(stream))
            throw new IllegalStateException("Unsupported type: ");

        // The check matches "m3u8" anywhere in the link, including a query string, and it runs
        // after any icy rewrite.
        if (stream.contains("m3u8")) {
            return new HlsRendererBuilder(this, userAgent, stream);
        } else {
            return new ExtractorRendererBuilder(this, userAgent, Uri.parse(stream));
        }
    }

    /**
     * Maps player states to outgoing messages. Buffering and ready also update the remote control
     * client, and ended stops playback. Idle and unknown states are only logged.
     */
    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {


        String text = "playWhenReady= " + playWhenReady + ", playbackState= ";
        switch (playbackState) {
            case DemoPlayer.STATE_BUFFERING:
                text += "buffering";
                Message msg = new Message();
                msg.arg1 = PlayerStates.PLAY_BUFFERING;
                msg.setData(getMetadataBundle(false));
                sendPlayerMessage(msg);

                setRemoteControlMetadata(PlayerStates.PLAY_BUFFERING);

                // isBufferTimmer is set on the timer's first tick, not here. Ready, ended, error
                // and stop all clear it and cancel the timer, so each buffering phase gets its own
                // 15 s window.
                if (!isBufferTimmer) {
                    // A new 15-second countdown is started only when none has ticked yet. A
                    // repeated buffering report before the first tick can therefore create another
                    // timer while the reference to the earlier one is overwritten.
                    bufferTimmer = new CountDownTimer(WAIT_TIME_FOR_BUFFER_IN_SECONDS * 1000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {

                            Logger.show("Timmer TiCk: " + millisUntilFinished);
                            isBufferTimmer = true;

                        }

                        public void onFinish() {

                            Logger.show("Timmer over");
                            // The three branches match onError. The first covers the app offline
                            // with MySpinServerSDK connected, where the stop is marked resumable.
                            // The second covers a known network state, where it stops with the
                            // failure dialog. The third covers network state -1.
                            if (!AppApplication.isConnected() && MySpinServerSDK.sharedInstance().isConnected()) {
                                shouldResume = true;
                                stop(false, true);
                            } else if (AppApplication.getInstance().getCurrentNetworkState() != -1) {

                                stop(false, true);
                            } else if (isBufferTimmer) {

                                // With no network (state -1), the service tears down the player,
                                // its locks and media-button hooks but keeps running, and it
                                // reports code 9 instead of 11.
                                releasePlayer();
                                releaseLocks(false);
                                Logger.show("Unregister: onFinish()");

                                if (btControlReceiver != null) {
                                    try {
                                        unregisterReceiver(btControlReceiver);
                                    } catch (IllegalArgumentException e) {
                                    }

                                }
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                    audioManager.unregisterMediaButtonEventReceiver(mMediaEventComponent);
                                    audioManager.unregisterRemoteControlClient(mMediaRemoteControllerClient);

                                }
                                Message msg2 = new Message();
                                msg2.arg1 = PlayerStates.PLAY_FAILED;

                                stopMetadataScheduler();


                                msg2.setData(getMetadataBundle(false));
                                sendPlayerMessage(msg2);

                                setRemoteControlMetadata(PlayerStates.STOP_SUCCESSFUL);
                            }
                            // Cleared after every outcome, so the next buffering phase can start a
                            // fresh countdown.
                            isBufferTimmer = false;
                        }
                    }.start();
                }
                break;
            // Ended stops playback, and stop() also cancels any pending buffer timer.
            case DemoPlayer.STATE_ENDED:
                text += "ended";

                stop(false, false);

                break;
            case DemoPlayer.STATE_IDLE:

                text += "idle";
                break;
            case DemoPlayer.STATE_READY:
                text += "ready";
                Logger.show("isBuffer STATE_READY:" + isBufferTimmer);
                // Cancels the countdown only after it has ticked. Before the first tick,
                // bufferTimmer may still run and stop a stream that is already playing.
                if (isBufferTimmer) {
                    try {
                        if (bufferTimmer != null) {
                            bufferTimmer.cancel();
                        }
                    } catch (Exception e) {
                    }
                }
                isBufferTimmer = false;

                Message msg2 = new Message();
                msg2.arg1 = PlayerStates.PLAY_SUCCESSFUL;
                msg2.setData(getMetadataBundle(false));
                sendPlayerMessage(msg2);

                // Switches the notification to playing and starts the one-shot metadata update for
                // this ready phase.
                notificationHelper.buildNotification(PlayerStates.PLAY_SUCCESSFUL);
                setRemoteControlMetadata(PlayerStates.PLAY_SUCCESSFUL);
                startMetadataScheduler();
                break;
            default:
                text += "unknown";
                break;
        }
        Logger.show("PLAY_EVENT: " + text);
    }

    /**
     * A failure with the app offline and MySpinServerSDK connected stops the stream and marks it
     * resumable. A known network state stops it with the failure dialog. With network state -1,
     * the player and locks are released and PLAY_FAILED is sent, unless shouldResume is already
     * set.
     */
    @Override
    public void onError(Exception e) {
        if (!AppApplication.isConnected() && MySpinServerSDK.sharedInstance().isConnected()) {
            shouldResume = true;
            stop(false, true);

        } else if (AppApplication.getInstance().getCurrentNetworkState() != -1) {
            stop(false, true);
        } else if (!shouldResume) {

            shouldResume = false;
            releasePlayer();
            releaseLocks(false);
            Message msg = new Message();
            msg.arg1 = PlayerStates.PLAY_FAILED;

            stopMetadataScheduler();


            msg.setData(getMetadataBundle(false));
            sendPlayerMessage(msg);

            setRemoteControlMetadata(PlayerStates.STOP_SUCCESSFUL);
            Logger.show("isBuffer onError:" + isBufferTimmer);

        }

        // Whichever branch ran, a countdown that has ticked is cancelled so it cannot act after
        // the error.
        if (isBufferTimmer) {
            try {
                if (bufferTimmer != null) {
                    bufferTimmer.cancel();
                }
            } catch (Exception ex) {
            }
            isBufferTimmer = false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    /**
     * Reacts to ACTION_HEADSET_PLUG. State 0 means unplugged and stops active playback, and every
     * other state is ignored.
     */
    private class MusicIntentReceiver extends android.content.BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                if (intent.getAction().equals(android.content.Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    switch (state) {
                        case 0:
                            if (AppApplication.getInstance().isPlaying() && player != null) {
                                headphone = 1;
                                stop(false, false);
                            }
                            break;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.show("Focus: " + focusChange);
        // Stored before the branches, so REQ_RESUME always sees the latest focus value, including
        // ducking and gain.
        requestedFocus = focusChange;

        // A transient loss stops playback only if the app reports playing, which marks a replay
        // for the next gain.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (AppApplication.getInstance().isPlaying()) {
                stop(false, false);
                isAfterTransientLoss = true;
                Logger.show("AUDIOFOCUS_LOSS_TRANSIENT");
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            Logger.show("AUDIOFOCUS_GAIN");

            // Registers the remote control client again on every gain, replacing the previous
            // client.
            registerMediaButtonControls("FOCUS_GAIN");
            if (isAfterTransientLoss) {
                isAfterTransientLoss = false;
                // Replays only if AppApplication reports a connection. Otherwise the transient
                // flag is cleared without playing.
                if (AppApplication.isConnected()) {
                    play();
                }
            }

            if (isAfterDuck) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVolume, 0);
                isAfterDuck = false;
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            Logger.show("AUDIOFOCUS_LOSS");

            // A permanent loss stops the player, then removes the control receiver and
            // media-button hooks, so buttons stay inert until the next play() registers them
            // again.
            try {
                if (player != null) {
                    stop(false, false);

                    if (btControlReceiver != null) {
                        try {
                            unregisterReceiver(btControlReceiver);
                        } catch (IllegalArgumentException e) {
                            Logger.show("Unregister LOSS: " + e.getMessage());
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                            audioManager.unregisterMediaButtonEventReceiver(mMediaEventComponent);
                            audioManager.unregisterRemoteControlClient(mMediaRemoteControllerClient);

                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                Logger.show("Unregister LOSS EX: " + ex.getMessage());
            }
            shouldResume = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            Logger.show("Focus: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            // Halves the current volume by integer division, for example 7 becomes 3. A volume of
            // 0 is left as is but still marks ducking, so the next gain restores it to 0.
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            if (currentVolume != 0) {
                int devided = currentVolume / 2;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        devided, 0);
            }
            isAfterDuck = true;
        }
    }

    /**
     * Replaces any earlier remote control client with a new one bound to a media-button broadcast
     * for MusicControlReceiver. The reason argument is only logged.
     */
    private void registerMediaButtonControls(java.lang.String reason) {

        Logger.show("registerMediaButtonControls: " + reason);

        // The client of an earlier play() goes first, so only one is ever registered.
        if (mMediaRemoteControllerClient != null) {
            audioManager.unregisterRemoteControlClient(mMediaRemoteControllerClient);
        }
        mMediaEventComponent = new ComponentName(this, MusicControlReceiver.class);

        audioManager.registerMediaButtonEventReceiver(mMediaEventComponent);
        Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON);


        i.setComponent(mMediaEventComponent);

        // Request code 0 and flags 0 return the same PendingIntent for this Intent on every call.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);


        mMediaRemoteControllerClient = new RemoteControlClient(pi);

        audioManager.registerRemoteControlClient(mMediaRemoteControllerClient);
        // Advertises previous, next, play, pause, play-pause and stop to the system. Next and
        // previous are answered with FEATURE_NOT_SUPPORTED by ForegroundReceiver.
        mMediaRemoteControllerClient.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                        RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_STOP);

    }

    private class ServiceBinder extends Binder {
        public MediaService getService() {
            return MediaService.this;
        }
    }


    /**
     * Handles the four custom actions registered in play(). It reads the outer service's fields
     * and asks AppApplication to replay or stop.
     */
    private class ForegroundReceiver extends BroadcastReceiver {

        private final WeakReference<MediaService> mParent;


        private ForegroundReceiver(MediaService parent) {
            Log.d("foreground", "GET Inside ");
            mParent = new WeakReference<>(parent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("ONRECIVE", " Get Response" + intent);

            if (intent.getAction().equals("PLAY_CRNT_ITEM")) {
                Logger.show("MSG RECEIVED -> PLAY CURRENT ITEM ");

                // Plays the current station again through the application only when it is not
                // already playing.
                if (!AppApplication.getInstance().isPlaying()) {
                    AppApplication.getInstance().rePlay();
                }
            } else if (intent.getAction().equals("PAUSE_CRNT_ITEM")) {
                Logger.show("MSG RECEIVED -> PAUSE CURRENT ITEM ");

                if (AppApplication.getInstance().isPlaying() && player != null) {
                    AppApplication.getInstance().stop(false);
                }
            } else if (intent.getAction().equals("PLAY_NEXT_ITEM")) {
                // Next and previous have no station list here. They cancel the pending metadata
                // update and send FEATURE_NOT_SUPPORTED with the current station.
                Message m = new Message();
                m.arg1 = PlayerStates.FEATURE_NOT_SUPPORTED;
                stopMetadataScheduler();

                m.setData(getMetadataBundle(false));
                sendPlayerMessage(m);
            } else if (intent.getAction().equals("PLAY_PREV_ITEM")) {
                Message m = new Message();
                m.arg1 = PlayerStates.FEATURE_NOT_SUPPORTED;
                stopMetadataScheduler();

                m.setData(getMetadataBundle(false));
                sendPlayerMessage(m);
            }
        }
    }


    /**
     * When a mobile or Wi-Fi connection comes up during playback, it asks the application to
     * replay, so the stream restarts on the new network. A missing network or a network that is
     * not connected is ignored.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager
                        .getActiveNetworkInfo();
                if (activeNetInfo != null) {
                    if (activeNetInfo.isConnected()) {

                        if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            if (AppApplication.getInstance().isPlaying()) {
                                AppApplication.getInstance().rePlay();
                            }

                        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            if (AppApplication.getInstance().isPlaying()) {
                                AppApplication.getInstance().rePlay();
                            }
                        }
                    } else if (activeNetInfo.isConnectedOrConnecting()) {

                    }
                }
            }
        }

    }


    private void initLocksAndReceiver() {
        try {
            // URL.setURLStreamHandlerFactory may be set only once per process, and later calls
            // throw an Error. The Throwable catch lets a recreated service keep the first factory.
            // Returning null leaves every other protocol to its default handler.
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {

                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    if ("icy".equals(protocol)) {
                        return new IcyURLStreamHandler();
                    }
                    return null;
                }
            });
        } catch (Throwable e) {
            // Do nothing
        }

        connectivityReceiver = new ConnectivityReceiver();

        IntentFilter netCon = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);


        registerReceiver(connectivityReceiver, netCon);

        musicIntentReceiver = new MusicIntentReceiver();
        IntentFilter filter = new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG);
        registerReceiver(musicIntentReceiver, filter);

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Holds Wi-Fi fully active while streaming. acquireLocks takes it only when the active
        // network is Wi-Fi.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off, so the stream continues.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mywakelock");

        if (bluetoothConnectionReceiver == null) {
            bluetoothConnectionReceiver = new BluetoothConnectionReceiver();
        }

        // Listens for both Bluetooth connection-state and adapter-state changes. onDestroy
        // unregisters the receiver once.
        registerReceiver(bluetoothConnectionReceiver, new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED));
        registerReceiver(bluetoothConnectionReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


    }

    /**
     * The Wi-Fi lock is taken only if Wi-Fi is the connected network at start. Switching networks
     * later does not change it.
     */
    private void acquireLocks() {


        if (wifiLock != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected() &&
                    networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                wifiLock.acquire();
            }
        }

        if (wakeLock != null)
            wakeLock.acquire();

    }

    /**
     * The isHeld checks prevent releasing a lock that is not held, which throws for
     * reference-counted locks. isFinished also abandons focus and unregisters the connectivity and
     * headset receivers, which is done only from onDestroy.
     */
    private void releaseLocks(boolean isFinished) {
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();

        if (isFinished) {
            if (audioManager != null)
                audioManager.abandonAudioFocus(this);
            if (connectivityReceiver != null)
                unregisterReceiver(connectivityReceiver);
            if (musicIntentReceiver != null)
                unregisterReceiver(musicIntentReceiver);

        }
    }


    /**
     * Pushes playback state and the station's title and genre to the remote control client for
     * buffering, playing and stopped. Other states, a missing client and a null station are
     * ignored. The API 18 gate matches the setPlaybackState overload that takes a position and
     * speed.
     */
    private void setRemoteControlMetadata(int state) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (mMediaRemoteControllerClient != null && currentModel != null) {
                switch (state) {
                    case PlayerStates.PLAY_BUFFERING:

                        // The position is 1000 ms and the speed is 0 in all three states.
                        mMediaRemoteControllerClient.setPlaybackState(RemoteControlClient.PLAYSTATE_BUFFERING, 1000, 0);
                        RemoteControlClient.MetadataEditor editor = mMediaRemoteControllerClient.editMetadata(false);
                        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentModel.getStationName());
                        editor.putString(MediaMetadataRetriever.METADATA_KEY_GENRE, currentModel.getStationGenre());
                        // Save the metadata
                        editor.apply();
                        break;

                    case PlayerStates.PLAY_SUCCESSFUL:

                        mMediaRemoteControllerClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING, 1000, 0);
                        RemoteControlClient.MetadataEditor editor2 = mMediaRemoteControllerClient.editMetadata(false);
                        editor2.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentModel.getStationName());
                        editor2.putString(MediaMetadataRetriever.METADATA_KEY_GENRE, currentModel.getStationGenre());
                        // Save the metadata
                        editor2.apply();
                        break;

                    case PlayerStates.STOP_SUCCESSFUL:
                        mMediaRemoteControllerClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED, 1000, 0);


                        RemoteControlClient.MetadataEditor editor3 = mMediaRemoteControllerClient.editMetadata(false);
                        editor3.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, currentModel.getStationName());
                        editor3.putString(MediaMetadataRetriever.METADATA_KEY_GENRE, currentModel.getStationGenre());

                        // Save the metadata
                        editor3.apply();

                        break;

                }

            }


        }


    }

}
