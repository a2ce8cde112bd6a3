/*
 * The setters record build options, and process() runs the build with everything recorded so far.
 */
package com.garnetor.wasp.tools.makeear;

public interface MakeEar {
	public void process();
	public void setAS(String curAS);
	public void setHttpPort(String port);
	public void setHttpsPort(String port);
	public void setNoSelfContaining(String value);
	public void setDemosEjb(String value);
	public void setModifyDemos(String value);
	public void setHotdeploy(boolean hotdeploy);
}
