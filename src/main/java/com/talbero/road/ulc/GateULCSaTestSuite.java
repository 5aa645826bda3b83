/*
 * Drives a gate-configuration UI through a fixed create-then-delete sequence. It adds a printer, a
 * gate with one lane and a lane printer, a hardware console tied to that lane, and a yard and a
 * console on the gate's tabs, then deletes those records roughly in reverse order. Dialogs, tables
 * and selected-row indexes captured while adding are kept in fields so the delete steps can reopen
 * and select the same records. setUp logs in as admin, picks a site and keeps the main frame,
 * which tearDown closes.
 */
package com.talbero.road.ulc;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ulc.NewArgoULCTestCase;
import com.talbero.argo.web.ArgoGuiMetafield;
import com.talbero.road.RoadField;
import com.talbero.road.ulc.server.application.navigation.RoadNavigationNodes;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.testframework.operator.ULCAbstractButtonOperator;
import com.ulcjava.testframework.operator.ULCComboBoxOperator;
import com.ulcjava.testframework.operator.ULCDialogOperator;
import com.ulcjava.testframework.operator.ULCFrameOperator;
import com.ulcjava.testframework.operator.ULCTabbedPaneOperator;
import com.ulcjava.testframework.operator.ULCTableOperator;
import com.ulcjava.testframework.operator.ULCTextFieldOperator;

