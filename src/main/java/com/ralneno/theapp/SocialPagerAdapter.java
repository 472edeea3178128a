/*
 * Supplies ViewPager pages, one per SocialAppData entry, each showing the entry's app name, its
 * icons and either a login or a task button. instantiateItem inflates a page, rebinds the shared
 * view fields to it and routes both buttons to onClick with the page position. onClick dispatches
 * by socialTypeId to the Facebook, Twitter, Google+ or text-share handlers held by the
 * HomeFragment. Google+ login goes through loginGoogle, and a Facebook login result comes back
 * through the login button's user-info callback, which sends the profile to the fragment once per
 * isSendFbData request.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.ralneno.theapp.social.GooglePlus;
import com.ralneno.theapp.utils.SocialAppData;
import com.ralneno.theapp.utils.SocialSharing;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import org.json.JSONObject;

public class SocialPagerAdapter extends PagerAdapter {

	/**
	 * Owns the loader, the image loader and the per-network helpers that every page uses.
	 */
	private HomeFragment homeFrag;
	private Context context;
	/**
	 * Rebound on every instantiateItem call, so these always refer to the most recently inflated
	 * page, not necessarily the visible one.
	 */
	private TextView btLogin, btTask, tvApp;
	private ImageView appIconIV, typeIV;
	private ArrayList<SocialAppData> socialData;

	private LoginButton fbLoginBtn;
	private SignInButton googleSignInBtn;

	public SocialPagerAdapter(Context context, HomeFragment homeFragment,
			ArrayList<SocialAppData> socialdata) {

		this.socialData = socialdata;
		this.context = context;
		this.homeFrag = homeFragment;

	}

	/**
	 * Each page takes half the pager width, so two pages show side by side.
	 */
	public float getPageWidth(int position) {
		return 0.5f;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison is
		// enough.
		return view == ((View) object);
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no adapter state across configuration changes.
		return null;
	}

	@Override
	public int getCount() {
		return socialData.size();
	}

	@Override
	public Object instantiateItem(View container, final int position) {

		final View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.home_social_task_pager, null);
		btLogin = (TextView) view.findViewById(R.id.btLogin);
		btTask = (TextView) view.findViewById(R.id.btSelect);
		tvApp = (TextView) view.findViewById(R.id.tvApp);
		appIconIV = (ImageView) view.findViewById(R.id.row_icon);
		typeIV = (ImageView) view.findViewById(R.id.typeIV);

		googleSignInBtn = (SignInButton) view.findViewById(R.id.sign_in_button);
		fbLoginBtn = (LoginButton) view.findViewById(R.id.login_button);

		try {

			// A page shows Login when its network needs sign-in: type 3 with the Google API client
			// not connected, or type 1 with the Facebook session not open. Otherwise it shows the
			// task button. Any exception here is logged and leaves the layout's default
			// visibility.
			Session session = Session.getActiveSession();
			tvApp.setText(socialData.get(position).appName);
			if (socialData.get(position).socialTypeId == 3
					&& !homeFrag.googlePlus.mGoogleApiClient.isConnected()) {
				btLogin.setVisibility(View.VISIBLE);
				btTask.setVisibility(View.GONE);
			} else if (socialData.get(position).socialTypeId == 1
					&& !session.isOpened()) {

				btLogin.setVisibility(View.VISIBLE);
				btTask.setVisibility(View.GONE);
			} else {
				btLogin.setVisibility(View.GONE);
				btTask.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

		// position is final and captured, so each page's listeners keep their own index even after
		// the fields move on to later pages.
		btLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialPagerAdapter.this.onClick(v,position);

			}
		});
		
		btTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialPagerAdapter.this.onClick(v,position);

			}
		});

		fbLoginBtn
				.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
					@Override
					public void onUserInfoFetched(GraphUser user) {

						// The flag is cleared before the task starts, so repeated user-info
						// callbacks send the profile only once until the fragment sets it again;
						// empty strings fill the unused arguments.
						if (user != null && homeFrag.isSendFbData) {
							homeFrag.isSendFbData = false;
							try {
								JSONObject obj = user.getInnerJSONObject();
								homeFrag.new SocialUserData()
										.execute(
												obj.optString("name"),
												"",
												obj.optString("email"),
												"",
												obj.optString("gender"),
												"",
												"facebook");
							} catch (Exception e) {
							}
						}
					}
				});

		// Icons load only for non-blank URLs, and the loader is initialised with a default
		// configuration before each display call.
		if (socialData.get(position).appIcon != null
				&& socialData.get(position).appIcon.trim().length() > 0) {
			homeFrag.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			homeFrag.imageLoader.displayImage(socialData.get(position).appIcon,
					appIconIV, homeFrag.options);
		}

		if (socialData.get(position).featureIcon != null
				&& socialData.get(position).featureIcon.trim().length() > 0) {
			homeFrag.imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
			homeFrag.imageLoader.displayImage(
					socialData.get(position).featureIcon, typeIV, homeFrag.options);
		}

		((ViewPager) container).addView(view, 0);

		return view;
	}

	/**
	 * Dispatches by view id; position is the page captured when its listeners were set. The fields
	 * hold the last inflated page's buttons, so the tapped button v is the one disabled.
	 */
	public void onClick(final View v, final int position) {
		if (v.getId() == btTask.getId()) {

			
			// The tapped button is disabled and the loader shown for 5000 ms, which blocks repeat
			// taps while the share starts.
			v.setEnabled(false);

			homeFrag.showLoader();
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					// After the delay, type ids 1 and 2 leave the loader showing, while any other
					// id or an out-of-range position hides it; the button is re-enabled in every
					// case.
					if (socialData != null && socialData.size() > position) {
						if(socialData.get(position).socialTypeId != 2 && socialData.get(position).socialTypeId != 1){
							
							
						
						homeFrag.hideLoader();
					} }else{
						
						homeFrag.hideLoader();
					}

					v.setEnabled(true);
				}
			}, 5000);

			System.out.println("Kim SocialId===="
					+ socialData.get(position).socialTypeId);

			switch (socialData.get(position).socialTypeId) {
			// Type 1 copies the share text, image and id into the Facebook helper and tries the
			// native share dialog; if building or presenting it throws, the feed dialog is used
			// instead.
			case 1:
				homeFrag.facebook.facebookText = socialData.get(position).shareText;
				homeFrag.facebook.facebookImg = socialData.get(position).shareImg;
				homeFrag.facebook.id = ""
						+ socialData.get(position).socialId;

				FacebookDialog shareDialog;
				try {
					shareDialog = new FacebookDialog.ShareDialogBuilder(
							(Activity) context)
							.setFragment(homeFrag)
							.setLink("http://socialtasks.example/")
							.setDescription(homeFrag.facebook.facebookText)
							.setPicture(homeFrag.facebook.facebookImg).build();
					homeFrag.facebook.uiHelper
							.trackPendingDialogCall(shareDialog.present());

				} catch (Exception e) {
					e.printStackTrace();
					homeFrag.facebook.publishFeedDialog();
				}

				break;

			// Type 2 hands the share to SocialSharing as a Twitter post, with the id passed as
			// text.
			case 2:

				homeFrag.sharing
						.shareContent(
								context,
								socialData.get(position).shareText,
								socialData.get(position).shareImg,
								SocialSharing.SocialTypes.TWITTER,
								homeFrag,
								""
										+ (socialData.get(position).socialId));

				break;

			
			case 3:

				// Type 3 stores the share data on the Google+ helper and then runs the actual
				// share on a new background thread.
				homeFrag.googlePlus.googlePlusText = socialData.get(position).shareText;
				homeFrag.googlePlus.googlePlusImg = socialData.get(position).shareImg;
				homeFrag.googlePlus.id = ""
						+ socialData.get(position).socialId;

				homeFrag.googlePlus.onButtonClick(homeFrag,
						socialData.get(position).shareImg,
						socialData.get(position).shareText, "gplus");
				new Thread(new Runnable() {

					@Override
					public void run() {
						homeFrag.googlePlus.shareImageTextGPLUS();

					}
				}).start();

				break;

			// Social Text Share
			case 4:
				// Type 4 only reports the share through the fragment's task, passing the id and
				// the action name.
				homeFrag.new SocialTextShared()
						.execute(
								"" + socialData.get(position).socialId,
								"share");
				break;
			default:

				break;
			}

		} else if (v.getId() == btLogin.getId()) {
			
			
				
			v.setEnabled(false);

			homeFrag.showLoader();
			// Posted through the tapped button to reach the UI thread; it re-enables it.
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
				
					v.setEnabled(true);
					homeFrag.hideLoader();
				}
			}, 5000);
			
			// Login handles only types 1 and 3; any other id just runs the delayed re-enable.
			switch (socialData.get(position).socialTypeId) {
			
			case 1:
				homeFrag.facebook.id = ""
						+ socialData.get(position).socialId;
				// Clicking the page's Facebook LoginButton starts its login, and the result
				// arrives through the user-info callback set in instantiateItem.
				fbLoginBtn.performClick();

				break;

			case 3:
				homeFrag.googlePlus.id = ""
						+ socialData.get(position).socialId;

				loginGoogle(v, position);
				break;

			default:

				break;
			}

		}

	}

	private void loginGoogle(final View loginButton, final int position) {
		
		// Does nothing when the client is already connected; while it is connecting, asks the user
		// to retry instead of starting a second sign-in.
		if(homeFrag.googlePlus.mGoogleApiClient.isConnecting())
		{
			Toast.makeText(context, "Connecting to Google+ please try again.",
					Toast.LENGTH_LONG).show();
		} else if (!homeFrag.googlePlus.mGoogleApiClient.isConnected()) {

			System.out.println("Kim====google is not connected");
			homeFrag.googlePlus.onButtonClick(homeFrag,
					socialData.get(position).shareImg,
					socialData.get(position).shareText, "gplus");

			// isSignInClicked is static on GooglePlus, so it marks the request for whichever
			// instance handles the connection result.
			GooglePlus.isSignInClicked = true;
			loginButton.setEnabled(false);
			loginButton.postDelayed(new Runnable() {

				@Override
				public void run() {
					loginButton.setEnabled(true);
				}
			}, 5000);

			// The click result is only printed, and resolveSignInError runs whatever it is.
			boolean value = googleSignInBtn.performClick();
			System.out.println("Kim GoogleLoginCheck====" + value);

			homeFrag.googlePlus.resolveSignInError();
			
		}

	}

}
