/*
 * Integration tests for the gate checks that run at an interfacility transfer (IFT) gate stage,
 * all against the gate configuration id "IFT GATE". Most tests first prepare data in a plain
 * session at yard 1111, opened with startHibernateAtYard1111 and closed with endHibernate. They
 * then run one check task, fetched by name from Roastery, inside a CarinaPersistenceCallback
 * transaction on an IUnitBean built by PreadviseParms.createIFTUnitBean. Each test reads the
 * MessageCollector returned by invoke, expecting a given error key for bad input and success for
 * good input. Only database ids cross between sessions, so each later step reloads its entities by
 * gkey.
 */
package com.talbero.road.business.interfacilitytransfer;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.container.RejectContainerNotImport;
import com.talbero.road.business.adaptor.container.RejectContainerOverBookingWeightTolerance;
import com.talbero.road.business.adaptor.container.RejectContainerOverTerminalWeight;
import com.talbero.road.business.adaptor.container.RejectContainerOverWeightFull;
import com.talbero.road.business.adaptor.container.RejectCtrHazardsNotMatchingBookingHazard;
import com.talbero.road.business.adaptor.container.RejectGrossWeightRequired;
import com.talbero.road.business.adaptor.container.RejectOOGToleranceExceeded;
import com.talbero.road.business.adaptor.order.RejectOrderNotFound;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.PreadviseParms;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Sessions, gate lookup, unit and booking builders, and the response asserts are all inherited
 * through IFTBaseTestCase. Each test method is self-contained and purges or recreates the
 * containers it uses before asserting anything.
 */
public class IFTBizTasksSaTestSuite extends IFTBaseTestCase
{
  /**
   * JUnit 3 style constructor: the test method name is handed up to the base test case unchanged.
   */
  public IFTBizTasksSaTestSuite(final String inS)
  {
    super(inS);
  }

