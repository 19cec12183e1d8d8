package solrenia.gui.util;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import solrenia.sql.util.UtilitySQL;

/**
 * The Class UtilityGUI contains a number of utility and static methods for the gui.
 */
public class UtilityGUI {

	/** The img reg. */
	private static ImageRegistry imgReg;

	/** Key for component name in atosj tabs. */
	public static final String ATOSJ_COMPONENT_NAME_KEY = "ATOSJ_COMPONENT_NAME_KEY";

	// light yellow to be used as background color for Text fields and Combos
	/** The Constant LIGHT_YELLOW. */
	public static final Color LIGHT_YELLOW = new Color(Display.getDefault(),
			255, 255, 153);

	// light red to be used as background color for Text fields and Combos
	/** The Constant LIGHT_RED. */
	public static final Color LIGHT_RED = new Color(Display.getDefault(), 255,
			192, 192);

	// This focuslistener checks for component (Text and Combo) to be not empty.
	/** The check empty listener. */
	public static FocusListener checkEmptyListener = new FocusListener() {

		// Yellow marks the field being edited and replaces any earlier red mark, so red only lasts
		// until the field gets focus again.
		public void focusGained(FocusEvent e) {
			if (e.getSource() instanceof Text) {
				Text t = (Text) e.getSource();
				t.setBackground(LIGHT_YELLOW);
			} else if (e.getSource() instanceof Combo) {
				Combo c = (Combo) e.getSource();
				c.setBackground(LIGHT_YELLOW);
			}
		}

		public void focusLost(FocusEvent e) {
			if (e.getSource() instanceof Text) {
				Text t = (Text) e.getSource();
				// trim() makes whitespace-only input count as empty. Non-empty input keeps the
				// yellow set on focus gain.
				if (t.getText().trim().length() == 0) {
					t.setBackground(LIGHT_RED);
				}
			} else if (e.getSource() instanceof Combo) {
				Combo c = (Combo) e.getSource();
				if (c.getText().trim().length() == 0) {
					c.setBackground(LIGHT_RED);
				}
			}
		}
	};

	/** The check correct int listener. */
	public static FocusListener checkCorrectIntListener = new FocusListener() {

		// White on focus clears a red mark from an earlier invalid value. Only Text sources are
		// handled; a Combo is left unchanged.
		public void focusGained(FocusEvent e) {
			if (e.getSource() instanceof Text) {
				Text t = (Text) e.getSource();
				t.setBackground(Display.getDefault().getSystemColor(
						SWT.COLOR_WHITE));
			}
		}

		public void focusLost(FocusEvent e) {
			if (e.getSource() instanceof Text) {
				Text t = (Text) e.getSource();
				String text = t.getText();

				// A valid value keeps the white set on focus gain, so a field that has lost focus
				// is either white or red.
				if (!UtilitySQL.isCorrectInteger(text)) {
					t.setBackground(LIGHT_RED);
				}
			}
		}
	};

	/** The check correct float listener. */
	public static FocusListener checkCorrectFloatListener = new FocusListener() {

		public void focusGained(FocusEvent e) {
			if (e.getSource() instanceof Text) {
				Text t = (Text) e.getSource();
				t.setBackground(Display.getDefault().getSystemColor(
						SWT.COLOR_WHITE));
			}
		}

		public void focusLost(FocusEvent e) {
			if (e.getSource() instanceof Text) {
				Text t = (Text) e.getSource();
				String text = t.getText();

				// Same rule as the integer check, using the float test instead.
				if (!UtilitySQL.isCorrectFloat(text)) {
					t.setBackground(LIGHT_RED);
				}
			}
		}
	};

