package com.syneno.function.di.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DatabaseHandler;

/**
 * One animated photo: the picture, the motion points drawn on it, the mask painted over the
 * parts that stay still, and the export settings (speed, duration, resolution). Stored by
 * DatabaseHandler; the pictures themselves are files.
 */
public class Project {

    public static final int DEFAULT_SPEED = 5000;

    private long id = -1;
    private String name;
    private String imagePath;
    private String maskPath;
    private Bitmap sourceBitmap;
    private Bitmap lastBitmap;
    private List<Point> pointList = new ArrayList<>();
    private int speed = DEFAULT_SPEED;
    private int duration = 2000;
    private int resolution = 720;
    private int maxSize;
    private float scale = 1f;

    public Project(String name, Bitmap bitmap, String imagePath) {
        this.name = name;
        this.sourceBitmap = bitmap;
        this.imagePath = imagePath;
        if (bitmap != null) {
            maxSize = Math.max(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /** A project read back from the database; its pictures load with loadBitmaps. */
    public Project(long id, String name, String imagePath, String maskPath, int speed, int duration, int resolution) {
        this.id = id;
        this.name = name;
        this.imagePath = imagePath;
        this.maskPath = maskPath;
        this.speed = speed;
        this.duration = duration;
        this.resolution = resolution;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    /** The longest side the picture is worked on at; the mask is kept at scale of it. */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        if (sourceBitmap != null) {
            int longest = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
            scale = longest > 0 && maxSize > 0 ? Math.min(1f, (float) maxSize / longest) : 1f;
        }
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    /** The painted mask (parts that stay still), at scale. */
    public Bitmap getLastBitmap() {
        return lastBitmap;
    }

    public void setMaskBitmap(Bitmap mask) {
        this.lastBitmap = mask;
    }

    public List<Point> getPointList() {
        return pointList;
    }

    public void setPointList(List<Point> points) {
        this.pointList = points == null ? new ArrayList<Point>() : points;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getEditState() {
        return speed;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getWidth() {
        return sourceBitmap != null ? sourceBitmap.getWidth() : 0;
    }

    public int getHeight() {
        return sourceBitmap != null ? sourceBitmap.getHeight() : 0;
    }

    /** The whole picture. */
    public Rect getBounds() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    public void insert(DatabaseHandler handler) {
        id = handler.insertProject(this);
    }

    public void save(DatabaseHandler handler) {
        handler.updateProject(this);
    }

    public void saveSpeed(DatabaseHandler handler) {
        handler.updateProject(this);
    }

    public void delete(DatabaseHandler handler) {
        handler.deleteProject(id);
    }

    /** Writes the mask next to the picture and records it. */
    public void saveBitmap(DatabaseHandler handler) {
        if (lastBitmap == null || imagePath == null) {
            return;
        }
        maskPath = imagePath + "_mask.png";
        com.syneno.function.di.openglutil.BitmapUtils.saveBitmapFile(lastBitmap, maskPath, Bitmap.CompressFormat.PNG);
        handler.updateProject(this);
    }

    public void addPoint(DatabaseHandler handler, Point point) {
        if (point == null) {
            return;
        }
        if (!pointList.contains(point)) {
            pointList.add(point);
        }
        point.setPointId(handler.insertPoint(id, point));
    }

    public void updatePoint(DatabaseHandler handler, Point point) {
        if (point != null) {
            handler.updatePoint(id, point);
        }
    }

    /** Loads the picture, the mask and the points; false when the picture file is gone. */
    public boolean loadBitmaps(Context context, DatabaseHandler handler) {
        if (imagePath == null || !new File(imagePath).exists()) {
            return false;
        }
        sourceBitmap = BitmapFactory.decodeFile(imagePath);
        if (sourceBitmap == null) {
            return false;
        }
        if (sourceBitmap.getConfig() != Bitmap.Config.ARGB_8888 || !sourceBitmap.isMutable()) {
            sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (maxSize == 0) {
            maxSize = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        setMaxSize(maxSize);
        if (maskPath != null && new File(maskPath).exists()) {
            lastBitmap = BitmapFactory.decodeFile(maskPath);
        }
        pointList = handler.getPoints(id);
        return true;
    }

    public void initialize(Context context, DatabaseHandler handler) {
        loadBitmaps(context, handler);
    }
}
