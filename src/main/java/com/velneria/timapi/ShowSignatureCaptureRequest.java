package com.velneria.timapi;

import com.velneria.timapi.constants.BrandBarBrand;
import com.velneria.timapi.constants.BrandMode;
import com.velneria.timapi.constants.ImageFileFormat;
import com.velneria.timapi.constants.ResourceId;
import com.velneria.timapi.constants.Theme;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The ShowSignatureCaptureRequest class contains the parameters for a SignatureCapture request.
 */
public class ShowSignatureCaptureRequest
{
    /**
     * Defaults apply until a setter replaces them: no brands, ALL mode, white background, black
     * signature and watermark, PNG output at 200 by 150, EMPTY_DIALOG, a 60-second timeout and no
     * language.
     */
    private List<BrandBarBrand> brandBar = new ArrayList<>();
    private BrandMode brandMode = BrandMode.ALL;
    private Color backgroundColor = Color.white;
    private ImageFileFormat imageFileFormat = ImageFileFormat.PNG;
    /**
     * Default image size is 200 wide by 150 high.
     */
    private int imageFileWidth = 200;
    private int imageFileHeight = 150;
    private ResourceId resourceId = ResourceId.EMPTY_DIALOG;
    private Color signatureColor = Color.black;
    private Theme theme = Theme.SIX;
    private int timeout = 60;
    private String language = null;
    private Color watermarkColor = Color.black;
    private List<String> watermarkItems = new ArrayList<>();

    /**
     * Creates a ShowSignatureCaptureRequest object.
     */
    public ShowSignatureCaptureRequest()
    {
    }

    /**
     * Creates a ShowSignatureCaptureRequest object from the given ShowSignatureCaptureRequest object.
     *
     * @param showSignatureCaptureRequest ShowSignatureCaptureRequest object
     */
    public ShowSignatureCaptureRequest(ShowSignatureCaptureRequest showSignatureCaptureRequest)
    {
        // The list is copied. Colors, enums and the language string are shared with the source.
        this.brandBar = new ArrayList<>(showSignatureCaptureRequest.brandBar);
        this.brandMode = showSignatureCaptureRequest.brandMode;
        this.backgroundColor = showSignatureCaptureRequest.backgroundColor;
        this.imageFileFormat = showSignatureCaptureRequest.imageFileFormat;
        this.imageFileWidth = showSignatureCaptureRequest.imageFileWidth;
        this.imageFileHeight = showSignatureCaptureRequest.imageFileHeight;
        this.resourceId = showSignatureCaptureRequest.resourceId;
        this.signatureColor = showSignatureCaptureRequest.signatureColor;
        this.theme = showSignatureCaptureRequest.theme;
        this.timeout = showSignatureCaptureRequest.timeout;
        this.language = showSignatureCaptureRequest.language;
        this.watermarkColor = showSignatureCaptureRequest.watermarkColor;
        // watermarkItems already holds an empty list from its initializer, so addAll gives this
        // copy its own list.
        this.watermarkItems.addAll(showSignatureCaptureRequest.watermarkItems);
    }

    /**
     * Gets the list of BrandBarBrand enumerations specifying the brands to be displayed in the brand bar.
     *
     * @return list of BrandBarBrand enumerations
     */
    public List<BrandBarBrand> getBrandBar()
    {
        // This returns a copy. Changes take effect only through setBrandBar.
        return new ArrayList<>(brandBar);
    }

    /**
     * Sets the list of BrandBarBrand enumerations specifying the brands to be displayed in the brand bar.
     *
     * @param brandBar list of BrandBarBrand enumerations
     */
    public void setBrandBar(List<BrandBarBrand> brandBar)
    {
        // Copying keeps the caller's list independent. A null argument throws
        // NullPointerException.
        this.brandBar = new ArrayList<>(brandBar);
    }

    /**
     * Gets the BrandMode enumeration specifying whether to display all brands or only the selected one in the brand bar.
     * This property is ignored in case no brands are specified via setBrandBar(List).
     *
     * @return BrandMode enumeration
     */
    public BrandMode getBrandMode()
    {
        return brandMode;
    }

    /**
     * Sets the BrandMode enumeration specifying whether to display all brands or only the selected one in the brand bar.
     * This property is ignored in case no brands are specified via setBrandBar(List).
     *
     * @param brandMode BrandMode enumeration
     */
    public void setBrandMode(BrandMode brandMode)
    {
        // brandMode keeps a non-null value because it starts at ALL and null is rejected.
        if (brandMode == null)
        {
            throw new IllegalArgumentException();
        }
        this.brandMode = brandMode;
    }

    /**
     * Gets the java.awt.Color object specifying the background color Color for the drawing area (color code).
     *
     * @return java.awt.Color object
     */
    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    /**
     * Sets the java.awt.Color object specifying the background color Color for the drawing area (color code).
     *
     * @param backgroundColor java.awt.Color object
     */
    public void setBackgroundColor(Color backgroundColor)
    {
        // All three colors keep non-null values: each starts with a default and its setter rejects
        // null.
        if (backgroundColor == null)
        {
            throw new IllegalArgumentException();
        }
        this.backgroundColor = backgroundColor;
    }

    /**
     * Gets the ImageFileFormat enumeration specifying the file format
     *
     * @return ImageFileFormat enumeration
     */
    public ImageFileFormat getImageFileFormat()
    {
        return imageFileFormat;
    }

