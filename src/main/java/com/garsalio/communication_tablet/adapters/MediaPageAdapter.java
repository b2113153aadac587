/*
 * Builds ViewPager pages from the mediatecagrid_home layout, one per MediaObj, each with a
 * thumbnail, a plain-text abstract and a line holding the capitalized type, a localized
 * published-on label and a dd/MM/yyyy date. Thumbnails are kept per position in
 * immagini_scaricate, filled from WebImageView.setImageUrl the first time a page is built and
 * reused afterwards. Tapping a page broadcasts open_detail with the page position.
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

public class MediaPageAdapter extends PagerAdapter {

	Context context;
	List<MediaObj> medias;
	/**
	 * Sized to the list at construction. One slot per position, and null until that page is first
	 * built.
	 */
	Bitmap[] immagini_scaricate;

	public MediaPageAdapter(Context context, List<MediaObj> medias) {
		this.context = context;
		this.medias = medias;
		this.immagini_scaricate = new Bitmap[medias.size()];
	}


	@Override
	public int getCount() {
		return (this.medias.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return (view == obj);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final View view = inflater.inflate(R.layout.mediatecagrid_home,
				null);

		WebImageView image = (WebImageView) view.findViewById(R.id.homeMediaImage);
		TextView txtTitolo = (TextView) view.findViewById(R.id.homeMediaTitle);
		TextView txtAbstract = (TextView) view.findViewById(R.id.homeMediaDesc);
		TextView txtTipoData = (TextView) view.findViewById(R.id.homeMediaTipoData);

        // A null slot loads the URL and stores the returned bitmap. A filled slot is shown without
        // loading again.
        if(immagini_scaricate[position] == null){
            immagini_scaricate[position] = image.setImageUrl(medias.get(position).get_thumbnail());
        } else {
            image.setImageBitmap(immagini_scaricate[position]);
        }

		txtTitolo.setText(medias.get(position).get_title());
        // Html.fromHtml parses the abstract as HTML, and toString keeps only its text, dropping
        // the tags.
        Spanned ss = Html.fromHtml(medias.get(position).get_abstract());
        String abstractText = ss.toString();
		txtAbstract.setText(abstractText);
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		String tipoMedia = medias.get(position).get_type();
		// Upper-cases only the first character, so "video" becomes "Video". The type must not be
		// empty, because charAt(0) throws on an empty string.
		tipoMedia =  Character.toUpperCase(tipoMedia.charAt(0)) + tipoMedia.substring(1);
		String dataMedia = formatter.format(medias.get(position).get_date());
		// The R.string.publishedOn label is joined directly to the date with no space added, so
		// any separator has to be in the string resource itself.
		txtTipoData.setText(tipoMedia + " - " + context.getString(R.string.publishedOn) + dataMedia);

		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("TESTING", "Mandato broadcast");
				Intent i = new Intent();
				// Receivers must match this action string and read the int extra "position".
				i.setAction("open_detail");
				i.putExtra("position", position);
				context.sendBroadcast(i);
			}

		});

		container.addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem returned for this position.
		container.removeView((View) object);

	}
}
