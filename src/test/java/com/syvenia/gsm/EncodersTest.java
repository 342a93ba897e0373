/*
 * Checks the hex that each SIM file encoder produces: IMSI and ICCID as swapped BCD, SPN with its
 * display condition and alphabet, PLMN triplets, contacts and extension records, LP and ELP slots,
 * SMS-DELIVER and SMS-SUBMIT with and without a user data header, and picture header elements.
 * Files too small for their layout are refused by the constructors, and warnings are read back
 * from the installed log.
 */
package com.syvenia.gsm;

import static org.junit.jupiter.api.Assertions.*;

import com.syvenia.TestLog;
import com.syvenia.gui.LogModel;

import java.io.File;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The encodings of the SIM's elementary files, written against GSM 11.11 and 23.040.
 */
class EncodersTest
{
	LogModel log;

	@BeforeEach
	void installLog() throws Exception
	{
		log = TestLog.install();
	}

	/**
	 * Hex for a number of unused bytes; for example, ff(2) gives FFFF.
	 */
	static String ff(int bytes)
	{
		return "FF".repeat(bytes);
	}

	/**
	 * An address with the given type of number and the telephone numbering plan.
	 */
	static Address address(byte ton, String number)
	{
		Address address = new Address();
		address.setTON(ton);
		address.setNPI(Address.NPI_TELEPHONE);
		address.setNumber(number);
		return address;
	}

	@Test
	void imsiAndIccidAreSwappedBcdInFilesOfTheirStandardSize() throws Exception
	{
		IMSI imsi = new IMSI(9);
		imsi.setIMSI("234150999999999");
		// The length byte 08 is followed by digits swapped in pairs, with the first byte carrying
		// the parity nibble. Fifteen digits (odd) give 29 and fill eight bytes exactly. Fourteen
		// digits give 21 and a trailing F.
		assertEquals("082943519099999999", imsi.toHex());
		imsi.setIMSI("23415099999999");
		assertEquals("0821435190999999F9", imsi.toHex().toUpperCase());
		// Sixteen digits are refused, and so is a file shorter than nine bytes.
		assertThrows(Exception.class, () -> imsi.setIMSI("2341509999999990"));
		assertThrows(Exception.class, () -> new IMSI(8));

		ICCID iccid = new ICCID(10);
		iccid.setICCID("894412345678901234567");
		// A 21-digit ICCID keeps only its first 20 digits and logs a warning. Nineteen digits
		// leave F in the last high nibble, giving ...F5.
		assertEquals("98442143658709214365", iccid.toHex());
		assertTrue(log.getLog().contains("will be toncated"));
		iccid.setICCID("8944123456789012345");
		assertEquals("984421436587092143F5", iccid.toHex().toUpperCase());
		assertThrows(Exception.class, () -> new ICCID(9));
	}

	@Test
	void spnKeepsSixteenDefaultBytesWithoutAHalfEscapeOrSevenUcs2Characters() throws Exception
	{
		SPN spn = new SPN(17);
		spn.setDisplayCondition(SPN.DisplayCondition.NOT_REQUIRED);
		spn.setNameEncoding(SPN.Encoding.ENC_DEFAULT);
		spn.setSPN("ABCDEFGHIJKLMNO\u20AC");
		// Byte one holds the display condition, and sixteen name bytes follow. The euro sign needs
		// an escape plus a second byte, which would make seventeen, so neither is written and the
		// last byte stays FF.
		assertEquals("004142434445464748494A4B4C4D4E4F" + ff(1), spn.toHex());

		spn.setDisplayCondition(SPN.DisplayCondition.REQUIRED);
		spn.setNameEncoding(SPN.Encoding.ENC_UCS2);
		spn.setSPN("SyveNetwork");
		// A UCS2 name starts with 80 and then takes two bytes a character. After the 80, seven
		// characters use fourteen bytes, so "SyveNetwork" stops at "SyveNet" and one FF is left.
		assertEquals("0180005300790076006500" + "4E00650074" + ff(1), spn.toHex());
		assertThrows(Exception.class, () -> new SPN(16));
		// The default alphabet has seven bits: a byte with the eighth bit set reads as its low seven.
		assertEquals("AA", Charset.untranslate(new byte[] { (byte) 0xC1, 0x41 }, 0, 2));
	}

