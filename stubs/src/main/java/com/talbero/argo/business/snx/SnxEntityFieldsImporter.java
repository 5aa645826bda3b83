// Stand-in for the host platform's generic SNX import of an entity by its field ids: the element names the entity, its attributes are the entity's fields, and the entity is created through the host's CRUD.
package com.talbero.argo.business.snx;

import com.talbero.argo.ContextHelper;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.EntityProperties;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.CrudRequestHandler;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.UserMessage;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An element {@code <appointment-quota-rule-set arulesetId="R1"/>} creates an entity AppointmentQuotaRuleSet
 * whose field arulesetId is "R1". Attribute values are text, resolved to the field's type as the SNX
 * importers resolve them (numbers, booleans, dates, atomized enums by key, entities by natural key).
 * A child element named after a collection field of the entity holds the entities of that collection:
 * each is imported the same way, with its field that refers to the entity's class set to the entity, and
 * added to the collection. The entity is created through the host's CRUD (hooks and checks run); a
 * violation is reported in the import's messages and the element's children are skipped.
 */
public class SnxEntityFieldsImporter extends AbstractSnxEntityImporter {

    @Override
    public void parseElement(Element inElement) {
        importEntity(inElement, null);
    }

    private HibernatingEntity importEntity(Element inElement, HibernatingEntity inOwner) {
        String entityName = entityName(inElement.getName());
        Class type = CrudRequestHandler.findEntityClass(entityName);
        HibernatingEntity probe;
        try {
            probe = (HibernatingEntity) type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw BizFailure.create("cannot make an entity of " + type.getName() + ": " + e);
        }
        FieldChanges changes = new FieldChanges();
        for (Attribute attribute : (List<Attribute>) inElement.getAttributes()) {
            if (UPDATE_MODE.equals(attribute.getName())) {
                continue;
            }
            MetafieldId field = MetafieldIdFactory.valueOf(attribute.getName());
            changes.setFieldChange(field, resolve(attribute.getName(), attribute.getValue(), propertyType(probe, field)));
        }
        if (inOwner != null) {
            changes.setFieldChange(MetafieldIdFactory.valueOf(ownerField(type, inOwner.getClass())), inOwner);
        }
        BizRequest request = new BizRequest(ContextHelper.getThreadUserContext());
        request.addCrudOperation(new CrudOperation(null, CrudOperation.CREATE, entityName, changes, null));
        BizResponse response = new BizResponse();
        new CrudRequestHandler().processCrud(request, response);
        if (response.hasError()) {
            for (Object message : response.getMessages()) {
                TransactionParms.getBoundParms().getMessageCollector().appendMessage((UserMessage) message);
            }
            return null;
        }
        HibernatingEntity entity = (HibernatingEntity) HibernateApi.getInstance().load(type, response.getCreatedPrimaryKey());
        for (Element eCollection : (List<Element>) inElement.getChildren()) {
            Collection collection = (Collection) EntityProperties.readProperty(entity, eCollection.getName());
            if (collection == null) {
                collection = new HashSet();
                EntityProperties.writeProperty(entity, eCollection.getName(), collection);
            }
            for (Element eMember : (List<Element>) eCollection.getChildren()) {
                HibernatingEntity member = importEntity(eMember, entity);
                if (member != null) {
                    collection.add(member);
                }
            }
        }
        return entity;
    }

    /**
     * @return "AppointmentQuotaRuleSet" for "appointment-quota-rule-set"
     */
    private static String entityName(String inElementName) {
        StringBuilder name = new StringBuilder();
        for (String part : inElementName.split("-")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return name.toString();
    }

    /**
     * @return the name of the field of the class (or its superclasses) that refers to an owner of that class
     */
    private static String ownerField(Class inType, Class inOwnerType) {
        for (Class c = inType; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType() != Object.class && field.getType().isAssignableFrom(inOwnerType)) {
                    return field.getName();
                }
            }
        }
        throw BizFailure.create(inType.getSimpleName() + " has no field referring to a " + inOwnerType.getSimpleName());
    }
}
