/*
 * Holds the ordered Brand children of a sixml:BrandList element. The XmlNode constructor creates
 * one Brand per child, toXmlNode writes each back as a sixml:Brand child, and the copy constructor
 * deep-copies them.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class BrandList extends SixmlContainer
{  
    private final List<Brand> m_Brand = new ArrayList<>();

    public BrandList()
    {        
    }

    public BrandList(BrandList other)
    {        
        super(other);

        Brand toAddBrand;
        for (Brand elemBrand : other.m_Brand) 
        {
            // Null entries remain null. Each other Brand goes through Brand's copy constructor,
            // which in turn copies its Applications and CurrencyList.
            toAddBrand = (elemBrand != null) ?  (new Brand(elemBrand)) : null;
            m_Brand.add(toAddBrand);
        }
    }
    
    public BrandList(XmlNode node)
    {
        for(XmlNode elemNode : xmlGetChildren(node, "sixml:Brand"))
        {
            Brand toAddBrand;
            toAddBrand = new Brand(elemNode);
            m_Brand.add(toAddBrand);
        }
    }

    /**
     * This returns the list itself, so additions and removals made by callers change what
     * toXmlNode writes.
     */
    public List<Brand> getBrand()
    {
        return m_Brand;
    }
    
    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:BrandList");                

        for (Brand elem : m_Brand)
            xmlAddChild(node, "sixml:Brand", elem);
                
        return node;
    }
}
