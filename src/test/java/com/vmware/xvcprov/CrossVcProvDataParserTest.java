/*
 * Checks the command-line front end by starting CrossVCProvClient in a separate JVM, in an empty
 * temporary working directory, with standard input closed and standard error merged into the
 * output. Each test then reads the printed text and the exit status. Refusals must print an ERROR
 * line with the message and the usage and end with status 255. Other tests cover help, overriding
 * the config file with flags, and the logging.level property.
 */
package com.vmware.xvcprov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tool as a user does, in a JVM of its own with no console and no display, so that the
 * exit status and the printed usage can be read.
 */
public class CrossVcProvDataParserTest {

    /**
     * The first line of the printed usage; help output must start with it.
     */
    private static final String USAGE = "usage: xvc-mobility -op <operation - {relocate/clone}>";

    /**
     * Holds the six flags that are always required, with values. It has no dh and no passwords, so
     * it is refused on its own, as "dh is not given!".
     */
    private static final String[] MANDATORY = {
        "-op", "relocate", "-svc", "vc1", "-su", "user1", "-dvc", "vc2", "-du", "user2", "-vms", "vm1" };

    /**
     * A fresh empty directory per test, so the tool finds a config file only when a test writes
     * one there.
     */
    @Rule
    public TemporaryFolder workDir = new TemporaryFolder();

    private int exitStatus;
    private String logLevel;

    private String run(String... args) throws Exception {
        // The classpath comes from surefire.test.class.path when the tests run under that plugin,
        // otherwise from java.class.path.
        List<String> command = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                CrossVCProvClient.class.getName()));
        if (logLevel != null) {
            // Inserted at index 1, before -cp and the main class, so the value is a JVM system
            // property and not a program argument.
            command.add(1, "-Dlogging.level=" + logLevel);
        }
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(workDir.getRoot()).redirectErrorStream(true).start();
        // With standard input closed, a password prompt reads end of input instead of waiting for
        // a user.
        process.getOutputStream().close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The whole output is read before waitFor, so the child cannot block on a full pipe.
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                output.write(buffer, 0, n);
            }
        }
        exitStatus = process.waitFor();
        return output.toString("UTF-8");
    }

    /**
     * Appends flags without removing any. In combinationErrors "-op" ends up given twice, and the
     * expected message there shows the later value taking effect.
     */
    private static String[] with(String[] args, String... more) {
        List<String> all = new ArrayList<String>(Arrays.asList(args));
        all.addAll(Arrays.asList(more));
        return all.toArray(new String[0]);
    }

    private static String[] without(String flag) {
        List<String> all = new ArrayList<String>(Arrays.asList(MANDATORY));
        // The flag must be in MANDATORY; otherwise indexOf returns -1 and subList throws
        // IndexOutOfBoundsException.
        int i = all.indexOf(flag);
        all.subList(i, i + 2).clear();
        return all.toArray(new String[0]);
    }

    private void assertRefused(String message, String... args) throws Exception {
        String output = run(args);
        assertTrue(Arrays.toString(args) + " gave:\n" + output, output.contains("ERROR") && output.contains(message));
        assertTrue(output, output.contains(USAGE));
        assertEquals(255, exitStatus);
    }

    @Test
    public void helpPrintsUsage() throws Exception {
        // Help is not refused: the usage comes first, with a pointer to readme.txt, and the status
        // is 0.
        String output = run("-help");
        assertTrue(output, output.startsWith(USAGE));
        assertTrue(output, output.contains("refer readme.txt"));
        assertEquals(0, exitStatus);
    }

    @Test
    public void inputErrorsGiveMessageUsageAndExitStatus() throws Exception {
        // With no arguments and no config file in the working directory, nothing at all is given.
        assertRefused("No parameters/properties supplied in command line and config file!");
        assertRefused("Input parameters format is not correct!", "-op", "relocate", "-svc");
        // A first argument without a leading dash gives a message worded differently from the
        // missing-value case above, and the test expects each wording exactly.
        assertRefused("Input parameters formats is not correct!", "op", "relocate");
        for (String flag : new String[] { "-op", "-svc", "-su", "-dvc", "-du", "-vms" }) {
            // Each required flag is dropped in turn, and the message names it without its dash,
            // for example "svc is not given!".
            assertRefused(flag.substring(1) + " is not given!", without(flag));
        }
        assertRefused("dh is not given!", MANDATORY);
        assertRefused("move. valid values for operation type: relocate, clone",
                with(without("-op"), "-op", "move", "-dh", "h1"));
        assertRefused("hub. valid values for switch type: [vss, vds]",
                with(MANDATORY, "-dh", "h1", "-dnw", "net", "-swt", "hub"));
    }

    @Test
    public void combinationErrorsGiveMessageUsageAndExitStatus() throws Exception {
        String[] twoVms = with(without("-vms"), "-vms", "vm1,vm2");
        assertRefused("Multiple vms cannot be cloned at a time!",
                with(twoVms, "-op", "clone", "-cln", "copy", "-dh", "h1", "-dds", "ds1"));
        assertRefused("Relocate of multiple vms is not supported using DRS cluster!", with(twoVms, "-dcl", "cl1"));
        assertRefused("Destination host and destination datastore are mandatory to relocate multiple vms!",
                with(twoVms, "-dh", "h1"));
        assertRefused("cln is not given!", with(without("-op"), "-op", "clone", "-dcl", "cl1"));
        assertRefused("Network name should be given when switch type is specified!",
                with(MANDATORY, "-dh", "h1", "-swt", "vds"));
    }

    @Test
    public void flagOverridesConfigFileUpToThePasswordPrompt() throws Exception {
        Files.write(new File(workDir.getRoot(), "xvc-mobility.properties").toPath(), Arrays.asList(
                "op=clone", "svc=vc1", "su=user1", "dvc=vc2", "du=user2", "vms=vm1", "dh=h1"),
                StandardCharsets.UTF_8);
        // No arguments are given, so every value comes from the file, where op=clone without cln
        // is refused.
        assertRefused("cln is not given!");

        // Overriding op on the command line removes the need for cln, so the run gets past that
        // check and stops at the missing source password.
        String output = run("-op", "relocate");
        assertTrue(output, output.contains("op = relocate"));
        assertFalse(output, output.contains("cln is not given!"));
        assertTrue(output, output.contains("Source VC's password is not provided!"));
        assertEquals(255, exitStatus);
    }

    @Test
    public void logLevelPropertySetsTheLevel() throws Exception {
        // The default level prints INFO lines, here the property dump from ConfigData, in the form
        // "LEVEL logger - message".
        assertTrue(run(MANDATORY).contains("INFO com.vmware.xvcprov.ConfigData - op = relocate"));
        logLevel = "WARN";
        String output = run(MANDATORY);
        // At WARN no INFO line appears anywhere, while the ERROR refusal is still printed.
        assertFalse(output, output.contains("INFO"));
        assertTrue(output, output.contains("ERROR com.vmware.xvcprov.CrossVCProvClient - dh is not given!"));
    }
}
