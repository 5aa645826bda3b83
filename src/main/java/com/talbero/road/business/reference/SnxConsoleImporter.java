/*
 * Imports console elements, matching on hardware-id and creating the console if none exists. An
 * existing console that is obsolete is made active before the optional life-cycle-state attribute
 * is applied, so a value that attribute sets comes last. Location, MAC address and the required
 * external console id are set next. Then the optional gate-lane-selected and console-printers
 * children are handed to helpers. parsePrintersElement builds a new ConsolePrinter for every
 * console-printer child. It assigns the set to a new console, or replaces an existing console's
 * set when the update mode is replace; otherwise neither branch runs.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.model.DocumentType;
import com.talbero.argo.business.reference.HardwareDevice;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.road.RoadField;
import com.talbero.road.business.model.ConsolePrinter;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateLane;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class SnxConsoleImporter extends AbstractSnxEntityImporter implements SnxConsoleBase {

    public void parseElement(Element inElement) throws BizViolation {
        recordIdentifier(inElement, "hardware-id");
        String hwId = getRequiredAttributeStringValue(inElement, "hardware-id");

        Console console = Console.findConsole(hwId);
        boolean isCreating = console == null;
        if (isCreating) {
            console = Console.createConsole(hwId);
        } else {
            // Example: a re-imported console that is OBSOLETE and whose element has no
            // life-cycle-state attribute ends up ACTIVE.
            if (LifeCycleStateEnum.OBSOLETE.equals(console.getLifeCycleState())) {
                console.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
            }
        }
        setOptionalProperty(inElement, "life-cycle-state", console,
                ArgoField.HW_LIFE_CYCLE_STATE, LifeCycleStateEnum.class);
        setOptionalStringProperty(inElement, "hardware-location", console, ArgoField.HW_LOCATION);
        setOptionalStringProperty(inElement, "mac-address", console, ArgoField.HWCONSOLE_MAC_ADDRESS);
        setRequiredStringProperty(inElement, "external-console-id", console, ArgoField.HWCONSOLE_ID_EXTERNAL);
        Element gateLaneElement = getOptionalChildElement(inElement, "gate-lane-selected");
        if (null != gateLaneElement) {
            parseGateLaneElement(gateLaneElement, console);
        }
        // read the printer list xml
        Element printersElement = getOptionalChildElement(inElement, "console-printers");
        if (null != printersElement) {
            // isCreating is passed down because printer assignment differs for new and existing
            // consoles.
            parsePrintersElement(printersElement, console, isCreating);
        }
    }

    private void parseGateLaneElement(Element inElement, Console inConsole) throws BizViolation {
        // The lane is looked up by its id within the gate named by gate-id. Whatever
        // findLaneByIdAndGate returns, null included, is passed straight to setHwLaneSelected.
        Gate gate = (Gate) getRequiredAttributeValue(inElement, "gate-id", Gate.class);
        String gateLaneId = getRequiredAttributeStringValue(inElement, "gate-lane-id");
        GateLane gateLane = GateLane.findLaneByIdAndGate(gateLaneId, gate);
        inConsole.setHwLaneSelected(gateLane);
    }

    private void parsePrintersElement(Element inPrintersElement, Console inConsole, boolean inIsCreating)
            throws BizViolation {
        Set<ConsolePrinter> consolePrinterSet = new HashSet<>();
        // Children are read in the namespace of the printers element itself.
        List printerList = inPrintersElement.getChildren("console-printer", inPrintersElement.getNamespace());
        Iterator itr = printerList.iterator();
        while (itr.hasNext()) {
            Element printerElement = (Element) itr.next();
            // Both attributes are optional. A missing one leaves the printer or doc type null in
            // the new ConsolePrinter, while an id that is present but does not resolve throws
            // badReference.
            String consolePrinterId = getOptionalAttributeString(printerElement, "console-printer-id", null);
            String doctypeId = getOptionalAttributeString(printerElement, "doc-type-id", null);
            Printer printer = null;
            if (null != consolePrinterId) {
                printer = (Printer) HardwareDevice.findHardwareDeviceById(consolePrinterId);
                if (null == printer) {
                    // The throw happens mid-loop, after ConsolePrinters for earlier children have
                    // already been created through createConsolePrinter.
                    throw badReference("console-printer-id", consolePrinterId);
                }
            }
            DocumentType doctype = null;
            if (null != doctypeId) {
                doctype = DocumentType.findDocumentType(doctypeId);
                if (doctype == null) {
                    throw badReference("doc-type-id", doctypeId);
                }
            }

            ConsolePrinter consolePrinter = ConsolePrinter.createConsolePrinter(inConsole, doctype, printer);
            consolePrinterSet.add(consolePrinter);
        }
        // A new console takes the parsed set directly through the HW_PRINTERS field; an existing
        // console's set changes only when updateModeIsReplace holds for the printers element.
        if (inIsCreating) {
            inConsole.setFieldValue(RoadField.HW_PRINTERS, consolePrinterSet);
        } else if (updateModeIsReplace(inPrintersElement)) {
            replace(inConsole.getHwPrinters(), consolePrinterSet);
        }
    }
}
