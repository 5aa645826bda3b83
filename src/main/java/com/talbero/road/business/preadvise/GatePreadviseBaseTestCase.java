/*
 * Provides fixtures for gate pre-advise tests built on the inventory test base. setUp loads a gate
 * configuration XML from the classpath, finds or creates the test gate, and keeps it in _gate for
 * later lookups. Tests build FieldChanges for RI, RM and RE pre-advises and send each one as a
 * single TruckTransaction CrudOperation through CrudDelegate to the vessel or rail pre-advise
 * stage. Other helpers submit truck visits at the in-gate stage or push transactions through the
 * workflow manager. Most helpers open a Hibernate session at yard 1111 and close it before
 * returning; the callback-based ones run inside sessionForYard1111 or a PersistenceTemplate
 * transaction instead.
 */
package com.talbero.road.business.preadvise;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.atoms.EquipNominalHeightEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.HazardPackingGroupEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.ImportDeliveryOrder;
import com.talbero.inventory.business.units.Unit;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.orders.OrdersBizMetafield;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.api.EquipmentOrderManager;
import com.talbero.orders.business.api.OrdersFinder;
import com.talbero.orders.business.eqorders.Booking;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.orders.business.eqorders.EquipmentReceiveOrder;
import com.talbero.orders.business.eqorders.RailOrder;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateClientTypeEnum;
import com.talbero.road.business.atoms.GateStageTypeEnum;
import com.talbero.road.business.atoms.GateTaskTimingEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;
import com.talbero.road.business.workflow.WFTransactionManager;
import com.talbero.road.portal.PrintRequestList;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;
import com.talbero.road.portal.configuration.CachedGateStageBaseConfiguration;
import com.talbero.road.portal.configuration.CachedGateTask;
import com.talbero.road.portal.configuration.GateTasksMasterConfiguration;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GatePreadviseBaseTestCase extends AbstractInventoryTestCase {

    /**
     * Location codes. MAT is also the line operator id and the operator for test vessel visits;
     * LAX, LYT, OAK and ADL serve as routing point ids.
     */
    protected static final String MAT        = "MAT";
    protected static final String LAX        = "LAX";
    protected static final String LYT        = "LYT";
    protected static final String OAK        = "OAK";
    protected static final String ADL        = "ADL";
    /**
     * Classpath resource read in setUp and processCrud and stored under CFG_ID. The two pre-advise
     * stage ids below must exist in it, or the submit helpers have no stage to route to.
     */
    protected static final String CFG_XML       = "PreadviseCfg.xml";
    protected static final String CFG_ID = "PADVCFG";
    protected static final String PREADV_STAGE_ID = "PADVSTAGE1";
    protected static final String PREADV_RAIL_STAGE_ID = "PADVRAILSTAGE";

    /**
     * Set in setUp and held across sessions, so getGate reloads it by gkey before it is used in a
     * later session.
     */
    protected Gate _gate;
    protected static final String GATE_ID = "PADVGATE";

    protected static final String SPECIAL_STOW = "SENSTOW";

    /**
     * Stage ids passed as the transaction stage parameter; submitTruckVisit uses IN_GATE.
     */
    protected static final String OUT_GATE = "Outgate";
    protected static final String IN_GATE = "Ingate";
    /**
     * Written as the notes of every transaction built by createTruckTrans.
     */
    protected static final String TRAN_NOTES = "QAPOS#123";

    public GatePreadviseBaseTestCase( final String inS ) {
        super( inS );
    }


    protected void setUp() throws Exception
    {
        super.setUp();
        // The configuration and gate are found or created in this session and committed by
        // endHibernate, so each test starts with both persisted. Later runs reuse the stored
        // records by id.
        startHibernateAtYard1111();
        String cfgXml = loadFileAsStringFromClasspath( CFG_XML );
        GateConfiguration cfg = GateConfiguration.findOrCreateGateConfigById( CFG_ID, cfgXml );
        _gate = Gate.findOrCreateGateById( GATE_ID, GATE_ID, cfg );
        endHibernate();
    }
    /**
     * Submit a truck visit at the in-gate stage of the preadvise test gate, using the yard 1111 test user context.
     */
   protected BizResponse submitTruckVisit( final Serializable inTvdtlsGkey )
     {
        startHibernateAtYard1111();
        // Only the truck visit gkey goes into the changes. The session is closed before the
        // request, which CrudDelegate runs under the test user context.
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange( ArgoField.CVD_GKEY, inTvdtlsGkey );
        endHibernate();
        BizRequest req = new BizRequest( getTestUserContextAtYrd1111() );
        req.setParameter( RoadField.TRAN_STAGE_ID.getFieldId(), IN_GATE );
        req.setParameter( RoadField.GATE_ID.getFieldId(), GATE_ID );

        // Null entity gkey with the TruckTransaction entity name; the "rodSubmitTruckVisit" action
        // reads the stage and gate parameters set above.
        CrudOperation crud = new CrudOperation( null, 1, "TruckTransaction", fcs, null );
        req.addCrudOperation( crud );
        return CrudDelegate.executeBizRequest( req, "rodSubmitTruckVisit" );
    }

    @Nullable
    protected TransactionAndVisitHolder submitTransaction(TransactionAndVisitHolder inTva)
    {
        LOGGER.info("submitTransaction STAGE=" + inTva.getTran().getTranStageId());

        TransactionAndVisitHolder tvTran = null;

        try
        {

            PrintRequestList printRequests = new PrintRequestList();
            // The workflow manager is chosen by the holder's gate, the transaction's stage id and
            // subtype, and the CLERK client type. Submit runs with empty field changes and a local
            // print request list that is then dropped.
            WFTransactionManager wfMgr = WFTransactionManager.getWFManager(inTva.getGate(),inTva.getTran().getTranStageId(), inTva.getTran().getTranSubType(),GateClientTypeEnum.CLERK, null);
            tvTran = wfMgr.submitTransaction(inTva.getTran(), inTva.getGate(), new FieldChanges(), null, false, printRequests);
           LOGGER.info("Messages = " + RoadBizUtil.getMessageCollector());

        }
        catch (BizViolation bizViolation)
        {
                  // Any BizViolation or other exception is only logged. A failed submit therefore
                  // returns null instead of failing the test, so callers must check the result.
                  LOGGER.error("BizViolation: " + bizViolation.toString());

        }
        catch (Exception e)
        {
            LOGGER.error("Exception: " + e.toString());

        }


        return tvTran;
    }
    /**
     * Finds or creates the basic 20' general purpose archetype.
     */
    public EquipType getBasic2200EquipType()
    {
        return findOrCreateArchType( "2200",  EquipNominalHeightEnum.NOM86, EquipIsoGroupEnum.GP,  EquipNominalLengthEnum.NOM20 );
    }

    public EquipType getBasic4200EquipType()
    {
        // Same lookup as the 2200 archetype, with nominal length NOM40 in place of NOM20.
        return findOrCreateArchType( "4200",  EquipNominalHeightEnum.NOM86, EquipIsoGroupEnum.GP,  EquipNominalLengthEnum.NOM40 );
    }


   /**
    * Returns the stored equipment type with this id, or creates an archetype when none exists. An
    * existing type must match the given nominal height, nominal length and ISO group exactly, or
    * the test fails with both sets of values. For example, asking for "2200" with NOM40 after it
    * was stored with NOM20 fails.
    */
   public EquipType findOrCreateArchType( final String inEquipType,
                                             final EquipNominalHeightEnum inNomHeight,
                                             final EquipIsoGroupEnum inIsoGroup,
                                             final EquipNominalLengthEnum inNomLength
    )
    {
        EquipType equipType = EquipType.findEquipType( inEquipType );
        if ( equipType == null )
        {
            equipType = createArchEquipType( inEquipType, inNomHeight,  inIsoGroup, inNomLength );
        }
        else
        {
            // Assert same specs. Avoid surprises in test cases.
            if ( !equipType.getEqtypNominalHeight().equals( inNomHeight ) ||
                !equipType.getEqtypNominalLength().equals( inNomLength ) ||
                !equipType.getEqtypIsoGroup().equals( inIsoGroup ) )
            {
                fail( "found equiptype with id " + inEquipType + ", but specifications differ. " +
                      "Expected: " + inNomHeight + ", " + inNomLength + ", " + inIsoGroup + ", " +
                      "found: " + equipType.getEqtypNominalHeight() + ", " +
                      equipType.getEqtypNominalLength() + ", " + equipType.getEqtypIsoGroup() );
            }
        }
        return equipType;
    }

  protected EquipType createArchEquipType( final String inEquipType,
                                             final EquipNominalHeightEnum inNomHeight,
                                             final EquipIsoGroupEnum inIsoGroup,
                                             final EquipNominalLengthEnum inNomLength
    )
    {
        // Runs in the caller's open session, because _hibernateApi.save persists the new type
        // through it. The archetype flag is set so the type counts as an archetype.
        EquipType equipType = EquipType.createEquipType( inEquipType );
        equipType.setFieldValue( ArgoRefField.EQTYP_NOMINAL_HEIGHT, inNomHeight );
        equipType.setFieldValue( ArgoRefField.EQTYP_NOMINAL_LENGTH, inNomLength );
        equipType.setFieldValue( ArgoRefField.EQTYP_ISO_GROUP, inIsoGroup );
        equipType.setFieldValue( ArgoRefField.EQTYP_IS_ARCHETYPE, Boolean.TRUE );
        _hibernateApi.save( equipType );
        return equipType;
    }

    /**
     * Fixture to get ERO by Nbr and Line - does not throw exception if ERO does not exist.
     */
    @Nullable
    public EquipmentReceiveOrder findEroByNbrAndLine( final String inEroNbr, final ScopedBizUnit inLine )
    {
        // Both predicates must match, and getUniqueEntityByDomainQuery returns the single hit.
        // inLine must be non-null because its gkey is read.
        DomainQuery dq = QueryUtils.createDomainQuery( "EquipmentReceiveOrder" )
                .addDqPredicate( PredicateFactory.eq( InventoryField.EQBO_NBR, inEroNbr ) )
                .addDqPredicate( PredicateFactory.eq( OrdersField.EQO_LINE, inLine.getBzuGkey() ) );
        return (EquipmentReceiveOrder) _hibernateApi.getUniqueEntityByDomainQuery( dq );
    }

    /**
     * Appends the last inOffset digits of the current millisecond clock to inCtrId. With millis
     * "1234567890123" and offset 4, "DC" becomes "DC0123". Two calls in the same millisecond give
     * the same id, and an offset longer than the clock string throws
     * StringIndexOutOfBoundsException.
     */
    @Override
    public String getUniqueId(final String inCtrId, int inOffset)
    {
        String strToApnd = String.valueOf(System.currentTimeMillis());
        return inCtrId+strToApnd.substring(strToApnd.length() - inOffset, strToApnd.length());
    }

    public String getUniqueUnitId(final String inCtrId)
    {
       // Seven clock digits, so a four-letter prefix yields an eleven-character id such as
       // "ABCU4567890".
       return getUniqueId(inCtrId, 7);
    }

    /**
     * Builds a transaction tied to a new trucking company and truck visit, to the booking, and to
     * the booking's vessel visit. It wraps them in a holder whose stage is found in the holder's
     * config by the transaction's stage id. inBkg must be non-null because its vessel visit is
     * read. createTv saves the visit, but the transaction itself is not saved here.
     */
    protected TransactionAndVisitHolder getDao(String inCtrId, TranSubTypeEnum inTranSubTypeEnum, String inStageId, Booking inBkg)
    {
        TransactionAndVisitHolder tva;

        // The company id is "DC" plus four clock digits and the licence is "TRL" plus five, so
        // repeated runs usually get fresh records.
        TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(getUniqueId("DC", 4));
        TruckVisitDetails tv = createTv(trkc, _gate, getUniqueId("TRL", 5));

        TruckTransaction truckTran = createTruckTrans( trkc,inCtrId, inTranSubTypeEnum, inStageId);
        truckTran.setTranTruckVisit(tv);
        truckTran.setTranEqo(inBkg);
        truckTran.setTranCarrierVisit(inBkg.getEqoVesselVisit());
        tva = new TransactionAndVisitHolder(tv, truckTran);
        tva.setStage(tva.getConfig().getStage(truckTran.getTranStageId()));
        return  tva;
    }

    protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String inTruckLicenseNbr )
   {
       LOGGER.info("Create Truck Visit");
       TruckVisitDetails tv = TruckVisitDetails.create( inGate, inTrkc, inTruckLicenseNbr );
       // The truck id is the licence with "T" appended, so "TRL12345" becomes "TRL12345T".
       tv.setTvdtlsTruckId(inTruckLicenseNbr+"T");
       // The visit's carrier visit is arrived at the facility at the current business date before
       // saving, so the truck is already at the facility when transactions are submitted.
       tv.getCvdCv().arriveToFacility(RoadBizUtil.getDate()) ;
       HibernateApi.getInstance().save(tv);

       return  tv;
   }

    protected TruckTransaction createTruckTrans(TruckingCompany inTruckco, String inContainerNbr, TranSubTypeEnum inTranSubTypeEnum, String inStageId)
    {
        // Facility, complex and operator come from the thread context, so this must run where that
        // context is set, as between startHibernateAtYard1111 and endHibernate.
        TruckTransaction tran = new TruckTransaction();
        tran.setTranTruckingCompany(inTruckco);
        tran.setTranCtrNbr(inContainerNbr);
        tran.setTranSubType(inTranSubTypeEnum);
        CachedGateStage stage = getStageCfg(inStageId);
        // The Java assert is checked only when assertions are enabled. Without them, a missing
        // stage throws NullPointerException on the next line.
        assert (stage != null) : "Stage is null for " + inStageId;
        String stageId = stage.getId();
        tran.setTranStageId(stageId);
        tran.setTranFacility(ContextHelper.getThreadFacility());
        tran.setTranComplex(ContextHelper.getThreadComplex());
        tran.setTranOperator(ContextHelper.getThreadOperator());
        tran.setTranNbr();
        tran.setTranNotes(TRAN_NOTES);
        return tran;
    }

    protected void assertDirectMove(final String inCtrId)
    {
            // Opens and closes its own session. The test fails unless a facility visit exists for
            // the unit and it is flagged as a direct inbound-to-outbound move.
            startHibernateAtYard1111();
            UnitFacilityVisit ufv = reloadUfvById(inCtrId);
            assertNotNull(ufv);
            assertTrue(ufv.getUfvIsDirectIbToObMove());
            endHibernate();
    }

    protected SpecialStow findOrcreateSpecialStow()
    {
        // Found or created by the fixed id in SPECIAL_STOW.
        return SpecialStow.findOrCreateSpecialStow(SPECIAL_STOW);
    }

    protected DomainQuery getVesselEntities(CarrierVisitPhaseEnum[] inDisallowedPhases)
    {
        // Vessel-mode carrier visits whose phase is not in inDisallowedPhases, with the combined
        // carrier id, vehicle name and facility field, sorted by id ascending. The query is only
        // built here and not run.
        return QueryUtils.createDomainQuery("CarrierVisit")
                .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.VESSEL))
                .addDqPredicate(PredicateFactoryBase.not(PredicateFactory
                                .in(ArgoField.CV_VISIT_PHASE, inDisallowedPhases)))
                .addDqField(ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY)
                .addDqOrdering(Ordering.asc(ArgoField.CV_ID));
    }

    protected DomainQuery getTrainEntities(CarrierVisitPhaseEnum[] inDisallowedPhases)
    {
        // Same query as getVesselEntities but for train-mode visits.
        return QueryUtils.createDomainQuery("CarrierVisit")
                         .addDqPredicate(PredicateFactory.eq(ArgoField.CV_CARRIER_MODE, LocTypeEnum.TRAIN))
                         .addDqPredicate(PredicateFactoryBase.not(PredicateFactory
                                         .in(ArgoField.CV_VISIT_PHASE, inDisallowedPhases)))
                         .addDqField(ArgoBizMetafield.CV_CARRIER_ID_VEHICLE_NAME_AND_FACILITY)
                         .addDqOrdering(Ordering.asc(ArgoField.CV_ID));
    }

    protected EquipType getEquipType(String inEqTypeId)
  {
        return EquipType.findOrCreateEquipType(inEqTypeId);
    }

    protected RoutingPoint getRoutingPoint(String inRoutingPointId)
   {
       // A point created here gets "IN" plus the id as its name, so LAX becomes "INLAX".
       return RoutingPoint.findOrCreateRoutingPoint(inRoutingPointId, "IN"+inRoutingPointId);
   }

     protected FieldChanges getRoutingChanges(FieldChanges inFcs)
    {
        // Adds routing to the given changes and returns the same object: POD1 is LAX, POD2 is LYT
        // and POL is OAK. It uses its own session to resolve the point gkeys.
        startHibernateAtYard1111();
        inFcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint(LAX).getPointGkey());
        inFcs.setFieldChange(UnitField.UNIT_RTG_POD2, getRoutingPoint(LYT).getPointGkey());
        inFcs.setFieldChange(UnitField.UNIT_RTG_POL, getRoutingPoint(OAK).getPointGkey());
        endHibernate();
        return inFcs;
    }

    public FieldChanges getBasicFcsForPreadviseRI(String inCtrid, String inEqTypeId, LocTypeEnum inLockType)
    {
        // RI pre-advise of a full (FCL) unit for line MAT, with inLockType stored as the
        // pre-advise carrier mode. Unlike getRoutingChanges, the POL here is ADL.
        startHibernateAtYard1111();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange( UnitField.UNIT_PRIMARY_EQ_ID_FULL,inCtrid);
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, getEquipType(inEqTypeId).getEqtypGkey());
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, getMatLineOperator().getBzuGkey());
        fcs.setFieldChange(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL);
        fcs.setFieldChange( RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RI );
        fcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, inLockType );
        fcs.setFieldChange(UnitField.UNIT_RTG_POD1, getRoutingPoint(LAX).getPointGkey());
        fcs.setFieldChange(UnitField.UNIT_RTG_POD2, getRoutingPoint(LYT).getPointGkey());
        fcs.setFieldChange(UnitField.UNIT_RTG_POL, getRoutingPoint(ADL).getPointGkey());
        endHibernate();
        return fcs;
    }

    protected FieldChanges getBasicFcsForPreadviseRM(String inCtrid, String inEqTypeId)
    {
        // RM pre-advise of an empty (MTY) unit with no carrier or routing.
        // getTotalFcsForPreadviseRM can add those to the result.
        startHibernateAtYard1111();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange( UnitField.UNIT_PRIMARY_EQ_ID_FULL,inCtrid);
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, getEquipType(inEqTypeId).getEqtypGkey());
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, getMatLineOperator().getBzuGkey());
        fcs.setFieldChange( UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY );
        fcs.setFieldChange( RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RM );
        endHibernate();
        return fcs;
    }

 protected FieldChanges getTotalFcsForPreadviseRM(FieldChanges inFcs, String inVslId, String inEroNbr, LocTypeEnum inLockType)
    {
        // Mutates and returns inFcs, adding carrier mode, carrier id, ERO number and a remark.
        startHibernateAtYard1111();
        inFcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_MODE, inLockType);
        inFcs.setFieldChange(InventoryBizMetafield.PREADV_CARRIER_ID, inVslId);
        inFcs.setFieldChange(OrdersBizMetafield.E_RO_NUMBER, inEroNbr);
        inFcs.setFieldChange(UnitField.UNIT_REMARK, "Configured Preadvise RM with all values");
        endHibernate();
        return inFcs;
    }

     protected FieldChanges getBasicFcsForPreadviseRE(String inCtrId, Serializable inEqoGkey, String inEqoNbr, String inEqTypeId,  Serializable inCvGkey )
    {
        // Defaults to no routing changes.
        return getBasicFcsForPreadviseRE(inCtrId, inEqoGkey, inEqoNbr, inEqTypeId, inCvGkey, false);
    }

    protected FieldChanges getBasicFcsForPreadviseRE(String inCtrId,  Serializable inEqoGkey, String inEqoNbr, String inEqTypeId,  Serializable inCvGkey, Boolean inRtgChangesRequired  )
    {
        // The order gkey goes into both the order field and the combined number-and-gkey
        // metafield. The order number is set only when non-null. A true inRtgChangesRequired adds
        // routing in a further session, and a null Boolean throws NullPointerException when it is
        // unboxed.
        FieldChanges fcs = getMinimumFcsForPreadviseRE( inCtrId, inEqTypeId,  inCvGkey );
        fcs.setFieldChange(RoadField.TRAN_EQO, inEqoGkey);
        fcs.setFieldChange(RoadBizMetafield.TRAN_EQO_NBR_AND_GKEY, inEqoGkey);
        if (inEqoNbr != null)
        fcs.setFieldChange(RoadField.TRAN_EQO_NBR, inEqoNbr);
        return  inRtgChangesRequired ? getRoutingChanges(fcs) : fcs;
    }

    protected FieldChanges getMinimumFcsForPreadviseRE(String inCtrId, String inEqTypeId, Serializable inCvGkey)
    {
        // Smallest RE change set: unit id, MAT line, declared outbound carrier visit, FCL freight
        // kind, equipment type and subtype RE.
        startHibernateAtYard1111();
        FieldChanges fcs = new FieldChanges();
        fcs.setFieldChange( UnitField.UNIT_PRIMARY_EQ_ID_FULL,inCtrId);
        fcs.setFieldChange(UnitField.UNIT_LINE_OPERATOR, getMatLineOperator().getBzuGkey());
        fcs.setFieldChange(UnitField.UNIT_DECLARED_OB_CV, inCvGkey);
        fcs.setFieldChange( UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.FCL );
        fcs.setFieldChange(UnitField.UNIT_PRIMARY_EQTYPE, getEquipType(inEqTypeId).getEqtypGkey());
        fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, TranSubTypeEnum.RE );
        endHibernate();
        return fcs;
    }

    public BizResponse getSubmitPreadResponseForVessel(FieldChanges inFcs)
    {
       // Uses the yard 1111 test user context.
       return getSubmitPreadResponseForVessel(inFcs, getTestUserContextAtYrd1111());
    }

    public BizResponse getSubmitPreadResponseForVessel(FieldChanges inFcs, UserContext inUserContext)
    {
        // A single TruckTransaction create at the vessel pre-advise stage of the test gate, run by
        // "rodSubmitPreadvise". The rail helper below uses the same action with the rail stage id.
        BizRequest request = new BizRequest(inUserContext);
        request.setParameter( RoadField.TRAN_STAGE_ID.getFieldId(), PREADV_STAGE_ID);
        request.setParameter( RoadField.GATE_ID.getFieldId(), GATE_ID);
        CrudOperation crud = new CrudOperation( null, 1, "TruckTransaction", inFcs, null );
        request.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest( request, "rodSubmitPreadvise" );
    }

    // Submits the preadvise at the rail preadvise stage of the test gate.
    protected BizResponse getSubmitPreadResponseForRail(FieldChanges inFcs)
    {
        BizRequest request = new BizRequest(getTestUserContextAtYrd1111());
        request.setParameter(RoadField.TRAN_STAGE_ID.getFieldId(), PREADV_RAIL_STAGE_ID);
        request.setParameter(RoadField.GATE_ID.getFieldId(), GATE_ID);
        CrudOperation crud = new CrudOperation(null, 1, "TruckTransaction", inFcs, null);
        request.addCrudOperation(crud);
        return CrudDelegate.executeBizRequest(request, "rodSubmitPreadvise");
    }

  @Nullable
        protected Booking getBooking(final String inBkgNbr)
        {
            // The vessel visit id is the first four characters of the booking number, so
            // "BKG12345" gives "BKG1"; numbers of four or fewer characters are used whole. A null
            // number throws NullPointerException here.
            String cvId = inBkgNbr;
            if (inBkgNbr.length()  > 4) cvId = inBkgNbr.substring(0, 4);
            CarrierVisit cv = createTestVesselVisit( cvId, MAT );
            assertNotNull( cv );
            Booking bkg = null;

             try
                {
                    // FCL booking for MAT whose load point is the visit facility's routing point,
                    // with routing points 2 and 3 as the other points. A BizViolation goes to
                    // failOnException.
                    bkg = Booking.findOrCreateBooking(inBkgNbr, getMatLineOperator(), cv, FreightKindEnum.FCL, cv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint2(), getRoutingPoint3() );
                }
                catch (BizViolation inBizViolation)
                {
                    failOnException("", inBizViolation);
                }

                return bkg != null ? bkg : null;
        }

        protected CarrierVisit getVesselVisit(String inCvId)
        {
            return  createTestVesselVisit(inCvId, MAT);
        }

        @Nullable
        protected Booking getBooking(final String inBkgNbr, final String inCvId)
        {
            CarrierVisit cv = getVesselVisit(inCvId);
            return getBooking(inBkgNbr, cv);
        }

        @Nullable
        protected Booking getBooking(final String inBkgNbr, final CarrierVisit inCv)
        {
            Booking bkg = null;
            try
                {
                    // With a null visit, the booking is created without a vessel visit and uses
                    // facility 111's routing point in its place.
                    if (inCv != null) {
                        bkg = Booking.findOrCreateBooking(inBkgNbr, getMatLineOperator(), inCv, FreightKindEnum.FCL, inCv.getCvFacility().getFcyRoutingPoint(), getRoutingPoint2(), getRoutingPoint3());
                    }
                    else
                    {
                        bkg = Booking.findOrCreateBooking(inBkgNbr, getMatLineOperator(), null, FreightKindEnum.FCL, getFcy111().getFcyRoutingPoint(), getRoutingPoint2(), getRoutingPoint3());
                    }
                }
                catch (BizViolation inBizViolation)
                {
                    failOnException("", inBizViolation);
                }

            return bkg != null ? bkg : null;
        }

        @Nullable
        protected Booking reloadBooking( final Serializable inBkgGkey )
        {
            // A null gkey returns null without touching the session.
            return inBkgGkey == null ? null : (Booking)_hibernateApi.load( Booking.class, inBkgGkey );
        }

        @Nullable
        protected List<?> findOrderByNbrAndLine(final String inNbr, final LineOperator inLine, String inEntityName)
       {
           // A null line returns null rather than an empty list. Otherwise the entity name picks
           // the order type, and matches come back newest first by creation time.
           if (inLine != null)
           {
               DomainQuery dq = QueryUtils.createDomainQuery(inEntityName)
                   .addDqPredicate(PredicateFactory.eq(InventoryField.EQBO_NBR, inNbr))
                   .addDqPredicate(PredicateFactory.eq( OrdersField.EQO_LINE, inLine.getBzuGkey()))
                   .addDqOrdering(Ordering.desc(InventoryField.EQBO_CREATED));
               return _hibernateApi.findEntitiesByDomainQuery( dq );
           }

           return null;
       }

    protected void  purgeBooking(String inEqoNbr, ScopedBizUnit inLine)
    {
        OrdersFinder ordersFinder = (OrdersFinder) Roastery.getBean( "ordersFinder" );
        // inLine is cast to LineOperator, so any other kind of business unit throws
        // ClassCastException. Every booking with that number and line is deleted.
        List<Booking> bkglst = ordersFinder.findBookingByNbrAndLine(inEqoNbr, (LineOperator)inLine );
        for (Booking bkg : bkglst)
                    ArgoUtils.carefulDelete(bkg);
    }

    protected void purgeEquipmentOrder(String inEqoNbr, String inLineId, String inEntity)
    {
        // The line is found or created by id. Only the entity names "Booking", "RailOrder" and
        // "EquipmentReceiveOrder" lead to deletes; any other name, or a null or empty result,
        // leaves the data untouched.
        List<?> eqoList = findOrderByNbrAndLine(inEqoNbr, getLineOperator(inLineId), inEntity );

        if (eqoList != null && !eqoList.isEmpty())
        {
            if ("Booking".equals(inEntity))
            {
                for (Object bkgList : eqoList)
                {
                    Booking bkg = (Booking) bkgList;
                    ArgoUtils.carefulDelete(bkg);
                }
            } else if ("RailOrder".equals(inEntity))
            {
                for (Object roList : eqoList)
                {
                    RailOrder ro = (RailOrder) roList;
                    ArgoUtils.carefulDelete(ro);
                }
            }
            else if ("EquipmentReceiveOrder".equals(inEntity))
            {
                for (Object eroList : eqoList)
                {
                    EquipmentReceiveOrder ero = (EquipmentReceiveOrder) eroList;
                    ArgoUtils.carefulDelete(ero);
                }
            }
        }
    }

    protected void  purgeBooking(String inEqoNbr)
    {
          // Uses line MAT.
          purgeBooking(inEqoNbr, getMatLineOperator());
    }

    protected TruckingCompany createTruckingCompany(final String inTrkcId)
      {
          LOGGER.info("Create Trucking Company");
          TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany( inTrkcId );
          // Forces the ACTIVE life cycle state, even on an existing company; the entity is not
          // explicitly saved here.
          trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
          return trkc;
      }

      protected Gate getGate()
      {
          // Reloads by gkey so the returned gate belongs to the current session.
          return (Gate) _hibernateApi.load( Gate.class, _gate.getGateGkey() );
      }

      protected Hazards createHazard()
      {
        // Adds one hazard item with fixed quantity, package type, name, packing group I,
        // limited-quantity flag and weight. A BizViolation while adding is only logged, so the
        // hazards entity is returned even then.
        Hazards hazards = Hazards.createHazardsEntity();
        try
        {
            HazardItem hzi = hazards.addHazardItem("1","UN");
            hzi.setFieldValue(InventoryField.HZRDI_QUANTITY,new Long(3L));
            hzi.setFieldValue(InventoryField.HZRDI_PACKAGE_TYPE, "TYPE");
            hzi.setFieldValue(InventoryField.HZRDI_PROPER_NAME, "ANL");
            hzi.setFieldValue(InventoryField.HZRDI_EMERGENCY_TELEPHONE, "555-0100");
            hzi.setFieldValue(InventoryField.HZRDI_PACKING_GROUP,HazardPackingGroupEnum.I);
            hzi.setFieldValue(InventoryField.HZRDI_LTD_QTY, Boolean.TRUE);
            hzi.setFieldValue(InventoryField.HZRDI_WEIGHT, new Double(500.0));
            HibernateApi.getInstance().save(hzi);
        }
        catch(BizViolation bizv)
        {
           LOGGER.error("Problem in adding hazard item",bizv);
        }
        return hazards;
      }

      protected LineOperator getLineOperator(final String inLineId)
      {
          return LineOperator.findOrCreateLineOperator(inLineId);
      }

      protected LineOperator getMatLineOperator()
      {
          return LineOperator.findOrCreateLineOperator(MAT);
      }

    protected void includeBusinessTask( final String inBizTask, final Serializable inGateGkey, final String inStageId, final TranSubTypeEnum inTranSubTypeEnum )
    {
        // Runs in a yard 1111 transaction against the cached configuration for the gate. The task
        // is looked up in the master configuration by subtype key and task id. An equal task
        // already in the on-submit list is removed first, so the task ends up once and last.
        sessionForYard1111().invoke(new CarinaPersistenceCallback() {
            protected void doInTransaction() {
                Gate gate = (Gate) _hibernateApi.load(Gate.class, inGateGkey);
                CachedGateStageBaseConfiguration stageConfig = getStageCfg(gate, inStageId, inTranSubTypeEnum);
                assert (stageConfig != null);
                List<CachedGateTask> bizTasks = stageConfig.getTasks( GateTaskTimingEnum.ON_SUBMIT );
                CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskById(inTranSubTypeEnum.getKey(), inBizTask, 1, false);
                if (bizTasks.contains(taskToInclude))
                {
                    bizTasks.remove(taskToInclude);
                }
                bizTasks.add(taskToInclude);
                stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
            }
        });
    }

    /**
     * Adds a pre-advise task, looked up case-insensitively for the given stage type, to the stage's on-submit tasks.
     */
    protected void includePreAdviseBusinessTask(final String inBizTask, final Serializable inGateGkey, final String inStageId, final TranSubTypeEnum inTranSubTypeEnum, final GateStageTypeEnum inGateStageTypeEnum )
     {
         sessionForYard1111().invoke(new CarinaPersistenceCallback() {
             protected void doInTransaction() {
                 Gate gate = (Gate) _hibernateApi.load(Gate.class, inGateGkey);
                 CachedGateStageBaseConfiguration stageConfig = getStageCfg(gate, inStageId, inTranSubTypeEnum);
                 assert (stageConfig != null);
                 List<CachedGateTask> bizTasks = stageConfig.getTasks( GateTaskTimingEnum.ON_SUBMIT );
                 CachedGateTask taskToInclude = GateTasksMasterConfiguration.getTaskByIdCaseInsensitive(inTranSubTypeEnum.getKey(), inBizTask, 1, inGateStageTypeEnum);
                 if (bizTasks.contains(taskToInclude))
                 {
                     bizTasks.remove(taskToInclude);
                 }
                 // Display order 100 is set on the looked-up task before it is appended;
                 // includeBusinessTask leaves the order as found.
                 taskToInclude.setDOrder(100);
                 bizTasks.add(taskToInclude);
                 stageConfig.setTasks(bizTasks, GateTaskTimingEnum.ON_SUBMIT);
             }
         });
     }

    @Nullable
    protected CachedGateStageBaseConfiguration getStageCfg(Gate inGate, String inStageId, TranSubTypeEnum inTranSubType)
    {
        // Stage configuration specific to the subtype. The overload below returns the general
        // stage of _gate instead, and both return null when nothing matches.
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(inGate, false, true);
        return gateObj.getSubTypeStage(inTranSubType, inStageId);
    }

    @Nullable
    protected CachedGateStage getStageCfg(String inStageId)
    {
        CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate, false, true);
        return gateObj.getStage( inStageId);
    }

    /**
     * Get the unit and rectify in a new session.
     * This allows the usual check of the persisted data to see if the result is as expected.
     */
    protected MessageCollector rectifyUnit( final String inUnitId )
    {
        return sessionForYard1111().invoke( new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
                try
                {
                    UnitFacilityVisit ufv = reloadUfvById( inUnitId );
                    assertNotNull( ufv );
                    RectifyParms parms = new RectifyParms();
                    // The unit is rectified to the S40_YARD transit state.
                    parms.setUfvTransitState( UfvTransitStateEnum.S40_YARD );
                    getMngr().rectifyUfv( ufv, parms );
                }
                catch ( BizViolation inBv )
                {
                    failOnException( "", inBv );
                }
            }
        } );
    }


    public MessageCollector processCrud()
    {
        // Re-reads the XML in a yard 1111 transaction and checks the stored configuration. It must
        // have the vessel stage by id, a stage of each pre-advise type, and a vessel pre-advise
        // stage object, and the gate must be found or created. The returned collector holds the
        // transaction's messages.
        return sessionForYard1111().invoke( new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
                String cfgXml = loadFileAsStringFromClasspath( CFG_XML );
                GateConfiguration cfg = GateConfiguration.findOrCreateGateConfigById( CFG_ID, cfgXml );
                assertNotNull( cfg.getStageById( PREADV_STAGE_ID ) );
                assertNotNull(  cfg.getStageByType( GateStageTypeEnum.PREADVVES ));
                assertNotNull(  cfg.getStageByType( GateStageTypeEnum.PREADVRAIL ));
                GateConfigPreadviseStage preadvStage = cfg.getGatePreadviseVesselStage();
                assertNotNull( preadvStage);
                Gate gate = Gate.findOrCreateGateById( GATE_ID, GATE_ID, cfg );
                assertNotNull( gate );
            }

        } );
    }


    /**
     * Works in two steps. First, a transaction under inUserContext finds or creates an
     * empty-freight MAT ERO with an order item for 12 units of type 2200, or 4200 for any other
     * id. Then a separate request runs "eroPreadviseStorageEmpty" with the container id and the
     * item gkey as a parameter.
     */
    public BizResponse assignPreAdvisedStorageEmpty(final UserContext inUserContext,
                                                    final String inEroNbr,
                                                    final String inCtrId,
                                                    final String inEqTypeId)
    {
        // A one-element array lets the anonymous callback hand the item gkey back out, since
        // captured locals must be final.
        final Long[] eqoiGkey = new Long[1];
        new PersistenceTemplate( inUserContext ).invoke(new CarinaPersistenceCallback()
        {
            protected void doInTransaction()
            {
                try
                {
                    LineOperator line = LineOperator.findOrCreateLineOperator(MAT);
                    EquipmentReceiveOrder ero = EquipmentReceiveOrder.findOrCreateEquipmentReceiveOrder( inEroNbr, line, FreightKindEnum.MTY );
                    assertNotNull( "No EquipmentReceiveOrder (ERO) found", ero );
                    EquipType eqType = "2200".equals(inEqTypeId) ? getBasic2200EquipType() :getBasic4200EquipType();
                    EquipmentOrderItem eqboi = EquipmentOrderItem.findOrCreateOrderItem(ero, Long.valueOf(12L), eqType);
                    eqoiGkey[0] = eqboi.getEqboiGkey();
                }
                catch (BizViolation inBizViolation)
                {
                    failOnException("unable to create ERO", inBizViolation);
                }
            }
        });
        FieldChanges changes = new FieldChanges();
        changes.setFieldChange( UnitField.UNIT_PRIMARY_EQ_ID_FULL, inCtrId );
        CrudOperation co = new CrudOperation();
        co.setFieldChanges( new FieldChanges(changes));
        BizRequest request = new BizRequest( inUserContext );
        request.addCrudOperation(co);
        request.setParameter( InventoryField.EQBOI_GKEY.toString(), eqoiGkey[0] );
        return CrudDelegate.executeBizRequest( request, "eroPreadviseStorageEmpty");
    }

    /**
     * Fixture to get advised unit for specified equipment for an ERO
     */
    public Unit findEroUnit(final String inCtrId)
    {
        return findUnit(inCtrId, UnitCategoryEnum.STORAGE);
    }

    /**
     * Fixture to get advised unit for specified equipment for an IDO
     */
    public  Unit findIdoUnit(final String inCtrId)
    {
        return findUnit(inCtrId,  UnitCategoryEnum.IMPORT);
    }

    public  Unit findUnit(final String inCtrId, final UnitCategoryEnum inCategory)
    {
        // Asserts exactly one advised unit of the category for the container in complex 11; none
        // or several fail the test.
        Collection<Unit> units = getFndr().findAdvisedUnitsUsingEq( getCpx11(), Container.findContainer( inCtrId), inCategory );
        assertTrue( units != null && !units.isEmpty() && units.size() == 1 );
        return units.iterator().next();
    }

    /**
     * Create the container and an IDO for line MAT, then assign the IDO to the container.
     */
    public BizResponse assignImportDeliveryOrder( @NotNull final String inEqIdFull,
                                                  @NotNull final String inIdoId,
                                                  final String inEqTypeId)
    {
        return assignImportDeliveryOrder( getTestUserContextAtYrd1111(), inEqIdFull, inIdoId, inEqTypeId );
    }

    /**
     * As described above, with explicit user context.
     */
    public BizResponse assignImportDeliveryOrder( @NotNull final UserContext inUserContext,
                                                  @NotNull final String inEqIdFull,
                                                  @NotNull final String inIdoId,
                                                  final String inEqTypeId)
    {
        // The container and order are created in a session for the given user. Gkeys are read
        // before endHibernate, so only keys cross into the next call.
        startHibernateWithUser( inUserContext );
        findOrCreateTestCtr( inEqIdFull, inEqTypeId );
        ImportDeliveryOrder ido = ImportDeliveryOrder.findOrCreate( getMatLineOperator(), inIdoId );

        Serializable idoGkey = ido.getIdoGkey();
        EquipType eqType = "2200".equals(inEqTypeId) ? getBasic2200EquipType() : getBasic4200EquipType();
        Serializable eqTypeGkey = eqType.getEqtypGkey();
        endHibernate();
        // Hands the captured gkeys to the overload that takes them, with null as the third
        // argument.
        return assignImportDeliveryOrder( inEqIdFull, idoGkey, null, eqTypeGkey );
    }

    /**
     * Looked up from the bean registry each time a test instance is constructed.
     */
    protected EquipmentOrderManager _eqoMgr = (EquipmentOrderManager) Roastery.getBean("equipmentOrderManager");
    private static final Logger LOGGER = Logger.getLogger(GatePreadviseBaseTestCase.class );

}
