/*
 * Defines seven gate stage kinds as shared constants, created in declaration order when the class
 * initialises. Each is built from its key and two resource keys under atom.GateStageTypeEnum, with
 * empty colour and icon arguments. The static lookups pass this class to the inherited helpers, so
 * the map, list and iterator cover only these values, and getMappingClassName names the
 * persistence user type.
 */
package com.talbero.road.business.atoms;

import com.talbero.framework.util.AtomizedEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Kind of gate stage: the in and out gates, the appointment stages (container and truck visit),
 * the pre-advise stages (vessel and rail) and the inter-facility transfer stage. The key is the name.
 */
public class GateStageTypeEnum extends AtomizedEnum {

    /**
     * Static fields initialise in textual order, so adding a value anywhere in this block changes
     * the order in which the values are created.
     */
    public static final GateStageTypeEnum IN = new GateStageTypeEnum(
            "IN", "atom.GateStageTypeEnum.IN.description", "atom.GateStageTypeEnum.IN.code", "", "", "");
    public static final GateStageTypeEnum OUT = new GateStageTypeEnum(
            "OUT", "atom.GateStageTypeEnum.OUT.description", "atom.GateStageTypeEnum.OUT.code", "", "", "");
    public static final GateStageTypeEnum APPT = new GateStageTypeEnum(
            "APPT", "atom.GateStageTypeEnum.APPT.description", "atom.GateStageTypeEnum.APPT.code", "", "", "");
    public static final GateStageTypeEnum APPTTV = new GateStageTypeEnum(
            "APPTTV", "atom.GateStageTypeEnum.APPTTV.description", "atom.GateStageTypeEnum.APPTTV.code", "", "", "");
    public static final GateStageTypeEnum PREADVVES = new GateStageTypeEnum(
            "PREADVVES", "atom.GateStageTypeEnum.PREADVVES.description", "atom.GateStageTypeEnum.PREADVVES.code", "", "", "");
    public static final GateStageTypeEnum PREADVRAIL = new GateStageTypeEnum(
            "PREADVRAIL", "atom.GateStageTypeEnum.PREADVRAIL.description", "atom.GateStageTypeEnum.PREADVRAIL.code", "", "", "");
    public static final GateStageTypeEnum IFT = new GateStageTypeEnum(
            "IFT", "atom.GateStageTypeEnum.IFT.description", "atom.GateStageTypeEnum.IFT.code", "", "", "");

    /**
     * The cast assumes the lookup, keyed by this class, yields one of the values above.
     */
    public static GateStageTypeEnum getEnum(String inName) {
        return (GateStageTypeEnum) getEnum(GateStageTypeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(GateStageTypeEnum.class);
    }

    /**
     * Returned as a raw List, so callers cast each element to GateStageTypeEnum.
     */
    public static List getEnumList() {
        return getEnumList(GateStageTypeEnum.class);
    }

    /**
     * Same list as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(GateStageTypeEnum.class);
    }

    /**
     * Also raw: each next() result comes back as Object and needs the same cast.
     */
    public static Iterator iterator() {
        return iterator(GateStageTypeEnum.class);
    }

    /**
     * Protected constructor: outside this package only a subclass can add a stage kind.
     */
    protected GateStageTypeEnum(String inKey,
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
        // Renaming or moving the user type means editing this literal too.
        return "com.talbero.road.persistence.atoms.UserTypeGateStageTypeEnum";
    }
}
