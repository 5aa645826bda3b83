/*
 * Declares one entry point, recordStageStart, which reads a BizRequest and can report back only
 * through the BizResponse or a BizViolation.
 */
package com.talbero.road.business;

import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.util.BizViolation;

/**
 * Facade for recording gate statistics from a request, bean "roadStatsFacade".
 */
public interface RoadStatsFacade {

    void recordStageStart(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation;
}
