/*
 * VERIFY: the CHV reference goes into P2; the subclass supplies the coded value.
 */
package com.lormerio.command.iso;

import com.lormerio.CardException;
import com.lormerio.command.Command;

public class ISOVerifyChv extends Command
{
  public ISOVerifyChv(String chvRefId, String chv) throws CardException
  {
    setIns((byte)0x20);
    setP1((byte)0x00);
    setP2((byte)Integer.parseInt(chvRefId, 16));
    setData(chv.getBytes());
    setLc((byte)chv.length());
  }
}
