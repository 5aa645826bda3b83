/*
 * Starts a launcher, imports consoles, printers and line operators, and makes a request context
 * carrying a HostLovFactory the current one. Each list is fetched by key through entries, which
 * renders every value as label=value. Some lists are compared only by label through labels,
 * leaving their values unchecked. The gate lists are compared in full, with the gate's own primary
 * key built into the expected strings.
 */
package com.talbero.road.presentation;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.factory.HostLovFactory;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.road.business.model.Gate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The host's LOV lookup finds the keys of the module's LOV factories (road-beans.xml): the lists of gates (of a
 * facility, and those taking appointments), a gate's stages, consoles, printers, gate configurations, line operators
 * and appointment quota rule sets list the stored entities (the shipped gate configuration and the imported SNX); a list
 * of fields has an entry per field.
 */
public class RoadLovFactoriesTest extends TestCase {

    public void testListsOfValuesListTheStoredEntities() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/consoles-printers.xml"));
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        RequestContext context = new RequestContext(launcher.getUserContext());
        context.setLovFactory(new HostLovFactory());
        // The context is made current before any list is fetched, and entries always reaches the
        // factory through this same context.
        PresentationContextUtils.setRequestContext(context);
        // The first stored gate is GATE1; its primary key and its facility's key are the parents
        // of the parent-dependent lists.
        Gate gate = (Gate) HibernateApi.getInstance().findEntitiesByName("Gate").get(0);

        // The label adds "(FCY)" to the gate id, and the value is the gate's key.
        assertEquals(Arrays.asList("GATE1 (FCY)=" + gate.getPrimaryKey()), entries(context,
                new ParentDependentLovKey("roadLov.activeGates", gate.getGateFacility().getPrimaryKey())));
        assertEquals(Arrays.asList("ingate=ingate", "outgate=outgate"), entries(context,
                new ParentDependentLovKey(RoadLovFactory.GATE_STAGES_LOV, gate.getPrimaryKey())));
        // The appointment gates list labels the same gate with "(Main gate)" after its id, and the
        // value is again its key.
        assertEquals(Arrays.asList("GATE1 (Main gate)=" + gate.getPrimaryKey()), entries(context,
                LovKeyFactory.valueOf("appointmentsLov.appointmentGates")));
        // Consoles, printers, gate configurations and quota rule sets are compared by label only,
        // through labels.
        assertEquals(Arrays.asList("CON1"), labels(entries(context, LovKeyFactory.valueOf("roadLov.consoleID"))));
        assertEquals(Arrays.asList("PRT1"), labels(entries(context, LovKeyFactory.valueOf("roadLov.printerID"))));
        assertEquals(Arrays.asList("BASIC"), labels(entries(context, LovKeyFactory.valueOf("roadLov.gateConfiguration"))));
        assertEquals(Arrays.asList("LINE1=LINE1"), entries(context, LovKeyFactory.valueOf("roadLov.lineOperator")));
        assertEquals(Arrays.asList("GATE1-APPT"), labels(entries(context, LovKeyFactory.valueOf("appointmentsLov.appointmentQuotaRuleSets"))));
        // a list of the gate form's fields (rodGetGateFormTruckVisitFields), one entry per field
        List<String> fields = entries(context, RoadFieldsLovFactory.LOV_KEY_TRUCK_VISIT_FIELD);
        // Only two fields are checked with contains, so the list may hold any number of other
        // fields in any order.
        assertTrue(fields.toString(), fields.contains("tvdtlsTruckLicenseNbr=tvdtlsTruckLicenseNbr") && fields.contains("tvdtlsDriverCardId=tvdtlsDriverCardId"));
    }

    /** @return the list's entries, as label=value */
    private static List<String> entries(RequestContext inContext, LovKey inKey) {
        Lov lov = inContext.getLovFactory().fetchLov(inKey, inContext);
        // A null list fails here with the key in the message.
        assertNotNull("no list of values " + inKey, lov);
        List<String> entries = new ArrayList<String>();
        // The second argument to getCollection is null; each value is cast to LovValue and written
        // as its label for this context, an equals sign, then its value.
        for (Object value : lov.getCollection(inContext, null)) {
            entries.add(((LovValue) value).getLabel(inContext) + "=" + ((LovValue) value).getValue());
        }
        return entries;
    }

    private static List<String> labels(List<String> inEntries) {
        List<String> labels = new ArrayList<String>();
        for (String entry : inEntries) {
            // Cuts at the first '=', so "CON1=42" gives "CON1"; entries always inserts '=', but a
            // label that itself contains '=' would be cut short.
            labels.add(entry.substring(0, entry.indexOf('=')));
        }
        return labels;
    }
}
