/*
 * Builds and fills road gate records from appointments: truck visits from truck visit
 * appointments, and truck transactions from gate appointments. When filling a transaction, a value
 * on the appointment wins over the matching value from the appointment's unit, the unit's goods
 * and routing, or its equipment order. Appointment events are also moved into billing extract
 * batches. A configured XML map pairs chargeable-event fields with appointment fields. A query
 * finds events that have no extract batch id yet, and each one gets a ChargeableAppointmentEvent
 * and a batch id. Smaller helpers format a time slot, list the trucker subtypes allowed for a
 * transaction class, swap an appointment for a clone after cancelling it, and look up break-bulk
 * units and cargo lots.
 */
package com.talbero.road.business.appointment.util;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.report.ReportManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.extract.ChargeableAppointmentEvent;
import com.talbero.argo.business.extract.billing.IChargeableAppointment;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.portal.reports.IReportableEntity;
import com.talbero.argo.portal.reports.IReportableField;
import com.talbero.argo.util.BatchResult;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.internationalization.IMessageTranslatorProvider;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.presentation.internationalization.MessageTranslatorUtils;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.ReeferRecord;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.util.BillingSequenceProvider;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.RoadConfig;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.appointment.model.IAppointment;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static helpers and constants, so it keeps no state between calls.
 */
public class AppointmentUtils  {

    
    /**
     * Joins the two times with a hyphen. For example, a slot from 09:00 to 09:30 UTC, shown to a
     * user in UTC+2, yields "11:00-11:30". Only hours and minutes are shown, so a slot that
     * crosses midnight still prints as two times, such as "23:30-00:30".
     */
    public static String getLocalizedAppointmentString( final TimeZone inUserTimeZone , 
    													final Date inStartDate, 
    													final  Date inEndDate){
    	// formats the slot as "HH:mm-HH:mm" in the user's time zone
        SimpleDateFormat timeFormatter = new SimpleDateFormat( "HH:mm" );
        // Without this call the formatter would use the JVM default time zone rather than the
        // user's. A new formatter is built on every call, so no SimpleDateFormat instance is
        // shared between callers.
        timeFormatter.setTimeZone( inUserTimeZone );
        String formattedStartTime = timeFormatter.format ( inStartDate );
        String formattedEndTime   = timeFormatter.format ( inEndDate );
        StringBuilder text = new StringBuilder();
        text.append( formattedStartTime );
        text.append( "-" );
        text.append( formattedEndTime );
        return text.toString();
    }

    /**
     * Looks up an existing truck visit by the appointment number and builds a new one only when
     * none is found. The chassis profile is written in both cases. The number, card id and
     * trucking company id are written only on a new visit.
     */
    public static TruckVisitDetails createOrUpdateTruckVisit( final TruckVisitAppointment inTvappt) {
        // The lookup key is getApptNbr, while a newly built visit stores getTvapptNbr at the next
        // step. Both are read from the same appointment.
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr( inTvappt.getApptNbr() );
        if ( tvdtls == null ) {
            tvdtls = createTruckVisit( inTvappt );
            tvdtls.setTvdtlsTvAppointmentNbr( inTvappt.getTvapptNbr() );
            // This replaces the driver card id that createTruckVisit already took from the
            // appointment's getDriverCardId, so the truck-visit-specific value is the one kept.
            tvdtls.setTvdtlsDriverCardId( inTvappt.getTvapptDriverCardId() );
            // The id is copied only when present, so a null id leaves the visit's trucking company
            // id as it was.
            if(inTvappt.getApptTrkcoId()!= null){
            	tvdtls.setTvdtlsTruckingCoId(inTvappt.getApptTrkcoId());
            }
        }
        // Runs for found and new visits alike, so a chassis profile changed on the appointment
        // reaches an existing visit. For the same reason, a null profile on the appointment clears
        // the visit's profile.
        tvdtls.setTvdtlsChassisProfile( inTvappt.getTvapptChassisProfile() );
        return tvdtls;
    }

    /**
     * Builds a new visit from any appointment type. It copies the company, licence, gate, driver,
     * card id and truck id, and starts the visit in status OK.
     */
    public static TruckVisitDetails createTruckVisit(final IAppointment inAppointment) {
        TruckVisitDetails tv = new TruckVisitDetails();

        tv.setTvdtlsTrkCompany( inAppointment.getTruckingCompany() );
        tv.setTvdtlsTruckLicenseNbr( inAppointment.getTruckLicenseNbr() );
        tv.setTvdtlsGate( inAppointment.getGate() );

        tv.setTvdtlsStatus( TruckVisitStatusEnum.OK );
        // The creator is the user id of the current thread's user context, so this must run inside
        // a call that has set that context.
        tv.setTvdtlsCreator( ContextHelper.getThreadUserContext().getUserId() );
        tv.setTvdtlsCreated( new Date() );
        tv.setTvdtlsDriver( inAppointment.getTruckDriver() );
        tv.setTvdtlsDriverCardId( inAppointment.getDriverCardId() );
        tv.setTvdtlsTruckId( inAppointment.getTruckId() );
        return tv;
    }