import java.awt.AWTException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class GateULCSaTestSuite extends NewArgoULCTestCase {

    public GateULCSaTestSuite(String name) throws AWTException {

        super(name);

    }
    /**
     * Lane table inside the gate dialog, reassigned whenever addOrEditGateLane runs, including in
     * edit mode.
     */
    private ULCTableOperator _gateLaneTable;
    private ULCTableOperator _gateLanePrinterTable;
    private ULCTableOperator _yardTable;
    private ULCDialogOperator _gateDialog;
    private ULCDialogOperator _gateLaneDialog;
    /**
     * Tabs of the gate dialog: index 0 holds lanes, 1 yards and 2 consoles, as used by the add and
     * delete steps.
     */
    private ULCTabbedPaneOperator _gateChildTabpane;
    /**
     * Row indexes below are read from the selection left after each save and used later to
     * reselect or reopen the same row.
     */
    private int _gateyardSelectedRow;
    private int _gateSelectedRow;
    private int _gatelaneSelectedRow;
    private int _gateLanePrinterSelectedRow;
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
    }

    /**
     * Runs the gate create and delete checks, starting from the printer panel.
     */
    protected void checkCRUDOperations() {

        // The printer panel must be showing first because addPrinter presses whatever add button
        // the frame currently has.
        gotoPanelWithId(_mainFrame, RoadNavigationNodes.RodPrinter);
        checkCRUD(_mainFrame);

    }

    /**
     * Creation order matters: the lane printer selects "PRINTER1", the hardware console selects
     * lane "GATELANE1", and the gate console selects console "EXTERNAL ID", so each must already
     * exist. Deletion starts while the gate dialog opened by addGateYard is still open.
     */
    protected void checkCRUD(ULCFrameOperator inFrame) {
        addPrinter( inFrame );
        gotoPanelWithId(inFrame, RoadNavigationNodes.RodGateDetails);
        addOrEditGate( inFrame,false);
        addOrEditGateLane( inFrame ,false);
        gotoPanelWithId(inFrame, RoadNavigationNodes.RodConsole);
        addHardwareConsole(inFrame);
        gotoPanelWithId(inFrame, RoadNavigationNodes.RodGateDetails);
        addGateYard(inFrame);
        // Uses the gate dialog and tab pane left open by addGateYard.
        addGateConsole(_gateDialog);

        deleteGateConsole();
        deleteGateYard();
        deleteGateLanePrinter(inFrame);

        deleteHardwareConsole(inFrame);
        deleteGateLane(inFrame);
        deleteGate(inFrame);

    }

    // Add a Printer
    private void addPrinter(ULCFrameOperator inFrame) {
        ULCAbstractButtonOperator addPrinterButton = findButton(inFrame, NAME_ADD_BUTTON);
        clickButton(addPrinterButton);
        // The printer dialog is looked up under the main frame, not under inFrame.
        ULCDialogOperator dialog = findDialog(_mainFrame, "ROD006");

        ULCTextFieldOperator txtid = findTextField(dialog, ArgoField.HW_ID);
        setText(txtid, "PRINTER1");
        assertTrue("Unable to get Value for hwId", "PRINTER1".equals(txtid.getText()));

        ULCTextFieldOperator txtloc = findTextField(dialog, ArgoField.HW_LOCATION);
        setText(txtloc, "LOCATION");
        assertTrue("Unable to get Value for HW location ", "LOCATION".equals(txtloc.getText()));

        findAndClickAddbutton(dialog);
    }

    /**
     * In edit mode this only reopens the stored gate row. Otherwise it creates the gate and
     * double-clicks the new row, which opens the gate dialog that addOrEditGateLane expects.
     */
    private void addOrEditGate(final ULCFrameOperator inFrame, final boolean inEdit) {
        ULCAbstractButtonOperator createGateButton = findButton(inFrame, NAME_ADD_BUTTON);
        ULCTableOperator modelTable = findTable(inFrame, 0);
        assertNotNull("Could not find 'model' table", modelTable);
        if (inEdit) {
              doubleClickRow(modelTable, _gateSelectedRow);
              return;
        }
        clickButton(createGateButton);
        _gateDialog = findDialog(_mainFrame, "ROD010");
        ULCTextFieldOperator txtid = findTextField(_gateDialog, RoadGuiMetafield.GATE_ID.getFieldId());
        setText(txtid, "GATE1");
        assertEquals("Unable to get Value for gateId", "GATE1", txtid.getText());

        ULCTextFieldOperator txtdesc = findTextField(_gateDialog, RoadGuiMetafield.GATE_DESCRIPTION.getFieldId());
        setText(txtdesc, "DESCRIPTION");
        assertEquals("Unable to get Value for gate description ", "DESCRIPTION", txtdesc.getText());

        ULCComboBoxOperator combousage = findComboBox(_gateDialog, RoadGuiMetafield.GATE_FACILITY.getFieldId());
        selectValue(combousage, "T35");
        assertEquals("unable to get value for gateFacility", "T35", combousage.getSelectedItem());

        findAndClickAddbutton(_gateDialog);
        // After saving, exactly one row must be selected. Its index is kept so later steps can
        // reopen this gate.
        int[] selectedRows = modelTable.getSelectedRows();
        assertEquals(1, selectedRows.length); // there should be just one row that can be selected
        _gateSelectedRow = modelTable.getSelectedRow();
        doubleClickRow(modelTable, _gateSelectedRow);
    }

    /**
     * Expects gate dialog ROD010 to be open already. In edit mode it only refreshes _gateDialog
     * and _gateLaneTable for the delete steps.
     */
    private void addOrEditGateLane(final ULCFrameOperator inFrame,final boolean inEdit) {
        _gateDialog = findDialog(inFrame, "ROD010");
        ULCAbstractButtonOperator addButton = findButton(_gateDialog, NAME_ADD_BUTTON);
        ULCAbstractButtonOperator cancelButton = findButton(_gateDialog, NAME_CANCEL_BUTTON);
        _gateLaneTable = findTable(_gateDialog, 0);
        assertNotNull("Could not find 'model' table for gate lanes ", _gateLaneTable);
        if ( inEdit ){
            return;
        }
        clickButton(addButton);
        ULCDialogOperator lanedialog = findDialog(_gateDialog, "ROD012");
        ULCTextFieldOperator txtid = findTextField(lanedialog, ArgoGuiMetafield.LANE_ID.getFieldId());
        setText(txtid, "GATELANE1");
        assertEquals("Unable to get Value for gatelaneId", "GATELANE1", txtid.getText());
        ULCComboBoxOperator combousage = findComboBox(lanedialog, RoadField.GATELN_CLASS.getFieldId());
        selectValue(combousage, "In-gate Lane");
        assertNotNull("unable to get value for gatelaneclass", combousage.getSelectedItem());
        ULCTextFieldOperator txtdesc = findTextField(lanedialog, ArgoGuiMetafield.LANE_DESCRIPTION.getFieldId());
        setText(txtdesc, "LANE DESCRIPTION");
        assertEquals("Unable to get Value for gate lane description ", "LANE DESCRIPTION", txtdesc.getText());

        ULCTextFieldOperator txtpedestalid = findTextField(lanedialog, ArgoGuiMetafield.LANE_PEDESTAL_ID.getFieldId());
        setText(txtpedestalid, "PEDESTAL");
        assertEquals("Unable to get Value for gate lane pedestalId ", "PEDESTAL", txtpedestalid.getText());

        findAndClickAddbutton(lanedialog);

        int[] selectedRows = _gateLaneTable.getSelectedRows();
        assertEquals(1, selectedRows.length);
        _gatelaneSelectedRow = _gateLaneTable.getSelectedRow();
        // Opens the new lane's dialog, ROD012, which addOrEditGateLanePrinter then looks up under
        // the gate dialog.
        doubleClickRow(_gateLaneTable,_gateLaneTable.getSelectedRow());

        addOrEditGateLanePrinter( _gateDialog ,false);
        // Cancel on the gate dialog ends lane editing before the main frame moves to the console
        // panel.
        clickButton(cancelButton);
    }

    /**
     * In edit mode it only refreshes _gateLaneDialog and _gateLanePrinterTable so
     * deleteGateLanePrinter can select and delete a row.
     */
    private void addOrEditGateLanePrinter(final ULCDialogOperator inGateDialog, final boolean inEdit) {
        _gateLaneDialog = findDialog(inGateDialog, "ROD012");
        ULCAbstractButtonOperator createButton = findButton(_gateLaneDialog, NAME_ADD_BUTTON);
        ULCAbstractButtonOperator cancelButton = findButton(_gateLaneDialog, NAME_CANCEL_BUTTON);
        _gateLanePrinterTable = findTable(_gateLaneDialog,0);
        if (inEdit) {
            return;
        }
        clickButton(createButton);
        // The printer dialog is looked up under the gate dialog rather than the lane dialog.
        ULCDialogOperator laneprinterdialog = findDialog(inGateDialog, "ROD020");
        ULCComboBoxOperator combousage = findComboBox(laneprinterdialog, RoadGuiMetafield.LANEPRTR_PRINTER.getFieldId());
        // "PRINTER1" is the hardware id entered in addPrinter.
        selectValue(combousage, "PRINTER1");
        assertNotNull("unable to get value for gatelaneprtrPrinter", combousage.getSelectedItem());
        ULCComboBoxOperator combodoctype = findComboBox(laneprinterdialog, RoadGuiMetafield.LANEPRTR_DOC_TYPE.getFieldId());
        selectValue(combodoctype, "PICKUP");
        assertNotNull("unable to get value for gatelaneprtrDoctype", combodoctype.getSelectedItem());

        findAndClickAddbutton(laneprinterdialog);
        _gateLanePrinterSelectedRow = _gateLanePrinterTable.getSelectedRow();
        clickButton(cancelButton);
    }

    private void addHardwareConsole(final ULCFrameOperator inFrame) {
        // The add button comes from _mainFrame and the table from inFrame; checkCRUD passes the
        // same frame for both.
        ULCAbstractButtonOperator createHardwareConsoleButton = findButton(_mainFrame, NAME_ADD_BUTTON);
        ULCTableOperator consoleTable = findTable(inFrame, 0);
        assertNotNull("Could not find 'model' table", consoleTable);
        clickButton(createHardwareConsoleButton);
        ULCDialogOperator dialog = findDialog(inFrame, "ROD008");
        ULCTextFieldOperator txtid = findTextField(dialog, ArgoGuiMetafield.HW_ID.getFieldId());
        setText(txtid, "HARDWARE CONSOLE");
        assertTrue("Unable to get Value for console id", "HARDWARE CONSOLE".equals(txtid.getText()));

        ULCTextFieldOperator txtloc = findTextField(dialog, ArgoGuiMetafield.HW_LOCATION.getFieldId());
        setText(txtloc, "LOCATION");
        assertEquals("Unable to get Value for console location ", "LOCATION", txtloc.getText());

        ULCTextFieldOperator txtmacaddress = findTextField(dialog, ArgoGuiMetafield.HWCONSOLE_MAC_ADDRESS.getFieldId());
        setText(txtmacaddress, "MAC ID");
        assertEquals("Unable to get Value for console MacAddress ", "MAC ID", txtmacaddress.getText());

        // This external id is the value later picked in the gate console combo.
        ULCTextFieldOperator txtextid = findTextField(dialog, ArgoGuiMetafield.HWCONSOLE_ID_EXTERNAL.getFieldId());
        setText(txtextid, "EXTERNAL ID");
        assertEquals("Unable to get Value for console external id ", "EXTERNAL ID", txtextid.getText());

        ULCComboBoxOperator combolane = findComboBox(dialog, RoadGuiMetafield.HW_LANE_SELECTED.getFieldId());
        selectValue(combolane, "GATELANE1");
        assertNotNull("unable to get value for gateFacility", combolane.getSelectedItem());
        findAndClickAddbutton(dialog);

    }

    private void addGateYard(final ULCFrameOperator inFrame) {

        ULCTableOperator  modelTable = findTable(inFrame,0);
        assertNotNull("Could not find 'Gate' table ", modelTable);
        // Reopens the gate created earlier, using its stored row index.
        doubleClickRow(modelTable, _gateSelectedRow);
        _gateDialog = findDialog(_mainFrame, "ROD010");
        _gateChildTabpane = findTabbedPane(_gateDialog.getContentPane(), null);
        selectTab(_gateChildTabpane, 1);
        ULCAbstractButtonOperator createYardButton = findButton(_gateDialog, NAME_ADD_BUTTON);
        // The first table is taken after switching to tab 1, the yards tab.
        _yardTable = findTable(_gateDialog, 0);
        clickButton(createYardButton);
        ULCDialogOperator yarddialog = findDialog(_gateDialog, "ROD014");
        ULCComboBoxOperator comboyard = findComboBox(yarddialog, RoadGuiMetafield.GATEYARD_YARD.getFieldId());
        selectValue(comboyard, "MAIN");
        assertNotNull("unable to get value for gateyardYard", comboyard.getSelectedItem());
        findAndClickAddbutton(yarddialog);

        _gateyardSelectedRow = _yardTable.getSelectedRow();

    }

    private void addGateConsole(final ULCDialogOperator inDialog) {
        // Tab 2 stays selected after this method, and deleteGateConsole depends on that.
        selectTab(_gateChildTabpane, 2);
        ULCAbstractButtonOperator createGateCnsleBtn = findButton(inDialog, NAME_ADD_BUTTON);
        clickButton(createGateCnsleBtn);
        ULCDialogOperator gateconsoledialog = findDialog(_gateDialog, "ROD016");
        ULCComboBoxOperator comboconsole = findComboBox(gateconsoledialog, RoadGuiMetafield.GATECONSOLE_CONSOLE.getFieldId());
        selectValue(comboconsole, "EXTERNAL ID");
        assertNotNull("unable to get value for gateconsoleConsole", comboconsole.getSelectedItem());
        findAndClickAddbutton(gateconsoledialog);

    }

    /**
     * Presses delete, then confirms in the dialog titled "Delete" by clicking "yes". The overload
     * below does the same inside a dialog.
     */
    private void deleteTestData(final ULCFrameOperator inWindow){
        ULCAbstractButtonOperator deleteButton = findButton(inWindow, NAME_DELETE_BUTTON);
        clickButton(deleteButton);
        ULCDialogOperator dialog = findDialog(inWindow, "Delete");
        ULCAbstractButtonOperator yesButton = findButtonWithText(dialog, "yes");
        clickButton(yesButton);

    }

    private void deleteTestData(final ULCDialogOperator inWindow){
        ULCAbstractButtonOperator deleteButton = findButton(inWindow, NAME_DELETE_BUTTON);
        clickButton(deleteButton);
        ULCDialogOperator dialog = findDialog(inWindow, "Delete");
        ULCAbstractButtonOperator yesButton = findButtonWithText(dialog, "yes");
        clickButton(yesButton);

    }

    public static Test suite() {
        return new TestSuite(GateULCSaTestSuite.class);
    }


    public static void main(String[] args) {
        TestRunner.run(suite());
    }


    /**
     * Despite its name, this presses the dialog's save button.
     */
    private void findAndClickAddbutton(final ULCDialogOperator inDialog){
        ULCAbstractButtonOperator addButton = findButton(inDialog, NAME_SAVE_BUTTON);
        clickButton(addButton);
    }


    //Delete Gate
    private void deleteGate(final ULCFrameOperator inFrame){
        // Deletes the row currently selected in the frame, which is the gate after deleteGateLane
        // closes the gate dialog.
        deleteTestData( inFrame);

    }

    //Delete Gate lane
    private void deleteGateLane(final ULCFrameOperator  inFrame){
        // Reopens the gate in edit mode to reach its lane table without creating anything.
        gotoPanelWithId(inFrame, RoadNavigationNodes.RodGateDetails);
        addOrEditGate( inFrame,true);
        addOrEditGateLane( inFrame,true);

        selectRow(_gateLaneTable,_gatelaneSelectedRow);
        // Gets the gate dialog again from the main frame so the delete targets the freshly opened
        // dialog.
        _gateDialog = findDialog(_mainFrame, "ROD010");
        deleteTestData(_gateDialog );
        close(_gateDialog);
    }

    //Delete GateLane Printer
    private void deleteGateLanePrinter(final ULCFrameOperator  inFrame){
        // Returns to the lanes tab. Edit-mode calls refresh the gate dialog and lane table, the
        // double-click opens the lane dialog, and the printer call refreshes the printer table.
        selectTab(_gateChildTabpane, 0);
        addOrEditGateLane(inFrame,true);
        doubleClickRow(_gateLaneTable,_gatelaneSelectedRow);
        addOrEditGateLanePrinter( _gateDialog,true);

        selectRow(_gateLanePrinterTable,_gateLanePrinterSelectedRow);
        deleteTestData(_gateLaneDialog );
        // Both dialogs are closed here, so deleteGateLane has to reopen the gate.
        close(_gateLaneDialog);
        close(_gateDialog);
 }

    //Delete Gate Yard
    private void deleteGateYard(){
        // The yard row is selected by its stored index before the delete.
        selectTab(_gateChildTabpane, 1);
        selectRow(_yardTable,_gateyardSelectedRow );
        deleteTestData(_gateDialog );

    }

    //Delete Gate console
    private void deleteGateConsole() {
        // Deletes on the gate dialog while the consoles tab from addGateConsole is still showing.
        deleteTestData(_gateDialog);
    }

    //Delete Hardware console
    private void deleteHardwareConsole(final ULCFrameOperator  inFrame){
        // Switches the main frame to the console panel so the frame's delete button acts on the
        // console list.
        gotoPanelWithId(inFrame, RoadNavigationNodes.RodConsole);
        deleteTestData( inFrame);
    }


}
