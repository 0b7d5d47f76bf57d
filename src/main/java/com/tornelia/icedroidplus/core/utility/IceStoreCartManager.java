/*
 * Keeps one store's cart: the chosen items, the order date/time and the longest lead time among
 * them. It turns the cart into an XML order for the server. Adding an item runs one of three
 * paths: automatic scheduling, a date/time picker dialog, or the remote-delivery dialogs. Some
 * paths add the item at once and others only after the user picks a time. Menu-time helpers check
 * candidate times against daily or day-of-week windows, and the totals come from item prices plus
 * the gratuity, service fee and tax rules in StoreIceActivity.STORE_INFO. Each change to the items
 * is reported to the registered listeners, and order, totals and delivery logic also read the
 * static StoreIceActivity.CART and STORE_DELIVERY_INFO.
 */
package com.tornelia.icedroidplus.core.utility;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tornelia.android.widget.IceDialog;
import com.tornelia.icedroidplus.core.activities.StoreIceActivity;
import com.tornelia.icedroidplus.core.domain.GuestUserInfo;
import com.tornelia.icedroidplus.core.domain.OptionSet;
import com.tornelia.icedroidplus.core.domain.OptionSetModifier;
import com.tornelia.icedroidplus.core.domain.StoreItem;
import com.tornelia.icedroidplus.core.domain.StoreMenuAvailability;
import com.tornelia.icedroidplus.core.domain.StoreMenuTime;
import com.tornelia.icedroidplus.core.domain.StoreRemoteDeliveryOption;
import com.tornelia.icedroidplus.core.enums.DayOfWeek;
import com.tornelia.icedroidplus.core.enums.StoreType;
import com.tornelia.icedroidplus.core.fragments.StoreDateTimeDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryLocationRememberedDialogFragment;
import com.tornelia.icedroidplus.core.fragments.StoreRemoteDeliveryOptionDialogFragment;
import com.tornelia.icedroidplus.core.global.domain.Money;
import com.tornelia.icedroidplus.core.global.domain.PropertyLanguage;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceCache;
import com.tornelia.icedroidplus.core.global.utility.IceCalendarManager;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;
import com.tornelia.icedroidplus.core.global.utility.Utility;
import com.tornelia.icedroidplus.core.utility.xml.XMLRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;

public class IceStoreCartManager
{
	public static final String TAG = "IceStoreCartManager";
	
	/**
	 * Used to build dialogs, to show dialog fragments through its support fragment manager, to
	 * read IceCache and to resolve the property language.
	 */
	private final FragmentActivity context;
	/**
	 * Fixed per cart; it picks the scheduling path in addItemStandard, the menu check in
	 * isMenuAvailableAtOrderTime, the XML layout in submitOrder and the save endpoint.
	 */
	private final StoreType type;
	private final List<StoreItem> items = new ArrayList<StoreItem>();
	private final List<OnItemsChangedListener> onItemsChangedListeners = new ArrayList<OnItemsChangedListener>();
	/**
	 * Null means no time has been chosen yet; addItemStandard, removeItem and clearCart all test
	 * or reset this to decide whether the next item needs scheduling.
	 */
	public DateTime orderDateTime;
	public int numPeopleServed = 1;
	/**
	 * Minutes from now before the order can be fulfilled. It only grows as items with longer lead
	 * times are added, and goes back to the store default when the cart empties.
	 */
	public int leadTime = 0;
	/**
	 * Holds a delivery option id; submitOrder swaps it for the matching option label when one
	 * exists.
	 */
	public String deliveryOption = "";
	public String deliverLocation = "";
	/**
	 * Set from outside; every instance menu lookup and check reads it, and with it null or empty
	 * those lookups find nothing.
	 */
	public List<StoreMenuTime> currentMenuTimes;
	
	public IceStoreCartManager(FragmentActivity context, StoreType type)
	{
		this.context = context;
		this.type = type;
	}
	
	/**
	 * Adds up quantities rather than counting entries, so lines with quantities 2 and 3 give 5.
	 */
	public int getItemCount()
	{
		int result = 0;
		for (StoreItem item : items)
			result += item.quantity;
		
		return result;
	}
	
	/**
	 * Hands out the live backing list, so changes made through it skip listener notification.
	 */
	public List<StoreItem> getItems()
	{
		return items;
	}
	
	/**
	 * The remote-delivery path is taken only when the static cart is empty and delivery info
	 * exists. Every other case schedules through addItemStandard using the global auto-schedule
	 * setting. ActivityAccess is told of the item even when a dialog is still pending and the item
	 * has not been added yet.
	 */
	public void addItem(final StoreItem newItem, final boolean firstAddToCartWithoutUpsell)
	{
		IceLogger.d(TAG, "adding " + newItem.quantity + " item(s) to the " + type.name() + " store: " + newItem.name + " lead time: " + newItem.leadTime + " isUpsell: " + firstAddToCartWithoutUpsell);
		
		if (StoreIceActivity.CART.getItems().size() == 0)
		{
			if (StoreIceActivity.STORE_DELIVERY_INFO != null)
			{
				addItemRemoteDelivery(newItem);
			}
			else
			{
				addItemStandard(newItem, firstAddToCartWithoutUpsell, GlobalSettings.getInstance().scheduleOrdersAutomatically);
			}
		}
		else
		{
			addItemStandard(newItem, firstAddToCartWithoutUpsell, GlobalSettings.getInstance().scheduleOrdersAutomatically);
		}
		
		ActivityAccess.getInstance().onItemAdded(newItem);
	}
	
