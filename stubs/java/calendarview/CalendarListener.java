// Stand-in for calendarview.CalendarListener (the app's copy of the stacktips custom calendar
// view, not served): told when a day is tapped and when another month is shown.
package calendarview;

import java.util.Date;

public interface CalendarListener {
    void onDateSelected(Date date);

    void onMonthChanged(Date date);
}
