/*
 * Runs the mobile inspection screen through the launcher with scripted steps and checks the
 * results in three places: the layout and value lists it prints, the field values it returns, and
 * the inspection it stores, which a gate read-inspection request then answers. Steps of the form
 * PAGE.field=value set a field on that page, and the send, lov and commit steps act on the screen
 * in the order given. Two tests create the container directly inside a persistence transaction
 * before the screen runs, so its stored type flows into the inspection.
 */
package com.talbero.road.web;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.reference.Container;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.road.business.model.RoadInspection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The mobile gate inspection run through the launcher ("--ui mobile:inspection ..."): it reads the entered container
 * from the store and records its inspection, which the gate API's read-inspection then answers.
 */
public class MobileGateInspectionTest extends TestCase {

    public void testRecordsAnInspectionTheGateReads() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HostLauncher launcher = new HostLauncher(new PrintStream(out, true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));

        // The entered container is sent first, the damage severity list is requested, the main
        // page's fields are filled, and the named commit button stores the inspection.
        launcher.runScreen("mobile:inspection", Arrays.asList("MROD001.mContainer=TCLU1000001", "send:one",
                "lov:gateInspection.damageSeverity", "MROD002.mLicense=TRK001", "MROD002.mNotes=dented",
                "commit:mobileButtonCommitNoValidate"));

        // the program's layout bean groups the main page's fields, its LOV factory gives the damage severities
        String printed = out.toString();
        // Each bracketed group is one row of fields in the main page layout.
        assertTrue(printed, printed.contains("layout: [mLicense] [mEquipId] [mTareWtUnit mSafeWtUnit]"));
        assertTrue(printed, printed.contains("layout: [mSafeWt mSafeWtUnit] [mTareWt mTareWtUnit]"));
        // The list request prints each severity as code=name.
        assertTrue(printed, printed.contains("lov:gateInspection.damageSeverity: M=MINOR X=MAJOR"));

        // Exactly one stored inspection, so the commit stored once.
        List inspections = HibernateApi.getInstance().findEntitiesByName("RoadInspection");
        assertEquals(1, inspections.size());
        RoadInspection insp = (RoadInspection) inspections.get(0);
        assertEquals("TCLU1000001", insp.getInspEqId());
        assertEquals("dented", insp.getInspNotes());
        // The stored inspection is what the gate's read-inspection request answers for that
        // container.
        String response = launcher.runRequestFile(new File("examples/gate/07-read-inspection.xml"));
        assertTrue(response, response.contains("TCLU1000001"));
    }

    public void testReadsTheStoredContainer() throws Exception {
        final HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        // The container is created inside a transaction through PersistenceTemplate; any exception
        // is wrapped because doInTransaction declares none.
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Container.findOrCreateContainer("CSQU3054383", "2200", DataSourceEnum.TESTING);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // With no commit step, runScreen returns the form data keyed by page id, and the
        // assertions read the new values from it.
        Map<String, FieldChanges> data = (Map<String, FieldChanges>) launcher.runScreen("mobile:inspection",
                Arrays.asList("MROD001.mContainer=CSQU3054383", "send:one"));

        // the stored container's id and type are read into the main container page
        Container ctr = Container.findContainer("CSQU3054383");
        assertEquals("CSQU3054383", N4MobileUtil.getNewValueFromVarifom(data, "MROD002", RoadMobileGuiMetafield.M_EQUIP_ID));
        // The ISO field holds the primary key of the container's equipment type.
        assertEquals(ctr.getEqEquipType().getPrimaryKey(), N4MobileUtil.getNewValueFromVarifom(data, "MROD002", RoadMobileGuiMetafield.M_I_S_O));
        // A tare weight with no stored value reads back as an empty string.
        assertEquals("", N4MobileUtil.getNewValueFromVarifom(data, "MROD002", RoadMobileGuiMetafield.M_TARE_WT));
    }

    /**
     * The inspection of a stored container: its type, read into the main page as the type's key, is handed back by the
     * client as the list's choice, so the commit records it, and the gate API's read-inspection answers it.
     */
    public void testCommitsTheInspectionOfAStoredContainer() throws Exception {
        final HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                try {
                    Container.findOrCreateContainer("CSQU3054383", "4500", DataSourceEnum.TESTING);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });

        // This commit step names no button, unlike the first test's
        // commit:mobileButtonCommitNoValidate.
        launcher.runScreen("mobile:inspection", Arrays.asList("MROD001.mContainer=CSQU3054383", "send:one",
                "MROD002.mLicense=TRK007", "MROD002.mNotes=door seal torn", "commit"));

        List inspections = HibernateApi.getInstance().findEntitiesByName("RoadInspection");
        assertEquals(1, inspections.size());
        // The type 4500 given at creation is recorded on the inspection, although the script never
        // entered it.
        assertEquals("4500", ((RoadInspection) inspections.get(0)).getInspEqtypId());
        // runRequestFile takes a File, so the request is written to a temporary file that is
        // deleted when the JVM exits.
        File request = File.createTempFile("read-inspection", ".xml");
        request.deleteOnExit();
        java.io.Writer writer = new java.io.FileWriter(request);
        writer.write("<gate validate=\"false\"><read-inspection><equipment eqid=\"CSQU3054383\"/></read-inspection></gate>");
        // The writer is closed before the request runs, so the whole request is on disk when the
        // launcher reads it.
        writer.close();
        String response = launcher.runRequestFile(request);
        // The answer carries the container, its stored type and the notes entered on the screen.
        assertTrue(response, response.contains("eqid=\"CSQU3054383\" type=\"4500\" notes=\"door seal torn\""));
    }
}
