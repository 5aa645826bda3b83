/*
 * Serves truck gate requests for a client. Each public method reads parameters or field changes
 * from a BizRequest, loads entities through HibernateApi or finder beans taken from Roastery, and
 * hands the work to the roadManager, laneManager or workflow managers. It then writes value
 * objects, query results, crud results or registered exceptions into the BizResponse. A second
 * group of methods takes a UserContext and MessageCollector and returns a value directly. The
 * largest path, createVisitAndTransactionsFromScans, turns a lane's scan set into a truck visit
 * value object, using the mismatch and skeleton-transaction helpers below it. Many failures are
 * appended to the thread message collector from RoadBizUtil or registered on the response instead
 * of being thrown, so callers read messages as well as results.
 */
package com.talbero.road.business.model;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.PrinterDriverEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.printing.drivers.DriverFormatException;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.TruckVisitStatusEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TruckActionsHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LaneStatusEnum;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.FinderQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.business.SimpleSavedQuery;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;
import java.io.Serializable;
import java.util.Set;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.portal.snx.SnxResultBean;
import com.talbero.argo.portal.snx.SnxXmlProcessor;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.RoadApptsField;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.TreeSet;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.PropertySource;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.cargo.business.api.CargoCompoundField;
import com.talbero.cargo.business.model.CargoDamage;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.EquipmentState;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.ReeferRqmnts;
import com.talbero.inventory.business.units.Routing;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.road.business.api.LaneManager;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadManagerUtil;
import com.talbero.road.business.util.TransactionTypeUtil;
import java.util.Arrays;
import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.inventory.business.units.EqBaseOrder;
import com.talbero.inventory.business.units.EqBaseOrderItem;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.atoms.TruckVisitStatusGroupEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.argo.business.api.IReleaseDocument;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.unit.MassUnit;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.business.api.IBillOfLading;
import com.talbero.inventory.business.atoms.ReleaseDocumentTypeEnum;
import com.talbero.road.RoadApptsPropertyKeys;
import com.talbero.road.business.appointment.api.AppointmentFinder;
import com.talbero.road.business.atoms.AppointmentStateEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.lanes.LaneScanUtil;
import org.jdom.Namespace;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.road.RoadConfig;
import java.util.HashMap;
import java.util.Map;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.road.business.api.RoadFinder;
import com.talbero.road.business.appointment.api.IAppointmentManager;
import java.util.HashSet;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.portal.QuartzClusterUtil;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.BizWarning;
import com.talbero.road.business.api.RoadStatistics;
import com.talbero.road.business.lanes.StraddleLaneAssignmentJob;
import com.talbero.road.business.reference.CancelReason;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.reports.DigitalAsset;
import com.talbero.road.business.api.IftRoadManager;
import com.talbero.road.business.appointment.model.GateConfigAppointmentStage;
import com.talbero.road.business.appointment.model.TruckVisitAppointment;
import com.talbero.road.business.appointment.util.AppointmentUtils;
import com.talbero.road.business.workflow.PreadviseParms;
import com.talbero.community.message.Message;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.query.business.SavedPredicate;
import com.talbero.inventory.business.moves.IEcHandler;
import com.talbero.orders.BookingField;
import com.talbero.orders.EquipmentOrderField;
import com.talbero.orders.business.OrdersFinderImpl;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.business.adaptor.XpsAdaptor;
import com.talbero.road.business.xps.XpsMsgFactory;
import com.talbero.road.business.xps.XpsMsgParser;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.cargo.business.model.BillOfLading;
import com.talbero.cargo.business.model.BlItem;
import com.talbero.cargo.business.model.CargoLot;
import com.talbero.orders.business.serviceorders.CargoServiceOrder;
import com.talbero.orders.business.serviceorders.CargoServiceOrderItem;
import com.talbero.road.RoadApptsBizMetafield;
import com.talbero.services.business.event.NoticeRequest;
import com.talbero.services.business.rules.EventType;
import java.util.SortedMap;
import java.util.TreeMap;
import com.talbero.argo.business.atoms.LaneTruckStatusEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.argo.variform.DynaFormField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.services.ServicesBizMetafield;
import com.talbero.services.ServicesPropertyKeys;
import org.jetbrains.annotations.NotNull;

