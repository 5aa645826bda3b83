// Stand-in for the host platform's domain query: an entity name with predicates, fields, aggregates, joins, orderings and a limit, evaluated in memory over the stored entities.
package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.EntityProperties;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query finds the stored entities whose class (or a superclass of it) has the entity name, that
 * meet all its predicates and its filter, sorted by its orderings (then by primary key), at most its
 * maximum number. Scoping and security settings are kept but do not narrow the result: the store holds
 * no scopes. A value query gives one row per entity with the query's fields (entities as their keys);
 * without fullLeftOuterJoin, an entity whose dotted field leads through a missing reference gives no row.
 * With aggregate fields, rows are grouped by the plain fields and the aggregates computed per group.
 */
public class DomainQuery implements DataQuery, Serializable {

    private final String _entityName;
    private final List<PredicateIntf> _predicates = new ArrayList<PredicateIntf>();
    private final MetafieldIdList _fields = new MetafieldIdList();
    private final List<AggregateFunctionType> _aggregateTypes = new ArrayList<AggregateFunctionType>();
    private final MetafieldIdList _aggregateFields = new MetafieldIdList();
    private final List<Ordering> _orderings = new ArrayList<Ordering>();
    private final List<DomainJoin> _joins = new ArrayList<DomainJoin>();
    private PredicateIntf _filter;
    private int _maxResults;
    private boolean _scopingEnabled = true;
    private boolean _fullLeftOuterJoin;
    private boolean _bypassInstanceSecurity;
    private boolean _enforceHorizonScoping;
    private boolean _requireTotalCount = true;
    private boolean _selectForUpdate;

    public DomainQuery(String inEntityName) {
        _entityName = inEntityName;
    }

    public String getEntityName() {
        return _entityName;
    }

    public DomainQuery addDqPredicate(PredicateIntf inPredicate) {
        if (inPredicate != null) {
            _predicates.add(inPredicate);
        }
        return this;
    }

    public DomainQuery addDqField(MetafieldId inFieldId) {
        if (inFieldId != null && !_fields.contains(inFieldId)) {
            _fields.add(inFieldId);
        }
        return this;
    }

    public DomainQuery addDqFields(MetafieldIdList inFieldIds) {
        if (inFieldIds != null) {
            for (MetafieldId fieldId : inFieldIds) {
                addDqField(fieldId);
            }
        }
        return this;
    }

    public DomainQuery addDqAggregateField(AggregateFunctionType inType, MetafieldId inFieldId) {
        _aggregateTypes.add(inType);
        _aggregateFields.add(inFieldId);
        return this;
    }

    public DomainQuery addDqOrdering(Ordering inOrdering) {
        if (inOrdering != null) {
            _orderings.add(inOrdering);
        }
        return this;
    }

    public DomainQuery addDqOrderings(Ordering[] inOrderings) {
        if (inOrderings != null) {
            for (Ordering ordering : inOrderings) {
                addDqOrdering(ordering);
            }
        }
        return this;
    }

    /**
     * Replaces the orderings.
     */
    public DomainQuery setOrderings(Ordering[] inOrderings) {
        _orderings.clear();
        return addDqOrderings(inOrderings);
    }

    public DomainQuery addDqJoin(DomainJoin inJoin) {
        if (inJoin != null) {
            _joins.add(inJoin);
        }
        return this;
    }

    /**
     * An extra predicate (e.g. an obsoletable filter from ObsoletableFilterFactory).
     */
    public DomainQuery setFilter(PredicateIntf inFilter) {
        _filter = inFilter;
        return this;
    }

    /**
     * @param inMaxResults the most entities to find; 0 for no limit
     */
    public DomainQuery setDqMaxResults(int inMaxResults) {
        _maxResults = inMaxResults;
        return this;
    }

    public DomainQuery setMaxResults(int inMaxResults) {
        return setDqMaxResults(inMaxResults);
    }

    public DomainQuery setScopingEnabled(boolean inScopingEnabled) {
        _scopingEnabled = inScopingEnabled;
        return this;
    }

    public DomainQuery setEnforceHorizonScoping(boolean inEnforceHorizonScoping) {
        _enforceHorizonScoping = inEnforceHorizonScoping;
        return this;
    }

    public DomainQuery setBypassInstanceSecurity(boolean inBypassInstanceSecurity) {
        _bypassInstanceSecurity = inBypassInstanceSecurity;
        return this;
    }

    public DomainQuery setFullLeftOuterJoin(boolean inFullLeftOuterJoin) {
        _fullLeftOuterJoin = inFullLeftOuterJoin;
        return this;
    }

    public DomainQuery setRequireTotalCount(boolean inRequireTotalCount) {
        _requireTotalCount = inRequireTotalCount;
        return this;
    }

    public DomainQuery setSelectForUpdate(boolean inSelectForUpdate) {
        _selectForUpdate = inSelectForUpdate;
        return this;
    }

