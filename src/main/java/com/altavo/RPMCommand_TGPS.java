package com.altavo;

import com.github.pires.obd.commands.engine.RPMCommand;

/** The engine speed query of the OBD collector. */
public class RPMCommand_TGPS extends RPMCommand {
}
