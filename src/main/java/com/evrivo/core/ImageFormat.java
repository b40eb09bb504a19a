/*
 * Image formats paired with the numeric codes the engine reports; fromCode maps a code back and
 * throws RuntimeException for any unlisted code.
 */
package com.evrivo.core;

public enum ImageFormat
{

	PNG(0x0000), JPG(0x0001), SVG(0x0002), UNKNOWN(0xffff);

	private int code;

	ImageFormat(int code)
	{
		this.code = code;
	}

	public static ImageFormat fromCode(int code)
	{
		ImageFormat result = null;
		for (ImageFormat value : values())
		{
			if (value.code == code)
			{
				result = value;
				break;
			}
		}
		if (result == null)
			throw new RuntimeException("Undefined Image type");
		else
			return result;
	}
}