	@Test
	void plmnPacksMccAndTwoOrThreeDigitMncAtAByteOffset() throws Exception
	{
		PLMN plmn = new PLMN(6);
		plmn.setMCC(0, "234");
		plmn.setMNC(0, "15");
		plmn.setMNC(3, "260");
		plmn.setMCC(3, "310");
		// Each network takes three bytes at the given byte offset. MCC 234 with MNC 15 gives 32 F4
		// 51, with F filling the missing third MNC digit. MCC 310 with MNC 260 gives 13 00 62.
		assertEquals("32F451130062", plmn.toHex());
		// Offset 4 would run past the six-byte file, and too few MCC or MNC digits are refused.
		assertThrows(Exception.class, () -> plmn.setMCC(4, "234"));
		assertThrows(Exception.class, () -> plmn.setMNC(4, "15"));
		assertThrows(Exception.class, () -> plmn.setMCC(0, "23"));
		assertThrows(Exception.class, () -> plmn.setMNC(0, "1"));
	}

	@Test
	void contactsAndTheirExtensionRecordsPackNamesAndDigits() throws Exception
	{
		Contact alice = new Contact((short) 28);
		alice.setName("Alice");
		alice.setAddress(address(Address.TON_INTERNATIONAL, "441234567890"));
		alice.setExtension((byte) 1);
		// A 28-byte record has 14 name bytes, then 12 number bytes (length 07, type 91, swapped
		// digits, FF padding), then capability FF and extension record 01.
		assertEquals("416C696365" + ff(9) + "0791442143658709" + ff(4) + "FF01", alice.toHex());

		Contact roberta = new Contact((short) 28);
		roberta.setNameEncoding(Contact.Encoding.ENC_UCS2);
		roberta.setName("Roberta");
		roberta.setAddress(address(Address.TON_UNKNOWN, "12345"));
		// The name field has 14 bytes, so the 80 plus six UCS2 characters use 13 and "Roberta"
		// loses its last letter. The number 12345 with unknown type becomes 04 81 21 43 F5.
		assertEquals("80" + "0052006F0062006500720074" + ff(1) + "04812143F5" + ff(7) + "FFFF", roberta.toHex());

		Contact escape = new Contact((short) 20);
		escape.setName("ABCDE\u20AC");
		escape.setAddress(address(Address.TON_UNKNOWN, "1"));
		// A 20-byte record leaves six name bytes. Five letters fit, but the escape and euro byte
		// would need two, so FF follows.
		assertTrue(escape.toHex().startsWith("4142434445FF0281F1"));

		Extension ext = new Extension((short) 13, Extension.EXT_TYPE_ADDDATA);
		ext.setData("12345");
		ext.setExtension((byte) 2);
		// Type 02, data length 03, the BCD digits padded to ten bytes, then next-record 02.
		// Twenty-one digits are cut to twenty, filling ten bytes with length 0A.
		assertEquals("02032143F5" + ff(7) + "02", ext.toHex());
		ext.setData("123456789012345678901");
		assertEquals("020A" + "21436587092143658709" + "02", ext.toHex());
		// The subaddress type writes only its type byte 01 and blanks, and logs a warning.
		assertEquals("01" + ff(12), new Extension((short) 13, Extension.EXT_TYPE_SUBADR).toHex());
		assertTrue(log.getLog().contains("Unsupported record type. Blank data will be written."));
	}

	@Test
	void languagePreferencesFillSlotsAndIgnoreOutOfRangeIndexes()
	{
		LP lp = new LP(4);
		lp.setLang(0, LP.LANG_ENGLISH);
		lp.setLang(4, LP.LANG_FRENCH);
		// LP has one byte a slot, so index 4 of a four-byte file is logged and not written. ELP(6)
		// has three slots, so index 3 is the second logged warning.
		assertEquals("01FFFFFF", lp.toHex());

		ELP elp = new ELP(6);
		elp.setLang(0, "en");
		elp.setLang(2, "fr");
		elp.setLang(3, "de");
		assertEquals("656EFFFF6672", elp.toHex());
		assertEquals(2, log.getLog().split("The storage index for the language preference is out of range.", -1).length - 1);
	}

