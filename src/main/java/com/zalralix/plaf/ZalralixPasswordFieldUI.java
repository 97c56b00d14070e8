package com.zalralix.plaf;

import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MJTextFieldUtils;

import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicPasswordFieldUI;

public final class ZalralixPasswordFieldUI extends BasicPasswordFieldUI {
  private JPasswordField passwordField; /* this also serves as flag to see
   * whether the UI is installed or not */
  private FocusListener focusListener;
  private PropertyChangeListener propertyChangeListener;

  public static ComponentUI createUI(final JComponent c) {
    return new ZalralixPasswordFieldUI();
  }

  @Override
  public void installUI(final JComponent c) {
    /* install the actual UI */
    super.installUI(c);
    passwordField = (JPasswordField)c;
    /* listen to when the component gets focus */
    focusListener = new FocusListener() {

      @Override
      public void focusGained(final FocusEvent e) {
        /* select all text when getting focus if the field has a visible editor area */
        if (getVisibleEditorRect() != null)
        {
          MJTextFieldUtils.allSelection(passwordField);
          passwordField.repaint();
        }
      }

      @Override
      public void focusLost(final FocusEvent e) {
        MJTextFieldUtils.resetSelection(passwordField);
        passwordField.repaint();
      }
    };
    passwordField.addFocusListener(focusListener);
    /* set the echo character once the ancestor property changes */
    propertyChangeListener = new PropertyChangeListener() {

      @Override
      public void propertyChange(final PropertyChangeEvent evt) {
        // Bullet character used as the echo character.
        passwordField.setEchoChar('\u2022');
        /* remove myself as a listener to keep hold of no references */
        passwordField.removePropertyChangeListener("ancestor", this);
      }
    };
    passwordField.addPropertyChangeListener("ancestor", propertyChangeListener);
    /* take care of the fonts needed */
    new MFontFetcher(passwordField);
  }

  @Override
  public void uninstallUI(final JComponent c) {
    /* remove all the listeners from the textField */
    passwordField.removeFocusListener(focusListener);
    focusListener = null;
    passwordField.removePropertyChangeListener("ancestor", propertyChangeListener);
    propertyChangeListener = null;
    /* set the field to null to signal that we have removed this instance */
    passwordField = null;
    super.uninstallUI(c);
  }

  @Override
  public void update(final Graphics g, final JComponent c) {
    MJGuiUtils.setAntiAliased(g);
    super.update(g, c);
    // The focus indicator is painted after the default painting, so it lands on top.
    ZalralixLookAndFeelUtil.paintFocus(g, c);
  }
}
