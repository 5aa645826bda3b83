/*
 * Exports console hardware devices as console elements. createScalarQuery selects the console's
 * scalar fields, its gkey, and the lane id and gate id reached through the selected lane.
 * createOneEntityElement writes the scalar attributes, then adds a gate-lane-selected child when a
 * lane id is present. It then adds a console-printers child, built by loading the Console entity
 * by gkey and walking its printer set. The compound field constants at the end define the lane and
 * gate paths that the query and the element builders share.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.snx.AbstractSnxXmlExporter;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.ConsolePrinter;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Element;
import org.jdom.Namespace;

public class SnxConsoleExporter extends AbstractSnxXmlExporter implements SnxConsoleBase {

    /**
     * Constructor for the SnxConsoleExporter class.
     */
    protected SnxConsoleExporter() {
        super(null, null);
    }

    /**
     * Constructor for the SnxConsoleExporter class.
     *
     * @param inOutTranslations a Map that captures the gkey-to-external-id mapping for entities.
     * @param inNamespace       Namespace.  May be null.
     */
    protected SnxConsoleExporter(Map inOutTranslations, Namespace inNamespace) {
        super(inOutTranslations, inNamespace);
    }

    /**
     * @see com.talbero.argo.business.snx.AbstractSnxXmlExporter#createScalarQuery()
     */
    @Override
    protected DomainQuery createScalarQuery() {
        // HW_GKEY is selected only so appendPrintersElement can load the full Console; no
        // attribute is written from it. The outer join goes with the null check in
        // appendGateLaneSelected, where a console without a selected lane gives a null lane id.
        DomainQuery dq = QueryUtils.createDomainQuery("Console")
                .addDqField(ArgoField.HW_ID)
                .addDqField(ArgoField.HW_GKEY)
                .addDqField(ArgoField.HW_LOCATION)
                .addDqField(ArgoField.HWCONSOLE_MAC_ADDRESS)
                .addDqField(ArgoField.HWCONSOLE_ID_EXTERNAL)
                .addDqField(HW_LANE_ID)
                .addDqField(GATE_ID).setFullLeftOuterJoin(true);

        return dq;
    }

    @Override
    protected Element createOneEntityElement() {
        Element hwConsoleElement = createElement("console");
        setAttributeFromField(hwConsoleElement, "hardware-id", ArgoField.HW_ID);
        setOptionalAttributeFromField(hwConsoleElement, "hardware-location", ArgoField.HW_LOCATION);
        setOptionalAttributeFromField(hwConsoleElement, "mac-address", ArgoField.HWCONSOLE_MAC_ADDRESS);
        // The external console id uses the required setter, matching setRequiredStringProperty in
        // SnxConsoleImporter.
        setAttributeFromField(hwConsoleElement, "external-console-id", ArgoField.HWCONSOLE_ID_EXTERNAL);
        // The lane child is added before the printers child, so that is their order inside the
        // console element.
        appendGateLaneSelected(hwConsoleElement);
        appendPrintersElement(hwConsoleElement);
        return hwConsoleElement;
    }

    @Override
    protected MetafieldId getLifeCycleStateField() {
        // Consoles and printers both report the shared hardware life-cycle field.
        return ArgoField.HW_LIFE_CYCLE_STATE;
    }

    private void appendGateLaneSelected(Element inElement) {

        // HW_LANE_ID follows the selected lane to its id, so a console with no lane selected
        // yields null here.
        Object laneId = this.getProperty(HW_LANE_ID);
        // handle the case when hwLaneSelected is null
        if (null == laneId) {
            // No gate-lane-selected child is written in this case, and SnxConsoleImporter reads
            // that child as optional.
            return;
        }
        Element gateLaneElement = createElement("gate-lane-selected");
        this.setAttribute(gateLaneElement, "gate-lane-id", laneId);
        // The gate id comes through the two-step path in GATE_ID: selected lane, then its gate,
        // then the gate's id.
        this.setAttributeFromField(gateLaneElement, "gate-id", GATE_ID);

        inElement.addContent(gateLaneElement);
    }

    private void appendPrintersElement(Element inHwConsoleElement) {
        // The gkey comes from the current query row. If it is null, or the element is null, a
        // warning is logged and no printers are added.
        final Serializable consoleGkey = (Serializable) getProperty(ArgoField.HW_GKEY);
        if (consoleGkey != null && inHwConsoleElement != null) {
            // The printer assignments are a set on the entity rather than a query column, so the
            // Console is loaded through Hibernate to read them.
            Console console = (Console) HibernateApi.getInstance().load(Console.class, consoleGkey);
            @SuppressWarnings("unchecked")
            Set<ConsolePrinter> hwPrinterSet = console.getHwPrinters();

            // check for empty list
            if (hwPrinterSet.isEmpty()) {
                return;
            }

            Element printersElement = createElement("console-printers");
            // One console-printer element is written per assignment, in the set's iteration order.
            // A missing doc type or printer leaves its id null, and that null is passed to
            // setOptionalAttribute.
            for (ConsolePrinter obj : hwPrinterSet) {
                Element printerElement = createElement("console-printer");
                // stuff the attributes, Printer and Doctype
                String docTypeId = null;
                DocumentType docType = obj.getConsoleprtrDocType();
                if (docType != null) {
                    docTypeId = docType.getDoctypeId();
                }
                String hwId = null;
                if (obj.getConsoleprtrPrinter() != null) {
                    hwId = obj.getConsoleprtrPrinter().getHwId();
                }
                setOptionalAttribute(printerElement, "console-printer-id", hwId);
                setOptionalAttribute(printerElement, "doc-type-id", docTypeId);

                printersElement.addContent(printerElement);
            }
            inHwConsoleElement.addContent(printersElement);
        } else {
            LOGGER.warn("appendPrintersElement called with null args");
        }
    }

    /**
     * Static fields initialise top to bottom, so LANE_GATE must stay above GATE_ID, which is built
     * from it; moving GATE_ID above LANE_GATE would build it from null.
     */
    private static final MetafieldId HW_LANE_ID = MetafieldIdFactory.getCompoundMetafieldId(
            RoadField.HW_LANE_SELECTED, ArgoField.LANE_ID);
    private static final MetafieldId LANE_GATE = MetafieldIdFactory.getCompoundMetafieldId(
            RoadField.HW_LANE_SELECTED, RoadField.GATELN_GATE);
    /**
     * This resolves to selected lane, then its gate, then the gate's id, and is used both in the
     * query and for the gate-id attribute.
     */
    private static final MetafieldId GATE_ID = MetafieldIdFactory.getCompoundMetafieldId(
            SnxConsoleExporter.LANE_GATE, RoadField.GATE_ID);

    private static final Logger LOGGER = Logger.getLogger(SnxConsoleExporter.class);
}
