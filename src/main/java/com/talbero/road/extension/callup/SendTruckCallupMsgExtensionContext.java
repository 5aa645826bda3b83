package com.talbero.road.extension.callup;

import com.talbero.extension.handler.AbstractExtensionContext;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.portal.UserContext;
import com.talbero.road.business.workflow.TransactionAndVisitHolder;

import org.jetbrains.annotations.NotNull;

/**
 * <p> Context passed to a send truck callup message extension.</p>
 *
 */
public class SendTruckCallupMsgExtensionContext extends AbstractExtensionContext {
  /**
   * Method that creates an instance of the current class.
   *
   * @param inUserContext the UserContext for the current context
   * @param inExtension   the extension being instantiated
   * @param inDao         truck & visit
   * @return an instance of the extension context
   */
  public static SendTruckCallupMsgExtensionContext createExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension, TransactionAndVisitHolder inDao) {
    // Public way in for callers outside this package, since the constructor is package-private.
    return new SendTruckCallupMsgExtensionContext(inUserContext, inExtension, inDao);
  }

  /**
   * Constructor
   *
   * @param inUserContext the user context for this entity delegate
   * @param inExtension   the extension being instantiated
   * @param inDao         truck & visit
   */
  SendTruckCallupMsgExtensionContext(@NotNull UserContext inUserContext, IExtension inExtension, TransactionAndVisitHolder inDao) {
    // The user context goes to the base class; the extension and the holder are kept here for the
    // handler and the interceptor.
    super(inUserContext);
    _extension = inExtension;
    _dao = inDao;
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
   * Returns the truck and visit holder exactly as given at creation; the constructor does not
   * check it for null.
   */
  public TransactionAndVisitHolder getDao() {
    return _dao;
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
  private TransactionAndVisitHolder _dao;
}
