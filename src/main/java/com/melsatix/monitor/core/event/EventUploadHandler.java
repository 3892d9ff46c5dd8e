/*
 * Runs on the event thread and uploads report strings as JSON to the monitor server, keeping infos
 * not yet sent in an in-memory pending list backed by a database. Message 10 starts the store and
 * asks for a token, 11 loads stored records into the list, 60 queues an info, and 21, 31 and 50
 * take the next pending info and send it as message 40. Messages 40 to 43 upload one info, and the
 * HTTP callbacks either put a failed info back on the list or send 50 after a success. The list is
 * therefore drained one upload at a time. Message 70 stops the handler and writes the list back to
 * the store.
 */
package com.melsatix.monitor.core.event;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.melsatix.monitor.common.http.ErrorListener;
import com.melsatix.monitor.common.http.HttpClient;
import com.melsatix.monitor.common.http.HttpError;
import com.melsatix.monitor.common.http.HttpRequest;
import com.melsatix.monitor.common.http.HttpResponse;
import com.melsatix.monitor.common.http.HttpResponseListener;
import com.melsatix.monitor.core.MonitorConfig;
import com.melsatix.monitor.core.MonitorController;
import com.melsatix.monitor.core.TokenManager;
import com.melsatix.monitor.storage.DataStore;
import com.melsatix.monitor.util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class EventUploadHandler extends Handler implements ErrorListener, HttpResponseListener {

    /**
     * Every add, remove and save on pendingInfos happens under this lock.
     */
    private final Object lock = new Object();
    private List<String> pendingInfos;
    /**
     * Cleared only by message 70. After that, uploadFromPending does nothing, and the success and
     * token-error paths stop scheduling more work.
     */
    private volatile boolean running = true;
    public EventUploadHandler(Looper looper) {
        super(looper);
    }

    /**
     * Maps the codes from getInfoType to log names, so -1 becomes "Unknown".
     */
    private String getTypeName(int type) {
        String name;
        switch (type) {
            case 1:
                name = "Diagnose";
                break;
            case 2:
                name = "HeartBeat";
                break;
            case 3:
                name = "RoomInfo";
                break;
            default:
                name = "Unknown";
        }
        return name;
    }

    private void initPendingList() {
        if (pendingInfos == null) {
            pendingInfos = new ArrayList<>();
        }
    }

    private void addToPending(String info) {
        initPendingList();
        synchronized (lock) {
            pendingInfos.add(info);
            Logger2.debug("EventThread save info to list, size: %d, %s", pendingInfos.size(), info);
        }
    }

    /**
     * When the app id is flagged invalid, the info returns without being added back to the pending
     * list, so it is not sent.
     */
    private void uploadInfo(String info, String token) {
        // 检查 app ID 是否有效
        if (MonitorController.getInstance().getAppIdInvalid()) {
            Logger2.warn("AppId is invalid, upload info reject.");
            return;
        }

        String url;
        if (MonitorConfig.getInstance().getInitialized()) {
            url = "https://203.0.113.10/api/v1/net/monitor";
        } else {
            url = "https://data.netmonitor.example/api/v1/net/monitor";
        }
        // The default URL is chosen from the initialized flag and then passed to getServerUrl,
        // whose result is the URL actually used.
        url = MonitorConfig.getInstance().getServerUrl(url);

        HttpRequest request = new HttpRequest(url, 1);
        request.addHeader("X-PARAMS-TOKEN", token);
        request.setJsonRequest(true);
        request.setBody(info);

        // This handler is both the error listener and the response listener, so every outcome
        // comes back to onErrorResponse or onResponse.
        HttpClient.execute(request, this, this);
    }

    /**
     * Substrings are tested in order, so a body that contains both "trace" and "heart_beat" is
     * classified as 1.
     */
    private int getInfoType(String info) {
        if (info == null || info.equals("")) {
            return -1;
        } else if (info.contains("trace")) {
            return 1;
        } else if (info.contains("heart_beat")) {
            return 2;
        } else if (info.contains("user_query")) {
            return 3;
        }
        return -1;
    }

    /**
     * Takes only the head of the list on each call. For example, with three pending infos, one is
     * sent now and the next goes only after a 200 response sends 50 again.
     */
    private void uploadFromPending() {
        initPendingList();
        synchronized (lock) {
            if (!running) {
                return;
            }
            if (!pendingInfos.isEmpty()) {
                String info = pendingInfos.remove(0);
                Logger2.debug("EventThread upload info from list, type: %s, %s", getTypeName(getInfoType(info)), info);
                // Queued with arg1 0, so handleMessage uploads it with the access token.
                sendMessage(obtainMessage(40, info));
            }
        }
    }

    /**
     * Moves every stored record into the pending list, deleting each one from the store as it
     * goes, and then starts draining the list.
     */
    private void loadFromDatabase() {
        Logger2.debug("EventThread take info from database begin.");
        SparseArray<String> records = DataStore.getInstance().queryAll();
        if (records.size() == 0) {
            Logger2.debug("EventThread take info from database rejected, no info.");
            Logger2.debug("EventThread take info from database end.");
            return;
        }

        long total = 0;
        String info;
        int key;
        for (int i = 0; i < records.size(); i++) {
            info = records.valueAt(i);
            total += info.length();
        }

        // A total above 10 * 1024 * 1024 = 10485760 characters causes every stored record to be
        // deleted, and none is uploaded.
        if (total > 1024 * 1024 * 10) {
            Logger2.warn("EventThread take info from database rejected, msg size too large.");
            DataStore.getInstance().clearAll();
            Logger2.debug("EventThread take info from database end.");
            return;
        }

        for (int i = 0; i < records.size(); i++) {
            key = records.keyAt(i);
            // get(keyAt(i)) returns the same value as valueAt(i), since keys in a SparseArray are
            // unique.
            info = records.get(key);
            Logger2.debug("EventThread take info form database, size: %d, %s", key, info);
            // Each record is deleted before it joins the pending list, so message 70 has to write
            // it back if it is never sent.
            DataStore.getInstance().deleteRecord(key);
            addToPending(info);
        }
        if (running) {
            sendEmptyMessage(50);
        }
        Logger2.debug("EventThread take info from database end.");
    }

    /**
     * Writes every pending info to the store with record type 1, keeping the list's order.
     */
    private void saveFailedToDatabase() {
        initPendingList();
        synchronized (lock) {
            if (pendingInfos.isEmpty()) {
                Logger2.debug("EventThread save upload info to database rejected, no info.");
                return;
            }
            String info;
            Logger2.debug("EventThread save upload failed info to database begin.");
            for (int i = 0; i < pendingInfos.size(); i++) {
                info = pendingInfos.get(i);
                DataStore.getInstance().insertRecord(1, info);
                Logger2.debug("EventThread save upload failed info to database, index:%d, type:%s", i + 1, getTypeName(getInfoType(info)));
            }
            Logger2.debug("EventThread save upload failed info to database end.");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        String info;
        switch (msg.what) {
            case 10:
                // Store set-up is followed at once by message 20 on the same thread, so the token
                // is requested after init returns.
                DataStore.getInstance().init(MonitorConfig.getInstance().getContext());
                sendEmptyMessage(20);
                break;
            case 11:
                loadFromDatabase();
                break;
            case 12:
                Logger2.warn("EventThread init database failed.");
                break;
            case 20:
                TokenManager.getInstance().getToken(true);
                break;
            case 21:
                uploadFromPending();
                break;
            case 30:
                TokenManager.getInstance().refreshToken(true);
                break;
            case 31:
                uploadFromPending();
                break;
            case 40:
            // All four codes upload the same way; arg1 picks the token.
            case 41:
            case 42:
            case 43:
                // arg1 == 0 uploads with the access token, otherwise with the refresh token
                info = (String) msg.obj;
                if (msg.arg1 == 0) {
                    uploadInfo(info, TokenManager.getInstance().getAccessToken());
                } else {
                    uploadInfo(info, TokenManager.getInstance().getRefreshToken());
                }
                break;
            case 50:
                uploadFromPending();
                break;
            case 60:
                info = (String) msg.obj;
                addToPending(info);
                break;
            case 70:
                // running is cleared first so that callbacks arriving later no longer schedule
                // uploads. Queued messages are then dropped before the list is saved, the store is
                // released and every request is cancelled.
                running = false;
                removeCallbacksAndMessages(null);
                saveFailedToDatabase();
                DataStore.getInstance().release();
                HttpClient.cancelAll();
                break;
        }
    }

    @Override
    public void onErrorResponse(HttpError error) {
        // The failed info is taken back from the request body and put at the end of the list. No
        // retry is scheduled here, so it waits for the next 50, 21 or 31.
        String info = error.getHttpResponse().getRequest().getBody();
        Logger2.debug("EventThread upload %s info failed, %s", getTypeName(getInfoType(info)), info);
        addToPending(info);
    }

    @Override
    public void onResponse(HttpResponse response) {
        String request = response.getRequest().getBody();

        if (response.getStatusCode() == 200) {
            Logger2.debug("EventThread upload %s info success, %s", getTypeName(getInfoType(request)), request);
            if (running) {
                // A success triggers the next upload from the pending list.
                sendEmptyMessage(50);
            }
        } else if (response.getStatusCode() == 400) {
            String errCode = response.getErrorCode();
            Logger2.warn(String.format(Locale.getDefault(), "EventThread upload %s info failed, status:%s, body:%s", getTypeName(getInfoType(request)), errCode, request));

            // An error code not listed here leaves code at -1, which matches no case, so that info
            // is neither put back nor retried.
            int code = -1;
            switch (errCode) {
                case "ParamsTypeError":
                    code = 2;
                    break;
                case "MissingParamsError":
                    code = 3;
                    break;
                case "ExpiredTokenError":
                    code = 0;
                    break;
                case "InvalidTokenError":
                    code = 1;
                    break;
            }
            switch (code) {
                case 0:
                    // expired token: refresh it and keep the info for a later upload
                    if (running) {
                        sendEmptyMessage(30);
                        addToPending(request);
                    }
                    break;
                case 1:
                    // invalid token: request a new one and keep the info for a later upload
                    if (running) {
                        sendEmptyMessage(20);
                        addToPending(request);
                    }
                    break;
                case 2:
                // Parameter errors are not put back in the list, since the same body would fail
                // again. Only the server's Error.Message is logged, and a body that does not parse
                // is ignored.
                case 3:
                    try {
                        JSONObject body = new JSONObject(response.getBodyString());
                        JSONObject error = body.getJSONObject("Error");
                        Logger2.warn(error.optString("Message"));
                    } catch (Exception ignored) {
                    }
                    break;
            }
        } else {
            // other status, e.g. a server error: keep the info for a later upload, as on a failure
            addToPending(request);
        }
    }

}
