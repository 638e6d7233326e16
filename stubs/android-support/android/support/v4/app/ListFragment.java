// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.widget.ListAdapter;
import android.widget.ListView;

/** A fragment whose own layout holds android.R.id.list. */
public class ListFragment extends Fragment {
	public void setListAdapter(ListAdapter a) { a().setAdapter(a); }
	/** getListView. */
	public ListView a() { return (ListView) f.getView().findViewById(android.R.id.list); }
	/** setListShown: a hook for subclasses. */
	public void c(boolean shown) {}
	/** setListShownNoAnimation(true): a hook for subclasses. */
	public void b() {}
}
