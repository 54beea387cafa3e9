/*
 * Holds the property keys shared by the config file and the command line, plus enums that check
 * the operation and switch type values. Each enum's fromValue returns the matching constant or
 * raises an AssertException whose message starts with the rejected value and lists the valid ones.
 */
package com.vmware.xvcprov;

import com.vmware.sdkclient.utils.Assert;

import java.util.Arrays;

/**
 * Constants used in this project.
 */
public class CrossVcConstants {

    /**
     * Keys appear bare in the config data; on the command line the same keys carry a leading "-",
     * which the parser strips, for example "-op clone" sets "op".
     */
    public static final String OPERATION = "op";
    public static final String SOURCE_VC = "svc";
    public static final String SOURCE_VC_USERNAME = "su";
    public static final String SOURCE_VC_PASSWORD = "sp";
    public static final String DEST_VC = "dvc";
    public static final String DEST_VC_USERNAME = "du";
    public static final String DEST_VC_PASSWORD = "dp";
    public static final String DEST_DRS_CLUSTER = "dcl";
    public static final String DEST_HOST = "dh";
    public static final String DEST_DATASTORE =  "dds";
    public static final String VMNAMES = "vms";
    public static final String CLONE_NAME = "cln";
    public static final String NETWORK_NAME = "dnw";
    public static final String SWITCH_TYPE = "swt";

    /**
     * Enum which refers the list of supported operations
     */
    public enum OperationType {
        RELOCATE("relocate"),
        CLONE("clone");

        private final String opType;

        private OperationType(String opType) {
            this.opType = opType;
        }

        public String value() {
            return opType;
        }

        /**
         * Matching is exact and case-sensitive, so "Relocate" or null matches nothing and fails
         * the assertion.
         */
        public static OperationType fromValue(String val) {
            OperationType opType = null;
            for (OperationType op : OperationType.values()) {
                if (op.value().equals(val)) {
                    opType = op;
                    break;
                }
            }
            Assert.assertNotNull(opType,
                    val + ". valid values for operation type: " + toStr());

            return opType;
        }

        public static String toStr() {
            return RELOCATE.value() + ", " + CLONE.value();
        }
    }

    public enum SwitchType {
        VSS,
        VDS;

        /**
         * Matches constant names case-insensitively, so "vds" gives VDS; the error message lists
         * the names lowercased, as "[vss, vds]".
         */
        public static SwitchType fromValue(String val) {
            SwitchType swType = null;
            for (SwitchType type : values()) {
                if (type.name().equalsIgnoreCase(val)) {
                    swType = type;
                    break;
                }
            }
            Assert.assertNotNull(swType,
                    val + ". valid values for switch type: " +
                            Arrays.asList(SwitchType.values()).toString().toLowerCase());
            return swType;
        }
    }
}
