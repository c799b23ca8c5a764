/*
 * Retrofit service with one GET whose full address is passed per call, parsed into XMLBean.
 */
package com.calmevex.stu.ui.live;

import com.calmevex.stu.ui.live.bean.XMLBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface XmlApi {

    @GET()
    public Call<XMLBean> fetchXml(@Url String url);

}
