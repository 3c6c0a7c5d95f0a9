/*
 * start() prints the launcher window's texts and then those of each dialog still showing, and
 * saves the window as a PNG for a person to look at; it asserts nothing. The PNG goes under the
 * basedir system property, or under the working folder when that is unset.
 */
package com.torroren.ProcessProfiler;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher activity with the host's part done, prints the texts the screen
 * and its dialogs show, and writes the window to target/start.png. Run it with
 * {@code mvn test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BigBrotherActivity activity = Host.start().get();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(root);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				System.out.println("== dialog");
				print(d.getWindow().getDecorView());
			}
		}
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File(System.getProperty("basedir", "."), "target/start.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream f = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("== window written to " + out);
	}

	/**
	 * Depth-first walk: a view not VISIBLE ends the walk for its whole subtree, and each TextView
	 * with non-empty text prints it on its own line.
	 */
	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
