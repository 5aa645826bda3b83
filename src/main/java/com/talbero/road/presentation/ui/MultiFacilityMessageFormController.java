/*
 * Shows a message form with the default buttons removed and keeps the SELECTED_CONSOLE_ID widget
 * in step with the console chosen elsewhere. On render and on each console-selection event, the
 * widget is passed to GateFormUtil.setConsoleId. After an event, the form is also redrawn. The
 * listener is created in beforeRender and disposed with the form.
 */
package com.talbero.road.presentation.ui;

import com.talbero.argo.presentation.ui.event.listener.ConsoleSelectionUIEventListener;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.IDisposable;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.event.ICarinaUIEventManager;
import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.road.presentation.util.GateFormUtil;
import com.talbero.road.web.RoadGuiMetafield;

import org.apache.log4j.Logger;

public class MultiFacilityMessageFormController  extends FormController {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureButtonPane() {
        super.configureButtonPane();
        removeDefaultButtons();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void beforeRender() {
        super.beforeRender();
        // The listener is set up before the console id is first applied, so later console changes
        // reach this form.
        createConsoleSelectionListener();
        // Applies the console id for the initial render, which may happen before any selection
        // event arrives.
        GateFormUtil.setConsoleId(getFormWidget(RoadGuiMetafield.SELECTED_CONSOLE_ID));
    }

    /**
     * Removes {@link com.talbero.framework.presentation.util.FrameworkUserActions#INFO},
     * {@link com.talbero.framework.presentation.util.FrameworkUserActions#EXECUTE}
     * {@link com.talbero.framework.presentation.util.FrameworkUserActions#CANCEL} and
     * {@link com.talbero.framework.presentation.util.FrameworkUserActions#HELP} because corresponding to
     * MultiFacilityMessageFormController they are not required
     */
    private void removeDefaultButtons() {
        getFormButtonView().removeButton(FrameworkUserActions.INFO);
        getFormButtonView().removeButton(FrameworkUserActions.EXECUTE);
        getFormButtonView().removeButton(FrameworkUserActions.CANCEL);
        getFormButtonView().removeButton(FrameworkUserActions.HELP);
    }


    /**
     * This method will register this form as a listener for a console selection event.
     *
     */
    private void createConsoleSelectionListener() {
        _consoleSelectionListener = new ConsoleSelectionUIEventListener() {
            /**
             * This method will set the selected console ID and redraw the form
             */
            @Override
            public void onEvent() {
                GateFormUtil.setConsoleId(getFormWidget(RoadGuiMetafield.SELECTED_CONSOLE_ID));
                // The redraw comes after the console id is updated, so the form shows the newly
                // selected console.
                getFormUiProcessor().redrawForm();
            }
        };
        ICarinaUIEventManager uiEventManager = FrameworkPresentationUtils.getCarinaUIEventManager();
        // If no event manager is available, the listener is still created but never registered,
        // and dispose still disposes it.
        if (uiEventManager != null) {
            uiEventManager.addListener(_consoleSelectionListener);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // The listener is disposed before the superclass, and the reference is cleared so a second
        // dispose skips this step.
        if (_consoleSelectionListener != null) {
            ((IDisposable) _consoleSelectionListener).dispose();
            _consoleSelectionListener = null;
        }
        super.dispose();
    }

    private ICarinaUIEventListener _consoleSelectionListener;
    private static final Logger LOGGER = Logger.getLogger(MultiFacilityMessageFormController.class);
}
