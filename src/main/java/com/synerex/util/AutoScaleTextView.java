package com.synerex.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.Button;

/**
 * Label (or button) whose text size is given in pixels and shrinks, when needed, until the text
 * fits the view. It has no button look of its own: callers that want one set a background.
 */
public class AutoScaleTextView extends Button {
	/**
	 * This is the smallest size the loop reaches. At 8 px it stops trying, even if the text still
	 * does not fit.
	 */
	private static final float MIN_TEXT_SIZE = 8;

	private final float maxTextSize;

	public AutoScaleTextView(Context context, int maxTextSize) {
		super(context);
		this.maxTextSize = maxTextSize;
		// A transparent background, no minimum sizes and no padding drop the Button look, so only
		// the text limits the view.
		setBackgroundColor(Color.TRANSPARENT);
		setMinHeight(0);
		setMinimumHeight(0);
		setMinWidth(0);
		setMinimumWidth(0);
		setPadding(0, 0, 0, 0);
		// false keeps the text's case as set.
		setAllCaps(false);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the space, so it is recomputed on each size change.
		fitText(w, h);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth(), getHeight());
	}

	/**
	 * Largest size up to the given one at which the text fits the width and height: on one line
	 * for a single-line view, else wrapped.
	 */
	private void fitText(int viewWidth, int viewHeight) {
		// onTextChanged runs in the super constructor, before maxTextSize is set.
		int width = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = viewHeight - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// maxTextSize is 0 while the super constructor runs. A view not yet laid out has width and
		// height 0, so nothing is fitted until onSizeChanged.
		if (maxTextSize <= 0 || width <= 0 || height <= 0) {
			return;
		}
		String text = getText().toString();
		// Measuring works on a copy of the paint, so trial sizes do not change the drawn text.
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		// For example, with a maximum of 20, sizes 20 down to 9 are tried in turn, and 8 is used
		// unchecked when none fits. A maximum of 8 or less is kept as given.
		while (size > MIN_TEXT_SIZE) {
			paint.setTextSize(size);
			// On one line, the text's width and one line's spacing must fit. Otherwise the text
			// wraps to the width, and the whole block must fit the height.
			if (getMaxLines() == 1 ? paint.measureText(text) <= width && paint.getFontSpacing() <= height
					: new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false).getHeight() <= height) {
				break;
			}
			size--;
		}
		// Only a changed size is set, because each setTextSize asks for a new layout.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
