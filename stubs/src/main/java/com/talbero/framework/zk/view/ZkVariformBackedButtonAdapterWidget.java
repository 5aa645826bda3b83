// Stand-in for the host platform's com.talbero.framework.zk.view.ZkVariformBackedButtonAdapterWidget: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.ValueHolderFormController;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * A widget shown as a button that opens a variform (the field usage's "variformId" attribute) on the widget's value
 * holders: the button's click runs the variform command with the wrapped form controller.
 */
public class ZkVariformBackedButtonAdapterWidget extends org.zkoss.zul.Hbox
        implements com.talbero.framework.presentation.ui.IAdapterWidget, com.talbero.framework.presentation.ui.IVariformBackedButtonWidget,
        ZkWidgetAdapters.ValueWidget {

    /** Makes the open button and the variform command and controller for that field. */
    public void initialize(FieldUsage a0) {
        _fieldUsage = a0;
        ZButton button = new ZButton(a0 == null || a0.getMetafieldId() == null ? null : a0.getMetafieldId().getFieldId());
        _openButton.setAdapterButton(button);
        appendChild(button);
        button.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
            public void onEvent(Event inEvent) {
                openForm();
            }
        });
        resetVariformCommandAndController();
    }

    public FieldUsage getFieldUsage() { return _fieldUsage; }

    /** @return the widget's value (what its form collected) */
    public Object getValue() { return _value; }

    public void setValue(Object inValue) { _value = inValue; }

    public CarinaButton getOpenButton() { return _openButton; }

    public VariformUiCommand getVariformCommand() { return _variformCommand; }

    @SuppressWarnings("unchecked")
    public ValueHolderFormController getWrappedFormController() { return _wrappedFormController; }

    /** Runs the variform command, its controller being the wrapped form controller. */
    protected void openForm() {
        if (_variformCommand != null) {
            _variformCommand.execute();
        }
    }

    /** A new variform command and form controller (with this widget as its parent widget) replace the old ones. */
    protected void resetVariformCommandAndController() {
        Object variformId = _fieldUsage == null ? null : _fieldUsage.getAttribute("variformId");
        _wrappedFormController = new ValueHolderFormController();
        _wrappedFormController.setAttribute("parentWidget", this);
        _variformCommand = variformId == null ? null : new VariformUiCommand(variformId.toString());
        if (_variformCommand != null) {
            _variformCommand.setAttribute("controller", _wrappedFormController);
        }
    }

    private final CarinaButton _openButton = new CarinaButton();
    private FieldUsage _fieldUsage;
    private Object _value;
    private VariformUiCommand _variformCommand;
    private ValueHolderFormController _wrappedFormController;
}
