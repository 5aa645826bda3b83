package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Lane;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.FrameworkPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.imdg.Placard;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

/**
 *  RoadInspection Entity Bean
 */
public class RoadInspection extends RoadInspectionHbr
        implements IArchiveable {

    /**
     * A new inspection starts as not hazardous, not placarded and not out of gauge, with
     * placarding marked correct and damage severity NONE; preProcessInsertOrUpdate later
     * recomputes the out-of-gauge flag from the measurements.
     */
    public RoadInspection() {
        setInspIsHazard(Boolean.FALSE);
        setInspIsPlacardedOk(Boolean.TRUE);
        setInspIsPlacarded(Boolean.FALSE);
        setInspIsOog(Boolean.FALSE);
        setInspDamageSeverity(EqDamageSeverityEnum.NONE);
    }

    /**
     * return the associated archive class.
     *
     * @return associated archive class
     */
    public Class getArchiveClass() {
        return ArchiveRoadInspection.class;
    }

    /**
     * Check whether RoadInspection to be archived.
     *
     * @return true if the ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE setting is on
     */
    public boolean doArchive() {
        UserContext userContext = ContextHelper.getThreadUserContext();
        // The result always equals this setting as evaluated for the current thread's user
        // context; both branches below return that value.
        boolean doArchive = ArgoConfig.ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE.isOn(userContext);
        if (!doArchive) {
            return doArchive;
        } else {
            return true;
        }
    }

    /**
     * Returns the newest inspection of this equipment created inside the window, or else a newly
     * saved inspection on the given lane. A null inMinutes falls back to the configured
     * INSP_AGE_MINUTES in findInspections.
     */
    public static RoadInspection findOrCreateRecentInspection(String inEqId, Lane inLane, Long inMinutes) {
        RoadInspection inspection = findRecentInspection(inEqId, inMinutes);
        if (inspection == null) {
            inspection = createInspection(inEqId, inLane);
        }
        return inspection;
    }

    public static RoadInspection createInspection(String inEqId, Lane inLane) {
        // Saved immediately, so the caller always receives a persistent inspection;
        // preProcessInsert stamps the facility again during the insert.
        RoadInspection inspection = new RoadInspection();
        inspection.setInspEqId(inEqId);
        inspection.setInspLane(inLane);
        inspection.setInspFacility(ContextHelper.getThreadFacility());
        HibernateApi.getInstance().save(inspection);
        return inspection;
    }

    @Nullable
    public static RoadInspection findRecentInspection(String inEqId, Long inMinutes) {
        // Takes the first element because findInspections sorts by creation time descending, so
        // the newest match wins; returns null when nothing falls inside the window.
        List<RoadInspection> list = findInspectionsForEq(inEqId, inMinutes);
        RoadInspection inspection = null;
        if (!list.isEmpty()) {
            inspection = list.get(0);
        }
        return inspection;
    }

    public static List<RoadInspection> findInspectionsForEq(String inEqId, @Nullable Long inMinutes) {
        return findInspections(RoadField.INSP_EQ_ID, inEqId, inMinutes);
    }

    /**
     * Collects the distinct equipment ids of recent inspections for this truck license; repeated
     * inspections of the same equipment collapse into one entry, and the query's ordering is lost
     * in the HashSet.
     */
    public static Set<String> findInspectedEquipmentIdsByTruckLicense(String inTruckLicenseNbr,
                                                                      @Nullable Long inMinutes) {
        Set<String> eqIdsInspected = new HashSet<String>();
        for (RoadInspection inspection : findInspections(RoadField.INSP_LICENSE, inTruckLicenseNbr, inMinutes)) {
            eqIdsInspected.add(inspection.getInspEqId());
        }
        return eqIdsInspected;
    }

    /**
     * Matches inspections whose given field equals the value and whose creation time is strictly
     * later than now minus the window, newest first.
     */
    public static List<RoadInspection> findInspections(MetafieldId inFilterFieldId,
                                                       String inFilterFieldValue,
                                                       @Nullable final Long inMinutes) {
        final int minutes;
        if (inMinutes == null) {
            // A null window reads INSP_AGE_MINUTES from configuration for the thread's user
            // context and truncates it to an int.
            minutes = (int) RoadConfig.INSP_AGE_MINUTES.getValue(ContextHelper.getThreadUserContext());
        } else {
            minutes = inMinutes.intValue();
        }
        // For example, 30 minutes gives a cut-off 1,800,000 ms before now; the long literal keeps
        // the multiplication in long arithmetic, so a large minute count cannot overflow int.
        Date cutOff = new Date(System.currentTimeMillis() - (60000L * minutes));
        DomainQuery dq = QueryUtils.createDomainQuery("RoadInspection")
                .addDqPredicate(PredicateFactory.eq(inFilterFieldId, inFilterFieldValue))
                .addDqPredicate(PredicateFactory.gt(RoadField.INSP_CREATED, cutOff))
                .addDqOrdering(Ordering.desc(RoadField.INSP_CREATED));
        return (HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
    }

    @Override
    public void setFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        // Roundabout way to prevent 0.0 floats where null expected
        if (RoadField.INSP_OOG_BACK.equals(inFieldId) || RoadField.INSP_OOG_FRONT.equals(inFieldId)
                || RoadField.INSP_OOG_LEFT.equals(inFieldId) || RoadField.INSP_OOG_RIGHT.equals(inFieldId)
                || RoadField.INSP_OOG_TOP.equals(inFieldId)) {
            // Each of the five out-of-gauge measurements goes through setOogFieldValue, which
            // turns a 0.0 reading into null before storing it.
            setOogFieldValue(inFieldId, inFieldValue);
        } else if (RoadField.INSP_PLACARDS.equals(inFieldId)) {
            // The value is a list of placard primary keys. Each key is resolved by its own query,
            // and the resulting set replaces the current placards outright; duplicate keys
            // collapse in the HashSet.
            List<Serializable> placards = (List<Serializable>) inFieldValue;
            Set<Placard> newList = new HashSet<Placard>();
            for (Serializable placardGkey : placards) {
                DomainQuery dq = QueryUtils.createDomainQuery("Placard")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.PLACARD_GKEY, placardGkey));
                Placard placard = (Placard) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
                newList.add(placard);
            }
            setInspPlacards(newList);
        } else if (RoadField.INSP_BUNDLES.equals(inFieldId)) {
            Map<String, ValueHolder[]> bundleDmgVh = (Map<String, ValueHolder[]>) inFieldValue;
            // The map goes from bundle equipment id to that bundle's damage holders; a null or
            // empty map leaves the current bundles untouched.
            attachBundlesToInspection(bundleDmgVh);
        } else if (RoadBizMetafield.INSP_EQ_TYPE.equals(inFieldId)) {
            // The value is an EquipType primary key; only the type's id string is kept, and
            // getInspEqType resolves it again when asked.
            EquipType equipType = (EquipType) HibernateApi.getInstance().load(EquipType.class, (Serializable) inFieldValue);
            setInspEqtypId(equipType.getEqtypId());
        } else if (RoadBizMetafield.INSP_BNDLE_VAO.equals(inFieldId)) {
            setInspBndleVao(inFieldValue);
        } else {
            super.setFieldValue(inFieldId, inFieldValue);
        }
    }

    /**
     * Copies the elements into a new HashSet, so later changes to the caller's collection do not
     * alter the inspection's set.
     */
    public void attachPlacards(Collection<Placard> inPlacards) {
        Set<Placard> placards = new HashSet<Placard>();
        placards.addAll(inPlacards);
        setInspPlacards(placards);
    }

    private void setOogFieldValue(MetafieldId inFieldId, Object inFieldValue) {
        Object fieldValue = inFieldValue;
        if (inFieldValue != null) {
            // The value must be a Double. A reading of exactly 0.0 is stored as null, so a left
            // overhang of 0.0 counts as no measurement and cannot make preProcessInsertOrUpdate
            // flag the inspection as out of gauge.
            double value = (Double) inFieldValue;
            if (value == 0.0)
                fieldValue = null;
        }
        super.setFieldValue(inFieldId, fieldValue);
    }

    @Nullable
    public Object getInspDamageVao() {
        UnitEquipDamages damages = getInspDamages();
        // Null when the inspection has no damages record; otherwise the damage items come back as
        // value objects from UnitEquipDamages.
        return damages == null ? null : damages.getDmgsDamageItemsVao();
    }

    // The following methods return the damages of each type
    @Nullable
    public ValueObject[] getContainerDamages() {
        // Each value object is hydrated back into its UnitEquipDamageItem by primary key to learn
        // its category, which costs one load per item. An empty result is returned as null rather
        // than as an empty array.
        ValueObject[] damages = (ValueObject[]) getInspDamageVao();
        List<ValueObject> dmgItems = new ArrayList<ValueObject>();
        if (damages != null && damages.length > 0) {
            for (ValueObject vao : damages) {
                UnitEquipDamageItem dmgItem = UnitEquipDamageItem.hydrate(vao.getEntityPrimaryKey());
                if (dmgItem.isContainerDamage()) {
                    dmgItems.add(vao);
                }
            }
        }
        return dmgItems.isEmpty() ? null : dmgItems.toArray(new ValueObject[dmgItems.size()]);
    }

    @Nullable
    public ValueObject[] getChassisDamages() {
        // Same filtering pattern as getContainerDamages, keeping only the items classified as
        // chassis damage.
        ValueObject[] damages = (ValueObject[]) getInspDamageVao();
        List<ValueObject> dmgItems = new ArrayList<ValueObject>();
        if (damages != null && damages.length > 0) {
            for (ValueObject vao : damages) {
                UnitEquipDamageItem dmgItem = UnitEquipDamageItem.hydrate(vao.getEntityPrimaryKey());
                if (dmgItem.isChassisDamage()) {
                    dmgItems.add(vao);
                }
            }
        }
        return dmgItems.isEmpty() ? null : dmgItems.toArray(new ValueObject[dmgItems.size()]);
    }

    @Nullable
    public ValueObject[] getAccessoryDamages() {
        // Same filtering pattern as getContainerDamages, keeping only the items classified as
        // accessory damage.
        ValueObject[] damages = (ValueObject[]) getInspDamageVao();
        List<ValueObject> dmgItems = new ArrayList<ValueObject>();
        if (damages != null && damages.length > 0) {
            for (ValueObject vao : damages) {
                UnitEquipDamageItem dmgItem = UnitEquipDamageItem.hydrate(vao.getEntityPrimaryKey());
                if (dmgItem.isAccessoryDamage()) {
                    dmgItems.add(vao);
                }
            }
        }
        return dmgItems.isEmpty() ? null : dmgItems.toArray(new ValueObject[dmgItems.size()]);
    }

    /* @param : inValue ValueHolder[]
    *  Replaces the inspection's bundles with the ones described by the given ValueHolders
    */
    public void setInspBndleVao(Object inValue) {
        // Save if this is a new inspection
        if (getInspGkey() == null) {
            HibernateApi.getInstance().save(this);
        }
        // inValue must be a non-null ValueHolder array. Each holder that carries a bundle
        // equipment id yields one Bundle, and holders without an id are skipped.
        ValueHolder[] bundles = (ValueHolder[]) inValue;
        Set<Bundle> bndlSet = new HashSet<Bundle>(bundles.length);
        if (bundles.length > 0) {
            for (ValueHolder vao : bundles) {
                String bndlEqId = (String) vao.getFieldValue(RoadField.BNDL_EQ_ID);
                if (bndlEqId != null) {
                    ValueHolder[] damageValueHolder = null;

                    // Bundle damages arrive either as a ValueHolder array or as an ArrayList of
                    // ValueObjects, which is copied into an array of the same size. Any other
                    // type, null included, leaves damages null.
                    Object damages = vao.getFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO);
                    if (damages instanceof ValueHolder[]) {
                        damageValueHolder = (ValueHolder[]) damages;
                    } else if (damages instanceof ArrayList) {
                        List<ValueObject> bundleWidgetList = (List<ValueObject>) damages;
                        Iterator<ValueObject> bundleWidgetListItr = bundleWidgetList.iterator();
                        damageValueHolder = new ValueHolder[bundleWidgetList.size()];
                        int counter = 0;
                        while (bundleWidgetListItr.hasNext()) {
                            ValueObject lotObject = bundleWidgetListItr.next();
                            damageValueHolder[counter] = lotObject;
                            counter++;
                        }
                    }

                    // Runs after the save above, so a new inspection is already persistent when it
                    // is handed to the bundle.
                    Bundle bundle = Bundle.findOrCreateBundle(bndlEqId, this, damageValueHolder);

                    bndlSet.add(bundle);
                }
            }
        }
        // The built set replaces the existing bundles even when it is empty; the flush then writes
        // the pending changes to the database before the method returns.
        setInspBundles(bndlSet);
        HibernateApi.getInstance().flush();
    }

    /*
    * @returns : ValueHolder[]
    * collects a ValueHolder for each bundle and returns the array of them, or null if there are none
    * */
    @Nullable
    public Object getInspBndleVao() {
        ValueHolder[] bundlesValueHolder = null;
        Set<Bundle> bundles = getInspBundles();
        if (bundles != null && !bundles.isEmpty()) {
            // Copied into a TreeSet, so the output array follows Bundle's natural ordering.
            Set<Bundle> inspBundles = new TreeSet<Bundle>(bundles);
            bundlesValueHolder = new ValueObject[inspBundles.size()];
            int i = 0;
            for (Bundle inspBundle : inspBundles) {
                Long eqTypeGkey = null;
                String eqId = inspBundle.getBndlEqId();
                if (eqId != null) {
                    ValueObject vao = null;
                    String eqTypeId;
                    // The type comes from the equipment record when one exists for the bundle id.
                    // Otherwise it falls back to the inspection's own type id, with the gkey
                    // looked up from that id when possible.
                    Equipment eq = Equipment.findEquipment(eqId);
                    if (eq != null) {
                        eqTypeId = eq.getEqEquipType().getEqtypId();
                        eqTypeGkey = eq.getEqEquipType().getEqtypGkey();
                    } else {
                        eqTypeId = getInspEqtypId();
                        if (eqTypeId != null) {
                            EquipType eqType = EquipType.findEquipType(eqTypeId);
                            if (eqType != null) {
                                eqTypeGkey = eqType.getEqtypGkey();
                            }
                        }
                    }

                    UnitEquipDamages damage = inspBundle.getBndlDmg();

                    vao = new ValueObject("Bundle");
                    vao.setFieldValue(RoadField.BNDL_EQ_ID, eqId);
                    vao.setFieldValue(RoadField.INSP_EQTYP_ID, eqTypeId);
                    vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eqTypeGkey);
                    // Damage fields are filled only when the bundle's damages record has at least
                    // one item; otherwise both are set to null explicitly.
                    if ((damage != null) && (damage.getDmgsDamageItemsVao().length > 0)) {
                        vao.setFieldValue(RoadField.BNDL_DMG, damage.getDmgsGkey());
                        vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO, damage.getDmgsDamageItemsVao());
                    } else {
                        vao.setFieldValue(RoadField.BNDL_DMG, null);
                        vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO, null);
                    }
                    vao.setFieldValue(RoadField.BNDL_GKEY, inspBundle.getBndlGkey());
                    bundlesValueHolder[i] = vao;
                }
                i++;
            }
        }
        // Returns null instead of an empty array when there are no bundles.
        if (null != bundlesValueHolder && bundlesValueHolder.length > 0) {
            return bundlesValueHolder;
        }
        return null;
    }

    /*
    * @returns : Object
    * collects a ValueHolder for each placard and returns the array of them, or null if there are none
    * */
    @Nullable
    public Object getInspPlacardsVao() {
        List<ValueObject> vaolst = new ArrayList<ValueObject>();
        ValueObject vao = null;

        if (this.getInspPlacards() != null) {
            Set<Placard> placardSet = this.getInspPlacards();
            if (!placardSet.isEmpty()) {
                for (Placard inspPlacard : placardSet) {
                    if (inspPlacard.getPlacardGkey() != null) {
                        // Each placard becomes a TransactionPlacard value object that carries its
                        // text and gkey.
                        vao = new ValueObject("TransactionPlacard");
                        vao.setFieldValue(RoadField.TRANPLACARD_PLACARD, inspPlacard.getPlacardText());
                        vao.setFieldValue(InventoryField.PLACARD_GKEY, inspPlacard.getPlacardGkey());
                    }
                    vaolst.add(vao);
                }
            }
        }
        if (!vaolst.isEmpty()) {
            return vaolst.toArray(new ValueObject[vaolst.size()]);
        }
        return null;
    }

    /*
    * @param : inValue ValueHolder[]
    * Replaces the inspection's damages with the ones described by the given ValueHolders
    * */
    public void setInspDamageVao(Object inValue) {
        // Save if this is a new inspection
        if (getInspGkey() == null) {
            HibernateApi.getInstance().save(this);
        }
        UnitEquipDamages damages = null;
        // A ValueHolder array becomes a fresh UnitEquipDamages holding those items. Null passes
        // through as no damages, and any other type fails with BizFailure.
        if (inValue instanceof ValueHolder[]) {
            damages = new UnitEquipDamages();
            damages.setDmgsDamageItemsVao((ValueHolder[]) inValue);
        } else if (inValue != null) {
            throw BizFailure.create("Wrong class sent as input to setInspDamageVao. class = " + inValue.getClass());
        }
        // With null damages, attachDamages deletes every existing item, so passing null clears the
        // inspection's damages.
        attachDamages(damages, true);
    }

    /*
    * @param : inValue ValueHolder[]
    * Replaces the inspection's placards with the ones whose gkeys are in the given ValueHolders
    * */
    public void setInspPlacardsVao(Object inValue) {
        // Save if this is a new inspection
        if (getInspGkey() == null) {
            HibernateApi.getInstance().save(this);
        }

        // inValue must be a non-null ValueHolder array. Holders without a placard gkey are
        // ignored, and each gkey that is present is loaded by primary key.
        ValueHolder[] placards = (ValueHolder[]) inValue;
        Set<Placard> newSet = new HashSet<Placard>();

        for (ValueHolder placardVao : placards) {
            Serializable placardGkey = (Serializable) placardVao.getFieldValue(InventoryField.PLACARD_GKEY);
            if (placardGkey != null) {
                Placard placard = (Placard) HibernateApi.getInstance().load(Placard.class, placardGkey);
                newSet.add(placard);
            }
        }

        // An empty result stores null rather than an empty set, which hasPlacards reports as false
        // either way.
        if (!newSet.isEmpty()) {
            attachPlacards(newSet);
        } else {
            setInspPlacards(null);
        }
    }

    public void attachBundles(Set<Bundle> inBundles) {
        // A LinkedHashSet keeps the caller's iteration order, unlike the HashSet used by the other
        // setters.
        Set<Bundle> bundles = new LinkedHashSet<Bundle>();
        bundles.addAll(inBundles);
        setInspBundles(bundles);
    }

    private void attachBundlesToInspection(Map<String, ValueHolder[]> inBndlDmgVh) {
        // A null or empty map returns early and keeps the current bundles. Otherwise one bundle
        // per map key replaces them, with no flush, unlike setInspBndleVao.
        if (inBndlDmgVh == null || inBndlDmgVh.isEmpty())
            return;

        Map.Entry entry;
        Set<Bundle> inspBndlSet = new HashSet<Bundle>();
        Set<Map.Entry<String, ValueHolder[]>> entries = inBndlDmgVh.entrySet();
        if (null != entries && !entries.isEmpty()) {
            for (Map.Entry bundleDamageEntry : entries) {

                entry = bundleDamageEntry;
                String bndlEqId = (String) entry.getKey();
                ValueHolder[] damageItemsVao = (ValueHolder[]) entry.getValue();

                Bundle bundle = Bundle.findOrCreateBundle(bndlEqId, this, damageItemsVao);

                inspBndlSet.add(bundle);
            }
        }
        setInspBundles(inspBndlSet);
    }

    public EquipType getInspEqType() {
        // Looks the type up on each call from the stored id, because setFieldValue keeps only the
        // id and not the entity.
        return EquipType.findEquipType(getInspEqtypId());
    }

    // inNewDamages UnitEquipDamages
    // inDeleteOldDamages boolean
    public void attachDamages(UnitEquipDamages inNewDamages, boolean inDeleteOldDamages) {
        // Merges the incoming items into the damages record, which is created if absent. For
        // example, with stored A (gkey 1) and B (gkey 2) and incoming A' (gkey 1) and C (no gkey),
        // A is updated from A' unless it is repaired, C is added and B is deleted.
        UnitEquipDamages currentDamages = ensureDamages();

        // make copy of current items list
        List<UnitEquipDamageItem> oldDamageItems = new ArrayList<UnitEquipDamageItem>(currentDamages.getDmgsItems());
        // Null input means no incoming items, so every stored item stays unmatched and is deleted
        // below.
        List<UnitEquipDamageItem> newDamageItems = inNewDamages == null ? null : inNewDamages.getDmgsItems();

        if (newDamageItems != null) {
            for (UnitEquipDamageItem newDamageItem : newDamageItems) {
                if (newDamageItem.getDmgitemGkey() == null) {
                    // new damage item, so add it to list
                    currentDamages.addDamageItem(newDamageItem);
                } else {
                    // existing damage item - find in current list of items
                    UnitEquipDamageItem oldDamageItem = findDamageItem(oldDamageItems, newDamageItem.getDmgitemGkey());
                    // update the fields of old damage from new one only if it is not already repaired
                    if (oldDamageItem != null) {
                        if (oldDamageItem.getDmgitemRepaired() == null) {
                            oldDamageItem.update(newDamageItem);
                        }
                        // move old one into list of processed ones
                        oldDamageItems.remove(oldDamageItem);
                    }
                }
            }
        }

        // Delete existing damage items which are not part of current inspection
        for (UnitEquipDamageItem item : oldDamageItems) {
            UnitEquipDamageItem oldDamageItem = item;
            currentDamages.deleteDamageItem(oldDamageItem);
        }

        // When no items remain, the inspection's reference to the damages record is cleared.
        if (currentDamages.getDmgsItems().isEmpty()) {
            setInspDamages(null);
        }

        // Severity is recomputed from whatever damages remain, giving NONE when the reference was
        // just cleared.
        calculateDenormalizedDamageStatus();
        HibernateApi.getInstance().save(currentDamages);
    }

    /**
     * Find the damage item with the given gkey
     *
     * @param inDamageItems  the damage items to search
     * @param inGkey input gkey
     * @return the matching damage item, or null if none matches
     */
    @Nullable
    private UnitEquipDamageItem findDamageItem(List<UnitEquipDamageItem> inDamageItems, Long inGkey) {
        // inGkey must be non-null; attachDamages only calls this with gkeys it has already
        // checked.
        for (UnitEquipDamageItem damageItem : inDamageItems) {
            if (inGkey.equals(damageItem.getDmgitemGkey())) {
                return damageItem;
            }
        }

        return null;
    }

    // Make sure the inspection has damages already initialised. If not, attach a new instance
    public UnitEquipDamages ensureDamages() {
        UnitEquipDamages damages = getInspDamages();
        if (damages == null) {
            damages = new UnitEquipDamages();
            setInspDamages(damages);
            // Links the new record back to this inspection under the INSP_DAMAGES field.
            damages.attachDamagesToEntity(this, RoadField.INSP_DAMAGES);
        }
        return damages;
    }

    public void calculateDenormalizedDamageStatus() {
        // Keeps the inspection's own severity field in step with its damages record, using NONE
        // when there is no record.
        UnitEquipDamages damages = getInspDamages();
        if (damages != null) {
            setInspDamageSeverity(damages.calculateDamageSeverity());
     } else {
            setInspDamageSeverity(EqDamageSeverityEnum.NONE);
      }
    }

    @Override
    public void preProcessInsertOrUpdate(FieldChanges inOutMoreChanges) {
        // Extra insurance to make sure IS_OOG correctly set.
        if (getInspOogFront() == null
            && getInspOogBack() == null
            && getInspOogLeft() == null
            && getInspOogRight() == null
            && getInspOogTop() == null) {
            // Any non-null reading among the five makes the flag true; for example, a top reading
            // of 0.5 alone sets it true, and all five null sets it false.
            inOutMoreChanges.setFieldChange(RoadField.INSP_IS_OOG, Boolean.FALSE);
        } else {
            inOutMoreChanges.setFieldChange(RoadField.INSP_IS_OOG, Boolean.TRUE);
        }

        // A vent unit with no vent setting is cleared; the reverse case, a setting without a unit,
        // is rejected in validateChanges.
        if (getInspVentSetting() == null && getInspVentUnit() != null) {
            inOutMoreChanges.setFieldChange(RoadField.INSP_VENT_UNIT, null);
        }
    }

    @Override
    public void preProcessInsert(FieldChanges inOutMoreChanges) {
        // Stamps the thread's facility on every insert.
        inOutMoreChanges.setFieldChange(RoadField.INSP_FACILITY, ContextHelper.getThreadFacility());
    }

    @Override
    public BizViolation validateChanges(FieldChanges inChanges) {
        // Begins with the superclass result and passes the previous violation into each new field
        // violation, so a missing equipment id and a missing vent unit are both reported.
        BizViolation bv = super.validateChanges(inChanges);

        if (getInspEqId() == null) {
            bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__FIELD_REQUIRED,
                    bv, null, RoadField.INSP_EQ_ID);
        }
        if (getInspVentSetting() != null && getInspVentUnit() == null) {
            bv = BizViolation.createFieldViolation(FrameworkPropertyKeys.CRUD__FIELD_REQUIRED,
                    bv, null, RoadField.INSP_VENT_UNIT);
        }
        return bv;
    }

    public void setInspectionTime(Date inTime) {
        // The creation time is what the finders compare against their cut-off, so changing it
        // moves the inspection into or out of a recent window.
        setInspCreated(inTime);
    }

    public boolean hasPlacards() {
        // Returns false for both a null and an empty placard set.
        return (getInspPlacards() != null) && !getInspPlacards().isEmpty();
    }

    public static RoadInspection hydrate(final Serializable inPrimaryKey) {
        // Loads the inspection by primary key through HibernateApi rather than by a domain query.
        return (RoadInspection) HibernateApi.getInstance().load(RoadInspection.class, inPrimaryKey);
    }
}
