/*
 * Models a purchase response message that can be built empty, copied from another instance, or
 * parsed from an XmlNode, and turned back into XML by toXmlNode. Every field is nullable, and null
 * means the attribute or child element is absent. The XML constructor fills only the fields whose
 * attribute or child is present, and toXmlNode writes only the non-null fields. The copy
 * constructor copies the base state first, then builds new nested objects through their own copy
 * constructors.
 */
package com.velneria.timapi.protocol.sixml;

import com.velneria.timapi.protocol.SixmlMessage;
import com.velneria.timapi.protocol.TimeDate;
import com.velneria.timapi.protocol.XmlNode;

/**
 * Fields hold the parsed or assigned parts of the message; the getters and setters pass them
 * through unchanged.
 */
public class Response_Purchase extends SixmlMessage{
	    //Function Group
		private String m_FunctionGroup     = null;
		//Function
		private String m_Function          = null;
		/**
		 * Boxed Long so that null can mark an absent attribute; an attribute present but empty is
		 * stored as 0 instead.
		 */
		private Long m_SequenceNumber  	   = null;
		private Long m_ResultCode      	   = null;
		/**
		 * Read and written with the same pattern string, so a parsed value is formatted back in
		 * that layout.
		 */
		private TimeDate m_TimeStamp       = null;
		//TransactionInformation
		private TransactionInformation m_TransactionInformation 		= null;
		//Amounts
		private Amount m_Amount             					= null;
		private AmountDue m_AmountDue 							= null;
		private AmountDcc m_AmountDcc 							= null;
		private AmountSaldo m_AmountSaldo 						= null;
		//Disclaimers
		private String m_DccDisclaimer 							= null;
		private String m_Disclaimer 							= null;
		
		//CardData
		private CardData m_CardData 							= null;
		private PrintData m_PrintData 							= null;
		private CustomerData m_CustomerData 					= null;
		private Basket m_Basket 								= null;
		private AdditionalInfoList m_AdditionalInfoList 		= null;
		private AmountTip m_AmountTip							= null;
		private LoyaltyCashbackAmount m_LoyaltyCashbackAmount 	= null;
		
