/*
 * Models sixml:LogOptions, which carries no data. The XmlNode constructor ignores its node, and
 * toXmlNode always returns an empty element with that name.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class LogOptions extends SixmlContainer {

    public LogOptions() {
        super();
    }

    public LogOptions(LogOptions sixmlObject) {
        super(sixmlObject);
    }

    public LogOptions(XmlNode data) {

    }

    @Override
    public XmlNode toXmlNode() {
        return new XmlNode("sixml:LogOptions");
    }

}
