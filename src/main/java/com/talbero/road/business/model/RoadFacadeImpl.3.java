package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.snx.SnxUtil;
import com.talbero.argo.portal.snx.SnxResultBean;
import com.talbero.argo.portal.snx.SnxXmlProcessor;
import com.talbero.argo.util.ArgoGroovyUtils;
import com.talbero.argo.util.CustomGroovyInvoker;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.FrameworkBizMetafield;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudResult;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageCollectorUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateApiConstants;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.IRoadBizFacade;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class RoadFacadeImpl
		extends BaseSessionPea
		implements RoadFacade, IRoadBizFacade, GateConfigurationConstants, GateApiConstants {

	// Logger instance
	private static final Logger LOGGER = Logger.getLogger(RoadFacadeImpl.class.getName());

	/**
	 * Trouble stage ids skip the lookup and return null. Any other id must exist in the gate's
	 * configuration, otherwise a violation is thrown.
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
			FieldChanges fcs = crud.getFieldChanges();
			if (fcs.getFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML) != null) {
				//Extract the xml
				String xmlConfiguration = (String) fcs.getFieldChange(RoadBizMetafield.GATE_CONFIGURATION_XML).getNewValue();
				//Insert the gate configuration xml using SnxXmlProcessor
				StringReader reader = new StringReader(xmlConfiguration);
				SAXBuilder builder = new SAXBuilder();
				// These three features stop the parser from resolving external general or
				// parameter entities and from fetching an external DTD, so only the supplied XML
				// text is read.
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				org.jdom.Document roadConfigDoc = null;
				Element eGateConfiguration;
				try {
					roadConfigDoc = builder.build(reader);
					// Both layouts are accepted: an "snx" root wrapping a gateConfiguration child,
					// or a bare gateConfiguration root. Any other root name is rejected below.
					if ("snx".equals(roadConfigDoc.getRootElement().getName())) {
						eGateConfiguration = roadConfigDoc.getRootElement().getChild("gateConfiguration");
					} else {
						eGateConfiguration = roadConfigDoc.getRootElement();
						if (!"gateConfiguration".equals(eGateConfiguration.getName())) {
							throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null);
						}
					}
				} catch (JDOMException | IOException e) {
					// Parse errors and read errors both surface as the same invalid-file
					// violation. The parser detail is not passed on.
					throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_GATE_CONFIG_FILE, null);
				}
				// The entry point for SNX processing
				SnxXmlProcessor snx = new SnxXmlProcessor();
				Object[] params = new Object[0];
				UserContext uc = ContextHelper.getThreadUserContext();
				Locale locale = uc.getUserLocale();
				SnxResultBean snxResult = snx.processChunkForJms(eGateConfiguration, params, uc, locale);
				// SNX processing messages are appended to the thread's collector rather than
				// thrown, so problems inside the configuration do not abort this call.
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
		// A missing gkey, a different entity name and an unknown gkey all raise the same "select
		// gate configuration" violation.
		if (inRequest.getParameterValue(RoadField.TYPE_GKEY.getFieldId()) != null) {
			String entityName = (String) inRequest.getParameterValue(FrameworkBizMetafield.ENTITY_NAME.getFieldId());
			if ("GateConfiguration".equals(entityName)) {
				//Extract out the fields
				CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
				FieldChanges fcs = crud.getFieldChanges();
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
					// The root is renamed to "snx" so that an SNX-format export takes the snx
					// branch when it is imported again.
					eSnx.setName("snx");
					Element eRoot;
					// Only the exact value "SNX" keeps the wrapper. A null or any other export
					// format returns the bare gateConfiguration element. Both shapes are accepted
					// again by importGateConfiguration.
					if ("SNX".equals(exportFormat)) {
						eRoot = eSnx;
					} else {
						Element eGateConfiguration = eSnx.getChild("gateConfiguration");
						// JDOM will not make an element the root of a new Document while it still
						// has a parent, so the child is detached from the snx wrapper first.
						eGateConfiguration.detach();
						eRoot = eGateConfiguration;
					}
					org.jdom.Document dSnx = new org.jdom.Document(eRoot);
					ValueObject vao = new ValueObject("GateConfiguration");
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
		CrudOperation crud = (CrudOperation) inRequest.getCrudOperationIterator().next();
		String gateId = (String) inRequest.getParameterValue(RoadField.GATE_ID.getFieldId());

		FieldChanges changes = crud.getFieldChanges();

		// The CVD_GKEY change is removed from the change set before it is handed to
		// createTruckVisit below.
		RoadBizUtil.getFieldChangeLongValue(changes, ArgoField.CVD_GKEY);
		changes.removeFieldChange(ArgoField.CVD_GKEY);

		String truckLicNbr = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_TRUCK_LICENSE_NBR);
		String driverLicNbr = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_DRIVER_LICENSE_NBR);
		String batNbr = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_BAT_NBR);
		String driverCardId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_DRIVER_CARD_ID);
		String truckId = RoadBizUtil.getFieldChangeStringValue(changes, RoadField.TVDTLS_TRUCK_ID);
		if (truckId == null) {
			// This field may hold either a truck gkey or a truck id. An all-digit value is always
			// tried as a gkey first; if no truck has that key, truckId stays null. For example,
			// "12345" is looked up as a gkey, while "TRK-A" is used as the id.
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
		// A lane gkey that does not resolve to a lane leaves laneId null instead of failing.
		Serializable laneGkey = changes.getFieldChange(RoadField.TVDTLS_ENTRY_LANE) != null ? (Serializable) changes.getFieldChange(RoadField.TVDTLS_ENTRY_LANE).getNewValue() : null;
		if (laneGkey != null) {
			GateLane lane = GateLane.loadLaneByPrimaryKey(laneGkey);
			if (lane != null) {
				laneId = lane.getLaneId();
			}
		}
		List<Serializable> extensionData = null;
		// Visits created through this service are always created as CLERK clients with no
		// extension data.
		GateClientTypeEnum clientType = GateClientTypeEnum.CLERK;
		RoadManager roadMgr = (RoadManager) Roastery.getBean("roadManager");
		TruckVisitDetails tvdtls = roadMgr.createTruckVisit(gateId, stageId, null, laneId, null, truckId,
				truckTagId, truckLicNbr, trkcId, trkcGkey, driverCardId, driverLicNbr, gosTvKey, batNbr, crud.getFieldChanges(), clientType, extensionData);
		boolean preRequisitesOk = true;
		boolean validationTasksOk = true;
		TransactionAndVisitHolder wfCtxPreStage = roadMgr.submitVisitTasks(tvdtls, tvdtls.getTvdtlsGate(), stageId,
				null, null, null, false, clientType, GateTaskTimingEnum.PRE_STAGE, extensionData);
		preRequisitesOk = wfCtxPreStage.isOk();
		MessageCollector preReqMc = MessageCollectorFactory.createMessageCollector();
		if (!preRequisitesOk) {
			MessageCollectorUtils.appendMessages(preReqMc, RoadBizUtil.getMessageCollector());
			inResponse.setAttribute(RoadBizMetafield.PRE_REQUISITE_MESSAGE_COLLECTOR.getFieldId(), preReqMc);
		}
		// Validation tasks run only when the pre-stage tasks passed. Each failure copies the
		// thread's messages into a fresh collector and attaches it to the response under its own
		// attribute.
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

		// The new visit's key is returned even when pre-stage or validation tasks failed. The
		// caller has to check the collector attributes to tell success from failure.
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
		// The result always holds exactly one element: the array of damage item value holders, or
		// null when the record has no items.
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

		// The damage record is chosen in this order: damages gkey, then transaction bundle gkey,
		// then bundle equipment number. If none resolve, an empty list is returned.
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
			// Damages are taken from the active unit for this equipment in the current complex.
			// Unknown equipment, or equipment with no active unit, yields an empty list.
			Equipment eq = Equipment.findEquipment(bundleNbr);
			if (eq != null) {
				slaveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(),
						eq);
				if (slaveUnit != null) {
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
		Bundle bundle;
		ValueObject bundleVao;
		Long bundleDmgGkey = (Long) inRequest.getParameterValue(RoadField.BNDL_DMG.toString());
		List<ValueObject> bndlDamageVao = new ArrayList<ValueObject>();
		UnitEquipDamages bndlDmgs;
		if (bundleDmgGkey != null) {
			bndlDmgs = UnitEquipDamages.hydrate(bundleDmgGkey);
			// The damages' owner entity gkey is taken as the Bundle's gkey. Without a damages gkey
			// the result is an empty list.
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
		String apptNbr = (String) inRequest.getParameterValue(RoadField.TRAN_APPOINTMENT_NBR.toString());
		String ctrNbr = (String) inRequest.getParameterValue(RoadField.TRAN_CTR_NBR.toString());
		String ctrNbrAssigned = (String)
				inRequest.getParameterValue(RoadField.TRAN_CTR_NBR_ASSIGNED.toString());
		GateAppointment gappt = null;
		// Lookups go in this order: appointment number, then container number, then assigned
		// container number. A later lookup runs only while nothing has been found and its value is
		// not blank.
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
		// When no appointment matches, the value object is returned without a gkey field rather
		// than as an error.
		if (gappt != null) {
			apptTypeVao.setFieldValue(RoadApptsField.GAPPT_GKEY.getFieldId(), gappt.getGapptGkey());
		}
		inOutResponse.setResult(apptTypeVao);
	}

	// invoke the custom container validation groovy, if one is installed
	@Override
	public void invokeContainerValidationGroovy(BizRequest inRequest, BizResponse inOutResponse)
			throws BizViolation {
		String ctrNbr = (String) inRequest.getParameterValue(ArgoRefField.EQ_ID_FULL.getFieldId());
		String groovyClass = "GateInspCtrValidateCustomGroovyImpl";
		String groovy = ArgoGroovyUtils.getGroovyScript(groovyClass);
		if (groovy != null) {
			try {
				// The script reports a failed check by throwing BizViolation. It is collected as a
				// message here, so the call itself does not fail.
				CustomGroovyInvoker.invokeCustomGroovy(groovy, new Class[]{String.class},
						new Object[]{ctrNbr}, groovyClass, "validateContainer");
			} catch (BizViolation bv) {
				RoadBizUtil.getMessageCollector().appendMessage(bv);
			}
		} else {
			// A missing script only logs a warning, and the call returns as if validation passed.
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
		Long trangkey = (Long) inRequest.getParameterValue(RoadField.TRAN_GKEY.toString());
		TruckTransaction tran = TruckTransaction.class.cast(HibernateApi.getInstance().load(TruckTransaction.class, trangkey));
		List vaolst = new ArrayList();
		if (tran.getTranBundle() != null) {
			// Copying into a TreeSet returns the bundles in their natural order. Bundles that
			// compare as equal collapse into one entry.
			Set<TruckTransactionBundle> tranBundle = new TreeSet<TruckTransactionBundle>(tran.getTranBundle());
			for (Iterator it = tranBundle.iterator(); it.hasNext(); ) {
				TruckTransactionBundle tranbndle = TruckTransactionBundle.class.cast(it.next());
				ValueObject vao = tranbndle.getValueObject();
				// Equipment type fields and damage items are added only for bundles that have an
				// equipment type. Bundles without one are still listed with their base fields.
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

}
