package com.bridetra.platform.single.model;

/**
 * A billing point's pay channel: its command code and the destination it is sent to.
 */
public class PayChannelInfo {

    /**
     * ChannelAmount passes "" rather than null for a part that head_dest lacks.
     */
    private final String code;
    private final String destination;

    public PayChannelInfo(String code, String destination) {
        this.code = code;
        this.destination = destination;
    }

    public String getCode() {
        return code;
    }

    public String getDestination() {
        return destination;
    }
}
