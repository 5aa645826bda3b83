/*
 * Wraps one started HostLauncher so that gate tests can build SNX gate configurations from short
 * task lists, send gate requests as XML strings and look up stored entities. A test calls
 * importGate before createVisit, submit or stageDone on the same gate id, because those requests
 * name that gate and its lane L1. Every request shares the launcher's state, and all its printing
 * goes to one in-memory buffer. The static lookups scan every stored entity of one type through
 * HibernateApi and return the first match.
 */
package com.talbero.road.business.adaptor;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Drives the gate business tasks the way the program runs them: the launcher starts the module (with the shipped
 * gate configuration: gate GATE1, stages ingate and outgate), a gate configuration of the test may be imported as
 * SNX, and the gate API requests (create-truck-visit, submit-transaction, stage-done) go through the launcher, whose
 * workflow runs the tasks each stage lists. Line LINE1 is known.
 */
public class GateTaskTestSupport {

    /**
     * Nothing ever clears this buffer, so it holds everything printed since the helper was built.
     */
    private final ByteArrayOutputStream _out = new ByteArrayOutputStream();
    private final HostLauncher _launcher = new HostLauncher(new PrintStream(_out, true));

    /**
     * Each test builds its own helper and so gets its own launcher. The line is imported at once
     * so that transactions can name line-id LINE1.
     */
    public GateTaskTestSupport() throws Exception {
        _launcher.start();
        importSnx("<snx><line-operator id=\"LINE1\" name=\"Line one\"/></snx>");
    }

    /**
     * Imports SNX (each child goes to its importer bean).
     */
    public void importSnx(String inSnx) throws Exception {
        // Only the root element reaches the launcher, so inSnx must be well-formed XML with one
        // root, or parse throws before anything is imported.
        _launcher.importSnx(parse(inSnx));
    }

    /**
     * Imports a gate configuration and its gate (one lane L1) whose stages ingate and outgate run the listed tasks
     * (names separated by blanks, each with its parameters as Name[id=value,...] and its failure action as Name!ACTION; null for none): of the truck visit at ingate and outgate, of receive-empty (RM)
     * and deliver-import (DI) transactions at ingate and outgate. Every transaction stage makes a trouble document
     * when the transaction is in trouble.
     */
    public void importGate(String inGateId, String inTvIn, String inTvOut, String inRmIn, String inRmOut, String inDiIn,
                           String inDiOut) throws Exception {
        // Truck visit tasks go into the visit's own stages, while the RM and DI stage blocks are
        // wrapped by their sub type tags. Passing null field ids leaves both ingate forms empty.
        importConfig(inGateId, inTvIn, inTvOut, "<gateStagesRM>" + tranStages(inRmIn, inRmOut, null) + "</gateStagesRM>"
                + "<gateStagesDI>" + tranStages(inDiIn, inDiOut, null) + "</gateStagesDI>");
    }

    /**
     * Imports a gate configuration and its gate (one lane L1) whose transactions of that sub type (e.g. RE, DB) run
     * the listed tasks at ingate and outgate, as above; the truck visit runs none.
     */
    public void importGate(String inGateId, String inSubType, String inIn, String inOut) throws Exception {
        // Delegates with no ingate form fields, so the transaction form is an empty uiForm.
        importGate(inGateId, inSubType, inIn, inOut, null);
    }

    /**
     * As above, the ingate's transaction form (the stage's uiForm) showing the fields of those ids (separated by blanks).
     */
    public void importGate(String inGateId, String inSubType, String inIn, String inOut, String inInFields) throws Exception {
        // The sub type becomes part of the element name, e.g. "DB" gives gateStagesDB. The null
        // visit task lists leave both truck visit stages with an empty bizTasks list.
        importConfig(inGateId, null, null, "<gateStages" + inSubType + ">" + tranStages(inIn, inOut, inInFields) + "</gateStages" + inSubType + ">");
    }

    private void importConfig(String inGateId, String inTvIn, String inTvOut, String inSubTypeStages) throws Exception {
        // Each gate gets its own configuration named after it, e.g. gate GDB uses GDB-CONFIG.
        String config = inGateId + "-CONFIG";
        // The configuration precedes the gate in one SNX document, and the gate names it through
        // gate-config-id. Ingate is stage order 1 and outgate order 2, and both visit stages keep
        // an empty uiForm.
        importSnx("<snx><gateConfiguration name=\"" + config + "\">"
                + "<gateStages><inStage id=\"ingate\" leg=\"in\" order=\"1\"><stagesAllowed/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\" order=\"2\"><stagesAllowed/></outStage></gateStages>"
                + "<gateStageSubTypes>" + inSubTypeStages
                + "</gateStageSubTypes>"
                + "<gateStageTruckVisit>"
                + "<inStage id=\"ingate\" leg=\"in\">" + tasks(inTvIn, false) + "<uiForm/></inStage>"
                + "<outStage id=\"outgate\" leg=\"out\">" + tasks(inTvOut, false) + "<uiForm/></outStage>"
                + "</gateStageTruckVisit></gateConfiguration>"
                + "<gate id=\"" + inGateId + "\" description=\"Gate " + inGateId + "\" gate-config-id=\"" + config + "\"><gate-lanes>"
                + "<gate-lane id=\"L1\" class=\"INOUT\" status=\"OPEN\"/></gate-lanes></gate></snx>");
    }

