package com.velneria.timapi;

import com.velneria.timapi.constants.ImageFileFormat;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * An DisplayProductInfo class allows to configure or read out the information related to some product that is shown on the customer display.
 * 
 */

public class DisplayProductInfo {
	/**
	 * Raw data of the image.
	 */
	private byte[] _imageData = null;
	
	/**
	 * {@link ImageFileFormat} of the image in case of set operation
	 * and format of image which will be loaded in case of the get operation.
	 */
	private ImageFileFormat _imageFileFormat = ImageFileFormat.JPEG;
	
	/**
	 * Width of the image in pixels.
	 */
	private int _imageWidth = 0;
	
	/**
	 * Height of the image in pixels.
	 */
	private int _imageHeight = 0;
	
	/**
	 * Name of the product which is shown next to the image on the customer display. If empty, then no text will be shown.
	 */
	private String _productDisplayName = "";
	
	/**
	 * Background color of the image, white by default.
	 */
	private Color _backgroundColor = Color.WHITE;
	
	/**
	 * Default Constructor.
	 */
	public DisplayProductInfo()
	{
		
	}
	
	/**
	 * Copy constructor.
	 * @param that the instance to copy
	 */
	public DisplayProductInfo(DisplayProductInfo that)
	{
		// The image array is shared, not copied, so writing into the array returned by getValue
		// changes both instances. Color is immutable, so sharing it is harmless.
		this._imageData = that._imageData;
		this._imageFileFormat = that._imageFileFormat;
		this._imageWidth = that._imageWidth;
		this._imageHeight = that._imageHeight;
		this._productDisplayName = that._productDisplayName;
		this._backgroundColor = that._backgroundColor;
	}
	
	/**
	 * Returns the internal array itself. It is null until an image or value is set.
	 */
	public byte[] getValue() {
		return _imageData;
	}
	/**
	 * Setting raw data leaves width, height and format as they were; they must be kept matching by
	 * the caller.
	 */
	public void setValue(byte[] value) {
		this._imageData = value;
	}
	
	/**
	 * Gets the {@link ImageFileFormat} of the image.
	 * @return {@link ImageFileFormat} of the image in case of set operation
	 * and format of image which will be loaded in case of the get operation.
	 */
	public ImageFileFormat getImageFileFormat() {
		return _imageFileFormat;
	}
	/**
	 * Sets the {@link ImageFileFormat} of the image to be loaded to the terminal
	 * or format of image which was read out in case of the get operation.
	 * @param value {@link ImageFileFormat} of the image in case of set operation
	 * 			   and format of image which will be loaded in case of the get operation.
	 */
	public void setImageFileFormat(ImageFileFormat value) {
		this._imageFileFormat = value;
	}
	/**
	 * Image width.
	 * @return width, in pixels.
	 */
	public int getImageWidth() {
		return _imageWidth;
	}
	/**
	 * Set image width before the set operation.
	 * @param value width, in pixels.
	 */
	public void setImageWidth(int value) {
		this._imageWidth = value;
	}
	/**
	 * Image height.
	 * @return height, in pixels
	 */
	public int getImageHeight() {
		return _imageHeight;
	}
	/**
	 * Set image height before the set operation.
	 * @param value height, in pixels
	 */
	public void setImageHeight(int value) {
		this._imageHeight = value;
	}
	/**
	 * Name of the product which is shown next to the image on the customer display.
	 * @return name of the product which is shown next to the image on the customer display.
	 */
	public String getProductDisplayName() {
		return _productDisplayName;
	}
	/**
	 * @param value Name of the product which is shown next to the image on the customer display. If empty, then no text will be shown.
	 */
	public void setProductDisplayName(String value) {
		this._productDisplayName = value;
	}
	/**
	 * Background color of the image, white by default.
	 * @return background color of the image.
	 */
	public Color getBackgroundColor() {
		return _backgroundColor;
	}
	/**
	 * Set background color of the image, white by default.
	 * @param value background color
	 */
	public void setBackgroundColor(Color value) {
		this._backgroundColor = value;
	}
	
	/**
	 * Set image field and format (to send the image to terminal).
	 * @param image BufferedImage.
	 * @param imageFileFormat {@link ImageFileFormat} of the image.
	 */
	public void setImage(final BufferedImage image, final ImageFileFormat imageFileFormat) {
		// Both arguments are required. A null throws before any field is changed.
		if (image == null || imageFileFormat == null)
			throw new IllegalArgumentException();
		
        // The cast succeeds only for byte-backed rasters such as TYPE_3BYTE_BGR or TYPE_BYTE_GRAY.
        // Int-backed types like TYPE_INT_RGB throw ClassCastException here, before any field is
        // changed.
        final DataBufferByte buffer = (DataBufferByte) image.getRaster().getDataBuffer();
        // getData returns the raster's own pixel array, so later drawing on the image changes the
        // stored data. The bytes are in the raster's pixel layout, and the given format is stored
        // alongside unchecked.
        this._imageData = buffer.getData();
        this._imageWidth = image.getWidth();
        this._imageHeight = image.getHeight();
		this._imageFileFormat = imageFileFormat;
	}

	/**
	 * Set image field from file (to load the image to terminal)
	 * @param imageFileName path to a image from which the image is going to be loaded.
	 * @param imageFileFormat {@link ImageFileFormat} of the image.
	 * @throws IOException
	 */
	public void setImage(final String imageFileName, final ImageFileFormat imageFileFormat) throws IOException {
		final File imageFile = new File(imageFileName);
        // A missing or unreadable file throws IOException. A file no registered reader can decode
        // gives null, which setImage then rejects with IllegalArgumentException.
        final BufferedImage image = ImageIO.read(imageFile);
        setImage(image, imageFileFormat);
	}
}
