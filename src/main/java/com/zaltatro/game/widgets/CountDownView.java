/*
 * Shows a remaining time in seconds as day, hour, minute and second cells inflated from a layout.
 * setCountdown splits the value and zero-pads hours, minutes and seconds. It hides the day group
 * when there are no full days, and it flips every cell's selected state at a 21-hour threshold so
 * their state-list backgrounds can change.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.game.R;
import com.zaltatro.game.util.SkinDrawables;

public class CountDownView extends LinearLayout{

  private TextView dayText;
  private TextView hourText;
  private TextView minuteText;
  private TextView secondText;
  private View dayLayout;

  public CountDownView(Context context, AttributeSet attrs){
      super(context, attrs);
      setOrientation(HORIZONTAL);
      setGravity(Gravity.CENTER_VERTICAL);
      inflate(context, R.layout.game_view_count_down, this);
      dayText = (TextView) findViewById(R.id.game_tv_day);
      hourText = (TextView) findViewById(R.id.game_tv_hour);
      minuteText = (TextView) findViewById(R.id.game_tv_minute);
      secondText = (TextView) findViewById(R.id.game_tv_second);
      dayLayout = findViewById(R.id.game_ll_day);
      // Only the hour, minute and second cells get the generated background; the day cell keeps
      // the one from the layout.
      hourText.setBackgroundDrawable(createCellBackground());
      minuteText.setBackgroundDrawable(createCellBackground());
      secondText.setBackgroundDrawable(createCellBackground());
  }

  public StateListDrawable createCellBackground() {
    // Called once per cell, so each view gets its own instance; the dark and red rounded drawables
    // fill the first and third slots.
    return SkinDrawables.createStateListDrawable(
            SkinDrawables.getRoundedDrawable(getResources().getColor(R.color.game_black_333333), 2, false),
            null,
            SkinDrawables.getRoundedDrawable(getResources().getColor(R.color.game_red_ff5b5b), 2, false), null);
  }

  public void setCountdown(long second){
      if(dayText == null || hourText == null || minuteText == null || secondText == null)
        return;
      // 3600 * 21 = 75600, so 21 hours or less selects the cells.
      if(second <= 3600 * 21){
        setCellSelected(true);
      }else{
        setCellSelected(false);
      }
      // For example, 90061 seconds gives 1 day and a remainder of 3661, which is 1 hour, 1 minute
      // and 1 second, shown as 1, 01, 01, 01.
      long day = second / (86400);
      long hour = (second % (86400)) / 3600;
      long minute = ((second % (86400)) % 3600) / 60;
      long seconds = ((second % (86400)) % 3600) % 60;

      if(day > 0) {
        dayLayout.setVisibility(VISIBLE);
        long n = 0;
        // The current day text is parsed so it is rewritten only when the day changes; unparsable
        // text leaves n at 0, so a positive day is then written.
        try {
          n = Long.parseLong(dayText.getText().toString());
        } catch (Exception e) {
          e.printStackTrace();
        }
        if(n != day) {
          dayText.setText(day + "");
        }
      }else{
        dayLayout.setVisibility(GONE);
      }

      if(hour < 10) {
        hourText.setText("0" + hour + "");
      } else {
        hourText.setText(hour + "");
      }

    if(minute < 10) {
      minuteText.setText("0" + minute + "");
    } else {
      minuteText.setText(minute + "");
    }

    if(seconds < 10) {
      secondText.setText("0" + seconds + "");
    } else {
      secondText.setText(seconds + "");
    }
  }

  private void setCellSelected(boolean selected){
    dayText.setSelected(selected);
    hourText.setSelected(selected);
    minuteText.setSelected(selected);
    secondText.setSelected(selected);
  }

}
