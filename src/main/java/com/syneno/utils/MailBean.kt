/*
 * Holds the data for one mail: its labels, its text and its bitmap attachments.
 */
package com.syneno.utils

import com.syneno.bean.BitmapBean

data class MailBean(
    val labelList: List<LabelBean>,
    val text: String,
    val annexList: List<BitmapBean>
)
