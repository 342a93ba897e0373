/*
 * SELECT of a two-byte file id, with class byte 0xA0.
 */
package com.lormerio.command.gsm;

import com.lormerio.CardException;
import com.lormerio.command.Command;
import com.lormerio.util.NumUtil;

public class GSMSelect extends Command
{
  public GSMSelect(String fid) throws CardException
  {
    // Only the text length is checked: four characters make the two file-id bytes.
    if (fid.length() != 4)
      throw new CardException("(Select) file id should be 2 bytes long");

    setCla((byte)0xA0);
    setIns((byte)0xA4);
    setP1((byte)0x00);
    setP2((byte)0x00);
    setLc((byte)0x02);
    // For example, "3F00" gives the bytes 3F 00 and the command A0A40000023F00.
    setData(NumUtil.toStringHex(fid));
  }
}
