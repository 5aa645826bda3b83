// Stand-in for the host platform's com.talbero.argo.business.snx.AbstractSnxXmlExporter: an SNX exporter, one element per row of its scalar query, then the elements of the entities its child exporters name.
package com.talbero.argo.business.snx;

import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.AtomizedEnum;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A subclass names its rows (createScalarQuery) and makes one entity's element from the current row
 * (createOneEntityElement, reading the row through getProperty). The elements of the entities the rows
 * refer to, named by the child exporters of an IEntityChainXmlExporterAware exporter, come first, so an
 * import finds them before the rows that name them. Dates are written as yyyy-MM-dd'T'HH:mm:ss, atomized
 * enums by key, entities by their human-readable key.
 */
public class AbstractSnxXmlExporter implements IEntityXmlExporter {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private final java.util.Map _translations;
    private final org.jdom.Namespace _namespace;
    private Serializable[] _primaryKeys;
    private com.talbero.framework.util.ValueHolder _row;

    public AbstractSnxXmlExporter(java.lang.Object a0, java.lang.Object a1) {
        this((java.util.Map) a0, (org.jdom.Namespace) a1);
    }

    public AbstractSnxXmlExporter(java.util.Map a0, org.jdom.Namespace a1) {
        _translations = a0;
        _namespace = a1;
    }

    public org.jdom.Element createElement(java.lang.String a0) {
        return _namespace == null ? new org.jdom.Element(a0) : new org.jdom.Element(a0, _namespace);
    }

    protected org.jdom.Element createOneEntityElement() { return null; }

    protected com.talbero.framework.portal.query.DomainQuery createScalarQuery() { return null; }

    public org.jdom.Element exportTrkcLines(java.lang.Object a0) { return null; }

    public java.lang.Object getHwId() { return null; }

    public java.lang.Object getLaneDescription() { return null; }

    public java.lang.String getLaneId() { return null; }

    public java.lang.Object getLaneLifeCycleState() { return null; }

    public java.lang.Object getLanePedestalId() { return null; }

    public java.util.Set getLanePrinters() { return null; }

    public java.lang.Object getLaneStatus() { return null; }

    protected com.talbero.framework.metafields.MetafieldId getLifeCycleStateField() { return null; }

    /**
     * @return the current row's value of the field (a reference as its key)
     */
    public java.io.Serializable getProperty(com.talbero.framework.metafields.MetafieldId a0) {
        return _row == null ? null : (Serializable) _row.getFieldValue(a0);
    }

    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Long a2) {
        setAttribute(a0, a1, (Object) a2);
    }

    /**
     * Writes the value as text; a null value writes nothing.
     */
    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {
        String text = text(a2);
        if (text != null) {
            a0.setAttribute(a1, text);
        }
    }

    public void setAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {
        setAttribute(a0, a1, (Object) a2);
    }

    public void setAttributeFromField(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) {
        setAttribute(a0, a1, (Object) getProperty(a2));
    }

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.io.Serializable a2) {
        setOptionalAttribute(a0, a1, (Object) a2);
    }

    /**
     * Writes the value as text when there is one (not null, not empty).
     */
    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.Object a2) {
        String text = text(a2);
        if (text != null && text.length() > 0) {
            a0.setAttribute(a1, text);
        }
    }

    public void setOptionalAttribute(org.jdom.Element a0, java.lang.String a1, java.lang.String a2) {
        setOptionalAttribute(a0, a1, (Object) a2);
    }

    public void setOptionalAttributeFromField(org.jdom.Element a0, java.lang.String a1, com.talbero.framework.metafields.MetafieldId a2) {
        setOptionalAttribute(a0, a1, (Object) getProperty(a2));
    }

    /**
     * Limits the export to the entities of those keys; null exports all.
     */
    public void setPrimaryKeys(Serializable[] inPrimaryKeys) {
        _primaryKeys = inPrimaryKeys;
    }

    /**
     * @return the elements of the exported entities, those of the entities they refer to first
     */
    public Iterator<org.jdom.Element> getElementIterator() {
        List<org.jdom.Element> elements = new ArrayList<org.jdom.Element>();
        DomainQuery dq = createScalarQuery();
        if (dq == null) {
            return elements.iterator();
        }
        if (_primaryKeys != null) {
            List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            if (found.isEmpty() || _primaryKeys.length == 0) {
                return elements.iterator();
            }
            dq.addDqPredicate(PredicateFactory.in(((HibernatingEntity) found.get(0)).getPrimaryKeyField(), _primaryKeys));
        }
        if (this instanceof IEntityChainXmlExporterAware) {
            Serializable[] parentKeys = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(dq);
            for (IChildEntityXmlExporter child : ((IEntityChainXmlExporterAware) this).getChildExporters()) {
                elements.addAll(exportChildren((AbstractFastXmlExporter.AbstractChildEntityExporter) child, parentKeys));
            }
        }
        QueryResult rows = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        for (int row = rows.getFirstResult(); row <= rows.getLastResult(); row++) {
            _row = rows.getValueHolder(row);
            try {
                org.jdom.Element element = createOneEntityElement();
                if (element != null) {
                    elements.add(element);
                }
            } finally {
                _row = null;
            }
        }
        return elements.iterator();
    }

    /**
     * @return the elements of the entities the child exporter's query names for the parents
     */
    private static List<org.jdom.Element> exportChildren(AbstractFastXmlExporter.AbstractChildEntityExporter inChild, Serializable[] inParentKeys) {
        List<org.jdom.Element> elements = new ArrayList<org.jdom.Element>();
        if (inParentKeys.length == 0) {
            return elements;
        }
        DomainQuery dq = inChild.getDq(inParentKeys);
        Set<Serializable> keys = new LinkedHashSet<Serializable>();
        QueryResult rows = HibernateApi.getInstance().findValuesByDomainQuery(dq);
        for (int row = rows.getFirstResult(); row <= rows.getLastResult(); row++) {
            Object value = rows.getValue(row, 0);
            Collection values = value instanceof Collection ? (Collection) value : Arrays.asList(value);
            for (Object v : values) {
                Object key = v instanceof Entity ? ((Entity) v).getPrimaryKey() : v;
                if (key instanceof Serializable) {
                    keys.add((Serializable) key);
                }
            }
        }
        if (!keys.isEmpty()) {
            IEntityXmlExporter exporter = SnxUtil.getSnxExporterForEntity(inChild.getEntityName());
            exporter.setPrimaryKeys(keys.toArray(new Serializable[keys.size()]));
            for (Iterator<org.jdom.Element> it = exporter.getElementIterator(); it.hasNext(); ) {
                elements.add(it.next());
            }
        }
        return elements;
    }

    private static String text(Object inValue) {
        if (inValue == null) {
            return null;
        }
        if (inValue instanceof AtomizedEnum) {
            return ((AtomizedEnum) inValue).getKey();
        }
        if (inValue instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) inValue);
        }
        if (inValue instanceof HibernatingEntity) {
            return ((HibernatingEntity) inValue).getHumanReadableKey();
        }
        return inValue.toString();
    }
}
