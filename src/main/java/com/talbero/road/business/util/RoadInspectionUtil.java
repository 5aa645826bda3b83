package com.talbero.road.business.util;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.model.RoadInspection;
import com.talbero.road.business.model.TruckTransaction;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Reads gate inspections, waiting for them if needed, and copies their unrepaired damages onto a
 * truck transaction.
 */
public class RoadInspectionUtil {

    private RoadInspectionUtil() {
    }

    /**
     * Compute the wait seconds in the case of asynch inspection
     *
     * @param inEqClass - Container or Chassis
     * @param inWaitParm - String property to parse
     * @return Long - wait seconds value or NULL
     */
    @Nullable
    public static Long computeWait(EquipClassEnum inEqClass, String inWaitParm) {

        Long waitSecs = null;

        // A missing wait parameter logs a SEVERE message and returns null. A value that is not a
        // decimal long throws NumberFormatException.
        if (inWaitParm == null) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                                      RoadPropertyKeys.GATE__INSPECTION_WAIT_NOT_CONFIGURED,
                                      inEqClass.getKey());
        } else {
            waitSecs = new Long(inWaitParm);
        }

        return waitSecs;
    }

    /**
     * Compute the age for which to select inspections.
     *
     * @param inAgeMinParm - the string property to parse
     * @return Long - number of minutes
     */
    public static Long computeAge(String inAgeMinParm) {

        Long ageMins;
        // Null or empty falls back to DEFAULT_AGE_MINS (30). Any other text must parse as a long
        // or NumberFormatException is thrown.
        if (StringUtils.isEmpty(inAgeMinParm)) {
            ageMins = new Long(DEFAULT_AGE_MINS);
        } else {
            ageMins = new Long(inAgeMinParm);
        }
        return ageMins;
    }

    /**
     * Perform an inspect-wait
     *
     * @param inEqClass - Container or Chassis
     * @param inEqId - the container or chassis ID
     * @param inTotalWaitSecs - the wait time
     * @param inAgeMins - determines the maximum useful age for the inspection
     * @return RoadInspection - the inspection, or null if nothing found
     */
    @Nullable
    public static RoadInspection waitForInspection(EquipClassEnum inEqClass,
                                                   String inEqId,
                                                   Long inTotalWaitSecs,
                                                   Long inAgeMins) {

        // Loop and get inspection until found or fail

        int remainingMs = inTotalWaitSecs.intValue() * MS_PER_SECOND;

        // The product is int arithmetic, so waits above 2147483 seconds overflow. With 5 seconds
        // (5000 ms), the loop makes 26 lookups and 24 sleeps of 200 ms. It stops once remainingMs
        // falls below zero. A wait of 0 gives one lookup; a negative wait gives none.
        RoadInspection inspection = null;
        while (remainingMs >= 0 && inspection == null) {

            inspection = RoadInspection.findRecentInspection(inEqId, inAgeMins);

            // Not finding it, we'll sleep or die
            if (inspection == null) {
                remainingMs -= SLEEP_MS;
                // No sleep once the budget reaches zero. The loop still makes one last lookup
                // while remainingMs is exactly 0.
                if (remainingMs > 0) {
                    try {
                        Thread.sleep(SLEEP_MS);

                    } catch (InterruptedException e) {
                        // An interrupt ends the wait with a BizFailure instead of returning null.
                        throw BizFailure.create(RoadPropertyKeys.GATE__INSPECTION_WAIT_FAILED, e);
                    }
                }
            }
        }

        // A timeout returns null with a SEVERE message. Callers must check the collector as well
        // as the result.
        if (inspection == null) {
            RoadBizUtil.appendMessage(MessageLevel.SEVERE,
                                      RoadPropertyKeys.GATE__INSPECTION_WAIT_TIMED_OUT,
                                      inEqClass.getKey(),
                                      inTotalWaitSecs,
                                      inAgeMins);
        }

        return inspection;
    }

    /**
     * Read the latest inspection record
     *
     * @param inEqId - the container or chassis ID
     * @param inAgeMins - determines the maximum useful age for the inspection
     * @return RoadInspection - target inspection obj or null
     */
    @Nullable
    public static RoadInspection readInspection(String inEqId,
                                                Long inAgeMins) {
        // A single lookup with no waiting and no message when nothing is found.
        return RoadInspection.findRecentInspection(inEqId, inAgeMins);
    }

    /**
     * Clone the container damages from the inspection onto the transaction
     *
     * @param inTran       - the transaction
     * @param inInspection - the spec inspection
     */
    public static void cloneCtrDamages(TruckTransaction inTran, RoadInspection inInspection) {

        // A null inspection leaves the transaction's damages unchanged. An inspection without
        // damages, or with no matching unrepaired items, clears them.
        if (inInspection != null) {
            UnitEquipDamages inspectionDamages = inInspection.getInspDamages();
            if (inspectionDamages != null) {
                //Extract Damage VO from UnitEquipDamages
                //and filter the required container damages
                UnitEquipDamages extractedCtrDamage = inspectionDamages.cloneDamages();
                // false keeps both container and chassis damage items. cloneChsDamages uses the
                // same filter.
                ValueObject[] getInspCtrDamage = extractProperDamages(inspectionDamages, false);

                //Clone Gate Inspection into Transaction from filtered container damages
                if (getInspCtrDamage != null && getInspCtrDamage.length > 0) {
                    // The filtered items are set on extractedCtrDamage, not on inspectionDamages.
                    extractedCtrDamage.setDmgsDamageItemsVao(getInspCtrDamage);
                    UnitEquipDamages tranCtrDamages = extractedCtrDamage.cloneDamages(inTran);
                    Roastery.getHibernateApi().save(tranCtrDamages);
                    inTran.setTranCtrDmg(tranCtrDamages);
                } else {
                    inTran.setTranCtrDmg(null);
                }
            } else {
                inTran.setTranCtrDmg(null);
            }
        }
    }

    /**
     * Clone the container accessory damages from the inspection onto the transaction
     *
     * @param inTran       - the transaction
     * @param inInspection - the spec inspection
     */
    public static void cloneCtrAccDamages(TruckTransaction inTran, RoadInspection inInspection) {

        if (inInspection != null) {
            UnitEquipDamages inspectionDamages = inInspection.getInspDamages();
            if (inspectionDamages != null) {
                //Extract Damage VO from UnitEquipDamages
                //and filter the required container accessory damages
                UnitEquipDamages extractedCtrAccDamage = inspectionDamages.cloneDamages();
                // true keeps only accessory damage items. cloneChsAccDamages uses the same filter.
                ValueObject[] getInspCtrAccDamage = extractProperDamages(inspectionDamages, true);

                //Clone Gate Inspection into Transaction from filtered container accessory damages
                if (getInspCtrAccDamage != null && getInspCtrAccDamage.length > 0) {
                    extractedCtrAccDamage.setDmgsDamageItemsVao(getInspCtrAccDamage);
                    UnitEquipDamages tranCtrAccDamages = extractedCtrAccDamage.cloneDamages(inTran);

                    Roastery.getHibernateApi().save(tranCtrAccDamages);
                    inTran.setTranCtrAccDamage(tranCtrAccDamages);
                } else {
                    inTran.setTranCtrAccDamage(null);
                }
            } else {
                inTran.setTranCtrAccDamage(null);
            }
        }
    }

    /**
     * Clone the chassis damages from the inspection onto the transaction
     *
     * @param inTran       - the transaction
     * @param inInspection - the spec inspection
     */
    public static void cloneChsDamages(TruckTransaction inTran, RoadInspection inInspection) {

        if (inInspection != null) {
            UnitEquipDamages inspectionDamages = inInspection.getInspDamages();
            if (inspectionDamages != null) {
                //Extract Damage VO from UnitEquipDamages
                //and filter the required chassis damages
                UnitEquipDamages extractedChsDamage = inspectionDamages.cloneDamages();
                ValueObject[] getInspChsDamage = extractProperDamages(inspectionDamages, false);

                //Clone Gate Inspection into Transaction from filtered chassis damages
                if (getInspChsDamage != null && getInspChsDamage.length > 0) {
                    extractedChsDamage.setDmgsDamageItemsVao(getInspChsDamage);
                    UnitEquipDamages tranChsDamages = extractedChsDamage.cloneDamages(inTran);
                    Roastery.getHibernateApi().save(tranChsDamages);
                    inTran.setTranChsDmg(tranChsDamages);
                } else {
                    inTran.setTranChsDmg(null);
                }
            } else {
                inTran.setTranChsDmg(null);
            }
        }
    }

    /**
     * Clone the chassis accessory damages from the inspection onto the transaction
     *
     * @param inTran       - the transaction
     * @param inInspection - the spec inspection
     */
    public static void cloneChsAccDamages(TruckTransaction inTran, RoadInspection inInspection) {

        if (inInspection != null) {
            UnitEquipDamages inspectionDamages = inInspection.getInspDamages();
            if (inspectionDamages != null) {
                //Extract Damage VO from UnitEquipDamages
                //and filter the required chassis accessory damages
                UnitEquipDamages extractedChsAccDamage = inspectionDamages.cloneDamages();
                ValueObject[] getInspChsAccDamage = extractProperDamages(inspectionDamages, true);

                //Clone Gate Inspection into Transaction from filtered Chassis accessory damages
                if (getInspChsAccDamage != null && getInspChsAccDamage.length > 0) {
                    extractedChsAccDamage.setDmgsDamageItemsVao(getInspChsAccDamage);
                    UnitEquipDamages tranChsAccDamages = extractedChsAccDamage.cloneDamages(inTran);
                    Roastery.getHibernateApi().save(tranChsAccDamages);
                    inTran.setTranChsAccDamage(tranChsAccDamages);
                } else {
                    inTran.setTranChsAccDamage(null);
                }
            } else {
                inTran.setTranChsAccDamage(null);
            }
        }
    }


    /**
     * Extract the unrepaired damages of the requested kind from the inspection
     *
     * @param inInspectionDamages - the inspection damages
     * @param inIsAccDamage - true for accessory damages, false for container or chassis damages
     */

    public static ValueObject[] extractProperDamages(UnitEquipDamages inInspectionDamages, boolean inIsAccDamage) {
        // Keeps only items not marked repaired, in input order; items that do not hydrate are
        // dropped. Given [container unrepaired, accessory unrepaired, container repaired], false
        // returns the first and true the second. The result is never null: an empty array when
        // nothing matches.
        ValueObject[] damages = (ValueObject[]) inInspectionDamages.getDmgsDamageItemsVao();

        List<ValueObject> dmgItems = new ArrayList<ValueObject>();
        if (damages != null && damages.length > 0) {
            for (ValueObject vao : damages) {
                UnitEquipDamageItem dmgItem = UnitEquipDamageItem.hydrate(vao.getEntityPrimaryKey());
                if (dmgItem != null && dmgItem.getDmgitemRepaired() == null) {
                    if (!inIsAccDamage) {
                        if (dmgItem.isContainerDamage() || dmgItem.isChassisDamage()) {
                            dmgItems.add(vao);
                        }
                    } else if (dmgItem.isAccessoryDamage()) {
                        dmgItems.add(vao);
                    }
                }
            }
        }
        return dmgItems.toArray(new ValueObject[dmgItems.size()]);
    }

    /**
     * Poll interval for waitForInspection.
     */
    private static int SLEEP_MS = 200;
    private static int MS_PER_SECOND = 1000;

    /**
     * Inspection age used by computeAge when no parameter is configured.
     */
    private static int DEFAULT_AGE_MINS = 30;
}
