package com.talbero.road.business.util;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipPrefix;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.util.XmlUtil;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.extension.business.Extension;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.Metafield;
import com.talbero.framework.metafields.MetafieldDictionary;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.persistence.hibernate.PersistenceTemplatePropagationRequired;
import com.talbero.framework.persistence.scope.ScopedQueryUtils;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.DamageSparcsCodeManager;
import com.talbero.inventory.business.api.PoolManager;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.GoodsBase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitEquipDamageItem;
import com.talbero.inventory.business.units.UnitEquipDamages;
import com.talbero.inventory.business.units.UnitEquipment;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.AbstractBooking;
import com.talbero.orders.business.eqorders.EquipmentOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.ITransactionType;
import com.talbero.road.business.appointment.model.GateAppointment;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranStageStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.atoms.TransactionClassEnum;
import com.talbero.road.business.atoms.TruckerFriendlyTranSubTypeEnum;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckTransactionStage;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.workflow.IBizTaskParm;
import com.talbero.road.business.workflow.IGroovyRoadHandler;
import com.talbero.road.business.workflow.IUnitBean;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.portal.GateConfigurationParameterConstants;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.services.business.rules.EventType;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.text.NumberFormatter;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

/**
 * RoadBizUtil
 * Collection of common utility methods.
 */
@SuppressWarnings("unused")
public final class RoadBizUtil implements GateConfigurationParameterConstants {

    /**
     * Millisecond sizes used by timeSpanToString to split a span into hours, minutes and seconds.
     */
    private static final int MS_PER_SECOND = 1000;
    private static final int MS_PER_MINUTE = 60000;
    private static final int MS_PER_HOUR = 3600000;
    /**
     * Highest user message number accepted by getUserMessageKey.
     */
    private static final int MAX_USER_MESSAGES = 12;

    private  RoadBizUtil() {
    }


