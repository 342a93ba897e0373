/*
 * Stores every logged line and keeps an HTML rendering of only the lines that pass the chosen
 * severity filter, which the log pane displays. Severities must be registered before the
 * namespaces that use them, and a filter must be set with setFilter before anything is logged,
 * because log compares each new line with the current threshold. A line is shown when the
 * threshold's level is greater than or equal to the line's level, so a higher threshold shows
 * more. Changes to the visible text are announced to observers so the view can reload it.
 */
package com.syvenia.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Vector;

/**
 * Handles and formats the log according to the filters applied.
 */
public class LogModel extends Observable
{
	/**
	 * Keys represent the label to display and the value the LogLineAttributes it refers to.
	 */
	private HashMap<String, LogLineAttributes> m_namespaces = new HashMap<String, LogLineAttributes>();
	
	/**
	 * Keeps track of every logline.
	 */
	private java.util.ArrayList<LogLine> m_events;
	
	/**
	 * The available log filters in the user interface.
	 */
	private Vector<LogSeverity> m_severity = new Vector<LogSeverity>();

	/**
	 * Caches the displayed text in the GUI.
	 */
	private StringBuilder m_cache;
	
	/**
	 * The threshold to be displayed, ie the level of severity that is displayed.
	 */
	private LogSeverity m_threshold;

	/**
	 * Initializes the log and its required structures.
	 */
	public LogModel()
	{
		m_events = new ArrayList<LogLine>();
		m_cache = new StringBuilder();
	}
	
	/**
	 * Registers a new severity level that the user can use to filter in the GUI.
	 * @param label the name of the new severity level.
	 * @param level the value itself.
	 * @throws Exception if it is already registered.
	 */
	public void registerSeverity(String label, int level) throws Exception
	{
		// Each existing entry is checked for the same level before the same label, so when both
		// clash the level message is thrown; nothing is added on either clash.
		for (LogSeverity ls : m_severity) 
		{
			if (ls.getSeverity() == level) 
			{
				throw new Exception("LogModel: severity level " + level + " is already registered.");
			}

			if (ls.toString().equals(label)) 
			{
				throw new Exception(
				"LogModel: a severity level with the label '" + label + "' is already registered.");
			}
		}
		
		m_severity.add(new LogSeverity(label, level));
	}
	
	/**
	 * Register a new namespace.
	 * @param namespace the namespace to register.
	 * @param color the string of the color.
	 * @param severity its level of severity.
	 * @throws Exception if it already exists.
	 */
	public void registerNamespace(String namespace, String color, int severity) throws Exception
	{
		boolean isRegistered = false;
		
		// A namespace may only reference a level already added by registerSeverity.
		for (LogSeverity ls : m_severity) 
		{
			if (ls.getSeverity() == severity) 
			{
				isRegistered = true;
				break;
			}
		}
		
		if (! isRegistered) 
		{
			throw new Exception("LogModel: severity level " + severity + " is not registered.");
		}

		// A duplicate namespace is rejected rather than overwritten, so the first color and
		// severity registered for a name stay in effect.
		if (!m_namespaces.containsKey(namespace))
		{
			m_namespaces.put(namespace, new LogLineAttributes(color, severity));
		} else
		{
			throw new Exception("LogModel: namespace '" + namespace + "' is already registered.");
		}
	}
	
	/**
	 * Logs an input message.
	 * 
	 * @param namespace
	 *            under w/c namespace to log the message.
	 * @param obj
	 *            the message to log.
	 * @param useHTML whether to print this event in color or not.
	 */
	public synchronized void log(String namespace, Object obj, boolean useHTML)
	{
		// Delegates to the String overload with obj.toString(); both overloads are synchronized on
		// this model.
		log(namespace, obj.toString(), useHTML);
	}
	
	/**
	 * Logs an input message.
	 * 
	 * @param namespace
	 *            under w/c namespace to log the message.
	 * @param message
	 *            the message to log.
	 * @param useHTML whether to print this event in color or not.
	 */
	public synchronized void log(String namespace, String message, boolean useHTML)
	{
		// An unknown namespace is not stored; a message naming it is logged under "err" instead,
		// and the original message is not added as its own line.
		if (!m_namespaces.containsKey(namespace))
		{
			log("err", "LogModel: namespace '" + namespace +
					"' is not registered for the message: " + message, true);
			return;
		}

		LogLine ll = new LogLine(message, m_namespaces.get(namespace), useHTML);
		m_events.add(ll);

		// Example: with a threshold of level 2, a line of level 1 or 2 is appended to the visible
		// text and observers are notified, while a level 3 line is kept only in m_events and
		// appears later if the threshold is raised.
		if (m_threshold.getSeverity() >= ll.getAttributes().getSeverity())
		{
			m_cache.append(ll.getHTML());
			setChanged();
			notifyObservers();
		}

		// The raw message goes to standard output whatever the filter.
		System.out.println(message);
	}

	/**
	 * Removes all the log lines. 
	 */
	public synchronized void clear()
	{
		// Stored lines and visible text are dropped; registered namespaces, severities and the
		// threshold stay.
		m_events.clear();
		m_cache = new StringBuilder();
		setChanged();
		notifyObservers();
	}

	/**
	 * Sets the threshold of the log which is also the maximum LogSeverity display by the GUI.
	 * 
	 * @param label The visible label of the severity.
	 * @throws Exception if the severity is not registered.
	 */
	public synchronized void setFilter(String label) throws Exception
	{
		boolean correct = false;
		
		for (LogSeverity ls : m_severity)
		{
			if (ls.toString().equals(label))
			{
				correct = true;
				m_threshold = ls;
				break;
			}
		}
		
		if (correct)
		{
			// Rebuilding from m_events brings back lines a lower threshold had hidden.
			printLog();
		} else
		{
			throw new Exception("LogModel: severity '" + label + "' is not registered.");
		}

	}
	
	/**
	 * 
	 * @return the registered severity levels.
	 */
	public Vector<?> getSeverity() 
	{ 
		// The filter combo in NewView is filled from this vector when the view is built.
		return m_severity; 
	}
	
	/**
	 * 
	 * @return the visible part of the log. 
	 */
	public String getLog()
	{
		return m_cache.toString();
	}
	
	/**
	 * 
	 * @return the current filter applied.
	 */
	public LogSeverity getFilter()
	{
		return m_threshold;
	}

	/**
	 * Fully prints the log.
	 */
	private void printLog()
	{
		// The cache is replaced, not appended to, and refilled in logging order with the lines the
		// new threshold admits.
		m_cache = new StringBuilder();

		for (LogLine ll : m_events)
		{
			if (m_threshold.getSeverity() >= ll.getAttributes().getSeverity())
			{
				m_cache.append(ll.getHTML());
			}
		}

		setChanged();
		notifyObservers();
	}
}
