/*
 * Raised when a command cannot be built or the card cannot be reached.
 */
package com.lormerio;

public class CardException extends Exception
{
  public CardException(String message)
  {
    super(message);
  }
}
