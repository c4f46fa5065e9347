/*
 * Models a sixml:Basket element as an ordered list of Item children plus an optional
 * LoyaltyAuthResult child holding a number. The XmlNode constructor builds one Item per child,
 * toXmlNode emits the items and then the loyalty result, and the copy constructor deep-copies each
 * Item.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class Basket extends SixmlContainer
{  
    /**
     * This list is final and has no setter; getItem returns it directly, so callers add or remove
     * items on this list itself.
     */
    private final List<Item> m_Item = new ArrayList<>();
    private Long m_LoyaltyAuthResult = null;

    public Basket()
    {        
    }

    public Basket(Basket other)
    {        
        super(other);

        Item toAddItem;
        for (Item elemItem : other.m_Item) 
        {
            // Null entries stay null. Every other Item is rebuilt through its copy constructor, so
            // the copy shares no Item objects with the source.
            toAddItem = (elemItem != null) ?  (new Item(elemItem)) : null;
            m_Item.add(toAddItem);
        }
        m_LoyaltyAuthResult = other.m_LoyaltyAuthResult;
    }
    
    public Basket(XmlNode node)
    {
        for(XmlNode elemNode : xmlGetChildren(node, "sixml:Item"))
        {
            Item toAddItem;
            toAddItem = new Item(elemNode);
            m_Item.add(toAddItem);
        }

        if (xmlHasChild(node, "sixml:LoyaltyAuthResult"))
            m_LoyaltyAuthResult = (!xmlGetChild(node, "sixml:LoyaltyAuthResult").getTextContent().isEmpty()) ? Long.parseLong(xmlGetChild(node, "sixml:LoyaltyAuthResult").getTextContent()) : 0l;
    }

    public List<Item> getItem()
    {
        return m_Item;
    }

    public Long getLoyaltyAuthResult()
    {
        return m_LoyaltyAuthResult;
    }
    
    public void setLoyaltyAuthResult(Long value)
    {
        m_LoyaltyAuthResult = value;
    }
              
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:Basket");                

        for (Item elem : m_Item)
            xmlAddChild(node, "sixml:Item", elem);

        if (m_LoyaltyAuthResult != null)
            xmlAddChild(node, "sixml:LoyaltyAuthResult", m_LoyaltyAuthResult.toString());
                
        return node;
    }
}
