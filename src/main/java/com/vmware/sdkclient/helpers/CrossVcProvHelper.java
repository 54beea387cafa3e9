package com.vmware.sdkclient.helpers;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.utils.Assert;
import com.vmware.sdkclient.utils.VcUtil;
import com.vmware.sdkclient.utils.VmConfigUtil;
import com.vmware.sdkclient.vim.ClusterComputeResource;
import com.vmware.sdkclient.vim.Datastore;
import com.vmware.sdkclient.vim.DistributedVirtualPortgroup;
import com.vmware.sdkclient.vim.DistributedVirtualSwitch;
import com.vmware.sdkclient.vim.HostSystem;
import com.vmware.sdkclient.vim.VirtualMachine;
import com.vmware.vc.ClusterRecommendation;
import com.vmware.vc.ClusterRuleInfo;
import com.vmware.vc.DVPortgroupConfigInfo;
import com.vmware.vc.DistributedVirtualSwitchPortConnection;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.PlacementAction;
import com.vmware.vc.PlacementResult;
import com.vmware.vc.PlacementSpec;
import com.vmware.vc.PlacementSpecPlacementType;
import com.vmware.vc.ServiceLocator;
import com.vmware.vc.VirtualDevice;
import com.vmware.vc.VirtualDeviceConfigSpec;
import com.vmware.vc.VirtualDeviceConfigSpecOperation;
import com.vmware.vc.VirtualEthernetCard;
import com.vmware.vc.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vc.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vc.VirtualMachineCloneSpec;
import com.vmware.vc.VirtualMachineMovePriority;
import com.vmware.vc.VirtualMachineRelocateSpec;
import com.vmware.vc.VirtualMachineRelocateSpecDiskLocator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class providing various generic features/methods of cross vc resource provisioning (vmotion/clone).
 *
 */
public class CrossVcProvHelper {

  private static final Logger logger = LoggerFactory.getLogger(CrossVcProvHelper.class);

  private VcConnection srcConn;
  private VcConnection destConn;

  // Converting all mors to their client representation
  private VirtualMachine srcVm;
  private VirtualMachine destVm;
  private HostSystem destHs;
  private Datastore srcDs;
  private Datastore destDs;
  private ClusterComputeResource srcCcr;
  private ClusterComputeResource destCcr;

  /**
   * Create an instance of CrossVcProvHelper.
   *
   * @param srcConn
   *          source connection for clone or vmotion.
   * @param destConn
   *          destination connection for clone or vmotion.
   */
  public CrossVcProvHelper(VcConnection srcConn, VcConnection destConn) {
    this.srcConn = srcConn;
    this.destConn = destConn;

    // Every src* wrapper queries the source VC and every dest* wrapper the destination VC, so a
    // mor must go to the wrapper of the VC it came from.
    this.srcVm = new VirtualMachine(this.srcConn);
    this.destVm = new VirtualMachine(this.destConn);
    this.srcDs = new Datastore(this.srcConn);
    this.destDs = new Datastore(this.destConn);
    this.destHs = new HostSystem(this.destConn);
    this.srcCcr = new ClusterComputeResource(this.srcConn);
    this.destCcr = new ClusterComputeResource(this.destConn);
  }

