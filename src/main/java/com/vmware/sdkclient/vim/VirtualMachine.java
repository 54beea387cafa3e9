package com.vmware.sdkclient.vim;

import com.vmware.sdkclient.VcConnection;
import com.vmware.sdkclient.utils.MORConstants;
import com.vmware.sdkclient.utils.PropertyConstants;
import com.vmware.sdkclient.utils.VmConfigUtil;
import com.vmware.vc.ManagedObjectReference;
import com.vmware.vc.TaskInfo;
import com.vmware.vc.TaskInfoState;
import com.vmware.vc.VirtualDeviceFileBackingInfo;
import com.vmware.vc.VirtualDisk;
import com.vmware.vc.VirtualMachineCloneSpec;
import com.vmware.vc.VirtualMachineConfigInfo;
import com.vmware.vc.VirtualMachineConfigSpec;
import com.vmware.vc.VirtualMachineMovePriority;
import com.vmware.vc.VirtualMachineRelocateSpec;
import com.vmware.vc.VirtualMachineRuntimeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience class for virtual machine specific operations by introducing functional methods
 * that perform operations specific to virtual machine inventory objects.
 *
 */
public class VirtualMachine extends ManagedEntity {

	private static final Logger logger = LoggerFactory.getLogger(VirtualMachine.class);

	/**
	 * Time between two reads of a running task's info.
	 */
	private static final long TASK_POLL_MILLIS = 500;

	public VirtualMachine(final VcConnection connection) {
		super(connection);
	}

	/**
	 * Returns the vm mor specified by name, null if not found.
	 */
	public ManagedObjectReference getVmByName(final String vmName) {
		return getMORByName(MORConstants.VIRTUAL_MACHINE_MOR_TYPE, vmName);
	}

	public VirtualMachineRuntimeInfo getVMRuntimeInfo(final ManagedObjectReference vmMor) {
		// The returned object is cast to the runtime info type, so the property must hold runtime
		// info.
		return (VirtualMachineRuntimeInfo) this.propCollector.getProperty(vmMor, PropertyConstants.RUNTIME);
	}

	/**
	 * Returns the host the vm is registered on.
	 */
	public ManagedObjectReference getHost(final ManagedObjectReference vmMor) {
		return getVMRuntimeInfo(vmMor).getHost();
	}

	/**
	 * Returns the vm folder of the datacenter holding the given host or cluster.
	 */
	public ManagedObjectReference getVmFolder(final ManagedObjectReference hostOrClusterMor) {
		// The datacenter is found from the host or cluster first, and its vmFolder is read from
		// it.
		return (ManagedObjectReference) this.propCollector.getProperty(getDatacenter(hostOrClusterMor),
				PropertyConstants.VM_FOLDER);
	}

	public VirtualMachineConfigInfo getVmConfigInfo(final ManagedObjectReference vmMor) {
		return (VirtualMachineConfigInfo) this.propCollector.getProperty(vmMor, PropertyConstants.CONFIG);
	}

	public VirtualMachineConfigSpec getVmConfigSpec(final ManagedObjectReference vmMor) {
		return VmConfigUtil.getVmConfigSpec(getVmConfigInfo(vmMor));
	}

	/**
	 * Returns the datastore named in the vm's path name "[ds] dir/vm.vmx", among the vm's datastores.
	 */
	@SuppressWarnings("unchecked")
	public ManagedObjectReference getVmHomeDatastore(final ManagedObjectReference vmMor) {
		// Expected form "[ds] dir/vm.vmx".
		final String vmPathName = getVmConfigInfo(vmMor).getFiles().getVmPathName();
		// "[dst-ds-1] web-01/web-01.vmx" gives "dst-ds-1". A path with no ']' makes substring
		// throw.
		final String dsName = vmPathName.substring(vmPathName.indexOf('[') + 1, vmPathName.indexOf(']'));
		final List<ManagedObjectReference> dsMors =
				(List<ManagedObjectReference>) this.propCollector.getProperty(vmMor, PropertyConstants.DATASTORE);
		// The name is matched only among this vm's own datastores, and the first match wins.
		for (final ManagedObjectReference dsMor : dsMors) {
			if (dsName.equals(getName(dsMor))) {
				return dsMor;
			}
		}
		// No exception is thrown here; callers must handle null.
		logger.warn("Could not find home datastore {} of vm {}", dsName, getName(vmMor));
		return null;
	}

