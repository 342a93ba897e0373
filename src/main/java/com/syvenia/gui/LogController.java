/*
 * Turns NewView's log controls into LogModel calls: the constructor registers this single listener
 * on the filter combo and the Clear and Save buttons, and actionPerformed tells them apart by the
 * action command strings NewView assigns.
 */
package com.syvenia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;

/**
 * Sets the listeners for the log and loads into the LogModel the required values when the user interacts with the GUI.
 */
public class LogController implements ActionListener
{
	/**
	 * Reference to the LogModel.
	 */
	private LogModel m_model;
	
	/**
	 * Reference to the NewView.
	 */
	private NewView m_view;
	
	/**
	 * Loads the model and the view and sets the listeners.
	 * 
	 * @param model
	 *            The m_model.
	 * @param view
	 *            The m_view.
	 */
	public LogController(LogModel model, NewView view)
	{
		m_model = model;
		m_view = view;
		
		m_view.addFilterListener(this);
		m_view.addClearListener(this);
		m_view.addSaveListener(this);
	}
	
	/**
	 * Executes the actions that take place in the GUI.
	 * 
	 * @param event
	 *            User action.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("filter"))
		{
			try
			{
				// A label that is not a registered severity makes setFilter throw, which here
				// prints the error and ends the process with status -1.
				m_model.setFilter(m_view.getFilterLabel());
			} catch (Exception e)
			{
				System.err.println(e);
				System.exit(-1);
			}
		} else if (event.getActionCommand().equals("clear"))
		{
			m_model.clear();
		} else if (event.getActionCommand().equals("save"))
		{
			// The chooser starts in the log folder under the working directory; cancelling writes
			// nothing.
			JFileChooser fc = new JFileChooser("./log");

			if (fc.showOpenDialog(m_view) == JFileChooser.APPROVE_OPTION)
			{
				try
				{
					FileWriter fw = new FileWriter(fc.getSelectedFile(), StandardCharsets.UTF_8);
					// Only the filtered text from getLog is wrapped in the HTML page, so lines
					// hidden by the current filter are not saved.
					fw.write(
							"<html><head>"
									+ "<meta http-equiv='Content-Type' content='text/html; charset=UTF-8'>"
									+ "</head><body>\n" + m_model.getLog() + "\n</body></html>"
					);
					fw.close();
				} catch (IOException e)
				{
					// A write failure is printed and the application keeps running.
					System.err.println(e);
				}
			}
		}
	}
	
}
