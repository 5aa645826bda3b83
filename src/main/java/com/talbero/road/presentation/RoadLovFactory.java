/*
 * Turns a requested LovKey into a Lov for the road module's pick lists. fetchLov compares the key
 * against the static keys in two if/else chains. Most branches build a DomainQuery, sometimes
 * taking a parent gkey, parameters or context keys from the request, and wrap it in a query-backed
 * Lov. A few branches build a fixed list in memory instead. Two inner Lov subclasses rework query
 * results, and private helpers build the trucking-company query and the authorization predicates
 * that the bonded-trucking branch uses. The door-direction list is the only result kept on the
 * factory instance and handed back on later calls.
 */
package com.talbero.road.presentation;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.DocTypeUsageEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.ServiceOrderStatusEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.presentation.BlBondedTruckingCompanyLovKey;
import com.talbero.cargo.InventoryCargoField;
import com.talbero.carina.database.ulc.server.application.controller.DbaTableVariform;
import com.talbero.framework.SimpleSavedQueryField;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.Conjunction;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.LovSearchCriteria;
import com.talbero.framework.presentation.lovs.LovUtils;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.lovs.Style;
import com.talbero.framework.presentation.lovs.factory.ParentDependentLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.presentation.lovs.list.AtomizedEnumSubsetLov;
import com.talbero.framework.presentation.lovs.list.BasicLov;
import com.talbero.framework.presentation.lovs.list.DomainQueryLov;
import com.talbero.framework.presentation.lovs.list.MetafieldLongNameLov;
import com.talbero.framework.presentation.lovs.list.ObsoleteFilteredDomainQueryLov;
import com.talbero.framework.presentation.lovs.list.QueryLovUtils;
import com.talbero.framework.presentation.lovs.value.LocalizedLovValue;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.orders.BookingField;
import com.talbero.orders.OrdersField;
import com.talbero.orders.ServiceOrderField;
import com.talbero.road.RoadDeprecatedField;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.api.RoadCompoundField;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.spatial.BinField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;

/**
 * LOV factory for the road module.
 */
@SuppressWarnings({"JavaDoc", "unchecked", "rawtypes"})
public class RoadLovFactory implements LovFactory {
  // Every key below is built with LovKeyFactory.valueOf, and fetchLov matches an incoming key to
  // its branch by equality with these constants. The entry and exit lane keys also need a
  // ParentDependentLovKey that carries the gate gkey. The entry-or-exit and exchange lane keys
  // take no parent.
  private static final LovKey ENTRY_LANE_ID = LovKeyFactory.valueOf("entryLaneId");
  private static final LovKey EXIT_LANE_ID = LovKeyFactory.valueOf("exitLaneId");
  private static final LovKey ENTRY_OR_EXIT_LANE_ID = LovKeyFactory.valueOf("entryOrExitLaneId");
  private static final LovKey EXCHANGE_LANE_ID = LovKeyFactory.valueOf("exchangeLaneId");
  // The driver-company branch reads its parent gkey as the driver's gkey, not as a company's gkey.
  private static final LovKey TRUCK_DRIVER_COMPANIES = LovKeyFactory.valueOf("roadLov.truckDriverCompany");
  private static final LovKey CONSOLE_ID = LovKeyFactory.valueOf("roadLov.consoleID");
  private static final LovKey DOCTYPE_ID = LovKeyFactory.valueOf("roadLov.doctypeID");
  private static final LovKey DOCTYPE_ID_TROUBLE = LovKeyFactory.valueOf("roadLov.doctypeIDTrouble");
  // PRINTER_ID and PRINTERS run the same Printer query. PRINTER_ID returns a plain DomainQueryLov,
  // while PRINTERS also passes the key's filter through ObsoleteFilteredDomainQueryLov.
  private static final LovKey PRINTER_ID = LovKeyFactory.valueOf("roadLov.printerID");
  private static final LovKey CTR_OWNERS = LovKeyFactory.valueOf("roadLov.ctrOwners");
  private static final LovKey CTR_OPERATORS = LovKeyFactory.valueOf("roadLov.ctrOperators");
  private static final LovKey LINE_OPERATOR = LovKeyFactory.valueOf("roadLov.lineOperator");
  // The four equipment-type keys all return a RoadDomainQueryLov with unique set, so each value's
  // key is replaced by its label.
  private static final LovKey EQ_TYPES = LovKeyFactory.valueOf("roadLov.eqTypes");
  private static final LovKey CHS_TYPES = LovKeyFactory.valueOf("roadLov.chsTypes");
  private static final LovKey CTR_TYPES = LovKeyFactory.valueOf("roadLov.ctrTypes");
  private static final LovKey CTR_ACC_TYPE_ID = LovKeyFactory.valueOf("roadLov.CtrAccTypeID");
  private static final LovKey ENTITY_SET = LovKeyFactory.valueOf("entySet");
  private static final LovKey EQ_ORDERS = LovKeyFactory.valueOf("eqOrders");
  private static final LovKey BL_NBRS = LovKeyFactory.valueOf("blNbrs");
  private static final LovKey DO_NBRS = LovKeyFactory.valueOf("doNbrs");
  private static final LovKey EQ_DELIVERY_ORDERS = LovKeyFactory.valueOf("eqDlvOrders");
  private static final LovKey CHS_DELIVERY_ORDERS = LovKeyFactory.valueOf("chsDlvOrders");
  private static final LovKey EQO_BOOKING = LovKeyFactory.valueOf("eqoBooking");
  private static final LovKey COMMODITY = LovKeyFactory.valueOf("roadLov.commodity");

  // HW_CONSOLE_ID lists the same active consoles as CONSOLE_ID but orders them by HW_ID rather
  // than by the external console id. PRINTER_QUEUE_NAME lists print services instead of running a
  // query.
  private static final LovKey PRINTERS = LovKeyFactory.valueOf("roadLov.printers");
  private static final LovKey HW_CONSOLE_ID = LovKeyFactory.valueOf("roadLov.hwConsoleID");
  private static final LovKey PRINTER_QUEUE_NAME = LovKeyFactory.valueOf("roadLov.printerQueueName");

  // These public keys also appear in the second if-chain, so they are still matched when the first
  // chain falls through.
  public static final LovKey EMPTY_LOV = LovKeyFactory.valueOf("roadLov.emptyLov");
  public static final LovKey ACTIVE_TVS = LovKeyFactory.valueOf("roadLov.activeTvsLov");
  public static final LovKey ACTIVE_TVS_WITHOUT_BAT_NBR = LovKeyFactory.valueOf("roadLov.activeTvsWithoutBATLov");
  private static final LovKey DRIVER_ID = LovKeyFactory.valueOf("roadLov.driverID");
  private static final LovKey DRIVER_CARD_ID = LovKeyFactory.valueOf("roadLov.driverCardId");
  private static final LovKey VESSEL_VISITS = LovKeyFactory.valueOf("roadLov.vesselVisit");
  private static final LovKey DOOR_DIRECTION = LovKeyFactory.valueOf("roadLov.doorDirection");
  private static final LovKey GATE_CONFIGURATION = LovKeyFactory.valueOf("roadLov.gateConfiguration");
  private static final LovKey CANCEL_REASON_CODE = LovKeyFactory.valueOf("roadLov.cancelReasonCode");
  private static final LovKey APPOINTMENT_FILTER = LovKeyFactory.valueOf("roadLov.AppointmentFilters");
  private static final LovKey ORDER_NBR = LovKeyFactory.valueOf("roadLov.orderNbr");

