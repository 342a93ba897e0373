/*
 * Drives a PCSC object against the simulated SIM and reads back its log. Writes are refused by
 * checks on the selected file before any UPDATE command goes out, linear fixed and cyclic files
 * are written with different record modes, refused status words turn into CardExceptions, and each
 * VERIFY answer is logged with its meaning. Each test gets a fresh log and a fresh PCSC, and the
 * PCSC is shut down after each test.
 */
package com.syvenia;

import static org.junit.jupiter.api.Assertions.*;

import com.lormerio.CardException;
import com.syvenia.gsm.RawData;
import com.syvenia.gsm.RawRecord;
import com.syvenia.gui.LogModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * PCSC's checks before writing, its record modes and its status-word branches, against the
 * simulated SIM of stubs/.
 */
class PCSCTest
{
	LogModel log;
	PCSC pcsc;

	@BeforeEach
	void connect() throws Exception
	{
		log = TestLog.install();
		pcsc = new PCSC();
	}

	@AfterEach
	void close() throws Exception
	{
		pcsc.shutdown();
	}

	String failure(Executable run)
	{
		return assertThrows(CardException.class, run).getMessage();
	}

	@Test
	void writesNeedASelectedElementaryFileOfTheRightStructureAndLength() throws Exception
	{
		assertTrue(failure(() -> pcsc.reset()).contains("no file previously selected"));

		pcsc.select(new String[] { PCSC.MF, PCSC.DF_TELECOM });
		assertTrue(failure(() -> pcsc.reset()).contains("the file is not an 'elementary file'"));

		pcsc.select(PCSC.EF_ADN);
		assertTrue(failure(() -> pcsc.update(new RawData(10, "00112233445566778899"))).contains("is not 'transparent'"));
		assertTrue(failure(() -> pcsc.update(1, new RawRecord((short) 10, "00"))).contains("size of a record"));

		pcsc.select(new String[] { PCSC.MF, PCSC.EF_ICCID });
		assertTrue(failure(() -> pcsc.update(1, new RawRecord((short) 10, "00"))).contains("is not 'linear fixed' or 'cyclic'"));
		assertTrue(failure(() -> pcsc.update(new RawData(5, "0011223344"))).contains("does not match the size of the file"));
		assertFalse(log.getLog().contains("-> A0D6"));
	}

	@Test
	void linearRecordsAreAddressedByNumberAndCyclicOnesByThePreviousMode() throws Exception
	{
		pcsc.select(new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_ADN });
		pcsc.update(3, new RawRecord((short) 28, "11".repeat(28)));
		assertTrue(log.getLog().contains("-> A0DC03041C1111"));

		pcsc.select(PCSC.EF_LND);
		pcsc.update(3, new RawRecord((short) 28, "22".repeat(28)));
		assertTrue(log.getLog().contains("-> A0DC00031C2222"));

		pcsc.reset();
		assertEquals(3, log.getLog().split("-> A0DC00031CFFFF", -1).length - 1);
	}

	@Test
	void refusedWritesAndSelectsBecomeCardExceptions() throws Exception
	{
		assertTrue(failure(() -> pcsc.select("6F99")).contains("Error selecting the file '6F99'"));
		assertNull(pcsc.getFileInfo());

		pcsc.select(new String[] { PCSC.MF, PCSC.DF_TELECOM, PCSC.EF_ADN });
		assertTrue(failure(() -> pcsc.update(5, new RawRecord((short) 28, "33".repeat(28)))).contains("status '9402'"));
		assertTrue(log.getLog().contains("The following data has not been written:"));
	}

	@Test
	void eachVerifyAnswerIsLoggedForWhatItMeans() throws Exception
	{
		pcsc.authenticate(PCSC.CHV.PIN2, "0000");
		pcsc.authenticate(PCSC.CHV.PIN2, "0000");
		assertTrue(log.getLog().contains("Authentication: PIN2 is not correct. At least one attempt left."));
		pcsc.authenticate(PCSC.CHV.PIN2, "0000");
		assertTrue(log.getLog().contains("Authentication: PIN2 is not correct. No attempt left."));
		pcsc.authenticate(PCSC.CHV.PIN2, "5678");
		assertFalse(log.getLog().contains("PIN2 accepted"));

		pcsc.authenticateAxalto("1", "0000000000000000");
		assertTrue(log.getLog().contains("Axalto authentication: ADM code is not correct. At least one attempt left."));
		pcsc.authenticateAxalto("5", "0102030405060708");
		assertTrue(log.getLog().contains("Axalto authentication: SIM generated an unhandled error while sending ADM code."));
	}
}
