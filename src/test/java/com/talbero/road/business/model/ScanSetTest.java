/*
 * Starts the launcher with its output thrown away, then, in one persistence transaction, makes a
 * scan set for key 4711, adds a scanned container and then a bundle to that container. It then
 * checks that the container's bundle collection holds the new bundle and can remove it.
 */
package com.talbero.road.business.model;

import com.talbero.framework.launch.HostLauncher;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * A lane scan's set of scanned containers and their bundles, made through the module's own factories.
 */
public class ScanSetTest extends TestCase {

    public void testANewBundleIsFoundInItsContainersBundleSet() throws Exception {
        HostLauncher launcher = new HostLauncher(new PrintStream(new ByteArrayOutputStream(), true));
        launcher.start();
        // Slot 0 holds the contains check and slot 1 the remove check. The anonymous callback can
        // only write to a final local through the array's contents, so both checks are asserted
        // after invoke returns.
        final boolean[] held = new boolean[2];
        new PersistenceTemplate(launcher.getUserContext()).invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                ScanContainer scanCtr = ScanSet.create(4711L).addScannedContainer();
                ScanContainerBundle bundle = scanCtr.addScannedContainerBundle();
                held[0] = scanCtr.getScanContainerBundles().contains(bundle);
                // Collection.remove returns true only when the collection changed, so this also
                // confirms that the bundle was in it.
                held[1] = scanCtr.getScanContainerBundles().remove(bundle);
            }
        });
        assertTrue("contains", held[0]);
        assertTrue("remove", held[1]);
    }
}
