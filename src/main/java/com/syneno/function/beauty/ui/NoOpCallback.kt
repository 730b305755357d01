/*
 * Click callback whose invocation does nothing, for callers needing one.
 */
package com.syneno.function.beauty.ui

import unnamed.ClickCallback

object NoOpCallback : ClickCallback { override fun onCallback() {} }
