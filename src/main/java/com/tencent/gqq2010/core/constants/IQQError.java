/*
 * Declares an empty interface with no constants or methods.
 */
package com.tencent.gqq2010.core.constants;

public interface IQQError {
}