	@Test
	void smsDeliverPacksSevenBitTextWithAndWithoutAHeader() throws Exception
	{
		SMSDeliver sms = new SMSDeliver((short) 176);
		sms.setStatus(SMS.STATUS_IN_READ);
		sms.setSCA(address(Address.TON_INTERNATIONAL, "447785016005"));
		sms.setOA(address(Address.TON_INTERNATIONAL, "447700900456"));
		sms.setSCTS("2026-12-24 10:30:00 -0130");
		sms.setUD("hellohello");
		// Status 01, then SCA, first octet 04, OA, PID 00 and DCS 00, then the timestamp in
		// swapped BCD. The zone of minus 90 minutes is six quarter hours, written as 68 with the
		// sign bit. Then UDL 0A (ten septets) packed into nine octets.
		assertEquals("010791447758100650" + "040C91447700094065" + "0000" + "62214201030068"
				+ "0A" + "E8329BFD4697D9ECF7" + ff(139), sms.toHex());

		SMSDeliver part = new SMSDeliver((short) 176);
		part.add2UDH(new SMSUserDataHeaderConcat(1, 2, 1));
		part.setUD("Hi");
		// The header flag turns the first octet into 40 (44 here with the other bits). UDL 09
		// counts septets: six header octets are 48 bits, padded to 49 or seven septets, plus two
		// letters.
		assertEquals("0000" + "440080" + "0000" + "00000000000000" + "09" + "050003010201" + "91E9" + ff(153), part.toHex());
		assertThrows(Exception.class, () -> new SMSDeliver((short) 175));

		// 160 septets fit in the 140 octets after the addresses, 70 UCS2 characters too.
		String head = "010791447758100650" + "040C91447700094065" + "00";
		sms.setUD("a".repeat(160));
		// Under the existing note's limits, the UDL is A0 for 160 septets and 8C for 140 UCS2
		// octets, and both leave eight FF in the 176-byte record.
		assertEquals(head + "00" + "62214201030068" + "A0" + "E170381C0E87C3".repeat(20) + ff(8), sms.toHex());
		sms.setDCS(SMSUserData.DCS_16BITS_UCS2);
		sms.setUD("\u00e9".repeat(70));
		assertEquals(head + "08" + "62214201030068" + "8C" + "00E9".repeat(70) + ff(8), sms.toHex());
		assertFalse(log.getLog().contains("truncated"));
	}

	@Test
	void smsSubmitCarriesUcs2OrSevenBitTextAfterItsHeader() throws Exception
	{
		SMSSubmit sms = new SMSSubmit((short) 176);
		sms.setStatus(SMS.STATUS_OUT_NOT_SENT);
		sms.setMR((short) 5);
		sms.setDA(address(Address.TON_NATIONAL, "0123"));
		sms.setDCS(SMSUserData.DCS_16BITS_UCS2);
		sms.add2UDH(new SMSUserDataHeaderConcat(42, 2, 2));
		sms.setUD("Hi");
		// Status 07, first octet 45 (header present), MR 05 and DA 04 A1 10 32, then PID 00 and
		// DCS 08. UDL 0A counts octets: the six-octet header plus two UCS2 characters.
		assertEquals("0700" + "4505" + "04A11032" + "0008" + "0A" + "0500032A0202"
				+ "00480069" + ff(155), sms.toHex());

		// A 7-octet header ends on a septet boundary, so the text follows it with no fill bits.
		SMSSubmit packed = new SMSSubmit((short) 176);
		packed.setStatus(SMS.STATUS_OUT_NOT_SENT);
		packed.setMR((short) 5);
		packed.setDA(address(Address.TON_NATIONAL, "0123"));
		packed.add2UDH(new SMSUserDataHeaderElement(8) {{ setData(new byte[] { 0, 42, 2, 2 }); }});
		packed.setUD("Hi");
		// UDL 0A is the eight septets of the seven-octet header plus two letters, and "Hi" packs
		// to C8F4.
		assertEquals("0700" + "4505" + "04A11032" + "0000" + "0A" + "060804002A0202" + "C8F4" + ff(156), packed.toHex());

		SMSSubmit full = new SMSSubmit((short) 176);
		full.setSCA(address(Address.TON_INTERNATIONAL, "447785016005"));
		full.setDA(address(Address.TON_INTERNATIONAL, "447700900456"));
		full.setUD("a".repeat(160));
		// With no timestamp field in SMS-SUBMIT, the same 160 septets leave fourteen FF instead of
		// eight.
		assertTrue(full.toHex().endsWith("A0" + "E170381C0E87C3".repeat(20) + ff(14)));
		full.setDCS(SMSUserData.DCS_16BITS_UCS2);
		full.setUD("\u00e9".repeat(70));
		assertTrue(full.toHex().endsWith("8C" + "00E9".repeat(70) + ff(14)));
		assertFalse(log.getLog().contains("truncated"));
	}

	@Test
	void pictureElementsTakeOnlyImagesOfTheirSize() throws Exception
	{
		// A 16x16 one-bit picture is 256 bits, or 32 bytes, after two header bytes and a position
		// byte. A larger image is refused and logged.
		assertEquals(2 + 1 + 32, new SMSUserDataHeaderSmallImage(3, new File("data/small.png")).getSize());
		assertThrows(Exception.class, () -> new SMSUserDataHeaderSmallImage(0, new File("data/large.png")));
		assertTrue(log.getLog().contains("is not 16x16."));
	}
}
