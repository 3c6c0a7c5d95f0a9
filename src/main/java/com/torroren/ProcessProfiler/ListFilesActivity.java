/*
 * Lists stored data sets from ProfilerDatabase through a cursor-backed DataSetAdapter and lets the
 * user open, lock, unlock or delete them. onCreate attaches an empty adapter and starts
 * DataSetLoadTask. refreshList re-queries with the saved "list_files_activity_sort" order and
 * swaps in a new adapter. It runs after lock, unlock or delete and on restart. Every database
 * access first calls getInstance with this activity and then open. Clicking a set opens
 * ProcessListActivity with request code 3, and the result clears the progress spinner.
 */
package com.torroren.ProcessProfiler;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torroren.ProcessProfiler.sysinfo.AnalysisSample;
import com.torroren.ProcessProfiler.sysinfo.ProfilerDatabase;
import com.torroren.ProcessProfiler.sysinfo.SystemUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("NewApi")
public class ListFilesActivity extends SherlockListActivity {

	public ListView listView;
	DataSetAdapter adapter;
	TextView sortNameView;
	TextView sortLengthView;
	private AdView adView;

	public ListFilesActivity() {

	}

	/**
	 * Deletes the named set, then reloads the list with the saved sort.
	 */
	static void deleteSet(final ListFilesActivity activity, final String setName) {
		// The singleton is bound to this activity and opened before the static delete, the same
		// order this class uses before every database call.
		ProfilerDatabase.getInstance(activity);
		ProfilerDatabase.open();
		ProfilerDatabase.deleteSet(setName);
		Toast.makeText(activity, activity.getString(R.string.dsLayoutDeletedDS), Toast.LENGTH_SHORT).show();
		// Reading the saved sort (default 0) keeps the user's chosen order after the deleted row
		// disappears.
		activity.refreshList(SystemUtils.getIntPref("list_files_activity_sort", activity, 0));
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, as window features must be.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.data_sets);
		try {
			final ActionBar actionBar = this.getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setTitle(R.string.dsLayout1);
			actionBar.setBackgroundDrawable(this.getResources().getDrawable(
					R.drawable.actionbar_background));
			actionBar.setDisplayShowTitleEnabled(true);

			actionBar
					.setIcon(new ColorDrawable(this.getResources().getColor(
							android.R.color.transparent)));

			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		} catch (Exception e2) {

			SystemUtils.logErrorToFile(e2.getMessage(), e2);
		}

