/*
 * Drives CrossVCProvClient.executeJob end to end against two servers that StandInVcServer starts
 * from stubs/vc-inventory.txt: server 0 acts as source VC and server 1 as destination. Each test
 * feeds a Properties map built by execute, which skips command-line parsing, and then checks the
 * result through separate src and dest connections. Success is checked by looking the VM up on
 * each side, and failures by the exact exception message. The servers are restarted for every
 * test, so moves and clones made by one test are gone in the next.
 */
package com.vmware.xvcprov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.exceptions.AssertException;
import com.vmware.sdkclient.helpers.CrossVcProvHelper;
import com.vmware.sdkclient.query.PropertyCollector;
import com.vmware.sdkclient.utils.VcUtil;
import com.vmware.sdkclient.vim.ClusterComputeResource;
import com.vmware.sdkclient.vim.Datacenter;
import com.vmware.sdkclient.vim.Datastore;
import com.vmware.sdkclient.vim.DistributedVirtualSwitch;
import com.vmware.sdkclient.vim.HostSystem;
import com.vmware.sdkclient.vim.VirtualMachine;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.VirtualDevice;
import com.vmware.vc.VirtualEthernetCard;
import com.vmware.vc.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vc.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vc.VirtualMachineMovePriority;
import com.vmware.vc.VirtualMachineRelocateSpec;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import vcstandin.StandInVcServer;

/**
 * Runs executeJob, with the data that the parser hands it, against the stand-in servers of
 * stubs/vc-inventory.txt started afresh for each test.
 */
public class CrossVCProvClientTest {

    /**
     * Both servers use the same user but different passwords, so a wrong "dp" value reaches the
     * destination's login check.
     */
    private static final String USER = "administrator@vsphere.local";

    /**
     * Index 0 is the source and index 1 the destination; address() depends on this order.
     */
    private List<StandInVcServer> servers;
    private VcConnection src;
    private VcConnection dest;

    @Before
    public void startServers() throws Exception {
        // src and dest are logged in here for the assertions only; executeJob opens its own
        // connections from the properties.
        servers = StandInVcServer.start(Paths.get(System.getProperty("basedir", "."), "stubs", "vc-inventory.txt"), true);
        src = new VcConnection(address(0), USER, "src-secret");
        dest = new VcConnection(address(1), USER, "dst-secret");
    }

    @After
    public void stopServers() {
        for (StandInVcServer server : servers) {
            server.stop();
        }
    }

    /**
     * The "localhost:port" form is the host:port address that VcConnection splits.
     */
    private String address(int server) {
        return "localhost:" + servers.get(server).getPort();
    }

    /**
     * The six connection keys are set first and the given pairs after them, so a pair can replace
     * one of them, as "dvc" does in runTimeFailures. The pairs must come as key, value; an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private void execute(String... keysAndValues) throws Exception {
        Properties properties = new Properties();
        properties.setProperty("svc", address(0));
        properties.setProperty("su", USER);
        properties.setProperty("sp", "src-secret");
        properties.setProperty("dvc", address(1));
        properties.setProperty("du", USER);
        properties.setProperty("dp", "dst-secret");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        new CrossVCProvClient().executeJob(new CrossVcProvData(new ConfigData(properties)));
    }

    /**
     * The fail call throws an AssertionError, which neither catch type matches, so a job that does
     * not fail still ends the test. A failure of another exception type also propagates instead of
     * passing.
     */
    private void assertFails(String message, String... keysAndValues) throws Exception {
        try {
            execute(keysAndValues);
            fail("no failure for " + Arrays.toString(keysAndValues));
        } catch (AssertException | IllegalArgumentException ex) {
            assertEquals(message, ex.getMessage());
        }
    }

    /** The VM's reference on the destination, after asserting that the source no longer has it. */
    private ManagedObjectReference movedVm(String name) {
        // A relocated VM has to be gone from the source inventory, not only present on the
        // destination.
        assertNull(new VirtualMachine(src).getVmByName(name));
        ManagedObjectReference vm = new VirtualMachine(dest).getVmByName(name);
        assertNotNull(vm);
        return vm;
    }

    private String hostOf(ManagedObjectReference vm) {
        return new VirtualMachine(dest).getName(new VirtualMachine(dest).getHost(vm));
    }

    private String homeDatastoreOf(ManagedObjectReference vm) {
        return new VirtualMachine(dest).getName(new VirtualMachine(dest).getVmHomeDatastore(vm));
    }

