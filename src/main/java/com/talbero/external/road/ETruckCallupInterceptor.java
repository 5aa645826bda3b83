/*
 * Extension callback for truck call-up. Besides executeCallup, which fills an in-out response from
 * a context, it exposes separate steps: finding candidate visits from a criteria object, two
 * capacity checks per visit, choosing which called-in trucks to release and releasing one visit
 * under a user context. Messages and an error flag are kept for the caller.
 */
package com.talbero.external.road;

import com.talbero.external.framework.EExtensionCallback;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.extension.callup.TruckCallupExtensionContext;
import com.talbero.road.extension.callup.TruckCallupExtensionResponse;

import java.io.Serializable;
import java.util.List;

public interface ETruckCallupInterceptor extends EExtensionCallback {

	public void executeCallup(TruckCallupExtensionContext inContext,
			TruckCallupExtensionResponse inOutResponse);

	public List<TruckVisitDetails> getCandidateTruckVisits(Serializable inCandidateCriteria);

	public boolean exchangeAreaHasCapacity(TruckVisitDetails inTvdtls);

	public boolean transtainerExchangeAreaHasCapacity(
			TruckVisitDetails inTvdtls);

	public List<TruckVisitDetails> getTrucksToRelease(
			List<TruckVisitDetails> inCalledInTrucks);

	public void executeReleaseAction(UserContext inUserContext, TruckVisitDetails inTvdtls);

	public void addMessages(final List<UserMessage> inMessages);

	public List<UserMessage> getMessages();

	public boolean hasError();
}
