/*
 * Pairs a track number with its raw bytes. The array is stored and returned without copying, and
 * toString renders it through ConversionHelper.byteOrNullToHexString instead of printing the array
 * reference.
 */
package com.velneria.timapi;

public class CardTrackData {

    private final int trackNum;
    private final byte[] data;

    public CardTrackData(int trackNum, byte[] data) {
        this.trackNum = trackNum;
        this.data = data;
    }

    public int getTrackNum() {
        return this.trackNum;
    }

    public byte[] getData() {
        return this.data;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getCanonicalName()).append("(");
        sb.append("trackNum=").append(trackNum);
        sb.append(" data=").append('\'').append(ConversionHelper.byteOrNullToHexString(this.data)).append('\'');
        sb.append(")");
        return sb.toString();
    }
}
