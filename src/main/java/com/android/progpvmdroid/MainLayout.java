package com.android.progpvmdroid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Root of activity_main: the first child is the side menu, the second the content. The menu
 * starts hidden (gone in the layout) and toggleMenu() shows or hides it.
 */
public class MainLayout extends LinearLayout {

	public MainLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggleMenu() {
		// Child 0 is the menu; GONE rather than INVISIBLE lets the content take its width back.
		getChildAt(0).setVisibility(isMenuShown() ? View.GONE : View.VISIBLE);
	}

	public boolean isMenuShown() {
		return getChildAt(0).getVisibility() == View.VISIBLE;
	}
}
