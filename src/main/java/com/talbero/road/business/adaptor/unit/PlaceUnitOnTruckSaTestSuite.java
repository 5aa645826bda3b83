/*
 * Integration test for PlaceUnitOnTruck. It creates an empty container unit tied to a receiving
 * truck visit and runs the adaptor for an RM receival, then checks that the unit's last position
 * is that truck. It then runs the adaptor for a DM delivery on a second truck and checks the event
 * history. Hibernate sessions are closed and reopened between steps, all under one admin user
 * context. The finally block purges the unit by its saved key.
 */
package com.talbero.road.business.adaptor.unit;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.security.apiobj.SecuritySessionID;
import com.talbero.security.authentication.context.DefaultSecureContext;
import com.talbero.security.authentication.context.ISecurityContextManager;
import com.talbero.security.authentication.system.SystemUserAuthentication;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;

import java.util.List;

/**A test suite to check various PlaceUnitOnTruck methods.
 */
public class PlaceUnitOnTruckSaTestSuite extends BaseArgoTestCase implements GateConfigurationParameterConstants {

    /**
     * Admin user context at the yard, built in setUp and passed to every startHibernateWithUser
     * call.
     */
    private UserContext _user;

    public PlaceUnitOnTruckSaTestSuite(String inName) {
        super(inName);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        _user = getAdminUserContextAtYrd1111();
        // setUp leaves no session open, so the test opens its own sessions with _user.
        endHibernate();
    }

    /**
     * Tests receiving a unit onto a truck and then delivering it by another truck:
     * 1. ReceiveUnit Heavy.
     * 2. DeliverUnit Heavy.
     */
    public void testTruckToTruckUnitMoveEvents() throws Exception {
        Long unitGkey = null;
    	try {
            startHibernateWithUser(_user);
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");

            // Create the default context and set it on the secure context thread local
            String ctrId1 = "PLCU2200100";

            // A system-user secure context is installed on the thread before any data is created,
            // and its session id is copied to _user.
            SecuritySessionID sessionId = new SecuritySessionID();
            DefaultSecureContext context = DefaultSecureContext.create(sessionId);
            context.setAuthentication(SystemUserAuthentication.getInstance());

            ISecurityContextManager securityContextManager =
                    (ISecurityContextManager) PortalApplicationContext.getBean("securityContextManager");
            securityContextManager.setSecureContext(context);
            
            // Create the user context and assign the session id.
            _user.setSecuritySessionId(context.getSecuritySessionId());

            Container ctr1 = findOrCreateTestContainer(ctrId1, "2200");

            Unit unit1 = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr1);
            // Purges an active unit left over for this container, so the unit created below is the
            // only active one.
            if (unit1 != null) {
                unit1.purge();
            }

            LineOperator line = LineOperator.findOrCreateLineOperator("PLCU");
            Gate gate = RoadTestDataManager.getInstance().findOrCreateGate("MG");

            // The visit ids matter: the position check expects the receiving truck's location id
            // to be "PLCU-RCV".
            TruckVisitDetails tvdtlsRcv = TruckVisitDetails.create(gate, null, "PLCU-RCV");
            TruckVisitDetails tvdtlsDlv = TruckVisitDetails.create(gate, null, "PLCU-DLV");

            UnitFacilityVisit ufv = umgr.createContainerizedUnit(
                    "PlaceUnitOnTruckSaTestSuite.testTruckToTruckUnitMoveEvents",
                    ContextHelper.getThreadFacility(),
                    tvdtlsRcv.getCvdCv(),
                    CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                    ctr1, "", "", line
            );
            
            // The unit's freight kind is set to MTY (empty) before the transactions are attached.
            ufv.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            // The key is captured early so the finally block can load and purge the unit.
            unitGkey = ufv.getUfvUnit().getUnitGkey();

            TruckTransaction tranRcv = TruckTransaction.create(tvdtlsRcv, TranSubTypeEnum.RM);
            TruckTransaction tranDlv = TruckTransaction.create(tvdtlsDlv, TranSubTypeEnum.DM);
            tranRcv.setTranUnit(ufv.getUfvUnit());
            tranDlv.setTranUnit(ufv.getUfvUnit());

            // Both visits are set to ARRIVED before the adaptor runs.
            tvdtlsRcv.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            tvdtlsDlv.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            TransactionAndVisitHolder tvTranRcv = new TransactionAndVisitHolder(gate, "yard", tvdtlsRcv, tranRcv);
            EventManager em = (EventManager) Roastery.getBean("eventManager");
            // Clearing prior events makes the assertion count only events raised by the two
            // adaptor runs.
            em.purgeEvents(ufv.getUfvUnit());

            PlaceUnitOnTruck rcvAdaptor = new PlaceUnitOnTruck();
            rcvAdaptor.execute(tvTranRcv);

            // The session is closed and reopened before the unit's position is read back.
            endHibernate();
            startHibernateWithUser(_user);
            LocPosition lastPos = ufv.getUfvLastKnownPosition();
            assertEquals("Last LocPosition Type", LocTypeEnum.TRUCK, lastPos.getPosLocType());
            assertEquals("Last LocPosition Id", "PLCU-RCV", lastPos.getPosLocId());
            endHibernate();

            startHibernateWithUser(_user);
            TransactionAndVisitHolder tvTranDlv = new TransactionAndVisitHolder(gate, "yard", tvdtlsDlv, tranDlv);
            PlaceUnitOnTruck placeUnitOnTruck = new PlaceUnitOnTruck();
            placeUnitOnTruck.execute(tvTranDlv);

            List<Event> events = em.getEventHistory(null, ufv.getUfvUnit());
            StringBuilder eventIds = new StringBuilder("");
            // Ids are appended in reverse of the returned order; two events returned as [X, Y]
            // yield "Y,X", so the assertion expects the receive event last in the list.
            for (int i = 0; i < events.size(); i++) {
                if (i > 0) {
                    eventIds.append(",");
                }
                eventIds.append(events.get(events.size() - 1 - i).getEventTypeId());
            }
            assertEquals("Events", "UNIT_RECEIVE,UNIT_DELIVER", eventIds.toString());
            endHibernate();
        } finally {
            // Cleanup runs in a fresh session so the unit is purged even after a failed assertion.
            startHibernateWithUser(_user);
            Unit unit = (Unit) Roastery.getHibernateApi().load(Unit.class, unitGkey);
            unit.purge();
            endHibernate();
        }
    }
}
