package com.velneria.timapi;

import com.velneria.timapi.constants.ImageFileFormat;
import com.velneria.timapi.constants.Reason;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * The ShowSignatureCaptureResponse class contains the parameters for the response to the signature capture request.
 */
public class ShowSignatureCaptureResponse
{
    private final Reason reason;
    private final ImageFileFormat imageFileFormat;
    private final int imageWidth;
    private final int imageHeight;
    private final byte[] imageData;
    private final Image image;

    
    /**
     * The image is decoded during construction. imageData must not be null, because
     * ByteArrayInputStream throws NullPointerException on null, and an IOException from decoding
     * propagates out of this constructor.
     */
    public ShowSignatureCaptureResponse(Reason reason, ImageFileFormat imageFileFormat, int imageWidth, int imageHeight, byte[] imageData)
        throws IOException
    {
        this.reason = reason;
        this.imageFileFormat = imageFileFormat;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        // The array is kept as given, not copied, and getImageData returns this same array.
        this.imageData = imageData;

        // image is null when ImageIO finds no registered reader for the bytes. The raw data stays
        // available through getImageData.
        this.image = createImageFromData();
    }


    /**
     * Gets the Reason enumeration specifying the result of the operation.
     *
     * @return Reason enumeration
     */
    public Reason getReason()
    {
        return reason;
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
        return imageData;
    }

    /**
     * This may return null when the data could not be decoded into an image.
     */
    public Image getImage()
    {
        return image;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        sb.append("reason=").append(reason);
        sb.append(" reason=").append(reason);
        sb.append(" imageFileFormat=").append(imageFileFormat);
        sb.append(" imageWidth=").append(imageWidth);
        sb.append(" imageHeight=").append(imageHeight);
        // Only the byte count is printed, not the data. For example, a 2048-byte array shows as
        // 2048 bytes, and a null array shows as 0 bytes.
        sb.append(" imageData=").append((imageData != null) ? imageData.length : 0).append(" bytes");
        sb.append(")");
        return sb.toString();
    }

    /**
     * This decodes imageData with ImageIO. It returns null when no reader recognizes the format
     * and rethrows any IOException from reading.
     */
    private Image createImageFromData()
        throws IOException
    {
        InputStream is = new ByteArrayInputStream(imageData);
        BufferedImage image;
        try
        {
            image = ImageIO.read(is);
        }
        catch(IOException ex)
        {
            is.close();
            throw ex;
        }
        if (image == null)
        {
            is.close();
        }
        return image;
    }
}