    /**
     * getEndOfTheDay
     * Adds 23 hours and 59 minutes to the given date.
     *
     * @param inDate
     * @return
     */
    public static Date getEndOfTheDay(final Date inDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(inDate);
        // Calendar.getInstance() is lenient, so the overflowing hour and minute values carry into
        // the next day. For example, 10:15 becomes 10:14 on the following day, and 15:15 becomes
        // 15:14 the next day.
        cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) + 23);
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 59);
        return DateUtil.getDSTSafeCalendarTime(cal);
    }

    /**
     * Used to get UserContext.
     *
     * @return User context of the bound transaction parameters
     */
    public static UserContext getUserContext() {
        // A transaction must be bound to the thread. Each call reads the bound parms again, so a
        // collector replaced by resetMessageCollector is picked up.
        final TransactionParms parms = TransactionParms.getBoundParms();
        return parms.getUserContext();
    }

    /**
     * Used to get Message Collectors.
     *
     * @return Message collector of the bound transaction parameters
     */
    public static MessageCollector getMessageCollector() {
        final TransactionParms parms = TransactionParms.getBoundParms();
        return parms.getMessageCollector();
    }

    /**
     * reset Message Collector.
     */
    public static void resetMessageCollector() {
        final TransactionParms parms = TransactionParms.getBoundParms();
        // All messages collected so far in this transaction are discarded.
        parms.setMessageCollector(MessageCollectorFactory.createMessageCollector());

    }

    /**
     * removeMessageFromMessageCollector
     * Replaces the message collector with one holding all messages except those with the given key.
     *
     * @param inMessageKey
     */
    public static void removeMessageFromMessageCollector(PropertyKey inMessageKey) {
        final TransactionParms parms = TransactionParms.getBoundParms();
        MessageCollector mcOld = parms.getMessageCollector();
        MessageCollector mcNew = MessageCollectorFactory.createMessageCollector();

        // The collector is rebuilt, not edited, and the remaining messages keep their order. The
        // new collector replaces the bound one, so a reference to the old collector still holds
        // every message.
        Iterator<MetafieldUserMessage> iterator = mcOld.<MetafieldUserMessage>getMessages().iterator();
        while (iterator.hasNext()) {
            MetafieldUserMessage mf = iterator.next();

            if (!inMessageKey.equals(mf.getMessageKey())) {
                mcNew.appendMessage(mf);
            }
        }
        TransactionParms.getBoundParms().setMessageCollector(mcNew);
    }

    /**
     * Appends message to message collector. If the message collector contains
     * a matching PropertyKey then we don't add it.
     *
     * @param inSeverity - level of the message
     * @param inMsgKey   - message key
     * @param inParam    - message arguments
     */
    public static void appendMessage(MessageLevel inSeverity, PropertyKey inMsgKey, Object... inParam) {
        // Duplicates are detected by key alone. A second message with the same key but another
        // severity or other arguments is dropped.
        if (!getMessageCollector().containsMessage(inMsgKey)) {
            getMessageCollector().appendMessage(inSeverity, inMsgKey, null, inParam);
        }
    }

    /**
     * Appends all BizViolation.
     *
     * @param inBizViolation with the exception to be added to the message collector
     */
    public static void appendExceptionChain(BizViolation inBizViolation) {
        final MessageCollector collector = getMessageCollector();
        Iterator it;
        // Every element in the violation chain is cast to BizViolation. This overload does not
        // accept null, unlike the BizFailure overload.
        for (it = inBizViolation.iterator(); it.hasNext(); ) {
            BizViolation e = (BizViolation) it.next();
            collector.appendMessage(e.getSeverity(),
                    e.getMessageKey(),
                    null,
                    e.getParms());
        }
    }

    /**
     * Appends all BizFailure.
     *
     * @param inBizFailure with the exception to be added to the message collector
     */
    public static void appendExceptionChain(BizFailure inBizFailure) {
        if (inBizFailure == null) {
            return;
        }
        final MessageCollector collector = getMessageCollector();
        collector.appendMessage(inBizFailure.getSeverity(),
                inBizFailure.getMessageKey(),
                null,
                inBizFailure.getParms());
    }

    /**
     * Appends all BizViolation messages to the collector as warnings.
     *
     * @param inBizViolation with the exception to be added to the message collector
     */
    public static void appendExceptionChainAsWarnings(BizViolation inBizViolation) {
        final MessageCollector collector = getMessageCollector();
        Iterator it;
        for (it = inBizViolation.iterator(); it.hasNext(); ) {
            // Each violation is added as a WARNING, whatever its own severity, so
            // haveNoSevereErrors is not affected.
            BizViolation e = (BizViolation) it.next();
            collector.appendMessage(MessageLevel.WARNING,
                    e.getMessageKey(),
                    null,
                    e.getParms());
        }
    }

    /**
     * getDate
     * Return the date
     *
     * @return Date
     */
    public static Date getDate() {
        Calendar cal = Calendar.getInstance();
        return DateUtil.getDSTSafeCalendarTime(cal);
    }

    /**
     * Method to check whether Severe Error has occurred or not.
     *
     * @return true false . True if NO Severe Error has occured, otherwise false.
     */
    public static boolean haveNoSevereErrors() {
        final MessageCollector collector = getMessageCollector();
        return (!collector.containsMessageLevel(MessageLevel.SEVERE));
    }

    public static boolean hasSevereErrorOccured() {
        final MessageCollector collector = getMessageCollector();
        return (collector.containsMessageLevel(MessageLevel.SEVERE));
    }

    /**
     * updateTruckVisitPos
     * update the position of truck visit
     *
     * @return void
     */
    public static void updateTruckVisitPos(@NotNull TruckVisitDetails inTvdtls, String inYardPos, @NotNull PropertyKey inLocErrorKey) {
        try {
            LocPosition pos = LocPosition.createYardPosition(ContextHelper.getThreadYard(), inYardPos, null, null, false);
            inTvdtls.setTvdtlsPosition(pos);
        } catch (BizViolation bv) {
            // The GOS key is preferred as the message's visit identifier, with the primary key
            // used when it is missing. On failure the visit's position is left unchanged.
            String tvKey = inTvdtls.getTvdtlsGosTvKey() != null ? inTvdtls.getTvdtlsGosTvKey().toString() : inTvdtls.getPrimaryKey().toString();
            getMessageCollector().appendMessage(MessageLevel.SEVERE, inLocErrorKey, null, new Object[]{inYardPos, tvKey});
        }

        return;
    }

    /**
     * translatedTimeSpan
     * format the time span to HH:mm:ss format
     *
     * @param inTimeSpan
     * @return String  translated timespan
     */

    @Nullable
    public static String timeSpanToString(final Long inTimeSpan) {
        String result;

        result = null;
        // A null span returns null instead of a formatted string.
        if (inTimeSpan != null) {
            long timeSpan;
            long hours;
            long minutes;
            long seconds;
            long remainder;
            NumberFormat format;
            NumberFormatter formatter;

            timeSpan = inTimeSpan;
            // The span is split into whole hours, minutes and seconds, with remainders dropped.
            // For example, 3,723,456 ms gives 1 h, 2 min and 3 s, formatted as "01:02:03".
            hours = timeSpan / MS_PER_HOUR;
            remainder = timeSpan - (hours * MS_PER_HOUR);
            minutes = remainder / MS_PER_MINUTE;
            remainder -= minutes * MS_PER_MINUTE;
            seconds = remainder / MS_PER_SECOND;

            format = NumberFormat.getNumberInstance();
            format.setMinimumIntegerDigits(2);
            // At least two digits are always printed. NumberFormat keeps only the lowest three
            // integer digits, so 1000 hours prints as "000".
            format.setMaximumIntegerDigits(3);
            formatter = new NumberFormatter();
            formatter.setFormat(format);
            try {
                result = formatter.valueToString(new Long(hours)) + ":" +
                        formatter.valueToString(new Long(minutes)) + ":" +
                        formatter.valueToString(new Long(seconds));
            } catch (ParseException pe) {
                throw BizFailure.wrap(pe);
            }
        }
        return (result);
    }

    /**
     * Attach cloned hazards to Unit
     *
     * @param inUnit
     * @param inHazards
     */
    public static void attachClonedHazardsToUnit(Unit inUnit, Hazards inHazards) {
        if (inUnit != null) {
            // The previous hazards are captured before they are replaced, because detailed
            // tracking needs both the old and the new set.
            Hazards oldHazards = null;

            if (inHazards != null) {
                GoodsBase unitGoods = inUnit.ensureGoods();
                if (unitGoods != null && unitGoods.getGdsHazards() != null) {
                    oldHazards = unitGoods.getGdsHazards();
                }

                Hazards clonedHazards = inHazards.cloneHazards();
                ValueHolder[] hazardValueHolder = clonedHazards.getHazardsHazItemsVao();

                // The incoming items are first given the gkeys of the unit's hazard items with the
                // same sequence number, then set as the goods' hazards.
                inUnit.ensureGoods().setGoodsHazardVao(mergeWithUnitHazards(inUnit, hazardValueHolder));
                Hazards newHazards = inUnit.ensureGoods().getGdsHazards();

                if (ArgoConfig.HAZARD_TRACKING.isOn(ContextHelper.getThreadUserContext())) {
                    Hazards.recordDetailedTracking(inUnit, oldHazards, newHazards, null, null);
                }
            } else {
                // A null hazards argument clears the unit's hazards, and no detailed tracking is
                // recorded in that case.
                inUnit.ensureGoods().setGoodsHazardVao(null); // detachHazards()
            }
        }
    }

    /**
     * Merge tran and Unit Hazards
     *
     * @param inUnit
     * @param inHazardItemValueHolder
     * @return
     */

    private static ValueHolder[] mergeWithUnitHazards(Unit inUnit, ValueHolder[] inHazardItemValueHolder) {
        // The passed array is updated in place and returned. An incoming item with no sequence
        // match gets a null gkey. When the unit has no hazard items, gkeys are left as they came.
        List<HazardItem> items = inUnit.ensureGoods().ensureGdsHazards().getHzrdItems();
        for (int i = 0; i < inHazardItemValueHolder.length; i++) {
            ValueObject vao = (ValueObject) inHazardItemValueHolder[i];
            Serializable seqNbr = (Serializable) vao.getFieldValue(InventoryField.HZRDI_SEQ);
            Long unitHazItemGkey = null;
            if (items != null && !items.isEmpty()) {
                for (HazardItem item : items) {
                    if (seqNbr != null && seqNbr.equals(item.getHzrdiSeq())) {
                        unitHazItemGkey = item.getHzrdiGkey();
                        break;
                    }
                }
                vao.setFieldValue(InventoryField.HZRDI_GKEY, unitHazItemGkey);
            }
        }
        return inHazardItemValueHolder;
    }

    /**
     * Attach cloned damages to Unit Equipment.
     *
     * @param inUnit
     * @param inEq
     * @param inTranDamages
     */
    public static void attachClonedDamagesToUnit(Unit inUnit, Equipment inEq, UnitEquipDamages inTranDamages) {
        cloneDamages(inUnit, inEq, inTranDamages);
    }

    /**
     * Merge tran damages with that of the Unit and attach them to UE.
     *
     * @param inUnit
     * @param inEq
     * @param inTranDamages
     */
    public static void cloneDamages(Unit inUnit, Equipment inEq, UnitEquipDamages inTranDamages) {
        ValueHolder[] eqDamageItems = mergeWithUnitEquipmentDamages(inUnit, inEq, inTranDamages);
        UnitEquipment ue = inUnit.getCurrentlyAttachedUe(inEq);
        if (ue != null) {
            if (eqDamageItems != null) {
                UnitEquipDamages eqDmg = new UnitEquipDamages();
                eqDmg.setDmgsDamageItemsVao(eqDamageItems);
                ue.attachDamages(eqDmg); // might need to detach in case of eqDamageItems is empty
            }
            // The damage codes are reset whenever the unit has this equipment attached, even when
            // no damages were attached above.
            DamageSparcsCodeManager.setSparcsDamageCodesFor(ue);
        }
    }

    /**
     * Method to merge incoming damages from events-to-payloads to equipment damages on unit.
     * For dmg items matching with existing item, we update inbound dmg item with matching gkey.
     * For new dmg, we create new dmg record as it is.
     *
     * @param inUnit
     * @param inEq
     * @param inTranDamages
     * @return
     */

    private static ValueHolder[] mergeWithUnitEquipmentDamages(Unit inUnit, Equipment inEq, UnitEquipDamages inTranDamages) {
        if (inTranDamages == null) {
            // With no transaction damages this returns an empty array, not null, so cloneDamages
            // still attaches an empty damages object.
            return new ValueHolder[0];
        }
        final UnitEquipment ue = inUnit.getCurrentlyAttachedUe(inEq);
        if (ue != null && ue.getUeDamages() != null && !ue.getUeDamages().getDmgsItems().isEmpty()) {
            // The result has one entry per transaction damage, in the same order, whether or not
            // it matched anything on the unit.
            ValueHolder[] damageItems = new ValueHolder[inTranDamages.getDmgsItems().size()];
            List<UnitEquipDamageItem> unitEquipDamageItems = ue.getUeDamages().getDmgsItems();
            List<UnitEquipDamageItem> tranEquipDamageItems = inTranDamages.cloneDamages().getDmgsItems();
            int i = 0;
            for (UnitEquipDamageItem item : tranEquipDamageItems) {
                final ValueObject vao = item.getValueObject(UnitField.UNIT_DAMAGE_EVENT_FIELDS);
                damageItems[i] = vao;
                i++;
                for (UnitEquipDamageItem unitEquipDamageItem : unitEquipDamageItems) {
                    if (ObjectUtils.equals(item.getDmgitemComponent(), unitEquipDamageItem.getDmgitemComponent()) &&
                            ObjectUtils.equals(item.getDmgitemType(), unitEquipDamageItem.getDmgitemType()) &&
                            ObjectUtils.equals(item.getDmgitemSeverity(), unitEquipDamageItem.getDmgitemSeverity())) {
                        Double diffInMinutes = DateUtil.differenceInMinutesMinusDaysAndHours(getDateTillMinutes(item.getDmgitemReported()),
                                getDateTillMinutes(unitEquipDamageItem.getDmgitemReported()), ContextHelper.getThreadUserTimezone());
                        // if difference in minutes is 0 and component, type and severity matches then we find matching damage
                        if (diffInMinutes == 0D) {
                            // The first matching unit item wins. Its gkey ties the incoming item
                            // to that stored item, while an unmatched item keeps the gkey it came
                            // with.
                            vao.setFieldValue(InventoryField.DMGITEM_GKEY, unitEquipDamageItem.getDmgitemGkey());
                            break;
                        }
                    }
                }
            }

            return damageItems;
        }
        // This path is taken when the unit has no attached equipment or no stored damages, so
        // there is nothing to match against and the items go through unchanged.
        return inTranDamages.cloneDamages().getDmgsDamageItemsVao();
    }

    private static Date getDateTillMinutes(Date inDate) {

        final Calendar cal = Calendar.getInstance();
        if (inDate == null) {
            cal.setTime(ArgoUtils.timeNow());
        } else {
            cal.setTime(inDate);
        }
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return DateUtil.getDSTSafeCalendarTime(cal);
    }

    /**
     * Converts XML File to String
     * @param inFilename
     * @return
     */

    @Nullable
    public static String convertXMLFileToString(String inFilename) {
        Document xmlDocument = XmlUtil.load(inFilename);
        // Returns null when the file cannot be loaded.
        if (xmlDocument == null) {
            return null;
        }
        XMLOutputter output = new XMLOutputter();
        return output.outputString(xmlDocument);
    }

    /**
     * copyFlexFieldsToTransaction
     * @param inUnit
     * @param inUfv
     * @param inTran
     */
    public static void copyFlexFieldsToTransaction(Unit inUnit, UnitFacilityVisit inUfv, TruckTransaction inTran) {
        if(inTran != null) {
            if(inUnit != null){
                // Existing transaction values are overwritten, even with nulls. All 15 unit
                // strings are copied, but only UFV strings 01 to 04 and dates 01 to 04.
                inTran.setTranUnitFlexString01(inUnit.getUnitFlexString01());
                inTran.setTranUnitFlexString02(inUnit.getUnitFlexString02());
                inTran.setTranUnitFlexString03(inUnit.getUnitFlexString03());
                inTran.setTranUnitFlexString04(inUnit.getUnitFlexString04());
                inTran.setTranUnitFlexString05(inUnit.getUnitFlexString05());
                inTran.setTranUnitFlexString06(inUnit.getUnitFlexString06());
                inTran.setTranUnitFlexString07(inUnit.getUnitFlexString07());
                inTran.setTranUnitFlexString08(inUnit.getUnitFlexString08());
                inTran.setTranUnitFlexString09(inUnit.getUnitFlexString09());
                inTran.setTranUnitFlexString10(inUnit.getUnitFlexString10());
                inTran.setTranUnitFlexString11(inUnit.getUnitFlexString11());
                inTran.setTranUnitFlexString12(inUnit.getUnitFlexString12());
                inTran.setTranUnitFlexString13(inUnit.getUnitFlexString13());
                inTran.setTranUnitFlexString14(inUnit.getUnitFlexString14());
                inTran.setTranUnitFlexString15(inUnit.getUnitFlexString15());
            }
            if(inUfv != null){
                inTran.setTranUfvFlexString01(inUfv.getUfvFlexString01());
                inTran.setTranUfvFlexString02(inUfv.getUfvFlexString02());
                inTran.setTranUfvFlexString03(inUfv.getUfvFlexString03());
                inTran.setTranUfvFlexString04(inUfv.getUfvFlexString04());
                inTran.setTranUfvFlexDate01(inUfv.getUfvFlexDate01());
                inTran.setTranUfvFlexDate02(inUfv.getUfvFlexDate02());
                inTran.setTranUfvFlexDate03(inUfv.getUfvFlexDate03());
                inTran.setTranUfvFlexDate04(inUfv.getUfvFlexDate04());
            }
        }

    }

    /**
     * copyFlexFieldsToTransactionIfNeeded
     * Copies Unit and UFV flex fields to the transaction where the transaction field is not set yet.
     * @param inUnit
     * @param inUfv
     * @param inTran
     */
    public static void copyFlexFieldsToTransactionIfNeeded(Unit inUnit, UnitFacilityVisit inUfv, IUnitBean inTran) {

        if(inTran != null) {
            if (inUnit != null) {
                // Only transaction fields that are still null are filled, so values already on the
                // transaction win. This covers UFV strings 01 to 10 and dates 01 to 04.
                if(inTran.getTranUnitFlexString01() == null){
                    inTran.setTranUnitFlexString01(inUnit.getUnitFlexString01());
                }
                if(inTran.getTranUnitFlexString02() == null){
                    inTran.setTranUnitFlexString02(inUnit.getUnitFlexString02());
                }
                if(inTran.getTranUnitFlexString03() == null){
                    inTran.setTranUnitFlexString03(inUnit.getUnitFlexString03());
                }
                if(inTran.getTranUnitFlexString04() == null){
                    inTran.setTranUnitFlexString04(inUnit.getUnitFlexString04());
                }
                if(inTran.getTranUnitFlexString05() == null){
                    inTran.setTranUnitFlexString05(inUnit.getUnitFlexString05());
                }
                if(inTran.getTranUnitFlexString06() == null){
                    inTran.setTranUnitFlexString06(inUnit.getUnitFlexString06());
                }
                if(inTran.getTranUnitFlexString07() == null){
                    inTran.setTranUnitFlexString07(inUnit.getUnitFlexString07());
                }
                if(inTran.getTranUnitFlexString08() == null){
                    inTran.setTranUnitFlexString08(inUnit.getUnitFlexString08());
                }
                if(inTran.getTranUnitFlexString09() == null){
                    inTran.setTranUnitFlexString09(inUnit.getUnitFlexString09());
                }
                if(inTran.getTranUnitFlexString10() == null){
                    inTran.setTranUnitFlexString10(inUnit.getUnitFlexString10());
                }
                if(inTran.getTranUnitFlexString11() == null){
                    inTran.setTranUnitFlexString11(inUnit.getUnitFlexString11());
                }
                if(inTran.getTranUnitFlexString12() == null){
                    inTran.setTranUnitFlexString12(inUnit.getUnitFlexString12());
                }
                if(inTran.getTranUnitFlexString13() == null){
                    inTran.setTranUnitFlexString13(inUnit.getUnitFlexString13());
                }
                if(inTran.getTranUnitFlexString14() == null){
                    inTran.setTranUnitFlexString14(inUnit.getUnitFlexString14());
                }
                if(inTran.getTranUnitFlexString15() == null){
                    inTran.setTranUnitFlexString15(inUnit.getUnitFlexString15());
                }
            }
            if(inUfv != null){
                if(inTran.getTranUfvFlexString01() == null){
                    inTran.setTranUfvFlexString01(inUfv.getUfvFlexString01());
                }
                if(inTran.getTranUfvFlexString02() == null){
                    inTran.setTranUfvFlexString02(inUfv.getUfvFlexString02());
                }
                if(inTran.getTranUfvFlexString03() == null){
                    inTran.setTranUfvFlexString03(inUfv.getUfvFlexString03());
                }
                if(inTran.getTranUfvFlexString04() == null){
                    inTran.setTranUfvFlexString04(inUfv.getUfvFlexString04());
                }
                if(inTran.getTranUfvFlexString05() == null){
                    inTran.setTranUfvFlexString05(inUfv.getUfvFlexString05());
                }
                if(inTran.getTranUfvFlexString06() == null){
                    inTran.setTranUfvFlexString06(inUfv.getUfvFlexString06());
                }
                if(inTran.getTranUfvFlexString07() == null){
                    inTran.setTranUfvFlexString07(inUfv.getUfvFlexString07());
                }
                if(inTran.getTranUfvFlexString08() == null){
                    inTran.setTranUfvFlexString08(inUfv.getUfvFlexString08());
                }
                if(inTran.getTranUfvFlexString09() == null){
                    inTran.setTranUfvFlexString09(inUfv.getUfvFlexString09());
                }
                if(inTran.getTranUfvFlexString10() == null){
                    inTran.setTranUfvFlexString10(inUfv.getUfvFlexString10());
                }
                if(inTran.getTranUfvFlexDate01() == null){
                    inTran.setTranUfvFlexDate01(inUfv.getUfvFlexDate01());
                }
                if(inTran.getTranUfvFlexDate02() == null){
                    inTran.setTranUfvFlexDate02(inUfv.getUfvFlexDate02());
                }
                if(inTran.getTranUfvFlexDate03() == null){
                    inTran.setTranUfvFlexDate03(inUfv.getUfvFlexDate03());
                }
                if(inTran.getTranUfvFlexDate04() == null){
                    inTran.setTranUfvFlexDate04(inUfv.getUfvFlexDate04());
                }
            }

        }

    }


    /**
     * copyFlexFieldsFromGateAppointmentToTransaction
     * @param inAppointment
     * @param inTransaction
     */
    public static void copyFlexFieldsFromGateAppointmentToTransaction(GateAppointment inAppointment, TruckTransaction inTransaction) {

        // Both arguments must be non-null. Fields are overwritten, and only UFV dates 01 and 02
        // are copied.
        inTransaction.setTranUnitFlexString01(inAppointment.getGapptUnitFlexString01());
        inTransaction.setTranUnitFlexString02(inAppointment.getGapptUnitFlexString02());
        inTransaction.setTranUnitFlexString03(inAppointment.getGapptUnitFlexString03());
        inTransaction.setTranUnitFlexString04(inAppointment.getGapptUnitFlexString04());
        inTransaction.setTranUnitFlexString05(inAppointment.getGapptUnitFlexString05());
        inTransaction.setTranUnitFlexString06(inAppointment.getGapptUnitFlexString06());
        inTransaction.setTranUnitFlexString07(inAppointment.getGapptUnitFlexString07());
        inTransaction.setTranUnitFlexString08(inAppointment.getGapptUnitFlexString08());
        inTransaction.setTranUnitFlexString09(inAppointment.getGapptUnitFlexString09());
        inTransaction.setTranUnitFlexString10(inAppointment.getGapptUnitFlexString10());
        inTransaction.setTranUnitFlexString11(inAppointment.getGapptUnitFlexString11());
        inTransaction.setTranUnitFlexString12(inAppointment.getGapptUnitFlexString12());
        inTransaction.setTranUnitFlexString13(inAppointment.getGapptUnitFlexString13());
        inTransaction.setTranUnitFlexString14(inAppointment.getGapptUnitFlexString14());
        inTransaction.setTranUnitFlexString15(inAppointment.getGapptUnitFlexString15());
        inTransaction.setTranUfvFlexString01(inAppointment.getGapptUfvFlexString01());
        inTransaction.setTranUfvFlexString02(inAppointment.getGapptUfvFlexString02());
        inTransaction.setTranUfvFlexString03(inAppointment.getGapptUfvFlexString03());
        inTransaction.setTranUfvFlexString04(inAppointment.getGapptUfvFlexString04());
        inTransaction.setTranUfvFlexString05(inAppointment.getGapptUfvFlexString05());
        inTransaction.setTranUfvFlexString06(inAppointment.getGapptUfvFlexString06());
        inTransaction.setTranUfvFlexString07(inAppointment.getGapptUfvFlexString07());
        inTransaction.setTranUfvFlexString08(inAppointment.getGapptUfvFlexString08());
        inTransaction.setTranUfvFlexString09(inAppointment.getGapptUfvFlexString09());
        inTransaction.setTranUfvFlexString10(inAppointment.getGapptUfvFlexString10());
        inTransaction.setTranUfvFlexDate01(inAppointment.getGapptUfvFlexDate01());
        inTransaction.setTranUfvFlexDate02(inAppointment.getGapptUfvFlexDate02());

    }
    /**
     * isPrefixInList
     * check if the equipment prefix in the valid prefixes list
     *
     * @param inPrefixes, ArrayList of valid prefixes
     * @param inEq,       Equipment
     * @return boolean true if found else false
     */
    public static boolean isPrefixInList(final List inPrefixes, final Equipment inEq) {
        final String prefixString;
        boolean isInList;
        Iterator it;
        EquipPrefix prefix;

        isInList = false;

        // A null or empty list gives false. When the list is not null, inEq must be non-null and
        // every element must be an EquipPrefix. The prefix must match exactly, case included.
        if (inPrefixes != null) {
            prefixString = inEq.getEqIdPrefix();
            for (it = inPrefixes.iterator(); it.hasNext(); ) {
                prefix = (EquipPrefix) it.next();
                if (prefix.getEqpfxPrefix().equals(prefixString)) {
                    isInList = true;
                    break;
                }
            }
        }
        return isInList;
    }

    /**
     * getSeverity
     * method to reduce repetition
     *
     * @param inOutDao
     * @return MessageLevel severity
     * @throws BizViolation
     *
     */
    public static MessageLevel getSeverity(final TransactionAndVisitHolder inOutDao) throws BizViolation {
        final String messageLevel = (String) inOutDao.get("messageLevel");
        return getSeverity(messageLevel);
    }

    /**
     * getSeverity
     * method to reduce repetition
     *
     * @param inTran
     * @return MessageLevel severity
     * @throws BizViolation
     */
    public static MessageLevel getSeverity(final IUnitBean inTran) throws BizViolation {
        final String messageLevel = (String) inTran.getBizTaskParm().get("messageLevel");
        return getSeverity(messageLevel);
    }

    /**
     * getSeverity
     * method to reduce repetition
     *
     * @param inMessageLevel
     * @return MessageLevel severity
     * @throws BizViolation
     */
    private static MessageLevel getSeverity(final String inMessageLevel) throws BizViolation {
        String messageLevel = inMessageLevel;
        MessageLevel severity;

        // A missing or empty level is treated as "error" and maps to SEVERE.
        if (!StringUtils.hasLength(messageLevel)) {
            messageLevel = "error";
        }

        if ("error".equalsIgnoreCase(messageLevel)) {
            severity = MessageLevel.SEVERE;
        } else if ("severe".equalsIgnoreCase(messageLevel)) {
            severity = MessageLevel.SEVERE;
        } else if ("warning".equalsIgnoreCase(messageLevel)) {
            severity = MessageLevel.WARNING;
        } else if ("info".equalsIgnoreCase(messageLevel)) {
            severity = MessageLevel.INFO;
        } else if (!StringUtils.hasLength(messageLevel)) {
            severity = MessageLevel.SEVERE;
        } else if ("NONE".equalsIgnoreCase(messageLevel)) {
            severity = null;
        } else if ("OK".equalsIgnoreCase(messageLevel)) {
            severity = null;
        } else {
            // Any other text is rejected with a violation that names the value.
            throw BizViolation.create(RoadPropertyKeys.GATE__UNKNOWN_MESSAGE_LEVEL, null, messageLevel);
        }
        return severity;
    }

    /**
     * getUserMessageKey
     * method to reduce repetition
     *
     * @param inOutDao
     * @return PropertyKey property key
     * @throws BizViolation
     *
     */
    public static PropertyKey getUserMessageKey(final TransactionAndVisitHolder inOutDao) throws BizViolation {
        final String userMessageNbrStr = (String) inOutDao.get("userMessageNbr");
        return getUserMessageKey(userMessageNbrStr);
    }

    /**
     * getUserMessageKey
     * method to reduce repetition
     *
     * @param inTran
     * @return PropertyKey property key
     * @throws BizViolation
     */
    public static PropertyKey getUserMessageKey(final IUnitBean inTran) throws BizViolation {
        final String userMessageNbrStr = (String) inTran.getBizTaskParm().get("userMessageNbr");
        return getUserMessageKey(userMessageNbrStr);
    }

    /**
     * getUserMessageKey
     * Return message key
     *
     * @param inUserMessageNbrStr
     * @return PropertyKey user message key
     * @throws BizViolation
     */
    private static PropertyKey getUserMessageKey(final String inUserMessageNbrStr) throws BizViolation {
        Integer userMessageNbr;

        String userMessageNbrStr = inUserMessageNbrStr;

        // A missing or empty number selects user message 1.
        if (!StringUtils.hasLength(userMessageNbrStr)) {
            userMessageNbrStr = "1";
        }

        try {
            userMessageNbr = Integer.valueOf(userMessageNbrStr);
            // Only the upper limit of MAX_USER_MESSAGES is checked. A non-numeric value, including
            // one with surrounding spaces, raises the same violation through the catch below.
            if (userMessageNbr > MAX_USER_MESSAGES) {
                throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_USER_MESSAGE_NBR, null, userMessageNbrStr,
                        String.valueOf(MAX_USER_MESSAGES));
            }
        } catch (NumberFormatException nfe) {
            throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_USER_MESSAGE_NBR, null, userMessageNbrStr,
                    String.valueOf(MAX_USER_MESSAGES));
        }
        // The key is built from the string as given, not from the parsed number. For example, "01"
        // yields gate.user_message_01, while "1" yields gate.user_message_1.
        return PropertyKeyFactory.valueOf("gate.user_message_" + userMessageNbrStr);
    }

    /**
     * getMessageTranslators
     *
     * @return Set of message localization
     */
    public static Set<MessageTranslator> getMessageTranslators() {
        final Set<MessageTranslator> translators = new LinkedHashSet<MessageTranslator>();
        final UserContext usrCtx = ContextHelper.getThreadUserContext();
        // A second context is built for the same user and scope. Its locale is used as the
        // default-locale fallback.
        final UserContext dfltCtx = UserContextUtils.createUserContext(usrCtx.getUserGkey(), usrCtx.getUserId(), usrCtx.getScopeCoordinate());
        translators.add(TranslationUtils.getTranslationContext(usrCtx).getMessageTranslator());
        //Make sure translator is there for the default locale
        if (!dfltCtx.getUserLocale().equals(usrCtx.getUserLocale())) {
            translators.add(TranslationUtils.getTranslationContext(dfltCtx).getMessageTranslator());
        }
        return translators;
    }

    /**
     * getMessageLocalizations
     * Return the message localization
     *
     * @param inMsg User message
     * @return Translated message for locale
     */
    public static Map<Locale, String> getMessageLocalizations(final UserMessage inMsg) {
        final Map<Locale, String> translatedMsgs = new LinkedHashMap<Locale, String>(); //Using linked to retain order.
        for (MessageTranslator translator : getMessageTranslators()) {
            translatedMsgs.put(translator.getLocale(), translator.getMessage(inMsg.getMessageKey(), inMsg.getParms()));
        }
        return translatedMsgs;
    }

    /**
     * getFirstErrorMessage
     * @param inMc
     * @return First error message
     */
    public static UserMessage getFirstErrorMessage(final MessageCollector inMc) {
        UserMessage msg = null;
        if (inMc.hasError()) {
            // This is the first SEVERE message in collector order. The result is null when the
            // collector reports no error.
            msg = (UserMessage) inMc.getMessages(MessageLevel.SEVERE).get(0);
        }
        return msg;
    }

    /**
     * Write dictionary value field only if it carries valuable data.
     * The inner logic checks on non null value.
     *
     * @param inChanges field changes object to apply the change for
     * @param inField   metafield ID to update
     * @param inValue   the value to set - may be null
     */
    public static void setIfNotNull(final FieldChanges inChanges, final MetafieldId inField, @Nullable final Serializable inValue) {
        // A null value never clears a field; the existing change is left as it is.
        if (inValue != null) {
            inChanges.setFieldChange(inField, inValue);
        }
    }

    /**
     * Read Long type field from value objects.
     *
     * @param inChanges
     * @param inField   the metafield ID to read
     * @return the new Long value, or null if the field has no change
     */
    @Nullable
    public static Long getFieldChangeLongValue(final FieldChanges inChanges, final MetafieldId inField) {
        // Null means either no change or a change whose new value is null. A value that is not a
        // Long raises ClassCastException.
        return inChanges.hasFieldChange(inField) ? (Long) inChanges.getFieldChange(inField).getNewValue() : null;
    }

    /**
     * Read String type field from value objects.
     *
     * @param inChanges
     * @param inField   the metafield ID to read
     * @return the new String value, or null if the field has no change
     */
    @Nullable
    public static String getFieldChangeStringValue(final FieldChanges inChanges, final MetafieldId inField) {
        return inChanges.hasFieldChange(inField) ? (String) inChanges.getFieldChange(inField).getNewValue() : null;
    }

    /**
     * Trim String fields.
     *
     * @param inChanges
     * @param inFieldId
     */
    public static void trimFieldChange(final FieldChanges inChanges, final MetafieldId inFieldId) {
        final FieldChange change = inChanges.getFieldChange(inFieldId);
        if (change != null) {
            final String value = (String) change.getNewValue();
            // A value that trims to nothing stays an empty string, not null.
            if (value != null) {
                inChanges.setFieldChange(inFieldId, value.trim());
            }
        }
    }

    /**
     * Check whether position on truck is specified. if so return.
     *
     * @param inPositionOnTruck truck position
     * @param inEqid
     * @param inIsSeqRequired   where sequence is required
     * @return position sequence number
     */
    public static int getPositionSeqNbr(final Integer inPositionOnTruck, final String inEqid, final boolean inIsSeqRequired) {
        int seqNbr;

        seqNbr = 0;
        // A missing position gives 0. A SEVERE message is added only when a sequence number is
        // required.
        if (inPositionOnTruck != null) {
            seqNbr = inPositionOnTruck;
        } else if (inIsSeqRequired) {
            getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__NO_POS_ON_TRUCK, null, new Object[]{inEqid});
        }

        return seqNbr;
    }

    /**
     * Find active Unit by equipment Id.
     *
     * @param inEqNbr to find the unit by
     * @return Unit found by custom finder
     */
    public static Unit findActiveUnitByEqNbr(final String inEqNbr) {
        Unit unit = null;
        final Equipment eq = Equipment.findEquipment(inEqNbr);
        if (eq != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            unit = uf.findActiveUnit(ContextHelper.getThreadComplex(), eq);
            // Both misses return null. They add different SEVERE messages, so a caller can tell
            // missing equipment apart from a missing unit.
            if (unit == null) {
                getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_NOT_FOUND_FOR_ID, null, new String[]{inEqNbr});
            }
        } else {
            getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EQUIPMENT_NOT_FOUND_FOR_ID, null, new String[]{inEqNbr});
        }
        return unit;
    }

    /**
     * Find the unit preadvised to the facility by equipment Id.
     *
     * @param inEqNbr container number to find the unit by
     * @return found unit
     */
    public static Unit findPreadvisedUnitByEqNbr(final String inEqNbr) {
        Unit unit = null;

        final Equipment eq = Equipment.findEquipment(inEqNbr);
        if (eq != null) {
            UnitFinder uf = (UnitFinder) Roastery.getBean("unitFinder");
            // The preadvised search is limited to the thread's facility, while
            // findActiveUnitByEqNbr searches the whole complex.
            UnitFacilityVisit ufv = uf.findPreadvisedUnit(ContextHelper.getThreadFacility(), eq);
            if (ufv != null) {
                unit = ufv.getUfvUnit();
            } else {
                getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNIT_NOT_FOUND_FOR_ID, null, new String[]{inEqNbr});
            }
        } else {
            getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__EQUIPMENT_NOT_FOUND_FOR_ID, null, new String[]{inEqNbr});
        }
        return unit;
    }

    /**
     * Find unit either by finding the preadvised unit or, for RI, the attached unit.
     *
     * @param inEq         container to find the unit with
     * @param inSubType transaction sub type; for RI the attached unit is looked up if no preadvised unit is found
     * @return best match unit
     */
    @Nullable
    public static Unit findPreadvisedUnitForTransactionType(final Equipment inEq, final TranSubTypeEnum inSubType) {
        Unit unit = null;

        if (inEq != null) {
            final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
            final UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), inEq);
            unit = ufv == null ? null : ufv.getUfvUnit();

            // The attached-unit fallback applies only to RI. A null equipment returns null and
            // adds no messages.
            if (unit == null && (TranSubTypeEnum.RI.equals(inSubType))) {
                unit = unitFinder.findAttachedUnit(ContextHelper.getThreadComplex(), inEq);
            }
        }
        return unit;
    }

    /**
     * Find the best matching unit for the transaction class.
     * For a dropoff:
     * 1. Find unit preadvised to the facility.
     * 2. Find active unit.
     * 3. Find unit advised to a vessel.
     * For a pickup, find the active unit.
     *
     * @param inTransactionClass dropoff, pickup or swap
     * @param inEq               to find the unit with
     * @return best match unit
     */
    public static Unit findBestMatchUnitForTransactionClass(final TransactionClassEnum inTransactionClass, final Equipment inEq) {
        Unit unit = null;

        if (inEq != null) {
            final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");

            // For a dropoff the order is preadvised to this facility, then active in the complex,
            // then the first unit advised to a vessel. A PICKUP uses only the active unit. Any
            // other class returns null.
            if (TransactionClassEnum.DROPOFF.equals(inTransactionClass)) {
                final UnitFacilityVisit ufv = unitFinder.findPreadvisedUnit(ContextHelper.getThreadFacility(), inEq);
                unit = ufv == null ? null : ufv.getUfvUnit();

                if (unit == null) {
                    unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), inEq);
                }

                if (unit == null) {
                    final List<Unit> vslPreadvisedUnits = unitFinder.findAdvisedUnits(ContextHelper.getThreadComplex(), inEq, new LocTypeEnum[] {LocTypeEnum.VESSEL});
                    if (!vslPreadvisedUnits.isEmpty()) {
                        unit = vslPreadvisedUnits.get(0);
                    }
                }
            } else if (TransactionClassEnum.PICKUP.equals(inTransactionClass)) {
                unit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), inEq);
            }
        }
        return unit;
    }

    /**
     * isBizTaskIncludedForTran
     * This method will ensure whether Truck transaction is completed and specifc biz task id deployed.
     *
     * @param inTran    Truck Transaction
     * @param inBizTask biz task id which needs to be check if included
     * @return true ,false.True, if successful transaction includes the specific biz task,otherwise false.
     */
    public static boolean isBizTaskIncludedForTran(final TruckTransaction inTran, final String inBizTask) {
        boolean isBizTaskIncluded;
        // A missing transaction, task id or truck visit gives false.
        if (inTran == null || inBizTask == null || inTran.getTranTruckVisit() == null) {
            isBizTaskIncluded = false;
        } else {
            final CachedGateConfiguration cachedGateConfig = inTran.getTranTruckVisit().getGateConfiguration();
            final Set<TruckTransactionStage> tranStages = inTran.getTranStages();

            for (TruckTransactionStage ttStage : tranStages) {
                String stage = ttStage.getTtstageId();

                CachedGateStageBaseConfiguration stageCfg = cachedGateConfig.getSubTypeStage(inTran.getTranSubType(), stage);

                // Only COMPLETE stages count, and only tasks configured at ON_SUBMIT timing for
                // that stage under the transaction's subtype.
                if (TranStageStatusEnum.COMPLETE.equals(ttStage.getTtstageStatus())) {
                    //Iterate through all "COMPLETED" stages in transaction
                    //Identify the stage config and iterate through all biz tasks at "onSubmit"
                    //if include is true then return true
                    if (stageCfg != null && stageCfg.containsTask(inBizTask, GateTaskTimingEnum.ON_SUBMIT)) {
                        isBizTaskIncluded = true;
                        return isBizTaskIncluded;
                    }
                }
            }
            isBizTaskIncluded = false;
        }

        return isBizTaskIncluded;
    }

    /**
     * getClonedHazardsFromUnitOrEqo
     * Get the cloned hazards from unit if it's passed , if not get the hazards from eqo -- If those unit or eqo are found , or returns null
     *
     * @param inCtrNbr    container Number
     * @param inEqoNbr    equipment order number
     * @param inLineId    line id
     * @param inSubType     transaction Sub Type
     * @return Hazard
     */
    @Nullable
    public static Hazards getClonedHazardsFromUnitOrEqo(final String inCtrNbr, final String inEqoNbr, final String inLineId, final TranSubTypeEnum inSubType) {
        Hazards hazards = null;
        Unit unit = null;
        if (inCtrNbr != null) {
            unit = findPreadvisedUnitForTransactionType(Container.findContainer(inCtrNbr), inSubType);
            // For DI and DM a missing preadvised unit falls back to the active unit. That lookup
            // adds SEVERE messages to the collector when the equipment or unit is not found.
            if(unit == null && (TranSubTypeEnum.DI.equals(inSubType) || TranSubTypeEnum.DM.equals(inSubType))){
                //If no preadvised unit is found for a delivery, find the active unit and get its haz.
                unit = findActiveUnitByEqNbr(inCtrNbr);
            }
        }
        // Once a unit is found the order is never consulted, even if the unit has no goods or no
        // hazards; the result is then null.
        if (unit != null) {
            hazards = unit.getGoods() != null ? unit.getGoods().getGdsHazards() : null;
        } else {
            final EquipmentOrder eqo = readEqOrder(inEqoNbr, inLineId);
            if (eqo != null) {
                final AbstractBooking abkg = AbstractBooking.resolveAbstractBookingFromEqo(eqo);
                hazards = abkg != null ? abkg.getEqoHazards() : null;
            }
        }
        return hazards != null ? hazards.cloneHazards() : null;
    }

    /**
     * readEqOrder
     * finds one and only one equipment order, returns null if none or more than 1 eqo is found
     *
     * @param inEqoNbr equipment order nbr, if any supplied
     * @param inLineId lineOp, could be null
     * @return found equiment order, or null
     */
    @Nullable
    private static EquipmentOrder readEqOrder(final String inEqoNbr, final String inLineId) {
        final OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean("ordersFinder");
        LineOperator line = null;

        if (StringUtils.hasLength(inLineId)) {
            line = LineOperator.findLineOperatorById(inLineId);
        }

        EquipmentOrder eqo = null;

        List<EquipmentOrder> eqos;
        // A line id that is empty or does not resolve to a line operator widens the search to all
        // orders with this number.
        if (line != null) {
            eqos = ordersFinder.findEquipmentOrderByNbrAndLine(inEqoNbr, line);
        } else {
            eqos = ordersFinder.findEquipmentOrderByNbr(inEqoNbr);
        }
        // Zero matches and more than one match both give null, so an order number shared by
        // several lines only resolves when a known line id narrows it to one.
        if (eqos.size() == 1) {
            eqo = eqos.get(0);
        }
        return eqo;
    }

    /**
     * getClonedHazardsFromUnitOrEqo
     * Get the cloned hazards from unit if it's passed , if not get the hazards from eqo -- If those unit or eqo are found , or returns null
     *
     * @param inUnit unit
     * @param inEqo eto / edo
     * @return Hazard
     */
    @Nullable
    public static Hazards getClonedHazardsFromUnitOrEqo(final Unit inUnit,final EquipmentOrder inEqo) {
        Hazards hazards = null;
        if (inUnit != null) {
            hazards = inUnit.getGoods() != null ? inUnit.getGoods().getGdsHazards() : null;
        } else if (inEqo != null) {
            final AbstractBooking abkg = AbstractBooking.resolveAbstractBookingFromEqo(inEqo);
            hazards = abkg != null ? abkg.getEqoHazards() : null;
        }
        return hazards != null ? hazards.cloneHazards() : null;
    }

    /**
     * callCustomCode
     * Logs a custom event and runs the task's custom Groovy code
     *
     * @param inDao        contains transaction, visit details etc
     * @param inCustomCode Custom code in String
     * @param inTaskId     Task ID
     */

    public static void callCustomCode(final TransactionAndVisitHolder inDao, final String inCustomCode, final String inTaskId){
        // Empty custom code does nothing at all, not even the custom event. With code present, the
        // event is logged before the code runs.
        if(StringUtils.hasLength(inCustomCode)){
            logCustomEvent(inTaskId, inDao.getTv());
            callCustomCode(inDao,inDao.getTran(),inCustomCode,inTaskId);
        }
    }
    /**
     * callCustomCode
     * Runs the task's custom Groovy code
     *
     * @param inUnitBean contains Tran and Visit
     * @param inCustomCode Custom code in String
     * @param inTaskId     Task ID
     */
    public static void callCustomCode(final IUnitBean inUnitBean, final String inCustomCode, final String inTaskId){
        // This overload runs the code with no holder and logs no custom event.
        if(StringUtils.hasLength(inCustomCode)){
            callCustomCode(null, inUnitBean, inCustomCode, inTaskId);
        }
    }

    /**
     * Runs the custom Groovy code; failures are logged and added to the message collector.
     *
     * @param inDao transaction and visit information
     * @param inUnitBean transaction wrapper for bizTaskParms for group task support
     * @param inCustomCode code to be executed
     * @param inTaskId taskId
     */
    public static void callCustomCode(final TransactionAndVisitHolder inDao, final IUnitBean inUnitBean, final String inCustomCode, final String inTaskId){
        try {
            // Use IGroovyRoadHandler class to read Groovy code in String and compile it
            final IGroovyRoadHandler groovyHandler = (IGroovyRoadHandler)Roastery.getBean("roadGroovyRoadHandler");
            final CodeTimer codeTimer = new CodeTimer(LOGGER, Level.WARN);
            codeTimer.enableDiagnostic("N4 Gate Groovy");
            groovyHandler.invoke(inCustomCode, inDao, inUnitBean);
            codeTimer.report("Groovy for Task " + inTaskId + " executed in ");
        } catch (RuntimeException e) {
            // Unwrap exception so a possible inner BizViolation can be logged as is.
            Throwable t = CarinaUtils.unwrap(e);
            LOGGER.error("Exception in gate task " + inTaskId + " custom code\n" + e.getMessage() + "\n" + ExceptionUtils.getStackTrace(e));

            // An unwrapped BizViolation or BizFailure keeps its own key and severity. Any other
            // error becomes GATE__GROOVY_ERROR_WHILE_EXECUTING_TASK with the task id, exception
            // class and message.
            if (t instanceof BizViolation) {
                getMessageCollector().appendMessage((BizViolation) t);
            } else if (t instanceof BizFailure) {
                getMessageCollector().appendMessage((BizFailure) t);
            } else {
                getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__GROOVY_ERROR_WHILE_EXECUTING_TASK, null,
                        new String[]{inTaskId, e.getClass().getName(), e.getMessage()});
            }
        }
    }

    /**
     * Log a custom event with for the specified task
     *
     * @param inTaskId  the task which calls the custom code
     * @param inTvdtls
     */
    private static void logCustomEvent(final String inTaskId, final TruckVisitDetails inTvdtls) {
        try {
            LOGGER.info("execute custom code for " + inTaskId);
            // The event is recorded only when the visit has a Cv. inTvdtls must be non-null here.
            if (inTvdtls.getCvdCv() != null) {
                ServicesManager serviceMgr = (ServicesManager) Roastery.getBean("servicesManager");
                EventType eventType = EventType.resolveIEventType(EventEnum.CUSTOM_TV);
                serviceMgr.recordEvent(eventType, inTaskId, null, null, inTvdtls);
            }
        } catch (BizViolation bve) {
            getMessageCollector().appendMessage(bve);
        }
    }

    /**
     * Record truck arrived at transaction lane.
     *
     * @param inTvdtls    related truckvisit details
     * @param inLanePosition lane position just arrived at
     */
    public static void recordTvLaneArrival(final TruckVisitDetails inTvdtls, final LocPosition inLanePosition) {
        recordTvEvent(EventEnum.TV_ITZ_LANE_ARRIVAL, inTvdtls, inLanePosition);
    }

    /**
     * RecordTvAreaDone
     * Record truck completing the yard transaction.
     *
     * @param inTvdtls    related truckvisit details
     * @param inLanePosition lane position departed
     */
    public static void recordTvAreaDone(final TruckVisitDetails inTvdtls, final LocPosition inLanePosition) {
        recordTvEvent(EventEnum.TV_ITZ_DONE, inTvdtls, inLanePosition);
    }

    /**
     * recordTvEvent
     * Record truck enter/exit yard areas.
     *
     * @param inEventEnum The event to record
     * @param inTvdtls    related truckvisit details
     * @param inLanePosition lane position departed
     */
    private static void recordTvEvent(final EventEnum inEventEnum, final TruckVisitDetails inTvdtls, final LocPosition inLanePosition) {
        try {
            if (inTvdtls != null && inTvdtls.getCvdCv() != null) {
                ServicesManager serviceMgr = (ServicesManager) Roastery.getBean("servicesManager");
                EventType eventType = EventType.resolveIEventType(inEventEnum);
                String notes = null;
                AbstractBin posBin = null;

                if (inLanePosition != null) {
                    notes = inLanePosition.toString();
                    posBin = inLanePosition.getPosBin();
                }

                boolean recordEvent = true;

                // A lane arrival is skipped when the most recent arrival event already points at
                // the same bin. A position without a bin is always recorded.
                if (inEventEnum.equals(EventEnum.TV_ITZ_LANE_ARRIVAL)) { //record only when lane arrival has changed
                    IEvent prevEvnt = serviceMgr.getMostRecentEvent(eventType, inTvdtls);

                    if (prevEvnt != null && posBin != null && posBin.getAbnGkey().equals(prevEvnt.getEvntRelatedEntityGkey())) {
                        recordEvent = false;
                    }
                }

                if (recordEvent) {
                    serviceMgr.recordEvent(eventType, notes, null, null, inTvdtls, null, null, posBin);
                }
            }
        } catch (BizViolation bve) {
            //Failing to record the event does not fail the transaction.
            LOGGER.debug(String.format("Recording of %s failed, reason: %s", inEventEnum, bve));
        }
    }

    /**
     * Creates a comma separated list of the specified string array elements.
     *
     * @param inStrings the
     * @return
     */
    public static String commaSeparated(String[] inStrings) {
        StringBuilder cs;
        cs = new StringBuilder();
        // Null elements appear as "null", and values are not escaped. For example, {"A","B"} gives
        // "A,B" and an empty array gives "".
        for (String str : inStrings) {
            if (cs.length() > 0) {
                cs.append(',');
            }
            cs.append(str);
        }
        return cs.toString();
    }

    /**
     * method to reduce redundant codes
     *
     * @param inTaskParm  IBizTaskParm
     * @param inParamName
     * @return Double
     */
    @Nullable
    public static Double getDoubleParam(final IBizTaskParm inTaskParm, final String inParamName) {
        Double doubleValue = null;
        try {
            // A missing parameter, a non-String value or unparseable text all give null, with no
            // message.
            doubleValue = Double.valueOf(((String) inTaskParm.get(inParamName)));
        } catch (Exception e) {
            //Ignore
        }
        return doubleValue;
    }

    /**
     * method to reduce repetition of code
     *
     * @param inTaskParm  IBizTaskParm
     * @param inParamName
     * @return Boolean
     */
    public static Boolean getBooleanParam(final IBizTaskParm inTaskParm, final String inParamName) {
        // This returns three states. Null means the parameter is missing or empty, and true
        // requires one of the exact spellings below. "Yes" or "True" give false.
        String value = (String) inTaskParm.get(inParamName);
        Boolean bool;
        List<String> trueValues = new ArrayList<String>();
        trueValues.add("Y");
        trueValues.add("y");
        trueValues.add("yes");
        trueValues.add("YES");
        trueValues.add("true");
        trueValues.add("TRUE");
        if (!StringUtils.hasLength(value)) {
            bool = null;
        } else {
            bool = trueValues.contains(value);
        }

        return bool;

    }

    /**
     * method to return assignment scheme param value for Assign Equipment Task
     *
     * @param inTaskParm  IBizTaskParm
     * @return assign scheme value
     */
    public static String getAssignmentSchemeParamValue(final IBizTaskParm inTaskParm) throws BizViolation {
        String value = (String) inTaskParm.get("assignmentScheme");
        // An unset scheme defaults to AssignAll. Only AssignNext and AssignAll are accepted, and
        // the comparison is case-sensitive.
        if (value == null || value.isEmpty()) {
            value = "AssignAll";
        }
        if (!(value.equals("AssignNext") ||
                value.equals("AssignAll"))) {
            throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, value, "getAssignmentSchemeParamValue", "AssignNext,AssignAll");
        }
        return value;
    }

    /**
     * method to return executeIf param value for Generic Dispatch and Generic Dispatch Lane Task
     *
     * @param inTaskParm  IBizTaskParm
     * @return execute if value
     */
    public static String getExecuteIfParamValue(final IBizTaskParm inTaskParm) throws BizViolation {
        String value = (String) inTaskParm.get("executeIf");
        // An unset value defaults to Always. Only Always and IsLastBeforeYard are accepted, and
        // the comparison is case-sensitive.
        if (value == null || value.isEmpty()) {
            value = "Always";
        }
        if (!(value.equals("IsLastBeforeYard") ||
                value.equals("Always"))) {
            throw BizViolation.create(RoadPropertyKeys.GATE__TASK_INVALID_PARAMETER, null, value, "getExecuteIfParamValue", "Always,IsLastBeforeYard");
        }
        return value;
    }

    /**
     * Flushes the session and runs an empty persistence callback.
     */
    public static void commit() {
        // The current session's pending changes are flushed before the template is invoked.
        Roastery.getHibernateApi().flush();
        CarinaPersistenceCallback cb = new CarinaPersistenceCallback() {
            protected void doInTransaction() {
            }
        };
        PersistenceTemplate pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
        pt.invoke(cb);

    }

    /**
     * getPropertyMap
     * Given an entity type name, this method retrieves all property-Type pairs.
     *
     * @param inEntityName
     * @return Map < String, Type >
     */
    public static Map<String, Type> getPropertyMap(final String inEntityName) {
        Map<String, Type> propertyMap = new HashMap<String, Type>();
        ClassMetadata metadata = HiberCache.getClassMetadata(inEntityName);
        String[] propertyIds = metadata.getPropertyNames();
        Type[] types = metadata.getPropertyTypes();

        // The names and types from Hibernate ClassMetadata are parallel arrays, so entry i of one
        // matches entry i of the other. The identifier property is not among them.
        for (int i = 0; i < propertyIds.length; i++) {
            propertyMap.put(propertyIds[i], types[i]);
        }

        return propertyMap;
    }

    /**
     * Translate the transaction cargo lot value holders to a Map
     * The format of "loadList" is Map<lotGkey, moveQuantity>
     *
     * @param inTranCargoLotsVao
     * @return Map<inLotGkey, moveQuantity>
     */
    @Nullable
    public static Map<Long, Double> parseTranCargoLotsLoad(final ValueHolder[] inTranCargoLotsVao) {
        // A null or empty input returns null. Input whose entries are all skipped returns an empty
        // map.
        if (inTranCargoLotsVao == null || inTranCargoLotsVao.length < 1) {
            return null;
        } else {
            Map<Long, Double> loadList = new HashMap<Long, Double>();
            Long lotGkey;
            Double moveQuantity;
            for (int i = 0; i < inTranCargoLotsVao.length; i++) {
                lotGkey = (Long) (inTranCargoLotsVao[i]
                        .getFieldValue(InventoryCargoField.LOT_GKEY));
                moveQuantity = (Double) (inTranCargoLotsVao[i]
                        .getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
                // Entries missing a lot gkey or a quantity are skipped. A repeated lot gkey keeps
                // the last quantity. For example, lot 7 listed with 2.0 and then 5.0 maps to 5.0.
                if (lotGkey != null && moveQuantity != null) {
                    loadList.put(lotGkey, moveQuantity);
                }
            }

            return loadList;
        }
    }

    /**
     * Translate the transaction cargo lot value holders to a Map
     * The format of "unLoadList" is Map<lotGkey, Map<yardPosition, moveQuantity>>
     *
     * @param inTranCargoLotsVao
     * @return
     */
    @Nullable
    public static Map<Long, Map<String, Double>> parseTranCargoLotsUnload(final ValueHolder[] inTranCargoLotsVao) {
        if (inTranCargoLotsVao == null || inTranCargoLotsVao.length < 1) {
            return null;
        } else {
            Map<Long, Map<String, Double>> unLoadList = new HashMap<Long, Map<String, Double>>();
            Map<String, Double> yardMoveList;
            Long lotGkey;
            ValueHolder[] yardMoveVao;
            String yardPos;
            Double moveQuantity;
            for (int i = 0; i < inTranCargoLotsVao.length; i++) {
                lotGkey = (Long) (inTranCargoLotsVao[i]
                        .getFieldValue(InventoryCargoField.LOT_GKEY));
                yardMoveVao = (ValueHolder[]) (inTranCargoLotsVao[i]
                        .getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_VAO));
                if (lotGkey != null && yardMoveVao != null && yardMoveVao.length > 0) {
                    yardMoveList = new HashMap<String, Double>();
                    for (int j = 0; j < yardMoveVao.length; j++) {
                        yardPos = (String) (yardMoveVao[j]
                                .getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_POSITION));
                        moveQuantity = (Double) (yardMoveVao[j]
                                .getFieldValue(RoadBizMetafield.T_TRAN_CARGO_LOTS_MOVE_QTY));
                        if (yardPos != null && moveQuantity != null) {
                            yardMoveList.put(yardPos, moveQuantity);
                        }
                    }
                    // A lot with no usable position and quantity pair is left out. A repeated lot
                    // replaces that lot's whole position map, and a repeated position keeps the
                    // last quantity.
                    if (!yardMoveList.isEmpty()) {
                        unLoadList.put(lotGkey, yardMoveList);
                    }
                }
            }

            return unLoadList;
        }
    }

    /**
     * Help Method to enumerate primary keys from db query.
     *
     * @param inEntities DB query results (typically from session executeEntityQuery)
     * @return string with comma separated primary keys
     */
    public static String getPrimaryKeysCommaSeparated(final Collection<ReferenceEntity> inEntities) {
        int i = 0;
        StringBuilder matches = new StringBuilder("");
        // Keys are separated by ", ". Each entity contributes its natural key. For example, two
        // entities give "K1, K2".
        for (ReferenceEntity entity : inEntities) {
            if (i > 0) {
                matches.append(',').append(' ');
            }
            matches.append(entity.getNaturalKey());
            i++;
        }
        return matches.toString();
    }

    /**
     * Resolve TranSubType from truck specified TranSubType.
     * Also reset TranClass if it's "Unspecified" type.
     *
     * @param inTruckerTranSubTypeId truck specified TranSubType
     * @param inCtrNbr
     * @param inOutTranClass reset TranClass if it's need to be.
     * @return TranSubType
     */
    @Nullable
    public static TranSubTypeEnum resolveSubType(final String inTruckerTranSubTypeId, final String inCtrNbr, final TransactionClassEnum[] inOutTranClass) {

        TranSubTypeEnum subType;
        subType = null;
        boolean isUnspecifiedFull = false;
        boolean isUnspecifiedEmpty = false;

        // inOutTranClass is an out parameter. Element 0 is written only when a subtype id is
        // given, so the array needs at least one slot.
        if (inTruckerTranSubTypeId != null) {
            if (RoadConfig.TRANSACTION_TYPE_INTERPRETATION.isSetTo("GENERAL", ContextHelper.getThreadUserContext())) {
                //truck specified TranSubType could be general, need to be resolved to correct TransSubType
                if ("DOF".equals(inTruckerTranSubTypeId)) {
                    isUnspecifiedFull = true;
                    isUnspecifiedEmpty = false;
                    inOutTranClass[0] = TransactionClassEnum.DROPOFF;
                } else if (TruckerFriendlyTranSubTypeEnum.DOM.getKey().equals(inTruckerTranSubTypeId)) {
                    //empty TranSubType include load and buffer, need be resolved to correct Tran Sub Type
                    isUnspecifiedFull = false;
                    isUnspecifiedEmpty = true;
                    inOutTranClass[0] = TransactionClassEnum.DROPOFF;
                } else if (TruckerFriendlyTranSubTypeEnum.DOB.getKey().equals(inTruckerTranSubTypeId)) {
                    //empty TranSubType include load and buffer, need be resolved to correct Tran Sub Type
                    isUnspecifiedFull = false;
                    isUnspecifiedEmpty = true;
                    inOutTranClass[0] = TransactionClassEnum.DROPOFF;
                } else if ("PUF".equals(inTruckerTranSubTypeId)) {
                    isUnspecifiedFull = true;
                    isUnspecifiedEmpty = false;
                    inOutTranClass[0] = TransactionClassEnum.PICKUP;
                } else if (TruckerFriendlyTranSubTypeEnum.PUM.getKey().equals(inTruckerTranSubTypeId)) {
                    //empty TranSubType include load and buffer, need be resolved to correct Tran Sub Type
                    isUnspecifiedFull = false;
                    isUnspecifiedEmpty = true;
                    inOutTranClass[0] = TransactionClassEnum.PICKUP;
                } else if (TruckerFriendlyTranSubTypeEnum.PUB.getKey().equals(inTruckerTranSubTypeId)) {
                    //empty TranSubType include load and buffer, need be resolved to correct Tran Sub Type
                    isUnspecifiedFull = false;
                    isUnspecifiedEmpty = true;
                    inOutTranClass[0] = TransactionClassEnum.PICKUP;
                } else { //some other subtype, e.g. RE, DE, etc.
                    subType = TransactionTypeUtil.getTranSubTypeEnum(inTruckerTranSubTypeId);
                    inOutTranClass[0] = TransactionTypeUtil.getTransactionClass(subType);
                }
            } else { //SPECIFIC mode
                ITransactionType transactionType = TransactionTypeUtil.getTransactionType(inTruckerTranSubTypeId, true);
                subType = TransactionTypeUtil.getTranSubTypeEnum(transactionType);
                inOutTranClass[0] = TransactionTypeUtil.getTransactionClass(subType);
            }
        }

        // A full request with no container number, or with no matching unit, resolves to null. An
        // empty request falls back to the subtype named by the trucker's id.
        if (isUnspecifiedFull || isUnspecifiedEmpty) {
            if (StringUtils.hasLength(inCtrNbr)) {
                final Unit unit = findBestMatchUnitForTransactionClass(inOutTranClass[0], Container.findContainer(inCtrNbr));

                if (unit != null) { //try to determine TranSubType from unit state
                    subType = resolveTransactionTypeFromExistingUnit(inCtrNbr, unit, isUnspecifiedEmpty, inOutTranClass[0], inTruckerTranSubTypeId);
                } else if (isUnspecifiedEmpty) {
                    subType = TransactionTypeUtil.getTranSubTypeEnum(inTruckerTranSubTypeId); //e.g. D/M because there is no preadvised
                }
            } else if (isUnspecifiedEmpty) {
                subType = TransactionTypeUtil.getTranSubTypeEnum(inTruckerTranSubTypeId);
            }
        }

        return subType;
    }

    /**
     * Resolve TranSubType based on current and planned unit category.
     *
     * @param inCtrNbr
     * @param inUnit
     * @param inIsEmpty
     * @param inTransactionClass
     * @param inRequestedTransactionTypeId TrantranSubType requested. DOM or PUM (General logic) or something else
     * @return resolved transaction subtype
     */
    @Nullable
    public static TranSubTypeEnum resolveTransactionTypeFromExistingUnit(final String inCtrNbr, final Unit inUnit, final boolean inIsEmpty, final TransactionClassEnum inTransactionClass, final String inRequestedTransactionTypeId) {
        TranSubTypeEnum subType;
        subType = null;

        // A transship unit counts as import unless an empty is requested for a unit that is not
        // MTY. For example, a TRANSSHIP unit with freight kind FCL and a request of DOM skips both
        // category branches and takes the requested subtype.
        if (UnitCategoryEnum.IMPORT.equals(inUnit.getUnitCategory())
                || //Tranship is handled as Import unless an empty is requested for a non-empty unit.
                (UnitCategoryEnum.TRANSSHIP.equals(inUnit.getUnitCategory())
                        && !(inIsEmpty && !FreightKindEnum.MTY.equals(inUnit.getUnitFreightKind())))) {
            // A transaction class other than DROPOFF or PICKUP leaves the subtype null here, and
            // no message is added.
            if (TransactionClassEnum.DROPOFF.equals(inTransactionClass)) {
                subType = TranSubTypeEnum.RI;
            } else if (TransactionClassEnum.PICKUP.equals(inTransactionClass)) {
                if (FreightKindEnum.BBK.equals(inUnit.getUnitFreightKind())) {
                    subType = TranSubTypeEnum.DB;
                } else {
                    subType = TranSubTypeEnum.DI;
                }
            }
        } else if (UnitCategoryEnum.EXPORT.equals(inUnit.getUnitCategory()) && (!inIsEmpty || FreightKindEnum.MTY.equals(inUnit.getUnitFreightKind()))) {
            if (TransactionClassEnum.DROPOFF.equals(inTransactionClass)) {
                if (FreightKindEnum.BBK.equals(inUnit.getUnitFreightKind())) {
                    subType = TranSubTypeEnum.RB;
                } else {
                    subType = TranSubTypeEnum.RE;
                }
            } else if (TransactionClassEnum.PICKUP.equals(inTransactionClass)) {
                subType = TranSubTypeEnum.DE;
            }
        } else if (inIsEmpty) { //unit category doesn't decide it, subtype may be RM/DM
            //truck specified TranSubType could include the load and buffer empty, need to resolve if it's the buffer
            subType = TransactionTypeUtil.getTranSubTypeEnum(inRequestedTransactionTypeId);
        } else {
            TransactionParms.getBoundParms().getMessageCollector().appendMessage(MessageLevel.SEVERE, RoadPropertyKeys.GATE__UNABLE_TO_DETERMINE_TRANSACTION_TYPE_FOR_CTR_CATEGORY,
                    null, new String[]{inCtrNbr, inUnit.getUnitCategory().getKey()});
        }

        return subType;
    }

    /**
     * Get TranSubType for equipment order
     *
     * @param inOrderType
     * @param inTranClass
     * @param inIsEmpty
     * @return transaction type
     */
    public static TranSubTypeEnum getTranSubTypeForOrderType(EquipmentOrderSubTypeEnum inOrderType, TransactionClassEnum inTranClass, boolean inIsEmpty) {
        TranSubTypeEnum subType = null;

        // BOOK and RAIL orders give RE for a dropoff, and DM or DE for a pickup depending on
        // inIsEmpty. ERO only maps a dropoff and EDO only maps a pickup. Any other pairing gives
        // null.
        if ((EquipmentOrderSubTypeEnum.BOOK.equals(inOrderType)) || (EquipmentOrderSubTypeEnum.RAIL.equals(inOrderType))) {
            if (TransactionClassEnum.DROPOFF.equals(inTranClass)) {
                subType = TranSubTypeEnum.RE;
            } else if (TransactionClassEnum.PICKUP.equals(inTranClass)) {
                if (inIsEmpty) {
                    subType = TranSubTypeEnum.DM;
                } else {
                    subType = TranSubTypeEnum.DE;
                }
            }
        }
        if ((EquipmentOrderSubTypeEnum.ERO.equals(inOrderType)) && (TransactionClassEnum.DROPOFF.equals(inTranClass))) {
            subType = TranSubTypeEnum.RM;
        }
        if ((EquipmentOrderSubTypeEnum.EDO.equals(inOrderType)) && (TransactionClassEnum.PICKUP.equals(inTranClass))) {
            subType = TranSubTypeEnum.DM;
        }
        return subType;
    }

    /**
     * method to remove synthetic fields from field changes before workflow payload gets processed
     *
     * @param inFieldChanges FieldChanges
     */
    public static void removeSyntheticFields(final FieldChanges inFieldChanges) {
        // Matching ids are collected first and removed in a second loop, so getFieldIds is not
        // changed while it is being iterated.
        List<MetafieldId> syntheticFieldList = new ArrayList<MetafieldId>();

        MetafieldDictionary mfd = (MetafieldDictionary) Roastery.getMetafieldDictionary();
        if (inFieldChanges != null && inFieldChanges.getFieldChangeCount() > 0) {
            Metafield metafield;
            for (MetafieldId metafieldId : inFieldChanges.getFieldIds()) {
                metafield = mfd.findMetafield(metafieldId);
                // Every field id in the changes must be known to the metafield dictionary, because
                // the result of findMetafield is used without a null check.
                if (metafield.isSyntheticField()) {
                    syntheticFieldList.add(metafieldId);
                }
            }
        }
        if (!syntheticFieldList.isEmpty() && inFieldChanges != null) {
            for (MetafieldId metafieldId : syntheticFieldList) {
                inFieldChanges.removeFieldChange(metafieldId);
            }

        }
    }

    /**
     * Checks whether the line and trucking company may use the equipment; a violation is added to the message collector.
     *
     * @param inLine to make it specific to a particular line. Some may reject it, others may not
     * @param inTrkc which trucking company
     * @param inEquipment for which equipment
     */
    public static void rejectCannotBeUsedByLine(final ScopedBizUnit inLine, final TruckingCompany inTrkc, final Equipment inEquipment) {
        if ((inLine != null) && (inEquipment != null)) {
            PoolManager poolMgr = (PoolManager) Roastery.getBean("poolManager");
            try {
                // The trucking company may be null. A refusal is added to the collector, not
                // thrown. Nothing is checked when the line or the equipment is missing.
                poolMgr.eqUseAllowed(ContextHelper.getThreadComplex(), inLine, inTrkc, inEquipment);
            } catch (BizViolation bizViolation) {
                getMessageCollector().appendMessage(bizViolation);
            }
        }
    }

    /**
     * findExtension
     * Finds the enabled extension with the specified name and type in the passed user context.
     *
     * @param inContext UserContext This is especially important when calling complex extensions
     * @param inExtId String
     * @param inExtType IExtensionTypeId
     * @return IExtension object
     */
    public static IExtension findExtension(final UserContext inContext, final String inExtId, final IExtensionTypeId inExtType) {
        // The query runs under the passed user context, not the thread's context.
        PersistenceTemplatePropagationRequired<IExtension> template = new PersistenceTemplatePropagationRequired<IExtension>(inContext);
        template.invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                DomainQuery dq = QueryUtils.createDomainQuery("Extension")
                        .addDqPredicate(
                                ScopedQueryUtils.getEntityPredicateForEffectiveScope(
                                        inContext.getScopeCoordinate(),
                                        ExtensionField.EXT_SCOPE_LEVEL,
                                        ExtensionField.EXT_SCOPE_GKEY))
                        .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_NAME, inExtId))
                        .addDqPredicate(

                                PredicateFactoryBase.conjunction()
                                        .add(PredicateFactory.eq(ExtensionField.EXT_TYPE, inExtType.getTypeId())))
                        .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_ENABLED, true));
                // Scoping is turned off because scope is already limited by the predicate built
                // from inContext's scope coordinate. That way the lookup follows the passed
                // context, not the thread's.
                dq.setScopingEnabled(false);
                Extension extension = (Extension) HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
                if (extension != null) {
                    setResult(extension);
                }
            }
        });
        // Returns null when no enabled extension of this name and type is visible in the given
        // scope.
        return template.hasResult() ? template.getResult() : null;
    }

    /**
     * Declared last. Static methods use it only when called, which is after class initialization.
     */
    private static final Logger LOGGER = Logger.getLogger(RoadBizUtil.class);
}
