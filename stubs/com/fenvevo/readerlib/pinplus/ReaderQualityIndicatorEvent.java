// Stand-in for the merchant SDK's card-reader library: a PIN+ exchange's quality event.
package com.fenvevo.readerlib.pinplus;

/**
 * Posted on the library's event bus after each exchange with a PIN+ reader.
 */
public class ReaderQualityIndicatorEvent {

    private final ReaderQualityIndicator mReaderQualityIndicator;

    public ReaderQualityIndicatorEvent(ReaderQualityIndicator readerQualityIndicator) {
        mReaderQualityIndicator = readerQualityIndicator;
    }

    public ReaderQualityIndicator getReaderQualityIndicator() {
        return mReaderQualityIndicator;
    }
}
