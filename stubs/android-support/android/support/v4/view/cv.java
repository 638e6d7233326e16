// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.view;

/** ViewPager's page-change listener. */
public interface cv {
	/** onPageScrolled. */
	void a(int position, float offset);
	/** onPageSelected. */
	void a(int position);
	/** onPageScrollStateChanged: 0 idle, 1 dragging, 2 settling. */
	void b(int state);
}
