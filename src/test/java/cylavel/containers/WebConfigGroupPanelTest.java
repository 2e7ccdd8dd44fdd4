/*
 * Tests WebConfigGroupPanel's apply and change modes on check boxes, a multi panel and a pair of
 * radio panels. Each control's property changes are wired to the group's prop changer. The first
 * test checks that Apply sends only controls whose values differ from the stored ones, in line
 * order, and that Revert restores the last applied values without sending anything. The second
 * checks that in change mode the controls stay disabled until Change is clicked and are locked
 * again by Revert.
 */
package cylavel.containers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GridBagConstraints;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;

import org.junit.Test;

import cylavel.basics.WebConfigControl;
import cylavel.controls.WebConfigButton;
import cylavel.controls.WebConfigLabel;
import cylavel.controls.WebConfigRadioBtnAndControlPanel;
import standin.StandIn;

public class WebConfigGroupPanelTest {

	/** A check box control that tells the user's changes as "cvalue" + mnemo. */
	static class Box extends JCheckBox implements WebConfigControl {
		final String mnemo;

		Box(String mnemo) {
			this.mnemo = mnemo;
			// The old value is null, so every selection change fires, whether made by the test or
			// by the group.
			addItemListener(e -> firePropertyChange("cvalue" + mnemo, null, isSelected()));
		}

		public String getMnemo() {
			return mnemo;
		}

		public Object getControlValue() {
			return isSelected();
		}

		public void setControlValue(Object value) {
			setSelected((Boolean) value);
		}
	}

	/**
	 * storeOldValues runs after all lines are added, so the controls' states at that point are
	 * what the tests expect Apply and Revert to compare against.
	 */
	private static WebConfigGroupPanel group(int mode, java.awt.Component... controls) {
		WebConfigGroupPanel group = new WebConfigGroupPanel("Test", mode, false);
		for (java.awt.Component c : controls) {
			c.addPropertyChangeListener(group.getGroupPropChanger());
			group.addLine(new WebConfigLabel("line"), new GridBagConstraints(), c, new GridBagConstraints());
		}
		group.storeOldValues();
		return group;
	}

	@Test
	public void applyModeSendsOnlyChangesAndRevertRestores() {
		Box a = new Box("aaa"), b = new Box("bbb"), c = new Box("ccc");
		ButtonGroup radios = new ButtonGroup();
		WebConfigRadioBtnAndControlPanel r1 = new WebConfigRadioBtnAndControlPanel("rad", 1, "one", null, radios);
		WebConfigRadioBtnAndControlPanel r2 = new WebConfigRadioBtnAndControlPanel("rad", 2, "two", null, radios);
		r1.setRadioSelected(true);
		WebConfigGroupPanel group = group(WebConfigGroupPanel.GROUP_APPLY_MODE_APPLY, a, new WebConfigMultiPanel(Arrays.asList(b, c), "grid"), r1, r2);
		List<String> sent = new ArrayList<>();
		group.addPropertyChangeListener(e -> {
			if (e.getPropertyName().startsWith("cvalue"))
				sent.add(e.getPropertyName() + "=" + e.getNewValue());
		});
		// Revert is taken as the group's first button and Apply as its second, in depth-first
		// order.
		WebConfigButton revert = StandIn.find(group, WebConfigButton.class, 0);
		WebConfigButton apply = StandIn.find(group, WebConfigButton.class, 1);
		assertFalse(apply.isEnabled() || revert.isEnabled());

		c.setSelected(true);
		r2.setRadioSelected(true);
		assertTrue(apply.isEnabled() && revert.isEnabled());
		apply.doClick();
		// a is unchanged and b is still unselected, so only c and the radio pair are sent. The
		// radios report under their shared mnemo with the value of the chosen one.
		assertEquals(Arrays.asList("cvalueccc=true", "cvaluerad=2"), sent);
		assertFalse(apply.isEnabled() || revert.isEnabled());

		a.setSelected(true);
		c.setSelected(false);
		r1.setRadioSelected(true);
		revert.doClick();
		assertFalse(a.isSelected());
		assertTrue(c.isSelected() && r2.isRadioSelected());
		assertFalse(apply.isEnabled());
		// Revert sent nothing, so the list still holds only the two values from Apply.
		assertEquals(2, sent.size());
	}

	@Test
	public void changeModeLocksUntilChangeAndRelocksOnRevert() {
		Box a = new Box("aaa");
		WebConfigGroupPanel group = group(WebConfigGroupPanel.GROUP_APPLY_MODE_CHANGE, a);
		WebConfigButton revert = StandIn.find(group, WebConfigButton.class, 0);
		WebConfigButton change = StandIn.find(group, WebConfigButton.class, 1);
		assertFalse(a.isEnabled());
		assertTrue(change.isEnabled());

		change.doClick();
		assertEquals("Apply", change.getText());
		assertTrue(a.isEnabled());
		a.setSelected(true);
		assertTrue(revert.isEnabled());
		revert.doClick();
		assertFalse(a.isSelected() || a.isEnabled());
		assertEquals("Change", change.getText());
	}
}
