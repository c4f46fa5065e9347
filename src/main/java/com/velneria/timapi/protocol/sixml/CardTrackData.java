package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/** CardTrack data information. */
public class CardTrackData extends SixmlContainer {

    /**
     * The text value defaults to an empty string, not null, so a new object still has text content
     * to write.
     */
    private String m_value = "";
    private Long m_TrackNum = null;

    /** Constructs an empty object. */
    public CardTrackData() {

    }

    /** Constructs a copy. */
    public CardTrackData(final CardTrackData original) {
        super(original);

        // Both fields are immutable types, so copying the references is enough for an independent
        // copy.
        m_value = original.m_value;
        m_TrackNum = original.m_TrackNum;
    }

    /** Constructs a new object from the <tt>XmlNode</tt> passed as argument. */
    public CardTrackData(final XmlNode node) {
        super();

        // The element's text becomes the value. TrackNum is optional: an empty attribute gives 0,
        // and a missing one gives null.
        m_value = node.getTextContent();
        if (xmlHasAttribute(node, "TrackNum")) {
            m_TrackNum = (xmlGetAttribute(node, "TrackNum").isEmpty()) ? 0 : Long.parseLong(xmlGetAttribute(node, "TrackNum"));
        }

    }

    /** Returns the value. */
    public String getValue() {
        return m_value;
    }

    /** Sets the value passed as argument. */
    public void setValue(final String value) {
        this.m_value = value;
    }

    /** Returns the TrackNum attribute. */
    public Long getTrackNum() {
        return m_TrackNum;
    }

    /** Sets the TrackNum attribute to the value passed as argument. */
    public void setTrackNum(final Long TrackNum) {
        this.m_TrackNum = TrackNum;
    }

    /** Returns an XmlNode representation of this object. */
    @Override
    public XmlNode toXmlNode() {
        final XmlNode node = new XmlNode("sixml:CardTrackData");

        // Text content is always written, even when it is empty, while TrackNum is written only
        // when it is non-null.
        node.setTextContent(m_value);
        if (m_TrackNum != null) {
            xmlSetAttribute(node, "TrackNum", m_TrackNum.toString());
        }

        return node;
    }

}
