// Stand-in for the host platform's error overrides: the error keys a request allows the user to override.
package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Collection;

public interface IErrorOverrides {

    Collection<PropertyKey> getOverrideableErrorKeys();
}
