package com.tencent.gqq2010.utils.coreui;

/**
 * Marks an owner of dialog commands.
 */
public interface CommandListener {
}
