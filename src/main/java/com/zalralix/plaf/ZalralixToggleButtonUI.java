package com.zalralix.plaf;

import com.zalralix.javabeans.cellrenderer.JCellRendererPane;
import com.zalralix.javabeans.sirius.button.JArmedButton;
import com.zalralix.javabeans.sirius.button.JDefaultButton;
import com.zalralix.javabeans.sirius.button.JDisabledButton;
import com.zalralix.javabeans.sirius.button.JEnabledButton;
import com.zalralix.javabeans.sirius.button.JPressedButton;
import com.zalralix.javabeans.sirius.button.JPressedToolbarRolloverButton;
import com.zalralix.javabeans.sirius.button.JRolloverButton;
import com.zalralix.javabeans.sirius.button.JToolbarRolloverButton;
import com.zalralix.util.MFontFetcher;
import com.zalralix.util.MJGuiUtils;
import com.zalralix.util.MStringUtil;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToggleButtonUI;

/**
 * <p>
 * This class is used for painting toggle buttons.
 * </p>
 * <p>
 * This painter paint both normal {@link javax.swing.JToggleButton} and check boxes.
 * </p>
 * <p>
 * Background painters are static and shared by all instances.
 * </p>
 */
public final class ZalralixToggleButtonUI extends BasicToggleButtonUI
{
	/**
	 * One pane per UI instance; it is added to the button only for the duration of a single
	 * background paint and removed again right after.
	 */
	private final CellRendererPane cellRendererPane = new JCellRendererPane();

	/**
	 * These painter components are shared by every toggle button, so no per-button state may be
	 * left on them between paints.
	 */
	private static final JComponent enabledButton = new JEnabledButton();
	private static final JComponent disabledButton = new JDisabledButton();
	private static final JComponent defaultButton = new JDefaultButton();
	private static final JComponent rolloverButton = new JRolloverButton();
	private static final JComponent toolbarRolloverButton = new JToolbarRolloverButton();
	private static final JComponent pressedToolbarRolloverButton = new JPressedToolbarRolloverButton();
	private static final JComponent pressedButton = new JPressedButton();
	private static final JComponent armedButton = new JArmedButton();
	
	private final UIDefaults uiDefaults = ZalralixLookAndFeelUtil.getLookAndFeelDefaults();


	/**
	 * returns a new instance of {@link ZalralixToggleButtonUI}
	 */
	public static ComponentUI createUI(JComponent c) {
		return new ZalralixToggleButtonUI();
	}

	
	@Override
	public void update(final Graphics g, final JComponent c)
	{
		MJGuiUtils.setAntiAliased(g);
		
		paint(g, c);

		ZalralixLookAndFeelUtil.paintFocus(g, c);
	}
	

	/**
	 * <p>
	 * Because we want to reuse the backgrounds, some basic needs to be set on each call to ensure that the button is in the correct state.
	 * </p>
	 * <p>
	 * {@inheritDoc}
	 * </p>
	 */
	@Override
	public void paint(final Graphics g, final JComponent c) {
		final AbstractButton b = (AbstractButton) c;

		/* assumption is, that check-boxes do not paint their button borders, thus they will always go into the else here */
		if(b.isBorderPainted()) {
			final ButtonModel model = b.getModel();
					
			/* add, paint and remove the new background */
			c.add(this.cellRendererPane);					
			// Rollover wins only when the button is neither pressed nor armed; pressed-and-armed
			// gets the armed painter, pressed alone the pressed painter, and any disabled button
			// the disabled painter whatever its model says.
			this.cellRendererPane.paintComponent(g,
												 c.isEnabled()
												 ? (model.isRollover() &&  !model.isPressed() && !model.isArmed()) 
												   ? rolloverButton
												   : model.isPressed() 
												     ? model.isArmed()
												       ? armedButton
												       : pressedButton
												     : enabledButton															  
												 : disabledButton,
												 c, 
												 0, 
												 0,
												 c.getWidth(), 
												 c.getHeight(), 
												 true);								
			// Removing the pane right away keeps it out of the button's children, so it is not
			// laid out or painted as a child.
			c.remove(this.cellRendererPane);
		} else {
			/* if button border is not painted, we will honor the fact that button is a toolbar-button
			 * with mouse roll-over and paint a min.-size frame with the roll-over enabled button if we have roll-over or are pressed.
			 */
			if(c.isEnabled() && b.isRolloverEnabled()) {
				final ButtonModel model = b.getModel();
				// A borderless button paints no background at all unless it is enabled,
				// rollover-enabled and either rolled over or pressed.
				if(model.isRollover() || model.isPressed()) {
					c.add(this.cellRendererPane);					
					this.cellRendererPane.paintComponent(g,
														 model.isPressed() ? pressedToolbarRolloverButton : toolbarRolloverButton, 														 
														 c, 
														 0, 
														 0,
														 c.getWidth(), 
														 c.getHeight(), 
														 true);								
					c.remove(this.cellRendererPane);
				}
			}
		}
		// The background is painted first so the text and icon drawn by the superclass land on top
		// of it.
		super.paint(g, c);
	}

	
	@Override
	protected void paintText(final Graphics g, final JComponent c, final Rectangle textRect, final String text)
	{
		final AbstractButton b = (AbstractButton) c;
		final FontMetrics fm = g.getFontMetrics();
		
		if(b.getModel().isEnabled()){
            g.setColor(b.getForeground());
		}
		else{
            g.setColor(this.uiDefaults.getColor("ToggleButton.disabledForeground"));  
		}
		MFontFetcher.validateFont(g, text);
					
		// Text is drawn from the baseline, so the ascent is added to the top of the text
		// rectangle.
		g.drawString(text, textRect.x, textRect.y + fm.getAscent());
	}
	
	
	private static Dimension addRolloverBorderInsets(AbstractButton button, final Dimension defaultSize) {		
		// Rollover-enabled buttons grow by 4 pixels in height and by 4 in width when the text is
		// empty, 8 otherwise; a 60x20 labelled button becomes 68x24.
		return new Dimension(defaultSize.width + (MStringUtil.isStringEmpty(button.getText())?4:8), 
							 defaultSize.height + 4);
	}
	
	@Override
	public Dimension getPreferredSize(final JComponent c)
	{
		final AbstractButton button = (AbstractButton)c;
		// BasicButtonUI takes the minimum and maximum sizes from this preferred size, so all three
		// grow alike for rollover buttons.
		if(button.isRolloverEnabled()) {					
			return addRolloverBorderInsets(button, super.getPreferredSize(c));
		}
		
		return super.getPreferredSize(c);
	}
}
