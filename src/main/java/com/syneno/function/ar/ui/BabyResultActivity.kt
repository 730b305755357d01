package com.syneno.function.ar.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.function.share.ui.ShareActivity
import java.io.File
import java.io.FileOutputStream
import android.graphics.Bitmap

/**
 * Shows the parents' photos and the predicted baby; share saves the baby picture and opens the
 * share screen.
 */
class BabyResultActivity : Base2Activity(), View.OnClickListener {

    private val father by lazy { findViewById<ImageView>(R.id.baby_result_dad) }
    private val mother by lazy { findViewById<ImageView>(R.id.baby_result_mom) }
    private val baby by lazy { findViewById<ImageView>(R.id.baby_result_baby) }
    private var babyRes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_baby_result)
        val circle = RequestOptions.bitmapTransform(CircleCrop())
        intent.getStringExtra("dad")?.let { Glide.with(this).load(File(it)).apply(circle).into(father) }
        intent.getStringExtra("mom")?.let { Glide.with(this).load(File(it)).apply(circle).into(mother) }
        babyRes = intent.getIntExtra("baby", 0)
        if (babyRes != 0) baby.setImageResource(babyRes)
        findViewById<View>(R.id.iv_back).setOnClickListener(this)
        findViewById<View>(R.id.baby_result_share).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.baby_result_share -> share()
        }
    }

    private fun share() {
        val bitmap = BitmapFactory.decodeResource(resources, babyRes) ?: return
        val file = File(getExternalFilesDir(null) ?: filesDir, "baby_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        ShareActivity.startShare(this, Uri.fromFile(file), 1, null, file.absolutePath, "baby_result", file.absolutePath)
    }

    companion object {
        fun start(activity: Activity, dadPath: String, momPath: String, babyRes: Int, notification: String?) {
            val intent = Intent(activity, BabyResultActivity::class.java)
            intent.putExtra("dad", dadPath)
            intent.putExtra("mom", momPath)
            intent.putExtra("baby", babyRes)
            intent.putExtra("notification", notification)
            activity.startActivity(intent)
        }
    }
}
