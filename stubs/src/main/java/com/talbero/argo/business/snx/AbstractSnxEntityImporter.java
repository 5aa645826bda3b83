// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxEntityImporter: an SNX importer's helpers, which read an element's attributes and set them on an entity's properties.
package com.talbero.argo.business.snx;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.EntityProperties;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Attribute values are text. A value for a property of a non-text type is resolved by the resolver
 * registered for the type (the property resolver providers' register), else converted: numbers, booleans,
 * dates (yyyy-MM-dd'T'HH:mm:ss, yyyy-MM-dd HH:mm:ss or yyyy-MM-dd), atomized enums by key, and entities by
 * their natural key. An element is imported in "replace" mode when its attribute update-mode is "replace".
 */
public class AbstractSnxEntityImporter {

    public static final String UPDATE_MODE = "update-mode";
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    private String _identifier;

    public java.lang.RuntimeException badReference(java.lang.String a0, java.lang.Object a1) {
        return BizFailure.create("SNX " + identified() + "attribute " + a0 + ": no such entity as " + a1);
    }

    public static java.lang.RuntimeException badReference(java.lang.String a0, java.lang.String a1) {
        return BizFailure.create("SNX attribute " + a0 + ": no such entity as " + a1);
    }

    public java.lang.Long getHwGkey() { return null; }

    public boolean getLanePrinters() { return false; }

    public java.lang.Object getLifeCycleState() { return null; }

    /**
     * @return the attribute's text, or the default when it is absent
     */
    public java.lang.String getOptionalAttributeString(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {
        String text = attribute(a0, a1);
        return text != null ? text : a2 == null ? null : a2.toString();
    }

    public java.lang.Object getOptionalAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Class<java.lang.String> a2, java.lang.Object a3) {
        return getOptionalAttributeValue(a0, a1, (Object) a2, a3);
    }

    /**
     * @param a2 the class of the value
     * @return the attribute resolved to that class, or the default when it is absent
     */
    public java.lang.Object getOptionalAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, java.lang.Object a3) {
        String text = attribute(a0, a1);
        return text == null ? a3 : resolve(a1, text, (Class) a2);
    }

    public org.jdom.Element getOptionalChildElement(org.jdom.Element a0, java.lang.String a1) {
        return a0.getChild(a1, a0.getNamespace());
    }

    public java.lang.Long getRequiredAttributeLongValue(org.jdom.Element a0, java.lang.String a1) {
        return (Long) resolve(a1, getRequiredAttributeStringValue(a0, a1), Long.class);
    }

    public static java.lang.String getRequiredAttributeStringValue(org.jdom.Element a0, java.lang.String a1) {
        String text = attribute(a0, a1);
        if (text == null) {
            throw BizFailure.create("SNX element " + a0.getName() + ": required attribute " + a1 + " not found");
        }
        return text;
    }

    /**
     * @param a2 the class of the value
     */
    public static java.lang.Object getRequiredAttributeValue(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {
        return resolve(a1, getRequiredAttributeStringValue(a0, a1), (Class) a2);
    }

    public static java.lang.RuntimeException invalidValue(java.lang.String a0, java.lang.String a1) {
        return BizFailure.create("SNX attribute " + a0 + ": invalid value " + a1);
    }

    /**
     * Dynamic and custom flex fields are kept by the host's flex field definitions, which the stand-in does
     * not hold: there are none to read.
     */
    public void parseCustomDynamicFlexFields(java.lang.Object a0, org.jdom.Element a1) {}

    public void parseElement(org.jdom.Element a0) throws com.talbero.framework.util.BizViolation {}

    /**
     * Names the element being imported (by that attribute) in the failures raised for it.
     */
    public void recordIdentifier(org.jdom.Element a0, java.lang.String a1) {
        _identifier = a0.getName() + " " + attribute(a0, a1);
    }

    public void replace(java.lang.Object a0, java.lang.Object a1) {
        if (a0 instanceof Collection) {
            replaceCollection((Collection) a0, (Collection) a1, false);
        } else if (a0 != null && !a0.equals(a1)) {
            HibernateApi.getInstance().delete(a0);
        }
    }

    /**
     * Deletes the entities of the first collection that the second does not hold, and removes them from it.
     */
    public void replace(java.util.Set a0, java.lang.Object a1) {
        replace((Object) a0, a1);
    }

    public void replace(java.util.Set a0, java.util.Set a1) {
        replace((Object) a0, (Object) a1);
    }

    /**
     * Makes obsolete the entities of the first collection that the second does not hold.
     */
    public void replaceBySoftDelete(java.util.Set a0, java.lang.Object a1) {
        replaceCollection(a0, (Collection) a1, true);
    }

    public java.lang.RuntimeException requiredAttributeNotFound(java.lang.String a0) {
        return BizFailure.create("SNX " + identified() + "required attribute " + a0 + " not found");
    }

    public void setFieldValue(com.talbero.framework.metafields.MetafieldId a0, java.lang.Object a1) {}

    public void setLanePrinters(java.lang.Object a0) {}

    public void setLifeCycleState(com.talbero.framework.business.atoms.LifeCycleStateEnum a0) {}

    public void setOptionalBooleanProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        setTyped(a0, a1, a2, a3, Boolean.class);
    }

    public void setOptionalDateProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        setTyped(a0, a1, a2, a3, Date.class);
    }

    public void setOptionalDoubleProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        setTyped(a0, a1, a2, a3, Double.class);
    }

    public void setOptionalLongProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        setTyped(a0, a1, a2, a3, Long.class);
    }

    /**
     * Sets the attribute, resolved to the property's type, when the element has it.
     */
    public void setOptionalProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        setTyped(a0, a1, a2, a3, propertyType(a2, a3));
    }

    public void setOptionalProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3, java.lang.Class<com.talbero.framework.business.atoms.LifeCycleStateEnum> a4) {
        setTyped(a0, a1, a2, a3, a4);
    }

    public void setOptionalStringProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        setTyped(a0, a1, a2, a3, String.class);
    }

    public void setRequiredStringProperty(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2, com.talbero.framework.metafields.MetafieldId a3) {
        ((Entity) a2).setFieldValue(a3, getRequiredAttributeStringValue(a0, a1));
    }

    public boolean updateModeIsReplace(org.jdom.Element a0) {
        return "replace".equalsIgnoreCase(attribute(a0, UPDATE_MODE));
    }

    private void setTyped(org.jdom.Element inElement, String inAttribute, Object inEntity, MetafieldId inField, Class inType) {
        String text = attribute(inElement, inAttribute);
        if (text != null) {
            ((Entity) inEntity).setFieldValue(inField, resolve(inAttribute, text, inType));
        }
    }

    private String identified() {
        return _identifier == null ? "" : _identifier + ": ";
    }

    private static String attribute(org.jdom.Element inElement, String inAttribute) {
        return inElement.getAttributeValue(inAttribute, inElement.getNamespace()) != null
                ? inElement.getAttributeValue(inAttribute, inElement.getNamespace()) : inElement.getAttributeValue(inAttribute);
    }

    /**
     * @return the type of the entity's property the field names: its setter's parameter, else its field's
     */
    static Class propertyType(Object inEntity, MetafieldId inField) {
        String property = inField.getFieldId();
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        Class type = null;
        for (Method m : inEntity.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1 && (type == null || type == Object.class)) {
                type = m.getParameterTypes()[0];
            }
        }
        for (Class c = inEntity.getClass(); type == null && c != null; c = c.getSuperclass()) {
            try {
                type = c.getDeclaredField(property).getType();
            } catch (NoSuchFieldException e) {
                // declared by a superclass
            }
        }
        return type == null ? String.class : type;
    }

    /**
     * @return the text as a value of the type
     */
    static Object resolve(String inAttribute, String inText, Class inType) {
        if (inType == null || inType == String.class || inType == Object.class) {
            return inText;
        }
        IPropertyResolver resolver = PropertyResolverRegistry.getResolver(inType);
        if (resolver != null) {
            try {
                return resolver.resolve(inAttribute, inText);
            } catch (BizViolation bv) {
                throw BizFailure.wrap(bv);
            }
        }
        if (Date.class.isAssignableFrom(inType)) {
            for (String format : DATE_FORMATS) {
                try {
                    SimpleDateFormat parser = new SimpleDateFormat(format);
                    parser.setLenient(false);
                    return parser.parse(inText);
                } catch (ParseException e) {
                    // the next format
                }
            }
            throw invalidValue(inAttribute, inText);
        }
        if (Entity.class.isAssignableFrom(inType)) {
            Object entity = findByNaturalKey(inType, inText);
            if (entity == null) {
                throw badReference(inAttribute, inText);
            }
            return entity;
        }
        Object value;
        try {
            value = EntityProperties.convert(inText.trim(), inType);
        } catch (NumberFormatException e) {
            throw invalidValue(inAttribute, inText);
        }
        if (value instanceof String && (AtomizedEnum.class.isAssignableFrom(inType) || inType.isPrimitive()
                || Number.class.isAssignableFrom(inType) || inType == Boolean.class)) {
            throw invalidValue(inAttribute, inText);
        }
        return value;
    }

    /**
     * @return the stored entity of the class whose natural key field (or, lacking one, first text "...Id"
     * property) has that value
     */
    private static Object findByNaturalKey(Class inType, String inKey) {
        MetafieldId keyField = null;
        try {
            if (!Modifier.isAbstract(inType.getModifiers())) {
                keyField = ((HibernatingEntity) inType.newInstance()).getNaturalKeyField();
            }
        } catch (ReflectiveOperationException e) {
            // no plain constructor: the key field is found by name below
        }
        for (Class c = inType; keyField == null && c != null && c != HibernatingEntity.class; c = c.getSuperclass()) {
            List<Field> fields = new ArrayList<Field>();
            for (Field f : c.getDeclaredFields()) {
                fields.add(f);
            }
            for (Field f : fields) {
                if (keyField == null && f.getType() == String.class && f.getName().endsWith("Id") && !Modifier.isStatic(f.getModifiers())) {
                    keyField = com.talbero.framework.metafields.MetafieldIdFactory.valueOf(f.getName());
                }
            }
        }
        if (keyField == null) {
            return null;
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(
                QueryUtils.createDomainQuery(inType.getSimpleName()).addDqPredicate(PredicateFactory.eq(keyField, inKey)));
        return found.isEmpty() ? null : found.get(0);
    }

    private static void replaceCollection(Collection inExisting, Collection inKept, boolean inSoftly) {
        if (inExisting == null) {
            return;
        }
        for (Object entity : new ArrayList<Object>(inExisting)) {
            if (inKept != null && inKept.contains(entity)) {
                continue;
            }
            if (inSoftly) {
                EntityProperties.writeProperty(entity, "lifeCycleState", LifeCycleStateEnum.OBSOLETE);
            } else {
                try {
                    inExisting.remove(entity);
                } catch (UnsupportedOperationException e) {
                    // a list that is a copy: the entity is deleted all the same
                }
                HibernateApi.getInstance().delete(entity);
            }
        }
    }

    /**
     * The property resolvers of the loaded modules: every bean that is an AbstractPropertyResolverProvider
     * registers its resolvers once, on first use.
     */
    static final class PropertyResolverRegistry implements com.talbero.argo.util.IPropertyResolverRegistry {

        private static PropertyResolverRegistry _registry;
        private final java.util.Map<Class, IPropertyResolver> _resolvers = new java.util.HashMap<Class, IPropertyResolver>();

        public Object put(Class inType, IPropertyResolver inResolver) {
            return _resolvers.put(inType, inResolver);
        }

        static synchronized IPropertyResolver getResolver(Class inType) {
            if (_registry == null) {
                PropertyResolverRegistry registry = new PropertyResolverRegistry();
                for (String name : Roastery.getBeanFactory().getBeanDefinitionNames()) {
                    Class<?> type;
                    try {
                        type = Roastery.getBeanFactory().getType(name);
                    } catch (RuntimeException e) {
                        // a bean of a part that is not loaded
                        continue;
                    }
                    if (type != null && AbstractPropertyResolverProvider.class.isAssignableFrom(type)) {
                        ((AbstractPropertyResolverProvider) Roastery.getBean(name)).register(registry);
                    }
                }
                _registry = registry;
            }
            for (Class c = inType; c != null; c = c.getSuperclass()) {
                IPropertyResolver resolver = _registry._resolvers.get(c);
                if (resolver != null) {
                    return resolver;
                }
            }
            return null;
        }
    }
}
