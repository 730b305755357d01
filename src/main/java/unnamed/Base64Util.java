package unnamed;

import android.util.Base64;

/**
 * Decodes Base64 encoded Strings.
 *
 */
public final class Base64Util {

  /**
   * singleton instance
   */
  public static final Base64Util INSTANCE = new Base64Util();

  private Base64Util(){}

  /**
   * decodeBase64 converts the given Base64 String to the String it encodes
   * @param data Base64 encoded String
   * @return decoded String, or an empty String if nothing was decoded
   */
  public static final String decodeBase64(String data){
    // Malformed padding throws IllegalArgumentException rather than reaching the empty-string
    // branch.
    byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);

    if(decodedBytes == null) decodedBytes = null;

    if(decodedBytes != null){
      return new String(decodedBytes,kotlin.text.Charsets.UTF_8);
    }else{
      return "";
    }
  }

}