    /**
     * Sets the ImageFileFormat enumeration specifying the file format
     *
     * @param imageFileFormat ImageFileFormat enumeration
     */
    public void setImageFileFormat(ImageFileFormat imageFileFormat)
    {
        if (imageFileFormat == null)
        {
            throw new IllegalArgumentException();
        }
        this.imageFileFormat = imageFileFormat;
    }

    /**
     * Gets the int representing the width of the created file.
     *
     * @return int representing the width of the created file
     */
    public int getImageFileWidth()
    {
        return imageFileWidth;
    }

    /**
     * Sets the int representing the width of the created file.
     *
     * @param imageFileWidth int representing width of the created file
     */
    public void setImageFileWidth(int imageFileWidth)
    {
        // Zero is accepted and only negative values are rejected. There is no upper bound, and the
        // ratio to the height is not checked.
        if (imageFileWidth < 0)
        {
            throw new IllegalArgumentException();
        }
        this.imageFileWidth = imageFileWidth;
    }

    /**
     * Gets the int representing the height of the created file.
     *
     * @return int representing the height of the created file
     */
    public int getImageFileHeight()
    {
        return imageFileHeight;
    }

    /**
     * Sets the int representing the height of the created file.
     *
     * @param imageFileHeight int representing height of the created file
     */
    public void setImageFileHeight(int imageFileHeight)
    {
        // Zero is accepted and only negative values are rejected, as for the width.
        if (imageFileHeight < 0)
        {
            throw new IllegalArgumentException();
        }
        this.imageFileHeight = imageFileHeight;
    }

    /**
     * Gets the ResourceId enumeration specifying the resource ID to be displayed.
     *
     * @return ResourceId
     */
    public ResourceId getResourceId()
    {
        return resourceId;
    }

    /**
     * Sets the ResourceId enumeration specifying the resource ID to be displayed.
     *
     * @param resourceId ResourceId enumeration
     */
    public void setResourceId(ResourceId resourceId)
    {
        // This setter has no null check, so resourceId can become null, unlike the other enum
        // fields.
        this.resourceId = resourceId;
    }

    /**
     * Gets the java.awt.Color object specifying the color of the signature.
     *
     * @return java.awt.Color object
     */
    public Color getSignatureColor()
    {
        return signatureColor;
    }

    /**
     * Sets the java.awt.Color object specifying the color of the signature.
     *
     * @param signatureColor java.awt.Color object
     */
    public void setSignatureColor(Color signatureColor)
    {
        if (signatureColor == null)
        {
            throw new IllegalArgumentException();
        }
        this.signatureColor = signatureColor;
    }

    /**
     * Gets the Theme enumeration specifying the theme to be applied.
     *
     * @return Theme enumeration
     */
    public Theme getTheme()
    {
        return theme;
    }

    /**
     * Sets the Theme enumeration specifying the theme to be applied.
     *
     * @param theme Theme enumeration
     */
    public void setTheme(Theme theme)
    {
        if (theme == null)
        {
            throw new IllegalArgumentException();
        }
        this.theme = theme;
    }

    /**
     * Gets the int representing timeout (in seconds) specifying how long to wait before the operation will be aborted.
     *
     * @return int representing timeout
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Sets the int representing timeout (in seconds) specifying how long to wait before the operation will be aborted.
     *
     * @param timeout int representing timeout
     */
    public void setTimeout(int timeout)
    {
        // Zero is accepted and only negative values are rejected.
        if (timeout < 0)
        {
            throw new IllegalArgumentException();
        }
        this.timeout = timeout;
    }

    /**
     * Gets the String representing language (IETF language tag) specifying the language for text entry.
     *
     * @return String representing language for text entry
     */
    public String getLanguage()
    {
        return language;
    }

    /**
     * Sets the String representing language (IETF language tag) specifying the language for text entry.
     *
     * @param language String representing language for text entry
     */
    public void setLanguage(String language)
    {
        // Null is allowed and is the default.
        this.language = language;
    }

    /**
     * Gets the java.awt.Color object specifying the color for watermark text.
     *
     * @return java.awt.Color object
     */
    public Color getWatermarkColor()
    {
        return watermarkColor;
    }

    /**
     * Sets the java.awt.Color object specifying the color for watermark text.
     *
     * @param watermarkColor java.awt.Color object
     */
    public void setWatermarkColor(Color watermarkColor)
    {
        if (watermarkColor == null)
        {
            throw new IllegalArgumentException();
        }
        this.watermarkColor = watermarkColor;
    }

    /**
     * Gets a list of String representing the text for a watermark (items). The lines will be separated by the service.
     *
     * @return a list of String representing the text for a watermark
     */
    public List<String> getWatermarkItems()
    {
        // This returns a copy, so edits take effect only through setWatermarkItems.
        return new ArrayList<>(watermarkItems);
    }

    /**
     * Sets the list of String representing the text for a watermark (items). The lines will be separated by the service.
     *
     * @param watermarkItems a list of String representing the text for a watermark
     */
    public void setWatermarkItems(List<String> watermarkItems)
    {
        // The list is copied. A null argument throws NullPointerException from the ArrayList
        // constructor.
        this.watermarkItems = new ArrayList<>(watermarkItems);
    }
}
