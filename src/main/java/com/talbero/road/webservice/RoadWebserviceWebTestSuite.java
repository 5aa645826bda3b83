/*
 * Integration tests that call the road SOAP service over HTTP at localhost, on the port from the
 * configuration bean, logged in as admin/admin. setUp prepares reference data in separate
 * sessions: default gates, a fresh preadvised unit for CTR0011, an organization, a line-operator
 * biz unit and a line operator, whose gkey is kept for submitTransaction. TestSuite(Class) runs
 * only public methods named test..., which here is testKioskGate alone. The other service methods
 * run only when called directly. They share the static TV_ID and TRAN_ID, so createTruckVisit and
 * submitTransaction must run before the methods that read those ids.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MasterBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BaseConfigurationProperties;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.RoadWSFacadeImpl;
import com.talbero.road.webservice.types.v1_0.ContainerResponseWSType;
import com.talbero.road.webservice.types.v1_0.CreateTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.DeliveryOrderItemLovResponseWSType;
import com.talbero.road.webservice.types.v1_0.MessageType;
import com.talbero.road.webservice.types.v1_0.ReadTruckVisitResponseWSType;
import com.talbero.road.webservice.types.v1_0.ResponseType;
import com.talbero.road.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.SubmitTransactionResponseWSType;
import com.talbero.road.webservice.types.v1_0.TruckTransactionRequestWSType;
import com.talbero.road.webservice.types.v1_0.TruckingCompanyLovResponseWSType;
import com.talbero.security.business.organization.Organization;
import com.talbero.www.services.roadservice.RoadService;
import com.talbero.www.services.roadservice.RoadServiceLocator;
import com.talbero.www.services.roadservice.RoadServicePort;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import javax.xml.rpc.Stub;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Logger;

/**
 * Integration test for the Road web services.
 */
@SuppressWarnings({
                          "ToArray",
                          "OverlyBroadCatchBlock",
                          "CallToPrintStackTrace"
                  })
public class RoadWebserviceWebTestSuite extends AbstractInventoryTestCase {

	private static final String CONFIGURATION_PROPERTIES = "ConfigurationProperties";
	// Looked up when the class loads, so the Roastery bean context must already exist before this
	// class is first used.
	private static final BaseConfigurationProperties BC = (BaseConfigurationProperties) Roastery.getBean(CONFIGURATION_PROPERTIES);
	private static final String ROAD_SERVICE_URL = "http://localhost:" + BC.getPort() + "/apex/services/roadservice";
	private static final Logger LOGGER = Logger.getLogger(RoadWebserviceWebTestSuite.class);
	private static final String CTR_NBR = "0011";
  private static final String DRIVER_ID = "D2183546";
  private static final String TRK_LIC_NBR = "TRKLICNBR009";
  private static final String SUB_TYPE = "RM";
	// Static and mutable: each defaults to 2 until createTruckVisit or submitTransaction replaces
	// it, and the new value stays for later methods in the same JVM.
	private static long TV_ID = 2;
	private static long TRAN_ID = 2;

  // Set by createLineOperator and sent as the line id in submitTransaction. A null here is
  // concatenated into the string "null".
  private Long _lineGkey;
	private Organization _org;
	private MasterBizUnit _mBiz;
	private LineOperator _lineO;

	public RoadWebserviceWebTestSuite(String inS) {
		super(inS);
	}

  @Override
  protected void setUp() throws Exception {
	  // Order matters: createMasterBizUnit needs _org from createOrganization, and
	  // createLineOperator runs last to fill _lineGkey.
	  super.setUp();
	    createGate();
		createPreadvisedRoadUnit();
		createOrganization();
		createMasterBizUnit();
		createLineOperator();
  }

   private void createGate() {
	  // Creates the default gates in a session at yard 1111; the service calls later use gate
	  // "MG".
	  startHibernateAtYard1111();
	  RoadTestDataManager rtm = RoadTestDataManager.getInstance();
	  rtm.createDefaultGates();
	  endHibernate();

  }

