/*
 * Tests the CreateDocument gate-workflow step end to end. Each test builds a truck visit and a
 * truck transaction inside a session, runs CreateDocument through createDocument, parses the first
 * document produced as XML, and checks chosen elements with XPath queries that use the argo
 * prefix. createTransactionAndVisitHolder supplies the shared setup: a document type, a gate built
 * from a test configuration file, and an active truck visit that is reused or created. When asked,
 * it also installs the layout held in the static _docTypeLayout field, so a test that needs a
 * layout must load Eir.xml into that field first. Tests that use several invokeRunnable blocks
 * pass values between them through one-element arrays.
 */
package com.talbero.road.business.adaptor.document;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.HazardItemPlacard;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.custommonkey.xmlunit.NamespaceContext;
import org.custommonkey.xmlunit.SimpleNamespaceContext;
import org.custommonkey.xmlunit.XMLUnit;
import org.custommonkey.xmlunit.XpathEngine;
import org.custommonkey.xmlunit.exceptions.XpathException;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The session helpers, the yard 1111 user context, failOnException and classpath loading called
 * below are not declared in this class, so they come through the BaseArgoTestCase hierarchy.
 */
public class CreateDocumentSaTestSuite extends BaseArgoTestCase {

  /**
   * Builds a transaction of subtype RE that carries one hazard item with one placard, then checks
   * that each hazard and placard value appears under argo:tranHazard. The no-argument holder
   * factory passes false, so the document type's layout is left unchanged.
   */
  public void testCreateTransactionHazards() throws Exception {

    startHibernateAtYard1111();
    try {
      TransactionAndVisitHolder holder = createTransactionAndVisitHolder();
      TruckVisitDetails tvdtls = holder.getTv();
      TruckTransaction tran =
              TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
      // createHazards saves the hazard item through _hibernateApi, so it must run while the
      // session opened above is still active.
      tran.setTranHaz(createHazards());
      holder.setTran(tran);
      verifyHazards(createDocument(holder));

    }
    finally {
      // Ending the session in finally means a failed assertion still closes it before the next
      // test starts its own.
      endHibernate();
    }

  }


  /**
   * Sets all eight transaction flex strings to distinct values, so a field written into the wrong
   * element fails its own assertion in verifyTranFlexFields.
   */
  public void testCreateTransactionFlexFields() throws Exception {

    startHibernateAtYard1111();
    try {
      TransactionAndVisitHolder holder = createTransactionAndVisitHolder();
      TruckVisitDetails tvdtls = holder.getTv();
      TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
      tran.setTranFlexString01(TRAN_FLEX_STRING01);
      tran.setTranFlexString02(TRAN_FLEX_STRING02);
      tran.setTranFlexString03(TRAN_FLEX_STRING03);
      tran.setTranFlexString04(TRAN_FLEX_STRING04);
      tran.setTranFlexString05(TRAN_FLEX_STRING05);
      tran.setTranFlexString06(TRAN_FLEX_STRING06);
      tran.setTranFlexString07(TRAN_FLEX_STRING07);
      tran.setTranFlexString08(TRAN_FLEX_STRING08);
      holder.setTran(tran);
      verifyTranFlexFields(createDocument(holder));

    }
    finally {
      endHibernate();
    }

  }

