/*
 * Builds the CrossVcProvData for a run entirely within the constructor: it reads the config file
 * through ConfigDataHandler, merges in the command-line flags, validates the result and stores it
 * for getProvData. Validation checks the required keys and the allowed combinations of operation,
 * cluster, host, datastore and VM count. Only then does it prompt for the source and destination
 * passwords and store them in the same config data. Any rejected input surfaces as an
 * AssertException.
 */
package com.vmware.xvcprov;

import com.vmware.sdkclient.utils.Assert;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.Console;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class performs the following validations, 1) reads the properties given by the user whether through config
 * or properties from command line, 2) checks whether all the mandatory properties are provided or not and 3)
 * performs prompt for source and destination vc passwords.
 */
public class CrossVcProvDataParser {

    private static final Logger logger = LoggerFactory.getLogger(CrossVcProvDataParser.class);

    private ConfigData configData;
    private CrossVcProvData provData;

    public CrossVcProvDataParser(String[] args) throws Exception {
        ConfigDataHandler configHandler = ConfigDataHandler.getInstance();
        configData = configHandler.getConfigData();

        // Input must come from at least one source: command-line arguments or a non-empty config
        // file.
        Assert.assertTrue(args.length > 0 || !configData.isEmpty(),
                "No parameters/properties supplied in command line and config file!");

        Map<String, String> inputParams = parseCmdParams(args);
        // overwrite the config file properties which are given in command line
        if (!inputParams.isEmpty()) {
            configHandler.overwriteConfigProperties(inputParams);
        }
        validateConfigData();
        provData = new CrossVcProvData(configData);
    }

    public CrossVcProvData getProvData() {
        return this.provData;
    }

    /**
     * Expects "-key value" pairs, for example ["-op", "clone", "-vms", "vm1"] gives {op=clone,
     * vms=vm1}; an odd count or a key without "-" fails, and a repeated key keeps its last value.
     */
    private Map<String, String> parseCmdParams(String[] args) {
        Map<String, String> inputParams = new HashMap<String, String>();
        if (args.length > 0) {
            Assert.assertTrue(args.length % 2 == 0,
                    "Input parameters format is not correct!");

            for (int i=0; i< args.length; i++) {
                Assert.assertTrue(args[i].startsWith("-"),
                        "Input parameters formats is not correct!");
                String s = args[i].substring(1);
                // The pre-increment consumes the value, so each pass of the loop handles one pair
                // and only the key positions are checked for "-".
                inputParams.put(s, args[++i]);
            }
        } else {
            logger.warn("No input parameters supplied in command line!");
        }
        return inputParams;
    }

