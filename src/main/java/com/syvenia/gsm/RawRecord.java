/*
 * Wraps a fixed content string for one record of a linear fixed file; toHex and toString both
 * return the constructor's string unchanged.
 */
package com.syvenia.gsm;

/**
 * This class represents the raw content of a Linear Fixed File.
 */
public class RawRecord extends LinearFixedFile {

    /**
     * Record content as text, stored and returned without any conversion.
     */
    private String m_data;

    /**
     * Constructs a new object of type RawRecord with a given content.
     *
     * @param size	the size of the record
     * @param data	the content of the record
     */
    public RawRecord(short size, String data) {
        super(size);

        // Not compared with the record size passed to the superclass.
        m_data = data;
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.LinearFixedFile#toHex()
     */
    @Override
    public String toHex() {
        return m_data;
    }

    /* (non-Javadoc)
     * @see com.syvenia.gsm.LinearFixedFile#toString()
     */
    @Override
    public String toString() {
        return m_data;
    }
}