  /**
   * Uses DRS recommendation to create a placement spec and returns the relocate spec from that.
   *
   * @param vmMor
   * @param destDrsClusterMor
   * @param destDsMor
   * @param destServiceLocator
   * @return
   */
  public VirtualMachineRelocateSpec createRelocateSpec(ManagedObjectReference vmMor, ManagedObjectReference destDrsClusterMor,
      ManagedObjectReference destDsMor, ServiceLocator destServiceLocator) {
    // Placement is requested from the destination cluster's DRS, with the source VM's cluster
    // rules passed along so the recommendation can respect them.
    PlacementSpec placementSpec = createDefaultPlacementSpec(vmMor, destDrsClusterMor, destDsMor, destServiceLocator);
    placementSpec.setPlacementType(PlacementSpecPlacementType.RELOCATE.value());

    // fetch the cluster rules to respect
    List<ClusterRuleInfo> clsRuleList = null;
    // Rules are looked up only when the VM's host sits directly in a cluster; otherwise
    // clsRuleList stays null and setRules receives null.
    ManagedObjectReference parentMor = srcCcr.getParent(srcVm.getHost(vmMor));
    if ("ClusterComputeResource".equals(parentMor.getType())) {
      ManagedObjectReference clusterMor = parentMor;
      clsRuleList = srcCcr.findRulesForVm(clusterMor, vmMor);
      if (clsRuleList != null) {
        for (ClusterRuleInfo rule : clsRuleList) {
          logger.debug("Rule to respect : {}", rule.getName());
        }
      }
    }
    placementSpec.setRules(clsRuleList);

    // get the drs recommendation and build the relocate spec
    PlacementResult placementResult = destCcr.placeVm(destDrsClusterMor, placementSpec);
    // A DRS fault is only logged, never thrown; failure comes only from the recommendation check
    // below. Only the first fault of the first VM is dumped.
    if (placementResult.getDrsFault() != null) {
      logger.warn("DRS fault is received while making recommendation for placing the vm in destination cluster!");
      logger.info("Reason : {}", placementResult.getDrsFault().getReason());
      if (placementResult.getDrsFault().getFaultsByVm() != null && !placementResult.getDrsFault().getFaultsByVm().isEmpty()) {
        if (placementResult.getDrsFault().getFaultsByVm().get(0).getFault() != null
            && !placementResult.getDrsFault().getFaultsByVm().get(0).getFault().isEmpty()) {
          logger.info(
              ToStringBuilder.reflectionToString(placementResult.getDrsFault().getFaultsByVm().get(0).getFault().get(0), ToStringStyle.MULTI_LINE_STYLE));
        }
      }
    }
    List<ClusterRecommendation> recomnds = placementResult.getRecommendations();
    // Guards the get(0) calls below: at least one recommendation with at least one action is
    // required, else AssertException.
    Assert.assertTrue(recomnds != null && !recomnds.isEmpty() && recomnds.get(0).getAction() != null && !recomnds.get(0).getAction().isEmpty(),
        "Unable to get DRS recommendation for vm placement in the cluster");

    // Only the first action of the first recommendation is used, and it is cast to
    // PlacementAction, so any other action type there throws ClassCastException.
    VirtualMachineRelocateSpec relocateSpec = ((PlacementAction) recomnds.get(0).getAction().get(0)).getRelocateSpec();
    // Host and datastore belong to the destination VC, so their names are resolved through destVm.
    logger.info("Target host and datastore got from recommendation : {}, {}", destVm.getName(relocateSpec.getHost()),
        destVm.getName(relocateSpec.getDatastore()));
    return relocateSpec;
  }

  /**
   * Relocate spec creation method for vm cloning
   *
   * @param vmMor
   * @param destDrsClusterMor
   * @param destDsMor
   * @param destServiceLocator
   * @return
   */
  public VirtualMachineRelocateSpec createRelocateSpecForClone(ManagedObjectReference vmMor, ManagedObjectReference destDrsClusterMor,
      ManagedObjectReference destDsMor, ServiceLocator destServiceLocator) {
    // Same flow as createRelocateSpec, but with CREATE placement and no source cluster rules.
    PlacementSpec placementSpec = createDefaultPlacementSpec(vmMor, destDrsClusterMor, destDsMor, destServiceLocator);
    placementSpec.setPlacementType(PlacementSpecPlacementType.CREATE.value());

    // A DRS fault only produces a warning; a missing recommendation is what fails.
    PlacementResult placementResult = destCcr.placeVm(destDrsClusterMor, placementSpec);
    if (placementResult.getDrsFault() != null) {
      logger.warn("Received DRS fault : {}", placementResult.getDrsFault().getReason());
    }
    List<ClusterRecommendation> recomnds = placementResult.getRecommendations();
    Assert.assertTrue(recomnds != null && !recomnds.isEmpty() && recomnds.get(0).getAction() != null && !recomnds.get(0).getAction().isEmpty(),
        "Unable to get DRS recommendation for clone vm placement in the cluster");

    VirtualMachineRelocateSpec relocateSpec = ((PlacementAction) recomnds.get(0).getAction().get(0)).getRelocateSpec();
    logger.info("Target host and datastore selected by recommendation : {}, {}", destVm.getName(relocateSpec.getHost()),
        destVm.getName(relocateSpec.getDatastore()));
    return relocateSpec;
  }

