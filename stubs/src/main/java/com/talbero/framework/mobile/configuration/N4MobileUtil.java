// Stand-in for the host platform's com.talbero.framework.mobile.configuration.N4MobileUtil: a plain shell holding only the members the module calls.
package com.talbero.framework.mobile.configuration;

/**
 * Helpers of the mobile programs: the field changes of the program's forms ("varifom" data, keyed by variform id), the
 * user's session values, and the state of the forms' fields (read-only, hidden label, size, focus, rendered), which is
 * kept here since nothing is drawn.
 */
public final class N4MobileUtil {

    private N4MobileUtil() {
    }

    // ------------------------------------------------------------------ form data

    public static com.talbero.framework.portal.FieldChanges getFieldChangesFromVarifom(
            java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inData, java.lang.String inVariformId, boolean inCreate) {
        com.talbero.framework.portal.FieldChanges changes = inData.get(inVariformId);
        if (changes == null && inCreate) {
            changes = new com.talbero.framework.portal.FieldChanges();
            inData.put(inVariformId, changes);
        }
        return changes;
    }

    public static com.talbero.framework.portal.FieldChange getFieldChangeFromVarifom(
            java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inData, java.lang.String inVariformId,
            com.talbero.framework.metafields.MetafieldId inFieldId) {
        com.talbero.framework.portal.FieldChanges changes = inData == null ? null : inData.get(inVariformId);
        return changes == null ? null : changes.getFieldChange(inFieldId);
    }

    /** @return the new value of that field of that form, or null */
    public static java.lang.Object getNewValueFromVarifom(java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inData,
                                                          java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId) {
        com.talbero.framework.portal.FieldChange change = getFieldChangeFromVarifom(inData, inVariformId, inFieldId);
        return change == null ? null : change.getNewValue();
    }

    public static void setFieldChangeIntoVarifom(java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inData,
                                                 java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.Object inValue) {
        getFieldChangesFromVarifom(inData, inVariformId, true).setFieldChange(inFieldId, inValue);
    }

    /** Copies the new value of a field of one form to a field of another. */
    public static void copyFormField(java.util.Map<java.lang.String, com.talbero.framework.portal.FieldChanges> inData,
                                     java.lang.String inFromVariformId, com.talbero.framework.metafields.MetafieldId inFromFieldId,
                                     java.lang.String inToVariformId, com.talbero.framework.metafields.MetafieldId inToFieldId) {
        setFieldChangeIntoVarifom(inData, inToVariformId, inToFieldId, getNewValueFromVarifom(inData, inFromVariformId, inFromFieldId));
    }

    /** Sets the field's change when the value is not empty. */
    public static void applyField(com.talbero.framework.portal.FieldChanges inChanges, com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.Object inValue) {
        if (inChanges != null && inValue != null && !(inValue instanceof java.lang.String && ((java.lang.String) inValue).trim().isEmpty())) {
            inChanges.setFieldChange(inFieldId, inValue);
        }
    }

    /** Sets the field's change, the value converted to that class (text to a number, anything to its text). */
    public static void applyField(com.talbero.framework.portal.FieldChanges inChanges, com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.Object inValue,
                                  java.lang.Class<?> inClass) {
        java.lang.Object value = inValue;
        if (value != null && inClass != null && !inClass.isInstance(value)) {
            java.lang.String text = value.toString().trim();
            if (inClass == java.lang.String.class) {
                value = text;
            } else if (text.isEmpty()) {
                value = null;
            } else if (inClass == java.lang.Double.class) {
                value = java.lang.Double.valueOf(text);
            } else if (inClass == java.lang.Long.class) {
                value = java.lang.Long.valueOf(text);
            } else if (inClass == java.lang.Boolean.class) {
                value = java.lang.Boolean.valueOf(text);
            }
        }
        applyField(inChanges, inFieldId, value);
    }

    // ------------------------------------------------------------------ lists of values

