// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.widget.ListAdapter;
import android.widget.ListView;

/** A fragment whose own layout holds android.R.id.list. */
public class ListFragment extends Fragment {
	public void setListAdapter(ListAdapter a) { getListView().setAdapter(a); }
	public ListView getListView() { return (ListView) f.getView().findViewById(android.R.id.list); }
	/** A hook for subclasses. */
	public void setListShown(boolean shown) {}
	/** A hook for subclasses. */
	public void setListShownNoAnimation(boolean shown) {}
}
