package com.tencent.gqq2010.core.comm.struct;

/**
 * A client-to-client message.
 */
public class CCMsg extends CCHead {
}
