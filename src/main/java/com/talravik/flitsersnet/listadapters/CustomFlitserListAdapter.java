/*
 * Shows the speed checks of type VariabelFlitser in a list. The constructor signals loading on an
 * optional notifier and takes DataHandler's filtered locations. It keeps only VariabelFlitser
 * entries and sorts them by the requested key. If nothing is left, it puts in a single "Geen
 * flitsers" message entry. getFlitsersListAsync can later replace the contents with a REST result.
 * getView draws either a message row or a detail row, and the detail row shows when the check was
 * reported as a Dutch weekday, day, month and time built by getCurrentDayAndTime.
 */
package com.talravik.flitsersnet.listadapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talravik.flitsersnet.R;
import com.talravik.flitsersnet.data.DataHandler;
import com.talravik.flitsersnet.data.FlitsParserNotifier;
import com.talravik.flitsersnet.data.FlitsersParser;
import com.talravik.flitsersnet.data.RestMethods;
import com.talravik.flitsersnet.data.RestNotifier;
import com.talravik.flitsersnet.flitslocation.FlitsLocation;
import com.talravik.flitsersnet.flitslocation.VariabelFlitser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class CustomFlitserListAdapter extends BaseAdapter {

    private Context context;
    private FlitsLocation[] locations = null;
    private DataHandler dataHandler;



    /**
     * The month constants use Calendar.MONTH's zero-based numbering, so getCurrentMonth can switch
     * directly on cal.get(Calendar.MONTH).
     */
    private final static int JANUARY = 0;
    private static final int FEBRUARY = 1;
    private static final int MARCH = 2;
    private static final int APRIL = 3;
    private static final int MAY = 4;
    private static final int JUNE = 5;
    private static final int JULY = 6;
    private static final int AUGUST = 7;
    private static final int SEPTEMBER = 8;
    private static final int OCTOBER = 9;
    private static final int NOVEMBER = 10;
    private static final int DECEMBER = 11;
    /**
     * The day constants use Calendar.DAY_OF_WEEK's numbering, which starts at Sunday = 1.
     */
    private static final int SUNDAY = 1;
    private static final int MONDAY = 2;
    private static final int TUESDAY = 3;
    private static final int WEDNESDAY = 4;
    private static final int THURSDAY = 5;
    private static final int FRIDAY = 6;
    private static final int SATURDAY = 7;

    public CustomFlitserListAdapter(Context pContext, String selection, int region, String sort,
                                    FlitsParserNotifier notifier) {
        context = pContext;
        dataHandler = DataHandler.getInstance(null);
        // The notifier is optional, and loadingStart and loadingDone are called around the filter
        // and sort.
        if (notifier != null) {
            notifier.loadingStart();
        }
       FlitsLocation[] flitsLocations =  dataHandler.filterFlitsers(context, selection, region,notifier);
        locations = sortArray(getFlexArray(flitsLocations),sort);
        if (notifier != null) {
            notifier.loadingDone();
        }

        // getFlexArray always returns an array, so an empty result is caught here. The
        // placeholder's extra text is what getView checks to draw the message row.
        if (locations.length == 0) {
            locations = new FlitsLocation[1];
            VariabelFlitser temp = new VariabelFlitser();
            temp.setExtra("Geen flitsers");

            locations[0] = temp;
        }

    }

    /**
     * The REST result replaces locations with only its VariabelFlitser entries, unsorted and
     * without the empty-list placeholder, and notifyDataSetChanged redraws the list. loadingFailed
     * does nothing, so on failure the current rows stay.
     */
    public void getFlitsersListAsync(Context context,Location position) {
        final FlitsersParser flitserParser = new FlitsersParser();
        RestNotifier pNotifier = new RestNotifier() {
            @Override
            public void loadingStarted() {

            }

            @Override
            public void loadingFailed() {

            }

            @Override
            public void loadingDone(JSONObject postdata) {
                locations = getFlexArray(flitserParser.makeLocationArray(postdata)); // getView takes only mobile checks
                notifyDataSetChanged();
            }
        };
        RestMethods.getListOfSpeedCamera(pNotifier, context,position);
    }

    @Override
    public int getCount() {
        // Has no null check. locations is non-null once the constructor has run, because
        // getFlexArray returns a new array.
        return locations.length;
    }

    @Override
    public Object getItem(int position) {
        return locations != null ? locations[position] : null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        VariabelFlitser temp;

        // The cast relies on every entry being a VariabelFlitser, which getFlexArray and the
        // placeholder ensure.
        temp = (VariabelFlitser) locations[position];

        View rowView;

        if (temp.getExtra().contains("Geen flitsers") || temp.getExtra().contains("Huidige weg")) {
            rowView = inflater.inflate(R.layout.custum_row_view_empty, parent, false);
            TextView extra = (TextView)rowView.findViewById(R.id.description);
            extra.setText(temp.getExtra());

        } else {
            rowView = inflater.inflate(R.layout.custum_row_view_flitsers, parent, false);
            TextView roadnumber = (TextView)rowView.findViewById(R.id.flits_roadnumber);
            TextView hm = (TextView)rowView.findViewById(R.id.hm);
            TextView location = (TextView)rowView.findViewById(R.id.flits_location);
            TextView description = (TextView)rowView.findViewById(R.id.flits_detail);
            TextView lastspotted = (TextView)rowView.findViewById(R.id.lastspotted);

            // Variable speed checks get the detailed layout
            if (temp instanceof VariabelFlitser) {

                // Any road name containing "A" gets the A-road shield; every other road gets the
                // N-road shield with black text.
                if (temp.getWeg().contains("A")) {
                    roadnumber.setBackgroundResource(R.drawable.a_road);
                    hm.setBackgroundResource(R.drawable.hmp);
                } else {
                    roadnumber.setBackgroundResource(R.drawable.n_road);
                    hm.setBackgroundResource(R.drawable.hmp);
                    roadnumber.setTextColor(Color.BLACK);

                }
                roadnumber.setText(temp.getWeg());

                // If the report date cannot be parsed, the exception reaches this catch and the
                // lastspotted field keeps the layout's text.
                try {
                    lastspotted.setText("Gemeld door " + temp.getUser() + " op "
                            + getCurrentDayAndTime(temp.getDatum()) + " uur");
                } catch (ParseException e) {

                    e.printStackTrace();
                }

                location.setText(temp.getVan() + " -> " + temp.getRichting());
                description.setText(temp.getExtra());
                hm.setText(temp.getHmp());
            }

        }

        return rowView;
    }


    /**
     * FUNCTION TO BEAUTIFY A yyyy-MM-dd HH:mm:ss DATE TO DAY NAME, DAY OF MONTH, MONTH NAME AND TIME
     *
     * @param datum the date to format
     * @return String current day and month
     */

    private String getCurrentDayAndTime(String datum) throws ParseException {

        // datum must follow the pattern yyyy-MM-dd HH:mm:ss, and it is read in the device's
        // default time zone.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date convertedDate = new Date();
        try {
            convertedDate = dateFormat.parse(datum);
        } catch (android.net.ParseException e) {

            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(convertedDate);


        String hour = "";
        String day;
        String dayofmonth;
        String month;
        String toReturn;
        String minute;

        // The hour is not zero-padded, so 9:05 stays "9:05".
        hour = Integer.toString(cal.get(Calendar.HOUR_OF_DAY));

        // The minute is padded to two digits, so 14:5 becomes "14:05".
        minute = Integer.toString(cal.get(Calendar.MINUTE));

        if(minute.length() < 2){
            minute = "0"+minute;
        }

        day = getCurrentDay(cal.get(Calendar.DAY_OF_WEEK));
        dayofmonth = Integer.toString(cal.get(Calendar.DAY_OF_MONTH));
        month = getCurrentMonth(cal.get(Calendar.MONTH));

        // The day name ends in a space and the month name has spaces on both sides. For example, a
        // Monday the 3rd of March at 14:05 gives "maandag " + "3" + " maart " + "14" + ":" + "05",
        // which is "maandag 3 maart 14:05".
        toReturn = day + dayofmonth + month + hour + ":" + minute ;

        return toReturn;


    }

    /**
     * FUNCTION TO GET DAY OF WEEK FROM INT TO DUTCH STRING
     *
     * @param day
     * @return String day
     */

    private String getCurrentDay(int day) {

        // A value outside 1 to 7 gives an empty day name.
        String dayofWeek = "";
        switch (day) {
            case SUNDAY:
                dayofWeek = "zondag ";
                break;
            case MONDAY:
                dayofWeek = "maandag ";
                break;
            case TUESDAY:
                dayofWeek = "dinsdag ";
                break;
            case WEDNESDAY:
                dayofWeek = "woensdag ";
                break;
            case THURSDAY:
                dayofWeek = "donderdag ";
                break;
            case FRIDAY:
                dayofWeek = "vrijdag ";
                break;
            case SATURDAY:
                dayofWeek = "zaterdag ";

        }

        return dayofWeek;
    }

    /**
     * FUNCTION TO GET MONTH OF YEAR FROM INT TO DUTCH STRING
     *
     * @param month
     * @return String month
     */

    private String getCurrentMonth(int month) {

        // Starts as a single space, so an unmatched month still separates the day number from the
        // hour.
        String currentmonth = " ";
        switch (month) {
            case JANUARY:
                currentmonth = " januari ";
                break;
            case FEBRUARY:
                currentmonth = " februari ";
                break;
            case MARCH:
                currentmonth = " maart ";
                break;
            case APRIL:
                currentmonth = " april ";
                break;
            case MAY:
                currentmonth = " mei ";
                break;
            case JUNE:
                currentmonth = " juni ";
                break;
            case JULY:
                currentmonth = " juli ";
                break;
            case AUGUST:
                currentmonth = " augustus ";
                break;
            case SEPTEMBER:
                currentmonth = " september ";
                break;
            case OCTOBER:
                currentmonth = " oktober ";
                break;
            case NOVEMBER:
                currentmonth = " november ";
                break;
            case DECEMBER:
                currentmonth = " december ";
                break;
        }
        return currentmonth;

    }


    /**
     * Sorts the given array in place. "wegnummer" and "Wegtype" work as in the file list adapter:
     * ascending by the number after the road letter, then A roads ahead of N roads. Any other key
     * leaves the order unchanged.
     */
    public FlitsLocation[] sortArray(FlitsLocation[] array, String sortOn) {

        FlitsLocation[] sorted = array;

        VariabelFlitser temp;
        int road;
        int secondRoad;

        if (sortOn.equals("wegnummer")) {

            for (int i = 0; i < array.length; i++) {
                for (int j = 0; j < array.length - 1; j++) {

                    road = Integer.valueOf(sorted[j].getWeg().substring(1));
                    secondRoad = Integer.valueOf(sorted[j + 1].getWeg().substring(1));

                    if (road > secondRoad) {
                        // The cast means every entry must be a VariabelFlitser, which getFlexArray
                        // provides.
                        temp = (VariabelFlitser) sorted[j];
                        sorted[j] = sorted[j + 1];
                        sorted[j + 1] = temp;
                    }
                }
            }
        }

        if (sortOn.equals("Wegtype")) {

            sorted = sortArray(sorted, "wegnummer");


            for (int i = 0; i < array.length; i++) {
                for (int j = 0; j < array.length - 1; j++) {

                    if (sorted[j].getWeg().substring(0, 1).equals("N") &&
                            sorted[j + 1].getWeg().substring(0, 1).equals("A")) {

                        temp = (VariabelFlitser) sorted[j];
                        sorted[j] = sorted[j + 1];
                        sorted[j + 1] = temp;
                    }
                }
            }
        }

        // Orders entries from latest to earliest by time of day only; the date part is ignored.
        // For example, a report at 14:05:30 sorts ahead of one at 09:00:00, because 140530 >
        // 90000.
        if (sortOn.equals("Tijd")) {

            VariabelFlitser tempLower;
            VariabelFlitser tempHigher;
            for (int i = 0; i < array.length - 1; i++) {
                for (int j = 0; j < array.length - 1; j++) {

                    tempLower = (VariabelFlitser) sorted[j];
                    tempHigher = (VariabelFlitser) sorted[j + 1];

                    if (getIntegerValue(tempLower.getDatum()) < getIntegerValue(tempHigher.getDatum())) {
                        sorted[j] = tempHigher;
                        sorted[j + 1] = tempLower;
                    }
                }
            }
            return sorted;
        }

        return sorted;

    }

    /**
     * Reads the characters from index 11, the HH:mm:ss part of a yyyy-MM-dd HH:mm:ss string, and
     * removes the colons. So "14:05:30" becomes 140530.
     */
    private int getIntegerValue(String data) {

        String onlyTime = data.substring(11).replace(":", "");
        return Integer.parseInt(onlyTime);
    }

    /**
     * Works in two passes: getLength counts the VariabelFlitser entries so the result has exactly
     * that size, then the copy keeps their original order. Empty input gives an empty array, and
     * null input throws a NullPointerException.
     */
    public FlitsLocation[] getFlexArray(FlitsLocation[] array) {

        int length = getLength(array);
        FlitsLocation[] flexArray = new FlitsLocation[length];

        // Keep only the variable speed checks
        int index = 0;
        for (int i = 0; i < array.length; i++) {
            if(array[i] instanceof VariabelFlitser){
                flexArray[index] = array[i];
                index++;
            }
        }
        return flexArray;
    }

    private int getLength(FlitsLocation[] array) {
        int length = 0;
        for (int i = 0; i < array.length; i++) {
            if(array[i] instanceof VariabelFlitser){
                length++;
            }
        }
        return length;
    }

}
