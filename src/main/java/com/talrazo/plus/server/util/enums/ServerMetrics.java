/*
 * Defines the server metrics as enum constants, each pairing a short key string with an optional
 * ServerMetricNode, a ServerMetricUnit and a config flag. Seven constructors fill in whichever of
 * these a constant supplies. A missing unit falls back to ServerMetricUnit.NONE, a missing flag to
 * false, and a missing node is left null. Keys repeat across constants (for example "status",
 * "name", "dtotal", "mper"), so a key identifies a metric only together with its node, and in one
 * case the config flag. After every constant is built, class initialization scans values() once
 * and collects the flagged entries into CONFIG_METRICS.
 */
package com.talrazo.plus.server.util.enums;

import java.util.ArrayList;
import java.util.List;

/*
* List of all supported server metrics.
* */
public enum ServerMetrics {

    // Metrics without a node
    NETWORK_BYTES_READ("nbr", ServerMetricUnit.BYTES),
    /**
     * Entries in this first group use constructors that never assign node, so getNode returns null
     * for them. That null is what separates them from the DISK-node entries further down, which
     * reuse the keys "dtotal", "dused", "dfree", "duper", "dfper", "dreads", "dwrites" and
     * "diskio" with the same units.
     */
    NETWORK_BYTES_WRITE("nbs", ServerMetricUnit.BYTES),
    CPU_USED("cper", ServerMetricUnit.PERCENTAGE),
    DISK_USED("duper", ServerMetricUnit.PERCENTAGE),
    DISK_FREE("dfper", ServerMetricUnit.PERCENTAGE),
    DISK_TOTAL_MB("dtotal", ServerMetricUnit.MB),
    DISK_USED_MB("dused", ServerMetricUnit.MB),
    DISK_FREE_MB("dfree", ServerMetricUnit.MB),
    /**
     * The key "mper" is also used by U_MEM, which carries ServerMetricNode.USER instead of a null
     * node.
     */
    MEMORY_USED("mper", ServerMetricUnit.PERCENTAGE),
    CPU_IDLE("id", ServerMetricUnit.PERCENTAGE),
    DISK_READ("dreads", ServerMetricUnit.BYTES_PER_SEC),
    DISK_WRITE("dwrites", ServerMetricUnit.BYTES_PER_SEC),
    DISK_IO("diskio", ServerMetricUnit.BYTES_PER_SEC),
    DISK_IDLE("didle", ServerMetricUnit.PERCENTAGE),
    DISK_BUSY("dbusy", ServerMetricUnit.PERCENTAGE),
    DISK_QUEUE_LENGTH("aql", ServerMetricUnit.COUNT),
    CONTEXT_SWITCH("ctxtsw", ServerMetricUnit.COUNT_PER_SEC),
    INTERRUPTS("interrupts", ServerMetricUnit.COUNT_PER_SEC),
    READ_LATENCY("readlatency", ServerMetricUnit.MILLISECONDS),
    WRITE_LATENCY("writelatency", ServerMetricUnit.MILLISECONDS),
    WRITE_OPS("writeops", ServerMetricUnit.COUNT_PER_SEC),
    READ_OPS("readops", ServerMetricUnit.COUNT_PER_SEC),
    PROCESSOR_UTILITY("cuper", ServerMetricUnit.PERCENTAGE),
    CPU_USERSPACE("us", ServerMetricUnit.PERCENTAGE),
    CPUHWINTR("hi", ServerMetricUnit.PERCENTAGE),
    CPUSWINTR("si", ServerMetricUnit.PERCENTAGE),
    CPUNICE("ni", ServerMetricUnit.PERCENTAGE),
    CPUWAIT("wa", ServerMetricUnit.PERCENTAGE),
    CPUSTEAL("st", ServerMetricUnit.PERCENTAGE),
    CPUSYSTEM("sy", ServerMetricUnit.PERCENTAGE),
    OPEN_FD("fd", ServerMetricUnit.COUNT),
    THROUGHPUT("throughput", ServerMetricUnit.KILO_BYTES_PER_SEC),



