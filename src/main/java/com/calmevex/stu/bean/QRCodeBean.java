/*
 * Wraps a single QR code URL string in its data object.
 */
package com.calmevex.stu.bean;

public class QRCodeBean extends BaseBean {

    public QRCode data;

    public class QRCode {
        public String csQrCodeUrl;
    }
}
