/*
 * Turns image bytes, from a file or an array, into the GifFrame list that GifView plays. decode
 * checks the first six bytes: data starting with GIF goes through GifDecoder, and anything else
 * becomes one frame decoded by BitmapFactory, optionally downsampled. getFrame and getFrameCount
 * give bounds-checked access. recycle frees every frame's bitmap, after which GifView skips them
 * through its isRecycled checks.
 */
package com.zaltatro.game.widgets.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class GifImage {

	List<GifFrame> frames;


    /**
     * 构造函数
     */
    public GifImage() {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        if (this.frames == null) {
            this.frames = new ArrayList<GifFrame>();
        }
    }


    /**
     * 设置每帧
     * @param frames gif帧集合
     */
    public void setFrames(List<GifFrame> frames) {
        this.frames = frames;
    }


    /**
     * 是否有动画功能
     * @return 是否含有多帧
     */
    public boolean isAnimated() {
        // A null list also counts as animated.
        return this.frames == null || this.frames.size() > 1;
    }


    /**
     * 获取需要的帧
     * @param index 帧索引
     * @return 帧
     */
    public GifFrame getFrame(final int index) {
        // Indexes at or past the end return null.
        if (this.frames != null && this.frames.size() > index) {
            return this.frames.get(index);
        }
        return null;
    }


    /**
     * GIF总帧数
     * @return 总帧数
     */
    public int getFrameCount() {
        return (this.frames != null) ? this.frames.size() : 0;
    }


    /**
     * 解码GIF文件
     * @param data 图像数据
     * @param thumbInSampleSize 缩略图采样大小
     */
    public static GifImage decode(byte[] data, int thumbInSampleSize) {
        GifImage gif = new GifImage();
        if (data != null) {
            List<GifFrame> frames = new ArrayList<GifFrame>();
            InputStream bis = null;
            bis = new ByteArrayInputStream(data);
            // isGifStream consumes bytes from its own stream; both decoders below read from data,
            // so nothing is lost.
            if(!isGifStream(bis)){
                Bitmap bm;
                // A value of 0 or less decodes at full size.
                if(thumbInSampleSize <= 0){
                    bm = BitmapFactory.decodeByteArray(data,0,data.length);
                }else{
                    bm = decodeScaled(data,thumbInSampleSize);
                }
                // A non-GIF image is one frame with delay 0, so GifView shows it as a still image.
                frames.add(new GifFrame(bm, 0));
            }else{
                GifDecoder decoder = new GifDecoder(data);
                // Frames decoded before any error are kept, and a failed header leaves the list
                // empty.
                frames = decoder.decodeFrames();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            gif.setFrames(frames);
        }
        return gif;
    }


    /**
     * 获取采样率的位图
     * @param data 数据
     * @param thumbInSampleSize 采样率
     * @return 位图
     */
    private static Bitmap decodeScaled(byte[] data,int thumbInSampleSize){
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, op);
        op.inJustDecodeBounds = false;
        // thumbInSampleSize acts as a target height here. For example, height 1200 and 300 give
        // inSampleSize 4, and any result of 1 or less decodes at full size.
        int scale = (int) ((float)op.outHeight / (float) thumbInSampleSize);
        op.inSampleSize = (scale <= 1) ? 1 : scale;
        return BitmapFactory.decodeByteArray(data, 0, data.length, op);
    }


    /**
     * 将文件解释成GIF
     * @param f 文件
     * @param thumbInSampleSize 缩略图采样大小
     */
    public static GifImage decodeFile(File f, int thumbInSampleSize) {
        GifImage gif = null;
        try {
            // A null file gives an empty image, and so does a failed read, since readFileBytes
            // then returns null. An exception during decoding returns null instead.
            if (f == null) {
                gif = new GifImage();
            } else {
                byte[] data = readFileBytes(f);
                gif = GifImage.decode(data,thumbInSampleSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            gif = null;
        }
        return gif;
    }


    /**
     * 判断该数据流文件是否为GIF
     * @param is 文件字节流
     * @return 是否是GIF
     */
    private static boolean isGifStream(final InputStream is) {
        String id = "";
        for (int i = 0; i < 6; ++i) {
            // End of stream gives -1, and a read exception gives -2; neither can form the GIF
            // prefix.
            id += (char)readStreamByte(is);
        }
        return id.startsWith("GIF")? true : false;
    }


    /**
     * 文件字节流读取文件
     * @param is 字节流
     * @return 字节，读取失败时为-2
     */
    private static int readStreamByte(final InputStream is) {
        int curByte = -2;
        try {
            curByte = is.read();
        } catch (Exception e) {
        }
        return curByte;
    }


    /**
     * 读取文件的全部字节
     * @param file 所要读取的文件
     * @return 读取到的字节流
     */
    public static byte[] readFileBytes(File file) {
        byte[] bytes = null;
        FileInputStream fis = null;
        // 创建一个缓存流
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int readLen;
            // Reads in 1 KB chunks. On an IOException, null is returned and both streams are still
            // closed in finally.
            while ((readLen = fis.read(b)) != -1) {
                bos.write(b, 0, readLen);
            }
            // 最终得到的数据
            bytes = bos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // 做IO资源各种释放
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }


    /**
     * 回收GifImage中所有GifFrame的位图的bitmap变量
     */
    public void recycle() {
        if (this.frames != null) {
            for (GifFrame frame : this.frames) {
                // Missing or already recycled bitmaps are skipped, so a second call recycles
                // nothing more.
                if (frame != null && frame.bitmap != null && !frame.bitmap.isRecycled()) {
                    frame.bitmap.recycle();
                }
            }
        }
    }

}