    @Test
    public void relocateToHostAndDatastore() throws Exception {
        // Gives an explicit destination host and datastore, so no DRS placement is involved.
        execute("op", "relocate", "vms", "web-01", "dh", "127.0.2.22", "dds", "dst-ds-1");
        ManagedObjectReference vm = movedVm("web-01");
        assertEquals("127.0.2.22", hostOf(vm));
        assertEquals("dst-ds-1", homeDatastoreOf(vm));
        // The power state is read from the destination after the move and is expected to stay
        // poweredOn.
        assertEquals("poweredOn", new VirtualMachine(dest).getVMRuntimeInfo(vm).getPowerState());
    }

    @Test
    public void relocateSeveralVmsAtOnce() throws Exception {
        // Several VMs go in one comma-separated value; this needs both dh and dds, as the parser
        // test shows.
        execute("op", "relocate", "vms", "web-02,db-01,test-01", "dh", "127.0.2.41", "dds", "dst-ds-2");
        for (String name : new String[] { "web-02", "db-01", "test-01" }) {
            assertEquals("dst-ds-2", homeDatastoreOf(movedVm(name)));
        }
    }

    @Test
    public void cloneToHostAndDatastore() throws Exception {
        // A clone leaves the source VM in place, and the copy appears on the destination under the
        // "cln" name.
        execute("op", "clone", "vms", "db-01", "cln", "db-01-copy", "dh", "127.0.2.41", "dds", "dst-ds-2");
        assertNotNull(new VirtualMachine(src).getVmByName("db-01"));
        ManagedObjectReference clone = new VirtualMachine(dest).getVmByName("db-01-copy");
        assertEquals("127.0.2.41", hostOf(clone));
        assertEquals("dst-ds-2", homeDatastoreOf(clone));
    }

