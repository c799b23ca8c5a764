/*
 * Single-method callback that an implementer supplies to be told, through onAnimEnd, that an
 * animation has ended.
 */
package com.calmevex.stu.widget.CloudAnim;

public interface CloudAnimListener {
    void onAnimEnd();
}
