/*
 * Holds the data of one hardware component as twelve values that are fixed when the object is
 * built. The constructor takes them in field order and each getter returns its own field
 * unchanged, with no conversion. toString lists every field in the same order for logging or
 * debugging.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.HardwareType;
import com.velneria.timapi.constants.SecurityStatus;

/**
 * All relevant data about a 6Pack hardware component.
 */
public class Hardware {

	/**
	 * Every field is final and is set only in the constructor, so an instance keeps the same
	 * references for its whole lifetime.
	 */
	private final HardwareType hardwareType;
	private final String serialNumber;
	private final TimeDate productionDate;
	private final String productVersion;
	private final String firmwareVersion;
	private final SecurityStatus securityStatus;
	private final TimeDate lastCleaningDate;
	private final String imsi;
	private final String imei;
	private final String iccid;
	private final String hardwareAddress;
	private final String hardwareDescription;
	
	/**
	 * Each reference is stored exactly as passed, with no null checks and no copying, so any
	 * argument may be null and its getter then returns null.
	 */
	public Hardware(HardwareType hardwareType, String serialNumber,
			TimeDate productionDate, String productVersion,
			String firmwareVersion, SecurityStatus securityStatus,
			TimeDate lastCleaningDate, String imsi, String imei, String iccid,
			String hardwareAddress, String hardwareDescription) {

		this.hardwareType = hardwareType;
		this.serialNumber = serialNumber;
		this.productionDate = productionDate;
		this.productVersion = productVersion;
		this.firmwareVersion = firmwareVersion;
		this.securityStatus = securityStatus;
		this.lastCleaningDate = lastCleaningDate;
		this.imsi = imsi;
		this.imei = imei;
		this.iccid = iccid;
		this.hardwareAddress = hardwareAddress;
		this.hardwareDescription = hardwareDescription;
	}
	
	public HardwareType getHardwareType() {
		return this.hardwareType;
	}
	
	public String getSerialNumber() {
		return this.serialNumber;
	}
	
	public TimeDate getProductionDate() {
		return this.productionDate;
	}
	
	public String getProductVersion() {
		return this.productVersion;
	}
	
	public String getFirmwareVersion() {
		return this.firmwareVersion;
	}
	
	public SecurityStatus getSecurityStatus() {
		return this.securityStatus;
	}
	
	public TimeDate getLastCleaningDate() {
		return this.lastCleaningDate;
	}
	
	public String getImsi() {
		return imsi;
	}

	public String getImei() {
		return this.imei;
	}
	
	public String getIccid() {
		return this.iccid;
	}

	public String getHardwareAddress() {
		return this.hardwareAddress;
	}

	public String getHardwareDescription() {
		return this.hardwareDescription;
	}
	
	/**
	 * The result is the runtime class name followed by name=value pairs in parentheses, separated
	 * by single spaces, such as com.velneria.timapi.Hardware(hardwareType=... serialNumber=...
	 * hardwareDescription=...).
	 */
	@Override
	public String toString() 
	{
		StringBuilder sBuilder = new StringBuilder();
		// getClass() gives the runtime class, so a subclass would print its own canonical name
		// here rather than Hardware.
		sBuilder.append(getClass().getCanonicalName());
		// StringBuilder.append writes a null field as the text null, so fields that were never
		// supplied still show up in the output.
		sBuilder.append("(hardwareType=").append(this.hardwareType);
		sBuilder.append(" serialNumber=").append(this.serialNumber);
		sBuilder.append(" productionDate=").append(this.productionDate);
		sBuilder.append(" productVersion=").append(this.productVersion);
		sBuilder.append(" firmwareVersion=").append(this.firmwareVersion);
		sBuilder.append(" securityStatus=").append(this.securityStatus);
		sBuilder.append(" lastCleaningDate=").append(this.lastCleaningDate);
		sBuilder.append(" imsi=").append(this.imsi);
		sBuilder.append(" imei=").append(this.imei);
		sBuilder.append(" iccid=").append(this.iccid);
		sBuilder.append(" hardwareAddress=").append(this.hardwareAddress);
		sBuilder.append(" hardwareDescription=").append(this.hardwareDescription);
		sBuilder.append(")");
	
		return sBuilder.toString();
	}
}
