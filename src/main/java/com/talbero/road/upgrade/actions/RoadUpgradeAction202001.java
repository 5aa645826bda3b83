/*
 * Backfills the end slack time of every appointment quota rule that lacks one with that rule's
 * start slack time. The work runs inside a system-user persistence transaction. The build number
 * is parsed from the class's own simple name.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;

import java.util.List;

import org.apache.log4j.Logger;

public class RoadUpgradeAction202001 extends AbstractUpgradeAction{

	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction202001.class);

	public Integer getBuildNumber() {
		// Takes the digits after "UpgradeAction" in the simple name. For example,
		// "RoadUpgradeAction202001" has "UpgradeAction" at index 4, giving 4 + 13 = 17, so
		// substring(17) is "202001". Any class name without digits after that marker would fail in
		// Integer.valueOf.
		int buildNbrPos = getClassName().indexOf("UpgradeAction") + "UpgradeAction".length();
		return Integer.valueOf(getClassName().substring(buildNbrPos));
	}

	@Override
	public MessageCollector upgradeTask() {
		LOGGER.warn("Starting " + getClassName());

		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

		MessageCollector messageCollector = cb.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				// Selects only rules whose end slack time is null, so rules that already have a
				// value are left alone.
				DomainQuery apptRulesDq = QueryUtils.createDomainQuery("AppointmentQuotaRule").addDqPredicate(
						PredicateFactory.isNull(RoadApptsField.ARULE_END_SLACK_TIME_MIN));

				List<AppointmentQuotaRule> apptQuotaRules = Roastery.getHibernateApi().findEntitiesByDomainQuery(apptRulesDq);

				for (AppointmentQuotaRule rule : apptQuotaRules) {

					// Sets the field on the loaded entity in place; no explicit save call is made
					// here.
					rule.setFieldValue(RoadApptsField.ARULE_END_SLACK_TIME_MIN, rule.getAruleStartSlackTimeMin());
				}
			}
		});


		LOGGER.warn(getClassName() + " finished");
		return messageCollector;
	}

	private String getClassName() {
		// Strips the package prefix. For example,
		// "com.talbero.road.upgrade.actions.RoadUpgradeAction202001" becomes
		// "RoadUpgradeAction202001".
		return this.getClass().getName().substring(this.getClass().getName().lastIndexOf('.') + 1);
	}

}
