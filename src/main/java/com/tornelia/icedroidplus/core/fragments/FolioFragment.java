/*
 * Shows the signed-in guest's folio: a worker thread fetches the charge list, sums service fee,
 * tax, gratuity and price, and posts the list and the price total to the UI. Tapping a charge
 * opens FolioDetailFragment in the detail container, with that order as a parcel. This code makes
 * the express checkout button visible only when the guest's checkout date falls on today and the
 * server setting EXPRESS_CHECKOUT_ON_OFF reads "on". Confirming its dialog sends an XML checkout
 * request built from the guest fields and the current totals. loadData runs on first load and on
 * each refresh tap.
 */
package com.tornelia.icedroidplus.core.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tornelia.icedroidplus.core.R;
import com.tornelia.icedroidplus.core.activities.DashboardIceActivity;
import com.tornelia.icedroidplus.core.adapters.OrderInfoAdapter;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.OrderInfo;
import com.tornelia.icedroidplus.core.enums.RequestType;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.domain.ServiceResponse;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.JSONBuilder;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.ActivityAccess;
import com.tornelia.icedroidplus.core.utility.IceDescriptions;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

import java.util.List;

import org.joda.time.DateTime;

public class FolioFragment extends BaseIceFragment {

	public static final String TAG = "FolioFragment";
	
	private ListView chargeList;

	private TextView title;
	private TextView total;
	private TextView totalLabel;
	
	private ProgressBar progress;
	private Button expressCheckout;
	
	private GuestUserInfo user;
	
	/**
	 * Set in loadFragment when checkout is today, then combined with the server setting in
	 * loadData.
	 */
	private boolean expressCheckoutEnabled;
	
	// Totals of the folio charges
	private Money totalServiceFee = new Money();
	/**
	 * Each total is replaced by a fresh Money at the start of every successful load and then
	 * written by the worker thread; the click handlers read whatever the last load left.
	 */
	private Money totalTax = new Money();
	private Money totalGratuity = new Money();	
	private  Money totalPrice = new Money();		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		user = GuestUserInfo.getInstance();
		
