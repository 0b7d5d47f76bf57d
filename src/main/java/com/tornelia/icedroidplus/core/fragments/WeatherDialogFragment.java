/*
 * Shows the weather in a dimmed, transparent dialog that hosts a nested WeatherFragment declared
 * in its layout, plus a Celsius/Fahrenheit toggle. Both radio buttons start from
 * GlobalSettings.isCelsius. Turning either one on calls updateSetting, which caches the unit,
 * notifies ActivityAccess, switches the nested fragment's units and asks a MainIceActivity or
 * DashboardIceActivity host to refresh its weather. onDestroyView removes the nested fragment
 * through the child fragment manager.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.activities.MainIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;

public class WeatherDialogFragment extends BaseIceDialogFragment {
	public static final String TAG = "WeatherDialogFragment";

	private TextView title;
	private RadioButton cButton;
	private RadioButton fButton;
	private WeatherFragment weatherFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, R.layout.weather_dialog_fragment_layout);

		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();

		// A 90% dim only applies because FLAG_DIM_BEHIND is added below.
		params.dimAmount = 0.90f;

		getDialog().getWindow().setAttributes(params);
		getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getDialog().setCanceledOnTouchOutside(false);
		view.setLayoutParams(params);
		// A transparent window background leaves only the layout's own drawables visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return view;
	}

	@Override
	protected void loadFragment() {
		// The layout must declare the WeatherFragment under this id in the child fragment manager;
		// otherwise the cast result is null.
		weatherFragment = ((WeatherFragment) getChildFragmentManager().findFragmentById(R.id.weatherdialog_weatherfragment));
		// Set before loadWeatherData so the forecast rows use the large item layout.
		weatherFragment.forecastItemLayoutId = R.layout.weather_forecast_large_item;
		weatherFragment.loadWeatherData();

		ImageButton closeButton = (ImageButton) view.findViewById(R.id.weatherdialog_close);
		closeButton.setOnClickListener((v) -> {
			dismissAllowingStateLoss();
		});

		title = (TextView) view.findViewById(R.id.weatherdialog_title);

		cButton = (RadioButton) view.findViewById(R.id.weatherdialog_c);
		cButton.setBackground(mTheme.buttonBgLeftCheckedSelector(context));
		cButton.setTextColor(mTheme.buttonTextCheckedSelector(context));
		// The state is set before the listener is attached, so the initial check does not call
		// updateSetting.
		cButton.setChecked(GlobalSettings.getInstance().isCelsius());
		cButton.setOnCheckedChangeListener((button, isChecked) -> {
			// The button being unchecked also fires with false; ignoring it means one switch calls
			// updateSetting only once.
			if (isChecked) {
				updateSetting(true);
			}
		});

		fButton = (RadioButton) view.findViewById(R.id.weatherdialog_f);
		fButton.setBackground(mTheme.buttonBgRightCheckedSelector(context));
		fButton.setTextColor(mTheme.buttonTextCheckedSelector(context));
		fButton.setChecked(!GlobalSettings.getInstance().isCelsius());
		fButton.setOnCheckedChangeListener((button, isChecked) -> {
			if (isChecked) {
				updateSetting(false);
			}
		});
	}

	@Override
	protected void setIceDescriptions() {
		// Uses views assigned in loadFragment, so it must run after loadFragment.
		title.setText(IceDescriptions.get("dashboard", "weatherLabel"));
		cButton.setText(WeatherFragment.DEGREE_C);
		fButton.setText(WeatherFragment.DEGREE_F);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Remove the nested weather fragment
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.remove(weatherFragment);
		// Allowing state loss avoids an exception when the view is torn down after the host's
		// state has been saved.
		ft.commitAllowingStateLoss();
	}

	//
	// Private methods
	//

	private void updateSetting(boolean celsius) {
		// Update the cached value
		IceCache.put(context, "weatherUnit", celsius);

		// Notify clients about the update
		ActivityAccess.getInstance().onSettingChanged("weatherUnit", celsius ? true : false);

		// Update the weather fragment
		weatherFragment.switchWeatherUnits(celsius);

		// Update the weather overview in the hosting activity
		if (getActivity() instanceof MainIceActivity) {
			((MainIceActivity) getActivity()).updateWeather();
		} else if (getActivity() instanceof DashboardIceActivity) {
			((DashboardIceActivity) getActivity()).updateWeather(celsius);
		}
	}
}
