/*
 * Exercises the IFT gate flow against a database seeded during setUp: vessel data, a test gate, an
 * IFT gate-id configuration setting for two yard user contexts, and a gate looked up by the
 * configuration named in an XML file. Each seeding step runs in its own Hibernate session opened
 * with a user context and closed with endHibernate. The single test, run inside a
 * PersistenceTemplate transaction, marks an equipment delivery order as IFT and reserves a freshly
 * created empty yard unit against it. It then submits a truck visit for that unit through the IFT
 * road manager and asserts a result came back. The remaining helpers cancel or deliberately fail
 * truck transactions through RoadManager and RoadDelegate, using the shared _user, _tvd and
 * transaction fields.
 */
package com.talbero.road;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.OrderPurposeEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.N4EntityScoper;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.reference.Shipper;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.argo.business.security.ArgoUser;
import com.talbero.argo.portal.context.ArgoUserContextProvider;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.configuration.ConfigProvider;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.inventory.business.units.Unit;
import com.talbero.orders.OrdersField;
import com.talbero.orders.business.eqorders.EquipmentDeliveryOrder;
import com.talbero.orders.business.eqorders.EquipmentOrderItem;
import com.talbero.road.business.RoadFacade;
import com.talbero.road.business.api.IftRoadManager;
import com.talbero.road.business.api.RoadManager;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.GateConfiguration;
import com.talbero.road.business.model.GateLane;
import com.talbero.road.business.model.RoadTestDataManager;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.RoadDelegate;

import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * IFT transaction test suite
 */
@SuppressWarnings("rawtypes")
public class IftTransactionsSaTestSuite extends AbstractInventoryTestCase {

    /**
     * Attribute read from the root element of the gate configuration XML in extractGateConfigId to
     * get the configuration id.
     */
    private static final String NAME                  = "name"          ;

    // constants
    private static final String GATE_ID               = "IFT"            ;
    private static final String GATE_LANE_ID          = "INL1"           ;
    private static final String TRUCKING_COMPANY_ID   = "ACME"           ;
    private static final String LINE_OPERATOR_ID      = "NYK"            ;
    private static final String TXN_BUNDLE_TYPE_ID    = "TDR20"          ;
    private static final String TXN_CTR_TYPE_ID       = "2200"           ;
    private static final String SPECIAL_STOW          = "LTD"            ;
    private static final String TRUCK_ID              = "IMRTRK038"      ;
    private static final String TRUCK_LICENSE_NBR     = "LICTRK038"      ;
    /**
     * Container used by the test; any active unit already holding it is purged before a new yard
     * unit is created.
     */
    private static final String CTR_NBR               = "NAVDM010038"    ;
    /**
     * Used by createGate and createGate2 to build the gates, and by setUp to find the persisted
     * GateConfiguration through the root's name attribute.
     */
    private static final String IFT_GATE_CONFIG       = "IFT_GATE.xml"   ;

    // test objects
    private Gate                  _gate               ;
    /**
     * Set by createGate2 while the yard 1121 context is active; it uses the same GATE_ID and
     * configuration file as _gate.
     */
    private Gate                  _gate2               ;
    private CachedGateConfiguration _config           ;
    private RoadFacade            _roadFacade         ;
    private UserContext           _user               ;
    private UserContext           _user2              ;
    private TruckVisitDetails     _tvd                ;
    /**
     * Overwritten by cancelTransaction() with the instance reloaded from _tTran2's gkey.
     */
    private TruckTransaction      _tTran              ;
    /**
     * cancelTransaction() needs this set; its gkey is used to reload the transaction to cancel.
     */
    private TruckTransaction      _tTran2              ;

    /**
     * findedo and createEDOItem both look this order up under the NYK line operator, so the test's
     * EDO and order item belong to the same order.
     */
    private static final String EDO_NBR = "IMREDO";
    /**
     * Looked up in setUp; the test submits its truck visit through this manager rather than
     * through _roadFacade.
     */
    private IftRoadManager _iftManager;

    //Constructor method
    public IftTransactionsSaTestSuite( String inS ) {
        super( inS );
    }

