/*
 * Runs a CancelReason through create, update, read and delete with CrudDelegate as the test user
 * at yard 1111, then reloads the row to check that delete only marked it OBSOLETE. Direct lookups
 * and the reload each sit inside their own startHibernateAtYard1111/endHibernate block, while the
 * CrudDelegate calls are made outside those blocks.
 */
package com.talbero.road.business.reference;

import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueObject;
import com.talbero.road.RoadField;

public class CancelReasonCRUDSaTestSuite extends BaseArgoTestCase {


	private UserContext _testUser;


	public CancelReasonCRUDSaTestSuite(String inS) {
		super(inS);
	}

	protected void setUp() throws Exception {
		super.setUp();
		_testUser = getTestUserContextAtYrd1111();

	}

	protected void tearDown() throws Exception {

		super.tearDown();
	}

	/**
	 * Only removes an ACTIVE row, because findCancelReasonCode filters on that state. The
	 * obsoletable-delete flag is switched off for the delete and then set back to true, not to its
	 * earlier value.
	 */
	private void purgeCancelReasonCode(String inReasonCode) {
		CancelReason crCode = CancelReason.findCancelReasonCode(inReasonCode);

		if (crCode != null) {
			_hibernateApi.setObsoletableDeleteEnabled(false);
			_hibernateApi.delete(crCode);
			_hibernateApi.setObsoletableDeleteEnabled(true);
		}
	}

	public void testCancelReasonCodeCRUD() {
		final String CANCEL_REASON = "TESTINGCRCRUD";

		startHibernateAtYard1111();
		// Purging first means the create below starts with no active code of this value left over
		// from an earlier run.
		purgeCancelReasonCode(CANCEL_REASON);
		endHibernate();

		// CANCEL REASON CODE  should have been purged from the database
		startHibernateAtYard1111();
		assertTrue(CancelReason.findCancelReasonCode(CANCEL_REASON) == null);
		endHibernate();

		// request a create
		FieldChanges fcs = new FieldChanges();
		fcs.setFieldChange(RoadField.CR_CODE, CANCEL_REASON);
		fcs.setFieldChange(RoadField.CR_DESCRIPTION, "Cancel Reason Code Description");
		// Only code and description are supplied, and the key of the new row comes back in the
		// response for the later steps.
		BizResponse br = CrudDelegate.requestCreate(_testUser, "CancelReason", null, fcs);
		assertTrue("Creation of Cancel Reason code failed", !br.hasRequestFailed());

		// CANCEL REASON CODE should exist after previous transaction is committed
		Long gkey = (Long) br.getCreatedPrimaryKey();


		/* Update */

		FieldChanges fc = new FieldChanges();
		fc.setFieldChange(RoadField.CR_DESCRIPTION, "Test Description");

		// request a update
		BizResponse brupdate = CrudDelegate.requestUpdate(_testUser, "CancelReason", gkey, fc);
		assertTrue("Update Cancel Reason code failed", !brupdate.hasRequestFailed());


		/*  Read */

		// test retrieval of the cancel reason code just created
		ValueObject vao = CrudDelegate.retrieveValueObjectForEntity(_testUser, "CancelReason", gkey, null);
		assertTrue("Retrieve Cancel Reason code failed", vao != null);

		// Delete
		boolean saveState = _hibernateApi.getObsoletableDeleteEnabled();
		// The test expects a delete with this flag on to leave the row marked OBSOLETE; the
		// earlier value is put back at the end.
		_hibernateApi.setObsoletableDeleteEnabled(true);

		// request a delete
		BizResponse brdelete = CrudDelegate.requestDelete(_testUser, "CancelReason", vao.getEntityPrimaryKey());
		assertTrue("Deletion of Cancel Reason code failed", !brdelete.hasRequestFailed());


		// LIFE CYCLE should have been set to OBSOLETE
		startHibernateAtYard1111();
		// Loads by gkey rather than with findCancelReasonCode, which filters on ACTIVE and would
		// return null for the now obsolete row.
		CancelReason crc = (CancelReason) HibernateApi.getInstance().load(CancelReason.class, gkey);
		assertNotNull(crc);
		assertEquals(CANCEL_REASON, crc.getCrCode());
		assertEquals(LifeCycleStateEnum.OBSOLETE, crc.getLifeCycleState());
		endHibernate();

		_hibernateApi.setObsoletableDeleteEnabled(saveState);
	}


}
