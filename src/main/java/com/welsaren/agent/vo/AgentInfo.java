/*
 * Carries a description of an agent: its name, operating system details and JVM details. Each
 * field has one getter and one setter and there is no other logic. No field depends on another, so
 * whoever fills the object decides every value. It is Serializable, so it can be sent or stored as
 * a unit.
 */
package com.welsaren.agent.vo;

import java.io.Serializable;

public class AgentInfo implements Serializable {

	/**
	 * Package-private rather than private. As with any serialVersionUID, changing it makes Java
	 * serialization reject instances written with the old value.
	 */
	static final long serialVersionUID = 14680065;
	
	
	
	/**
	 * Identifies the agent and is set independently of the OS and JVM fields below.
	 */
	private String agtName;
	
	//OS	
	private String agtInfoOsArch;
	private String agtInfoOsName;
	private String agtInfoOsVersion;
	/**
	 * Boxed Integer, so it stays null until set instead of defaulting to 0. Callers that unbox it
	 * must check for null first.
	 */
	private Integer agtInfoOsAvailProcessors;
	
	
	//JVM
	private String agtInfoJvmVmName;
	private String agtInfoJvmVmVendor;
	private String agtInfoJvmVmVersion;
	private String agtInfoJvmSpecName;
	private String agtInfoJvmSpecVendor;
	private String agtInfoJvmSpecVersion;	
	private String agtInfoJvmName;
	/**
	 * Boxed Long with the same null-until-set behaviour. The setter stores whatever value and unit
	 * the caller passes.
	 */
	private Long agtInfoJvmUptime;
	
	public String getAgtInfoOsArch() {
		return agtInfoOsArch;
	}
	public void setAgtInfoOsArch(String agtInfoOsArch) {
		this.agtInfoOsArch = agtInfoOsArch;
	}
	public String getAgtInfoOsName() {
		return agtInfoOsName;
	}
	public void setAgtInfoOsName(String agtInfoOsName) {
		this.agtInfoOsName = agtInfoOsName;
	}
	public String getAgtInfoOsVersion() {
		return agtInfoOsVersion;
	}
	public void setAgtInfoOsVersion(String agtInfoOsVersion) {
		this.agtInfoOsVersion = agtInfoOsVersion;
	}
	public Integer getAgtInfoOsAvailProcessors() {
		return agtInfoOsAvailProcessors;
	}
	public void setAgtInfoOsAvailProcessors(Integer agtInfoOsAvailProcessors) {
		this.agtInfoOsAvailProcessors = agtInfoOsAvailProcessors;
	}
	public String getAgtInfoJvmVmName() {
		return agtInfoJvmVmName;
	}
	public void setAgtInfoJvmVmName(String agtInfoJvmVmName) {
		this.agtInfoJvmVmName = agtInfoJvmVmName;
	}
	public String getAgtInfoJvmVmVendor() {
		return agtInfoJvmVmVendor;
	}
	public void setAgtInfoJvmVmVendor(String agtInfoJvmVmVendor) {
		this.agtInfoJvmVmVendor = agtInfoJvmVmVendor;
	}
	public String getAgtInfoJvmVmVersion() {
		return agtInfoJvmVmVersion;
	}
	public void setAgtInfoJvmVmVersion(String agtInfoJvmVmVersion) {
		this.agtInfoJvmVmVersion = agtInfoJvmVmVersion;
	}
	public String getAgtInfoJvmSpecName() {
		return agtInfoJvmSpecName;
	}
	public void setAgtInfoJvmSpecName(String agtInfoJvmSpecName) {
		this.agtInfoJvmSpecName = agtInfoJvmSpecName;
	}
	public String getAgtInfoJvmSpecVendor() {
		return agtInfoJvmSpecVendor;
	}
	public void setAgtInfoJvmSpecVendor(String agtInfoJvmSpecVendor) {
		this.agtInfoJvmSpecVendor = agtInfoJvmSpecVendor;
	}
	public String getAgtInfoJvmSpecVersion() {
		return agtInfoJvmSpecVersion;
	}
	public void setAgtInfoJvmSpecVersion(String agtInfoJvmSpecVersion) {
		this.agtInfoJvmSpecVersion = agtInfoJvmSpecVersion;
	}
	public String getAgtInfoJvmName() {
		return agtInfoJvmName;
	}
	public void setAgtInfoJvmName(String agtInfoJvmName) {
		this.agtInfoJvmName = agtInfoJvmName;
	}
	public Long getAgtInfoJvmUptime() {
		return agtInfoJvmUptime;
	}
	public void setAgtInfoJvmUptime(Long agtInfoJvmUptime) {
		this.agtInfoJvmUptime = agtInfoJvmUptime;
	}
	public String getAgtName() {
		return agtName;
	}
	public void setAgtName(String agtName) {
		this.agtName = agtName;
	}
	
	
}
