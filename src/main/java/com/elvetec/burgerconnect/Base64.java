package com.elvetec.burgerconnect;

/**
 * Base64 encoding for the app; hands on to {@link android.util.Base64}.
 */
public class Base64
{
    //CONSTRUCTORS
    private Base64()
    {
    }

    //PUBLIC STATIC METHODS
    /**
     * Encodes bytes as a Base64 string on a single line (no line breaks).
     *
     * @param source the bytes to encode
     * @return the Base64 text of the bytes
     */
    public static String encodeBytes(byte[] source)
    {
        // NO_WRAP leaves out the line breaks that the default flags insert every 76 characters.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
