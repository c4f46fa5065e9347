/*
 * Represents a set of counters as a sixml:Counters element. It has a type string, two numeric
 * sequence attributes and a list of Counter children. Parsing reads attributes only when present
 * and turns every sixml:Counter child into a Counter, which in turn parses its own Total children.
 * toXmlNode writes the non-null attributes and then every Counter in list order. The copy
 * constructor duplicates the whole Counter tree.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class Counters extends SixmlContainer
{
    private String m_CounterType      = null;   // attribute
    private Long   m_ActSeqCounter    = null;   // attribute
    private Long   m_PeriodSeqCounter = null;   // attribute
    private final List<Counter> m_Counter = new ArrayList<>();

    public Counters()
    {
        // default constructor
    }

    public Counters(Counters obj)
    {
        super(obj);
        m_CounterType = obj.m_CounterType;
        m_ActSeqCounter = obj.m_ActSeqCounter;
        m_PeriodSeqCounter = obj.m_PeriodSeqCounter;
        for (Counter cls : obj.m_Counter)
        {
            // Each Counter is copied with its copy constructor, which also copies its Totals. Null
            // entries stay null.
            m_Counter.add(cls != null ? new Counter(cls) : null);
        }
    }

    public Counters(XmlNode node)
    {
        if (xmlHasAttribute(node, "CounterType"))
        {
            m_CounterType = xmlGetAttribute(node, "CounterType");
        }
        if (xmlHasAttribute(node, "ActSeqCounter"))
        {
            // An empty attribute yields 0, not null, so ActSeqCounter="" reads as 0 and is written
            // back as "0". PeriodSeqCounter below works the same way, and non-numeric text throws
            // NumberFormatException.
            m_ActSeqCounter = (xmlGetAttribute(node, "ActSeqCounter").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "ActSeqCounter")));
        }
        if (xmlHasAttribute(node, "PeriodSeqCounter"))
        {
            m_PeriodSeqCounter = (xmlGetAttribute(node, "PeriodSeqCounter").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PeriodSeqCounter")));
        }
        for (XmlNode item : xmlGetChildren(node, "sixml:Counter"))
        {
            m_Counter.add(new Counter(item));
        }
    }

    public String getCounterType()
    {
        return m_CounterType;
    }

    public void setCounterType(String counterType)
    {
        m_CounterType = counterType;
    }

    public Long getActSeqCounter()
    {
        return m_ActSeqCounter;
    }

    public void setActSeqCounter(Long actSeqCounter)
    {
        m_ActSeqCounter = actSeqCounter;
    }

    public Long getPeriodSeqCounter()
    {
        return m_PeriodSeqCounter;
    }

    public void setPeriodSeqCounter(Long periodSeqCounter)
    {
        m_PeriodSeqCounter = periodSeqCounter;
    }

    public List<Counter> getCounter()
    {
        // Returns the live list, not a copy, so callers change the Counters in place.
        return m_Counter;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Attributes come first, each skipped when null. The Counter children follow in list
        // order.
        XmlNode node = new XmlNode("sixml:Counters");
        if (m_CounterType != null)
        {
            xmlSetAttribute(node, "CounterType", m_CounterType);
        }
        if (m_ActSeqCounter != null)
        {
            xmlSetAttribute(node, "ActSeqCounter", m_ActSeqCounter.toString());
        }
        if (m_PeriodSeqCounter != null)
        {
            xmlSetAttribute(node, "PeriodSeqCounter", m_PeriodSeqCounter.toString());
        }
        for (Counter item : m_Counter)
        {
            xmlAddChild(node, "sixml:Counter", item);
        }
        return node;
    }
}
