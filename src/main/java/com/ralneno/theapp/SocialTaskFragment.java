package com.ralneno.theapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneno.theapp.utils.Data;
import com.ralneno.theapp.utils.MyJsonParser;
import com.ralneno.theapp.utils.SocialData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The social earn list (HomeFragment's social tile): the networks the server lists in
 * social_media.json. A row opens SocialTaskList with that network's type and id.
 */
public class SocialTaskFragment extends TaskFragment {

	@Override
	protected ArrayAdapter<?> createAdapter() {
		return new ArrayAdapter<SocialData>(getActivity(), R.layout.earn_row_layout, Data.socialTasks) {
			@Override
			public View getView(int position, View row, ViewGroup parent) {
				final SocialData item = getItem(position);
				if (row == null)
					row = LayoutInflater.from(getContext()).inflate(R.layout.earn_row_layout, parent, false);
				((TextView) row.findViewById(R.id.tvDesc)).setText(item.desc);
				ImageView icon = (ImageView) row.findViewById(R.id.ivIcon);
				icon.setImageResource(R.drawable.profile_pic);
				if (item.imageUrl.trim().length() > 0) {
					ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getContext()));
					ImageLoader.getInstance().displayImage(item.imageUrl, icon);
				}
				row.findViewById(R.id.btEarnMoney).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SocialTaskList.socialType = item.typeName;
						SocialTaskList.socialID = item.socialId;
						((MainFragmentActivity) getActivity()).showFragment(new SocialTaskList(), true);
					}
				});
				return row;
			}
		};
	}

	@Override
	protected String listPath() {
		return dataStore.getSocialEarningUrl();
	}

	@Override
	protected String parse(Context context, String reply) {
		MyJsonParser parser = new MyJsonParser();
		parser.parseSocialList(context, reply);
		return parser.status;
	}
}
