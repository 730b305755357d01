/*
 * Plays a video through MediaPlayer into a GL texture view, so frames pass through a GPUImage
 * filter chain before display. Public calls such as start, pause, resume and release set
 * targetState on the calling thread and post messages to one shared background HandlerThread,
 * where handleMessage creates, pauses, resumes or releases the players under a class-wide lock.
 * MediaPlayer callbacks update state and forward to the PlaybackListener by posting to a handler
 * bound to the constructing thread, and each post re-checks the listener. Playback begins only
 * once a source and the texture surface both exist; looping can chain a second player as the next
 * player.
 */
package jp.co.cyberagent.android.gpuvideo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GLTextureView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import unnamed.ExternalTextureFilter;

public class GPUVideoView extends GLTextureView implements VideoRenderer.FrameAvailableListener,
        Handler.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener {

    private static final String TAG = GPUVideoView.class.getSimpleName();
    /**
     * One thread shared by every GPUVideoView instance, started once in the static initializer, so
     * player work for all views is queued on the same looper.
     */
    private static final HandlerThread playThread = new HandlerThread("VideoPlayThread");

    static {
        playThread.start();
    }

    private Context context;
    private boolean playing;

    /**
     * Changed only by mute and unmute, and only while a player exists; preparePlayer reapplies it
     * to each newly created player.
     */
    private boolean muted;

    private Uri videoUri;
    private String videoAssetName;

    private Surface surface;
    private VideoRenderer renderer;

    private GPUImageFilter filter;
    private AudioManager audioManager;

    /**
     * mainHandler uses the constructing thread's looper and carries listener calls and off-thread
     * transforms; playHandler uses the shared play thread and carries all player work.
     */
    private Handler mainHandler;
    private Handler playHandler;

    /**
     * state is how far the player has actually got, targetState is what callers last asked for;
     * both are volatile because the calling thread and the play thread write them.
     */
    private volatile int state = STATE_IDLE;
    private volatile int targetState = STATE_IDLE;

    public interface PlaybackListener {
        void onBufferingUpdate(MediaPlayer mp, int percent, int listenerTag);

        void onCompletion(MediaPlayer mp, int listenerTag);

        boolean onError(MediaPlayer mp, int what, int extra, int listenerTag);

        boolean onInfo(MediaPlayer mp, int what, int extra, int listenerTag);

        void onPreparing(int listenerTag);

        void onPrepared(MediaPlayer mp, int listenerTag);

        void onVideoSizeChanged(MediaPlayer mp, int width, int height, int listenerTag);
    }

    /**
     * A cell's player listener: the playback calls of PlaybackListener with the cell's touch
     * callbacks. Touch callbacks a cell does not handle do nothing.
     */
    public interface CellListener extends PlaybackListener {
        default void onDetach() {
        }

        default boolean onPressMove(float x, float y) {
            return false;
        }

        default boolean onPressDown(float x, float y) {
            return false;
        }

        default boolean onTouchDown(float x, float y) {
            return false;
        }

        default void onTouchUp(float x, float y) {
        }

        default void onRelease(float x, float y) {
        }

        default boolean isScaleLocked() {
            return false;
        }

        default boolean onScrollCheck(float x1, float y1, float distanceX, float distanceY, float x2, float y2) {
            return false;
        }

        default boolean onScaleStart(float scale) {
            return false;
        }

        default boolean onFlingCheck(float x, float y) {
            return false;
        }

        default void constrainToBounds(float x, float y) {
        }
    }

    private PlaybackListener listener;

    /**
     * Passed back unchanged with every PlaybackListener call made by this view.
     */
    private int listenerTag;

    private ScaleManager.ScaleType scaleType = ScaleManager.ScaleType.CENTER_CROP;

    /**
     * When true, onVideoSizeChanged refits the view transform to each new video size.
     */
    private boolean autoAdjustSize = true;

    private MediaPlayer mediaPlayer;
    /**
     * Second player on the same source, created only when looping on API levels above KITKAT and
     * handed to mediaPlayer.setNextMediaPlayer once it is prepared.
     */
    private MediaPlayer loopPlayer;
    private boolean playLooping = false;

    /**
     * isPlayerValid treats ERROR, IDLE and PREPARING as having no usable player; PREPARED through
     * PLAYBACK_COMPLETED count as usable.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Message codes dispatched by handleMessage on the play thread.
     */
    private static final int MSG_PREPARE = 1;
    private static final int MSG_PAUSE = 4;
    private static final int MSG_RELEASE = 6;
    private static final int MSG_RESUME = 8;

    /**
     * videoPath is read only for rotation metadata; the playback source must be set separately
     * through setVideoURI, setVideoFilePath or setVideoAssetsName.
     */
    public GPUVideoView(Context context, AttributeSet attrs, String videoPath) {
        super(context, attrs);
        init(videoPath);
    }

    public GPUVideoView(Context context, String videoPath) {
        this(context, null, videoPath);
    }

    private void init(final String videoPath) {
        // This check runs before the edit-mode return, so an unsupported device throws even in a
        // layout preview.
        if (!isGlEs20Supported(getContext())) {
            throw new IllegalStateException("OpenGL ES 2.0 is not supported on this phone.");
        }

        if (isInEditMode()) {
            return;
        }

        this.context = getContext();

        this.state = STATE_IDLE;
        this.targetState = STATE_IDLE;

        // rotation metadata is handed to the renderer as text
        String rotation = "0";
        // Only a path naming an existing file is read; otherwise, and below API 17 where the
        // rotation key is not queried, the renderer gets "0".
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            try {
                metaRetriever.setDataSource(videoPath);
                if (Build.VERSION.SDK_INT >= 17) {
                    rotation = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                }
            } finally {
                // A failure while releasing the retriever is swallowed so it cannot replace the
                // outcome of the try block.
                try {
                    metaRetriever.release();
                } catch (Exception ignore) {
                }
            }
        }

        // The group starts with a single ExternalTextureFilter; setFilter later replaces the
        // renderer's filter but not this field.
        List<GPUImageFilter> gpuImageFilters = new ArrayList<>();
        gpuImageFilters.add(new ExternalTextureFilter());
        filter = new GPUImageFilterGroup(gpuImageFilters);

        renderer = new VideoRenderer(filter, rotation);
        renderer.setFrameAvailableListener(this);

        mainHandler = new Handler();
        playHandler = new Handler(playThread.getLooper(), this);

        // Requests an ES 2.0 context with 8-bit RGBA, a 16-bit depth buffer and no stencil; the
        // view is non-opaque and redraws continuously rather than only on frame-available calls.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setOpaque(false);
        setRenderer(renderer);
        setRenderMode(GLTextureView.RENDERMODE_CONTINUOUSLY);
        setSurfaceTextureListener(this);
    }

    /**
     * Runs on the play thread. The lock on GPUVideoView.class serializes this work across every
     * instance; returning true marks each message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        synchronized (GPUVideoView.class) {
            switch (msg.what) {
                case MSG_PREPARE:
                    preparePlayer();
                    break;
                case MSG_RELEASE:
                    releasePlayers(true);
                    break;
                case MSG_PAUSE:
                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                    // Pause records STATE_PAUSED even when no player exists, while resume starts
                    // the player but leaves state as it was, for example still STATE_PAUSED.
                    state = STATE_PAUSED;
                    break;
                case MSG_RESUME:
                    if (mediaPlayer != null) {
                        mediaPlayer.start();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * With releaseTarget false the caller's targetState survives; preparePlayer relies on this to
     * keep its STATE_PLAYING request while discarding the old player.
     */
    private void releasePlayers(boolean releaseTarget) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            state = STATE_IDLE;
            if (releaseTarget) {
                targetState = STATE_IDLE;
            }
        }

        // The loop player's listeners are cleared before reset and release so none of them reaches
        // this view afterwards.
        if (loopPlayer != null) {
            if (loopPlayer.isPlaying()) {
                loopPlayer.stop();
            }
            loopPlayer.setOnPreparedListener(null);
            loopPlayer.setOnCompletionListener(null);
            loopPlayer.setOnSeekCompleteListener(null);
            loopPlayer.setOnCompletionListener(null);
            loopPlayer.setOnErrorListener(null);
            loopPlayer.setOnVideoSizeChangedListener(null);
            loopPlayer.setOnInfoListener(null);
            loopPlayer.setOnBufferingUpdateListener(null);
            loopPlayer.reset();
            loopPlayer.release();
            loopPlayer = null;
        }
    }

    /**
     * Requires a non-null player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED; the getters
     * below return fallback values when it is false.
     */
    private boolean isPlayerValid() {
        return mediaPlayer != null &&
                state != STATE_ERROR &&
                state != STATE_IDLE &&
                state != STATE_PREPARING;
    }

    private void updateTransform(int videoWidth, int videoHeight) {
        // A zero size leaves the transform untouched; for example, getVideoWidth returns 0 while
        // mediaPlayer is null, so setScaleType before playback only stores the type.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }

        ScaleManager.Size surfaceSize = new ScaleManager.Size(getWidth(), getHeight());
        ScaleManager.Size videoSize = new ScaleManager.Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(surfaceSize, videoSize);

        final Matrix matrix = scaleManager.getTransformMatrix(scaleType);
        if (matrix == null) {
            return;
        }

        // setTransform is a View call, so on any thread other than the main looper it is posted to
        // the front of mainHandler's queue, ahead of pending listener posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTransform(matrix);
        } else {
            mainHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    setTransform(matrix);
                }
            });
        }
    }

    private boolean isGlEs20Supported(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0; a
        // device reporting 0x30000 (3.0) passes.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * Runs on the play thread and does nothing unless a source, a surface and a STATE_PLAYING
     * request all exist. Example: start before the surface exists only records STATE_PLAYING;
     * onSurfaceTextureAvailable later calls start again, which queues this.
     */
    private void preparePlayer() {
        if ((videoUri != null
                || !TextUtils.isEmpty(videoAssetName))
                && surface != null
                && targetState == STATE_PLAYING) {

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Full audio focus on the music stream is requested on every prepare, with no
            // focus-change listener.
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            // Releases any earlier players but keeps targetState at STATE_PLAYING, which the guard
            // above required.
            releasePlayers(false);

            try {
                mediaPlayer = new MediaPlayer();
                // mute acts only on an existing player, so a muted flag carried over from an
                // earlier player is applied to this new one here.
                if (isMuted()) {
                    mute();
                }

                // Unlike the other listener calls, onPreparing is invoked directly on the play
                // thread rather than posted to mainHandler.
                if (listener != null) {
                    listener.onPreparing(listenerTag);
                }

                mediaPlayer.setOnPreparedListener(GPUVideoView.this);
                mediaPlayer.setOnVideoSizeChangedListener(GPUVideoView.this);
                mediaPlayer.setOnCompletionListener(GPUVideoView.this);
                mediaPlayer.setOnErrorListener(GPUVideoView.this);
                mediaPlayer.setOnInfoListener(GPUVideoView.this);
                mediaPlayer.setOnBufferingUpdateListener(GPUVideoView.this);

                // A URI takes precedence when both a URI and an asset name are set; each player
                // opens its own asset descriptor.
                if (videoUri != null) {
                    mediaPlayer.setDataSource(context, videoUri);
                } else if (!TextUtils.isEmpty(videoAssetName)) {
                    AssetFileDescriptor afd = getContext().getAssets().openFd(videoAssetName);
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                }

                mediaPlayer.setSurface(surface);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // setLooping repeats the single player; on newer API levels a second player is
                // also prepared and chained as mediaPlayer's next player when its onPrepared fires
                // on this thread.
                if (playLooping) {
                    mediaPlayer.setLooping(true);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        loopPlayer = new MediaPlayer();
                        if (videoUri != null) {
                            loopPlayer.setDataSource(context, videoUri);
                        } else if (!TextUtils.isEmpty(videoAssetName)) {
                            AssetFileDescriptor afd = getContext().getAssets().openFd(videoAssetName);
                            loopPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                        }

                        loopPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                try {
                                    mediaPlayer.setNextMediaPlayer(mp);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        loopPlayer.prepareAsync();
                    }
                }
                // Both states become PREPARING so onPrepared can recognise this prepare; a start,
                // pause or release before it completes changes targetState, and onPrepared then
                // neither starts playback nor notifies.
                mediaPlayer.prepareAsync();
                state = STATE_PREPARING;
                targetState = STATE_PREPARING;
                playing = true;
                // Below JELLY_BEAN the audio-track scan after the try block is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    return;
                }
            } catch (IOException | IllegalArgumentException e) {
                state = STATE_ERROR;
                targetState = STATE_ERROR;

                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0, listenerTag);
                            }
                        }
                    });
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Scans the URI's tracks until the first audio/ MIME type; failures here are ignored
            // and the extractor is released on every path.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(context, videoUri, null);

                for (int i = 0, size = extractor.getTrackCount(); i < size; ++i) {
                    MediaFormat format = extractor.getTrackFormat(i);
                    String mime = format.getString(MediaFormat.KEY_MIME);
                    if (mime.startsWith("audio/")) {
                        playing = true;
                        return;
                    }
                }
            } catch (Exception ignore) {
            } finally {
                extractor.release();
            }
        }
    }

    /**
     * Without a player nothing changes, so calling mute before start leaves isMuted false and the
     * next player is not muted.
     */
    public void mute() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0, 0);
            muted = true;
            return;
        }
    }

    /**
     * Clearing the listener removes every pending post on mainHandler, including queued
     * setTransform runnables, not only listener calls.
     */
    public void setListener(PlaybackListener listener, int listenerTag) {
        this.listener = listener;
        this.listenerTag = listenerTag;

        if (listener == null) {
            mainHandler.removeCallbacksAndMessages(null);
            return;
        }
    }

    /**
     * Without a player this does nothing, and any exception from the player is swallowed.
     */
    public void seekTo(int time) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(time);
            } catch (Exception e) {
                return;
            }
        }
    }

    public boolean isMuted() {
        return muted;
    }

    /**
     * The field is copied into a local because the play thread may null it between the validity
     * check and the call; 0 is returned when there is no usable player.
     */
    public int getCurrentPosition() {
        MediaPlayer player = mediaPlayer;
        if (isPlayerValid() && player != null) {
            try {
                return player.getCurrentPosition();
            } catch (IllegalStateException ignore) {
            }
        }
        return 0;
    }

    /**
     * Returns -1 rather than 0 when no usable player exists or the player refuses the query.
     */
    public int getDuration() {
        MediaPlayer player = mediaPlayer;
        if (isPlayerValid() && player != null) {
            try {
                return player.getDuration();
            } catch (IllegalStateException ignore) {
            }
        }
        return -1;
    }

    public GPUImageFilter getFilter() {
        return renderer.getFilter();
    }

    public ScaleManager.ScaleType getScaleType() {
        return scaleType;
    }

    /**
     * Unlike the position and duration getters this skips isPlayerValid, so it answers even while
     * preparing; 0 without a player.
     */
    public int getVideoHeight() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoHeight();
        }
        return 0;
    }

    public int getVideoWidth() {
        if (mediaPlayer != null) {
            return mediaPlayer.getVideoWidth();
        }
        return 0;
    }

    /**
     * Any exception from the player, for example during a concurrent release, is printed and
     * reported as not playing.
     */
    public boolean isPlaying() {
        try {
            return isPlayerValid() && mediaPlayer.isPlaying();
        } catch (Exception ignore) {
            ignore.printStackTrace();
            return false;
        }
    }

    /**
     * Wraps the new SurfaceTexture in a Surface for the player, releasing any previous one; a play
     * request made before the surface existed is carried out here by calling start.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface) {
        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = new Surface(surface);
        if (targetState == STATE_PLAYING) {
            start();
        }
    }


    /**
     * targetState is always updated, but MSG_PAUSE is queued only when already playing; a pause
     * during preparing works through onPrepared, which then sees targetState PAUSED and does not
     * start.
     */
    public void pause() {
        targetState = STATE_PAUSED;
        if (isPlaying()) {
            playHandler.obtainMessage(MSG_PAUSE).sendToTarget();
        }
    }

    /**
     * With a usable player a release is queued first; the play thread handles the two messages in
     * the order they were sent.
     */
    public void start() {
        targetState = STATE_PLAYING;

        if (isPlayerValid()) {
            playHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        }

        if ((!TextUtils.isEmpty(videoAssetName) || videoUri != null)
                && surface != null) {
            playHandler.obtainMessage(MSG_PREPARE).sendToTarget();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, final int percent) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBufferingUpdate(mp, percent, listenerTag);
                    }
                }
            });
        }

    }

    /**
     * seekTo(0) runs only when a listener is set, on mainHandler, just before the listener's
     * onCompletion.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        state = STATE_PLAYBACK_COMPLETED;
        targetState = STATE_PLAYBACK_COMPLETED;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    seekTo(0);
                    if (listener != null) {
                        listener.onCompletion(mp, listenerTag);
                    }
                }
            });
        }
    }

    /**
     * The players are released later on the play thread, while the surface is released at once on
     * this thread.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not go on to call
     * onCompletion.
     */
    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        state = STATE_ERROR;
        targetState = STATE_ERROR;

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(mp, what, extra, listenerTag);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onInfo(mp, what, extra, listenerTag);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Acts only if both states are still PREPARING from preparePlayer; in that case the player
     * starts and the listener is told, otherwise the prepared player stays idle.
     */
    @Override
    public void onPrepared(final MediaPlayer mp) {
        if (targetState == STATE_PREPARING
                && state == STATE_PREPARING) {
            state = STATE_PREPARED;
            if (isPlayerValid()) {
                mediaPlayer.start();
                state = STATE_PLAYING;
                targetState = STATE_PLAYING;
            }

            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPrepared(mp, listenerTag);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer mp, final int width, final int height) {
        if (autoAdjustSize) {
            updateTransform(width, height);
        }

        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onVideoSizeChanged(mp, width, height, listenerTag);
                    }
                }
            });
        }
    }

    /**
     * Setting targetState first stops a pending onPrepared from starting playback; a release is
     * queued only if some player exists.
     */
    public void release() {
        targetState = STATE_PLAYBACK_COMPLETED;
        if (mediaPlayer != null || loopPlayer != null) {
            playHandler.obtainMessage(MSG_RELEASE).sendToTarget();
        }
    }

    /**
     * With no player this falls back to a full start. After completion the state is
     * PLAYBACK_COMPLETED, which isPlayerValid accepts, so isPlaying is false and MSG_RESUME starts
     * the same player again.
     */
    public void resume() {
        if (mediaPlayer == null) {
            start();
            return;
        }

        targetState = STATE_PLAYING;
        if (!isPlaying()) {
            playHandler.obtainMessage(MSG_RESUME).sendToTarget();
        }
    }

    public void setAutoAdjustSize(boolean autoAdjustSize) {
        this.autoAdjustSize = autoAdjustSize;
    }

    public void setFilter(GPUImageFilter filter) {
        renderer.setFilter(filter);
    }

    public void setPlayLooping(boolean playLooping) {
        this.playLooping = playLooping;
    }

    /**
     * The transform is recomputed at once from the current video size, which is 0 without a player
     * and then leaves the transform unchanged.
     */
    public void setScaleType(ScaleManager.ScaleType scaleType) {
        this.scaleType = scaleType;

        int videoWidth = getVideoWidth();
        int videoHeight = getVideoHeight();
        updateTransform(videoWidth, videoHeight);
    }

    /**
     * Used only when no URI is set, and only from the next prepare on.
     */
    public void setVideoAssetsName(String videoAssetName) {
        this.videoAssetName = videoAssetName;
    }

    /**
     * A null path clears the URI; like the other sources, the new value is read only on the next
     * prepare.
     */
    public void setVideoFilePath(String videoPath) {
        Uri uri = videoPath != null ? Uri.parse(videoPath) : null;
        setVideoURI(uri);
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
    }

    /**
     * Needs audioManager, which only preparePlayer sets. Worked value: volume starts at 0, so 0 /
     * ln(100) is 0 and both channels get 1 - 0 = 1.0, full volume.
     */
    public void unmute() {
        if (audioManager != null && mediaPlayer != null) {
            float volume = 0;
            float streamMaxVolume = 100;
            volume = (float) (1 - (volume / Math.log(streamMaxVolume)));
            mediaPlayer.setVolume(volume, volume);
            muted = false;
        }
    }
}
