package com.talrazo.plus.server.util.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * The Enum ServerSettings.
 */
public enum ServerSettings {

    /** Setting for Collecting Network Disks . */
    DISCOVER_NETWORK_DISKS(1, "discover_network_disks", false),

     /** Setting for Collecting Normalized Load average . */
    SHOW_NORMALIZED_LOAD_AVG(2, "show_normalized_loadAvg", false),

     /** Setting for Custom Memory Calculation . */
    CUSTOM_MEMORY_CALCULATION(4, "custom_memory_calculation", false),

     /** Setting for discover bonding interface . */
    DISCOVER_BONDING_INTERFACE(8, "discover_bonding_interface", false),

     /** Setting for pause server discovery . */
    PAUSE_SERVER_DISCOVERY(16, "pause_server_discovery", false),

     /** Setting for discovering Disk Volumes . */
    DISCOVER_DISK_VOLUME(32, "discover_disk_volume", false),

    /** Setting For Cloud Tags */
    DISABLE_CLOUD_TAGS(64, "disable_cloud_tags", false),

    /** Setting for Process Discovery . */
    PROCESS_DISCOVERY(1, "proc_dis", true),

     /** Setting for Service Discovery . */
    SERVICE_DISCOVERY(2, "ser_dis", true),

     /**  Setting for Resource Checks.  */
    RESOUCE_CHECKS(4, "res_check", true),

     /** Setting for Automation Module . */
    IT_AUTOMATION_MODULE(8, "it_aut", true),

     /** Setting for Plugin Module . */
    PLUGIN_MODULE(16, "plugins", true),

     /** Setting for Application Discovery. */
    APP_DISCOVERY(32, "apps_dis", true),

     /** Setting for Live Terminal Module . */
    TERMINAL_MODULE(64, "live_ter",true),

     /** Setting for Management Module . */
    MANAGEMENT_ACTIONS(128, "mgmt", true),

     /** Setting for HeartBeat Module . */
    HEARTBEAT(256, "heartbeat", true),

     /** Setting for Server Module . */
    DATA_COLLECTION(512, "server", true),

     /** Setting for App Logs Module. */
    APPLOGS(1024, "applogs", true),

     /** Setting for eBPF Module. */
    EBPF(2048, "addm_ebpf", true),

     /** setting for APM insight . */
    APM_INSIGHT(4096, "apm_insight", true),

     /** Setting for User Discovery Module . */
    USER_DISCOVERY(8192, "user_dis", true),

    /** Settings for statsd **/
    STATSD_MODULE(1, "statsd", true),

    /** Settings for metrics module **/
    METRICS_MODULE(2, "metrics", true),

    /** Settings for prometheus **/
    PROMETHEUS_MODULE(4, "prometheus", true)
    ;


    private final Integer settingsId;
    private final String name;
    private final Boolean isMonitorLevel;

    /**
     * Instantiates a new server settings.
     *
     * @param settingsId     the settings id
     * @param name           the name
     * @param isMonitorLevel the is monitor level
     */
    ServerSettings(int settingsId, String name, boolean isMonitorLevel) {
        this.settingsId = settingsId;
        this.name = name;
        this.isMonitorLevel = isMonitorLevel;
    }

    /**
     * Gets the settings id.
     *
     * @return the settings id
     */
    public Integer getSettingsId() {
        return settingsId;
    }

    /**
     * Gets the key name.
     *
     * @return the key name
     */
    public String getKeyName() {
        return name;
    }

    /**
     * Checks if is monitor level.
     *
     * @return the boolean
     */
    public Boolean isMonitorLevel() {
        return isMonitorLevel;
    }

    /**
     * Gets the monitor settings list.
     *
     * @return the monitor settings list
     */
    public static List<ServerSettings> getMonitorSettingsList() {
        List<ServerSettings> settings = new ArrayList<ServerSettings>();
        for (ServerSettings setting : ServerSettings.values()) {
            if (setting.isMonitorLevel) {
                settings.add(setting);
            }
        }
        return settings;
    }
}
