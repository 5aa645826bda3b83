/*
 * Supports gate web-service tests. Setup applies the subclass configuration and builds the shared
 * fixtures: sample request sets read from an XML resource, scope ids, appointment rules and slots,
 * the gate with its cached configuration, and document types. A test pulls request XML out of a
 * sample set by set id and message id and sends it through the Argo web-service facade. It then
 * asserts on the returned gate-response element and its messages. Helpers create the domain data
 * that requests refer to, such as yard units, bookings, preadvised containers and truck visits.
 * Subclasses supply the configuration, the gate, the appointment slots and the expected stage ids.
 */
package com.talbero.road.webservice;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.argo.util.XmlUtil;
import com.talbero.argo.webservice.ArgoWebServicesFacade;
import com.talbero.argo.webservice.IArgoWebService;
import com.talbero.argo.webservice.types.v1_0.GenericInvokeResponseWsType;
import com.talbero.argo.webservice.types.v1_0.MessageType;
import com.talbero.argo.webservice.types.v1_0.ResponseType;
import com.talbero.argo.webservice.types.v1_0.ScopeCoordinateIdsWsType;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.community.bento.BentoNode;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.moves.MockEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.apihandler.GateApiXmlUtil;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointmentQuotaRule;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.PickupAssignmentEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.RoadTestConstants;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jetbrains.annotations.Nullable;
import org.springframework.core.NestedRuntimeException;
import org.springframework.util.StringUtils;

/**
 * TestCase with convenience methods for gate web service tests.
 *
 */
public abstract class BaseGateWebservice2TestCase  extends BaseRoadTestCase implements  RoadTestConstants, GateConfigurationParameterConstants {

    /** Test Sets available in setUp() */
    private List<Element> _messageSetList;

    /** What gate will be used for these tests */
    protected Gate _gate;


    /**
     * @param inS
     */
    public BaseGateWebservice2TestCase(String inS) {
        // Only passes the test name up; all fixture work happens in setUp and roadSetUp.
        super(inS);
    }

    /**
     * The base setup is called before roadSetUp, and both receive the same user context.
     */
    @Override
    protected void setUp(UserContext inUser) throws Exception {
        super.setUp(inUser);
        roadSetUp(inUser);
    }

    /**
     * Initialize the road side of this test. Called from setUp(UserContext).
     *
     * @param inUser user to run the tests
     * @throws BizViolation
     */
    @Override
    protected void roadSetUp(UserContext inUser)  throws BizViolation {
        // After the base road setup the steps below run in a fixed order. Configuration, Groovy
        // and code extensions are loaded before any session is opened. Everything from
        // startHibernateWithUser up to endHibernate then runs in one session.
        super.roadSetUp(inUser);

        // Stage 1: Configure
        // Create/change configuration.
        configSettings();
        // loadGroovy and loadCodeExtensions are no-ops here; subclasses override them, and they
        // run before the session below is opened.
        loadGroovy();
        loadCodeExtensions();
        startHibernateWithUser(getUserContext());
        try {

            // Stage 2: Create various stuff usually needed for all tests
            createMessageSet();
            // _scopeIds is read from the thread's user context and is later passed as the scope
            // argument of every gate request helper in this class.
            _scopeIds = getScopeCoordinateIds(ContextHelper.getThreadUserContext());
            // Appointment rules and slots are created after the scope ids and before the gate; the
            // default helpers below use the thread facility's time zone.
            createAppointmentTimeSlots();

            // Stage 3: Create a gate matching the configuration
            createGate();
            createDocumentTypes();
            // _config stays unset when a subclass creates no gate, so validateStageCount and
            // validateYardStage can only be used after createGate has assigned _gate.
            if (_gate != null) {
                _config = GateConfigFactory.getGateConfiguration(_gate, false, true);
            }

        } catch (BizFailure bfe) {
            throw bfe;
        } catch (Exception e) {
            failOnException(e);
		} // endTry

        endHibernate();
    }