    //Agent internal metrics
    A_CPU("a_cpu", ServerMetricNode.AGENT),
    /**
     * Agent entries pass only a key and a node, so their unit falls back to ServerMetricUnit.NONE
     * and their config flag to false.
     */
    A_MEM("a_mem", ServerMetricNode.AGENT),
    A_TH_C("atu", ServerMetricNode.AGENT),
    A_UT("autt", ServerMetricNode.AGENT),
    A_TS("ats", ServerMetricNode.AGENT),
    A_TUS("atus", ServerMetricNode.AGENT),
    A_ZIPC("azuc", ServerMetricNode.AGENT),
    A_TTS("atts", ServerMetricNode.AGENT),
    A_ZC_S("z_serv", ServerMetricNode.AGENT),
    A_ZC_A("z_app", ServerMetricNode.AGENT),
    A_ZC_PL("z_pl", ServerMetricNode.AGENT),
    A_CPU_AL("al_cpu", ServerMetricNode.AGENT),
    A_MEM_AL("al_mem", ServerMetricNode.AGENT),

    //Asset metrics
    IPADDRESS("ip", ServerMetricNode.ASSET),
    /**
     * IPADDRESS above is given no unit and reports NONE, while TOTAL_RAM in the same ASSET group
     * reports MB.
     */
    TOTAL_RAM("ram", ServerMetricNode.ASSET, ServerMetricUnit.MB),

    //Memory metrics
    USED_VISIBLE_MEMORY("uvism", ServerMetricNode.MEMORY, ServerMetricUnit.MB),
    FREE_VISIBLE_MEMORY("fvism", ServerMetricNode.MEMORY, ServerMetricUnit.MB),
    USED_VIRTUAL_MEMORY("uvirm", ServerMetricNode.MEMORY, ServerMetricUnit.MB),
    FREE_VIRTUAL_MEMORY("fvirm", ServerMetricNode.MEMORY, ServerMetricUnit.MB),
    PAGES_INPUT("pin", ServerMetricNode.MEMORY, ServerMetricUnit.COUNT_PER_SEC),
    PAGES_OUTPUT("pout", ServerMetricNode.MEMORY, ServerMetricUnit.COUNT_PER_SEC),
    PAGE_FAULTS("pfaults", ServerMetricNode.MEMORY, ServerMetricUnit.COUNT_PER_SEC),
    SWAP_MEMORY_USED("swpmemper", ServerMetricNode.MEMORY, ServerMetricUnit.PERCENTAGE),
    COMMITTED_BYTES("cmbt", ServerMetricNode.MEMORY, ServerMetricUnit.KB),
    CACHE_BYTES("chbt", ServerMetricNode.MEMORY, ServerMetricUnit.KB),

    //Disk metrics
    DISK_TOTAL_SIZE("dtotal", ServerMetricNode.DISK, ServerMetricUnit.MB),
    /**
     * The key and unit match the node-less DISK_USED_MB near the top; only the DISK node differs,
     * so any lookup by key must also compare the node to pick the right constant.
     */
    DISK_USED_SIZE("dused", ServerMetricNode.DISK, ServerMetricUnit.MB),
    DISK_FREE_SIZE("dfree", ServerMetricNode.DISK, ServerMetricUnit.MB),
    DISK_USED_PERCENT("duper", ServerMetricNode.DISK, ServerMetricUnit.PERCENTAGE),
    DISK_FREE_PERCENT("dfper", ServerMetricNode.DISK, ServerMetricUnit.PERCENTAGE),
    DISK_PARTITION_READ("dreads", ServerMetricNode.DISK, ServerMetricUnit.BYTES_PER_SEC),
    DISK_PARTITION_WRITE("dwrites", ServerMetricNode.DISK, ServerMetricUnit.BYTES_PER_SEC),
    DISK_PARTITION_IO("diskio", ServerMetricNode.DISK, ServerMetricUnit.BYTES_PER_SEC),
    FREE_INODES("ifree", ServerMetricNode.DISK,ServerMetricUnit.COUNT),
    USED_INODES("iused", ServerMetricNode.DISK, ServerMetricUnit.COUNT),
    USED_INODES_PERCENTAGE("iuper", ServerMetricNode.DISK, ServerMetricUnit.PERCENTAGE),
    TOTAL_INODES("inodes", ServerMetricNode.DISK, ServerMetricUnit.COUNT),

