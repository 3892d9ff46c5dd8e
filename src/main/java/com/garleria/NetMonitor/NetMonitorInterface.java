package com.garleria.NetMonitor;

import com.evrivel.ue4.GameActivity;
import com.melsatix.monitor.NetMonitor;
import com.melsatix.monitor.core.NetMonitorListener;
import com.melsatix.monitor.entity.DiagnoseInfo;

/**
 * Bridges game calls to the NetMonitor singleton; every SDK call is posted to the UI thread, so
 * each method returns before the work runs.
 */
public class NetMonitorInterface implements NetMonitorListener
{
	private GameActivity getActivity() { return GameActivity.Get(); }
	private NetMonitor mNetMonitor;
	private long StartTime;
	private String ServerIP;
	private long RoomNum;

	public void Destory()
	{
		// Runs after any work already queued, so a Destory issued after InitMonitor still sees the
		// monitor it created.
		getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				if (mNetMonitor != null) {
					mNetMonitor.destroy();
				}
			}
		});
	}

	public void InitMonitor(final boolean isDebugMode,
		final String appId,
		final String roleID,
		final String userName,
		final String serverId,
		final String serverName,
		final String channel)
	{
		getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				mNetMonitor = NetMonitor.getInstance();
				//set debug mode
				mNetMonitor.setDebugMode(isDebugMode, false);
				// init
				mNetMonitor.init(getActivity(), appId, NetMonitorInterface.this);
				// set user info
				mNetMonitor.setUserInfo(roleID, userName, serverId, serverName+"android", channel);
			}
		});
	}

	public void SetupMonitor( 
		final int fBeatInterval,
		final int fBeatAnalysis,
		final int fBeatTimeout,
        final int fHighDelayThreshold,
		final int fAvgHighDelayThreshold,
		final float fOverThresholdRate,
		final float fLossRate,
		final int fMinDiagnoseInterval,
		final int fMaxDiagnoseCount)
	{
		getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				// Each setter checks its own range and ignores out-of-range values, so one bad
				// argument does not stop the others from applying.
				if (mNetMonitor != null) {
					//set heartbeat interval
					mNetMonitor.setHeartBeatInterval(fBeatInterval);
					// set heartbeat analysis 
					mNetMonitor.setHeartBeatAnalysis(fBeatAnalysis);
					// set heartbeat timeout
					mNetMonitor.setHeartBeatTimeout(fBeatTimeout);
					//set high delay threshold
					mNetMonitor.setHighDelayThreshold(fHighDelayThreshold);
					//set average high delay threshold
					mNetMonitor.setAvgHighDelayThreshold(fAvgHighDelayThreshold);
					//set over threshold rate
					mNetMonitor.setOverThresholdRate(fOverThresholdRate);
					// set heartbeat loss rate
					mNetMonitor.setLossRate(fLossRate);
					// set diagnose interval
					mNetMonitor.setDiagnoseInterval(fMinDiagnoseInterval);
					// set diagnose count
					mNetMonitor.setDiagnoseCount(fMaxDiagnoseCount);
				}
			}
		});

	}

	public void StartDiagnose(final String targetIP)
	{
		getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				if (mNetMonitor != null) {
					mNetMonitor.startDiagnose(getActivity(), targetIP);
				}
			}
		});

	}

	public void StartHeartbeat( final String serverIp, final long roomNum)
	{
		// Seconds since the epoch, captured on the calling thread so the heartbeat start is
		// stamped when the game asked, not when the UI thread ran. The fields are set on the UI
		// thread, in order with a StopHeartbeat queued before, which clears them.
		final long startTime = System.currentTimeMillis() / 1000;
		getActivity().runOnUiThread(new Runnable() { 
			public void run() {
				if (mNetMonitor != null) {
					StartTime = startTime;
					ServerIP = serverIp;
					RoomNum = roomNum;
					mNetMonitor.startHeartbeat(getActivity(), ServerIP, RoomNum, StartTime);
				}
			}
		});
		
	}

	public void StopHeartbeat()
	{
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (mNetMonitor != null) {
					// Elapsed seconds since StartHeartbeat; e.g. start 1000 and now 1090 gives 90.
					long currenttime = System.currentTimeMillis() / 1000;
					currenttime -= StartTime;
					mNetMonitor.stopHeartbeat(getActivity(), currenttime);
					
					// Cleared only when a monitor exists; StartTime is kept and is overwritten by
					// the next StartHeartbeat.
					ServerIP = null;
					RoomNum = 0;
				}
			}
		});
	}

	@Override
	public void diagnoseStart()
	{
	}
	@Override
	public void diagnoseEnd(DiagnoseInfo arg0)
	{
	}
	@Override
	public void heartbeatStart()
	{
	}
	@Override
	public void heartbeatEnd()
	{
	}
	@Override
	public void onError(int code, String message)
	{
	}
}
