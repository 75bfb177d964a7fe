/*
 * Processes one ResTask; true tells the worker loop to report completion.
 */
package com.tencent.qzone.datamodel.resmodel;

import java.io.IOException;

public interface Taskhandler {

	public boolean handle(ResTask rt) throws IOException;

}
