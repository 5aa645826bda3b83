// Stand-in for the host platform's ZK widget factory: makes the ZK component of each toolkit-neutral widget and button of a ZK form.
package com.talbero.framework.zk.view;

import com.talbero.framework.metafields.GuiWidgetType;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovValue;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.CarinaWidget;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.util.DisplayMode;

import java.util.Collection;
import java.util.function.Function;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Checkbox;
import org.zkoss.zul.Comboitem;
import org.zkoss.zul.Label;
import org.zkoss.zul.Textbox;

/**
 * While installed on a thread, a button's adapter button is a ZButton that clicks it, and a widget's native
 * component is a ZK component by its field usage (view only: a ZViewField; LOV: a ZPopupLov of the LOV's values;
 * check box: a ZCheckbox; else a ZTextbox, each an adapter widget) that shows the widget's value and sets it on a change.
 */
public final class ZkWidgetAdapters {

    private ZkWidgetAdapters() {
    }

    /** The component attribute holding the widget whose component it is. */
    public static final String WIDGET = "carinaWidget";

    /** The component attribute holding the id of the field a widget's component enters. */
    public static final String FIELD_ID = "fieldId";

    public static void install() {
        CarinaButton.setAdapterFactory(BUTTONS);
        CarinaWidget.setNativeFactory(WIDGETS);
    }

    public static void uninstall() {
        CarinaButton.setAdapterFactory(null);
        CarinaWidget.setNativeFactory(null);
    }

    private static final Function<CarinaButton, Object> BUTTONS = new Function<CarinaButton, Object>() {
        public Object apply(CarinaButton inButton) {
            return new ZButton(inButton);
        }
    };

