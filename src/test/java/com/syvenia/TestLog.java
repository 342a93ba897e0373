package com.syvenia;

import com.syvenia.gui.LogModel;

/**
 * Installs a LogModel as the LogManager, registered the way SyveNia.main registers it, for the
 * tests that run without the window.
 */
public class TestLog
{
	public static LogModel install() throws Exception
	{
		Registry.getInstance().put("report.newline", "<br>" + System.getProperty("line.separator"));
		LogModel logModel = new LogModel();
		LogManager.setInstance(logModel);
		logModel.registerSeverity("Error", 1);
		logModel.registerSeverity("Warning", 2);
		logModel.registerSeverity("Information", 5);
		logModel.registerSeverity("Report", 6);
		logModel.registerSeverity("Debug", 8);
		logModel.registerSeverity("All", 9);
		logModel.registerNamespace("err", "#FF0000", 1);
		logModel.registerNamespace("warn", "#FF9900", 2);
		logModel.registerNamespace("info", "#111111", 5);
		logModel.registerNamespace("rprt", "#555555", 6);
		logModel.registerNamespace("excp", "#0033CC", 8);
		logModel.registerNamespace("adpu", "#9999FF", 9);
		logModel.setFilter("All");
		return logModel;
	}
}
