package com.syneno.function.di.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.android.absbase.utils.AdaptiveRunnable
import com.syneno.app.AppApplication
import com.syneno.function.share.ui.ShareActivity
import com.syneno.utils.MediaStoreHelper
import unnamed.BackgroundExecutor
import unnamed.BitmapUtils

class DynamicImageFragment : Fragment() {

    class ImageSaveCallback(fragment: DynamicImageFragment, type: Int, context: Context) : MediaStoreHelper.MediaSaveCallback {

        private val fragment: DynamicImageFragment = fragment
        private val saveType: Int = type
        private val context: Context = context

        class ImageSaveTask(callback: ImageSaveCallback, uri: Uri?, path: String?) : Runnable{

            private val callback: ImageSaveCallback = callback
            private val uri: Uri? = uri
            private val path: String? = path

            class ShareTask(task: ImageSaveTask, uri: Uri, mode: Int, bundle: Bundle?, thread: Int) : AdaptiveRunnable(thread) {
                private val task: ImageSaveTask = task
                private val uri: Uri = uri
                private val mode:Int = mode
                private val bundle:Bundle? = bundle
                override fun run() {
                    val imageSaveTask = task
                    val imageSaveCallback = imageSaveTask.callback
                    val context = imageSaveCallback.context
                    val fr = imageSaveCallback.fragment
                    // path must be non-null here, even when a uri was supplied.
                    ShareActivity.startShare(context, uri, mode,bundle,fr.getCurrentJumpKey(),"dynamic_img_share",imageSaveTask.path!!)

                }

            }

            override fun run() {
                // The source bitmap is preferred and the preview is the fallback. A mutable
                // ARGB_8888 copy is what gets clipped and cached.
                var bmp:Bitmap? = this.callback.fragment.getSourceBitmap()
                if (bmp == null){
                    bmp = this.callback.fragment.getPreviewBitmap()
                }
                var copy:Bitmap? = null
                if (bmp != null){
                    copy = bmp.copy(Bitmap.Config.ARGB_8888, true)
                }

                if (copy != null) {
                    AppApplication.getAppInstance()?.setCachedBitmap(BitmapUtils.clipBitmap(copy, 0, copy.width, copy.height,true))
                }



                var uri = this.uri
                if (uri == null) {
                    uri = Uri.parse(path)
                }
                if (uri != null) {
                    // Adding the current millis makes the key differ on each save, even for the
                    // same uri.
                    callback.fragment.setCurrentJumpKey(uri.toString() + System.currentTimeMillis())
                }

                // Gif mode takes precedence and gives 3. Otherwise saveType 4 gives 2, and
                // anything else gives 1.
                var mode = 1
                if(callback.fragment.isGifMode()){
                    mode = 3;
                }else if (this.callback.saveType == 4) {
                    mode = 2
                }
                if (uri != null){
                    // Sharing is started only when a uri exists, and it goes through
                    // showCollageAdOf.
                    val task = ShareTask(this, uri,mode,null,1)

                    this.callback.fragment.showCollageAdOf(task)
                }
            }

        }

        override fun onMediaSaved(path: String?, uri: Uri?, type: Int) {
           // The bitmap copy and share setup run off the calling thread.
           BackgroundExecutor.execute(ImageSaveTask(this,uri,path))
        }

    }


}
