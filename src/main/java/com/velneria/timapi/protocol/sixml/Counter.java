/*
 * Holds one counter entry and converts it to and from a sixml:Counter element. An entry has two
 * strings, four numeric attributes and a list of Total children. Counters builds its list from
 * sixml:Counter children, and each Counter in turn builds its Total entries from sixml:Total
 * children. Attributes are read only when present and written only when non-null, and the Totals
 * are written in list order after all the attributes. The copy constructor copies each Total
 * through its own copy constructor, so the two lists share no elements.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class Counter extends SixmlContainer
{
    private String m_BrandName       = null;   // attribute
    private String m_PaymentProtocol = null;   // attribute
    private Long   m_AcqId           = null;   // attribute
    private Long   m_Count           = null;   // attribute
    private Long   m_CountDcc        = null;   // attribute
    private Long   m_CountForeign    = null;   // attribute
    private final List<Total> m_Total = new ArrayList<>();

    public Counter()
    {
        // default constructor
    }

    public Counter(Counter obj)
    {
        super(obj);
        m_BrandName = obj.m_BrandName;
        m_PaymentProtocol = obj.m_PaymentProtocol;
        m_AcqId = obj.m_AcqId;
        m_Count = obj.m_Count;
        m_CountDcc = obj.m_CountDcc;
        m_CountForeign = obj.m_CountForeign;
        // Null Total entries are kept as null, so the copied list keeps the same positions as the
        // source.
        for (Total cls : obj.m_Total)
        {
            m_Total.add(cls != null ? new Total(cls) : null);
        }
    }

    public Counter(XmlNode node)
    {
        if (xmlHasAttribute(node, "BrandName"))
        {
            m_BrandName = xmlGetAttribute(node, "BrandName");
        }
        if (xmlHasAttribute(node, "PaymentProtocol"))
        {
            m_PaymentProtocol = xmlGetAttribute(node, "PaymentProtocol");
        }
        if (xmlHasAttribute(node, "AcqId"))
        {
            // An empty attribute yields 0, not null: AcqId="" becomes 0 and is later written as
            // "0". Text that is not a decimal long makes Long.parseLong throw
            // NumberFormatException. Count, CountDcc and CountForeign follow the same rule.
            m_AcqId = (xmlGetAttribute(node, "AcqId").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "AcqId")));
        }
        if (xmlHasAttribute(node, "Count"))
        {
            m_Count = (xmlGetAttribute(node, "Count").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "Count")));
        }
        if (xmlHasAttribute(node, "CountDcc"))
        {
            m_CountDcc = (xmlGetAttribute(node, "CountDcc").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "CountDcc")));
        }
        if (xmlHasAttribute(node, "CountForeign"))
        {
            m_CountForeign = (xmlGetAttribute(node, "CountForeign").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "CountForeign")));
        }
        // Every sixml:Total child is parsed, and the order returned by xmlGetChildren is kept in
        // the list.
        for (XmlNode item : xmlGetChildren(node, "sixml:Total"))
        {
            m_Total.add(new Total(item));
        }
    }

    public String getBrandName()
    {
        return m_BrandName;
    }

    public void setBrandName(String brandName)
    {
        m_BrandName = brandName;
    }

    public String getPaymentProtocol()
    {
        return m_PaymentProtocol;
    }

    public void setPaymentProtocol(String paymentProtocol)
    {
        m_PaymentProtocol = paymentProtocol;
    }

    public Long getAcqId()
    {
        return m_AcqId;
    }

    public void setAcqId(Long acqId)
    {
        m_AcqId = acqId;
    }

    public Long getCount()
    {
        return m_Count;
    }

    public void setCount(Long count)
    {
        m_Count = count;
    }

    public Long getCountDcc()
    {
        return m_CountDcc;
    }

    public void setCountDcc(Long countDcc)
    {
        m_CountDcc = countDcc;
    }

    public Long getCountForeign()
    {
        return m_CountForeign;
    }

    public void setCountForeign(Long countForeign)
    {
        m_CountForeign = countForeign;
    }

    public List<Total> getTotal()
    {
        // Returns the live list, so Totals added or removed by callers are written by the next
        // toXmlNode.
        return m_Total;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Attributes are set in a fixed order, each skipped when null. All Total children are then
        // added in list order.
        XmlNode node = new XmlNode("sixml:Counter");
        if (m_BrandName != null)
        {
            xmlSetAttribute(node, "BrandName", m_BrandName);
        }
        if (m_PaymentProtocol != null)
        {
            xmlSetAttribute(node, "PaymentProtocol", m_PaymentProtocol);
        }
        if (m_AcqId != null)
        {
            xmlSetAttribute(node, "AcqId", m_AcqId.toString());
        }
        if (m_Count != null)
        {
            xmlSetAttribute(node, "Count", m_Count.toString());
        }
        if (m_CountDcc != null)
        {
            xmlSetAttribute(node, "CountDcc", m_CountDcc.toString());
        }
        if (m_CountForeign != null)
        {
            xmlSetAttribute(node, "CountForeign", m_CountForeign.toString());
        }
        for (Total item : m_Total)
        {
            xmlAddChild(node, "sixml:Total", item);
        }
        return node;
    }
}
