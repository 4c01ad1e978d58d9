/*
 * Holds the device id ChannelData reads as hexadecimal from dev.
 */
package com.norbeno.engine.beta;

public class DeviceInfo {
    public long deviceId;
}
