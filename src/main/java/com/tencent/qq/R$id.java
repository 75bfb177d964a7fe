/*
 * Declares an empty final class with no fields or methods.
 */
package com.tencent.qq;

public final class R$id
{

}