    public MetafieldIdList getDqFields() {
        return new MetafieldIdList(_fields);
    }

    public List<PredicateIntf> getDqPredicates() {
        return Collections.unmodifiableList(_predicates);
    }

    public List<Ordering> getDqOrderings() {
        return Collections.unmodifiableList(_orderings);
    }

    public int getDqMaxResults() {
        return _maxResults;
    }

    public boolean isScopingEnabled() {
        return _scopingEnabled;
    }

    /**
     * @return the entities the query finds, in order
     */
    public List evaluate(HibernateApi inApi) {
        return limit(find(inApi, null));
    }

    /**
     * @return how many entities the query finds (its maximum aside)
     */
    public int evaluateCount(HibernateApi inApi) {
        return find(inApi, null).size();
    }

    /**
     * @return the rows of the query's fields
     */
    public QueryResult evaluateValues(HibernateApi inApi) {
        List found = evaluate(inApi);
        BasePredicate.Context context = new BasePredicate.Context(null, null, joinMap());
        List<ValueHolder> rows = new ArrayList<ValueHolder>();
        if (!_aggregateFields.isEmpty()) {
            rows.addAll(aggregate(found, context));
        } else {
            for (Object entity : found) {
                if (!_fullLeftOuterJoin && !allReferencesPresent(entity, context)) {
                    continue;
                }
                rows.add(row(entity, context));
            }
        }
        return new QueryResultImpl(rows, true);
    }

    /**
     * As a subquery, evaluated for the entity an enclosing query tests.
     */
    List evaluate(HibernateApi inApi, BasePredicate.Context inOuter) {
        return limit(find(inApi, inOuter));
    }

    /**
     * @return the values a subquery selects from what it found: its first field's, else the entities' keys
     */
    List<Object> selectedValues(List inFound, BasePredicate.Context inOuter) {
        BasePredicate.Context context = new BasePredicate.Context(inOuter._outer, inOuter._outerContext, joinMap());
        List<Object> values = new ArrayList<Object>();
        for (Object entity : inFound) {
            Object value = _fields.isEmpty() ? ((Entity) entity).getPrimaryKey() : BasePredicate.read(entity, _fields.get(0), context);
            if (value instanceof Collection) {
                for (Object element : (Collection) value) {
                    values.add(BasePredicate.normalize(element));
                }
            } else if (value != null) {
                values.add(BasePredicate.normalize(value));
            }
        }
        return values;
    }

    private List find(HibernateApi inApi, BasePredicate.Context inOuter) {
        final BasePredicate.Context context = new BasePredicate.Context(inOuter == null ? null : inOuter._outer,
                inOuter == null ? null : inOuter._outerContext, joinMap());
        List<Object> found = new ArrayList<Object>();
        for (Object entity : inApi.findEntitiesByName(_entityName)) {
            if (meetsJoins(entity) && (_filter == null || Junction.test(_filter, entity, context)) && meetsPredicates(entity, context)) {
                found.add(entity);
            }
        }
        Collections.sort(found, new Comparator<Object>() {
            public int compare(Object inA, Object inB) {
                for (Ordering ordering : _orderings) {
                    int order = compareForOrdering(first(BasePredicate.read(inA, ordering.getMetafieldId(), context)),
                            first(BasePredicate.read(inB, ordering.getMetafieldId(), context)), ordering.isAscending());
                    if (order != 0) {
                        return order;
                    }
                }
                Integer byKey = BasePredicate.compare(((Entity) inA).getPrimaryKey(), ((Entity) inB).getPrimaryKey());
                return byKey == null ? 0 : byKey;
            }
        });
        return found;
    }

    private boolean meetsPredicates(Object inEntity, BasePredicate.Context inContext) {
        for (PredicateIntf predicate : _predicates) {
            if (!Junction.test(predicate, inEntity, inContext)) {
                return false;
            }
        }
        return true;
    }

    private boolean meetsJoins(Object inEntity) {
        for (DomainJoin join : _joins) {
            if (join.getJoinType() == JoinType.INNER_JOIN && BasePredicate.isEmpty(EntityProperties.getValue(inEntity, join.getPath()))) {
                return false;
            }
        }
        return true;
    }

    private Map<String, MetafieldId> joinMap() {
        Map<String, MetafieldId> joins = new LinkedHashMap<String, MetafieldId>();
        for (DomainJoin join : _joins) {
            joins.put(join.getAlias(), join.getPath());
        }
        return joins;
    }

    private List limit(List inFound) {
        return _maxResults > 0 && inFound.size() > _maxResults ? new ArrayList<Object>(inFound.subList(0, _maxResults)) : inFound;
    }

    /**
     * Nulls sort after every value going up, and before every value going down.
     */
    private static int compareForOrdering(Object inA, Object inB, boolean inAscending) {
        int order;
        if (inA == null || inB == null) {
            order = inA == inB ? 0 : inA == null ? 1 : -1;
        } else {
            Integer compared = BasePredicate.compare(inA, inB);
            order = compared == null ? 0 : compared;
        }
        return inAscending ? order : -order;
    }

