/*
 * Serves as the base for EF_SMS records: it holds the message status, service center address,
 * message type indicator, header flag, protocol identifier and user data header elements in
 * protected fields for subclasses to encode. The constructor accepts only 176-byte records and
 * sets every field to a default through the setters. add2UDH builds the header list lazily and
 * keeps the header flag and length in step with it.
 */
package com.syvenia.gsm;

import java.util.Vector;

/**
 * The base class for encoding the content of the Elementary File EF_SMS.
 */

public abstract class SMS extends LinearFixedFile {

    // Status of the message
    public static final byte STATUS_FREESPACE = 0x00;
    /**
     * Status codes are odd except 0x00, so 0x00 alone marks a free record.
     */
    public static final byte STATUS_IN_READ = 0x01;
    public static final byte STATUS_IN_NOT_READ = 0x03;
    public static final byte STATUS_OUT_SENT = 0x05;
    public static final byte STATUS_OUT_NOT_SENT = 0x07;
    protected byte m_status;

    // Service Center Address
    protected Address m_sca;

    // Message Type Indicator
    protected static final byte MTI_SC2MS_SMS_DELIVER = 0x00;
    /**
     * The two directions reuse the values 0 to 2, so the meaning of m_mti depends on which way the
     * message travels.
     */
    protected static final byte MTI_SC2MS_SMS_SUBMIT_REPORT = 0x01;
    protected static final byte MTI_SC2MS_SMS_STATUS_REPORT = 0x02;
    protected static final byte MTI_MS2SC_SMS_DELIVER_REPORT = 0x00;
    protected static final byte MTI_MS2SC_SMS_SUBMIT = 0x01;
    protected static final byte MTI_MS2SC_SMS_COMMAND = 0x02;
    protected static final byte MTI_RESERVED = 0x03;
    protected byte m_mti;

    // TP-UDH present
    public static final byte UDHI_NO_HEADER = 0x00;
    /**
     * 0x40 is a single bit, the value kept in m_udhi once a header element is added.
     */
    public static final byte UDHI_HEADER_PRESENT = 0x40;
    protected byte m_udhi;

    // Protocol IDentifier
    public static final byte PID_NOT_IMPLEMENTED = 0x00;
    protected byte m_pid;

    // User Data with a Header
    protected Vector<SMSUserDataHeaderElement> m_udh;

    // The length of the User Data Header field
    protected int m_udhl;


    /**
     * Constructs a new object of type SMS with a given size.
     *
     * @param size	the size of a SMS record
     *
     * @throws Exception if the size does not match the standard size
     */
    public SMS(short size) throws Exception {
        super(size);

        // Records of any other length are rejected before any field is set.
        if (size != 176) {
            throw new Exception("SMS: the size of a record in EF_SMS is not standard.");
        }

        setStatus(STATUS_FREESPACE);
        // Each record gets its own new Address as the default service center.
        setSCA(new Address());
        setMTI(MTI_RESERVED);
        setUDHI(UDHI_NO_HEADER);
        setUDHL(0);
        setPID(PID_NOT_IMPLEMENTED);
    }

    /**
     * Established the status of the message.
     *
     * @param status	one of the values {STATUS_FREESPACE, STATUS_IN_READ, STATUS_IN_NOT_READ, STATUS_OUT_SENT, STATUS_OUT_NOT_SENT}
     */
    public void setStatus(byte status) {
        m_status = status;
    }

    /**
     * Establishes the Service Center Address.
     *
     * @param sca	the Service Center Address
     */
    public void setSCA(Address sca) {
        m_sca = sca;
    }

    /**
     * Establishes the Message Type Indicator.
     *
     * @param mti	the MTI
     */
    protected void setMTI(byte mti) {
        m_mti = mti;
    }

    /**
     * Establishes the Indicator of the presence of TP-UDH.
     *
     * @param udhi	one of the values {UDHI_NO_HEADER, UDHI_HEADER_PRESENT}
     */
    public void setUDHI(byte udhi) {
        m_udhi = udhi;
    }

    /**
     * Establishes the length of the User Data Header field.
     *
     * @param udhl	the length
     */
    public void setUDHL(int udhl) {
        m_udhl = udhl;
    }

    /**
     * Establishes the Protocol Identifier.
     *
     * @param pid	the PID
     */
    public void setPID(byte pid) {
        m_pid = pid;
    }

    /**
     * Adds another information element to the User Data Header field.
     *
     * @param e	the information element
     */
    public void add2UDH(SMSUserDataHeaderElement e) {
        // The first element creates the list and sets the header flag, so adding anything always
        // marks a header present.
        if (m_udh == null) {
            m_udhi = UDHI_HEADER_PRESENT;
            m_udh = new Vector<SMSUserDataHeaderElement>();
        }
        
        m_udh.add(e);
        // The length grows by each element's size from the 0 set in the constructor: elements of
        // sizes 5 and 6 give 11.
        m_udhl += e.getSize();
    }
}
