package com.syneno.function.beauty.ui

import android.graphics.Path

// 画笔路径数据
data class PathBean(val id: Int, val path: Path, val paintWidth: Float, var brushMode: String)
