package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlContainer;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Holds the optional attributes of a sixml:PpInfo element. Every field stays null until read or
 * set, and a null field is left out when serialized.
 */
public class PpInfo extends SixmlContainer
{
	private String m_PaymentProtocol = null;
	private Long m_PpEp2TransSeqCntOrig = null;

	private Long m_PpEp2TransSeqCnt = null;

	private Long m_PpEp2AuthReslt = null;

	private String m_PpEp2AuthRespC = null;

	/**
	 * Deserialize an element of type PpInfo from an XML-Node.
	 */
	public PpInfo(XmlNode node)
	{
		super();
		if (xmlHasAttribute(node, "PaymentProtocol"))
			m_PaymentProtocol = xmlGetAttribute(node, "PaymentProtocol");
		// An empty attribute reads as 0, not null, so writing it back gives "0" rather than "".
		// Text that is not a decimal number, or is outside the range of long, makes Long.parseLong
		// throw NumberFormatException, and construction fails.
		if (xmlHasAttribute(node, "PpEp2TransSeqCntOrig"))
			m_PpEp2TransSeqCntOrig = xmlGetAttribute(node, "PpEp2TransSeqCntOrig").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PpEp2TransSeqCntOrig"));
		// Same empty-to-0 rule and the same parse failure as the counter above.
		if (xmlHasAttribute(node, "PpEp2TransSeqCnt"))
			m_PpEp2TransSeqCnt = xmlGetAttribute(node, "PpEp2TransSeqCnt").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PpEp2TransSeqCnt"));
		// Same rule: "" gives 0 and "17" gives 17L.
		if (xmlHasAttribute(node, "PpEp2AuthReslt"))
			m_PpEp2AuthReslt = xmlGetAttribute(node, "PpEp2AuthReslt").isEmpty() ? 0 : Long.parseLong(xmlGetAttribute(node, "PpEp2AuthReslt"));
		if (xmlHasAttribute(node, "PpEp2AuthRespC"))
			m_PpEp2AuthRespC = xmlGetAttribute(node, "PpEp2AuthRespC");
	}

	/**
	 * Constructor to initialise all mandatory and xml-elements.
	 */
	public PpInfo()
	{
		super();
	}

	/**
	 * Copy constructor.
	 */
	public PpInfo(PpInfo other)
	{
		super(other);
		m_PaymentProtocol = other.m_PaymentProtocol;
		m_PpEp2TransSeqCntOrig = other.m_PpEp2TransSeqCntOrig;
		m_PpEp2TransSeqCnt = other.m_PpEp2TransSeqCnt;
		m_PpEp2AuthReslt = other.m_PpEp2AuthReslt;
		m_PpEp2AuthRespC = other.m_PpEp2AuthRespC;
	}

	/**
	 * Get the value of 'PaymentProtocol'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PaymentProtocol'.
	 */
	public String getPaymentProtocol()
	{
		return m_PaymentProtocol;
	}

	/**
	 * Set the value of 'PaymentProtocol'.<br>
	 * Attributes: [OPTIONAL]
	 * @param paymentProtocol the value to set for 'PaymentProtocol'.
	 */
	public void setPaymentProtocol(String paymentProtocol)
	{
		m_PaymentProtocol = paymentProtocol;
	}

	/**
	 * Get the value of 'PpEp2TransSeqCntOrig'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PpEp2TransSeqCntOrig'.
	 */
	public Long getPpEp2TransSeqCntOrig()
	{
		return m_PpEp2TransSeqCntOrig;
	}

	/**
	 * Set the value of 'PpEp2TransSeqCntOrig'.<br>
	 * Attributes: [OPTIONAL]
	 * @param ppEp2TransSeqCntOrig the value to set for 'PpEp2TransSeqCntOrig'.
	 */
	public void setPpEp2TransSeqCntOrig(Long ppEp2TransSeqCntOrig)
	{
		m_PpEp2TransSeqCntOrig = ppEp2TransSeqCntOrig;
	}

	/**
	 * Get the value of 'PpEp2TransSeqCnt'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PpEp2TransSeqCnt'.
	 */
	public Long getPpEp2TransSeqCnt()
	{
		return m_PpEp2TransSeqCnt;
	}

	/**
	 * Set the value of 'PpEp2TransSeqCnt'.<br>
	 * Attributes: [OPTIONAL]
	 * @param ppEp2TransSeqCnt the value to set for 'PpEp2TransSeqCnt'.
	 */
	public void setPpEp2TransSeqCnt(Long ppEp2TransSeqCnt)
	{
		m_PpEp2TransSeqCnt = ppEp2TransSeqCnt;
	}

	/**
	 * Get the value of 'PpEp2AuthReslt'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PpEp2AuthReslt'.
	 */
	public Long getPpEp2AuthReslt()
	{
		return m_PpEp2AuthReslt;
	}

	/**
	 * Set the value of 'PpEp2AuthReslt'.<br>
	 * Attributes: [OPTIONAL]
	 * @param ppEp2AuthReslt the value to set for 'PpEp2AuthReslt'.
	 */
	public void setPpEp2AuthReslt(Long ppEp2AuthReslt)
	{
		m_PpEp2AuthReslt = ppEp2AuthReslt;
	}

	/**
	 * Get the value of 'PpEp2AuthRespC'.<br>
	 * Attributes: [OPTIONAL]
	 * @return the value of 'PpEp2AuthRespC'.
	 */
	public String getPpEp2AuthRespC()
	{
		return m_PpEp2AuthRespC;
	}

	/**
	 * Set the value of 'PpEp2AuthRespC'.<br>
	 * Attributes: [OPTIONAL]
	 * @param ppEp2AuthRespC the value to set for 'PpEp2AuthRespC'.
	 */
	public void setPpEp2AuthRespC(String ppEp2AuthRespC)
	{
		m_PpEp2AuthRespC = ppEp2AuthRespC;
	}

	/**
	 * Serialize the PpInfo to a xml-node.
	 */
	@Override
	public XmlNode toXmlNode()
	{
		// Attributes are written only for non-null fields. An object read from a node that lacked
		// an attribute writes that attribute as absent again.
		XmlNode node = new XmlNode("sixml:PpInfo");
		
		if (m_PaymentProtocol != null)
			xmlSetAttribute(node, "PaymentProtocol", m_PaymentProtocol);
		if (m_PpEp2TransSeqCntOrig != null)
			xmlSetAttribute(node, "PpEp2TransSeqCntOrig", m_PpEp2TransSeqCntOrig.toString());
		if (m_PpEp2TransSeqCnt != null)
			xmlSetAttribute(node, "PpEp2TransSeqCnt", m_PpEp2TransSeqCnt.toString());
		if (m_PpEp2AuthReslt != null)
			xmlSetAttribute(node, "PpEp2AuthReslt", m_PpEp2AuthReslt.toString());
		if (m_PpEp2AuthRespC != null)
			xmlSetAttribute(node, "PpEp2AuthRespC", m_PpEp2AuthRespC);
		
		return node;
	}
}
