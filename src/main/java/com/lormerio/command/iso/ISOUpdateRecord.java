/*
 * UPDATE RECORD: the record number goes into P1, the data after Lc; P2 holds the mode.
 */
package com.lormerio.command.iso;

import com.lormerio.CardException;
import com.lormerio.command.Command;
import com.lormerio.util.NumUtil;

public class ISOUpdateRecord extends Command
{
  public ISOUpdateRecord(String recordNumber, String dataToUpdate) throws CardException
  {
    if (dataToUpdate.length() / 2 > 0xFF)
      throw new CardException("(UpdateRecord) data should be less than 256 bytes long");

    setIns((byte)0xDC);
    setP1((byte)Integer.parseInt(recordNumber, 16));
    byte[] b = NumUtil.toStringHex(dataToUpdate);
    setLc((byte)b.length);
    setData(b);
  }
}
