/*
 * Decodes GIF bytes into a list of full-canvas GifFrame bitmaps. decodeFrames wraps the bytes in a
 * stream, and readHeader reads the canvas size and the global palette. readBlocks then walks the
 * block stream: control blocks set disposal, transparency and delay, and application blocks may
 * set loopCount. Each image block passes through readFrame, then decodePixels (LZW codes to
 * palette indices), then renderFrame (compositing onto the previous canvas). All steps share
 * decoder fields, and any read error sets status to nonzero, which ends the block loop; frames
 * decoded before the error stay in the list.
 */
package com.zaltatro.game.widgets.gif;

import android.graphics.Bitmap;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码类
 */
public class GifDecoder {
    private byte[] data;
    private InputStream input;
    /**
     * hasError treats any value other than 0 as an error. The readers set it to 1 when input is
     * bad or short.
     */
    private int status;
    public int width;
    public int height;
    private boolean hasGlobalColorTable;
    private int globalColorTableSize;
    private int[] globalColorTable;
    private int[] localColorTable;
    /**
     * Points at either the local table or the global table for the frame being decoded. readFrame
     * briefly zeroes the transparent entry of this shared array in place.
     */
    private int[] activeColorTable;
    private int backgroundIndex;
    private int backgroundColor;
    /**
     * The background color saved when the previous frame finished. renderFrame uses it to clear
     * that frame's rectangle under disposal 2.
     */
    private int previousBackgroundColor;
    private boolean hasLocalColorTable;
    private int localColorTableSize;
    private Bitmap frameBitmap;
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;
    private boolean interlaced;
    /**
     * decodeFrames returns this same list object, so later decodes append to it rather than
     * replacing it.
     */
    List<GifFrame> frames;
    private int frameCount;
    private int loopCount;
    private GifFrame headFrame;
    private GifFrame firstFrame;
    /**
     * The canvas of the last rendered frame. renderFrame copies it as the starting pixels of the
     * next frame.
     */
    private Bitmap previousBitmap;
    /**
     * Holds one data sub-block. Its length byte is at most 255, so 256 bytes always fit it.
     */
    private byte[] block;
    private int blockSize;
    private int pixelAspect;
    /**
     * Palette indices of the current frame in decode order, frameWidth*frameHeight entries. The
     * array is reused across frames while it is large enough.
     */
    private byte[] indexPixels;
    /**
     * Set from the current control block. resetFrame moves it into lastDisposal, which renderFrame
     * applies before drawing the next frame.
     */
    private int disposal;
    private int lastDisposal;
    private boolean transparentFlag;
    private int delay;
    private int transparentIndex;
    /**
     * LZW dictionary: prefixTable[code] is the code this entry extends, and suffixTable[code] is
     * its last byte. 4096 entries cover every 12-bit code.
     */
    private short[] prefixTable;
    private byte[] suffixTable;
    /**
     * Holds one code's expansion in reverse order, so popping it yields pixels first to last.
     */
    private byte[] pixelStack;
    private int lastFrameLeft;
    private int lastFrameTop;
    private int lastFrameWidth;
    private int lastFrameHeight;


    /**
     * 构造函数
     * @param data gif源数据
     */
    public GifDecoder(byte[] data) {
        if (DebugConfig.enabled) {
            System.out.println(Hack.class);
        }
        this.frames = new ArrayList<GifFrame>();
        // Stays 1 unless a NETSCAPE2.0 block supplies another value.
        this.loopCount = 1;
        this.headFrame = null;
        this.block = new byte[256];
        this.blockSize = 0;
        this.disposal = 0;
        this.lastDisposal = 0;
        this.transparentFlag = false;
        this.delay = 0;
        this.data = null;
        this.data = data;
    }


    /**
     * 返回gif帧序列
     * @return gif帧素列
     */
    public List<GifFrame> decodeFrames() {
        // An existing stream takes priority over the byte array. After the first call input is an
        // exhausted ByteArrayInputStream, so a second call fails the header check and returns the
        // list unchanged.
        if (this.input != null) {
            this.decodeInput();
        } else if (this.data != null) {
            this.decodeBytes();
        }
        return this.frames;
    }