    /**
     * Overwrites the visit's truck and driver details from the appointment and returns the same
     * instance. The gate is not touched. Driver card id, licence number and name come from the
     * appointment's driver entity, not from the appointment's own card id.
     */
    public static TruckVisitDetails updateTruckVisit(final TruckVisitDetails inTv, final IAppointment inAppointment) {
        inTv.setTvdtlsTrkCompany( inAppointment.getTruckingCompany() );
        inTv.setTvdtlsTruckLicenseNbr( inAppointment.getTruckLicenseNbr() );

        String driverCardId = null;
        String driverLicNbr = null;
        String driverName = null;
        TruckDriver driver = inAppointment.getTruckDriver();
        // When the appointment has no driver, the three driver fields stay null and are still
        // written. Any old driver details on the visit are therefore cleared rather than kept.
        if ( driver != null ) {
            driverCardId = driver.getDriverCardId();
            driverLicNbr = driver.getDriverLicenseNbr();
            driverName = driver.getDriverName();
        }
        inTv.setTvdtlsDriverCardId( driverCardId );
        inTv.setTvdtlsDriverLicenseNbr( driverLicNbr );
        inTv.setTvdtlsDriverName( driverName );
        inTv.setTvdtlsTruckId( inAppointment.getTruckId() );
        inTv.setTvdtlsDriver( inAppointment.getTruckDriver() );
        return inTv;
    }


    /**
     * Creates a transaction at the appointment stage and then fills it from the gate appointment.
     */
    public static TruckTransaction createTruckTransaction(final GateAppointment inAppointment, final TranSubTypeEnum inSubType) {
        TruckTransaction tran = new TruckTransaction();

        // The subtype has to be set before the fill below. That method reads it to choose between
        // the assigned-container and container fields, to pick the container or chassis operator,
        // and to decide the extra RE handling.
        tran.setTranSubType( inSubType );
        // Both the current and the next stage are set to the appointment stage id.
        tran.setTranNextStageId( APPOINTMENT_STAGE_ID );
        tran.setTranStageId( APPOINTMENT_STAGE_ID );
        setTranPropertiesFromGateAppointment(inAppointment, tran);
        return tran;
    }

