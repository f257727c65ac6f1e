package com.adventnet.sd.pm.server.device;

/**
 *This is a constant class which defines the static constants used by the references.
 *This class should not be initialised since there are no non-static members.
 *
 *
 */

public class DeviceCommunicationConstant {
    /**
     * Request type codes passed as requestType to sendRequest. The values run from 1 to 14 and are
     * compared as plain ints.
     */
    public static final int DEVICE_INFO = 1;
    public static final int SCAN = 2;
    public static final int PATCH_DOWNLOAD = 3;
    public static final int PATCH_INSTALL = 4;
    public static final int PATCH_DOWNLOAD_AND_INSTALL = 5;
    public static final int INVENTORY = 6;
    public static final int EXTERNAL_PATCH_DOWNLOAD = 7;
    public static final int PATCH_UNINSTALL = 8;
    public static final int INVENTORY_AND_SCAN = 9;
    public static final int UPDATE_DB = 10;
    public static final int EXTERNAL_SP_DOWNLOAD = 11;
    public static final int SP_DOWNLOAD_AND_INSTALL = 12;
    public static final int DEVICE_INFO_AND_SCAN = 13;
    public static final int DEVICE_AGENT_KILL_REQUEST = 14;

    /**
     * Compared case-sensitively with the "mode" property in DeviceCommunicationFactory. Any other
     * value makes it return null.
     */
    public static final String AGENT_MODE = "Agent";
    public static final String AGENTLESS_MODE = "Remote";

    /**
     * Compared case-sensitively with the "type" property. Only these two platforms get a
     * communicator.
     */
    public static final String WINDOWS_PLATFORM = "Windows";
    public static final String LINUX_PLATFORM = "Linux";

    /**
     * Private so the class cannot be instantiated.
     */
    private DeviceCommunicationConstant() {}
}
