/*
 * Application monitor kinds; getAppMonitoringManageAction sends name() as mtype, so renaming a
 * constant changes what the agent receives.
 */
package com.talrazo.plus.server.util.enums;

public enum ServerAppMonitorType {
    IISSERVER,
    MSEXCHANGE,
    ADSERVER,
    HYPERV,
    SQLSERVER,
    DOCKER,
    SMARTDISK,
    BIZTALKSERVER,
    SHAREPOINT,
    PLUGIN,
    WINDOWSCLUSTER,
    HADOOP, 
    WINBACKUP, 
    KUBERNETES,
    WINUPDATE,
    SKYPE,
    MYSQLDB,
	DBINSIGHT,
	MYSQLNDB,
	POSTGRESQL,
	SQLAG,
	ORACLE_DB,
	PODMAN,
	ORACLE_INSIGHT,
	QUERY_MONITOR,
	ORACLE_RAC;
}
