// Stands in for the Android support library v4: the build this app used is obfuscated and no registry serves it.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A support fragment. The framework never sees it: it runs its host H, a framework fragment that
 * hands every callback on.
 */
public class Fragment {
	static final String K = "android.support.v4.app.Fragment";
	H f = new H();
	LoaderManager l;

	public Fragment() {
		f.o = this;
	}

	/** The host, about to be added: its arguments name this class, so the framework can recreate both. */
	H host() {
		Bundle b = f.getArguments();
		if (b == null)
			f.setArguments(b = new Bundle());
		b.putString(K, getClass().getName());
		return f;
	}

	public FragmentActivity getActivity() { return (FragmentActivity) f.getActivity(); }
	public String getString(int id) { return f.getString(id); }
	public Resources getResources() { return f.getResources(); }
	public LoaderManager getLoaderManager() {
		if (l == null)
			l = new LoaderManager(f.getLoaderManager());
		return l;
	}
	public LayoutInflater getLayoutInflater(Bundle b) { return f.getLayoutInflater(); }
	/** For pager adapters of pages nested in this fragment. */
	public FragmentManager getChildFragmentManager() { return new FragmentManager(f.getChildFragmentManager()); }
	public void setArguments(Bundle b) { f.setArguments(b); }
	/** Without the bundle host() made when none was set. */
	public Bundle getArguments() {
		Bundle b = f.getArguments();
		return b != null && b.size() == 1 && b.containsKey(K) ? null : b;
	}
	public Fragment getParentFragment() { return FragmentManager.o(f.getParentFragment()); }
	public void startActivity(Intent i) { f.startActivity(i); }
	public void startActivityForResult(Intent i, int request) { f.startActivityForResult(i, request); }
	public void registerForContextMenu(View v) { f.registerForContextMenu(v); }

	public void onAttach(Activity a) {}
	public void onCreate(Bundle b) {}
	public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return null; }
	public void onActivityCreated(Bundle b) {}
	public void onStart() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroyView() {}
	public void onDestroy() {}
	public void onDetach() {}
	public void onSaveInstanceState(Bundle out) {}
	public void onActivityResult(int request, int result, Intent i) {}
	public void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo i) {}
	public boolean onContextItemSelected(MenuItem i) { return false; }

	/** The framework fragment behind a support one. A DialogFragment, but it shows a dialog only when added without a container (DialogFragment.onCreate decides). */
	public static class H extends android.app.DialogFragment {
		Fragment o;

		@Override public void onAttach(Activity a) {
			super.onAttach(a);
			if (o == null) try { // recreated from saved state
				java.lang.reflect.Constructor<?> c = Class.forName(getArguments().getString(K)).getDeclaredConstructor();
				c.setAccessible(true);
				o = (Fragment) c.newInstance();
				o.f = this;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			o.onAttach(a);
		}
		@Override public void onCreate(Bundle b) { super.onCreate(b); o.onCreate(b); }
		@Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) { return o.onCreateView(i, c, b); }
		@Override public void onActivityCreated(Bundle b) { super.onActivityCreated(b); o.onActivityCreated(b); }
		@Override public void onStart() { super.onStart(); o.onStart(); }
		@Override public void onResume() { super.onResume(); o.onResume(); }
		@Override public void onPause() { super.onPause(); o.onPause(); }
		@Override public void onDestroyView() { o.onDestroyView(); super.onDestroyView(); }
		@Override public void onDestroy() { o.onDestroy(); super.onDestroy(); }
		@Override public void onDetach() { super.onDetach(); o.onDetach(); }
		@Override public void onSaveInstanceState(Bundle b) { super.onSaveInstanceState(b); o.onSaveInstanceState(b); }
		@Override public void onActivityResult(int q, int r, Intent i) { o.onActivityResult(q, r, i); }
		@Override public void onCreateContextMenu(ContextMenu m, View v, ContextMenu.ContextMenuInfo i) { o.onCreateContextMenu(m, v, i); }
		@Override public boolean onContextItemSelected(MenuItem i) { return o.onContextItemSelected(i); }
	}
}
