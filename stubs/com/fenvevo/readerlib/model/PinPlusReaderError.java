// Stand-in for the merchant SDK's card-reader library: the PIN+ readers' errors.
package com.fenvevo.readerlib.model;

/**
 * Errors of the PIN+ readers.
 */
public enum PinPlusReaderError implements ReaderError {
    /** The command is not allowed in the reader's current state. */
    NOT_ALLOWED,
    /** A protected-mode command carried a sequence number the reader did not expect. */
    INVALID_SEQUENCE_NUMBER_IN_PROTECTED_MODE,
    /** The reader refused the command for another reason. */
    COMMAND_FAILED,
    /** The line to the reader broke. */
    CONNECTION_LOST
}
