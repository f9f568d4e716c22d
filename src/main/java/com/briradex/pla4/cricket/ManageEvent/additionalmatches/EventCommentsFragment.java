/*
 * Shows an event's rating and a Facebook comments plugin for the event inside a WebView, and lets
 * the user submit a new rating. onCreateView parses the stored event JSON into eventData and
 * eventUrl before it calls setupWebView, and that order must hold because the generated page
 * embeds eventUrl. A rating submitted in the dialog is written into eventData and posted to the
 * server. The server's basic_data then replaces eventData, updates the on-screen rating and the
 * tabs screen if one is shown, and is saved. Windows the plugin opens are hosted in popupWebView
 * above the comments view, and the close-popup page makes the fragment close that window and
 * rebuild the comments page.
 */
package com.briradex.pla4.cricket.ManageEvent.additionalmatches;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.briradex.pla4.cricket.R;
import com.briradex.pla4.cricket.SpecialUtil.BaseFragment;
import com.briradex.pla4.cricket.SpecialUtil.Logger;
import com.briradex.pla4.cricket.data.model.EventData;
import com.briradex.pla4.cricket.network.ApiClient.ApiCallback;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCommentsFragment extends BaseFragment {

	/**
	 * Main WebView showing the generated comments page; setupWebView configures and loads it again
	 * after a login popup closes.
	 */
	private WebView commentsView;
	/**
	 * The window the page opened through window.open, or null when none is shown; closePopup
	 * removes and destroys it.
	 */
	private WebView popupWebView;
	private RelativeLayout webviewFrame;
	RatingBar ratingBar;
	TextView ratingText;
	/**
	 * Event basic data; replaced by the server's copy after a rating update, so a later submit
	 * posts the latest values.
	 */
	JSONObject eventData = null;
	ProgressBar progressBar;
	private String eventUrl;
	private static String TAG = "a";
	boolean loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.jevent_comments, container, false);

		setElevation(view.findViewById(R.id.topbar)); // to raise the element
														// to front

		commentsView = (WebView) view.findViewById(R.id.commentsView);
		webviewFrame = (RelativeLayout) view.findViewById(R.id.webview_frame);
		ratingBar = (RatingBar) view.findViewById(R.id.event_rating);
		ratingText = (TextView) view.findViewById(R.id.rating_text);
		this.progressBar = view.findViewById(R.id.progress_bar);

		EventData eventDataManager = getDataManager().getMatch();
		try {
			// If parsing fails, the catch leaves eventUrl and the rating views unset, but the back
			// button and web view are still set up.
			eventData = new JSONObject(eventDataManager.getEventJson());
			eventUrl = "https://www.tournament.example/cricket/" + eventData.get("_id").toString();
			// The rating is shown here exactly as stored, while updateBasicData formats it to at
			// most two decimals.
			ratingText.setText(eventData.get("event_rating").toString());
			ratingBar.setRating(Float.parseFloat(eventData.get("event_rating").toString()));
			RelativeLayout ratingLayout = (RelativeLayout) view.findViewById(R.id.event_rating_layout);
			ratingLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showRatingDialog();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// back button .....
		FrameLayout backBtn = (FrameLayout) view.findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				showManageFragment();
			}
		});

		// Must come after the try block, because the page it builds reads eventUrl.
		setupWebView();

		getDataManager().setJoineeScreen("JEventComments");

		return view;
	}

	private void showRatingDialog() {
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getActivity());
		View mView = layoutInflaterAndroid.inflate(R.layout.rating_layout, null);
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(getActivity());
		final RatingBar input_rating = (RatingBar) mView.findViewById(R.id.event_rating);

		alertDialogBuilderUserInput.setView(mView);
		alertDialogBuilderUserInput.setTitle("Rate Tournament");
		alertDialogBuilderUserInput.setCancelable(false).setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogBox, int id) {
				try {
					// A RatingBar reports 0 when no star is chosen; the positive button still
					// dismisses the dialog, so the user must reopen it after the toast.
					if (input_rating.getRating() != 0) {
						// Stored as a string, e.g. 3.5 becomes "3.5", and written into eventData
						// before the request, so the local copy changes even if the post fails.
						eventData.put("event_rating", String.valueOf(input_rating.getRating()));
						updateBasicData(eventData);
					} else {
						showToast("Please give rating");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogBox, int id) {
				dialogBox.cancel();

			}
		});
		AlertDialog alertDialog = alertDialogBuilderUserInput.create();

		alertDialog.show();
	}

	private void updateBasicData(JSONObject basicData) {
		// When isConnected is false the method does nothing further.
		if (isConnected()) {

			showProgressDialog();
			getConnectionTracker().post("update_basic_data", basicData, new ApiCallback() {

				@Override
				public void onSuccess(JSONObject data) {

					try {
						eventData = data.getJSONObject("data").getJSONObject("basic_data");
						// Rounds to at most two decimals without trailing zeros: 3.6667 shows as
						// 3.67 and 4.0 as 4.
						DecimalFormat df = new DecimalFormat("#.##");
						ratingText.setText(df.format(Float.parseFloat(eventData.get("event_rating").toString())));
						ratingBar.setRating(Float.parseFloat(eventData.get("event_rating").toString()));
						// The refresh is skipped when the container holds another screen, such as this
						// one, which replaced the tabs.
						Fragment joineeTabsFragment = getFragmentManager().findFragmentById(R.id.manage_container);
						if (joineeTabsFragment instanceof JoineeTabsFragment) {
							((JoineeTabsFragment) joineeTabsFragment).showRating(eventData.get("event_rating").toString());
						}
						// Persisted so that later reads of getEventJson see the new rating.
						getDataManager().saveBasicData(data.getJSONObject("data").get("basic_data").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs after the catch, so the progress dialog is dismissed even when the
					// response lacks the expected fields.
					hideProgressDialog();
				}

				@Override
				public void onError(String errorMessage) {

					showGenericError();
					hideProgressDialog();
				}
			});
		}

	}

	public void showManageFragment() {
		Fragment request = new JoineeTabsFragment();
		getFragmentManager().beginTransaction().replace(R.id.manage_container, request).commit();
	}

	public class ToastBridge {
		Context mContext;

		/** Instantiate the interface and set the context */
		ToastBridge(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String msg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}

	private void setupWebView() {

		commentsView.setWebViewClient(new CommentsWebViewClient());
		commentsView.setWebChromeClient(new CommentsChromeClient());
		commentsView.getSettings().setJavaScriptEnabled(true);
		commentsView.getSettings().setAppCacheEnabled(true);
		commentsView.getSettings().setDomStorageEnabled(true);
		// These two settings let window.open in the page reach CommentsChromeClient.onCreateWindow
		// instead of navigating the main view.
		commentsView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		commentsView.getSettings().setSupportMultipleWindows(true);
		commentsView.getSettings().setSupportZoom(false);
		commentsView.getSettings().setBuiltInZoomControls(false);
		commentsView.addJavascriptInterface(new ToastBridge(getActivity()), "as");

		commentsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		CookieManager.getInstance().setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			commentsView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			CookieManager.getInstance().setAcceptThirdPartyCookies(commentsView, true);
		}

		// Builds a minimal page: the script inserts the SDK tag only once, guarded by its element
		// id, and the fb-comments div targets eventUrl, showing five posts with the newest first.
		String link = "<div id=\"fb-root\"></div>\n" + "<script>(function(d, s, id) {\n"
				+ "  var js, fjs = d.getElementsByTagName(s)[0];\n" + "  if (d.getElementById(id)) return;\n"
				+ "  js = d.createElement(s); js.id = id;\n"
				+ "  js.src = 'https://connect.facebook.net/en_GB/sdk.js#xfbml=1&version=v2.11&appId=YOUR_FACEBOOK_APP_ID';\n"
				+ "  fjs.parentNode.insertBefore(js, fjs);\n" + "}(document, 'script', 'facebook-jssdk'));</script>"
				+ " <div class=\"fb-comments\" data-href=\""
				+ eventUrl
				+ "\" data-numposts=\"5\" data-order-by=\"reverse_time\"></div>"
				+ " </body> </html>";

		Log.d("link", link);
		// The base URL becomes the inline page's origin and the base for its relative links.
		commentsView.loadDataWithBaseURL("https://www.tournament.example",link, "text/html", "UTF-8", null);

		commentsView.setMinimumHeight(200);
	}

	private void closePopup() {
		// Does nothing when no popup is open; clearing the field lets onCreateWindow tell whether
		// a popup is present.
		if (popupWebView != null) {
			webviewFrame.removeView(popupWebView);
			popupWebView.destroy();
			popupWebView = null;
		}
	}

	private void setProgressVisible(boolean visible) {
		loading = visible;
		if (visible) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

	class CommentsChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			// A new window requested by the main view replaces any open popup; one requested by
			// the popup itself leaves that popup in place.
			if (view != popupWebView) {
				closePopup();
			}
			// Built with the application context and added to webviewFrame at full size, so it
			// covers the comments view.
			popupWebView = new WebView(FacebookSdk.getApplicationContext());
			popupWebView.setVerticalScrollBarEnabled(false);
			popupWebView.setHorizontalScrollBarEnabled(false);
			popupWebView.setWebViewClient(new CommentsWebViewClient());
			// Reusing this client sends windows opened from the popup through this same method.
			popupWebView.setWebChromeClient(this);
			popupWebView.getSettings().setJavaScriptEnabled(true);
			popupWebView.getSettings().setDomStorageEnabled(true);
			popupWebView.getSettings().setSupportZoom(false);
			popupWebView.getSettings().setBuiltInZoomControls(false);
			popupWebView.getSettings().setSupportMultipleWindows(true);
			popupWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			webviewFrame.addView(popupWebView);
			// The transport in resultMsg must receive the new WebView and be sent back, or the
			// page's window.open gets no window; returning true confirms that a window was
			// created.
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(popupWebView);
			resultMsg.sendToTarget();
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Logger.logInfo(TAG, "onConsoleMessage: " + consoleMessage.message());
			// Returning true marks the console message as handled once it is logged.
			return true;
		}
	}

	private class CommentsWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			setProgressVisible(true);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only navigations to this host stay in the WebView; any other URL returns true and is
			// not loaded, so a link to another site does nothing.
			if ("m.facebook.com".equals(Uri.parse(url).getHost())) {
				return false;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			setProgressVisible(false);
			// the login popup closes itself through this page; reload the comments afterwards
			if (url.contains("/plugins/close_popup.php?reload")) {
				// The Handler is created on the UI thread that delivers this callback, so the
				// runnable also runs there, 600 ms later; popups use this client too, so the popup
				// reaching this page starts the rebuild.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						closePopup();
						setupWebView();
					}
				}, 600);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// cancel aborts the load rather than proceeding, and the progress bar is hidden
			// directly here.
			handler.cancel();
			setProgressVisible(false);
		}
	}
}
