/*
 * Base class for appointment webservice tests. It builds fixtures such as drivers, trucks and
 * vessel visits, and fills request XML templates by replacing the %apptDate%, %apptTime%,
 * %apptNbr% and %refNbr% placeholders. It then sends create, update and cancel requests and checks
 * the gate-response and argo-response structure of each reply. Cleanup helpers delete appointments
 * that are not USED, matched either by a test key prefix or by a quota rule. Date helpers produce
 * requested times. The inner handler edits the cached gate stage task lists, so a test can switch
 * business tasks on or off before it submits. Most helpers open a Hibernate session with the test
 * user and close it themselves; the rule-based cleanup and the load helpers instead run in
 * whatever session the caller holds.
 */
package com.talbero.road.business.appointment;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentQuotaRuleSet;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.IGateTaskParameter;
import com.talbero.road.business.model.Truck;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageVisitConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.CachedGateTaskParameter;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.road.webservice.BaseGateWebservice2TestCase;
import com.talbero.vessel.business.atoms.StowageSchemeEnum;
import com.talbero.vessel.business.atoms.VesselTypeEnum;
import com.talbero.vessel.business.operation.Vessel;
import com.talbero.vessel.business.operation.VesselClass;
import com.talbero.vessel.business.schedule.VesselVisitDetails;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Abstract test base; subclasses supply the XML templates and the test key, and reuse the
 * inherited gate, scope ids and user context from the gate webservice base.
 */
public abstract class BaseAppointmentWebserviceTestCase extends BaseGateWebservice2TestCase {

    /**
     * Passes the test name straight to the superclass.
     */
    public BaseAppointmentWebserviceTestCase(String inS) {
        super(inS);
    }

    /**
     * Loads by primary key through Hibernate, so it needs a session already open; the gkey is not
     * the appointment number.
     */
    protected GateAppointment loadGateAppointment(Long inApptGkey) {
        return (GateAppointment) HibernateApi.getInstance().load(GateAppointment.class, inApptGkey);
    }

    /**
     * Passes a null date, so any %apptDate% placeholder is left in the XML as it is. The returned
     * Long is parsed from the text of the appointment-nbr element.
     */
    protected Long submitAppointment(String inXml) {
        return getAppointmentNbr(submitAppointment(inXml, null));
    }

    /**
     * The element passed must itself be the appointment-nbr element, as the submit helpers return
     * it. Its text is parsed, and the name argument is only checked for null. A null element gives
     * null.
     */
    protected Long getAppointmentNbr(Element inEAppointment) {
        return getElementLongValue(inEAppointment, "appointment-nbr");
}

    /**
     * Works exactly like getAppointmentNbr; truck visit responses carry their number in an element
     * of the same name.
     */
    protected Long getTruckVisitAppointmentNbr(Element inEAppointment) {
        return getElementLongValue(inEAppointment, "appointment-nbr");
    }

    /**
     * Finds or creates the trucking company by name first, so repeated calls with the same company
     * reuse it. The driver is then found or created and linked to that company.
     */
    protected TruckDriver createDriver(String inDriverName, String inDriverLic, String inDriverCardId, String inTruckingCompany) {
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return TruckDriver.findOrCreate(inDriverName, inDriverLic, inDriverCardId, tc, null, null);
    }

    protected TruckDriver loadDriver(Serializable inDriverGkey) {
        return (TruckDriver) HibernateApi.getInstance().load(TruckDriver.class, inDriverGkey);
    }

    protected TruckingCompany loadTruckingCompany(Serializable inTruckingCompanyGkey) {
        return (TruckingCompany) HibernateApi.getInstance().load(TruckingCompany.class, inTruckingCompanyGkey);
    }

    /**
     * Same pattern as createDriver: the company is resolved by name and the truck is attached to
     * it.
     */
    protected Truck createTruck(String inTruckLic, String inTruckId, String inTruckingCompany) {
        TruckingCompany tc = TruckingCompany.findOrCreateTruckingCompany(inTruckingCompany);
        return Truck.findOrCreate(inTruckLic, inTruckId, null, null, null, tc);
    }

    /**
     * Uses inTestId as the visit id and as every vessel and vessel class identifier, so each test
     * id gets its own vessel. The itinerary gets two calls: the thread facility's routing point as
     * call "1" and "LYT" as call "2". The vessel visit details are created only for their side
     * effect; the carrier visit is what is returned. A thread facility must be set.
     */
    protected CarrierVisit createVesselVisitDetails(ScopedBizUnit inLine, String inTestId) {
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(ContextHelper.getThreadFacility(), inTestId);
        VesselClass vslClass = VesselClass.findOrCreateVesselClass(inTestId, inTestId, VesselTypeEnum.CELL);
        Vessel vsl = Vessel.findOrCreateVessel(inTestId, inTestId, inTestId, inTestId, vslClass, inLine, StowageSchemeEnum.ISO);
        CarrierItinerary crrItnry = CarrierItinerary.findOrCreateCarrierItinerary("testItern", null);
        RoutingPoint rPoint = ContextHelper.getThreadFacility().getFcyRoutingPoint();
        crrItnry.addCarrierCall(rPoint.getPointId(), "1", new String[]{rPoint.getPointId()});
        crrItnry.addCarrierCall("LYT", "2", new String[]{"LYT"});
        VesselVisitDetails.findOrCreateVesselVisitDetails(ContextHelper.getThreadFacility(),
                cv.getCvId(), vsl, getVslService1(), crrItnry, "UIB", "UOB", "1");
        return cv;
    }

