/*
 * Checks that purging a truck visit through the database purge bean leaves an archived copy once
 * the operator-scoped archive-before-purge setting is on. setUp stores that setting and prepares a
 * gate, an inbound lane and an exchange area. Each test clears leftovers for its license number,
 * creates a visit, purges it by gkey, and then expects no active visit and exactly one archived
 * copy. The first test checks that image details and the appointment reference carry over, and the
 * second that the driver id keeps its full length. Both pass the query text from getQueryKey to
 * the purge.
 */
package com.talbero.road.business.model;

import com.talbero.argo.ArgoConfig;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.ArgoDatabasePurgeBean;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.ExchangeArea;
import com.talbero.argo.business.reference.ArgoScope;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.road.BaseRoadTestCase;
import com.talbero.road.RoadArchiveField;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.GateLaneClassEnum;
import com.talbero.road.business.workflow.GateConfigFactory;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.portal.configuration.CachedGateStage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RoadArchiveSaTestSuite extends BaseRoadTestCase {

	public RoadArchiveSaTestSuite(String inS) {
		super(inS);
	}

	public static Test suite() {
		return new TestSuite(RoadArchiveSaTestSuite.class);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

		startHibernateWithUser(getUserContext());
		// Both tests depend on this setting, since they query the archive table for the purged
		// visit afterwards.
		_cp.persistConfigSetting(ContextHelper.getThreadUserContext(),
				ArgoConfig.ARCHIVE_TRUCK_VISITS_PRIOR_TO_PURGE, true,
				ArgoScope.OPERATOR, ContextHelper.getThreadOperatorKey());

		RoadTestDataManager rtm = RoadTestDataManager.getInstance();
		_gate = rtm.findOrCreateGateWithDefaultStages(getBaseTestId(),
				"TestGate.xml");
		_extConfig = GateConfigFactory.getGateConfiguration(_gate, false, true);
		// The lane name "IN.01" and the exchange area id (base id plus "-1") are looked up again
		// in the first test and compared with the archived image's ids.
		GateLane.findOrCreateLane("IN.01", GateLaneClassEnum.IN, _gate);
		ExchangeArea.findOrCreate(getBaseTestId() + "-1");
		endHibernate();
	}
	
	Gate _gate;
	CachedGateConfiguration _extConfig; 

	public void testArchiveTruckVisits() {
		final String testId = String.valueOf(getTestKey(1));
		final Date now = new Date();

		// Matches archived visits by truck license number only, so counting it sees just this
		// test's visit.
		DomainQuery dqArchived = QueryUtils
				.createDomainQuery("ArchiveTruckVisitDetails")
				.addDqPredicate(
						PredicateFactory.eq(
								RoadArchiveField.AR_TVDTLS_TRUCK_LICENSE_NBR,
								testId));

		startHibernateWithUser(getUserContext());
		// Removes any active visit and archived rows left by an earlier run, so that the later
		// counts of 0 and 1 hold on reruns.
		clearExistingTruckVisit(testId);
		deleteEntities(dqArchived);
		endHibernate();

		try {
			startHibernateWithUser(getUserContext());
			assertEquals("Existing archived Truck Visit found", 0,
					Roastery.getHibernateApi()
							.findCountByDomainQuery(dqArchived));

			TruckVisitDetails tvdtls = TruckVisitDetails.create(_gate, null,
					testId);

			TruckVisitImage tvimg = TruckVisitImage.create(testId,
					"http://" + testId, now);
			tvdtls.attachImage(tvimg);
			// A 25-character reference; the archived value must equal it exactly, not a shortened
			// form.
			String refNbr = "1234567890123456789012345";
			tvdtls.setTvdtlsTvAppointmentExternalRef(refNbr);

			tvimg.setTvimgGate(_gate);
			CachedGateStage stage = _extConfig.getStage("ingate");
			tvimg.setTvimgStageId(stage.getId());
			tvimg.setTvimgLane(GateLane.findGateLane("IN.01", _gate.getGateGkey()));
			tvimg.setTvimgExchangeAreaCaptured(ExchangeArea.findById(getBaseTestId() + "-1"));
			tvimg.setTvimgSetId("INGATE");
			tvimg.setTvimgSubject("License Nbr");

			// The gkey is read while the session is open and is what the purge call receives.
			Long tvGkey = tvdtls.getCvdGkey();
			tvimg.getTvimgGkey();

			// The session is closed before purging, and a new one is opened afterwards to read the
			// results.
			endHibernate();

			Map failures = new HashMap();
			ArgoDatabasePurgeBean.deleteEntities(getUserContext(),
					"TruckVisitDetails", new Long[] { tvGkey },
					2L, null,
					getQueryKey(), failures);

			startHibernateWithUser(getUserContext());

			// An empty list shows the purge removed the live visit, and the archive query below
			// shows it was copied first.
			List<TruckVisitDetails> activeVisits = TruckVisitDetails
					.findTVActiveByTruckLicenseNbr(testId);
			assertTrue("Visit not purged", activeVisits.isEmpty());

			List<ArchiveTruckVisitDetails> arTvdtlsList = Roastery
					.getHibernateApi().findEntitiesByDomainQuery(dqArchived);

			assertEquals("Visit not archived", 1, arTvdtlsList.size());

			ArchiveTruckVisitDetails arTvdtls = arTvdtlsList.get(0);
			assertNotNull("Archived Images", arTvdtls.getArTvdtlsArImages());
			assertNotNull("Archived reference number", arTvdtls.getArTvdtlsTvAppointmentExternalRef());
			assertEquals("reference number is wrong", arTvdtls.getArTvdtlsTvAppointmentExternalRef(), refNbr);
			assertEquals("Archived Image Count", 1, arTvdtls
					.getArTvdtlsArImages().size());

			// The archived image holds gate, stage, lane and exchange area as id strings rather
			// than entity references, so each is compared with the id used when the image was
			// built.
			ArchiveTruckVisitImage arTvimg = (ArchiveTruckVisitImage) arTvdtls.getArTvdtlsArImages()
					.iterator().next();
			assertEquals("gate ID", String.valueOf(getTestKey(0)),
					arTvimg.getArTvimgGateId());
			assertEquals("stage ID",
					"ingate",
					arTvimg.getArTvimgStageId());
			assertEquals("lane ID", "IN.01",
					arTvimg.getArTvimgLaneId());
			assertEquals("Exchange Area ID", getBaseTestId() + "-1", arTvimg
					.getArTvimgExchangeAreaId());

			endHibernate();
		} finally {
			// Cleanup runs even when an assertion fails; archived rows are cleared at the start of
			// the next run instead.
			startHibernateWithUser(getUserContext());
			clearExistingTruckVisit(testId);
			endHibernate();
		}
	}

	public void testArchiveTruckVisitsDriverId() {
		final String testId = String.valueOf(getTestKey(2));

		// One-element arrays let the lambdas hand values from one session to the next, because
		// captured locals must be effectively final.
		final Long[] tvGkey = new Long[1];
		final TruckDriver[] driver = new TruckDriver[1];
		Map failures = new HashMap();

		DomainQuery dqArchived = QueryUtils
				.createDomainQuery("ArchiveTruckVisitDetails")
				.addDqPredicate(
						PredicateFactory.eq(
								RoadArchiveField.AR_TVDTLS_TRUCK_LICENSE_NBR,
								testId));

		// Each block runs in its own session, and throwIfError surfaces any error raised inside
		// it, so assertions within the lambdas still fail the test.
		sessionForYard1111().invokeRunnable(
				() -> clearExistingTruckVisit(testId)
		).throwIfError();
		deleteEntities(dqArchived);

		sessionForYard1111().invokeRunnable(
				() -> {
					driver[0] = TruckDriver.findOrCreate("DRIVER008", "123456789012345", null, null, null, null);
					driver[0].setDriverId("license=ABC:123456789012345");

					assertEquals("Existing archived Truck Visit found", 0, Roastery.getHibernateApi().findCountByDomainQuery(dqArchived));
				}).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					TruckVisitDetails tvdtls = TruckVisitDetails.create(_gate, null, testId);
					tvdtls.setTvdtlsDriver(driver[0]);
					tvGkey[0] = tvdtls.getCvdGkey();
				}).throwIfError();

		sessionForYard1111().invokeRunnable(
			() -> ArgoDatabasePurgeBean.deleteEntities(getUserContext(),
				"TruckVisitDetails", new Long[] { tvGkey[0] },
				2L, null,
				getQueryKey(), failures)).throwIfError();

		sessionForYard1111().invokeRunnable(
				() -> {
					List<TruckVisitDetails> activeVisits = TruckVisitDetails
							.findTVActiveByTruckLicenseNbr(testId);
					assertTrue("Visit not purged", activeVisits.isEmpty());

					List<ArchiveTruckVisitDetails> arTvdtlsList = Roastery
							.getHibernateApi().findEntitiesByDomainQuery(dqArchived);

					assertEquals("Visit not archived", 1, arTvdtlsList.size());

					ArchiveTruckVisitDetails arTvdtls = arTvdtlsList.get(0);
					// 27 is the length of "license=ABC:123456789012345": 12 characters of prefix
					// plus 15 digits, so the archived driver id is not truncated.
					assertEquals(27, arTvdtls.getArTvdtlsDriverId().length());
		}).throwIfError();

	}

	/**
	 * Builds a query for visits created before now and returns its text with the date parameters
	 * stripped, so the key does not change with the current time.
	 */
	private String getQueryKey() {
		DomainQuery dq = QueryUtils.createDomainQuery("TruckVisitDetails").addDqPredicate(PredicateFactory.lt(RoadField.TVDTLS_CREATED, ArgoUtils.timeNowMillis()));
		return ArgoUtils.getQueryTextWithoutDatePars(dq);
	}

	@Override
	protected String getPrefix() {
		return "ARC";
	}
}
