package com.syneno.utils

object StringSplitter {

    /**
     * 分割字符串为数字集合
     *
     * @param str       分割目标
     * @param split     正则表达式
     * @param defVal   默认值
     * @return 集合
     */
    fun splitToInts(str: String, split: String, defVal: Int): List<Int> {
        val values = ArrayList<Int>()
        splitTrimmed(str, split).forEach {
            // Pieces that are not integers, empty ones included, become defVal and are kept.
            // "1,,x" split on "," gives [1, defVal, defVal].
            values.add(it.toIntOrNull() ?: defVal)
        }
        return values
    }

    fun splitTrimmed(str: String, split: String): List<String> {
        // split is a regex, so "." or "|" need escaping. Leading and trailing whitespace of str is
        // dropped first.
        return Regex(split).split(str.trim())
    }
}
