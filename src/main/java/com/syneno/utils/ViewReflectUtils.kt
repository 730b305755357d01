/*
 * Provides reflection helpers that read a field by name from an object and return null on any
 * failure. A view helper builds LayoutParams of the class that matches the view's current parent
 * layout. The Any extension forwards to the Class extension, using the object's runtime class.
 */
package com.syneno.utils

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import java.lang.reflect.Field

/*
 * View的反射工具类
 */

/**
 * 获取字段值
 * @receiver         获取字段值所在的声明类型
 * @param obj        获取字段值的对象
 * @param fieldName  字段名称
 * @param declared   是否通过getDeclaredField获取，否则通过getField获取
 */
fun <IN, OUT> Class<IN>.getFieldValue(obj: Any, fieldName: String, declared: Boolean): OUT? {
    var value: Any? = null
    try {
        // getDeclaredField finds fields of any visibility declared by this class itself, but not
        // inherited ones. getField finds only public fields, including inherited ones.
        val field: Field = if (declared) getDeclaredField(fieldName) else getField(fieldName)
        // Setting isAccessible allows private fields to be read. Every failure is caught, so a
        // missing field or a denied access yields null.
        field.isAccessible = true
        value = field.get(obj)
    } catch (e: Throwable) {
        // ignore
    }
    // Because of erasure this cast is unchecked, so a wrong OUT type does not fail here. It fails
    // where the caller uses the value.
    @Suppress("UNCHECKED_CAST")
    return value as OUT?
}

/**
 * 获取字段值
 * @receiver         其class属性为获取字段值所在的声明类型
 * @param fieldName  字段名称
 * @param declared   是否通过getDeclaredField获取，否则通过getField获取
 */
fun <OUT> Any.getFieldValue(
    fieldName: String,
    declared: Boolean = true
): OUT? {
    // The lookup uses the receiver's runtime class, so with declared = true a field declared only
    // in a superclass is not found and null is returned.
    return javaClass.getFieldValue<Any, OUT>(this, fieldName, declared)
}

/**
 * 生成LayoutParams
 *
 * @receiver 需要生成LayoutParams前所在的视图
 * @param fallbackFactory 当parent未知类型时，可自行实例化对应类型
 */
fun View.generateLayoutParams(
    width: Int,
    height: Int,
    fallbackFactory: Function2<Int, Int, ViewGroup.LayoutParams>? = null
): ViewGroup.LayoutParams? {
    // The specific layout types are tested before the generic ViewGroup branch, and a subclass of
    // one of them gets that type's params. A null parent or a parent that is not a ViewGroup uses
    // fallbackFactory, or returns null when no factory is given.
    return when (val parent: ViewParent? = this.parent) {
        is LinearLayout -> LinearLayout.LayoutParams(width, height)
        is RelativeLayout -> RelativeLayout.LayoutParams(width, height)
        is FrameLayout -> FrameLayout.LayoutParams(width, height)
        is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height)
        is ViewGroup -> ViewGroup.LayoutParams(width, height)
        else -> fallbackFactory?.invoke(width, height)
    }
}
