// Stand-in for the host platform's predicate factory: makes the predicates of domain queries (field comparisons, junctions, negation, subqueries, joins).
package com.talbero.framework.portal.query;

import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;

import java.io.Serializable;
import java.util.Collection;

public class PredicateFactoryBase {

    protected PredicateFactoryBase() {
    }

    /**
     * With a null value, the field is null.
     */
    public static PredicateIntf eq(MetafieldId inFieldId, Object inValue) {
        if (inValue instanceof OuterQueryMetafieldId) {
            // a field of the entity the enclosing query tests
            return eqProperty(inFieldId, (MetafieldId) inValue);
        }
        return inValue == null ? isNull(inFieldId)
                : new FieldPredicate(inFieldId, FieldPredicate.Verb.EQ, inValue, null);
    }

    /**
     * With a null value, the field is not null; else, as in SQL, a null field is not "not equal".
     */
    public static PredicateIntf ne(MetafieldId inFieldId, Object inValue) {
        return inValue == null ? isNotNull(inFieldId)
                : new FieldPredicate(inFieldId, FieldPredicate.Verb.NE, inValue, null);
    }

    public static PredicateIntf lt(MetafieldId inFieldId, Object inValue) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.LT, inValue, null);
    }

    public static PredicateIntf le(MetafieldId inFieldId, Object inValue) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.LE, inValue, null);
    }

    public static PredicateIntf gt(MetafieldId inFieldId, Object inValue) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.GT, inValue, null);
    }

    public static PredicateIntf ge(MetafieldId inFieldId, Object inValue) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.GE, inValue, null);
    }

    /**
     * Both ends included.
     */
    public static PredicateIntf between(MetafieldId inFieldId, Object inLow, Object inHigh) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.BETWEEN, inLow, inHigh);
    }

    /**
     * SQL LIKE: '%' any run of characters, '_' any one character; case counts.
     */
    public static PredicateIntf like(MetafieldId inFieldId, String inPattern) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.LIKE, inPattern, null);
    }

    public static PredicateIntf in(MetafieldId inFieldId, Object... inValues) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.IN, inValues, null);
    }

    public static PredicateIntf in(MetafieldId inFieldId, Collection inValues) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.IN, inValues, null);
    }

    public static PredicateIntf isNull(MetafieldId inFieldId) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.NULL, null, null);
    }

    public static PredicateIntf isNotNull(MetafieldId inFieldId) {
        return new FieldPredicate(inFieldId, FieldPredicate.Verb.NOT_NULL, null, null);
    }

    public static PredicateIntf not(PredicateIntf inPredicate) {
        return new NotPredicate(inPredicate);
    }

    public static Disjunction disjunction() {
        return new Disjunction();
    }

    public static Conjunction conjunction() {
        return new Conjunction();
    }

    /**
     * The two fields are equal; the second may be an {@link OuterQueryMetafieldId}, a field of the entity
     * the enclosing query tests.
     */
    public static PredicateIntf eqProperty(MetafieldId inFieldId, MetafieldId inOtherFieldId) {
        return new PropertyPredicate(inFieldId, inOtherFieldId);
    }

    /**
     * The entity has this primary key.
     */
    public static PredicateIntf pkEq(Serializable inPrimaryKey) {
        return new PrimaryKeyPredicate(inPrimaryKey);
    }

    /**
     * The entity has this primary key (a key held as a plain object).
     */
    public static PredicateIntf pkEq(Object inPrimaryKey) {
        return new PrimaryKeyPredicate((Serializable) inPrimaryKey);
    }

    /**
     * The field's value is among the values the subquery selects (its first field, else its entities' keys).
     */
    public static PredicateIntf subQueryIn(DomainQuery inSubQuery, MetafieldId inFieldId) {
        return new SubQueryPredicate(inSubQuery, inFieldId, SubQueryPredicate.Kind.IN, 0);
    }

    /**
     * The field has a value that is not among the values the subquery selects.
     */
    public static PredicateIntf subQueryNotIn(DomainQuery inSubQuery, MetafieldId inFieldId) {
        return new SubQueryPredicate(inSubQuery, inFieldId, SubQueryPredicate.Kind.NOT_IN, 0);
    }

    /**
     * The subquery finds something.
     */
    public static PredicateIntf subQueryExists(DomainQuery inSubQuery) {
        return new SubQueryPredicate(inSubQuery, null, SubQueryPredicate.Kind.EXISTS, 0);
    }

    /**
     * The subquery finds more than inCount entities.
     */
    public static PredicateIntf subQueryCountGt(DomainQuery inSubQuery, long inCount) {
        return new SubQueryPredicate(inSubQuery, null, SubQueryPredicate.Kind.COUNT_GT, inCount);
    }

    /**
     * @return a join of the reference path under the alias, for {@link DomainQuery#addDqJoin}
     */
    public static DomainJoin createJoin(JoinType inJoinType, MetafieldId inPath, String inAlias) {
        return new DomainJoin(inJoinType, inPath, inAlias);
    }

    /**
     * A condition written as an HQL fragment over the entity "e", with positional parameters.
     */
    public static PredicateIntf hql(String inHql, Object[] inParams) {
        return new HqlPredicate(inHql, inParams);
    }

    /**
     * A field compared with a value by a verb (EQ, NE, LT, LE, GT, GE, IN, NULL).
     */
    public static PredicateIntf createPredicate(UserContext inUserContext, MetafieldId inFieldId, PredicateVerbEnum inVerb, Object inValue) {
        if (PredicateVerbEnum.EQ.equals(inVerb)) {
            return eq(inFieldId, inValue);
        } else if (PredicateVerbEnum.NE.equals(inVerb)) {
            return ne(inFieldId, inValue);
        } else if (PredicateVerbEnum.LT.equals(inVerb)) {
            return lt(inFieldId, inValue);
        } else if (PredicateVerbEnum.LE.equals(inVerb)) {
            return le(inFieldId, inValue);
        } else if (PredicateVerbEnum.GT.equals(inVerb)) {
            return gt(inFieldId, inValue);
        } else if (PredicateVerbEnum.GE.equals(inVerb)) {
            return ge(inFieldId, inValue);
        } else if (PredicateVerbEnum.IN.equals(inVerb)) {
            return inValue instanceof Collection ? in(inFieldId, (Collection) inValue) : in(inFieldId, (Object[]) inValue);
        } else if (PredicateVerbEnum.NULL.equals(inVerb)) {
            return isNull(inFieldId);
        }
        throw new IllegalArgumentException("No field predicate for verb " + inVerb);
    }
}
