/*
 * Stand-in for a PC/SC reader and SIM: a security provider offering the terminal factory type
 * "SimulatedSIM", with one reader that always holds a simulated GSM SIM (SimCard). Selected by
 * stubs/sim.security; without that setting the real PC/SC readers are used.
 */
package com.syvenia.stub;

import java.security.Provider;
import java.util.List;
import javax.smartcardio.Card;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

public class SimProvider extends Provider
{
  public SimProvider()
  {
    super("SimulatedSIM", "1.0", "Simulated PC/SC reader holding a GSM SIM");
    put("TerminalFactory.SimulatedSIM", Factory.class.getName());
  }

  public static class Factory extends TerminalFactorySpi
  {
    public Factory(Object params) {}

    protected CardTerminals engineTerminals()
    {
      return new CardTerminals()
      {
        public List<CardTerminal> list(State state)
        {
          return List.of(new Reader());
        }

        public boolean waitForChange(long timeout)
        {
          return false;
        }
      };
    }
  }

  static class Reader extends CardTerminal
  {
    public String getName() { return "Simulated reader"; }

    public Card connect(String protocol) { return new SimCard(); }

    public boolean isCardPresent() { return true; }

    public boolean waitForCardPresent(long timeout) { return true; }

    public boolean waitForCardAbsent(long timeout) { return false; }
  }
}
