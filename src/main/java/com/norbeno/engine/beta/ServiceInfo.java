/*
 * Groups the service id, transport id and device that ChannelData.parse fills in.
 */
package com.norbeno.engine.beta;

public class ServiceInfo {
    public int serviceId;
    public long transportId;
    public DeviceInfo device = new DeviceInfo();
}