    /**
     * JUnit 3 entry point that builds a suite from every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite( IftTransactionsSaTestSuite.class );
    }

    @Override
    protected void setUp() throws Exception {
        // The base class setup must run first, since the yard user contexts and operator used
        // below come from it.
        super.setUp();
        _roadFacade = (RoadFacade) Roastery.getBean( "roadFacade" );
        _iftManager = (IftRoadManager)Roastery.getBean("iftRoadManager");
        _user = getTestUserContextAtYrd1111();
        // Vessel data is committed in its own session before the gate is created in the next one.
        startHibernateWithUser( _user );
        RoadTestDataManager.getInstance().createTestVesselData();
        endHibernate();
        startHibernateWithUser( _user );
        RoadTestDataManager.getInstance().createTestGate();
        endHibernate();

	    startHibernateWithUser( _user );
	    ConfigProvider cp = (ConfigProvider) Roastery.getBean( "configProvider" );
	    // Stores GATE_ID as the IFT gate id setting at operator scope for operator 1, saved with
	    // the yard 1111 user.
	    cp.persistConfigSetting( _user, RoadConfig.IFT_GATE_ID, GATE_ID, ArgoScope.OPERATOR, getOpr1().getOprGkey() );
		createGate();
		endHibernate();


        // Repeats the setting and gate creation under the yard 1121 context, so both yard contexts
        // have the gate and setting.
        _user2 = getTestUserContextAtYrd1121();
		startHibernateWithUser( _user2 );
	    cp = (ConfigProvider) Roastery.getBean( "configProvider" );
	    cp.persistConfigSetting( _user2, RoadConfig.IFT_GATE_ID, GATE_ID, ArgoScope.OPERATOR, getOpr1().getOprGkey() );
	    createGate2();
	    endHibernate();

        // Reopens a session with a fresh yard 1111 context, so the operator key read in
        // findGateConfigurationById comes from that context.
        _user = getTestUserContextAtYrd1111();
        startHibernateWithUser( _user );
        String gateConfigId = extractGateConfigId( RoadBizUtil.convertXMLFileToString( IFT_GATE_CONFIG ) );
        // findGateConfigurationById returns null when no active configuration matches, and that
        // null is then passed to findOrCreateGateById.
        GateConfiguration gateConfig = findGateConfigurationById( gateConfigId );
        Gate.findOrCreateGateById(GATE_ID,GATE_ID, gateConfig);
        endHibernate();

    }

    @Override
    protected void tearDown() throws Exception {
        // Only delegates to the base class; no data created in setUp is removed here.
        super.tearDown();
    }


    private TruckingCompany findOrcreateTruckingCompany() {

        return TruckingCompany.findOrCreateTruckingCompany( TRUCKING_COMPANY_ID );
    }


    private LineOperator findOrcreateLineOperator() {
        return LineOperator.findOrCreateLineOperator( LINE_OPERATOR_ID );
    }

    private Gate findGate() {
        return Gate.findGateById(GATE_ID);
    }

    private GateLane findOrCreateGateLane( ) {

        // The lane is attached to the gate found by GATE_ID, so setUp must have created that gate
        // first.
        return GateLane.findOrCreateLane( GATE_LANE_ID, GateLaneClassEnum.INOUT, findGate() );
    }


    /**
     * BizViolation is wrapped in an unchecked BizFailure, so callers inside the persistence
     * callback need no checked handling.
     */
    private EquipmentDeliveryOrder findedo(){
        try {
            return EquipmentDeliveryOrder.findOrCreateEdo(EDO_NBR, findOrcreateLineOperator(), null, null );
        }catch (BizViolation bizv){
            throw BizFailure.wrap(bizv);
        }
    }

    /**
     * Unlike findedo, also creates or finds a shipper named SHIPPER and passes its business id
     * when finding or creating the order.
     */
    private EquipmentDeliveryOrder createEDO(String inEDONbr){
        LOGGER.info("*****  Create EDO " + inEDONbr);
        LineOperator lineOp = findOrcreateLineOperator();
        Shipper shpr = Shipper.findOrCreateShipperByName("SHIPPER");
        try {
            return EquipmentDeliveryOrder.findOrCreateEdo(inEDONbr, lineOp, null, shpr.getBzuId() );
        }catch (BizViolation bizv){
            throw BizFailure.wrap(bizv);
        }
	}

