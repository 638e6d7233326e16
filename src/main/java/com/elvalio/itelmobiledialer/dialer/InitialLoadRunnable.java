package com.elvalio.itelmobiledialer.dialer;

/**
 * First load of the invite list, with the fragment as the loader callbacks.
 */
final class InitialLoadRunnable implements Runnable {

	final InviteFriendsFragment fragment;

	InitialLoadRunnable(InviteFriendsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
