/*
 * Reacts to NewView's Load data, Load card and Proceed buttons: each load command shows a file
 * chooser and hands the chosen file to MainModel for schema validation, and proceed asks the model
 * to start filling the card.
 */
package com.syvenia.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

/**
 * Controls and executes the filling card process by handling the user interaction in the GUI.
 */
public class MainController implements ActionListener
{
	/**
	 * Reference to the MainModel.
	 */
	private MainModel m_model;
	
	/**
	 * Reference to the NewView.
	 */
	private NewView m_view;
	
	/**
	 * Sets the listeners for the MainView depending on the actions of the user and its inputs.
	 * 
	 * @param model
	 *            The m_model.
	 * @param view
	 *            The m_view.
	 */
	public MainController(MainModel model, NewView view)
	{
		m_model = model;
		m_view = view;
		
		m_view.addLoadCardListener(this);
		m_view.addLoadDataListener(this);
		m_view.addProceedListener(this);
	}
	
	/**
	 * Loads information correspondingly depending on what the user has selected.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("loadData"))
		{
			// Both choosers start in the data folder under the working directory; cancelling
			// leaves the model unchanged.
			JFileChooser fc = new JFileChooser("./data");

			if (fc.showOpenDialog(m_view) == JFileChooser.APPROVE_OPTION)
			{
				m_model.loadDataFile(fc.getSelectedFile());
			}
		}
		else if (event.getActionCommand().equals("loadCard"))
		{
			JFileChooser fc = new JFileChooser("./data");

			if (fc.showOpenDialog(m_view) == JFileChooser.APPROVE_OPTION)
			{
				m_model.loadCardFile(fc.getSelectedFile());
			}
		} else if (event.getActionCommand().equals("proceed"))
		{
			// populate does nothing unless both files validated and no filling thread is still
			// alive.
			m_model.populate();
		}
	}
	
}
