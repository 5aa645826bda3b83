/*
 * Runs at session factory startup to prepare the road module for each scope. Operator and facility
 * primary keys are first read in a global system transaction. Each operator then gets its own
 * transaction under its system user context, where the gate configuration role is found or
 * created, missing truck action codes are seeded, the retry flag on existing ones is re-synced,
 * and a leftover custom initializer script is reported. The global step runs first and does
 * nothing, then operators, then facilities.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.AbstractSessionFactoryPostInitializer;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.TransactionParms;
import com.talbero.road.RoadField;
import com.talbero.road.business.api.IRoadGroovyConsts;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.TruckAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.ListableBeanFactory;

public class RoadPostInitializer extends AbstractSessionFactoryPostInitializer implements IRoadGroovyConsts {

	private static final Logger LOGGER = Logger.getLogger(RoadPostInitializer.class);

	@Override
	public void postInitialize(ListableBeanFactory inBeanFactory) {

		LOGGER.info("postInitialize: Initializing the Road Module, parms bound=" + TransactionParms.isBound());

		// initialize here
		postInitializeGlobal();
		postInitializeOperators();
		postInitializeFacilities();

		LOGGER.info("postInitialize: Done, parms bound=" + TransactionParms.isBound());
	}

	/**
	 * Initialize Global scope
	 */
	private void postInitializeGlobal() {
	}

	/**
	 * Initialize all operator scopes
	 */
	private void postInitializeOperators() {
		// The keys come from a separate global-context transaction in getScopeGkeys, completed
		// before any operator transaction opens.
		List<Serializable> oprGkeyList = getScopeGkeys("Operator");
		for (Serializable oprGkey : oprGkeyList) {
			// Each operator is processed in its own transaction under that operator's system user
			// context, so the lookups and records below apply to that operator.
			PersistenceTemplate ptOperator = new PersistenceTemplate(
					ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey));

			ptOperator.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					// create one, if one doesn't exist
					GateConfiguration.findOrCreateGateConfigurationRole();

					// initialize the truck actions
					initializeTruckActionCodes();
					// This runs after truck actions are seeded and only logs; the script is never
					// executed.
					callRoadCustomInitializer();
				}

				/**
				 * Check if the deleted script exists and log an error for client
				 */
				private void callRoadCustomInitializer() {
					String groovyScript = ArgoGroovyUtils.getGroovyScript("RoadCustomInitializer");
					// A non-null script means the removed RoadCustomInitializer plug-in is still
					// installed, and four error lines report it with the operator id.
					if (groovyScript != null) {
						LOGGER.error("***DELETED FEATURE IN USE*** for operator " + ContextHelper.getThreadOperator().getOprId());
						LOGGER.error("   RoadCustomInitializer has been **REMOVED**");
						LOGGER.error("   Code must be migrated to an application startup code extension");
						LOGGER.error("   then remove the plug-in RoadCustomInitializer");
					}
				}
			});
		}
	}

	/**
	 * Initialize all facility scopes
	 */
	private void postInitializeFacilities() {
		final List<Serializable> fcyGkeyList = getScopeGkeys("Facility");
		for (Serializable fcyGkey : fcyGkeyList) {
			PersistenceTemplate ptOperator = new PersistenceTemplate(
					ContextHelper.getSystemUserContextForScope(ScopeEnum.FACILITY, fcyGkey));

			ptOperator.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
				}
			});
		}
	}

	/**
	 * Create missing truck action codes for the current operator
	 */
	private void initializeTruckActionCodes() {
		// Ids of the truck actions already stored, so enum values that exist are updated instead
		// of created again.
		Set<String> trkactIds = new HashSet<String>();

		DomainQuery dq = QueryUtils.createDomainQuery("TruckAction");
		for (TruckAction trkact : (List<TruckAction>)HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
			trkactIds.add(trkact.getTrkactId());
		}

		TruckAction trkact;
		// Severity follows position in the enum list, stepping by 100 for every value whether it
		// is created or already exists; e.g. the third value gets 200. Only newly created actions
		// receive it.
		int severity = 0;
		for (TruckActionEnum trkactEnum : (List<TruckActionEnum>) TruckActionEnum.getEnumList()) {
			if (!trkactIds.contains(trkactEnum.getKey())) {
				boolean isDefaultInbound = false;
				boolean isDefaultOutbound = false;
				boolean isDefaultYard = false;
				boolean isRetry = false;
				boolean isValidationCheck = false;
				// holdTruck has no default; both branches below assign it before use.
				boolean holdTruck;


				// Warning keys are validation checks
				if (TruckActionEnum.WARNING.equals(trkactEnum)) {
                    isValidationCheck = true;
                }

                // The default group of TROUBLE_LANE is YARD and OUTBOUND
                if (TruckActionEnum.TROUBLE_LANE.equals(trkactEnum)) {
                    isDefaultYard = true;
					isDefaultOutbound = true;
                }

                // The default group of TROUBLE_DESK is INBOUND
                if (TruckActionEnum.TROUBLE_DESK.equals(trkactEnum)) {
                    isDefaultInbound = true;
                }

                // The default group of all RETRYs is RETRY
                if (TruckActionEnum.RETRY.equals(trkactEnum)
                        || TruckActionEnum.RETRY_PIN.equals(trkactEnum)
                        || TruckActionEnum.RETRY_XPS.equals(trkactEnum)) {
                    isRetry = true;
                }

				if (TruckActionEnum.GATE_FAILURE.equals(trkactEnum)) {
                    holdTruck = true;
                } else {
                    // Apart from GATE_FAILURE, a truck is held only when the action sits at or
                    // before TROUBLE_LANE in enum list order; e.g. if TROUBLE_LANE is fourth, the
                    // first four values hold and later ones do not. Reordering the enum changes
                    // this result.
                    holdTruck = TruckActionEnum.getEnumList().indexOf(trkactEnum) <= TruckActionEnum.getEnumList().indexOf(TruckActionEnum.TROUBLE_LANE);
                }
				trkact = TruckAction.create(trkactEnum.getKey(), severity, holdTruck);
				trkact.setTrkactIsDefaultInbound(isDefaultInbound);
				trkact.setTrkactIsDefaultYard(isDefaultYard);
				trkact.setTrkactIsDefaultOutbound(isDefaultOutbound);
				trkact.setTrkactIsRetry(isRetry);
				trkact.setTrkactIsValidationCheck(isValidationCheck);
			} else {
				// For an existing action findById is tried first; when it returns null, the id is
				// looked up by query and that record is set ACTIVE. The get(0) relies on the id
				// having been found by the earlier query into trkactIds.
				trkact = TruckAction.findById(trkactEnum.getKey());
				if (trkact == null) {
					DomainQuery dq1 = QueryUtils.createDomainQuery("TruckAction");
					dq1.addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_ID, trkactEnum.getKey()));

					trkact =  (TruckAction)HibernateApi.getInstance().findEntitiesByDomainQuery(dq1).get(0);
					trkact.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
				}

				// The retry flag is reset on every startup for existing actions, so only the three
				// retry values keep it; their other flags stay as stored.
				if (TruckActionEnum.RETRY.equals(trkactEnum)
						|| TruckActionEnum.RETRY_PIN.equals(trkactEnum)
						|| TruckActionEnum.RETRY_XPS.equals(trkactEnum)) {
					trkact.setTrkactIsRetry(Boolean.TRUE);
				} else {
					trkact.setTrkactIsRetry(Boolean.FALSE);
				}
			}

			severity += 100;
		}
	}

	private void maintainGateTasks() {
		DomainQuery dq = QueryUtils.createDomainQuery("GateStageTranType");
		for (GateStageTranType ttStage : (List<GateStageTranType>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
			ttStage.getConfigStage().getStageGateConfig();
			TranSubTypeEnum.getEnum(ttStage.getBasetypeForm().getDformId());
		}

		DomainQuery dq1 = QueryUtils.createDomainQuery("GateStageTruckVisitType");
		for (GateStageTruckVisitType tvStage : (List<GateStageTruckVisitType>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq1)) {
			tvStage.getConfigStage().getStageGateConfig();
		}
	}


	/**
	 * Finds the primary keys of all entities of the scope type.
	 * @param inScopeEntity entity type to find all instances
	 * @return primary keys of the found entities
	 */
	private List<Serializable> getScopeGkeys(final String inScopeEntity) {
		// The list is final so the anonymous callback can fill it, and it carries the keys out of
		// the transaction to the caller.
		final List<Serializable> gkeyList = new ArrayList<Serializable>();
		// The query runs under the global system user context rather than a scoped one, and
		// returns only primary keys, not entities.
		PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		ptGlobal.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				DomainQuery dq = QueryUtils.createDomainQuery(inScopeEntity);
				gkeyList.addAll(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
			}
		});

		return gkeyList;
	}
}
