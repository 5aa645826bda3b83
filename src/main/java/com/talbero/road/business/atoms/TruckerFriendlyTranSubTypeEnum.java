/*
 * Declares twelve constants with short keys, such as PUC, DOI, TC and UNK, on top of
 * AbstractTruckerFriendlyTranSubTypeEnum rather than AtomizedEnum directly. Java constructs each
 * constant during class initialization, in source order. The static getEnum, getEnumMap,
 * getEnumList and iterator methods pass this class to the inherited helpers of the same names.
 * Calling any of these static methods initializes the class, so the constants exist before the
 * lookup runs. getMappingClassName names the matching persistence type.
 */
package com.talbero.road.business.atoms;

import com.talbero.road.business.appointment.api.AbstractTruckerFriendlyTranSubTypeEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TruckerFriendlyTranSubTypeEnum extends AbstractTruckerFriendlyTranSubTypeEnum {

    /**
     * The key comes first, then description and code resource keys following
     * atom.TruckerFriendlyTranSubTypeEnum.<key>.description and .code. The last three empty
     * strings leave the background colour, foreground colour and icon path unset.
     */
    public static final TruckerFriendlyTranSubTypeEnum PUC = new TruckerFriendlyTranSubTypeEnum(
            "PUC", "atom.TruckerFriendlyTranSubTypeEnum.PUC.description", "atom.TruckerFriendlyTranSubTypeEnum.PUC.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum PUE = new TruckerFriendlyTranSubTypeEnum(
            "PUE", "atom.TruckerFriendlyTranSubTypeEnum.PUE.description", "atom.TruckerFriendlyTranSubTypeEnum.PUE.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum PUI = new TruckerFriendlyTranSubTypeEnum(
            "PUI", "atom.TruckerFriendlyTranSubTypeEnum.PUI.description", "atom.TruckerFriendlyTranSubTypeEnum.PUI.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum PUM = new TruckerFriendlyTranSubTypeEnum(
            "PUM", "atom.TruckerFriendlyTranSubTypeEnum.PUM.description", "atom.TruckerFriendlyTranSubTypeEnum.PUM.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum DOC = new TruckerFriendlyTranSubTypeEnum(
            "DOC", "atom.TruckerFriendlyTranSubTypeEnum.DOC.description", "atom.TruckerFriendlyTranSubTypeEnum.DOC.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum DOE = new TruckerFriendlyTranSubTypeEnum(
            "DOE", "atom.TruckerFriendlyTranSubTypeEnum.DOE.description", "atom.TruckerFriendlyTranSubTypeEnum.DOE.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum DOI = new TruckerFriendlyTranSubTypeEnum(
            "DOI", "atom.TruckerFriendlyTranSubTypeEnum.DOI.description", "atom.TruckerFriendlyTranSubTypeEnum.DOI.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum DOM = new TruckerFriendlyTranSubTypeEnum(
            "DOM", "atom.TruckerFriendlyTranSubTypeEnum.DOM.description", "atom.TruckerFriendlyTranSubTypeEnum.DOM.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum TC = new TruckerFriendlyTranSubTypeEnum(
            "TC", "atom.TruckerFriendlyTranSubTypeEnum.TC.description", "atom.TruckerFriendlyTranSubTypeEnum.TC.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum UNK = new TruckerFriendlyTranSubTypeEnum(
            "UNK", "atom.TruckerFriendlyTranSubTypeEnum.UNK.description", "atom.TruckerFriendlyTranSubTypeEnum.UNK.code", "", "", "");
    /**
     * DOB and PUB are declared after UNK, so static initialization constructs them last. Moving
     * declarations changes that construction order.
     */
    public static final TruckerFriendlyTranSubTypeEnum DOB = new TruckerFriendlyTranSubTypeEnum(
            "DOB", "atom.TruckerFriendlyTranSubTypeEnum.DOB.description", "atom.TruckerFriendlyTranSubTypeEnum.DOB.code", "", "", "");
    public static final TruckerFriendlyTranSubTypeEnum PUB = new TruckerFriendlyTranSubTypeEnum(
            "PUB", "atom.TruckerFriendlyTranSubTypeEnum.PUB.description", "atom.TruckerFriendlyTranSubTypeEnum.PUB.code", "", "", "");

    /**
     * Looks up by the constant's key, for example "PUM". The cast is safe only because the helper
     * is given this class. If the helper returns null, the cast passes it through.
     */
    public static TruckerFriendlyTranSubTypeEnum getEnum(String inName) {
        return (TruckerFriendlyTranSubTypeEnum) getEnum(TruckerFriendlyTranSubTypeEnum.class, inName);
    }

    /**
     * Returns a raw Map from the inherited helper. Callers must cast the values to this type
     * themselves.
     */
    public static Map getEnumMap() {
        return getEnumMap(TruckerFriendlyTranSubTypeEnum.class);
    }

    /**
     * Returns a raw List, so its elements come back as Object and need a cast.
     */
    public static List getEnumList() {
        return getEnumList(TruckerFriendlyTranSubTypeEnum.class);
    }

    /**
     * Calls the same helper as getEnumList, so both give the same contents; this one is typed as a
     * Collection.
     */
    public static Collection getList() {
        return getEnumList(TruckerFriendlyTranSubTypeEnum.class);
    }

    /**
     * The returned Iterator is raw too, so each element needs a cast to this type.
     */
    public static Iterator iterator() {
        return iterator(TruckerFriendlyTranSubTypeEnum.class);
    }

    /**
     * Protected, so outside code cannot create extra values. All six arguments go unchanged to the
     * abstract superclass constructor.
     */
    protected TruckerFriendlyTranSubTypeEnum(String inKey,
                                             String inDescriptionResKey,
                                             String inCodeResKey,
                                             String inBackgroundColor,
                                             String inForegroundColor,
                                             String inIconIdPath) {
        super(inKey, inDescriptionResKey, inCodeResKey, inBackgroundColor, inForegroundColor, inIconIdPath);
    }

    /**
     * Names the persistence user type by a string. A rename of that class compiles here and fails
     * only when the string is used.
     */
    public String getMappingClassName() {
        return "com.talbero.road.persistence.atoms.UserTypeTruckerFriendlyTranSubTypeEnum";
    }
}
