/*
 * Acts as a pass-through state: on entry it immediately picks the next state, calling
 * actionDeactivate and moving to DeactivatingInOpen when auto-deactivate is enabled, or returning
 * to Open otherwise or when deactivation throws.
 */
package com.velneria.timapi.statemachine.sixml.states;

import com.velneria.timapi.statemachine.sixml.AbstractContext;

import java.util.logging.Level;

public class CommandFinishedInOpen extends DefaultState
{
    static final String CLASS_NAME = CommandFinishedInOpen.class.getName();

    public CommandFinishedInOpen(AbstractContext context)
    {
        super(context);
    }

    @Override
    public void enterState() throws Exception
    {
        super.enterState();

        if (getContext().conditionIsEnabledAutoDeactivate())
        {
            try
            {
                getContext().actionDeactivate();
            }
            catch (Throwable e)
            {
                logger.log(Level.SEVERE, "Exception", e);
                getContext().setState(new Open(getContext()));
                // Without this return the Open fallback would be replaced by the
                // DeactivatingInOpen transition that follows.
                return;
            }
            getContext().setState(new DeactivatingInOpen(getContext()));
        }
        else
        {
            getContext().setState(new Open(getContext()));
        }
    }
}
