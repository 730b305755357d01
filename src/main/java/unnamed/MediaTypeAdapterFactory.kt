/*
 * Gson factory that wraps the next adapter in the chain for every requested type, so that any
 * Media object read from JSON has postProcess called on it before it is returned. Writing passes
 * straight through to that adapter unchanged.
 */
package unnamed

import com.giphy.sdk.core.models.Media
import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.IOException

class MediaTypeAdapterFactory : TypeAdapterFactory {

    override fun <T : Any> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T> {
        // getDelegateAdapter skips this factory, so the wrapper never receives itself and cannot
        // recurse.
        val delegateAdapter = gson.getDelegateAdapter(this, type)
        return MediaTypeAdapter(delegateAdapter)
    }

    class MediaTypeAdapter<T : Any>(private val delegateAdapter: TypeAdapter<T>) : TypeAdapter<T>() {

        @Throws(IOException::class)
        override fun write(out: JsonWriter, value: T?) {
            delegateAdapter.write(out, value)
        }

        @Throws(IOException::class)
        override fun read(`in`: JsonReader): T? {
            val value: T? = delegateAdapter.read(`in`)
            if (value is Media) {
                value.postProcess()
            }
            return value
        }

    }
}
