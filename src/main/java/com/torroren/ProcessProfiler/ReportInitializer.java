package com.torroren.ProcessProfiler;

/**
 * Fills the report once its screen is laid out: the first run posts itself to the window's view,
 * which runs it again on the UI thread after the first layout pass; that run calls populateReport.
 */
final class ReportInitializer implements Runnable {
	final ReportActivity activity;
	private boolean posted = false;

	ReportInitializer(ReportActivity pActivity) {
		activity = pActivity;
	}

	public final void run() {
		if (!posted) {
			// The flag is set before posting, so the posted run goes on to populateReport instead
			// of posting again.
			posted = true;
			activity.getWindow().getDecorView().post(this);
			return;
		}
		ReportActivity.populateReport(activity);
	}
}