	/**
	 * Sets the all FormData for the given control
	 * 
	 * @param topPercentage
	 *            if it is instance of {@link Control} that control is attached to
	 *            top if it is Integer value is between 0 and 100 the value is
	 *            attached to top
	 * @param topOffset
	 *            offset for top attachment
	 * @param bottomPercentage
	 *            if it is instance of {@link Control} that control is attached to
	 *            bottom if it is Integer value is between 0 and 100 the value is
	 *            attached to bottom
	 * @param bottomOffset
	 *            offset for bottom attachment
	 * @param leftPercentage
	 *            if it is instance of {@link Control} that control is attached to
	 *            left if it is Integer value is between 0 and 100 the value is
	 *            attached to left
	 * @param leftOffset
	 *            offset for left attachment
	 * @param rightPercentage
	 *            if it is instance of {@link Control} that control is attached to
	 *            right if it is Integer value is between 0 and 100 the value is
	 *            attached to right
	 * @param rightOffset
	 *            offset for right attachment
	 * @return set form data
	 */
	public static FormData getFormData(Object topPercentage, int topOffset,
			Object bottomPercentage, int bottomOffset, Object leftPercentage,
			int leftOffset, Object rightPercentage, int rightOffset) {
		FormData fm = new FormData();
		// Each side is handled on its own. A Control attaches to that control's edge plus the
		// offset. An Integer from 0 to 100 attaches at that percentage of the parent. Anything
		// else (null, another type, or a number out of range) leaves the side unset and ignores
		// its offset.
		if (topPercentage instanceof Control)
			fm.top = new FormAttachment((Control) topPercentage, topOffset);
		else if (topPercentage instanceof Integer
				&& isValidPercentage((Integer) topPercentage))
			fm.top = new FormAttachment((Integer) topPercentage, topOffset);
		if (bottomPercentage instanceof Control)
			fm.bottom = new FormAttachment((Control) bottomPercentage,
					bottomOffset);
		else if (bottomPercentage instanceof Integer
				&& isValidPercentage((Integer) bottomPercentage))
			fm.bottom = new FormAttachment((Integer) bottomPercentage,
					bottomOffset);
		if (leftPercentage instanceof Control)
			fm.left = new FormAttachment((Control) leftPercentage, leftOffset);
		else if (leftPercentage instanceof Integer
				&& isValidPercentage((Integer) leftPercentage))
			fm.left = new FormAttachment((Integer) leftPercentage, leftOffset);
		if (rightPercentage instanceof Control)
			fm.right = new FormAttachment((Control) rightPercentage,
					rightOffset);
		else if (rightPercentage instanceof Integer
				&& isValidPercentage((Integer) rightPercentage))
			fm.right = new FormAttachment((Integer) rightPercentage,
					rightOffset);
		return fm;
	}

	/**
	 * Checks if is valid percentage.
	 * 
	 * @param val
	 *            the val
	 * @return true, if is valid percentage
	 */
	private static boolean isValidPercentage(int val) {
		// Both bounds are inclusive: 0 and 100 pass, -1 and 101 fail.
		if (val >= 0 && val <= 100)
			return true;
		return false;
	}

	/**
	 * Creates a tab, which displays only one text field.
	 * 
	 * @param parent
	 *            the parent composite component
	 * @param name
	 *            the name displayed on the tab
	 * @param font
	 *            font for the text and header
	 * @param limit
	 *            the number of characters allowed for the texts
	 * @return the text field
	 */
	public static Text createTextTab(TabFolder parent, String name, Font font,
			int limit) {
		TabItem textTab = new TabItem(parent, SWT.NONE);
		textTab.setText(name);
		// The content composite is a child of the TabFolder itself, which is what
		// TabItem.setControl expects.
		Composite tabContent = new Composite(parent, SWT.NONE);
		textTab.setControl(tabContent);
		tabContent.setLayout(new FormLayout());

		Label header = new Label(tabContent, SWT.READ_ONLY);
		header.setText(name);
		// The header sits at 14% of the height and 9 px from the left. Bottom and right stay
		// unset, so it keeps its preferred size.
		header.setLayoutData(getFormData(14, 0, null, 0, 0, 9, null, 0));

		Text text = new Text(tabContent, SWT.MULTI | SWT.WRAP
				| SWT.V_SCROLL | SWT.BORDER);

		text.setTextLimit(limit);
		// The text fills from 39 px below the top (under the header) to 16 px above the bottom,
		// and from 9 px in from the left to 10 px short of the right edge.
		text.setLayoutData(getFormData(0, 39, 100, -16, 0, 9, 100, -10));

		// With a null font, header and text keep their default font.
		if (font != null) {
			header.setFont(font);
			text.setFont(font);
		}
		return text;
	}

