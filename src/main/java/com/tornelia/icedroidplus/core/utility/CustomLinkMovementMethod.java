/*
 * Intercepts taps on URL spans in a TextView and opens each link by its kind: web links go to a
 * PDF viewer, an in-app browser or a Custom Tab, tel: and mailto: links go to dial and send
 * intents, and any other text is tried as an app package to launch. onTouchEvent finds the tapped
 * span and hands its URL to handleUrl, which can also be called directly. Every launch uses the
 * context given to the constructor.
 */
package com.tornelia.icedroidplus.core.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;

import com.tornelia.icedroidplus.core.activities.BrowserIceActivity;
import com.tornelia.icedroidplus.core.activities.PdfIceActivity;
import com.tornelia.icedroidplus.core.global.utility.GlobalSettings;
import com.tornelia.icedroidplus.core.global.utility.IceLogger;

import java.util.Locale;

/**
 * The default LinkMovementMethod extended to automatically handle "tel:" and "mailto:" links.
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {
	public static final String TAG = "CustomLinkMovementMethod";
	
	private final Context movementContext;
	private final IceThemeUtils iceThemeUtils;

	public CustomLinkMovementMethod(Context movementContext) {
		super();
		this.movementContext = movementContext;
		// Used only to pick the Custom Tab toolbar colour.
		iceThemeUtils = new IceThemeUtils(movementContext);
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		// Only finger-up is intercepted, so a link opens once per tap; down and move events keep
		// the default behaviour.
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts the touch point to layout coordinates: a tap at x=120 in a view with 20 px
			// left padding and no scroll lands at x=100 in the text layout.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Spans covering the tapped character offset; when several overlap, only the first is
			// opened.
			URLSpan[] spans = buffer.getSpans(off, off, URLSpan.class);
			if (spans.length != 0) {
				// The tap is consumed even if handleUrl fails and returns false.
				this.handleUrl(spans[0].getURL());
				
				// If the click event is completely handled, return true.
				return true;
			}
		}

		return super.onTouchEvent(widget, buffer, event);
	}

	public boolean handleUrl(String urlWithWhitespace) {
		// Remove leading/trailing whitespace from URL
		String url = TextUtils.isEmpty(urlWithWhitespace) ? "" : urlWithWhitespace.trim();
		// Lowercased copy used for every prefix and suffix check; it is taken before guessUrl
		// rewrites url, so the .pdf check sees the trimmed original text.
		String lcUrl = url.toLowerCase(Locale.US);
		IceLogger.d(TAG, "handleUrl(" + url + ")");
		
		boolean isInRoomDevice = isInRoomDevice();
		
		try
		{
			// Only http and https URLs take this branch.
			if (URLUtil.isNetworkUrl(url)) {

				// attempt to clean up the URL
				url = URLUtil.guessUrl(url);
				IceLogger.d(TAG, "after URL cleanup: " + url);
				
				if(isInRoomDevice){
					// The suffix is checked on the whole URL, so "file.pdf?v=2" goes to the in-app
					// browser instead of the PDF viewer.
					if (lcUrl.endsWith(".pdf")) {
						movementContext.startActivity(new Intent(movementContext, PdfIceActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse(url)));
						
					} else {
						launchInAppBrowser(movementContext, url);
					}
				}else{
					CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().setUrlBarHidingEnabled(true)
							.setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
								.setToolbarColor(iceThemeUtils.mobileKeyToolBarColor(movementContext))
								.build())
							.build();

					// REORDER_TO_FRONT brings an already running instance of the target activity
					// forward instead of stacking a new one.
					customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					customTabsIntent.launchUrl(movementContext, Uri.parse(url));
				}

				return true;
			} else if ( lcUrl.startsWith("tel:") ) {
				try {
					// ACTION_DIAL only fills in the number in a dialer; it does not place the
					// call.
					movementContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					// no dialer available, fall back to a generic view intent
					movementContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			} else if (lcUrl.startsWith("mailto:")) {
				try {
					movementContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				} catch (ActivityNotFoundException e) {
					// no mail app available, fall back to a generic view intent
					movementContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
				return true;
			} else {
				Uri parsedUrl = Uri.parse(url);
				// For "package:" links the part after the scheme (or the host, for "package://")
				// is taken as the package name; any other text is tried as a package name as is.
				String packageName = lcUrl.startsWith("package:")
						? (parsedUrl.isOpaque() ? parsedUrl.getSchemeSpecificPart() : parsedUrl.getHost())
						: url;
				// getLaunchIntentForPackage returns null when no installed app has that package
				// name or the app has no launcher activity, which sends the link to the
				// ACTION_VIEW fallback.
				Intent launchIntent = movementContext.getPackageManager().getLaunchIntentForPackage(packageName);
				// check on null for uninstalled applications
				if (null == launchIntent) {
					Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					movementContext.startActivity(openIntent);
				} else {
					// CLEAR_TOP together with SINGLE_TOP reuses a running instance of the app's
					// launch activity instead of creating another.
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					movementContext.startActivity(launchIntent);
				}
				return true;
			}
		} 
		catch (RuntimeException ex)
		{
			// Also catches ActivityNotFoundException, a RuntimeException, including one thrown by
			// the tel, mailto and view fallbacks; the failure is logged and reported as false.
			IceLogger.e(TAG, "Unable to open "+url, ex);
			return false;
		}
	}
	
	/**
	 * Protected so a subclass can supply the in-room decision instead of reading GlobalSettings.
	 */
	protected boolean isInRoomDevice() {
		return GlobalSettings.getInstance().isInRoomDevice;
	}
	
	/**
	 * Passes the URL as the "url" extra; FLAG_ACTIVITY_NEW_TASK lets this start from a
	 * non-Activity context.
	 */
	protected void launchInAppBrowser(Context context, String url) {
		Intent browserIntent = new Intent(context, BrowserIceActivity.class)
									.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK))
									.putExtra("url", url);
			
		context.startActivity(browserIntent);
	}
}
