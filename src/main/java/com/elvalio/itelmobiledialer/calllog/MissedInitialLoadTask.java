package com.elvalio.itelmobiledialer.calllog;

/** First load of the missed-call page; the adapter restarts loader 0 for later pages. */
final class MissedInitialLoadTask implements Runnable {
	final MissedCallLogFragment fragment;

	MissedInitialLoadTask(MissedCallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
