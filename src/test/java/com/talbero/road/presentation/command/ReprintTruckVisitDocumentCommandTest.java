package com.talbero.road.presentation.command;

import com.talbero.argo.portal.context.ArgoUserContext;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.reference.Console;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The truck visit table's reprint action runs through the launcher ("--ui variform:ReprintTruckVisitDocument KEY"):
 * the user, at no console yet, is given the stored one, and the reprint is then sent for that console.
 */
public class ReprintTruckVisitDocumentCommandTest extends TestCase {

    public void testReprintPicksAConsoleThenReprints() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/01-create-truck-visit.xml"));
        TruckVisitDetails tv = (TruckVisitDetails) HibernateApi.getInstance().findEntitiesByName("TruckVisitDetails").get(0);
        final Console[] console = new Console[1];
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                console[0] = Console.createConsole("CONSOLE1");
            }
        });
        List<String> shown = (List<String>) launcher.runScreen("variform:ReprintTruckVisitDocument", Arrays.asList(tv.getPrimaryKey().toString()));
        // the visit has no document yet: the reprint, sent for the console, answers so
        assertEquals(Arrays.asList("message SEVERE GATE__NO_DOCUMENTS_FOR_TRUCK_VISIT []"), shown);
        assertEquals(console[0].getPrimaryKey().toString(), ((ArgoUserContext) launcher.getUserContext()).getConsoleGkey());
    }
}
