/*
 * Compound view: inflating my_calendar_layout with attachToRoot true adds its views as children of
 * this LinearLayout, usable from XML layouts.
 */
package com.garsalio.communication_tablet.models;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.garsalio.communicationtablet.R;

public class MyCalendar extends LinearLayout{
    public MyCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.my_calendar_layout, this, true);
    }
}
