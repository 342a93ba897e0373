/*
 * Starts the program: it stores the report line break in the Registry, installs a LogModel as the
 * LogManager, registers the log severities and namespaces, and builds the GUI from models, a view
 * and two controllers. The log setup must finish before anything logs, and a failure during
 * registration ends the process before any window is built.
 */
package com.syvenia;

import com.syvenia.gui.LogController;
import com.syvenia.gui.LogModel;
import com.syvenia.gui.MainController;
import com.syvenia.gui.MainModel;
import com.syvenia.gui.NewView;

public class SyveNia
{
	public static void main(final String[] args)
	{
		/* Initialize report formatting */
		Registry.getInstance().put("report.newline", "<br>" + System.getProperty("line.separator"));
		
		/* Initialize the Log Manager */
		LogModel logModel = new LogModel();
		// Installed before the GUI exists, because PCSC and others write through
		// LogManager.getInstance().
		LogManager.setInstance(logModel);
		
		try
		{
			registerLog(logModel);
		}
		
		catch(Exception e)
		{
			// Any failure during registration ends the process with status -1.
			System.err.println(e);
			System.exit(-1);
		}
		
		
		/* Initialize the GUI */
		MainModel mainModel = new MainModel();
		// The view is given both models, and each controller pairs one model with the view; main
		// keeps no reference to the controllers.
		NewView   newView   = new NewView(mainModel, logModel);
		new MainController(mainModel, newView);
		new LogController(logModel, newView);
	}

	/**
	 * Registers the log severities and namespaces, and shows Information and above.
	 */
	static void registerLog(LogModel logModel) throws Exception
	{
		/* Register severities */
		logModel.registerSeverity("Error"      , 1);
		logModel.registerSeverity("Warning"    , 2);
		logModel.registerSeverity("Information", 5);
		logModel.registerSeverity("Report"     , 6);
		logModel.registerSeverity("Debug"      , 8);
		logModel.registerSeverity("All"        , 9);
		
		// Each namespace gets a display colour and one of the severities above; the names
		// match those used by the log calls in PCSC.
		logModel.registerNamespace("err",  "#FF0000", 1);	// Severity 1
		logModel.registerNamespace("warn", "#FF9900", 2);	// Severity 2
		logModel.registerNamespace("info", "#111111", 5);	// Severity 5
		logModel.registerNamespace("rprt", "#555555", 6);	// Severity 6
		logModel.registerNamespace("excp", "#0033CC", 8);	// Severity 8
		logModel.registerNamespace("adpu", "#9999FF", 9);	// Severity 9
		
		logModel.setFilter("Information");
	}
}
