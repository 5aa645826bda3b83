/*
 * Validates a stored gate configuration. For the gate configuration entity, it loads the record by
 * key and wraps it with a new message collector in a validator context. It then hands that context
 * and the injected validator list to the road manager bean, and returns the context's collector.
 */
package com.talbero.road.business.configuration;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorImpl;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.portal.configuration.IGateConfigurationBizFacade;

import java.io.Serializable;
import java.util.List;

public class GateConfigurationBizFacadeImpl implements IGateConfigurationBizFacade {

	@Override
	public MessageCollector validate(UserContext inUserContext, MessageCollector inOutMsgCollector, Serializable inGateConfigGkey, String inEntityName, FieldChanges inFcs) {
		GateConfigurationValidatorContext vContext = new GateConfigurationValidatorContext();
		// For any other entity name, nothing is loaded and no collector is set on the context, so
		// the method returns null.
		if ("GateConfiguration".equals(inEntityName)){
			GateConfiguration gateConfig = (GateConfiguration) HibernateApi.getInstance().get(GateConfiguration.class, inGateConfigGkey);
			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			vContext.setGateConfiguration(gateConfig);
			vContext.setMessageCollector(new MessageCollectorImpl());
			List<GateConfigurationValidator> gCValidators = getValidators();
			roadMgr.validateGateConfiguration(vContext, gCValidators);
		}
		return vContext.getMessageCollector();
	}

	public List<GateConfigurationValidator> getValidators() {
		return _validators;
	}

	public void setValidators(List<GateConfigurationValidator> inValidators) {
		_validators = inValidators;
	}


	/**
	 * Validators are set through the setter. The getter returns that same list reference, and a
	 * null list is passed on as is.
	 */
	private List<GateConfigurationValidator> _validators;
}