	public void createPreadvisedRoadUnit() {
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		startHibernateWithUser(getTestUserContextAtYrd1111());
		Container ctr = null;
		try {
			ctr = Container.findOrCreateContainer("CTR0011", "2200", DataSourceEnum.TESTING);
			UnitFinder finder = (UnitFinder) Roastery.getBean("unitFinder");
			// Any active unit for CTR0011 is purged first, so every run starts from a newly
			// created preadvised road unit rather than one left by an earlier run.
			Unit unit = finder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			if (unit != null) {
				unitMgr.purgeUnit(unit);
			}
			findOrCreatePreadvisedRoadUnit(ctr);
		} catch (BizViolation bv) {
			// failOnException ends the test here, and endHibernate below is not reached on that
			// path.
			failOnException("", bv);
		}
		endHibernate();
	}

	private void createOrganization() {
		startHibernateWithUser(getTestUserContextAtYrd1111());
		_org = Organization.findOrCreateOrganization("kskO", "Kiosk", "CO");
		endHibernate();
	}

	private void createMasterBizUnit() {
		startHibernateWithUser(getTestUserContextAtYrd1111());
		// Creates biz unit KSKL with role LINEOP under the organization from createOrganization.
		_mBiz = createBizUnit("KSKL", BizRoleEnum.LINEOP, _org);
		endHibernate();
	}

	private void createLineOperator() {
		startHibernateWithUser(getTestUserContextAtYrd1111());
		_lineO = LineOperator.findOrCreateLineOperator("KSKL");
		endHibernate();
    // Read after the session has closed; _lineGkey stays null when no line operator was returned.
    _lineGkey = _lineO != null ? (Long) _lineO.getPrimaryKey() : null;
	}

	protected MasterBizUnit createBizUnit(String inId, BizRoleEnum inRole, Organization inOrg) {
		startHibernateWithUser(getTestUserContextAtYrd1111());
		// Loads the organization by gkey in the session opened here, so the biz unit is created
		// against that instance and not against the one returned by createOrganization's earlier
		// session.
		inOrg = (Organization) _hibernateApi.load(Organization.class, inOrg.getOrgGkey());

		MasterBizUnit bud = MasterBizUnit.findOrCreateBizUnit(inId, inRole, inOrg);
		endHibernate();
		return bud;
	}

	public void testKioskGate() {
		// Always passes; its value is that setUp, and with it all the data creation, runs.
		assertTrue(true);
	}

	/**
	 * test resolveContainer webservice method
	 */
	public void resolveContainer() {
		try {
			RoadService service = new RoadServiceLocator();
			RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

			((Stub) port)._setProperty("javax.xml.rpc.security.auth.username", "admin");
			((Stub) port)._setProperty("javax.xml.rpc.security.auth.password", "admin");

			// Queries subtype "RM", number "0011", with FALSE as the last flag. Only a non-null
			// response is required; its status is not checked.
			ContainerResponseWSType ctrResponseWSType = port.resolveContainer(getScopeCoordinates(), "RM", "0011", Boolean.FALSE);
			assertNotNull("Unable to retrieve Container with ame='0011' via a webservice request", ctrResponseWSType);
		} catch (Throwable throwable) {
			fail("resolveContainer received the following unexpected error: " + throwable);
		}
	}

	/**
	 * test readTruckVisit webservice method
	 */
	public void readTruckVisit() {
		try {
			RoadService service = new RoadServiceLocator();
			RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

			((Stub) port)._setProperty(
					"javax.xml.rpc.security.auth.username", "admin");
			((Stub) port)._setProperty(
					"javax.xml.rpc.security.auth.password", "admin");

			ReadTruckVisitResponseWSType rtvResponseWSType =
					port.readTruckVisit(getScopeCoordinates(), TV_ID);
			assertNotNull("Unable to retrieve Truck visit with ID \'" + TV_ID
						  + "\' via a webservice request", rtvResponseWSType);
		} catch (Throwable throwable) {
			fail("resolveContainer received the following unexpected error: " + throwable);
		}
	}

