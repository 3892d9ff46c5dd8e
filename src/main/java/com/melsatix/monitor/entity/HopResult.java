/*
 * Plain holder for one traceroute hop: its TTL, responding IP and delay. toString gives readable
 * debug text, not JSON.
 */
package com.melsatix.monitor.entity;

public class HopResult {

    private int ttl;
    private String ip;
    private float delay;

    public int getTtl() {
        return ttl;
    }

    public void setDelay(float delay) {
        this.delay = delay;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIp() {
        return ip;
    }

    public float getDelay() {
        return delay;
    }

    @Override
    public String toString() {
        // Keys are not quoted; for example, TTL 3 with no IP set reads { ttl=3, ip=null, delay=0.0
        // }.
        return "{ " +
                "ttl=" + ttl +
                ", ip=" + ip +
                ", delay=" + delay +
                " }";
    }
}