	/**
	 * Copies gate appointment data onto a transaction. It runs in a fixed order: first it collects
	 * fallbacks from the appointment's unit, then it writes appointment values field by field,
	 * using the fallback where the appointment value is null or empty. Later steps can overwrite
	 * earlier ones. Booking hazards replace hazards taken from the unit's goods, and the
	 * appointment's out-of-gauge values replace the ones copied from the unit.
	 */
	public static void setTranPropertiesFromGateAppointment(final GateAppointment inAppointment,
			final TruckTransaction inTran) {
		final TranSubTypeEnum subType = inTran.getTranSubType();
		if(inAppointment != null && inAppointment.getApptNbr() != null){
			inTran.setTranAppointmentNbr(inAppointment.getGapptNbr().toString());
		}
        // A delivery takes the appointment's container into the assigned-container field, while
        // other subtypes put it directly into the container number.
        if (TransactionTypeUtil.isDelivery( subType )) {
            inTran.setTranCtrNbrAssigned( inAppointment.getGapptCtrId() );
        } else {
            inTran.setTranCtrNbr( inAppointment.getGapptCtrId() );
        }
        // The chassis id is written to both the chassis and the assigned-chassis fields, whatever
        // the subtype.
        inTran.setTranChsNbr(inAppointment.getGapptChassisId());
        inTran.setTranChsNbrAssigned(inAppointment.getGapptChassisId());
        inTran.setTranCtrAccNbr( inAppointment.getGapptCtrAccessoryId() );
        inTran.setTranChsAccNbr( inAppointment.getGapptChassisAccessoryId() );
        inTran.setTranIsXrayRequired(inAppointment.getGapptIsXrayRequired());
        inTran.setTranChsIsOwners( inAppointment.getGapptChsIsOwners() );

        // Only a non-null bill of lading is copied, so an existing value on the transaction is not
        // cleared.
        if(inAppointment.getGapptBl()!= null){
            inTran.setTranBl(inAppointment.getGapptBl());
        }
        
        // copy order/unit data
        Unit unit = inAppointment.getGapptUnit();
        
        // These locals hold the unit-side fallbacks. They stay null when the appointment has no
        // unit, and the precedence checks further down then fall through without effect.
        ScopedBizUnit unitConsignee = null;
        ScopedBizUnit unitShipper = null;
        RoutingPoint unitPol = null;
        RoutingPoint unitPod1 = null;
        RoutingPoint unitPod2 = null;
        RoutingPoint unitOpt1 = null;
        CarrierVisit unitDeclaredCv = null;
        String unitOrigin = null;
        String unitDestination = null;
        ReeferRqmnts unitReeferRqmnts = null;
        ReeferRecord unitReeferRecord = null;
        String unitBlNbr = null;
        String unitGrpId = null;
        
		if (unit != null) {
			GoodsBase gdsBase = unit.getUnitGoods();
			if (gdsBase != null) {
				unitConsignee = gdsBase.getGdsConsigneeBzu();
				unitOrigin = gdsBase.getGdsOrigin();
				unitDestination = gdsBase.getGdsDestination();
				unitShipper = gdsBase.getGdsShipperBzu();
				unitReeferRqmnts = gdsBase.getGdsReeferRqmnts();

				Hazards unitHaz = gdsBase.getGdsHazards();
				// Unit hazards are used only when the transaction has none yet. They can still be
				// replaced later by booking hazards when an equipment order with hazards is found.
				if (inTran.getTranHaz() == null && unitHaz != null) {
					inTran.setTranHaz(unitHaz);
				}

				unitBlNbr = gdsBase.getGdsBlNbr();

			}

		// Routing supplies the fallback load point, discharge points, optional discharge point,
		// declared carrier visit and group id. The group id is used last in the import release
		// number chain.
		Routing routing = unit.getUnitRouting();
		if(routing!= null){
			unitPol = routing.getRtgPOL();
			unitPod1 = routing.getRtgPOD1();
			unitPod2 = routing.getRtgPOD2();
			unitOpt1 = routing.getRtgOPT1();
			unitDeclaredCv = routing.getRtgDeclaredCv();
			
			if(routing.getRtgGroup()!= null){
				unitGrpId = routing.getRtgGroup().getGrpId();
			}
		} 
		// copy the out-of-gauge dimensions of an OOG unit onto the transaction
		Boolean unitIsOOg = unit.getUnitIsOog();
		Long unitOogFront = unit.getUnitOogFrontCm();
		Long unitOogBack = unit.getUnitOogBackCm();
		Long unitOogTop = unit.getUnitOogTopCm();
		Long unitOogLeft = unit.getUnitOogLeftCm();
		Long unitOogRight = unit.getUnitOogRightCm();

		// These unit values are copied only when the unit is flagged out-of-gauge. The
		// appointment-side block later writes each dimension again, using the appointment's value
		// if present and otherwise the unit's.
		if(unitIsOOg){
			inTran.setTranIsOog(unitIsOOg);
			inTran.setTranOogBack(unitOogBack);
			inTran.setTranOogFront(unitOogFront);
			inTran.setTranOogTop(unitOogTop);
			inTran.setTranOogLeft(unitOogLeft);
			inTran.setTranOogRight(unitOogRight);
		}
		// The latest reefer record supplies the observed readings: reefer hours, set point, vent,
		// fault code, fuel level and return temperature. The required values come from the goods'
		// reefer requirements just below.
		unitReeferRecord = unit.getLatestReeferRecord();
		if(unitReeferRecord != null){
			inTran.setTranReeferHours(unitReeferRecord.getRfrecReeferHours());
			inTran.setTranTempSetting(unitReeferRecord.getRfrecSetPointTmp());
			inTran.setTranVentSetting(unitReeferRecord.getRfrecVentSetting());
			inTran.setTranReeferFaultCode(unitReeferRecord.getRfrecFaultCode());
			inTran.setTranReeferFuelLevel(unitReeferRecord.getRfrecFuelLevel());
			inTran.setTranTempObserved(unitReeferRecord.getRfrecReturnTmp());
		}

	}
        

		// Requirements are known only when the unit has goods with reefer requirements. Otherwise
		// the required temperature, vent, gas and humidity fields are left as they are.
		if (unitReeferRqmnts != null) {
			inTran.setTranTempRequired(unitReeferRqmnts.getRfreqTempRequiredC());
			inTran.setTranVentRequired(unitReeferRqmnts.getRfreqVentRequired());
			inTran.setTranVentUnit(unitReeferRqmnts.getRfreqVentUnit());

			inTran.setTranCo2Required(unitReeferRqmnts.getRfreqCO2Pct());
			inTran.setTranO2Required(unitReeferRqmnts.getRfreqO2Pct());
			inTran.setTranHumidityRequired(unitReeferRqmnts.getRfreqHumidityPct());

		}

		// Consignee and shipper are stored as business unit ids, not as entities. The
		// appointment's party wins and the unit goods' party is the fallback.
		ScopedBizUnit consignee = inAppointment.getGapptConsignee();
		if (consignee != null) {
			inTran.setTranConsignee(consignee.getBzuId());
		} else if (unitConsignee != null) {
			inTran.setTranConsignee(unitConsignee.getBzuId());
		}
		ScopedBizUnit shipper = inAppointment.getGapptShipper();
		if (shipper != null) {
			inTran.setTranShipper(shipper.getBzuId());
		} else if (unitShipper != null) {
			inTran.setTranShipper(unitShipper.getBzuId());
		}

		// For example, an appointment with no load point whose unit is routed with load point X
		// gives the transaction load point X. If the appointment names load point Y, Y is used and
		// X is ignored.
		RoutingPoint pol = inAppointment.getGapptPol();
		if (pol != null) {
			inTran.setTranLoadPoint(pol);
		} else if (unitPol != null) {
			inTran.setTranLoadPoint(unitPol);
		}

		RoutingPoint pod1 = inAppointment.getGapptPod1();
		if (pod1 != null) {
			inTran.setTranDischargePoint1(pod1);
		} else if (unitPod1 != null) {
			inTran.setTranDischargePoint1(unitPod1);
		}

		RoutingPoint pod2 = inAppointment.getGapptPod2();
		if (pod2 != null) {
			inTran.setTranDischargePoint2(pod2);
		} else if (unitPod2 != null) {
			inTran.setTranDischargePoint2(unitPod2);
		}
		
		RoutingPoint opt1 = inAppointment.getGapptPod1Optional();
		if(opt1 != null){
			inTran.setTranOptionalPod1(opt1);
		} else if(unitOpt1 != null){
			inTran.setTranOptionalPod1(unitOpt1);
		}

		// The appointment's vessel visit wins over the unit routing's declared carrier visit.
		CarrierVisit vesselVisit = inAppointment.getGapptVesselVisit();
		if (vesselVisit != null) {
			inTran.setTranCarrierVisit(vesselVisit);
		} else if (unitDeclaredCv != null) {
			inTran.setTranCarrierVisit(unitDeclaredCv);
		}

		String origin = inAppointment.getGapptOrigin();
		// Origin and destination fall back to the unit goods when the appointment value is null or
		// empty. This differs from the seals and notes further down, which test only for null.
		if (ArgoUtils.isNotEmpty(origin)) {
			inTran.setTranOrigin(origin);
		} else if (ArgoUtils.isNotEmpty(unitOrigin)) {
			inTran.setTranOrigin(unitOrigin);
		}

		String destination = inAppointment.getGapptDestination();
		if (ArgoUtils.isNotEmpty(destination)) {
			inTran.setTranDestination(destination);
		} else if (ArgoUtils.isNotEmpty(unitDestination)) {
			inTran.setTranDestination(unitDestination);
		}

		// The appointment's gate becomes the next gate the transaction is expected at.
		inTran.setTranNextGate(inAppointment.getGate());

        // The truck position is set only when the transaction has none, so a position already
        // recorded on the transaction is kept.
        if (inTran.getTranCtrTruckPosition() == null && inAppointment.getGapptCtrTruckPosition() != null) {
            inTran.setTranCtrTruckPosition(inAppointment.getGapptCtrTruckPosition());
        }

        inTran.setTranCtrDoorDirection(inAppointment.getGapptCtrDoorDirection());
        // Complex and facility come from the current thread context, not from the appointment.
        inTran.setTranComplex(ContextHelper.getThreadComplex());
        inTran.setTranFacility(ContextHelper.getThreadFacility());

        if(inAppointment.getGapptCtrEquipType() != null){
            inTran.setTranCtrTypeId(inAppointment.getGapptCtrEquipType().getEqtypId());
        }
        if(inAppointment.getGapptChassisEquipType() != null){
            inTran.setTranChsTypeId(inAppointment.getGapptChassisEquipType().getEqtypId());
        }

		// The appointment's line operator becomes the container operator for RM, RE and TC, and
		// the chassis operator for RC. Other subtypes set neither operator.
		if (TranSubTypeEnum.RM.equals(subType) || TranSubTypeEnum.RE.equals(subType) || TranSubTypeEnum.TC.equals(subType)) {
			inTran.setTranCtrOperator(inAppointment.getGapptLineOperator());
		} else if (TranSubTypeEnum.RC.equals(subType)) {
			inTran.setTranChsOperator(inAppointment.getGapptLineOperator());
		}

		inTran.setTranTruckingCompany(inAppointment.getGapptTruckingCompany());
		// The trucking company entity is always written. The trucking company id is written only
		// when the appointment has one.
		if(inAppointment.getApptTrkcoId() != null){
			inTran.setTranTrkcId(inAppointment.getApptTrkcoId());
		}
		inTran.setTranUnit(inAppointment.getGapptUnit());

		// Resolves the same line operator entity as a LineOperator. When it resolves, its business
		// unit id is stored alongside it.
		LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(inAppointment.getGapptLineOperator());
		inTran.setTranLine(line);
		if (line != null) {
			inTran.setTranLineId(line.getBzuId());
		}

		inTran.setTranCtrFreightKind(inAppointment.getGapptFreightKind());
		inTran.setTranCtrGrossWeight(inAppointment.getGapptCtrGrossWeight());

		String sealNbr = inAppointment.getGapptCtrSealNbr1();
		// Each seal takes the appointment's value when non-null, otherwise the unit's seal at the
		// same position. With a unit present, a null unit seal is still written, clearing any
		// earlier transaction value.
		if (sealNbr != null) {
			inTran.setTranSealNbr1(sealNbr);
		} else if (unit != null) {
			inTran.setTranSealNbr1(unit.getUnitSealNbr1());
		}

		sealNbr = inAppointment.getGapptCtrSealNbr2();
		if (sealNbr != null) {
			inTran.setTranSealNbr2(sealNbr);
		} else if (unit != null) {
			inTran.setTranSealNbr2(unit.getUnitSealNbr2());
		}

		sealNbr = inAppointment.getGapptCtrSealNbr3();
		if (sealNbr != null) {
			inTran.setTranSealNbr3(sealNbr);
		} else if (unit != null) {
			inTran.setTranSealNbr3(unit.getUnitSealNbr3());
		}

		sealNbr = inAppointment.getGapptCtrSealNbr4();
		if (sealNbr != null) {
			inTran.setTranSealNbr4(sealNbr);
		} else if (unit != null) {
			inTran.setTranSealNbr4(unit.getUnitSealNbr4());
		}

		// The import delivery order id comes from the appointment, otherwise from the unit's
		// import delivery order, if any.
		ImportDeliveryOrder ido = inAppointment.getGapptImportDeliveryOrder();
		if (ido != null) {
			inTran.setTranIdoId(ido.getIdoId());
		} else if (unit != null && unit.getUnitImportDeliveryOrder() != null) {
			inTran.setTranIdoId(unit.getUnitImportDeliveryOrder().getIdoId());
		}

        // These appointment values are in a separate scope from the unit-side locals of the same
        // names above. Each one is tested on its own, so an appointment can override only some
        // dimensions while the rest come from the unit.
        Boolean unitIsOOg = inAppointment.getGapptCtrIsOog();
        Long unitOogFront = inAppointment.getGapptCtrOogFrontCm();
        Long unitOogBack = inAppointment.getGapptCtrOogBackCm();
        Long unitOogTop = inAppointment.getGapptCtrOogTopCm();
        Long unitOogLeft = inAppointment.getGapptCtrOogLeftCm();
        Long unitOogRight = inAppointment.getGapptCtrOogRightCm();
        if (unitOogFront != null) {
            inTran.setTranOogFront(unitOogFront);
        } else if (unit != null) {
            inTran.setTranOogFront(unit.getUnitOogFrontCm());
        }
        if (unitOogBack != null) {
            inTran.setTranOogBack(unitOogBack);
        } else if (unit != null) {
            inTran.setTranOogBack(unit.getUnitOogBackCm());
        }
        if (unitOogTop != null) {
            inTran.setTranOogTop(unitOogTop);
        } else if (unit != null) {
            inTran.setTranOogTop(unit.getUnitOogTopCm());
        }
        if (unitOogLeft != null) {
            inTran.setTranOogLeft(unitOogLeft);
        } else if (unit != null) {
            inTran.setTranOogLeft(unit.getUnitOogLeftCm());
        }
        if (unitOogRight != null) {
            inTran.setTranOogRight(unitOogRight);
        } else if (unit != null) {
            inTran.setTranOogRight(unit.getUnitOogRightCm());
        }
        if (unitIsOOg != null) {
            inTran.setTranIsOog(unitIsOOg);
        } else if (unit != null) {
            inTran.setTranIsOog(unit.getUnitIsOog());
        }
        // Notes fall back to the unit's remark, and the category falls back to the unit's
        // category.
        if (inAppointment.getGapptNotes() != null) {
            inTran.setTranNotes(inAppointment.getGapptNotes());
        } else if (unit != null) {
            inTran.setTranNotes(unit.getUnitRemark());
        }
        if (inAppointment.getGapptUnitCategory() != null) {
            inTran.setTranUnitCategory(inAppointment.getGapptUnitCategory());
        } else if (unit != null) {
            inTran.setTranUnitCategory(unit.getUnitCategory());
        }
		
		// When the appointment's order resolves to an equipment order, the order and its number
		// are linked to the transaction.
		EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(inAppointment.getGapptOrder());
		if (eqo != null) {
			inTran.setTranEqo(eqo);
			inTran.setTranEqoNbr(eqo.getEqboNbr());

			// copy the booking hazards unless the appointment is explicitly marked non-hazardous
			AbstractBooking bkg = AbstractBooking.resolveAbstractBookingFromEqo(eqo);
			if (bkg != null && bkg.getEqoHazards() != null){
				// Booking hazards are cloned, so the transaction gets its own hazards instance
				// rather than the booking's. They are copied when the appointment's hazard flag is
				// null or true, and skipped only when it is explicitly false.
				if(inAppointment.getGapptIsHaz() == null || Boolean.TRUE.equals(inAppointment.getGapptIsHaz())){
					inTran.setTranHaz(bkg.getEqoHazards().cloneHazards());
				}
			}
		} else if (TranSubTypeEnum.RE.equals(subType)) {
			if (inAppointment.getGapptVesselVisit() != null) {
				inTran.setTranCarrierVisit(inAppointment.getGapptVesselVisit());
			}
			if (inAppointment.getGapptPol() != null) {
				inTran.setTranLoadPoint(inAppointment.getGapptPol());
			}
			if (inAppointment.getGapptPod1() != null) {
				inTran.setTranDischargePoint1(inAppointment.getGapptPod1());
			}
			if (inAppointment.getGapptPod2() != null) {
				inTran.setTranDischargePoint2(inAppointment.getGapptPod2());
			}
			if (inAppointment.getGapptShipper() != null) {
				String tranShipper = inAppointment.getGapptShipper().getBzuId();
				if(tranShipper != null) {
					inTran.setTranShipper(tranShipper);
				}
			}
			if (inAppointment.getGapptConsignee() != null) {
				String tranConsignee = inAppointment.getGapptConsignee().getBzuId();
				if (tranConsignee != null) {
					inTran.setTranConsignee(tranConsignee);
				}
			}
			if(inAppointment.getGapptOrigin() != null) {
				inTran.setTranOrigin(inAppointment.getGapptOrigin());
			}
			if(inAppointment.getGapptDestination() != null) {
				inTran.setTranDestination(inAppointment.getGapptDestination());
			}
		}

		// The order item is written even when it does not resolve, in which case the transaction's
		// order item becomes whatever the resolver returns.
		EquipmentOrderItem eqoItem = EquipmentOrderItem.resolveEqoiFromEqboi(inAppointment.getGapptOrderItem());
		inTran.setTranEqoItem(eqoItem);
        
        // The import release number takes the first non-null of three sources: the appointment's
        // release number, the unit goods' BL number, then the routing group id. For example, with
        // no release number and no BL number but group G, the release number becomes G.
        if(inAppointment.getGapptImportReleaseNbr() != null){
        	inTran.setTranImportReleaseNbr(inAppointment.getGapptImportReleaseNbr());
        } else if(unitBlNbr != null){
        	inTran.setTranImportReleaseNbr(unitBlNbr);
        } else if(unitGrpId != null){
        	inTran.setTranImportReleaseNbr(unitGrpId);
        } 

		// copy the flex field data of the gate appointment over to the transaction
		RoadBizUtil.copyFlexFieldsFromGateAppointmentToTransaction(inAppointment, inTran);
	}
    
