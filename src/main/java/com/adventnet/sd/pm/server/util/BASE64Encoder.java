package com.adventnet.sd.pm.server.util;

import java.util.Base64;

/**
 * Base64 form of a text, as proxy authorisation headers carry user:password.
 */
public class BASE64Encoder
{
    public static String encode(String text)
    {
        return Base64.getEncoder().encodeToString(text.getBytes());
    }
}
