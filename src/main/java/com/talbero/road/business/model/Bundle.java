/*
 * Models one piece of equipment recorded on a road inspection, identified by an equipment id and
 * tied to one RoadInspection, with an optional UnitEquipDamages holder. findOrCreateBundle reuses
 * the bundle that matches the equipment id and inspection key, or builds a new one linked into the
 * inspection's bundle set. It then passes any damage value holders to attachDamages. attachDamages
 * checks damage types against an equipment class, calls ensureDamages (which saves the bundle
 * first if it has no key), then adds, updates and deletes items. getValueObject adds damage items
 * and equipment type fields to the base value object.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class Bundle extends BundleHbr implements Comparable<Bundle>, IArchiveable {

  /**
   * Orders by gkey ascending, with bundles that have no gkey yet placed after all saved ones; two
   * unsaved bundles compare as equal. Example: keys 5 against 9 give -1, while an unsaved bundle
   * against key 9 gives 1.
   */
  @Override
  public int compareTo(Bundle inBundle) {
    if (getBndlGkey() == null && inBundle.getBndlGkey() == null) {
      return 0;
    }

    if (getBndlGkey() == null) {
      return 1;
    }

    if (inBundle.getBndlGkey() == null) {
      return -1;
    }

    if (getBndlGkey().equals(inBundle.getBndlGkey())) {
      return 0;
    }

    if (getBndlGkey() < inBundle.getBndlGkey()) {
      return -1;
    }

    return 1;
  }

  public Class getArchiveClass() {
    return ArchiveInspectionBundle.class;
  }

  /**
   * Reads the road inspection archive-before-purge setting from the current thread's user context;
   * the result is that flag, true when it is on and false when it is off.
   */
  public boolean doArchive() {
    UserContext userContext = ContextHelper.getThreadUserContext();
    boolean doArchive = ArgoConfig.ARCHIVE_ROAD_INSPECTION_PRIOR_TO_PURGE.isOn(userContext);
    if (!doArchive) {
      return doArchive;
    }

    return true;
  }

  /**
   * Loads the bundle with the given primary key through the shared HibernateApi instance and casts
   * the result.
   */
  public static Bundle hydrate(Serializable inPrimaryKey) {
    return (Bundle) HibernateApi.getInstance().load(Bundle.class, inPrimaryKey);
  }

   /**
   *
   * @return UnitEquipDamages Object
   */
  public UnitEquipDamages ensureDamages() {
    if (getBndlGkey() == null) {
      // At this point the bundle doesn't yet have a PK, so save it first.
      HibernateApi.getInstance().save(this);
    }
    // The holder is created lazily and stored on the bundle, so later calls return the same holder
    // without creating or saving anything.
    UnitEquipDamages damages = getBndlDmg();
    if (damages == null) {
      damages = new UnitEquipDamages();
      setBndlDmg(damages);
      damages.attachDamagesToEntity(this, RoadField.BNDL_DMG);
    }

    return (damages);
  }

  /**
   * Helper method to attach a complete list of damage items. Replaces existing list (sort of)
   *
   * @param inNewDamages
   * @param inEqtypClass
   */
  public void attachDamages(UnitEquipDamages inNewDamages, EquipClassEnum inEqtypClass) {

    // Validation runs before any change. Each incoming item whose damage type has an equipment
    // class must match inEqtypClass, or a BizFailure naming both classes is thrown. Items whose
    // type has no class pass, and the whole check is skipped when either argument is null.
    if (inNewDamages != null && inEqtypClass != null) {
      Collection<UnitEquipDamageItem> newDamageItems = inNewDamages.getDmgsItems();
      if (newDamageItems != null && !newDamageItems.isEmpty()) {
        for (UnitEquipDamageItem newDamageItem : newDamageItems) {
          EquipDamageType eqDmgType = newDamageItem.getDmgitemType();
          EquipClassEnum dmgItemEqClass = eqDmgType.getEqdmgtypEqClass();
          if (dmgItemEqClass != null && !dmgItemEqClass.equals(inEqtypClass)) {
            throw BizFailure.create(InventoryPropertyKeys.DAMAGE_CANNOT_BE_ATTACHED_AS_INCOMPATIBLE_DMG_TYPE, null, dmgItemEqClass, inEqtypClass);
          }
        }
      }
    }

    // From here the bundle may be saved and always gets a damages holder, even when inNewDamages
    // is null.
    UnitEquipDamages currentDamages = ensureDamages();

    // A copy is taken so matched items can be struck off as they are updated; whatever is left
    // afterwards was not in the new list.
    List<UnitEquipDamageItem> oldDamageItems = new ArrayList<UnitEquipDamageItem>(currentDamages.getDmgsItems());
    List<UnitEquipDamageItem> newDamageItems = (inNewDamages == null ? null : inNewDamages.getDmgsItems());

    // Add and existing damage updates.
    if (newDamageItems != null) {
      // Items without a gkey are new and added; items with a gkey update their stored counterpart.
      // Example: stored A(1), B(2) and incoming A'(1), C(no key) leave A updated from A', C added
      // and B deleted. An incoming key with no stored match is ignored.
      for (UnitEquipDamageItem newDamageItem : newDamageItems) {
        if (newDamageItem.getDmgitemGkey() == null) {
          currentDamages.addDamageItem(newDamageItem);
        } else {
          UnitEquipDamageItem oldDamageItem = findDamageItem(oldDamageItems, newDamageItem.getDmgitemGkey());
          if (oldDamageItem != null) {
            oldDamageItem.update(newDamageItem);
            oldDamageItems.remove(oldDamageItem);
          }
        }
      }
    }

    // Delete remaining removed damage
    for (UnitEquipDamageItem item : oldDamageItems) {
      currentDamages.deleteDamageItem(item);
    }

    if (currentDamages.getDmgsItems().isEmpty()) {
      // Detach the damages holder when it has no items left
      setBndlDmg(null);
    }

    // The holder is saved even when it was just detached from the bundle above.
    HibernateApi.getInstance().save(currentDamages);
  }

  /**
   * Builds an unsaved bundle and links both sides: the bundle points at the inspection and is
   * added to the inspection's bundle set, which is created if the inspection has none.
   */
  private static Bundle internalCreateBundle(String inBndlEqId, RoadInspection inInspection) {
    Bundle bundle = new Bundle();
    bundle.setBndlEqId(inBndlEqId);
    bundle.setBndlRoadInspection(inInspection);
    Set<Bundle> bundleSet = inInspection.getInspBundles();
    if (bundleSet == null) {
      bundleSet = new HashSet<Bundle>();
      inInspection.setInspBundles(bundleSet);
    }
    bundleSet.add(bundle);

    return bundle;
  }

  /**
   * Damages are attached only for a non-empty array, so a null or empty array leaves an existing
   * bundle's damages untouched rather than clearing them.
   */
  public static Bundle findOrCreateBundle(String inBndlEqId, RoadInspection inInspection, ValueHolder[] inDamageItemsVao) {

    Bundle bundle = findBundleByEqIdAndInspection(inBndlEqId, inInspection);
    if (bundle == null) {
      bundle = internalCreateBundle(inBndlEqId, inInspection);
    }

    // Check for a non-null and non-empty damages array.
    if(inDamageItemsVao != null && inDamageItemsVao.length > 0) {
      UnitEquipDamages damages = new UnitEquipDamages();
      damages.setDmgsDamageItemsVao(inDamageItemsVao);
      // When the inspection has no equipment type, the class is null and attachDamages skips its
      // class check.
      EquipClassEnum eqClass = inInspection.getInspEqType() == null ?
          null: inInspection.getInspEqType().getEqtypClass();
      bundle.attachDamages(damages, eqClass);
    }

    return bundle;
  }

  @Nullable
  public static Bundle findBundleByEqIdAndInspection(String inBndlEqId, RoadInspection inInspection) {
    // Matches both the equipment id and the inspection gkey, and expects at most one bundle for
    // that pair.
    DomainQuery dq = QueryUtils.createDomainQuery("Bundle");
    dq.addDqPredicate(PredicateFactory.eq(RoadField.BNDL_EQ_ID, inBndlEqId));
    dq.addDqPredicate(PredicateFactory.eq(RoadField.BNDL_ROAD_INSPECTION, inInspection.getInspGkey()));

    return (Bundle) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  @Nullable
  public static List<Bundle> findBundlesForInspection(RoadInspection inInspection) {
    // Returns every bundle whose inspection key equals this inspection's gkey.
    DomainQuery dq = QueryUtils.createDomainQuery("Bundle");
    dq.addDqPredicate(PredicateFactory.eq(RoadField.BNDL_ROAD_INSPECTION, inInspection.getInspGkey()));

    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }


  /**
   * Override default logic to add damages
   */
  @Override
  public ValueObject getValueObject() {
    // When a holder exists, the damage field is set to its item holders, or explicitly to null for
    // an empty holder; with no holder the field is left as the base object set it.
    ValueObject vao = super.getValueObject();
    UnitEquipDamages damage = getBndlDmg();
    if (damage != null) {
      ValueHolder[] damageItems = damage.getDmgsDamageItemsVao();
      if (damageItems.length > 0) {
        vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO, damageItems);
      } else {
        vao.setFieldValue(RoadBizMetafield.INSP_BNDLE_DMG_VAO, null);
      }
    }

    // The equipment type comes from the equipment record found by the bundle's equipment id.
    // Failing that, it comes from the inspection's equipment type id, which is looked up to get
    // its gkey; the gkey stays null when no type has that id.
    Long eqTypeGkey = null;
    String eqTypeId;

    //Look for existing Equipment using Bundle Id if available
    String eqId = this.getBndlEqId();
    Equipment eq = Equipment.findEquipment(eqId);
    if (eq != null) {
      eqTypeId = eq.getEqEquipType().getEqtypId();
      eqTypeGkey = eq.getEqEquipType().getEqtypGkey();
    } else {
      eqTypeId = getBndlRoadInspection().getInspEqtypId();
      //Get EqType Object to get Gkey value
      if (eqTypeId != null) {
        EquipType eqType = EquipType.findEquipType(eqTypeId);
        if (eqType != null) {
          eqTypeGkey = eqType.getEqtypGkey();
        }
      }
    }

    vao.setFieldValue(RoadField.INSP_EQTYP_ID, eqTypeId);
    vao.setFieldValue(ArgoRefField.EQTYP_GKEY, eqTypeGkey);

    return vao;
  }

  @Nullable
  private static UnitEquipDamageItem findDamageItem(List<UnitEquipDamageItem> inDamageItems, Long inGkey) {
    // Linear search by gkey; inGkey must be non-null, which attachDamages ensures by calling this
    // only for items that have a key.
    for (UnitEquipDamageItem damageItem : inDamageItems) {
      if (inGkey.equals(damageItem.getDmgitemGkey())) {
        return damageItem;
      }
    }
    return null;
  }
}
