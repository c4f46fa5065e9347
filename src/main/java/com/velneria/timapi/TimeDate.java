package com.velneria.timapi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Class for reading and holding time and date from a string or Calendar. You can create Calendar objects
 * from this class if necessary.
 */
public class TimeDate {
  /**
   * Constructs a TimeDate holding the current time.
   */
	public TimeDate() {
		// This takes the current time in the default time zone and locale and keeps only year
		// through second; milliseconds are dropped.
		this( GregorianCalendar.getInstance() );
	}

  /**
   * Constructs a TimeDate.
   *
   * @param year  Year to be saved
   * @param month Month to be saved
   * @param day Day to be saved
   * @param hour Hour to be saved
   * @param minute Minute to be saved
   * @param second Second to be saved
   */
  public TimeDate( final int year, final int month, final int day, final int hour,
                  final int minute, final int second )
  {
    m_year = year;
    // The month is stored as given, with no conversion. toCalendar() passes it to Calendar.MONTH,
    // which counts from 0, so 0 means January.
    m_month = month;
    m_day = day;
    m_hour = hour;
    m_minute = minute;
    m_second = second;
  }

  /**
   * Constructs a TimeDate from a Calendar object.
   *
   * @param calendar Calendar object to extract the data from
   */
  public TimeDate( final Calendar calendar )
  {
    m_year = calendar.get( Calendar.YEAR );
    // Calendar.MONTH counts from 0, so getMonth() returns 0 for January and 11 for December.
    m_month = calendar.get( Calendar.MONTH );
    m_day = calendar.get( Calendar.DAY_OF_MONTH );
    m_hour = calendar.get( Calendar.HOUR_OF_DAY );
    m_minute = calendar.get( Calendar.MINUTE );
    m_second = calendar.get( Calendar.SECOND );
  }

  /**
   * Construct TimeDate from a string.
   *
   * @param format format of string, see SimpleDateFormat
   * @param string string of date / time
   * @throws IllegalArgumentException when the string format does not match.
   */
  public TimeDate( final String format, final String string ) {
    Calendar cal = Calendar.getInstance();
    try {
      // Parsing uses the default locale, so month and day names in the pattern must match that
      // locale. Lenient parsing can still turn an out-of-range field into a valid date.
      cal.setTime( ( new SimpleDateFormat(  format, Locale.getDefault() ) ).parse( string ) );
    } catch ( ParseException ex ) {
      throw new IllegalArgumentException( "string does not match format" );
    }

    m_year = cal.get( Calendar.YEAR );
    m_month = cal.get( Calendar.MONTH );
    m_day = cal.get( Calendar.DAY_OF_MONTH );
    m_hour = cal.get( Calendar.HOUR_OF_DAY );
    m_minute = cal.get( Calendar.MINUTE );
    m_second = cal.get( Calendar.SECOND );
  }

  /**
   * Returns year.
   * @return year
   */
  public int getYear() {
    return m_year;
  }

  /**
   * Returns month.
   * @return month
   */
  public int getMonth() {
    return m_month;
  }

  /**
   * Returns day.
   * @return day
   */
  public int getDay() {
    return m_day;
  }

  /**
   * Returns hour.
   * @return hour
   */
  public int getHour() {
    return m_hour;
  }

  /**
   * Returns minute.
   * @return minute
   */
  public int getMinute() {
    return m_minute;
  }

  /**
   * Returns second.
   * @return second
   */
  public int getSecond() {
    return m_second;
  }

  /**
   * Creates Calendar object.
   *
   * @return Calendar object
   */
  public Calendar toCalendar() {
    // Fields that are not set here, such as milliseconds, keep the current time's values, so two
    // calls can give Calendars that differ below one second.
    Calendar cal = GregorianCalendar.getInstance();

    cal.set( Calendar.YEAR, m_year );
    cal.set( Calendar.MONTH, m_month );
    cal.set( Calendar.DAY_OF_MONTH, m_day );
    cal.set( Calendar.HOUR_OF_DAY, m_hour );
    cal.set( Calendar.MINUTE, m_minute );
    cal.set( Calendar.SECOND, m_second );

    return cal;
  }

  /**
   * Format in a string with a given pattern.
   *
   * @param pattern format string like ddMMyyyy
   * @return string with date in according pattern
   */
  public String format( final String pattern ) {
    // Formatting also uses the default locale, so text fields such as month names change with the
    // platform locale.
    SimpleDateFormat formatter =  new SimpleDateFormat( pattern, Locale.getDefault() );
    return formatter.format( toCalendar().getTime() );
  }

  /**
   * Returns date and time in format ddMMyyyy HHmmss.
   *
   * @return Date and time formated String.
   */
  public String toStringRegular() {
    return format( "ddMMyyyy HHmmss" );
  }

  /**
   * Returns date in format ddMMyyyy.
   *
   * @return Date formated String.
   */
  public String toStringReceiptDate() {
    return format( "ddMMyyyy" );
  }

  /**
   * Returns time in format HHmmss.
   *
   * @return Time formated String.
   */
  public String toStringReceiptTime() {
    return format( "HHmmss" );
  }

  /**
   * Returns string representation of a TimeDate instance.
   *
   * @return String representing current instance.
   */
  @Override
  public String toString() {
    return getClass().getCanonicalName() + "(" + this.toStringRegular() + ")";
  }

   /**
   * second
   */
  private final int m_second;
   /**
   * minute
   */
  private final int m_minute;
  /**
   * hour
   */
  private final int m_hour;
  /**
   * day
   */
  private final int m_day;
  /**
   * month
   */
  private final int m_month;
  /**
   * year
   */
  private final int m_year;
}
