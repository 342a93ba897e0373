/*
 * Reads an image file, rejects it with a warning and an exception unless its dimensions match
 * exactly, and packs it into a picture element. The element is a position byte followed by one bit
 * per pixel, row by row, most significant bit first.
 */
package com.syvenia.gsm;

import com.syvenia.LogManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class SMSUserDataHeaderImage extends SMSUserDataHeaderElement
{
	protected SMSUserDataHeaderImage(int iei, int position, File source, int width, int height) throws Exception
	{
		super(iei);

		BufferedImage image = ImageIO.read(source);
		if(image == null || image.getWidth() != width || image.getHeight() != height)
		{
			LogManager.getInstance().log
			(
				"warn", 
				"The size of the image '" + source.getPath() + "' is not " + width + "x" + height + ".", 
				true
			);
			throw new Exception("SMSUserDataHeaderImage: the file '" + source.getPath() + "' is not a " + width + "x" + height + " image.");
		}

		// Precedence makes this (width*height)/8, so 32x32 gives 1+128 bytes and 16x16 gives 1+32.
		byte[] data = new byte[1+(width*height>>3)];
		data[0] = (byte) position;

		// one bit per pixel, set for dark pixels
		for(int y=0; y<height; ++y)
		{
			for(int x=0; x<width; ++x)
			{
				int rgb = image.getRGB(x, y);
				int r = (rgb&0x00ff0000) >> 16;
				int g = (rgb&0x0000ff00) >> 8;
				int b = (rgb&0x000000ff) >> 0;
				// Gray is (r+2g+b)/4, and values below 143 count as dark. In a 16-wide image,
				// pixel x=9, y=1 lands in data[4] with mask 0x40.
				int gray = (r + g + g + b) >> 2;

				if(gray < 143) data[1+((x+y*width)>>3)] |= (1 << (7-(x&7)));
			}
		}

		setData(data);
	}

	@Override
	public String toString()
	{
		StringBuilder storage = new StringBuilder();
		byte[] data = getData();

		storage.append(" - type: image");
		storage.append(", position: ");
		storage.append(data[2]);

		return storage.toString();
	}
}
