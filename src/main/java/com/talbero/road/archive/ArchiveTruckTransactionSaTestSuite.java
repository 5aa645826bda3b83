/*
 * Builds a closed ingate truck transaction with a truck visit and an exchange lane, back-dates it,
 * purges it, and checks that the archived row still carries the same exchange lane id. The test
 * runs in separate yard sessions: creation, back-dating in prepareForPurge, the purge call, then
 * an archive query. Fields carry keys and values between those sessions. _gate must be set before
 * createTruckTrans, because getStageCfg reads it. createTv must run before prepareForPurge,
 * because it records the visit gkey that prepareForPurge hydrates.
 */
package com.talbero.road.archive;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.model.ExchangeLane;
import com.talbero.argo.test.IArchiveTestCase;
import com.talbero.argo.test.annotation.PurgeEntity;
import com.talbero.argo.test.annotation.PurgeSettings;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadField;
import com.talbero.road.business.BaseMatsonTaskTestCase;
import com.talbero.road.business.atoms.TranStatusEnum;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.business.model.ArchiveTruckTransaction;
import com.talbero.road.business.model.Gate;
import com.talbero.road.business.model.TruckTransaction;
import com.talbero.road.business.model.TruckVisitDetails;
import com.talbero.road.business.model.TruckingCompany;
import com.talbero.road.business.util.RoadBizUtil;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.io.Serializable;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

@PurgeSettings(value = {
		@PurgeEntity(value = "ARGOARCHIVE007"),
		@PurgeEntity(value = "ARGOARCHIVE006")
})
public class ArchiveTruckTransactionSaTestSuite extends BaseMatsonTaskTestCase implements IArchiveTestCase {

    // Gkey of the live transaction, captured in the creation session; the purge call and the
    // archive query match it against AR_TRAN_ORIGINAL_GKEY.
    private Long _originalEntityGkey;
	// Written only by createTv and read by prepareForPurge to back-date the same visit.
	private Long _tvdtlsGkey;
	// Source of the gate configuration in getStageCfg, so it must be assigned before any
	// transaction is created.
	protected Gate _gate;
	// Recorded by getExchangeLane while the transaction is built, then compared with the archive's
	// lane id.
	private String _exchangeLaneId;
	private Long _archiveGKey;

	// Notes text written onto every transaction that createTruckTrans builds.
	protected static final String TRAN_NOTES = "QAPOS#123";
	// Used with findOrCreate, so repeated runs reuse one company with this id rather than adding
	// another.
	private static final String TRKC_ID = "ACV";
	// Stage id looked up in the gate configuration; createTruckTrans asserts that the stage
	// exists.
	protected static final String IN_GATE = "Ingate";

	public ArchiveTruckTransactionSaTestSuite(String inTestName) {
        super(inTestName);
    }

    // JUnit 3 suite that picks up each public test method of this class by reflection.
    public static Test suite() {
        return new TestSuite(ArchiveTruckTransactionSaTestSuite.class);
    }

    @Override
    public void tearDown() throws Exception {
		super.tearDown();
    }


	/**
	 * Archive a truck transaction and verify the exchange lane id is kept in the archive
	 */
    public void testPurgeArchiveTruckTransactionExchangeLane() {
		//New Truck Transaction
		sessionForYard1111().invokeRunnable(() -> {
			// Create Gate
			_gate = getMatHonTempGate();
			assertNotNull("Gate creation failed, cannot continue...", _gate);

			// Create Trucking company
			TruckingCompany truckingCompany = createTruckingCompany();
			assertNotNull("truckingCompany creation failed, cannot continue...", truckingCompany);

			// Create truck visit
			TruckVisitDetails truckVisitDetails = createTv(truckingCompany, _gate, "TT14");
			assertNotNull("truckVisitDetails creation failed, cannot continue...", truckVisitDetails);

			// Create truck transaction
			TruckTransaction truckTransaction = createTruckTrans(truckingCompany, "CCLU3265891", TranSubTypeEnum.RE, IN_GATE);
			assertNotNull("truckTransaction creation failed, cannot continue...", truckTransaction);
			// The gkey is read inside this session so that later sessions can hydrate the
			// transaction by key alone.
			truckTransaction.setTranTruckVisit(truckVisitDetails);
			_originalEntityGkey = truckTransaction.getTranGkey();
		}).throwIfError();
		//Prepare for purge
		prepareForPurge();

		sessionForYard1111().invokeRunnable(() -> {
			assertNotNull("Entity creation failed, cannot continue...", _originalEntityGkey);
			// A plain Java assert, checked only when the JVM runs with assertions enabled.
			assert RoadArchiveField.AR_TRAN_ORIGINAL_GKEY != null;
			// Asks the purge to process transactions whose original gkey is the single key in the
			// array.
			invokePurgeBean(getTestUserContextAtCpx11(), TruckTransaction.class, RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, new Serializable[]{_originalEntityGkey});
		}).throwIfError();

		//Verify Data
		sessionForYard1111().invokeRunnable(() -> {
			// Finds the archive row by the live transaction's old gkey;
			// getUniqueEntityByDomainQuery expects at most one match.
			final DomainQuery dq = QueryUtils.createDomainQuery("ArchiveTruckTransaction")
					.addDqPredicate(PredicateFactory.eq(RoadArchiveField.AR_TRAN_ORIGINAL_GKEY, _originalEntityGkey));

			ArchiveTruckTransaction archiveTruckTransaction = (ArchiveTruckTransaction) Roastery.getHibernateApi().getUniqueEntityByDomainQuery(dq);
			assertNotNull(archiveTruckTransaction);
			// The lane id captured when the transaction was built must come through the purge
			// unchanged.
			assertEquals(_exchangeLaneId, archiveTruckTransaction.getArTranExchangeLaneId());
		}).throwIfError();
	}