		// Reports the folio navigation only on first creation, not when the fragment is rebuilt
		// from saved state.
		if (savedInstanceState == null)
			ActivityAccess.getInstance().onNavigateFolio();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, R.layout.folio_fragment_layout);
		return view;
	}

	@Override
	public void loadFragment() {
		View summary = view.findViewById(R.id.foliofragmentlayout_summary);
		
		summary.setBackground(mTheme.colorHeaderBgGradient(context));
		
		title = (TextView) view.findViewById(R.id.foliofragmentlayout_title);
		
		total = (TextView) view.findViewById(R.id.foliofragmentlayout_total);
		totalLabel = (TextView) view.findViewById(R.id.foliofragmentlayout_totallabel);
		progress = (ProgressBar) view.findViewById(R.id.foliofragmentlayout_progress);
		chargeList = (ListView) view.findViewById(R.id.foliofragmentlayout_chargeslist);
		chargeList.setSelector(mTheme.profileListItemSelector(context));
		chargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				OrderInfo orderInfo = (OrderInfo) adapter.getItemAtPosition(position);
				
				FragmentManager manager = getParentFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				Bundle args = new Bundle();
				args.putParcelable("orderInfo", orderInfo);
				FolioDetailFragment fragment = new FolioDetailFragment();
				fragment.setArguments(args);
				// Tagged with the detail fragment's own identifier. No back-stack entry is added,
				// so each tap simply swaps the detail shown in the container.
				transaction.replace(R.id.foliofragmentlayout_foliodetail, fragment, 
						fragment.getIdentifierTag());
				transaction.commit();
			}
		});
		
		expressCheckout = (Button) view.findViewById(R.id.foliofragmentlayout_expresscheckout);
		expressCheckout.setBackground(mTheme.rectRoundCornerActiveColor(context));
		
		expressCheckout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The total is captured at tap time and used both for the dialog text and the
				// Total tag, so the two match; service fee and tax are read from the fields only
				// when the request is built.
				final String totalText = totalPrice.toCurrencyString();
				
				Bundle args = new Bundle();
				args.putString("total", totalText);
				ExpressCheckoutDialogFragment dialog = new ExpressCheckoutDialogFragment();
				dialog.setArguments(args);
				dialog.setOnSubmitExpressCheckoutListener(check_out_email -> {
					// Keeps the network call off the main thread; the initiated and submitted
					// callbacks bracket it.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							XMLRequestBuilder xmlBuilder = new XMLRequestBuilder();
							xmlBuilder.writeTag("GuestId", user.guestUserId);
							xmlBuilder.writeTag("GuestName", user.guestName);
							xmlBuilder.writeTag("RoomID", user.roomNo);
							xmlBuilder.writeTag("LanguageId", PropertyLanguage.getInstance().getLanguageId(context));
							xmlBuilder.writeTag("CheckoutEmail", check_out_email);
							xmlBuilder.writeTag("ServiceCharge", totalServiceFee.toExactString());
							xmlBuilder.writeTag("Tax", totalTax.toExactString());
							xmlBuilder.writeTag("Total", totalText);
							
							ActivityAccess.getInstance().onRequestInitiated(RequestType.EXPRESS_CHECKOUT);
							
							Utility.makeCallXML(
									GlobalSettings.getInstance().icsUrl+RequestType.EXPRESS_CHECKOUT.getSubmitUrl(),
									xmlBuilder.toString());
							
							ActivityAccess.getInstance().onRequestSubmitted(RequestType.EXPRESS_CHECKOUT);
						}
					});
					thread.start();
				});
				dialog.show(getParentFragmentManager(), "ExpressCheckoutDialogFragment");
			}
		});
		
		// Check if the checkout date is today
		DateTime dateMax = IceCalendarManager.getTrimmedInstance().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
		// dateMax is the start of today, and both bounds are exclusive. A checkout at 11:00 today
		// enables the button, while one at 11:00 tomorrow, or one exactly equal to dateMax, does
		// not.
		if (user.checkOutDate.isAfter(dateMax) 
				&& user.checkOutDate.isBefore(dateMax.plusDays(1))) {
			expressCheckoutEnabled = true;
		}
		
		ImageButton refresh = (ImageButton) view.findViewById(R.id.foliofragmentlayout_refresh);
		refresh.setImageDrawable(mTheme.browserRefreshSelectorInverse(context));
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		if (Utility.isTabletDevice(getActivity())) {
			ImageButton close = (ImageButton) view.findViewById(R.id.foliofragmentlayout_close);
			close.setImageDrawable(mTheme.closeSelector(context));
			
			// On a tablet the close button is hidden inside DashboardIceActivity and shown in any
			// other host.
			if (getActivity() instanceof DashboardIceActivity)
				close.setVisibility(View.GONE);
			else
				close.setVisibility(View.VISIBLE);
			
			close.setOnClickListener(this::onCloseClick);
		} else {
			ImageButton back = (ImageButton) view.findViewById(R.id.foliofragmentlayout_back);
			back.setImageDrawable(mTheme.browserBackSelector(context));
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fm = getParentFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// Removes this fragment without adding a back-stack entry.
					ft.remove(FolioFragment.this);
					ft.commit();
				}
			});
		}
		
		loadData();
	}

	@Override
	protected void setIceDescriptions() {
		title.setText(IceDescriptions.get("profile", "folioLabel"));
		totalLabel.setText(IceDescriptions.get("profile", "folioTotalLabel"));
		expressCheckout.setText(IceDescriptions.get("profile", "folioExpressCheckoutLabel"));
	}
	
	private void loadData() {
		// Hides the list and shows the spinner until the worker posts a result; on failure only
		// the spinner is hidden, so the list stays hidden.
		progress.setVisibility(View.VISIBLE);
		chargeList.setVisibility(View.GONE);
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONBuilder data = new JSONBuilder();
				data.addField("guestId", GuestUserInfo.getInstance().guestUserId);
				
				ServiceResponse response = Utility.post(
						GlobalSettings.getInstance().icsUrl+"WSMyAccount.asmx/GetFolioCharge",
						data.toString());
				
				if (response.success()) {
					final List<OrderInfo> orderInfoList = OrderInfo.parseJsonList(response.mResponse);
					
					// Totals restart from zero on every successful load, so a refresh does not add
					// to the previous run's sums. For example, charges priced 12.00 and 3.50 give
					// a totalPrice of 15.50.
					totalServiceFee = new Money();
					totalTax = new Money();
					totalGratuity = new Money();
					totalPrice = new Money();
					
					for (OrderInfo orderInfo : orderInfoList) {
				        //aggregate the fees
						totalServiceFee.value = totalServiceFee.add(orderInfo.serviceFee);
						// add returns the sum, which is stored back into value so it accumulates
						// across the loop.
						totalTax.value = totalTax.add(orderInfo.tax);
						totalGratuity.value = totalGratuity.add(orderInfo.gratuity);
						totalPrice.value = totalPrice.add(orderInfo.price);
			        }
					
					// A separate Money built from the final sum is handed to the UI thread for
					// display.
					final Money totalPriceTag = new Money(totalPrice.value);
					
					safeRunOnUiThread(new Runnable() {
						public void run() {
							chargeList.setAdapter(new OrderInfoAdapter(getActivity(), orderInfoList));
							total.setText(totalPriceTag.toCurrencyString());
							progress.setVisibility(View.GONE);
							chargeList.setVisibility(View.VISIBLE);
						}
					});
				} else {
					safeRunOnUiThread(new Runnable() {
						public void run() {
							progress.setVisibility(View.GONE);
						}
					});
				}
				
				// Check Express Checkout availability
				final JSONBuilder keyParams = new JSONBuilder();
				// The settings query runs after the folio fetch whatever its outcome, and this
				// method only ever switches the button to visible.
				keyParams.addField("key", "EXPRESS_CHECKOUT_ON_OFF");
				
				ServiceResponse keyResponse = Utility.post(
						GlobalSettings.getInstance().icsUrl+"WSSystemFunction.asmx/GetSettingValueByKey", 
						keyParams.toString());
				
				if (keyResponse.success()) {
					String buttonValue = keyResponse.mResponse;
					
					// Needs both the date check from loadFragment and a response of "on" in any
					// letter case, for example "ON".
					if (expressCheckoutEnabled && buttonValue.equalsIgnoreCase("on")) {
						safeRunOnUiThread(() -> expressCheckout.setVisibility(View.VISIBLE));
					}
				}
			}
		});
		thread.start();
	}
	
}