		/**
		 * Presets FunctionGroup "FinTransaction" and Function "Purchase"; all other fields stay
		 * null, so toXmlNode on a fresh instance writes only these two attributes plus the
		 * namespace declaration.
		 */
		public Response_Purchase(){
			setFunctionGroup("FinTransaction");
			setFunction("Purchase");
		}
		 /**
		  * Strings and Longs are immutable, so sharing them with rhs is enough; m_TimeStamp refers
		  * to the same TimeDate object as rhs.
		  */
		 public Response_Purchase(final Response_Purchase rhs) {
			 super(rhs);
			 m_FunctionGroup = rhs.m_FunctionGroup;
			 m_Function = rhs.m_Function;
			 m_SequenceNumber = rhs.m_SequenceNumber;
			 m_ResultCode = rhs.m_ResultCode;
			 m_TimeStamp = rhs.m_TimeStamp;
			 // Each nested part is copied only when rhs has it, so parts absent in rhs stay null
			 // here.
			 m_TransactionInformation = null != rhs.m_TransactionInformation ? new TransactionInformation(rhs.m_TransactionInformation) : null;
			 m_Amount = null != rhs.m_Amount ? new Amount(rhs.m_Amount) : null;
			 m_AmountDue = null != rhs.m_AmountDue ? new AmountDue(rhs.m_AmountDue) : null;
			 m_AmountDcc = null != rhs.m_AmountDcc ? new AmountDcc(rhs.m_AmountDcc) : null;
			 m_AmountSaldo = null != rhs.m_AmountSaldo ? new AmountSaldo(rhs.m_AmountSaldo) : null;
			 m_DccDisclaimer = rhs.m_DccDisclaimer;
			 m_Disclaimer = rhs.m_Disclaimer;
			 m_CardData = null != rhs.m_CardData ? new CardData(rhs.m_CardData) : null;
			 m_PrintData = null != rhs.m_PrintData ? new PrintData(rhs.m_PrintData) : null;
			 m_CustomerData =  null != rhs.m_CustomerData ? new CustomerData(rhs.m_CustomerData) : null;
			 m_Basket = null != rhs.m_Basket ? new Basket(rhs.m_Basket) : null;
			 m_AdditionalInfoList = null != rhs.m_AdditionalInfoList ? new AdditionalInfoList(rhs.m_AdditionalInfoList) : null;
			 m_AmountTip = null != rhs.m_AmountTip ? new AmountTip(rhs.m_AmountTip) : null;
			 m_LoyaltyCashbackAmount = null != rhs.m_LoyaltyCashbackAmount ? new LoyaltyCashbackAmount(rhs.m_LoyaltyCashbackAmount) : null;
		 }
		 /**
		  * Unlike the no-argument constructor, this one sets no defaults: a node without
		  * FunctionGroup or Function attributes leaves those fields null. Any missing attribute or
		  * child leaves its field null.
		  */
		 public Response_Purchase(final XmlNode node){
			 
			 if(xmlHasAttribute(node,"FunctionGroup")) {
					m_FunctionGroup = xmlGetAttribute(node,"FunctionGroup");
			 }
			 if(xmlHasAttribute(node,"Function")) {
					m_Function = xmlGetAttribute(node,"Function");
			 }
			 if(xmlHasAttribute(node,"SequenceNumber")) {
				    // The flag is true when the attribute is non-empty. For example,
				    // SequenceNumber="42" gives 42 and SequenceNumber="" gives 0. A non-numeric
				    // value makes Long.parseLong throw NumberFormatException out of the
				    // constructor.
				    boolean isStringNull = !xmlGetAttribute(node,"SequenceNumber").isEmpty();
					m_SequenceNumber = isStringNull ? Long.parseLong(xmlGetAttribute(node,"SequenceNumber")):0;
			 }
			 if(xmlHasAttribute(node,"ResultCode")) {
				    // Same rule as SequenceNumber: empty text gives 0, and a non-numeric value
				    // throws.
				    boolean isStringNull = !xmlGetAttribute(node,"ResultCode").isEmpty();
					m_ResultCode = isStringNull ? Long.parseLong(xmlGetAttribute(node,"ResultCode")): 0;
			 }
			 if(xmlHasAttribute(node,"TimeStamp")) {
					// The same pattern is used in toXmlNode, so parsing and writing agree on the
					// layout.
					m_TimeStamp = new TimeDate("yyyyMMdd'T'HHmmssZ",xmlGetAttribute(node,"TimeStamp"));
			 }
			 // Each child element found is handed to the nested type's XmlNode constructor, which
			 // reads its own content.
			 if(xmlHasChild(node,"sixml:TransactionInformation")) {
					m_TransactionInformation = new TransactionInformation(xmlGetChild(node,"sixml:TransactionInformation"));
			 }
			 if(xmlHasChild(node,"sixml:Amount")) {
					m_Amount = new Amount(xmlGetChild(node,"sixml:Amount"));
			 }
			 if(xmlHasChild(node,"sixml:AmountDue")) {
					m_AmountDue = new AmountDue(xmlGetChild(node,"sixml:AmountDue"));
			 }
			 if(xmlHasChild(node,"sixml:AmountDcc")) {
					m_AmountDcc = new AmountDcc(xmlGetChild(node,"sixml:AmountDcc"));
			 }
			 if(xmlHasChild(node,"sixml:AmountSaldo")) {
					m_AmountSaldo = new AmountSaldo(xmlGetChild(node,"sixml:AmountSaldo"));
			 }
			 if(xmlHasChild(node,"sixml:DccDisclaimer")) {
					// Only the text content is kept; any markup inside the element is not stored.
					m_DccDisclaimer = xmlGetChild(node,"sixml:DccDisclaimer").getTextContent();
			 }
			 if(xmlHasChild(node,"sixml:Disclaimer")) {
					m_Disclaimer = xmlGetChild(node,"sixml:Disclaimer").getTextContent();
			 }
			 if(xmlHasChild(node,"sixml:CardData")) {
					m_CardData = new CardData(xmlGetChild(node,"sixml:CardData"));
			 }
			 if(xmlHasChild(node,"sixml:PrintData")) {
					m_PrintData = new PrintData(xmlGetChild(node,"sixml:PrintData"));
			 }
			 if(xmlHasChild(node,"sixml:CustomerData")) {
					m_CustomerData = new CustomerData(xmlGetChild(node,"sixml:CustomerData"));
			 }
			 if(xmlHasChild(node,"sixml:Basket")) {
					m_Basket = new Basket(xmlGetChild(node,"sixml:Basket"));
			 }
			 if(xmlHasChild(node,"sixml:AdditionalInfoList")) {
					m_AdditionalInfoList = new AdditionalInfoList(xmlGetChild(node,"sixml:AdditionalInfoList"));
			 }
			 if(xmlHasChild(node,"sixml:AmountTip")) {
					m_AmountTip = new AmountTip(xmlGetChild(node,"sixml:AmountTip"));
			 }
			 if(xmlHasChild(node,"sixml:LoyaltyCashbackAmount")) {
					m_LoyaltyCashbackAmount = new LoyaltyCashbackAmount(xmlGetChild(node,"sixml:LoyaltyCashbackAmount"));
			 }
			 
		 }
		 /**
		  * Overrides the SixmlMessage accessor, so generic message code reads the value set here
		  * or parsed from XML.
		  */
		 @Override
		 public String getFunctionGroup() {
				return m_FunctionGroup;
			}
		 public void setFunctionGroup(final String val) {
				this.m_FunctionGroup = val;
			}

