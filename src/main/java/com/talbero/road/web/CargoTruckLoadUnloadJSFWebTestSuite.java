package com.talbero.road.web;

import com.meterware.httpunit.Button;
import com.meterware.httpunit.WebForm;
import com.talbero.argo.web.ArgoJSFWebTestCase;
import com.talbero.cargo.web.CargoMobileGuiMetafield;
import com.talbero.framework.web.FrameworkGuiMetafield;
import com.talbero.road.business.atoms.TranSubTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the mobile cargo truck load and unload screens through their JSF forms. Each test builds
 * its own entity graph from a key that no other test in this class uses, so truck licenses and BL
 * numbers built from it differ between tests.
 */
public class CargoTruckLoadUnloadJSFWebTestSuite extends ArgoJSFWebTestCase {

	private CargoWebTestData _testData;

	// ----------------------------------------------------------------------
	// IMPLEMENTATION OF JUNIT TEST SUPPORT
	// ----------------------------------------------------------------------
	/**
     * Sets up the fixture. This method is called before a test is executed.
     *
     * @throws Exception if the setUp operation for the test fails
     */

	public void setUp() throws Exception {
		super.setUp();
		// Cleared here so every test has to build its own CargoWebTestData.
		_testData = null;
		assertNull(_testData);
	}

	//----------------------------------------------------------------------
	// TEST CASES
	//----------------------------------------------------------------------
	public void testTruckUnloadInvalidData() {
		Long testKey = 98220L;
		String testId = String.valueOf(testKey);

		// Test Entity Graph
		_testData = new CargoWebTestData(testId);

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001",CargoMobileGuiMetafield.MC_TRUCK_UN_LOAD_BUTTON);
		assertTextPresent("UnLoad Cargo");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Sending the search form with every field empty is rejected before any lookup is made.
		assertJsfValidation("Enter a value for atleast one of the below fields to search.");

		// Enter invalid truck number and check if the same is verified
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertJsfValidation("Could not find a Truck Visit for Truck [" + testId + "].");

		// Enter invalid bill of lading and check if the same is verified
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_BL_NBR, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// The bare testId, "98220", is used as a BL number. The other tests build BL numbers as
		// testId + "1".
		assertJsfValidation("Bill of Lading " + testId + " not found.");
	}

	/**
	 * Test Scenario:
	 * 1.Create Truck visit with single Bill of Lading
	 * 2.Associate Truck to a movement to yard( ingate )
	 * 3.Associate unloaded cargo to the Truck Visit at Yard
	 * 4.Verify the unloaded cargo's details from Truck Unload function
	 *
	 */
	public void testTruckUnloadAssociatedToOneBL() throws Exception {
		Long testKey = 98221L;
		String testId = String.valueOf(testKey);
		// The BL number is testId plus "1", for example "98221" + "1" gives "982211".
		String blNbr = testId + "1";
		String yardPos = "F06A";

		// Test Entity Graph
		_testData = new CargoWebTestData(testKey);
		_testData.createCargoUnloadTestData(testId, 1, 1); /* transaction = 1 , blItems = 1 */
		_testData.createTruckVisitAtIngateStage(testId);
		_testData.createRBTransactionAtIngateStage(1, 1, 5.0d);
		_testData.proceedToNextStage(null);

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_TRUCK_UN_LOAD_BUTTON);

		// Enter truck number and verify
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MCRGSearchForTruckUnLoad");