	protected TruckingCompany createTruckingCompany() {
		// Forces the ACTIVE lifecycle state whether the company was just created or found.
		TruckingCompany trkc = TruckingCompany.findOrCreateTruckingCompany(TRKC_ID);
		trkc.setFieldValue(ArgoRefField.BZU_LIFE_CYCLE_STATE, LifeCycleStateEnum.ACTIVE);
		return trkc;
	}

	@Override
	protected TruckVisitDetails createTv(TruckingCompany inTrkc, Gate inGate, String truckNum) {
		TruckVisitDetails tv = TruckVisitDetails.create(inGate,inTrkc,truckNum);
		// The truck id is the truck number with "T" appended, for example "TT14" becomes "TT14T".
		tv.setTvdtlsTruckId(truckNum + "T");

		// arrive to the gate
		tv.getCvdCv().arriveToFacility(RoadBizUtil.getDate());
		// Saved after arrival so that the stored visit holds the arrival date; its gkey feeds
		// prepareForPurge.
		HibernateApi.getInstance().save(tv);
		_tvdtlsGkey = tv.getCvdGkey();
		return tv;
	}

	protected TruckTransaction createTruckTrans(TruckingCompany inTruckco, String inContainerNbr,
												TranSubTypeEnum inTranSubTypeEnum, String inStageId) {
		TruckTransaction tran = new TruckTransaction();
		tran.setTranTruckingCompany(inTruckco);
		tran.setTranCtrNbr(inContainerNbr);
		tran.setTranSubType(inTranSubTypeEnum);
		tran.setTranExchangeLane(getExchangeLane());

		CachedGateStage stage = getStageCfg(inStageId);
		assertNotNull(stage);
		String stageId = stage.getId();
		tran.setTranStageId(stageId);

		// Facility, complex and operator come from the thread context, so this method must run
		// inside a yard session.
		tran.setTranFacility(ContextHelper.getThreadFacility());
		tran.setTranComplex(ContextHelper.getThreadComplex());
		tran.setTranOperator(ContextHelper.getThreadOperator());
		tran.setTranNbr();
		tran.setTranNotes(TRAN_NOTES);

		HibernateApi.getInstance().save(tran);
		return tran;
	}

	private ExchangeLane getExchangeLane() {
		// Finds or creates area "EXCH" and lane "CV" inside it; as a side effect it stores the
		// lane id for the later comparison.
		ExchangeArea exchangeArea = ExchangeArea.findOrCreate("EXCH");
		ExchangeLane exchangeLane = ExchangeLane.findOrCreate("CV", exchangeArea);
		_exchangeLaneId = exchangeLane.getLaneId();
		return exchangeLane;
	}

	private CachedGateStage getStageCfg(String inStageId) {
		// Loads the configuration of _gate and returns the requested stage; the caller asserts
		// that the result is non-null.
		CachedGateConfiguration gateObj = GateConfigFactory.getGateConfiguration(_gate, false, true);
		return gateObj.getStage(inStageId);
	}

	public void prepareForPurge() {
		// Set creation date on the truck transaction and truck visit to be beyond the limit for the purge.
		Date cutoff = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_TRANSACTION_DAYS_TO_RETAIN);
		sessionForYard1111().invokeRunnable(() -> {
			TruckTransaction truckTransaction = TruckTransaction.hydrate(_originalEntityGkey);
			assertNotNull(truckTransaction);
			truckTransaction.setTranNextStageId(null);
			truckTransaction.setTranStatus(TranStatusEnum.CLOSED);
			truckTransaction.setFieldValue(RoadField.TRAN_CREATED, cutoff);
		}).throwIfError();

		// The visit has its own retention setting, so it gets a separate cutoff and is back-dated
		// in its own session.
		Date newDateForTvdtls = getValidDateForPurging(ArgoConfig.PURGE_TRUCK_VISITS_DAYS_TO_RETAIN);
		sessionForYard1111().invokeRunnable(() -> {
			TruckVisitDetails tvdtls = TruckVisitDetails.hydrate(_tvdtlsGkey);
			tvdtls.setFieldValue(RoadField.TVDTLS_CREATED, newDateForTvdtls);
		}).throwIfError();
	}

	@Override
	public void doCustomValidation(HibernatingEntity inHibernatingEntity) {

	}
}