    /**
     * Copies the cargo-related fields of a gate appointment onto a transaction. Every field is
     * copied only when non-null, so fields the appointment leaves empty keep the transaction's
     * current values.
     */
    public static void addGateApptCargoFieldsToTran(final GateAppointment inGateAppointment,
									               final TruckTransaction inTransaction){
    	
    	if (inGateAppointment.getGapptBl() != null) {
			inTransaction.setTranBl(inGateAppointment.getGapptBl());
		}

		if (inGateAppointment.getGapptBlItem() != null) {
			inTransaction.setTranBlItem(inGateAppointment.getGapptBlItem());
		}

		if (inGateAppointment.getGapptCargoServiceOrder() != null) {
			inTransaction.setTranCargoServiceOrder(inGateAppointment.getGapptCargoServiceOrder());
		}

		if (inGateAppointment.getGapptCargoServiceOrderItem() != null) {
			inTransaction.setTranCargoServiceOrderItem(inGateAppointment.getGapptCargoServiceOrderItem());
		}

		if (inGateAppointment.getGapptBlItemQty() != null) {
			inTransaction.setTranBlItemQty(inGateAppointment.getGapptBlItemQty());
		}

		if (inGateAppointment.getGapptIsHaz() != null) {
			inTransaction.setTranIsHazard(inGateAppointment.getGapptIsHaz());
		}

		if (inGateAppointment.getGapptTotalVolumeCm3() != null) {
			inTransaction.setTranTotalVolumeCm3(inGateAppointment.getGapptTotalVolumeCm3());
		}

		if (inGateAppointment.getGapptCommodity() != null) {
			inTransaction.setTranCommodity(inGateAppointment.getGapptCommodity());
		}

		if (inGateAppointment.getGapptPackageType() != null) {
			inTransaction.setTranPackageType(inGateAppointment.getGapptPackageType());
		}

		if (inGateAppointment.getGapptBlitemBulkUnitEnum() != null) {
			inTransaction.setTranBlitemBulkUnitEnum(inGateAppointment.getGapptBlitemBulkUnitEnum());
		}
    	
    }
    
    