  /**
   * Adds nothing of its own; all fixture preparation comes from the superclass setUp, which must
   * still be called first.
   */
  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }

  /**
   * Covers the lifecycle of the IFT stage in three separate transactions: delete any old "IFT
   * GATE" config, rebuild it from IFTGate.xml, and then show that a second IFT stage is refused.
   */
  public void testGateConfigIFTStageCRUD()
  {
    // clean db from test data
    sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        // Removing an existing config first makes the later findOrCreate really build from the
        // XML, instead of returning a stored config whose stages may differ.
        GateConfiguration cfg = GateConfiguration.findGateConfigurationById("IFT GATE");
        if (cfg != null)
          GateConfiguration.deleteGateConfiguration(new Serializable[]{cfg.getGateConfigGkey()});
      }
    });

    // Runs in its own transaction, so the delete above is finished before the config is created
    // again.
    sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        String cfgXml = loadFileAsStringFromClasspath("IFTGate.xml");
        // The XML only takes effect when no config with this id exists; after the delete above, it
        // always does.
        GateConfiguration cfg = GateConfiguration.findOrCreateGateConfigById("IFT GATE", cfgXml);
        // The same stage must be reachable by its id, by its IFT stage type, and through the
        // dedicated IFT stage getter.
        assertNotNull(cfg.getStageById("IFT GATE"));
        assertNotNull(cfg.getStageByType(GateStageTypeEnum.IFT));
        GateConfigIFTStage iftStage = cfg.getGateIFTStage();
        assertNotNull(iftStage);
      }
    });

    // The refusal comes back as a message in the returned collector rather than as a thrown
    // exception, so the result is kept and checked once the transaction ends.
    MessageCollector res = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        GateConfiguration cfg = GateConfiguration.findGateConfigurationById("IFT GATE");
        assertNotNull(cfg);
        // The config rebuilt from IFTGate.xml already holds an IFT stage, so asking for another
        // one ("newIFT") must raise the one-per-config error checked below.
        GateConfigIFTStage.findOrCreateGateConfigIFTStage("newIFT", cfg, "newpIFT");
        // work happens in the threadMessages
      }
    });
    assertResponseFailed(res, RoadPropertyKeys.ERROR_ONLY_ONE_INTERFACILITY_FORM_PER_GATE_CONFIG_ALLOWED);
  }

  /**
   * Checks that a transaction with no gross weight is rejected with GATE__EMPTY_GROSS_WEIGHT, and
   * that the same transaction with a weight set passes.
   */
  public void testRejectGrossWeightRequired()
  {
    final RejectGrossWeightRequired bizTask = (RejectGrossWeightRequired)
      Roastery.getBean("rejectGrossWeightRequired");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          // An empty FieldChanges yields a bean with no weight at all, which is the case that must
          // be rejected.
          FieldChanges fcs = new FieldChanges();
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          // A thrown BizViolation fails the test outright, since the expected outcome is a message
          // in the collector, not an exception.
          failOnException("", inBizViolation);
        }
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__EMPTY_GROSS_WEIGHT);

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          // 5000 kg is just a non-empty value; this task only checks that a weight is present, not
          // its size.
          fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, 5000.0);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);
  }

  /**
   * Compares the declared weight of a full container with its safe weight: 10000 kg above the
   * 40000 kg limit must fail, and 20000 kg below it must pass.
   */
  public void testRejectContainerOverWeightFull()
  {
    final String CTR_ID = "CTRCOWF447";
    final Double SAFE_WT = 40000.0;

    // Purging and recreating the container gives each run the same starting equipment, whatever
    // earlier runs left behind.
    purgeUnit(CTR_ID);
    createContainer(CTR_ID);
    startHibernateAtYard1111();
    Container ctr = Container.findContainerByFullId(CTR_ID);
    assertNotNull(ctr);
    Double safeWt = ctr.getEqSafeWeightKg();
    // A missing or zero safe weight would give nothing to compare against, so the container is
    // then given 40000 kg.
    if (safeWt == null || new Double(0.0).equals(safeWt))
    {
      safeWt = SAFE_WT;
      ctr.updateEqSafeWtKg(SAFE_WT);
    }
    assertNotNull(safeWt);
    // If the container already carried a safe weight above 40000 kg, the 50000 kg case below might
    // not count as overweight, so the test stops here instead.
    assertTrue("SAFE_WT less than ctr safe weight", SAFE_WT >= safeWt);
    // The setup session ends before the task runs, so the two transactions below start from the
    // stored safe weight.
    endHibernate();

    final RejectContainerOverWeightFull bizTask = (RejectContainerOverWeightFull)
      Roastery.getBean("rejectContainerOverWeightFull");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          // 40000 + 10000 = 50000 kg, which is above the safe weight guaranteed by the assertion
          // above.
          fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, SAFE_WT + 10000.0);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__FULL_CONTAINER_OVERWEIGHT);

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          // 40000 - 20000 = 20000 kg is reported for the passing case.
          fcs.setFieldChange(UnitField.UNIT_GOODS_AND_CTR_WT_KG, SAFE_WT - 20000.0);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);
  }

  /**
   * The limit comes from the task parameter "maxTerminalWeight" rather than from the bean. The
   * unit stored in the yard first weighs 50000 kg and must be rejected against a 40000 kg limit,
   * then weighs 30000 kg and must pass.
   */
  public void testRejectContainerOverTerminalWeight() throws BizViolation
  {
    final String CTR_ID = "CTRCOTW527";
    final Double TERMINAL_WT = 40000.0;
    // The parameter is given as text with two decimals, matching the numeric limit TERMINAL_WT.
    final String TERMINAL_WEIGHT = "40000.00";

    purgeUnit(CTR_ID);
    createContainer(CTR_ID);
    // An export unit in the yard gives findActiveUnit below an active unit for this container to
    // hold the stored weight.
    createExportUnitInYard(CTR_ID);
    startHibernateAtYard1111();

    Container ctr = Container.findContainerByFullId(CTR_ID);
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
    assertNotNull(unit);
    // Only the gkey outlives this session; the unit is reloaded by it before its weight is changed
    // again.
    Long unitGkey = unit.getUnitGkey();
    // 40000 + 10000 = 50000 kg, above the terminal limit.
    unit.updateGoodsAndCtrWtKg(TERMINAL_WT + 10000.0);
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    final RejectContainerOverTerminalWeight bizTask = (RejectContainerOverTerminalWeight)
      Roastery.getBean("rejectContainerOverTerminalWeight");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          // Only the container id is sent. Since the two runs differ only in the stored unit
          // weight, that stored weight decides the outcome.
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          // Task parameters are set on the bean's own parameter holder, and the assertEquals
          // confirms the text value reads back unchanged before the task uses it.
          param.put("maxTerminalWeight", TERMINAL_WEIGHT);
          assertEquals(TERMINAL_WEIGHT, param.get("maxTerminalWeight"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__CONTAINER_OVER_TERMINAL_WEIGHT);

    startHibernateAtYard1111();
    // Reloaded by gkey in a new session, because the instance from the first setup session belongs
    // to a closed session.
    unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
    assertNotNull(unit);
    // 40000 - 10000 = 30000 kg, below the limit, for the passing run.
    unit.updateGoodsAndCtrWtKg(TERMINAL_WT - 10000.0);
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          param.put("maxTerminalWeight", TERMINAL_WEIGHT);
          assertEquals(TERMINAL_WEIGHT, param.get("maxTerminalWeight"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);

  }

  /**
   * The unit is stored with 5 on each of the five out-of-gauge sides, and the tolerance parameter
   * is 30. A transaction with back 10 and front 6 must be rejected for the back side, while back 6
   * with every other side at 5 must pass.
   */
  public void testRejectOOGToleranceExceeded() throws BizViolation
  {
    final String CTR_ID = "ROTC3527";
    // Given as text under the key "oogTolerance%", like the other task parameters in this suite.
    final String OOG_TOLERANCE_PCT = "30";

    final Long OOG_BACK = 5l;
    final Long OOG_FRONT = 5l;
    final Long OOG_LEFT = 5l;
    final Long OOG_RIGHT = 5l;
    final Long OOG_TOP = 5l;

    purgeUnit(CTR_ID);
    createContainer(CTR_ID);
    createExportUnitInYard(CTR_ID);
    startHibernateAtYard1111();

    Container ctr = Container.findContainerByFullId(CTR_ID);
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
    assertNotNull(unit);
    Long unitGkey = unit.getUnitGkey();
    // Argument order is back, front, left, right, top, the same order used to fill the transaction
    // values below.
    unit.updateOog(OOG_BACK, OOG_FRONT, OOG_LEFT, OOG_RIGHT, OOG_TOP);
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    final RejectOOGToleranceExceeded bizTask = (RejectOOGToleranceExceeded)
      Roastery.getBean("rejectOOGToleranceExceeded");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          // The transaction's out-of-gauge sizes travel as a single value object under
          // T_TRAN_OOG_VAO, not as separate field changes.
          ValueObject oogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.toString());
          // Back 10 is double the stored 5, and front 6 is 20% above it. The expected error names
          // only the back side.
          oogVao.setFieldValue(RoadField.TRAN_OOG_BACK, 10l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_FRONT, 6l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_LEFT, 5l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_RIGHT, 5l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_TOP, 5l);
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          fcs.setFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          param.put("oogTolerance%", OOG_TOLERANCE_PCT);
          assertEquals(OOG_TOLERANCE_PCT, param.get("oogTolerance%"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    // Only the back-side key is checked, although front is also off from the stored value in this
    // run.
    assertResponseFailed(mc, RoadPropertyKeys.GATE__CONTAINER_OOG_BACK_OVER_BOOKING_TOLERANCE);

    startHibernateAtYard1111();
    unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
    assertNotNull(unit);
    // The unit is saved without changes, so the second run differs from the first only in the
    // out-of-gauge values the bean carries.
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          ValueObject oogVao = new ValueObject(RoadBizMetafield.T_TRAN_OOG_VAO.toString());
          // Back 6 is 20% above the stored 5 and every other side matches, which must pass with
          // the 30 tolerance.
          oogVao.setFieldValue(RoadField.TRAN_OOG_BACK, 6l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_FRONT, 5l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_LEFT, 5l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_RIGHT, 5l);
          oogVao.setFieldValue(RoadField.TRAN_OOG_TOP, 5l);
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          fcs.setFieldChange(RoadBizMetafield.T_TRAN_OOG_VAO, oogVao);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          param.put("oogTolerance%", OOG_TOLERANCE_PCT);
          assertEquals(OOG_TOLERANCE_PCT, param.get("oogTolerance%"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);
  }

  /**
   * Steps through three lookups: an unknown booking number gives GATE__ORDER_NOT_FOUND, the same
   * number with a line operator gives GATE__ORDER_NOT_FOUND_FOR_LINE, and a real booking with its
   * outbound carrier visit and line passes.
   */
  public void testRejectOrderNotFound()
  {
    final String BOOKING_NBR = "MSCRONF01";
    final String LINE_ID = "MSC";
    final String BOOKING_NBR_NEW = "MSCRONF02";
    final String CARRIER_VISIT_ID = "CVRONF02";

    startHibernateAtYard1111();
    ScopedBizUnit lineOp = LineOperator.findLineOperatorById(LINE_ID);
    assertNotNull(lineOp);
    // Only the line operator's gkey is kept, declared final so the callbacks below can read it
    // after this session ends.
    final Long lineGkey = lineOp.getBzuGkey();
    endHibernate();

    final RejectOrderNotFound bizTask = (RejectOrderNotFound)
      Roastery.getBean("rejectOrderNotFound");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        FieldChanges fcs = new FieldChanges();
        // No booking is created for "MSCRONF01", so sending only its number must fail the lookup.
        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, BOOKING_NBR);
        IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
        bizTask.execute(iftTran);     // work happens in the threadMessages
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__ORDER_NOT_FOUND);

    mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, BOOKING_NBR);
        // Adding the line operator changes which error key the same unknown number produces.
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey);
        IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
        bizTask.execute(iftTran);     // work happens in the threadMessages
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE);

    startHibernateAtYard1111();
    // "MSCRONF02" differs from the number used in the failing runs, which stays without a booking.
    Booking bkg = getBooking(BOOKING_NBR_NEW, CARRIER_VISIT_ID);
    assertNotNull(bkg);
    final Long bkgGkey = bkg.getEqboGkey();
    CarrierVisit cv = bkg.getEqoVesselVisit();
    assertNotNull(cv);
    final Long cvGkey = cv.getCvGkey();
    endHibernate();

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        FieldChanges fcs = new FieldChanges();
        // The passing run sends the booking gkey together with its number, its carrier visit and
        // the line.
        fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, BOOKING_NBR_NEW);
        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey);

        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey);
        IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
        bizTask.execute(iftTran);     // work happens in the threadMessages
      }
    });
    assertTrueResponseSuccess(successMc);
  }

  /**
   * Uses a booking that carries hazards and compares it with the hazards declared in the
   * transaction. An IMDG_11 item must give GATE__HAZARD_ITEM_MISMATCH, and an IMDG_42 item must
   * pass.
   */
  public void testRejectCtrHazardsNotMatchingBookingHazard()
  {
    final String BOOKING_NBR = "MSCHNMB01";
    final String LINE_ID = "MSC";
    final String CARRIER_VISIT_ID = "CVHNMB01";

    startHibernateAtYard1111();
    ScopedBizUnit lineOp = LineOperator.findLineOperatorById(LINE_ID);
    assertNotNull(lineOp);
    final Long lineGkey = lineOp.getBzuGkey();
    endHibernate();

    startHibernateAtYard1111();
    // Unlike getBooking, this builder gives a booking with hazard items, and the next assert
    // requires them to be present.
    Booking bkg = getHazardBooking(BOOKING_NBR, CARRIER_VISIT_ID);
    assertNotNull(bkg);
    final Long bkgGkey = bkg.getEqboGkey();
    assertNotNull(bkg.getEqoHazardsHazItemsVao());
    CarrierVisit cv = bkg.getEqoVesselVisit();
    assertNotNull(cv);
    final Long cvGkey = cv.getCvGkey();
    endHibernate();

    final RejectCtrHazardsNotMatchingBookingHazard bizTask = (RejectCtrHazardsNotMatchingBookingHazard)
      Roastery.getBean("rejectCtrHazardsNotMatchingBookingHazard");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          // A fresh hazards entity per transaction keeps the declared items of one run out of the
          // other.
          Hazards haz = Hazards.createHazardsEntity();
          HazardItem imdg1 = haz.addHazardItem(ImdgClass.IMDG_11, "U11");
          // The new item is saved within the callback's transaction before the hazards are turned
          // into value holders for the bean.
          Roastery.getHibernateApi().saveOrUpdate(imdg1);

          ValueHolder[] hazardValueHolder = haz.getHazardsHazItemsVao();
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
          fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey);

          fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey);
          // Declared hazards go to the task as the array of value holders read from the hazards
          // entity.
          fcs.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, hazardValueHolder);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    // The IMDG_11 item declared above must be reported as not matching the booking's hazards.
    assertResponseFailed(mc, RoadPropertyKeys.GATE__HAZARD_ITEM_MISMATCH);

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          Hazards haz = Hazards.createHazardsEntity();
          // IMDG_42 is the class expected to match the booking built by getHazardBooking.
          HazardItem imdg42 = haz.addHazardItem(ImdgClass.IMDG_42, "26");
          Roastery.getHibernateApi().saveOrUpdate(imdg42);

          ValueHolder[] hazardValueHolder = haz.getHazardsHazItemsVao();
          FieldChanges fcs = new FieldChanges();

          fcs.setFieldChange(RoadField.TRAN_EQO, bkgGkey);
          // The passing run also sends the booking number, which the failing run leaves out.
          fcs.setFieldChange(RoadField.TRAN_EQO_NBR, BOOKING_NBR);
          fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, cvGkey);
          fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, lineGkey);
          fcs.setFieldChange(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, hazardValueHolder);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);
  }

  /**
   * The advised weight is 10000 kg and the tolerance is 5000 kg. Stored weights of 16000 and 4000
   * kg are each 6000 kg away and must fail, while 6000 kg is 4000 kg away and must pass.
   */
  public void testRejectContainerOverBookingWeightTolerance() throws BizViolation
  {
    final String CTR_ID = "CTROBTW527";
    final Double TOLERANCE_WT = 5000.0;
    // Double.toString gives "5000.0" here; that text is what the task parameter receives.
    final String TOLERANCE_WT_STR = TOLERANCE_WT.toString();

    purgeUnit(CTR_ID);
    createContainer(CTR_ID);
    createExportUnitInYard(CTR_ID);
    startHibernateAtYard1111();

    Container ctr = Container.findContainerByFullId(CTR_ID);
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
    assertNotNull(unit);
    Long unitGkey = unit.getUnitGkey();
    // The advised weight is set before the stored weight, because the next line derives the stored
    // weight from it.
    unit.updateGoodsAndCtrWtKgAdvised(10000.0);
    // 10000 + 5000 + 1000 = 16000 kg, which is 6000 kg above the advised weight.
    unit.updateGoodsAndCtrWtKg(unit.getUnitGoodsAndCtrWtKgAdvised() + TOLERANCE_WT + 1000);
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    final RejectContainerOverBookingWeightTolerance bizTask = (RejectContainerOverBookingWeightTolerance)
      Roastery.getBean("rejectContainerOverBookingWeightTolerance");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          param.put("bookingWeightTolerance", TOLERANCE_WT_STR);
          assertEquals(TOLERANCE_WT_STR, param.get("bookingWeightTolerance"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertResponseFailed(mc, RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE);

    startHibernateAtYard1111();
    unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
    assertNotNull(unit);
    unit.updateGoodsAndCtrWtKgAdvised(10000.0);
    // 10000 - 5000 - 1000 = 4000 kg, which is 6000 kg below the advised weight. This run also
    // expects the over-tolerance error, so falling too far short is rejected as well.
    unit.updateGoodsAndCtrWtKg(unit.getUnitGoodsAndCtrWtKgAdvised() - TOLERANCE_WT - 1000);
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          param.put("bookingWeightTolerance", TOLERANCE_WT_STR);
          assertEquals(TOLERANCE_WT_STR, param.get("bookingWeightTolerance"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    // The same error key as the overweight run is expected for a weight that is too low.
    assertResponseFailed(mc, RoadPropertyKeys.GATE__CONTAINER_GROSS_WEIGHT_OVER_BOOKING_TOLERANCE);

    startHibernateAtYard1111();
    unit = (Unit) HibernateApi.getInstance().load(Unit.class, unitGkey);
    assertNotNull(unit);
    unit.updateGoodsAndCtrWtKgAdvised(10000.0);
    // 10000 - 5000 + 1000 = 6000 kg, which is 4000 kg below the advised weight and inside the 5000
    // kg tolerance.
    unit.updateGoodsAndCtrWtKg(unit.getUnitGoodsAndCtrWtKgAdvised() - TOLERANCE_WT + 1000);
    HibernateApi.getInstance().saveOrUpdate(unit);
    endHibernate();

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          param.put("bookingWeightTolerance", TOLERANCE_WT_STR);
          assertEquals(TOLERANCE_WT_STR, param.get("bookingWeightTolerance"));
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);
  }

  /**
   * Sends an export container and then an import container through the same task. The export one
   * must be rejected with UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC, and the import one must
   * pass.
   */
  public void testRejectContainerNotImport() throws BizViolation
  {
    final String EXP_CTR_ID = "EXCNI355";
    final String IMP_CTR_ID = "IMCNI378";

    // Both containers and their yard units are created before any session starts, so each later
    // step only reads them.
    purgeUnit(EXP_CTR_ID);
    purgeUnit(IMP_CTR_ID);
    createContainer(EXP_CTR_ID);
    createExportUnitInYard(EXP_CTR_ID);
    createContainer(IMP_CTR_ID);
    createImportUnitInYard(IMP_CTR_ID);

    startHibernateAtYard1111();
    Container expCtr = Container.findContainerByFullId(EXP_CTR_ID);
    assertNotNull(expCtr);
    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), expCtr);
    assertNotNull(unit);
    // Checking the category first ties a rejection to the unit being export, not to a missing
    // unit.
    assertEquals(UnitCategoryEnum.EXPORT, unit.getUnitCategory());
    endHibernate();

    final RejectContainerNotImport bizTask = (RejectContainerNotImport)
      Roastery.getBean("rejectContainerNotImport");

    MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          // Only the container id is sent, so the outcome depends on the category of the active
          // unit stored for it.
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, EXP_CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertResponseFailed(mc, InventoryPropertyKeys.UNITS__NOT_IMPORT_OR_TRANSSHIP_OR_DOMESTIC);

    startHibernateAtYard1111();
    Container impCtr = Container.findContainerByFullId(IMP_CTR_ID);
    assertNotNull(impCtr);
    unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), impCtr);
    assertNotNull(unit);
    // The import unit's category is checked before the run that must succeed.
    assertEquals(UnitCategoryEnum.IMPORT, unit.getUnitCategory());
    endHibernate();

    MessageCollector successMc = sessionForYard1111().invoke(new CarinaPersistenceCallback()
    {
      protected void doInTransaction()
      {
        try
        {
          FieldChanges fcs = new FieldChanges();
          // Same bean shape as the failing run, differing only in the container id, so the unit
          // category alone changes the outcome.
          fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQ_ID_FULL, IMP_CTR_ID);
          IUnitBean iftTran = PreadviseParms.createIFTUnitBean(fcs, getGate(), "IFT GATE", TranSubTypeEnum.RE);
          IBizTaskParm param = iftTran.getBizTaskParm();
          assertNotNull(param);
          bizTask.execute(iftTran);     // work happens in the threadMessages
        }
        catch (BizViolation inBizViolation)
        {
          failOnException("", inBizViolation);
        }
      }
    });
    assertTrueResponseSuccess(successMc);

  }


  private static final Logger LOGGER = Logger.getLogger(IFTBizTasksSaTestSuite.class);
}
