/*
 * Upgrade step for build 67 that, on SQL Server or MySQL only, makes three columns nullable and
 * then assigns a complex to every active document type. upgradeTask changes the schema first and
 * only then calls populateComplexToExistingData, which does its work in one persistence callback
 * run under the system user context. The complex comes from the facility of the first active gate
 * found, so every active document type gets that same complex. On any other database type, or with
 * no helper, nothing is changed and an empty collector is returned.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.reference.EntitySetUse;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.Gate;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Update document type to have a complex id
 */

public class RoadUpgradeAction67 extends AbstractUpgradeAction {
    public Integer getBuildNumber() {
        return _buildNumber;
    }

    public MessageCollector upgradeTask() {

        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        // A null helper or any other database type skips both the column changes and the data
        // population.
        if (null != _dbHelper && (_dbHelper.databaseType() == DatabaseType.SQLSERVER || _dbHelper.databaseType() == DatabaseType.MYSQL)) {
            LOGGER.info("Making a column nullable on SQL Server or MySql Server");
            try {
                _dbHelper.makeColumnNullable("road_document_types", "reference_set");
                _dbHelper.makeColumnNullable("ref_entity_set", "life_cycle_state");
                _dbHelper.makeColumnNullable("ref_entity_set_use", "life_cycle_state");
                // The collector returned by the transaction replaces the local one, so it is what
                // the caller receives when the column changes succeed.
                messageCollector = populateComplexToExistingData();
            } catch (BizFailure e) {
                // A BizFailure from any of the three column changes or from the population step is
                // registered here instead of being thrown.
                messageCollector.registerExceptions(e);
            }
        }
        return messageCollector;
    }

    private MessageCollector populateComplexToExistingData() {

        // The callback's result, returned as a collector, carries the outcome of the transaction
        // back to upgradeTask.
        PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                 DomainQuery dqGate =
        			QueryUtils.createDomainQuery("Gate")
        			.addDqPredicate(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
                 EntitySet base = (EntitySet)HibernateApi.getInstance().load(EntitySet.class, new Long(1));
                 // Finds or creates a global DocumentType use of the entity set loaded just above;
                 // it is deleted at the end of the transaction.
                 EntitySetUse tempEntitySetUse = EntitySetUse.findOrCreateEntitySetUse("DocumentType", base, ScopeEnum.GLOBAL, null);
                 
            	 DomainQuery dqDocTypes = QueryUtils.createDomainQuery("DocumentType")
             				.addDqPredicate(PredicateFactory.eq(ArgoField.DOCTYPE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
            	 List docTypes = HibernateApi.getInstance().findEntitiesByDomainQuery(dqDocTypes);
            	 // With no active document types there is nothing to populate, so the gate query
            	 // is never run.
            	 if (docTypes.isEmpty()) return;
            	 
            	 List gates = HibernateApi.getInstance().findEntitiesByDomainQuery(dqGate);
            	 // Document types exist but no active gate does, so no complex can be derived; the
            	 // types are left unchanged and only an error is logged.
            	 if (gates.isEmpty()) {
            		 LOGGER.error("This is a bad situation. The Complex has document types defined but not the gates. Please populate the complex field manually for each doc type");
            		 return;
            	 }
                 // Only the first gate in the query result is used, so which gate supplies the
                 // complex depends on the result order.
                 Gate gate = (Gate) gates.get(0);
                 Complex cpx = gate.getGateFacility().getFcyComplex();
                 
                 Iterator docTypeItr = docTypes.iterator();
                 while (docTypeItr.hasNext()) {
                	 DocumentType docType = (DocumentType) docTypeItr.next();
                	 // No explicit save follows, so the update relies on the loaded entity being
                	 // written when the transaction completes.
                	 docType.setDoctypeComplex(cpx);
                 }
                 // Only this path removes the temporary use; both early returns above leave it in
                 // place.
                 HibernateApi.getInstance().delete(tempEntitySetUse);
             }
        });
        return messageCollector;
    }

    private Integer _buildNumber = new Integer(67);

    private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction67.class);
}