	/**
	 * Trucker subtypes allowed for a drop-off. These arrays are returned directly by
	 * getAllowableTransactionTypes, so a caller that changes an element changes it for every later
	 * caller.
	 */
	private static final TruckerFriendlyTranSubTypeEnum[] DROPOFF_TYPES = new TruckerFriendlyTranSubTypeEnum[] {
		TruckerFriendlyTranSubTypeEnum.DOE,
		TruckerFriendlyTranSubTypeEnum.DOI,
		TruckerFriendlyTranSubTypeEnum.DOM,
		TruckerFriendlyTranSubTypeEnum.DOC,
		TruckerFriendlyTranSubTypeEnum.DOB };

	private static final TruckerFriendlyTranSubTypeEnum[] PICKUP_TYPES = new TruckerFriendlyTranSubTypeEnum[] {
		TruckerFriendlyTranSubTypeEnum.PUE,
		TruckerFriendlyTranSubTypeEnum.PUI,
		TruckerFriendlyTranSubTypeEnum.PUM,
		TruckerFriendlyTranSubTypeEnum.PUC,
		TruckerFriendlyTranSubTypeEnum.PUB };

	private static final TruckerFriendlyTranSubTypeEnum[] THROUGH = new TruckerFriendlyTranSubTypeEnum[] {
		TruckerFriendlyTranSubTypeEnum.TC };
	