   	/**
   	 * Violations from looking up the EDO are wrapped as BizFailure, but a BizViolation from
   	 * findOrCreateOrderItem reaches the caller as a checked exception.
   	 */
   	private EquipmentOrderItem createEDOItem() throws BizViolation {
		LineOperator lineOp = findOrcreateLineOperator();
	    EquipType eqTyp = findOrcreateTranCtrType();
        EquipmentDeliveryOrder edo;
        try {
            edo = EquipmentDeliveryOrder.findEquipmentDeliveryOrder(EDO_NBR, lineOp);

        }catch (BizViolation bizv){
            throw BizFailure.wrap(bizv);
        }

        // The item is for quantity 100 of equipment type 2200 on the order found above.
        return EquipmentOrderItem.findOrCreateOrderItem(edo, new Long(100), eqTyp);
   	}

    private EquipType findOrcreateTranBundleEquipType() {
        return EquipType.findOrCreateEquipType( TXN_BUNDLE_TYPE_ID );
    }

    private EquipType findOrcreateTranCtrType() {
        return EquipType.findOrCreateEquipType( TXN_CTR_TYPE_ID );
    }


    private SpecialStow findOrcreateSpecialStow() {
        return SpecialStow.findOrCreateSpecialStow( SPECIAL_STOW );
    }
    /*
      * Creates a container damage type with a given identifier and description.
      *
      * @param inDamageTypeId          - damage identifier
      * @param inDamageTypeDescription - damage description
      * @return - a new equipment damage type based on the input parameters
      */
    private EquipDamageType findOrCreateDamageType( String inDamageTypeId, String inDamageTypeDescription ) {

        // The third argument is passed as null; only the id and description come from the caller.
        return EquipDamageType.findOrCreateEquipDamageType(
                inDamageTypeId, inDamageTypeDescription, null );
    }

    private EqComponent findOrCreateComponent( String inComponentId
            , String inComponentDescription ) {

        return EqComponent.findOrCreateEqComponent( inComponentId,
                inComponentDescription,
                null ) ;
    }
    // cancel any left-over un-processed transactions
  	public void cancelTransaction() {
    	// Opens and closes its own session, so it must not be called while another session from
    	// this class is open.
    	startHibernateWithUser( _user );
    	RoadManager rm = (RoadManager) Roastery.getBean( "roadManager" );
        try {
             // Reloads the transaction by _tTran2's gkey and cancels it unless it is already in
             // CANCEL state; any exception, including one from a null _tTran2, is caught and
             // ignored so endHibernate still runs.
             _tTran = (TruckTransaction)HibernateApi.getInstance().load(TruckTransaction.class, _tTran2.getTranGkey());
            if (_tTran != null && !_tTran.getTranStatus().equals(
                    TranStatusEnum.CANCEL))
                rm.cancelTruckTransaction( _tTran );
        }
        catch ( Exception e ) {
        }
    	endHibernate();
    }
	/**
	 * Unlike the no-argument version, this runs in the caller's session, and a BizViolation turns
	 * into a test failure through failOnException.
	 */
	public void cancelTransaction( TruckTransaction inTran ) {
	    RoadManager rm = (RoadManager) Roastery.getBean( "roadManager" );
	    if (inTran != null && !inTran.getTranStatus().equals(TranStatusEnum.CANCEL)) {
		    try {
			    rm.cancelTruckTransaction( inTran );
		    }
		    catch ( BizViolation inBizViolation ) {
			    failOnException( "", inBizViolation );
		    }
	    }
	}

	/**
	 * Builds one create operation for a TruckTransaction with subtype, trucking company, owner,
	 * status, visit, creation time, creator and two false flags. It submits the operation as an
	 * rodSubmitTransaction request and expects exactly one SEVERE message in the response.
	 */
	public void failTransaction() {
  		TruckingCompany tc = findOrcreateTruckingCompany();
 		FieldChanges fields = new FieldChanges();
        fields.setFieldChange( RoadField.TRAN_SUB_TYPE, "RM" );
        fields.setFieldChange( RoadField.TRAN_TRKC_ID, tc.getBzuId() );
        fields.setFieldChange( RoadField.TRAN_CTR_OWNER, tc  );
        fields.setFieldChange( RoadField.TRAN_STATUS, "OFFICE"  );
        // Needs _tvd set beforehand, since its gkey links the new transaction to a truck visit.
        fields.setFieldChange( RoadField.TRAN_TRUCK_VISIT, _tvd.getCvdGkey()  );
        fields.setFieldChange( RoadField.TRAN_CREATED, getDate()  );
        fields.setFieldChange( RoadField.TRAN_CREATOR, _user.getUserId());
        fields.setFieldChange( MetafieldIdFactory.valueOf("tranCtrDmgFlag") , Boolean.FALSE  );
        fields.setFieldChange( MetafieldIdFactory.valueOf("tranBundle") , Boolean.FALSE );
        BizRequest req = new BizRequest( _user );
        CrudOperation crud = new CrudOperation( null, 1, "TruckTransaction", fields, null );
        req.addCrudOperation( crud );

        // Stage and gate ids travel as request parameters rather than as field changes on the
        // transaction.
        req.setParameter( RoadField.TRAN_STAGE_ID.getFieldId(),"office");
    	req.setParameter( RoadField.GATE_ID.getFieldId(),"MG");

        BizResponse response = RoadDelegate.executeBizRequest( req, "rodSubmitTransaction" );

        this.displayResponse( response );
        assertEquals("The error Count doesnt match.",response.getMessageCount(MessageLevel.SEVERE), 1);
	}

