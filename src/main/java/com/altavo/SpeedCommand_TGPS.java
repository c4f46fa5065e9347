package com.altavo;

import com.github.pires.obd.commands.SpeedCommand;

/** The vehicle speed query of the OBD collector. */
public class SpeedCommand_TGPS extends SpeedCommand {
}
