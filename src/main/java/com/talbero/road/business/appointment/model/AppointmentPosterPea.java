package com.talbero.road.business.appointment.model;

import com.talbero.argo.AppointmentTransactionDocument;
import com.talbero.argo.AppointmentTransactionsDocument;
import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiAgent;
import com.talbero.argo.EdiCommodity;
import com.talbero.argo.EdiDriver;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.EdiFlexFields;
import com.talbero.argo.EdiHazard;
import com.talbero.argo.EdiRouting;
import com.talbero.argo.EdiTruck;
import com.talbero.argo.EdiVesselVisit;
import com.talbero.argo.EdiWeight;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.EdiPoster;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.ICallBack;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.LogUtils;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.ImdgClass;
import com.talbero.inventory.business.units.BaseUnitEdiPosterPea;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.OrdersPropertyKeys;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckingCompany;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.xmlbeans.XmlObject;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Posts one EDI appointment transaction. It resolves facility, gate and appointment type, finds,
 * re-slots or creates the gate appointment, posts the type-specific data to it, and for drop-offs
 * preadvises or updates the unit. Then it submits the appointment.
 */
public class AppointmentPosterPea extends BaseUnitEdiPosterPea implements EdiPoster {

    private static final String PICKUP = "PICKUP";
    private static final String DROPOFF = "DROPOFF";

    /**
     * Posts the contents of the XML bean into the data tables
     *
     * @param inEdiPostingContext
     * @param inXmlObject
     * @return Posted entity.
     * @throws BizViolation The post had bad data and the entity was not acceptably posted.
     */

    @Override
    public HibernatingEntity postToDomainModel(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        // The data source is set before anything is posted, so every entity created or updated by
        // this posting is recorded as coming from an EDI appointment.
        ContextHelper.setThreadDataSource(DataSourceEnum.EDI_APPOINTMENT);
        return postAppointment(inEdiPostingContext, inXmlObject);
    }

    /**
     * This method denotes that we only support one Appointment Transaction per XML Appointment Document.
     * If we receive more than one appointments in a single transaction, it is an Error.
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inXmlObject         XML Object to Handle
     * @return A Gate Appointment
     * @throws BizViolation violation thrown if any
     */
    @Nullable
    public GateAppointment postAppointment(EdiPostingContext inEdiPostingContext, XmlObject inXmlObject) throws BizViolation {
        LogUtils.setLogLevel(this.getClass(), Level.INFO);
        if (inXmlObject == null) {
            throw BizFailure.create(OrdersPropertyKeys.ERRKEY__NULL_XMLBEAN, null);
        } else if (!AppointmentTransactionsDocument.class.isAssignableFrom(inXmlObject.getClass())) {
            throw BizFailure.create(OrdersPropertyKeys.ERRKEY__TYPE_MISMATCH_XMLBEAN, null, inXmlObject.getClass().getName());
        }
        AppointmentTransactionsDocument appointmentDocument = (AppointmentTransactionsDocument) inXmlObject;
        AppointmentTransactionsDocument.AppointmentTransactions appointmentTrans = appointmentDocument.getAppointmentTransactions();
        AppointmentTransactionDocument.AppointmentTransaction[] appointmentTransArray = appointmentTrans.getAppointmentTransactionArray();
        // Exactly one transaction is accepted. Zero is rejected as well as two or more, and the
        // actual count is passed as the message argument.
        if (appointmentTransArray.length != 1) {
            throw BizFailure.create(OrdersPropertyKeys.ERRKEY__XML_BOOKING_TRANSACTION_DOCUMENT_LENGTH_EXCEED, null, String.valueOf(appointmentTransArray.length));
        }
        return postOne(inEdiPostingContext, appointmentTransArray[0]);
    }

