/*
 * Holds the state of a lazily built panel for one gate stage: the stage id fixed at construction,
 * a transaction type dropdown, and a map from transaction subtype to its form view.
 * prepareComponent creates the empty map. Both getters call the inherited initIfNeeded before
 * returning a field, but storeTransactionPanel writes to the map directly and so relies on it
 * already existing.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLazyPanel;
import com.talbero.road.business.atoms.TranSubTypeEnum;
import com.ulcjava.base.application.ULCComboBox;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigGateFormView extends AbstractLazyPanel {

    //~ Members ----------------------------------------------------------------
    protected ULCComboBox _transactionTypeDropdown;
    private String _stageId;
    /**
     * Null until prepareComponent runs. Keys are subtypes, so storing a second view for the same
     * subtype replaces the first.
     */
    protected Map<TranSubTypeEnum, IMetafieldFormView> _transactionPanels;

    protected static final String TRANSACTION_TYPE_DROPDOWN_NAME = "transactionTypeDropdown";

    public ConfigGateFormView(String inStageId) {
        _stageId = inStageId;
    }

    protected void prepareComponent() {
        _transactionPanels = new HashMap<TranSubTypeEnum, IMetafieldFormView>();
    }

    public String getStageId() {
        return _stageId;
    }

    public Map<TranSubTypeEnum, IMetafieldFormView> getTransactionPanels() {
        initIfNeeded();
        return _transactionPanels;
    }

    public ULCComboBox getTransactionTypeDropdown() {
        initIfNeeded();
        return _transactionTypeDropdown;
    }

    /**
     * Needs prepareComponent to have run first, because the map is created only there and this
     * method skips initIfNeeded.
     */
    public void storeTransactionPanel(TranSubTypeEnum inSubType, IMetafieldFormView inFormView) {
        _transactionPanels.put(inSubType, inFormView);
    }
}
