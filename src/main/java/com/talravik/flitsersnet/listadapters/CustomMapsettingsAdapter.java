/*
 * Shows map-setting labels, each with an icon chosen from a keyword in its text. getItem returns
 * null, so callers read a row's label through getItemText.
 */
package com.talravik.flitsersnet.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravik.flitsersnet.R;

public class CustomMapsettingsAdapter extends BaseAdapter {

    private Context context;
    private String[] values;

    public CustomMapsettingsAdapter(Context pContext, String[] pValues) {
        context = pContext;
        values = pValues;
    }

    @Override
    public int getCount() {
       return values.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no item object; use getItemText(position) to get the label string.
        return null;  
    }

    @Override
    public long getItemId(int position) {
       return position;
    }

    public String getItemText(int position) {
        return values[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        View rowView;

        // A new row is inflated on each call and convertView is not reused.
        rowView = inflater.inflate(R.layout.custom_row_mapsettings, parent, false);
        TextView text = (TextView)rowView.findViewById(R.id.mapsettings_text);
        ImageView image = (ImageView)rowView.findViewById(R.id.mapsettings_image);

        text.setText(values[position]);

        // The first matching keyword wins, in this order, so a label containing both "Kaart" and
        // "Regio" gets the map icon. A label matching none of the keywords gets the time icon.
        if(values[position].contains("Satelliet")){
            image.setImageResource(R.drawable.sattelite);
        } else  if(values[position].contains("Traffic")){
            image.setImageResource(R.drawable.traffic);
        } else  if(values[position].contains("Kaart")){
            image.setImageResource(R.drawable.map);
        }else  if(values[position].contains("Wegtype")){
            image.setImageResource(R.drawable.wegnr);
        }else  if(values[position].contains("Regio")){
            image.setImageResource(R.drawable.regio);
        }else{
            image.setImageResource(R.drawable.tijd);
        }

        return rowView;
    }
}
