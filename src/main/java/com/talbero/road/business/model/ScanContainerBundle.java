package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadField;

public class ScanContainerBundle extends ScanContainerBundleHbr {

    /**
     * Links both sides, saving the bundle before it joins the owner's bundle set, so the set holds
     * it under the gkey its hash code is made of. The owner's bundle set must already exist, as
     * createScanContainer provides.
     */
    public static ScanContainerBundle createScanContainerBundle(ScanContainer inScanContainer) {

        ScanContainerBundle scanctrbundle = new ScanContainerBundle();
        scanctrbundle.setScanctrbundleScanCtr(inScanContainer);
        Roastery.getHibernateApi().save(scanctrbundle);
        inScanContainer.getScanContainerBundles().add(scanctrbundle);

        return scanctrbundle;
    }

    /**
     * Same rule as the container: attaching damages needs a saved bundle, while null just clears
     * the reference.
     */
    public void attachDamages(UnitEquipDamages inDamages) {
        if (inDamages != null) {
            if (getScanctrbundleGkey() == null) {
                throw BizFailure.create("attachDamages: attach damages to ScanContainerBundle, but ScanContainerBundle not yet persisted: " + inDamages);
            }
            inDamages.attachDamagesToEntity(this, RoadField.SCANCTRBUNDLE_DAMAGE);
        }
        setScanctrbundleDamage(inDamages);
    }
}