  /*
   * Default Placement spec creation method. This does not uses any LB algorithm. This method just populates the source vm attributes and selects all
   * datastores/hosts, except the inaccessible datastores.
   */
  private PlacementSpec createDefaultPlacementSpec(ManagedObjectReference vmMor, ManagedObjectReference destDrsClusterMor,
      ManagedObjectReference destDsMor, ServiceLocator destServiceLocator) {

    // Folder, service and pool come from the destination cluster; host and datastore stay unset so
    // DRS chooses them.
    ManagedObjectReference vmFolderMor = destVm.getVmFolder(destDrsClusterMor);
    VirtualMachineRelocateSpec relocateSpec = new VirtualMachineRelocateSpec();
    relocateSpec.setFolder(vmFolderMor);
    relocateSpec.setService(destServiceLocator);
    relocateSpec.setPool(destCcr.getResourcePool(destDrsClusterMor));
    PlacementSpec placementSpec = new PlacementSpec();
    // DRS places according to the source VM's configuration.
    placementSpec.setConfigSpec(srcVm.getVmConfigSpec(vmMor));
    placementSpec.setRelocateSpec(relocateSpec);

    // Null destDsMor lets DRS choose among all accessible cluster datastores and all cluster
    // hosts; otherwise candidates narrow to that one datastore and the hosts getHosts reports for
    // it.
    if (destDsMor == null) {
      List<ManagedObjectReference> hostMors = destHs.getHostsByCluster(destDrsClusterMor);
      Assert.assertNotEmpty(hostMors, "No hosts found in the cluster");
      // it is a good practice to discard the inaccessible datastores, since the VC expects all the datastores are accessible and the accessibility is
      // not checked strictly before recommendation selection. It is possible that DRS can recommend a inaccessible datastore as a candidate ds and if
      // the user doesn't sanity check it then, relocation/cloning can fail.
      List<ManagedObjectReference> selectedDsMors = new ArrayList<ManagedObjectReference>();
      List<ManagedObjectReference> dsMors = destDs.getDatastores(destDrsClusterMor);
      // Each datastore needs its own summary lookup; if none is accessible the assert below fails
      // even though the cluster has datastores.
      for (ManagedObjectReference dsMor : dsMors) {
        if (destDs.getDatastoreSummary(dsMor).isAccessible()) {
          selectedDsMors.add(dsMor);
        }
      }
      Assert.assertNotEmpty(selectedDsMors, "No datastores found in the cluster!");
      placementSpec.setDatastores(selectedDsMors);
      placementSpec.setHosts(hostMors);
    } else {
      placementSpec.setDatastores(Arrays.asList(destDsMor));
      placementSpec.setHosts(destDs.getHosts(destDsMor));
    }

    // Name lookups take one call per mor, so they run only at trace level.
    if (logger.isTraceEnabled()) {
      List<String> names = new ArrayList<String>();
      if (placementSpec.getDatastores() != null) {
        for (ManagedObjectReference dsMor : placementSpec.getDatastores()) {
          names.add(destDs.getName(dsMor));
        }
        logger.trace("placementSpec.datastores : {}", names);
        // The same list is reused for host names, so it is cleared after the datastores are
        // logged.
        names.clear();
      }
      if (placementSpec.getHosts() != null) {
        for (ManagedObjectReference hostMor : placementSpec.getHosts()) {
          names.add(destHs.getName(hostMor));
        }
        logger.trace("placementSpec.hosts : {}", names);
      }
    }

    return placementSpec;
  }

  /**
   * Method to build relocate spec for vMotion using destination host and ds details.
   *
   * @param destHostMor
   * @param destDsMor
   * @param destServiceLocator
   * @return
   */
  public VirtualMachineRelocateSpec buildRelocateSpec(ManagedObjectReference destHostMor, ManagedObjectReference destDsMor,
      ServiceLocator destServiceLocator) {
    // No DRS involved: pool and folder are derived from destHostMor, so it and destDsMor must be
    // mors of the destination VC.
    VirtualMachineRelocateSpec relocateSpec = new VirtualMachineRelocateSpec();
    relocateSpec.setHost(destHostMor);
    relocateSpec.setPool(destHs.getResourcePool(destHostMor));
    relocateSpec.setDatastore(destDsMor);
    relocateSpec.setFolder(destVm.getVmFolder(destHostMor));
    relocateSpec.setService(destServiceLocator);
    return relocateSpec;
  }

