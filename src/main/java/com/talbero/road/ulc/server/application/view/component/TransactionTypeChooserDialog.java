/*
 * Shows a dialog in which the user picks one transaction sub type from a combo box and confirms
 * with OK or closes it with Cancel. The constructor converts the incoming strings to sub type
 * enums, puts their translated labels into a combo box obtained from the form widget factory, and
 * places it above a right-aligned OK and Cancel row. Labels and enums are kept in the same order,
 * so the OK handler maps the selected index straight back to an enum and passes it, with the
 * caller's value holder, to execute before hiding the dialog. execute does nothing here, and the
 * dialog appears only when show is called.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.metafields.FieldUsageImp;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaActionListener;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.TwoColumnLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.IFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.finder.IFormWidgetFactoryFinder;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.road.RoadField;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.ulcjava.base.application.DefaultComboBoxModel;
import com.ulcjava.base.application.IComboBoxModel;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.event.ActionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransactionTypeChooserDialog
{
  private ULCDialog _dialog;
  private ULCButton _cancelButton;
  private ULCButton _okButton;
  /**
   * Holds the enums in the same order as the combo box labels; index i in one matches index i in
   * the other.
   */
  private List<TranSubTypeEnum> _tranSubTypeEnumsList;

  /**
   * inTranSubTypes is passed as a List of strings, so every element must be a String or the
   * conversion loop fails with a ClassCastException.
   */
  public TransactionTypeChooserDialog(List inTranSubTypes, PropertyKey inDialogTitle, final ValueHolder inVao)
  {
    _tranSubTypeEnumsList = getTranSubTypeEnums(inTranSubTypes);

    IFormWidget widget = createFormWidget(RoadField.TRAN_SUB_TYPE);
    // This cast only works if the factory found for TRAN_SUB_TYPE returns a widget whose component
    // is a combo box.
    final ULCComboBox comboBox = (ULCComboBox) widget.getComponent();

    // The new model replaces whatever entries the factory put in the combo box, leaving only the
    // translated sub type labels.
    IComboBoxModel model = new DefaultComboBoxModel(getTranSubTypeEnumLabels(_tranSubTypeEnumsList));
    // Nothing is preselected, so pressing OK without a choice passes a null sub type to execute.
    model.setSelectedItem(null);
    comboBox.setModel(model);

    TwoColumnLayoutStrategy strategy = new TwoColumnLayoutStrategy();
    // A single-entry map reuses the standard two-column layout for one labelled field.
    ULCComponent fieldComponent = strategy.layout(Collections.singletonMap(RoadField.TRAN_SUB_TYPE, widget));

    _cancelButton = ViewHelper.createCancelButton();
    _okButton = ViewHelper.createOkButton();

    // The expanding filler in the first column pushes the OK and Cancel buttons to the right edge.
    ULCBoxPane buttonComponent = new ULCBoxPane(3, 0);
    buttonComponent.add(ULCBoxPane.BOX_EXPAND_CENTER, new ULCFiller());
    buttonComponent.add(ULCBoxPane.BOX_RIGHT_CENTER, _okButton);
    buttonComponent.add(ULCBoxPane.BOX_RIGHT_CENTER, _cancelButton);

    ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
    pane.add(fieldComponent, ULCBorderLayoutPane.CENTER);
    pane.add(buttonComponent, ULCBorderLayoutPane.SOUTH);

    _dialog = ViewHelper.createDialog(pane, inDialogTitle, true);
    _dialog.setResizable(false);
    // Pressing Enter in the dialog triggers the OK button.
    _dialog.setDefaultButton(_okButton);

    _okButton.addActionListener(new AbstractCarinaActionListener()
    {
      protected void safeActionPerformed(ActionEvent inEvent)
      {
        int selectedIndex = comboBox.getSelectedIndex();
        TranSubTypeEnum selectedType = null;
        // Example: with labels for sub types A and B, choosing the second label gives index 1,
        // which selects B from _tranSubTypeEnumsList; index -1 means no choice and keeps null.
        if(selectedIndex != -1)
        {
          selectedType = _tranSubTypeEnumsList.get(selectedIndex);
        }
        // execute runs before the dialog is hidden, and inVao is passed through unchanged from the
        // constructor.
        execute(inVao, selectedType);
        hide();
      }
    });

    _cancelButton.addActionListener(new AbstractCarinaActionListener()
    {
      protected void safeActionPerformed(ActionEvent inEvent)
      {
        hide();
      }
    });
  }

  /**
   * Does nothing in this class; because the OK handler calls it, a subclass that overrides it
   * receives the caller's value holder and the chosen sub type, or null.
   */
  public void execute(ValueHolder inVao, TranSubTypeEnum inTranSubTypeEnum)
  {
  }

  public void show()
  {
    _dialog.setVisible(true);
  }

  public void hide()
  {
    _dialog.setVisible(false);
  }

  public ULCButton getCancelButton()
  {
    return _cancelButton;
  }

  public ULCButton getOkButton()
  {
    return _okButton;
  }

  private IFormWidget createFormWidget(MetafieldId inMetafieldId)
  {
    // This needs a current ULC request context, which supplies both the field usage and the
    // "formWidgetFactoryFinder" bean.
    UlcRequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
    FieldUsage fu = new FieldUsageImp(inMetafieldId, requestContext);
    IFormWidgetFactoryFinder finder = (IFormWidgetFactoryFinder) requestContext.getBean("formWidgetFactoryFinder");
    IFormWidgetFactory factory = finder.findFactory(fu);
    return factory.createFormWidget(fu);
  }

  private static List<TranSubTypeEnum> getTranSubTypeEnums(List<String> inTranSubTypes)
  {
    List<TranSubTypeEnum> enumsList = new ArrayList<TranSubTypeEnum>(inTranSubTypes.size());
    for (String tranSubType : inTranSubTypes)
    {
      TranSubTypeEnum subType = TranSubTypeEnum.getEnum(tranSubType);
      enumsList.add(subType);
    }
    return enumsList;
  }

  private static List<String> getTranSubTypeEnumLabels(List<TranSubTypeEnum> inTranSubTypeEnums)
  {
    List<String> labelsList = new ArrayList<String>(inTranSubTypeEnums.size());
    for (TranSubTypeEnum subTypeEnum : inTranSubTypeEnums)
    {
      // Labels are added in list order, which keeps each label at the same index as its enum.
      String label = ViewHelper.getTranslation(subTypeEnum.getDescriptionPropertyKey());
      labelsList.add(label);
    }
    return labelsList;
  }
}
