/*
 * Holds one card command request and converts it to and from a sixml:CommandRequest element. The
 * XmlNode constructor reads each attribute or child only when it is present, and toXmlNode writes
 * only the fields that are non-null, so a missing item stays null after a round trip. The nested
 * PositiveAnswerList and CommandResources are built by their own XmlNode constructors and written
 * back through xmlAddChild. The copy constructor gives the copy its own nested objects but shares
 * the immutable String and Long values.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class CommandRequest extends SixmlContainer
{
    private Long                 m_OrderNumber       = null;                   // attribute
    private String               m_CardReader        = null;                   // attribute
    private String               m_CardCommand       = null;                   // node
    /**
     * Null means no sixml:PositiveAnswerList child is read or written; the same holds for
     * m_CommandResources below.
     */
    private PositiveAnswerList   m_PositiveAnswerList = null;
    private CommandResources     m_CommandResources  = null;

    public CommandRequest()
    {
        // default constructor
    }

    public CommandRequest(CommandRequest obj)
    {
        super(obj);
        m_OrderNumber = obj.m_OrderNumber;
        m_CardReader = obj.m_CardReader;
        m_CardCommand = obj.m_CardCommand;
        // Nested objects go through their own copy constructors, so changing the copy's lists or
        // resources does not touch the source. A null source field stays null.
        m_PositiveAnswerList = obj.m_PositiveAnswerList != null ? new PositiveAnswerList(obj.m_PositiveAnswerList)
                : null;
        m_CommandResources = obj.m_CommandResources != null ? new CommandResources(obj.m_CommandResources) : null;
    }

    public CommandRequest(XmlNode node)
    {
        if (xmlHasAttribute(node, "OrderNumber"))
        {
            // An empty attribute gives 0, not null, so OrderNumber="" is read as 0 and written
            // back as "0". Text that is not a decimal long makes Long.parseLong throw
            // NumberFormatException and stops construction.
            m_OrderNumber = (xmlGetAttribute(node, "OrderNumber").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "OrderNumber")));
        }
        if (xmlHasAttribute(node, "CardReader"))
        {
            m_CardReader = xmlGetAttribute(node, "CardReader");
        }
        if (xmlHasChild(node, "sixml:CardCommand"))
        {
            // Only the child's text content is kept as the command string.
            m_CardCommand = xmlGetChild(node, "sixml:CardCommand").getTextContent();
        }
        if (xmlHasChild(node, "sixml:PositiveAnswerList"))
        {
            m_PositiveAnswerList = new PositiveAnswerList(xmlGetChild(node, "sixml:PositiveAnswerList"));
        }
        if (xmlHasChild(node, "sixml:CommandResources"))
        {
            m_CommandResources = new CommandResources(xmlGetChild(node, "sixml:CommandResources"));
        }
    }

    public Long getOrderNumber()
    {
        return m_OrderNumber;
    }

    public void setOrderNumber(Long orderNumber)
    {
        m_OrderNumber = orderNumber;
    }

    public String getCardReader()
    {
        return m_CardReader;
    }

    public void setCardReader(String cardReader)
    {
        m_CardReader = cardReader;
    }

    public String getCardCommand()
    {
        return m_CardCommand;
    }

    public void setCardCommand(String cardCommand)
    {
        m_CardCommand = cardCommand;
    }

    public PositiveAnswerList getPositiveAnswerList()
    {
        return m_PositiveAnswerList;
    }

    public void setPositiveAnswerList(PositiveAnswerList positiveAnswerList)
    {
        m_PositiveAnswerList = positiveAnswerList;
    }

    public CommandResources getCommandResources()
    {
        return m_CommandResources;
    }

    public void setCommandResources(CommandResources commandResources)
    {
        m_CommandResources = commandResources;
    }

    @Override
    public XmlNode toXmlNode()
    {
        // Attributes are set first, then the children are added in a fixed order: CardCommand,
        // PositiveAnswerList, CommandResources. Each one is skipped when its field is null.
        XmlNode node = new XmlNode("sixml:CommandRequest");
        if (m_OrderNumber != null)
        {
            xmlSetAttribute(node, "OrderNumber", m_OrderNumber.toString());
        }
        if (m_CardReader != null)
        {
            xmlSetAttribute(node, "CardReader", m_CardReader);
        }
        if (m_CardCommand != null)
        {
            xmlAddChild(node, "sixml:CardCommand", m_CardCommand);
        }
        if (m_PositiveAnswerList != null)
        {
            xmlAddChild(node, "sixml:PositiveAnswerList", m_PositiveAnswerList);
        }
        if (m_CommandResources != null)
        {
            xmlAddChild(node, "sixml:CommandResources", m_CommandResources);
        }
        return node;
    }
}