    /**
     * Builds the ingate and outgate of one transaction sub type. Ingate points to outgate as its
     * next stage, and both stages get the trouble-document task.
     */
    private static String tranStages(String inIn, String inOut, String inInFields) {
        StringBuilder fields = new StringBuilder("<uiForm>");
        // Field ids are trimmed and split on runs of whitespace, e.g. " tranBlItem  tranBlItemQty
        // " gives two fields. Null gives none.
        for (String field : inInFields == null ? new String[0] : inInFields.trim().split("\\s+")) {
            // Every field is written as editable and not required, whatever its id.
            fields.append("<uiField fieldId=\"").append(field).append("\" fieldDisplayMode=\"EDITABLE\" fieldRequired=\"false\"/>");
        }
        // fields.append returns the builder itself, so the closing tag is added before the
        // concatenation turns it into text.
        return "<inStage id=\"ingate\" leg=\"in\" nextStageId=\"outgate\">" + tasks(inIn, true) + fields.append("</uiForm>") + "</inStage>"
                + "<outStage id=\"outgate\" leg=\"out\">" + tasks(inOut, true) + "<uiForm/></outStage>";
    }

    /**
     * Turns a blank-separated task list into one bizTasks element. inTroubleDocument is true only
     * when tranStages calls it.
     */
    private static String tasks(String inNames, boolean inTroubleDocument) {
        StringBuilder tasks = new StringBuilder("<bizTasks>");
        if (inNames != null) {
            // Each token is parsed in two steps: the failure action after '!' is cut off first,
            // then any bracketed parameters are split from the name.
            for (String task : inNames.trim().split("\\s+")) {
                // Name[parameter=value,...]!FAILURE_ACTION
                int bang = task.indexOf('!');
                // For example, "T[a=1,b=x=y]!ACTION" gives failureAction ACTION and leaves
                // "T[a=1,b=x=y]" for the name and parameter steps.
                String action = bang < 0 ? "" : " failureAction=\"" + task.substring(bang + 1) + "\"";
                task = bang < 0 ? task : task.substring(0, bang);
                int bracket = task.indexOf('[');
                String name = bracket < 0 ? task : task.substring(0, bracket);
                // include="true" is written for every task, and failureAction only when a '!' was
                // given.
                tasks.append("<bizTask name=\"").append(name).append("\" include=\"true\"").append(action).append(">");
                if (bracket >= 0) {
                    // The last character is taken to be ']' and dropped, and the rest is split on
                    // commas. Parameter values therefore cannot contain a comma.
                    for (String parameter : task.substring(bracket + 1, task.length() - 1).split(",")) {
                        // A limit of 2 keeps any further '=' in the value, so "b=x=y" gives id b
                        // and value x=y. Each parameter must contain '=' for idAndValue[1] to
                        // exist.
                        String[] idAndValue = parameter.split("=", 2);
                        tasks.append("<parameter id=\"").append(idAndValue[0]).append("\" value=\"").append(idAndValue[1]).append("\"/>");
                    }
                }
                tasks.append("</bizTask>");
            }
        }
        // CreateDocument is listed after every task given in inNames.
        if (inTroubleDocument) {
            tasks.append("<bizTask name=\"CreateDocument\" include=\"true\"/>");
        }
        // Null inNames with no trouble document gives an empty bizTasks element.
        return tasks.append("</bizTasks>").toString();
    }

    /**
     * Sets the configuration setting of that id (null clears it).
     */
    public void setSetting(String inConfigId, String inValue) {
        // Goes to this helper's launcher and holds for every later request it runs.
        _launcher.setSetting(inConfigId, inValue);
    }

    /**
     * Sets the host's clock to that local time, "yyyy-MM-ddTHH:mm"; it runs on from there.
     */
    public void setClock(String inTime) throws Exception {
        // Tests set this before a submit to put the request on one side or the other of a time
        // window.
        _launcher.setClock(inTime);
    }

    /**
     * Sends a gate API request through the launcher.
     *
     * @return the XML response
     */
    public String request(String inXml) throws Exception {
        // The text is parsed first, so a malformed request fails here and never reaches the
        // launcher.
        return _launcher.runRequest(parse(inXml));
    }

    /**
     * Runs a background job once through the launcher ("--job NAME"), as the host's scheduler would.
     *
     * @return what the job changed and sent
     */
    public java.util.List<String> runJob(String inName) throws Exception {
        // Each run gets a new empty parameter map.
        return _launcher.runJob(inName, new java.util.HashMap<String, Object>());
    }