    /**
     * Clears all pending gate appointments for the given test key.
     */
    protected void clearGateAppointments(Long inTestKey) {
        // Opens and closes its own session with the test user, so it can run outside any other
        // session.
        startHibernateWithUser(getUserContext());
        List<GateAppointment> appointments = findGateAppointmentsForTestKey(inTestKey);
        for (GateAppointment app : appointments) {
            // Appointments in the USED state are kept, because they are tied to a completed gate
            // use; all other states are deleted.
            if (!AppointmentStateEnum.USED.equals(app.getApptState())) {
                ArgoUtils.carefulDelete(app);
            }
        }
        endHibernate();
    }

    /**
     * Deletes all gate appointments that were taken up by a specific rule set & rule.
     */
    protected void clearAppointmentsForRule(String inRuleSetId, String inRuleId) {
        // Unlike the key-based cleanups, this opens no session, so the caller must hold one. A
        // missing rule set or rule is not an error: the method simply returns without deleting
        // anything.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(inRuleSetId);
        if (quotaRuleSet == null) {
            return;
        }
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), inRuleId);
        if (rule == null) {
            return;
        }
        // Selects every gate appointment whose slot was booked against this rule's gkey, whatever
        // its test key.
        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
            .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GAPPT_SLOT_RULE, rule.getAruleGkey()));

        List<GateAppointment> appts = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (GateAppointment appt : appts) {
            if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
                // Deletes directly through Hibernate rather than through the careful delete used
                // by the key-based cleanups.
                HibernateApi.getInstance().delete(appt);
            }
        }
        // The flush pushes the pending deletes to the database, so later queries in the same
        // session no longer count these slots against the rule.
        HibernateApi.getInstance().flush();
    }

    /**
     * Deletes all truck visit appointments that were taken up by a specific rule set & rule.
     */
    protected void clearTruckVisitAppointmentsForRule(String inRuleSetId, String inRuleId) {
        // Truck visit counterpart of clearAppointmentsForRule: it has the same silent return when
        // the rule set or rule is missing, and it also needs a session opened by the caller.
        AppointmentQuotaRuleSet quotaRuleSet = AppointmentQuotaRuleSet.findAppointmentQuotaRuleSetById(inRuleSetId);
        if (quotaRuleSet == null) {
            return;
        }
        AppointmentQuotaRule rule = AppointmentQuotaRule.findAppointmentQuotaRuleById(quotaRuleSet.getArulesetGkey(), inRuleId);
        if (rule == null) {
            return;
        }
        // Filters on the truck visit slot rule field instead of the gate appointment one.
        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment")
            .addDqPredicate(PredicateFactory.eq(RoadCompoundField.TVAPPT_SLOT_RULE, rule.getAruleGkey()));

        List<TruckVisitAppointment> appts = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (TruckVisitAppointment appt : appts) {
            // USED truck visit appointments are left in place; the rest are deleted and then
            // flushed below.
            if (!AppointmentStateEnum.USED.equals(appt.getApptState())) {
                HibernateApi.getInstance().delete(appt);
            }
        }
        HibernateApi.getInstance().flush();
    }

    /**
     * Clears all pending truck visit appointments for the given test key.
     */
    protected void clearTruckVisitAppointments(Long inTestKey) {
        startHibernateWithUser(getUserContext());
        // Finds matches by key prefix inside this method's own session and ends that session when
        // done.
        List<TruckVisitAppointment> appointments = findTruckVisitAppointmentsForTestKey(inTestKey);
        for (TruckVisitAppointment app : appointments) {
            if (!AppointmentStateEnum.USED.equals(app.getApptState())) {
                ArgoUtils.carefulDelete(app);
            }
        }
        endHibernate();
    }

    /**
     * An appointment matches when any one of five fields starts with the test key: truck id, truck
     * licence, driver, reference number or container id. The match is a plain prefix. For example,
     * key 12 gives the pattern "12%", which also matches a truck id of "123A", so keys that share
     * a prefix can catch each other's rows.
     */
    protected List<GateAppointment> findGateAppointmentsForTestKey(Long inTestKey) {

        Disjunction appPredicate = (Disjunction) PredicateFactory.disjunction()
            .add(PredicateFactory.like(RoadApptsField.GAPPT_TRUCK_ID, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.GAPPT_TRUCK_DRIVER, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.GAPPT_REFERENCE_NBR, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.GAPPT_CTR_ID, inTestKey + "%"));

        DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").addDqPredicate(appPredicate);
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Matches on four fields. The driver card id is used instead of the driver name, and there is
     * no container id field on truck visit appointments.
     */
    protected List<TruckVisitAppointment> findTruckVisitAppointmentsForTestKey(Long inTestKey) {
        Disjunction tvAppPredicate = (Disjunction) PredicateFactory.disjunction()
            .add(PredicateFactory.like(RoadApptsField.TVAPPT_TRUCK_ID, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.TVAPPT_DRIVER_CARD_ID, inTestKey + "%"))
            .add(PredicateFactory.like(RoadApptsField.TVAPPT_REFERENCE_NBR, inTestKey + "%"));

        DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitAppointment").addDqPredicate(tvAppPredicate);
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }

    /**
     * Only the time placeholder is filled here; the date placeholder is filled by the delegate.
     * String.replace changes every occurrence, not just the first.
     */
    protected Element submitAppointmentWithTime(String inXml, Date inRequestedDate, String inTime) {
        String xml = inXml;
        if (inTime != null) {
            xml = inXml.replace("%apptTime%", inTime);

        }
        return submitAppointment(xml, inRequestedDate);
    }

    /**
     * Formats the date as yyyy-MM-dd using the JVM default time zone, so a Date close to midnight
     * can format to a different day than it would in the user's zone. With a null date the
     * placeholder stays in the XML.
     */
    protected Element submitAppointment(String inXml, Date inRequestedDate) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        LOGGER.debug("Request Xml " + xml);

        // The reply root must be named gate-response, and it must hold a
        // create-appointment-response child, or the test fails.
        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitAppointmentResponse = eResponse.getChild("create-appointment-response");
        assertNotNull("<create-appointment-response>", eSubmitAppointmentResponse);

        // Returns null when the child is missing; getAppointmentNbr then passes that null on
        // instead of throwing.
        return eSubmitAppointmentResponse.getChild("appointment-nbr");
    }
    
    /**
     * Performs the same date substitution as the submit helpers but sends nothing, so callers can
     * prepare XML for a later request.
     */
    protected String setAppointmentDate(String inXml, Date inDate){
        String xml = inXml;
        if (inDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inDate);
            xml = inXml.replace("%apptDate%", date);
        }
        return xml;
    }

    /**
     * The date substitution starts from inXml and the time substitution then works on its result.
     * Reversing these two steps would throw away the time that had already been filled in.
     */
    protected Element updateAppointment(String inXml, Date inRequestedDate, String inTime) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        if (inTime != null) {
            xml = xml.replace("%apptTime%", inTime);
        }

        LOGGER.debug("Request Xml " + xml);

        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitAppointmentResponse = eResponse.getChild("update-appointment-response");
        assertNotNull("<update-appointment-response>", eSubmitAppointmentResponse);

        return eSubmitAppointmentResponse.getChild("appointment-nbr");
    }

    /**
     * Sends without requiring success. The test then requires a gate-response nested in an
     * argo-response, and that argo-response must carry a SEVERE message with the given key.
     */
    protected void updateAppointmentWithErrorMessage(String inXml, Date inRequestedDate, String inTime, PropertyKey inPropertyKey) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        if (inTime != null) {
            xml = xml.replace("%apptTime%", inTime);
        }

        LOGGER.debug("Request Xml " + xml);
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);
        assertEquals("gate-response", eResponse.getName());

        // Messages are attached to the enclosing argo-response, not to the gate-response itself,
        // which is why the parent element is checked.
        Element eParent = eResponse.getParentElement();
        assertNotNull(eParent);
        assertEquals("argo-response", eParent.getName());

        //Check for message
        assertHasMessage(eParent, inPropertyKey, MessageLevel.SEVERE);

    }

    /**
     * Same substitution order as updateAppointment; the reply must contain
     * update-truck-visit-appointment-response.
     */
    protected Element updateTruckVisitAppointment(String inXml, Date inRequestedDate, String inTime) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        if (inTime != null) {
            xml = xml.replace("%apptTime%", inTime);
        }

        LOGGER.debug("Request Xml " + xml);

        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitAppointmentResponse = eResponse.getChild("update-truck-visit-appointment-response");
        assertNotNull("<update-truck-visit-appointment-response>", eSubmitAppointmentResponse);

        return eSubmitAppointmentResponse.getChild("appointment-nbr");
    }


    /**
     * A null key means the cancel must succeed; a non-null key means it must fail with that key at
     * SEVERE level. A null number leaves %apptNbr% unreplaced.
     */
    protected void cancelAppointmentUsingNbr(String inXml, String inNbr, PropertyKey inPropertyKey) {

        String xml = inXml;
        if (inNbr != null) {
            xml = inXml.replace("%apptNbr%", inNbr);
        }

        LOGGER.debug(xml);

        if (inPropertyKey != null) {
        	cancelAppointmentWithError(xml, inPropertyKey);
        } else {
        	cancelAppointment(xml);
        }

    }

    /**
     * Same as cancelAppointmentUsingNbr, except that the external reference fills %refNbr%.
     */
    protected void cancelAppointmentUsingExternalReferenceNbr(String inXml, String inExternalNbr, PropertyKey inPropertyKey) {

        String xml = inXml;
        if (inExternalNbr != null) {
            xml = inXml.replace("%refNbr%", inExternalNbr);
        }

        LOGGER.debug(xml);

        if (inPropertyKey != null) {
        	cancelAppointmentWithError(xml, inPropertyKey);
        } else {
        	cancelAppointment(xml);
        }

    }

    /**
     * Sends the XML unchanged, so the caller lists every appointment to cancel in it directly.
     */
    protected void cancelMultipleAppointments(String inXml, PropertyKey inPropertyKey) {
        if (inPropertyKey != null) {
        	cancelAppointmentWithError(inXml, inPropertyKey);
        } else {
        	cancelAppointment(inXml);
        }
    }

    /**
     * The success path only checks the root element name; the content of the reply is not
     * inspected.
     */
    private void cancelAppointment(String inXml) {
        LOGGER.debug("Request Xml " + inXml);

		Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, inXml);
		assertEquals("gate-response", eResponse.getName());
    }

	/**
	 * Unlike the submit and update error helpers, a gate-response with no parent passes here
	 * without any message check. The message is only asserted when an argo-response wrapper is
	 * present.
	 */
	private void cancelAppointmentWithError(String inXml, PropertyKey inPropertyKey) {
		LOGGER.debug("Request Xml " + inXml);

        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, inXml, false, null);
        assertEquals("gate-response", eResponse.getName());

        Element eParent = eResponse.getParentElement();
        if (eParent != null) {
            assertNotNull(eParent);
            assertEquals("argo-response", eParent.getName());
            //Check for message
            assertHasMessage(eParent, inPropertyKey, MessageLevel.SEVERE);

        }
	}

    /**
     * Same substitution order as updateAppointment: the date is filled from inXml first and the
     * time after it. The rejection must carry the key at SEVERE level on the argo-response.
     */
    protected void submitAppointmentWithErrorMessage(String inXml, Date inRequestedDate, String inTime, PropertyKey inPropertyKey) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        if (inTime != null) {
            xml = xml.replace("%apptTime%", inTime);
        }

        LOGGER.debug("Request Xml " + xml);
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);
        assertEquals("gate-response", eResponse.getName());

        Element eParent = eResponse.getParentElement();
        assertNotNull(eParent);
        assertEquals("argo-response", eParent.getName());

        //Check for message
        assertHasMessage(eParent, inPropertyKey, MessageLevel.SEVERE);

    }

    /**
     * Same substitutions as the update helpers; the reply must contain
     * create-truck-visit-appointment-response.
     */
    protected Element submitTruckVisitAppointment(String inXml, Date inRequestedDate, String inTime) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        if (inTime != null) {
            xml = xml.replace("%apptTime%", inTime);
        }

        LOGGER.debug("Request Xml " + xml);

        Element eResponse = invokeBasicWSOk(getUserContext(), _scopeIds, xml);
        assertEquals("gate-response", eResponse.getName());

        Element eSubmitTVAppointmentResponse = eResponse.getChild("create-truck-visit-appointment-response");
        assertNotNull("<create-truck-visit-appointment-response>", eSubmitTVAppointmentResponse);

        return eSubmitTVAppointmentResponse.getChild("appointment-nbr");
    }

    /**
     * Truck visit version of submitAppointmentWithErrorMessage, with the same parent and severity
     * checks.
     */
    protected void submitTruckVisitAppointmentWithError(String inXml, Date inRequestedDate, String inTime, PropertyKey inPropertyKey) {

        String xml = inXml;
        if (inRequestedDate != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");    // provide a format that matches requestedtime from xml
            String date = df.format(inRequestedDate);
            xml = inXml.replace("%apptDate%", date);

        }

        if (inTime != null) {
            xml = xml.replace("%apptTime%", inTime);
        }

        LOGGER.debug("Request Xml " + xml);
        Element eResponse = invokeBasicWS(getUserContext(), _scopeIds, xml, false, null);
        assertEquals("gate-response", eResponse.getName());

        Element eParent = eResponse.getParentElement();
        assertNotNull(eParent);
        assertEquals("argo-response", eParent.getName());

        //Check for message
        assertHasMessage(eParent, inPropertyKey, MessageLevel.SEVERE);

    }
    /**
     * Parses the element's own text; inElementName is only tested for null and never used to find
     * a child. Long.parseLong does not trim, so text such as "42" gives 42, while empty text or
     * text with surrounding spaces throws NumberFormatException.
     */
    public static Long getElementLongValue(Element inElement, String inElementName) {
        if (inElement == null || inElementName == null) {
            return null;
        }
        return Long.parseLong(inElement.getText());
    }

    /**
     * Gets date for x day in future
     */
    protected Date getDate(int inNumber) {
        // The session is opened only so the thread user's time zone can be read. The day offset is
        // added in the JVM default time zone and rolls over month ends. For example, 1 gives
        // tomorrow and a negative number gives a past day.
        startHibernateWithUser(getUserContext());

        TimeZone userTimeZone = ContextHelper.getThreadUserTimezone();
        Date now = DateUtil.getTodaysDate(userTimeZone);

        //Use a Calendar to control the day of the week.
        Calendar cal = new GregorianCalendar();
        cal.setTime(now);
        cal.add(Calendar.DAY_OF_MONTH, inNumber);

        Date requestedDate = cal.getTime();
        endHibernate();

        return requestedDate;
    }

    /**
     * Gets date for x day in future with time
     */
    protected Date getRequestedDateWithTime(int inDayFromToday) throws ParseException {
        // Same as the two-argument version with weekend skipping turned off.
        return getRequestedDateWithTime(inDayFromToday, false);
    }

    /**
     * Gets date for x day in future with time, skipped Saturday and Sunday
     */
    protected Date getRequestedDateWithTime(int inDayFromToday, boolean inSkipWeekends) throws ParseException {
        // Keeps the current hour and minute, zeroes the seconds and milliseconds, then adds the
        // day offset. With skipping on, a Saturday is moved forward two days and a Sunday one day,
        // so both end on Monday; weekdays are left alone.
        startHibernateWithUser(getUserContext());

        Date now = TimeUtils.getCurrentTime();

        //Use a Calendar to control the day of the week.
        Calendar cal = new GregorianCalendar();
        cal.setTime(now);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, inDayFromToday);

        if (inSkipWeekends) {
            while (Calendar.SATURDAY == cal.get(Calendar.DAY_OF_WEEK) || Calendar.SUNDAY == cal.get(Calendar.DAY_OF_WEEK)) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }

        Date requestedDate = cal.getTime();
        endHibernate();

        return requestedDate;
    }

    /**
     * Converts server time zone to threaduser timezone.
     */
    protected Date getDateInUserTimeZone(Date inDate) throws ParseException {
        // Reads the calendar fields in the JVM default zone and sets the same wall-clock values in
        // the user's zone, so the instant moves by the difference between the two offsets. For
        // example, 10:30 in the default zone becomes 10:30 in a user zone two hours ahead, which
        // is an instant two hours earlier. Seconds are dropped.
        startHibernateWithUser(getUserContext());

        Calendar cal = new GregorianCalendar();
        cal.setTime(inDate);

        Calendar appDateInUserTimeZone = new GregorianCalendar(ContextHelper.getThreadUserTimezone());
        appDateInUserTimeZone.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
        appDateInUserTimeZone.set(Calendar.MONTH, cal.get(Calendar.MONTH));
        appDateInUserTimeZone.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        appDateInUserTimeZone.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        appDateInUserTimeZone.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        appDateInUserTimeZone.set(Calendar.SECOND, 0);
        appDateInUserTimeZone.set(Calendar.MILLISECOND, 0);

        endHibernate();

        return appDateInUserTimeZone.getTime();
    }

    /**
     * Looks the appointment up by its number, not its gkey, and fails the test if none is found.
     */
    protected GateAppointment getGateAppointment(Long inApptNbr) {
        GateAppointment apppointment = GateAppointment.findGateAppointment(inApptNbr);
        assertNotNull(apppointment);
        return apppointment;
    }

    /**
     * The handler is kept only for its side effect. For DOM it enables the two container tasks in
     * the cached appointment stage configuration before the request is sent.
     */
    protected Long createGateAppointment(Long inTestKey, Date inApptDate, TruckerFriendlyTranSubTypeEnum inSubType, String inMessageId) {

        TestGateAppoinmentConfigHandler apptHandler = new TestGateAppoinmentConfigHandler(inSubType);
        if (TruckerFriendlyTranSubTypeEnum.DOM.equals(inSubType)) {
            apptHandler.includeTaskForAppointment("CreateNewContainer").includeTaskForAppointment("CreateContainerPreadvisedVisit");
        }

        String dateStr = XmlUtil.format(inApptDate);
        // Takes the text from index 11 onward of the formatted date as the time, which assumes the
        // formatted string starts with an 11-character date prefix. That time fills %apptTime%.
        String reqtime = dateStr.substring(11);

        startHibernateWithUser(getUserContext());

        // The template for this test key and message id is fetched inside the session, and the
        // appointment number must come back non-null.
        String createAppointment = getMessageXml(inTestKey, inMessageId);

        Long apptNbr = getAppointmentNbr(submitAppointmentWithTime(createAppointment, inApptDate, reqtime));
        assertNotNull(apptNbr);

        endHibernate();

        return apptNbr;
    }


    /**
     * Changes the task lists of one stage of the test gate in the cached gate configuration. Each
     * call opens and closes its own session and returns this, so calls can be chained. Tran-level
     * include and exclude look tasks up by the internal subtype key, so they need a constructor
     * that sets a subtype. The truck visit methods use only the stage id.
     */
    protected class TestGateAppoinmentConfigHandler {
        /**
         * Stage to edit; the constructors that are not given one default it to "appointment".
         */
        String _stageId;
        /**
         * Set only by constructors that take the trucker-facing subtype; used only to derive the
         * internal subtype.
         */
        TruckerFriendlyTranSubTypeEnum _subType;
        /**
         * Internal subtype used both to find the stage and to look up master tasks; it stays null
         * for the stage-only constructors.
         */
        TranSubTypeEnum _tranSubType;

        /**
         * Leaves both subtype fields null, so only the truck visit methods can be used.
         */
        public TestGateAppoinmentConfigHandler(String inStageId) {
            _stageId = inStageId;
        }

        /**
         * Targets the "appointment" stage and derives the internal subtype from the trucker-facing
         * one.
         */
        public TestGateAppoinmentConfigHandler(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum) {
            this("appointment", inTranSubTypeEnum);
        }

        /**
         * Targets the "appointment" stage with no subtype, so only the truck visit methods can be
         * used.
         */
        public TestGateAppoinmentConfigHandler() {
            this("appointment");
        }

        /**
         * The enum must be non-null, because the internal subtype is derived from it right away.
         */
        public TestGateAppoinmentConfigHandler(String inStageId, TruckerFriendlyTranSubTypeEnum inTruckerFriendlyTranSubTypeEnum) {
            _stageId = inStageId;
            _subType = inTruckerFriendlyTranSubTypeEnum;
            _tranSubType = getInternalType();
        }

        /**
         * Takes the internal subtype directly and leaves the trucker-facing field null.
         */
        public TestGateAppoinmentConfigHandler(String inStageId, TranSubTypeEnum inTranSubTypeEnum) {
            _stageId = inStageId;
            _tranSubType = inTranSubTypeEnum;
        }

        /**
         * Later calls on this handler edit the newly named stage.
         */
        public void setStageId(String inStageId) {
            _stageId = inStageId;
        }

        /**
         * Looks the task up as an appointment task and adds it to the ON_SUBMIT list with no
         * parameter overrides.
         */
        public TestGateAppoinmentConfigHandler includeTaskForAppointment(String inBizTask) {
            return includeTask(inBizTask, Boolean.TRUE, null);
        }

        /**
         * Same as the one-argument form, but the given parameters replace the task's defaults when
         * the task requires parameters.
         */
        public TestGateAppoinmentConfigHandler includeTaskForAppointment(String inBizTask, Map inParameters) {
            return includeTask(inBizTask, Boolean.TRUE, inParameters);
        }

        /**
         * Marks the task for dispatch inclusion rather than plain inclusion. It passes no timing
         * and no parameters.
         */
        public TestGateAppoinmentConfigHandler includeDispatchTaskForAppointment(String inBizTask) {
            return includeTask(inBizTask, Boolean.TRUE, Boolean.TRUE, null, null);
        }

        /**
         * Looks the task up as a transaction task rather than an appointment task, and adds it to
         * ON_SUBMIT.
         */
        public TestGateAppoinmentConfigHandler includeTaskForTran(String inBizTask) {
            return includeTask(inBizTask, Boolean.FALSE, null);
        }

        /**
         * Transaction task with a caller-chosen timing list and optional parameters.
         */
        public TestGateAppoinmentConfigHandler includeTaskForTran(String inBizTask, GateTaskTimingEnum inTiming, Map<String, String> inParams) {
            return includeTask(inBizTask, Boolean.FALSE, Boolean.FALSE, inTiming, inParams);
        }

        /**
         * Transaction task added to ON_SUBMIT, with parameter overrides.
         */
        public TestGateAppoinmentConfigHandler includeTaskForTranWithParameters(String inBizTask, Map inParameters) {
            return includeTask(inBizTask, Boolean.FALSE, inParameters);
        }

        /**
         * Defaults to the ON_SUBMIT timing and no dispatch flag.
         */
        private TestGateAppoinmentConfigHandler includeTask(String inBizTask, Boolean inApptTask, Map inParameters) {
            return includeTask(inBizTask, inApptTask, Boolean.FALSE, GateTaskTimingEnum.ON_SUBMIT, inParameters);
        }

        /**
         * Works on a clone of the master task, so flags and parameters set here do not change the
         * master definition. Any exception inside the try, including a failed lookup, fails the
         * test through failOnException. The session is still ended afterward.
         */
        private TestGateAppoinmentConfigHandler includeTask(String inBizTask, Boolean inApptTask, Boolean inIncludeDispatch, GateTaskTimingEnum inTiming, Map<String, String> inParameters) {
            try {
                startHibernateWithUser(getUserContext());

                CachedGateStageBaseConfiguration stageConfig = getStageCfg();
                List<CachedGateTask> bizTasks = stageConfig.getTasks(inTiming);
                CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, inApptTask);

                CachedGateTask clonedTaskToInclude = (CachedGateTask) taskToInclude.clone();

                // Supplied parameters are used only when the map is non-empty and the task
                // requires parameters. In that case they replace every existing value; otherwise
                // they are ignored.
                if (inParameters != null && !inParameters.isEmpty() && clonedTaskToInclude.isParameterRequired()) {
                    clonedTaskToInclude.getIParameterValues().clear();
                    for (Map.Entry<String, String> paramEntry : inParameters.entrySet()) {
                        String id = paramEntry.getKey();
                        String value = paramEntry.getValue();
                        IGateTaskParameter parameter = new CachedGateTaskParameter(id, value);
                        clonedTaskToInclude.getIParameterValues().put(id, parameter);
                    }
                }

                if (clonedTaskToInclude != null) {
                    // Any entry equal to the clone is removed first, so the task appears only once
                    // and ends up last in the list.
                    if (bizTasks.contains(clonedTaskToInclude)) {
                        bizTasks.remove(clonedTaskToInclude);
                    }

                    // A task is flagged either for dispatch inclusion or for plain inclusion,
                    // never both from one call.
                    if (inIncludeDispatch) {
                        clonedTaskToInclude.setTaskIsIncludeDispatch(true);
                    } else {
                        clonedTaskToInclude.setTaskIsIncluded(true);
                    }
                    bizTasks.add(clonedTaskToInclude);

                    // Writes the edited list back into the stage for the same timing it was read
                    // from.
                    stageConfig.setTasks(bizTasks, inTiming);
                }
            } catch (Exception ex) {
                failOnException(ex);
            }
            endHibernate();
            return this;
        }

        public TestGateAppoinmentConfigHandler excludeTaskForAppointment(String inBizTask) {
            // Removes an appointment task from the ON_SUBMIT list.
            return excludeTask(inBizTask, Boolean.TRUE, GateTaskTimingEnum.ON_SUBMIT);
        }

        public TestGateAppoinmentConfigHandler excludeTaskForTran(String inBizTask) {
            // Passes no timing, so the list is fetched with a null timing.
            return excludeTask(inBizTask, Boolean.FALSE, null);
        }

        public TestGateAppoinmentConfigHandler excludeTaskForTran(String inBizTask, GateTaskTimingEnum inGateTaskTimingEnum) {
            return excludeTask(inBizTask, Boolean.FALSE, inGateTaskTimingEnum);
        }

        /**
         * Unlike includeTask, this method does not clone the task. The included flag is cleared on
         * the task object returned by the master lookup itself. If the lookup returns null, the
         * stage is left unchanged.
         */
        private TestGateAppoinmentConfigHandler excludeTask(String inBizTask, Boolean inApptTask, GateTaskTimingEnum inGateTaskTimingEnum) {

            startHibernateWithUser(getUserContext());

            CachedGateStageBaseConfiguration stageConfig = getStageCfg();
            List<CachedGateTask> bizTasks = stageConfig.getTasks(inGateTaskTimingEnum);
            CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(_tranSubType.getKey(), inBizTask, 1, inApptTask);
            if (taskToExclude != null) {
                // Copying into a LinkedHashSet drops duplicates and keeps the original order of
                // the tasks stored back.
                Set<CachedGateTask> bizSet = new LinkedHashSet<CachedGateTask>(bizTasks);
                bizSet.remove(taskToExclude);
                taskToExclude.setTaskIsIncluded(Boolean.FALSE);
                // The live list is emptied before the filtered set is stored, so the stage ends up
                // holding only the set's contents.
                stageConfig.getTasks(inGateTaskTimingEnum).clear();
                stageConfig.setTasks(bizSet, inGateTaskTimingEnum);
            }
            endHibernate();

            return this;
        }

        /** Truck Visit and Visit Appointment tasks **/
        public TestGateAppoinmentConfigHandler includeTruckVisitTask(String inBizTask) {
            // Uses the "in" stage type, looks the task up as a non-appointment task and applies no
            // parameter overrides.
            return includeTruckVisitTask(inBizTask, Boolean.FALSE, null);
        }

        public TestGateAppoinmentConfigHandler includeTruckVisitTaskWithParams(String inBizTask, Map inParameters) {
            // Non-appointment truck visit task with parameter overrides.
            return includeTruckVisitTask(inBizTask, Boolean.FALSE, inParameters);
        }

        public TestGateAppoinmentConfigHandler includeTruckVisitAppointmentTask(String inBizTask) {
            // Uses the "appttv" stage type and looks the task up as an appointment task.
            return includeTruckVisitTask(inBizTask, Boolean.TRUE, null);
        }

        public TestGateAppoinmentConfigHandler includeTruckVisitAppointmentTask(String inBizTask, Map inParameters) {
            // Appointment truck visit task with parameter overrides.
            return includeTruckVisitTask(inBizTask, Boolean.TRUE, inParameters);
        }

        /**
         * The task is not cloned here, so any parameter overrides are written into the task object
         * returned by the master lookup. Its stage type is "appttv" for appointment tasks and "in"
         * otherwise.
         */
        private TestGateAppoinmentConfigHandler includeTruckVisitTask(String inBizTask, Boolean inIsAppointment, Map<String, String> inParameters) {
            startHibernateWithUser(getUserContext());

            CachedGateStageVisitConfiguration stageConfig = getTruckVisitStageCfg();
            List<CachedGateTask> taskToBeAdded = new ArrayList<CachedGateTask>();
            String stageType = inIsAppointment ? "appttv" : "in";

            CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(stageType, inBizTask, 1, inIsAppointment);
            if (inParameters != null && !inParameters.isEmpty() && taskToInclude.isParameterRequired()) {
                taskToInclude.getIParameterValues().clear();
                for (Map.Entry<String, String> paramEntry : inParameters.entrySet()) {
                    String id = paramEntry.getKey();
                    String value = paramEntry.getValue();
                    IGateTaskParameter parameter = new CachedGateTaskParameter(id, value);
                    taskToInclude.getIParameterValues().put(id, parameter);
                }
            }

            // The list comes from the task's own timing. An equal existing entry is removed, so
            // the task is appended once at the end.
            List<CachedGateTask> bizTasks = stageConfig.getTasks(taskToInclude.getTiming());
            if (bizTasks.contains(taskToInclude)) {
                bizTasks.remove(taskToInclude);
            }
            taskToBeAdded.addAll(bizTasks);

            taskToBeAdded.add(taskToInclude);
            stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();

            // The task's own timing decides which list is written back. Any timing other than the
            // four named here falls through to ON_SUBMIT.
            if (GateTaskTimingEnum.PRE_STAGE.equals(taskToInclude.getTiming())) {
                stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.PRE_STAGE);
            } else if (GateTaskTimingEnum.VALIDATION.equals(taskToInclude.getTiming())) {
                stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.VALIDATION);
            } else if (GateTaskTimingEnum.ON_ARRIVAL.equals(taskToInclude.getTiming())) {
                stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.ON_ARRIVAL);
            } else if (GateTaskTimingEnum.ON_TROUBLE.equals(taskToInclude.getTiming())) {
                stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.ON_TROUBLE);
            } else {
                stageConfig.setTasks(taskToBeAdded, GateTaskTimingEnum.ON_SUBMIT);
            }
            endHibernate();

            return this;
        }

        /**
         * Always uses the ON_SUBMIT list and the "in" non-appointment lookup. Unlike excludeTask,
         * it leaves the task's included flag untouched.
         */
        public TestGateAppoinmentConfigHandler excludeTruckVisitTask(String inBizTask) {

            startHibernateWithUser(getUserContext());

            CachedGateStageBaseConfiguration stageConfig = getTruckVisitStageCfg();
            List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
            CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById("in", inBizTask, 1, false);
            // Copying into a LinkedHashSet drops duplicates and keeps the order of the remaining
            // tasks.
            Set<CachedGateTask> bizSet = new LinkedHashSet<CachedGateTask>(bizTasks);
            bizSet.remove(taskToExclude);
            stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
            stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
            endHibernate();

            return this;
        }

        /**
         * Resolves the stage from the inherited test gate's configuration, using the internal
         * subtype and the current stage id.
         */
        private CachedGateStageBaseConfiguration getStageCfg() {
            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate.getGateId());
            return gateObj.getSubTypeStage(_tranSubType, _stageId);
        }

        /**
         * The truck visit stage is resolved by stage id alone, so no subtype is needed.
         */
        private CachedGateStageVisitConfiguration getTruckVisitStageCfg() {
            CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate.getGateId());
            return gateObj.getStageTruckVisitConfig(_stageId);
        }

        /**
         * Needs _subType to be set; the stage-only constructors leave it null.
         */
        private TranSubTypeEnum getInternalType() {
            return _subType.getInternalTranSubTypeEnum();
        }

    }

    /**
     * Used to log each request XML at debug level before it is sent.
     */
    private static final Logger LOGGER = Logger.getLogger(BaseAppointmentWebserviceTestCase.class);

}
