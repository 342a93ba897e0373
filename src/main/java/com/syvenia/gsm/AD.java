/*
 * Models the EF_AD file as a fixed-size transparent file. The constructor checks the size, and
 * setters hold the operation mode, additional info and MNC length. toHex lays these out as bytes,
 * and toString builds a readable report. A 3-byte file carries no MNC length; larger files hold it
 * in byte 3, followed by 0xff padding.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.Registry;

public class AD extends TransparentFile {
    public static final byte AD_OPMOD_NORMAL = 0x00;
    public static final byte AD_OPMOD_TYPEAPPROVAL = (byte) 0x80;
    public static final byte AD_OPMOD_MASK_SPECIFIC = 0x01;
    public static final byte AD_OPMOD_MAINTENANCE = 0x02;
    public static final byte AD_OPMOD_CELLTEST = 0x04;

    public static final short AD_INFO_OFM_DISABLED = 0x00;
    public static final short AD_INFO_OFM_ACTIVATED = 0x01;

    /**
     * Written unchecked as byte 0. toString names only the six modes matched in its switch and
     * prints nothing for any other value.
     */
    private byte m_opmode;
    private short m_info;
    /**
     * Stays 0 until setMNCLength is called. toHex still writes that 0 into byte 3 for files of 4
     * bytes or more.
     */
    private byte m_mncLength;

    public AD(int size) throws Exception {
        super(size);
        if (getSize() < 3) {
            throw new Exception("AD: the size of the file EF_AD is not standard.");
        }
        // The default is OFM disabled, so toHex writes 0x00 0x00 in bytes 1 and 2 unless
        // setAddInfo is called.
        setAddInfo(AD_INFO_OFM_DISABLED);
    }

    public void setOpMode(byte opmode) throws Exception {
        m_opmode = opmode;
    }

    public void setAddInfo(short info) {
        m_info = info;
    }

    public short getAddInfo() {
        return m_info;
    }

    public void setMNCLength(byte length) throws Exception {
        if (length != 2 && length != 3) {
            throw new Exception("AD: MNC length in IMSI should be 2 or 3, not " + length);
        }
        m_mncLength = length;
    }

    @Override
    public String toHex() {
        byte[] storage = new byte[getSize()];

        // Example for size 5, mode 0x80, info 0x0001 and MNC length 2: the default branch fills
        // byte 4 with 0xff, and the rendered bytes are 80 00 01 02 FF.
        switch (getSize()) {
            case 3:
            break;

            case 4:
                storage[3] = m_mncLength;
                break;

            default:
                for (int idx = 4; idx < getSize(); idx++) {
                    storage[idx] = (byte) 0xff;
                }
                storage[3] = m_mncLength;
                break;
        }

        storage[0] = m_opmode;
        // Info is stored big-endian: high byte first, low byte second.
        storage[1] = (byte) ((m_info & 0xff00) >> 8);
        storage[2] = (byte) ((m_info & 0x00ff) >> 0);
        return NumUtil.hex2String(storage);
    }

    @Override
    public String toString() {
        StringBuilder storage = new StringBuilder();
        String newline = Registry.getInstance().get("report.newline");
        storage.append("Operation mode: ");

        switch (m_opmode) {
            case AD_OPMOD_NORMAL:
                storage.append("normal");
                break;

            case AD_OPMOD_MASK_SPECIFIC:
                storage.append("normal + specific facilities");
                break;

            case AD_OPMOD_MAINTENANCE:
                storage.append("maintenance (offline)");
                break;

            case AD_OPMOD_CELLTEST:
                storage.append("cell test");
                break;

            case AD_OPMOD_TYPEAPPROVAL:
                storage.append("type approval");
                break;

            case (byte) (AD_OPMOD_TYPEAPPROVAL | AD_OPMOD_MASK_SPECIFIC):
                storage.append("type approval + specific facilities");
                break;
        }

        storage.append(newline);
        storage.append("Additional info: ");
        storage.append(newline);

        // Only bit 0 of the info value is examined; other bits are not reported.
        if ((m_info & AD_INFO_OFM_ACTIVATED) != 0) {
            storage.append(" - OFM to be activated by the ME");
        } else {
            storage.append(" - OFM to be disabled by the ME");
        }

        storage.append(newline);

        if (getSize() >= 4) {
            storage.append("Length of MNC in IMSI: ");
            storage.append(m_mncLength);
            storage.append(newline);
        }

        return storage.toString();
    }
}