		if (BigBrotherActivity.isFreeVersion) {
			try {
				adView = (AdView) this.findViewById(R.id.adView);
				adView.setBackgroundColor(getResources().getColor(R.color.gray4));

				final AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);

			} catch (Exception e) {
				SystemUtils.logErrorToFile("ad", e);
			}
		} else {

			adView = (AdView) this.findViewById(R.id.adView);
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}

		}

		// The two header texts act as sort toggles; each listener gets this activity so it can
		// re-sort the list.
		sortNameView = (TextView) this.findViewById(R.id.txtSortName);
		sortLengthView = (TextView) this.findViewById(R.id.txtSortLen);
		sortNameView.setOnClickListener(new SortByNameListener(this));
		sortLengthView.setOnClickListener(new SortByLengthListener(this));

		// A null cursor lets the list have an adapter before DataSetLoadTask supplies data.
		adapter = new DataSetAdapter(this, null);

		this.setListAdapter(adapter);

		try {
			this.setProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		new DataSetLoadTask(this).execute();

		listView = this.getListView();
		// Registering the list enables the long-press menu built in onCreateContextMenu.
		this.registerForContextMenu(listView);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the home arrow acts; every item is still reported as handled.
		if (item.getItemId() == android.R.id.home) {
			this.onBackPressed();
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(this.getString(R.string.Options));
		// Each item's id and order equal its array index, so onContextItemSelected can map back,
		// for example id 2 to menuItems[2].
		final String[] menuItems = this.getResources().getStringArray(R.array.set_options_list);
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		final int menuItemIndex = item.getItemId();

		final String[] menuItems = this.getResources().getStringArray(R.array.set_options_list);
		// This relies on set_options_list being the same array that built the menu.
		final String menuItemName = menuItems[menuItemIndex];
		String setName = null;
		final View targetView = info.targetView;
		listView = this.getListView();

		// The adapter hands back its cursor moved to the long-pressed row, from which the set name
		// is read.
		final SQLiteCursor c = (SQLiteCursor) adapter.getItem(info.position);
		setName = c.getString(c.getColumnIndex("set_name"));

		// The action is chosen by comparing the item's text with string resources, so the array
		// entries must match those strings exactly.
		if (menuItemName.equals(this.getString(R.string.mnuSOLProtect))) {

			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();

			// A failure is shown as a toast with its message, and the list is refreshed in either
			// case.
			try {
				ProfilerDatabase.lockSet(setName);
				Toast.makeText(this, this.getString(R.string.dsLayoutLockedDS),Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				final String err = getString(R.string.dsLayoutLockedErrDS) + ":" + e.getMessage();
				Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
			}
			final int sort = SystemUtils.getIntPref("list_files_activity_sort", this, 0);
			refreshList(sort);

		} else if (menuItemName.equals(this.getString(R.string.mnuSOLUnprotect))) {
			ProfilerDatabase.getInstance(this);
			ProfilerDatabase.open();

			try {
				ProfilerDatabase.unlockSet(setName);
				Toast.makeText(this, this.getString(R.string.dsLayoutLockedDS),Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				final String err = this.getString(R.string.dsLayoutLockedErrDS)+ ":" + e.getMessage();
				Toast.makeText(this,err, Toast.LENGTH_SHORT).show();
			}
			final int sort = SystemUtils.getIntPref("list_files_activity_sort", this, 0);
			refreshList(sort);
		} else if (menuItemName.equals(this.getString(R.string.mnuSOLDelete))) {
			// ask for confirmation before deleting the set
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(this.getString(R.string.warning));
			alert.setMessage(this.getString(R.string.dsLayoutWarning));
			alert.setPositiveButton(this.getString(R.string.yes), new DeleteConfirmListener(this, 
				setName));
			alert.setNegativeButton(this.getString(R.string.cancel), new DeleteCancelListener(this));
			alert.show();

		} else if (menuItemName.equals(this.getString(R.string.cancel))) {
			// Cancel consumes the selection without passing it to the superclass.
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A drawable from getResources shares its state with other uses of back1a, so the
			// alpha of 120 out of 255 applies to them too; any failure is ignored.
			getResources().getDrawable(R.drawable.back1a).setAlpha(120);
		} catch (Exception e) {
		}
	}

	@Override
	public void onRestart() {
		try {
			super.onRestart();
			// A sort value of 2 shows the CPU labels; any other value, such as the default 0,
			// shows the date labels.
			final int sort = SystemUtils.getIntPref("list_files_activity_sort",
					this, 0);

			refreshList(sort);

			if (sort == 2) {
				sortLengthView.setText(this
						.getString(R.string.dsLayoutSortedByCPU));
				sortNameView
						.setText(this.getString(R.string.dsLayoutClickToSortByDate));
			} else {

				sortNameView.setText(this
						.getString(R.string.dsLayoutSortedByDate));
				sortLengthView.setText(this
						.getString(R.string.dsLayoutClickToSortByCPU));
			}			

		} catch (Exception e) {

		}

	}

	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		super.onListItemClick(l, v, position, id);

		try {
			this.setProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// getItemAtPosition returns the adapter's cursor moved to the clicked row.
		final SQLiteCursor itemValue = (SQLiteCursor) l.getItemAtPosition(position);
		final AnalysisSample sampleInfo = new AnalysisSample();
		sampleInfo.setName = itemValue.getString(itemValue.getColumnIndex("set_name"));
		final Intent listProcesses = new Intent(this,ProcessListActivity.class);
		listProcesses.putExtra("set_name", sampleInfo.setName);
		// Request code 3 is the one onActivityResult checks.
		startActivityForResult(listProcesses, 3);

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// This clears the spinner that onListItemClick turned on before leaving.
			this.setProgressBarIndeterminateVisibility(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String setName = null;

		// Only results for request code 3 that carry an intent are read; an intent without extras
		// produces a toast.
		if (requestCode == 3 && data != null) {
			final Bundle b = data.getExtras();
			if (b == null) {
				Toast.makeText(this,getString(R.string.plaProcOptionsG1),Toast.LENGTH_SHORT).show();
			} else {
				setName = b.getString("set_name");
			}
		}

	}

	final void refreshList(final int sort) {
		ProfilerDatabase.getInstance(this);
		ProfilerDatabase.open();

		// The sort value is passed straight to the query, which orders the rows.
		final Cursor result = ProfilerDatabase.queryReports(sort);

		// only older versions need the activity to manage the cursor
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			startManagingCursor(result);
		}

		// the previous adapter's cursor is closed before a new adapter replaces it
		if (adapter != null)
			adapter.changeCursor(null);
		adapter = new DataSetAdapter(this, result);

		this.setListAdapter(adapter);

		adapter.newView(this, result, this.listView);
		// An empty result opens the non-cancelable notice, so the user must press continue.
		if (result.getCount() == 0) {
			showEmptyDialog();
		}

	}

	private void showEmptyDialog() {
		final String message = this.getString(R.string.dsLayoutSomethingWentWrong);

		AlertDialog.Builder builder;

		builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setCancelable(false);

		builder.setPositiveButton(getString(R.string.ccontinue), new EmptyDialogContinueListener(this));
		builder.show();
	}

	// shows the empty dialog when the database holds no valid set
	public final void checkDataSets()
	{

		// getInstance runs outside the try, while errors from opening or checking are only
		// printed.
		ProfilerDatabase.getInstance(this);

		try{
			ProfilerDatabase.open();

			if (ProfilerDatabase.hasNoValidSets())
			{
				showEmptyDialog();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

}
