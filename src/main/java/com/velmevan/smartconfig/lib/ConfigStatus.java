package com.velmevan.smartconfig.lib;

/**
 * 配网状态
 *
 */
public class ConfigStatus {
    /**
     * 记录当前配成功的设备个数
     */
    public int successAmount;


    /**
     * 记录当前配成功的设备MAC(适应于单设备的配网)
     */
    public String mac;
}
