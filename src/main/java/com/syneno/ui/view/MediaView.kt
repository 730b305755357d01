/*
 * Plays a video file, URI or asset into the view's TextureView with MediaPlayer, while an
 * ImageView placeholder stays visible until playback starts on a player reported as prepared. A
 * MediaMetadataRetriever is loaded with the same source so single frames can be read by time. The
 * player's and the TextureView's events all go to one MediaViewCallbacks object, which reads and
 * changes this view's private state through the companion's static methods; autoPrepare, surface
 * and prepared are set true only from there. Views are bound and the first player is built in
 * onFinishInflate, which also applies any path already given to setDataSource.
 */
package com.syneno.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.kooky.R

class MediaView : FrameLayout {
  /**
   * The setter is renamed on the JVM so it does not clash with the explicit setLooping method
   * below; loopingInterval's setter is renamed for the same reason.
   */
  @set:JvmName("updateLooping")
  var isLooping: Boolean = false
  /**
   * Delay in milliseconds that resume passes to startPlaybackAfter; 0 starts at once.
   */
  var startDelay: Long = 0
  @set:JvmName("updateLoopingInterval")
  var loopingInterval: Long = 0
  private var listener: PlaybackListener? = null

  private var imageView: ImageView? = null
  private var textureView: TextureView? = null

  private var mediaPlayer: MediaPlayer? = null
  private var metadataRetriever: MediaMetadataRetriever? = null
  private val callbacks = MediaViewCallbacks(this)

  private var surface: Surface? = null
  private var autoPrepare: Boolean = false

  /**
   * Last path given to setDataSource, which createPlayer reapplies to each new player; asset paths
   * from setAssertDataSource are not stored here.
   */
  private var dataSource: String? = null
  /**
   * Set false whenever prepareAsync starts or the player is released and set true only through the
   * companion; startPlaybackAfter hides the placeholder only while it is true.
   */
  private var prepared = false
  /**
   * Checked when a start runnable actually runs, so pause also cancels a delayed start that is
   * already posted.
   */
  private var paused = false
  /**
   * Cleared whenever a new source is set and set only through the companion; resume starts
   * playback only while it is true.
   */
  private var frameReady = false
  private var resumed = false

  private val tag: String = MediaView::class.java.name

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(
      context: Context,
      attrs: AttributeSet?,
      defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr)

  fun setDefaultImage(resId: Int) {
    imageView?.setImageResource(resId)
  }

  fun setDefaultImage(bitmap: Bitmap) {
    imageView?.setImageBitmap(bitmap)
  }

  fun setListener(listener: PlaybackListener) {
    this.listener = listener
  }

