/*
 * Checks that replacing an inspection's damages keeps the items sent again by their key. The test
 * records an inspection with two damages from an example file and copies its item list. It marks
 * one item repaired, then sends clones of both items, each carrying its original key, through
 * attachDamages inside a persistence transaction. Afterwards the inspection must hold the same
 * items, and the repaired one must still be stored.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import junit.framework.TestCase;

/**
 * An inspection's damages replaced by the list a caller sends: items sent again by their key are kept, the
 * others are deleted.
 */
public class RoadInspectionDamagesTest extends TestCase {

    public void testARepairedDamageSentAgainIsKept() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        launcher.runRequestFile(new File("examples/gate/29-record-inspection-damages.xml"));
        final RoadInspection inspection = (RoadInspection) HibernateApi.getInstance().findEntitiesByName("RoadInspection").get(0);
        // The list is copied so it can be compared with the inspection's items after the attach.
        final List<UnitEquipDamageItem> items = new ArrayList<UnitEquipDamageItem>(inspection.getInspDamages().getDmgsItems());
        assertEquals(2, items.size());
        // The second item is marked repaired before it is sent back.
        items.get(1).setDmgitemRepaired(new Date());

        // the caller sends both items back, each with its key
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                UnitEquipDamages sent = new UnitEquipDamages();
                for (UnitEquipDamageItem item : items) {
                    // The clone takes the original's key, so attachDamages can match it to the
                    // stored item.
                    UnitEquipDamageItem copy = item.deepClone();
                    copy.setDmgitemGkey(item.getDmgitemGkey());
                    sent.addDamageItem(copy);
                }
                // attachDamages is called with true and the full sent list.
                inspection.attachDamages(sent, true);
            }
        });
        // Both original items are still the inspection's items.
        assertEquals(items, inspection.getInspDamages().getDmgsItems());
        // The repaired item is still in persistence, found by its key.
        assertNotNull(HibernateApi.getInstance().get(UnitEquipDamageItem.class, items.get(1).getDmgitemGkey()));
    }
}
