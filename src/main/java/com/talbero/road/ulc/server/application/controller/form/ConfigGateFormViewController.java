/*
 * Drives a gate stage screen. It rejects logins whose scope depth is below 2, reads the cached
 * gate configuration from the server, and builds one form panel per transaction sub type processed
 * at the stage. It also collects the current panel's field changes for submission. createView
 * fills _subTypes, which createTransactionTypePanels then walks, so that order matters. Every
 * method that reads _view needs it assigned first. Subclasses supply the current panel, field
 * clearing, panel refresh and per-form listeners through the four abstract hooks.
 */
package com.talbero.road.ulc.server.application.controller.form;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.variform.DynaForm;
import com.talbero.framework.AllOtherFrameworkPropertyKeys;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaMessageCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.controller.panel.AbstractLazyPanelController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.OpenInDialogFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.ulc.server.application.view.message.MessageDialog;
import com.talbero.framework.ulc.server.application.view.panel.EmptyPanel;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.view.component.EqHazardFormWidget;
import com.talbero.road.RoadBizMetafield;
import com.talbero.road.RoadConfig;
import com.talbero.road.RoadField;
import com.talbero.road.RoadPropertyKeys;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.talbero.road.portal.configuration.CachedGateConfiguration;
import com.talbero.road.presentation.RoadDelegate;
import com.talbero.road.ulc.server.application.view.component.TranFormWidget;
import com.talbero.road.ulc.server.application.view.form.ConfigGateFormView;
import com.talbero.road.ulc.server.application.view.form.MultiColumnLayoutStrategy;
import com.talbero.road.web.RoadGuiMetafield;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract only to force subclasses to implement the four hooks; every other behaviour is concrete
 * here.
 */
@SuppressWarnings({"AbstractClassWithoutAbstractMethods", "unused"})
public abstract class ConfigGateFormViewController extends AbstractLazyPanelController {

  // Holds the per-sub-type form panels and the transaction type dropdown; addFieldListeners,
  // createTransactionTypePanels, clearTransaction and the dropdown helpers dereference it without
  // a null check.
  protected ConfigGateFormView _view;

  /**
   * The selected transaction type.
   */
  protected TranSubTypeEnum _selectedTransactionType;

  /**
   * Constructor.
   *
   * @param inStageId   StageId
   * @param inGateId    GateId
   * @param inStageType gate stage type
   */
  public ConfigGateFormViewController(String inStageId, String inGateId, String inStageType) {
    // The three ids are final and are reused by every gate configuration and stage form lookup.
    _stageId = inStageId;
    _gateId = inGateId;
    _stageType = inStageType;
  }

  protected void preparePanel() {
    // A scope coordinate depth of 0 or 1 fails this check and gets the validation error dialog;
    // depth 2 or more leaves the panel untouched.
    if (getUlcRequestContext().getUserContext().getScopeCoordinate().getDepth() < 2) {
      BizViolation bv = BizViolation.create(RoadPropertyKeys.WRONG_LOGIN_SCOPE_FOR_GATE_SCREEN, null);
      MessageDialog.showMessageDialog(bv, null, AllOtherFrameworkPropertyKeys.VALIDATION__ERROR);
      // The panel is replaced with an EmptyPanel after the message, so no gate form is shown for
      // the rejected scope.
      _panel = new EmptyPanel();
    }
  }

  protected void createView() {
    // If no configuration comes back, _subTypes keeps its initial empty list and
    // createTransactionTypePanels then builds no panels.
    CachedGateConfiguration gateObj = getGateObject();
    if (gateObj != null) {
      _subTypes = gateObj.getTranSubTypesProcessedAtStage(_stageId);
    }
  }