	private static final TruckerFriendlyTranSubTypeEnum[] UNKNOWN = new TruckerFriendlyTranSubTypeEnum[] {
		TruckerFriendlyTranSubTypeEnum.UNK };

	/**
	 * Maps a transaction class to its shared subtype array. Any other class, or a null class,
	 * returns null because each comparison calls equals on the enum constant.
	 */
	@Nullable
	public static TruckerFriendlyTranSubTypeEnum[] getAllowableTransactionTypes(TransactionClassEnum inTranClass) {
		if(TransactionClassEnum.DROPOFF.equals(inTranClass)) {
			return DROPOFF_TYPES;
		} else if(TransactionClassEnum.PICKUP.equals(inTranClass)) {
			return PICKUP_TYPES;
		}else if(TransactionClassEnum.THROUGH.equals(inTranClass)) {
			return THROUGH;
		}else if(TransactionClassEnum.UNKNOWN.equals(inTranClass)) {
			return UNKNOWN;
		}
		return null;
	}
    
    
    /**
     * Cancels the current appointment and returns a clone of it as the new appointment. If the appointment
     * cannot be cloned, the current appointment is returned unchanged.
     * 
     * @param inCurrentAppt the appointment to cancel
     * @return the new appointment, or the current one if it could not be cloned
     * @throws BizViolation 
     */
    public static IAppointment cancelCreateNewAppt(
    										IAppointment inCurrentAppt)throws BizViolation {
    	// Stays null when cloning fails, and in that case the original appointment is neither
    	// cancelled nor replaced.
    	IAppointment newAppt = null;
        try {
            newAppt = (IAppointment) inCurrentAppt.clone();
        } catch (CloneNotSupportedException e) {
            LOGGER.error( inCurrentAppt.getClass() + " doesn't support clone()" );
        }
    	if(newAppt != null){
              // The cancel note is translated in the current user's locale and carries the clone's
              // appointment number as reported by getApptNbr.
              IMessageTranslatorProvider translatorProvider = (IMessageTranslatorProvider)
                      PortalApplicationContext.getBean( "messageTranslatorProvider" );
              MessageTranslator mt = translatorProvider.getMessageTranslator( ContextHelper.getThreadUserContext().getUserLocale() );
              String cancelNotes = MessageTranslatorUtils.getMessage( mt, RoadApptsPropertyKeys.TIME_SLOT_CHANGED_NEW_APPT_CREATED,
                      String.valueOf( newAppt.getApptNbr() ) ) ;
              // The original is cancelled with the note, and the clone takes its place as the
              // return value.
              inCurrentAppt.cancelAppointment( cancelNotes );
              inCurrentAppt = newAppt;
    	}
    	// The flush runs on both paths, so pending changes, including the cancellation, are pushed
    	// to the database before returning.
    	Roastery.getHibernateApi().flush();
    	return inCurrentAppt;
    }


