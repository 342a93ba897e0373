/*
 * An update-binary command whose class byte is fixed at 0xA0.
 */
package com.lormerio.command.gsm;

import com.lormerio.CardException;
import com.lormerio.command.iso.ISOUpdateBinary;

public class GSMUpdateBinary extends ISOUpdateBinary
{
  public GSMUpdateBinary(String offset, String dataToUpdate) throws CardException
  {
    super(offset, dataToUpdate);
    // Goes through super because the override below discards every value.
    super.setCla((byte)0xA0); //GSM CLA
  }

  public void setCla(byte cla) {}
}
