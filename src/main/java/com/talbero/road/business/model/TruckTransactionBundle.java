package com.talbero.road.business.model;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadField;
import com.talbero.road.business.workflow.ITranBundleBean;

/**
 * Ordering follows gkey. Two bundles that both lack a gkey compare as 0 but are not equal, so a
 * sorted set keeps only one of them.
 */
public class TruckTransactionBundle
        extends TruckTransactionBundleHbr implements ITranBundleBean, Comparable<TruckTransactionBundle> {

    /**
     * The bundle is handed to Hibernate before it is returned, so callers never get an unsaved
     * bundle from here.
     */
    public static TruckTransactionBundle create(TruckTransaction inTran, String inEqNbr) {
        TruckTransactionBundle bundle = new TruckTransactionBundle();
        bundle.setTranbundleNbr(inEqNbr);
        bundle.setTranbundleTran(inTran);
        // Persist the bundle immediately.
        Roastery.getHibernateApi().save(bundle);
        return bundle;
    }

    /**
     * In order to conform to the ITranBundleBean, we must have public access to this method.
     */
    public void setTranbundleEquipType(EquipType inTranbundleEquipType) {
        super.setTranbundleEquipType(inTranbundleEquipType);
    }

    /**
     * Orders bundles by gkey; bundles without a gkey come last.
     */
    public int compareTo(TruckTransactionBundle inBundle) {
        if (getTranbundleGkey() == null && inBundle.getTranbundleGkey() == null) {
            return 0;
        }

        if (getTranbundleGkey() == null) {
            return 1;
        }

        if (inBundle.getTranbundleGkey() == null) {
            return -1;
        }

        if (getTranbundleGkey().equals(inBundle.getTranbundleGkey())) {
            return 0;
        }
        // Comparing with < rather than subtracting avoids overflow on large gkeys. For example,
        // gkeys 5 and 9 give -1.
        return (getTranbundleGkey() < (inBundle.getTranbundleGkey())) ? -1 : 1;
    }

    /**
     * Replaces the damages of this bundle with damages built from the given value and deletes the old damages.
     * The bundle is persisted first if it hasn't been yet.
     *
     * @param inValue an array of damage item value holders, or null
     */
    public void setTTranBundleDamageVao( Object inValue )
    {
        // Saving first is needed because attachDamages throws when the bundle still has no gkey.
        if ( getTranbundleGkey() == null )
        {
            // It hasn't been persisted yet
            HibernateApi.getInstance().save(this);
        }

        // A null input leaves damages null, so the bundle's damages are cleared and the old ones
        // are deleted.
        UnitEquipDamages damages = null;
        if ( inValue instanceof ValueHolder[] )
        {
            damages = new UnitEquipDamages();
            // The new damages are saved before their items are filled in.
            HibernateApi.getInstance().save(damages);
            damages.setDmgsDamageItemsVao((ValueHolder[])inValue);
        }
        else if ( inValue != null )
        {
            // There was an input, but it's not in the format we are expecting
            throw BizFailure.create("Wrong class sent as input to setTTranBundleDamageVao. class = "+inValue.getClass());
        }
        attachDamages(damages,true);
    }

    /**
     * Attaches the given damages to this bundle and, if asked, deletes the old damages.
     *
     * @param inNewDamages the damages to attach to the bundle.
     */
    public void attachDamages(UnitEquipDamages inNewDamages, boolean inDeleteOldDamages)
    {
        // Read the old damages before overwriting them, so they can still be deleted below.
        UnitEquipDamages oldDamages = getTranbundleDmg();
        setTranbundleDmg(inNewDamages);

        if (inNewDamages != null)
        {
            // Point the damages back to this bundle
            Long bndlGkey = this.getTranbundleGkey();
            // The bundle already holds the new damages at this point, because setTranbundleDmg ran
            // before this check.
            if (bndlGkey == null) {
                // The damages can only point back to a persisted bundle.
                throw BizFailure.create("attachDamages: attach damages to Bundle, but Bundle not yet persisted: " + inNewDamages);
            }
            inNewDamages.attachDamagesToEntity(this, RoadField.TRANBUNDLE_DMG);
        }

        if (inDeleteOldDamages)
        {
            // Skipping equal damages keeps a re-attach of the same damages from deleting them.
            if ( oldDamages != null && !oldDamages.equals( inNewDamages ) )
            {
                // We don't care about the old damages anymore so we can delete them.
                HibernateApi.getInstance().delete(oldDamages);
            }
        }
    }

    /**
     * Sets the damages only when given; null leaves the current damages in place.
     */
    public void setTranbundleDamages(UnitEquipDamages inDamages) {
        if (inDamages != null) {
            setTranbundleDmg(inDamages);
        }
    }
}
