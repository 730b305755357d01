/*
 * A selectable feedback label with optional nested sub-labels, whose isSelected flags Feedback
 * reads at both levels.
 */
package com.syneno.utils

data class LabelBean(
    val labelText: String,
    val subs: List<LabelBean>?,
    var isSelected: Boolean
)