    /**
     * Opens a screen through the launcher ("--ui" SCREEN ARGS...) and sends its events.
     *
     * @return the screen's root component
     */
    public Object screen(String inScreen, String... inArgs) throws Exception {
        // Arguments after the screen name pass on in order. The tests give gate, stage and truck
        // first, then event strings.
        return _launcher.runScreen(inScreen, java.util.Arrays.asList(inArgs));
    }

    /**
     * Creates the truck visit of that truck (trucking company TRKC1, driver card DRV-truck) at the gate's ingate.
     */
    public String createVisit(String inGateId, String inTruck, String inGosTvKey) throws Exception {
        // Later submit and stageDone calls for this truck must send the same truck and gos-tv-key
        // to reach this visit. The driver card is sent only here.
        return request("<gate validate=\"false\"><create-truck-visit>" + position(inGateId, "ingate") + "<truck license-nbr=\"" + inTruck
                + "\" trucking-co-id=\"TRKC1\"/><driver card-id=\"DRV-" + inTruck + "\"/><truck-visit gos-tv-key=\""
                + inGosTvKey + "\"/></create-truck-visit></gate>");
    }

    /**
     * Submits the transaction (a truck-transaction element) of the truck's visit at that stage.
     */
    public String submit(String inGateId, String inStageId, String inTruck, String inGosTvKey, String inTransaction)
            throws Exception {
        // inTransaction is inserted verbatim, so it must be one well-formed truck-transaction
        // element.
        return request("<gate validate=\"false\"><submit-transaction>" + position(inGateId, inStageId) + "<truck license-nbr=\"" + inTruck
                + "\" trucking-co-id=\"TRKC1\"/><truck-visit gos-tv-key=\"" + inGosTvKey + "\"/>" + inTransaction
                + "</submit-transaction></gate>");
    }

    /**
     * Ends the truck's visit at that stage: the stage's truck visit tasks run.
     */
    public String stageDone(String inGateId, String inStageId, String inTruck, String inGosTvKey) throws Exception {
        // Has the same shape as submit but carries no transaction.
        return request("<gate validate=\"false\"><stage-done>" + position(inGateId, inStageId) + "<truck license-nbr=\"" + inTruck
                + "\" trucking-co-id=\"TRKC1\"/><truck-visit gos-tv-key=\"" + inGosTvKey + "\"/></stage-done></gate>");
    }

    private static String position(String inGateId, String inStageId) {
        // Lane L1 is fixed because importConfig defines only that lane.
        return "<gate-id>" + inGateId + "</gate-id><stage-id>" + inStageId + "</stage-id><lane-id>L1</lane-id>";
    }

    /**
     * @return the facility the launcher created (the gates' facility)
     */
    public static Facility facility() {
        // Takes the first stored facility and throws IndexOutOfBoundsException when none is
        // stored.
        return (Facility) HibernateApi.getInstance().findEntitiesByName("Facility").get(0);
    }

    /**
     * @return the stored unit (not a unit's piece of equipment) of that id, or null
     */
    public static Unit unit(String inUnitId) {
        for (Object o : HibernateApi.getInstance().findEntitiesByName("Unit")) {
            // Entities listed under Unit may be UnitEquipment; those are skipped before the id is
            // compared. The first unit that matches wins.
            if (!(o instanceof UnitEquipment) && inUnitId.equals(((Unit) o).getUnitId())) {
                return (Unit) o;
            }
        }
        return null;
    }

    /**
     * @return the stored transaction of the truck's visit whose container (number or assigned number) is that one
     */
    public static TruckTransaction transaction(String inTruck, String inCtrNbr) {
        // Transactions without a visit are skipped. A container matches on either its number or
        // its assigned number, and the first match wins.
        for (Object o : HibernateApi.getInstance().findEntitiesByName("TruckTransaction")) {
            TruckTransaction tran = (TruckTransaction) o;
            TruckVisitDetails tv = tran.getTranTruckVisit();
            if (tv != null && inTruck.equals(tv.getTvdtlsTruckLicenseNbr())
                    && (inCtrNbr.equals(tran.getTranCtrNbr()) || inCtrNbr.equals(tran.getTranCtrNbrAssigned()))) {
                return tran;
            }
        }
        return null;
    }

    /**
     * @return the stored truck visit of that truck, or null
     */
    public static TruckVisitDetails visit(String inTruck) {
        // If the truck has several visits, whichever is listed first is returned.
        for (Object o : HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails")) {
            if (inTruck.equals(((TruckVisitDetails) o).getTvdtlsTruckLicenseNbr())) {
                return (TruckVisitDetails) o;
            }
        }
        return null;
    }

    /**
     * @return what the launcher printed (responses and the messages collected)
     */
    public String output() {
        // Holds the output of every request since the helper was built, not only the last one.
        return _out.toString();
    }

    private static Element parse(String inXml) throws Exception {
        return new SAXBuilder().build(new StringReader(inXml)).getRootElement();
    }
}
