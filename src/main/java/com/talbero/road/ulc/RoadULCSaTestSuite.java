/*
 * Exercises the document-type panel by creating a type, opening and editing it, then deleting it
 * with confirmation. testUI calls checkCRUDOperations, which moves to the panel and runs
 * checkCRUD. checkCRUD clicks add, update and delete in turn, and each helper expects the dialog
 * that the previous click opened. One-second sleeps between steps give the UI time to respond.
 * setUp logs in and picks the site, and tearDown closes the main frame.
 */
package com.talbero.road.ulc;

import com.talbero.argo.ulc.NewArgoULCTestCase;
import com.talbero.road.ulc.server.application.navigation.RoadNavigationNodes;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.testframework.operator.ULCAbstractButtonOperator;
import com.ulcjava.testframework.operator.ULCComboBoxOperator;
import com.ulcjava.testframework.operator.ULCDialogOperator;
import com.ulcjava.testframework.operator.ULCFrameOperator;
import com.ulcjava.testframework.operator.ULCTableOperator;
import com.ulcjava.testframework.operator.ULCTextFieldOperator;

import java.awt.AWTException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RoadULCSaTestSuite extends NewArgoULCTestCase {

    /**
     * Constructor that takes the name of this test suite.
     *
     */
    public RoadULCSaTestSuite(String name) throws AWTException {
        super(name);

    }
    private ULCFrameOperator _mainFrame;

    /**
     * super.setUp must run before the login, and the site must be chosen before the main frame is
     * looked up.
     */
    protected void setUp() throws Exception {
        super.setUp();
        loginAsAdmin();
        chooseSite("OPR1","CPX11","FCY111","YRD1111");
        _mainFrame = findMainFrame();

    }


    protected void tearDown() throws Exception {
        close(_mainFrame);
        super.tearDown();
    }


    public void testUI() {
        assertTrue(true);
        checkCRUDOperations(_mainFrame);

    }

    /**
     * Runs the document type CRUD checks.
     */
    protected void checkCRUDOperations(final ULCFrameOperator inFrame) {
        // Goto the panel and test Create, Retrieve (Read), update and delete (CRUD).
        gotoPanelWithId(inFrame, RoadNavigationNodes.RodDocType);
        checkCRUD(inFrame);
    }

    /**
     * The delete and add buttons and the table are looked up once, before any dialog opens, and
     * reused across all three steps.
     */
    protected void checkCRUD(final ULCFrameOperator inFrame) {
        sleep(1);
        ULCAbstractButtonOperator deleteButton = findButton(inFrame, NAME_DELETE_BUTTON);
        ULCAbstractButtonOperator addButton = findButton(inFrame, NAME_ADD_BUTTON);
        ULCTableOperator modelTable = findTable(inFrame, 0);
        assertNotNull("Could not find 'model' table", modelTable);
        clickButton(addButton);
        checkAddDocType(inFrame);

        // The saved type must leave exactly one selected row. Double-clicking it opens the dialog
        // that checkUpdateDocType edits.
        int[] selectedRows = modelTable.getSelectedRows();
        assertEquals(1, selectedRows.length); // there should be just one row that can be selected
        doubleClickRow(modelTable, modelTable.getSelectedRow());
        sleep(1);
        checkUpdateDocType(inFrame);
        // The update helper has already saved, so delete acts on the same selected row and opens
        // the confirmation that checkDeleteDocType answers.
        clickButton(deleteButton);
        checkDeleteDocType(inFrame);
    }

    protected void checkAddDocType(final ULCFrameOperator inFrame) {

        // Finds the dialog by the title text "Document", opened by the add click just before.
        ULCDialogOperator dialog = findDialog(inFrame, "Document");
        ULCTextFieldOperator txtid = findTextField(dialog, RoadGuiMetafield.DOCTYPE_ID.getFieldId());
        setText(txtid, "DOCC");
        assertEquals("Unable to get Value for doctypeId", "DOCC", txtid.getText());

        ULCComboBoxOperator combousage = findComboBox(dialog, RoadGuiMetafield.DOCTYPE_USAGE.getFieldId());
        selectValue(combousage, "Hazardous");
        assertEquals("unable to get value for doctypeUsage", "Hazardous", combousage.getSelectedItem());

        ULCTextFieldOperator txtdesc = findTextField(dialog, RoadGuiMetafield.DOCTYPE_DESCRIPTION.getFieldId());
        setText(txtdesc, "DEESCRIPTION");
        assertEquals("Unable to get Value for description of doc type", "DEESCRIPTION", txtdesc.getText());

        ULCAbstractButtonOperator addDocTypeButton = findButton(dialog, NAME_SAVE_BUTTON);
        clickButton(addDocTypeButton);
        sleep(1);
    }

    protected void checkUpdateDocType(final ULCFrameOperator inFrame) {

        ULCDialogOperator dialog = findDialog(inFrame, "Document");
        ULCAbstractButtonOperator updateDocTypeButton = findButton(dialog, NAME_SAVE_BUTTON);

        ULCTextFieldOperator txtid = findTextField(dialog, RoadGuiMetafield.DOCTYPE_ID.getFieldId());
        // Changes the id from "DOCC" to "DOC" so the update saves a different value than the
        // create did.
        setText(txtid, "DOC");
        assertEquals("Unable to get Value for doctypeId", "DOC", txtid.getText());

        ULCTextFieldOperator txtdesc = findTextField(dialog, RoadGuiMetafield.DOCTYPE_DESCRIPTION.getFieldId());
        setText(txtdesc, "DESCRIPTION");
        assertEquals("Unable to get Value for description of doc type", "DESCRIPTION", txtdesc.getText());

        clickButton(updateDocTypeButton);
        sleep(1);
    }

    protected void checkDeleteDocType(final ULCFrameOperator inFrame) {
        // This follows the delete click, so the dialog found here is the confirmation that has a
        // "yes" button.
        ULCDialogOperator dialog = findDialog(inFrame, ".*");
        ULCAbstractButtonOperator yesButton = findButtonWithText(dialog, "yes");
        clickButton(yesButton);
    }

    public static Test suite() {
        return new TestSuite(RoadULCSaTestSuite.class);
    }


    public static void main(String[] inArgs) {
        TestRunner.run(suite());
    }
    /**
     * Takes whole seconds: inSecs 1 gives Thread.sleep(1000). An interrupt ends the wait early,
     * and the method then returns normally.
     */
    protected void sleep(int inSecs) {
        try {
            Thread.sleep(inSecs * 1000);
        } catch (InterruptedException e) {
            e.getMessage();
        }
    }


}
