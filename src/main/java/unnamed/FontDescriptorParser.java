/*
 * Reads one JSON font object into a Lottie Font, keeping ascent, fFamily, fName and fStyle and
 * skipping the value of every other key.
 */
package unnamed;

import android.util.JsonReader;

import com.airbnb.lottie.model.Font;

import java.io.IOException;

class FontDescriptorParser {
    /**
     * The reader must be positioned at the start of an object; on return it sits just past that
     * object's closing brace.
     */
    static Font parseFontDescriptor(JsonReader reader) throws IOException {
        // Any key missing from the object leaves its string as null and ascent as 0.
        String fFamily = null;
        String fName = null;
        String fStyle = null;
        float ascent = 0.0f;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "ascent":
                    ascent = (float) reader.nextDouble();
                    break;
                case "fFamily":
                    fFamily = reader.nextString();
                    break;
                case "fName":
                    fName = reader.nextString();
                    break;
                case "fStyle":
                    fStyle = reader.nextString();
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }

        reader.endObject();
        return new Font(fFamily, fName, fStyle, ascent);
    }
}
