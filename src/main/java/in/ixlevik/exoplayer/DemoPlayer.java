package in.ixlevik.exoplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one stream with the host's android.media.MediaPlayer, shaped like ExoPlayer 1's demo
 * player. State changes and errors reach the listeners on the main looper, never from inside a
 * call to prepare() or setPlayWhenReady(), and queued ones are dropped by release().
 */
public class DemoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    public static final int STATE_IDLE = 1;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    /**
     * Gives the player its stream: sets the data source on a fresh MediaPlayer.
     */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayer mediaPlayer) throws IOException;
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Receives the MediaPlayer's info events (MediaPlayer.MEDIA_INFO_* codes).
     */
    public interface InfoListener {
        void onInfo(int what, int extra);
    }

    /**
     * Receives failures to give the player its stream. They also reach Listener.onError.
     */
    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private MediaPlayer mediaPlayer;

    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean prepared;
    private boolean released;
    private StateReport pendingStateReport;
    private boolean lastReportedPlayWhenReady;
    private int lastReportedPlaybackState = STATE_IDLE;

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /**
     * Opens the stream on a new MediaPlayer and starts preparing it; the player buffers (state 3)
     * until the MediaPlayer is prepared. A stream that cannot be opened goes to idle and reaches
     * onError.
     */
    public void prepare() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
            mediaPlayer.prepareAsync();
            playbackState = STATE_BUFFERING;
        } catch (Exception e) {
            playbackState = STATE_IDLE;
            postError(e, true);
        }
        postStateReport();
    }

    /**
     * Starts playback once prepared when true, pauses it when false.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState != STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        postStateReport();
    }

    /**
     * Releases the MediaPlayer. Events still queued are dropped; an event being delivered when
     * this is called still reaches the listeners registered when its delivery began.
     */
    public void release() {
        released = true;
        mainHandler.removeCallbacksAndMessages(null);
        prepared = false;
        playbackState = STATE_IDLE;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (playWhenReady) {
            mp.start();
        }
        playbackState = STATE_READY;
        postStateReport();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (infoListener != null) {
            infoListener.onInfo(what, extra);
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            playbackState = STATE_BUFFERING;
            postStateReport();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            playbackState = STATE_READY;
            postStateReport();
        }
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playbackState = STATE_ENDED;
        postStateReport();
    }

    /**
     * The MediaPlayer is in its error state: the player goes idle and the listeners get an
     * exception naming the MediaPlayer's what and extra codes.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        playbackState = STATE_IDLE;
        postError(new IOException("MediaPlayer error what=" + what + " extra=" + extra), false);
        postStateReport();
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    private void postError(final Exception e, final boolean internal) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (internal && internalErrorListener != null) {
                    internalErrorListener.onRendererInitializationError(e);
                }
                for (Listener listener : listeners) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Queues a report of the current state. Changes that only touch playWhenReady while a report
     * of the same state is still queued join that report, so each state is reported once.
     */
    private void postStateReport() {
        if (pendingStateReport != null && pendingStateReport.playbackState == playbackState) {
            pendingStateReport.playWhenReady = playWhenReady;
            return;
        }
        pendingStateReport = new StateReport(playWhenReady, playbackState);
        mainHandler.post(pendingStateReport);
    }

    private final class StateReport implements Runnable {

        private boolean playWhenReady;
        private final int playbackState;

        StateReport(boolean playWhenReady, int playbackState) {
            this.playWhenReady = playWhenReady;
            this.playbackState = playbackState;
        }

        @Override
        public void run() {
            if (pendingStateReport == this) {
                pendingStateReport = null;
            }
            if (released || (lastReportedPlayWhenReady == playWhenReady
                    && lastReportedPlaybackState == playbackState)) {
                return;
            }
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }
}
