/*
 * Manages the link between a trucking company, a gate and an appointment priority group, and
 * validates it. Lookups build domain queries over gate, trucking company and priority group keys;
 * findOrCreate reuses an existing link or saves a new one. On change, validation first runs the
 * parent checks, then rejects a second link for the same gate and trucking company, then rejects a
 * gate whose priority group guarantees add up to more than 100. Two static helpers return the
 * trucking company keys linked to priority groups on a gate, either for every group on the gate or
 * for one appointment's group.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckingCompany;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TruckCoGatePriorityGroup extends TruckCoGatePriorityGroupHbr {

	/**
	 * Looks for an existing link with all three keys and saves a new one only when none is found.
	 */
	public static TruckCoGatePriorityGroup findOrCreateTruckCoGatePriorityGroup(@NotNull AppointmentPriorityGroup inApg,
																				@NotNull TruckingCompany inTrkco, @NotNull Gate inGate) {

		TruckCoGatePriorityGroup trkCoGatePg = findTruckCoGatePriorityGroup(inApg, inTrkco, inGate);
		if (trkCoGatePg != null) {
			return trkCoGatePg;
		}
		trkCoGatePg = createTruckCoGatePriorityGroup(inApg, inTrkco, inGate);
		return trkCoGatePg;
	}

	@Nullable
	public static TruckCoGatePriorityGroup findTruckCoGatePriorityGroup(AppointmentPriorityGroup inApg,
																		TruckingCompany inTrkco, Gate inGate) {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup");
		// A null argument drops its predicate, so passing fewer arguments widens the search.
		if (inApg != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_PRIORITY_GROUP, inApg.getApgrpGkey()));
		}
		if (inTrkco != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_TRUCKING_COMPANY, inTrkco.getBzuGkey()));
		}
		if (inGate != null) {
			dq.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, inGate.getGateGkey()));
		}
		return (TruckCoGatePriorityGroup) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	public static TruckCoGatePriorityGroup createTruckCoGatePriorityGroup(@NotNull AppointmentPriorityGroup inApg,
																		  @NotNull TruckingCompany inTrkco, @NotNull Gate inGate) {
		TruckCoGatePriorityGroup trkCoGatePg = new TruckCoGatePriorityGroup();
		trkCoGatePg.setTgpgrpPriorityGroup(inApg);
		trkCoGatePg.setTgpgrpTruckingCompany(inTrkco);
		trkCoGatePg.setTgpgrpGate(inGate);
		HibernateApi.getInstance().save(trkCoGatePg);
		return trkCoGatePg;
	}

	@Override
	public BizViolation validateChanges(FieldChanges inChanges) {
		// Each check receives the violation built so far and returns it, possibly extended, so all
		// failures reach the caller together.
		BizViolation bv = super.validateChanges(inChanges);
		bv = checkPriorityGroupUniqueness(bv);
        bv = validateGuaranteePct(bv);
		return bv;
	}

	private BizViolation checkPriorityGroupUniqueness(BizViolation inBv) {

        // The match is on gate and trucking company only, so a trucking company may belong to at
        // most one priority group per gate, whatever group this row names.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup").addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, getTgpgrpGate().getGateGkey()))
                .addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_TRUCKING_COMPANY, getTgpgrpTruckingCompany().getBzuGkey()));
        Object pkValue = getPrimaryKey();
        // A saved row must not match itself; a new row has no key yet and needs no exclusion.
        if (pkValue != null) {
            dq.addDqPredicate(PredicateFactoryBase.not(PredicateFactoryBase.pkEq(pkValue)));
        }

        if (HibernateApi.getInstance().existsByDomainQuery(dq)) {
        	TruckCoGatePriorityGroup tcgpg = (TruckCoGatePriorityGroup) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        	assert (tcgpg != null);
        	// The message names the trucking company, the priority group of the existing row and
        	// the gate.
        	inBv = BizViolation.createFieldViolation(RoadApptsPropertyKeys.ERRKEY_DUPLICATE_PRIORITYGROUP, inBv, null, getTgpgrpTruckingCompany().getBzuId(),
			tcgpg.getTgpgrpPriorityGroup().getApgrpId(), getTgpgrpGate().getGateId());
        }
    return inBv;
	}

    public static List<Long> findAllTruckingCompaniesInPriorityGroup(Gate inGate){

		List<Long>  truckingCompanies = new ArrayList<Long>();
		Set<AppointmentPriorityGroup> apgSet =  AppointmentPriorityGroup.findPriorityGroupsByGate(inGate);
		// Without any priority group on the gate the result is an empty list, never null.
		if(apgSet != null && !apgSet.isEmpty()) {
			for (AppointmentPriorityGroup apg : apgSet) {
				DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup").addDqField(RoadApptsField.TGPGRP_TRUCKING_COMPANY)
						.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_PRIORITY_GROUP, apg.getApgrpGkey()))
						.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, inGate.getGateGkey()));

				QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
				// Each group gets its own query restricted to this gate, and the keys from all
				// groups are appended to one list.
				for (int i = 0; i < qr.getTotalResultCount(); i++) {
					truckingCompanies.add((Long) qr.getValue(i, RoadApptsField.TGPGRP_TRUCKING_COMPANY));
				}
			}
			return truckingCompanies;

		}
		return truckingCompanies;
    }

	public static List<Long> findTruckingCompaniesOfTruckingCompanyPriorityGroup(IAppointment inApt){
		List<Long>  truckingCompanies = new ArrayList<Long>();
		AppointmentPriorityGroup apg = inApt.findPriorityGroup();
		// An appointment with no priority group yields an empty list.
		if (apg == null) {
			return truckingCompanies;
		}
		DomainQuery dq = QueryUtils.createDomainQuery("TruckCoGatePriorityGroup").addDqField(RoadApptsField.TGPGRP_TRUCKING_COMPANY)
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_PRIORITY_GROUP, apg.getApgrpGkey()))
				.addDqPredicate(PredicateFactory.eq(RoadApptsField.TGPGRP_GATE, inApt.getGate().getGateGkey()));

		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
		for (int i = 0; i < qr.getTotalResultCount(); i++) {
			truckingCompanies.add((Long) qr.getValue(i, RoadApptsField.TGPGRP_TRUCKING_COMPANY));
		}
		return truckingCompanies;
	}

    private BizViolation validateGuaranteePct(BizViolation inBv) {

        // Example: groups on the gate guarantee 40 and 50 and this row names a third group with
        // 20, so the total is 110 and a violation is added; if this row's group is already one of
        // the two, it is counted once and the total stays 90.
        Long totalGuarantee = 0L;
    	Set<AppointmentPriorityGroup> apgSet = AppointmentPriorityGroup.findPriorityGroupsByGate(getTgpgrpGate());
        boolean isAPGAlreadyAttached =  false ;
        if (apgSet != null && !apgSet.isEmpty()) {
            for (AppointmentPriorityGroup apg : apgSet) {
                // A group with no guarantee counts as zero.
                totalGuarantee += (apg.getApgrpGuarantee() == null ? 0L : apg.getApgrpGuarantee());
                if (apg.equals(getTgpgrpPriorityGroup())) {
                    isAPGAlreadyAttached = true ;
                }
            }
        }
    	// The row's own group is added only when it was not found among the gate's groups, so it
    	// is never counted twice.
    	if(getTgpgrpPriorityGroup().getApgrpGuarantee()!=null && !isAPGAlreadyAttached) {
            totalGuarantee += getTgpgrpPriorityGroup().getApgrpGuarantee();
        }

        if (totalGuarantee > 100L){
            inBv = BizViolation.create(RoadApptsPropertyKeys.GUARANTEE_EXCEEDED, inBv, getTgpgrpGate().getGateId());
        }
        return inBv;
    }
}
