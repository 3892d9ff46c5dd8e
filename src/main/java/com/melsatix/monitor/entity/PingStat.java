/*
 * Holds the outcome of one ping: the TTL, a status code and the average as text. toString produces
 * debug text only.
 */
package com.melsatix.monitor.entity;

public class PingStat {

    private int ttl;
    private int status;
    private String avg;

    public int getStatus() {
        return status;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setAvg(String avg) {
        this.avg = avg;
    }

    public String getAvg() {
        return avg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // With TTL 64, status 0 and avg "12.3", this gives { ttl: 64,status: 0, avg: 12.3 }; an
        // unset avg prints as null.
        return "{ ttl: " + ttl +
                ",status: " + status +
                ", avg: " + avg +
                " }";
    }
}
