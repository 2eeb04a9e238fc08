/*
 * Draws a list row made of four text sections, an optional left bitmap or reserved icon space, and
 * an optional right bitmap. Sections 0 to 2 are stacked vertically and centred as one block, while
 * section 3 shares the row and is drawn only when no right bitmap is set. onMeasure works out the
 * text width left over, runs layoutText to turn each section into one StaticLayout per line, and
 * stores the summed heights. onDraw only reads those layouts and heights, so a measure pass must
 * come before drawing. Most setters mark sections dirty and request a new layout.
 */
package de.lanvovik.android.squeezecommander.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Helper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A view that displays up to four text sections, optionally an icon on the left
 * and a bitmap on the right.
 * 
 * If you plan to change the views contents afterwards, consider to include an icon placeholder (setIconPlaceholder(true)), thus the text isn't always moved after significant contents changes. 
 */
public class BrowseItem extends View {

	/**
	 * Per-section arrays are indexed 0 to 3; index 3 is the title section and the others are the
	 * stacked body sections.
	 */
	private TextPaint textPaints[] = new TextPaint[4];
	private CharSequence texts[] = new CharSequence[4];
	/**
	 * Character offsets where each line of a section ends, filled by layoutText; the last entry is
	 * always the text length.
	 */
	private ArrayList lineBreaks[] = new ArrayList[4];
	/**
	 * One StaticLayout per entry of lineBreaks for the same section, cleared and rebuilt on each
	 * layoutText call.
	 */
	private ArrayList layouts[] = new ArrayList[4];
	private Bitmap icon = null;
	private Paint bitmapPaint = new Paint();
	
	/**
	 * Summed StaticLayout heights per section, set in onMeasure and read in onDraw to centre the
	 * text vertically.
	 */
	private int sectionHeights[] = new int[4];
	private boolean unusedFlags[] = new boolean[4];
	private boolean ellipsizeFlags[] = new boolean[4];
	/**
	 * Set whenever a section's text, the icons or the placeholder change; onMeasure re-runs
	 * layoutText for a section while its flag is set.
	 */
	private boolean layoutDirty[] = new boolean[4];
	/**
	 * When set, layoutText shrinks the section's text size from textSizes toward minTextSizes
	 * until the text fits on one line.
	 */
	private boolean autoSizeFlags[] = new boolean[4];

	private int textSizes[] = new int[4];
	private int minTextSizes[] = new int[4];
	private int alignments[] = new int[4];
	private int maxLines[] = new int[4];
	private boolean iconPlaceholder = false;
	
	/**
	 * Read from attributes; when true and any other of sections 0 to 2 has text, a section is laid
	 * out as a single line regardless of maxLines.
	 */
	private boolean wrapFlag = false;
	
	// Internals
	static private int defaultIconSize = 50;
	/**
	 * Static defaults shared by every instance; initPaints overwrites them with pixel values
	 * converted from dp and sp for the current display, so the metrics of the last constructed
	 * view apply to all.
	 */
	static private int defaultTextSize = 16;
	static private int iconGap = 10;
	static private int titleGap = 5;
	static private int verticalPadding = 5;
	/**
	 * Maximum number of characters layoutText looks back from a computed break to find a space.
	 */
	static private int wordSearchLimit = 10;
	
	private Bitmap rightIcon = null;
	private final Rect bounds = new Rect();
	
	static {
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.measureText("H");
	}

