/*
 * Backs a GridView that shows one page of media at a time. Callers set the public fields
 * indexRowStart, TotalMedia and displayPerPage, and getCount and getView read them to pick a
 * window of mediaX. Grid cell position p maps to mediaX index indexRowStart + p. Cell views are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.garsalio.communication_tablet.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garsalio.communication_tablet.MediaObj;
import com.garsalio.communication_tablet.models.WebImageView;
import com.garsalio.communicationtablet.R;

import java.util.List;

public class MediaGridAdapter extends BaseAdapter {

    private List<MediaObj> mediaX;

    /**
     * The first mediaX index on the current page. All three public fields default to 0, which
     * makes getCount return 0 until they are set.
     */
    public int indexRowStart;
    public int TotalMedia;
    public int displayPerPage;

    private GridView grid;
    private Context context;

    /**
     * Holds the child views found once at inflation, so a recycled cell skips the findViewById
     * calls.
     */
    private static class ViewHolder {
        public WebImageView img;
        public TextView textTitolo;
        public TextView textTipo;

    }

    public MediaGridAdapter(GridView grid, Context c, List<MediaObj> mediaList) {
        this.grid = grid;
        context = c;
        mediaX = mediaList;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // holder attached as its tag.
        if (convertView == null) {
            convertView = vi.inflate(R.layout.mediatecagrid, null);
            holder = new ViewHolder();
            holder.textTipo = (TextView) convertView.findViewById(R.id.tipo);
            holder.img = (WebImageView) convertView.findViewById(R.id.grid_item_image);
            holder.textTitolo = (TextView) convertView.findViewById(R.id.titolo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // For example, with indexRowStart 24, cell 0 shows mediaX item 24.
        int itemIndex = position + indexRowStart;

        holder.textTitolo.setText(mediaX.get(itemIndex).get_title());
        holder.textTipo.setText(mediaX.get(itemIndex).get_type());

        holder.img.setImageUrlNoArray(mediaX.get(itemIndex).get_thumbnail());

        return convertView;
    }



    @Override
    public int getCount() {
        // For example, with displayPerPage 12, TotalMedia 30 and indexRowStart 24, 12 is greater
        // than 30 - 24 = 6, so only 6 cells are shown on the last page.
        int v = displayPerPage;

        //If we are going to display more grid items than there are media left
        if ( v > TotalMedia - indexRowStart){
            v = TotalMedia - indexRowStart;
        }

        return v;
    }

    @Override
    public Object getItem(int position) {
        // Returns the cell position itself, not a MediaObj.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
