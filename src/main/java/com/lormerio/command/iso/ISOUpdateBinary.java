/*
 * UPDATE BINARY: the two-byte offset goes into P1 and P2, the data after Lc.
 */
package com.lormerio.command.iso;

import com.lormerio.CardException;
import com.lormerio.command.Command;
import com.lormerio.util.NumUtil;

public class ISOUpdateBinary extends Command
{
  public ISOUpdateBinary(String offset, String dataToUpdate) throws CardException
  {
    // The offset is hex text; 0x7FFF is the highest value accepted, which keeps the top bit of P1
    // clear.
    int off = Integer.parseInt(offset, 16);
    if (off > 0x7FFF)
      throw new CardException("(UpdateBinary) offset is out of range");
    // Bytes are counted as half the hex length, so up to 255 bytes (510 digits) pass.
    if (dataToUpdate.length() / 2 > 0xFF)
      throw new CardException("(UpdateBinary) data should be less than 256 bytes long");

    // No class byte is set here, so CLA stays 0 unless the caller sets it.
    setIns((byte)0xD6);
    // For example, offset "0123" gives P1 0x01 and P2 0x23.
    setP1((byte)(off >> 8));
    setP2((byte)off);
    byte[] b = NumUtil.toStringHex(dataToUpdate);
    setLc((byte)b.length);
    setData(b);
  }
}
