/* Stand-in for the vendor SDK's type of this name, with only the members that this project calls. */
package com.vmware.vc;

public class VirtualEthernetCard extends VirtualDevice {

    private static final long serialVersionUID = 1L;
}
