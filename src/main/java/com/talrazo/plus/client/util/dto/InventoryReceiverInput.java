/*
 * Holds one host's inventory snapshot as plain mutable properties: naming and network details,
 * operating system and hardware identity, memory and CPU figures, and boot and collection times.
 * Every field has a getter and setter that store and return the value exactly as given, with no
 * parsing, validation or unit conversion, and toString prints the fields as a single bracketed
 * line.
 */
package com.talrazo.plus.client.util.dto;

public class InventoryReceiverInput {

	/**
	 * All text fields, including bootTime and the DNS and IP entries, stay null until set; values
	 * such as a boot time are kept as raw strings and are never parsed here.
	 */
	private String hostName;
	private String fqdn;
	private String kernalVersion;
	private String timeZone;
	private String ipaddress;
	/**
	 * cpuCores is a primitive int, so an unset value reads as 0 rather than null.
	 */
	private int cpuCores;
	/**
	 * ramSize and ramsizeMb are two independent doubles, and nothing in this class derives one
	 * from the other, so a caller that reads both must set both itself; each reads 0.0 when unset.
	 */
	private double ramSize;
	private double ramsizeMb;
	private String cpuProcessor;
	private String domainName;
	private String osArch;
	private String osName;
	private String osVersion;
	private String serialNo;
	private String biosVendor;
	private String model;
	private String biosVersion;
	private String manufacturer;
	private String bootTime;
	private String nicc;
	private String dpc;
	private String dns_ip;
	private String path;
	private String user;
	private String serverRoles;
	/**
	 * collectionTime is a primitive long defaulting to 0, whereas diskTotalSizeMB below is a boxed
	 * Long that stays null until set, so a test for a missing value must check 0 for the first and
	 * null for the second.
	 */
	private long collectionTime;
	private String primaryIp;
	private Long diskTotalSizeMB;
	
	/**
	 * Builds the text by plain string concatenation, so a null field appears as "null" and numbers
	 * print in their default Java form, for example a ramSize of 2048 prints as 2048.0.
	 */
	@Override
	public String toString() {
		return "InventoryReceiverInput [hostName=" + hostName + ", fqdn=" + fqdn + ", kernalVersion=" + kernalVersion
				+ ", timeZone=" + timeZone + ", ipaddress=" + ipaddress + ", cpuCores=" + cpuCores + ", ramSize=" + ramSize
				+ ", ramsizeMb=" + ramsizeMb + ", cpuProcessor=" + cpuProcessor + ", domainName=" + domainName + ", osArch="
				+ osArch + ", osName=" + osName + ", osVersion=" + osVersion + ", serialNo=" + serialNo + ", biosVendor="
				+ biosVendor + ", model=" + model + ", biosVersion=" + biosVersion + ", manufacturer=" + manufacturer
				+ ", bootTime=" + bootTime + ", nicc=" + nicc + ", dpc=" + dpc + ", dns_ip=" + dns_ip + ", path=" + path
				+ ", user=" + user + ", serverRoles=" + serverRoles + ", collectionTime=" + collectionTime + "]";
	}
	
	public String getHostName() {
		return hostName;
	}
	
	/**
	 * Setters accept null and overwrite without checks, so the last value written wins.
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	
	public String getFqdn() {
		return fqdn;
	}
	
	public void setFqdn(String fqdn) {
		this.fqdn = fqdn;
	}
	
	public String getKernalVersion() {
		return kernalVersion;
	}
	
	public void setKernalVersion(String kernalVersion) {
		this.kernalVersion = kernalVersion;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
	
	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}
	
	public String getIpaddress() {
		return ipaddress;
	}
	
	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
	
	public int getCpuCores() {
		return cpuCores;
	}
	
	public void setCpuCores(int cpuCores) {
		this.cpuCores = cpuCores;
	}
	
	public double getRamSize() {
		return ramSize;
	}
	
	public void setRamSize(double ramSize) {
		this.ramSize = ramSize;
	}
	
	public double getRamsizeMb() {
		return ramsizeMb;
	}
	
	public void setRamsizeMb(double ramsizeMb) {
		this.ramsizeMb = ramsizeMb;
	}
	
	public String getCpuProcessor() {
		return cpuProcessor;
	}
	
	public void setCpuProcessor(String cpuProcessor) {
		this.cpuProcessor = cpuProcessor;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getOsArch() {
		return osArch;
	}
	
	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}
	
	public String getOsName() {
		return osName;
	}
	
	public void setOsName(String osName) {
		this.osName = osName;
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	
	public String getSerialNo() {
		return serialNo;
	}
	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	
	public String getBiosVendor() {
		return biosVendor;
	}
	
	public void setBiosVendor(String biosVendor) {
		this.biosVendor = biosVendor;
	}
	
	public String getModel() {
		return model;
	}
	
	public void setModel(String model) {
		this.model = model;
	}
	
	public String getBiosVersion() {
		return biosVersion;
	}
	
	public void setBiosVersion(String biosVersion) {
		this.biosVersion = biosVersion;
	}
	
	public String getManufacturer() {
		return manufacturer;
	}
	
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public String getBootTime() {
		return bootTime;
	}
	
	public void setBootTime(String bootTime) {
		this.bootTime = bootTime;
	}
	
	public String getNicc() {
		return nicc;
	}
	
	public void setNicc(String nicc) {
		this.nicc = nicc;
	}
	
	public String getDpc() {
		return dpc;
	}
	
	public void setDpc(String dpc) {
		this.dpc = dpc;
	}
	
	public String getDns_ip() {
		return dns_ip;
	}
	
	public void setDns_ip(String dns_ip) {
		this.dns_ip = dns_ip;
	}
	
	public String getPath() {
		return path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getUser() {
		return user;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	public String getServerRoles() {
		return serverRoles;
	}
	
	public void setServerRoles(String serverRoles) {
		this.serverRoles = serverRoles;
	}
	
	public long getCollectionTime() {
		return collectionTime;
	}
	
	public void setCollectionTime(long collectionTime) {
		this.collectionTime = collectionTime;
	}

	public String getPrimaryIp() {
		return primaryIp;
	}
	
	public void setPrimaryIp(String primaryIp) {
		this.primaryIp = primaryIp;
	}
	
	public Long getDiskTotalSizeMB() {
		return diskTotalSizeMB;
	}
	
	public void setDiskTotalSizeMB(Long diskTotalSizeMB) {
		this.diskTotalSizeMB = diskTotalSizeMB;
	}
	
}
