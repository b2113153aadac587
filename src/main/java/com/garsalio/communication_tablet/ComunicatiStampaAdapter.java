/*
 * Feeds the press-release grid one page at a time. The list holds every entry, and public fields
 * set by the caller after construction select a window of at most displayPerPage cells starting at
 * indexRowStart. Each cell shows the date, title, plain-text abstract and content key of the entry
 * at indexRowStart + position.
 */
package com.garsalio.communication_tablet;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class ComunicatiStampaAdapter extends BaseAdapter {

	private Context context;
	private GridView grid;
	/**
	 * These three fields must be assigned before the adapter is attached to the grid; left at
	 * their default of 0, getCount would return 0.
	 */
	public int indexRowStart;
	public int TotalRows;
	public int displayPerPage;
	private final List<ComunicatiStampaObj> comunicati;

	public ComunicatiStampaAdapter(GridView grid, Context context,
			List<ComunicatiStampaObj> comunicati) {
		this.grid = grid;
		this.context = context;
		this.comunicati = comunicati;
	}

	@Override
	public int getCount() {
		int NumOfItemsToShow = 0;
		// Shows a full page unless fewer rows remain. With TotalRows 36, indexRowStart 24 and 12
		// per page, 12 < 12 is false, so the count is 36 - 24 = 12.
		if(displayPerPage < (TotalRows - indexRowStart)){
			NumOfItemsToShow = displayPerPage;
		}else{	
			NumOfItemsToShow = (TotalRows - indexRowStart);
		}
		return NumOfItemsToShow;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the entry; the fragment finds entries through its own
		// index arithmetic.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View gridView;

		// Reuses a recycled cell when the grid offers one and inflates the layout only for new
		// cells.
		if (convertView == null) {

			gridView = inflater.inflate(R.layout.comstampa, parent, false);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// GridView children need AbsListView.LayoutParams; the LinearLayout params only supply
			// MATCH_PARENT width and height.
			gridView.setLayoutParams(new AbsListView.LayoutParams(params));
		} else {
			gridView = convertView;
		}
		// set value into textview
		TextView textViewPrima = (TextView) gridView.findViewById(R.id.prima_riga);
		TextView textViewSeconda = (TextView) gridView.findViewById(R.id.seconda_riga);
		TextView textViewTerza = (TextView) gridView.findViewById(R.id.terza_riga);
		TextView textViewChiave = (TextView) gridView.findViewById(R.id.chiave);

		try
		{

			SimpleDateFormat currentDate = new SimpleDateFormat("dd MMMM yyyy");
			textViewPrima.setText(currentDate.format(comunicati.get(indexRowStart + position).get_newsDate()));

			textViewSeconda.setText(comunicati.get(indexRowStart + position).get_titolo());
			// Html.fromHtml renders the abstract's markup, and toString keeps only its characters.
			textViewTerza.setText(Html.fromHtml(comunicati.get(indexRowStart + position).get_abstract()).toString());
			textViewChiave.setText(comunicati.get(indexRowStart + position).get_content_key());

		}
		catch (Exception ex)
		{
			// Padding entries have null fields, so format or fromHtml throws for them and the cell
			// is blanked. This also clears stale text left in a recycled cell.
			textViewPrima.setText("");
			textViewSeconda.setText("");
			textViewTerza.setText("");
			textViewChiave.setText("");

		}

		return gridView;
	}

}