    private static final Function<CarinaWidget, Object> WIDGETS = new Function<CarinaWidget, Object>() {
        public Object apply(final CarinaWidget inWidget) {
            FieldUsage usage = inWidget.getFieldUsage();
            Object custom = customWidget(usage);
            if (custom instanceof ValueWidget && custom instanceof Component) {
                // the field's own widget (a button opening a form on the value, a table of value holders): the form
                // widget's value is given to it
                final ValueWidget own = (ValueWidget) custom;
                ((Component) custom).setAttribute(FIELD_ID, usage.getMetafieldId() == null ? null : usage.getMetafieldId().getFieldId());
                inWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                    protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                        own.setValue(inWidget.getValue());
                    }
                });
                if (usage.getMetafieldId() != null && inWidget.getWidgetLabel() == null) {
                    inWidget.setWidgetLabel(new ZComponentLabel(usage.getMetafieldId().getFieldId() + ":"));
                }
                return custom;
            }
            final Component component;
            if (usage != null && DisplayMode.VIEW_ONLY.equals(usage.getDisplayMode())) {
                component = new ZViewField();
            } else if (usage != null && GuiWidgetType.LOV.equals(usage.getWidgetType())) {
                component = new ZPopupLov();
            } else if (usage != null && GuiWidgetType.CHECKBOX.equals(usage.getWidgetType())) {
                component = new ZCheckbox();
            } else {
                component = new ZTextbox();
            }
            if (usage != null && usage.getMetafieldId() != null) {
                // the field the component enters (an id could repeat between panels)
                component.setAttribute(FIELD_ID, usage.getMetafieldId().getFieldId());
            }
            component.setAttribute(WIDGET, inWidget);
            holdKey(inWidget);
            show(inWidget, component);
            inWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
                protected void safeValueChanged(CarinaFormValueEvent inEvent) {
                    holdKey(inWidget);
                    show(inWidget, component);
                }
            });
            component.addEventListener(component instanceof Checkbox ? Events.ON_CHECK : Events.ON_CHANGE, new EventListener<Event>() {
                public void onEvent(Event inEvent) {
                    inWidget.setValue(entered(component));
                }
            });
            if (usage != null && usage.getMetafieldId() != null && inWidget.getWidgetLabel() == null) {
                String text = inWidget.getWidgetLabelText() != null ? inWidget.getWidgetLabelText() : usage.getMetafieldId().getFieldId();
                inWidget.setWidgetLabel(new ZComponentLabel(text + ":"));
            }
            return component;
        }
    };

    /**
     * @return the widget made by the field's own widget factory (field usage attribute "widgetFactory", the factory or
     * its class), or null
     */
    private static Object customWidget(FieldUsage inUsage) {
        Object factory = inUsage == null ? null : inUsage.getAttribute(WIDGET_FACTORY);
        if (factory == null) {
            return null;
        }
        try {
            if (!(factory instanceof com.talbero.framework.presentation.ui.ICustomAdapterWidgetFactory)) {
                factory = Class.forName(factory.toString()).newInstance();
            }
            return ((com.talbero.framework.presentation.ui.ICustomAdapterWidgetFactory) factory).createCustomAdapterWidget(inUsage);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("widget factory " + factory + ": " + e, e);
        }
    }

    /** A field's own widget that holds the field's value. */
    public interface ValueWidget {
        Object getValue();

        void setValue(Object inValue);
    }

    /** The field usage attribute naming the class of the field's own widget factory. */
    public static final String WIDGET_FACTORY = "widgetFactory";

    /** A stored entity given as a field's value (a reference) is held as its key, as the field's lookup gives it. */
    private static void holdKey(CarinaWidget inWidget) {
        if (inWidget.getValue() instanceof com.talbero.framework.persistence.Entity) {
            inWidget.setValue(((com.talbero.framework.persistence.Entity) inWidget.getValue()).getPrimaryKey(), false);
        }
    }

    /** Shows the widget's value (and a LOV's values) in its component. */
    static void show(CarinaWidget inWidget, Component inComponent) {
        Object value = inWidget.getValue();
        String text = value == null ? "" : value instanceof com.talbero.framework.util.AtomizedEnum
                ? ((com.talbero.framework.util.AtomizedEnum) value).getKey() : value.toString();
        if (inComponent instanceof ZPopupLov) {
            ZPopupLov lov = (ZPopupLov) inComponent;
            lov.getItems().clear();
            Lov values = inWidget instanceof ICarinaLovWidget ? ((ICarinaLovWidget) inWidget).getLov() : null;
            Collection entries = values == null ? null : values.getCollection(PresentationContextUtils.getRequestContext(), null);
            if (entries != null) {
                for (Object entry : entries) {
                    LovValue lovValue = (LovValue) entry;
                    Comboitem item = lov.appendItem(lovValue.getLabel(PresentationContextUtils.getRequestContext()));
                    item.setValue(lovValue.getValue());
                    if (lovValue.getValue() != null && lovValue.getValue().equals(text)) {
                        lov.setSelectedItem(item);
                    }
                }
            }
            lov.setValue(lov.getSelectedItem() == null ? text : lov.getSelectedItem().getLabel());
        } else if (inComponent instanceof Checkbox) {
            ((Checkbox) inComponent).setChecked(Boolean.TRUE.equals(value));
        } else if (inComponent instanceof Label) {
            ((Label) inComponent).setValue(text);
        } else if (inComponent instanceof Textbox) {
            ((Textbox) inComponent).setValue(text);
        }
        if (inComponent instanceof org.zkoss.zk.ui.HtmlBasedComponent) {
            inComponent.setVisible(inWidget.isVisible());
        }
    }

    /** @return the value entered in the component (a LOV's: its selected item's value) */
    static Object entered(Component inComponent) {
        if (inComponent instanceof ZPopupLov) {
            ZPopupLov lov = (ZPopupLov) inComponent;
            return lov.getSelectedItem() == null ? lov.getValue() : lov.getSelectedItem().getValue();
        } else if (inComponent instanceof Checkbox) {
            return ((Checkbox) inComponent).isChecked();
        } else if (inComponent instanceof Textbox) {
            String text = ((Textbox) inComponent).getValue();
            return text == null || text.isEmpty() ? null : text;
        }
        return null;
    }
}