	/**
	 * With no order time yet, a time is found first. SPA sets it straight away; other stores
	 * either pick the first available slot automatically or open a picker, and with the picker the
	 * item is added only inside its callback. Once a time exists, the item is always added, and a
	 * longer lead time can push the order time later.
	 */
	public void addItemStandard(final StoreItem newItem, final boolean firstAddToCartWithoutUpsell, final boolean scheduleAutomatically)
	{
		if (this.orderDateTime == null)
		{
			if (this.type == StoreType.SPA)
			{
				// Example: leadTime 0 and an item lead time of 60 give now + 0, then minus 0 plus
				// 60, which is now + 60. The stored leadTime becomes 60.
				this.orderDateTime = IceCalendarManager.getTrimmedInstance().plusMinutes(this.leadTime);
				if (newItem.leadTime > this.leadTime)
				{
					this.orderDateTime = this.orderDateTime.minusMinutes(this.leadTime).plusMinutes(newItem.leadTime);
					this.leadTime = newItem.leadTime;
				}
				
				this.items.add(newItem);
				this.notifyItemsChanged(newItem, !firstAddToCartWithoutUpsell);
			}
			else
			{
				Bundle args = new Bundle();
				// The picker and the slot finder both get the larger of the cart's and the item's
				// lead time as the earliest offset.
				args.putInt("leadTime", Math.max(newItem.leadTime, this.leadTime));
				switch (this.type)
				{
					case DINING:
						// Dining windows come from the menu that applies today, not on the
						// eventual order day; with no matching menu no start or end time is
						// passed.
						StoreMenuTime menuToUse = getMenuTime(IceCalendarManager.getTrimmedInstance());
						if (menuToUse != null)
						{
							args.putString("startTime", menuToUse.startTime);
							args.putString("endTime", menuToUse.endTime);
						}
						break;
					case REQUEST_ITEM:
					case LAUNDRY_VALET:
					case CUSTOM:
						args.putString("startTime", newItem.startTime);
						args.putString("endTime", newItem.endTime);
						break;

					default:
						break;
				}
				
				if (scheduleAutomatically)
				{
					StoreDateTimeDialogFragment.DateTimeDeliveryUtils dateTimeUtils = new StoreDateTimeDialogFragment.DateTimeDeliveryUtils(args);
					// The first available slot is searched from now plus the effective lead time.
					// If none is valid, the item is not added and the cart is left as it was.
					DateTime slot =  IceCalendarManager.getTrimmedInstance().plusMinutes(Math.max(newItem.leadTime, this.leadTime));
					slot = dateTimeUtils.calculateFirstAvailableDateTime(slot);
					
					if (dateTimeUtils.isValid())
					{
						this.orderDateTime = slot;
						if (newItem.leadTime > this.leadTime)
							this.leadTime = newItem.leadTime;
						
						this.items.add(newItem);
						this.notifyItemsChanged(newItem, !firstAddToCartWithoutUpsell);
					}
					else
					{
						// Shown only when no slot fits, so the user learns why nothing entered the
						// cart.
						IceDialog iceDialog = new IceDialog(this.context);
						iceDialog.setMessage(IceDescriptions.get("stores", "noAvailabilityText"));
						iceDialog.setGrayButton(IceDescriptions.get("stores", "dismissLabel"));
						iceDialog.setGrayButtonClickListener(view -> iceDialog.dismiss());
						iceDialog.show();
					}
				}
				else
				{
					StoreDateTimeDialogFragment dialogFragment = new StoreDateTimeDialogFragment();
					dialogFragment.setArguments(args);
					// The lambda parameter hides the field, which is why the assignment names
					// IceStoreCartManager.this explicitly.
					dialogFragment.setOnDateTimeSelectedListener(orderDateTime -> {
                        IceStoreCartManager.this.orderDateTime = orderDateTime;
                        if (newItem.leadTime > leadTime)
                            leadTime = newItem.leadTime;

                        items.add(newItem);
                        notifyItemsChanged(newItem, !firstAddToCartWithoutUpsell);
                    });

					dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
				}
			}
		}
		else
		{
			if (newItem.leadTime > this.leadTime)
			{
				// The time moves only if it would fall inside the new lead time. Example: leadTime
				// 15, order 12:20, now 12:00, new lead 45. Since 12:20 is before 12:45, the order
				// becomes 12:20 − 15 + 45 = 12:50.
				if (this.orderDateTime.isBefore(IceCalendarManager.getTrimmedInstance().plusMinutes(newItem.leadTime)))
				{
					this.orderDateTime = this.orderDateTime.minusMinutes(this.leadTime).plusMinutes(newItem.leadTime);
				}
				
				// After shifting, the time may fall outside the menu window that applies on that
				// day, so the window is checked again.
				StoreMenuTime orderMenuTime = this.getMenuTime(this.orderDateTime);
				
				if (orderMenuTime != null)
				{
					boolean checkResult = this.checkMenuTimeValid(this.orderDateTime, orderMenuTime);
					if (!checkResult)
					{
						// Move to the menu start time on the following day
						DateTimeFormatter formatter = IceCalendarManager.getDateTimeFormatICS("h:m a");
						// The menu start string gives the clock time, the year and day of year are
						// copied from the order, and one day is added. The result is that day's
						// menu start on the following day.
						this.orderDateTime = formatter.parseDateTime(orderMenuTime.startTime).withYear(this.orderDateTime.getYear()).withDayOfYear(this.orderDateTime.getDayOfYear()).plusDays(1);
					}
				}
				
				this.leadTime = newItem.leadTime;
			}
			this.items.add(newItem);
			this.notifyItemsChanged(newItem, !firstAddToCartWithoutUpsell);
		}
		// Runs right away, before any picker choice, so it receives whatever orderDateTime holds
		// at that moment.
		ActivityAccess.getInstance().onDeliveryTimeSelected(this.orderDateTime);
	}
	