  /**
   * Method to build relocate spec for vMotion using source vm mor. This method is specifically used for vMotioning the vms across VCs having a common ds
   * between source and destination host. Such case is allowed if all the disks are located on the common datastore. If there are disks located on the
   * non-common datastore then this method will fail.
   *
   * @param srcVmMor
   * @param destHostMor
   * @param destServiceLocator
   * @return
   * @throws Exception
   */
  public VirtualMachineRelocateSpec buildRelocateSpecForSharedVMotion(ManagedObjectReference srcVmMor, ManagedObjectReference destHostMor,
      ServiceLocator destServiceLocator) throws Exception {

    // Datastores are matched by URL rather than by mor, since the same storage has different mors
    // on each VC.
    ManagedObjectReference homeDsMor = srcVm.getVmHomeDatastore(srcVmMor);
    Map<Integer, ManagedObjectReference> diskDsMors = srcVm.getVmDisksDatastores(srcVmMor);

    // verify if we can find matching datastores on the destination VC/host
    String homeDsUrl = srcDs.getDatastoreSummary(homeDsMor).getUrl();
    Map<String, ManagedObjectReference> destDsUrlMorMap = getDatastoreUrlsOnDestHost(destHostMor);
    // Any home or disk datastore not mounted on the destination host fails with AssertException
    // before a spec is built.
    Assert.assertTrue(destDsUrlMorMap.containsKey(homeDsUrl),
        "Could not find matching datastore on dest host for source home datastore :" + srcDs.getName(homeDsMor));
    ManagedObjectReference homeDsMorOnDest = destDsUrlMorMap.get(homeDsUrl);

    // Keys are the disk ids from getVmDisksDatastores; values are the matching destination
    // datastores.
    Map<Integer, ManagedObjectReference> diskDsMorsOnDest = new HashMap<Integer, ManagedObjectReference>();
    for (Map.Entry<Integer, ManagedObjectReference> entry : diskDsMors.entrySet()) {
      String dsUrl = srcDs.getDatastoreSummary(entry.getValue()).getUrl();
      Assert.assertTrue(destDsUrlMorMap.containsKey(dsUrl),
          "Could not find matching datastore on dest host for disk datastore :" + srcDs.getName(entry.getValue()));
      diskDsMorsOnDest.put(entry.getKey(), destDsUrlMorMap.get(dsUrl));
    }

    // create the disk locators
    List<VirtualMachineRelocateSpecDiskLocator> vmDiskLocator = buildDiskLocator(diskDsMorsOnDest);

    // build the relocate spec
    VirtualMachineRelocateSpec relocateSpec = new VirtualMachineRelocateSpec();
    relocateSpec.setHost(destHostMor);
    relocateSpec.setPool(destHs.getResourcePool(destHostMor));
    relocateSpec.setDatastore(homeDsMorOnDest);
    relocateSpec.setFolder(destVm.getVmFolder(destHostMor));
    relocateSpec.setDisk(vmDiskLocator);
    relocateSpec.setService(destServiceLocator);

    return relocateSpec;
  }

  /**
   * Helper to relocate the list of VMs in parallel
   *
   * @param vmMors
   * @param vmRelocateSpec
   * @param threads
   * @return
   * @throws Exception
   */
  public boolean relocateVm(List<ManagedObjectReference> vmMors, final VirtualMachineRelocateSpec vmRelocateSpec, int threads) throws Exception {

    // All VMs are relocated with the same spec instance.
    List<Callable<Boolean>> relocateTasks = new ArrayList<Callable<Boolean>>();

    for (final ManagedObjectReference vmMor : vmMors) {
      relocateTasks.add(new Callable<Boolean>() {

        @Override
        public Boolean call() {
          String vmName = srcVm.getName(vmMor);
          boolean success = false;
          // Exceptions thrown while relocating are logged and turned into false, so one failing VM
          // shows up in the combined result rather than as a thrown error.
          try {
            success = relocateVm(vmMor, vmRelocateSpec);
          } catch (Exception ex) {
            logger.error("Exception while relocating the vm : " + vmName, ex);
          }
          return success;
        }
      });
    }

    List<Boolean> relocateTaskResults = VcUtil.executeTasks(relocateTasks, "relocateVM", threads);
    // True only if no task returned false.
    return !relocateTaskResults.contains(false);
  }

