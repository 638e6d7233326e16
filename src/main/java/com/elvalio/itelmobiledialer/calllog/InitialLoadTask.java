package com.elvalio.itelmobiledialer.calllog;

/** First load of the call log page; the adapter restarts loader 0 for later pages. */
final class InitialLoadTask implements Runnable {
	final CallLogFragment fragment;

	InitialLoadTask(CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.getLoaderManager().initLoader(0, null, fragment);
	}
}
