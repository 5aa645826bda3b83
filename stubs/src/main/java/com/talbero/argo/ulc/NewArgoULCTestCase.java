// Stand-in for the host platform's com.talbero.argo.ulc.NewArgoULCTestCase: a plain shell holding only the members the module calls.
package com.talbero.argo.ulc;

public class NewArgoULCTestCase extends com.talbero.framework.test.BaseTestCase {

    public NewArgoULCTestCase() {
    }

    public NewArgoULCTestCase(java.lang.String a0) {
        super(a0);
    }

    public static java.lang.Object NAME_ADD_BUTTON;

    public static java.lang.Object NAME_CANCEL_BUTTON;

    public static java.lang.Object NAME_DELETE_BUTTON;

    public static java.lang.Object NAME_SAVE_BUTTON;







    public void chooseSite(java.lang.String a0, java.lang.String a1, java.lang.String a2, java.lang.String a3) {}

    public void clickButton(com.ulcjava.testframework.operator.ULCAbstractButtonOperator a0) {}

    public void close(com.ulcjava.testframework.operator.ULCDialogOperator a0) {}

    public void close(com.ulcjava.testframework.operator.ULCFrameOperator a0) {}

    public void doubleClickRow(com.ulcjava.testframework.operator.ULCTableOperator a0, int a1) {}

    public void doubleClickRow(com.ulcjava.testframework.operator.ULCTableOperator a0, java.lang.Object a1) {}

    public com.ulcjava.testframework.operator.ULCAbstractButtonOperator findButton(com.ulcjava.testframework.operator.ULCDialogOperator a0, java.lang.Object a1) { return null; }

    public com.ulcjava.testframework.operator.ULCAbstractButtonOperator findButton(com.ulcjava.testframework.operator.ULCFrameOperator a0, java.lang.Object a1) { return null; }

    public com.ulcjava.testframework.operator.ULCAbstractButtonOperator findButtonWithText(com.ulcjava.testframework.operator.ULCDialogOperator a0, java.lang.String a1) { return null; }

    public com.ulcjava.testframework.operator.ULCComboBoxOperator findComboBox(com.ulcjava.testframework.operator.ULCDialogOperator a0, java.lang.String a1) { return null; }

    public com.ulcjava.testframework.operator.ULCDialogOperator findDialog(com.ulcjava.testframework.operator.ULCDialogOperator a0, java.lang.String a1) { return null; }

    public com.ulcjava.testframework.operator.ULCDialogOperator findDialog(com.ulcjava.testframework.operator.ULCFrameOperator a0, java.lang.String a1) { return null; }

    public com.ulcjava.testframework.operator.ULCFrameOperator findMainFrame() { return null; }

    public com.ulcjava.testframework.operator.ULCTabbedPaneOperator findTabbedPane(java.lang.Object a0, java.lang.Object a1) { return null; }

    public com.ulcjava.testframework.operator.ULCTableOperator findTable(com.ulcjava.testframework.operator.ULCDialogOperator a0, int a1) { return null; }

    public com.ulcjava.testframework.operator.ULCTableOperator findTable(com.ulcjava.testframework.operator.ULCFrameOperator a0, int a1) { return null; }

    public com.ulcjava.testframework.operator.ULCTextFieldOperator findTextField(com.ulcjava.testframework.operator.ULCDialogOperator a0, com.talbero.framework.metafields.MetafieldId a1) { return null; }

    public com.ulcjava.testframework.operator.ULCTextFieldOperator findTextField(com.ulcjava.testframework.operator.ULCDialogOperator a0, java.lang.String a1) { return null; }

    public void gotoPanelWithId(com.ulcjava.testframework.operator.ULCFrameOperator a0, com.talbero.framework.ulc.server.application.navigation.NavigationId a1) {}

    public void loginAsAdmin() {}

    public void quickGotoPanelWithId(com.ulcjava.testframework.operator.ULCFrameOperator a0, com.talbero.framework.ulc.server.application.navigation.NavigationId a1) {}

    public void selectRow(com.ulcjava.testframework.operator.ULCTableOperator a0, int a1) {}

    public void selectTab(com.ulcjava.testframework.operator.ULCTabbedPaneOperator a0, int a1) {}

    public void selectValue(com.ulcjava.testframework.operator.ULCComboBoxOperator a0, java.lang.String a1) {}

    public void setText(com.ulcjava.testframework.operator.ULCTextFieldOperator a0, java.lang.String a1) {}
}
