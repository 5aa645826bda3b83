/*
 * Describes a chassis profile of up to five chassis slots, each with an optional TEU capacity and
 * a crane flag, plus overall length, center-pin and prohibited flags. Factory methods create and
 * save profiles, or find one by id in any life-cycle state, reactivate it and realign its slots.
 * findMatching filters active profiles by length and slot TEUs in the query. It then filters by
 * chassis count and total TEU in memory, both derived from the slot values through getChassisTeu.
 * getSupportedPositions turns the slot TEUs and the center-pin flag into numbered positions on the
 * combined chassis for a given container length.
 */
package com.talbero.road.business.model;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IObsoleteable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadField;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class ChassisProfile extends ChassisProfileHbr implements IObsoleteable {
  /**
   * Number of chassis slots; the slot loops run from 1 to this value, and getChassisTeuFieldId
   * builds a field id for each.
   */
  private static final int MAX_CHASSIS = 5;
  private static final String DEFAULT_CHASSIS_PROFILE_ID = "40";

  /**
   * New profiles start active, with the crane flag off for all five slots.
   */
  public ChassisProfile() {
    setChproLifeCycleState(LifeCycleStateEnum.ACTIVE);
    setChproChassis1Crane(false);
    setChproChassis2Crane(false);
    setChproChassis3Crane(false);
    setChproChassis4Crane(false);
    setChproChassis5Crane(false);
  }

  /**
   * The life-cycle accessors required by the obsoleteable contract map onto the profile's own
   * life-cycle field.
   */
  public void setLifeCycleState(LifeCycleStateEnum inLifeCycleState) {
    setChproLifeCycleState(inLifeCycleState);
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return getChproLifeCycleState();
  }

  public MetafieldId getScopeFieldId() {
    return RoadField.CHPRO_SCOPE;
  }

  public MetafieldId getNaturalKeyField() {
    return RoadField.CHPRO_ID;
  }

  public static ChassisProfile create(String inChproId, Integer inChassis1Teu, Integer inChassis2Teu, Integer inChassis3Teu, Integer inChassis4Teu, Integer inChassis5Teu) {
    ChassisProfile chpro = new ChassisProfile();
    chpro.setChproId(inChproId);
    chpro.setChproChassis1Teu(inChassis1Teu);
    chpro.setChproChassis2Teu(inChassis2Teu);
    chpro.setChproChassis3Teu(inChassis3Teu);
    chpro.setChproChassis4Teu(inChassis4Teu);
    chpro.setChproChassis5Teu(inChassis5Teu);
    HibernateApi.getInstance().save(chpro);
    return chpro;
  }

  /**
   * Creates and saves a profile with two TEU on the first chassis and no other slots, then sets
   * the center-pin flag on it.
   */
  public static ChassisProfile createDefault() {
    ChassisProfile chpro = create("40", 2, null, null, null, null);
    chpro.setChproHasCenterPins(true);
    return chpro;
  }

  public static ChassisProfile findOrCreateDefaultChassisProfile() {
    // Same shape as createDefault, but reuses an existing profile with this id in any state, and
    // sets center pins in both the found and created cases.
    ChassisProfile chsPro = findOrCreate(DEFAULT_CHASSIS_PROFILE_ID, 2, null, null, null, null);
    chsPro.setChproHasCenterPins(true);
    return chsPro;
  }

  @Nullable
  public static ChassisProfile findById(String inChproId) {
    // Only active profiles are found; use the two-argument form with null to include any state.
    return findById(inChproId, LifeCycleStateEnum.ACTIVE);
  }

  public static ChassisProfile findById(String inChproId, LifeCycleStateEnum inLifeCycleState) {

    DomainQuery dq = QueryUtils.createDomainQuery("ChassisProfile")
            .addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_ID, inChproId));

    // A null state adds no life-cycle predicate, so the id alone selects the profile.
    if(inLifeCycleState!=null){
      dq.addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_LIFE_CYCLE_STATE, inLifeCycleState));
    }

    return (ChassisProfile) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
  }

  /**
   * True when at least one active profile exists; inactive ones are not counted.
   */
  public static boolean anyExist() {
    DomainQuery dq = QueryUtils.createDomainQuery("ChassisProfile")
            .addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));
    return Roastery.getHibernateApi().existsByDomainQuery(dq);
  }

  public static ChassisProfile findOrCreate(String inChproId, Integer inChassis1Teu, Integer inChassis2Teu, Integer inChassis3Teu, Integer inChassis4Teu, Integer inChassis5Teu) {
    // create saves a new profile. An existing one, even an inactive one, is reactivated and has
    // all five TEU values overwritten, nulls included, so slots not passed are cleared.
    ChassisProfile chpro = findById(inChproId, null); // Pass null to allow finding inactive "dupes"

    if (chpro == null) {
      chpro = create(inChproId, inChassis1Teu, inChassis2Teu, inChassis3Teu, inChassis4Teu, inChassis5Teu);
    } else {
      // Ensure alignment to the passed-in values
      if (!LifeCycleStateEnum.ACTIVE.equals(chpro.getChproLifeCycleState())) {
        chpro.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
      }

      chpro.setChproChassis1Teu(inChassis1Teu);
      chpro.setChproChassis2Teu(inChassis2Teu);
      chpro.setChproChassis3Teu(inChassis3Teu);
      chpro.setChproChassis4Teu(inChassis4Teu);
      chpro.setChproChassis5Teu(inChassis5Teu);
    }

    return chpro;
  }

  public static List<ChassisProfile> findMatching(Integer inChassisCount, Double inMinLength, Double inMaxLength, Integer inTotalTeu, Integer inChassis1Teu, Integer inChassis2Teu, Integer inChassis3Teu, Integer inChassis4Teu, Integer inChassis5Teu) {
    DomainQuery dq = QueryUtils.createDomainQuery("ChassisProfile")
            .addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

    if (inMinLength != null) {
      dq.addDqPredicate(PredicateFactory.ge(RoadField.CHPRO_LENGTH_OVERALL, inMinLength));
    }

    if (inMaxLength != null) {
      dq.addDqPredicate(PredicateFactory.le(RoadField.CHPRO_LENGTH_OVERALL, inMaxLength));
    }

    // Once a TEU value is given for a slot, that slot and every later slot get an equality
    // predicate, with null passed for later slots that had no value. Slots before the first given
    // value are not constrained. Example: only inChassis2Teu = 2 leaves slot 1 open, filters slot
    // 2 on 2, and passes null for slots 3 to 5.
    boolean filteringByChassis = false;
    if (inChassis1Teu != null) {
      filteringByChassis = true;
      dq.addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_CHASSIS1_TEU, inChassis1Teu));
    }

    if (inChassis2Teu != null || filteringByChassis) {
      filteringByChassis = true;
      dq.addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_CHASSIS2_TEU, inChassis2Teu));
    }

    if (inChassis3Teu != null || filteringByChassis) {
      filteringByChassis = true;
      dq.addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_CHASSIS3_TEU, inChassis3Teu));
    }

    if (inChassis4Teu != null || filteringByChassis) {
      filteringByChassis = true;
      dq.addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_CHASSIS4_TEU, inChassis4Teu));
    }

    if (inChassis5Teu != null || filteringByChassis) {
      filteringByChassis = true;
      dq.addDqPredicate(PredicateFactory.eq(RoadField.CHPRO_CHASSIS5_TEU, inChassis5Teu));
    }

    List<ChassisProfile> profiles = Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);

    // Chassis count and total TEU are derived from several fields, so they are checked in memory
    // on the query result and non-matching profiles are removed. Both must match when both are
    // given.
    if (inChassisCount != null || inTotalTeu != null) {
      Iterator<ChassisProfile> itr = profiles.iterator();
      while (itr.hasNext()) {
        ChassisProfile chpro = itr.next();

        if (inChassisCount != null && inChassisCount.intValue() != chpro.getChassisCount()) {
          itr.remove();
        } else if (inTotalTeu != null && inTotalTeu.intValue() != chpro.getTotalTeu()) {
          itr.remove();
        }
      }
    }

    return profiles;
  }

  /**
   * Scans down from slot 5 and stops at the first slot with a TEU, so the count is the highest
   * populated slot number and gaps are counted. Example: TEU only in slots 1 and 3 gives 3; no TEU
   * at all gives 0.
   */
  public int getChassisCount() {
    int chassisCount = 0;
    for (int i = MAX_CHASSIS; i >= 1 && chassisCount == 0; i--) {
      if (getChassisTeu(i) != null) {
        chassisCount = i;
      }
    }

    return chassisCount;
  }

  /**
   * Sums the TEU of every populated slot; empty slots add nothing. Example: 2, null, 1 gives 3.
   */
  public int getTotalTeu() {
    int totalTeu = 0;
    for (int i = 1; i <= MAX_CHASSIS; i++) {
      Integer chassisTeu = getChassisTeu(i);
      if (chassisTeu != null) {
        totalTeu += chassisTeu.intValue();
      }
    }

    return totalTeu;
  }

  /**
   * The no-argument form returns the positions for BASIC20.
   */
  public TreeSet<Integer> getSupportedPositions() {
    return getSupportedPositions(EquipBasicLengthEnum.BASIC20);
  }

  /**
   * Each populated chassis takes twice its TEU in position numbers, starting after the previous
   * chassis's positions. A chassis counts as supporting 20 ft when the profile has center pins or
   * its TEU is odd. For BASIC20 it then gets offset+1 plus each pair offset+2i and offset+2i+1 for
   * i below its TEU. Other lengths get offset+2i, kept only for odd i unless the chassis supports
   * 20 ft. Example without center pins: chassis TEU 2 and 1 give BASIC20 positions {5} and
   * other-length positions {2}.
   */
  public TreeSet<Integer> getSupportedPositions(EquipBasicLengthEnum inEquipBasicLengthEnum) {
    TreeSet<Integer> supportedPositions = new TreeSet<Integer>();
    int offset = 0;
    for (int chs = 1; chs <= MAX_CHASSIS; chs++) {
      Integer chsTeu = getChassisTeu(chs);
      if (chsTeu != null) {
        boolean supports20ft = Boolean.TRUE.equals(getChproHasCenterPins()) || chsTeu.intValue() % 2 == 1;

        if (EquipBasicLengthEnum.BASIC20.equals(inEquipBasicLengthEnum)) {

          if (supports20ft) {
            // The first position is always supported.
            supportedPositions.add(offset + 1);

            for (int i = 1; i < chsTeu.intValue(); i++) {
              supportedPositions.add(offset + i * 2);
              supportedPositions.add(offset + i * 2 + 1);
            }
          }
        } else {

          for (int i = 1; i < chsTeu.intValue(); i++) {

            if (supports20ft || i % 2 == 1) {
              supportedPositions.add((offset + (i * 2)));
            }
          }
        }
        // The offset advances only past populated slots, so an empty slot between two chassis
        // leaves no gap in the numbering.
        offset += (chsTeu.intValue() * 2);
      }
    }

    return supportedPositions;
  }

  @Nullable
  public Integer getMaxPosition(EquipBasicLengthEnum inEquipBasicLengthEnum) {
    // TreeSet keeps positions ascending, so last() is the largest; null when no position is
    // supported for that length.
    TreeSet<Integer> supportedPositions = getSupportedPositions(inEquipBasicLengthEnum);
    return (!supportedPositions.isEmpty() ? supportedPositions.last() : null);
  }

  /**
   * Joins the positions in ascending order with commas and no spaces, for example {1,2,3} becomes
   * "1,2,3"; an empty set gives "".
   */
  public String getSupportedPositionsText(EquipBasicLengthEnum inEquipBasicLengthEnum) {
    StringBuilder text = null;
    for (Integer pos : getSupportedPositions(inEquipBasicLengthEnum)) {
      if (text == null) {
        text = new StringBuilder("")
                .append(pos);
      } else {
        text.append(',')
                .append(pos);
      }
    }
    return (text != null ? text.toString() : "");
  }

  /**
   * Reads the slot value generically through its metafield, giving null for an empty slot.
   */
  public Integer getChassisTeu(int inChassisNbr) {
    return (Integer) getFieldValue(getChassisTeuFieldId(inChassisNbr));
  }

  // Derives the TEU field id of chassis N from the chassis 1 field id
  private static MetafieldId getChassisTeuFieldId(int inChassisNbr) {
    // Works by replacing each "1" character in the chassis 1 field id with the slot number.
    return MetafieldIdFactory.valueOf(RoadField.CHPRO_CHASSIS1_TEU.getFieldId()
            .replace("1", String.valueOf(inChassisNbr)));
  }

  /**
   * A null prohibited flag counts as not prohibited.
   */
  public boolean isProhibited() {
    return Boolean.TRUE.equals(getChproIsProhibited());
  }

}
