/*
 * Tests that errors raised by gate business tasks can be overridden. Each test builds its own
 * container, chassis and trucking company with unique ids and sets a transaction so that a chosen
 * task rejects it. It asserts the expected error message, then saves again with override turned on
 * and checks that the message is gone. setUp registers an override privilege named
 * TASK_<taskId>_OVERRIDE for each overridable gate task, and one test grants such a privilege
 * through a role. The helpers at the bottom create the yard unit, register the privileges and fill
 * in task parameters.
 */
package com.talbero.road.business;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TrkcStatusEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.security.authorization.IMutablePrivilege;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.authorization.PrivilegeFactory;
import com.talbero.security.authorization.securable.ISecuredObjectManager;
import com.talbero.security.authorization.securable.loader.SecuredActionElement;
import com.talbero.security.business.privilege.IPrivilegeManagerMutator;
import com.talbero.security.license.feature.FeatureIdFactory;
import com.talbero.security.license.feature.IFeatureId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.testng.annotations.BeforeTest;

public class OverridableBusinessTaskSaTestSuite extends BaseMatsonTaskTestCase {

  /**
   * Given fresh unique values on every setUp and passed by getDE, getRM and getRC, so visits from
   * separate tests do not share these values.
   */
  private String _drvName;
  private String _drvLNbr;
  /**
   * Prefix and suffix around a task id, giving override privilege names such as
   * TASK_RejectTruckingCompanyNoLineAgreement_OVERRIDE, the name granted in
   * testOverrideBizTaskErrorsByPrivilege.
   */
  private static final String TASK = "TASK_";
  private static final String OVERRIDE = "_OVERRIDE";

  public OverridableBusinessTaskSaTestSuite(final String inS) {
    super(inS);
  }

  public static Test suite() {
    return new TestSuite(OverridableBusinessTaskSaTestSuite.class);
  }


  @Override
  @BeforeTest
  protected void setUp() throws Exception {
    super.setUp();
    // The flag only skips the loop. createOverridableTaskPrivilege also returns early for a
    // privilege that is already registered, so running the loop again only repeats lookups.
    if (!_taskBasedPrivilegesCreated) {
      createTaskBasedPrivileges();
    }
    _drvName = getUniqueId("DCN", 3);
    _drvLNbr = getUniqueId("DL", 4);
  }

