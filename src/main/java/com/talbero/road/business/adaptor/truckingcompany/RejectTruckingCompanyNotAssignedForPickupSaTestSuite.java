/*
 * JUnit suite that runs the pickup trucking company task against units persisted in a yard session
 * and checks the message collector that each session invocation returns. Each scenario builds its
 * data between startHibernateAtYard1111 and endHibernate, keeps only the unit's gkey, and
 * rehydrates the unit inside a later callback so it is attached to that callback's session. The
 * scenarios cover a non-delivery transaction and comparisons against the routing trucking company,
 * the routing group, house truckers of the line and the group precedence. Steps inside a test
 * depend on the data changed by earlier steps, so their order matters.
 */
package com.talbero.road.business.adaptor.truckingcompany;

import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.AbstractRoadBusinessTasksTestCase;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RejectTruckingCompanyNotAssignedForPickupSaTestSuite extends AbstractRoadBusinessTasksTestCase {

	/**
	 * Task instance taken from the bean registry in setUp, so each test runs the task as
	 * configured there.
	 */
	private RejectTruckingCompanyNotAssignedForPickup _task;
	
    public static Test suite() {
        return new TestSuite(RejectTruckingCompanyNotAssignedForPickupSaTestSuite.class);
    }
    
	/**
	 * The superclass set-up must run before the bean lookup.
	 */
	protected void setUp() throws Exception {
		super.setUp();
		_task = (RejectTruckingCompanyNotAssignedForPickup) Roastery.getBean(RejectTruckingCompanyNotAssignedForPickup.BEAN_ID);
	}

    public RejectTruckingCompanyNotAssignedForPickupSaTestSuite(final String inS) {
		super(inS);
	}
    
    /**
     * A transaction with any sub type other than delivery must be rejected with the invalid-task
     * key before any trucking company check runs.
     */
    public void testRejectIfNotForDelivery() {
    	final String TRKC_ID = "TRI01";
    	final String TRUCK_LIC_NBR = "TLN01";
    	
    	MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	TransactionAndVisitHolder tvh = getBasicTranVisitHolder(TRKC_ID, TRUCK_LIC_NBR);
            	tvh.getTran().setTranSubType(TranSubTypeEnum.RE); // not DELIVERY
            	_task.execute(tvh);
            }
        });
    	
    	// The task reports only through the collector, so the failure is checked there rather than
    	// as an exception.
    	assertResponseFailed(mc, RoadPropertyKeys.GATE__INVALID_TASK);
    }
    
    /*
     * Integrated/Mix Testing of TRANSACTION's Trucking Company Model vs UNIT ROUTING Trucking Company Model 
     */
    public void testValidateTranTrkcModelHasUnitTrkc() {
    	final String CTR_ID = "TUTU1234001";
    	
    	// setup
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	// Removes units with this equipment id left by earlier runs, so makeUfv starts
            	// from a clean state.
            	purgeUnitsByEqId(CTR_ID);
            }
        });
    	
    	final String ASSIGNED_TRKC_ID = "TUT01";
    	Serializable unitGkey = null;
    	
    	startHibernateAtYard1111();
    	LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
    	TruckingCompany assignedTrkc = createTruckingCompany(ASSIGNED_TRKC_ID);
    	
    	// unit with trkc assigned
    	try {
            // The unit is created in the yard, and its routing is given trucking company TUT01 and
            // line POPEYE.
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey(); // to retrieve and reestablish hibernate session for next callback
            
            unit.updateLineOperator(line); // set line
            
            Routing routing = unit.getUnitRouting();
            routing.setRtgTruckingCompany(assignedTrkc);
        } catch (BizViolation inBizViolation) {
	    	// A BizViolation while building the unit fails the test at once, because later steps
	    	// rely on this unit.
	    	failOnException("", inBizViolation);
	    }
    	
    	endHibernate();
    	
    	final String SOME_TRKC_ID = "TRI01";
    	final Serializable tranUnitGkey = unitGkey; // to retrieve and reestablish hibernate session for next
    												// callback

    	 // given transaction trkc not assigned to unit
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	// The transaction company TRI01 is not TUT01 and the routing has no group, so the
            	// task takes the routing trucking company path and must report not assigned.
            	TransactionAndVisitHolder tvh = getDeliveryTransaction(SOME_TRKC_ID, "TLN01");

            	// set unit into tran
            	TruckTransaction tran = tvh.getTran();
            	Unit unit = Unit.hydrate(tranUnitGkey);
            	tran.setTranUnit(unit);
            	
            	// trkc assertions
            	assertFalse(unit.getUnitRouting().getRtgTruckingCompany().equals(tvh.getTran().getTranTruckingCompany())); // not same
            	// A null group here ensures that the routing trucking company, not a group,
            	// decides the result.
            	assertNull(unit.getUnitRouting().getRtgGroup());
            	
            	_task.execute(tvh);
            }
        });
        
        // Expected: TRI01 is neither the routing company nor a house trucker, so the check fails.
        assertResponseFailed(mc, RoadPropertyKeys.GATE__TRUCKING_COMPANY_NOT_ASSIGNED_FOR_PICKUP);
        
        // given transaction assigned as house Trucker of unit's line
        startHibernateAtYard1111();
    	TruckingCompany houseTrkc = createTruckingCompany(SOME_TRKC_ID);
    	// The line object belongs to the earlier session, so it is resolved again by its gkey
    	// before the line agreement is added in this session.
    	line = LineOperator.resolveLineOprFromScopedBizUnit(ScopedBizUnit.hydrate(line.getBzuGkey()));
    	// The TRUE flag makes TRI01 a house trucker of POPEYE, so the task accepts it even though
    	// it is not the routing company.
    	houseTrkc.addLineAgreement(line, Boolean.TRUE);
    	endHibernate();
    	
    	final String HOUSE_TRKC_ID = "TRI01"; // house trkc for line POPEYE
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	TransactionAndVisitHolder tvh = getDeliveryTransaction(HOUSE_TRKC_ID, "TLN01");

            	// set line into tran
            	TruckTransaction tran = tvh.getTran();
            	LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
            	// The transaction line must be POPEYE, because house trucker status is checked
            	// against the transaction's line, not the unit's.
            	tran.setTranLine(line);

            	// set unit into tran
            	assertTrue(tran.getTranTruckingCompany().isHouseTrucker(tran.getTranLine()));
            	tvh.getTran().setTranUnit(Unit.hydrate(tranUnitGkey));
            	_task.execute(tvh);
            }
        });
        
        // TRI01 still differs from TUT01, so the pass comes only from the house trucker rule.
        assertTrueResponseSuccess(mc);
        
        // given transaction assigned as unit's trkc
        startHibernateAtYard1111();
    	TruckingCompany assignedTrkc1 = createTruckingCompany(ASSIGNED_TRKC_ID);
    	// Clearing TUT01's line agreements means the next pass rests on matching the routing
    	// trucking company, not on house trucker status.
    	assignedTrkc1.getTrkcLines().clear();
    	endHibernate();

    	// same trucking company as that of unit routing trkc as unit trkc is assigned
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
	            	TransactionAndVisitHolder tvh = getDeliveryTransaction(ASSIGNED_TRKC_ID, "TLN01");
	            	TruckTransaction tran = tvh.getTran();
	            	Unit unit = Unit.hydrate(tranUnitGkey);
	            	tvh.getTran().setTranUnit(unit);
		        	assertEquals(unit.getUnitRouting().getRtgTruckingCompany(), tran.getTranTruckingCompany());
		        	_task.execute(tvh);
	            }
            });
        
        assertTrueResponseSuccess(mc);
        
        // same trucking company as that of unit routing trkc, with group precedence but no group on the unit
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
	            	TransactionAndVisitHolder tvh = getDeliveryTransaction(ASSIGNED_TRKC_ID, "TLN01");
	            	// Group precedence is set, but the routing has no group, so validateByGroup
	            	// stays false and the routing trucking company still decides.
	            	tvh.put("precedence",RejectTruckingCompanyNotAssignedForPickup.VALIDATE_BY_GROUP);
	            	TruckTransaction tran = tvh.getTran();
	            	Unit unit = Unit.hydrate(tranUnitGkey);
	            	tvh.getTran().setTranUnit(unit);
		        	assertEquals(tran.getTranTruckingCompany(), unit.getUnitRtgTruckingCompany());
		        	assertNull(unit.getUnitRouting().getRtgGroup());
		        	_task.execute(tvh);
	            }
           });
        
        // TUT01 matches the routing company, so the check passes despite the group precedence.
        assertTrueResponseSuccess(mc);
    }
    
  
    
    
    /*
     * Integrated/Mix Testing of TRANSACTION's Trucking Company Model vs UNIT ROUTING GROUP's Trucking Company Model 
     */
    public void testValidateTranTrkcModelHasGroup() {
    	final String CTR_ID = "TVTU1234001";
    	
    	// setup
    	sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	purgeUnitsByEqId(CTR_ID);
            }
        });
    	
    	final String ASSIGNED_TRKC_ID1 = "TVT01";
    	final String ASSIGNED_TRKC_ID2 = "TVT02";
    	Serializable unitGkey = null;
        final String ALL_TRKC_GROUP = "ALL_TRKC";
        startHibernateAtYard1111();
    	
    	// unit with empty trkc group
    	try {
            UnitFacilityVisit ufv = makeUfv(CTR_ID, UfvTransitStateEnum.S40_YARD);
            
            Unit unit = ufv.getUfvUnit();
            unitGkey = unit.getUnitGkey(); // to retrieve and reestablish hibernate session for next callback
            
            Routing routing = unit.getUnitRouting();
            // ALL_TRKC is expected to have no members; the assertion in the next callback checks
            // this before the result is trusted.
            Group grp = Group.findOrCreateGroup(ALL_TRKC_GROUP);
            routing.setRtgGroup(grp);
        } catch (BizViolation inBizViolation) {
	    	failOnException("", inBizViolation);
	    }
    	
    	endHibernate();
    	
    	final Serializable tranUnitGkey = unitGkey;
    	
        final String SOME_TRKC_ID = "TRI01";
        // given unit with no trkc assigned and an empty group
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
	            	TransactionAndVisitHolder tvh = getDeliveryTransaction(SOME_TRKC_ID, "TLN01");
	            	
	            	// set unit into tran
	            	Unit unit = Unit.hydrate(tranUnitGkey);
	            	tvh.getTran().setTranUnit(unit);
	            	
	            	Group grp = unit.getUnitRouting().getRtgGroup();
	            	// The group must be null-membered or empty for this step to test the
	            	// empty-group path.
	            	assertTrue(grp.getGrpBzuSet() == null || grp.getGrpBzuSet().size() == 0);
	            	// trkc assertions
	            	assertNull(unit.getUnitRouting().getRtgTruckingCompany());
	            	
	            	// The routing has no trucking company and the group is empty, so the group
	            	// check adds no message.
	            	_task.execute(tvh);
	            }
        	});
        
        assertTrueResponseSuccess(mc);
        
    	final String GROUP_WITH_MEMBERS  = "GRKCS";
    	final String SOME_TRKC_ID2 = "SOME_TVT";
		startHibernateAtYard1111();
		
    	// set trkc group with trkc(s) as its members
    	Group grp = Group.findOrCreateGroup(GROUP_WITH_MEMBERS); // group with members
    	// TVT01 and TVT02 become the only expected pickup companies once the group is set on the
    	// routing below.
    	grp.addMember(createTruckingCompany(ASSIGNED_TRKC_ID1));
    	grp.addMember(createTruckingCompany(ASSIGNED_TRKC_ID2));
    	
    	// assign group to unit routing
    	Unit unit = Unit.hydrate(unitGkey);
        Routing routing = unit.getUnitRouting();
        routing.setRtgGroup(grp);

        endHibernate();
        
    	 // given transaction trkc not member of unit's group
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
	            	TransactionAndVisitHolder tvh = getDeliveryTransaction(SOME_TRKC_ID2, "TLN01");
	            	TruckTransaction tran = tvh.getTran();
	            	
	            	// set unit into tran
	            	Unit unit = Unit.hydrate(tranUnitGkey);
	            	tran.setTranUnit(unit);
	            	
	            	Group grp = unit.getUnitRouting().getRtgGroup();
					assertEquals(GROUP_WITH_MEMBERS, grp.getGrpId());
					assertTrue(grp.getGrpBzuSet() != null && grp.getGrpBzuSet().size() > 0);
	            	// SOME_TVT is not a group member, so only house trucker status could let it
	            	// through.
	            	assertFalse(grp.getGrpBzuSet().contains( TruckingCompany.findTruckingCompany(SOME_TRKC_ID2) )); // not part of
	            	assertFalse(tran.getTranTruckingCompany().isHouseTrucker(tran.getTranLine())); // not house trucker 
	            	
	            	// trkc assertions
	            	assertNull(unit.getUnitRouting().getRtgTruckingCompany());
	            	
	            	_task.execute(tvh);
	            }
        	});
        
        // Expected: a non-member that is not a house trucker fails the group check.
        assertResponseFailed(mc, RoadPropertyKeys.GATE__TRUCKING_COMPANY_NOT_ASSIGNED_FOR_PICKUP);
        
        // given transaction assigned as unit's GROUP's member trkc
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	TransactionAndVisitHolder tvh = getDeliveryTransaction(ASSIGNED_TRKC_ID1, "TLN01");
            	tvh.getTran().setTranUnit(Unit.hydrate(tranUnitGkey));
            	// TVT01 is a member of GRKCS, so the group check passes with no line on the
            	// transaction.
            	_task.execute(tvh);
            }
        });
    
        assertTrueResponseSuccess(mc);
        
        // given transaction assigned as unit's GROUP's member trkc
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	TransactionAndVisitHolder tvh = getDeliveryTransaction(ASSIGNED_TRKC_ID2, "TLN01");
            	tvh.getTran().setTranUnit(Unit.hydrate(tranUnitGkey));
            	// TVT02 is also a member and passes in the same way, showing that any member is
            	// accepted, not just the first.
            	_task.execute(tvh);
            }
        });
    	
        assertTrueResponseSuccess(mc);
        
        // given transaction assigned as HOUSE TRKC
        startHibernateAtYard1111();
        TruckingCompany houseTrkc = createTruckingCompany(SOME_TRKC_ID2);
     	LineOperator line = LineOperator.findOrCreateLineOperator("POPEYE");
     	// Making SOME_TVT a house trucker of POPEYE is the only change from the failing non-member
     	// step.
     	houseTrkc.addLineAgreement(line, Boolean.TRUE); // set as house trkc
        Serializable lineGkey = line.getBzuGkey();
        endHibernate();
        
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
	            	TransactionAndVisitHolder tvh = getDeliveryTransaction(SOME_TRKC_ID2, "TLN01");
	            	TruckTransaction tran = tvh.getTran();
	            	// The line gkey saved above is resolved in this session, so the house trucker
	            	// check sees POPEYE.
	            	tran.setTranLine(LineOperator.resolveLineOprFromScopedBizUnit(ScopedBizUnit.hydrate(lineGkey)));
	            	
	            	// set unit into tran
	            	Unit unit = Unit.hydrate(tranUnitGkey);
	            	tran.setTranUnit(unit);
	            	
	            	Group grp = unit.getUnitRouting().getRtgGroup();
					assertEquals(GROUP_WITH_MEMBERS, grp.getGrpId());
					assertTrue(grp.getGrpBzuSet() != null && grp.getGrpBzuSet().size() > 0);
	            	assertFalse(grp.getGrpBzuSet().contains( TruckingCompany.findTruckingCompany(SOME_TRKC_ID2) )); // not part of
	            	assertTrue(tran.getTranTruckingCompany().isHouseTrucker(tran.getTranLine())); // house trucker 
	            	
	            	// trkc assertions
	            	assertNull(unit.getUnitRouting().getRtgTruckingCompany());
	            	
	            	// SOME_TVT is still outside the group, so this pass comes from the house
	            	// trucker rule.
	            	_task.execute(tvh);
	            }
        	});
        
        assertTrueResponseSuccess(mc);
        
        // given transaction trkc is a group member but not the unit's assigned trkc
        // unit with trkc assigned
        startHibernateAtYard1111();
    	TruckingCompany tranTrkc = createTruckingCompany(ASSIGNED_TRKC_ID2);
    	TruckingCompany assignedTrkc = createTruckingCompany(ASSIGNED_TRKC_ID1);
    	// Clearing TVT02's line agreements means it is not a house trucker of POPEYE, so only the
    	// routing company or the group can accept it.
    	tranTrkc.getTrkcLines().clear();
    	
        unit = Unit.hydrate(unitGkey);
        routing = unit.getUnitRouting();
        // The routing now has both trucking company TVT01 and group GRKCS, which is the case where
        // precedence chooses the check.
        routing.setRtgTruckingCompany(assignedTrkc);
        
        endHibernate();
    	
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	TransactionAndVisitHolder tvh = getDeliveryTransaction(ASSIGNED_TRKC_ID2, "TLN01");
            	TruckTransaction tran = tvh.getTran();
            	tran.setTranLine(LineOperator.resolveLineOprFromScopedBizUnit(ScopedBizUnit.hydrate(lineGkey)));
            	
            	// set unit into tran
            	Unit unit = Unit.hydrate(tranUnitGkey);
            	tran.setTranUnit(unit);
            	
            	Group grp = unit.getUnitRouting().getRtgGroup();
				assertEquals(GROUP_WITH_MEMBERS, grp.getGrpId());
				assertTrue(grp.getGrpBzuSet() != null && grp.getGrpBzuSet().size() > 0);
            	assertTrue(grp.getGrpBzuSet().contains( TruckingCompany.findTruckingCompany(ASSIGNED_TRKC_ID2) )); // part of group
            	
            	assertFalse(tran.getTranTruckingCompany().isHouseTrucker(tran.getTranLine())); // not house trucker
            	
            	// trkc assertions
            	assertNotNull(unit.getUnitRouting().getRtgTruckingCompany());
            	
            	// No precedence is set, so the routing trucking company TVT01 is compared with
            	// TVT02.
            	_task.execute(tvh);
            }
        	});
        
        // Expected: TVT02 is a group member but not the routing company, and without group
        // precedence membership is not checked.
        assertResponseFailed(mc, RoadPropertyKeys.GATE__TRUCKING_COMPANY_NOT_ASSIGNED_FOR_PICKUP);
        
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            	TransactionAndVisitHolder tvh = getDeliveryTransaction(ASSIGNED_TRKC_ID2, "TLN01");
            	
            	// Same data as the step above, but group precedence with a non-empty group makes
            	// the task check membership instead of the routing company.
            	tvh.put("precedence",RejectTruckingCompanyNotAssignedForPickup.VALIDATE_BY_GROUP);
            	
            	TruckTransaction tran = tvh.getTran();
            	tran.setTranLine(LineOperator.resolveLineOprFromScopedBizUnit(ScopedBizUnit.hydrate(lineGkey)));
            	
            	// set unit into tran
            	Unit unit = Unit.hydrate(tranUnitGkey);
            	tran.setTranUnit(unit);
            	
            	Group grp = unit.getUnitRouting().getRtgGroup();
				assertEquals(GROUP_WITH_MEMBERS, grp.getGrpId());
				assertTrue(grp.getGrpBzuSet() != null && grp.getGrpBzuSet().size() > 0);
            	assertTrue(grp.getGrpBzuSet().contains( TruckingCompany.findTruckingCompany(ASSIGNED_TRKC_ID2) )); // part of group
            	
            	assertFalse(tran.getTranTruckingCompany().isHouseTrucker(tran.getTranLine())); // not house trucker
            	
            	// trkc assertions
            	assertNotNull(unit.getUnitRouting().getRtgTruckingCompany());
            	
            	_task.execute(tvh);
            }
        	});
        
        // TVT02 is in GRKCS, so the group check passes where the routing company check failed.
        assertTrueResponseSuccess(mc);
    }
    
    
  
    /** 
     * for helping out test cases to create a delivery transaction 
     */
    private TransactionAndVisitHolder getDeliveryTransaction(String inTrkcId, String inTruckLicenseNbr) {
    	// Builds the same holder the non-delivery test uses, then sets sub type DI so the task
    	// goes on to its trucking company checks.
    	TransactionAndVisitHolder tvh = getBasicTranVisitHolder(inTrkcId, inTruckLicenseNbr);
    	tvh.getTran().setTranSubType(TranSubTypeEnum.DI);
    	
    	return tvh;
    }
}
