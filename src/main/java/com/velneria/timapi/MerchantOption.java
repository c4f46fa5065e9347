package com.velneria.timapi;

import com.velneria.timapi.constants.MerchantOptionType;

/**
 * The MerchantOption class represents the merchant option associated with the card's application.
 */
public class MerchantOption
{
    /**
     * Both fields are final and set once in the constructor. Neither is checked, so either may be
     * null.
     */
    private final MerchantOptionType type;
    private final String value;

    /**
     * Creates a MerchantOption object.
     *
     * @param type MerchantOptionType enumeration
     * @param value String representing merchant option associated with the card's application
     */
    public MerchantOption(MerchantOptionType type, String value)
    {
        this.type = type;
        this.value = value;
    }

    /**
     * Gets the MerchantOptionType enumeration.
     *
     * @return MerchantOptionType enumeration
     */
    public MerchantOptionType getType()
    {
        return type;
    }

    /**
     * Gets the String representing merchant option associated with the card's application.
     *
     * @return String representing merchant option associated with the card's application
     */
    public String getValue()
    {
        return value;
    }
}
