/*
 * Builds a string of the given length from random digits and ASCII letters; a zero or negative
 * length gives an empty string.
 */
package unnamed;

import java.util.Random;

public class RandomStrings {
    public static String randomString(int length) {
        String randomChar = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" ;
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        for (int i=0; i<length; i++){
            sb.append(randomChar.charAt(rand.nextInt(randomChar.length()))) ;
        }
        return sb.toString() ;
    }
}
