/*
 * Shows a full-screen cover flow whose adapter has been loaded before display.
 */
package de.lanvovik.android.squeezecommander.coverflow;

import android.app.Activity;
import android.os.Bundle;

import de.lanvovik.android.squeezecommander.views.CoverFlow;

public class CoverFlowExample extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		CoverFlow coverFlow;

		coverFlow = new CoverFlow(this);

		// This adapter is replaced below by one whose load() has run, so only the second is set
		// when the view is shown.
		coverFlow.setAdapter(new CoverFlowAdapter(this, this));

		CoverFlowAdapter coverImageAdapter = new CoverFlowAdapter(this, this);

		coverImageAdapter.load();

		coverFlow.setAdapter(coverImageAdapter);
		// Negative spacing makes neighbouring covers overlap; the selection then moves to position
		// 4 with animation, and animations last 1000 ms.
		coverFlow.setSpacing(-100);
		coverFlow.setSelection(4, true);
		coverFlow.setAnimationDuration(1000);
		setContentView(coverFlow);
	}
}
