/*
 * Computes the next rollover time after a given instant: it truncates to the start of the current
 * period and steps forward by interval periods.
 */
package com.welsaren.agent.logging;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

class RollingCalendar extends GregorianCalendar { 
private static final long serialVersionUID = -3560331770601814177L;

// 1 = top of second, 2 = top of minute, 3 = top of hour, 4 = half day
int type = TreeRollingFileAppender.INT_HOUR;
int interval = 1;
    
  RollingCalendar() {
    super();
  }
  
  RollingCalendar(TimeZone tz, Locale locale) {
      super(tz, locale);    
  }
  
  void setType(int type) {
    this.type = type;
  }

  void setInterval(int interval) {
    this.interval = interval;
  }
	
  public long getNextCheckMillis(Date now) {
    return getNextCheckDate(now).getTime();
  }
  
  public Date getNextCheckDate(Date now) {
    // Each call overwrites this calendar's own time, so one instance serves one caller at a time.
    this.setTime(now);
    
    // For hourly rolling with interval 2, 10:47:23.500 becomes 12:00:00.000; for seconds and
    // minutes only the finer fields are cleared first.
    switch(type) {
      case TreeRollingFileAppender.INT_SECONDS:
        set(Calendar.MILLISECOND, 0);
        add(Calendar.SECOND, interval);
      break;
      case TreeRollingFileAppender.INT_MINUTE:
        set(Calendar.MILLISECOND, 0);
        set(Calendar.SECOND, 0);
        add(Calendar.MINUTE, interval);
      break;
      case TreeRollingFileAppender.INT_HOUR:
        set(Calendar.MILLISECOND, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        add(Calendar.HOUR_OF_DAY, interval);
      break;
      case TreeRollingFileAppender.INT_DAY:
        set(Calendar.MILLISECOND, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        // Half-day periods ignore interval before noon: 09:15 rolls to 12:00 the same day, while
        // 15:30 with interval 1 rolls to 00:00 the next day.
        int hour = get(Calendar.HOUR_OF_DAY);
        if(hour < 12) {
          set(Calendar.HOUR_OF_DAY, 12);
        } else {
          set(Calendar.HOUR_OF_DAY, 0);
          add(Calendar.DATE, interval);
        }
      break;
      default:
         throw new IllegalStateException("Unknown periodicity type.");
    }

    return getTime();
  }
}
