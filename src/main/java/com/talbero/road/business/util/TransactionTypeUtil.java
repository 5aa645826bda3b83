/*
 * Translates transaction type codes between three enum families: internal sub-types
 * (TranSubTypeEnum), trucker-facing sub-types (TruckerFriendlyTranSubTypeEnum) and coarser general
 * types (GeneralTransactionTypeEnum). It also classifies a sub-type as receival, delivery, export,
 * import, empty and similar. String ids are resolved to an ITransactionType first and then
 * narrowed to an internal sub-type. Everything else is keyed on that internal sub-type: equipment
 * class, move kind, unit category, transaction class, service event, and which equipment orders
 * can produce a given sub-type. The class keeps no mutable state apart from the public class
 * lists, which are filled once in the static block at the end.
 */
package com.talbero.road.business.util;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.road.business.atoms.GeneralTransactionTypeEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members; the private constructor stops instances, and LOGGER plus the class
 * lists are the only fields.
 */
public class TransactionTypeUtil {
    //Private constructor for utility classes.
    private TransactionTypeUtil() {
    }

    /**
     * Determine the ITransactionType for the given type  id.
     * If inTranTypeId is null this is a NOP; returns null
     * @param inTranTypeId
     * @return
     */
    public static ITransactionType getTransactionType(String inTranTypeId) {
        ITransactionType tranType = null;

        if (inTranTypeId != null) {
            // The lookups run in a fixed order (internal, then general, then trucker-friendly), so
            // an id known to more than one family resolves to the first family that returns a
            // non-null match.
            tranType = TranSubTypeEnum.getEnum(inTranTypeId);

            if (tranType == null) {
                tranType = GeneralTransactionTypeEnum.getEnum(inTranTypeId);
            }

            if (tranType == null) {
                tranType = TruckerFriendlyTranSubTypeEnum.getEnum(inTranTypeId);
            }
        }
        return tranType;
    }


    /**
     * Same lookup, but when inIsRequired is true an unresolved id fails with NO_IMPLEMENTATION
     * instead of returning null; a null id with inIsRequired true also throws, with the message
     * "tran-type: null".
     */
    public static ITransactionType getTransactionType(String inTranTypeId,
                                                      boolean inIsRequired) {
        ITransactionType tranType = getTransactionType(inTranTypeId);

        if ((tranType == null) && inIsRequired) {
            String tranTypeMsg = "tran-type: " + inTranTypeId;
            throw BizFailure.create(
                    ArgoPropertyKeys.NO_IMPLEMENTATION,
                    null, tranTypeMsg);
        }
        return tranType;
    }

    /**
     * Maps the given TranSubTypeEnum by tranTypeId to an internal TranSubTypeEnum.
     *
     * @param inTranTypeId
     * @return Matching internal TranSubType
     */
    public static TranSubTypeEnum getTranSubTypeEnum(String inTranTypeId) {
        // A null or unresolved id reaches the ITransactionType overload as null and throws there,
        // as does an id that resolves only to a GeneralTransactionTypeEnum.
        return getTranSubTypeEnum(getTransactionType(inTranTypeId));
    }

    /**
     * Maps the given TranSubTypeEnum to an internal TranSubTypeEnum.
     *
     * @param inTranType
     * @return Matching internal TranSubType
     */
    public static TranSubTypeEnum getTranSubTypeEnum(ITransactionType inTranType) {
        // Only the two sub-type families can be narrowed: an internal value passes through
        // unchanged and a trucker value is mapped, while a general type or null falls through to
        // the failure below.
        if (inTranType instanceof TranSubTypeEnum) {
            return (TranSubTypeEnum) inTranType;
        } else if (inTranType instanceof TruckerFriendlyTranSubTypeEnum) {
            return getTranSubTypeEnum((TruckerFriendlyTranSubTypeEnum) inTranType);
        }
        // The message names the runtime class rather than the value, so a failure on a
        // GeneralTransactionTypeEnum reads "tran-type: " followed by that enum's class name.
        String tranTypeMsg = "tran-type: " + (inTranType != null ? inTranType.getClass().getName() : null);

        throw BizFailure.create(
                ArgoPropertyKeys.NO_IMPLEMENTATION,
                null, tranTypeMsg);

    }

