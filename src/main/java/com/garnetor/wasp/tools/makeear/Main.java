/*
 * Parses command-line options, forwards each recognised one to a shared MakeEar, then runs it.
 * Handlers are registered with GetoptManager by method name, so each name string must match a
 * public method here. getopt.process() must finish before doMain so every setter has run before
 * the build starts.
 */
package com.garnetor.wasp.tools.makeear;

import org.systinet.getopt.manager.GetoptManager;
import org.systinet.getopt.manager.RuntimeWrappedException;

public class Main {

	MakeEar me;

	public static void main(String args[]) {
		Main main = new Main();
		GetoptManager getopt = new GetoptManager("j2eeIntegrate", args, main, "option__ErrorHandler");

		getopt.addOption("installation-type", 2, "option_AS");
		getopt.addOption('i', 2, "option_AS");
		getopt.addOption("hotdeploy", 1, "option_Hotdeploy");
		getopt.addOption("http-port", 1, "option_HttpPort");
		getopt.addOption("https-port", 1, "option_HttpsPort");
		getopt.addOption("shared", 1, "option_NoSelfContaining");
		getopt.addOption("demos-ejb", 1, "option_DemosEjb");
		getopt.addOption("modify-environment", 1, "option_ModifyDemos");
		getopt.addOption('m', 1, "option_ModifyDemos");

		// Option callbacks fire here, filling the MakeEar's arguments before process() uses them.
		getopt.process();
		main.doMain();
	}

	public Main() {
		me = MakeEarFactory.newMakeEar();
	}

	private void doMain() {
		me.process();
	}

	/**
	 * Any option error ends the JVM with status -1, so no build runs.
	 */
	public void option__ErrorHandler(int shortOpt, int longOpt) {
		System.exit(-1);
	}

	public void option_AS(String argValue) {
		me.setAS(argValue);
	}

	public void option_HttpPort(String argValue) {
		// A null value means --http-port came with no argument, which is rejected rather than
		// forwarded.
		if (argValue == null) {
			throw new RuntimeWrappedException("Missing value for --http-port");
		}
		me.setHttpPort(argValue);
	}

	public void option_HttpsPort(String argValue) {
		if (argValue == null) {
			throw new RuntimeWrappedException("Missing value for --https-port");
		}
		me.setHttpsPort(argValue);
	}

	public void option_NoSelfContaining(String argValue) {
		me.setNoSelfContaining(argValue);
	}

	public void option_DemosEjb(String argValue) {
		me.setDemosEjb(argValue);
	}

	public void option_ModifyDemos(String argValue) {
		me.setModifyDemos(argValue);
	}

	public void option_Hotdeploy(String argValue) {
		// Only the exact value "false" disables hot deploy; null, "true" or any other text enables
		// it.
		if (argValue != null && argValue.equals("false")) {
			me.setHotdeploy(false);
		} else {
			me.setHotdeploy(true);
		}
	}
}
