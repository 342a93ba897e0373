/*
 * Holds the single byte of EF_PHASE. The constructor accepts only size 1, setPhase stores the
 * byte, and both toHex and toString render it.
 */
package com.syvenia.gsm;

import com.lormerio.util.NumUtil;
import com.syvenia.Registry;

/**
 * This class implements the file "EF_PHASE" (Phase identification).
 */
public class PHASE extends TransparentFile {

    // SIM phase
    private byte m_phase;

    /**
     * Constructs an object of type PHASE with the given size.
     *
     * @param size	the size of the file
     *
     * @throws Exception if the size does not match the standard size
     */
    public PHASE(int size) throws Exception {
        super(size);

        // Any size other than exactly one byte is rejected.
        if (getSize() != 1) {
            throw new Exception("PHASE: the size of the file EF_PHASE is not standard.");
        }
    }

    /**
     * Establishes the phase.
     *
     * @param phase	the phase
     */
    public void setPhase(byte phase) {
        // Until this is called, m_phase keeps Java's default 0.
        m_phase = phase;
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toHex()
     */
    @Override
    public String toHex() {
        return NumUtil.hex2String(m_phase);
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.TransparentFile#toString()
     */
    @Override
    public String toString() {
        // Reuses toHex, so the report shows the same hex text after the "0x" prefix.
        return "PHASE: 0x" + toHex() + Registry.getInstance().get("report.newline");
    }
}
