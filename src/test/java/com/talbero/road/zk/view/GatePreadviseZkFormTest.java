/*
 * Opens the ZK pre-advise gate form through HostLauncher and checks its controller wiring, its
 * type list and the chosen type's card. A second test advises two containers in one scripted
 * session and reads the stored units back. Printed output is discarded, so the assertions use the
 * returned form, its GatePreadviseFormController, and the units and containers found through
 * HibernateApi and Container.findContainer.
 */
package com.talbero.road.zk.view;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.zk.view.ZButton;
import com.talbero.framework.zk.view.ZPopupLov;
import com.talbero.inventory.business.units.Unit;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.presentation.controller.GatePreadviseFormController;
import com.talbero.road.zk.ZkCardPane;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The ZK pre-advise gate form opened through the launcher ("--ui zk:preadvise"): the transaction entry with its save
 * button, and the chosen transaction type's panel.
 */
public class GatePreadviseZkFormTest extends TestCase {

    public void testPreadviseFormShowsTheChosenTypesPanel() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        GatePreadviseZkForm form = (GatePreadviseZkForm) launcher.runScreen("zk:preadvise",
                Arrays.asList("change:transactionTypeDropdown=DI"));

        GatePreadviseFormController controller = (GatePreadviseFormController) form.getFormController();
        assertSame(form, controller.getGateUiProcessor());
        // The controller's save button is unwrapped to its ZK ZButton; a parent shows that it sits
        // in the form.
        ZButton save = (ZButton) controller.getSaveTransactionButton().getAdapterButton();
        assertNotNull(save.getParent());
        assertEquals(3, ((ZPopupLov) form.getFellow("transactionTypeDropdown")).getItemCount());
        assertEquals(TranSubTypeEnum.DI, controller.getSelectedTransactionType());
        // A single card, because only the chosen DI type's panel is shown.
        assertEquals(1, GateZkFormTest.find(form, ZkCardPane.class).getChildren().size());
    }

    /**
     * At gate GATE1's stage preadvise, two containers are advised one after the other, each with its stored equipment
     * type: each gets its advised unit.
     */
    public void testAdvisesTwoContainers() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream()));
        launcher.start();
        launcher.importSnxFile(new File("examples/snx/line-operators.xml"));
        // Equipment types are stored before the screen, since each advice names a stored type.
        launcher.importSnxFile(new File("examples/snx/equip-types.xml"));

        // Each advice chooses RM, fills the container number and the equipment type, and saves;
        // the second advice chooses RM again before filling its own fields.
        launcher.runScreen("zk:preadvise", Arrays.asList("stageId=preadvise",
                "change:transactionTypeDropdown=RM", "change:unitPrimaryEqIdFull=PADU1000011", "change:unitPrimaryEqtype=EquipType:2200",
                "click:SAVE_TRANSACTION",
                "change:transactionTypeDropdown=RM", "change:unitPrimaryEqIdFull=PADU1000012", "change:unitPrimaryEqtype=EquipType:4500",
                "click:SAVE_TRANSACTION"));

        List<String> advised = new ArrayList<String>();
        for (Object stored : HibernateApi.getInstance().findEntitiesByName("Unit")) {
            Unit unit = (Unit) stored;
            // Units without an id are skipped, so only the advised units are listed.
            if (unit.getUnitId() != null) {
                // Each entry pairs the unit id with the equipment type id of the container stored
                // under that id, for example PADU1000011 2200.
                advised.add(unit.getUnitId() + " " + Container.findContainer(unit.getUnitId()).getEqEquipType().getEqtypId());
            }
        }
        // The lists are compared in order, so the units must come back in the order they were
        // advised.
        assertEquals(Arrays.asList("PADU1000011 2200", "PADU1000012 4500"), advised);
    }
}
