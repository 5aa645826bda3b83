/*
 * Lays out dynamically supplied parameter widgets inside a named grid of a form, and enables the
 * form's Execute button whenever one of them changes value. In doPreCompose the form registers
 * itself as the UI processor of a BizTaskParamFormController, through which
 * addComponentsToConfiguredPanel and clearConfiguredPanelWidgets can be reached. Both methods
 * first locate the target grid by a depth-first search of the component tree and cache it in
 * _configuredPane. Widgets are grouped into column sub panels of eleven fields inside a box pane
 * of fixed width and configurable height.
 */
package com.talbero.road.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.ui.UlcForm;
import com.talbero.framework.ulc.server.application.view.panel.MultipleFieldLayoutPanel;
import com.talbero.framework.util.BizFailure;
import com.talbero.road.presentation.IBizTaskUiProcessor;
import com.talbero.road.presentation.controller.BizTaskParamFormController;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.ULCTable;
import com.ulcjava.base.application.util.Dimension;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("serial")
public class GateBizTaskParamUlcForm extends UlcForm implements IBizTaskUiProcessor {

    /**
     * Override to attach this class instance to the parent form controller for the ui processor behavior
     */
    @Override
    public void doPreCompose() {
        super.doPreCompose();
        // Registration happens only for this controller type; under any other controller the form
        // does not register itself.
        if (getFormController() instanceof BizTaskParamFormController) {
            BizTaskParamFormController controller = (BizTaskParamFormController) getFormController();
            controller.setBizTaskParamUiProcessor(this);
        }
    }

