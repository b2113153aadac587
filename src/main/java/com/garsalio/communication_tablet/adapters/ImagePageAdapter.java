/*
 * Feeds a ViewPager with image pages built in code, one per news item, each loaded from that
 * item's get_image_ipad URL. Loaded bitmaps are kept per position in immagini_scaricate, so a
 * rebuilt page reuses its bitmap instead of loading it again. A tap broadcasts open_detail_news
 * with the page position.
 */
package com.garsalio.communication_tablet.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garsalio.communication_tablet.models.MainNewsObj;
import com.garsalio.communication_tablet.models.WebImageView;

import java.util.List;

public class ImagePageAdapter extends PagerAdapter {

	
	Context context;
	List<MainNewsObj> immagini;
	Bitmap[] immagini_scaricate;

	public ImagePageAdapter(Context context, List<MainNewsObj> immagini) {
		this.context = context;
		this.immagini = immagini;
        this.immagini_scaricate = new Bitmap[immagini.size()];
	}
	@Override
	public int getCount() {
		return (this.immagini.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		WebImageView imageView = new WebImageView(context);
	    // The page matches the pager's width and takes its height from the content. CENTER_CROP
	    // scales the image to fill that box and crops whatever overflows.
	    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // A null slot triggers a load whose returned bitmap is stored. A filled slot is shown
        // directly.
        if(immagini_scaricate[position] == null){
            immagini_scaricate[position] = imageView.setImageUrl(immagini.get(position).get_image_ipad());
        } else {
            imageView.setImageBitmap(immagini_scaricate[position]);
        }
		
		imageView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d("TESTING", "Mandato broadcast");
				Intent i = new Intent();
				i.setAction("open_detail_news");
				i.putExtra("position", position);
				context.sendBroadcast(i);
			}

		});

		container.addView(imageView, 0);

		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the view that instantiateItem returned for this position.
		container.removeView((ImageView) object);

	}
}
