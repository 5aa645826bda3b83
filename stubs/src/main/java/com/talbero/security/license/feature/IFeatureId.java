// Stand-in for the host platform's com.talbero.security.license.feature.IFeatureId: a plain shell holding only the members the module calls.
package com.talbero.security.license.feature;

public interface IFeatureId {
}
