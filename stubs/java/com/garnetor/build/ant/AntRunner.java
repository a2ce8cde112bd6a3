// Stand-in for WASP's build library (com.garnetor.build.ant): hands on to Apache Ant.
package com.garnetor.build.ant;

/**
 * Runs Apache Ant in this JVM, so the build sees this JVM's system
 * properties. Ant ends the JVM with the build's exit status.
 */
public class AntRunner {
    public static void main(String[] args) {
        org.apache.tools.ant.Main.main(args);
    }
}