	/**
	 * Initialize a new BrowseItem and parse the xml attributes.
	 */
	public BrowseItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The paints must exist before the attribute loop below sets colour, size and typeface on
		// them.
		initPaints();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BrowseItem);

		// Attributes are read by styleable index; inside the loop each section's value sits at a
		// fixed offset plus the section number.
		wrapFlag = a.getBoolean(4, true);
		for (int i = 0; i < 4; i++) {
			texts[i] = a.getString(i + 9);
			layoutDirty[i] = true;
			textPaints[i].setColor(a.getColor(i + 13, 0xFF000000));
			// A non-positive size leaves textSizes at 0 and the paint at its default size.
			int textSize = a.getDimensionPixelSize(i + 17, defaultTextSize);
			if (textSize > 0) {
				textSizes[i] = textSize;
				textPaints[i].setTextSize(textSize);
			}
			
			// minTextSizes is only read when autoSize is on, so it stays 0 otherwise.
			boolean autoSize = a.getBoolean(i + 25, false);
			if (autoSize) {
				autoSizeFlags[i] = autoSize;
				minTextSizes[i] = a.getDimensionPixelSize(i + 21, 0);
			}
			
			layouts[i] = new ArrayList();
			lineBreaks[i] = new ArrayList();
			alignments[i] = a.getInteger(i + 45, 0);
			maxLines[i] = a.getInteger(i + 29, 1);
			ellipsizeFlags[i] = a.getBoolean(i + 33, false);
			
			// Family values 1, 2 and 3 select sans serif, serif and monospace; any other value
			// leaves font null, meaning the default family.
			int fontFamily = a.getInt(i + 37, -1);
			int typefaceIndex = a.getInt(i + 41, -1);
			Typeface font = null;
			switch (fontFamily) {
				case 1:
					font = Typeface.SANS_SERIF;
					break;
				case 2:
					font = Typeface.SERIF;
					break;
				case 3:
					font = Typeface.MONOSPACE;
					break;
			}
			
			if (typefaceIndex > 0) {
				Typeface tf;
				if (font == null) {
					tf = Typeface.defaultFromStyle(typefaceIndex);
				} else {
					tf = Typeface.create(font, typefaceIndex);
				}
				setTypeface(i, tf);
				
				// Apply style
				int fontStyle = tf != null ? tf.getStyle() : 0;
				// Style bits that were requested but are missing from the resolved typeface are
				// simulated: bold with fake bold, italic with a skew. Example: a request of
				// BOLD_ITALIC (3) on a typeface whose style is BOLD (1) gives need 2, so only the
				// skew is applied.
				int need = typefaceIndex & ~fontStyle;
				textPaints[i].setFakeBoldText((need & Typeface.BOLD) != 0);
	            textPaints[i].setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
			} else {
	            textPaints[i].setFakeBoldText(false);
	            textPaints[i].setTextSkewX(0);
				setTypeface(i, font);
			}
		}
		
		// A left icon given as a drawable resource is decoded now; 0 means none.
		int drawable = a.getResourceId(0, 0);
		if (drawable > 0) {
			setIconResource(drawable);
		}

		a.recycle();
	}

	/**
	 * Splits section i into lines that fit unusedWidth and builds one StaticLayout per line into
	 * layouts[i]. Empty text or a non-positive width leaves the section with no layouts, so its
	 * measured height becomes 0.
	 */
	private void layoutText(int i, int unusedWidth) {
		layouts[i].clear();
		if (texts[i] == null || texts[i].length() == 0 || unusedWidth <= 0) {
			return;
		}
		
		int width = unusedWidth;
		CharSequence line = texts[i];
		Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
		if (alignments[i] == 1) {
			align = Layout.Alignment.ALIGN_CENTER;
		} else if (alignments[i] == 2) {
			align = Layout.Alignment.ALIGN_OPPOSITE;
		}
		
        // Starting from the configured size, one pixel is removed per pass while the whole text is
        // wider than the line. Example: size 16, minimum 12, text fitting at 14: the passes set
        // 15, then 14, then stop. If the text never fits, the paint ends at the minimum plus one,
        // because the minimum itself is never applied.
        if (autoSizeFlags[i]) {
			// Approximate text size
			int textSize = textSizes[i];
			textPaints[i].setTextSize(textSize);
			
			while (textSize > minTextSizes[i]) {
				float textWidth = textPaints[i].measureText(texts[i], 0, texts[i].length());
				if (textWidth > width) {
					textSize--;
					if (textSize > minTextSizes[i]) {
						textPaints[i].setTextSize(textSize);
						continue;
					}
				}
				break;
			}
		}
		
		// Check if other sections have data
		boolean otherEmpty = true;
		// Only sections 0 to 2 are checked, so title text on its own never counts as other data.
		for (int k = 0; k < 3; k++) {
			if (k != i && texts[k] != null && texts[k].length() > 0) {
				otherEmpty = false;
				break;
			}
		}
		
		// Determine line breaks
		lineBreaks[i].clear();
		int lastBreak = 0;
		while (lastBreak < line.length()) {
			// With maxLines 1 the first pass already has 0 + 1 >= 1, so the whole text becomes one
			// line; with maxLines 3, two measured breaks are made and the third line takes the
			// rest.
			if ((wrapFlag && !otherEmpty) || lineBreaks[i].size() + 1 >= maxLines[i]) {
				// Single line or max lines reached -- add line for the rest of the text
				lineBreaks[i].add(line.length());
				break;
			}
			
			// breakText returns how many characters from lastBreak fit within width, measuring
			// forward.
			int breakable = textPaints[i].breakText(line, lastBreak, line.length(), true, width, null);
			if (lastBreak + breakable < line.length()) {
				// Find last space, if there is none, simply break at calculated length
				for (int k = 0; k < wordSearchLimit; k++) {
					if (breakable - 1 - k <= 0) {
						break;
					}
					
					if (line.charAt(lastBreak + breakable - 1 - k) == ' ') {
						breakable = breakable - k;
						break;
					}
				}
			}
			
			// Consume text, add a line break
			lastBreak = lastBreak + breakable;
			lineBreaks[i].add(lastBreak);
		}
		
		// Find actual max width (ellipsize)
		int ellipsizeWidth = width;
		// With ellipsizing on, each layout gets the full text width as its outer width and is
		// truncated in the middle down to width; otherwise the layouts are wrapped at width.
		if (ellipsizeFlags[i]) {
			ellipsizeWidth = (int) textPaints[i].measureText(texts[i], 0, texts[i].length());
		}
		
		// Build layouts
		lastBreak = 0;
		for (int k = 0; k < lineBreaks[i].size(); k++) {
			int nextBreak = (Integer)lineBreaks[i].get(k);
			StaticLayout l = new StaticLayout(texts[i], lastBreak, nextBreak, textPaints[i], 
					ellipsizeWidth, align, 1.0f, 0.0f, false, ellipsizeFlags[i] ? TextUtils.TruncateAt.MIDDLE : null, width);
			layouts[i].add(l);
			lastBreak = nextBreak;
		}
		
	}
	
	private final void initPaints() {
		Resources res = getResources();
		// Converts the dp and sp defaults to pixels for this display and replaces the static
		// values.
		defaultIconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, res.getDisplayMetrics());
		iconGap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, res.getDisplayMetrics());
		defaultTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, res.getDisplayMetrics());
		titleGap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
		verticalPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, res.getDisplayMetrics());
		for (int i = 0; i < 4; i++) {
			textPaints[i] = new TextPaint();
			textPaints[i].setAntiAlias(true);
		}
		
	    bitmapPaint.setAntiAlias(true);
	    bitmapPaint.setFilterBitmap(true);
	}

	/**
	 * Set a Bitmap to be displayed as the left icon.
	 * @param icon Bitmap image. Don't recycle the bitmap. The BrowseItem will do this automatically.
	 */
	public final void setIcon(Bitmap icon) {
		// Assigning the same bitmap again does nothing, so a bitmap still in use is not recycled.
		if (icon != this.icon) {
			// The previous icon is recycled because this view takes over the bitmaps passed in.
			Helper.recycleBitmap(this.icon);
			this.icon = null;
			this.icon = icon;
			for (int i = 0; i < 4; i++) {
				layoutDirty[i] = true;
			}
			requestLayout();
			invalidate();
		}
	}
	
	/**
	 * Set an icon from resources to be displayed as the left icon.
	 * @param id R.drawable.<whatever>
	 */
	public final void setIconResource(int id) {
		if (id > 0) {
			// Each call decodes a new bitmap, which setIcon then takes over.
			setIcon(BitmapFactory.decodeResource(getResources(), id));
		} else {
			setIcon((Bitmap) null);
		}
	}

	/**
	 * Replaces the right bitmap; while one is set it takes the title's place, so all sections are
	 * laid out again.
	 */
	public final void setRightIcon(Bitmap bm) {
		this.rightIcon = bm;
		for (int i = 0; i < 4; i++) {
			layoutDirty[i] = true;
		}
		requestLayout();
		invalidate();
	}
	
	/**
	 * Reserves icon space even without an icon, so the text keeps its position when an icon
	 * arrives later.
	 */
	public final void setIconPlaceholder(boolean iconPlaceholder) {
		this.iconPlaceholder = iconPlaceholder;
		for (int i = 0; i < 4; i++) {
			layoutDirty[i] = true;
		}
		requestLayout();
		invalidate();
	}

	private void setTypeface(int index, Typeface tf) {
        if (textPaints[index].getTypeface() != tf) {
        	textPaints[index].setTypeface(tf);
            requestLayout();
            invalidate();
        }
	}

	/**
	 * Sets text for the specific section 
	 */
	public final void setText(int i, CharSequence text) {
		texts[i] = text;
		layoutDirty[i] = true;
		// Section 0 is laid out again too, because whether another section has text changes how
		// single-line wrapping applies to it.
		if (wrapFlag) {
			layoutDirty[0] = true;
		}
		requestLayout();
		invalidate();
	}
	
	/**
	 * Sets the title text of the BrowseItem. Just a shortcut for setText(3, text).
	 */
	public final void setTitle(CharSequence text) {
		setText(3, text);
	}
	
	/**
	 * Clears text and icons from the view.
	 */
	public final void clear() {
		// Texts are cleared and both bitmaps are recycled through Helper, so callers must not draw
		// those bitmaps afterwards.
		for (int i = 0; i < 4; i++) {
			texts[i] = null;
			layoutDirty[i] = true;
		}

		Helper.recycleBitmap(icon);
		this.icon = null;
		
		Helper.recycleBitmap(this.rightIcon);
		this.rightIcon = null;
	}
	
    @Override
	protected void onMeasure(int wms, int hms) {
		int wMode = MeasureSpec.getMode(wms);
		int wd = MeasureSpec.getSize(wms);
		
		// Without an exact width, the desired width is the widest single-line text of any section
		// plus icon space and padding, capped by the spec's size under AT_MOST.
		if (wMode != MeasureSpec.EXACTLY) {
			int textWidth = 0;
			for (int i = 0; i < 4; i++) {
				if (texts[i] != null && texts[i].length() > 0) {
					textWidth = Math.max(textWidth, (int) textPaints[i].measureText(texts[i], 0, texts[i].length()));
				}
			}

			if (icon != null || iconPlaceholder) {
				textWidth += defaultIconSize + iconGap;
			}
			
			int desiredWidth = textWidth + getPaddingLeft() + getPaddingRight();
			desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
	
			if (wMode == MeasureSpec.AT_MOST) {
				wd = Math.min(desiredWidth, wd);
			} else {
				wd = desiredWidth;
			}
		}
		
		int hMode = MeasureSpec.getMode(hms);
		int hd = MeasureSpec.getSize(hms);

		// Text width left after padding and, when present, the left icon slot.
		int unusedWidth = wd - getPaddingLeft() - getPaddingRight();
		if (icon != null || iconPlaceholder) {
			unusedWidth -= (defaultIconSize + iconGap);
		}
		// A right bitmap takes its width plus the gap from the text. The title is laid out only
		// when there is no right bitmap, using the width before the title itself is subtracted.
		if (rightIcon != null) {
			unusedWidth -= (rightIcon.getWidth() + iconGap);
		} else if (layouts[3] == null || layoutDirty[3]) {
			layoutText(3, unusedWidth);
			sectionHeights[3] = 0;
			for (Iterator iter = layouts[3].iterator(); iter.hasNext();) {
				StaticLayout l = (StaticLayout) iter.next();
				sectionHeights[3]  += l.getHeight();
			}
			
		}

		// The title shares the row with the other sections
		if (texts[3] != null && texts[3].length() > 0) {
			unusedWidth -= (int) textPaints[3].measureText(texts[3], 0, texts[3].length()) + titleGap;
		}

		for (int i = 0; i < 3; i++) {
			if (layouts[i] == null || layoutDirty[i]) {
				layoutText(i, unusedWidth);
			}
			
			// The heights are summed again on every measure pass, even when the layouts were kept.
			sectionHeights[i] = 0;
			for (Iterator iter = layouts[i].iterator(); iter.hasNext();) {
				StaticLayout l = (StaticLayout) iter.next();
				sectionHeights[i]  += l.getHeight();
			}
		}
		
		if (hMode != MeasureSpec.EXACTLY) {
			// The title's height is not included; with an icon or placeholder the content is at
			// least one icon slot tall.
			int textHeight = (sectionHeights[0] + sectionHeights[1] + sectionHeights[2]) + verticalPadding * 2;
			
			if (icon != null || iconPlaceholder) {
				textHeight = Math.max(textHeight, defaultIconSize);
			}
			
			int desiredHeight = textHeight + getPaddingTop() + getPaddingBottom();
			desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
			
			if (hMode == MeasureSpec.AT_MOST) {
				hd = Math.min(desiredHeight, hd);
			} else {
				hd = desiredHeight;
			}
		}
		
		setMeasuredDimension(wd, hd);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int wd = getWidth();
		int hd = getHeight();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getPaddingRight();
		int bottom = getPaddingBottom();
		
		int iconWidth = 0;
		if (icon != null) {
			if (icon.isRecycled()) {
				Log.w("BrowseItem", "Bitmap in BrowseItem is recycled!");
			} else {
				// The icon slot is a square of defaultIconSize, centred vertically within the
				// padding.
				int y = top + (hd - top - bottom - defaultIconSize) / 2;
				int width = icon.getWidth();
				int height = icon.getHeight();
				
				int max = Math.max(width, height);
				// Larger bitmaps are scaled down keeping their aspect ratio, then centred in the
				// slot. Example: a slot of 50 and a 100 x 50 bitmap give 50 x 25, offset 0
				// horizontally and 12 vertically.
				if (max > defaultIconSize) {
					width = width * defaultIconSize / max;
					height = height * defaultIconSize / max;
				}
				
			    int cx = left + (defaultIconSize - width) / 2;
			    int cy = y + (defaultIconSize - height) / 2;
				bounds.set(cx, cy, cx + width, cy + height);

				canvas.drawBitmap(this.icon, null, bounds, bitmapPaint);
			}
		}

		// The text shifts right by the slot width whenever an icon or placeholder is set, even
		// when a recycled bitmap was skipped above.
		if (icon != null || iconPlaceholder) {
			iconWidth = defaultIconSize + iconGap;
		}
		
		int lineHeight = sectionHeights[0] + sectionHeights[1] + sectionHeights[2];

		left = left + iconWidth;
		// Sections 0 to 2 are drawn as one block centred on their summed height, with each line
		// translated below the previous one.
		int textTop = top + (hd - top - bottom - lineHeight) / 2;
		int lh = 0;
		for (int i = 0; i < 3; i++) {
			// Draw non empty lines only 
			if (texts[i] != null && texts[i].length() > 0) {
				for (Iterator iter = layouts[i].iterator(); iter.hasNext();) {
					StaticLayout l = (StaticLayout) iter.next();
					canvas.save();
					canvas.translate(left, textTop + lh);
					l.draw(canvas);
					canvas.restore();
					lh += l.getHeight();
				}
			}
		}

		if (rightIcon != null) {
			int y = top + (hd - top - bottom - rightIcon.getHeight()) / 2;
			int x = wd - right - rightIcon.getWidth();
			bounds.set(x, y, x + rightIcon.getWidth(), y + rightIcon.getHeight());
			canvas.drawBitmap(this.rightIcon, null, bounds, bitmapPaint);
		} else {
			// Drawn only without a right bitmap, matching onMeasure; the title layouts start at
			// the same left edge and are centred on their own height.
			int titleTop = top + (hd - top - bottom - sectionHeights[3]) / 2;
			lh = 0;
			if (texts[3] != null && texts[3].length() > 0) {
				for (Iterator iter = layouts[3].iterator(); iter.hasNext();) {
					StaticLayout l = (StaticLayout) iter.next();
					canvas.save();
					canvas.translate(left, titleTop + lh);
					l.draw(canvas);
					canvas.restore();
					lh += l.getHeight();
				}
			}
		}
	}
}