  private static final LovKey CARGO_LOTS_FILTER = LovKeyFactory.valueOf("roadLov.CargoLotsFilters");
  private static final LovKey CHASSIS_PROFILES = LovKeyFactory.valueOf("roadLov.ChassisProfiles");
  private static final LovKey TRUCK_ACTIONS = LovKeyFactory.valueOf("roadLov.truckActions");
  public static final LovKey TRUCK_COMPANIES = LovKeyFactory.valueOf("roadLov.truckingCompany");
  public static final LovKey TRUCK_COMPANIES_TRUCK = LovKeyFactory.valueOf("roadLov.truckingCompanyTruck");
  private static final LovKey GATE_ID = LovKeyFactory.valueOf("roadLov.gate");
  public static final LovKey TV_TYPE = LovKeyFactory.valueOf("roadLov.tvType");
  public static final LovKey GATE_STAGE_TYPES = LovKeyFactory.valueOf("roadLov.gateStageTypes");

  private static final String UNIT_CATEGORY = "unit";
  public static final LovKey SHAND_ID = LovKeyFactory.valueOf("roadLov.shandId");
  // The constant holds a null gate id. The GATE_CONSOLE branch answers only a key that both equals
  // this constant and is itself a GateConsoleLovKey, and it reads the gate id from that key.
  public static final LovKey GATE_CONSOLE = new GateConsoleLovKey(null);

  // Each public string is paired with a key built from the same text, so callers can use either
  // the raw name or the key.
  public static final String GATE_EXCHANGE_AREA_DEPRECATED_LOV_KEY = "roadLov.gateExchangeAreaDeprecated";
  public static final LovKey GATE_EXCHANGE_AREA_DEPRECATED = LovKeyFactory.valueOf(GATE_EXCHANGE_AREA_DEPRECATED_LOV_KEY);
  public static final String GATE_EXCHANGE_AREA_LOV_KEY = "roadLov.gateExchangeArea";
  public static final LovKey GATE_EXCHANGE_AREA = LovKeyFactory.valueOf(GATE_EXCHANGE_AREA_LOV_KEY);
  public static final String GATE_CONFIG_IN_STAGES_LOV_KEY = "roadLov.gateInGateStages";
  public static final LovKey GATE_CONFIG_IN_STAGES = LovKeyFactory.valueOf(GATE_CONFIG_IN_STAGES_LOV_KEY);
  // A typed key of this class carries the exam and inbond statuses that choose the carrier
  // predicates. A key that equals this constant without being of this class gets the combined
  // seized-or-exam list.
  private static final LovKey BL_BONDED_TRUCK_COMPANIES = new BlBondedTruckingCompanyLovKey(null, null);
  private static final LovKey RAILROAD = LovKeyFactory.valueOf("roadLov.railOperator");

  private static final LovKey BL_ITEMS = LovKeyFactory.valueOf("roadLov.blItems");
  private static final LovKey DO_ITEMS = LovKeyFactory.valueOf("roadLov.doItems");
  public static final String GATE_STAGES_LOV = "roadLov.gateStages";
  public static final LovKey GATE_STAGES = LovKeyFactory.valueOf(GATE_STAGES_LOV);
  public static final String GATE_LOV = "roadLov.activeGates";
  private static final LovKey GATES = LovKeyFactory.valueOf(GATE_LOV);
  public static final LovKey YARD_BLOCKS_WITHOUT_GRID = LovKeyFactory.valueOf("roadLov.yardBlocksWithoutGrid");

  // For this key the parent gkey is a gate configuration, and the stage gkey to exclude is passed
  // in the key's parameter map.
  public static final LovKey GATE_STAGES_ALLOWED = LovKeyFactory.valueOf("roadLov.gateStagesAllowed");
  
