/*
 * Stand-in vCenter server: not the vendor's product, only a plain program that lets this tool and
 * its tests run where no vCenter server can be had. One process serves every server of a plain
 * inventory file (stubs/vc-inventory.txt), each on its own TLS port of this machine's loopback. It
 * keeps the inventory in memory and answers the calls of the SDK stand-in's transport
 * (com.vmware.vc.VimService); relocate and clone tasks really move or copy the VM between servers.
 */
package vcstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.vmware.vc.AboutInfo;
import com.vmware.vc.ClusterConfigInfoEx;
import com.vmware.vc.ClusterDrsConfigInfo;
import com.vmware.vc.ClusterDrsFaults;
import com.vmware.vc.ClusterRecommendation;
import com.vmware.vc.ClusterRuleInfo;
import com.vmware.vc.DVPortgroupConfigInfo;
import com.vmware.vc.DVSConfigInfo;
import com.vmware.vc.DatastoreHostMount;
import com.vmware.vc.DatastoreSummary;
import com.vmware.vc.DynamicProperty;
import com.vmware.vc.LocalizedMethodFault;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.ObjectContent;
import com.vmware.vc.ObjectSpec;
import com.vmware.vc.PlacementAction;
import com.vmware.vc.PlacementResult;
import com.vmware.vc.PlacementSpec;
import com.vmware.vc.PropertyFilterSpec;
import com.vmware.vc.PropertySpec;
import com.vmware.vc.RetrieveResult;
import com.vmware.vc.ServiceContent;
import com.vmware.vc.ServiceLocator;
import com.vmware.vc.ServiceLocatorNamePassword;
import com.vmware.vc.TaskInfo;
import com.vmware.vc.TaskInfoState;
import com.vmware.vc.TraversalSpec;
import com.vmware.vc.VirtualDevice;
import com.vmware.vc.VirtualDeviceConfigSpec;
import com.vmware.vc.VirtualDeviceConfigSpecOperation;
import com.vmware.vc.VirtualDeviceFileBackingInfo;
import com.vmware.vc.VirtualDisk;
import com.vmware.vc.VirtualEthernetCard;
import com.vmware.vc.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vc.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vc.VirtualHardware;
import com.vmware.vc.VirtualMachineCloneSpec;
import com.vmware.vc.VirtualMachineConfigInfo;
import com.vmware.vc.VirtualMachineFileInfo;
import com.vmware.vc.VirtualMachineRelocateSpec;
import com.vmware.vc.VirtualMachineRelocateSpecDiskLocator;
import com.vmware.vc.VirtualMachineRuntimeInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each instance is one server with its own object map, id counter, sessions and HTTPS endpoint;
 * all instances of a site share the site list, which both the cross-server move and the call lock
 * depend on. The inventory is built by load before any server starts, and after that objects
 * change only through calls that handle dispatches.
 */
public class StandInVcServer {

    /**
     * Serves as both the keystore password and the key password, so the one value unlocks the
     * temporary file that keytool writes.
     */
    private static final String STORE_PASSWORD = "stand-in";
    /**
     * Prefix of the cookie that login hands out; the whole name=value string is what sessions
     * stores and what a later Cookie header must equal exactly.
     */
    private static final String SESSION_COOKIE = "vmware_soap_session=";

    /** One managed object: its reference and its properties, under the names the client reads. */
    private static class Mo {
        final ManagedObjectReference ref;
        /**
         * Properties under the names the client asks for; reference lists among them are created
         * lazily through list.
         */
        final Map<String, Object> props = new HashMap<>();

        /**
         * Views and tasks pass a null name, so name() gives null for them.
         */
        Mo(String type, String value, String name) {
            ref = reference(type, value);
            props.put("name", name);
        }

        String name() {
            return (String) props.get("name");
        }

        @SuppressWarnings("unchecked")
        List<ManagedObjectReference> list(String prop) {
            // Creates and stores an empty list on first use, so additions through the returned
            // list are seen by every later read of that property.
            return (List<ManagedObjectReference>) props.computeIfAbsent(prop, key -> new ArrayList<>());
        }
    }

