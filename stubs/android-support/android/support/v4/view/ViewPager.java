// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the adapter's page views and shows the current one; no swiping, tabs change pages. */
public class ViewPager extends FrameLayout {
	FragmentPagerAdapter p;
	Object[] s = {};
	int c;
	OnPageChangeListener l;

	/** Told of page changes. */
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float offset, int offsetPixels);
		void onPageSelected(int position);
		/** 0 idle, 1 dragging, 2 settling. */
		void onPageScrollStateChanged(int state);
	}

	public ViewPager(Context x, AttributeSet a) { super(x, a); }

	public void setAdapter(FragmentPagerAdapter a) {
		p = a;
		s = new Object[a.getCount()];
		for (int i = 0; i < s.length; i++)
			s[i] = a.instantiateItem(this, i);
		if (c >= s.length)
			c = 0;
		show();
	}

	/** Reports as a smooth scroll of the real one does: settling, selected, scrolled, idle. */
	public void setCurrentItem(int i) {
		// As the real one: a page below 0 is the first, one past the end the last.
		i = Math.max(0, Math.min(i, s.length - 1));
		if (i == c)
			return;
		c = i;
		show();
		if (l != null) {
			l.onPageScrollStateChanged(2);
			l.onPageSelected(i);
			l.onPageScrolled(i, 0f, 0);
			l.onPageScrollStateChanged(0);
		}
	}

	public int getCurrentItem() { return c; }

	public void setOnPageChangeListener(OnPageChangeListener x) { l = x; }

	@Override public void onViewAdded(View v) { show(); }

	void show() {
		for (int k = 0; k < getChildCount(); k++) {
			View v = getChildAt(k);
			v.setVisibility(c < s.length && p.isViewFromObject(v, s[c]) ? VISIBLE : GONE);
		}
	}
}