    /**
     * Puts every not-yet-extracted chargeable event of an appointment into one billing batch. It
     * returns the batch id and the number of events. For example, with three pending events and a
     * null batch id, a new id is taken from the sequence and the result reports that id with a
     * count of 3.
     */
    public static BatchResult extractChargeableEvents(IChargeableAppointment inAppt,
                                                      Map inBillingExtractMap, Long inBatchId) {
        List<Event> eventList = HibernateApi.getInstance().findEntitiesByDomainQuery(inAppt.getDqChargeableEvents());
        // When nothing is pending, the method returns before drawing a sequence value, so no batch
        // id is consumed.
        if (eventList.isEmpty()) {
            return BatchResult.EMPTY;
        }

        // A null or zero batch id means the caller has no batch yet, so the next value is drawn
        // from the billing sequence. Any other value groups these events into the caller's
        // existing batch.
        if(inBatchId == null || inBatchId. longValue() == 0L) {
            BillingSequenceProvider billSeq = new BillingSequenceProvider();
            inBatchId = billSeq.getBatchNextSeqValue();
        }
        
        // Change the event's extract batch ID, and create the ChargeableAppointmentEvent.
        EventManager em = (EventManager) Roastery.getBean( "eventManager" );
        // For each event, the chargeable record is created or updated and the event is stamped
        // with the batch id. Once stamped, the event no longer matches the default-batch-id test
        // in getDqChargeableEvents, so a later run does not pick it up again.
        for (Event event : eventList) {
            ChargeableAppointmentEvent.createOrUpdateChargeableAppointmentEvent(inAppt, inBatchId, event, inBillingExtractMap);
            em.updateEventBillingExtractBatchId(event.getPrimaryKey(), inBatchId);
        }

        BatchResult result = new BatchResult();
        result.setBatchId(inBatchId);
        result.setExtractCount(eventList.size());
        return result;
    }


    /**
     * Reads the billing extract mapping from configuration. Each child element of the root becomes
     * one map entry, with the id attribute as key and the value attribute as value. For example, a
     * root holding an element with id "A" and value "B" and another with id "C" and a blank value
     * gives a map of just A to B.
     */
    public static Map getBillingExtractMap(UserContext inUc) {
        // Parse the billing extract flex field mapping out of the configured xml
        String xmlStringDoc = RoadConfig.BILLING_EXTRACT_MAP.getSetting(inUc);
        Map flexFields = new HashMap();
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities or DTDs of the configured xml
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

        try {
            // An empty setting yields an empty map without parsing.
            if (!xmlStringDoc.isEmpty()) {
                Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
                Element configRoot = xmlStrDoc.getRootElement();
                List fldmapList = configRoot.getChildren();
                for (Object aFldmapList : fldmapList) {
                    Element eMap = (Element) aFldmapList;
                    String key = eMap.getAttributeValue(FLEX_FIELD_KEY);
                    String value = eMap.getAttributeValue(FLEX_FIELD_VALUE);
                    // Entries with a missing or blank value are skipped. A repeated id keeps the
                    // value of its last occurrence, because each put replaces the previous one.
                    if (value != null && !value.trim().isEmpty()) {
                        flexFields.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Problem creating jdom Document from billingExtractMap xml: " + e.getMessage());
        }
        return flexFields;
    }


    /**
     * Fills the chargeable event's fields from the gate appointment according to the billing map.
     * Each map value names a reportable field of the appointment entity, and each map key names
     * the event field that receives it.
     */
    public static void setUserFlexFieldValues(ChargeableAppointmentEvent inCcv, Map inBillingExtractMap, IAppointment inAppointment) {
        boolean isTvAppointment = LogicalEntityEnum.TAPPT.equals(inAppointment.getLogicalEntityEnum());
        String apptEntityName = isTvAppointment ? "TruckVisitAppointment" : "GateAppointment";
        MetafieldId primaryKeyField = isTvAppointment ? RoadApptsField.TVAPPT_GKEY : RoadApptsField.GAPPT_GKEY;
        // Truck visit appointments return here, so only gate appointments get these values.
        if(isTvAppointment) {
            return;
        }
        
        // The map is the flex fields configured for billing extract. Iterate through the map keys and retrieve the gvy/or flex field of Appt.
        ReportManager rm = (ReportManager) Roastery.getBean("bizReportManager");
        IReportableEntity rp = rm.getReportableEntity(apptEntityName);
        Collection valColl = null;
        Map mapFlex = inBillingExtractMap;
        if(mapFlex!=null && !mapFlex.values().isEmpty()){
            valColl = mapFlex.values();
        }

        MetafieldIdList mfidList = new MetafieldIdList();
        List flxValList = null;
        if (valColl != null && !valColl.isEmpty()) {
            flxValList = new ArrayList(valColl);
            // Each configured appointment field is checked against the reportable fields of the
            // entity. An unknown name stops the whole method with a BizFailure, and no value is
            // written to the event.
            for (Object key:valColl)    {
                // Check if the flexfield part of the ReportableEntity. If not throw the invalid field message.
                IReportableField reportableField = (IReportableField)rp.getAllReportableFields().get(key);
                if (reportableField == null) {
                    throw BizFailure.create(
                            ArgoPropertyKeys.REPORT_INVALID_FIELD,
                            null,
                            new Object[]{rp.getDisplayName(), key});
                }
                else {
                    mfidList.add(reportableField.getMetafieldId());
                }
            }
        }

        if(flxValList!=null) {
            // Selects only the mapped fields of this one appointment, found by its primary key.
            // Scoping is disabled so the row is found outside the current scope.
            DomainQuery dq = QueryUtils.createDomainQuery(apptEntityName)
                .addDqPredicate(PredicateFactory.eq(primaryKeyField, inAppointment.getApptGkey()));
            dq.addDqFields(mfidList);
            dq.setScopingEnabled(false);
            QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(dq);
            // Column k of the result is written to the k-th map key. This pairing holds because
            // the selected fields were added in the map's values order, and a HashMap's values and
            // keySet iterate in the same order. For example, a map of K1 to F1 selects F1 and
            // stores its value under K1.
            List keyList = new ArrayList(mapFlex.keySet());
            for (Iterator iterator = qr.getIterator(); iterator.hasNext(); ) {
                Object[] v = (Object[]) iterator.next();
                for (int k=0; k<keyList.size(); k++) {
                    // Atomized enums are stored by their key rather than as the enum object. Other
                    // values are stored as returned by the query.
                    if (v[k] instanceof AtomizedEnum)   {
                        inCcv.setFieldValue(
                                MetafieldIdFactory.valueOf((String)keyList.get(k)),((AtomizedEnum)v[k]).getKey());
                    }
                    else {
                        inCcv.setFieldValue(
                                MetafieldIdFactory.valueOf((String)keyList.get(k)),v[k]);
                    }
                }
            }
        }
    }


    /**
     * Matches events applied to this appointment's logical entity class and primary key whose
     * billing extract batch id is still the default value, which means they have not yet been
     * assigned to a batch.
     */
    public static DomainQuery getDqChargeableEvents(IAppointment inAppt) {
        return QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.conjunction()
                        .add(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, inAppt.getLogicalEntityEnum()))
                        .add(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, inAppt.getApptGkey()))
                        .add(PredicateFactory.eq(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE)));
    }


