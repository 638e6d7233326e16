// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.support.v4.view.ViewPager;
import android.view.View;

/** Pages of a ViewPager that are fragments, kept in the given manager under a tag per position. */
public abstract class FragmentPagerAdapter {
	final FragmentManager m;

	public FragmentPagerAdapter(FragmentManager m) { this.m = m; }

	public abstract int getCount();
	public abstract Fragment getItem(int position);

	/** The live fragment at this position, or getItem's, added into the pager. */
	public Object instantiateItem(ViewPager v, int position) {
		String tag = "android:switcher:" + v.getId() + ":" + position;
		Fragment f = m.findFragmentByTag(tag);
		if (f == null)
			m.m.beginTransaction().add(v.getId(), (f = getItem(position)).host(), tag).commitAllowingStateLoss();
		return f;
	}

	public boolean isViewFromObject(View v, Object page) { return ((Fragment) page).f.getView() == v; }
}
