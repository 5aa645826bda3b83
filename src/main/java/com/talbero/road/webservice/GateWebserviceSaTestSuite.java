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
}
