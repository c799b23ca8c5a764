/*
 * Pairs one int id with one SurfaceView, each open through a public field or its getter and
 * setter.
 */
package com.calmevex.stu.bean;

import android.view.SurfaceView;

public class SurfaceVList {

    public int id;

    public SurfaceView surfaceV;


    /**
     * Stores both arguments as given; surfaceV may be null.
     */
    public SurfaceVList(int id, SurfaceView surfaceV) {
        this.id = id;
        this.surfaceV = surfaceV;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SurfaceView getSurfaceV() {
        return surfaceV;
    }

    public void setSurfaceV(SurfaceView surfaceV) {
        this.surfaceV = surfaceV;
    }
}
