/*
 * Waits for a photo file to appear, then decodes it downsampled and rotates it upright from its
 * EXIF orientation. It then stamps the time, the coordinates or a location-failure note, and a
 * logo, and writes the result as JPEG. Every step runs as a message on mHandle: savePicture posts
 * a check, and checkPicExist re-posts itself each second until the file exists or five checks
 * fail. The save message runs beforeSave, addWateMarker and the write in that order, with mBitmap
 * carrying the image between steps. Results reach the registered listener as saveFinish with the
 * output path, or as saveError(1).
 */
package com.pingan.carselfservice.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.pingan.carselfservice.R;
import com.pingan.carselfservice.global.G;
import com.pingan.carselfservice.listeners.ISaveImageListener;
import com.pingan.carselfservice.location.BaiduLocation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class SaveImage
{
    private String TAG = getClass().getSimpleName();
    private Bitmap mBitmap = null;
    /**
     * The one-path constructor sets both paths to the same file, so the stamped image overwrites
     * the source.
     */
    private String mSourceFilePath = "";
    private String mSaveFilePath = "";
    /**
     * Counts the checks made so far. It is never reset, so a second savePicture on the same object
     * gets only the checks that remain.
     */
    private int checkPicCount = 0;
    private Context mContext;
    private int maxNumWidthPixels = 640;
    private int maxNumHeightPixels = 480;
    /**
     * The 640 by 480 defaults are replaced by dimension resources in both constructors.
     */
    private int maxNumPixels = maxNumWidthPixels * maxNumHeightPixels;
    private ISaveImageListener mISaveImageListener = null;
    final private int HANDLE_SAVE = 1;
    final private int HANDLE_CHECKPIC = 2;
    final private int FILENOTFIND = 3;

    public SaveImage(Context c, String filepath)
    {
        mSourceFilePath = filepath;
        mSaveFilePath = filepath;
        mContext = c;
        // These limits are passed to G.computeSampleSize in beforeSave.
        maxNumWidthPixels = c.getResources().getDimensionPixelSize(R.dimen.maxNumWidthPixels);
        maxNumHeightPixels = c.getResources().getDimensionPixelSize(R.dimen.maxNumHeightPixels);
        maxNumPixels = maxNumWidthPixels * maxNumHeightPixels;
    }

    public SaveImage(Context c, String sourcePath, String savePath)
    {
        mSourceFilePath = sourcePath;
        mSaveFilePath = savePath;
        mContext = c;
        maxNumWidthPixels = c.getResources().getDimensionPixelSize(R.dimen.maxNumWidthPixels);
        maxNumHeightPixels = c.getResources().getDimensionPixelSize(R.dimen.maxNumHeightPixels);
        maxNumPixels = maxNumWidthPixels * maxNumHeightPixels;
    }

    /**
     * Created on the thread that constructs this object, which needs a Looper; every save step
     * then runs on that thread.
     */
    Handler mHandle = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case HANDLE_SAVE:
                save();
                break;
            case HANDLE_CHECKPIC:
                checkPicExist();
                break;
            case FILENOTFIND:
                if (mISaveImageListener != null)
                {
                    // Code 1 is also used for save failures, so the listener cannot tell a missing
                    // file from a failed decode or write.
                    mISaveImageListener.saveError(1);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 检查图片是否存在，最多重复检查5次，找到后立即执行保存动作；
     * 达到允许检查的次数仍未找到，则通知保存失败。
     */
    public void checkPicExist()
    {
        // The limit is checked before the increment. The file is therefore checked five times, at
        // about 0, 1, 2, 3 and 4 seconds, and the sixth message reports it missing at about 5
        // seconds.
        if (checkPicCount == 5)
        {
            Message msg = mHandle.obtainMessage();
            msg.what = FILENOTFIND;
            msg.sendToTarget();
            return;
        }
        checkPicCount++;
        File f = new File(mSourceFilePath);
        if (f.exists())
        {
            Message msg = mHandle.obtainMessage();
            msg.what = HANDLE_SAVE;
            msg.sendToTarget();
        } else
        {
            Message msg = mHandle.obtainMessage();
            msg.what = HANDLE_CHECKPIC;
            mHandle.sendMessageDelayed(msg, 1000);
        }

    }

    private void drawText(Canvas canvasTemp, String text, int x, int y, int size)
    {
        Paint p = new Paint();
        Typeface font = Typeface.create("宋体", Typeface.BOLD);
        p.setColor(Color.BLACK);
        p.setTypeface(font);
        p.setTextSize(size);
        // Four black copies offset by one pixel form an outline, and the white text drawn on top
        // stays readable on both light and dark photos.
        canvasTemp.drawText(text, x - 1, y - 1, p);
        canvasTemp.drawText(text, x - 1, y, p);
        canvasTemp.drawText(text, x + 1, y, p);
        canvasTemp.drawText(text, x + 1, y + 1, p);
        p.setColor(Color.WHITE);
        canvasTemp.drawText(text, x, y, p);
    }

    /**
     * 开始检查并保存图片
     */
    public void savePicture()
    {
        // Even the first check goes through the handler, so the work runs on the handler's thread
        // after the current message finishes.
        Message msg = mHandle.obtainMessage();
        msg.what = HANDLE_CHECKPIC;
        msg.sendToTarget();
    }

    public boolean beforeSave()
    {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode fills in only the image dimensions, so the sample size can be chosen
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mSourceFilePath, options);

        // 通过反射设置 inNativeAlloc
        try
        {
            // The field is set by reflection, and any failure is only printed, so decoding
            // continues without it.
            BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
        } catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        } catch (SecurityException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        options.inSampleSize = G.computeSampleSize(options, maxNumHeightPixels, maxNumPixels);

        options.inJustDecodeBounds = false;

        mBitmap = BitmapFactory.decodeFile(mSourceFilePath, options);
        int orientation = getOrientation(mSourceFilePath);
        if (orientation > 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap tempBmp = mBitmap;
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
            // The unrotated image is freed as soon as the rotated copy exists, so only one full
            // image stays referenced.
            tempBmp.recycle();
        }

        // Always returns true; failure shows up as a null mBitmap or as an exception that save
        // catches.
        return true;
    }

    public static int getOrientation(String filename)
    {
        int orientation = 0;
        try
        {
            ExifInterface exif = new ExifInterface(filename);
            // A missing tag defaults to 1 (normal), and an unreadable file leaves 0. Both of
            // these, and any flip or transpose value, end as 0 degrees.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (IOException ignored)
        {
        }
        switch (orientation)
        {
        case ExifInterface.ORIENTATION_ROTATE_90:
            orientation = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            orientation = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            orientation = 270;
            break;
        case ExifInterface.ORIENTATION_NORMAL:
        default:
            orientation = 0;
        }
        return orientation;
    }

    /**
     * 更改bitmap是否可修改
     * 
     * @param imgIn
     * @return
     */
    public static Bitmap convertToMutable(Bitmap imgIn)
    {
        FileChannel channel;
        // If the temporary file cannot be opened or mapped, the input bitmap is returned as it is.
        Bitmap imgOut = imgIn;
        RandomAccessFile randomAccessFile = null;
        File file = null;
        try
        {
            // this is the file going to use temporally to save the bytes.
            // This file will not be a image, it will store the raw image
            // data.
            file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");

            // Open an RandomAccessFile
            // Make sure you have added uses-permission
            // android:name="android.permission.WRITE_EXTERNAL_STORAGE"
            // into AndroidManifest.xml file
            randomAccessFile = new RandomAccessFile(file, "rw");

            // get the width and height of the source bitmap.
            int width = imgIn.getWidth();
            int height = imgIn.getHeight();
            Bitmap.Config type = imgIn.getConfig();

            // Copy the byte to the file
            channel = randomAccessFile.getChannel();
            // The mapping is rowBytes times height bytes. For example, a 640-wide ARGB_8888 image
            // with 2560 row bytes and 480 rows maps 1,228,800 bytes.
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, imgIn.getRowBytes() * height);
            imgIn.copyPixelsToBuffer(map);
            // recycle the source bitmap, this will be no longer used.
            imgIn.recycle();
            System.gc();// try to force the bytes from the img to be released

            // create a new bitmap to load the bitmap again.
            imgOut = Bitmap.createBitmap(width, height, type);
            // copyPixelsToBuffer left the position at the end, so it is rewound before the copy
            // back starts at the first pixel.
            map.position(0);
            // load it back from temporary
            imgOut.copyPixelsFromBuffer(map);
            // close the temporary file and channel , then delete that also
            channel.close();
            randomAccessFile.close();

            // delete the temporary file
            file.delete();

        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            // Once the file was opened, it is closed and deleted here whether or not an earlier
            // step failed.
            if (randomAccessFile != null)
            {
                try
                {
                    randomAccessFile.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
                file.delete();
            }
        }

        return imgOut;
    }

    private void addWateMarker() throws Exception
    {

        // Drawing through a Canvas needs a mutable bitmap, and decoded or rotated bitmaps come
        // back immutable by default.
        mBitmap = convertToMutable(mBitmap);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        Canvas canvasTemp = new Canvas(mBitmap);
        // 时间
        int leftMarginTop = 50;
        String error = mContext.getResources().getString(R.string.location_getlocation_fail);
        String time = G.getPhoneCurrentTime();
        // Lines are placed upward from the bottom edge. The time sits 50 pixels up, then the
        // margin drops to 30. The coordinates are drawn at 30 when location succeeded; otherwise
        // the failure note takes that same line.
        drawText(canvasTemp, time, 10, h - leftMarginTop, 18);
        leftMarginTop -= 20;
        boolean LocationSucc = true;

        // 经纬度
        if (BaiduLocation.LOCAITON_SUCCESS)
        {
            String m_lo = BaiduLocation.instance().LOCAITON_LONITUDE;
            String m_la = BaiduLocation.instance().LOCAITON_LATITUDE;
            // Drawn as "(longitude,latitude)" using the strings held on the location singleton.
            String GPS = "(" + m_lo + "," + m_la + ")";
            drawText(canvasTemp, GPS, 10, h - 30, 18);
            leftMarginTop -= 20;
        } else
        {
            LocationSucc = false;
        }
        // 定位失败提示
        if (!LocationSucc)
        {
            drawText(canvasTemp, error, 10, h - leftMarginTop, 18);
            leftMarginTop -= 20;
        }

        InputStream is = mContext.getResources().openRawResource(R.drawable.logo);
        BitmapDrawable bmpDraw2 = new BitmapDrawable(is);
        Bitmap logo = bmpDraw2.getBitmap();
        // The logo is scaled to a fixed 137 by 31 pixels whatever the photo size, then drawn 5
        // pixels from the right edge and 60 from the bottom.
        logo = Bitmap.createScaledBitmap(logo, 137, 31, false);
        is.close();
        canvasTemp.drawBitmap(logo, w - logo.getWidth() - 5, h - 60, null);
        if (!logo.isRecycled())
        {
            logo.recycle();
        }
        canvasTemp.save(Canvas.ALL_SAVE_FLAG);
        canvasTemp.restore();

    }

    /**
     * Any exception in decoding, watermarking or writing reports saveError(1) and skips
     * saveFinish. If decoding gives no bitmap, nothing is written and saveError(1) is reported.
     */
    private void save()
    {

        try
        {
            beforeSave();
            if (mBitmap != null)
            {
                // 添加水印
                addWateMarker();
                File myCaptureFile = new File(mSaveFilePath);
                if (!myCaptureFile.exists())
                {
                    myCaptureFile.createNewFile();
                }
                BufferedOutputStream bos;
                bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                try
                {
                    // JPEG at quality 80. The finally block closes the stream even if compress or
                    // flush throws.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                } finally
                {
                    bos.close();
                }

                if (!mBitmap.isRecycled())
                {
                    mBitmap.recycle();
                }
            } else
            {
                throw new IOException("cannot decode " + mSourceFilePath);
            }

            // Reached only after the write completes, so a single save sends either saveFinish or
            // saveError, never both.
            afterSave();
        } catch (Exception e)
        {
            if (mISaveImageListener != null)
            {
                mISaveImageListener.saveError(1);
            }
        }

    }

    public void afterSave()
    {
        if (mISaveImageListener != null)
        {
            mISaveImageListener.saveFinish(mSaveFilePath);
        }
    }

    /**
     * Must be set before savePicture runs. While it is null, results are dropped.
     */
    public void setISaveImageListener(ISaveImageListener l)
    {
        mISaveImageListener = l;
    }

}
