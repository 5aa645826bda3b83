package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.community.message.Message;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.BizWarning;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.BookingField;
import com.talbero.orders.EquipmentOrderField;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.OrdersFinderImpl;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RoadFacadeImpl
		extends BaseSessionPea
		implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

	private static final Logger	LOGGER	= Logger.getLogger(RoadFacadeImpl.class.getName());

	@Override
	@Nullable
	public TranSubTypeEnum deriveTranSubTypeForIFTUnit(UserContext inUserContext, MessageCollector inMessageCollector, String inUnitId)
	{
		Equipment eq = Equipment.findEquipment(inUnitId);
		if (eq == null) {
			return null;
		}

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = null;
		unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),eq);

		if (unit == null) {
			return null;
		}

		if (UnitCategoryEnum.EXPORT.equals(unit.getUnitCategory())) {
			return TranSubTypeEnum.RE;
		}

		if (UnitCategoryEnum.IMPORT.equals(unit.getUnitCategory())) {
			return TranSubTypeEnum.DI;
		}

		return null;
	}

	public void getArchiveDocsByTran(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation
	{
		Long arTranGkey = (Long) inRequest.getParameterValue(RoadArchiveField.AR_TRAN_GKEY.getFieldId());
		ArchiveTruckTransaction arTran = (ArchiveTruckTransaction) HibernateApi.getInstance().load(ArchiveTruckTransaction.class, arTranGkey);
		if (arTran != null) {
			List<ArchiveDocument> arDocs;
			try {
				// Documents are matched on the transaction's original gkey, not the archive gkey
				// passed in.
				DomainQuery dq = QueryUtils.createDomainQuery("ArchiveDocument").addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_DOC_AR_TRANSACTION_ORIGINAL_GKEY,
						arTran.getArTranOriginalGkey()));
				arDocs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			} catch (Exception e) {
				// Any query exception is reported as a BizFailure carrying the original gkey.
				throw new BizFailure(RoadPropertyKeys.GATE__ERROR_WHILE_QUERIENG_FOR_TRAN_DOCS, null, new String[]{String.valueOf(arTran.getArTranOriginalGkey())});
			}
			// With no documents the response gets no query result at all, not an empty one.
			if (arDocs == null || arDocs.isEmpty()) {
				return;
			}
			List<ValueObject> finalResult = new ArrayList<ValueObject>();
			for (ArchiveDocument archiveDocument : arDocs) {
				ValueObject vao = archiveDocument.getValueObject();
				// The transaction number is added only when the value object does not already hold
				// one.
				vao.setFieldIfNotPresent(RoadBizMetafield.AR_DOC_TRAN_NBR, archiveDocument.getArDocTranNbr());
				finalResult.add(vao);
			}
			inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
		}
	}

	@Override
	public void startTruckVisitTimingCheckJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

        Facility facility = ContextHelper.getThreadFacility();
        if (facility == null) {
            throw BizFailure.create("user must be logged-in at the facility level to invoke startTruckVisitTimingCheckJob");
        }
        // A blank node leaves the job unclustered, so it is not pinned to a node.
        String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
        // The name has no separator before the path name, so there is one job name per facility
        // path name.
        String fullJobName = "TIMING CHECK" + facility.getFcyPathName();
        QuartzJobDetail qj = new QuartzJobDetail(fullJobName, TruckVisitTimingCheckJob.class);
        qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
        // The trigger repeats at the configured timing check interval, given in milliseconds.
        long repeatInterval = TruckVisitDetails.getTimingCheckSettingInMilliSecs();
        qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
        if(!StringUtils.isBlank(node)) {
            qj.setJobClustered(true);
            qj.setExecutionNode(node);
        }
        qj.fire();
        // Start is reported as a warning on the response, not thrown, so the call still completes.
        BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__TRUCK_VISIT_TIMING_CHECK_STARTED, null, facility.getFcyPathName());
        inOutResponse.registerExceptions(bw);
	}
	@Override
	public List getAppointmentsWithinLateTolerance(UserContext inUserContext,
												   MessageCollector inMessageCollector, MetafieldIdList inRequiredFields,
												   Map<MetafieldId, Object> inQueryFields, String inApptsTabFilterId) {

		List<ValueObject> validAppoints = new ArrayList<ValueObject>();
		// Only appointments in CREATED state are candidates, earliest requested date first. The
		// output keeps that order.
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").
				addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED)).
				addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));

		// The gate id predicate is always added, even when the value is null.
		String gateId = (String) inQueryFields.get(RoadCompoundField.GATE_APPT_GATE_ID);
		dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, gateId));
		// This removes the entry from the caller's map, so the caller sees the change after the
		// call.
		inQueryFields.remove(RoadCompoundField.GATE_APPT_GATE_ID);

		String driverCardId = (String)inQueryFields.get(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID);
		if (driverCardId != null) {
			TruckDriver driver = TruckDriver.findDriverByCardId(driverCardId);
			if(driver != null) {
				// The card id is swapped for the driver gkey only when a driver is found.
				// Otherwise the card id stays in the map.
				inQueryFields.put(RoadApptsField.GAPPT_TRUCK_DRIVER, driver.getDriverGkey());
				inQueryFields.remove(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID);
			}
		}

		PredicateIntf intf = null;
		if (!StringUtils.isBlank(inApptsTabFilterId)){
			intf = getAppointmentsTabPredicate(inUserContext, inApptsTabFilterId, inQueryFields);
		}

		// The trucking company is used only when no filter was given, or the filter gave no
		// predicate.
		if (intf == null) {
			Long truckingCompanyGkey = (Long) inQueryFields.get(RoadApptsField.GAPPT_TRUCKING_COMPANY);
			if (truckingCompanyGkey != null) {
				intf = PredicateFactory.eq(RoadApptsField.GAPPT_TRUCKING_COMPANY, truckingCompanyGkey);
			}
		}

		//If nothing is filtered then return empty list
		if (intf == null) {
			return validAppoints;
		}

		dq.addDqPredicate(intf);
		LOGGER.debug("Domain query for appointments tab "+ dq);

		List<GateAppointment> appointments = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
		if(appointments == null) {
			return validAppoints;
		}

		for (GateAppointment appt : appointments) {
			// Late tolerance is checked per appointment after the query, not in the query itself.
			if (appt.isWithinLateTolerance()) {
				validAppoints.add(appt.getValueObject(inRequiredFields));
			}
		}

		return validAppoints;
	}

	@Nullable
	private PredicateIntf getAppointmentsTabPredicate(UserContext inUserContext, String inApptsTabFilterId, Map<MetafieldId, Object> inQueryFields) {
		PredicateIntf intf = null;
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").
				addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inApptsTabFilterId)).addDqPredicate(
				PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "GateAppointment"));
		SimpleSavedQuery query = (SimpleSavedQuery) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		// The map of parameter values is keyed by each parameter's internal name. Each value is
		// taken from the query fields under that parameter's metafield.
		if (query != null && query.getQueryPredicate() != null) {
			List<ValueHolder> parameterDefinitions = new ArrayList<ValueHolder>();
			SavedPredicate savedPredicate = new SavedPredicate(query.getQueryPredicateVao());
			savedPredicate.getPredicateParameterFieldVaos(parameterDefinitions);

			Map<String, Object> parameterMap = new HashMap<String, Object>();
			for (ValueHolder valueObject : parameterDefinitions) {
				MetafieldId metafieldId = (MetafieldId) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_METAFIELD_ID);
				String internalName = (String) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_INTERNAL_NAME);
				String label = (String) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_LABEL);
				Object value = inQueryFields.get(metafieldId);
				// One missing parameter value makes the whole filter yield null.
				if (value == null) {
					LOGGER.debug("Field " + label + " is parameterized but passed as null");
					return intf;
				} else {
					parameterMap.put(internalName, value);
				}
			}

			intf = query.getQueryPredicate().getExecutablePredicate(inUserContext, parameterMap);
			LOGGER.debug("Predicate for filter "+ intf);
		} else {
			LOGGER.warn("Filter does not exists "+ inApptsTabFilterId);
		}
		return intf;
	}

	@Override
	public MetafieldIdList getDisplayFieldsFromAppointmentsTabFilter(UserContext inUserContext, MessageCollector inMc, String inFilterId) {

        DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").
        		addDqField(SimpleSavedQueryField.QUERY_DISPLAY_FIELDS).
        		addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inFilterId)).addDqPredicate(
        		PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "GateAppointment"));

        SimpleSavedQuery query = (SimpleSavedQuery)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        // An unknown filter gives an empty field list rather than null.
        if(query == null) {
        	LOGGER.warn("Filter does not exists "+ inFilterId);
        	return new MetafieldIdList();
        }

        return query.getMetafieldIds();
	}

	@Override
	public List findDeliveryGroupsByDriver(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, String inDriverCardId) {
		List<Group> groups = TruckDriver.findDeliveryGroupByDriver(inDriverCardId);
		List<ValueObject> validGroups = new ArrayList<ValueObject>();
    	// A null group list from the finder gives an empty result.
    	if(groups == null) {
    		return validGroups;
    	}

		for(Group grp : groups) {
	   		validGroups.add(grp.getValueObject(inRequiredFields));
	   	}

		return validGroups;
	}

	@Override
	public void selectEquipmentByDeliveryGroup(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The transaction and visit details are built in memory to carry the request values into
		// the equipment selection message.
		ValueObject vObj = new ValueObject(TruckTransaction.class.getName());
		TruckTransaction tran = new TruckTransaction();
		TruckVisitDetails tvdtls = new TruckVisitDetails();
		String truckLicenseNbr = (String)inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
		if (truckLicenseNbr != null) {
			tvdtls.setTvdtlsTruckLicenseNbr(truckLicenseNbr);
		}
		String groupId = (String)inRequest.getParameterValue(RoadField.TRAN_GROUP_ID.getFieldId());
		if (groupId != null) {
			tran.setTranGroupId(groupId);
		}
		String gateId = (String)inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		String eqTypeId = (String)inRequest.getParameterValue(ArgoRefField.EQTYP_ID.getFieldId());
		if (eqTypeId != null) {
			tran.setTranCtrTypeId(eqTypeId);
		}
		// Without a group id nothing is selected and no result is set on the response.
		if (groupId != null) {
			Gate curGate = Gate.findGateById(gateId);
			if (curGate != null) {
				tvdtls.setTvdtlsGate(curGate);
			}
			try {
				Message requestMsg = XpsMsgFactory.selectInitialEquipmentRequest(tvdtls, tran);
				IEcHandler ec = XpsAdaptor.getEcHandler(tran);
				Message responseMsg = ec.selectEquipmentForDelivery(requestMsg, tvdtls.getTvdtlsGate().getDefaultYard());
				XpsAdaptor.markXpsTPCErrorAsSevere();
				// With no response message, the assigned container number on the transaction stays
				// as it was.
				if (responseMsg != null) {
					XpsMsgParser.parseSelectEquipmentResponse(responseMsg, tran);
				}
				String selectedCtrNbr = tran.getTranCtrNbrAssigned();
				String selectedEqTypeId = null;
				if (selectedCtrNbr != null) {
					Container ctr = Container.findContainerByFullId(selectedCtrNbr);
					if (ctr != null) {
						UnitFinder ufndr = (UnitFinder) Roastery.getBean("unitFinder");
						Unit unit = ufndr.findActiveUnit(ContextHelper.getThreadComplex(), ctr);
						EquipType selectedEqType = ctr.getEqEquipType();
						if (selectedEqType != null) {
							selectedEqTypeId = selectedEqType.getEqtypId();
						}
						// A result is set only when the container exists, has an active unit in
						// the thread complex, and that unit has a category.
						if (unit != null) {
							tran.setTranUnit(unit);
							UnitCategoryEnum unitCategory = unit.getUnitCategory();
							UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();
							if (unitCategory != null) {
								TranSubTypeEnum tranType;
								// IMPORT maps to DI and STORAGE to DM. EXPORT and TRANSSHIP both
								// map to DE, and any other category maps to UK.
								if (UnitCategoryEnum.IMPORT.equals(unitCategory)) {
									tranType = TranSubTypeEnum.DI;
								} else if (UnitCategoryEnum.STORAGE.equals(unitCategory)) {
									tranType = TranSubTypeEnum.DM;
								} else if (UnitCategoryEnum.EXPORT.equals(unitCategory)) {
									tranType = TranSubTypeEnum.DE;
								} else if (UnitCategoryEnum.TRANSSHIP.equals(unitCategory)) {
									tranType = TranSubTypeEnum.DE;
								} else {
									tranType = TranSubTypeEnum.UK;
								}
								tran.setTranSubType(tranType);
								vObj.setFieldValue(RoadField.TRAN_SUB_TYPE,tranType);
								vObj.setFieldValue(RoadField.TRAN_CTR_NBR_ASSIGNED, selectedCtrNbr);
								vObj.setFieldValue(RoadField.TRAN_GROUP_ID, groupId);
								vObj.setFieldValue(RoadField.TRAN_CTR_TYPE_ID, selectedEqTypeId);
								if (ufvActive != null) {
									vObj.setFieldValue(RoadField.POS_NAME, ufvActive.getUfvLastKnownPosition().getPosName());
								}
								inOutResponse.setResult(vObj);
							}
						}
					}
				}
			}
			catch (BizViolation bv) {
				inOutResponse.registerExceptions(bv);
			}
		}
	}

	@Override
	public String getTranEqTypeId(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvDtlsGkey) {
		String eqTypeId = null;
		// A null gkey gives null.
		if (inTvDtlsGkey != null) {
			TruckVisitDetails existingTv = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, inTvDtlsGkey);
			Iterator trans = existingTv.getTvdtlsTruckTrans().iterator();
			// Every transaction is visited and the last one with a container sets the result.
			// Earlier values are overwritten.
			while(trans.hasNext()){
				TruckTransaction existingTran = (TruckTransaction) trans.next();
				Container ctr = existingTran.getTranContainer();
				if (ctr != null) {
					EquipType eqType = ctr.getEqEquipType();
					eqTypeId = eqType.getEqtypId();
				}
			}
		}
		return(eqTypeId);
	}

	@Override
	public void getGateExchangeArea(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String exchangeAreaId = inRequest.getParameterStringValue("exchangeAreaId");
		ValueObject vObj = new ValueObject(ExchangeArea.class.getName());

		// With no id, an empty value object is still set as the result.
		if (exchangeAreaId != null) {
			ExchangeArea xcharea = ExchangeArea.findById(exchangeAreaId);

			// An id that matches no exchange area is a violation rather than an empty result.
			if (xcharea == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, null, null, exchangeAreaId);
			}

			vObj.setFieldValue(ArgoField.XCHAREA_GKEY, xcharea.getXchareaGkey());
		}
		inOutResponse.setResult(vObj);
	}

	@Override
	public void findEquipmentOrderByNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String bkgNbr = (String) inRequest.getParameterValue(RoadField.TRAN_EQO_NBR.getFieldId());
		String bzuId = (String) inRequest.getParameterValue(RoadField.TRAN_LINE_ID.toString());

		// Find the document by the given nbr and line.
		OrdersFinder ordersFinder = new OrdersFinderImpl();
		List<EquipmentOrder> orders = null;
		// With no line id the search uses the number alone and may return orders of several lines.
		if (bzuId == null) {
			orders = ordersFinder.findEquipmentOrderByNbr(bkgNbr);
		} else {
			ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(bzuId, BizRoleEnum.LINEOP);
			orders = ordersFinder.findEquipmentOrderByNbrAndLine(bkgNbr, scopedBizUnit);
		}

		// The array index follows the list order, so the output keeps the finder's order.
		int i = 0;
		// No orders means no return value is set.
		if (orders != null && !orders.isEmpty()) {
			ValueObject[] ordersObjs = new ValueObject[orders.size()];
			for (EquipmentOrder order : orders) {
				ValueObject vao = order.getValueObject();
				// setFieldIfNotPresent keeps values already in the order's value object. This
				// applies to every field set below.
				vao.setFieldIfNotPresent(BookingField.EQO_LINE_ID, order.getEqoLine().getBzuId());
				// Bookings take the vessel visit, the load and discharge points, and a facility
				// taken from the vessel visit.
				if (order.getEqboSubType().equals(EquipmentOrderSubTypeEnum.BOOK)) {
					vao.setFieldIfNotPresent(BookingField.EQO_VESSEL_VISIT_ID, order.getEqoVesselVisit().getCvId());
					vao.setFieldIfNotPresent(BookingField.EQO_POD1_ID, order.getEqoPod1().getPointId());
					vao.setFieldIfNotPresent(EquipmentOrderField.EQO_POL_ID, order.getEqoPol().getPointId());
					vao.setFieldIfNotPresent(OrdersField.EQO_FACILITY, order.getEqoVesselVisit().getCvFacility().getId());
				} else {
					// Non-booking orders get null vessel visit and point fields unless the value
					// object already holds them.
					vao.setFieldIfNotPresent(BookingField.EQO_VESSEL_VISIT_ID, null);
					vao.setFieldIfNotPresent(BookingField.EQO_POD1_ID, null);
					vao.setFieldIfNotPresent(EquipmentOrderField.EQO_POL_ID, null);

					// Only EDO and ERO orders get a facility, taken from the order itself. Other
					// sub types have no facility field set here.
					if (order.getEqboSubType().equals(EquipmentOrderSubTypeEnum.EDO) || order.getEqboSubType().equals(EquipmentOrderSubTypeEnum.ERO)) {
						if (order.getEqoFacility() != null) {
							vao.setFieldIfNotPresent(OrdersField.EQO_FACILITY, order.getEqoFacility().getId());
						} else {
							vao.setFieldIfNotPresent(OrdersField.EQO_FACILITY, null);
						}
					}
				}
				ordersObjs[i] = vao;
				i++;
			}
			inOutResponse.setReturnValue(ordersObjs);
		}
	}

}
