/*
 * Encodes one extension record: a type byte, then (for additional data) a length byte and BCD
 * digits, with the last byte pointing to a further record. toHex handles only the additional-data
 * type. Every other type gets 0xff filler between the type byte and the final extension byte.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.LogManager;
import com.syvenia.Registry;

public class Extension extends LinearFixedFile {
    public static final byte EXT_TYPE_UNKNOWN = 0x00;
    public static final byte EXT_TYPE_SUBADR = 0x01;
    public static final byte EXT_TYPE_ADDDATA = 0x02;

    private byte m_type;
    private String m_data;
    private byte m_extension;

    public Extension(short size, byte type) {
        super(size);
        setType(type);
        setData("");
        // toString shows a final byte of 0xff as none.
        setExtension((byte) 0xff);
    }

    public void setType(byte type) {
        m_type = type;
    }

    public void setData(String data) {
        m_data = data;
    }

    public void setExtension(byte extension) {
        m_extension = extension;
    }

    @Override
    public String toHex() {
        byte[] storage = new byte[getSize()];
        int idx = 0;
        storage[idx++] = m_type;

        switch (m_type) {
            case EXT_TYPE_ADDDATA:
                // Three bytes are reserved for type, length and extension, and each remaining byte
                // holds two digits. A 13-byte record therefore takes 20 digits.
                byte maxNumSize = (byte) ((getSize() - 3) << 1);
                byte numSize = m_data.length() < maxNumSize ? (byte) m_data.length() : maxNumSize;

                if (numSize < m_data.length()) {
                    LogManager.getInstance().log("warn", "The maximum size of an extension number is " +
                        maxNumSize +
                        ". The entry '" +
                        m_data +
                        "' will be truncated. You might want to consider using an other extension record for longer number.", true);
                }

                // Counts digit bytes only, with no extra byte for a type of address: 5 digits give
                // 2 + 1 = 3.
                storage[idx++] = (byte) ((numSize >> 1) + (numSize & 0x1));

                // Same packing as a contact number: low nibble first, with 0xF in the high nibble
                // after an odd last digit. For example, "123" gives 0x21, 0xF3.
                for (byte digit = 0; digit < numSize; digit += 2) {
                    byte dl = (byte) (m_data.charAt(digit) - '0');
                    byte dh = (byte) ((digit + 1 < numSize) ? m_data.charAt(digit + 1) - '0' : 0xff);
                    storage[idx++] = (byte) (dl + (dh << 4));
                }

                // Filling stops one short of the end, so the extension byte always lands in the
                // last position.
                while (idx < getSize() - 1) {
                    storage[idx++] = (byte) 0xff;
                }

                break;

            default:
                LogManager.getInstance().log("err", "Unsupported record type. Blank data will be written.", true);

                while (idx < getSize() - 1) {
                    storage[idx++] = (byte) 0xff;
                }

                break;
        }

        storage[idx++] = m_extension;
        return NumUtil.hex2String(storage);
    }

    @Override
    public String toString() {
        StringBuffer report = new StringBuffer();
        String newline = Registry.getInstance().get("report.newline");
        report.append("Type of record: ");

        switch (m_type) {
            case EXT_TYPE_UNKNOWN:
                report.append("unknown (unsupported)");
                break;

            case EXT_TYPE_SUBADR:
                report.append("called party subaddress (unsupported)");
                break;

            case EXT_TYPE_ADDDATA:
                report.append("additional data");
                break;

            default:
                report.append("unsupported");
                break;
        }

        report.append(newline);

        if (m_type == EXT_TYPE_ADDDATA) {
            report.append("Data: ");
            // Only the first 20 characters of the data are reported.
            report.append(m_data.length() <= 20 ? m_data : m_data.substring(0, 20));
            report.append(newline);
        }

        report.append("Extension: ");
        report.append(m_extension == (byte) 0xff ? "none" : m_extension);
        report.append(newline);
        return report.toString();
    }
}
