/*
 * Reads a `gate` XML element and creates or updates the matching Gate along with its lanes, lane
 * printers, yards, yard blocks, consoles and exchange areas with delays. parseElement finds the
 * gate by id, creating it when absent. It then applies the scalar attributes and hands each child
 * wrapper to its parser, with exchange areas parsed before lanes, yards and consoles. The lane,
 * yard, yard-block, console and exchange-area parsers find or create entities and collect the ones
 * the XML names. When updateModeIsReplace holds for that wrapper, the existing collection is
 * reconciled against the collected set: lanes and consoles through replaceBySoftDelete, the others
 * through replace. Lane printers and exchange-area delays have no reconciliation step.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.HardwareDevice;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.reference.Console;
import com.talbero.road.business.reference.Printer;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jdom.Element;
import org.jdom.Namespace;

public class SnxGateImporter extends AbstractSnxEntityImporter implements SnxGateBase {

	/* ************************************************************************
	* Gate Element
	************************************************************************ */
	public void parseElement(Element inElement) throws BizViolation {
		recordIdentifier(inElement, "id");
		Namespace ns = inElement.getNamespace();
		String id = getRequiredAttributeStringValue(inElement, "id");
		// Gates are matched by id alone; a null result takes the creation branch.
		Gate gate = Gate.findGateById(id);
		boolean isCreating = gate == null;
		if (isCreating) {
			// Description is required only when creating. For an existing gate it is an optional
			// update.
			String description = getRequiredAttributeStringValue(inElement, "description");
			// gate-config-id is resolved to a GateConfiguration, defaulting to null when the
			// attribute is absent.
			GateConfiguration gateConfiguration = (GateConfiguration) getOptionalAttributeValue(inElement, "gate-config-id", GateConfiguration.class, null);
			gate = Gate.create(id, description, gateConfiguration);
		} else {
            // Re-importing an obsolete gate reactivates it. An explicit life-cycle-state
            // attribute, applied just below, can still override this.
            if (LifeCycleStateEnum.OBSOLETE.equals(gate.getLifeCycleState())) {
                gate.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
            }
			setOptionalProperty(inElement, "description", gate, RoadField.GATE_DESCRIPTION);
			setOptionalProperty(inElement, "gate-config-id", gate, RoadField.GATE_CONFIG);
		}

		// These three properties are applied after both branches, so they update new and existing
		// gates alike.
		setOptionalProperty(inElement, "life-cycle-state", gate, RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
		setOptionalProperty(inElement, "facility-id", gate, RoadField.GATE_FACILITY);
		setOptionalProperty(inElement, "app-rule-set-id", gate, RoadField.GATE_APPT_RULE_SET);

		Element gateLanesElement = inElement.getChild("gate-lanes", ns);
		Element gateYardsElement = inElement.getChild("gate-yards", ns);
        Element gateconsolesElement = inElement.getChild("gate-consoles", ns);
        Element gateExchangeAreasElement = inElement.getChild("gate-exchange-areas", ns);

        // Exchange areas are parsed first. The wrappers are fetched by name, so their order in the
        // XML does not matter.
        if (gateExchangeAreasElement != null) {
			parseGateExchangeAreasElement(gate, gateExchangeAreasElement);
        }
		if (gateLanesElement != null) {
			parseGateLaneElement(gate, gateLanesElement);
		}

		if (gateYardsElement != null) {
			parseGateYardElement(gate, gateYardsElement);
		}
        if (gateconsolesElement != null) {
            parseGateConsoleElement(gate, gateconsolesElement);
        }

		// Custom flex fields are applied last, after every child collection has been processed.
		parseCustomDynamicFlexFields(gate, inElement);
	}

	/* ************************************************************************
	* Gate-Lane Element
	************************************************************************ */

	private void parseGateLaneElement(Gate inGate, Element inElement) throws BizViolation {
		// Collects every lane named in this wrapper, whether found or newly created, as the set to
		// keep in replace mode.
		Set<GateLane> gateLaneSet = new HashSet<GateLane>();
		// Ensures the gate has a lane set so replace mode has a collection to reconcile.
		if (inGate.getGateLanes() == null) {
			inGate.setGateLanes(new HashSet<GateLane>());
		}
        Namespace ns = inElement.getNamespace();
		List<Element> gatelaneElementList = inElement.getChildren("gate-lane", ns);
		for (Element gatelaneElement : gatelaneElementList) {
			String laneId = getRequiredAttributeStringValue(gatelaneElement, "id");
			GateLaneClassEnum classEnum = (GateLaneClassEnum) getRequiredAttributeValue(gatelaneElement, "class", GateLaneClassEnum.class);

			// Lanes are matched by id and class together. Only when no match is found is a new
			// lane created on this gate, so the same id under two classes gives two lanes.
			GateLane gateLane = GateLane.findLaneByIdAndClassInAnyState(laneId, classEnum, inGate);
			if (gateLane == null) {
				gateLane = GateLane.create(laneId, classEnum, inGate);
			}
			setOptionalProperty(gatelaneElement, "life-cycle-state", gateLane, ArgoField.LANE_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
			setOptionalProperty(gatelaneElement, "description", gateLane, ArgoField.LANE_DESCRIPTION);
			setOptionalProperty(gatelaneElement, "pedestal-id", gateLane, ArgoField.LANE_PEDESTAL_ID);
			setOptionalBooleanProperty(gatelaneElement, "needs-appointment", gateLane, RoadField.GATELN_NEEDS_APPOINTMENT);
			// Status is required for every lane and is read as a string, matching the key the
			// exporter writes.
			setRequiredStringProperty(gatelaneElement, "status", gateLane, ArgoField.LANE_STATUS);

			Element gateLatePtrsElement = gatelaneElement.getChild("gate-lane-printers", ns);
			if (gateLatePtrsElement != null) {
				parseGateLanePtrElement(gateLane, gateLatePtrsElement);
			}
			gateLaneSet.add(gateLane);
		}

		// Only in replace mode is the gate's lane set reconciled against gateLaneSet. Otherwise
		// lanes missing from the XML are left untouched.
		if (updateModeIsReplace(inElement)) {
			replaceBySoftDelete(inGate.getGateLanes(), gateLaneSet);
		}

	}

	/**
	 * This method has no replace step, so printers missing from the XML stay attached. An entry
	 * whose printer and document type the lane already has is not created again.
	 */
	private void parseGateLanePtrElement(GateLane inGateLane, Element inElement) {
		// Initializes a missing printer set so the duplicate scan below has something to iterate.
		if (inGateLane.getLanePrinters() == null) {
			inGateLane.setLanePrinters(new HashSet<GateLanePrinter>());
		}
		List<Element> gateLanePtrElementList = inElement.getChildren("gate-lane-printer", inElement.getNamespace());
		for (Element gatelanePtrElement : gateLanePtrElementList) {
			Printer printer = null;
			DocumentType documentType = null;
			// Either id may be absent. That side then stays null, and a (null, null) pair is still
			// checked and, if new, created.
			String hwId = getOptionalAttributeString(gatelanePtrElement, "hardware-id", null);
			if (hwId != null) {
				// The cast assumes the device registered under this hardware id is a printer.
				printer = (Printer) HardwareDevice.findHardwareDeviceById(hwId);
			}
			String docTypeId = getOptionalAttributeString(gatelanePtrElement, "document-type-id", null);
			if (docTypeId != null) {
				documentType = DocumentType.findDocumentType(docTypeId);
			}
			boolean isAssigned = false;
			// Scans every existing entry, and Objects.equals counts two nulls as equal. Example:
			// the lane has (P1, DT1); XML giving (P1, DT2) creates an entry, while (P1, DT1) is
			// skipped.
			for (GateLanePrinter lanePrinter : inGateLane.getLanePrinters()) {
				isAssigned |= Objects.equals(lanePrinter.getLaneprtrPrinter(), printer) && Objects.equals(lanePrinter.getLaneprtrDocType(), documentType);
			}
			if (!isAssigned) {
				GateLanePrinter.createGateLanePrinter(inGateLane, printer, documentType);
			}
		}

	}

	/* ************************************************************************
	* Gate-Yard Element
	************************************************************************ */
	private void parseGateYardElement(Gate inGate, Element inElement) throws BizViolation {
		// Set of yards named in the XML, used as the keep-set in replace mode.
		Set<GateYard> gateyardSet = new HashSet<GateYard>();

		if (inGate.getGateYards() == null) {
			inGate.setGateYards(new HashSet<GateYard>());

		}
		Namespace ns = inElement.getNamespace();
		List<Element> gateYardElementList = inElement.getChildren("gate-yard", ns);

		for (Element gateYardElement : gateYardElementList) {
			String facilityId = getRequiredAttributeStringValue(gateYardElement, "facility-id");
			String yardId = getRequiredAttributeStringValue(gateYardElement, "id");

			// The yard is looked up within its facility, matching the pair of ids the exporter
			// writes.
			Facility facility = Facility.findFacility(facilityId);
			Yard yard = Yard.findYard(yardId, facility);
			GateYard gateYard = GateYard.findOrCreateGateYard(inGate, yard);

			Element gateYardBlocksElement = gateYardElement.getChild("gate-yard-blocks", ns);
			if (gateYardBlocksElement != null) {
				parseYardBlockElement(gateYard, gateYardBlocksElement);
			}
			gateyardSet.add(gateYard);
		}

		// Yards use replace rather than the soft delete used for lanes and consoles.
		if (updateModeIsReplace(inElement)) {
			replace(inGate.getGateYards(), gateyardSet);
		}
	}

	private void parseYardBlockElement(GateYard inGateYard, Element inElement) throws BizViolation {


		// Set of blocks named in the XML, used as the keep-set in replace mode.
		Set<GateYardBlock> gateYardBlockSet = new HashSet<GateYardBlock>();
		if (inGateYard.getGateyardBlocks() == null) {
			inGateYard.setGateyardBlocks(new HashSet<GateYardBlock>());
		}

		List<Element> gateGateYardBlockElementList = inElement.getChildren("gate-yard-block", inElement.getNamespace());
		for (Element gateGateYardBlockElement : gateGateYardBlockElementList) {
			// A missing mask passes null to findOrCreateGateYardBlock.
			String mask = getOptionalAttributeString(gateGateYardBlockElement, "mask", null);
			GateYardBlock gateYardBlock = GateYardBlock.findOrCreateGateYardBlock(inGateYard, mask);
			gateYardBlockSet.add(gateYardBlock);
		}
		if (updateModeIsReplace(inElement)) {
			// In replace mode the current blocks are fetched by a query on the gate-yard key
			// rather than from the entity's set, and that list is what replace reconciles.
			if (inGateYard.getGateyardBlocks() != null) {
				DomainQuery dq = QueryUtils.createDomainQuery("GateYardBlock")
						.addDqPredicate(PredicateFactory.eq(RoadField.GATEBLK_GATE_YARD, inGateYard.getGateyardGkey()));
				List<GateYardBlock> gateYardBlocks = (List<GateYardBlock>) HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
				replace(gateYardBlocks, gateYardBlockSet);
			}
		}
	}

    private void parseGateExchangeAreasElement(Gate inGate, Element inEGatexchareas) throws BizViolation {
        // Stays null until the first area is found. Replace mode below substitutes an empty set
        // when no areas were listed.
        Set<GateExchangeArea> gateExchangeAreaSet = null;

        if (inGate.getGateXchareas() == null) {
            inGate.setGateXchareas(new HashSet<GateExchangeArea>());
        }

        List<Element> listGatexcharea = inEGatexchareas.getChildren("gate-exchange-area", inEGatexchareas.getNamespace());
        for (Element eGatexcharea : listGatexcharea) {

            String id = getRequiredAttributeStringValue(eGatexcharea, "id");

            if (id != null) {
                ExchangeArea xcharea = ExchangeArea.findById(id);
                if (xcharea == null) {
                    // An unknown area id stops the import with a violation carrying that id.
                    throw BizViolation.create(ArgoPropertyKeys.XCHAREA_UNKNOWN, null, id);
                }
                GateExchangeArea exchangeArea = GateExchangeArea.findOrCreateGateExchangeArea(inGate, xcharea);

                // Each area is added to the gate's own collection directly, and to the set of
                // listed areas, which replace keeps.
                inGate.getGateXchareas().add(exchangeArea);
                if (gateExchangeAreaSet == null) {
                    gateExchangeAreaSet = new HashSet<GateExchangeArea>();
                }
                gateExchangeAreaSet.add(exchangeArea);

                // Delays are parsed per area, under the area's own element.
                Element eGatexchdly = eGatexcharea.getChild("exchange-area-delays", eGatexcharea.getNamespace());
                if (eGatexchdly != null) {
                    parseGateExchangeAreaDelaysElement(exchangeArea, eGatexchdly);
                }
            }
        }
        if (updateModeIsReplace(inEGatexchareas)) {
            // When replace mode runs with no areas listed, an empty keep-set is passed to replace.
            if (gateExchangeAreaSet == null) {
                gateExchangeAreaSet = new HashSet<GateExchangeArea>();
            }
            replace(inGate.getGateXchareas(), gateExchangeAreaSet);
        }
    }

    private void parseGateExchangeAreaDelaysElement(GateExchangeArea inGatxcharea, Element inEGatxchdlys) throws BizViolation {
        // Each delay is found or created; delays absent from the XML are not removed.
        List<Element> listEGatxchdly = inEGatxchdlys.getChildren("exchange-area-delay", inEGatxchdlys.getNamespace());
        for (Element eGatxchdly : listEGatxchdly) {

            String originGateStageId = getOptionalAttributeString(eGatxchdly, "origin-gate-stage", null);
            String originExchangeAreaId = getOptionalAttributeString(eGatxchdly, "origin-exchange-area", null);
            // The delay is required and read as a Long.
            Long delay = getRequiredAttributeLongValue(eGatxchdly, "delay");

            // The origin exchange area takes precedence over the origin gate stage, as in the
            // exporter. An entry with neither attribute is ignored.
            if (originExchangeAreaId != null) {
                ExchangeArea xcharea = ExchangeArea.findById(originExchangeAreaId);
                GateExchangeAreaDelay.findOrCreateGateExchangeAreaDelay(inGatxcharea, xcharea, delay);
            } else {
                if (originGateStageId != null) {
                    GateExchangeAreaDelay.findOrCreateGateExchangeAreaDelay(inGatxcharea, originGateStageId, delay);
                }
            }
        }
    }
    /* ************************************************************************
   * Gate-Console Element
   ************************************************************************ */

      private void parseGateConsoleElement(Gate inGate, Element inElement) throws BizViolation {
        // Set of consoles named in the XML, used as the keep-set for replaceBySoftDelete.
        Set<GateConsole> gateConsoleSet = new HashSet<GateConsole>();
        if (inGate.getGateConsoles() == null) {
            inGate.setGateConsoles(new HashSet<GateConsole>());
        }
        Namespace ns = inElement.getNamespace();
        List<Element> gateconsoleElementList = inElement.getChildren("gate-console", ns);
        for (Element gateConsoleElement : gateconsoleElementList) {
            String consoleId = getRequiredAttributeStringValue(gateConsoleElement, "hardware-id");
            // The console is found or created by hardware id, so an unseen id yields a new console
            // rather than an error.
            Console console = Console.findOrCreateConsole(consoleId);
            // The gate-console link is looked up by the console's key and the gate's key.
            GateConsole gateConsole = GateConsole.findGateConsole(console.getHwGkey(), inGate.getGateGkey());
            if (gateConsole == null) {
                gateConsole = GateConsole.createGateConsole(console, inGate);
            } else {
                // An obsolete link is reactivated. The life-cycle-state attribute applied next can
                // still override this.
                if (LifeCycleStateEnum.OBSOLETE.equals(gateConsole.getLifeCycleState())) {
                	gateConsole.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                }
            }
            setOptionalProperty(gateConsoleElement, "life-cycle-state", gateConsole, RoadField.GATECONSOLE_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
            gateConsoleSet.add(gateConsole);
        }
        if (updateModeIsReplace(inElement)) {
            // Only in replace mode are consoles missing from the XML reconciled; otherwise they
            // are left as they are.
            replaceBySoftDelete(inGate.getGateConsoles(), gateConsoleSet);
        }
    }


}
