/*
 * Conversions between bytes and hex text: two upper-case digits a byte.
 */
package com.lormerio.util;

public class NumUtil
{
  private static final String DIGITS = "0123456789ABCDEF";

  public static String hex2String(byte b)
  {
    // Masking after the shift gives the right high nibble even for negative bytes, so 0xA5 gives
    // "A5".
    return "" + DIGITS.charAt((b >> 4) & 0x0F) + DIGITS.charAt(b & 0x0F);
  }

  public static String hex2String(byte[] bytes)
  {
    StringBuilder text = new StringBuilder();
    for (byte b: bytes)
      text.append(hex2String(b));
    return text.toString();
  }

  public static byte[] toStringHex(String hex)
  {
    // An odd-length string drops its last digit; each pair is parsed in base 16 and narrowed, so
    // "FF" becomes -1.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++)
      bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    return bytes;
  }

  public static String int2HexString(int value)
  {
    // Eight zero-padded upper-case digits; a negative value prints as two's complement, so -1
    // gives FFFFFFFF.
    return String.format("%08X", value);
  }

  public static int getUnsignedValue(byte b)
  {
    // Removes sign extension, so -1 becomes 255.
    return b & 0xFF;
  }
}
