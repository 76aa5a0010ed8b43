/*
 * A serializable pair of float coordinates with public fields and no other logic.
 */
package ir.lormeto.ranghecheshm.util;

import java.io.Serializable;

public class FloatPoint implements Serializable {
    public float posX;
    public float posY;

    public FloatPoint(float posX, float posY) {
        this.posX = posX;
        this.posY = posY;
    }
}
