/*
 * Base JUnit test case for gate web-service cargo transactions against gate "MG" and lane "L1".
 * setUp first creates a test container. It then creates an arrived truck visit, and a bill of
 * lading with one item, a cargo service order and an order item, keeping their ids in fields.
 * Subclass tests grow the shared truck-transaction element through the append helpers, submit it
 * with submitTransactionByTranFields or proceedToNextStage, and check the first returned
 * truck-transaction with the validate methods. The last response text is kept in _responseXml so
 * every assertion message shows it. The elements are mutable fields, so appends build up within
 * one test.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.PackageType;
import com.talbero.cargo.business.model.ProductType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.test.TestUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.vessel.api.VesselVisitField;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract: subclasses supply the test methods and rely on setUp having created all the fixture
 * data before any append or submit call.
 */
public abstract class BaseWebserviceCargoTestCase extends BaseGateWebservice2TestCase implements GateApiConstants, IGateWebserviceTestHelper {

    public BaseWebserviceCargoTestCase(String inS) {
        super(inS);
    }

    protected String getPrefix() {
        return "GWS";
    }

    protected void createMessageSet() {
    }

    @Override
    public void createGate() {
        // The gate is looked up by id and created with default stages from GWS.xml only when it is
        // missing, so repeated runs reuse it. The GateCustomApiTest groovy script is loaded on
        // every call.
        _gate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages("gate-id", "GWS.xml");
        RoadTestUtils.loadTestGroovy("GateCustomApiTest");
    }

    @Override
    protected void createAppointmentTimeSlots() {
    }

    @Override
    protected List<String> getExpectedStageIds() {
        // An empty list, so no stage ids are expected for this gate setup.
        return Collections.emptyList();
    }

