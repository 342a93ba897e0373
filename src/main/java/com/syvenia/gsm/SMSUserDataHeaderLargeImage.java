/*
 * Picture element for a 32x32 image with the large-picture identifier. Its report reads the
 * position at index 2 because getData puts the identifier and length bytes first.
 */
package com.syvenia.gsm;

import java.io.File;

public class SMSUserDataHeaderLargeImage extends SMSUserDataHeaderImage 
{
	public SMSUserDataHeaderLargeImage(int position, File source) throws Exception
	{
		super(SMSUserDataHeaderElement.IEI_LARGE_PICTURE, position, source, 32, 32);
	}

	@Override
	public String toString()
	{
		StringBuilder storage = new StringBuilder();
		byte[] data = getData();

		storage.append(" - type: image");
		storage.append(", size: 32x32");
		storage.append(", position: ");
		storage.append(data[2]);

		return storage.toString();
	}
}
