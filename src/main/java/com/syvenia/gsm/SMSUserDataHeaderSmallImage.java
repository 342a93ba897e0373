/*
 * Picture element for a 16x16 image with the small-picture identifier. Its report reads the
 * position at index 2 because getData puts the identifier and length bytes first.
 */
package com.syvenia.gsm;

import java.io.File;

public class SMSUserDataHeaderSmallImage extends SMSUserDataHeaderImage 
{
	public SMSUserDataHeaderSmallImage(int position, File source) throws Exception
	{
		super(SMSUserDataHeaderElement.IEI_SMALL_PICTURE, position, source, 16, 16);
	}

	@Override
	public String toString()
	{
		StringBuilder storage = new StringBuilder();
		byte[] data = getData();

		storage.append(" - type: image");
		storage.append(", size: 16x16");
		storage.append(", position: ");
		storage.append(data[2]);

		return storage.toString();
	}
}
