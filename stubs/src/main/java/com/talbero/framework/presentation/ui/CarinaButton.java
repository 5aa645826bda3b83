// Stand-in for the host platform's com.talbero.framework.presentation.ui.CarinaButton: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.ui;

/**
 * A toolkit-neutral button: holds its label, icon, state and listeners; click() fires the listeners when enabled.
 * The toolkit's own button, if any, is its adapter button.
 */
public class CarinaButton {

    public CarinaButton() {
    }

    public CarinaButton(java.lang.String inLabel) {
        _label = inLabel;
    }

    public void addEnterKeyListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) { _enterKeyListeners.add(a0); }

    public void addListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) { _listeners.add(a0); }

    /** Fires the listeners, as a click of the button does, unless it is disabled or inoperable. */
    public void click() {
        if (_enabled && !_inoperable) {
            com.talbero.framework.presentation.ui.event.CarinaUIEvent event = new com.talbero.framework.presentation.ui.event.CarinaUIEvent(this);
            for (com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener listener :
                    new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>(_listeners)) {
                listener.actionPerformed(event);
            }
        }
    }

    /** @return the toolkit's button of this one; made by the thread's adapter factory (see setAdapterFactory) if none yet */
    @SuppressWarnings("unchecked")
    public <T> T getAdapterButton() {
        if (_adapterButton == null && ADAPTER_FACTORY.get() != null) {
            _adapterButton = ADAPTER_FACTORY.get().apply(this);
        }
        return (T) _adapterButton;
    }

    /** The toolkit making this thread's adapter buttons (null: none are made). */
    public static void setAdapterFactory(java.util.function.Function<CarinaButton, Object> inFactory) { ADAPTER_FACTORY.set(inFactory); }

    private static final ThreadLocal<java.util.function.Function<CarinaButton, Object>> ADAPTER_FACTORY =
            new ThreadLocal<java.util.function.Function<CarinaButton, Object>>();

    public java.lang.String getIconId() { return _iconId; }

    public java.lang.String getLabel() { return _label; }

    public java.util.List<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener> getListeners() { return _listeners; }

    public java.lang.String getName() { return _name; }

    public boolean isEnabled() { return _enabled; }

    public boolean isInoperable() { return _inoperable; }

    public boolean isVisible() { return _visible; }

    public void removeAllListeners() { _listeners.clear(); }

    public void removeListener(com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener a0) { _listeners.remove(a0); }

    public void requestFocus() {}

    public void setAdapterButton(java.lang.Object inAdapterButton) { _adapterButton = inAdapterButton; }

    public void setEnabled(boolean a0) { _enabled = a0; }

    public void setIconId(java.lang.Object a0) {
        _iconId = a0 instanceof com.talbero.framework.presentation.view.IconDescriptor ? ((com.talbero.framework.presentation.view.IconDescriptor) a0).getName()
                : a0 == null ? null : a0.toString();
    }

    public void setInoperable(boolean a0) { _inoperable = a0; }

    public void setLabel(java.lang.String a0) { _label = a0; }

    public void setLabelPropertyKey(com.talbero.framework.util.internationalization.PropertyKey a0) {
        _label = com.talbero.framework.presentation.FrameworkPresentationUtils.getTranslation(a0);
    }

    public void setName(java.lang.String a0) { _name = a0; }

    public void setVisible(boolean a0) { _visible = a0; }

    private final java.util.List<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener> _listeners =
            new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>();
    private final java.util.List<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener> _enterKeyListeners =
            new java.util.ArrayList<com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener>();
    private java.lang.Object _adapterButton;
    private java.lang.String _label;
    private java.lang.String _name;
    private java.lang.String _iconId;
    private boolean _enabled = true;
    private boolean _inoperable;
    private boolean _visible = true;
}
