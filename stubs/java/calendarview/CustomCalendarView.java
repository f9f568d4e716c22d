// Stand-in for calendarview.CustomCalendarView (the app's copy of the stacktips custom calendar
// view, not served): a month grid. A header shows the month with "<" and ">" to go to the previous
// or next month (the listener hears onMonthChanged with that month's first day); below it a row of
// weekday names and six weeks of day TextViews. Tapping a day of the shown month calls
// onDateSelected with that day at local midnight. Days of the neighbouring months are left blank
// unless overflow dates are shown.
package calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The constructor builds the header, the weekday row and 42 day cells, then draws the current
 * month. displayMonth copies the given calendar, moves it to the first of its month at midnight,
 * steps back "lead" days to the column of the week's first day and fills every cell from there.
 * For example, a month starting on a Wednesday with Sunday first gives (4 - 1 + 7) % 7 = 3. Only
 * in-month cells get click listeners. Arrows and setShowOverflowDate redraw at once, and
 * changeMonth notifies only after redrawing.
 */
public class CustomCalendarView extends LinearLayout {
    private final TextView monthTitle;
    private final TextView[] dayViews = new TextView[42];
    private Calendar month = Calendar.getInstance(Locale.getDefault());
    private boolean showOverflowDate = true;
    private CalendarListener calendarListener;

    public CustomCalendarView(Context context) {
        this(context, null);
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout header = new LinearLayout(context);
        TextView previous = cell(context, "<");
        monthTitle = cell(context, "");
        TextView next = cell(context, ">");
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        header.addView(monthTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5f));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(header);
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(-1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMonth(1);
            }
        });

        String[] weekdays = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDay = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
        LinearLayout names = new LinearLayout(context);
        for (int i = 0; i < 7; i++) {
            names.addView(cell(context, weekdays[(firstDay - 1 + i) % 7 + 1]),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(names);

        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(context);
            for (int day = 0; day < 7; day++) {
                TextView dayView = cell(context, "");
                dayViews[week * 7 + day] = dayView;
                row.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(row);
        }
        displayMonth(month);
    }

    public void setShowOverflowDate(boolean showOverflowDate) {
        this.showOverflowDate = showOverflowDate;
        displayMonth(month);
    }

    public void setCalendarListener(CalendarListener calendarListener) {
        this.calendarListener = calendarListener;
    }

    /** Shows the month that calendar falls in. */
    public void displayMonth(Calendar calendar) {
        month = (Calendar) calendar.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        month.set(Calendar.MILLISECOND, 0);
        monthTitle.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime()));

        Calendar day = (Calendar) month.clone();
        int lead = (month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + 7) % 7;
        day.add(Calendar.DAY_OF_MONTH, -lead);
        for (TextView dayView : dayViews) {
            final Calendar date = (Calendar) day.clone();
            boolean inMonth = date.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            dayView.setText(inMonth || showOverflowDate ? String.valueOf(date.get(Calendar.DAY_OF_MONTH)) : "");
            dayView.setTextColor(inMonth ? Color.BLACK : Color.LTGRAY);
            dayView.setOnClickListener(!inMonth ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (calendarListener != null) {
                        calendarListener.onDateSelected(date.getTime());
                    }
                }
            });
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    private void changeMonth(int months) {
        Calendar shown = (Calendar) month.clone();
        shown.add(Calendar.MONTH, months);
        displayMonth(shown);
        if (calendarListener != null) {
            calendarListener.onMonthChanged(month.getTime());
        }
    }

    private static TextView cell(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        return view;
    }
}