    /**
     * 渲染
     */
    private void renderFrame() {
        // Builds a full canvas of width*height ARGB ints. Pixels never written stay 0, which is
        // fully transparent.
        int[] currentFrame = new int[this.width * this.height];
        // The previous frame's disposal decides the starting canvas. With 0 the canvas starts
        // blank. Any other value starts from previousBitmap; 3 first swaps in an earlier frame
        // from the list, and 2 then clears the old rectangle.
        if (this.lastDisposal > 0) {
            if (this.lastDisposal == 3) {
                // frameCount already counts the frame being rendered. With frameCount 5, n goes to
                // 3 and then 2, so the third decoded frame's bitmap becomes the base. With
                // frameCount 3 or less the canvas starts blank.
                int n = this.frameCount - 2;
                if (n > 0) {
                	n -= 1;
                    this.previousBitmap = this.getFrameBitmap(n);
                } else {
                    this.previousBitmap = null;
                }
            }
            if (this.previousBitmap != null) {
                this.previousBitmap.getPixels(currentFrame, 0, this.width, 0, 0, this.width, this.height);
                // The old rectangle is filled with the saved background color, or with 0 when the
                // current frame uses transparency.
                if (this.lastDisposal == 2) {
                    int currentColor = 0;
                    if (!this.transparentFlag) {
                        currentColor = this.previousBackgroundColor;
                    }
                    for (int i = 0; i < this.lastFrameHeight; ++i) {
                        int line = this.lastFrameTop + i;
                        // Rows and the left edge are clipped to the canvas, and fillWidth clips
                        // the right edge. For example, left 90 and width 20 on a 100-wide canvas
                        // fills 10 pixels.
                        if (line >= this.height || this.lastFrameLeft >= this.width) {
                            break;
                        }
                        int k;
                        int index1 = line * this.width + this.lastFrameLeft;
                        int fillWidth = Math.min(this.lastFrameWidth, this.width - this.lastFrameLeft);
                        for (k = index1 + fillWidth; index1 < k; ++index1) {
                            currentFrame[index1] = currentColor;
                        }
                    }
                }
            }
        }
        int iDot = 1;
        int frameLine;
        int frameJump = 8;
        int row = 0;
        final int numFrameLines = this.frameHeight;
        for (int i = 0; i < numFrameLines; ++i) {
            // Interlaced rows arrive in four passes: every 8th row from 0, every 8th from 4, every
            // 4th from 2, then every 2nd from 1. With frameHeight 10, decoded rows land on canvas
            // rows 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
            if (this.interlaced) {
                if (row >= numFrameLines) {
                    ++iDot;
                    switch (iDot) {
                        case 2: {
                            row = 4;
                            break;
                        }
                        case 3: {
                            row = 2;
                            frameJump = 4;
                            break;
                        }
                        case 4: {
                            row = 1;
                            frameJump = 2;
                            break;
                        }
                    }
                }
                frameLine = row;
                row += frameJump;
            } else {
                frameLine = i;
            }
            int offset = frameLine + this.frameTop;
            // Rows below the canvas are skipped, and maxpos stops each row at the canvas's right
            // edge.
            if (offset < this.height) {
                int lineStart = offset * this.width;
                int n2 = lineStart + this.frameLeft;
                int maxpos = this.frameWidth + n2;
                if (this.width + lineStart < maxpos) {
                    maxpos = this.width + lineStart;
                }
                // 像素索引按解码顺序存放，因此按第i行读取
                int offset2 = this.frameWidth * i;
                while (n2 < maxpos) {
                    int index2 = this.indexPixels[offset2] & 255;
                    int color = this.activeColorTable[index2];
                    // Real palette entries always have alpha 0xFF, so 0 only appears for the
                    // transparent index or unused table slots. Those pixels keep the starting
                    // canvas.
                    if (color != 0) {
                        currentFrame[n2] = color;
                    }
                    ++n2;
                    ++offset2;
                }
            }
        }
        // ARGB_4444 stores each channel in 4 bits.
        this.frameBitmap = Bitmap.createBitmap(currentFrame, this.width, this.height, Bitmap.Config.ARGB_4444);
    }


    /**
     * 得到Frame的位图
     * @return gif每帧的位图
     */
    public Bitmap getFrameBitmap(final int frameIndex) {
        GifFrame frame = this.getFrame(frameIndex);
        if (frame == null) {
            return null;
        }
        return frame.bitmap;
    }


