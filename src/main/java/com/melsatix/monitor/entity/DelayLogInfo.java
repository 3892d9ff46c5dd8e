/*
 * Holds one delay-probe log record and writes it by hand as a JSON object in toString. It uses the
 * delimiter strings and reusable buffer inherited from JsonBase. Callers fill the fields through
 * the setters first, and toString then writes all ten keys in a fixed order.
 */
package com.melsatix.monitor.entity;

public class DelayLogInfo extends JsonBase {

	private String deviceId;
	private String targetIp;
	private String netType;
	private long timestamp;
	private int delayTop;
	private float avgDelay;
	private float lostRate;
	private String logType;
	private int interval;
	/**
	 * Inserted between brackets exactly as given, so it must already be comma-separated JSON array
	 * elements; for example "12,15,30" is written as [12,15,30].
	 */
	private String delayList;

	public DelayLogInfo() {
		// JsonBase leaves buffer unallocated, so it must be created here before toString uses it.
		buffer = new StringBuilder(1000);
		resetStats();
	}

	private void resetStats() {
		this.avgDelay = 0;
		this.lostRate = 0;
	}

	public void setAvgDelay(float avgDelay) {
		this.avgDelay = avgDelay;
	}

	public void setDelayTop(int delayTop) {
		this.delayTop = delayTop;
	}

	public void setDelayList(String delayList) {
		this.delayList = delayList;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public void setLostRate(float lostRate) {
		this.lostRate = lostRate;
	}

	public void setNetType(String netType) {
		this.netType = netType;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		try {
			// Resetting the length reuses the one builder, so each call overwrites the text from
			// the previous call; callers keep the returned String, not the builder.
			buffer.setLength(0);

			// write common props
			buffer.append(openBrace);
			// Text fields are wrapped in quotes, while the numeric fields from timestamp onward
			// are written bare; a null text field is appended by StringBuilder as the four letters
			// null inside the quotes.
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
			buffer.append(quote).append("delay_top").append(quote).append(colon)
					.append(delayTop).append(comma);
			buffer.append(quote).append("avg_delay").append(quote).append(colon)
					.append(avgDelay).append(comma);
			buffer.append(quote).append("lost_rate").append(quote).append(colon)
					.append(lostRate).append(comma);
			buffer.append(quote).append("interval").append(quote).append(colon)
					.append(interval).append(comma);

			buffer.append(quote).append("delay_list").append(quote).append(colon);

			// A null list and an empty list both give [], so delay_list always holds an array and
			// the object always ends with a valid value before the closing brace.
			if (delayList != null && !delayList.isEmpty()) {
				buffer.append('[');
				buffer.append(delayList);
				buffer.append("]");
			} else {
				buffer.append("[]");
			}

			buffer.append(closeBrace);
		} catch (Exception ex) {
		}

		return buffer.toString();
	}
}