public class RoadFacadeImpl extends BaseSessionPea implements RoadFacade, IRoadBizFacade, GateConfigurationConstants,
																													 GateApiConstants {

	/**
	 * Name of the custom groovy class and its method that run container validation.
	 * invokeContainerValidationGroovy writes the same two strings as literals, so changing a value
	 * here does not change what that method looks up.
	 */
	public static final String VALIDATE_CONTAINER_GROOVY_CLASS = "GateInspCtrValidateCustomGroovyImpl";

	public static final String VALIDATE_CONTAINER_METHOD = "validateContainer";

	/**
	 * Name of the custom groovy class and its method that run commit-confirm validation.
	 * invokeCommitConfirmValidationGroovy writes the same strings as literals.
	 */
	public static final String VALIDATE_GATE_INSPECTION_COMMIT = "GateInspCommitCustomGroovyImpl";
	public static final String VALIDATE_CHANGES_METHOD = "validateChanges";

	private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

	/**
	 * Request parameter name under which invokeCommitConfirmValidationGroovy reads the
	 * FieldChanges it validates.
	 */
	private static final String VALIDATE_COMMIT_CONFIRM_FIELDS = "validateCommitConfirmFields";

	/**
	 * Fields read from each BillOfLading by findAllBillsOfLading. That method then overwrites the
	 * line operator and carrier visit entries with their ids, so the client sees readable ids in
	 * place of the loaded references.
	 */
	private static final MetafieldIdList BLFIELDS           = new MetafieldIdList(new MetafieldId[]{
			InventoryCargoField.BL_NBR,
			InventoryCargoField.BL_LINE_OPERATOR,
			InventoryCargoField.BL_CARRIER_VISIT});

	/**
	 * Builds one value object per damage item, adding type and component ids, descriptions and
	 * gkeys, plus size, location and repaired and reported dates. Repaired items are kept. A null
	 * damages object, or one with no items, returns an empty list rather than null. Each item's
	 * type and component are read without checks, so every item must have both.
	 */
	@Nullable
 	private static List<ValueObject> getDmgItemVao(UnitEquipDamages inDmgs) {
		List<ValueObject> vaolst = new ArrayList<ValueObject>();
		if (inDmgs != null && !inDmgs.getDmgsItems().isEmpty()) {
			Iterator it = inDmgs.getDamageItemsIterator();
			while (it.hasNext()) {
				UnitEquipDamageItem dmgitem = (UnitEquipDamageItem) it.next();
				ValueObject vao = dmgitem.getValueObject();
				vao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgitem.getDmgitemType().getEqdmgtypId());
				vao.setFieldValue(UnitField.DMGITEM_TYPE_DESC, dmgitem.getDmgitemType().getEqdmgtypDescription());
				vao.setFieldValue(InventoryField.DMGITEM_COMPONENT, dmgitem.getDmgitemComponent().getEqcmpId());
				vao.setFieldValue(UnitField.DMGITEM_CMP_DESC, dmgitem.getDmgitemComponent().getEqcmpDescription());
				vao.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, dmgitem.getDmgitemDescription());
				vao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY,  dmgitem.getDmgitemType().getEqdmgtypGkey());
				vao.setFieldValue(ArgoRefField.EQCMP_GKEY,  dmgitem.getDmgitemComponent().getEqcmpGkey());
				vao.setFieldValue(InventoryField.DMGITEM_LENGTH,  dmgitem.getDmgitemLength());
				vao.setFieldValue(InventoryField.DMGITEM_WIDTH,  dmgitem.getDmgitemWidth());
				vao.setFieldValue(InventoryField.DMGITEM_DEPTH, dmgitem.getDmgitemDepth());
				vao.setFieldValue(InventoryField.DMGITEM_LOCATION, dmgitem.getDmgitemLocation());
				vao.setFieldValue(InventoryField.DMGITEM_REPAIRED, dmgitem.getDmgitemRepaired());
				vao.setFieldValue(InventoryField.DMGITEM_REPORTED, dmgitem.getDmgitemReported());
				vaolst.add(vao);
			}
		}
		return vaolst;
	}

	/**
	 * Obtains a list of the damage items in the given Damages object as Value Objects, and optionally filters the
	 * damage list to only include currently un-repaired damage.
	 *
	 * @param inDmgs           The damages to get the list of value objects from.
	 * @param inIgnoreRepaired Whether the damages list should ignore damage items that are repaired
	 *
	 * @return List of valueobjects representing the damages
	 */
	private static List<ValueObject> obtainDmgsDamageItemsVao(UnitEquipDamages inDmgs, boolean inIgnoreRepaired) {
		// inDmgs must not be null, since its items are read at once; unlike getDmgItemVao there is
		// no guard.
		Collection<UnitEquipDamageItem> items = inDmgs.getDmgsItems();
		List<ValueObject> dmgList = new ArrayList<ValueObject>();
		for (UnitEquipDamageItem damageItem : items) {
			// A non-null repaired date marks an item as repaired. With inIgnoreRepaired set, only
			// items with no repaired date pass. Example: three items of which one is repaired give
			// two value objects; without the flag they give three.
			if (inIgnoreRepaired && damageItem.getDmgitemRepaired() != null) {
				continue;
			}
			// Only type, component, description and the two gkeys are added on top of the item's
			// own value object; size, location and dates are not copied here as getDmgItemVao
			// does.
			ValueObject vao = damageItem.getValueObject();
			vao.setFieldValue(InventoryField.DMGITEM_TYPE, damageItem.getDmgitemType().getEqdmgtypId());
			vao.setFieldValue(UnitField.DMGITEM_TYPE_DESC, damageItem.getDmgitemType().getEqdmgtypDescription());
			vao.setFieldValue(InventoryField.DMGITEM_COMPONENT, damageItem.getDmgitemComponent().getEqcmpId());
			vao.setFieldValue(UnitField.DMGITEM_CMP_DESC, damageItem.getDmgitemComponent().getEqcmpDescription());
			vao.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, damageItem.getDmgitemDescription());
			vao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, damageItem.getDmgitemType().getEqdmgtypGkey());
			vao.setFieldValue(ArgoRefField.EQCMP_GKEY, damageItem.getDmgitemComponent().getEqcmpGkey());
			dmgList.add(vao);
		}
		return dmgList;
	}

	/**
	 * Copies BAT number, truck id and trucking company gkey from the stored visit into the value
	 * object. It fills only fields that are absent or null there, so values already taken from a
	 * scan are kept. It returns the same object it was given, and a null object or null visit
	 * leaves it unchanged.
	 */
	private static ValueObject updateUnscannedValuesFromTruckVisitDetails(TruckVisitDetails inTvdtls, ValueObject
			inTvdtlsVao) {
		if (inTvdtlsVao != null && inTvdtls != null) {
			// Fill in truck visit values that the value object does not already carry
			if (inTvdtls.getTvdtlsBatNbr() != null) {
				inTvdtlsVao.setFieldIfNotPresentOrNull(RoadField.TVDTLS_BAT_NBR, inTvdtls.getTvdtlsBatNbr());
			}
			if (inTvdtls.getTvdtlsTruckId() != null) {
				inTvdtlsVao.setFieldIfNotPresentOrNull(RoadField.TVDTLS_TRUCK_ID, inTvdtls.getTvdtlsTruckId());
			}
			if (inTvdtls.getTvdtlsTrkCompany() != null) {
				// The trucking company goes in as its bzu gkey, the same form
				// createVisitAndTransactionsFromScans uses for TVDTLS_TRK_COMPANY.
				inTvdtlsVao.setFieldIfNotPresentOrNull(RoadField.TVDTLS_TRK_COMPANY, inTvdtls.getTvdtlsTrkCompany()
						.getBzuGkey());
			}
		}
		return inTvdtlsVao;
	}

	/**
	 * Walks the scan flex field ids and the truck visit flex field ids in parallel. Index i of
	 * SCAN_TV_FLEX_FIELDS_METAFIELDIDS is paired with index i of TV_FLEX_FIELDS_METAFIELDIDS, so
	 * the two arrays at the end of the class must keep the same length and order. Nothing happens
	 * when any argument is null.
	 */
	private void updateTruckVisitFlexFields(TruckVisitDetails inTvdtls, ScanSet inScan, ValueObject inTvdtlsVao) {
		if (inTvdtlsVao != null && inTvdtls != null && inScan != null) {

			// If there were any unscannable changes in the other flex fields, be sure to send them back as well
			for (int i = 0; i < SCAN_TV_FLEX_FIELDS_METAFIELDIDS.length; i++) {
				MetafieldId scanMetafieldId = SCAN_TV_FLEX_FIELDS_METAFIELDIDS[i];
				MetafieldId tvMetafieldId = TV_FLEX_FIELDS_METAFIELDIDS[i];
				// A visit value is sent back only when the scan left that flex field empty.
				// Example: scan flex 03 null and visit flex 03 holding A1 sets
				// TVDTLS_FLEX_STRING03 to A1; a scanned flex 03 keeps the scanned value.
				if(inScan.getField(scanMetafieldId) == null && inTvdtls.getField(tvMetafieldId) != null) {
						// Only copy values that are not blank
						String tvFF = (String)inTvdtls.getField(tvMetafieldId);
						if(StringUtils.isNotBlank(tvFF)){
							inTvdtlsVao.setFieldValue(tvMetafieldId, tvFF);
						}
				}
			}
		}
	}

	/**
	 * Current time passed through DateUtil's DST-safe conversion.
	 * executeCustomCodePostIFTTaskFailure puts it into a quartz job name.
	 */
	public static Date getDate() {
		Calendar cal = Calendar.getInstance();
		return (DateUtil.getDSTSafeCalendarTime(cal));
	}

	/**
	 * Fetches the roadFormFieldProvider bean on every call. The gate form field getters near the
	 * end of the class each return one list from it.
	 */
	private static RoadConfigurableFormFieldProvider getRoadFormFieldProvider(){
		return (RoadConfigurableFormFieldProvider)Roastery.getBean("roadFormFieldProvider");
	}

	/**
	 * Interface method with no body here; the response is left as it came.
	 */
	@Override
	public void n4ApplicationVersionInformation(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
	}

	/**
	 * Interface method with no body here; the response is left as it came.
	 */
	@Override
	public void test(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
	}

	/**
	 * Moves a truck visit on from a stage. The visit gkey comes from the first crud operation's
	 * CVD_GKEY change, and the gate and stage come from request parameters. Print requests made by
	 * the manager are returned as a printRequestEntry value object. A BizViolation from the
	 * manager is registered on the response instead of being thrown, so the call returns normally
	 * with the errors attached.
	 */
	@Override
	public void submitTruckVisit(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		Iterator crudIterator = inRequest.getCrudOperationIterator();
		Long tvdtlsGkey = null;
		if (crudIterator.hasNext()) {
			CrudOperation crud = (CrudOperation) crudIterator.next();
			FieldChanges fields = crud.getFieldChanges();
			// The first crud operation must carry a CVD_GKEY change. Without one, getFieldChange
			// gives nothing to read a value from, and this line runs before the try block.
			tvdtlsGkey = (Long) fields.getFieldChange(ArgoField.CVD_GKEY).getNewValue();
		}
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		boolean forceStage = false;
		// forceStageFlag counts only when it equals the string true; any other value, or no
		// parameter, leaves forceStage false.
		if (inRequest.getParameterValue("forceStageFlag") != null)
			forceStage = inRequest.getParameterValue("forceStageFlag").equals("true");
		PrintRequestList printRequests = new PrintRequestList();
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			if (tvdtlsGkey != null) {
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
				if (tvdtls != null) {
					// The request's IGNORE_OVERRIDABLE_ERRORS flag is stored on the visit before
					// submission, so the manager sees it during the submit.
					tvdtls.setOverrideErrors((Boolean)inRequest.getParameterValue(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId()));
					Gate gate = Gate.findGateById(gateId, true);
					// Defaults used when the visit has no gate configuration: send to trouble is
					// true and the all-done check is off.
					Boolean sendToTrouble = true;
					CachedGateConfiguration config= tvdtls.getGateConfiguration();
					boolean checkIfAllDone  = false;
					if(config!= null) {
						// The stage's settings decide two things: whether the barrier opens when
						// the visit goes to trouble, and whether an already completed visit is
						// skipped.
						CachedGateStage stage = config.getRequiredStage(stageId);
						sendToTrouble = stage.openBarrierOnTrouble();
						checkIfAllDone = stage.getCheckIfAllDone();
					}

					// With the check-if-all-done setting, a visit that is already COMPLETE and has
					// no next stage is only logged, so a repeated submit does not process it
					// again.
					if(checkIfAllDone && tvdtls.getTvdtlsStatus().equals(TruckVisitStatusEnum.COMPLETE) && tvdtls.getTvdtlsNextStageId() == null){
						LOGGER.info("TruckVisit completed already");
					}
					else {
						// An explicit force flag wins. Otherwise a visit with a trouble
						// transaction is forced on only when the manager says it may go to the
						// next stage in trouble under the visit's gate configuration.
						if (!forceStage)
							forceStage = tvdtls.hasTroubleTransaction() && manager.canTruckVisitProceedToNextStageIfTrouble(tvdtls, tvdtls.getGateConfiguration());
						// Submitted as a CLERK client. print requests are collected into
						// printRequests, and the submit result object itself is not used.
						manager.submitTruckVisit(tvdtls, forceStage, gate, stageId, null, GateClientTypeEnum.CLERK, printRequests, false, sendToTrouble, null);
						if (!printRequests.isEmpty()) {
							ValueObject vao = new ValueObject("printRequestEntry");
							vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
							inOutResponse.setResult(vao);
						}
					}

				}
			}
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	/**
	 * Looks up a truck visit from whichever identifiers the first crud operation carries: truck
	 * licence, transaction number or gkey, driver licence, GOS key, truck id, driver card and BAT
	 * number. It returns the visit value object limited to the requested fields plus next stage,
	 * gate and CVD_GKEY. The latest messages are appended as warnings, and when a transaction was
	 * named its gkey is added.
	 */
	@Override
	public void loadTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		Iterator crudIterator = inRequest.getCrudOperationIterator();
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());

		if (crudIterator.hasNext()) {
			CrudOperation crud = (CrudOperation) crudIterator.next();
			FieldChanges fields = crud.getFieldChanges();
			// Apart from the GOS key, every identifier change is read with getNewValue and no null
			// check, so the client must send each of these changes, with null values where
			// unknown.
			FieldChange fcTrkLicNbr = fields.getFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR);
			FieldChange fcTrkTranNbr = fields.getFieldChange(RoadField.TRAN_NBR);
			FieldChange fcTrkTranGkey = fields.getFieldChange(RoadField.TRAN_GKEY);
			FieldChange fcDrvLicNbr = fields.getFieldChange(RoadField.TVDTLS_DRIVER_LICENSE_NBR);
			FieldChange fcGosTvKey = fields.getFieldChange(RoadField.TVDTLS_GOS_TV_KEY);
			FieldChange fcTruckId = fields.getFieldChange(RoadField.TVDTLS_TRUCK_ID);
			FieldChange fcDriverCardId = fields.getFieldChange(RoadField.TVDTLS_DRIVER_CARD_ID);
			FieldChange fcBatNbr = fields.getFieldChange(RoadField.TVDTLS_BAT_NBR);
			Gate gate = Gate.findGateById(gateId, false);
			Long gosTvKey = null;
			if (fcGosTvKey != null)
				gosTvKey = (Long) fcGosTvKey.getNewValue();
			// reqFields, when sent, is a MetafieldId array naming the fields to return. Next stage
			// id, gate and CVD_GKEY are added to it in every case, so the client can always
			// continue with the visit.
			FieldChange requiredFields = fields.getFieldChange(MetafieldIdFactory.valueOf("reqFields"));
			MetafieldIdList returnMfList;
			if (requiredFields != null) {
				returnMfList = new MetafieldIdList((MetafieldId[]) requiredFields.getNewValue());
			}
			else
				returnMfList = new MetafieldIdList();
			returnMfList.add(RoadField.TVDTLS_NEXT_STAGE_ID);
			returnMfList.add(RoadField.TVDTLS_GATE);
			returnMfList.add(ArgoField.CVD_GKEY);

			RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
			try {
				TruckVisitDetails tvdtls = roadMgr.loadTruckVisit(gate, stageId, (String) fcTrkLicNbr.getNewValue(), (Long) fcTrkTranNbr.getNewValue(), (Long) fcTrkTranGkey.getNewValue(), (String) fcDrvLicNbr.getNewValue(), gosTvKey, (String) fcTruckId.getNewValue(), (String) fcDriverCardId.getNewValue(), (String) fcBatNbr.getNewValue());
				// The result is set only when the thread message collector holds no error. A
				// lookup that recorded an error therefore returns no value object even if a visit
				// was found.
				if (!RoadBizUtil.getMessageCollector().hasError() && tvdtls != null) {
					inOutResponse.setResult(tvdtls.getValueObject(returnMfList));
					List<MetafieldUserMessage> messages = tvdtls.getAllLatestMgsByTruckVisitAndTran();
					ArgoUtils.appendMessagesToCollectorAsWarnings(messages);
					// Marks which of the visit's transactions matched the number or gkey the
					// client sent.
					fillVAOWithTransactionDtls(inOutResponse, tvdtls, fcTrkTranNbr.getNewValue(), fcTrkTranGkey.getNewValue());
				}
			} catch (BizViolation bve) {
				inOutResponse.registerExceptions(bve);
			}
		}
	}

	/**
	 * Adds to the TruckVisitDetails value object already in the response the gkey of the
	 * transaction whose number or gkey matches the inputs. It does nothing when both inputs are
	 * null. If several transactions match, the last one iterated wins, since each match overwrites
	 * TVDTLS_TRUCK_TRANS.
	 */
	private void fillVAOWithTransactionDtls(BizResponse inOutResponse, TruckVisitDetails inTvdtls, Object inTranNumber,
											Object inTranGkey) {
		if (inTranNumber != null || inTranGkey != null) {
			// This reads the value object that loadTruckVisit has just set as the result, so it
			// must be called after setResult.
			ValueObject vao = inOutResponse.getValueObject("TruckVisitDetails");
			Iterator itr = inTvdtls.getTvdtlsTruckTrans().iterator();

			while (itr.hasNext()) {
				TruckTransaction tran = (TruckTransaction) itr.next();
				if ((tran.getTranNbr() != null && tran.getTranNbr().equals(inTranNumber)) || (tran.getTranGkey() != null && tran.getTranGkey().equals(inTranGkey))) {
					vao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, tran.getTranGkey());
				}
			}
		}
	}


	/**
	 * Submits one truck transaction at a stage. Transaction field changes come from the first crud
	 * operation, and other changes come from the nonTransactionChanges parameter. The
	 * transaction's key is returned as a crud result. The response also carries the failed tasks,
	 * and then either the transaction number when errors were collected or the print requests when
	 * there were none.
	 */
	@Override
	public void submitTransaction(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
		Boolean slotOverride = (Boolean) inRequest.getParameterValue("slotIsEntered");
		FieldChanges nonTranChanges = (FieldChanges) inRequest.getParameterValue("nonTransactionChanges");
		FieldChanges tranChanges = getFieldChanges(inRequest);
		PrintRequestList printRequests = new PrintRequestList();
		RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

		// A gate gkey takes precedence over the gate id when both are sent.
		Long gateGkey = (Long) inRequest.getParameterValue(RoadField.GATE_GKEY.getFieldId());
		Gate gate;
		if (gateGkey != null) {
			gate = Gate.findGateByGkey(gateGkey);
		} else {
			String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
			gate = Gate.findGateById(gateId, true);
		}

		// TRAN_TRUCK_VISIT must be among the transaction changes. Its visit decides, through
		// isInternal, which gate configuration is used.
		Long tvdtlsGkey = (Long) tranChanges.getFieldChange(RoadField.TRAN_TRUCK_VISIT).getNewValue();
		TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
		// Internal and external visits can get different configurations, and so different stages
		// under the same stage id.
		CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, tvdtls.isInternal(), true);
		CachedGateStage stage = config.getRequiredStage(stageId);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Executing RoadFacade submitTransaction for truck visit: " + tvdtls + " at stage: " + stage);
		}
		TruckTransaction tran = roadMgr.submitTransaction(gate, stage, tvdtls, slotOverride, tranChanges, nonTranChanges, printRequests, (TruckActionsHolder) null, GateClientTypeEnum.CLERK, (List) null);
		CrudResult cr = new CrudResult();
		cr.registerNewInstanceKey(tran.getPrimaryKey());
		inOutResponse.addCrudResult(cr);
		// The FAILED_TASKS change is read from nonTranChanges after the submit and passed back as
		// a response attribute.
		if (nonTranChanges != null)
			inOutResponse.setAttribute(RoadBizMetafield.FAILED_TASKS.getFieldId(), nonTranChanges.getFieldChange(RoadBizMetafield.FAILED_TASKS));
		// When the bound message collector has an error, the client gets only the transaction
		// number. Print requests are returned only for a submit without errors.
		if (TransactionParms.getBoundParms().getMessageCollector().hasError()) {
			ValueObject vao = new ValueObject("TruckTransaction");
			vao.setFieldValue(RoadField.TRAN_NBR, tran.getTranNbr());
			inOutResponse.setResult(vao);
		} else if (!printRequests.isEmpty()) {
			ValueObject vao = new ValueObject("printRequestEntry");
			vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
			inOutResponse.setResult(vao);
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Done executing RoadFacade.submitTransaction");
		}
	}

	/**
	 * Loads the document named by DOC_PK and returns it through populateDocumentVao, formatted for
	 * the requested printer driver. A DriverFormatException becomes a BizViolation naming the
	 * document type, so the client sees a gate message instead of a driver error.
	 */
	public void getDocByGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long docGkey = (Long) inRequest.getParameterValue(RoadField.DOC_PK.getFieldId());
		Document doc = (Document) HibernateApi.getInstance().load(Document.class, docGkey);
		PrinterDriverEnum printerDriver = (PrinterDriverEnum) inRequest.getParameterValue(RoadField.PRTR_DRIVER.getFieldId());

		try {
			populateDocumentVao(doc, inOutResponse, printerDriver);
		} catch (DriverFormatException driverFormatException) {
			throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_DOCUMENTS_FOR_TRAN, (BizViolation) null, new Object[]{doc.getDocDocType().getDoctypeId()});
		}
	}

	/**
	 * Returns the latest document of a transaction. An unknown transaction key leaves the response
	 * empty. A transaction with no document throws GATE__NO_DOCUMENTS_FOR_TRAN with its number,
	 * and a formatting failure throws GATE__INVALID_DOCUMENTS_FOR_TRAN with the document type.
	 */
	@Override
	public void getDocByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
		PrinterDriverEnum printerDriver = (PrinterDriverEnum) inRequest.getParameterValue(RoadField.PRTR_DRIVER.getFieldId());
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		if (tran != null) {
			Document doc = Document.findLatestDocumentForTransaction(tran);
			if (doc == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_DOCUMENTS_FOR_TRAN, (BizViolation) null, new Object[]{tran.getTranNbr()});
			}

			try {
				this.populateDocumentVao(doc, inOutResponse, printerDriver);
			} catch (DriverFormatException driverFormatException) {
				throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_DOCUMENTS_FOR_TRAN, (BizViolation) null, new Object[]{doc.getDocDocType().getDoctypeId()});
			}
		}

	}


    /**
     * Lists all documents of a truck visit as value objects with the document type id added,
     * returned as a query result. A null visit key, or a visit with no documents, leaves the
     * response without a query result.
     */
    public void getTruckVisitDocByTvGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        Long tvGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_TRUCK_VISIT.getFieldId());
        if (tvGkey != null) {
            //look up Documents from database.
            List docs = Document.findTruckVisitDocByTvGkey(tvGkey);
            if (docs == null || docs.isEmpty()) {
                return;
            }

            //now construct the VO and set it into inOutResponse.

            List finalResult = new ArrayList();
            Iterator itr = docs.iterator();
            while (itr.hasNext()) {
                Document doc = (Document) itr.next();
                ValueObject vao = doc.getValueObject();
                //set DocDocTypeId field.
                vao.setFieldValue(RoadCompoundField.DOC_DOCTYPE_ID, doc.getDocDocType().getDoctypeId());
                finalResult.add(vao);
            }

            inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
        }
    }

    /**
     * Get Documents for the parent TruckVisitDetails, return the latest one.
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation no document is found for this TruckVisitDetails
     */
    @Override
    public void getLatestDocByTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        // The visit here is keyed by CV_GKEY, while most other visit lookups in this class use
        // CVD_GKEY.
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        PrinterDriverEnum printerDriver = (PrinterDriverEnum) inRequest.getParameterValue(RoadField.PRTR_DRIVER.getFieldId());
        List docs = Document.findTruckVisitDocByTvGkey(tvGkey);
        if (docs.isEmpty()) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_DOCUMENTS_FOR_TRUCK_VISIT, null);
        }
        // Takes the first entry of the finder's list as the latest document. Unlike getDocByTran,
        // a DriverFormatException here is not turned into a BizViolation.
        populateDocumentVao((Document) docs.get(0), inResponse, printerDriver);
    }

    /**
     * Builds the Document result: key, type id and description, raw data, and data transformed for
     * the given printer driver. When the thread user context has a console, the printer that
     * Document.selectPrinter picks for this document type at that console is added as HW_GKEY.
     * Clients at different consoles can therefore get different printers for the same document.
     */
    private void populateDocumentVao(Document inDocument, BizResponse inOutResponse, final PrinterDriverEnum inPrinterDriver) {
        final DocumentType docType = inDocument.getDocDocType();
        ValueObject vao = new ValueObject("Document");
        vao.setFieldValue(RoadField.DOC_PK, inDocument.getDocPk());
        vao.setFieldValue(ArgoField.DOCTYPE_ID, docType.getDoctypeId());
        vao.setFieldValue(RoadField.DOC_DATA, inDocument.getDocData());
        vao.setFieldValue(ArgoField.DOCTYPE_DESCRIPTION, docType.getDoctypeDescription());
        vao.setFieldValue(RoadBizMetafield.DOC_FORMATTED_DATA, inDocument.transformData(inPrinterDriver));
        // The cast expects an ArgoUserContext on the thread; a null console gkey skips printer
        // selection.
        Serializable consoleGkey = (((ArgoUserContext) ContextHelper.getThreadUserContext()).getConsoleGkey());
        if (consoleGkey != null) {
            Console console = Console.loadByPrimaryKey(consoleGkey);

            Printer printer = Document.selectPrinter(docType, console);
            if (printer != null) {
                vao.setFieldValue(ArgoField.HW_GKEY, printer.getHwGkey());
            }
        }
        inOutResponse.setResult(vao);
    }

    /**
     * Returns the visit value object with its transaction count and a true or false trouble flag.
     * setFieldIfNotPresent keeps any value of those fields already present in the visit's own
     * value object.
     */
    private void populateTruckVisitDetailsVao(TruckVisitDetails inTvdtls, BizResponse inOutResponse) {
        ValueObject tvVao = inTvdtls.getValueObject();
        //	add transactionCount into tvdtls vao.
        tvVao.setFieldIfNotPresent(RoadBizMetafield.TVDTLS_TRANSACTION_COUNT, inTvdtls.getTransactionCount());

        if (inTvdtls.hasTroubleTransaction()) {
            tvVao.setFieldIfNotPresent(RoadBizMetafield.TVDTLS_HAS_TROUBLE_TRANSACTION, true);
        } else {
            tvVao.setFieldIfNotPresent(RoadBizMetafield.TVDTLS_HAS_TROUBLE_TRANSACTION, false);
        }
        inOutResponse.setResult(tvVao);
    }

    /**
     * Queries every document linked to the transaction and returns them with document type id and
     * transaction number. Any exception from the query becomes a BizFailure naming the transaction
     * key. An unknown transaction, or one with no documents, leaves no query result.
     */
    @Override
    public void getDocsByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        if (tran != null) {

            List docs;
            try {
                DomainQuery dq = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRANSACTION, tranGkey));
                docs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            } catch (Exception e) {
                throw new BizFailure(RoadPropertyKeys.GATE__ERROR_WHILE_QUERIENG_FOR_TRAN_DOCS, null, new String[]{String.valueOf(tranGkey)});
            }

            if (docs == null || docs.isEmpty()) {
                return;
            }

            List finalResult = new ArrayList();
            Iterator itr = docs.iterator();
            while (itr.hasNext()) {
                Document doc = (Document) itr.next();
                ValueObject vao = doc.getValueObject();
                //set DocDocTypeId field.
                vao.setFieldValue(RoadCompoundField.DOC_DOCTYPE_ID, doc.getDocDocType().getDoctypeId());
                vao.setFieldValue(RoadCompoundField.DOC_TRAN_NBR, doc.getDocTransaction().getTranNbr());
                finalResult.add(vao);
            }

            inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
        }
    }

    /**
     * Returns the document messages recorded against a transaction, each with its transaction
     * number. An unknown transaction leaves the response empty; a known one with no messages still
     * gets an empty query result.
     */
    public void getTroubleMessagesByTran(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
        if (tran != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("DocumentMessage").addDqPredicate(PredicateFactory.eq(RoadField.DOCMSG_TRANSACTION, tranGkey));
            List docmsgs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (docmsgs != null) {
                List finalResult = new ArrayList();
                Iterator itr = docmsgs.iterator();
                while (itr.hasNext()) {
                    DocumentMessage docmsg = (DocumentMessage) itr.next();
                    ValueObject vao = docmsg.getValueObject();
                    vao.setFieldValue(RoadCompoundField.DOCMSG_TRAN_NBR, docmsg.getDocmsgTransaction().getTranNbr());
                    finalResult.add(vao);
                }
                inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
            }
        }
    }

    /**
     * Collects messages from the visit-level documents only. The query keeps documents of this
     * visit whose transaction is null, so messages attached to transaction documents are left out.
     * A visit with none gives an empty query result.
     */
    public void getMessagesForTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tvdtlsGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());


        List allMsgs = new ArrayList();

        //Get the Document objects for the truckvisit.
        DomainQuery dqDoc = QueryUtils.createDomainQuery("Document").addDqPredicate(PredicateFactory.eq(RoadField.DOC_TRUCK_VISIT, tvdtlsGkey)).
                addDqPredicate(PredicateFactory.isNull(RoadField.DOC_TRANSACTION));
        for (Document doc : (List<Document>) HibernateApi.getInstance().findEntitiesByDomainQuery(dqDoc)) {
            for (DocumentMessage docmsg : (Set<DocumentMessage>) doc.getDocMessages()) {
                allMsgs.add(docmsg.getValueObject());
            }
        }

        inOutResponse.setQueryResult(new QueryResultImpl(allMsgs));
    }

    /**
     * Returns the visit's images with gate, exchange area and lane ids added. Each id is null when
     * the image has no such link. The visit named by CVD_GKEY must exist, since its image set is
     * read at once.
     */
    public void getImagesForTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey((Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId()));

        List<ValueObject> imageVaos = new ArrayList<ValueObject>();
        for (TruckVisitImage tvimg : (Set<TruckVisitImage>) tvdtls.getTvdtlsImages()) {
            ValueObject vao =
                    tvimg.getValueObject();
            vao.setFieldValue(RoadCompoundField.TVIMG_GATE_ID,
                    tvimg.getTvimgGate() != null ? tvimg.getTvimgGate().getGateId() : null);
            vao.setFieldValue(RoadCompoundField.TVIMG_EXCHANGE_AREA_ID,
                    tvimg.getTvimgExchangeAreaCaptured() != null ? tvimg.getTvimgExchangeAreaCaptured().getXchareaId() : null);
            vao.setFieldValue(RoadCompoundField.TVIMG_LANE_ID,
                    tvimg.getTvimgLane() != null ? tvimg.getTvimgLane().getLaneId() : null);
            imageVaos.add(vao);
        }

        inOutResponse.setQueryResult(new QueryResultImpl(imageVaos));

    }

    /**
     * Returns the images of an archived visit. The key comes from CVD_GKEY, or else from the
     * primary key of the request's finder query, so the method answers both direct calls and
     * query-driven requests.
     */
    public void getArchivedImagesForTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long arTvGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
        if (arTvGkey == null) {
            FinderQuery query = (FinderQuery) inRequest.getDataQuery();
            arTvGkey = (Long) query.getQueryPrimaryKey();
        }

        ArchiveTruckVisitDetails artvdtls = (ArchiveTruckVisitDetails)
                Roastery.getHibernateApi().load(ArchiveTruckVisitDetails.class, arTvGkey);

        List<ValueObject> imageVaos = new ArrayList<ValueObject>();
        for (ArchiveTruckVisitImage arTvimg : (Set<ArchiveTruckVisitImage>)
                artvdtls.getArTvdtlsArImages()) {
            imageVaos.add(arTvimg.getValueObject());
        }

        inOutResponse.setQueryResult(new QueryResultImpl(imageVaos));
    }

    /*
     * Checks for a duplicate filter Id with respect to the entity type.
     */
    public void getCheckDuplicateSavedFilterAgainstGivenFilterId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String filterId = (String) inRequest.getParameterValue(RoadBizMetafield.BIZTASK_FILTER_ID.getFieldId());
        String entityId = (String) inRequest.getParameterValue(RoadBizMetafield.ENTITY_NAME.getFieldId());
        // The value -- means no filter. Filter ids carrying a parenthesised suffix are cut at the
        // first ( and trimmed before the search, and ids without ( are not checked. Example: My
        // filter (user) becomes My filter. More than one saved query with that name for the entity
        // raises DUPLICATE_FILTER_ID_FOUND; a single one is the filter itself.
        if (!"--".equals(filterId) && filterId.contains("(")) {
            filterId = filterId.substring(0, filterId.indexOf('('));
            filterId = filterId.trim();
            DomainQuery dq = SimpleSavedQuery.getDqSavedQueries(filterId, entityId);
            Serializable[] queryGkeys = Roastery.getHibernateApi().findPrimaryKeysByDomainQuery(dq);
            if (queryGkeys != null && queryGkeys.length > 1) {
                throw new BizFailure(RoadPropertyKeys.DUPLICATE_FILTER_ID_FOUND, null, new String[]{filterId});
            }
        }
    }

    /**
     * Returns the field changes of the first crud operation, or an empty FieldChanges when there
     * is none, so callers can query it without a null check. Crud operations after the first are
     * ignored.
     */
    private FieldChanges getFieldChanges(BizRequest inRequest) {
        Iterator crudIterator = inRequest.getCrudOperationIterator();
        if (crudIterator.hasNext()) {
            CrudOperation crud = (CrudOperation) crudIterator.next();
            return crud.getFieldChanges();
        }
        return new FieldChanges();
    }

    /**
     * submit a trouble truck transaction
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation
     */
    @Override
    public void submitTroubleTransaction(BizRequest inRequest, BizResponse inResponse) throws BizViolation {

        final RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
        FieldChanges tranChanges = getFieldChanges(inRequest);
        FieldChanges nonTranChanges = (FieldChanges) inRequest.getParameterValue("nonTransactionChanges");
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        // The stage id from the request parameter is written into the transaction changes, so the
        // manager receives it as a transaction field.
        tranChanges.setFieldChange(RoadField.TRAN_STAGE_ID, stageId);
        PrintRequestList printRequests = new PrintRequestList();

        List<UserMessage> errorMsgs = new ArrayList<UserMessage>();
        // Every parameter whose name starts with TROUBLEMSG- is taken as a MetafieldUserMessage.
        // The messages follow the key order of the parameter map.
        for (Object key : inRequest.getParameters().keySet()) {
            if (((String) key).startsWith("TROUBLEMSG-")) {
                errorMsgs.add((MetafieldUserMessage) inRequest.getParameterValue((String) key));
            }
        }

        // Gate, truck visit, stage and actions are passed as null. The crud result carries the key
        // of the transaction the manager returns.
        TruckTransaction tran = manager.submitTroubleTransaction(null, tranChanges, nonTranChanges, null, null,
                printRequests, errorMsgs, GateClientTypeEnum.CLERK, (List) null);

        CrudResult cr = new CrudResult();
        cr.registerNewInstanceKey(tran.getPrimaryKey());
        inResponse.addCrudResult(cr);

        if (!printRequests.isEmpty()) {
            final ValueObject vao = new ValueObject("printRequestEntry");
            vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
            inResponse.setResult(vao);
        }

    }

    /**
     * submit a trouble truck visit
     *
     * @param inRequest  request object
     * @param inResponse response object
     * @throws BizViolation
     */
    @Override
    public void submitTroubleTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation {

        // Collects the TROUBLEMSG- messages in the same way as submitTroubleTransaction, but
        // submits the visit by gate and stage id and returns the visit's key as the crud result.
        final RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
        FieldChanges tranChanges = getFieldChanges(inRequest);
        FieldChanges nonTranChanges = (FieldChanges) inRequest.getParameterValue("nonTransactionChanges");
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());

        PrintRequestList printRequests = new PrintRequestList();

        List<UserMessage> errorMsgs = new ArrayList<UserMessage>();
        for (Object key : inRequest.getParameters().keySet()) {
            if (((String) key).startsWith("TROUBLEMSG-")) {
                errorMsgs.add((MetafieldUserMessage) inRequest.getParameterValue((String) key));
            }
        }


        TruckVisitDetails tvdls = manager.submitTroubleTruckVisit(tranChanges, null, gateId, stageId, errorMsgs,
                GateClientTypeEnum.CLERK, null);

        CrudResult cr = new CrudResult();
        cr.registerNewInstanceKey(tvdls.getPrimaryKey());
        inResponse.addCrudResult(cr);

        if (!printRequests.isEmpty()) {
            final ValueObject vao = new ValueObject("printRequestEntry");
            vao.setFieldValue(MetafieldIdFactory.valueOf("printRequestEntry"), printRequests.getEntries());
            inResponse.setResult(vao);
        }

    }

    /**
     * Sets the same lane status on every lane in lanePrimaryKeys and returns their value objects.
     * A missing or empty key array leaves no query result.
     */
    @Override
    public void updateLaneStatus(BizRequest inRequest, BizResponse inResponse) throws BizViolation {

        Serializable[] inPrimaryKeys = (Serializable[]) inRequest.getParameterValue("lanePrimaryKeys");
        LaneStatusEnum laneStatus = (LaneStatusEnum) inRequest.getParameterValue(ArgoField.LANE_STATUS.getFieldId());
        if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
            List vaos = new ArrayList();
            for (int i = 0; i < inPrimaryKeys.length; i++) {
                GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, inPrimaryKeys[i]);
                lane.setLaneStatus(laneStatus);
                vaos.add(lane.getValueObject());
            }
            inResponse.setQueryResult(new QueryResultImpl(vaos));
        }
    }

    /**
     * For each selected lane, loads the lane and then has the road manager clear its truck,
     * returning the lane value objects. A missing or empty selection still returns an empty query
     * result.
     */
    @Override
    public void clearGateLaneTv(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        Serializable[] inPrimaryKeys = (Serializable[]) inRequest.getParameterValue("lanePrimaryKeys");
        RoadManager rm = (RoadManager) Roastery.getBean("roadManager");
        List vaos = new ArrayList();
        if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
            for (int i = 0; i < inPrimaryKeys.length; i++) {
                Lane lane = Lane.hydrate(inPrimaryKeys[i]);
                rm.clearTruckFromLane(inPrimaryKeys[i]);
                //The lane itself is needed for display, so its value object is added here
                vaos.add(lane.getValueObject());
            }
        }
        inResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    /**
     * Builds a readable path for a transaction type or truck visit type of a gate stage. A
     * stageType containing Tran selects GateStageTranType, and one containing Truck selects
     * GateStageTruckVisitType. Example: configuration C1, stage ingate and transaction form RE
     * give (C1->ingate->Tran Type::RE. With neither word, every part stays null.
     */
    @Override
    public void getGateStageInfoByGkey(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
        String stageType = (String) inRequest.getParameterValue(RoadField.STAGE_TYPE.getFieldId());
        Serializable stageGkey = (Serializable) inRequest.getParameterValue(RoadField.STAGE_GKEY.getFieldId());
        String gateConfigId = null;
        String gateTranType = null;
        String gateStageId = null;
        String gateBaseType = null;
        if (stageGkey != null) {
            if (stageType.contains("Tran")) {
                GateStageTranType gateStageTranType = (GateStageTranType) HibernateApi.getInstance().get(GateStageTranType.class, stageGkey);
                gateBaseType = "Tran Type:";
                gateTranType = gateStageTranType.getBasetypeForm().getId();
                gateConfigId = gateStageTranType.getConfigStage().getStageGateConfig().getGateConfigId();
                gateStageId = gateStageTranType.getConfigStage().getStageId();
            } else if (stageType.contains("Truck")) {
                GateStageTruckVisitType gateStageTruckVisitType = (GateStageTruckVisitType) HibernateApi.getInstance().get(GateStageTruckVisitType.class, stageGkey);
                gateBaseType = "Trk Visit:";
                gateTranType = gateStageTruckVisitType.getBasetypeForm().getId();
                gateConfigId = gateStageTruckVisitType.getConfigStage().getStageGateConfig().getGateConfigId();
                gateStageId = gateStageTruckVisitType.getConfigStage().getStageId();
            }
            String configPath = "(" + gateConfigId + "->" + gateStageId + "->" + gateBaseType + ":" + gateTranType;
            inResponse.setAttribute("ConfigPath", configPath);
            inResponse.setAttribute("GateStageId", gateStageId);
        }
    }

    /**
     * Finds the active transaction type of a stage whose form id equals subType, and returns its
     * form under STAGE_TRANSACTIONS. A trouble stage id gives no stage and so no types, which
     * raises GATE__NO_TRAN_TYPE_EXIST. An unmatched subType raises
     * GATE__NO_TRAN_TYPE_EXIST_WITH_THIS_ID. If several types match, the last one iterated is
     * used.
     */
    @Override
    public void getGateStageTranType(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        String gateId = (String) inRequest.getParameterValue("gateId");
        String stageId = (String) inRequest.getParameterValue("stageId");
        String subType = (String) inRequest.getParameterValue("subType");
        Gate gate = Gate.findGateById(gateId, true);
        GateConfigStage stage = getStage(gate, stageId);
        Set tranTypes = stage != null ? stage.getActiveTransactionTypes() : null;
        if (tranTypes == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST, null, null, stageId);
        }
        Iterator tranTypeItr = tranTypes.iterator();
        GateStageTranType tranType = null;

        while (tranTypeItr.hasNext()) {
            GateStageTranType tranTypeTemp = (GateStageTranType) tranTypeItr.next();
            if (StringUtils.equals(tranTypeTemp.getBasetypeForm().getDformId(), subType)) {
                tranType = tranTypeTemp;
            }
        }
        if (tranType == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRAN_TYPE_EXIST_WITH_THIS_ID, null, null, subType, stageId);
        }

        ValueObject tranTypeVao = new ValueObject("GateStageTranType");
        tranTypeVao.setFieldValue(RoadField.STAGE_TRANSACTIONS, tranType.getBasetypeForm());

        inOutResponse.setResult(tranTypeVao);
    }

    /**
     * Returns a GateStageTruckVisitType value object for the stage, holding its form only when the
     * form exists and has fields. A trouble stage id gives no stage and leaves the response
     * untouched. A stage without truck visit configuration raises GATE__NO_TV_TYPE_EXIST.
     */
    @Override
    public void getGateStageTVType(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        String gateId = (String) inRequest.getParameterValue("gateId");
        String stageId = (String) inRequest.getParameterValue("stageId");

        Gate gate = Gate.findGateById(gateId, true);
        GateConfigStage stage = getStage(gate, stageId);
        if (stage != null) {
            GateStageTruckVisitType tvType = stage.getStageTruckVisitConfiguration();
            if (tvType == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_TV_TYPE_EXIST, null, null, stageId);
            }
            ValueObject tvTypeVao = new ValueObject("GateStageTruckVisitType");
            // The value object is set as the result before its form field is filled; the same
            // instance is filled afterwards.
            inOutResponse.setResult(tvTypeVao);


            if (tvType.getBasetypeForm() != null && tvType.getBasetypeForm().hasFields()) {
                tvTypeVao.setFieldValue(RoadField.STAGE_TRANSACTIONS, tvType.getBasetypeForm());
            }
        }
    }

	/**
	 * Trouble stage ids return null without any lookup. Any other id must exist in the gate's
	 * configuration, or GATE__NO_STAGE_EXIST_WITH_THIS_ID is thrown. Callers therefore treat a
	 * null result as the trouble stage.
	 */
	private GateConfigStage getStage(Gate inGate, String inStageId) throws BizViolation {
		GateConfigStage stage = null;
		if (!GateConfigStage.isTrouble(inStageId)) {
			stage = GateConfigStage.findGateConfigStage(inStageId, inGate.getGateConfig(), inGate.getGateId());
			if (stage == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_STAGE_EXIST_WITH_THIS_ID, null, null,
						inStageId, inGate.getGateId());
			}
		}
		return stage;
	}

	/**
	 * Import the Gate Configuration XML. Uses SNX framework.
	 *
	 * @param inRequest     - BizRequest
	 * @param inOutResponse - BizResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void importGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		{
			//Extract out the fields
			CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
			// Only the first crud operation is read. Nothing happens when it carries no
			// GATE_CONFIGURATION_XML change.
			FieldChanges fcs = crud.getFieldChanges();
			if (fcs.getFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML) != null) {
				//Extract the xml
				String xmlConfiguration = (String) fcs.getFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML).getNewValue();
				//Insert the gate configuration xml using SnxXmlProcessor
				StringReader reader = new StringReader(xmlConfiguration);
				// The builder is set not to resolve external general or parameter entities and not
				// to load external DTDs, so parsing uses only the uploaded text.
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				org.jdom.Document roadConfigDoc = null;
				Element eGateConfiguration;
				try {
					roadConfigDoc = builder.build(reader);
					// Accepts either an snx root holding a gateConfiguration child, or a bare
					// gateConfiguration root. Any other root, or text that fails to parse, raises
					// GATE__INVALID_GATE_CONFIG_FILE.
					if ("snx".equals(roadConfigDoc.getRootElement().getName())) {
						eGateConfiguration = roadConfigDoc.getRootElement().getChild("gateConfiguration");
					} else {
						eGateConfiguration = roadConfigDoc.getRootElement();
						if (!"gateConfiguration".equals(eGateConfiguration.getName())) {
							throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null);
						}
					}
				} catch (JDOMException | IOException e) {
					throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null);
				}
				// The entry point for SNX processing
				SnxXmlProcessor snx = new SnxXmlProcessor();
				Object[] params = new Object[0];
				UserContext uc = ContextHelper.getThreadUserContext();
				Locale locale = uc.getUserLocale();
				// The element is processed with the thread user context and locale and no
				// parameters. Messages from the result go to the thread collector, so import
				// problems reach the client as messages instead of an exception.
				SnxResultBean snxResult = snx.processChunkForJms(eGateConfiguration, params, uc, locale);
				ArgoUtils.appendMessagesToCollector(snxResult.getMc().getMessages());
			}
		}
	}

	/**
	 * Builds and returns the Export XML for the Gate Configuration based on the export format.
	 *
	 * @param inRequest     - BizRequest
	 * @param inOutResponse - BizResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void exportGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Three guards all raise GATE__SELECT_GATE_CONFIG_NODE: no TYPE_GKEY, an entity name other
		// than GateConfiguration, or a gkey with no GateConfiguration behind it.
		if (inRequest.getParameterValue(RoadField.TYPE_GKEY.getFieldId()) != null) {
			String entityName = (String) inRequest.getParameterValue(FrameworkBizMetafield.ENTITY_NAME.getFieldId());
			if ("GateConfiguration".equals(entityName)) {
				//Extract out the fields
				CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
				FieldChanges fcs = crud.getFieldChanges();
				// EXPORT_FORMAT SNX keeps the snx wrapper. Any other value, or none, exports only
				// the gateConfiguration element. These are the two shapes importGateConfiguration
				// accepts.
				MetafieldId mfidExportFormat = MetafieldIdFactory.valueOf("EXPORT_FORMAT");
				String exportFormat = null;
				if (fcs != null && fcs.hasFieldChange(mfidExportFormat)) {
					exportFormat = (String) fcs.getFieldChange(mfidExportFormat).getNewValue();
				}
				Serializable gkey = inRequest.getParameterValue(RoadField.TYPE_GKEY.getFieldId());
				GateConfiguration gateConfig = GateConfiguration.class.cast(HibernateApi.getInstance().get(GateConfiguration.class, gkey));
				if (gateConfig != null) {
					Serializable[] pks = new Serializable[1];
					pks[0] = gkey;
					Element eSnx = SnxUtil.getSnxExport(entityName, pks);
					eSnx.setName("snx");
					Element eRoot;
					if ("SNX".equals(exportFormat)) {
						eRoot = eSnx;
					} else {
						Element eGateConfiguration = eSnx.getChild("gateConfiguration");
						// The element is detached because a JDOM element that still has a parent
						// cannot become the root of a new Document.
						eGateConfiguration.detach();
						eRoot = eGateConfiguration;
					}
					org.jdom.Document dSnx = new org.jdom.Document(eRoot);
					ValueObject vao = new ValueObject("GateConfiguration");
					// The document is serialised by XmlUtil.toString with true and returned as a
					// string in GATE_CONFIGURATION_XML.
					vao.setFieldValue(RoadBizMetafield.GATE_CONFIGURATION_XML, XmlUtil.toString(dSnx, true));
					inOutResponse.setResult(vao);
				} else {
					throw BizViolation.create(RoadPropertyKeys.GATE__SELECT_GATE_CONFIG_NODE, null);
				}
			} else {
				throw BizViolation.create(RoadPropertyKeys.GATE__SELECT_GATE_CONFIG_NODE, null);
			}
		} else {
			throw BizViolation.create(RoadPropertyKeys.GATE__SELECT_GATE_CONFIG_NODE, null);
		}
	}

	/**
	 * Creates a TruckVisitDetails and runs its pre-stage and validation tasks.
	 * Returns the gkey through crudresults to the simpleui.
	 *
	 * @param inRequest
	 * @param inResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void createTruckVisit(BizRequest inRequest, BizResponse inResponse) throws BizViolation {
		// Only the first crud operation is used.
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());

		FieldChanges changes = crud.getFieldChanges();

		RoadBizUtil.getFieldChangeLongValue(changes, ArgoField.CVD_GKEY);
		// Any CVD_GKEY change is removed before the changes are handed to createTruckVisit below.
		changes.removeFieldChange(ArgoField.CVD_GKEY);

		String truckLicNbr = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		String driverLicNbr = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_DRIVER_LICENSE_NBR);
		String batNbr = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_BAT_NBR);
		String driverCardId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_DRIVER_CARD_ID);
		String truckId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_TRUCK_ID);
		// Without a truck id, TVDTLS_TRUCKING_ID is tried. A numeric value is taken as a Truck
		// gkey and replaced by that truck's id, and an unknown gkey leaves truckId null. A
		// non-numeric value is used as the truck id itself. Example: 1234 with truck 1234 whose id
		// is T9 gives T9; ABC gives ABC.
		if (truckId == null) {
			String truckGkeyAsString = RoadBizUtil.getFieldChangeStringValue(changes, RoadBizMetafield.TVDTLS_TRUCKING_ID);
			if (truckGkeyAsString != null) {
				try {
					Long truckGkey = Long.parseLong(truckGkeyAsString);
					Truck truck = (Truck) HibernateApi.getInstance().get(Truck.class, truckGkey);
					if (truck != null) {
						truckId = truck.getTruckId();
					}
				} catch (NumberFormatException e) {
					// the value is not a truck gkey, so take it as the truck id itself
					truckId = truckGkeyAsString;
				}
			}
		}
		String truckTagId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_TRUCK_AEI_TAG_ID);
		String trkcId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_TRUCKING_CO_ID);
		Long trkcGkey = RoadBizUtil.getFieldChangeLongValue(changes, RoadField.TVDTLS_TRK_COMPANY);
		Long gosTvKey = RoadBizUtil.getFieldChangeLongValue(changes, RoadField.TVDTLS_GOS_TV_KEY);
		String stageId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_NEXT_STAGE_ID);
		//fall back to the request parameter when the change set has no next stage id
		if (stageId == null) {
			stageId = inRequest.getParameterStringValue(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId());
		}
		String laneId = null;
		// The entry lane arrives as a gkey. Only its lane id is passed to the manager, and an
		// unknown gkey gives a null lane id.
		Serializable laneGkey = changes.getFieldChange(RoadField.TVDTLS_ENTRY_LANE) != null ? (Serializable) changes.getFieldChange(RoadField.TVDTLS_ENTRY_LANE).getNewValue() : null;
		if (laneGkey != null) {
			GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
			if (lane != null) {
				laneId = lane.getLaneId();
			}
		}
		List<Serializable> extensionData = null;
		GateClientTypeEnum clientType = GateClientTypeEnum.CLERK;
		RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
		// The whole change set is passed as well, minus CVD_GKEY, so fields without a named
		// argument still reach the manager.
		TruckVisitDetails tvdtls = roadMgr.createTruckVisit(gateId, stageId, null, laneId, null, truckId,
				truckTagId, truckLicNbr, trkcId, trkcGkey, driverCardId, driverLicNbr, gosTvKey, batNbr, crud.getFieldChanges(), clientType, extensionData);
		boolean preRequisitesOk = true;
		boolean validationTasksOk = true;
		// Pre-stage tasks run first, and validation tasks run only if they succeed, so a failed
		// prerequisite never reaches validation.
		TransactionAndVisitHolder wfCtxPreStage = roadMgr.submitVisitTasks(tvdtls, tvdtls.getTvdtlsGate(), stageId,
				null, null, null, false, clientType, GateTaskTimingEnum.PRE_STAGE, extensionData);
		preRequisitesOk = wfCtxPreStage.isOk();
		// Messages are copied from the thread collector into a new collector set as a response
		// attribute, so the client can tell prerequisite failures from validation failures. The
		// visit is created and its key returned even when either step fails.
		MessageCollector preReqMc = MessageCollectorFactory.createMessageCollector();
		if (!preRequisitesOk) {
			MessageCollectorUtils.appendMessages(preReqMc, RoadBizUtil.getMessageCollector());
			inResponse.setAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId(), preReqMc);
		}
		if (preRequisitesOk) {
			TransactionAndVisitHolder wfCtxValidation = roadMgr.submitVisitTasks(tvdtls, tvdtls.getTvdtlsGate(), stageId,
					null, null, null, false, clientType, GateTaskTimingEnum.VALIDATION, extensionData);
			validationTasksOk = wfCtxValidation.isOk();
			if (!validationTasksOk) {
				MessageCollector validationMc = MessageCollectorFactory.createMessageCollector();
				MessageCollectorUtils.appendMessages(validationMc, RoadBizUtil.getMessageCollector());
				inResponse.setAttribute(RoadBizMetafield.VALIDATION_MESSAGE_COLLECTOR.getFieldId(), validationMc);
			}
		}

		CrudResult cr = new CrudResult();
		cr.registerNewInstanceKey(tvdtls.getPrimaryKey());
		inResponse.addCrudResult(cr);
	}

	/**
	 * This method is used to return the damage items of an equipment damage record.
	 *
	 * @param inRequest
	 * @param inOutResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void getTransactionEqDamage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Returns a one-element query result holding an array with one value object per damage
		// item, with the same fields as getDmgItemVao. When there are no items, the single element
		// is null instead of an array. The damages record must exist.
		Long dmgsgkey = (Long) inRequest.getParameterValue(com.talbero.inventory.InventoryField.DMGS_GKEY.toString());
		UnitEquipDamages dmgs = UnitEquipDamages.class.cast(HibernateApi.getInstance().load(UnitEquipDamages.class, dmgsgkey));
		List result = new ArrayList();
		ValueHolder[] valueHolder = null;
		if (dmgs.getDmgsItems() != null && !dmgs.getDmgsItems().isEmpty()) {
			int i = 0;
			valueHolder = new ValueHolder[dmgs.getDmgsItems().size()];
			for (Iterator it = dmgs.getDamageItemsIterator(); it.hasNext(); ) {
				UnitEquipDamageItem dmgitem = UnitEquipDamageItem.class.cast(it.next());
				ValueObject vao = dmgitem.getValueObject();
				vao.setFieldValue(InventoryField.DMGITEM_TYPE, dmgitem.getDmgitemType().getEqdmgtypId());
				vao.setFieldValue(UnitField.DMGITEM_TYPE_DESC, dmgitem.getDmgitemType().getEqdmgtypDescription());
				vao.setFieldValue(InventoryField.DMGITEM_COMPONENT, dmgitem.getDmgitemComponent().getEqcmpId());
				vao.setFieldValue(UnitField.DMGITEM_CMP_DESC, dmgitem.getDmgitemComponent().getEqcmpDescription());
				vao.setFieldValue(InventoryField.DMGITEM_DESCRIPTION, dmgitem.getDmgitemDescription());
				vao.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, dmgitem.getDmgitemType().getEqdmgtypGkey());
				vao.setFieldValue(ArgoRefField.EQCMP_GKEY, dmgitem.getDmgitemComponent().getEqcmpGkey());
				vao.setFieldValue(InventoryField.DMGITEM_LENGTH, dmgitem.getDmgitemLength());
				vao.setFieldValue(InventoryField.DMGITEM_WIDTH, dmgitem.getDmgitemWidth());
				vao.setFieldValue(InventoryField.DMGITEM_DEPTH, dmgitem.getDmgitemDepth());
				vao.setFieldValue(InventoryField.DMGITEM_LOCATION, dmgitem.getDmgitemLocation());
				vao.setFieldValue(InventoryField.DMGITEM_REPAIRED, dmgitem.getDmgitemRepaired());
				vao.setFieldValue(InventoryField.DMGITEM_REPORTED, dmgitem.getDmgitemReported());
				valueHolder[i] = vao;
				i++;
			}
		}
		result.add(valueHolder);
		inOutResponse.setQueryResult(new QueryResultImpl(result));
	}

	/**
	 * This service is used to return existing Transaction level Bundle damage.
	 *
	 * @param inRequest
	 * @param inOutResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void getTranBundleDamage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// The damage source is chosen by the first key present: a damages gkey, then a transaction
		// bundle gkey, then a bundle number resolved to equipment and its active unit. With no
		// key, or nothing found, the query result is an empty list.
		List vaolst = new ArrayList();
		Long bundleGkey = (Long) inRequest.getParameterValue(RoadField.TRANBUNDLE_GKEY.toString());
		Long bundleDmgGkey = (Long) inRequest.getParameterValue(RoadField.TRANBUNDLE_DMG.toString());
		String bundleNbr = (String) inRequest.getParameterValue(RoadField.TRANBUNDLE_NBR.toString());
		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		UnitEquipDamages bndlDmgs;
		Unit slaveUnit = null;
		if (bundleDmgGkey != null) {
			bndlDmgs = UnitEquipDamages.hydrate(bundleDmgGkey);
			vaolst = RoadFacadeImpl.getDmgItemVao(bndlDmgs);
		} else if (bundleGkey != null) {
			TruckTransactionBundle bundle = TruckTransactionBundle.class.cast(HibernateApi.getInstance().load(TruckTransactionBundle.class, bundleGkey));
			UnitEquipDamages dmgs = bundle.getTranbundleDmg();
			vaolst = RoadFacadeImpl.getDmgItemVao(dmgs);
		} else if (bundleNbr != null) {
			Equipment eq = Equipment.findEquipment(bundleNbr);
			if (eq != null) {
				slaveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),
						eq);
				if (slaveUnit != null) {
					// slaveUnit.getDamages(eq) picks the damages recorded for this piece of
					// equipment on the unit.
					bndlDmgs = slaveUnit.getDamages(eq);
					vaolst = RoadFacadeImpl.getDmgItemVao(bndlDmgs);
				}
			}
		}
		inOutResponse.setQueryResult(new QueryResultImpl(vaolst));
	}

	/**
	 * This service provides the Bundle for inspected Damage
	 *
	 * @param inRequest The BizRequest Object
	 * @param inOutResponse BizResponse Object
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	public void getInspBundleDamage(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Returns, as a one-item list, the Bundle that owns the given damages record, found
		// through the record's owner entity gkey. Without BNDL_DMG the list is empty.
		Bundle bundle;
		ValueObject bundleVao;
		Long bundleDmgGkey = (Long) inRequest.getParameterValue(RoadField.BNDL_DMG.toString());
		List<ValueObject> bndlDamageVao = new ArrayList<ValueObject>();
		UnitEquipDamages bndlDmgs;
		if (bundleDmgGkey != null) {
			bndlDmgs = UnitEquipDamages.hydrate(bundleDmgGkey);
			bundle = Bundle.hydrate(bndlDmgs.getDmgsOwnerEntityGkey());
			bundleVao = bundle.getValueObject();
			bndlDamageVao.add(bundleVao);
		}
		inOutResponse.setQueryResult(new QueryResultImpl(bndlDamageVao));
	}

	/**
	 * This service is used to return appointment gkey
	 *
	 * @param inRequest     - BizRequest Object
	 * @param inOutResponse - BizResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void getGateAppointmentByNbrOrCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// The appointment lookup falls through three keys: appointment number, then container
		// number, then assigned container number, each tried only if the one before found nothing.
		// The result object is always set and holds GAPPT_GKEY only on a match. A non-numeric
		// appointment number throws NumberFormatException from parseLong.
		String apptNbr = (String) inRequest.getParameterValue(RoadField.TRAN_APPOINTMENT_NBR.toString());
		String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.toString());
		String ctrNbrAssigned = (String)
				inRequest.getParameterValue(RoadField.TRAN_CTR_NBR_ASSIGNED.toString());
		GateAppointment gappt = null;
		if (StringUtils.isNotBlank(apptNbr)) {
			gappt = GateAppointment.findGateAppointment(Long.valueOf(Long.parseLong(apptNbr)));
		}
		if (gappt == null && StringUtils.isNotBlank(ctrNbr)) {
			gappt = GateAppointment.findGateAppointmentByCtrNbr(ctrNbr);
		}
		if (gappt == null && StringUtils.isNotBlank(ctrNbrAssigned)) {
			gappt = GateAppointment.findGateAppointmentByCtrNbr(ctrNbrAssigned);
		}
		ValueObject apptTypeVao = new ValueObject("GateAppointment");
		if (gappt != null) {
			apptTypeVao.setFieldValue(RoadApptsField.GAPPT_GKEY.getFieldId(), gappt.getGapptGkey());
		}
		inOutResponse.setResult(apptTypeVao);
	}

	// invoke the custom container validation groovy, if one is installed
	@Override
	public void invokeContainerValidationGroovy(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		// Runs validateContainer of the installed GateInspCtrValidateCustomGroovyImpl with the
		// full container id. A BizViolation from the script is appended to the thread collector
		// instead of being thrown, so validation failures show as messages. A missing script is
		// only logged as a warning.
		String ctrNbr = (String) inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
		String groovyClass = "GateInspCtrValidateCustomGroovyImpl";
		String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			try {
				CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{String.class},
						new Object[]{ctrNbr}, groovyClass, "validateContainer");
			} catch (BizViolation bv) {
				RoadBizUtil.getMessageCollector().appendMessage(bv);
			}
		} else {
			LOGGER.warn("Could not find groovy class " + groovyClass);
		}
	}

	/**
	 * This method is used to return the existing Transaction Bundle.
	 *
	 * @param inRequest
	 * @param inOutResponse
	 * @throws com.talbero.framework.util.BizViolation
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void getTransactionBundledEquipment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Copying the bundles into a TreeSet orders them by their natural ordering, so
		// TruckTransactionBundle must be Comparable. The transaction must exist.
		Long trangkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
		TruckTransaction tran = TruckTransaction.class.cast(HibernateApi.getInstance().load(TruckTransaction.class, trangkey));
		List vaolst = new ArrayList();
		if (tran.getTranBundle() != null) {
			Set<TruckTransactionBundle> tranBundle = new TreeSet<TruckTransactionBundle>(tran.getTranBundle());
			for (Iterator it = tranBundle.iterator(); it.hasNext(); ) {
				TruckTransactionBundle tranbndle = TruckTransactionBundle.class.cast(it.next());
				ValueObject vao = tranbndle.getValueObject();
				// Equipment type gkey and id and the damage list are added only to bundles that
				// have an equipment type; others are returned with their own value object.
				if (tranbndle.getTranbundleEquipType() != null) {
					vao.setFieldValue(ArgoRefField.EQTYP_GKEY, tranbndle.getTranbundleEquipType().getEqtypGkey());
					vao.setFieldValue(RoadField.TRANBUNDLE_EQUIP_TYPE, tranbndle.getTranbundleEquipType().getEqtypId());
					vao.setFieldValue(RoadBizMetafield.TRAN_BUNDLE_DAMAGE_VAO, RoadFacadeImpl.getDmgItemVao(tranbndle.getTranbundleDmg()));
				}
				vaolst.add(vao);
			}
		}
		inOutResponse.setQueryResult(new QueryResultImpl(vaolst));
	}

    /**
     * {@inheritDoc}
     */

    @Override
    @SuppressWarnings({"unchecked"})
    public void getTransactionExpectedHazards(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Returns the hazard item value holders of the hazards record as a flat list. An unknown
        // key gives an empty list.
        Long hzrdgkey = (Long) inRequest.getParameterValue(InventoryField.HZRD_GKEY.toString());
        Hazards hzrd = (Hazards) HibernateApi.getInstance().load(Hazards.class, hzrdgkey);
        List vaolst = new ArrayList<ValueObject>();
        if (hzrd != null) {
            ValueHolder[] hzrditemvao = hzrd.getHazardsHazItemsVao();
            vaolst.addAll(Arrays.asList(hzrditemvao));
        }
        inOutResponse.setQueryResult(new QueryResultImpl(vaolst));
    }

    @Override
    public void getTransactionByApptNbr(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {

        // Builds a comma-separated list of the numbers of active or complete transactions for the
        // appointment. Example: transactions 101 and 205 give 101, 205, and none gives ?. The
        // StringBuilder itself is stored in TRAN_NBR. A null appointment number leaves the
        // response empty.
        Long apptNbr = (Long) inRequest.getParameterValue(RoadField.TRAN_APPOINTMENT_NBR.getFieldId());

        if (apptNbr == null) {
            return;
        }
        StringBuilder tranNbrs = null;
        List<TruckTransaction> transactions = TruckTransaction.findTransactionsByAppointmentNbr(String.valueOf(apptNbr),
                TruckTransaction.ACTIVE_COMPLETE_STATUSES);

        if (transactions.isEmpty()) {
            tranNbrs = new StringBuilder("?");
        } else {
            for (TruckTransaction tran : transactions) {
                if (tranNbrs == null) {
                    tranNbrs = new StringBuilder(String.valueOf(tran.getTranNbr()));
                } else {
                    tranNbrs.append(", ").append(String.valueOf(tran.getTranNbr()));
                }
            }
        }

        ValueObject vao = new ValueObject("TruckTransaction");
        vao.setFieldValue(RoadField.TRAN_NBR, tranNbrs);
        inOutResponse.setResult(vao);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public void getTransactionPlacards(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Returns a one-element query result holding an array with one value object per placard:
        // text, explanation, minimum weight and gkeys. With no placards the list is empty. The
        // transaction must exist.
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
        TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(
                TruckTransaction.class, tranGkey);
        List vaos = new ArrayList<ValueObject>();
        if (tran.getTranPlacards() != null && !tran.getTranPlacards().isEmpty()) {
            ValueHolder[] placardVao = new ValueHolder[tran.getTranPlacards().size()];
            int i = 0;

            for (TransactionPlacard tranPlacard : (Set<TransactionPlacard>) tran.getTranPlacards()) {
                ValueObject vao = tranPlacard.getValueObject();
                vao.setFieldValue(RoadField.TRANPLACARD_GKEY, tranPlacard.getTranplacardGkey());
                vao.setFieldValue(InventoryField.PLACARD_TEXT, tranPlacard.getTranplacardPlacard().getPlacardText());
                vao.setFieldValue(InventoryField.PLACARD_FURTHER_EXPLANATION, tranPlacard.getTranplacardPlacard().getPlacardFurtherExplanation());
                vao.setFieldValue(InventoryField.PLACARD_MIN_WT_KG, tranPlacard.getTranplacardPlacard().getPlacardMinWtKg());
                vao.setFieldValue(RoadField.TRANPLACARD_PLACARD, tranPlacard.getTranplacardPlacard().getPlacardText());
                vao.setFieldValue(InventoryField.PLACARD_GKEY, tranPlacard.getTranplacardPlacard().getPlacardGkey());
                placardVao[i++] = vao;
            }
            vaos.add(placardVao);
        }
        inOutResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    @Override
    public void getTransactionCargoDamages(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
        if (tranGkey != null) {
            TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(
                    TruckTransaction.class, tranGkey);

            List<ValueObject> vaos = new ArrayList<ValueObject>();
            if (tran != null) {
                if (tran.getTranCrgDmg() != null) {
                    for (CargoDamage tranCrgDmg : (Set<CargoDamage>) tran.getTranCrgDmg()) {
                        ValueObject vao = tranCrgDmg.getValueObject();
                        vao.setFieldValue(InventoryCargoField.CRGDMG_DMGS, tranCrgDmg.getCrgdmgDmgs());
                        vao.setFieldValue(CargoCompoundField.CRGDMG_DMGS_GKEY, tranCrgDmg.getCrgdmgDmgs().getCrgdmgtypGkey());
                        vao.setFieldValue(CargoCompoundField.CRGDMG_DMGS_ID, tranCrgDmg.getCrgdmgDmgs().getCrgdmgtypId());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_SEVERITY, tranCrgDmg.getCrgdmgSeverity());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_REPORTED, tranCrgDmg.getCrgdmgReported());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_REPAIRED, tranCrgDmg.getCrgdmgRepaired());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_DESCRIPTION, tranCrgDmg.getCrgdmgDescription());
                        vao.setFieldValue(InventoryCargoField.CRGDMG_QUANTITY, tranCrgDmg.getCrgdmgQuantity());
                        vaos.add(vao);
                    }
                }
            }

            inOutResponse.setQueryResult(new QueryResultImpl(vaos));
        }
    }

    @Override
    public void assignTrucks(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Gate ids arrive as a String array in the GATE_ID change and the stage id in
        // TRAN_STAGE_ID. The lane manager assigns trucks across those gates, and the value objects
        // it returns form the query result.
        FieldChanges fcs = getFieldChanges(inRequest);

        String[] gateIds = (String[]) fcs.getFieldChange(RoadField.GATE_ID).getNewValue();

        Gate[] gates = new Gate[gateIds.length];
        for (int i = 0; i < gateIds.length; i++) {
            gates[i] = Gate.findGateById(gateIds[i]);
        }
        String stageId = (String) fcs.getFieldChange(RoadField.TRAN_STAGE_ID).getNewValue();

        LaneManager laneMgr = (LaneManager) Roastery.getBean("laneManager");
        List<ValueObject> tvsAssigned = laneMgr.assignTrucks(gates, stageId);

        inOutResponse.setQueryResult(new QueryResultImpl(tvsAssigned));
    }

    /**
     * Finds the unit for a container number and sub type and returns its value object, enriched
     * with routing, goods, reefer, damage, order, seal and flex data for filling a transaction
     * form. An unknown container, or no unit found, leaves the response empty.
     */
    public void populateUnitByCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
        TranSubTypeEnum subType = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());
        Boolean isDelivery = TransactionTypeUtil.isDelivery(subType);
        Boolean isReceival = TransactionTypeUtil.isReceival(subType);
        Equipment eq = Equipment.findEquipment(ctrNbr);
        if (eq == null) {
            return;
        }

        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

        Unit unit = null;
        // Deliveries look up the active unit. RI also tries the active unit first. Other sub
        // types, and RI with no active unit, fall back to a preadvised visit at this facility. The
        // category filter is passed only when the expected category is THROUGH; otherwise null is
        // passed.
        if (Boolean.TRUE.equals(isDelivery)) {
            unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
        } else {
            // For an RI transaction, an active unit is looked up first, as for a delivery
            if (TranSubTypeEnum.RI.equals(subType)) {
                unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            }
            if (unit == null) {
                UnitCategoryEnum category = TransactionTypeUtil.getExpectedUnitCategory(subType);
                category = UnitCategoryEnum.THROUGH.equals(category) ? category : null;
                UnitFacilityVisit ufvPreadvised = unitFinder.findPreadvisedUnitByCategory(
                        ContextHelper.getThreadFacility(), eq, category);
                if (ufvPreadvised != null) {
                    unit = ufvPreadvised.getUfvUnit();
                }
            }
        }

        if (unit != null) {
            ValueObject unitvao = unit.getValueObject();
            UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();
            //Get Freight Kind of the unit from the latest source
            DataSourceEnum source = PropertySource.findDataSourceForProperty(unit, PropertyGroupEnum.FREIGHT_KIND);
            if (DataSourceEnum.EDI_RELS.equals(source)) {
                // This is a case where the data source was EDI RELS.
                // UNLOAD THE FREIGHT KIND VALUE
                unitvao.unsetFieldValue(UnitField.UNIT_FREIGHT_KIND);
            }
            if (eq.getEquipmentOperator() != null) {
                unitvao.setFieldValue(RoadField.TRAN_CTR_OPERATOR, eq.getEquipmentOperator().getBzuGkey());
            }
            // Routing points and carriers are read from getCopyOfRouting. Each one is sent as a
            // gkey only when set.
            Routing routing = unit.getCopyOfRouting();
            if (routing.getRtgPOL() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_POL, routing.getRtgPOL().getPointGkey());
            }
            if (routing.getRtgPOD1() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_POD1, routing.getRtgPOD1().getPointGkey());
            }
            if (routing.getRtgPOD2() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_POD2, routing.getRtgPOD2().getPointGkey());
            }
            if (routing.getRtgOPT1() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_OPT1, routing.getRtgOPT1().getPointGkey());
            }
            if (routing.getRtgDeclaredCv() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_DECLARED_OB_CV, routing.getRtgDeclaredCv().getCvGkey());
            }
            if (routing.getRtgTruckingCompany() != null) {
                unitvao.setFieldValue(UnitField.UNIT_RTG_TRUCKING_COMPANY, routing.getRtgTruckingCompany().getBzuGkey());
            }
            if (unit.getUnitDeclaredIbCv() != null) {
                unitvao.setFieldValue(UnitField.UNIT_DECLARED_IB_CV, unit.getUnitDeclaredIbCv().getCvGkey());
            }
            if (unit.getUnitSpecialStow() != null) {
                unitvao.setFieldValue(UnitField.UNIT_SPECIAL_STOW, unit.getUnitSpecialStow().getStwId());
            }
            if (unit.getUnitSpecialStow2() != null) {
                unitvao.setFieldValue(UnitField.UNIT_SPECIAL_STOW2, unit.getUnitSpecialStow2().getStwId());
            }
            if (unit.getUnitSpecialStow3() != null) {
                unitvao.setFieldValue(UnitField.UNIT_SPECIAL_STOW3, unit.getUnitSpecialStow3().getStwId());
            }
            GoodsBase gds = unit.getUnitGoods();
            if (gds != null) {
                if (gds.getGdsCommodity() != null && LifeCycleStateEnum.ACTIVE.equals(
                        gds.getGdsCommodity().getLifeCycleState())) {
                    unitvao.setFieldValue(UnitField.UNIT_CMDY_ID, gds.getGdsCommodity().getCmdyId());
                }
                if (gds.getGdsDestination() != null) {
                    unitvao.setFieldValue(UnitField.GDS_DESTINATION, gds.getGdsDestination());
                }
                if (gds.getGdsOrigin() != null) {
                    unitvao.setFieldValue(UnitField.GDS_ORIGIN, gds.getGdsOrigin());
                }
                if (gds.getConsigneeAsString() != null) {
                    unitvao.setFieldValue(UnitField.GDS_CONSIGNEE_AS_STRING, gds.getConsigneeAsString());
                }
                if (gds.getShipperAsString() != null) {
                    unitvao.setFieldValue(UnitField.UNIT_GDS_SHIPPER_AS_STRING, gds.getShipperAsString());
                }
                if (gds.getGdsShipperBzu() != null) {
                    unitvao.setFieldValue(UnitField.GDS_SHIPPER_BZU, gds.getGdsShipperBzu().getBzuGkey());
                }
                if (gds.getGdsConsigneeBzu() != null) {
                    unitvao.setFieldValue(UnitField.GDS_CONSIGNEE_BZU, gds.getGdsConsigneeBzu().getBzuGkey());
                }
                // A BL number on the goods fills the import release number and the active facility
                // visit gkey, unless the value object already holds them.
                if (gds.getGdsBlNbr() != null) {
                    if (ufvActive != null) {
                        unitvao.setFieldIfNotPresent(UnitField.UNIT_ACTIVE_UFV, ufvActive.getUfvGkey());
                    }
                    unitvao.setFieldIfNotPresent(RoadField.TRAN_IMPORT_RELEASE_NBR, gds.getGdsBlNbr());
                }

                ReeferRqmnts rqmnts = gds.getGdsReeferRqmnts();
                if (rqmnts != null) {
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_CO2_PCT, rqmnts.getRfreqCO2Pct());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_O2_PCT, rqmnts.getRfreqO2Pct());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_HUMIDITY_PCT, rqmnts.getRfreqHumidityPct());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_TEMP_SET_POINT_C, rqmnts.getRfreqTempRequiredC());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED, rqmnts.getRfreqVentRequired());
                    unitvao.setFieldIfNotPresent(UnitField.UNIT_GDS_RFREQ_VENT_UNIT, rqmnts.getRfreqVentUnit());
                }
                UnitEquipDamages eqDamages = null;
                if (unit.getUnitPrimaryUe() != null) {
                    eqDamages = unit.getUnitPrimaryUe().getUeDamages();
                }
                // Deliveries get the equipment's current damages. Receivals get them only when the
                // container has no recent inspection, and they also get the departure order number
                // and gkey.
                if (isDelivery != null && isDelivery && eqDamages != null) {
                    unitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_DAMAGE_VAO, eqDamages.getDmgsDamageItemsVao());
                }
                if (isReceival != null && isReceival) {
                    RoadInspection inspection = RoadInspection.findRecentInspection(ctrNbr, null);
                    if (inspection == null && eqDamages != null) {
                        unitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_DAMAGE_VAO, eqDamages.getDmgsDamageItemsVao());
                    }
                    if (unit.getDepartureOrder() != null) {
                        unitvao.setFieldIfNotPresent(RoadField.TRAN_EQO_NBR, unit.getDepartureOrder().getEqboNbr());
                        unitvao.setFieldIfNotPresent(RoadField.TRAN_EQO, unit.getDepartureOrder().getEqboGkey());
                        unitvao.setFieldIfNotPresent(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, unit.getDepartureOrder().getEqboGkey());
                    }
                }
            }
            if (unit.getDepartureOrder() != null && unit.getUeDepartureOrderItem() != null) {
                unitvao.setFieldValue(RoadField.TRAN_EQO_ITEM, unit.getUeDepartureOrderItem().getPrimaryKey());
            }
            if (unit.getUnitIsBundle()) {
                unitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_BNDLE_VAO, RoadManagerUtil.getUnitBundleVao(ctrNbr));
            }

            unitvao.setFieldIfNotPresent(InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO, unit.getHazardsHazItemsVao());
            if (eq.getEqCscExpiration() != null) {
                unitvao.setFieldValue(ArgoRefField.EQ_CSC_EXPIRATION, eq.getEqCscExpiration());
            }
            if (unit.getUnitPrimaryUe().getUeMnrStatus() != null) {
                unitvao.setFieldValue(InventoryField.UE_MNR_STATUS, unit.getUnitPrimaryUe().getUeMnrStatus().getMnrstatId());
            }
            if (unit.getUnitPrimaryUe().getUeConditionID() != null) {
                unitvao.setFieldValue(InventoryField.UE_CONDITION_I_D, unit.getUnitPrimaryUe().getUeConditionID().getEqcondId());
            }
            if (unit.getUnitLineOperator() != null) {
                unitvao.setFieldValue(UnitField.UNIT_LINE_OPERATOR, unit.getUnitLineOperator().getBzuId());
            }

            if (eq.getEqEquipType() != null) {
                unitvao.setFieldValue(ArgoRefField.EQTYP_ID, eq.getEqEquipType().getEqtypId());
                unitvao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }
            unitvao.setFieldValue(UnitField.UNIT_CATEGORY, unit.getUnitCategory());

            // Last known position, ufv flex fields and other facility visit data come from the
            // active facility visit, when there is one.
            if (ufvActive != null) {
                unitvao.setFieldValue(RoadCompoundField.TRAN_UNIT_LAST_KNOWN_POSITION,
                        ufvActive.getUfvLastKnownPosition().getPosName());
            }
            UnitEquipment unitEquip = unit.getUnitPrimaryUe();
            if (unitEquip != null) {
                // An equipment state with no grade sets TRAN_EQ_GRADE to null explicitly, clearing
                // any grade in the value object.
                EquipmentState unitEquipState = unitEquip.getUeEquipmentState();
                if (unitEquipState != null) {
                    EquipGrade eqGrade = unitEquipState.getEqsGradeID();
                    if (eqGrade != null) {
                        unitvao.setFieldValue(RoadField.TRAN_EQ_GRADE, eqGrade.getEqgrdGkey());
                    } else {
                        unitvao.setFieldValue(RoadField.TRAN_EQ_GRADE, null);
                    }
                }
            }
            Container ctr = Container.resolveCtrFromEq(unit.getPrimaryEq());
            if (ctr != null) {
                unitvao.setFieldValue(RoadField.TRAN_TANK_RAILS, ctr.getEqTankRails());
            }

            String unitIdoId = null;
            ImportDeliveryOrder unitIdo = unit.getUnitImportDeliveryOrder();
            if (unitIdo != null) {
                unitIdoId = unitIdo.getIdoId();
            }
            // TRAN_IDO_ID is always set, to null when the unit has no import delivery order.
            unitvao.setFieldValue(RoadField.TRAN_IDO_ID, unitIdoId);

            if (ufvActive != null) {
                copyUfvFlexFieldsToUnitVao(unitvao, ufvActive);
            }

            if (unit.getUnitAcryId() != null) {
                unitvao.setFieldValue(RoadField.TRAN_CTR_ACC_NBR, unit.getUnitAcryId());
            }

            // Seal numbers use setFieldIfNotPresent, so they do not replace seal values already in
            // the value object.
            if (unit.getUnitSealNbr1() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR1, unit.getUnitSealNbr1());
            }
            if (unit.getUnitSealNbr2() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR2, unit.getUnitSealNbr2());
            }
            if (unit.getUnitSealNbr3() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR3, unit.getUnitSealNbr3());
            }
            if (unit.getUnitSealNbr4() != null) {
                unitvao.setFieldIfNotPresent(RoadField.TRAN_SEAL_NBR4, unit.getUnitSealNbr4());
            }
            if (unit.getUnitAgent1() != null) {
                unitvao.setFieldValue(UnitField.UNIT_AGENT1, unit.getUnitAgent1().getBzuGkey());
            }
            inOutResponse.setResult(unitvao);
        }
    }

	/**
	 * Autopopulate: looks up truck visits, equipment and equipment orders selected by the
	 * "autoApiToCall" request parameter and fills the response.
	 * 
	 * @param inRequest - BizRequest
	 * @param inOutResponse - BizResponse
	 * @throws BizViolation - BizViolation
	 */
	@Override
	public void autoPopulate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
	    
	    // Dispatches on the autoApiToCall parameter. Each block compares it with a different name,
	    // so one call runs at most one block. The parameter must be present, since each test calls
	    // equals on it. The visit blocks log finder exceptions, return quietly when nothing is
	    // found, and end in validateActiveTv, which runs pre-stage tasks before returning the
	    // visit.
	    String stageId = (String)inRequest.getParameterValue("stageId");
        String gateId = (String)inRequest.getParameterValue("gateId");
        
        ////////////////////////////
        // Get Tv with truck license
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findByTruckLicNbr")) {
            // findByTruckLicNbr and findActiveTVByTruckLicNbr below call the same finder, so both
            // names give the same lookup.
            String truckLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
            List tvs = null;
            try {
                tvs = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLic);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if(tvs == null || tvs.isEmpty()) {
                return;
            }
            
            // Only the first visit of the list is used.
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }
        
        /////////////////////////////
        // Get Tv with driver license
        ////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByDriverLicNbr")) {
            String driverLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId());
            List tvs = null;
            try {
                tvs = TruckVisitDetails.findTVActiveByDriver(driverLic);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            if(tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }

        /////////////////////////////
        // Get Tv with driver card id
        ////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByDriverCardId")) {
            String driverCardId = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
            List tvs = null;
            try {
                // A null driver card id skips the finder, so the method returns with nothing set.
                if (driverCardId != null) {
                    tvs = TruckVisitDetails.findTVActiveByDriverCardId(driverCardId);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if (tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }

        ////////////////////////////
        // Get Active Tv with truck id and trucking company
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByTrkIdAndTrkco")) {
            String trkId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_ID.getFieldId());
            Long trkco = (Long) inRequest.getParameterValue(RoadField.TVDTLS_TRK_COMPANY.getFieldId());
            TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTruckIdAndTruckingCompany(trkId, trkco, 1);
            
            if(tvdtls != null) {
               validateActiveTv(tvdtls, gateId, stageId, inRequest, inOutResponse); 
            }
            
        }        

        /////////////////////////////
        // Get Active Tv with truck license
        ////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByTruckLicNbr")) {
            String truckLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
            List tvs = null;
            try {
                tvs = TruckVisitDetails.findTVActiveByTruckLicenseNbr(truckLic);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            if(tvs == null || tvs.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvs, gateId, stageId, inRequest, inOutResponse);
        }        
        
        ////////////////////////////
        // Get Active Tv with AEITAGID
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByTagId")) {
            String tagId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId());
            List<TruckVisitDetails> tvisits = null;
            try {
                // Tag and BAT number lookups search only visits in the IN_PROGRESS status group.
                tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, tagId, TruckVisitStatusGroupEnum.IN_PROGRESS);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if(tvisits == null || tvisits.isEmpty()) {
                return;
            }
            
            validateActiveTv(tvisits, gateId, stageId, inRequest, inOutResponse);
        }
        
        ////////////////////////////
        // Get Tv with BATNBR
        ///////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findActiveTVByBATNbr")) {
            String batNbr = (String) inRequest.getParameterValue(RoadField.TVDTLS_BAT_NBR.getFieldId());
            List<TruckVisitDetails> tvisits = null;
            try {
                tvisits = TruckVisitDetails.findTruckVisitsByField(RoadField.TVDTLS_BAT_NBR, batNbr, TruckVisitStatusGroupEnum.IN_PROGRESS);
            } catch (Exception e) {
                LOGGER.error(e.getMessage());
            }
            
            if(tvisits == null || tvisits.isEmpty()) {
                return;
            }
            validateActiveTv(tvisits, gateId, stageId, inRequest, inOutResponse);
        }               

        ////////////////////////////////////////////////////////
        // 1) Lookup for preadvised units 2) EQBO from the unit's order item
        //////////////////////////////////////////////////////////
        if (inRequest.getParameterValue("autoApiToCall").equals("findEqoByCtrNbr")) {
           String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
           TranSubTypeEnum tranSubTypeEnum = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());
           UnitCategoryEnum category = TransactionTypeUtil.getExpectedUnitCategory(tranSubTypeEnum);
           
           Equipment eq = Equipment.findEquipment(ctrNbr);
           
           if (eq == null) {
               return;
           }

           UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
           
           /*
            * 1. for DM transactions, check if the unit is live, only from the same facility
            * 2. check if the unit is preadvised, only from the same facility
            * 3. if no unit at all at the gate facility, check if the unit is active in the complex
            */
           UnitFacilityVisit ufv = null;
           if(TranSubTypeEnum.DM.equals(tranSubTypeEnum)){
               ufv = unitFinder.findLiveUfv(ContextHelper.getThreadFacility(), eq, null, null, null);
           }
           if(ufv == null){
               ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq, category);    
           }
           
           Unit unit = null;
           if(ufv != null){
               unit = ufv.getUfvUnit();    
           } else {
               unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
           }
           
           if (unit != null) {
               
               // The departure order item is preferred, and the arrival order item is used only
               // when there is none. The unit must have primary equipment.
               EqBaseOrderItem eqboi = unit.getUnitPrimaryUe().getUeDepartureOrderItem();
               if(eqboi == null) {
                   eqboi = unit.getUnitPrimaryUe().getUeArrivalOrderItem();
               }
               
               EquipmentOrderItem eqoi = EquipmentOrderItem.resolveEqoiFromEqboi(eqboi);
               MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{InventoryField.EQBO_NBR,
                       InventoryField.EQBO_GKEY});
               
               EqBaseOrder eqboiOrder = eqoi == null ? null : eqoi.getEqboiOrder();
               ValueObject vao = eqboiOrder == null ? new ValueObject("dummy") : eqboiOrder.getValueObject(mfList);
               // Only when the item resolves to an order is the full equipment order reloaded and
               // returned through setEquipmentOrderResult, with the equipment passed for reefer
               // item matching.
               if(eqboiOrder != null) {
                   Long eqbo = eqboiOrder.getEqboGkey();
                   OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
                   EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey(eqbo);
                   
                   setEquipmentOrderResult(inOutResponse, eqo, eq);
             
               }
           }
        } 
        
     // get  ctr by number
        if (inRequest.getParameterValue("autoApiToCall").equals("findByCtrNbr")) {

            String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());

            Equipment eq = Equipment.findEquipment(ctrNbr);

            if (eq == null) {
                return;
            }

            // The equipment type field is overwritten with the type id, and the type gkey is
            // added. Operator and owner come from the equipment state for the thread's operator,
            // and each is added only when active.
            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoRefField.EQ_EQUIP_TYPE,
                    ArgoRefField.EQ_TARE_WEIGHT_KG, ArgoRefField.EQ_SAFE_WEIGHT_KG});
            ValueObject vao = eq.getValueObject(mfList);

            if (eq.getEqEquipType() != null) {
                vao.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eq.getEqEquipType().getEqtypId());
                vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }

            EquipmentState eqs = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
            
            if (eqs != null) {
                ScopedBizUnit ctrOperator = eqs.getEqsEqOperator();
                if (ctrOperator != null && LifeCycleStateEnum.ACTIVE.equals(ctrOperator.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, ctrOperator.getBzuGkey());
                }
                ScopedBizUnit ctrOwner = eqs.getEqsEqOwner();
                if (ctrOwner != null && LifeCycleStateEnum.ACTIVE.equals(ctrOwner.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, ctrOwner.getBzuGkey());
                }
            }

            inOutResponse.setResult(vao);
        }

        // get chassis by number
        if (inRequest.getParameterValue("autoApiToCall").equals("findByChsNbr")) {

            String chsNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR.getFieldId());

            Equipment eq = Equipment.findEquipment(chsNbr);

            if (eq == null) {
                return;
            }

            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoRefField.EQ_EQUIP_TYPE,
                    ArgoRefField.EQ_TARE_WEIGHT_KG, ArgoRefField.EQ_SAFE_WEIGHT_KG});
            ValueObject vao = eq.getValueObject(mfList);

            if (eq.getEqEquipType() != null) {
                vao.setFieldValue(ArgoRefField.EQ_EQUIP_TYPE, eq.getEqEquipType().getEqtypId());
                vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }

            EquipmentState eqs = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
            
            if (eqs != null) {
                ScopedBizUnit chsOperator = eqs.getEqsEqOperator();
                if (chsOperator != null && LifeCycleStateEnum.ACTIVE.equals(chsOperator.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, chsOperator.getBzuGkey());
                }
                ScopedBizUnit chsOwner = eqs.getEqsEqOwner();
                if (chsOwner != null && LifeCycleStateEnum.ACTIVE.equals(chsOwner.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OWNER, chsOwner.getBzuGkey());
                }
            }

            inOutResponse.setResult(vao);
        }

        // get assigned chassis by number
        if (inRequest.getParameterValue("autoApiToCall").equals("findByChsNbrAssigned")) {

            // Unlike findByChsNbr, the type id is not written over EQ_EQUIP_TYPE, and no weights
            // or owner are added; only the type gkey and an active operator.
            String chsNbrAssigned = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR_ASSIGNED.getFieldId());

            Equipment eq = Equipment.findEquipment(chsNbrAssigned);
            
            if (eq == null) {
                return;
            }

            MetafieldIdList mfList = new MetafieldIdList(new MetafieldId[]{ArgoRefField.EQ_EQUIP_TYPE});
            ValueObject vao = eq.getValueObject(mfList);

            if (eq.getEqEquipType() != null) {
                vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eq.getEqEquipType().getEqtypGkey());
            }

            EquipmentState eqs = EquipmentState.findEquipmentState(eq, ContextHelper.getThreadOperator());
            if (eqs != null) {
                ScopedBizUnit chsOperator = eqs.getEqsEqOperator();
                if (chsOperator != null && LifeCycleStateEnum.ACTIVE.equals(chsOperator.getBzuLifeCycleState())) {
                    vao.setFieldValue(ArgoBizMetafield.EQUIPMENT_OPERATOR, chsOperator.getBzuGkey());
                }
            }

            inOutResponse.setResult(vao);
        }
        
        // get Order by bookgkey
        if (inRequest.getParameterValue("autoApiToCall").equals("findByBkgGkey")) {

            // The order gkey is cast to Long. The container, when given, lets
            // setEquipmentOrderResult match a reefer item and pass the unit id to the carrier
            // visit search.
            Serializable eqoGkey = inRequest.getParameterValue(RoadField.TRAN_EQO.getFieldId());

            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
            EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey((Long)eqoGkey);

            String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
            Equipment eq = null;
            if (ctrNbr != null) {
                eq = Equipment.findEquipment(ctrNbr);
            }

            // getting vao and populate the vao with eqo related infos
            setEquipmentOrderResult(inOutResponse, eqo, eq);            
        }

        // get Order by both bookingNbr And Line
        if (inRequest.getParameterValue("autoApiToCall").equals("findByBkgNbrAndLine")) {

            String bkgNbr = (String) inRequest.getParameterValue(RoadField.TRAN_EQO_NBR.getFieldId());
            // The line id comes from TRAN_LINE_ID, else UNIT_LINE_OPERATOR. Without either, the
            // search is by number alone.
            String bzuId = (String) inRequest.getParameterValue(RoadField.TRAN_LINE_ID.toString());
            if(bzuId == null){
                 bzuId = (String) inRequest.getParameterValue(UnitField.UNIT_LINE_OPERATOR.toString());
            }
            List eqos;
            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");          
            
            if(bzuId == null) {
                eqos  = ordersFinder.findEquipmentOrderByNbr(bkgNbr);
            } else {
                ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(bzuId, BizRoleEnum.LINEOP);
                eqos = ordersFinder.findEquipmentOrderByNbrAndLine(bkgNbr, scopedBizUnit);
            }
            // A result is set only when exactly one order matches; zero or several matches leave
            // the response empty.
            if (eqos.size() ==1){  
                EquipmentOrder eqo = (EquipmentOrder)eqos.get(0);

                String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
                Equipment eq = null;
                if (ctrNbr != null) {
                    eq = Equipment.findEquipment(ctrNbr);
                }

                // getting vao and populate the vao with eqo related infos
                setEquipmentOrderResult(inOutResponse, eqo, eq);    
            }
        }

        // get Order by booking Nbr
        if (inRequest.getParameterValue("autoApiToCall").equals("findByBkgNbr")) {

            String bkgNbr = (String) inRequest.getParameterValue(RoadField.TRAN_EQO_NBR.getFieldId());

            OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
            List eqos = ordersFinder.findEquipmentOrderByNbr(bkgNbr);
            if (eqos.size() ==1){
                EquipmentOrder eqo = (EquipmentOrder)eqos.get(0);
                String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
                Equipment eq = null;
                if (ctrNbr != null) {
                    eq = Equipment.findEquipment(ctrNbr);
                }

                // getting vao and populate the vao with eqo related infos
                setEquipmentOrderResult(inOutResponse, eqo, eq);    
            }
        }        
        
        ////////////////////////////
        // Get TV By Tv GKEY
        ///////////////////////////
       if (inRequest.getParameterValue("autoApiToCall").equals("findTvByTvGkey")) {
           
           Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
           // findTVActiveByGkey is used, so a visit that is no longer active gives no result.
           TruckVisitDetails tv = TruckVisitDetails.findTVActiveByGkey(tvGkey);
           if(tv != null){
               populateTruckVisitDetailsVao(tv, inOutResponse);
               }
        } 
       
	}
	/**
	 * Sets the value object of the given equipment order as the response result. For bookings this also
	 * adds the reefer requirements of the matching order item and replaces the vessel visit with the next
	 * valid carrier visit.
	 *
	 * @param inOutResponse
	 * @param inEqo
	 * @param inEq
	 */

	private void setEquipmentOrderResult( final BizResponse inOutResponse,
										  final EquipmentOrder inEqo,
										  final Equipment inEq) {
		// A null order sets nothing on the response.
		if (inEqo == null) {
			return;
		}

		final EquipType eqType = inEq == null ? null : inEq.getEqEquipType();

		// Base fields for any equipment order. Bookings and rail orders add hold partials and
		// category below, and rail orders also list the train visit again.
		MetafieldIdList mfList = new MetafieldIdList(
				InventoryField.EQBO_NBR, InventoryField.EQBO_GKEY,
				OrdersField.EQO_POD1, OrdersField.EQO_POD2,
				OrdersField.EQO_POL,OrdersField.EQO_SHIPPER,
				OrdersField.EQO_CONSIGNEE, OrdersField.EQO_DESTINATION,
				OrdersField.EQO_ORIGIN, OrdersField.EQO_VESSEL_VISIT,
				OrdersField.EQO_NOTES, OrdersField.EQO_TRAIN_VISIT,
				OrdersField.EQO_POD_OPTIONAL
		);

		// Add secondary data
		ValueObject vao;
		// Both resolutions are tried. When both resolve, the booking branch wins for the value
		// object and for the hazard and carrier visit handling below.
		Booking bkg = Booking.resolveBkgFromEqo(inEqo);
		RailOrder ro = RailOrder.resolveRailOrderFromEqo(inEqo);
		if (bkg != null) {
			mfList.add(OrdersField.EQO_HOLD_PARTIALS);
			mfList.add(OrdersField.EQO_CATEGORY);
			vao = bkg.getValueObject(mfList);
		} else if (ro != null) {
			mfList.add(OrdersField.EQO_HOLD_PARTIALS);
			mfList.add(OrdersField.EQO_TRAIN_VISIT);
			mfList.add(OrdersField.EQO_CATEGORY);
			vao = ro.getValueObject(mfList);
		} else {
			vao = inEqo.getValueObject(mfList);
		}

		if (inEqo.getEqoShipper() != null) {
			vao.setFieldValue(OrdersBizMetafield.EQO_SHIPPER_AS_STRING, inEqo.getShipperAsString());
		}
		if (inEqo.getEqoConsignee() != null) {
			vao.setFieldValue(OrdersBizMetafield.EQO_CONSIGNEE_AS_STRING, inEqo.getConsigneeAsString());
		}
		// The line gkey is set outright, while the line id is set only if the value object lacks
		// it.
		if (inEqo.getEqoLine() != null) {
			vao.setFieldValue(OrdersField.EQO_LINE, inEqo.getEqoLine().getBzuGkey());
			// Set the line id unless already present.
			vao.setFieldIfNotPresent(RoadCompoundField.EQO_LINE_ID, inEqo.getEqoLine().getBzuId());
		}

		// Special handling for booking order
		if (inEqo.getEqboSubType().equals(EquipmentOrderSubTypeEnum.BOOK)) {
			// Special stow ids apply only to BOOK orders that resolved to a Booking.
			if (bkg != null && bkg.getEqoSpecialStow() != null) {
				vao.setFieldValue(OrdersField.EQO_SPECIAL_STOW, bkg.getEqoSpecialStow().getStwId());
			}
			if (bkg != null && bkg.getEqoSpecialStow2() != null) {
				vao.setFieldValue(OrdersField.EQO_SPECIAL_STOW2, bkg.getEqoSpecialStow2().getStwId());
			}
			if (bkg != null && bkg.getEqoSpecialStow3() != null) {
				vao.setFieldValue(OrdersField.EQO_SPECIAL_STOW3, bkg.getEqoSpecialStow3().getStwId());
			}
		}

		if (inEqo.getEqoAgent() != null) {
			vao.setFieldValue(OrdersField.EQO_AGENT, inEqo.getEqoAgent().getBzuGkey());
		}

		if (inEqo.getEqoEqStatus() != null) {
			vao.setFieldValue(OrdersField.EQO_EQ_STATUS, inEqo.getEqoEqStatus());
		}

		// Set the hazard items vao and derive the hazardous and live reefer flags
		// used to look up the next valid carrier visit.
		if (bkg != null) {
			boolean isHazardous = false;
			boolean isLiveReefer = false;
			final Object hazItemsVao = bkg.getEqoHazardsHazItemsVao();
			vao.setFieldIfNotPresent(
					OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO,
					hazItemsVao);
			// A non-null hazard item value marks the booking as hazardous for the carrier visit
			// search below.
			isHazardous = hazItemsVao != null;
			if (eqType != null) {
				try {
					// findMatchingItemRcv picks the booking item for the equipment type, whose
					// reefer settings are copied. A BizViolation from it is only logged at debug
					// level and leaves isLiveReefer false.
					final EquipmentOrderItem eqoItem = bkg.findMatchingItemRcv(eqType, false, false);
					final ValueObject tranRfrVao = new ValueObject(RoadBizMetafield.T_TRAN_REEFER_VAO.getFieldId());
					if (eqoItem != null) {
						final ValueHolder eqoiRfrVao = eqoItem.getEqoiReeferVao();
						final Iterator itr = eqoiRfrVao.getFields()
								.iterator();
						while (itr.hasNext()) {
							final MetafieldId eqoiField = (MetafieldId) itr.next();
							// A temperature requirement makes the unit a live reefer. Vent,
							// humidity, O2 and CO2 are copied under their transaction field names.
							// Example: an item with temperature -18 and vent 25 gives
							// TRAN_TEMP_REQUIRED -18, TRAN_VENT_REQUIRED 25 and isLiveReefer true.
							if (	OrdersField.EQOI_TEMP_REQUIRED
									.equals(eqoiField)) {
								final Object tempRequired = eqoiRfrVao.getFieldValue(eqoiField);
								tranRfrVao.setFieldValue(RoadField.TRAN_TEMP_REQUIRED, tempRequired);
								isLiveReefer = tempRequired != null;
							}
							if (	OrdersField
									.EQOI_VENT_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_VENT_REQUIRED, eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField.EQOI_VENT_UNIT
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_VENT_UNIT, eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField
									.EQOI_HUMIDITY_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_HUMIDITY_REQUIRED, eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField
									.EQOI_O2_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(
										RoadField.TRAN_O2_REQUIRED,
										eqoiRfrVao.getFieldValue(eqoiField));
							}
							if (	OrdersField
									.EQOI_CO2_REQUIRED
									.equals(eqoiField)) {
								tranRfrVao.setFieldValue(RoadField.TRAN_CO2_REQUIRED, eqoiRfrVao.getFieldValue(eqoiField));
							}
						}
						// Add the complex reefer vao to the transaction vao
						vao.setFieldIfNotPresent(
								RoadBizMetafield.T_TRAN_REEFER_VAO,
								tranRfrVao);
					}
				} catch (BizViolation inBizViolation) {
					LOGGER.debug(inBizViolation);
				}
			}

			// Find the next available valid carrier visit
			final Long cvGkey = (Long) vao.getFieldValue(OrdersField.EQO_VESSEL_VISIT);
			// The booking's vessel visit, read from the value object built above, is replaced by
			// the next valid carrier visit the road manager finds for the line, unit id and
			// hazardous and live reefer flags.
			CarrierVisit cv = (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, cvGkey);
			final LineOperator lineOp = LineOperator.resolveLineOprFromScopedBizUnit(bkg.getEqoLine());
			final String unitId = inEq == null ? null : inEq.getEqIdFull();
			cv = ((RoadManager) Roastery.getBean("roadManager")).findNextValidCarrierVisit(cv,
					lineOp,
					unitId,
					isHazardous,
					isLiveReefer);
			vao.setFieldValue(OrdersField.EQO_VESSEL_VISIT, cv.getCvGkey());

		} else if (ro != null) {
			// Rail orders get their hazard items, but no reefer matching or carrier visit search.
			vao.setFieldIfNotPresent(OrdersBizMetafield.EQO_HAZARDS_HAZ_ITEMS_VAO, ro.getEqoHazardsHazItemsVao());

		}
		inOutResponse.setResult(vao);
	}

	/**
	 * Finds a driver by card id or licence and returns name, BAT number when the driver has one,
	 * trucking company, truck licence through the compound truck licence field, licence, card id
	 * and the hazard licence flag.
	 */
	public void autoPopulateDriver(BizRequest inRequest,
								   BizResponse inOutResponse) throws BizViolation {
		String driverLic = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR.getFieldId());
		String driverCard = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
		TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(driverCard, driverLic);
		if (driver != null) {
			MetafieldIdList mfList = new MetafieldIdList(RoadField.DRIVER_NAME);
			if (driver.getDriverBatNbr() != null) {
				mfList.add(RoadField.DRIVER_BAT_NBR);
			}
			mfList.add(RoadField.DRIVER_TRK_CO);
			//truck.licenseNbr
			MetafieldId truckLicNbr = MetafieldIdFactory.getCompoundMetafieldId(RoadField.DRIVER_TRUCK,
					RoadField.TRUCK_LICENSE_NBR);
			mfList.add(truckLicNbr);
			//TruckDriver.trkCo
			mfList.add(RoadField.DRIVER_TRK_CO);
			//TruckDriver.licenseNbr
			mfList.add(RoadField.DRIVER_LICENSE_NBR);
			//TruckDriver.cardId
			mfList.add(RoadField.DRIVER_CARD_ID);
			mfList.add(RoadField.DRIVER_IS_HAZARD_LICENSED);
			inOutResponse.setResult(driver.getValueObject(mfList));
		}
	}

	/**
	 * Returns every trucking company link of the driver with the given card, each with the company
	 * as a bzu gkey and the link's expiration. No links give an empty query result.
	 */
	@Override
	public void populateTruckCompanyDriver(final BizRequest inRequest,
										   final BizResponse inOutResponse) throws BizViolation {

		String driverCard = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
		final TruckDriver driver = TruckDriver.findDriverByCardId(driverCard);
		final List<ValueObject> vaos = new ArrayList<ValueObject>();
		final List<TruckCompanyDriver> truckCompanyDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver);
		if (!truckCompanyDrivers.isEmpty()) {
			for (TruckCompanyDriver truckCompanyDriver : truckCompanyDrivers) {
				final ValueObject vao = truckCompanyDriver.getValueObject();
				vao.setFieldValue(RoadField.TRKCDRV_GKEY, truckCompanyDriver.getTrkcdrvGkey());
				vao.setFieldValue(RoadField.TRKCDRV_TRK_CO, truckCompanyDriver.getTrkcdrvTrkCo().getBzuGkey());
				vao.setFieldValue(RoadField.TRKCDRV_DRIVER, truckCompanyDriver.getTrkcdrvDriver());
				vao.setFieldValue(RoadField.TRKC_DRIVER_EXPIRATION, truckCompanyDriver.getTrkcDriverExpiration());
				vaos.add(vao);
			}
		}
		inOutResponse.setQueryResult(new QueryResultImpl(vaos));
	}

	/**
	 * Finds a truck by any of licence, id, company, tag and BAT number. It returns the truck with
	 * company gkey and SCAC and, when the truck has a driver, the driver's name, card and licence
	 * under truck visit field ids.
	 */
	public void autoPopulateTruck(BizRequest inRequest,
								  BizResponse inOutResponse) throws BizViolation {
		String truckLicNbr = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
		String truckId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_ID.getFieldId());
		String batNbr = (String) inRequest.getParameterValue(RoadField.TVDTLS_BAT_NBR.getFieldId());
		String truckTagId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId());
		final Long trkcGkey = (Long) inRequest.getParameterValue(RoadField.TVDTLS_TRK_COMPANY.getFieldId());
		final TruckingCompany trkc = (trkcGkey != null) ? TruckingCompany.load(trkcGkey) : null;
		Truck truck = Truck.findTruck(truckLicNbr, truckId, trkc, truckTagId, batNbr);
		if (truck != null) {
			ValueObject truckVao = truck.getValueObject();
			if (truck.getTruckTrkCo() != null) {
				truckVao.setFieldValue(RoadField.TRUCK_TRK_CO, truck.getTruckTrkCo().getBzuGkey());
				truckVao.setFieldValue(RoadField.TVDTLS_TRUCKING_CO_ID, truck.getTruckTrkCo().getBzuScac());
			}
			if (truck.getTruckDriver() != null) {
				truckVao.setFieldValue(RoadField.TVDTLS_DRIVER_NAME, truck.getTruckDriver().getDriverName());
				truckVao.setFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID, truck.getTruckDriver().getDriverCardId());
				truckVao.setFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR, truck.getTruckDriver().getDriverLicenseNbr());

			}
			inOutResponse.setResult(truckVao);
		}
	}

	/**
	 * Appointment variant: finds the truck by id and licence and writes both back under truck
	 * visit appointment field ids.
	 */
	public void populateTruck(BizRequest inRequest,
							  BizResponse inOutResponse) throws BizViolation {
		String truckLicNbr = (String) inRequest.getParameterValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR.getFieldId());
		String truckId = (String) inRequest.getParameterValue(RoadApptsField.TVAPPT_TRUCK_ID.getFieldId());
		Truck truck = Truck.findTruck(truckId, truckLicNbr);
		if (truck != null) {
			ValueObject truckVao = truck.getValueObject();
			if (truck.getTruckId() != null) {
				truckVao.setFieldValue(RoadApptsField.TVAPPT_TRUCK_ID, truck.getTruckId());
			}
			if (truck.getTruckLicenseNbr() != null) {
				truckVao.setFieldValue(RoadApptsField.TVAPPT_TRUCK_LICENSE_NBR, truck.getTruckLicenseNbr());
			}

			inOutResponse.setResult(truckVao);
		}
	}

	/**
	 * Uses only the first visit of the list; every caller checks that the list is not empty.
	 */
	private void validateActiveTv(List inTvs, String inGateId, String inStageId,
								  BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		validateActiveTv((TruckVisitDetails) inTvs.get(0), inGateId, inStageId, inRequest, inOutResponse);
	}


	/**
	 * Runs the pre-stage truck visit tasks through a CLERK workflow manager for the gate and
	 * stage. It then returns the visit limited to reqFields, or to a default set of driver, lane,
	 * company, licence and BAT fields. The holder returned by the tasks is not inspected, so the
	 * visit is returned whatever the task outcome.
	 */
	private void validateActiveTv(TruckVisitDetails inTvdtls, String inGateId, String inStageId,
								  BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		List<Serializable> extensionData = null;
		GateClientTypeEnum clientType = GateClientTypeEnum.CLERK;
		Gate gate = Gate.findGateById(inGateId, true);
		WFTransactionManager wf = WFTransactionManager.getWFManager(
				gate,
				inStageId,
				GateTaskTimingEnum.PRE_STAGE,
				clientType,
				extensionData);
		wf.submitTruckVisitTasks(inTvdtls,
				gate,
				inStageId,
				null,
				null,
				null,
				false,
				GateTaskTimingEnum.PRE_STAGE);
		MetafieldIdList mfList;
		if (inRequest.getParameterValue("reqFields") != null) {
			mfList = new MetafieldIdList((MetafieldId[]) inRequest.getParameterValue("reqFields"));
		} else {
			mfList = new MetafieldIdList(RoadField.TVDTLS_DRIVER_NAME,
					RoadField.TVDTLS_ENTRY_LANE,
					RoadField.TVDTLS_TRK_COMPANY,
					RoadField.TVDTLS_DRIVER_LICENSE_NBR,
					RoadField.TVDTLS_BAT_NBR
			);
		}
		// CVD_GKEY is added in every case, so the client always gets the visit key.
		mfList.add(ArgoField.CVD_GKEY);
		inOutResponse.setResult(inTvdtls.getValueObject(mfList));
	}

	/**
	 * Returns the appointment's value object with references turned into keys or ids: order and
	 * item, equipment types, line, company, driver card id, vessel visit, points, parties, BL,
	 * unit, cargo items, commodity and package type. A null or unknown number leaves the response
	 * empty.
	 */
	@Override
	public void findAppointmentDetailsById(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long apptNbr = (Long) inRequest.getParameterValue(RoadField.TRAN_APPOINTMENT_NBR.getFieldId());
		GateAppointment gateAppt;
		if (apptNbr == null) {
			return;
		} else {
			gateAppt = GateAppointment.findGateAppointment(apptNbr);
			if (gateAppt == null) {
				return;
			}
		}
		ValueObject vao = gateAppt.getValueObject();

        EqBaseOrder order = gateAppt.getGapptOrder();
        if (order != null) {
            vao.setFieldValue(RoadApptsField.GAPPT_ORDER, order.getPrimaryKey());
            // The order number is stored under the compound field order number, next to the order
            // key.
            MetafieldId apptBkg =
                    MetafieldIdFactory.getCompoundMetafieldId(RoadApptsField.GAPPT_ORDER, InventoryField.EQBO_NBR);
            vao.setFieldValue(apptBkg, order.getEqboNbr());
            EqBaseOrderItem item = gateAppt.getGapptOrderItem();
            if (item != null)
                vao.setFieldValue(RoadApptsField.GAPPT_ORDER_ITEM, item.getPrimaryKey());
        }
        EquipType ctrEqType = gateAppt.getGapptCtrEquipType();
        if (ctrEqType != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CTR_EQUIP_TYPE, ctrEqType.getEqtypId());
        EquipType chsEqType = gateAppt.getGapptChassisEquipType();
        if (chsEqType != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CHASSIS_EQUIP_TYPE, chsEqType.getEqtypId());
        ScopedBizUnit line = gateAppt.getGapptLineOperator();
        if (line != null)
            vao.setFieldValue(RoadApptsField.GAPPT_LINE_OPERATOR, line.getPrimaryKey());
        if (gateAppt.getGapptTruckingCompany() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_TRUCKING_COMPANY, gateAppt.getGapptTruckingCompany().getBzuGkey());
        if (gateAppt.getGapptTruckDriver() != null) {
            vao.setFieldValue(RoadApptsField.GAPPT_TRUCK_DRIVER, gateAppt.getGapptTruckDriver().getDriverCardId());
        }
		if (gateAppt.getGapptVesselVisit() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_VESSEL_VISIT, gateAppt.getGapptVesselVisit().getCvGkey());
		}
		if (gateAppt.getGapptPol() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POL, gateAppt.getGapptPol().getPointGkey());
		}
		if (gateAppt.getGapptPod1() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POD1, gateAppt.getGapptPod1().getPointGkey());
		}
		if (gateAppt.getGapptPod2() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POD2, gateAppt.getGapptPod2().getPointGkey());
		}
		if (gateAppt.getGapptPod1Optional() != null) {
			vao.setFieldValue(RoadApptsField.GAPPT_POD1_OPTIONAL, gateAppt.getGapptPod1Optional().getPointGkey());
		}

		if (gateAppt.getGapptShipper() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_SHIPPER, gateAppt.getGapptShipper().getPrimaryKey());

		if (gateAppt.getGapptConsignee() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_CONSIGNEE, gateAppt.getGapptConsignee().getPrimaryKey());

		if (gateAppt.getGapptOrigin() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_ORIGIN, gateAppt.getGapptOrigin());

		if (gateAppt.getGapptDestination() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_DESTINATION, gateAppt.getGapptDestination());

		if (gateAppt.getGapptCtrVGMWeight() != null)
			vao.setFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_WEIGHT, gateAppt.getGapptCtrVGMWeight());

        if (gateAppt.getGapptCtrVGMEntity() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CTR_V_G_M_ENTITY, gateAppt.getGapptCtrVGMEntity());

        if (gateAppt.getGapptUnitCategory() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_UNIT_CATEGORY, gateAppt.getGapptUnitCategory());

        if (gateAppt.getGapptImportDeliveryOrder() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_IMPORT_DELIVERY_ORDER, gateAppt.getGapptImportDeliveryOrder().getIdoGkey());

        if (gateAppt.getGapptBl() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BL, gateAppt.getGapptBl().getBlGkey());

        if (gateAppt.getGapptUnit() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_UNIT, gateAppt.getGapptUnit().getUnitGkey());

        if (gateAppt.getGapptBlItem() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BL_ITEM, gateAppt.getGapptBlItem().getBlitemGkey());

        if (gateAppt.getGapptCargoServiceOrder() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER, gateAppt.getGapptCargoServiceOrder().getSrvoGkey());

        if (gateAppt.getGapptCargoServiceOrderItem() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_CARGO_SERVICE_ORDER_ITEM, gateAppt.getGapptCargoServiceOrderItem().getCrgsoiGkey());

        if (gateAppt.getGapptBlItemQty() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BL_ITEM_QTY, gateAppt.getGapptBlItemQty());

        if (gateAppt.getGapptIsHaz() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_IS_HAZ, gateAppt.getGapptIsHaz());

        if (gateAppt.getGapptTotalVolumeCm3() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_TOTAL_VOLUME_CM3, gateAppt.getGapptTotalVolumeCm3());

        if (gateAppt.getGapptCommodity() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_COMMODITY, gateAppt.getGapptCommodity().getCmdyGkey());

        if (gateAppt.getGapptPackageType() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_PACKAGE_TYPE, gateAppt.getGapptPackageType().getPkgtypeGkey());

        if (gateAppt.getGapptBlitemBulkUnitEnum() != null)
            vao.setFieldValue(RoadApptsField.GAPPT_BLITEM_BULK_UNIT_ENUM, gateAppt.getGapptBlitemBulkUnitEnum());

		//if TRAN_APPOINTMENT_NBR is set on a transaction, consider that as an implicit link.
		TranStatusEnum[] active = new TranStatusEnum[]{TranStatusEnum.OK, TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE};
		// Transactions in OK, TROUBLE or INCOMPLETE with this appointment number are tried first.
		// When none exist, an active transaction for the appointment's container is searched, and
		// the first found gives TRAN_GKEY.
		List<TruckTransaction> trans = TruckTransaction.findTransactionsByAppointmentNbr(String.valueOf(apptNbr), active);
		if (trans.isEmpty()) {
			String gapptCtrNbr = gateAppt.getGapptCtrId();
			if (StringUtils.isNotBlank(gapptCtrNbr)) {
				//search for an active tran that matches the container id of the appt
				trans = TruckTransaction.findTransactionsByAppointmentContainerNbr(gapptCtrNbr, active);
			}
		}
		if (!trans.isEmpty()) {
			TruckTransaction tran = trans.get(0);
			vao.setFieldValue(RoadField.TRAN_GKEY, tran.getTranGkey());
		}
		inOutResponse.setResult(vao);
	}


    /**
     * Classifies a release number by the document the road manager finds: bill of lading, group or
     * booking. Anything else, including no document, leaves the response empty.
     */
    @Override
    public void populateTransactionByReleaseNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        String releaseNbr = (String) inRequest.getParameterValue(RoadBizMetafield.T_TRAN_RELEASE_NBR.getFieldId());
        if (releaseNbr != null) {
            // is it BL or Booking number or group number?
            RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
            IReleaseDocument releaseDoc = roadManager.findReleaseDocument(releaseNbr, null);
            ReleaseDocumentTypeEnum releaseDocumentType = null;
            if (releaseDoc instanceof IBillOfLading) {
                releaseDocumentType = ReleaseDocumentTypeEnum.BL;
            } else if (releaseDoc instanceof Group) {
                releaseDocumentType = ReleaseDocumentTypeEnum.GROUP;
            } else if (releaseDoc instanceof Booking) {
                releaseDocumentType = ReleaseDocumentTypeEnum.BOOK;
            }
            if (releaseDocumentType != null) {
                ValueObject vao = new ValueObject("ReleaseDocument");
                vao.setFieldValue(RoadBizMetafield.T_TRAN_RELEASE_NBR, releaseNbr);
                vao.setFieldValue(RoadBizMetafield.T_TRAN_RELEASE_DOCUMENT_TYPE, releaseDocumentType);
                inOutResponse.setResult(vao);
            }
        }
    }

	/**
	 * For a container number, collects the field values the road manager fills for every
	 * transaction class. It adds the appointment number when exactly one CREATED appointment
	 * matches container, gate and sub type. Several matches add a SEVERE
	 * GATE__TOO_MANY_APPOINTMENTS message instead. The latest active transaction for the container
	 * is added as TRAN_GKEY unless its sub type is UK.
	 */
	@Override
	public void populateTransactionByCtrNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		ValueObject vao = null;
		String ctrNbr = (String) inRequest.getParameterValue(RoadBizMetafield.T_TRAN_CTR_NUMBER.getFieldId());
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		TranSubTypeEnum tranSubType = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());

		if (StringUtils.isNotBlank(ctrNbr)) {
			TruckTransaction tran = TruckTransaction.findLatestTruckTransactionByCtrNbr(ctrNbr, TruckVisitDetails.ACTIVE_STATUSES, TruckTransaction.ACTIVE_STATUSES);
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			List<TransactionClassEnum> searchTransactionClasses = new ArrayList<TransactionClassEnum>();
			searchTransactionClasses.addAll(TransactionClassEnum.getEnumList());

			FieldChanges populatedFields = new FieldChanges();

			//Linking Appt to this transaction
			AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
			List<GateAppointment> appointments = af.findAppointmentsForContainerTranType(ctrNbr, gateId, tranSubType, AppointmentStateEnum.CREATED);
			if (appointments.size() == 1) {
				GateAppointment appointment = appointments.get(0);
				populatedFields.setFieldChange(RoadBizMetafield.T_TRAN_APPT_NUMBER, appointment.getGapptNbr());
			} else if (appointments.size() > 1) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadApptsPropertyKeys.GATE__TOO_MANY_APPOINTMENTS, null, new Object[]{ctrNbr});

			}
			// populatedFields is filled in place by the manager, so it may already hold the
			// appointment number set above.
			manager.populateTransactionFieldsByCtrNbr(populatedFields, ctrNbr, true, TransactionClassEnum.getEnumList());
			vao = new ValueObject("Unit");
			if (populatedFields.getFieldChangeCount() > 0) {
				// Each field change becomes a value on the Unit value object under its own
				// metafield id.
				Iterator<FieldChange> itr = populatedFields.getIterator();
				while (itr.hasNext()) {
					FieldChange field = itr.next();
					vao.setFieldValue(field.getMetafieldId(), field.getNewValue());
				}
			}
			if (tran != null && !TranSubTypeEnum.UK.equals(tran.getTranSubType())) {
				vao.setFieldValue(RoadField.TRAN_GKEY, tran.getTranGkey());
			}
		}
		if (vao != null) {
			inOutResponse.setResult(vao);
		}
	}

	/**
	 * The equipment id comes from the parameter, else from the request's finder query. The most
	 * recent inspection is returned with grade, feature, mnr status and genset type as gkeys, the
	 * damage, bundle and placard value lists, and the safe weight.
	 */
	@Override
	public void findRecentInspectionByEqId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		String eqId = (String) inRequest.getParameterValue(RoadField.INSP_EQ_ID.getFieldId());
		if (eqId == null) {
			FinderQuery finderQuery = (FinderQuery) inRequest.getDataQuery();
			eqId = (String) finderQuery.getQueryParameter(RoadField.INSP_EQ_ID.getFieldId());
		}
		RoadInspection inspection = RoadInspection.findRecentInspection(eqId, null);
		if (inspection != null) {
			ValueObject vao = inspection.getValueObject();
			if (inspection.getInspEqGrade() != null) {
				vao.setFieldValue(RoadField.INSP_EQ_GRADE, inspection.getInspEqGrade().getEqgrdGkey());
			}
			if (inspection.getInspEqFtr() != null) {
				vao.setFieldValue(RoadField.INSP_EQ_FTR, inspection.getInspEqFtr().getEqftrGkey());
			}

			MnrStatus mnr = null;
			if ((mnr = inspection.getInspMnrStatus()) != null) {
				vao.setFieldValue(RoadField.INSP_MNR_STATUS, mnr.getMnrstatGkey());
			}

			vao.setFieldValue(RoadBizMetafield.INSP_DAMAGE_VAO, inspection.getInspDamageVao());
			vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_VAO, inspection.getInspBndleVao());
			vao.setFieldValue(RoadBizMetafield.INSP_PLACARDS_VAO, inspection.getInspPlacardsVao());
			if (inspection.getInspGensetType() != null) {
				vao.setFieldValue(RoadField.INSP_GENSET_TYPE, inspection.getInspGensetType().getEqtypGkey());
				vao.setFieldValue(RoadBizMetafield.INSP_GENSET_TYPE_ID, inspection.getInspGensetType().getEqtypId());
			}
			vao.setFieldValue(RoadField.INSP_SAFE_WT, inspection.getInspSafeWt());
			inOutResponse.setResult(vao);
		}
	}

	/**
	 * Reads the scale weight of the current scan on the lane selected at a console. A missing
	 * console key, no selected lane, a closed lane or no scan give no result.
	 */
	@Override
	public void getTruckScaleWeight(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable conGkey = inRequest.getParameterValue(ArgoField.HW_GKEY.getFieldId());
		if (conGkey != null) {
			Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
			Lane lane = con.getHwLaneSelected();
			if (lane != null && !LaneStatusEnum.CLOSED.equals(lane.getLaneStatus())) {
				ScanSet scan = LaneScanUtil.getLaneScanSet(lane);
				if (scan != null) {
					ValueObject tvdtlsVao = new ValueObject("TruckVisitDetails");
					Double scaleWeight = scan.getScanScaleWeight();
					// An empty scan unit defaults to kilograms. The weight is passed to
					// UnitUtils.convertToValue with kilograms and the scan's unit, so for a
					// kilogram unit the value stays as scanned.
					String scaleWeightUnit = StringUtils.isEmpty(scan.getScanScaleWeightUnit()) ? MassUnitEnum.KILOGRAMS.getKey() : scan.getScanScaleWeightUnit();
					tvdtlsVao.setFieldValue(RoadField.TVDTLS_SCALE_WEIGHT,
							(Serializable) UnitUtils.convertToValue(scaleWeight, MassUnit.KILOGRAMS, MassUnitEnum.getEnum(scaleWeightUnit)));
					inOutResponse.setResult(tvdtlsVao);
				}
			}
		}
	}

	/**
	 * Clears the scans of the console's selected lane through the lane manager and saves the lane.
	 * Without a console key or a selected lane nothing happens.
	 */
	@Override
	public void clearLaneScanSetKey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable conGkey = inRequest.getParameterValue(ArgoField.HW_GKEY.getFieldId());
		if (conGkey != null) {
			Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
			Lane lane = con.getHwLaneSelected();
			if (lane != null) {
				getLaneManager().clearScans(lane);
				HibernateApi.getInstance().saveOrUpdate(lane);
			}
		}
	}

	/**
	 * A TRAN_STATUS of TROUBLE asks the manager to send the visit to trouble; any other status
	 * does not. The manager's failure action string is returned as TVDTLS_TRUCK_ACTION in a
	 * one-row result, and violations are registered on the response.
	 */
	@Override
	public void retryAutoGate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable laneGkey = inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		TranStatusEnum tranStatus = (TranStatusEnum) inRequest.getParameterValue(RoadField.TRAN_STATUS.getFieldId());
		boolean sendToTrouble = TranStatusEnum.TROUBLE.equals(tranStatus);
		List<UserMessage> msgs = new ArrayList<UserMessage>();
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			String failureAction = manager.retryAutoGate(ContextHelper.getThreadUserContext(), msgs, laneGkey, sendToTrouble);
			ValueObject tvdtlsVao = new ValueObject("TruckVisitDetails");
			tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_ACTION, failureAction);
			List vaos = new ArrayList();
			vaos.add(tvdtlsVao);
			inOutResponse.setQueryResult(new QueryResultImpl(vaos));
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	/**
	 * The manager returns a stage-done element. The action and next-stage-id attributes of its
	 * truck-visit child, read in the element's namespace, make up the one-row result.
	 */
	@Override
	public void pullTruckForward(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable laneGkey = inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			Element eStageDoneResponse = manager.pullTruckForward(laneGkey);
			// read the truck action and next stage from the truck-visit element of the response
			Namespace ns = eStageDoneResponse.getNamespace();
			Element eTruckVisit = eStageDoneResponse.getChild("truck-visit");
			ValueObject tvdtlsVao = new ValueObject("TruckVisitDetails");
			tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_ACTION, XmlUtil.getAttributeStringValue(eTruckVisit, "action", ns));
			tvdtlsVao.setFieldValue(RoadField.TVDTLS_NEXT_STAGE_ID, XmlUtil.getAttributeStringValue(eTruckVisit, "next-stage-id", ns));
			List vaos = new ArrayList();
			vaos.add(tvdtlsVao);
			inOutResponse.setQueryResult(new QueryResultImpl(vaos));
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	/**
	 * Clears the truck from the lane named by LANE_GKEY; violations are registered on the
	 * response.
	 */
	@Override
	public void clearTruckFromLane(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable laneGkey = inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		try {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
			manager.clearTruckFromLane(laneGkey);
		} catch (BizViolation bv) {
			inOutResponse.registerExceptions(bv);
		}
	}

	@Override
	public void resetPedestal(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		//process each lanegkey selected
		Serializable[] inPrimaryKeys = (Serializable[]) inRequest.getParameterValue("lanePrimaryKeys");
		// Each lane is reset on its own. A violation on one lane is registered, and the loop goes
		// on with the rest.
		if (inPrimaryKeys != null) {
			for (Serializable laneGkey : inPrimaryKeys) {
				try {
					RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
					manager.resetPedestal(laneGkey);
				} catch (BizViolation bv) {
					inOutResponse.registerExceptions(bv);
				}
			}
		}
	}

    /**
     * Clears any truck visit not processed from the lane selected at the console.
     */
    public void clearTruckFromConsoleLane(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Any missing link, whether console key, console or selected lane, returns quietly.
        Serializable conGkey = inRequest.getParameterValue(ArgoField.HW_GKEY.getFieldId());
        if (conGkey == null) {
            return;
        }
        Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
        if (con == null) {
            return;
        }
        Lane lane = con.getHwLaneSelected();
        if (lane == null) {
            return;
        }
        try {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            manager.clearTruckFromLane(lane.getLaneGkey());
        } catch (BizViolation bv) {
            inOutResponse.registerExceptions(bv);
        }
    }

    /**
     * Indicate if there are validation errors for the current truck visit on the current lane.
     */
    @Override
    public void showErrors(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Loads the lane as GateLane and, when it holds a carrier visit, appends every message of
        // the truck visit resolved from it to the response.
        Long laneGkey = (Long) inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
        Lane lane = (Lane) HibernateApi.getInstance().load(GateLane.class, laneGkey);
        if (lane != null && lane.getLaneCarrierVisit() != null) {
            TruckVisitDetails tv = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());
            List<MetafieldUserMessage> messages = tv.getTruckVisitMessages();
            for (MetafieldUserMessage mfum : messages) {
                inOutResponse.appendMessage(mfum)    ;
            }
        }
    }

    /**
     * Cancels a truck visit.
     */
    @Override
    public void cancelTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The visit is keyed by CV_GKEY. After the cancel, its value object is returned in a
        // one-row result.
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        tvdtls.cancelTruckVisit();
        List vaos = new ArrayList();

        vaos.add(tvdtls.getValueObject());
        inOutResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    /**
     * Closes the visit keyed by CV_GKEY and returns its value object in a one-row result.
     */
    @Override
    public void closeTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
        tvdtls.close();
        List vaos = new ArrayList();

        vaos.add(tvdtls.getValueObject());
        inOutResponse.setQueryResult(new QueryResultImpl(vaos));
    }

    @Override
    public void reprintDocuments(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        Long tvGkey = (Long) inRequest.getParameterValue(ArgoField.CV_GKEY.getFieldId());
        Long docGkey = (Long) inRequest.getParameterValue(RoadField.DOC_PK.getFieldId());
        Long consoleGkey = (Long) inRequest.getParameterValue(RoadField.GATECONSOLE_GKEY.getFieldId());

        // If GOS outbound is enabled and printer selection is not manual, GOS handles the reprint.
        // Ticket printing may still occur in addition to GOS outbound
        boolean addPrintRequest = true;
        // With GOS outbound on and manual printer selection off, the manager reprints, and no
        // document is returned unless ticket printing is also on.
        if (RoadConfig.GOS_OUTBOUND_ENABLED.isOn(ContextHelper.getThreadUserContext())
            && !RoadConfig.GOS_PRINTER_SELECTION_MANUAL.isOn(ContextHelper.getThreadUserContext())) {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            manager.reprintDocuments(docGkey, tranGkey, tvGkey, consoleGkey);
            addPrintRequest = false;
        }

        // Ticket printing returns a document even after a GOS reprint. The document is picked by
        // the most specific key present.
        if (RoadConfig.TICKET_PRINTING_ENABLED.isOn(ContextHelper.getThreadUserContext()) || addPrintRequest) {
            // Pick the document by the most specific key given: document, transaction, then truck visit.
            if (docGkey != null) {
                this.getDocByGkey(inRequest, inOutResponse);
            } else
                if (tranGkey != null) {
                    this.getDocByTran(inRequest, inOutResponse);
                } else
                    if (tvGkey != null) {
                        this.getLatestDocByTruckVisit(inRequest, inOutResponse);
                    }
        }
    }

    /**
     * Turns the current scan set of a lane into a truck visit value object for the client. It
     * finds an in-progress visit, or creates one at a gate, and builds or updates transactions for
     * each scanned chassis and container. The result is always a query result with one visit row,
     * or an empty one when the lane, its scans or the stage do not fit.
     */
    @Override
    public void createVisitAndTransactionsFromScans(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        Long laneGkey = (Long) inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
        String truckId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_ID.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.STAGE_ID.getFieldId());
        String truckLicNo = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR.getFieldId());
        String truckBatNo = (String) inRequest.getParameterValue(RoadField.TVDTLS_BAT_NBR.getFieldId());
        String truckTagId = (String) inRequest.getParameterValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID.getFieldId());
        String driverCarId = (String) inRequest.getParameterValue(RoadField.TVDTLS_DRIVER_CARD_ID.getFieldId());
        List<Serializable> extensionData = null;
        GateClientTypeEnum clientType = GateClientTypeEnum.CLERK;
        List<ValueObject> responseVaos = new ArrayList<ValueObject>();

        Lane lane = null;
        // The stage decides whether the lane key names an exchange lane, at a yard stage, or a
        // gate lane.
        boolean isYardStage = CachedGateStage.isYard(stageId);
        if (laneGkey != null) {
            if (isYardStage) {
                lane = ExchangeLane.hydrate(laneGkey);
            } else {
                lane = GateLane.loadLaneByPrimaryKey(laneGkey);
            }
        }
        if (lane == null || lane.getLaneScanSet() == null) {
            // No lane or no scans. Do nothing
            inOutResponse.setQueryResult(new QueryResultImpl(responseVaos));
            return;
        }
        // Make sure the lane is available
        lane.checkLaneAvailable();

        // Get all relevant info
        String trkId = null;
        String tagId = null;
        String trkLicNbr = null;
        String batNbr = null;
        String drvCardId = null;
        String drvLicNbr = null;
        Long gosTvKey = null;
        String tvisitFlexStr01 = null;
        String tvisitFlexStr02 = null;
        String tvisitFlexStr03 = null;
        String tvisitFlexStr04 = null;
        String tvisitFlexStr05 = null;
        String tvisitFlexStr06 = null;
        String tvisitFlexStr07 = null;
        String tvisitFlexStr08 = null;
        // Each identifier prefers the scanned value and falls back to the request value, except
        // driver licence and GOS key, which come only from the scan.
        ScanSet scan = LaneScanUtil.getLaneScanSet(lane);
        if (scan != null) {
            trkId = (scan.getScanTruckId() == null) ? truckId : scan.getScanTruckId();
            tagId = (scan.getScanTruckTagId() == null) ? truckTagId : scan.getScanTruckTagId();
            trkLicNbr = (scan.getScanTruckLicenseNbr() == null) ? truckLicNo : scan.getScanTruckLicenseNbr();
            batNbr = (scan.getScanBatNbr() == null) ? truckBatNo : scan.getScanBatNbr();
            drvCardId = (scan.getScanDriverCardId() == null) ? driverCarId : scan.getScanDriverCardId();
            drvLicNbr = scan.getScanDriverLicenseNbr();
            gosTvKey = scan.getScanGosTvKey();
            // A truck id scanned as #ERROR drops the GOS key, so the visit search below is not
            // done by that key.
            if (scan.getScanTruckId() != null && "#ERROR".equalsIgnoreCase(scan.getScanTruckId())) {
                gosTvKey = null;
            }
            // Flex values from the scan for the truck visit details
            tvisitFlexStr01 = scan.getScanTvisitFlexString01();
            tvisitFlexStr02 = scan.getScanTvisitFlexString02();
            tvisitFlexStr03 = scan.getScanTvisitFlexString03();
            tvisitFlexStr04 = scan.getScanTvisitFlexString04();
            tvisitFlexStr05 = scan.getScanTvisitFlexString05();
            tvisitFlexStr06 = scan.getScanTvisitFlexString06();
            tvisitFlexStr07 = scan.getScanTvisitFlexString07();
            tvisitFlexStr08 = scan.getScanTvisitFlexString08();
        }

        // A gate lane accepts scans at its own stage, or at a stage that auto-populates
        // in multiple stages and allows the lane's stage.
        boolean acceptScans = false;
        // Example: a gate lane at ingate receiving a scan for stage ingate accepts it; for stage
        // yard, it accepts only if yard auto-populates in multiple stages and allows ingate.
        if (lane instanceof GateLane) {
            GateLane gateln = (GateLane) lane;
            if (stageId.equals(gateln.getGatelnStageId())) {
                acceptScans = true;
            } else {
                Truck truck = Truck.findTruck(trkId, trkLicNbr, null, tagId, null);
                // The truck found by id, licence or tag decides whether the internal gate
                // configuration is used.
                boolean useInternalConfig = (truck == null) ? false : truck.isInternal();
                Gate gate = gateln.getGatelnGate();
                CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gate, useInternalConfig, true);
                CachedGateStage stage = config.getStage(stageId);
                if (stage != null && stage.isAutoPopulateInMultipleStages()) {
                    acceptScans = stage.allowsStage(gateln.getGatelnStageId());
                }
            }
        } else {
            // Other lanes accept the scan regardless of the stage
            acceptScans = true;
        }

        // the scan did not come from the correct lane for the appropriate stage-id - exit gracefully
        if (!acceptScans) {
            inOutResponse.setQueryResult(new QueryResultImpl(responseVaos));
            return;
        }

        // Set up existing scanned values
        if ("#ERROR".equals(trkId) && truckId != null) {
            trkId = truckId;
        }
        ValueObject tvdtlsVao = new ValueObject(TruckVisitDetails.class.getSimpleName());
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_DRIVER_LICENSE_NBR, drvLicNbr);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_ID, trkId);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_AEI_TAG_ID, tagId);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_BAT_NBR, batNbr);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_DRIVER_CARD_ID, drvCardId);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_GOS_TV_KEY, gosTvKey);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_LICENSE_NBR, trkLicNbr);
        // The same lane gkey is written as both entry and exit lane.
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_ENTRY_LANE, lane.getLaneGkey());
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_EXIT_LANE, lane.getLaneGkey());
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_SCALE_WEIGHT, (scan != null ? scan.getScanScaleWeightKg() : null));
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING01, tvisitFlexStr01);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING02, tvisitFlexStr02);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING03, tvisitFlexStr03);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING04, tvisitFlexStr04);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING05, tvisitFlexStr05);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING06, tvisitFlexStr06);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING07, tvisitFlexStr07);
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_FLEX_STRING08, tvisitFlexStr08);

        // Resolve the trucking company from the scan, else from the driver's only company,
        // else from the truck.
        String trkcId = (scan != null ? scan.getScanTruckingCoId() : null);
        // An unknown or null scanned company id gives no company here, leaving the driver and
        // truck fallbacks below.
        TruckingCompany trkc = TruckingCompany.findTruckingCompany(trkcId);
        if (trkc != null) {
            tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, trkc.getPrimaryKey());
        }
        // When the driver card is linked to several trucking companies, the truck's company is not
        // used as a fallback, leaving the scanned company or none.
        Boolean isDriverHasMoreTrkCpy = false;
        if (drvCardId != null) {
            TruckDriver driver = TruckDriver.findDriverByCardId(drvCardId);
            List<TruckCompanyDriver> truckCompanyDrivers = TruckCompanyDriver.findTruckCompanyDriverByDriver(driver);
            if (!(truckCompanyDrivers.isEmpty())) {
                if (truckCompanyDrivers.size() == 1) {
                    TruckCompanyDriver drvTrkc = truckCompanyDrivers.get(0);
                    if (drvTrkc != null && drvTrkc.getTrkcdrvTrkCo() != null && tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY) == null) {
                        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, drvTrkc.getTrkcdrvTrkCo().getBzuGkey());
                    }
                } else {
                    isDriverHasMoreTrkCpy = true;
                }
            }
        }

        if ((drvLicNbr != null) || (drvCardId != null)) {
            // The driver name comes from the card id, else the licence; setFieldIfNotPresent keeps
            // a name already set.
            TruckDriver driver = TruckDriver.findDriverByCardId(drvCardId);
            if (driver == null) {
                driver = TruckDriver.findDriverByLicNbr(drvLicNbr);
            }
            if (driver != null) {
                tvdtlsVao.setFieldIfNotPresent(RoadField.TVDTLS_DRIVER_NAME, driver.getDriverName());
            }
        }
        if (trkLicNbr != null && !isDriverHasMoreTrkCpy) {
            Truck truck = Truck.findTruckByLicNbr(trkLicNbr);
            if (truck != null) {
                trkc = truck.getTruckTrkCo();
                if (trkc != null && tvdtlsVao.getFieldValue(RoadField.TVDTLS_TRK_COMPANY) == null) {
                    tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRK_COMPANY, trkc.getBzuGkey());
                }
            }
        }

        // A scan is valid when no field of the value object holds #ERROR. An invalid scan only
        // sets IS_VALID_SCAN false and returns the value object without touching visits or
        // transactions.
        if (isScanValid(tvdtlsVao)) {
            tvdtlsVao.setFieldValue(RoadBizMetafield.IS_VALID_SCAN, Boolean.TRUE);
            // Find an in-progress truck visit, otherwise create one
            TruckVisitDetails tvdtlsFoundOrCreated = TruckVisitDetails.findTruckVisit(
                    null, gosTvKey, trkId, trkcId, null, tagId, trkLicNbr, batNbr,
                    drvCardId, drvLicNbr, null, null, TruckVisitStatusGroupEnum.IN_PROGRESS, false);
            if (tvdtlsFoundOrCreated == null) {
                // At a yard stage no visit is created;
                // GATE__TRUCK_VISIT_CREATE_AT_YARD_NOT_ALLOWED is thrown. At a gate, a stage that
                // requires an existing visit adds a SEVERE NO_TV_DETAILS_FOR_LANE message naming
                // the lane and leaves the visit null. Otherwise a visit is created from the scan
                // and its pre-stage tasks run.
                if (isYardStage) {
                    throw BizViolation.create(RoadPropertyKeys.GATE__TRUCK_VISIT_CREATE_AT_YARD_NOT_ALLOWED, null);
                } else {
                    GateLane gateln = (GateLane) lane;
                    Truck truck = Truck.findTruck(trkLicNbr, trkId, trkc, tagId, batNbr);
                    TruckDriver driver = TruckDriver.findDriverByCardIdOrLicenseNbr(drvCardId, drvLicNbr);
                    CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(
                            gateln.getGatelnGate(), TruckVisitDetails.isInternal(truck, driver), true);
                    CachedGateStage stage = config.getRequiredStage(stageId);
                    if (stage.isTruckVisitRequired()) {
                        RoadBizUtil.getMessageCollector()
                                .appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.NO_TV_DETAILS_FOR_LANE, null, new Object[]{lane.getLaneId()});
                    } else {
                        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
                        tvdtlsFoundOrCreated = roadMgr.createTruckVisit(
                                gateln.getGatelnGate().getGateId(),
                                stageId,
                                null,
                                lane.getLaneId(),
                                (scan != null ? scan.getScanGkey() : null),
                                trkId, tagId, trkLicNbr, trkcId, (trkc != null ? trkc.getBzuGkey() : null),
                                drvCardId, drvLicNbr, gosTvKey, batNbr, null, clientType, extensionData);
                        roadMgr.submitVisitTasks(tvdtlsFoundOrCreated, tvdtlsFoundOrCreated.getTvdtlsGate(), stageId, null, null, null, false, clientType, GateTaskTimingEnum.PRE_STAGE, extensionData);
                    }
                }
            }
            TruckVisitDetails tvdtls = tvdtlsFoundOrCreated;
            if (tvdtls != null) {
                // Values the visit already holds fill fields the scan did not carry, and non-blank
                // visit flex strings fill flex fields the scan left empty.
                tvdtlsVao.setFieldValue(ArgoField.CVD_GKEY, tvdtls.getPrimaryKey());
                // Fill in values that were not scanned from the truck visit
                updateUnscannedValuesFromTruckVisitDetails(tvdtls, tvdtlsVao);
                updateTruckVisitFlexFields(tvdtls, scan, tvdtlsVao);
                TruckTransaction incompleteTran = null;
                TruckTransaction tran = null;
                // Computed once from the scan, before any transaction is made, and shared by the
                // chassis and container handlers below, so both see the same mismatch set.
                final Set<TruckTransaction> mismatchedTransactions = findMismatchedTransactions(tvdtls, scan);
                // Create a skeleton transaction for each reported chassis
                ScanChassisIterator scanChsItr = new ScanChassisIterator(scan) {
                    @Override
                    public void handle(ScanChassis inScanChs) {
                        TruckTransaction chsTran = RoadFacadeImpl.this.createSkeletonTransactionForChassis(tvdtls, inScanChs, mismatchedTransactions);
                        if (chsTran != null) {
                            _result = chsTran;
                            if(chsTran.getTranStageId() == null) {
                                chsTran.setTranStageId(stageId);
                            }
                        }
                    }
                };
                scanChsItr.iterate();
                if (scanChsItr.getResult() != null) {
                    incompleteTran = (TruckTransaction) scanChsItr.getResult();
                }
                // Inbound appointments for the visit's driver and truck are gathered, then the
                // appointment found for each scanned container id is added if not already listed.
                List<GateAppointment> ibGappts = GateAppointment.findInboundGateAppointmentsForTruckVisit(tvdtls.getTvdtlsDriverCardId(),
                        tvdtls.getTvdtlsDriverLicenseNbr(), tvdtls.getTvdtlsTruckLicenseNbr(), tvdtls.getTvdtlsTruckId());
                List<Long> ibGapptNbrs = new ArrayList<Long>();
                Iterator<GateAppointment> ibGapptsItr = ibGappts.iterator();
                while (ibGapptsItr.hasNext()) {
                    GateAppointment ibGappt = ibGapptsItr.next();
                    ibGapptNbrs.add(ibGappt.getGapptNbr());
                }

                if (ibGapptNbrs != null && scan != null && scan.hasContainers()) {
                    for (ScanContainer scanCtr : (Set<ScanContainer>) scan.getScanContainers()) {
                        if (scanCtr != null && scanCtr.getScanctrId() != null) {
                            Long gapptNbr = GateAppointment.findGateAppointmentByCtr(scanCtr.getScanctrId());
                            if (gapptNbr != null && !ibGapptNbrs.contains(gapptNbr)) {
                                ibGapptNbrs.add(gapptNbr);
                            }
                        }
                    }
                }

                CachedGateConfiguration config = tvdtls.getGateConfiguration();
                CachedGateStage stage = config.getStage(stageId);
                // Scanned container numbers are assigned to those appointments only at an
                // in-stage; elsewhere the map stays null.
                boolean isInStage = stage.isInStage();
                // A one-element array holds the map because the anonymous iterator below can read
                // only effectively final locals, and the map is assigned conditionally.
                Map<Long, String>[] appointmentScanMap = new HashMap[1];
                RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
                if (isInStage) {
                    appointmentScanMap[0] = roadMgr.executeAssignScannedContainerNbrsToAppointments(tvdtls, ibGapptNbrs, scan);
                }
                // Container transactions are handled after chassis ones, so when both exist the
                // last container transaction replaces the chassis candidate.
                ScanContainerIterator scanCtrItr = new ScanContainerIterator(scan) {
                    @Override
                    public void handle(ScanContainer inScanCtr, ScanChassis inScanChassis) {
                        TruckTransaction ctrTran = RoadFacadeImpl.this.createSkeletonTransactionForContainer(
                                tvdtls, inScanCtr, mismatchedTransactions, inScanChassis, appointmentScanMap[0]);
                        if (ctrTran != null) {
                            _result = ctrTran;
                            if(ctrTran.getTranStageId() == null) {
                                ctrTran.setTranStageId(stageId);
                            }
                        }
                    }
                };
                scanCtrItr.iterate();
                if (scanCtrItr.getResult() != null) {
                    incompleteTran = (TruckTransaction) scanCtrItr.getResult();
                }

                // With more than one mismatched transaction, clear their container and chassis numbers.
                if (mismatchedTransactions.size() > 1) {
                    for (TruckTransaction transaction : mismatchedTransactions) {
                        transaction.setTranCtrNbr(null);
                        transaction.setTranChsNbr(null);
                    }
                }

                // The chosen transaction's gkey, sub type, container and chassis numbers are
                // returned so the client can open that transaction.
                if (incompleteTran != null) {
                    tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, incompleteTran.getTranGkey());
                    tvdtlsVao.setFieldValue(RoadField.TRAN_SUB_TYPE, incompleteTran.getTranSubType());
                    tvdtlsVao.setFieldValue(RoadField.TRAN_CTR_NBR, incompleteTran.getTranCtrNbr());
                    tvdtlsVao.setFieldValue(RoadField.TRAN_CHS_NBR, incompleteTran.getTranChsNbr());
                }

            }
        } else {
            tvdtlsVao.setFieldValue(RoadBizMetafield.IS_VALID_SCAN, Boolean.FALSE);
        }
        // The visit value object is the first and only row of the result.
        responseVaos.add(0, tvdtlsVao);
        inOutResponse.setQueryResult(new QueryResultImpl(responseVaos));
    }

	/**
	 * Compares the equipment that the visit's not-started or in-progress deliveries expect with
	 * the scanned equipment. A delivery with no assigned equipment, or whose assigned equipment
	 * was not scanned, is mismatched. Scanned numbers that no delivery expected raise a
	 * DIFFERENT_EQUIPMENT_SCANNED warning unless suppressed for the sub type. Example: a delivery
	 * assigned C1 on chassis H1, with C2 and H1 scanned, is mismatched, and C2 is reported.
	 */
	private Set<TruckTransaction> findMismatchedTransactions(TruckVisitDetails inTvdtls, ScanSet inScanSet) throws BizViolation {
		Set<TruckTransaction> mismatchedTrans = new HashSet<TruckTransaction>();
		Set<String> scannedEquipment = new HashSet<String>();
		Set<String> expectedEquipment = new HashSet<String>();
		boolean ctrsNotAssignedAtIngate = false;
		boolean ctrsAtIngateCtrsAtOutgateMismatch = false;
		boolean suppressWarning = false;
		scannedEquipment.addAll(extractScannedChassisNumbers(inScanSet));
		scannedEquipment.addAll(extractScannedContainerNumbers(inScanSet));

		for (TruckTransaction tran : inTvdtls.getTransactionsNotStartedOrInProgress()) {
			// Only deliveries are checked, so receivals never enter the mismatch set.
			if ((tran.isDelivery())) {
				String eqNbr = null;
				String chsEqNbr = null;
				if (tran.isCtrDelivery()) {
					eqNbr = tran.getTranCtrNbrAssigned();
					chsEqNbr = tran.getTranChsNbr();
				} else if (tran.isBareChsDelivery()) {
					eqNbr = tran.getTranChsNbrAssigned();
				}

				if (eqNbr == null) {
					// collect the mismatched equipments only if a container is not assigned at ingate
					// rather mismatched containers should be collected for the mismatch scenario
					mismatchedTrans.add(tran);
					// suppressWarning holds the setting for the last mismatched transaction's sub
					// type, since each mismatch overwrites it.
					suppressWarning = getConfigSettingValuesforSuppressWarning(tran.getTranSubType());
					ctrsNotAssignedAtIngate = true;
				} else if (!isEquipmentScanned(scannedEquipment, eqNbr)) {
					expectedEquipment.add(eqNbr);
					mismatchedTrans.add(tran);
					suppressWarning = getConfigSettingValuesforSuppressWarning(tran.getTranSubType());
					ctrsAtIngateCtrsAtOutgateMismatch = true;
					if (isEquipmentScanned(scannedEquipment, chsEqNbr)) {
						expectedEquipment.add(chsEqNbr);
					}
				} else {
					// scenario for chassis mismatch
					if ((chsEqNbr != null) && (!isEquipmentScanned(scannedEquipment, chsEqNbr))) {
						expectedEquipment.add(chsEqNbr);
						expectedEquipment.add(eqNbr);
						mismatchedTrans.add(tran);
						suppressWarning = getConfigSettingValuesforSuppressWarning(tran.getTranSubType());
						ctrsAtIngateCtrsAtOutgateMismatch = true;
					} else {
						expectedEquipment.add(eqNbr);
						if (chsEqNbr != null) {
							expectedEquipment.add(chsEqNbr);
						}
					}
				}
			}
		}
		// Without any expected equipment, no warning is raised at all.
		if (!expectedEquipment.isEmpty()) {
			scannedEquipment.removeAll(expectedEquipment);
			if (!scannedEquipment.isEmpty() &&
					ctrsNotAssignedAtIngate &&
					!ctrsAtIngateCtrsAtOutgateMismatch) {
				//clear the scanned equipments if only the mismatch is for containers not assigned
				//and not because of mismatch
				scannedEquipment.clear();
			}
			if (!scannedEquipment.isEmpty() && !suppressWarning) {
				RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.WARNING,
						RoadPropertyKeys.DIFFERENT_EQUIPMENT_SCANNED, null, new Object[]{scannedEquipment});
			}
		}
		return mismatchedTrans;
	}

	/**
	 * Reads the SUPPRESS_MISMATCH_EQUIPMENT_WARNING setting as XML. Suppression holds when the
	 * root's suppress attribute is true and a child's text equals the sub type key, ignoring case
	 * and surrounding spaces. Example: a root with suppress true and a child DI suppresses the
	 * warning for DI only. Text that fails to parse raises VALIDATION__INVALID_XML.
	 */
	private boolean getConfigSettingValuesforSuppressWarning(TranSubTypeEnum inTranSubType) throws BizViolation {
		boolean doSuppressWarningInXML = false;
		UserContext uc = ContextHelper.getThreadUserContext();
		String xmlStringDoc = RoadConfig.SUPPRESS_MISMATCH_EQUIPMENT_WARNING.getSetting(uc);
		SAXBuilder builder = new SAXBuilder();
		// do not resolve external entities from the setting's XML
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// An empty setting means no suppression. The setting value must not be null, as isEmpty is
		// called on it.
		if (!xmlStringDoc.isEmpty()) {
			org.jdom.Document xmlStrDoc = null;
			try {
				xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
				Element configRoot = xmlStrDoc.getRootElement();
				String suppressAttributeValue = configRoot.getAttributeValue("suppress");
				if (Boolean.valueOf(suppressAttributeValue)) {
					List<Element> children = configRoot.getChildren();
					for (Element child : children) {
						if ((StringUtils.isNotEmpty(child.getValue()) &&
								inTranSubType.getKey().toUpperCase().equals(child.getValue().trim().toUpperCase())) &&
								Boolean.valueOf(suppressAttributeValue)) {
							doSuppressWarningInXML = true;
							break;
						}
					}
				}
			} catch (JDOMException e) {
				throw BizViolation.create(FrameworkPropertyKeys.VALIDATION__INVALID_XML, null, e);
			} catch (IOException e) {
				throw BizViolation.create(FrameworkPropertyKeys.VALIDATION__INVALID_XML, null, e);
			}
		}
		return doSuppressWarningInXML;
	}

	//check if the equipment number has been scanned from the driver entered equipment numbers
	private boolean isEquipmentScanned(Set<String> inScannedEquipments, String inEqNbr) {
		// A null number is never found, since the extract methods below add only non-empty ids.
		return !inScannedEquipments.isEmpty() && inScannedEquipments.contains(inEqNbr);
	}

	/**
	 * Collects the non-empty container ids of the scan; the iterator calls handle once per scanned
	 * container.
	 */
	private Set<String> extractScannedContainerNumbers(ScanSet inScan) throws BizViolation {
		final Set<String> scannedCtrs = new HashSet<String>();
		ScanContainerIterator ctrIterator = new ScanContainerIterator(inScan) {
			@Override
			protected void handle(ScanContainer inScanContainer, ScanChassis inScanChassis)
					throws BizViolation {
				String ctrId = inScanContainer.getScanctrId();
				if (StringUtils.isNotEmpty(ctrId)) {
					scannedCtrs.add(ctrId);
				}
			}
		};
		ctrIterator.iterate();
		return scannedCtrs;
	}

	/**
	 * Collects the non-empty chassis ids of the scan; the iterator calls handle once per scanned
	 * chassis.
	 */
	private Set<String> extractScannedChassisNumbers(ScanSet inScan) throws BizViolation {
		final Set<String> scannedEquipment = new HashSet<String>();
		ScanChassisIterator chsIterator = new ScanChassisIterator(inScan) {
			@Override
			protected void handle(ScanChassis inScanChassis) throws BizViolation {
				String chsId = inScanChassis.getScanchsId();
				if (StringUtils.isNotEmpty(chsId)) {
					scannedEquipment.add(chsId);
				}
			}
		};
		chsIterator.iterate();
		return scannedEquipment;
	}

	/**
	 * Checks every field value of the visit object for the literal #ERROR; one hit makes the whole
	 * scan invalid.
	 */
	private boolean isScanValid(ValueObject inTvdtlsVao) {
		// NOT SURE HOW TO ASSESS SCAN "CERTAINTY" BUT ATTEMPT TO DO THAT
		// HERE BY BLINDLY LOOKING FOR LITERAL STRING "#ERROR" ...
		if (inTvdtlsVao != null) {
			for (int i = 0; i < inTvdtlsVao.getFieldCount(); i++) {
				if ("#ERROR".equals(inTvdtlsVao.getFieldValue(i))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the first INCOMPLETE transaction of the visit with this chassis number; set
	 * iteration order decides between several.
	 */
	private TruckTransaction findIncompleteTransactionByChsNbr(TruckVisitDetails inTvdtls, String inChsNbr) {
		TruckTransaction result = null;
		for (TruckTransaction tran : (Set<TruckTransaction>) inTvdtls.getTvdtlsTruckTrans()) {
			if (inChsNbr.equals(tran.getTranChsNbr()) && TranStatusEnum.INCOMPLETE.equals(tran.getTranStatus())) {
				result = tran;
				break;
			}
		}
		return result;
	}

	/**
	 * Matches bare-chassis transactions by the chassis entity's full id, by chassis number when
	 * there is no entity, or by assigned chassis number. Only OK, INCOMPLETE or TROUBLE
	 * transactions match, so completed ones are stepped over.
	 */
	private TruckTransaction findMatchingTransactionByChsNbr(TruckVisitDetails inTvdtls, String inChsNbr) {
		TruckTransaction result = null;
		for (TruckTransaction tran : (Set<TruckTransaction>) inTvdtls.getTvdtlsTruckTrans()) {
			String tranChsNbr = tran.getTranChassis() != null ? tran.getTranChassis().getEqIdFull() : tran.getTranChsNbr();
			if ((inChsNbr.equals(tranChsNbr) || inChsNbr.equals(tran.getTranChsNbrAssigned()))
					&& tran.isBareChassis()) {
				TranStatusEnum tranStatus = tran.getTranStatus();

				// IF WE ARE APPENDING MORE CHASSIS SCANS, WE NEED TO
				// STEP OVER "COMPLETE" TRANSACTIONS:
				if (TranStatusEnum.OK.equals(tranStatus) || TranStatusEnum.INCOMPLETE.equals(tranStatus)
						|| TranStatusEnum.TROUBLE.equals(tranStatus)) {
					result = tran;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Matches by container number or assigned number in OK, INCOMPLETE, TROUBLE or COMPLETE
	 * status. COMPLETE is included so createSkeletonTransactionForContainer can detect a completed
	 * match and hand back a mismatched transaction instead.
	 */
	private TruckTransaction findMatchingTransactionByCtrNbr(TruckVisitDetails inTvdtls, String inCtrNbr) {
		TruckTransaction result = null;
		for (TruckTransaction tran : (Set<TruckTransaction>) inTvdtls.getTvdtlsTruckTrans()) {
			if (inCtrNbr.equals(tran.getTranCtrNbr()) || inCtrNbr.equals(tran.getTranCtrNbrAssigned())) {
				TranStatusEnum tranStatus = tran.getTranStatus();

				if (TranStatusEnum.OK.equals(tranStatus) || TranStatusEnum.INCOMPLETE.equals(tranStatus)
						|| TranStatusEnum.TROUBLE.equals(tranStatus) || TranStatusEnum.COMPLETE.equals(tranStatus)) {
					result = tran;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * With more than one mismatched transaction, only an existing match is returned and nothing is
	 * created. When no transaction type starts at the visit's next stage, the single mismatched
	 * transaction takes the scanned chassis number, if nothing matched or the match is that
	 * transaction; with nothing to update, null is returned. The transaction is then created or
	 * updated from the scan and attached to the visit if new.
	 */
	private TruckTransaction createSkeletonTransactionForChassis(TruckVisitDetails inTvdtls, ScanChassis inScanChs,
																 Set<TruckTransaction> inMismatchedTransactions) {
		TruckTransaction tran = null;
		String chsNbr = inScanChs.getScanchsId();
		if (null != chsNbr) {
			tran = findMatchingTransactionByChsNbr(inTvdtls, chsNbr);
			if (inMismatchedTransactions.size() > 1) {
				//return the tran that is found from the existing transactions
				return tran;
			}
		}
		// The configuration is looked up by gate id alone here, not through the visit's internal
		// flag.
		final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inTvdtls.getTvdtlsGate().getGateId());
		List<String> subTypes = config.getTranTypesStartingAtStage(inTvdtls.getTvdtlsNextStageId());

		if (null == subTypes || subTypes.isEmpty()) {
			// no transaction types start at the next stage: reuse a mismatched transaction
			if (!inMismatchedTransactions.isEmpty() && (tran == null || canOverrideEquipmentNumber(inMismatchedTransactions, tran, chsNbr))) {
				tran = inMismatchedTransactions.iterator().next();
				tran.setTranChsNbr(chsNbr);    // setting the chassis number from ScanChassis
			}
			if (tran == null) {
				return tran;
			}
		}
		tran = TruckTransaction.createOrUpdateChassisTransactionFromScan(tran, inScanChs);

		Set<TruckTransaction> transactions = inTvdtls.getTvdtlsTruckTrans();
		// Attaching sets both sides of the link: the transaction's visit and the visit's
		// transaction set.
		if (null != tran && (transactions.isEmpty() || !(transactions.contains(tran)))) {
			tran.setTranTruckVisit(inTvdtls);
			transactions.add(tran);
		}
		return tran;
	}

	/**
	 * Same shape as the chassis method, with three differences. With several mismatches, the
	 * existing match is also updated from the appointment scan map. A COMPLETE match is replaced
	 * by the first mismatched transaction, or null, without update. When no type starts at the
	 * next stage and nothing matches, a scan whose truck id is #ERROR still goes on to create a
	 * transaction.
	 */
	@Nullable
	private TruckTransaction createSkeletonTransactionForContainer(TruckVisitDetails inTvdtls, ScanContainer inScanCtr,
																   Set<TruckTransaction> inMismatchedTransactions,
																   ScanChassis inScanChassis, Map<Long, String> inAppointmentScanMap) {
		TruckTransaction tran = null;
		String ctrNbr = inScanCtr.getScanctrId();
		if (null != ctrNbr) {
			tran = findMatchingTransactionByCtrNbr(inTvdtls, ctrNbr);
			if (inMismatchedTransactions.size() > 1) {
				//return the tran that is found from the existing transactions
				if (tran != null) {
					//Update the transaction from the scanned container and the appointment scan map
					TruckTransaction.updateTransactionfromAppointment(tran, inScanCtr, inAppointmentScanMap);
				}
				return tran;
			}
		}
		final CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(inTvdtls.getTvdtlsGate().getGateId());
		List<String> subTypes = config.getTranTypesStartingAtStage(inTvdtls.getTvdtlsNextStageId());

		if (null == subTypes || subTypes.isEmpty()) {
			// no transaction types start at the next stage: reuse a mismatched transaction
			if (!inMismatchedTransactions.isEmpty() && (tran == null || canOverrideEquipmentNumber(inMismatchedTransactions, tran, ctrNbr))) {
				tran = inMismatchedTransactions.iterator().next();
				tran.setTranCtrNbr(ctrNbr);    // setting the container number from ScanContainer
			}

			if (((tran == null) && ((inScanCtr.getScanctrScanSet() == null) ||
					!"#ERROR".equalsIgnoreCase(inScanCtr.getScanctrScanSet().getScanTruckId())))) {
				return tran;
			}
		}
		// Tran is complete then take any other tran
		if (tran != null && (TranStatusEnum.COMPLETE.equals(tran.getTranStatus()))) {
			return inMismatchedTransactions.isEmpty() ? null : inMismatchedTransactions.iterator().next();
		}
		tran = TruckTransaction.createOrUpdateContainerTransactionFromScan(tran, inScanCtr, inScanChassis,
				inAppointmentScanMap);

		Set<TruckTransaction> transactions = inTvdtls.getTvdtlsTruckTrans();
		if (null != tran && (transactions.isEmpty() || !(transactions.contains(tran)))) {
			tran.setTranTruckVisit(inTvdtls);
			transactions.add(tran);
		}
		return tran;
	}

	/**
	 * True only for a non-blank number, exactly one mismatched transaction, and that transaction
	 * being the matched one. Example: mismatch set {T1}, match T1 and number C5 give true; two
	 * mismatches give false.
	 */
	private boolean canOverrideEquipmentNumber(Set<TruckTransaction> inMismatchedTransactions, TruckTransaction inTran, String inEqNbr) {
		return StringUtils.isNotBlank(inEqNbr) && (inMismatchedTransactions.size() == 1) &&
				inMismatchedTransactions.contains(inTran);
	}

	/**
	 * Loads the gate by GATE_GKEY and removes it through ArgoUtils.carefulDelete.
	 */
	@Override
	public void deleteGate(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		RoadFinder roadFinder = (RoadFinder) Roastery.getBean("roadFinder");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		Long gateGkey = (Long) inRequest.getParameterValue(RoadField.GATE_GKEY.toString());
		Gate gate = (Gate) _hibernateApi.load(Gate.class, gateGkey);
		ArgoUtils.carefulDelete(gate);
	}

	/**
	 * Unless APPT_TIME_ON_TV_ATTACH is on, the appointment manager first updates the appointment's
	 * number and date with the DELETED marker; the appointment is then deleted.
	 */
	@Override
	public void deleteGateAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		RoadFinder roadFinder = (RoadFinder) Roastery.getBean("roadFinder");
		RoadManager roadManager = (RoadManager) Roastery.getBean("roadManager");
		Long apptGkey = (Long) inRequest.getParameterValue(RoadApptsField.GAPPT_GKEY.toString());
		IAppointmentManager appMgr = (IAppointmentManager) Roastery.getBean("appointmentManager");
		if (!RoadConfig.APPT_TIME_ON_TV_ATTACH.isOn(ContextHelper.getThreadUserContext())) {
			appMgr.updateApptNbrAndDate(apptGkey, null, false, "DELETED");
		}
		GateAppointment gappt = (GateAppointment) _hibernateApi.load(GateAppointment.class, apptGkey);
		ArgoUtils.carefulDelete(gappt);
	}

	/**
	 * Refuses to delete an exchange area still named by an OK, TROUBLE or INCOMPLETE transaction,
	 * or by an active visit as its current or next area, raising
	 * GATE__CAN_NOT_DELETE_EXCHANGE_AREA_ASSIGNED_TO_TRANS_VISIT. Transactions are matched by area
	 * id, visits by the gate exchange area gkey.
	 */
	@Override
	public void deleteGateExchangeArea(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Long gateExchangeAreaGkey = (Long) inRequest.getParameterValue(RoadField.GATEXCHAREA_GKEY.toString());
		GateExchangeArea gateExchArea = (GateExchangeArea) _hibernateApi.load(GateExchangeArea.class, gateExchangeAreaGkey);
		if (gateExchArea != null) {
			String gateExchangeAreaId = gateExchArea.getGatexchareaXcharea().getXchareaId();
			TranStatusEnum activeTranStatuses[] = {TranStatusEnum.OK, TranStatusEnum.TROUBLE, TranStatusEnum.INCOMPLETE};
			DomainQuery qryActiveTransForXa = QueryUtils.createDomainQuery("TruckTransaction")
					.addDqPredicate(PredicateFactory.eq(RoadField.TRAN_EXCHANGE_AREA_ID, gateExchangeAreaId))
					.addDqPredicate(PredicateFactory.in(RoadField.TRAN_STATUS, activeTranStatuses));
			List activeTransForXaList = _hibernateApi.findEntitiesByDomainQuery(qryActiveTransForXa);
			if (!activeTransForXaList.isEmpty()) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CAN_NOT_DELETE_EXCHANGE_AREA_ASSIGNED_TO_TRANS_VISIT, null,
						gateExchangeAreaId, null);
			}

			TranStatusEnum activeVisitStatuses[] = {TranStatusEnum.OK, TranStatusEnum.TROUBLE};
			Junction tvisitExchangeArea = PredicateFactoryBase.disjunction()
					.add(PredicateFactory.eq(RoadField.TVDTLS_EXCHANGE_AREA_DEPRECATED, gateExchArea.getGatexchareaGkey()))
					.add(PredicateFactory.eq(RoadField.TVDTLS_NEXT_EXCHANGE_AREA, gateExchArea.getGatexchareaGkey()));
			DomainQuery qryActiveTVisitsForXa = QueryUtils.createDomainQuery("TruckVisitDetails")
					.addDqPredicate(tvisitExchangeArea)
					.addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, activeVisitStatuses));
			List activeTvsForXaList = _hibernateApi.findEntitiesByDomainQuery(qryActiveTVisitsForXa);
			if (!activeTvsForXaList.isEmpty()) {
				throw BizViolation.create(RoadPropertyKeys.GATE__CAN_NOT_DELETE_EXCHANGE_AREA_ASSIGNED_TO_TRANS_VISIT, null,
						gateExchangeAreaId, null);
			}
		}
		ArgoUtils.carefulDelete(gateExchArea);
	}

	/**
	 * Deletes every stage whose gkey is in the STAGE_GKEY array.
	 */
	@Override
	public void deleteGateConfigStage(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] stageGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.STAGE_GKEY.getFieldId());
		GateConfigStage.deleteGateStage(stageGkeys);
	}

	/**
	 * Deletes every gate configuration whose gkey is in the GATE_CONFIG_GKEY array.
	 */
	@Override
	public void deleteGateConfiguration(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] configGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.GATE_CONFIG_GKEY.getFieldId());
		GateConfiguration.deleteGateConfiguration(configGkeys);
	}

	/**
	 * Deletes every stage transaction type whose gkey is in the TYPE_GKEY array.
	 */
	@Override
	public void deleteGateStageTranType(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] tranGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.TYPE_GKEY.getFieldId());
		GateStageTranType.deleteTransactionTypes(tranGkeys);
	}

	/**
	 * Returns every console as a value object in one query result.
	 */
	@Override
	public void getConsoles(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

		// get a list of all the consoles; form and populate queryResult
		List consoles = Console.getAllConsoles();
		Iterator itr = consoles.iterator();
		ArrayList vaoList = new ArrayList();

		while (itr.hasNext()) {
			Console console = (Console) itr.next();
			vaoList.add(console.getValueObject());
		}

		QueryResult queryResult = new QueryResultImpl(vaoList);
		inOutResponse.setQueryResult(queryResult);
	}

	/**
	 * Visit keys come from the primary keys of the first crud operation.
	 */
	@Override
	public void getTruckVisits(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();

		List<ValueObject> vaoList = new ArrayList<ValueObject>();
		for (TruckVisitDetails tvdtls : TruckVisitDetails.findTruckVisitsByGkey((Serializable[]) crud.getPrimaryKeys())) {
			vaoList.add(tvdtls.getValueObject());
		}

		inOutResponse.setQueryResult(new QueryResultImpl(vaoList));

	}

    /**
     * roadManager bean reference held per instance; canEnableProceedToNextStageButton reads it,
     * while the other methods fetch the bean themselves.
     */
    RoadManager _roadMgr = (RoadManager) Roastery.getBean("roadManager");
	{
		_roadMgr = (RoadManager)Roastery.getBean("roadManager");
	}


	/**
	 * Cancels each listed transaction with the same optional reason and plan-back-to-yard flag,
	 * which is false when absent, and returns their value objects.
	 */
	@Override
	public void cancelTransactions(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] tranGkeys          = (Serializable[]) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
		Serializable   cancelReasonGkey   = (Serializable) inRequest.getParameterValue(RoadField.CR_CODE.toString());
		CancelReason cancelReason  = null;
		if (cancelReasonGkey != null) {
			cancelReason = (CancelReason) HibernateApi.getInstance().load(CancelReason.class, cancelReasonGkey);
		}
		boolean planBackToYard = Boolean.TRUE.equals((Boolean) inRequest.getParameterValue(RoadBizMetafield.T_TRAN_PLAN_TO_YARD.toString()));

		List vaos = new ArrayList();
		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		for (int i=0; i<tranGkeys.length; i++) {
			Serializable tranGkey = tranGkeys[i];
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			rm.cancelTruckTransaction(tran, cancelReason, planBackToYard);
			vaos.add(tran.getValueObject());
		}

		inOutResponse.setQueryResult(new QueryResultImpl(vaos));
	}

	/**
	 * A transaction already CLOSED stops the call with GATE__STATUS_ALREADY; transactions earlier
	 * in the list have been closed by then within the same call.
	 */
	@Override
	public void closeTransactions(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		Serializable[] tranGkeys = (Serializable[]) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());

		List vaos = new ArrayList();
		RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
		for (int i=0; i<tranGkeys.length; i++) {
			Serializable tranGkey = tranGkeys[i];
			TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
			TranStatusEnum status = tran.getTranStatus();
			if (TranStatusEnum.CLOSED.equals(status)) {
				throw BizViolation.create(RoadPropertyKeys.GATE__STATUS_ALREADY, null, tran.getTranNbr(), status);
			}
			rm.closeTruckTransaction(tran);
			vaos.add(tran.getValueObject());
		}

		inOutResponse.setQueryResult(new QueryResultImpl(vaos));
	}

	/**
	 * The cached configuration object is placed as it is under configObj.
	 */
	@Override
	public void getGateConfiguration(final BizRequest inRequest, final BizResponse inResponse) {
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
		CachedGateConfiguration config = GateConfigFactory.getGateConfiguration(gateId);
		ValueObject vao = new ValueObject("GateConfigXMLObject");
		vao.setFieldValue(MetafieldIdFactory.valueOf("configObj"), config);
		inResponse.setResult(vao);
	}

	/**
	 * For each gate, builds an array of active stage value objects tagged with gate id and
	 * configuration id, and returns them all under DynaGateStages. A gate whose stage list is null
	 * leaves its slot in the array null.
	 */
	@Override
	public void getValidGateMenuIdsForFcy(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
		List gates = Gate.findAllGates();
		ValueHolder[] gateObjs = new ValueObject[gates.size()];
		for (int i = 0; i < gates.size(); i++) {
			ValueObject gateObj = new ValueObject(Gate.class.getSimpleName());
			Gate gate = (Gate)gates.get(i);
			List gateStages = gate.getGateMenuIdsForActiveStages();
			if (gateStages != null) {
				ValueObject[] gateStageObjs = new ValueObject[gateStages.size()];
				Iterator stageIterator = gateStages.iterator();
				int j = 0;
				while (stageIterator.hasNext()) {
					GateConfigStage stage = (GateConfigStage) stageIterator.next();
					ValueObject vao = stage.getValueObject();
					GateConfiguration config = stage.getStageGateConfig();
					if (config != null) {
						vao.setFieldValue(RoadField.GATE_ID, gate.getGateId());
						vao.setFieldValue(RoadField.STAGE_GATE_CONFIG, config.getGateConfigId());
					}
					gateStageObjs[j] = vao;
					j++;
				}
				gateObj.setFieldValue(RoadField.GATE_CONFIG_STAGES, gateStageObjs);
				gateObjs[i] = gateObj;
			}
		}
		ValueObject vao = new ValueObject("DynaMenus");
		vao.setFieldValue(MetafieldIdFactory.valueOf("DynaGateStages"), gateObjs);
		inOutResponse.setResult(vao);
	}

	/**
	 * Reads number of copies, document key, document type id and printer gkey from the first crud
	 * operation. Absent values stay 0 or null and are passed to the manager as they are.
	 */
	@Override
	public void printDocument(final BizRequest inRequest, final BizResponse inOutResponse) throws BizViolation {
		FieldChanges fields = getFieldChanges(inRequest);
		Long docGkey = null;
		Long printerGkey = null;
		DocumentType docType = null;
		int noofcopies = 0;
		if (fields.hasFieldChange(RoadBizMetafield.PRINT_NO_OF_COPIES)) {
			Long copies = (Long) fields.getFieldChange(RoadBizMetafield.PRINT_NO_OF_COPIES).getNewValue();
			if (copies != null) {
				noofcopies = copies.intValue();
			}
		}
		if (fields.getFieldChange(RoadField.DOC_PK) != null) {
			docGkey = (Long) fields.getFieldChange(RoadField.DOC_PK).getNewValue();
		}
		if (fields.getFieldChange(ArgoField.DOCTYPE_ID) != null) {
			String docTypeStr = (String) fields.getFieldChange(ArgoField.DOCTYPE_ID).getNewValue();
			docType = DocumentType.findDocumentType(docTypeStr);
		}
		if (fields.getFieldChange(ArgoField.HW_GKEY) != null) {
			printerGkey = (Long) fields.getFieldChange(ArgoField.HW_GKEY).getNewValue();
		}
		((RoadManager)Roastery.getBean("roadManager")).printDocument(docGkey, printerGkey, docType, noofcopies);
	}

	/**
	 * Schedules a quartz job per facility, named roadCallUp plus the facility path, that runs
	 * StraddleLaneAssignmentJob repeatedly. A facility-level login is required. The warning
	 * registered on the response tells the user the task started.
	 */
	@Override
	public void startRoadCallUp(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{
		Facility facility = ContextHelper.getThreadFacility();
		if (facility == null) {
			throw BizFailure.create("user must be logged-in at the facility level to invoke startRoadCallUp");
		}
		// node to execute Job get from parameters.
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
		String fullJobName = "roadCallUp" + facility.getFcyPathName();
		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, StraddleLaneAssignmentJob.class);
		qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
		// CLLUP_INTERVAL is in seconds and is multiplied by 1000 for the trigger. Example: 30
		// gives 30000 ms.
		long repeatInterval = 1000L * RoadConfig.CLLUP_INTERVAL.getValue(ContextHelper.getThreadUserContext());
		qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
		// A node named in the request pins the job to that cluster node; without one the job is
		// not clustered.
		if (!StringUtils.isBlank(node)) {
				qj.setJobClustered(true);
				qj.setExecutionNode(node);
		}
		qj.fire();

		BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__CALLUP_TASK_STARTED,null, facility.getFcyPathName());
		inOutResponse.registerExceptions(bw);

	}

	/**
	 * Returns the truck turn time map under STATISTIC in an unnamed value object.
	 */
	@Override
	public void calcStatisticTruckTurn(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{

		RoadStatistics stats = (RoadStatistics)Roastery.getBean("roadStatistics");
		Map map = stats.calcTruckTurnTimes();

		ValueObject vao = new ValueObject("");
		vao.setFieldValue(ArgoBizMetafield.STATISTIC, map);

		inOutResponse.setResult(vao);

	}

	@Override
	public void getTrucksInYardGadget(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{

		RoadStatistics stats = (RoadStatistics)Roastery.getBean("roadStatistics");
		stats.getTrucksInYardGadget(inRequest,inOutResponse);
	}

	/**
	 * The console gkey is read as a String and used as the load key for the console.
	 */
	@Override
	public void getLaneByConsoleGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
		String conGkey = (String)inRequest.getParameterValue(RoadField.GATECONSOLE_GKEY.getFieldId());

		ValueObject vao = null;

		if(conGkey!=null){
			Console con = (Console) HibernateApi.getInstance().load(Console.class, conGkey);
			Lane lane = con.getHwLaneSelected();
			if(lane!=null){
				vao = lane.getValueObject();
				inOutResponse.setResult(vao);
			}
		}
	}

	/**
	 * Finds the first driver with this card, then the first trucking company link of that driver,
	 * and returns the driver read from that link.
	 */
	@Override
	public void getTruckCompanyDriverForDriverCard(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

		String driverCardId = (String)inRequest.getParameterValue(RoadField.DRIVER_CARD_ID.getFieldId());
		if(driverCardId!=null){
			DomainQuery dqDrv = QueryUtils.createDomainQuery("TruckDriver").addDqPredicate(PredicateFactory.eq(RoadField.DRIVER_CARD_ID, driverCardId));
    	  	TruckDriver driver = null;
			List<TruckDriver> driverList = _hibernateApi.findEntitiesByDomainQuery(dqDrv);

			if (driverList != null && !driverList.isEmpty())
				driver = driverList.get(0);

			if(driver!=null){
				DomainQuery dq = QueryUtils.createDomainQuery("TruckCompanyDriver").addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, driver.getDriverGkey()));

				List<TruckCompanyDriver> list = _hibernateApi.findEntitiesByDomainQuery(dq);
				if (list != null && !list.isEmpty()) {
					TruckCompanyDriver first = list.get(0);
					TruckDriver trkcDriver = first.getTrkcdrvDriver();
					ValueObject vao = trkcDriver.getValueObject();
					inOutResponse.setResult(vao);
				}
			}
		}
	}

	/**
	 * Returns the stage's value object with its configuration gkey added.
	 */
	@Override
	public void getGateConfigKeyForGateStage(BizRequest inRequest,BizResponse inOutResponse){
		Long gateStageGkey = (Long)inRequest.getParameterValue(RoadField.STAGE_GKEY.getFieldId());
		if(gateStageGkey!=null){
			GateConfigStage gateStage = (GateConfigStage)HibernateApi.getInstance().load(GateConfigStage.class, gateStageGkey);
			if(gateStage!=null){
				Long gateConfigGkey = gateStage.getStageGateConfig().getGateConfigGkey();
				ValueObject gateStageVao = gateStage.getValueObject();
				gateStageVao.setFieldValue(RoadField.GATE_CONFIG_GKEY, gateConfigGkey);
				inOutResponse.setResult(gateStageVao);
			}
		}
	}

	/**
	 * Returns the gate lane with the image id of its current scan, or a null image id when there
	 * is no scan.
	 */
	@Override
	public void getLaneByGkey(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

		Long laneGkey = (Long)inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());
		if(laneGkey!=null){
			GateLane lane = (GateLane) HibernateApi.getInstance().load(GateLane.class, laneGkey);
			ScanSet scan = LaneScanUtil.getLaneScanSet(lane);
			if(lane!=null){
				ValueObject laneVao = lane.getValueObject();
				laneVao.setFieldValue(RoadBizMetafield.LANE_SCAN_IMAGE_ID, scan!=null?scan.getScanImageId():null);
				inOutResponse.setResult(laneVao);
			}
		}
	}

	/**
	 * TRAN_NBR is removed from the changes before they reach the visit. The lane id comes from the
	 * entry lane gkey, else the exit lane gkey, and the stage is resolved from the next stage
	 * parameter in the visit's own configuration.
	 */
	@Override
	public void updateTruckVisit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		CrudOperation crud = (CrudOperation)inRequest.getCrudOperationIterator().next();
		FieldChanges fc = crud.getFieldChanges();
		fc.removeFieldChange(RoadField.TRAN_NBR);
		Long tvGkey = (Long)inRequest.getParameterValue(ArgoField.CVD_GKEY.getFieldId());
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(tvGkey);
		if (tvdtls != null) {
			String stageId = inRequest.getParameterStringValue(RoadField.TVDTLS_NEXT_STAGE_ID.getFieldId());
			CachedGateConfiguration config = tvdtls.getGateConfiguration();
			CachedGateStage stage = config.getStage(stageId);
			Serializable entryLaneGkey = fc.getFieldChange(RoadField.TVDTLS_ENTRY_LANE) != null ? (Serializable)fc.getFieldChange(RoadField.TVDTLS_ENTRY_LANE).getNewValue() : null;
			Serializable exitLaneGkey = fc.getFieldChange(RoadField.TVDTLS_EXIT_LANE) != null ? (Serializable)fc.getFieldChange(RoadField.TVDTLS_EXIT_LANE).getNewValue() : null;
			String laneId = null;
			Serializable laneGkey = (entryLaneGkey != null) ? entryLaneGkey : exitLaneGkey;
			if (laneGkey != null) {
	        	GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
	        	if  (lane != null) {
	    			laneId = lane.getLaneId();
	        	}
			}
			RoadManager rm = (RoadManager)Roastery.getBean("roadManager");
			rm.updateTruckVisit(tvdtls, tvdtls.getTvdtlsGate(), stage, laneId, fc);
		}
	}

	/**
	 * Same scheduling as startRoadCallUp, but the interval comes from TruckVisitDetails already in
	 * milliseconds.
	 */
	@Override
	public void startAutoCloseTruckVisitJob(final BizRequest inRequest,final BizResponse inOutResponse) throws BizViolation{
		Facility facility = ContextHelper.getThreadFacility();
		if (facility == null) {
			throw BizFailure.create("user must be logged-in at the facility level to invoke AutoCloseTruckVisit");
		}
		// node to execute Job get from parameters.
		String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
		String fullJobName = "AUTO CLOSE TRUCK VISIT" +facility.getFcyPathName();
		QuartzJobDetail qj = new QuartzJobDetail(fullJobName, AutoCloseTruckVisitJob.class);
		qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
		long repeatInterval = TruckVisitDetails.getAutoCloseTruckVisitJobFrequencyInMilliSecs();
		qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
		if (!StringUtils.isBlank(node)) {
				qj.setJobClustered(true);
				qj.setExecutionNode(node);
		}
		qj.fire();

		BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__AUTO_CLOSE_TRUCK_VISIT_STARTED,null, facility.getFcyPathName());
		inOutResponse.registerExceptions(bw);

	}

	/**
	 * Determines if Truck can proceed to next stage automatically or not.
	 */
	@Override
	public Boolean canTruckProceed(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey, 
			String inCurrentStageId) {
		// Two independent checks, each adding a SEVERE message: incomplete transactions, and, at
		// the stage with id yard, breakbulk transactions not finished there. Either makes the
		// result false; an unknown visit gives true.
		boolean canProceed = true;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null && tvdtls.hasIncompleteTransaction()) {
			inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__TRUCK_VISIT_HAS_INCOMPLETE_TRANSACTIONS, null, null);
			canProceed = false;
		}
		if (inCurrentStageId != null && inCurrentStageId.equals("yard") && tvdtls != null && tvdtls.hasBreakbulkTransactionAtYard()) {
			inMessageCollector.appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__BREAKBULK_TRAN_YARD_STAGE_NOT_COMPLETED, 
					null, null);
			canProceed = false;
		}
		return canProceed;
	}

	/**
	 * Determines if the proceed to next stage button should be enabled or not.
	 */
	@Override
	public Boolean canEnableProceedToNextStageButton(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		// True unless the visit has a trouble or incomplete transaction and the road manager will
		// not let it proceed in trouble. An unknown visit gives true.
		boolean canEnable = true;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null && tvdtls.hasTroubleOrIncompleteTransaction()) {
			if (!_roadMgr.canTruckProceedIfTrouble(tvdtls, tvdtls.getGateConfiguration())) {
				canEnable = false;
			}
		}
		return canEnable;
	}

	/**
	 * Determines if Truck visit can be proceeded further in next stage configured in Gate Configuration.
	 */
	@Override
	public Boolean canProceedTruckVisitAutomatically(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		// False for an unknown visit; true when the visit has no pending transaction.
		boolean canProceed = false;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null && !tvdtls.hasPendingTransaction()) {
			canProceed = true;
		}
		return canProceed;
	}

	/**
	 * Determines if Truck visit can be proceeded further from current stage configured in Gate Configuration.
	 */
	@Override
	public Boolean canProceedTruckVisitAutomatically(UserContext inUserContext, MessageCollector inMc, Long inTvGkey, String inStageId) {
		// As the overload above, but pending transactions are checked for the given stage only.
		boolean canProceed = false;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null && !tvdtls.hasPendingTransaction(inStageId)) {
			canProceed = true;
		}
		return canProceed;
	}
	
	/**
	 * Determines if the proceed to trouble button should be enabled or not.
	 */
	@Override
	public Boolean canEnableProceedToTroubleButton(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		// True when the visit itself or any of its transactions is in trouble; false for an
		// unknown visit.
		boolean canEnable = false;
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null && (tvdtls.hasTruckVisitTrouble() || tvdtls.hasTroubleTransaction())) {
			canEnable = true;
		}
		return canEnable;
	}

	/**
	 * Opens the gate arm for a truck visit at its next stage.
	 */
	@Override
	public void openGateArm(UserContext inUserContext, MessageCollector inMessageCollector, Long inTvGkey) {
		// The visit's next stage is the stage whose barrier opens. sendToTrouble defaults to true
		// without a configuration, and violations go to the caller's collector.
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null) {
			try {
				String stageId = tvdtls.getTvdtlsNextStageId();
				Boolean sendToTrouble = true;
				CachedGateConfiguration config = tvdtls.getGateConfiguration();
				if (config != null) {
					CachedGateStage stage = config.getRequiredStage(stageId);
					sendToTrouble = stage.openBarrierOnTrouble();
				}
				RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
				manager.executeOpenGateArmTask(tvdtls, stageId, sendToTrouble);
			} catch (BizViolation bv) {
				inMessageCollector.appendMessage(bv);
			}
		}
	}

	/**
	 * Formats menu text for a truck transaction stage.  Only activated stages are listed.
	 */
	@Override
	public String getMenuTextForTroubleTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey) {
		// Returns menu text for the transaction's stage at its visit's gate. A stage not active
		// there returns null and logs a warning.
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, inTranGkey);
        String stageMenu = null;
        if (tran != null) {
        	Gate gate = tran.getTranTruckVisit().getTvdtlsGate();
        	String stageId = tran.getTranStageId();
        	stageMenu = getMenuTextForGateStage(gate, stageId);
        	if (stageMenu == null){
        		LOGGER.warn("Stage " + stageId + " is not active for gate " + ((gate != null)?gate.getGateId():""));
        	}
        }
		return stageMenu;
	}

    /**
     * Submits an inter-facility transfer truck visit for the requested truck and container and returns
     * the container number and the transaction facility.
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    public void interFacilityTransfer(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // The empty result object is set first, so the client gets it even when no visit comes
        // back. Both from and to facility are set to the facility of the last transaction
        // iterated.
        ValueObject resultVao = new ValueObject(null);
        inOutResponse.setResult(resultVao);

        FieldChanges fields = getFieldChanges(inRequest);
        String truckLicenseNbr = (String) fields.getFieldChange(RoadField.TVDTLS_TRUCK_LICENSE_NBR).getNewValue();
        String eqId = (String) fields.getFieldChange(RoadField.TRAN_CTR_NBR).getNewValue();
        IftRoadManager iftManager = (IftRoadManager) Roastery.getBean("iftRoadManager");
        TruckVisitDetails tvdtls = iftManager.submitTruckVisit(
                inRequest.getUserContext(), null, truckLicenseNbr, null, eqId);
        if (tvdtls != null) {
            Set<TruckTransaction> trans = tvdtls.getTvdtlsTruckTrans();
            String tranFacility = null;
            for (TruckTransaction tran : trans) {
                tranFacility = tran.getTranFacility().getFcyId();
            }
            resultVao.setFieldValue(RoadField.TRAN_CTR_NBR, eqId);
            resultVao.setFieldValue(RoadBizMetafield.FROM_FCY_ID, tranFacility);
            resultVao.setFieldValue(RoadBizMetafield.TO_FCY_ID, tranFacility);
        }
    }

    /**
     * Submits a preadvise. The Preadvise form Parameters are sent in the Request object
     * Parameters. On receiving the request, this method dispatches the form parameter values to
     * the Workflow Manager's preadvise method for processing.
     *
     * @param inRequest      - Contains the Preadvise form parameter values
     * @param inOutResponse  - Handle holding the response parameters needs to be populated by
     *                       this method.
     * @throws BizViolation
     */
    @Override
    public void submitPreadvise(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Sub type, gate and stage select the workflow manager. findGateFormFieldIds supplies the
        // field ids of the stage form matching the sub type, or null when the stage cannot be
        // found.
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());

        //Fetch the Gate Object from the Road Cache
        Gate gate = Gate.findGateById(gateId, true);

        // TRAN_SUB_TYPE must be among the field changes, as its value is read directly.
        FieldChanges fcs = getFieldChanges(inRequest);

        //Get the Transaction Sub Type from the Request Parameters
        TranSubTypeEnum subType = (TranSubTypeEnum) fcs.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue();

        //Create a Preadvise Unit Bean from the Request Parameters
       PreadviseParms preadviseParms =  (PreadviseParms) PreadviseParms.createPreadviseUnitBean(
                                                  getFieldChanges(inRequest), gate, stageId,
                                                  subType, findGateFormFieldIds(subType, gate, stageId));

        //Fetch the Workflow Manager for the current stage to submit the Preadvise
        WFTransactionManager wfmanager = WFTransactionManager.getWFManager(gate, stageId, subType, GateClientTypeEnum.CLERK, null);

        //Submit Preadvise and if no violations occur, the preadvised unit would be created.
        wfmanager.submitPreadvise(preadviseParms);

    }

    /**
     * Marks the gate configuration owning the requested configuration entity as changed.
     *
     * @param inRequest
     * @param inOutResponse
     */
    @Override
    public void markConfigurationChanged(BizRequest inRequest, BizResponse inOutResponse) {
        // Walks from the named configuration entity, whether transaction type, truck visit type,
        // stage or appointment stage, up to its gate configuration and marks that configuration
        // changed. Unknown names or keys do nothing.
        String entityName = (String) inRequest.getParameterValue(RoadBizMetafield.ENTITY_NAME.getFieldId());
        Serializable entityPk = inRequest.getParameterValue(RoadBizMetafield.ENTITY_PK.getFieldId());

        if ("GateStageTranType".equals(entityName)) {
            GateStageTranType stageTranConfig = (GateStageTranType) Roastery.getHibernateApi().get(GateStageTranType.class, entityPk);
            if (stageTranConfig != null) {
                stageTranConfig.getConfigStage().getStageGateConfig().markChanged();
            }
        } else if ("GateStageTruckVisitType".equals(entityName)) {
            GateStageTruckVisitType stageTvConfig = (GateStageTruckVisitType) Roastery.getHibernateApi().get(
                    GateStageTruckVisitType.class, entityPk);
            if (stageTvConfig != null) {
                stageTvConfig.getConfigStage().getStageGateConfig().markChanged();
            }
        } else if ("GateConfigStage".equals(entityName)) {
            GateConfigStage stage = (GateConfigStage) Roastery.getHibernateApi().get(GateConfigStage.class, entityPk);
            if (stage != null) {
                stage.getStageGateConfig().markChanged();
            }
        } else if ("GateConfigAppointmentStage".equals(entityName)) {
            GateConfigAppointmentStage apptStage = (GateConfigAppointmentStage) Roastery
                    .getHibernateApi().get(GateConfigAppointmentStage.class, entityPk);
            if (apptStage != null) {
                apptStage.getStageGateConfig().markChanged();
            }
        }
    }

    /**
     * Sends a print command for the requested document to the requested printer.
     *
     * @param inRequest     holds the document key and the printer key as field changes.
     * @param inOutResponse return value of call
     */
    @Override
    public void printToGos(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Absent document or printer changes stay null and are passed to the manager as they are.
        Long docGkey = null;
        Long printerGkey = null;
        FieldChanges fields = getFieldChanges(inRequest);
        // Extract field changes, providing null does not cause exceptions
        if (fields.getFieldChange(RoadField.DOC_PK) != null) {
            docGkey = (Long) fields.getFieldChange(RoadField.DOC_PK).getNewValue();
        }
        if (fields.getFieldChange(ArgoField.HW_GKEY) != null) {
            printerGkey = (Long) fields.getFieldChange(ArgoField.HW_GKEY).getNewValue();
        }
        ((RoadManager) Roastery.getBean("roadManager")).printToGOS(docGkey, printerGkey);
    }

    /**
     * Confirms the arrival of a truck visit, optionally at an exchange area and lane, and submits the
     * on-arrival visit tasks.
     *
     * @param inRequest
     * @param inOutResponse
     */
    @Override
    public void confirmArrival(BizRequest inRequest, BizResponse inOutResponse) {
        CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
        FieldChanges fields = crud.getFieldChanges();

        Long tvdtlsGkey = (Long) fields.getFieldChange(ArgoField.CVD_GKEY).getNewValue();
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        String exchangeAreaId = null;
        // The exchange area id is taken out of the changes so applyFieldChanges below does not see
        // it.
        if (fields.hasFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID)) {
            exchangeAreaId = (String) fields.getFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID).getNewValue();
            fields.removeFieldChange(RoadBizMetafield.T_TRAN_EXCHANGE_AREA_ID);
        }

        TruckVisitDetails tvdtls = (TruckVisitDetails) Roastery.getHibernateApi().load(TruckVisitDetails.class, tvdtlsGkey);
        if (null != exchangeAreaId) {
            // With an exchange lane, the area id becomes the lane's own area, the lane gets an
            // in-lane time, and the visit's position is set to the lane. An empty lane is given
            // this visit and truck status. A closed or reserved lane still takes the visit but
            // adds a SEVERE LANE_STATUS_NOT_AVAILABLE message.
            if (fields.hasFieldChange(RoadField.TVDTLS_EXCHANGE_LANE)) {
                ExchangeLane xchln = ExchangeLane.hydrate((Long) fields.getFieldChange(RoadField.TVDTLS_EXCHANGE_LANE).getNewValue());
                tvdtls.setTvdtlsExchangeLane(xchln);
                exchangeAreaId = xchln.getXchlnXcharea().getXchareaId();
                xchln.setLaneInLaneTime(new Date());
                RoadBizUtil.updateTruckVisitPos(tvdtls, xchln.getLaneId(), RoadPropertyKeys.GATE__FAILED_TO_ASSIGN_EXCHANGELANEPOS_TO_TV);
                if (xchln.getLaneCarrierVisit() == null) {
                    getLaneManager().maintainLaneTruckVisit(xchln, tvdtls);
                    getLaneManager().maintainLaneTruckStatus(xchln, false, tvdtls.getTvdtlsTruckAction());
                }
                if (LaneStatusEnum.CLOSED.equals(xchln.getLaneStatus()) || LaneStatusEnum.RESERVED.equals(xchln.getLaneStatus())) {
                    RoadBizUtil.getMessageCollector().appendMessage(MessageLevel.SEVERE, ArgoPropertyKeys.LANE_STATUS_NOT_AVAILABLE, null, new Object[]{xchln.getLaneId(), xchln.getLaneStatus()});
                }
                fields.removeFieldChange(RoadField.TVDTLS_EXCHANGE_LANE);
            } else {
                RoadBizUtil.updateTruckVisitPos(tvdtls, exchangeAreaId, RoadPropertyKeys.GATE__FAILED_TO_ASSIGN_EXCHANGEAREA_TO_TV);
            }
            //If override flag is set, update the exchange area on the transactions still to be handled
            Boolean isOverride = (Boolean) inRequest.getParameterValue(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId());
            // With override, transactions still to be handled that point at the visit's current
            // next area move to the new one, and the visit's next area follows if any moved.
            // Example: next area XA1, transactions on XA1 and XA2, new area XA3: only the XA1
            // transaction changes.
            if (isOverride) {
                Set<TruckTransaction> toBeHandled = tvdtls.getTransactionsToBeHandled();
                if (!toBeHandled.isEmpty()) {
                    boolean isUpdated = updateTransactionExchangeId(toBeHandled, exchangeAreaId, tvdtls.getTvdtlsNextExchangeAreaId());
                    if (isUpdated) {
                        tvdtls.setTvdtlsNextExchangeArea(ExchangeArea.findById(exchangeAreaId));
                    }
                }
            }
        }
        tvdtls.applyFieldChanges(fields);
        tvdtls.setOverrideErrors((Boolean) inRequest.getParameterValue(RoadBizMetafield.IGNORE_OVERRIDABLE_ERRORS.getFieldId()));
        // The visit is updated and flushed before the lane arrival is recorded and the on-arrival
        // tasks run.
        Roastery.getHibernateApi().update(tvdtls);
        Roastery.getHibernateApi().flush();
        RoadBizUtil.recordTvLaneArrival(tvdtls, tvdtls.getTvdtlsPosition());

        // Submit the on-arrival visit tasks
        try {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            manager.submitVisitTasks(tvdtls, Gate.findGateById(gateId), stageId, exchangeAreaId, null, null, false,
                    GateClientTypeEnum.CLERK, GateTaskTimingEnum.ON_ARRIVAL, null);
        } catch (BizViolation bv) {
            inOutResponse.registerExceptions(bv);
        }
    }

    /**
     * Dispatches the request to the workflow manager to validate the IFT unit
     *
     * @param inRequest
     * @param inOutResponse
     * @throws BizViolation
     */
    public void validateIFTUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Builds an IFT unit bean from the field changes and lets the stage's workflow manager
        // validate it; TRAN_SUB_TYPE must be present.
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        Gate gate = Gate.findGateById(gateId, true);
        FieldChanges fcs = getFieldChanges(inRequest);
        TranSubTypeEnum subType = (TranSubTypeEnum) fcs.getFieldChange(RoadField.TRAN_SUB_TYPE).getNewValue();

        //Create a Preadvise Unit Bean from the Request Parameters
        PreadviseParms preadviseParms = (PreadviseParms) PreadviseParms.createIFTUnitBean(
                getFieldChanges(inRequest), gate, stageId, subType);

        //Fetch the Workflow Manager for the current stage to validate the IFT unit
        WFTransactionManager wfmanager = WFTransactionManager.getWFManager(gate, stageId, subType, GateClientTypeEnum.CLERK, null);

        //Submit the validation of units
        wfmanager.validateIFTUnit(preadviseParms);
    }

    @Override
    public void executeCustomCodePostIFTTaskFailure(UserContext inUserContext, MessageCollector inMessageCollector, String inNode, Map inArgs) {
        // Does nothing unless a GvyPostIFTTaskFailureCustomCode groovy asset exists. Otherwise it
        // fires a quartz job named from the user id and current date, passing facility, asset gkey
        // and arguments, pinned to inNode when given.
        Facility facility = ContextHelper.getThreadFacility();
        DigitalAsset da = DigitalAsset.findGroovyClass("GvyPostIFTTaskFailureCustomCode");
        if (da == null) {
            return;
        }
        String fullJobName = "Custom Code Post IFT Tasks Failure_" + inUserContext.getUserId() + "_" + getDate();
        QuartzJobDetail qj = new QuartzJobDetail(fullJobName, ExecuteCustomCodeOnIFTBizTasksFailureJob.class);
        qj.setJobParm("Facility Key", facility.getFcyGkey());
        qj.setJobParm("Custom Code", da.getDaGkey());
        qj.setJobParm("Method Arguments", inArgs);
        if (!StringUtils.isBlank(inNode)) {
            qj.setJobClustered(true);
            qj.setExecutionNode(inNode);
        }
        qj.fire();
    }

    /**
     * This service method finds the TruckVisitAppointment.tvApptNbr for processing that matches the
     * given search criteria on this method.
     * @param inUserContext User context associated with login in.
     * @param inMessageCollector message collector for message reporting.
     * @param inGateId gate identifier
     * @param inTrkCoGkey Trucking company identifier
     * @param inTrkId truck identifier
     * @param inTrkLicenseNbr Truck's license plate number
     * @param inDriverCardId Driver card identifier
     * @param inDriverLicenseNbr Driver's license number
     * @return the appointment number, or null if no single appointment matches
     */
    @Nullable
    @Override
    public Long findEarliestTvaNbrForProcessing(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId, Long inTrkCoGkey, String inTrkId, String inTrkLicenseNbr, String inDriverCardId, String inDriverLicenseNbr) {
        // Driver data that matches no driver returns null at once. Otherwise exactly one
        // appointment matching gate, company, truck and driver gives its number, and zero or
        // several give null.
        Gate gate = Gate.findGateById(inGateId);
        TruckDriver truckDriver = null;
        TruckingCompany trkCo = null;
        if (inDriverCardId != null || inDriverLicenseNbr != null) {
            truckDriver = TruckDriver.findDriverByCardIdOrLicenseNbr(inDriverCardId, inDriverLicenseNbr);
            if (truckDriver == null) { // truck driver is not pre-inserted into the system
                return null;
            }
        }

        if (inTrkCoGkey != null) {
            trkCo = TruckingCompany.load(inTrkCoGkey);
        }
        List<TruckVisitAppointment> truckVisitAppts = TruckVisitAppointment.findTruckVisitAppointmentForProcessing(gate, trkCo, inTrkId, inTrkLicenseNbr, truckDriver);

        // At this moment, criteria returned a single tvappt, then we can process it
        // else then criteria is not enough, pull in someone at the gate
        if (!truckVisitAppts.isEmpty() && truckVisitAppts.size() <= 1) {
            TruckVisitAppointment tva = truckVisitAppts.get(0);
            return tva.getTvapptNbr();
        }
        return null;
    }

    /**
     * Finds or creates a truck visit using the requested truck visit appointment. Then creates the gate appointments
     * associated with the truck visit appointment and creates missing truck transactions that could be processed at
     * the current stage.
     *
     * @param inRequest        the provided request that contains necessary context information for out of gate submarine
     *                         transaction processing
     * @param inOutResponse    the response will be used to hold the result
     */
    @Override
    public void createTruckTransactionsForTruckVisitAppointment(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Resolves the visit in this order: the visit already linked to the appointment number,
        // then the gkey in TruckVisitDetailsGkey, then a new visit from the appointment's truck,
        // company and driver. A null or unknown appointment leaves the response empty.
        Long tvApptId = (Long) inRequest.getParameterValue(RoadField.TVDTLS_TV_APPOINTMENT_NBR.getFieldId());

        if (tvApptId == null) {
            return;
        }

        TruckVisitAppointment tva = TruckVisitAppointment.findTruckVisitAppointment(tvApptId);
        if (tva == null) {
            return;
        }

        // We might need truck data to create gateAppointment objects
        String stageId = (String) inRequest.getParameterValue(RoadField.STAGE_ID.getFieldId());
        String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());
        Long tvdtlsGkey = (Long) inRequest.getParameterValue("TruckVisitDetailsGkey");

        TruckDriver driver = tva.getTruckDriver();
        String driverLicense = driver != null ? driver.getDriverLicenseNbr() : null;

        String trckId = null;
        Long trckGkey = null;
        TruckingCompany trck = tva.getTvapptTruckingCompany();
        if (trck != null) {
            trckId = trck.getBzuId();
            trckGkey = trck.getBzuGkey();
        }

        //--------------------------------------------------------------------------------------------------------------
        // Determine requested fields
        //--------------------------------------------------------------------------------------------------------------
        MetafieldIdList mfList;
        if (inRequest.getParameterValue("reqFields") != null) {
            mfList = new MetafieldIdList((MetafieldId[]) inRequest.getParameterValue("reqFields"));
        } else {
            mfList = new MetafieldIdList();
        }
        // CVD_GKEY is added once, so the client always gets the visit key.
        if (!mfList.contains(ArgoField.CVD_GKEY)) {
            mfList.add(ArgoField.CVD_GKEY);
        }

        //--------------------------------------------------------------------------------------------------------------
        // Find the truck visit or create it if it is not found in the system
        //--------------------------------------------------------------------------------------------------------------
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByTvApptNbr(tvApptId);

        // A gkey sent by the client is used only when no visit is linked to the appointment yet.
        if (tvdtls == null && tvdtlsGkey != null) {
            tvdtls = TruckVisitDetails.hydrate(tvdtlsGkey);
        }

        if (tvdtls == null) {
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            tvdtls = manager.createTruckVisit(gateId, stageId, null, null, null, tva.getTvapptTruckId(),
                    null, tva.getTvapptTruckLicenseNbr(), trckId, trckGkey, tva.getTvapptDriverCardId(),
                    driverLicense, null, null, null, GateClientTypeEnum.CLERK, null);
            int i = 1;
        }

        Gate gate = Gate.findGateById(gateId, true);

        //--------------------------------------------------------------------------------------------------------------
        // Submit the pre-stage truck visit tasks
        //--------------------------------------------------------------------------------------------------------------
        tvdtls.setTvdtlsTvAppointmentNbr(tva.getTvapptNbr());
        // Pre-stage tasks run for the clerk. Only when they pass does the visit move to this stage
        // and get transactions from its gate appointments; on failure no result is set.
        WFTransactionManager wf = WFTransactionManager.getWFManager(gate, stageId, GateTaskTimingEnum.PRE_STAGE, GateClientTypeEnum.CLERK, null);
        TransactionAndVisitHolder wfCtx = wf.submitTruckVisitTasks(tvdtls, gate, stageId, null, null, null, false, GateTaskTimingEnum.PRE_STAGE);
        boolean isTvdtlsValid = wfCtx.isOk();

        if (isTvdtlsValid) {
            tvdtls.setTvdtlsNextStageId(stageId);
            // Create needed truck transactions and their gate appointment objects
            Set<GateAppointment> gapptSet = tva.getTvapptGateApptSet();
            if (gapptSet != null && !gapptSet.isEmpty()) {
                for (GateAppointment gappt : gapptSet) {
                    createOrUpdateTransactionFromAppt(stageId, tvdtls, gappt);
                }
            }

            // A visit without a BAT number takes the one from the truck with the appointment's
            // licence, when that truck exists.
            if (StringUtils.isEmpty(tvdtls.getTvdtlsBatNbr())) {
                Truck truck = null;
                if (StringUtils.isNotEmpty(tva.getTruckLicenseNbr())) {
                    truck = Truck.findTruckByLicNbr(tva.getTruckLicenseNbr());
                }
                if (truck != null) {
                    tvdtls.setTvdtlsBatNbr(truck.getTruckBatNbr());
                }
            }
            inOutResponse.setResult(tvdtls.getValueObject(mfList));
        }
    }

    /* Creates or updates the truck transaction that are created from gate appointment.
     *
     * @param inStageId current gate staging progress
     * @param inTvdtls the passed truck visit
     * @param inGappt the gate appointment to create a truck transaction on
     */
    private void createOrUpdateTransactionFromAppt(String inStageId, TruckVisitDetails inTvdtls, GateAppointment inGappt) {

        // Skips appointments past their late tolerance and those whose internal sub type cannot
        // start at this stage. Otherwise it refreshes the transaction already holding this
        // appointment number, or creates one that is numbered, OK, at this stage and tied to the
        // thread's facility, complex and operator. Break-bulk transactions also get cargo fields,
        // and the transaction is saved and added to the visit.
        if (inGappt != null) {


            //Create transaction for the gate appointment only if it is
            //within its late tolerance. Skip creation of transaction for gate appointment
            //that is not within it's late tolerance time.
            if (!inGappt.isWithinLateTolerance()) {
                LOGGER.debug("Gate Appointment " + inGappt.getGapptNbr() + " is beyond its late tolerance time. Hence skipping the appointment");
                return;
            }

            String gapptNbr = String.valueOf(inGappt.getGapptNbr());

            // The appointment number is matched as a string.
            TruckTransaction tran = TruckTransaction.findTransactionByGateAppointmentNbr(gapptNbr);
            CachedGateConfiguration config = inTvdtls.getGateConfiguration();
            Boolean isTranProcessedAtThisStage = config.canTransactionStartAtStage(inGappt.getGapptTranType().getInternalTranSubTypeEnum().getKey(),inStageId );
            //Skip creation of transaction for gate appointment whose transaction cannot be processed at this stage.
            if(!isTranProcessedAtThisStage)
            {
                LOGGER.debug("Transaction type " + inGappt.getGapptTranType().getInternalTranSubTypeEnum().getKey() + " is not processed at stage " + inStageId + " for gate appointment " + inGappt.getGapptNbr() + " Skipping the appointment");
                return;
            }
            // this time we have to use the mapped tran sub type to the tvappt's tran sub type
            // in other words, we need the sub type to resolve GOS task etc..
            // gatetrantype id would resolve appt id to tran id.
            if (tran == null) {
                // A new transaction gets the appointment's internal sub type, so the stage checks
                // use the same type.
                tran = AppointmentUtils.createTruckTransaction(inGappt,
                        inGappt.getGapptTranType().getInternalTranSubTypeEnum());
                tran.setTranTruckVisit(inTvdtls);
                tran.setTranNbr();
                tran.setTranStatus(TranStatusEnum.OK);
                tran.setTranStageId(inStageId);
                tran.setTranNextStageId(inStageId);
                tran.setTranFacility(ContextHelper.getThreadFacility());
                tran.setTranComplex(ContextHelper.getThreadComplex());
                tran.setTranOperator(ContextHelper.getThreadOperator());
            } else {
                AppointmentUtils.setTranPropertiesFromGateAppointment(inGappt, tran);
            }

            // Copy the appointment's cargo fields onto break-bulk transactions
            if (tran.isBreakBulk()) {
                AppointmentUtils.addGateApptCargoFieldsToTran(inGappt, tran);
            }

            HibernateApi.getInstance().saveOrUpdate(tran);
            if(inTvdtls.getTvdtlsTruckTrans() == null )
            {
                inTvdtls.setTvdtlsTruckTrans(new HashSet<TruckTransaction>());
            }
            inTvdtls.getTvdtlsTruckTrans().add(tran);
        }
    }

    /**
     * get Unit details for IFT
     *
     * @param inUserContext
     * @param inMessageCollector
     * @param inUnitId
     * @param inSubType
     * @return the unit details, or null if a violation occurred
     */
    @Nullable
    @Override
    public ValueObject getUnitDetailsForIFT(UserContext inUserContext, MessageCollector inMessageCollector, String inUnitId, TranSubTypeEnum inSubType) {
        // Violations go into the caller's collector, and null is returned.
        try {
            IftRoadManager manager = (IftRoadManager) Roastery.getBean("iftRoadManager");
            return manager.getUnitVaoForIFT(inUnitId, inSubType);
        } catch (BizViolation bv) {
            inMessageCollector.appendMessage(bv);
            return null;
        }
    }

	@Override
	@Nullable
	public TranSubTypeEnum deriveTranSubTypeForIFTUnit(UserContext inUserContext, MessageCollector inMessageCollector, String inUnitId)
	{
		// Maps the active unit's category: EXPORT gives RE and IMPORT gives DI. Other categories,
		// unknown equipment or no active unit give null.
		Equipment eq = Equipment.findEquipment(inUnitId);
		if (eq == null) {
			return null;
		}

		UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
		Unit unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),eq);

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
		// Archived documents are matched by the archived transaction's original gkey, not its
		// archive gkey, and each gets its transaction number when absent.
		Long arTranGkey = (Long) inRequest.getParameterValue(RoadArchiveField.AR_TRAN_GKEY.getFieldId());
		ArchiveTruckTransaction arTran = (ArchiveTruckTransaction) HibernateApi.getInstance().load(ArchiveTruckTransaction.class, arTranGkey);
		if (arTran != null) {
			List<ArchiveDocument> arDocs;
			try {
				DomainQuery dq = QueryUtils.createDomainQuery("ArchiveDocument").addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_DOC_AR_TRANSACTION_ORIGINAL_GKEY,
						arTran.getArTranOriginalGkey()));
				arDocs = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
			} catch (Exception e) {
				throw new BizFailure(RoadPropertyKeys.GATE__ERROR_WHILE_QUERIENG_FOR_TRAN_DOCS, null, new String[]{String.valueOf(arTran.getArTranOriginalGkey())});
			}
			if (arDocs == null || arDocs.isEmpty()) {
				return;
			}
			List<ValueObject> finalResult = new ArrayList<ValueObject>();
			for (ArchiveDocument archiveDocument : arDocs) {
				ValueObject vao = archiveDocument.getValueObject();
				vao.setFieldIfNotPresent(RoadBizMetafield.AR_DOC_TRAN_NBR, archiveDocument.getArDocTranNbr());
				finalResult.add(vao);
			}
			inOutResponse.setQueryResult(new QueryResultImpl(finalResult));
		}
	}

	@Override
	public void startTruckVisitTimingCheckJob(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{

        // Same scheduling as startRoadCallUp, running TruckVisitTimingCheckJob at the millisecond
        // interval from TruckVisitDetails.
        Facility facility = ContextHelper.getThreadFacility();
        if (facility == null) {
            throw BizFailure.create("user must be logged-in at the facility level to invoke startTruckVisitTimingCheckJob");
        }
        String node = QuartzClusterUtil.getClusterExecutionNode(inRequest);
        String fullJobName = "TIMING CHECK" + facility.getFcyPathName();
        QuartzJobDetail qj = new QuartzJobDetail(fullJobName, TruckVisitTimingCheckJob.class);
        qj.setJobParm("FACILITY_KEY", facility.getFcyGkey());
        long repeatInterval = TruckVisitDetails.getTimingCheckSettingInMilliSecs();
        qj.setTrigger(TriggerHelper.makeSecondlyTriggerInMillis(fullJobName, "DEFAULT", repeatInterval));
        if(!StringUtils.isBlank(node)) {
            qj.setJobClustered(true);
            qj.setExecutionNode(node);
        }
        qj.fire();
        BizViolation bw = BizWarning.create(RoadPropertyKeys.GATE__TRUCK_VISIT_TIMING_CHECK_STARTED, null, facility.getFcyPathName());
        inOutResponse.registerExceptions(bw);
	}
	@Override
	public List getAppointmentsWithinLateTolerance(UserContext inUserContext,
												   MessageCollector inMessageCollector, MetafieldIdList inRequiredFields,
												   Map<MetafieldId, Object> inQueryFields, String inApptsTabFilterId) {

		// Queries CREATED appointments at the given gate in requested-date order, then keeps those
		// within late tolerance. A saved filter predicate, else a trucking company predicate, is
		// needed; without either the list is empty.
		List<ValueObject> validAppoints = new ArrayList<ValueObject>();
		DomainQuery dq = QueryUtils.createDomainQuery("GateAppointment").
				addDqPredicate(PredicateFactory.eq(RoadApptsField.GAPPT_STATE, AppointmentStateEnum.CREATED)).
				addDqOrdering(Ordering.asc(RoadApptsField.GAPPT_REQUESTED_DATE));

		String gateId = (String) inQueryFields.get(RoadCompoundField.GATE_APPT_GATE_ID);
		dq.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATE_APPT_GATE_ID, gateId));
		// The gate entry, and a known driver card entry replaced by the driver gkey, change the
		// caller's map, so later filter parameters are read from the edited map.
		inQueryFields.remove(RoadCompoundField.GATE_APPT_GATE_ID);

		String driverCardId = (String)inQueryFields.get(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID);
		if (driverCardId != null) {
			TruckDriver driver = TruckDriver.findDriverByCardId(driverCardId);
			if(driver != null) {
				inQueryFields.put(RoadApptsField.GAPPT_TRUCK_DRIVER, driver.getDriverGkey());
				inQueryFields.remove(RoadCompoundField.GATE_APPT_DRIVER_CARD_ID);
			}
		}

		PredicateIntf intf = null;
		// A filter predicate wins; the trucking company key is used only when no filter predicate
		// was built.
		if (!StringUtils.isBlank(inApptsTabFilterId)){
			intf = getAppointmentsTabPredicate(inUserContext, inApptsTabFilterId, inQueryFields);
		}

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
			if (appt.isWithinLateTolerance()) {
				validAppoints.add(appt.getValueObject(inRequiredFields));
			}
		}

		return validAppoints;
	}

	@Nullable
	private PredicateIntf getAppointmentsTabPredicate(UserContext inUserContext, String inApptsTabFilterId, Map<MetafieldId, Object> inQueryFields) {
		// Finds the saved GateAppointment query by name and fills each of its parameters from
		// inQueryFields by metafield id. Example: a filter with a trucking company parameter and
		// that key present in the map gives an executable predicate using it. An unknown filter
		// gives null with a warning.
		PredicateIntf intf = null;
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").
				addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inApptsTabFilterId)).addDqPredicate(
				PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "GateAppointment"));
		SimpleSavedQuery query = (SimpleSavedQuery) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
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
				// Any parameter without a value returns null, so the caller falls back to the
				// trucking company filter.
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

        // Display fields of the named saved GateAppointment query, or an empty list with a warning
        // when the query is missing.
        DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").
        		addDqField(SimpleSavedQueryField.QUERY_DISPLAY_FIELDS).
        		addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inFilterId)).addDqPredicate(
        		PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "GateAppointment"));

        SimpleSavedQuery query = (SimpleSavedQuery)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
        if(query == null) {
        	LOGGER.warn("Filter does not exists "+ inFilterId);
        	return new MetafieldIdList();
        }

        return query.getMetafieldIds();
	}

	@Override
	public List findDeliveryGroupsByDriver(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, String inDriverCardId) {
		// Value objects of the delivery groups linked to the driver's card; none gives an empty
		// list.
		List<Group> groups = TruckDriver.findDeliveryGroupByDriver(inDriverCardId);
		List<ValueObject> validGroups = new ArrayList<ValueObject>();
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
		// Builds an unsaved visit and transaction from licence, group, gate and equipment type,
		// only to ask the equipment handler for an initial delivery container.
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
		// A group id is required; without it the response stays empty.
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
						if (unit != null) {
							tran.setTranUnit(unit);
							UnitCategoryEnum unitCategory = unit.getUnitCategory();
							UnitFacilityVisit ufvActive = unit.getUnitActiveUfvNowActive();
							// The unit category picks the delivery sub type: IMPORT gives DI,
							// STORAGE gives DM, EXPORT and TRANSSHIP give DE, and anything else
							// gives UK. A result is set only when the selected container has an
							// active unit with a category.
							if (unitCategory != null) {
								TranSubTypeEnum tranType;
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
		// Returns the equipment type id of the last transaction iterated that has a container. A
		// null key or a visit without containers gives null.
		String eqTypeId = null;
		if (inTvDtlsGkey != null) {
			TruckVisitDetails existingTv = (TruckVisitDetails)Roastery.getHibernateApi().load(TruckVisitDetails.class, inTvDtlsGkey);
			Iterator trans = existingTv.getTvdtlsTruckTrans().iterator();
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
		// A known id gives the area gkey, and an unknown id raises GATE__NO_EXCHANGE_AREA. No id
		// returns an empty value object.
		String exchangeAreaId = inRequest.getParameterStringValue("exchangeAreaId");
		ValueObject vObj = new ValueObject(ExchangeArea.class.getName());

		if (exchangeAreaId != null) {
			ExchangeArea xcharea = ExchangeArea.findById(exchangeAreaId);

			if (xcharea == null) {
				throw BizViolation.create(RoadPropertyKeys.GATE__NO_EXCHANGE_AREA, null, null, exchangeAreaId);
			}

			vObj.setFieldValue(ArgoField.XCHAREA_GKEY, xcharea.getXchareaGkey());
		}
		inOutResponse.setResult(vObj);
	}

	@Override
	public void findEquipmentOrderByNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Lists orders by number, narrowed to a line when TRAN_LINE_ID is given, and returns them
		// as an array return value.
		String bkgNbr = (String) inRequest.getParameterValue(RoadField.TRAN_EQO_NBR.getFieldId());
		String bzuId = (String) inRequest.getParameterValue(RoadField.TRAN_LINE_ID.toString());

		// Find the document by the given nbr and line.
		OrdersFinder ordersFinder = new OrdersFinderImpl();
		List<EquipmentOrder> orders = null;
		if (bzuId == null) {
			orders = ordersFinder.findEquipmentOrderByNbr(bkgNbr);
		} else {
			ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(bzuId, BizRoleEnum.LINEOP);
			orders = ordersFinder.findEquipmentOrderByNbrAndLine(bkgNbr, scopedBizUnit);
		}

		int i = 0;
		if (orders != null && !orders.isEmpty()) {
			ValueObject[] ordersObjs = new ValueObject[orders.size()];
			for (EquipmentOrder order : orders) {
				ValueObject vao = order.getValueObject();
				vao.setFieldIfNotPresent(BookingField.EQO_LINE_ID, order.getEqoLine().getBzuId());
				// Bookings add vessel visit, POD1 and POL ids and the vessel visit's facility.
				// Other types get null for those ids where absent, and EDO and ERO orders add
				// their own facility.
				if (order.getEqboSubType().equals(EquipmentOrderSubTypeEnum.BOOK)) {
					vao.setFieldIfNotPresent(BookingField.EQO_VESSEL_VISIT_ID, order.getEqoVesselVisit().getCvId());
					vao.setFieldIfNotPresent(BookingField.EQO_POD1_ID, order.getEqoPod1().getPointId());
					vao.setFieldIfNotPresent(EquipmentOrderField.EQO_POL_ID, order.getEqoPol().getPointId());
					vao.setFieldIfNotPresent(OrdersField.EQO_FACILITY, order.getEqoVesselVisit().getCvFacility().getId());
				} else {
					vao.setFieldIfNotPresent(BookingField.EQO_VESSEL_VISIT_ID, null);
					vao.setFieldIfNotPresent(BookingField.EQO_POD1_ID, null);
					vao.setFieldIfNotPresent(EquipmentOrderField.EQO_POL_ID, null);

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

    @SuppressWarnings("unchecked")
    public void findAllBillsOfLading(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // With a line gkey, only the BL for that number and line is returned; without one, every
        // BL with the number. Each carries its number plus line operator id and carrier visit id.
        String blNbr = (String) inRequest.getParameterValue(RoadField.TRAN_BL_NBR.getFieldId());
        Long lineOperatorGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_LINE.getFieldId());


        List<BillOfLading> bls = new ArrayList<BillOfLading>();
        if (lineOperatorGkey != null) { // if line is specified by the client then use it.
            final ScopedBizUnit scopedBizUnit = ScopedBizUnit.hydrate(lineOperatorGkey);
            BillOfLading bl = BillOfLading.findBillOfLading(blNbr, scopedBizUnit, null);
            if (bl != null) {
                bls.add(0, bl);
            }
        } else {
            bls = BillOfLading.findAllBillsOfLading(blNbr);
        }
        int i = 0;
        if ((bls != null) && (!bls.isEmpty())) {
            ValueObject[] ordersObjs = new ValueObject[bls.size()];
            for (BillOfLading bl : bls) {
                ValueObject vao = bl.getValueObject(BLFIELDS);
                vao.setFieldValue(InventoryCargoField.BL_LINE_OPERATOR, bl.getBlLineOperator().getBzuId());
                vao.setFieldValue(InventoryCargoField.BL_CARRIER_VISIT, bl.getBlCarrierVisit().getCvId());

                ordersObjs[i] = vao;
                i++;
            }
            inOutResponse.setReturnValue(ordersObjs);
        }
    }

    public void autoSelectTranForAutoPopulationAfterScan(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Picks one in-progress transaction of the visit by a fixed sub type priority: DI, DE, DM,
        // DC, DB, RE, RI, RM, RC, RB, TC, UK. A transaction is eligible when its next stage is
        // null or this stage; UK transactions are eligible at any stage. Example: eligible RE and
        // DM give DM.
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        Iterator crudIterator = inRequest.getCrudOperationIterator();
        CrudOperation crud = null;
        if (crudIterator.hasNext()) {
            crud = (CrudOperation) crudIterator.next();
        }
        FieldChanges fcs = crud.getFieldChanges();
        Long tvdtlsGkey = (Long) (fcs.getFieldChange(ArgoField.CVD_GKEY).getNewValue());
        TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, tvdtlsGkey);
        if (tvdtls == null) {
            throw BizViolation.create(RoadPropertyKeys.GATE__NO_ACTIVE_TRUCK_VISIT_FOR_KEY, null, null, tvdtlsGkey);
        }
        Set<TruckTransaction> transactionsInProgress = tvdtls.getTransactionsInProgress();
        SortedMap<Integer, Long> tranPriorityMap = new TreeMap<Integer, Long>();

        Iterator activeTvisitTranItr = transactionsInProgress.iterator();

        while (activeTvisitTranItr.hasNext()) {
            TruckTransaction tran = (TruckTransaction) activeTvisitTranItr.next();
            String nextStageId = tran.getTranNextStageId();
            TranSubTypeEnum tranSubType = tran.getTranSubType();
            // unknown transactions are considered regardless of their next stage
            if (TranSubTypeEnum.UK.equals(tranSubType) || nextStageId == null || stageId.equalsIgnoreCase(nextStageId)) {
                // Transactions of the same sub type share one priority key, so the later one
                // iterated replaces the earlier.
                if (tranSubType.equals(TranSubTypeEnum.DI)) {
                    tranPriorityMap.put(1, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DE)) {
                    tranPriorityMap.put(2, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DM)) {
                    tranPriorityMap.put(3, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DC)) {
                    tranPriorityMap.put(4, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.DB)) {
                    tranPriorityMap.put(5, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RE)) {
                    tranPriorityMap.put(6, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RI)) {
                    tranPriorityMap.put(7, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RM)) {
                    tranPriorityMap.put(8, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RC)) {
                    tranPriorityMap.put(9, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.RB)) {
                    tranPriorityMap.put(10, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.TC)) {
                    tranPriorityMap.put(11, tran.getTranGkey());
                } else if (tranSubType.equals(TranSubTypeEnum.UK)) {
                    tranPriorityMap.put(12, tran.getTranGkey());
                } else {
                    // An eligible sub type outside the list raises
                    // GATE__UNSUPPORTED_TRANSACTION_TYPE.
                    throw BizViolation.create(RoadPropertyKeys.GATE__UNSUPPORTED_TRANSACTION_TYPE, null, null, tranSubType.getKey());

                }
            }
        }
        Integer firstKey = null;
        if (!tranPriorityMap.isEmpty()) {
            firstKey = tranPriorityMap.firstKey();
        }
        Long selectedTranGkey = null;
        if (firstKey != null) {
            selectedTranGkey = tranPriorityMap.get(firstKey);
        }
        TruckTransaction tran = null;
        TranSubTypeEnum tranSubType = null;
        if (selectedTranGkey != null) {
            tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, selectedTranGkey);
            if (tran == null) {
                throw BizViolation.create(RoadPropertyKeys.GATE__NO_TRUCK_TRANSACTION_EXIST_WITH_THIS_TRAN_KEY, null, null, selectedTranGkey);
            }
            tranSubType = tran.getTranSubType();
        }
        // With no eligible transaction, the visit is returned with null transaction gkey and null
        // sub type.
        ValueObject tvdtlsVao = tvdtls.getValueObject();
        tvdtlsVao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS, selectedTranGkey);
        tvdtlsVao.setFieldValue(RoadField.TRAN_SUB_TYPE, tranSubType);
        inOutResponse.setResult(tvdtlsVao);
    }

    public Long findAppointmentForReferenceNumber(UserContext inUserContext, MessageCollector inMessageCollector,
            String inRefNumber) {
        // Only CREATED appointments are searched by external reference number.
        AppointmentFinder af = (AppointmentFinder) Roastery.getBean("appointmentFinder");
        GateAppointment gappt = af.findGateAppointmentByExternalReferenceNbr(inRefNumber, AppointmentStateEnum.CREATED);
        if (gappt != null) {
            return gappt.getApptNbr();
        }
        return null;
    }

    public Long findTruckVisitAppointmentForReferenceNumber(UserContext inUserContext, MessageCollector inMessageCollector,
            String inRefNumber) {
        // A BizViolation from the lookup is logged at debug level and gives null, as does no
        // match.
        try {
            TruckVisitAppointment tvAppt = TruckVisitAppointment.findTruckVisitAppointmentByExternalReferenceNbr(inRefNumber, Boolean.FALSE);
            if (tvAppt == null) {
                return null;
            } else {
                return tvAppt.getTvapptNbr();
            }
        } catch (BizViolation inBv) {
            LOGGER.debug("BizViolation in findTruckVisitAppointmentByExternalReferenceNbr " + inBv.getLocalizedMessage(), inBv);
        }
        return null;
    }

    public void createApptCtrNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector,
            FieldChanges inFieldChanges, Serializable[] inGapptGkeys) throws BizViolation {

        // Event types are required, while description and email are optional.
        Serializable[] eventTypeGkeys = (Serializable[]) getRequiredField(RoadApptsBizMetafield.GAPPT_NOTICE_EVENT_TYPE, inFieldChanges);
        String desc = (String) getOptionalField(RoadApptsBizMetafield.GAPPT_NOTICE_DESCRIPTION, inFieldChanges);
        String emailAdd = (String) getOptionalField(RoadApptsBizMetafield.GAPPT_NOTICE_EMAIL_ADDRESS, inFieldChanges);

        // Every event type must apply to units before any notice is made, so one wrong type stops
        // the call without partial notices.
        for (Serializable eventTypeGkey : eventTypeGkeys) {
            EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
            if (!LogicalEntityEnum.UNIT.equals(eventType.getAppliesToEntityType())) {
                throw BizFailure.create("Event must be a unit specifc event!");
            }
        }

        // One notice is made per event type for each appointment that allows container
        // notification, and an INFO message reports the count. Example: two allowed appointments
        // and three event types give 6.
        int noticeCount = 0;
        for (Serializable gapptGkey : inGapptGkeys) {
            GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
            if (gappt.allowCtrNotification()) {
                for (Serializable eventTypeGkey : eventTypeGkeys) {
                    EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
                    NoticeRequest.createCtrRequest(gappt.getGapptCtrId(), eventType, desc, emailAdd);
                    noticeCount++;
                }
            }
        }

        if (noticeCount == 0) {
            inOutMessageCollector.appendMessage(MessageLevel.INFO, RoadApptsPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED, null, null);
        } else {
            inOutMessageCollector.appendMessage(MessageLevel.INFO, RoadApptsPropertyKeys.INFO_NOTIFICATIONS_CREATED, null,
                    new Object[]{Integer.valueOf(noticeCount)});
        }
    }


    @Nullable

    private Object getRequiredField(MetafieldId inFieldId, FieldChanges inOutChanges) throws BizViolation {
        // Throws MISSING_REQD_PARM for the field when no change exists; a change holding null
        // still returns null.
        FieldChange fieldChange = inOutChanges.getFieldChange(inFieldId);
        if (fieldChange == null) {
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM, null, inFieldId);
        }
        return fieldChange.getNewValue();
    }

    @Nullable

    private Object getOptionalField(MetafieldId inFieldId, FieldChanges inOutChanges) {
        // Returns the change's new value, or null when the field has no change.
        FieldChange fieldChange = inOutChanges.getFieldChange(inFieldId);
        if (fieldChange != null) {
            return fieldChange.getNewValue();
        }

        return null;
    }

    public void loadFirstTruckTransactionStageInTrouble(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Returns the first transaction stage in trouble that the manager finds by gkey or number;
        // none leaves the response empty.
        ValueObject vao = null;
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        Long tranNbr = (Long) inRequest.getParameterValue(RoadField.TRAN_NBR.getFieldId());

        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
        TruckTransactionStage tranStage = roadMgr.loadFirstTruckTransactionStageInTrouble(tranGkey, tranNbr);

        if (tranStage != null) {
            vao = tranStage.getValueObject();
            inOutResponse.setResult(vao);
        }
    }

    public void loadTranStageTroubleMessages(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Messages are appended as warnings to the thread collector; nothing is set on the
        // response.
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        String stageId = (String) inRequest.getParameterValue(RoadField.TRAN_STAGE_ID.getFieldId());
        RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");

        List<MetafieldUserMessage> messages = roadMgr.loadTranStageTroubleMessages(tranGkey, stageId);
        ArgoUtils.appendMessagesToCollectorAsWarnings(messages);
    }


    /**
     * This getter and the ones below each return one field list from the form field provider as
     * the response's return value.
     */
    public void getGateFormTruckVisitFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getGateFormTruckVisitFields());
    }

    public void getGateFormTruckTransactionFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getGateFormTruckTransactionFields());
    }

    public void getConfigPreadviseVesselExportFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseVesselExportFields());
    }

    public void getConfigPreadviseVesselEmptyFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseVesselEmptyFields());
    }

    public void getConfigPreadviseTrainExportFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseTrainExportFields());
    }

    public void getConfigPreadviseTrainEmptyFields(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getConfigPreadviseTrainEmptyFields());
    }

    public void getIftFieldsForRE(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getIftFieldsForRE());
    }

    public void getIftFieldsForDI(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        inOutResponse.setReturnValue(getRoadFormFieldProvider().getIftFieldsForDI());
    }

    public Boolean isCancelReasonDefined(UserContext inUserContext, MessageCollector inMessageCollector) {
        // True when at least one cancel reason code exists.
        List codes = CancelReason.getAllCodes();
        return codes != null && !codes.isEmpty();
    }

    public void populateCargoServiceOrderForUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // A service order item is returned only when exactly one item is linked to the identified
        // cargo lot, with its order key added.
        String unitId = (String) inRequest.getParameterValue(RoadField.TRAN_UNIT_ID.getFieldId());
        if (unitId != null) {
            CargoLot cargoLot = CargoLot.findIdentifiedCargoLotById(unitId);
            if (cargoLot != null) {
                List orderItemList = CargoServiceOrderItem.findCargoServiceOrderItemForLot(cargoLot);
                if (orderItemList.size() == 1) {
                    if (orderItemList.get(0) instanceof CargoServiceOrderItem) {
                        CargoServiceOrderItem orderItem = (CargoServiceOrderItem) orderItemList.get(0);
                        CargoServiceOrder order = orderItem.getCrgsoiCargoServiceOrder();

                        ValueObject orderItemVao = orderItem.getValueObject();

                        orderItemVao.setFieldIfNotPresent(OrdersField.CRGSOI_CARGO_SERVICE_ORDER, order.getPrimaryKey());
                        inOutResponse.setResult(orderItemVao);
                    }
                }
            }
        }
    }

    public void populateBillsOfLadingForUnit(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
        // Returns the inbound BL item of the identified cargo lot with its BL key added.
        String unitId = (String) inRequest.getParameterValue(RoadField.TRAN_UNIT_ID.getFieldId());
        if (unitId != null) {
            CargoLot cargoLot = CargoLot.findIdentifiedCargoLotById(unitId);
            if (cargoLot != null) {
                BlItem blItem = cargoLot.getLotBlitemInbound();
                if (blItem != null) {
                    BillOfLading bl = blItem.getBlitemBl();

                    ValueObject blItemVao = blItem.getValueObject();
                    blItemVao.setFieldIfNotPresent(InventoryCargoField.BLITEM_BL, bl.getPrimaryKey());
                    inOutResponse.setResult(blItemVao);
                }
            }
        }
    }

    public void populateBillsOfLadingForOrderItem(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Returns the BL item of the cargo service order item with its BL key added.
        Long orderItemGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_CARGO_SERVICE_ORDER_ITEM.getFieldId());
        if (orderItemGkey != null) {
            CargoServiceOrderItem orderItem = (CargoServiceOrderItem) HibernateApi.getInstance().load(CargoServiceOrderItem.class, orderItemGkey);
            if (orderItem != null) {
                BlItem blItem = orderItem.getCrgsoiBlItem();
                if (blItem != null) {
                    BillOfLading bl = blItem.getBlitemBl();

                    ValueObject blItemVao = blItem.getValueObject();
                    blItemVao.setFieldIfNotPresent(InventoryCargoField.BLITEM_BL, bl.getPrimaryKey());
                    inOutResponse.setResult(blItemVao);
                }
            }
        }
    }

    @Nullable
    private PredicateIntf getCargoLotsPredicate(UserContext inUserContext, String inCargoLotsFilterId, Map<MetafieldId, Object> inQueryFields) {
        // Same parameter filling as getAppointmentsTabPredicate, for saved CargoLot queries: any
        // parameter without a value returns null.
        PredicateIntf intf = null;
        // Get the parameterized predicate

        final DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery")
                .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inCargoLotsFilterId))
                .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "CargoLot"));

        SimpleSavedQuery query = (SimpleSavedQuery) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);

        if (query != null && query.getQueryPredicate() != null) {
            List<ValueHolder> parameterDefinitions = new ArrayList<ValueHolder>();
            final SavedPredicate savedPredicate = new SavedPredicate(query.getQueryPredicateVao());

            savedPredicate.getPredicateParameterFieldVaos(parameterDefinitions);

            // Build up parameter map for predicate from the query fields
            Map<String, Object> parameterMap = new HashMap<>();

            // Iterate through predicate parameters that have been specified and put them in a map of internal name to value

            for (ValueHolder valueObject : parameterDefinitions) {
                MetafieldId metafieldId = (MetafieldId) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_METAFIELD_ID);
                String internalName = (String) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_INTERNAL_NAME);
                String label = (String) valueObject.getFieldValue(FrameworkBizMetafield.PREDICATE_PARM_LABEL);

                Object value = inQueryFields.get(metafieldId);

                if (value == null) {
                    LOGGER.debug("Field " + label + " is parameterized but passed as null");
                    return intf;
                }
                parameterMap.put(internalName, value);
            }

            intf = query.getQueryPredicate().getExecutablePredicate(inUserContext, parameterMap);
            LOGGER.debug("Predicate for filter " + intf);
        } else {
            LOGGER.warn("Filter does not exists " + inCargoLotsFilterId);
        }
        return intf;
    }

	public MetafieldIdList getDisplayFieldsFromCargoLotsFilter(UserContext inUserContext, MessageCollector inMc, String inFilterId) {
		// Display fields of the named saved CargoLot query, or an empty list with a warning when
		// it is missing.
		DomainQuery dq = QueryUtils.createDomainQuery("SimpleSavedQuery").addDqField(SimpleSavedQueryField.QUERY_DISPLAY_FIELDS)
								   .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_NAME, inFilterId))
								   .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "CargoLot"));
		SimpleSavedQuery query = (SimpleSavedQuery)HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
		if(query == null) {
			LOGGER.warn("Filter does not exists " + inFilterId);
			return new MetafieldIdList();
		}
		return query.getMetafieldIds();
	}

	public List getCargoLotsForBlItem(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields, String inCargoLotsFilterId) {

		// Queries lots of the inbound BL item in sequence order. A filter predicate is added when
		// a filter id is given and all its parameters are present.
		List<ValueObject> validCargoLots = new ArrayList<ValueObject>();
		DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
								   .addDqOrdering(Ordering.asc(InventoryCargoField.LOT_SEQ_NBR));
		Long blItemId = (Long) inQueryFields.get(RoadField.TRAN_BL_ITEM);
		dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, blItemId));

		// The BL item entry is removed from the caller's map before the filter parameters are read
		// from it.
		inQueryFields.remove(RoadField.TRAN_BL_ITEM);

		TranSubTypeEnum tranSubType = (TranSubTypeEnum) inQueryFields.get(RoadField.TRAN_SUB_TYPE);
		if (TranSubTypeEnum.DB.equals(tranSubType)) {
			dq.addDqPredicate(PredicateFactory.gt(InventoryCargoField.LOT_QUANTITY, 0.0));
		}
		Long visitGkey = (Long)inQueryFields.get(RoadField.TRAN_TRUCK_VISIT);
		// TRAN_SUB_TYPE must be present, as equals is called on it. DB adds positive quantity and
		// yard position, and RB keeps lots on this visit's truck.
		if (tranSubType.equals(TranSubTypeEnum.DB)) {
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.YARD));
		} else if (tranSubType.equals(TranSubTypeEnum.RB)) {

			LocPosition truckPos = null;
			if (visitGkey != null) {
				TruckVisitDetails tvdtls = (TruckVisitDetails) HibernateApi.getInstance().load(TruckVisitDetails.class, visitGkey);
				if (tvdtls != null) {
					truckPos = LocPosition.createLocPosition(tvdtls.getCvdCv(), null, null);
				}
			}
			// NONE is used as the location id when no visit position is found.
			String truckLocId = truckPos != null ? truckPos.getPosLocId() : "NONE";
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.TRUCK));
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_ID, truckLocId));
		}

		PredicateIntf intf = null;
		if(!StringUtils.isBlank(inCargoLotsFilterId)) {
			intf = getCargoLotsPredicate(inUserContext, inCargoLotsFilterId, inQueryFields);
		}
		if (intf != null) {
			dq.addDqPredicate(intf);
		}
		LOGGER.debug("Domain query for cargo lots tab " + dq);
		List<CargoLot> cargoLots = (List<CargoLot>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

		if (cargoLots == null) {
			return validCargoLots;
		}

		for (CargoLot lot : cargoLots) {
			validCargoLots.add(lot.getValueObject(inRequiredFields));
		}

		return validCargoLots;
	}


	public List getYardCargoLotsForBlItem(UserContext inUserContext, MessageCollector inMessageCollector, MetafieldIdList inRequiredFields, Map<MetafieldId, Object> inQueryFields) {

		// Lots of the transaction's BL item with positive quantity in the yard; no transaction key
		// gives an empty list.
		List<ValueObject> validCargoLots = new ArrayList<ValueObject>();
		DomainQuery dq = QueryUtils.createDomainQuery("CargoLot")
								   .addDqOrdering(Ordering.asc(InventoryCargoField.LOT_SEQ_NBR));
		Long tranGkey = (Long)inQueryFields.get(RoadField.TRAN_GKEY);
		TruckTransaction tran = null;
		if (tranGkey != null) {
			tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class, tranGkey);
		}
		if (tran != null) {
			Long blItemKey = tran.getTranBlItem().getBlitemGkey();
			dq.addDqPredicate(PredicateFactory.eq(InventoryCargoField.LOT_BLITEM_INBOUND, blItemKey));
			dq.addDqPredicate(PredicateFactory.gt(InventoryCargoField.LOT_QUANTITY, 0.0));
			dq.addDqPredicate(PredicateFactory.eq(CargoCompoundField.LOT_POSITION_LOC_TYPE, LocTypeEnum.YARD));

			LOGGER.debug("Domain query for cargo lots tab " + dq);
			List<CargoLot> cargoLots = (List<CargoLot>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

			for (CargoLot lot : cargoLots) {
				validCargoLots.add(lot.getValueObject(inRequiredFields));
			}
		}

		return validCargoLots;

	}

	@Nullable
	public TranSubTypeEnum findTranSubTypeForTransaction(UserContext inUserContext, MessageCollector inMessageCollector, Long inTranGkey) {
		// Null key or unknown transaction gives null.
		TranSubTypeEnum tranSubType = null;
		if (inTranGkey == null) {
			return null;
		}
		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,inTranGkey);
		if (tran != null) {
			tranSubType = tran.getTranSubType();
		}
		return tranSubType;
	}

	public Double getCargoLotQuantityOnTruck(UserContext inUserContext, MessageCollector inMessageCollector, Serializable inTranGkey) {
		// Sums positive lot quantities on the transaction. A zero sum gives null rather than 0.
		// Example: lots of 5.0, 0 and 2.5 give 7.5.
		Double retrunQty = 0.0;

		TruckTransaction tran = (TruckTransaction) HibernateApi.getInstance().load(TruckTransaction.class,inTranGkey);
		if(tran.getTranCargoLots() != null && ! tran.getTranCargoLots().isEmpty()){
			for(Object tranLotObj : tran.getTranCargoLots()){
				if(tranLotObj instanceof TruckTransactionCargoLot){
					TruckTransactionCargoLot tranLot = (TruckTransactionCargoLot) tranLotObj;
					if(tranLot.getTrancargolotQuantity() != null && tranLot.getTrancargolotQuantity() > 0){
						retrunQty += tranLot.getTrancargolotQuantity();
					}
				}
			}
		}
		if(retrunQty != null && retrunQty > 0){
			return retrunQty;
		}

		return null;

	}

	public void fixScan(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
		// Applies the first crud operation's changes to the scan set named by its SCAN_GKEY
		// change; without that change nothing happens.
		CrudOperation crudOperation = (CrudOperation)inRequest.getCrudOperationIterator().next();
		inRequest.getParameterValue(ArgoField.LANE_GKEY.getFieldId());

		FieldChanges fcs = crudOperation.getFieldChanges();
		if (fcs.hasFieldChange(ArgoField.SCAN_GKEY)) {
			Long scanGkey = (Long)fcs.getFieldChange(ArgoField.SCAN_GKEY).getNewValue();
			ScanSet scanSet = (ScanSet)HibernateApi.getInstance().load(ScanSet.class, scanGkey);
			scanSet.applyFieldChanges(fcs);
		}

	}

	public Long getLaneToProcess(UserContext inUserContext, MessageCollector inMessageCollector, DomainQuery inDomainQuery) {
		// Without a query, a GateLane query of lane id and gkey is used.
		if (inDomainQuery == null) {
			LOGGER.debug(inUserContext.getUserId() + ": Domain Query not available using the default query");
			inDomainQuery = QueryUtils.createDomainQuery("GateLane").
					addDqField(ArgoField.LANE_ID).addDqField(ArgoField.LANE_GKEY);
		}

		Long laneGkey = null;

		// Keeps waiting, active, open lanes that have a scan set, oldest assignment first, at the
		// thread facility when one is known.
		inDomainQuery.addDqPredicate(PredicateFactory.eq(ArgoField.LANE_TRUCK_STATUS, LaneTruckStatusEnum.WAITING)).
					  addDqPredicate(PredicateFactory.eq(ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE)).
					  addDqPredicate(PredicateFactory.isNotNull(ArgoField.LANE_SCAN_SET)).
					  addDqPredicate(PredicateFactory.eq(ArgoField.LANE_STATUS, LaneStatusEnum.OPEN)).
						addDqOrdering(Ordering.asc(ArgoField.LANE_ASSIGNMENT_TIME)); // Earlier assigned lanes will be serviced first

		Facility fcy = null;
		if (ContextHelper.getThreadFacilityKey() != null) {
			inDomainQuery.addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_FACILITY, ContextHelper.getThreadFacilityKey()));
		}

		LOGGER.debug(inUserContext.getUserId() + ": Domain Query to find the active lane: " + inDomainQuery.toString());
		QueryResult qr = HibernateApi.getInstance().findValuesByDomainQuery(inDomainQuery);
		String selectedId = null;

		// Returns the first lane whose visit has no pending stage, or whose earliest pending stage
		// has the same order as the lane's stage. Lanes without a visit are passed over. If no
		// lane qualifies, the last lane examined is returned, and an empty query gives null.
		for(int i = 0; i < qr.getTotalResultCount(); i++) {
			// Take the first lane whose truck visit has no pending stage or whose stage is the visit's earliest pending stage
			laneGkey = (Long)qr.getValue(i, ArgoField.LANE_GKEY);
			GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
			selectedId = lane.getLaneId();

			TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());
			if (tvdtls != null) {
				CachedGateConfiguration gateConfig = tvdtls.getGateConfiguration();
				CachedGateStage earliestNextStage = tvdtls.getEarliestStageFromTransactions(gateConfig);
				CachedGateStage tvdtlsStage = gateConfig.getStage(lane.getGatelnStageId());
				if (earliestNextStage == null || tvdtlsStage.getOrder().compareTo(earliestNextStage.getOrder()) == 0) {
					break;
				}
			}
		}
		LOGGER.debug(inUserContext.getUserId() + ": Selected lane to process: " + selectedId);
		return laneGkey;
	}

	/**
	 * Loads the gate by gkey and delegates to the private overload.
	 */
	public String getMenuTextForGateStage(UserContext inUserContext, MessageCollector inMessageCollector, Long inGateGkey, String inStageId) {
		Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, inGateGkey);
		return getMenuTextForGateStage(gate, inStageId);
	}

	/**
	 * For an active stage matched ignoring case, returns GateConfigStage. plus the upper-cased
	 * configuration id and stage id. The stage part is empty when the stage has no menu id.
	 * Example: configuration c1 and stage ingate with a menu id give GateConfigStage.C1.INGATE.
	 */
	private String getMenuTextForGateStage(Gate inGate, String inStageId){
		String menuText = null;
		if(inGate == null || inStageId == null){
			return menuText;
		}
		//Get gate menu stages for the specified gate.
		List stages = inGate.getGateMenuIdsForActiveStages();
		Iterator itr = stages.iterator();
		//look for the gate stage id matching with specified stage id
		while (itr.hasNext()){
			GateConfigStage stage = (GateConfigStage)itr.next();
			if (inStageId.equalsIgnoreCase(stage.getStageId())) {
				String stageMenuId = stage.getStageMenuId() != null ? stage.getStageId() : "";
				return "GateConfigStage." + inGate.getGateConfig().getGateConfigId().toUpperCase() + "." + stageMenuId.toUpperCase();
			}
		}
		return menuText;
	}

	/**
	 * Returns gate id and stage id, for example G1: ingate. The stage is matched case-sensitively
	 * here, and the stage part is empty when the stage has no menu id.
	 */
	public String getGateMenuTitle(UserContext inUserContext, MessageCollector inMessageCollector, Long inGateGkey, String inStageId) {
		Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, inGateGkey);
		String menuTitle = null;
		if(gate == null || inStageId == null){
			return menuTitle;
		}
		//Get gate menu stages for the specified gate.
		List stages = gate.getGateMenuIdsForActiveStages();
		Iterator itr = stages.iterator();
		//look for the gate stage id matching with specified stage id
		while (itr.hasNext()){
			GateConfigStage stage = (GateConfigStage)itr.next();
			if(inStageId.equals(stage.getStageId())){
				String stageMenuId = "";
				if (stage.getStageMenuId() != null) {
					stageMenuId =  stage.getStageId();
				}
				return gate.getGateId() + ": " + stageMenuId;
			}
		}
		return menuTitle;
	}

	/**
	 * Leaves EMPTY lanes alone. A PROCESSING lane goes back to WAITING when it holds no visit, or
	 * when none of the visit's active transactions is processed at the lane's stage.
	 */
	public void reassessLaneTruckStatus(UserContext inUserContext, MessageCollector inMessageCollector, Long inLaneGkey) {
		if (inLaneGkey == null) return;
		GateLane lane = GateLane.loadLaneByPrimaryKey(inLaneGkey);

		TruckVisitDetails tvdtls = TruckVisitDetails.resolveFromCv(lane.getLaneCarrierVisit());

		if (LaneTruckStatusEnum.EMPTY.equals(lane.getLaneTruckStatus())) return;

		if (tvdtls == null && LaneTruckStatusEnum.PROCESSING.equals(lane.getLaneTruckStatus())) {
			lane.setLaneTruckStatus(LaneTruckStatusEnum.WAITING);
		}
		boolean tranProcessed = false;
		if (tvdtls != null) {
			Iterator iterator = tvdtls.getActiveTransactions().iterator();
			while (iterator.hasNext()) {
				TruckTransaction tran = (TruckTransaction) iterator.next();
				tranProcessed = tran.isTransactionProcessedAtStage(lane.getGatelnStageId());
				if (tranProcessed) {
					break;
				}
			}
		}
		if (! tranProcessed && LaneTruckStatusEnum.PROCESSING.equals(lane.getLaneTruckStatus())) {
			lane.setLaneTruckStatus(LaneTruckStatusEnum.WAITING);
		}
	}

	public void notifyLaneSelection (UserContext inUserContext, MessageCollector inMessageCollector, Long inLaneGkey) {
		// The console comes from the thread user context and may be null; violations go to the
		// caller's collector.
		try {
			Serializable consoleGkey = ((ArgoUserContext)ContextHelper.getThreadUserContext()).getConsoleGkey();
			Console console = null;
			if (consoleGkey != null) {
				console = Console.loadByPrimaryKey(consoleGkey);
			}
			GateLane lane = GateLane.loadLaneByPrimaryKey(inLaneGkey);

			RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
			roadMgr.executeNotifyLaneSelection(console, lane);
		} catch (BizViolation inBv) {
			inMessageCollector.appendMessage(inBv);
		}
	}

	/**
	 * Copies all ten flex strings and four flex dates, nulls included, so existing values in the
	 * unit object are overwritten.
	 */
	private void copyUfvFlexFieldsToUnitVao(ValueObject inUnitvao, UnitFacilityVisit inUfv){
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING01,inUfv.getUfvFlexString01());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING02,inUfv.getUfvFlexString02());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING03,inUfv.getUfvFlexString03());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING04,inUfv.getUfvFlexString04());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING05,inUfv.getUfvFlexString05());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING06,inUfv.getUfvFlexString06());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING07,inUfv.getUfvFlexString07());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING08,inUfv.getUfvFlexString08());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING09,inUfv.getUfvFlexString09());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_STRING10,inUfv.getUfvFlexString10());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE01,inUfv.getUfvFlexDate01());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE02,inUfv.getUfvFlexDate02());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE03,inUfv.getUfvFlexDate03());
		inUnitvao.setFieldValue(UnitField.UNIT_UFV_FLEX_DATE04,inUfv.getUfvFlexDate04());
	}

	/**
	 * Like getValidGateMenuIdsForFcy, but for CAP stages. Stages not visible in CAP are skipped,
	 * leaving null slots at the end of each stage array sized to all stages.
	 */
	public void getValidGateMenuIdVisibleInCapForFcy(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation{
		List<Gate> gates = Gate.findAllGates();
		new ArrayList<ValueObject>();
		ValueHolder[] gateObjs = new ValueObject[gates.size()];
		for(int i = 0;i<gates.size();i++){
			ValueObject gateObj = new ValueObject("Gate");
			Gate gate = gates.get(i);
			List gateStages = gate.getGateMenuIdsForActiveCapStages();
			if(gateStages != null){
				ValueObject[] gateStageObjs = new ValueObject[gateStages.size()];
				Iterator stageIterator = gateStages.iterator();
				int j=0;
				while(stageIterator.hasNext()) {
					GateConfigStage stage = (GateConfigStage) stageIterator.next();
					if(stage.getStageIsVisibleInCap()) {
						ValueObject vao = stage.getValueObject();
						GateConfiguration config = stage.getStageGateConfig();
						if(config != null) {
							vao.setFieldValue(RoadField.GATE_ID, gate.getGateId());
							vao.setFieldValue(RoadField.STAGE_GATE_CONFIG, config.getGateConfigId());
						}
						gateStageObjs[j] = vao;
						j++;
					}
				}
				gateObj.setFieldValue(RoadField.GATE_CONFIG_STAGES, gateStageObjs);
				gateObjs[i] = gateObj;
			}
		}
		ValueObject vao = new ValueObject("DynaMenus");
		vao.setFieldValue(MetafieldIdFactory.valueOf("DynaGateStages"), gateObjs);
		inOutResponse.setResult(vao);		
	}

	/**
	 * Overload that passes no value object.
	 */
	public void executeTruckVisitTroubleTasks(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId,
			Long inTvGkey, String inStageId, GateClientTypeEnum inClientType) {
		executeTruckVisitTroubleTasks(inUserContext, inMessageCollector, inGateId, inTvGkey, inStageId, inClientType, null);
	}
	/**
	 * Error messages come from the collector's truckVisitErrorMessages attribute; an unknown visit
	 * does nothing.
	 */
	public void executeTruckVisitTroubleTasks(UserContext inUserContext, MessageCollector inMessageCollector, String inGateId,
											  Long inTvGkey, String inStageId, GateClientTypeEnum inClientType, ValueObject inOutValueObject) {
		TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
		if (tvdtls != null) {
			RoadManager manager = (RoadManager) Roastery.getBean("roadManager");

			manager.executeTruckVisitTroubleTasks(tvdtls, inGateId, inStageId,
					(List) inMessageCollector.getAttribute("truckVisitErrorMessages"), inClientType, null, inOutValueObject);
		}

	}

    @Override
    public Boolean validateTruckVisit(UserContext inUserContext,
                                      MessageCollector inMessageCollector, Long inTvGkey, String inGateId, String inStageId, GateClientTypeEnum inClientType) {
        // Runs the validation tasks for the visit at the stage. A violation is recorded in the
        // thread collector and gives false.
        TruckVisitDetails tvdtls = TruckVisitDetails.findTruckVisitByGkey(inTvGkey);
        Gate gate = Gate.findGateById(inGateId, true);
        RoadManager roadMgr = (RoadManager)Roastery.getBean("roadManager");
        boolean isOk;
        try {
            TransactionAndVisitHolder wfCtx = roadMgr.submitVisitTasks(tvdtls, gate, inStageId, null, null, null, false, inClientType, GateTaskTimingEnum.VALIDATION, null);
            isOk = wfCtx.isOk();
        } catch (BizViolation inBizViolation) {
            RoadBizUtil.getMessageCollector().appendMessage(inBizViolation);
            isOk = false;
        }
        return isOk;
    }

    @Override
    public void createApptContainerNoticeRequest(UserContext inUserContext, MessageCollector inOutMessageCollector, FieldChanges inFieldChanges, Serializable[] inGapptGkeys) throws BizViolation {
        // The event type field is CNTR_NOTICE_EVENT_TYPE when present, else the label field.
        // Action is required; description, email and SMS number are optional. Appointments that do
        // not allow notification get a WARNING and are skipped.
        MetafieldId eventTypeField = ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE_LABEL;
        if (inFieldChanges.hasFieldChange(ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE)) {
            eventTypeField = ServicesBizMetafield.CNTR_NOTICE_EVENT_TYPE;
        }
        Serializable[] eventTypeGkeys = (Serializable[]) getRequiredField(eventTypeField, inFieldChanges);
        String desc = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_DESCRIPTION, inFieldChanges);
        String emailAdd = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_EMAIL_ADDRESS, inFieldChanges);
        String actionEnum = (String) getRequiredField(ServicesBizMetafield.CNTR_NOTICE_ACTION, inFieldChanges);
        String smsNumber = (String) getOptionalField(ServicesBizMetafield.CNTR_NOTICE_SMS_ADDRESS, inFieldChanges);
        //check to be sure we have at least one event type to notify
        if(eventTypeGkeys == null){
            throw BizViolation.createFieldViolation(ArgoPropertyKeys.MISSING_REQD_PARM, null, eventTypeField);
        }
        //check to be sure the events can be applied to units
        for(Serializable eventTypeGkey : eventTypeGkeys){
            EventType eventType = (EventType)HibernateApi.getInstance().load(EventType.class, eventTypeGkey);
            if(!LogicalEntityEnum.UNIT.equals(eventType.getAppliesToEntityType())){
                throw BizFailure.create("Event must be a unit specifc event!");
            }
        }
        int noticeCount = 0; //for tracking number of notices, so we can print out total to the user
        for (Serializable gapptGkey : inGapptGkeys) {
            GateAppointment gappt = GateAppointment.hydrate(gapptGkey);
            if (!gappt.allowCtrNotification()) {
                inOutMessageCollector.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.CNTR_NOTIFICATION_NOT_ALLOWED,
                        null, new Object[] {gappt.getApptNbr(), gappt.getGapptCtrId()});
            } else {
                //we have a gappt that needs notice(s), loop over the events
                for(Serializable eventTypeGkey : eventTypeGkeys) {
                    EventType eventType = (EventType) HibernateApi.getInstance().load(EventType.class, eventTypeGkey);

                    // Duplicate notices, reported directly or as the BizViolation cause of a
                    // BizFailure, become INFO messages and the loop continues. Any other failure
                    // is rethrown, which ends the call.
                    try {
                        NoticeRequest.createCntrRequest(gappt.getGapptCtrId(), eventType, desc, actionEnum, emailAdd, smsNumber);
                        noticeCount++;

                    //duplicate notices are reported to the user as info, anything else is rethrown
                    } catch (BizViolation inBizViolation){
                        if (ServicesPropertyKeys.NOTICE_DUPLICATE.equals(inBizViolation.getMessageKey())){
                            inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED,
                                    null, new Object[]{eventType, gappt.getGapptCtrId(), (emailAdd != null ? emailAdd : smsNumber )});
                        } else {
                            throw inBizViolation;
                        }
                    } catch (BizFailure inBizFailure){
                        if (ServicesPropertyKeys.NOTICE_DUPLICATE.equals(((BizViolation)inBizFailure.getCause()).getMessageKey())){
                            inOutMessageCollector.appendMessage(MessageLevel.INFO, ArgoPropertyKeys.INFO_NOTIFICATIONS_NOT_CREATED,
                                    null, new Object[]{eventType, gappt.getGapptCtrId(), (emailAdd != null ? emailAdd : smsNumber )});
                        } else {
                            throw inBizFailure;
                        }
                    }
                }
            }
        }
        //add summary entry to tell user how many requests were created.
        if(noticeCount == 0){
            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NO_NOTIFICATIONS_CREATED, null, null);
        } else{
            inOutMessageCollector.appendMessage(MessageLevel.INFO, InventoryPropertyKeys.INFO_NOTIFICATIONS_CREATED, null, new Object[]{noticeCount});
        }
    }

    @Override
    @Nullable
    public void findChassisProfileDetails(BizRequest inRequest, BizResponse inOutResponse) {
        // With a chassis number, returns the chassis as attribute Chassis, or null when not found
        // or without full id. Otherwise it returns the chassis profile the manager finds for the
        // visit and transaction as attribute ChassisProfile.
        Long tvGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_TRUCK_VISIT.getFieldId());
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        String chsNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR.getFieldId());
        if(chsNbr != null){
            Chassis chassis =  Chassis.findChassis(chsNbr);
            ValueObject chassisVao = (chassis != null && chassis.getEqIdFull() != null) ? chassis.getValueObject() : null;
            inOutResponse.setAttribute("Chassis", chassisVao);
        } else{
            RoadManager manager = (RoadManager) Roastery.getBean("roadManager");
            ChassisProfile chassisProfile = manager.findChassisProfile(tvGkey, tranGkey);
            ValueObject chassisProfileVao = (chassisProfile != null) ? chassisProfile.getValueObject() : null;
          inOutResponse.setAttribute("ChassisProfile", chassisProfileVao);
        }
    }

    @Override
    @Nullable
    public void getTruckTransaction(BizRequest inRequest, BizResponse inOutResponse) {
        // The TruckTransaction entity itself, not its field values, is stored under
        // TVDTLS_TRUCK_TRANS.
        Long tranGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.getFieldId());
        TruckTransaction truckTran = TruckTransaction.findTruckTransactionByGkey(tranGkey);
        ArrayList<TruckTransaction> truckTransactions = new ArrayList<>();
        truckTransactions.add(truckTran);
        ValueObject vao = new ValueObject("TruckTransaction");
        vao.setFieldValue(RoadField.TVDTLS_TRUCK_TRANS,truckTran);
        inOutResponse.setResult(vao);
    }

    @Override
    public void invokeCommitConfirmValidationGroovy(BizRequest inRequest, BizResponse inOutResponse)
            throws BizViolation {
        // Runs validateChanges of the installed GateInspCommitCustomGroovyImpl with the sent
        // FieldChanges. A BizViolation goes to the thread collector, and a missing script is only
        // logged.
        FieldChanges fieldChanges = (FieldChanges) inRequest.getParameterValue("validateCommitConfirmFields");

        String groovyClass = "GateInspCommitCustomGroovyImpl";
        String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
        if (groovy != null) {
            try{
                CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{FieldChanges.class}, new Object[]{fieldChanges}, groovyClass, "validateChanges");
            }catch (BizViolation bv){
                RoadBizUtil.getMessageCollector().appendMessage(bv);
            }
        } else{
            LOGGER.warn("Could not find groovy class " + groovyClass);
        }
    }

    /**
     * Sets the equipment order result for the booking and container given in the request.
     */
    @Override
    public void getVAOAfterSetEquipmentOrderResult(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Loads the equipment order by the TRAN_EQO key and the container, if given, and returns
        // them through setEquipmentOrderResult.
        Long bkgGkey = (Long) inRequest.getParameterValue(RoadField.TRAN_EQO.getFieldId());
        OrdersFinder ordersFinder = (OrdersFinder)Roastery.getBean("ordersFinder");
        EquipmentOrder eqo = ordersFinder.findEquipmentOrderByGkey(bkgGkey);

        String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.getFieldId());
        Equipment eq = null;
        if (ctrNbr != null) {
            eq = Equipment.findEquipment(ctrNbr);
        }
        setEquipmentOrderResult(inOutResponse, eqo, eq);
    }

    /**
     * Return value objects representing the container damages associated with the inspection.
     */
    @Override
    public ValueObject[] extractContainerDamages(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull ValueObject inInspVao) {
        // Hydrates the inspection from the value object's entity key and returns its container
        // damages.
        RoadInspection inspection = RoadInspection.hydrate(inInspVao.getEntityPrimaryKey());
        return inspection.getContainerDamages();
    }

    /**
     * Return value objects representing the chassis damages associated with the inspection.
     */
    @Override
    public ValueObject[] extractChassisDamages(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull ValueObject inInspVao) {
        // Hydrates the inspection from the value object's entity key and returns its chassis
        // damages.
        RoadInspection inspection = RoadInspection.hydrate(inInspVao.getEntityPrimaryKey());
        return inspection.getChassisDamages();
    }

    /**
     * Return value objects representing the accessory damages associated with the inspection.
     */
    @Override
    public ValueObject[] extractAccessoryDamages(@NotNull UserContext inUserContext, @NotNull MessageCollector inMessageCollector, @NotNull ValueObject inInspVao) {
        // Hydrates the inspection from the value object's entity key and returns its accessory
        // damages.
        RoadInspection inspection = RoadInspection.hydrate(inInspVao.getEntityPrimaryKey());
        return inspection.getAccessoryDamages();
    }

    //helper method for hooking up LaneManager
    private LaneManager getLaneManager() {
        return (LaneManager) Roastery.getBean("laneManager");
    }

    @Nullable
    private Set<String> findGateFormFieldIds(TranSubTypeEnum inSubType, Gate inGate, String inStageId) {
        GateConfigStage stage = null;
        try {
            stage = getStage(inGate, inStageId);
        } catch (BizViolation inBizViolation) {
            LOGGER.error(inBizViolation);
        }
        if (stage == null) {
            return null;
        }
        Set tranTypes = stage.getActiveTransactionTypes();
        Iterator<GateStageTranType> tranTypeItr = tranTypes.iterator();
        GateStageTranType tranType = null;
        while (tranTypeItr.hasNext()) {
            GateStageTranType tranTypeTemp = tranTypeItr.next();
            if (StringUtils.equals(tranTypeTemp.getBasetypeForm().getDformId(), inSubType.getKey())) {
                tranType = tranTypeTemp;
            }
        }
        Set<String> fieldIds = new HashSet<String>();
        if (tranType != null) {
            Set fields = tranType.getBasetypeForm().getDformFields();
            Iterator<DynaFormField> fieldIt = fields.iterator();
            while (fieldIt.hasNext()) {
                DynaFormField field = fieldIt.next();
                fieldIds.add(field.getDfieldId());
            }
        }
        return fieldIds;
    }

    /**
     * Moves transactions whose area id equals the visit's current next area, ignoring case, to the
     * new area id; returns true if any moved.
     */
    private boolean updateTransactionExchangeId(Set<TruckTransaction> inActiveTransaction, String inExchangeId, String inTVExchangeId) {
        boolean isUpdate = false;
        for (TruckTransaction tran : inActiveTransaction) {
            if (tran.getTranExchangeAreaId() != null && inTVExchangeId != null &&
                    tran.getTranExchangeAreaId().equalsIgnoreCase(inTVExchangeId)) {
                tran.setTranExchangeAreaId(inExchangeId);
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * If input bizRequest has chassis number, then populate details based on chassis number.
     *
     * @param inRequest  Request to get chassis details of given input chassis number.
     * @param inOutResponse Response in which chassis VAO containing populated details should be set
     * @throws BizViolation
     */
	public void populateDetailsByChsNbr(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {
        // Only deliveries look up the chassis unit, so other sub types return an empty response.
        // The unit's damages, accessory number and bundle are added when present, without
        // replacing values already set.
        String chsNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CHS_NBR.getFieldId());
        TranSubTypeEnum subType = (TranSubTypeEnum) inRequest.getParameterValue(RoadField.TRAN_SUB_TYPE.getFieldId());
        Boolean isDelivery = TransactionTypeUtil.isDelivery(subType);
        Equipment eq = Equipment.findEquipment(chsNbr);
        if (eq == null) {
            return;
        }
        UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
        Unit chsUnit = null;
        if (isDelivery) {
            chsUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), eq);
        }

        if (chsUnit != null) {
            ValueObject chsUnitvao = chsUnit.getValueObject();
            UnitEquipDamages eqDamages = null;
            if (chsUnit.getUnitPrimaryUe() != null) {
                eqDamages = chsUnit.getUnitPrimaryUe().getUeDamages();
            }
            if (isDelivery && eqDamages != null) {
                chsUnitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_DAMAGE_VAO, eqDamages.getDmgsDamageItemsVao());
            }
            if (chsUnit.getUnitChsAcryId() != null) {
                chsUnitvao.setFieldIfNotPresent(RoadField.TRAN_CHS_ACC_NBR, chsUnit.getUnitChsAcryId());
            }
            if (chsUnit.getUnitIsBundle()) {
                chsUnitvao.setFieldIfNotPresent(RoadBizMetafield.INSP_BNDLE_VAO, RoadManagerUtil.getUnitBundleVao(chsNbr));
            }
            inOutResponse.setResult(chsUnitvao);
        }
    }

    /**
     * Returns a tran vao, filled with the transaction's data if the transaction exists.
     * @param inUserContext session context to get the current CONTEXT.
     * @param inMessageCollector collection to carry the errors etc.
     * @param inTranGkey trans key for which the tranvao need to  be built.
     * @return handle to tranvao.
     */
    @Override
     public ValueObject getVaoFromTransaction(UserContext inUserContext,
                                              MessageCollector inMessageCollector,
                                              Long inTranGkey) {
        // Returns stage id, gate id and stage menu id of the transaction; an unknown key gives an
        // empty TruckTransaction value object.
        TruckTransaction tran = TruckTransaction.hydrate(inTranGkey);
        ValueObject tranVao = new ValueObject("TruckTransaction");
        if (tran != null) {
            tranVao.setFieldValue(RoadField.TRAN_STAGE_ID, tran.getTranStageId());
            tranVao.setFieldValue(RoadCompoundField.TRAN_TVDTLS_GATE_ID, tran.getTranTruckVisit().getTvdtlsGate().getGateId());
            Gate gate = tran.getTranTruckVisit().getTvdtlsGate();
            String stageId = tran.getTranStageId();
            getMenuTextForGateStage(gate, stageId);
            tranVao.setFieldValue(RoadBizMetafield.TRAN_STAGE_MENU_ID, tran.getTranStageMenuId());
        }
        return tranVao;
    }

	  /**
     * Returns the gkey of the cargo lot with the lot id given in the request, or null if there is none.
     */
    @Override
    public void getEntityGkeyByLotId(BizRequest inRequest, BizResponse inOutResponse) throws BizViolation {

        // Returns the cargo lot's primary key as the return value, or null for no id or no lot.
        String unitId = inRequest.getParameterStringValue(InventoryCargoField.LOT_ID.getFieldId());
        CargoLot cargoLot = (unitId == null) ? null : CargoLot.findCargoLotById(unitId);
        Serializable cargoLotGkey = (cargoLot == null) ? null : cargoLot.getPrimaryKey();
        inOutResponse.setReturnValue(cargoLotGkey);
    }

    /**
     * Scan flex field ids in the same order as TV_FLEX_FIELDS_METAFIELDIDS.
     * updateTruckVisitFlexFields pairs the two arrays by index, so their entries must stay
     * aligned.
     */
    public static final MetafieldId[] SCAN_TV_FLEX_FIELDS_METAFIELDIDS = {
        RoadField.SCAN_TVISIT_FLEX_STRING01,
        RoadField.SCAN_TVISIT_FLEX_STRING02,
        RoadField.SCAN_TVISIT_FLEX_STRING03,
        RoadField.SCAN_TVISIT_FLEX_STRING04,
        RoadField.SCAN_TVISIT_FLEX_STRING05,
        RoadField.SCAN_TVISIT_FLEX_STRING06,
        RoadField.SCAN_TVISIT_FLEX_STRING07,
        RoadField.SCAN_TVISIT_FLEX_STRING08};

    /**
     * Truck visit flex field ids, paired by index with the scan flex field ids above.
     */
    public static final MetafieldId[] TV_FLEX_FIELDS_METAFIELDIDS = {
            RoadField.TVDTLS_FLEX_STRING01,
            RoadField.TVDTLS_FLEX_STRING02,
            RoadField.TVDTLS_FLEX_STRING03,
            RoadField.TVDTLS_FLEX_STRING04,
            RoadField.TVDTLS_FLEX_STRING05,
            RoadField.TVDTLS_FLEX_STRING06,
            RoadField.TVDTLS_FLEX_STRING07,
            RoadField.TVDTLS_FLEX_STRING08};

    UnitFinder _uf = (UnitFinder) Roastery.getBean("unitFinder");
}
