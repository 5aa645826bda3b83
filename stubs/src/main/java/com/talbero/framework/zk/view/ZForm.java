// Stand-in for the host platform's com.talbero.framework.zk.view.ZForm: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.ui.AbstractVariformUiCommandLayoutStrategy;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.IVariformUiCommandLayoutStrategy;
import com.talbero.framework.util.BizViolation;

import java.util.HashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;

/**
 * A form screen in ZK: a window composed from its arguments ("controller", "layoutStrategy"). compose() runs
 * doPreCompose() (which sets the controller's form up, its initForm), then, if the controller let the form open,
 * lays the layout strategy's component out as the form's child, shows the controller's values (its afterValuesAssigned)
 * and runs doPostCompose(). The widgets' and buttons'
 * ZK components are made by ZkWidgetAdapters, installed on the thread from then on.
 */
public class ZForm extends org.zkoss.zul.Window implements com.talbero.framework.presentation.ui.IFormUiProcessor {

    protected IVariformUiCommandLayoutStrategy _layoutStrategy;

    /** Composes the form from those arguments (kept as the arg map). */
    public void compose(Map<String, Object> inArgs) throws BizViolation {
        if (inArgs != null) {
            _argMap.putAll(inArgs);
        }
        // the form's widgets and buttons get their ZK components
        ZkWidgetAdapters.install();
        doPreCompose();
        if (_formController instanceof FormController) {
            _opened = ((FormController) _formController).initForm();
        }
        if (_opened) {
            layoutComponents();
            if (_formController instanceof FormController) {
                ((FormController) _formController).showValues();
            }
            doPostCompose();
        }
    }

    /** Takes the controller and layout strategy from the arguments when not set yet; the controller's form UI is this form. */
    protected void doPreCompose() throws BizViolation {
        if (_formController == null) {
            _formController = (IFormController) _argMap.get("controller");
        }
        if (_layoutStrategy == null && _argMap.get("layoutStrategy") instanceof IVariformUiCommandLayoutStrategy) {
            _layoutStrategy = (IVariformUiCommandLayoutStrategy) _argMap.get("layoutStrategy");
        }
        if (_formController instanceof FormController) {
            ((FormController) _formController).setFormUiProcessor(this);
        }
    }

    /** @return whether the controller let the form open (its initForm) */
    public boolean isOpened() { return _opened; }

    public void doPostCompose() throws BizViolation {}

    public Map<String, Object> getArgMap() { return _argMap; }

    public IFormController getFormController() { return _formController; }

    public void setFormController(IFormController a0) { _formController = a0; }

    public IVariformUiCommandLayoutStrategy getLayoutStrategy() { return _layoutStrategy; }

    public void setLayoutStrategy(IVariformUiCommandLayoutStrategy a0) { _layoutStrategy = a0; }

    /** @return the controller's variform, or null */
    public Object getVariform() {
        return _formController instanceof FormController ? ((FormController) _formController).getVariform() : null;
    }

    /** The layout strategy builds the form's component (with the form's controller) and it becomes the form's child. */
    public void layoutComponents() {
        if (_layoutStrategy instanceof AbstractVariformUiCommandLayoutStrategy) {
            AbstractVariformUiCommandLayoutStrategy strategy = (AbstractVariformUiCommandLayoutStrategy) _layoutStrategy;
            if (_formController instanceof FormController) {
                strategy.setFormController((FormController) _formController);
            }
            Object component = strategy.createComponent();
            if (component instanceof Component) {
                appendChild((Component) component);
            }
        } else if (_formController instanceof FormController) {
            layoutFormWidgets((FormController) _formController);
        }
    }

    /**
     * Without a layout strategy the form shows its widgets in a grid, one a row (label, component), but those already
     * placed elsewhere in the form, and a Save button that submits the form (a refused submit's errors in a message box).
     */
    private void layoutFormWidgets(final FormController inController) {
        org.zkoss.zul.Rows rows = new org.zkoss.zul.Rows();
        for (com.talbero.framework.presentation.ui.ICarinaWidget widget : inController.getFormWidgetsList()) {
            Object component = widget.getNativeComponent();
            if (component instanceof Component && ((Component) component).getParent() == null) {
                org.zkoss.zul.Row row = new org.zkoss.zul.Row();
                if (widget.getWidgetLabel() instanceof Component) {
                    row.appendChild((Component) widget.getWidgetLabel());
                }
                row.appendChild((Component) component);
                rows.appendChild(row);
            }
        }
        org.zkoss.zul.Grid grid = new org.zkoss.zul.Grid();
        grid.appendChild(rows);
        insertBefore(grid, getFirstChild());
        CarinaButton save = new CarinaButton("SAVE");
        save.addListener(new com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener() {
            public void safeActionPerformed(com.talbero.framework.presentation.ui.event.CarinaUIEvent inEvent) {
                // the submit command the form's variform names, else the controller's
                com.talbero.framework.presentation.variforms.Form variform = inController.getVariform();
                com.talbero.framework.presentation.ui.command.ISubmitFormCommand submit;
                if (variform != null && variform.getSubmitCommandClass() != null) {
                    com.talbero.framework.presentation.ui.command.SubmitFormCommand command;
                    try {
                        command = (com.talbero.framework.presentation.ui.command.SubmitFormCommand) Class.forName(variform.getSubmitCommandClass()).newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    command.setFormController(inController);
                    command.setSubmitFormListener(inController.createSubmitFormListener());
                    submit = command;
                } else {
                    submit = inController.getCreateUpdateDataCommand();
                }
                com.talbero.framework.portal.BizResponse failedBefore = submit instanceof com.talbero.framework.presentation.ui.command.SubmitFormCommand
                        ? ((com.talbero.framework.presentation.ui.command.SubmitFormCommand) submit).getLastFailedResponse() : null;
                submit.execute(null);
                com.talbero.framework.portal.BizResponse failed = submit instanceof com.talbero.framework.presentation.ui.command.SubmitFormCommand
                        ? ((com.talbero.framework.presentation.ui.command.SubmitFormCommand) submit).getLastFailedResponse() : null;
                if (failed != null && failed != failedBefore) {
                    // a refused save: its errors are shown in a message box
                    com.talbero.framework.presentation.ui.message.MessageDialog.showMessageDialog(null, failed.getMessageCollector(), null, null);
                }
            }
        });
        ZFormButtons buttons = new ZFormButtons();
        buttons.getRightCellDiv().appendChild((Component) save.getAdapterButton());
        appendChild(buttons);
    }

    /** Closes the form: it is hidden and leaves its parent. */
    public void hideWindow(IFormController a0) {
        setVisible(false);
        detach();
    }

    /** @return the button that the enter key presses, or null */
    public CarinaButton getDefaultButton() { return _defaultButton; }

    public void setDefaultButton(CarinaButton a0) { _defaultButton = a0; }

    public void redrawForm() { invalidate(); }

    public void configureHotKey(String inHotKey) { setCtrlKeys(inHotKey); }

    public void setStatusBarMessage(com.talbero.framework.util.internationalization.PropertyKey inMessage) {
        setAttribute("statusBarMessage", com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(inMessage));
    }

    public void updateModels(com.talbero.framework.portal.BizResponse inResponse, String inEntityName, java.io.Serializable[] inPrimaryKeys, Object inOther) {}

    private final Map<String, Object> _argMap = new HashMap<String, Object>();
    private IFormController _formController;
    private CarinaButton _defaultButton;
    private boolean _opened = true;
}
