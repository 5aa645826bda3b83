/*
 * Handles a detected truck load or unload for a unit's yard visit. It resolves the primary
 * equipment id and runs the road manager's load/unload handling in its own persistence transaction
 * as an XPS gate client. It then copies protected-yard-position messages from that transaction
 * onto the calling thread's message collector. A null visit or a missing equipment id is logged
 * and nothing else happens.
 */
package com.talbero.road.business.util;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.road.business.api.IXpsWorkInstructionInterceptor;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class XpsWorkInstructionInterceptor implements IXpsWorkInstructionInterceptor {

	public static final String BEAN_ID = "xpsWorkInstructionInterceptor";
	private final static Logger LOGGER = Logger.getLogger(XpsWorkInstructionInterceptor.class);

	protected RoadManager _roadMgr;

	public XpsWorkInstructionInterceptor() {
		// The road manager is looked up from the bean registry once per instance.
		_roadMgr = (RoadManager) Roastery.getBean("roadManager");
	}

	@Override
	public void moveDetected(final Entity inUyv, final Object inTranGkey, final boolean inIsUnloadTruck) {
		UnitYardVisit uyv = (UnitYardVisit) inUyv;
		if (uyv == null) {
			LOGGER.error("XpsGateMoveInteceptor: UnitYardVisit is null");
		} else {
			final String eqId = uyv.getUyvUfv().getPrimaryEqId();
			if (eqId == null) {
				LOGGER.error("XpsGateMoveInteceptor: Cannot get primary EqId for UYF with key " + uyv.getUyvGkey());
			} else {
				final Long tranGkey = (Long)inTranGkey;
				// The callback runs with the current thread's user context; messages raised inside
				// it come back in the returned collector rather than on the thread's own
				// collector.
				PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
				MessageCollector innerMessages = pt.invoke(new CarinaPersistenceCallback() {
	
					protected void doInTransaction() {
						_roadMgr.truckLoadOrUnloadDetected(tranGkey, eqId, inIsUnloadTruck, GateClientTypeEnum.XPS, null);
					}
				});
				try {
					// Only messages with the protected-yard-position key are forwarded, keeping
					// severity and parameters; all other inner messages are dropped.
					if(innerMessages!=null && innerMessages.containsMessage(InventoryPropertyKeys.UFV__PROTECTED_YARD_POSITION_TO_FROM)) {
						MessageCollector outerMessage = ContextHelper.getThreadMessageCollector();
						Iterator itr = innerMessages.getMessages().iterator();
						while (itr.hasNext()){
							UserMessage um = (UserMessage) itr.next();
							if(um.getMessageKey().equals(InventoryPropertyKeys.UFV__PROTECTED_YARD_POSITION_TO_FROM)) {
								outerMessage.appendMessage(um.getSeverity(), um.getMessageKey(), null, um.getParms());
							}
						}
					}
				}
				catch (Exception e) {
					// Failures while copying messages are logged and swallowed, so the load/unload
					// handling already done is not affected.
					LOGGER.error("WI Interception: could not record SEVERE Errors in Outer Message thread " + e.getLocalizedMessage(), e);
				}
			}
		}
	}
}
