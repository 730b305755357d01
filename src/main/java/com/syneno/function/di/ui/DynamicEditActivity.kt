/*
 * Hosts the animation editor screen. It reads a BitmapBean from the images extra, finishes when
 * none is given, and on onStart adds a DynamicImageFragment tagged dynamic_fragment with that bean
 * as source_bean. Key presses go to the fragment first through KeyDownListener. The activity's own
 * key handling runs only when the fragment returns false.
 */
package com.syneno.function.di.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.kooky.R
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import unnamed.SharedPrefsManager

class DynamicEditActivity : Base2Activity(){
    private var sourcePath: String? = null
    private var sourceBean: BitmapBean? = null
    private var fragmentManager: FragmentManager? = null
    interface KeyDownListener {
        fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean
    }
    companion object {
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The openDynamic preference is set before the bean is checked, so it is written even when
        // the activity finishes right away.
        SharedPrefsManager.saveBoolean("openDynamic",true)
        setContentView(R.layout.activity_dynamic_image)
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            sourceBean = bundle.getParcelable("images")
        }
        if (sourceBean == null) {
            finish()
        } else {
            // Sort order 1 uses the caption as the path and any other value uses the display name.
            // DynamicImageFragment.onCreate applies the same rule.
            sourcePath = if (sourceBean!!.sortOrder == 1) sourceBean?.caption else sourceBean?.displayName
        }
        fragmentManager = supportFragmentManager
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val fragment = currentFragment
        if (fragment is KeyDownListener && fragment.onKeyDown(keyCode, event)) return true
        return super.onKeyDown(keyCode, event)
    }
    override fun onStart() {
        super.onStart()
        addDynamicFragment()
    }

    private fun addDynamicFragment() {
        // The tag lookup keeps repeated onStart calls from adding a second fragment.
        var fragment: Fragment? = fragmentManager?.findFragmentByTag("dynamic_fragment")
        if (fragment == null){
            fragment = DynamicImageFragment()
            val bundle = Bundle()
            bundle.putParcelable("source_bean", sourceBean)
            fragment.setArguments(bundle)
            val transaction: FragmentTransaction? = fragmentManager?.beginTransaction()
            transaction?.add(R.id.content,fragment,"dynamic_fragment")?.commit()
        }
    }

    /**
     * Looked up by tag on every access; null until onCreate sets fragmentManager.
     */
    private val currentFragment: Fragment?
        get() {
            return if (fragmentManager != null) fragmentManager!!.findFragmentByTag("dynamic_fragment") else null
        }
}
