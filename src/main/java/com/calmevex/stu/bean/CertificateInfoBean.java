/*
 * Response bean carrying a certificate date, kept as an unparsed string.
 */
package com.calmevex.stu.bean;

public class CertificateInfoBean extends BaseBean {
    public CertificateInfo data;

    public class CertificateInfo {
        public String certificateDate;
    }
}
