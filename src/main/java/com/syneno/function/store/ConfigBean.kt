/*
 * Reads a config file and maps it with Gson onto a bean. The bean holds a version, a package name,
 * an update time, a time value, a URL and nested child configs. The file's text, minus two
 * characters at each end, is Base64-decoded into JSON. parse only delegates to load. The setters
 * are private, so outside code only reads the properties and the parsed values come from Gson.
 */
package com.syneno.function.store

import androidx.annotation.Keep
import com.google.gson.Gson
import unnamed.Base64Util
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

@Keep
class ConfigBean {
    var version: String? = null
        private set
    var packageName: String? = null
        private set
    var lastUpdateTime: Long = 0
        private set
    var time: Int = 0
        private set
    var url: String? = null
        private set
    var child: List<ConfigBean>? = null
        private set

    companion object ConfigLoader {

        private val TAG = ConfigBean::class.java.simpleName

        @JvmStatic
        fun parse(path: String): ConfigBean? {
            return load(path)
        }

        fun load(path: String): ConfigBean? {
            var configBean: ConfigBean?
            val urlFile = File(path)
            // The file is opened outside the try, so a missing or unreadable file throws to the
            // caller instead of returning null.
            val inputStream = FileInputStream(urlFile)
            val bf = BufferedReader(InputStreamReader(inputStream))
            var line: String?
            val builder = StringBuilder()
            // use closes the reader, and with it the stream, once reading ends. Lines are appended
            // with no separator, so the file's line breaks are dropped before decoding.
            bf.use {
                while (true) {
                    line = bf.readLine()
                    if (line == null) {
                        break
                    }
                    builder.append(line)
                }
            }
            try {
                var sou = builder.toString()
                // The payload is wrapped by two characters on each side before the encoded JSON
                val sr: String = sou.substring(2, sou.length - 2)

                sou = Base64Util.decodeBase64(sr)
                sou.let {
                    val json = Gson()
                    configBean = json.fromJson(it, ConfigBean::class.java)
                }

                return configBean
            } catch (e: Exception) {
                // Any substring, decode or JSON failure is printed and the method returns null.
                e.printStackTrace()
            }
            return null
        }
    }
}