  /**
   * Helper to relocate single vm
   *
   * @param vmMor
   * @param vmRelocateSpec
   * @return
   * @throws Exception
   */
  public boolean relocateVm(ManagedObjectReference vmMor, VirtualMachineRelocateSpec vmRelocateSpec) throws Exception {

    // Logging resolves the VM's current host and datastore on the source VC and the spec's host
    // and datastore on the destination VC.
    String vmName = srcVm.getName(vmMor);
    logger.info("Relocating VM : {}  in power state : {}", vmName, srcVm.getVMRuntimeInfo(vmMor).getPowerState());
    logger.info(" from host : {} on VC : {}", srcVm.getName(srcVm.getHost(vmMor)), srcConn.getHostName());
    logger.info(" to host : {} on VC : {}", destHs.getName(vmRelocateSpec.getHost()), destConn.getHostName());
    logger.info(" from datastore : {} to datastore : {}", srcDs.getName(srcVm.getVmHomeDatastore(vmMor)), destDs.getName(vmRelocateSpec.getDatastore()));

    // A false result is logged and returned, not thrown.
    boolean result = srcVm.relocateVM(vmMor, vmRelocateSpec, VirtualMachineMovePriority.DEFAULT_PRIORITY);

    if (result) {
      logger.info("Successfully relocated the vm:{}", vmName);
    } else {
      logger.error("Failed to relocate the vm:{}!", vmName);
    }

    return result;
  }

  /**
   * Helper to clone single vm
   *
   * @param vmMor
   * @param cloneName
   * @param vmCloneSpec
   * @return
   * @throws Exception
   */
  public ManagedObjectReference cloneVm(ManagedObjectReference vmMor, String cloneName, VirtualMachineCloneSpec vmCloneSpec) throws Exception {

    String vmName = srcVm.getName(vmMor);
    // The clone spec's location must be set, since its host and datastore are read for logging.
    VirtualMachineRelocateSpec vmRelocateSpec = vmCloneSpec.getLocation();
    logger.info("Cloning VM : {}  in power state : {}", vmName, srcVm.getVMRuntimeInfo(vmMor).getPowerState());
    logger.info(" from host : {} on VC : {}", srcVm.getName(srcVm.getHost(vmMor)), srcConn.getHostName());
    logger.info(" to host : {} on VC : {}", destHs.getName(vmRelocateSpec.getHost()), destConn.getHostName());
    logger.info(" from datastore : {} to datastore : {}", srcDs.getName(srcVm.getVmHomeDatastore(vmMor)), destDs.getName(vmRelocateSpec.getDatastore()));

    // A null mor signals failure and is returned as is.
    ManagedObjectReference cloneMor = srcVm.cloneVM(vmMor, cloneName, vmCloneSpec);

    if (cloneMor != null) {
      logger.info("Successfully cloned the vm:{}", vmName);
    } else {
      logger.error("Failed to clone the vm:{}!", vmName);
    }
    return cloneMor;
  }

