/*
 * Shows a list of road incident entries. The constructor asks the shared DataHandler for the
 * entries that match a selection and sorts them once, with A roads first and each group in
 * road-number order. getView then builds each row from that fixed array. Entries whose description
 * contains "Geen files" or "Huidige weg" get a one-line message row. Every other entry gets a
 * detailed row showing road, from and direction, length, and an arrow background picked from the
 * road letter, a zero length and keywords in the description.
 */
package com.talravik.flitsersnet.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talravik.flitsersnet.R;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.filelocation.FileLocation;

public class CustomFileListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stays null when filterFiles returns null, because sortArray passes null through; getCount
     * and getItem check for that case.
     */
    private FileLocation[] files = null;
    private DataHandler dataHandler;
    private LayoutInflater inflater;

    public CustomFileListAdapter(Context pContext,String selection,FlitsParserNotifier notifier) {
        context = pContext;
        dataHandler = DataHandler.getInstance(null);
        // "Wegtype" puts every A road before every N road, with each group ordered by the number
        // after the road letter.
        files = sortArray(dataHandler.filterFiles(selection,context,notifier),"Wegtype");
    }

    @Override
    public int getCount() {
       // A null array counts as zero rows, so the list shows nothing rather than failing.
       return files != null ? files.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return files != null ? files[position] : null;
    }

    @Override
    public long getItemId(int position) {
       return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on each call and convertView is not reused, so no earlier row
        // state can carry over.
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        FileLocation temp = files[position];

        // Message entries are recognised only by their description text, and they use a layout
        // with a single description field.
        if (temp.getDesc().contains("Geen files") || temp.getDesc().contains("Huidige weg")) {
            rowView = inflater.inflate(R.layout.custum_row_view_empty, parent, false);
            TextView description = (TextView)rowView.findViewById(R.id.description);
            description.setText(temp.getDesc());

        }else{


        rowView = inflater.inflate(R.layout.custum_row_view_files, parent, false);
        TextView roadnumber = (TextView)rowView.findViewById(R.id.file_roadnumber);
        TextView location = (TextView)rowView.findViewById(R.id.file_direction);
        TextView length = (TextView)rowView.findViewById(R.id.file_hm);
        TextView desc = (TextView)rowView.findViewById(R.id.file_desc);
        LinearLayout fileArrow = (LinearLayout)rowView.findViewById(R.id.file_linearlayout);


        desc.setText(temp.getDesc());

        roadnumber.setText(temp.getWeg());

            // Road names longer than three characters, such as "N201", get 23-size text, while
            // "A12" keeps the layout's size.
            if (temp.getWeg().length()>3){
                roadnumber.setTextSize(23);
            }

        location.setText(temp.getVan() + " - " +temp.getRichting());
        length.setText(temp.getLength()+" Km");

        // Roads whose name contains "N" get the N-road arrow and black road text; the checks below
        // may still replace that background.
        if(temp.getWeg().contains("N")){
            fileArrow.setBackgroundResource(R.drawable.file_n);
            roadnumber.setTextColor(Color.BLACK);
            
        }


        // A length of exactly "0" switches the arrow to the roadworks image and clears the "Km"
        // text.
        if(temp.getLength().equals("0")){
            if(temp.getWeg().contains("N")){
                fileArrow.setBackgroundResource(R.drawable.nfile_werkzaamheden);
            }else {
                fileArrow.setBackgroundResource(R.drawable.file_werkzaamheden);
            }
            length.setText("");
        }
            // This check runs last, so an accident, breakdown or jackknife keyword overrides the
            // roadworks image even when the length is "0".
            if(temp.getDesc().contains("ongeluk")|| temp.getDesc().contains("defect")
                    || temp.getDesc().contains("geschaard")){
                if(temp.getWeg().contains("N")){
                    fileArrow.setBackgroundResource(R.drawable.nfile_ongeval);
                }else {
                    fileArrow.setBackgroundResource(R.drawable.file_ongeval);
                }
                length.setText("");
            }

        }

        return rowView;

    }

    /**
     * FUNCTION TO SORT THE ARRAY BY THE REQUESTED PRINCIPLE
     *
     * @param array the files to sort
     * @param sortOn the sort principle
     * @return FileLocations[]
     */

    private FileLocation[] sortArray(FileLocation[] array, String sortOn) {

        FileLocation[] sorted;
        FileLocation temp;
        int road;
        int secondRoad;

        // With null input the method returns null; it does not return an empty array.
        if (array==null){
            sorted=null;
        }else{
         // sorted is the same array as the input, so sorting reorders the caller's array in place.
         sorted = array;

            // Bubble sort on the digits after the first character. Each name must be one letter
            // followed by an integer, or Integer.valueOf throws. For example, "A10" and "A2"
            // compare as 10 > 2 and are swapped.
            if(sortOn.equals("wegnummer")){

                for(int i = 0; i < array.length; i++) {
                    for (int j = 0; j < array.length - 1; j++) {

                        road = Integer.valueOf(sorted[j].getWeg().substring(1));
                        secondRoad = Integer.valueOf(sorted[j + 1].getWeg().substring(1));

                        if (road > secondRoad) {
                            temp = sorted[j];
                            sorted[j] = sorted[j + 1];
                            sorted[j + 1] = temp;
                        }
                    }
                }
            }

            // The list is first ordered by number. These passes then swap only adjacent N-then-A
            // pairs, which keeps the number order within each group. For example, [A2, N3, A5]
            // becomes [A2, A5, N3].
            if (sortOn.equals("Wegtype")){

                sorted = sortArray(sorted,"wegnummer");


                for(int i = 0; i < array.length; i++) {
                    for (int j = 0; j < array.length - 1; j++) {

                        if (sorted[j].getWeg().substring(0,1).equals("N") &&
                                sorted[j + 1].getWeg().substring(0,1).equals("A")) {

                            temp    = sorted[j];
                            sorted[j] = sorted[j + 1];
                            sorted[j + 1] = temp;
                        }
                    }
                }
            }
        }




        return sorted;

    }
}
