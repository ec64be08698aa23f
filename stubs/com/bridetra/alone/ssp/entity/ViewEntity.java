/*
 * Stand-in for the ad service SDK's ad request: what kind of ad, where, and for which seat.
 */
package com.bridetra.alone.ssp.entity;

public class ViewEntity {

    private int type;
    private int postion;
    private int direction;
    private int seatId;

    public void setType(int type) {
        this.type = type;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSeatId(int seatId) {
        this.seatId = seatId;
    }
}
