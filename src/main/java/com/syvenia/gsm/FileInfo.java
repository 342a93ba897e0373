/*
 * Parses a file status response into size, file id and type, plus the structure and record size
 * for elementary files.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;

public class FileInfo {
    public static final byte FILETYPE_RFU = 0x00;
    public static final byte FILETYPE_MF = 0x01;
    public static final byte FILETYPE_DF = 0x02;
    public static final byte FILETYPE_EF = 0x04;

    public static final byte STRUCT_TRANSPARENT = 0x00;
    public static final byte STRUCT_LINEARFIXED = 0x01;
    public static final byte STRUCT_CYCLIC = 0x03;

    private int m_size;
    private int m_fid;
    private String m_sid;
    private byte m_type;
    private short m_xSize;
    private byte m_struct;
    private short m_recSize;

    public FileInfo(byte[] status) {
        // A null response, or one shorter than 13 bytes, leaves every field at 0 or null.
        if (status == null || status.length < 13) {
            return;
        }

        // Bytes 2–3 hold the size big-endian; for example, 0x01 0x2C gives 300.
        m_size = ((status[2] & 0xff) << 8) + (status[3] & 0xff);
        m_fid = ((status[4] & 0xff) << 8) + (status[5] & 0xff);
        // Keeps characters 4 to 7 of the hex text of the id as its short form.
        m_sid = NumUtil.int2HexString(m_fid).substring(4, 8);
        m_type = status[6];
        m_xSize = (short) (status[12] & 0xff);

        // Structure and record size are read only when byte 12 gives exactly the number of bytes
        // that follow it.
        if (status.length != m_xSize + 13) {
            return;
        }

        switch (m_type) {
            case FILETYPE_EF:
                m_struct = status[13];
                m_recSize = (short) (status[14] & 0xff);
                break;
        }
    }

    public int getSize() {
        return m_size;
    }

    public int getFID() {
        return m_fid;
    }

    public String getSID() {
        return m_sid;
    }

    public byte getType() {
        return m_type;
    }

    public byte getStruct() {
        return m_struct;
    }

    public short getRecSize() {
        return m_recSize;
    }
}
