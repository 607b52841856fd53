/*
 * Encodes text as UTF-8 bytes and returns them in standard padded Base64.
 */
package com.dornemex.cosmic.ctrl.kdf.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text.
 */
public class Base64
{
  public static String encodeString(String text)
  {
    return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }
}
