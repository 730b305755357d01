/*
 * Holds one permission entry for display: an icon resource, a title, the permission string, an
 * on/off check flag, an explanatory message and a request code. Title, check, msg and request code
 * can change after construction, while icon and permission cannot. Because equals and hashCode use
 * all six fields, a bean's hash changes whenever one of the mutable fields is set.
 */
package com.android.permissions.compat

class PermissionBean(
    private var icon: Int,
    private var title: String = "",
    permisson: String,
    private var check: Boolean = false,
    private var msg: String = "",
    private var requestCode: Int = -1
) {
    /**
     * The constructor argument is copied into this private field, and outside code can read it
     * only through permission2.
     */
    private var permission: String = permisson

    /**
     * Description:当前权限
     */
    val permission2: String
        get() = permission

    /**
     * Description:设置请求码
     */
    fun setRequestCode(code: Int) {
        requestCode = code
    }

    fun getRequestCode(): Int {
        return requestCode
    }

    /**
     * Description:图标
     */
    fun getIcon(): Int {
        return icon
    }

    /**
     * Description:标题
     */
    fun getTitle(): String {
        return title
    }

    /**
     * Description:设置标题
     */
    fun setTitle(text: String) {
        title = text
    }

    /**
     * Description:开关
     */
    fun getCheck(): Boolean {
        return check
    }

    /**
     * Description:是否开启
     */
    fun setCheck(check: Boolean) {
        this.check = check
    }

    /**
     * Description:说明
     */
    fun getMsg(): String {
        return msg
    }

    /**
     * Description:说明
     */
    fun setMsg(msg: String) {
        this.msg = msg
    }

    /**
     * Two beans are equal only when all six fields match, so two entries for the same permission
     * with different titles or request codes are not equal.
     */
    override fun equals(other: Any?): Boolean {
        // 如果两个对象引用了同一个内存地址，则认为是相等的
        if (this === other) {
            return true
        }
        // 如果传入的对象和当前类型不同，则认为是不相等的
        if (other !is PermissionBean) {
            return false
        }
        // 将传入的对象转换为当前类型
        val bean: PermissionBean = other
        // 比较所有字段的值是否完全一样
        return this.icon == bean.icon
                && this.title == bean.title && this.permission == bean.permission && this.check == bean.check && this.msg == bean.msg && this.requestCode == bean.requestCode
    }

    override fun hashCode(): Int {
        // The hash starts from the icon and folds in each further field with multiplier 31, in the
        // same order that equals compares them.
        var result: Int = icon
        result = 31 * result + title.hashCode()
        result = 31 * result + permission.hashCode()
        result = 31 * result + (if (check) 1 else 0)
        result = 31 * result + msg.hashCode()
        result = 31 * result + requestCode
        return result
    }

    override fun toString(): String {
        return "PermissionBean(icon=" + icon + ", title=" + title + ", permisson=" + permission + ", check=" + check + ", msg=" + msg + ", requestCode=" + requestCode + ")"
    }
}
