/*
 * Defines ten general transaction types as shared constants on AbstractGeneralTransactionTypeEnum,
 * rather than on AtomizedEnum directly like the other atom enums here. Each value is built from
 * its key, two resource keys under atom.GeneralTransactionTypeEnum and empty colour and icon
 * arguments. The static lookups pass this class to the inherited class-keyed helpers, so they
 * return only these values, and getMappingClassName names the persistence user type.
 */
package com.talbero.road.business.atoms;

import com.talbero.road.business.appointment.api.AbstractGeneralTransactionTypeEnum;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * General transaction types used by appointment time slots. TransactionTypeUtil maps the internal
 * sub types onto these: DE and DI give DF, RE and RI give RF; TV stands for the truck visit itself.
 */
public class GeneralTransactionTypeEnum extends AbstractGeneralTransactionTypeEnum {

    /**
     * Eight keys come in pairs that share a second letter, one starting with R and one with D; TC
     * and TV have no partner.
     */
    public static final GeneralTransactionTypeEnum RF = new GeneralTransactionTypeEnum(
            "RF", "atom.GeneralTransactionTypeEnum.RF.description", "atom.GeneralTransactionTypeEnum.RF.code", "", "", "");
    public static final GeneralTransactionTypeEnum RM = new GeneralTransactionTypeEnum(
            "RM", "atom.GeneralTransactionTypeEnum.RM.description", "atom.GeneralTransactionTypeEnum.RM.code", "", "", "");
    public static final GeneralTransactionTypeEnum RC = new GeneralTransactionTypeEnum(
            "RC", "atom.GeneralTransactionTypeEnum.RC.description", "atom.GeneralTransactionTypeEnum.RC.code", "", "", "");
    public static final GeneralTransactionTypeEnum RB = new GeneralTransactionTypeEnum(
            "RB", "atom.GeneralTransactionTypeEnum.RB.description", "atom.GeneralTransactionTypeEnum.RB.code", "", "", "");
    public static final GeneralTransactionTypeEnum DF = new GeneralTransactionTypeEnum(
            "DF", "atom.GeneralTransactionTypeEnum.DF.description", "atom.GeneralTransactionTypeEnum.DF.code", "", "", "");
    public static final GeneralTransactionTypeEnum DM = new GeneralTransactionTypeEnum(
            "DM", "atom.GeneralTransactionTypeEnum.DM.description", "atom.GeneralTransactionTypeEnum.DM.code", "", "", "");
    public static final GeneralTransactionTypeEnum DC = new GeneralTransactionTypeEnum(
            "DC", "atom.GeneralTransactionTypeEnum.DC.description", "atom.GeneralTransactionTypeEnum.DC.code", "", "", "");
    public static final GeneralTransactionTypeEnum DB = new GeneralTransactionTypeEnum(
            "DB", "atom.GeneralTransactionTypeEnum.DB.description", "atom.GeneralTransactionTypeEnum.DB.code", "", "", "");
    public static final GeneralTransactionTypeEnum TC = new GeneralTransactionTypeEnum(
            "TC", "atom.GeneralTransactionTypeEnum.TC.description", "atom.GeneralTransactionTypeEnum.TC.code", "", "", "");
    public static final GeneralTransactionTypeEnum TV = new GeneralTransactionTypeEnum(
            "TV", "atom.GeneralTransactionTypeEnum.TV.description", "atom.GeneralTransactionTypeEnum.TV.code", "", "", "");

    /**
     * The cast assumes the class-keyed lookup returns one of the values declared here.
     */
    public static GeneralTransactionTypeEnum getEnum(String inName) {
        return (GeneralTransactionTypeEnum) getEnum(GeneralTransactionTypeEnum.class, inName);
    }

    public static Map getEnumMap() {
        return getEnumMap(GeneralTransactionTypeEnum.class);
    }

    /**
     * Returned as a raw List, so elements need a cast to GeneralTransactionTypeEnum.
     */
    public static List getEnumList() {
        return getEnumList(GeneralTransactionTypeEnum.class);
    }

    /**
     * Same list as getEnumList, typed as a Collection.
     */
    public static Collection getList() {
        return getEnumList(GeneralTransactionTypeEnum.class);
    }

    /**
     * Also a raw Iterator; each next() result needs the same cast.
     */
    public static Iterator iterator() {
        return iterator(GeneralTransactionTypeEnum.class);
    }

    /**
     * Protected and passed straight to the abstract base, so outside this package only subclasses
     * can add types.
     */
    protected GeneralTransactionTypeEnum(String inKey,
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
        // Renaming or moving that user type means editing this literal as well.
        return "com.talbero.road.persistence.atoms.UserTypeGeneralTransactionTypeEnum";
    }
}
