/*
 * Holds a recipient's names, birth date, company details, street address, region and country
 * codes, phone and email, and converts them to and from the JsonNode tree used by
 * SaferpayContainer subclasses. Each of the fourteen fields starts null. A field is filled by its
 * setter, by copying another instance, or by the JSON constructor, which sets only fields whose
 * key is present. toJsonNode writes back only non-null fields under the same key names, so reading
 * a node and writing it out again keeps the same set of keys. The date of birth is the one
 * non-string field, and it is parsed and formatted with the single pattern yyyy-MM-dd.
 */
package com.velneria.timapi.protocol.saferpay;

import com.velneria.timapi.protocol.JsonNode;
import com.velneria.timapi.protocol.SaferpayContainer;
import com.velneria.timapi.protocol.TimeDate;

public class DeliveryAddress extends SaferpayContainer
{
    /**
     * Null in any field means unset: the JSON constructor leaves a field null when its key is
     * absent, and toJsonNode omits the key for a null field.
     */
    private String m_FirstName = null;
    private String m_LastName = null;
    /**
     * Kept as a TimeDate rather than text; in JSON it travels only as a yyyy-MM-dd string, in both
     * directions.
     */
    private TimeDate m_DateOfBirth = null;
    private String m_Company = null;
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

    /**
     * Creates an address with every field null; calling toJsonNode on it yields a DeliveryAddress
     * node with no children.
     */
    public DeliveryAddress ()
    {
    }

    /**
     * Copies the base-class state first, then each field. The strings are immutable, so sharing
     * them cannot let one instance change the other, but the TimeDate is the same object in both
     * instances rather than a copy.
     */
    public DeliveryAddress (DeliveryAddress other)
    {
        super (other);
        m_FirstName = other.m_FirstName;
        m_LastName = other.m_LastName;
        m_DateOfBirth = other.m_DateOfBirth;
        m_Company = other.m_Company;
        m_Gender = other.m_Gender;
        m_LegalForm = other.m_LegalForm;
        m_Street = other.m_Street;
        m_Street2 = other.m_Street2;
        m_Zip = other.m_Zip;
        m_City = other.m_City;
        m_CountrySubdivisionCode = other.m_CountrySubdivisionCode;
        m_CountryCode = other.m_CountryCode;
        m_Phone = other.m_Phone;
        m_Email = other.m_Email;
    }

    /**
     * Every key is optional here: each is checked with jsonHasChild before it is read, so a
     * missing key leaves its field null. Values are cast to String, so the node must hold them as
     * strings.
     */
    public DeliveryAddress (JsonNode json)
    {
        if (jsonHasChild (json, "FirstName"))
        {
            m_FirstName = (String) jsonGetChild (json, "FirstName").getValue ();
        }

        if (jsonHasChild (json, "LastName"))
        {
            m_LastName = (String) jsonGetChild (json, "LastName").getValue ();
        }

        // The date arrives as text, a four-digit year, two-digit month and two-digit day joined by
        // hyphens, and is parsed with the same pattern toJsonNode uses to write it back.
        if (jsonHasChild (json, "DateOfBirth"))
        {
            m_DateOfBirth = new TimeDate ("yyyy-MM-dd", (String) jsonGetChild (json, "DateOfBirth").getValue ());
        }

        if (jsonHasChild (json, "Company"))
        {
            m_Company = (String) jsonGetChild (json, "Company").getValue ();
        }

        if (jsonHasChild (json, "Gender"))
        {
            m_Gender = (String) jsonGetChild (json, "Gender").getValue ();
        }

        if (jsonHasChild (json, "LegalForm"))
        {
            m_LegalForm = (String) jsonGetChild (json, "LegalForm").getValue ();
        }

        if (jsonHasChild (json, "Street"))
        {
            m_Street = (String) jsonGetChild (json, "Street").getValue ();
        }

        if (jsonHasChild (json, "Street2"))
        {
            m_Street2 = (String) jsonGetChild (json, "Street2").getValue ();
        }

        if (jsonHasChild (json, "Zip"))
        {
            m_Zip = (String) jsonGetChild (json, "Zip").getValue ();
        }

        if (jsonHasChild (json, "City"))
        {
            m_City = (String) jsonGetChild (json, "City").getValue ();
        }

        if (jsonHasChild (json, "CountrySubdivisionCode"))
        {
            m_CountrySubdivisionCode = (String) jsonGetChild (json, "CountrySubdivisionCode").getValue ();
        }

        if (jsonHasChild (json, "CountryCode"))
        {
            m_CountryCode = (String) jsonGetChild (json, "CountryCode").getValue ();
        }

        if (jsonHasChild (json, "Phone"))
        {
            m_Phone = (String) jsonGetChild (json, "Phone").getValue ();
        }

        if (jsonHasChild (json, "Email"))
        {
            m_Email = (String) jsonGetChild (json, "Email").getValue ();
        }

    }

