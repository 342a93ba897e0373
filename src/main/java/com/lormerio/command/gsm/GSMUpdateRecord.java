/*
 * Builds an update-record command with class byte 0xA0 and P2 set to one of three record modes,
 * then ignores later class-byte changes.
 */
package com.lormerio.command.gsm;

import com.lormerio.CardException;
import com.lormerio.command.iso.ISOUpdateRecord;

public class GSMUpdateRecord extends ISOUpdateRecord
{
  public static final byte NEXT_REC = 2;
  public static final byte PREV_REC = 3;
  public static final byte CURRENT_REC = 4; 

  public GSMUpdateRecord(String recordNumber, String dataToUpdate, byte mode) throws CardException
  {
    super(recordNumber, dataToUpdate);

    // Any other mode, such as 1, throws before CLA and P2 are set here.
    if (mode != NEXT_REC && mode != PREV_REC && mode != CURRENT_REC)
      throw new CardException("(UpdateRecord) mode is invalid. Authorised " +
          "values are: NEXT_REC, PREV_REC or CURRENT_REC");

    super.setCla((byte)0xA0);

    setP2(mode);
  }

  public void setCla(byte cla) {}
}
