package com.talbero.road.extension.callup;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.portal.UserContext;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * <p> Context passed to a truck callup extension.</p>
 *
 */
public class TruckCallupExtensionContext extends AbstractExtensionContext {
  /**
   * Method that creates an instance of the current class.
   *
   * @param inUserContext the UserContext for the current context
   * @param inExtension   the extension being instantiated
   * @return an instance of the extension context
   */
  public static TruckCallupExtensionContext createExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension, Serializable inFacilityGkey) {
    // Public way in for callers outside this package, since the constructor is package-private.
    return new TruckCallupExtensionContext(inUserContext, inExtension,inFacilityGkey);
  }

  /**
   * Constructor
   *
   * @param inUserContext the user context for this entity delegate
   * @param inExtension   the extension being instantiated
   * @param inFacilityGkey     facility info
   */
  TruckCallupExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension,Serializable inFacilityGkey) {
    // The user context goes to the base class; the extension and the facility key are kept for the
    // interceptor.
    super(inUserContext);
    _extension = inExtension;
    _facilityGkey = inFacilityGkey;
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
   * Returns the facility key as given at creation, with no null check.
   */
  public Serializable getFacilityGkey(){
    return _facilityGkey;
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

  private String _beanId;
  private IExtension _extension;
  private Serializable _facilityGkey;
}
