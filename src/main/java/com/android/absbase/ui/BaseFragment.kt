package com.android.absbase.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Base fragment that reports each lifecycle step to the BaseApplication's fragment callbacks, as
 * BaseActivity does for activities.
 */
open class BaseFragment : Fragment() {

	private val baseApplication: BaseApplication?
		get() = activity?.application as? BaseApplication

	override fun onAttach(context: Context) {
		super.onAttach(context)
		(context as? Activity)?.let { (it.application as? BaseApplication)?.dispatchFragmentAttached(this, it) }
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		baseApplication?.dispatchFragmentCreated(this, savedInstanceState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		baseApplication?.dispatchFragmentViewCreated(this, savedInstanceState)
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		baseApplication?.dispatchFragmentActivityCreated(this, savedInstanceState)
	}

	override fun onResume() {
		super.onResume()
		baseApplication?.dispatchFragmentResumed(this)
	}

	override fun onPause() {
		super.onPause()
		baseApplication?.dispatchFragmentPaused(this)
	}

	override fun onStop() {
		super.onStop()
		baseApplication?.dispatchFragmentStopped(this)
	}

	override fun onHiddenChanged(hidden: Boolean) {
		super.onHiddenChanged(hidden)
		baseApplication?.dispatchFragmentHiddenChanged(this, hidden)
	}

	override fun onDestroyView() {
		baseApplication?.dispatchFragmentViewDestroyed(this)
		super.onDestroyView()
	}

	override fun onDestroy() {
		baseApplication?.dispatchFragmentDestroyed(this)
		super.onDestroy()
	}

	override fun onDetach() {
		baseApplication?.dispatchFragmentDetached(this)
		super.onDetach()
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		baseApplication?.dispatchFragmentActivityResult(this, requestCode, resultCode, data)
	}
}
