/*
 * Serves as the base for record-based files: it keeps the size of one record as a short and makes
 * subclasses supply toHex and toString.
 */
package com.syvenia.gsm;

/**
 * This class is the base class for all the Linear Fixed Files such as EF_SMS, EF_SMSP, ...
 */
public abstract class LinearFixedFile {

    /**
     * Record size in bytes, set once by the constructor and never changed.
     */
    private short m_size;

    /**
     * Constructs a new object of type LinearFixedFile.
     *
     * @param size	the size of one record in the file
     */
    public LinearFixedFile(short size) {
        m_size = size;
    }

    /**
     * Returns the size of one record in the file.
     *
     * @return the size of one record in the file
     */
    protected short getSize() {
        // Subclasses such as SMS check it against their standard record size.
        return m_size;
    }

    /**
     * Returns a hexadecimal string which represents the object.
     *
     * @return a hexadecimal string which represents the object
     */
    public abstract String toHex();

    /**
     * Returns a human-readable string which represents the object.
     *
     * @return a human-readable string which represents the object
     */
    @Override
    public abstract String toString();
}
