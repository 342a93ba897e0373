/*
 * Opens sessions; "default" is a PC/SC connection to the first reader holding a card.
 */
package com.lormerio;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;

public class SessionFactory
{
  /**
   * The single shared instance is created when the class loads.
   */
  private static SessionFactory instance = new SessionFactory();

  public static SessionFactory getInstance()
  {
    return instance;
  }

  public Session createSession(String name) throws CardException
  {
    // Only "default" is known; any other name, null included, is refused before PC/SC is touched.
    if (!"default".equals(name))
      throw new CardException("Unknown session: " + name);
    try
    {
      // Terminals are tried in list order, and the first one with a card present is connected
      // using any protocol ("*").
      for (CardTerminal terminal: TerminalFactory.getDefault().terminals().list())
        if (terminal.isCardPresent())
          return new Session(terminal.connect("*"));
    }
    catch (javax.smartcardio.CardException e)
    {
      throw new CardException("PC/SC failed: " + e.getMessage());
    }
    // Reached when no reader is listed or none holds a card.
    throw new CardException("No card reader holds a card");
  }
}
