/*
 * Fragment that only inflates the fragment1 layout, passing false so the inflated view is not
 * attached to the container.
 */
package com.torroren.ProcessProfiler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;

public class Fragment1 extends SherlockFragment {

	public Fragment1() {
	}
	
	 @Override
	 public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
	        return inflater.inflate(R.layout.fragment1, container, false);
	 }

}
