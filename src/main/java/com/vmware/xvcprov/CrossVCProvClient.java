/*
 * Runs one cross-vCenter relocate or clone job from the command line: main sets the root log
 * level, turns the arguments and config file into CrossVcProvData, then hands it to executeJob and
 * logs out both vCenter connections whatever the outcome. executeJob opens the source and
 * destination connections and stores them, with inventory wrappers bound to them, in instance
 * fields. The private lookup helpers read those fields, so they work only after executeJob has set
 * them. The job resolves the source VMs and a destination placement, builds one relocate spec and
 * either relocates every named VM or clones the first one.
 */
package com.vmware.xvcprov;

import ch.qos.logback.classic.Level;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.exceptions.AssertException;
import com.vmware.sdkclient.helpers.CrossVcProvHelper;
import com.vmware.sdkclient.utils.Assert;
import com.vmware.sdkclient.utils.VcUtil;
import com.vmware.sdkclient.vim.ClusterComputeResource;
import com.vmware.sdkclient.vim.Datastore;
import com.vmware.sdkclient.vim.HostSystem;
import com.vmware.sdkclient.vim.VirtualMachine;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.ServiceLocator;
import com.vmware.vc.VirtualDeviceConfigSpec;
import com.vmware.vc.VirtualMachineCloneSpec;
import com.vmware.vc.VirtualMachineRelocateSpec;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the main class which contains methods to trigger either cross VC vMotion or clone operation.
 */
public class CrossVCProvClient {

    private static final Logger logger = LoggerFactory.getLogger(CrossVCProvClient.class);

    /**
     * Set by executeJob and read by main's finally block for logout; either stays null when its
     * connection was never created, for example when the source connection succeeds but the
     * destination one throws.
     */
    private VcConnection srcCon;
    private VcConnection destCon;
    /**
     * Inventory wrappers bound to the source or destination connection; getVmMors, getDestHostMor,
     * getDestDatastoreMor and getNetworkMor dereference them, so they must be assigned first.
     */
    private VirtualMachine srcVm;
    private HostSystem destHs;
    private Datastore destDs;

    private CrossVcProvHelper xvcProvHelper;

    /**
     * File into which stack trace of exception is logged.
     */
    private static final String errLogFile = "xvc-mob-errstack.log";

    /**
     * Main method of this class. Based on the parameters supplied, either cross vc vmotion or clone operation
     * is performed
     */
    public static void main(String[] args) throws Exception {
        // A lone -help argument prints usage and returns before logging is configured or any input
        // is parsed.
        if (args.length == 1 && args[0].equalsIgnoreCase("-help")) {
            usage();
            return;
        }
        // With no logging.level system property, or an unknown level name, the root logger is set
        // to INFO.
        String logLevel = System.getProperty("logging.level");
        // The cast only works when SLF4J is bound to logback, which the logback Level import
        // requires anyway.
        ch.qos.logback.classic.Logger rootLogger =
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        // toLevel with a null default returns null for an unrecognised name, which is how bad
        // names are told apart before valueOf applies the same name.
        if (logLevel != null && Level.toLevel(logLevel, null) != null) {
            rootLogger.setLevel(Level.valueOf(logLevel));
        } else {
            rootLogger.setLevel(Level.INFO);
        }
        // Stays null only if parsing failed, and both catch blocks then exit the process before it
        // could be used.
        CrossVcProvData provData = null;
        try {
            // parse the given properties from either config file or from the command line.
            provData = new CrossVcProvDataParser(args).getProvData();
        } catch(AssertException ae) {
            // An AssertException means the input was rejected, so only its message and the usage
            // text are shown; any other exception also has its stack trace written to the error
            // file.
            logger.error(ae.getMessage());
            usage();
            System.exit(-1);
        } catch(Exception ex) {
            logger.error(ex.toString());
            logger.error("Please check {} file for more details", errLogFile);
            log2File(ex);
            System.exit(-1);
        }

        // trigger cross vc mobility operation in case that inputs are valid
        CrossVCProvClient client = new CrossVCProvClient();
        // On success the return skips the final exit, but the finally block still runs and logs
        // out both connections.
        try {
            client.executeJob(provData);
            return;
        } catch(AssertException ae) {
            logger.error(ae.getMessage());
        } catch(Exception ex) {
            logger.error(ex.toString());
            logger.error("Please check {} file for more details", errLogFile);
            log2File(ex);
        } finally {
            if (client.srcCon != null) {
                client.srcCon.logout();
            }
            if (client.destCon != null) {
                client.destCon.logout();
            }
        }
        // Reached only after one of the catch blocks, so a failed job ends with exit status -1
        // after logout.
        System.exit(-1);
    }