	/**
	 * An empty option list falls back to standard scheduling. The item goes through
	 * addItemStandard only when there is exactly one option and it is in-room or pickup, and
	 * pickup forces automatic scheduling. Every other case adds the item at once with a rounded
	 * time and then opens a delivery dialog.
	 */
	private void addItemRemoteDelivery(final StoreItem newItem)
	{
		boolean bAddItem = true;
		
		if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() == 0)
		{
			this.addItemStandard(newItem, false, GlobalSettings.getInstance().scheduleOrdersAutomatically);
		}
		else
		{
			// Only the first option's id is inspected to classify the delivery mode.
			boolean bPoolSideDelivery = "poolside".equalsIgnoreCase(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.get(0).id);
			boolean bInRoomDelivery = "inroom".equalsIgnoreCase(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.get(0).id);
			boolean bPickUp = "pickup".equalsIgnoreCase(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.get(0).id);
			
			if (bInRoomDelivery || bPickUp)
			{
				bAddItem = StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() == 1;
			}
			else
			{
				bAddItem = false;
			}
			
			if (bAddItem)
			{
				this.addItemStandard(newItem, false, bPickUp || GlobalSettings.getInstance().scheduleOrdersAutomatically);
			}
			else
			{
				this.orderDateTime = IceCalendarManager.getTrimmedInstance().plusMinutes(this.leadTime);
				final int minuteOfHour = this.orderDateTime.getMinuteOfHour();
				// Rounds up to the next 5-minute mark, always moving forward. For minute 12: 10 +
				// 5 − 12 = 3, giving minute 15. For minute 10: 10 + 5 − 10 = 5, also giving 15.
				final int minutesToRound = 5 * (minuteOfHour / 5) + 5 - minuteOfHour;
				this.orderDateTime = this.orderDateTime.plusMinutes(minutesToRound);
				if (newItem.leadTime > this.leadTime)
				{
					this.orderDateTime = this.orderDateTime.minusMinutes(this.leadTime).plusMinutes(newItem.leadTime);
					this.leadTime = newItem.leadTime;
				}
				
				this.items.add(newItem);
				// The item is already in the cart before any delivery dialog opens, so closing the
				// dialog leaves it there.
				this.notifyItemsChanged(newItem, false);
				
				if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() == 1)
				{
					// With a single option it is chosen for the user; poolside delivery still
					// needs a location.
					StoreIceActivity.CART.deliveryOption = StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.get(0).id;
					if (bPoolSideDelivery)
					{
						// A remembered location is offered only if one is cached and its cached
						// expiration time is still in the future; otherwise the location entry
						// dialog is shown.
						if (!Utility.isStringNullOrEmpty(IceCache.get(this.context, "deliveryLocation", "")) && DateTime.parse(IceCache.get(this.context, "deliveryExpiration", "")).isAfterNow())
						{
							StoreRemoteDeliveryLocationRememberedDialogFragment dialogFragment = new StoreRemoteDeliveryLocationRememberedDialogFragment();
							dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
						}
						else
						{ 
							StoreRemoteDeliveryLocationDialogFragment dialogFragment = new StoreRemoteDeliveryLocationDialogFragment();
							dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
						}
					}
				}
				else
				{
					// Several options: the user must pick one in the option dialog.
					StoreRemoteDeliveryOptionDialogFragment dialogFragment = new StoreRemoteDeliveryOptionDialogFragment();
					dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
				}
			}
		}
	}
	
	/**
	 * Returns true exactly when a dialog was shown: for more than one option, or for a single
	 * poolside option. The result lets callers hold off on their next step.
	 */
	public boolean showDeliveryLocationDialogIfRequired()
	{
		boolean result = false;
		
		if (StoreIceActivity.STORE_DELIVERY_INFO != null && StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection != null)
		{
			if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() > 1)
			{
				StoreRemoteDeliveryOptionDialogFragment dialogFragment = new StoreRemoteDeliveryOptionDialogFragment();
				dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
				result = true;
			}
			else if(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.size() == 1 && StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options.get(0).id.equalsIgnoreCase("poolside"))
			{
				if (!Utility.isStringNullOrEmpty(IceCache.get(this.context, "deliveryLocation", "")) && DateTime.parse(IceCache.get(this.context, "deliveryExpiration", "")).isAfterNow())
				{
					StoreRemoteDeliveryLocationRememberedDialogFragment dialogFragment = new StoreRemoteDeliveryLocationRememberedDialogFragment();
					dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
				}
				else
				{	
					StoreRemoteDeliveryLocationDialogFragment dialogFragment = new StoreRemoteDeliveryLocationDialogFragment();
					dialogFragment.show(this.context.getSupportFragmentManager(), dialogFragment.getTag());
				}
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * List.remove drops only the first entry equal to the argument. An empty cart then forgets its
	 * time and returns to the store's default lead time, or 0 without store info.
	 */
	public void removeItem(StoreItem itemToRemove)
	{
		IceLogger.d(TAG, "removing item from the " + type.name() + " store: " +  itemToRemove.name);
		this.items.remove(itemToRemove);
		if (this.items.size() == 0)
		{
			this.orderDateTime = null;
			this.leadTime = StoreIceActivity.STORE_INFO != null ? StoreIceActivity.STORE_INFO.leadTime : 0;
		}
		ActivityAccess.getInstance().onItemRemoved(itemToRemove);
		// Runs after ActivityAccess has been told, so listeners see the list without the item.
		this.notifyItemsChanged(itemToRemove, false);
	}

	/**
	 * Removes all items from the cart, resets order time to null, and People Served to 1.
	 */
	public void clearCart()
	{
		this.items.clear();
		// deliveryOption and deliverLocation are not reset here.
		this.numPeopleServed = 1;
		// Lead time returns to the store default, matching removeItem, so the next item starts
		// scheduling afresh.
		this.leadTime = StoreIceActivity.STORE_INFO != null ? StoreIceActivity.STORE_INFO.leadTime : 0;
		this.orderDateTime = null;
		
		// Listeners receive a null item here and must handle it.
		this.notifyItemsChanged(null, false);
	}
	
	/**
	 * Returns current menu times based on currently selected order time.
	 * @return StoreMenuTime object, if found for such date/time
	 */
	public StoreMenuTime getMenuTime()
	{
		if (this.currentMenuTimes != null && this.currentMenuTimes.size() > 0)
		{
			// Falls back to the trimmed current time while no order time has been chosen.
			DateTime dateTime = IceCalendarManager.getTrimmedInstance();
			if (this.orderDateTime != null)
				dateTime = this.orderDateTime;
			
			return getMenuTime(this.currentMenuTimes, dateTime);
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Should be called every time you need to retrieve a StoreMenuTime object for a particular date/time.
	 * Provides consistent logic for checking daily and day-of-week menus, and returns daily menu if default.
	 * @param menuTimes - StoreMenuTime object list
	 * @param dateTime - date/time object
	 * @return StoreMenuTime object depending on the logic or null if nothing is found
	 */
	public static StoreMenuTime getMenuTime(List<StoreMenuTime> menuTimes, DateTime dateTime)
	{
		StoreMenuTime menuToUse = null;
		// A day-of-week entry matching the date wins and ends the search. Otherwise the last DAILY
		// entry seen is returned. With neither, the result is null, and so it is for a null or
		// empty list.
		if (menuTimes != null && menuTimes.size() > 0)
		{
			// The Joda day number is mapped to the app's DayOfWeek so its name can be compared
			// with period strings.
			DayOfWeek dayOfWeek = DayOfWeek.fromValue(dateTime.getDayOfWeek());
			for (StoreMenuTime menuTime : menuTimes)
			{
				if (menuTime.period.equals("DAILY"))
				{
					menuToUse = menuTime;
				}
				
				if (dayOfWeek.getName().equals(menuTime.period))
				{
					menuToUse = menuTime;
					break;
				}
			}
		}
		return menuToUse;
	}
	
	/**
	 * Returns current menu times based on a provided date/time object.
	 * @return StoreMenuTime object, if found for such date/time
	 */
	public StoreMenuTime getMenuTime(DateTime dateTime)
	{
		// Unlike the no-argument overload, this passes currentMenuTimes as is; the static method
		// returns null for a null or empty list.
		return getMenuTime(this.currentMenuTimes, dateTime);
	}
	
	/**
	 * Returns the first menu availability within a week starting at the given date/time.
	 * @return StoreMenuAvailability object, or null if none is found
	 */
	public StoreMenuAvailability getNextMenuAvailability(DateTime dateTime)
	{
		if (this.currentMenuTimes != null && this.currentMenuTimes.size() > 0)
		{
			StoreMenuTime menuTime;
			// Tries the given date and the next six days. Any DAILY entry makes the first day
			// match, so days are skipped only for lists that have day-specific entries alone.
			for (int i = 0; i < 7; i ++)
			{
				menuTime = getMenuTime(this.currentMenuTimes, dateTime);
				if (menuTime != null)
					return new StoreMenuAvailability(menuTime, dateTime);
				dateTime = dateTime.plusDays(1);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true if currently selected order time is valid.
	 */
	public boolean isMenuAvailableAtOrderTime(List<StoreMenuTime> menuTimes)
	{
		// Only dining stores are checked; every other type counts as available. A null order time
		// also passes, through checkMenuTimesValid.
		return this.type.equals(StoreType.DINING) ? checkMenuTimesValid(this.orderDateTime, menuTimes) : true;
	}
	
	/**
	 * Checks store menu times against requested time.
	 * @param dateTime check time
	 * @return false if menu/time validation failed
	 */
	public boolean checkMenuTimesValid(DateTime dateTime, List<StoreMenuTime> menuTimes)
	{
		// No time to check counts as valid; a time with no menu that applies on its day counts as
		// invalid.
		if (dateTime != null)
		{
			StoreMenuTime storeMenuTime = getMenuTime(menuTimes, dateTime);
			return storeMenuTime != null && checkMenuTimeValid(dateTime, storeMenuTime);
		}
		
		return true;
	}
	
	/**
	 * Checks current store menu times against current order time.
	 * @return false if menu/time validation failed
	 */
	public boolean checkMenuTimeValid(StoreMenuTime menuTime)
	{
		// Passing null makes the overload below use orderDateTime, which must then be set.
		return this.checkMenuTimeValid(null, menuTime);
	}
	/**
	 * Checks current store menu times against requested time.
	 * @param dateTime check time
	 * @return false if menu/time validation failed
	 */
	public boolean checkMenuTimeValid(DateTime dateTime, StoreMenuTime menuTime)
	{
		// Null dateTime is replaced by orderDateTime, so one of them must be non-null.
		StoreMenuTime storeMenuTime = menuTime;
	
		if (dateTime == null)
		{
			dateTime = this.orderDateTime;
		}
		
		IceLogger.d(TAG, "current date: " + IceCalendarManager.printDateTime(dateTime));
		// Start and end are parsed from "h:m a" strings and placed on the checked date, so only
		// the clock time of the window matters.
		DateTime startDate = dateTime.withTime(IceCalendarManager.getDateTimeFormatICS("h:m a").parseLocalTime(storeMenuTime.startTime));
		IceLogger.d(TAG, "start date: " + IceCalendarManager.printDateTime(startDate));
		DateTime endDate = dateTime.withTime(IceCalendarManager.getDateTimeFormatICS("h:m a").parseLocalTime(storeMenuTime.endTime));
		IceLogger.d(TAG, "end date: " + IceCalendarManager.printDateTime(endDate));
		// Both ends are inclusive. With a 7:00 AM – 11:00 AM menu, 7:00 and 11:00 pass and 11:01
		// fails.
		if (dateTime.isEqual(startDate))
		{
			return true;
		}
		else if (dateTime.isAfter(startDate) && dateTime.isBefore(endDate))
		{
			return true;
		}	
		else if (dateTime.isEqual(endDate))
		{
			return true;
		}
		else
		{
			IceLogger.d(TAG, "validation failed for  " + startDate + " <= " + dateTime + " <= " + endDate);
			return false;
		}
	}
	
	/**
	 * Only pushes the order time later, never earlier. Example: now 12:00, lead 30, order 12:10
	 * gives 12:30; an order at 13:00 stays. Returns null while no time is set.
	 */
	public DateTime updateOrderDateTime()
	{
		if (this.orderDateTime != null)
		{
			DateTime minDateTime = IceCalendarManager.getTrimmedInstance().plusMinutes(this.leadTime);
			if (minDateTime.isAfter(this.orderDateTime))
			{
				this.orderDateTime = minDateTime;
			}
		}
		return this.orderDateTime;
	}
	
	public StoreType getType()
	{
		return this.type;
	}
	
	/**
	 * Sums item totals, gratuity, tax and service fee. Tax is recomputed here and already covers
	 * taxable gratuity and fee.
	 */
	public Money getCartTotal()
	{
		Money result = new Money();
		
		for (StoreItem item : this.items)
			result.value = result.add(item.getItemTotalPrice());
		
		result.value = result.add(getCartGratuity());
		result.value = result.add(getCartTax());
		result.value = result.add(getCartServiceFee());
		
		return result;
	}
	
	public Money getCartSubtotal()
	{
		Money result = new Money();
		
		for (StoreItem item : this.items)
			result.value = result.add(item.getItemTotalPrice());		

		return result;
	}
	
	/**
	 * Starts from per-item taxes. Gratuity and service fee are taxed at STORE_INFO.tax only when
	 * their taxable flags are set. STORE_INFO must be non-null for this and the other fee methods.
	 */
	public Money getCartTax()
	{
		Money result = new Money();
		
		for (StoreItem item : this.items)
			result.value = result.add(item.getItemTotalTax());
		
		if (StoreIceActivity.STORE_INFO.gratuityTaxable)
		{
			result.value = result.add(getCartGratuity().multiply(StoreIceActivity.STORE_INFO.tax));
		}
		if (StoreIceActivity.STORE_INFO.serviceFeeTaxable)
		{
			result.value = result.add(getCartServiceFee().multiply(StoreIceActivity.STORE_INFO.tax));
		}
		
		return result;
	}
	
	public Money getCartGratuity()
	{
		Money result = new Money();
		
		// "%" applies the gratuity to the summed item totals; any other sign uses the gratuity
		// value as a flat amount.
		if (StoreIceActivity.STORE_INFO.gratuitySign.equals("%"))
		{
			for (StoreItem item : this.items)
				result.value = result.add(item.getItemTotalPrice());
				
			result.value = result.multiply(StoreIceActivity.STORE_INFO.gratuity);
		}
		else
		{
			result.value = StoreIceActivity.STORE_INFO.gratuity.value;
		}
		
		return result;
	}
	
	public Money getCartServiceFee()
	{
		Money result = new Money();
		
		// Mirrors gratuity: "%" applies the fee to the subtotal, otherwise the flat fee is added
		// to zero.
		if (StoreIceActivity.STORE_INFO.serviceFeeSign.equals("%"))
		{
			result.value = StoreIceActivity.STORE_INFO.serviceFee.multiply(getCartSubtotal());
		}
		else
		{
			result.value = result.add(StoreIceActivity.STORE_INFO.serviceFee);
		}
		
		return result;
	}
	
	public interface OnItemsChangedListener
	{
		/**
		 * performPopulateItems is true only when addItemStandard adds an item with
		 * firstAddToCartWithoutUpsell false; every other notification passes false.
		 */
		void onItemsChanged(StoreItem newItem, boolean performPopulateItems);
	}
	
	public void notifyItemsChanged(final StoreItem newItem, final boolean performPopulateItems)
	{
		// Listeners run in registration order on the calling thread. Adding or removing one during
		// the callback would make this ArrayList loop throw ConcurrentModificationException.
		for (OnItemsChangedListener onItemsChangedListener : this.onItemsChangedListeners)
		{
			onItemsChangedListener.onItemsChanged(newItem, performPopulateItems);
		}
	}
	
	public boolean submitOrder()
	{
		// Uses the stored guest name and room, with no email, SMS, phone or comments, so the SMS
		// flag becomes "0".
		return this.submitOrder("", GuestUserInfo.getInstance().guestName, GuestUserInfo.getInstance().roomNo, "", "", "", "");
	}
	
	public boolean submitOrder(
			String subjectEmail, 
			String guestName, 
			String roomNo, 
			String guestForAutoSMS, 
			String guestPhoneProvider, 
			String integratedGuestPhone, 
			String comments)
	{
		XMLRequestBuilder xml = new XMLRequestBuilder();
		
		StringBuilder commentsBuffer = new StringBuilder();
		
		// Each part starts with a newline, and the whole buffer is appended to every item's
		// instruction rather than sent once.
		if (!TextUtils.isEmpty(comments))
		{
			commentsBuffer.append("\n");
			commentsBuffer.append(comments);
		}
		
		if (!TextUtils.isEmpty(subjectEmail))
		{
			commentsBuffer.append("\n");
			commentsBuffer.append(IceDescriptions.get("request", "guestEmailHeaderLabel"));
			commentsBuffer.append(": ");
			commentsBuffer.append(subjectEmail);
		}
		
		if (!TextUtils.isEmpty(this.deliveryOption))
		{
			String itemTitle = "order type";
			String itemValue = this.deliveryOption;
				
			// The title and label from delivery info are used only when present. Otherwise the
			// order reads "order type: <option id>".
			if (StoreIceActivity.STORE_DELIVERY_INFO != null && StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection != null
					&& !TextUtils.isEmpty(StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.title))
			{
				itemTitle = StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.title;
								
				if (StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options != null)
				{
					for (StoreRemoteDeliveryOption option : StoreIceActivity.STORE_DELIVERY_INFO.deliverySelection.options)
					{
						if (this.deliveryOption.equals(option.id) && !TextUtils.isEmpty(option.label))
						{
							itemValue = option.label;
							break;
						}
					}
				}
			}
			commentsBuffer.append("\n");
			commentsBuffer.append(itemTitle);
			commentsBuffer.append(": ");
			commentsBuffer.append(itemValue);
		}
		
		// Order time is sent in UTC in this pattern, whatever the device zone.
		DateTimeFormatter formatter = IceCalendarManager.getDateTimeFormatICS("E MMM d H:mm:ss yyyy z").withZoneUTC();
		
		xml.writeTag("GuestId", GuestUserInfo.getInstance().guestUserId);
		xml.writeTag("GuestName", guestName);
		xml.writeTag("RoomNumber", roomNo);
		// Reads the location from the static cart, not from this instance.
		xml.writeTag("Location", StoreIceActivity.CART.deliverLocation);
		// A non-empty SMS number alone switches the SMS flag on.
		xml.writeTag("IfSmsRequest", Utility.isStringNullOrEmpty(guestForAutoSMS) ? "0" : "1");
		xml.writeTag("SmsPhone", guestForAutoSMS);
		xml.writeTag("SmsProvider", guestPhoneProvider); // Guest selected cellular provider.
		xml.writeTag("IfPreRequest", "");
		xml.writeTag("LanguageId", PropertyLanguage.getInstance().getLanguageId(this.context));
		// Amounts are written from fresh calculations, so they match the cart at submit time.
		xml.writeTag("SubTotal", getCartSubtotal().toExactString());	
		xml.writeTag("Gratuity", getCartGratuity().toExactString());
		xml.writeTag("DeliveryFee", getCartServiceFee().toExactString());
		xml.writeTag("Tax", getCartTax().toExactString());
		xml.writeTag("TotalPrice", getCartTotal().toExactString());
		
		switch (this.type)
		{
			case SPA:
				xml.writeTag("Integrate", StoreIceActivity.STORE_INFO.integrated ? "1" : "0");
				xml.writeTag("GuestPhone", integratedGuestPhone);
				xml.startTag("spaList");
					for (StoreItem item : this.items)
					{
						xml.startTag("selectedItemData");
							xml.writeTag("ItemId", item.id);
							xml.writeTag("ItemNum", Integer.toString(item.quantity));
							xml.writeTag("instruction",  item.buildFullInstructions() + commentsBuffer.toString());
							xml.writeTag("spaDate", IceCalendarManager.printDateTime(item.itemDateTime, "MMM dd, yyyy"));
							xml.writeTag("spaTime", IceCalendarManager.printDateTime(item.itemDateTime, "h:m a"));
							xml.writeTag("subMenuId", item.subMenuId);
							xml.writeTag("topMenuId", item.topMenuId);
							xml.writeTag("ReservationId", item.reservationId);
							xml.writeTag("selectedUpgradeId", item.getSelectedUpgradeId());
							xml.startTag("OptionSetList");
							// The labeled break stops after the first selected modifier, so each
							// option set contributes at most one selection; the same rule holds
							// for laundry and custom stores.
							for (OptionSet os : item.optionSets)
							{
								optionsetListFor:
									for (OptionSetModifier osm : os.modifiers)
									{
										if (osm.selected)
										{
											xml.startTag("selectedOptionData");
												xml.writeTag("selectedOption", os.name);
												xml.writeTag("selectedContent", osm.name);
												xml.writeTag("selectedOptionPrice", osm.price.toExactString());
											xml.endTag("selectedOptionData");
											break optionsetListFor;
										}
									}
							}
							xml.endTag("OptionSetList");
						xml.endTag("selectedItemData");
					}
				xml.endTag("spaList");
				break;
			case DINING:
				xml.writeTag("NumPeople", Integer.toString(this.numPeopleServed));
				xml.startTag("diningList");
					for (StoreItem item : this.items)
					{
						xml.startTag("selectedItemData");
							xml.writeTag("ItemId", item.id);
							xml.writeTag("ItemName", item.name);
							xml.writeTag("ItemNum", Integer.toString(item.quantity));
							xml.writeTag("Price", item.price.toExactString());
							xml.writeTag("Tax", item.taxes.toExactString());
							xml.writeTag("subMenuId", item.subMenuId);
							xml.writeTag("topMenuId", item.topMenuId);
							xml.writeTag("instruction", item.buildFullInstructions() + commentsBuffer.toString());
							xml.writeTag("Upsell", item.upsell ? "true" : "false");
							xml.writeTag("selectedUpgradeId", "");
							xml.writeTag("selectedUpgradeName", "");
							xml.writeTag("selectedUpgradePrice", "");
							// Dining alone sends every selected modifier, nested modifiers
							// included, through buildOptionSetXML.
							buildOptionSetXML(item.optionSets, xml);
						xml.endTag("selectedItemData");
					}
				xml.endTag("diningList");
				break;
			case REQUEST_ITEM:
				xml.startTag("reqItemList");
					for (StoreItem item : this.items)
					{
						xml.startTag("selectedItemData");
							xml.writeTag("ItemId", item.id);
							xml.writeTag("ItemNum", Integer.toString(item.quantity));
							xml.writeTag("instruction", item.buildFullInstructions() + commentsBuffer.toString());
						xml.endTag("selectedItemData");
					}
				xml.endTag("reqItemList");
				break;
			case LAUNDRY_VALET:
				xml.startTag("laundryList");
					for (StoreItem item : this.items)
					{
						xml.startTag("selectedItemData");
							xml.writeTag("ItemId", item.id);
							xml.writeTag("ItemNum", Integer.toString(item.quantity));
							xml.writeTag("instruction", item.buildFullInstructions() + commentsBuffer.toString());
							xml.writeTag("selectedUpgradeId", item.getSelectedUpgradeId());
							xml.startTag("OptionSetList");
							for (OptionSet os : item.optionSets)
							{
								optionsetListFor:
								for (OptionSetModifier osm : os.modifiers)
								{
									if (osm.selected)
									{
										xml.startTag("selectedOptionData");
											xml.writeTag("selectedOption", os.name);
											xml.writeTag("selectedContent", osm.name);
											xml.writeTag("selectedOptionPrice", osm.price.toExactString());
										xml.endTag("selectedOptionData");
										break optionsetListFor;
									}
								}
							}
							xml.endTag("OptionSetList");
						xml.endTag("selectedItemData");
					}
				xml.endTag("laundryList");
				break;
			case CUSTOM:
				xml.writeTag("MainMenuId", StoreIceActivity.CUSTOM_STORE_MENU_ID);
				xml.startTag("StoreList");
					for (StoreItem item : this.items)
					{
						xml.startTag("selectedItemData");
							xml.writeTag("ItemId", item.id);
							xml.writeTag("ItemNum", Integer.toString(item.quantity));
							xml.writeTag("instruction", item.buildFullInstructions() + commentsBuffer.toString());
							xml.writeTag("selectedUpgradeId", item.getSelectedUpgradeId());
							xml.startTag("OptionSetList");
							for (OptionSet os : item.optionSets)
							{
								optionsetListFor:
								for (OptionSetModifier osm : os.modifiers)
								{
									if (osm.selected)
									{
										xml.startTag("selectedOptionData");
											xml.writeTag("selectedOption", os.name);
											xml.writeTag("selectedContent", osm.name);
											xml.writeTag("selectedOptionPrice", osm.price.toExactString());
										xml.endTag("selectedOptionData");
										break optionsetListFor;
									}
								}	
							}
							xml.endTag("OptionSetList");
						xml.endTag("selectedItemData");
					}
				xml.endTag("StoreList");
				break;
		}
		// orderDateTime must be set by now; no branch here fills it in.
		xml.writeTag("RequestDateTime", formatter.print(this.orderDateTime));

		// The endpoint is the global base URL plus the type's save path; the boolean comes from
		// the parsed XML response.
		return Utility.makeCallXML(GlobalSettings.getInstance().icsUrl + this.type.getStoreSaveOrder(), xml.toString()).mXmlResponse.getResult();
	}
	
	/**
	 * Writes a ModifierList, always present even when empty. A ModifierGroup appears only for
	 * option sets with at least one selected modifier, and it opens lazily on the first one. Each
	 * modifier repeats this for its own option sets, so the XML nests as deep as the modifiers do.
	 */
	private void buildOptionSetXML(final List<OptionSet> optionSets, XMLRequestBuilder xml)
	{
		xml.startTag("ModifierList");
			for (OptionSet os : optionSets)
			{
				boolean bStarted = false;
				for (OptionSetModifier osm : os.modifiers)
				{
					if (osm.selected)
					{
						if (!bStarted)
						{
							xml.startTag("ModifierGroup");
								xml.writeTag("ModGrpId", os.id);
								xml.writeTag("Title", os.name);
								xml.startTag("Modifiers");
							bStarted = true;
						}
						xml.startTag("ModifierInfo");
							xml.writeTag("ItemId", osm.id);
							xml.writeTag("ItemName", osm.name);
							xml.writeTag("Price", osm.price.toExactString());
							xml.writeTag("Tax", osm.tax.toExactString());
							
							// Nested modifiers carry their own option sets.
							buildOptionSetXML(osm.modifierOptionSets, xml);
							
						xml.endTag("ModifierInfo");
					}
				}
				
				// Closes exactly what the lazy start opened, keeping the tags balanced.
				if (bStarted)
				{
						xml.endTag("Modifiers");
					xml.endTag("ModifierGroup");
				}
			}
		xml.endTag("ModifierList");
	}
	
	/**
	 * Duplicates are allowed; a listener added twice is notified twice.
	 */
	public void addOnItemsChangedListeners(OnItemsChangedListener listener)
	{
		this.onItemsChangedListeners.add(listener);
	}
	
	/**
	 * Removes one registration per call, matched by equals.
	 */
	public void removeOnItemsChangedListeners(OnItemsChangedListener listener)
	{
		this.onItemsChangedListeners.remove(listener);
	}
}
