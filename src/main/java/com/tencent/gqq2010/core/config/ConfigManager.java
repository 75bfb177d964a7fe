package com.tencent.gqq2010.core.config;

import com.tencent.gqq2010.core.config.struct.SMSConf;
import com.tencent.gqq2010.utils.coreui.Command;

/**
 * Keys and user-interface access of the configuration code, and the wait for a configuration
 * reply (ConfigPollTask).
 */
public class ConfigManager {

    /** Key of the logs sent by ReportLogRunnable (16 bytes, placeholder). */
    public static final byte[] cryptKey = "LOG_KEY_HERE_16B".getBytes();

    /** Key of the login error reports (16 bytes, placeholder). */
    public static final byte[] reportKey = "REPORT_KEY_HERE!".getBytes();

    private static UIInterface4ADConfig ui;

    /** Guards the wait for a configuration reply. */
    final Object lock = new Object();

    static void setUi(UIInterface4ADConfig ui) {
        ConfigManager.ui = ui;
    }

    /**
     * Shows an alert with a title. The commands are the dialog's buttons for listener; the
     * user interface offers one button that closes the alert.
     */
    public static void showAlert(String title, String text, SMSConf listener, Command[] commands, boolean modal) {
        if (ui != null) {
            ui.showTitledMessage(title, text);
        }
    }

    /** No configuration reply came in time: the progress shown for it ends. */
    void onPollTimeout() {
        if (ui != null) {
            ui.hideProgress();
        }
    }
}