    /**
     * Handles the Appointment based on the ingesting XMl Against the EDI Post Context given
     * depending on the type of appointment (Import, Export, Chassis, etc.) appropriate actions are taken
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    The XML Bean for the Appointment to handle
     * @throws BizViolation violation thrown if any
     */
    @Nullable
    public GateAppointment postOne(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) throws BizViolation {
        // Validating the Date
        validateAppointmentDate(inEdiAppointment);

        // Determining the Appointment Type
        TruckerFriendlyTranSubTypeEnum apptType = determineAppointmentType(inEdiPostingContext, inEdiAppointment);

        //Resolving the Facility
        Facility fcy = determineFacility(inEdiPostingContext, inEdiAppointment);
        inEdiPostingContext.setFacility(fcy);
        // Violations collected so far must be thrown here. A null facility, or an undetermined
        // appointment type, would otherwise reach fcy.getTimeZone() and the type dispatch below.
        inEdiPostingContext.throwIfAnyViolations();

        //Setting the Time Zone to that of the Facility time zone
        inEdiPostingContext.setTimeZone(fcy.getTimeZone());

        //Obtaining the Gate of the intended Appointment
        Gate gate = determineGate(inEdiPostingContext, inEdiAppointment, fcy);
        // An unresolved or ambiguous gate stops the posting here, before any appointment is looked
        // up or created.
        inEdiPostingContext.throwIfAnyViolations();

        //Finding Or Creating the Equipment Appointment
        GateAppointment appointment = findOrCreateEqAppointment(inEdiPostingContext, inEdiAppointment, gate, apptType, fcy);
        String apptMsgReferenceNbr = inEdiAppointment.getMsgReferenceNbr();
        // The message reference number is copied only when present and non-empty, so an earlier
        // reference on a reused appointment is kept otherwise.
        if (appointment != null && apptMsgReferenceNbr != null && !apptMsgReferenceNbr.isEmpty()) {
            appointment.updateReferenceNumber(apptMsgReferenceNbr);
        }
        //Accessing the Flag denoting whether we need to update a unit already in yard
        boolean isUpdateAllowedForUnitInYard = isUpdateAllowedForUnitInYard(inEdiPostingContext);

        // this is to throw any new violations that were detected during processing above, before we start really processing the transactions
        inEdiPostingContext.throwIfAnyViolations();

        UnitFacilityVisit ufv = null;
        // Getting the EDI Routing sent in the XML object
        Routing routing = getRouting(inEdiPostingContext, inEdiAppointment, null);

        //Handling the appointment based on Type Accordingly
        if (TruckerFriendlyTranSubTypeEnum.PUC.equals(apptType)) {
            postPickupChassis(inEdiPostingContext, inEdiAppointment, appointment, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.PUE.equals(apptType)) {
            postPickupExport(inEdiPostingContext, inEdiAppointment, appointment, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.PUI.equals(apptType)) {
            postPickupImport(inEdiPostingContext, inEdiAppointment, appointment, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.PUM.equals(apptType)) {
            postPickupEmpty(inEdiPostingContext, inEdiAppointment, appointment, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.DOC.equals(apptType)) {
            postDropoffChassis(inEdiPostingContext, inEdiAppointment, appointment, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.DOE.equals(apptType)) {
            ufv = postDropoffExport(inEdiPostingContext, inEdiAppointment, appointment, isUpdateAllowedForUnitInYard, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.DOI.equals(apptType)) {
            ufv = postDropoffImport(inEdiPostingContext, inEdiAppointment, appointment, isUpdateAllowedForUnitInYard, fcy, routing);
        } else if (TruckerFriendlyTranSubTypeEnum.DOM.equals(apptType)) {
            ufv = postDropoffEmpty(inEdiPostingContext, inEdiAppointment, appointment, isUpdateAllowedForUnitInYard, fcy, routing);
        }
        // When create-on-error is off, any violation from the type-specific posting aborts before
        // the appointment is submitted. When it is on, the appointment is still created and the
        // violations stay on the context.
        if (!isCreateAllowedOnError(inEdiPostingContext)) {
            inEdiPostingContext.throwIfAnyViolations();
        }
        // The appointment can be null: for example, when no time slot was found in
        // createNewAppointment, or when no gate was resolved. Submitting is then skipped, but a
        // posted drop-off unit is still finalized below.
        if (appointment != null) {
            List<? extends Serializable> extensionData = null;
            // Only pickups stamp the unit facility visit with the appointment slot start.
            // Drop-offs do not touch that time.
            if (PICKUP.equals(inEdiAppointment.getAppointmentType())) {
                updateApptInUfv(inEdiAppointment, appointment, fcy);
            }
            // The state is set to CREATED before submit, including for an existing appointment
            // that was found again and reused.
            appointment.setGapptState(AppointmentStateEnum.CREATED);
            // setting hazards
            Hazards hazards = getHazards(inEdiPostingContext, inEdiAppointment);
            // submitting it as EDI
            appointment.submit(hazards, GateClientTypeEnum.EDI, extensionData, Boolean.FALSE);
            // If submit left a different data source on the thread, it is set back. Finalizing the
            // posted unit afterwards is then still attributed to EDI_APPOINTMENT, as set in
            // postToDomainModel.
            if (!DataSourceEnum.EDI_APPOINTMENT.equals(ContextHelper.getThreadDataSource())) {
                ContextHelper.setThreadDataSource(DataSourceEnum.EDI_APPOINTMENT);
            }
            if (!isCreateAllowedOnError(inEdiPostingContext)) {
                inEdiPostingContext.throwIfAnyViolations();
            }
        }
        // finalize the posting for the unit that was posted
        if (ufv != null) {
            finalizePosting(inEdiPostingContext, ufv.getUfvUnit());
        }
        return appointment;
    }

    /**
     * Validating the Appointment
     *
     * @param inApptType Appointment Transaction Type
     * @param inGateAppt The already existing Appointment
     * @throws BizViolation if appointment is not valid
     */
    private void validateAppointment(TruckerFriendlyTranSubTypeEnum inApptType, GateAppointment inGateAppt) throws BizViolation {

        // Only pickups are checked. A pickup appointment found by id must still be CREATED or
        // LATE. Drop-off appointments found by id are reused in any state.
        if (isPickUpTransaction(inApptType) && !AppointmentStateEnum.CREATED.equals(inGateAppt.getApptState()) && !AppointmentStateEnum.LATE.equals(inGateAppt.getApptState())) {
            throw BizViolation.create(RoadApptsPropertyKeys.APPOINTMENT_STATE_INVALID, null, inGateAppt.getGapptNbr(), inGateAppt.getApptState());
        }
    }

    /**
     * Constructs the Routing Elements from the EDI Object
     *
     * @param inEdiPostingContext
     * @param inEdiAppointment
     * @param inUnit
     * @return
     */
    @Nullable
    private Routing getRouting(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Unit inUnit) {
        Routing routing = null;
        //Extracting the Routing Element
        EdiRouting ediRouting = inEdiAppointment.getExportRouting();
        if (ediRouting != null) {
            //Resolving the Routing Points for the extracted EDI Routing
            RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, ediRouting.getLoadPort(), UnitField.UNIT_RTG_POL);
            RoutingPoint pod = extractRoutingPoint(inEdiPostingContext, ediRouting.getDischargePort1(), RoadApptsField.GAPPT_POD1);
            RoutingPoint pod2 = extractRoutingPoint(inEdiPostingContext, ediRouting.getDischargePort2(), RoadApptsField.GAPPT_POD2);
            RoutingPoint opt1 = extractRoutingPoint(inEdiPostingContext, ediRouting.getOptionalPort1(), RoadApptsField.GAPPT_POD1_OPTIONAL);
            RoutingPoint opt2 = extractRoutingPoint(inEdiPostingContext, ediRouting.getOptionalPort2(), RoadApptsField.GAPPT_POD2_OPTIONAL);
            RoutingPoint opt3 = extractRoutingPoint(inEdiPostingContext, ediRouting.getOptionalPort3(), UnitField.UNIT_RTG_OPT3);
            RoutingPoint opl = extractRoutingPoint(inEdiPostingContext, ediRouting.getOriginalLoadPort(), UnitField.UNIT_RTG_OPL);
            // We get the Routing from the unit if it exists. This will ensure the change in what should be updated is done on a copy.
            if (inUnit != null) {
                // The unit's routing is taken as a copy so that setRoutingInfo below does not
                // change the unit directly. The copy reaches the unit later, through
                // postPreadvisedRouting and its update callback.
                routing = inUnit.getSafeRoutingCopy();
            } else {
                // Without a unit, an empty routing is created for the sake of holding routing elements.
                routing = Routing.createEmptyRouting();
            }
            // The routing elements are set unless the unit stops routing updates
            if (inUnit == null || !inUnit.stopRoutingUpdate(inUnit.getUnitGkey())) {
                setRoutingInfo(routing, pol, opl, pod, pod2, opt1, opt2, opt3);
            }
        }
        return routing;
    }

    /**
     * Determines whether a given appiont type is a Pickup
     *
     * @param inApptType the argument being checked
     * @return true if
     */
    private boolean isPickUpTransaction(TruckerFriendlyTranSubTypeEnum inApptType) {
        return TruckerFriendlyTranSubTypeEnum.PUC.equals(inApptType) || TruckerFriendlyTranSubTypeEnum.PUE.equals(inApptType) || TruckerFriendlyTranSubTypeEnum.PUI.equals(inApptType) || TruckerFriendlyTranSubTypeEnum.PUM.equals(inApptType);
    }

    /**
     * Updates the Flex strings on the UFV and UNIT entities of the current Unit
     *
     * @param inEdiPostingContext The Posting Context
     * @param inEdiAppointment    The Edi Appointment
     * @param inUfv               Unit Facility Visit Entity
     */
    private void postFlexFields(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, UnitFacilityVisit inUfv, GateAppointment inAppointment, Facility inFacility) {
        // if there is a unit, update it from other metadata
        if (inUfv != null) {
            // An existing visit gets the flex fields on the visit and on its unit. Without one,
            // the unit is looked up from the appointment's equipment.
            postFlexFields(inEdiPostingContext, inUfv, inEdiAppointment.getEdiFlexFields());
            postFlexFields(inEdiPostingContext, inUfv.getUfvUnit(), inEdiAppointment.getEdiFlexFields());
        } else {
            // assume that a Chassis or whatever if not a container in the yard
            postFlexFields(inEdiPostingContext, inEdiAppointment.getEdiFlexFields(), inAppointment, inFacility);
        }
        //update Appointement flex fields.
        postFlexFieldsForAppointment(inEdiPostingContext, inAppointment, inEdiAppointment.getEdiFlexFields());
    }

    /**
     * Update the flex fields for Edi Appointment entity.
     *
     * @param inEdiPostingContext
     * @param inAppointment
     * @param inEdiFlexFields
     */
    private void postFlexFieldsForAppointment(EdiPostingContext inEdiPostingContext, GateAppointment inAppointment, EdiFlexFields inEdiFlexFields) {
        if (inEdiFlexFields == null) {
            return;
        }
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING01, inEdiFlexFields.getUfvFlexString01());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING02, inEdiFlexFields.getUfvFlexString02());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING03, inEdiFlexFields.getUfvFlexString03());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING04, inEdiFlexFields.getUfvFlexString04());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING05, inEdiFlexFields.getUfvFlexString05());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING06, inEdiFlexFields.getUfvFlexString06());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING07, inEdiFlexFields.getUfvFlexString07());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING08, inEdiFlexFields.getUfvFlexString08());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING09, inEdiFlexFields.getUfvFlexString09());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_STRING10, inEdiFlexFields.getUfvFlexString10());
        Object ufvDate1 = inEdiFlexFields.getUfvFlexDate01();
        // Flex dates are posted only when the bean returns a Calendar. They are converted to UTC
        // using the facility time zone on the context.
        if (ufvDate1 instanceof Calendar) {
            inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_DATE01, ArgoEdiUtils.convertLocalToUtcDate(ufvDate1, inEdiPostingContext.getTimeZone()));
        }
        Object ufvDate2 = inEdiFlexFields.getUfvFlexDate02();
        if (ufvDate2 instanceof Calendar) {
            inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UFV_FLEX_DATE02, ArgoEdiUtils.convertLocalToUtcDate(ufvDate2, inEdiPostingContext.getTimeZone()));
        }
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING01, inEdiFlexFields.getUnitFlexString01());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING02, inEdiFlexFields.getUnitFlexString02());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING03, inEdiFlexFields.getUnitFlexString03());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING04, inEdiFlexFields.getUnitFlexString04());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING05, inEdiFlexFields.getUnitFlexString05());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING06, inEdiFlexFields.getUnitFlexString06());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING07, inEdiFlexFields.getUnitFlexString07());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING08, inEdiFlexFields.getUnitFlexString08());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING09, inEdiFlexFields.getUnitFlexString09());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING10, inEdiFlexFields.getUnitFlexString10());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING11, inEdiFlexFields.getUnitFlexString11());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING12, inEdiFlexFields.getUnitFlexString12());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING13, inEdiFlexFields.getUnitFlexString13());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING14, inEdiFlexFields.getUnitFlexString14());
        inEdiPostingContext.updateField(inAppointment, RoadApptsField.GAPPT_UNIT_FLEX_STRING15, inEdiFlexFields.getUnitFlexString15());

    }

    /**
     * Determines whether an UFV that is already in the yard could be updated or not
     *
     * @param inEdiPostingContext The Posting Context
     * @return True if an update is allowed
     */
    private boolean isUpdateAllowedForUnitInYard(EdiPostingContext inEdiPostingContext) {
        // When this setting is on, drop-offs for a unit already in the yard update only unit-level
        // data and skip the appointment attributes.
        Boolean updateUnitInYardConfig = (Boolean) ArgoEdiUtils.getConfigValue(inEdiPostingContext,
                ArgoConfig.UPDATE_UNIT_IN_YARD);
        return updateUnitInYardConfig;
    }

    /**
     * Determines whether to create an appointment in case of error
     *
     * @param inEdiPostingContext The Posting Context
     * @return True if an update is allowed
     */
    private boolean isCreateAllowedOnError(EdiPostingContext inEdiPostingContext) {
        // A missing setting counts as off, so violations then stop the posting.
        return Boolean.TRUE.equals(ArgoEdiUtils.getConfigValue(inEdiPostingContext,
                ArgoConfig.APPOINTMENT_CREATE_ON_ERROR));
    }

    //-------------------------------------------------------------------------------------------------------------
    // | PICKUP HANDLING
    //-------------------------------------------------------------------------------------------------------------

    /**
     * Pick up Chassis is only responsible for ensuring we have a proper Facility, Line Operatior and the xml Bean.
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    XML bean passed in by the EDI Poster
     * @param inGtAppt            The Target Gate Appointment
     * @param inFcy               Facility
     * @param inRouting           Routing Object
     * @throws BizViolation violation thrown if any
     */
    private void postPickupChassis(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, Facility inFcy, Routing inRouting) throws BizViolation {
        postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postOrder(inEdiPostingContext, inEdiAppointment, inGtAppt, null);
        postOrderItem(inEdiPostingContext, inGtAppt);
        postFlexFields(inEdiPostingContext, inEdiAppointment, null, inGtAppt, inFcy);
    }

    /**
     * Pick up Export is responsible for ensuring a Proper Facility, Line Operator, Outbound Vessel Visit, Freight Kind,
     * Order & Order Item. Also reference to the XML Bean is kept. The Bean is used for table data retrieval of
     * Unit Details.
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    XML bean passed in by the EDI Poster
     * @param inGtAppt            The Target Gate Appointment
     * @param inFcy               Facility
     * @param inRouting           Routing Object
     * @throws BizViolation violation thrown if any
     */
    private void postPickupExport(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, Facility inFcy, Routing inRouting) throws BizViolation {
        postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        EdiVesselVisit outboundVesselVisit = inEdiAppointment.getEdiOutboundVesselVisit();
        CarrierVisit obCv = findVesselVisit(inEdiPostingContext, outboundVesselVisit, inEdiAppointment.getLoadFacility());
        // The outbound visit and its flex fields are posted only when the visit was found. A
        // lookup failure is already on the context.
        if (obCv != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_VESSEL_VISIT, obCv);
            postVesselVisitFlexFields(inEdiPostingContext, obCv, outboundVesselVisit.getVesselVisitFlexFields());
        }
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postContainerAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFlexFields(inEdiPostingContext, inEdiAppointment, null, inGtAppt, inFcy);
        postPickUpUnitDetails(inEdiPostingContext, inEdiAppointment, inGtAppt, inFcy);
    }

    /**
     * Pick up Import is responsible for ensuring a Proper Facility, Line Operator, inbound Vessel Visit, Freight Kind,
     * Order & Order Item. Also reference to the XML Bean is kept. The Bean is used for table data retrieval of
     * Unit Details.
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    XML bean passed in by the EDI Poster
     * @param inGtAppt            The Target Gate Appointment
     * @param inFcy               Facility
     * @param inRouting           Routing Object
     * @throws BizViolation violation thrown if any
     */
    private void postPickupImport(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, Facility inFcy, Routing inRouting) throws BizViolation {
        postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        // Import pickups are the only pickups that stop after the base attributes, for example for
        // an obsolete trucking company or an unknown line, unless create-on-error is on.
        if (!isCreateAllowedOnError(inEdiPostingContext)) {
            inEdiPostingContext.throwIfAnyViolations();
        }
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        EdiVesselVisit inboundVesselVisit = inEdiAppointment.getEdiInboundVesselVisit();
        CarrierVisit inCv = findVesselVisit(inEdiPostingContext, inboundVesselVisit, inEdiAppointment.getLoadFacility());
        if (inCv != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_VESSEL_VISIT, inCv);
            postVesselVisitFlexFields(inEdiPostingContext, inCv, inboundVesselVisit.getVesselVisitFlexFields());
        }
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postContainerAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFlexFields(inEdiPostingContext, inEdiAppointment, null, inGtAppt, inFcy);
        postPickUpUnitDetails(inEdiPostingContext, inEdiAppointment, inGtAppt, inFcy);
    }

    /**
     * Pick up Empty is responsible for ensuring a Proper Facility, Line Operator, Outbound Vessel Visit, Freight Kind,
     * Order & Order Item. Also reference to the XML Bean is kept. The Bean is used for table data retrieval of
     * Unit Details.
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    XML bean passed in by the EDI Poster
     * @param inGtAppt            The Target Gate Appointment
     * @param inFcy               Facility
     * @param inRouting           Routing Object
     * @throws BizViolation violation thrown if any
     */
    private void postPickupEmpty(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, Facility inFcy, Routing inRouting) throws BizViolation {
        postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postContainerAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postOrder(inEdiPostingContext, inEdiAppointment, inGtAppt, null);
        postOrderItem(inEdiPostingContext, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFlexFields(inEdiPostingContext, inEdiAppointment, null, inGtAppt, inFcy);
        postPickUpUnitDetails(inEdiPostingContext, inEdiAppointment, inGtAppt, inFcy);
    }

    // To fill unit details for pickup scenario
    private void postPickUpUnitDetails(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, Facility inFcy) throws BizViolation {
        // Pickups look first for an active unit, then for the first unit advised to arrive by
        // train or vessel. Units advised by truck are not considered here.
        Unit unit = findActiveOrAdvisedUnitForDelivery(inEdiAppointment, inFcy);
        // The general rule is checked before the null test, so it also runs when no unit was
        // found.
        if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
            return;
        }
        if (unit != null) {
            postOog(inEdiPostingContext, unit, inEdiAppointment.getOogDimensions());
            postCommodity(inEdiPostingContext, inEdiAppointment, unit);
            postHazards(inEdiPostingContext, unit, inEdiAppointment.getEdiHazardArray());
            postAgents(inEdiPostingContext, inEdiAppointment, unit);
            postCommodityForUnit(inEdiPostingContext, inEdiAppointment, unit);
            UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(inFcy);
            if (ufv != null) {
                postFlexFields(inEdiPostingContext, ufv, inEdiAppointment.getEdiFlexFields());
                postFlexFields(inEdiPostingContext, ufv.getUfvUnit(), inEdiAppointment.getEdiFlexFields());
            }
            postSealNumbers(inEdiPostingContext, inGtAppt, unit);
            // The unit's gross weight is taken from the appointment, not directly from the bean.
            inEdiPostingContext.updateField(unit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, inGtAppt.getGapptCtrGrossWeight());
            patchHazards(inGtAppt, unit);
            if (inGtAppt.getGapptOrderItem() != null) {
                // The order item becomes the arrival item for ERO orders and the departure item
                // for all other order sub types.
                if (EquipmentOrderSubTypeEnum.ERO.equals(inGtAppt.getGapptOrderItem().getEqboiOrder().getEqboSubType())) {
                    inEdiPostingContext.updateField(unit.getUnitPrimaryUe(), InventoryField.UE_ARRIVAL_ORDER_ITEM, inGtAppt.getGapptOrderItem());
                } else {
                    inEdiPostingContext.updateField(unit.getUnitPrimaryUe(), InventoryField.UE_DEPARTURE_ORDER_ITEM, inGtAppt.getGapptOrderItem());
                }
            }
        }
    }

    private void postAgents(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Unit inUnit) {
        postAgent1(inEdiPostingContext, inUnit, inEdiAppointment.getContainerAgent1());
        postAgent2(inEdiPostingContext, inUnit, inEdiAppointment.getContainerAgent2());
    }

    private void postSealNumbers(EdiPostingContext inEdiPostingContext, GateAppointment inGtAppt, Unit inUnit) {
        inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR1, inGtAppt.getGapptCtrSealNbr1());
        inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR2, inGtAppt.getGapptCtrSealNbr2());
        inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR3, inGtAppt.getGapptCtrSealNbr3());
        inEdiPostingContext.updateField(inUnit, InventoryField.UNIT_SEAL_NBR4, inGtAppt.getGapptCtrSealNbr4());
    }

    @Nullable
    private Unit findActiveOrAdvisedUnitForDelivery(AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Facility inFcy) throws BizViolation {
        Container ctr = Container.findContainer(inEdiAppointment.getContainerId());
        Unit unit = null;
        if (ctr != null) {
            UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            unit = unitFinder.findActiveUnit(inFcy.getFcyComplex(), ctr);
            if (unit == null) {
                // Only units advised on a train or vessel are returned. When several match, the
                // first in the finder's order is used.
                List unitList = unitFinder.findAdvisedUnits(inFcy.getFcyComplex(), ctr, new LocTypeEnum[]{LocTypeEnum.TRAIN, LocTypeEnum.VESSEL});
                if (!unitList.isEmpty()) {
                    unit = (Unit) unitList.get(0);
                }
            }
        }
        return unit;
    }
    //-------------------------------------------------------------------------------------------------------------
    // | DROPOFF HANDLING
    //-------------------------------------------------------------------------------------------------------------

    /**
     * Drop off Chassis is responsible for preadvising a Bare Chassis
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    XML bean passed in by the EDI Poster
     * @param inGtAppt            The Target Gate Appointment
     * @param inFcy               Facility
     * @param inRouting           Routing Object
     */
    private void postDropoffChassis(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, Facility inFcy, Routing inRouting) {
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        // The bare chassis is preadvised after its attributes are posted, because preadvising
        // reads the chassis id and type from the appointment.
        preadviseBareChassis(inEdiPostingContext, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFlexFields(inEdiPostingContext, inEdiAppointment, null, inGtAppt, inFcy);
    }

    /**
     * Drop Off Export takes the following actions
     * - Posts the agents to the Unit Entity
     * - Posts the Commodity attributes to the Goods attributes of the Unit Entity
     * - Posts the Flex Strings and Data to the Unit and UFV Entities
     * - Posts the Base Attributes of the Appointment
     * - Posts the Routing Elements
     * - Posts the Commodity Attributes of the Appointment
     * - Posts the Chassis Information
     * - Posts the Container Information
     * - Update the estimated Out Bound Carrier Visit and the Out Bound Carrier Visit of all related entities
     * - Posts the Freight Kind
     * - Posts the Order
     * - Posts the Order Item
     * - Updates the Container Gross Weight
     * - Posts the Seal Details
     * - Posts the Unit Details
     *
     * @param inEdiPostingContext         Context details of the EDI Posting
     * @param inEdiAppointment            XML bean passed in by the EDI Poster
     * @param inGtAppt                    The Target Gate Appointment
     * @param inUpdateAllowedForUnitInYard True if an update is allowed
     * @param inFcy                       The Facility
     * @param inRouting                   The Routing Object
     * @return UnitFacilityVisit Updated UFV
     * @throws BizViolation violation thrown if any
     */
    @Nullable
    private UnitFacilityVisit postDropoffExport(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, boolean inUpdateAllowedForUnitInYard, Facility inFcy, Routing inRouting) throws BizViolation {
        UnitFacilityVisit ufv = null;
        //Handling of UFV and Create a unit
        //Creating the Corresponding Container
        Unit unit = null;
        Container ctr = findOrCreateContainer(inEdiAppointment);
        // Find the Active Unit
        unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
        if (unit != null) {
            ufv = unit.getUfvForFacilityLiveOnly(inFcy);
        } else {
            // Export drop-offs also accept units advised by truck, unlike the pickup lookup, and
            // only those in the EXPORT category. The first unit the finder returns is used.
            List<Unit> unitList = getUnitFinder().findAdvisedUnits(ContextHelper.getThreadComplex(), ctr, new LocTypeEnum[]{LocTypeEnum.TRUCK, LocTypeEnum.TRAIN, LocTypeEnum.VESSEL}, UnitCategoryEnum.EXPORT);
            if (!unitList.isEmpty()) {
                unit = unitList.get(0);
            }
            if (unit != null) {
                ufv = unit.getUfvForFacilityLiveOnly(inFcy);
            }
        }
        // The posting-rule attributes are taken from the unit and visit found. They must be set
        // before the general rule is checked, because the rule reads them from the context.
        setPostingRuleAttributesToPostingContext(inEdiPostingContext, unit, ufv);
        if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit, false)) {
            return ufv;
        }
        // if the unit is already in the yard and such update is allowed, then only update the unit and return immediately (otherwise go all the way)
        if (inUpdateAllowedForUnitInYard && ufv != null && UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
            postAgents(inEdiPostingContext, inEdiAppointment, unit);
            postCommodityForUnit(inEdiPostingContext, inEdiAppointment, unit);
            postFlexFields(inEdiPostingContext, inEdiAppointment, ufv, inGtAppt, inFcy);
            return ufv;
            // otherwise, update all related infos
        } else {
            // Posting of info on Appointment
            postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
            postRouting(inEdiPostingContext, inGtAppt, inRouting);
            postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
            postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
            EdiVesselVisit outboundVesselVisit = inEdiAppointment.getEdiOutboundVesselVisit();
            CarrierVisit obCv = findVesselVisit(inEdiPostingContext, outboundVesselVisit, inEdiAppointment.getLoadFacility());
            if (obCv != null) {
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_VESSEL_VISIT, obCv);
                postVesselVisitFlexFields(inEdiPostingContext, obCv, outboundVesselVisit.getVesselVisitFlexFields());
            }
            postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
            postContainerAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
            postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
            postOrder(inEdiPostingContext, inEdiAppointment, inGtAppt, obCv);
            postOrderItem(inEdiPostingContext, inGtAppt);
            postGrossWt(inEdiPostingContext, inEdiAppointment, inGtAppt);
            postSeals(inEdiPostingContext, inEdiAppointment, inGtAppt);
            /* Posting of Info on Unit
            this is the equivalent of Preadvising  */
            if (unit == null || !(UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory()) || UnitCategoryEnum.TRANSSHIP.equals(unit.getUnitCategory()))) {
                ufv = findOrCreatePreadvisedUnit(inEdiPostingContext, inEdiAppointment, inGtAppt, obCv, UnitCategoryEnum.EXPORT);
            }
            // postUnitDetails receives either the visit found above or the newly preadvised one,
            // and copies the appointment's data onto its unit.
            return postUnitDetails(inEdiPostingContext, inEdiAppointment, inGtAppt, obCv, UnitCategoryEnum.EXPORT, ufv);
        }
    }

    /**
     * Drop Off Import is responsible for preadvising Unit and UFV
     *
     * @param inEdiPostingContext         Context details of the EDI Posting
     * @param inEdiAppointment            XML bean passed in by the EDI Poster
     * @param inGtAppt                    The Target Gate Appointment
     * @param inUpdateAllowedForUnitInYard True if an update is allowed
     * @param inFcy                       The Facility
     * @param inRouting                   The Routing Object
     * @return UnitFacilityVisit Updated UFV
     * @throws BizViolation violation thrown if any
     */
    private UnitFacilityVisit postDropoffImport(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, boolean inUpdateAllowedForUnitInYard, Facility inFcy, Routing inRouting) throws BizViolation {
        UnitFacilityVisit ufv = null;
        Unit unit = null;
        // The existing unit is looked up only when in-yard updates are allowed. Otherwise unit
        // stays null, and a unit is always preadvised below.
        if (inUpdateAllowedForUnitInYard) {
            Container ctr = findOrCreateContainer(inEdiAppointment);
            unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                ufv = unit.getUfvForFacilityLiveOnly(inFcy);
            }
            if (ufv != null && UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
                postAgents(inEdiPostingContext, inEdiAppointment, unit);
                postCommodityForUnit(inEdiPostingContext, inEdiAppointment, unit);
                postFlexFields(inEdiPostingContext, inEdiAppointment, ufv, inGtAppt, inFcy);
                return ufv;
            }
        }
        if (ufv != null) {
            inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
        }
        // This is Preadvising

        // Posting of info on Appointment
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        // Posting of Inbound an Outbound Carrier Visit to Gate Appointment
        EdiVesselVisit outboundVesselVisit = inEdiAppointment.getEdiOutboundVesselVisit();
        CarrierVisit obCv = findVesselVisit(inEdiPostingContext, outboundVesselVisit, inEdiAppointment.getLoadFacility());
        // Only the inbound visit is stored on the appointment. The outbound visit serves the order
        // lookup and the preadvise.
        if (outboundVesselVisit != null) {
            postVesselVisitFlexFields(inEdiPostingContext, obCv, outboundVesselVisit.getVesselVisitFlexFields());
        }
        EdiVesselVisit inboundVesselVisit = inEdiAppointment.getEdiInboundVesselVisit();
        CarrierVisit inCv = findVesselVisit(inEdiPostingContext, inboundVesselVisit, inEdiAppointment.getLoadFacility());
        if (inCv != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_VESSEL_VISIT, inCv);
            postVesselVisitFlexFields(inEdiPostingContext, inCv, inboundVesselVisit.getVesselVisitFlexFields());
        }
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postContainerAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postOrder(inEdiPostingContext, inEdiAppointment, inGtAppt, obCv);
        postOrderItem(inEdiPostingContext, inGtAppt);
        postGrossWt(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postSeals(inEdiPostingContext, inEdiAppointment, inGtAppt);
        // Posting of Info on Unit
        String categoryStr = inEdiAppointment.getCategory();
        // DOI covers both IMPORT and TRANSSHIP, so the category sent in the bean is carried onto
        // the unit rather than a fixed IMPORT.
        UnitCategoryEnum category = UnitCategoryEnum.getEnum(categoryStr);
        // An existing unit is kept only if it is IMPORT or STORAGE. Otherwise a unit is preadvised
        // with the bean's category.
        if (unit == null || !(UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory()) || UnitCategoryEnum.STORAGE.equals(unit.getUnitCategory()))) {
            ufv = findOrCreatePreadvisedUnit(inEdiPostingContext, inEdiAppointment, inGtAppt, obCv, category);
        }
        return postUnitDetails(inEdiPostingContext, inEdiAppointment, inGtAppt, obCv, category, ufv);
    }

    /**
     * Drop Off Empty takes the following actions
     * - Posts the Commodity attributes to the Goods attributes of the Unit Entity
     * - Posts the Base Attributes of the Appointment
     * - Posts the Routing Elements
     * - Posts the Commodity Attributes of the Appointment
     * - Posts the Agents
     * - Posts the Chassis Information
     * - Posts the Container Information
     * - Posts the Freight Kind
     * - Also performs preadvising of the unit
     *
     * @param inEdiPostingContext         Context details of the EDI Posting
     * @param inEdiAppointment            XML bean passed in by the EDI Poster
     * @param inGtAppt                    The Target Gate Appointment
     * @param inUpdateAllowedForUnitInYard True if an update is allowed
     * @param inFcy                       The Facility
     * @param inRouting                   The Routing Object
     * @return UnitFacilityVisit Updated UFV
     * @throws BizViolation violation thrown if any
     */
    @Nullable
    private UnitFacilityVisit postDropoffEmpty(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, boolean inUpdateAllowedForUnitInYard, Facility inFcy, Routing inRouting) throws BizViolation {
        UnitFacilityVisit ufv = null;
        if (inUpdateAllowedForUnitInYard) {
            Container ctr = findOrCreateContainer(inEdiAppointment);
            Unit unit = getUnitFinder().findActiveUnit(ContextHelper.getThreadComplex(), ctr);
            if (unit != null) {
                ufv = unit.getUfvForFacilityLiveOnly(inFcy);
            }
            if (ufv != null && UfvTransitStateEnum.S40_YARD.equals(ufv.getUfvTransitState())) {
                postAgents(inEdiPostingContext, inEdiAppointment, unit);
                postCommodityForUnit(inEdiPostingContext, inEdiAppointment, unit);
                postFlexFields(inEdiPostingContext, inEdiAppointment, ufv, inGtAppt, inFcy);
                return ufv;
            }
        }
        if (ufv != null) {
            inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
        }
        // This is Preadvising

        // Posting of info on Appointment
        postCommodity(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postRouting(inEdiPostingContext, inGtAppt, inRouting);
        postBaseAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postAgents(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postChassisAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postContainerAttributes(inEdiPostingContext, inEdiAppointment, inGtAppt);
        postFreightKind(inEdiPostingContext, inEdiAppointment, inGtAppt);
        // Posting of Info on Unit
        ufv = preadviseEmpty(inEdiPostingContext, inEdiAppointment, inGtAppt);
        if (ufv != null) {
            postAgents(inEdiPostingContext, inEdiAppointment, ufv.getUfvUnit());
            postCommodityForUnit(inEdiPostingContext, inEdiAppointment, ufv.getUfvUnit());
            postFlexFields(inEdiPostingContext, inEdiAppointment, ufv, inGtAppt, inFcy);
        }
        return ufv;
    }

    /**
     * Responsible for finding or creating the Container Involved in the Ingesting XML Bean
     *
     * @param inEdiAppointment XML Bean
     * @return Container entity Created
     * @throws BizViolation On any faulty scenario encountered
     */
    private Container findOrCreateContainer(AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) throws BizViolation {
        Container ctr = null;
        String ctrId = inEdiAppointment.getContainerId();
        String ctrType = inEdiAppointment.getContainerType();
        // Both a container id and a type are required. Otherwise null is returned and nothing is
        // created.
        if (ArgoUtils.isNotEmpty(ctrId) && ArgoUtils.isNotEmpty(ctrType)) {
            ctr = Container.findOrCreateContainer(ctrId, ctrType, DataSourceEnum.EDI_APPOINTMENT);
        }
        return ctr;
    }

    /**
     * Preadvise a chassis with no Container
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inGtAppt            The Target Gate Appointment
     */
    private void preadviseBareChassis(EdiPostingContext inEdiPostingContext, GateAppointment inGtAppt) {
        // now create the visit and preadvise
        EquipType eqType = inGtAppt.getGapptChassisEquipType();
        Facility fcy = getFacility(inGtAppt);
        Complex fcyComplex = getComplex(inEdiPostingContext, fcy);
        String chsId = inGtAppt.getGapptChassisId();
        ScopedBizUnit line = inGtAppt.getGapptLineOperator();
        // The generic truck visit serves as both inbound and outbound visit of the chassis unit.
        CarrierVisit cv = CarrierVisit.getGenericTruckVisit(fcyComplex);
        try {
            findOrCreateChassis(inEdiPostingContext, inGtAppt);
            // Bare chassis are always preadvised as STORAGE and MTY.
            UnitFacilityVisit ufv = _um.findOrCreatePreadvisedUnit(fcy, chsId, eqType, UnitCategoryEnum.STORAGE, FreightKindEnum.MTY, line, cv, cv, DataSourceEnum.EDI_APPOINTMENT, null);
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_UNIT, ufv.getUfvUnit());
        } catch (BizViolation inBv) {
            // Preadvise failures are collected, so the caller decides whether to throw.
            inEdiPostingContext.addViolation(inBv);
        }
    }

    /**
     * PreAdvise an Empty using the post context
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the elevant part of the XML ingested
     * @param inGtAppt            the related appointment
     * @return UnitFacilityVisit Entity
     */
    @Nullable
    private UnitFacilityVisit preadviseEmpty(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        // now create the visit and preadvise
        EquipType eqType = inGtAppt.getGapptCtrEquipType();
        Facility fcy = getFacility(inGtAppt);
        Complex fcyComplex = getComplex(inEdiPostingContext, fcy);
        String ctrId = getContainerId(inGtAppt);
        ScopedBizUnit line = inGtAppt.getGapptLineOperator();
        CarrierVisit cv = CarrierVisit.getGenericTruckVisit(fcyComplex);
        UnitFacilityVisit ufv = null;
        try {
            // A blank container id preadvises nothing and returns null without a violation.
            if (ctrId != null && StringUtils.isNotEmpty(ctrId.trim())) {
                findOrCreateContainer(inEdiAppointment);
                ufv = _um.findOrCreatePreadvisedUnitEdi(fcy, ctrId, eqType, null, UnitCategoryEnum.STORAGE, line, cv, cv, DataSourceEnum.EDI_APPOINTMENT, null, EquipClassEnum.CONTAINER);
                inEdiPostingContext.setPostingToNewlyCreatedUfv(ufv.isNewlyCreated());
                Unit unit = ufv.getUfvUnit();
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_UNIT, unit);
                // Category and freight kind are set again because findOrCreate can return an
                // existing unit carrying other values.
                inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, UnitCategoryEnum.STORAGE);
                inEdiPostingContext.updateField(unit, InventoryField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
            }
        } catch (BizViolation inBv) {
            inEdiPostingContext.addViolation(inBv);
        }
        return ufv;
    }

    @NotNull
    private UnitFacilityVisit findOrCreatePreadvisedUnit(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, CarrierVisit inObCv, UnitCategoryEnum inCategory) throws BizViolation {
        // now create the visit and preadvise
        EquipType eqType = inGtAppt.getGapptCtrEquipType();
        Facility fcy = getFacility(inGtAppt);
        Complex fcyComplex = getComplex(inEdiPostingContext, fcy);
        String ctrId = getContainerId(inGtAppt);
        ScopedBizUnit line = inGtAppt.getGapptLineOperator();
        // With a trucking company, the inbound visit is that company's truck visit. Otherwise it
        // is the complex's generic truck visit.
        CarrierVisit ibCv = resolveInboundCarrierVisit(inEdiAppointment, fcy, fcyComplex);

        // without an outbound vessel visit the generic carrier visit is used
        if (inEdiAppointment.getEdiOutboundVesselVisit() == null) {
            inObCv = CarrierVisit.getGenericCarrierVisit(ContextHelper.getThreadComplex());
        }
        Container ctr = findOrCreateContainer(inEdiAppointment);
        return _um.findOrCreatePreadvisedUnitEdi(fcy, ctrId, eqType, ctr, inCategory, line, ibCv, inObCv, DataSourceEnum.EDI_APPOINTMENT, null, EquipClassEnum.CONTAINER);
    }

    private String getContainerId(GateAppointment inGtAppt) {
        return inGtAppt.getGapptCtrId();
    }

    /**
     * Responsible for obtaining the Facility related to the Appointment
     *
     * @param inEdiPostingContext the Context for this posting
     * @param inFcy               Facility
     * @return Complex FcyComplex
     */
    private Complex getComplex(EdiPostingContext inEdiPostingContext, Facility inFcy) {
        // Besides returning the complex, this also sets the facility on the posting context when a
        // facility is given.
        Complex fcyComplex = ContextHelper.getThreadComplex();
        if (inFcy != null) {
            inEdiPostingContext.setFacility(inFcy);
            fcyComplex = inFcy.getFcyComplex();
        }
        return fcyComplex;
    }

    private Facility getFacility(GateAppointment inGtAppt) {
        return inGtAppt.getGapptGate().getGateFacility();
    }

    /**
     * Resolve Inbound Carrier Visit
     *
     * @param inEdiAppointment Appointment XML bean being ingested
     * @param inFcy            Corresponding Facility
     * @param inFcyComplex     Corresponding Complex
     * @return Newly Found or created Carrier Visit
     */
    private CarrierVisit resolveInboundCarrierVisit(AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Facility inFcy, Complex inFcyComplex) {
        CarrierVisit ibCv;
        if (inEdiAppointment.getEdiTruckingCompany() != null) {
            String truckCompId = inEdiAppointment.getEdiTruckingCompany().getTruckingCompanyId();
            ibCv = CarrierVisit.findOrCreateTruckVisitForEdi(inFcy, truckCompId);
        } else {
            ibCv = CarrierVisit.getGenericTruckVisit(inFcyComplex);
        }
        return ibCv;
    }

    /**
     * Updates the Information of the Unit
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inEdiAppointment    the gain relevant bit of XML bean
     * @param inGtAppt            the relevant Appointment that will be updated accordingly
     * @param inObCv              the Outbound Carrier Visit to apply
     * @param inCategory          the Expected Unit Category to apply
     * @param inUnitFacilityVisit the UFV object to which the unit belongs
     * @throws BizViolation any possible broken business rule
     */
    @NotNull
    private UnitFacilityVisit postUnitDetails(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, CarrierVisit inObCv, UnitCategoryEnum inCategory, UnitFacilityVisit inUnitFacilityVisit) throws BizViolation {
        try {
            Facility fcy = getFacility(inGtAppt);
            Complex fcyComplex = getComplex(inEdiPostingContext, fcy);
            CarrierVisit ibCv = resolveInboundCarrierVisit(inEdiAppointment, fcy, fcyComplex);
            updateInboundDetails(inUnitFacilityVisit, ibCv);
            // The posting context is filled from the unit before the general rule is checked,
            // because that rule reads these states.
            inEdiPostingContext.setPostingToNewlyCreatedUfv(inUnitFacilityVisit.isNewlyCreated());
            Unit unit = inUnitFacilityVisit.getUfvUnit();
            inEdiPostingContext.setUnitVisitState(unit.getUnitVisitState());
            inEdiPostingContext.setUfvTransitState(inUnitFacilityVisit.getUfvTransitState());
            inEdiPostingContext.setUnitCategory(unit.getUnitCategory());
            inEdiPostingContext.setUnitFreightKind(unit.getUnitFreightKind());
            inEdiPostingContext.setUnitGrossWeightSource(unit.getUnitGrossWeightSource());
            inEdiPostingContext.setInBoundCvPostingContext(unit.getInboundCv());
            inEdiPostingContext.setOutBoundCvPostingContext(unit.getOutboundCv());
            UnitEquipment ue = unit.getUnitPrimaryUe();
            // The appointment is linked to the unit before the rule check, so the link stays even
            // when the rule stops the unit from being updated.
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_UNIT, unit);
            if (!inEdiPostingContext.isOkToPostPerGeneralRule(unit)) {
                return inUnitFacilityVisit;
            }
            FreightKindEnum freightKind = inGtAppt.getGapptFreightKind();
            inEdiPostingContext.updateField(unit, InventoryField.UNIT_FREIGHT_KIND, freightKind);
            inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, inCategory);
            postOog(inEdiPostingContext, unit, inEdiAppointment.getOogDimensions());
            // Here the routing starts from the unit's own routing copy, not from the empty routing
            // used for the appointment.
            Routing unitRouting = getRouting(inEdiPostingContext, inEdiAppointment, unit);
            postPreadvisedRouting(inEdiPostingContext, inUnitFacilityVisit, inEdiAppointment.getExportRouting(), inObCv, inObCv, inCategory, unitRouting);
            postCommodity(inEdiPostingContext, inEdiAppointment, unit);
            // The hazard check runs before postHazards, so the EDI hazards are compared with those
            // already advised on the unit.
            rejectHazardNotAsAdvised(inEdiPostingContext, inEdiAppointment.getEdiHazardArray(), unit);
            postHazards(inEdiPostingContext, unit, inEdiAppointment.getEdiHazardArray());
            postAgents(inEdiPostingContext, inEdiAppointment, unit);
            postCommodityForUnit(inEdiPostingContext, inEdiAppointment, unit);
            postFlexFields(inEdiPostingContext, inEdiAppointment, inUnitFacilityVisit, inGtAppt, fcy);
            postSealNumbers(inEdiPostingContext, inGtAppt, unit);
            inEdiPostingContext.updateField(unit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, inGtAppt.getGapptCtrGrossWeight());
            if (inGtAppt.getGapptOrderItem() != null) {
                if (EquipmentOrderSubTypeEnum.ERO.equals(inGtAppt.getGapptOrderItem().getEqboiOrder().getEqboSubType())) {
                    inEdiPostingContext.updateField(ue, InventoryField.UE_ARRIVAL_ORDER_ITEM, inGtAppt.getGapptOrderItem());
                } else {
                    inEdiPostingContext.updateField(ue, InventoryField.UE_DEPARTURE_ORDER_ITEM, inGtAppt.getGapptOrderItem());
                }
            }
            // Missing UN numbers are filled from the booking only after the order item has been
            // posted to the appointment.
            patchHazards(inGtAppt, unit);
            postAgents(inEdiPostingContext, inEdiAppointment, unit);
            postCommodityForUnit(inEdiPostingContext, inEdiAppointment, unit);
            postFlexFields(inEdiPostingContext, inEdiAppointment, inUnitFacilityVisit, inGtAppt, inEdiPostingContext.getFacility());
            // Appointments whose internal sub type is RI mark the unit as dray-in.
            if (TranSubTypeEnum.RI.equals(inGtAppt.getTranSubTypeEnum())) {
                inEdiPostingContext.updateField(unit, InventoryField.UNIT_DRAY_STATUS, DrayStatusEnum.DRAYIN);
            }
        } catch (BizViolation inBv) {
            inEdiPostingContext.addViolation(inBv);
        }
        return inUnitFacilityVisit;
    }

    /**
     * Posting Commodity
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inUnit              the unit that will be updated with the Commodity
     */
    private void postCommodity(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Unit inUnit) {
        EdiCommodity ediCommodity = inEdiAppointment.getEdiCommodity();
        // Without a commodity element, neither goods nor reefer settings are posted.
        if (ediCommodity != null) {
            postGoodsBase(inEdiPostingContext, inUnit, ediCommodity);
            // posting the Reefer Set points from the CommodityTemperature
            postReeferRequirements(inEdiPostingContext, inUnit, ediCommodity.getCommodityTemperature(), ediCommodity);
        }
    }

    /**
     * Updates the Information about the Inbound
     *
     * @param inUnitFacilityVisit   the UFV object to which the unit belongs
     * @param inInboundCarrierVisit the ingested Inbound Carrier Visit
     */
    private void updateInboundDetails(UnitFacilityVisit inUnitFacilityVisit, CarrierVisit inInboundCarrierVisit) {
        // Only an existing visit has its arrival, last known position and inbound carrier visits
        // moved to the truck visit. A newly created one is left as created.
        if (inUnitFacilityVisit != null && !inUnitFacilityVisit.isNewlyCreated()) {
            // The position is the carrier visit alone, with no slot or location inside it.
            LocPosition pos = LocPosition.createLocPosition(inInboundCarrierVisit, null, null);
            inUnitFacilityVisit.updateArrivePosition(pos);
            inUnitFacilityVisit.updateLastKnownPosition(pos, ArgoUtils.timeNow());
            //Setting the Actual Inbound Carrier Visit
            inUnitFacilityVisit.updateActualIbCv(inInboundCarrierVisit);
            // Setting the Declared Inbound Carrier Visit
            inUnitFacilityVisit.getUfvUnit().updateDeclaredIbCv(inInboundCarrierVisit);
        }
    }

    /**
     * Posts the routing of a preadvised unit, then its category and intended outbound carrier visit
     */
    protected void postPreadvisedRouting(EdiPostingContext inEdiPostingContext, UnitFacilityVisit inUfv, final EdiRouting inEdiRouting, CarrierVisit inInboundCv, CarrierVisit inOutboundCv, final UnitCategoryEnum inCategory, final Routing inRouting) {
        // Without an export routing in the bean, neither the routing, the category nor the
        // outbound visit is posted here.
        if (inEdiRouting == null) {
            return;
        }

        // The given inbound visit becomes the routing's declared carrier visit before the routing
        // is posted.
        if (inInboundCv != null) {
            inRouting.setRtgDeclaredCv(inInboundCv);
        }

        final Unit unit = inUfv.getUfvUnit();

        // The routing is written through the posting context with a callback. The unit's category
        // and its intended outbound visit are set only inside that callback, so if the context
        // declines the routing update, both of those are skipped too.
        inEdiPostingContext.updateField(unit, inUfv, InventoryField.UNIT_ROUTING, inRouting, true, new ICallBack() {
            public void execute() {
                unit.setUnitRouting(inRouting);

                inEdiPostingContext.updateField(unit, InventoryField.UNIT_CATEGORY, inCategory, false, null);

                // This is nested in the routing callback. The outbound carrier visit goes to the
                // unit facility visit only after the routing has been accepted, and it goes
                // through updateObCv instead of a plain field write.
                inEdiPostingContext.updateField(inUfv, unit, InventoryField.UFV_INTENDED_OB_CV, inOutboundCv, true, new ICallBack() {
                    public void execute() {
                        inUfv.updateObCv(inOutboundCv);
                    }
                });
            }
        });
    }

    /**
     * Posting Commodity to an Existing unit on a Drop-off
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inUnit              the unit that will be updated with the Commodity
     */
    private void postCommodityForUnit(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Unit inUnit) {
        EdiCommodity ediCommodity = inEdiAppointment.getEdiCommodity();
        if (ediCommodity != null) {
            postGoodsBaseForUnit(inEdiPostingContext, inUnit, ediCommodity);
        }
    }

    /**
     * Updating goods base
     *
     * @param inEdiPostingContext the context
     * @param inUnit              the unit that will be updated with the Commodity
     * @param inEdiCommodity      a XMl bean piece related to commodity
     */
    private void postGoodsBaseForUnit(EdiPostingContext inEdiPostingContext, Unit inUnit, EdiCommodity inEdiCommodity) {
        if (inEdiCommodity == null) {
            return;
        }
        // Goods are ensured first so the shipper and consignee strings have an entity to go on.
        GoodsBase goods = inUnit.ensureGoods();
        String consignee = inEdiCommodity.getConsignee();
        String shipper = inEdiCommodity.getShipper();
        inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_CONSIGNEE_AS_STRING, consignee);
        inEdiPostingContext.updateField(goods, InventoryBizMetafield.GDS_SHIPPER_AS_STRING, shipper);
    }

    /**
     * Confirming the hazards against the advised hazards of this unit
     *
     * @param inEdiContext        the context of the EDI Poster
     * @param inEdiHazardArray    the Hazards Included
     * @param inUnit              the unit being handled
     */
    private void rejectHazardNotAsAdvised(EdiPostingContext inEdiContext, EdiHazard[] inEdiHazardArray, Unit inUnit) {
        // Hazard matching runs only when the hazard-match setting is on for the thread's user
        // context.
        if (ArgoConfig.HAZARD_MATCH.isOn(ContextHelper.getThreadUserContext())) {
            Hazards advisedHazards = inUnit.getUnitGoods().getGdsHazards();

            // Three cases. EDI hazards on a unit without advised hazards raise one violation. Each
            // EDI IMDG class missing from the advised hazards raises one violation. A unit advised
            // as hazardous raises one violation when the EDI sends none.
            if (inEdiHazardArray != null && inEdiHazardArray.length > 0) {
                if (advisedHazards == null) {
                    inEdiContext.addViolation(RoadPropertyKeys.GATE__APPT_WITH_HAZARDS_NOT_ADVISED, inUnit.getUnitId());
                } else {
                    for (int i = 0; i < inEdiHazardArray.length; i++) {
                        String ediImdgClassString = inEdiHazardArray[i].getImdgClass();
                        // Hazard entries without an IMDG class are not compared.
                        if (StringUtils.isNotEmpty(ediImdgClassString)) {
                            ImdgClass ediImdgClass = ImdgClass.getEnum(ediImdgClassString);
                            if (advisedHazards.findHazardItem(ediImdgClass) == null) {
                                inEdiContext.addViolation(RoadPropertyKeys.GATE__APPT_WITH_AN_UNADVISED_HAZARD, inUnit.getUnitId(), ediImdgClass);
                            }
                        }
                    }

                }

            } else {
                if (advisedHazards != null) {
                    inEdiContext.addViolation(RoadPropertyKeys.GATE__APPT_WITHOUT_HAZARDS_ADVISED_AS_HAZARDOUS, inUnit.getUnitId());
                }
            }

        }

    }

    /**
     * Patching incomplete hazards info from the booking
     *
     * @param inAppointment the final appointment
     * @param inUnit        the current unit
     */
    private void patchHazards(GateAppointment inAppointment, Unit inUnit) {
        Hazards apptHazards = inUnit.getUnitGoods().getGdsHazards();
        // Nothing is patched when the unit has no hazards or the appointment has no order item.
        if (apptHazards == null || inAppointment.getGapptOrderItem() == null) { // nothing to do without hazards or an order item
            return;
        }
        for (Iterator it = apptHazards.getHazardItemsIterator(); it.hasNext(); ) {
            HazardItem apptItem = (HazardItem) it.next();
            ImdgClass apptClass = apptItem.getHzrdiImdgClass();
            // Only items that carry a class but lack a UN number are filled.
            if (StringUtils.isEmpty(apptItem.getHzrdiUNnum()) && apptClass != null) {
                EqBaseOrder baseOrder = inAppointment.getGapptOrderItem().getEqboiOrder();
                Booking booking = (Booking) EquipmentOrder.resolveEqoFromEqbo(baseOrder);
                Hazards bkgHazards = booking.getEqoHazards();
                if (bkgHazards != null) {
                    for (Iterator bkgIt = bkgHazards.getHazardItemsIterator(); bkgIt.hasNext(); ) {
                        HazardItem bkgItem = (HazardItem) bkgIt.next();
                        // The first booking hazard with the same IMDG class supplies the UN
                        // number. Later matches are ignored.
                        if (apptClass.equals(bkgItem.getHzrdiImdgClass())) {
                            apptItem.updateHzrdiUNnum(bkgItem.getHzrdiUNnum());
                            break;
                        }
                    }
                }
            }
        }
    }

    //-------------------------------------------------------------------------------------------------------------
    // | POSTER SUPPORT Generic actions for all trouckies
    //-------------------------------------------------------------------------------------------------------------

    /**
     * Finds or Creates the Container related to the ingested appointment
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inGtAppt            The Target Gate Appointment
     * @return Container entity Created
     * @throws BizViolation On any faulty scenario encountered
     */
    @Nullable
    private Container findOrCreateContainer(EdiPostingContext inEdiPostingContext, GateAppointment inGtAppt) throws BizViolation {
        Container container = null;
        String ctrId = getContainerId(inGtAppt);
        EquipType ctrType = inGtAppt.getGapptCtrEquipType();
        String ctrTypeId = null;
        if (ctrType != null) {
            ctrTypeId = ctrType.getEqtypId();
        }
        ScopedBizUnit line = inGtAppt.getGapptLineOperator();
        // A blank but non-null id is rejected outright. A null id is passed on to the container
        // lookup.
        if (ctrId != null && StringUtils.isEmpty(ctrId.trim())) {
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.CONTAINER_ID_REQUIRED, null, null);
        }
        try {
            container = Container.findOrCreateContainer(ctrId, ctrTypeId, DataSourceEnum.EDI_APPOINTMENT);
            if (line != null) {
                EquipmentState.upgradeEqOperator(container, line, DataSourceEnum.EDI_APPOINTMENT);
            }
        } catch (BizViolation bv) {
            // Failures while finding the container or upgrading its operator are collected on the
            // context, not thrown.
            inEdiPostingContext.addViolation(bv);
        }
        return container;
    }

    /**
     * Finds or Creates the Chassis related to the ingested appointment
     *
     * @param inEdiPostingContext Context details of the EDI Posting
     * @param inGtAppt            The Target Gate Appointment
     * @return the Chassis found| created
     */
    @Nullable
    private Chassis findOrCreateChassis(EdiPostingContext inEdiPostingContext, GateAppointment inGtAppt) {
        Chassis chassis = null;
        String chsId = inGtAppt.getGapptChassisId();
        EquipType chsType = inGtAppt.getGapptChassisEquipType();
        String chsTypeId = null;
        if (chsType != null) {
            chsTypeId = chsType.getEqtypId();
        }
        ScopedBizUnit line = inGtAppt.getGapptLineOperator();
        try {
            chassis = Chassis.findOrCreateChassis(chsId, chsTypeId, DataSourceEnum.EDI_APPOINTMENT);
            if (line != null) {
                EquipmentState.upgradeEqOperator(chassis, line, DataSourceEnum.EDI_APPOINTMENT);
            }
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
        }
        return chassis;
    }

    /**
     * Finds or creates the Carrier Visit related to the ingested appointment
     *
     * @param inEdiPostingContext the posting context
     * @param inVesselVisit       the xml bean vessel visit
     * @param inEdiFacility       the related EDI Facility
     * @return Carrier Visit Entity
     */
    @Nullable
    protected CarrierVisit findVesselVisit(EdiPostingContext inEdiPostingContext, EdiVesselVisit inVesselVisit, EdiFacility inEdiFacility) {
        if (inVesselVisit == null) {
            return null;
        }

        // the POL is passed to the finder as a disambiguating parameter
        RoutingPoint pol = extractRoutingPoint(inEdiPostingContext, inVesselVisit.getLoadPort(), OrdersField.EQO_POL);
        CarrierVisit cv = null;

        try {
            // The POL is passed to narrow the match. A lookup failure is recorded and null is
            // returned.
            cv = getArgoEdiFacade().findVesselVisit(inEdiPostingContext, inEdiFacility, inVesselVisit, null, pol, false);
        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
        }

        return cv;
    }

    /**
     * Creates a completely new Gate Appointment with the given parameters
     *
     * @param inEdiPostingContext the post context
     * @param inEdiAppointment    the xml bean for appointment
     * @param inGate              the related gate for this appointment
     * @param inTranType          the trouckies transaction type
     * @return a completely new appintment
     */
    @Nullable
    private GateAppointment createNewAppointment(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Gate inGate, TruckerFriendlyTranSubTypeEnum inTranType) {
        AppointmentTimeSlot slot;
        Boolean exactTimeSlot = false;
        // A sent appointment time asks the manager for an exact slot. A date alone lets it choose
        // a slot.
        if (inEdiAppointment.getAppointmentTime() != null) {
            exactTimeSlot = true;
        }
        Date apptDate = mergeDateTime(inEdiPostingContext, inEdiAppointment);
        IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
        try {
            slot = appMgr.getAppointmentTimeSlot(inGate.getGateGkey(), inTranType.getInternalTranSubTypeEnum(), apptDate, null, exactTimeSlot);

        } catch (BizViolation bv) {
            inEdiPostingContext.addViolation(bv);
            return null;
        }

        return GateAppointment.createGateAppointment(null, inGate, apptDate, slot, inTranType);
    }

    /**
     * Posting Base attributes of an Appointment
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the update appointment
     */
    private void postBaseAttributes(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        // Collecting date and time info and merging it
        Date dateTime = mergeDateTime(inEdiPostingContext, inEdiAppointment);
        //Setting Appointment Date
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_REQUESTED_DATE, dateTime);
        //Setting Trucking Company Information
        if (inEdiAppointment.getEdiTruckingCompany() != null) {
            String trkcoId = inEdiAppointment.getEdiTruckingCompany().getTruckingCompanyId();
            String trkcoName = inEdiAppointment.getEdiTruckingCompany().getTruckingCompanyName();
            String trkcoCode = inEdiAppointment.getEdiTruckingCompany().getTruckingCompanyCode();
            String trckCodeAgency = inEdiAppointment.getEdiTruckingCompany().getTruckingCompanyCodeAgency();
            //Resolving Base Unit tied to the Trucking Company
            ScopedBizUnit bzu = resolveScopedBizUnit(trkcoId, trkcoName, trkcoCode, trckCodeAgency, BizRoleEnum.HAULIER, null);
            TruckingCompany truckingCompany;
            if (bzu != null) {
                // An obsolete trucking company is still set on the appointment. The violation only
                // decides whether the posting is thrown later.
                if (LifeCycleStateEnum.OBSOLETE.equals(bzu.getLifeCycleState())) {
                    BizViolation bv = BizViolation.create(RoadApptsPropertyKeys.DELETED_TRUCKING_COMPANY_CAN_NOT_HAVE_APPOINTMENT, null, trkcoId);
                    inEdiPostingContext.addViolation(bv);
                }
                truckingCompany = (TruckingCompany) HibernateApi.getInstance().downcast(bzu, TruckingCompany.class);
            } else {
                truckingCompany = TruckingCompany.createTruckingCompany(trkcoId);
                truckingCompany.setFieldValue(ArgoRefField.BZU_NAME, trkcoName);
            }
            inGtAppt.setGapptTruckingCompany(truckingCompany);
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_TRUCKING_COMPANY, truckingCompany);
            // Truck fields are set here only when a trucking company was sent. They are written
            // again below whenever a truck element exists.
            if (inEdiAppointment.getEdiTruck() != null) {
                String truckId = inEdiAppointment.getEdiTruck().getTruckId();
                String licenseNbr = inEdiAppointment.getEdiTruck().getLicenseNbr();
                //Setting Truck Id
                inGtAppt.setGapptTruckId(truckId);
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_TRUCK_ID, truckId);
                //Setting Truck License Number
                inGtAppt.setGapptTruckLicenseNbr(licenseNbr);
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, licenseNbr);
            }
        }
        //Setting Shipping Line Information
        if (inEdiAppointment.getEdiShippingLine() != null) {
            String lineCode = inEdiAppointment.getEdiShippingLine().getShippingLineCode();
            String lineCodeAgency = inEdiAppointment.getEdiShippingLine().getShippingLineCodeAgency();
            if (lineCode != null) {
                //Resolving Base Unit tied to the Shipping Line
                ScopedBizUnit line = ScopedBizUnit.resolveScopedBizUnit(lineCode, lineCodeAgency, BizRoleEnum.LINEOP);
                // An unknown line code raises a violation and leaves the appointment's line
                // operator as it was. Without a line, postOrder does nothing.
                if (line == null) {
                    BizViolation bv = BizViolation.create(ArgoPropertyKeys.INVALID_OPERATOR_ID, null, lineCode);
                    inEdiPostingContext.addViolation(bv);
                } else {
                    //Setting the Shipping Line entity to the Appointment
                    inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_LINE_OPERATOR, line);
                }
            }
        }
        //Setting Truck License Number
        EdiTruck ediTruck = inEdiAppointment.getEdiTruck();
        if (ediTruck != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_TRUCK_LICENSE_NBR, ediTruck.getLicenseNbr());
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_TRUCK_ID, ediTruck.getTruckId());
        }
        //Setting Id of the Driver
        EdiDriver ediDriver = inEdiAppointment.getEdiDriver();
        if (ediDriver != null) {
            TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(ediDriver.getCardId(), ediDriver.getLicenseNbr());
            if (driver != null) {
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_TRUCK_DRIVER, driver);
            } else {
                //Since this is not mandatory, a Warning is enough
                BizViolation bv = BizWarning.create(RoadApptsPropertyKeys.DRIVER_ID_DOES_NOT_EXIST, null, ediDriver.getCardId());
                inEdiPostingContext.addWarning(bv);
            }
        }
        // Setting the Import Release Number
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_IMPORT_RELEASE_NBR, inEdiAppointment.getReleaseNbr());
        //Setting the Xray Field
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_IS_XRAY_REQUIRED, Boolean.valueOf(inEdiAppointment.getIsXrayInspectionRequired()));

    }

    /**
     * Finds the corresponding order and updates it to the Gate Appointment entity
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     * @param inObCv              the Outbound Carrier Visit
     */
    private void postOrder(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt, CarrierVisit inObCv) {
        //extracting order nb from the XML Bean
        String eqoNbr = inEdiAppointment.getOrderNbr();
        // getting the line operator
        ScopedBizUnit line = inGtAppt.getGapptLineOperator();
        // The order is looked up only when an order number and a line operator are both present.
        // Otherwise nothing is posted and no violation is raised.
        if (eqoNbr != null && eqoNbr.length() > 0 && line != null) {
            TranSubTypeEnum tranType = inGtAppt.getGapptTranType().getInternalTranSubTypeEnum();
            EquipmentOrder eqo = null;
            // Finding the Equipment Order
            try {
                Facility facility = null;
                if (inEdiAppointment.getAppointmentFacilityId() != null) {
                    facility = Facility.findFacility(inEdiAppointment.getAppointmentFacilityId());
                }
                // RE and RI search bookings by the outbound visit. DM tries an EDO for the
                // facility, then a booking with no visit. DC searches EDOs only. Any other type
                // finds nothing.
                if (TranSubTypeEnum.RE.equals(tranType) || TranSubTypeEnum.RI.equals(tranType)) {
                    eqo = Booking.findBookingByUniquenessCriteria(eqoNbr, line, inObCv);
                } else if (TranSubTypeEnum.DM.equals(tranType)) {
                    eqo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(eqoNbr, line, facility);
                    if (eqo == null) {
                        eqo = Booking.findBookingByUniquenessCriteria(eqoNbr, line, null);
                    }
                } else if (TranSubTypeEnum.DC.equals(tranType)) {
                    eqo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(eqoNbr, line, facility);
                }
            } catch (BizViolation bv) {
                inEdiPostingContext.addViolation(bv);
            }
            // Setting Order to Appointment
            if (eqo == null) {
                BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__ORDER_NOT_FOUND_FOR_LINE, null, eqoNbr, line.getBzuId());
                inEdiPostingContext.addViolation(bv);
            } else {
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_ORDER, eqo);
            }
        }
    }

    /**
     * Finds the order item matching the appointment's equipment type and sets it on the appointment
     *
     * @param inEdiPostingContext the context
     * @param inGtAppt The Gate Appointment
     */
    private void postOrderItem(EdiPostingContext inEdiPostingContext, GateAppointment inGtAppt) {
        EqBaseOrder baseEqo = inGtAppt.getGapptOrder();
        if (baseEqo != null) {
            EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(baseEqo);
            TranSubTypeEnum tranType = inGtAppt.getGapptTranType().getInternalTranSubTypeEnum();
            EquipType eqType;
            eqType = inGtAppt.getGapptCtrEquipType();
            // Chassis dispatches are matched by the chassis type. Every other type is matched by
            // the container type.
            if (TranSubTypeEnum.DC.equals(tranType)) {
                eqType = inGtAppt.getGapptChassisEquipType();
            }
            if (eqType != null) {
                try {
                    EquipmentOrderItem item;
                    // RE uses the receive-side item match. Every other type uses the dispatch-side
                    // match.
                    if (TranSubTypeEnum.RE.equals(tranType)) {
                        item = eqo.findMatchingItemRcv(eqType, false, false);
                    } else {
                        item = eqo.findMatchingItemDsp(eqType, false, false);
                    }
                    inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_ORDER_ITEM, item);
                } catch (BizViolation bv) {
                    inEdiPostingContext.addViolation(bv);
                }
            }
        }
    }

    /**
     * Posts the Chassis Attributes (ID, Accessory ID, Equipment Type etc.) for the relevant Appointment
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postChassisAttributes(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        String chsId = inEdiAppointment.getChassisId();
        // Setting the Chassis ID
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CHASSIS_ID, chsId);
        //Setting the Chassis Accessory ID
        String chsAccId = inEdiAppointment.getChassisAccessoryId();
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CHASSIS_ACCESSORY_ID, chsAccId);
        // Setting Boolean to tell if its a Line Chassis or a User Chassis
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CHS_IS_OWNERS, Boolean.valueOf(inEdiAppointment.getChassisIsOwners()));
        //Setting the Chassis Equipment Type
        String chsTypeId = inEdiAppointment.getChassisType();
        if (chsTypeId != null) {
            EquipType chsType = EquipType.findEquipType(chsTypeId);
            // An unknown chassis type raises a violation, and the field is still written, with
            // null.
            if (chsType == null) {
                BizViolation bv = BizViolation.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, chsTypeId);
                inEdiPostingContext.addViolation(bv);
            }
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE, chsType);
        }
    }

    /**
     * Posts the Container Attributes to the Appointment for further use later on
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postContainerAttributes(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        //Container Attributes
        String ctrId = inEdiAppointment.getContainerId();
        // Setting the Container ID
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_ID, ctrId);
        // Setting the Container Accessory ID
        String ctrAccId = inEdiAppointment.getContainerAccessoryId();
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_ACCESSORY_ID, ctrAccId);
        // Setting the Container Equipment Type
        String ctrTypeId = inEdiAppointment.getContainerType();
        if (ctrTypeId != null) {
            EquipType ctrType = EquipType.findEquipType(ctrTypeId);
            // An unknown container type raises a violation, and the field is still written, with
            // null.
            if (ctrType == null) {
                BizViolation bv = BizViolation.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, ctrTypeId);
                inEdiPostingContext.addViolation(bv);
            }
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_EQUIP_TYPE, ctrType);
        }
    }

    /**
     * Posts the the Gross Weight of the container involved in the Appointment
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postGrossWt(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        // Setting the gross weight with condition based converting it into the unitweight unit
        EdiWeight ediWeight = inEdiAppointment.getGrossWeight();
        if (ediWeight != null) {
            String grossWtStr = ediWeight.getWtValue();
            String grossWtUnit = ediWeight.getWtUnit();
            if (grossWtStr != null) {
                Double grossWt = null;
                try {
                    // The weight is converted to kilograms from the sent unit. For an unknown
                    // unit, a violation is added and null is written.
                    grossWt = convertWtToKg(grossWtStr, grossWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG);
                } catch (UnitUtils.UnknownUnitException uue) {
                    BizViolation violation = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, grossWtUnit, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, uue);
                    inEdiPostingContext.addViolation(violation);
                }
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_GROSS_WEIGHT, grossWt);
            }
        }
    }

    /**
     * Posts the Seal Details of the Container carried by the Appointment
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postSeals(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        // Setting Seal Numbers
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_SEAL_NBR1, inEdiAppointment.getSealNbr1());
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_SEAL_NBR2, inEdiAppointment.getSealNbr2());
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_SEAL_NBR3, inEdiAppointment.getSealNbr3());
        inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CTR_SEAL_NBR4, inEdiAppointment.getSealNbr4());
    }

    /**
     * Posts the Agents of the Equipment to the Appointment
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postAgents(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        ScopedBizUnit agent1 = resolveAgent(inEdiAppointment.getContainerAgent1());
        if (agent1 != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_AGENT1, agent1);
        } else {
            // When an agent does not resolve, a sent code becomes a warning only. An absent agent
            // is skipped silently.
            validateAgentCode(inEdiPostingContext, inEdiAppointment.getContainerAgent1());
        }
        ScopedBizUnit agent2 = resolveAgent(inEdiAppointment.getContainerAgent2());
        if (agent2 != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_AGENT2, agent2);
        } else {
            validateAgentCode(inEdiPostingContext, inEdiAppointment.getContainerAgent2());
        }
    }

    /**
     * To prevent rejection if Agents are not configured in Navis N4.
     * Note we only check for the agent availability when agent code is sent
     *
     * @param inEdiPostingContext the context
     * @param inEdiAgent Agent details
     */
    private void validateAgentCode(EdiPostingContext inEdiPostingContext, EdiAgent inEdiAgent) {
        String agentCode = inEdiAgent != null ? inEdiAgent.getAgentCode() : null;
        // Only a non-empty agent code produces a warning, so an agent element without a code
        // passes quietly.
        if (ArgoEdiUtils.isNotEmpty(agentCode)) {
            inEdiPostingContext.addWarning(BizWarning.create(RoadApptsPropertyKeys.EDI_UNKNOWN_AGENT, null, agentCode, null));
        }
    }

    /**
     * Responsible for plugging in the routing information of a unit to a Gate Appointment
     *
     * @param inEdiPostingContext the context
     * @param inGtAppt            the updated appointment
     * @param inRouting           the routing to the attributed to the Appointment
     */
    private void postRouting(EdiPostingContext inEdiPostingContext, GateAppointment inGtAppt, Routing inRouting) {
        if (inRouting == null) {
            return;
        }

        // Null routing points are skipped so the appointment keeps its existing values. OPT3 and
        // the original load port are never copied to the appointment.
        RoutingPoint pol = inRouting.getRtgPOL();
        if (pol != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_POL, pol);
        }

        RoutingPoint pod1 = inRouting.getRtgPOD1();
        if (pod1 != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_POD1, pod1);
        }

        RoutingPoint pod2 = inRouting.getRtgPOD2();
        if (pod2 != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_POD2, pod2);
        }

        RoutingPoint opt1 = inRouting.getRtgOPT1();
        if (opt1 != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_POD1_OPTIONAL, opt1);
        }

        RoutingPoint opt2 = inRouting.getRtgOPT2();
        if (opt2 != null) {
            inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_POD2_OPTIONAL, opt2);
        }
    }

    /**
     * Posting the available Commodity details
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postCommodity(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        EdiCommodity ediCommodity = inEdiAppointment.getEdiCommodity();
        if (ediCommodity != null) {
            String consigneeId = ediCommodity.getConsignee();
            // Consignee and shipper are found, or created, by id or name. Empty values leave the
            // appointment's fields unchanged.
            if (isNotEmpty(consigneeId)) {
                ScopedBizUnit consignee = Shipper.findOrCreateShipperByIdOrName(consigneeId);
                //Setting the Consignee
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_CONSIGNEE, consignee);
            }
            //Setting the Shipper Information
            String shipperId = ediCommodity.getShipper();
            if (isNotEmpty(shipperId)) {
                ScopedBizUnit shipper = Shipper.findOrCreateShipperByIdOrName(shipperId);
                //Setting the Shipper
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_SHIPPER, shipper);
            }

            String origin = ediCommodity.getOrigin();
            if (isNotEmpty(origin)) {
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_ORIGIN, origin);
            }
            String destination = ediCommodity.getDestination();
            if (isNotEmpty(destination)) {
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_DESTINATION, destination);
            }
        }
    }

    /**
     * Posting of the Freight Kind
     *
     * @param inEdiPostingContext the context
     * @param inEdiAppointment    the relevant bit from the XML Document
     * @param inGtAppt            the updated appointment
     */
    private void postFreightKind(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inGtAppt) {
        String freightKindStr = inEdiAppointment.getFreightKind();
        if (freightKindStr != null) {
            FreightKindEnum freightKind = FreightKindEnum.getEnum(freightKindStr);
            if (freightKind == null) {
                BizViolation bv = BizViolation.create(InventoryPropertyKeys.STOWPLAN_UNKNOWN_MEASUREMENT_UNIT, null, freightKindStr);
                inEdiPostingContext.addViolation(bv);
            } else {
                inEdiPostingContext.updateField(inGtAppt, RoadApptsField.GAPPT_FREIGHT_KIND, freightKind);
            }
        }
    }

    /**
     * Responsible for validating the Appointment Date
     *
     * @param inEdiAppointment the relevant bit from the XML Document
     * @throws BizViolation Any broken business rule
     */
    private void validateAppointmentDate(AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) throws BizViolation {
        // A missing date fails the posting at once, before the type, facility or gate are
        // resolved.
        if (inEdiAppointment.getAppointmentDate() == null) {
            throw BizViolation.create(RoadApptsPropertyKeys.APPOINTMENT_DATE_NULL, null);
        }
    }

    /**
     * Method that is responsible for finding or creating a gate appointment
     *
     * @param inEdiPostingContext the related EDI posting context
     * @param inEdiAppointment    the data of the appointment to use
     * @param inGate              the related gate
     * @param inTranType          the type of transaction for the appointment
     * @return Gate Appointment that was created or found
     * @throws BizViolation Any broken business rule
     */
    @Nullable
    private GateAppointment findOrCreateEqAppointment(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Gate inGate, TruckerFriendlyTranSubTypeEnum inTranType, Facility inFacility) throws BizViolation {
        GateAppointment newAppointment = null;
        //Obtaining the given Gate Appointment ID
        String apptId = StringUtils.isNotBlank(inEdiAppointment.getAppointmentId()) ? inEdiAppointment.getAppointmentId() : null;
        GateAppointment oldAppointment = findAppointmentById(inEdiPostingContext, apptId, inFacility);
        //If we were unable to discover the appointment by ID, then we search by EQ Number
        if (oldAppointment == null) {
            //Obtaining the Relevant Equipment Number
            String eqId = inEdiAppointment.getContainerId();
            // Chassis drop-offs are matched by chassis id. Every other type is matched by
            // container id.
            if (TruckerFriendlyTranSubTypeEnum.DOC.equals(inTranType)) {
                eqId = inEdiAppointment.getChassisId();
            }
            // Without a gate nothing is searched and nothing is created, so the method returns
            // null.
            if (inGate != null) {
                if (isNotEmpty(eqId)) {
                    EdiTruck ediTruck = inEdiAppointment.getEdiTruck();
                    String truckLicNbr = null;
                    if (ediTruck != null) {
                        truckLicNbr = ediTruck.getLicenseNbr();
                    }
                    //Searching for the corresponding appointment
                    AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
                    // When multiple trucks are allowed and a license number was sent, the match
                    // must also agree on the truck. Otherwise any CREATED appointment for the
                    // equipment, gate and type is taken.
                    if (RoadConfig.ALLOW_MULTIPLE_TRUCKS.isOn(ContextHelper.getThreadUserContext()) && truckLicNbr != null) {
                        oldAppointment = af.findAppointmentByEquipmentIdAndTruckLic(inGate, eqId, inTranType, truckLicNbr, AppointmentStateEnum.CREATED);
                    } else {
                        oldAppointment = af.findAppointmentByEquipmentId(inGate, eqId, inTranType, AppointmentStateEnum.CREATED);
                    }
                }
                //If an old Appointment is not found, then we create a new Appointment using the Gate and Transaction Type
                if (oldAppointment == null) {
                    newAppointment = createNewAppointment(inEdiPostingContext, inEdiAppointment, inGate, inTranType);
                    //If a given old Appointment is found
                } else {
                    Calendar appointmentTime = inEdiAppointment.getAppointmentTime();
                    Date requestedDate = oldAppointment.getGapptRequestedDate();
                    Date appointmentDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiAppointment.getAppointmentDate(), inEdiPostingContext.getTimeZone());
                    //Logic to Discover a Different Time Slot
                    if (((appointmentTime != null || (requestedDate.getTime() != appointmentDate.getTime()))) && wrongTimeSlot(inEdiPostingContext, oldAppointment, inEdiAppointment)) {
                        newAppointment = createNewAndDeleteOldAppointment(inEdiPostingContext, inEdiAppointment, inGate, inTranType, oldAppointment);
                    }
                    if (newAppointment == null) {
                        // Assumption here is that the search of old appointment is sufficiently similar to the search of order
                        newAppointment = oldAppointment;
                    }
                }
            }
            // an appointment found by id is validated (pickups only: wrong state appointments)
        } else {
            // For an appointment found by id, this validation throws for pickups in a wrong state,
            // which ends the whole posting.
            validateAppointment(inTranType, oldAppointment);
            Calendar appointmentTime = inEdiAppointment.getAppointmentTime();
            Date requestedDate = oldAppointment.getGapptRequestedDate();
            Date appointmentDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiAppointment.getAppointmentDate(), inEdiPostingContext.getTimeZone());
            // This applies the same re-slot rule as the equipment-id path above. An appointment
            // found by id may also be replaced by a new one in a different slot.
            if (((appointmentTime != null || (requestedDate.getTime() != appointmentDate.getTime()))) && wrongTimeSlot(inEdiPostingContext, oldAppointment, inEdiAppointment)) {
                newAppointment = createNewAndDeleteOldAppointment(inEdiPostingContext, inEdiAppointment, inGate, inTranType, oldAppointment);
            }
            if (newAppointment == null) {
                // Assumption here is that the search of old appointment is sufficiently similar to the search of order
                newAppointment = oldAppointment;
            }
        }
        return newAppointment;
    }

    /**
     * Method that is responsible of substituting a former Appointment (with a wrong Time-Slot) with a new improved
     * Time-Slot Appointment
     *
     * @param inEdiPostingContext the post context details
     * @param inEdiAppointment    the appointment data
     * @param inGate              the gate sheltering this appointment
     * @param inTranType          the appointment trouckies transaction type
     * @param inOldAppointment    the old inappropriate appointment that must be subtituted
     * @return a Gate Appointment that substituted the former one
     */
    @Nullable
    private GateAppointment createNewAndDeleteOldAppointment(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Gate inGate, TruckerFriendlyTranSubTypeEnum inTranType, GateAppointment inOldAppointment) {
        GateAppointment newAppointment;
        newAppointment = createNewAppointment(inEdiPostingContext, inEdiAppointment, inGate, inTranType);
        if (newAppointment != null) {
            // The equipment id is read before the old appointment is deleted.
            String eqId = getContainerId(inOldAppointment);
            if (TruckerFriendlyTranSubTypeEnum.DOC.equals(inTranType)) {
                eqId = inOldAppointment.getGapptChassisId();
            }
            // The old appointment is deleted only after the new one was created. If no slot was
            // found, the old one survives, and the caller falls back to it.
            HibernateApi.getInstance().delete(inOldAppointment);
            // The warning names the equipment of the deleted appointment. For chassis drop-offs
            // that is the chassis id, for all others the container id.
            inEdiPostingContext.addWarning(BizWarning.create(RoadApptsPropertyKeys.DUPLICATE_APPT_DELETED, null, inTranType, eqId));
        }
        return newAppointment;
    }

    /**
     * Attempts to discover an Appointment through an Appointment ID
     *
     * @param inEdiPostingContext the related posting context
     * @param inAppId             the appointment id
     * @param inFacility          the related facility
     * @return a Gate Appointment if the internal search is succesful, null otherwise
     */
    @Nullable
    private GateAppointment findAppointmentById(EdiPostingContext inEdiPostingContext, String inAppId, Facility inFacility) {
        GateAppointment appointment = null;
        // The caller has already turned blank ids into null. That matters because commons-lang
        // isNumeric is true for an empty string, which new Long could not parse; isNumeric is
        // false for null. Ids with signs, spaces or letters raise the invalid-id violation.
        if (StringUtils.isNumeric(inAppId)) {
            appointment = GateAppointment.findGateAppointment(new Long(inAppId), null, inFacility.getPrimaryKey());
        } else if (inAppId != null) {
            BizViolation bv = BizViolation.create(RoadPropertyKeys.APPOINTMENT_ID_IS_INVALID, null, inAppId);
            inEdiPostingContext.addViolation(bv);
        }
        return appointment;
    }

    /**
     * function used to analyze if a given appointment time slot corresponds or not to the xml ingested appointment date
     * time
     *
     * @param inEdiPostingContext the EDI posting context
     * @param inOldAppointment    the Gate Appointment that is being used inside
     * @param inEdiAppointment    the XML Document
     * @return true if the appointment timeslot is the wrong one, false if it checks out
     */
    private boolean wrongTimeSlot(EdiPostingContext inEdiPostingContext, GateAppointment inOldAppointment, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) {
        AppointmentTimeSlot oldSlot = inOldAppointment.getGapptTimeSlot();
        Calendar date = inEdiAppointment.getAppointmentDate();
        Calendar time = inEdiAppointment.getAppointmentTime();
        Date convertedApptDt = null;
        Calendar mergedDateAndTime;
        // With both date and time sent, they are merged. With only a date, the date alone is
        // checked against the slot.
        if (date != null && time != null) {
            mergedDateAndTime = ArgoEdiUtils.mergeDateAndTime(inEdiAppointment.getAppointmentDate().getTime(), inEdiAppointment.getAppointmentTime().getTime());
        } else {
            mergedDateAndTime = date;
        }
        if (mergedDateAndTime != null) {
            // The merged value is read in the facility time zone set on the context in postOne,
            // then converted with DST handling before the slot check.
            mergedDateAndTime.setTimeZone(inEdiPostingContext.getTimeZone());
            convertedApptDt = DateUtil.getDSTSafeCalendarTime(mergedDateAndTime);
        }
        // Returns true when the old slot does not accept the sent date and time.
        return !oldSlot.isTimeOk(convertedApptDt);
    }

    /**
     * Method responsible for determining the type of appointment that needs to be created based on the information
     * provided
     *
     * @param inEdiPostingContext the related posting context
     * @param inEdiAppointment    the relevant bits from the xml document
     * @return a trouckies transaction type specifying the type of appointment that must be used
     */
    @Nullable
    private TruckerFriendlyTranSubTypeEnum determineAppointmentType(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) {
        //Determining the type of appointment
        String basicType = inEdiAppointment.getAppointmentType();
        String eqClassStr = inEdiAppointment.getAppointmentEqClass();
        String categoryStr = inEdiAppointment.getCategory();
        String freightKindStr = inEdiAppointment.getFreightKind();
        UnitCategoryEnum category = UnitCategoryEnum.getEnum(categoryStr);
        FreightKindEnum freightKind = FreightKindEnum.getEnum(freightKindStr);
        EquipClassEnum eqClass = EquipClassEnum.getEnum(eqClassStr);
        TruckerFriendlyTranSubTypeEnum apptType = null;
        //Based on the EDI Appointment Type, we do certain actions and we assume that we have correct data when they send it in the ingesting XML
        if (DROPOFF.equals(basicType)) {
            if (EquipClassEnum.CHASSIS.equals(eqClass)) {
                //Determining that this concerns a Chassis
                apptType = TruckerFriendlyTranSubTypeEnum.DOC;
            } else if (UnitCategoryEnum.EXPORT.equals(category)) {
                //Determining that this concerns an export container
                apptType = TruckerFriendlyTranSubTypeEnum.DOE;
            } else if (UnitCategoryEnum.STORAGE.equals(category)) {
                // Determining that this concerns a empty
                if (FreightKindEnum.MTY.equals(freightKind)) {
                    apptType = TruckerFriendlyTranSubTypeEnum.DOM;
                }
            } else if (UnitCategoryEnum.IMPORT.equals(category)) {
                apptType = TruckerFriendlyTranSubTypeEnum.DOI;
            } else if (UnitCategoryEnum.TRANSSHIP.equals(category)) {
                apptType = TruckerFriendlyTranSubTypeEnum.DOI;
            }
        } else if (PICKUP.equals(basicType)) {
            if (EquipClassEnum.CHASSIS.equals(eqClass)) {
                apptType = TruckerFriendlyTranSubTypeEnum.PUC;
                // export and transship both map to a pickup export
            } else if (UnitCategoryEnum.EXPORT.equals(category)) {
                apptType = TruckerFriendlyTranSubTypeEnum.PUE;
            } else if (UnitCategoryEnum.STORAGE.equals(category)) {
                if (FreightKindEnum.MTY.equals(freightKind)) {
                    apptType = TruckerFriendlyTranSubTypeEnum.PUM;
                }
            } else if (UnitCategoryEnum.IMPORT.equals(category)) {
                apptType = TruckerFriendlyTranSubTypeEnum.PUI;
            } else if (UnitCategoryEnum.TRANSSHIP.equals(category)) {
                apptType = TruckerFriendlyTranSubTypeEnum.PUE;
            }
        }
        //Throwing an Unable to Discover Error Scenario
        if (apptType == null) {
            // Any combination not mapped above, such as STORAGE with a non-MTY freight kind or an
            // unknown basic type, is reported with all four sent values.
            BizViolation bv = BizViolation.create(RoadApptsPropertyKeys.ERROR_CANNOT_DETERMINE_TYPE, (Throwable) null, null, null, new Object[]{basicType, eqClassStr, categoryStr, freightKindStr});
            inEdiPostingContext.addViolation(bv);
        }
        return apptType;
    }

    /**
     * Method responsible for finding the appointment related facility
     *
     * @param inEdiPostingContext the related posting context
     * @param inEdiAppointment    the relevant bits from the xml document
     * @return a Facility Entity
     */
    @Nullable
    private Facility determineFacility(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) {
        String fcyId = inEdiAppointment.getAppointmentFacilityId();
        // in most cases we would be getting  the Gate after this
        Complex complex = ContextHelper.getThreadComplex();
        // The facility is looked up only within the thread's complex.
        Facility fcy = Facility.findFacility(fcyId, complex);
        // Throwing an Invalid Facility Scenario
        if (fcy == null) {
            BizViolation bv = BizViolation.create(ArgoPropertyKeys.INVALID_FACILITY_ID, null, fcyId, complex.getCpxName());
            inEdiPostingContext.addViolation(bv);
        }
        return fcy;
    }

    /**
     * method responsible for logically determining what gate is meant in the appointment
     *
     * @param inEdiPostingContext the EDI posting context
     * @param inEdiAppointment    the relevant bits from the xml
     * @param inFcy               the facility related
     * @return a Gate Entity conforming to the search parameters
     */
    @Nullable
    private Gate determineGate(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, Facility inFcy) {
        String gateId = inEdiAppointment.getAppointmentGateId();
        Gate gate = null;
        // If gate id is not provided. We try to discover the gate id internally
        if (gateId == null) {
            // Without a gate id, a facility with one gate uses that gate. With several gates,
            // exactly one of them must carry an appointment rule set; none or more than one raises
            // a violation.
            List gates = Gate.findAllGatesForFacility(inFcy);
            if (gates.isEmpty()) {
                BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__FACILITY_HAS_NO_GATE, null);
                inEdiPostingContext.addViolation(bv);
            } else if (gates.size() > 1) {
                Iterator it = gates.iterator();
                List gateIdList = new ArrayList<>();
                Gate tempGate = null;
                while (it.hasNext()) {
                    gate = (Gate) it.next();
                    if (gate.getGateApptRuleSet() != null) {
                        gateIdList.add(gate.getGateId());
                        tempGate = gate;
                    }
                }
                if (gateIdList.isEmpty()) {
                    BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__NO_APPOINTMENT_RULESET_CONFIGURED, null, inFcy);
                    inEdiPostingContext.addViolation(bv);
                } else if (gateIdList.size() == 1) {
                    // Exactly one gate with an appointment rule set is returned at once.
                    return tempGate;
                } else {
                    BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__MULTIPLE_GATE_WITH_APPOINTMENT_RULESET, null, inFcy, gateIdList.toString());
                    inEdiPostingContext.addViolation(bv);
                }
            } else { // the facility has a single gate
                gate = (Gate) gates.get(0);
            }
        } else {
            gate = Gate.findGateById(gateId);
            // If we are unable to find a valid Gate scenario with the given Gate Id
            if (gate == null) {
                BizViolation bv = BizViolation.create(RoadPropertyKeys.GATE__INVALID_GATE_ID, null, gateId);
                inEdiPostingContext.addViolation(bv);
            }
        }
        return gate;
    }

    /**
     * Responsible for updating the Flex Strings and Dates to their respective Entities (UFV and Unit)
     *
     * @param inEdiPostingContext The Posting Context
     * @param inEdiFlexFields     All Data linked to the Flex Strings and Dates present in the XML Bean
     * @param inGtAppt            The Corresponding Gate Appointment
     * @param inFacility          The Facility
     */
    private void postFlexFields(EdiPostingContext inEdiPostingContext, EdiFlexFields inEdiFlexFields, GateAppointment inGtAppt, Facility inFacility) {
        //Checking for Null Instances
        if (inFacility == null) {
            return;
        }
        // the chassis is used when there is no container
        String eqId = getContainerId(inGtAppt);
        if (eqId == null) {
            eqId = inGtAppt.getGapptChassisId();
        }
        Equipment eq = Equipment.findEquipment(eqId);
        // Flex fields are posted only to an active unit for the equipment in this facility's
        // complex. Otherwise nothing is posted.
        if (eq != null) {
            Unit unit = getUnitFinder().findActiveUnit(inFacility.getFcyComplex(), eq);
            if (unit != null) {
                postFlexFields(inEdiPostingContext, unit, inEdiFlexFields);
                UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(inFacility);
                if (ufv != null) {
                    postFlexFields(inEdiPostingContext, ufv, inEdiFlexFields);
                }
            }
        }
    }

    /**
     * Responsible for obtaining the Hazards linked to the EDI Bean enclosed in a EDI Post Context
     *
     * @param inEdiPostingContext The Posting Context
     * @param inAppointmentBean   The related Gate Appointment XML Bean
     * @return A modelling of the Hazards related to the EDI Bean
     */
    @Nullable
    private Hazards getHazards(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inAppointmentBean) {
        // Setting the Hazard items
        EdiHazard[] ediHazardArray = inAppointmentBean.getEdiHazardArray();
        // Null is returned when the bean has no hazards, and submit then gets no hazards.
        if (ediHazardArray == null || ediHazardArray.length == 0) {
            return null;
        }
        // Each EDI hazard becomes one value object, in the same order as the bean.
        ValueObject[] hazardItemsVaoArray = new ValueObject[ediHazardArray.length];
        for (int haziCount = 0; haziCount < ediHazardArray.length; haziCount++) {
            hazardItemsVaoArray[haziCount] = ediHazard2ValueObject(inEdiPostingContext, ediHazardArray[haziCount]);
        }
        Hazards hazards = Hazards.createHazardsEntity();
        hazards.setHazardsHazItemsVao(hazardItemsVaoArray);
        return hazards;
    }

    /**
     * Merges a date & time values together
     *
     * @param inEdiPostingContext encountered posting context
     * @param inEdiAppointment    date and time scattered into two distinct entities
     * @return a unified date
     */
    private Date mergeDateTime(EdiPostingContext inEdiPostingContext, AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment) {
        //Collecting date and time info and merging it
        Date apptDate = ArgoEdiUtils.convertLocalToUtcDate(inEdiAppointment.getAppointmentDate(), inEdiPostingContext.getTimeZone());
        Date apptTime = ArgoEdiUtils.convertLocalToUtcDate(inEdiAppointment.getAppointmentTime(), inEdiPostingContext.getTimeZone());
        Calendar convertedApptDt = ArgoEdiUtils.mergeDateAndTime(apptDate, apptTime);
        return DateUtil.getDSTSafeCalendarTime(convertedApptDt);
    }


    /**
     * Update UFV apptemttime by the truck appt slot time.
     *
     * @param inEdiAppointment edi appt bean
     * @param inAppointment TT appt
     * @param inFacility facility
     */
    private void updateApptInUfv(AppointmentTransactionDocument.AppointmentTransaction inEdiAppointment, GateAppointment inAppointment, Facility inFacility) throws BizViolation {
        Unit unit = findActiveOrAdvisedUnitForDelivery(inEdiAppointment, inFacility);
        UnitFacilityVisit ufv = null;
        if (unit != null) {
            ufv = unit.getUfvForFacilityLiveOnly(inFacility);
        }
        if (ufv != null) {
            Date apptSlotStartDate = null;
            // A missing time slot stores null on the visit, clearing any earlier appointment time.
            if (inAppointment.getTimeSlot() != null) {
                apptSlotStartDate = inAppointment.getTimeSlot().getAtslotStartDate();
            }
            // Only a live visit at this facility is updated. A unit found only as advised
            // elsewhere is left alone.
            ufv.updateAppointmentTime(apptSlotStartDate);
        }
    }

    /**
     * The unit manager is looked up once per poster instance and used for all preadvising.
     */
    private UnitManager _um = (UnitManager) Roastery.getBean("unitManager");

}
