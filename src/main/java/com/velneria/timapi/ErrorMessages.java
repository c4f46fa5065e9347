package com.velneria.timapi;

import com.velneria.timapi.constants.ResultCode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is an internal interface to access the error messages contained
 * in errorMessages.csv.
 */
public class ErrorMessages {

    /** Key of the message used when no message exists for the requested language. */
    public static final String DEFAULT_LANGUAGE = "default";
    
    /** This is a map of each possible 'ResultCode' to a map of languages to String messages. */
    private static Map<ResultCode, Map<String, String>> messageMap = null;
    
    /** Don't allow this class to be initialised. */
    private ErrorMessages() {
        
    }
    
    /**
     * Retrieve the appropriate error message.
     * 
     * @param code The ResultCode representing this error message.
     * @param t The Terminal object which determines the language.
     * @return The String representation of this error message based on the
     * configured terminal's language.
     */
    public static String getErrorMessage(ResultCode code, Terminal t) {
        // Without config data the language is "", which matches no language key and so resolves to
        // the default message.
        if (t.getConfigData() == null) {
            return getErrorMessage(code, "");
        }
        return getErrorMessage(code, t.getConfigData().getLanguage());
    }
    
    /**
     * Retrieve the appropriate error message.
     * 
     * @param code The ResultCode representing this error message.
     * @param language The language code.
     * @return The String representation of this error message based on the
     * terminal's language.
     */
    public static String getErrorMessage(ResultCode code, String language) {
        // The map is built lazily on first use. This check is not synchronized, so concurrent
        // first calls may each build a map.
        if (messageMap == null) {
            loadMessageMap();
        }
        
        // This branch runs only if the map lost a code, since loadMessageMap puts an entry for
        // every ResultCode before parsing.
        if (!messageMap.containsKey(code))
            return "ErrorCode " + code;
        
        Map<String, String> languageMap = messageMap.get(code);
        if (languageMap.containsKey(language)) {
            return languageMap.get(language);
        } else {
            // This may return null when the code had no CSV row, or its row failed, because then
            // no default was stored.
            return languageMap.get(DEFAULT_LANGUAGE);
        }
    }
    
    /**
     * The errorMessages.csv file contains all possible error messages
     * which can then be displayed.
     *
     * Load this information and create a 'messageMap' which will
     * be used by getErrorMessage() to return a particular error message.
     */
    private static void loadMessageMap() {
        messageMap = new HashMap<ResultCode, Map<String, String>>();
        
        InputStream is = ErrorMessages.class.getResourceAsStream("/resources/errorMessages.csv");
        // Matches either a double-quoted field, where a backslash-escaped quote does not end the
        // field, or a run of characters up to the next comma. Commas inside quotes therefore stay
        // part of one field.
        Pattern pattern = Pattern.compile("\"(\\\\\"|[^\"])*\"|[^,]+");
        
        // Quick and dirty parse of the CSV file and then load data in 'messageMap'. The IDs in the
        // CSV file are the camel case forms of the names of the enumerations in ResultCode.
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        // Maps each camel-case CSV ID back to its ResultCode. Every code gets an empty language
        // map first, so a code with no CSV row still has an entry.
        Map<String, ResultCode> enumCodes = new HashMap<String, ResultCode>();
        for (ResultCode c : ResultCode.values()) {
            messageMap.put(c, new HashMap<String, String>());
            
            // Say the name of the enum is CARD_CANCEL. Map this to "cardCancel" by lower casing the
            // first word and capitalizing the first letter of each following word.
            StringBuilder sb = new StringBuilder();
            // The first word is lower-cased and later words become capital-first. For example
            // CARD_CANCEL gives "card" + "Cancel" = "cardCancel".
            String[] words = c.name().split("_");
            for (int i=0; i<words.length; i++) {
                if (i == 0)
                    sb.append(words[0].toLowerCase());
                else
                    sb.append(words[i].substring(0, 1).toUpperCase()).append(words[i].substring(1).toLowerCase());
            }
            enumCodes.put(sb.toString(), c);
        }
        
        try {
            // First line is the header line and contains a list of the languages
            // after the first two columns. Every further line gives an error ID in
            // the second column followed by the messages for each language.
            String identifier = r.readLine();
            List<String> language = null;
            
            while (identifier != null) {
                // Ignore any blank lines.
                if (identifier.isEmpty()) {
                    identifier = r.readLine();
                    continue;
                }
                
                // The first two columns are ignored in the header line.
                Matcher m = pattern.matcher(identifier);
                if (language == null) {
                    language = new ArrayList<String>();
                    // The header row also defines the order of languages. Every later row must
                    // list its messages in the same column order.
                    m.find(); // Throw away the first two columns, then add in
                    m.find(); // the languages.
                    while (m.find()) {
                        String field = convertField(m.group());
                        language.add(field);
                    }
                } else {
                    // The errorID is actually a ResultCode name so must perform a mapping of the errorID to a ResultCode enum.
                    m.find();
                    m.find();
                    // An ID that matches no ResultCode gives a null map here, and the line below
                    // turns that into an exception. That exception stops the load, and every row
                    // after it is skipped.
                    Map<String, String> languageMap = messageMap.get(enumCodes.get((convertField(m.group()))));
                    if (languageMap == null)
                        throw new IllegalArgumentException("errorMessages.csv contains invalid ID '" + convertField(m.group()) + "'");
                    boolean firstDescription = true;
                    for (String lang : language) {
                        // If a row has fewer fields than the header has languages, find() returns
                        // false and group() throws. That exception ends the load, and rows already
                        // read stay loaded.
                        m.find();
                        if (firstDescription) {
                            // The first language column is also stored under DEFAULT_LANGUAGE.
                            // This gives getErrorMessage a fallback for languages the CSV does not
                            // list.
                            languageMap.put(DEFAULT_LANGUAGE, convertField(m.group()));
                            firstDescription = false;
                        }
                        languageMap.put(lang, convertField(m.group()));
                    }
                }

                // Get the next line.
                identifier = r.readLine();
            }
        } catch (Exception ex) {
            // A parse or read failure is only printed. messageMap stays non-null and partly
            // filled, so there is no retry and missing codes fall back to "ErrorCode <code>".
            ex.printStackTrace();
        } finally {
            try {
                r.close();
            } catch (Exception ex) {
            }
        }
    }
    
    /**
     * Returns a String which has been formatted according to the errorMessage.csv
     * specification.
     * 
     * @param s The raw field as matched in the CSV line.
     * @return A String which has been formatted according to the errorMessage.csv
     * specification, or the given String unaltered if the String could not be converted.
     */
    private static String convertField(String s) {
        // Fields shorter than two characters, or not starting with a quote, are returned as
        // matched. A quoted field has its outer quotes removed and each \" turned into ".
        if (s.length() < 2)
            return s;
        
        if (s.charAt(0) != '"')
            return s;
        
        // For example the field "say \"hi\"", with its outer quotes, becomes: say "hi".
        return s.substring(1, s.length() - 1).replace("\\\"", "\"");
    }
}