    /**
     * Works in the thread user's time zone, starting from ArgoUtils.timeNowMillis(). Noon on one
     * day gives noon on the day before, and subtracting a day from the first day of a year rolls
     * back into the previous year.
     */
    public static Date yesterday() {
        TimeZone timeZone = ContextHelper.getThreadUserContext().getTimeZone();
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(ArgoUtils.timeNowMillis());

        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * Every step runs inside one PersistenceTemplate transaction under the yard 1111 context;
     * violations are appended to the bound message collector instead of being thrown.
     */
    public void testCreateDMTruckTransaction() throws Exception {
	    UserContext uc = getTestUserContextAtYrd1111();
        PersistenceTemplate template = new PersistenceTemplate(uc);
        template.invoke(new CarinaPersistenceCallback() {
                            @SuppressWarnings("unchecked")
                            protected void doInTransaction() {

                                EquipmentDeliveryOrder edo = findedo();

                                // Marks the order with the IFT order purpose and sets facility 112
                                // as its next facility.
                                OrderPurpose orderPurpose = OrderPurpose.findOrCreateOrderPurpose(OrderPurposeEnum.IFT.getId(), OrderPurposeEnum.IFT.getDescription());
                                edo.setFieldValue(OrdersField.EQO_ORDER_PURPOSE, orderPurpose.getOrderpurposeGkey());
                                edo.setFieldValue(OrdersField.EQO_NEXT_FACILITY, getFcy112());

                                MessageCollector collector = TransactionParms.getBoundParms().getMessageCollector();

                                EquipmentOrderItem eoi = null;
                                try {
                                    eoi = createEDOItem();
                                } catch (BizViolation inBizViolation) {
                                    collector.appendMessage(inBizViolation);
                                }

                                final UnitFinder unitFinder = (UnitFinder) Roastery.getBean("unitFinder");
                                final UnitManager unitMgr = (UnitManager) Roastery.getBean("unitManager");

                                Container ctr = findOrCreateTestCtr(CTR_NBR, findOrcreateTranCtrType().getEqtypId(), findOrcreateLineOperator().getBzuId());
                                // Purges any active unit already holding the container and
                                // flushes, so the delete reaches the database before a new unit is
                                // created for the same container.
                                Unit existingActiveUnit = unitFinder.findActiveUnit(ContextHelper.getThreadComplex(), ctr);

                                if (existingActiveUnit != null) {
                                    try {
                                        unitMgr.purgeUnit(existingActiveUnit);
                                        getHibernateApi().flush();
                                    } catch (Exception e) {
                                        LOGGER.error(e);
                                    }
                                }


                                // The complex's generic truck visit is passed for both carrier
                                // arguments of createYardUnit.
                                CarrierVisit someTruck = CarrierVisit.getGenericTruckVisit(ContextHelper.getThreadComplex());
                                try {
                                    Unit unit = null;
                                    try {
                                        // Places the unit at position A12.2 in the thread's yard.
                                        unit = createYardUnit(ctr, ContextHelper.getThreadYard(), "A12.2", someTruck, someTruck);

                                        // Flushes the new unit before setting it to empty (MTY)
                                        // and reserving the container against the order item.
                                        getHibernateApi().flush();
                                        unit.setFieldValue(UnitField.UNIT_FREIGHT_KIND, FreightKindEnum.MTY);
                                        eoi.reserveEq(ctr);
                                    } catch (BizViolation inBizViolation) {
                                        LOGGER.error(inBizViolation);
                                    }
                                    getHibernateApi().flush();

                                    // Submits a truck visit for the truck id and license with the
                                    // new unit's id; the third argument is null.
                                    TruckVisitDetails tvdtls = _iftManager.submitTruckVisit(ContextHelper.getThreadUserContext(), TRUCK_ID,
                                            TRUCK_LICENSE_NBR, null, unit.getUnitId());

                                    // The test passes as long as a TruckVisitDetails is returned;
                                    // messages added to the collector are not checked here.
                                    Assert.assertFalse("Failed to create DM truck transaction--severe messages encountered.", tvdtls == null);

                                }
                                catch (BizViolation inBizViolation) {
                                    collector.appendMessage(inBizViolation);
                                }
                            }
                        }
        );
    }

    private void displayResponse( BizResponse inResponse ) {
        // Logged at warn level so the full response appears even when info logging is off.
        LOGGER.warn( inResponse.toString() );
    }

	/**
	 * Uses the JVM's default time zone, unlike yesterday(), which uses the thread user's zone.
	 */
	public static Date getDate() {
		Calendar cal = Calendar.getInstance();
  		return cal.getTime();
	}

	/**
	 * createGate and createGate2 call the same finder with the same gate id and file; they differ
	 * only in the field set and in which user context setUp has active at the time.
	 */
	public  void createGate() {
   		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
  	    _gate = rtm.findOrCreateGateWithDefaultStages(GATE_ID, IFT_GATE_CONFIG );
	}

     public  void createGate2() {
        RoadTestDataManager rtm2 = RoadTestDataManager.getInstance();
          _gate2 = rtm2.findOrCreateGateWithDefaultStages(GATE_ID, IFT_GATE_CONFIG );
     }

    /**
     * Builds an admin user context scoped to yard 1111 inside a global-user session, which is
     * ended before the context is returned.
     */
    @Override
  	public UserContext getAdminUserContextAtYrd1111() {
        initializeTestScopes();
	    startHibernateWithGlobalUser();
        ArgoUser user = ArgoUser.findOrCreateArgoUser( "admin", "admin", "admin", "admin" );
        ArgoUserContextProvider contextProvider = (ArgoUserContextProvider)PortalApplicationContext.getBean(
                "userContextProvider" );
		N4EntityScoper scoper = (N4EntityScoper)Roastery.getBeanFactory().getBean( "entityScoper" );
		// Scope coordinates are derived from the YARD scope level and yard 1111's gkey.
		ScopeCoordinates scopeCoordinates = scoper.getScopeCoordinates(ScopeEnum.YARD, getYrd1111().getYrdGkey());
        UserContext userContext = contextProvider.createUserContext( user.getBuserGkey(), "admin", scopeCoordinates );
        endHibernate();
  		return userContext;
  	}

    /**
     * Matches on the id, the current thread operator and ACTIVE life-cycle state; returns the
     * first match or null when none are found.
     */
    private static GateConfiguration findGateConfigurationById( String inGateConfigId ) {
        DomainQuery dq = QueryUtils.createDomainQuery( "GateConfiguration" )
           .addDqPredicate( PredicateFactory.eq( RoadField.GATE_CONFIG_ID        , inGateConfigId ))
           .addDqPredicate( PredicateFactory.eq( RoadField.GATE_CONFIG_OPERATOR  , ContextHelper.getThreadOperatorKey() ))
           .addDqPredicate( PredicateFactory.eq( RoadField.GATE_CONFIG_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE ) );
        List gateConfigs = HibernateApi.getInstance().findEntitiesByDomainQuery( dq );
        if ( gateConfigs == null || gateConfigs.size() == 0 ) {
            return null;
        }
        return (GateConfiguration) gateConfigs.get( 0 );
    }

    /**
     * Parses the XML from memory; any parse error is wrapped as BizFailure, and a root without a
     * name attribute also raises BizFailure.
     */
    private static String extractGateConfigId( String inGateConfigurationXml ) {
        StringReader reader = new StringReader( inGateConfigurationXml );
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

        Document roadConfigDoc;
        try {
            roadConfigDoc = builder.build( reader );
        }
        catch ( Exception e ) {
            throw BizFailure.wrap( e );
        }
        Element configRoot = roadConfigDoc.getRootElement();
        String id = configRoot.getAttributeValue( NAME );
        if ( id == null ) {
            throw BizFailure.create( "gate configuration xml-doc did not contain the required 'name' attribute" );
        }
        return id;
    }
    // Logging
    private static final Logger LOGGER = Logger.getLogger( IftTransactionsSaTestSuite.class);


}