    /** Every server of this process; it is also the lock that each call holds. */
    private final List<StandInVcServer> site;
    private final String name;
    private final String user;
    private final String password;
    /**
     * Instance UUID reported in the about info and matched against a service locator when another
     * server relocates or clones a VM here.
     */
    private final String uuid;
    /**
     * The inventory's port until start binds, then the port actually bound, which differs when
     * anyPort asked for a free one.
     */
    private int port;
    /** At most this many objects a retrieval answers at once; 0 for all. */
    private final int pageSize;
    /**
     * Objects keyed by reference value in insertion order, so find returns the earliest declared
     * match; views and tasks are stored here too.
     */
    private final Map<String, Mo> objects = new LinkedHashMap<>();
    /** The objects still to be answered, under the continuation token of the page before them. */
    private final Map<String, List<ObjectContent>> pending = new HashMap<>();
    /**
     * Cookies handed out by this server's login; a cookie from another server is not in this set
     * and is refused.
     */
    private final Set<String> sessions = new HashSet<>();
    /**
     * Last number handed out by newId; one counter serves every prefix, so ids are unique on this
     * server but can repeat on another.
     */
    private int lastId;
    /**
     * The four fixed objects every server starts with, under the same fixed ids on each server.
     */
    private final Mo rootFolder;
    private final Mo datacenter;
    private final Mo vmFolder;
    private final Mo hostFolder;
    private HttpsServer https;
    private ExecutorService executor;

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -cp target/xvc-mobility.jar " + StandInVcServer.class.getName()
                    + " stubs/vc-inventory.txt");
            System.exit(2);
        }
        // start returns once every server listens; main adds no wait of its own.
        start(Paths.get(args[0]), false);
    }

    /**
     * Starts every server of the inventory, on its own port or, with anyPort, on a free one.
     */
    public static List<StandInVcServer> start(Path inventory, boolean anyPort) throws Exception {
        // The whole inventory is read and checked before any port opens, so a bad line fails with
        // no server listening.
        List<StandInVcServer> site = load(inventory);
        // One context, and so one certificate, serves every server.
        SSLContext sslContext = sslContext();
        for (StandInVcServer server : site) {
            server.https = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), anyPort ? 0 : server.port), 0);
            server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            // Only requests under /sdk reach handle.
            server.https.createContext("/sdk", server::handle);
            // Each server gets its own pool, which stop shuts down.
            server.executor = Executors.newCachedThreadPool();
            server.https.setExecutor(server.executor);
            server.https.start();
            // Reads back the bound port so getPort and the log line show the real one when anyPort
            // let the system pick it.
            server.port = server.https.getAddress().getPort();
            System.out.println("[" + server.name + "] listening on https://localhost:" + server.port
                    + "/sdk, instance UUID " + server.uuid + ", user " + server.user);
        }
        return site;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        // Stops at once without waiting for exchanges in progress, then interrupts any handler
        // thread still running.
        https.stop(0);
        executor.shutdownNow();
    }

    /** A self-signed certificate made with the JDK's keytool, for every server of this process. */
    private static SSLContext sslContext() throws Exception {
        // createTempFile only reserves a unique name; the empty file is deleted because keytool
        // refuses an existing file that holds no keystore.
        File store = File.createTempFile("vc-stand-in", ".p12");
        store.delete();
        try {
            // Runs the keytool of the running JDK, so none is needed on the PATH; the SAN lets
            // clients that check host names accept both localhost and 127.0.0.1.
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "vc", "-keyalg", "RSA", "-keysize", "2048", "-validity", "365",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD)
                    .redirectErrorStream(true).start();
            // Every answer is on the command line, so closing the input ends any prompt keytool
            // might wait on.
            keytool.getOutputStream().close();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the certificate");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keyStore.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null trust managers and random source select the defaults; the configurator asks
            // clients for no certificate.
            sslContext.init(keyManagers.getKeyManagers(), null, null);
            return sslContext;
        } finally {
            // The keystore file is removed whether or not loading worked; the key lives on only in
            // the returned context.
            store.delete();
        }
    }

    // ---- the inventory file: one object a line, "kind name key=value ...", '#' starts a comment

    private static List<StandInVcServer> load(Path inventory) throws IOException {
        List<StandInVcServer> site = new ArrayList<>();
        // Counts every line, blank and comment lines included, so error positions match the file.
        int lineNumber = 0;
        for (String line : Files.readAllLines(inventory)) {
            lineNumber++;
            // Drops a '#' and all after it, then splits on runs of blanks; for example "vm web1
            // host=esx1 disks=ds1,ds2 # note" gives vm, web1, host=esx1 and disks=ds1,ds2.
            String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
            // A blank or comment-only line leaves one empty word.
            if (words[0].isEmpty()) {
                continue;
            }
            Map<String, String> attrs = new HashMap<>();
            // Attributes start at the third word; a word without '=' maps to an empty value and a
            // repeated key keeps its last value, while a line of one word fails when words[1] is
            // read.
            for (int i = 2; i < words.length; i++) {
                String[] pair = words[i].split("=", 2);
                attrs.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            try {
                if (words[0].equals("server")) {
                    site.add(new StandInVcServer(site, words[1], attrs));
                } else {
                    // Any other kind belongs to the most recent server line; a kind before the
                    // first server fails on index -1.
                    site.get(site.size() - 1).add(words[0], words[1], attrs);
                }
            } catch (RuntimeException ex) {
                // Any runtime failure of a line, such as a missing attribute or an unknown name,
                // is reported with the file and line number and ends loading.
                throw new IllegalArgumentException(inventory + ":" + lineNumber + ": " + ex, ex);
            }
        }
        return site;
    }

    /**
     * The vm and host folders are stored with put, not child, so they name the datacenter as
     * parent but are not in its childEntity list.
     */
    private StandInVcServer(List<StandInVcServer> site, String name, Map<String, String> attrs) {
        this.site = site;
        this.name = name;
        this.user = attrs.get("user");
        this.password = attrs.get("password");
        this.uuid = attrs.get("uuid");
        // A port is required: without one parseInt gets null and the line fails.
        this.port = Integer.parseInt(attrs.get("port"));
        // page=N sets the retrieval page size; absent, it is 0 and every result comes back whole.
        this.pageSize = Integer.parseInt(attrs.getOrDefault("page", "0"));
        rootFolder = put(new Mo("Folder", "group-d1", "Datacenters"));
        datacenter = child(rootFolder, new Mo("Datacenter", "datacenter-2", attrs.get("datacenter")));
        vmFolder = put(new Mo("Folder", "group-v3", "vm"));
        hostFolder = put(new Mo("Folder", "group-h4", "host"));
        vmFolder.props.put("parent", datacenter.ref);
        hostFolder.props.put("parent", datacenter.ref);
        datacenter.props.put("vmFolder", vmFolder.ref);
        datacenter.props.put("hostFolder", hostFolder.ref);
        // The fixed objects used numbers 1 to 4, so the first newId on a server gives 5, e.g. the
        // first datastore declared becomes datastore-5.
        lastId = 4;
    }

    private void add(String kind, String name, Map<String, String> attrs) {
        // Each kind may only name objects declared on earlier lines of the same server, since find
        // looks only at what is already stored.
        switch (kind) {
        case "datastore":
            DatastoreSummary summary = new DatastoreSummary();
            summary.setUrl(attrs.get("url"));
            // Any value but exactly "false", or no value, leaves the datastore accessible.
            summary.setAccessible(!"false".equals(attrs.get("accessible")));
            Mo datastore = inDatacenter("datastore", new Mo("Datastore", newId("datastore-"), name));
            datastore.props.put("summary", summary);
            // Starts an empty mount list, which addHost fills with one entry per host that lists
            // this datastore.
            datastore.props.put("host", new ArrayList<DatastoreHostMount>());
            break;
        case "network":
            inDatacenter("network", new Mo("Network", newId("network-"), name));
            break;
        case "dvs":
            DVSConfigInfo dvsConfig = new DVSConfigInfo();
            dvsConfig.setUuid(attrs.get("uuid"));
            Mo dvs = inDatacenter("dvs", new Mo("VmwareDistributedVirtualSwitch", newId("dvs-"), name));
            dvs.props.put("uuid", dvsConfig.getUuid());
            dvs.props.put("config", dvsConfig);
            break;
        case "portgroup":
            // A portgroup goes into the datacenter's network list beside plain networks.
            Mo portgroup = inDatacenter("network", new Mo("DistributedVirtualPortgroup", newId("dvportgroup-"), name));
            DVPortgroupConfigInfo pgConfig = new DVPortgroupConfigInfo();
            // Its key is its own id, which nicNetworks looks up when naming a distributed port's
            // portgroup.
            pgConfig.setKey(portgroup.ref.getValue());
            // The switch named by dvs= must be declared earlier on this server.
            pgConfig.setDistributedVirtualSwitch(find("VmwareDistributedVirtualSwitch", attrs.get("dvs")).ref);
            portgroup.props.put("config", pgConfig);
            break;
        case "cluster":
            ClusterDrsConfigInfo drsConfig = new ClusterDrsConfigInfo();
            // DRS is on only for exactly "true".
            drsConfig.setEnabled("true".equals(attrs.get("drs")));
            ClusterConfigInfoEx clusterConfig = new ClusterConfigInfoEx();
            clusterConfig.setDrsConfig(drsConfig);
            // A cluster sits in the host folder with a resource pool made right after it, so the
            // pool has the next id.
            withPool(child(hostFolder, new Mo("ClusterComputeResource", newId("domain-c"), name)))
                    .props.put("configurationEx", clusterConfig);
            break;
        case "host":
            addHost(name, attrs);
            break;
        case "vm":
            addVm(name, attrs);
            break;
        case "rule":
            // A rule is stored outside any folder, tied to its cluster by property; every
            // comma-separated VM in vms= must already be declared, and findRulesForVm reads it.
            Mo rule = put(new Mo("ClusterRule", newId("rule-"), name));
            rule.props.put("cluster", find("ClusterComputeResource", attrs.get("cluster")).ref);
            for (String vmName : attrs.get("vms").split(",")) {
                rule.list("vm").add(find("VirtualMachine", vmName).ref);
            }
            break;
        default:
            throw new IllegalArgumentException("unknown kind of object: " + kind);
        }
    }

    @SuppressWarnings("unchecked")
    private void addHost(String name, Map<String, String> attrs) {
        // a host outside a cluster gets a compute resource of its own
        Mo parent = attrs.containsKey("cluster") ? find("ClusterComputeResource", attrs.get("cluster"))
                : withPool(child(hostFolder, new Mo("ComputeResource", newId("domain-s"), name)));
        // The host's id comes after any compute resource and pool made for it, e.g. domain-s7,
        // resgroup-8 and host-9 when lastId was 6.
        Mo host = put(new Mo("HostSystem", newId("host-"), name));
        host.props.put("parent", parent.ref);
        parent.list("host").add(host.ref);
        // datastores= and networks= are required; a missing one fails on split.
        for (String dsName : attrs.get("datastores").split(",")) {
            Mo datastore = find("Datastore", dsName);
            host.list("datastore").add(datastore.ref);
            // The host lists a datastore as often as it is named, but the compute resource lists
            // each once however many hosts share it.
            addOnce(parent.list("datastore"), datastore.ref);
            DatastoreHostMount mount = new DatastoreHostMount();
            mount.setKey(host.ref);
            ((List<DatastoreHostMount>) datastore.props.get("host")).add(mount);
        }
        for (String networkName : attrs.get("networks").split(",")) {
            // Either a plain network or a distributed portgroup may be named; the earliest
            // declared object of either type with that name is taken.
            Mo network = find("Network|DistributedVirtualPortgroup", networkName);
            host.list("network").add(network.ref);
            addOnce(parent.list("network"), network.ref);
        }
    }

    private void addVm(String name, Map<String, String> attrs) {
        Mo host = find("HostSystem", attrs.get("host"));
        VirtualHardware hardware = new VirtualHardware();
        // cpu and mem default to 1 and 1024 MB.
        hardware.setNumCPU(Integer.parseInt(attrs.getOrDefault("cpu", "1")));
        hardware.setMemoryMB(Integer.parseInt(attrs.getOrDefault("mem", "1024")));
        // Disks get keys from 2000 in the order disks= lists them, e.g. disks=ds1,ds2 gives 2000
        // on ds1 and 2001 on ds2; place names files from the key minus 2000.
        int diskKey = 2000;
        for (String dsName : attrs.get("disks").split(",")) {
            VirtualDeviceFileBackingInfo backing = new VirtualDeviceFileBackingInfo();
            backing.setDatastore(find("Datastore", dsName).ref);
            VirtualDisk disk = new VirtualDisk();
            disk.setKey(diskKey++);
            disk.setBacking(backing);
            hardware.getDevice().add(disk);
        }
        VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
        // nic= must name a plain Network, not a portgroup; the card keeps that name as its device
        // name under the fixed key 4000.
        nicBacking.setDeviceName(find("Network", attrs.get("nic")).name());
        VirtualEthernetCard nic = new VirtualEthernetCard();
        nic.setKey(4000);
        nic.setBacking(nicBacking);
        hardware.getDevice().add(nic);
        VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
        config.setGuestId(attrs.getOrDefault("guest", "otherGuest64"));
        // Both UUIDs are random, so they change each time the inventory is loaded.
        config.setUuid(UUID.randomUUID().toString());
        config.setInstanceUuid(UUID.randomUUID().toString());
        config.setHardware(hardware);
        VirtualMachineRuntimeInfo runtime = new VirtualMachineRuntimeInfo();
        runtime.setPowerState(attrs.getOrDefault("power", "poweredOff"));
        Mo vm = child(vmFolder, new Mo("VirtualMachine", newId("vm-"), name));
        vm.props.put("config", config);
        vm.props.put("runtime", runtime);
        // The VM takes the resource pool of its host's compute resource, cluster or standalone.
        vm.props.put("resourcePool", get(host.props.get("parent")).props.get("resourcePool"));
        // home= names the datastore of the VM's files; place also records the host in runtime.
        place(vm, host.ref, find("Datastore", attrs.get("home")).ref);
    }

    private String newId(String prefix) {
        return prefix + (++lastId);
    }

    private Mo put(Mo mo) {
        objects.put(mo.ref.getValue(), mo);
        return mo;
    }

    private Mo child(Mo parent, Mo mo) {
        // Records the link both ways: the child names its parent, which createContainerView
        // climbs, and the parent's childEntity lists the child, which the clone name check and
        // relocate read.
        mo.props.put("parent", parent.ref);
        parent.list("childEntity").add(mo.ref);
        return put(mo);
    }

    private Mo inDatacenter(String list, Mo mo) {
        // Datacenter members are not in childEntity but in the named list, such as datastore,
        // network or dvs.
        mo.props.put("parent", datacenter.ref);
        datacenter.list(list).add(mo.ref);
        return put(mo);
    }

    private Mo withPool(Mo computeResource) {
        // The pool is always named Resources; the compute resource is returned so the call can be
        // chained.
        Mo pool = put(new Mo("ResourcePool", newId("resgroup-"), "Resources"));
        pool.props.put("parent", computeResource.ref);
        computeResource.props.put("resourcePool", pool.ref);
        return computeResource;
    }

    private static void addOnce(List<ManagedObjectReference> list, ManagedObjectReference ref) {
        if (!list.contains(ref)) {
            list.add(ref);
        }
    }

    /** The object of that name whose type matches the pattern, such as "Network|DistributedVirtualPortgroup". */
    private Mo find(String types, String name) {
        // types is a regular expression matched against the whole type name, so "Network" alone
        // does not match DistributedVirtualPortgroup; among matches the earliest stored object
        // wins.
        return objects.values().stream().filter(mo -> mo.ref.getType().matches(types) && mo.name().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no " + types + " named " + name));
    }

    private Mo get(Object ref) {
        // Looks up by value, then keeps the object only if its stored reference equals the one
        // asked for; a null ref gives null.
        Mo mo = ref == null ? null : objects.get(((ManagedObjectReference) ref).getValue());
        return mo != null && mo.ref.equals(ref) ? mo : null;
    }

    /** The object, or an error that names what is not on this server. */
    private Mo require(ManagedObjectReference ref, String type, String what) {
        Mo mo = get(ref);
        // The type must match exactly too, so a Folder reference given as a host is refused with
        // the same message.
        if (mo == null || !mo.ref.getType().equals(type)) {
            throw new IllegalArgumentException("The " + what + " " + (ref == null ? "(none)" : ref.getValue())
                    + " is not on " + name + ".");
        }
        return mo;
    }

    // ---- the calls

    /** Answers one call; calls are taken one at a time across all servers, answer included. */
    private void handle(HttpExchange exchange) throws IOException {
        // The site list is the lock rather than this server, because a relocate or clone on one
        // server also changes the destination server's objects.
        synchronized (site) {
            boolean ok = true;
            Object result;
            // The body is a Java-serialized operation name followed by its argument array; the
            // answer mirrors it with a success flag and then the result or the exception.
            try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
                String operation = (String) in.readObject();
                Object[] args = (Object[]) in.readObject();
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                // login skips the session check and answers with a new cookie; its user name and
                // password are the second and third arguments.
                if (operation.equals("login")) {
                    cookie = login((String) args[1], (String) args[2]);
                    exchange.getResponseHeaders().add("Set-Cookie", cookie);
                } else if (!operation.equals("retrieveServiceContent") && !sessions.contains(cookie)) {
                    throw new IllegalStateException("The session is not authenticated.");
                }
                result = call(operation, args, cookie);
            } catch (RuntimeException | ClassNotFoundException ex) {
                ok = false;
                result = ex;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(answer)) {
                out.writeBoolean(ok);
                out.writeObject(result);
            }
            // The status is 200 even for a failure; the length is known because the answer is
            // built in memory first.
            exchange.sendResponseHeaders(200, answer.size());
            try (OutputStream body = exchange.getResponseBody()) {
                answer.writeTo(body);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Object call(String operation, Object[] args, String cookie) {
        // For a call on a managed object, args[0] is that object's reference; among these cases
        // only destroyView, placeVm, findRulesForVm and the two tasks read it.
        switch (operation) {
        case "retrieveServiceContent":
            return serviceContent();
        case "login":
            // The session was made in handle, so login itself has nothing to return.
            return null;
        case "logout":
            // Removing the cookie ends the session; later calls with it fail the check in handle.
            sessions.remove(cookie);
            System.out.println("[" + name + "] logout");
            return null;
        case "retrievePropertiesEx":
            return page(retrieveProperties((List<PropertyFilterSpec>) args[1]));
        case "continueRetrievePropertiesEx":
            return continueRetrieve((String) args[1]);
        case "createContainerView":
            return createContainerView((ManagedObjectReference) args[1], (List<String>) args[2], (Boolean) args[3]);
        case "destroyView":
            // Only a ContainerView of this server can be destroyed; its id is not handed out
            // again.
            objects.remove(require((ManagedObjectReference) args[0], "ContainerView", "view").ref.getValue());
            return null;
        case "placeVm":
            return placeVm(require((ManagedObjectReference) args[0], "ClusterComputeResource", "cluster"),
                    (PlacementSpec) args[1]);
        case "findRulesForVm":
            return findRulesForVm((ManagedObjectReference) args[0], (ManagedObjectReference) args[1]);
        case "relocateVMTask":
            return task(require((ManagedObjectReference) args[0], "VirtualMachine", "virtual machine"),
                    (VirtualMachineRelocateSpec) args[1], null);
        case "cloneVMTask":
            // The new name is the third argument and the clone spec the fourth; only the spec's
            // location is used, as a relocate spec.
            return task(require((ManagedObjectReference) args[0], "VirtualMachine", "virtual machine"),
                    ((VirtualMachineCloneSpec) args[3]).getLocation(), (String) args[2]);
        default:
            throw new UnsupportedOperationException(operation + " is not served by the stand-in server.");
        }
    }

    private ServiceContent serviceContent() {
        AboutInfo about = new AboutInfo();
        about.setInstanceUuid(uuid);
        ServiceContent content = new ServiceContent();
        content.setAbout(about);
        content.setRootFolder(rootFolder.ref);
        // These references are fixed and not stored in objects; calls addressed to them are
        // answered without looking them up.
        content.setPropertyCollector(reference("PropertyCollector", "propertyCollector"));
        content.setViewManager(reference("ViewManager", "ViewManager"));
        content.setSessionManager(reference("SessionManager", "SessionManager"));
        return content;
    }

    private static ManagedObjectReference reference(String type, String value) {
        ManagedObjectReference ref = new ManagedObjectReference();
        ref.setType(type);
        ref.setValue(value);
        return ref;
    }

    private String login(String userName, String userPassword) {
        // Name and password must equal this server's inventory values exactly, case included.
        if (!user.equals(userName) || !password.equals(userPassword)) {
            System.out.println("[" + name + "] login refused: " + userName);
            throw new IllegalArgumentException("Cannot complete login due to an incorrect user name or password.");
        }
        String cookie = SESSION_COOKIE + UUID.randomUUID();
        sessions.add(cookie);
        System.out.println("[" + name + "] login " + userName);
        return cookie;
    }

    /** The objects of each object spec, and those its traversal specs reach, with the asked properties. */
    private RetrieveResult retrieveProperties(List<PropertyFilterSpec> specs) {
        RetrieveResult result = new RetrieveResult();
        for (PropertyFilterSpec spec : specs) {
            for (ObjectSpec objectSpec : spec.getObjectSet()) {
                // Every object spec must name an object of this server; an unknown one fails the
                // whole retrieval.
                Mo start = get(objectSpec.getObj());
                if (start == null) {
                    throw new IllegalArgumentException("The object " + objectSpec.getObj().getValue()
                            + " has already been deleted or has not been completely created.");
                }
                List<Mo> found = new ArrayList<>();
                // skip=true leaves out the start object itself but still follows its traversals.
                if (!Boolean.TRUE.equals(objectSpec.isSkip())) {
                    found.add(start);
                }
                for (TraversalSpec traversal : objectSpec.getSelectSet()) {
                    // A traversal applies only when its type is the start object's type, and
                    // reaches just the references in the list property named by its path; nothing
                    // is traversed further from them.
                    if (traversal.getType().equals(start.ref.getType())) {
                        for (ManagedObjectReference ref : start.list(traversal.getPath())) {
                            found.add(get(ref));
                        }
                    }
                }
                for (Mo mo : found) {
                    for (PropertySpec propertySpec : spec.getPropSet()) {
                        if (propertySpec.getType().equals(mo.ref.getType())) {
                            ObjectContent content = new ObjectContent();
                            content.setObj(mo.ref);
                            for (String path : propertySpec.getPathSet()) {
                                // Unset or null properties are left out rather than returned
                                // empty.
                                if (mo.props.get(path) != null) {
                                    DynamicProperty property = new DynamicProperty();
                                    property.setName(path);
                                    property.setVal(mo.props.get(path));
                                    content.getPropSet().add(property);
                                }
                            }
                            // An object gets one content per property spec of its type; a found
                            // object with no matching spec is dropped.
                            result.getObjects().add(content);
                        }
                    }
                }
            }
        }
        return result;
    }

    /** Keeps the objects past the first page for continueRetrievePropertiesEx, under a new token. */
    private RetrieveResult page(RetrieveResult result) {
        List<ObjectContent> contents = result.getObjects();
        // With page=2 and five objects, two are returned with a token and three kept; continuing
        // gives two more and a new token, then the last one with no token.
        if (pageSize > 0 && contents.size() > pageSize) {
            String token = "token-" + UUID.randomUUID();
            List<ObjectContent> rest = contents.subList(pageSize, contents.size());
            // The tail is copied before clear because subList is a view, and clearing that view is
            // what trims the returned list to one page.
            pending.put(token, new ArrayList<>(rest));
            rest.clear();
            result.setToken(token);
        }
        return result;
    }

    private RetrieveResult continueRetrieve(String token) {
        // A token works once, since it is removed whether or not a further page follows.
        List<ObjectContent> contents = pending.remove(token);
        if (contents == null) {
            throw new IllegalArgumentException("The continuation token " + token + " is not valid.");
        }
        RetrieveResult result = new RetrieveResult();
        result.getObjects().addAll(contents);
        return page(result);
    }

    private ManagedObjectReference createContainerView(ManagedObjectReference container, List<String> types,
            boolean recursive) {
        // A view is a stored object with a null name and an id such as session[vc1]view-12; its
        // list holds what matched when made and is not updated later.
        Mo view = put(new Mo("ContainerView", newId("session[" + name + "]view-"), null));
        for (Mo mo : objects.values()) {
            // Only exact type names count, so asking for Network does not include portgroups.
            if (types.contains(mo.ref.getType())) {
                ManagedObjectReference parent = (ManagedObjectReference) mo.props.get("parent");
                // Not recursive, only the direct parent is compared; recursive, parents are
                // climbed until the container or none, e.g. a VM in the vm folder climbs from
                // group-v3 to datacenter-2 and is kept for that container.
                while (recursive && parent != null && !parent.equals(container)) {
                    parent = (ManagedObjectReference) get(parent).props.get("parent");
                }
                if (container.equals(parent)) {
                    view.list("view").add(mo.ref);
                }
            }
        }
        return view.ref;
    }

    /**
     * Of the spec's hosts in the cluster, the one running the fewest VMs that mounts an accessible
     * datastore of the spec, with the first such datastore.
     */
    private PlacementResult placeVm(Mo cluster, PlacementSpec spec) {
        // Hosts outside the cluster are skipped; for each remaining host the first spec datastore
        // it mounts and that is accessible is its candidate.
        PlacementResult result = new PlacementResult();
        ManagedObjectReference bestHost = null;
        ManagedObjectReference bestDatastore = null;
        for (ManagedObjectReference host : spec.getHosts()) {
            if (!cluster.list("host").contains(host)) {
                continue;
            }
            ManagedObjectReference datastore = spec.getDatastores().stream()
                    .filter(ds -> get(host).list("datastore").contains(ds) && accessible(ds)).findFirst().orElse(null);
            // A host replaces the best only with strictly fewer VMs, so ties keep the earlier host
            // in spec order; e.g. A with 2 VMs, B with 1 and C with 1 gives B.
            if (datastore != null && (bestHost == null || vmCount(host) < vmCount(bestHost))) {
                bestHost = host;
                bestDatastore = datastore;
            }
        }
        if (bestHost == null) {
            // Without a candidate the result carries a DRS fault and no recommendation.
            ClusterDrsFaults fault = new ClusterDrsFaults();
            fault.setReason("No host of cluster " + cluster.name()
                    + " among the candidates mounts an accessible candidate datastore.");
            result.setDrsFault(fault);
            return result;
        }
        // The placement spec's relocate spec is filled in with the chosen host and datastore and
        // sent back in the recommendation; its other fields stay as the caller set them.
        VirtualMachineRelocateSpec relocateSpec = spec.getRelocateSpec();
        relocateSpec.setHost(bestHost);
        relocateSpec.setDatastore(bestDatastore);
        PlacementAction action = new PlacementAction();
        action.setRelocateSpec(relocateSpec);
        ClusterRecommendation recommendation = new ClusterRecommendation();
        recommendation.getAction().add(action);
        result.getRecommendations().add(recommendation);
        return result;
    }

    private boolean accessible(ManagedObjectReference datastore) {
        // The datastore must be on this server; the summary set when it was declared decides.
        return ((DatastoreSummary) get(datastore).props.get("summary")).isAccessible();
    }

    private long vmCount(ManagedObjectReference host) {
        // Counts this server's VMs whose runtime names the host, which place sets, so a relocated
        // VM counts on its new host only.
        return objects.values().stream().filter(mo -> mo.ref.getType().equals("VirtualMachine")
                && host.equals(((VirtualMachineRuntimeInfo) mo.props.get("runtime")).getHost())).count();
    }

    private List<ClusterRuleInfo> findRulesForVm(ManagedObjectReference cluster, ManagedObjectReference vm) {
        List<ClusterRuleInfo> rules = new ArrayList<>();
        for (Mo mo : objects.values()) {
            // Only the rule's name is returned; rules of other clusters, or not listing the VM,
            // are left out.
            if (mo.ref.getType().equals("ClusterRule") && cluster.equals(mo.props.get("cluster"))
                    && mo.list("vm").contains(vm)) {
                ClusterRuleInfo rule = new ClusterRuleInfo();
                rule.setName(mo.name());
                rules.add(rule);
            }
        }
        return rules;
    }

    /** Runs a relocate (no clone name) or a clone to its end, and gives the task that tells how it went. */
    private ManagedObjectReference task(Mo vm, VirtualMachineRelocateSpec spec, String cloneName) {
        // The task finishes before the call returns; it is never seen running.
        String what = cloneName == null ? "relocate " + vm.name() : "clone " + vm.name() + " as " + cloneName;
        TaskInfo info = new TaskInfo();
        try {
            // The result is the VM's reference after the move: the same one for a relocate within
            // this server, a new one otherwise.
            info.setResult(move(vm, spec, cloneName).ref);
            info.setState(TaskInfoState.SUCCESS);
        } catch (RuntimeException ex) {
            LocalizedMethodFault fault = new LocalizedMethodFault();
            fault.setLocalizedMessage(ex.getMessage());
            info.setError(fault);
            info.setState(TaskInfoState.ERROR);
            System.out.println("[" + name + "] " + what + ": failed: " + ex.getMessage());
        }
        // The task is stored on the source server, even when the VM went to another.
        Mo task = put(new Mo("Task", newId("task-"), null));
        task.props.put("info", info);
        return task.ref;
    }

    private Mo move(Mo vm, VirtualMachineRelocateSpec spec, String cloneName) {
        // Without a service locator the move stays on this server; with one, its UUID and
        // credential pick the target.
        StandInVcServer dest = destination(spec.getService());
        // Host, folder and pool must all be objects of the destination; references from any other
        // server are refused.
        Mo host = dest.require(spec.getHost(), "HostSystem", "host");
        Mo folder = dest.require(spec.getFolder(), "Folder", "folder");
        Mo pool = dest.require(spec.getPool(), "ResourcePool", "resource pool");
        // Home and each disk's datastore must be mounted and accessible on the chosen host; these
        // checks and the name check run before anything changes, so their failures leave both
        // inventories as they were.
        ManagedObjectReference home = dest.mounted(host, spec.getDatastore());
        Map<Integer, ManagedObjectReference> diskDatastores = new HashMap<>();
        for (VirtualMachineRelocateSpecDiskLocator locator : spec.getDisk()) {
            diskDatastores.put(locator.getDiskId(), dest.mounted(host, locator.getDatastore()));
        }
        // A clone's name must be new among the destination folder's children; a relocate keeps its
        // name without this check.
        if (cloneName != null && folder.list("childEntity").stream().anyMatch(ref -> cloneName.equals(dest.get(ref).name()))) {
            throw new IllegalArgumentException("The name '" + cloneName + "' already exists.");
        }
        // Works on a deep copy, so the source VM's config stays untouched, which a clone needs.
        VirtualMachineConfigInfo config = copy((VirtualMachineConfigInfo) vm.props.get("config"));
        List<VirtualDevice> devices = config.getHardware().getDevice();
        for (VirtualDeviceConfigSpec change : spec.getDeviceChange()) {
            // Only EDIT changes apply, replacing the device whose key matches; other operations
            // are ignored.
            if (change.getOperation() == VirtualDeviceConfigSpecOperation.EDIT) {
                devices.replaceAll(device -> device.getKey() == change.getDevice().getKey() ? change.getDevice() : device);
            }
        }
        // Disks named by a locator go to its datastore and the rest to the home; e.g. disks 2000
        // and 2001, home ds1 and a locator of 2001 on ds2 give ds1 and ds2.
        for (VirtualDevice device : devices) {
            if (device instanceof VirtualDisk) {
                ((VirtualDeviceFileBackingInfo) device.getBacking())
                        .setDatastore(diskDatastores.getOrDefault(device.getKey(), home));
            }
        }
        VirtualMachineRuntimeInfo runtime = copy((VirtualMachineRuntimeInfo) vm.props.get("runtime"));
        // An id is drawn on the destination in every case, even when a relocate then keeps the old
        // one.
        String id = dest.newId("vm-");
        if (cloneName == null) {
            // A relocate takes the VM out of this server's objects and folder first, so when the
            // destination is this server the old id is free to reuse.
            objects.remove(vm.ref.getValue());
            get(vm.props.get("parent")).list("childEntity").remove(vm.ref);
            id = dest == this ? vm.ref.getValue() : id;
        } else {
            // A clone starts powered off with new UUIDs and otherwise copies the source's runtime.
            runtime.setPowerState("poweredOff");
            config.setUuid(UUID.randomUUID().toString());
            config.setInstanceUuid(UUID.randomUUID().toString());
        }
        Mo moved = dest.child(folder, new Mo("VirtualMachine", id, cloneName == null ? vm.name() : cloneName));
        moved.props.put("config", config);
        moved.props.put("runtime", runtime);
        moved.props.put("resourcePool", pool.ref);
        // place names the files after the destination's datastores and records the new host.
        dest.place(moved, host.ref, home);
        System.out.println("[" + name + "] " + (cloneName == null ? "relocate " : "clone " + vm.name() + " as ")
                + moved.name() + ": done, now on " + dest.name + " host " + host.name() + ", datastores "
                + dest.names(moved.list("datastore")) + ", NIC networks " + dest.nicNetworks(config));
        return moved;
    }

    /** The server that the service locator names and whose login its credential matches; without one, this. */
    private StandInVcServer destination(ServiceLocator locator) {
        if (locator == null) {
            return this;
        }
        for (StandInVcServer server : site) {
            // The server is found by instance UUID among all servers of the site, this one
            // included.
            if (server.uuid.equals(locator.getInstanceUuid())) {
                ServiceLocatorNamePassword credential = locator.getCredential();
                // The credential must match the destination's user and password even when it is
                // this server; a missing one is refused.
                if (credential == null || !server.user.equals(credential.getUsername())
                        || !server.password.equals(credential.getPassword())) {
                    throw new IllegalArgumentException("The service locator's credential is refused by " + server.name + ".");
                }
                return server;
            }
        }
        throw new IllegalArgumentException("No server has the instance UUID " + locator.getInstanceUuid() + ".");
    }

    private ManagedObjectReference mounted(Mo host, ManagedObjectReference datastore) {
        Mo mo = require(datastore, "Datastore", "datastore");
        // The datastore must be on this server, listed for the host and accessible; an
        // inaccessible datastore the host mounts is refused too.
        if (!host.list("datastore").contains(datastore) || !accessible(datastore)) {
            throw new IllegalArgumentException("The datastore " + mo.name() + " is not mounted and accessible on host "
                    + host.name() + ".");
        }
        return datastore;
    }

    /** Names the vm's home and disk files after their datastores, and puts the vm on the host. */
    private void place(Mo vm, ManagedObjectReference host, ManagedObjectReference home) {
        VirtualMachineConfigInfo config = (VirtualMachineConfigInfo) vm.props.get("config");
        // Config name and paths follow the VM's current name, so a clone gets files under its own
        // name.
        config.setName(vm.name());
        VirtualMachineFileInfo files = new VirtualMachineFileInfo();
        // For VM web1 at home ds1 the path is "[ds1] web1/web1.vmx".
        files.setVmPathName("[" + get(home).name() + "] " + vm.name() + "/" + vm.name() + ".vmx");
        config.setFiles(files);
        List<ManagedObjectReference> datastores = vm.list("datastore");
        // The list is rebuilt from scratch: home first, then each disk datastore once.
        datastores.clear();
        datastores.add(home);
        for (VirtualDevice device : config.getHardware().getDevice()) {
            if (device instanceof VirtualDisk) {
                VirtualDeviceFileBackingInfo backing = (VirtualDeviceFileBackingInfo) device.getBacking();
                backing.setFileName("[" + get(backing.getDatastore()).name() + "] " + vm.name() + "/" + vm.name() + "_"
                        + (device.getKey() - 2000) + ".vmdk");
                addOnce(datastores, backing.getDatastore());
            }
        }
        ((VirtualMachineRuntimeInfo) vm.props.get("runtime")).setHost(host);
    }

    private List<String> names(List<ManagedObjectReference> refs) {
        List<String> names = new ArrayList<>();
        for (ManagedObjectReference ref : refs) {
            // Each reference must be an object of this server.
            names.add(get(ref).name());
        }
        return names;
    }

    private List<String> nicNetworks(VirtualMachineConfigInfo config) {
        List<String> networks = new ArrayList<>();
        for (VirtualDevice device : config.getHardware().getDevice()) {
            // A standard card names its network directly; a distributed port gives a portgroup
            // key, named through the portgroup with that id, or left as the key if no such object
            // is on this server.
            if (device.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
                networks.add(((VirtualEthernetCardNetworkBackingInfo) device.getBacking()).getDeviceName());
            } else if (device.getBacking() instanceof VirtualEthernetCardDistributedVirtualPortBackingInfo) {
                String key = ((VirtualEthernetCardDistributedVirtualPortBackingInfo) device.getBacking()).getPort()
                        .getPortgroupKey();
                Mo portgroup = objects.get(key);
                networks.add(portgroup != null ? portgroup.name() : key);
            }
        }
        return networks;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
