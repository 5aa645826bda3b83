/*
 * Turns each gate into a `gate` XML element for the SNX exchange. A domain query over Gate
 * supplies the scalar fields and the gate key for each row. For each row, createOneEntityElement
 * writes the scalar attributes, then loads the Gate entity by that key and appends child wrappers
 * for lanes (with their printers), yards (with their block masks), consoles and exchange areas
 * (with their delays). Each appender fills its wrapper before attaching it to the gate element.
 * Lane, yard and console wrappers are omitted when their set is empty.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.RoadApptsField;
import com.talbero.road.RoadField;
import com.talbero.road.business.reference.Printer;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxGateExporter extends AbstractSnxXmlExporter implements SnxGateBase {
	/**
	 * Compound field ids that reach from the gate through the named relation to the related
	 * entity's id field; they serve both as query columns and as the fields read back into
	 * attributes.
	 */
	private static final MetafieldId FCY_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.GATE_FACILITY, ArgoField.FCY_ID);
	private static final MetafieldId GATE_CONFIG_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.GATE_CONFIG, RoadField.GATE_CONFIG_ID);
	private static final MetafieldId ARULESET_ID = MetafieldIdFactory.getCompoundMetafieldId(RoadField.GATE_APPT_RULE_SET, RoadApptsField.ARULESET_ID);
	private static final String A_LIFE_CYCLE_STATE = "life-cycle-state";

	protected SnxGateExporter() {
		super(null, null);
	}

	protected SnxGateExporter(Map inTranslations, Namespace inNamespace) {
		super(inTranslations, inNamespace);
	}

	/**
	 * Selects the scalar gate fields plus GATE_GKEY, which createOneEntityElement needs to load
	 * the full entity. The left outer join means a gate with no configuration or rule set is still
	 * returned.
	 */
	protected DomainQuery createScalarQuery() {
		return QueryUtils.createDomainQuery("Gate")
				.addDqField(RoadField.GATE_ID)
				.addDqField(RoadField.GATE_DESCRIPTION)
				.addDqField(FCY_ID)
				.addDqField(GATE_CONFIG_ID)
				.addDqField(ARULESET_ID)
				.addDqField(RoadField.GATE_GKEY)
				.setFullLeftOuterJoin(true);
	}

	@Override
	protected Element createOneEntityElement() {
		// Attributes come from the current query row; only the child collections need the loaded
		// entity.
		Element gateElement = createElement("gate");
		setAttributeFromField(gateElement, "id", RoadField.GATE_ID);
		setAttributeFromField(gateElement, "description", RoadField.GATE_DESCRIPTION);
		setAttributeFromField(gateElement, "facility-id", FCY_ID);
		// Config and rule-set ids are optional attributes, while id, description and facility-id
		// use the plain setter.
		setOptionalAttributeFromField(gateElement, "gate-config-id", GATE_CONFIG_ID);
		setOptionalAttributeFromField(gateElement, "app-rule-set-id", ARULESET_ID);
		// Reads the gkey selected by the query for this row; the cast to Serializable is what
		// Hibernate's load expects as a key.
		Serializable gateGkey = (Serializable) getProperty(RoadField.GATE_GKEY);
		// The query row cannot carry the lane, yard, console and exchange-area sets, so the entity
		// is loaded to walk them.
		Gate gate = (Gate) HibernateApi.getInstance().load(Gate.class, gateGkey);
		// Children are appended in this fixed order. The importer fetches each wrapper by name, so
		// the order is not significant on import.
		appendsGateLaneElement(gateElement, gate);
		appendsGateYardsElement(gateElement, gate);
		appendsGateConsoleElement(gateElement, gate);
		appendGateExchangeAreasElement(gateElement, gate);

		return gateElement;
	}

	/**
	 * Tells the base exporter which gate field holds the life-cycle state.
	 */
	protected MetafieldId getLifeCycleStateField() {
		return RoadField.GATE_LIFE_CYCLE_STATE;
	}

	/* ************************************************************************
	* Gate-Lane Element
	************************************************************************ */

	/**
	 * Export gate lanes associated with the gate to an xml
	 *
	 * @param inElement - element of the gate
	 * @param inGate - gate from which the gate lane information is exported
	 */
	private void appendsGateLaneElement(Element inElement, Gate inGate) {

		Set<GateLane> gateLanesSet = inGate.getGateLanes();
		// An empty lane set produces no `gate-lanes` element at all, rather than an empty one.
		if (gateLanesSet.isEmpty()) {
			return;
		}
		Element gateLanesElement = createElement("gate-lanes");

		for (GateLane gateLane : gateLanesSet) {
			Element gateLaneElement = createElement("gate-lane");
			Object laneId = gateLane.getLaneId();
			Object laneClass = gateLane.getGatelnClass();
			Object description = gateLane.getLaneDescription();
			Object pedestalId = gateLane.getLanePedestalId();
			Object needsApp = gateLane.getGatelnNeedsAppointment();
			Object lifeCycleState = gateLane.getLaneLifeCycleState();

			// id, class and description go through setAttribute and the rest through
			// setOptionalAttribute. The importer likewise requires id and class.
			setAttribute(gateLaneElement, "id", laneId);
			setAttribute(gateLaneElement, "class", laneClass);
			setAttribute(gateLaneElement, "description", description);
			setOptionalAttribute(gateLaneElement, "pedestal-id", pedestalId);
			setOptionalAttribute(gateLaneElement, "needs-appointment", needsApp);
			// Status is written as the enum's key string; the importer reads it back with
			// setRequiredStringProperty.
			setOptionalAttribute(gateLaneElement, "status", gateLane.getLaneStatus().getKey());
			setOptionalAttribute(gateLaneElement, "life-cycle-state", lifeCycleState);

			Set printerSet = gateLane.getLanePrinters();
			// Printers nest under their lane. The helper is called only for a non-empty set, so it
			// never writes an empty `gate-lane-printers` wrapper.
			if (!printerSet.isEmpty()) {
				appendsGateLanePtrsElement(printerSet, gateLaneElement);
			}

			// The lane is added to the wrapper only after its printers are attached.
			gateLanesElement.addContent(gateLaneElement);
		}
		inElement.addContent(gateLanesElement);
	}

	/**
	 * Export gate lane printer associated with the gate to an xml
	 *
	 * @param inPrinterSet - gate lane printer set
	 * @param inElement - element of gate lane
	 */
	private void appendsGateLanePtrsElement(Set<GateLanePrinter> inPrinterSet, Element inElement) {

		Element gateLanePtrsElement = createElement("gate-lane-printers");

		for (GateLanePrinter gateLanePrinter : inPrinterSet) {
			Element gateLanePtrElement = createElement("gate-lane-printer");
			// Both ids start null, so an entry lacking a printer or a document type still yields
			// an element, with null passed for the missing side.
			String hwId = null;
			String docTypeId = null;
			Printer printer = gateLanePrinter.getLaneprtrPrinter();
			DocumentType documentType = gateLanePrinter.getLaneprtrDocType();
			if (printer != null) {

				hwId = printer.getHwId();
			}
			if (documentType != null) {
				docTypeId = documentType.getDoctypeId();
			}

			setOptionalAttribute(gateLanePtrElement, "hardware-id", hwId);
			setOptionalAttribute(gateLanePtrElement, "document-type-id", docTypeId);
			gateLanePtrsElement.addContent(gateLanePtrElement);
		}
	inElement.addContent(gateLanePtrsElement);
	}
	/* ************************************************************************
	* Gate-Yard Element
	************************************************************************ */

	/**
	 * Export gate yards  associated with the gate to an xml
	 *
	 * @param inElement - element of the gate
	 * @param inGate    - gate from which the gate yard information is exported
	 */
	private void appendsGateYardsElement(Element inElement, Gate inGate) {

		Set<GateYard> gateYardSet = inGate.getGateYards();
		// As with lanes, an empty yard set writes no `gate-yards` wrapper.
		if (gateYardSet.isEmpty()) {
			return;
		}
		Element gateYardsElement = createElement("gate-yards");

		for (GateYard gateYard : gateYardSet) {
			Element gateYardElement = createElement("gate-yard");

			Yard yard = gateYard.getGateyardYard();
			Object yardId = yard.getId();
			// The facility id is written beside the yard id because the importer looks the yard up
			// within that facility.
			Object facilityId = yard.getLocFacility().getFcyId();

			setAttribute(gateYardElement, "id", yardId);
			setAttribute(gateYardElement, "facility-id", facilityId);

			Set<GateYardBlock> yardBlockSet = gateYard.getGateyardBlocks();
			// Block masks nest under their yard; no `gate-yard-blocks` wrapper is written when the
			// yard has none.
			if (!yardBlockSet.isEmpty()) {
				Element gateYardBlocksElement = createElement("gate-yard-blocks");

				for (GateYardBlock gateYardBlock : yardBlockSet) {
					Element gateYardBlockElement = createElement("gate-yard-block");
					// The mask may be null, so it is set as an optional attribute.
					String mask = gateYardBlock.getGateblkMask();

					setOptionalAttribute(gateYardBlockElement, "mask", mask);
					gateYardBlocksElement.addContent(gateYardBlockElement);
				}
				gateYardElement.addContent(gateYardBlocksElement);
			}
			gateYardsElement.addContent(gateYardElement);
		}
		inElement.addContent(gateYardsElement);
	}

	/* ************************************************************************
	* Gate-Console Element
	************************************************************************ */

	/**
	 * Export gate consoles associated with the gate to an xml
	 *
	 * @param inElement - element of the gate
	 * @param inGate    - gate from which the gate console information is exported
	 */
	private void appendsGateConsoleElement(Element inElement, Gate inGate) {

		Set<GateConsole> gateConsoleSet = inGate.getGateConsoles();
		// An empty console set writes no `gate-consoles` wrapper.
		if (gateConsoleSet.isEmpty()) {
			return;
		}
		Element gateConsolesElement = createElement("gate-consoles");

		for (GateConsole gateConsole : gateConsoleSet) {
			Element gateConsoleElement = createElement("gate-console");
			// A console is identified only by its hardware device id; the importer finds or
			// creates the console by that id.
			String consoleId = gateConsole.getGateconsoleConsole().getHwId();
			Object lifeCycleState = gateConsole.getGateconsoleLifeCycleState();

			setAttribute(gateConsoleElement, "hardware-id", consoleId);
			setOptionalAttribute(gateConsoleElement, "life-cycle-state", lifeCycleState);

			gateConsolesElement.addContent(gateConsoleElement);
		}
		inElement.addContent(gateConsolesElement);
	}

	/**
	 * Appends the gate exchange areas.
	 *
	 * @param inElement element of the gate
	 * @param inGate    the gate object
	 */
	private void appendGateExchangeAreasElement(Element inElement, Gate inGate) {
		Set<GateExchangeArea> gatexchareas = inGate.getGateXchareas();
		// Only a null set is skipped here. An empty set still writes an empty
		// `gate-exchange-areas` element.
		if (gatexchareas != null) {
			Element eGatexchareas = createElement("gate-exchange-areas");
			for (GateExchangeArea gatexcharea : gatexchareas) {
				Element eGatexcharea = createElement("gate-exchange-area");
				// The id comes from the linked exchange area, not from the gate-area link itself.
				setAttribute(eGatexcharea, "id", gatexcharea.getGatexchareaXcharea().getXchareaId());
				// Delays are nested inside the area element before that element joins the wrapper.
				appendGateExchangeAreaDelaysElement(eGatexcharea, gatexcharea);
				eGatexchareas.addContent(eGatexcharea);
			}
			inElement.addContent(eGatexchareas);
		}
	}

	/**
	 * Appends the exchange area delays.
	 *
	 * @param inGatexchareaElement element of the gate exchange area
	 * @param inGatexcharea        the gate exchange area object
	 */
	private void appendGateExchangeAreaDelaysElement(Element inGatexchareaElement, GateExchangeArea inGatexcharea) {


		Set<GateExchangeAreaDelay> gatexchdlys = inGatexcharea.getGatexchareaDelays();
		// Both null and empty delay sets skip the `exchange-area-delays` wrapper.
		if (gatexchdlys != null && !gatexchdlys.isEmpty()) {

			Element eGatexchdlys = createElement("exchange-area-delays");
			for (GateExchangeAreaDelay gatexchdly : gatexchdlys) {
				Element eGatexchdly = createElement("exchange-area-delay");
				// The element is added before its attributes are set; JDOM holds the element by
				// reference, so the attributes set afterwards still appear in the output.
				eGatexchdlys.addContent(eGatexchdly);
				// The origin exchange area takes precedence: the origin gate stage is written only
				// when no area is set. The importer applies the same precedence.
				if (gatexchdly.getGatexchdlyOriginXcharea() != null) {
					setAttribute(eGatexchdly, "origin-exchange-area", gatexchdly.getGatexchdlyOriginXcharea().getXchareaId());
				} else {
					setOptionalAttribute(eGatexchdly, "origin-gate-stage", gatexchdly.getGatexchdlyOriginGateStageId());
				}
				// The delay value is written for every entry, whichever origin it has.
				setAttribute(eGatexchdly, "delay", gatexchdly.getGatexchdlyDelay());
			}
			inGatexchareaElement.addContent(eGatexchdlys);
		}

	}
}