    /**
     * Extracts a single event into a new batch of its own. It reloads the billing map from
     * configuration on every call and always draws a new sequence value, unlike
     * extractChargeableEvents, which can reuse a caller's batch id.
     */
    public static void extractChargeableAppointmentEvent(IChargeableAppointment inAppointment, Event inEvent, UserContext inUc) {
        // Get the configurable option of which information is set on the event to be extracted for billing.
        Map billingExtractMap = getBillingExtractMap(inUc);

        // Generate the next sequence for billing and set on the event to be extracted for billing
        BillingSequenceProvider billSeq = new BillingSequenceProvider();
        Long batchId = billSeq.getBatchNextSeqValue();

        // Change the event's extract batch ID, and create the ChargeableAppointmentEvent.
        ChargeableAppointmentEvent.createOrUpdateChargeableAppointmentEvent(inAppointment, batchId, inEvent, billingExtractMap);
        EventManager em = (EventManager) Roastery.getBean( "eventManager" );
        em.updateEventBillingExtractBatchId(inEvent.getPrimaryKey(), batchId);
    }
    
    /**
     * Returns the active break-bulk unit named by a changed unit id field. It returns null when
     * the unit id field was not changed, when its new value is null, or when the finder finds no
     * unit.
     */
    public static Unit findBreakBulkUnit(final FieldChanges inFcs){
		Unit unit = null;
		if (inFcs.hasFieldChange(RoadApptsBizMetafield.GAPPT_UNIT_ID)) {
			UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
			String unitId = (String) inFcs.getFieldChange(RoadApptsBizMetafield.GAPPT_UNIT_ID).getNewValue();
			// the unit is looked up within the current complex
			if (unitId != null) {
				unit = uf.findActiveBreakbulkUnit(ContextHelper.getThreadComplex(), unitId);
			}
		}
		return unit;
}
    
    
    /**
     * The method checks for the presence of a CargoLot with the specified unitId within the given BlItem.
     *
     * @param inUnitId The unique identifier of the Cargo Lot (cannot be null).
     * @param inBlItem The BlItem containing potential CargoLots (cannot be null).
     * @return Boolean indicating whether a CargoLot with the given unitId exists within the BlItem.
     */
    public static Boolean isCargoLotPresent(@NotNull String inUnitId, @NotNull BlItem inBlItem) {
        // Retrieve the list of all Cargo Lots associated with the BlItem
        List<CargoLot> cargoLots = inBlItem.getCargoLotsForBlItem();

        // Search for a Cargo Lot in the list that matches the given unitId
        CargoLot cargoLot = cargoLots.stream()
                .filter(lot -> lot.getLotId().equals(inUnitId))
                .findFirst()
                .orElse(null);

        // Return true if a Cargo Lot was found, otherwise false
        return cargoLot != null;
    }



    /**
     * The arithmetic stays within int: a day is 86,400,000 milliseconds.
     */
    public static final int MILLIS_PER_MIN   = 60 * 1000;
    public static final int MILLIS_PER_HOUR  = MILLIS_PER_MIN * 60;
    public static final int MILLIS_PER_DAY   = MILLIS_PER_HOUR * 24;
    
    /**
     * Used as both the current and the next stage of transactions built in createTruckTransaction.
     */
    private static final String APPOINTMENT_STAGE_ID = "appointment";
    private static final Logger LOGGER = Logger.getLogger(AppointmentUtils .class);
    /**
     * Attribute names read from each element of the billing extract map XML: the id attribute
     * gives the map key and the value attribute gives the map value.
     */
    private static final String FLEX_FIELD_KEY = "id";
    private static final String FLEX_FIELD_VALUE = "value";

}
