// Stand-in for the support library's DrawerLayout (android.support.v4.widget): a FrameLayout in
// which each child laid out at the left or right edge (layout_gravity start/end) is a drawer.
// A closed drawer is hidden (GONE), an open one shown; the listener hears of each opening and
// closing. No sliding, shadow or dimming is drawn. The ActionBarDrawerToggle's home button opens and
// closes the drawer (openDrawer, findDrawer).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

	public interface DrawerListener {
		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);
	}

	private DrawerListener listener;

	public DrawerLayout(Context context) {
		super(context);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Drawers start closed. */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		if (isDrawer(child))
			child.setVisibility(View.GONE);
	}

	/** The stand-in draws no shadow. */
	public void setDrawerShadow(int shadowResId, int gravity) {
	}

	public boolean isDrawerOpen(View drawerView) {
		return drawerView != null && isDrawer(drawerView) && drawerView.getVisibility() == View.VISIBLE;
	}

	public void closeDrawer(View drawerView) {
		if (!isDrawerOpen(drawerView))
			return;
		drawerView.setVisibility(View.GONE);
		if (listener != null)
			listener.onDrawerClosed(drawerView);
	}

	/** openDrawer, for the stand-in's ActionBarDrawerToggle (the app does not call it). */
	public void openDrawer(View drawerView) {
		if (drawerView == null || isDrawerOpen(drawerView))
			return;
		drawerView.setVisibility(View.VISIBLE);
		if (listener != null)
			listener.onDrawerOpened(drawerView);
	}

	/** The first drawer among the children, or null; for the stand-in's ActionBarDrawerToggle. */
	public View findDrawer() {
		for (int k = 0; k < getChildCount(); k++) {
			if (isDrawer(getChildAt(k)))
				return getChildAt(k);
		}
		return null;
	}

	public void setDrawerListener(DrawerListener listener) {
		this.listener = listener;
	}

	private boolean isDrawer(View child) {
		if (child.getParent() != this || !(child.getLayoutParams() instanceof FrameLayout.LayoutParams))
			return false;
		int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
		int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT;
	}
}
