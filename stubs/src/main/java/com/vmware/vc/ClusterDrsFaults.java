/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class ClusterDrsFaults implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private String reason;
    private List<ClusterDrsFaultsFaultsByVm> faultsByVm = new ArrayList<>();

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<ClusterDrsFaultsFaultsByVm> getFaultsByVm() {
        return faultsByVm;
    }
}
