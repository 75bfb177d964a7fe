/*
 * A command with no behaviour beyond the inherited handler and sendBundle.
 */
package com.tencent.qzone.command;

public class QZoneDialogCMD extends QZoneBaseCMD {
}
