package com.talbero.road.webservice;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.road.business.atoms.TruckActionEnum;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckAction;

import java.io.Serializable;
import java.util.Calendar;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.jdom.Document;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.ScanChassis;
import com.talbero.road.business.model.ScanContainer;
import com.talbero.road.business.model.ScanSet;
import java.util.Iterator;
import org.jdom.Element;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import com.talbero.road.business.model.GateConsole;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.reference.Console;
import java.util.List;
import org.jdom.Namespace;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.snx.ArgoPropertyResolverProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.road.presentation.RoadDelegate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import org.apache.commons.lang.time.DateUtils;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import java.util.Random;
import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;
import junit.framework.TestCase;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.road.business.RoadTestUtils;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.business.model.ArgoWebserviceLogEntry;
import com.talbero.argo.business.reference.Group;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.apihandler.BaseGateApiHandler;
import com.talbero.road.business.apihandler.NotifyArrivalHandler;
import com.talbero.road.extension.RoadExtensionTypes;
import com.talbero.vessel.business.schedule.VesselVisitLine;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.orders.OrdersField;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.web.InventoryGuiMetafield;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import java.util.Collection;
import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.inventory.business.units.InventoryTestUtils;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.reference.Accessory;
import com.talbero.inventory.business.units.ReeferRqmnts;
import org.apache.log4j.Logger;

public class GateWebserviceSaTestSuite extends BaseGateWebservice2TestCase implements RoadTestConstants, IGateWebserviceTestHelper {
    private Serializable _vvGkey;
    private Calendar _appointmentTime;

    public GateWebserviceSaTestSuite(String inS) {
        super(inS);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        startHibernateWithUser(getUserContext());
        RoadTestDataManager.getInstance().createTestVesselData();
        endHibernate();

        startHibernateWithUser(getUserContext());
        RoadTestDataManager.getInstance().createTestData(null, "MG", "LpcMainGateConfiguration.xml", "EMPTYGATE", "LpcEmptyGateConfiguration.xml");
        endHibernate();

        startHibernateWithUser(getUserContext());
        RoadTestDataManager.getInstance().createGateONE();
        endHibernate();
    }

    /* ================ ***** TEST CASES ***** ================ */

    public void testSetupOnly() {}

    public void testUnsupportedActions() {
        try {
            String xml = "<gate>"
                       +   "<unsupported-action></unsupported-action>"
                       + "</gate>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals("3", commonResponse.getStatus());

            MessageType[] msgs = response.getCommonResponse().getMessageCollector().getMessages();
            assertEquals(1, msgs.length);
            assertEquals("SEVERE", msgs[0].getSeverityLevel());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }

    public void testTruckPosition() {
        startHibernateAtYard1111();

        assertTrue(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.RETRY)));
        assertTrue(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.RETRY_PIN)));
        assertTrue(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.SCAN_FAIL)));
        assertTrue(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_LANE)));
        assertFalse(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_DESK)));
        assertFalse(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.EXIT)));
        assertTrue(TruckAction.truckStaysAtStage(TruckAction.findBuiltInAction(TruckActionEnum.GATE_FAILURE)));
        assertFalse(TruckAction.truckStaysAtStage(null));

        assertFalse(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.RETRY)));
        assertFalse(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.RETRY_PIN)));
        assertFalse(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.SCAN_FAIL)));
        assertFalse(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_LANE)));
        assertTrue(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.TROUBLE_DESK)));
        assertTrue(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.EXIT)));
        assertFalse(TruckAction.truckGoesForward(TruckAction.findBuiltInAction(TruckActionEnum.GATE_FAILURE)));
        assertTrue(TruckAction.truckGoesForward(null));

        endHibernate();
    }

    public void testPrintTicket() {
        String ticketData =
            "<argo:Document xmlns:argo=\"http://www.vendor.example/argo\"><argo:docDescription><docName>" +
            "DROPOFF" +
            "</docName><docType>1</docType></argo:docDescription><argo:docBody><argo:truckVisit><tvdtlsLicNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tvdtlsTruckId/><tvdtlsDriverName>DN460</tvdtlsDriverName><tvdtlsDriverLicenseNbr>DL460</tvdtlsDriverLicenseNbr><tvdtlsDriverCardId>DN460</tvdtlsDriverCardId><tvdtlsTrkCompany>TRKCO</tvdtlsTrkCompany><tvdtlsTrkCompanyName>General Trucking Co</tvdtlsTrkCompanyName><tvdtlsBatNbr>B460</tvdtlsBatNbr><tvdtlsGosTvKey>1245679</tvdtlsGosTvKey><tvdtlsDuration>0:00</tvdtlsDuration></argo:truckVisit><argo:trkTransaction><argo:tranCtrOperator><bizuId>NYK</bizuId></argo:tranCtrOperator><argo:tranUnit><unitId>PSRU460</unitId></argo:tranUnit><argo:tranEqo><eqboNbr>BOOKING</eqboNbr></argo:tranEqo><argo:tranEqoItem><eqoiEqHeight>NOM86</eqoiEqHeight><eqoiEqSize>NOM20</eqoiEqSize><eqoiEqIsoGroup>RE</eqoiEqIsoGroup></argo:tranEqoItem><argo:tranCarrierVisit><cvId>VESSELV</cvId></argo:tranCarrierVisit><argo:tranLoadPoint><pointId>DUR</pointId></argo:tranLoadPoint><argo:tranDischargePoint1><pointId>LCH</pointId></argo:tranDischargePoint1><argo:tranFacility><fcyId>PIER1</fcyId></argo:tranFacility><argo:tranComplex><cpxId>ZADUR</cpxId></argo:tranComplex><argo:tranOperator><oprId>SAPO</oprId></argo:tranOperator><argo:tranCtrPosition><posLocId>Y-PIER1-460</posLocId></argo:tranCtrPosition><argo:tranChsPosition><posLocId>PIER1</posLocId></argo:tranChsPosition><tranNbr>2372</tranNbr><tranSubType>RE</tranSubType><tranStatus>OK</tranStatus><tranCreated>24-Aug-2007 22:04</tranCreated><tranCreator>autotest</tranCreator><tranStageId>INGATE</tranStageId><tranNextStageId>OUTGATE</tranNextStageId><tranTrouble xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranTroubleStatus xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCancelCode xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranNotes>QAPOS#460</tranNotes><tranTerminalId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranExportReleaseNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranImportReleaseNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranAppointmentNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranPinNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranTrkcId>TRKCO</tranTrkcId><tranCtrTruckPosition>1</tranCtrTruckPosition><tranCtrDoorDirection xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCtrNbr>PSRU460</tranCtrNbr><tranCtrOwnerId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCtrFreightKind>FCL</tranCtrFreightKind><tranCtrTypeId>2230</tranCtrTypeId><tranCtrIsDamaged>false</tranCtrIsDamaged><tranCtrGrossWeight>11500.0</tranCtrGrossWeight><tranCtrNbrAssigned xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCtrTicketPosId>WaitCallUp</tranCtrTicketPosId><tranCtrAccNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCtrAccTypeId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCtrAccFuelLevel xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsOwnerId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsIsOwners>false</tranChsIsOwners><tranChsTypeId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsIsDamaged>false</tranChsIsDamaged><tranChsLicenseNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsNbrAssigned xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsAccNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsAccTypeId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranChsAccFuelLevel xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranTradeId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranOrigin xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranDestination xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranLineId>NYK</tranLineId><tranShipper xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranConsignee xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranScAgent xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranEqoEqIsoGroup>RE</tranEqoEqIsoGroup><tranEqoEqLength>NOM20</tranEqoEqLength><tranEqoEqHeight>NOM86</tranEqoEqHeight><tranEqoNbr>BOOKING</tranEqoNbr><tranMilitaryVNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranMilitaryTcn xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranMaterial>UNKNOWN</tranMaterial><tranShandId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranShandId2 xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranShandId3 xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranGroupId xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranBlNbr xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCommodityCode xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranCommodityDescription xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranTempRequired>25.0</tranTempRequired><tranVentUnits>CUBIC_FT_MIN</tranVentUnits><tranVentRequired>12.0</tranVentRequired><tranCo2Required>55.0</tranCo2Required><tranVentSetting>12.3</tranVentSetting><tranIsHazard>false</tranIsHazard><tranIsPlacarded>false</tranIsPlacarded><tranIsPlacardedOk>false</tranIsPlacardedOk><tranIsOog>false</tranIsOog><tranSealNbr1>S1</tranSealNbr1><tranSealNbr2 xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranSealNbr3 xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/><tranSealNbr4 xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/></argo:trkTransaction></argo:docBody><argo:Messages/></argo:Document>";

        try {
            String xml = getPrintTicketMessage("PTR1", "DROPOFF", ticketData);

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        try {
            String xml = getPrintTicketMessage("PTR5", "DROPOFF", ticketData);

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus()); // unknown printer
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        try {
            String xml = getPrintTicketMessage("PTR1", "TROUBLE", ticketData);

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus()); // unknown ticket type
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }

    private String getPrintTicketMessage(String inPrinterId, String inTicketType, String inTicketData) {
        return "<gos><print-ticket>" +
            "<documents><document " +
            "doc-key=\"5087\" " +
            "type=\"" + inTicketType + "\" " +
            "no-of-copies=\"1\" " +
            "printer-id=\"" + inPrinterId + "\">" +
            "<content><![CDATA[" + inTicketData + "]]></content>" +
            "</document></documents></print-ticket></gos>";
    }

    public void testOpenGateArm() {
        // bad tag
        try {
            String xml = "<gos>"
                + "<open-gate-arm>"
                + "<gate-id>MG</gate-id>"
                + "<stage-id>office</stage-id>"
                + "<lane-id>L1</lane-id>"
                + "<BAD-TAG>01</BAD-TAG>"
                + "</open-gate-arm>"
                + "</gos>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // valid request with status and truck visit key
        try {
            String xml = "<gos>"
                + "<open-gate-arm>"
                + "<gate-id>MG</gate-id>"
                + "<stage-id>office</stage-id>"
                + "<lane-id>L1</lane-id>"
                + "<status>OK</status>"
                + "<gos-tv-key>101</gos-tv-key>"
                + "</open-gate-arm>"
                + "</gos>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

            String content = commonResponse.getQueryResults()[0].getResult();
            assertNotNull(content);

            Document doc = XmlUtil.parse(content);
            assertNotNull(doc);
            assertEquals("gos-response", doc.getRootElement().getName());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // bad gate name
        try {
            String xml = "<gos>"
                + "<open-gate-arm>"
                + "<gate-id>GATE5</gate-id>"
                + "<stage-id>office</stage-id>"
                + "<lane-id>L1</lane-id>"
                + "</open-gate-arm>"
                + "</gos>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // bad stage name
        try {
            String xml = "<gos>"
                + "<open-gate-arm>"
                + "<gate-id>MG</gate-id>"
                + "<stage-id>unknown</stage-id>"
                + "<lane-id>L1</lane-id>"
                + "</open-gate-arm>"
                + "</gos>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // bad lane name
        try {
            String xml = "<gos>"
                + "<open-gate-arm>"
                + "<gate-id>MG</gate-id>"
                + "<stage-id>office</stage-id>"
                + "<lane-id>L5</lane-id>"
                + "</open-gate-arm>"
                + "</gos>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // lane L3 without status or truck visit key
        try {
            String xml = "<gos>"
                + "<open-gate-arm>"
                + "<gate-id>MG</gate-id>"
                + "<stage-id>office</stage-id>"
                + "<lane-id>L3</lane-id>"
                + "</open-gate-arm>"
                + "</gos>";

            IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
            GenericInvokeResponseWsType response = ws.genericInvoke(
                getScopeCoordinates(), xml);

            ResponseType commonResponse = response.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }

    /**
     * Sends a record-scan for two containers on one chassis, with an accessory nested in the
     * chassis. It then checks that the scan set is stored, linked to lane L1 of gate MG, and that
     * weights, seals, tank rails and the accessory are kept.
     */
    public void testRecordScan() {
        // The same key is used by testRecordScanWithCtrOnaChsAndChsAcc, so each test deletes it
        // first to start from an empty scan set whatever order the tests run in.
        long scanSetKey = 6584930l;
        String truckLicenseNbr = "MFE590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";
        String ctr2Seal1 = "C2S1";
        String ctr1Seal1 = "C1S1";
        String ctr1Seal2 = "C1S2";
        String ctr1Seal3 = "C1S3";
        String ctr1Seal4 = "C1S4";
        String ctr1Id = "PSRU1235678";
        String ctr2Id = "PSRU0005387";
        String chsId = "PSRZ7532986";
        String ctr1Type = "2200";
        String ctr2Type = "2230";
        String chsType = "CHS40";
        String accId = "PSRZ7532986";
        String accType = "2200";
        String scaleWeightLb = "88360";
        String tankRailType1 = "TOP";
        String tankRailType2 = "TOP";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // The session is closed before the service call and a new one is opened afterwards. The
        // assertions then read what the service stored, not objects held by the test's own
        // session.
        endHibernate();

        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", "PSRU1235678");
            eCtr1.setAttribute("type", "2200");
            eCtr1.setAttribute("on-chassis-id", "PSRZ7532986");
            eCtr1.setAttribute("seal-1", "C1S1");
            eCtr1.setAttribute("seal-2", "C1S2");
            eCtr1.setAttribute("seal-3", "C1S3");
            eCtr1.setAttribute("seal-4", "C1S4");
            eCtr1.setAttribute("tank-rails", "TOP");
            // No gross-weight-unit is given. The assertions expect both the raw and the kilogram
            // weight to read 12000, so a missing unit is taken as kilograms.
            eCtr1.setAttribute("gross-weight", "12000");

            Element eCtr2 = new Element("container");
            eCtr2.setAttribute("eqid", "PSRU0005387");
            eCtr2.setAttribute("type", "2230");
            eCtr2.setAttribute("on-chassis-id", "PSRZ7532986");
            eCtr2.setAttribute("seal-1", "C2S1");
            eCtr2.setAttribute("tank-rails", "TOP");
            // The unit is given in pounds. 2204.62 lb is about 1000 kg, so the stored raw weight
            // rounds to 2205 and the kilogram weight rounds to 1000.
            eCtr2.setAttribute("gross-weight", "2204.62");
            eCtr2.setAttribute("gross-weight-unit", "lb");

            Element eChs = new Element("chassis");
            eChs.setAttribute("eqid", "PSRZ7532986");
            eChs.setAttribute("type", "CHS40");

            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", "PSRZ7532986");
            eAccessory.setAttribute("type", "2200");

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eCtr2);
            eEquipment.addContent(eChs);
            // The accessory is a child of the chassis element, not of equipment. The assertions
            // expect it on the ScanChassis as its accessory id and type.
            eChs.addContent(eAccessory);

            // Values are concatenated into the XML without escaping, so any value placed here must
            // not contain quotes, '<' or '&'. The literals set on the elements above must match
            // the locals that the assertions compare against.
            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            // The full stack trace is used as the failure message, so the cause of a service error
            // appears in the test report.
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        // The lane must point at the scan set just recorded. This shows the service attached the
        // scan to the lane named in lane-id of the gate in gate-id.
        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "MFE590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());
        // The sequenced order is expected to follow the order the containers appear in the XML, so
        // the first entry is ctr1. With fewer than two containers, next() throws
        // NoSuchElementException.
        Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
        ScanContainer scanCtr1 = scanctrItr.next();
        ScanContainer scanCtr2 = scanctrItr.next();

        assertNotNull("Scanned Chassis", scan.getScanChassis());
        ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();

        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());
        assertEquals("CachedScan.ctr1ChsId", "PSRZ7532986", scanCtr1.getScanctrChsId());
        assertEquals("CachedScan.ctr1SealNbr1", ctr1Seal1, scanCtr1.getScanctrSealNbr1());
        assertEquals("CachedScan.ctr1SealNbr2", ctr1Seal2, scanCtr1.getScanctrSealNbr2());
        assertEquals("CachedScan.ctr1SealNbr3", ctr1Seal3, scanCtr1.getScanctrSealNbr3());
        assertEquals("CachedScan.ctr1SealNbr4", ctr1Seal4, scanCtr1.getScanctrSealNbr4());
        // Math.round absorbs the fractional part left by unit conversion, so the assertions do not
        // depend on exact floating-point results.
        assertEquals("ScanCtr.grossWeight", 12000l, Math.round(scanCtr1.getScanctrGrossWeight()));
        assertEquals("ScanCtr.grossWeightKg", 12000l, Math.round(scanCtr1.getScanctrGrossWeightKg()));
        assertEquals("CachedScan.tankRailType1", TankRailTypeEnum.TOP, scanCtr1.getScanctrTankRails());
        assertEquals("CachedScan.ctr2Id", ctr2Id, scanCtr2.getScanctrId());
        assertEquals("CachedScan.ctr2Type", ctr2Type, scanCtr2.getScanctrTypeId());
        assertEquals("CachedScan.ctr2ChsId", chsId, scanCtr2.getScanctrChsId());
        assertEquals("CachedScan.ctr2SealNbr1", ctr2Seal1, scanCtr2.getScanctrSealNbr1());
        assertEquals("ScanCtr.grossWeight", 2205l, Math.round(scanCtr2.getScanctrGrossWeight()));
        assertEquals("ScanCtr.grossWeightKg", 1000l, Math.round(scanCtr2.getScanctrGrossWeightKg()));
        assertEquals("CachedScan.tankRailType2", TankRailTypeEnum.TOP, scanCtr2.getScanctrTankRails());

                assertEquals("CachedScan.chs1Id", chsId, scanChs.getScanchsId());
        assertEquals("CachedScan.chs1Type", chsType, scanChs.getScanchsTypeId());
        assertEquals("CachedScan.chs1AccId",  accId, scanChs.getScanchsAccId());
        assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());



        endHibernate();
    }

    /**
     * The container names its chassis only through on-chassis-id, and the accessory is a sibling
     * of the container rather than a child of a chassis. With DEFAULT_ACCESSORY_ATTACHMENT set to
     * CHS, the accessory is expected to end up on the chassis created from on-chassis-id.
     */
    public void testRecordScanWithCtrOnaChsAndChsAcc() {
        long scanSetKey = 6584930l;
        String truckLicenseNbr = "MFE590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";
        String ctr1Id = "MSCU1235678";
        String chsId = "MSCZ7532986";
        String ctr1Type = "2200";
        String accId = "MSCZ7532986";
        String accType = "2200";
        String scaleWeightLb = "88360";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // turn on the accessory default.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        // The setting is stored at operator, complex and facility scope. This way it reads as CHS
        // whichever of these scopes the user context resolves to.
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.OPERATOR, getOpr1().getOprGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, getCpx11().getCpxGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, getFcy111().getFcyGkey());

        endHibernate();

        // This runs after the session is closed, which shows the setting was persisted and is
        // visible to a fresh lookup for the same user context.
        assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS",getUserContext()));


        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", ctr1Id);
            eCtr1.setAttribute("type", ctr1Type);
            eCtr1.setAttribute("on-chassis-id", chsId);


            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", accId);
            eAccessory.setAttribute("type", accType);

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eAccessory);

            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "MFE590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());
        Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
        // A missing container gives null here. The failure then shows up as a NullPointerException
        // at the first container assertion.
        ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;


        assertNotNull("Scanned Chassis", scan.getScanChassis());
        // No chassis element is sent. The only chassis expected is the one named by the
        // container's on-chassis-id, so the first entry must carry that id and the accessory.
        ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();


        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());
        assertEquals("CachedScan.ctr1ChsId", chsId, scanCtr1.getScanctrChsId());

                assertEquals("CachedScan.chs1Id", chsId, scanChs.getScanchsId());
        assertEquals("CachedScan.chs1AccId",  accId, scanChs.getScanchsAccId());
        assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());




        endHibernate();
    }


    /**
     * The accessory default is on, but the container has no on-chassis-id and no chassis element
     * is sent. Only the container and the existence of the chassis collection are checked.
     */
    public void testRecordScanWithCtrOnaChsAndChsAccButChasNotRead() {
        // This uses a different key from the first two tests, so deleting it does not touch their
        // scan sets.
        long scanSetKey = 454460l;
        String truckLicenseNbr = "MFE590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";

        String ctr1Id = "CNRU6787584";
        String ctr1Type = "2200";

        String accId = "CNRZ753286";
        String accType = "2200";

        String scaleWeightLb = "88360";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // turn on the accessory default.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.OPERATOR, getOpr1().getOprGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, getCpx11().getCpxGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, getFcy111().getFcyGkey());

        endHibernate();

        assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS",getUserContext()));


        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", ctr1Id);
            eCtr1.setAttribute("type", ctr1Type);


            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", accId);
            eAccessory.setAttribute("type", accType);

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eAccessory);

            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "MFE590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());

        ScanContainer [] scanCtrs = scan.getScanContainersAsArray();

        assertNotNull("Scanned Chassis", scan.getScanChassis());

        scan.getScanChassisAsArray();
        // This indexes element 0 directly, so an empty container array fails with
        // ArrayIndexOutOfBoundsException instead of an assertion message.
        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtrs[0].getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtrs[0].getScanctrTypeId());

        endHibernate();
    }


        /**
         * The container sits on one chassis named only by on-chassis-id. A second, explicit
         * chassis element carries the accessory, so the scan set is expected to hold two chassis.
         */
        public void testRecordScanWithCtrOnAChsAndChsAndChsAcc() {
        long scanSetKey = 6584550l;
        String truckLicenseNbr = "CCCA590P";
        String laneId = "L1";
        String gateId = "MG";
        String trkcId = "ACME";
        String ctr1Id = "MSCU5535678";
        String ctrOnChsId = "MSCZ4747483";
        String chsId = "MSCZ5532986";
        String ctr1Type = "2200";
        String chsType = "CHS40";
        String accId = "MSCZ7453986";
        String accType = "2200";
        String scaleWeightLb = "88360";

        startHibernateWithUser(getUserContext());

        ScanSet.delete(scanSetKey);

        // turn on the accessory default.
        ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.OPERATOR, getOpr1().getOprGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, getCpx11().getCpxGkey());
        cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, getFcy111().getFcyGkey());

        endHibernate();

        assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS",getUserContext()));


        try {
            Element eEquipment = new Element("equipment");

            Element eCtr1 = new Element("container");
            eCtr1.setAttribute("eqid", ctr1Id);
            eCtr1.setAttribute("type", ctr1Type);
            // This chassis id differs from the explicit chassis element below, which is why two
            // chassis are expected, not one.
            eCtr1.setAttribute("on-chassis-id", ctrOnChsId);


            Element eChs = new Element("chassis");
            eChs.setAttribute("eqid", chsId);
            eChs.setAttribute("type", chsType);

            Element eAccessory = new Element("accessory");
            eAccessory.setAttribute("eqid", accId);
            eAccessory.setAttribute("type", accType);

            eEquipment.addContent(eCtr1);
            eEquipment.addContent(eChs);
            eChs.addContent(eAccessory);

            String xml = "<gate><record-scan scan-set-id=\"" + scanSetKey  + "\">"
                    + "<gate-id>" + gateId + "</gate-id>"
                    + "<stage-id>office</stage-id>"
                    + "<lane-id>" + laneId + "</lane-id>"
                    + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
                    + "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>"
                    + XmlUtil.toString(eEquipment, false)
                    + "<timestamp>2007-10-01T17:49:22</timestamp>"
                    + "</record-scan></gate>";

            Element eResponse = invokeArgoWS(xml, true);

            assertEquals("gate-response", eResponse.getName());

        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        startHibernateWithUser(getUserContext());

        ScanSet scan = ScanSet.findById(scanSetKey);

        GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
        assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
        assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

        assertEquals("CachedScan.truckLicenseNbr", "CCCA590P", scan.getScanTruckLicenseNbr());
        assertEquals("CachedScan.trkcId", "ACME", scan.getScanTruckingCoId());
        assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

                assertNotNull("Scanned Containers", scan.getScanContainers());
        Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
        ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
        ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;


        assertNotNull("Scanned Chassis", scan.getScanChassis());
        // Index 1 is expected to be the explicit chassis element with the accessory, and index 0
        // the chassis from on-chassis-id. If the array order changes, these assertions break.
        ScanChassis [] scanChs = scan.getScanChassisAsArray();


        assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
        assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());
        assertEquals("CachedScan.ctr1ChsId", ctrOnChsId, scanCtr1.getScanctrChsId());

                assertEquals("CachedScan.chs2Id", chsId, scanChs[1].getScanchsId());
        assertEquals("CachedScan.chs2Type", chsType, scanChs[1].getScanchsTypeId());
        assertEquals("CachedScan.chs2AccId",  accId, scanChs[1].getScanchsAccId());
        assertEquals("CachedScan.chs2AccType", accType, scanChs[1].getScanchsAccType());


        endHibernate();
    }

	//////////////////////////////////////////////////////////////////////////////
	////                RECORD-SCAN WITH ACCESSORY & EQUIPMENT                 ////
	//////////////////////////////////////////////////////////////////////////////

	/**
	 * Record a scan with a container on chassis and container accessory.
	 *
	 * - scan equipment: container, container on chassis, container accessory
	 * - configure default accessory attachment to container
	 */
	public void testRecordScanWithCtrOnaChsAndCtrAcc() {

		/* test data */
		long scanSetKey = 4254930;
		String truckLicenseNbr = "MFX590P";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctr1Id = "CTRAU235678";
		String ctrOnChsId = "CTRAZ7532986";
		String ctr1Type = "2200";
		String accId = "CTRAZ72986";
		String accType = "2200";
		String scaleWeightLb = "88360";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		// Removes any scan set left under this key by an earlier run, so the assertions read only
		// what this request creates. Each test uses its own key.
		ScanSet.delete(scanSetKey);

		/* configure default accessory attachment to container */
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		// The same value is written at operator, complex and facility scope, so whichever scope
		// applies to the test user context resolves to CTR. The assertTrue below checks the
		// result.
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CTR", ArgoScope.OPERATOR, this.getOpr1().getOprGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CTR", ArgoScope.COMPLEX, this.getCpx11().getCpxGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CTR", ArgoScope.FACILITY, this.getFcy111().getFcyGkey());
		// Ends the session opened for the delete and the config writes. A new session is opened
		// after the request to read the results.
		endHibernate();

		/* verify that config setting has been changed */
		assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CTR", getUserContext()));

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis and Container Accessory */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctr1Id);
			eCtr1.setAttribute("type", ctr1Type);
			// No chassis element is sent. The chassis that the scan set must hold afterwards comes
			// only from this on-chassis-id attribute.
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);

			eEquipment.addContent(eCtr1);
			// The accessory carries no attached-to attribute, so where it is recorded is left to
			// DEFAULT_ACCESSORY_ATTACHMENT, which is set to CTR above.
			eEquipment.addContent(eAccessory);

			/* define web-service input request */
			String xml = "<gate>" +
			"<record-scan scan-set-id=\"" + scanSetKey + "\">" +
				"<gate-id>" + gateId + "</gate-id>" +
				"<stage-id>office</stage-id>" +
				"<lane-id>" + laneId + "</lane-id>" +
				"<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>" +
				"<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>" +
				XmlUtil.toString(eEquipment, false) +
				"<timestamp>2007-10-01T17:49:22</timestamp>" +
			"</record-scan>" +
			"</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			// The response root must be gate-response. Any other root fails the test before the
			// stored scan set is read.
			assertEquals("gate-response", eResponse.getName());

		} catch(Exception e) {
			// Turns any exception from building or sending the request into a failure that carries
			// the full stack trace.
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		// Every test records on lane L1 of gate MG, so the lane holds only the most recent scan
		// set. This checks that it is the one just sent.
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());
		// The weight is sent as text and read back as a number, so "88360" is compared as the
		// Double 88360.0.
		assertEquals("CachedScan.scaleWeight", Double.valueOf(scaleWeightLb), scan.getScanScaleWeight());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
		// The hasNext guards leave a variable null instead of throwing when fewer containers were
		// recorded. With one container sent, scanCtr2 stays null.
		ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		// assertNotNull does not catch an empty set. If the set is empty, next() throws
		// NoSuchElementException and the test errors instead of failing with a message.
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();

		assertEquals("CachedScan.ctr1Id", ctr1Id, scanCtr1.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctr1Type, scanCtr1.getScanctrTypeId());

		endHibernate();
	}


	/**
	 * Record a scan with a chassis and chassis accessory.
	 *
	 * - scan equipment: chassis, chassis accessory
	 * - configure default accessory attachment to chassis
	 * - verify that accessory was attached to chassis
	 */
	public void testRecordScanWithChsAndAcc() {

		/* test data */
		long scanSetKey = 426780;
		String truckLicenseNbr = "CHSA90P";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String chsId = "CHSAU32986";
		String chsType = "2200";
		String accId = "CHSAZ72986";
		String accType = "2200";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);

		/* configure default accessory attachment to chassis */
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		// This is the same three-scope write as in the container test, with CHS, so an accessory
		// sent without attached-to goes to the chassis.
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT,  "CHS", ArgoScope.OPERATOR, this.getOpr1().getOprGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.COMPLEX, this.getCpx11().getCpxGkey());
		cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT, "CHS", ArgoScope.FACILITY, this.getFcy111().getFcyGkey());
		endHibernate();

		/* verify that config setting has been changed */
		assertTrue(RoadConfig.DEFAULT_ACCESSORY_ATTACHMENT.isSetTo("CHS", getUserContext()));

		/* test record-scan */
		try {
			
			/* Record Scan of 1 Chassis with one Accessory */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eChs = new Element("chassis");
			eChs.setAttribute("eqid", chsId);
			eChs.setAttribute("type", chsType);

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);

			// The accessory is added before the chassis, yet the checks below expect it on the
			// chassis. Placement must come from the CHS default, not from element order.
			eEquipment.addContent(eAccessory);
			eEquipment.addContent(eChs);

			/* define web-service input request */
			String xml = "<gate>"
			  + "<record-scan scan-set-id=\"" + scanSetKey + "\">"
			        + "<gate-id>" + gateId + "</gate-id>"
			        + "<stage-id>office</stage-id>"
			        + "<lane-id>" + laneId + "</lane-id>"
			        + "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
			        + XmlUtil.toString(eEquipment, false)
			        + "<timestamp>2007-10-01T17:49:22</timestamp>"
			  + "</record-scan>" 
			  + "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} 
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
		ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();
		assertEquals("CachedScan.chs1Id", chsId, scanChs.getScanchsId());
		assertEquals("CachedScan.chs1Type", chsType, scanChs.getScanchsTypeId());
		assertEquals("CachedScan.chs1AccId", accId, scanChs.getScanchsAccId());
		assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());

		endHibernate();
	}

	
	/**
	 * Record scan with an accessory nested in a container whose attached-to
	 * attribute is *container*.
	 * - Will check to make sure that each value is recorded correctly. 
	 */
	public void testRecordScanAccAttrSetToCtr() {

		/* test data */
		long scanSetKey = 336474;
		String truckLicenseNbr = "AASTCR01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "AASTCR32225";
		String ctrType = "2200";
		String ctrOnChsId = "AASTCHS446";
		String accId = "AASTCA2986";
		String accType = "2200";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		// Only the delete runs in this session. Unlike the first two tests, nothing is configured
		// before the request.
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container with one attached Accessory */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			// This test configures no default attachment. The attribute names the owner of the
			// accessory explicitly.
			eAccessory.setAttribute("attached-to", "CTR");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);
			// The accessory is nested inside the container element rather than placed as a sibling
			// under equipment.
			eCtr1.addContent(eAccessory);

			eEquipment.addContent(eCtr1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
				+ "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());

		// Index 0 throws ArrayIndexOutOfBoundsException if no container was recorded, because the
		// null check above does not cover an empty result.
		ScanContainer[] scanCtr = scan.getScanContainersAsArray();
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();
		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr[0].getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr[0].getScanctrTypeId());
		// With attached-to CTR, the accessory is expected in the container's own accessory fields
		// rather than on the chassis made from on-chassis-id.
		assertEquals("CachedScan.chs1AccId", accId, scanCtr[0].getScanctrAccId());
		assertEquals("CachedScan.chs1AccType", accType, scanCtr[0].getScanctrAccType());

		endHibernate();
	}
	
	
	/**
	 * Record a scan with an accessory nested in a container on chassis whose
	 * attached-to attribute is *chassis*, and check that the accessory is
	 * recorded on the chassis.
	 * - Will check to make sure that each value is recorded correctly.
	 */
	public void testRecordScanAccAttrSetToChs() {

		/* test data */
		long scanSetKey = 336478;
		String truckLicenseNbr = "AASTCHS01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "AASTCS32225";
		String ctrType = "2200";
		String ctrOnChsId = "AASTCHS478";
		String accId = "AASTCHA286";
		String accType = "2200";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis with one Accessory attached to the Chassis */
			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			eAccessory.setAttribute("attached-to", "CHS");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);
			eCtr1.addContent(eAccessory);

			eEquipment.addContent(eCtr1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
			+ "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		Iterator<ScanContainer> scanctrItr = scan.getScanContainersSequenced().iterator();
		ScanContainer scanCtr1 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		ScanContainer scanCtr2 = scanctrItr.hasNext() ? scanctrItr.next() : null;
		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis scanChs = (ScanChassis) scan.getScanChassis().iterator().next();
		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr1.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr1.getScanctrTypeId());
		// With attached-to CHS, the accessory is expected on the chassis made from on-chassis-id,
		// even though the accessory element is nested inside the container element.
		assertEquals("CachedScan.chs1AccId", accId, scanChs.getScanchsAccId());
		assertEquals("CachedScan.chs1AccType", accType, scanChs.getScanchsAccType());

		endHibernate();
	}


	/**
	 * Record a scan with a separate accessory element whose attached-to attribute is *container*,
	 * scanned alongside a container on chassis and a separate chassis.
	 * 
	 * Will check to make sure that each value is recorded correctly. 
	 */
	public void testRecScanSepAccElemAccAttrSetToCtr() {

		/* test data */
		long scanSetKey = 736778;
		// This truck license repeats in three tests. Each test uses its own scan set key, so the
		// delete above removes only this test's scan set.
		String truckLicenseNbr = "AASTCHS01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "SAEACR57725";
		String ctrType = "2200";
		String ctrOnChsId = "SAEACR4678";
		String accId = "SAEEACR256";
		String accType = "2200";
		String chsId = "SAEACHS285";
		// The separate chassis is sent with type CH40. The chassis from on-chassis-id is sent with
		// no type of its own.
		String chsType = "CH40";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis, Container Accessory and a separate Chassis */

			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			eAccessory.setAttribute("attached-to", "CTR");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);

			Element eChs1 = new Element("chassis");
			eChs1.setAttribute("eqid", chsId);
			eChs1.setAttribute("type", chsType);

			//add content to equipment
			eEquipment.addContent(eCtr1);
			// The accessory sits between the container and the separate chassis. attached-to CTR
			// must still place it on the container, as checked below.
			eEquipment.addContent(eAccessory);
			eEquipment.addContent(eChs1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
			    + "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		// Only the first container in sequence is read, since one container is sent.
		ScanContainer scanCtr = scan.getScanContainersSequenced().iterator().next();

		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis[] scanChs = scan.getScanChassisAsArray();

		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr.getScanctrTypeId());
		// The container is expected to keep the on-chassis-id value as its chassis id.
		assertEquals("CachedScan.ctr1ChsId", ctrOnChsId, scanCtr.getScanctrChsId());
		assertEquals("CachedScan.ctr1AccId", accId, scanCtr.getScanctrAccId());
		assertEquals("CachedScan.ctr1AccType", accType, scanCtr.getScanctrAccType());

		assertNotNull("Chassis", scanChs);
		// Index 1 is the separately scanned chassis. Index 0 holds the chassis created from the
		// container's on-chassis-id, so two entries are expected here.
		assertEquals("CachedScan.chs1Id", chsId, scanChs[1].getScanchsId());
		assertEquals("CachedScan.chs1Type", chsType, scanChs[1].getScanchsTypeId());
		
		endHibernate();
	}


	/**
	 * Record a scan with a separate accessory element whose attached-to attribute is *chassis*,
	 * scanned alongside a container on chassis and a separate chassis.
	 * - Will check to make sure that each value is recorded correctly. 
	 */
	public void testRecScanSepAccElemAccAttrSetToChs() {

		/* test data */
		long scanSetKey = 328478;
		String truckLicenseNbr = "AASTCHS01";
		String laneId = "L1";
		String gateId = "MG";
		String trkcId = "ACME";
		String ctrId = "SAEACH56225";
		String ctrType = "2200";
		String ctrOnChsId = "SAEACH47878";
		String accId = "SAEEACH286";
		String accType = "2200";
		String chsId = "SAEEACH2986";
		String chsType = "CH40";

		/* delete existing scan set with same key */
		startHibernateWithUser(getUserContext());
		ScanSet.delete(scanSetKey);
		endHibernate();

		/* test record-scan */
		try {

			/* Record Scan of 1 Container on Chassis, a separate Chassis and a Chassis Accessory */
			/* define equipment section */
			Element eEquipment = new Element("equipment");

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accId);
			eAccessory.setAttribute("type", accType);
			eAccessory.setAttribute("attached-to", "CHS");

			Element eCtr1 = new Element("container");
			eCtr1.setAttribute("eqid", ctrId);
			eCtr1.setAttribute("type", ctrType);
			eCtr1.setAttribute("on-chassis-id", ctrOnChsId);

			Element eChs1 = new Element("chassis");
			eChs1.setAttribute("eqid", chsId);
			eChs1.setAttribute("type", chsType);

			//add content to equipment
			eEquipment.addContent(eCtr1);
			eEquipment.addContent(eAccessory);
			eEquipment.addContent(eChs1);

			/* define web-service input request */
			String xml = "<gate>"
				+ "<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr
				+ "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ XmlUtil.toString(eEquipment, false)
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan>" 
			+ "</gate>";

			/* check that web-service was successful */
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		/* verify that cached scan was created with correct parameters */
		startHibernateWithUser(getUserContext());

		ScanSet scan = ScanSet.findById(scanSetKey);
		GateLane lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		assertEquals("CachedScan.truckLicenseNbr", truckLicenseNbr, scan.getScanTruckLicenseNbr());
		assertEquals("CachedScan.trkcId", trkcId, scan.getScanTruckingCoId());

		assertNotNull("Scanned Containers", scan.getScanContainers());
		ScanContainer scanCtr = scan.getScanContainersSequenced().iterator().next();

		assertNotNull("Scanned Chassis", scan.getScanChassis());
		ScanChassis[] scanChs = scan.getScanChassisAsArray();

		assertEquals("CachedScan.ctr1Id", ctrId, scanCtr.getScanctrId());
		assertEquals("CachedScan.ctr1Type", ctrType, scanCtr.getScanctrTypeId());
		assertEquals("CachedScan.ctr1ChsId", ctrOnChsId, scanCtr.getScanctrChsId());

		// The chassis array is expected in scan order. Index 0 is the chassis named by the
		// container's on-chassis-id, and index 1 is the chassis element scanned separately.
		assertEquals("chs1Id", ctrOnChsId, scanChs[0].getScanchsId());
		assertEquals("chs2Id", chsId, scanChs[1].getScanchsId());
		assertEquals("chs2Type", chsType, scanChs[1].getScanchsTypeId());
		// With attached-to CHS, the accessory is expected on the separate chassis at index 1, not
		// on the chassis under the container.
		assertEquals("chs2AccId", accId, scanChs[1].getScanchsAccId());
		assertEquals("chs2AccType", accType, scanChs[1].getScanchsAccType());

		endHibernate();
	}
	public void testRecordScanWithExternalConsoleId() {
		long scanSetKey = 328479;	 
		String truckLicenseNbr = "AASTCHS01"; 
		String laneId = "L1";		 
		String gateId = "MG";		 
		String trkcId = "ACME";		 
		String consoleId = "CONSOLE1";
		String externalConsoleId = "CON1";
		String inEqId1 = "TTTB0123459";
		String inEqId2 = "TTTB012345X";

		startHibernateWithUser(getUserContext());
		// delete any scan with same scan set id from previous test runs
		ScanSet.delete(scanSetKey);

		// Before running the XML, we'll create console. At the end of this
		// method, we will make sure that this console record exists with correct
		// lane selected
		Console console = Console.findOrCreateConsole(consoleId);
		// The request names the console only by this external id. The lookup below confirms that
		// the id resolves back to the same console before anything is sent.
		console.updateHwconsoleIdExternal(externalConsoleId);
	
		Console con = Console.findConsoleByExternalId(externalConsoleId);
 		assertEquals(console, con);
		
		GateConsole gateConsole =
			GateConsole.findGateConsole
			(console.getHwGkey(),
			 Gate.findGateById(gateId).getGateGkey());		 
		// The gate-console link is created only when it is missing, so repeated runs reuse the
		// existing record.
		if(gateConsole == null) {
			gateConsole = GateConsole.createGateConsole
				(console, Gate.findGateById(gateId));
		}
		endHibernate();

		// The chassis records are created in a separate yard-scoped session, which ends before the
		// request is sent.
		startHibernateAtYard1111();
		try {
	 		Chassis chs1 = Chassis.findOrCreateChassis(inEqId1, "C40", DataSourceEnum.TESTING);
	 		chs1.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
			assertNotNull("chassis one not exist", chs1);
			
	 		Chassis chs2 = Chassis.findOrCreateChassis(inEqId2, "C40", DataSourceEnum.TESTING);
 			// This second candidate is made OBSOLETE so the scan has one active and one obsolete
 			// chassis to choose between.
 			chs2.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
			assertNotNull("chassis two not exist", chs2);
		} catch(BizViolation inBizViolation) {
			failOnException(inBizViolation.getMessage(), inBizViolation);
		}
		endHibernate();
		
		try {
			String xml  = "<gate>" + 
				"<record-scan scan-set-id=\"" + scanSetKey + "\">"
				+ "<gate-id>" + gateId + "</gate-id>"
 				+ "<stage-id>office</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<external-console-id>" + externalConsoleId + "</external-console-id>"
				+ "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ "<equipment>"			
				+ "<chassis eqid=\"TTTB012345\" type=\"C40\"></chassis>"
				+ "</equipment>"
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</record-scan></gate>";
	
			Element eResponse = invokeArgoWS(xml, true);	
			assertEquals("gate-response", eResponse.getName());
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		// Verify that scan set is recorded correctly in lane.
		startHibernateWithUser(getUserContext());

		GateLane lane;
		lane = GateLane.findGateLane(laneId, Gate.findGateById(gateId, true).getGateGkey());
		assertNotNull("Scan set in lane is null", lane.getLaneScanSet());
		// The scan-set-id attribute of the request is expected to become the id of the lane's scan
		// set.
		assertEquals("Scan set key in lane", new Long(scanSetKey), lane.getLaneScanSet().getScanSetId());

		// Verify the lane id is set for console
		assertEquals("Lane ID not set for console", laneId,Console.findConsole(consoleId).getHwLaneSelected().getLaneId());
		
 		String tesChs = LaneScanUtil.getLaneScanChs1Id(lane);
 		Chassis chassis = Chassis.findChassis(tesChs);
 		assertNotNull("Chassis is null", chassis);
 		assertEquals("Chassis not set for lane", inEqId1, LaneScanUtil.getLaneScanChs1Id(lane));
 		assertEquals(LifeCycleStateEnum.ACTIVE, chassis.getEqLifeCycleState());
		endHibernate();
	}

	/**
	 * Tests the XML: <create-truck-visit>
	 */
	public void testCreateTruckVisit() {	
		String truckLicenseNbr = "MFE590P";			
		String gateId = "MG";					
		String trkcId = "ACME";
		long gosTvKey = 22766;    
		String stageId = "office";
		String laneId = "L1";
		String batNbr = "E164";		
		String driverLicenseNbr = "D2103546";
		String driverName = "Test Driver";

		startHibernateWithUser(getUserContext());
		Gate gate = Gate.findGateById(gateId);
		GateLane lane = GateLane.findGateLane(laneId, gate.getGateGkey());
		// Empties the lane first so that afterwards its carrier visit can be compared with the
		// newly created visit.
		getLaneManager().clearAnyTruckFromLane(lane);
		// Deletes active visits left under the same GOS key by earlier runs. Without this, the
		// check after the request, which expects exactly one visit, fails on a rerun.
		List tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		for (Iterator itr = tvisits.iterator(); itr.hasNext();) {
			TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
			_hibernateApi.delete(tvdtls);
		}
		tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		assertEquals("Visits matching GOS Key", 0, tvisits.size());
		endHibernate();

		try {
			String xml  = "<gate>" +
				"<create-truck-visit>" +
				"<gate-id>" + gateId + "</gate-id>" +
				"<stage-id>" + stageId + "</stage-id>" +
				"<lane-id>" + laneId + "</lane-id>" +
				"<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>" +
				"<driver license-nbr=\"" + driverLicenseNbr + "\"/>" +
				"<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"" + batNbr + "\"/>" +
				"<timestamp>2007-10-01T17:49:22</timestamp>" + 
				"</create-truck-visit>" +
				"</gate>";
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		startHibernateWithUser(getUserContext());

		// Verify that truck visit has been created successfully
		List tvisits1 = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		assertEquals("Visits matching GOS Key", 1, tvisits1.size());
		TruckVisitDetails tvdtls = (TruckVisitDetails) tvisits1.get(0);
		assertEquals(batNbr,          tvdtls.getTvdtlsBatNbr());
		assertEquals(truckLicenseNbr, tvdtls.getTvdtlsTruckLicenseNbr());
		assertEquals(trkcId,          tvdtls.getTvdtlsTrkCompany().getBzuId());
		assertEquals(driverLicenseNbr, tvdtls.getTvdtlsDriverLicenseNbr());
		// The request carries only the driver license number, so the name checked here has to come
		// from a driver record already stored under that license.
		assertEquals(driverName, tvdtls.getTvdtlsDriverName());
		assertEquals(driverLicenseNbr, tvdtls.getTvdtlsDriver().getDriverLicenseNbr());
		assertEquals(driverName, tvdtls.getTvdtlsDriver().getDriverName());

		// Verify the lane
		GateLane lane1 = GateLane.findGateLane(laneId, gate.getGateGkey());
		// The lane's carrier visit must be the carrier visit of the truck visit that was just
		// created.
		assertEquals("Truck visit in lane", tvdtls.getCvdCv(), lane1.getLaneCarrierVisit());

		endHibernate();
			
	}


	/**
	 * Tests the XML: <read-preadvise>
	 */
	public void testReadPreadvise() {
		// Read preadvise for a unit preadvised
		String ctrNbr = "NAVU420081";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			Element eResponse = invokeArgoWS(xml, true, false);
			assertEquals("gate-response", eResponse.getName());
			
			Element ePreadvise = eResponse.getChild("read-preadvise-response");
			assertNotNull("read-preadvise-response", ePreadvise);

			// The elements below the response are looked up in the namespace of the response
			// element. JDOM's getChild without a namespace would not find qualified children.
			Namespace ns = ePreadvise.getNamespace();
			
			Element eUnit = ePreadvise.getChild("unit", ns);
			assertNotNull("unit", eUnit);

			assertEquals("unit id",   ctrNbr, XmlUtil.getAttributeStringValue(eUnit, "id", ns));
			// The stored data must already hold NAVU420081 preadvised as an EXPORT unit.
			assertEquals("category",  "EXPORT", XmlUtil.getAttributeStringValue(eUnit, "category", ns));
	
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		

		// Read preadvise for a container ID as #NO-CTR
		String ctrNbr1 = "#NO-CTR";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr1 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			// For #NO-CTR, only completion without an exception is required. The response is not
			// inspected.
			invokeArgoWS(xml, false);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		
		// Read preadvise for a unit not preadvised
		String ctrNbr2 = "NAVU4200101";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr2 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			// For a container that has no preadvice, again only completion without an exception is
			// checked.
			invokeArgoWS(xml, false);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}

	/**
	 * Tests the XML: <read-preadvise> with basic authentication
	 */
	public void testReadPreadviseBasic() {
		// Read preadvise for a unit preadvised
		String ctrNbr = "NAVU420081";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			// The same preadvise lookups as the test above, sent through the basic-authentication
			// call.
			Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, null, null, false);
			assertEquals("gate-response", eResponse.getName());
			
			Element ePreadvise = eResponse.getChild("read-preadvise-response");
			assertNotNull("read-preadvise-response", ePreadvise);

			Namespace ns = ePreadvise.getNamespace();
			
			Element eUnit = ePreadvise.getChild("unit", ns);
			assertNotNull("unit", eUnit);

			assertEquals("unit id",   ctrNbr, XmlUtil.getAttributeStringValue(eUnit, "id", ns));
			assertEquals("category",  "EXPORT", XmlUtil.getAttributeStringValue(eUnit, "category", ns));
	
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		

		// Read preadvise for a container ID as #NO-CTR
		String ctrNbr1 = "#NO-CTR";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr1 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		
		// Read preadvise for a unit not preadvised
		String ctrNbr2 = "NAVU4200101";
		try {
			String xml  = "<gate>" +
				"<read-preadvise>" +
				"<container eqid=\"" + ctrNbr2 + "\"/>" +
				"</read-preadvise>" + 
				"</gate>";
			invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		}
		catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}


	public void testSubmitTransactionPreadvised() {
		String stageId = "office";

		try {
			startHibernateWithUser(getUserContext());
			// Resets NAVU420096: its type must exist, and any units and transactions from earlier
			// runs are removed so the drop-off starts from a fresh container.
			EquipType.findOrCreateEquipType("4200");
			deleteUnitsForContainer("NAVU420096");
			cancelTransactionsByCtrNbr("NAVU420096");
			endHibernate();

			startHibernateWithUser(getUserContext());
			// Start with a fresh container in a controlled truck visit

			Gate gate = Gate.findGateById("MG", true);
 		    TruckVisitDetails tvdtls = null;
    			
			// Create a truck visit in the lane
			List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("NPE105X");
			if (visits != null && !visits.isEmpty()) {
				tvdtls = visits.get(0);
			}

			if ( tvdtls == null) {
				tvdtls = TruckVisitDetails.create(gate, null,"NPE105X");
			}

			tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
			TruckingCompany trkc = TruckingCompany.findTruckingCompany("ACME");
			tvdtls.setTvdtlsTrkCompany(trkc);
			// This key is sent as tv-key and is the only thing tying the request to this visit.
			Long tvKey = tvdtls.getCvdGkey();
			// The next stage is set to office, the same stage named in the request, and the visit
			// is moved to ARRIVED before submission.
			tvdtls.setTvdtlsNextStageId("office");
			tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);	
			
    			endHibernate();
    			
			Element eTranDropoff = new Element("truck-transaction");
			XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());
			XmlUtil.setAttribute(eTranDropoff, "notes", "QAPOS#4200096", eTranDropoff.getNamespace());

			// Initialize container for transaction
			Element eCtr = new Element("container");
			eTranDropoff.addContent(eCtr);
			XmlUtil.setAttribute(eCtr, "eqid", "NAVU420096", eTranDropoff.getNamespace());
			XmlUtil.setAttribute(eCtr, "type", "4200", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "seal-1", "S975420", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "gross-weight", "11500", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "commodity-id", "ALUM", eCtr.getNamespace());
			XmlUtil.setAttribute(eCtr, "line-id", "NYK", eCtr.getNamespace());
			// The departure order number is a booking number that must be present in the test
			// data.
			XmlUtil.setAttribute(eCtr, "departure-order-nbr", RoadTestDataManager.BOOKING_NBR, eCtr.getNamespace());
				
			String xps = "false";

			String xml  = "<gate>" + 
					"<submit-transaction>" +
					"<gate-id>" + "MG" +  "</gate-id>" +
					"<stage-id>" + stageId + "</stage-id>" +
					"<lane-id>" + "L1" +  "</lane-id>" +
					"<truck-visit tv-key=\"" + tvKey + "\"/>"  +
					XmlUtil.toString(eTranDropoff, false) + 
					"</submit-transaction>" +
					"</gate>";
		
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			Element eTransactionResponse = 
				eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eTransactionResponse);
			Namespace ns = eTransactionResponse.getNamespace();
			Element eTransactions = eTransactionResponse.getChild("truck-transactions", ns);
			assertNotNull("<truck-transactions>", eTransactions);
			Element eTransaction = eTransactions.getChild("truck-transaction", ns);
			assertNotNull("<truck-transaction>", eTransaction);
			Long tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			String tranType = XmlUtil.getAttributeStringValue(eTransaction, "tran-type", ns);
			Element eleCtr = eTransaction.getChild("container", ns);
			String eqid = XmlUtil.getAttributeStringValue(eleCtr, "eqid", ns);
			String status = XmlUtil.getAttributeStringValue(eTransaction, "status", ns);
			assertNotNull("tran-key", tranKey);
			assertEquals("tran-type", "DOE", tranType);
			assertEquals("eqid", "NAVU420096", eqid);
			// A status of OK means the gate accepted the preadvised drop-off.
			assertEquals("status", "OK", status);

		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}

	public void testSubmitTransactionWithCategoryDmstc() {
		String ctrId = "TSTCTRZ";
		String stageId = "office";

		startHibernateWithUser(getUserContext());

		Gate gate = Gate.findGateById("MG", true);
 		TruckVisitDetails tvdtls = null;
    	// Create a truck visit
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ATHRA");
		// The truck and its trucking company are created when missing, so the visit below always
		// has a trucking company.
		Truck.findOrCreate("GATE123", "ted23", null, null, null, trkc);
		List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("GATE123");
		if (visits != null && !visits.isEmpty()) {
			tvdtls = visits.get(0);
		}
    	if ( tvdtls == null) {
    		tvdtls = TruckVisitDetails.create(gate, null,"GATE123");
    	}
    	tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
    	tvdtls.setTvdtlsTrkCompany(trkc);
		tvdtls.setTvdtlsNextStageId("office");
		Long tvKey = tvdtls.getCvdGkey();
		tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
		// An existing container has its active unit purged, together with that unit's RE
		// transactions. A missing container is created with type 2200, the type sent in the
		// request.
		Container ctr = Container.findContainer("TSTCTRZ");
		if (ctr != null) {
			// Remove the active unit together with its receive transactions and their documents
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			if (unit != null) {
		    	List<TruckTransaction> transactions = TruckTransaction
		    		.findTranActiveBySubTypeAndUnitGkey
		    		(TranSubTypeEnum.RE, unit);
				
		    	for (TruckTransaction tran : transactions) {
		    		boolean documents = true;
		    		// Documents are removed one at a time, newest first, until the lookup returns
		    		// null. Only then is the transaction itself deleted.
		    		while (documents) {
		    			com.talbero.road.business.model.Document doc = com.talbero.road.business.model.Document.findLatestDocumentForTransaction(tran);
		    			if (doc != null) {
		    				Roastery.getHibernateApi().delete(doc);
		    			} else {
		    				documents = false;
		    			}
		    		}
		    		Roastery.getHibernateApi().delete(tran);
		    	}
				// Pushes the document and transaction deletes to the database before the unit is
				// purged.
				Roastery.getHibernateApi().flush();
				unit.purge();
			}	    	
    	} else {
    		try {
    			ctr = findOrCreateTestContainer("TSTCTRZ", "2200");
    			assertNotNull(ctr);
    		} catch (BizViolation inBizViolation) {
    			failOnException("", inBizViolation);
    		}
    	}
		endHibernate();

		Element eTranDropoff = new Element("truck-transaction");
		XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());
		// The DMSTC category sent here is expected to come back unchanged on the transaction in
		// the response.
		XmlUtil.setAttribute(eTranDropoff, "category", "DMSTC", eTranDropoff.getNamespace());

		// Initialize container for transaction
		Element eCtr = new Element("container");
		eTranDropoff.addContent(eCtr);
		XmlUtil.setAttribute(eCtr, "eqid", "TSTCTRZ", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "type", "2200", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "seal-1", "S920496", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "gross-weight", "12000", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "line-id", "NYK", eCtr.getNamespace());
		XmlUtil.setAttribute(eCtr, "departure-order-nbr", "TESTBKG123", eCtr.getNamespace());

		String xps = "false";
		try {
			String xml  = "<gate>" +
			"<submit-transaction xps=\""+xps+"\">" +
			"<gate-id>" + "MG" +  "</gate-id>" +
			"<stage-id>" + stageId + "</stage-id>" +
			"<lane-id>" + "L1" +  "</lane-id>" +
			"<truck-visit tv-key=\"" + tvKey + "\"/>"  +
			XmlUtil.toString(eTranDropoff, false) + 
			"</submit-transaction>" +
			"</gate>";
	
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			Element eTransactionResponse =
				eResponse.getChild("submit-transaction-response");
			assertNotNull("<submit-transaction-response>", eTransactionResponse);
			Namespace ns = eTransactionResponse.getNamespace();

			Element eTransactions = 
				eTransactionResponse.getChild("truck-transactions", ns);
			assertNotNull("<truck-transactions>", eTransactions);

			Element eTransaction = eTransactions.getChild("truck-transaction", ns);
			assertNotNull("<truck-transaction>", eTransaction);
			Long  tranKey = XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
			String tranType = XmlUtil.getAttributeStringValue(eTransaction, "tran-type", ns);
			Element eleCtr = eTransaction.getChild("container", ns);
			String eqid = XmlUtil.getAttributeStringValue(eleCtr, "eqid", ns);
			String category = XmlUtil.getAttributeStringValue(eTransaction, "category", ns);

			assertNotNull("tran-key", tranKey);
			assertEquals("tran-type", "DOE", tranType);
			assertEquals("eqid", "TSTCTRZ", eqid);
			assertEquals("category", "DMSTC", category);
				
		} catch(Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		
	}	
	
	
	/**
	 * Tests the XML: <create-appointment>
	 */
	public void testCreateAppointment() {		
		String xml  = "<gate>" +
		"<create-appointment>" +
		"<appointment-date>2008-03-30</appointment-date>" +
		"<gate-id>" + "MG" + "</gate-id>" +
		"<driver card-id=\"TESTDRV00001\"/>" +
		"<truck license-nbr=\"" + "TESTTRKLIC00011" + "\"/>" +
		"<booking booking-nbr=\"" + "SRGAPP009" + "\"/>" +
		"<tran-type>RE</tran-type>" + 
		"<container eqid=\"" + "SRGAPP007" + "\"/>" +
		"</create-appointment>" +
		"</gate>";
		
		//Web Service call
		Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateAppointmentResponse = eResponse.getChild("create-appointment-response");
		assertNotNull("<create-appointment-response>", eCreateAppointmentResponse);
		Namespace ns = eCreateAppointmentResponse.getNamespace();
		Element eGate = eCreateAppointmentResponse.getChild("gate-id", ns);
		assertNotNull("<gate-id>", eGate);
		assertEquals("MG", eGate.getText());

		Element eAppointmentNbr = eCreateAppointmentResponse.getChild("appointment-nbr", ns);
		Long ctrAppNbr = null;
		// An appointment number is not always present in the response. The created appointment is
		// deleted only when a number comes back.
		if(eAppointmentNbr != null) {
			// Clean up the appointment that was just created
			ctrAppNbr = Long.valueOf(eAppointmentNbr.getText());
			startHibernateWithUser(getUserContext());
			try {
				ArgoUtils.carefulDelete(GateAppointment.findGateAppointment(ctrAppNbr));
			} catch(BizFailure bv) {
				failOnException(bv);
			}
			endHibernate();
		}
		
		
	}

    private void createAppointmentsForTransactions(final Long inDropoffApptNbr, final Long inPickupApptNbr) {

        Date appointmentDate = XmlUtil.toDate("2007-10-20 15:55", ArgoPropertyResolverProvider.getTimeZone());
        // the rule covers the whole day of the appointment, starting at 00:00
        Date ruleStartDate = DateUtils.truncate(appointmentDate, Calendar.DATE);
        long startMillis = ruleStartDate.getTime();
        // 86400000 ms is 24 hours, so the rule end is 00:00 of the day after the appointment, e.g.
        // a day starting at 00:00 ends at 00:00 next day.
        Date ruleEndDate = new Date(startMillis + 86400000L);

        // setup an AppointmentQuotaRuleSet
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("ROAD_TEST", "Created in GateWebserviceSaTestSuite");

        // now create a quota rule
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, "TEST_RULE_SUBMIT_TRANSACTION", "Created in GateWebserviceSaTestSuite",
                                                                appointmentDate, ruleEndDate, new Long(15), new Long(60), new Long(0), null);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100));
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100));

        // now create some slots for the rule
        Calendar appointmentSlotStart = new GregorianCalendar();
        appointmentSlotStart.setTime(appointmentDate);
        // Zeroing everything below the hour makes every slot start and end on a whole hour.
        appointmentSlotStart.set(Calendar.HOUR_OF_DAY, 0);
        appointmentSlotStart.set(Calendar.MINUTE, 0);
        appointmentSlotStart.set(Calendar.SECOND, 0);
        appointmentSlotStart.set(Calendar.MILLISECOND, 0);

        // Cloned only after zeroing, so the end calendar shares the same day and zero minutes, and
        // the loop only moves its hour.
        Calendar appointmentSlotEnd = (Calendar)appointmentSlotStart.clone();

        List<AppointmentTimeSlot> slots = new ArrayList<AppointmentTimeSlot>();
        // Builds 24 one-hour slots; index i covers i:00 to (i+1):00, so the list index equals the
        // start hour.
        for (int i = 0; i < 24; i++) {
            appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);
            // On i = 23 this sets hour 24, which a lenient GregorianCalendar rolls over to 00:00
            // of the next day, so the last slot ends at midnight.
            appointmentSlotEnd.set(Calendar.HOUR_OF_DAY, i + 1);

            // Slots are created only for the DF transaction type.
            AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.DF, appointmentSlotEnd.getTime());

            slots.add(slot);
        }

        // now create a test gate in the quota rule set, with appointments enabled
        Gate gate = AppointmentTestUtils.findOrCreateGateWithApptGateConfig(quotaRuleSet, "MG", "APPOINTMENT", "GateWebserviceSaTestSuite");

        // clear out any existing appointment we might have before creating this one
        clearAppointmentsByIds(new Long[]{inDropoffApptNbr,  inPickupApptNbr});

        // create a dropoff and a pickup appointment in the 15:00 time slot
        try{
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

            //Time of appt 15:00
            Container ctrDropoff = findOrCreateTestContainer("NAVU420082","4200");
            Unit unitDropoff = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrDropoff);
            // The dropoff unit is never created here; it must already exist as a pre-advised unit
            // for this container.
            assertNotNull("Test Pre-advised unit NAVU420082 is missing", unitDropoff);
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");

            // Time of appt 15:00
                AppointmentTimeSlot slot1500 = slots.get(15);
                GateAppointment appt = GateAppointment.createGateAppointment(inDropoffApptNbr, gate, new Date(), slot1500, TruckerFriendlyTranSubTypeEnum.DOE);

                appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
                appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc);
                appt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, "NAVU420082");
                appt.setGapptTimeSlot(slot1500);
                unitDropoff = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrDropoff);
                appt.setFieldValue(RoadApptsField.GAPPT_UNIT, unitDropoff);

                // Persists the fields set above; the create call alone does not carry the truck,
                // company, container or unit.
                Roastery.getHibernateApi().update(appt);

            //Time of appt 15:00
            String ctrIdPickup = "NAVU220083";
            Container ctrPickup = findOrCreateTestContainer(ctrIdPickup,"2200");
            Unit unitPickup = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrPickup);

            // A pickup needs an active unit; when none exists one is born in the yard and marked
            // empty before the appointment refers to it.
            if (unitPickup == null) {
                UnitFacilityVisit ufvMty = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrPickup,
                    "3B06C", "GateTest");
                ufvMty.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            }

            GateAppointment appt1 = GateAppointment.createGateAppointment(inPickupApptNbr, gate, new Date(), slot1500, TruckerFriendlyTranSubTypeEnum.PUI);
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc);
            appt1.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdPickup);
            appt1.setGapptTimeSlot(slot1500);

            // Looked up again so that a unit created just above is the one attached.
            unitPickup = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrPickup);
            appt1.setFieldValue(RoadApptsField.GAPPT_UNIT, unitPickup);

            Roastery.getHibernateApi().update(appt1);
        }
        catch (BizViolation bizv) {
            // A BizViolation from any step fails the test with its stack trace instead of
            // propagating.
            fail(ExceptionUtils.getStackTrace(bizv));
        }
    }
    
    /**
     * Try some versions of cancel truck transaction.
     */
    public void testCancelTruckTransaction() {
        final String driverName = "Bob";
        final String driverLicNbr = "LC1000";
        final String batNbr = "5555";
        final String gateId = "MG";
        final String stageId = "office";

        final String ctrNbr = "MATU1000100";
        final String tranNotes = "QAPOS#123";
        final String ctrTypId = "4200";
        final String typReceiveEmpty = "RM";

        //------------------------------
        //  Setup test environment
        //------------------------------
        startHibernateWithUser(getUserContext());
        Gate.findGateById(gateId);
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        // The created primary key of this request is the truck visit gkey, which the transaction
        // below is attached to.
        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        // Any SEVERE message means the visit was not created properly, and the rest of the test
        // would fail for an unrelated reason.
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);

        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        // create a transaction for submitter
        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrTypId);
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, truckingCompany.getBzuId());

        fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, typReceiveEmpty);

        fieldChanges.setFieldChange(RoadField.TRAN_NOTES, tranNotes);

        // Attach to transaction
        fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);

        BizRequest request = new BizRequest(getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", fieldChanges, null);
        request.addCrudOperation(crudOperation);
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        request.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        // Submits the receive-empty transaction at the office stage of gate MG; its created key is
        // the tran-key sent to the web service.
        response = RoadDelegate.executeBizRequest(request, "rodSubmitTransaction");
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull("Create Truck Transaction failed", tranGkey);

        String tranKey = String.valueOf(tranGkey);

        //------------------------------
        //  Cancel transaction
        //------------------------------
        String xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranKey + "\"/></cancel-transaction></gate>";
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        // Status "0" is expected for the first cancel; the first message is shown if it differs.
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        //------------------------------
        //  Verify transaction is cancelled
        //------------------------------
        startHibernateWithUser(getUserContext());
        // Loaded in a fresh session so the status read is the one the web service stored.
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        assertTrue(TranStatusEnum.CANCEL.equals(truckTransaction.getTranStatus()));
        endHibernate();

        //------------------------------
        //  Verify already cancelled transaction returns error
        //------------------------------
        try {
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            // Cancelling the same transaction a second time is expected to answer status "2", not
            // "0".
            assertEquals(get1stMessage(commonResponse), "2", commonResponse.getStatus());
        }
        catch (Exception e) {
            // Always fails, with the full stack trace as the failure message, when the call throws
            // instead of returning a status.
            assertTrue(ExceptionUtils.getFullStackTrace(e), false);
        }

        //------------------------------
        //  Verify non-existing transaction returns error
        //------------------------------
        try {
            // Relies on no truck transaction having this key; if one does, the expected status "3"
            // will not hold.
            String nonExistingTranKey = "100001";
            xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + nonExistingTranKey + "\"/></cancel-transaction></gate>";
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        }
        catch (Exception e) {
            assertTrue(ExceptionUtils.getFullStackTrace(e), false);
        }

    }

    public void testCancelTruckTransactionWithCancelReason() {
        final String driverName       = "CTTCR";
        final String driverLicNbr     = "CTTCR050";
        final String batNbr           = "5785";
        final String gateId           = "MG";
        final String stageId          = "office";

        final String ctrNbr           = "CTTCR00100";
        final String tranNotes        = "QAPOS#123";
        final String ctrTypId         = "4200";
        final String typReceiveEmpty  = "RM";

        final String cancelReasonCode = "TESTING";
        final String cancelReasonDesc = "TESTING";
        final String invalidCancelReason = "DOESNOTEXIST";

//------------------------------
//  Clean up existing test data
//------------------------------
        startHibernateWithUser(getUserContext());
        // Removes any active unit left for this container by an earlier run, so the receive-empty
        // submission starts from no unit.
        Container ctr =  Container.findContainer(ctrNbr);
        if(ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                unit.purge();
            }
        }

        // Truck visits left from earlier runs with the same BAT number are cancelled together with
        // their transactions before a new one is created.
        List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(new MetafieldId[]{RoadField.TVDTLS_BAT_NBR},
                                                                                        new Object[]{batNbr}, 0);
        for (TruckVisitDetails tvdtls : existingTvs) {
            tvdtls.cancelTruckVisitAndTransactions();
        }
        endHibernate();

        //------------------------------
        //  Setup test environment
        //------------------------------
        startHibernateWithUser(getUserContext());
        Gate.findGateById(gateId);
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        // Found or created so the code exists before it is sent; its gkey is kept to reload it
        // after the cancel.
        CancelReason cancelReason = CancelReason.findOrCreate(cancelReasonCode, cancelReasonDesc);
        assertNotNull(cancelReason);
        Long cancelReasonGkey = cancelReason.getCrGkey();
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        // create a transaction for submitter
        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrTypId);
        fields.setFieldChange(RoadField.TRAN_TRKC_ID, truckingCompany.getBzuId());

        fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, typReceiveEmpty);

        fieldChanges.setFieldChange(RoadField.TRAN_NOTES, tranNotes);

        // Attach to transaction
        fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);

        BizRequest request = new BizRequest(getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", fieldChanges, null);
        request.addCrudOperation(crudOperation);
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        request.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        response = RoadDelegate.executeBizRequest(request, "rodSubmitTransaction");
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull("Create Truck Transaction failed", tranGkey);

        String tranKey = String.valueOf(tranGkey);

        //------------------------------
        //  Cancel transaction with a bogus cancel reason
        //------------------------------
        String xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranKey + "\" cancel-reason=\"" + invalidCancelReason + "\"/></cancel-transaction></gate>";
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        // An unknown cancel reason is expected to answer status "3" and leave the transaction
        // uncancelled; the valid cancel below would not return "0" otherwise.
        assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());

        //------------------------------
        //  Cancel transaction with a valid cancel reason
        //------------------------------
        xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranKey + "\" cancel-reason=\"" + cancelReasonCode + "\"/></cancel-transaction></gate>";
        ws = new ArgoWebServicesFacade(getUserContext());
        wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        //------------------------------
        //  Verify transaction is cancelled and with correct cancel reason
        //------------------------------
        startHibernateWithUser(getUserContext());
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        // Reloaded in the same session as the transaction so the equality check below compares
        // entities from one session.
        cancelReason = (CancelReason) Roastery.getHibernateApi().load(CancelReason.class, cancelReasonGkey);
        assertNotNull(cancelReason);
        assertTrue(TranStatusEnum.CANCEL.equals(truckTransaction.getTranStatus()));
        // The transaction must carry exactly the reason whose code was sent, not only a cancel
        // status.
        assertEquals(cancelReason, truckTransaction.getTranCancelReason());
        endHibernate();
    }



    /**
     * Creates a truck visit and a receive-empty transaction for one container, then cancels it
     * through the web service by container number. It tries an unknown reason code first and
     * expects status "3", then a known code and expects "0". Last, it checks that the transaction
     * is CANCEL and carries that reason.
     */
    public void testCancelTruckTransactionWithEqId() {
        String driverName = "CTTEQ";
        String driverLicNbr = "CTTEQ050";
        String batNbr = "5786";
        String gateId = "MG";
        String stageId = "office";
        String ctrNbr = "CTTEQ00100";
        String tranNotes = "QAPOS#123";
        String ctrTypId = "4200";
        String typReceiveEmpty = "RM";
        String cancelReasonCode = "TESTING";
        String cancelReasonDesc = "TESTING";
        String invalidCancelReason = "DOESNOTEXIST";

        // Cleanup runs in its own session before any setup, so a rerun doesn't leave an active
        // unit or an earlier truck visit with this bat number in place for the same container.
        startHibernateWithUser(getUserContext());
        Container ctr = Container.findContainer(ctrNbr);
        if (ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                unit.purge();
            }
        }
        List existingTvs = TruckVisitDetails.findTruckVisitsByFields(
                new MetafieldId[]{RoadField.TVDTLS_BAT_NBR}, new Object[]{batNbr}, 0);
        for (TruckVisitDetails tvdtls : (List<TruckVisitDetails>) existingTvs) {
            tvdtls.cancelTruckVisitAndTransactions();
        }
        endHibernate();

        startHibernateWithUser(getUserContext());
        Gate.findGateById(gateId);
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        // findOrCreate makes sure the valid reason code exists before the second cancel call. Its
        // gkey is kept because the session closes next and the reason is reloaded by key for the
        // final comparison.
        CancelReason cancelReason = CancelReason.findOrCreate(cancelReasonCode, cancelReasonDesc);
        assertNotNull(cancelReason);
        Long cancelReasonGkey = cancelReason.getCrGkey();
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        // truckingCompany is used after its session ended; only its gkey is read here.
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        // A null key with the entity name makes this a create. The new row's key comes back from
        // getCreatedPrimaryKey.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // Gate and next stage go in as request parameters, not field changes.
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        // Success is judged by the absence of SEVERE messages plus a non-null created key.
        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        FieldChanges fieldChanges = new FieldChanges();
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrNbr);
        fieldChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, ctrTypId);
        fields.setFieldChange(RoadField.TRAN_TRKC_ID,truckingCompany.getBzuId());
        fieldChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, typReceiveEmpty);
        fieldChanges.setFieldChange(RoadField.TRAN_NOTES, tranNotes);
        // Ties the transaction to the truck visit just created, by its gkey.
        fieldChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvdtlsGkey);
        BizRequest request = new BizRequest(getUserContext());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", fieldChanges, null);
        request.addCrudOperation(crudOperation);
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), stageId);
        request.setParameter(RoadField.GATE_ID.getFieldId(), gateId);
        response = RoadDelegate.executeBizRequest(request, "rodSubmitTransaction");

        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tranGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull("Create Truck Transaction failed", tranGkey);
        String.valueOf(tranGkey);

        // Try cancel Transaction with invalid cancel reason
        String xml = "<gate><cancel-transaction><truck-transaction ctr-nbr=\"" + ctrNbr + "\" " +
                "cancel-reason=\"" + invalidCancelReason + "\"/></cancel-transaction></gate>";
        // The cancel request names the transaction only by container number, so it relies on the
        // cleanup above leaving this as the one transaction for ctrNbr. The valid cancel that
        // follows relies on this rejected call having left the transaction open.
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        // The server's first message is the assertion text, so a failure shows why the status
        // differed.
        assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());


        // Now cancel Transaction with valid cancel reason

        xml = "<gate><cancel-transaction><truck-transaction ctr-nbr=\"" + ctrNbr + "\" " +
                "cancel-reason=\"" + cancelReasonCode + "\"/></cancel-transaction></gate>";

        ws = new ArgoWebServicesFacade(getUserContext());
        wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        startHibernateWithUser(getUserContext());
        // Reloaded by key in a fresh session. The cancel reason is compared as an entity, not by
        // code.
        TruckTransaction truckTransaction = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
        cancelReason = (CancelReason) Roastery.getHibernateApi().load(CancelReason.class, cancelReasonGkey);
        assertNotNull(cancelReason);
        assertTrue(TranStatusEnum.CANCEL.equals(truckTransaction.getTranStatus()));
        assertEquals(cancelReason, truckTransaction.getTranCancelReason());
        endHibernate();
    }

    /**
     * Raises need-assistance on lane L3 of gate MG and expects status "0" with the lane set to
     * ASSIST. A lane id the gate doesn't have must then give status "3". No truck visit with the
     * given keys is created here; the checks concern only the lane.
     */
    public void testNeedAssistance() {
        String gateId = "MG";
        String stageId = "office";
        String laneId = "L3";
        String xml = "<gate>" +
                "<need-assistance>" +
                "<gate-id>" + gateId + "</gate-id>" +
                "<stage-id>" + stageId + "</stage-id>" +
                "<lane-id>" + laneId + "</lane-id>" +
                "<truck-visit gos-tv-key=\"62402\" tv-key=\"1000\"/>" +
                "</need-assistance>" +
                "</gate>";

        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById(gateId);
        // The lane is looked up by id within this gate's gkey.
        GateLane gateLane = GateLane.findGateLane(laneId, gate.getGateGkey());
        assertNotNull(gateLane);
        assertTrue(LaneTruckStatusEnum.ASSIST.equals(gateLane.getLaneTruckStatus()));
        endHibernate();

        String invalidLaneId = "L99";
        xml = "<gate>" +
                "<need-assistance>" +
                "<gate-id>" + gateId + "</gate-id>" +
                "<stage-id>" + stageId + "</stage-id>" +
                "<lane-id>" + invalidLaneId + "</lane-id>" +
                "<truck-visit gos-tv-key=\"62402\" tv-key=\"1000\"/>" +
                "</need-assistance>" +
                "</gate>";

        // An exception counts as a failure with its full stack trace, so an unknown lane has to be
        // reported through the response status, not thrown.
        try {
            ws = new ArgoWebServicesFacade(getUserContext());
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }


    /**
     * The first notify-resume uses the gkey of the visit created here as tv-key and expects "0".
     * The second uses a fixed tv-key and expects "3". That only holds while no truck visit has
     * gkey 5800089.
     */
    public void testNotifyResume() {
        String driverName = "TIM";
        String driverLicNbr = "LC1000";
        String batNbr = "6666";
        String gateId = "MG";
        String stageId = "office";

        startHibernateWithUser(getUserContext());
        TruckingCompany truckingCompany = TruckingCompany.findOrCreateTruckingCompany("ACME");
        endHibernate();

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_BAT_NBR, batNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR, driverLicNbr);
        fields.setFieldChange(RoadField.TVDTLS_DRIVER_NAME, driverName);
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, truckingCompany.getBzuGkey());

        BizRequest req = new BizRequest(getUserContext());
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), stageId);
        req.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateTruckVisit");

        assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);
        Long tvdtlsGkey = (Long) response.getCreatedPrimaryKey();
        assertNotNull(tvdtlsGkey);

        String xml = "<gos> <notify-resume><truck-visit gos-tv-key=\"624093573762\" tv-key=\"" + tvdtlsGkey + "\"/>" +
                "<truck-transactions><truck-transaction tran-key=\"4\">" +
                "<container eqid=\"NYKU16543321\" />" +
                "</truck-transaction></truck-transactions>" +
                "</notify-resume></gos>";

        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        GenericInvokeResponseWsType wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
        ResponseType commonResponse = wsResponse.getCommonResponse();
        assertEquals(get1stMessage(commonResponse), "0", commonResponse.getStatus());

        // try notify resume with invalid tvkey
        xml = "<gos> <notify-resume><truck-visit gos-tv-key=\"624093573762\" tv-key=\"5800089\"/>" +
                "<truck-transactions><truck-transaction tran-key=\"4\">" +
                "<container eqid=\"NYKU16543321\" />" +
                "</truck-transaction></truck-transactions>" +
                "</notify-resume></gos>";
        try {
            ws = new ArgoWebServicesFacade(getUserContext());
            wsResponse = ws.genericInvoke(getScopeCoordinates(), xml);
            commonResponse = wsResponse.getCommonResponse();
            assertEquals(get1stMessage(commonResponse), "3", commonResponse.getStatus());
        } catch (Exception e) {

            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }

    /**
     * Test trouble when scan matches unexpected outgate input
     */
    public void testProcessTruckAtOutgate() {
        String ctrReceive = "QTOZ1265025";
        String ctrDeliver = "QTOZ1265030";
        String truckId = "TESTTQTOZ";
        Long gosTvKey = 3L;


        // Clean up existing transactions, truck visits, units
        startHibernateWithUser(getUserContext());
        // Transactions, truck visits and units for both containers and the truck id are cleared in
        // one session so reruns start from nothing.
        clearExistingTransactions(ctrReceive);
        clearExistingTransactions(ctrDeliver);

        List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitByTruckId(truckId, 1);
        for (TruckVisitDetails tvdtls : tvs) {
            clearTruckVisit(tvdtls);
        }

        deleteUnitsForContainer(ctrReceive);
        deleteUnitsForContainer(ctrDeliver);
        endHibernate();

        Long tvGkey = null;
        Long tranRMGkey = null;
        Long tranDIGkey = null;

        // Create equipment types & yard unit
        try{
        // Both equipment types must exist first: "4200" for the yard container created next,
        // "2200" for the RM transaction.
        startHibernateWithUser(getUserContext());
        EquipType.findOrCreateEquipType("4200");
        EquipType.findOrCreateEquipType("2200");
        endHibernate();

        startHibernateWithUser(getUserContext());
        // Create a Yard Unit
        Container ctr = Container.findOrCreateContainer(ctrDeliver, "4200", DataSourceEnum.TESTING);
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        // ctrDeliver is put in the yard as an IMPORT unit so the DI transaction has a unit to
        // deliver. ctrReceive gets no unit, since it arrives as a receive empty.
        UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr,
                "PTOG", GateWebserviceSaTestSuite.class.getSimpleName());
        ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
        endHibernate();

        // Create a truck visit
        startHibernateWithUser(getUserContext());
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
        Long trkcGkey = trkc.getBzuGkey();
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        // Gate "ONE", stage INGATE and license "TESTTQTOZ" must match the gate, stage and
        // license-nbr used in the XML requests below.
        TruckVisitDetails tvdtls = roadMgr.createTruckVisit("ONE", "INGATE", null, null, (Long)null, "TESTTQTOZ", null,
                "TESTTQTOZ", "ACME", trkcGkey, null, "TEST-DRVR",
                gosTvKey, null , new FieldChanges(), GateClientTypeEnum.AUTOGATE,null);
        CarrierVisit cv = tvdtls.getCvdCv();
        // The carrier visit is set to ARRIVED directly.
        cv.setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        endHibernate();
        // Only the gkey is carried out of this session; later sessions reload the visit by it.
        tvGkey = tvdtls.getCvdGkey();

        // Truck conducts a RECEIVE MT at the ingate stage

        startHibernateWithUser(getUserContext());
        Gate gate = Gate.findGateById("ONE");
        // Stages come from the gate configuration; both transactions are submitted at the INGATE
        // stage.
        CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
        CachedGateStage inGate = cfg.getStage("INGATE", true);
        TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

        FieldChanges nonTranChanges = new FieldChanges();

        FieldChanges rmChanges = new FieldChanges();
        rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
        rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
        rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
        rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
        rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
        rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#PTOG");
        // Both transactions name OUTGATE as next stage, which the assertions after stage-done
        // check for the transactions and the visit.
        rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
        RoadManager roadMgr1 = (RoadManager) Roastery.getBean("roadManager");
        PrintRequestList printRequestList = new PrintRequestList();
        TruckTransaction tranRM = roadMgr1.submitTransaction(gate, inGate, tv, Boolean.FALSE, rmChanges, nonTranChanges, printRequestList, (TruckActionsHolder) null, GateClientTypeEnum.CLERK,null);
        // A rejected submit stops the test here, before the missing transaction's gkey is read.
        failOnError();
        tranRMGkey = tranRM.getTranGkey();
        endHibernate();


        startHibernateWithUser(getUserContext());
        // Truck conducts a DELIVER IMPORT at the ingate stage, to be completed at the outgate
        Gate gateOne = Gate.findGateById("ONE");
        CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateOne, false, true);
        CachedGateStage ingate = config.getStage("INGATE", true);
        TruckVisitDetails tvdtls1 = TruckVisitDetails.findTVActiveByGkey(tvGkey);

        FieldChanges diChanges = new FieldChanges();
        diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
        diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
        diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
        diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#QTOZ1265030");
        diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
        printRequestList = new PrintRequestList();
        TruckTransaction tranDI = roadMgr1.submitTransaction(gateOne, ingate, tvdtls1, Boolean.FALSE, diChanges, nonTranChanges, printRequestList, (TruckActionsHolder) null, GateClientTypeEnum.CLERK,null);
        failOnError();
        tranDIGkey = tranDI.getTranGkey();
        }catch(Exception e)
        {
            failOnException(e);
        }finally {
        // Closes the session opened for the DI submit even when setup fails.
        endHibernate();
        }

        // Send truck to outgate with scan status 0

        try {
            // First outgate scan carries only ctrDeliver, the container the DI transaction expects
            // to leave with. It is sent before stage-done.
            String xml = "<gate><process-truck scan-status=\"0\" scan-set-id=\"138765429\"><gate-id>ONE</gate-id>" +
                    "<stage-id>OUTGATE</stage-id><lane-id>OUT.1</lane-id>" +
                    "<truck license-nbr=\"TESTTQTOZ\"/>" +
                    "<equipment>" +
                    "<container eqid=\"QTOZ1265030\"/>" +
                    "</equipment>" +
                    "<timestamp>2007-10-01T17:49:22</timestamp>" +
                    "</process-truck>" +
                    "</gate>";
            invokeArgoWS(xml, false);
        } catch (Exception e) {
                failOnException(e);
        }

        // Advance truck visit to OUTGATE
        try {
            // stage-done at INGATE moves the visit on to OUTGATE.
            String xml = "<gate><stage-done><gate-id>ONE</gate-id>" +
                    "<stage-id>INGATE</stage-id><lane-id>IN.1</lane-id>" +
                    "<truck license-nbr=\"TESTTQTOZ\"/>" +
                    "</stage-done></gate>";
            invokeArgoWS(xml, true);
        } catch (Exception e) {
                failOnException(e);
        }

        // Mark the RM transaction as handled
        startHibernateWithUser(getUserContext());
        TruckTransaction tranRM = TruckTransaction.loadByGkey(tranRMGkey);
        tranRM.setTranHandled(new Date());
        endHibernate();

        startHibernateWithUser(getUserContext());
        TruckTransaction tranRM1 = TruckTransaction.loadByGkey(tranRMGkey);
        TruckTransaction tranDI = TruckTransaction.loadByGkey(tranDIGkey);
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);

        // Before the faulty scan, both transactions and the visit must be OK and point at OUTGATE.
        assertTransactionOK(tranRM1);
        assertTransactionOK(tranDI);
        assertEquals("Truck Visit Status", TruckVisitStatusEnum.OK.getKey(), tvdtls.getTvdtlsStatus().getKey());
        assertEquals("Transaction RM next stage", "OUTGATE", tranRM1.getTranNextStageId());
        assertEquals("Transaction DI next stage", "OUTGATE", tranDI.getTranNextStageId());
        assertEquals("Truck Visit next stage", "OUTGATE", tvdtls.getTvdtlsNextStageId());
        endHibernate();

        // Now test trouble when truck/scan-set has an unexpected equipment

        try {
            // Same scan set, now also carrying ctrReceive. That container was received at ingate
            // and is not expected to leave, so the visit must go to TROUBLE with a SEVERE
            // UNEXPECTED_EQUIPMENT_SCANNED message on its element.
            String xml = "<gate><process-truck scan-status=\"0\" scan-set-id=\"138765429\"><gate-id>ONE</gate-id>" +
                    "<stage-id>OUTGATE</stage-id><lane-id>OUT.1</lane-id>" +
                    "<truck license-nbr=\"TESTTQTOZ\"/>" +
                    "<equipment>" +
                    "<container eqid=\"QTOZ1265030\"/>" +
                    "<container eqid=\"QTOZ1265025\"/>" +
                    "</equipment>" +
                    "<timestamp>2007-10-01T17:49:22</timestamp>" +
                    "</process-truck>" +
                    "</gate>";
            Element eResponse = processTruck(xml, TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eResponse);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.UNEXPECTED_EQUIPMENT_SCANNED, MessageLevel.SEVERE);
        } catch (Exception e) {
                failOnException(e);
        }

    }

    /**
     * Builds an RM and a DI on one truck visit at gate ONE, stage INGATE, then sends a stage-done
     * naming that visit by its gkey and checks the two transactions and their documents in the
     * reply.
     */
    public void testStageDone() {

        String testId = "STDN";

        // Ids carry the test id prefix so the two tests never share containers; ctrReceive comes
        // in through the RM, and ctrDeliver is the yard unit that the DI picks up.
        String ctrReceive = "STDN4230024";
        String ctrDeliver = "STDN5230030";
        String truckId = "TRSTD-STDN";
        // Declared outside the first try so the stage-done request can use the key from setup; it
        // stays null if setup fails before the visit is created.
        Long tvGkey = null;

		// Any exception in setup fails the test through failOnException, and the finally block
		// ends the open session whichever step stopped.
		try {
			// clean up data left over from earlier runs
			startHibernateWithUser(getUserContext());

			// create some necessary objects
			EquipType.findOrCreateEquipType("4200");
            EquipType.findOrCreateEquipType("2200");

            // cancel qual gate transactions using these test containers
			cancelTransactionsByCtrNbr("STDN4230024");
            cancelTransactionsByCtrNbr("STDN5230030");

            // delete any yard-born unit for the ctrs created in the test
			deleteUnitsForContainer("STDN4230024");
            deleteUnitsForContainer("STDN5230030");

            // delete the truck visits for the truck id
			deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, truckId, 0));

			// Cleanup runs in its own session and is ended before the new data is created in the
			// next one.
			endHibernate();

			// run in a transaction
			startHibernateWithUser(getUserContext());

			// create a yard unit
			Container ctr = Container.findOrCreateContainer("STDN5230030", "4200", DataSourceEnum.TESTING);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv =
					umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
					                        ctr,
					                        "STDN",
					                        "GateWebserviceSaTestSuite"

					);
			// The response later expects this container's transaction as PUI, and the unit is
			// given the IMPORT category to go with it.
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);

			// end the transaction
			endHibernate();

	        // now process a combined truck visit with a DI and RM to match the test container
			startHibernateWithUser(getUserContext());

			// get the trucking co ID
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Long trkcGkey = trkc.getBzuGkey();

			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			// Gate "ONE" and stage "INGATE" must match the gate-id and stage-id of the stage-done
			// request sent later.
			TruckVisitDetails tvdtls = roadMgr.createTruckVisit(
					"ONE",
					"INGATE",
					null,
					null,
					(Long) null,
					null,
					null,
	                truckId,
	                "ACME",
					trkcGkey,
					null,
					"TEST-DRVR",
					new Long(68100L),
					null,
					null,
					GateClientTypeEnum.AUTOGATE,
					null);

			// end the transaction
			endHibernate();

			// remember the truck visit gkey
			tvGkey = tvdtls.getCvdGkey();

			// now submit an RM for the test container
			// for the configured stage
			startHibernateWithUser(getUserContext());

			// get the gate
			Gate gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			// Stage id must match the one named in the stage-done request.
			CachedGateStage inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			// create some field changes
			FieldChanges nonTranChanges = new FieldChanges();

			// The RM supplies the container number, owner and type directly, because no unit
			// exists for ctrReceive.
			FieldChanges rmChanges = new FieldChanges();
			rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
			rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
			rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + testId);
			// Both transactions name OUTGATE as their next stage.
			rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit them
			roadMgr = (RoadManager) Roastery.getBean("roadManager");
			PrintRequestList printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  rmChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);

			// fail on any error
			failOnError();

			// end the transaction
			endHibernate();

			// now run another transaction
			startHibernateWithUser(getUserContext());

			// get the gate
			gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			// Gate, configuration and visit are looked up again in this session instead of reusing
			// the objects from the one that was just ended.
			inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			// The DI assigns ctrDeliver, the container given a yard unit earlier in this test.
			FieldChanges diChanges = new FieldChanges();
			diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
			diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit it
			printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  diChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);


			// fail on any error
			failOnError();
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
		finally {
			// end the transaction
			endHibernate();
		}

		// now submit a stage-done for the test gate/stage/truck
		try {
			// build the request
			String xml = "<gate>" +
			             "<stage-done>" +
			             "<gate-id>ONE</gate-id>" +
			             "<stage-id>INGATE</stage-id>" +
			             "<lane-id>IN.2</lane-id>" +
			             "<truck-visit tv-key=\"" + tvGkey + "\"/>" +
			             "</stage-done>" +
			             "</gate>";

			// invoke the web service
			Element eResponse = invokeArgoWS(xml, true);

			// make sure it has the right root
			assertEquals("gate-response", eResponse.getName());

			// check that response
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            // The truck-transaction, container, documents and content lookups below all use this
            // namespace, so the response must keep its children in the same namespace as
            // stage-done-response.
            Namespace ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			// check the truck-visit element
			checkElement(eStageDoneResponse, "truck-visit");

			// check the truck-transactions element
			Element eTruckTransactions = checkElement(eStageDoneResponse, "truck-transactions");

			// check the truck-transaction elements
			List transactions = eTruckTransactions.getChildren("truck-transaction", ns);
			assertNotNull("transactions", transactions);
			// Exactly two are expected: the RM and the DI submitted in setup; any leftover
			// transaction on this visit would break this count.
			assertEquals("# of transactions", 2, transactions.size());
			// get the two transactions
			Element eTran1 = (Element) transactions.get(0);
			String tranType1 = XmlUtil.getAttributeStringValue(eTran1, "tran-type", ns);
			Element eTran2 = (Element) transactions.get(1);
			String tranType2 = XmlUtil.getAttributeStringValue(eTran2, "tran-type", ns);
			// reshuffle them so that they are in DROPOFF, PICKUP order
			Element eDO = null;
			Element ePU = null;
			// The service does not fix the order of the two transactions, so they are matched by
			// tran-type; if the first is neither PUI nor DOM, both stay null and the asserts after
			// this block fail.
			if ("PUI".equals(tranType1)) {
				ePU = eTran1;
				assertEquals("DOM", tranType2);
				eDO = eTran2;
			} else if ("DOM".equals(tranType1)) {
				eDO = eTran1;
				assertEquals("PUI", tranType2);
				ePU = eTran2;
			}
			assertNotNull("dropoff element", eDO);
			assertNotNull("pickup element", ePU);

			// find the container for each transaction
			// and check the id
			Element eDOCtr = eDO.getChild("container", ns);
			assertNotNull("dropoff container element", eDOCtr);
			// The drop-off carries the RM container and the pickup the DI container with the yard
			// unit, so these ids must track ctrReceive and ctrDeliver.
			assertEquals("dropoff ctr nbr", "STDN4230024", XmlUtil.getAttributeStringValue(eDOCtr, "eqid", ns));
			Element ePUCtr = ePU.getChild("container", ns);
			assertNotNull("pickup container element", ePUCtr);
			assertEquals("pickup ctr nbr", "STDN5230030", XmlUtil.getAttributeStringValue(ePUCtr, "eqid", ns));

			// find the "documents" group for each one
			// and get the contents
			Element eDODocs = eDO.getChild("documents", ns);
			assertNotNull("dropoff documents element", eDODocs);
			List doDocs = eDODocs.getChildren("document", ns);
			Element ePUDocs = ePU.getChild("documents", ns);
			assertNotNull("pickup documents element", ePUDocs);
			List puDocs = ePUDocs.getChildren("document", ns);
			assertNotNull("dropoff documents", doDocs);
			assertNotNull("pickup documents", puDocs);
			// Each transaction must carry exactly one document; the type checks below read only
			// the first.
			assertEquals("# of dropoff documents", 1, doDocs.size());
			assertEquals("# of pickup documents", 1, puDocs.size());

			// check that they are of the correct types
			Element doDoc = (Element) doDocs.get(0);
			Element puDoc = (Element) puDocs.get(0);
			// The drop-off document is typed DROPOFF and the pickup document PICKUP.
			assertEquals("DROPOFF", XmlUtil.getAttributeStringValue(doDoc, "type", ns));
			assertEquals("PICKUP", XmlUtil.getAttributeStringValue(puDoc, "type", ns));

			// since we won't know the GKEYs, can't really check exact
			// contents, but can check that they start correctly
			Element eDOContent = doDoc.getChild("content", ns);
			Element ePUContent = puDoc.getChild("content", ns);
			// The 24 characters are the fixed prefix "<argo:Document xmlns:arg" (14 for
			// "<argo:Document" plus 10 for " xmlns:arg"); text shorter than that throws
			// StringIndexOutOfBoundsException, which the catch below turns into a test failure.
			String doContentStarts = eDOContent.getText().substring(0, 24);
			String puContentStarts = ePUContent.getText().substring(0, 24);
			assertEquals("Dropoff doc content starts", "<argo:Document xmlns:arg", doContentStarts);
			assertEquals("Pickup doc content starts", "<argo:Document xmlns:arg", puContentStarts);
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
	}

    /**
     * Same setup as testStageDone, but the stage-done request finds the visit by truck id and
     * trucking company rather than by tv-key, so the visit must be created with this truckId and
     * "ACME".
     */
    public void testStageDoneWithTruckID() {

        String testId = "SDTE";

        String ctrReceive = "SDTE4230024";
        String ctrDeliver = "SDTE5230030";
        // The same truckId string is used by the cleanup query, by the visit creation and by the
        // stage-done request, so all three must stay in step.
        String truckId = "SD-" + testId;
        String truckLic = "SL1-" + testId;
        String tagId = null;
        Long tvGkey = null;

		try {
			// clean up data left over from earlier runs
			startHibernateWithUser(getUserContext());

			// create some necessary objects
			EquipType.findOrCreateEquipType("4200");
            EquipType.findOrCreateEquipType("2200");

            // delete any yard-born unit for the ctrs created in the test
			deleteUnitsForContainer("SDTE4230024");
            deleteUnitsForContainer("SDTE5230030");

            // delete the truck visits for the truck id
			deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, "SD-" + testId, 0));

			endHibernate();

			// run in a transaction
			startHibernateWithUser(getUserContext());

			// create a yard unit
			Container ctr = Container.findOrCreateContainer("SDTE5230030", "4200", DataSourceEnum.TESTING);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv =
					umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
					                        ctr,
					                        "SDTE",
					                        "GateWebserviceSaTestSuite"

					);
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);

			// end the transaction
			endHibernate();

	        // now process a combined truck visit with a DI and RM to match the test container
			startHibernateWithUser(getUserContext());

			// get the trucking co ID
			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Long trkcGkey = trkc.getBzuGkey();

			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			TruckVisitDetails tvdtls = roadMgr.createTruckVisit(
					"ONE",
					"INGATE",
					null,
					null,
					(Long) null,
					truckId,
					tagId,
	                truckLic,
	                "ACME",
					trkcGkey,
					null,
					"TEST-DRVR",
					new Long(61830L),
					null,
					null,
					GateClientTypeEnum.AUTOGATE,
					null);

			// end the transaction
			endHibernate();

			// remember the truck visit gkey
			tvGkey = tvdtls.getCvdGkey();

			// now submit an RM for the test container
			// for the configured stage
			startHibernateWithUser(getUserContext());

			// get the gate
			Gate gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			CachedGateStage inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			// create some field changes
			FieldChanges nonTranChanges = new FieldChanges();

			FieldChanges rmChanges = new FieldChanges();
			rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
			rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
			rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + testId);
			rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit them
			roadMgr = (RoadManager) Roastery.getBean("roadManager");
			PrintRequestList printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  rmChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);

			// fail on any error
			failOnError();

			// end the transaction
			endHibernate();

			// now run another transaction
			startHibernateWithUser(getUserContext());

			// get the gate
			gate = Gate.findGateById("ONE");

			// load the cached configuration and stage
			cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			inGate = cfg.getStage("INGATE", true);

			// get the truck visit
			tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

			FieldChanges diChanges = new FieldChanges();
			diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
			diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

			// submit it
			printRequests = new PrintRequestList();
			roadMgr.submitTransaction(gate, inGate, tv, Boolean.FALSE,
	                                  diChanges, nonTranChanges, printRequests, (TruckActionsHolder) null,
	                                  GateClientTypeEnum.CLERK, null);


			// fail on any error
			failOnError();
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
		finally {
			// end the transaction
			endHibernate();
		}

		// now submit a stage-done for the test gate/stage/truck
		try {
			// build the request
			String xml = "<gate>" +
			             "<stage-done>" +
			             "<gate-id>ONE</gate-id>" +
			             "<stage-id>INGATE</stage-id>" +
			             "<lane-id>IN.2</lane-id>" +
			             "<truck id=\"" + truckId + "\" trucking-co-id=\"ACME\"></truck>" +
			             "</stage-done>" +
			             "</gate>";

			// invoke the web service
			Element eResponse = invokeArgoWS(xml, true);

			// make sure it has the right root
			assertEquals("gate-response", eResponse.getName());

			// check that response
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
            Namespace ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			// check the truck-visit element
			checkElement(eStageDoneResponse, "truck-visit");

			// check the truck-transactions element
			Element eTruckTransactions = checkElement(eStageDoneResponse, "truck-transactions");

			// check the truck-transaction elements
			List transactions = eTruckTransactions.getChildren("truck-transaction", ns);
			assertNotNull("transactions", transactions);
			assertEquals("# of transactions", 2, transactions.size());
			// get the two transactions
			Element eTran1 = (Element) transactions.get(0);
			String tranType1 = XmlUtil.getAttributeStringValue(eTran1, "tran-type", ns);
			Element eTran2 = (Element) transactions.get(1);
			String tranType2 = XmlUtil.getAttributeStringValue(eTran2, "tran-type", ns);
			// reshuffle them so that they are in DROPOFF, PICKUP order
			Element eDO = null;
			Element ePU = null;
			if ("PUI".equals(tranType1)) {
				ePU = eTran1;
				assertEquals("DOM", tranType2);
				eDO = eTran2;
			} else if ("DOM".equals(tranType1)) {
				eDO = eTran1;
				assertEquals("PUI", tranType2);
				ePU = eTran2;
			}
			assertNotNull("dropoff element", eDO);
			assertNotNull("pickup element", ePU);

			// find the container for each transaction
			// and check the id
			Element eDOCtr = eDO.getChild("container", ns);
			assertNotNull("dropoff container element", eDOCtr);
			assertEquals("dropoff ctr nbr", "SDTE4230024", XmlUtil.getAttributeStringValue(eDOCtr, "eqid", ns));
			Element ePUCtr = ePU.getChild("container", ns);
			assertNotNull("pickup container element", ePUCtr);
			assertEquals("pickup ctr nbr", "SDTE5230030", XmlUtil.getAttributeStringValue(ePUCtr, "eqid", ns));

			// find the "documents" group for each one
			// and get the contents
			Element eDODocs = eDO.getChild("documents", ns);
			assertNotNull("dropoff documents element", eDODocs);
			List doDocs = eDODocs.getChildren("document", ns);
			Element ePUDocs = ePU.getChild("documents", ns);
			assertNotNull("pickup documents element", ePUDocs);
			List puDocs = ePUDocs.getChildren("document", ns);
			assertNotNull("dropoff documents", doDocs);
			assertNotNull("pickup documents", puDocs);
			assertEquals("# of dropoff documents", 1, doDocs.size());
			assertEquals("# of pickup documents", 1, puDocs.size());

			// check that they are of the correct types
			Element doDoc = (Element) doDocs.get(0);
			Element puDoc = (Element) puDocs.get(0);
			assertEquals("DROPOFF", XmlUtil.getAttributeStringValue(doDoc, "type", ns));
			assertEquals("PICKUP", XmlUtil.getAttributeStringValue(puDoc, "type", ns));

			// since we won't know the GKEYs, can't really check exact
			// contents, but can check that they start correctly
			Element eDOContent = doDoc.getChild("content", ns);
			Element ePUContent = puDoc.getChild("content", ns);
			String doContentStarts = eDOContent.getText().substring(0, 24);
			String puContentStarts = ePUContent.getText().substring(0, 24);
			assertEquals("Dropoff doc content starts", "<argo:Document xmlns:arg", doContentStarts);
			assertEquals("Pickup doc content starts", "<argo:Document xmlns:arg", puContentStarts);
		}
		catch (Exception e) {
			// fail on any exception
			failOnException(e);
		}
	}
	
	/**
	 * Two ingate transactions (RM drop-off, DI pickup) are put on one truck visit found only by
	 * truck license. Stage-done must then report both, each with one document.
	 */
	public void testStageDoneWithTruckLicNbr()
	{
		final String testId = "SDTL3";
		final String ctrReceive = testId +  "4230024";
		final String ctrDeliver = testId +  "5230030";
		final String truckLic = "SD-" + testId;
		final String tagId = null;
		Long tvGkey = null;
		try
		{
			// make sure the equip types exist and remove units and truck visits left from a previous test run
			startHibernateWithUser(getUserContext());
			EquipType.findOrCreateEquipType("4200");
			EquipType.findOrCreateEquipType("2200");
			// Units and truck visits from an earlier run are removed first, so the fixed container
			// numbers and license start clean.
			deleteUnitsForContainer(ctrReceive);
			deleteUnitsForContainer(ctrDeliver);
			deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truckLic, 0));
			endHibernate();

			// create an import unit for the container to be delivered
			startHibernateWithUser(getUserContext());
			Container ctr = Container.findOrCreateContainer(ctrDeliver, "4200", DataSourceEnum.TESTING);
			UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
			UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(),
						ctr, testId, "GateWebserviceSaTestSuite");
			// The unit must be an import for the pickup the response is expected to report as PUI.
			ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);
			endHibernate();


			// create the truck visit identified by the truck license nbr
			startHibernateWithUser(getUserContext());

			TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			trkc.getBzuGkey();
			RoadManager roadMgr= (RoadManager) Roastery.getBean("roadManager");

			// The tag is null, so the visit can only be matched later by its truck license number.
			TruckVisitDetails tvdtls = roadMgr.createTruckVisit("ONE", "INGATE", null, null, (Long)null, null,
						tagId, truckLic, "ACME", trkc.getBzuGkey(), null, "TEST-DRVR", new Long(41830L), null,
								null, GateClientTypeEnum.AUTOGATE, null);
			endHibernate();
			// Only the gkey is kept past endHibernate. Later sessions reload the visit by gkey
			// instead of reusing this entity.
			tvGkey = tvdtls.getCvdGkey();


			// create the receive transaction
			startHibernateWithUser(getUserContext());
			Gate gate = Gate.findGateById("ONE");
			CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
			CachedGateStage inGate = cfg.getStage("INGATE", true);
			// Reloaded inside this session, because the visit from the earlier session belongs to
			// a closed session.
			TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			FieldChanges nonTranChanges = new FieldChanges();
			FieldChanges rmChanges = new FieldChanges();
			rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
			rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
			rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
			rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");	
			rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#"+testId );
			rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
			RoadManager roadMgr1= (RoadManager) Roastery.getBean("roadManager");
			PrintRequestList printRequests = new PrintRequestList();

			roadMgr1.submitTransaction(gate, inGate, tv, Boolean.FALSE, rmChanges, 
											nonTranChanges, printRequests, (TruckActionsHolder) null,
											GateClientTypeEnum.CLERK ,null);
			// Errors from the drop-off stop the test before the pickup is added to the same visit.
			failOnError();
			endHibernate();

			//create the second transaction 
			startHibernateWithUser(getUserContext());
			Gate gateOne= Gate.findGateById("ONE");
			CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateOne, false,true);
			CachedGateStage ingate = config.getStage("INGATE", true);
			TruckVisitDetails tvdtls1 = TruckVisitDetails.findTVActiveByGkey(tvGkey);
			FieldChanges diChanges = new FieldChanges();
			// The pickup names its container through the assigned-number field, not TRAN_CTR_NBR.
			diChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrDeliver);
			diChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "DI");
			diChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");	
			diChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#"+ctrDeliver );
			diChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");			
			// Each submission gets its own print request list.
			printRequests = new PrintRequestList();
			roadMgr1.submitTransaction(gateOne, ingate, tvdtls1, Boolean.FALSE, diChanges, nonTranChanges,
										   printRequests, (TruckActionsHolder) null, GateClientTypeEnum.CLERK,null);
			failOnError();

		}
		catch (Exception e)
		{
			failOnException(e);
		}
		finally
		{
			// The second setup session is left open on success, so this call ends it. It also ends
			// any session left open by an exception.
			endHibernate();
		}

		// then perform stage-done and check response
		try
		{
			// The truck is identified only by license-nbr, and the lane is IN.2.
			String xml = "<gate>" +
				"<stage-done>" +
					"<gate-id>ONE</gate-id>" +
					"<stage-id>INGATE</stage-id>" +
					"<lane-id>IN.2</lane-id>" +
					"<truck license-nbr=\"" + truckLic + "\"></truck>" +
					"</stage-done>" +
				"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			// 2 transactions should be returned: dropoff and pickup
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
			Namespace ns = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);

			checkElement(eStageDoneResponse, "truck-visit");
			Element eTruckTransactions = checkElement(eStageDoneResponse, "truck-transactions");

			List transactions = eTruckTransactions.getChildren("truck-transaction", ns);
			assertNotNull("transactions", transactions);
			// Exactly two transactions are required. Their order is not fixed, so the branch below
			// accepts either order.
			assertEquals("# of transactions", 2, transactions.size());

			Element eTran1 = (Element) transactions.get(0);
			String tranType1 = XmlUtil.getAttributeStringValue(eTran1, "tran-type", ns);

			Element eTran2 = (Element) transactions.get(1);
			String tranType2 = XmlUtil.getAttributeStringValue(eTran2, "tran-type", ns);

			Element eDO = null;
			Element ePU = null;
			// If the first type is neither PUI nor DOM, both elements stay null and the
			// assertNotNull checks below fail.
			if ("PUI".equals(tranType1))
			{
				ePU = eTran1;
				assertEquals("DOM", tranType2 );
				eDO = eTran2;
			}
			else if ("DOM".equals(tranType1))
			{
				eDO = eTran1;
				assertEquals("PUI", tranType2 );
				ePU = eTran2;
			}

			// container elements
			assertNotNull("dropoff element", eDO);
			assertNotNull("pickup element", ePU);

			Element eDOCtr = eDO.getChild("container", ns);
			assertNotNull("dropoff container element", eDOCtr);
			assertEquals("dropoff ctr nbr", ctrReceive, XmlUtil.getAttributeStringValue(eDOCtr, "eqid", ns));

			Element ePUCtr = ePU.getChild("container", ns);
			assertNotNull("pickup container element", ePUCtr);
			assertEquals("pickup ctr nbr", ctrDeliver, XmlUtil.getAttributeStringValue(ePUCtr, "eqid", ns));

			// document elements
			Element eDODocs = eDO.getChild("documents", ns);
			assertNotNull("dropoff documents element", eDODocs);
			List doDocs = eDODocs.getChildren("document", ns);
			
			Element ePUDocs = ePU.getChild("documents", ns);
			assertNotNull("pickup documents element", ePUDocs);
			List puDocs = ePUDocs.getChildren("document", ns);

			assertNotNull("dropoff documents", doDocs);
			assertNotNull("pickup documents", puDocs);
			// Each transaction must carry exactly one document, typed DROPOFF or PICKUP.
			assertEquals("# of dropoff documents", 1, doDocs.size());
			assertEquals("# of pickup documents", 1, puDocs.size());

			Element doDoc =  (Element) doDocs.get(0);
			Element puDoc =  (Element) puDocs.get(0);

			assertEquals("DROPOFF", XmlUtil.getAttributeStringValue(doDoc, "type", ns));
			assertEquals("PICKUP", XmlUtil.getAttributeStringValue(puDoc, "type", ns));

			Element eDOContent = doDoc.getChild("content", ns);
			Element ePUContent = puDoc.getChild("content", ns);

			// Only the first 24 characters are compared, which is exactly the length of
			// "<argo:Document xmlns:arg". Shorter content throws, and the catch reports it through
			// failOnException.
			String doContentStarts = eDOContent.getText().substring(0, 24);
			String puContentStarts = ePUContent.getText().substring(0, 24);
			assertEquals("Dropoff doc content starts", "<argo:Document xmlns:arg", doContentStarts );
			assertEquals("Pickup doc content starts", "<argo:Document xmlns:arg", puContentStarts );

		}
		catch (Exception e)
		{
			failOnException(e);
		}
	}

	/**
	 * Trouble transactions are requested by trucking company and line. The request uses the fixed
	 * start date 2007-10-20.
	 */
	public void testRequestTroubleTransactions()
	{
		final String trkcId		= "ABC16838";
		final String lineId		= "MAT";
		final String trkLic		= "TRK16838";

		startHibernateWithUser(getUserContext());

		Gate gt = Gate.findGateById("MG");
		if (gt == null)
		{
			RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
			gt = roadManager.findOrCreateGate("MG");
		}
		// A final copy is needed because gt is reassigned above and the anonymous callback below
		// captures it.
		final Gate gt1 = gt;
		
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, "TRK16838"},
													0);
		// Trouble visits left by earlier runs for this company and license are cancelled so they
		// do not pile up. The query uses the literal "TRK16838", which must stay equal to trkLic.
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();

		// give it a shot!
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			// This builds one visit with a single RM transaction, and both are set to TROUBLE so
			// the request has something to return.
			protected void doInTransaction() {
				// create truck visit with failed transaction
				
				TruckVisitDetails tvdtls = TruckVisitDetails.create(gt1, trkCo, trkLic);
				TruckTransaction trkTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);
				trkTran.setTranStatus(TranStatusEnum.TROUBLE);
				trkTran.setTranTrkcId(trkCo.getBzuId());
				trkTran.setTranTruckingCompany(trkCo);
				// The line id "MAT" must match lineId, because the request filters on line-id.
				LineOperator tranLine = LineOperator.findOrCreateLineOperator("MAT");
				trkTran.setTranLine(tranLine);
				trkTran.setTranLineId(tranLine.getBzuId());
				// update the truck visit status
				tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
				}
			});
		
		try
		{
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcId + "\"/>" +
									"<line-id>" + lineId + "</line-id>" +
									"<start-date>2007-10-20</start-date><end-date>" + getEndDateAsString() + "</end-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			// Every returned transaction must have TROUBLE status. An empty list also passes.
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	
	}
	
	/**
	 * This is the same trouble request, but without line-id. The trouble transaction is still
	 * created with line MAT through createTroubleTransaction.
	 */
	public void testRequestTroubleTransactionsNoLine()
	{
		final String trkcId		= "20046NLINE";
		final String lineId		= "MAT";
		final String trkLic		= "NLINE20046";

		startHibernateWithUser(getUserContext());
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, trkLic},
													0);
		// Cancelling earlier trouble visits for this company and license keeps results limited to
		// this run's data.
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();
		// give it a shot!
		assertTrueResponseSuccess(createTroubleTransaction(trkCo, trkLic, lineId));
		
		try
		{
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcId + "\"/>" +
									"<start-date>2007-10-20</start-date><end-date>" + getEndDateAsString() + "</end-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		 
	}
	
	/**
	 * The request leaves out start-date and sends only line-id and end-date.
	 */
	public void testRequestTroubleTransactionsNoStartDate()
	{
		final String trkcId		= "200468NLSDATE";
		final String lineId		= "MAT";
		final String trkLic		= "NSDT20046";

		startHibernateWithUser(getUserContext());
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcId);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, trkLic},
													0);
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();
		// give it a shot!
		assertTrueResponseSuccess(createTroubleTransaction(trkCo, trkLic, lineId));
		
		try
		{
			// No start-date element is sent here. Every transaction that comes back must still be
			// TROUBLE.
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcId + "\"/>" +
									"<line-id>" + lineId + "</line-id>" +
									"<end-date>" + getEndDateAsString() + "</end-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}
	
	/**
	 * The request leaves out end-date and sends only the fixed start date.
	 */
	public void testRequestTroubleTransactionsNoEndDate()
	{
		final String trkcid		= "20046NEDT";
		final String lineid		= "MAT";
		final String trklic		= "NEDT20046";

		startHibernateWithUser(getUserContext());
		TruckingCompany trkCo = TruckingCompany.findOrCreateTruckingCompany(trkcid);
		// cancel any existing trouble visits
		List<TruckVisitDetails> existingTvs = TruckVisitDetails.findTruckVisitsByFields(
													new MetafieldId[] {RoadField.TVDTLS_TRK_COMPANY,
													RoadField.TVDTLS_STATUS, 
													RoadField.TVDTLS_TRUCK_LICENSE_NBR},
													new Object[] {trkCo.getBzuGkey(), TruckVisitStatusEnum.TROUBLE, trklic},
													0);
		for (TruckVisitDetails tvdtls : existingTvs)
		{
			tvdtls.cancelTruckVisitAndTransactions();
		}
		endHibernate();
		// give it a shot!
		assertTrueResponseSuccess(createTroubleTransaction(trkCo, trklic, lineid));
		
		try
		{
			// No end-date element is sent here. Every transaction that comes back must still be
			// TROUBLE.
			String xml = "<gate>" +
								"<request-trouble-transactions>" +
									"<truck-transaction trucking-co-id=\"" + trkcid + "\"/>" +
									"<line-id>" + lineid + "</line-id>" +
									"<start-date>2007-10-20</start-date>" +
								"</request-trouble-transactions>" +
							"</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			assertEquals("gate-response", eResponse.getName());

			Element eTrucksInTroubleResponse = eResponse.getChild("request-trouble-transactions-response");
			Namespace ns = eTrucksInTroubleResponse.getNamespace();
			assertNotNull("<request-trouble-transactions-response>", eTrucksInTroubleResponse);
			Element eTruckTransactions = eTrucksInTroubleResponse.getChild("truck-transactions",ns);
			assertNotNull("<truck-transactions>", eTruckTransactions);
			
			List<Element> truckTransaction = eTruckTransactions.getChildren("truck-transaction",ns);
			for (Element eTruckTransaction : truckTransaction) {
				assertNotNull("<truck-transaction>", eTruckTransaction);
				String status = XmlUtil.getAttributeStringValue(eTruckTransaction, "status", ns);
				assertEquals("Trouble status", TranStatusEnum.TROUBLE.getKey(), status);
				

			}
			
		}
		catch (Exception e)
		{
			fail(ExceptionUtils.getFullStackTrace(e));
		}
	}
	

	/**
	 * create-truck-visit with an erroneous truck and trucking company must still return a response
	 */
	public void testCreateTruckVisitWithError()
	{
		String truckLicenseNbr = "#ERROR";
		String gateId = "MG";
		String trkcId = "#ERROR";
		// A random key keeps gos-tv-key distinct between runs. It may be negative.
		long gosTvKey = new Random().nextLong();
		String stageId = "office";
		// A lane with a fresh unique id is created at gate MG before the request, so the lane is
		// known. The error cases then come from the truck and the trucking company.
		String laneId = ArgoTestUtil.getUniqueId("L", 4);
		String batNbr = "E164";
		String driverLicenseNbr = ArgoTestUtil.getUniqueId("D2", 4);
		ArgoTestUtil.getUniqueId("TD", 4);
		String truckingCompany = "#ERROR";
		MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				Gate gate = Gate.findGateById("MG");
				GateLane.findOrCreateLane(laneId, GateLaneClassEnum.IN, gate);
			}
		});
		// Setup has to succeed, or the request would fail for reasons outside what is being
		// tested.
		assertTrueResponseSuccess(mc);
		String xml = "<gate>"
				+ "<create-truck-visit>"
				+ "<gate-id>" + gateId + "</gate-id>"
				+ "<stage-id>" + stageId + "</stage-id>"
				+ "<lane-id>" + laneId + "</lane-id>"
				+ "<truck id =\"" + truckLicenseNbr + "\" trucking-co-id=\"" + trkcId + "\"/>"
				+ "<driver license-nbr=\"" + driverLicenseNbr + "\"/>"
				+ "<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"" + batNbr + "\"/>"
				+ "<timestamp>2007-10-01T17:49:22</timestamp>"
				+ "</create-truck-visit>"
				+ "</gate>";
			Element eResponse = invokeArgoWS(xml, /*pLogXML*/ true);
			// Only the presence of a response is checked, not its content or success.
			assertNotNull("Response Not Null", eResponse);
		}

	/**
	 * Builds a visit holding one RM transaction and one UK transaction whose tran nbr is null,
	 * then sends stage-done for INGATE and expects a stage-done-response. Both transactions are
	 * cancelled afterwards.
	 */
	public void testStageDoneForTransactionsWithTranNbrNull() {
		final String testId = "TWTN";
		final String ctrReceive = (testId + "0876524"), ctrDeliver = (testId + "0765030");
		final String truckId = ("TRK-" + testId);
		final String tagId = null;

		Long tranRMGkey = null;
		Long tranUKGkey = null;
		Long tvGkey = null;
		Long rmTranNbr = null;
		// 1. Create truck visit for truck 'TRK-TWTN'
		// 2. Transaction RM
		// 3. Transaction UK with null tran nbr
		try {
			{
				startHibernateWithUser(getUserContext());

				// Both equipment types must exist before the containers and the RM transaction
				// refer to them.
				EquipType.findOrCreateEquipType("4200");
				EquipType.findOrCreateEquipType("2200");

				// Clears units and visits left by earlier runs so this run starts from a known
				// state.
				deleteUnitsForContainer(ctrReceive);
				deleteUnitsForContainer(ctrDeliver);

				List tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, ("TRK-" + testId), 0);
				deleteTruckVisits(tvs);
				endHibernate();
			}

			// Create a container in inventory
			{
				startHibernateWithUser(getUserContext());

				// Only the delivery container is put in the yard, as an import unit; the receive
				// container is not created here.
				Container ctr = Container.findOrCreateContainer(ctrDeliver, "4200", DataSourceEnum.TESTING);
				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, testId, "GateWebserviceSaTestSuite");
				ufv.getUfvUnit().updateCategory(UnitCategoryEnum.IMPORT);

				endHibernate();
			}

			// Create truck visit
			{
				startHibernateWithUser(getUserContext());

				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
				final Long trkcKey = trkc.getBzuGkey();

				RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
				TruckVisitDetails tvdtls;
				tvdtls = roadMgr.createTruckVisit("ONE", "INGATE", null, null, (Long) null, null, tagId,
						"TRK-" + testId, "ACME", trkc.getBzuGkey(), null, testId + "-DRVR",
						new Long(69100), null, null, GateClientTypeEnum.AUTOGATE, null);

				endHibernate();

				// The gkey is read from the object after the session ends and carries the visit
				// into later sessions.
				tvGkey = tvdtls.getCvdGkey();
			}

			// Create RM transaction
			{
				startHibernateWithUser(getUserContext());
				Gate gate = Gate.findGateById("ONE");
				CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
				CachedGateStage inGate = cfg.getStage("INGATE", true);
				TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);

				FieldChanges nonTranChanges = new FieldChanges();
				FieldChanges rmChanges = new FieldChanges();
				rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
				rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
				rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
				rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
				rmChanges.setFieldChange(RoadField.TRAN_LINE_ID, "line-id");
				rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
				rmChanges.setFieldChange(RoadField.TRAN_NOTES, ("QAPOS#" + testId));
				rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");

				RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
				PrintRequestList printRequests = new PrintRequestList();
				TruckTransaction tranRM = roadMgr.submitTransaction(gate, inGate, tv,
																Boolean.FALSE, rmChanges, nonTranChanges,
																printRequests, (TruckActionsHolder)null,
																GateClientTypeEnum.CLERK, null);
				// Fails the test if submitting the RM transaction raised errors.
				failOnError();
				tranRMGkey = tranRM.getTranGkey();
				assertNotNull(tranRMGkey);
				endHibernate();
			}

			// Create UK
			{
				startHibernateWithUser(getUserContext());
				Gate gates = Gate.findGateById("ONE");

				CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gates, false, true);
				CachedGateStage inGate = cfg.getStage("INGATE", true);
				TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
				TruckTransaction tranUK = TruckTransaction.create(tv, TranSubTypeEnum.UK);
				failOnError();
				// A null tran nbr is the condition under test; stage-done must still handle this
				// transaction.
				tranUK.setTranNbr(null); // This is intentional
				tranUK.setTranStatus(TranStatusEnum.INCOMPLETE);
				// The session opened for this block is ended by the finally below, not here.
				tranUKGkey = tranUK.getTranGkey();
				assertNotNull(tranUKGkey);

			}

		} catch (Exception e) {
			{
				// On failure, the current session is ended and a fresh one opened so that
				// whichever transactions were created can be cancelled. A transaction not created
				// yet leaves its gkey null.
				endHibernate();
				startHibernateWithUser(getUserContext());

				RoadManager rMgr = (RoadManager) Roastery.getBean("roadManager");
				TruckTransaction rmTran = TruckTransaction.loadByGkey(tranRMGkey);
				TruckTransaction ukTran = TruckTransaction.loadByGkey(tranUKGkey);
				try {
					// Only transactions not already cancelled are cancelled.
					if (rmTran != null && !rmTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(rmTran);
					if (ukTran != null && !ukTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(ukTran);
				} catch (Exception e1) {
					fail(ExceptionUtils.getFullStackTrace(e1));
				}
				endHibernate();
				// Reopened so that the endHibernate in the finally has a session to end.
				startHibernateWithUser(getUserContext());
			}
			failOnException(e);
		} finally {
			endHibernate();
		}

		// Do stage-done
		try {
			// The visit is named only by tv-key; no transaction number is sent.
			String xml = "<gate><stage-done><gate-id>ONE</gate-id><stage-id>" + "INGATE" + "</stage-id>" +
			             "<lane-id>"                + "IN.2"              + "</lane-id>" +
			             "<truck-visit tv-key=\""   + tvGkey              + "\"/>"     +
			             "</stage-done></gate>";
			Element eResponse = invokeArgoWS(xml, true);
			assertEquals("gate-response", eResponse.getName());
			Element eStageDoneResponse = eResponse.getChild("stage-done-response");
			Namespace ns  = eStageDoneResponse.getNamespace();
			assertNotNull("<stage-done-response>", eStageDoneResponse);
		} catch (Exception e) {
			failOnException(e);
			// The finally block still runs and cancels both transactions before returning.
			return;
		} finally {

			{
				// Cleanup runs whether stage-done passed or failed.
				startHibernateWithUser(getUserContext());

				RoadManager rMgr = (RoadManager) Roastery.getBean("roadManager");
				TruckTransaction rmTran = TruckTransaction.loadByGkey(tranRMGkey);
				TruckTransaction ukTran = TruckTransaction.loadByGkey(tranUKGkey);
				try {
					if (rmTran != null && !rmTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(rmTran);
					if (ukTran != null && !ukTran.getTranStatus().equals(TranStatusEnum.CANCEL))
						rMgr.cancelTruckTransaction(ukTran);
				} catch (Exception e1) {
					fail(ExceptionUtils.getFullStackTrace(e1));
				}
				endHibernate();
			}
		}
	}



	/**
	  * Creates a truck visit through the gate web service, records a scan with truck id "#ERROR",
	  * then creates the visit and transactions from the system scans.
	  */
	public void testPopulateScanForERRORtrucker() {
		// The GOS visit key and scan set key are fixed, so visits and scan sets with them are
		// removed before and after the test.
		final String gateId  = "MG";
		final String trkLicNbr = "MrkNav25";
		final String laneId = "M1";
		final long gosTvKey = 17294L ;
		final Long scanSetKey = new Long(280);

		startHibernateAtYard1111();
		Gate gate = Gate.findGateById(gateId);
        GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT , gate);
        // Clears any truck left in the lane so the new visit can take it.
        if (lane != null) {
            getLaneManager().clearAnyTruckFromLane(lane);
        }

		List tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		Iterator itr = tvisits.iterator();
		while (itr.hasNext()) {
			TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
			_hibernateApi.delete(tvdtls);
		}

		// Checks that no active visit with the GOS key is left before the test starts.
		tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
		assertEquals("Visits matching GOS Key", 0, tvisits.size());

		tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicNbr, 0);
		deleteTruckVisits(tvisits);

		// Removes scan set 280 so findOrCreateScanSet below starts from an empty one.
		ScanSet.delete(scanSetKey);

		endHibernate();

		String stageId = "office";
		String drvLicNbr = "DrkNav25";
        String batNbr = "668";
        String trkcId = "ACME";

		Long tvGkey = null;
		Long tranGkey = null;

		try {
			String xml = "<gate><create-truck-visit><gate-id>" + gateId + "</gate-id>" +
						 "<stage-id>" + stageId + "</stage-id>" +
						 "<lane-id>" + laneId + "</lane-id>" +
						 "<truck license-nbr=\"" + trkLicNbr + "\" id=\"" + trkLicNbr + "\" trucking-co-id=\"" + trkcId + "\"/>" +
						 "<driver license-nbr=\"" + drvLicNbr + "\" />" +
						 "<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"" + batNbr + "\"/>" +
						 "<timestamp>2010-04-08T17:49:22</timestamp>" +
						 "</create-truck-visit></gate>";
			Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());

            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>",  eCreateTruckVisitResponse);
            Namespace ns  = eCreateTruckVisitResponse.getNamespace();
            Element eTruckVisit = eCreateTruckVisitResponse.getChild("truck-visit", ns);
            assertNotNull("<truck-visit> is missing", eTruckVisit);
            String sTvKey = eTruckVisit.getAttributeValue("tv-key");
            // The new visit key is reused as the scan-set-id of the recorded scan.
            tvGkey = Long.valueOf(sTvKey);
            assertNotNull("tv-key is missing", tvGkey);
		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		String truckErrorId = "#ERROR";
		String ctrId = "VODU67452319";
		String ctrOnChsId = "CHES123";
		String ctrType = "2200";
		String chsId = "CHUS999";
		String chsType = "CHS40";
		String accOnChsId = "ACCC234";
		String accType = "2200";
		String scaleWeightLb = "55360" ;

		try {
			Element eEquipment = new Element("equipment");
			Element eCtr = new Element("container");
			eCtr.setAttribute("eqid", ctrId);
			eCtr.setAttribute("type", ctrType);
			eCtr.setAttribute("on-chassis-id", ctrOnChsId);

			Element eChs = new Element("chassis");
			eChs.setAttribute("eqid", chsId);
			eChs.setAttribute("type", chsType);

			Element eAccessory = new Element("accessory");
			eAccessory.setAttribute("eqid", accOnChsId);
			eAccessory.setAttribute("type", accType);

			eEquipment.addContent(eCtr);
			eEquipment.addContent(eChs);
			// The accessory is nested in the chassis element, so it is recorded as mounted on that
			// chassis.
			eChs.addContent(eAccessory);

			// The scan carries "#ERROR" as its truck id, not the licence number used for the
			// visit.
			String xml = "<gate><record-scan scan-set-id=\"" + tvGkey + "\"><gate-id>" + gateId + "</gate-id>" +
			             "<stage-id>" + stageId + "</stage-id>" +
			             "<lane-id>" + laneId + "</lane-id>" +
			             "<truck id=\"" + truckErrorId + "\"/>" +
			             "<scale-weight-lb>" + scaleWeightLb + "</scale-weight-lb>" +
						 XmlUtil.toString(eEquipment, false) +
			             "<timestamp>2010-04-08T17:49:22</timestamp></record-scan></gate>";
			Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());

            Element eRecordScanResponse = eResponse.getChild("record-scan-response");
            assertNotNull("<record-scan-response>",  eRecordScanResponse);
		}catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		String consoleId = "CONL1";
		try {
			startHibernateAtYard1111();

			TruckVisitDetails tvdtls = (TruckVisitDetails) _hibernateApi.load(TruckVisitDetails.class, tvGkey);
			Long  tvdtlsKey =  tvdtls.getCvdGkey();

			// Scan set 280 is filled with the same values as the recorded scan, so the lane's scan
			// set holds the "#ERROR" truck and its equipment.
			ScanSet scan = ScanSet.findOrCreateScanSet(scanSetKey);
			scan.setFieldValue(RoadField.SCAN_TRUCK_ID, truckErrorId);
			scan.setFieldValue(RoadField.SCAN_DRIVER_LICENSE_NBR, drvLicNbr);
			scan.setFieldValue(RoadField.SCAN_BAT_NBR, batNbr);
			scan.setFieldValue(RoadField.SCAN_SCALE_WEIGHT, Double.valueOf(scaleWeightLb));

			ScanContainer scanctr = scan.addScannedContainer();
        	scanctr.setFieldValue(RoadField.SCANCTR_ID, ctrId);
        	scanctr.setFieldValue(RoadField.SCANCTR_TYPE_ID, ctrType);
        	scanctr.setFieldValue(RoadField.SCANCTR_CHS_ID, ctrOnChsId);
        	ScanChassis scanchs = scan.addScannedChassis();
        	scanchs.setFieldValue(RoadField.SCANCHS_ID, chsId);
        	scanchs.setFieldValue(RoadField.SCANCHS_TYPE_ID, chsType);
        	scanchs.setFieldValue(RoadField.SCANCHS_ACC_ID, accOnChsId);
        	scanchs.setFieldValue(RoadField.SCANCHS_ACC_TYPE, accType);
			endHibernate();

			startHibernateAtYard1111();

			// The lane is loaded again in the new session before the scan set and stage are
			// attached to it.
			lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT , gate);
			lane.setLaneScanSet(scan);
			lane.setGatelnStageId(stageId);

			Console con = Console.findOrCreateConsole(consoleId);
			// The console must have the lane selected; its gkey tells the request which lane's
			// scans to read.
			con.updateHwLaneSelected(lane);
			Long conGkey = con.getHwGkey();

			endHibernate();

			//  Create bizRequest for the RodOperation
			BizRequest req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), truckErrorId);
			req.setParameter(ArgoField.HW_GKEY.getFieldId(), conGkey);
			req.setParameter(RoadField.STAGE_ID.getFieldId(), stageId);
			// The first call uses "#ERROR" as the truck id and its response is not checked.
			BizResponse response = RoadDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");

			req = new BizRequest(getUserContext());
			req.setParameter(RoadField.TVDTLS_TRUCK_ID.getFieldId(), trkLicNbr);
			req.setParameter(ArgoField.HW_GKEY.getFieldId(), conGkey);
			req.setParameter(RoadField.STAGE_ID.getFieldId(), stageId);

			// The second call uses the real licence number and must return no severe messages.
			response = RoadDelegate.executeBizRequest(req, "rodCreateVisitAndTransactionsFromScans");
			assertFalse(response.getMessageCount(MessageLevel.SEVERE) > 0);

		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}finally {
			// Removes the visits and the scan set created here whether the test passed or failed.
			startHibernateAtYard1111();

			tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
			itr = tvisits.iterator();
			while (itr.hasNext()) {
				TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
				_hibernateApi.delete(tvdtls);
			}

			tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicNbr, 0);
			deleteTruckVisits(tvisits);
			ScanSet.delete(scanSetKey);

			endHibernate();
		}
	}


    /**
     * Creates a truck visit, submits an RM transaction at stage INGATE, then cancels it through
     * <cancel-transaction>. The cancel request carries only the container number, and the
     * transaction must end in status CANCEL.
     */
    public void testCancelTransaction() {
        // Every id below derives from this key: driver "DRVR-44", container "440876524", truck
        // "TID-44".
        final long testKey = 44;
        final String testId = String.valueOf(testKey);
        final String driverId = "DRVR-" + testId;
        final String ctrReceive = testId +"0876524";
        final String truckId = "TID-" + testId;
        final String tagId = null;
        Long tranRMGkey = null;
        Long tvGkey = null;
        Long rmTranNbr = null;
        // Runs in its own committed session so that leftovers from an earlier run with the same
        // ids cannot clash with the new visit.
        startHibernateWithUser(getUserContext());
        //delete previous data.
        EquipType.findOrCreateEquipType("4200");
        EquipType.findOrCreateEquipType("2200");
        deleteUnitsForContainer(ctrReceive);
        deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, truckId, 0));
        endHibernate();
        // The finally block removes the truck visit even when a step fails.
        try {
            // ------------------------------------
            // 1. Create a test truck visit. First time around, use the API.
            // ------------------------------------
            startHibernateWithUser(getUserContext());
            // "ACME" must match TRAN_TRKC_ID set on the RM transaction.
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");
            trkc.getBzuGkey();

            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

            try {
                TruckVisitDetails tvdtls = roadMgr.createTruckVisit("ONE" /* gateId */,
                        "INGATE" /* enterLaneId */, null /* exitLaneId */, null /* preferredLaneId */, (Long) null /* appointmentNbr */,
                        null /* cvd */, tagId, truckId, "ACME" /* trkCid */, trkc.getBzuGkey(),
                        null /* DriverPeronId */, driverId /* driverCardId */, 44L, null /*truckLicenseNbr*/, null /*chassisTagId*/,
                        GateClientTypeEnum.AUTOGATE /* gateClientType */, null /* chassisID */);
                // Only the gkey is kept, because the session ends below; later sessions look the
                // visit up again by this key.
                tvGkey = tvdtls.getCvdGkey();
            } catch (BizViolation bve) {
                failOnException(bve);
            }
            // Commits the visit so step 2 can find it as active.
            endHibernate();

            // ------------------------------------
            // 2. Test processing transactions for the test truck visit
            // ------------------------------------
            startHibernateWithUser(getUserContext());
            Gate gate = Gate.findGateById("ONE");
            CachedGateConfiguration cfg = GateConfigFactory.getGateConfiguration(gate, false, true);
            CachedGateStage inGate = cfg.getStage("INGATE", true);
            TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
            FieldChanges nonTranChanges = new FieldChanges();
            FieldChanges rmChanges = new FieldChanges();
            // The cancel request identifies the transaction only by this container number, so it
            // must be unique to this test.
            rmChanges.setFieldChange(RoadField.TRAN_CTR_NBR, ctrReceive);
            rmChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, "RM");
            rmChanges.setFieldChange(RoadField.TRAN_TRKC_ID, "ACME");
            rmChanges.setFieldChange(RoadField.TRAN_CTR_OWNER_ID, "line-id");
            rmChanges.setFieldChange(RoadField.TRAN_LINE_ID, "line-id");
            rmChanges.setFieldChange(RoadField.TRAN_CTR_TYPE_ID, "2200");
            rmChanges.setFieldChange(RoadField.TRAN_NOTES, "QAPOS#" + testId);
            rmChanges.setFieldChange(RoadField.TRAN_NEXT_STAGE_ID, "OUTGATE");
            RoadManager roadMgr1 = (RoadManager) Roastery.getBean("roadManager");
            PrintRequestList printRequests = new PrintRequestList();

            try {
                TruckTransaction tranRM = roadMgr1.submitTransaction(gate, inGate, tv, Boolean.FALSE, rmChanges, nonTranChanges, printRequests,(TruckActionsHolder) null, GateClientTypeEnum.CLERK, null);
                // Kept so the transaction can be reloaded after the cancel, in a later session.
                tranRMGkey = tranRM.getTranGkey();
            } catch (BizViolation bve) {
                failOnException(bve);
            }
            // Closed before the webservice call, so the submitted transaction is committed when
            // the cancel arrives.
            endHibernate();
            // ------------------------------------
            // 3. Provide a <cancel-transaction> to the AWS
            // ------------------------------------
            try {
                String xml = "<gate>\n" + "  <cancel-transaction>\n" + "      <truck-transaction ctr-nbr=\"" + ctrReceive + "\"/>\n" + "  </cancel-transaction>\n" + "</gate>";
                Element eResponse = invokeArgoWS(xml, true);
                assertEquals("gate-response", eResponse.getName());
                Element eStageDoneResponse = eResponse.getChild("cancel-transaction-response");
                eStageDoneResponse.getNamespace();
                assertNotNull("<stage-done-response>", eStageDoneResponse);
                startHibernateWithUser(getUserContext());
                // Reloaded in a new session so the status reflects what the webservice stored.
                TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranRMGkey);
                assertEquals("Transaction Status", TranStatusEnum.CANCEL.getKey(), tran.getTranStatus().getKey());
                endHibernate();
            } catch (Exception e) {
                failOnException(e);
            }
        } finally {
            startHibernateWithUser(getUserContext());
            deleteTruckVisits(TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_ID, truckId, 0));
            endHibernate();
        }
    }


    /**
     * Sends process-truck at IN_GATE with no prior transaction for a preadvised export unit that
     * has full routing. Checks that the created transaction copies POD1, POD2, optional POD1, POL,
     * origin, destination and line from the unit, and that tank-rails is echoed in the response.
     */
    public void testGateProcessTruckSuccessNoRoutingError() {
        final String gateConfigFile = "RSGT_Gate_Configurations.xml";
        final String gateConfigId = "RSGT_GATE";
        final String gateName = "MAIN GATE";
        String ctrId = "ELIU3004007";
        String licNo = "NEKLIC";
        String vessId = "NEKVESID";
        String serID = "ELI1";
        String dest = "DESTINATION";
        String orgn = "ORIGIN";

        // Clears the container's units and cancels its earlier transactions, committed before
        // setup starts.
        startHibernateAtYard1111();
        deleteUnitsForContainer(ctrId);
        cancelTransactionsByCtrNbr(ctrId);
        endHibernate();
        startHibernateAtYard1111();

        //Create equip type.
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        //Create routing points
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        RoutingPoint pod2 = RoutingPoint.findOrCreateRoutingPoint("OAK", "USOAK");
        RoutingPoint opt1 = RoutingPoint.findOrCreateRoutingPoint("LAX", "USLAX");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
        //Create Line Operator.
        LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
        assertNotNull("LineOperator not found", line);

        //Create carrier itinaurary & carrier service.
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("ELI1", null);
        // Adds calls for OAK, LYT, LAX, KHH and SIN to the service's itinerary, in that order.
        itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

        CarrierService service = CarrierService.findOrCreateCarrierService(serID, serID, LocTypeEnum.VESSEL, itinerary);
        //Create vessel visit.
        VesselClass vesselClass = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
        Vessel vessel = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass, line, StowageSchemeEnum.UNKNOWN);
        VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel, service, itinerary, serID, serID, "1");
        // The literal must equal vessId, the visit id created on the line above.
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
        assertNotNull("CarrierVisit not found", cv);
        //Create Truck
        Truck trk = Truck.findOrCreate(licNo, licNo, null, null, null, null);
        assertNotNull("Truck not found", trk);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        try {
            // Export FCL unit, preadvised with the generic truck visit as its base carrier and the
            // vessel visit as outbound carrier.
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(),      /* facility */
                    ctrId,                                  /* theUnitId */
                    eqType,                                 /* theEquipType */
                    UnitCategoryEnum.EXPORT,                /* category atom */
                    FreightKindEnum.FCL,                    /* theFreightKind */
                    line,                                   /* theLine */
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),/* baseCarrier */
                    cv,               /* obCv */
                    DataSourceEnum.TESTING,/* dataSource */
                    "test gate webservice",                 /* comments */
                    pod
            );

            Unit unit = ufv.getUfvUnit();
            // Routing expected by the asserts below: POD1 LYT, POL SIN, POD2 OAK, and all three
            // optional PODs LAX.
            unit.setFieldValue(UnitField.UNIT_RTG_POD1, pod);
            unit.setFieldValue(UnitField.UNIT_RTG_POL, pol);
            unit.setFieldValue(UnitField.UNIT_RTG_POD2, pod2);
            unit.setFieldValue(UnitField.UNIT_RTG_OPT1, opt1);
            unit.setFieldValue(UnitField.UNIT_RTG_OPT2, opt1);
            unit.setFieldValue(UnitField.UNIT_RTG_OPT3, opt1);
            GoodsBase gds = unit.getUnitGoods();
            gds.setDestination(dest);
            gds.setOrigin(orgn);
            // Persists the routing and goods changes before the session ends.
            HibernateApi.getInstance().update(unit);
        } catch (Exception e) {
            // ignored
        }
        endHibernate();

        // Loads the gate configuration from the classpath file in its own transaction and binds
        // gate "MAIN GATE" to it. That name must equal the <gate-id> sent in the request.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
                assert xmlStr != null;
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById(gateName, gateName, gateConfig);
            }
        });

        //Processtruck without transaction in-gate.
        String processTruckXML = "<gate>" +
                "<process-truck>" +
                "<gate-id>" + "MAIN GATE" + "</gate-id>" +
                "<stage-id>" + "IN_GATE" + "</stage-id>" +
                "<truck license-nbr=\"" + licNo + "\"/>" +
                "<equipment>" +
                "<container eqid=" + "\"" + ctrId + "\"" + " type=" + "\"" + "2200" + "\"" + " seal-4=" + "\"" + "Exists" + "\"" + " seal-1=" + "\"" + "12" + "\"" + " notes=" + "\"" + "" + "\"" + " tank-rails=" + "\"" + "TOP" + "\"" + "/>" +
                "</equipment>" +
                "<timestamp>" + "2011-01-25T10:25:12" + "</timestamp>" +
                "</process-truck>" +
                "</gate>";

        Element eResponse = invokeBasicWS(processTruckXML);

        startHibernateWithUser(getUserContext());
        // Read in a new session, after the webservice has committed its work.
        List<TruckTransaction> truckTran = findTransactionsByCtrNbr(ctrId);
        assertNotNull("TruckTransaction not found", truckTran);
        TruckTransaction tran = truckTran.get(0);
        assertTrue("POD not found", tran.getTranDischargePoint1().equals(pod));
        assertTrue("POD2 not found", tran.getTranDischargePoint2().equals(pod2));
        assertTrue("Optional POD1 not found", tran.getTranOptionalPod1().equals(opt1));
        assertTrue("Destination not found", tran.getTranDestination().equals(dest));
        assertTrue("Origin not found", tran.getTranOrigin().equals(orgn));
        assertTrue("POL not found", tran.getTranLoadPoint().equals(pol));
        // The line id on the transaction comes from the unit's line operator.
        assertEquals("Line Id not equals", line.getBzuId(), tran.getTranLineId());

        assertEquals("gate-response", eResponse.getName());
        Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
        // Child elements are looked up in the response element's namespace.
        Namespace ns = eProcessTruckResponse.getNamespace();
        assertNotNull("<process-truck-response>", eProcessTruckResponse);
        Element eTruckTrans = eProcessTruckResponse.getChild("truck-transactions", ns);
        assertNotNull("<truck-transactions> is missing", eTruckTrans);
        Element eTruckTran = eTruckTrans.getChild("truck-transaction", ns);
        assertNotNull("<truck-transaction> is missing", eTruckTran);
        Element eCtr = eTruckTran.getChild("container", ns);
        assertNotNull("<container> is missing", eCtr);
        // "TOP" is the tank-rails value sent on <container> in the request.
        assertEquals("tank-rails", "TOP", XmlUtil.getAttributeStringValue(eCtr, "tank-rails", eCtr.getNamespace()));
        endHibernate();
    }

    /**
     * Sends process-truck at stage "office" in lane IN01, giving a driver card and appointment
     * 1104 but no container. Checks that the transaction found by container number carries the
     * unit's POD and POL and the vessel visit.
     */
    public void testGateProcessTruckUpdatesRouting() {
        String ctrId = "ELIU1004007";
        String licNo = "ELIU1";
        Long appId = new Long(1104);
        new Long(1105);
        String laneId = "IN01";
        String serID = "ELIU1";
        String vessId = "ELIU1";

        // Delete any previous transactions for the appointment and the appointment itself
        startHibernateAtYard1111();
        // Removes the transactions and the appointment left under 1104 by an earlier run.
        deleteTransactionsForAppointment(appId.toString());
        deleteAppointment(appId);
        endHibernate();
        // ------------------------------------
        // 1. Get test data straightened out
        // ------------------------------------

        startHibernateAtYard1111();

        // Create equip type.
        EquipType eqType = EquipType.findOrCreateEquipType("2200");
        // Create rounting point
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        RoutingPoint pol = RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
        // Create Line Operator.
        LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
        assertNotNull("LineOperator not found", line);
        //Create carrier itinaurary & carrier service.
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("ELIU1", null);
        itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
        itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

        CarrierService service = CarrierService.findOrCreateCarrierService(serID, serID, LocTypeEnum.VESSEL, itinerary);
        //Create vessel visit.
        VesselClass vesselClass = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
        Vessel vessel = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass, line, StowageSchemeEnum.UNKNOWN);
        VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel, service, itinerary, serID, serID, "1");
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vessId);

        // TruckingCompany and TruckDriver
        assertNotNull("CarrierVisit not found", cv);
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
        assertNotNull("TruckingCompany not found", trkc);
        // The card id is licNo, which the request sends as <driver card-id>.
        TruckDriver driver = TruckDriver.findOrCreate(licNo, licNo, licNo, trkc, null, null);
        //Create Truck
        Truck trk = Truck.findOrCreate(licNo, licNo, null, null, null, null);
        assertNotNull("Truck not found", trk);

        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        try {
            UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(
                    ContextHelper.getThreadFacility(),      /* facility */
                    ctrId,                                  /* theUnitId */
                    eqType,                                 /* theEquipType */
                    UnitCategoryEnum.EXPORT,                /* category atom */
                    FreightKindEnum.FCL,                    /* theFreightKind */
                    line,                                   /* theLine */
                    CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),/* baseCarrier */
                    cv,               /* obCv */
                    DataSourceEnum.TESTING,/* dataSource */
                    "test gate webservice",                 /* comments */
                    pod
            );

            Unit unit = ufv.getUfvUnit();
            unit.setFieldValue(UnitField.UNIT_RTG_POD1, pod);
            unit.setFieldValue(UnitField.UNIT_RTG_POL, pol);
            HibernateApi.getInstance().update(unit);
        } catch (Exception e) {
            // ignored
        }
        endHibernate();

        // Returns the time slot's key; the slot itself is loaded in the next session.
        Serializable appTimeSlotGkey = createAppointmentInfrastructure("ELIU_R");
        // Create an appointment for the container
        startHibernateAtYard1111();
        // find gate
        Gate gate = Gate.findGateById("MG");
        assertNotNull("Gate not found", gate);
        AppointmentTimeSlot appTimeSlot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, appTimeSlotGkey);
        // Appointment 1104 for a DOE, linked to gate "MG" and the slot created above.
        GateAppointment appt = GateAppointment.findOrCreateGateAppointment(appId, gate, _appointmentTime.getTime(), appTimeSlot, TruckerFriendlyTranSubTypeEnum.DOE);
        assertNotNull("GateAppointment not found", appt);
        // The number stored on the appointment is the one sent in <appointment-nbr>.
        Long aptNo = appt.getApptNbr();
        // The container exists only on the appointment, because the request names none. This is
        // how the transaction is found by container number below.
        appt.setGapptCtrId(ctrId);
        appt.setGapptNotes("QAPOS#123");
        appt.setGapptTruckLicenseNbr(licNo);
        appt.setGapptState(AppointmentStateEnum.CREATED);
        appt.setGapptTruckDriver(driver);
        appt.setGapptTruckingCompany(trkc);
        endHibernate();

        startHibernateAtYard1111();
        GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT, gate);
        // Clears any truck left in the lane, so a truck from an earlier run does not keep this one
        // out of lane IN01.
        getLaneManager().clearAnyTruckFromLane(lane);
        endHibernate();

        String processTruckXML = "<gate>\n" +
                "<process-truck scan-status=\"0\" scan-set-id=\"9234\" xps=\"false\">\n" +
                "<gate-id>" + "MG" + "</gate-id>\n" +
                "<stage-id>" + "office" + "</stage-id>\n" +
                "<lane-id>" + laneId + "</lane-id>\n" +
                "<driver card-id=\"" + licNo + "\"/>" +
                "<scale-weight-kg>" + "20000" + "</scale-weight-kg>\n" +
                "<appointment-nbrs>\n" +
                "<appointment-nbr>" + aptNo + "</appointment-nbr>\n" +
                "</appointment-nbrs>\n" +
                "<timestamp>" + "2011-06-10T22:50:22" + "</timestamp>\n" +
                "</process-truck>\n" +
                "</gate>";

        invokeBasicWS(processTruckXML);
        startHibernateWithUser(getUserContext());
        // Load TruckTrans.
        List<TruckTransaction> truckTran = findTransactionsByCtrNbr(ctrId);
        assertNotNull("TruckTransaction not found", truckTran);
        TruckTransaction tran = truckTran.get(0);
        assertNotNull("POD not found", tran.getTranDischargePoint1());
        assertTrue("POD is not the same", tran.getTranDischargePoint1().equals(pod));
        assertNotNull("POL not found", tran.getTranLoadPoint());
        assertTrue("POL is not the same", tran.getTranLoadPoint().equals(pol));
        assertNotNull("Carrier visit not found", tran.getTranCarrierVisit());
        assertTrue("Carrier visit is not the same", tran.getTranCarrierVisit().equals(cv));
        endHibernate();
    }

	/**
	 * Builds an import unit with dray status DRAYIN, departs it and advises it back to the
	 * facility, then sends process-truck for the same container through lane IN01. Only the
	 * response root name and its lack of a parent are checked.
	 */
	public void testGateProcessTruckRessurectDrayIn(){

		String ctrId = "ELIU1004008";
		String licNo = "ELIU1";
		Long appId = new Long(1114L);
		Long appCallNbr = new Long(1105L);
		String laneId = "IN01";
		String serID = "ELIU1";
		String vessId = "ELIU1";
		
		// Deletes are committed in their own session before setup, so the findOrCreate calls below
		// do not pick up a unit, transaction or appointment from an earlier run.
		startHibernateAtYard1111();
		
		deleteUnitsForContainer(ctrId);
		deleteTransactionsForAppointment(appId.toString());
		deleteAppointment(appId);
		
		endHibernate();

		//** Setup Data Tests (Following Below)
		startHibernateAtYard1111();
		EquipType.findOrCreateEquipType("2200");
		RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
		RoutingPoint.findOrCreateRoutingPoint("SIN", "SGSIN");
		LineOperator line = LineOperator.findOrCreateLineOperator("NIKLINE");
		assertNotNull("LineOperator not found", line);
		CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary("ELIU1", null);
		// Every call uses the same two-point array, so the itinerary covers OAK, LYT, LAX, KHH and
		// SIN in that order.
		itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});

		CarrierService service = CarrierService.findOrCreateCarrierService(serID,serID, LocTypeEnum.VESSEL, itinerary);
		VesselClass vesselClass = VesselClass.findOrCreateVesselClass(serID, serID, VesselTypeEnum.CELL);
		Vessel vessel = Vessel.findOrCreateVessel(vessId, serID, serID, vessId, vesselClass, line, StowageSchemeEnum.UNKNOWN);
		VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), vessId, vessel, service, itinerary, serID, serID, "1");
		CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), vessId);
		assertNotNull("CarrierVisit not found", cv);

		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("NEKTRUCK");
		assertNotNull("TruckingCompany not found", trkc);
		TruckDriver trkdrv = TruckDriver.findOrCreate(licNo, licNo, licNo, trkc, null, null);
		Truck trk = Truck.findOrCreate(licNo, licNo, null, null, null, null);
		assertNotNull("Truck not found", trk);
		UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
		UnitFacilityVisit ufv = null;
		try {
			Equipment eq = Container.findOrCreateContainer(ctrId, "2200", DataSourceEnum.TESTING);
			ufv = unitMgr.createYardBornUnit(getFcy111(), eq, null, null);
			ufv.setFieldValue(UnitField.UFV_UNIT_CATEGORY, UnitCategoryEnum.IMPORT);
			ufv.setFieldValue(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.DRAYIN);
			ufv.setFieldValue(UnitField.UFV_UNIT_GDS_BL_NBR, "TESTBL");
			HibernateApi.getInstance().save(ufv);
			assertNotNull("Unit Facility Visit is null.", ufv);
			// The order matters. The unit must be departed before it can be advised back, which
			// gives the departed-then-advised state that the process-truck request runs against.
			ufv.makeDeparted();
			ufv.adviseBackToFacility();
		} catch (BizViolation inBizViolation) {
			failOnException("Exception while creating yard unit",inBizViolation);
		}
		
		// Commits the unit before the lane is reset in a fresh session.
		endHibernate();

		startHibernateAtYard1111();

		Gate gate = Gate.findGateById("MG");
		assertNotNull("Gate not found", gate);

		// reset lane for "clean" start
		GateLane lane = GateLane.findOrCreateLane(laneId, GateLaneClassEnum.INOUT, gate);
		// Removes any truck left in the lane by a previous run, so process-truck starts on an
		// empty lane.
		getLaneManager().clearAnyTruckFromLane(lane);
		
		endHibernate();

		// create appointment
		createAppointmentInfrastructure("ELIU_R");
		
		startHibernateAtYard1111();

		gate = Gate.findGateById("MG");
		assertNotNull("Gate not found", gate);

		endHibernate();

		String processTruckXML = "<gate>" +
				"\n<process-truck scan-set-id=\"7755928255577\" scan-status=\"0\" no-content=\"true\" do-stage-done=\"false\">" +
				"\n<gate-id>MG</gate-id>" +
				"\n<stage-id>office</stage-id>" +
				"\n<lane-id>" + laneId + "</lane-id>" +
				"\n<truck license-nbr=\"259635433\" />" +
				"\n<driver card-id=\"\" />" +
				"\n<truck-visit gos-tv-key=\"920448287999\" tvdtls-flex-string02=\"TROUBLE\" />" +
				"\n<scale-weight unit=\"kg\">31525</scale-weight>" +
				"\n<equipment>" +
				"\n<container eqid=\"" + ctrId + "\" type=\"2210\" truck-position=\"3\" on-chassis-id=\"DEEZ8989000\">" +
				"\n<damages />" +
				"\n</container>" +
				"\n<chassis eqid=\"DEEZ8989000\" type=\"CH20\" />" +
				"\n</equipment>" +
				"\n<timestamp>2017-11-07T14:59:28</timestamp>" +
				"\n</process-truck>" +
				"\n</gate>";
		Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), processTruckXML, false, null);
		
		assertEquals("gate-response", eResponse.getName());
		assertNull(eResponse.getParentElement());
	}	
	
	//--------------------------------------------------------------------------
	/**
	* Invoke WS and validate.
	*/
	private Element invokeBasicWS(String inRequestXml) {
		return invokeBasicWS(inRequestXml, true);
	}

	/**
	* Invoke Basic WS.
	*
	* @param inRequestXml
	* @param inValidateResponse - true will validate response XML against schema
	* @return - response element.
	*/
	private Element invokeBasicWS(String inRequestXml, boolean inValidateResponse)
	{
		IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
		String xmlResponse = ws.basicInvoke(getScopeCoordinateIds(), inRequestXml);
		Document dResponse = XmlUtil.parse(xmlResponse);
		assertNotNull(dResponse);
		Element eResponseRoot = dResponse.getRootElement();
		// getChild only looks at direct children in the Argo namespace, and returns null when
		// gate-response is absent.
		Element eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);
		if (inValidateResponse)
		{
			eGateResponse = parseResponse(XmlUtil.toString(eGateResponse, true));
		}

		return eGateResponse;
	}

	
	/**
	 * With both ingate rejection tasks included, SPECIFIC interpretation must reject the
	 * submission of two full imports with UNITS__NOT_STORAGE_EMPTY. GENERAL interpretation must
	 * accept the same units.
	 */
	public void testTransactionTypeInterpretation()
	{
		Long testKey = getTestKey(45);
		// Two container ids, used as index 0 and 1 below.
		String[] ctrIds = getCtrIds(testKey, 2);
		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			startHibernateWithUser(getUserContext());
			RoadTestUtils.includeTask(_gate, false, "ingate", TranSubTypeEnum.DM,
			                          "RejectContainerNotEmpty", (String[][])null);
			RoadTestUtils.includeTask(_gate, false, "ingate", TranSubTypeEnum.DI,
			                          "RejectContainerNotImport", (String[][])null);

			//full import
			createYardUnit("testTransactionTypeInterpretation", testKey, ctrIds[0], "2200",
			               UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			//full import
			createYardUnit("testTransactionTypeInterpretation", testKey, ctrIds[1], "2200",
			               UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			// Commits the tasks and units before createTruckVisit and the web service calls, which
			// read them.
			endHibernate();
			
			createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			// Persisted at operator scope and committed before the call, so the web service sees
			// the setting. The finally block does not reset it, so it stays GENERAL after the
			// test.
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
			                         RoadConfig.TRANSACTION_TYPE_INTERPRETATION, "SPECIFIC",
			                         ArgoScope.OPERATOR, getOpr1().getOprGkey());
			endHibernate();

			Element eTransactionSpecific = submitTransactionWithTrouble(getMessageXml(testKey, "submit-transaction-specific"), null);
			assertHasMessage(eTransactionSpecific, InventoryPropertyKeys.UNITS__NOT_STORAGE_EMPTY, MessageLevel.SEVERE);

			startHibernateWithUser(getUserContext());
			_cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
			                         RoadConfig.TRANSACTION_TYPE_INTERPRETATION, "GENERAL",
			                         ArgoScope.OPERATOR, getOpr1().getOprGkey());
			endHibernate();

			submitTransaction(getMessageXml(testKey, "submit-transaction-general"));
		}
		finally
		{
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * A custom request whose API has no matching groovy class must fail with
	 * GATE__NO_GROOVY_CLASS_FOUND.
	 */
	public void testNonExistentGateCustomApi()
	{
		Long testKey = getTestKey(46);
		String request = getMessageXml(testKey, "custom");

		invokeBasicWS(getUserContext(), _scopeIds, request, false, RoadPropertyKeys.GATE__NO_GROOVY_CLASS_FOUND);
	}

	/**
	 * The sent request comes from the message file for this key. The custom API must answer with a
	 * custom-response whose status text is OK.
	 */
	public void testGateCustomApi()
	{
			Long  testKey = getTestKey(47);
	    Element eGate = new Element("gate");
	    Document dRequest = new Document(eGate);

			Element eGateCustomApiTest = new Element("custom");
			XmlUtil.setAttribute(eGateCustomApiTest, "api-name", "GateCustomApiTest", eGateCustomApiTest.getNamespace());
			String request = getMessageXml(testKey, "custom");

			//call ws
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, request);
			Element eCustomResponse = eResponse.getChild("custom-response");
			assertNotNull("<custom-response>", eCustomResponse);
			Element eStatus = eCustomResponse.getChild("status");
			assertNotNull("<status>", eStatus);
			assertEquals("status", "OK", eStatus.getText());
	}

	/**
	 * The custom API reads from the database and must report equipment type 2200.
	 */
	public void testGateCustomApiDb()
	{
	    Long  testKey = getTestKey(48);
		String request = getMessageXml(testKey, "custom");

		//call ws
		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, request);

		//verify results
		Element eCustomResponse = eResponse.getChild("custom-response");
		assertNotNull("<custom-response>", eCustomResponse);
		Element eEquipment = eCustomResponse.getChild("equipment");
		assertEquals("type", "2200", XmlUtil.getAttributeStringValue(eEquipment, "type", eEquipment.getNamespace()));
	}

	public void testTruckTagId()
	{
		Long  testKey = getTestKey(49);
		// No containers. The empty array is still passed so truck visits and transactions for the
		// key are cleared.
		String [] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			//Setup TRUCK
			String tagId = "tag-" + testKey;
			startHibernateWithUser(getUserContext());
			// The tag id is unique per key, for example "tag-" followed by the key. The visit
			// details response must echo it as the truck's tag-id.
			Truck truck = Truck.findOrCreate("T-" + 1949, "1949", null, null, false);
			truck.setTruckAeiTagId(tagId);
			endHibernate();

			createTruckVisit(testKey);

			Element eVisitDetailsResponse = requestVisitDetails(getMessageXml(testKey, "request-visit-details"), null, null);
			Element eTruckVisit = getTruckVisitElement(eVisitDetailsResponse);
			Element eTruck = assertHasElement(eTruckVisit, "truck");
			assertAttributeEquals(eTruck, "tag-id", tagId);
		}
		finally
		{
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Lane GOS status and truck wait status are cleared first, so RESUMED and ACTIVE at the end
	 * can only come from the NotifyResumeOnSuccess task after stage-done.
	 */
	public void testNotifyResumeOnSuccess()
	{
		Long testKey  = getTestKey(50);
		String[] ctrIds = getCtrIds(testKey, 1);
		ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");

		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			getLaneManager().clearAnyTruckFromLane(lane);
			lane.setLaneGosStatus(null);
			// These yard-scope settings are cleared in the finally block. The included task is not
			// excluded there.
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL, "", ArgoScope.YARD, ContextHelper.getThreadYardKey());
			RoadTestUtils.includeTask(_gate, false, "ingate", "NotifyResumeOnSuccess", (String[][])null, GateTaskTimingEnum.ON_SUBMIT);
			createYardUnit("testNotifyResumeOnSuccess", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);
			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			tvdtls.setTvdtlsWaitStatus(null);
			endHibernate();

			submitTransaction(getMessageXml(testKey, "submit-transaction-specific"), null);
			stageDoneOK(getMessageXml(testKey, "stage-done"));

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			GateLane lane1 = GateLane.findLaneByIdAndGate(String.valueOf(testKey), _gate, true);
			assertEquals("Truck Wait Status", "RESUMED", tvdtls1.getTvdtlsWaitStatus());
			assertEquals("Lane GOS Status", "ACTIVE", lane1.getLaneGosStatus());
			endHibernate();
		}
		finally
		{
			// Data is cleared before the settings, in a separate session.
			clearTransactionsAndUnits(testKey, ctrIds);
			startHibernateWithUser(getUserContext());
			cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED);
			cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL);
			endHibernate();
		}
	}


	/**
	 * After update-images, the visit created for this key must hold exactly 2 images.
	 */
	public void testUpdateImages()
	{
	 		Long testKey = getTestKey(51);
		String [] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			// The lane id is the test key, so the lane exists for the truck visit message.
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			callWS("update-truck-visit", getMessageXml(testKey, "update-images"));

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Images is null", tvdtls.getTvdtlsImages());
			assertEquals("# of images", 2, tvdtls.getTvdtlsImages().size());
			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Creating the visit alone must attach 2 images.
	 */
	public void testCreateTruckVisitWithImages()
	{
    Long testKey = getTestKey(52);
		String[] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Images is null", tvdtls.getTvdtlsImages());
			assertEquals("# of images", 2, tvdtls.getTvdtlsImages().size());
			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * The yard-stage pre-stage task must reject notify-arrival with GATE__TRUCK_SCAN_MISMATCH when
	 * the scanned truck details differ from the visit's truck, whose tag is set below.
	 */
	public void testTruckTagIdScanDetailsMismatch()
	{
		Long testKey = getTestKey(53);
		String testId = String.valueOf(testKey);
		String [] ctrIds = getCtrIds(testKey, 1);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			//Setup GATE task
			RoadTestUtils.includeTask(_gate, false, "yard", "RejectScannedTruckDetailsMismatch"
					, (String[][])null, GateTaskTimingEnum.PRE_STAGE);
			createYardUnit("testTruckTagIdScanDetailsMismatch", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();

			//Setup TRUCK
			String tagId = "tag-" + testKey;
			startHibernateWithUser(getUserContext());
			Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
			truck.setTruckAeiTagId(tagId);
			endHibernate();

			createTruckVisit(testKey);
			submitTransaction(getMessageXml(testKey, "submit-transaction-specific"), null);
			stageDoneOK(getMessageXml(testKey, "stage-done"));

			String request = getMessageXml(testKey, "notify-arrival");

			//call ws
			callGateApi("notify-arrival", request,
					MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_SCAN_MISMATCH});
		}
		finally
		{
			startHibernateWithUser(getUserContext());
			// Excludes the task before the data is cleared, so later tests run without the check.
			RoadTestUtils.excludeTask(_gate, false, "yard", "RejectScannedTruckDetailsMismatch", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * record-scan must leave 2 images on the visit created for this key.
	 */
	public void testRecordScanTruckVisitWithImages()
	{
		Long testKey = getTestKey(67);
		String [] ctrIds = getCtrIds(testKey, 0);

		clearTransactionsAndUnits(testKey, ctrIds);

		try
		{
			startHibernateWithUser(getUserContext());
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			Long tvGkey = createTruckVisit(testKey);

			String request = getMessageXml(testKey, "record-scan");

			//call ws
			invokeBasicWSOk(getUserContext(), _scopeIds, request);

			startHibernateWithUser(getUserContext());
			TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
			assertNotNull("Images is null", tvdtls.getTvdtlsImages());
			assertEquals("Number of images", 2, tvdtls.getTvdtlsImages().size());
			endHibernate();
		}
		finally
		{
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * A custom API that throws must come back as GROOVY_EXECUTION_FAILURE at SEVERE level.
	 */
	public void testGateCustomApiException()
	{
		Long testKey = getTestKey(54);
		String request = getMessageXml(testKey, "custom");

		//call ws
		invokeBasicWS(getUserContext(), _scopeIds, request, MessageLevel.SEVERE, new PropertyKey[]{ArgoPropertyKeys.GROOVY_EXECUTION_FAILURE});
	}

	/**
	 * The same create is run twice. Without the task it succeeds; with the task it must fail with
	 * GATE__TRUCK_VISIT_IDENTIFIER_REQUIRED.
	 */
	public void testTruckVisitIdentifierRequirement()
	{
		Long  testKey = getTestKey(55);
		String testId = String.valueOf(testKey);
		String [] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try
		{
			//without the identifier check the truck visit is created
			startHibernateWithUser(getUserContext());
			// Excluded first, so the first create is not rejected by a task left over from an
			// earlier run.
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();

			createTruckVisit(testKey);

			// Removes the first visit so the second create for the same key is not a duplicate.
			clearTransactionsAndUnits(testKey, ctrIds);

			//with the identifier check the create is rejected
			startHibernateWithUser(getUserContext());
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired"
					, (String[][])null, GateTaskTimingEnum.PRE_STAGE);
			endHibernate();

			String request = getMessageXml(testKey, "create-truck-visit");
			invokeBasicWS(getUserContext(), _scopeIds, request, MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_VISIT_IDENTIFIER_REQUIRED});
		}
		finally
		{
			startHibernateWithUser(getUserContext());
			// Excluded again so later tests do not require the identifier.
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
			//clear transactions and units
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testTruckTagIdRequired() {

		// Each test uses its own key for lanes, trucks and containers. Data for that key is
		// cleared before the run and again in finally, so a failed run does not leave state behind
		// for the next one.
		Long testKey = getTestKey(56);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());
			// The validation task is enabled only for this test and is excluded again in finally,
			// so it does not leak into other tests that share _gate.
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckTagIdRequired (validation)", null, GateTaskTimingEnum.VALIDATION);
			endHibernate();
			// The call itself succeeds, but the returned truck visit must carry a SEVERE
			// TRUCK_TAG_ID_REQUIRED message.
			Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:no-tag"));

			Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
			Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
			assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_TAG_ID_REQUIRED, MessageLevel.SEVERE);

			// The visit from the rejected attempt is cleared first, so the tagged request starts
			// from the same state.
			clearTransactionsAndUnits(testKey, ctrIds);
			invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:with-tag"));
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			startHibernateWithUser(getUserContext());
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckTagIdRequired (validation)", GateTaskTimingEnum.VALIDATION);
			endHibernate();
		}
	}

	public void testUnknownTruckVariousIdentifiers() {

		Long testKey = getTestKey(57);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 0);
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckUnknown (pre-stage)", null, GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", null, GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
			// Each identifier type that names no known truck must produce its own SEVERE message:
			// truck id, RFID tag and license number.
			invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:truckId"), MessageLevel.SEVERE, new PropertyKey[]{RoadPropertyKeys.GATE__TRUCK_ID_UNKNOWN});
			// Data is cleared between calls so each request is judged on its own identifier.
			clearTransactionsAndUnits(testKey, ctrIds);
			invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:tagId"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__TRUCK_RFID_UNKNOWN});
			clearTransactionsAndUnits(testKey, ctrIds);
			invokeBasicWS(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:licenseNbr"), MessageLevel.SEVERE, new PropertyKey[] {RoadPropertyKeys.GATE__TRUCK_LICENSE_UNKNOWN});
			clearTransactionsAndUnits(testKey, ctrIds);

			// A visit identified by driver card id must get through both pre-stage tasks.
			invokeBasicWSOk(getUserContext(), _scopeIds, getMessageXml(testKey, "create-truck-visit:driverCardId"));
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			startHibernateWithUser(getUserContext());
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckUnknown (pre-stage)", GateTaskTimingEnum.PRE_STAGE);
			RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckVisitIdentifierRequired", GateTaskTimingEnum.PRE_STAGE);
			endHibernate();
		}
	}

	/**
	 * Verify that an error message is returned on submit-transaction if the driver submits to a different
	 * gate, and that a successful response is returned if the driver submits to the correct gate.
	 */
	public void testSubmitTransactionWrongGate() {

		Long testKey = getTestKey(58);
		String[] ctrIds = getCtrIds(testKey, 1);
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		clearTransactionsAndUnits(testKey, ctrIds);
		try {
			startHibernateWithUser(getUserContext());
			// The lane id is the test key. Any truck and GOS status left on it by an earlier run
			// are cleared so they cannot affect the stage check.
			GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			getLaneManager().clearAnyTruckFromLane(lane);
			lane.setLaneGosStatus(null);

			// A second gate gets a lane with the same id, so the wrong-gate submit fails only
			// because of the gate and not because the lane is missing.
			Gate wrongGate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(getPrefix() + "-" + testKey, "GWS.xml");
			GateLane lane1 = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, wrongGate);
			getLaneManager().clearAnyTruckFromLane(lane1);
			lane1.setLaneGosStatus(null);

			createYardUnit("testSubmitTransactionWrongGate", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();
			createTruckVisit(testKey);
			// A submit aimed at the other gate must be rejected with TRUCK_NOT_EXPECTED_AT_STAGE.
			// The submit that follows to the right gate must then succeed for the same visit.
			submitTransactionWithErrorMessage(getMessageXml(testKey, "submit-transaction-wrong-gate"), null, RoadPropertyKeys.GATE__TRUCK_NOT_EXPECTED_AT_STAGE);
			submitTransaction(getMessageXml(testKey, "submit-transaction"), null);
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	public void testSubmitDeliveryTransactionWithReleaseNbr() {

		Long testKey = getTestKey(59);
		String[] ctrIds = getCtrIds(testKey, 1);
		ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
		clearTransactionsAndUnits(testKey, ctrIds);
		String testDelGroupId = null;
		String testBlNbr = null;
		Long tranGkey = null;
		TruckTransaction tran = null;
		try {
			startHibernateWithUser(getUserContext());

			Group testDelGroup = createDeliveryGroup(testKey);
			testDelGroupId = testDelGroup.getGrpId();

			BillOfLading testBl = createBl(testKey);
			testBlNbr = testBl.getBlNbr();

			createYardUnit("testSubmitDeliveryTransactionWithReleaseNbr", testKey, ctrIds[0], "2200", UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
			endHibernate();
			createTruckVisit(testKey);

			//With Group Id
			Element eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction-with-group"), null);
			// The transaction is reloaded by its tran-key in a new session, so the assertion
			// checks the persisted group id and not an in-memory value.
			tranGkey = Long.parseLong(eTransaction.getAttributeValue("tran-key"));
			startHibernateWithUser(getUserContext());
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertEquals("Group Id is persisted", testDelGroupId, tran.getTranGroupId());
			endHibernate();

			//With BL Nbr
			eTransaction = submitTransaction(getMessageXml(testKey, "submit-transaction-with-bl"), null);
			// The same check is repeated for a second transaction that carries a BL number instead
			// of a group.
			tranGkey = Long.parseLong(eTransaction.getAttributeValue("tran-key"));
			startHibernateWithUser(getUserContext());
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			assertEquals("Bl nbr is persisted", testBlNbr, tran.getTranBlNbr());
		}
		finally {
			clearTransactionsAndUnits(testKey, ctrIds);
		}
	}

	/**
	 * Tests both the UI and Webservice methods of notify-resume and the stage-done ws call.
	 */
	public void testNotifyResumeUIAndStageDone() {

		// Runs once for each key from getTestKey(60) up to getTestKey(61). Only the first key
		// takes the UI submit path; every later key resumes through the stage-done webservice.
		for (Long testKey = getTestKey(60); testKey <= getTestKey(61); testKey++) {
			// testKey++ boxes a new Long on each pass, so the key is compared with equals rather
			// than ==.
			boolean isUITest = testKey.equals(getTestKey(60));
			String testId = String.valueOf(testKey);
			String[] ctrIds = getCtrIds(testKey, 1);
			clearTransactionsAndUnits(testKey, ctrIds);
			// The GOS log is emptied before each pass so that the count of exactly one entry
			// asserted on the UI path covers only this pass.
			clearWslogEntries();
			ConfigProvider cp = (ConfigProvider) Roastery.getBean("configProvider");
			try {
				startHibernateWithUser(getUserContext());
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL, "", ArgoScope.YARD, ContextHelper.getThreadYardKey());
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), ArgoConfig.WS_LOG_GOS, true, ArgoScope.YARD, ContextHelper.getThreadYardKey());
				GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
				getLaneManager().clearAnyTruckFromLane(lane);
				lane.setLaneGosStatus(null);
				endHibernate();
				startHibernateWithUser(getUserContext());
				// An ERROR-level user message logged on submit is what sends the first stage-done
				// below into TROUBLE. The lane status, GOS status and NOTIFIED wait status are
				// asserted against that outcome.
				String[][] parameters = {{"messageLevel", "ERROR"}, {"userMessageNbr", "1"}};
				RoadTestUtils.includeTask(_gate, false, "ingate", "LogUserMessage", parameters, GateTaskTimingEnum.ON_SUBMIT);
				endHibernate();
				String tagId = "tag-" + testKey;
				startHibernateWithUser(getUserContext());
				Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
				truck.setTruckAeiTagId(tagId);
				endHibernate();
				Long tvGkey = createTruckVisit(testKey);
				Element eStageDone = stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.TROUBLE);
				assertEquals("Action", TruckActionEnum.TROUBLE_LANE.getKey(), eStageDone.getAttributeValue("action"));
				startHibernateWithUser(getUserContext());
				GateLane lane1 = GateLane.findLaneByIdAndGate(String.valueOf(testKey), _gate);
				assertEquals("Lane Status", LaneTruckStatusEnum.TROUBLE, lane1.getLaneTruckStatus());
				assertEquals("GOS Status", "WAIT", lane1.getLaneGosStatus());
				assertNotNull("Truck In Lane", lane1.getLaneCarrierVisit());
				assertEquals("Truck Visit Wait Status", "NOTIFIED", TruckVisitDetails.resolveFromCv(lane1.getLaneCarrierVisit()).getTvdtlsWaitStatus());
				endHibernate();
				startHibernateWithUser(getUserContext());
				// The task is excluded before the truck is resumed, so the resubmit or second
				// stage-done does not raise the same error again. The finally block excludes it
				// again in case an assertion failed first.
				RoadTestUtils.excludeTask(_gate, false, "ingate", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
				endHibernate();
				if (isUITest) {
					BizRequest req = new BizRequest(getUserContext());
					FieldChanges fcs = new FieldChanges();
					fcs.setFieldChange(ArgoField.CVD_GKEY, tvGkey);
					req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "ingate");
					req.setParameter(RoadField.GATE_ID.getFieldId(), "GWS");
					CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
					req.addCrudOperation(crud);
					// Submitting through the UI delegate must produce a single outbound
					// notify-resume GOS message.
					RoadDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
					startHibernateWithUser(getUserContext());
					List<ArgoWebserviceLogEntry> wslogEntries = findWslogEntries("gos");
					assertTrue("GOS messages", !wslogEntries.isEmpty());
					assertEquals("GOS Message Count", 1, wslogEntries.size());
					assertEquals("GOS Message Type", "notify-resume", wslogEntries.get(0).getWslogMessageId());
					endHibernate();
				}
				else {
					// On the webservice path the second stage-done must clear the lane without
					// sending a resume notification.
					stageDoneOK(getMessageXml(testKey, "stage-done"));
				}
				startHibernateWithUser(getUserContext());
				TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
				GateLane lane2 = GateLane.findLaneByIdAndGate(String.valueOf(testKey), _gate, true);
				assertEquals("Lane Status", LaneTruckStatusEnum.EMPTY, lane2.getLaneTruckStatus());
				assertNull("Truck In Lane", lane2.getLaneCarrierVisit());
				// Only the UI resubmit moves the wait status to RESUMED; stage-done leaves it
				// NOTIFIED. Both paths must empty the lane and return GOS status to ACTIVE.
				if (isUITest) {
					assertEquals("Truck Wait Status", "RESUMED", tvdtls.getTvdtlsWaitStatus());
				}
				else {
					assertEquals("Truck Wait Status", "NOTIFIED", tvdtls.getTvdtlsWaitStatus());
				}
				assertEquals("Lane GOS Status", "ACTIVE", lane2.getLaneGosStatus());
				endHibernate();
			}
			finally {
				startHibernateWithUser(getUserContext());
				RoadTestUtils.excludeTask(_gate, false, "ingate", "LogUserMessage", GateTaskTimingEnum.ON_SUBMIT);
				// GOS outbound is switched off again so later tests do not send GOS messages. The
				// other two settings are left as they are.
				cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.FALSE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
				endHibernate();

				clearTransactionsAndUnits(testKey, ctrIds);
				clearWslogEntries();
			}
		}
	}

	public void testGateWithNoConfig() throws BizViolation {
	    long testKey = getTestKey(62);
        String testId = String.valueOf(testKey);
        // No units are created here, so there are no container ids to clear.
        String[] ctrIds = new String[0];
        
        // Two separate gates are created so that removing config from one can be checked against a
        // visit on the other.
        String gateId1 = getPrefix() + "-" + testKey + "-1";
        String gateId2 = getPrefix() + "-" + testKey + "-2";
        
        clearTransactionsAndUnits(testKey, ctrIds);
        
        try {
            startHibernateWithUser(getUserContext());
            
            RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(gateId1, "GWS.xml", null);
            RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(gateId2, "GWS.xml", null);
            
            endHibernate();
            
            String tagId = "tag-" + testKey;
            startHibernateWithUser(getUserContext());
            Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
            truck.setTruckAeiTagId(tagId);
            endHibernate();
            
            Long tvGkey1 = createTruckVisit(testKey, "create-truck-visit#1"); 
            Long tvGkey2 = createTruckVisit(testKey, "create-truck-visit#2");

            startHibernateWithUser(getUserContext());
            Gate gateNoConfig = Gate.findGateById(gateId1);
            // Only the first gate loses both of its configs. autoClose must still close the visits
            // on either gate without throwing.
            gateNoConfig.setFieldValue(RoadField.GATE_CONFIG, null);
            gateNoConfig.setFieldValue(RoadField.GATE_CONFIG_INTERNAL_TRUCK, null);
            endHibernate();
            
            // should not bork
            startHibernateWithUser(getUserContext());
            
            RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
            
            TruckVisitDetails tvdtls1 = TruckVisitDetails.findTruckVisitByGkey(tvGkey1);
            tvdtls1.autoClose();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, tvdtls1.getTvdtlsStatus());

            TruckVisitDetails tvdtls2 = TruckVisitDetails.findTruckVisitByGkey(tvGkey2);
            tvdtls2.autoClose();
            assertEquals("Truck Visit Status", TruckVisitStatusEnum.CLOSED, tvdtls2.getTvdtlsStatus());

            endHibernate();
    
        } catch(Exception e) {
            fail("Exception caused exit from auto-close loop\n" + ExceptionUtils.getFullStackTrace(e));
        } finally {
            clearTransactionsAndUnits(testKey, ctrIds);            
        }
	}

	public void testTruckWithNoMission() throws BizViolation {
		long testKey = getTestKey(63);
        String testId = String.valueOf(testKey);
        String[] ctrIds = new String[0];
        
        clearTransactionsAndUnits(testKey, ctrIds);

		try {
            startHibernateWithUser(getUserContext());

            GateLane lane = GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
            getLaneManager().clearAnyTruckFromLane(lane);
            lane.setLaneGosStatus(null);

			// With this task enabled, a truck that has no transactions must end in TROUBLE with a
			// SEVERE TRUCK_HAS_NO_TRANSACTIONS message.
			RoadTestUtils.includeTask(_gate, false, "ingate", "RejectTruckHasNoTransactions", null, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();
			Element eProcessTruck = processTruck(getMessageXml(testKey, "process-truck"), TruckVisitStatusEnum.TROUBLE);
            Element eTruckVisit = getTruckVisitElement(eProcessTruck);
            assertHasMessage(eTruckVisit, RoadPropertyKeys.GATE__TRUCK_HAS_NO_TRANSACTIONS, MessageLevel.SEVERE);
		}
		catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}
		finally {
            // The task is excluded in a fresh session even when the test failed, so other tests on
            // the same gate do not see it.
            startHibernateWithUser(getUserContext());
            RoadTestUtils.excludeTask(_gate, false, "ingate", "RejectTruckHasNoTransactions", GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();
			clearTransactionsAndUnits(testKey, ctrIds);            
		}
	}

	/**
	 * This test confirms that creating an appointment reports an error when no matching equipment order item is found.
	 */

	public void testCheckCorrectEquipmentOrderItemNotFoundError() {
		getTestKey(64);
		String file = "ARGO_38508_AGW-MAPP.xml";
		String gate = "AGW-MAPP";
		String gapptTestContainerId = "LGKC45G19999";
		String gapptTestBookingOrder = "LGKBKG2000";
		String gapptTestCVId = "MSCV55";
		String gapptTestItineraryId = "MSITN";
		String gapptTestServiceId = "MSSRV11";
		String gapptVesselClassId = "MSVSLCL";
		String gapptVesselId = "MSNVES43";
		String gapptLineOperatorId = "MSN";

		Gate gateBasicObj = null;
		LineOperator lineOperator ;
		RoutingPoint tpod;
		CarrierItinerary itinerary;
		CarrierService serviceObject;
		VesselClass vesselClass;
		Vessel vessel;
		Facility fcy;
		VesselVisitDetails cvd;
		Booking bkg = null;
		EquipType eqType;
		startHibernateAtYard1111();
		deleteUnitsForContainer("SRGAPP007");
		try {
			// A BizViolation here is only printed, so the test goes on and the response message
			// check decides the outcome.
			Container.findOrCreateContainer("SRGAPP007", "45G1", DataSourceEnum.TESTING);
		} catch (BizViolation inBizViolation){
			inBizViolation.printStackTrace();
		}
		lineOperator = LineOperator.findOrCreateLineOperator(gapptLineOperatorId);
		lineOperator.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR,true);
		lineOperator.updateLineopOrderItemNotUnique(true);
		tpod = RoutingPoint.resolveRoutingPointFromPortCode("OAK");
		lineOperator.getBzuGkey();
		RoutingPoint.findRoutingPoint("HJH");
		fcy = ContextHelper.getThreadFacility();
		assertNotNull(fcy);
		fcy.getFcyRoutingPoint();

		itinerary = CarrierItinerary.findOrCreateCarrierItinerary(gapptTestItineraryId, null);
		itinerary.addCarrierCall("OAK", "1", "O", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LYT", "1", "L", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("LAX", "1", "A", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("KHH", "1", "K", new String[]{"LYT", "LAX"});
		itinerary.addCarrierCall("SIN", "1", "S", new String[]{"LYT", "LAX"});


		serviceObject = CarrierService.findOrCreateCarrierService(gapptTestServiceId,gapptTestServiceId, LocTypeEnum.VESSEL, itinerary);
		vesselClass =
				VesselClass.findOrCreateVesselClass(gapptVesselClassId, gapptVesselClassId, VesselTypeEnum.CELL);
		vessel =
				Vessel.findOrCreateVessel(gapptVesselId, "MSLYD43", "MSRAD43", gapptVesselId, vesselClass,
						lineOperator, StowageSchemeEnum.UNKNOWN);

		cvd =
				VesselVisitDetails.findOrCreateVesselVisitDetails(
						ContextHelper.getThreadFacility(), gapptTestCVId, vessel, serviceObject,
						itinerary, "175", "175", "1");

		VesselVisitLine.createVesselVisitLine(cvd, lineOperator);
		eqType = EquipType.findOrCreateEquipType("2000");

		try {
			bkg = Booking.findOrCreateBooking(gapptTestBookingOrder, lineOperator, cvd.getCvdCv(), FreightKindEnum.FCL,
					ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, tpod);
			assertNotNull("Booking is Null", bkg);
			// The booking's only order item is for equipment type 2000, while the request below
			// sends a 45G1 container. That mismatch is what the final assertion expects as
			// ERRKEY__MATCHING_EQOI_NOT_FOUND.
			EquipmentOrderItem.findOrCreateOrderItem(bkg, 100l, eqType);
		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		Calendar calStart = new GregorianCalendar();
		calStart.setTime(new Date());
		calStart.set(Calendar.HOUR_OF_DAY, 0);
		calStart.set(Calendar.MINUTE, 0);
		calStart.set(Calendar.SECOND, 0);
		Date todayDate =  calStart.getTime();
		// appointment date 1 day out
		calStart.add(Calendar.DATE, 1);
		Date tempAppointmentDate = calStart.getTime();

		// rule ends one month from today
		Calendar calEnd = new GregorianCalendar();
		calEnd.setTime(new Date());
		// Ending at 23:59 covers the whole last day of the rule window.
		calEnd.set(Calendar.HOUR_OF_DAY, 23);
		calEnd.set(Calendar.MINUTE, 59);
		calEnd.set(Calendar.SECOND, 0);

		calEnd.add(Calendar.MONTH, 1);
		Date endDate = calEnd.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// This formats local midnight as "yyyy-MM-dd HH:mm" and reads it back in the Argo time
		// zone. The wall clock stays 00:00 but the instant moves into the configured zone.
		Date appointmentDate = XmlUtil.toDate(sdf.format(todayDate), ArgoPropertyResolverProvider.getTimeZone());
		// Truncating to DATE drops any time part, so the hourly slots below start from the rule's
		// first day.
		Date ruleStartDate = DateUtils.truncate(appointmentDate, Calendar.DATE);
		Date ruleEndDate = ruleStartDate;
		ruleEndDate.getTime();
		ruleEndDate = endDate;
		AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet("APPTRULESET38508", "Created in GateWebserviceSaTestSuite");

		AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet, "TEST_RULE_SUBMIT_TRANSACTION_38508", "Created in GateWebserviceSaTestSuite",  appointmentDate, ruleEndDate, 15l, 60l, 0l, null);

		rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, 100l);
		rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, 100l);
		rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, 100l);

		rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, appointmentDate);

		// All seven days are included, so the rule applies whatever weekday tomorrow falls on.
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, true);
		rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, true);

		List<AppointmentTimeSlot> slots = new ArrayList<AppointmentTimeSlot>();

		Calendar appointmentSlotStart = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		Calendar appointmentSlotEnd = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
		appointmentSlotStart.setTime(ruleStartDate);
		// This makes 24 one-hour RF slots. For example, i = 13 gives a slot from 13:00 to 14:00 in
		// the user time zone. Each end is the start plus MILLIS_PER_HOUR.
		for (int i=0; i < 24; i++) {
			appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);
			appointmentSlotEnd.setTimeInMillis(appointmentSlotStart.getTimeInMillis() + DateUtils.MILLIS_PER_HOUR);
			AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.RF, appointmentSlotEnd.getTime());
			slots.add(slot);

		}

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			protected void doInTransaction() {

				String xml = loadFileAsStringFromClasspath("ARGO_38508_AGW-MAPP.xml");
				assert (xml != null);

				GateConfiguration config = GateConfiguration.findOrCreateGateConfigById("AGW-MAPP", xml);
				TestCase.assertNotNull("GateConfiguration not found", config);

				// Create test gate
				Gate.findOrCreateGateById("AGW-MAPP", "AGW-MAPP", config);
			}
		});

		gateBasicObj = Gate.findGateById(gate);
		// The gate must point at this rule set for the appointment request to use its rule.
		gateBasicObj.updateGateApptRuleSet(quotaRuleSet);
		// Flush writes the pending rule, slots and gate link before the session ends, so the web
		// service call in its own session sees them.
		Roastery.getHibernateApi().flush();
		endHibernate();

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

		String xml = "<gate locale='en_US'><create-appointment><appointment-date>"
			+ sdf1.format(tempAppointmentDate)
			+ "</appointment-date><gate-id>"
			+ gate
			+ "</gate-id><truck trucking-co-id=\""
			+ "ACME"
			+ "\"/><booking booking-nbr=\""
			+ gapptTestBookingOrder
			+ "\"/><tran-type>DOE</tran-type>"
			+ "<container eqid=\""
			+ "SRGAPP007"
			+ "\" type='45G1' "
			+ "truck-position='0' door-direction='U' seal-1='' seal-2='' seal-3='' seal-4='' /></create-appointment></gate>";
		Element eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), xml, false, null);
		assertEquals("gate-response", eResponse.getName());
		Element eCreateAppointmentResponse = eResponse.getChild("create-appointment-response");
		assertNotNull("<create-appointment-response>", eCreateAppointmentResponse);

		// The messages sit on the wrapper element around gate-response, not inside it. Only the
		// first message is checked.
		Element argoResponse = eResponse.getParentElement();
		Element messages = argoResponse.getChild("messages");
		Element message = messages.getChild("message");
		assertEquals("ERRKEY__MATCHING_EQOI_NOT_FOUND",message.getAttribute("message-id").getValue());

	}


	public void testLogOutboundWSMessagesOnError() {
		Long testKey = getTestKey(65);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		clearTransactionsAndUnits(testKey, ctrIds);
		// Clearing the log first means the count of 1 below can only come from this test's call.
		clearWslogEntries();

		final ConfigProvider cp = (ConfigProvider)Roastery.getBean("configProvider");
		List<ArgoWebserviceLogEntry> entries;
		try {
			// Turn on outbound messages with an invalid URL, and WS logging of outboud messages.
			startHibernateWithUser(getUserContext());
			// Outbound messages go to a URL that cannot succeed, with outbound logging on, so the
			// test checks logging on the error path.
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_WS_URL, "http://localhost/BAD-URL", ArgoScope.YARD, ContextHelper.getThreadYardKey());
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), ArgoConfig.WS_LOG_GOS, true, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			// Turn on outbound gate-arm and add test task on gate ingate
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_GATE_ARM, Boolean.TRUE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			GateLane.findOrCreateLane(String.valueOf(testKey), GateLaneClassEnum.IN, _gate);
			endHibernate();

			// The task is added in a new session, after the config settings above have been
			// committed.
			startHibernateWithUser(getUserContext());
			// OpenGateArm runs on submit at ingate, so stage-done below triggers the outbound
			// open-gate-arm message.
			RoadTestUtils.includeTask(_gate, false, "ingate", "OpenGateArm", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
			endHibernate();

			// Create truck and AEI tag
			String tagId = "tag-" + testKey;
			startHibernateWithUser(getUserContext());
			Truck truck = Truck.findOrCreate("T-" + testId, testId, null, null, false);
			truck.setTruckAeiTagId(tagId);
			endHibernate();

			// Check in truck
				createTruckVisit(testKey);
				// The visit is expected to end in TROUBLE status.
				stageDone(getMessageXml(testKey, "stage-done"), TruckVisitStatusEnum.TROUBLE);
				startHibernateWithUser(getUserContext());

			// Check for WS log entry
			entries = findWslogEntries(null);
			// Even though the outbound call fails, exactly one entry must exist, holding both a
			// request and a response.
			assertEquals("# log entries", 1, entries.size());
			ArgoWebserviceLogEntry wslog = entries.get(0);
			assertEquals("Logged service ID", "gos", wslog.getWslogServiceId());
			assertEquals("Logged message ID", "open-gate-arm", wslog.getWslogMessageId());
			assertTrue("No request", StringUtils.isNotBlank(wslog.getWslogRequest()));
			assertTrue("No response", StringUtils.isNotBlank(wslog.getWslogResponse()));
			endHibernate();
			// Clean up
		} finally {
			startHibernateWithUser(getUserContext());
			RoadTestUtils.excludeTask(_gate, false, "ingate", "OpenGateArm", GateTaskTimingEnum.ON_SUBMIT);
			cp.persistConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.GOS_OUTBOUND_ENABLED, Boolean.FALSE, ArgoScope.YARD, ContextHelper.getThreadYardKey());
			endHibernate();
			clearTransactionsAndUnits(testKey, ctrIds);
			clearWslogEntries();
		}
	}


	public void testOverrideBuiltInApiHandler() {
		Long testKey = getTestKey(66);
		String testId = String.valueOf(testKey);
		String[] ctrIds = getCtrIds(testKey, 1);
		String interceptorName = BaseGateApiHandler.getInterceptorName(NotifyArrivalHandler.class);
		clearTransactionsAndUnits(testKey, ctrIds);
		clearWslogEntries();
		// Removing any leftover interceptor first ensures the built-in handler answers the first
		// call.
		clearCodeExtension(interceptorName);
		try {
			// Create truck
			startHibernateWithUser(getUserContext());
			Truck.findOrCreate("T-" + testId, testId, null, null, false);
			endHibernate();

			// Call API, check for built-in response
			callGateApi("notify-arrival", getMessageXml(testKey, "notify-arrival-T"), MessageLevel.SEVERE, new PropertyKey[]{ RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY });

			startHibernateWithUser(getUserContext());
			String groovyFilename = getPrefix() + "-" + interceptorName + ".groovy";
			// The Groovy file name is built from the prefix and the interceptor name. Loading it
			// puts the interceptor in front of the built-in handler.
			RoadTestUtils.loadGroovyCodeExtension(interceptorName, RoadExtensionTypes.GATE_API_HANDLER_INTERCEPTOR, "testdata/extension/" + groovyFilename);
			endHibernate();
			// With the interceptor loaded, the X message is rejected with the custom key.
			callGateApi("notify-arrival", getMessageXml(testKey, "notify-arrival-X"), MessageLevel.SEVERE, new PropertyKey[]{ PropertyKeyFactory.valueOf("CUSTOM__CANT_HANDLE_X_TRUCK_HERE") });
			// The T message still yields the built-in error, so the interceptor passes other
			// trucks through to the built-in handler.
			callGateApi("notify-arrival", getMessageXml(testKey, "notify-arrival-T"), MessageLevel.SEVERE, new PropertyKey[]{ RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY });
		} finally {
			clearTransactionsAndUnits(testKey, ctrIds);
			clearWslogEntries();
			// The interceptor is removed in finally so later tests see the built-in handler.
			clearCodeExtension(interceptorName);
		}
	}

	public void testRequestPickupAppointments() {
		Long testKey = getTestKey(67);
		// Appointment numbers are the key times ten plus 1 or 2. For example, a key of 67 gives
		// 671 and 672.
		Long dmAppointmentNbr = testKey * 10 + 1;
		Long dfAppointmentNbr = testKey * 10 + 2;
		Long[] gapptNbrs = {dmAppointmentNbr, dfAppointmentNbr};

		startHibernateAtYard1111();
		// Old appointments with these numbers are cleared first so the response holds only the two
		// created here.
		clearAppointments(gapptNbrs);
		endHibernate();

		startHibernateWithUser(getUserContext());
		createAppointmentListData(testKey, dmAppointmentNbr, dfAppointmentNbr);

		// Capture the truck visit info.
		Gate gate = Gate.findGateById("MG", true);
		TruckVisitDetails tvdtls = null;

		// An active visit for truck APT001P is reused if one exists. Otherwise a new one is
		// created at gate MG.
		List<TruckVisitDetails> visits =  TruckVisitDetails.findTVActiveByTruckLicenseNbr("APT001P");
		if (visits != null) {
			if (!visits.isEmpty()) {
				tvdtls = visits.get(0);
			}
		}
		if (tvdtls == null) {
			tvdtls = TruckVisitDetails.create(gate, null, "APT001P");
		}

		Long tvKey = tvdtls.getCvdGkey();
		endHibernate();

			try {
			String xml = "<gate><request-pickup-appointments>"
						 + "<gate-id>MG</gate-id>"
						 + "<truck-visit tv-key=\"" + tvKey + "\"/>"
						 + "<timestamp>2007-10-16T13:00:00</timestamp>"
						 + "</request-pickup-appointments></gate>";

			Element eResponse = invokeArgoWS(xml, true);

			assertEquals("gate-response", eResponse.getName());

			Element eAppointmentsResponse = eResponse.getChild("request-pickup-appointments-response");
			// Children are looked up in the response's own namespace. Lookups without it would not
			// find the namespaced elements.
			Namespace ns = eAppointmentsResponse.getNamespace();
			assertNotNull("<request-pickup-appointments-response>", eAppointmentsResponse);
			Element eAppointments = eAppointmentsResponse.getChild("appointments", ns);
			assertNotNull("<appointments>", eAppointments);
			List<Element> appointments = eAppointments.getChildren("appointment", ns);
			assertEquals("<appointment> elements", 2, appointments.size());

			// Collecting into a set means a number returned twice would leave the count below 2.
			Set<Long> gotAppointments = new HashSet<Long>();
			for (Element eAppointment : appointments) {
				Long appointmentNbr = XmlUtil.getAttributeLongValue(eAppointment, "appointment-nbr", ns);
				assertNotNull("appointmentNbr", appointmentNbr);
				if (appointmentNbr.longValue() == dfAppointmentNbr.longValue()) {
					gotAppointments.add(appointmentNbr);
				} else if  (appointmentNbr.longValue() == dmAppointmentNbr.longValue()) {
					gotAppointments.add(appointmentNbr);
				} else {
					 fail("Unexpected appointment nbr");
				}
			}
			// Two elements and two distinct numbers means each appointment came back exactly once.
			assertEquals("Returned appointment count", 2, gotAppointments.size());
		} catch (Exception e) {
			fail(ExceptionUtils.getFullStackTrace(e));
		} finally {
			// Appointments are cleared in finally whether the test passes or fails.
			startHibernateAtYard1111();
			clearAppointments(gapptNbrs);
			endHibernate();
		}

	}


    public void testSubmitTransactionByTranFields() {
        // Tests a transaction submitted with its field values in the request

        Long testKey = getTestKey(68);
        // The two appointment numbers differ only in the last digit. For example, a test key of 7
        // gives 71 and 72. Distinct test keys therefore never share a pair.
        Long dropoffApptNbr = (testKey * 10) + 1;
        Long pickupApptNbr = (testKey * 10) + 2;
        String ctrId = "PSRU6691564";
        String stageId = "office";

        startHibernateWithUser(getUserContext());
        createAppointmentsForTransactions(dropoffApptNbr, pickupApptNbr);
        
        Gate gate = Gate.findGateById("MG", true);
        TruckingCompany trkc = TruckingCompany.findTruckingCompany("ACME");
        Truck.findOrCreate("GATE123", "ted23", null, null, null, trkc);
    
        TruckVisitDetails tvdtls = null;
        // An active visit for the truck is reused if one exists, and only the first is taken when
        // there are several. Reuse keeps repeated runs from creating another active visit for the
        // same licence.
        List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("GATE123");
        if (visits != null && !visits.isEmpty()) {
            tvdtls = visits.get(0);
        }
        if (tvdtls == null) {
            tvdtls  = TruckVisitDetails.create(gate, null, "GATE123");
        }
        tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
        tvdtls.setTvdtlsTrkCompany(trkc);
        tvdtls.setTvdtlsNextStageId("office");
        Long tvKey = tvdtls.getCvdGkey();
        // The carrier visit of the truck visit is set to ARRIVED before the transaction is
        // submitted against it.
        tvdtls.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.ARRIVED);

        // Remove any leftover container, unit, transactions and documents from earlier runs
        Container ctr = Container.findContainer(ctrId);
        if (ctr != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                // Only active transactions of subtype RE for the unit are removed here. Other
                // subtypes are left in place.
                List<TruckTransaction> transactions = TruckTransaction.findTranActiveBySubTypeAndUnitGkey(TranSubTypeEnum.RE,
                                                                unit);
                // For each receival transaction, its documents are deleted one at a time, always
                // the latest, until none is found. Only then is the transaction itself deleted, so
                // no document is left referring to a deleted transaction.
                for (TruckTransaction tran : transactions) {
                    boolean documents = true;
                    while (documents) {
                        com.talbero.road.business.model.Document doc = com.talbero.road.business.model.Document
                                                                .findLatestDocumentForTransaction(tran);
                        if (doc != null) {
                            Roastery.getHibernateApi().delete(doc);
                        } else {
                            documents = false;
                        }
                    }
                    Roastery.getHibernateApi().delete(tran);
                }
                // The deletes are flushed before the unit and the container are purged, so they
                // reach the database ahead of those purges.
                Roastery.getHibernateApi().flush();

                unit.purge();
            }
            ctr.purge();
        }

        // Set-up ends its session here, before invokeArgoWS is called, so the request does not run
        // inside the set-up session.
        endHibernate();

        Element eTranDropoff = new Element("truck-transaction");
        XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());
        XmlUtil.setAttribute(eTranDropoff, "notes", "QAPOS#3B06C", eTranDropoff.getNamespace());
        XmlUtil.setAttribute(eTranDropoff, "tank-rails", "BOTH", eTranDropoff.getNamespace());
        Element eCtr = new Element("container");
        eTranDropoff.addContent(eCtr);
        XmlUtil.setAttribute(eCtr, "eqid", ctrId, eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "type", "4200", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "seal-1", "S975420", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "gross-weight", "11500", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "commodity-id", "ALUM", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "line-id", "NYK", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "departure-order-nbr", "TESTBKG123", eCtr.getNamespace());
        XmlUtil.setAttribute(eCtr, "tank-rails", "BOTTOM", eCtr.getNamespace());

        String xps = "false";
        try {
            String xml;
            xml = 
                "<gate>" + 
                        "<submit-transaction xps=\"" + xps + "\">" +
                        "<gate-id>" + "MG" + "</gate-id>" + 
                        "<stage-id>" + "office" + "</stage-id>" +
                        "<lane-id>" + "L1" + "</lane-id>" +
                        "<truck-visit tv-key=\"" + tvKey + "\"/>" +
                             XmlUtil.toString(eTranDropoff, false) +
                        "</submit-transaction>" +
                "</gate>";

            Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());
            Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eTransactionResponse);
            
            Namespace ns = eTransactionResponse.getNamespace();
            // Children of the response are looked up in its namespace, because JDOM's getChild
            // without a namespace matches only elements with no namespace.
            Element eTruckTrans = eTransactionResponse.getChild("truck-transactions",ns);
            assertNotNull("<truck-transactions> is missing", eTruckTrans);
            
            Element eTruckTran = eTruckTrans.getChild("truck-transaction",ns);
            assertNotNull("<truck-transaction> is missing", eTruckTran);

            // The request carries BOTH on the transaction and BOTTOM on the container. Both the
            // transaction and the container in the response are expected to come back as BOTTOM.
            assertEquals("tank-rails","BOTTOM",XmlUtil.getAttributeStringValue(eTruckTran,"tank-rails",eTruckTran.getNamespace()));
            
            Element eCtnr = eTruckTran.getChild("container",ns);
            assertNotNull("<container> is missing", eCtnr);
            assertEquals("tank-rails","BOTTOM",XmlUtil.getAttributeStringValue(eCtnr,"tank-rails",eCtnr.getNamespace()));

        } catch (Exception e) {
            // Any exception becomes a test failure that shows the full stack trace.
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }
    
    
    public void testSubmitTransactionByAppointmentNbr() {
        // Tests gating with an appointment-nbr.

        Long testKey = getTestKey(69);
        Long dropoffApptNbr = (testKey * 10) + 1;
        Long pickupApptNbr = (testKey * 10) + 2;
        Long tvKey = null;
        String stageId = "office";

        startHibernateWithUser(getUserContext());
        createAppointmentsForTransactions(dropoffApptNbr, pickupApptNbr);
        Gate gate = Gate.findGateById("MG", true);
    
        TruckVisitDetails tvdtls = null;
        List<TruckVisitDetails> visits = TruckVisitDetails.findTVActiveByTruckLicenseNbr("NPE105X");
        if (visits != null && !visits.isEmpty()) {
            tvdtls = visits.get(0);
        }
        if (tvdtls == null) {
            tvdtls  = TruckVisitDetails.create(gate, null, "NPE105X");
        }
        tvdtls.setTvdtlsDriverLicenseNbr("D2103546");
        TruckingCompany trkc = TruckingCompany.findTruckingCompany("ACME");
        tvdtls.setTvdtlsTrkCompany(trkc);
        tvdtls.setTvdtlsNextStageId("office");
        tvKey = tvdtls.getCvdGkey();
        endHibernate();

        Element eTranDropoff = new Element("truck-transaction");
        // The transaction is identified only by the appointment number, with no tran-type or
        // container. It relies on the appointment made by createAppointmentsForTransactions above.
        XmlUtil.setAttribute(eTranDropoff, "appointment-nbr", dropoffApptNbr, eTranDropoff.getNamespace());
        XmlUtil.setAttribute(eTranDropoff, "notes", "QAPOS#3B06C", eTranDropoff.getNamespace());

        try {
            String xml;
            xml = 
                "<gate>" + 
                        "<submit-transaction>" +
                        "<gate-id>" + "MG" + "</gate-id>" + 
                        "<stage-id>" + "office" + "</stage-id>" +
                        "<lane-id>" + "L1" + "</lane-id>" +
                        "<truck-visit tv-key=\"" + tvKey + "\"/>" +
                             XmlUtil.toString(eTranDropoff, false) +
                        "</submit-transaction>" +
                "</gate>";

            Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response", eResponse.getName());
            Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eTransactionResponse);

            eTransactionResponse.getNamespace();
            
            Element eTranPickup = new Element("truck-transaction");
            XmlUtil.setAttribute(eTranPickup, "appointment-nbr", pickupApptNbr, eTranPickup.getNamespace());

            
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
    }
    

    public void testAutoRollNextVisitForDepartBookingCv() {
        // Requires a roll to the next vessel visit by booking number
        Long testKey = getTestKey(70);
        String ctrId = "VEDU3454353";
        startHibernateAtYard1111();
        UnitFinder unitFinder1 = (UnitFinder)Roastery.getBean("unitFinder");
        // Any active unit left over from an earlier run for this container is purged in its own
        // session first.
        Equipment equipment1 = Equipment.findEquipment(ctrId);
        if (equipment1 != null) {
        
           Unit unit1 = unitFinder1.findActiveUnit(ContextHelper.getThreadComplex(), equipment1);
           UnitManager unitMgr1 = (UnitManager)Roastery.getBean("unitManager");
           if (unit1 != null) {
               unitMgr1.purgeUnit(unit1);
           }
        }
        endHibernate();
        String lopId = "MSN";
        startHibernateAtYard1111();
        LineOperator lineOperator = LineOperator.findOrCreateLineOperator(lopId);
        // Turns on the late-container roll flag for line MSN. The dropoff below uses this line, so
        // the roll under test depends on this flag being set.
        lineOperator.setFieldValue(ArgoRefField.LINEOP_ROLL_LATE_CTR, Boolean.valueOf(true));
        UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");
        try {
            Container ctr = findOrCreateTestContainer(ctrId, "2000");

            // The container is pre-advised as an export FCL unit on the generic truck and vessel
            // visits, ahead of the gate dropoff.
            unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrId,
                                                       ctr.getEqEquipType(), UnitCategoryEnum.EXPORT,
                                                       FreightKindEnum.FCL, lineOperator,
                                                       CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                                                       CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
                                                   DataSourceEnum.TESTING, "gatewebsrv unit test data");

        } catch (Exception e) {
        }
        endHibernate();
        startHibernateAtYard1111();

        String itineraryId = "MSITN";
        String serviceId = "MSSRV11";
        String vesselClassId = "MSVSLCL";
        String vesselId1 = getVesselId(testKey, 1);
        String vesselId2 = getVesselId(testKey, 2);
        String vesselId3 = getVesselId(testKey, 3);
        String cvId1 = getVesselVisitId(testKey, 1);
        String cvId2 = getVesselVisitId(testKey, 2);
        String cvId3 = getVesselVisitId(testKey, 3);
        
        CarrierItinerary itinerary = CarrierItinerary.findOrCreateCarrierItinerary(itineraryId, null);
        itinerary.addCarrierCall("OAK", "1", "O", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("LYT", "1", "L", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("LAX", "1", "A", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("KHH", "1", "K", new String[] { "LYT", "LAX" });
        itinerary.addCarrierCall("SIN", "1", "S", new String[] { "LYT", "LAX" });

        CarrierService service = CarrierService.findOrCreateCarrierService(serviceId, serviceId, LocTypeEnum.VESSEL, itinerary);
        VesselClass vesselClass = VesselClass.findOrCreateVesselClass(vesselClassId, vesselClassId, VesselTypeEnum.CELL);

        Vessel vessel1 = Vessel.findOrCreateVessel(vesselId1, getLloydsId(testKey, 1), getCallSign(testKey, 1), vesselId1,
                vesselClass, lineOperator, StowageSchemeEnum.UNKNOWN);
        Vessel vessel2 = Vessel.findOrCreateVessel(vesselId2, getLloydsId(testKey, 2), getCallSign(testKey, 2), vesselId2,
                vesselClass, lineOperator, StowageSchemeEnum.UNKNOWN);
        Vessel vessel3 = Vessel.findOrCreateVessel(vesselId3, getLloydsId(testKey, 3), getCallSign(testKey, 3), vesselId3,
                vesselClass, lineOperator, StowageSchemeEnum.UNKNOWN);
        // All three visits share the same service and itinerary, so the roll can choose among
        // them.
        VesselVisitDetails cvd1 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId1, vessel1, service,
                itinerary, "175", "175", "1");
        _vvGkey = cvd1 != null ? cvd1.getCvdGkey() : null;

        VesselVisitDetails cvd2 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId2, vessel2, service,
                itinerary, "176", "176", "1");
        VesselVisitDetails cvd3 = VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(), cvId3, vessel3, service,
                itinerary, "177", "177", "1");
        // cvd1 is moved through ARRIVED to WORKING, while the other two visits are only ARRIVED.
        cvd1.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        cvd1.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
        cvd2.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        cvd3.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.ARRIVED);
        // ETAs are spaced one hour apart: 3600000 ms is 1 hour and 7200000 ms is 2 hours. This
        // ordering decides which visit a rolled transaction moves to.
        cvd1.setFieldValue(ArgoField.CVD_E_T_A, ArgoUtils.timeNow());
        cvd2.setFieldValue(ArgoField.CVD_E_T_A, new Date(ArgoUtils.timeNow().getTime() + 3600000L));
        cvd3.setFieldValue(ArgoField.CVD_E_T_A, new Date(ArgoUtils.timeNow().getTime() + 7200000L));

        endHibernate();
        startHibernateAtYard1111();
        String bkgNbr = "MYEXBKG15";
        RoutingPoint tpod = RoutingPoint.resolveRoutingPointFromPortCode("OAK");
        VesselVisitDetails cvd11 = null;
        if (_vvGkey != null) {
            // Only the gkey crosses the session boundary, and the visit is reloaded in the new
            // session. If _vvGkey is null, cvd11 stays null, and the NullPointerException at the
            // booking call is reported by the catch as a failure.
            cvd11 = (VesselVisitDetails) _hibernateApi.load(VesselVisitDetails.class, _vvGkey);
        }
        EquipType eqType = EquipType.findOrCreateEquipType("2000");
        try {
            Booking bkg = Booking.findOrCreateBooking(bkgNbr, lineOperator, cvd11.getCvdCv(), FreightKindEnum.FCL,
                    ContextHelper.getThreadFacility().getFcyRoutingPoint(), tpod, tpod);
            assertNotNull("Booking is Null", bkg);
            Commodity commodity = Commodity.findOrCreateCommodity("MYRCOMMS");
            // The booking gets an order item for 100 units of type 2000 with commodity MYRCOMMS,
            // matching the container sent below.
            EquipmentOrderItem eqoitem = EquipmentOrderItem.findOrCreateOrderItem(bkg, Long.valueOf(100L), eqType);
            eqoitem.setFieldValue(OrdersField.EQOI_COMMODITY ,commodity);
            // The booking was created on cvd1 while it was WORKING. Departing the visit only now
            // leaves the booking pointing at a departed visit, which is what the gate submission
            // has to roll away from.
            cvd11.getCvdCv().safelyUpdateVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
            HibernateApi.getInstance().saveOrUpdate(cvd11);
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        endHibernate();
        String gateId="MG";
        String laneId="L1";
        String stageId="office";
        String truckLicenseNbr="TrkZeb15";
        String driverLicenseNbr = "DrvZeb15";
        long gosTvKey = 13502;
        Long tvGkey = null;
        Long tranGkey = null;
        try {
            String xml;
            xml = 
                "<gate>" +
                   "<create-truck-visit>" +
                      "<gate-id>" + gateId + "</gate-id>" + 
                      "<stage-id>" + stageId + "</stage-id>" +
                      "<lane-id>" + laneId + "</lane-id>" +
                      "<truck license-nbr=\"" + truckLicenseNbr + "\" trucking-co-id=\"" + "ACME" + "\"/>" +
                      "<driver license-nbr=\"" + driverLicenseNbr + "\" />" +
                      "<truck-visit gos-tv-key=\"" + gosTvKey + "\" bat-nbr=\"F124\"  />" +
                      "<timestamp>2009-09-28T17:49:22</timestamp>" +
                   "</create-truck-visit>" +
                "</gate>";

            Element eResponse = invokeArgoWS(xml, true);
            assertEquals("gate-response",eResponse.getName());
            Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
            assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
            Namespace ns = eCreateTruckVisitResponse.getNamespace();
            Element eTruckVisit = eCreateTruckVisitResponse.getChild("truck-visit",ns);
            assertNotNull("<truck-visit> is missing", eTruckVisit);
            // The tv-key returned by the create-truck-visit request is the visit that the
            // transaction is submitted against. A missing attribute throws here and is reported as
            // a failure by the catch.
            tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
            assertNotNull("tv-key is missing", tvGkey);
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // Transaction
        try {
            Element eTranDropoff = new Element("truck-transaction");
            XmlUtil.setAttribute(eTranDropoff, "tran-type", "DOE", eTranDropoff.getNamespace());

            Element eCtr = new Element("container");
            eTranDropoff.addContent(eCtr);
            XmlUtil.setAttribute(eCtr, "eqid", ctrId, eTranDropoff.getNamespace());
            XmlUtil.setAttribute(eCtr, "type", "2000", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "seal-1", "Seal123", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "gross-weight", "4050", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "commodity-id", "MYRCOMMS", eCtr.getNamespace());
            XmlUtil.setAttribute(eCtr, "line-id", lopId, eCtr.getNamespace());
            // The departure order is the booking whose vessel visit has just departed.
            XmlUtil.setAttribute(eCtr, "departure-order-nbr", bkgNbr, eCtr.getNamespace());

            String xps = "false";
            String xml;
            xml = 
                "<gate>" + 
                        "<submit-transaction xps=\"" + xps + "\">" +
                        "<gate-id>" + gateId + "</gate-id>" + 
                        "<stage-id>" + stageId + "</stage-id>" +
                        "<truck-visit tv-key=\"" + tvGkey + "\"/>" +
                             XmlUtil.toString(eTranDropoff, false) +
                        "</submit-transaction>" +
                "</gate>";

             Element eResponse = invokeArgoWS(xml, true);
             assertEquals("gate-response",eResponse.getName());
             Element eTransactionResponse = eResponse.getChild("submit-transaction-response");
             assertNotNull("<submit-transaction-response>", eTransactionResponse);
             Element eTruckTransactions = eTransactionResponse.getChild("truck-transactions");
             Namespace ns = eTruckTransactions.getNamespace();
             Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction",ns);
             // The tran-key is kept so the transaction can be loaded once the new session starts
             // below.
             tranGkey = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }

        // Check that the transaction was rolled to the second vessel visit, then clean up
        startHibernateAtYard1111();
        UnitFinder unitFinder = (UnitFinder)Roastery.getBean("unitFinder");
        Equipment equipment = Equipment.findEquipment(ctrId);
        // These are Java assert statements, which are checked only when assertions are enabled.
        assert(equipment !=null);
        Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), equipment);
        assert(unit != null);
        TruckTransaction tTran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The expected visit is cvId2 because cvd1 departed after the booking was placed on it,
        // and cvd2 has the next ETA (one hour later) ahead of cvd3 (two hours later).
        assertEquals("Transaction has Vesselvisit2 as CV",tTran.getTranCarrierVisit().getCvId(),cvId2);
        RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
        try {
            // The transaction is cancelled only if it is not already cancelled, so the check
            // leaves it in CANCEL either way.
            if (tTran != null && !tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tTran);
            }
        } catch (Exception e) {
            fail(ExceptionUtils.getFullStackTrace(e));
        }
        // unitMgr was obtained in an earlier session and is reused here. Purging the unit lets the
        // next run recreate it.
        unitMgr.purgeUnit(unit);
        endHibernate();
    }

    RoadFacade _roadFacade = (RoadFacade) Roastery.getBean("roadFacade");

    /**
     * Sends a create-truck-visit request with an empty truck-visit element. It expects exactly one
     * active visit for the GOS key, with status TROUBLE.
     */
    public void testCreateTwoTruckVisits() {
        final String gateId = "SI";
        final String stageId = "Ingate";
        final Long gosTvKey = getTestKey(72);
        final String gateConfigFile = "ARGO_44696_SI.xml";

        // The gate configuration and gate "SI" are committed in their own transaction first, so
        // the webservice call below can find them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath("ARGO_44696_SI.xml");
                assert (xmlStr != null);
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("SI", xmlStr);
                TestCase.assertNotNull("GateConfiguration not found", gateConfig);
                Gate.findOrCreateGateById("SI", "SI", gateConfig);
            }
        });

        try {
            String xml =
                    "<gate>" +
                        "<create-truck-visit>" +
                            "<gate-id>" + gateId + "</gate-id>" +
                            "<stage-id>" + stageId + "</stage-id>" +
                            "<truck-visit gos-tv-key=\"" + gosTvKey + "\">" +
                            "</truck-visit>" +
                            "<timestamp>2013-01-30T18:10:22</timestamp>" +
                        "</create-truck-visit>" +
                    "</gate>";
            createTruckVisit(xml);
        } catch (Exception ex) {
            fail(ExceptionUtils.getFullStackTrace(ex));
        }
        // The lookup needs an open Hibernate session. The webservice call ran outside one.
        startHibernateWithUser(getUserContext());
        List tvisits = TruckVisitDetails.findTVActiveByGosTvKey(new Long(gosTvKey));
        // Exactly one: a second active visit with the same GOS key fails here.
        assertEquals("Visits matching GOS Key", 1, tvisits.size());
        TruckVisitDetails tvdtls = (TruckVisitDetails) tvisits.get(0);
        // The request carries no truck details. The visit is expected to exist, but in TROUBLE
        // status.
        assertEquals(TruckVisitStatusEnum.TROUBLE, tvdtls.getTvdtlsStatus());
        endHibernate();
    }

    /**
     * Stores an INCOMPLETE transaction for a container on a truck visit. It then submits a second
     * transaction for the same container and expects the duplicate-equipment message.
     */
    public void testRejectDuplicateTrans() throws Exception {
        final String gateConfigId = "SI-Config";
        final String gateId = "SI-GATE";
        final String stageId = "Outgate";
        final String gateConfigFile = "SI_Gate_Configuration.xml";
        Long testKey = getTestKey(73);
        final String ctrId = getCtrId(testKey, 1);

        // Leftovers from an earlier run of this key are removed in a separate transaction before
        // anything is created.
        startHibernateAtYard1111();
        clearTransactionsAndUnits(testKey, new String[]{ctrId});
        endHibernate();

        startHibernateAtYard1111();
        Truck truck = findOrCreateTruck(testKey);
        EquipType eqType = EquipType.findOrCreateEquipType("2200");

        // Create inventory unit
        createYardUnit("testRejectDuplicateTrans", testKey, ctrId, eqType.getEqtypId(),
                UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
        endHibernate();

        startHibernateAtYard1111();
        String xmlStr = loadFileAsStringFromClasspath("SI_Gate_Configuration.xml");
        assert (xmlStr != null);
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("SI-Config", xmlStr);
        assertNotNull("GateConfiguration not found", gateConfig);
        Gate gate = Gate.findOrCreateGateById("SI-GATE", "SI-GATE", gateConfig);

        GateLane lane = GateLane.findOrCreateLane("SI", GateLaneClassEnum.OUT, gate);
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("id");

        FieldChanges fields = new FieldChanges();
        fields.setFieldChange(RoadField.TVDTLS_TRUCK, truck.getTruckGkey());
        fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, lane.getPrimaryKey());
        fields.setFieldChange(RoadField.TVDTLS_GATE, gate.getGateGkey());
        fields.setFieldChange(RoadField.TVDTLS_CREATED, Calendar.getInstance().getTime());
        fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserContext().getUserId());
        fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
        fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
        fields.setFieldChange(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.OK);

        BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
        // A null key on the CrudOperation makes it a create. The new visit's key comes back
        // through the response.
        CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
        req.addCrudOperation(crud);
        // The gate id and the next stage are passed as request parameters alongside the field
        // changes.
        req.setParameter(RoadField.GATE_ID.getFieldId(), "SI-GATE");
        req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "Outgate");

        BizResponse response = new BizResponse();

        RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
        roadFacade.createTruckVisit(req, response);

        TruckVisitDetails tvd = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
        _hibernateApi.save(tvd);
        assertTrue("Truck visit details not created", tvd != null);
        endHibernate();

        startHibernateAtYard1111();
        // This first transaction is saved directly, not through the gate flow. It is the existing
        // INCOMPLETE Outgate transaction that the next submit collides with.
        TruckTransaction truckTransaction = TruckTransaction.create(tvd, TranSubTypeEnum.UK);
        truckTransaction.setTranNbr(null);
        truckTransaction.setTranCtrNbr(ctrId);
        truckTransaction.setTranStageId("Outgate");
        truckTransaction.setTranStatus(TranStatusEnum.INCOMPLETE);
        _hibernateApi.save(truckTransaction);
        assertTrue("Truck Transaction not created", truckTransaction != null);
        endHibernate();

        startHibernateAtYard1111();
        FieldChanges tranChanges = new FieldChanges();
        tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
        tranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "seal1");
        // Same truck visit and same container as the transaction above. The submit must detect the
        // duplicate.
        tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd.getCvdGkey());
        tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DI);
        tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, "Outgate");

        BizRequest bizRequest = new BizRequest(getTestUserContextAtYrd1111());
        CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
        bizRequest.addCrudOperation(crudOperation);
        bizRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
        bizRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

        BizResponse bizResponse = new BizResponse();
        _roadFacade.submitTransaction(bizRequest, bizResponse);
        // The rejection is read from the message collector, not from the response.
        assertTrue("Duplicate Transaction created for the container " + ctrId,
                RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DUPLICATE_TRANSACTION_EQUIPMENT));

        endHibernate();
        startHibernateAtYard1111();
        // Cleanup runs only when the assertion above passes. A failed run is cleared by the
        // clearTransactionsAndUnits call at the start of the next run.
        clearTransactionsAndUnits(testKey, new String[]{ctrId});
        endHibernate();
    }

    /**
     * Delivers an offsite unit whose intended outbound carrier is the generic truck visit, cancels the
     * transaction and checks that the unit's actual outbound carrier is GEN_TRUCK.
     */
    public void testVerifyOBCarrierAfterCancelDrayOff() throws Exception {
        final String gateConfigId = "SI-Config";
        final String gateId = "SI-GATE";
        final String stageId = "Outgate";
        final String gateConfigFile = "SI_Gate_Configuration.xml";
        Long testKey = getTestKey(74);
        final String ctrId = getCtrId(testKey, 1);

        // These are one-element arrays because lambdas can only capture effectively final locals.
        // Each invokeRunnable is its own session, so values are handed from one session to the
        // next through these holders.
        final Truck[] truck = new Truck[1];
        final Gate[] gate = new Gate[1];
        final TruckVisitDetails[] tvd = new TruckVisitDetails[1];
        final Serializable[] tranGkey = new Serializable[1];

        clearTransactionsAndUnits(testKey, new String[]{ctrId});

        sessionForYard1111().invokeRunnable(() -> {
            truck[0] = findOrCreateTruck(testKey);
            EquipType eqType = EquipType.findOrCreateEquipType("2200");

            // Create inventory unit
            UnitFacilityVisit ufv = createYardUnit("testVerifyOBCarrierAfterCancelDrayOff", testKey, ctrId, eqType.getEqtypId(),
                    UnitCategoryEnum.IMPORT, FreightKindEnum.FCL);
            // Offsite dray status and an intended outbound carrier of the generic truck visit are
            // the state whose outcome is checked after the cancel.
            ufv.setFieldValue(UnitField.UFV_DRAY_STATUS, DrayStatusEnum.OFFSITE);
            ufv.setFieldValue(InventoryGuiMetafield.UFV_INTENDED_OB_CV, CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()));
            HibernateApi.getInstance().save(ufv);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            String xmlStr = loadFileAsStringFromClasspath("SI_Gate_Configuration.xml");
            assert (xmlStr != null);
            GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("SI-Config", xmlStr);
            assertNotNull("GateConfiguration not found", gateConfig);

            gate[0] = Gate.findOrCreateGateById("SI-GATE", "SI-GATE", gateConfig);
            // These exclusions change the configuration of gate[0] and stay in effect after this
            // session. ConfirmDelivery and DepartTruckVisit are included again in the next step,
            // before the DE transaction is submitted.
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectUnitServiceRules");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "ConfirmDelivery");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectTruckingCompanyNotAssignedForPickup");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectTruckingCompanyUnknown");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "CreateDocument");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "PrintDocument");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "RejectShippingLineDeprecated");
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", "DepartTruckVisit", GateTaskTimingEnum.ON_SUBMIT);
            RoadTestUtils.excludeTask(gate[0], false, "Outgate", "PrintDocument", GateTaskTimingEnum.ON_SUBMIT);

            GateLane lane = GateLane.findOrCreateLane("SI", GateLaneClassEnum.OUT, gate[0]);
            TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("id");

            FieldChanges fields = new FieldChanges();
            fields.setFieldChange(RoadField.TVDTLS_TRUCK, truck[0].getTruckGkey());
            fields.setFieldChange(RoadField.TVDTLS_TRUCK_ID, truck[0].getTruckId());
            fields.setFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR, truck[0].getTruckLicenseNbr());
            fields.setFieldChange(RoadField.TVDTLS_EXIT_LANE, lane.getPrimaryKey());
            fields.setFieldChange(RoadField.TVDTLS_GATE, gate[0].getGateGkey());
            fields.setFieldChange(RoadField.TVDTLS_CREATED, Calendar.getInstance().getTime());
            fields.setFieldChange(RoadField.TVDTLS_CREATOR, ContextHelper.getThreadUserContext().getUserId());
            fields.setFieldChange(RoadField.TVDTLS_TRK_COMPANY, tc.getBzuGkey());
            fields.setFieldChange(ArgoField.CVD_DATA_SOURCE, DataSourceEnum.TESTING);
            fields.setFieldChange(RoadField.TVDTLS_STATUS, TruckVisitStatusEnum.OK);

            BizRequest req = new BizRequest(ContextHelper.getThreadUserContext());
            CrudOperation crud = new CrudOperation(null, 1, "TruckVisitDetails", fields, null);
            req.addCrudOperation(crud);
            req.setParameter(RoadField.GATE_ID.getFieldId(), "SI-GATE");
            req.setParameter(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId(), "Outgate");

            BizResponse response = new BizResponse();

            RoadFacade roadFacade = (RoadFacade) Roastery.getBean("roadFacade");
            roadFacade.createTruckVisit(req, response);

            // The created visit is read back by the primary key returned in the response.
            tvd[0] = (TruckVisitDetails) HibernateApi.getInstance().get(TruckVisitDetails.class, response.getCreatedPrimaryKey());
            _hibernateApi.save(tvd[0]);
            assertTrue("Truck visit details not created", tvd[0] != null);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            // These are included only after the truck visit exists, so they apply to the DE submit
            // and the stage-done that follow.
            RoadTestUtils.includeTask(gate[0], false, "Outgate", TranSubTypeEnum.DE, "ConfirmDelivery", (String[][]) null);
            RoadTestUtils.includeTask(gate[0], false, "Outgate", "DepartTruckVisit", (String[][]) null, GateTaskTimingEnum.ON_SUBMIT);
            // PositionTruckVisit runs on submit with truckPosition set to OUT.
            String[][] paramOUT = { {"truckPosition", "OUT"} };
            RoadTestUtils.includeTask(gate[0], false, "Outgate", "PositionTruckVisit", paramOUT, GateTaskTimingEnum.ON_SUBMIT);

            FieldChanges tranChanges = new FieldChanges();
            tranChanges.setFieldChange(RoadField.TRAN_CTR_NBR_ASSIGNED, ctrId);
            tranChanges.setFieldChange(RoadField.TRAN_SEAL_NBR1, "seal1");
            tranChanges.setFieldChange(RoadField.TRAN_NOTES, "QACTR#" + ctrId);
            tranChanges.setFieldChange(RoadField.TRAN_TRUCK_VISIT, tvd[0].getCvdGkey());
            tranChanges.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.DE);
            tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, "Outgate");

            BizRequest bizRequest = new BizRequest(getTestUserContextAtYrd1111());
            CrudOperation crudOperation = new CrudOperation(null, 1, "TruckTransaction", tranChanges, null);
            bizRequest.addCrudOperation(crudOperation);
            bizRequest.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), "Outgate");
            bizRequest.setParameter(RoadField.GATE_ID.getFieldId(), gateId);

            BizResponse bizResponse = new BizResponse();
            _roadFacade.submitTransaction(bizRequest, bizResponse);
            // The created transaction key is kept so a later session can hydrate and cancel the
            // transaction.
            tranGkey[0] = (Long) bizResponse.getCreatedPrimaryKey();
        }).throwIfError();

        try {
            // Completes the Outgate stage for the truck through the Argo webservice. It runs
            // outside any of the sessions above, after the DE transaction has been committed.
            String xml = "<gate>" +
                    "<stage-done>" +
                    "<gate-id>SI-GATE</gate-id>" +
                    "<stage-id>Outgate</stage-id>" +
                    "<lane-id>SI</lane-id>" +
                    "<truck id=\"" + truck[0].getTruckId() + "\"/>" +
                    "</stage-done>" +
                    "</gate>";
            invokeArgoWS(xml, true);
        } catch (Exception ex) {
            failOnException(ex);
        }

        // The cancel runs in its own session, after stage-done, and works on the transaction
        // re-read by its key.
        sessionForYard1111().invokeRunnable(() -> {
            RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
            TruckTransaction tran = TruckTransaction.hydrate(tranGkey[0]);
            roadMgr.cancelTruckTransaction(tran, null, false);
        }).throwIfError();

        sessionForYard1111().invokeRunnable(() -> {
            Container ctr = Container.findContainer(ctrId);
            assertNotNull(ctr);
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            Unit unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            assertNotNull(unit);
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            assertNotNull(ufv);
            // After the cancel, the unit's actual outbound carrier must be the generic truck
            // visit, identified by its id GEN_TRUCK.
            assertEquals("Ufv actual ob cv is not GEN_TRUCK", "GEN_TRUCK", ufv.getUfvActualObCv().getCvId());
        }).throwIfError();
    }

    /**
     * Deletes the given appointments. Then, if the gate's rule set has a quota rule with the given
     * id, it deletes every appointment in each of that rule's time slots, then each slot, then the
     * rule. Children go before parents. With no matching rule, only the listed appointment ids are
     * cleared.
     */
    private void deleteOldAppointments(final String inRuleId, final Gate inGate, final Long[] inApptIds) {
        // This runs in its own transaction under the thread's user context, so a user context must
        // already be set on the thread.
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {

            protected void doInTransaction() {
                clearAppointmentsByIds(inApptIds);
                // The gate must have an appointment rule set. Without one, getArulesetGkey is
                // called on null.
                AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(inGate.getGateApptRuleSet().getArulesetGkey(), inRuleId);
                if (rule != null) {
                    DomainQuery qrySlot = QueryUtils.createDomainQuery("AppointmentTimeSlot")
                            .addDqPredicate(PredicateFactory.eq(RoadApptsField.ATSLOT_QUOTA_RULE, rule.getAruleGkey()));
                    for (AppointmentTimeSlot slot : (List<AppointmentTimeSlot>) Roastery.getHibernateApi().findEntitiesByDomainQuery(qrySlot)) {
                        final DomainQuery qryAppt = QueryUtils.createDomainQuery("GateAppointment")
                                .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_TIME_SLOT, slot.getAtslotGkey()));
                        for (GateAppointment appt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(qryAppt)) {
                            // Each delete is flushed at once so appointments are gone from the
                            // database before their slot is deleted.
                            Roastery.getHibernateApi().delete(appt);
                            Roastery.getHibernateApi().flush();
                        }
                        Roastery.getHibernateApi().delete(slot);
                        // The slot is flushed away before the rule that owns it is deleted.
                        Roastery.getHibernateApi().flush();
                    }
                    Roastery.getHibernateApi().delete(rule);
                    Roastery.getHibernateApi().flush();
                }
            }
        };
        pt.invoke(cb);
    }

    /**
     * Create a quota rule with hourly time slots and two pick-up appointments (full and empty container).
     */
    private void createAppointmentListData(Long inTestKey, Long inDmApptNbr, Long inDfApptNbr) {
        final Gate gate = RoadTestDataManager.getInstance().createAppointmentStage("MG", inTestKey);
        String ruleId = "TEST_RULE_REQ_PICKUP_APPTS";
        deleteOldAppointments("TEST_RULE_REQ_PICKUP_APPTS", gate, new Long[]{inDmApptNbr, inDfApptNbr});
        final Date appointmentTime = XmlUtil.toDate("2007-10-16T13:00:00", ContextHelper.getThreadUserTimezone());
        final List<AppointmentTimeSlot> slots = new ArrayList<>();
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // Rule starts 4 hours before the appointment and lasts one day.
                long ruleStartMillis = appointmentTime.getTime() - 14400000L;
                // For the 13:00 appointment, 14400000 ms (4 h) back gives a 09:00 start, and
                // 86400000 ms (24 h) on gives an end at 09:00 the next day.
                Date ruleStartDate = new Date(ruleStartMillis);
                Date ruleEndDate = new Date(ruleStartMillis + 86400000L);
                AppointmentQuotaRule rule = AppointmentQuotaRule.createAppointmentQuotaRule(gate.getGateApptRuleSet(),
                        "TEST_RULE_REQ_PICKUP_APPTS", "Created in GateWebserviceSaTestSuite", ruleStartDate,
                        ruleEndDate, 15L, 60L, 0L, null, AppointmentTypeEnum.CTR_APPT);
                rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(100L));
                rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(100L));
                Calendar appointmentSlotStart = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
                Calendar appointmentSlotEnd = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
                appointmentSlotStart.setTime(ruleStartDate);
                // One-hour slots for every hour of the day.
                for (int i = 0; i < 24; i++) {
                    // Setting the hour on the rule-start date keeps that day and its zero minutes,
                    // so the slots run from 00:00 to 23:00 of that day. With the appointment at
                    // 13:00, the slot for i = 13 is 13:00 to 14:00, and the slots before 09:00
                    // fall before the rule starts.
                    appointmentSlotStart.set(Calendar.HOUR_OF_DAY, i);
                    // The end is one hour of elapsed millis after the start rather than a calendar
                    // hour field, so each slot is exactly 3600000 ms long even on a
                    // daylight-saving change day.
                    appointmentSlotEnd.setTimeInMillis(appointmentSlotStart.getTimeInMillis() + 3600000L);
                    AppointmentTimeSlot slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule,
                            appointmentSlotStart.getTime(), GeneralTransactionTypeEnum.DF, appointmentSlotEnd.getTime());
                    slots.add(slot);
                }
            }
        };
        // The slots list is filled only inside this callback, so it is empty until invoke returns.
        // The slot search below depends on this call running first.
        pt.invoke(cb);

        try {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
            String ctrIdFull = "NAVU4200110";
            String ctrIdMty = "NAVU2200110";
            Container ctrFull = findOrCreateTestContainer(ctrIdFull, "4200");
            Container ctrMty = findOrCreateTestContainer(ctrIdMty, "2200");
            Unit unitFull = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrFull);
            // A unit is created and its freight kind set only when no active unit exists. An
            // active unit left over from an earlier run keeps whatever freight kind it already
            // has.
            if (unitFull == null) {
                UnitFacilityVisit ufvFull = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrFull,
                        "3B06C", "GateTest");
                ufvFull.getUfvUnit().updateFreightKind(FreightKindEnum.FCL);
            }
            Unit unitMty = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrMty);
            if (unitMty == null) {
                UnitFacilityVisit ufvMty = unitMgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctrMty,
                        "3B06C", "GateTest");
                ufvMty.getUfvUnit().updateFreightKind(FreightKindEnum.MTY);
            }
            TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("ACME");

            // Find the slot that contains the appointment time.
            AppointmentTimeSlot appointmentSlot = null;
            long appointmentMillis = appointmentTime.getTime();
            for (int i = 0; i < slots.size() && appointmentSlot == null; i++) {
                AppointmentTimeSlot checkSlot = slots.get(i);
                long slotStartMillis = checkSlot.getAtslotStartDate().getTime();
                long slotEndMillis = checkSlot.getAtslotEndDate().getTime();
                // The interval is half-open, so a time of exactly 14:00 belongs to the 14:00 slot,
                // not the 13:00 one. If no slot matches, appointmentSlot stays null and null is
                // passed on as the appointment slot.
                if (slotStartMillis <= appointmentMillis && appointmentMillis < slotEndMillis) {
                    appointmentSlot = checkSlot;
                }
            }
            // The appointment date is the appointment time cut back to midnight.
            Date appointmentDate = DateUtils.truncate(appointmentTime, Calendar.DATE);

            // An existing appointment with this number is reused, and its truck, company,
            // container, slot and unit are overwritten. This lets the setup run repeatedly with
            // the same numbers.
            GateAppointment appt = GateAppointment.findGateAppointment(inDfApptNbr);
            if (appt == null) {
                appt = GateAppointment.createGateAppointment(inDfApptNbr, gate, appointmentDate, appointmentSlot,
                        TruckerFriendlyTranSubTypeEnum.PUI);
            }
            appt.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
            appt.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdFull);
            appt.setGapptTimeSlot(appointmentSlot);
            // The unit is looked up again because the earlier lookup returns null when the
            // yard-born unit had to be created, and that null would otherwise be stored on the
            // appointment.
            unitFull = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrFull);
            appt.setFieldValue(RoadApptsField.GAPPT_UNIT, unitFull);
            Roastery.getHibernateApi().update(appt);

            GateAppointment appt1 = GateAppointment.findGateAppointment(inDmApptNbr);
            if (appt1 == null) {
                appt1 = GateAppointment.createGateAppointment(inDmApptNbr, gate, appointmentDate, appointmentSlot,
                        TruckerFriendlyTranSubTypeEnum.PUI);
            }
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, "APT001P");
            appt1.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, trkc.getBzuGkey());
            appt1.setFieldValue(RoadApptsField.GAPPT_CTR_ID, ctrIdMty);
            appt1.setGapptTimeSlot(appointmentSlot);
            // Looked up again for the same reason as the full unit: the earlier result is null
            // when the unit was just created.
            unitMty = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctrMty);
            appt1.setFieldValue(RoadApptsField.GAPPT_UNIT, unitMty);
            Roastery.getHibernateApi().update(appt1);
        } catch (BizViolation bizv) {
            // A BizViolation during setup fails the test with its full stack trace.
            fail(ExceptionUtils.getStackTrace(bizv));
        }
    }

    /**
     * Create Truck visit in status 'TRBL'
     */
    private MessageCollector createTroubleTransaction(final TruckingCompany inTrkCo, final String inTrkcLic,
                                                      final String inLINEID) {
        MessageCollector mc = sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                // The gate is created and saved only when no gate "MG" exists yet.
                Gate gt = Gate.findGateById ("MG");
                if(null == gt)
                {
                    RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
                    gt = roadManager.findOrCreateGate("MG");
                    GateWebserviceSaTestSuite.this._hibernateApi.save(gt);
                }

                TruckVisitDetails tvdtls = TruckVisitDetails.create(gt, inTrkCo, inTrkcLic);
                TruckTransaction trkTran = TruckTransaction.create(tvdtls, TranSubTypeEnum.RM);

                // Both the transaction and its truck visit are put in TROUBLE, so the visit shows
                // as a trouble visit in responses.
                trkTran.setTranStatus(TranStatusEnum.TROUBLE);
                trkTran.setTranTrkcId(inTrkCo.getBzuId());
                trkTran.setTranTruckingCompany(inTrkCo);
                LineOperator tranLine = LineOperator.findOrCreateLineOperator(inLINEID);

                trkTran.setTranLine(tranLine);
                trkTran.setTranLineId(tranLine.getBzuId());

                tvdtls.setTvdtlsStatus(TruckVisitStatusEnum.TROUBLE);
            }
        });

        // The collector from the yard-1111 session is returned so callers can check it for errors
        // raised while saving.
        return mc;
    }

    protected List<ArgoWebserviceLogEntry> findWslogEntries(String inServiceId) {
        DomainQuery dqLogEntries = QueryUtils.createDomainQuery("ArgoWebserviceLogEntry");
        // A null service id adds no filter, so log entries of all services are returned.
        if (inServiceId != null)
            dqLogEntries.addDqPredicate(PredicateFactory.eq(ArgoField.WSLOG_SERVICE_ID, inServiceId));

        return (List<ArgoWebserviceLogEntry>)
                Roastery.getHibernateApi().findEntitiesByDomainQuery(dqLogEntries);
    }

    protected void clearWslogEntries() {
        startHibernateWithUser(getUserContext());
        DomainQuery dqLogEntries = QueryUtils.createDomainQuery("ArgoWebserviceLogEntry");
        // There is no predicate, so every web service log entry visible to this user context is
        // deleted.
        Roastery.getHibernateApi().deleteByDomainQuery(dqLogEntries);

        endHibernate();
    }

    /**
	 * @return end date
	 */
	private String getEndDateAsString() {
		Calendar cal = Calendar.getInstance(getTestUserContext().getUserLocale());
		cal.setTime(ArgoUtils.timeNow());
		// Two calendar days after now, formatted as yyyy-MM-dd. The date rolls over month ends, so
		// the 30th of a 31-day month gives the 1st of the next month.
		cal.add(Calendar.DATE, 2);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", getTestUserContext().getUserLocale());
		return sdf.format(cal.getTime());
	}

	/**
	 * Get a child with inName within an inParent element, and assert that it's found.
	 * The child's namespace must be the same as the parent's.
	 * @param inParentElement
	 * @param inName
	 * @return the child element if it's found. 
	 */
	private static Element checkElement(final Element inParentElement, final String inName) {
		// The child is looked up in the parent's namespace, so a child in any other namespace
		// counts as missing and fails the assertion.
		Element eElement = inParentElement.getChild(inName, inParentElement.getNamespace());
		assertNotNull("<" + inName + ">", eElement);
		return eElement;
	}

	/**
	 * Delete all units for the given container.
	 */
	private void deleteUnitsForContainer(String inCtrId) {
		Container ctr = Container.findContainer(inCtrId);
		if (ctr != null) {
			UnitFinder ufinder = (UnitFinder) Roastery.getBean("unitFinder");
			// This finds all units for the container in the complex, not only the active one, and
			// purges every one. An unknown container id does nothing.
			Collection<Unit> units = ufinder.findAllUnitsUsingEq(ContextHelper.getThreadComplex(), ctr);
			for (Unit unit : units)
				unit.purge();
		}
	}

    /**
     * @param inTvisits list of TruckVisitDetails
     */
    private void deleteTruckVisits(final List inTvisits) {
        Iterator itr = inTvisits.iterator();
        while (itr.hasNext()) {
            TruckVisitDetails tvdtls = (TruckVisitDetails) itr.next();
            // Each transaction's unit and documents are removed before the transaction, and all
            // transactions before the visit, so no deleted row is still referenced when its owner
            // goes.
            if (tvdtls.getTvdtlsTruckTrans() != null) {
                Iterator ttitr = tvdtls.getTvdtlsTruckTrans().iterator();
                while (ttitr.hasNext()) {
                    TruckTransaction tran = (TruckTransaction) ttitr.next();
                    if (tran.getTranUnit() != null)
                        tran.getTranUnit().purge();
                    List docs = com.talbero.road.business.model.Document.findByTransaction(tran.getTranGkey());
                    if (docs != null) {
                        Iterator docItr = docs.iterator();
                        while (docItr.hasNext()) {
                            HibernateApi.getInstance().delete(docItr.next());
                        }
                    }
                    HibernateApi.getInstance().delete(tran);
                }
            }
            HibernateApi.getInstance().delete(tvdtls);
        }
    }

    public static Test suite() {
        return new TestSuite(GateWebserviceSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }

    /*
     * @see com.talbero.road.webservice.IGateWebserviceTestHelper#getAdminUserContextAtYrd1111()
     */
    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser user = ArgoUser.findOrCreateArgoUser("gatetest", "gatetest", "gate", "test");

        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        // The context carries yard scope for yard 1111 and the "admin" role.
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
        // The session is closed before returning, so callers get a context only, with no open
        // session.
        endHibernate();
        return userContext;
    }

    public String getScopeCoordinateIds() {
        ScopeCoordinateIdsWsType coords = getScopeCoordinates();
        // The result has the form operator/complex/facility/yard.
        return coords.getOperatorId()
               + "/" + coords.getComplexId()
               + "/" + coords.getFacilityId()
               + "/" + coords.getYardId();
    }

	// Ensure that the gross wt of the unit is updated to gate measured gross wt.
    private void verifyGateMeasuredWt(Serializable inUnitGkey, long inExpectedWt) {
    	startHibernateWithUser(getUserContext());
    	Unit u = (Unit) _hibernateApi.load(Unit.class, inUnitGkey);
    	assertEquals("Gate Measured weight for unit " + u.getUnitId() + " is not matching", inExpectedWt, 
    			u.getUnitGoodsAndCtrWtKgGateMeasured().longValue());
    	// Gate-measured weight must have been copied into the unit's gross weight.
    	assertEquals("Gate Measured weight didn't update unit " + u.getUnitId() + " gross wt", 
    			u.getUnitGoodsAndCtrWtKgGateMeasured(), u.getUnitGoodsAndCtrWtKg());
    	// The unit flag must hold the literal string "true".
    	assertEquals("Gate Measured weight didn't update unit " + u.getUnitId() + " wt flag", 
    			"true", u.getUnitFlexString06());
    	endHibernate();    	
    }
    
    private void checkForErrorMsgInTruckVisit(Element inEResponse, String inErrorMsg) {
		// Check gate-response.
		assertEquals("gate-response", inEResponse.getName());
		Element eProcessTrkResponse = inEResponse.getChild("process-truck-response");
		Namespace ns = eProcessTrkResponse.getNamespace();
		assertNotNull("<process-truck-response>", eProcessTrkResponse);
		Element eTrkVisit = eProcessTrkResponse.getChild("truck-visit");
		assertNotNull("<truck-visit>", eTrkVisit);
		assertEquals("No Sacle wt - Truck visit should be trouble", "TROUBLE", XmlUtil.getAttributeStringValue(eTrkVisit, "status", ns));
		// <messages>
		Element eTrkMsgs = eTrkVisit.getChild("messages");
		assertNotNull("<messages> tag is missing", eTrkMsgs);
		// <message>
		Element eTrkMsg = eTrkMsgs.getChild("message");
		assertNotNull("<message> tag is missing", eTrkMsg);
		// Only the first <message> under <messages> is checked against the expected message id.
		assertEquals(inErrorMsg, XmlUtil.getAttributeStringValue(eTrkMsg, "message-id", ns));
    }
    
	private Serializable createPreAdvisedUnit(String inCtrId, boolean inUpdateAdvWt, Double inAdvWt) {
		startHibernateWithUser(getUserContext());
		Serializable unitGkey = null;

		try {
			Container ctr = findOrCreateTestContainer(inCtrId, "2000");
			LineOperator line = LineOperator.findOrCreateLineOperator("NYK");
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
			Unit activeUnit = uf.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
			// Any active unit for the container is purged first so the pre-advise starts from a
			// fresh unit.
			if (activeUnit != null)
				activeUnit.purge();
			UnitFacilityVisit ufv = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId, ctr.getEqEquipType(),
					UnitCategoryEnum.EXPORT, FreightKindEnum.FCL, line,
					CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
					CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), DataSourceEnum.TESTING, "gatewebsrv unit test data");

			if (inUpdateAdvWt) {
				// Update advised gross weight.
				Unit u = ufv.getUfvUnit();
				u.setFieldValue(InventoryField.UNIT_GOODS_AND_CTR_WT_KG_ADVISED, inAdvWt);
				_hibernateApi.update(u);
				// The unit gkey is set only when the advised weight is updated, so with
				// inUpdateAdvWt false this method returns null.
				unitGkey = u.getUnitGkey();
			}
		} catch (BizViolation inBizViolation) {
			failOnException("Problem occured during pre-advise ", inBizViolation);
		}

		endHibernate();
		return unitGkey;
	}

	private Long createAppointmentsForDropOff(String inCtrId, String inChsId, String inGateId, Serializable inSlotGkey, String inTrkLicNbr, String inDriverCardId, Double inChsTareWt) {
		Long apptNbr = null;
		startHibernateWithUser(getUserContext());
		try {
			Gate gate = Gate.findGateById(inGateId, true);
			Chassis chs = null;
			if (inChsId != null) {
				chs = findOrCreateTestChs(inChsId);
				// Tare and safe weight are set only when a chassis id is given. The safe weight is
				// always 6000 kg.
				chs.updateEqTareWtKg(inChsTareWt);
				chs.updateEqSafeWtKg(6000.0);
			}
			
			AppointmentTimeSlot slot = (AppointmentTimeSlot) _hibernateApi.load(AppointmentTimeSlot.class, inSlotGkey);
			Truck trk = Truck.findOrCreate(inTrkLicNbr, null, Double.valueOf(5000.0), Double.valueOf(6000.0), null, null);
			TruckDriver drv = TruckDriver.findOrCreate(inDriverCardId, inDriverCardId, inDriverCardId, null, null, null);
			
			GateAppointment appointment;
			AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
			// Only an appointment for this container that is still CREATED and of type DOE is
			// reused. In that case only the driver is replaced, and the chassis, its weights and
			// the truck licence on it stay as they were.
			appointment = af.findAppointmentByContainerId(inCtrId, new TruckerFriendlyTranSubTypeEnum[] { TruckerFriendlyTranSubTypeEnum.DOE }, AppointmentStateEnum.CREATED);
			if (appointment == null) {
				// A new appointment is dated now rather than on the slot's day.
				appointment = GateAppointment.createGateAppointment(null, gate, new Date(), slot, TruckerFriendlyTranSubTypeEnum.DOE);
				appointment.setFieldValue(RoadApptsField.GAPPT_CTR_ID, inCtrId);
				if (chs != null)
					appointment.setFieldValue(RoadApptsField.GAPPT_CHASSIS_ID, chs.getEqIdFull());
				appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, trk.getTruckLicenseNbr());
				appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, drv.getDriverGkey());
				Roastery.getHibernateApi().update(appointment);
			} else {
				appointment.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, drv.getDriverGkey());
				Roastery.getHibernateApi().update(appointment);
			}
			apptNbr = appointment.getGapptNbr();
		} catch (Exception inException) {
			failOnException("Problem occured while creating appointment for testing ", inException);
		}

		endHibernate();
		return apptNbr;
	}

	// Add or update a bizTask param. This will add a new param to the bizTask object, if it doesn't exist.
	private void addOrUpdateBizTaskParam(GateBizTask inTask, String inParamId, String inParamValue) {
		Set params = inTask.getBiztaskParams();
		if (params == null) {
			params = new HashSet();
			inTask.setBiztaskParams(params);
		}
		// An existing param with the same id is updated in place, so repeated calls never add a
		// second param with that id.
		GateBizTaskParam bizTaskParam = findBizTaskParam(inTask, inParamId);
		if (bizTaskParam == null) {
			bizTaskParam = new GateBizTaskParam();
			bizTaskParam.setBiztaskparamId(inParamId);
			// The new param is tied to the task through its own biztask reference.
			bizTaskParam.setBiztaskparamBiztask(inTask);
		}
		bizTaskParam.setBiztaskparamValue(inParamValue);
		HibernateApi.getInstance().saveOrUpdate(bizTaskParam);
	}

    /**
     * Returns the first task parameter whose id equals inParamId. Returns null when the task has
     * no parameter set or no id matches.
     */
    private GateBizTaskParam findBizTaskParam(GateBizTask inTask, String inParamId) {
        GateBizTaskParam param = null;

        Set params = inTask.getBiztaskParams();
        if (params != null) {
            Iterator itr = params.iterator();
            // Iteration stops at the first match, so only one of several equal ids is ever
            // returned.
            while (itr.hasNext() && (param == null)) {
                GateBizTaskParam bizTaskParam = (GateBizTaskParam) itr.next();
                if (bizTaskParam.getBiztaskparamId().equals(inParamId)) {
                    param = bizTaskParam;
                }
            }
        }
        return param;
    }

    /**
     * Builds a quota rule set, a rule effective from April 1 to April 29, 2008, and one RF time
     * slot on April 15, 09:00 to 09:59. Runs in its own session and returns the slot's gkey. It
     * also leaves the requested time, April 15, 2008 at 14:30, in _appointmentTime.
     */
    private Serializable createAppointmentInfrastructure(String inRuleSetId) {
    	
    	startHibernateAtYard1111();

        // Effective date range of the appointment rule
        Date effectStartDate;
        Date effectEndDate;
        Calendar calendar = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        calendar.set(Calendar.YEAR, 2008);
        calendar.set(Calendar.MONTH, Calendar.APRIL);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        effectStartDate = calendar.getTime();
        // Only the day changes, so the end is April 29, 2008 at 00:00, 28 days after the start.
        calendar.set(Calendar.DAY_OF_MONTH, 29);
        effectEndDate = calendar.getTime();

        Date startTimeDate;
        Date endTimeDate;
        Calendar time = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        // The date part is fixed at 1970-01-01, so only the time of day carries meaning: the rule
        // window is 09:00 to 11:00.
        time.set(Calendar.YEAR, 1970);
        time.set(Calendar.MONTH, Calendar.JANUARY);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.set(Calendar.HOUR_OF_DAY, 9);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, 0);
        startTimeDate = time.getTime();
        time.set(Calendar.HOUR_OF_DAY, 11);
        endTimeDate = time.getTime();
        
        Calendar requestedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        requestedDate.set(Calendar.YEAR, 2008);
        requestedDate.set(Calendar.MONTH, Calendar.APRIL);
        requestedDate.set(Calendar.DAY_OF_MONTH, 15);
        requestedDate.set(Calendar.HOUR_OF_DAY, 14);
        requestedDate.set(Calendar.MINUTE, 30);
        requestedDate.set(Calendar.MILLISECOND, 0);
        requestedDate.set(Calendar.SECOND, 0);

        _appointmentTime = requestedDate;

        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(inRuleSetId,
                "gatewebservice.");
        //Create a rule for the above ruleSet
        AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(quotaRuleSet,
                inRuleSetId, "Created in gatewebservice-test",
                startTimeDate, endTimeDate, new Long(15L), new Long(60L), new Long(0L), null);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
        // The receive-full quota of 10 is set after creation, and the update below saves it in the
        // open session.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(10L));
        Roastery.getHibernateApi().update(rule);

        Calendar expectedDate = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
        expectedDate.set(Calendar.YEAR, 2008);
        expectedDate.set(Calendar.MONTH, Calendar.APRIL);
        expectedDate.set(Calendar.DAY_OF_MONTH, 15);
        expectedDate.set(Calendar.HOUR_OF_DAY, 9);
        expectedDate.set(Calendar.MINUTE, 0);
        expectedDate.set(Calendar.MILLISECOND, 0);
        expectedDate.set(Calendar.SECOND, 0);
        Date expectedStartDate = expectedDate.getTime();
        // The slot ends at 09:59, inside the rule's 09:00 to 11:00 window and on a date within the
        // effective range.
        expectedDate.set(Calendar.MINUTE, 59);
        Date expectedEndDate = expectedDate.getTime();

        // Explicitly set the appt. start / end times of the timeslot
        AppointmentTimeSlot persistedSlot = AppointmentTimeSlot.createAppointmentTimeSlot(rule, expectedStartDate,
                GeneralTransactionTypeEnum.RF, expectedEndDate);
        // Only the key is returned, read after the session ends; the slot object itself belongs to
        // the closed session.
        endHibernate();
        return persistedSlot.getAtslotGkey();
    }
    
	/**
	 * Checks Swap of empty at outgate
	 * 
	 * @throws com.talbero.framework.util.BizViolation
	 */
	public void testSwapEmptyCtrAtOutgate() throws BizViolation {
    	
    	String gateConfigId = "PNCT_GATE";
		String gateId = "PNCT";
		String gateConfigFile = "PNCT_gate_configuration.xml";
		
		// Slot names are the test id with a two-digit suffix; a key of 123 gives slots "12301" and
		// "12302".
		Long testKey = getTestKey(74);
		String[] ctrIds = getCtrIds(testKey, 2);
		String testId = String.valueOf(testKey);
		String slot1 = testId + "01";
		String slot2 = testId + "02";
		// Sized for exactly one transaction per submit; the response loops below write one key per
		// child element, so a response with more children would overrun this array.
		Long[] tranGkeys = new Long[1];
		
		// Cleanup runs in its own session and ends before setup starts, so leftovers from earlier
		// runs are gone when the same ids are recreated.
		startHibernateAtYard1111();
        //clean up existing Transactions
        clearTransactionsAndUnits(testKey, ctrIds);
		endHibernate();
		
		startHibernateAtYard1111();
        
		//Creating line operator
		LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
		//Creating equipment type
		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
		//Creating Edo
		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
		//Creating Edo Items
		EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(10), type2200);
		
		endHibernate();
		
		startHibernateAtYard1111();
		//Creating gate configuration
		String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
		// A Java assert runs only when assertions are enabled; the assertNotNull below checks the
		// configuration in every case.
		assert (xmlStr != null);
		GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
		assertNotNull("GateConfiguration not found", gateConfig);
		Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
		// The lane id equals the gate id, which matches the lane-id sent in every gate request.
		GateLane.findOrCreateLane(gateId, GateLaneClassEnum.INOUT, gate);
		// The truck visit request names trucking company UNKN, so that company must exist first.
		TruckingCompany.findOrCreateTruckingCompany("UNKN");
		endHibernate();
		

		startHibernateAtYard1111();
		// Creating Yard Equipment
        UnitFacilityVisit ufv1 = createYardEmpty(ctrIds[0], "2200", slot1);
        assertEquals("Last Yard Position", slot1, ufv1.getLastYardPosition().getPosSlot());
        
        UnitFacilityVisit ufv2 = createYardEmpty(ctrIds[1], "2200", slot2);
        assertEquals("Last Yard Position", slot2, ufv2.getLastYardPosition().getPosSlot());
		endHibernate();
		
		//Creating Truck Visit
		
		String xmlCreateTruckVisit = "<gate>\n" + 
		"  <create-truck-visit>\n" + 
		"    <gate-id>PNCT</gate-id>\n" + 
		"    <stage-id>ingate</stage-id>\n" + 
		"    <lane-id>PNCT</lane-id>\n" + 
		"    <truck trucking-co-id=\"UNKN\" />\n" + 
		"    <driver card-id=\"62004\" />\n" + 
		"    <truck-visit gos-tv-key=\"114094\" />\n" + 
		"    <timestamp>2017-01-14T23:57:46</timestamp>\n" + 
		"  </create-truck-visit>\n" + 
		"</gate>";
		
        // The returned key is sent as tv-key, alongside the same gos-tv-key, in both later
        // submissions.
        Long tvGkey = createTruckVisit(xmlCreateTruckVisit);

		
		//Creating Transactions for Ingate
		String xmlSubmitTransIngate = "<gate>\n" + 
		"  <submit-multiple-transactions>\n" + 
		"    <gate-id>PNCT</gate-id>\n" + 
		"    <stage-id>ingate</stage-id>\n" + 
		"    <lane-id>PNCT</lane-id>\n" + 
		"    <truck-visit gos-tv-key=\"114094\" tv-key=\""+ tvGkey +"\" />\n" + 
		"    <truck-transactions>\n" + 
		"\t<truck-transaction tran-type=\"DM\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\">\n" +
		"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" + 
		"          <accessory />\n" + 
		"        </container>\n" + 
		"      </truck-transaction>\n" + 
		"    </truck-transactions>\n" + 
		"  </submit-multiple-transactions>\n" + 
		"</gate>";
		
		Element eTrans = submitMultipleTransactions(xmlSubmitTransIngate, false);
	    
	    List<Element> transactionsIngate = eTrans.getChildren();
	    assertFalse("Multiple submit Response is Empty", transactionsIngate.isEmpty());
	    
	    Iterator itrTranListIngate = transactionsIngate.iterator();
	    
	    for (int i = 0; i < transactionsIngate.size(); i++) {
	      Element tranElement = (Element)itrTranListIngate.next();
	      // The tran-key attribute is read in the namespace of the response element itself.
	      tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElement, "tran-key", tranElement.getNamespace());
	    }
	    
	    for (int i = 0; i < tranGkeys.length; i++) {
			
			startHibernateAtYard1111();
			Long tranGkey = tranGkeys[i].longValue();
			TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
			if (tran != null) {
				// At ingate the transaction is expected to be OK, subtype DM, on a
				// storage-category unit.
				assertEquals("Tran " + i + "Status OK", "OK", tran.getTranStatus().getName());
				assertEquals("Tran " + i + "Sub Type", "DM", tran.getTranSubType().getName());
				assertEquals("Tran " + i + "Unit category", "STRGE", tran.getTranUfv().getUfvUnit().getUnitCategory()
						.getName());
			}
			endHibernate();
		}
	    
		//Creating Transactions for Outgate  
		String xmlSubmitTransOutgate = "<gate>\n" + 
		"  <submit-multiple-transactions>\n" + 
		"    <gate-id>PNCT</gate-id>\n" + 
		"    <stage-id>outgate</stage-id>\n" + 
		"    <lane-id>PNCT</lane-id>\n" + 
		"    <truck-visit gos-tv-key=\"114094\" tv-key=\""+ tvGkey +"\" />\n" + 
		"    <truck-transactions>\n" + 
		"      <truck-transaction tran-key=\""+tranGkeys[0]+"\" tran-type=\"DM\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + 
		ctrIds[1]+ "\">\n" + 
		"        <container eqid=\"" + ctrIds[1] + "\" type=\"2200\">\n" + 
		"          <accessory />\n" + 
		"        </container>\n" + 
		"      </truck-transaction>\n" + 
		"    </truck-transactions>\n" + 
		"  </submit-multiple-transactions>\n" + 
		"</gate>";
			
		Element eTransOutgate = submitMultipleTransactions(xmlSubmitTransOutgate, true);
	    
	    List<Element> transactionsOutgate = eTransOutgate.getChildren();
	    assertFalse("Multiple submit Response is Empty", transactionsOutgate.isEmpty());
	    
	    Iterator itrTranListOutgate = transactionsOutgate.iterator();
	    
	    for (int i = 0; i < transactionsOutgate.size(); i++) {
	          Element tranElementOutgate = (Element)itrTranListOutgate.next();
	          tranGkeys[i] = XmlUtil.getAttributeLongValue(tranElementOutgate, "tran-key", tranElementOutgate.getNamespace());
	    }
	    
	    for (int i = 0; i < tranGkeys.length; i++) {
			
			startHibernateAtYard1111();
		    Long tranGkey = tranGkeys[i].longValue();
		      
		    TruckTransaction tran = (TruckTransaction)Roastery.getHibernateApi().load(TruckTransaction.class, tranGkey);
		    
		    if (tran != null) {
		          // At outgate the same transaction must be COMPLETE; here the unit is read from
		          // the transaction directly rather than through its facility visit.
		          assertEquals("Tran " + i + "Status OK", "COMPLETE", tran.getTranStatus().getName());
		          assertEquals("Tran " + i + "Sub Type", "DM", tran.getTranSubType().getName());
		          assertEquals("Tran " + i + "Unit category", "STRGE", tran.getTranUnit().getUnitCategory().getName());
		    	}
		    endHibernate();
	    	}
	    
	  //Checks the swapped container departed and the original one is back in the yard
	    startHibernateAtYard1111();
	    UnitFinder uf = (UnitFinder)Roastery.getBean("unitFinder");
	    Unit departedUnit = 
	    		uf.findDepartedUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[1]));
	    assertEquals("Unit " + ctrIds[1] + " is not departed", UnitVisitStateEnum.DEPARTED, departedUnit
	        .getUnitVisitState());
	    Unit yardUnit = 
	    		uf.findActiveUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment(ctrIds[0]));
	    assertEquals(
	        "Unit " + ctrIds[0] + " is not back to yard", 
	        UfvTransitStateEnum.S40_YARD, 
	        yardUnit.getUfvForFacilityLiveOnly(ContextHelper.getThreadFacility()).getUfvTransitState());
	    endHibernate();
	}	
    /**
     * Checks Unit Departed At Outgate
     *
     * @throws BizViolation
     */
     public void testUnitDepartedAtOutgate() throws BizViolation {
        	
       	String gateConfigId = "NOLA_GATE";
 		String gateId = "NOLA";
 		String gateConfigFile = "NOLA_gate_configuration.xml";
 		Long testKey = getTestKey(75);
 		String[] ctrIds = getCtrIds(testKey, 1);
 	    String testId = String.valueOf(testKey);
 		String slot1 = testId + "01";
 		String xml;
 		Element eStageDoneResponse;
 		Namespace ns;
 		Long[] tranGkeys=new Long[1];
 		// Only the gkey survives the session; the visit object created below is tied to a session
 		// that ends, so the final check reloads it by this key.
 		Long ufvGkey = null;
 		startHibernateAtYard1111();
 		//clean up existing equipment
         clearTransactionsAndUnits(testKey, ctrIds);
 		endHibernate();
 		startHibernateAtYard1111();
 		
 		//clean up existing trucks
         clearExistingTruckVisit("1234");
 		endHibernate();
 		
 		startHibernateAtYard1111();
 		//Creating line operator
 		LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
 		//Creating equipment type
 		EquipType type2200 = EquipType.findOrCreateEquipType("2200");
 		//Creating Edo
 		EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
 		//Creating Edo Items
 		EquipmentOrderItem.findOrCreateOrderItem(edo, Long.valueOf(10), type2200);
 		endHibernate();
 		startHibernateAtYard1111();
 		//Creating gate configuration
 		String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
 		assert (xmlStr != null);
 		GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
 		assertNotNull("GateConfiguration not found", gateConfig);
 		Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);
 		GateLane.findOrCreateLane(gateId, GateLaneClassEnum.INOUT, gate);
 		//Creating Trucking company 
 		TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
 		//Creating truck 
         Truck.findOrCreate("1234", "1234", tc, null, false);
 		endHibernate();
 		startHibernateAtYard1111();
 		// Creating Yard Equipment
        UnitFacilityVisit ufv = createYardImport( ctrIds[0], slot1);
         assertEquals("Last Yard Position", slot1, ufv.getLastYardPosition().getPosSlot());
         ufvGkey = ufv.getUfvGkey();
 		endHibernate();
        //Creating Truck Visit
 		String xmlCreateTruckVisit = "<gate>\n" + 
 		"  <create-truck-visit>\n" + 
 		"    <gate-id>NOLA</gate-id>\n" + 
 		"    <stage-id>ocrread</stage-id>\n" + 
 		"    <lane-id>NOLA</lane-id>\n" + 
 		"    <truck id=\"1234\" trucking-co-id=\"ACME\" />\n" + 
 		"    <truck-visit gos-tv-key=\"114095\" />\n" + 
 		"    <timestamp>2017-01-14T23:57:46</timestamp>\n" + 
 		"  </create-truck-visit>\n" + 
 		"</gate>";
 		
         Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
         
 		//Creating Transactions for ocrread
 		String xmlSubmitTransOcrread = "<gate>\n" + 
 		"  <submit-multiple-transactions>\n" + 
 		"    <gate-id>NOLA</gate-id>\n" + 
 		"    <stage-id>ocrread</stage-id>\n" + 
 		"    <lane-id>NOLA</lane-id>\n" + 
 		"    <truck-visit gos-tv-key=\"114095\" tv-key=\""+ tvGkey +"\" />\n" + 
 		"    <truck-transactions>\n" + 
 		"\t<truck-transaction tran-type=\"DI\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + 
 		ctrIds[0]+ "\">\n" + 
 		"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" + 
 		"          <accessory />\n" + 
 		"        </container>\n" + 
 		"      </truck-transaction>\n" + 
 		"    </truck-transactions>\n" + 
 		"  </submit-multiple-transactions>\n" + 
 		"</gate>";
 		Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrread, false);
 		//Stage-done for ocrread
 		xml =  "<gate><stage-done><gate-id>NOLA</gate-id>"
 		+ "    <stage-id>ocrread</stage-id>\n"
 		+ "    <lane-id>NOLA</lane-id>\n"
 		+ "<truck id=\"1234\" trucking-co-id=\"ACME\"></truck>"
 		+ "</stage-done></gate>";
         // Each stage-done must return a gate-response root holding a stage-done-response child.
         Element eResponse = invokeArgoWS(xml, true);
         assertEquals("gate-response", eResponse.getName());
         eStageDoneResponse = eResponse.getChild("stage-done-response");
         ns = eStageDoneResponse.getNamespace();
         assertNotNull("<stage-done-response>", eStageDoneResponse);
 		
 		//Creating Transactions for pregate 
 		String xmlSubmitTransPreGate = "<gate>\n" + 
 		"  <submit-multiple-transactions>\n" + 
 		"    <gate-id>NOLA</gate-id>\n" + 
 		"    <stage-id>pregate</stage-id>\n" + 
 		"    <lane-id>NOLA</lane-id>\n" + 
 		"    <truck-visit gos-tv-key=\"114095\" tv-key=\""+ tvGkey +"\" />\n" + 
 		"    <truck-transactions>\n" + 
 		"\t<truck-transaction tran-type=\"DI\" order-nbr=\"" + edo.getEqboNbr()+ "\" line-id=\"" + line.getBzuId() + "\" notes=\"QACTR#" + 
 		ctrIds[0]+ "\">\n" + 
 		"        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" + 
 		"          <accessory />\n" + 
 		"        </container>\n" + 
 		"      </truck-transaction>\n" + 
 		"    </truck-transactions>\n" + 
 		"  </submit-multiple-transactions>\n" + 
 		"</gate>";
 		eTrans = submitMultipleTransactions(xmlSubmitTransPreGate, false);
 		//Stage-done for pregate
 		xml =  "<gate><stage-done><gate-id>NOLA</gate-id>"
 		+ "    <stage-id>pregate</stage-id>\n"
 		+ "    <lane-id>NOLA</lane-id>\n"
 		+ "<truck id=\"1234\" trucking-co-id=\"ACME\"></truck>"
 		+ "</stage-done></gate>";
         eResponse = invokeArgoWS(xml, true);
         assertEquals("gate-response", eResponse.getName());
         eStageDoneResponse = eResponse.getChild("stage-done-response");
         ns = eStageDoneResponse.getNamespace();
         assertNotNull("<stage-done-response>", eStageDoneResponse);
         
         //Process Truck at outgate
         String processTruckXML="<gate>\n" +
 		"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
 		"    <gate-id>NOLA</gate-id>\n" +
 		"    <stage-id>outgate</stage-id>\n" +
 		"    <lane-id>NOLA</lane-id>\n" +
 		"    <truck id=\"1234\" />\n" +
 		"    <truck-visit gos-tv-key=\"114095\" />\n" +
 		"    <equipment>" +
 		"       <container eqid=" + "\"" + ctrIds[0] +"\"/>" +
 		"    </equipment>" +		
 		"<timestamp>2011-06-10T22:50:22</timestamp>\n" +
 		"</process-truck>\n" +
 		"</gate>";
         eResponse = invokeBasicWS(processTruckXML);
 		
         //Stage-done for outgate
 		xml =  "<gate><stage-done><gate-id>NOLA</gate-id>"
 		+ "    <stage-id>outgate</stage-id>\n"
 		+ "    <lane-id>NOLA</lane-id>\n"
 		+ "<truck id=\"1234\" trucking-co-id=\"ACME\"></truck>"
 		+ "</stage-done></gate>";
         eResponse = invokeArgoWS(xml, true);
         assertEquals("gate-response", eResponse.getName());
         eStageDoneResponse = eResponse.getChild("stage-done-response");
         ns = eStageDoneResponse.getNamespace();
         assertNotNull("<stage-done-response>", eStageDoneResponse);
         
         startHibernateAtYard1111();
         // The reload happens in a fresh session, after the outgate stage-done has run, so it sees
         // the transit state that the gate flow left.
         ufv = (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey);
         assertEquals("Unit is not departed after GateOut", UfvTransitStateEnum.S70_DEPARTED, ufv.getUfvTransitState());
         endHibernate();
 	}

    public void testCancelPendingTransctionForDepartedUnit() throws BizViolation {

        String gateConfigId = "VCT_TRUCK";
        String gateId = "VCT_TRUCK";
        String gateConfigFile = "VCT_TRUCK_gate_configuration.xml";


        Long testKey = getTestKey(76);
        final String[] ctrIds = getCtrIds(testKey, 2);
        String testId = String.valueOf(testKey);
        // Slots are the test key followed by a two-digit suffix. For a test key of 1234, slot1 is
        // "123401" and slot2 is "123402".
        final String slot1 = testId + "01";
        final String slot2 = testId + "02";

        Long ufvGkey1 = null;
        Long ufvGkey2 = null;

        // Leftovers from earlier runs that use the same container numbers and truck licenses are
        // removed in their own session before any test data is created. Open transactions are
        // cancelled before the units are cleared.
        startHibernateAtYard1111();
        cancelTransactionsByCtrNbr(ctrIds[0]);
        cancelTransactionsByCtrNbr(ctrIds[1]);
        clearAllUnits(ctrIds);
        clearExistingTruckVisit("1234");
        clearExistingTruckVisit("5678");
        endHibernate();

        startHibernateAtYard1111();
        LineOperator line = LineOperator.findOrCreateLineOperator(getLineId(testKey));
        EquipType type2200 = EquipType.findOrCreateEquipType("2200");

        EquipmentDeliveryOrder edo = createEquipmentDeliveryOrder(testKey, line);
        // Both DM transactions use this one order, and its item quantity of 10 for type 2200
        // covers both.
        EquipmentOrderItem.findOrCreateOrderItem(edo, 10L, type2200);

        endHibernate();


        //Gate Configuration
        startHibernateAtYard1111();
        String xmlStr = loadFileAsStringFromClasspath(gateConfigFile);
        // A Java assert only runs when assertions are enabled, so the assertNotNull on the
        // configuration below is the check that always applies.
        assert xmlStr != null;
        GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId, xmlStr);
        assertNotNull("GateConfiguration not found", gateConfig);

        Gate gate = Gate.findOrCreateGateById(gateId, gateId, gateConfig);

        GateLane.findOrCreateLane(gateId, GateLaneClassEnum.INOUT, gate);

        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
        Truck.findOrCreate("1234", "1234", tc, null, false);
        Truck.findOrCreate("5678", "5678", tc, null, false);
        endHibernate();


        // create empty units in the yard
        startHibernateAtYard1111();
        UnitFacilityVisit ufv1 = createYardEmpty(ctrIds[0], "2200", slot1);
        // This confirms each empty unit was placed in its own slot before any truck transaction
        // refers to it.
        assertEquals("Last Yard Position", slot1, ufv1.getLastYardPosition().getPosSlot());
        ufvGkey1 = ufv1.getUfvGkey();

        UnitFacilityVisit ufv2 = createYardEmpty(ctrIds[1], "2200", slot2);
        assertEquals("Last Yard Position", slot2, ufv2.getLastYardPosition().getPosSlot());
        ufvGkey2 = ufv2.getUfvGkey();


        endHibernate();


        // The gos-tv-key "100" is how the later stage-done message finds this truck visit, since
        // that message carries no tv-key.
        String xmlCreateTruckVisit1234 = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck license-nbr=\"1234\"/>\n" +
                "    <truck-visit gos-tv-key=\"100\" />\n" +
                "    <timestamp>2017-08-06T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        Long tvGkey1 = createTruckVisit(xmlCreateTruckVisit1234);

        String xmlSubmitTransOcrread1 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"100\" tv-key=\"" + tvGkey1 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-type=\"DM\"  notes=\"QACTR#" + ctrIds[0] + "\">\n" +
                "        <eq-order  order-nbr=\"" + edo.getEqboNbr() + "\" order-type=\"EDO\"/>" +
                "        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\">\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        org.jdom.Element eTrans1 = submitMultipleTransactions(xmlSubmitTransOcrread1, false);
        org.jdom.Namespace ns = eTrans1.getNamespace();
        org.jdom.Element eTruckTransaction = eTrans1.getChild("truck-transaction", ns);
        // Truck 1's transaction key is kept so it can be cancelled and reloaded at the end.
        Long tranGkeyForTruck1 = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));
        // do stage done

        String xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"100\" />\n" +
                "</stage-done></gate>";

        // Truck 1 only finishes a-check and goes no further, which keeps its transaction pending
        // until the cancel below.
        org.jdom.Element eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        org.jdom.Element eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);


        String xmlCreateTruckVisit5678 = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck license-nbr=\"5678\"/>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "    <timestamp>2017-08-06T23:57:46</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        Long tvGkey2 = createTruckVisit(xmlCreateTruckVisit5678);

        String xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-type=\"DM\"  notes=\"QACTR#" + ctrIds[1] + "\">\n" +
                "        <eq-order  order-nbr=\"" + edo.getEqboNbr() + "\" order-type=\"EDO\"/>" +
                "        <container eqid=\"" + ctrIds[1] + "\" type=\"2200\">\n" +
                "        </container>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        org.jdom.Element eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);
        ns = eTrans2.getNamespace();
        eTruckTransaction = eTrans2.getChild("truck-transaction", ns);
        Long tranGkeyForTruck2 = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>a-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        // From p-check on, truck 2's transaction is named only by its tran-key, and no container
        // is resent until gate-out.
        xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>p-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-key=\"" + tranGkeyForTruck2 + "\" />\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);

        // do stage done

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>p-check</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>yard</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-key=\"" + tranGkeyForTruck2 + "\" />\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);

        // do stage done

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>yard</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);

        // second truck leaves the gate with ctrIds[0]
        xmlSubmitTransOcrread2 = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateId + "</gate-id>\n" +
                "    <stage-id>gate-out</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" tv-key=\"" + tvGkey2 + "\" />\n" +
                "    <truck-transactions>\n" +
                "\t<truck-transaction tran-key=\"" + tranGkeyForTruck2 + "\">\n" +
                "        <container eqid=\"" + ctrIds[0] + "\" type=\"2200\"/>\n" +
                "    </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";

        eTrans2 = submitMultipleTransactions(xmlSubmitTransOcrread2, false);

        // do stage done

        xml = "<gate><stage-done><gate-id>" + gateId + "</gate-id>" +
                "    <stage-id>gate-out</stage-id>\n" +
                "    <truck-visit gos-tv-key=\"200\" />\n" +
                "</stage-done></gate>";

        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("stage-done-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<stage-done-response>", eStageDoneResponse);


        // preadvise a new export unit for the departed container
        startHibernateWithUser(getUserContext());
        UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");
        RoutingPoint pod = RoutingPoint.findOrCreateRoutingPoint("LYT", "NZLYT");
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), "NEKVESID");
        assertNotNull("CarrierVisit not found", cv);
        unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), ctrIds[0],
                type2200,
                UnitCategoryEnum.EXPORT,
                FreightKindEnum.FCL,
                line,
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                cv,
                DataSourceEnum.TESTING,
                "test gate webservice",
                pod);
        endHibernate();

        // do cancel Transaction
        xml = "<gate><cancel-transaction><truck-transaction tran-key=\"" + tranGkeyForTruck1 + "\"/></cancel-transaction></gate>";
        eResponse = invokeArgoWS(xml, true);
        assertEquals("gate-response", eResponse.getName());
        eStageDoneResponse = eResponse.getChild("cancel-transaction-response");
        ns = eStageDoneResponse.getNamespace();
        assertNotNull("<cancel-transaction-response>", eStageDoneResponse);

        // the pending transaction of the first truck must now be cancelled
        startHibernateWithUser(getUserContext());
        TruckTransaction tran = (TruckTransaction) Roastery.getHibernateApi().load(TruckTransaction.class, tranGkeyForTruck1);
        // The enum keys are compared, not the enum instances.
        assertEquals("Transaction Status", TranStatusEnum.CANCEL.getKey(), tran.getTranStatus().getKey());
        endHibernate();
    }


    /**
     * This deletes every transaction carrying the appointment number and does nothing when none
     * match.
     */
    private void deleteTransactionsForAppointment(String inAppNbr) {
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(PredicateFactory.eq(RoadField.TRAN_APPOINTMENT_NBR, inAppNbr));
        List tranList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (final Object transaction : tranList) {
            HibernateApi.getInstance().delete(transaction, true);
        }
    }

    /**
     * An appointment number that is not found is ignored.
     */
    private void deleteAppointment(Long inAppNbr) {
        GateAppointment appt = GateAppointment.findGateAppointment(inAppNbr);
        if (appt != null) {
            HibernateApi.getInstance().delete(appt, true);
        }
    }
    // clean up previous transactions if any
    private void cancelTransactionsByCtrNbr(String inCtrNbr) {
        // A BizViolation on one transaction is ignored so cleanup goes on with the rest. Any
        // transaction that refuses cancellation stays as it is.
        for (final TruckTransaction tran : findTransactionsByCtrNbr(inCtrNbr)) {
            try {
                tran.cancelTransaction();
            } catch (BizViolation e) {
                // ignore the errors
            }
        }
    }

    /**
     * This matches a transaction when either its container number or its assigned container number
     * matches the given id.
     */
    private List<TruckTransaction> findTransactionsByCtrNbr(String inCtrNbr) {
        Disjunction ctrNbrOrRequested = (Disjunction) PredicateFactory.disjunction()
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR, inCtrNbr))
                .add(PredicateFactory.like(RoadField.TRAN_CTR_NBR_ASSIGNED, inCtrNbr));
        DomainQuery dq = QueryUtils.createDomainQuery("TruckTransaction")
                .addDqPredicate(ctrNbrOrRequested);
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    protected String getPrefix() {
        return "GWS";
    }

    /**
     * The shared gate "GWS" is built with the default stages from GWS.xml, and the Groovy used by
     * this suite is loaded.
     */
    public void createGate() {
        _gate = RoadTestDataManager.getInstance().findOrCreateGateWithDefaultStages(
                "GWS", "GWS.xml"
        );

        RoadTestUtils.loadTestGroovy("GateCustomApiTest");


    }

    /**
     * This returns a new, empty list on every call.
     */
    protected List<String> getExpectedStageIds() {
        return new ArrayList<String>();
    }

    protected void configSettings() {
        startHibernateAtCpx11();
        // The TRUCK_ID_IS_UNIQUE setting is cleared at complex scope in a session of its own.
        _cp.clearConfigSetting(ContextHelper.getThreadUserContext(), RoadConfig.TRUCK_ID_IS_UNIQUE);
        endHibernate();
    }

    protected void createAppointmentTimeSlots() {

    }

    @Override
    protected String getApiMessagesFilename() {
        return "GWS-messages.xml";
    }

    /**
     * A null array does nothing. Otherwise every appointment with one of the given numbers is
     * deleted and the session is flushed.
     */
    public static void clearAppointmentsByIds(final Long[] inApptNbrs) {
        if (inApptNbrs != null) {
            try {
                DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
                        .addDqPredicate(PredicateFactory.in(RoadApptsField.GAPPT_NBR, inApptNbrs));
                // Entity scoping is turned off so that appointments outside the current scope are
                // also found. The finally block turns it back on even if the query or a delete
                // throws.
                Roastery.getHibernateApi().setEntityScoping(false);
                for (final GateAppointment gappt : (List<GateAppointment>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
                    Roastery.getHibernateApi().delete(gappt);
                }
            } finally {
                Roastery.getHibernateApi().setEntityScoping(true);
            }
            // The flush comes after scoping has been restored and only runs when an array was
            // given.
            Roastery.getHibernateApi().flush();
        }
    }

    /**
     * This submits a DI transaction with an owner's chassis and checks that the chassis number is
     * stored on the transaction. The transaction is then cancelled and the truck visit removed.
     */
    public void testCheckIfChassisNbrSaved() {

        String gateConfigFile = "NOLA_GATE.xml";
        String gateName = "NOLAGATE";
        String laneId = "L1";
        String stageId = "ocrread";
        String truckLicenseNbr = "MFE590P";
        Gate gate;
        String createTrkVstXml;
        String submitTxnXml;
        Element eResponse;
        Element eTransactionResponse;
        Namespace ns;

        startHibernateAtYard1111();
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("MAT");
        gate = null;
        TruckDriver.findOrCreate("NOLADRVR", "NOLADRVL", "NOLADRVRCRD", null, null, null);
        endHibernate();

        String tvKey;
        String chsId = "CHASTC10";
        Long gosTvKey = 5000L;

        startHibernateAtYard1111();
        // Transactions for this chassis from earlier runs are cleared first, so the transaction
        // loaded later is the one created here.
        clearExistingTransactions(chsId);
        endHibernate();

        startHibernateAtYard1111();
        clearExchangeLanes();
        endHibernate();

        startHibernateAtYard1111();
        clearExistingTruckVisit("1234");
        endHibernate();

        // The NOLAGATE configuration, gate and lane L1 are created in one transaction before the
        // truck visit refers to them.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                String xmlStr = loadFileAsStringFromClasspath("NOLA_GATE.xml");
                assert xmlStr != null;
                GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById("NOLAGATE", xmlStr);
                assertNotNull("GateConfiguration not found", gateConfig);
                Gate gate = Gate.findOrCreateGateById("NOLAGATE", "NOLAGATE", gateConfig);
                GateLane.findOrCreateLane("L1", GateLaneClassEnum.INOUT, gate);
            }
        });


        createTrkVstXml = "<gate>\n" +
                "  <create-truck-visit>\n" +
                "    <gate-id>" + gateName + "</gate-id>\n" +
                "    <stage-id>" + stageId + "</stage-id>\n" +
                "    <lane-id>" + laneId + "</lane-id>\n" +
                "<truck id=\"1234\"  trucking-co-id=\"ACME\"/>" +
                "    <truck-visit gos-tv-key=\"" + gosTvKey + "\" tvdtls-flex-string02=\"ME3170756082\" />\n" +
                "    <timestamp>2017-10-16T11:19:47</timestamp>\n" +
                "  </create-truck-visit>\n" +
                "</gate>";

        eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), createTrkVstXml, false, null);
        eTransactionResponse = eResponse.getChild("create-truck-visit-response");
        ns = eTransactionResponse.getNamespace();
        Element eTransactions = eTransactionResponse.getChild("truck-visit", ns);
        // The tv-key returned for the new visit is sent together with gosTvKey when the
        // transaction is submitted.
        tvKey = XmlUtil.getAttributeStringValue(eTransactions, "tv-key", ns);

        submitTxnXml = "<gate>\n" +
                "  <submit-multiple-transactions>\n" +
                "    <gate-id>" + gateName + "</gate-id>\n" +
                "    <stage-id>" + stageId + "</stage-id>\n" +
                "    <lane-id>" + laneId + "</lane-id>\n" +
                "    <truck-visit gos-tv-key=\"" + gosTvKey + "\" tv-key=\"" + tvKey + "\" />\n" +
                "    <truck-transactions>\n" +
                "      <truck-transaction tran-type=\"DI\" release-nbr=\"ME3170756082\" pin=\"ME3170756082\">\n" +
                "        <container carrier-visit-id=\"Test\" type=\"2200\" owner-id=\"" + lineOp.getBzuId() + "\">\n" +
                "          <accessory />\n" +
                "        </container>\n" +
                "         <chassis eqid=\"" + chsId + "\" is-owners=\"true\" owner-id=\"" + lineOp.getBzuId() + "\">\n" +
                "          <accessory />\n" +
                "        </chassis>\n" +
                "      </truck-transaction>\n" +
                "    </truck-transactions>\n" +
                "  </submit-multiple-transactions>\n" +
                "</gate>";
        eResponse = invokeBasicWS(getUserContext(), getScopeCoordinateIds(), submitTxnXml, false, null);

        eTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
        ns = eTransactionResponse.getNamespace();

        org.jdom.Element eTruckTransactions = eTransactionResponse.getChild("truck-transactions", ns);
        org.jdom.Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction", ns);
        // The tran-key is taken from the first truck-transaction in the response, because only one
        // is submitted.
        Long tranGkey = Long.valueOf(eTruckTransaction.getAttributeValue("tran-key"));

        startHibernateAtYard1111();
        clearExchangeLanes();
        endHibernate();

        startHibernateAtYard1111();
        TruckTransaction tTran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        // The chassis number sent in the request must come back unchanged from the stored
        // transaction.
        assertEquals("Chassis Nbr not found", chsId, tTran.getTranChsNbr());
        RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        try {
            // Only a transaction that is not already cancelled is passed to
            // cancelTruckTransaction. Any exception fails the test and shows the full stack trace.
            if ((tTran != null) && !tTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
                rm.cancelTruckTransaction(tTran);
            }
        } catch (Exception e) {
            fail(org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
        }
        endHibernate();

        startHibernateAtYard1111();
        // The truck visit is removed by its gos-tv-key (5000), the same key used when it was
        // created.
        clearExistingTruckVisit(gosTvKey);
        endHibernate();
    }

	/**
	 * An export unit is already in the yard for the container. A process-truck naming only the
	 * truck and that container must leave the gate transaction with subtype UK.
	 */
	public void testProcessTruckWhenExportYardUnitAlreadyPresent() {
		final String ctrReceive = "SENT1234120";
		final String truckId = "SENTRK";
		final String licNo = "STRK";
		final String laneId = "IN01";

		//Check for existing TruckVisit for input truck and clear/delete it.
		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Cleanup runs in its own transaction, which is finished before setup starts, so
				// the container, truck and unit below are always created from scratch.
				clearExistingTransactions(ctrReceive);
				List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitByTruckId(truckId, 1);
				for (TruckVisitDetails tvdtls : tvs) {
					clearTruckVisit(tvdtls);
				}
				deleteUnitsForContainer(ctrReceive);
			}
		});

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				//Create Container
				Container ctr = null;
				try {
					// Any BizViolation while creating the container or the yard-born unit fails
					// the test with the full stack trace, rather than going on with a null.
					ctr = Container.findOrCreateContainer(ctrReceive, "2200", DataSourceEnum.TESTING);

				} catch (BizViolation inBizViolation) {
					TestCase.fail(ExceptionUtils.getFullStackTrace(inBizViolation));
				}
				// Create TruckingCompany
				TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany("SECTRUCO");
				TestCase.assertNotNull("TruckingCompany not found", trkc);
				//Create Truck
				Truck.findOrCreate(licNo, licNo, null, null, null, null);
				UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
				UnitFacilityVisit ufv = null;
				try {
					//Create Yard born Unit
					ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, "PTOG", GateWebserviceSaTestSuite.class.getSimpleName());

				} catch (BizViolation inBizViolation) {
					TestCase.fail(ExceptionUtils.getFullStackTrace(inBizViolation));
				}

				//Update Unit category
				ufv.getUfvUnit().updateCategory(UnitCategoryEnum.EXPORT);
			}
		});
		try {
			// The message has no transaction type, only the truck license and the container id.
			// The subtype is left for the gate to decide.
			String xml = "<gate>" +
					"<process-truck scan-status=\"0\" scan-set-id=\"140765429\">" +
					"<gate-id>ONE</gate-id>" +
					"<stage-id>INGATE</stage-id>" +
					"<lane-id>IN.1</lane-id>" +
					"<truck license-nbr=\"" + licNo + "\"/>" +
					"<equipment>" +
					"<container eqid=\"" + ctrReceive + "\"/>" +
					"</equipment>" +
					"<timestamp>2018-06-05T17:49:22</timestamp>" +
					"</process-truck>" +
					"</gate>";

			//send process-truck message
			invokeArgoWS(xml, true);
		} catch (Exception e) {
			// Any exception from the call fails the test here, so the check below always runs
			// after a completed call.
			fail(ExceptionUtils.getFullStackTrace(e));
		}

		sessionForYard1111().throwIfError().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {

				//Check transaction for unknown subtype
				List<TruckTransaction> truckTran = findTransactionsByCtrNbr(ctrReceive);
				TestCase.assertNotNull("TruckTransaction not found", truckTran);
				// An empty list passes the null check above and then fails here with an exception,
				// not an assertion message.
				TruckTransaction tran = truckTran.get(0);
				TestCase.assertTrue("Gate transaction sub type should be UNKNOWN ",
						TranSubTypeEnum.UK.equals(tran.getTranSubType())
				);
			}
		});
	}

	/**
	 * The container is created with type "1509", but both the submit and the process-truck
	 * messages send type "0310". Each path must answer TROUBLE with an UNKNOWN_EQTYPE message.
	 */
	public void testValidateEqTypeOnContainerUsingApi() {
		final String tc = "testCmpy";
		final String ctr = "test18092018";
		final String eq = "1509";
		final String gTvKey = "123";
		final String trkLicenseNbr = "test456";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Clears earlier transactions, visits for the license, units and the equipment
				// type. This way the type is recreated below, and the visit key "123" is not
				// already taken.
				clearExistingTransactions(ctr);
				List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
						trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);
				for (TruckVisitDetails tvdtls : tvs) {
					clearTruckVisit(tvdtls);
				}
				//Remove pre-existing equipment units
				InventoryTestUtils.purgeEquipment(ctr);
				//purge equipment type
				InventoryTestUtils.purgeEqType(eq);
			}
		});

		//import SNX file for Gate
		importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

		// Create equipment type
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The type the container is stored with. It must exist before
				// findOrCreateContainer below uses it.
				EquipType.findOrCreateEquipType(eq);
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// A BizViolation here is only printed and the test goes on; the web-service
					// checks then decide the outcome.
					Container.findOrCreateContainer(ctr, eq, DataSourceEnum.TESTING);
				} catch (BizViolation inBizViolation) {
					inBizViolation.printStackTrace();
				}
				// Create TruckingCompany
				TruckingCompany.findOrCreateTruckingCompany(tc);
			}
		});

		// create truck visit
		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
				"    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// Must run before the submit below, which refers to this visit only through the same
		// gos-tv-key.
		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
		assertNotNull(tvGkey);

		// Register transaction
		String xmlSubmitTransIngate = "<gate> \n" +
				"<submit-multiple-transactions> \n" +
				"<gate-id>GWS</gate-id> \n" +
				"<stage-id>Ingate</stage-id> \n" +
				"<truck-visit gos-tv-key=\"" + gTvKey + "\" /> \n" +
				"<truck-transactions> \n" +
				"<truck-transaction tran-type=\"RM\"> \n" +
				"<container eqid=\"" + ctr + "\" type=\"0310\" /> \n" +
				"</truck-transaction> \n" +
				"</truck-transactions> \n" +
				"</submit-multiple-transactions> \n" +
				"</gate> ";
		Element eTrans = invokeBasicWS(xmlSubmitTransIngate);

		// Check truck transaction
		Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
		assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		// The transaction is kept but marked TROUBLE; the reason is looked for in its messages.
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		Element eMsgs = eTransaction.getChild("messages");
		assertNotNull("<messages>", eMsgs);
		List<Element> errmsgs = eMsgs.getChildren("message");
		boolean invalidPlacardsPresent = false;
		// Any one message with the UNKNOWN_EQTYPE key is enough. Other messages and their order
		// are ignored.
		for (Element errMsg : errmsgs) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresent = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);

		// Same license and container as the submit above, again with type "0310".
		String processTruckXML = "<gate>" +
				"<process-truck>" +
				"<gate-id>GWS</gate-id>" +
				"<stage-id>Ingate</stage-id>" +
				"<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
				"<equipment>" +
				"<container eqid=\"" + ctr + "\" type=\"0310\" />" +
				"</equipment>" +
				"<timestamp>2011-01-25T10:25:12</timestamp>" +
				"</process-truck>" +
				"</gate>";

		Element eResponse = invokeBasicWS(processTruckXML);
		Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
		assertNotNull("process-truck-response", eProcessTruckResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, truckTransactions.size());
		Element eTruckTransaction = truckTransactions.get(0);
		assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
		Element eMessage = eTruckTransaction.getChild("messages");
		assertNotNull("<messages>", eMessage);
		List<Element> errMessages = eMessage.getChildren("message");
		boolean invalidPlacardsPresents = false;
		for (Element errMsg : errMessages) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresents = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);
	}

	/**
	 * The chassis version of the container test. The submit path uses chassis chs, truck
	 * trkLicenseNbr and visit key "456". The process-truck path uses chs1, trkLicenseNbr1 and key
	 * "789", so the two paths never share a chassis or visit.
	 */
	public void testValidateEqTypeOnChassisUsingApi() {
		final String tc = "test1Cmpy";
		final String tc1 = "test2Cmpy";
		final String chs = "test20180918";
		final String chs1 = "test20180919";
		final String eq = "CH12";
		final String gTvKey = "456";
		final String gTvKey1 = "789";
		final Serializable[] chEq = new Serializable[1];
		final String trkLicenseNbr = "test10";
		final String trkLicenseNbr1 = "test11";

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// Both chassis and both licenses are cleared, because each path has its own pair.
				clearExistingTransactions(chs);
				clearExistingTransactions(chs1);
				List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
						trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);
				for (TruckVisitDetails tvdtls : tvs) {
					clearTruckVisit(tvdtls);
				}
				List<TruckVisitDetails> tvs1 = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
						trkLicenseNbr1, TruckVisitStatusGroupEnum.ALL);
				for (TruckVisitDetails tvdtls : tvs1) {
					clearTruckVisit(tvdtls);
				}
				//Remove pre-existing equipment units
				InventoryTestUtils.purgeEquipment(chs);
				InventoryTestUtils.purgeEquipment(chs1);
				//purge equipment type
				InventoryTestUtils.purgeEqType(eq);
			}
		});

		//import SNX file for Gate
		importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

		// Create equipment type
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				// The type is purged above, so it is normally created here with class CHASSIS. It
				// is created only when the find returns null.
				EquipType chs12 = EquipType.findEquipType(eq);
				if (chs12 == null) {
					chs12 = EquipType.createEquipType(eq, EquipClassEnum.CHASSIS);
				}
			}
		});

		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@Override
			protected void doInTransaction() {
				try {
					// Both chassis are stored with type "CH12", while the messages send type
					// "1809".
					Chassis.findOrCreateChassis(chs, eq, DataSourceEnum.TESTING);
					Chassis.findOrCreateChassis(chs1, eq, DataSourceEnum.TESTING);
				} catch (BizViolation inBizViolation) {
					inBizViolation.printStackTrace();
				}
				// Create TruckingCompany
				TruckingCompany.findOrCreateTruckingCompany(tc);
			}
		});

		// create truck visit
		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\"" + tc + "\" license-nbr=\"" + trkLicenseNbr + "\"/>\n" +
				"    <truck-visit gos-tv-key=\"" + gTvKey + "\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// The visit must exist before the submit, which finds it by gos-tv-key "456".
		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
		assertNotNull(tvGkey);

		// Register transaction
		String xmlSubmitTransIngate = "<gate> \n" +
				"<submit-multiple-transactions> \n" +
				"<gate-id>GWS</gate-id> \n" +
				"<stage-id>Ingate</stage-id> \n" +
				"<truck-visit gos-tv-key=\"" + gTvKey + "\" /> \n" +
				"<truck-transactions> \n" +
				"<truck-transaction tran-type=\"RC\"> \n" +
				"<chassis eqid=\"" + chs + "\" type=\"1809\" /> \n" +
				"</truck-transaction> \n" +
				"</truck-transactions> \n" +
				"</submit-multiple-transactions> \n" +
				"</gate> ";
		Element eTrans = invokeBasicWS(xmlSubmitTransIngate);

		// Check truck transaction
		Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
		assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
		Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		Element eMsgs = eTransaction.getChild("messages");
		assertNotNull("<messages>", eMsgs);
		List<Element> errmsgs = eMsgs.getChildren("message");
		boolean invalidPlacardsPresent = false;
		for (Element errMsg : errmsgs) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresent = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresent);

		// create truck visit
		String xmlCreateTruckVisit1 = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\"" + tc1 + "\" license-nbr=\"" + trkLicenseNbr1 + "\"/>\n" +
				"    <truck-visit gos-tv-key=\"" + gTvKey1 + "\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// A second visit on its own truck and key, which the process-truck for chs1 is sent
		// against.
		Long tvGkey1 = createTruckVisit(xmlCreateTruckVisit1);
		assertNotNull(tvGkey1);

		// Process truck
		String processTruckXML = "<gate>" +
				"<process-truck>" +
				"<gate-id>GWS</gate-id>" +
				"<stage-id>Ingate</stage-id>" +
				"<truck license-nbr=\"" + trkLicenseNbr1 + "\"/>" +
				"<equipment>" +
				"<chassis eqid=\"" + chs1 + "\" type=\"1809\" />" +
				"</equipment>" +
				"<timestamp>2011-01-25T10:25:12</timestamp>" +
				"</process-truck>" +
				"</gate>";

		Element eResponse = invokeBasicWS(processTruckXML);
		Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
		assertNotNull("process-truck-response", eProcessTruckResponse);
		Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
		List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, truckTransactions.size());
		Element eTruckTransaction = truckTransactions.get(0);
		assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
		Element eMessage = eTruckTransaction.getChild("messages");
		assertNotNull("<messages>", eMessage);
		List<Element> errMessages = eMessage.getChildren("message");
		boolean invalidPlacardsPresents = false;
		for (Element errMsg : errMessages) {
			if (ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey().equals(errMsg.getAttributeValue("message-id"))) {
				invalidPlacardsPresents = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.UNKNOWN_EQTYPE.getKey(), invalidPlacardsPresents);
	}
	/**
	 * Drives one import delivery with a genset through the ocrread, pregate and outgate stages,
	 * then checks that both the container visit and the genset have departed.
	 */
	public void testWhetherGensetDepartedAtOutGateAlongWithUfv () throws BizViolation {
		String			gateConfigId1			= "NOLA_GATE";
		String			gateId1					= "NOLA";
		String			gateConfigFile1 		= "NOLA_gate_configuration.xml";
		Long 			testKey = getTestKey(76);
		String ctrId   = "SENT0000005";
		String 			sTestKey		= "" + testKey;
		// The slot is the test key followed by "01"; a test key of 76 would give slot "7601".
		String			slot1					= sTestKey + "01";
		Long[]			tranGkeys1				= new Long[1];
		// Single-element arrays act as mutable holders, because the lambdas passed to
		// invokeRunnable can only capture effectively final locals.
		Long[]			ufvGkey					= new Long[] {null};
		LineOperator[] 		line 			= new LineOperator[]{ null };
		EquipmentDeliveryOrder[] edo 		= new EquipmentDeliveryOrder[]{ null };
		UnitFacilityVisit[]		 ufv		= new UnitFacilityVisit[] {null};
		Equipment[] genSetId                = new Equipment[] {null};

		// Each cleanup runs in its own Hibernate session, ended before the next one starts, so
		// setup begins from a state with no leftover transactions or truck visit for this truck.
		this.startHibernateAtYard1111();
		clearExistingTransactions(testKey);

		this.endHibernate();
		this.startHibernateAtYard1111();
		clearExistingTruckVisit("12324");
		this.endHibernate();


		sessionForYard1111().invokeRunnable(() -> {
			line[0]		= LineOperator.findOrCreateLineOperator(getLineId(testKey));
			final EquipType type22R1 = EquipType.findOrCreateEquipType("22R1");

			// The order and its line are created before the gate messages, because the DI
			// transactions below quote the order number and line id.
			edo[0] = createEquipmentDeliveryOrder(testKey, line[0]);
			// The order item covers type 22R1 with quantity 10, so a DI of a 22R1 container can be
			// matched against this order.
			EquipmentOrderItem.findOrCreateOrderItem(edo[0], 10L, type22R1);


		});
		sessionForYard1111().invokeRunnable(() -> {

			Gate gate;
			String xmlStr;
			xmlStr = loadFileAsStringFromClasspath(gateConfigFile1);
			assert (xmlStr != null);
			GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(gateConfigId1, xmlStr);
			assertNotNull("GateConfiguration not found", gateConfig);

			gate =  Gate.findOrCreateGateById(gateId1, gateId1, gateConfig);
			GateLane.findOrCreateLane(gateId1, GateLaneClassEnum.INOUT, gate);

			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Truck.findOrCreate("12324", "12324", tc, null, false);

        });
		// The yard import and the genset are created in their own session, after the order and
		// gate setup.
		sessionForYard1111().invokeRunnable(() -> {
			// Creates it.
			ufv[0] = createYardImport(ctrId, "22R1", slot1);
			assertEquals("Last Yard Position", slot1, ufv[0].getLastYardPosition().getPosSlot());
			ufvGkey[0] = ufv[0].getUfvGkey();
			// GEN06 is the accessory id that every transaction below attaches to the container.
			genSetId[0] =  Accessory.findOrCreateAccessory("GEN06", "22R1", DataSourceEnum.TESTING);

		});

		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>NOLA</gate-id>\n" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n" +
				"    <truck id=\"12324\" trucking-co-id=\"ACME\" />\n" +
				"    <truck-visit gos-tv-key=\"114098\" />\n" +
				"    <timestamp>2019-02-22T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";
		// The visit is created at ocrread; the later messages reuse gos-tv-key 114098 and the
		// returned key so they address this same visit.
		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);

		String xmlSubmitTransOcrread = new StringBuilder()
				.append("<gate>\n" +
						"  <submit-multiple-transactions>\n" +
						"    <gate-id>NOLA</gate-id>\n" +
						"    <stage-id>ocrread</stage-id>\n" +
						"    <lane-id>NOLA</lane-id>\n" +
						"    <truck-visit gos-tv-key=\"114098\" tv-key=\"")
				.append(tvGkey)
				.append("\" />\n" +
						"    <truck-transactions>\n" +
						"\t<truck-transaction tran-type=\"DI\" order-nbr=\"")
				.append(edo[0].getEqboNbr())
				.append("\" line-id=\"")
				.append(line[0].getBzuId())
				.append("\" notes=\"QACTR#")
				.append(ctrId)
				.append("\">\n" +
						"        <container eqid=\"")
				.append(ctrId)
				.append("\" type=\"22R1\">\n" +
						"           <accessory eqid=\"GEN06\"/>\n" +
						"        </container>\n" +
						"      </truck-transaction>\n" +
						"    </truck-transactions>\n" +
						"  </submit-multiple-transactions>\n" +
						"</gate>")
				.toString();
		// Stages are run in order: each submission is followed by a stage-done for the same stage
		// before the next stage begins.
		Element eTrans = submitMultipleTransactions(xmlSubmitTransOcrread, false);


		String xml = "<gate><stage-done><gate-id>NOLA</gate-id>" +
				"    <stage-id>ocrread</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n"+
				"<truck id=\"12324\" trucking-co-id=\"ACME\"></truck></stage-done></gate>";
		Element eResponse = invokeArgoWS(xml, true);

		assertEquals("gate-response", eResponse.getName());
		Element eStageDoneResponse = eResponse.getChild("stage-done-response");
		Namespace ns = eStageDoneResponse.getNamespace();

		assertNotNull("<stage-done-response>", eStageDoneResponse);

		//submit trans with pregate

		String xmlSubmitTransPreGate = new StringBuilder()
				.append("<gate>\n" +
						"  <submit-multiple-transactions>\n" +
						"    <gate-id>NOLA</gate-id>\n" +
						"    <stage-id>pregate</stage-id>\n" +
						"    <lane-id>NOLA</lane-id>\n" +
						"    <truck-visit gos-tv-key=\"114098\" tv-key=\"")
				.append(tvGkey)
				.append("\" />\n" +
						"    <truck-transactions>\n" +
						"\t<truck-transaction tran-type=\"DI\" order-nbr=\"")
				.append(edo[0].getEqboNbr())
				.append("\" line-id=\"")
				.append(line[0].getBzuId())
				.append("\" notes=\"QACTR#")
				.append(ctrId)
				.append("\">\n" +
						"        <container eqid=\"")
				.append(ctrId)
				.append("\" type=\"22R1\">\n" +
						"          <accessory eqid=\"GEN06\"/>\n" +
						"        </container>\n" +
						"      </truck-transaction>\n" +
						"    </truck-transactions>\n" +
						"  </submit-multiple-transactions>\n" +
						"</gate>")
				.toString();
		// The same DI transaction is submitted again at pregate, and it again includes the
		// accessory.
		eTrans = submitMultipleTransactions(xmlSubmitTransPreGate, false);

		//stage done at pregate
		xml ="<gate><stage-done><gate-id>NOLA</gate-id>" +
				"    <stage-id>pregate</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n"+
				"<truck id=\"12324\" trucking-co-id=\"ACME\"></truck></stage-done></gate>";
		eResponse = invokeArgoWS(xml, true);

		assertEquals("gate-response", eResponse.getName());
		eStageDoneResponse = eResponse.getChild("stage-done-response");
		ns = eStageDoneResponse.getNamespace();

		assertNotNull("<stage-done-response>", eStageDoneResponse);


		//stage out gate
		String processTruckXML = "<gate>\n" +
				"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
				"    <gate-id>NOLA</gate-id>\n" +
				"    <stage-id>outgate</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n" +
				"    <truck id=\"12324\" />\n"+
				"    <truck-visit gos-tv-key=\"114098\" />\n" +
				"    <equipment>"+
				"       <container eqid=\"SENT0000005\"/>"+
				"    </equipment>"+
				"<timestamp>2011-06-10T22:50:22</timestamp>\n" +
				"</process-truck>\n" +
				"</gate>";
		// With do-stage-done set to false, process-truck leaves the outgate stage open, so the
		// explicit stage-done below is what completes it.
		eResponse = invokeBasicWS(processTruckXML);


		xml ="<gate><stage-done><gate-id>NOLA</gate-id>" +
				"    <stage-id>outgate</stage-id>\n" +
				"    <lane-id>NOLA</lane-id>\n"+
				"<truck id=\"12324\" trucking-co-id=\"ACME\"></truck></stage-done></gate>";
		eResponse = invokeArgoWS(xml, true);

		assertEquals("gate-response", eResponse.getName());
		eStageDoneResponse = eResponse.getChild("stage-done-response");
		ns = eStageDoneResponse.getNamespace();

		assertNotNull("<stage-done-response>", eStageDoneResponse);

		sessionForYard1111().throwIfError().invokeRunnable(() -> {

			// The visit is reloaded by key in this session; the instance from the earlier session
			// is not used here.
			ufv[0] =  (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, ufvGkey[0]);
			assertEquals("Unit is not departed after GateOut", UfvTransitStateEnum.S70_DEPARTED, ufv[0].getUfvTransitState());
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			// The genset is looked up as a departed unit in the thread complex by the equipment id
			// GEN06.
			Unit departedUnit = uf.findDepartedUnit(ContextHelper.getThreadComplex(), Equipment.findEquipment("GEN06"));
			UnitFacilityVisit getSetUfv = departedUnit.getUfvForFacilityNewest(ContextHelper.getThreadFacility());
			// When the genset unit has no visit at this facility, its transit state goes
			// unchecked.
			if(getSetUfv != null){
			assertEquals("The GENSET Unit is not departed after GateOut", UfvTransitStateEnum.S70_DEPARTED, getSetUfv.getUfvTransitState());
			}
		});
	}


	/**
	 * Submits an RM for a container whose equipment type is obsolete, and expects the
	 * EQUIPTYPE_IS_OBSOLETE message both on submission and after process-truck.
	 */
	public void testValidateEqTypeIsObsoleteViaProcessTruck() {

		String 			tc = "testCmpy";
		String ctr = "test18092018";

		String 			eq = "9988";
		String gTvKey= "123";
		String 			trkLicenseNbr = "test456";

		// Removes earlier transactions, truck visits for this licence, the container and the
		// equipment type, so reruns start fresh.
		sessionForYard1111().invokeRunnable(() -> {
			clearExistingTransactions (ctr);
			List<TruckVisitDetails> tvs = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_LICENSE_NBR,
					trkLicenseNbr, TruckVisitStatusGroupEnum.ALL);

		for (TruckVisitDetails tvdtls : tvs) {
			clearTruckVisit(tvdtls);
		}
		InventoryTestUtils.purgeEquipment(ctr);

			InventoryTestUtils.purgeEqType(eq);
	});


		// Gate configuration and gate definitions for GWS come from SNX files and must be imported
		// before the truck visit is created.
		importSnxFromFile("Gwsgateconfig.xml", getTestUserContextAtYrd1111());
		importSnxFromFile("gwsgate.xml", getTestUserContextAtYrd1111());

		sessionForYard1111().invokeRunnable(() -> {
			try {
				Container.findOrCreateContainer(ctr,eq,DataSourceEnum.TESTING);
			} catch (BizViolation inBizViolation) {
				inBizViolation.printStackTrace();
			}
			TruckingCompany.findOrCreateTruckingCompany(tc);
		});

		// The type is marked obsolete only after the container using it exists, and this happens
		// in a separate session.
		sessionForYard1111().invokeRunnable(() -> {
			EquipType eqTyp = EquipType.findOrCreateEquipType(eq);
			eqTyp.setLifeCycleState(LifeCycleStateEnum.OBSOLETE);
		});

		String xmlCreateTruckVisit = "<gate>\n" +
				"  <create-truck-visit>\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck trucking-co-id=\""+ tc + "\" license-nbr=\""+ trkLicenseNbr + "\"/>\n" +
				"    <truck-visit gos-tv-key=\""+gTvKey+"\" />\n" +
				"    <timestamp>2017-01-14T23:57:46</timestamp>\n" +
				"  </create-truck-visit>\n" +
				"</gate>";

		Long tvGkey = createTruckVisit(xmlCreateTruckVisit);
		assertNotNull(tvGkey);

		// No lane is given, and the visit is found through its gos-tv-key.
		String xmlSubmitTransIngate = "<gate> \n" +
				"<submit-multiple-transactions> \n" +
				"<gate-id>GWS</gate-id> \n" +
				"<stage-id>Ingate</stage-id> \n" +
				"<truck-visit gos-tv-key=\""+gTvKey+"\" /> \n" +
				"<truck-transactions> \n" +
				"<truck-transaction tran-type=\"RM\"> \n" +
				"<container eqid=\""+ctr+"\" type=\"9988\" /> \n" +
				"</truck-transaction> \n" +
				"</truck-transactions> \n" +
				"</submit-multiple-transactions> \n" +
				"</gate> ";

		Element eTrans = invokeBasicWS(xmlSubmitTransIngate);

		Element eSubmitTransactionResponse = eTrans.getChild("submit-multiple-transactions-response");
		assertNotNull("submit-multiple-transactions-response", eSubmitTransactionResponse);
			Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> transactions = eTransactions.getChildren("truck-transaction");
		assertEquals("Transaction count", 1, transactions.size());
		Element eTransaction = transactions.get(0);
		// The transaction is expected to be held in TROUBLE, not rejected outright.
		assertAttributeEquals(eTransaction, "status", "TROUBLE");
		Element eMsgs = eTransaction.getChild("messages");
		assertNotNull("<messages>", eMsgs);
		List<Element> errmsgs = eMsgs.getChildren("message");
		boolean invalidPlacardsPresent = false;
		// The flag is set when any message carries the obsolete-type key as its message-id.
		for (Element errMsg : errmsgs) {
			if ((ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey().equals(errMsg.getAttributeValue("message-id")))){
				invalidPlacardsPresent = true;
			}
		}
		assertTrue("Expected message " + ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey(), invalidPlacardsPresent);

		String processTruckXML = "<gate>" +
				"<process-truck>" +
				"<gate-id>GWS</gate-id>" +
				"<stage-id>Ingate</stage-id>" +
				"<truck license-nbr=\"" + trkLicenseNbr + "\"/>" +
				"<equipment>" +
				"<container eqid=\""+ctr+"\" type=\"9988\" />" +
				"</equipment>" +
				"<timestamp>2011-01-25T10:25:12</timestamp>" +
				"</process-truck>" +
				"</gate>";

		//command to show truck at gate
		Element eResponse = invokeBasicWS(processTruckXML);
		
		//process response
		Element eProcessTruckResponse = eResponse.getChild("process-truck-response");
		assertNotNull("process-truck-response", eProcessTruckResponse);

			Element eTruckTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
			List<Element> truckTransactions = eTruckTransactions.getChildren("truck-transaction");

		assertEquals("Transaction count", 1, truckTransactions.size());
		Element eTruckTransaction = truckTransactions.get(0);
		assertAttributeEquals(eTruckTransaction, "status", "TROUBLE");
		Element eMessage = eTruckTransaction.getChild("messages");
		assertNotNull("<messages>", eMessage);
		List<Element> errMessages = eMessage.getChildren("message");
			boolean invalidPlacardsPresents = false;
			for (Element errMsg : errMessages) {
				if ((ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey().equals(errMsg.getAttributeValue("message-id")))){
					invalidPlacardsPresents = true;
				}
			}
			assertTrue("Expected message " + ArgoPropertyKeys.EQUIPTYPE_IS_OBSOLETE.getKey(), invalidPlacardsPresents);

	}

	/**
	 * Verify reefer details in process truck response
	 */
	public void testProcessTruckReponseForReeferDetails() throws BizViolation {

		final Long 				testKey				 = getTestKey(77);
		final String			ctrId   = "IMRN0000005";
		final String 			sTestKey			 = "" + testKey;

		final Long[]			tranGkeys			 = new Long[1];
		final Long[]			ufvGkey				 = new Long[] {null};
		final LineOperator[] 	line 				 = new LineOperator[]{ null };
		final String 			truckId 			 = "12324";
		final UnitFacilityVisit[]		 ufv		 = new UnitFacilityVisit[] {null};

		// Each cleanup runs in its own session before any setup.
		sessionForYard1111().invokeRunnable(() -> clearExistingTransactions ("IMRN0000005"));
		sessionForYard1111().invokeRunnable(() -> clearExistingTruckVisit("12324"));

		sessionForYard1111().invokeRunnable(() -> {
			line[0]		= LineOperator.findOrCreateLineOperator(getLineId(testKey));
			EquipType.findOrCreateEquipType("4230");

		});
		sessionForYard1111().invokeRunnable(() -> {
			TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany("ACME");
			Truck.findOrCreate("12324", "12324", tc, null, false);
		});

		sessionForYard1111().invokeRunnable(() -> {
			final UnitManager unitMgr = (UnitManager)Roastery.getBean("unitManager");

			try 	{
				final Container ctr = findOrCreateTestContainer(ctrId, "4230");

				// The unit is a preadvised FCL export that arrives on the generic truck visit and
				// leaves on the generic vessel visit.
				ufv[0] = unitMgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(),
						ctrId,
						ctr.getEqEquipType(),
						UnitCategoryEnum.EXPORT,
						FreightKindEnum.FCL,
						line[0],
						CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
						CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()),
						DataSourceEnum.TESTING,
						"gatewebsrv unit test data");

				Unit unit = ufv[0].getUfvUnit();
				// Goods are ensured and reefer requirements are created only if absent, so an
				// existing requirement object is updated in place, not replaced.
				GoodsBase goods = unit.ensureGoods();
				ReeferRqmnts reeferRqmnts = goods.getGdsReeferRqmnts();
				if (reeferRqmnts == null) {
					reeferRqmnts = new ReeferRqmnts();
					goods.setGdsReeferRqmnts(reeferRqmnts);
				}
				// Example values are 1 C required, a range from -1 C to 1 C, 10% humidity and a
				// vent of 10 in percentage units. The response must carry each of these.
				reeferRqmnts.setRfreqTempRequiredC(1d);
				reeferRqmnts.setRfreqTempLimitMaxC(1d);
				reeferRqmnts.setRfreqTempLimitMinC(-1d);
				reeferRqmnts.setRfreqHumidityPct(10d);
				reeferRqmnts.setRfreqVentRequired(10d);
				reeferRqmnts.setRfreqVentUnit(VentUnitEnum.PERCENTAGE);

				// Adds the ReadReeferDetails task to the GWS ingate stage for RE transactions
				// before the truck is processed.
				RoadTestUtils.includeTask(Gate.findGateById("GWS"), false, "ingate", TranSubTypeEnum.RE, "ReadReeferDetails", (String[][]) null);

			}
			catch (Exception e) {
				// Any setup exception fails the test with its full stack trace.
				fail(ExceptionUtils.getFullStackTrace(e));
			}
		});

		//stage in gate
		String processTruckXML = "<gate>\n" +
				"<process-truck scan-status=\"0\" scan-set-id=\"9234\" do-stage-done=\"false\" >\n" +
				"    <gate-id>GWS</gate-id>\n" +
				"    <stage-id>Ingate</stage-id>\n" +
				"    <lane-id></lane-id>\n" +
				"    <truck id=\"12324\"/>" +
				"    <truck-visit gos-tv-key=\"114098\" />\n" +
				"    <equipment>"+
				"       <container eqid=\"IMRN0000005\"/>"+
				"    </equipment>"+
				"<timestamp>2019-11-24T22:50:22</timestamp>\n" +
				"</process-truck>\n" +
				"</gate>";
		// do-stage-done is false, so this call returns the response without closing the Ingate
		// stage.
		Element eResponse = invokeBasicWS(processTruckXML);
		assertEquals("gate-response", eResponse.getName());

		Element eprocessTruckResponse = eResponse.getChild("process-truck-response");
		Namespace ns = eprocessTruckResponse.getNamespace();
		assertNotNull("<process-truck-response>", eprocessTruckResponse);

		Element eTruckTransactions = eprocessTruckResponse.getChild("truck-transactions");
		Element eTruckTransaction = eTruckTransactions.getChild("truck-transaction");
		Element eContainer = eTruckTransaction.getChild("container");

		// Asserting Reefer Details
		Element eReeferDetails = eContainer.getChild("reefer-details");

		// Each reefer field must be present in the response; the values themselves are not
		// compared.
		assertNotNull("Temp Required", eReeferDetails.getChild("temp-required").getValue());
		assertNotNull("Temp Max", eReeferDetails.getChild("temp-max").getValue());
		assertNotNull("Temp Min", eReeferDetails.getChild("temp-min").getValue());
		assertNotNull("Humidity Required", eReeferDetails.getChild("humidity-required").getValue());

		Element ventDetailsElement = eReeferDetails.getChild("vent-details");
		assertNotNull("Vent Required", ventDetailsElement.getChild("vent-required").getValue());
		// The vent unit comes back as an attribute of vent-details, not as a child element.
		assertNotNull("Vent Unit", ventDetailsElement.getAttribute("unit"));

	}


	private static final Logger LOGGER = Logger.getLogger(GateWebserviceSaTestSuite.class);
}
