/*
 * One callback receives the moved yard visit as a plain Entity and the transaction gkey as Object.
 */
package com.talbero.road.business.api;

import com.talbero.framework.persistence.Entity;

/**
 * Told by the planning link when a move of a unit's yard visit is detected for a truck transaction.
 */
public interface IXpsWorkInstructionInterceptor {

    void moveDetected(Entity inUyv, Object inTranGkey, boolean inIsUnloadTruck);
}