    /**
     * The order matters: each failing job must leave web-01 on the source (checked after the clone
     * failure), the successful relocate near the end moves it away, and the logout runs last
     * because every earlier step uses src.
     */
    @Test
    public void runTimeFailures() throws Exception {
        assertFails("Could not find the VM in VC's inventory : nope", "op", "relocate", "vms", "nope",
                "dh", "127.0.2.22", "dds", "dst-ds-1");
        assertFails("Could not find the host in VC's inventory : 127.0.2.99", "op", "relocate", "vms", "web-01",
                "dh", "127.0.2.99", "dds", "dst-ds-1");
        assertFails("Could not find datastore on cluster/host!", "op", "relocate", "vms", "web-01",
                "dh", "127.0.2.22", "dds", "dst-ds-2");
        // Pointing dvc and dp at the source server makes both ends the same VC, which the job
        // refuses before moving anything.
        assertFails("Source VC and Destination VC machines should be different!", "op", "relocate", "vms", "web-01",
                "dh", "127.0.2.22", "dds", "dst-ds-1", "dvc", address(0), "dp", "src-secret");
        // The login failure message from the server is expected to reach the caller unchanged.
        assertFails("Cannot complete login due to an incorrect user name or password.", "op", "relocate",
                "vms", "web-01", "dh", "127.0.2.22", "dds", "dst-ds-1", "dp", "wrong");
        assertFails("Clone operation failed!", "op", "clone", "vms", "web-01", "cln", "legacy-01",
                "dh", "127.0.2.22", "dds", "dst-ds-1");
        assertNotNull(new VirtualMachine(src).getVmByName("web-01"));
        // a task that the server fails, with a datastore the host does not mount, gives false
        HostSystem destHosts = new HostSystem(dest);
        ManagedObjectReference host = destHosts.getHostByName("127.0.2.41");
        // Building the spec directly skips executeJob's datastore check, so the mismatch reaches
        // the server and relocateVM reports it by returning false instead of throwing.
        VirtualMachineRelocateSpec spec = new CrossVcProvHelper(src, dest).buildRelocateSpec(host,
                new Datastore(dest).getMORByName("Datastore", "dst-ds-1"),
                VcUtil.createServiceLocator(dest, USER, "dst-secret"));
        assertFalse(new VirtualMachine(src).relocateVM(new VirtualMachine(src).getVmByName("web-01"), spec,
                VirtualMachineMovePriority.DEFAULT_PRIORITY));

        execute("op", "relocate", "vms", "web-01", "dh", "127.0.2.22", "dds", "dst-ds-1");
        // After the successful move just above, the same request fails at the VM lookup, since
        // web-01 is no longer on the source.
        assertFails("Could not find the VM in VC's inventory : web-01", "op", "relocate", "vms", "web-01",
                "dh", "127.0.2.22", "dds", "dst-ds-1");
        // a lookup that the server refuses is an error, not "not found"
        src.logout();
        // src is logged out at this point, so this step has to stay last in the test.
        try {
            new VirtualMachine(src).getVmByName("web-02");
            fail("a refused lookup gave no error");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void relocateIntoDrsCluster() throws Exception {
        ManagedObjectReference cluster = new ClusterComputeResource(dest).getClusterByName("Cluster-West");
        // Only the cluster is given; host and datastore come from DRS, which the cluster must have
        // enabled, as refusals shows for Cluster-NoDrs.
        execute("op", "relocate", "vms", "web-01", "dcl", "Cluster-West");
        ManagedObjectReference vm = movedVm("web-01");
        // DRS takes the host running fewer VMs, and an accessible datastore
        assertEquals("127.0.2.22", hostOf(vm));
        // Besides the host name, this checks that the chosen host really belongs to Cluster-West.
        assertEquals(cluster, new HostSystem(dest).getParent(new VirtualMachine(dest).getHost(vm)));
        assertEquals("dst-ds-1", homeDatastoreOf(vm));

        execute("op", "relocate", "vms", "app-01", "dcl", "Cluster-West", "dds", "shared-nfs");
        vm = movedVm("app-01");
        assertEquals("127.0.2.21", hostOf(vm));
        assertEquals("shared-nfs", homeDatastoreOf(vm));
    }

    @Test
    public void cloneIntoDrsCluster() throws Exception {
        // Only cluster membership of the clone's host is checked here, not which host DRS picked.
        execute("op", "clone", "vms", "web-02", "cln", "web-02-copy", "dcl", "Cluster-West");
        assertNotNull(new VirtualMachine(src).getVmByName("web-02"));
        ManagedObjectReference clone = new VirtualMachine(dest).getVmByName("web-02-copy");
        assertEquals(new ClusterComputeResource(dest).getClusterByName("Cluster-West"),
                new HostSystem(dest).getParent(new VirtualMachine(dest).getHost(clone)));
    }

    @Test
    public void relocateThroughSharedStorage() throws Exception {
        Datastore srcDs = new Datastore(src);
        // The URL is read before the move, because the VM can no longer be looked up on the source
        // afterwards.
        String url = srcDs.getDatastoreSummary(new VirtualMachine(src).getVmHomeDatastore(
                new VirtualMachine(src).getVmByName("app-01"))).getUrl();
        // No dds is given, so the job has to find a destination datastore backing the same
        // storage; here that match is shown by equal datastore URLs.
        execute("op", "relocate", "vms", "app-01", "dh", "127.0.2.41");
        ManagedObjectReference vm = movedVm("app-01");
        assertEquals(url, new Datastore(dest).getDatastoreSummary(new VirtualMachine(dest).getVmHomeDatastore(vm)).getUrl());
        // Every disk's datastore, not only the home one, must resolve to the same shared URL.
        for (ManagedObjectReference disk : new VirtualMachine(dest).getVmDisksDatastores(vm).values()) {
            assertEquals(url, new Datastore(dest).getDatastoreSummary(disk).getUrl());
        }
    }

    private List<VirtualDevice> nics(ManagedObjectReference vm) {
        // The class is named in full because VmConfigUtil is not imported here.
        List<VirtualDevice> nics = com.vmware.sdkclient.utils.VmConfigUtil.getVirtualDevicesByType(
                new VirtualMachine(dest).getVmConfigInfo(vm), VirtualEthernetCard.class.getName());
        // Exactly one NIC is required, so the loops in the network tests cannot pass by finding
        // none.
        assertEquals(1, nics.size());
        return nics;
    }

    @Test
    public void moveNicsToStandardNetwork() throws Exception {
        execute("op", "relocate", "vms", "web-01", "dh", "127.0.2.21", "dds", "dst-ds-1", "dnw", "VM-Prod", "swt", "vss");
        for (VirtualDevice nic : nics(movedVm("web-01"))) {
            // With swt vss, the backing must be a network backing whose device name is the
            // destination network; a backing of any other type fails with ClassCastException.
            assertEquals("VM-Prod", ((VirtualEthernetCardNetworkBackingInfo) nic.getBacking()).getDeviceName());
        }
    }

    @Test
    public void moveNicsToDistributedPortgroup() throws Exception {
        execute("op", "clone", "vms", "web-01", "cln", "web-01-copy", "dh", "127.0.2.41", "dds", "dst-ds-2",
                "dnw", "DPG-Prod", "swt", "vds");
        ManagedObjectReference portgroup = new HostSystem(dest).getNetworkByName(
                new HostSystem(dest).getHostByName("127.0.2.41"), "DPG-Prod", "DistributedVirtualPortgroup");
        for (VirtualDevice nic : nics(new VirtualMachine(dest).getVmByName("web-01-copy"))) {
            // With swt vds, the NIC is bound through a port whose portgroup key equals the
            // destination portgroup's reference value.
            assertEquals(portgroup.getValue(), ((VirtualEthernetCardDistributedVirtualPortBackingInfo) nic.getBacking())
                    .getPort().getPortgroupKey());
        }
    }

    @Test
    public void inventoryCallsAnswerFromServer() throws Exception {
        HostSystem hosts = new HostSystem(dest);
        // The destination inventory holds four hosts.
        assertEquals(4, hosts.getHosts().size());
        List<ManagedObjectReference> sharing = Arrays.asList(hosts.getHostByName("127.0.2.21"),
                hosts.getHostByName("127.0.2.41"));
        List<ManagedObjectReference> shared = new Datastore(dest).getSharedDatastores(sharing);
        assertEquals(1, shared.size());
        assertEquals("shared-nfs", hosts.getName(shared.get(0)));
        assertEquals(4, hosts.getAllMOR("Datastore").size());
        // An unknown type gives null, not an empty list.
        assertNull(hosts.getAllMOR("Nothing"));
        ManagedObjectReference dc = new Datacenter(dest).getDatacenters().get(0);
        assertEquals(2, hosts.getAllChildEntity(new Datacenter(dest).getHostFolder(dc), "ClusterComputeResource").size());
        DistributedVirtualSwitch dvs = new DistributedVirtualSwitch(dest);
        ManagedObjectReference dvsMor = dvs.getMORByName("VmwareDistributedVirtualSwitch", "DSwitch-West");
        assertEquals(dvs.getUuid(dvsMor), dvs.getConfigInfo(dvsMor).getUuid());
        // the container view of a lookup, numbered next after one made here, is destroyed once read
        PropertyCollector collector = new PropertyCollector(dest);
        ManagedObjectReference view = dest.getVimPort().createContainerView(dest.getServiceContent().getViewManager(),
                dest.getRootFolder(), Arrays.asList("Datastore"), true);
        hosts.getAllMOR("Datastore");
        assertNotNull(collector.getProperty(view, "view"));
        // Takes the digits after the last hyphen and rewrites the value to the next number: a
        // value ending in -7 becomes one ending in -8, the view that the getAllMOR call above
        // made. This assumes view values end in a hyphen and digits.
        int number = Integer.parseInt(view.getValue().replaceAll(".*-", ""));
        view.setValue(view.getValue().replaceAll("\\d+$", "") + (number + 1));
        try {
            collector.getProperty(view, "view");
            fail("the lookup's view was not destroyed");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void refusals() throws Exception {
        // Each refusal below comes from a check in the job before any task is started on the
        // servers.
        assertFails("Cluster is not DRS enabled!", "op", "relocate", "vms", "web-01", "dcl", "Cluster-NoDrs");
        assertFails("Could not find matching datastore on dest host for source home datastore :src-ds-1",
                "op", "relocate", "vms", "web-01", "dh", "127.0.2.41");
        // For app-02 the refusal names a disk's datastore, so that check is reached separately
        // from the home datastore check.
        assertFails("Could not find matching datastore on dest host for disk datastore :src-ds-1",
                "op", "clone", "vms", "app-02", "cln", "app-02-copy", "dh", "127.0.2.41");
        // DPG-Prod is a distributed portgroup, so it is not found when the switch type is vss.
        assertFails("Could not find network on destination host!", "op", "relocate", "vms", "web-01",
                "dh", "127.0.2.41", "dds", "dst-ds-2", "dnw", "DPG-Prod", "swt", "vss");
        // With dst-ds-off as the datastore, the cluster gives no DRS recommendation, and the job
        // reports this as its own message.
        assertFails("Unable to get DRS recommendation for vm placement in the cluster", "op", "relocate",
                "vms", "web-01", "dcl", "Cluster-West", "dds", "dst-ds-off");
    }
}
