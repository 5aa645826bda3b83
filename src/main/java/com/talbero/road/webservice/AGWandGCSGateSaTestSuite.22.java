package com.talbero.road.webservice;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.security.test.AuthenticationUtils;
import com.talbero.services.ServicesField;
import com.talbero.services.business.atoms.ServiceRuleTypeEnum;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.MockServiceable;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServiceTestUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import junit.framework.TestCase;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class AGWandGCSGateSaTestSuite extends BaseGateWebservice2TestCase {

  /**
   * Asserts on the stored transaction: with inHasHaz, at least one hazard item must exist, and
   * only the first item's UN number is compared. Without it, neither a hazard flag nor a hazard
   * record may be present.
   */
  private Long postTransaction(Long inTestKey, String inSubmitTran, boolean inHasHaz, final String inHazUnVal) {

    final Long finalTranGkey = submitTransaction(inTestKey, inSubmitTran);

    // Assertion failures inside the runnable reach the test only through throwIfError.
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        // Assert transaction created
        assertNotNull(finalTranGkey);
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, (Long)finalTranGkey);
        assertNotNull(tran);
        if(inHasHaz){
          assertTrue(tran.getTranIsHazard());
          assertNotNull(tran.getTranHaz());
          assertNotNull(tran.getTranHaz().getHzrdItems());
          assertNotNull(tran.getTranHaz().getHzrdItems().get(0));
          List hazItems = tran.getTranHaz().getHzrdItems();
          HazardItem item = (HazardItem) hazItems.get(0);
          assertNotNull(item);
          assertEquals("Hazards mismatch", inHazUnVal, item.getHzrdiUNnum());
        }else{
          assertFalse(tran.getTranIsHazard());
          assertNull(tran.getTranHaz());
        }
      }
    }).throwIfError();

    return finalTranGkey;
  }


  private void postStageDone(Long inTestKey, String inKeyName) {
    stageDone(getMessageXml(inTestKey, inKeyName) , TruckVisitStatusEnum.OK);
  }


  /**
   * The response must hold exactly one truck transaction. Its tran-key attribute is returned, read
   * in that element's own namespace.
   */
  private Long submitTransaction(Long inTestKey, String inMessageId) {
    Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inMessageId);
    assertEquals("gate-response", eResponse.getName());
    Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
    assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
    Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
    List<Element> transactions = eTransactions.getChildren("truck-transaction");
    assertEquals("Transaction count", 1, transactions.size());

    Element eTransaction = transactions.get(0);
    Namespace ns = eTransaction.getNamespace();
    return XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
  }

  /**
   * Each clean-up step runs in its own session, and throwIfError stops the sequence at the first
   * failure. A failed step leaves the later steps unrun.
   */
  private void cleanupData(Long inTestKey, final String[] inCtrIds) {
    // Clear transactions, truck visits and active units
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        clearExistingTransactions(inTestKey);
      }
    }).throwIfError();
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        clearExistingTruckVisit(inTestKey);
      }
    }).throwIfError();
    sessionForYard1111().invokeRunnable(new Runnable() {
      public void run() {
        clearActiveUnits(inCtrIds);
      }
    }).throwIfError();
  }

  private Long postCreateTv(Long inTestKey, String inMessageId) {
    String createTruckVisit = getMessageXml(inTestKey, inMessageId);
    Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
    assertEquals("gate-response", eResponse.getName());
    Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
    assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);

    Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
    // If the tv-key attribute is missing, Long.valueOf throws NumberFormatException rather than
    // returning null.
    return Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
  }

  private Long postAppointment(Long inTestKey, String inMessageId, String inDate, String inCtrId) {
    Long apptNbr = null;
    try {
      // String.replace swaps every occurrence of the %date% and %ctrId% placeholders, not just the
      // first.
      String appointment = getMessageXml(inTestKey, inMessageId).replace("%date%", inDate).replace("%ctrId%", inCtrId);
      Element eResponseAppt = invokeBasicWSOk(getUserContext(), _scopeIds, appointment);
      assertNotNull(eResponseAppt);
      Element eAppointmentResponse = eResponseAppt.getChild("create-appointment-response");
      assertNotNull(eAppointmentResponse);
      apptNbr = assertAppointmentNbr(eAppointmentResponse);
    } catch (Exception inException) {
      LOGGER.warn("Exception occurred while creating Appointment:" + inException);
    }
    return apptNbr;
  }

  private void applyHoldOnEq(Equipment inEquipment, String inEventtypeId, String inRule, String inFlagTypeId,
      SavedPredicate inSavedPredicate) {

    MetafieldId pathToGuardian = MetafieldIdFactory.valueOf("unitEquipmentStates");
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    EquipmentState equipmentState = EquipmentState.findEquipmentState(inEquipment, ContextHelper.getThreadOperator());
    EventType eventType = EventType.findOrCreateEventType(inEventtypeId, inEventtypeId, LogicalEntityEnum.EQ, null);
    new MockServiceable();

    FlagType flagType = ServiceTestUtils.findOrCreateFlagType(inFlagTypeId, inFlagTypeId, true, true,
        LogicalEntityEnum.EQ);

    // The saved predicate goes into the rule both here and through SRVRUL_FILTER below. The rule
    // is saved before the hold is applied, so the hold works against a persisted rule.
    ServiceRule serviceRule = ServiceRule.findOrCreateServiceRule(inRule, ServiceRuleTypeEnum.HOLD_ON_GUARDIAN,
        inSavedPredicate, pathToGuardian, eventType, flagType, null);

    serviceRule.setFieldValue(ServicesField.SRVRUL_FILTER, inSavedPredicate);
    _hibernateApi.save(serviceRule);

    try {
      sm.applyHold(inFlagTypeId, equipmentState, null, "ref", null);
    } catch (BizViolation inBizViolation) {
      // A BizViolation from applying the hold fails the test instead of propagating.
      fail("problem when trying to add flag" + inBizViolation);
    }
  }

  private void releaseHoldOnEq(final String inCtrId, final String inFlagTypeId, final String inReference) {

    sessionForYard1111().invokeRunnable(new Runnable() {
      @Override
      public void run() {
        try {
          ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
          Equipment eq1 = Equipment.findEquipment(inCtrId);
          EquipmentState equipmentState = EquipmentState.findEquipmentState(eq1, ContextHelper.getThreadOperator());
          // The hold is lifted by granting a permission on the same flag type against the
          // equipment state. The reference is passed through unchanged.
          sm.applyPermission(inFlagTypeId, equipmentState, null, inReference, null);
        } catch (BizViolation inBizViolation) {
          fail("problem when trying to veto flag");
        }
      }
    }).throwIfError();

  }

  private void createLanesAndConsoles(Gate inGate) {
    GateLane lane = GateLane.findOrCreateLane(_pregateLane1.getLaneId(), GateLaneClassEnum.IN, inGate);
    assertNotNull(lane);

    Console cons = Console.findOrCreateConsole(_console1);
    assertNotNull(cons);
    // The console's lane selection is cleared, so a run starts with no lane chosen.
    cons.updateHwLaneSelected(null);
    cons.updateHwconsoleIdExternal(_console1);
    GateConsole gc = GateConsole.findGateConsole(cons.getHwGkey(), inGate.getGateGkey());
    // The gate-console link is created only when absent, so repeated setup does not add a second
    // link.
    if (gc == null) {
      gc = GateConsole.createGateConsole(cons, inGate);
    }
    ((ArgoUserContext) Objects.requireNonNull(ContextHelper.getThreadUserContext())).setConsoleGkey(cons.getPrimaryKey());
  }

  /**
   * The stage id is read in its own transaction and handed out through a one-element array,
   * because the anonymous callback cannot assign a local variable of this method.
   */
  private void proceedToNextStage(final Serializable inTranGkey, final Long inTvGkey) {
    final String[] stageId = new String[1];
    sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        TestCase.assertNotNull(tran.getStage());
        stageId[0] = tran.getStage().getId();
      }
    });

    BizRequest req = new BizRequest(getUserContext());
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, inTvGkey);
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId[0]);
    req.setParameter(RoadField.GATE_ID.getFieldId(), "AGW-M");
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);

    // The request names the stage the transaction is in now, so the read above must finish before
    // this submit.
    RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");

  }

  private void proceedToTrouble(final Serializable inTranGkey, final Long inTvGkey) {
    final String[] stageId = new String[1];
    // Unlike proceedToNextStage, the trouble tasks run inside the same transaction that reads the
    // stage.
    sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        TestCase.assertNotNull(tran.getStage());
        stageId[0] = tran.getStage().getId();
        IRoadBizFacade roadBizFacade = (IRoadBizFacade) PortalApplicationContext.getBean("roadBizFacade");
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        roadBizFacade.executeTruckVisitTroubleTasks(AGWandGCSGateSaTestSuite.this.getUserContext(), mc, "AGW-M", (Long) inTvGkey, stageId[0], GateClientTypeEnum.CLERK);
      }
    });
  }

  private static final Logger LOGGER = Logger.getLogger(AGWandGCSGateSaTestSuite.class);

  // ////////////////////////////////////////////////////////////////////////////////
  // // Override functions
  // ////////////////////////////////////////////////////////////////////////////////
  // /////////////////////////

  @Override
  protected String getPrefix() {
    return "AGW";
  }

  @Override
  protected List<String> getExpectedStageIds() {
    // Stage ids are listed in the order a transaction moves through them.
    List<String> expectedStageIds = new ArrayList<String>();
    expectedStageIds.add("A-Check-M");
    expectedStageIds.add("Gate Out-M");

    return expectedStageIds;
  }

  protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId,
      String inTruckingCompany) {
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
    TruckDriver td = TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
    return td;
  }

  protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
    TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
    Truck t = Truck.findOrCreate(inTruckLic, inTruckId, null, null, null, tc);
    return t;
  }

  @Override
  public void createGate() {
  }


  @Override
  protected void configSettings() {
  }

  private List<Element> _messageSetList;

  @Override
  protected String getApiMessagesFilename() {
    return "AGW-M-GCS-messages.xml";
  }

  @Override
  protected List<Element> getMessages(String inSetId) {
    // get messages
    Element eMessageSet = null;
    // No break is used, so if several sets share an id, the last one wins.
    for (Element eSet : _messageSetList) {
      if (inSetId.equals(eSet.getAttributeValue("id"))) {
        eMessageSet = eSet;
      }
    }
    // A set id that is not in the loaded messages fails the test here instead of causing a
    // NullPointerException on the next line.
    assertNotNull("Message set " + inSetId + " not found", eMessageSet);
    return eMessageSet.getChildren("sample");
  }

  @Override
  protected void createAppointmentTimeSlots() {
    createDefaultAppointmentTimeSlots("AGW_RULE_SET", "AGW_GAPPT_RULE", "AGW_TVAPPT_RULE");
  }

  private String _console1 = "CON01";
  private GateLane _pregateLane1;

  @Override
  public UserContext getAdminUserContextAtYrd1111() {
    // Hibernate is opened only long enough to ensure the user exists. The context is authenticated
    // at yard scope and returned after the session ends.
    initializeTestScopes();
    startHibernateWithGlobalUser();
    ArgoUser.findOrCreateArgoUser("admin", "admin", "agw", "test");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext
        .getBean("userContextProvider");
    N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
    ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
    UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("admin", "admin", scopeCoordinates);
    endHibernate();
    
    return userContext;
  }
  
  /**
   * Same as the yard 1111 variant, but with a separate user scoped to yard 1121.
   */
  public UserContext getAdminUserContextAtYrd1121() {
    initializeTestScopes();
    startHibernateWithGlobalUser();
    ArgoUser.findOrCreateArgoUser("gcs2test", "gcs2test", "gcs2", "test");
    ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext
        .getBean("userContextProvider");
    N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
    ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1121().getYrdGkey());
    UserContext userContext = AuthenticationUtils.getAuthenticatedUserContext("gcs2test", "gcs2test", scopeCoordinates);
    endHibernate();
    
    return userContext;
  }



}