    /**
     * This method performs cross vc vmotion or vm clone based on the parameters supplied.
     */
    public void executeJob(CrossVcProvData provData) throws Exception {
        // The source connection is opened first, so a failure on the destination leaves srcCon set
        // for logout in main.
        srcCon = new VcConnection(provData.getSourceVcHostname(), provData.getSourceVcUsername(),
                provData.getSourceVcPassword());
        destCon = new VcConnection(provData.getDestVcHostname(), provData.getDestVcUsername(),
                provData.getDestVcPassword());

        // Comparing instance UUIDs rejects a run whose source and destination name the same
        // vCenter, even under two different hostnames.
        Assert.assertFalse(
                srcCon.getAboutInfo().getInstanceUuid().equals(destCon.getAboutInfo().getInstanceUuid()),
                "Source VC and Destination VC machines should be different!");

        xvcProvHelper = new CrossVcProvHelper(srcCon, destCon);
        srcVm = new VirtualMachine(srcCon);
        destHs = new HostSystem(destCon);
        destDs = new Datastore(destCon);
        // get the source VM MORs
        List<ManagedObjectReference> vmMors = getVmMors(provData.getVmNames());
        // Service locator for the destination vCenter, built with its credentials and passed to
        // every spec builder below.
        ServiceLocator destVcService = VcUtil.createServiceLocator(destCon, provData.getDestVcUsername(),
                provData.getDestVcPassword());

        VirtualMachineRelocateSpec relocateSpec = null;
        ManagedObjectReference clusterMor = null;
        ManagedObjectReference destHostMor = null;
        ManagedObjectReference destDsMor = null;
        // A DRS cluster takes precedence: when one is given the destination host is never looked
        // up, even if set, so destHostMor stays null.
        if (provData.getDestDrsCluster() != null) {
            clusterMor = getDestDrsClusterMor(provData.getDestDrsCluster());
        } else {
            destHostMor = getDestHostMor(provData.getDestHostname());
        }
        // The datastore is searched under whichever of the cluster or host was resolved above.
        if (provData.getDestDatastore() != null) {
            destDsMor = getDestDatastoreMor(clusterMor != null ? clusterMor : destHostMor,
                    provData.getDestDatastore());
        }
        // Because destHostMor is null whenever a cluster was resolved, this branch is taken
        // exactly when a cluster was given; it uses only the first VM, and the parser rejects
        // several VMs with a cluster.
        if (clusterMor != null && destHostMor == null) {
            // The operation is parsed again here; getOperation already returned a canonical value,
            // so fromValue matches it.
            CrossVcConstants.OperationType op =
                    CrossVcConstants.OperationType.fromValue(provData.getOperation());
            // DRS cluster - local mobility (one VC) or cross VC mobility (across VCs)
            if (op == CrossVcConstants.OperationType.RELOCATE) {
                relocateSpec = xvcProvHelper.createRelocateSpec(vmMors.get(0),
                        clusterMor, destDsMor, destVcService);
            } else {
                relocateSpec = xvcProvHelper.createRelocateSpecForClone(vmMors.get(0),
                        clusterMor, destDsMor, destVcService);
            }
        } else if (destDsMor != null) {
            // local host vMotion (preferred datastore) or ESX level cross vc vMotion
            relocateSpec = xvcProvHelper.buildRelocateSpec(destHostMor, destDsMor, destVcService);
        } else {
            // shared vMotion
            logger.info("Destination datastore is not known, so finding vm's datastores(shared) on destination host..");
            // Host without datastore: the helper inspects the first VM's datastores, which is
            // enough because the parser demands a datastore when more than one VM is named.
            relocateSpec = xvcProvHelper.buildRelocateSpecForSharedVMotion(vmMors.get(0),
                    destHostMor, destVcService);
        }
        if (provData.getNetworkName() != null) {
            // The network is looked up on the host held in the finished spec, so in the cluster
            // case it is whatever host the helper placed there.
            ManagedObjectReference networkMor = getNetworkMor(relocateSpec.getHost(), provData.getNetworkName(),
                    provData.getSwitchType());
            // Device changes are derived from the first VM's network devices and attached to the
            // shared spec.
            List<VirtualDeviceConfigSpec> deviceSpecs =
                    xvcProvHelper.createNetworkDeviceChangeSpecs(vmMors.get(0), networkMor);
            relocateSpec.setDeviceChange(deviceSpecs);
            logger.info("Number of VM network devices to reconfigure to use destination network : {}",
                    relocateSpec.getDeviceChange().size());
        }

        // Case-insensitive compare against the canonical value; anything not "relocate" is treated
        // as clone.
        if (provData.getOperation().equalsIgnoreCase(CrossVcConstants.OperationType.RELOCATE.value())) {
            // All resolved VMs are relocated with the same spec; a false return becomes an
            // AssertException that main reports.
            Assert.assertTrue(xvcProvHelper.relocateVm(vmMors, relocateSpec, 10), "Relocate operation failed!");
        } else {
            // Cloning reuses the relocate spec as the clone's location and acts on the first VM
            // only; a null result counts as failure.
            VirtualMachineCloneSpec vmCloneSpec = new VirtualMachineCloneSpec();
            vmCloneSpec.setLocation(relocateSpec);
            Assert.assertNotNull(xvcProvHelper.cloneVm(vmMors.get(0), provData.getCloneName(), vmCloneSpec),
                    "Clone operation failed!");
        }
    }

