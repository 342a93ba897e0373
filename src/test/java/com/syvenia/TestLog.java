package com.syvenia;

import com.syvenia.gui.LogModel;

/**
 * Installs a LogModel as the LogManager, registered by SyveNia as at start-up, with every line
 * shown, for the tests that run without the window.
 */
public class TestLog
{
	public static LogModel install() throws Exception
	{
		Registry.getInstance().put("report.newline", "<br>" + System.getProperty("line.separator"));
		LogModel logModel = new LogModel();
		LogManager.setInstance(logModel);
		SyveNia.registerLog(logModel);
		logModel.setFilter("All");
		return logModel;
	}
}