	/**
	 * Returns each disk's key with the datastore of its file backing.
	 */
	public Map<Integer, ManagedObjectReference> getVmDisksDatastores(final ManagedObjectReference vmMor) {
		final Map<Integer, ManagedObjectReference> diskDsMors = new HashMap<Integer, ManagedObjectReference>();
		// Devices are matched by class name.
		final List<VirtualDisk> disks =
				VmConfigUtil.getVirtualDevicesByType(getVmConfigInfo(vmMor), VirtualDisk.class.getName());
		for (final VirtualDisk disk : disks) {
			// Disks without a file backing are left out, so the map can hold fewer entries than
			// the vm has disks.
			if (disk.getBacking() instanceof VirtualDeviceFileBackingInfo) {
				diskDsMors.put(disk.getKey(), ((VirtualDeviceFileBackingInfo) disk.getBacking()).getDatastore());
			}
		}
		return diskDsMors;
	}

	/**
	 * Relocates the vm and waits for the task to end; true on success.
	 */
	public boolean relocateVM(final ManagedObjectReference vmMor, final VirtualMachineRelocateSpec relocateSpec,
			final VirtualMachineMovePriority priority) throws InterruptedException {
		// The task only starts here; the call returns before the move is done.
		final ManagedObjectReference taskMor = this.connection.getVimPort().relocateVMTask(vmMor, relocateSpec, priority);
		// Blocks until the task ends, with no time limit. A failed task gives false, not an
		// exception.
		return waitForTask(taskMor).getState() == TaskInfoState.SUCCESS;
	}

	/**
	 * Clones the vm and waits for the task to end; the new vm's mor on success, else null.
	 */
	public ManagedObjectReference cloneVM(final ManagedObjectReference vmMor, final String cloneName,
			final VirtualMachineCloneSpec cloneSpec) throws InterruptedException {
		// The target folder comes from the spec's location, so the spec must carry a location with
		// a folder.
		final ManagedObjectReference taskMor = this.connection.getVimPort().cloneVMTask(vmMor,
				cloneSpec.getLocation().getFolder(), cloneName, cloneSpec);
		final TaskInfo taskInfo = waitForTask(taskMor);
		// On success the task result is the new vm's reference.
		return taskInfo.getState() == TaskInfoState.SUCCESS ? (ManagedObjectReference) taskInfo.getResult() : null;
	}

	/**
	 * Reads the task's info until the task succeeds or fails, and logs the fault of a failed task.
	 */
	private TaskInfo waitForTask(final ManagedObjectReference taskMor) throws InterruptedException {
		// Read once before the loop, so an already finished task returns without sleeping.
		TaskInfo taskInfo = (TaskInfo) this.propCollector.getProperty(taskMor, PropertyConstants.INFO);
		// Only SUCCESS and ERROR end the loop. Queued and running states keep polling, and a task
		// that never ends blocks this thread until it is interrupted.
		while (taskInfo.getState() != TaskInfoState.SUCCESS && taskInfo.getState() != TaskInfoState.ERROR) {
			Thread.sleep(TASK_POLL_MILLIS);
			taskInfo = (TaskInfo) this.propCollector.getProperty(taskMor, PropertyConstants.INFO);
		}
		if (taskInfo.getState() == TaskInfoState.ERROR) {
			// Assumes a task in ERROR state carries an error.
			logger.error("Task {} failed : {}", taskMor.getValue(), taskInfo.getError().getLocalizedMessage());
		}
		return taskInfo;
	}
}
