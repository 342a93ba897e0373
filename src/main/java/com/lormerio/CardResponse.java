/*
 * A card's answer: the data bytes followed by the two status-word bytes.
 */
package com.lormerio;

import com.lormerio.util.NumUtil;

/**
 * Splits the raw answer once, at construction: the last two bytes form the status word and
 * everything before them is the data.
 */
public class CardResponse
{
  /**
   * Keeps SW1 and SW2 as signed bytes; toString prints them as four hex digits, so 0x90 0x00 gives
   * "9000".
   */
  public static class StatusWord
  {
    private byte sw1;
    private byte sw2;

    public StatusWord(byte sw1, byte sw2)
    {
      this.sw1 = sw1;
      this.sw2 = sw2;
    }

    public byte getSw1() { return sw1; }

    public byte getSw2() { return sw2; }

    public String toString()
    {
      return NumUtil.hex2String(sw1) + NumUtil.hex2String(sw2);
    }
  }

  public StatusWord statusWord;
  private byte[] data;

  public CardResponse(byte[] response) throws CardException
  {
    // An answer of exactly two bytes gives empty data, while a shorter one cannot hold a status
    // word and is refused.
    if (response.length < 2)
      throw new CardException("Response is shorter than its status word");
    data = java.util.Arrays.copyOf(response, response.length - 2);
    statusWord = new StatusWord(response[response.length - 2], response[response.length - 1]);
  }

  public byte[] getData()
  {
    return data;
  }

  public String toString()
  {
    // The space is added only when there is data, so a bare status prints as "<- 9000".
    return "<- " + NumUtil.hex2String(data) + (data.length > 0 ? " " : "") + statusWord;
  }
}
