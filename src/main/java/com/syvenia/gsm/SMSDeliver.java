/*
 * Builds the stored form of an incoming SMS-DELIVER message as a hex string, and a readable report
 * of it. The setters fill the first-octet flags, the originating address and the timestamp. The
 * constructor leaves the seven timestamp octets at zero, so setSCTS must be called before toHex
 * for a real timestamp. toHex writes status, service-center address, first octet, originating
 * address, PID, DCS, timestamp, length and user data into a buffer of getSize() bytes, packing
 * text as 7-bit septets or as UCS2. It may shorten the text, so a later toString prints the
 * shortened text.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

import java.util.StringTokenizer;

public class SMSDeliver extends SMSUserData implements SMSReplyPath {
    /**
     * Values for bit 0x04 of the first octet; toString reports "More messages" as true only for 0.
     */
    public static final byte MMS_MORE_MESSAGES = 0;
    public static final byte MMS_NO_MORE_MESSAGES = 4;
    /**
     * m_mms, m_rp and m_sri each hold a bit already in its first-octet position, so toHex merges
     * them with a plain OR.
     */
    protected byte m_mms;
    protected byte m_rp;
    public static final byte SRI_DONT_REPORT = 0;
    /**
     * 32 is bit 0x20 of the first octet.
     */
    public static final byte SRI_DO_REPORT = 32;
    protected byte m_sri;
    /**
     * Originating address; toHex encodes at most its first 20 digits.
     */
    protected Address m_oa;
    /**
     * Seven swapped-nibble BCD octets (year, month, day, hour, minute, second, zone) built by
     * setSCTS and copied unchanged by toHex.
     */
    protected byte m_scts[];
    /**
     * Text last passed to setSCTS, kept only for the report.
     */
    protected String m_timedate;

    /**
     * Defaults to MTI 0 with no further messages, no reply path, no status report, an empty
     * originating address, zero timestamp octets and empty text; size goes to the superclass and
     * bounds the toHex output.
     */
    public SMSDeliver(short size) throws Exception {
        super(size);
        setMTI(MTI_SC2MS_SMS_DELIVER);
        setMMS(MMS_NO_MORE_MESSAGES);
        setRP(RP_NOT_SET);
        setSRI(SRI_DONT_REPORT);
        setOA(new Address());
        m_scts = new byte[7];
        m_timedate = "";
    }

    public void setMMS(byte mms) {
        m_mms = mms;
    }

    public void setRP(byte rp) {
        m_rp = rp;
    }

    public void setSRI(byte sri) {
        m_sri = sri;
    }

    public void setOA(Address oa) {
        m_oa = oa;
    }

    /**
     * Expects "year-month-day hour:minute:second zone", with the zone as signed hhmm. The
     * delimiter set changes per field, so a "+" before the zone is skipped while a "-" stays part
     * of the number. A missing or non-numeric field throws NoSuchElementException or
     * NumberFormatException after m_timedate has already been replaced.
     */
    public void setSCTS(String timedate) {
        m_timedate = timedate;
        StringTokenizer st = new StringTokenizer(timedate);
        // Only the last two digits of the year are kept.
        int year = Integer.valueOf(st.nextToken("-")).intValue() % 100;
        int month = Integer.valueOf(st.nextToken("-")).intValue();
        int day = Integer.valueOf(st.nextToken("- ")).intValue();
        int hour = Integer.valueOf(st.nextToken(": ")).intValue();
        int minute = Integer.valueOf(st.nextToken(":")).intValue();
        int second = Integer.valueOf(st.nextToken(": ")).intValue();
        int timezone = Integer.valueOf(st.nextToken(" +")).intValue();
        // Converts hhmm to minutes: 130 gives 60*1+30 = 90, and -130 gives -90 because Java's /
        // and % keep the sign.
        timezone = 60 * (timezone / 100 % 100) + timezone % 100;
        // The zone is counted in quarter hours: 90 minutes becomes 6.
        timezone /= 15;
        // Packs the quarter-hour count as two BCD digits, tens high and units low, so 6 stays
        // 0x06.
        timezone = (timezone / 10 % 10 << 4) + timezone % 10;
        // A negative count is made positive and flagged with 0x80: -6 becomes 0x86.
        timezone = timezone < 0 ? -timezone | 0x80 : timezone;
        // Each field is BCD with the units digit in the high nibble and the tens digit in the low
        // nibble: month 12 becomes 0x21.
        m_scts[0] = (byte) ((year % 10 << 4) + year / 10 % 10);
        m_scts[1] = (byte) ((month % 10 << 4) + month / 10 % 10);
        m_scts[2] = (byte) ((day % 10 << 4) + day / 10 % 10);
        m_scts[3] = (byte) ((hour % 10 << 4) + hour / 10 % 10);
        m_scts[4] = (byte) ((minute % 10 << 4) + minute / 10 % 10);
        m_scts[5] = (byte) ((second % 10 << 4) + second / 10 % 10);
        // The zone byte was built tens-high, so its nibbles are swapped here: 0x06 becomes 0x60,
        // and 0x86 becomes 0x68, leaving the sign in bit 3.
        m_scts[6] = (byte) ((timezone & 0xf0) >> 4 | (timezone & 0xf) << 4);
    }

    /**
     * An exception during user-data encoding is logged and turns the result into null.
     */
    @Override
	public String toHex() {
        byte[] storage = new byte[getSize()];
        int idx = 0;
        storage[idx++] = m_status;
        String number = m_sca.getNumber();
        if (number.length() != 0) {
            int size = number.length();
            if (size > 20) {
                LogManager.getInstance().log("warn", "SMSDeliver: The length of the service center address is limited to 20 digits. The number '" + number + "' will be truncated.", true);
                size = 20;
            }
            // The SCA length byte counts octets, including the type-of-address byte: 11 digits
            // give 5+1+1 = 7.
            storage[idx++] = (byte) ((size >> 1) + (size & 1) + 1);
            storage[idx++] = m_sca.getTypeOfAddress();
            // The appended U+00FF gives an odd last digit a partner; after the shift, the byte
            // cast keeps only 0xF0 of it, so "123" encodes as 0x21 0xF3.
            number += '\u00ff';
            // Each character is taken as a decimal digit by subtracting 48; the first digit of a
            // pair goes in the low nibble.
            for (int ch = 0; ch < size; ch += 2) storage[idx++] = (byte) ((number.charAt(ch) - 48) + ((number.charAt(ch + 1) - 48) << 4));
        } else storage[idx++] = 0;
        // All flag fields are pre-shifted bit values, so OR builds the first octet without masks.
        storage[idx++] = (byte) (m_mti | m_mms | m_sri | m_udhi | m_rp);
        number = m_oa.getNumber();
        if (number.length() != 0) {
            int size = number.length();
            if (size > 20) {
                LogManager.getInstance().log("warn", "SMSDeliver: The length of the originated address is limited to 20 digits. The number '" + number + "' will be truncated.", true);
                size = 20;
            }
            // Unlike the SCA length, this length byte counts digits, not octets.
            storage[idx++] = (byte) size;
            storage[idx++] = m_oa.getTypeOfAddress();
            number += '\u00ff';
            for (int ch = 0; ch < size; ch += 2) storage[idx++] = (byte) ((number.charAt(ch) - 48) + ((number.charAt(ch + 1) - 48) << 4));
        } else {
            // An empty originating address still carries its type-of-address byte after the zero
            // length.
            storage[idx++] = 0;
            storage[idx++] = m_oa.getTypeOfAddress();
        }
        storage[idx++] = m_pid;
        storage[idx++] = m_dcs;
        for (byte b : m_scts) storage[idx++] = b;
        // The length slot is reserved now and filled after encoding, once the final length is
        // known.
        int udl_idx = idx++;
        // With the header flag 0x40 set, UDHL is written and then each element's bytes; the loop
        // stops once the buffer is full.
        if (m_udhi == UDHI_HEADER_PRESENT) {
            storage[idx++] = (byte) m_udhl;
            int it = 0;
            while (it < m_udh.size() && idx < getSize()) {
                SMSUserDataHeaderElement e = m_udh.elementAt(it);
                System.arraycopy(e.getData(), 0, storage, idx, e.getSize());
                idx += e.getSize();
                it++;
            }
        }
        try {
            switch (m_dcs) {
                case DCS_7BITS_DEFAULT: {
                    int offset = 0;
                    int boundary = 0;
                    int avail;
                    // Header bits are rounded up to whole septets so the text starts on a septet
                    // boundary. With m_udhl 5: offset is 48 bits, boundary is 49 (7 septets and
                    // one fill bit), avail is 153 septets, and offset becomes 48-42 = 6, the
                    // position inside the current group; without fill bits it becomes 0. The
                    // octets left hold 8/7 as many septets, less the fill bits.
                    if (m_udhi == UDHI_HEADER_PRESENT) {
                        offset = m_udhl + 1 << 3;
                        boundary = 7 * (int) Math.ceil(offset / 7.0);
                        avail = Math.min(160 - boundary / 7, ((getSize() - idx << 3) - boundary + offset) / 7);
                        offset = (offset - boundary + 7) % 7;
                    } else avail = Math.min(160, (getSize() - idx << 3) / 7);
                    if (m_udl > 0) {
                        // The limit is checked against the translated length, not the character
                        // count of m_ud.
                        byte[] trText = Charset.translate(m_ud);
                        m_udl = trText.length;
                        if (m_udl > avail) {
                            m_udl = avail;
                            LogManager.getInstance().log("warn", "SMSDeliver: The text '" + m_ud + "' is 7-bits-encoded and will be truncated.", true);
                        }
                        // If truncation leaves escape code 27 as the last code, it is dropped so
                        // it is not sent alone.
                        if (trText[m_udl - 1] == 27) m_udl--;
                        // Eight 0x7F septets after the text give the loop bits to finish an
                        // 8-septet group, so the unused bits come out as 1.
                        byte[] padding = { 127, 127, 127, 127, 127, 127, 127, 127 };
                        byte[] padText = new byte[m_udl + padding.length];
                        System.arraycopy(trText, 0, padText, 0, m_udl);
                        System.arraycopy(padding, 0, padText, m_udl, padding.length);
                        int ch = 0;
                        // With a header, the low bits of 0x7F become the fill bits: at offset 6
                        // the first octet is 1 + (first septet << 1).
                        int ch1 = m_udhi == UDHI_HEADER_PRESENT && offset > 0 ? 127 : padText[ch++];
                        // Runs until every text septet is used and the group is closed (offset
                        // back at 0), or the buffer ends.
                        while ((ch <= m_udl || offset > 0) && idx < getSize()) {
                            int ch2 = padText[ch++];
                            // Each octet takes the 7-offset unwritten bits of ch1 and puts the low
                            // offset+1 bits of ch2 on top; at offset 0 that is ch1 plus bit 0 of
                            // ch2 as bit 7.
                            storage[idx++] = (byte) ((ch1 >> offset) + ((ch2 & 255 >> 7 - offset) << 7 - offset));
                            // Seven octets hold eight septets, so after the seventh the next
                            // septet starts a new group and only needs to be read.
                            if (++offset < 7) ch1 = ch2;
                            else {
                                offset = 0;
                                ch1 = padText[ch++];
                            }
                        }
                        // boundary is a multiple of 7, so the length is header septets plus text
                        // septets: 7 + m_udl when m_udhl is 5.
                        storage[udl_idx] = (byte) (int) Math.ceil((boundary + m_udl * 7.0) / 7.0);
                        // Stores the possibly truncated text back, so m_ud and m_udl match what
                        // was encoded.
                        setUD(Charset.untranslate(trText, 0, m_udl));
                    } else storage[udl_idx] = (byte) (boundary / 7);
                    break;
                }
                case DCS_16BITS_UCS2: {
                    // Characters take two bytes each: octets left after the header, capped by the
                    // buffer space, are halved; with m_udhl 5, 134 >> 1 = 67.
                    int avail = Math.min(140 - (m_udhi == UDHI_HEADER_PRESENT ? m_udhl + 1 : 0), getSize() - idx) >> 1;
                    if (m_udl > avail) {
                        m_udl = avail;
                        LogManager.getInstance().log("warn", "SMSDeliver: The text '" + m_ud + "' is UCS2-encoded. It will be truncated to " + avail + " characters.", true);
                    }
                    for (int ch = 0; ch < m_udl; ch++) {
                        char c = m_ud.charAt(ch);
                        // Big-endian: the high byte comes first.
                        storage[idx++] = (byte) ((c & 65280) >> 8);
                        storage[idx++] = (byte) ((c & 255) >> 0);
                    }
                    // Here the length counts octets, header included: m_udhl 5 with 2 characters
                    // gives 6+4 = 10.
                    storage[udl_idx] = (byte) (idx - udl_idx - 1);
                    break;
                }
                default: {
                    LogManager.getInstance().log("warn", "SMSDeliver: unsupported data coding scheme (TP-DCS). No user data will be stored in the SMS message.", true);
                    // Other schemes write no text, so the length covers only the header bytes.
                    storage[udl_idx] = (byte) (idx - udl_idx - 1);
                }
            }
        } catch (Exception e) {
            LogManager.getInstance().log("excp", e, true);
            return null;
        }
        while (idx < getSize()) storage[idx++] = -1;
        return NumUtil.hex2String(storage);
    }

    /**
     * Uses the line separator stored in the Registry under "report.newline" and maps numeric codes
     * to names, reporting any unknown code as INVALID.
     */
    @Override
	public String toString() {
        StringBuffer report = new StringBuffer();
        String newline = Registry.getInstance().get("report.newline");
        report.append("Status: ");
        switch (m_status) {
            case STATUS_FREESPACE: {
                report.append("Empty / deleted");
                break;
            }
            case STATUS_IN_READ: {
                report.append("Incoming, read");
                break;
            }
            case STATUS_IN_NOT_READ: {
                report.append("Incoming, not read");
                break;
            }
            case STATUS_OUT_SENT: {
                report.append("Outgoing, sent");
                break;
            }
            case STATUS_OUT_NOT_SENT: {
                report.append("Outgoing, not sent");
                break;
            }
            default: {
                report.append("INVALID");
                break;
            }
        }
        report.append(newline);
        report.append("Service center address: ");
        report.append(newline);
        // Long addresses are shown cut to the same 20 digits toHex encodes; a copy is used so
        // m_sca is not changed.
        if (m_sca.getNumber().length() > 20) {
            Address a = new Address();
            a.setTON(m_sca.getTON());
            a.setNPI(m_sca.getNPI());
            a.setNumber(m_sca.getNumber().substring(0, 20));
            report.append(a);
        } else report.append(m_sca);
        report.append("Type: ");
        switch (m_mti) {
            case MTI_SC2MS_SMS_DELIVER: {
                report.append("SMS-DELIVER");
                break;
            }
            case MTI_SC2MS_SMS_SUBMIT_REPORT: {
                report.append("SMS-SUBMIT-REPORT");
                break;
            }
            case MTI_SC2MS_SMS_STATUS_REPORT: {
                report.append("SMS-STATUS-REPORT");
                break;
            }
            case MTI_RESERVED: {
                report.append("Reserved");
                break;
            }
            default: {
                report.append("INVALID");
                break;
            }
        }
        report.append(newline);
        report.append("More messages: ");
        report.append(m_mms == 0);
        report.append(newline);
        report.append("Status report requested: ");
        report.append(m_sri == 32);
        report.append(newline);
        report.append("User data header present: ");
        report.append(m_udhi == UDHI_HEADER_PRESENT);
        report.append(newline);
        report.append("Reply path set: ");
        // -128 is the byte value of 0x80, RP_SET.
        report.append(m_rp == -128);
        report.append(newline);
        report.append("Originated address: ");
        report.append(newline);
        if (m_oa.getNumber().length() > 20) {
            Address a = new Address();
            a.setTON(m_oa.getTON());
            a.setNPI(m_oa.getNPI());
            a.setNumber(m_oa.getNumber().substring(0, 20));
            report.append(a);
        } else report.append(m_oa);
        report.append("Protocol identifier: NOT SUPPORTED");
        report.append(newline);
        report.append("Data coding scheme: ");
        switch (m_dcs) {
            case DCS_7BITS_DEFAULT: {
                report.append("7 bits (default)");
                break;
            }
            case DCS_8BITS: {
                report.append("8 bits");
                break;
            }
            case DCS_16BITS_UCS2: {
                report.append("16 bits (UCS2)");
                break;
            }
            case DCS_RESERVED: {
                report.append("Reserved");
                break;
            }
            default: {
                report.append("INVALID");
                break;
            }
        }
        report.append(newline);
        report.append("Service center timestamp: ");
        report.append(m_timedate);
        report.append(" (hex: ");
        report.append(NumUtil.hex2String(m_scts));
        report.append(")");
        report.append(newline);
        if (m_udhi == UDHI_HEADER_PRESENT) {
            report.append("Headers: ");
            report.append(newline);
            for (SMSUserDataHeaderElement e : m_udh) {
                report.append(e.toString());
                report.append(newline);
            }
        }
        report.append("User data: ");
        // UCS2 truncation lowers m_udl without shortening m_ud, so only the encoded part is
        // printed.
        report.append(m_ud.substring(0, m_udl));
        report.append(newline);
        return report.toString();
    }
}
