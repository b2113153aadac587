/*
 * Pages through media cards inflated from mediatecagrid_home, each showing a title, the raw
 * abstract, a "type - date" line and a thumbnail. instantiateItem fills in the text, shows
 * whatever bitmap immagini_scaricate holds for the position and starts a DownloadImageTask when
 * there is none. That task's onPostExecute writes the bitmap back into the same array, so the
 * array is state shared between building pages and finishing downloads. Pages here send no
 * broadcast when tapped.
 */
package com.garsalio.communication_tablet.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalio.communication_tablet.MediaObj;
import com.garsalio.communicationtablet.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Pager of media cards. Each thumbnail is downloaded in the background when its page is first
 * built, and kept for the page's later rebuilds.
 */
public class MediaGalleryAdapter extends PagerAdapter {
	private List<MediaObj> list;
	Context context;
	/**
	 * The length is fixed to the list size at construction, and position indexes it directly.
	 */
	Bitmap[] immagini_scaricate;
	
	/**
	 * Overwritten on every instantiateItem call, so it refers only to the page built last.
	 */
	private View mediaView;

	public MediaGalleryAdapter(Context context, List<MediaObj> list) {
		this.list = list;
		this.context = context;
		this.immagini_scaricate = new Bitmap[list.size()];
	}

	/**
	 * Returns null for a malformed URL, an I/O error, or a stream BitmapFactory cannot decode. The
	 * stream is closed in every case. The result fills slot pos and is shown in img.
	 */
	private class DownloadImageTask extends AsyncTask<String, Bitmap, Bitmap>{
		/**
		 * Kept as a field so the finally block can close it whichever step failed.
		 */
		InputStream in=null;
		ImageView img;
		int pos;

		DownloadImageTask(ImageView img, int pos){
			this.img = img;
			this.pos = pos;
		}

		@Override
		protected Bitmap doInBackground(String... urlString) {
			URL url=null;
			URLConnection conn=null;
			Bitmap immagine=null;
			try {
				Log.d("TESTING", "Download gallery di "+ urlString[0]);
				url=new URL(urlString[0]);
				conn=(HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				// connect and then getInputStream open the response body that is decoded next.
				conn.connect();
				in=conn.getInputStream();
				// decodeStream returns null when the bytes are not an image, and that null reaches
				// onPostExecute the same way a failed download does.
				immagine=BitmapFactory.decodeStream(in);
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally{
				try{
					if(in!=null)
						in.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
			return immagine;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// This runs on the UI thread after doInBackground, as instantiateItem does, so this
			// write and the reads there are not concurrent. A null result leaves the slot empty,
			// so the next build of the page downloads again.
			immagini_scaricate[pos] = result;
			img.setImageBitmap(result);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup pager, final int position) {
		MediaObj media_obj=list.get(position);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mediaView = inflater.inflate(R.layout.mediatecagrid_home, null);
		
		TextView txtTitolo = (TextView) mediaView.findViewById(R.id.homeMediaTitle);
		TextView txtDesc = (TextView) mediaView.findViewById(R.id.homeMediaDesc);
		TextView txtTipoData = (TextView) mediaView.findViewById(R.id.homeMediaTipoData);
		ImageView img = (ImageView) mediaView.findViewById(R.id.homeMediaImage);
		
        txtTitolo.setText(media_obj.get_title());
        // The abstract is set as it is, without the HTML-to-text step that MediaPageAdapter
        // applies.
        txtDesc.setText(media_obj.get_abstract());

		SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy");
		// For example, type "video" gives "video - " followed by the day, the full month name in
		// the default locale and the year.
		txtTipoData.setText(media_obj.get_type() + " - " + formatter.format(media_obj.get_date()));

		// A slot not downloaded yet (or failed) leaves the ImageView empty until its download ends.
		img.setImageBitmap(immagini_scaricate[position]);
		if(immagini_scaricate[position] == null)
			new DownloadImageTask(img, position).execute(media_obj.get_thumbnail());
		
		pager.addView(mediaView, 0);

		return mediaView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
