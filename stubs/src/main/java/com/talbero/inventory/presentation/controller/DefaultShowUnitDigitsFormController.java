// Stand-in for the host platform's com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController: a plain shell holding only the members the module calls.
package com.talbero.inventory.presentation.controller;

public class DefaultShowUnitDigitsFormController {
}
