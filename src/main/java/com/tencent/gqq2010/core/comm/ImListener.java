package com.tencent.gqq2010.core.comm;

import com.tencent.gqq2010.core.comm.struct.ImMsg;

/**
 * Receives the reply to a request sent through CommEngine (the last argument of every send), or a
 * message the server pushes.
 */
public interface ImListener {
	/** A reply or push arrived and was parsed. */
	void onMessage(ImMsg msg);

	/** The request with this command got no reply in time and was given up. */
	void onStateChanged(short cmd);
}
