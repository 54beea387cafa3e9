/*
 * Builds VM config specs from a virtual machine's current config info and filters its virtual
 * devices by class. getVmConfigSpec copies the settings field by field and wraps each existing
 * device in a VirtualDeviceConfigSpec. getVirtualDevicesByType resolves a class name with
 * reflection and keeps the devices that are instances of that class.
 */
package com.vmware.sdkclient.utils;

import com.vmware.vc.VirtualDevice;
import com.vmware.vc.VirtualDeviceConfigSpec;
import com.vmware.vc.VirtualMachineConfigInfo;
import com.vmware.vc.VirtualMachineConfigSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * The VmConfigUtil is the helper class to create the VirtualMachineConfigSpec
 * 
 */
public class VmConfigUtil {

    /**
     * Returns the VirtualMachineConfigSpec for the given virtual machine config info
     */
    public static VirtualMachineConfigSpec getVmConfigSpec(
            VirtualMachineConfigInfo configInfo) {
        // Both configInfo and its hardware must be non-null, or the first access throws
        // NullPointerException.
        VirtualMachineConfigSpec configSpec = new VirtualMachineConfigSpec();
        configSpec.setAnnotation(configInfo.getAnnotation());
        configSpec.setName(configInfo.getName());
        configSpec.setFiles(configInfo.getFiles());
        configSpec.setFlags(configInfo.getFlags());
        configSpec.setGuestId(configInfo.getGuestId());
        // Memory and CPU count come from the hardware section and are boxed into the Long and
        // Integer types these setters take.
        configSpec.setMemoryMB(new Long(configInfo.getHardware().getMemoryMB()));
        configSpec.setNumCPUs(new Integer(configInfo.getHardware().getNumCPU()));
        configSpec.setSwapPlacement(configInfo.getSwapPlacement());
        configSpec.setCpuAllocation(configInfo.getCpuAllocation());
        configSpec.setTools(configInfo.getTools());
        configSpec.setUuid(configInfo.getUuid());
        configSpec.setPowerOpInfo(configInfo.getDefaultPowerOps());
        configSpec.setMemoryAllocation(configInfo.getMemoryAllocation());
        configSpec.setVersion(configInfo.getVersion());
        configSpec.setVAssertsEnabled(configInfo.isVAssertsEnabled());
        configSpec.setChangeTrackingEnabled(configInfo.isChangeTrackingEnabled());
        configSpec.setInstanceUuid(configInfo.getInstanceUuid());
        configSpec.setBootOptions(configInfo.getBootOptions());
        configSpec.setCpuHotAddEnabled(configInfo.isCpuHotAddEnabled());
        configSpec.setMaxMksConnections(configInfo.getMaxMksConnections());
        
        // Add the device change
        List <VirtualDeviceConfigSpec> deviceConfigSpecs = new ArrayList<VirtualDeviceConfigSpec>();
        // One device config spec is built per device, in the same order as the hardware's device
        // list; an empty list yields no device changes.
        for (VirtualDevice virtualDevice : configInfo.getHardware().getDevice()) {
            VirtualDeviceConfigSpec deviceConfig = new VirtualDeviceConfigSpec();
            
            // Leave the operation type unset
            deviceConfig.setOperation(null);
            
            // Leave the file operation unset
            deviceConfig.setFileOperation(null);
            // Only the device is set; operation and file operation stay null.
            deviceConfig.setDevice(virtualDevice);
            
            deviceConfigSpecs.add(deviceConfig);
        }
        // Appends to the spec's device change list, which is new here and so starts empty.
        configSpec.getDeviceChange().addAll(deviceConfigSpecs);
        return configSpec;
    }

    /**
     * Helper method which retrieves the list of virtual devices for the given type
     * @param vmConfigInfo
     * @param deviceType
     * @return list of VirtualDevice for the given type
     */
    @SuppressWarnings("unchecked")
    public static <T extends VirtualDevice> List<T> getVirtualDevicesByType(
            VirtualMachineConfigInfo vmConfigInfo, String deviceType) {

        Class<?> deviceClass = null;
        try {
            // deviceType must be a fully qualified class name; for example,
            // com.vmware.vc.VirtualDevice matches every device.
            deviceClass = Class.forName(deviceType);
        } catch (ClassNotFoundException e) {
            // fail always throws AssertException, so deviceClass is non-null past this block.
            Assert.fail("Given device type is invalid :" + deviceType);
        }
        
        List<T> selectedDevices = new ArrayList<T>();
        if (vmConfigInfo != null) {
            // The cast is unchecked; membership is decided only by the isInstance test below, so T
            // must agree with deviceType.
            List<T> allDevices = (List<T>) (List<?>) vmConfigInfo.getHardware().getDevice();

            for (T device : allDevices) {
                if (deviceClass.isInstance(device)) {
                    selectedDevices.add(device);
                }
            }
        }

        // Empty when vmConfigInfo is null or when no device is of the given class.
        return selectedDevices;
    }

}