		 @Override
		 public String getFunction() {
				return m_Function;
			}
		 public void setFunction(final String val) {
				this.m_Function = val;
			}

		@Override
		public Long getSequenceNumber() {
				return m_SequenceNumber;
			}
		 /**
		  * Setters store the given reference without copying, and null is accepted.
		  */
		 public void setSequenceNumber(final Long sequenceNumber) {
				this.m_SequenceNumber = sequenceNumber;
			}
		@Override
		public Long getResultCode() {
				return m_ResultCode;
			}
		public void setResultCode(final Long resultCode) {
				this.m_ResultCode = resultCode;
			}
		/**
		 * Returns the stored instance itself, not a copy.
		 */
		public TimeDate getTimeStamp() {
				return m_TimeStamp;
			}
		public void setTimeStamp(final TimeDate timeStamp) {
				this.m_TimeStamp = timeStamp;
			}
		
		public TransactionInformation getTransactionInformation() {
			return m_TransactionInformation;
		}
		/**
		 * Passing null removes the matching element from the next toXmlNode output.
		 */
		public void setTransactionInformation(final TransactionInformation val) {
						this.m_TransactionInformation = val;
					}
		public Amount getAmount() {
			return m_Amount;
		}
		public void setAmount(final Amount val) {
					this.m_Amount = val;
				}

		public AmountDue getAmountDue() {
			return m_AmountDue;
		}
		public void setAmountDue(final AmountDue val) {
							this.m_AmountDue = val;
						}

		public AmountDcc getAmountDcc() {
			return m_AmountDcc;
		}
		public void setAmountDcc(final AmountDcc val) {
							this.m_AmountDcc = val;
						}

		public AmountSaldo getAmountSaldo() {
			return m_AmountSaldo;
		}
		public void setAmountSaldo(final AmountSaldo val) {
							this.m_AmountSaldo = val;
						}
		public String getDccDisclaimer() {
			return m_DccDisclaimer;
		}
		public void setDccDisclaimer(final String val) {
							this.m_DccDisclaimer = val;
						}
		public String getDisclaimer() {
			return m_Disclaimer;
		}
		public void setDisclaimer(final String val) {
							this.m_Disclaimer = val;
						}
		public CardData getCardData() {
			return m_CardData;
		}
		public void setCardData(final CardData val) {
							this.m_CardData = val;
						}
		public PrintData getPrintData() {
			return m_PrintData;
		}
		public void setPrintData(final PrintData val) {
							this.m_PrintData = val;
						}
		public CustomerData getCustomerData() {
			return m_CustomerData;
		}
		public void setCustomerData(final CustomerData val) {
							this.m_CustomerData = val;
						}
		public Basket getBasket() {
			return m_Basket;
		}
		public void setBasket(final Basket val) {
							this.m_Basket = val;
						}
		public AdditionalInfoList getAdditionalInfoList() {
			return m_AdditionalInfoList;
		}
		public void setAdditionalInfoList(final AdditionalInfoList val) {
							this.m_AdditionalInfoList = val;
						}
		public AmountTip getAmountTip() {
			return m_AmountTip;
		}
		public void setAmountTip(final AmountTip val) {
							this.m_AmountTip = val;
						}
		public LoyaltyCashbackAmount getLoyaltyCashbackAmount() {
			return m_LoyaltyCashbackAmount;
		}
		public void setLoyaltyCashbackAmount(final LoyaltyCashbackAmount val) {
							this.m_LoyaltyCashbackAmount = val;
						}

