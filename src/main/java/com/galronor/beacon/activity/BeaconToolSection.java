/*
 * The decision is made once, in the constructor, by walking the context chain to the hosting
 * Activity and comparing its class name with the tag or the package prefix. A section that is not
 * shown stays GONE. When it is shown, attaching to the window hides every sibling except other
 * tool sections, which have each made their own decision.
 */
package com.galronor.beacon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 测试工具界面的视图区。
 * The tool's screens and adapters use layouts of the app under the app's names (activity_boomsale,
 * activity_commodity, ...), so those layouts also hold the tool's views, grouped in this section.
 * Inflated for a tool screen (an activity of com.galronor.beacon) the section is shown and the
 * app's own views beside it are hidden; inflated anywhere else the section is hidden and the app's
 * screen stays as it is. A section whose android:tag names a tool activity class is shown only on
 * that screen (two tool screens share activity_boomsale).
 */
public class BeaconToolSection extends LinearLayout {

	private final boolean forTool;

	public BeaconToolSection(Context context, AttributeSet attrs) {
		super(context, attrs);
		// android:tag is applied from attrs by the View constructor, so getTag() already holds it
		// here.
		forTool = isToolContext(context, getTag());
		if (!forTool) {
			setVisibility(View.GONE);
		}
	}

	private static boolean isToolContext(Context context, Object tag) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				String name = context.getClass().getName();
				if (tag != null && !tag.toString().trim().equals("")) {
					return name.equals(tag.toString().trim());
				}
				return name.startsWith("com.galronor.beacon.");
			}
			// Inflation contexts are often wrappers around the Activity, so base contexts are
			// unwrapped until an Activity appears; an application context ends the loop and gives
			// false.
			context = ((ContextWrapper) context).getBaseContext();
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (forTool && getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				if (child != this && !(child instanceof BeaconToolSection)) {
					child.setVisibility(View.GONE);
				}
			}
		}
	}
}
