package com.syneno.app

/**
 * The account page's fragments share the absbase fragment base.
 */
typealias BaseFragment = com.android.absbase.ui.BaseFragment
