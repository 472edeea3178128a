/*
 * Feeds an ExpandableRecyclerView with one group row per PartnerItem in tasks and one child row
 * per element of the categories list keyed by that item's type id. Group rows show the item's
 * description and image; tapping one either toggles its selection inside the list (type ids 1, 16
 * and 18) or hands it to OffersFragment.openTask. Child rows show a CampaignInfo or, for type 18,
 * a Promotion. A child tap posts an event, then opens a detail or social screen, or stores the
 * chosen campaign in AppPrefs, reports the start to the server and opens its tracking link or
 * store page. selectedPosition and lastClicked carry the tapped group between clicks, and
 * OffersFragment reads lastClicked back when counting rows.
 */
package com.ralneno.theapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.levelupstudio.recyclerview.ExpandableRecyclerView;
import com.ralneno.theapp.services.ApiClient;
import com.ralneno.theapp.services.ResponseCallback;
import com.ralneno.theapp.utils.AppGlobals;
import com.ralneno.theapp.utils.AppPrefs;
import com.ralneno.theapp.utils.CampaignInfo;
import com.ralneno.theapp.utils.PartnerItem;
import com.ralneno.theapp.utils.Promotion;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class OffersAdapter extends ExpandableRecyclerView.ExpandableAdapter {

	/**
	 * Child lists keyed by PartnerItem type id; a group whose type has no entry here has zero
	 * children. OffersFragment passes AppPrefs.cacheByKey, the same map the group click handler
	 * checks directly.
	 */
	private LinkedHashMap<Integer, ArrayList<?>> categories;
	/**
	 * Taken from the fragment's activity and later cast to Activity and MainFragmentActivity, so
	 * it must be that activity.
	 */
	private Context context;
	/**
	 * Group rows in display order; every group position indexes this list. OffersFragment passes
	 * AppPrefs.partnerList, which the click handler also reads directly, so both name the same
	 * items.
	 */
	private ArrayList<PartnerItem> tasks;
	/**
	 * Source of user id, tokens, URLs and the stored selection (package, campaign id, status,
	 * tracking id) that child taps read and write.
	 */
	private AppPrefs taskStore;
	private OffersFragment fragment;
	/**
	 * Group position of the latest accepted group tap; OffersFragment.getTotalItemCount adds that
	 * group's child count to its row total.
	 */
	public int lastClicked;
	/**
	 * Group drawn as selected, or -1 when none. The constructor sets it to 0, so the first group
	 * is drawn selected on its first bind.
	 */
	private int selectedPosition = -1;

	/**
	 * Reads the activity from the fragment, so the fragment must already be attached when the
	 * adapter is built, or context is null and later casts and inflation fail.
	 */
	public OffersAdapter(OffersFragment fragment,
                         ArrayList<PartnerItem> tasks,
                         LinkedHashMap<Integer, ArrayList<?>> categories) {
		context = fragment.getActivity();
		this.tasks = tasks;
		this.categories = categories;
		this.fragment = fragment;
		taskStore = new AppPrefs(context);
		lastClicked = 0;
		selectedPosition = 0;
	}

	/**
	 * Posts the type name with user id and both tokens to the offer-wall URL; the callback ignores
	 * the reply, so nothing on screen depends on it.
	 */
	private void sendEvent(String type) {

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", taskStore.getUserId());
		params.put("type", type);
		params.put("token", taskStore.getAccessToken());
		params.put("auth_token", taskStore.getAuthToken());
		ApiClient.getInstance(context).post(taskStore.getBaseUrl()+taskStore.getOfferWallUrl(), params, new ResponseCallback() {
			@Override
			public void onResponse(String response) {

			}
		});
    }

    /**
     * Group count, one group per PartnerItem in tasks.
     */
    @Override
    public int a() {

        return tasks.size();
    }

    /**
     * Child count of group i: the size of the categories list for that group's type id, or 0 when
     * i is outside tasks or the type has no list. Example: a group of type 18 whose list holds
     * three Promotion objects gives 3.
     */
    @Override
    public int a(int i) {
        int count = 0;
        if (tasks.size() > i && i >= 0) {
            int typeId = tasks.get(i).getTypeId();
            if (categories.containsKey(typeId)) {
                ArrayList<?> cElements = categories.get(typeId);
                count += cElements.size();
            }
        }
        return count;
    }

    /**
     * Returns 1 for every child whatever its position; 1 is a value createRowHolder inflates as
     * the child layout.
     */
    @Override
    protected int a(int i, int j) {

        return 1;
    }

    /**
     * Builds every holder through createRowHolder, passing the view type on unchanged.
     */
    @Override
    protected ExpandableRecyclerView.c_2 a(ViewGroup viewGroup,
                                           int i) {
        return createRowHolder(viewGroup, i);
    }

    /**
     * The cast holds because createRowHolder only ever returns this class's ViewHolder.
     */
    @Override
    protected void a(ExpandableRecyclerView.c_2 holder, int i) {
        bindTaskHeader((ViewHolder) holder, i);
    }

    /**
     * Child binding goes through bindChildView with group i and child j.
     */
    @Override
    protected void a(ExpandableRecyclerView.c_2 holder, int i,
                     int j) {
        bindChildView((ViewHolder) holder, i, j);
    }

    /**
     * Binds group row position: draws the selected state of the background row and arrow from
     * selectedPosition, sets the description, loads the image with the header logo as placeholder
     * and on error, and installs the tap handler. A position past the end of tasks leaves the row
     * as it was.
     */
    protected void bindTaskHeader(final ViewHolder holder, final int position) {
        final PartnerItem t = getTask(position);
        if (t != null) {
            // Both states are set on every bind because RecyclerView reuses holders for other
            // positions; setting only the selected case would leave stale highlights.
            if (selectedPosition == position) {
                holder.dummyRow.setSelected(true);
                holder.arrowIcon.setSelected(true);
            } else {
                holder.dummyRow.setSelected(false);
                holder.arrowIcon.setSelected(false);
            }
            holder.descText.setText(t.description);
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
            // scrolling back does not fetch the image again.
            Glide.with(fragment).load(t.getImageUrl())
                    .placeholder(R.drawable.mojologo_header)
                    .error(R.drawable.mojologo_header).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.offerIcon);

            holder.taskRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing unless fragment.taskList.a() returns true.
                    if (fragment.taskList.a()) {
                        // position is captured when the row is bound, so it must still index
                        // partnerList when the tap happens.
                        final int type = AppPrefs.partnerList.get(position).getTypeId();
                        // these groups expand in place, the others open their task
                        if (type == 1
                                || type == 16
                                || type == 18) {
                            // The toast only tells the user the group has no child list; the
                            // selection toggle below still runs.
                            if (!AppPrefs.cacheByKey.containsKey(type)) {
                                Toast.makeText(context,
                                        context.getString(R.string.no_data_found),
                                        Toast.LENGTH_SHORT).show();
                            }
                            RelativeLayout parentView = (RelativeLayout) view;
                            // The previously selected group is passed to taskList.b before the
                            // tapped row's own state is examined.
                            if (selectedPosition >= 0) {
                                fragment.taskList.b(selectedPosition);
                                notifyDataSetChanged();
                            }
                            // The row's own selected flag decides the toggle: an unselected row is
                            // passed to taskList.a and becomes selectedPosition; a selected one is
                            // cleared and selectedPosition becomes -1, so the next tap starts with
                            // no previous group.
                            if (!holder.dummyRow.isSelected()) {
                                fragment.taskList.a(position);
                                notifyDataSetChanged();
                                holder.dummyRow.setSelected(true);
                                // Relies on the row layout keeping the view to mark at child index
                                // 1; reordering task_row_layout changes which view gets selected.
                                parentView.getChildAt(1).setSelected(true);
                                selectedPosition = position;
                            } else {
                                holder.dummyRow.setSelected(false);
                                holder.arrowIcon.setSelected(false);
                                parentView.getChildAt(1).setSelected(false);
                                selectedPosition = -1;
                            }
                        } else {
                            // else collapse previous row
                            if (selectedPosition >= 0
                                    && selectedPosition != position) {
                                fragment.taskList.b(selectedPosition);
                            }
                            // openTask shows a progress dialog and disables the list while the
                            // screen for this type opens.
                            fragment.openTask(AppPrefs.partnerList, position);
                            // The opened group becomes the selection, so a tap on another group
                            // later passes this one to taskList.b.
                            selectedPosition = position;
                        }
                        // Recorded for every accepted tap, toggled or opened, and read by
                        // OffersFragment when it counts rows.
                        lastClicked = position;
                    }
                }
            });
        }
    }

    /**
     * Fills a child row from getChild. Type 18 children are cast to Promotion and every other type
     * to CampaignInfo, so a categories list holding the other class for its type throws
     * ClassCastException here. When getChild returns null the row keeps what it showed before.
     */
    protected void bindChildView(final ViewHolder holder, final int groupPosition, final int childPosition) {
        if (this.tasks.size() > groupPosition) {
            final int type = tasks.get(groupPosition).getTypeId();
            CampaignInfo campaign = null;
            Promotion promotion = null;
            Object object = getChild(groupPosition, childPosition);

            if (object != null) {
                if (type == 18) {
                    promotion = (Promotion) object;
                } else {
                    campaign = (CampaignInfo) object;
                }

                // Empty defaults keep the shared setters below working for both kinds; appName and
                // reward stay empty for promotions.
                String detailsStr = "";
                String reward = "";
                String appName = "";
                String offerImage = "";
                if (campaign != null) {
                    detailsStr = campaign.instructions;
                    reward = campaign.displayReward;
                    appName = campaign.appName;
                    offerImage = campaign.imageUrl;
                    holder.rewardText.setVisibility(View.VISIBLE);
                    holder.appNameText.setVisibility(View.VISIBLE);
                    // The data line needs a non-blank dataAmount and dataReward exactly "1"; for
                    // example dataAmount "500MB" with dataReward "1" shows "GET 500MB FREE", and
                    // dataReward "0" hides it.
                    if (campaign.dataAmount.trim().length() > 0 && campaign.dataReward.equals("1")) {
                        holder.dataText.setVisibility(View.VISIBLE);
                        holder.dataText.setText("GET " + campaign.dataAmount + " FREE");
                    } else {
                        holder.dataText.setVisibility(View.GONE);
                    }
                    if (campaign.retention) {
                        holder.retentionText.setVisibility(View.VISIBLE);
                        holder.retentionText.setText(campaign.retentionText);
                    } else {
                        holder.retentionText.setVisibility(View.GONE);
                    }
                    // A campaign already started, meaning stored status "start" and a stored
                    // campaign id equal to this campaignKey, shows the open label padded with
                    // spaces instead of its own buttonText.
                    if (taskStore.getSelStatus().equals("start")
                            && taskStore.getSelCampId().equals(campaign.campaignKey)) {
                        holder.selectButton.setText(" " + context.getString(R.string.open) + " ");
                    } else {
                        holder.selectButton.setText(campaign.buttonText);
                    }
                    // Type 16 overrides both choices above: the retention line is hidden and the
                    // button always shows the open label.
                    if (type == 16) {
                        holder.retentionText.setVisibility(View.GONE);
                        holder.selectButton.setText(context
                                .getString(R.string.open));
                    }
                } else if (promotion != null) {
                    // Promotions hide the reward, app name, data and retention lines explicitly,
                    // because a holder reused from a campaign row may still show them.
                    detailsStr = promotion.description;
                    offerImage = promotion.imageUrl;

                    holder.selectButton.setText(context.getString(R.string.open));
                    holder.retentionText.setVisibility(View.GONE);
                    holder.rewardText.setVisibility(View.GONE);
                    holder.appNameText.setVisibility(View.GONE);
                    holder.dataText.setVisibility(View.GONE);
                }

                // Only the details text is null-checked before trimming.
                detailsStr = (detailsStr == null) ? "" : detailsStr;
                holder.detailsText.setText(detailsStr.trim());
                holder.appNameText.setText(appName);
                // An empty currency code, or one equal to "mojo" ignoring case, shows the reward
                // beside the coin drawable; any other code is prefixed to the reward and parsed as
                // HTML, so code "USD" with reward "0.50" shows "USD 0.50".
                if (taskStore.getCurrencyCode().equalsIgnoreCase("mojo") || taskStore.getCurrencyCode().equals("")) {
                    holder.rewardText.setCompoundDrawablesWithIntrinsicBounds(
                            context.getResources().getDrawable(R.drawable.menu_coin), null, null, null);
                    holder.rewardText.setText(reward);
                } else {
                    holder.rewardText.setText(Html.fromHtml(taskStore.getCurrencyCode() + " " + reward));
                }

                // With no image URL, or when the inflated layout has no row_icon, the icon keeps
                // what a reused holder showed before.
                if (offerImage != null
                        && offerImage.trim().length() > 0
                        && holder.rowIcon != null) {

                    Glide.with(fragment).load(offerImage)
                            .placeholder(R.drawable.placeholder_medium)
                            .error(R.drawable.placeholder_medium)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.rowIcon);
                }

                // Final copies for the click listener; exactly one is non-null, chosen by the type
                // 18 check above.
                final CampaignInfo campaign1 = campaign;
                final Promotion promotion1 = promotion;
                // Child tap: reports the group's typeName, then takes one route. Type 18 opens
                // SocialFragment; otherwise a task in progress for a different package blocks the
                // tap; type 1 opens the offer description; any other type starts the campaign
                // here.
                holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Stays empty for promotions, which never reach the in-progress check
                        // because type 18 is handled first.
                        String packageName = "";
                        if (campaign1 != null) {
                            packageName = campaign1.packageName;
                        }
                        sendEvent(tasks.get(groupPosition).typeName);
                        if (type == 18) {
                            // actionType 1 to 4 selects SocialFragment.socialType; any other value
                            // leaves the previous socialType in place while actionType is still
                            // stored.
                            switch (promotion1.actionType) {
                                case 1:
                                    SocialFragment.socialType = "facebook";
                                    break;
                                case 2:
                                    SocialFragment.socialType = "twitter";
                                    break;
                                case 3:
                                    SocialFragment.socialType = "gplus";
                                    break;
                                case 4:
                                    SocialFragment.socialType = "share";
                                    break;
                            }
                            SocialFragment.actionType = promotion1.actionType;
                            ((MainFragmentActivity) context).showFragment(
                                    new SocialFragment(), true);
                        } else if (taskStore.isTaskInProgress() && !packageName.equals(taskStore.getSelPackageName())) {
                            // Blocks the tap when AppPrefs says a task is running and its stored
                            // package differs from this campaign's; tapping the running campaign
                            // again passes through.
                            Toast.makeText(context,
                                    context.getString(R.string.complete_current_task),
                                    Toast.LENGTH_LONG).show();
                        } else if (type == 1) {
                            // Type 1 only opens the description screen; nothing is stored and no
                            // start request is sent from here.
                            OfferDescFragment desc = new OfferDescFragment();
                            desc.offer = campaign1;
                            ((MainFragmentActivity) context)
                                    .showFragment(desc, true);
                        } else {
                            // Joins user id, campaign key, current time in milliseconds and the
                            // mojo_clone_number string with hyphens; user 42, key abc, time 1000
                            // and number 7 give "42-abc-1000-7". The time part makes each tap's id
                            // differ.
                            String uId = taskStore.getUserId() + "-"
                                    + campaign1.campaignKey + "-"
                                    + System.currentTimeMillis() + "-"
                                    + context.getString(R.string.mojo_clone_number);

                            // Stored first so the start request and the tracking URL below both
                            // carry this same id.
                            taskStore.setSelTrackingUrl(uId);
                            // The selection is written only when no task is running; a repeat tap
                            // on the running campaign keeps the stored selection but still gets a
                            // fresh tracking id.
                            if (!taskStore.isTaskInProgress()) {
                                taskStore.setSelPackageName(campaign1.packageName);
                                taskStore.setSelPackageCat(campaign1.category);
                                taskStore.setSelPackageTime(campaign1.openDuration);
                                taskStore.setSelCampId(campaign1.campaignKey);
                                // reward must be a decimal string such as "1.5"; any other text
                                // makes parseFloat throw inside the click handler.
                                taskStore.setSelCampReward(Float.parseFloat(campaign1.reward));
                            }
                            final TelephonyManager telephonyManager = (TelephonyManager) context
                                    .getSystemService(Context.TELEPHONY_SERVICE);
                            // Sent as "imei"; when the telephony service gives null, the secure
                            // ANDROID_ID is used instead.
                            String deviceId = telephonyManager.getDeviceId();
                            String deviceName = android.os.Build.MANUFACTURER;
                            String model = android.os.Build.MODEL;

                            if (deviceId == null) {
                                deviceId = Settings.Secure.getString(context.getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                            }

                            // Country comes from the SIM, falling back to the locale's country
                            // when the SIM value is empty.
                            String location = telephonyManager.getSimCountryIso();
                            if (location == "" || location.length() == 0) {
                                location = context.getResources().getConfiguration().locale
                                        .getCountry();
                            }

                            // status and campId are read from storage, so they reflect the stored
                            // selection, which this tap only wrote when no task was running.
                            LinkedHashMap<String, String> parameter = new LinkedHashMap<>();
                            parameter.put("deviceName", deviceName);
                            parameter.put("deviceModel", model);
                            parameter.put("imei", deviceId);
                            parameter.put("userId", taskStore.getUserId());
                            parameter.put("campId", taskStore.getSelCampId());
                            parameter.put("location", location);
                            parameter.put("status", taskStore.getSelStatus());
                            parameter.put("token", taskStore.getAccessToken());
                            parameter.put("auth_token", taskStore.getAuthToken());
                            // uniqueId is added only when the stored tracking id is not empty; it
                            // was set a few lines above.
                            if (!taskStore.getSelTrackingUrl().equals("")) {
                                parameter.put("uniqueId", taskStore.getSelTrackingUrl());
                            }
                            // The callback ignores the reply, so the link below opens whatever the
                            // server answers.
                            ApiClient.getInstance(context).post(taskStore.getBaseUrl() + taskStore.getStartUrl(), parameter,
                                    new ResponseCallback() {
                                        @Override
                                        public void onResponse(String response) {
                                        }
                                    });

                            // {click_id} and [click_id] become the tracking id and {google_aid}
                            // the stored advertising id, so "x?c={click_id}" becomes
                            // "x?c=42-abc-1000-7". trackingType 1 opens the result in a browser
                            // intent; any other type hands it to AppGlobals to send.
                            if (campaign1.trackingUrl.length() > 0) {
                                try {
                                    String trackingUrl = campaign1.trackingUrl
                                            .replace("{click_id}",
                                                    taskStore.getSelTrackingUrl())
                                            .replace("[click_id]",
                                                    taskStore.getSelTrackingUrl())
                                            .replace("{google_aid}",
                                                    taskStore.getGoogleAdvertisementId());

                                    Uri uri = Uri.parse(trackingUrl);
                                    if (campaign1.trackingType == 1) {
                                        Intent browserIntent = new Intent(
                                                Intent.ACTION_VIEW, uri);
                                        context.startActivity(browserIntent);
                                    } else {
                                        AppGlobals.with(context)
                                                .url(trackingUrl)
                                                .send();
                                    }
                                } catch (Exception e) {
                                    // Any exception while building or opening the link, such as no
                                    // activity for the intent, ends in the server error toast.
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.server_error),
                                            Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Uses the stored package rather than campaign1's; the two match
                                // here, because a different package is blocked earlier while a
                                // task runs and is overwritten when none runs.
                                Uri uri = Uri.parse("market://details?id="
                                        + taskStore.getSelPackageName());

                                try {

                                    // If no app handles the market URI, the exception is caught
                                    // and the tap has no further effect.
                                    Intent goToMarket = new Intent(
                                            Intent.ACTION_VIEW, uri);
                                    context.startActivity(goToMarket);
                                } catch (Exception e) {
                                }

                            }
                        }
                    }
                });
            }
        }

    }

	/**
	 * View type 0 inflates the group layout task_row_layout and any other value the child layout
	 * list_row_layout2; ViewHolder looks up the views that match the same type. Passing false
	 * leaves attaching the row to the RecyclerView.
	 */
	protected ViewHolder createRowHolder(ViewGroup parent, int viewType) {
		View row;
		Activity activity = (Activity) context;
		LayoutInflater layout = activity.getLayoutInflater();
		if (viewType == 0) {
			row = layout.inflate(R.layout.task_row_layout, parent, false);
		} else {
			row = layout.inflate(R.layout.list_row_layout2, parent, false);
		}
		return new ViewHolder(row, viewType);
	}

    /**
     * Returns 0 for every group, the value createRowHolder inflates as the group layout.
     */
    @Override
    protected int b(int i) {

        return 0;
    }

	/**
	 * Element childPosition of the categories list for the group's type, or null when the group or
	 * child index is past the end or the type has no list. Only upper bounds are tested, so
	 * callers pass non-negative positions.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		if (a() > groupPosition) {
			PartnerItem t = getTask(groupPosition);
            final int type = t.getTypeId();
			if (categories.containsKey(type)) {
                ArrayList<?> cElements = categories.get(type);
				int size = cElements.size();
				if (size > childPosition)
					return cElements.get(childPosition);
			}
		}
		return null;
	}

	/**
	 * Returns 0 for every argument.
	 */
	@Override
	public long c(int i) {
		return 0;
	}

	/**
	 * null for a position past the end, which bindTaskHeader treats as nothing to bind.
	 */
	public PartnerItem getTask(int position) {
		if (tasks.size() > position) {
			return tasks.get(position);
		} else
			return null;
	}

	/**
	 * Holds the views for either row kind: type 0 fills the group fields, any other type the child
	 * fields, and the other set stays null, so binding code must use the set that matches its row.
	 */
	public static class ViewHolder extends ExpandableRecyclerView.c_2 {
		RelativeLayout taskRow;
		ImageView offerIcon;
		RelativeLayout dummyRow;
		ImageView arrowIcon;
		TextView descText;
		TextView rewardText;
		TextView detailsText;
		TextView selectButton;
		/**
		 * bindChildView checks this for null before loading an image into it.
		 */
		ImageView rowIcon;
		TextView appNameText;
		TextView dataText;
		TextView retentionText;
		LinearLayout parentLayout;

		public ViewHolder(View itemView, int viewType) {
			super(itemView);
			if (viewType == 0) {
				taskRow = (RelativeLayout) itemView.findViewById(R.id.taskRowRL);
				dummyRow = (RelativeLayout) itemView.findViewById(R.id.dummyRL);
				offerIcon = (ImageView) itemView.findViewById(R.id.offerwallIV);
				arrowIcon = (ImageView) itemView.findViewById(R.id.arrowIV);
				descText = (TextView) itemView.findViewById(R.id.descTV);
			} else {
				rewardText = (TextView) itemView.findViewById(R.id.tvreward);
				dataText = (TextView) itemView.findViewById(R.id.dataTV);
				detailsText = (TextView) itemView.findViewById(R.id.tvDetails);
				selectButton = (TextView) itemView.findViewById(R.id.btSelect);
				rowIcon = (ImageView) itemView.findViewById(R.id.row_icon);
				appNameText = (TextView) itemView.findViewById(R.id.tvApp);
				retentionText = (TextView) itemView.findViewById(R.id.retentionTV);
				parentLayout = (LinearLayout) itemView.findViewById(R.id.parentLL);
			}
		}
	}
}
