/*
 * Holds an image's format, width and height, built from the engine's int array read as format
 * code, width, height.
 */
package com.evrivo.core;

public final class ImageInfo
{
	public final int width;
	public final int height;
	public final ImageFormat imageFormat;

	private ImageInfo(ImageFormat imageFormat, int width, int height)
	{
		this.imageFormat = imageFormat;
		this.width = width;
		this.height = height;
	}

	public ImageInfo(int[] info)
	{
		this(ImageFormat.fromCode(info[0]), info[1], info[2]);
	}
}
