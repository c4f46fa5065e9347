/*
 * Starts the SIXml state machine. After the default entry work, it either begins connecting and
 * moves to Connecting when auto-connect is enabled, or moves straight to Disconnected.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

public class Initial
  extends DefaultState
{ 
  /** class name */
  final static String CLASS_NAME = "com.velneria.timapi.statemachine.sixml.states.Initial"; 
 
  /**
   * Class constructor
   * @param context
   */
  public Initial(AbstractContext context)
  {
    super(context);
  }
  
  /**
   * @see com.velneria.timapi.statemachine.sixml.AbstractState#enterState()
   */
  public void enterState() throws Exception
  {
    // DefaultState's entry logic runs before the next state is chosen.
    super.enterState();
    
    if (getContext().conditionIsEnabledAutoConnect())
    {
      getContext().actionConnect();
      getContext().setState(new Connecting(getContext()));
    }
    else if (!getContext().conditionIsEnabledAutoConnect())
    {
      getContext().setState(new Disconnected(getContext()));
    }
  }
}
