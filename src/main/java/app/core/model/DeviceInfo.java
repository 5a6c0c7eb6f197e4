/*
 * Holds the device token that RewardUtils.deviceInfo creates and stores.
 */
package app.core.model;

public class DeviceInfo {
    public String token;
}
