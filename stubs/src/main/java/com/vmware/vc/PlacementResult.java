/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

import java.util.ArrayList;
import java.util.List;

public class PlacementResult implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
    private List<ClusterRecommendation> recommendations = new ArrayList<>();
    private ClusterDrsFaults drsFault;

    public List<ClusterRecommendation> getRecommendations() {
        return recommendations;
    }

    public ClusterDrsFaults getDrsFault() {
        return drsFault;
    }

    public void setDrsFault(ClusterDrsFaults drsFault) {
        this.drsFault = drsFault;
    }
}
