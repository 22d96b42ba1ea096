/*
 * Cluster record pairing a name with its host ids, kept as one delimited string.
 */
package com.pellera.common.model;

/**
 * 主机集群; hostIds以逗号分隔并以逗号结尾, 如"3,7,"
 */
public class LmtCluster {
    private Long clusterId;
    private String clusterName;
    /**
     * String.split(",") on "3,7," drops the trailing empty entry and yields ["3", "7"].
     */
    private String hostIds;

    public Long getClusterId() {
        return clusterId;
    }

    public String getClusterName() {
        return clusterName;
    }

    public void setClusterName(String clusterName) {
        this.clusterName = clusterName;
    }

    public String getHostIds() {
        return hostIds;
    }

    public void setHostIds(String hostIds) {
        this.hostIds = hostIds;
    }
}
