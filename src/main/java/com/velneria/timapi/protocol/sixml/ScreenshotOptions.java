/*
 * Represents an option element with no fields: the XML constructor ignores its node's content, and
 * toXmlNode always yields a bare sixml:ScreenshotOptions element.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

public class ScreenshotOptions extends SixmlContainer {
    public ScreenshotOptions() {

    }

    public ScreenshotOptions(final ScreenshotOptions other) {
        super(other);


    }

    public ScreenshotOptions(final XmlNode nd) {


    }

    @Override
    public XmlNode toXmlNode() {
        return new XmlNode("sixml:ScreenshotOptions");
    }
}
