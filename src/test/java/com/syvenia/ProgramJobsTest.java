/*
 * Runs the user's jobs without the window. MainModel loads and validates the card file and the
 * data file and is ready only while both are kept. Proceed fills the simulated SIM, and the tests
 * read both the log and what the fill prints to standard output. FillingThread is also run
 * straight on the test thread. A log is installed before each test, and files made up by a test
 * are written to a temporary directory.
 */
package com.syvenia;

import static org.junit.jupiter.api.Assertions.*;

import com.syvenia.gui.LogModel;
import com.syvenia.gui.MainModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs a user runs without the window: loading the card file and the data file, and Proceed
 * filling the simulated SIM of stubs/ from the examples in data/.
 */
class ProgramJobsTest
{
	/**
	 * These paths are relative to the working directory, so the examples are found only when the
	 * tests run from the project root.
	 */
	static final File CARD = new File("data/card.xml");
	static final File DATA = new File("data/data.xml");

	@TempDir Path dir;
	LogModel log;

	@BeforeEach
	void installLog() throws Exception
	{
		log = TestLog.install();
	}

	File write(String name, String content) throws Exception
	{
		return Files.writeString(dir.resolve(name), content).toFile();
	}

	/**
	 * Builds a card file with the given PIN1, a PIN2 of 5678 and a card-type element such as
	 * gemxplore or usimera3.
	 */
	String card(String pin1, String type)
	{
		return "<card><pin1>" + pin1 + "</pin1><pin2>5678</pin2>" + type + "</card>";
	}

	@Test
	void cardFileIsKeptOnlyWhenItValidates() throws Exception
	{
		MainModel model = new MainModel();
		model.loadDataFile(DATA);
		// isReady needs both files to be kept; the next test loads them in the other order with
		// the same result.
		model.loadCardFile(CARD);
		assertTrue(model.isReady());

		File noPin1 = write("card.xml", "<card><pin2>5678</pin2></card>");
		// Loading an invalid card file leaves the model not ready, even though a valid one was
		// loaded before it, and the schema error is logged.
		model.loadCardFile(noPin1);
		assertFalse(model.isReady());
		assertTrue(log.getLog().contains("Invalid content in the card file '" + noPin1.getAbsolutePath() + "'."));
		assertTrue(log.getLog().contains("One of '{pin1}' is expected"));
	}

	@Test
	void dataFileIsKeptOnlyWhenItValidatesAndCanBeRead() throws Exception
	{
		MainModel model = new MainModel();
		model.loadCardFile(CARD);
		model.loadDataFile(DATA);
		assertTrue(model.isReady());
		assertTrue(log.getLog().contains("Data file '" + DATA.getAbsolutePath() + "' validated."));

		// The data file behaves the same way: an unknown element fails validation, and a missing
		// file fails when it is opened, and each leaves the model not ready.
		model.loadDataFile(write("data.xml", "<mf><ef_unknown/></mf>"));
		assertFalse(model.isReady());
		assertTrue(log.getLog().contains("Invalid content in the data file"));

		model.loadDataFile(DATA);
		model.loadDataFile(dir.resolve("missing.xml").toFile());
		assertFalse(model.isReady());
		assertTrue(log.getLog().contains("Error opening the data file"));
	}

	/**
	 * Captures standard output while Proceed runs. The fill is still running when populate
	 * returns, so the loop polls isPopulating every 20 ms. System.out is restored in the finally
	 * block even when an assertion fails.
	 */
	String fill(MainModel model) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			model.populate();
			assertTrue(model.isPopulating());
			while (model.isPopulating())
				Thread.sleep(20);
		}
		finally
		{
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	void proceedFillsTheSimulatedSimFromTheExamples() throws Exception
	{
		MainModel model = new MainModel();
		model.loadCardFile(CARD);
		model.loadDataFile(DATA);
		String printed = fill(model);

		String text = log.getLog();
		assertTrue(text.contains("Authentication: PIN1 accepted."));
		assertTrue(text.contains("Authentication: PIN2 accepted."));
		assertTrue(text.contains("Authentication: ADM1 accepted."));
		assertTrue(text.contains("<- 000000003F0001000000000000 9000"));
		assertTrue(text.contains("Done."));
		assertFalse(text.contains("Exception"));

		// Each printed line is a file id, a space and the bytes written. Lines checked with a
		// trailing newline must end exactly there, while the 6F3A, 6F4A and 6F3C lines are checked
		// only as prefixes.
		assertTrue(printed.contains("2FE2 984421436587092143F5\n"));
		assertTrue(printed.contains("2F05 656E6672FFFFFFFFFFFF\n"));
		assertTrue(printed.contains("6F07 082943519099999999\n"));
		assertTrue(printed.contains("6F30 32F451FFFFFF130062FFFFFFFFFFFFFFFFFFFFFFFFFFFFFF\n"));
		assertTrue(printed.contains("6F3A 416C696365FFFFFFFFFFFFFFFFFF0791442143658709FFFFFFFFFF01"
				+ "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"
				+ "800042006F0062FFFFFFFFFFFFFF05A1103254F6FFFFFFFFFFFFFFFF"));
		assertTrue(printed.contains("6F4A 020421436587FF"));
		assertTrue(printed.contains("6F3C 010791447758100650400C91447700094065000062214201030040"));
		assertTrue(printed.contains("6F46 01537976654E6574FFFFFFFFFFFFFFFFFF\n"));
	}

	@Test
	void rawFileOfAnotherStructureIsLeftAlone() throws Exception
	{
		MainModel model = new MainModel();
		model.loadCardFile(CARD);
		// Going by the test's name, the simulator's 6F42 is not cyclic. The select error for the
		// path is logged, nothing is printed for that id, and the fill still reaches Done.
		model.loadDataFile(write("data.xml", "<mf><df_telecom><ef_raw><cyclic><id>6F42</id><record>"
				+ "00".repeat(28) + "</record></cyclic></ef_raw></df_telecom></mf>"));
		String printed = fill(model);
		assertTrue(log.getLog().contains("error selecting MF/DF_TELECOM/6F42"));
		assertTrue(log.getLog().contains("Done."));
		assertFalse(printed.contains("6F42 "));
	}

	@Test
	void wrongPinIsReportedAndTheFillGoesOn() throws Exception
	{
		// Calling run() instead of start() keeps the fill on this thread, so the log can be read
		// as soon as it returns. PIN1 9999 is refused while PIN2 5678 is accepted, and the fill
		// goes on.
		new FillingThread(write("card.xml", card("9999", "<gemxplore><adm1>87654321</adm1></gemxplore>")), DATA).run();
		assertTrue(log.getLog().contains("Authentication: PIN1 is not correct. At least one attempt left."));
		assertTrue(log.getLog().contains("Authentication: PIN2 accepted."));
		assertTrue(log.getLog().contains("Done."));
	}

	@Test
	void axaltoCardIsAuthenticatedWithItsKey() throws Exception
	{
		// Key reference 1 becomes P2 01, and the eight key bytes follow Lc 08 under class F0, as
		// the logged command shows.
		String usim = "<usimera3><key>0102030405060708</key><keyrefid>1</keyrefid></usimera3>";
		File axalto = write("card.xml", card("1234", usim));
		MainModel model = new MainModel();
		model.loadCardFile(axalto);
		model.loadDataFile(DATA);
		fill(model);
		assertTrue(log.getLog().contains("-> F02A0001080102030405060708"));
		assertTrue(log.getLog().contains("Authentication: ADM code accepted."));
	}
}
