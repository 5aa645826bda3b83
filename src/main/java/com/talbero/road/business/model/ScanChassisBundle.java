/*
 * Creates chassis-bundle entries under a ScanChassis and attaches damages to them.
 * createScanChassisBundle links the new bundle both ways, adding it to the parent's bundle set,
 * which must already exist, before it saves the bundle.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadField;

public class ScanChassisBundle extends ScanChassisBundleHbr {

    public static ScanChassisBundle createScanChassisBundle(ScanChassis inScanChassis) {
        ScanChassisBundle scanchsbundle = new ScanChassisBundle();
        scanchsbundle.setScanchsbundleScanChs(inScanChassis);
        inScanChassis.getScanChassisBundles().add(scanchsbundle);
        Roastery.getHibernateApi().save(scanchsbundle);
        return scanchsbundle;
    }

    public void attachDamages(UnitEquipDamages inDamages) {
        // As for ScanChassis, damages need a saved bundle with a gkey, and null only clears the
        // field.
        if (inDamages != null) {
            // Test to make sure this is persisted before attaching damages
            if (getScanchsbundleGkey() == null) {
                throw BizFailure.create("attachDamages: attach damages to ScanChassisBundle, but ScanChassisBundle not yet persisted: " + inDamages);
            }
            inDamages.attachDamagesToEntity(this, RoadField.SCANCHSBUNDLE_DAMAGE);
        }
        super.setScanchsbundleDamage(inDamages);
    }

}