		/**
		 * Builds a root named sixml:Response for every instance, whatever FunctionGroup and
		 * Function hold. It adds attributes first and then children, in a fixed order, and skips
		 * any null field.
		 */
		@Override
		public XmlNode toXmlNode() {
			final XmlNode node = new XmlNode("sixml:Response");
			// Set unconditionally so the sixml prefix used by every child element name is declared
			// on the root.
			xmlSetAttribute(node,"xmlns:sixml","http://www.six-payment-services.com/");

			if(null != m_FunctionGroup) {
				xmlSetAttribute(node,"FunctionGroup",m_FunctionGroup);
			}
			if(null != m_Function) {
				xmlSetAttribute(node,"Function",m_Function);
			}		
			if(null != m_SequenceNumber) {
				// Long.toString writes decimal digits, so a value parsed from an empty attribute
				// is written back as "0".
				xmlSetAttribute(node,"SequenceNumber",m_SequenceNumber.toString());
			}
			if(null != m_ResultCode) {
				xmlSetAttribute(node,"ResultCode",m_ResultCode.toString());
			}
			if(null != m_TimeStamp) {
				// Formats with the same pattern the XML constructor parses.
				xmlSetAttribute(node,"TimeStamp",m_TimeStamp.format("yyyyMMdd'T'HHmmssZ"));
			}
			if(null != m_TransactionInformation) {
				// Nested objects are handed to xmlAddChild together with their element name.
				xmlAddChild(node,"sixml:TransactionInformation",m_TransactionInformation);
			}
			if(null != m_Amount) {
				xmlAddChild(node,"sixml:Amount",m_Amount);
			}
			if(null != m_AmountDue) {
				xmlAddChild(node,"sixml:AmountDue",m_AmountDue);
			}
			if(null != m_AmountDcc) {
				xmlAddChild(node,"sixml:AmountDcc",m_AmountDcc);
			}
			if(null != m_AmountSaldo) {
				xmlAddChild(node,"sixml:AmountSaldo",m_AmountSaldo);
			}
			if(null != m_DccDisclaimer) {
				// The disclaimers are passed as Strings, unlike the other children, which are
				// message objects.
				xmlAddChild(node,"sixml:DccDisclaimer",m_DccDisclaimer);
			}
			if(null != m_Disclaimer) {
				xmlAddChild(node,"sixml:Disclaimer",m_Disclaimer);
			}
			if(null != m_CardData) {
				xmlAddChild(node,"sixml:CardData",m_CardData);
			}
			if(null != m_PrintData) {
				xmlAddChild(node,"sixml:PrintData",m_PrintData);
			}
			if(null != m_CustomerData) {
				xmlAddChild(node,"sixml:CustomerData",m_CustomerData);
			}
			if(null != m_Basket) {
				xmlAddChild(node,"sixml:Basket",m_Basket);
			}
			if(null != m_AdditionalInfoList) {
				xmlAddChild(node,"sixml:AdditionalInfoList",m_AdditionalInfoList);
			}
			if(null != m_AmountTip) {
				xmlAddChild(node,"sixml:AmountTip",m_AmountTip);
			}
			if(null != m_LoyaltyCashbackAmount) {
				xmlAddChild(node,"sixml:LoyaltyCashbackAmount",m_LoyaltyCashbackAmount);
			}
			// The returned node is new on each call, so a caller may change it without touching
			// this object's fields.
			return node;
	   }

}
