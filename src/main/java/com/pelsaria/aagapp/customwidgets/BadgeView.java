/*
 * Builds a red, rounded, bold white-text badge and puts the target view inside a new FrameLayout.
 * The FrameLayout takes the target's old index and layout params in its parent, and the badge is
 * added after the target so it draws on top. setBadgePosition picks the corner through FrameLayout
 * gravity. show and hide only switch visibility.
 */
package com.pelsaria.aagapp.customwidgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge drawn over a corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place in the parent, and the badge sits on top of it. The badge
 * starts hidden.
 */
public class BadgeView extends TextView {

	public static final int POSITION_TOP_LEFT = 1;
	public static final int POSITION_TOP_RIGHT = 2;
	public static final int POSITION_BOTTOM_LEFT = 3;
	public static final int POSITION_BOTTOM_RIGHT = 4;

	public BadgeView(Context context, View target) {
		super(context);
		// Padding and corner radius are in dp and are converted with the screen density. For
		// example, a density of 2 gives 10 px side padding and a 16 px corner radius.
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (5 * density);

		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackground(background);
		setTextColor(Color.WHITE);
		setTextSize(12);
		setTypeface(Typeface.DEFAULT_BOLD);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		// This sets FrameLayout params with gravity before the badge is added, so the container
		// uses them when it adds the badge.
		setBadgePosition(POSITION_TOP_RIGHT);

		ViewGroup parent = (ViewGroup) target.getParent();
		// A target with no parent is not wrapped, and the badge is then attached to nothing.
		if (parent != null) {
			// The index and params are read before the target is removed, so the container lands
			// exactly where the target was.
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout container = new FrameLayout(context);
			parent.addView(container, index, params);
			container.addView(target, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this);
		}
	}

	public void setBadgePosition(int position) {
		int gravity;
		switch (position) {
		case POSITION_TOP_LEFT:
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case POSITION_BOTTOM_LEFT:
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case POSITION_BOTTOM_RIGHT:
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		// Any value other than the three constants above, POSITION_TOP_RIGHT included, gives the
		// top-right corner.
		default:
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		}
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden badge takes up no space in the layout.
	 */
	public void hide() {
		setVisibility(View.GONE);
	}
}
