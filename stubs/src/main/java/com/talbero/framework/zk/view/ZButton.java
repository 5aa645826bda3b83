// Stand-in for the host platform's com.talbero.framework.zk.view.ZButton: a plain shell holding only the members the module calls.
package com.talbero.framework.zk.view;

/**
 * A ZK button; as the adapter button of a toolkit-neutral button it shows that button's label and state (enabled,
 * visible), a click clicks it, and enabling it enables that button.
 */
public class ZButton extends org.zkoss.zul.Button {

    public ZButton() {}

    public ZButton(String inLabel) { super(inLabel); }

    public ZButton(final com.talbero.framework.presentation.ui.CarinaButton inCarinaButton) {
        _carinaButton = inCarinaButton;
        addEventListener(org.zkoss.zk.ui.event.Events.ON_CLICK, new org.zkoss.zk.ui.event.EventListener<org.zkoss.zk.ui.event.Event>() {
            public void onEvent(org.zkoss.zk.ui.event.Event inEvent) {
                inCarinaButton.click();
            }
        });
    }

    public com.talbero.framework.presentation.ui.CarinaButton getCarinaButton() { return _carinaButton; }

    @Override
    public String getLabel() {
        return _carinaButton != null && _carinaButton.getLabel() != null ? _carinaButton.getLabel() : super.getLabel();
    }

    @Override
    public boolean isDisabled() {
        return _carinaButton != null ? !_carinaButton.isEnabled() : super.isDisabled();
    }

    @Override
    public void setDisabled(boolean inDisabled) {
        super.setDisabled(inDisabled);
        if (_carinaButton != null) {
            _carinaButton.setEnabled(!inDisabled);
        }
    }

    @Override
    public boolean isVisible() {
        return _carinaButton != null ? _carinaButton.isVisible() && super.isVisible() : super.isVisible();
    }

    public boolean isEnabled() { return !isDisabled(); }

    public void setEnabled(boolean a0) { setDisabled(!a0); }

    private com.talbero.framework.presentation.ui.CarinaButton _carinaButton;
}
