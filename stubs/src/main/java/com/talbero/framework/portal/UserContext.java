// Stand-in for the host platform's user context: who is working and in which scope.
package com.talbero.framework.portal;

import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.scope.ScopeCoordinates;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The user (primary key and id) and the scope coordinates of the scope the user works in, with the
 * user's time zone and locale (the JVM defaults unless set).
 */
public class UserContext implements Serializable {

    private final Serializable _userKey;
    private final String _userId;
    private final ScopeCoordinates _scopeCoordinate;
    private TimeZone _timeZone = TimeZone.getDefault();
    private Locale _userLocale = Locale.getDefault();
    private String _securitySessionId;
    private Long _broadestAllowedScope;

    public UserContext(Serializable inUserKey, String inUserId, ScopeCoordinates inScopeCoordinate) {
        _userKey = inUserKey;
        _userId = inUserId;
        _scopeCoordinate = inScopeCoordinate != null ? inScopeCoordinate : new ScopeCoordinates(new Serializable[0]);
    }

    /**
     * @return the user context of the transaction bound to the thread, or null outside one
     */
    public static UserContext getThreadUserContext() {
        return TransactionParms.isBound() ? TransactionParms.getBoundParms().getUserContext() : null;
    }

    public Serializable getUserKey() {
        return _userKey;
    }

    public Serializable getUserGkey() {
        return _userKey;
    }

    public String getUserId() {
        return _userId;
    }

    public ScopeCoordinates getScopeCoordinate() {
        return _scopeCoordinate;
    }

    public TimeZone getTimeZone() {
        return _timeZone;
    }

    public void setTimeZone(TimeZone inTimeZone) {
        _timeZone = inTimeZone;
    }

    public Locale getUserLocale() {
        return _userLocale;
    }

    public String getSecuritySessionId() {
        return _securitySessionId;
    }

    public void setSecuritySessionId(String inSecuritySessionId) {
        _securitySessionId = inSecuritySessionId;
    }

    /**
     * @return the broadest scope level the user may switch to, or null
     */
    public Long getBroadestAllowedScope() {
        return _broadestAllowedScope;
    }

    public void setBroadestAllowedScope(Long inBroadestAllowedScope) {
        _broadestAllowedScope = inBroadestAllowedScope;
    }

    @Override
    public String toString() {
        return "UserContext[" + _userId + "@" + _scopeCoordinate + "]";
    }
}
