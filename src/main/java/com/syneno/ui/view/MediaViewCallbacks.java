/*
 * Connects surface and MediaPlayer events to a MediaView. Each callback first updates the view's
 * playback state through MediaView's static methods. It then passes the same event to the listener
 * MediaView returns for that callback type, if one is set. When a surface is created or a texture
 * becomes available, the player's output is attached, and the player is either prepared or, if a
 * frame is already ready, started after a delay. Losing the surface pauses and detaches the player
 * and shows the still image. Preparation, completion, errors and rendering start set the ready
 * flags and the image visibility.
 */
package com.syneno.ui.view;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;

/**
 * Keeps no state besides the view; every flag it changes lives in MediaView and is reached through
 * MediaView's static methods.
 */
public final class MediaViewCallbacks implements MediaView.PlaybackListener {
    /**
     * The view whose state every callback reads and updates; it is set once by the package-private
     * constructor.
     */
    final MediaView mediaView;

    MediaViewCallbacks(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        MediaView.getTag(this.mediaView);
        MediaView.pausePlayer(this.mediaView);
        MediaPlayer mediaPlayer = MediaView.getMediaPlayer(this.mediaView);
        // With no player yet, only the flags, the image and the listener are handled.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
        // Paired with the true set in surfaceCreated and onSurfaceTextureAvailable, so preparation
        // waits for a new surface.
        MediaView.setAutoPrepare(this.mediaView, false);
        ImageView imageView = MediaView.getImageView(this.mediaView);
        if (imageView != null) {
            // The still image stays up until playback renders again.
            imageView.setVisibility(View.VISIBLE);
        }
        SurfaceHolder.Callback listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.surfaceDestroyed(surfaceHolder);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        MediaView.getTag(this.mediaView);
        String message = "surfaceChanged: format=" + format + ", width=" + width + ", height=" + height;
        SurfaceHolder.Callback listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.surfaceChanged(surfaceHolder, format, width, height);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        MediaView.getTag(this.mediaView);
        MediaView.setAutoPrepare(this.mediaView, true);
        MediaPlayer mediaPlayer = MediaView.getMediaPlayer(this.mediaView);
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        // A player that has not reached onPrepared is prepared now. One already prepared is only
        // restarted, and only while the view is resumed and not paused.
        if (!MediaView.isFrameReady(this.mediaView)) {
            MediaView.preparePlayer(this.mediaView);
        } else if (MediaView.isResumed(this.mediaView) && !MediaView.isPaused(this.mediaView)) {
            // The delay is at least 1000 ms: a start delay of 300 becomes 1000, while 2500 stays
            // 2500.
            MediaView.startAfter(this.mediaView, this.mediaView.getStartDelay() >= 1000L ? this.mediaView.getStartDelay() : 1000L);
        }
        SurfaceHolder.Callback listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.surfaceCreated(surfaceHolder);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onCompletion(MediaPlayer mediaPlayer) {
        MediaView.getTag(this.mediaView);
        // Restarts after getLoopingInterval only when looping and not paused; otherwise the still
        // image is shown again.
        if (!this.mediaView.isLooping() || MediaView.isPaused(this.mediaView)) {
            MediaView.showImage(this.mediaView);
        } else {
            MediaView.startAfter(this.mediaView, this.mediaView.getLoopingInterval());
        }
        MediaPlayer.OnCompletionListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onCompletion(mediaPlayer);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MediaView.getTag(this.mediaView);
        String message = "onError: what=" + what + ", extra=" + extra;
        MediaView.showImage(this.mediaView);
        MediaPlayer.OnErrorListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onError(mediaPlayer, what, extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; the forwarded listener's return value is ignored.
        return true;
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onPrepared(MediaPlayer mediaPlayer) {
        MediaView.getTag(this.mediaView);
        MediaView.setFrameReady(this.mediaView, true);
        if (MediaView.isResumed(this.mediaView) && !MediaView.isPaused(this.mediaView)) {
            // Unlike a start triggered by a surface, this uses the start delay as is, with no 1000
            // ms minimum.
            MediaView.startAfter(this.mediaView, this.mediaView.getStartDelay());
        }
        MediaPlayer.OnPreparedListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onPrepared(mediaPlayer);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        MediaView.getTag(this.mediaView);
        String message = "onVideoSizeChanged: width=" + width + ", height=" + height;
        MediaPlayer.OnVideoSizeChangedListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onVideoSizeChanged(mediaPlayer, width, height);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        MediaView.getTag(this.mediaView);
        String message = "onInfo: what=" + what + ", extra=" + extra;
        // The image is hidden only once a frame is on screen.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            ImageView imageView = MediaView.getImageView(this.mediaView);
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            // Marks the view prepared only once video frames render; onPrepared sets the separate
            // frame-ready flag earlier.
            MediaView.setPrepared(this.mediaView, true);
        }
        MediaPlayer.OnInfoListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onInfo(mediaPlayer, what, extra);
        }
        return false;
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        MediaView.getTag(this.mediaView);
        new StringBuilder().append("onSeekComplete: ").append(mediaPlayer != null ? Integer.valueOf(mediaPlayer.getCurrentPosition()) : "null").toString();
        MediaPlayer.OnSeekCompleteListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onSeekComplete(mediaPlayer);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        MediaView.getTag(this.mediaView);
        MediaView.setAutoPrepare(this.mediaView, true);
        MediaPlayer mediaPlayer = MediaView.getMediaPlayer(this.mediaView);
        if (mediaPlayer != null) {
            // The Surface wrapping the texture is stored on the view as well as given to the
            // player, and it is created only when a player exists.
            Surface surface = new Surface(surfaceTexture);
            MediaView.setSurface(this.mediaView, surface);
            mediaPlayer.setSurface(surface);
        }
        if (!MediaView.isFrameReady(this.mediaView)) {
            MediaView.preparePlayer(this.mediaView);
        } else if (MediaView.isResumed(this.mediaView) && !MediaView.isPaused(this.mediaView)) {
            // Same 1000 ms minimum delay as in surfaceCreated.
            MediaView.startAfter(this.mediaView, this.mediaView.getStartDelay() >= 1000L ? this.mediaView.getStartDelay() : 1000L);
        }
        TextureView.SurfaceTextureListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onSurfaceTextureAvailable(surfaceTexture, width, height);
        }
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        MediaView.getTag(this.mediaView);
        // Same teardown as surfaceDestroyed, for the TextureView path.
        MediaView.pausePlayer(this.mediaView);
        MediaPlayer mediaPlayer = MediaView.getMediaPlayer(this.mediaView);
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
        MediaView.setAutoPrepare(this.mediaView, false);
        ImageView imageView = MediaView.getImageView(this.mediaView);
        if (imageView != null) {
            imageView.setVisibility(View.VISIBLE);
        }
        TextureView.SurfaceTextureListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onSurfaceTextureDestroyed(surfaceTexture);
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        // Size changes are only forwarded; playback state is left untouched.
        TextureView.SurfaceTextureListener listener = MediaView.getListener(this.mediaView);
        if (listener != null) {
            listener.onSurfaceTextureSizeChanged(surfaceTexture, width, height);
        }
    }

    /**
     * Per-frame updates do nothing and are not forwarded.
     */
    @Override // com.syneno.ui.view.MediaView.PlaybackListener
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
