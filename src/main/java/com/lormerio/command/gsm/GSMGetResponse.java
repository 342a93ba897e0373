/*
 * GET RESPONSE with class byte 0xA0, asking for the length that SW2 of the previous answer gave.
 */
package com.lormerio.command.gsm;

import com.lormerio.CardResponse;
import com.lormerio.command.Command;

public class GSMGetResponse extends Command
{
  public GSMGetResponse(CardResponse previous)
  {
    setCla((byte)0xA0);
    setIns((byte)0xC0);
    setP1((byte)0x00);
    setP2((byte)0x00);
    setLe(previous.statusWord.getSw2());
  }
}
