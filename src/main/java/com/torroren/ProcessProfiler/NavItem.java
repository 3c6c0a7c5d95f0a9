package com.torroren.ProcessProfiler;

/**
 * One drawer row: its name and icon resources and a style (0 = plain; any other value is a
 * SystemUtils.getLevelColor index shown as a colour mark beside the row).
 */
final class NavItem {
	final int nameRes;
	final int iconRes;
	/**
	 * 0 draws no colour mark; a colour index is set after construction.
	 */
	int style = 0;

	NavItem(int pNameRes, int pIconRes) {
		nameRes = pNameRes;
		iconRes = pIconRes;
	}
}
