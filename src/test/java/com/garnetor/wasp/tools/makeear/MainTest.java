/*
 * Runs Main in a child JVM that uses this JVM's java binary and class path, with an optional
 * -Dwasp.home and the given arguments. It returns the child's merged stdout and stderr and keeps
 * its exit status. The tests check the properties the build prints for each option form and the
 * message printed on each error.
 */
package com.garnetor.wasp.tools.makeear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs j2eeIntegrate in a child JVM, since Ant ends the JVM it runs in.
 */
public class MainTest {
    /**
     * Exit status of the last child run; it is set in run and read after each call.
     */
    private int status;

    private String run(String waspHome, String... args) throws Exception {
        List command = new ArrayList(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path")));
        if (waspHome != null) {
            command.add("-Dwasp.home=" + waspHome);
        }
        command.add(Main.class.getName());
        command.addAll(Arrays.asList(args));
        // stderr is merged in, so option errors written to System.err show up in the returned
        // text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = process.getInputStream();
        // Output is read to its end before waitFor, so a full pipe cannot stall the child.
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        status = process.waitFor();
        return out.toString("UTF-8");
    }

    @Test
    public void portingBuildRunsWithEachSetting() throws Exception {
        String host = InetAddress.getLocalHost().getHostName();
        // Options are given in long form with =value and with a separate value, in short form, and
        // as flags without a value.
        String out = run("stubs/wasp-home", "-i", "tomcat", "--http-port=8080", "--https-port", "8443",
                "--shared", "--demos-ejb", "-m", "--hotdeploy");
        assertEquals(out, 0, status);
        assertTrue(out, out.startsWith("real.hostname: " + host + "\n"));
        assertTrue(out, out.contains("as=tomcat\nhttp.port=8080\nhttps.port=8443\nhotdeploy=\n"
                + "no-self-containing=\ndemo.ejb=\nmodify.demos=\nreal.hostname=" + host + "\n"));

        // Even with =true, hotdeploy is still printed with an empty value.
        out = run("stubs/wasp-home", "-i", "tomcat", "--hotdeploy=true");
        assertTrue(out, out.contains("as=tomcat\nhotdeploy=\n"));
    }

    @Test
    public void errorPaths() throws Exception {
        // --http-port needs a value and none follows it.
        String out = run("stubs/wasp-home", "--http-port");
        assertEquals(255, status);
        assertEquals("j2eeIntegrate: Missing value for --http-port\n", out);

        out = run("stubs/wasp-home", "--installation-type=jboss", "--bogus");
        assertEquals(255, status);
        assertTrue(out, out.contains("--bogus"));

        // With no wasp.home, the run stops with this message.
        out = run(null, "-i", "tomcat");
        assertEquals("Property wasp.home must be set\n", out);

        // target has no conf/porting/build-runner.xml, so the run stops with this message.
        out = run("target", "-i", "tomcat");
        assertEquals("Cannot find file : target/conf/porting/build-runner.xml\n", out);
    }
}
