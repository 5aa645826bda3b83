/*
 * Turns a parsed JDOM gate configuration document into a CachedGateConfiguration. build reads
 * <gateStages> first, filing each stage under its leg and into parallel all-stage lists. It then
 * reads <gateStageSubTypes> and <gateStageTruckVisit>, whose entries name stages by id and are
 * resolved through the shared index of those lists. Each sub type or truck visit stage also gets
 * business tasks, checked against the master task configuration, and UI form fields, checked
 * against the master form field list. Unknown, miscased or repeated tasks and unexpected form
 * fields are not rejected; they become warnings in the message collector, deduplicated by task id
 * and sub type.
 */
package com.talbero.road.portal.configuration;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DisplayModeEnum;
import com.talbero.argo.util.XmlUtil;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.GateConfigurationConstants;
import com.talbero.road.portal.xmlconfiguration.CachedDynaFormField;
import com.talbero.road.util.RoadFlexFieldMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * Stateless builder: every method is static and works only on the configuration object and
 * elements passed in, plus the shared message collector that receives warnings.
 */
public class CachedGateConfigurationBuilder
		implements GateConfigurationConstants {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CachedGateConfigurationBuilder() {
	}

	/**
	 * Builds the cached gate configuration from the root element: stages, sub type stages and truck visit stages.
	 *
	 * @param inERoot the gate configuration root element, may be null
	 * @return the configuration, or null when no root element is given
	 */
	public static CachedGateConfiguration build(Element inERoot) {

		// Stays null when no root is given, so callers must handle a null configuration.
		CachedGateConfiguration config = null;
		if (inERoot != null) {
			Namespace ns = inERoot.getNamespace();

			// root element
			config = new CachedGateConfiguration(inERoot.getAttributeValue("name", ns));

			// <gateStages>
			Element eStages = inERoot.getChild("gateStages");
			// Must run before the sub type and truck visit sections, because both resolve their
			// stage ids against the all-stage lists and the stage-to-sub-type map that readStages
			// fills.
			readStages(config, eStages);

			// <gateStageSubTypes>
            try {
                Element eSubTypeStages = inERoot.getChild("gateStageSubTypes");
                readStagesSubType(config, eSubTypeStages);

				// <gateStageTruckVisit>
                Element eTruckVisitStages = inERoot.getChild("gateStageTruckVisit");
                // Truck visit configurations are built into a fresh list that replaces whatever
                // the configuration held before.
                config.setTruckVisitStages(readStageTruckVisitConfigs(config, eTruckVisitStages));
            } catch (BizViolation be) {
                // rethrow violations as failures
                throw BizFailure.create(be.getMessageKey(), be);
            }
		}

		// Unknown sub types, unknown stage ids and missing legs in the sections after <gateStages>
		// surface as BizFailure, either thrown directly or converted from a BizViolation with its
		// message key kept.
		return config;
	}

	///// GATE STAGE /////
	private static void readStages(CachedGateConfiguration inConfig, Element inEStages) {
		// The <gateStages> element is used without a null check, so the root must contain it. Each
		// child is filed by its "leg" attribute; a child with any other leg value, or none, is
		// skipped entirely.
		List<Element> stageList = inEStages.getChildren();
		for (Element eStage : stageList) {
			String leg = eStage.getAttributeValue("leg");
			if ("appt".equals(leg)) {
				CachedGateStage stage = createCachedGateStage(eStage);
				inConfig.getApptStages().add(stage);
				inConfig.getApptStageIds().add(stage.getId());
			} else if ("in".equals(leg)) {
				CachedGateStage stage = createCachedGateStage(eStage);
				inConfig.getInStages().add(stage);
				inConfig.getInStageIds().add(stage.getId());
			} else if ("out".equals(leg)) {
				CachedGateStage stage = createCachedGateStage(eStage);
				inConfig.getOutStages().add(stage);
				inConfig.getOutStageIds().add(stage.getId());
			} else if ("preadvves".equals(leg)) {
				CachedGateStage stage = createCachedGateStage(eStage);
				inConfig.getPreadvVesStages().add(stage);
				inConfig.getPreadvVesStageIds().add(stage.getId());
			} else if ("preadvrail".equals(leg)) {
				CachedGateStage stage = createCachedGateStage(eStage);
				inConfig.getPreadvRailStages().add(stage);
				inConfig.getPreadvRailStageIds().add(stage.getId());
			} else if ("ift".equals(leg)) {
				CachedGateStage stage = createCachedGateStage(eStage);
				inConfig.getIFTStages().add(stage);
				inConfig.getIFTStageIds().add(stage.getId());
			}
		}

		// The stage list and id list are appended in the same order (preadvves, preadvrail, appt,
		// in, out, ift), so an index found by indexOf in the id list picks the matching stage in
		// the stage list. Later lookups depend on this pairing. For example, with one preadvves
		// stage and two in stages, the second in stage sits at index 2 in both lists.
		inConfig.getAllStages().addAll(inConfig.getPreadvVesStages());
		inConfig.getAllStageIds().addAll(inConfig.getPreadvVesStageIds());
		inConfig.getAllStages().addAll(inConfig.getPreadvRailStages());
		inConfig.getAllStageIds().addAll(inConfig.getPreadvRailStageIds());
		inConfig.getAllStages().addAll(inConfig.getApptStages());
		inConfig.getAllStageIds().addAll(inConfig.getApptStageIds());
		inConfig.getAllStages().addAll(inConfig.getInStages());
		inConfig.getAllStageIds().addAll(inConfig.getInStageIds());
		inConfig.getAllStages().addAll(inConfig.getOutStages());
		inConfig.getAllStageIds().addAll(inConfig.getOutStageIds());
		inConfig.getAllStages().addAll(inConfig.getIFTStages());
		inConfig.getAllStageIds().addAll(inConfig.getIFTStageIds());

		// Called only after all stages are collected. readStagesSubType later fetches each stage's
		// entry from this map by stage id and adds sub type configurations to it.
		inConfig.createStagesAndSubTypes();
	}

	private static CachedGateStage createCachedGateStage(Element inEStage) {
		Namespace ns = inEStage.getNamespace();
		// Null when the stage has no <stagesAllowed> children; the stage is built with that null
		// set.
		Set gateStagesAllowed = createGateStagesAllowed(inEStage);

	 	// Boolean attributes default to false when absent, except autoPopulateAllowedStages, which
	 	// defaults to true. Long, integer, string and display-mode values come straight from the
	 	// XmlUtil helpers.
	 	CachedGateStage stage = new CachedGateStage(
		inEStage.getAttributeValue("id"),
		XmlUtil.getAttributeBooleanValue(inEStage, "checkIfAllDone", false, ns),
		inEStage.getAttributeValue("menuId"),
		inEStage.getAttributeValue("leg"),
		XmlUtil.getAttributeLongValue(inEStage, "order", ns),
		inEStage.getAttributeValue("pickupAssignment"),
		XmlUtil.getAttributeBooleanValue(inEStage, "openBarrierOnTrouble", false, ns),
		XmlUtil.getAttributeBooleanValue(inEStage, "autoStage", false, ns),
		("in".equals(inEStage.getAttributeValue("leg"))?XmlUtil.getAttributeBooleanValue(inEStage, "isTranNotMandatory", false, ns):false),
		(XmlUtil.getAttributeBooleanValue(inEStage, "isTruckVisitRequired", false, ns)),
		XmlUtil.getAttributeBooleanValue(inEStage, "pollNextTruck", false, ns),
	 	XmlUtil.getAttributeLongValue(inEStage, "pollTruckInterval", ns),
		XmlUtil.getAttributeStringValue(inEStage, "allowStageId", ns),
		XmlUtil.getAttributeStringValue(inEStage, "nextStageIdNoTran", ns),
		XmlUtil.getAttributeBooleanValue(inEStage, "allowAnyStage", false, ns),
		XmlUtil.getAttributeBooleanValue(inEStage, "allowTransactionEdit", false, ns),
		DisplayModeEnum.getEnum(XmlUtil.getAttributeStringValue(inEStage, "includeAppointmentTab", ns)),
		XmlUtil.getAttributeStringValue(inEStage, "appointmentsTabFilterId", ns),
		DisplayModeEnum.getEnum(XmlUtil.getAttributeStringValue(inEStage, "includeGroupsTab", ns)),
		XmlUtil.getAttributeBooleanValue(inEStage, "exchangeLaneAssignmentBooth", false, ns),
		XmlUtil.getAttributeStringValue(inEStage, "cargoLotsFilterId", ns),
		XmlUtil.getAttributeIntegerValue(inEStage, "extraTime", ns),
		XmlUtil.getAttributeIntegerValue(inEStage, "timeAllowed", ns),
		XmlUtil.getAttributeBooleanValue(inEStage, "supportsCallup", false, ns),
			XmlUtil.getAttributeBooleanValue(inEStage, "isExcluded", false, ns),
			XmlUtil.getAttributeBooleanValue(inEStage, "autoPopulateAllowedStages", true, ns),
			gateStagesAllowed
		);
		// isTranNotMandatory is read only for the "in" leg. On every other leg it is false
		// whatever the XML says.
		return stage;
	}

	private static Set createGateStagesAllowed(Element inEStage) {
		// Null rather than empty is returned when nothing is listed, so callers can tell an absent
		// list from a filled one.
		Set<CachedGateStage> gateStagesAllowed = null;

		Element eStagesAllowed = inEStage.getChild("stagesAllowed");
		if(eStagesAllowed != null) {
			List stagesAllowedList = eStagesAllowed.getChildren();
			if (stagesAllowedList != null && !stagesAllowedList.isEmpty()) {
				gateStagesAllowed = new HashSet<CachedGateStage>();
				Iterator stageAllowedListItr = stagesAllowedList.iterator();
				while(stageAllowedListItr.hasNext()) {
					Element eStageAllowed = (Element)stageAllowedListItr.next();
					Namespace stageAllowedNs = eStageAllowed.getNamespace();
					String stageAllowedId = XmlUtil.getAttributeStringValue(eStageAllowed, "id", stageAllowedNs);
					// Each allowed stage becomes a placeholder CachedGateStage that carries only
					// its id. Every other field is null or false, except the second-to-last flag,
					// which is true.
					CachedGateStage allowedGateStage = new CachedGateStage(stageAllowedId, false, null,
																			null, null, null, false, false,
																			false, false,false, null, null, null,
																			false,false, null, null, null, false,
																			null, null, null,false,false,true, null);
					gateStagesAllowed.add(allowedGateStage);
				}
			}
		}
		// The set holds one placeholder per <stagesAllowed> child, in HashSet order rather than
		// document order.
		return gateStagesAllowed;
	}

	///// GATE STAGE TRAN TYPE /////
	private static void readStagesSubType(CachedGateConfiguration inConfig, Element inEStages)
			throws BizViolation {
		// The <gateStageSubTypes> element is used without a null check, so the root must contain
		// it.
		List stageList = inEStages.getChildren();
		for (int i = 0; i < stageList.size(); i++) {
			// <tranTypeRE>
			Element eStage = (Element) stageList.get(i);
			// The sub type key is the last two characters of the element name; for <tranTypeRE>
			// this yields "RE". The key must be a valid TranSubTypeEnum key or the whole build
			// fails.
			String subTypeId = eStage.getName().substring(eStage.getName().length() - 2); // TODO: better way to do this?
			TranSubTypeEnum subType = TranSubTypeEnum.getEnum(subTypeId);
			if (subType == null) {
				throw BizFailure.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, subTypeId);
			}
			inConfig.getSubTypes().add(subTypeId);
			// <stageRE> for <tranTypeRE>
			List subTypeStageList = eStage.getChildren();
			for (int j = 0; j < subTypeStageList.size(); j++) {
				Element eSubTypeStage = (Element) subTypeStageList.get(j);
				Namespace ns = eSubTypeStage.getNamespace();
				String stageId = eSubTypeStage.getAttributeValue("id");
				// Sub type stages may only refer to stages already read from <gateStages>. The id
				// list index is reused to fetch the stage object from the parallel stage list.
				int stageIdx = inConfig.getAllStageIds().indexOf(stageId);
				if (stageIdx < 0) {
					throw BizFailure.create(RoadPropertyKeys.GATE__STAGE_UNKNOWN, null, stageId, inConfig.getId());
				}
				CachedGateStage gateStage = inConfig.getAllStages().get(stageIdx);
				String leg = eSubTypeStage.getAttributeValue("leg");
				String okStatus = eSubTypeStage.getAttributeValue("okStatus");
				if (okStatus != null) {
					// Status values are stored in upper case, so "ok" and "OK" in the XML give the
					// same stored status. A missing attribute stays null.
					okStatus = okStatus.toUpperCase();
				}
				String troubleStatus = eSubTypeStage.getAttributeValue("troubleStatus");
				if (troubleStatus != null) {
					troubleStatus = troubleStatus.toUpperCase();
				}
				String nextStageId = eSubTypeStage.getAttributeValue("nextStageId");
				Boolean pollScale = XmlUtil.getAttributeBooleanValue(eSubTypeStage, "pollScale", ns);
				Boolean prepopulateInspInfo = XmlUtil.getAttributeBooleanValue(eSubTypeStage, "prepopulateInspInfo", ns);
				Long pollScaleInterval = XmlUtil.getAttributeLongValue(eSubTypeStage, "pollScaleInterval", ns);
				Boolean autoSubmit = XmlUtil.getAttributeBooleanValue(eSubTypeStage, "autoSubmit", ns);
				String troubleStageId = eSubTypeStage.getAttributeValue("troubleStageId");
				Boolean proceedIfTrouble = XmlUtil.getAttributeBooleanValue(eSubTypeStage, "proceedIfTrouble", ns);
				Integer order = XmlUtil.getAttributeIntegerValue(eSubTypeStage, "order", ns);
				String resolvedTroubleRequeued = eSubTypeStage.getAttributeValue("resolvedTroubleRequeued");
				String resolvedTroubleStatus = eSubTypeStage.getAttributeValue("resolvedTroubleStatus");
				String resolvedTroubleStageId = eSubTypeStage.getAttributeValue("resolvedTroubleStageId");

				// The leg is checked only after the other attributes are read. The error names the
				// enclosing sub type element, not the stage element.
				if (leg == null) {
					throw BizFailure.create(RoadPropertyKeys.GATE__LEG_INVALID, null, eStage.getName());
				}

				// Note: the timing flag used here is determined externally to the population call

				// <bizTasks> on Submit
				Set<CachedGateTask> bizTasks = populateTasks(subTypeId, eSubTypeStage, GateTaskTimingEnum.ON_SUBMIT);
				Set<CachedGateTask> onTroubleTasks = populateTasks(subTypeId, eSubTypeStage, GateTaskTimingEnum.ON_TROUBLE);

				// <uiForm>
				Element uiForm = eSubTypeStage.getChild("uiForm");
				// The stage type comes from the child's "leg" attribute and selects which master
				// form field list the UI fields are checked against.
				List<String> masterFormList = GateTasksMasterConfiguration.getDFormFieldList(subTypeId, CachedGateStage.getLeg2StageType(leg));
				List<CachedDynaFormField> uiFields = populateUIFields(uiForm, masterFormList, inConfig.getId(), stageId, CachedGateStage.getLeg2StageType(leg), subTypeId);

				// Create!
				CachedGateStageTranTypeConfiguration stageTt = new CachedGateStageTranTypeConfiguration(gateStage, subType);

				// Assign!
				stageTt.setId(stageId);
				stageTt.setOkStatus(okStatus);
				stageTt.setTroubleStatus(troubleStatus);
				stageTt.setNextStageId(nextStageId);
				stageTt.setAddAllowed(XmlUtil.getAttributeBooleanValue(eSubTypeStage, "addAllowed", ns));
				stageTt.setPollScale(pollScale);
				stageTt.setPrepopulateInspInfo(prepopulateInspInfo);
				stageTt.setPollScaleInterval(pollScaleInterval);
				stageTt.setAutoSubmit(autoSubmit);
				stageTt.setProceedIfTrouble(proceedIfTrouble);
				stageTt.setTroubleStageId(troubleStageId);
				stageTt.setResolvedTroubleStatus(resolvedTroubleStatus);
				stageTt.setResolvedTroubleStageId(resolvedTroubleStageId);
				stageTt.setResolvedTroubleRequeued(resolvedTroubleRequeued);
				stageTt.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
				stageTt.setTasks(onTroubleTasks, GateTaskTimingEnum.ON_TROUBLE);

				//Only set the order if one was specified on an in or out stage
				if (order != null &&
				    ("inStage".equals(eSubTypeStage.getName()) || "outStage".equals(eSubTypeStage.getName()))) {
					// Order is stored only for <inStage> and <outStage> elements. An order
					// attribute on any other stage element is read but dropped.
					stageTt.setOrder(order);
				}

				stageTt.setUIFields(uiFields);
				// Add last!
				inConfig.getSubTypes().add(subTypeId);
				// The sub type configuration is registered in the flat list and, through the
				// stage-to-sub-type map, under its stage. The cast assumes createStagesAndSubTypes
				// put a TreeSet under every stage id.
				inConfig.getSubTypeStages().add(stageTt);
				((TreeSet) inConfig.getStagesAndSubTypes().get(gateStage.getId())).add(stageTt);
			}
		}
	}

	/// GATE STAGE TRUCK VISIT /////
	private static List<CachedGateStageVisitConfiguration> readStageTruckVisitConfigs(CachedGateConfiguration inConfig, Element inEStagesTruckVisitElement)
			throws BizViolation {

		// The list keeps document order of the <gateStageTruckVisit> children.
		List<CachedGateStageVisitConfiguration> stageTruckVisitConfigs = new ArrayList<CachedGateStageVisitConfiguration>();

		// The <gateStageTruckVisit> element is used without a null check, so the root must contain
		// it.
		List<Element> stageTruckVisitElements = inEStagesTruckVisitElement.getChildren();
		for (Element eStageTruckVisitConfig : stageTruckVisitElements) {
			Namespace ns = eStageTruckVisitConfig.getNamespace();
			// make sure it's valid
			String stageId = eStageTruckVisitConfig.getAttributeValue("id");
			// Like sub type stages, truck visit entries must name a stage read from <gateStages>.
			// The shared index picks the stage object.
			int stageIdx = inConfig.getAllStageIds().indexOf(stageId);
			if (stageIdx < 0) {
				throw new BizFailure(RoadPropertyKeys.GATE__STAGE_UNKNOWN, null, new Object[]{stageId, inConfig.getId()});
			}

			CachedGateStage gateStage = inConfig.getAllStages().get(stageIdx);
			String leg = eStageTruckVisitConfig.getAttributeValue("leg");
			if (leg == null) {
				throw new BizFailure(RoadPropertyKeys.GATE__LEG_INVALID, null, new Object[]{eStageTruckVisitConfig.getName()});
			}

			// set defaults - the following are not used on truck visit configs
			String okStatus = "";
			String troubleStatus = "";
			String resolvedTroubleRequeued = "";
			String resolvedTroubleStatus = "";
			String resolvedTroubleStageId = "";

			// read "autoStage", falling back to the setStageDone attribute when it is absent
			Boolean isAutoStage = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "autoStage", ns);
			// When autoStage is absent, setStageDone="submitAll" makes isAutoStage true; any other
			// value or no value makes it false.
			if (!XmlUtil.hasAttribute(eStageTruckVisitConfig, "autoStage", eStageTruckVisitConfig.getNamespace())) {
				// try to get the value from the setStageDone attribute
				String stageDoneAction = eStageTruckVisitConfig.getAttributeValue("setStageDone");
				isAutoStage = "submitAll".equals(stageDoneAction);
			}
			Boolean isTruckVisitRequired = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "isTruckVisitRequired", ns);
			Boolean tranNotMandatory = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "isTranNotMandatory", ns);
			Boolean checkIfAllDone = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "checkIfAllDone", ns);
			String allowStageId = XmlUtil.getAttributeStringValue(eStageTruckVisitConfig, "allowStageId", ns);
			String nextStageIdNoTran = XmlUtil.getAttributeStringValue(eStageTruckVisitConfig, "nextStageIdNoTran", ns);
			Boolean allowAnyStage = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "allowAnyStage", ns);
            Boolean pollNextTruck = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "pollNextTruck", ns);
            Long pollNextTruckInterval = XmlUtil.getAttributeLongValue(eStageTruckVisitConfig, "pollTruckInterval", ns);
			Boolean supportsCallup = XmlUtil.getAttributeBooleanValue(eStageTruckVisitConfig, "supportsCallup", ns);

			// <uiForm>
			Element uiForm = eStageTruckVisitConfig.getChild("uiForm");
			// No sub type applies here, so the master field list and the form id used in warnings
			// come from the stage type alone.
			List<String> masterFormList = GateTasksMasterConfiguration.getDFormFieldList(null, CachedGateStage.getLeg2StageType(leg));
			List<CachedDynaFormField> uiFields = populateUIFields(uiForm, masterFormList, inConfig.getId(), stageId, CachedGateStage.getLeg2StageType(leg), null);

			// now create the config and add to the list
			CachedGateStageVisitConfiguration stageTv = new CachedGateStageVisitConfiguration(gateStage);
			stageTv.setId(stageId);
			stageTv.setPollNextTruck(pollNextTruck);
			stageTv.setPollTruckInterval(pollNextTruckInterval);
			stageTv.setOkStatus(okStatus);
			stageTv.setTroubleStatus(troubleStatus);
			stageTv.setResolvedTroubleStatus(resolvedTroubleStatus);
			stageTv.setResolvedTroubleStageId(resolvedTroubleStageId);
			stageTv.setResolvedTroubleRequeued(resolvedTroubleRequeued);
			// tasks for all timings, as a map of sets (may be empty)
			stageTv.setAllTasks(populateAllTasks(leg, eStageTruckVisitConfig));
			stageTv.setUIFields(uiFields);

			//Add last!
			stageTruckVisitConfigs.add(stageTv);
		}
		// One configuration per child element; an error in any entry aborts the whole build.
		return stageTruckVisitConfigs;
	}

	/**
	 * Creates the tasks for all timings in one pass, warning about unknown tasks.
	 *
	 * @param inSubTypeOrLeg the sub type or leg the tasks belong to
	 * @param inETaskList - the element that contains the <bizTasks> section
	 * @return the tasks keyed by their timing
	 */
	private static Map<GateTaskTimingEnum, Set<CachedGateTask>> populateAllTasks(String inSubTypeOrLeg, Element inETaskList) {
		// Every timing in the enum gets an empty set up front, in enum list order. The map
		// therefore has a set for each timing even when no task uses it, and the lookup by a
		// task's timing finds a set to add to.
		Map<GateTaskTimingEnum, Set<CachedGateTask>> taskMap = new LinkedHashMap<GateTaskTimingEnum, Set<CachedGateTask>>();
		for (GateTaskTimingEnum timing : (List<GateTaskTimingEnum>) GateTaskTimingEnum.getEnumList()) {
			taskMap.put(timing, new LinkedHashSet<CachedGateTask>());
		}
		Element eBizTasks = inETaskList.getChild("bizTasks");
		if (eBizTasks != null) {
			Map<String, Integer> usedTasks = new HashMap<String, Integer>();
			String leg = inETaskList.getAttributeValue("leg");
			GateStageTypeEnum stageTypeEnum = CachedGateStage.getLeg2StageType(leg);
			String filterEntity = getFilterEntityForTaskSubType(inSubTypeOrLeg, stageTypeEnum);
			for (Element eTask : (List<Element>) eBizTasks.getChildren()) {
				// Writes include="true" back into the element when it is missing, so the parsed
				// document itself is changed. The CachedGateTask built from it then sees an
				// explicit value.
				if (eTask.getAttribute("include")==null) {
					// older configurations don't set this; tasks listed in the configuration
					// are included in the processing
					eTask.setAttribute("include", "true");
				}

				String taskId = eTask.getAttributeValue("name");
				Integer useCountI = usedTasks.get(taskId);
				// Counts repeats of the same task name within this <bizTasks> list and passes the
				// count to the master lookup. For names A, B, A, the counts are 1, 1 and 2.
				int useCount = (useCountI == null ? 1 : useCountI + 1);
				usedTasks.put(taskId, useCount);
				CachedGateTask masterTask = GateTasksMasterConfiguration.getTaskById(inSubTypeOrLeg, taskId, useCount, stageTypeEnum);
				if (masterTask != null) {
					// The display order comes from the master task, not from the task's position
					// in the XML. The filter entity is chosen once per list from the sub type or
					// leg and the stage type.
					CachedGateTask  task = new CachedGateTask(eTask, masterTask.getDOrder(), filterEntity);
					if (masterTask.getTiming()!= null) {
						task.setTiming(masterTask.getTiming());
					}
					taskMap.get(masterTask.getTiming()).add(task); // set to the appropriate timing list
				} else {
					// check to see if they mispelled the task or did it in the wrong case
					CachedGateTask gateTask = GateTasksMasterConfiguration.getTaskByIdCaseInsensitive(inSubTypeOrLeg, taskId, useCount, CachedGateStage.getLeg2StageType(leg));
					Boolean isTaskIdCaseError = false;
					if (gateTask != null) {
						isTaskIdCaseError = true;
					}
					// Skips the warning when one for the same task id and sub type or leg is
					// already collected. This keeps repeated scans of the same list from warning
					// twice.
					Boolean warningExist = doMsgExistInMsgCol(taskId, inSubTypeOrLeg, isTaskIdCaseError);
					if (!warningExist) {
						if (isTaskIdCaseError) {
							RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__TASK_DIFFERENT_CASE,
									taskId, inSubTypeOrLeg);

						} else {
							if (gateTask == null && useCount > 1) {
								RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__DUPLICATE_BIZ_TASK,
										taskId, inSubTypeOrLeg);
							} else {
								// log for later
								RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__UNKNOWN_BIZ_TASK,
										taskId, inSubTypeOrLeg);
							}

						}
					}
				}
			}
		}
		return taskMap;
	}

	/**
	 * Checks whether a task warning for this task and sub type was already collected.
	 */
	private static Boolean doMsgExistInMsgCol(String inTaskId, String inSubType, Boolean inIsTaskIdCaseError) {
		// Java precedence groups the test as (different-case message present and this is a case
		// error) or unknown present or duplicate present. Only then are the messages scanned.
		Boolean warningExist = false;
		if (RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__TASK_DIFFERENT_CASE) && inIsTaskIdCaseError || RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__UNKNOWN_BIZ_TASK)
				|| RoadBizUtil.getMessageCollector().containsMessage(RoadPropertyKeys.GATE__DUPLICATE_BIZ_TASK)) {
			// Each collected message is read as MetafieldUserMessageImp, taking its first two
			// parameters as task id and sub type. A match on both, in any message, counts as an
			// existing warning.
			List msgs = RoadBizUtil.getMessageCollector().getMessages();

			for (Object msg : msgs) {
				MetafieldUserMessageImp mfMsg = (MetafieldUserMessageImp) msg;
				Object[] parms = (Object[]) mfMsg.getParms();
				String taskIdParm = (String) parms[0];
				String subTypeParm = (String) parms[1];

		    	if (inTaskId != null && inTaskId.equals(taskIdParm) && inSubType != null && inSubType.equals(subTypeParm)){
		    		warningExist = true;
		    	}
			}
		}

		// False when neither id is given, since both comparisons require non-null inputs.
		return warningExist;
	}

	/**
	 * Collects the configured tasks whose master timing matches the given timing.
	 *
	 * @param inSubTypeOrLeg the sub type or leg the tasks belong to
	 * @param inETaskList the element that contains the <bizTasks> section
	 * @param inTaskTiming the timing to collect
	 * @return the matching tasks
	 */
	private static Set<CachedGateTask> populateTasks(String inSubTypeOrLeg, Element inETaskList, GateTaskTimingEnum inTaskTiming) {
		// Mirrors populateAllTasks but keeps only tasks whose master timing equals inTaskTiming. A
		// known task with another timing is silently left out of this set.
		Set<CachedGateTask> tasks = new LinkedHashSet<CachedGateTask>();
		Element eBizTasks = inETaskList.getChild("bizTasks");
		if (eBizTasks != null) {
			Map<String, Integer> usedTasks = new HashMap<String, Integer>();
			String leg = inETaskList.getAttributeValue("leg");
			GateStageTypeEnum stageTypeEnum = CachedGateStage.getLeg2StageType(leg);
			String filterEntity = getFilterEntityForTaskSubType(inSubTypeOrLeg, stageTypeEnum);
			for (Element eTask : (List<Element>) eBizTasks.getChildren()) {
				if (eTask.getAttribute("include")==null) {
					// older configurations don't set this; tasks listed in the configuration
					// are included in the processing
					eTask.setAttribute("include", "true");
				}

				String taskId = eTask.getAttributeValue("name");
				Integer useCountI = usedTasks.get(taskId);
				int useCount = (useCountI == null ? 1 : useCountI + 1);
				usedTasks.put(taskId, useCount);
				CachedGateTask masterTask = GateTasksMasterConfiguration.getTaskById(inSubTypeOrLeg, taskId, useCount, stageTypeEnum);
				if (masterTask != null) {
					// The filter is on the master task's timing, so a task with a null master
					// timing is never collected here.
					if (inTaskTiming.equals(masterTask.getTiming())) {
						CachedGateTask  task = new CachedGateTask(eTask, masterTask.getDOrder(), filterEntity);
						if (masterTask.getTiming()!= null) {
							task.setTiming(masterTask.getTiming());
						}
						tasks.add(task);
					}
				} else {
					// check to see if they mispelled the task or did it in the wrong case
					CachedGateTask gateTask = GateTasksMasterConfiguration.getTaskByIdCaseInsensitive(inSubTypeOrLeg, taskId, useCount, CachedGateStage.getLeg2StageType(leg));
					Boolean isTaskIdCaseError = false;
					if (gateTask != null) {
						isTaskIdCaseError = true;
					}
					Boolean warningExist = doMsgExistInMsgCol(taskId, inSubTypeOrLeg, isTaskIdCaseError);
					if (!warningExist) {
						if (isTaskIdCaseError) {
							RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__TASK_DIFFERENT_CASE,
									taskId, inSubTypeOrLeg);
						} else {
							// A name seen for the second time with no case-insensitive match gets
							// the duplicate warning instead of the unknown one.
							if (gateTask == null && useCount > 1) {
								RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__DUPLICATE_BIZ_TASK,
										taskId, inSubTypeOrLeg);
							} else {
								// log for later
								RoadBizUtil.appendMessage(MessageLevel.WARNING, RoadPropertyKeys.GATE__UNKNOWN_BIZ_TASK,
										taskId, inSubTypeOrLeg);
							}
						}
					}
				}
			}
		}
		// The set keeps the order in which matching tasks appear in the XML.
		return tasks;
	}

	///// <uiForm> /////
	private static List<CachedDynaFormField> populateUIFields(Element inUIForm, List<String> inDynaFormFieldList, String inConfigId, String inStageId, GateStageTypeEnum inStageType, String inSubTypeId) {
		// Every <uiForm> child becomes a field, kept in document order, even if the master list
		// lacks it. Unknown fields only add a warning.
		List<CachedDynaFormField> fields = new ArrayList<CachedDynaFormField>();
		if (inUIForm != null) {
			List<Element> fieldElements = inUIForm.getChildren();
			for (Element eField : fieldElements) {
				CachedDynaFormField field = new CachedDynaFormField(eField);
				fields.add(field);
				// With no master list, no field is checked and no warning is raised.
				if (inDynaFormFieldList != null && !inDynaFormFieldList.contains(field.getFieldId())) {
					// Sub type stages name the form by sub type key. Truck visit stages pass null
					// and use the stage type key instead.
					String formId = inSubTypeId!=null?inSubTypeId:inStageType.getKey();
					RoadBizUtil.getMessageCollector().appendMessage(
							MessageLevel.WARNING,
							RoadPropertyKeys.GATE__UNKNOWN_FIELD_ADDED_TO_FORM, null,
							new String[] {	translateField(field.getFieldId()), formId, inStageId, inConfigId });
				}
			}
		}
		return fields;
	}

	/**
	 * Gives a readable label for warnings: the translated long label of the field's metafield in
	 * the current thread user's context, or the raw field id when no metafield is found.
	 */
	private static String translateField(String inFieldId) {
		MetafieldId mfId = MetafieldIdFactory.valueOf(inFieldId);
		ITranslationContext translator =
				TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext());

		RoadFlexFieldMap flexMap = RoadFlexFieldMap.getInstance();
		//Use the inventory flex field for a transaction flex field
		if (flexMap.isTransactionFlexField(mfId)) {
			// A transaction flex field is swapped for its inventory flex field before lookup, so
			// its label comes from the inventory flex field.
			mfId = flexMap.getInventoryFlexField(mfId);
		}
		Metafield metafield = translator.getIMetafieldDictionary()
				.findMetafield(mfId);
		String fieldLabel;
		if (metafield != null) {
			fieldLabel = translator.getMessageTranslator().getMessage(
					metafield.getLongLabelKey());
		} else {
			fieldLabel = inFieldId;
		}
		return fieldLabel;
	}

	/**
	 * Stage type wins over sub type. Appointment, truck visit appointment, preadvised vessel or
	 * rail and IFT stages each map to a fixed entity, whatever the sub type. Otherwise a value
	 * that is a valid sub type key gives "TruckTransaction", and anything else, such as a leg
	 * passed for truck visit stages, gives "TruckVisitDetails".
	 */
	public static String getFilterEntityForTaskSubType(String inSubTypeOrLeg, GateStageTypeEnum inStageTypeEnum) {
		// The value is upper-cased before the enum lookup, so "re" and "RE" both match the same
		// sub type. The argument must be non-null.
		String upperTranTypeOrLeg = inSubTypeOrLeg.toUpperCase();
		TranSubTypeEnum tranType = TranSubTypeEnum.getEnum(upperTranTypeOrLeg);
		if(GateStageTypeEnum.APPTTV.equals(inStageTypeEnum)) {
			return "TruckVisitAppointment";
		} else if(GateStageTypeEnum.APPT.equals(inStageTypeEnum)) {
			return "GateAppointment";
		} else if(GateStageTypeEnum.PREADVVES.equals(inStageTypeEnum)) {
			return "UnitFacilityVisit";
		} else if(GateStageTypeEnum.PREADVRAIL.equals(inStageTypeEnum)) {
			return "UnitFacilityVisit";
		} else if(GateStageTypeEnum.IFT.equals(inStageTypeEnum)) {
			return "UnitFacilityVisit";
		} else if (tranType != null) {
			return "TruckTransaction";
		}
		return "TruckVisitDetails";
	}

}