  // Sends a fresh server request on each call and may show an error dialog each time. Because
  // createView, addFieldListeners and formViewForSubType each call it, each of them costs a round
  // trip. Returns null whenever messages were shown or no configuration object came back.
  @Nullable
  private CachedGateConfiguration getGateObject() {
    CachedGateConfiguration config = null;
    BizRequest req = new BizRequest(getRequestContext().getUserContext());

    req.setParameter(RoadField.GATE_ID.getFieldId(), _gateId);

    req.addCrudOperation(
      new CrudOperation(null,
        5,
        "Gate",
        null, null));

    BizResponse response = CrudDelegate.executeBizRequest(req, "rodGetGateConfiguration");

    // The value object is read only when displayMessagesIfNeeded returns false; otherwise the
    // method falls through and returns null.
    if (!ViewHelper.displayMessagesIfNeeded(response,
      MessageLevel.SEVERE,
      RoadPropertyKeys.GATE__ERROR_READING_GATE_CONFIGURATION,
      FrameworkLabelPropertyKeys.LABEL_FRAME_ERROR)) {
      ValueObject vao = response.getValueObject("GateConfigXMLObject");
      // A missing value object and a value object without configObj are reported with the same
      // no-configuration dialog.
      if (vao == null || vao.getFieldValue(MetafieldIdFactory.valueOf("configObj")) == null) {
        MessageDialog.showMessageDialog(new MetafieldUserMessageImp(RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION,
          null, null), RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION, RoadPropertyKeys.GATE__NO_GATE_CONFIGURATION);
      } else {
        // The cast assumes configObj holds a CachedGateConfiguration; the field is looked up a
        // second time rather than reusing the null-check result.
        config = (CachedGateConfiguration) vao.getFieldValue(MetafieldIdFactory.valueOf("configObj"));
      }
    }
    return config;
  }

