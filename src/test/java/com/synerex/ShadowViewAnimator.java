package com.synerex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Under Robolectric, ViewAnimator.setDisplayedChild keeps an index past the last child (or below 0),
 * so the flipper shows nothing; a device wraps it to the first (or last) child. This restores that.
 * Registered for every test in robolectric.properties.
 */
@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {
	@RealObject private ViewAnimator realAnimator;

	@Implementation
	protected void setDisplayedChild(int whichChild) {
		// An index past the end wraps to 0, and one below 0 wraps to the last child. With no
		// children, -1 is passed on.
		int count = realAnimator.getChildCount();
		if (whichChild >= count) whichChild = 0;
		else if (whichChild < 0) whichChild = count - 1;
		// @Direct calls the real ViewAnimator method rather than this shadow, which would call
		// itself.
		reflector(ViewAnimatorReflector.class, realAnimator).setDisplayedChild(whichChild);
	}

	@ForType(ViewAnimator.class)
	interface ViewAnimatorReflector {
		@Direct
		void setDisplayedChild(int whichChild);
	}
}
