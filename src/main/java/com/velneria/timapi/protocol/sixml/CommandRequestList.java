/*
 * Wraps an ordered sequence of CommandRequest entries as a sixml:CommandRequestList element. Each
 * sixml:CommandRequest child becomes one entry, in the order returned, and toXmlNode writes them
 * back in list order.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

import java.util.ArrayList;
import java.util.List;

public class CommandRequestList extends SixmlContainer
{
    private final List<CommandRequest> m_CommandRequest = new ArrayList<>();

    public CommandRequestList()
    {
        // default constructor
    }

    public CommandRequestList(CommandRequestList obj)
    {
        super(obj);
        for (CommandRequest cls : obj.m_CommandRequest)
        {
            // Each entry is copied with CommandRequest's copy constructor. Null entries are kept,
            // so positions match the source.
            m_CommandRequest.add(cls != null ? new CommandRequest(cls) : null);
        }
    }

    public CommandRequestList(XmlNode node)
    {
        for (XmlNode item : xmlGetChildren(node, "sixml:CommandRequest"))
        {
            m_CommandRequest.add(new CommandRequest(item));
        }
    }

    public List<CommandRequest> getCommandRequest()
    {
        // Returns the live list, not a copy, so callers add or remove requests directly.
        return m_CommandRequest;
    }

    @Override
    public XmlNode toXmlNode()
    {
        XmlNode node = new XmlNode("sixml:CommandRequestList");
        for (CommandRequest item : m_CommandRequest)
        {
            xmlAddChild(node, "sixml:CommandRequest", item);
        }
        return node;
    }
}
