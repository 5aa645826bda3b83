/*
 * Provides the shared setup and helpers for appointment tests that run at one yard and one gate.
 * setUp clears the appointments held by four day and night quota rules, then builds those rules
 * against _quotaRuleSet, which getQuotaRuleSet fills when createNewGate builds the gate. The
 * FieldChanges builders ask for open time slots, which land in _openSlots, _openSlotMapper and
 * _openings and are read back by getTimeSlotBeanFromMapper; they read _tvApptGate directly, so
 * getGate() must run first. Requests go out as BizRequests through CrudDelegate with named API
 * mappings, while other helpers edit cached gate stage task lists or record and query billable
 * appointment events.
 */
package com.talbero.road.business.appointment.model;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.portal.LogicalEntityIdentifier;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.portal.ApiMapping;
import com.talbero.framework.portal.ApiMappings;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import com.talbero.road.business.appointment.AppointmentTestUtils;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.AppointmentTypeEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.IncludeExcludeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Document;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateBizTask;
import com.talbero.road.business.model.GateBizTaskParam;
import com.talbero.road.business.model.GateConfigStage;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateStageTranType;
import com.talbero.road.business.model.GateStageTruckVisitType;
import com.talbero.road.business.model.IGateTask;
import com.talbero.road.business.model.TruckAction;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.appointment.AppointmentDelegate;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageTranTypeConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventEffect;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import junit.framework.TestCase;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract and with no test methods of its own; subclasses get the yard session helpers of
 * BaseMatsonTaskTestCase together with the appointment helpers below.
 */
public abstract class BaseTruckVisitAppointmentTestCase  extends BaseMatsonTaskTestCase {
  public BaseTruckVisitAppointmentTestCase(String inS) {super(inS);  }

  /**
   * Runs the parent setup first, then clears appointments in its own Hibernate session and closes
   * that session before createTranAndTruckVisitRules, which opens a separate one through
   * sessionForYard1111().
   */
  protected void setUp() throws Exception {
    super.setUp();
    // enable debugging on this test class
    LogUtils.setLogLevel(this.getClass(), Level.DEBUG);
    LogUtils.setLogLevel("org.hibernate", Level.INFO);
     //Need this
    startHibernateAtYard1111();

    //clear  existing appointments
    AppointmentTestUtils.clearAllAppointmentsForRule(TV_APPT_RULE_SET_ID, TRAN_APPT_QUOTA_DAY_RULE_ID);
    // Gate appointments are cleared for the two transaction rules and truck visit appointments for
    // the two truck visit rules, all within TV_APPT_RULE_SET_ID, so appointments left by an
    // earlier run are removed before the rules are built again.
    AppointmentTestUtils.clearAllAppointmentsForRule(TV_APPT_RULE_SET_ID, TRAN_APPT_QUOTA_NIGHT_RULE_ID);
    AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule(TV_APPT_RULE_SET_ID, TV_APPT_QUOTA_DAY_RULE_ID);
    AppointmentTestUtils.clearAllTruckVisitAppointmentsForRule(TV_APPT_RULE_SET_ID, TV_APPT_QUOTA_NIGHT_RULE_ID);
    endHibernate();

    createTranAndTruckVisitRules();
  }

