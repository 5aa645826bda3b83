package com.talbero.road.extension.exchangelane;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.portal.UserContext;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Context passed to an exchange lane selector extension.</p>
 */
public class ExchangeLaneSelectorExtensionContext extends AbstractExtensionContext {
  /**
   * Method that creates an instance of the current class.
   *
   * @param inUserContext the UserContext for the current context
   * @param inExtension   the extension being instantiated
   * @return an instance of the extension context
   */
  public static ExchangeLaneSelectorExtensionContext createExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension) {
    return new ExchangeLaneSelectorExtensionContext(inUserContext, inExtension);
  }

  /**
   * Constructor
   *
   * @param inUserContext the user context for this entity delegate
   * @param inExtension   the extension being instantiated
   */
  ExchangeLaneSelectorExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension) {
    super(inUserContext);
    // The extension is kept for name lookup by the handler.
    _extension = inExtension;
  }

  /**
   * get parameters
   *
   * @return parameters
   */
  public Map getParameters() {
    // Returns the live map, not a copy, so the caller's changes are seen by the extension.
    return _parameters;
  }
  /**
   * Sets a parameter
   *
   * @param inKey       parameters key name
   * @param inParameter object for the parameters key name parameter in the context for retrieval in the extension
   */
  public void setParameter(Object inKey, Object inParameter) {
    // A repeated key replaces the earlier value. HashMap also accepts null keys and null values.
    _parameters.put(inKey, inParameter);
  }

  /**
   * get extension
   *
   * @return extension
   */
  public IExtension getExtension() {
    return _extension;
  }

  /**
   * Returns a String that briefly describes this context.
   *
   * @return a String describing this context
   */
  public String getBriefDescription() {
    // Needs a non-null extension, otherwise this throws NullPointerException.
    return "Extension: " + _extension.getExtensionName();
  }

  /**
   * Raw map keyed by any object. Each context starts with an empty one.
   */
  private Map _parameters = new HashMap();
  private IExtension _extension;
}
