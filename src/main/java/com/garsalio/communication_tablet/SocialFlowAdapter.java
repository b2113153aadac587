/*
 * Adapts a list of SocialFlowObj to rows of the socialflow_list layout, each showing the item's
 * text and date; the adapter reads the list directly, so changes show on the next getView.
 */
package com.garsalio.communication_tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class SocialFlowAdapter extends BaseAdapter implements ListAdapter {
	private Context context;
	public List<SocialFlowObj> socials;


	public SocialFlowAdapter(Context context, List<SocialFlowObj> socials) {
		this.context = context;
		this.socials = socials;
	}


	@Override
	public int getCount() {
		return socials.size();
	}


	@Override
	public Object getItem(int position) {
		return socials.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Row ids are simply the positions.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// layout
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only new rows are inflated and recycled rows are reused; both text views are always
		// reset, so no old values remain.
		if (convertView == null) {

			// layout give to view
			convertView = inflater.inflate(R.layout.socialflow_list, null);
		}

		TextView txtTesto = (TextView) convertView.findViewById(R.id.social1);
		txtTesto.setText(socials.get(position).get_testo());

		TextView txtData = (TextView) convertView.findViewById(R.id.social2);
		// get_date is multiplied by 1000, turning seconds into the milliseconds Date expects, and
		// shown as day, full month name and year.
		txtData.setText(new SimpleDateFormat("dd MMMM yyyy").format(new Date(socials.get(position).get_date() * 1000)));

		return convertView;
	}


}