    //CPU metrics
    CORE_STATUS("status", ServerMetricNode.CPU),
    CPU_LOAD("load", ServerMetricNode.CPU, ServerMetricUnit.PERCENTAGE),

    //Network metrics
    BYTES_SENT("bytessent", ServerMetricNode.NETWORK, ServerMetricUnit.KILO_BYTES_PER_SEC),
    BYTES_RECEIVED("bytesrcv", ServerMetricNode.NETWORK, ServerMetricUnit.KILO_BYTES_PER_SEC),
    PACKET_SENT("pktsent", ServerMetricNode.NETWORK, ServerMetricUnit.PACKETS),
    PACKET_RECEIVED("pktrcv", ServerMetricNode.NETWORK, ServerMetricUnit.PACKETS),
    ERROR_PACKETS("errorpkts", ServerMetricNode.NETWORK, ServerMetricUnit.PACKETS),
    DISCARDED_PACKETS("discardpkts", ServerMetricNode.NETWORK, ServerMetricUnit.PACKETS),
    BANDWIDTH("bandwidth", ServerMetricNode.NETWORK, ServerMetricUnit.KILO_BYTES_PER_SEC),
    /**
     * These three network entries give no unit, so getUnit returns NONE for them, unlike the
     * KILO_BYTES_PER_SEC network entries just above.
     */
    BYTES_SENT_KB("bytessentkb", ServerMetricNode.NETWORK),
    BYTES_RECEIVED_KB("bytesrcvkb", ServerMetricNode.NETWORK),
    TOTAL_BYTES_KB("totbyteskb", ServerMetricNode.NETWORK),


    //User metrics
    U_CPU("ncper", ServerMetricNode.USER, ServerMetricUnit.PERCENTAGE),
    U_MEM("mper", ServerMetricNode.USER, ServerMetricUnit.PERCENTAGE),

    //Process metrics
    PROCESS_CPU("cpu", ServerMetricNode.PROCESS, ServerMetricUnit.PERCENTAGE),
    PROCESS_MEMORY("memory", ServerMetricNode.PROCESS, ServerMetricUnit.PERCENTAGE),
    INSTANCE_COUNT("instance", ServerMetricNode.PROCESS, ServerMetricUnit.COUNT),
    HANDLE_COUNT("handle", ServerMetricNode.PROCESS, ServerMetricUnit.COUNT),
    THREAD_COUNT("thread", ServerMetricNode.PROCESS, ServerMetricUnit.COUNT),

    /**
     * Process entries share the keys "cpu", "memory", "handle", "thread", "uptime" and "size" with
     * the SERVICE group below; only the node tells each pair apart.
     */
    P_UPTIME("uptime", ServerMetricNode.PROCESS, ServerMetricUnit.SECONDS),

    PROCESS_MEMORY_BYTES("size", ServerMetricNode.PROCESS, ServerMetricUnit.PERCENTAGE),
    PROCESS_NET_BW_TX("tx", ServerMetricNode.PROCESS, ServerMetricUnit.BYTES_PER_SEC),
    PROCESS_NET_BW_RX("rx", ServerMetricNode.PROCESS, ServerMetricUnit.BYTES_PER_SEC),
    PROCESS_NET_PKT_RT("rt", ServerMetricNode.PROCESS, ServerMetricUnit.COUNT),

    //Service metrics
    SERVICE_MEMORY_BYTES("size", ServerMetricNode.SERVICE, ServerMetricUnit.SECONDS),
    /**
     * Each key here also appears under ServerMetricNode.PROCESS above, so a key match alone cannot
     * select between the two groups.
     */
    SERVICE_HANDLE_COUNT("handle", ServerMetricNode.SERVICE, ServerMetricUnit.COUNT),
    SERVICE_UPTIME("uptime", ServerMetricNode.SERVICE, ServerMetricUnit.SECONDS),
    SERVICE_CPU("cpu", ServerMetricNode.SERVICE, ServerMetricUnit.PERCENTAGE),
    SERVICE_MEMORY("memory", ServerMetricNode.SERVICE, ServerMetricUnit.PERCENTAGE),
    SERVICE_THREAD_COUNT("thread", ServerMetricNode.SERVICE, ServerMetricUnit.COUNT),


