/*
 * Models a billing address in which every field is optional: the JsonNode constructor sets a field
 * only when its key is present, and toJsonNode writes a field only when it is non-null. Thirteen
 * fields are plain strings; the date of birth is a TimeDate that is parsed from and formatted to
 * the pattern yyyy-MM-dd, the only conversion the class performs. An empty node gives an object
 * with every field null, and a fresh object gives a node named BillingAddress with no children.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;
import com.velneria.timapi.protocol.TimeDate;

public class BillingAddress extends SaferpayContainer {

    //
    // Fields
    //
    private String m_FirstName = null;
    private String m_LastName = null;
    /**
     * The only field that is not a string; it is held as a TimeDate so callers work with a date
     * object rather than the yyyy-MM-dd text used in the node.
     */
    private TimeDate m_DateOfBirth = null;
    private String m_Company = null;
    /**
     * Gender and LegalForm are free strings here; this class enforces no set of allowed values.
     */
    private String m_Gender = null;
    private String m_LegalForm = null;
    private String m_Street = null;
    private String m_Street2 = null;
    private String m_Zip = null;
    private String m_City = null;
    private String m_CountrySubdivisionCode = null;
    private String m_CountryCode = null;
    private String m_Phone = null;
    private String m_Email = null;

    //
    // Constructors
    //
    public BillingAddress() {
    }

    public BillingAddress(BillingAddress obj) {
        super(obj);

        // Copy all fields
        m_FirstName = obj.m_FirstName;
        m_LastName = obj.m_LastName;
        // The TimeDate reference is assigned rather than rebuilt, so the copy and the source share
        // one date object; the other fields are immutable strings.
        m_DateOfBirth = obj.m_DateOfBirth;
        m_Company = obj.m_Company;
        m_Gender = obj.m_Gender;
        m_LegalForm = obj.m_LegalForm;
        m_Street = obj.m_Street;
        m_Street2 = obj.m_Street2;
        m_Zip = obj.m_Zip;
        m_City = obj.m_City;
        m_CountrySubdivisionCode = obj.m_CountrySubdivisionCode;
        m_CountryCode = obj.m_CountryCode;
        m_Phone = obj.m_Phone;
        m_Email = obj.m_Email;
    }

    /**
     * Each key is checked with jsonHasChild before it is read, so any subset of keys is accepted
     * and absent ones leave their field null.
     */
    public BillingAddress(JsonNode jsonNode) {
        if (jsonHasChild(jsonNode, "FirstName")) m_FirstName = (String) jsonGetChild(jsonNode, "FirstName").getValue();
        if (jsonHasChild(jsonNode, "LastName")) m_LastName = (String) jsonGetChild(jsonNode, "LastName").getValue();
        // The text is parsed with yyyy-MM-dd, the same pattern toJsonNode writes, so a value such
        // as 1985-03-09 becomes a TimeDate and is written back as 1985-03-09.
        if (jsonHasChild(jsonNode, "DateOfBirth")) m_DateOfBirth = new TimeDate("yyyy-MM-dd", (String) jsonGetChild(jsonNode, "DateOfBirth").getValue());
        if (jsonHasChild(jsonNode, "Company")) m_Company = (String) jsonGetChild(jsonNode, "Company").getValue();
        if (jsonHasChild(jsonNode, "Gender")) m_Gender = (String) jsonGetChild(jsonNode, "Gender").getValue();
        if (jsonHasChild(jsonNode, "LegalForm")) m_LegalForm = (String) jsonGetChild(jsonNode, "LegalForm").getValue();
        if (jsonHasChild(jsonNode, "Street")) m_Street = (String) jsonGetChild(jsonNode, "Street").getValue();
        // Street2 is read independently of Street; either may be present without the other.
        if (jsonHasChild(jsonNode, "Street2")) m_Street2 = (String) jsonGetChild(jsonNode, "Street2").getValue();
        if (jsonHasChild(jsonNode, "Zip")) m_Zip = (String) jsonGetChild(jsonNode, "Zip").getValue();
        if (jsonHasChild(jsonNode, "City")) m_City = (String) jsonGetChild(jsonNode, "City").getValue();
        // Both country codes are stored as given, with no check of their format or length.
        if (jsonHasChild(jsonNode, "CountrySubdivisionCode")) m_CountrySubdivisionCode = (String) jsonGetChild(jsonNode, "CountrySubdivisionCode").getValue();
        if (jsonHasChild(jsonNode, "CountryCode")) m_CountryCode = (String) jsonGetChild(jsonNode, "CountryCode").getValue();
        if (jsonHasChild(jsonNode, "Phone")) m_Phone = (String) jsonGetChild(jsonNode, "Phone").getValue();
        if (jsonHasChild(jsonNode, "Email")) m_Email = (String) jsonGetChild(jsonNode, "Email").getValue();
    }

    //
    // Getters and Setters
    //
    public String getFirstName() {
        return m_FirstName;
    }

    public void setFirstName(String value) {
        m_FirstName = value;
    }

    public String getLastName() {
        return m_LastName;
    }

    public void setLastName(String value) {
        m_LastName = value;
    }

    public TimeDate getDateOfBirth() {
        return m_DateOfBirth;
    }

    /**
     * Stores the given TimeDate reference; conversion to text happens only later, in toJsonNode.
     */
    public void setDateOfBirth(TimeDate value) {
        m_DateOfBirth = value;
    }

    public String getCompany() {
        return m_Company;
    }

    public void setCompany(String value) {
        m_Company = value;
    }

    public String getGender() {
        return m_Gender;
    }

    public void setGender(String value) {
        m_Gender = value;
    }

    public String getLegalForm() {
        return m_LegalForm;
    }

    public void setLegalForm(String value) {
        m_LegalForm = value;
    }

    public String getStreet() {
        return m_Street;
    }

    public void setStreet(String value) {
        m_Street = value;
    }

    public String getStreet2() {
        return m_Street2;
    }

    public void setStreet2(String value) {
        m_Street2 = value;
    }

    public String getZip() {
        return m_Zip;
    }

    public void setZip(String value) {
        m_Zip = value;
    }

    public String getCity() {
        return m_City;
    }

    public void setCity(String value) {
        m_City = value;
    }

    public String getCountrySubdivisionCode() {
        return m_CountrySubdivisionCode;
    }

    public void setCountrySubdivisionCode(String value) {
        m_CountrySubdivisionCode = value;
    }

    public String getCountryCode() {
        return m_CountryCode;
    }

    public void setCountryCode(String value) {
        m_CountryCode = value;
    }

    public String getPhone() {
        return m_Phone;
    }

    public void setPhone(String value) {
        m_Phone = value;
    }

    public String getEmail() {
        return m_Email;
    }

    public void setEmail(String value) {
        m_Email = value;
    }

    @Override
    public JsonNode toJsonNode() {
        // Children are added in the order the fields are declared, and a null field produces no
        // child at all.
        JsonNode jsonNode = new JsonNode("BillingAddress");

        // Add all fields
        if (m_FirstName != null) jsonAddChild(jsonNode, "FirstName", m_FirstName);
        if (m_LastName != null) jsonAddChild(jsonNode, "LastName", m_LastName);
        // The date is formatted on output rather than stored as text, and the pattern holds only
        // year, month and day, so no time of day is written.
        if (m_DateOfBirth != null) jsonAddChild(jsonNode, "DateOfBirth", m_DateOfBirth.format("yyyy-MM-dd"));
        if (m_Company != null) jsonAddChild(jsonNode, "Company", m_Company);
        if (m_Gender != null) jsonAddChild(jsonNode, "Gender", m_Gender);
        if (m_LegalForm != null) jsonAddChild(jsonNode, "LegalForm", m_LegalForm);
        if (m_Street != null) jsonAddChild(jsonNode, "Street", m_Street);
        if (m_Street2 != null) jsonAddChild(jsonNode, "Street2", m_Street2);
        if (m_Zip != null) jsonAddChild(jsonNode, "Zip", m_Zip);
        if (m_City != null) jsonAddChild(jsonNode, "City", m_City);
        if (m_CountrySubdivisionCode != null) jsonAddChild(jsonNode, "CountrySubdivisionCode", m_CountrySubdivisionCode);
        if (m_CountryCode != null) jsonAddChild(jsonNode, "CountryCode", m_CountryCode);
        if (m_Phone != null) jsonAddChild(jsonNode, "Phone", m_Phone);
        // Phone and Email pass through as stored, with no validation when reading or writing.
        if (m_Email != null) jsonAddChild(jsonNode, "Email", m_Email);

        return jsonNode;
    }

}