  public static final LovKey MANIPULATE_TRUCK_TRANSACTION_FIELDS = LovKeyFactory.valueOf("roadLov.manipulateTruckTransactionFields");
  /**
   * Supplies the LOVs for the road keys.
   * @param inLovKey Identifies the LOV.
   * @param inRequestContext The requestContext
   * @return A Lov object.
   */
  @Override
  public Lov fetchLov(LovKey inLovKey, RequestContext inRequestContext) {
    inRequestContext.getIMetafieldDictionary();

    // The first chain ends at the yard-block branch. A branch here that does not return, because a
    // parent-dependent key came in as the wrong class, falls through to the second chain and,
    // unless that chain matches, to the final null.
    if (ObjectUtils.equals(ENTRY_LANE_ID, inLovKey)) {
      // Only a ParentDependentLovKey carries the gate gkey. For any other key this branch builds
      // nothing.
      if (inLovKey instanceof ParentDependentLovKey) {
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable gateId = lovKey.getParentGkey();

        // Entry lanes are the lanes of the given active gate whose class is anything but OUT,
        // sorted by lane id. A gate with lanes L1 (IN) and L2 (OUT) yields only L1.
        DomainQuery dq =
          QueryUtils.createDomainQuery("GateLane")
            .addDqField(ArgoField.LANE_ID)
            .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
            .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_ID, gateId))
            .addDqPredicate(PredicateFactory.ne(RoadField.GATELN_CLASS, GateLaneClassEnum.OUT))
            .addDqOrdering(Ordering.asc(ArgoField.LANE_ID));
        return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
      }
    } else if (ObjectUtils.equals(EXIT_LANE_ID, inLovKey)) {
      if (inLovKey instanceof ParentDependentLovKey) {
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable gateId = lovKey.getParentGkey();

        // Mirror of the entry-lane query. It excludes IN lanes, so the example gate with L1 (IN)
        // and L2 (OUT) yields only L2.
        DomainQuery dq = QueryUtils.createDomainQuery("GateLane")
          .addDqField(ArgoField.LANE_ID)
          .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
          .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_ID, gateId))
          .addDqPredicate(PredicateFactory.ne(RoadField.GATELN_CLASS, GateLaneClassEnum.IN))
          .addDqOrdering(Ordering.asc(ArgoField.LANE_ID));
        return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
      }
    } else if (ObjectUtils.equals(ENTRY_OR_EXIT_LANE_ID, inLovKey)) {
      // There is no gate predicate here: the list spans the lanes of every active gate. Gate id
      // and facility id are selected alongside each lane id so that lanes with the same id can be
      // told apart.
      DomainQuery dq = QueryUtils.createDomainQuery("GateLane")
        .addDqField(ArgoField.LANE_ID)
        .addDqField(RoadCompoundField.GATELN_GATE_ID)
        .addDqField(RoadCompoundField.GATELN_FACILITY_ID)
        .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATELN_GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoField.LANE_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
    } else if (ObjectUtils.equals(EXCHANGE_LANE_ID, inLovKey)) {
      // Exchange lanes have no gate or life-cycle predicate. Every ExchangeLane row is listed by
      // lane id.
      DomainQuery dq = QueryUtils.createDomainQuery("ExchangeLane")
        .addDqField(ArgoField.LANE_ID)
        .addDqOrdering(Ordering.asc(ArgoField.LANE_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    } else if (ObjectUtils.equals(TRUCK_COMPANIES, inLovKey)) {
      // Only ACTIVE trucking companies appear, with id and name, sorted by id.
      // QueryLovUtils.getLargeObsoletableLov also passes the key's filter.
      DomainQuery dq =
          QueryUtils.createDomainQuery("TruckingCompany")
              .addDqField(ArgoRefField.BZU_ID)
              .addDqField(ArgoRefField.BZU_NAME)
              .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
              .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));
      return QueryLovUtils.getLargeObsoletableLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
    } else if (ObjectUtils.equals(TRUCK_COMPANIES_TRUCK, inLovKey)) {
        // The parent gkey is cast to Long, so a ParentDependentLovKey holding any other
        // Serializable type throws ClassCastException here.
        DomainQuery dq =
            QueryUtils.createDomainQuery("Truck")
                .addDqField(RoadField.TRUCK_ID)
                .addDqOrdering(Ordering.asc(RoadField.TRUCK_ID));

      // A non-parent key, or a parent key with a null gkey, leaves the query unrestricted, so
      // every truck is listed. A non-null gkey limits the list to trucks of that company.
      if (inLovKey instanceof ParentDependentLovKey) {
        Long inTrkcGkey = (Long) ((ParentDependentLovKey) inLovKey).getParentGkey();
        if (inTrkcGkey != null) {
          dq.addDqPredicate(PredicateFactory.eq(RoadField.TRUCK_TRK_CO, inTrkcGkey));
        }
      }
      return QueryLovUtils.getLargeObsoletableLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
    } else if (ObjectUtils.equals(TRUCK_DRIVER_COMPANIES, inLovKey)) {
        // Unlike TRUCK_COMPANIES, this query has no life-cycle predicate, so companies in every
        // state are candidates.
        DomainQuery dq =
            QueryUtils.createDomainQuery("TruckingCompany")
                .addDqField(ArgoRefField.BZU_ID)
                .addDqField(ArgoRefField.BZU_NAME)
                .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

        if (inLovKey instanceof ParentDependentLovKey) {
        Long inDriverKey = (Long) ((ParentDependentLovKey) inLovKey).getParentGkey();
          if (inDriverKey != null) {
            // The subquery collects the companies linked to the driver in TruckCompanyDriver, and
            // the outer query keeps companies whose gkey is among them. A driver linked to
            // companies A and C yields A and C, sorted by id.
            DomainQuery truckTrkcDriverQuery =
              QueryUtils.createDomainQuery("TruckCompanyDriver")
                .addDqField(RoadField.TRKCDRV_TRK_CO)
                .addDqPredicate(PredicateFactory.eq(RoadField.TRKCDRV_DRIVER, inDriverKey));
            dq.addDqPredicate(PredicateFactoryBase.subQueryIn(truckTrkcDriverQuery, ArgoRefField.BZU_GKEY));
        }
      }
      return QueryLovUtils.getLargeObsoletableLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
    } else if (BL_BONDED_TRUCK_COMPANIES.equals(inLovKey)) {
        // Only a BlBondedTruckingCompanyLovKey carries the exam and inbond statuses for the move
        // being planned.
        if (inLovKey instanceof BlBondedTruckingCompanyLovKey) {

          BlBondedTruckingCompanyLovKey lovkey = (BlBondedTruckingCompanyLovKey) inLovKey;
          ExamEnum examStatus = lovkey.getExamEnum();
          InbondEnum inbondStatus = lovkey.getInbondEnum();

          boolean isExamMove = false;
          boolean isInbondMove = false;

          // Only OFFSITE and OFFSITERETURN count as an exam move. Any other exam status, or null,
          // leaves the flag false.
          if (ExamEnum.OFFSITE.equals(examStatus) || ExamEnum.OFFSITERETURN.equals(examStatus)) {
            isExamMove = true;
          }

          // Only GOING_INBOND and INBOND count as an inbond move.
          if (InbondEnum.GOING_INBOND.equals(inbondStatus) || InbondEnum.INBOND.equals(inbondStatus)) {
            isInbondMove = true;
          }

          // The helper returns a new query on each call, so the predicate added below belongs to
          // this request alone.
          DomainQuery dq = getTruckingCompanyDq();
          // The user's time zone fixes where today starts, which decides whether an authorization
          // that expires today still counts.
          TimeZone timeZone = inRequestContext.getUserContext().getTimeZone();

          // Worked cases: OFFSITE with INBOND sets both flags and requires both carrier flags and
          // both unexpired authorizations. INBOND alone requires only the seized-cargo carrier
          // flag and its authorization. OFFSITE alone requires only the exam-site carrier flag and
          // its authorization.
          if (isExamMove && isInbondMove) {
            dq.addDqPredicate(addSeizedAndCargoMovePredicate(timeZone));
          } else if (isInbondMove) {
            dq.addDqPredicate(addSeizedMovePredicate(timeZone));
          } else if (isExamMove) {
            dq.addDqPredicate(addExamMovePredicate(timeZone));
          } else {
            // With neither flag set the method returns null rather than an empty list.
            return null;
          }
          return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());

        } else {
          DomainQuery dq = getTruckingCompanyDq();
          TimeZone timeZone = inRequestContext.getUserContext().getTimeZone();

          // Without statuses, a company qualifies if it meets either the seized-cargo conditions
          // or the exam conditions.
          Disjunction disjunction = PredicateFactoryBase.disjunction();
          dq.addDqPredicate(disjunction.add(addSeizedMovePredicate(timeZone)).add(addExamMovePredicate(timeZone)));

          return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
        }

    } else if (ObjectUtils.equals(ENTITY_SET, inLovKey)) {
      // Entity sets are listed by name with no predicate.
      DomainQuery dq = QueryUtils.createDomainQuery("EntitySet")
        .addDqField(ArgoField.ENSET_NAME)
        .addDqOrdering(Ordering.asc(ArgoField.ENSET_NAME));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    } else if (ObjectUtils.equals(CONSOLE_ID, inLovKey)) {
      // Only ACTIVE consoles are listed. The label is HW_ID, but rows are ordered by the external
      // console id, so the displayed order may not be alphabetical by label.
      DomainQuery dq =
        QueryUtils.createDomainQuery("Console")
          .addDqField(ArgoField.HW_ID)
          .addDqPredicate(PredicateFactory.eq(ArgoField.HW_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
          .addDqOrdering(Ordering.asc(ArgoField.HWCONSOLE_ID_EXTERNAL));
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(DOCTYPE_ID, inLovKey)) {
      // Every document type, whatever its usage, sorted by id.
      DomainQuery dq =
        QueryUtils.createDomainQuery("DocumentType")
          .addDqField(ArgoField.DOCTYPE_ID)
          .addDqOrdering(Ordering.asc(ArgoField.DOCTYPE_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());

    } else if (ObjectUtils.equals(DOCTYPE_ID_TROUBLE, inLovKey)) {
      // Restricted to document types whose usage is TROUBLE.
      DomainQuery dq =
        QueryUtils.createDomainQuery("DocumentType")
          .addDqField(ArgoField.DOCTYPE_ID)
          .addDqPredicate(PredicateFactory.eq(ArgoField.DOCTYPE_USAGE, DocTypeUsageEnum.TROUBLE))
          .addDqOrdering(Ordering.asc(ArgoField.DOCTYPE_ID));

      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());

    } else if (ObjectUtils.equals(PRINTER_ID, inLovKey)) {
      DomainQuery dq =
        QueryUtils.createDomainQuery("Printer")
          .addDqField(ArgoField.HW_ID)
          .addDqOrdering(Ordering.asc(ArgoField.HW_ID));
      return new DomainQueryLov(dq, Style.LABEL_ONLY);

    } else if (ObjectUtils.equals(CTR_OWNERS, inLovKey)) {

      // Active business units flagged as equipment owners, shown as id with name.
      DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
        .addDqField(ArgoRefField.BZU_ID)
        .addDqField(ArgoRefField.BZU_NAME)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_IS_EQ_OWNER, Boolean.TRUE))
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
    } else if (ObjectUtils.equals(CTR_OPERATORS, inLovKey)) {
      // Active business units whose role is LINEOP, shown as id with name.
      DomainQuery dq =
        QueryUtils.createDomainQuery("ScopedBizUnit")
          .addDqField(ArgoRefField.BZU_ID)
          .addDqField(ArgoRefField.BZU_NAME)
          .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.LINEOP))
          .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
          .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());

    } else if (ObjectUtils.equals(EQ_ORDERS, inLovKey)) {
      MetafieldIdFactory.getCompoundMetafieldId(OrdersField.EQO_LINE, ArgoRefField.BZU_ID);

      // Selects equipment orders in the request's complex that have a non-null number, with
      // subtype, line id and vessel visit id. There is no ordering.
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrder")
        .addDqField(InventoryField.EQBO_NBR)
        .addDqField(InventoryField.EQBO_SUB_TYPE)
        .addDqField(BookingField.EQO_LINE_ID)
        .addDqField(BookingField.EQO_VESSEL_VISIT_ID)
        .addDqPredicate(PredicateFactory.isNotNull(InventoryField.EQBO_NBR))
        .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_COMPLEX, ContextHelper.getComplexKey(inRequestContext)));

      // Horizon scoping is switched on for this query before it is wrapped in the large LOV.
      dq.setEnforceHorizonScoping(true);
      return QueryLovUtils.getLargeLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(BL_NBRS, inLovKey)) {
        // These compound ids reach through the bill's line operator to its business-unit id, and
        // through its carrier visit to the visit id.
        MetafieldId lineId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BL_LINE_OPERATOR, ArgoRefField.BZU_ID);
        MetafieldId carrierVisitId = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BL_CARRIER_VISIT, ArgoField.CV_ID);
        // Bills of lading in the request's complex, with no ordering. The query is horizon-scoped
        // like the equipment-order list.
        DomainQuery dq = QueryUtils.createDomainQuery("BillOfLading")
          .addDqField(InventoryCargoField.BL_NBR)
          .addDqField(lineId)
          .addDqField(carrierVisitId)
          .addDqPredicate(PredicateFactory.eq(InventoryCargoField.BL_COMPLEX, ContextHelper.getComplexKey(inRequestContext)));

      dq.setEnforceHorizonScoping(true);

      return QueryLovUtils.getLargeLov(dq, Style.LABEL1_PAREN_LABEL2);

    } else if (ObjectUtils.equals(BL_ITEMS, inLovKey)) {
      // The parent gkey names the bill whose items are listed. Each item shows its sequence, its
      // number and its commodity id, sorted by item number.
      if (inLovKey instanceof ParentDependentLovKey) {
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable blGkey = lovKey.getParentGkey();

        MetafieldId commodity = MetafieldIdFactory.getCompoundMetafieldId(InventoryCargoField.BLITEM_COMMODITY, ArgoRefField.CMDY_ID);
        DomainQuery dq = QueryUtils.createDomainQuery("BlItem")
          .addDqField(InventoryCargoField.BLITEM_SEQ)
          .addDqField(InventoryCargoField.BLITEM_NBR)
          .addDqField(commodity)
          .addDqPredicate(PredicateFactory.eq(InventoryCargoField.BLITEM_BL, blGkey))
          .addDqOrdering(Ordering.asc(InventoryCargoField.BLITEM_NBR));
        return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
      }
    } else if (ObjectUtils.equals(DO_NBRS, inLovKey)) {
      // Cargo service orders at the request's facility whose status is anything but COMPLETED.
      // Each row shows the order number, the billing party's id and the carrier visit id.
      MetafieldId billingParty = MetafieldIdFactory.getCompoundMetafieldId(OrdersField.SRVO_BILLING_PARTY, ArgoRefField.BZU_ID);
      DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrder")
        .addDqField(OrdersField.SRVO_NBR)
        .addDqField(billingParty)
        .addDqField(ServiceOrderField.CRGSO_CV_ID)
        .addDqPredicate(PredicateFactory.ne(OrdersField.SRVO_STATUS, ServiceOrderStatusEnum.COMPLETED))
        .addDqPredicate(PredicateFactory.eq(OrdersField.SRVO_FACILITY, ContextHelper.getFacilityKey(inRequestContext)));

      dq.setFullLeftOuterJoin(true);
      return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(DO_ITEMS, inLovKey)) {
      if (inLovKey instanceof ParentDependentLovKey) {
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable deliveryOrderGkey = lovKey.getParentGkey();
        // The BL number is reached in two steps: from the order item to its BL item, then from
        // that BL item's bill to the bill's number.
        MetafieldId bl = MetafieldIdFactory.getCompoundMetafieldId(
          MetafieldIdFactory.getCompoundMetafieldId(OrdersField.CRGSOI_BL_ITEM, InventoryCargoField.BLITEM_BL), InventoryCargoField.BL_NBR);

        MetafieldIdFactory.getCompoundMetafieldId(OrdersField.CRGSOI_BL_ITEM, InventoryCargoField.BLITEM_NBR);
        MetafieldId blItemSeq = MetafieldIdFactory.getCompoundMetafieldId(OrdersField.CRGSOI_BL_ITEM, InventoryCargoField.BLITEM_SEQ);
        MetafieldId blLot = MetafieldIdFactory.getCompoundMetafieldId(OrdersField.CRGSOI_LOT, InventoryCargoField.LOT_ID);

        // Items of the parent delivery order whose status is not COMPLETED, showing BL item
        // sequence, lot id and BL number.
        DomainQuery dq = QueryUtils.createDomainQuery("CargoServiceOrderItem")
          .addDqField(blItemSeq)
          .addDqField(blLot)
          .addDqField(bl)
          .addDqPredicate(PredicateFactory.eq(OrdersField.CRGSOI_CARGO_SERVICE_ORDER, deliveryOrderGkey))
          .addDqPredicate(PredicateFactory.ne(OrdersField.CRGSOI_STATUS, ServiceOrderStatusEnum.COMPLETED));

        dq.setFullLeftOuterJoin(true);
        return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
      }
    } else if (ObjectUtils.equals(EQ_DELIVERY_ORDERS, inLovKey)) {
      // One compound id, the line's business-unit id, serves both queries. Both are limited to the
      // request's complex.
      MetafieldId bzuid = MetafieldIdFactory.getCompoundMetafieldId(OrdersField.EQO_LINE, ArgoRefField.BZU_ID);
      DomainQuery dq = QueryUtils.createDomainQuery("Booking")
        .addDqField(InventoryField.EQBO_NBR)
        .addDqField(bzuid)
        .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_COMPLEX, ContextHelper.getComplexKey(inRequestContext)));

      DomainQuery dq1 = QueryUtils.createDomainQuery("EquipmentDeliveryOrder")
        .addDqField(InventoryField.EQBO_NBR)
        .addDqField(bzuid)
        .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_COMPLEX, ContextHelper.getComplexKey(inRequestContext)));

      // The compound LOV runs the booking query through its superclass, then appends the equipment
      // delivery orders after the booking values. Neither query has an ordering.
      return new RoadDomainQueryCompundLov(dq, dq1, Style.LABEL1_PAREN_LABEL2);
    } else if (ObjectUtils.equals(CHS_DELIVERY_ORDERS, inLovKey)) {
      // Only equipment delivery orders are listed, sorted by number.
      MetafieldId bzuid = MetafieldIdFactory.getCompoundMetafieldId(OrdersField.EQO_LINE, ArgoRefField.BZU_ID);
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentDeliveryOrder")
        .addDqField(InventoryField.EQBO_NBR)
        .addDqField(bzuid)
        .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_COMPLEX, ContextHelper.getComplexKey(inRequestContext)))
        .addDqOrdering(Ordering.asc(InventoryField.EQBO_NBR));
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(EQO_BOOKING, inLovKey)) {
      // Only bookings are listed, sorted by number.
      MetafieldId bzuid = MetafieldIdFactory.getCompoundMetafieldId(OrdersField.EQO_LINE, ArgoRefField.BZU_ID);
      DomainQuery dq = QueryUtils.createDomainQuery("Booking")
        .addDqField(InventoryField.EQBO_NBR)
        .addDqField(bzuid)
        .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_COMPLEX, ContextHelper.getComplexKey(inRequestContext)))
        .addDqOrdering(Ordering.asc(InventoryField.EQBO_NBR));
      return new DomainQueryLov(dq, Style.LABEL_ONLY);
    } else if (ObjectUtils.equals(EQ_TYPES, inLovKey)) {
      // Every equipment type, whatever its class or life-cycle state.
      DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
        .addDqField(ArgoRefField.EQTYP_ID)
        .addDqOrdering(Ordering.asc(ArgoRefField.EQTYP_ID));

      // The unique flag makes RoadDomainQueryLov rebuild each value with its label as the key.
      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);
    } else if (ObjectUtils.equals(CTR_TYPES, inLovKey)) {
      // Active equipment types of class CONTAINER.
      DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
        .addDqField(ArgoRefField.EQTYP_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CONTAINER))
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoRefField.EQTYP_ID));

      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);
    } else if (ObjectUtils.equals(CHS_TYPES, inLovKey)) {
      // Active equipment types of class CHASSIS.
      DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
        .addDqField(ArgoRefField.EQTYP_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_CLASS, EquipClassEnum.CHASSIS))
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoRefField.EQTYP_ID));

      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);
    } else if (ObjectUtils.equals(COMMODITY, inLovKey)) {
      // Active commodities with id and description and no ordering. After the unique rewrite, each
      // value's key is its rendered label.
      DomainQuery dq = QueryUtils.createDomainQuery("Commodity")
        .addDqField(ArgoRefField.CMDY_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.CMDY_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
          .addDqField(ArgoRefField.CMDY_DESCRIPTION);

      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);
    } else if (ObjectUtils.equals(LINE_OPERATOR, inLovKey)) {
      // Active line operators by id.
      DomainQuery dq = QueryUtils.createDomainQuery("LineOperator")
        .addDqField(ArgoRefField.BZU_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);

    } else if (ObjectUtils.equals(RAILROAD, inLovKey)) {
      // Active business units whose role is RAILROAD, by id.
      DomainQuery dq = QueryUtils.createDomainQuery("ScopedBizUnit")
          .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_ROLE, BizRoleEnum.RAILROAD))
          .addDqField(ArgoRefField.BZU_ID)
          .addDqPredicate(PredicateFactory.eq(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
          .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));

      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);

    } else if (ObjectUtils.equals(PRINTERS, inLovKey)) {
        // The same printer query as PRINTER_ID, but wrapped so the key's filter is applied.
        DomainQuery dq =
                QueryUtils.createDomainQuery("Printer")
                    .addDqField(ArgoField.HW_ID)
                    .addDqOrdering(Ordering.asc(ArgoField.HW_ID));

        return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());

    }  else if (ObjectUtils.equals(CTR_ACC_TYPE_ID, inLovKey)) {
      // Equipment types of class ACCESSORY. There is no life-cycle predicate, unlike the container
      // and chassis lists.
      DomainQuery dq = QueryUtils.createDomainQuery("EquipType")
        .addDqField(ArgoRefField.EQTYP_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoRefField.EQTYP_CLASS, EquipClassEnum.ACCESSORY))
        .addDqOrdering(Ordering.asc(ArgoRefField.EQTYP_ID));

      return new RoadDomainQueryLov(dq, Style.LABEL_ONLY, true);
    } else if (EMPTY_LOV.equals(inLovKey)) {
      // A fixed list with one placeholder value whose key is null.
      BasicLov basicLov = new BasicLov();
      basicLov.setStyle(Style.LABEL_PAREN_KEY);
      LocalizedLovValue temp = new LocalizedLovValue("------------empty-----------------empty------------------", null);
      ArrayList list = new ArrayList();
      list.add(temp);
      basicLov.setCollection(list);
      return basicLov;
    } else if (ObjectUtils.equals(HW_CONSOLE_ID, inLovKey)) {
      // Same active consoles as CONSOLE_ID but ordered by the displayed HW_ID.
      DomainQuery dq = QueryUtils.createDomainQuery("Console")
        .addDqField(ArgoField.HW_ID)
        .addDqPredicate(PredicateFactory.eq(ArgoField.HW_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoField.HW_ID));
      return new DomainQueryLov(dq, Style.LABEL_ONLY);

    } else if (ObjectUtils.equals(PRINTER_QUEUE_NAME, inLovKey)) {
      // Queue names come from the print services visible to the JVM running this code, not from
      // the database. The TreeSet sorts and dedupes them, so services named B, A, B give A then B.
      Set<String> queueNames = new TreeSet<String>();
      PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
      for (int i = 0; i < services.length; i++) {
        queueNames.add(services[i].getName());
      }
      BasicLov printerQueueLov = new BasicLov();

      // Each queue name is both label and key. With no print services the LOV is returned empty.
      for (String queueName : queueNames) {
        printerQueueLov.addLovEntry(new LocalizedLovValue(queueName, queueName));
      }
      return printerQueueLov;
    } else if (ObjectUtils.equals(CANCEL_REASON_CODE, inLovKey)) {
      // Active cancel reasons, shown as code with description and sorted by code.
      DomainQuery dq = QueryUtils.createDomainQuery("CancelReason")
        .addDqField(RoadField.CR_CODE)
        .addDqField(RoadField.CR_DESCRIPTION)
        .addDqPredicate(PredicateFactory.eq(RoadField.CR_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(RoadField.CR_CODE));
      return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (ACTIVE_TVS.equals(inLovKey)) {
      // Truck visits count as active in status OK or TROUBLE. This list also requires a BAT number
      // and is sorted by truck license number.
      Object[] activeStatus = {TranStatusEnum.OK, TranStatusEnum.TROUBLE};

      DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
        .addDqField(RoadField.TVDTLS_BAT_NBR)
        .addDqPredicate(PredicateFactory.ne(RoadField.TVDTLS_BAT_NBR, null))
        .addDqField(RoadField.TVDTLS_TRUCK_LICENSE_NBR)
        .addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, activeStatus))
        .addDqOrdering(Ordering.asc(RoadField.TVDTLS_TRUCK_LICENSE_NBR));

      return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);

    } else if (ACTIVE_TVS_WITHOUT_BAT_NBR.equals(inLovKey)) {
      // Same active statuses but no BAT-number condition, showing licence number with truck id.
      Object[] activeStatus = {TranStatusEnum.OK, TranStatusEnum.TROUBLE};

      DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails")
        .addDqField(RoadField.TVDTLS_TRUCK_LICENSE_NBR)
        .addDqField(RoadField.TVDTLS_TRUCK_ID)
        .addDqPredicate(PredicateFactory.in(RoadField.TVDTLS_STATUS, activeStatus))
        .addDqOrdering(Ordering.asc(RoadField.TVDTLS_TRUCK_LICENSE_NBR));

      return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);

    } else if (ObjectUtils.equals(DRIVER_ID, inLovKey)) {
      // All truck drivers as name with BAT number, sorted by BAT number.
      DomainQuery dq =
        QueryUtils.createDomainQuery("TruckDriver")
          .addDqField(RoadField.DRIVER_NAME)
          .addDqField(RoadField.DRIVER_BAT_NBR)
          .addDqOrdering(Ordering.asc(RoadField.DRIVER_BAT_NBR));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());

    } else if (ObjectUtils.equals(DRIVER_CARD_ID, inLovKey)) {
      // Only drivers that have a card id, listed by that id.
      DomainQuery dq =
        QueryUtils.createDomainQuery("TruckDriver")
          .addDqField(RoadField.DRIVER_CARD_ID)
          .addDqPredicate(PredicateFactory.ne(RoadField.DRIVER_CARD_ID, null))
          .addDqOrdering(Ordering.asc(RoadField.DRIVER_CARD_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    } else if (ObjectUtils.equals(DOOR_DIRECTION, inLovKey)) {
        // built once and cached on this factory
        if (_ctrDoorDirectionLov == null) {
            // Four atoms in this fixed order form the subset offered.
            List atoms = new ArrayList(4);
            atoms.add(DoorDirectionEnum.UNKNOWN);
            atoms.add(DoorDirectionEnum.ANY);
            atoms.add(DoorDirectionEnum.FWD);
            atoms.add(DoorDirectionEnum.AFT);

            // The instance stored here is returned by every later DOOR_DIRECTION call on this
            // factory, so changes to this list take effect only for a new factory.
            _ctrDoorDirectionLov = new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[atoms.size()]));
        }
        return _ctrDoorDirectionLov;
    } else if (ObjectUtils.equals(APPOINTMENT_FILTER, inLovKey)) {
      // Saved queries whose entity name is GateAppointment. The key is set to the query name, so a
      // selection yields the name rather than the row's default key.
      DomainQuery dq =
        QueryUtils.createDomainQuery("SimpleSavedQuery")
          .addDqField(SimpleSavedQueryField.QUERY_NAME)
          .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "GateAppointment"));

      DomainQueryLov lov = new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
      lov.setKeyFieldId(SimpleSavedQueryField.QUERY_NAME);
      return lov;
    } else if (ObjectUtils.equals(CARGO_LOTS_FILTER, inLovKey)) {
      // Same as the appointment filter, for saved queries on CargoLot.
      DomainQuery dq =
        QueryUtils.createDomainQuery("SimpleSavedQuery")
          .addDqField(SimpleSavedQueryField.QUERY_NAME)
          .addDqPredicate(PredicateFactory.eq(SimpleSavedQueryField.QUERY_ENTITY_NAME, "CargoLot"));

      DomainQueryLov lov = new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
      lov.setKeyFieldId(SimpleSavedQueryField.QUERY_NAME);
      return lov;
    } else if (ObjectUtils.equals(CHASSIS_PROFILES, inLovKey)) {
        // All chassis profiles by id, with the key's filter applied.
        DomainQuery dq =
            QueryUtils.createDomainQuery("ChassisProfile")
                .addDqField(RoadField.CHPRO_ID)
                .addDqOrdering(Ordering.asc(RoadField.CHPRO_ID));

        return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    }  else if (ObjectUtils.equals(TRUCK_ACTIONS, inLovKey)) {
          // Active truck actions by id, with the key's filter applied.
          DomainQuery dq =
              QueryUtils.createDomainQuery("TruckAction")
                  .addDqField(RoadField.TRKACT_ID)
                  .addDqPredicate(PredicateFactory.eq(RoadField.TRKACT_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                  .addDqOrdering(Ordering.asc(RoadField.TRKACT_ID));

          return new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL_ONLY, inLovKey.getFilter());
    } else if (GATES.equals(inLovKey)) {
        if (inLovKey instanceof ParentDependentLovKey) {
            ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
            Serializable fcyGkey = lovKey.getParentGkey(); // fcyGkey can be null even though this is a ParentDependentLovKey

            // Active gates that have a configuration, showing gate id with facility id.
            DomainQuery gateQuery = QueryUtils.createDomainQuery("Gate").
                    addDqField(RoadField.GATE_ID).
                    addDqField(RoadCompoundField.GATE_FCY_ID).
                    addDqPredicate(PredicateFactory.eq(RoadField.GATE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE)).
                    addDqPredicate(PredicateFactory.isNotNull(RoadField.GATE_CONFIG));

            // A null parent gkey leaves out the facility predicate, so active configured gates of
            // every facility are listed.
            if (fcyGkey != null) {
                gateQuery.addDqPredicate(PredicateFactory.eq(RoadField.GATE_FACILITY, fcyGkey));
           }

           DomainQueryLov dqLov = new DomainQueryLov(gateQuery, Style.LABEL1_PAREN_LABEL2);
           // The key field is the gate gkey, so a selection yields the gate's gkey rather than its
           // id.
           dqLov.setKeyFieldId(RoadField.GATE_GKEY);
           return dqLov;
        }
    }else if (ObjectUtils.equals(YARD_BLOCKS_WITHOUT_GRID, inLovKey)) {

      BasicLov basicLov = new BasicLov();
      basicLov.setStyle(Style.LABEL_ONLY);
      // Any exception inside this block is logged at debug level, and the list is still returned
      // with whatever entries were added before the failure, possibly none.
      try{
      Serializable yardGkey = ContextHelper.getYardKey(inRequestContext);
      // The facade is fetched by bean name from the portal application context and queried for the
      // request's yard, leaving out blocks of grid type.
      IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
      QueryResult result = argoBizFacade.findYardBlocksExcludeGridType(inRequestContext.getUserContext(),
              MessageCollectorFactory.createMessageCollector(), yardGkey);
        if (result != null) {
          // Each result row gives the block name as label and its gkey, turned into a string, as
          // key. A null result leaves the list empty.
          for (int i = 0; i < result.getTotalResultCount(); i++) {
            String yardBlockCode = (String) result.getValue(i, BinField.ABN_NAME);
            String yardBlockkey = result.getValue(i, BinField.ABN_GKEY).toString();
            basicLov.addLovEntry(new LocalizedLovValue(yardBlockCode, yardBlockkey));
          }
        }
      }
    catch (Exception e) {
      LOGGER.debug("Exception while populating Yard Block List: "+e);
      }
      return basicLov;
    }


    // The second chain is reached only when no branch of the first chain returned. Vessel visits
    // qualify only in ARRIVED, INBOUND, CREATED or WORKING phase.
    if (VESSEL_VISITS.equals(inLovKey)) {
      DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit")
        .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.VESSEL))
        .addDqPredicate(PredicateFactory.in(ArgoField.CV_VISIT_PHASE, new CarrierVisitPhaseEnum[]{CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.CREATED, CarrierVisitPhaseEnum.WORKING}))
        .addDqField(ArgoField.CV_ID)
        .addDqOrdering(Ordering.asc(ArgoField.CV_ID));

      return new ObsoleteFilteredDomainQueryLov(dq, Style.STYLE_DEFAULT, inLovKey.getFilter());
    } else if (GATE_CONFIGURATION.equals(inLovKey)) {
      // All gate configurations by id, with the key's filter applied.
      DomainQuery dq = QueryUtils.createDomainQuery("GateConfiguration")
        .addDqField(RoadField.GATE_CONFIG_ID)
        .addDqOrdering(Ordering.asc(RoadField.GATE_CONFIG_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.STYLE_DEFAULT, inLovKey.getFilter());
    } else if (GATE_ID.equals(inLovKey)) {
      // Every gate, without the life-cycle, configuration or facility conditions of the GATES
      // list.
      DomainQuery dq = QueryUtils.createDomainQuery("Gate")
        .addDqField(RoadField.GATE_ID)
        .addDqOrdering(Ordering.asc(RoadField.GATE_ID));
      return new ObsoleteFilteredDomainQueryLov(dq, Style.STYLE_DEFAULT, inLovKey.getFilter());
    } else if (TV_TYPE.equals(inLovKey)) {
        // A fixed two-value list in which each label is also its key.
        BasicLov basicLov = new BasicLov();
        basicLov.setStyle(Style.LABEL_PAREN_KEY);
        ArrayList list = new ArrayList();
        list.add(new LocalizedLovValue("IN", "IN"));
        list.add(new LocalizedLovValue("OUT", "OUT"));
        basicLov.setCollection(list);
        return basicLov;
    } else if (GATE_STAGE_TYPES.equals(inLovKey)) {
        // The same two-atom pattern as door direction, but a new LOV is built on every call.
        List atoms = new ArrayList();
        atoms.add(GateStageTypeEnum.IN);
        atoms.add(GateStageTypeEnum.OUT);
        return new AtomizedEnumSubsetLov(Style.STYLE_DEFAULT, (AtomizedEnum[]) atoms.toArray(new AtomizedEnum[atoms.size()]));

    } else if (SHAND_ID.equals(inLovKey)) {
          // Special stows with id and description and no ordering. The key is set to the stow id.
          DomainQuery dq = QueryUtils.createDomainQuery("SpecialStow").addDqField(ArgoRefField.STW_ID).addDqField(ArgoRefField.STW_DESCRIPTION);
          ObsoleteFilteredDomainQueryLov lov = new ObsoleteFilteredDomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2, inLovKey.getFilter());
          lov.setKeyFieldId(ArgoRefField.STW_ID);
          return lov;
    } else if (GATE_CONSOLE.equals(inLovKey) && inLovKey instanceof GateConsoleLovKey) {
      GateConsoleLovKey gateConsoleLovKey = (GateConsoleLovKey) inLovKey;
      Serializable gateId = gateConsoleLovKey.getGateId(); // gateId can be null even if this is a GateConsoleLovKey

      // The subquery selects the consoles attached to the gate through ACTIVE GateConsole rows.
      DomainQuery subQuery = QueryUtils.createDomainQuery("GateConsole").addDqField(RoadField.GATECONSOLE_CONSOLE)
        .addDqPredicate(PredicateFactory.eq(RoadCompoundField.GATECONSOLE_GATE_ID, gateId))
        .addDqPredicate(PredicateFactory.eq(RoadField.GATECONSOLE_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE));

      DomainQuery dq = QueryUtils.createDomainQuery("Console")
        .addDqField(ArgoField.HW_ID)
          .addDqField(ArgoField.HW_LOCATION)
        .addDqPredicate(PredicateFactory.eq(ArgoField.HW_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
        .addDqOrdering(Ordering.asc(ArgoField.HW_ID));
      // The subquery is used only when a gate id is present. Otherwise every active console is
      // listed, with its location.
      if (gateId != null) {
       dq.addDqPredicate(PredicateFactoryBase.subQueryIn(subQuery, ArgoField.HW_GKEY));
      }
      return new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
    } else if (GATE_EXCHANGE_AREA_DEPRECATED.equals(inLovKey) && inLovKey instanceof ParentDependentLovKey) {
        // Active exchange areas of the parent gate from the deprecated entity, sorted by id.
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable gateGkey = lovKey.getParentGkey();
        DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeAreaDeprecated").addDqField(RoadDeprecatedField.XCHAREA_ID)
                .addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHAREA_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHAREA_GATE, gateGkey))
                .addDqOrdering(Ordering.asc(RoadDeprecatedField.XCHAREA_ID));
        return new ObsoleteFilteredDomainQueryLov(dq, Style.STYLE_DEFAULT, inLovKey.getFilter());
    } else if (GATE_EXCHANGE_AREA.equals(inLovKey) && inLovKey instanceof ParentDependentLovKey) {
        // Same shape as the deprecated branch, but it queries the GateExchangeArea entity while
        // still using the deprecated field ids.
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable gateGkey = lovKey.getParentGkey();
        DomainQuery dq = QueryUtils.createDomainQuery("GateExchangeArea").addDqField(RoadDeprecatedField.XCHAREA_ID)
                .addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHAREA_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE))
                .addDqPredicate(PredicateFactory.eq(RoadDeprecatedField.XCHAREA_GATE, gateGkey))
                .addDqOrdering(Ordering.asc(RoadDeprecatedField.XCHAREA_ID));
        return new ObsoleteFilteredDomainQueryLov(dq, Style.STYLE_DEFAULT, inLovKey.getFilter());
    } else if (GATE_CONFIG_IN_STAGES.equals(inLovKey) && inLovKey instanceof ParentDependentLovKey) {
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable gateGkey = lovKey.getParentGkey();
        // The inner query yields the configuration of the parent gate, and the outer query keeps
        // that configuration's stages of type IN.
        DomainQuery gateConfigQuery = QueryUtils.createDomainQuery("Gate").addDqField(RoadField.GATE_CONFIG).addDqPredicate(PredicateFactory.eq(RoadField.GATE_GKEY, gateGkey));
        DomainQuery stageQuery = QueryUtils.createDomainQuery("GateConfigStage").addDqField(RoadField.STAGE_ID)
                .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_TYPE, GateStageTypeEnum.IN))
                .addDqPredicate(PredicateFactoryBase.subQueryIn(gateConfigQuery, RoadField.STAGE_GATE_CONFIG));
        return new DomainQueryLov(stageQuery, Style.LABEL1_PAREN_LABEL2);
    } else if (GATE_STAGES.equals(inLovKey) && inLovKey instanceof ParentDependentLovKey) {
        ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
        Serializable gateGkey = lovKey.getParentGkey();
        // Lists the stages of the gate's configuration that have a menu id, in stage order. The
        // key is the stage id rather than the gkey.
        DomainQuery gateConfigQuery = QueryUtils.createDomainQuery("Gate").addDqField(RoadField.GATE_CONFIG).addDqPredicate(PredicateFactory.eq(RoadField.GATE_GKEY, gateGkey));
        DomainQuery stageQuery = QueryUtils.createDomainQuery("GateConfigStage").addDqField(RoadField.STAGE_ID)
                .addDqPredicate(PredicateFactory.isNotNull(RoadField.STAGE_MENU_ID))
                .addDqPredicate(PredicateFactoryBase.subQueryIn(gateConfigQuery, RoadField.STAGE_GATE_CONFIG))
                .addDqOrdering(Ordering.asc(RoadField.STAGE_ORDER));
      DomainQueryLov dqLov = new DomainQueryLov(stageQuery, Style.LABEL_ONLY);
      dqLov.setKeyFieldId(RoadField.STAGE_ID);
      return dqLov;
  } else if (GATE_STAGES_ALLOWED.equals(inLovKey) && inLovKey instanceof ParentDependentLovKey) {
      ParentDependentLovKey lovKey = (ParentDependentLovKey) inLovKey;
      Serializable gateConfigGkey = lovKey.getParentGkey();
      // The stage gkey is read from the key's parameter map, and the map is then cleared. A second
      // fetch with the same key object finds no stage gkey there.
      Serializable gateStageGkey = (Serializable) lovKey.getParameterMap().get(RoadField.STAGE_GKEY);
      lovKey.getParameterMap().clear();
      // Example: stages A (IN, order 10), B (OUT, order 20) and C (IN, order 30) while editing B
      // give A then C. Stage types other than IN and OUT are never offered.
      Object[] gateStageTypes = {GateStageTypeEnum.IN, GateStageTypeEnum.OUT};
      DomainQuery stageQuery = QueryUtils.createDomainQuery("GateConfigStage").addDqField(RoadField.STAGE_ID).addDqField(RoadField.STAGE_ORDER)
              .addDqPredicate(PredicateFactory.eq(RoadField.STAGE_GATE_CONFIG, gateConfigGkey))
              .addDqPredicate(PredicateFactory.ne(RoadField.STAGE_GKEY, gateStageGkey))
              .addDqPredicate(PredicateFactory.in(RoadField.STAGE_TYPE, gateStageTypes))
              .addDqOrdering(Ordering.asc(RoadField.STAGE_ORDER));
    return new DomainQueryLov(stageQuery, Style.LABEL1_PAREN_LABEL2);
    }else if (ORDER_NBR.equals(inLovKey)) {
      // Like the equipment-order list but without line and vessel fields or horizon scoping. The
      // key is the order number.
      DomainQuery dq = QueryUtils.createDomainQuery("EquipmentOrder")
        .addDqField(InventoryField.EQBO_NBR)
        .addDqField(InventoryField.EQBO_SUB_TYPE)
        .addDqPredicate(PredicateFactory.isNotNull(InventoryField.EQBO_NBR))
        .addDqPredicate(PredicateFactory.eq(OrdersField.EQO_COMPLEX, ContextHelper.getComplexKey(inRequestContext)));

DomainQueryLov lov = new DomainQueryLov(dq, Style.LABEL1_PAREN_LABEL2);
        lov.setKeyFieldId(InventoryField.EQBO_NBR);
        return lov;

    } else if (ObjectUtils.equals(MANIPULATE_TRUCK_TRANSACTION_FIELDS, inLovKey)) {
      // The field list comes from the TruckTransaction table variform and is evaluated against the
      // request context held by PresentationContextUtils, not the inRequestContext parameter.
      DbaTableVariform tableVariform = new DbaTableVariform("TruckTransaction", RoadPropertyKeys.EXTERNAL_NAME_TRUCK_TRANS, RoadField.TRAN_NBR, null);
      MetafieldIdList fields = tableVariform.getQueryFields(PresentationContextUtils.getRequestContext());
      return new MetafieldLongNameLov(fields, true);
    }

    // Reached when no key matched, or when a matched branch rejected the key's class.
    return null;
  }

  // ----------------------
  // >> LOV classes
  private class RoadDomainQueryLov extends DomainQueryLov {
    /**
     * When false, getCollection hands back the superclass results unchanged.
     */
    boolean _unique;
    /**
     * Replaced with a new list on each unique rewrite. The returned collection is this field's
     * current list.
     */
    Collection _newLovs = new ArrayList();

    RoadDomainQueryLov(DomainQuery inDq, Style inStyle, boolean inUnique) {
      super(inDq, inStyle);
      _unique = inUnique;
    }

    /**
     * When unique is set and the results are non-empty, each value is rebuilt with its label,
     * rendered for this request, as both label and key. A row labelled X1 becomes label X1 and key
     * X1. Null or empty results pass through untouched.
     */
    @Override
    public Collection getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria) {
      Collection lovs = super.getCollection(inRequestContext, inSearchCriteria);
      if (_unique && lovs != null && !lovs.isEmpty()) {
        _newLovs = new ArrayList();
        Iterator itr = lovs.iterator();
        while (itr.hasNext()) {
          LovValue lov = (LovValue) itr.next();
          String label = lov.getLabel(inRequestContext);
          LovValue newLov = new LocalizedLovValue(label, label);
          _newLovs.add(newLov);
        }
        return _newLovs;
      }
      return lovs;
    }
  }

  // The base trucking-company query has no life-cycle or carrier predicate. Each call returns a
  // new query, so predicates that callers add never build up.
  private DomainQuery getTruckingCompanyDq() {
    return QueryUtils.createDomainQuery("TruckingCompany")
                                    .addDqField(ArgoRefField.BZU_ID)
                                    .addDqField(ArgoRefField.BZU_NAME)
                                    .addDqOrdering(Ordering.asc(ArgoRefField.BZU_ID));
  }

  // Authorization holds if the exam expiry is on or after the start of day that ArgoUtils returns
  // for the zone with offset 0, or if no expiry is set. An expiry equal to that instant passes
  // because the test is ge.
  private Disjunction getExamAuthorizationPredicate(TimeZone inTimeZone) {
    Date currentDate = ArgoUtils.getTimeForStartOfDay(inTimeZone, 0);
    return (Disjunction) PredicateFactoryBase.disjunction()
            .add(PredicateFactory.ge(RoadField.TRKC_EXAM_AUTH_EXPIRATION, currentDate))
            .add(PredicateFactory.isNull(RoadField.TRKC_EXAM_AUTH_EXPIRATION));
  }

  // Same start-of-day test as the exam check, applied to the seized-cargo expiry. A null expiry
  // passes.
  private Disjunction getSeizedCargoAuthorizationPredicate(TimeZone inTimeZone) {
    Date currentDate = ArgoUtils.getTimeForStartOfDay(inTimeZone, 0);
    return (Disjunction)PredicateFactoryBase.disjunction()
      .add(PredicateFactory.ge(RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION, currentDate))
      .add(PredicateFactory.isNull(RoadField.TRKC_SEIZED_CARGO_AUTH_EXPIRATION));
  }

  // All four conditions must hold: both carrier flags true, and both authorizations unexpired or
  // unset.
  private Conjunction addSeizedAndCargoMovePredicate(TimeZone inTimeZone) {
    Conjunction conjunction = PredicateFactoryBase.conjunction();
    conjunction.add(PredicateFactory.eq(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE))
            .add(PredicateFactory.eq(RoadField.TRKC_IS_EXAM_SITE_CARRIER, Boolean.TRUE))
            .add(getSeizedCargoAuthorizationPredicate(inTimeZone))
            .add(getExamAuthorizationPredicate(inTimeZone));
    return conjunction;
  }

  // The seized-cargo flag must be true and its authorization unexpired or unset. Exam fields are
  // ignored.
  private Conjunction addSeizedMovePredicate(TimeZone inTimeZone) {
    Conjunction conjunction = PredicateFactoryBase.conjunction();
    conjunction.add(PredicateFactory.eq(RoadField.TRKC_IS_SEIZED_CARGO_CARRIER, Boolean.TRUE))
              .add(getSeizedCargoAuthorizationPredicate(inTimeZone));
    return conjunction;
  }

  // The exam-site flag must be true and its authorization unexpired or unset. Seized-cargo fields
  // are ignored.
  private Conjunction addExamMovePredicate(TimeZone inTimeZone) {
    Conjunction conjunction = PredicateFactoryBase.conjunction();
    conjunction.add(PredicateFactory.eq(RoadField.TRKC_IS_EXAM_SITE_CARRIER, Boolean.TRUE))
              .add(getExamAuthorizationPredicate(inTimeZone));
    return conjunction;
  }

  private class RoadDomainQueryCompundLov extends DomainQueryLov {
    Collection _newLovs = new ArrayList();
    /**
     * Run on every getCollection call after the primary query, with its values appended at the
     * end.
     */
    DomainQuery _secondQuery;

    RoadDomainQueryCompundLov(DomainQuery inDq1, DomainQuery inDq2, Style inStyle) {
      super(inDq1, inStyle);
      _secondQuery = inDq2;
    }

    /**
     * The search criteria reach only the first query. The second runs through CrudDelegate with
     * the user's context, and its value objects are converted with this LOV's style, then added
     * after the first query's values.
     */
    @Override
    public Collection getCollection(RequestContext inRequestContext, LovSearchCriteria inSearchCriteria) {
      Collection lovs = super.getCollection(inRequestContext, inSearchCriteria);
      BizResponse br = CrudDelegate.doDomainQuery(inRequestContext.getUserContext(), _secondQuery);
      Collection lovs2 = LovUtils.convertValueObjectsToLovValues(inRequestContext, br.getValueObjects(), getStyle());
      lovs.addAll(lovs2);
      return lovs;
    }
  }

  // Used only to record failures while building the yard-block list.
  private static final Logger LOGGER = Logger.getLogger(RoadLovFactory.class.getName());

  // Null until the first DOOR_DIRECTION request, then holding the LOV shared by later requests.
  private Lov _ctrDoorDirectionLov = null;
}