  /**
   * The trucking company is found or created by a fixed ID and then given a name. verifyTruckVisit
   * expects both the ID and that name as children of argo:truckVisit.
   */
  public void testCreateTruckVisit() throws Exception {

    startHibernateAtYard1111();
    try {
      TransactionAndVisitHolder holder = createTransactionAndVisitHolder();
      TruckVisitDetails tvdtls = holder.getTv();
      TruckingCompany truckingCompany =
              TruckingCompany.findOrCreateTruckingCompany(TRUCKING_COMPANY_ID);
      truckingCompany.setFieldValue(ArgoRefField.BZU_NAME, TRUCKING_COMPANY_NAME);
      tvdtls.setTvdtlsTrkCompany(truckingCompany);
      // The company is set on the same visit object the holder already holds; setTv stores it
      // again before the transaction is created from it.
      holder.setTv(tvdtls);
      TruckTransaction tran =
              TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);

      holder.setTran(tran);
      verifyTruckVisit(createDocument(holder));

    }
    finally {
      endHibernate();
    }

  }

  /**
   * The expected value is not hard coded. It is derived from the same TransactionTypeUtil mapping
   * applied to DI, so the test checks that the document uses that mapping and not a fixed string.
   */
  public void testCreateTranTruckerFriendlySubType() throws Exception {

    startHibernateAtYard1111();
    try {
      TranSubTypeEnum inputSubType = TranSubTypeEnum.DI;
      TransactionAndVisitHolder holder = createTransactionAndVisitHolder();
      TruckVisitDetails tvdtls = holder.getTv();
      TruckTransaction tran = TruckTransaction.create(tvdtls, inputSubType);

      holder.setTran(tran);
      verifyTruckerFriendlySubType(createDocument(holder), TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inputSubType));

    }
    finally {
      endHibernate();
    }

  }

  /**
   * The sealed flag is set as Boolean.TRUE and must appear in the XML as the text held in
   * TRAN_CTR_IS_SEALED. The four seal numbers must each land in their own numbered element.
   */
  public void testCreateContainerSeals() throws Exception {

    startHibernateAtYard1111();
    try {
      TransactionAndVisitHolder holder = createTransactionAndVisitHolder();
      TruckVisitDetails tvdtls = holder.getTv();
      TruckTransaction tran =
              TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
      tran.setTranCtrIsSealed(Boolean.TRUE);
      tran.setTranSealNbr1(TRAN_SEAL_NBR_1);
      tran.setTranSealNbr2(TRAN_SEAL_NBR_2);
      tran.setTranSealNbr3(TRAN_SEAL_NBR_3);
      tran.setTranSealNbr4(TRAN_SEAL_NBR_4);
      holder.setTran(tran);
      verifyTranCtrSeals(createDocument(holder));

    }
    finally {
      endHibernate();
    }

  }


  /**
   * Passes the test-case name through to the base class.
   */
  public CreateDocumentSaTestSuite(String inName) {
    super(inName);
  }

  /**
   * Loads the Eir.xml layout and installs it on the document type, creates the document in one
   * session and ends that session. It then calls the rodReprintDocuments service through
   * CrudDelegate for the saved transaction's key and requires a successful response.
   */
  public void testReceiveExportAndValidateDocument() {

    //Read the resource Eir.xml
    _docTypeLayout = loadFileAsStringFromClasspath("Eir.xml");
    // A blank resource would leave the layout empty, so the test stops here instead of building a
    // document without one.
    assertTrue(StringUtils.isNotBlank(_docTypeLayout));

    // Declared outside the try so the key is still available after endHibernate, when the request
    // is built.
    Serializable tranGkey = null;
    startHibernateAtYard1111();
    try {
      TransactionAndVisitHolder holder =
              createTransactionAndVisitHolder(true);
      TruckVisitDetails tvdtls = holder.getTv();
      TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
      tranGkey = tran.getTranGkey();
      holder.setTran(tran);

      createDocument(holder);
    }
    catch (Exception inEx) {
      // Any setup exception fails the test through failOnException instead of propagating out of
      // the method.
      failOnException("", inEx);
    }
    finally {
      endHibernate();
    }

    // The request runs under the yard 1111 test user context, the same yard where the transaction
    // was created.
    final BizRequest request = new BizRequest(getTestUserContextAtYrd1111());

    // The same key is sent under two parameter names: the gate-console gkey field ID and the
    // string form of the transaction gkey field.
    request.setParameter(RoadField.GATECONSOLE_GKEY.getFieldId(), tranGkey);
    request.setParameter(RoadField.TRAN_GKEY.toString(), tranGkey);
    final BizResponse response = CrudDelegate.executeBizRequest(request, "rodReprintDocuments");
    assertTrueResponseSuccess(response);

  }

  /**
   * Runs four separate session blocks in order. The first purges any active unit left on the
   * chassis. The second makes sure CH000 is a chassis type that fits 20 and 40. The third creates
   * the chassis and a yard unit on it and records the unit's current position. The fourth builds a
   * DC transaction with that chassis and position and checks the position text in the document.
   * Lambdas may only capture effectively final locals, so the results cross block boundaries
   * through one-element arrays.
   */
  public void testDeliveryChassisPosition() {

    final EquipType[] chassisType = new EquipType[1];
    final Chassis[] chassis = new Chassis[1];

    final Yard[] yard = new Yard[1];
    final Serializable[] yardGkey = new Serializable[1];
    final Unit[] unit = new Unit[1];
    final LocPosition[] pos = new LocPosition[1];

    // A fixed chassis number lets the first block find and purge a unit left by an earlier run
    // before the unit is created again.
    final String chsNbr = "CHASSIS190717";
    sessionForYard1111().invokeRunnable(() -> {
      Chassis chs = Chassis.findChassis(chsNbr);
      if (chs != null) {
        UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
        // The active-unit lookup is scoped to the thread's complex, so only a unit in this complex
        // is purged.
        Unit activeUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), chs);
        if (activeUnit != null) {
          activeUnit.purge();
        }
      }
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      yard[0] = ContextHelper.getThreadYard();
      assertNotNull(yard[0]);
      yardGkey[0] = yard[0].getPrimaryKey();

      final String equipTypeId = "CH000";
      chassisType[0] = EquipType.findEquipType(equipTypeId);
      // A missing CH000 is created as a chassis class type. An existing CH000 of another class is
      // not changed: the block logs and returns without setting the fit flags.
      if (chassisType[0] == null) {
        chassisType[0] = EquipType.createEquipType(equipTypeId, EquipClassEnum.CHASSIS);
      } else if (!chassisType[0].getEqtypClass().equals(EquipClassEnum.CHASSIS)) {
        LOGGER.error("Can't create test data: equipType is not for chassis!");
        return;
      }
      assertNotNull(chassisType[0]);
      // Both fit flags are set on every run, whether the type was just found or just created.
      chassisType[0].setFieldValue(ArgoRefField.EQTYP_FITS20, true);
      chassisType[0].setFieldValue(ArgoRefField.EQTYP_FITS40, true);
    }).throwIfError();

    sessionForYard1111().invokeRunnable(() -> {
      chassis[0] = createChassis(chsNbr, chassisType[0].getEqtypId());
      assertNotNull(chassis[0]);

      // The yard is hydrated again from its key because the object in yard[0] was loaded in the
      // previous session.
      yard[0] = Yard.hydrate(yardGkey[0]);
      // No carrier equipment is passed, so createTestYardUnit skips the attach step. The unit goes
      // to slot WSH.1 when the yard accepts that slot name.
      unit[0] = createTestYardUnit(chassis[0], null, yard[0]);
      assertNotNull(unit[0]);

      // This position becomes the transaction's chassis position below, and verifyChsPosition
      // expects it to render as Y-YRD1111-WSH.1.
      pos[0] = unit[0].findCurrentPosition();
    }).throwIfError();
    sessionForYard1111().invokeRunnable(() -> {
      //Read the resource Eir.xml
      _docTypeLayout = loadFileAsStringFromClasspath("Eir.xml");
      assertTrue(StringUtils.isNotBlank(_docTypeLayout));

      Serializable tranGkey = null;
      try {
        TransactionAndVisitHolder holder = createTransactionAndVisitHolder(true);
        TruckVisitDetails tvdtls = holder.getTv();
        // Subtype DC, with the chassis number also set as the container number and the chassis and
        // position taken from the earlier blocks.
        TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.DC);
        tran.setTranCtrNbr(chsNbr);
        tran.setTranChassis(chassis[0]);
        tran.setTranChsPosition(pos[0]);

        tranGkey = tran.getTranGkey();
        holder.setTran(tran);

        Document document = createDocument(holder);
        // The document is checked inside the same session that created it.
        verifyChsPosition(document);
      } catch (Exception inEx) {
        failOnException("", inEx);
      }
    }).throwIfError();
  }


  /**
   * Sets a scale weight of 222222.0 on the visit and creates the document in one session. A second
   * session then checks that exactly one argo:truckVisit exists and that its tvdtlsScaleWeight
   * child reads "222222.0", which is the Double's toString form.
   */
  public void testTruckVisitScaleWeightInCreatedDocument() {
    //Read the resource Eir.xml
    _docTypeLayout = loadFileAsStringFromClasspath("Eir.xml");
    assertTrue(StringUtils.isNotBlank(_docTypeLayout));

    // One-element arrays carry the key and the parsed DOM out of the first lambda into the second.
    final Serializable[] tranGkey = new Serializable[1];
    final Document[] document = new Document[1];
    sessionForYard1111().invokeRunnable(() -> {
        try {
          TransactionAndVisitHolder holder = createTransactionAndVisitHolder(true);
          TruckVisitDetails tvdtls = holder.getTv();
          Double scaleWeightDouble = 222222.0;
          tvdtls.setTvdtlsScaleWeight(scaleWeightDouble);

          TruckTransaction tran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RE);
          tranGkey[0] = tran.getTranGkey();
          holder.setTran(tran);

          document[0] =  createDocument(holder);
        }
        catch (Exception inEx) {
          failOnException("", inEx);
        }
      }
    ).throwIfError();


    sessionForYard1111().invokeRunnable(() -> {
      XpathEngine engine = getXpathEngine();
      NodeList list = null;
      try {
        list =
            engine.getMatchingNodes("//argo:docBody/argo:truckVisit", document[0]);
        // evaluate returns an empty string when nothing matches, so this count check is what tells
        // a missing element apart from an empty value.
        assertEquals("Cannot find element <argo:truckVisit>.", 1, list.getLength());
        String scaleWeightStr = "tvdtlsScaleWeight";
        // The child step has no prefix, so an XPath 1.0 engine matches it only against an element
        // in no namespace.
        String value = engine.evaluate("//argo:docBody" + "/argo:truckVisit" + "/" + scaleWeightStr, document[0]);
        assertEquals("Scale weight is not properly updated in the document", "222222.0", value);

      } catch (XpathException inE) {
        failOnException("", inE);
      }
    }).throwIfError();

  }

  /**
   * Returns the active unit for the primary equipment in the thread's complex if one exists.
   * Otherwise it builds one with createYardUnit in slot WSH.1, arriving on the complex's generic
   * truck visit and leaving on its generic vessel visit. A BizViolation there is only logged; if
   * no unit results, both equipment IDs are logged ("None" for null) and null is returned. When
   * carrier equipment is given it is attached, and a failed attach is logged but the unit is still
   * returned.
   */
  private Unit createTestYardUnit(Equipment inPrimaryEq, Equipment inCarrierEquip, Yard inYard) {
    Facility tstFcy = inYard.getYrdFacility();
    Complex tstComplex = tstFcy.getFcyComplex();
    UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
    Unit testUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), inPrimaryEq);

    if (testUnit == null) {
      try {
        // The generic truck and vessel visits come from the complex of the yard's facility, not
        // from the thread context.
        testUnit = createYardUnit(inPrimaryEq, inYard, "WSH.1", CarrierVisit.getGenericTruckVisit(tstComplex), CarrierVisit.getGenericVesselVisit(tstComplex));
      } catch (BizViolation bv) {
        LOGGER.error("creation of testUnit for Equipment " + inPrimaryEq.getEqIdFull() + " failed!");
      }
    }

    if (testUnit == null) {
      String primEq = "None";
      if (inPrimaryEq != null) {
        primEq = inPrimaryEq.getEqIdFull();
      }
      String carrier = "None";
      if (inCarrierEquip != null) {
        carrier = inCarrierEquip.getEqIdFull();
      }

      LOGGER.error("Creating TestUnit with PrimaryEquip " + primEq + " and Carrier " + carrier + " testUnit failed!");
      return null;
    }

    if (inCarrierEquip != null) {
      try {
        testUnit.attachCarriage(inCarrierEquip);
      } catch (BizViolation inBizViolation) {
        LOGGER.error("attaching chassis " + inCarrierEquip.getEqIdFull() + " to unit failed");
      }
    }

    return testUnit;

  }

  /**
   * Thin overridable wrapper over InventoryTestUtils.createChassis. It is marked nullable, and the
   * caller asserts on the result.
   */
  @Nullable
  protected Chassis createChassis(String inChassisId, String inEquipTypeId) {
    return InventoryTestUtils.createChassis(inChassisId, inEquipTypeId);
  }

  /**
   * Purges any active unit for the equipment in the yard's complex. It then has UnitManager create
   * a yard-born unit at the given slot, or with no slot when the yard rejects the slot name. It
   * records the unit's arrival from the inbound carrier visit and sets the outbound carrier visit,
   * then returns the unit of that facility visit. BizViolation from any of these calls propagates
   * to the caller.
   */
  public static Unit createYardUnit(Equipment inPrimaryEq,
                                    Yard inYard,
                                    String inYardSlot,
                                    CarrierVisit inIbCv,
                                    CarrierVisit inObCv) throws BizViolation {

    UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
    UnitManager unitManager = (UnitManager) Roastery.getBean("unitManager");

    Facility facility = inYard.getYrdFacility();
    Complex complex = facility.getFcyComplex();

    //Check if unit exists; purge if so
    Unit unit = unitFinder.findActiveUnit(complex,
                                          inPrimaryEq);
    // Purging first means a rerun with the same equipment starts from a newly born unit and does
    // not change one left by an earlier run.
    if (unit != null) {
      unitManager.purgeUnit(unit);
    }

    //yardSlot maybe invalid
    if (!inYard.isValidSlotName(inYardSlot)) inYardSlot = null;

    //Birth the unit
    UnitFacilityVisit ufv = unitManager.createYardBornUnit(facility,
                                                           inPrimaryEq,
                                                           inYardSlot,
                                                           "test");
    //Arrive
    ufv.updateArrivePosition(LocPosition.createLocPosition(inIbCv,
                                                           null,
                                                           null));

    // The outbound visit is set after arrival. createTestYardUnit passes the complex's generic
    // vessel visit here.
    ufv.updateObCv(inObCv);

    return ufv.getUfvUnit();
  }


  /**
   * Delegates to the flag version with false, so the document type keeps whatever layout it
   * already has.
   */
  private TransactionAndVisitHolder createTransactionAndVisitHolder()
          throws Exception {
    TransactionAndVisitHolder holder = new TransactionAndVisitHolder();
    return createTransactionAndVisitHolder(false);
  }

  /**
   * Finds or creates document type EIR with usage ANY, optionally overwrites its layout, and
   * stores its ID in the holder under docTypeId. It then loads the gate configuration from the
   * test file, finds or creates TEST_GATE with it, and reuses the first active visit for license
   * 5NAV150 or creates one at that gate. Only the visit is set; callers add the transaction.
   */
  private TransactionAndVisitHolder createTransactionAndVisitHolder(boolean inDocLayoutReq)
          throws Exception {
    TransactionAndVisitHolder holder = new TransactionAndVisitHolder();
    DocumentType docType = DocumentType.findOrCreateDocumentType(DOC_TYPE_ID, DOC_TYPE_ID, DocTypeUsageEnum.ANY);
    assertNotNull("Cannot find or create document type " +
            DOC_TYPE_ID + ".", docType);

    // The layout comes from the static field, so a caller passing true must first load Eir.xml
    // into _docTypeLayout, as the layout tests do.
    if (inDocLayoutReq)
      docType.updateDoctypeLayout(_docTypeLayout);

    holder.put("docTypeId", docType.getDoctypeId());

    String xmlStr =
            RoadBizUtil.convertXMLFileToString(TEST_GATE_CONFIG_FILENAME);
    // Creates or updates the gate configuration from the XML each call, so the gate always gets
    // the file's current configuration.
    GateConfiguration gateConfiguration =
            GateConfiguration.createOrUpdateGateConfiguration(xmlStr);
    Gate gate = Gate.findOrCreateGateById(GATE_ID,
                                          GATE_DESCRIPTION,
                                          gateConfiguration);
    assertNotNull("Cannot find or create gate " + GATE_ID + ".",
                  gate);
    List<TruckVisitDetails> tvs =
            TruckVisitDetails.findTVActiveByTruckLicenseNbr(TRUCK_LICENSE_NBR);
    TruckVisitDetails tvdtls;
    // A new visit is created only when no active visit exists for the license; otherwise the first
    // match is reused, so reruns keep working on the same visit.
    if (tvs.isEmpty()) {
      tvdtls = TruckVisitDetails.create(gate, null, TRUCK_LICENSE_NBR);
    }
    else {
      tvdtls = tvs.get(0);
    }

    holder.setTv(tvdtls);

    return holder;
  }

  /**
   * Runs CreateDocument on the holder and fails if the road message collector holds any SEVERE
   * message or if the holder lists no documents. It then parses the first document's data into a
   * DOM with XMLUnit. Only the first document is returned, even if several were created.
   */
  private Document createDocument(TransactionAndVisitHolder inHolder)
          throws Exception {
    CreateDocument objectUnderTest = new CreateDocument();
    objectUnderTest.execute(inHolder);

    assertTrue("execute() returned with severe messages.",
               RoadBizUtil.getMessageCollector().getMessageCount(MessageLevel.SEVERE)==0);

    List docList = inHolder.getDocumentsForTransaction();
    assertTrue("No documents created.", docList.size()!=0);

    // Written fully qualified because the simple name Document is taken by the imported
    // org.w3c.dom type.
    com.talbero.road.business.model.Document doc =
            (com.talbero.road.business.model.Document)docList.get(0);
    return XMLUnit.buildTestDocument(doc.getDocData());
  }

  /**
   * Creates a Hazards entity with one item of class IMDG_22 and number 626. It sets the flash
   * point, marine pollutant flag, ERG number, two secondary classes and technical name, then saves
   * the item. It finds the placard by text or creates it, and adds a HazardItemPlacard that links
   * the item to that placard. verifyHazards reads each of these values back from the document.
   */
  private Hazards createHazards()
          throws Exception {
    Hazards hazards = Hazards.createHazardsEntity();

    HazardItem item = hazards.addHazardItem(HZRDI_IMDG_CLASS, HZRDI_U_NNUM);
    item.setFieldValue(InventoryField.HZRDI_FLASH_POINT, HZRDI_FLASH_POINT);
    item.setFieldValue(InventoryField.HZRDI_MARINE_POLLUTANTS, HZRDI_MARINE_POLLUTANTS);
    item.setFieldValue(InventoryField.HZRDI_E_R_G_NUMBER, HZRDI_ERG_NUMBER);
    item.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O1, HZRDI_SECONDARY_IMO1);
    item.setFieldValue(InventoryField.HZRDI_SECONDARY_I_M_O2, HZRDI_SECONDARY_IMO2);
    item.setFieldValue(InventoryField.HZRDI_TECH_NAME, HZRDI_TECH_NAME);
    // The item is saved before the placard link entity is created from it.
    _hibernateApi.save(item);

    // The placard is looked up by its text first, so runs after the first share one placard
    // record.
    Placard placard = Placard.findPlacard(PLACARD_TEXT);
    if (placard == null) {
      placard = Placard.createPlacard(PLACARD_TEXT,
                                      PLACARD_FURTHER_EXPLANATION,
                                      PLACARD_MIN_WT_KG);
    }

    HazardItemPlacard itemPlacard =
            HazardItemPlacard.createHazardItemPlacardEntity(item);
    itemPlacard.setFieldValue(InventoryField.HZRDIP_DESCRIPTION,
                              HZRDIP_DESCRIPTION);
    itemPlacard.setFieldValue(InventoryField.HZRDIP_PLACARD, placard);
    item.addPlacard(itemPlacard);

    return hazards;
  }

  /**
   * Requires exactly one argo:tranHazard, then compares each child with what createHazards set.
   * The class key is checked for hzrdiImdgCode, and translated description texts for the
   * description and both secondary classes. The Double and Boolean values are compared by
   * toString, so 3.1415926 and true. It then requires one argo:tranHazardPlacard and checks its
   * description, text, explanation and minimum weight of 102.88.
   */
  private void verifyHazards(Document inDocument) throws Exception {
    XpathEngine xpathEngine = getXpathEngine();
    NodeList nodeList = null;
    String value = null;
    // XPath string evaluation gives an empty string for a missing node, so the count check here
    // keeps a missing hazard element from being read as empty values.
    nodeList = xpathEngine.getMatchingNodes(TRAN_HAZARD_XPATH, inDocument);
    assertEquals("Cannot find element <argo:tranHazard>.", 1, nodeList.getLength());

    //hzrdiImdgCode
    String hzrdiIMDGCodeStr = "hzrdiImdgCode";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiIMDGCodeStr, inDocument);
    assertEquals("<" + hzrdiIMDGCodeStr + ">", HZRDI_IMDG_CLASS.getKey(), value);

    //hzrdiUNnum
    String hzrdiUNnumStr = "hzrdiUNnum";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiUNnumStr, inDocument);
    assertEquals("<" + hzrdiUNnumStr + ">", HZRDI_U_NNUM, value);

    //hzrdiDescription
    ITranslationContext translationContext = TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
    MessageTranslator messageTranslator = translationContext.getMessageTranslator();
    String hzrdiDescriptionStr = "hzrdiDescription";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiDescriptionStr, inDocument);
    assertEquals("<" + hzrdiDescriptionStr + ">",
                 messageTranslator.getMessage(HZRDI_IMDG_CLASS.getDescriptionPropertyKey()),
                 value);

    //hzrdiSecondaryIMO1
    String hzrdiSecondaryIMO1Str = "hzrdiSecondaryIMO1";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiSecondaryIMO1Str, inDocument);
    assertEquals("<" + hzrdiSecondaryIMO1Str + ">",
                 messageTranslator.getMessage(HZRDI_SECONDARY_IMO1.getDescriptionPropertyKey()),
                 value);

    //hzrdiSecondaryIMO2
    String hzrdiSecondaryIMO2Str = "hzrdiSecondaryIMO2";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiSecondaryIMO2Str, inDocument);
    assertEquals("<" + hzrdiSecondaryIMO2Str + ">",
                 messageTranslator.getMessage(HZRDI_SECONDARY_IMO2.getDescriptionPropertyKey()),
                 value);

    //hzrdiFlashPoint
    String hzrdiFlashPointStr = "hzrdiFlashPoint";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiFlashPointStr, inDocument);
    // Double.toString of the flash point gives 3.1415926, the exact text the document must
    // contain.
    assertEquals("<" + hzrdiFlashPointStr + ">",
                 HZRDI_FLASH_POINT.toString(),
                 value);

    //hzrdiMarinePollutants
    String hzrdiMarinePollutantsStr = "hzrdiMarinePollutants";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiMarinePollutantsStr, inDocument);
    assertEquals("<" + hzrdiMarinePollutantsStr + ">",
                 HZRDI_MARINE_POLLUTANTS.toString(),
                 value);

    //hzrdiERGNumber
    String hzrdiERGNumberStr = "hzrdiERGNumber";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiERGNumberStr, inDocument);
    assertEquals("<" + hzrdiERGNumberStr + ">",
                 HZRDI_ERG_NUMBER,
                 value);

    //hzrdiTechName
    String hzrdiTechNameStr = "hzrdiTechName";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_XPATH + "/" + hzrdiTechNameStr, inDocument);
    assertEquals("<" + hzrdiTechNameStr + ">",
                 HZRDI_TECH_NAME,
                 value);

    // Check hazard placard
    nodeList = xpathEngine.getMatchingNodes(TRAN_HAZARD_PLACARD_XPATH, inDocument);
    assertEquals("Cannot find element <argo:tranHazardPlacard>.", 1, nodeList.getLength());

    //hzrdipDescription
    String hzrdipDescriptionStr = "hzrdipDescription";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_PLACARD_XPATH + "/" + hzrdipDescriptionStr, inDocument);
    assertEquals("<" + hzrdipDescriptionStr + ">",
                 HZRDIP_DESCRIPTION,
                 value);

    //placardText
    String placardTextStr = "placardText";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_PLACARD_XPATH + "/" + placardTextStr, inDocument);
    assertEquals("<" + placardTextStr + ">",
                 PLACARD_TEXT,
                 value);

    //placardFurtherExplanation
    String placardFurtherExplanationStr = "placardFurtherExplanation";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_PLACARD_XPATH + "/" + placardFurtherExplanationStr, inDocument);
    assertEquals("<" + placardFurtherExplanationStr + ">",
                 PLACARD_FURTHER_EXPLANATION,
                 value);

    //placardMinWtKg
    String placardMinWtKgStr = "placardMinWtKg";
    value = xpathEngine.evaluate(
            TRAN_HAZARD_PLACARD_XPATH + "/" + placardMinWtKgStr, inDocument);
    assertEquals("<" + placardMinWtKgStr + ">",
                 PLACARD_MIN_WT_KG.toString(),
                 value);
  }

  /**
   * Requires one argo:trkTransaction and checks that flex strings 01 through 08 each equal the
   * value set in testCreateTransactionFlexFields. The child steps are unprefixed, so they match
   * elements in no namespace.
   */
  private void verifyTranFlexFields(Document inDocument) throws Exception {
    XpathEngine xpathEngine = getXpathEngine();
    NodeList nodeList = null;
    String value = null;
    nodeList = xpathEngine.getMatchingNodes(TRUCK_TRAN_XPATH,
                                            inDocument);
    assertEquals(
            "Cannot find element <argo:trkTransaction>.", 1, nodeList.getLength());
    String tranFlexString01Str = "tranFlexString01";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString01Str, inDocument);
    assertEquals(
            "<" + tranFlexString01Str + ">", TRAN_FLEX_STRING01, value);

    String tranFlexString02Str = "tranFlexString02";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString02Str, inDocument);
    assertEquals(
            "<" + tranFlexString02Str + ">", TRAN_FLEX_STRING02, value);

    String tranFlexString03Str = "tranFlexString03";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString03Str, inDocument);
    assertEquals(
            "<" + tranFlexString03Str + ">", TRAN_FLEX_STRING03, value);

    String tranFlexString04Str = "tranFlexString04";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString04Str, inDocument);
    assertEquals(
            "<" + tranFlexString04Str + ">", TRAN_FLEX_STRING04, value);

    String tranFlexString05Str = "tranFlexString05";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString05Str, inDocument);
    assertEquals(
            "<" + tranFlexString05Str + ">", TRAN_FLEX_STRING05, value);

    String tranFlexString06Str = "tranFlexString06";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString06Str, inDocument);
    assertEquals(
            "<" + tranFlexString06Str + ">", TRAN_FLEX_STRING06, value);

    String tranFlexString07Str = "tranFlexString07";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString07Str, inDocument);
    assertEquals(
            "<" + tranFlexString07Str + ">", TRAN_FLEX_STRING07, value);

    String tranFlexString08Str = "tranFlexString08";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranFlexString08Str, inDocument);
    assertEquals(
            "<" + tranFlexString08Str + ">", TRAN_FLEX_STRING08, value);

  }

  /**
   * Requires one argo:trkTransaction, checks that the sealed flag reads "true", and checks that
   * each of the four seal numbers sits in its matching numbered element.
   */
  private void verifyTranCtrSeals(Document inDocument) throws Exception {
    XpathEngine xpathEngine = getXpathEngine();
    NodeList nodeList = null;
    String value = null;
    nodeList = xpathEngine.getMatchingNodes(TRUCK_TRAN_XPATH, inDocument);
    assertEquals(
            "Cannot find element <argo:trkTransaction>.", 1, nodeList.getLength());

    String tranCtrIsSealedStr = "tranCtrIsSealed";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranCtrIsSealedStr, inDocument);
    assertEquals(
            "<" + tranCtrIsSealedStr + ">", TRAN_CTR_IS_SEALED, value);

    //tranSealNbr1
    String tranSealNbr1Str = "tranSealNbr1";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranSealNbr1Str, inDocument);
    assertEquals(
            "<" + tranSealNbr1Str + ">", TRAN_SEAL_NBR_1, value);

    //tranSealNbr2
    String tranSealNbr2Str = "tranSealNbr2";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranSealNbr2Str, inDocument);
    assertEquals(
            "<" + tranSealNbr2Str + ">", TRAN_SEAL_NBR_2, value);

    //tranSealNbr3
    String tranSealNbr3Str = "tranSealNbr3";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranSealNbr3Str, inDocument);
    assertEquals(
            "<" + tranSealNbr3Str + ">", TRAN_SEAL_NBR_3, value);

    //tranSealNbr4
    String tranSealNbr4Str = "tranSealNbr4";
    value = xpathEngine.evaluate(
            TRUCK_TRAN_XPATH + "/" + tranSealNbr4Str, inDocument);
    assertEquals(
            "<" + tranSealNbr4Str + ">", TRAN_SEAL_NBR_4, value);
  }

  /**
   * Requires one argo:truckVisit and checks that its trucking company child holds the company ID
   * and a separate child holds the company name set in testCreateTruckVisit.
   */
  private void verifyTruckVisit(Document inDocument) throws Exception {
    XpathEngine xpathEngine = getXpathEngine();
    NodeList nodeList = null;
    String value = null;
    nodeList = xpathEngine.getMatchingNodes(TRUCK_VISIT_XPATH, inDocument);
    assertEquals(
            "Cannot find element <argo:truckVisit>.", 1, nodeList.getLength());

    String tvdtlsTrkCompanyStr = "tvdtlsTrkCompany";
    value = xpathEngine.evaluate(
            TRUCK_VISIT_XPATH + "/" + tvdtlsTrkCompanyStr, inDocument);
    assertEquals(
            "<" + tvdtlsTrkCompanyStr + ">", TRUCKING_COMPANY_ID, value);

    String tvdtlsTrkCompanyNameStr = "tvdtlsTrkCompanyName";
    value = xpathEngine.evaluate(
            TRUCK_VISIT_XPATH + "/" + tvdtlsTrkCompanyNameStr, inDocument);
    assertEquals(
            "<" + tvdtlsTrkCompanyNameStr + ">", TRUCKING_COMPANY_NAME, value);

  }


  /**
   * A null expected subtype becomes the empty string, which is also what evaluate returns for a
   * missing element. In that case the assertion passes when the element is absent or empty.
   */
  private void verifyTruckerFriendlySubType(Document inDocument, TruckerFriendlyTranSubTypeEnum inExpectedSubType) throws Exception {
    String expectedSubTypeString = (inExpectedSubType != null) ? inExpectedSubType.getKey() : "";
    XpathEngine xpathEngine = getXpathEngine();
    String value = null;
    String tranTruckerFriendlySubTypeStr = "tranTruckerFriendlySubType";
    value = xpathEngine.evaluate(
        TRUCK_TRAN_XPATH + "/" + tranTruckerFriendlySubTypeStr, inDocument);
    assertEquals(
        "<" + tranTruckerFriendlySubTypeStr + ">", expectedSubTypeString, value);
  }

  /**
   * Unlike the other helpers, the child step here carries the argo prefix. The expected text
   * contains YRD1111 and ends with the slot WSH.1 that createTestYardUnit requests.
   */
  private void verifyChsPosition(Document inDocument) throws Exception {
    XpathEngine xpathEngine = getXpathEngine();
    NodeList nodeList = null;
    String value = null;
    nodeList = xpathEngine.getMatchingNodes(TRUCK_TRAN_XPATH, inDocument);
    assertEquals(
        "Cannot find element <argo:trkTransaction>.", 1, nodeList.getLength());
    String tranChsPosStr = "argo:tranChsPosition";
    value = xpathEngine.evaluate(
        TRUCK_TRAN_XPATH + "/" + tranChsPosStr, inDocument);
    assertEquals("Chassis Position is not properly updated in the document", "Y-YRD1111-WSH.1", value);
  }


  /**
   * Builds a new XMLUnit XPath engine on each call and binds the argo prefix to the argo namespace
   * URI. Every XPath constant and inline path in this class depends on that binding.
   */
  private XpathEngine getXpathEngine() {
    XpathEngine xpathEngine = XMLUnit.newXpathEngine();

    final Map<String, String> namespaceMap = new HashMap<String, String>();
    namespaceMap.put("argo", "http://www.talbero.com/argo");
    final NamespaceContext ctx = new SimpleNamespaceContext(namespaceMap);
    xpathEngine.setNamespaceContext(ctx);

    return xpathEngine;
  }

  /**
   * Hazard values set by createHazards and read back by verifyHazards. The class constants are
   * compared by key or by translated description, and the Double and Boolean by their toString
   * text.
   */
  private static final ImdgClass HZRDI_IMDG_CLASS = ImdgClass.IMDG_22;
  private static final String HZRDI_U_NNUM = "626";
  private static final Double HZRDI_FLASH_POINT = 3.1415926;
  private static final Boolean HZRDI_MARINE_POLLUTANTS = Boolean.TRUE;
  private static final String HZRDI_ERG_NUMBER = "314";
  private static final ImdgClass HZRDI_SECONDARY_IMO1 = ImdgClass.IMDG_61;
  private static final ImdgClass HZRDI_SECONDARY_IMO2 = ImdgClass.IMDG_62;
  private static final String HZRDI_TECH_NAME =
          "Carbon Tetrachloride derivative";

  private static final String HZRDIP_DESCRIPTION =
          "This describes the hazard item placard.";
  private static final String PLACARD_TEXT = "Placard Text";
  private static final String PLACARD_FURTHER_EXPLANATION =
          "This further explains the placard.";
  private static final Double PLACARD_MIN_WT_KG = 102.88;

  /**
   * Each flex string has its own value, so two fields that share or swap one element cannot both
   * pass.
   */
  private static final String TRAN_FLEX_STRING01 = "tranFlexString01Value";
  private static final String TRAN_FLEX_STRING02 = "tranFlexString02Value";
  private static final String TRAN_FLEX_STRING03 = "tranFlexString03Value";
  private static final String TRAN_FLEX_STRING04 = "tranFlexString04Value";
  private static final String TRAN_FLEX_STRING05 = "tranFlexString05Value";
  private static final String TRAN_FLEX_STRING06 = "tranFlexString06Value";
  private static final String TRAN_FLEX_STRING07 = "tranFlexString07Value";
  private static final String TRAN_FLEX_STRING08 = "tranFlexString08Value";
  private static final Calendar CALENDAR = new GregorianCalendar();
  private static final Date TRAN_FLEX_DATE01 = CALENDAR.getTime();
  private static final Date TRAN_FLEX_DATE02 = CALENDAR.getTime();

  private static final String TRAN_SEAL_NBR_1 = "SEAL1";
  private static final String TRAN_SEAL_NBR_2 = "SEAL2";
  private static final String TRAN_SEAL_NBR_3 = "SEAL3";
  private static final String TRAN_SEAL_NBR_4 = "SEAL4";

  /**
   * Kept as a string because evaluate returns text; it is the rendered form of Boolean.TRUE.
   */
  private static final String TRAN_CTR_IS_SEALED = "true";

  /**
   * Fixed IDs make every test reuse the same document type, gate and truck visit through the
   * find-or-create calls.
   */
  private static final String DOC_TYPE_ID = "EIR";
  private static final String GATE_ID = "TEST_GATE";
  private static final String GATE_DESCRIPTION =
          "This is used by the unit tests.";

  private static final String TEST_GATE_CONFIG_FILENAME =
          "testdata/test_gate_config.xml";

  private static final String TRUCK_LICENSE_NBR = "5NAV150";

  private static final String TRUCKING_COMPANY_ID = "ETFC";
  private static final String TRUCKING_COMPANY_NAME = "E*Trade Financial Trucking Line";

  /**
   * The paths nest: the hazard path extends the transaction path and the placard path extends the
   * hazard path, all under argo:docBody and resolved through the prefix bound in getXpathEngine.
   */
  private static final String TRUCK_VISIT_XPATH = "//argo:docBody/argo:truckVisit";
  private static final String TRUCK_TRAN_XPATH =
          "//argo:docBody/argo:trkTransaction";
  private static final String TRAN_HAZARD_XPATH =
          TRUCK_TRAN_XPATH + "/" + "argo:tranHazard";
  private static final String TRAN_HAZARD_PLACARD_XPATH =
          TRAN_HAZARD_XPATH + "/" + "argo:tranHazardPlacard";

  private static final String TRAN_TRUCKER_FRIENDLY_SUB_TYPE_XPATH = TRUCK_TRAN_XPATH + "/" + "tranTruckerFriendlySubType";
  /**
   * Static and mutable: tests that need a layout set it before calling
   * createTransactionAndVisitHolder(true), and it keeps the last loaded text for later tests in
   * the same class loader.
   */
  private static String _docTypeLayout = null;

  private static final Logger LOGGER = Logger.getLogger(CreateDocumentSaTestSuite.class);
}
