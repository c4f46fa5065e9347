/*
 * Wraps an ordered sequence of CommandResponse entries as a sixml:CommandResponseList element.
 * Each sixml:CommandResponse child is parsed into one entry, in the order returned, and toXmlNode
 * writes the entries back in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class CommandResponseList extends SixmlContainer
{
    private final List<CommandResponse> m_CommandResponse = new ArrayList<>();

    public CommandResponseList()
    {
        // default constructor
    }

    public CommandResponseList(CommandResponseList obj)
    {
        super(obj);
        for (CommandResponse cls : obj.m_CommandResponse)
        {
            // Each entry is copied with CommandResponse's copy constructor. Null entries are kept,
            // so the copy has the same size and positions.
            m_CommandResponse.add(cls != null ? new CommandResponse(cls) : null);
        }
    }

    public CommandResponseList(XmlNode node)
    {
        for (XmlNode item : xmlGetChildren(node, "sixml:CommandResponse"))
        {
            m_CommandResponse.add(new CommandResponse(item));
        }
    }

    public List<CommandResponse> getCommandResponse()
    {
        // Returns the live list, so changes made by callers show up in the next toXmlNode.
        return m_CommandResponse;
    }

    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:CommandResponseList");
        for (CommandResponse item : m_CommandResponse)
        {
            xmlAddChild(node, "sixml:CommandResponse", item);
        }
        return node;
    }
}
