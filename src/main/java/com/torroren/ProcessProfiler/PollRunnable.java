package com.torroren.ProcessProfiler;

/**
 * Takes one LiveService sample on the service's poll thread. It posts itself again intervalMs
 * later before sampling, so a sample starts about once a second however long the reads take.
 * LiveService.onDestroy removes it from the handler, which ends the loop.
 */
final class PollRunnable implements Runnable {
	final LiveService service;

	PollRunnable(LiveService pService) {
		service = pService;
	}

	public final void run() {
		// Reposting first keeps the loop alive when collectSample throws, and fixes the
		// start-to-start spacing.
		service.handler.postDelayed(this, service.intervalMs);
		try {
			LiveService.collectSample(service);
		} catch (Exception e) {
			// collectSample has written the failure to the error file; the next poll tries again.
		}
	}
}
