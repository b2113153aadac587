/*
 * Supplies the glossary grid's cells from the list prepared by Glossario. Entries flagged as
 * separators get the letter-header layout, all others the term layout filled with word,
 * description and id. Both layouts share BaseAdapter's single default view type, so a recycled
 * view is kept only when it matches the entry. The match is checked by probing for an id that only
 * that view's layout contains.
 */
package com.garsalio.communication_tablet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.garsalio.communication_tablet.models.GlossarioObj;
import com.garsalio.communicationtablet.R;

import java.util.List;

//gridview adapter
public class GlossarioAdapter  extends BaseAdapter
{
    private Context context;
    private GridView grid;
    /**
     * Same instance as Glossario's static list, so getCount includes the header and padding
     * entries inserted there.
     */
    private final List<GlossarioObj> glossario;

    public GlossarioAdapter(GridView grid,Context context,List<GlossarioObj> glossario) 
    {
        this.context = context;
        this.grid = grid;
        this.glossario = glossario;
    }
 
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View gridView;
        if(glossario.get(position).get_word().trim().equals("Acqua di zavorra"))
        {
        	System.out.println("asdas");
        }
        
        if (convertView == null) {        	
            // Views are inflated with a null parent, so the layout_ attributes of each layout's
            // root element are not applied.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(glossario.get(position).get_separator()) {
                gridView = inflater.inflate(R.layout.glossarioseparator, null);
            } else {
                gridView = inflater.inflate(R.layout.glossariogrid, null);
            }
        } else {
        	
            gridView = convertView;
            // A recycled view without titoloGlo is a header cell, so a term needs a freshly
            // inflated term layout. A recycled view without LetteraGlo is a term cell, so a
            // separator needs a header layout. Otherwise the recycled view already fits.
            if (gridView.findViewById(R.id.titoloGlo) == null && !glossario.get(position).get_separator())
            {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.glossariogrid, null);
            }
            else if (gridView.findViewById(R.id.LetteraGlo) == null && glossario.get(position).get_separator())
            {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.glossarioseparator, null);
            }
        }

        if(glossario.get(position).get_separator()) {
        	TextView txtLetteraGlo = (TextView) gridView.findViewById(R.id.LetteraGlo);
        try
        {
            txtLetteraGlo.setText(glossario.get(position).get_word());
        } catch (Exception e2) {}    
        } 
        
        else {
        	TextView txtTitoloGlo = (TextView) gridView.findViewById(R.id.titoloGlo);        	
        	TextView txtTestoGlo = (TextView) gridView.findViewById(R.id.testoGlo);
        	TextView textViewChiave = (TextView) gridView.findViewById(R.id.chiave);
        	
        	// A null word or description throws at its trim, so the later fields keep whatever the
        	// recycled view last showed; the exception is not rethrown.
        	try
            {
        	    txtTitoloGlo.setText(glossario.get(position).get_word().trim());
                txtTestoGlo.setText(glossario.get(position).get_description().trim());
                textViewChiave.setText(glossario.get(position).get_id()); 
            }
            catch (Exception e)
            {
                try
                {
                    TextView txtLetteraGlo = (TextView) gridView.findViewById(R.id.LetteraGlo);
                    txtLetteraGlo.setText("sssssss");    
                }
                catch (Exception e1) {}    
            
            }
            
        
        }      
            
        return gridView;
    }
 
    public int getCount() {
        return glossario.size();
    }
    /**
     * getItem and getItemId return placeholders, so Glossario resolves clicks by indexing
     * glossario with the position.
     */
    public Object getItem(int position) {
        return null;
    }
    public long getItemId(int position) {
        return 0;
    }
}
