package com.talbero.road.zk;

import com.talbero.road.presentation.controller.GateFormController;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.zkoss.zul.Div;
import org.zkoss.zul.Vbox;

/**
 * A {@code Div} that shows one of several named transaction panels at a time. When no panel
 * matches the selected name, an "empty" panel is shown instead.
 */
public class ZkCardPane extends Div {
	public ZkCardPane() {
	}

	/**
	 * Add a {@code Vbox} as a transaction panel.
	 *
	 * @param inPanelName the name of the panel used for retrieving back
	 * @param inVbox      should be non-null
	 */
	public void addCard(@NotNull String inPanelName, @NotNull Vbox inVbox) {
		_transactionPanelMap.put(inPanelName, inVbox);
	}

	/**
	 * Set the specific panel as selected, given the panel name.
	 */
	public void setSelectedName(String inPanelName) {
		// A null name shows the empty panel.
		if (inPanelName != null) {
			// Hide the current panel first, so it is detached even when the new name has no panel.
			hideSelectedPane();

			Vbox paneToBeSelected = _transactionPanelMap.get(inPanelName);
			if (paneToBeSelected != null) {
				// Only the shown panel is attached to this pane; hidden panels are detached.
				paneToBeSelected.setParent(this);
				paneToBeSelected.setVisible(true);

				_lastSelectedPanelName = inPanelName;
			} else {
				selectEmptyPane();
			}

		} else {
			selectEmptyPane();
		}

		// Invalidate the parent so it is redrawn with the newly attached panel.
		if (getParent() != null) {
			getParent().invalidate();
		}
	}

	/**
	 * Remove the specific panel.
	 *
	 * @param inPanelName the name of the panel used for retrieving back
	 */
	public void removeCard(String inPanelName) {
		if (inPanelName != null && inPanelName.equals(_lastSelectedPanelName)) {
			hideSelectedPane();
		}
		_transactionPanelMap.remove(inPanelName);
	}

	/**
	 * Remove all panels.
	 */
	public void removeAll() {
		hideSelectedPane();
		_transactionPanelMap.clear();
	}

	/**
	 * Names come out in hash map order, not in the order cards were added.
	 */
	public String[] getNames() {
		Set<String> tranTypes = _transactionPanelMap.keySet();
		if (tranTypes != null) {
			return tranTypes.toArray(new String[tranTypes.size()]);
		} else {
			return new String[0];
		}
	}

	/**
	 * The empty panel is created on first need and stored under EMPTY_PANEL_KEY, so afterwards it
	 * appears in getNames and removeAll drops it.
	 */
	private void selectEmptyPane() {
		Vbox emptyPane = _transactionPanelMap.get(GateFormController.EMPTY_PANEL_KEY);
		if (emptyPane == null) {
			emptyPane = new Vbox();
			emptyPane.setWidth("100%");
			emptyPane.setHeight("100%");

			_transactionPanelMap.put(GateFormController.EMPTY_PANEL_KEY, emptyPane);
		}

		hideSelectedPane();

		_lastSelectedPanelName = GateFormController.EMPTY_PANEL_KEY;

		emptyPane.setParent(this);
		emptyPane.setVisible(true);
	}

	private void hideSelectedPane() {
		if (_lastSelectedPanelName != null) {
			Vbox lastSelectedPane = _transactionPanelMap.get(_lastSelectedPanelName);
			if (lastSelectedPane != null) {
				lastSelectedPane.setVisible(false);
				lastSelectedPane.setParent(null);
			}
		}
	}

	private Map<String, Vbox> _transactionPanelMap = new HashMap<String, Vbox>();

	private String _selectedPanelName;
	private String _lastSelectedPanelName;
}