    @Override
    protected void configSettings() {
        // Clearing the setting needs an open persistence session, so it sits between this start
        // call and the endHibernate call below.
        startHibernateAtCpx11();
        _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE);
        endHibernate();
    }

    @Override
    protected void setUp() throws Exception {
        // The superclass setup runs first so that the gate, the settings and the user context
        // exist before any fixture data is created.
        super.setUp();
        _ctrId = ArgoTestUtil.getUniqueId("PBSU");//saved for later validation
        try {
            // The container is created in its own session; the finally block closes that session
            // even when a BizViolation fails the test.
            startHibernateAtYard1111();
            Container ctr = findOrCreateTestContainer(_ctrId, "2200");
            assertNotNull(ctr);
        } catch (BizViolation inBizViolation) {
            failOnException("", inBizViolation);
        } finally {
            endHibernate();
        }

        _tvGkey = createBaseData();
        _blId = ArgoTestUtil.getUniqueId("BIL", 5);
        _cvId = ArgoTestUtil.getUniqueId("BLCV", 4);
        _blItemNbr = ArgoTestUtil.getUniqueId("ITNB", 4);
        _cargoValueMap = createBillOfLadingAndAssociatedEntities(getCvId(), getBlId(), getBlItemNbr(), _itemQty, _qtyOrdered);
        // The cargo element is attached here by reference, so children and attributes added later
        // by the append helpers still show up in the serialized request.
        _truckTranElement.addContent(_cargoElement);
    }

    /**
     * Adds a full bill-of-lading reference: number, line "POPEYE" (the default line of the
     * fixture), carrier visit and item number. inItemSeqString is usually the BLITEM_SEQ value
     * from getCargoValueMap. Each call adds another bill-of-lading child and never replaces an
     * earlier one.
     */
    protected void appendBillOfLadingElementToCargo(String inItemSeqString) {
        Element eBillOfLading = new Element("bill-of-lading");
        XmlUtil.setAttribute(eBillOfLading, "nbr", _blId, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "line-id", "POPEYE", eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "carrier-visit-id", _cvId, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "bl-item-seq", inItemSeqString, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "bl-item-nbr", _blItemNbr, eBillOfLading.getNamespace());
        _cargoElement.addContent(eBillOfLading);
    }

    /**
     * Same as appendBillOfLadingElementToCargo but without carrier-visit-id, so the bill must be
     * resolved from the number and the line alone.
     */
    protected void appendBillOfLadingElementToCargoNoCv(String inItemSeqString) {
        Element eBillOfLading = new Element("bill-of-lading");
        XmlUtil.setAttribute(eBillOfLading, "nbr", _blId, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "line-id", "POPEYE", eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "bl-item-seq", inItemSeqString, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "bl-item-nbr", _blItemNbr, eBillOfLading.getNamespace());
        _cargoElement.addContent(eBillOfLading);
    }

    /**
     * Same as appendBillOfLadingElementToCargo but without line-id, so the bill must be resolved
     * from the number and the carrier visit.
     */
    protected void appendBillOfLadingElementToCargoNoLine(String inItemSeqString) {
        Element eBillOfLading = new Element("bill-of-lading");
        XmlUtil.setAttribute(eBillOfLading, "nbr", _blId, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "carrier-visit-id", _cvId, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "bl-item-seq", inItemSeqString, eBillOfLading.getNamespace());
        XmlUtil.setAttribute(eBillOfLading, "bl-item-nbr", _blItemNbr, eBillOfLading.getNamespace());
        _cargoElement.addContent(eBillOfLading);
    }

    protected void appendDeliveryOrderElementToCargo(String inSrvoNbr, Long inCrgsoiGkey) {
        Element eCargoDeliveryOrder = new Element("cargo-delivery-order");
        XmlUtil.setAttribute(eCargoDeliveryOrder, "nbr", inSrvoNbr, eCargoDeliveryOrder.getNamespace());
        // With a null gkey only the order number is sent, so the request names the order but no
        // specific item.
        if (inCrgsoiGkey != null) {
            XmlUtil.setAttribute(eCargoDeliveryOrder, "do-item-gkey", inCrgsoiGkey, eCargoDeliveryOrder.getNamespace());
        }
        _cargoElement.addContent(eCargoDeliveryOrder);
    }

    protected void appendItemQuantityAttributeToCargo() {
        // Uses the fixture item quantity "1300", the same value the bill item was created with.
        appendItemQuantityAttributeToCargo(_itemQty);
    }

    protected void appendItemQuantityAttributeToCargo(String inItemQty) {
        XmlUtil.setAttribute(_cargoElement, "item-quantity", inItemQty, _cargoElement.getNamespace());
    }

    protected void appendItemMoveQuantityAttributeToCargo() {
        // Uses the default move quantity "300", which equals the quantity ordered on the service
        // order item.
        appendItemMoveQuantityAttributeToCargo(_itemMveQty);
    }

    protected void appendItemMoveQuantityAttributeToCargo(String inItemMveQty) {
        XmlUtil.setAttribute(_cargoElement, "item-move-quantity", inItemMveQty, _cargoElement.getNamespace());
    }

    protected Element submitTransactionByTranFields(final String inStageId) {
        // The request is built from the current state of _truckTranElement, so every append must
        // come before this call.
        final String xml = constructBaseRequest(inStageId, _tvGkey, _truckTranElement);
        LOGGER.error("Request String\n" + XmlUtil.toString(XmlUtil.parse(xml), true));
        Element eResponse = invokeArgoWS(xml, true);
        // Kept so the validate methods can print the full response when an assertion fails.
        _responseXml = XmlUtil.toString(eResponse, true);
        LOGGER.error("Response String\n" + _responseXml);
        return extractionTransactionFromResponse(eResponse);
    }

    /**
     * Builds its XML from a fixed template filled with the given ids, not from the shared
     * truck-transaction, cargo or container elements.
     */
    protected Element submitTransactionForBillOfLadingByTranFields(final String inStageId, String inCargoLotId, String inBlNbr,
                                                                   String inCommodityId, String inCarrierVisit) {
        final String xml = constructBaseRequestForBillOfLading(inStageId, _tvGkey, inCargoLotId, inBlNbr, inCommodityId, inCarrierVisit);
        LOGGER.error("Request String\n" + XmlUtil.toString(XmlUtil.parse(xml), true));
        Element eResponse = invokeArgoWS(xml, true);
        _responseXml = XmlUtil.toString(eResponse, true);

        LOGGER.error("Response String\n" + _responseXml);
        return extractionTransactionFromResponse(eResponse);
    }

    /**
     * Submits the transaction and returns the response xml, or the first message when a failure is expected.
     */
    protected String submitTransactionByTranFields(final String inStageId, boolean inExpectSuccess) {
        // invokeArgoWebService already asserts that the status matches inExpectSuccess. Only in
        // the success branch is the first query result parsed and pretty-printed. In the failure
        // branch the text of the first message in the collector is returned.
        final String xml = constructBaseRequest(inStageId, _tvGkey, _truckTranElement);
        LOGGER.error("Request String\n" + XmlUtil.toString(XmlUtil.parse(xml), true));
        ResponseType commonResponse = invokeArgoWebService(xml, inExpectSuccess);
        if (inExpectSuccess) {
            String content = commonResponse.getQueryResults()[0].getResult();
            Element eResponse = parseResponse(content, inExpectSuccess);
            _responseXml = XmlUtil.toString(eResponse, true);
            LOGGER.error("Response String\n" + _responseXml);
            return _responseXml;
        } else {
            return commonResponse.getMessageCollector().getMessages(0).getMessage();
        }
    }

    public ResponseType invokeArgoWebService(String inRequestXml, boolean inExpectSuccess) {
        Element eResponseRoot = null;
        // Each call builds a new facade with the test user context and sends the raw request XML
        // through genericInvoke at the test scope.
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType response = ws.genericInvoke(getScopeCoordinates(), inRequestXml);
        ResponseType commonResponse = response.getCommonResponse();

        String commonResponseText;
        // status "0" and "2" both count as success, "3" as failure
        if ("0".equals(commonResponse.getStatus()) || "2".equals(commonResponse.getStatus())) {
            commonResponseText = "SUCCESS";
        } else if ("3".equals(commonResponse.getStatus())) {
            commonResponseText = "FAILURE";
        } else {
            // Any other status is kept as its raw code, so the failed assertion shows the actual
            // value.
            commonResponseText = commonResponse.getStatus();
        }

        if(inExpectSuccess){
            // The first response message is used as the assertion message, so an unexpected
            // failure shows the service's own reason.
            assertEquals(get1stMessage(commonResponse), "SUCCESS", commonResponseText);
        } else {
            assertEquals("Response status", "FAILURE", commonResponseText);
        }
        return commonResponse;
    }

    /**
     * Retrieves message translator from the current user context.
     *
     * @return message translator
     */
    public static MessageTranslator getMessageTranslator() {
        return TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator();
    }

    /**
     * @param inFieldId - MetafieldId
     * @return Long label of meta field
     */
    public String getFieldLongLabel(MetafieldId inFieldId) {
        // The metafield's long-label key is looked up in the dictionary, then translated with the
        // current thread's translator.
        PropertyKey labelKey = Roastery.getMetafieldDictionary().findMetafield(inFieldId).getLongLabelKey();
        return getMessageTranslator().getMessage(labelKey);
    }

    protected Element proceedToNextStage(String inStageId) {
        // The stage-done request marks inStageId finished for this truck visit. Its response is
        // read by extractionTransactionFromResponse through the stage-done-response fallback.
        String stageDoneXml = "<gate> <stage-done xps=\"false\">" +
                "<gate-id>MG</gate-id><stage-id>" + inStageId + "</stage-id>" +
                "<lane-id>L1</lane-id><truck-visit tv-key=\"" + _tvGkey + "\"/></stage-done></gate>";
        Element eStageDoneResponse = invokeArgoWS(stageDoneXml, true);
        _responseXml = XmlUtil.toString(eStageDoneResponse, true);
        LOGGER.error("Stage Done Response\n" + _responseXml);
        return extractionTransactionFromResponse(eStageDoneResponse);
    }

    private Long createBaseData() {
        // A one-element array lets the anonymous callback hand the new key back to this method.
        final Long[] tvKey = new Long[1];
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                String stageId = "office";
                // Unique ids keep trucks, companies and drivers from clashing with data left by
                // earlier runs.
                String trkcLicNbr = ArgoTestUtil.getUniqueId("GTKV", 4);
                String trkCoId = ArgoTestUtil.getUniqueId("GTK", 5);

                Gate gate = Gate.findGateById("MG", true);

                TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(trkCoId);
                // The truck uses the license number for both of its first two fields and belongs
                // to the new trucking company.
                Truck.findOrCreate(trkcLicNbr, trkcLicNbr, null, null, null, trkc);
                TruckVisitDetails tvdtls = TruckVisitDetails.create(gate, null, trkcLicNbr);
                String drvLicNbr = ArgoTestUtil.getUniqueId("DRV", 4);
                tvdtls.setTvdtlsDriverLicenseNbr(drvLicNbr);
                tvdtls.setTvdtlsTrkCompany(trkc);
                // The visit is set to go next to stage "office", the stage that the bill-of-lading
                // request template also names.
                tvdtls.setTvdtlsNextStageId(stageId);
                tvKey[0] = tvdtls.getCvdGkey();
                // The carrier visit is moved to ARRIVED so the gate requests see a truck that has
                // already arrived.
                tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
            }
        });
        // The session result is checked before the key is read, so a failed transaction stops the
        // test here rather than returning a null key.
        TestUtils.assertTrueResponseSuccess(mc);
        assertNotNull(tvKey[0]);
        return tvKey[0];
    }

    private Map<MetafieldId, String> createBillOfLadingAndAssociatedEntities(final String inCvId, final String inBlId,
                                                                             final String inItemNbr, final String inItemQty,
                                                                             final String inQtyOrdered) {
        // Defaults the line to "POPEYE", the same line that appendBillOfLadingElementToCargo
        // writes into the request.
        return createBillOfLadingAndAssociatedEntities(inCvId, inBlId, inItemNbr, inItemQty, inQtyOrdered, "POPEYE");
    }

    /**
     * Works in three steps. A transaction creates or reuses the vessel visit, marks it a common
     * carrier and finds or creates the bill. A CRUD request then creates the bill item. A second
     * transaction creates a service order and an item for the bill item. The returned map holds
     * BLITEM_SEQ, SRVO_NBR and CRGSOI_GKEY, all as strings. Each call also replaces _cmdyId.
     */
    public Map<MetafieldId, String> createBillOfLadingAndAssociatedEntities(final String inCvId, final String inBlId,
                                                                            final String inItemNbr, final String inItemQty,
                                                                            final String inQtyOrdered, final String inLineId) {
        final Map<MetafieldId, String> blPropertyMap = new HashMap<MetafieldId, String>();
        _cmdyId = ArgoTestUtil.getUniqueId("CMDY", 4);
        final String prdctId = ArgoTestUtil.getUniqueId("PCKG", 4);
        final Serializable[] blGkey = new Serializable[1];
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                LineOperator lineOperator = LineOperator.findLineOperatorById(inLineId);
                // The vessel visit is cached in _cv, so later calls in the same test reuse the
                // first visit and ignore a different inCvId.
                if(_cv == null) {
                    _cv = createTestVesselVisit(inCvId, inLineId);
                }
                VesselVisitDetails vvd = VesselVisitDetails.resolveVvdFromCv(_cv);
                TestCase.assertNotNull(vvd);
                vvd.setFieldValue(VesselVisitField.VVD_IS_COMMON_CARRIER, Boolean.TRUE);
                BillOfLading bl  = BillOfLading.findOrCreateBillOfLading(inBlId, lineOperator, UnitCategoryEnum.EXPORT, _cv, DataSourceEnum.TESTING);
                // Only the gkey leaves the transaction; the bill entity itself is not used outside
                // the session.
                blGkey[0] = bl.getBlGkey();
            }
        });
        TestUtils.assertTrueResponseSuccess(mc);

        BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
        // The bill gkey is passed as a request parameter so that the item created below belongs to
        // this bill.
        req.setParameter(InventoryCargoField.BL_GKEY.getFieldId(), blGkey[0]);

        FieldChanges changes = createFieldChangesForBlItem(inItemNbr, inItemQty, _cmdyId, prdctId);
        CrudOperation crud = new CrudOperation(null, 1, "BlItem", changes, null);
        req.addCrudOperation(crud);
        BizResponse response = CrudDelegate.executeBizRequest(req, "cargoCreateBillOfLadingItem");

        assertTrueResponseSuccess(response);
        ValueObject vo = response.getValueObject("BlItem");
        assertNotNull("BlItem ValueObject is Null!", vo);

        // The new item's gkey is read from the response value object as a string and is then used
        // to hydrate the item in the next transaction.
        final Serializable blItemGkey = vo.getFieldAsString(InventoryCargoField.BLITEM_GKEY);
        mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                BlItem blItem = BlItem.hydrate(blItemGkey);

                LineOperator lineOperator = LineOperator.findLineOperatorById(inLineId);
                // The sequence is set by the bill item creation, not by this code; it is stored as
                // text so tests can pass it to the append and validate helpers.
                String itemSeqString = String.valueOf(blItem.getBlitemSeq());
                blPropertyMap.put(InventoryCargoField.BLITEM_SEQ, itemSeqString);

                CargoServiceOrder serviceOrder = CargoServiceOrder.createCargoServiceOrder(lineOperator, null,
                        LocTypeEnum.CONTAINER, _cv, null, null);
                String srvoNbr = serviceOrder.getSrvoNbr();
                blPropertyMap.put(OrdersField.SRVO_NBR, srvoNbr);

                CargoServiceOrderItem cargoServiceOrderItem = CargoServiceOrderItem.createCargoServiceOrderItem(serviceOrder,
                        blItem, Double.valueOf(inQtyOrdered));
                Long crgServiceOrderItemGkey = cargoServiceOrderItem.getCrgsoiGkey();
                // Stored as a string, for example a gkey of 57 becomes "57", so it can be compared
                // directly with the trimmed do-item-gkey attribute in validateDeliveryOrder.
                blPropertyMap.put(OrdersField.CRGSOI_GKEY, String.valueOf(crgServiceOrderItemGkey));
            }
        });
        TestUtils.assertTrueResponseSuccess(mc);
        return blPropertyMap;
    }

    /**
     * The commodity, product type and "BOX" package type are found or created in a short session.
     * Only their gkeys are used after endHibernate, when the field changes are built.
     */
    private FieldChanges createFieldChangesForBlItem(String inItemNbr, String inItemQty, String inCmdyId, String inPrdctId) {
        startHibernateAtYard1111();
        Commodity commodity = Commodity.findOrCreateCommodity(inCmdyId);
        ProductType productType = ProductType.findOrCreateProductType(inPrdctId, inPrdctId, inPrdctId);
        PackageType packageType = PackageType.findOrCreatePackageType("BOX", "BOX");
        endHibernate();
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange(InventoryCargoField.BLITEM_NBR, inItemNbr);
        changes.setFieldChange(InventoryCargoField.BLITEM_COMMODITY, commodity.getCmdyGkey());
        changes.setFieldChange(InventoryCargoField.BLITEM_PRODUCT_TYPE, productType.getProdtypeGkey());
        // The quantity is parsed to a Double, so "1300" becomes 1300.0.
        changes.setFieldChange(InventoryCargoField.BLITEM_QUANTITY, Double.valueOf(inItemQty));
        changes.setFieldChange(InventoryCargoField.BLITEM_PACKAGE_TYPE, packageType.getPkgtypeGkey());
        return changes;
    }


    /**
     * The eqid is the container created in setUp, and it is what validateUnitProperties later
     * expects. JUnit 3 builds a new test instance for each test method, so these elements start
     * empty in every test; within one test this method should be called only once.
     */
    protected void appendContainerElementToTranElement() {
        Namespace ns = _containerElement.getNamespace();
        XmlUtil.setAttribute(_containerElement, "eqid", _ctrId, ns);
        XmlUtil.setAttribute(_containerElement, "type", "2200", ns);
        XmlUtil.setAttribute(_containerElement, "seal-1", "S920496", ns);
        XmlUtil.setAttribute(_containerElement, "gross-weight", _ctrGrossWeight, ns);
        XmlUtil.setAttribute(_containerElement, "line-id", "POPEYE", ns);
        _truckTranElement.addContent(_containerElement);
    }

    private static String constructBaseRequest(String inStageId, Long inTvGkey, Element inTranElement) {
        // Plain string concatenation with no escaping. For example, stage "ingate" and key 42 give
        // stage-id ingate and tv-key="42", followed by the truck transaction serialized without
        // pretty formatting.
        return "<gate><submit-transaction xps=\"false\">" +
                "<gate-id>MG</gate-id><stage-id>" + inStageId + "</stage-id>" +
                "<lane-id>L1</lane-id><truck-visit tv-key=\"" + inTvGkey + "\"/>" +
                XmlUtil.toString(inTranElement, false) +
                "</submit-transaction></gate>";
    }

    private static String constructBaseRequestForBillOfLading(String inStageId, Long inTvGkey, String inCargoLotId, String inBlNbr, String inCommodityId, String inCarrierVisit) {
        // The template is fixed to stage "office", transaction type "DB", item quantity and move
        // quantity 21, and bill item sequence and number 1. Only the lot id, bill number,
        // commodity and carrier visit change between calls.
        return "<ns2:gate xmlns:ns2=\"http://www.talbero.com/argo\">\n" +
                "<submit-transaction>\n" +
                "<gate-id>MG</gate-id>\n" +
                "<stage-id>office</stage-id>\n" +
                "<truck license-nbr=\"T1\"/>\n" +
                "<driver/>\n" +
                "<truck-visit tv-key=\"" + inTvGkey + "\"/>" +
                "<truck-transaction tran-type=\"DB\" eqid='" + inCargoLotId + "'>\n" +
                "<container commodity-id='" + inCommodityId + "' gross-weight=\"1186020.0\" gross-weight-unit=\"kg\" carrier-visit-id='" + inCarrierVisit + "' eqid='" + inCargoLotId + "'>\n" +
                "<routing/>\n" +
                "</container>\n" +
                "<cargo item-quantity=\"21\" item-move-quantity=\"21\">\n" +
                "<bill-of-lading nbr='" + inBlNbr + "' carrier-visit-id='" + inCarrierVisit + "' bl-item-seq=\"1\" bl-item-nbr=\"1\"/>\n" +
                "</cargo>\n" +
                "</truck-transaction>\n" +
                "</submit-transaction>\n" +
                "</ns2:gate>";
    }

    private static Element extractionTransactionFromResponse(Element inResponse) {
        assertEquals("gate-response", inResponse.getName());

        // submit-transaction-response is tried first and stage-done-response is the fallback, so
        // responses to both submits and stage-done requests can be read here.
        Element eTransactionResponse = inResponse.getChild("submit-transaction-response");
        if(eTransactionResponse == null) {
            eTransactionResponse = inResponse.getChild("stage-done-response");
        }
        assertNotNull("Response has no transactions element\n", eTransactionResponse);
        // The children are looked up in the namespace of the transaction response element, not in
        // the namespace of the root.
        Namespace ns = eTransactionResponse.getNamespace();
        Element eTransactions = eTransactionResponse.getChild("truck-transactions", ns);
        assertNotNull("<truck-transactions>", eTransactions);
        Element eTransaction = eTransactions.getChild("truck-transaction", ns);
        assertNotNull("<truck-transaction>", eTransaction);
        return eTransaction; // only the first transaction is returned
    }

    protected void validateUnitProperties(Element inTranElement, String inTranType, String inCategory) {
        Namespace ns = inTranElement.getNamespace();
        // tran-key is only checked for presence, because its value is assigned by the server.
        Long tranKey = XmlUtil.getAttributeLongValue(inTranElement, "tran-key", ns);
        String tranType = XmlUtil.getAttributeStringValue(inTranElement, "tran-type", ns);
        Element eleCtr = inTranElement.getChild("container", ns);
        final String eqid = XmlUtil.getAttributeStringValue(eleCtr, "eqid", ns);
        final String category = XmlUtil.getAttributeStringValue(inTranElement, "category", ns);

        assertNotNull("tran-key is null in \n" + _responseXml, tranKey);
        assertEquals("tran-type mismatch in \n" + _responseXml, inTranType, tranType);
        // The eqid must equal the container id generated in setUp.
        assertEquals("eqid mismatch in \n" + _responseXml, _ctrId, eqid);
        assertEquals("category mismatch in \n" + _responseXml, inCategory, category);
    }

    protected void validateBillOfLading(Element inTranElement, @Nullable String inItemSeq) {
        Namespace ns = inTranElement.getNamespace();
        Element eCargRsp = inTranElement.getChild("cargo", ns);
        assertNotNull("Cargo element is null in " +  _responseXml, eCargRsp);
        Element eBilOfLadingRsp = eCargRsp.getChild("bill-of-lading", ns);
        assertNotNull("BillOfLading element is null in " +  _responseXml, eBilOfLadingRsp);
        final String blNbr = XmlUtil.getAttributeStringValue(eBilOfLadingRsp, "nbr", ns);
        assertEquals("Bl Nbr mismatch " +  _responseXml, _blId, blNbr);

        final String blItmNbrRsp = XmlUtil.getAttributeStringValue(eBilOfLadingRsp, "bl-item-nbr", ns);
        assertEquals("BlItem Nbr mismatch " +  _responseXml, _blItemNbr, blItmNbrRsp);

        final String blSeqRsp = XmlUtil.getAttributeStringValue(eBilOfLadingRsp, "bl-item-seq", ns);
        // When a sequence is given it is compared after trimming. When it is null or blank, the
        // test only checks that the attribute exists.
        if(StringUtils.isNotBlank(inItemSeq)){
            assertEquals("BlItem Seq mismatch " +  _responseXml, inItemSeq, blSeqRsp.trim());
        } else {
            assertNotNull("BlItem Seq is not present in response " +  _responseXml, blSeqRsp);
        }
    }

    protected void validateDeliveryOrder(Element inTranElement, String inSrvOrderNbr, String inCrgsoiGkey, String inExpectedOrderSeq) {
        Namespace ns = inTranElement.getNamespace();
        Element eCargRsp = inTranElement.getChild("cargo", ns);
        assertNotNull("Cargo element is null in " +  _responseXml, eCargRsp);
        Element eSrvcOrderRsp = eCargRsp.getChild("cargo-delivery-order", ns);
        // Both attributes are read from the first cargo-delivery-order child, and the item gkey is
        // trimmed before comparison.
        final String crgsoNbrRsp = XmlUtil.getAttributeStringValue(eSrvcOrderRsp, "nbr", ns);
        final String crgsoiGkeyRsp = XmlUtil.getAttributeStringValue(eSrvcOrderRsp, "do-item-gkey", ns);
        assertEquals("cargo delivery order Nbr mismatch " +  _responseXml, inSrvOrderNbr, crgsoNbrRsp);
        assertEquals("cargo delivery order item Gkey mismatch " +  _responseXml, inCrgsoiGkey, crgsoiGkeyRsp.trim());
    }

    public Map<MetafieldId, String> getCargoValueMap() {
        // Returns a read-only view of the map filled in setUp.
        return Collections.unmodifiableMap(_cargoValueMap);
    }

    public Element getTruckTranElement() {
        return _truckTranElement;
    }

    public Element getCargoElement() {
        return _cargoElement;
    }

    public Element getContainerElement() {
        return _containerElement;
    }

    public String getTvGkey() {
        // Null until setUp has created the truck visit; after that the key is returned as a
        // decimal string.
        return _tvGkey == null ? null : _tvGkey.toString();
    }

    public String getCvId() {
        return _cvId;
    }

    public String getBlId() {
        return _blId;
    }

    public String getCommodityId() {
        return _cmdyId;
    }

    public String getBlItemNbr() {
        return _blItemNbr;
    }

    /**
     * The root element that constructBaseRequest serializes; setUp attaches the cargo element to
     * it and appendContainerElementToTranElement attaches the container.
     */
    private Element _truckTranElement = new Element("truck-transaction");
    private Element _cargoElement = new Element("cargo");
    private Element _containerElement = new Element("container");
    /**
     * Filled in setUp with the bill item sequence, the service order number and the order item
     * gkey.
     */
    private Map<MetafieldId, String> _cargoValueMap = new HashMap<MetafieldId, String>();
    private Long _tvGkey;
    /**
     * The last response, pretty-printed, used only in assertion messages.
     */
    private String _responseXml;
    private String _ctrId;
    private String _blId;
    private String _cvId;
    private String _cmdyId;
    /**
     * Created on the first bill-of-lading setup and reused by later calls in the same test.
     */
    private CarrierVisit _cv;
    private String _blItemNbr;

    /**
     * The item quantity 1300 is larger than the move quantity and the ordered quantity, both 300,
     * so a move of 300 leaves 1000 on the bill item.
     */
    private static final String _itemQty = "1300";
    private static final String _itemMveQty = "300";
    private static final String _qtyOrdered = "300";
    private static final String _ctrGrossWeight = "12000";
    private static final Logger LOGGER = Logger.getLogger(BaseWebserviceCargoTestCase.class);


}
