package com.talbero.road.upgrade.actions;

import com.talbero.argo.ArgoFormsField;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateStageTranType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;

/***
 * This upgrades actions iterates the config stages to determine if there are preadvise stage's and
 * if they have transaction types. The dynaform fields associated with those dynaforms
 * are then updated. Fields with the ids
 * unitDepartureOrderItem.eqboiOrder.eqboNbr, eRoNbr and railOrderNbr
 * are all replaced with tranEqoNbrAndGkey.
 */

public class RoadUpgradeAction202036 extends AbstractRoadUpgradeAction {
	private static final String NUMBER = "unitDepartureOrderItem.eqboiOrder.eqboNbr";
	private static final String ERO_NBR = "eRoNbr";
	private static final String RAIL_ORDER_NBR = "railOrderNbr";
	
	private static final String BOOKING_ORDER = "tranEqoNbrAndGkey";
	
	@Override
    protected void doUpgrade() {
        // The level is forced to INFO so each renamed field is logged. It is restored after the
        // loop.
        Level previousLevel = LOGGER.getLevel();
        LOGGER.setLevel(Level.INFO);

        //Get the config gate stages
        List<GateConfigStage> confPreadvStages = getConfigPreadviseGateConfigStages();
        for (GateConfigStage confStage : confPreadvStages) {
        	Set<GateStageTranType> tranTypes = confStage.getStageTransactions();
        	for (GateStageTranType tranType : tranTypes) {
        		// A transaction type with no base form contributes an empty set and is skipped.
        		Set<DynaFormField> formFields = tranType.getBasetypeForm() != null ? tranType.getBasetypeForm().getDformFields() : new HashSet<DynaFormField>();
        		for (DynaFormField formField : formFields) {
        			// Only these three field ids are renamed. The new id is not in the list, so a
        			// rerun leaves already-updated fields alone.
        			if (!NUMBER.equals(formField.getDfieldId()) && !ERO_NBR.equals(formField.getDfieldId()) && !RAIL_ORDER_NBR.equals(formField.getDfieldId())) {
        				continue;
        			}
        			// The old id is kept for the log line, because the next statement overwrites
        			// it.
        			String oldFieldId = formField.getDfieldId();
        			formField.setFieldValue(ArgoFormsField.DFIELD_ID, BOOKING_ORDER);
        	      	HibernateApi.getInstance().saveOrUpdate(formField);
        			LOGGER.info("RoadUpgradeAction202036 : updated field " + oldFieldId + " of transaction " + tranType.toString() + " in Stage" + confStage.getStageId());
        		}
        	}
        }
        LOGGER.setLevel(previousLevel);
    }
	/**
	 * get the PREADVISE STAGES. This will be limited to PREADVVES AND PREADVRAIL STAGES
	 */
    private List<GateConfigStage> getConfigPreadviseGateConfigStages() {
    	// Only PREADVRAIL and PREADVVES stages are processed; other stage types keep their form
    	// fields.
    	GateStageTypeEnum[] allowedStageTypes = {GateStageTypeEnum.PREADVRAIL, GateStageTypeEnum.PREADVVES};
    	DomainQuery dqGateConfigStage = QueryUtils.createDomainQuery("GateConfigStage")
    		.addDqPredicate(PredicateFactory.in(RoadField.STAGE_TYPE, allowedStageTypes));
    		
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dqGateConfigStage);
    }
}
