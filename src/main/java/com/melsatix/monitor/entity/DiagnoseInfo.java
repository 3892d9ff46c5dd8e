/*
 * Collects one network diagnosis: device and user fields, Wi-Fi or cellular link metrics, and
 * traceroute hop texts, then renders them as JSON in toString. The metric block written depends on
 * netType, which is classified through NetworkUtil. A read-write lock guards only the hop list:
 * addHop and reset take the write lock, while copy and toString take the read lock. This lets hops
 * be added from one thread while another thread renders the report. reset restores defaults
 * between runs but keeps the device id, target, net type, log type, timestamp and threshold.
 */
package com.melsatix.monitor.entity;

import com.melsatix.monitor.util.NetworkUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Holds one network diagnosis report and writes it as a JSON object through toString, reusing its
 * one buffer so each call overwrites the previous text.
 */
public class DiagnoseInfo extends JsonBase implements Cloneable {

	// common
	private String deviceId;
	private String targetIp;
	private int maxDelayThreshold;
	private long timestamp;
	private String logType;
	private String netType;
	private String userId;
	private String userName;
	private String channel;
	private String serverId;
	private String deviceName;
	private String deviceVersion;
	private String deviceType;
	private String location;
	private float netDelay;

	// wifi
	private int deviceCount;
	private int wifiRssi;
	private int wifiChannel;
	private int frequency;
	private int linkSpeed;
	private float routeDelay;
	private float localDelay;

	// cell
	private int cellRssi;
	private float cellDelay;

	// traceroute
	private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
	/**
	 * Each entry is appended raw inside the traceroute array, so it must already be JSON value
	 * text, such as an object.
	 */
	private List<String> hops;

	public DiagnoseInfo() {
		buffer = new StringBuilder(1000);
		// 30 is only the starting capacity; the list grows if a route has more hops.
		hops = new ArrayList<String>(30);
		reset();
	}

