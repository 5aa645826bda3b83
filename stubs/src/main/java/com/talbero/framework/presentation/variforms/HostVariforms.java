// Stand-in for the host platform's variform registry: reads a module's variform (variforms/ID.xml on the class path) into a Form.
package com.talbero.framework.presentation.variforms;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.presentation.util.DisplayMode;
import com.talbero.framework.presentation.variforms.api.FormFieldItem;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import java.io.InputStream;
import java.util.List;

/**
 * A variform file: {@code <variform id="ID"><CREATE><field id="FIELD_ID"/>...</CREATE><QUERY>...</QUERY></variform>};
 * each action's element lists its fields in order.
 */
public class HostVariforms {

    /**
     * A table variform file: {@code <table-variform id="ID" entity="ENTITY" manager="CLASS"><column id="FIELD_ID" visible="false"/>...}
     * (manager: the class of the table's manager, optional; {@code <manager of="ENTITY" class="CLASS"/>}: the manager
     * when the table is opened for rows of that entity; {@code <inspector of="ENTITY" controller="CLASS"/>}: the controller
     * of that entity's inspector, which shows the table as a tab; controller="CLASS" form="FORM_ID" parent="FIELD_ID": the table
     * controller's class, its edit form and a child table's master reference field, optional).
     *
     * @return the table variform of that id, or null when no module ships it
     */
    public static com.talbero.framework.presentation.variforms.api.TableVariform findTable(String inTableId) {
        InputStream in = inTableId == null ? null : HostVariforms.class.getClassLoader().getResourceAsStream("variforms/" + inTableId + ".xml");
        if (in == null) {
            return null;
        }
        try {
            Element root = new SAXBuilder().build(in).getRootElement();
            com.talbero.framework.presentation.variforms.api.TableVariform table =
                    new com.talbero.framework.presentation.variforms.api.TableVariform(inTableId, root.getAttributeValue("entity"));
            table.setController(root.getAttributeValue("controller"), root.getAttributeValue("form"), root.getAttributeValue("parent"));
            for (Element eColumn : (List<Element>) root.getChildren("column")) {
                table.addColumn(MetafieldIdFactory.valueOf(eColumn.getAttributeValue("id")), !"false".equals(eColumn.getAttributeValue("visible")));
            }
            table.setManagerClass(null, root.getAttributeValue("manager"));
            for (Element eManager : (List<Element>) root.getChildren("manager")) {
                table.setManagerClass(eManager.getAttributeValue("of"), eManager.getAttributeValue("class"));
            }
            for (Element eInspector : (List<Element>) root.getChildren("inspector")) {
                table.setInspectorClass(eInspector.getAttributeValue("of"), eInspector.getAttributeValue("controller"));
            }
            return table;
        } catch (Exception e) {
            throw new IllegalStateException("variforms/" + inTableId + ".xml: " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // read already
            }
        }
    }

    /** The field usage attribute of a field the form requires (variform field attribute required="true"). */
    public static final String REQUIRED = "required";

    /** The field usage attribute of a field chosen from a list of several choices (variform field attribute multiple="true"). */
    public static final String MULTIPLE = "multiple";

    /**
     * A form variform file: {@code <variform id="ID" entity="ENTITY" title="TITLE" controller="CLASS" submit="CLASS"><ACTION><field id="FIELD_ID" widget="LOV" required="true" multiple="true"/>...}
     * (controller: the form controller's class; submit: its submit command's class; both optional).
     *
     * @return the form of that id, or null when no module ships it
     */
    public static Form findForm(String inFormId) {
        InputStream in = inFormId == null ? null : HostVariforms.class.getClassLoader().getResourceAsStream("variforms/" + inFormId + ".xml");
        if (in == null) {
            return null;
        }
        try {
            Element root = new SAXBuilder().build(in).getRootElement();
            Form form = new Form();
            form.setId(inFormId);
            form.setTitle(root.getAttributeValue("title"));
            form.setEntityId(com.talbero.framework.metafields.entity.EntityIdFactory.valueOf(root.getAttributeValue("entity")));
            form.setControllerClass(root.getAttributeValue("controller"));
            form.setSubmitCommandClass(root.getAttributeValue("submit"));
            for (Element eAction : (List<Element>) root.getChildren()) {
                FormAction action = new FormAction(eAction.getName());
                for (FormAction known : new FormAction[]{FormAction.CREATE, FormAction.QUERY, FormAction.UPDATE}) {
                    if (known.getName().equals(eAction.getName())) {
                        action = known;
                    }
                }
                for (Element eField : (List<Element>) eAction.getChildren("field")) {
                    FormFieldItem item = new FormFieldItem(MetafieldIdFactory.valueOf(eField.getAttributeValue("id")),
                            Roastery.getMetafieldDictionary(), DisplayMode.EDITABLE);
                    // widget="LOV": the field is chosen from a list of values
                    if ("LOV".equals(eField.getAttributeValue("widget"))) {
                        item.setWidgetType(com.talbero.framework.metafields.GuiWidgetType.LOV);
                    }
                    // required="true": the form is not submitted while the field is empty
                    if ("true".equals(eField.getAttributeValue("required"))) {
                        item.setAttribute(REQUIRED, Boolean.TRUE);
                    }
                    // multiple="true": the field is chosen from a list allowing several choices, its value a list of keys
                    if ("true".equals(eField.getAttributeValue("multiple"))) {
                        item.setAttribute(MULTIPLE, Boolean.TRUE);
                    }
                    form.getFormContent(action).getItems().add(item);
                }
            }
            return form;
        } catch (Exception e) {
            throw new IllegalStateException("variforms/" + inFormId + ".xml: " + e.getMessage(), e);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                // read already
            }
        }
    }
}
