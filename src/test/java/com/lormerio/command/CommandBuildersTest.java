/*
 * Checks the bytes built by the GSM update-record, GSM verify-CHV and Axalto verify-key builders,
 * each turned into hex through the helper below. It also checks that each builder refuses bad
 * arguments with a CardException. Commands are only built here; none is sent to a card.
 */
package com.lormerio.command;

import static org.junit.jupiter.api.Assertions.*;

import com.lormerio.CardException;
import com.lormerio.command.gsm.GSMUpdateRecord;
import com.lormerio.command.gsm.GSMVerifyChvEx;
import com.lormerio.command.gsm.axalto.AxaltoVerifyKey;
import com.lormerio.util.NumUtil;

import org.junit.jupiter.api.Test;

/**
 * The checks and byte layouts of the GSM and Axalto command builders.
 */
class CommandBuildersTest
{
	static String hex(Command command)
	{
		return NumUtil.hex2String(command.getBytes());
	}

	@Test
	void updateRecordTakesOnlyTheGsmModesAndKeepsItsClass() throws Exception
	{
		// The expected A0 shows the class byte of the built command survives the later
		// setCla(0x00); NEXT_REC shows up as P2 02, then Lc 02 and the two data bytes. Mode byte 1
		// is refused.
		GSMUpdateRecord record = new GSMUpdateRecord("02", "A1B2", GSMUpdateRecord.NEXT_REC);
		record.setCla((byte) 0x00);
		assertEquals("A0DC020202A1B2", hex(record));
		assertThrows(CardException.class, () -> new GSMUpdateRecord("02", "A1B2", (byte) 1));
	}

	@Test
	void verifyChvPadsTheCodeAndChecksItsLengthAndReference() throws Exception
	{
		// The code goes out as ASCII digits padded with FF to eight bytes, so "12345" becomes
		// 3132333435FFFFFF. ADM1 lands in P2 as 0A and CHV2 as 02. Codes of three or nine digits
		// and the reference "0a" are refused.
		assertEquals("A020000A083837363534333231", hex(new GSMVerifyChvEx(GSMVerifyChvEx.ADM1, "87654321")));
		assertEquals("A0200002083132333435FFFFFF", hex(new GSMVerifyChvEx(GSMVerifyChvEx.CHV2, "12345")));
		assertThrows(CardException.class, () -> new GSMVerifyChvEx(GSMVerifyChvEx.CHV1, "123"));
		assertThrows(CardException.class, () -> new GSMVerifyChvEx(GSMVerifyChvEx.CHV1, "123456789"));
		assertThrows(CardException.class, () -> new GSMVerifyChvEx("0a", "1234"));
	}

	@Test
	void axaltoVerifyKeyChecksChannelKeyIndexAndKeyLength() throws Exception
	{
		// Channel 3 shows up in the class byte as F3, and key index 15 shows up as P2 0F. Channel
		// 4, index 16 and a 256-byte key are each refused.
		assertEquals("F32A000F02CAFE", hex(new AxaltoVerifyKey((byte) 3, (byte) 15, "CAFE")));
		assertThrows(CardException.class, () -> new AxaltoVerifyKey((byte) 4, (byte) 1, "CAFE"));
		assertThrows(CardException.class, () -> new AxaltoVerifyKey((byte) 0, (byte) 16, "CAFE"));
		assertThrows(CardException.class, () -> new AxaltoVerifyKey((byte) 0, (byte) 1, "00".repeat(256)));
	}
}