  protected void addFieldListeners(FieldChanges inMoreChanges) {
    if (_view.getTransactionPanels() != null) {
      CachedGateConfiguration gateConfig = getGateObject();
      if (gateConfig == null) {
        return;
      }
      // Walks all sub types of the gate, not only the stage's _subTypes. Sub types stored as
      // strings are converted with getEnum, and those without a stored panel are skipped.
      for (Object o : gateConfig.getSubTypes()) {
        TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) o);
        IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
        if (formView != null) {
          addListenersToForm(inMoreChanges, formView.getForm());
        }
      }
    }
  }

  protected void showErrors(ButtonTypes inButton, BizResponse inResponse, PropertyKey inPropertyDesc,
                            PropertyKey inPropertyKeyTitle) {
    // Only SEVERE messages are shown, whatever button set the caller passes.
    Iterator msgItr = inResponse.getMessages(MessageLevel.SEVERE).iterator();
    MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
    // Whichever button is pressed, the dialog closes and focus moves to the first editable field
    // of the current transaction panel.
    MessageDialog.showMessageDialog(msCollector, inPropertyDesc, inPropertyKeyTitle, inButton, new AbstractCarinaMessageCommand() {
      protected void safeExecute(ButtonType inOption) {
        focusOnFirstFieldInPanel(getCurrentTransactionPanel());
      }

      protected boolean safeCloseOnExecute(ButtonType inOption) {
        return true;
      }
    });
  }


  // Creates a transaction form for each sub type of this stage; a sub type whose form cannot be found
  // falls back to the "FORM_DOESNT_REQUIRE" form instead of throwing.
  @SuppressWarnings("unchecked")
  protected void createTransactionTypePanels() {
    for (TranSubTypeEnum subType : _subTypes) {
      Form form;
      DefaultMetafieldFormViewFactory formViewFactory;
      // Any exception here, including the BizViolation findForm throws for a severe response or a
      // missing DynaForm, switches this sub type to the fallback form.
      try {
        form = findForm(subType, _gateId, _stageId);
        formViewFactory = createViewFactory(form);
      } catch (Exception e) {
        form = findForm("FORM_DOESNT_REQUIRE");
        // The fallback factory uses FormAction.QUERY and the plain factory, so it gets neither the
        // custom hazard, reefer and OOG widgets nor the single-column layout.
        formViewFactory = new DefaultMetafieldFormViewFactory(form, FormAction.QUERY);
      }

      IMetafieldFormView formView = formViewFactory.createFormView();
      // Values are reset to null only when the form has at least one widget; an empty form is
      // stored as is.
      if (formView.getForm().getFormWidgets().length > 0) {
        formView.getForm().setValues(null);
      }
      _view.storeTransactionPanel(subType, formView);
    }
  }

  // Hazards, reefer and OOG fields need special widgets.
  // We need to create the factory which is a subclass
  protected DefaultMetafieldFormViewFactory createViewFactory(Form inForm) {
    // Views from this factory use FormAction.CREATE, and both overrides below run as part of
    // building the view.
    return new DefaultMetafieldFormViewFactory(inForm, FormAction.CREATE) {
      @Override
      protected IMetafieldFormView createView() {
        IMetafieldFormView view = super.createView();

        // Once the view has been created we must now add our widget factory to the form.
        view.getForm().addFormWidgetFactory(new AbstractFormWidgetFactory() {
          public IFormWidget createFormWidget(FieldUsage inFieldUsage) {
            // If this fieldUsage is for the HAZARDS then return the custom widget
            MetafieldId metafieldId = inFieldUsage.getMetafieldId();

            // The three metafields are checked in turn, and each maps to exactly one builder
            // method below.
            if (InventoryBizMetafield.HAZARDS_HAZ_ITEMS_VAO.equals(metafieldId)) {
              return createHazardWidget(inFieldUsage);
            }

            if (RoadBizMetafield.T_TRAN_REEFER_VAO.equals(metafieldId)) {
              return createReeferWidget(inFieldUsage);
            }

            if (RoadBizMetafield.T_TRAN_OOG_VAO.equals(metafieldId)) {
              return createOogWidget(inFieldUsage);
            }

            // At this point we return no FormWidget and allow the default FormWidgetFactory to create one
            return null;
          }
        });
        return view;
      }

      // Lays the form out in a single column using the configured minimum field width
      @SuppressWarnings("unchecked")
      protected ILayoutStrategy createLayout() {
        // Re-read from RoadConfig for the current user context each time a layout is built, then
        // cast to int and cached in _minFieldWidth.
        _minFieldWidth =
          (int) RoadConfig.GATE_FORM_FIELD_WIDTH.getValue(getUlcRequestContext().getUserContext());
        return new MultiColumnLayoutStrategy(1, _minFieldWidth);
      }
    };
  }

  protected void showMessages(ULCDialog inParent, MessageLevel inMsgLevel, BizResponse inResponse,
                              PropertyKey inPropertyKeyDesc, PropertyKey inPropertyKeyTitle) {
    // Unlike showErrors, the message level is chosen by the caller, so warnings or info messages
    // can be shown too.
    Iterator msgItr = inResponse.getMessages(inMsgLevel).iterator();
    MessageCollector msCollector = ArgoUtils.createMessageCollector(msgItr);
    // With a parent dialog the message is shown over it; with null the parentless overload is
    // used.
    if (inParent != null) {
      MessageDialog.showMessageDialog(inParent, msCollector, inPropertyKeyDesc, inPropertyKeyTitle);
    } else {
      MessageDialog.showMessageDialog(msCollector, inPropertyKeyDesc, inPropertyKeyTitle);
    }
  }


  // Null views are ignored. Widgets whose field usage is null have a null display mode and are
  // skipped. If no widget is EDITABLE, focus is left where it was.
  protected void focusOnFirstFieldInPanel(IMetafieldFormView inView) {
    if (inView != null) {
      IFormWidget[] formWidgets = inView.getForm().getFormWidgets();
      for (int j = 0; j < formWidgets.length; j++) {
        AbstractFormWidget formWidget = (AbstractFormWidget) formWidgets[j];
        DisplayMode mode = getDisplayMode(formWidget);
        if (DisplayMode.EDITABLE.equals(mode)) {
          ULCComponent first = formWidget.getComponent();
          first.requestFocus();
          // Stops at the first editable widget in form order, so only one component is asked for
          // focus.
          break;
        }
      }
    }
  }

  // A field id with no widget on the form is silently ignored, so the listener is simply never
  // attached.
  protected void addFormValueListener(IMetafieldForm inForm, MetafieldId inFieldId, AbstractCarinaFormValueListener inListener) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null) {
      widget.addFormValueListener(inListener);
    }
  }

  @SuppressWarnings("unused")
  @Nullable
  protected DisplayMode getDisplayMode(AbstractFormWidget inFormWidget) {
    if (inFormWidget.getFieldUsage() != null) {
      return inFormWidget.getFieldUsage().getDisplayMode();
    }
    return null;
  }

  @Nullable
  @SuppressWarnings("unused")
  protected Object getWidgetValue(IMetafieldForm inForm, MetafieldId inFieldId) {
    // Returns null both when the field has no widget and when the widget's value is null; callers
    // cannot tell the two apart.
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget == null) {
      return null;
    }
    return widget.getValue();
  }

  @SuppressWarnings("unused")
  protected void setWidgetValue(IMetafieldForm inForm, ValueObject inVao, MetafieldId inQueryField,
                                MetafieldId inUiField) {
    // Reads under one metafield id and writes under another, for example copying a query result
    // field into a differently named UI field.
    Object value = inVao.getFieldValue(inQueryField);
    IFormWidget widget = inForm.getFormWidget(inUiField);
    if (widget != null) {
      widget.setValue(value);
    }
  }

  // Same as the four-argument form but with one id used for both the read and the widget lookup.
  protected void setWidgetValue(IMetafieldForm inForm, ValueObject inVao, MetafieldId inFieldId) {
    Object value = inVao.getFieldValue(inFieldId);
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    if (widget != null) {
      widget.setValue(value);
    }
  }

  protected void setWidgetValue(IMetafieldForm inForm, MetafieldId inFieldId, Object inValue) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    // A missing widget makes this a no-op rather than an error.
    if (widget == null) {
      return;
    }
    widget.setValue(inValue);
  }

  @SuppressWarnings("unused")
  protected Form findForm(String inFormId) {
    // Used by createTransactionTypePanels for the fallback form id.
    return ViewHelper.findForm(inFormId);
  }

  @SuppressWarnings("unused")
  protected void accept(IMetafieldForm inForm, MetafieldId inFieldId, IFormWidgetVisitor inVisitor) {
    IFormWidget widget = inForm.getFormWidget(inFieldId);
    // The visitor runs only when the form has a widget for the field.
    if (widget != null) {
      widget.accept(inVisitor);
    }
  }


  /**
   * @param inSubType transaction sub type
   * @param inGateId  Gate Id
   * @param inStageId Stage Id
   * @return form to be displayed
   * @throws BizViolation BizViolation
   */
  @Nullable
  protected Form findForm(TranSubTypeEnum inSubType, String inGateId, String inStageId) throws BizViolation {
    // Three outcomes: a severe message throws GATE__INVALID_SUB_TYPE; no GateStageTranType value
    // object returns null; a value object without a DynaForm under STAGE_TRANSACTIONS throws the
    // same violation.
    BizResponse response = RoadDelegate.getGateStageTranType(getRequestContext().getUserContext(), inGateId, inStageId, inSubType);
    if (response.getMessageCount(MessageLevel.SEVERE) > 0) {
      throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
    }
    ValueObject vao = response.getValueObject("GateStageTranType");
    if (vao == null) {
      return null;
    }
    DynaForm dynaForm = (DynaForm) vao.getFieldValue(RoadField.STAGE_TRANSACTIONS);
    if (dynaForm == null) {
      throw BizViolation.create(RoadPropertyKeys.GATE__INVALID_SUB_TYPE, null, null);
    }
    return dynaForm;
  }

  /**
   * @param inField FieldUsage
   * @return IFormWidget
   */
  protected IFormWidget createHazardWidget(FieldUsage inField) {
    // The hazard widget is wrapped so it opens in a dialog. The wrapper's button shows the add
    // label while the value is null and the edit label once a value exists.
    EqHazardFormWidget hzrdWidget = new EqHazardFormWidget(inField, true);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(hzrdWidget);
    wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_HAZARD);
    wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_HAZARD);
    wrappingWidget.setHelpContext("ROD065");
    return wrappingWidget;
  }

  protected IFormWidget createOogWidget(FieldUsage inField) {
    // The five OOG dimension fields are edited together in one TranFormWidget inside the launch
    // dialog.
    MetafieldIdList oogFields = new MetafieldIdList();
    oogFields.add(UnitField.UNIT_OOG_BACK_CM);
    oogFields.add(UnitField.UNIT_OOG_FRONT_CM);
    oogFields.add(UnitField.UNIT_OOG_LEFT_CM);
    oogFields.add(UnitField.UNIT_OOG_RIGHT_CM);
    oogFields.add(UnitField.UNIT_OOG_TOP_CM);

    // Declared final because the launch-button callback below reads it.
    final TranFormWidget formWidget = new TranFormWidget(inField, oogFields, RoadPropertyKeys.LABEL_OOG_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
        // When the current value is null or every inner field is empty, the inner widget is
        // cleared before the dialog opens, so stale entries from an earlier edit do not reappear.
        if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
          formWidget.clearWidgetValues();
        }
      }
    });
    wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_OOG);
    wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_OOG);
    wrappingWidget.setHelpContext("ROD063");
    return wrappingWidget;
  }

  private IFormWidget createReeferWidget(FieldUsage inField) {
    // Twelve temperature, vent, atmosphere, fault and fuel fields are grouped into one dialog
    // widget, following the same pattern as createOogWidget.
    MetafieldIdList reeferFields = new MetafieldIdList();
    reeferFields.add(RoadField.TRAN_TEMP_REQUIRED);
    reeferFields.add(RoadField.TRAN_TEMP_OBSERVED);
    reeferFields.add(RoadField.TRAN_TEMP_SETTING);
    reeferFields.add(RoadField.TRAN_REEFER_HOURS);
    reeferFields.add(RoadField.TRAN_VENT_REQUIRED);
    reeferFields.add(RoadField.TRAN_VENT_SETTING);
    reeferFields.add(RoadField.TRAN_VENT_UNIT);
    reeferFields.add(RoadField.TRAN_HUMIDITY_REQUIRED);
    reeferFields.add(RoadField.TRAN_O2_REQUIRED);
    reeferFields.add(RoadField.TRAN_CO2_REQUIRED);
    reeferFields.add(RoadField.TRAN_REEFER_FAULT_CODE);
    reeferFields.add(RoadField.TRAN_REEFER_FUEL_LEVEL);

    final TranFormWidget formWidget = new TranFormWidget(inField, reeferFields, RoadPropertyKeys.LABEL_REEFER_DETAILS);
    OpenInDialogFormWidget wrappingWidget = new OpenInDialogFormWidget(formWidget, new OpenInDialogFormWidget.DefaultFormWidgetDialogCallback() {
      public void configureLaunchButton(Object inCurrentWidgetValue, ULCButton inOpenButton, OpenInDialogFormWidget inWidget) {
        super.configureLaunchButton(inCurrentWidgetValue, inOpenButton, inWidget);
        if (inCurrentWidgetValue == null || formWidget.isAllEmpty()) {
          formWidget.clearWidgetValues();
        }
      }
    });
    wrappingWidget.setNullValueButtonLabel(RoadPropertyKeys.LABEL_ADD_REEFER);
    wrappingWidget.setNonNullValueButtonLabel(RoadPropertyKeys.LABEL_EDIT_REEFER);
    wrappingWidget.setHelpContext("ROD064");
    return wrappingWidget;
  }

  protected void clearTransaction() {
    // The subclass clears its fields first; the panel lookup and focus steps then act on the
    // cleared form.
    clearTransactionFields();
    IMetafieldFormView panel = formViewForSubType();
    // With no panel found, the dropdown selection is left unchanged.
    if (panel == null) {
      return;
    }
    ViewHelper.selectFirstEmptyFieldInForm(panel.getForm());
    focusOnFirstFieldInPanel(panel);
    // The listening flag is not lowered here, unlike addTransactionTypeItem, so
    // isTransactionTypeListenerEnabled reports true during this selection change.
    _view.getTransactionTypeDropdown().setSelectedIndex(0);
  }

  protected void clearPanel(IMetafieldFormView inPanel) {
    // Passes true, so the subclass's refreshOrClearPanel takes its clear path.
    refreshOrClearPanel(inPanel, true);
  }

  @Nullable
  private IMetafieldFormView formViewForSubType() {
    if (_view.getTransactionPanels() != null) {
      CachedGateConfiguration gateConfig = getGateObject();
      if (gateConfig == null) {
        return null;
      }
      // Returns the panel of the first gate sub type, in configuration order, that has a stored
      // panel; this is not tied to _selectedTransactionType.
      for (Object o : gateConfig.getSubTypes()) {
        TranSubTypeEnum subType = TranSubTypeEnum.getEnum((String) o);
        IMetafieldFormView formView = _view.getTransactionPanels().get(subType);
        if (formView != null) {
          return formView;
        }
      }
    }
    return null;
  }


  @Nullable
  protected FieldChanges getFieldChanges(BizRequest inReq) {
    LOGGER.info("getFieldChanges: ");
    IMetafieldFormView transactionPanel = getCurrentTransactionPanel();
    if (transactionPanel == null) {
      return null;
    }
    IMetafieldForm form = transactionPanel.getForm();

    // Try to do this clientside.
    try {
      form.validate();
    } catch (BizViolation bv) {
      MessageDialog.showMessageDialog(new MetafieldUserMessageImp(bv),
        RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION,
        RoadPropertyKeys.GATE__ERROR_CREATE_TRUCK_TRANSACTION);
      return null;
    }
    FieldChanges fcs = form.getFieldChanges();
    // The sub type is always added from _selectedTransactionType, which holds whatever value it
    // had when this runs, including null.
    fcs.setFieldChange(RoadField.TRAN_SUB_TYPE, _selectedTransactionType);
    FieldChange eqoFc = fcs.getFieldChange(RoadGuiMetafield.IFT_EQO_NBR_AND_GKEY);

    // The composite GUI field is split into two business fields. For example, a ValueHolder
    // carrying an order reference and number becomes TRAN_EQO and TRAN_EQO_NBR, and the GUI field
    // is removed so it is not submitted.
    if ((eqoFc != null) && (eqoFc.getNewValue() != null)) {
      ValueHolder vh = (ValueHolder) eqoFc.getNewValue();
      fcs.setFieldChange(RoadField.TRAN_EQO, vh.getFieldValue(RoadBizMetafield.IFT_EQO_NBR_AND_GKEY));
      fcs.setFieldChange(RoadField.TRAN_EQO_NBR, vh.getFieldValue(RoadField.TRAN_EQO_NBR));
      fcs.removeFieldChange(RoadGuiMetafield.IFT_EQO_NBR_AND_GKEY);
    }

    // The per-change loop runs only at debug level, so info-level logging shows just the entry
    // line.
    if (LOGGER.isDebugEnabled()) {

      for (Iterator iterator = fcs.getIterator(); iterator.hasNext(); ) {
        FieldChange fc = (FieldChange) iterator.next();
        LOGGER.debug("saveTransaction: fc = " + fc);
      }
    }
    return fcs;
  }

  protected UlcRequestContext getRequestContext() {
    // Resolved on every call from the current request, so no context is held by the controller.
    return UlcRequestContextFactory.currentUlcRequestContext();
  }

  protected UserContext getUserContext() {
    return getRequestContext().getUserContext();
  }

  protected boolean isTransactionTypeListenerEnabled() {
    // False only while addTransactionTypeItem or clearTransactionTypes is changing the dropdown;
    // dropdown listeners can check this to ignore those programmatic changes.
    return _transactionTypeDropdownListening;
  }

  protected void addTransactionTypeItem(String inItem) {

      try {
          // The flag is lowered before the change and restored in finally, so an exception from
          // addItem does not leave listening off.
          _transactionTypeDropdownListening = false;
         _view.getTransactionTypeDropdown().addItem( inItem);
      } finally {
          // The flag is restored to true, not to its earlier value, so a nested call would
          // re-enable listening when the inner call finishes.
          _transactionTypeDropdownListening = true;
      }
  }

  protected void clearTransactionTypes() {
      try {
          _transactionTypeDropdownListening = false;
          // Same guard as addTransactionTypeItem, applied while all items are removed.
          _view.getTransactionTypeDropdown().removeAllItems();
      } finally {
          _transactionTypeDropdownListening = true;
      }
  }

  // Used by showErrors and getFieldChanges to find the panel the user is working on; a null return
  // makes getFieldChanges return null.
  protected abstract IMetafieldFormView getCurrentTransactionPanel();

  protected abstract void clearTransactionFields();

  // The boolean picks clearing over refreshing; clearPanel always passes true.
  protected abstract void refreshOrClearPanel(IMetafieldFormView inPanel, boolean inClear);

  // Called by addFieldListeners once for each gate sub type that has a stored panel.
  protected abstract void addListenersToForm(FieldChanges inMoreChanges, IMetafieldForm inForm);

  /**
   * Gate stage transaction types.
   */
  protected List<TranSubTypeEnum> _subTypes = new ArrayList<TranSubTypeEnum>();

  // Starts true so dropdown listeners are active until a helper temporarily lowers it.
  private boolean _transactionTypeDropdownListening = true;

  // Written only by the layout override in createViewFactory.
  private int _minFieldWidth;

  /**
   * Stage Type
   */
  protected final String _stageType;
  /**
   * Gate Id
   */
  protected final String _gateId;
  /**
   * Stage Id
   */
  protected final String _stageId;


  // Used for the info and debug output in getFieldChanges.
  private final static Logger LOGGER = Logger.getLogger(ConfigGateFormViewController.class);


}
