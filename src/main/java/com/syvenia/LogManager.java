/*
 * Holds one shared LogModel set through setInstance; getInstance returns null until then.
 */
package com.syvenia;

import com.syvenia.gui.LogModel;

public class LogManager
{
	public static void setInstance(LogModel model)	{ m_model = model;	}
	public static LogModel getInstance()						{ return m_model;		}

	private static LogModel m_model = null;
}