    private static Object first(Object inValue) {
        if (inValue instanceof Collection) {
            Collection values = (Collection) inValue;
            return values.isEmpty() ? null : values.iterator().next();
        }
        return inValue;
    }

    /**
     * @return whether every reference a dotted field of the query leads through is there
     */
    private boolean allReferencesPresent(Object inEntity, BasePredicate.Context inContext) {
        for (MetafieldId fieldId : _fields) {
            MetafieldId reference = fieldId.getMfidExcludeRightMostNode();
            if (reference != null && BasePredicate.isEmpty(BasePredicate.read(inEntity, reference, inContext))) {
                return false;
            }
        }
        return true;
    }

    private ValueObject row(Object inEntity, BasePredicate.Context inContext) {
        if (_fields.isEmpty() && inEntity instanceof HibernatingEntity) {
            return ((HibernatingEntity) inEntity).getValueObject();
        }
        ValueObject row = new ValueObject(_entityName);
        row.setEntityPrimaryKey(((Entity) inEntity).getPrimaryKey());
        for (MetafieldId fieldId : _fields) {
            row.setFieldValue(fieldId, BasePredicate.normalize(first(BasePredicate.read(inEntity, fieldId, inContext))));
        }
        return row;
    }

    private List<ValueObject> aggregate(List inFound, BasePredicate.Context inContext) {
        Map<List<Object>, List<Object>> groups = new LinkedHashMap<List<Object>, List<Object>>();
        for (Object entity : inFound) {
            List<Object> key = new ArrayList<Object>();
            for (MetafieldId fieldId : _fields) {
                key.add(BasePredicate.normalize(first(BasePredicate.read(entity, fieldId, inContext))));
            }
            List<Object> members = groups.get(key);
            if (members == null) {
                members = new ArrayList<Object>();
                groups.put(key, members);
            }
            members.add(entity);
        }
        if (groups.isEmpty() && _fields.isEmpty()) {
            // an aggregate over no rows still gives one row (a null sum, a zero count)
            groups.put(new ArrayList<Object>(), new ArrayList<Object>());
        }
        List<ValueObject> rows = new ArrayList<ValueObject>();
        for (Map.Entry<List<Object>, List<Object>> group : groups.entrySet()) {
            ValueObject row = new ValueObject(_entityName);
            for (int i = 0; i < _fields.size(); i++) {
                row.setFieldValue(_fields.get(i), group.getKey().get(i));
            }
            for (int i = 0; i < _aggregateFields.size(); i++) {
                List<Object> values = new ArrayList<Object>();
                for (Object entity : group.getValue()) {
                    Object value = BasePredicate.normalize(first(BasePredicate.read(entity, _aggregateFields.get(i), inContext)));
                    if (value != null) {
                        values.add(value);
                    }
                }
                row.setFieldValue(_aggregateFields.get(i), aggregate(_aggregateTypes.get(i), values));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * SUM of whole numbers is a Long, else a Double; AVG a Double; COUNT a Long; MIN and MAX a value.
     * Over no values, all but COUNT give null.
     */
    private static Object aggregate(AggregateFunctionType inType, List<Object> inValues) {
        if (inType == AggregateFunctionType.COUNT) {
            return (long) inValues.size();
        }
        if (inValues.isEmpty()) {
            return null;
        }
        switch (inType) {
            case MIN:
            case MAX:
                Object best = inValues.get(0);
                for (Object value : inValues) {
                    Integer order = BasePredicate.compare(value, best);
                    if (order != null && (inType == AggregateFunctionType.MIN ? order < 0 : order > 0)) {
                        best = value;
                    }
                }
                return best;
            default:
                boolean whole = true;
                long longSum = 0;
                double sum = 0;
                for (Object value : inValues) {
                    Number n = (Number) value;
                    whole &= n instanceof Long || n instanceof Integer || n instanceof Short;
                    longSum += n.longValue();
                    sum += n.doubleValue();
                }
                if (inType == AggregateFunctionType.AVG) {
                    return sum / inValues.size();
                }
                return whole ? (Object) longSum : (Object) sum;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("FROM ").append(_entityName);
        if (!_fields.isEmpty()) {
            text.append(" SELECT ").append(_fields);
        }
        for (int i = 0; i < _aggregateFields.size(); i++) {
            text.append(' ').append(_aggregateTypes.get(i)).append('(').append(_aggregateFields.get(i)).append(')');
        }
        for (DomainJoin join : _joins) {
            text.append(' ').append(join);
        }
        if (!_predicates.isEmpty()) {
            text.append(" WHERE ").append(_predicates);
        }
        if (!_orderings.isEmpty()) {
            text.append(" ORDER BY ").append(_orderings);
        }
        if (_maxResults > 0) {
            text.append(" LIMIT ").append(_maxResults);
        }
        return text.toString();
    }
}
