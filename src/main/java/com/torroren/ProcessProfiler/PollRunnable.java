package com.torroren.ProcessProfiler;

/**
 * Takes one LiveService sample, then posts itself again intervalMs later on the service's
 * handler. LiveService.onDestroy removes it from the handler, which ends the loop.
 */
final class PollRunnable implements Runnable {
	final LiveService service;

	PollRunnable(LiveService pService) {
		service = pService;
	}

	public final void run() {
		try {
			LiveService.collectSample(service);
		} catch (Exception e) {
			// collectSample has written the failure to the error file; the next poll tries again.
		}
		service.handler.postDelayed(this, service.intervalMs);
	}
}
