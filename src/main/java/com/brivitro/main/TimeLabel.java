/*
 * Shows a whole number of seconds as text on a positioned, sized and aligned label. The scaled
 * constructor builds the label as usual, then applies a font scale.
 */
package com.brivitro.main;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.text.DecimalFormat;

public class TimeLabel extends Label {

    private static final DecimalFormat twoDigits = new DecimalFormat("00");

    TimeLabel(String text, LabelStyle style, float x, float y, float w, float h, int align) {
        super(text, style);
        setPosition(x, y);
        setSize(w,h);
        setAlignment(align);
    }

    TimeLabel(String text, LabelStyle style, float x, float y, float w, float h, int align, float scale){
        this(text,style,x,y,w,h,align );
        this.setFontScale(scale);
    }

    /**
     * Takes a total count of seconds, e.g. 125 gives 2 minutes with 5 left over, shown as "2 :
     * 05". Below one minute, only the two-digit seconds appear, so 59 shows "59".
     */
    public void setTime(int seconds) {
        StringBuilder tString = new StringBuilder();

        // Calculate values
        int minutes = seconds/60;
        // The parameter is reused to hold only the leftover seconds.
        seconds = seconds % 60;

        // If there are minutes, write them...
        if ( minutes > 0)  {
            tString.append(minutes).append( " : ");
        }

        // Add the seconds
        tString.append(twoDigits.format(seconds));

        super.setText(tString.toString());
    }
}
