/*
 * DrawerLayout whose touch handling catches any Throwable thrown by the parent implementation. The
 * stack trace is printed and false is returned, so the event counts as not handled or not
 * intercepted instead of crashing the app. All three constructors pass straight through to
 * DrawerLayout.
 */
package oiz.labs.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

public class HackyDrawerLayout extends DrawerLayout {

	public HackyDrawerLayout(Context context) {
		super(context);
	}

	public HackyDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HackyDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			return super.onTouchEvent(event);
		}
		catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		}
		catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}
}
