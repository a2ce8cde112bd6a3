/*
 * Hands out one lazily created MakeEarImpl, which turns option setters into Ant command-line
 * arguments and launches the porting build. Setters append to a shared vector. process() later
 * adds the build-file flags and sets the real.hostname system property before passing the whole
 * list to AntRunner, so options come before -buildfile in the final argument order.
 */
package com.garnetor.wasp.tools.makeear;

import com.garnetor.build.ant.AntRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class MakeEarFactory {
	private static MakeEarImpl instance;

	/**
	 * Synchronized so concurrent first calls cannot create two instances; every call returns the
	 * same object and its accumulated arguments.
	 */
	public static final synchronized MakeEar newMakeEar() {
		if (instance == null) {
			instance = new MakeEarImpl();
		}
		return instance;
	}

	/**
	 * Collects Ant arguments from the options and runs the porting build.
	 */
	private static class MakeEarImpl implements MakeEar {
		private Vector buildArgs;

		public MakeEarImpl() {
			buildArgs = new Vector();
		}

		public void process() {
			String wasphome = System.getProperty("wasp.home");
			String bfile;

			if (wasphome == null) {
				System.out.println("Property wasp.home must be set");
				return;
			} else {
				bfile = wasphome + "/conf/porting/build-runner.xml";
			}

			// A missing build file ends the run with a message; nothing is added to buildArgs, and
			// Ant never starts.
			if (!new File(bfile).exists()) {
				System.out.println("Cannot find file : " + bfile);
				return;
			} else {
				buildArgs.add("-buildfile");
				buildArgs.add(bfile);
				buildArgs.add("-emacs");
				buildArgs.add("-quiet");
			}

			setRealHostName();
			// initializing ant
			AntRunner.main((String[]) buildArgs.toArray(new String[0]));

		}

		private void setRealHostName() {
			String hostname = null;
			try {
				try {
					hostname = InetAddress.getLocalHost().getHostName();
				} catch (UnknownHostException uhe) {
					hostname = "localhost";
				}
			} catch (SecurityException se) {
				hostname = "localhost";
			}

			System.out.println("real.hostname: " + hostname);
			System.setProperty("real.hostname", hostname);
		}

		public void setAS(String curAS) {
			buildArgs.add("-Das=" + curAS);
		}

		public void setHotdeploy(boolean hotdeploy) {
			if (hotdeploy) {
				buildArgs.add("-Dhotdeploy=");
			} else {
				// Removes one earlier -Dhotdeploy= entry; if none was added, the list stays
				// unchanged.
				buildArgs.remove("-Dhotdeploy=");
			}
		}

		public void setHttpPort(String port) {
			buildArgs.add("-Dhttp.port=" + port);
		}

		public void setHttpsPort(String port) {
			buildArgs.add("-Dhttps.port=" + port);
		}

		/**
		 * The value is ignored; only the presence of the option adds the empty define.
		 */
		public void setNoSelfContaining(String value) {
			buildArgs.add("-Dno-self-containing=");
		}

		public void setDemosEjb(String value) {
			buildArgs.add("-Ddemo.ejb=");
		}

		public void setModifyDemos(String value) {
			buildArgs.add("-Dmodify.demos=");
		}

	}

}
