package com.velneria.timapi;

import com.velneria.timapi.constants.Reason;

/**
 * The ShowDialogResponse class contains the parameters for the response to the show dialog request.
 */
public class ShowDialogResponse
{
    private final Reason reason;
    private final String userInput;
    private final CardData cardData;

    /**
     * The values are stored as given. userInput and cardData may be null when nothing was entered
     * or read.
     */
    public ShowDialogResponse(Reason reason, String userInput, CardData cardData)
    {
        this.reason = reason;
        this.userInput = userInput;
        this.cardData = cardData;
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
     * Gets the user input from the keyboard.
     *
     * @return user input from the keyboard
     */
    public String getUserInput()
    {
        return userInput;
    }

    /**
     * Gets the CardData object containing the data information when a card was read by one of the card readers supported by the terminal application.
     *
     * @return CardData object
     */
    public CardData getCardData()
    {
        return cardData;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName());
        sb.append("(");
        // Null fields print as null, and cardData is rendered through its own toString.
        sb.append("reason=").append(reason);
        sb.append(" userInput=").append(userInput);
        sb.append(" cardData=").append(cardData);
        sb.append(")");
        return sb.toString();
    }
}