    //System metrics
    SYSTEM_LOAD_1("1min", ServerMetricNode.SYSTEM, ServerMetricUnit.LOAD),
    SYSTEM_LOAD_5("5min", ServerMetricNode.SYSTEM, ServerMetricUnit.LOAD),
    SYSTEM_LOAD_15("15min", ServerMetricNode.SYSTEM, ServerMetricUnit.LOAD),
    PROCESS_RUNNING("cr", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    TOTAL_PROCESS("totp", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    RUNNING_PROCESS("prun", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    BLOCKED_PROCESS("pblck", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    BUSY_TIME("bt", ServerMetricNode.SYSTEM, ServerMetricUnit.SECONDS),
    IDLE_TIME("it", ServerMetricNode.SYSTEM, ServerMetricUnit.SECONDS),
    TOTAL_SERVICE("sc", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    PROCESS_QUEUE_LENGTH("pql", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    /**
     * SERVER_UPTIME is declared with unit NONE, while SERVER_UPTIME_SECONDS on the next line
     * carries ServerMetricUnit.SECONDS.
     */
    SERVER_UPTIME("utt", ServerMetricNode.SYSTEM, ServerMetricUnit.NONE),
    SERVER_UPTIME_SECONDS("uttsec", ServerMetricNode.SYSTEM, ServerMetricUnit.SECONDS), 
    LOGIN_COUNT("lc", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),
    OPEN_PORT("opc", ServerMetricNode.SYSTEM, ServerMetricUnit.COUNT),


    //AIX - Network
    AIX_NW_DMA_OVERRUN("dma_overrun", ServerMetricNode.NETWORK, ServerMetricUnit.COUNT),
    AIX_NW_ALIGNMENT_ERRORS("align_err", ServerMetricNode.NETWORK, ServerMetricUnit.COUNT),
    AIX_NW_CRC_ERRORS("crc_err", ServerMetricNode.NETWORK, ServerMetricUnit.COUNT),

    //AIX - Memory
    AIX_COMPUTATIONAL_MEM_UTILIZATION("cmutil", ServerMetricNode.MEMORY, ServerMetricUnit.PERCENTAGE),
    AIX_PAGING_UTILIZATION("pageutil", ServerMetricNode.MEMORY, ServerMetricUnit.PERCENTAGE),

    //AIX - Fibre card
    AIX_FIBRE_IOPS("iops", ServerMetricNode.AIX_FIBRE_CARDS, ServerMetricUnit.COUNT),
    /**
     * No unit is passed here, so the link state reports ServerMetricUnit.NONE, unlike its two
     * neighbours in the fibre group.
     */
    AIX_FIBRE_LINK_STATE("state", ServerMetricNode.AIX_FIBRE_CARDS),
    AIX_FIBRE_UTILISATION("util", ServerMetricNode.AIX_FIBRE_CARDS, ServerMetricUnit.PERCENTAGE),

    //Solaris - Error Node
    SOLARIS_DISK_TOTAL_ERRORS("tot_err", ServerMetricNode.SOLARIS_DISK_ERRORS, ServerMetricUnit.COUNT),

    //Solaris - ZPool node
    SOLARIS_ZPOOL_STATE("state", ServerMetricNode.SOLARIS_ZPOOL),
    /**
     * The Solaris zpool entries reuse the key "state" and, further down, "name"; their node
     * SOLARIS_ZPOOL keeps them apart from the service, network and disk entries with those keys.
     */
    SOLARIS_ZPOOL_UTILIZATION("uper", ServerMetricNode.SOLARIS_ZPOOL, ServerMetricUnit.PERCENTAGE),
    SOLARIS_ZPOOL_SIZE("size", ServerMetricNode.SOLARIS_ZPOOL, ServerMetricUnit.NONE),
    SOLARIS_ZPOOL_ALLOCATED("alloc", ServerMetricNode.SOLARIS_ZPOOL, ServerMetricUnit.NONE),
    SOLARIS_ZPOOL_FREE("free", ServerMetricNode.SOLARIS_ZPOOL, ServerMetricUnit.NONE),

    //Solaris Fault node service
    SOLARIS_FAULT_SERVICE_STATE("state", ServerMetricNode.SERVICE, ServerMetricUnit.NONE),

    //Solaris Network node
    SOLARIS_NW_STATE("state", ServerMetricNode.NETWORK, ServerMetricUnit.NONE),

    //Solaris MultiPath node
    SOLARIS_MULTIPATH_OPS_PATH_COUNT("oc", ServerMetricNode.SOLARIS_MULTI_PATH, ServerMetricUnit.COUNT),
    SOLARIS_MULTIPATH_TOTAL_PATH_COUNT("tc", ServerMetricNode.SOLARIS_MULTI_PATH, ServerMetricUnit.COUNT),

    //Config metrics
    PROCESS_NAME("name", ServerMetricNode.PROCESS, true),
    /**
     * PROCESS_NAME on the line above and every entry from there through SOLARIS_MULTI_PATH_NAME
     * pass config true. They are the only constants that isConfig reports as true and that
     * loadConfigMetrics collects.
     */
    PROCESS_ARGS("args", ServerMetricNode.PROCESS, true),
    PROCESS_PRIORITY("priority", ServerMetricNode.PROCESS, true),
    PROCESS_USER("user", ServerMetricNode.PROCESS, true),
    PROCESS_PATH("path", ServerMetricNode.PROCESS, true),
    PROCESS_AVAILABILITY("status", ServerMetricNode.PROCESS, true),
    PROCESS_ID("pid", ServerMetricNode.PROCESS, true),
    SERVICE_NAME("sname", ServerMetricNode.SERVICE, true),
    DISPLAY_NAME("dname", ServerMetricNode.SERVICE, true),
    SERVICE_PRIORITY("prio", ServerMetricNode.SERVICE, true),
    SERVICE_PNAME("pname", ServerMetricNode.SERVICE, true),
    SERVICE_STATUS("status", ServerMetricNode.SERVICE, true),
    SERVICE_PATH("path", ServerMetricNode.SERVICE, true),
    SERVICE_ARGS("args", ServerMetricNode.SERVICE, true),
    /**
     * Same key "state" and same SERVICE node as SOLARIS_FAULT_SERVICE_STATE; only the config flag
     * distinguishes the two constants.
     */
    SERVICE_STATE("state", ServerMetricNode.SERVICE, true),
    STARTUP_TYPE("stype", ServerMetricNode.SERVICE, true),
    SERVICE_ID("pid", ServerMetricNode.SERVICE, true),
    SERVICE_PROCESS_ID("procid", ServerMetricNode.SERVICE, true),
    DISK_STATUS("status", ServerMetricNode.DISK, true),
    FILE_SYSTEM("filesystem", ServerMetricNode.DISK, true),
    DISK_NAME("name", ServerMetricNode.DISK, true),
    CPU_CORE_ID("core", ServerMetricNode.CPU, true),
    /**
     * Reuses the key "core" from CPU_CORE_ID, but under the ASSET node with a COUNT unit instead
     * of the CPU node with NONE.
     */
    CPU_CORE_COUNT("core", ServerMetricNode.ASSET, ServerMetricUnit.COUNT, true),
    V_CPU("LP", ServerMetricNode.ASSET, ServerMetricUnit.COUNT, true),
    OS("os", ServerMetricNode.ASSET, true),
    OS_ARCHITECTURE("arch", ServerMetricNode.ASSET, ServerMetricUnit.MB, true),
    HOSTNAME("hostname", ServerMetricNode.ASSET, true),
    PROCESSOR("cpu", ServerMetricNode.ASSET, true),
    /**
     * These two entries use the key-and-flag constructor, so their node is null and their unit is
     * NONE.
     */
    TOP_PROCESS_BY_CPU("TOPCPUPROCESS", true),
    TOP_PROCESS_BY_MEMORY("TOPMEMORYPROCESS", true),
    NETWORK_STATUS("status", ServerMetricNode.NETWORK, true),
    MACADDRESS("macadd", ServerMetricNode.NETWORK, true),
    IPV4("ipv4", ServerMetricNode.NETWORK, true),
    IPV6("ipv6", ServerMetricNode.NETWORK, true),
    ADAPTER_NAME("AdapterName", ServerMetricNode.NETWORK, true),
    ADAPTER_DESC("AdapterDesc", ServerMetricNode.NETWORK, true),
    NETWORK_NAME("name", ServerMetricNode.NETWORK, true),
    AIX_FIBRE_WWN("wwn", ServerMetricNode.AIX_FIBRE_CARDS, true),
    AIX_FIBRE_NAME("name", ServerMetricNode.AIX_FIBRE_CARDS, true),
    SOLARIS_ZPOOL_NAME("name", ServerMetricNode.SOLARIS_ZPOOL, true),
    SOLARIS_MULTI_PATH_NAME("path", ServerMetricNode.SOLARIS_MULTI_PATH, true)

    ;
    /**
     * Assigned by every constructor; for constants without a node argument, node is never assigned
     * and stays null.
     */
    private String name;
    private ServerMetricNode node;
    /**
     * Every constructor assigns both final fields, using NONE and false when the constant does not
     * pass them.
     */
    private final ServerMetricUnit unit;
    private final boolean config;

    /**
     * Java initializes enum constants before the other static fields, so loadConfigMetrics already
     * sees every constant fully built when this runs, once, during class initialization.
     */
    public static final List<ServerMetrics> CONFIG_METRICS = loadConfigMetrics();

    /**
     * Sets only the key. The node stays null, the unit becomes NONE and the config flag becomes
     * false.
     */
    ServerMetrics(String name) {
        this.name = name;
        this.unit = ServerMetricUnit.NONE;
        this.config = false;
    }

    /**
     * Used by the node-less measured metrics at the top, for example CPU_USED with PERCENTAGE.
     */
    ServerMetrics(String name, ServerMetricUnit unit) {
        this.name = name;
        this.unit = unit;
        this.config = false;
    }

    /**
     * Used for entries with a node but no unit, such as the agent group; the unit is NONE.
     */
    ServerMetrics(String name, ServerMetricNode node) {
        this.name = name;
        this.node = node;
        this.unit = ServerMetricUnit.NONE;
        this.config = false;
    }

    /**
     * The most common form for measured metrics; the config flag is false.
     */
    ServerMetrics(String name, ServerMetricNode node, ServerMetricUnit unit) {
        this.name = name;
        this.node = node;
        this.unit = unit;
        this.config = false;
    }

    /**
     * Used for config entries without a unit; the unit is set to NONE.
     */
    ServerMetrics(String name, ServerMetricNode node, boolean config) {
        this.name = name;
        this.node = node;
        this.unit = ServerMetricUnit.NONE;
        this.config = config;
    }

    /**
     * Leaves node null and sets the unit to NONE; TOP_PROCESS_BY_CPU and TOP_PROCESS_BY_MEMORY use
     * it.
     */
    ServerMetrics(String name, boolean config) {
        this.name = name;
        this.unit = ServerMetricUnit.NONE;
        this.config = config;
    }

    /**
     * Sets all four attributes, as CPU_CORE_COUNT, V_CPU and OS_ARCHITECTURE do.
     */
    ServerMetrics(String name, ServerMetricNode node, ServerMetricUnit unit, boolean config) {
        this.name = name;
        this.node = node;
        this.unit = unit;
        this.config = config;
    }

    /**
     * Returns the short key, for example "cper" for CPU_USED. This differs from the built-in
     * name(), which returns the constant identifier. The key is not unique across constants.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns null for constants declared without a node, such as the first group and the two
     * TOP_PROCESS entries.
     */
    public ServerMetricNode getNode() {
        return node;
    }

    public ServerMetricUnit getUnit() {
        return unit;
    }

    /**
     * Returns true only for the entries declared with a true flag in the config group.
     */
    public boolean isConfig() {
        return config;
    }

    /**
     * Filters values() in declaration order. The resulting list begins PROCESS_NAME, PROCESS_ARGS,
     * PROCESS_PRIORITY and ends with SOLARIS_MULTI_PATH_NAME, because the flagged entries are
     * declared contiguously.
     */
    private static List<ServerMetrics> loadConfigMetrics(){
        List<ServerMetrics> configMetrics = new ArrayList<ServerMetrics>();

        // values() returns a new array of all constants in declaration order, so the order of
        // CONFIG_METRICS follows the source order.
        for(ServerMetrics serverMetrics : ServerMetrics.values()) {
            if (serverMetrics.isConfig()) {
                configMetrics.add(serverMetrics);
            }
        }

        // This list becomes the value of CONFIG_METRICS; it is built only once, at class
        // initialization.
        return configMetrics;
    }

}
