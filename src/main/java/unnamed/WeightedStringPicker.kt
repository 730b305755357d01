/*
 * Builds a 100-slot table from a comma-separated list of name:weight entries, each name filling
 * slots in proportion to its weight, and pick returns the name in a random slot. Before parse, or
 * after parsing an empty string, every slot is null, so pick returns null.
 */
package unnamed

import java.util.Random

class WeightedStringPicker {
    private var values: Array<String?> = arrayOfNulls(100)

    fun pick(): String? {
        // Uniform over 0 to 99, so a name's chance is its slot count out of 100.
        val nextInt = Random().nextInt(100)
        return values[nextInt]
    }

    override fun toString(): String {
        return values.asList().toString()
    }

    companion object {
        fun parse(str: String): WeightedStringPicker {
            val wsp = WeightedStringPicker()
            val strList = str.trim { it <= ' ' }.split("\\s*,\\s*".toRegex()).dropLastWhile { it.isEmpty() }
            if (strList.isEmpty()) {
                return wsp
            }
            var ratioAll = strList.size
            val stickers = arrayOfNulls<String>(ratioAll)
            val ratios = arrayOfNulls<Float>(strList.size)
            var bAverage = true
            var ratioTotal = 0
            var i = 0
            strList.forEach { sticker ->
                val stickerStr = sticker.trim { it <= ' ' }
                val pairs = stickerStr.split("\\s*:\\s*".toRegex()).dropLastWhile { it.isEmpty() }
                stickers[i] = pairs[0]
                var ratioInt = 0F
                // A missing or non-integer weight counts as 0; if no entry has a valid integer
                // weight, every entry gets weight 1.
                if (pairs.size > 1) {
                    val intResult = pairs[1].toIntOrNull()
                    if (intResult != null) {
                        ratioInt = intResult.toFloat()
                        ratioTotal += intResult
                        bAverage = false
                    }
                }
                ratios[i] = ratioInt;
                i++
            }
            //All item is average weight
            if (bAverage) {
                for (index in strList.indices) {
                    ratios[index] = 1F
                }
                ratioTotal = strList.size
            }
            var values = mutableListOf<String?>()
            for (index in 0 until ratioAll) {
                // Fractions are truncated: "a:1,b:2" gives a 33 slots and b 66. With weights
                // summing to zero, 0/0 is NaN, which toInt turns into 0 slots.
                val size = (ratios[index]!! / ratioTotal * 100).toInt()
                val ratioItems = MutableList(size) { stickers[index] }
                values.addAll(ratioItems)
            }
            //ratio may less 100
            if (values.size < 100) {
                val filled = values.size
                for (index in filled until 100) {
                    // Leftover slots are dealt round-robin from the first name, so "a:1,b:2" adds
                    // one more a, and an all-zero list spreads its names evenly.
                    values.add(stickers[(index - filled) % ratioAll])
                }
            }

            wsp.values = values.toTypedArray()
            return wsp
        }
    }
}