  /**
   * Submit Truck Visit Transaction
   */
  protected BizResponse submitTruckVisit(final Serializable inTvdtlsGkey) {
    // Builds a one-field change holding the truck visit details key inside a session, then submits
    // it as a TruckTransaction CRUD operation at the IN_GATE stage of the TV_APPT_GATE_ID gate
    // through the rodSubmitTruckVisit mapping. The session is closed before the request runs; the
    // request carries its own user context.
    startHibernateAtYard1111();
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(ArgoField.CVD_GKEY, inTvdtlsGkey);
    endHibernate();

    BizRequest req = new BizRequest(getTestUserContextAtYrd1111());
    req.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), IN_GATE);
    req.setParameter(RoadField.GATE_ID.getFieldId(), TV_APPT_GATE_ID);

    // Operation code 1 with no primary key and no key array, the same shape that
    // createGateAppointmentViaApi and createTruckVisitAppointmentViaApi use.
    CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", fcs, null);
    req.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(req, "rodSubmitTruckVisit");
  }

  /**
   * @return notice fieldchanges
   */
  protected FieldChanges getNoticeFieldChanges(EventEnum inEventEnum) {
    // Looks up the event type for the given enum inside a session only to read its primary key.
    // The returned FieldChanges carry a fixed description, a notice address and a one-element
    // array holding that key, ready for invokeCreateNoticeRequestViaBizFacade.
    startHibernateAtYard1111();
    EventType eventType = EventType.findEventType(inEventEnum.getKey());
    Serializable evnttypeGkey = eventType.getEvnttypeGkey();
    FieldChanges nrFcs = new FieldChanges();
    nrFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_NOTICE_DESCRIPTION, "GateAppointment");
    nrFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_NOTICE_EMAIL_ADDRESS, "xxx@test.example");
    nrFcs.setFieldChange(RoadApptsBizMetafield.GAPPT_NOTICE_EVENT_TYPE, new Serializable[]{evnttypeGkey});

    endHibernate();

    return nrFcs;
  }

  /**
   * Defaults the notice to UPDATE_DELIVERY_RQMNTS; the one-argument
   * invokeCreateNoticeRequestViaBizFacade uses this set.
   */
  protected FieldChanges getNoticeFieldChanges() {
     return getNoticeFieldChanges(EventEnum.UPDATE_DELIVERY_RQMNTS);
  }


  /**
   * @param inUnitId : Container id for which notice needs to be waited for
   * @return container object after notice is executed
   */
  @Nullable
  protected Unit getUnitAfterNoticeExecution(String inUnitId) {
    // Polls up to 120 times with sleep(1) between tries. A try succeeds only when an active unit
    // exists for the container and a UNIT_NOTICE event has been recorded on it; waitTime keeps the
    // index of that try, so a hit on the first poll logs 0.
    int maxWaitTime = 120;
    int waitTime = 0;
    Unit unit = null;
    for (int i = 0; i < maxWaitTime; i++) {
      unit = getFndr().findActiveUnit(ContextHelper.getThreadComplex(), Container.findContainer(inUnitId));
      if (unit != null && sm().hasEventTypeBeenRecorded(EventEnum.UNIT_NOTICE, unit)) {
        waitTime = i;
        break;
      }
      // Reset so that an active unit without the notice event is not returned when the loop runs
      // out; after 120 failed tries the method returns null and logs an error.
      unit = null;
      // check again in a second
      sleep(1);
    }
    if (unit == null) {
      LOGGER.error("*** Notice doesn't executed in " + maxWaitTime + " secs");
    }
    else {
      LOGGER.info("*** Waited " + waitTime + " secs for Notice to be executed.");
    }
    return unit;
  }

  /**
   * Purges gate and truck visit appointments of the user.
   */
  public void purgeAppointmentsForUser() {
    // Runs in one transaction: every gate appointment found for the user is deleted first, then
    // every truck visit appointment. A null or empty list skips its loop.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Purge appointments of user
        AppointmentFinder af = (AppointmentFinder)Roastery.getBean("appointmentFinder");
        List<GateAppointment> gapptList = af.findGateAppointmentsForUser();
        if (gapptList != null && !gapptList.isEmpty()) {
          for (GateAppointment ga : gapptList) {
            ArgoUtils.carefulDelete(ga);
          }
        }
        List<TruckVisitAppointment> tvaList = TruckVisitAppointment.findTruckVisitAppointmentsForUser();
        if (tvaList != null && !tvaList.isEmpty()) {
          for (TruckVisitAppointment tva : tvaList) {
            ArgoUtils.carefulDelete(tva);
          }
        }
      }
    });
  }

  public boolean isAppointmentCreated(final String inCtrId) {
    // Opens and closes its own session and answers with an existence query on the container id
    // alone, so it returns true if any gate appointment, in any state, carries that id.
    boolean isAppointmentCreated = false;
    startHibernateAtYard1111();
    DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment")
        .addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_CTR_ID, inCtrId));
    isAppointmentCreated = _hibernateApi.existsByDomainQuery(dq);
    endHibernate();
    return isAppointmentCreated;
  }


  protected void purgeNoticeRequestsForUser() {
    // Deletes each container notice request the notice manager returns for the user, all in one
    // transaction.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Purge NoticeRequests of user
        NoticeManager nm = (NoticeManager)Roastery.getBean("noticeManager");
        List<NoticeRequest> nrList = nm.findContainerNoticeRequestsForUser();
        for (NoticeRequest nr : nrList) {
          ArgoUtils.carefulDelete(nr);
        }
      }
    });
  }


  /**
   * Submits the transaction of the holder at its current stage
   *
   * @param inTva TransactionAndVisitHolder for which transaction need to be submitted
   * @return holder returned by the submission, or null if it failed
   */
  @Nullable
  protected TransactionAndVisitHolder submitTransaction(TransactionAndVisitHolder inTva ) {
    // Picks the workflow manager from the holder's gate, current stage id and sub type, as a CLERK
    // client, then submits the transaction with empty field changes. Any BizViolation or other
    // exception is logged and swallowed, so the method returns null on failure and callers must
    // check for it. Print requests gathered by the submission stay only in the local list.
    LOGGER.info("submitTransaction STAGE=" + inTva.getTran().getTranStageId());
    TransactionAndVisitHolder tvTran = null;
    try {
      PrintRequestList printRequests = new PrintRequestList();
      WFTransactionManager wfMgr = WFTransactionManager.getWFManager(inTva.getGate(),
          inTva.getTran().getTranStageId(), inTva.getTran().getTranSubType(),
          GateClientTypeEnum.CLERK, null);
      tvTran = wfMgr.submitTransaction(inTva.getTran(), inTva.getGate(), new FieldChanges(), null, false, printRequests);
      LOGGER.info("Messages = " + RoadBizUtil.getMessageCollector());
    } catch (BizViolation bizViolation) {
      LOGGER.error("BizViolation: " + bizViolation.toString());
    } catch (Exception e) {
      LOGGER.error("Exception: " + e.toString());
    }

    return tvTran;
  }

  /**
   * Validates document
   *
   * @param inTran   : TruckTransaction for which document need to be validated
   * @param inDocTypeId : Document type id
   * @param inGkey : Primary key for Truck visit appointment or Gate appointment
   * @param isTva : Flag which identifiest if appointment is TruckVisitAppointment or not
   */
  protected void validateDocument(final TruckTransaction inTran, final String inDocTypeId, final Serializable inGkey, final boolean isTva) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Takes the newest document of the given type attached to the transaction; the test fails
        // at the next assertion if none exists.
        DocumentType doctyp = DocumentType.findDocumentType(inDocTypeId);
        Document doc = Document.findLatestDocByType(inTran, doctyp);
        //Check for gate appointment
        assertNotNull(doc);

        // Parse errors, and a NullPointerException from a missing trkTransaction or truckVisit
        // element, are logged and fail the test. Truck visit appointment values are read from the
        // truckVisit element, and gate appointment values from the trkTransaction element.
        SAXBuilder builder = null;
        org.jdom.Document document = null;
        try {
          builder = new SAXBuilder();
          document = builder.build(new StringReader(doc.getDocData()));
          Element rootElement = document.getRootElement();
          Element trk = rootElement.getChild("trkTransaction", _ns);
          Element tv = trk.getChild("truckVisit", _ns);
          if (isTva) {
            TruckVisitAppointment tva = TruckVisitAppointment.hydrate(inGkey);
            // Values are compared as text: the appointment number goes through String.valueOf, so
            // number 42 must match element text 42, and the state must match the enum name.
            assertEquals("Appointment Nbr is not same ", String.valueOf(tva.getApptNbr()), tv.getChild("tvdtlsAppointmentNbr", _ns).getValue());
            assertEquals("Appointment State is not same ", tva.getApptState().getName(), tv.getChild("tvdtlsAppointmentState", _ns).getValue());
          } else {
            GateAppointment ga = GateAppointment.hydrate(inGkey);
            assertEquals("Appointment Nbr is not same ", String.valueOf(ga.getApptNbr()), trk.getChild("tranAppointmentNbr", _ns).getValue());
            assertEquals("Appointment State is not same ", ga.getApptState().getName(), trk.getChild("tranAppointmentState", _ns).getValue());
          }

        } catch (Exception e) {
          LOGGER.error("Exception occured while validating the document: " + e);
          fail("Exception occured while validating the document: " + e);
        }
      }
    });
  }


  /**
   * Creates TVDtls, TrkTran records for a gate appointment
   *
   * @param gappt : Gate appointment for which ticket is to be created
   * @return : TransactionAndVisitHolder
   */
  protected TransactionAndVisitHolder getDao(GateAppointment gappt, String inCtrId) {

    // Re-reads the appointment by its key, then builds a fresh trucking company and truck visit on
    // the test gate and an RM transaction at the IN_GATE stage that carries the appointment number
    // as text. Unlike the four-argument overload, it leaves the holder's stage unset.
    GateAppointment appt = GateAppointment.hydrate(gappt.getGapptGkey());
    TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getUniqueId("DC", 4));
    TruckVisitDetails tv = createTv(trkc, getGate(), getUniqueId("TRL", 5));
    TruckTransaction trans = createTruckTrans(trkc, inCtrId, String.valueOf(appt.getGapptNbr()), TranSubTypeEnum.RM, IN_GATE);
    trans.setTranTruckVisit(tv);

    return new TransactionAndVisitHolder(tv, trans);
  }

  protected TransactionAndVisitHolder getDao(IAppointment inAppt, String inCtrId, TranSubTypeEnum inTranSubTypeEnum, String inStageId ) {
    // Same construction with a caller-chosen sub type and stage. The holder's stage is then looked
    // up in the holder's own configuration by the transaction's stage id, which createTruckTrans
    // took from the gate configuration.
    TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getUniqueId("DC", 4));
    TruckVisitDetails tv = createTv(trkc, getGate(), getUniqueId("TRL", 5));

    TruckTransaction truckTran = createTruckTrans(trkc, inCtrId, String.valueOf(inAppt.getApptNbr()), inTranSubTypeEnum, inStageId);
    truckTran.setTranTruckVisit(tv);

    TransactionAndVisitHolder tva = new TransactionAndVisitHolder(tv, truckTran);
    tva.setStage(tva.getConfig().getStage(truckTran.getTranStageId()));
    return tva;
  }


  /**
   * Sets basic info of truck transaction object
   *
   * @param inTruckco
   * @param inContainerNbr
   * @param inApptId
   * @param inTranSubTypeEnum
   * @return
   */
  protected TruckTransaction createTruckTrans(TruckingCompany inTruckco, String inContainerNbr, String inApptId, TranSubTypeEnum inTranSubTypeEnum, String inStageId) {
    // Builds an unsaved transaction. The stage id comes from the gate configuration's stage for
    // inStageId rather than from the input string; the assert catches an unknown stage only when
    // Java assertions are enabled, otherwise stage.getId() throws a NullPointerException.
    TruckTransaction tran = new TruckTransaction();
    tran.setTranTruckingCompany(inTruckco);
    tran.setTranCtrNbr(inContainerNbr);

    tran.setTranSubType(inTranSubTypeEnum);
    CachedGateStage stage = getStageCfg(inStageId);
    assert stage != null : "Stage is null for " + inStageId;
    String stageId  =  stage.getId();
    tran.setTranStageId(stageId);
    tran.setTranAppointmentNbr(inApptId);

    tran.setTranFacility(ContextHelper.getThreadFacility()); // set the proper facility/complex on the tran as well !
    tran.setTranComplex(ContextHelper.getThreadComplex());
    tran.setTranOperator(ContextHelper.getThreadOperator());
    tran.setTranNbr();

    tran.setTranNotes("QAPOS#123");
    return tran;
  }

  /**
   * Verifies state and event after the appointment gets cancelled or closed
   *
   * @param isTva          : Flag which identifies whether appointment is TVA or not
   * @param isCancelRequest  : Flag which identifies whether the appointment was cancelled (otherwise closed)
   * @param inAppointmentGkey  : Primary key of appointment ( Gappt or TvAppt)
   */
  protected void verifyActionAndEvent(final boolean isTva, final boolean isCancelRequest, @NotNull final Serializable inAppointmentGkey) {
    // Chooses the entity class and expected event from the two flags: isTva true with
    // isCancelRequest false gives TruckVisitAppointment, TVAPPT_CLOSE and the CLOSED state; isTva
    // false with isCancelRequest true gives GateAppointment, APPT_CANCEL and CANCEL. It then
    // asserts both the stored state and that the event was recorded on the appointment.
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Serviceable serviceable;
        Class<?> apptClass;
        EventEnum event;
        if(isTva) {
          serviceable = TruckVisitAppointment.hydrate(inAppointmentGkey);
          apptClass = TruckVisitAppointment.class;
          event = isCancelRequest ? EventEnum.TVAPPT_CANCEL : EventEnum.TVAPPT_CLOSE;
        }else{
          serviceable = GateAppointment.hydrate(inAppointmentGkey);
          apptClass = GateAppointment.class;
          event = isCancelRequest ? EventEnum.APPT_CANCEL : EventEnum.APPT_CLOSE;
        }
        AppointmentStateEnum state = isCancelRequest ? AppointmentStateEnum.CANCEL : AppointmentStateEnum.CLOSED;
        // Loaded again through its class so that one IAppointment reference can be checked for
        // state whichever entity was chosen.
        IAppointment appt = (IAppointment)HibernateApi.getInstance().load(apptClass, inAppointmentGkey);
        assertTrue(state.equals(appt.getApptState()));
        assertTrue(sm().hasEventTypeBeenRecorded(evnttyp(event), serviceable));
      }
    });
  }

  /**
   * Signals appointment to cancel
   *
   * @param isTva          : Flag which identifies whether appointment is TVA or not
   * @param inAppointmentGkey  : Primary key of appointment ( Gappt or TvAppt)
   * @return : Returns BizResponse
   */
  protected BizResponse executeAppointmentCancelRequest(boolean isTva,Serializable inAppointmentGkey) {
    // The entity name follows isTva, and the key goes in the key array with operation code 2
    // beside fixed cancel notes; the rodCancelAppointment mapping does the work.
    String apptEntity =  isTva ? "TruckVisitAppointment" : "GateAppointment";
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadApptsBizMetafield.APPT_CANCEL_NOTES, "GateAppointment cancelled in testEventCancelOnGateAppt() of TVAST");
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 2, apptEntity, fcs, new Serializable[]{inAppointmentGkey});
    request.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(request, "rodCancelAppointment");
  }

  protected BizResponse executeAppointmentCloseRequest(boolean isTva, Serializable inAppointmentGkey) {
    // Mirror of executeAppointmentCancelRequest that sets close notes and calls the
    // rodCloseAppointment mapping; verifyActionAndEvent with isCancelRequest false checks the
    // outcome.
    String apptEntity =  isTva ? "TruckVisitAppointment" : "GateAppointment";
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadApptsBizMetafield.APPT_CLOSE_NOTES, "GateAppointment closed in testCloseGateAppointment() of TVAST");
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 2, apptEntity, fcs, new Serializable[]{inAppointmentGkey});
    request.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(request, "rodCloseAppointment");
  }

  /**
   * @return : Event manager bean
    */
  protected EventManager em() {
    // Looks the bean up on every call rather than keeping it.
    return (EventManager)Roastery.getBean("eventManager");
  }

  protected BizResponse invokeCreateNoticeRequestViaBizFacade(FieldChanges inNrFcs, Serializable[] inGateApptGkeys) {
    // Calls the road facade directly instead of going through CrudDelegate. A BizViolation is
    // caught and its message read but not kept, so the returned response holds only what the
    // facade wrote into it before returning or throwing.
    IRoadBizFacade roadBizFacade = (IRoadBizFacade)  PortalApplicationContext.getBean("roadBizFacade");
    BizResponse response = new BizResponse();
    try {
      roadBizFacade.createApptCtrNoticeRequest(getTestUserContextAtYrd1111(), response, inNrFcs, inGateApptGkeys);
    }
    catch (BizViolation inBizViolation) {
      inBizViolation.getMessage();
    }
    return response;

  }

  /**
   * @param inGateApptGkeys  : Gate appointment primary keys for which appts need to be updated
   * @return
   */
  protected BizResponse invokeCreateNoticeRequestViaBizFacade(Serializable[] inGateApptGkeys) {
    // Uses the default notice field changes, so each call also opens and closes a session inside
    // getNoticeFieldChanges.
    return invokeCreateNoticeRequestViaBizFacade(getNoticeFieldChanges(), inGateApptGkeys);
  }

  /**
   * @param inTask   IGateTask
   * @return ValueObject : Returns converted ValueObject from IGateTask
   */
  protected static ValueObject convertBizTasksToValueHolder(IGateTask inTask) {
    // Copies the task's settings into a new GateBizTask, using the id as the description too, and
    // turns it into a ValueObject. BIZTASK_SELECT is then set from the task's included flag:
    // INCLUDE when included, EXCLUDE otherwise.
    GateBizTask bizTask = new GateBizTask();
    bizTask.setBiztaskId(inTask.getId());
    bizTask.setBiztaskDescription(inTask.getId());
    bizTask.setBiztaskCustomCode(inTask.getCustomCode());
    bizTask.setBiztaskTruckActionOnFail(TruckAction.findById(inTask.getTruckActionId()));
    bizTask.setBiztaskFilter(inTask.getFilter());
    bizTask.setBiztaskIsIncluded(inTask.isIncluded());
    bizTask.setBiztaskIsIncludedDispatch(inTask.isIncludedDispatch());
    ValueObject vao = bizTask.getValueObject();
    vao.setFieldValue(RoadBizMetafield.BIZTASK_SELECT, bizTask.isIncluded() ? IncludeExcludeEnum.INCLUDE : IncludeExcludeEnum.EXCLUDE);
    return vao;
  }

  /**
   * Create gate appointment and truck visit appointment quota rules
   */
  protected void createTranAndTruckVisitRules() {
    // Runs only when all four rule fields are still null, so a second call on the same instance
    // does nothing. Each rule is found or created in _quotaRuleSet, resolved to its gate or truck
    // visit form, and given the shared quotas by updateRuleQuota.
    if (_gapptQuotaDayRule == null && _gapptQuotaNightRule == null && _tvapptQuotaDayRule == null && _tvapptQuotaNightRule == null) {
      sessionForYard1111().invoke(new CarinaPersistenceCallback() {
        protected void doInTransaction() {
          //Day time rules
          Calendar cal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
          cal.set(Calendar.HOUR_OF_DAY, 8);
          cal.set(Calendar.MINUTE, 0);
          Date dailyStartTimeDate = cal.getTime(); // Start time
          cal.set(Calendar.HOUR_OF_DAY, 19);
          cal.set(Calendar.MINUTE, 59);
          Date dailyEndTimeDate = cal.getTime();
          // Transaction rules pass 10 and 30 where the truck visit rules pass 15 and 60; the
          // remaining two numbers, 2880 and 10080, are the same for all four rules.
          final AppointmentQuotaRule rule = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(_quotaRuleSet, TRAN_APPT_QUOTA_DAY_RULE_ID, "Created in TruckVisitAppointmentSaTestSuite",
              dailyStartTimeDate, dailyEndTimeDate, 10L, 30L, 60 * 24 * 2L, 60 * 24 * 7L,
              AppointmentTypeEnum.CTR_APPT);
          _gapptQuotaDayRule = GateAppointmentQuotaRule.resolveGapptQuotaRuleFromApptQuotaRule(rule);
          updateRuleQuota(_gapptQuotaDayRule);

          final AppointmentQuotaRule rule2 = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(_quotaRuleSet, TV_APPT_QUOTA_DAY_RULE_ID, "Created in TruckVisitAppointmentSaTestSuite",
              dailyStartTimeDate, dailyEndTimeDate, 15L, 60L, 60 * 24 * 2L, 60 * 24 * 7L,
              AppointmentTypeEnum.TRUCK_VISIT_APPT);

          // The truck visit rule also gets TVARULE_QUOTA 100, set after updateRuleQuota has run,
          // on top of the shared quotas of 150 and the total of 200.
          _tvapptQuotaDayRule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule2);
          updateRuleQuota(_tvapptQuotaDayRule);
          _tvapptQuotaDayRule.setFieldValue(RoadApptsField.TVARULE_QUOTA, 100);

          // Night time rules
          cal.set(Calendar.HOUR_OF_DAY, 20);
          cal.set(Calendar.MINUTE, 0);
          dailyStartTimeDate = cal.getTime();
          cal.set(Calendar.HOUR_OF_DAY, 23);
          cal.set(Calendar.MINUTE, 59);
          dailyEndTimeDate = cal.getTime();
          final AppointmentQuotaRule rule3 = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(_quotaRuleSet, TRAN_APPT_QUOTA_NIGHT_RULE_ID, "Created in TruckVisitAppointmentSaTestSuite",
              dailyStartTimeDate, dailyEndTimeDate, 10L, 30L, 60 * 24 * 2L, 60 * 24 * 7L,
              AppointmentTypeEnum.CTR_APPT);

          _gapptQuotaNightRule = GateAppointmentQuotaRule.resolveGapptQuotaRuleFromApptQuotaRule(rule3);
          updateRuleQuota(_gapptQuotaNightRule);

          final AppointmentQuotaRule rule4 = AppointmentQuotaRule.findOrCreateAppointmentQuotaRule(_quotaRuleSet, TV_APPT_QUOTA_NIGHT_RULE_ID, "Created in TruckVisitAppointmentSaTestSuite",
              dailyStartTimeDate, dailyEndTimeDate, 15L, 60L, 60 * 24 * 2L, 60 * 24 * 7L,
              AppointmentTypeEnum.TRUCK_VISIT_APPT);

          _tvapptQuotaNightRule = TruckVisitAppointmentQuotaRule.resolveTvaQuotoRuleFromApptQuotaRule(rule4);
          updateRuleQuota(_tvapptQuotaNightRule);
          _tvapptQuotaNightRule.setFieldValue(RoadApptsField.TVARULE_QUOTA, 100);
        }
      });
    }
  }

  /**
   * Initialize quota rules
   * @param rule : Rule which need to be initialized
   */
  protected void updateRuleQuota(AppointmentQuotaRule rule) {
    // Makes the rule effective from now until 365 days later, gives every delivery, receive,
    // through and cargo quota 150 and the total quota 200, and enables all seven weekdays before
    // the update, so the rule applies on any day of the week.
    Calendar cal = new GregorianCalendar(getTestUserContextAtYrd1111().getTimeZone());
    Date effectStartDate = cal.getTime();
    Date effectEndDate = DateUtils.addDays(effectStartDate, 365);
    rule.setFieldValue(RoadApptsField.ARULE_EFFECT_START_DATE, effectStartDate);
    rule.setFieldValue(RoadApptsField.ARULE_EFFECT_END_DATE, effectEndDate);
    rule.setFieldValue(RoadApptsField.ARULE_DLV_FULL_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_DLV_MTY_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_DLV_CHASSIS_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_RCV_FULL_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_RCV_MTY_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_RCV_CHASSIS_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_THROUGH_CONTAINER_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_DLV_CARGO_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_RCV_CARGO_QUOTA, new Long(150));
    rule.setFieldValue(RoadApptsField.ARULE_TOTAL_QUOTA, new Long(200));
    rule.setAruleIncludesSunday(true);
    rule.setAruleIncludesMonday(true);
    rule.setAruleIncludesTuesday(true);
    rule.setAruleIncludesWednesday(true);
    rule.setAruleIncludesThursday(true);
    rule.setAruleIncludesFriday(true);
    rule.setAruleIncludesSaturday(true);

    Roastery.getHibernateApi().update(rule);
  }

  @Nullable
  public Serializable createGateAppointment(FieldChanges  inFcs) {
    // Uses the shared CRUD delegate rather than an API mapping, fails the test on an unsuccessful
    // response and returns the new appointment's key.
    BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "GateAppointment", null, inFcs );
    assertTrueResponseSuccess("No exception expected", br);
    return br.getCreatedPrimaryKey();
  }

  /**
   * Creates gate appointment using BizRequest call
   * @param inFcs : FieldChanges involved where crud operation happens on GateAppointment
   * @return : BizResponse
   */
  protected BizResponse createGateAppointmentViaApi(FieldChanges inFcs) {
    // Runs as the default yard user context.
    return createGateAppointmentViaApi(inFcs, getTestUserContextAtYrd1111());
  }

  /**
   * Creates gate appointment using BizRequest call
   * @param inFcs : FieldChanges involved where crud operation happens on GateAppointment
   * @return : BizResponse
   */
  protected BizResponse createGateAppointmentViaApi(FieldChanges inFcs, UserContext inUserContext) {

    // Operation code 1 on GateAppointment with no key, sent through rodApptSubmitGateAppointment;
    // updateAppointmentViaApi uses the same mapping with code 2.
    BizRequest request = new BizRequest(inUserContext);
    CrudOperation crud = new CrudOperation(null, 1, "GateAppointment", inFcs, null);
    request.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
  }

  protected BizResponse updateAppointmentViaApi(boolean isTva, Serializable inApptGkey, FieldChanges inFcs){
    // The key is passed twice, as a request parameter under the matching gkey field and as the
    // CRUD operation's primary key, and the mapping is picked by isTva:
    // rodApptSubmitTruckVisitAppointment or rodApptSubmitGateAppointment.
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud;
    if(isTva){
      request.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inApptGkey);
      crud = new CrudOperation(inApptGkey, 2, "TruckVisitAppointment", inFcs, null);
    }else{
      request.setParameter(RoadApptsField.GAPPT_GKEY.getFieldId(), inApptGkey);
      crud = new CrudOperation(inApptGkey, 2, "GateAppointment", inFcs, null);
    }
    request.addCrudOperation(crud);
    return isTva ? CrudDelegate.executeBizRequest(request, "rodApptSubmitTruckVisitAppointment") : CrudDelegate.executeBizRequest(request, "rodApptSubmitGateAppointment");
  }

  public GateAppointment createGateAppointmentViaApi() {
    // Creates a DOE gate appointment for getDate(3, 9, 30, 0, 0) and re-reads it inside a session.
    // The one-element array lets the anonymous callback hand the hydrated object back, since Java
    // does not let an inner class assign a local variable.
    BizResponse br = createGateAppointmentViaApi(getGateApptFcs(TruckerFriendlyTranSubTypeEnum.DOE, getDate(3, 9, 30, 0, 0).getTime()));
    assertTrueResponseSuccess(br);
    final GateAppointment[] gappt =  new GateAppointment[1];
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        gappt[0] = GateAppointment.hydrate(br.getCreatedPrimaryKey());
        assert gappt[0] != null : "GateAppointment should not be null";

      }
    });
    return gappt[0];
  }
  public TruckVisitAppointment createTruckVisitAppointmentViaApi() {
    BizResponse br = createTruckVisitAppointmentViaApi(getTruckVisitApptFcs(null));
    assertTrueResponseSuccess(br);
    // The response's return value is the new appointment number, not its key, so the appointment
    // is found by number rather than hydrated. The array carries the result out of the callback.
    Long tvapptNbr = (Long) br.getReturnValue();
    final TruckVisitAppointment[] tva =  new TruckVisitAppointment[1];
    final Long persistedTvapptNbr = tvapptNbr;
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {

        tva[0] = TruckVisitAppointment.findTruckVisitAppointment(persistedTvapptNbr);
        assert tva[0] != null : "TruckVisitAppointment should not be null";

      }
    });
    return tva[0];
  }


  @Nullable
  public Serializable createTruckVisitAppointment(FieldChanges  inFcs) {
    // Truck visit counterpart of createGateAppointment, also through the shared delegate.
    BizResponse br = _delegate.requestCreate(getTestUserContextAtYrd1111(), "TruckVisitAppointment", null, inFcs );
    assertTrueResponseSuccess("No exception expected", br);
    return br.getCreatedPrimaryKey();
  }
  public void updateTruckVisitAppointment(FieldChanges  inFcs, Serializable inPrimaryKey ) {
    // Updates by primary key through the delegate and fails the test on an unsuccessful response;
    // nothing is returned.
    BizResponse br = _delegate.requestUpdate(getTestUserContextAtYrd1111(), "TruckVisitAppointment", inPrimaryKey, inFcs );
    assertTrueResponseSuccess("No exception expected", br);
  }
  /**
   * Creates truck visit appointment via BizRquest call
   * @param inFcs : FiedlChanges used in crud operation
   * @return : Returns BizResponse from call
   */
  public BizResponse createTruckVisitAppointmentViaApi(FieldChanges inFcs) {
    // Operation code 1 through rodApptSubmitTruckVisitAppointment;
    // createTruckVisitAppointmentViaApi() reads the new appointment number from this response's
    // return value.
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitAppointment", inFcs, null);
    request.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(request, "rodApptSubmitTruckVisitAppointment");
  }


  public BizResponse disassociateTruckVisitApptFromGateAppt(Serializable inTvApptGkey, Serializable[] inGapptGkeys){
    // The truck visit appointment key travels as a request parameter and the gate appointment keys
    // as a field change, with operation code 2 and no primary key, through
    // rodApptDisassociateGateAppts.
    BizRequest detachRequest = new BizRequest(getTestUserContextAtYrd1111());
    detachRequest.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inTvApptGkey);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inGapptGkeys);
    CrudOperation crud = new CrudOperation(null, 2, "TruckVisitAppointment", fcs, null);
    detachRequest.addCrudOperation(crud);
    return  CrudDelegate.executeBizRequest(detachRequest, "rodApptDisassociateGateAppts");
  }

  /**
   * @param inGateApptGkey
   * @param inTvApptGkey
   * @return  BizResponse
   */
  protected BizResponse associateGateApptToTruckVisitApptViaApi(Serializable inGateApptGkey, Serializable inTvApptGkey) {
    // Inverse of disassociateTruckVisitApptFromGateAppt, but with operation code 1, a single gate
    // appointment key instead of an array, and the rodApptSubmitTruckVisitAssociatedAppt mapping.
    BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
    request.setParameter(RoadApptsField.TVAPPT_GKEY.getFieldId(), inTvApptGkey);
    FieldChanges fcs = new FieldChanges();
    fcs.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inGateApptGkey);
    CrudOperation crud = new CrudOperation(null, 1, "TruckVisitAppointment", fcs, null);
    request.addCrudOperation(crud);
    return CrudDelegate.executeBizRequest(request, "rodApptSubmitTruckVisitAssociatedAppt");
  }


  protected MessageTranslator getMessageTranslator() {
    // Opens and closes its own session to take the first translator; an empty translator
    // collection makes iterator().next() throw NoSuchElementException. The FieldChanges builders
    // call it to build assertion messages, so each such call costs a session.
    startHibernateAtYard1111();
    MessageTranslator mt = RoadBizUtil.getMessageTranslators().iterator().next();
    endHibernate();
    return mt;
  }


  /**
   * Creates GAte appoiintment basic field changes
   *
   * @param inTranSubTypeEnum : TranSubTypeEnum
   * @param inRequestedDate : Requested date
   * @return : Returns FieldChanges
   */
  public FieldChanges getGateApptFcs(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum, Date inRequestedDate) {
    // Looks up an open slot first, failing the test with the translated no-slots message if none
    // is found, then copies the slot's start and end into the basic field changes. The slot lookup
    // reads _tvApptGate directly, so the gate must already exist.
    TimeSlotBean selectedSlot = getTimeSlotBean(inRequestedDate, _tvApptGate.getGateGkey(), inTranSubTypeEnum, null);
    assertNotNull(getMessageTranslator().getMessage(RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{inRequestedDate}), selectedSlot);

    FieldChanges changes = getGateApptBasicFcs(inTranSubTypeEnum, inRequestedDate);
    startHibernateAtYard1111();
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
    endHibernate();
    return changes;
  }

  public FieldChanges getUnitSpfGateApptFcs(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum, String inCtrId,
                                            final String inBkgId, final String inCvId) {

    // Starts from a gate appointment at getDate(3, 9, 30, 0, 0) and adds the container id, then
    // inside a session attaches the booking found by booking and carrier visit id and the
    // equipment type for EQ_TYP_ID. changes2 points to the same object, so the returned changes
    // include both keys; the test fails if no booking is found.
    FieldChanges changes = getGateApptFcs(inTranSubTypeEnum, getDate(3, 9, 30, 0, 0).getTime());
    changes.setFieldChange(RoadApptsField.GAPPT_CTR_ID, inCtrId);

    final FieldChanges changes2 = changes;
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      @Override
      protected void doInTransaction() {
        Booking bkg = getBooking(inBkgId, inCvId);
        assertNotNull(bkg);
        changes2.setFieldChange(RoadApptsField.GAPPT_ORDER, bkg.getEqboGkey());
        EquipType eqType = EquipType.findOrCreateEquipType(EQ_TYP_ID);
        changes2.setFieldChange(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, eqType.getEqtypGkey());

      }
    });

    return changes;
  }

  /**
   * Creates GAte appoiintment basic field changes
   *
   * @param inTranSubTypeEnum : TranSubTypeEnum
   * @param inRequestedDate : Requested date
   * @return : Returns FieldChanges
   */
  protected FieldChanges getGateApptBasicFcs(TruckerFriendlyTranSubTypeEnum inTranSubTypeEnum,
                                             Date inRequestedDate) {
    // Fills requested date, gate, transaction type and rule key. The rule key is always the gate
    // appointment day rule, whatever hour the requested date falls in.
    FieldChanges changes = new FieldChanges();
    startHibernateAtYard1111();
    changes.setFieldChange(RoadApptsField.GAPPT_REQUESTED_DATE, inRequestedDate);
    changes.setFieldChange(RoadApptsField.GAPPT_GATE, _tvApptGate.getGateGkey());
    changes.setFieldChange(RoadApptsField.GAPPT_TRAN_TYPE, inTranSubTypeEnum);
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _gapptQuotaDayRule.getAruleGkey());
    endHibernate();
    return changes;
  }

  /**
   * Returns timeslotbean for given criteria
   *
   * @param inRequestedDate : Requested date
   * @param inGateGkey : Primary key of gate for which timeslot is requested
   * @param inTransactionType : TruckerFriendlyTranSubTypeEnum enumeration value
   * @param inPrimarySlotGkey : Primary slot information
   * @return : TimeSlotBean for given criteria
   */
  @Nullable
  protected TimeSlotBean getTimeSlotBean(Date inRequestedDate, Serializable inGateGkey,
      TruckerFriendlyTranSubTypeEnum inTransactionType, Serializable inPrimarySlotGkey) {
        // Refreshes _openSlots and the two lookup maps, asserts that _openings is not empty, then
        // picks a slot with getTimeSlotBeanFromMapper.
        getAvailableOpenings(getTestUserContextAtYrd1111(), inRequestedDate, inGateGkey, inTransactionType, inPrimarySlotGkey);
        assertTrue(getMessageTranslator().getMessage(RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{inRequestedDate}), !_openings.isEmpty());
        return getTimeSlotBeanFromMapper();
  }

  /**
   * Returns timeslotbean for given requested date
   *
   * @param inRequestedDate : Requested date
   * @param inTransactionType : TruckerFriendlyTranSubTypeEnum enumeration value
   * @return : TimeSlotBean for given criteria
   */
  @Nullable
  protected TimeSlotBean getStandardTimeSlotBean(Date inRequestedDate, TruckerFriendlyTranSubTypeEnum inTransactionType) {
    // Same as getTimeSlotBean, but the slots come from the gate appointment day rule's standard
    // slots rather than from live openings.
    getStandardSlots(inRequestedDate, inTransactionType);
    assertTrue(getMessageTranslator().getMessage(RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{inRequestedDate}), !_openings.isEmpty());
    return getTimeSlotBeanFromMapper();

  }

  /**
   * Gets timeslot bean from open slot mapper
   *
   * @return : TimeSlotBean for given criteria
   */
  @Nullable
  private TimeSlotBean getTimeSlotBeanFromMapper(){
    // Walks _openings in insertion order; each value is a start-date string that leads through
    // _openSlotMapper to a key and then to the slot in _openSlots. The first slot found is kept in
    // _timeSlotBean and returned. Strings absent from the current mapper are skipped, and null is
    // returned when nothing matches, leaving _timeSlotBean unchanged.
    Collection<String> mapperKeys = _openings.values();
    TimeSlotBean selectedSlot = null;
    for (String mapperKey : mapperKeys) {
      Date key = _openSlotMapper.get(mapperKey);
      if (key == null) {
        continue;
      }
      selectedSlot = _openSlots.get(key);
      if (selectedSlot != null) {
        _timeSlotBean = selectedSlot;
        break;
      }
    }
    return selectedSlot;

  }

  /**
   * Creates TruckVisitAppointment field changes for given criteria
   *
   * @param inApptGkeys : GateAppointment's primary keys which needs to be associated
   * @return : Basic FieldChanges for truck visit appointment
   */
  public FieldChanges getTruckVisitApptFcs(Serializable[] inApptGkeys) {
    // Asks for openings with a null transaction type, then fills gate, requested date, slot start
    // and end, the license LICENSE_NO and the truck visit day rule key. The rule key and slot
    // dates go in under the GAPPT_RULE_GKEY and GAPPT_SLOT_START_DATE and END_DATE metafields.
    // Gate appointment keys are added only when the array is not null.
    Date requestedDate = getDate(3, 9, 30, 0, 0).getTime();
    TimeSlotBean selectedSlot = getTimeSlotBean(requestedDate, _tvApptGate.getGateGkey(), null, null);
    assertNotNull(getMessageTranslator().getMessage(RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{requestedDate}), selectedSlot);

    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(RoadApptsField.TVAPPT_GATE, _tvApptGate.getGateGkey());
    changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _tvapptQuotaDayRule.getAruleGkey());
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
    if (inApptGkeys != null) {
      changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inApptGkeys);
    }

    changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, LICENSE_NO);
    return changes;

  }
  /**
   * Creates TruckVisitAppointment field changes for given criteria
   *
   * @param inApptGkeys : GateAppointment's primary keys which needs to be associated
   * @param inRequesedDate : Requested date
   * @return : Basic FieldChanges for truck visit appointment
   */
  protected FieldChanges getTruckVisitApptFcs(Serializable[] inApptGkeys, Date inRequesedDate) {
    // A null date falls back to getDate(3, 9, 30, 0, 0), so passing null gives the same changes as
    // the one-argument overload.
    Date requestedDate = inRequesedDate != null ? inRequesedDate : getDate(3, 9, 30, 0, 0).getTime();
    TimeSlotBean selectedSlot = getTimeSlotBean(requestedDate, _tvApptGate.getGateGkey(), null, null);
    assertNotNull(getMessageTranslator().getMessage(RoadApptsPropertyKeys.APPT__NO_AVAILABLE_SLOTS_FOR_DATE, new Object[]{requestedDate}), selectedSlot);

    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(RoadApptsField.TVAPPT_GATE, _tvApptGate.getGateGkey());
    changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _tvapptQuotaDayRule.getAruleGkey());
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_START_DATE, selectedSlot.getStartDate());
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_SLOT_END_DATE, selectedSlot.getEndDate());
    if (inApptGkeys != null) {
      changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inApptGkeys);
    }

    changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, LICENSE_NO);
    return changes;
  }

  /**
   * Creates TruckVisitAppointment basic field changes for given criteria
   *
   * @param inApptGkeys : GateAppointment's primary keys which needs to be associated
   * @param inRequesedDate : Requested date
   * @return : FieldChanges
   */
  protected FieldChanges getBasicTruckVisitApptFcs(Serializable[] inApptGkeys, Date inRequesedDate) {
    // Same fields as getTruckVisitApptFcs without the slot lookup, so no slot start or end is set
    // and no assertion about open slots can fail here.
    Date requestedDate = inRequesedDate != null ? inRequesedDate : getDate(3, 9, 30, 0, 0).getTime();

    FieldChanges changes = new FieldChanges();
    changes.setFieldChange(RoadApptsField.TVAPPT_GATE, _tvApptGate.getGateGkey());
    changes.setFieldChange(RoadApptsField.TVAPPT_REQUESTED_DATE, requestedDate);
    changes.setFieldChange(RoadApptsBizMetafield.GAPPT_RULE_GKEY, _tvapptQuotaDayRule.getAruleGkey());
    if (inApptGkeys != null) {
      changes.setFieldChange(RoadApptsBizMetafield.TVAPPT_GATE_APPOINTMENT, inApptGkeys);
    }
    changes.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, LICENSE_NO);
    return changes;
  }

  /**
   * Includes business task at appointment stage for given gate gkey
   *
   * @param inBizTask : Business task string
   * @param inGateGkey : Primary key of the gate for which business task need to included
   * @return MessageCollector after inclusion
   */
  protected MessageCollector includeBusinessTask(final String inBizTask, final Serializable inGateGkey) {
    // Works on the cached ON_SUBMIT task list of the APPT_STAGE_ID stage of the loaded gate, with
    // the task taken from the master configuration for the APPTTV stage type. Removing it before
    // adding puts it last and only once: with tasks A, B, C, including B gives A, C, B, and
    // including D gives A, B, C, D.
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Gate gate =  (Gate)_hibernateApi.load(Gate.class, inGateGkey);
          CachedGateStageBaseConfiguration stageConfig = getStageCfg(gate);
          assert stageConfig != null;
          List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(GateStageTypeEnum.APPTTV.getKey(), inBizTask, 1, GateStageTypeEnum.APPT);
        if(bizTasks.contains(taskToInclude)){
          bizTasks.remove(taskToInclude);
        }
        bizTasks.add(taskToInclude);
        stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
      }
    });
  }

  /**
   * Includes business task at appointment stage of the truck visit appointment gate
   *
   * @param inBizTask : Business task string
   * @return MessageCollector after inclusion
   */
  protected MessageCollector includeBusinessTask(final String inBizTask) {
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Same as the gate-key overload but for the truck visit appointment gate, loaded with
        // hydrate().
        CachedGateStageBaseConfiguration stageConfig = getStageCfg(hydrate());
        assert stageConfig != null;
        List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(GateStageTypeEnum.APPTTV.getKey(), inBizTask, 1, GateStageTypeEnum.APPT);
        if(bizTasks.contains(taskToInclude)){
          bizTasks.remove(taskToInclude);
        }
        bizTasks.add(taskToInclude);
        stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
      }
    });
  }
  public MessageCollector includeTask(final String inBizTask, final Serializable inGateGkey, final TranSubTypeEnum inTranSubTypeEnum, final String inStageId) {
    // Targets the stage for a transaction sub type rather than the appointment stage. The task is
    // looked up by the sub type's key and, as in includeBusinessTask, moved to the end of the
    // ON_SUBMIT list, or appended if absent.
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        Gate gate = (Gate)_hibernateApi.load(Gate.class, inGateGkey);
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(gate, false, true);
        CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranSubTypeEnum, inStageId);
        assert stageConfig != null;
        List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(inTranSubTypeEnum.getKey(), inBizTask, 1, false);
        if (bizTasks.contains(taskToInclude)) {
          bizTasks.remove(taskToInclude);
        }
        bizTasks.add(taskToInclude);
        stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
      }
    });
}

  public MessageCollector setBiztaskparamValue(final String inBizTask, final String inParamId,
      final String inParamValue, final String inStageId, final TranSubTypeEnum inTranSubTypeEnum) {
    // Edits the stored gate configuration rather than the cached one. When the stage and the sub
    // type's transaction type both exist, each task with the given id has its parameter updated
    // and the configuration marked changed; a missing stage, transaction type or task changes
    // nothing and raises no error.
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        GateConfiguration cfg = getGate().getGateConfig();
        GateConfigStage stage = cfg.getStageById(inStageId);
        if (stage != null) {
          GateStageTranType tranType = stage.getTranTypeById(inTranSubTypeEnum.getName());
          if (tranType != null) {
            Set<GateBizTask> tasks = tranType.getBasetypeBizTasks();
            for (GateBizTask task : tasks) {
              if (task.getId().equals(inBizTask)) {
                updateBizTaskParam(task, inParamId, inParamValue);
                cfg.markChanged();
              }
            }
          }
        }
      }
    });
  }

  protected void updateBizTaskParam(GateBizTask inTask, String inParamId, String inParamValue) {
    // Each parameter whose id equals inParamId gets the new value and is saved at once; a null or
    // empty parameter set, or no matching id, leaves everything as it was.
    Set<GateBizTaskParam> params = inTask.getBiztaskParams();
    if (params != null && !params.isEmpty()) {
      for (GateBizTaskParam bizTaskParam : params) {
        if (bizTaskParam.getBiztaskparamId().equals(inParamId)) {
          bizTaskParam.setBiztaskparamValue(inParamValue);
          HibernateApi.getInstance().saveOrUpdate(bizTaskParam);
        }
      }
    }
  }

  /**
   * Returns stage configuration from inGate
   *
   * @param inGate : Gate whose stage config need to returned
   * @return
   */
  @Nullable
  protected CachedGateStageBaseConfiguration getStageCfg(Gate inGate) {
    // Reads the cached gate configuration and returns its truck visit configuration for
    // APPT_STAGE_ID. The result is marked nullable, and each caller in this class asserts it is
    // not null.
    CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate,false, true);
    return gateObj.getStageTruckVisitConfig(APPT_STAGE_ID);
  }

  @Nullable
  protected CachedGateStage getStageCfg(String inStageId ) {
    // Goes through getGate(), so on first use it creates the test gate, and later calls reload it
    // in the current session.
    CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(getGate(), false, true);
    return gateObj.getStage(inStageId);
  }

  /**
   * Removes business task from the appointment stage of the truck visit appointment gate
   *
   * @param inBizTask
   */
  protected void excludeBusinessTask(final String inBizTask) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // hydrate() reads _tvApptGate, so the test gate must have been created earlier through
        // getGate() or getTvApptGate().
        CachedGateStageBaseConfiguration stageConfig = getStageCfg(hydrate());
        assert stageConfig != null;
        List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(GateStageTypeEnum.APPTTV.getKey(), inBizTask, 1, GateStageTypeEnum.APPT);
        // The LinkedHashSet is a separate copy, so clearing the stage's task list on the next lines
        // does not lose the tasks being put back. The copy also drops duplicate tasks and keeps
        // their order.
        Set<CachedGateTask> bizSet = new LinkedHashSet<CachedGateTask>(bizTasks);
       bizSet.remove(taskToExclude);

        stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
        stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
      }
    });
  }

  /**
   * Excludes bizTask
   * @param inLeg
   * @param inBizTask
   * @param inGateGkey
   */
  protected void excludeBusinessTask(final String inLeg, final String inBizTask, final Serializable inGateGkey) {
    sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
      // The leg is upper-cased, so rm and RM select the same sub type stages.
      String upperTranTypeOrLeg = inLeg.toUpperCase();
      GateConfiguration cfg = getGate().getGateConfig();
      List<GateConfigStage> cfgStgs = cfg.getStagesForTranSubType(inLeg.toUpperCase());
      GateStageTruckVisitType tvTypeStageCfg = null;
      for (GateConfigStage cfgStg : cfgStgs) {
        if(GateStageTypeEnum.APPT.equals(cfgStg.getStageType())){
          tvTypeStageCfg =  cfgStg.getStageTruckVisitConfiguration();
        }
      }
       // The appointment-stage configuration for the leg comes from the cached gate configuration.
       // Only when it exists, the task is known to the master configuration and the appointment
       // task list is not empty is the task flagged as not included, removed and the list written
       // back as the ON_SUBMIT tasks; the stored configuration is then marked changed and the
       // cached one fetched again by gate id.
       CachedGateStageTranTypeConfiguration tranTypeStageConfig = getApptTranTypeStage(upperTranTypeOrLeg);
        if(tranTypeStageConfig != null){
          List<CachedGateTask> apptTranTypeBizTasks =  tranTypeStageConfig.getAppointmentBizTasks();
            CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(inLeg, inBizTask, 1, true);
          if(taskToExclude != null && !apptTranTypeBizTasks.isEmpty()){
            taskToExclude.setTaskIsIncluded(false);
            apptTranTypeBizTasks.remove(taskToExclude);
            tranTypeStageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();

            tranTypeStageConfig.setTasks(apptTranTypeBizTasks, GateTaskTimingEnum.ON_SUBMIT);

            cfg.markChanged();
            GateConfigFactory.getGateConfiguration(getGate().getGateId());

          }
        }

      }
    });
  }

  @Nullable
  protected CachedGateStageTranTypeConfiguration getApptTranTypeStage(String inLeg) {
    // Returns the first sub type stage of the upper-cased leg whose id equals APPT_STAGE_ID, or
    // null if the list is empty or no stage matches.
    CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(getGate(), false, true);
    String upperTranTypeOrLeg = inLeg.toUpperCase();
    List<CachedGateStageTranTypeConfiguration> tranTypeStageConfigList = gateObj.getSubTypeStages(upperTranTypeOrLeg);
    for (CachedGateStageTranTypeConfiguration tranTypCfg : tranTypeStageConfigList) {
      if(APPT_STAGE_ID.equals(tranTypCfg.getId())){
        return  tranTypCfg;
      }


    }
    return null;

  }

  /**
   * Excludes array of biz tasks
   *
   * @param inBizTask : Array of business tasks strings to exclude
   * @param inTranSubTypeEnum : TranSubTypeEnum object
   * @param inStageId : stage id from which business need to excluded
   * @return
   */
  protected MessageCollector excludeBusinessTask(final String[] inBizTask, final TranSubTypeEnum inTranSubTypeEnum, final String inStageId) {
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(getGate(), false, true);
        CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranSubTypeEnum, inStageId);
        assert stageConfig != null;
        List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        // The tasks are copied into a separate set before the stage list is cleared. Each
        // requested id is removed from the copy, and an id that is not present changes nothing.
        // The LinkedHashSet keeps the original task order.
        Set<CachedGateTask> bizSet = new LinkedHashSet<CachedGateTask>(bizTasks);
        // Example: tasks A, B, C with ids B and X leave A, C.
        for (String bizTaskId : inBizTask) {
          CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(inTranSubTypeEnum.getKey(), bizTaskId, 1, false);
          bizSet.remove(taskToExclude);
        }
        stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
        stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
      }
    });
  }

  public MessageCollector excludeAllTasks() {
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        // Visits every pair of stage id and transaction sub type, so 3 stages and 10 sub types
        // give 30 lookups. Pairs without a stage configuration or with an empty ON_SUBMIT list are
        // left alone; the others have their list cleared and an empty set written back.
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(getGate(), false, true);
        List<String> stageIdList = gateObj.getAllStageIds();
        if(!stageIdList.isEmpty()){
          for(String stageId:stageIdList){
           List<TranSubTypeEnum> subTypeEnumList = TranSubTypeEnum.getEnumList();
           if(!subTypeEnumList.isEmpty()){
             for(TranSubTypeEnum subTypeEnum: subTypeEnumList){
               CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(subTypeEnum, stageId);

               if(stageConfig != null){
                 List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
                 if(!bizTasks.isEmpty()){
                   Set<CachedGateTask> bizSet = new HashSet<CachedGateTask>();
                   bizTasks.clear();
                   stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
                 }
               }

             }
           }

          }

        }
      }
    });
  }

  /**
   * Excludes biz task
   * @param inBizTask
   * @param inTranSubTypeEnum
   * @param inStageId
   * @return
   */
  protected MessageCollector excludeBusinessTask(final String inBizTask, final TranSubTypeEnum inTranSubTypeEnum, final String inStageId) {
    return sessionForYard1111().invoke(new CarinaPersistenceCallback() {
      protected void doInTransaction() {
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(getGate(),false, true);
        CachedGateStageBaseConfiguration stageConfig = gateObj.getSubTypeStage(inTranSubTypeEnum, inStageId);
        assert stageConfig != null;
        List<CachedGateTask> bizTasks = stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT);
        CachedGateTask taskToExclude = GateTasksMasterConfiguration.getTaskById(inTranSubTypeEnum.getKey(), inBizTask, 1, false);
        // The tasks are copied into a separate set before the stage list is cleared, so only the
        // one excluded task is lost. The original task order is kept.
        Set<CachedGateTask> bizSet = new LinkedHashSet<>(bizTasks);
        bizSet.remove(taskToExclude);
        stageConfig.getTasks(GateTaskTimingEnum.ON_SUBMIT).clear();
        stageConfig.setTasks(bizSet, GateTaskTimingEnum.ON_SUBMIT);
      }
    });
  }

  /**
   * Sets the given truck visit appointment properties on the field changes
   *
   * @param inFcs : FieldChanges
   * @param inTrkcGkey : Trucking Company primary key
   * @param inTrkId : Truck Id
   * @param inTrkLicNbr : Truck License Number
   * @param inNotes : n otes
   * @param inDriverGkey : Driver primary key
   * @return : the given FieldChanges
   */
  protected FieldChanges getConfigurableTruckVisitApptFcs(FieldChanges inFcs, Serializable inTrkcGkey, String inTrkId, String inTrkLicNbr, String inNotes, Serializable inDriverGkey) {

    // Writes into and returns the caller's own FieldChanges, so values set earlier, such as the
    // LICENSE_NO license from getTruckVisitApptFcs, are replaced by these arguments.
    inFcs.setFieldChange(RoadApptsField.TVAPPT_TRUCKING_COMPANY, inTrkcGkey);
    inFcs.setFieldChange(RoadApptsField.TVAPPT_TRUCK_ID, inTrkId);
    inFcs.setFieldChange(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, inTrkLicNbr);
    inFcs.setFieldChange(RoadApptsField.TVAPPT_TRUCK_DRIVER, inDriverGkey);
    inFcs.setFieldChange(RoadApptsField.TVAPPT_NOTES, inNotes);
    return inFcs;
  }

  /**
   * Appointment rule set
   * @return : Returns rule set using TV_APPT_RULE_SET_ID
   */
  protected AppointmentQuotaRuleSet getQuotaRuleSet(){
    // Finds or creates the rule set on every call and stores it in _quotaRuleSet, which
    // createTranAndTruckVisitRules later passes to each rule.
    _quotaRuleSet =  AppointmentQuotaRuleSet.findOrCreateAppointmentQuotaRuleSet(TV_APPT_RULE_SET_ID, "Created in TruckVisitAppointmentSaTestSuite");
    return _quotaRuleSet;
  }

  public Gate getGate() {
    // Every gate-based helper here goes through this method; getTvApptGate decides whether the
    // gate is created or reloaded.
    return getTvApptGate();
  }

  protected Gate hydrate() {
    // Reloads the test gate by key in whatever session is open at the time; it throws a
    // NullPointerException if _tvApptGate was never set.
    return (Gate)_hibernateApi.load(Gate.class, _tvApptGate.getGateGkey());
  }

  /**
   * Creates the truck visit appointment gate from its configuration file
   * @return : Gate object
   */
  protected Gate createNewGate() {
    startHibernateAtYard1111();
    // Opens its own session, reads the XML gate configuration from the classpath, finds or creates
    // the configuration and the gate under TV_APPT_GATE_ID and attaches the rule set from
    // getQuotaRuleSet. The assert on the XML only runs when Java assertions are enabled.
    String xmlStr = loadFileAsStringFromClasspath(GATE_TVAPPT_CONFIGURATION);
    assert xmlStr != null : "Unfortunately GateConfiguration is null";

    // 1- TruckVisitAppointmentSaTestSuite GateConfiguration
    GateConfiguration gateConfig = GateConfiguration.findOrCreateGateConfigById(TV_APPT_GATE_ID, xmlStr);
    _tvApptGate = Gate.findOrCreateGateById(TV_APPT_GATE_ID, TV_APPT_GATE_ID, gateConfig);
    assertNotNull(_tvApptGate);

    _tvApptGate.updateGateApptRuleSet(getQuotaRuleSet());

    endHibernate();
    return _tvApptGate;
  }

  /**
   * Returns the truck visit appointment gate, creating it on first use
   * @return : Gate which is used in TVAST
   */
  protected Gate getTvApptGate() {
     // The first call creates the gate in its own session; later calls only reload it, which needs
     // a session to be open already.
     return _tvApptGate != null ? hydrate() : createNewGate();
  }

  protected void getAvailableOpenings(UserContext inUserContext, Date inRequestedDate, Serializable inGateGkey, TruckerFriendlyTranSubTypeEnum inTransactionType, Serializable inPrimarySlotGkey ) {
    // Replaces _openSlots with the delegate's openings for the date, gate, transaction type and
    // primary slot, then rebuilds the lookup maps.
    _openSlots = AppointmentDelegate.getTimeslotOpenings(inUserContext, inRequestedDate, inGateGkey, inTransactionType, inPrimarySlotGkey);
    getOpeningsFromMapper();
  }

  protected void getStandardSlots(final Date inRequestedDate, final TruckerFriendlyTranSubTypeEnum inTransactionType) {

    // Inside a session, takes the standard slots of the gate appointment day rule for the general
    // transaction type derived from inTransactionType, then rebuilds the lookup maps.
    sessionForYard1111().invoke(
        new CarinaPersistenceCallback() {
          protected void doInTransaction() {
            _openSlots = _gapptQuotaDayRule.getStandardSlots(TransactionTypeUtil.getGeneralTranTypeEnum(inTransactionType), inRequestedDate, null);
            getOpeningsFromMapper();
          }
        }
    );

  }

  /**
   * Gets Opening from mapper
   */
  protected void getOpeningsFromMapper(){
    // When _openSlots is null nothing changes and the previous _openSlotMapper stays. Otherwise a
    // new mapper links each slot's start-date text to its key in _openSlots, and _openings links
    // the slot's text to that start-date text: a slot stored under key K whose start prints as S
    // gives mapper S to K and openings slot-text to S. Two slots with the same start text keep
    // only the later key.
    if(_openSlots !=null) {
      _openSlotMapper = new TreeMap<String, Date>();
      for (Map.Entry<Date, TimeSlotBean> dateTimeSlotBeanEntry : _openSlots.entrySet()) {
        TimeSlotBean slot = dateTimeSlotBeanEntry.getValue();
        String mapperKey = slot.getStartDate().toString();
        _openSlotMapper.put(mapperKey, dateTimeSlotBeanEntry.getKey());
        _openings.put(slot.toString(), mapperKey);
      }
    }
  }


  /**
   * Creates billable service event for given entity by wrapping event and entity ids
   *
   * @param inEventTypeId  : Event id
   * @param inEntityEnum : LogicalEntityEnum(Eg GAPPT, TAPPT)
   * @param inApptGkey  : Appointment Gkey(Primary key)
   */
  public void recordBillableServiceEvent(final String inEventTypeId, final LogicalEntityEnum inEntityEnum, Serializable inApptGkey) {
     final String EVENT_DESC = "Custom billable event";
      // The event type is found or created and marked billable in a first session, and only its
      // key leaves that session. A second session reloads the type by that key and records the
      // event on a truck visit appointment when the entity is TAPPT, or on a gate appointment for
      // any other entity; the event then gets quantity 16 in DAYS.
      startHibernateAtYard1111();
      EventType eventType = EventType.findOrCreateEventType(inEventTypeId, EVENT_DESC, inEntityEnum, null);
      assertNotNull(eventType);
      eventType.setFieldValue(ServicesField.EVNTTYPE_IS_BILLABLE, Boolean.TRUE);
      Serializable eventGkey = eventType.getEvnttypeGkey();
      endHibernate();

    startHibernateAtYard1111();
    EventType eType = (EventType)_hibernateApi.load(EventType.class, eventGkey);
    boolean isTvAppointment = LogicalEntityEnum.TAPPT.equals(inEntityEnum);
    Event event;
    if(isTvAppointment){
      TruckVisitAppointment tvappt = (TruckVisitAppointment) _hibernateApi.load(TruckVisitAppointment.class, inApptGkey);
      event = (Event)tvappt.recordEvent(eType, null, "custom event is recorded", null);
    }else{
       GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, inApptGkey);
       event = (Event) gappt.recordEvent(eType, null, "custom event is recorded");
    }

    assertNotNull(event);
    event.setFieldValue(ServicesField.EVNT_QUANTITY, new Double(16));
    event.setFieldValue(ServicesField.EVNT_QUANTITY_UNIT, ServiceQuantityUnitEnum.DAYS);
    endHibernate();

  }

   public void executeExtractAppointmentEventAction(Serializable[] inGapptGkeys, LogicalEntityEnum inEntityEnum){
     // GAPPT selects GateAppointment and any other entity TruckVisitAppointment; the keys go in
     // the key array with operation code 2 and no field changes, and the test fails unless
     // rodAppointmentEventExtractor succeeds.
     BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
     CrudOperation crud;
      if(LogicalEntityEnum.GAPPT.equals(inEntityEnum)){
        crud =  new CrudOperation(null, 2, "GateAppointment", null, inGapptGkeys);
      }else{
        crud =  new CrudOperation(null, 2, "TruckVisitAppointment", null, inGapptGkeys);
      }
     request.addCrudOperation(crud);
     BizResponse response = CrudDelegate.executeBizRequest(request, "rodAppointmentEventExtractor");
     assertTrueResponseSuccess(response);
   }

  public ChargeableAppointmentEvent findChargeableAppointementEvent(Serializable inEventGkey){
      // Returns the first extract row for the event key in its own session; get(0) throws
      // IndexOutOfBoundsException when nothing matches.
      startHibernateAtYard1111();
      DomainQuery dq = QueryUtils.createDomainQuery("ChargeableAppointmentEvent")
          .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXA_EVENT_GKEY, inEventGkey));
      List<ChargeableAppointmentEvent> caeList = _hibernateApi.findEntitiesByDomainQuery(dq);
      ChargeableAppointmentEvent cae =  caeList.get(0);
      endHibernate();
      return cae;

    }


    public void recordServiceEvent(IAppointment inAppointemnt, LogicalEntityEnum inLogicalEntity, FieldChanges inChanges) throws BizViolation {
    // Records through ServicesManager directly rather than a BizRequest, with the appointment key
    // and entity wrapped in one LogicalEntityIdentifier; a BizViolation goes to the caller.
    // getRecordEvntChanges builds matching changes.
    ServicesManager servicesMgr = (ServicesManager)Roastery.getBean("servicesManager");
    LogicalEntityIdentifier serviceables =  new LogicalEntityIdentifier(inAppointemnt.getApptGkey(), inLogicalEntity);
    servicesMgr.recordEvent(serviceables, inChanges);
    }
    public BizResponse recordServiceEvent(Serializable inAppointemntGkey, LogicalEntityEnum inLogicalEntity, String inEvntId, Map inUpdateFields) {
     // Uses the default yard user and leaves quantity, unit, service order and responsible party
     // null.
     return  recordServiceEvent(getTestUserContextAtYrd1111(), inAppointemntGkey, inLogicalEntity, inEvntId, null, null, null, null, inUpdateFields);
    }

    public BizResponse recordServiceEvent(UserContext inUserContext, Serializable inAppointemntGkey, LogicalEntityEnum inLogicalEntity, String inEvntId, Map inUpdateFields){
     return recordServiceEvent(inUserContext, inAppointemntGkey, inLogicalEntity, inEvntId, null, null, null, null, inUpdateFields);
    }

    /**
     * Creates service event via BizRequest for given criteria
     *
     * @param inUserContext
     * @param inAppointemntGkey : Appointment Gkey(Primary key)
     * @param inLogicalEntity : LogicalEntityEnum(eg GAPPT/TAPPT)
     * @param inEvntId : Event id
     * @param inQty : Quantity
     * @param inQuantityUnit : ServiceQuantityUnitEnum
     * @param inSrvOrdrGkey  : Service order
     * @param inBizUnitGkey : Business Unit Gkey
     * @param inUpdateFields  : Update fields
     * @return
     */
    public BizResponse recordServiceEvent(UserContext inUserContext, Serializable inAppointemntGkey, LogicalEntityEnum inLogicalEntity, String inEvntId,
                                          Double inQty,  ServiceQuantityUnitEnum inQuantityUnit, Serializable inSrvOrdrGkey, Serializable  inBizUnitGkey,Map inUpdateFields
                                          ){

     // Each argument becomes one request parameter, with the target sent as a one-element
     // serviceables array, and the request goes through the argRecordEvent mapping. The update map
     // is cast to Serializable, so a map type that is not serializable fails with
     // ClassCastException; the HashMap from getUpdateFields passes, and so does null.
     LogicalEntityIdentifier serviceables = new LogicalEntityIdentifier(inAppointemntGkey, inLogicalEntity);
     BizRequest request =  new BizRequest(inUserContext);
     request.setParameter(ArgoBizMetafield.EVENT_TYPE_ID.getFieldId(), inEvntId);
     request.setParameter(ArgoBizMetafield.SERVICEABLES.getFieldId(), new LogicalEntityIdentifier[]{serviceables});
     request.setParameter(ArgoBizMetafield.EVENT_QUANTITY.getFieldId(), inQty);
     request.setParameter(ArgoBizMetafield.EVENT_QUANTITY_UNIT.getFieldId(), inQuantityUnit);
     request.setParameter(ArgoBizMetafield.SRV_ORDR_NBR.getFieldId(), inSrvOrdrGkey);
     request.setParameter(ArgoBizMetafield.EVENT_RESPONSIBLE_PARTY.getFieldId(), inBizUnitGkey);
     request.setParameter(ArgoBizMetafield.EVENT_MUTATED_FIELDS.getFieldId(), (Serializable) inUpdateFields);
     return CrudDelegate.executeBizRequest(request, "argRecordEvent");

    }


  /**
   * Returns Serviceables
   *
   * @param inEntityGkeys : Entity Gkeys
   * @param inEntityName : Entity name
   * @return BizResponse
   */
  public BizResponse getServiceables(Serializable[] inEntityGkeys, String inEntityName) {
      // Uses the default yard user context.
      return getServiceables(getTestUserContextAtYrd1111(), inEntityGkeys, inEntityName);
   }

  public BizResponse getServiceables(UserContext inUserContext, Serializable[] inEntityGkeys, String inEntityName) {
     // Unlike the other request helpers, this one sets the update target from the
     // argGetServiceables mapping's handler class and method and calls processBizRequest rather
     // than executeBizRequest.
     BizRequest req = new BizRequest(inUserContext);
     req.setParameter(ArgoBizMetafield.BASE_ENTITY_GKEYS.getFieldId(), inEntityGkeys);
     req.setParameter(ArgoBizMetafield.BASE_ENTITY.getFieldId(), inEntityName);
     ApiMapping mapping = ApiMappings.getApiMapping("argGetServiceables");
     req.setUpdateTarget(mapping.getHandlerClass(), mapping.getHandlerMethod());
     return CrudDelegate.processBizRequest(req);

    }

  /**
   * Creates EventType by following setup
   *   1) Create Event Type with id
    *  2) then adds event effect to event created in step 1)
   *   3) Updates event effect based on input parameters(isRequired/isUpdatable/isTraceable)
   *
   * @param inEvntId : Event type id
   * @param inEffectFieldId  : Event Effect entity field id
   * @param isRequired  : Represents whether event is required or not
   * @param isUpdatable  : Represents whether event is updatable or not
   * @param isTraceable : Represents whether event is  traceable or not
   * @return : Returns MessageCollector after event creation
   */
  public MessageCollector createEventWithEventEffect(final String inEvntId,  final String inEffectFieldId, final boolean isRequired, final boolean isUpdatable, final boolean isTraceable){
      // The event type is always created for GAPPT, with its id doubling as description, and the
      // effect for inEffectFieldId is found or created on it before its three flags are set, all
      // in one transaction.
      return sessionForYard1111().invoke(
             new CarinaPersistenceCallback() {
               protected void doInTransaction() {
                  EventType evnt = EventType.findOrCreateEventType(inEvntId, inEvntId, LogicalEntityEnum.GAPPT, null);
                  EventEffect eEffect = EventEffect.findOrCreateEventEffect(inEffectFieldId, evnt);
                  eEffect.setFieldValue(ServicesField.EVNTEFF_IS_REQUIRED, isRequired);
                  eEffect.setFieldValue(ServicesField.EVNTEFF_IS_UPDATABLE, isUpdatable);
                  eEffect.setFieldValue(ServicesField.EVNTEFF_IS_TRACEABLE, isTraceable);
                }
             }
          );
  }

  public MessageCollector createEventWithEventEffect(String inEvntId,  String inEffectFieldId){
       // Sets all three effect flags to true.
       return  createEventWithEventEffect(inEvntId, inEffectFieldId, true, true, true);
  }

  public FieldChanges getRecordEvntChanges(String inEvntId, Map inUpdatefields) {
    // Packs the mutated-field map and event type id into FieldChanges for
    // recordServiceEvent(IAppointment, ...).
    FieldChanges recordEvntChanges = new FieldChanges();
    recordEvntChanges.setFieldChange(ArgoBizMetafield.EVENT_MUTATED_FIELDS, inUpdatefields);
    recordEvntChanges.setFieldChange(ArgoBizMetafield.EVENT_TYPE_ID, inEvntId);
    return recordEvntChanges;
  }


  protected CarrierVisit getVesselVisit(UserContext inUserContext, String inCvId) {
    // Opens a session as the given user, creates the test vessel visit with a fixed second
    // argument and closes the session.
    startHibernateWithUser(inUserContext);

    CarrierVisit cv = createTestVesselVisit(inCvId, "MAT");
    endHibernate();
    return cv;
  }

  protected CachedGateConfiguration getGateConfiguration() {
     // Reads the cached configuration by gate id, without a session and without going through
     // getGate().
     return GateConfigFactory.getGateConfiguration(TV_APPT_GATE_ID);
  }

  public Map<MetafieldId,Object> getUpdateFields(MetafieldId inKey, Object inVlaue){
    // Builds a one-entry HashMap, which is serializable and so passes the cast in
    // recordServiceEvent.
    Map<MetafieldId, Object> updateFields = new HashMap<MetafieldId, Object>();
    updateFields.put(inKey,inVlaue);
    return updateFields;
  }

  /**
   * Finds ChargeableAppointmentEvent by looking at appointment nbr and event type id
   * @param inApptNbr : Appointment nbr
   * @param inEventTypeId  : Event type id
   * @return : Returns ChargeableAppointmentEvent
   */
  public ChargeableAppointmentEvent findCaeByApptNbrAndEventType(String inApptNbr, String inEventTypeId ){
    // Matches both the appointment number and the event type id and returns the first row or null;
    // unlike findChargeableAppointementEvent it opens no session of its own.
    DomainQuery dq = QueryUtils.createDomainQuery("ChargeableAppointmentEvent")
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXA_APPT_NBR, inApptNbr))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXA_EVENT_TYPE_ID, inEventTypeId));
    List<ChargeableAppointmentEvent> results = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
    return !results.isEmpty() ? results.get(0) : null;
  }

  /**
   * Shared by createGateAppointment, createTruckVisitAppointment and updateTruckVisitAppointment;
   * the other request helpers use the static CrudDelegate methods.
   */
  protected CrudBizDelegate _delegate = CrudDelegate.getBizDelegate();

  protected static final String OUT_GATE = "Outgate";
  /**
   * Stage id used by submitTruckVisit and by the first getDao overload.
   */
  protected static final String IN_GATE = "Ingate";
  public static final String LICENSE_NO = "LC_NFRM81";
  /**
   * Each rule id is cleared in setUp and created in createTranAndTruckVisitRules; the TRAN_ ids
   * are cleared as gate appointment rules and the TV_ ids as truck visit appointment rules.
   */
  protected static final String TRAN_APPT_QUOTA_DAY_RULE_ID = "G_DAY_RULE";
  protected static final String TV_APPT_QUOTA_DAY_RULE_ID = "T_DAY_RULE";
  protected static final String TRAN_APPT_QUOTA_NIGHT_RULE_ID = "G_NIGHT_RULE";
  protected static final String TV_APPT_QUOTA_NIGHT_RULE_ID = "T_NIGHT_RULE";
  /**
   * Used as the id of both the gate and its configuration in createNewGate, and by
   * submitTruckVisit and getGateConfiguration.
   */
  protected static final String TV_APPT_GATE_ID = "TV_APPT_GATE";
  protected static final String TV_APPT_RULE_SET_ID = "TVRULESET";
  /**
   * Classpath resource read by createNewGate.
   */
  protected static final String GATE_TVAPPT_CONFIGURATION = "TruckVisitApptGateCfg.xml";
  /**
   * Stage id matched by getStageCfg(Gate) and getApptTranTypeStage.
   */
  protected static final String APPT_STAGE_ID = "SI APPT STAGE";
  protected static final String EQ_TYP_ID = "2200";
  /**
   * Namespace for every child lookup in validateDocument.
   */
  protected static final Namespace _ns = XmlUtil.ARGO_NAMESPACE;

  /**
   * Set only by createNewGate; getTvApptGate and hydrate reuse its key.
   */
  private Gate _tvApptGate;
  /**
   * Filled by getQuotaRuleSet and read by createTranAndTruckVisitRules.
   */
  private AppointmentQuotaRuleSet _quotaRuleSet;
  /**
   * Filled by createTranAndTruckVisitRules; the day rules supply the rule keys in the FieldChanges
   * builders, and the gate day rule also the standard slots.
   */
  protected GateAppointmentQuotaRule _gapptQuotaDayRule;
  protected GateAppointmentQuotaRule _gapptQuotaNightRule;
  protected TruckVisitAppointmentQuotaRule _tvapptQuotaDayRule;
  protected TruckVisitAppointmentQuotaRule _tvapptQuotaNightRule;
  /**
   * Last slot picked by getTimeSlotBeanFromMapper; not reset when no slot matches.
   */
  protected TimeSlotBean _timeSlotBean;

  /**
   * Slot text to start-date text, in first-insertion order; never cleared, so entries from every
   * lookup on this instance stay and come first in iteration.
   */
  protected Map<String, String> _openings = new LinkedHashMap<String, String>();
  /**
   * Latest slots by key, replaced by getAvailableOpenings and getStandardSlots.
   */
  protected Map<Date, TimeSlotBean> _openSlots;
  /**
   * Start-date text to key in _openSlots, rebuilt by getOpeningsFromMapper whenever _openSlots is
   * not null.
   */
  protected Map<String, Date> _openSlotMapper;

  /**
   * Logger for this base class, also used by the helpers that log from subclasses.
   */
  protected static final Logger LOGGER = Logger.getLogger(BaseTruckVisitAppointmentTestCase.class);

}
