package com.velneria.timapi;

import com.velneria.timapi.constants.KernelType;
import com.velneria.timapi.constants.SettingType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Response class for the getHardwareInformation() method.
 */
public class HardwareInformationResponse {
	
	private final List<Hardware> hardwares;
	private final Map<KernelType, String> kernelVersions;
	private final Map<SettingType, String> settings;
	private final Map<String, String> statistics;
	final int batteryLevel;
	final boolean batteryCharging;
	
	public HardwareInformationResponse(List<Hardware> hardwares, Map<KernelType, String> kernelVersions, Map<SettingType, String> settings, Map<String, String> statistics, int batteryLevel, boolean batteryCharging) 
	{
		// A null list or map throws NullPointerException here.
		this.hardwares = Collections.unmodifiableList(hardwares);
		this.kernelVersions = Collections.unmodifiableMap(kernelVersions);
		this.settings = Collections.unmodifiableMap(settings);
		this.statistics = Collections.unmodifiableMap(statistics);
		this.batteryLevel = batteryLevel;
		this.batteryCharging = batteryCharging;
	}
	
	/**
	 * Returns a list with information for all hardware modules in the device.
	 * @return List with {@link Hardware} entries.
	 */
	public List<Hardware> getHardwares() {
		return this.hardwares;
	}
	
	/**
	 * Returns a map of kernel versions.
	 * @return Map entries with kernel type as key and version string as content.
	 */
	public Map<KernelType, String> getKernelVersions() {
		return this.kernelVersions;
	}
	
	/**
	 * Returns a map of individual device settings.
	 * @return Map entries with the individual settings.
	 */
	public Map<SettingType, String> getSettings() {
		return this.settings;
	}
	
	/**
	 * Returns a map of key/value pairs.
	 * @return Map where the key and as content are of type string.
	 */
	public Map<String, String> getStatistics() {
		return this.statistics;
	}
	
	/**
	 * Determines the battery level of 6Pack if battery powered.
	 * @return The battery level.
	 */
	public int getBatteryLevel()
	{
		return this.batteryLevel;
	}
	
	/**
	 * Returns if battery is charging (if battery powered).
	 * @return <b>true</b> if battery is charging.
	 */
	public boolean isBatteryCharging()
	{
		return this.batteryCharging;
	}
	
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getCanonicalName());
		builder.append("(hardwares=").append(hardwares);
		builder.append(" kernelVersions=").append(kernelVersions);
		builder.append(" settings=").append(settings);
		builder.append(" statistics=").append(statistics);
		// Battery level and charging state are not included in this text.
		builder.append(")");
		
		return builder.toString();
	}

}
