// Stand-in for the support library's ActionBarDrawerToggle (android.support.v4.app): the drawer
// listener that the app subclasses, and the action bar's home button that opens the drawer or
// closes it. The stand-in draws no indicator, so syncState has nothing to sync.
package android.support.v4.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final DrawerLayout drawerLayout;

	/** The image and the two descriptions are for the indicator, which is not drawn. */
	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		this.drawerLayout = drawerLayout;
	}

	public void syncState() {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
	}

	@Override
	public void onDrawerClosed(View drawerView) {
	}

	public void onConfigurationChanged(Configuration newConfig) {
		syncState();
	}

	/** True when the item is the home button, which then opens the drawer or closes it. */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == null || item.getItemId() != android.R.id.home)
			return false;
		View drawer = drawerLayout.findDrawer();
		if (drawerLayout.isDrawerOpen(drawer))
			drawerLayout.closeDrawer(drawer);
		else
			drawerLayout.openDrawer(drawer);
		return true;
	}
}
