package com.garnetor.wasp.tools.makeear;

public interface MakeEar {
	public void process();
	public void setAS(String curAS);
	public void setHttpPort(String port);
	public void setHttpsPort(String port);
	public void setNoSelfContaining(String e);
	public void setDemosEjb(String e);
	public void setModifyDemos(String e);
	public void setHotdeploy(boolean e);
}
