/*
 * Builds a verify command with class byte 0xA0 for one of six reference IDs, rejecting values of
 * the wrong length and padding the value into a fixed data field.
 */
package com.lormerio.command.gsm;

import com.lormerio.CardException;
import com.lormerio.command.iso.ISOVerifyChv;
import com.lormerio.util.NumUtil;

public class GSMVerifyChvEx extends ISOVerifyChv
{
  public static final String CHV1	= "01";
  public static final String CHV2	= "02";
  public static final String ADM1	= "0A";
  public static final String ADM2	= "0B";
  public static final String ADM3	= "0C";
  public static final String ADM4	= "0D";

  public GSMVerifyChvEx(String chvRefId, String chv) throws CardException
  {
    super(chvRefId, chv);
    super.setCla((byte)0xA0);

    // Length counts characters, so values of 4 to 8 characters inclusive pass.
    if (chv.length() < 4 || chv.length() > 8)
      throw new CardException("CHV value should be at least 4 byte long " +
          "and less than 8 byte long");

    // compareTo is an exact, case-sensitive match, so "0a" fails where "0A" passes.
    if (chvRefId.compareTo(CHV1) != 0 && chvRefId.compareTo(CHV2) != 0
        && chvRefId.compareTo(ADM1) != 0 && chvRefId.compareTo(ADM2) != 0
        && chvRefId.compareTo(ADM3) != 0 && chvRefId.compareTo(ADM4) != 0)
      throw new CardException("Bad CHV reference ID");
      
    StringBuilder paddedChv = new StringBuilder();
    for (char c: chv.toCharArray())
      paddedChv.append(NumUtil.hex2String((byte)c));
    // F digits fill whatever room the converted value leaves, and only the first 16 characters are
    // kept and turned into bytes.
    paddedChv.append("FFFFFFFFFFFFFFFF");

    byte[] b = NumUtil.toStringHex(paddedChv.substring(0, 16));

    setData(b);
    // Lc follows the converted array, so it matches the data actually sent.
    setLc((byte)b.length);
  }

  public void setCla(byte cla) {}
}