  public void createTruckVisit() {
	  CreateTruckVisitResponseWSType ctvResponseWSType = null;
	  try {
		  RoadService service = new RoadServiceLocator();
		  RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.username", "admin");
		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.password", "admin");

		  // Creates the visit at gate "MG" for driver D2108546, with the remaining arguments null.
		  ctvResponseWSType = port.createTruckVisit(getScopeCoordinates(), "MG", "D2108546", null, null, null, null);
		  // Any status other than "0" fails the test with every collector message, one per line.
		  // That fail() is caught below and reported again as a full stack trace.
		  if (!"0".equals(ctvResponseWSType.getCommonResponse().getStatus())) {
			  MessageType[] msgs = ctvResponseWSType.getCommonResponse().getMessageCollector().getMessages();
			  StringBuilder msg = new StringBuilder();
			  for (MessageType m : msgs) {
				  msg.append(m.getMessage()).append('\n');
			  }
			  fail("Unable to Create Truck visit with Driver ID D2108546 via a webservice request\n" + msg);
		  }
		  // Stores the new visit id for the later read, cancel, stage-done and submit calls.
		  TV_ID = ctvResponseWSType.getTruckVisitId();
	  } catch (Throwable throwable) {
		  fail(ExceptionUtils.getFullStackTrace(throwable));
	  }
  }

  public void cancelTruckVisit() {

	  try {
		  RoadService service = new RoadServiceLocator();
		  RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.username", "admin");
		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.password", "admin");

		  // Cancels the visit named by TV_ID and requires status "0"; a mismatch is caught as a
		  // Throwable and reported through fail().
		  ResponseType cancelResponseWSType = port.cancelTruckVisit(getScopeCoordinates(), TV_ID);
		  assertEquals("Unable to Cancel Truck visit with Driver ID D2108546 via a webservice request",
				  "0", cancelResponseWSType.getStatus());
	  } catch (Throwable throwable) {
		  fail("cancelTruckVisit failed error: " + throwable);
	  }
  }

  public void cancelTruckTransaction() {

	  try {
		  RoadService service = new RoadServiceLocator();
		  RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.username", "admin");
		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.password", "admin");

		  // TRAN_ID holds the id returned by the last submitTransaction that had one, or 2 by
		  // default.
		  ResponseType cancelResponseWSType = port.cancelTruckTransaction(getScopeCoordinates(), TRAN_ID);
		  assertEquals("Unable to Cancel Truck Transaction with ID " + TRAN_ID + " via a webservice request",
				  "0", cancelResponseWSType.getStatus());
	  } catch (Throwable throwable) {
		  fail("cancelTruckTransaction failed error: " + throwable);
	  }

  }

  /**
	 * test truckingCompanyLov webservice method
	 */
	public void truckingCompanyLov() {
		try {
			RoadService service = new RoadServiceLocator();
			RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

			((Stub) port)._setProperty(
					"javax.xml.rpc.security.auth.username", "admin");
			((Stub) port)._setProperty(
					"javax.xml.rpc.security.auth.password", "admin");

			// Looks up trucking companies with D2183546 as the first argument after the scope and
			// nulls for the rest; passes only on status "0".
			TruckingCompanyLovResponseWSType trkLovResponseWSType = port.truckingCompanyLov(getScopeCoordinates(), "D2183546", null, null, null);
			assertEquals("Unable to query truckingCompamnyLov via webservice request",
			             "0", trkLovResponseWSType.getCommonResponse().getStatus());
		} catch (Throwable throwable) {
			fail("truckingCompamnyLov received the following unexpected error: " + throwable);
		}
	}

	/**
	 * test DeliveryOrderItemLov webservice method
	 */
	public void deliveryOrderItemLov() {
		try {
			RoadService service = new RoadServiceLocator();
			RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));

			((Stub) port)._setProperty(
					"javax.xml.rpc.security.auth.username", "admin");
			((Stub) port)._setProperty(
					"javax.xml.rpc.security.auth.password", "admin");

