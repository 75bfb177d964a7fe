/*
 * Holds one HTTP operation at a time and runs it on whichever thread calls run. startOp picks the
 * operation by type code: 1 builds a GET and 2 through 13 each build a POST, attaching the
 * callback and, when configured, the proxy. setUri and postData then configure that object, and
 * run dispatches to it by the same code. The running and finished flags form the shared state:
 * HttpCallbackBase checks isFinished before every callback, so finish lets another thread silence
 * further notifications.
 */
package com.tencent.httpeng;

public class HttpOp implements Runnable {
    /**
     * True only while run is executing; startOp refuses a new operation while it is set.
     */
    private boolean running = false;
    /**
     * Read under the lock by isFinished; while true, the notify methods of HttpCallbackBase
     * deliver nothing.
     */
    private boolean finished = false;
    /**
     * The proxy is applied in startOp only when this flag, the host and the port are all set.
     */
    private boolean useProxy = false;
    private int opType;
    private int flags = 0;
    private int errorCode = 0;
    private String proxyHost = null;
    /**
     * Kept as a string and parsed with Integer.valueOf when applied, so it must hold a decimal
     * number.
     */
    private String proxyPort = null;
    /**
     * Copied from the URI given to setUri for type 15 and passed to resumeDownload by run.
     */
    private String resumePath = null;
    /**
     * One slot per operation kind; startOp replaces only the slot it uses and clears no other, so
     * an object from an earlier start can remain in its slot.
     */
    private HttpOpGet getOp = null;
    private HttpOpGetFile getFileOp = null;
    private HttpOpPost postOp = null;
    private HttpOpPostFile postFileOp = null;
    private HttpOpResumeFile resumeFileOp = null;

    public synchronized boolean isFinished() {
        return this.finished;
    }

    /**
     * Returns true only for types 1 to 13 while no operation is running. Any other code returns
     * false and leaves opType and the slots unchanged; for example, startOp(0, ...) returns false
     * and a following run does nothing.
     */
    public boolean startOp(int opType, int callbackId, InetCallback callback) {
        boolean ret = false;
        if (this.running) {
            ret = false;
        } else {
            // Until run clears it, finished stays true, so no callback is delivered between
            // startOp and run.
            this.running = false;
            this.finished = true;
            switch (opType) {
                case 1:
                    this.getOp = new HttpOpGet(this);
                    this.getOp.setCallback(callbackId, callback);
                    // A non-numeric proxyPort makes Integer.valueOf throw NumberFormatException
                    // out of startOp.
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.getOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    // Recorded after the object is built, so setUri, postData and run find a ready
                    // object for this code.
                    this.opType = opType;
                    ret = true;
                    break;
                // Codes 2 through 13 build the same HttpOpPost; the code itself reaches the object
                // only through doPost in run.
                case 2:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 3:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 4:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 5:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 6:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 7:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 8:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 9:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 10:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 11:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 12:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
                case 13:
                    this.postOp = new HttpOpPost(this);
                    this.postOp.setCallback(callbackId, callback);
                    if (this.useProxy && this.proxyHost != null && this.proxyPort != null) {
                        this.postOp.setProxy(this.proxyHost, Integer.valueOf(this.proxyPort).intValue());
                    }
                    this.opType = opType;
                    ret = true;
                    break;
            }
        }
        return ret;
    }

    /**
     * Forwards the URI to the object selected by the current opType. For types 1 to 13 it returns
     * that object's result, or false when the slot is empty.
     */
    public boolean setUri(String uri) {
        boolean ret = false;
        // opType is 0 until a successful startOp, and 0 matches no case, so the result stays
        // false.
        switch (this.opType) {
            case 1:
                if (this.getOp != null) {
                    ret = this.getOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 2:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 3:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 4:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 5:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 6:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 7:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 8:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 9:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 10:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 11:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 12:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 13:
                if (this.postOp != null) {
                    ret = this.postOp.setUri(uri);
                    break;
                } else {
                    ret = false;
                    break;
                }
            case 14:
                if (this.getFileOp != null) {
                    this.getFileOp.setUri(uri);
                    break;
                }
                break;
            case 15:
                if (this.resumeFileOp != null) {
                    this.resumeFileOp.setUri(uri);
                    // The raw string is kept as well because run passes it to resumeDownload.
                    this.resumePath = uri;
                    break;
                }
                break;
        }
        return ret;
    }

    /**
     * Ignores opType: the body goes to any post object present, and false is returned only when
     * none has been built.
     */
    public boolean postData(byte[] postData) {
        if (this.postOp != null) {
            return this.postOp.setBody(postData);
        }
        return false;
    }

    /**
     * Under the same lock as isFinished; pending notifications are dropped from here on, and
     * clearing running lets startOp accept a new operation.
     */
    public synchronized void finish() {
        this.finished = true;
        this.running = false;
    }

    /**
     * Stays 0 until a startOp call succeeds.
     */
    public int getOpType() {
        return this.opType;
    }

    /**
     * Works synchronously on the calling thread; as a Runnable it can be handed to a Thread or
     * executor.
     */
    @Override
    public void run() {
        // Clearing finished is what lets the callbacks through while the operation runs.
        this.running = true;
        this.finished = false;
        // Each case checks its slot for null, so a type whose object was never built finishes
        // without doing anything.
        switch (this.opType) {
            case 1:
                if (this.getOp != null) {
                    this.getOp.execute();
                    break;
                }
                break;
            // The type code is passed to doPost; this is the only thing that separates codes 2
            // through 13 here.
            case 2:
                if (this.postOp != null) {
                    this.postOp.doPost(2);
                    break;
                }
                break;
            case 3:
                if (this.postOp != null) {
                    this.postOp.doPost(3);
                    break;
                }
                break;
            case 4:
                if (this.postOp != null) {
                    this.postOp.doPost(4);
                    break;
                }
                break;
            case 5:
                if (this.postOp != null) {
                    this.postOp.doPost(5);
                    break;
                }
                break;
            case 6:
                if (this.postOp != null) {
                    this.postOp.doPost(6);
                    break;
                }
                break;
            case 7:
                if (this.postOp != null) {
                    this.postOp.doPost(7);
                    break;
                }
                break;
            case 8:
                if (this.postOp != null) {
                    this.postOp.doPost(8);
                    break;
                }
                break;
            case 9:
                if (this.postOp != null) {
                    this.postOp.doPost(9);
                    break;
                }
                break;
            case 10:
                if (this.postOp != null) {
                    this.postOp.doPost(10);
                    break;
                }
                break;
            case 11:
                if (this.postOp != null) {
                    this.postOp.doPost(11);
                    break;
                }
                break;
            case 12:
                if (this.postOp != null) {
                    this.postOp.doPost(12);
                    break;
                }
                break;
            case 13:
                if (this.postOp != null) {
                    this.postOp.doPost(13);
                    break;
                }
                break;
            case 14:
                if (this.getFileOp != null) {
                    this.getFileOp.doGetFile();
                    break;
                }
                break;
            // resumePath was taken from the URI given to setUri for type 15.
            case 15:
                if (this.resumeFileOp != null) {
                    this.resumeFileOp.resumeDownload(this.resumePath);
                    break;
                }
                break;
        }
        // Once the operation returns, finished is set again so later notifications are dropped,
        // and running is cleared so startOp can be used again.
        this.finished = true;
        this.running = false;
    }
}
