/*
 * Declares an empty interface with no methods or constants to implement.
 */
package com.tencent.gqq2010.core.im;

public interface VideoEventHandler {
}
