/*
 * Holds the placement of a lens over one eye and writes it to a private app file. The lens is
 * described by four corner points, an angle, an eye radius, a zoom, crop offsets and view size.
 * The context is transient, so it is not serialized, and an instance read back has none until one
 * is assigned.
 */
package ir.lormeto.ranghecheshm.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * class for storing settings of eye
 */
public class LensSettings implements Serializable {
    /**
     * Used only by save, which needs it to be non-null.
     */
    public transient Context context;

    /**
     * points of bounding box for fixing lens
     * A-----B
     * |     |
     * D-----C
     */
    FloatPoint pointA, pointB, pointC, pointD;
    /**
     * angle of lens
     */
    public float angle;
    /**
     * eye radius
     */
    public float eyeRadius;

    /**
     * zoom of photo (scale factor)
     */
    public float zoom;

    public float cropX;
    public float cropY;
    public int viewWidth;
    public int viewHeight;

    /**
     * The four corner points are not set here and stay null until their setters are called.
     */
    public LensSettings(Context context, float eyeRadius, float cropX, float cropY, int viewWidth, int viewHeight, float zoom, float angle) {
        this.context = context;
        this.cropX = cropX;
        this.cropY = cropY;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.zoom = zoom;
        this.angle = angle;
        this.eyeRadius = eyeRadius;
    }


    public void setPointA(FloatPoint p) {
        this.pointA = p;
    }

    public void setPointB(FloatPoint p) {
        this.pointB = p;
    }

    public void setPointC(FloatPoint p) {
        this.pointC = p;
    }

    public void setPointD(FloatPoint p) {
        this.pointD = p;
    }

    /**
     * Path separators are stripped rather than followed, so "eyes/left.dat" is written as
     * "eyesleft.dat" in the app's private files directory, replacing any earlier file of that
     * name.
     */
    public void save(String relativeFile) {
        try (ObjectOutputStream outputStream = new ObjectOutputStream(
                context.openFileOutput(relativeFile.replace(File.separator, ""), Context.MODE_PRIVATE))) {
            outputStream.writeObject(this);

        } catch (IOException e) {
            // The failure is only printed, so callers get no sign that nothing was saved.
            e.printStackTrace();
        }
    }
}
