/*
 * Builds a key-verification command: a channel of 0 to 3 goes into the low bits of class byte
 * 0xF0, the key reference into P2, and the hex key into the data.
 */
package com.lormerio.command.gsm.axalto;

import com.lormerio.CardException;
import com.lormerio.command.Command;
import com.lormerio.util.NumUtil;

public class AxaltoVerifyKey extends Command
{
  public AxaltoVerifyKey(byte channel, byte keyRefId, String key) throws CardException
  {
    if (channel < 0 || channel > 3)
      throw new CardException("Channel should be 0 to 3");

    setCla((byte)(0xF0 | channel));
    setIns((byte)0x2A);

    if (keyRefId < 0 || keyRefId > 15)
      throw new CardException("Key index should be 1 to 15");
 
    setP1((byte)0x00);
    setP2(keyRefId);

    // Halving the hex length means 510 characters pass (255) while 512 fail (256).
    if (key.length()/2 > 0xFF)
      throw new CardException("ADM key should be less than 255 bytes long");

    byte[] bkey = NumUtil.toStringHex(key);
    setLc((byte)bkey.length);
    setData(bkey);
  }

  public void setIns(byte ins) { this.ins = ins; }
}
