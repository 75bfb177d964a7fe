/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.tencent.qq;

public class MsgDef
{
}
