/*
 * Builds the main window and refreshes it from two observed models: MainModel decides whether
 * Proceed is enabled, and LogModel supplies the filter selection and the HTML shown in the log
 * pane. Each control gets an action command string that MainController and LogController match on,
 * and the add...Listener methods let those controllers attach themselves, so the view must exist
 * before the controllers are built. update tells the two models apart by reference, so one window
 * serves both.
 */
package com.syvenia.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Implements the GUI interacting with the model, controller and log.
 */
public class NewView extends JFrame implements Observer
{
	/**
	 * Main model logic.
	 */
	private MainModel m_mmodel;
	
	/**
	 * Log model logic.
	 */
	private LogModel m_lmodel;
	
	/**
	 * The button to proceed which is disabled while the corresponding files involved in the process are not valid.
	 */
	private JButton m_btnProceed;
	
	/**
	 * The buttons to load the data and card files.
	 */
	private JButton m_btnLoadData, m_btnLoadCard;
	
	/**
	 * The combo to change the log view.
	 */
	private JComboBox m_cbxFilter;
	
	/**
	 * The log panel
	 */
	private JEditorPane m_tpnLog;
	
	/**
	 * Clears the log.
	 */
	private JButton m_btnClear;
	
	/**
	 * Saves the text along with the shown filter.
	 */
	private JButton m_btnSave;
	
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the GUI.
	 * 
	 * @param mmodel
	 *            The main model.
	 * @param lmodel
	 *            The log model.
	 */
	public NewView(MainModel mmodel, LogModel lmodel)
	{
		super("SyveNia");
		// Closing the window exits the JVM.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(1024, 768));

		JPanel pnl = new JPanel(new BorderLayout());
		
		JPanel subpnl = new JPanel(new GridLayout(1, 3));
		pnl.add(subpnl, BorderLayout.NORTH);

		m_btnLoadData = createButton("Load data",
		"loadData",
		"Load the XML file containing the data to be stored on the card");
		m_btnLoadCard = createButton(
		"Load card info",
		"loadCard",
		"Load the XML file containing the configuration data of the card (type, PIN...)"
		);
		m_btnProceed = createButton("Proceed", "proceed", "Write data to the card");
		// Proceed starts disabled; only an update from MainModel with isReady true enables it.
		m_btnProceed.setEnabled(false);

		subpnl.add(m_btnLoadData);
		subpnl.add(m_btnLoadCard);
		subpnl.add(m_btnProceed);
		
		pnl.add(new JLabel("Filter: "), BorderLayout.WEST);
		// The combo lists the LogSeverity objects registered so far and shows their labels through
		// toString.
		m_cbxFilter = new JComboBox(lmodel.getSeverity());
		m_cbxFilter.setActionCommand("filter");
		m_cbxFilter.setEditable(false);
		pnl.add(m_cbxFilter, BorderLayout.CENTER);
		
		add(pnl, BorderLayout.NORTH);

		m_tpnLog = new JEditorPane();
		m_tpnLog.setAutoscrolls(true);
		m_tpnLog.setEditable(false);
		// The HTML content type lets the font markup from LogLine render as colored text.
		m_tpnLog.setContentType("text/html");
		JScrollPane sp = new JScrollPane(m_tpnLog);
		sp.setAutoscrolls(true);
		add(sp, BorderLayout.CENTER);

		subpnl = new JPanel(new GridLayout(1, 2));
		add(subpnl, BorderLayout.SOUTH);

		m_btnClear = createButton("Clear", "clear", "Clear log");
		subpnl.add(m_btnClear);
		m_btnSave = createButton("Save", "save", "Save log to a file");
		subpnl.add(m_btnSave);
		
		// The frame is sized to its preferred 1024x768 and shown before the observers are
		// attached.
		pack();
		setVisible(true);

		mmodel.addObserver(this);
		lmodel.addObserver(this);
		m_mmodel = mmodel;
		m_lmodel = lmodel;
		// Fields are set before this first manual update, which loads any filter and log text
		// already present; MainModel gets no initial update, so Proceed stays disabled until it
		// notifies.
		update(lmodel, null);
	}
	
	/**
	 * Presents necessary info to the user depending on which observable calls the method.
	 * 
	 * @param model
	 *            The model calling the method.
	 * @param arg
	 *            Not used.
	 */
	public void update(Observable model, Object arg)
	{
		// Models are matched by identity against the stored references; a notification from any
		// other Observable is ignored.
		if (model == m_mmodel)
		{
			m_btnProceed.setEnabled(m_mmodel.isReady());
		} else if (model == m_lmodel)
		{
			m_cbxFilter.setSelectedItem(m_lmodel.getFilter());
			// The whole pane text is replaced with the model's full visible log on every log
			// change.
			m_tpnLog.setText(m_lmodel.getLog());
		}
	}
	
	/**
	 * @param listener
	 *            the "Load data" listener.
	 */
	public void addLoadDataListener(ActionListener listener)
	{
		m_btnLoadData.addActionListener(listener);
	}
	
	/**
	 * @param listener
	 *            the "Load card" listener.
	 */
	public void addLoadCardListener(ActionListener listener)
	{
		m_btnLoadCard.addActionListener(listener);
	}
	
	/**
	 * @param listener
	 *            the "Proceed" listener.
	 */
	public void addProceedListener(ActionListener listener)
	{
		m_btnProceed.addActionListener(listener);
	}
	
	/**
	 * @param listener
	 *            the combo selection listener.
	 */
	public void addFilterListener(ActionListener listener)
	{
		m_cbxFilter.addActionListener(listener);
	}
	
	/**
	 * @param listener
	 *            the "Clear" listener.
	 */
	public void addClearListener(ActionListener listener)
	{
		m_btnClear.addActionListener(listener);
	}
	
	/**
	 * @param listener
	 *            the "Save" listener.
	 */
	public void addSaveListener(ActionListener listener)
	{
		m_btnSave.addActionListener(listener);
	}
	
	/**
	 * @return the visible label of the filter.
	 */
	public String getFilterLabel()
	{
		// The selected item is cast to LogSeverity; its label is what LogModel.setFilter looks up.
		return ((LogSeverity) m_cbxFilter.getSelectedItem()).toString();
	}
	
	/**
	 * Returns a button pointer.
	 * 
	 * @param text
	 *            Button's label.
	 * @param actionCommand
	 *            Button's action command identifier and recall label.
	 * @param toolTip
	 *            Button's tooltip.
	 * @return the JButton.
	 */
	private JButton createButton(String text, String actionCommand, String toolTip)
	{
		JButton btn = new JButton(text);
		// The action command is the string the controllers compare against, so it must match their
		// literals exactly.
		btn.setActionCommand(actionCommand);
		btn.setToolTipText(toolTip);
		return btn;
	}
}
