/*
 * Image header with a version, a length, a four-byte uid and an image type character.
 */
package com.dc.battery.monitor2_ancel.bean;

public class ImgHdr {
    public short ver;
    public short len;          // Image len
    public byte[] uid = new byte[4];
    public Character imgType;
}
