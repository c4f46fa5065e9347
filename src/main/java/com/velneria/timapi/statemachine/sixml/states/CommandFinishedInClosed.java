/*
 * Acts as a pass-through state: on entry it immediately picks the next state, calling
 * actionActivate and moving to ActivatingInClosed when auto-activate is enabled, or moving to
 * LoggedIn otherwise or when activation throws.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class CommandFinishedInClosed extends DefaultState
{
    static final String CLASS_NAME = CommandFinishedInClosed.class.getName();

    public CommandFinishedInClosed(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();

        if (getContext().conditionIsEnabledAutoActivate())
        {
            try
            {
                getContext().actionActivate();
            }
            catch (Throwable e)
            {
                logger.log(Level.SEVERE, "Exception", e);
                getContext().setState(new LoggedIn(getContext()));
                // Returning here keeps the fallback to LoggedIn from being overwritten by the
                // ActivatingInClosed transition below.
                return;
            }
            getContext().setState(new ActivatingInClosed(getContext()));
        }
        else
        {
            getContext().setState(new LoggedIn(getContext()));
        }
    }
}
