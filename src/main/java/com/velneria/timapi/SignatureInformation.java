package com.velneria.timapi;

import com.velneria.timapi.constants.ImageFileFormat;

/**
 * The SignatureInformation class contains signature information
  */
public class SignatureInformation
{
    private final ImageFileFormat imageFileFormat;
    private final int imageWidth;
    private final int imageHeight;
    private final byte[] imageData;

    
    /**
     * All values are stored unchecked, and imageData is kept as the same array. No image is
     * decoded here, so width, height and format are not checked against the bytes.
     */
    public SignatureInformation(ImageFileFormat imageFileFormat, int imageWidth, int imageHeight, byte[] imageData)
    {
        this.imageFileFormat = imageFileFormat;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageData = imageData;
    }

    /**
     * Gets the ImageFileFormat object specifying the file format.
     *
     * @return ImageFileFormat object
     */
    public ImageFileFormat getImageFileFormat()
    {
        return imageFileFormat;
    }

    /**
     * Gets the int representing the width of the created file.
     *
     * @return int representing the width of the created file
     */
    public int getImageWidth()
    {
        return imageWidth;
    }

    /**
     * Gets the int representing the height of the created file.
     *
     * @return int representing the height of the created file
     */
    public int getImageHeight()
    {
        return imageHeight;
    }

    /**
     * Gets the Byte array containing the signature file in the specified file format (ShowSignatureCaptureRequest.imageFileFormat).
     *
     * @return byte array containing the signature file
     */
    public byte[] getImageData()
    {
        // This returns the stored array itself, so changes made by the caller alter this object's
        // data.
        return imageData;
    }
}
