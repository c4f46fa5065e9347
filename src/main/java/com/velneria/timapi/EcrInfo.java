/*
 * A mutable holder for the descriptive fields of one cash register component, filled through
 * paired getters and setters before the object is passed on. Nothing is checked or required: every
 * setter accepts null, and a value stays until it is set again. toString joins all eight fields
 * into one line for logging.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.EcrInfoType;

/**
 * Information about one part of the electronic cash register (operating system, application,
 * EFT API or module) that is sent to the terminal with the system information request.
 * Every field starts null and is optional.
 */
public class EcrInfo {

    /**
     * The kind of component; toString prints it without quotes, unlike the string fields.
     */
    private EcrInfoType type = null;
    private String name = null;
    private String version = null;
    private String architecture = null;
    private String manufacturerName = null;
    private String serialNumber = null;
    private String integratorSolution = null;
    private String remoteIp = null;

    public EcrInfo() {
    }

    public EcrInfoType getType() {
        return type;
    }
    public void setType(final EcrInfoType value) {
        this.type = value;
    }

    public String getName() {
        return name;
    }
    public void setName(final String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(final String value) {
        this.version = value;
    }

    public String getArchitecture() {
        return architecture;
    }
    public void setArchitecture(final String value) {
        this.architecture = value;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }
    public void setManufacturerName(final String value) {
        this.manufacturerName = value;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
    public void setSerialNumber(final String value) {
        this.serialNumber = value;
    }

    public String getIntegratorSolution() {
        return integratorSolution;
    }
    public void setIntegratorSolution(final String value) {
        this.integratorSolution = value;
    }

    public String getRemoteIp() {
        return remoteIp;
    }
    public void setRemoteIp(final String value) {
        this.remoteIp = value;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Starts with the runtime class's canonical name, so a subclass prints its own name, e.g.
        // com.velneria.timapi.EcrInfo(type=null name='null' ...).
        sb.append(getClass().getCanonicalName()).append("(");
        sb.append("type=").append(type);
        // An unset string field prints as name='null', because StringBuilder.append writes null as
        // that text; a name of POS prints as name='POS'.
        sb.append(" name='").append(name).append('\'');
        sb.append(" version='").append(version).append('\'');
        sb.append(" architecture='").append(architecture).append('\'');
        sb.append(" manufacturerName='").append(manufacturerName).append('\'');
        sb.append(" serialNumber='").append(serialNumber).append('\'');
        sb.append(" integratorSolution='").append(integratorSolution).append('\'');
        sb.append(" remoteIp='").append(remoteIp).append('\'');
        // Fields are separated by single spaces, not commas, and the whole list closes with one
        // parenthesis.
        sb.append(")");
        return sb.toString();
    }
}
