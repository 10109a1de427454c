/*
 * Callbacks that type-1 logging update threads implement: a reinit plus one call each for start of
 * talking, completion and failure.
 */
package com.galvetix.cti.logging;

import com.galvetix.cti.logging.type1.TalkerLogInfoType1;

public interface UpdateThread {

	public void reinit();

	public void eventStartTalking(TalkerLogInfoType1 talkerLogInfo);

	public void eventComplete(TalkerLogInfoType1 talkerLogInfo);

	public void eventCallFailed(TalkerLogInfoType1 talkerLogInfo);

}
