/*
 * Integration tests that import a gate configuration from an XML file on the classpath, find it by
 * id and request validation on it. Each test then asserts that one severe message key is present.
 * One test expects the missing form field message, and the other expects the missing dependent
 * task message.
 */
package com.talbero.road.business.configuration.validator;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.presentation.RoadDelegate;

import java.io.Serializable;

public class GateConfigMandatoryFieldsValidatorSaTestSuite extends BaseArgoTestCase {

	public GateConfigMandatoryFieldsValidatorSaTestSuite(String inS) {
		super(inS);
	}

	public void testIfMandatoryFldsAdded() {
		String gateConfigFileName = "TestMFValidator.xml";
		importGateConfig(gateConfigFileName);

		// The lookup runs in its own session at the test yard. Only the serializable key leaves
		// that session, and validation is then requested with a separate user context.
		startHibernateAtYard1111();
		GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(TEST_MANDATORY_FLDS_VALIDATOR);
		assertNotNull("Gate Config does not exist.", gateConfig);
		Serializable gateConfigGkey = gateConfig.getGateConfigGkey();
		endHibernate();

		FieldChanges fcs = new FieldChanges();
		UserContext usrContext = getTestUserContextAtYrd1111();
		// The entity name equals the string that GateConfigurationBizFacadeImpl.validate checks
		// before it runs any validators.
		BizResponse bizResponse = RoadDelegate.validateGateConfiguration(usrContext , gateConfigGkey, fcs, "GateConfiguration");
		assertTrue(bizResponse.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__FIELD_MISSING_IN_GATE_FORM));
	}

	public void testBizTaskDependencyValidator() {
		String gateConfigFileName = "TestTaskDependencyValidator.xml";
		importGateConfig(gateConfigFileName);

		startHibernateAtYard1111();
		GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(TEST_TASK_DEPENDENCY_VALIDATOR);
		assertNotNull("Gate Config does not exist.", gateConfig);
		Serializable gateConfigGkey = gateConfig.getGateConfigGkey();
		endHibernate();

		FieldChanges fcs = new FieldChanges();
		UserContext usrContext = getTestUserContextAtYrd1111();
		BizResponse bizResponse = RoadDelegate.validateGateConfiguration(usrContext , gateConfigGkey, fcs, "GateConfiguration");
		assertTrue(bizResponse.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DEPENDENT_TASK_NOT_INCLUDED));
	}

	/**
	 * Reads the named file as a string and passes it as the configuration XML field change. The
	 * test fails if the import request fails.
	 */
	private void importGateConfig(String inGateConfigFileName) {
		String configFile = loadFileAsStringFromClasspath(inGateConfigFileName);
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML, configFile);
		BizResponse bizResponse = RoadDelegate.importGateConfiguration(getTestUserContextAtYrd1111(), fcs, "GateConfiguration");
		assertFalse(bizResponse.hasRequestFailed());
	}

	/**
	 * These ids must be found by findGateConfigurationById after import, or assertNotNull fails.
	 */
	private static final String TEST_MANDATORY_FLDS_VALIDATOR = "TESTMFV";
	private static final String TEST_TASK_DEPENDENCY_VALIDATOR = "TESTBTDV";
}