    /**
     * 得到Frame
     * @param index 帧索引
     * @return gif帧
     */
    public GifFrame getFrame(final int index) {
        // The index must be inside frames; List.get throws for any other value.
        GifFrame frame = this.frames.get(index);
        if (frame == null) {
            return null;
        }
        return frame;
    }


    /**
     * 解码字节流
     * @return 状态
     */
    private int decodeBytes() {
        this.input = new ByteArrayInputStream(this.data);
        // Clearing data sends later decodeFrames calls down the stream branch.
        this.data = null;
        return this.decodeInput();
    }


    /**
     * 解码流
     * @return 状态
     */
    private int decodeInput() {
        // reset clears status, the frame count and the palettes but not frames.
        this.reset();
        if (this.input != null) {
            this.readHeader();
            if (!this.hasError()) {
                this.readBlocks();
                if (this.frameCount < 0) {
                    this.status = 1;
                } else {
                    this.status = -1;
                }
            }
            // The stream is closed whether or not the header was valid.
            try {
                this.input.close();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } else {
            this.status = 2;
        }
        return this.status;
    }


    /**
     * LZW解码当前帧的像素索引
     */
    private void decodePixels() {
        final int nullCode = -1;
        // npix is the number of indices the frame needs. Anything LZW leaves unproduced is
        // zero-filled at the end.
        final int npix = this.frameWidth * this.frameHeight;
        int Index = 0;
        int cc = 0;
        int bits = 0;
        int code = 0;
        int top = 0;
        int first = 0;
        int count = 0;
        int bi = 0;
        int pi = 0;
        // Buffers are allocated once and reused; indexPixels is reallocated only when a frame
        // needs more room.
        if (this.indexPixels == null || this.indexPixels.length < npix) {
            this.indexPixels = new byte[npix];
        }
        if (this.prefixTable == null) {
            this.prefixTable = new short[4096];
        }
        if (this.suffixTable == null) {
            this.suffixTable = new byte[4096];
        }
        if (this.pixelStack == null) {
            this.pixelStack = new byte[4097];
        }
        // The first byte is the minimum code size. Above 11, the starting code width would exceed
        // the 12 bits the 4096-entry tables cover.
        int dataSize = this.readByte();
        if (dataSize < 0 || dataSize > 11) {
            this.status = 1;
            return;
        }
        // For dataSize 8 the clear code is 256, the end code 257 and the first free code 258. The
        // starting width is 9 bits, with mask 511.
        final int clear2 = 1 << dataSize;
        final int end_of_information = clear2 + 1;
        int nextAvailableCode = clear2 + 2;
        int old_code = nullCode;
        int code_size;
        int code_mask2 = (1 << (code_size = dataSize + 1)) - 1;
        // Codes below the clear code stand for their own byte value.
        for (int k = 0; k < clear2; ++k) {
            this.prefixTable[k] = 0;
            this.suffixTable[k] = (byte)k;
        }
        while (Index < npix) {
            int pixelStackPointer;
            // Output is taken from pixelStack, and a new code is read only once the stack is
            // empty.
            if (top == 0) {
                // Bits build up in cc with the least significant bits first, one byte per pass.
                // block is refilled when count reaches 0, and a zero-length or failed sub-block
                // ends decoding.
                if (bits < code_size) {
                    if (count == 0) {
                        count = this.readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    cc += (this.block[bi] & 255) << bits;
                    bits += 8;
                    ++bi;
                    --count;
                    continue;
                } else {
                    // The low code_size bits form the next code. For example, width 9 and cc 0x304
                    // give code 260 and leave cc at 1.
                    code = (cc & code_mask2);
                    cc >>= code_size;
                    bits -= code_size;
                    final int inCode = code;
                    // A code above the next free slot, or the end code, stops decoding; the
                    // remaining pixels become 0.
                    if (code <= nextAvailableCode && code != end_of_information) {
                        // A clear code resets the width, the mask and the table size, and forgets
                        // the previous code.
                        if (code == clear2) {
                            code_size = dataSize + 1;
                            code_mask2 = (1 << code_size) - 1;
                            nextAvailableCode = clear2 + 2;
                            old_code = nullCode;
                            continue;
                        } else {
                            if (old_code != -1) {
                                // A code not yet in the table expands to the previous code's
                                // string plus that string's first byte. Pushing first now puts it
                                // last in the output.
                                if (code == nextAvailableCode) {
                                    this.pixelStack[top++] = (byte)first;
                                    code = old_code;
                                }
                                // Unwinds the chain from the code back to its root byte, pushing
                                // suffixes. The top < 4095 bound keeps the stack inside its array.
                                while (code > clear2 && top < 4095) {
                                    this.pixelStack[top++] = this.suffixTable[code];
                                    code = this.prefixTable[code];
                                }
                                // The root byte is the string's first pixel and becomes the suffix
                                // of the new table entry.
                                first = (this.suffixTable[code] & 255);
                                // Once all 4096 slots are used, decoding stops without adding an
                                // entry.
                                if (nextAvailableCode >= 4096) {
                                    break;
                                }
                                this.pixelStack[top++] = (byte)first;
                                this.prefixTable[nextAvailableCode] = (short)old_code;
                                this.suffixTable[nextAvailableCode] = (byte)first;
                                ++nextAvailableCode;
                                // When the next free code reaches mask+1 the width grows by one
                                // bit, up to 12. For example, at 512 with width 9, mask 511
                                // becomes 1023.
                                if ((nextAvailableCode & code_mask2) == 0x0 && nextAvailableCode < 4096) {
                                    ++code_size;
                                    code_mask2 += nextAvailableCode;
                                }
                                // The new entry extends the previous code, so old_code takes the
                                // code as read (inCode), not the unwound root.
                                old_code = inCode;
                            } else {
                                // The first code after a clear is emitted directly and seeds
                                // old_code and first.
                                this.pixelStack[top++] = this.suffixTable[code];
                                old_code = code;
                                first = code;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
            // Pops one index per pass, and pi counts the pixels written.
            --top;
            this.indexPixels[pi++] = this.pixelStack[top];
            ++Index;
        }
        for (Index = pi; Index < npix; ++Index) {
            this.indexPixels[Index] = 0;
        }
    }


    /**
     * 是否错误
     * @return 是否有错误
     */
    private boolean hasError() {
        return this.status != 0;
    }


    /**
     * 重置解码状态
     */
    private void reset() {
        this.status = 0;
        this.frameCount = 0;
        this.firstFrame = null;
        this.globalColorTable = null;
        this.localColorTable = null;
    }


    /**
     * 读取一个字节
     * @return 字节
     */
    private int readByte() {
        int curByte = 0;
        try {
            // At end of stream read returns -1 without setting status. The callers reject the
            // values that result, for example a width of -1 or an unknown block byte.
            curByte = this.input.read();
        } catch (Exception e) {
            this.status = 1;
        }
        return curByte;
    }


    /**
     * 读取字节块
     * @return 读取的字节个数
     */
    private int readBlock() {
        // The length byte gives the sub-block size. The loop repeats because one read may return
        // fewer bytes, and a short total sets status to 1. A length of 0 or -1 reads nothing and
        // returns 0.
        this.blockSize = this.readByte();
        int n = 0;
        if (this.blockSize > 0) {
            try {
                int count = 0;
                while (n < this.blockSize && (count = this.input.read(this.block, n, this.blockSize - n)) != -1) {
                    n += count;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (n < this.blockSize) {
                this.status = 1;
            }
        }
        return n;
    }


    /**
     * 读取彩色数组
     * @param ncolors 颜色个数
     * @return 彩色数组
     */
    private int[] readColorTable(final int ncolors) {
        // Three bytes per color, packed as opaque ARGB; for example 0x10, 0x20, 0x30 becomes
        // 0xFF102030. The table always has 256 slots, so any byte index stays in range.
        final int nbytes = 3 * ncolors;
        int[] tab = null;
        final byte[] c = new byte[nbytes];
        int n = 0;
        try {
            n = this.input.read(c);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A single read must return every byte. Fewer sets status to 1 and returns a null table.
        if (n < nbytes) {
            this.status = 1;
        } else {
            tab = new int[256];
            int i = 0;
            int j = 0;
            while (i < ncolors && j < c.length) {
                int r = c[j++] & 255;
                int g = c[j++] & 255;
                int b = c[j++] & 255;
                tab[i++] = (int)(0xFF000000 | r << 16 | g << 8 | (long)b);
            }
        }
        return tab;
    }


    /**
     * 依次读取数据块
     */
    private void readBlocks() {
        boolean done = false;
        while (!done && !this.hasError()) {
            // Each top-level byte selects the next step: 59 ends decoding and 33 starts an
            // extension. The extension's label chooses graphic control (249), application (255) or
            // skipping. 44 starts an image, 0 is ignored, and any other value, including -1 at end
            // of stream, sets status to 1.
            switch (this.readByte()) {
                case 59: {
                    done = true;
                    break;
                }
                case 33: {
                    switch (this.readByte()) {
                        case 249: {
                            this.readGraphicControl();
                            break;
                        }
                        case 255: {
                            // The first sub-block holds an 11-byte identifier. Only NETSCAPE2.0
                            // continues to readNetscapeExtension; other application blocks have
                            // their remaining sub-blocks skipped.
                            this.readBlock();
                            String app = "";
                            for (int i = 0; i < 11; ++i) {
                                app += (char)this.block[i];
                            }
                            if (app.equals("NETSCAPE2.0")) {
                                this.readNetscapeExtension();
                                break;
                            }
                            this.skipBlocks();
                            break;
                        }
                        default: {
                            this.skipBlocks();
                            break;
                        }
                    }
                    break;
                }
                case 44: {
                    this.readFrame();
                    break;
                }
                case 0: {
                    break;
                }
                default: {
                    this.status = 1;
                    break;
                }
            }
        }
    }


    /**
     * 读取GrapheicControl
     */
    private void readGraphicControl() {
        // Skips the size byte. Bits 2 to 4 of packed give the disposal, with 0 treated as 1, and
        // bit 0 gives the transparency flag.
        this.readByte();
        int packed = this.readByte();
        this.disposal = (packed & 28) >> 2;
        if (this.disposal == 0) {
            this.disposal = 1;
        }
        this.transparentFlag = ((packed & 1) != 0);
        // The value is multiplied by 10, and GifView uses it as a millisecond Handler delay, so 7
        // gives 70 ms. The last readByte consumes the terminator.
        this.delay = this.readShort() * 10;
        this.transparentIndex = this.readByte();
        this.readByte();
    }


    /**
     * 读取头部信息
     */
    private void readHeader() {
        String id = "";
        for (int i = 0; i < 6; ++i) {
            id += (char)this.readByte();
        }
        // Only the GIF prefix of the six bytes is checked. On failure the listener, if set,
        // receives status 1.
        if (!id.startsWith("GIF")) {
            this.status = 1;
            if (this.listener != null) {
                this.listener.onDecodeError(this.status);
            }
        } else {
            this.readLogicalScreen();
            if (this.hasGlobalColorTable && !this.hasError()) {
                this.globalColorTable = this.readColorTable(this.globalColorTableSize);
                // The background color is taken only when its index falls inside the table.
                if (this.globalColorTable != null && this.backgroundIndex >= 0
                        && this.backgroundIndex < this.globalColorTable.length) {
                    this.backgroundColor = this.globalColorTable[this.backgroundIndex];
                }
            }
        }
    }


    /**
     * 读取Frame
     */
    private void readFrame() {
        int transparent = 0;
        this.frameLeft = this.readShort();
        this.frameTop = this.readShort();
        this.frameWidth = this.readShort();
        this.frameHeight = this.readShort();
        // Negative values come from readShort reaching end of stream. Oversized products are
        // rejected before decodePixels allocates frameWidth*frameHeight bytes.
        if (this.frameLeft < 0 || this.frameTop < 0 || this.frameWidth < 0 || this.frameHeight < 0
                || (long) this.frameWidth * this.frameHeight > Integer.MAX_VALUE) {
            this.status = 1;
            return;
        }
        final int packed = this.readByte();
        this.hasLocalColorTable = ((packed & 128) != 0);
        this.interlaced = ((packed & 64) != 0);
        // The low 3 bits n give 2<<n colors; for example, 7 gives 256.
        this.localColorTableSize = 2 << (packed & 7);
        if (this.hasLocalColorTable) {
            this.localColorTable = this.readColorTable(this.localColorTableSize);
            this.activeColorTable = this.localColorTable;
        } else {
            this.activeColorTable = this.globalColorTable;
            // With the global table, a background index that equals the transparent index makes
            // the saved background transparent for the next disposal-2 clear.
            if (this.backgroundIndex == this.transparentIndex) {
                this.backgroundColor = 0;
            }
        }
        final boolean hasTransparency = this.transparentFlag && this.activeColorTable != null
                && this.transparentIndex >= 0 && this.transparentIndex < this.activeColorTable.length;
        // The transparent entry is zeroed for rendering and restored afterwards, because the same
        // global table also serves later frames.
        if (hasTransparency) {
            transparent = this.activeColorTable[this.transparentIndex];
            this.activeColorTable[this.transparentIndex] = 0;
        }
        if (this.activeColorTable == null) {
            this.status = 1;
        }
        // On error the frame is neither counted nor added.
        if (this.hasError()) {
            return;
        }
        this.decodePixels();
        // Consumes the image data's remaining sub-blocks up to the terminator.
        this.skipBlocks();
        if (this.hasError()) {
            return;
        }
        // The count is raised before renderFrame, which relies on it for disposal 3.
        ++this.frameCount;
        this.frameBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_4444);
        this.renderFrame();
        if (this.firstFrame == null) {
            this.firstFrame = new GifFrame(this.frameBitmap, this.delay);
            this.frames.add(this.firstFrame);
            this.headFrame = this.firstFrame;
        } else {
            this.frames.add(new GifFrame(this.frameBitmap, this.delay));
        }
        if (hasTransparency) {
            this.activeColorTable[this.transparentIndex] = transparent;
        }
        // Saves this frame's geometry, bitmap and background for the next frame's disposal, and
        // clears the control-block values.
        this.resetFrame();
    }


    /**
     * 读取逻辑屏幕
     */
    private void readLogicalScreen() {
        this.width = this.readShort();
        this.height = this.readShort();
        // Both dimensions must be positive and their product must fit in an int, since renderFrame
        // allocates width*height ints.
        if (this.width <= 0 || this.height <= 0 || (long) this.width * this.height > Integer.MAX_VALUE) {
            this.status = 1;
        }
        final int packed = this.readByte();
        this.hasGlobalColorTable = ((packed & 128) != 0);
        this.globalColorTableSize = 2 << (packed & 7);
        this.backgroundIndex = this.readByte();
        this.pixelAspect = this.readByte();
    }


    /**
     * 读取NETSCAPE扩展中的循环次数
     */
    private void readNetscapeExtension() {
        do {
            this.readBlock();
            // A sub-block starting with 1 carries a little-endian loop count in bytes 1 and 2; for
            // example 0x05, 0x00 gives 5. Reading continues up to the terminator.
            if (this.block[0] == 1) {
                this.loopCount = ((this.block[1] & 255) | ((this.block[2] & 255) << 8));
            }
        } while (this.blockSize > 0 && !this.hasError());
    }


    /**
     * 读取short
     * @return 读取的short值
     */
    private int readShort() {
        // Little-endian, and Java evaluates the two reads left to right, so the first byte is the
        // low one. For example, 0x40, 0x01 gives 320.
        return this.readByte() | this.readByte() << 8;
    }


    /**
     * 记录当前帧信息并重置帧参数
     */
    private void resetFrame() {
        this.lastDisposal = this.disposal;
        this.lastFrameLeft = this.frameLeft;
        this.lastFrameTop = this.frameTop;
        this.lastFrameWidth = this.frameWidth;
        this.lastFrameHeight = this.frameHeight;
        this.previousBitmap = this.frameBitmap;
        this.previousBackgroundColor = this.backgroundColor;
        // A frame without its own control block therefore gets disposal 0, no transparency and
        // delay 0.
        this.disposal = 0;
        this.transparentFlag = false;
        this.delay = 0;
        this.localColorTable = null;
    }


    /**
     * 跳过剩余数据块
     */
    private void skipBlocks() {
        // Stops at a zero-length sub-block, at an error, or at end of stream, where the length is
        // -1.
        do {
            this.readBlock();
        } while (this.blockSize > 0 && !this.hasError());
    }

    /**
     * Only readHeader calls this, when the signature check fails.
     */
    public interface DecodeErrorListener {
        void onDecodeError(int code);
    }

    public DecodeErrorListener listener;

}
