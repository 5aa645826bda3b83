/*
 * Builds a form section that shows one default widget per field in a fixed field list, laid out in
 * two columns inside a titled border above a buttons pane that holds only a filler.
 * createComponent fills the field-to-widget map, and every method that walks the fields reads that
 * map, so createComponent must run first. Values travel as a ValueObject keyed by field id:
 * internalGetValue reads every widget into one and internalSetValue pushes one back out.
 * _isAllEmpty starts true and turns false once any non-null value is read or set; no method here
 * sets it back to true.
 */
package com.talbero.road.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractLineItemFormWidget;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.TwoColumnLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.LayoutHints;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCFiller;
import com.ulcjava.base.application.enabler.ULCHasChangedEnabler;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implementation for the TransActionField Form Widget
 */

public final class TranFormWidget extends AbstractLineItemFormWidget {

  /**
   * Only stores the field list and title key; no widgets exist until createComponent runs.
   */
  public TranFormWidget(final FieldUsage inFieldUsage,
                        final MetafieldIdList inFields,
                        PropertyKey inTitlePropertyKey) {
    super(inFieldUsage);
    _fields = inFields;
    _titlePropertyKey = inTitlePropertyKey;

  }
  public LayoutHints getLayoutHints()
  {
    return new LayoutHints(true, true);
   }

  /**
   * This methods creates the parent or the master component of which this component can be a child of.
   *
   * @return ULCComponent of type ULCBoxPane
   */
  protected ULCComponent createComponent() {
    // Widgets must exist before createEntryPane, because the layout strategy builds its component
    // from the _widgets map.
    createSubComponents();
    ULCBoxPane pane = new ULCBoxPane(1, 2);
    pane.add(ULCBoxPane.BOX_EXPAND_TOP, createEntryPane());
    return pane;
  }

  /**
   * Create sub component
   */
  protected void createSubComponents() {
    // A LinkedHashMap keeps insertion order, so the two-column layout shows the fields in the same
    // order as _fields.
    _widgets = new LinkedHashMap();

      for(Iterator iterator = _fields.iterator(); iterator.hasNext();)
      {
          MetafieldId metafieldId = (MetafieldId) iterator.next();
          _widgets.put(metafieldId, ViewHelper.createDefaultWidget(metafieldId));
          }
    // Runs after the loop so that every field already has a widget to disable.
    disableWidgetsIfViewOnly();
}

  public void clearWidgetValues()
  {
    // Before createComponent or after dispose there are no widgets, so nothing is cleared;
    // _isAllEmpty is left as it was either way.
    if(_widgets != null)
    {
      for (Iterator iterator = _fields.iterator(); iterator.hasNext();)
      {
        MetafieldId metafieldId = (MetafieldId) iterator.next();
        IFormWidget wdgt = (IFormWidget) _widgets.get(metafieldId);
        wdgt.setValue(null);         }
     }
   }

   private ULCComponent createEntryPane()
   {
    ILayoutStrategy layout = createLayout();
    // The layout receives the whole map, so the entry pane contains every field's widget.
    ULCComponent dataEntryComponent = layout.layout(_widgets);
    ULCBoxPane outerPane = new ULCBoxPane(1, 2);
    outerPane.add(ULCBoxPane.BOX_LEFT_TOP, dataEntryComponent);
    outerPane.add(ULCBoxPane.BOX_EXPAND_TOP, createButtonsPane());
    // The border title comes from translating _titlePropertyKey at build time.
    return ViewHelper.createTitledBorderPane(outerPane, ViewHelper.getTranslation(_titlePropertyKey));
   }
  protected ILayoutStrategy createLayout()
  {
    return new TwoColumnLayoutStrategy();
  }

  /**
   * Creates the buttons panel, which holds only a filler.
   *
   * @return container for buttons
   */
  private ULCContainer createButtonsPane() {
    // The filler takes the expanding slot, so the pane only takes up space.
    ULCBoxPane pane = new ULCBoxPane(4, 1);
    pane.add(ULCBoxPane.BOX_EXPAND_TOP, new ULCFiller());
    return pane;
  }

  /** Worker method to suggest whether or not widget state is all empty State is all empty only until any field is non
 * null, including thoseFields not containing explicitly set values.
 * @return { true | false }
 */
  public boolean isAllEmpty()
  {
      // Example: after internalSetValue gets a ValueObject in which one field is non-null, this
      // returns false, and it stays false even after clearWidgetValues sets every widget to null.
      return _isAllEmpty;
  }

  /**
   * @return A ValueObject holding the values from the field widgets.
   */

protected Object internalGetValue() {

    ValueObject vao = new ValueObject("");
    // Every field gets an entry in the result, including fields whose widget holds null.
    for(Iterator iterator = _fields.iterator(); iterator.hasNext();)
    {
        MetafieldId metafieldId = (MetafieldId) iterator.next();
        IFormWidget wdgt = (IFormWidget) _widgets.get(metafieldId);
        Object widgetValue = wdgt.getValue();
        vao.setFieldValue(metafieldId, widgetValue);
        // A null widget value leaves the flag alone, so one non-null field is enough to mark the
        // widget as not empty.
        if (widgetValue != null) {
            _isAllEmpty = false;
        }
      }

      return vao;
     }
    protected void internalSetValue(Object inValue) {
        ValueObject vao = null;
        // Any input that is not a ValueObject, null included, is treated as having no values, so
        // every widget below is set to null.
        if(inValue instanceof ValueObject)
        {
            vao = (ValueObject)inValue;
        }
        for(Iterator iterator = _fields.iterator(); iterator.hasNext();)
        {
            MetafieldId metafieldId = (MetafieldId) iterator.next();
            IFormWidget wdgt = (IFormWidget) _widgets.get(metafieldId);
            Object fldval = null;
            if(vao != null) {
               fldval = vao.getFieldValue(metafieldId);
               if(fldval != null) {
                   _isAllEmpty = false;
               }
            }
            // Fields missing from the ValueObject are written as null, which clears any earlier
            // value in that widget.
            wdgt.setValue(fldval);
       }
     }

  protected void addListenerSupportIfNeeded() {
  }

  protected void removeListenerSupportIfNeeded() {
  }

    public void accept(final IFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }

    public Class[] getSupportedValueClasses() {
        return new Class[] {ValueHolder.class};
    }

    public void attachHasChangedSource(final ULCHasChangedEnabler inHasChangedEnabler) {
    }

    @Override
    public void dispose() {
        // The null check covers dispose being called before createComponent or a second time.
        if (_widgets != null) {
            for (Object widget : _widgets.values()) {
                ((IFormWidget) widget).dispose();
            }
        }
        _widgets = null;
        // The child widgets are disposed before the superclass disposes its own resources.
        super.dispose();
    }

    private void disableWidgetsIfViewOnly()
  {
    // Only VIEW_ONLY disables the widgets; in any other mode they keep the enabled state they were
    // created with.
    if (getFieldUsage().getDisplayMode() == DisplayMode.VIEW_ONLY)
    {
      MetafieldIdList list = _fields;
      for (Iterator itr = list.iterator(); itr.hasNext();)
      {
        MetafieldId fieldId = (MetafieldId) itr.next();
        IFormWidget widget = (IFormWidget) _widgets.get(fieldId);
        widget.setEnabled(false);
      }
    }
  }
    // - P R I V A T E
  private Map _widgets;
  private MetafieldIdList _fields;
  private PropertyKey _titlePropertyKey;
  private boolean _isAllEmpty = true;

}
