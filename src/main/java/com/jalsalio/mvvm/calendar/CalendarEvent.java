/*
 * Calendar list entry for one event. It holds a title, a subtitle joined from two strings, color
 * data, and preformatted start and end clock texts. All three constructors pass through setTitles
 * and setTimes, which fill the text fields once. setTimes blanks both texts when no usable clock
 * time exists. getStartTime and getEndTime then throw EventTimeMissingException rather than return
 * blanks.
 */
package com.jalsalio.mvvm.calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarEvent extends CalendarItem {

  /**
   * Thrown by the time getters when both time texts are empty.
   */
  public static class EventTimeMissingException extends Exception {
    private static final long serialVersionUID = 8999813892403857285L;
  }

  private static String EM_DASH = "\u2014";

  /**
   * Maps each light code to a darker code, with two keys sharing every value. Any other code, null
   * included, gets null from getColor.
   */
  private final static HashMap<String, String> COLOR_MAP = new HashMap<String, String>();
  static {
    COLOR_MAP.put("DCEBD8", "66885D"); // green
    COLOR_MAP.put("E7F3E4", "66885D");
    COLOR_MAP.put("F7D1D0", "794645"); // red
    COLOR_MAP.put("FCE5E5", "794645");
    COLOR_MAP.put("DDDDDD", "616161"); // gray
    COLOR_MAP.put("EBEBEB", "616161");
    COLOR_MAP.put("D2E4EB", "4F7482"); // blue
    COLOR_MAP.put("DEEEF5", "4F7482");
    COLOR_MAP.put("F7F0C5", "878258"); // yellow
    COLOR_MAP.put("F9F4D4", "878258");
    COLOR_MAP.put("E1D8ED", "64527C"); // purple
    COLOR_MAP.put("EEE4FB", "64527C");
    COLOR_MAP.put("FFD5C2", "9E705B"); // orange
    COLOR_MAP.put("FFE2D5", "9E705B");
    COLOR_MAP.put("D1F3EC", "447C71"); // turquoise
    COLOR_MAP.put("DFFCF6", "447C71");
  }

  private String subtitle;
  private String title;
  private String startText;
  private String endText;
  private boolean allDay;
  private long eventId;
  private long calendarId;
  private String colorCode;
  private String organizer;

  /**
   * Date-only event: with both time flags false, setTimes blanks both texts, so the time getters
   * throw.
   */
  public CalendarEvent(Date date, String title, String subtitle, String source, boolean allDay,
    String colorCode, String organizer) {
    super(ItemType.EVENT, date);
    setTitles(title, subtitle, source);
    setTimes(date, date, false, false, false, false);
    this.allDay = allDay;
    this.colorCode = colorCode;
    this.organizer = organizer;
  }

  /**
   * Same as the longer constructor with neither side suppressed.
   */
  public CalendarEvent(String title, String subtitle, String source, Date startTime, Date endTime,
    boolean hasStartTime, boolean hasEndTime, boolean allDay, String colorCode,
    String organizer) {
    super(ItemType.EVENT, startTime);
    setTitles(title, subtitle, source);
    setTimes(startTime, endTime, hasStartTime, hasEndTime, false, false);
    this.allDay = allDay;
    this.colorCode = colorCode;
    this.organizer = organizer;
  }

  /**
   * suppressEndTime comes before suppressStartTime here and in setTimes, so the two argument
   * orders must stay matched.
   */
  public CalendarEvent(String title, String subtitle, String source, Date startTime, Date endTime,
    boolean hasStartTime, boolean hasEndTime, boolean suppressEndTime,
    boolean suppressStartTime, boolean allDay, String colorCode, String organizer) {
    super(ItemType.EVENT, startTime);
    setTitles(title, subtitle, source);
    setTimes(startTime, endTime, hasStartTime, hasEndTime, suppressEndTime, suppressStartTime);
    this.allDay = allDay;
    this.colorCode = colorCode;
    this.organizer = organizer;
  }

  /**
   * Throws only when both texts are empty; a blank on one side with a value on the other passes.
   */
  private void checkTimes() throws EventTimeMissingException {
    if (startText.isEmpty() && endText.isEmpty())
      throw new EventTimeMissingException();
  }

  /**
   * Example: ("A", "B") gives "A - B", while a null first part gives just the second part.
   */
  private String joinWithDash(String sourceTitle, String secondsourceTitle) {

    if (sourceTitle != null) {
      return sourceTitle + " - " + secondsourceTitle;
    } else {
      return secondsourceTitle;
    }
  }

  /**
   * Builds a 24-hour HH:mm string in the default time zone, padding each part with a zero: 9:05
   * becomes 09:05, while 14:30 stays 14:30.
   */
  private String formatTime(Date date) {
    if (date == null) {
      return null;
    }
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    int minute = cal.get(Calendar.MINUTE);
    String m = minute + "";
    if (minute < 10) {
      m = "0" + m;
    }
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    String h = hour + "";
    if (hour < 10) {
      h = "0" + h;
    }
    return h + ":" + m;
  }

  public static String getSeparator() {
    return EM_DASH;
  }

  /**
   * Moves the date to 23:59 of its day and leaves seconds and milliseconds as they were; a null
   * date uses the current day.
   */
  private static Date endOfDay(Date date) {
    Calendar cal = Calendar.getInstance();
    if (date != null)
      cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 23);
    cal.set(Calendar.MINUTE, 59);
    return cal.getTime();
  }

  /**
   * Like endOfDay, but moves to 00:00 of the day.
   */
  private static Date startOfDay(Date date) {
    Calendar cal = Calendar.getInstance();
    if (date != null)
      cal.setTime(date);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    return cal.getTime();

  }

  private void setTitles(String title, String sourceTitle, String secondsourceTitle) {
    // The constructors pass their subtitle as sourceTitle and their source as secondsourceTitle,
    // so this field reads "subtitle - source", or just the source when the subtitle is null.
    this.subtitle = joinWithDash(sourceTitle, secondsourceTitle);
    this.title = title;
  }

  /**
   * invalidTime is set by the start branch and can be cleared only by a timed end that is not
   * suppressed; the blanking at the end undoes everything above it.
   */
  private void setTimes(Date startTime, Date endTime, boolean hasStartTime,
    boolean hasEndTime, boolean suppressEndTime, boolean suppressStartTime) {

    boolean invalidTime = false;

    // A missing or suppressed start falls back to midnight of the start date.
    if (!hasStartTime || suppressStartTime) {
      startText = formatTime(startOfDay(startTime));
      invalidTime = true;
    } else {
      startText = formatTime(startTime);
    }

    if (!hasEndTime || suppressEndTime) {
      // A missing or suppressed end shows 23:59 of the end date; the else branch is the only place
      // that clears invalidTime.
      endText = formatTime(endOfDay(endTime));
    } else {
      endText = formatTime(endTime);
      invalidTime = false;
    }

    // A timed start with an end that has no time shows the start text for both.
    if (hasStartTime && !hasEndTime) {
      endText = startText;
    }

    // Traces: timed 09:00 to 10:30 gives 09:00 and 10:30; an untimed start with a timed end gives
    // 00:00 and 10:30; a timed start with an untimed end gives 09:00 for both; neither timed
    // leaves both empty.
    if (invalidTime) {
      startText = "";
      endText = "";
    }
  }

  public void setCalendarId(long calendarId) {
    this.calendarId = calendarId;
  }

  public void setEventId(long eventId) {
    this.eventId = eventId;
  }

  public long getCalendarId() {
    return calendarId;
  }

  public String getColorCode() {
    return colorCode;
  }

  public String getOrganizer() {
    return organizer;
  }

  
  /**
   * Returns the darker partner of colorCode, or null for a code not in the map.
   */
  public String getColor() {
    return COLOR_MAP.get(colorCode);
  }
  
  /**
   * Throws EventTimeMissingException when both time texts are empty.
   */
  public String getEndTime() throws EventTimeMissingException {
    checkTimes();
    return endText;
  }

  public String getTitle() {
    return title;
  }

  public boolean isAllDay() {
    return allDay;
  }

  public long getEventId() {
    return eventId;
  }

  public String getSubtitle() {
    return subtitle;
  }

  /**
   * Throws EventTimeMissingException when both time texts are empty.
   */
  public String getStartTime() throws EventTimeMissingException {
    checkTimes();
    return startText;
  }

}
