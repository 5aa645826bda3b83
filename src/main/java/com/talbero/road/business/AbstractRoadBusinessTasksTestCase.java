/*
 * Test base that sets up a gate, a trucking company and a truck visit, then wraps them in a
 * TransactionAndVisitHolder for road business task tests. getBasicTranVisitHolder chains the
 * steps: it gets the MG gate, finds or creates an active trucking company, and creates and saves a
 * truck visit that has arrived at the facility. It then builds an RM truck transaction from that
 * visit as reloaded through Hibernate. createGate also keeps the gate it returns in a field.
 */
package com.talbero.road.business;

import com.talbero.argo.ArgoRefField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.apache.log4j.Logger;

/**
 * Utility super class to easily create gates.
 */
public abstract class AbstractRoadBusinessTasksTestCase extends AbstractInventoryTestCase {
    /**
     * Holds the gate most recently returned by createGate.
     */
    private Gate _mgGate;
    private static final String MG_GATE_ID = "MG";

    public AbstractRoadBusinessTasksTestCase(String inS) {
        super(inS);
    }

    protected Gate getMgGate() {
        Gate gt = Gate.findGateById(MG_GATE_ID);
        // A gate that exists but has no gate config counts as missing, so createGate is called and
        // findOrCreateGate resolves the same "MG" id again.
        if (gt != null && gt.getGateConfig() != null) {
            return gt;

        } else {
            return createGate(MG_GATE_ID, "MG Gate");
        }
    }


    protected TransactionAndVisitHolder getBasicTranVisitHolder(String inTrkcId, String inTruckLicenseNbr) {
        Gate gt = getMgGate();
        TruckingCompany trkc = createTruckingCompany(inTrkcId);
        TruckVisitDetails tvdtls = createTv(trkc, gt, inTruckLicenseNbr);
        return createGateDao(gt, tvdtls);
    }

    protected TransactionAndVisitHolder createGateDao(Gate inGate, TruckVisitDetails inTv) {
        LOGGER.info("Create DAO");
        TruckTransaction tran = new TruckTransaction();
        // The visit is loaded again by its gkey, and the trucking company id and company are read
        // from that loaded instance rather than from the one passed in.
        final TruckVisitDetails tv = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, inTv.getCvdGkey());
        tran.setTranTrkcId(tv.getTvdtlsTrkCompany().getBzuId());
        tran.setTranTruckingCompany(tv.getTvdtlsTrkCompany());
        // The sub type is always RM here, whatever the caller is testing.
        tran.setTranSubType(TranSubTypeEnum.RM);
        return new TransactionAndVisitHolder(inGate, null, tv, tran);
    }

    protected TruckingCompany createTruckingCompany(String inTrkcId) {
        LOGGER.info("Create Trucking Company");
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(inTrkcId);
        // The company is set to ACTIVE even when it already existed, so a previously inactive
        // company is reactivated for the test.
        trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
        return trkc;
    }

    protected Gate createGate(String inGateId, String inGateDescription) {
        LOGGER.info("Create Gate");
        RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
        _mgGate = roadManager.findOrCreateGate(inGateId);
        return _mgGate;
    }

    protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr) {
        LOGGER.info("Create Truck Visit");
        TruckVisitDetails tv = TruckVisitDetails.create(inGate, inTrkc, inTruckLicenseNbr);
        // The truck id is the license with "T" appended, e.g. license "ABC1" gives truck id
        // "ABC1T".
        tv.setTvdtlsTruckId(inTruckLicenseNbr + "T");
        // The visit is marked as arrived at the current RoadBizUtil date before it is saved.
        tv.getCvdCv().arriveToFacility(RoadBizUtil.getDate());
        HibernateApi.getInstance().save(tv);
        return tv;
    }


    private static final Logger LOGGER = Logger.getLogger(AbstractRoadBusinessTasksTestCase.class);
}
