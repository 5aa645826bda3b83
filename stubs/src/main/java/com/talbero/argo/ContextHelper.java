// Stand-in for the host platform's context helper: what the thread's transaction knows (user context, message collector) and the scope the user works in (operator, complex, facility, yard keys).
package com.talbero.argo;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.Entity;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The thread's user context and message collector are those of the transaction parameters bound to
 * the thread (see TransactionParms), null when none are bound. The scope keys are the coordinates of
 * the user context's scope: level 1 operator, 2 complex, 3 facility, 4 yard; the scope entities are the
 * stored entities of those keys (null above the user's scope).
 */
public final class ContextHelper {

    private static final String DATA_SOURCE_PARM = "ContextHelper.dataSource";
    private static final String EDI_POSTING_CONTEXT_PARM = "ContextHelper.ediPostingContext";
    private static final ThreadLocal<DataSourceEnum> UNBOUND_DATA_SOURCE = new ThreadLocal<DataSourceEnum>();

    private ContextHelper() {
    }

    public static UserContext getThreadUserContext() {
        return UserContext.getThreadUserContext();
    }

    /**
     * @return the message collector of the thread's transaction, or null outside one
     */
    public static MessageCollector getThreadMessageCollector() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getMessageCollector() : null;
    }

    public static String getThreadUserId() {
        UserContext userContext = getThreadUserContext();
        return userContext == null ? null : userContext.getUserId();
    }

    /**
     * @return the thread user's time zone, the JVM's default outside a transaction
     */
    public static TimeZone getThreadUserTimezone() {
        UserContext userContext = getThreadUserContext();
        return userContext != null && userContext.getTimeZone() != null ? userContext.getTimeZone() : TimeZone.getDefault();
    }

    /**
     * @return the date and time in the thread user's time zone, e.g. "2024-03-01 14:05"
     */
    public static String formatTimestamp(Date inDate) {
        if (inDate == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(getThreadUserTimezone());
        return format.format(inDate);
    }

    public static Serializable getThreadOperatorKey() {
        return getThreadScopeKey(ScopeEnum.OPERATOR);
    }

    public static Serializable getThreadComplexKey() {
        return getThreadScopeKey(ScopeEnum.COMPLEX);
    }

    public static Serializable getThreadFacilityKey() {
        return getThreadScopeKey(ScopeEnum.FACILITY);
    }

    public static Serializable getThreadYardKey() {
        return getThreadScopeKey(ScopeEnum.YARD);
    }

    public static Operator getThreadOperator() {
        return (Operator) getScopeEntity(Operator.class, getThreadOperatorKey());
    }

    public static Complex getThreadComplex() {
        return (Complex) getScopeEntity(Complex.class, getThreadComplexKey());
    }

    public static Facility getThreadFacility() {
        return (Facility) getScopeEntity(Facility.class, getThreadFacilityKey());
    }

    public static Yard getThreadYard() {
        return (Yard) getScopeEntity(Yard.class, getThreadYardKey());
    }

    public static String getThreadFacilityId() {
        Facility facility = getThreadFacility();
        return facility == null ? null : facility.getFcyId();
    }

    /**
     * @return a context of the system user at the scope of that level and primary key (its broader
     * coordinates are those of the scope entity's facility, complex and operator); at the global scope for
     * GLOBAL or a null key
     */
    public static UserContext getSystemUserContextForScope(ScopeEnum inScope, Serializable inScopeKey) {
        UserContext system = UserContextUtils.getSystemUserContext();
        List<Serializable> coords = new ArrayList<Serializable>();
        if (inScopeKey != null && inScope != null && inScope.getScopeLevel() > 0) {
            HibernateApi api = HibernateApi.getInstance();
            Object entity = ScopeEnum.YARD.equals(inScope) ? api.get(Yard.class, inScopeKey)
                    : ScopeEnum.FACILITY.equals(inScope) ? api.get(Facility.class, inScopeKey)
                    : ScopeEnum.COMPLEX.equals(inScope) ? api.get(Complex.class, inScopeKey)
                    : api.get(Operator.class, inScopeKey);
            if (entity == null) {
                throw new IllegalArgumentException("no " + inScope.getKey() + " has the key " + inScopeKey);
            }
            Yard yard = entity instanceof Yard ? (Yard) entity : null;
            Facility facility = entity instanceof Facility ? (Facility) entity : yard != null ? yard.getYrdFacility() : null;
            Complex complex = entity instanceof Complex ? (Complex) entity : facility != null ? facility.getFcyComplex() : null;
            Operator operator = entity instanceof Operator ? (Operator) entity : complex != null ? complex.getCpxOperator() : null;
            Entity[] path = {operator, complex, facility, yard};
            for (int level = 1; level <= inScope.getScopeLevel(); level++) {
                if (path[level - 1] == null) {
                    throw new IllegalStateException(inScope.getKey() + " " + inScopeKey + " lies in no scope of level " + level);
                }
                coords.add(path[level - 1].getPrimaryKey());
            }
        }
        return UserContextUtils.createUserContext(system.getUserKey(), system.getUserId(),
                new ScopeCoordinates(coords.toArray(new Serializable[coords.size()])));
    }

    /**
     * Sets where the changes the thread makes come from: for the transaction bound to the thread, or
     * for the thread while none is bound.
     */
    public static void setThreadDataSource(DataSourceEnum inDataSource) {
        if (TransactionParms.isBound()) {
            TransactionParms.getBoundParms().putApplicationParm(DATA_SOURCE_PARM, inDataSource);
        } else {
            UNBOUND_DATA_SOURCE.set(inDataSource);
        }
    }

    /**
     * @return where the thread's changes come from, null when nobody said
     */
    public static DataSourceEnum getThreadDataSource() {
        if (TransactionParms.isBound()) {
            return (DataSourceEnum) TransactionParms.getBoundParms().getApplicationParm(DATA_SOURCE_PARM);
        }
        return UNBOUND_DATA_SOURCE.get();
    }

    /**
     * @return the EDI posting context of the transaction bound to the thread, null when none is bound or it has none
     */
    public static EdiPostingContext getThreadEdiPostingContext() {
        if (TransactionParms.isBound()) {
            return (EdiPostingContext) TransactionParms.getBoundParms().getApplicationParm(EDI_POSTING_CONTEXT_PARM);
        }
        return null;
    }

    /**
     * @return whether the thread's changes come from a person (no other data source was set, or a local
     * user or gate clerk is)
     */
    public static boolean isUpdateFromHumanUser() {
        DataSourceEnum dataSource = getThreadDataSource();
        return dataSource == null || DataSourceEnum.USER_LCL.equals(dataSource) || DataSourceEnum.GATE_CLERK.equals(dataSource);
    }

    /**
     * @return the complex key of the scope of the request context's user, null above complex scope
     */
    public static Serializable getComplexKey(com.talbero.framework.presentation.context.RequestContext inRequestContext) {
        return getRequestScopeKey(inRequestContext, ScopeEnum.COMPLEX);
    }

    /**
     * @return the facility key of the scope of the request context's user, null above facility scope
     */
    public static Serializable getFacilityKey(com.talbero.framework.presentation.context.RequestContext inRequestContext) {
        return getRequestScopeKey(inRequestContext, ScopeEnum.FACILITY);
    }

    /**
     * @return the yard key of the scope of the request context's user, null above yard scope
     */
    public static Serializable getYardKey(com.talbero.framework.presentation.context.RequestContext inRequestContext) {
        return getRequestScopeKey(inRequestContext, ScopeEnum.YARD);
    }

    private static Serializable getRequestScopeKey(com.talbero.framework.presentation.context.RequestContext inRequestContext, ScopeEnum inScope) {
        UserContext userContext = inRequestContext == null ? null : inRequestContext.getUserContext();
        return userContext == null ? null : getScopeKey(userContext.getScopeCoordinate(), inScope);
    }

    private static Object getScopeEntity(Class inClass, Serializable inKey) {
        return inKey == null ? null : HibernateApi.getInstance().get(inClass, inKey);
    }

    private static Serializable getThreadScopeKey(ScopeEnum inScope) {
        UserContext userContext = getThreadUserContext();
        return userContext == null ? null : getScopeKey(userContext.getScopeCoordinate(), inScope);
    }

    private static Serializable getScopeKey(ScopeCoordinates inCoordinates, ScopeEnum inScope) {
        return inCoordinates == null ? null : inCoordinates.getScopeLevelCoord(inScope.getScopeLevel().intValue());
    }
}