  /**
   * Method to create network device change spec after source vMotion/cloning to same diff VC. This method creates network spec for all the VM nics and
   * modifies the network backing for the card. This method supports only Network and DVPG source VMs. The destination port group name or dv portgroup mor
   * is passed on to this method.
   *
   * @param vmMor
   * @param destNwMorOrDvPgMor
   * @return
   */
  public List<VirtualDeviceConfigSpec> createNetworkDeviceChangeSpecs(ManagedObjectReference vmMor, ManagedObjectReference destNwMorOrDvPgMor) {

    List<VirtualDeviceConfigSpec> nwSpecs = new ArrayList<VirtualDeviceConfigSpec>();
    // NIC devices from the source config are edited in place: each gets a new backing and is
    // wrapped in an EDIT spec keyed by its existing device key. A VM without NICs yields an empty
    // list.
    List<VirtualDevice> nwDevices = VmConfigUtil.getVirtualDevicesByType(srcVm.getVmConfigInfo(vmMor), VirtualEthernetCard.class.getName());

    // Type match is case-insensitive; any type other than Network or DistributedVirtualPortgroup
    // fails through Assert.fail.
    if (destNwMorOrDvPgMor.getType().equalsIgnoreCase("Network")) {
      // Standard network backing refers to the network by name, not by mor.
      String nwName = destHs.getName(destNwMorOrDvPgMor);
      for (VirtualDevice device : nwDevices) {
        VirtualDeviceConfigSpec spec = new VirtualDeviceConfigSpec();
        spec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        VirtualEthernetCardNetworkBackingInfo backingInfo = new VirtualEthernetCardNetworkBackingInfo();
        backingInfo.setDeviceName(nwName);
        device.setBacking(backingInfo);
        spec.setDevice(device);
        nwSpecs.add(spec);
        logger.trace("network device change - device key : {} and dest network : {}", device.getKey(), backingInfo.getDeviceName());
      }
    } else if (destNwMorOrDvPgMor.getType().equalsIgnoreCase("DistributedVirtualPortgroup")) {
      DistributedVirtualSwitch dvSwitch = new DistributedVirtualSwitch(destConn);
      DistributedVirtualPortgroup dvPortGroup = new DistributedVirtualPortgroup(destConn);
      DVPortgroupConfigInfo pgConfigInfo = dvPortGroup.getConfigInfo(destNwMorOrDvPgMor);
      // Distributed port backing needs the switch UUID and portgroup key, both read on the
      // destination VC.
      String dvSwitchUuid = dvSwitch.getUuid(pgConfigInfo.getDistributedVirtualSwitch());
      // Used only for the trace message.
      String dvsName = destHs.getName(pgConfigInfo.getDistributedVirtualSwitch());
      for (VirtualDevice device : nwDevices) {
        VirtualDeviceConfigSpec spec = new VirtualDeviceConfigSpec();
        spec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        VirtualEthernetCardDistributedVirtualPortBackingInfo backingInfo = new VirtualEthernetCardDistributedVirtualPortBackingInfo();
        DistributedVirtualSwitchPortConnection portConn = new DistributedVirtualSwitchPortConnection();
        portConn.setSwitchUuid(dvSwitchUuid);
        portConn.setPortgroupKey(pgConfigInfo.getKey());
        backingInfo.setPort(portConn);
        device.setBacking(backingInfo);
        spec.setDevice(device);
        nwSpecs.add(spec);
        logger.trace("network device change - portGroup key : {}, dvs switch name : {}", pgConfigInfo.getKey(), dvsName);
      }
    } else {
      Assert.fail(destNwMorOrDvPgMor.getType() + " type is not supported to build network device spec!");
    }
    return nwSpecs;
  }

  /**
   * Create map of datastore url vs datastore mor
   *
   * @param hostMor
   * @return
   * @throws Exception
   */
  private Map<String, ManagedObjectReference> getDatastoreUrlsOnDestHost(ManagedObjectReference hostMor) throws Exception {

    Map<String, ManagedObjectReference> dsUrlToMorMap = new HashMap<String, ManagedObjectReference>();
    List<ManagedObjectReference> destDsMors = destHs.getHostDatastores(hostMor);
    for (ManagedObjectReference dsMor : destDsMors) {
      // If two datastores on the host report the same URL, the last one wins.
      dsUrlToMorMap.put(destDs.getDatastoreSummary(dsMor).getUrl(), dsMor);
    }
    return dsUrlToMorMap;
  }

  /**
   * Build disk locator, this method maps disks with input datastores.
   *
   * @param diskDsMors
   * @return
   * @throws Exception
   */
  private List<VirtualMachineRelocateSpecDiskLocator> buildDiskLocator(Map<Integer, ManagedObjectReference> diskDsMors) throws Exception {

    // Locator order follows HashMap iteration order, which is unspecified.
    List<VirtualMachineRelocateSpecDiskLocator> vmDiskLocator = new ArrayList<VirtualMachineRelocateSpecDiskLocator>();
    for (Map.Entry<Integer, ManagedObjectReference> entry : diskDsMors.entrySet()) {
      VirtualMachineRelocateSpecDiskLocator diskLocator = new VirtualMachineRelocateSpecDiskLocator();
      diskLocator.setDiskId(entry.getKey());
      diskLocator.setDatastore(entry.getValue());
      vmDiskLocator.add(diskLocator);
    }
    return vmDiskLocator;
  }
}
