/*
 * Supplies road sequence numbers from the ArgoSequenceProvider superclass. Each call scopes the
 * sequence to the facility gkey held on the current thread's context, so a thread with no facility
 * set cannot be served properly. Sequences are named by the string ids in the private fields, or
 * by a caller-supplied id for getEroNextSeqValue.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ArgoSequence;
import com.talbero.argo.business.model.ArgoSequenceProvider;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

public class RoadSequenceProvider extends ArgoSequenceProvider {	
	
	public RoadSequenceProvider() {
		super();
	}
	
	public Long getTransactionNextSeqValue() {
		// The facility key is cast to Long and used as the topology the sequence belongs to.
		return super.getNextSeqValue(_truckTransaction, (Long) ContextHelper.getThreadFacilityKey()) ;
		}
	
	public Long getTestNextSeqValueWithinDay() {
		// Uses the superclass's within-day variant for the test sequence, not the plain counter.
		return super.getNextSeqValueWithinDay(_test, (Long) ContextHelper.getThreadFacilityKey()) ;
	}

	public Long getTruckVisitNextSeqValue() {
		return super.getNextSeqValue(_truckVisit, (Long) ContextHelper.getThreadFacilityKey()) ;
	}
	
	public ArgoSequence findTestSequence() {
		// The query selects for update, so the ArgoSequence row stays locked until the current
		// transaction ends.
		DomainQuery dq = QueryUtils.createDomainQuery("ArgoSequence")
				.addDqPredicate(PredicateFactory.eq(ArgoField.SEQ_ID, _test))
				.addDqPredicate(PredicateFactory.eq(ArgoField.SEQ_TOPOLOGY_GKEY, ContextHelper.getThreadFacilityKey()))
				.setSelectForUpdate(true);
		// Expects at most one sequence per id and facility.
		return ((ArgoSequence) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq));
	}

	/**
	 * The caller's string is used as the sequence id as given.
	 */
	public Long getEroNextSeqValue(final String inEdo) {
		return super.getNextSeqValue(inEdo, (Long) ContextHelper.getThreadFacilityKey());
	}

	/**
	 * Sequence ids are plain instance fields, set at construction and never changed here.
	 */
	private String	_truckTransaction	= "TRAN";
	private String _truckVisit = "TV";
	private String _test = "ROADTESTSEQ";
}
