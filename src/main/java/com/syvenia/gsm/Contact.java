/*
 * Encodes one phone-book record of fixed size. Its layout is a name area, a number length byte, a
 * type-of-address byte, ten BCD bytes holding up to 20 digits, then capability and extension
 * bytes. toHex builds the name part through toHexDefault or toHexUcs2, and both shorten m_name in
 * place to what fits. A toString call after toHex therefore reports the stored name.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

public class Contact extends LinearFixedFile {
    private Encoding m_enc;
    private String m_name;
    private Address m_address;
    private byte m_capability;
    private byte m_extension;

    public enum Encoding {
        ENC_DEFAULT,
        ENC_UCS2
    }

    /**
     * Both trailing bytes default to 0xff, which toString reports as not set.
     */
    public Contact(short size) {
        super(size);
        setNameEncoding(Encoding.ENC_DEFAULT);
        setName("");
        setAddress(new Address());
        setCapability((byte) 0xff);
        setExtension((byte) 0xff);
    }

    public void setNameEncoding(Encoding enc) {
        m_enc = enc;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void setAddress(Address address) {
        m_address = address;
    }

    public void setCapability(byte capability) {
        m_capability = capability;
    }

    public void setExtension(byte extension) {
        m_extension = extension;
    }

    @Override
    public String toHex() {
        int idx = 0;
        byte[] storage = new byte[getSize()];
        // The 14 fixed bytes are 1 length byte, 1 type-of-address byte, 10 digit bytes, capability
        // and extension. A 28-byte record therefore leaves 14 bytes for the name.
        byte maxNamSize = (byte) (getSize() - 14);

        if (m_name.length() > 0) {
            switch (m_enc) {
                case ENC_DEFAULT:
                    idx = toHexDefault(storage, idx, maxNamSize);
                    break;

                case ENC_UCS2:
                    idx = toHexUcs2(storage, idx, maxNamSize);
                    break;

                default:
                    LogManager.getInstance().log("warn", "Encoding '" +
                        m_enc +
                        "' is not supported. No name will be written for this entry.", true);
                    break;
            }
        }

        // An empty name, or one shorter than the area, is padded with 0xff up to the number
        // fields.
        while (idx < maxNamSize) {
            storage[idx++] = (byte) 0xff;
        }

        String number = m_address.getNumber();
        byte maxNumSize = 20; // maximum number of digits
        byte numSize = number.length() < maxNumSize ? (byte) number.length() : maxNumSize;

        if (numSize < number.length()) {
            LogManager.getInstance().log("warn", "The maximum size of a phone number is " +
                maxNumSize +
                ". The entry '" +
                number +
                "' will be truncated. You might want to consider using an extension file for longer number. See EF_EXT*.", true);
        }

        // Counts the digit bytes plus the type-of-address byte: five digits give 2 + 1 + 1 = 4.
        storage[idx++] = (byte) ((numSize >> 1) + (numSize & 0x1) + 1);
        storage[idx++] = m_address.getTypeOfAddress();

        // Digits are packed two per byte, first digit in the low nibble. An odd last digit gets
        // 0xF in the high nibble, so "12345" becomes 0x21, 0x43, 0xF5.
        for (byte digit = 0; digit < numSize; digit += 2) {
            byte dl = (byte) (number.charAt(digit) - '0');
            byte dh = (byte) ((digit + 1 < numSize) ? number.charAt(digit + 1) - '0' : 0xff);
            storage[idx++] = (byte) (dl + (dh << 4));
        }

        // Unused digit bytes are filled with 0xff up to the last two bytes.
        while (idx < getSize() - 2) {
            storage[idx++] = (byte) 0xff;
        }

        storage[idx++] = m_capability;
        storage[idx++] = m_extension;
        return NumUtil.hex2String(storage);
    }

    private int toHexDefault(byte[] storage, int idx, byte maxNamSize) {
        byte[] trName = Charset.translate(m_name);
        byte namSize = trName.length < maxNamSize ? (byte) trName.length : maxNamSize;

        // If the cut lands between an escape byte and its code, the lone escape is dropped too, so
        // no half sequence is written.
        if (trName[namSize - 1] == Charset.CHARSET_ESCAPE) {
            namSize--;
        }

        if (namSize < trName.length) {
            LogManager.getInstance().log("warn", "The maximum size of a contact's name is " +
                maxNamSize +
                ". The entry '" +
                m_name +
                "' will be truncated.", true);
        }

        // Converting the cut bytes back keeps m_name in step with what is actually stored.
        setName(Charset.untranslate(trName, 0, namSize));

        for (int trIdx = 0; trIdx < namSize; trIdx++) {
            storage[idx++] = trName[trIdx]; // name
        }

        return idx;
    }

    private int toHexUcs2(byte[] storage, int idx, byte maxNamSize) {
        // One byte goes to the 0x80 marker and each character takes two, so a 14-byte area holds
        // (14 - 1) >> 1 = 6 characters.
        byte namBufSize = (byte) ((maxNamSize - 1) >> 1);
        byte namSize = m_name.length() < namBufSize ? (byte) m_name.length() : namBufSize;

        if (namSize < m_name.length()) {
            LogManager.getInstance().log("warn", "The maximum size of a name in the phone book is " +
                namBufSize +
                ". The entry '" +
                m_name +
                "' will be truncated.", true);
        }

        setName(m_name.substring(0, namSize));
        storage[idx++] = (byte) 0x80;

        // Loops over the already shortened name, writing each char high byte first.
        for (char c : m_name.toCharArray()) {
            storage[idx++] = (byte) ((c & 0xff00) >> 8);
            storage[idx++] = (byte) ((c & 0x00ff) >> 0);
        }

        return idx;
    }

    @Override
    public String toString() {
        StringBuffer report = new StringBuffer();
        String newline = Registry.getInstance().get("report.newline");
        report.append("Name: ");
        report.append(m_name);
        report.append(newline);
        report.append("Encoding: ");
        report.append((m_enc == Encoding.ENC_UCS2) ? "UCS2" : "default 7-bit");
        report.append(newline);
        report.append("Address:");
        report.append(newline);

        // only the first 20 digits of the number are reported
        if (m_address.getNumber().length() > 20) {
            // The report is built from a copy, so m_address keeps all its digits.
            Address a = new Address();
            a.setTON(m_address.getTON());
            a.setNPI(m_address.getNPI());
            a.setNumber(m_address.getNumber().substring(0, 20));
            report.append(a);
        } else {
            report.append(m_address);
        }

        report.append("Capability/configuration identifier: ");
        report.append(m_capability == (byte) 0xff ? "not set" : NumUtil.getUnsignedValue(m_capability));
        report.append(newline);
        report.append("Extension: ");
        report.append(m_extension == (byte) 0xff ? "not set" : NumUtil.getUnsignedValue(m_extension));
        report.append(newline);
        return report.toString();
    }
}
