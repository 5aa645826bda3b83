/*
 * Clears trailing zero TEU values on chassis profiles, once for each operator scope. upgradeTask
 * first collects all Operator gkeys in the global system context. For each gkey it runs
 * doUpgradeForScope in a transaction under that operator's system user context, and copies the
 * messages from each run into one collector. doUpgrade throws, so upgradeTask is the path that
 * does the work.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.SystemRuntimeException;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.ChassisProfile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class RoadUpgradeAction302502 extends AbstractRoadUpgradeAction {

	@Override
	public Integer getBuildNumber() {
		return BUILD_NUMBER;
	}

	@Override
	public MessageCollector upgradeTask() {
		LOGGER.warn("Upgrade action " + getClassName() + " started");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();
		// Primary keys of every Operator entity, loaded in their own global-context transaction.
		List<Serializable> oprGkeyList = getScopeGkeys("Operator");
		for (Serializable oprGkey : oprGkeyList) {
			// Each operator gets its own PersistenceTemplate and transaction under that operator's
			// scope.
			PersistenceTemplate ptOperator = new PersistenceTemplate(ContextHelper.getSystemUserContextForScope(ScopeEnum.OPERATOR, oprGkey));
			MessageCollector mcScoped = ptOperator.invoke(new CarinaPersistenceCallback() {
				@Override
				protected void doInTransaction() {
					doUpgradeForScope();
				}
			});
			// Messages from each operator's run are appended in operator order.
			for(UserMessage um : mcScoped.getMessages()) {
				mc.appendMessage(um);
			}
		}
		LOGGER.warn("Upgrade action " + getClassName() + " finished");
		return mc;
	}

	private List<Serializable> getScopeGkeys(final String inScopeEntity) {
		// The list is final so the anonymous callback can fill it; it is returned after invoke
		// completes.
		final List<Serializable> gkeyList = new ArrayList<Serializable>();
		PersistenceTemplate ptGlobal = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		ptGlobal.invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				final DomainQuery dq = QueryUtils.createDomainQuery(inScopeEntity);
				// Only primary keys are fetched, not whole entities.
				gkeyList.addAll(Arrays.asList(HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq)));
			}
		});
		return gkeyList;
	}

	@Override
	public void doUpgrade() {
		// Always throws, because the work needs an operator context that only upgradeTask sets up.
		throw new SystemRuntimeException("Upgrade can only be called with operator context");
	}

	protected void doUpgradeForScope() {
		List<ChassisProfile> profiles = getChassisProfilesWithNullOrZeroChassisTeuValues();
		for (ChassisProfile profile : profiles) {
			// clear trailing zero TEU values, stopping at the highest non-zero one
			for (int i = 5; i > 0; i--) {
				// Example: slots 1 to 5 holding 2, 0, null, 0, 0. i=5 and i=4 are zero and
				// cleared, i=3 is null and skipped, i=2 is cleared, and i=1 is 2, which stops the
				// loop. The result is 2, null, null, null, null.
				Integer teu = profile.getChassisTeu(i);
				if (teu == null) {
					continue;
				}

				if (teu > 0) {
					break;
				}

				// Negative values neither stop the scan nor get cleared; the loop goes on to the
				// next lower slot.
				if (teu == 0) {
					updateChassisProfile(profile, i);
				}
			}
		}
	}

	/**
	 * Maps slot numbers 1 to 5 to their setter and sets that slot to null. Any other number is
	 * only logged.
	 */
	private static void updateChassisProfile(ChassisProfile inProfile, int inTeu) {
		switch (inTeu) {
			case 1:
				LOGGER.debug("Updating ChproChassis1Teu to null for " + inProfile.toString());
				inProfile.setChproChassis1Teu(null);
				break;
			case 2:
				LOGGER.debug("Updating ChproChassis2Teu to null for " + inProfile.toString());
				inProfile.setChproChassis2Teu(null);
				break;
			case 3:
				LOGGER.debug("Updating ChproChassis3Teu to null for " + inProfile.toString());
				inProfile.setChproChassis3Teu(null);
				break;
			case 4:
				LOGGER.debug("Updating ChproChassis4Teu to null for " + inProfile.toString());
				inProfile.setChproChassis4Teu(null);
				break;
			case 5:
				LOGGER.debug("Updating ChproChassis5Teu to null for " + inProfile.toString());
				inProfile.setChproChassis5Teu(null);
				break;
			default:
				LOGGER.error("No supported");
		}
	}

	private static List<ChassisProfile> getChassisProfilesWithNullOrZeroChassisTeuValues() {
		Disjunction disjunction = PredicateFactory.disjunction();
		// A profile is selected only if at least one slot equals 0. A profile whose slots are all
		// null or positive is not returned.
		disjunction.add(PredicateFactory.eq(RoadField.CHPRO_CHASSIS1_TEU, 0)).
				add(PredicateFactory.eq(RoadField.CHPRO_CHASSIS2_TEU, 0)).
				add(PredicateFactory.eq(RoadField.CHPRO_CHASSIS3_TEU, 0)).
				add(PredicateFactory.eq(RoadField.CHPRO_CHASSIS4_TEU, 0)).
				add(PredicateFactory.eq(RoadField.CHPRO_CHASSIS5_TEU, 0));
		DomainQuery query = QueryUtils.createDomainQuery("ChassisProfile").addDqPredicate(disjunction);
		return (List<ChassisProfile>) HibernateApi.getInstance().findEntitiesByDomainQuery(query);
	}

	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction302502.class);
	private static final Integer BUILD_NUMBER = 302502;
}