    /** @return the gkey the id of an entry stands for: the id itself when it is a number, else null */
    public static java.lang.Long convertLovIdToLovGkey(com.talbero.framework.web.context.WebRequestContext inContext, java.lang.Object inLovId,
                                                       com.talbero.framework.metafields.MetafieldId inFieldId) {
        if (inLovId instanceof java.lang.Number) {
            return ((java.lang.Number) inLovId).longValue();
        }
        if (inLovId != null) {
            try {
                return java.lang.Long.valueOf(inLovId.toString().trim());
            } catch (java.lang.NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** @return the constant of that enum whose key (or name) is the id, or null */
    @SuppressWarnings("unchecked")
    public static <E extends com.talbero.framework.util.AtomizedEnum> E convertEnumIdToEnum(com.talbero.framework.web.context.WebRequestContext inContext,
                                                                                           java.lang.Class<E> inEnumClass,
                                                                                           com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.String inId) {
        return inId == null ? null : (E) com.talbero.framework.util.AtomizedEnum.resolve(inEnumClass, inId.trim());
    }

    /** @return the id part of an entry's label: the text before " (" or " - ", trimmed */
    public static java.lang.String extractIdFromLovLabel(java.lang.String inLabel) {
        if (inLabel == null) {
            return null;
        }
        java.lang.String label = inLabel;
        int paren = label.indexOf(" (");
        if (paren >= 0) {
            label = label.substring(0, paren);
        }
        int dash = label.indexOf(" - ");
        if (dash >= 0) {
            label = label.substring(0, dash);
        }
        return label.trim();
    }

    /** @return the result of the finder query: its finder API run with its parameters */
    public static com.talbero.framework.query.common.api.QueryResult getQueryResult(com.talbero.framework.web.context.WebRequestContext inContext,
                                                                                   com.talbero.framework.portal.query.FinderQuery inQuery) {
        com.talbero.framework.portal.BizRequest request = new com.talbero.framework.portal.BizRequest(inContext.getUserContext());
        request.addParameters(inQuery.getQueryParameters());
        request.setDataQuery(inQuery);
        return com.talbero.framework.portal.CrudDelegate.executeBizRequest(request, inQuery.getFinderApiName()).getQueryResult();
    }

    // ------------------------------------------------------------------ session

    public static java.lang.Object getLocalMapInUserSession(java.lang.String inKey) { return session().get(inKey); }

    public static void setLocalMapInUserSession(java.lang.String inKey, java.lang.Object inValue) { session().put(inKey, inValue); }

    public static void removeLocalMapInUserSession(java.lang.String inKey) { session().remove(inKey); }

    /** Forgets the user's session values (the program's data). */
    public static void clearAllProgramDataInUserSession() {
        java.lang.Object userAgent = session().get(BROWSER_USER_AGENT);
        session().clear();
        if (userAgent != null) {
            session().put(BROWSER_USER_AGENT, userAgent);
        }
    }

    /** @return the user's entries in the current program */
    public static com.talbero.framework.mobile.bean.UserEntryModel getUserModel() {
        com.talbero.framework.mobile.bean.UserEntryModel model = (com.talbero.framework.mobile.bean.UserEntryModel) session().get(USER_MODEL);
        if (model == null) {
            model = new com.talbero.framework.mobile.bean.UserEntryModel();
            session().put(USER_MODEL, model);
        }
        return model;
    }

    /** @return the user agent of the user's browser ("" when unknown) */
    public static java.lang.String getBrowserUserAgent() {
        java.lang.Object userAgent = session().get(BROWSER_USER_AGENT);
        return userAgent == null ? "" : userAgent.toString();
    }

    public static void setBrowserUserAgent(java.lang.String inUserAgent) { session().put(BROWSER_USER_AGENT, inUserAgent); }

    /** Notes an error the user may override on the next submit. */
    @SuppressWarnings("unchecked")
    public static void addOverridableError(com.talbero.framework.util.internationalization.PropertyKey inKey) {
        java.util.List<com.talbero.framework.util.internationalization.PropertyKey> errors =
                (java.util.List<com.talbero.framework.util.internationalization.PropertyKey>) session().get(OVERRIDABLE_ERRORS);
        if (errors == null) {
            errors = new java.util.ArrayList<com.talbero.framework.util.internationalization.PropertyKey>();
            session().put(OVERRIDABLE_ERRORS, errors);
        }
        errors.add(inKey);
    }

    // ------------------------------------------------------------------ field state

    public static void setFocused(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, boolean inFocused, boolean inSelected) {
        setFieldState(inVariformId, inFieldId, "focused", inFocused);
    }

    public static void setLabelHidden(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, boolean inHidden) {
        setFieldState(inVariformId, inFieldId, "labelHidden", inHidden);
    }

    public static void setReadOnly(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, boolean inReadOnly) {
        setFieldState(inVariformId, inFieldId, "readOnly", inReadOnly);
    }

    public static void setRendered(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, boolean inRendered) {
        setFieldState(inVariformId, inFieldId, "rendered", inRendered);
    }

    public static void setSize(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, int inSize) {
        setFieldState(inVariformId, inFieldId, "size", inSize);
    }

    /** @return the state of that name (e.g. "readOnly") of the field of that form, or null */
    public static java.lang.Object getFieldState(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.String inState) {
        return session().get(FIELD_STATE + inVariformId + "." + inFieldId + "." + inState);
    }

    private static void setFieldState(java.lang.String inVariformId, com.talbero.framework.metafields.MetafieldId inFieldId, java.lang.String inState, java.lang.Object inValue) {
        session().put(FIELD_STATE + inVariformId + "." + inFieldId + "." + inState, inValue);
    }

    private static java.util.Map<java.lang.String, java.lang.Object> session() {
        com.talbero.framework.portal.UserContext user = N4Mobile.getInstance().getRequestContext().getUserContext();
        java.lang.String userId = user == null ? "" : user.getUserId();
        java.util.Map<java.lang.String, java.lang.Object> session = SESSIONS.get(userId);
        if (session == null) {
            session = new java.util.concurrent.ConcurrentHashMap<java.lang.String, java.lang.Object>();
            java.util.Map<java.lang.String, java.lang.Object> known = SESSIONS.putIfAbsent(userId, session);
            if (known != null) {
                session = known;
            }
        }
        return session;
    }

    private static final java.lang.String BROWSER_USER_AGENT = "N4MobileUtil.browserUserAgent";
    private static final java.lang.String USER_MODEL = "N4MobileUtil.userModel";
    private static final java.lang.String OVERRIDABLE_ERRORS = "N4MobileUtil.overridableErrors";
    private static final java.lang.String FIELD_STATE = "N4MobileUtil.fieldState.";
    private static final java.util.concurrent.ConcurrentMap<java.lang.String, java.util.Map<java.lang.String, java.lang.Object>> SESSIONS =
            new java.util.concurrent.ConcurrentHashMap<java.lang.String, java.util.Map<java.lang.String, java.lang.Object>>();
}
