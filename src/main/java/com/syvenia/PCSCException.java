/*
 * Checked exception that carries only a message; only code in this package can create it.
 */
package com.syvenia;

public class PCSCException extends Exception
{
	private static final long serialVersionUID = 1L;

	PCSCException(final String message)
	{
		super(message);
	}
}
