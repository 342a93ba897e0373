/*
 * Exercises the log model and the main window. The first test drives LogModel directly: severity
 * filtering, unregistered namespaces, refused registrations and Clear. The second test opens the
 * window through SyveNia.main and finds its controls by walking the component tree. It then picks
 * the last filter, saves the log through the file chooser and clears it, and it is skipped when no
 * display is available.
 */
package com.syvenia.gui;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.syvenia.LogManager;
import com.syvenia.SyveNia;
import com.syvenia.TestLog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log pane's filter, Clear and Save, and the window that SyveNia opens.
 */
class LogAndWindowTest
{
	@Test
	void filterShowsOnlyItsSeveritiesAndClearEmptiesTheLog() throws Exception
	{
		LogModel log = TestLog.install();
		log.setFilter("Information");
		// Under the Information filter the adpu line is hidden but the info line shows. An
		// unregistered namespace turns into a red LogModel error line, which this filter still
		// shows.
		log.log("adpu", "-> A0A40000023F00", true);
		log.log("info", "Card data loaded.", true);
		log.log("nope", "lost", true);
		assertEquals("<font color='#111111'>Card data loaded.</font><br>\n"
				+ "<font color='#FF0000'>LogModel: namespace 'nope' is not registered for the message: lost</font><br>\n", log.getLog());

		log.setFilter("All");
		// Switching to All brings back the line hidden earlier, so the filter is applied when the
		// log is read, not when a line is logged.
		assertTrue(log.getLog().startsWith("<font color='#9999FF'>-> A0A40000023F00</font>"));
		// An unknown filter name is refused, and so are re-registering info and registering a new
		// namespace at level 7.
		assertThrows(Exception.class, () -> log.setFilter("Verbose"));
		assertThrows(Exception.class, () -> log.registerNamespace("info", "#000000", 5));
		assertThrows(Exception.class, () -> log.registerNamespace("new", "#000000", 7));

		// Clear drops the stored lines themselves, so setting the filter again shows nothing.
		log.clear();
		assertEquals("", log.getLog());
		log.setFilter("All");
		assertEquals("", log.getLog());
	}

	/**
	 * Collects every component of the type below root, depth first, with root itself left out.
	 */
	static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	/**
	 * Returns the first button whose text matches exactly, and fails the test when there is none.
	 */
	static AbstractButton button(Container root, String text)
	{
		for (AbstractButton b : find(root, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	@Test
	void windowOpensWithItsControlsAndSavesTheFilteredLog(@TempDir Path dir) throws Exception
	{
		// Without a display the test is skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		SyveNia.main(new String[0]);
		Frame window = null;
		// Keeps the last visible frame titled SyveNia found among all frames.
		for (Frame f : Frame.getFrames())
			if ("SyveNia".equals(f.getTitle()) && f.isVisible())
				window = f;
		assertNotNull(window);
		Frame frame = window;
		try
		{
			button(frame, "Load data");
			button(frame, "Load card info");
			// With no files loaded, Proceed is disabled.
			assertFalse(button(frame, "Proceed").isEnabled());
			JComboBox<?> filter = find(frame, JComboBox.class).get(0);
			assertEquals(6, filter.getItemCount());

			LogManager.getInstance().log("adpu", "-> A0A40000023F00", true);
			// Index 5 is the last of the six items; the selection is made on the event thread and
			// reaches the shared LogManager as All.
			SwingUtilities.invokeAndWait(() -> filter.setSelectedIndex(5));
			assertEquals("All", LogManager.getInstance().getFilter().toString());

			File saved = dir.resolve("log.html").toFile();
			AbstractButton save = button(frame, "Save");
			// invokeLater keeps this thread free while the chooser that the click opens is
			// showing. The loop then checks the windows every 50 ms, up to 200 times, for a
			// chooser.
			SwingUtilities.invokeLater(save::doClick);
			JFileChooser chooser = null;
			for (int tries = 0; chooser == null && tries < 200; tries++)
			{
				Thread.sleep(50);
				for (Window w : Window.getWindows())
					if (w.isVisible() && !find(w, JFileChooser.class).isEmpty())
						chooser = find(w, JFileChooser.class).get(0);
			}
			assertNotNull(chooser);
			JFileChooser dialog = chooser;
			SwingUtilities.invokeAndWait(() -> { dialog.setSelectedFile(saved); dialog.approveSelection(); });
			// An empty task on the event thread lets the save queued before it finish before the
			// file is read.
			SwingUtilities.invokeAndWait(() -> {});
			assertTrue(Files.readString(saved.toPath()).contains("-> A0A40000023F00"));

			// Clear through the button empties the shared log.
			SwingUtilities.invokeAndWait(() -> button(frame, "Clear").doClick());
			assertEquals("", LogManager.getInstance().getLog());
		}
		finally
		{
			frame.dispose();
		}
	}
}
