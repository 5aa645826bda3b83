/*
 * UI test for gate stage configuration, built on NewArgoULCTestCase. setUp logs in as admin,
 * chooses a fixed site and finds the main frame, and tearDown closes that frame. Under JUnit 3
 * naming, only testNothing starts with "test" and is run. donottestUI, which adds a stage through
 * the gate dialog and then navigates to it, is skipped by the runner.
 */
package com.talbero.road.ulc;

import com.talbero.argo.ulc.NewArgoULCTestCase;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.road.ulc.server.application.navigation.RoadNavigationNodes;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.testframework.operator.ULCAbstractButtonOperator;
import com.ulcjava.testframework.operator.ULCDialogOperator;
import com.ulcjava.testframework.operator.ULCFrameOperator;
import com.ulcjava.testframework.operator.ULCTabbedPaneOperator;
import com.ulcjava.testframework.operator.ULCTableOperator;
import com.ulcjava.testframework.operator.ULCTextFieldOperator;

import java.awt.AWTException;

import javax.swing.JTabbedPane;

import junit.extensions.jfcunit.finder.ComponentFinder;

/**
 *
 * This is Test class for Gate Stage.
 */

public class GateStageULCSaTestSuite extends NewArgoULCTestCase {

    public GateStageULCSaTestSuite(String inTitle) throws AWTException {
        super(inTitle);
    }

    /**
     * Set only by donottestUI, once the gate dialog and its child tab pane have been found.
     */
    protected ULCDialogOperator _gateDialog;
    protected ULCTabbedPaneOperator _gateChildTabpane;

    protected void setUp() throws Exception {
        super.setUp();
        loginAsAdmin();
        chooseSite("OPR1", "CPX11", "FCY111", "YRD1111");

        _mainFrame = findMainFrame();

    }

    protected void tearDown() throws Exception {
        close(_mainFrame);
        super.tearDown();
    }

    public void testNothing() {
        assertTrue(true);
        // tearDown closes the main frame again after this method returns.
        close(_mainFrame);
    }

    /**
     * Walks from the gate config panel into the "Gate" dialog, adds a stage with id "TEST" through
     * the "Gate Stage" dialog, and saves it. Each text field is checked by reading back the value
     * it was given.
     */
    public void donottestUI() throws Exception {
        quickGotoPanelWithId(_mainFrame, RoadNavigationNodes.RodGateConfigDetails);
        ULCTableOperator modelTree = findTable(_mainFrame, 0);
        assertNotNull("Could not find 'Gate' Config Tree ", modelTree);

        new ComponentFinder(JTabbedPane.class);
        _gateDialog = findDialog(_mainFrame, "Gate");
        _gateChildTabpane = findTabbedPane(_gateDialog.getContentPane(), null);

        // The first tab must be selected before the add button is looked up in the dialog.
        selectTab(_gateChildTabpane, 0);

        ULCAbstractButtonOperator createStageButton = findButton(_gateDialog, NAME_ADD_BUTTON);
        clickButton(createStageButton);
        ULCDialogOperator stageDialog = findDialog(_gateDialog, "Gate Stage");

        //Id
        ULCTextFieldOperator stageID = findTextField(stageDialog, RoadGuiMetafield.STAGE_ID);
        setText(stageID, "TEST");
        assertEquals("Unable to get Value for stage id", "TEST", stageID.getText());

        //Description
        ULCTextFieldOperator stageDesc = findTextField(stageDialog, RoadGuiMetafield.STAGE_DESCRIPTION);
        setText(stageDesc, "TEST STAGE");
        assertEquals("Unable to get Value for stage Description", "TEST STAGE", stageDesc.getText());

        //Menu Id
        ULCTextFieldOperator stageMenuID = findTextField(stageDialog, RoadGuiMetafield.STAGE_MENU_ID);
        setText(stageMenuID, "TEST STAGE");
        assertEquals("Unable to get Value for Menu Id", "TEST STAGE", stageMenuID.getText());

        //Save it
        ULCAbstractButtonOperator addButton = findButton(stageDialog, NAME_SAVE_BUTTON);
        clickButton(addButton);

        // Closing everything and calling setUp again logs in afresh and reassigns _mainFrame
        // before navigating to the saved stage.
        close(_gateDialog);
        close(_mainFrame);
        setUp();
        // The id joins the prefix, _stageId and ".TEST". With _stageId still null, Java string
        // concatenation gives "GateConfigStage.null.TEST".
        quickGotoPanelWithId(_mainFrame, NavigationId.getInstance(_test + _stageId + ".TEST"));

    }


    private String _stageId = null;

    private static final String _test = "GateConfigStage.";

    private ULCFrameOperator _mainFrame;


}