	/**
	 * This method sets the length of a text field by setting its layout data to
	 * fixed size (grid data).
	 * 
	 * @param comp
	 *            the comp
	 * @param size
	 *            the size
	 */
	public static void setLength(Text comp, int size) {
		GridData gd;
		Object ld = comp.getLayoutData();
		// An existing GridData is reused, so fields set earlier, such as alignment, survive. Any
		// other kind of layout data is replaced.
		if (ld != null && ld instanceof GridData)
			gd = (GridData) ld;
		else
			gd = new GridData();
		// One value sets both the limit and the width: size 20 allows 20 characters and gives a
		// 120 px width hint.
		comp.setTextLimit(size);

		// 6 pixels for every letter
		gd.widthHint = 6 * size;

		comp.setLayoutData(gd);
	}

	/**
	 * This method sets the length of a text field by setting its layout data to
	 * fixed size (grid data).
	 * 
	 * @param comp
	 *            the comp
	 * @param textLength
	 *            the text length
	 * @param lettersShown
	 *            the letters shown
	 */
	public static void setLength(Text comp, int textLength, int lettersShown) {
		GridData gd;
		Object ld = comp.getLayoutData();
		if (ld != null && ld instanceof GridData)
			gd = (GridData) ld;
		else
			gd = new GridData();
		// The limit and the visible width are separate here. For example, (255, 30) accepts 255
		// characters in a 180 px field.
		comp.setTextLimit(textLength);

		// 6 pixels for every letter
		gd.widthHint = 6 * lettersShown;

		comp.setLayoutData(gd);
	}

	/**
	 * This method sets the length of a combo by setting its layout data to
	 * fixed size (grid data).
	 * 
	 * @param comp
	 *            the comp
	 * @param size
	 *            the size
	 */
	public static void setLength(Combo comp, int size) {
		GridData gd;
		Object ld = comp.getLayoutData();
		if (ld != null && ld instanceof GridData)
			gd = (GridData) ld;
		else
			gd = new GridData();
		// Same as the Text variant. size 10 allows 10 typed characters and a 60 px width hint.
		comp.setTextLimit(size);

		// 6 pixels for every letter
		gd.widthHint = 6 * size;

		comp.setLayoutData(gd);
	}

	/**
	 * This method sets the alignment of a given label to be right-aligned.
	 * 
	 * @param label
	 *            the label
	 */
	public static void alignRight(Control label) {
		// GridData settings only take effect when the parent uses a GridLayout.
		GridData gd;
		Object ld = label.getLayoutData();
		if (ld != null && ld instanceof GridData)
			gd = (GridData) ld;
		else
			gd = new GridData();

		gd.horizontalAlignment = GridData.END;

		label.setLayoutData(gd);
	}

	/**
	 * Gets the image with given name, loading it into the registry if needed.
	 * 
	 * @param name
	 *            the name
	 * @return the image
	 */
	public static Image getImage(String name) {
		// The registry is created on first use and bound to the default Display.
		if (imgReg == null)
			imgReg = new ImageRegistry(Display.getDefault());
		Image img = imgReg.get(name);
		// On a miss the image is loaded once. Later calls return the same Image, which the
		// registry owns and releases in disposeImages, so callers must not dispose it.
		if (img == null) {
			initImage(name);
			return imgReg.get(name);
		} else
			return img;
	}

	/**
	 * Loads the image with given name from the icon folder and puts it in the
	 * image registry.
	 * 
	 * @param name
	 *            the name
	 */
	private static void initImage(String name) {
		// The name is resolved below solrenia/gui/icon/ on the classpath, e.g. "x.png" becomes
		// "solrenia/gui/icon/x.png". A missing resource gives a null stream, which the Image
		// constructor rejects.
		InputStream stream = UtilitySQL.class.getClassLoader()
				.getResourceAsStream("solrenia/gui/icon/" + name);
		imgReg.put(name, new Image(Display.getDefault(), stream));
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispose images.
	 */
	public static void disposeImages() {
		// Requires getImage to have run at least once, because the registry only exists after
		// that.
		imgReg.dispose();
	}

}
