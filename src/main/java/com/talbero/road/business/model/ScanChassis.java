/*
 * A persisted chassis entry that belongs to a ScanSet and can carry damages and child
 * ScanChassisBundle records. Creating one links the new object into its parent's chassis
 * collection and saves it. createOrUpdateScanChassis maps an array of value holders onto the set's
 * chassis by their 1-based sequence position. Damages supplied through the generic field setter go
 * to setDamages, which saves this object first so that attachDamages finds a gkey.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

public class ScanChassis extends ScanChassisHbr {

    public static ScanChassis create(ScanSet inScan) {
        ScanChassis scanChs = new ScanChassis();
        scanChs.setScanchsScanSet(inScan);
        inScan.getScanChassis().add(scanChs);
        // The bundle set starts empty so that addScannedChassisBundle can add to it at once.
        scanChs.setScanChassisBundles(new HashSet<ScanChassisBundle>());
        Roastery.getHibernateApi().save(scanChs);
        return scanChs;
    }

    /**
     * Element i maps to the chassis with sequence number i+1. For example, holders [A, "", C]
     * against a set holding only sequence 1 update sequence 1 to A, skip sequence 2 because its id
     * is empty and no chassis exists, and create sequence 3 with id C.
     */
    public static void createOrUpdateScanChassis(ScanSet inScanSet, ValueHolder[] inChsValueHolder) {
        if (inChsValueHolder == null || inChsValueHolder.length == 0) {
            return;
        }
        for (int i = 0; i < inChsValueHolder.length; i++) {
            ValueObject scanCtrVao = (ValueObject) inChsValueHolder[i];
            String chsId = scanCtrVao.getFieldAsString(RoadField.SCANCHS_ID);
            ScanChassis scanChs = inScanSet.getScanChassis(i + 1);
            if (scanChs == null && StringUtils.hasLength(chsId)) {
                scanChs = ScanChassis.create(inScanSet);
                scanChs.setScanchsSeqNbr(i + 1);
            }
            if (scanChs != null) {
                // An existing chassis takes the new id even when it is empty or null.
                scanChs.setScanchsId(chsId);
            }
        }
    }

    public static ScanChassis hydrate(Serializable inPrimaryKey) {
        return (ScanChassis) HibernateApi.getInstance().load(ScanChassis.class, inPrimaryKey);
    }

    /**
     * Override
     */
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        // The damages field bypasses the generic setter because it needs a saved entity and a
        // newly created UnitEquipDamages.
        if (RoadBizMetafield.SCAN_CHS_DMG_VAO.equals(inFieldId)) {
            setDamages(inFieldValue);
        } else {
            super.setFieldValue(inFieldId, inFieldValue);
        }
    }

    private void setDamages(Object inValue) {
        // we need to persist this object 1st. make sure it is before persisting
        if (getScanchsGkey() == null) {
            HibernateApi.getInstance().save(this);
        }

        UnitEquipDamages damages = null;
        // An array of holders builds a new damages record that is saved before its items are set.
        // A null value falls through and clears the damages, and any other type fails.
        if (inValue instanceof ValueHolder[]) {
            damages = new UnitEquipDamages();
            HibernateApi.getInstance().save(damages);
            damages.setDmgsDamageItemsVao((ValueHolder[]) inValue);
        } else if (inValue != null) {
            throw BizFailure.create("Wrong class sent as input to setDamages. class = " + inValue.getClass());
        }
        attachDamages(damages);

    }

    /**
     * Non-null damages need this chassis to have a gkey, while null only clears the reference.
     */
    public void attachDamages(UnitEquipDamages inDamages) {
        if (inDamages != null) {
            // Test to make sure this is persisted before attaching damages
            if (getScanchsGkey() == null) {
                throw BizFailure.create("attachDamages: attach damages to ScanChassis, but ScanChassis not yet persisted: " + inDamages);
            }
            inDamages.attachDamagesToEntity(this, RoadField.SCANCHS_DAMAGE);
        }
        super.setScanchsDamage(inDamages);
    }

    @Nullable
    public Object getScanChsDmgVao() {
        // null when there are no damage items
        UnitEquipDamages damages = this.getScanchsDamage();
        if (damages == null || damages.getDmgsItems().isEmpty()) {
            return null;
        }
        return damages.getDmgsDamageItemsVao();
    }

    /**
     * create empty ScanChassisBundle
     * @return new ScanChassisBundle, and attached it to parent ScanChassis
     */
    public ScanChassisBundle addScannedChassisBundle() {
        return ScanChassisBundle.createScanChassisBundle(this);
    }

    /**
     * Looks up bundles by the parent's gkey with a domain query instead of reading the in-memory
     * set.
     */
    public static List<ScanChassisBundle> getScanChassisBundles(Serializable inScanChsGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery(ScanChassisBundle.class.getSimpleName())
                .addDqPredicate(PredicateFactory.eq(RoadField.SCANCHSBUNDLE_SCAN_CHS, inScanChsGkey));
        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }
}
