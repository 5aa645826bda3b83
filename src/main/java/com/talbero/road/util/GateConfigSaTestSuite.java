/*
 * Integration tests, run against a Hibernate-backed session for yard 1111, check which gate
 * configuration stages are flagged visible in CAP and in what order a cached gate configuration
 * built from classpath XML returns transaction subtypes. setUp saves one shared gate. The CAP
 * tests first delete any configuration stored under CONFIG_ID, then build stages, attach the
 * configuration to that gate and finally detach it. The ordering tests create a configuration from
 * an XML file, keep its gkey in a one-element array and delete it by that key at the end. Every
 * step runs in its own session, and _gate is reloaded by key before each use.
 */
package com.talbero.road.util;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GateConfigSaTestSuite extends BaseArgoTestCase {

  /**
   * @param inS String
   */
  public GateConfigSaTestSuite(String inS) {
    super(inS);
  }

  @Override
  protected void setUp() {
    // The gate is created with a null configuration and saved in a session of its own, so each
    // test can later reload it by its gkey.
    startHibernateAtYard1111();
    _gate = Gate.findOrCreateGateById(GATE_ID, GATE_ID_DESC, null);
    HibernateApi.getInstance().saveOrUpdate(_gate);
    endHibernate();
  }

  public void testGateIsVisibleInCapConfigWithNoGate() {
    startHibernateAtYard1111();
    // Removing any configuration left under CONFIG_ID, in a separate session, means
    // getGateConfiguration below has no earlier record with that id to return.
    deleteGateConfiguration();
    endHibernate();

    startHibernateAtYard1111();

    GateConfiguration gateConfiguration = getGateConfiguration();
    // getGateConfigStages builds one IN stage and one OUT stage and marks both visible, which is
    // where the expected count of 2 comes from.
    gateConfiguration.setGateConfigStages(getGateConfigStages(gateConfiguration));
    Set<GateConfigStage> gateConfigStages = gateConfiguration.getStagesMarkedVisibleInCap();
    assertEquals("2 Stages Marked IS Visible in Cap are not in configuration", 2, gateConfigStages.size());

    // _gate came from setUp's session, so it is loaded again by gkey in the current session before
    // being changed.
    _gate = (Gate) HibernateApi.getInstance().load(Gate.class, _gate.getGateGkey());
    setGateGateConfig(_gate, gateConfiguration);

    assertEquals("2 Stages Marked Visible In Cap are Available after attaching config to an gate", 2, _gate.getGateConfig().getStagesMarkedVisibleInCap().size());
    endHibernate();
    // Setting the configuration back to null returns the gate to the state setUp left it in.
    startHibernateAtYard1111();
    setGateGateConfig(_gate, null);
    endHibernate();
  }

  public void testGateIsVisibleInCapConfigWithAttachedToOneGate() {
    startHibernateAtYard1111();
    deleteGateConfiguration();
    endHibernate();
    startHibernateAtYard1111();
    GateConfiguration configuration = getGateConfiguration();

    //Create stages
    GateConfigStage stage1 = createGateConfigStage(STAGE_ID_1, configuration);
    GateConfigStage stage2 = createGateConfigStage(STAGE_ID_2, configuration);

    assertNotNull(stage1);
    assertNotNull(stage2);
    _gate = (Gate) HibernateApi.getInstance().load(Gate.class, _gate.getGateGkey());
    setGateGateConfig(_gate, configuration);
    endHibernate();

    startHibernateAtYard1111();
    _gate = (Gate) HibernateApi.getInstance().load(Gate.class, _gate.getGateGkey());

    // The flag is set in this session and read back in the next one, so the assertion shows that
    // the change outlasts the session.
    stage1 = GateConfigStage.findGateConfigStage(STAGE_ID_1, configuration, _gate);
    stage1.setStageIsVisibleInCap(Boolean.TRUE);
    endHibernate();

    startHibernateAtYard1111();
    _gate = (Gate) HibernateApi.getInstance().load(Gate.class, _gate.getGateGkey());
    stage1 = GateConfigStage.findGateConfigStage(STAGE_ID_1, configuration, _gate);
    assertTrue(stage1.getStageIsVisibleInCap());
    endHibernate();

    startHibernateAtYard1111();
    _gate = (Gate) HibernateApi.getInstance().load(Gate.class, _gate.getGateGkey());
    // This is the field-change path: applying STAGE_IS_VISIBLE_IN_CAP through FieldChanges should
    // set the same flag that setStageIsVisibleInCap sets, and it is checked within the same
    // session.
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadField.STAGE_IS_VISIBLE_IN_CAP, Boolean.valueOf(true));
    stage2 = GateConfigStage.findGateConfigStage(STAGE_ID_2, configuration, _gate);
    stage2.applyFieldChanges(fcs);

    assertTrue(stage2.getStageIsVisibleInCap());
    endHibernate();

    startHibernateAtYard1111();
    _gate = (Gate) HibernateApi.getInstance().load(Gate.class, _gate.getGateGkey());
    setGateGateConfig(_gate, null);
    endHibernate();
  }
  
  public void testGateConfigWithSomeTranOrdered() {

    // A lambda can only capture effectively final locals, so the first session writes the gkey
    // into slot 0 of this array and the delete in the last session reads it from there.
    final Serializable[] gkey = new Serializable[1];
    final String gateConfigId = "DBGTORDRTST";
    sessionForYard1111().invokeRunnable(() -> {

      final String xmlStr = loadFileAsStringFromClasspath("DBGT_Some_Order_Test.xml");

      // A Java assert is only checked when the JVM runs with assertions enabled; without them a
      // null string goes on to findOrCreateGateConfigById.
      assert xmlStr != null;

      GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("DBGTORDRTST", xmlStr);
      assertNotNull(gateConfigId);
      gkey[0] = gateConfig.getGateConfigGkey();
    }).throwIfError();
    
    sessionForYard1111().invokeRunnable(() -> {

      GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
      CachedGateConfiguration cachedConfig = GateConfigFactory.getCachedGateConfiguration(gateConfig);
      assertNotNull(cachedConfig);
      // The test relies on the returned set iterating in a fixed order, expected here as RE, DE,
      // DI, RI, TC; each next() throws NoSuchElementException if fewer entries come back.
      Set<CachedGateStageTranTypeConfiguration> subTypes = cachedConfig.getSubTypes("in-gate");
      Iterator<CachedGateStageTranTypeConfiguration> subIterator = subTypes.iterator();
      assertEquals(TranSubTypeEnum.RE, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.DE, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.DI, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.RI, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.TC, subIterator.next().getSubType());
      
    }).throwIfError();
    
    
    // The gkey written into the array in the first session identifies the configuration to remove.
    sessionForYard1111().invokeRunnable(() -> GateConfiguration.deleteGateConfiguration(gkey)
    ).throwIfError();
    
  }

  /**
   * The ordering differs from testGateConfigWithSomeTranOrdered: at in-gate RI is expected after
   * TC, and a second stage, yard, is checked in its own session with six subtypes.
   */
  public void testGateConfigWithAllAndNoneTranOrdered() {

    final Serializable[] gkey = new Serializable[1];
    final String gateConfigId = "ALLNONEORD";
    sessionForYard1111().invokeRunnable(() -> {

      final String xmlStr = loadFileAsStringFromClasspath("DBGT_All_Ordered.xml");

      assert xmlStr != null;

      GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
      assertNotNull(gateConfigId);
      gkey[0] = gateConfig.getGateConfigGkey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
      CachedGateConfiguration cachedConfig = GateConfigFactory.getCachedGateConfiguration(gateConfig);
      assertNotNull(cachedConfig);
      Set<CachedGateStageTranTypeConfiguration> subTypes = cachedConfig.getSubTypes("in-gate");
      Iterator<CachedGateStageTranTypeConfiguration> subIterator = subTypes.iterator();
      assertEquals(TranSubTypeEnum.RE, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.DE, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.DI, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.TC, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.RI, subIterator.next().getSubType());

    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
      CachedGateConfiguration cachedConfig = GateConfigFactory.getCachedGateConfiguration(gateConfig);
      assertNotNull(cachedConfig);
      // At the yard stage the expected order is DE, DI, DM, RE, RI, RM.
      Set<CachedGateStageTranTypeConfiguration> subTypes = cachedConfig.getSubTypes("yard");
      Iterator<CachedGateStageTranTypeConfiguration> subIterator = subTypes.iterator();
      assertEquals(TranSubTypeEnum.DE, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.DI, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.DM, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.RE, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.RI, subIterator.next().getSubType());
      assertEquals(TranSubTypeEnum.RM, subIterator.next().getSubType());

    }).throwIfError();


    // The gkey from the first session identifies the configuration to delete, as in the other
    // ordering tests.
    sessionForYard1111().invokeRunnable(() -> GateConfiguration.deleteGateConfiguration(gkey)
    ).throwIfError();

  }

  public void testDefaultAndConfigOrdering() {

    final Serializable[] gkey = new Serializable[1];
    // This is the same id as in testGateConfigWithAllAndNoneTranOrdered, and both tests delete
    // their configuration by gkey at the end.
    final String gateConfigId = "ALLNONEORD";
    sessionForYard1111().invokeRunnable(() -> {

      final String xmlStr = loadFileAsStringFromClasspath("DBGT_Default_And_Config_Ordered.xml");

      assert xmlStr != null;

      GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
      assertNotNull(gateConfigId);
      gkey[0] = gateConfig.getGateConfigGkey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
      CachedGateConfiguration cachedConfig = GateConfigFactory.getCachedGateConfiguration(gateConfig);
      assertNotNull(cachedConfig);
      // getTranTypesForStage returns subtype keys as strings in a List, so the positions are
      // compared with getKey(); RI is expected first here.
      List<String> subTypes = cachedConfig.getTranTypesForStage("in-gate");
      assertEquals(TranSubTypeEnum.RI.getKey(), subTypes.get(0));
      assertEquals(TranSubTypeEnum.RE.getKey(), subTypes.get(1));
      assertEquals(TranSubTypeEnum.DE.getKey(), subTypes.get(2));
      assertEquals(TranSubTypeEnum.DI.getKey(), subTypes.get(3));
      assertEquals(TranSubTypeEnum.TC.getKey(), subTypes.get(4));

    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
      CachedGateConfiguration cachedConfig = GateConfigFactory.getCachedGateConfiguration(gateConfig);
      assertNotNull(cachedConfig);
      // Only the first two positions at the yard stage are checked, RM and then DM; any entries
      // after them are not asserted.
      List<String> subTypes = cachedConfig.getTranTypesForStage("yard");
      assertEquals(TranSubTypeEnum.RM.getKey(), subTypes.get(0));
      assertEquals(TranSubTypeEnum.DM.getKey(), subTypes.get(1));

    }).throwIfError();


    sessionForYard1111().invokeRunnable(() -> GateConfiguration.deleteGateConfiguration(gkey)
    ).throwIfError();

  }
  
  public void testGateWithNoSubtypeForAStage() {
   
     final Serializable[] gkey = new Serializable[1];
    final String gateConfigId = "HAIFA_ITT";
    sessionForYard1111().invokeRunnable(() -> {

      final String xmlStr = loadFileAsStringFromClasspath("Gate_With_No_Sub_Type.xml");

      assert xmlStr != null;

      GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
      assertNotNull(gateConfigId);
      gkey[0] = gateConfig.getGateConfigGkey();
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {

      GateConfiguration gateConfig = GateConfiguration.findGateConfigurationById(gateConfigId);
      CachedGateConfiguration cachedConfig = GateConfigFactory.getCachedGateConfiguration(gateConfig);
      assertNotNull(cachedConfig);
      // A stage with no subtypes in the XML has to give an empty list: a null would make isEmpty
      // throw rather than fail the assertion.
      List<String> subTypes = cachedConfig.getTranTypesForStage("SecurityIn");
      assertTrue(subTypes.isEmpty());

    }).throwIfError();
  }
  

  private Gate getGate(GateConfiguration inGateConfiguration) {
    return Gate.findOrCreateGateById(GATE_ID, GATE_ID_DESC, inGateConfiguration);
  }

  /**
   * This uses the same id and description as setUp with no configuration, so the stages created
   * through it refer to the test's shared gate id.
   */
  private Gate getGate() {
    return Gate.findOrCreateGateById(GATE_ID, GATE_ID_DESC, null);
  }

  private GateConfiguration getGateConfiguration() {
    return GateConfiguration.findOrCreateGateConfigById(CONFIG_ID);
  }

  /**
   * Both stages come from findOrCreateGateConfigStage for the given configuration and are returned
   * in a new HashSet for setGateConfigStages.
   */
  private Set<GateConfigStage> getGateConfigStages(GateConfiguration inGateConfiguration) {
    Set<GateConfigStage> gateConfigStages = new HashSet<GateConfigStage>();
    GateConfigStage gateConfigStage1 = getGateStage1(inGateConfiguration);
    GateConfigStage gateConfigStage2 = getGateStage2(inGateConfiguration);
    gateConfigStages.add(gateConfigStage1);
    gateConfigStages.add(gateConfigStage2);
    return gateConfigStages;
  }

  private GateConfigStage createGateConfigStage(String inStageId, GateConfiguration inGateConfiguration) {
    // The stage id is also passed as the description, and the stage type is always IN.
    return GateConfigStage.findOrCreateGateConfigStage(inStageId, inGateConfiguration, inStageId, GateStageTypeEnum.IN, getGate());
  }

  private GateConfigStage getGateStage1(GateConfiguration inGateConfiguration) {
    GateConfigStage gateConfigStage1 = GateConfigStage.findOrCreateGateConfigStage(STAGE_ID_1, inGateConfiguration, STAGE_DESCRIPTION_1, GateStageTypeEnum.IN, getGate());
    // The flag is set on the found or created stage, so an existing stage is also made visible.
    gateConfigStage1.setStageIsVisibleInCap(true);
    return gateConfigStage1;
  }

  private GateConfigStage getGateStage2(GateConfiguration inGateConfiguration) {
    GateConfigStage gateConfigStage2 = GateConfigStage.findOrCreateGateConfigStage(STAGE_ID_2, inGateConfiguration, STAGE_DESCRIPTION_2, GateStageTypeEnum.OUT, getGate());
    gateConfigStage2.setStageIsVisibleInCap(true);
    return gateConfigStage2;
  }

  /**
   * @param inGate Gate
   * @param inConfiguration GateConfiguration
   */
  private static void setGateGateConfig(Gate inGate, GateConfiguration inConfiguration) {
    // The GATE_CONFIG field is set through setFieldValue; passing null detaches the gate from any
    // configuration. saveOrUpdate runs in whatever session the caller has open.
    assertNotNull(inGate);
    inGate.setFieldValue(RoadField.GATE_CONFIG, inConfiguration);
    HibernateApi.getInstance().saveOrUpdate(inGate);
  }

  private void deleteGateConfiguration() {
    // The lookup may find no configuration, for example before any test has created one, so the
    // delete is skipped in that case.
    GateConfiguration config = GateConfiguration.findGateConfigurationById(CONFIG_ID);
    if (config != null) {
      HibernateApi.getInstance().delete(config);
    }
  }
  /**
   * _gate is first assigned in setUp and then replaced in each session by a reload using its gkey.
   */
  private Gate _gate;

  /**
   * GATE_ID and CONFIG_ID hold the same text but identify a gate and a gate configuration, two
   * separate records.
   */
  private static final String GATE_ID = "CAP_GATE";
  private static final String GATE_ID_DESC = "Cap Gate";
  private static final String CONFIG_ID = "CAP_GATE";
  private static final String STAGE_ID_1 = "CAP_GATE_STAGE_1";
  private static final String STAGE_DESCRIPTION_1 = "Cap Gate Stage 1";

  private static final String STAGE_ID_2 = "CAP_GATE_STAGE_2";
  private static final String STAGE_DESCRIPTION_2 = "Cap Gate Stage 2";
}
