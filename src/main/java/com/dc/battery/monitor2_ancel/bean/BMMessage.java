/*
 * Generic message with an int type, an optional payload and a connectDevice flag that stays true
 * unless the three-argument constructor sets it.
 */
package com.dc.battery.monitor2_ancel.bean;

public class BMMessage<T> {

    public int type;
    public T data;
    public boolean connectDevice = true;

    public BMMessage(int type) {
        this.type = type;
    }

    public BMMessage(int type,T data) {
        this.type = type;
        this.data = data;
    }

    public BMMessage(int type, T data,boolean connectDevice) {
        this.type = type;
        this.data = data;
        this.connectDevice = connectDevice;
    }
}
