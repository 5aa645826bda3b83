/*
 * On SQL Server and MySQL only, makes road_hardware_devices.reference_set nullable and then
 * assigns a complex to every console and printer. The complex comes from the facility of the first
 * gate the query returns. The assignment runs inside a persistence callback with the system user
 * context. Other database types, or a null helper, return an empty collector and change nothing.
 */
package com.talbero.road.upgrade.actions;

import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.DatabaseType;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.upgrade.AbstractUpgradeAction;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

import java.util.List;

import org.apache.log4j.Logger;

public class RoadUpgradeAction56 extends AbstractUpgradeAction {
	public Integer getBuildNumber() {
		return _buildNumber;
	}


	public MessageCollector upgradeTask() {
		MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
		// The null check on _dbHelper comes before the type calls, so a missing helper skips the
		// whole step.
		if ((null != _dbHelper) && ((_dbHelper.databaseType() == DatabaseType.SQLSERVER) || (_dbHelper.databaseType() == DatabaseType.MYSQL))) {
			LOGGER.info("Making a column nullable on SQL Server or MySql Server");
			try {
				_dbHelper.makeColumnNullable("road_hardware_devices", "reference_set");
				// On success, the collector from the callback replaces the empty one. If either
				// call throws a BizFailure, the assignment never happens and the failure is
				// registered in the original collector.
				messageCollector = populateComplexToExistingData();
			} catch (BizFailure e) {
				messageCollector.registerExceptions(e);
			}
		}
		return messageCollector;
	}

	private MessageCollector populateComplexToExistingData() {
		PersistenceTemplate cb = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
		MessageCollector messageCollector = (MessageCollector) cb.invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				DomainQuery dqGate = QueryUtils.createDomainQuery("Gate");
				DomainQuery dqConsole = QueryUtils.createDomainQuery("Console");
				DomainQuery dqPrinter = QueryUtils.createDomainQuery("Printer");
				List gates = HibernateApi.getInstance().findEntitiesByDomainQuery(dqGate);
				// With no gates there is no complex to copy, so consoles and printers keep their
				// current values.
				if (gates.size() == 0) {
					return;
				}
				// Only the first gate counts. For example, if two gates sit on facilities of
				// complexes A and B and the query returns B's gate first, every console and
				// printer gets B.
				Gate gate = (Gate) gates.get(0);
				Complex cpx = gate.getGateFacility().getFcyComplex();

				List consoles = HibernateApi.getInstance().findEntitiesByDomainQuery(dqConsole);
				if (consoles.size() > 0) {
					for (int i = 0; i < consoles.size(); i++) {
						Console console = (Console) consoles.get(i);
						console.setHwComplex(cpx);
					}
				}
				List printers = HibernateApi.getInstance().findEntitiesByDomainQuery(dqPrinter);
				if (printers.size() > 0) {
					for (int i = 0; i < printers.size(); i++) {
						Printer printer = (Printer) printers.get(i);
						printer.setHwComplex(cpx);
					}
				}
			}
		});
		return messageCollector;

	}

	private Integer _buildNumber = new Integer(56);
	private static final Logger LOGGER = Logger.getLogger(RoadUpgradeAction56.class);
}