    /**
     * Populates the contents of the "parameterFieldsPanelGrid" grid.
     * Content will be added in columns of DYNAMIC_FIELDS_PER_COLUMN_COUNT components.
     *
     * @param inCarinaWidgetList List of ICarinaWidget's
     */
    @Override
    public void addComponentsToConfiguredPanel(List<ICarinaWidget> inCarinaWidgetList) {
        // Fails with a BizFailure before any layout work if the target grid cannot be found.
        initConfiguredPanelGridIfNeeded();
        // firstLevel is the column count of the box pane and also the number of cells filled
        // before the closing filler row.
        int firstLevel = 2;
        final ULCBoxPane pane = new ULCBoxPane(firstLevel, 0, HSPACE, VSPACE);
        pane.setPreferredSize(getPreferredDynamicPanelDimension());
        // The map built from the same list is shared by every sub panel, which looks up each
        // field's widget by metafield id.
        Map<MetafieldId, ICarinaWidget> metafieldIdICarinaWidgetMap = getMetafieldWidgetMap(inCarinaWidgetList);
        int added = 0;
        int secondLevel = 0;
        MultipleFieldLayoutPanel subPanel = new MultipleFieldLayoutPanel(metafieldIdICarinaWidgetMap);
        for (ICarinaWidget carinaWidget : inCarinaWidgetList) {
            // A new sub panel starts only after the 11th and the 22nd widget. With 25 widgets the
            // panels hold 11, 11 and 3 fields and added ends at 3. Any widget past the 22nd stays
            // in the third panel, so 40 widgets give 11, 11 and 18.
            if (secondLevel == DYNAMIC_FIELDS_PER_COLUMN_COUNT || secondLevel == DYNAMIC_FIELDS_PER_COLUMN_COUNT * 2) {
                pane.add(ULCBoxPane.BOX_EXPAND_TOP, subPanel.getComponent());
                subPanel = new MultipleFieldLayoutPanel(metafieldIdICarinaWidgetMap);
                added++;
            }
            subPanel.addFieldAndLabel(carinaWidget.getMetafieldId());
            secondLevel++;

            // register Execute button activation on field value change
            carinaWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                @Override
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    // The button is looked up at each change rather than captured once, and a form
                    // without an Execute button is skipped.
                    CarinaButton executeButton = GateBizTaskParamUlcForm.this.getFormController().getButton(FrameworkUserActions.EXECUTE);
                    if (executeButton != null) {
                        executeButton.setEnabled(true);
                    }
                }
            });
        }
        // The last sub panel is always added, even for an empty list, in which case it holds no
        // fields.
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, subPanel.getComponent());
        added++;
        // Fillers pad the first row when fewer sub panels than columns were added, for example one
        // filler for up to 11 widgets. The filler after the loop spans all columns of a new row to
        // take up the leftover space.
        for (int j = added; j < firstLevel; j++) {
            pane.add(ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
        }
        // add filler at the end to reserve the empty space in configuredPane.
        pane.add(firstLevel, ULCBoxPane.BOX_EXPAND_EXPAND, new ULCFiller());
        // The new pane is appended to the grid, so earlier content stays unless
        // clearConfiguredPanelWidgets was called first.
        _configuredPane.add(pane);
    }

    /**
     * Keyed by metafield id in list order; a repeated id keeps its first position but maps to the
     * last widget with that id.
     */
    private Map<MetafieldId, ICarinaWidget> getMetafieldWidgetMap(List<ICarinaWidget> inCarinaWidgetList) {
        Map<MetafieldId, ICarinaWidget> metafieldIdICarinaWidgetMap = new LinkedHashMap<MetafieldId, ICarinaWidget>();
        for (ICarinaWidget carinaWidget : inCarinaWidgetList) {
            metafieldIdICarinaWidgetMap.put(carinaWidget.getMetafieldId(), carinaWidget);
        }
        return metafieldIdICarinaWidgetMap;
    }

    @Override
    public void clearConfiguredPanelWidgets() {
        // The lookup runs first, so clearing before any fields were added still finds the grid or
        // fails with a BizFailure.
        initConfiguredPanelGridIfNeeded();
        _configuredPane.removeAll();
    }

    private Dimension getPreferredDynamicPanelDimension() {

        // Width is fixed at 355; height comes from _configurablePaneHeight, which is 310 unless
        // set otherwise.
        return new Dimension(
            355,
            getConfigurablePaneHeight());
    }

    private void initConfiguredPanelGridIfNeeded() {
        // The search runs only while nothing is cached; once found, the grid is reused by every
        // later call.
        if (_configuredPane == null) {
            try {
                // A match that is not a container raises ClassCastException here, which is
                // reported as a BizFailure.
                _configuredPane = (ULCContainer) getFirstChildByName(getComponent(), FIELD_UPDATES_PANEL_GRID);
            } catch (ClassCastException e) {
                throw BizFailure.create("The component with id '" + FIELD_UPDATES_PANEL_GRID + "' found in the form is not a grid");
            }
            if (_configuredPane == null) {
                throw BizFailure.create("No grid with id '" + FIELD_UPDATES_PANEL_GRID + "' found in the form");
            }
        }
    }

    /**
     * Depth-first search that returns the first match in child order. A component named with the
     * fixed variform grid name also matches, whatever name is asked for. Tables and non-container
     * components are treated as leaves, so nothing inside a table is ever found.
     */
    @Nullable
    public static ULCComponent getFirstChildByName(ULCComponent inParent, String inChildName) {
        if (inChildName == null) {
            return null;
        }
        if (inParent == null) {
            return null;
        }
        if (StringUtils.equals(inParent.getName(), inChildName)
            || StringUtils.equals(inParent.getName(), "variform.FORM_BIZTASK_PARAM_ACTION.borderLayout.centerPanel.grid")) {
            return inParent;
        } else if (inParent instanceof ULCTable) {
            return null;
        } else if (!(inParent instanceof ULCContainer)) {
            return null;
        } else {
            for (ULCComponent child : ((ULCContainer) inParent).getComponents()) {
                ULCComponent component = getFirstChildByName(child, inChildName);
                if (component != null) {
                    return component;
                }
            }

            return null;
        }
    }

    public int getConfigurablePaneHeight() {
        return _configurablePaneHeight;
    }

    public void setConfigurablePaneHeight(int inConfigurablePaneHeight) {
        _configurablePaneHeight = inConfigurablePaneHeight;
    }
    private int _configurablePaneHeight = 310;

    /**
     * Column size used by addComponentsToConfiguredPanel, which gives split points after 11 and 22
     * widgets.
     */
    private static final int DYNAMIC_FIELDS_PER_COLUMN_COUNT = 11;
    private static final int HSPACE = 20;
    private static final int VSPACE = 5;
    private ULCContainer _configuredPane;
    public static final String FIELD_UPDATES_PANEL_GRID = "parameterFieldsPanelGrid";
}