			// Queries delivery order items with "NZE" and "NOM40" and FALSE as the last flag;
			// passes only on status "0".
			DeliveryOrderItemLovResponseWSType edoiLovResponseWSType = port.deliveryOrderItemLov(getScopeCoordinates(), "NZE", "NOM40", null, Boolean.FALSE);
			assertEquals("Unable to query deliveryOrderItemLov via webservice request",
			             "0", edoiLovResponseWSType.getCommonResponse().getStatus());
		} catch (Throwable throwable) {
			fail("deliveryOrderItemLov received the following unexpected error: " + throwable);
		}
	}

	/**
	 * test DeliveryOrderItemLov through the road webservice facade
	 */
  public void deliveryOrderItemLovFacade() {
      // Calls the facade bean in-process inside a Hibernate session, with no HTTP. The facade
      // fills the response object passed in, nothing is asserted, and the method fails only if the
      // call throws.
      UserContext user = getTestUserContext();
      startHibernateWithUser(user);
      RoadWSFacadeImpl roadWS = (RoadWSFacadeImpl) Roastery.getBean("roadWSFacade");
      DeliveryOrderItemLovResponseWSType eqoiResponse = new DeliveryOrderItemLovResponseWSType();
      roadWS.deliveryOrderItemLov(user, "ACME", null, null, false, eqoiResponse);
      endHibernate();
	}

  public void submitStageDone() {

	  try {
		  RoadService service = new RoadServiceLocator();
		  RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));
		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.username", "admin");
		  ((Stub) port)._setProperty(
				  "javax.xml.rpc.security.auth.password", "admin");

		  // Marks stage "kiosk" of gate "MG" done for visit TV_ID; passes only on status "0".
		  ResponseType submitStageDoneRes = port.submitStageDone(getScopeCoordinates(), TV_ID, "MG", "kiosk");
		  assertEquals("Unable to Submit STage Done webservice request", "0", submitStageDoneRes.getStatus());
	  } catch (Throwable throwable) {
		  fail("submitStageDone received the following unexpected error: " + throwable);
	  }

  }


  public void submitTransaction() {

	  try {
      RoadService service = new RoadServiceLocator();
      RoadServicePort port = service.getRoadServicePort(new URL(ROAD_SERVICE_URL));
      ((Stub) port)._setProperty(
              "javax.xml.rpc.security.auth.username", "admin");
      ((Stub) port)._setProperty(
              "javax.xml.rpc.security.auth.password", "admin");

      // Builds an RM transaction at stage "kiosk" of gate "MG" for visit TV_ID, carrying container
      // CTR0011 of type 2200, the line gkey as a string, trucking company ACME and a note.
      SubmitTransactionRequestWSType request = new SubmitTransactionRequestWSType();
      request.setGateId("MG");
      request.setStageId("kiosk");
      request.setTranWSType(SUB_TYPE);
      request.setTruckVisitId(TV_ID);

      TruckTransactionRequestWSType reqWSType = new TruckTransactionRequestWSType();
      reqWSType.setCtrNbr("CTR0011");
      reqWSType.setCtrTypeId("2200");
      reqWSType.setLineId(_lineGkey + "");
      reqWSType.setTruckingCompanyId("ACME");
      reqWSType.setTranNotes("QAPOS#123");

      request.setTruckTransaction(reqWSType);

      SubmitTransactionResponseWSType submitTranRes = port.submitTransaction(getScopeCoordinates(), request);
      // TRAN_ID changes only when the response carries a transaction id; otherwise the earlier
      // value or the default 2 stays.
      if (submitTranRes != null && submitTranRes.getTruckTransactionWSType().getTranId() != null) {
			  TRAN_ID = submitTranRes.getTruckTransactionWSType().getTranId();
		  }
      Set<String> expectedMsgLevel = new HashSet<String>(2);
      expectedMsgLevel.add("0"); // severity level 0 is fine
      expectedMsgLevel.add("2"); // severity level 2 is also acceptable
      // The status is compared as a string, so a status of "1" or "3" fails the assertion.
      String status = submitTranRes.getCommonResponse().getStatus();
      assertTrue("Unable to submitTransaction via a webservice request, encountered message with severity level: " + status,
                 expectedMsgLevel.contains(status));
	  } catch (Throwable throwable) {
		  LOGGER.error(throwable);
		  fail("submitTransaction received the following unexpected error: " + throwable);
	  }

  }

  public static Test suite() {
		return new TestSuite(RoadWebserviceWebTestSuite.class);
	}

	/** Runs the suite. */
	public static void main(String[] inArgs) {
		TestRunner.run(suite());
	}

	public ScopeCoordinateIdsWsType getScopeCoordinates() {
		// Every service call passes these same scope ids: operator OPR1, complex CPX11, facility
		// FCY111 and yard YRD1111.
		ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
		scopeCoordinates.setOperatorId("OPR1");
		scopeCoordinates.setComplexId("CPX11");
		scopeCoordinates.setFacilityId("FCY111");
		scopeCoordinates.setYardId("YRD1111");
		return scopeCoordinates;
	}
}
