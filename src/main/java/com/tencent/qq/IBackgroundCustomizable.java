package com.tencent.qq;

/**
 * Marker interface for a customizable background.
 *
 */

public interface IBackgroundCustomizable {

}