  /**
   * Loads a file from the app's assets. Each AssetFileDescriptor is closed by use right after it
   * is handed over, so the player and the retriever each get their own descriptor with the asset's
   * offset and length. Any exception is printed and swallowed; a failure before the retriever part
   * leaves the old retriever in place.
   */
  fun setAssertDataSource(path: String?) {
    if (path == null) return

    frameReady = false
    mediaPlayer ?: createPlayer()
    try {
      val afd = resources?.assets?.openFd(path) ?: return

      afd.use {
        // reset returns the player to the idle state, so setDataSource is allowed even when a
        // source was already set.
        mediaPlayer?.reset()
        mediaPlayer?.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
      }
      if (autoPrepare) {
        prepared = false
        mediaPlayer?.prepareAsync()
      }
      // start up MetadataRetriever
      val retrieverFd = resources?.assets?.openFd(path) ?: return
      retrieverFd.use {
        metadataRetriever?.release()
        metadataRetriever = MediaMetadataRetriever()
        metadataRetriever?.setDataSource(retrieverFd.fileDescriptor, retrieverFd.startOffset, retrieverFd.length)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Same as setAssertDataSource for a file path or URI.
   */
  fun setDataSource(path: String?) {
    if (path == null) return

    dataSource = path
    frameReady = false
    try {
      // With no player yet, only dataSource changes here and createPlayer applies it later.
      mediaPlayer?.reset()
      mediaPlayer?.setDataSource(path)
      if (autoPrepare) {
        prepared = false
        mediaPlayer?.prepareAsync()
      }
      // start up MetadataRetriever
      metadataRetriever?.release()
      metadataRetriever = MediaMetadataRetriever()
      metadataRetriever?.setDataSource(path)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Errors from prepareAsync, such as a call in the wrong player state, are ignored.
   */
  private fun prepareSafely() {
    try {
      mediaPlayer?.prepareAsync()
    } catch (e: Exception) {}
  }

  fun setLooping(looping: Boolean) {
    isLooping = looping
  }

  fun setLoopingInterval(interval: Long) {
    loopingInterval = interval
  }

  /**
   * MediaMetadataRetriever takes microseconds, so 1500 ms becomes 1500000 µs; gives null when no
   * retriever is loaded.
   */
  fun getFrameAtTime(millis: Long): Bitmap? = metadataRetriever?.getFrameAtTime(millis * 1000)

  /**
   * Frame at the player's current position, or at 0 ms when there is no player.
   */
  val currentFrame: Bitmap?
    get() = getFrameAtTime((mediaPlayer?.currentPosition ?: 0).toLong())

  /**
   * Starts playback after startDelay only when a frame is ready, autoPrepare is on and the player
   * is not already playing; otherwise it only updates the two flags.
   */
  fun resume() {
    paused = false
    resumed = true
    if (frameReady && autoPrepare && mediaPlayer?.isPlaying != true) startPlaybackAfter(startDelay)
  }

  /**
   * The paused flag set after pausing also makes any posted start runnable return without
   * starting.
   */
  fun pause() {
    pauseIfPlaying()
    paused = true
  }

  /**
   * Both native objects are released and nulled, so startPlaybackAfter or setAssertDataSource
   * builds a fresh player afterwards. Errors from reset or release are ignored and mediaPlayer is
   * still cleared.
   */
  fun release() {
    prepared = false

    metadataRetriever?.release()
    metadataRetriever = null

    mediaPlayer?.let {
      try {
        it.reset()
        it.release()
      } catch (e: Exception) {}
      mediaPlayer = null
    }
  }

  /**
   * Views are bound first so the TextureView listener is in place before the player exists.
   */
  override fun onFinishInflate() {
    super.onFinishInflate()
    bindViews()
    createPlayer()
  }

  /**
   * Returns true only when the player was playing and pause succeeded; a null, stopped or failing
   * player gives false.
   */
  private fun pauseIfPlaying(): Boolean {
    val mp = mediaPlayer

    return if (mp != null && mp.isPlaying) {
      try {
        mp.pause()
        true
      } catch (e: Exception) {
        false
      }
    } else false
  }

  /**
   * With a delay above 0 the start is posted on the view's handler; otherwise it runs at once on
   * the calling thread. Exceptions, such as starting an unprepared player, are dropped.
   */
  private fun startPlaybackAfter(delay: Long) {
    mediaPlayer ?: createPlayer()
    val runnable = Runnable {
      try {
        if (paused) return@Runnable
        mediaPlayer?.videoWidth
        mediaPlayer?.videoHeight

        // start the playback
        mediaPlayer?.start()

        // The placeholder stays visible unless the player has been reported prepared.
        if (prepared) hideImageView()
      } catch (e: Exception) {}
    }

    if (delay > 0) {
      handler.postDelayed(runnable, delay)
    } else runnable.run()
  }

  private fun hideImageView() {
    imageView?.visibility = View.GONE
  }

  private fun showImageView() {
    imageView?.visibility = View.VISIBLE
  }

  private fun bindViews() {
    imageView = findViewById<View>(R.id.image_view) as? ImageView
    // The TextureView's surface events go to the same callbacks object as the player's events.
    textureView = findViewById<TextureView>(R.id.textureView)?.apply { surfaceTextureListener = callbacks }
    // The placeholder starts visible and is hidden only by startPlaybackAfter.
    showImageView()
  }

  /**
   * The surface is attached only when autoPrepare is on; otherwise none is set here.
   */
  private fun createPlayer() {
    mediaPlayer =
        MediaPlayer().apply {
          if (autoPrepare) setSurface(surface)
          setOnCompletionListener(callbacks)
          setOnErrorListener(callbacks)
          setOnInfoListener(callbacks)
          setOnPreparedListener(callbacks)
          setOnSeekCompleteListener(callbacks)
          setOnVideoSizeChangedListener(callbacks)
          // Assigned inside apply because setDataSource below reads the mediaPlayer field, which
          // the outer assignment would set only after apply returns.
          mediaPlayer = this
          // Does nothing while dataSource is null.
          this@MediaView.setDataSource(dataSource)
        }
  }

  /**
   * No-op defaults for PlaybackListener, so a listener overrides only the events it needs.
   */
  open class PlaybackListenerAdapter : PlaybackListener {
    override fun onCompletion(player: MediaPlayer) {}

    /**
     * Returning true marks the error as handled, so MediaPlayer does not go on to call
     * onCompletion.
     */
    override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
      return true
    }

    override fun onInfo(player: MediaPlayer, what: Int, extra: Int): Boolean {
      return false
    }

    override fun onPrepared(p0: MediaPlayer) {}

    override fun onSeekComplete(p0: MediaPlayer) {}

    override fun onVideoSizeChanged(p0: MediaPlayer, p1: Int, p2: Int) {}

    override fun surfaceChanged(holder: SurfaceHolder, p1: Int, p2: Int, p3: Int) {}

    override fun surfaceCreated(p0: SurfaceHolder) {}

    override fun surfaceDestroyed(p0: SurfaceHolder) {}

    override fun onSurfaceTextureAvailable(p0: SurfaceTexture, p1: Int, p2: Int) {}

    override fun onSurfaceTextureSizeChanged(p0: SurfaceTexture, p1: Int, p2: Int) {}

    /**
     * Returning false leaves releasing the SurfaceTexture to the listener instead of the
     * TextureView.
     */
    override fun onSurfaceTextureDestroyed(p0: SurfaceTexture): Boolean {
      return false
    }

    override fun onSurfaceTextureUpdated(p0: SurfaceTexture) {}
  }

  /** Static access to the view's state for its player callbacks (MediaViewCallbacks). */
  companion object {
    @JvmStatic fun getTag(view: MediaView): String = view.tag

    @JvmStatic fun getListener(view: MediaView): PlaybackListener? = view.listener

    @JvmStatic fun getMediaPlayer(view: MediaView): MediaPlayer? = view.mediaPlayer

    @JvmStatic fun getImageView(view: MediaView): ImageView? = view.imageView

    @JvmStatic fun isPaused(view: MediaView): Boolean = view.paused

    @JvmStatic fun isResumed(view: MediaView): Boolean = view.resumed

    @JvmStatic fun isFrameReady(view: MediaView): Boolean = view.frameReady

    @JvmStatic fun setFrameReady(view: MediaView, ready: Boolean) { view.frameReady = ready }

    @JvmStatic fun setPrepared(view: MediaView, prepared: Boolean) { view.prepared = prepared }

    /**
     * autoPrepare has no other setter; it decides whether new sources start prepareAsync and
     * whether createPlayer attaches the surface.
     */
    @JvmStatic fun setAutoPrepare(view: MediaView, autoPrepare: Boolean) { view.autoPrepare = autoPrepare }

    @JvmStatic fun setSurface(view: MediaView, surface: Surface?) { view.surface = surface }

    @JvmStatic fun pausePlayer(view: MediaView) { view.pauseIfPlaying() }

    @JvmStatic fun preparePlayer(view: MediaView) = view.prepareSafely()

    @JvmStatic fun startAfter(view: MediaView, delay: Long) = view.startPlaybackAfter(delay)

    @JvmStatic fun showImage(view: MediaView) = view.showImageView()
  }

  /**
   * Gathers every player and surface callback into one type, so a single object can handle all of
   * them.
   */
  interface PlaybackListener :
      MediaPlayer.OnCompletionListener,
      MediaPlayer.OnErrorListener,
      MediaPlayer.OnInfoListener,
      MediaPlayer.OnPreparedListener,
      MediaPlayer.OnSeekCompleteListener,
      MediaPlayer.OnVideoSizeChangedListener,
      SurfaceHolder.Callback,
      TextureView.SurfaceTextureListener
}
