/*
 * Extends the generated scanned-container entity so that special field writes are handled apart
 * from ordinary ones. Out-of-gauge dimensions store a zero as null, and the OOG flag is then
 * derived from them before insert or update. Damage and placard value arrays are turned into
 * linked entities once the container has been saved. Static helpers create containers under a
 * ScanSet and sync them from value holders by position. Getters convert weights to kilograms and
 * rebuild value arrays for damages and placards.
 */
package com.talbero.road.business.model;

import com.talbero.argo.business.reference.Container;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.MassUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Precision;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * Custom extension of the generated ScanContainerHbr class.
 *
 */

public class ScanContainer extends ScanContainerHbr {

    /**
     * Routes each field by id: OOG dimensions go through the zero-to-null step, damage and placard
     * arrays go to the entity builders, and every other field goes straight to the superclass.
     */
    @Override
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        if (isOogField(inFieldId)) {
            setOogFieldValue(inFieldId, inFieldValue);
        } else if (RoadBizMetafield.SCAN_CTR_DMG_VAO.equals(inFieldId)) {
            setDamages(inFieldValue);
        } else if (RoadBizMetafield.SCAN_CTR_PLACARD_VAO.equals(inFieldId)) {
            setPlacards(inFieldValue);
            // Runs after setPlacards because that call may store null when no entry carries a
            // gkey, and the flag must match what was actually stored.
            setScanctrIsPlacarded(hasPlacards());
        } else {
            super.setFieldValue(inFieldId, inFieldValue);
        }
    }

    @Override
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
        // Any non-null dimension, or a flag already true, forces TRUE. A flag that is explicitly
        // false stays FALSE. If the flag is null and all five dimensions are null, no change is
        // recorded, so the flag stays null.
        if (getScanctrOogBack() != null || getScanctrOogFront() != null
                || getScanctrOogLeft() != null || getScanctrOogRight() != null
                || getScanctrOogTop() != null
                || (getScanctrIsOog() != null && getScanctrIsOog())) {
            inOutMoreChanges.setFieldChange(RoadField.SCANCTR_IS_OOG, Boolean.TRUE);
        } else if (getScanctrIsOog() != null) {
            inOutMoreChanges.setFieldChange(RoadField.SCANCTR_IS_OOG, Boolean.FALSE);
        }
    }

    /**
     * Copies into a new HashSet, so later changes to the caller's collection do not reach the
     * stored set, and equal placards collapse to one.
     */
    public void attachPlacards(Collection<Placard> inPlacards) {
        Set<Placard> newPlacards = new HashSet<Placard>();
        newPlacards.addAll(inPlacards);
        setScanctrPlacards(newPlacards);
    }

    /**
     * A null set and an empty set both count as no placards.
     */
    public Boolean hasPlacards() {
        return this.getScanctrPlacards() != null && !this.getScanctrPlacards().isEmpty();
    }

    /**
     * Damages can only link to a container that already has a gkey. Passing null skips that check
     * and just clears the field.
     */
    public void attachDamages(UnitEquipDamages inDamages) {
        if (inDamages != null) {
            if (getScanctrGkey() == null) {
                throw BizFailure.create("attachDamages: attach damages to ScanContainer, but ScanContainer not yet persisted: " + inDamages);
            }
            inDamages.attachDamagesToEntity(this, RoadField.SCANCTR_DAMAGE);
        }
        setScanctrDamage(inDamages);
    }


    public static ScanContainer createScanContainer(ScanSet inScanSet) {
        ScanContainer scanctr = new ScanContainer();
        scanctr.setScanctrScanSet(inScanSet);
        inScanSet.getScanContainers().add(scanctr);

        // The bundle set is created before the save so that createScanContainerBundle can add to
        // it straight away.
        scanctr.setScanContainerBundles(new HashSet<ScanContainerBundle>());
        Roastery.getHibernateApi().save(scanctr);

        return scanctr;
    }


    /**
     * Create the ScanContainer objects, or if they already exist, bring them in sync with the inCtrValueHolder values.
     *
     * @param inScanSet
     * @param inCtrValueHolder
     */
    public static void createOrUpdateScanContainers(ScanSet inScanSet, ValueHolder[] inCtrValueHolder) {
        // A null ScanSet or a null or empty holder array leaves everything unchanged.
        if (inScanSet == null || inCtrValueHolder == null || inCtrValueHolder.length == 0) {
            return;
        }

        for(int i = 0; i < inCtrValueHolder.length; i++) {
            ValueObject scanCtrVao = (ValueObject) inCtrValueHolder[i];
            // Array position maps to sequence number, so the holder at index 0 syncs the container
            // with sequence 1.
            ScanContainer scanCtr = inScanSet.getScanContainer(i + 1);

            String ctrId = scanCtrVao.getFieldAsString(RoadField.SCANCTR_ID);
            String ctrType = scanCtrVao.getFieldAsString(RoadField.SCANCTR_TYPE_ID);
            Boolean isThrough = (Boolean)scanCtrVao.getFieldValue(RoadField.SCANCTR_IS_THROUGH);
            Boolean isXrayReqd = (Boolean)scanCtrVao.getFieldValue(RoadField.SCANCTR_IS_XRAY_REQUIRED);


            // A missing container is created only when its holder carries at least one value. A
            // holder with every field empty and no existing container is skipped.
            if(scanCtr == null
                    && (StringUtils.hasLength(ctrId)
                    || StringUtils.hasLength(ctrType)
                    || isThrough != null
                    || isXrayReqd != null)) {

                // Create and attach to the ScanSet
                scanCtr = createScanContainer(inScanSet);
                inScanSet.getScanContainers().add(scanCtr);
                scanCtr.setScanctrSeqNbr(i+1);
            }

            if(scanCtr != null) {
                // Existing containers take every holder value as given, including nulls, so a
                // blank field clears the stored value. The id passes through
                // Container.padCheckDigit before it is stored.
                scanCtr.setScanctrId(Container.padCheckDigit(ctrId));
                scanCtr.setScanctrTypeId(ctrType);
                scanCtr.setScanctrIsThrough(isThrough);
                scanCtr.setScanctrIsXrayRequired(isXrayReqd);
            }
        }
    }

    public static ScanContainer hydrate(Serializable inPrimaryKey) {
        return (ScanContainer)HibernateApi.getInstance().load(ScanContainer.class, inPrimaryKey);
    }

    private static boolean isOogField(MetafieldId inFieldId) {
        return RoadField.SCANCTR_OOG_BACK.equals(inFieldId)
                || RoadField.SCANCTR_OOG_FRONT.equals(inFieldId)
                || RoadField.SCANCTR_OOG_LEFT.equals(inFieldId)
                || RoadField.SCANCTR_OOG_RIGHT.equals(inFieldId)
                || RoadField.SCANCTR_OOG_TOP.equals(inFieldId);
    }

    private void setOogFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        // Any value within Precision.EPSILON of zero is stored as null, so a 0.0 dimension counts
        // as absent and does not set the OOG flag. A non-null value must be a Double or the cast
        // fails.
        Object fieldValue = inFieldValue;
        if (inFieldValue != null) {
            double value = (Double)inFieldValue;
            if (Precision.equals(value, 0.0, Precision.EPSILON)) {
                fieldValue = null;
            }
        }

        super.setFieldValue(inFieldId, fieldValue);
    }

    private void setDamages(Object inValue) {

        //Save the entity before attaching Damages.
        if (this.getScanctrGkey() == null) {
            // Saving first gives this container a gkey, which attachDamages requires.
            HibernateApi.getInstance().save(this);
        }

        UnitEquipDamages damages = null;
        // A ValueHolder[] builds a new damages record, saved before its items are set. Null
        // detaches the damages. Any other type raises a BizFailure.
        if (inValue instanceof ValueHolder[]) {
            damages = new UnitEquipDamages();
            HibernateApi.getInstance().save(damages);
            damages.setDmgsDamageItemsVao((ValueHolder[])inValue);
        } else if (inValue != null) {
            throw BizFailure.create("Wrong class sent as input to setDamages. class = " + inValue.getClass());
        }
        this.attachDamages(damages);
    }

    private void setPlacards(Object inValue) {
        //Save the entity before attaching Placards.
        if (this.getScanctrGkey() == null) {
            HibernateApi.getInstance().save(this);
        }

        // The value must be a ValueHolder[]. Entries without a placard gkey are skipped, and each
        // remaining gkey is loaded as a Placard.
        ValueHolder[] placards = (ValueHolder[])inValue;
        Set<Placard> newSet = new HashSet<Placard>();

        for (ValueHolder placardVao : placards) {
            Serializable placardGkey = (Serializable)placardVao.getFieldValue(InventoryField.PLACARD_GKEY);
            if (placardGkey != null) {
                Placard placard = (Placard)HibernateApi.getInstance().load(Placard.class, placardGkey);
                newSet.add(placard);
            }
        }
        if (!newSet.isEmpty()) {
            this.attachPlacards(newSet);
        } else {
            // An empty result stores null rather than an empty set.
            this.setScanctrPlacards(null);
        }
    }

    @Nullable
    public Object getScanCtrDmgVao() {
        UnitEquipDamages damages = getScanctrDamage();
        // Returns null, not an empty array, when there is no damages record or it has no items.
        return damages != null && !damages.getDmgsItems().isEmpty() ? damages.getDmgsDamageItemsVao() : null;
    }

    @Nullable
    public Object getscanCtrPlacardVao() {
        List<ValueObject> vaolst = new ArrayList<ValueObject>();
        ValueObject vao = null;
        if (getScanctrPlacards() != null) {
            Set<Placard> placardSet =getScanctrPlacards();
            for (Placard inspPlacard : placardSet) {
                if (inspPlacard.getPlacardGkey() != null) {
                    vao = inspPlacard.getValueObject();
                }
                vaolst.add(vao);
            }
        }
        // Returns null when there are no placards, so an empty set and a null set read the same.
        if (!vaolst.isEmpty()) {
            return vaolst.toArray(new ValueObject[vaolst.size()]);
        }
        return null;
    }

    public Boolean isThrough() {
        // A null flag reads as false.
        return Boolean.TRUE.equals(getScanctrIsThrough());
    }

    public Double getScanctrGrossWeightKg() {
        Double grossWtKg = getScanctrGrossWeight();
        if (grossWtKg != null
                && getScanctrGrossWeightUnit() != null) {

            // Converts only when both the weight and the unit are set. For example, 1000 with unit
            // KILOGRAMS stays 1000. With no unit, the raw number is returned unconverted.
            grossWtKg = UnitUtils.convertTo(getScanctrGrossWeight(), getScanctrGrossWeightUnit(), MassUnitEnum.KILOGRAMS);
        }
        return grossWtKg;
    }

    public Double getScanctrVGMWeightKg() {
        Double vgmWtKg = getScanctrVGMWeight();
        if (vgmWtKg != null
                && getScanctrGrossWeightUnit() != null) {

            // The VGM value is converted using the gross weight unit, since no separate unit is
            // read here.
            vgmWtKg = UnitUtils.convertTo(vgmWtKg, getScanctrGrossWeightUnit(), MassUnitEnum.KILOGRAMS);
        }
        return vgmWtKg;
    }

    public ScanContainerBundle addScannedContainerBundle() {
        // Depends on the bundle set that createScanContainer initialises.
        return ScanContainerBundle.createScanContainerBundle(this);
    }

    public static List<ScanContainerBundle> getScanContainerBundles(Serializable inScanCtrGkey) {
        // Queries bundles by owner gkey in the database instead of reading the in-memory bundle
        // set.
        DomainQuery dq = QueryUtils.createDomainQuery("ScanContainerBundle")
                .addDqPredicate(PredicateFactory.eq(RoadField.SCANCTRBUNDLE_SCAN_CTR, inScanCtrGkey));

        return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
    }
}
