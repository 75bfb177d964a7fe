package com.tencent.gqq2010.core.im;

/**
 * Quick re-login of a running session: when the connection has to be made again (the phone
 * moved to another network), the socket is reopened and LOGIN is sent with the credentials and
 * keys of the session, without the key exchange, list and status steps of a full login. The
 * LOGIN echo goes to ImConnectionManager, whose success ends this re-login. Without an echo
 * within TIMEOUT_TICKS, or on a socket error, it tries again; after MAX_TRIES attempts the
 * session is torn down as after a lost connection.
 */
class LiteLoginController {

    /** Ticks (500 ms) to wait for the LOGIN echo. */
    static final int TIMEOUT_TICKS = 30;
    static final int MAX_TRIES = 3;

    private boolean loggingIn = false;
    private int ticks = 0;
    private int tries = 0;

    /** Starts a quick re-login unless one is running or no session is up. */
    void start() {
        if (loggingIn || !QQ.networkController.isSessionActive()) {
            return;
        }
        loggingIn = true;
        tries = 0;
        attempt();
    }

    private void attempt() {
        ticks = 0;
        tries++;
        QQ.commEngine.close();
        QQ.statusController.connect();
        QQ.networkController.sendRequest(QQ.statusController);
    }

    boolean isLoggingIn() {
        return loggingIn;
    }

    /** While active, socket errors belong to this re-login. */
    boolean isActive() {
        return loggingIn;
    }

    void onTick() {
        if (!loggingIn) {
            return;
        }
        ticks++;
        if (ticks >= TIMEOUT_TICKS) {
            retryOrGiveUp();
        }
    }

    void onSocketError(int status, String message) {
        if (loggingIn) {
            retryOrGiveUp();
        }
    }

    private void retryOrGiveUp() {
        if (tries < MAX_TRIES) {
            attempt();
        } else {
            resetStatus();
            QQ.statusController.handleRelogin();
        }
    }

    /** Abandons the re-login and closes its connection. */
    void goOffline() {
        resetStatus();
        QQ.commEngine.close();
    }

    /** Ends the re-login: it succeeded, or the session is being torn down. */
    void resetStatus() {
        loggingIn = false;
        ticks = 0;
        tries = 0;
    }

    void onLogout() {
        resetStatus();
    }
}