    /**
     * Maps a TruckerFriendlyTranSubTypeEnum to an internal TranSubTypeEnum
     *
     * @param inTruckerSubType TruckerFriendly transaction sub type
     * @return Internal TransactionType
     */
    public static TranSubTypeEnum getTranSubTypeEnum(TruckerFriendlyTranSubTypeEnum inTruckerSubType) {
        // Unlike the ITransactionType overload, a null input here returns null instead of
        // throwing.
        if (inTruckerSubType == null) {
            return null;
        }
        // Each PU code maps to the D sub-type with the same last letter and each DO code to the R
        // one; for example, PUE gives DE and DOB gives RB. TC keeps its name and UNK becomes UK.
        if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.PUC)) {
            return TranSubTypeEnum.DC;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.PUE)) {
            return TranSubTypeEnum.DE;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.PUI)) {
            return TranSubTypeEnum.DI;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.PUM)) {
            return TranSubTypeEnum.DM;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.DOC)) {
            return TranSubTypeEnum.RC;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.DOE)) {
            return TranSubTypeEnum.RE;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.DOI)) {
            return TranSubTypeEnum.RI;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.DOM)) {
            return TranSubTypeEnum.RM;

        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.TC)) {
            return TranSubTypeEnum.TC;
        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.UNK)) {
            return TranSubTypeEnum.UK;
        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.DOB)) {
            return TranSubTypeEnum.RB;
        } else if (inTruckerSubType.equals(TruckerFriendlyTranSubTypeEnum.PUB)) {
            return TranSubTypeEnum.DB;
        }

        // Any trucker constant not listed above is logged and yields null, and callers such as
        // isPickup then see a null sub-type.
        LOGGER.error("No mapping for TruckerFriendlyTranSubTypeEnum " + inTruckerSubType.getCodePropertyKey() +
                "to an internal TranSubTypeEnum: ");
        return null;
    }

    /**
     * Only DC and RC give CHASSIS; every other sub-type, including TC, UK, DB and RB, gives
     * CONTAINER, and null gives null.
     */
    public static EquipClassEnum getEqClassEnum(TranSubTypeEnum inSubType) {
        if (inSubType == null) {
            return null;
        }
        if (inSubType.equals(TranSubTypeEnum.DC)) {
            return EquipClassEnum.CHASSIS;
        }
        if (inSubType.equals(TranSubTypeEnum.RC)) {
            return EquipClassEnum.CHASSIS;
        }

        return EquipClassEnum.CONTAINER;
    }

    /**
     * The exact inverse of the trucker-to-internal mapping over the same twelve pairs, so the
     * round trip DE to PUE to DE returns the starting value.
     */
    public static TruckerFriendlyTranSubTypeEnum getTruckerFriendlyTranSubTypeEnum(TranSubTypeEnum inInternalTranType) {

        if (inInternalTranType.equals(TranSubTypeEnum.DC)) {
            return TruckerFriendlyTranSubTypeEnum.PUC;

        } else if (inInternalTranType.equals(TranSubTypeEnum.DE)) {
            return TruckerFriendlyTranSubTypeEnum.PUE;

        } else if (inInternalTranType.equals(TranSubTypeEnum.DI)) {
            return TruckerFriendlyTranSubTypeEnum.PUI;
        } else if (inInternalTranType.equals(TranSubTypeEnum.DB)) {
            return TruckerFriendlyTranSubTypeEnum.PUB;
        } else if (inInternalTranType.equals(TranSubTypeEnum.DM)) {
            return TruckerFriendlyTranSubTypeEnum.PUM;

        } else if (inInternalTranType.equals(TranSubTypeEnum.RC)) {
            return TruckerFriendlyTranSubTypeEnum.DOC;

        } else if (inInternalTranType.equals(TranSubTypeEnum.RE)) {
            return TruckerFriendlyTranSubTypeEnum.DOE;

        } else if (inInternalTranType.equals(TranSubTypeEnum.RI)) {
            return TruckerFriendlyTranSubTypeEnum.DOI;

        } else if (inInternalTranType.equals(TranSubTypeEnum.RM)) {
            return TruckerFriendlyTranSubTypeEnum.DOM;
        } else if (inInternalTranType.equals(TranSubTypeEnum.TC)) {
            return TruckerFriendlyTranSubTypeEnum.TC;
        } else if (inInternalTranType.equals(TranSubTypeEnum.RB)) {
            return TruckerFriendlyTranSubTypeEnum.DOB;
        } else if (inInternalTranType.equals(TranSubTypeEnum.UK)) {
            return TruckerFriendlyTranSubTypeEnum.UNK;
        }

        // Any internal constant outside the twelve listed is logged and mapped to null rather than
        // failing.
        LOGGER.error("No mapping present for TranSubTypeEnum to an TruckerFriendlyTranSubTypeEnum: " + inInternalTranType.getCodePropertyKey());
        return null;


    }


    /**
     * The trucker value is first narrowed to an internal sub-type; a null or unmapped trucker
     * value becomes null and then TV. For example, PUI goes to DI and then DF.
     */
    public static GeneralTransactionTypeEnum getGeneralTranTypeEnum(TruckerFriendlyTranSubTypeEnum inTranType) {
        return getGeneralTranTypeEnum(getTranSubTypeEnum(inTranType));
    }


    /**
     * Map an internal TransactionTypeEnum to a GeneralTransactionTypeEnum
     *
     * @param inTranSubType
     * @return
     */
    @SuppressWarnings({"SimplifiableIfStatement"})
    public static GeneralTransactionTypeEnum getGeneralTranTypeEnum(TranSubTypeEnum inTranSubType) {

        // A missing sub-type maps to TV rather than null, so this branch must stay ahead of the
        // equality tests.
        if (inTranSubType == null) {
            return GeneralTransactionTypeEnum.TV;
        } else if (TranSubTypeEnum.DC.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.DC;
        } else if (TranSubTypeEnum.DM.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.DM;
        } else if (TranSubTypeEnum.DE.equals(inTranSubType)
                || TranSubTypeEnum.DI.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.DF;
        } else if (TranSubTypeEnum.DB.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.DB;
        } else if (TranSubTypeEnum.RC.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.RC;
        } else if (TranSubTypeEnum.RM.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.RM;
        } else if (TranSubTypeEnum.RE.equals(inTranSubType)
                || TranSubTypeEnum.RI.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.RF;
        } else if (TranSubTypeEnum.RB.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.RB;
        } else if (TranSubTypeEnum.TC.equals(inTranSubType)) {
            return GeneralTransactionTypeEnum.TC;
        }
        // UK reaches this point and is logged and returned as null, as would any constant not
        // listed above.
        LOGGER.error("Internal Transactiontype not supported by mapInternalTransTypeToGeneralTransactionType: " + inTranSubType);
        return null;
    }

    /**
     * True for exactly RE, RI, RM, DC and DM; a null sub-type gives false because each test is
     * constant.equals(argument).
     */
    public static boolean hasEqos(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.RE.equals(inSubType)
                || TranSubTypeEnum.RI.equals(inSubType)
                || TranSubTypeEnum.RM.equals(inSubType)
                || TranSubTypeEnum.DC.equals(inSubType)
                || TranSubTypeEnum.DM.equals(inSubType));
    }

    /**
     * RB counts as export here, so getExpectedUnitCategory returns EXPORT for RB.
     */
    public static boolean isExport(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.RE.equals(inSubType)
                || TranSubTypeEnum.DE.equals(inSubType)
                || TranSubTypeEnum.RB.equals(inSubType));
    }

    /**
     * DB counts as import here, mirroring RB in isExport.
     */
    public static boolean isImport(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.RI.equals(inSubType)
                || TranSubTypeEnum.DI.equals(inSubType)
                || TranSubTypeEnum.DB.equals(inSubType));
    }


    public static boolean isEmpty(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.RM.equals(inSubType) || TranSubTypeEnum.DM.equals(inSubType));
    }


    /**
     * Matches both the internal ids (RM, DM) and the trucker ids (DOM, PUM) as exact,
     * case-sensitive strings, so "rm" or null gives false.
     */
    public static boolean isEmpty(String inTranTypeId) {
        return ("RM".equals(inTranTypeId)
                || "DM".equals(inTranTypeId)
                || "DOM".equals(inTranTypeId)
                || "PUM".equals(inTranTypeId));
    }

    /**
     * Covers every R sub-type; TC and UK are in neither this set nor isDelivery.
     */
    public static boolean isReceival(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.RE.equals(inSubType)
                || TranSubTypeEnum.RC.equals(inSubType)
                || TranSubTypeEnum.RM.equals(inSubType)
                || TranSubTypeEnum.RI.equals(inSubType)
                || TranSubTypeEnum.RB.equals(inSubType));
    }


    /**
     * Covers every D sub-type and shares no member with isReceival, so the order of checks in
     * getMoveKind and getTransactionClass does not change their results.
     */
    public static boolean isDelivery(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.DE.equals(inSubType)
                || TranSubTypeEnum.DC.equals(inSubType)
                || TranSubTypeEnum.DM.equals(inSubType)
                || TranSubTypeEnum.DI.equals(inSubType)
                || TranSubTypeEnum.DB.equals(inSubType));
    }

    public static boolean isThrough(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.TC.equals(inSubType));
    }


    public static boolean isBareChassis(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.DC.equals(inSubType)
                || TranSubTypeEnum.RC.equals(inSubType));
    }

    public static boolean isBreakBulk(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.RB.equals(inSubType)
                || TranSubTypeEnum.DB.equals(inSubType));
    }

    /**
     * Return the {@link WiMoveKindEnum} for the supplied transaction sub-type.
     *
     * @param inSubType - transaction sub-type to search for
     * @return {@link WiMoveKindEnum}
     */
    public static WiMoveKindEnum getMoveKind(TranSubTypeEnum inSubType) {

        // Stays null for TC, UK and null because they are neither receivals nor deliveries.
        WiMoveKindEnum moveKind = null;

        if (isReceival (inSubType)) {
            moveKind = WiMoveKindEnum.Receival;
        }
        else if (isDelivery (inSubType)) {
            moveKind = WiMoveKindEnum.Delivery;
        }

        return moveKind;
    }


    /**
     * Leaves out the chassis codes (DC, RC) and the break-bulk codes (DB, RB) but includes TC and
     * UK.
     */
    public static boolean isContainer(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.DE.equals(inSubType)
                || TranSubTypeEnum.RE.equals(inSubType)
                || TranSubTypeEnum.DI.equals(inSubType)
                || TranSubTypeEnum.RI.equals(inSubType)
                || TranSubTypeEnum.DM.equals(inSubType)
                || TranSubTypeEnum.RM.equals(inSubType)
                || TranSubTypeEnum.TC.equals(inSubType)
                || TranSubTypeEnum.UK.equals(inSubType));
    }

    @Nullable
    public static UnitCategoryEnum getExpectedUnitCategory(TranSubTypeEnum inSubType) {
        // The export, import, empty and through sets do not overlap, so at most one branch
        // matches; DC, RC, UK and null leave the category null.
        UnitCategoryEnum category = null;
        if (isExport(inSubType)) {
            category = UnitCategoryEnum.EXPORT;
        } else if (isImport(inSubType)) {
            category = UnitCategoryEnum.IMPORT;
        } else if (isEmpty(inSubType)) {
            category = UnitCategoryEnum.STORAGE;
        } else if (isThrough(inSubType)) {
            category = UnitCategoryEnum.THROUGH;
        }
        return category;
    }


    /**
     * Declared before the static block, so it is set up by the time the class lists are filled;
     * the methods only use it when they are called.
     */
    private static final Logger LOGGER = Logger.getLogger(TransactionTypeUtil.class);


    /**
     * Returns the Transaction Class for a given TransactionTypeEnum
     *
     * @param inSubType
     * @return
     */
    public static TransactionClassEnum getTransactionClass(TranSubTypeEnum inSubType) {
        // R sub-types give DROPOFF, D sub-types give PICKUP, TC gives THROUGH and UK gives
        // UNKNOWN; anything else, including null, logs and returns null.
        if (isReceival(inSubType)) {
            return TransactionClassEnum.DROPOFF;

        } else if (isDelivery(inSubType)) {
            return TransactionClassEnum.PICKUP;

        } else if (isThrough(inSubType)) {
            return TransactionClassEnum.THROUGH;

        } else if (TranSubTypeEnum.UK.equals(inSubType)) {
            return TransactionClassEnum.UNKNOWN;
        }
        LOGGER.error("No mapping present for TranSubTypeEnum " + (inSubType != null ? inSubType.getCodePropertyKey() : ""));
        return null;
    }

    public static List<TranSubTypeEnum> getTransactionTypesForClass(TransactionClassEnum inTranClass) {
        // Classifies every TranSubTypeEnum constant through getTransactionClass, so a constant
        // with no class logs an error on each call; the results follow the enum list order.
        List<TranSubTypeEnum> allSubTypes = TranSubTypeEnum.getEnumList();
        List<TranSubTypeEnum> matchingSubTypes = new ArrayList<TranSubTypeEnum>();
        for (TranSubTypeEnum subType : allSubTypes) {

            if (inTranClass.equals(getTransactionClass(subType))) {
                matchingSubTypes.add(subType);
            }
        }
        return matchingSubTypes;

    }


    public static List<TruckerFriendlyTranSubTypeEnum> getTruckerFriendlyTransactionTypes(List<TranSubTypeEnum> inInternalTranTypes) {

        List<TruckerFriendlyTranSubTypeEnum> truckerTranTypes = new ArrayList<TruckerFriendlyTranSubTypeEnum>();
        // The output keeps the input's order and length, and an entry with no trucker mapping
        // appears as null.
        for (TranSubTypeEnum subType : inInternalTranTypes) {

            truckerTranTypes.add(getTruckerFriendlyTranSubTypeEnum(subType));

        }
        return truckerTranTypes;
    }


    public static TruckerFriendlyTranSubTypeEnum[] getTruckerFriendlyTransactionTypesAsArray(List<TranSubTypeEnum> inInternalTranTypes) {
        List<TruckerFriendlyTranSubTypeEnum> truckerTranTypes = getTruckerFriendlyTransactionTypes(inInternalTranTypes);
        // The array is sized from the first conversion and filled from a second, identical
        // conversion of the same input.
        return getTruckerFriendlyTransactionTypes(inInternalTranTypes).toArray(new TruckerFriendlyTranSubTypeEnum[truckerTranTypes.size()]);
    }


    public static List<GeneralTransactionTypeEnum> getGeneralTransactionTypes(List<TranSubTypeEnum> inInternalTranTypes) {

        List<GeneralTransactionTypeEnum> genTranTypes = new ArrayList<GeneralTransactionTypeEnum>();
        // Duplicates are dropped with contains while first-seen order is kept; for example, [DE,
        // DI, RC] gives [DF, RC].
        for (TranSubTypeEnum subType : inInternalTranTypes) {

            GeneralTransactionTypeEnum genTranType = getGeneralTranTypeEnum(subType);
            // UK maps to null, so a single null entry can be added to the list.
            if (!genTranTypes.contains(genTranType)) {
                genTranTypes.add(genTranType);

            }

        }
        return genTranTypes;
    }


    public static GeneralTransactionTypeEnum[] getGeneralTransactionTypesAsArray(List<TranSubTypeEnum> inInternalTranTypes) {
        List<GeneralTransactionTypeEnum> generalTranTypes = getGeneralTransactionTypes(inInternalTranTypes);
        // Sized from one call and filled from a second call over the same input.
        return getGeneralTransactionTypes(inInternalTranTypes).toArray(new GeneralTransactionTypeEnum[generalTranTypes.size()]);
    }


    /**
     * This method return the EquipmentOrders that can produce an activity of the InTranClass
     *
     * @param inOrders
     * @param inTranClass
     * @return
     */
    public static List<EquipmentOrder> filterOrdersForTranClass(Collection<EquipmentOrder> inOrders, TransactionClassEnum inTranClass) {
        // Expands the class into its sub-types and delegates; the result comes from a HashSet, so
        // the list order is not defined.
        List<EquipmentOrder> ordersForTranClass = new ArrayList<EquipmentOrder>();
        Set<TranSubTypeEnum> tranSubTypes = new HashSet<TranSubTypeEnum>();

        tranSubTypes.addAll(getTransactionTypesForClass(inTranClass));
        ordersForTranClass.addAll(filterOrdersForTranTypes(inOrders, tranSubTypes));
        return ordersForTranClass;

    }


    /**
     * This method return the EquipmentOrders that can produce an activity of the inTranSubType
     *
     * @param inOrders
     * @param inTranSubType
     * @return
     */
    public static List<EquipmentOrder> filterOrdersForTranType(Collection<EquipmentOrder> inOrders, TranSubTypeEnum inTranSubType) {
        List<EquipmentOrder> ordersForTranType = new ArrayList<EquipmentOrder>();
        Set<TranSubTypeEnum> tranSubTypes = new HashSet<TranSubTypeEnum>();

        // A null sub-type is allowed here and matches every order in the delegate.
        tranSubTypes.add(inTranSubType);
        ordersForTranType.addAll(filterOrdersForTranTypes(inOrders, tranSubTypes));
        return ordersForTranType;

    }


    /**
     * This method return the EquipmentOrders that can produce an activity of the supplied InTranSubTypes
     *
     * @param inOrders
     * @param inTranSubTypes
     * @return
     */
    public static Set<EquipmentOrder> filterOrdersForTranTypes(Collection<EquipmentOrder> inOrders, Collection<TranSubTypeEnum> inTranSubTypes) {
        // The result is a HashSet, so an order matched by several sub-types is held only once.
        Set<EquipmentOrder> ordersForTranTypes = new HashSet<EquipmentOrder>();


        // A null or empty order collection returns an empty set without reading inTranSubTypes.
        if (inOrders != null && !inOrders.isEmpty()) {
            for (EquipmentOrder eqo : inOrders) {
                for (TranSubTypeEnum inTranSubType : inTranSubTypes) {


                    // For each (order, sub-type) pair only the first matching branch adds the
                    // order. For example, an EDO order checked against {DI, RE} is added through
                    // DI.
                    if (TranSubTypeEnum.RE.equals(inTranSubType) &&
                            (EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType())
                                    || EquipmentOrderSubTypeEnum.RAIL.equals(eqo.getEqboSubType()))) {
                        ordersForTranTypes.add(eqo);
                    } else if (TranSubTypeEnum.RM.equals(inTranSubType) &&
                            (EquipmentOrderSubTypeEnum.ERO.equals(eqo.getEqboSubType()) ||
                                    validateForDomesticEmptyBookingWithSetting(eqo))) {
                        ordersForTranTypes.add(eqo);
                    } else if (TranSubTypeEnum.DM.equals(inTranSubType) && (EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType()) ||
                            EquipmentOrderSubTypeEnum.EDO.equals(eqo.getEqboSubType())
                            || EquipmentOrderSubTypeEnum.RAIL.equals(eqo.getEqboSubType()))) {
                        ordersForTranTypes.add(eqo);
                    } else if (TranSubTypeEnum.DC.equals(inTranSubType) && (EquipmentOrderSubTypeEnum.EDO.equals(eqo.getEqboSubType()) || EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType()))) {
                        ordersForTranTypes.add(eqo);
                    } else if (TranSubTypeEnum.TC.equals(inTranSubType)) {
                        ordersForTranTypes.add(eqo);
                    } else if (TranSubTypeEnum.DE.equals(inTranSubType) && (EquipmentOrderSubTypeEnum.BOOK.equals(eqo.getEqboSubType()) || EquipmentOrderSubTypeEnum.RAIL.equals(eqo.getEqboSubType()))) {
                        ordersForTranTypes.add(eqo);
                    } else if (TranSubTypeEnum.DI.equals(inTranSubType) && EquipmentOrderSubTypeEnum.EDO.equals(eqo.getEqboSubType())) {
                        ordersForTranTypes.add(eqo);
                    } else if (inTranSubType == null) {
                        ordersForTranTypes.add(eqo);
                    }
                }
            }
        }
        return ordersForTranTypes;

    }

    // True for an empty domestic booking when empty drop-offs against domestic bookings are allowed by setting
    private static boolean validateForDomesticEmptyBookingWithSetting(EquipmentOrder inEqo) {
        // The setting is read for the current thread's user context, so the result depends on the
        // calling user.
        UserContext userContext = ContextHelper.getThreadUserContext();
        // The booking is resolved only when the setting is on and the order is an empty (MTY) BOOK
        // order.
        if (ArgoConfig.DROPOFF_EMPTY_APPT_ALLOW_DOMESTIC_BKG.isOn(userContext) &&
                EquipmentOrderSubTypeEnum.BOOK.equals(inEqo.getEqboSubType()) &&
                FreightKindEnum.MTY.equals(inEqo.getEqoEqStatus())) {
            Booking bkg = Booking.resolveBkgFromEqo(inEqo);
            // Only the resolved booking's category decides the result; a non-domestic booking
            // gives false.
            if (UnitCategoryEnum.DOMESTIC.equals(bkg.getEqoCategory())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Indicates if the Transaction Type is handled by XPS
     *
     * @return
     */
    public static boolean isHandledByXps(TranSubTypeEnum inSubType) {

        // False only for UK and TC; any other value, including null, gives true.
        return !(TranSubTypeEnum.UK.equals(inSubType) || TranSubTypeEnum.TC.equals(inSubType));
    }

    /**
     * Container deliveries only: DE, DM and DI, leaving out DC and DB.
     */
    public static boolean isCtrDelivery(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.DE.equals(inSubType)
                || TranSubTypeEnum.DM.equals(inSubType)
                || TranSubTypeEnum.DI.equals(inSubType));
    }

    public static boolean isBareChsDelivery(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.DC.equals(inSubType));
    }

    public static boolean isBreakbulkDelivery(TranSubTypeEnum inSubType) {
        return (TranSubTypeEnum.DB.equals(inSubType));
    }


    /**
     * The logical entity type is only checked for null; it does not take part in choosing the
     * event.
     */
    public static EventEnum computeServiceType(LogicalEntityEnum inLogicalEntityType, TranSubTypeEnum inTranSubType, EquipmentOrder inEqo) {
        if (inLogicalEntityType == null) {
            throw BizFailure.create("computeServiceType called with null logicalEntity! Can not proceed");
        }
        EventEnum service = null;

            // Receivals give UNIT_RECEIVE; everything else, including TC, UK and a null sub-type,
            // falls back to UNIT_DELIVER.
            if (isReceival( inTranSubType )) {
                service = EventEnum.UNIT_RECEIVE;
            }
            else {
                service = EventEnum.UNIT_DELIVER;
                // For DM or DC only, a service type set on the order replaces the default, so a DM
                // with an order carrying a service type returns that type.
                if ((TranSubTypeEnum.DM.equals(inTranSubType) || TranSubTypeEnum.DC.equals(inTranSubType))
                        && (inEqo != null && inEqo.getEqoServiceType() != null)) {
                    service = inEqo.getEqoServiceType();
                }
            }

        if (service == null) {
            String message = "computeServiceTypeL: LogicalEntity type for transaction of type " + inTranSubType + " not supported, using default (CTR): " + inLogicalEntityType;
            LOGGER.error(message);
            throw BizFailure.create(message);
        }
        return service;

    }

    /**
     * Works on general types, where RF stands for both RE and RI; RB, DB, TC and TV count as
     * neither receival nor delivery here.
     */
    public static boolean isReceival(GeneralTransactionTypeEnum inGenTranType) {
        return (GeneralTransactionTypeEnum.RC.equals(inGenTranType)
                || GeneralTransactionTypeEnum.RF.equals(inGenTranType)
                || GeneralTransactionTypeEnum.RM.equals(inGenTranType));
    }


    /**
     * DF covers both DE and DI after getGeneralTranTypeEnum, so one DF check stands for both
     * sub-types.
     */
    public static boolean isDelivery(GeneralTransactionTypeEnum inGenTranType) {
        return (GeneralTransactionTypeEnum.DC.equals(inGenTranType)
                || GeneralTransactionTypeEnum.DF.equals(inGenTranType)
                || GeneralTransactionTypeEnum.DM.equals(inGenTranType));
    }

    public static boolean isPickup(TruckerFriendlyTranSubTypeEnum inTruckerTranType) {
        // A null or unmapped trucker type becomes a null sub-type, which makes getTransactionClass
        // log and return null, so the result is false.
        return TransactionClassEnum.PICKUP.equals(TransactionTypeUtil.getTransactionClass(getTranSubTypeEnum(inTruckerTranType)));
    }

    /**
     * Both inbound and outbound include THROUGH, so a through transaction belongs to both lists.
     */
    public static final List<TransactionClassEnum> INBOUND_CLASSES = new ArrayList<TransactionClassEnum>();
    public static final List<TransactionClassEnum> OUTBOUND_CLASSES = new ArrayList<TransactionClassEnum>();
    public static final List<TransactionClassEnum> PICKUP_CLASSES = new ArrayList<TransactionClassEnum>();
    public static final List<TransactionClassEnum> DROPOFF_CLASSES = new ArrayList<TransactionClassEnum>();
    public static final List<TransactionClassEnum> INTERCHANGE_CLASSES = new ArrayList<TransactionClassEnum>();
    /**
     * Holds only the four DO codes, so DOB, TC and UNK are not in it; DELIVERY_TRAN_TYPES likewise
     * leaves out PUB.
     */
    public static final TruckerFriendlyTranSubTypeEnum[] RECEIVE_TRAN_TYPES = {TruckerFriendlyTranSubTypeEnum.DOC, TruckerFriendlyTranSubTypeEnum.DOE, TruckerFriendlyTranSubTypeEnum.DOI, TruckerFriendlyTranSubTypeEnum.DOM};
    public static final TruckerFriendlyTranSubTypeEnum[] DELIVERY_TRAN_TYPES = {TruckerFriendlyTranSubTypeEnum.PUC, TruckerFriendlyTranSubTypeEnum.PUE, TruckerFriendlyTranSubTypeEnum.PUI, TruckerFriendlyTranSubTypeEnum.PUM};

    static {
        // The lists are filled once when the class loads and hold each class value at most once.
        INBOUND_CLASSES.add(TransactionClassEnum.THROUGH);
        INBOUND_CLASSES.add(TransactionClassEnum.DROPOFF);

        OUTBOUND_CLASSES.add(TransactionClassEnum.THROUGH);
        OUTBOUND_CLASSES.add(TransactionClassEnum.PICKUP);

        PICKUP_CLASSES.add(TransactionClassEnum.PICKUP);

        DROPOFF_CLASSES.add(TransactionClassEnum.DROPOFF);

        // Interchange covers drop-off and pickup but not THROUGH or UNKNOWN.
        INTERCHANGE_CLASSES.add(TransactionClassEnum.DROPOFF);
        INTERCHANGE_CLASSES.add(TransactionClassEnum.PICKUP);
    }
}