		// Enter bill of lading and verify
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_BL_NBR, blNbr);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		assertPageVariform("MCRGUnLoadFromTruck");
		jsfSubmitButtonWithLabel("Done");
		assertPageVariform("MCRGUnLoadFromTruck");
		// Done keeps the page on MCRGUnLoadFromTruck. At this point the response must carry an
		// error naming the Receive Break-Bulk transaction, because prepareToUnloadAtYardStage has
		// not run yet.
		assertTrue("Response does not contain error message", extractErrorMessage().contains("Receive Break-Bulk transaction"));

		// Prepare Test Entity Graph to proceed Truck to next stage
		_testData.prepareToUnloadAtYardStage();
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
	}

	/**
	 * Test Scenario:
	 * 1.Create Truck visit with single Bill of Lading
	 * 2.Associate Truck to a direct movement to yard( ingate )
	 * 3.Associate unloaded cargo to the Truck Visit at Yard
	 * 4.Verify the unloaded cargo's details from Truck Unload function
	 *
	 */
	public void testTruckDirectUnloadAssociatedToOneBL() throws Exception {
		Long testKey = 99221L;
		String testId = String.valueOf(testKey);
		String blNbr = testId + "1";
		String yardPos = "F06A";

		// Test Entity Graph
		_testData = new CargoWebTestData(testKey);
		_testData.createCargoUnloadTestData(testId, 1, 1); /* transaction = 1 , blItems = 1 */
		_testData.createTruckVisitAtIngateStage(testId);
		// The trailing true is the only setup difference from testTruckUnloadAssociatedToOneBL. It
		// marks the transaction as a direct movement.
		_testData.createRBTransactionAtIngateStage(1, 1, 5.0d, true);
		_testData.proceedToNextStage(null);

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_TRUCK_UN_LOAD_BUTTON);

		// Enter truck number and verify
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MCRGSearchForTruckUnLoad");

		// Enter bill of lading and verify
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_BL_NBR, blNbr);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		assertPageVariform("MCRGUnLoadFromTruck");
		jsfSubmitButtonWithLabel("Done");
		assertPageVariform("MCRGUnLoadFromTruck");
		// This expects the same error as the non-direct test. prepareToUnloadAtYardStage runs only
		// afterwards.
		assertTrue("Response does not contain error message", extractErrorMessage().contains("Receive Break-Bulk transaction"));

		// Prepare Test Entity Graph to proceed Truck to next stage
		_testData.prepareToUnloadAtYardStage();
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

	}
	/**
	 * Test Scenario:
	 * 1.Create Truck visit with two Truck Transactions at ingate with two distinct bl items
	 * 2.Verify bl items and the cargo lots associated to the truck visit
	 * 3.Search by bl item and cargo lot id
	 * 4.Verify the associated cargo lot
	 */
	public void doNotTestTruckUnloadAssociatedToMultipleBLItemsSameBL() throws Exception {

		Long testKey = 98222L;
		String testId = String.valueOf(testKey);
		String blNbr = testId + "1";
		// This is the same string as blNbr, "982221", so assertTextPresent(blItemNbr1) also passes
		// on a page that shows only the BL number.
		String blItemNbr1 = testId + "1";
		String blItemNbr2 = testId + "2";

		// Test Entity Graph
		_testData = new CargoWebTestData(testKey);
		_testData.createCargoUnloadTestData(testId, 1, 2); /* transaction = 1 , blItems = 2 */
		_testData.createTruckVisitAtIngateStage(testId);
		_testData.createRBTransactionAtIngateStage(1, 1, 5.0d);
		// This second transaction uses BL item 2 with 10.0. Item 1 has 5.0, and the two values are
		// checked later as "5.0" and "10.0" on MCRGValidateUnLoad.
		_testData.createRBTransactionAtIngateStage(1, 2, 10.0d);
		_testData.proceedTruckToNextStage();

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001",CargoMobileGuiMetafield.MC_TRUCK_UN_LOAD_BUTTON);

		// Enter truck number and verify
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertTextPresent(testId);
		assertTextPresent(blNbr);

		List<Button> tableButtons = getTableButtons("MCRGMatchingCargoTable");
		// One table button per transaction lot. The order follows transaction order: index 0 is
		// transaction 1's lot and index 1 is transaction 2's.
		assertEquals(2, tableButtons.size());
		String lot1Id = _testData.getLotIdForTransaction(1);
		String lot2Id = _testData.getLotIdForTransaction(2);
		assertEquals(lot1Id, tableButtons.get(0).getValue());
		assertEquals(lot2Id, tableButtons.get(1).getValue());

		// scan cargo lot for the bl items associated with bl nbr
        // Matching Cargo table would have two lots. Click on the table button to update cargo lot id
		clickButton(tableButtons.get(0).getID());
		// Assert all entity parameters
		assertPageVariform("MCRGValidateUnLoad");
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr1);
		assertTextPresent(lot1Id);
		assertTextPresent("5.0");

		// Invoke back button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertPageVariform("MCRGUnLoadFromTruck");
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		// Verify another cargo lot id
		tableButtons = getTableButtons("MCRGMatchingCargoTable");
		assertEquals(2, tableButtons.size());
		// Matching Cargo table would have two lots. Click on the table button to update cargo lot id
		clickButton(tableButtons.get(1).getID());
		// Assert all entity parameters
		assertPageVariform("MCRGValidateUnLoad");
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr2);
		assertTextPresent(lot2Id);
		assertTextPresent("10.0");

		// Invoke back button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertPageVariform("MCRGUnLoadFromTruck");
		// Search by bl item number
		setMetafieldValue("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR, blItemNbr1);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertPageVariform("MCRGValidateUnLoad");
		// Assert all entity parameters
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr1);
		assertTextPresent(lot1Id);
		assertTextPresent("5.0");

		// Invoke back button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertPageVariform("MCRGUnLoadFromTruck");
		// Search by lot id
        setMetafieldValue("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR, "");
		setMetafieldValue("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID, lot2Id);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		// Assert all entity parameters
		assertPageVariform("MCRGValidateUnLoad");
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr2);
		assertTextPresent(lot2Id);
		assertTextPresent("10.0");
	}

	/**
	 * Test Scenario:
	 * 1. Create two different truck visits associated to a common bill of lading
	 * 2. Go to Truck Unload section and search by truck number
	 * 3. Go to Truck Unload section and search by bl number
	 * 4. Verify truck search table.
	 *
	 */
	public void testUnloadSearchBLAssociatedToMultipleTruckVisits() throws Exception {
		Long testKey = 98223L;
		String testId = String.valueOf(testKey);
		// A second license, "98223.1", that shares the same BL as the first visit.
		String anotherTestId = testId + ".1";
		String blNbr = testId + "1";
		String blItemNbr1 = testId + "1";
		String blItemNbr2 = testId + "2";

		// Create test data for unload
		_testData = new CargoWebTestData(testKey);
		_testData.createCargoUnloadTestData(testId, 1, 1); /* transaction = 1 , blItems = 1 */
		_testData.createTruckVisitAtIngateStage(testId);
		_testData.createRBTransactionAtIngateStage(1, 1, 5.0d);
		_testData.proceedTruckToNextStage();

		// Create unload test data with another truck id
		_testData.createTruckVisitAtIngateStage(anotherTestId);
		// Item 1 of BL 1 again, so both truck visits are tied to the same blNbr.
		_testData.createRBTransactionAtIngateStage(1, 1, 5.0d);
		_testData.proceedTruckToNextStage();

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_TRUCK_UN_LOAD_BUTTON);

		// Search By testId
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MCRGSearchForTruckUnLoad");

		// Search By anotherTestId
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, anotherTestId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertTextPresent(anotherTestId);
		assertTextPresent(blNbr);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_BL_ITEM_NBR);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_CARGO_LOT_ID);
		assertMetafieldPresent("MCRGUnLoadFromTruck", CargoMobileGuiMetafield.MC_B_A_C_K_UN_LOAD);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertStaticMetafieldsPresent("MCRGSearchForTruckUnLoad");

		// Search By bl number
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, "");
		setMetafieldValue("MCRGSearchForTruckUnLoad", CargoMobileGuiMetafield.MC_BL_NBR, blNbr);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		List<Button> tableButtons = getTableButtons("MCRGMatchingVisits");
		// One row per truck visit, and both rows show the shared BL number.
		assertEquals(2, tableButtons.size());
		assertEquals(blNbr, tableButtons.get(0).getValue());
		assertEquals(blNbr, tableButtons.get(1).getValue());
	}

	/**
	 * Test Scenario:
	 * 1. Create single truck visit associated with two BL items
	 * 2. Load both the cargo items and associate with the truck visit
	 * 3. Perform search by truck number
	 * 4. Verify the bl item buttons from matching visits table
	 * 5. Verify both the bl items by clicking each one of them
	 */
	public void testLoadSearchMultipleBLItemAssociatedToSingleTruckVisits() throws Exception {

		Long testKey = 168757L;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos1 = "F01A";
		String yardPos2 = "F02A";
		String blNbr = testId + "1";
		String blItemNbr1 = testId + "1";
		String blItemNbr2 = testId + "2";

		// Test Entity Graph
		_testData = new CargoWebTestData(testKey);
		_testData.createCargoLoadTestData(testId, 1, 2, 2);
		_testData.createTruckVisitAtIngateStage(testId);
		_testData.createDBTransactionAtIngateStage(1, 1, 1, 1);
		_testData.createDBTransactionAtIngateStage(1, 2, 2, 2);
		_testData.proceedTruckToNextStage();
		// Adds the LoadBreakBulkCargoOnTruck task to DB transactions at the yard stage. This runs
		// after the truck has moved past ingate.
		_testData.includeTranTasks("yard", TranSubTypeEnum.DB, "LoadBreakBulkCargoOnTruck");

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_TRUCK_LOAD_BUTTON);

		setMetafieldValue("MCRGSearchForTruckLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		List<Button> tableButtons = getTableButtons("MCRGMatchingVisits");
		// Four buttons come back for the two BL items. The item numbers sit at indexes 1 and 3,
		// and the other indexes are not checked.
		assertEquals(4, tableButtons.size());
		assertEquals(blItemNbr1, tableButtons.get(1).getValue());
		assertEquals(blItemNbr2, tableButtons.get(3).getValue());

		// Click the button and perform load of cargo
		clickButton(tableButtons.get(3).getID());
		assertPageVariform("MCRGLoadOnTruck");
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr2);

		// Assert validate load page
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertPageVariform("MCRGValidateLoad");
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr2);
		assertTextPresent("25.0");

		// Invoke back button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertPageVariform("MCRGLoadOnTruck");

		// Invoke back button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertPageVariform("MCRGMatchingVisits");
		// These checks use the list read at line 375, not a fresh read of the current page.
		assertEquals(4, tableButtons.size());
		assertEquals(blItemNbr1, tableButtons.get(1).getValue());
		assertEquals(blItemNbr2, tableButtons.get(3).getValue());

		// Click the button and perform load of cargo
		clickButton(tableButtons.get(1).getID());
		assertPageVariform("MCRGLoadOnTruck");


		// Assert validate load page
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertPageVariform("MCRGValidateLoad");

		// Commit the load
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);
		assertPageVariform("MCRGLoadOnTruck");


		// Invoke back button
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_BACK);
		assertPageVariform("MCRGMatchingVisits");
		// Click the button and perform load of cargo
		clickButton(tableButtons.get(3).getID());
		assertPageVariform("MCRGLoadOnTruck");


		// Assert validate load page
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
		assertPageVariform("MCRGValidateLoad");

		// Commit the load
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_COMMIT);

	}

	/**
	 * Test Scenario:
	 * 1. Create single truck visit associated with two BL items (direct transactions)
	 * 2. Perform search by truck number
	 * 3. Verify the bl item buttons from matching visits table
	 * 4. Click one of them and send the load
	 */
	public void testDirectLoadSearchMultipleBLItemAssociatedToSingleTruckVisits() throws Exception {

		Long testKey = 198757L;
		String testId = String.valueOf(testKey);
		String anotherTestId = testId + ".1";
		String yardPos1 = "F01A";
		String yardPos2 = "F02A";
		String blNbr = testId + "1";
		String blItemNbr1 = testId + "1";
		String blItemNbr2 = testId + "2";

		// Test Entity Graph
		_testData = new CargoWebTestData(testKey);
		_testData.createCargoLoadTestData(testId, 1, 2, 2);
		_testData.createTruckVisitAtIngateStage(testId);
		// The trailing true is the only setup difference from the non-direct load test.
		_testData.createDBTransactionAtIngateStage(1, 1, 1, 1, true);
		_testData.createDBTransactionAtIngateStage(1, 2, 2, 2, true);
		_testData.proceedTruckToNextStage();
		_testData.includeTranTasks("yard", TranSubTypeEnum.DB, "LoadBreakBulkCargoOnTruck");

		// Login and verify default page
		loginAsForScopeAndProgram("admin", "admin","OPR1", "CPX11", "FCY111", "YRD1111", "Cargo Inventory(c)");

		// Verify Default page
		jsfSubmitButton("MCRG001", CargoMobileGuiMetafield.MC_TRUCK_LOAD_BUTTON);

		setMetafieldValue("MCRGSearchForTruckLoad", CargoMobileGuiMetafield.MC_TRUCK_LICENSE, testId);
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);

		List<Button> tableButtons = getTableButtons("MCRGMatchingVisits");
		assertEquals(4, tableButtons.size());
		assertEquals(blItemNbr1, tableButtons.get(1).getValue());
		assertEquals(blItemNbr2, tableButtons.get(3).getValue());

		// Click the button and perform load of cargo
		clickButton(tableButtons.get(3).getID());
		assertPageVariform("MCRGLoadOnTruck");
		assertTextPresent(testId);
		assertTextPresent(blNbr);
		assertTextPresent(blItemNbr2);

		// Send the load
		jsfSubmitMenuBarButton(FrameworkGuiMetafield.MOBILE_BUTTON_SEND);
	}
	//----------------------------------------------------------------------
	// Helper Api's
	//----------------------------------------------------------------------
	private void assertPageVariform(String inVariformId) {
		// Passes when any form parameter name contains inVariformId as a substring, so the check
		// also matches longer ids that embed it. A form with no parameters fails before the loop.
		WebForm webForm = getDialog().getForm();
		assertNotNull(webForm.getParameterNames());
		assertTrue(webForm.getParameterNames().length > 0);

		boolean found = false;
		for(String parm : webForm.getParameterNames()) {
			if(parm.contains(inVariformId)) {
				found = true;
				break;
			}
		}
		assertTrue(found);
	}
	private List<Button> getTableButtons(String inVariformId) {

		// Buttons are kept in the order the form returns them, which the callers rely on when
		// indexing. When no button name contains inVariformId, the list is empty, not null.
		WebForm form = getDialog().getForm();
		Button[] buttons = form.getButtons();
		List<Button> tableButtons = new ArrayList<Button>();
		for(Button button : buttons) {
			if(button.getName().contains(inVariformId)) {
				tableButtons.add(button);
			}
		}
		return tableButtons;
	}



    /**
    * Tears down the fixture. This method is called after a test is executed.
    *
    * @throws Exception
				*            if the tearDown operation for the test fails
    */

	public void tearDown() throws Exception {
		super.tearDown();
	}
}
