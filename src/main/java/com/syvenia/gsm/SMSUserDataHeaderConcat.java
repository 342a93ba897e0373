/*
 * Builds the concatenated-message header element with three data bytes: reference, part count and
 * part number. Each is cast to a byte, so values above 255 wrap.
 */
package com.syvenia.gsm;

public class SMSUserDataHeaderConcat extends SMSUserDataHeaderElement 
{
	public SMSUserDataHeaderConcat(int reference, int size, int sequence)
	{
		super(SMSUserDataHeaderElement.IEI_CONCATENATED);

		byte[] data = new byte[3];
		data[0] = (byte) reference;
		data[1] = (byte) size;
		data[2] = (byte) sequence;

		setData(data);
	}

	@Override
	public String toString()
	{
		StringBuilder storage = new StringBuilder();
		byte[] data = getData();

		storage.append(" - type: concatenated message");
		storage.append(", reference: ");
		// getData puts the identifier and length bytes first, so reference sits at index 2, size
		// at 3 and sequence at 4.
		storage.append(data[2]);
		storage.append(", part: ");
		storage.append(data[4]);
		storage.append("/");
		storage.append(data[3]);

		return storage.toString();
	}
}