    private void validateConfigData() {
        logger.info("Given details for relocate/clone operations.");
        // Prints the merged data before any check, so the user sees what was read even when
        // validation fails.
        configData.printData();

        assertPropValueNotEmpty(CrossVcConstants.OPERATION);
        assertPropValueNotEmpty(CrossVcConstants.SOURCE_VC);
        assertPropValueNotEmpty(CrossVcConstants.SOURCE_VC_USERNAME);
        assertPropValueNotEmpty(CrossVcConstants.DEST_VC);
        assertPropValueNotEmpty(CrossVcConstants.DEST_VC_USERNAME);
        assertPropValueNotEmpty(CrossVcConstants.VMNAMES);

        CrossVcConstants.OperationType op =
                CrossVcConstants.OperationType.fromValue(
                        configData.getString(CrossVcConstants.OPERATION, null));

        // Without a DRS cluster a destination host is mandatory; the datastore stays optional and
        // the VM's current one is assumed.
        if (isPropValueEmpty(CrossVcConstants.DEST_DRS_CLUSTER)) {
            logger.info("DRS cluster is not given, so taking destination host " +
                    "and datastore for {} operation", op.value().toLowerCase());

            assertPropValueNotEmpty(CrossVcConstants.DEST_HOST);
            if (isPropValueEmpty(CrossVcConstants.DEST_DATASTORE)) {
                logger.info("Destination datastore is not given, so assume vm's " +
                        "current datastore as destination datastore accessible " +
                        "by destination host for relocate/clone");
            }
        }
        String[] vmNames = configData.getString(CrossVcConstants.VMNAMES, null).split(",");
        // Several VMs are allowed only for relocate, without a cluster, and with both host and
        // datastore given.
        if (vmNames.length > 1) {
            Assert.assertFalse(op == CrossVcConstants.OperationType.CLONE,
                    "Multiple vms cannot be cloned at a time!");
            Assert.assertTrue(isPropValueEmpty(CrossVcConstants.DEST_DRS_CLUSTER),
                    "Relocate of multiple vms is not supported using DRS cluster!");
            Assert.assertTrue((!isPropValueEmpty(CrossVcConstants.DEST_HOST)) &&
                            (!isPropValueEmpty(CrossVcConstants.DEST_DATASTORE)),
                    "Destination host and destination datastore are mandatory to relocate multiple vms!");
        }
        if (op == CrossVcConstants.OperationType.CLONE) {
            assertPropValueNotEmpty(CrossVcConstants.CLONE_NAME);
        }
        // A switch type must be valid and requires a network name; a network name without a switch
        // type is accepted.
        if ( ! isPropValueEmpty(CrossVcConstants.SWITCH_TYPE)) {
            CrossVcConstants.SwitchType.fromValue(
                    configData.getString(CrossVcConstants.SWITCH_TYPE, null));
            String networkName =
                    configData.getString(CrossVcConstants.NETWORK_NAME, null);
            Assert.assertNotNull(networkName,
                    "Network name should be given when switch type is specified!");
        }
        System.out.println();
        // Prompts come after all other checks so bad input fails before the user is asked; the
        // prompted values replace any passwords already in the config data.
        String srcVcPasswd = readVCPassword("Enter source VC password:");
        // A null password, from a cancelled dialog or a read error, is rejected here just like an
        // empty one.
        Assert.assertTrue(!(srcVcPasswd == null || "".equals(srcVcPasswd)),
                "Source VC's password is not provided!");
        configData.setProperty(CrossVcConstants.SOURCE_VC_PASSWORD, srcVcPasswd);

        System.out.println();
        String destVcPasswd = readVCPassword("Enter destination VC password:");
        Assert.assertTrue(!(destVcPasswd == null || "".equals(destVcPasswd)),
                "Destination VC's password is not provided!");
        configData.setProperty(CrossVcConstants.DEST_VC_PASSWORD, destVcPasswd);
    }

    // read password from console if exists, otherwise read password from passwordbox in a dialog
    private String readVCPassword(String message) {
        char[] pwd = null;
        try {
            // System.console() is null when there is no interactive terminal, for example when
            // input or output is redirected.
            Console console = System.console();
            if (console != null) {
                logger.info("Reading password from console");
                pwd = console.readPassword(message);
            } else {
                logger.warn("Console is not available, Reading password from dialog");
                pwd = readPasswordFromDialog(message);
            }
        } catch (Exception ex) {
            // Any failure is logged and yields null, which validateConfigData then rejects.
            logger.error("Exception encountered while reading password..", ex);
        }
        return pwd !=null ? new String(pwd) : null;
    }

    // reads the password from dialog which opens automatically prompting for password
    private char[] readPasswordFromDialog(String message) {
        final JPasswordField jpf = new JPasswordField();
        JOptionPane jop = new JOptionPane(jpf,
                JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = jop.createDialog(message);
        // Focus is requested after the dialog is shown, via invokeLater, so the password field
        // gets the cursor without a click.
        dialog.addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jpf.requestFocusInWindow();
                    }
                });
            }
        });
        // The dialog built by JOptionPane is modal, so this call blocks until the user presses a
        // button or closes the window.
        dialog.setVisible(true);
        // Closing the window leaves the value null, taken as closed, so no password is returned.
        int result = jop.getValue() instanceof Integer ? (Integer) jop.getValue() : JOptionPane.CLOSED_OPTION;
        dialog.dispose();
        char[] password = null;
        // Only OK returns the typed characters; Cancel and closing the window both return null.
        if (result == JOptionPane.OK_OPTION) {
            password = jpf.getPassword();
        }
        return password;
    }

    /**
     * True for a missing key or an empty string; a value of only spaces counts as present.
     */
    private boolean isPropValueEmpty(String propName) {
        String value = configData.getString(propName, null);
        if (value == null || value.isEmpty()) {
            return true;
        }
        return false;
    }

    private void assertPropValueNotEmpty(String propName) {
        String propValue = configData.getString(propName, null);
        // The message names the raw key, for example "vms is not given!".
        Assert.assertNotEmpty(propValue, propName + " is not given!");
    }

}
