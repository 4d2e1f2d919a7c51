/*
 * Hosts child activities inside one RelativeLayout. launchActivity clears the container, starts
 * the given class through the local activity manager under the id, and adds the child window's
 * decor view, so one child view is shown at a time. onCreate sets the container and stores this
 * instance in a public static field, so launchActivity must only run after onCreate.
 */
package com.symeza.symeza.cn_wuhuchuzuche.main.taxi.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.symeza.symeza.cn_wuhuchuzuche.R;

public class RealTimeForTaxiMainActivityGroup extends BaseActivityGroup
{
	public static RealTimeForTaxiMainActivityGroup REALTIME_FOR_TAXI_MAIN_ACTIVITY_GROUP;
	private RelativeLayout mRelativeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_time_for_taxi_group);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.real_time_for_taxi_group_container);
		REALTIME_FOR_TAXI_MAIN_ACTIVITY_GROUP = this;
	}

	public void launchActivity(String id, Class<?> activityClass)
	{
		mRelativeLayout.removeAllViews();
		Intent intent = new Intent(this, activityClass);
		// When a child with this id is already running, SINGLE_TOP delivers the intent to it
		// instead of recreating it.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Window window = getLocalActivityManager().startActivity(id, intent);
		View view = window.getDecorView();
		mRelativeLayout.addView(view);
	}

}
