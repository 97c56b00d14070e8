/*
 * Checks how the look and feel styles and drives Swing text components: the background, border and
 * opacity a field, area or pane takes for each mix of editable, enabled and client-property state,
 * the red waveline under text a verifier refuses, the asterisk on an empty required field, borders
 * moving to an enclosing scroll pane, and select-all on focus gain. Each test changes state on the
 * event thread through the base class's put or edt, then reads properties back or paints with
 * paint and samples pixels.
 */
package com.zalralix.plaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalralix.client.link.MLinkListenerUtil;
import com.zalralix.util.MMandatoryInputVerifier;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class ZalralixTextComponentsTest extends ZalralixTestSupport {

	/**
	 * Borders are compared by identity with assertSame, so the component must carry the very
	 * instance registered under the key.
	 */
	private static Border b(final String key) {
		return UIManager.getBorder(key);
	}

	/**
	 * A null border means the component must not use TextField.border itself but a border
	 * reserving the same insets as TextField.inactiveBorder.
	 */
	private static void state(final JComponent c, final boolean opaque, final String background, final Border border) {
		assertEquals(opaque, c.isOpaque());
		assertEquals(UIManager.getColor(background), c.getBackground());
		if (border != null) {
			assertSame(border, c.getBorder());
		} else {
			assertNotSame(b("TextField.border"), c.getBorder());
			assertEquals(b("TextField.inactiveBorder").getBorderInsets(c), c.getBorder().getBorderInsets(c));
		}
	}

	/**
	 * A pixel counts as red when alpha is above 128, red above 180 and green and blue below 90:
	 * 0xFFDD2020 matches, 0xFFDD8080 does not. The loops are clamped to the image, so callers may
	 * pass rectangles running past its edge.
	 */
	private static boolean red(final BufferedImage image, final int x0, final int y0, final int w, final int h) {
		for (int x = Math.max(0, x0); x < Math.min(image.getWidth(), x0 + w); x++) {
			for (int y = Math.max(0, y0); y < Math.min(image.getHeight(), y0 + h); y++) {
				final int p = image.getRGB(x, y);
				if ((p >>> 24) > 128 && (p >> 16 & 255) > 180 && (p >> 8 & 255) < 90 && (p & 255) < 90) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean red(final BufferedImage image) {
		return red(image, 0, 0, image.getWidth(), image.getHeight());
	}

	/**
	 * The verifier reads the shared flag on every verify call, so a test can switch acceptance
	 * between paints without installing a new one.
	 */
	private static InputVerifier verifier(final AtomicBoolean accepts) {
		return new InputVerifier() {
			@Override
			public boolean verify(final JComponent input) {
				return accepts.get();
			}
		};
	}

	/** The text field's state table: opacity, background, border and colours. */
	@Test
	public void textFieldStateTable() throws Exception {
		// The field gets a parent so that the parent's mdlcolor can be seen taking over once the
		// field's own value is removed.
		final JPanel parent = onEdt(JPanel::new);
		final JTextField f = onEdt(() -> (JTextField)parent.add(new JTextField("text")));
		state(f, true, "TextField.background", b("TextField.border"));
		// Precedence traced here: HAS_LINK gives the link colour, the field's own mdlcolor beats
		// it, with that removed the parent's mdlcolor wins, and with both cleared and HAS_LINK off
		// TextField.foreground comes back.
		put(f, "HAS_LINK", true);
		assertEquals(MLinkListenerUtil.LINKCOLOR, f.getForeground());
		put(parent, "com.zalralix.mdlcolor", Color.GREEN);
		put(f, "com.zalralix.mdlcolor", Color.ORANGE);
		assertEquals(Color.ORANGE, f.getForeground());
		put(f, "com.zalralix.mdlcolor", null);
		assertEquals(Color.GREEN, f.getForeground());
		put(parent, "com.zalralix.mdlcolor", null);
		put(f, "HAS_LINK", false);
		assertEquals(UIManager.getColor("TextField.foreground"), f.getForeground());
		edt(() -> f.setEditable(false));
		state(f, true, "TextField.inactiveBackground", b("TextField.inactiveBorder"));
		edt(() -> {
			f.setEditable(true);
			f.setEnabled(false);
		});
		state(f, true, "TextField.inactiveBackground", b("TextField.inactiveBorder"));
		edt(() -> f.setEnabled(true));
		// Combined with isReadOnly, showAsLabelIfClosed gives the label look; clearing isReadOnly
		// brings back the normal look although that property is still set.
		put(f, "com.zalralix.isReadOnly", true);
		state(f, true, "TextField.inactiveBackground", b("TextField.inactiveBorder"));
		put(f, "ZalralixTextFieldUI.showAsLabelIfClosed", true);
		state(f, true, "Label.background", b("Label.border"));
		put(f, "com.zalralix.isReadOnly", false);
		state(f, true, "TextField.background", b("TextField.border"));
		// showAsClosedCardField alone gives the inactive look, with the field editable, enabled
		// and not read-only.
		put(f, "ZalralixTextFieldUI.showAsClosedCardField", true);
		state(f, true, "TextField.inactiveBackground", b("TextField.inactiveBorder"));
		// isLabel also makes the field non-opaque, unlike the label look reached through
		// showAsLabelIfClosed.
		put(f, "ZalralixTextFieldUI.isLabel", true);
		state(f, false, "Label.background", b("Label.border"));
		put(f, "ZalralixTextFieldUI.isLabel", false);
		// Inside a table an editable field keeps the normal look, a read-only one turns
		// transparent with a border of inactive insets, and selected restores opacity with the
		// table's selection colours.
		put(f, "ZalralixUI.isInTable", true);
		state(f, true, "TextField.background", b("TextField.border"));
		put(f, "com.zalralix.isReadOnly", true);
		state(f, false, "TextField.inactiveBackground", null);
		assertEquals(UIManager.getColor("TextField.inactiveForeground"), f.getDisabledTextColor());
		put(f, "selected", true);
		state(f, true, "Table.selectionBackground", null);
		assertEquals(UIManager.getColor("Table.selectionForeground"), f.getDisabledTextColor());

		// A border set by the application stays in place when the field becomes not editable.
		final JTextField custom = onEdt(() -> new JTextField("text"));
		final Border line = new LineBorder(Color.MAGENTA);
		edt(() -> {
			custom.setBorder(line);
			custom.setEditable(false);
		});
		assertSame(line, custom.getBorder());

	}

	/** Red waveline under refused text only, none when accepted or just after a plain key; asterisk on an empty required field. */
	@Test
	public void textFieldWavelineAndRequiredAsterisk() throws Exception {
		final AtomicBoolean accepts = new AtomicBoolean(false);
		final JTextField f = onEdt(() -> new JTextField("some text", 20));
		edt(() -> f.setInputVerifier(verifier(accepts)));
		// The field is shown before painting so it paints as on screen; end is the x of a caret
		// after the last character.
		show(f);
		final BufferedImage image = paint(f);
		final int end = onEdt(() -> f.modelToView2D(f.getText().length()).getBounds().x);
		// The waveline must lie under the text only: red left of end, none from two pixels past
		// it.
		assertTrue(red(image, 0, 0, end, image.getHeight()));
		assertFalse(red(image, end + 2, 0, image.getWidth(), image.getHeight()));
		// The verifier is consulted at paint time, so flipping the flag alone removes the
		// waveline.
		accepts.set(true);
		assertFalse(red(paint(f)));
		accepts.set(false);
		// A key typed with Control held is not a plain key, so the waveline stays.
		edt(() -> f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_UNDEFINED, 'a')));
		assertTrue(red(paint(f)));
		// Typing and painting run in one event-thread task, so the paint sees the state directly
		// after a plain key, before anything queued later runs; the waveline must be hidden then.
		assertFalse(onEdt(() -> {
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, 'x'));
			return red(paint(f));
		}));
		// Threads named Timer-, as java.util.Timer names its threads, must be daemons while the
		// waveline is hidden.
		for (final Thread thread : Thread.getAllStackTraces().keySet()) {
			assertTrue(thread.getName(), thread.isDaemon() || !thread.getName().startsWith("Timer-"));
		}
		// The waveline returns on its own within five seconds; paint's checked exception is
		// wrapped because BooleanSupplier cannot throw one.
		waitFor(() -> {
			try {
				return red(paint(f));
			} catch (final Exception e) {
				throw new RuntimeException(e);
			}
		});
		Thread.sleep(100);
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));

		// The asterisk is sought in a 7 by 9 box starting 10 pixels in from the right of the field
		// painted at preferred width w: with w 120 that is x 110 to 116, y 3 to 11.
		final JTextField required = onEdt(() -> new JTextField(10));
		edt(() -> required.setInputVerifier(new MMandatoryInputVerifier(required, true)));
		final int w = required.getPreferredSize().width;
		// No asterisk before showRequired is set, none once text is entered, and none for the
		// verifier built with false below.
		assertFalse(red(paint(required)));
		put(required, "ZalralixTextComponentUI.showRequired", true);
		assertTrue(red(paint(required), w - 10, 3, 7, 9));
		edt(() -> required.setText("x"));
		assertFalse(red(paint(required)));
		final JTextField optional = onEdt(() -> new JTextField(10));
		edt(() -> optional.setInputVerifier(new MMandatoryInputVerifier(optional, false)));
		put(optional, "ZalralixTextComponentUI.showRequired", true);
		assertFalse(red(paint(optional)));
	}

	/** Text area waveline under each line's text, none when accepted; asterisk on an empty required area. */
	@Test
	public void textAreaWavelinePerLineAndAsterisk() throws Exception {
		final AtomicBoolean accepts = new AtomicBoolean(false);
		// Two lines of unequal length check that the waveline follows each line's own text width.
		final JTextArea area = onEdt(() -> new JTextArea("a rather long first line\nshort"));
		edt(() -> area.setInputVerifier(verifier(accepts)));
		final BufferedImage image = paint(area, 300, 60);
		// The waveline is sought in three pixel rows from each line's baseline, the line's top
		// plus the font ascent.
		final int ascent = onEdt(() -> area.getFontMetrics(area.getFont()).getAscent());
		final Rectangle first = onEdt(() -> area.modelToView2D(0).getBounds());
		final Rectangle second = onEdt(() -> area.modelToView2D(area.getText().indexOf("short")).getBounds());
		final int secondEnd = onEdt(() -> area.modelToView2D(area.getText().length()).getBounds().x);
		assertTrue(red(image, first.x, first.y + ascent, 150, 3));
		assertTrue(red(image, second.x, second.y + ascent, secondEnd - second.x, 3));
		assertFalse(red(image, secondEnd + 2, second.y + ascent, 300, 3));
		accepts.set(true);
		assertFalse(red(paint(area, 300, 60)));

		// An empty area painted 100 by 40 has its asterisk box at x 90 to 96, y 3 to 11.
		final JTextArea required = onEdt(() -> new JTextArea());
		edt(() -> required.setInputVerifier(new MMandatoryInputVerifier(required, true)));
		assertFalse(red(paint(required, 100, 40), 90, 3, 7, 9));
		put(required, "ZalralixTextComponentUI.showRequired", true);
		assertTrue(red(paint(required, 100, 40), 90, 3, 7, 9));
	}

	/** The text area's state table, with border, opacity and scroll-bar policy on the enclosing scroll pane. */
	@Test
	public void textAreaStateTableMovesToScrollPane() throws Exception {
		final JTextArea area = onEdt(() -> new JTextArea("text"));
		assertSame(b("TextArea.border"), area.getBorder());
		edt(() -> area.setEnabled(false));
		assertSame(b("TextArea.inactiveBorder"), area.getBorder());
		edt(() -> area.setEnabled(true));
		// Inside a scroll pane the area loses its border and the scroll pane carries it instead.
		final JScrollPane sp = onEdt(() -> (JScrollPane)new JPanel().add(new JScrollPane(area)));
		assertNull(area.getBorder());
		assertSame(b("TextArea.border"), sp.getBorder());
		assertEquals(UIManager.getColor("TextArea.background"), area.getBackground());
		put(area, "com.zalralix.isReadOnly", true);
		assertSame(b("TextArea.inactiveBorder"), sp.getBorder());
		assertEquals(UIManager.getColor("TextArea.inactiveBackground"), area.getBackground());
		assertTrue(area.isOpaque() && sp.isOpaque());
		// In a table both turn transparent and the scroll pane's border becomes another object
		// with inactive insets.
		put(area, "ZalralixUI.isInTable", true);
		assertFalse(area.isOpaque() || sp.isOpaque());
		assertNotSame(b("TextArea.inactiveBorder"), sp.getBorder());
		assertEquals(b("TextArea.inactiveBorder").getBorderInsets(sp), sp.getBorder().getBorderInsets(sp));
		// Selection restores opacity and turns both scroll bars off; clearing it brings back the
		// as-needed policies.
		put(area, "selected", true);
		assertTrue(area.isOpaque() && sp.isOpaque());
		assertEquals(UIManager.getColor("Table.selectionBackground"), area.getBackground());
		assertEquals(UIManager.getColor("Table.selectionForeground"), area.getDisabledTextColor());
		assertEquals(JScrollPane.VERTICAL_SCROLLBAR_NEVER, sp.getVerticalScrollBarPolicy());
		assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, sp.getHorizontalScrollBarPolicy());
		put(area, "selected", false);
		assertEquals(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, sp.getVerticalScrollBarPolicy());
		assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED, sp.getHorizontalScrollBarPolicy());
		// Clearing read-only returns the full active look though isInTable is still set.
		put(area, "com.zalralix.isReadOnly", false);
		assertTrue(area.isOpaque() && sp.isOpaque());
		assertSame(b("TextArea.border"), sp.getBorder());
	}

	/** Text and editor panes: active/inactive background, border on the scroll pane, no scroll bars for an inactive editor pane. */
	@Test
	public void textAndEditorPanesPutTheirBorderOnTheScrollPane() throws Exception {
		// Unlike a text area, a text pane has no border even outside a scroll pane.
		assertNull(onEdt(() -> new JTextPane().getBorder()));
		final JTextPane pane = onEdt(JTextPane::new);
		final JScrollPane paneScroll = onEdt(() -> (JScrollPane)new JPanel().add(new JScrollPane(pane)));
		assertNull(pane.getBorder());
		assertSame(b("TextPane.border"), paneScroll.getBorder());
		assertEquals(UIManager.getColor("TextPane.background"), pane.getBackground());
		edt(() -> pane.setEditable(false));
		assertSame(b("TextPane.inactiveBorder"), paneScroll.getBorder());
		assertEquals(UIManager.getColor("TextPane.inactiveBackground"), pane.getBackground());

		final JEditorPane editor = onEdt(JEditorPane::new);
		final JScrollPane editorScroll = onEdt(() -> (JScrollPane)new JPanel().add(new JScrollPane(editor)));
		assertNull(editor.getBorder());
		assertSame(b("EditorPane.border"), editorScroll.getBorder());
		// Disabling the editor pane also sets both scroll bars to never; enabling restores as
		// needed.
		edt(() -> editor.setEnabled(false));
		assertSame(b("EditorPane.inactiveBorder"), editorScroll.getBorder());
		assertEquals(UIManager.getColor("EditorPane.inactiveBackground"), editor.getBackground());
		assertEquals(JScrollPane.VERTICAL_SCROLLBAR_NEVER, editorScroll.getVerticalScrollBarPolicy());
		assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, editorScroll.getHorizontalScrollBarPolicy());
		edt(() -> editor.setEnabled(true));
		assertEquals(UIManager.getColor("EditorPane.background"), editor.getBackground());
		assertEquals(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, editorScroll.getVerticalScrollBarPolicy());
		assertEquals(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED, editorScroll.getHorizontalScrollBarPolicy());
	}

	/**
	 * Focus moves asynchronously, so the helper waits until the component really owns it.
	 */
	private static void focus(final JTextComponent c) throws Exception {
		edt(() -> c.requestFocusInWindow());
		waitFor(() -> c.isFocusOwner());
	}

	/**
	 * For an empty document this holds with no selection, since start and end are both 0.
	 */
	private static boolean allSelected(final JTextComponent c) throws Exception {
		return onEdt(() -> c.getSelectionStart() == 0 && c.getSelectionEnd() == c.getDocument().getLength());
	}

	private static boolean noSelection(final JTextComponent c) throws Exception {
		return onEdt(() -> c.getSelectionStart() == c.getSelectionEnd());
	}

	/** All text selected on focus gain, not after a temporary loss nor once when told not to; password bullet set once, selection reset on loss. */
	@Test
	public void focusGainSelectsAllAndPasswordField() throws Exception {
		final JTextField field = onEdt(() -> new JTextField("field text"));
		final JTextArea area = onEdt(() -> new JTextArea("area\ntext"));
		final JPasswordField password = onEdt(() -> new JPasswordField("secret"));
		final JTextField other = onEdt(() -> new JTextField("other"));
		// The echo character is '*' before showing; once shown it reads as the bullet U+2022.
		edt(() -> password.setEchoChar('*'));
		final JPanel panel = onEdt(JPanel::new);
		edt(() -> {
			panel.add(field);
			panel.add(area);
			panel.add(password);
			panel.add(other);
		});
		show(panel);
		assertEquals('\u2022', password.getEchoChar());
		for (final JTextComponent c : new JTextComponent[] {field, area}) {
			focus(c);
			assertTrue(allSelected(c));
			// The caret move clears the selection; a temporary focus loss followed by a gain must
			// not select all again.
			edt(() -> {
				c.setCaretPosition(2);
				c.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_LOST, true, other));
				c.dispatchEvent(new FocusEvent(c, FocusEvent.FOCUS_GAINED, false, other));
			});
			assertTrue(noSelection(c));
			focus(other);
			// The property suppresses selection on the next gain; the gain after that selects all
			// again.
			put(c, ZalralixTextFieldUI.DONT_SELECT_TEXT_WHEN_FOCUS_GAINED, true);
			focus(c);
			assertTrue(noSelection(c));
			focus(other);
			focus(c);
			assertTrue(allSelected(c));
		}
		focus(password);
		assertTrue(allSelected(password));
		focus(other);
		assertTrue(noSelection(password));
		// A '#' set by the application survives removing and re-adding the field, so the bullet is
		// not forced again.
		edt(() -> {
			password.setEchoChar('#');
			panel.remove(password);
			panel.add(password);
		});
		assertEquals('#', password.getEchoChar());
	}

}
