/*
 * Supplies ViewPager pages for a list of media items, each inflated from layout_high_pageviewer
 * with a title, a thumbnail and an abstract that starts with the item's date. Thumbnails are kept
 * per position in immagini_scaricate, which is sized to the list when the adapter is built, so
 * positions are valid only up to the size the list had then. Tapping a page sends an
 * open_detail_mediateca broadcast that carries the page position, and the receiver decides what to
 * open.
 */
package com.garsalio.communication_tablet.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsalio.communication_tablet.MediaObj;
import com.garsalio.communication_tablet.models.WebImageView;
import com.garsalio.communicationtablet.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class HighlightsPageAdapter extends PagerAdapter {

	
	Context context;
	List<MediaObj> medias;
	/**
	 * One slot per position. It is filled with what WebImageView.setImageUrl returns the first
	 * time the page is built, and reused when the page is rebuilt.
	 */
	Bitmap[] immagini_scaricate;

	
	public HighlightsPageAdapter(Context context, List<MediaObj> medias) {
		this.context = context;
		this.medias = medias;
		this.immagini_scaricate = new Bitmap[medias.size()];
	}
	@Override
	public int getCount() {
		return (this.medias.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so matching by identity is
		// enough.
		return (view == object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.layout_high_pageviewer, null);

		WebImageView image = (WebImageView) view.findViewById(R.id.highMediaImage);
		TextView txtTitolo = (TextView) view.findViewById(R.id.highMediaTitle);
		TextView txtAbstract = (TextView) view.findViewById(R.id.highMediaAbstract);

		txtTitolo.setText(medias.get(position).get_title());
        // Html.fromHtml parses the abstract as HTML, and toString keeps only its text, dropping
        // the tags.
        Spanned ss = Html.fromHtml(medias.get(position).get_abstract());
        String abstractText = ss.toString();

		// The pattern gives the day, the full month name in the default locale and a four-digit
		// year, followed by ". " and the abstract.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		String testo = formatter.format(medias.get(position).get_date()) + ". " + abstractText;
		txtAbstract.setText(testo);

		// A null slot means nothing is stored yet, so the URL is loaded and its result kept.
		// Otherwise the stored bitmap is shown without loading again.
		if(immagini_scaricate[position] == null){
			immagini_scaricate[position] = image.setImageUrl(medias.get(position).get_thumbnail());
		} else {
			image.setImageBitmap(immagini_scaricate[position]);
		}

		// position is captured as final, so the broadcast carries this page's index in medias.
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("TESTING", "Mandato broadcast mediateca");
				Intent i = new Intent();
				i.setAction("open_detail_mediateca");
				i.putExtra("position", position);
				context.sendBroadcast(i);
			}

		});

		container.addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The pager passes back as object the same view that instantiateItem added.
		container.removeView((View) object);

	}
}
