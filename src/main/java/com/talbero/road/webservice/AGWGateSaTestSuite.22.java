package com.talbero.road.webservice;

import com.talbero.argo.ArgoField;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadField;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import java.io.Serializable;

public class AGWGateSaTestSuite extends BaseGateWebservice2TestCase {

    /** Facade instance to be used in implemented tests. */
    private RoadFacade _roadFacade;

    /**
     * Calls RoadFacade.createVisitAndTransactionsFromScans method
     * with predefined parameters.
     *
     * @param inStageId             Stage ID. Typically gate ID.
     * @param inLaneGkey            Lane gkey.
     * @param inTruckId             Truck ID.
     * @param inPropertyKey         Expected message key, or null if no message is expected.
     * @return value object "TruckVisitDetails" as a result
     * @throws com.talbero.framework.util.BizViolation
     */
    private ValueObject createTransactionFromLaneScan(String inStageId, Serializable inLaneGkey, String inTruckId, PropertyKey inPropertyKey)
            throws BizViolation {
        BizRequest req = new BizRequest(getUserContext());
        BizResponse res = new BizResponse();
        req.setParameter(ArgoField.LANE_GKEY.getFieldId(), inLaneGkey);
        req.setParameter(RoadField.STAGE_ID.getFieldId(), inStageId);
        req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), inTruckId);
        _roadFacade.createVisitAndTransactionsFromScans(req, res);

        // Outcome messages are read from the collector that RoadBizUtil returns, not from the
        // response.
        MessageCollector mc = RoadBizUtil.getMessageCollector();
        // A null key asserts that the collector holds no message at all; a non-null key asserts
        // only that this key is present, so other messages may sit beside it.
        if (inPropertyKey == null)
            assertFalse("MessageCollector should not contain the error " + mc.getMessages(), mc.containsMessage());
        else
            assertTrue("Response did not contain the error message", mc.containsMessage(inPropertyKey));

        // The visit details are returned whichever assertion branch ran, so a caller that expects
        // an error still receives whatever the response holds.
        ValueObject tvdtlsVao = res.getValueObject("TruckVisitDetails");
        return tvdtlsVao;
    }

    /**
     * Finds or creates a driver with specified name, license, card id and trucking company
     * using business domain.
     *
     * @param inDriverName          Driver name.
     * @param inDriverLic           Driver license.
     * @param inDriverCardId        Driver card id.
     * @param inTruckingCompany     Trucking company.
     *
     * @return TruckDriver instance
     */
    protected TruckDriver createDriver(
            final String inDriverName,
            final String inDriverLic,
            final String inDriverCardId,
            final String inTruckingCompany) {
        // The trucking company is resolved first so the driver is linked to it; repeated calls
        // with the same company name pass it to the same lookup.
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
    }


    /**
     * Finds or creates a truck with specified license, ID and trucking company
     * using business domain.
     *
     * @param inTruckLic            Truck license.
     * @param inTruckId             Truck ID.
     * @param inTruckingCompany     Trucking company.
     *
     * @return Truck instance
     */
    protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return Truck.findOrCreate(inTruckLic, inTruckId, null, null, null, tc);
    }

    /**
     * Clears any previous data from data base that conflicts with
     * new test case data.
     *
     * @param inTestKey         Test data key.
     * @param inCtrId           Container ID.
     */
    protected void clearExistingGateTranDetails(final Long inTestKey, final String inCtrId) {
        // Visit and transactions are looked up by the test key, but the active unit is looked up
        // by container ID.
        clearExistingTruckVisit(inTestKey);
        clearExistingTransactions(inTestKey);
        clearActiveUnit(inCtrId);
    }

    /**
     * Same as above, within a Hibernate session started for the given user.
     */
    protected void clearExistingGateTranDetails(UserContext inUserContext, final Long inTestKey, final String inCtrId) {
        // Unlike the two-argument form, this opens a Hibernate session for the given user before
        // the clears and ends it after them.
        startHibernateWithUser(inUserContext);
        clearExistingTruckVisit(inTestKey);
        clearExistingTransactions(inTestKey);
        clearActiveUnit(inCtrId);
        endHibernate();
    }

}
