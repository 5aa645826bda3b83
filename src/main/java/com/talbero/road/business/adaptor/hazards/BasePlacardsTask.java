/*
 * Shared helpers for placard tasks. One collects the Placard objects observed on a transaction,
 * and subclasses compare that set with the hazards. The other formats placard ids into the text
 * argument of their rejection messages.
 */
package com.talbero.road.business.adaptor.hazards;

import com.talbero.inventory.business.imdg.Placard;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.model.TransactionPlacard;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.util.HashSet;
import java.util.Set;

/**
 * The base functionality for dealing with observed placards for a TruckTransaction
 */
public abstract class BasePlacardsTask extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants {

	/**
	 * Always returns a new set, which is empty when the transaction has no placards; placards that
	 * repeat collapse into one entry in the HashSet.
	 */
	protected Set<Placard> getObservedPlacards(TruckTransaction inTran) {
		Set<Placard> observedPlacards = new HashSet<Placard>();
		if (inTran.getTranPlacards() != null) {				
			for(TransactionPlacard observedPlacard : (Set<TransactionPlacard>) inTran.getTranPlacards()){
				observedPlacards.add(observedPlacard.getTranplacardPlacard());
			}
		}
		return observedPlacards;
	}
	
	/**
	 * Joins ids with ", " in the set's iteration order, so {"3", "8"} may yield "3, 8". An empty
	 * set leaves the builder null and yields an empty string.
	 */
	protected String getPlacardsText(Set<String> inPlacardIds) {
		StringBuilder ids = null;
		for (String placardId : inPlacardIds) {
			if (ids == null) {
				ids = new StringBuilder(placardId);
			} else {
				ids.append(", ").append(placardId);
			}
		}
		return ids != null ? ids.toString() : "";
	}
}
