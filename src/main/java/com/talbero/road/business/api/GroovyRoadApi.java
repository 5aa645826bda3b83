/*
 * Gives Groovy gate code helpers that act on the transaction held in a TransactionAndVisitHolder:
 * advising its unit to another facility, recording a unit event, comparing trucking company or
 * line ids, and running another gate task by bean name. callTask temporarily overlays caller
 * parameters onto the holder's values, runs the task, and writes the previous values back
 * afterwards.
 */
package com.talbero.road.business.api;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.GroovyApi;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.adaptor.IGateTaskAdaptor;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Provides gate-related helper methods for Groovy plug-ins.
 */
public class GroovyRoadApi extends GroovyApi {

    public UnitFacilityVisit adviseToNextFacility(TransactionAndVisitHolder inDao, String inFacilityId) throws BizViolation {
        Facility facility = Facility.findFacility(inFacilityId);
        // An unknown facility id throws before the transaction is touched, with the id passed as
        // the message parameter.
        if (facility == null) {
            throw BizViolation.create(ArgoPropertyKeys.INVALID_FACILITY_ID, null, inFacilityId);
        }

        TruckTransaction tran = inDao.getTran();
        Unit unit = tran.getTranUnit();
        // The unit is advised with a generic truck visit belonging to the target facility's
        // complex.
        return unit.adviseToFacility(facility, null, CarrierVisit.getGenericTruckVisit(facility.getFcyComplex()));
    }

    public void recordEvent(TransactionAndVisitHolder inDao, String inEventId) throws BizViolation {
        EventEnum eventEnum = EventEnum.getEnum(inEventId);
        TruckTransaction tran = inDao.getTran();
        Unit unit = tran.getTranUnit();
        unit.recordUnitEvent(eventEnum, null, null);
    }

    public boolean isTruckingCompanyEqual(TransactionAndVisitHolder inDao, String inTruckingCompanyId) {

        TruckTransaction tran = inDao.getTran();
        TruckingCompany truckingCompany = tran.getTranTruckingCompany();
        // A missing company or a null id gives false; the id comparison is case-sensitive.
        return (truckingCompany != null) && (truckingCompany.getBzuId().equals(inTruckingCompanyId));
    }

    public boolean isLineEqual(TransactionAndVisitHolder inDao, String inLineId) {

        TruckTransaction tran = inDao.getTran();
        ScopedBizUnit line = tran.getTranLine();
        return (line != null) && (line.getBzuId().equals(inLineId));
    }

    public void callTask(String inTaskId, Map<String, Object> inParams, TransactionAndVisitHolder inWfCtx) {

        // The current holder value for every key about to be overridden is saved first so the
        // finally block can put it back.
        Map<String, Object> origParams = new HashMap<String, Object>();
        if (inParams != null) {
            for (Map.Entry<String, Object> param : inParams.entrySet()) {
                origParams.put(param.getKey(), inWfCtx.get(param.getKey()));
            }
        }
        try {
            if (inParams != null) {
                for (Map.Entry<String, Object> param : inParams.entrySet()) {
                    inWfCtx.put(param.getKey(), param.getValue());
                }
            }

            // The task id is mapped to a bean name by lowercasing its first letter, e.g.
            // "RejectContainerNotSwappableForWorkInstruction" becomes
            // "rejectContainerNotSwappableForWorkInstruction".
            String taskBeanId = StringUtils.uncapitalize(inTaskId);
            IGateTaskAdaptor task = (IGateTaskAdaptor) Roastery.getBean(taskBeanId);
            task.execute(inWfCtx);
        } catch (BizViolation bve) {
            // A BizViolation from the task is added to the message chain instead of propagating;
            // any other exception still propagates after the values are restored.
            RoadBizUtil.appendExceptionChain(bve);
        } finally {
            // Restore the context values that were overridden for the task
            for (Map.Entry<String, Object> param : origParams.entrySet()) {
                // Each key is written back even when the task fails; a key that had no value
                // before gets whatever get returned for it rather than being removed.
                inWfCtx.put(param.getKey(), param.getValue());
            }
        }
    }
}
