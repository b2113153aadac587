/*
 * Adapts one page of the shared document list to the grid. The caller sets TotalRows,
 * indexRowStart and displayPerPage after construction, and every position is offset by
 * indexRowStart into the full list.
 */
package com.garsalio.communication_tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garsalio.communicationtablet.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class DocumentiAdapter extends BaseAdapter {
    private Context context;
    /**
     * The whole list, not one page; only the window set by the public fields is shown.
     */
    private final List<DocumentiObj> documenti;
    private GridView grid;
    
    /**
     * These three are read by getCount and getView and default to zero, so they are set before the
     * adapter is attached.
     */
    public int TotalRows;
	public int indexRowStart;
	public int displayPerPage;
    
    public DocumentiAdapter(GridView grid,Context context, List<DocumentiObj> documenti) {
    	this.grid = grid;
        this.context = context;
        this.documenti = documenti;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {  	
	        LayoutInflater inflater = (LayoutInflater) context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        
	       
	        View gridView;
	            	       
	        if (convertView == null) {
	          	gridView = inflater.inflate(R.layout.documentigrid, null);
	        } else {
	      	  gridView = convertView;
	        }
	        final TextView  txtData = (TextView)gridView.findViewById(R.id.data);
	        final TextView  txtTitolo = (TextView)gridView.findViewById(R.id.titolo);
	        final TextView  txtNumero = (TextView) gridView.findViewById(R.id.numero);
	        final TextView  textViewChiave = (TextView) gridView.findViewById(R.id.chiave);

	        // If reading or formatting any field throws, all four views are cleared so a recycled
	        // cell shows nothing stale.
	        try {
	            txtData.setText(new SimpleDateFormat("dd MMMM yyyy").format(documenti.get(indexRowStart + position).get_date()));
	            txtTitolo.setText(documenti.get(indexRowStart + position).get_title());
	            txtNumero.setText(String.valueOf(documenti.get(indexRowStart + position).get_attachments().size()) + " documenti");
	            textViewChiave.setText(documenti.get(indexRowStart + position).get_contentkey());
	        } catch (Exception ex) {
	            txtData.setText("");
	            txtTitolo.setText("");
	            txtNumero.setText("");
	            textViewChiave.setText("");
	        }
	            
	        return gridView;
}
	  

	 
	    @Override
	    public int getCount() {
	    	// Shows the rows left after indexRowStart, capped at one page: with 24 rows and 12 per
	    	// page, start 0 and start 12 each give 12.
	    	return ((displayPerPage > TotalRows - indexRowStart) ? TotalRows- indexRowStart : displayPerPage);
	    }
	    
	    @Override
	    public Object getItem(int position) {
	        // Returns the page position, not the document; callers look up documenti themselves.
	        return position;
	    }
	    
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
	    


}
