package com.velneria.timapi;

import com.velneria.timapi.constants.RequestType;

/**
 * This class represents an event that is received from TIM.
 *
 * The transaction event that is received after an transaction request
 */
public class TimEvent {

  /**
   * All three values are stored as given with no checks. The event exposes exception as its own
   * field, and nothing here sets it.
   */
  public TimEvent( final Terminal terminal, final TimException exception, final RequestType requestType ) {
    this.terminal = terminal;
    this.exception = exception;
    this.requestType = requestType;
  }

  /**
   * Get Terminal
   * @return Terminal
   */
  public Terminal getTerminal() {
    return terminal;
  }

  /**
   * Get exception
   * @return TimException
   */
  public TimException getException() {
    return exception;
  }

  /**
   * Get RequestType
   * @return RequestType
   */
  public RequestType getRequestType() {
    return requestType;
  }

  /**
   * @see TimEvent#getTerminal
   */
  private final Terminal terminal;

  /**
   * @see TimEvent#getException
   */
  private final TimException exception;

  /**
   * @see TimEvent#getRequestType
   */
  private final RequestType requestType;
}
