// Stand-in for the host platform's com.talbero.framework.presentation.variforms.providers.FormProvider: a plain shell holding only the members the module calls.
package com.talbero.framework.presentation.variforms.providers;

public class FormProvider {
}