    /**
     * Resolves names in the given order on the source vCenter; the first name that is not found
     * aborts with an AssertException naming it.
     */
    private List<ManagedObjectReference> getVmMors(List<String> vmNames) {
        List<ManagedObjectReference> vmMors = new ArrayList<ManagedObjectReference>();
        for (String name : vmNames) {
            ManagedObjectReference vmMor = srcVm.getVmByName(name);
            Assert.assertNotNull(vmMor,
                    "Could not find the VM in VC's inventory : " + name);
            logger.debug("VM MOR of {} : {}", name, vmMor.getValue());
            vmMors.add(vmMor);
        }

        return vmMors;
    }

    /**
     * Fails with an AssertException when the cluster does not exist or exists without DRS enabled.
     */
    private ManagedObjectReference getDestDrsClusterMor(String drsClusterName) {
        ClusterComputeResource ccr = new ClusterComputeResource(destCon);
        ManagedObjectReference clusterMor = ccr.getClusterByName(drsClusterName);
        Assert.assertNotNull(clusterMor,
                "Could not find the cluster in VC's inventory : " + drsClusterName);
        logger.debug("Cluster MOR : {}", clusterMor.getValue());
        Assert.assertTrue(ccr.isDRSEnabled(clusterMor), "Cluster is not DRS enabled!");
        return clusterMor;
    }

    /**
     * Looks the host up on the destination vCenter and fails with an AssertException naming the
     * host when it is absent.
     */
    private ManagedObjectReference getDestHostMor(String hostName) {
        logger.debug("Getting destination host: {}", hostName);
        ManagedObjectReference destHostMor = destHs.getHostByName(hostName);
        Assert.assertNotNull(destHostMor,
                "Could not find the host in VC's inventory : " + hostName);
        logger.debug("Host MOR : {}", destHostMor.getValue());
        return destHostMor;
    }

    private ManagedObjectReference getDestDatastoreMor(ManagedObjectReference hostOrClusterMor,
            String datastoreName) {
        logger.debug("Getting destination datstore: {}", datastoreName);
        // The datastore must be reachable from the given host or cluster object; a datastore
        // elsewhere in the inventory is not found.
        ManagedObjectReference destDsMor = destDs.getDatastoreByName(hostOrClusterMor, datastoreName);
        Assert.assertNotNull(destDsMor, "Could not find datastore on cluster/host!");
        logger.debug("Datastore MOR : {}", destDsMor.getValue());
        return destDsMor;
    }

    /**
     * Maps the optional switch type to a managed object type name, for example "vds" to
     * "DistributedVirtualPortgroup", and passes null when no switch type was given.
     */
    private ManagedObjectReference getNetworkMor(ManagedObjectReference hostMor, String networkName,
            String switchType) {
        String nwMorType = null;
        if (switchType != null) {
            CrossVcConstants.SwitchType swTypeEnum = CrossVcConstants.SwitchType.fromValue(switchType);
            if (swTypeEnum == CrossVcConstants.SwitchType.VSS) {
                nwMorType = "Network";
            } else if (swTypeEnum == CrossVcConstants.SwitchType.VDS) {
                nwMorType = "DistributedVirtualPortgroup";
            }
        }
        logger.debug("Getting network {} with type : {}", networkName, nwMorType);
        ManagedObjectReference networkMor = destHs.getNetworkByName(hostMor, networkName, nwMorType);
        Assert.assertNotNull(networkMor, "Could not find network on destination host!");
        logger.debug("Network MOR : {} on destination host", networkMor.getValue());
        return networkMor;
    }

    private static void log2File(Exception ex) {
        PrintStream ps = null;
        try {
            // Opening by name creates or truncates the file in the working directory, so each
            // failure replaces the previous trace.
            ps = new PrintStream(errLogFile);
            ex.printStackTrace(ps);
        } catch(Exception ex1) {
            logger.error("Could not log exception into a file, hence logging exception in the console!");
            // Falls back to printing the stack trace on standard error when the file cannot be
            // opened.
            ex.printStackTrace();
        } finally {
            if (ps != null) {
                ps.close();
            }
        }
    }

    private static void usage() {
        // Password flags are not listed because the parser always prompts for both passwords and
        // overwrites any given value.
        System.out.print("usage: xvc-mobility ");
        System.out.println(
                "-op <operation - {relocate/clone}> " +
                        "-svc <source-vc-ip> " +
                        "-su  <source-vc-username> " +
                        "-dvc <destination-vc-ip> " +
                        "-du  <destination-vc-username> " +
                        "-dcl [destination-drs-cluster] " +
                        "-dh  [destination-host] " +
                        "-dds [destination-datastore] " +
                        "-vms  <vm-names> " +
                        "-cln [clone-vm-name]");
        System.out.println("For more help, refer readme.txt");
    }
}
