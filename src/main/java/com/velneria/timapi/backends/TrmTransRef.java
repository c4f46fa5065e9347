/*
 * Parses a reference string once, in the constructor, into a type picked by its first two
 * characters and a number made of the rest.
 */
package com.velneria.timapi.backends;

/**
 * Decodes the TrmTransRef -field into reference type and number.
 */
public class TrmTransRef {
	private final ReferenceType type;
	private final String number;

	public TrmTransRef(String trmTransRef) {
		if (trmTransRef == null) {
			throw new IllegalArgumentException();
		}
		// Null, an unknown prefix or fewer than two characters throws; "0112345" gives
		// ACQID_TRANSREF and "12345".
		String top2 = trmTransRef.substring(0, 2);
		switch (top2) {
		case "00":
			this.type = ReferenceType.TID_TRANSSEQ;
			this.number = trmTransRef.substring(2);
			break;
		case "01":
			this.type = ReferenceType.ACQID_TRANSREF;
			this.number = trmTransRef.substring(2);
			break;
		case "02":
			this.type = ReferenceType.PAN_HASH;
			this.number = trmTransRef.substring(2);
			break;
		case "04":
			this.type = ReferenceType.TOKEN_PAN;
			this.number = trmTransRef.substring(2);
			break;
		case "03":
			this.type = ReferenceType.PAR;
			this.number = trmTransRef.substring(2);
			break;
		default:
			throw new IllegalArgumentException();
		}
	}

	public ReferenceType getType() {
		return type;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Declaration order differs from the prefix codes: "03" is PAR, "04" is TOKEN_PAN.
	 */
	public enum ReferenceType {
		TID_TRANSSEQ,
		ACQID_TRANSREF,
		PAN_HASH,
		PAR,
		TOKEN_PAN;
	}
}
