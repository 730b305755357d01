/*
 * Each call looks up the tutorial dialog's detail text view, or null.
 */
package com.syneno.ui

import android.widget.TextView
import com.kooky.R

internal class DetailViewLookup(private val dialog: TutorialDialog) : Function0<TextView?> {
    override fun invoke(): TextView? = dialog.findViewById<TextView>(R.id.detail)
}