	/**
	 * Defaults: empty strings for the text fields, -1 for both RSSI values, 1 for count, channel,
	 * frequency and speed, and 0 for every delay. The fields that identify the target and the run
	 * are not touched here.
	 */
	public void reset() {
		this.userId = "";
		this.userName = "";
		this.channel = "";
		this.serverId = "";
		this.deviceName = "";
		this.deviceVersion = "";
		this.deviceType = "";
		this.location = "";
		this.netDelay = 0;
		this.deviceCount = 1;
		this.wifiRssi = -1;
		this.wifiChannel = 1;
		this.frequency = 1;
		this.linkSpeed = 1;
		this.routeDelay = 0;
		this.localDelay = 0;
		this.cellRssi = -1;
		this.cellDelay = 0;

		// Clearing under the write lock keeps toString or copy on another thread from seeing the
		// list while it changes.
		this.rwLock.writeLock().lock();
		hops.clear();
		this.rwLock.writeLock().unlock();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * The clone gets its own hops list and buffer; it shares only the lock with this object.
	 */
	public DiagnoseInfo copy() {
		DiagnoseInfo other;
		try {
			// Object.clone copies each field as it is, so buffer and hops would still point at
			// this object's instances until the next lines replace them.
			other = (DiagnoseInfo) super.clone();
			other.buffer = new StringBuilder(1000);
			// The read lock keeps addHop and reset from changing the list while the ArrayList copy
			// constructor walks it.
			this.rwLock.readLock().lock();
			other.hops = new ArrayList<String>(hops);
			this.rwLock.readLock().unlock();
		} catch (CloneNotSupportedException e) {
			other = this;
		}
		return other;
	}

	public float getCellDelay() {
		return cellDelay;
	}

	public int getCellRssi() {
		return cellRssi;
	}

	public String getChannel() {
		return channel;
	}

	public int getDeviceCount() {
		return deviceCount;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public int getFrequency() {
		return frequency;
	}

	public int getLinkSpeed() {
		return linkSpeed;
	}

	public float getLocalDelay() {
		return localDelay;
	}

	public String getLocation() {
		return location;
	}

	public int getMaxDelayThreshold() {
		return maxDelayThreshold;
	}

	public float getNetDelay() {
		return netDelay;
	}

	public String getNetType() {
		return netType;
	}

	public float getRouteDelay() {
		return routeDelay;
	}

	public String getServerId() {
		return serverId;
	}

	public String getTargetIp() {
		return targetIp;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getWifiChannel() {
		return wifiChannel;
	}

	public int getWifiRssi() {
		return wifiRssi;
	}

	public boolean isCell() {
		// The null check keeps a null netType from reaching NetworkUtil; an unset type counts as
		// neither cellular nor Wi-Fi.
		return getNetType() != null && NetworkUtil.isMobileType(getNetType());
	}

	public boolean isWifi() {
		return getNetType() != null && NetworkUtil.isWifi(getNetType());
	}

	public void setCellDelay(float cellDelay) {
		this.cellDelay = cellDelay;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDeviceCount(int deviceCount) {
		this.deviceCount = deviceCount;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public void setLinkSpeed(int linkSpeed) {
		this.linkSpeed = linkSpeed;
	}

	public void setLocalDelay(float localDelay) {
		this.localDelay = localDelay;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setMaxDelayThreshold(int maxDelayThreshold) {
		this.maxDelayThreshold = maxDelayThreshold;
	}

	public void setNetDelay(float netDelay) {
		this.netDelay = netDelay;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setRouteDelay(float routeDelay) {
		this.routeDelay = routeDelay;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setWifiChannel(int wifiChannel) {
		this.wifiChannel = wifiChannel;
	}

	public void setWifiRssi(int wifiRssi) {
		this.wifiRssi = wifiRssi;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * The write lock makes this add exclusive with the iteration in toString and copy.
	 */
	public void addHop(String hop) {
		this.rwLock.writeLock().lock();
		hops.add(hop);
		this.rwLock.writeLock().unlock();
	}

	@Override
	public synchronized String toString() {
		try {
			buffer.setLength(0);

			// write common props
			buffer.append(openBrace);
			buffer.append(quote).append("device_id").append(quote).append(colon).append(quote)
					.append(deviceId).append(quote).append(comma);
			buffer.append(quote).append("target_ip").append(quote).append(colon).append(quote)
					.append(targetIp).append(quote).append(comma);
			buffer.append(quote).append("net_type").append(quote).append(colon).append(quote)
					.append(netType).append(quote).append(comma);
			buffer.append(quote).append("log_type").append(quote).append(colon).append(quote)
					.append(logType).append(quote).append(comma);
			buffer.append(quote).append("timestamp").append(quote).append(colon)
					.append(timestamp).append(comma);
			// The threshold goes out under the key delay_top, the same key DelayLogInfo uses for
			// its delayTop.
			buffer.append(quote).append("delay_top").append(quote).append(colon)
					.append(maxDelayThreshold).append(comma);
			buffer.append(quote).append("user_id").append(quote).append(colon).append(quote)
					.append(userId).append(quote).append(comma);
			buffer.append(quote).append("user_name").append(quote).append(colon).append(quote)
					.append(userName).append(quote).append(comma);
			buffer.append(quote).append("channel").append(quote).append(colon).append(quote)
					.append(channel).append(quote).append(comma);
			buffer.append(quote).append("server_id").append(quote).append(colon).append(quote)
					.append(serverId).append(quote).append(comma);
			buffer.append(quote).append("device_name").append(quote).append(colon).append(quote)
					.append(deviceName).append(quote).append(comma);
			buffer.append(quote).append("device_version").append(quote).append(colon)
					.append(quote).append(deviceVersion).append(quote).append(comma);
			buffer.append(quote).append("device_type").append(quote).append(colon)
					.append(quote).append(deviceType).append(quote).append(comma);
			buffer.append(quote).append("location").append(quote).append(colon).append(quote)
					.append(location).append(quote).append(comma);
			buffer.append(quote).append("net_delay").append(quote).append(colon)
					.append(netDelay).append(comma);

			// Wi-Fi is tested first, so only the Wi-Fi block is written if a type would match
			// both. A type matching neither writes no link block, and the comma after net_delay
			// leads straight into the traceroute key.
			if (isWifi()) {
				buffer.append(quote).append("wifi_count").append(quote).append(colon)
						.append(deviceCount).append(comma);
				buffer.append(quote).append("wifi_rssi").append(quote).append(colon)
						.append(wifiRssi).append(comma);
				buffer.append(quote).append("wifi_channel").append(quote).append(colon)
						.append(wifiChannel).append(comma);
				buffer.append(quote).append("frequency").append(quote).append(colon)
						.append(frequency).append(comma);
				buffer.append(quote).append("speed").append(quote).append(colon)
						.append(linkSpeed).append(comma);
				buffer.append(quote).append("route_delay").append(quote).append(colon)
						.append(routeDelay).append(comma);
				buffer.append(quote).append("local_delay").append(quote).append(colon)
						.append(localDelay).append(comma);
			} else if (isCell()) {
				buffer.append(quote).append("cell_rssi").append(quote).append(colon)
						.append(cellRssi).append(comma);
				buffer.append(quote).append("cell_delay").append(quote).append(colon)
						.append(cellDelay).append(comma);
			}

			buffer.append(quote).append("traceroute").append(quote).append(colon);
			// The lock is held only while hops is read, so hops added after this point are not in
			// this rendering.
			this.rwLock.readLock().lock();

			// Each hop is followed by a comma, and a final element built from targetIp and
			// netDelay closes the array. For example, hops "{A}" and "{B}" with target T and delay
			// 20.5 give [{A},{B},{"ip":"T","delay":20.5}].
			if (hops != null && !hops.isEmpty()) {
				buffer.append('[');

				for (int i = 0; i < hops.size(); i++) {
					buffer.append(hops.get(i));
					buffer.append(comma);
				}

				buffer.append(openBrace).append(quote).append("ip").append(quote)
						.append(colon).append(quote).append(targetIp).append(quote)
						.append(comma).append(quote).append("delay").append(quote)
						.append(colon).append(netDelay).append(closeBrace);

				buffer.append("]");
			} else {
				// With no hops, the array is written empty and the synthesized target entry is
				// left out too.
				buffer.append("[]");
			}

			this.rwLock.readLock().unlock();
			buffer.append(closeBrace);
		} catch (Exception ex) {
		}

		return buffer.toString();
	}
}