    public String getFirstName ()
    {
        return m_FirstName;
    }

    public void setFirstName (String theFirstName)
    {
        m_FirstName = theFirstName;
    }

    public String getLastName ()
    {
        return m_LastName;
    }

    public void setLastName (String theLastName)
    {
        m_LastName = theLastName;
    }

    public TimeDate getDateOfBirth ()
    {
        return m_DateOfBirth;
    }

    public void setDateOfBirth (TimeDate theDateOfBirth)
    {
        m_DateOfBirth = theDateOfBirth;
    }

    public String getCompany ()
    {
        return m_Company;
    }

    public void setCompany (String theCompany)
    {
        m_Company = theCompany;
    }

    public String getGender ()
    {
        return m_Gender;
    }

    public void setGender (String theGender)
    {
        m_Gender = theGender;
    }

    public String getLegalForm ()
    {
        return m_LegalForm;
    }

    public void setLegalForm (String theLegalForm)
    {
        m_LegalForm = theLegalForm;
    }

    public String getStreet ()
    {
        return m_Street;
    }

    public void setStreet (String theStreet)
    {
        m_Street = theStreet;
    }

    public String getStreet2 ()
    {
        return m_Street2;
    }

    public void setStreet2 (String theStreet2)
    {
        m_Street2 = theStreet2;
    }

    public String getZip ()
    {
        return m_Zip;
    }

    public void setZip (String theZip)
    {
        m_Zip = theZip;
    }

    public String getCity ()
    {
        return m_City;
    }

    public void setCity (String theCity)
    {
        m_City = theCity;
    }

    public String getCountrySubdivisionCode ()
    {
        return m_CountrySubdivisionCode;
    }

    public void setCountrySubdivisionCode (String theCountrySubdivisionCode)
    {
        m_CountrySubdivisionCode = theCountrySubdivisionCode;
    }

    public String getCountryCode ()
    {
        return m_CountryCode;
    }

    public void setCountryCode (String theCountryCode)
    {
        m_CountryCode = theCountryCode;
    }

    public String getPhone ()
    {
        return m_Phone;
    }

    public void setPhone (String thePhone)
    {
        m_Phone = thePhone;
    }

    public String getEmail ()
    {
        return m_Email;
    }

    public void setEmail (String theEmail)
    {
        m_Email = theEmail;
    }

    /**
     * Builds a node named DeliveryAddress and adds one child per non-null field, in field
     * declaration order. Null fields produce no key, so passing this output to the JSON
     * constructor sets exactly the fields that were set here.
     */
    @Override
    public JsonNode toJsonNode ()
    {
        JsonNode ret = new JsonNode ("DeliveryAddress");
        if (m_FirstName != null)
        {
            jsonAddChild (ret, "FirstName", m_FirstName);
        }
        if (m_LastName != null)
        {
            jsonAddChild (ret, "LastName", m_LastName);
        }
        // Turned into text here because the JSON constructor expects the date as a yyyy-MM-dd
        // string, not as a TimeDate.
        if (m_DateOfBirth != null)
        {
            jsonAddChild (ret, "DateOfBirth", m_DateOfBirth.format ("yyyy-MM-dd"));
        }
        if (m_Company != null)
        {
            jsonAddChild (ret, "Company", m_Company);
        }
        if (m_Gender != null)
        {
            jsonAddChild (ret, "Gender", m_Gender);
        }
        if (m_LegalForm != null)
        {
            jsonAddChild (ret, "LegalForm", m_LegalForm);
        }
        if (m_Street != null)
        {
            jsonAddChild (ret, "Street", m_Street);
        }
        if (m_Street2 != null)
        {
            jsonAddChild (ret, "Street2", m_Street2);
        }
        if (m_Zip != null)
        {
            jsonAddChild (ret, "Zip", m_Zip);
        }
        if (m_City != null)
        {
            jsonAddChild (ret, "City", m_City);
        }
        if (m_CountrySubdivisionCode != null)
        {
            jsonAddChild (ret, "CountrySubdivisionCode", m_CountrySubdivisionCode);
        }
        if (m_CountryCode != null)
        {
            jsonAddChild (ret, "CountryCode", m_CountryCode);
        }
        if (m_Phone != null)
        {
            jsonAddChild (ret, "Phone", m_Phone);
        }
        if (m_Email != null)
        {
            jsonAddChild (ret, "Email", m_Email);
        }
        return ret;
    }
}
