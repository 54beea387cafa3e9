/*
 * Gives typed read access to the merged configuration by looking each key up with a null default
 * on every call. VM names are split on commas, while operation and switch type are checked through
 * the CrossVcConstants enums and returned in canonical form.
 */
package com.vmware.xvcprov;

import java.util.Arrays;
import java.util.List;

/**
 * This class provides getters to the properties parsed from config given by user.
 */
public class CrossVcProvData {

    /**
     * Holds the parser's ConfigData object itself, so the passwords the parser stores into it are
     * visible through these getters.
     */
    private ConfigData data;

    public CrossVcProvData(ConfigData data) {
        this.data = data;
    }

    public String getSourceVcHostname() {
        return data.getString(CrossVcConstants.SOURCE_VC, null);
    }

    public String getSourceVcUsername() {
        return data.getString(CrossVcConstants.SOURCE_VC_USERNAME, null);
    }

    public String getSourceVcPassword() {
        return data.getString(CrossVcConstants.SOURCE_VC_PASSWORD, null);
    }

    public List<String> getVmNames() {
        // Splits on commas, so "vm1,vm2" gives two names; the value must be present, which the
        // parser ensures, since a missing key would make split fail on null.
        return Arrays.asList(data.getString(CrossVcConstants.VMNAMES, null).split(","));
    }

    public String getDestVcHostname() {
        return data.getString(CrossVcConstants.DEST_VC, null);
    }

    public String getDestVcUsername() {
        return data.getString(CrossVcConstants.DEST_VC_USERNAME, null);
    }

    public String getDestVcPassword() {
        return data.getString(CrossVcConstants.DEST_VC_PASSWORD, null);
    }

    public String getDestDrsCluster() {
        return data.getString(CrossVcConstants.DEST_DRS_CLUSTER, null);
    }

    public String getDestHostname() {
        return data.getString(CrossVcConstants.DEST_HOST, null);
    }

    public String getDestDatastore() {
        return data.getString(CrossVcConstants.DEST_DATASTORE, null);
    }

    public String getCloneName() {
        return data.getString(CrossVcConstants.CLONE_NAME, null);
    }

    public String getNetworkName() {
        return data.getString(CrossVcConstants.NETWORK_NAME, null);
    }

    /**
     * Returns the enum name in upper case, for example "vds" becomes "VDS", or null when unset; an
     * unknown value raises an AssertException.
     */
    public String getSwitchType() {
        String switchType = null;
        if (data.getString(CrossVcConstants.SWITCH_TYPE, null) != null) {
            switchType = CrossVcConstants.SwitchType.fromValue(
                    data.getString(CrossVcConstants.SWITCH_TYPE, null)).name();
        }
        return switchType;
    }

    /**
     * Returns the canonical value or null; because matching is case-sensitive, a valid input comes
     * back unchanged.
     */
    public String getOperation() {
        String op = null;
        if (data.getString(CrossVcConstants.OPERATION, null) != null) {
            op = CrossVcConstants.OperationType.fromValue(
                    data.getString(CrossVcConstants.OPERATION, null)).value();
        }
        return op;
    }
}
