package com.belberen.moca.util;

/**
 * Turns an MD5 digest into the text form used in keys.
 */
public class MD5Utils {

    /**
     * Encodes the first bytes of a digest as groups of four upper-case
     * hexadecimal characters, with no separator.
     * 
     * @param digest the digest bytes
     * @param groups how many groups of four characters (two bytes each) to write
     * @return the encoded text, <code>groups * 4</code> characters long
     */
    public static String encode(byte[] digest, int groups) {
        StringBuilder buf = new StringBuilder(groups * 4);
        // Two bytes per group, so 4 groups read bytes 0 to 7 into 16 characters; the 0xF mask
        // discards sign extension of negative bytes.
        for (int i = 0; i < groups * 2; i++) {
            buf.append(HEX[(digest[i] >> 4) & 0xF]).append(HEX[digest[i] & 0xF]);
        }
        return buf.toString();
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();
}
