/*
 * Books an appointment at a destination facility's gate for each delivery that leaves the current
 * facility on an IFT routing group. execute walks the truck visit's transactions and keeps
 * deliveries whose unit routing group names an IFT purpose and a destination facility. For each
 * one it builds a user context scoped to that facility, finds the facility's configured IFT gate,
 * sets the appointment time to now plus the configured transport minutes, and maps the delivery
 * sub-type to a receive sub-type. These values travel in an IftDAO to submitIftGateAppointment.
 * That method builds the appointment with createAppointment inside a separate persistence
 * transaction under the destination context and copies any errors back to the gate's message
 * collector.
 */
package com.talbero.road.business.adaptor.appointment;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoManager;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.OrderPurposeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.adaptor.BaseGateTaskAdaptor;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import com.talbero.road.business.appointment.api.TimeSlotBean;
import com.talbero.road.business.appointment.model.AppointmentQuotaRule;
import com.talbero.road.business.appointment.model.AppointmentTimeSlot;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.IftDAO;
import com.talbero.road.business.model.TruckDriver;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * This task will create separate appointment for IFT import
 * Hence if a trucker has done export IFT transaction in M, the adaptor will automatically submit an
 * import appointment in N.
 *
 */
public class CreateIftAppointmentForDestFacility extends BaseGateTaskAdaptor implements GateConfigurationParameterConstants
{
	public static final String BEAN_ID = "createIftAppointmentForDestFacility";


	@Override
	public void execute(TransactionAndVisitHolder inOutDao) throws BizViolation
	{
		// The transport time arrives as a string in the holder. When it is missing or empty, a
		// severe message is added and no transaction is processed.
		String maxIftTransportTime = (String) inOutDao.get("maxIftTransportTime");
		if (maxIftTransportTime == null || maxIftTransportTime.length() == 0)
		{
			RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__MAX_TRANSPORT_TIME_FOR_IFT_NOT_SET);
			return;
		}
		TruckVisitDetails tv = inOutDao.getTv();