    /**
     * Create List of message Sets defined in the xml resource referenced by <code>getApiMessagesFilename()</code>
     * Path should be the classpath to the xml.
     *
     */
    protected void createMessageSet() {
        // The list is rebuilt on every setup, so sets never carry over between tests. With no
        // filename it stays empty, and every later lookup by set id fails its not-found assertion.
        _messageSetList = new ArrayList<Element>();

        if (getApiMessagesFilename() != null) {
            Document dMessages = XmlUtil.load(getApiMessagesFilename());
            if (dMessages != null) {
                Element eRoot = dMessages.getRootElement();
                // Only direct sample-set children of the root are kept. Each is later matched on
                // its id attribute and read through its sample children.
                _messageSetList.addAll(eRoot.getChildren("sample-set"));

            } else {
                // A filename that is given but cannot be loaded fails the setup immediately rather
                // than leaving an empty list.
                fail("Unable to load file: " + getApiMessagesFilename());
            } // endIf
        } // endIf
    }


    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // JUnit's no-argument setUp runs every test as the admin user scoped to yard YRD1111.
        setUp(getAdminUserContextAtYrd1111());
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // Code extensions are cleared after the base teardown; the default clear is a no-op for
        // subclasses to override.
        super.tearDown();
        clearCodeExtensions();
    }

    /**
     * Validate the stage count and the basic yard stage.
     */
    public void basicConfigurationValidation() {

        try {
            // Assertion failures are Errors and pass straight through this catch; only exceptions
            // are turned into a failure that carries their stack trace.
            validateStageCount();
            // The yard stage is checked with an empty allowStageId and allowAnyStage false.
            validateYardStage("", false);
        } catch (Exception e) {
            fail(ExceptionUtils.getStackTrace(e));
        } // endTry

    }



    /**
     * Validate that the correct number of stages are defined
     */
    public void validateStageCount() {
        // Stages are compared position by position with the subclass list, so both count and order
        // matter. For example, expected ids [a, b] against a configuration holding b then a fail
        // at index 0 with expected a and actual b.
        List<String> expectedStageIds = getExpectedStageIds();

                       List<CachedGateStage> stages = _config.getAllStages();
        assertNotNull(stages);
        assertEquals("nbr of stages", expectedStageIds.size(), stages.size());

        for (int i = 0; i < expectedStageIds.size(); i++) {
            assertEquals(expectedStageIds.get(i), stages.get(i).getId());
        } // endFor

    }

    /**
     * Assert that the basic yard stage is defined (using defaults) The basic stage is named "yard".<br>
     *
     * @param inAllowStageId is comma separated list of stageIds
     * @param inAllowAnyStage
     */
    protected void validateYardStage(String inAllowStageId, boolean inAllowAnyStage) {

        // When no stage has id "yard" nothing is asserted. The stage's own order is passed as the
        // expected order, so order cannot fail here. The fixed expectations are: check-if-all-done
        // true, leg "out", no pickup assignment, no barrier opening on trouble, not auto, not an
        // appointment stage.
        CachedGateStage yardStage = _config.getStage("yard");
        if (yardStage != null) {
            validateStage(yardStage, "yard", true, "out", yardStage.getOrder(), null, false, false, inAllowStageId,
                    inAllowAnyStage, false, true);
        } // endIf

    }

    /**
     * Solely responsible for returning a list of stageIds by order the are defined on the subclasses type of gate
     * (Yard, BasicGate, RailGate, etc)
     */
    protected abstract List<String> getExpectedStageIds();

    /**
     * Find and retrive the Elements that are Actual Messages
     * @param inSetId
     * @return
     */
    protected List<Element> getMessages(String inSetId) {
        // All sets are scanned without stopping, so if two sets share an id the later one is used.
        // A missing id fails the test instead of returning null.
        Element eMessageSet = null;
        for (Element eSet : _messageSetList) {
            if (inSetId.equals(eSet.getAttributeValue("id"))) {
                eMessageSet = eSet;
            }
        }
        assertNotNull("Message set " + inSetId + " not found", eMessageSet);
        // Samples come back in document order; pregateEmpties relies on that order to pick the
        // create, transaction and stage-done requests.
        return eMessageSet.getChildren("sample");
    }

    /**
     *
     * Find and retrieve the Message's Text
     *
     * @param inTestKey  The test Id to read (Ex. 23011)
     * @param inMessageId
     * @return
     */
    protected String getMessageXml(final Long inTestKey, final String inMessageId) {
        // The numeric test key becomes the set id as its decimal string; for example, key 23011
        // looks up set "23011".
        String setId = String.valueOf(inTestKey);
        return getMessageXml(setId, inMessageId);
    }

    /**
     * Find and retrieve the Message's Text
     *
     * @param inSetId
     * @param inMessageId
     * @return
     */
    protected String getMessageXml(String inSetId, String inMessageId) {
        // Set lookup works the same way as in getMessages: the last set with a matching id wins,
        // and none fails the test.
        Element eMessageSet = null;
        for (Element eSet : _messageSetList) {
            if (inSetId.equals(eSet.getAttributeValue("id"))) {
                eMessageSet = eSet;
            } // endIf
        } // endFor
        assertNotNull("Message set " + inSetId + " not found", eMessageSet);

        String xml = null;
        // Samples are matched on their id attribute in the sample's own namespace; the last
        // matching sample wins, and its text content is the request XML.
        for (Element eMessage : (java.util.List<Element>) eMessageSet.getChildren("sample")) {
            if (inMessageId.equals(XmlUtil.getAttributeStringValue(eMessage, "id", eMessage.getNamespace()))) {
                xml = eMessage.getText();
            } // endIf
        } // endFor
        // An unknown message id fails the test naming both ids rather than returning null to the
        // caller.
        assertNotNull("Message id=\"" + inMessageId + "\" not found in set " + inSetId, xml);
        return xml;
    }

    /**
     * Assert basic stage attribute values are correct To validate that pickupAssignent is NONE on the stages, pass the
     * inPickupAssignment as NONE and pass in true for inIsAutoStage param To validate that pickupAssignment is not on
     * the stage, pass inPickupAssignment as NONE and pass in false for inIsAutoStage param
     *
     * @param inStage
     * @param inId
     * @param inCheckIfAllDone
     * @param inLeg
     * @param inOrder
     * @param inPickupAssignment
     * @param inOpenBarrierOnTrouble
     * @param inIsAutoStage
     * @param inAllowStageId
     * @param inAllowAnyStage
     * @param inIsAppointmentStage
     * @param inDetectMoveCompletion
     */
    protected void validateStage(CachedGateStage inStage, String inId, boolean inCheckIfAllDone, String inLeg,
                                 Long inOrder, @Nullable PickupAssignmentEnum inPickupAssignment, boolean inOpenBarrierOnTrouble,
                                 boolean inIsAutoStage, String inAllowStageId, boolean inAllowAnyStage,
                                 boolean inIsAppointmentStage, boolean inDetectMoveCompletion) {
        // Each assertion message is prefixed with the stage id, so a failure shows which stage and
        // which property differ.
        assertEquals(inId, inStage.getId());
        assertEquals(inId + " checkIfAllDone", inCheckIfAllDone, inStage.getCheckIfAllDone());
        assertEquals(inId + " leg", inLeg, inStage.getLeg());
        assertEquals(inId + " order", inOrder, inStage.getOrder());
        // A concrete expectation other than NONE must equal the stage's stored key. A null or NONE
        // expectation passes when the stage value is empty or NONE's key and fails on any other
        // key. For example, expecting null while the stage holds some other key reaches the fail
        // below.
        if (inPickupAssignment != null && !PickupAssignmentEnum.NONE.equals(inPickupAssignment)) {
            assertEquals(inId + " pickupAssignment", inPickupAssignment.getKey(), inStage.getPickupAssignment());

        } else if (StringUtils.hasLength(inStage.getPickupAssignment())
                && !PickupAssignmentEnum.NONE.getKey().equals(inStage.getPickupAssignment())) {
            fail("Stage pickup assignment is " + inStage.getPickupAssignment() + " expected null or NONE");
        } // endIf


        assertEquals(inId + " openBarrierOnTrouble", inOpenBarrierOnTrouble, inStage.openBarrierOnTrouble());
        assertEquals(inId + " isAutoStage", inIsAutoStage, inStage.isAutoStage());
        assertEquals(inId + " allowStageId", inAllowStageId, inStage.getAllowStageId());
        assertEquals(inId + " allowAnyStage", inAllowAnyStage, inStage.getAllowAnyStage());
        assertEquals(inId + " isAppointmentStage", inIsAppointmentStage, inStage.isAppointmentStage());
        // A stage is never expected to be a trouble stage here, whatever the arguments say.
        assertFalse(inId + " isTrouble", inStage.isTrouble());

    }

    /**
     *
     * @param inEMessage
     * @return
     */
    protected String getMessageText(Element inEMessage) {
        // Reads the message-text attribute in the element's own namespace; the result is null when
        // the attribute is absent.
        return XmlUtil.getAttributeStringValue(inEMessage, "message-text", inEMessage.getNamespace());
    }


    /**
     * return the <message> element in inElement's <messages> element.  Return null if not found.
     @param inElement
     @param inMessageKey key of the message to find
     @param inLevel Message level to check.  Can be null to not check
     @return the message element found
     */
    @Nullable
    protected Element getMessageElement(Element inElement, PropertyKey inMessageKey, MessageLevel inLevel) {
        // Matching uses the property key's string key, compared with each message's message-id
        // attribute.
        String requiredMsgId = inMessageKey.getKey();

        Namespace ns = inElement.getNamespace();
        Element eMessages = inElement.getChild("messages", ns);
        // A missing messages element fails the test outright. Null is returned only when messages
        // exists but no entry matches.
        assertNotNull("<" + inElement.getName() + "> contains no <messages> element\n" + XmlUtil.toString(inElement, true), eMessages);

        Element eRequiredMessage = null;
        Iterator<Element> itr = eMessages.getChildren("message", ns).iterator();
        // The loop stops at the first match. A non-null level must also equal the message-severity
        // attribute by level name, while a null level accepts any severity.
        while (itr.hasNext() && eRequiredMessage == null) {
            Element eMessage = itr.next();
            String msgId = XmlUtil.getAttributeStringValue(eMessage, "message-id", ns);
            if (requiredMsgId.equals(msgId) && (inLevel == null || inLevel.getName().equals(XmlUtil.getAttributeStringValue(eMessage, "message-severity", ns)))) {
                eRequiredMessage = eMessage;
            }
        }
        return eRequiredMessage;
    }

    /**
         * Assert elements <actions> element has proper content.
         @param inElement
         @param inOverallTrkactId
         @param inTrkactIds list of trkact Ids corresponding to the <action> element in the elements's <actions> element.
         */
    protected void assertHasActions(Element inElement, String inOverallTrkactId, String[] inTrkactIds) {
        // Together the two loops require that the response's action ids and the expected ids
        // contain each other. Order and repetition don't matter: expected {A, B} passes for
        // actions B, A, A but fails for A alone or for A, B, C.
        List<String> expectedTrkactIds = Arrays.asList(inTrkactIds);
        List<String> actualTrkactIds = new ArrayList<String>();
        Namespace ns = inElement.getNamespace();
        Element eActions = inElement.getChild("actions", ns);
        assertNotNull("Missing <actions> element", eActions);
        // JDOM returns null for a missing attribute, so a null expected overall id passes only
        // when overall-id is absent.
        assertEquals("overall-id", inOverallTrkactId, eActions.getAttributeValue("overall-id"));
        List<Element> actions = eActions.getChildren("action", ns);
        for (Element eAction : actions) {
            String trkactId = eAction.getAttributeValue("id");
            actualTrkactIds.add(trkactId);
            assertTrue("Unexpected action " + trkactId + " in response", expectedTrkactIds.contains(trkactId));
        }
        for (String trkactId : expectedTrkactIds) {
            assertTrue("Expected action " + trkactId + " not found in response", actualTrkactIds.contains(trkactId));
        }
    }

    /**
     * Assert a message containing inMessagekey is found in inElement's messages element
     *
     * @param inElement
     * @param inMessageKey
     */
    protected void assertHasMessage(Element inElement, PropertyKey inMessageKey, MessageLevel inLevel) {
        // Delegates with no request text, so a failure shows only the response.
        assertHasMessage(null, inElement, inMessageKey, inLevel);
    } // end assertHasMessage

    /**
     * Assert a message containing inMessagekey is found in inElement's messages element
     *
     * @param inReqString
     * @param inRespElement
     * @param inMessageKey
     */
    protected void assertHasMessage(String inReqString, Element inRespElement, PropertyKey inMessageKey, MessageLevel inLevel) {

        // getMessageElement already fails when the messages element is missing, so a null here
        // means only that no message matched.
        Element eMessage = getMessageElement(inRespElement, inMessageKey, inLevel);

        StringBuilder sb = new StringBuilder();

        // The failure text is built before the check and shows "?" when no level was given,
        // followed by the pretty-printed response.
        sb.append("Missing expected message " + inMessageKey.getKey() + " (" + (inLevel != null ? inLevel.getName() : "?") + ")\n " +
                  XmlUtil.toString(inRespElement, true));
        if (inReqString != null) {
            sb.append("\nagainst request \n" + inReqString);
        }

        assertTrue(sb.toString(), eMessage != null);
    } // end assertHasMessage

    /**
     * Assert inElement has exactly inExpectedCount <message> elements in its <messages> element
     *
     * @param inElement
     * @param inExpectedCount
     */
    protected void assertMessageCount(Element inElement, int inExpectedCount) {

        // For a positive count the messages element must exist. For zero or a negative count, a
        // missing messages element passes and an existing one must hold no message children.
        Namespace ns = inElement.getNamespace();
        Element eMessages = inElement.getChild("messages", ns);
        if (inExpectedCount > 0) {
            assertNotNull("<" + inElement.getName() + "> contains no <messages> element", eMessages);
            assertEquals("Message Count", inExpectedCount, eMessages.getChildren("message", ns).size());
        } else if (eMessages != null) {
            assertEquals("Message Count", 0, eMessages.getChildren("message", ns).size());
        }

    }

    /**
     * Assert inElement has exactly inExpectedCount <message> elements in its <messages> element of type inMsgKey
     *
     * @param inElement
     * @param inExpectedCount
     * @param inMsgKey
     */
    protected void assertMessageCount(Element inElement, PropertyKey inMsgKey, int inExpectedCount) {

        Namespace ns = inElement.getNamespace();
        Element eMessages = inElement.getChild("messages", ns);

        if (inExpectedCount > 0) {
            assertNotNull("<" + inElement.getName() + "> contains no <messages> element", eMessages);

            // Only messages whose message-id equals the key are counted; other messages in the
            // same element are ignored.
            int msgCount = getMessageCount(eMessages, inMsgKey);
            assertEquals("Message Count", inExpectedCount, msgCount);

        } else if (eMessages != null) {
            // With zero expected, messages of other keys may still be present; only this key must
            // be absent.
            assertEquals("Message Count", 0, getMessageCount(eMessages, inMsgKey));
        }

    }

    /**
     * Get the number of <message> elements in the passed in the <messages> element
     *
     * @param inEMessages
     * @param inMsgKey  If non-null, count only messages of the matching type; Otherwise, count all.
     * @return
     */
    private int getMessageCount(Element inEMessages, PropertyKey inMsgKey) {
        // With a key, only messages whose message-id equals the key's string are counted; with
        // null, every message child counts. For example, three messages of which two carry the key
        // give 2 with the key and 3 without.
        int msgCount = 0;
        Namespace ns = inEMessages.getNamespace();

        if (inMsgKey != null) {

            for (Element eMessage : (java.util.List<Element>) inEMessages.getChildren("message", ns)) {
                String msgKey = XmlUtil.getAttributeStringValue(eMessage, "message-id", ns);
                if (inMsgKey.getKey().equals(msgKey)) {
                    msgCount++;
                }

            }

        } else {
            msgCount = inEMessages.getChildren("message", ns).size();
        }

        return msgCount;

    }

    /**
     * Fails when there is any error message
     */
    protected void failOnError() {

                                                                      // Messages are translated with the thread user's
                                                                      // translation context, using each message's key and
                                                                      // parameters.
                                                                      ITranslationContext translator =
                TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());
        // Only SEVERE entries from RoadBizUtil's message collector are considered; warnings never
        // fail the test here.
        List errors = RoadBizUtil.getMessageCollector().getMessages(MessageLevel.SEVERE);

        StringBuffer msgs = null;
        for (Iterator itr = errors.iterator(); itr.hasNext(); ) {
            MetafieldUserMessage msg = (MetafieldUserMessage) itr.next();
            String text = translator.getMessageTranslator().getMessage(msg.getMessageKey(), msg.getParms());
            // msgs stays null until the first error, so no errors means no failure; several errors
            // are joined with newlines into one failure text.
            if (msgs == null) {
                msgs = new StringBuffer(text);

            } else {
                msgs.append('\n').append(text);
            }
        }
        if (msgs != null) {
            fail(msgs.toString());
        }
    }

    /**
     * Fails with the full stack trace of the exception; for a NestedRuntimeException the stack trace of its cause is used.
     */
    protected void failOnException(Exception inException) {

        // For a Spring NestedRuntimeException the cause's full stack trace is reported instead of
        // the wrapper's.
        if (inException instanceof NestedRuntimeException) {
            fail(ExceptionUtils.getFullStackTrace(inException.getCause()));
        } else {
            fail(ExceptionUtils.getFullStackTrace(inException));
        }

    }

    /**
     * Invokes the ArgosWebservicesFacade.basicInvoke with the request xml and verifies the status code.  Gate Responses
     * are validated against the GateWebserviceResponse.xsd.
     * @param inUserContext
     * @param inScope
     * @param inRequestXml
     * @return the gate-response element
     */
    public Element invokeBasicWSOk(final UserContext inUserContext, final String inScope, final String inRequestXml) {
       // Routes through the deprecated boolean overload with success expected, which means no
       // level ceiling, so the status must be 0, and the response is schema validated.
       return invokeBasicWS(inUserContext, inScope, inRequestXml, true, null);
    }
    /**
     * Invokes the ArgosWebservicesFacade.basicInvoke with the request xml and verifies the status code.  Gate Responses
     * are validated against the GateWebserviceResponse.xsd.
     * @param inUserContext
     * @param inScope
     * @param inRequestXml
     * @param inMaxMsgLevel  The highest response status allowed; null means OK only.
     * @param inExpectedMsgs A list of error messages which are expected (if we're expecting to fail).
     * @return the gate-response element
     */
    public Element invokeBasicWS(final UserContext inUserContext, final String inScope, final String inRequestXml, final MessageLevel inMaxMsgLevel, final PropertyKey[] inExpectedMsgs) {
        // Responses are validated by default; pass false to the six-argument form to skip the
        // schema check.
        return invokeBasicWS(inUserContext, inScope, inRequestXml, inMaxMsgLevel, inExpectedMsgs, true);
    }

    /**
     * Invokes the ArgosWebservicesFacade.basicInvoke with the request xml and verifies the status code.
     * @param inUserContext
     * @param inScope
     * @param inRequestXml
     * @param inMaxMsgLevel  The highest response status allowed; null means OK only.
     * @param inExpectedMsgs A list of error messages which are expected (if we're expecting to fail).
     * @param inValidateResponse set true if response needs to be validated
     *
     * @return the gate-response element
     */
    public Element invokeBasicWS(final UserContext inUserContext, final String inScope, final String inRequestXml, final MessageLevel inMaxMsgLevel, final PropertyKey[] inExpectedMsgs, boolean inValidateResponse) {

        Element eGateResponse;
        // A new facade is built for each call with the given user context; basicInvoke takes the
        // scope as a plain string.
        IArgoWebService ws = new ArgoWebServicesFacade(inUserContext);
        String xmlResponse = ws.basicInvoke(inScope, inRequestXml);
        // The raw response must parse; a null document fails before any other check.
        Document dResponse = XmlUtil.parse(xmlResponse);
        assertNotNull(dResponse);
        // Request and pretty-printed response are logged only at debug level.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(String.format("XML-request sent:\n%s\nXml-response recv:\n\n%s",inRequestXml, XmlUtil.toString(dResponse, true)));
        }
        Element eResponseRoot = dResponse.getRootElement();

        // status is read as an integer from the root; status-id is optional and only used in the
        // failure text.
        int status = XmlUtil.getAttributeIntegerValue(eResponseRoot, "status", eResponseRoot.getNamespace());
        String statusId = XmlUtil.getAttributeStringValue(eResponseRoot, "status-id", eResponseRoot.getNamespace());

        // The <gate-response> child of the <argo-response>
        eGateResponse = eResponseRoot.getChild("gate-response", XmlUtil.ARGO_NAMESPACE);

        // With a null ceiling the limit is 0, so only status 0 passes. With MessageLevel.SEVERE
        // the limit is SEVERE's numeric value, so any status up to it passes.
        int maxErrorValue = (inMaxMsgLevel != null ? inMaxMsgLevel.getValue() : 0);
        assertTrue("Response status = " + (statusId != null ? statusId : status) + " (max = "+(inMaxMsgLevel != null ? inMaxMsgLevel.getName() : "OK")+ ")", status <= maxErrorValue);

        // Verify the expected errors are present
        if (inExpectedMsgs != null) {
            // Expected messages are searched on the root element, the one holding the messages,
            // and always at SEVERE, so a warning with the same key does not satisfy them.
            for (PropertyKey msgKey : inExpectedMsgs) {
                assertHasMessage(inRequestXml, eResponseRoot, msgKey, MessageLevel.SEVERE);
            }
        }

        // Schema validation runs only when the status is no worse than WARNING and validation is
        // requested. The element returned then belongs to a freshly parsed document and has no
        // parent. Otherwise the original gate-response, still a child of argo-response, is
        // returned.
        if (status <= MessageLevel.WARNING.getValue() && inValidateResponse) {
            // Validate that the response is reasonable. This is not so much a test of the gate as of our documentation and
            // generation of the response XML document.  The response xml is validated against
            // the GateWebserviceResponse.xsd.
            Element eValidatedGateResponse =  parseResponse(XmlUtil.toString(eGateResponse, true));
            return eValidatedGateResponse;
        }
        return eGateResponse;
    }


    /**
     * @deprecated Use {@link #invokeBasicWS(UserContext, String, String, MessageLevel, PropertyKey[])}
     */
    @Deprecated
    public Element invokeBasicWS(final UserContext inUserContext, final String inScope, final String inRequestXml, final boolean inExpectSuccess, final PropertyKey ... inExpectedErrors) {
        // Pass as much of our behavior to the new method.
        if (inExpectSuccess) {
            // Expecting success means no ceiling (status 0 only); expecting failure allows any
            // status up to SEVERE. Expected errors are passed on either way, and a null array
            // skips the message checks.
            return invokeBasicWS(inUserContext, inScope, inRequestXml, null, inExpectedErrors);
        } else {
            return invokeBasicWS(inUserContext, inScope, inRequestXml, MessageLevel.SEVERE, inExpectedErrors);
        }
    }

    /**
     * Contains logic to parse a string that represents an XML response and converts it to a Element object.  Default behavior
     * is to schema validate through {@link XmlUtil#parse(String, String, org.jdom.Namespace)}.
     * @param inXmlResponse
     * @return
     */
    public Element parseResponse(String inXmlResponse) {
        // The single-argument form always validates against the schema.
        return parseResponse(inXmlResponse, true);
    }

    public Element parseResponse(String inXmlResponse, boolean inSchemaValidation) {

        // A null response string fails here; invalid XML or a schema violation fails with the XML
        // and the parser's stack trace.
        assertNotNull(inXmlResponse);
        Document doc = null;
        try {
            if (inSchemaValidation) {
                // The schema GateWebserviceResponse.xsd is located on the classpath and applied
                // with the Argo namespace.
                String schemaPath = XmlUtil.getSchemaFromClasspath("GateWebserviceResponse.xsd");
                doc = XmlUtil.parse(inXmlResponse, schemaPath, XmlUtil.ARGO_NAMESPACE);
            } else {
                doc = XmlUtil.parse(inXmlResponse);
            }
        } catch (JDOMException jdome) {
            fail("\n" + inXmlResponse + "\n\n" + ExceptionUtils.getStackTrace(jdome));
        }
        assertNotNull(doc);
        return doc.getRootElement();

    }

    /**
     * Returns a map of the attribute elements of inElement.
     *
     * @param inElement
     * @return
     */
    protected Map<String, String> getAttributeMap(Element inElement) {
        // Keys are attribute local names without namespace; if two attributes share a local name
        // in different namespaces, the later one in the list overwrites the earlier.
        Map<String, String> attributeMap = new HashMap<String, String>();

        for (Attribute attribute : (java.util.List<Attribute>) inElement.getAttributes()) {
            attributeMap.put(attribute.getName(), attribute.getValue());
        } // endFor

        return attributeMap;
    }

    @Nullable
    protected String get1stMessage(ResponseType inResponse) {
        // Returns the first collected message's text, or null when the collector holds no messages
        // or a null array.
        MessageType[] msgs = inResponse.getMessageCollector().getMessages();
        return (msgs != null && msgs.length > 0 ? msgs[0].getMessage() : null);
    }

    /**
     * Fixed operator, complex, facility and yard ids used by invokeArgoWS, unlike gate requests,
     * which pass _scopeIds.
     */
    public static ScopeCoordinateIdsWsType getScopeCoordinates() {
        ScopeCoordinateIdsWsType scopeCoordinates = new ScopeCoordinateIdsWsType();
        scopeCoordinates.setOperatorId("OPR1");
        scopeCoordinates.setComplexId("CPX11");
        scopeCoordinates.setFacilityId("FCY111");
        scopeCoordinates.setYardId("YRD1111");
        return scopeCoordinates;
    }

    @Override
    public UserContext getAdminUserContextAtYrd1111() {
        // Test scopes are initialized and a session is opened as the global user before the test
        // user "agwtest" is found or created.
        initializeTestScopes();
        startHibernateWithGlobalUser();
        ArgoUser user = ArgoUser.findOrCreateArgoUser("agwtest", "agwtest", "agw", "test");
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider) PortalApplicationContext.getBean("userContextProvider");
        N4EntityScoper scoper = (N4EntityScoper) Roastery.getBeanFactory().getBean("entityScoper");
        // The user context is scoped at YARD level to yard YRD1111, resolved from that yard's gkey
        // through the entity scoper bean.
        ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        UserContext userContext = contextProvider.createUserContext(user.getBuserGkey(), "admin", scopeCoordinates);
        // The session is ended before returning; only the built context object is used afterwards.
        endHibernate();
        return userContext;
    }

    /**
     * Purges any active unit for the container and creates a yard born unit with the given category and freight kind.
     */
    @Nullable
    protected UnitFacilityVisit createYardUnit(String inMethodName, Long inTestKey, String inCtrId, String inCtrType,
                                               UnitCategoryEnum inCategory, FreightKindEnum inFreightKind) {
        UnitFacilityVisit ufv = null;
        // The history label is the class simple name plus the method name, for example
        // "MyGateTest.testPickup", handed to createYardBornUnit together with the test key string.
        String fullMethodName = getClass().getSimpleName() + "." + inMethodName;
        try {
            // Ensures the equipment type exists before the container of that type is found or
            // created below.
            EquipType.findOrCreateEquipType(inCtrType);
            Unit unit = findActiveUnit(inCtrId);
            // Any active unit for the container is purged first, so repeated runs start from one
            // freshly created yard-born unit.
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(inCtrId, inCtrType);
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, String.valueOf(inTestKey), fullMethodName);
            unit = ufv.getUfvUnit();
            // Category and freight kind are applied after creation, overriding whatever the new
            // unit started with.
            unit.updateCategory(inCategory);
            unit.updateFreightKind(inFreightKind);
        } catch (Exception e) {
            failOnException(fullMethodName, e);
        }
        return ufv;
    }

    /**
     * Purges any active unit for the chassis and creates a yard born chassis unit with the given category.
     */
    protected void createYardChassisUnit(String inMethodName, Long inTestKey, String inChsId, UnitCategoryEnum inCategory) {
        String fullMethodName = getClass().getName().substring(getClass().getName().lastIndexOf('.')) + "." + inMethodName;
        try {
            // Any active chassis unit is purged first, so each run creates a fresh yard-born
            // chassis unit for the id.
            Unit unit = findActiveChassisUnit(inChsId);
            if (unit != null) {
                unit.purge();
            }
            Chassis chs = findOrCreateTestChs(inChsId);
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), chs, String.valueOf(inTestKey), fullMethodName);
            unit = ufv.getUfvUnit();
            // Only the category is set; unlike container units, chassis units get no freight kind
            // here.
            unit.updateCategory(inCategory);
        } catch (Exception e) {
            failOnException(fullMethodName, e);
        }
    }

    /**
     * Runs a truck visit through the gate that picks up inPUMCount empties and drops off inDOMCount empties, using the
     * messages of the test set: create-truck-visit, the pickup transactions, the dropoff transactions, then stage-done.
     *
     * @return the truck visit gkey
     */
    protected Long pregateEmpties(Long inTestKey, int inDOMCount, int inPUMCount, String inDOEquipType) throws BizViolation {
        String testId = String.valueOf(inTestKey);
        startHibernateWithUser(getUserContext());
        // The existing truck visit and transactions for this key are cleared first, so the final
        // transaction count reflects this run only.
        clearExistingTruckVisit(inTestKey);
        clearExistingTransactions(inTestKey);
        createEmptiesForPickup(inTestKey, inPUMCount);
        // Pickups use container indexes 1 to inPUMCount and dropoffs continue after them; with 2
        // pickups and 1 dropoff, the dropoff container is index 3. Each dropoff container loses
        // its active unit and gets a recent inspection with inDOEquipType and no notes.
        for (int i = 0; i < inDOMCount; i++) {
            String ctrId = getCtrId(inTestKey, inPUMCount + i + 1);
            clearActiveUnit(ctrId);
            RoadInspection inspection = RoadInspection.findOrCreateRecentInspection(ctrId, null, 0L);
            inspection.setFieldValue(RoadField.INSP_EQTYP_ID, inDOEquipType);
            inspection.setFieldValue(RoadField.INSP_NOTES, null);
        }
        // The bento request log is cleared just before the gate requests are sent.
        MockEcHandler.clearBentoRequestLog();
        // The session is closed before any request is sent and reopened only for the final count
        // check.
        endHibernate();

        // Samples are consumed in order through msgNbr: index 0 creates the visit, then come
        // inPUMCount pickups, then inDOMCount dropoffs, then stage-done. The set therefore needs
        // at least 2 + inPUMCount + inDOMCount samples, for example samples 0 to 4 for 2 and 1.
        List<Element> msgs = getMessages(testId);
        int msgNbr = 0;

        String createTruckVisit = msgs.get(msgNbr++).getText();
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, createTruckVisit);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        // The tv-key from the create response identifies the visit reloaded at the end.
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);

        // Each pickup response must hold exactly one truck transaction in status OK.
        for (int i = 0; i < inPUMCount; i++) {
            String submitTransaction = msgs.get(msgNbr++).getText();
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
            assertEquals("gate-response", eResponse1.getName());
            Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactionElements.size());
            Element eTransaction = transactionElements.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        }

        // Dropoffs are checked the same way as pickups: one transaction per response, each with
        // status OK.
        for (int i = 0; i < inDOMCount; i++) {
            String submitTransaction = msgs.get(msgNbr++).getText();
            Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, submitTransaction);
            assertEquals("gate-response", eResponse1.getName());
            Element eSubmitTransactionResponse = eResponse1.getChild("submit-transaction-response");
            assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
            Namespace ns = eSubmitTransactionResponse.getNamespace();
            Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
            List<Element> transactionElements = eTransactions.getChildren("truck-transaction");
            assertEquals("Transaction element count", 1, transactionElements.size());
            Element eTransaction = transactionElements.get(0);
            assertAttributeEquals(eTransaction, "status", "OK");
            XmlUtil.getAttributeLongValue(eTransaction, "tran-key", ns);
        }

        // After stage-done the visit's status must be OK rather than COMPLETE or TROUBLE.
        String stageDone = msgs.get(msgNbr++).getText();
        Element eResponse1 = invokeBasicWSOk(getUserContext(), _scopeIds, stageDone);
        assertEquals("gate-response", eResponse1.getName());
        Element eStageDoneResponse = eResponse1.getChild("stage-done-response");
        assertNotNull("<stage-done-response>", eStageDoneResponse);
        Element eTruckVisit1 = eStageDoneResponse.getChild("truck-visit");
        assertNotNull("<truck-visit>", eTruckVisit1);
        assertAttributeEquals(eTruckVisit1, "status", "OK");

        startHibernateWithUser(getUserContext());
        // The reloaded visit must hold inDOMCount + inPUMCount transactions; for example 1 dropoff
        // and 2 pickups give 3.
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().get(TruckVisitDetails.class, tvGkey);
        assertEquals("Transaction count", inDOMCount + inPUMCount, tvdtls.getTransactionCount());
        endHibernate();
        return tvGkey;
    }

    /**
     * Creates containers with indexes 1 to inCount of type "2200" as empty storage units, purging
     * any active unit first; this runs in the caller's session.
     */
    private void createEmptiesForPickup(Long inTestKey, int inCount) throws BizViolation {
        for (int i = 1; i <= inCount; i++) {
            String ctrId = getCtrId(inTestKey, i);
            Unit unit = findActiveUnit(ctrId);
            if (unit != null) {
                unit.purge();
            }
            Container ctr = findOrCreateTestContainer(ctrId, "2200");
            UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
            // The history label here is the class simple name alone, taken after the last dot of
            // the full class name.
            UnitFacilityVisit ufv = umgr.createYardBornUnit(ContextHelper.getThreadFacility(), ctr, String.valueOf(inTestKey),
                    getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));
            unit = ufv.getUfvUnit();
            unit.updateCategory(UnitCategoryEnum.STORAGE);
            unit.updateFreightKind(FreightKindEnum.MTY);
        }
    }

    protected static Element getTruckVisitElement(Element inEParent) {
        Namespace ns = inEParent.getNamespace();
        // The child is looked up in the parent's namespace; absence fails the test rather than
        // returning null.
        Element eTruckVisit = inEParent.getChild("truck-visit", ns);
        assertNotNull("<truck-visit> is missing", eTruckVisit);
        return eTruckVisit;
    }

    protected static Element getTruckTransactionsElement(Element inEParent) {
        Namespace ns = inEParent.getNamespace();
        Element eTruckTransactions = inEParent.getChild("truck-transactions", ns);
        assertNotNull("<truck-transactions> is missing", eTruckTransactions);
        return eTruckTransactions;
    }

    protected static Element getTruckTransactionElement(Element inETransactions, int inTranElement) {
        // An empty list fails the test; an index past the end throws IndexOutOfBoundsException
        // from the list.
        List<Element> transactions = inETransactions.getChildren("truck-transaction", inETransactions.getNamespace());
        assertFalse(transactions.isEmpty());
        return transactions.get(inTranElement);
    }

    protected static Long assertAppointmentNbr(Element inEParent) {
        Namespace ns = inEParent.getNamespace();
        Element eAppointmentNbr = inEParent.getChild("appointment-nbr", ns);
        assertNotNull("<appointment-nbr> is missing", eAppointmentNbr);
        // The element text must be a decimal number; other text throws NumberFormatException.
        return Long.valueOf(eAppointmentNbr.getText());
    }

    protected static Element getImportDeliveryOrderElement(Element inEParent) {
        Namespace ns = inEParent.getNamespace();
        Element eIdoNumber = inEParent.getChild("import-delivery-order", ns);
        assertNotNull("IDO is not null", eIdoNumber);
        return eIdoNumber;
    }

    @Override
    protected String getChsId(Long inTestKey, int inIdx) {
        // The chassis id is the prefix, the test key, a dot and the index; for example key 23011
        // and index 2 give prefix + "23011.2".
        return getChsPrefix() + inTestKey + "." + inIdx;
    }

    protected Element stageDoneOK(String inXml) {
        // Defaults to a stage that is not the last one, so the visit must come back as OK, not
        // COMPLETE.
        return stageDoneOK(inXml, false);
    }

    protected Element stageDoneOK(String inXml, boolean inIsLastStage) {
        return stageDone(inXml, true, inIsLastStage);
    }

    protected Element stageDoneTrouble(String inXml) {
        // A trouble stage is never the last stage, so only the TROUBLE status is checked.
        return stageDone(inXml, false, false);
    }

    /**
     * Sends a stage-done request and asserts the truck visit status: COMPLETE on the last stage, OK otherwise, or
     * TROUBLE when no success is expected.
     */
    private Element stageDone(String inXml, boolean inExpectOK, boolean inIsLastStage) {
        // The request itself must still succeed with status 0. The outcome is carried by the
        // visit's status attribute: COMPLETE on the last stage, OK otherwise, TROUBLE when success
        // is not expected.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inXml);
        assertEquals("gate-response", eResponse.getName());
        Element eStageDoneResponse = eResponse.getChild("stage-done-response");
        assertNotNull("<stage-done-response>", eStageDoneResponse);
        Element eTruckVisit = eStageDoneResponse.getChild("truck-visit");
        assertNotNull("<truck-visit>", eTruckVisit);
        if (inExpectOK) {
            if (inIsLastStage) {
                assertAttributeEquals(eTruckVisit, "status", "COMPLETE");
            } else {
                assertAttributeEquals(eTruckVisit, "status", "OK");
            }
        } else {
            assertAttributeEquals(eTruckVisit, "status", "TROUBLE");
        }
        return eStageDoneResponse;
    }

    public Element stageDone(String inXml, TruckVisitStatusEnum inExpectedVisitStatus) {
        // Passes no ceiling and no expected messages, so the request must succeed with status 0.
        return callTruckVisitApi("stage-done", inXml, inExpectedVisitStatus, null, null);
    }

    public Element processTruck(String inXml, TruckVisitStatusEnum inExpectedVisitStatus) {
        // Same as the full form with no level ceiling (status 0 only) and no expected messages.
        return processTruck(inXml, inExpectedVisitStatus, null, null);
    }

    public Element processTruck(String inXml, TruckVisitStatusEnum inExpectedVisitStatus, MessageLevel inMaxMessageLevel,
                                PropertyKey... inExpectedMsgs) {
        // The visit's status attribute is compared with the enum's key string.
        Element eProcessTruck = callGateApi("process-truck", inXml, inMaxMessageLevel, inExpectedMsgs);
        Element eTruckVisitElement = getTruckVisitElement(eProcessTruck);
        assertAttributeEquals(eTruckVisitElement, "status", inExpectedVisitStatus.getKey());
        return eProcessTruck;
    }

    public Element callTruckVisitApi(String inApiName, String inXml, TruckVisitStatusEnum inExpectedVisitStatus,
                                     MessageLevel inMaxMessageLevel, PropertyKey[] inExpectedMsgs) {
        // Long.valueOf throws on a missing tv-key before the not-null assertion is reached, so the
        // assertion documents intent only.
        Element eApiResponse = callGateApi(inApiName, inXml, inMaxMessageLevel, inExpectedMsgs);
        Element eTruckVisit = getTruckVisitElement(eApiResponse);
        Long tvGkey = Long.valueOf(eTruckVisit.getAttributeValue("tv-key"));
        assertNotNull("tv-key is missing", tvGkey);
        assertAttributeEquals(eTruckVisit, "status", inExpectedVisitStatus.getKey());
        return eApiResponse;
    }

    public Element recordScan(String inXml) {
        // Without expected messages any response status up to SEVERE is accepted.
        return recordScan(inXml, null);
    }

    public Element recordScan(String inXml, PropertyKey[] inMsgs) {
        // The SEVERE ceiling lets a scan be rejected without failing the test; any given keys must
        // appear at SEVERE.
        return callGateApi("record-scan", inXml, MessageLevel.SEVERE, inMsgs);
    }

    /**
     * Invokes the gate api and returns the &lt;inApiName-response&gt; child of the gate-response.
     */
    public Element callGateApi(String inApiName, String inXml, MessageLevel inMaxMessageLevel, PropertyKey[] inExpectedMsgs) {
        // The response child is named after the API, for example "record-scan" gives
        // "record-scan-response", and is looked up without a namespace.
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, inXml, inMaxMessageLevel, inExpectedMsgs);
        assertEquals("gate-response", eResponse.getName());
        Element eApiResponse = eResponse.getChild(inApiName + "-response");
        assertNotNull("<" + inApiName + "-response>", eApiResponse);
        return eApiResponse;
    }

    @Nullable
    protected Booking createBooking(Long inTestKey) {
        // Defaults the line to "MOL", found or created.
        return createBooking(inTestKey, LineOperator.findOrCreateLineOperator("MOL"));
    }

    @Nullable
    protected Booking createBooking(Long inTestKey, LineOperator inLine) {
        return createBooking(String.valueOf(inTestKey), inLine);
    }

    @Nullable
    protected RailOrder createRailOrder(Long inTestKey, LineOperator inLine) {
        RailOrder ro = null;
        try {
            // The rail order is numbered with the test key string and created as FCL; the
            // remaining arguments are passed as null.
            ro = RailOrder.findOrCreateRailOrder(String.valueOf(inTestKey), inLine, null, FreightKindEnum.FCL, null, null, null, null);
        } catch (BizViolation bve) {
            failOnException(bve);
        }
        return ro;
    }

    @Nullable
    protected Booking createBooking(String inTestId, LineOperator inLine) {
        // Defaults to the generic vessel visit of the thread's complex.
        return createBooking(inTestId, inLine, CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
    }

    @Nullable
    protected Booking createBooking(Long inTestKey, LineOperator inLine, CarrierVisit inCv) {
        return createBooking(String.valueOf(inTestKey), inLine, inCv);
    }

    /**
     * Finds the booking numbered prefix-inTestId or creates it; an existing booking gets the given line and vessel visit.
     */
    @Nullable
    protected Booking createBooking(String inTestId, LineOperator inLine, CarrierVisit inCv) {
        Booking bkg = null;
        // Routing point HKG is found or created and used as the second routing point when a
        // booking is created.
        RoutingPoint hkg = RoutingPoint.findOrCreateRoutingPoint("HKG", "CNHKG");
        // The booking number is the prefix, a dash and the test id; for example test id "23011"
        // gives prefix + "-23011".
        String bkgNbr = getPrefix() + "-" + inTestId;
        try {
            // An existing booking matched by number, line and visit has its line and visit set
            // again. A new booking is created as FCL with the facility's routing point and HKG.
            bkg = Booking.findBookingByUniquenessCriteria(bkgNbr, inLine, inCv);
            if (bkg == null) {
                bkg = Booking.create(bkgNbr, inLine, inCv, FreightKindEnum.FCL, ContextHelper.getThreadFacility().getFcyRoutingPoint(), hkg, null);
            } else {
                bkg.setFieldValue(OrdersField.EQO_LINE, inLine);
                bkg.setFieldValue(OrdersField.EQO_VESSEL_VISIT, inCv);
            }
        } catch (BizViolation bve) {
            failOnException(bve);
        }
        return bkg;
    }

    /**
     * Resets the tally of all items of the order to zero.
     */
    protected void resetOrder(EquipmentOrder inEqo) {
        // A null order is ignored. Otherwise every item whose EQBOI_ORDER is the order's gkey gets
        // its tally set to 0.
        if (inEqo != null) {
            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
            DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrderItem");
            dq.addDqPredicate(PredicateFactory.eq(InventoryField.EQBOI_ORDER, inEqo.getEqboGkey()));
            for (EquipmentOrderItem eqoi : (java.util.List<EquipmentOrderItem>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq)) {
                eqoi.setFieldValue(OrdersField.EQOI_TALLY, 0);
            }
        }
    }

    /**
     * @deprecated Use {@link #createBookingForEquipmentType(Long, String, String)}
     */
    @Deprecated
    protected EquipmentOrderItem createBookingForEquipmentType(Long inTestKey, String inEquipTypeId) {
        // Defaults the line to "MOL".
        return createBookingForEquipmentType(inTestKey, inEquipTypeId, "MOL");
    }

    protected EquipmentOrderItem createBookingForEquipmentType(Long inTestKey, String inEquipTypeId, String inLineId) {
        return createBookingForEquipmentType(inTestKey, inEquipTypeId, inLineId,
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()));
    }

    protected EquipmentOrderItem createBookingForEquipmentType(Long inTestKey, String inEquipTypeId, String inLineId, CarrierVisit inCv) {
        Booking bkg = createBooking(inTestKey, LineOperator.findOrCreateLineOperator(inLineId), inCv);
        // The item is found or created with quantity 10000 for the equipment type, found or
        // created.
        return EquipmentOrderItem.findOrCreateOrderItem(bkg, 10000L, EquipType.findOrCreateEquipType(inEquipTypeId));
    }

    protected Group createDeliveryGroup(Long inTestKey) {
        // The group id is "SDG" followed by the test key, for example "SDG23011".
        return Group.findOrCreateGroup("SDG" + String.valueOf(inTestKey));
    }

    protected BillOfLading createBl(Long inTestKey) {
        // The bill of lading is numbered "BL" plus the test key. It is tied to line APL, category
        // IMPORT and the complex's generic vessel visit, with data source TESTING.
        CarrierVisit cv = CarrierVisit.findOrCreateGenericCv(ContextHelper.getThreadComplex(), LocTypeEnum.VESSEL);
        ScopedBizUnit bzu = ScopedBizUnit.findOrCreateScopedBizUnit("APL", BizRoleEnum.LINEOP);
        return BillOfLading.findOrCreateBillOfLading("BL" + String.valueOf(inTestKey), bzu, UnitCategoryEnum.IMPORT, cv,
                DataSourceEnum.TESTING);
    }

    protected Unit adviseContainer(String inCtrId, EquipType inEquipType, String inLineId, UnitCategoryEnum inCategory,
                                   FreightKindEnum inFreightKind) throws BizViolation {
        // Defaults are the generic truck visit inbound, the generic vessel visit outbound, and
        // EDI_PREADVISE as the data source.
        return adviseContainer(inCtrId, inEquipType, inLineId, inCategory, inFreightKind,
                CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex()),
                CarrierVisit.getGenericVesselVisit(ContextHelper.getThreadComplex()), DataSourceEnum.EDI_PREADVISE);
    }

    /**
     * Creates a preadvised unit for the container; an import arriving by truck is marked as dray in.
     */
    protected Unit adviseContainer(String inCtrId, EquipType inEquipType, String inLineId, UnitCategoryEnum inCategory,
                                   FreightKindEnum inFreightKind, CarrierVisit inCvIb, CarrierVisit inCvOb, DataSourceEnum inDataSource)
            throws BizViolation {
        LineOperator line = LineOperator.findOrCreateLineOperator(inLineId);
        // Ensures a container record of the given type exists before the unit is preadvised.
        findOrCreateTestContainer(inCtrId, inEquipType.getEqtypId());
        UnitManager umgr = (UnitManager) Roastery.getBean("unitManager");
        UnitFacilityVisit ufv = umgr.findOrCreatePreadvisedUnit(ContextHelper.getThreadFacility(), inCtrId, inEquipType, inCategory,
                inFreightKind, line, inCvIb, inCvOb, inDataSource, "GateWebservice Test");
        Unit unit = ufv.getUfvUnit();
        // Category and freight kind are set again after findOrCreatePreadvisedUnit, so they hold
        // the requested values whether the unit was found or created.
        unit.updateCategory(inCategory);
        unit.updateFreightKind(inFreightKind);
        // Only an import whose inbound carrier arrives by truck is marked DRAYIN; other
        // combinations keep their dray status.
        if (UnitCategoryEnum.IMPORT.equals(inCategory) && LocTypeEnum.TRUCK.equals(inCvIb.getCvCarrierMode())) {
            unit.setFieldValue(InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);
        }
        return unit;
    }

    protected Long createTruckVisit(Long inTestKey) {
        // Defaults to the sample with id "create-truck-visit" in the set named after the test key.
        return createTruckVisit(inTestKey, "create-truck-visit");
    }

    protected Long createTruckVisit(Long inTestKey, String inMsgId) {
        return createTruckVisit(getMessageXml(inTestKey, inMsgId));
    }

    protected Long createTruckVisit(String inXml) {
        // The request must succeed with status 0; the returned key is the truck visit gkey parsed
        // from tv-key.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inXml);
        assertEquals("gate-response", eResponse.getName());
        Element eCreateTruckVisitResponse = eResponse.getChild("create-truck-visit-response");
        assertNotNull("<create-truck-visit-response>", eCreateTruckVisitResponse);
        Element eTruckVisit = getTruckVisitElement(eCreateTruckVisitResponse);
        Long tvGkey = getTvKey(eTruckVisit);
        assertNotNull("tv-key is missing", tvGkey);
        return tvGkey;
    }

    protected void createTruckVisitWithErrorMessage(String inXml, PropertyKey inPropertyKey) {
        String xml = inXml;
        // The boolean false selects the SEVERE ceiling with no expected messages. The parent
        // lookup below works only when the status is above WARNING, because otherwise a freshly
        // parsed root with no parent comes back.
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);
        assertEquals("gate-response", eResponse.getName());
        Element eParent = eResponse.getParentElement();
        assertNotNull(eParent);
        assertEquals("argo-response", eParent.getName());
        // The message is searched on argo-response, which holds the messages element, and must be
        // at SEVERE.
        assertHasMessage(eParent, inPropertyKey, MessageLevel.SEVERE);
    }

    protected Long getTvKey(Element inETruckVisit) {
        // A missing tv-key attribute throws NumberFormatException from Long.valueOf.
        return Long.valueOf(inETruckVisit.getAttributeValue("tv-key"));
    }

    protected Long submitTransaction(String inXml) {
        // Returns the tran-key of the single transaction, which must be in status OK.
        return getTranGkey(submitTransaction(inXml, null, false));
    }

    protected Element submitTransaction(String inXml, Long inTranGkey) {
        return submitTransaction(inXml, inTranGkey, false);
    }

    /**
     * Submits a transaction, replacing %tranGkey% in the xml with inTranGkey when given, and asserts a single
     * transaction with status OK (COMPLETE on the last stage) is returned.
     */
    protected Element submitTransaction(String inXml, Long inTranGkey, boolean inIsLastStage) {
        String xml = inXml;
        // Every occurrence of %tranGkey% is replaced; for example gkey 42 turns "%tranGkey%" into
        // "42". With a null gkey the XML is sent unchanged.
        if (inTranGkey != null) {
            xml = inXml.replace("%tranGkey%", String.valueOf(inTranGkey));
        }
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions;
        // The layout depends on the user context: in the embedded format, truck-transactions sits
        // inside truck-visit rather than directly under the response.
        if (GateApiXmlUtil.embeddedTransactionFormat(getUserContext())) {
            eTransactions = eSubmitTransactionResponse.getChild("truck-visit").getChild("truck-transactions");
        } else {
            eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        }
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        // Exactly one transaction is expected; its status must be COMPLETE on the last stage and
        // OK otherwise.
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertTransactionStatusOK(eTransaction, inIsLastStage);
        return eTransaction;
    }

    protected void submitTransactionWithErrorMessage(String inXml, Long inTranGkey, PropertyKey inPropertyKey) {
        String xml = inXml;
        if (inTranGkey != null) {
            xml = inXml.replace("%tranGkey%", String.valueOf(inTranGkey));
        }
        // The SEVERE ceiling lets the request fail. The parent check below needs a status above
        // WARNING, as in createTruckVisitWithErrorMessage.
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);
        assertEquals("gate-response", eResponse.getName());
        Element eParent = eResponse.getParentElement();
        assertNotNull(eParent);
        assertEquals("argo-response", eParent.getName());
        assertHasMessage(eParent, inPropertyKey, MessageLevel.SEVERE);
    }

    protected Element submitMultipleTransactions(String inXml, boolean inIsLastStage) {
        String xml = inXml;
        // The request must succeed with status 0. The truck-transactions element is returned
        // without any status or count check, which callers do with assertTransactionCount.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitMultipleTransactionResponse = eResponse.getChild("submit-multiple-transactions-response");
        assertNotNull("<submit-multiple-transactions-response>", eSubmitMultipleTransactionResponse);
        return eSubmitMultipleTransactionResponse.getChild("truck-transactions");
    }

    protected Element submitStageDone(String inXml, boolean inExpectOK, boolean inLastStage) {
        // Plain delegate that exposes the private stageDone to subclasses.
        return stageDone(inXml, inExpectOK, inLastStage);
    }

    protected Element requestVisitDetails(String inXml, MessageLevel inMaxMsgLevel, PropertyKey[] inPropertyKeys) {
        // The caller's ceiling and expected messages are applied before the response child is
        // checked.
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, inXml, inMaxMsgLevel, inPropertyKeys);
        assertEquals("gate-response", eResponse.getName());
        Element eRequestVisitDetailsResponse = eResponse.getChild("request-visit-details-response");
        assertNotNull("<request-visit-details-response>", eRequestVisitDetailsResponse);
        return eRequestVisitDetailsResponse;
    }

    protected Element callWS(String inApiName, String inXml) {
        // Requires status 0 and schema validation, unlike callGateApi, which takes a ceiling and
        // expected messages.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inXml);
        assertEquals("gate-response", eResponse.getName());
        Element eApiResponse = eResponse.getChild(inApiName + "-response");
        assertNotNull("<" + inApiName + "-response>", eApiResponse);
        return eApiResponse;
    }

    protected void assertTransactionStatusOK(Element inETransaction, boolean inIsLastStage) {
        // The boolean is boxed before the comparison, so this is a plain true/false choice between
        // COMPLETE and OK.
        if (Boolean.TRUE.equals(inIsLastStage)) {
            assertAttributeEquals(inETransaction, "status", "COMPLETE");
        } else {
            assertAttributeEquals(inETransaction, "status", "OK");
        }
    }

    protected void assertTransactionCount(Element inETransactions, int inCount) {
        // Counts direct truck-transaction children in no namespace.
        assertTransactionCount(inETransactions.getChildren("truck-transaction"), inCount);
    }

    protected void assertTransactionCount(List<Element> inListETransactions, int inCount) {
        assertEquals("# of <truck-transaction> elements", inCount, inListETransactions.size());
    }

    protected Element submitTransactionWithTrouble(String inXml, Long inTranGkey) {
        String xml = inXml;
        if (inTranGkey != null) {
            xml = inXml.replace("%tranGkey%", String.valueOf(inTranGkey));
        }
        // The request itself must succeed with status 0. Only the transaction's status is TROUBLE,
        // and truck-transactions is read directly under the response, not in the embedded layout.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());
        Element eSubmitTransactionResponse = eResponse.getChild("submit-transaction-response");
        assertNotNull("<submit-transaction-response>", eSubmitTransactionResponse);
        Element eTransactions = eSubmitTransactionResponse.getChild("truck-transactions");
        List<Element> transactions = eTransactions.getChildren("truck-transaction");
        assertEquals("Transaction element count", 1, transactions.size());
        Element eTransaction = transactions.get(0);
        assertTransactionStatusTrouble(eTransaction);
        return eTransaction;
    }

    protected void assertTransactionStatusTrouble(Element inETransaction) {
        assertAttributeEquals(inETransaction, "status", "TROUBLE");
    }

    protected void assertBentoAttributeEquals(BentoNode inNode, String inAttributeName, String inExpectedValue) {
        try {
            // getString can throw BizFailure; it is turned into a test failure instead of an
            // error.
            assertEquals("Bento " + inAttributeName, inExpectedValue, inNode.getString(inAttributeName));
        } catch (BizFailure bfe) {
            // The failure text is the first parameter when the failure carries parameters,
            // otherwise its message.
            fail(bfe.getParms() != null && bfe.getParms().length > 0 ? (String) bfe.getParms()[0] : bfe.getMessage());
        }
    }

    @Override
    protected Element assertHasElement(Element inElement, String inChildElementName) {
        return assertHasElement(inElement, inChildElementName, 0);
    }

    @Override
    protected Element assertHasElement(Element inElement, String inChildElementName, int inIdx) {
        // Children are matched by name in no namespace; none at all fails first, then an index
        // past the end fails with the index.
        List<Element> eChildren = inElement.getChildren(inChildElementName);
        assertFalse("No child elements <" + inChildElementName + ">", eChildren.isEmpty());
        Element eChild = null;
        if (inIdx < eChildren.size()) {
            eChild = eChildren.get(inIdx);
        } else {
            fail("Missing expected element <" + inChildElementName + ">, index:" + inIdx);
        }
        return eChild;
    }

    protected Long getTranGkey(Element inETransaction) {
        // tran-key is read as a Long in the transaction's own namespace.
        return XmlUtil.getAttributeLongValue(inETransaction, "tran-key", inETransaction.getNamespace());
    }

    /**
     * Parses the text of the document's &lt;content&gt; element and returns its root element.
     */
    protected static Element getDocumentContent(Element inEDocument) {
        // The content element's text is itself XML. It is parsed into a new document, so the
        // returned root is detached from the document element.
        Element eContent = inEDocument.getChild("content", inEDocument.getNamespace());
        Document dDocument = XmlUtil.parse(eContent.getText());
        return dDocument.getRootElement();
    }

    protected static Element getTicketTransaction(Element inETicket) {
        // Both children are looked up in the ticket's namespace. A missing docBody throws
        // NullPointerException, and a missing trkTransaction returns null.
        Element eBody = inETicket.getChild("docBody", inETicket.getNamespace());
        return eBody.getChild("trkTransaction", inETicket.getNamespace());
    }

    protected static Element getTicketTruckVisit(Element inETicket) {
        // Same path as getTicketTransaction, ending at truckVisit, with the same null behaviour.
        Element eBody = inETicket.getChild("docBody", inETicket.getNamespace());
        return eBody.getChild("truckVisit", inETicket.getNamespace());
    }

    protected void loadUnitToTruck(Long inTvGkey, Long inUnitGkey) throws BizViolation {
        // Runs in its own session. Hibernate load may return a proxy, so an unknown gkey fails
        // when the entity is first used. The unit is moved to a truck position in slot "1" on the
        // visit's carrier visit.
        startHibernateWithUser(getUserContext());
        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, inTvGkey);
        LocPosition truckPos = LocPosition.createTruckPosition(tvdtls.getCvdCv(), "1", null);
        Unit unit = (Unit) Roastery.getHibernateApi().load(Unit.class, inUnitGkey);
        unit.move(truckPos);
        endHibernate();
    }

    /**
     *  Override this method in your class to load any Groovy should be used with the code extensions you are
     *  testing.
     */
    protected void loadGroovy() {
        // DEFAULT
    }

    protected void createDocumentTypes() {
        // Six document types are found or created, so repeated setups reuse them. TROUBLE is
        // limited to trouble usage and the rest allow any usage.
        DocumentType.findOrCreateDocumentType("TROUBLE", "Trouble Ticket", DocTypeUsageEnum.TROUBLE);
        DocumentType.findOrCreateDocumentType("DROPOFF", "Dropoff Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("PICKUP", "Pickup Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("INFO", "Info Ticket", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("EIR", "EIR", DocTypeUsageEnum.ANY);
        DocumentType.findOrCreateDocumentType("ROUTE", "ROUTE", DocTypeUsageEnum.ANY);
    }

    /**
     * Calculates rule start time and end time based on current date/time.
     *
     * @return Date[3] containing  current day start time (ie midnight), quota rule start time, and quota rule end time
     */
    protected Date[] getRuleStartAndEndTimes() {
        // rule date range (rule page start date and end date) (this is usually set by the user) must include current time. it is set 8 days forward and 1 year back.
        Date[] times = new Date[3];
        // Times are computed in the facility's time zone, so today is local midnight at the
        // facility rather than in the JVM's default zone.
        TimeZone tz = ContextHelper.getThreadFacility().getTimeZone();
        Calendar calNow = new GregorianCalendar(tz);
        Date today = DateUtils.truncate(calNow, Calendar.DATE).getTime();
        Date yesterday = new Date(today.getTime() - 86400000L);
        // 691200000 ms is 8 × 86400000 ms, so the rule window ends eight days after today's
        // midnight.
        Date twoWeeksAhead = new Date(today.getTime() + 691200000L); // 8 days ahead

        Calendar calYearAgo = new GregorianCalendar(tz);
        calYearAgo.setTime(today);
        // Subtracting one calendar year through Calendar keeps the same local date a year back,
        // including across leap days.
        calYearAgo.add(Calendar.YEAR, -1);
        Date ruleStartTime = calYearAgo.getTime();
        Date ruleEndTime = twoWeeksAhead;

        // Index 0 is today's midnight, index 1 the rule start, index 2 the rule end; callers rely
        // on these positions.
        times[0] = today;
        times[1] = ruleStartTime;
        times[2] = ruleEndTime;
        return times;
    }


    protected void createDefaultAppointmentTimeSlots(String inRuleSetId, String inGapptRuleId, String inTvapptRuleId) {
        Date[] startAndEndTimes = getRuleStartAndEndTimes();

        // The rule set is found or created by id, with the description "Rule set for " plus the
        // prefix.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(inRuleSetId, "Rule set for " + getPrefix());

        // create a quota rule for gate appts with no quota limit
        createAppointmentQuotaRule(quotaRuleSet, inGapptRuleId, startAndEndTimes[1], startAndEndTimes[2], startAndEndTimes[0]);

        // create a quota rule that allows enough truck visit appts
        createTVAppointmentQuotaRule(quotaRuleSet, inTvapptRuleId, startAndEndTimes[1], startAndEndTimes[2], startAndEndTimes[0]);
    }

    protected AppointmentQuotaRule createAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet, String inRuleId, Date inRuleStartTime, Date inRuleEndTime, Date inToday) {
        // The daily window runs from local midnight of the day holding time 0 to the next
        // midnight. In a zone five hours behind UTC, time 0 is 19:00 the previous day locally,
        // truncated to 00:00 of that day.
        Calendar calTimeOnly = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
        calTimeOnly.setTime(new Date(0L));
        Calendar calFromMidnight = DateUtils.truncate(calTimeOnly, Calendar.DATE);
        Date fromMidnight = calFromMidnight.getTime();
        Date toNextMidnight = DateUtils.addDays(fromMidnight, 1);
        boolean[] activeDays = {true, true, true, true, true, true, true};
        return createAppointmentQuotaRule(inRuleSet, inRuleId, inRuleStartTime, inRuleEndTime, activeDays, fromMidnight, toNextMidnight, inToday);
    }

    protected AppointmentQuotaRule createAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet, String inRuleId, Date inRuleStartTime, Date inRuleEndTime, boolean[] inActiveDays, Date inRuleDailyStartTime, Date inRuleDailyEndTime, Date inToday) {
        // rule is very loose. set it for the whole day
        final long tolerance = ONE_WEEK_MINS;
        final long slotDuration = ONE_DAY_MINS;
        final long windowCloses = -ONE_DAY_MINS;
        final long windowOpens = 2 * ONE_WEEK_MINS;

        AppointmentQuotaRule rule =
                AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
                        inRuleSet, inRuleId, this.getClass().getSimpleName(), inRuleStartTime, inRuleEndTime,
                        tolerance, slotDuration, windowCloses, windowOpens, AppointmentTypeEnum.CTR_APPT);

        // The active-day array is indexed Monday = 0 through Sunday = 6 and must hold at least
        // seven entries.
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, inActiveDays[0]);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, inActiveDays[1]);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, inActiveDays[2]);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, inActiveDays[3]);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, inActiveDays[4]);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, inActiveDays[5]);
        rule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, inActiveDays[6]);

        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, inRuleStartTime);
        rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, inRuleEndTime);
        rule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, inRuleDailyStartTime);
        rule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, inRuleDailyEndTime);
        rule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, tolerance);
        rule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, slotDuration);
        rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, windowCloses);
        rule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, windowOpens);
        // Every full, empty and through-container quota is set to NO_QUOTA_LIMIT, so quotas do not
        // restrict appointments in tests.
        rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, NO_QUOTA_LIMIT);
        rule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, NO_QUOTA_LIMIT);

        // Prepare appt slots for all the container transaction types, hourly from 24 hours before to 48 hours after inToday
        final GeneralTransactionTypeEnum[] tranTypes = new GeneralTransactionTypeEnum[]{GeneralTransactionTypeEnum.RM,
                GeneralTransactionTypeEnum.RF, GeneralTransactionTypeEnum.DM, GeneralTransactionTypeEnum.DF, GeneralTransactionTypeEnum.TC};
        // Offsets -24 up to 48 give 72 hourly slots for each of the five transaction types, so 360
        // slots are prepared around today's midnight.
        clearSlots(rule, inToday, -24, 48, tranTypes);
        return rule;
    }

    protected TruckVisitAppointmentQuotaRule createTVAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet, String inRuleId, Date inRuleStartTime, Date inRuleEndTime, Date inToday) {
        Calendar calTimeOnly = new GregorianCalendar(ContextHelper.getThreadFacility().getTimeZone());
        calTimeOnly.setTime(new Date(0L));
        Calendar calFromMidnight = DateUtils.truncate(calTimeOnly, Calendar.DATE);
        Date fromMidnight = calFromMidnight.getTime();
        Date toNextMidnight = DateUtils.addDays(fromMidnight, 1);
        boolean[] activeDays = {true, true, true, true, true, true, true};
        // Uses the same local-midnight daily window and all seven days as the container rule.
        return createTVAppointmentQuotaRule(inRuleSet, inRuleId, inRuleStartTime, inRuleEndTime, activeDays, fromMidnight, toNextMidnight, inToday);
    }


    protected TruckVisitAppointmentQuotaRule createTVAppointmentQuotaRule(AppointmentQuotaRuleSet inRuleSet, String inRuleId, Date inRuleStartTime, Date inRuleEndTime, boolean[] inActiveDays, Date inRuleDailyStartTime, Date inRuleDailyEndTime, Date inToday) {
        // rule is very loose. set it for the whole day
        final long tolerance = 15L;
        final long slotDuration = 60L;
        final long windowCloses = -60L;
        final long windowOpens = 20160L;



        // The rule is found or created as an AppointmentQuotaRule of type TRUCK_VISIT_APPT and
        // then resolved to its truck visit rule form.
        TruckVisitAppointmentQuotaRule tvrule =
                TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(
                        AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(
                                inRuleSet, inRuleId, this.getClass().getSimpleName(), inRuleStartTime, inRuleEndTime,
                                tolerance, slotDuration, windowCloses, windowOpens, AppointmentTypeEnum.TRUCK_VISIT_APPT));
        // The truck visit quota is 1000, set in addition to the container quota fields below.
        tvrule.setFieldValue(RoadApptsField.TVARULE_QUOTA, 1000);

        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_MONDAY, inActiveDays[0]);
        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_TUESDAY, inActiveDays[1]);
        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_WEDNESDAY, inActiveDays[2]);
        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_THURSDAY, inActiveDays[3]);
        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_FRIDAY, inActiveDays[4]);
        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SATURDAY, inActiveDays[5]);
        tvrule.setFieldValue(RoadApptsField.ARULE_INCLUDES_SUNDAY, inActiveDays[6]);

        tvrule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, inRuleStartTime);
        tvrule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, inRuleEndTime);

        tvrule.setFieldValue(RoadApptsField.ARULE_DAILY_START_TIME, inRuleDailyStartTime);
        tvrule.setFieldValue(RoadApptsField.ARULE_DAILY_END_TIME, inRuleDailyEndTime);

        tvrule.setFieldValue(RoadApptsField.ARULE_START_SLACK_TIME_MIN, tolerance);
        tvrule.setFieldValue(RoadApptsField.ARULE_SLOT_DURATION_MIN, slotDuration);
        tvrule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_CLOSE_HOUR, windowCloses);
        tvrule.setFieldValue(RoadApptsField.ARULE_APPT_WINDOW_OPEN_HOUR, windowOpens);
        tvrule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, NO_QUOTA_LIMIT);
        tvrule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, NO_QUOTA_LIMIT);

        // Prepare truck visit appt slots, hourly from 24 hours before to 48 hours after inToday
        final GeneralTransactionTypeEnum[] tranTypes = new GeneralTransactionTypeEnum[]{GeneralTransactionTypeEnum.TV};
        // Only the TV type is prepared, giving 72 hourly slots around today's midnight.
        clearSlots(tvrule, inToday, -24, 48, tranTypes);
        return tvrule;
    }

    /**
     * Prepares hourly appt slots around the given time: existing slots are cleared of unused appts, missing slots are created.
     *
     * @param inRule        The rule for which to fix the time slots.
     * @param inTime        The base time; slots are prepared for hours relative to it.
     * @param inHoursBefore The first hour offset (inclusive) relative to inTime.
     * @param inHoursAfter  The last hour offset (exclusive) relative to inTime.
     * @param inTranTypes   The set of transaction types for which to prepare time slots.
     */
    private void clearSlots(AppointmentQuotaRule inRule, Date inTime, int inHoursBefore, int inHoursAfter, GeneralTransactionTypeEnum[] inTranTypes) {
        // i counts hours, and the long loop variable keeps the millisecond offsets in long
        // arithmetic. For example, i = -24 gives an offset of -86400000 ms, so the first slot
        // starts 24 hours before inTime and ends one hour later.
        for (long i = inHoursBefore; i < inHoursAfter; i++) {
            final long offset = i * 60L * 60L * 1000L;
            final Date slotStart = new Date(inTime.getTime() + offset);
            final Date slotEnd = new Date(inTime.getTime() + offset + 60L * 60L * 1000L);
            for (GeneralTransactionTypeEnum tranType : inTranTypes) {
                prepareSlot(inRule, slotStart, slotEnd, tranType);
            }
        }
    }

    /**
     * If the slot for the given tran type exists, destroys its unused appts; otherwise creates the slot.
     *
     * @param inRule    The rule for which to fix the time slots.
     * @param inSlotStart Starting time for the slot to prepare.
     * @param inSlotEnd end time for the slot to prepare.
     * @param inTranType    The tran types that the slot will be made available for.
     */
    private void prepareSlot(AppointmentQuotaRule inRule, Date inSlotStart, Date inSlotEnd, GeneralTransactionTypeEnum inTranType) {
        // Slots are found by rule gkey, start, end and transaction type; an exact match is reused
        // rather than duplicated.
        AppointmentTimeSlot slot = AppointmentTimeSlot.findAppointmentTimeSlot(inRule.getAruleGkey(), inSlotStart, inSlotEnd, inTranType);
        if (slot != null) {
            clearAppointmentsInSlot(slot);
        } else {
            // After creation, the slot's start and end fields are set explicitly to the same
            // values.
            slot = AppointmentTimeSlot.createAppointmentTimeSlot(inRule, inSlotStart, inTranType, inSlotEnd);
            slot.setFieldValue(RoadApptsField.ATSLOT_START_DATE, inSlotStart);
            slot.setFieldValue(RoadApptsField.ATSLOT_END_DATE, inSlotEnd);
        }
    }

    /**
     * Removes any appointments in the given time slot.  Used appointments are ignored (and therefore remain).
     * @param inSlot The slot to be cleared of appointments.
     */
    private static void clearAppointmentsInSlot(AppointmentTimeSlot inSlot) {
        Map<MetafieldId, Object> timeSlotHolder = new HashMap<MetafieldId, Object>();
        // Appointments are found through the appointment finder by the slot's gkey, with no
        // further criteria.
        timeSlotHolder.put(RoadApptsField.GAPPT_TIME_SLOT, inSlot.getAtslotGkey());
         AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        List<GateAppointment> appts = af.findGateAppointmentsByFields(timeSlotHolder,null,null);
        for (GateAppointment appt : appts) {
            // Appointments in USED state are kept; all others are deleted.
            if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
                Roastery.getHibernateApi().delete(appt);
            }
        }
        // Flushing pushes the deletions to the database so queries later in the same session no
        // longer see the removed appointments.
        Roastery.getHibernateApi().flush();
    }

    public Element invokeArgoWS(String inRequestXml, boolean inExpectSuccess) {
        return invokeArgoWS(inRequestXml, inExpectSuccess, true);
    }

    public Element invokeArgoWS(String inRequestXml, boolean inExpectSuccess, boolean inValidateResponse) {
        Element eResponseRoot = null;
        IArgoWebService ws = new ArgoWebServicesFacade(getUserContext());
        // genericInvoke always uses the fixed coordinates from getScopeCoordinates, not _scopeIds.
        GenericInvokeResponseWsType response = ws.genericInvoke(getScopeCoordinates(), inRequestXml);
        ResponseType commonResponse = response.getCommonResponse();

        String commonResponseText = "";
        // Status "0" or "2" counts as SUCCESS and "3" as FAILURE; any other status is compared as
        // its raw text and so matches neither expectation.
        if ("0".equals(commonResponse.getStatus()) || "2".equals(commonResponse.getStatus())) {
            commonResponseText = "SUCCESS";
        } else {
            if ("3".equals(commonResponse.getStatus())) {
                commonResponseText = "FAILURE";
            } else {
                commonResponseText = commonResponse.getStatus();
            }
        }

        if (inExpectSuccess) {
            // The first collected message is the failure text. On success the first query result
            // must exist, and its result string is parsed with or without schema validation.
            assertEquals(get1stMessage(commonResponse), "SUCCESS", commonResponseText);
            String content = commonResponse.getQueryResults()[0].getResult();
            eResponseRoot = parseResponse(content, inValidateResponse);
        } else {
            // When failure is expected nothing is parsed and null is returned.
            assertEquals("Response status", "FAILURE", commonResponseText);
        }
        return eResponseRoot;
    }

    /**
     * Called first in roadSetUp, before any session is opened; subclasses put their gate
     * configuration changes here.
     */
    protected abstract void configSettings() throws BizViolation;

    protected void loadCodeExtensions() {
        // we do not auto-load code extensions. subclass must do so if they want to
    }

    protected void clearCodeExtensions() {
        // do nothing
    }

    /**
     * Returns a string representation of the day (yyyy-MM-dd) relative to inAheadDays of today.<br>
     * <p/>
     * for example:<br>
     * getDay(0) returns today, getDay(1) returns tomorrow, getDay(-1) returns yesterday<br>
     *
     * @param inAheadDays
     *            the number of days ahead of today, can be negative.
     * @return
     */
    protected String getDay(int inAheadDays) {
        // Unlike getRuleStartAndEndTimes, this uses the JVM default time zone and the current
        // time; for example getDay(-1) gives yesterday's date as yyyy-MM-dd.
        Date daysAhead = DateUtils.addDays(new Date(), inAheadDays);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        return df.format(daysAhead);
    }

    /**
     * Runs inside the setup session; _config is built only if the implementation assigns _gate.
     */
    public abstract void createGate() throws BizViolation;

    /**
     * Runs inside the setup session after the scope ids are set; createDefaultAppointmentTimeSlots
     * is the usual implementation path.
     */
    protected abstract void createAppointmentTimeSlots();


    protected boolean _initialized = false;


                               /** No quota limit, set it really high */
    protected static final long NO_QUOTA_LIMIT = 9999999999L;
                               /** 1 week, in minutes */
    protected static final long ONE_WEEK_MINS = 60 * 24 * 7;
                               /** 1 day, in minutes */
    protected static final long ONE_DAY_MINS = 60 * 24;
                               /** 1 week, in hours */
    protected static final long ONE_WEEK_HRS = 24 * 7;

    /**
     * Used only for the debug log of request and response XML in invokeBasicWS.
     */
    private static final Logger LOGGER = Logger.getLogger(BaseGateWebservice2TestCase.class);

}
