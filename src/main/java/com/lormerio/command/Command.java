/*
 * An APDU: class, instruction, P1, P2, then Lc with its data or an expected length Le.
 */
package com.lormerio.command;

import com.lormerio.util.NumUtil;

/**
 * Builds APDU bytes by writing the fields as hex text and parsing that text back into bytes.
 */
public class Command
{
  protected byte cla;
  protected byte ins;
  protected byte p1;
  protected byte p2;
  protected byte lc;
  protected byte[] data = new byte[0];
  /**
   * Le is boxed so that null means no expected length.
   */
  protected Byte le;

  public void setCla(byte cla) { this.cla = cla; }

  public void setIns(byte ins) { this.ins = ins; }

  public void setP1(byte p1) { this.p1 = p1; }

  public void setP2(byte p2) { this.p2 = p2; }

  public void setLc(byte lc) { this.lc = lc; }

  public void setData(byte[] data) { this.data = data; }

  public void setLe(byte le) { this.le = le; }

  public byte[] getBytes()
  {
    String apdu = NumUtil.hex2String(new byte[] { cla, ins, p1, p2 });
    // When Le is set it wins: Lc and data are left out. Otherwise Lc is written as stored, not
    // derived from the data, and only when data is present. For example, Le 0x1A after A0 C0 00 00
    // gives A0C000001A.
    if (le != null)
      apdu += NumUtil.hex2String(le);
    else if (data.length > 0)
      apdu += NumUtil.hex2String(lc) + NumUtil.hex2String(data);
    return NumUtil.toStringHex(apdu);
  }

  public String toString()
  {
    return "-> " + NumUtil.hex2String(getBytes());
  }
}