  @org.testng.annotations.Test
  public void testOverrideBizTaskErrors() {
    String ctrId = getUniqueId("TRTU", 7);
    String chsId = getUniqueId("CHSU", 7);
    String trkcId = getUniqueId("TRDU", 3);
    UserContext uc = getTestUserContextAtYrd1111();
    createYardBornEmptyUnit(ctrId, chsId, uc, UnitCategoryEnum.EXPORT);
    Serializable trkcGkey = createNonMatTruckingCompany(trkcId, uc);

    // Runs before the new DE is built, for the same container id just created.
    cancelTransaction(ctrId, TranSubTypeEnum.DE);

    startHibernateAtYard1111();//delete the container
    Container ctr = Container.findContainer(ctrId);
    ArgoUtils.carefulDelete(ctr);
    endHibernate();

    TestDE de = getDE(trkcId, new PersistenceTemplate(uc));
    // Only the no-line-agreement task is added, so the first save must fail with its message.
    de.includeTask(REJECT_TRUCKING_COMPANY_NO_LINE_AGREEMENT);
    de.setCtrNbr(ctrId).setOwnChassis().save();
    assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT);
    // The second save turns on override errors and sets the trucking company. The test checks only
    // that the line-agreement message is absent, not that the save fully succeeds.
    de.setOverrideErrors().setTruckingCompany(trkcGkey).save();
    assertFalse(de.getResponse().containsMessage(RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT));
  }

  @org.testng.annotations.Test
  public void testOverrideBizTaskErrorsByPrivilege() {
    String ctrId = getUniqueId("TRTU", 7);
    String chsId = getUniqueId("CHSU", 7);
    String trkcId = getUniqueId("TRDU", 3);
    // Fixed ids, so purgeUserAndRole runs first to let a rerun create them again.
    String userId = "overrideuser";
    String roleId = "CAN_OVERRIDE";
    //First remove the user and role if already present
    purgeUserAndRole(userId, roleId);
    Serializable userGkey = createUser(userId);
    // The role holds only the override privilege for the line-agreement task, not one for the
    // receive-only check.
    Serializable roleGkey = createRole(roleId, new String[]{"TASK_RejectTruckingCompanyNoLineAgreement_OVERRIDE"});
    assignRole(userGkey, roleGkey);

    // Authenticates as the new user in the scope of the yard test context, so the transaction runs
    // with that role's privileges.
    UserContext uc = getAuthenticatedUserContext(userId, "overrideuser", getTestUserContextAtYrd1111().getScopeCoordinate());
    createYardBornEmptyUnit(ctrId, chsId, uc, UnitCategoryEnum.EXPORT);
    Serializable trkcGkey = createNonMatTruckingCompany(trkcId, uc);

    startHibernateAtYard1111();
    TruckingCompany trkc = (TruckingCompany)_hibernateApi.load(TruckingCompany.class, trkcGkey);
    // Makes the trucking company receive-only, which adds a second error that the role cannot
    // override.
    trkc.setFieldValue(RoadField.TRKC_STATUS, TrkcStatusEnum.RCVONLY);
    endHibernate();

    cancelTransaction(ctrId, TranSubTypeEnum.DE);

    TestDE de = getDE(trkcId, new PersistenceTemplate(uc));
    de.includeTask(REJECT_TRUCKING_COMPANY_NO_LINE_AGREEMENT);
    de.setCtrNbr(ctrId).setOwnChassis().save();
    assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT);
    assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_RCV_ONLY);
    de.setOverrideErrors().setTruckingCompany(trkcGkey).save();
    assertFalse(de.getResponse().containsMessage(RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT));
    // The test expects override to drop only the error whose task privilege the user holds, while
    // the receive-only error remains.
    assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_RCV_ONLY);
  }

  @org.testng.annotations.Test
  public void testOverrideGroovyBasedBizTaskErrors() {
    String taskId = "RejectTruckingCompanyBanned";
    // Replaces the task body: when the DAO has no appointment number, it appends a SEVERE
    // GATE__APPT_NBR_REQUIRED message to the collector.
    String groovyToSet = "if (inDao.getAppointmentNbr()== null) {\n" +
                         " com.talbero.road.business.util.RoadBizUtil.getMessageCollector(). appendMessage( " +
                         "com.talbero.framework.util.message.MessageLevel.SEVERE,\n" +
                         " com.talbero.road.RoadPropertyKeys.GATE__APPT_NBR_REQUIRED, null,null); " +
                         " }";
    String ctrId = getUniqueId("TRTU", 7);
    String chsId = getUniqueId("CHSU", 7);
    String trkcId = getUniqueId("TRDU", 3);
    UserContext uc = getTestUserContextAtYrd1111();
    createYardBornEmptyUnit(ctrId, chsId, uc, UnitCategoryEnum.EXPORT);
    Serializable trkcGkey = createNonMatTruckingCompany(trkcId, uc);

    cancelTransaction(ctrId, TranSubTypeEnum.DE);

    TestDE de = getDE(trkcId, new PersistenceTemplate(uc));
    // excludeTaskAll leaves only this task, so its custom code is the only source of errors in the
    // response.
    de.excludeTaskAll().includeTask("RejectTruckingCompanyBanned")
            .setBiztaskCustomCode("RejectTruckingCompanyBanned", groovyToSet);
    de.setCtrNbr(ctrId).setOwnChassis().save();

    assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__APPT_NBR_REQUIRED);
    // now override errors
    de.setOverrideErrors().setTruckingCompany(trkcGkey).save();
    assertFalse(de.getResponse().containsMessage(RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT));
    assertFalse(de.getResponse().containsMessage(RoadPropertyKeys.GATE__APPT_NBR_REQUIRED));
  }

  /**
   * A visit-level task at the IN stage fires after the first stage, and the override is set on the
   * truck visit itself, not on the transaction.
   */
  public void testOverrideVisitLevelTaskErrors() {
    final String ctrId = getUniqueId("TRSU", 7);
    final String chsId = getUniqueId("CSRZ", 7);
    final String trkcId = getUniqueId("TDU", 3);
    UserContext uc = getTestUserContextAtYrd1111();
    // Purge units
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(ctrId);
        purgeUnitsByEqId(chsId);
      }
    });
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
        } catch (BizViolation inBizViolation) {
          failOnException("", inBizViolation);
        }
      }
    });
    Serializable trkcGkey = createNonMatTruckingCompany(trkcId, uc);

    cancelTransaction(ctrId, TranSubTypeEnum.RM);

    TestRM rm = getRM(trkcId, new PersistenceTemplate(uc));
    // RejectConditionTrue runs as a truck visit task in the IN stage.
    rm.includeTruckVisitTypeBizTask("RejectConditionTrue", 3, GateStageTypeEnum.IN);
    rm.excludeTask("PlanUnitIntoYard");
    rm.excludeTask("RejectDuplicateTransaction");
    // Configures the condition to compare the visit's bat number with BAT_NBR. getRM builds the
    // visit with BAT_NBR, so the condition is true and the task fires.
    rm.setRejectConditionTrueParms(RoadField.TVDTLS_BAT_NBR.getFieldId(),
                                   "RejectConditionTrue",
                                   BAT_NBR,
                                   true);
    rm.setCtrNbr(ctrId).setOwnChassis().save();
    // The first stage passes, because the visit task runs only when the visit moves to the next
    // stage.
    assertTrueResponseSuccess(rm.getResponse());
    rm.proceedToNextStage();
    assertResponseFailed(rm.getResponse(), RoadPropertyKeys.GATE__USER_MESSAGE_1);
    startHibernateAtYard1111();
    // Sets the override flag straight on the persisted visit, in a separate Hibernate session,
    // before the next save.
    TruckVisitDetails.findTruckVisitByGkey(rm.getTvdtlsGkey()).setOverrideErrors(true);
    endHibernate();
    rm.setTruckingCompany(trkcGkey).save();
    // Proceeds again, passing true. The test expects the user message raised by the visit task to
    // be gone.
    rm.proceedToNextStage(true);
    assertFalse(rm.getResponse().containsMessage(RoadPropertyKeys.GATE__USER_MESSAGE_1));
  }


  /**
   * Drives a DE that failed on the line-agreement task into trouble. Nothing is asserted after
   * proceedToTrouble, so the test passes as long as no exception is thrown.
   */
  public void testPurgeTruckVisitWithDocMessage() {
    String ctrId = getUniqueId("TRTU", 7);
    String chsId = getUniqueId("CHSU", 7);
    String trkcId = getUniqueId("TRDU", 3);
    UserContext uc = getTestUserContextAtYrd1111();
    createYardBornEmptyUnit(ctrId, chsId, uc, UnitCategoryEnum.EXPORT);
    createNonMatTruckingCompany(trkcId, uc);
    cancelTransaction(ctrId, TranSubTypeEnum.DE);

    startHibernateAtYard1111();//delete the container
    Container ctr = Container.findContainer(ctrId);
    ArgoUtils.carefulDelete(ctr);
    endHibernate();

    TestDE de = getDE(trkcId, new PersistenceTemplate(uc));
    de.includeTask(REJECT_TRUCKING_COMPANY_NO_LINE_AGREEMENT);
    de.setCtrNbr(ctrId).setOwnChassis().save();
    assertResponseFailed(de.getResponse(), RoadPropertyKeys.GATE__TRKC_LINE_NO_AGREEMENT);
    de.proceedToTrouble();

  }

  /**
   * These wrappers call the base builders with this test's unique values and the fixed BAT_NBR.
   */
  protected TestDE getDE(final String inTrkcId, PersistenceTemplate inPt) {
    return getDE(_drvLNbr, BAT_NBR, _drvName, inTrkcId, inPt);
  }


  protected TestRM getRM(final String inTrkcId, PersistenceTemplate inPt) {
    return getRM(_drvLNbr, BAT_NBR, _drvName, inTrkcId, inPt);
  }

  protected TestRC getRC(final String inTrkcId, PersistenceTemplate inPt) {
    return getRC(_drvLNbr, BAT_NBR, _drvName, inTrkcId, inPt);
  }


  /**
   * Looks up the visit by the transaction's gkey and creates a new truck transaction of the same
   * sub type on it. Both are wrapped with the gate and the stage id, all inside one Hibernate
   * session that is closed before returning.
   */
  protected TransactionAndVisitHolder getDao(AbstractTranType inTranType, String inStageId) {
    startHibernateAtYard1111();
    TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTranType.getTvdtlsGkey());
    TruckTransaction tran = TruckTransaction.create(tvdtls, inTranType.getTranSubType());
    TransactionAndVisitHolder tvTran = new TransactionAndVisitHolder(getGate(), inStageId, tvdtls, tran);
    endHibernate();
    return tvTran;

  }

  /**
   * Writes all eight RejectConditionTrue parameters. Blanking the three and-clause values leaves
   * one comparison. For example, fieldId TVDTLS_BAT_NBR, eq and "143" fires for a visit whose bat
   * number is 143, and raises an error with user message 1.
   */
  private AbstractTranType setRejectConditionTrueParms(AbstractTranType inOutTranType,
                                                       final String inFieldId,
                                                       final String inTaskId,
                                                       final String inValue,
                                                       final boolean inVisitTask) {
    inOutTranType.setBiztaskparamValue(inTaskId, "fieldId", inFieldId, inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "comparisonOperator", "eq", inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "value", inValue, inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "messageLevel", "error", inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "userMessageNbr", "1", inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "andFieldId", "", inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "andComparisonOperator", "", inVisitTask);
    inOutTranType.setBiztaskparamValue(inTaskId, "andValue", "", inVisitTask);
    return inOutTranType;
  }

  private void createYardBornEmptyUnit(final String inCtrId, final String inChsId, UserContext inUc,
                                       final UnitCategoryEnum inUnitCategoryEnum) {
    // Purging runs in a separate committed transaction, so stale units for either id are gone
    // before the new unit is made.
    PersistenceTemplate pt = new PersistenceTemplate(inUc);
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        purgeUnitsByEqId(inCtrId);
        purgeUnitsByEqId(inChsId);
      }
    });
    pt.invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        try {
          // Builds a unit already in the yard (S40_YARD), then sets its line operator, category
          // and dray status OFFSITE.
          UnitFacilityVisit ufv = makeUfv(inCtrId, UfvTransitStateEnum.S40_YARD);
          Unit unit = ufv.getUfvUnit();
          unit.updateLineOperator(getMatBizUnit());
          unit.updateCategory(inUnitCategoryEnum);
          unit.updateDrayStatus(DrayStatusEnum.OFFSITE);
          Routing routing = unit.getUnitRouting();
          Facility fcy = ContextHelper.getThreadFacility();
          // The POD must be this facility's routing point, so the test fails at once if no thread
          // facility is set.
          assertNotNull(fcy);
          routing.setRtgPOD1(fcy.getFcyRoutingPoint());
          Chassis chs = findOrCreateTestChs(inChsId);
          unit.attachCarriage(chs);
        } catch (BizViolation inBizViolation) {
          // Any BizViolation from unit building fails the test instead of escaping the callback.
          failOnException("", inBizViolation);
        }
      }
    });
  }

  private void createOverridableTaskPrivilege(String inTaskId) {
    String overridePrivName = TASK + inTaskId + OVERRIDE;
    IPrivilegeManagerMutator manager = (IPrivilegeManagerMutator)Roastery.getBean("loaderBasedPrivilegeManager");
    IPrivilege privId = PrivilegeFactory.valueOf(overridePrivName);
    // Returns early when the privilege is already registered, so calling this repeatedly for one
    // task adds it only once.
    if (manager.findPrivilege(privId.getPrivilegeId()) != null) {
      return;
    }
    List<IFeatureId> featureIdList = new ArrayList<IFeatureId>();
    featureIdList.add(GATE_ID);
    // Created in the "road" module and tied to the GATE feature. Its name and description keys
    // take the task id as their argument.
    IMutablePrivilege priv = PrivilegeFactory.createPrivilege(overridePrivName,"road",
            "2.1.J", featureIdList);
    PropertyKey nameKey = PropertyKeyFactory.valueOf(
            RoadPropertyKeys.GATE_OVERRIDE_NAME_KEY, new String[]{inTaskId});
    PropertyKey descKey = PropertyKeyFactory.valueOf(
            RoadPropertyKeys.GATE_OVERRIDE_DESCRIPTION_KEY, new String[]{inTaskId});
    priv.setNameKey(nameKey);
    priv.setDescriptionKey(descKey);
    priv.setDebugHistory("dynamic:" + getClass() + "override");
    // The privilege is added to the manager first. Then a secured action with the same name is
    // registered, so checks against that name resolve to this privilege.
    manager.addPrivilege(priv);
    SecuredActionElement securableObject = new SecuredActionElement(
            priv, overridePrivName, null);
    ISecuredObjectManager securedMananger =  (ISecuredObjectManager) PortalApplicationContext.getBean(
            "securedObjectManager");
    securedMananger.secureObject(securableObject);
  }

  private void createTaskBasedPrivileges() {
   // Covers every task that the gate configuration marks as overridable.
   Set<String> taskIdSet = GateTasksMasterConfiguration.getOverridableTasks();
    for(String taskId: taskIdSet) {
      createOverridableTaskPrivilege(taskId);
    }
    _taskBasedPrivilegesCreated = true;
  }
  private static final IFeatureId GATE_ID = FeatureIdFactory.valueOf("GATE");
  private boolean _taskBasedPrivilegesCreated;
  /**
   * Used both as the visit's bat number in getDE, getRM and getRC, and as the value that
   * RejectConditionTrue compares against.
   */
  private static final String BAT_NBR = "143";
  private static final String REJECT_TRUCKING_COMPANY_NO_LINE_AGREEMENT = "RejectTruckingCompanyNoLineAgreement";
}
