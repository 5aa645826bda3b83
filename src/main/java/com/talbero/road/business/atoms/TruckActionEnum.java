/*
 * Defines ten truck actions as shared constants whose declaration order carries meaning for the
 * code that creates TruckActions from them. Java runs static initialisers in textual order, so the
 * fields are created top to bottom, and each passes its key, two resource keys under
 * atom.TruckActionEnum and empty colour and icon arguments. The static lookups pass this class to
 * the inherited helpers, and getMappingClassName names the persistence user type.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Built-in truck actions. RoadPostInitializer creates one TruckAction per value, in this order:
 * the severity is the index times 100, and the values up to and including TROUBLE_LANE (plus
 * GATE_FAILURE) hold the truck. So TROUBLE_DESK is worse than TROUBLE_LANE and the retries, and
 * TROUBLE_DESK and EXIT let the truck go forward. GOTO, a stage's default action, is the mildest.
 */
public class TruckActionEnum extends AtomizedEnum {

    /**
     * Under the index-times-100 rule above, GOTO gets 0, TROUBLE_LANE (index 6) 600, TROUBLE_DESK
     * 700, EXIT 800 and GATE_FAILURE 900; inserting a value shifts the severity of every value
     * after it.
     */
    public static final TruckActionEnum GOTO = new TruckActionEnum(
            "GOTO", "atom.TruckActionEnum.GOTO.description", "atom.TruckActionEnum.GOTO.code", "", "", "");
    public static final TruckActionEnum WARNING = new TruckActionEnum(
            "WARNING", "atom.TruckActionEnum.WARNING.description", "atom.TruckActionEnum.WARNING.code", "", "", "");
    public static final TruckActionEnum RETRY = new TruckActionEnum(
            "RETRY", "atom.TruckActionEnum.RETRY.description", "atom.TruckActionEnum.RETRY.code", "", "", "");
    public static final TruckActionEnum RETRY_PIN = new TruckActionEnum(
            "RETRY_PIN", "atom.TruckActionEnum.RETRY_PIN.description", "atom.TruckActionEnum.RETRY_PIN.code", "", "", "");
    public static final TruckActionEnum RETRY_XPS = new TruckActionEnum(
            "RETRY_XPS", "atom.TruckActionEnum.RETRY_XPS.description", "atom.TruckActionEnum.RETRY_XPS.code", "", "", "");
    public static final TruckActionEnum SCAN_FAIL = new TruckActionEnum(
            "SCAN_FAIL", "atom.TruckActionEnum.SCAN_FAIL.description", "atom.TruckActionEnum.SCAN_FAIL.code", "", "", "");
    public static final TruckActionEnum TROUBLE_LANE = new TruckActionEnum(
            "TROUBLE_LANE", "atom.TruckActionEnum.TROUBLE_LANE.description", "atom.TruckActionEnum.TROUBLE_LANE.code", "", "", "");
    public static final TruckActionEnum TROUBLE_DESK = new TruckActionEnum(
            "TROUBLE_DESK", "atom.TruckActionEnum.TROUBLE_DESK.description", "atom.TruckActionEnum.TROUBLE_DESK.code", "", "", "");
    public static final TruckActionEnum EXIT = new TruckActionEnum(
            "EXIT", "atom.TruckActionEnum.EXIT.description", "atom.TruckActionEnum.EXIT.code", "", "", "");
    /**
     * Appending new values after GATE_FAILURE keeps every existing severity unchanged.
     */
    public static final TruckActionEnum GATE_FAILURE = new TruckActionEnum(
            "GATE_FAILURE", "atom.TruckActionEnum.GATE_FAILURE.description", "atom.TruckActionEnum.GATE_FAILURE.code", "", "", "");

    /**
     * The cast assumes the class-keyed lookup returns one of the values above.
     */
    public static TruckActionEnum getEnum(String inName) {
        return (TruckActionEnum) getEnum(TruckActionEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(TruckActionEnum.class);
    }

    /**
     * Raw List: elements come back as Object and need a cast.
     */
    public static List getEnumList() {
        return getEnumList(TruckActionEnum.class);
    }

    /**
     * Same list as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(TruckActionEnum.class);
    }

    public static Iterator iterator() {
        return iterator(TruckActionEnum.class);
    }

    /**
     * Protected, so outside this package only subclasses can add actions.
     */
    protected TruckActionEnum(String inKey,
            String inDescriptionResKey,
            String inCodeResKey,
            String inBackgroundColor,
            String inForegroundColor,
            String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * The persistence user type is named by a plain string, which the compiler does not check.
     */
    public String getMappingClassName() {
        // Renaming or moving that user type means editing this literal too.
        return "com.talbero.road.persistence.atoms.UserTypeTruckActionEnum";
    }
}
