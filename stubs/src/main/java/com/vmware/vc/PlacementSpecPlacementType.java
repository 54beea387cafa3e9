/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public enum PlacementSpecPlacementType {
    /**
     * The SDK enum also has CLONE and RECONFIGURE.
     */
    CREATE("create"),
    RELOCATE("relocate");

    private final String value;

    PlacementSpecPlacementType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