		// Each transaction is checked on its own. The returns further down end the whole method,
		// so a missing destination context or gate setting also skips every later transaction.
		for (Iterator<TruckTransaction> iter = tv.getTvdtlsTruckTrans().iterator(); iter.hasNext(); )
		{
			TruckTransaction tran = iter.next();
			if (tran != null && tran.isDelivery())
			{
				Facility grpDestFacility = null;
				OrderPurpose grpDestPurpose = null;
				Unit tranUnit = tran.getTranUnit();
				if (tranUnit != null)
				{
					Routing unitRouting = tranUnit.getUnitRouting();
					if (unitRouting != null)
					{
						Group rtgGroup = unitRouting.getRtgGroup();
						if (rtgGroup != null)
						{
							grpDestFacility = rtgGroup.getGrpDestinationFacility();
							grpDestPurpose = rtgGroup.getGrpPurpose();
						}
						// Only routing groups with an IFT purpose and a destination facility go
						// on; any other group, or no group, moves to the next transaction. Units
						// without a routing are already skipped by the enclosing null check.
						if (grpDestPurpose == null || grpDestFacility == null || !OrderPurposeEnum.IFT
								.getId().equals(grpDestPurpose.getOrderpurposeId()))
						{
							continue;
						}
						// Both contexts are kept because the current one is restored after the
						// submit. The destination one is used to read the destination's settings
						// and to run the submit.
						final UserContext userContextAtThisFacility = ContextHelper.getThreadUserContext();
						final UserContext userContextAtToFacility = getScopedUserContextForToFacility(grpDestFacility);

						final Facility iftOriginFacility = ContextHelper.getThreadFacility();
						final TruckVisitDetails iftTv = tv;
						final TruckTransaction iftTran = tran;

						// Null here means the destination facility has no active yard to build a
						// scope from.
						if (userContextAtToFacility == null)
						{
							RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__USER_UNKNOWN_FOR_FACILITY);
							return;
						}

						// The gate id is resolved with the destination context, so it comes from
						// the destination facility's settings rather than the current one.
						String nextFacilityGateId = RoadConfig.IFT_GATE_ID.getSetting(userContextAtToFacility);
						if (nextFacilityGateId == null || nextFacilityGateId.length() == 0)
						{
							RoadBizUtil.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__DEST_FACILITY_GATE_ID_NOT_SET);
							return;
						}

						// Passing true makes a missing or inactive gate throw a BizFailure instead
						// of returning null.
						final Gate destGate = findGateForDestFacility(grpDestFacility, nextFacilityGateId, true);
						final TimeZone timeZone = ContextHelper.getThreadUserTimezone();
						// A non-numeric setting makes parseInt throw NumberFormatException out of
						// execute. For example, at 10:15 with a setting of "90", the appointment
						// date becomes 11:45 in the user's time zone.
						int iftTransportInMinutes = Integer.parseInt(maxIftTransportTime);
						Date rightNow = DateUtil.getDSTSafeCalendarTime(Calendar.getInstance());
						final Date destGateApptDate = adjustDateWithGivenNumber(rightNow, iftTransportInMinutes, timeZone);
						final TranSubTypeEnum tranType = determineIftTranType(tran);

						IftDAO iftDao = new IftDAO();
						iftDao.setTruckVisitDetails(iftTv);
						iftDao.setTruckTransaction(iftTran);
						iftDao.setApptDate(destGateApptDate);
						iftDao.setTranType(tranType);
						iftDao.setFacility(grpDestFacility);
						iftDao.setDestGate(destGate);
						iftDao.setOriginFacility(iftOriginFacility);

						// Writes the current session's pending changes to the database before the
						// appointment is created in a separate persistence transaction.
						Roastery.getHibernateApi().flush();
						submitIftGateAppointment(iftDao, userContextAtThisFacility, userContextAtToFacility, inOutDao.getGateClientType());
					}
				}
			}
		}
	}


	/**
	 * Runs createAppointment and the appointment manager's submit inside a PersistenceTemplate
	 * bound to the destination context, so the appointment is created under the destination
	 * facility's scope. The bound TransactionParms user context is switched to the destination for
	 * the call. It is switched back to the current facility in finally, so the rest of the gate
	 * work in this thread keeps the origin scope even when the submit fails.
	 */
	private void submitIftGateAppointment(final IftDAO inIftDao, final UserContext inUserContextAtThisFacility, final UserContext inUserContextAtToFacility,
										  final GateClientTypeEnum inClientType)
	{


		final TruckVisitDetails iftTv = inIftDao.getTruckVisitDetails();
		final TruckTransaction iftTran = inIftDao.getTruckTransaction();
		final Facility iftOriginFacility = inIftDao.getOriginFacility();
		final Facility iftFacility = inIftDao.getFacility();
		final Gate iftGate = inIftDao.getDestGate();
		final Date iftApptDate = inIftDao.getApptDate();
		final TranSubTypeEnum iftTranType = inIftDao.getTranType();

		PersistenceTemplate template = new PersistenceTemplate(inUserContextAtToFacility);
		MessageCollector mc = template.invoke(new CarinaPersistenceCallback()
		{
			@Override
			protected void doInTransaction()
			{
				try
				{
					TransactionParms parms = TransactionParms.getBoundParms();
					parms.setUserContext(inUserContextAtToFacility);
					GateAppointment appt = createAppointment(iftTv, iftTran, iftOriginFacility, iftFacility, iftGate, iftApptDate, iftTranType);
					IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
					appMgr.submitGateAppointment(appt, true, null, false, inClientType);
				}
				catch (BizViolation bv)
				{
					// A rejected appointment is recorded as messages rather than rethrown, so the
					// template call returns normally and the gate transaction goes on.
					RoadBizUtil.appendExceptionChain(bv);
				}
				finally
				{
					TransactionParms parms = TransactionParms.getBoundParms();
					parms.setUserContext(inUserContextAtThisFacility);
				}
			}
		});
		// Only a collector holding errors is copied into the gate transaction's collector.
		// Lower-level messages from the destination transaction alone are not passed on.
		if (mc.hasError())
		{
			//There are more messages that came back from appt manger, and the message collector in
			//gate transaction context will be used to show the messages on the UI
			ArgoUtils.appendMessagesToCollector(mc.getMessages());
		}
	}


	/**
	 * Creates the GateAppointment for the destination gate in the next open slot at the computed
	 * date. It copies on whatever truck, driver, container, chassis, weight, trucking company and
	 * line details the origin visit and transaction hold. Each field is set only when its source
	 * is non-null, so absent data leaves that field as createGateAppointment set it.
	 */
	private GateAppointment createAppointment(TruckVisitDetails inTruckVisitDetails, TruckTransaction inTruckTransaction, Facility inOriginFacility,
											  Facility inFacility, Gate inGate, Date inApptDate, TranSubTypeEnum inTranSubTypeEnum) throws BizViolation
	{
		String truckLicenseNbr = inTruckVisitDetails.getTruckLicenseNbr();
		String truckId = inTruckVisitDetails.getTvdtlsTruckId();
		AppointmentTimeSlot slot = getNextAvailableAppointmentTimeslot(inGate, inApptDate, inTranSubTypeEnum);
		TruckerFriendlyTranSubTypeEnum truckerFriendlyTranType = TransactionTypeUtil.getTruckerFriendlyTranSubTypeEnum(inTranSubTypeEnum);
		GateAppointment appointment = GateAppointment.createGateAppointment(null, inGate, inApptDate, slot, truckerFriendlyTranType);

		if (null != truckLicenseNbr)
		{
			appointment.setGapptTruckLicenseNbr(truckLicenseNbr);
		}
		if (null != truckId)
		{
			appointment.setGapptTruckId(truckId);
		}

		TruckDriver truckDriver = inTruckVisitDetails.getTvdtlsDriver();
		if (null != truckDriver)
		{
			appointment.setGapptTruckDriver(truckDriver);
		}

		String ctrId = inTruckTransaction.getTranCtrNbr();
		if (null != ctrId)
		{
			appointment.setGapptCtrId(ctrId);
		}

		// The container type and line operator are stored as references, so an id that matches no
		// EquipType or LineOperator is not set.
		String equipTypeId = inTruckTransaction.getTranCtrTypeId();
		if (null != equipTypeId)
		{
			EquipType equipType = EquipType.findEquipType(equipTypeId);
			if (null != equipType)
			{
				appointment.setGapptCtrEquipType(equipType);
			}
		}

		String chsId = inTruckTransaction.getTranChsNbr();
		if (null != chsId)
		{
			appointment.setGapptChassisId(chsId);
		}

		Double ctrGrossWeight = inTruckTransaction.getTranCtrGrossWeight();
		if (null != ctrGrossWeight)
		{
			appointment.setGapptCtrGrossWeight(ctrGrossWeight);
		}

		String originFacilityStr = inOriginFacility.getFcyId();
		String destFacilityIdStr = inFacility.getFcyId();
		// The notes record the IFT purpose id, then the origin and destination facility ids joined
		// by an arrow.
		String tranNotes = OrderPurposeEnum.IFT.getId() + " " + originFacilityStr + " --> " + destFacilityIdStr;
		if (null != tranNotes)
		{
			appointment.setGapptNotes(tranNotes);
		}

		TruckingCompany truckingCompany = inTruckVisitDetails.getTvdtlsTrkCompany();
		if (null != truckingCompany)
		{
			appointment.setGapptTruckingCompany(truckingCompany);
		}

		String lineId = inTruckTransaction.getTranLineId();
		if (null != lineId)
		{
			LineOperator lineOp = LineOperator.findLineOperatorById(lineId);
			if (null != lineOp)
			{
				appointment.setGapptLineOperator(lineOp);
			}
		}

		EqBaseOrderItem eqoi = null;
		Unit unit = inTruckTransaction.getTranUnit();
		if (null != unit)
		{
			FreightKindEnum unitFreightKind = unit.getUnitFreightKind();
			if (null != unitFreightKind)
			{
				appointment.setGapptFreightKind(unitFreightKind);
			}
			UnitEquipment unitEquipment = unit.getUnitPrimaryUe();
			if (unitEquipment != null)
			{
				eqoi = unitEquipment.getUeDepartureOrderItem();
			}
			Routing unitRouting = unit.getUnitRouting();
			if (null != unitRouting)
			{
				Group rtgGroup = unitRouting.getRtgGroup();
				if (null != rtgGroup)
				{
					// The routing group id is used as the appointment's import release number.
					String groupId = rtgGroup.getGrpId();
					appointment.setGapptImportReleaseNbr(groupId);
				}
			}
		}

		// Only a receive-export appointment gets order or booking details. When the unit left
		// under an order, that order is linked and its equipment status overrides the freight kind
		// taken from the unit above. Otherwise the vessel visit, ports, shipper, consignee, origin
		// and destination are copied from the transaction.
		if (TranSubTypeEnum.RE.equals(inTranSubTypeEnum))
		{
			if (eqoi != null)
			{
				EqBaseOrder eqbo = eqoi.getEqboiOrder();
				if (null != eqbo)
				{
					appointment.setGapptOrder(eqbo);

					EquipmentOrder eqo = EquipmentOrder.resolveEqoFromEqbo(eqbo);

					if (null != eqo)
					{
						FreightKindEnum eqoFreightKind = eqo.getEqoEqStatus();
						if (null != eqoFreightKind)
						{
							appointment.setGapptFreightKind(eqoFreightKind);
						}
					}
				}
			}
			else
			{
				CarrierVisit cVisit = inTruckTransaction.getTranCarrierVisit();
				if (cVisit != null && LocTypeEnum.VESSEL.equals(cVisit.getCvCarrierMode()))
				{
					appointment.setGapptVesselVisit(cVisit);
				}

				RoutingPoint pol = inTruckTransaction.getTranLoadPoint();
				if (null != pol)
				{
					appointment.setGapptPol(pol);
				}

				RoutingPoint pod1 = inTruckTransaction.getTranDischargePoint1();
				if (null != pod1)
				{
					appointment.setGapptPod1(pod1);
				}

				RoutingPoint pod2 = inTruckTransaction.getTranDischargePoint2();
				if (null != pod2)
				{
					appointment.setGapptPod2(pod2);
				}

				String shipperId = inTruckTransaction.getTranShipper();
				ScopedBizUnit shipper = ScopedBizUnit.resolveScopedBizUnit(shipperId, null, BizRoleEnum.SHIPPER);
				if (null != shipper)
				{
					appointment.setGapptShipper(shipper);
				}

				String consigneeId = inTruckTransaction.getTranConsignee();
				ScopedBizUnit consignee = ScopedBizUnit.resolveScopedBizUnit(consigneeId, null, BizRoleEnum.SHIPPER);
				if (null != consignee)
				{
					appointment.setGapptConsignee(consignee);
				}

				String origin = inTruckTransaction.getTranOrigin();
				if (null != origin)
				{
					appointment.setGapptOrigin(origin);
				}

				String destination = inTruckTransaction.getTranDestination();
				if (null != destination)
				{
					appointment.setGapptDestination(destination);
				}
			}
		}
		return appointment;
	}

	/**
	 * This function will find the next available time slot for an appointment
	 *
	 * @param inGate
	 * @param inDateTime
	 * @param inTranType
	 * @return AppointmentTimeSlot
	 * @throws BizViolation
	 */
	private AppointmentTimeSlot getNextAvailableAppointmentTimeslot(Gate inGate, Date inDateTime, TranSubTypeEnum inTranType) throws BizViolation
	{

		// Asks for the open slots at this gate for the sub-type and date, then takes the first
		// value of the returned map. Which slot is chosen therefore depends on that map's
		// iteration order.
		IAppointmentManager apptMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		Map slots = apptMgr.getOpenTimeSlotsForDate(inGate.getGateGkey(), inTranType, inDateTime, true, null, null);
		TimeSlotBean slotBean = (TimeSlotBean) slots.values().toArray()[0];
		Serializable slotGkey = slotBean.getSlotGkey();
		AppointmentTimeSlot slot;
		// if gkey is null there was no generated timeslot record, create one for this appointment
		if (slotGkey == null)
		{
			// The quota rule behind the computed slot is loaded by gkey. That lets a slot record
			// with the bean's start, end and transaction type be found or created.
			Serializable quotaRuleGkey = slotBean.getQuotaRuleGkey();
			AppointmentQuotaRule rule = (AppointmentQuotaRule) HibernateApi.getInstance().load(AppointmentQuotaRule.class, quotaRuleGkey);
			slot = AppointmentTimeSlot.findOrCreateAppointmentTimeSlot(rule, slotBean.getStartDate(), slotBean.getTransactionType(), slotBean.getEndDate());
		}
		else
		{
			slot = (AppointmentTimeSlot) HibernateApi.getInstance().load(AppointmentTimeSlot.class, slotGkey);
		}

		return slot;
	}

	/**
	 * Used to get the user context bound to the destination facility.
	 *
	 * @param inFacility
	 * @return
	 */
	private UserContext getScopedUserContextForToFacility(Facility inFacility) throws BizViolation
	{
		// A missing thread context raises a violation. A facility without an active yard instead
		// returns null, which execute reports as an unknown user for the facility.
		UserContext currentContext = ContextHelper.getThreadUserContext();
		if (currentContext == null)
			throw BizViolation.create(ArgoPropertyKeys.ERROR_IN_GENERIC_WS_INVOKE_USER_INVALID, null);

		Operator fromOperator = ContextHelper.getThreadOperator();
		Complex fromComplex = ContextHelper.getThreadComplex();
		Yard toYard = null;
		// The first active yard in the returned list becomes the yard coordinate of the new scope.
		List<Yard> activeYards = Yard.findActiveYardsForFacility(inFacility);
		if (!activeYards.isEmpty())
			toYard = activeYards.iterator().next();

		if (toYard == null)
		{
			return null;
		}
		// The scope keeps the current operator and complex and swaps in the destination facility
		// and yard. The new context reuses the current user's key, id and security session id.
		ScopeCoordinates scopeCoordinates = _argoMgr.getScopeCoordinates(fromOperator.getId(), fromComplex.getId(), inFacility.getId(), toYard.getId());
		UserContext scopedUserContext = UserContextUtils.createUserContext(currentContext.getUserKey(), currentContext.getUserId(), scopeCoordinates);
		scopedUserContext.setSecuritySessionId(currentContext.getSecuritySessionId());
		return scopedUserContext;
	}

	/**
	 * Adjust passed in date for the configured number of minutes
	 *
	 * @param inDate
	 * @param inAdjustMin
	 */
	private Date adjustDateWithGivenNumber(Date inDate, int inAdjustMin, TimeZone inTimeZone)
	{
		// Minutes are added on a calendar in the given time zone, so the addition follows that
		// zone's calendar. The result then passes through the same DST-safe conversion that
		// execute applied to the current time.
		Calendar calendar = Calendar.getInstance(inTimeZone);
		calendar.setTime(inDate);
		calendar.add(Calendar.MINUTE, inAdjustMin);
		return DateUtil.getDSTSafeCalendarTime(calendar);
	}

	/**
	 * Find gate by id in destination facility
	 *
	 * @param inFcy
	 * @param inGateId
	 * @return
	 */
	private Gate findGateForDestFacility(Facility inFcy, String inGateId)
	{
		//build domain query
		DomainQuery dq = QueryUtils.createDomainQuery("Gate").addDqPredicate(PredicateFactory
				.eq(RoadField.GATE_ID, inGateId)).addDqPredicate(PredicateFactory.eq(RoadField.GATE_FACILITY, inFcy.getFcyGkey())).addDqPredicate
				(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

		// Scoping is turned off so the query can match a gate of a facility other than the one the
		// thread is scoped to. The facility gkey, gate id and ACTIVE-state predicates narrow the
		// result instead.
		dq.setScopingEnabled(false);
		return (Gate) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
	}

	/**
	 * Find gate by id in destination facility and throw exception is gate does not exists
	 *
	 * @param inFcy
	 * @param inGateId
	 * @param inRequired
	 * @return
	 */
	private Gate findGateForDestFacility(Facility inFcy, String inGateId, boolean inRequired)
	{
		// A null result covers both an unknown gate id and a gate that exists but is not ACTIVE.
		Gate gate = findGateForDestFacility(inFcy, inGateId);
		if (gate == null && inRequired)
			throw BizFailure.create(RoadPropertyKeys.GATE__GATE_UNKNOWN, null, inGateId);
		return gate;
	}


	/**
	 * Map transaction type in M to N
	 *
	 * @param inTruckTransaction
	 * @return
	 */
	private TranSubTypeEnum determineIftTranType(TruckTransaction inTruckTransaction)
	{
		// Maps the origin delivery sub-type to its receive counterpart at the destination: DI
		// becomes RI, DM becomes RM and DC becomes RC, while TC stays TC. DE becomes RE unless the
		// unit's category is TRANSSHIP, in which case it becomes RI; any other sub-type yields UK.
		// For example, a DE transaction for a TRANSSHIP unit is booked as RI, so createAppointment
		// skips the RE-only order details.
		UnitCategoryEnum unitCategory = null;
		TranSubTypeEnum outTranType = inTruckTransaction.getTranSubType();

		Unit unit = inTruckTransaction.getTranUnit();
		if (unit != null)
		{
			unitCategory = unit.getUnitCategory();
		}

		if (outTranType.equals(TranSubTypeEnum.DI))
		{
			return TranSubTypeEnum.RI;
		}
		else if (outTranType.equals(TranSubTypeEnum.DM))
		{
			return TranSubTypeEnum.RM;
		}
		else if (outTranType.equals(TranSubTypeEnum.DE))
		{
			if (unitCategory != null && unitCategory.equals(UnitCategoryEnum.TRANSSHIP))
			{
				return TranSubTypeEnum.RI;
			}
			else
			{
				return TranSubTypeEnum.RE;
			}
		}
		else if (outTranType.equals(TranSubTypeEnum.DC))
		{
			return TranSubTypeEnum.RC;
		}
		else if (outTranType.equals(TranSubTypeEnum.TC))
		{
			return TranSubTypeEnum.TC;
		}
		return TranSubTypeEnum.UK;
	}

	/**
	 * Looked up once per instance when the adaptor is constructed; only
	 * getScopedUserContextForToFacility uses it.
	 */
	private final ArgoManager _argoMgr = (ArgoManager) Roastery.getBean("argoManager");
}
