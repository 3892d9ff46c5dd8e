/*
 * Runs the single background thread that hosts EventUploadHandler and passes messages to it.
 * start() creates the HandlerThread, builds the handler on its looper and sets running. The post
 * methods drop messages silently before start() or after stop(). stop() first queues message 70 so
 * the handler can save pending infos, then ends the looper and drops both references.
 */
package com.melsatix.monitor.core.event;

import android.os.Build;
import android.os.HandlerThread;
import android.os.Message;

public class EventManager {

    private static EventManager instance = null;

    private HandlerThread handlerThread;
    private EventUploadHandler handler;
    private boolean running = false;

    public static EventManager getInstance() {
        // The first check skips locking once the instance exists, and the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    public void postEmptyMessage(int what) {
        if (this.handler != null && running) {
            this.handler.sendEmptyMessage(what);
        }
    }

    public void postMessage(int what, Object data) {
        if (this.handler != null && running) {
            this.handler.sendMessage(this.handler.obtainMessage(what, data));
        }
    }

    public void postMessage(Message msg) {
        if (this.handler != null && running) {
            this.handler.sendMessage(msg);
        }
    }

    public void start() {
        this.handlerThread = new HandlerThread("EventHandlerThread");
        this.handlerThread.start();
        this.handler = new EventUploadHandler(this.handlerThread.getLooper());
        running = true;
    }

    public void stop() {
        if (this.handler != null && this.handlerThread != null) {
            // lets the handler save pending infos and release its resources
            this.handler.sendEmptyMessage(70);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // quitSafely still delivers messages that are already due, such as the 70 just
                // sent, while quit() discards every pending message.
                this.handlerThread.quitSafely();
            } else {
                this.handlerThread.quit();
            }
            this.handlerThread = null;
            this.handler = null;
        }
        running = false;
    }

    public Message obtainMessage() {
        // Callers always get a Message, but a fresh one built while stopped is dropped by the post
        // methods.
        return (running && handler != null) ? handler.obtainMessage() : new Message();
    }
}
