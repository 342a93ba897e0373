/*
 * A connection to one card: sends each command's bytes and wraps the answer.
 */
package com.lormerio;

import com.lormerio.command.Command;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CommandAPDU;

/**
 * Wraps one connected card and sends every command over its basic channel, which is fetched once
 * at construction.
 */
public class Session
{
  private Card card;
  private CardChannel channel;

  public Session(Card card)
  {
    this.card = card;
    this.channel = card.getBasicChannel();
  }

  public CardResponse execute(Command cmd) throws CardException
  {
    try
    {
      // CommandAPDU parses the bytes into header, Lc with data, or Le. The reply's raw bytes then
      // go to CardResponse, which throws on fewer than two bytes.
      return new CardResponse(channel.transmit(new CommandAPDU(cmd.getBytes())).getBytes());
    }
    catch (javax.smartcardio.CardException e)
    {
      // The library's exception is rewrapped with only its message, so callers handle a single
      // CardException type.
      throw new CardException("Transmit failed: " + e.getMessage());
    }
  }

  public void close() throws CardException
  {
    try
    {
      // false ends the connection without resetting the card.
      card.disconnect(false);
    }
    catch (javax.smartcardio.CardException e)
    {
      throw new CardException("Disconnect failed: " + e.getMessage());
    }
  }
}
