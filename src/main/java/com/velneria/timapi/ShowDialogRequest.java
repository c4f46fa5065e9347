package com.velneria.timapi;

import com.velneria.timapi.constants.BrandBarBrand;
import com.velneria.timapi.constants.BrandMode;
import com.velneria.timapi.constants.ResourceId;
import com.velneria.timapi.constants.ResourceParameterType;
import com.velneria.timapi.constants.Theme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ShowDialogRequest class contains the parameters for a show dialog request used with the following method calls:
 * <br/>- P39 (create a ShowDialogRequest object and assign the values to it using the setter methods)
 * <br/>- P40 (only create a ShowDialogRequest object but do not assign values to it)
 */
public class ShowDialogRequest {
    /**
     * Defaults apply until a setter replaces them: an empty brand bar, BrandMode.ALL,
     * WELCOME_CARD, a 60-second timeout and no language. For P40 the object is used with these
     * defaults.
     */
    private List<BrandBarBrand> brandBar = new ArrayList<>();
    private BrandMode brandMode = BrandMode.ALL;
    private ResourceId resourceId = ResourceId.WELCOME_CARD;
    private Theme theme = Theme.SIX;
    private int timeout = 60;
    /**
     * Null is the default and stays allowed, since setLanguage does not check its argument.
     */
    private String language = null;
    private Map<Integer, String> placeholderItems = new HashMap<>();
    private Map<ResourceParameterType, String> resourceParameters = new HashMap<>();

    /**
     * Creates a ShowDialogRequest object.
     */
    public ShowDialogRequest() {}

    /**
     * Creates a ShowDialogRequest object from the given ShowDialogRequest object.
     *
     * @param showDialogRequest ShowDialogRequest object
     */
    public ShowDialogRequest(ShowDialogRequest showDialogRequest) {
        // Collections are copied so that the new request and the source can be changed
        // independently. Enum and String values are shared.
        this.brandBar = new ArrayList<>(showDialogRequest.brandBar);
        this.brandMode = showDialogRequest.brandMode;
        this.resourceId = showDialogRequest.resourceId;
        this.theme = showDialogRequest.theme;
        this.timeout = showDialogRequest.timeout;
        this.language = showDialogRequest.language;
        this.placeholderItems = new HashMap<>(showDialogRequest.placeholderItems);
        // resourceParameters already holds an empty map from its initializer, so putAll yields a
        // separate copy like the HashMap copies above.
        this.resourceParameters.putAll(showDialogRequest.resourceParameters);

    }

    /**
     * Gets the list of BrandBarBrand enumerations specifying the brands to be displayed in the brand bar.
     *
     * @return list of BrandBarBrand enumerations
     */
    public List<BrandBarBrand> getBrandBar() {
        // This returns a copy. Editing it has no effect until it is passed back through
        // setBrandBar.
        return new ArrayList<>(brandBar);
    }

    /**
     * Sets the list of BrandBarBrand enumerations specifying the brands to be displayed in the brand bar.
     *
     * @param brandBar list of BrandBarBrand enumerations
     */
    public void setBrandBar(List<BrandBarBrand> brandBar) {
        // Copying keeps the caller's list and this request independent. A null argument throws
        // NullPointerException from the ArrayList constructor.
        this.brandBar = new ArrayList<>(brandBar);
    }

    /**
     * Gets the BrandMode enumeration specifying whether to display all brands or only the selected one in the brand bar.
     * This property is ignored in case no brands are specified via setBrandBar(List).
     *
     * @return BrandMode enumeration
     */
    public BrandMode getBrandMode() {
        return brandMode;
    }

    /**
     * Sets the BrandMode enumeration specifying whether to display all brands or only the selected one in the brand bar.
     * This property is ignored in case no brands are specified via setBrandBar(List).
     *
     * @param brandMode BrandMode enumeration
     */
    public void setBrandMode(BrandMode brandMode) {
        // brandMode always keeps a non-null value, because it starts at ALL and null is rejected
        // here.
        if (brandMode == null) {
            throw new IllegalArgumentException();
        }
        this.brandMode = brandMode;
    }

    /**
     * Gets the ResourceId enumeration specifying the resource ID to be displayed.
     *
     * @return ResourceId enumeration
     */
    public ResourceId getResourceId() {
        return resourceId;
    }

    /**
     * Sets the ResourceId enumeration specifying the resource ID to be displayed.
     *
     * @param resourceId ResourceId enumeration
     */
    public void setResourceId(ResourceId resourceId) {
        // Unlike brandMode and theme, this setter has no null check, so resourceId can become
        // null.
        this.resourceId = resourceId;
    }

    /**
     * Gets the Theme enumeration specifying the theme to be applied.
     *
     * @return Theme enumeration
     */
    public Theme getTheme() {
        return theme;
    }

    /**
     * Sets the Theme enumeration specifying the theme to be applied.
     *
     * @param theme Theme enumeration
     */
    public void setTheme(Theme theme) {
        // theme always keeps a non-null value, because it starts with a default and null is
        // rejected here.
        if (theme == null) {
            throw new IllegalArgumentException();
        }
        this.theme = theme;
    }

    /**
     * Gets the int representing timeout (in seconds) specifying how long to wait before the operation will be aborted.
     *
     * @return int representing timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the int representing timeout (in seconds) specifying how long to wait before the operation will be aborted.
     *
     * @param timeout int representing timeout
     */
    public void setTimeout(int timeout) {
        // Zero is accepted and only negative values are rejected. There is no upper bound.
        if (timeout < 0) {
            throw new IllegalArgumentException();
        }
        this.timeout = timeout;
    }

    /**
     * Gets the language (IETF language tag) specifying the language for text entry.
     *
     * @return language for text entry
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the language (IETF language tag) specifying the language for text entry.
     *
     * @param language language for text entry
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Gets the item list for the position info (placeholder).
     *
     * @return Map with keys (placeholders) and entries (value)
     */
    public Map<Integer, String> getPlaceholderItems() {
        // This returns a copy, so edits take effect only through setPlaceholderItems.
        return new HashMap<>(placeholderItems);
    }

    /**
     * Sets the item list for the position info (placeholder).
     *
     * @param placeholderItems Map with keys (placeholders) and entries (value)
     */
    public void setPlaceholderItems(Map<Integer, String> placeholderItems) {
        // The map is copied. A null argument throws NullPointerException.
        this.placeholderItems = new HashMap<>(placeholderItems);
    }

    /**
     * Gets the ResourceParameterType object containing the resource parameter to be replaced.
     *
     * @return ResourceParameterType object
     */
    public Map<ResourceParameterType, String> getResourceParameters() {
        // This returns the internal map itself, unlike the other collection getters, so changes
        // made by the caller go directly into this request.
        return resourceParameters;
    }

    /**
     * Sets the ResourceParameterType object containing the resource parameter to be replaced.
     *
     * @param resourceParameters ResourceParameterType object
     */
    public void setResourceParameters(Map<ResourceParameterType, String> resourceParameters) {
        // The map is copied, so later changes to the caller's map do not reach this request. Null
        // throws NullPointerException.
        this.resourceParameters = new HashMap<>(resourceParameters);
    }
}
