/*
 * One cell of a 3x3 lottery grid: a solid background view with a CoverDrawView on top that draws
 * small bulb bitmaps. The cell's position (0–8, with 4 as the center) decides which of the ring's
 * bulbs this cell draws. Cells 0–2 together draw 8 evenly spaced bulbs along the top edge, and
 * cells 0, 3 and 6 draw 6 down the left edge. Each call to updateHighlight flips lightState so
 * neighbouring bulbs blink alternately, colours the background when this cell is the target, and
 * redraws.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.game.R;
import com.zaltatro.game.util.GameUtils;

import java.util.ArrayList;

/**
 * 抽奖动画遮罩
 *
 */
public class LotteryCoverView extends FrameLayout {
	/** 单元间距 */
	private static int marginX = 5;

	/**
	 * Bulb inset from the grid edge, in dp. It is converted to pixels once in init.
	 */
	private static int marginY = 5;

	/**
	 * Bulb size in dp. Both bitmaps are scaled to this size in pixels.
	 */
	private static int bitmapWidth = 8;
	private static int bitmapHeight = 8;
	private Paint paint;
	private View coverView;

	private CoverDrawView drawView;

	private int paddingX;
	private int paddingY;
	private Context context;
	/**位置*/
	private int position;
	
	/**
	 * Flipped on every updateHighlight. Within each cell, consecutive bulbs take opposite values,
	 * so they alternate.
	 */
	private boolean lightState;//亮灯状态
	private boolean hidden;//是否隐藏前景图

	private int scaledWidth;

	private int scaledHeight;

	private Bitmap lightBitmap;

	private Bitmap dimBitmap;

	public LotteryCoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// 背景
		coverView = new View(context);
		addView(coverView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		coverView.setBackgroundColor(getResources().getColor(R.color.game_white_f1f3f5));
		// 灯光
		drawView = new CoverDrawView(context);
		addView(drawView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// 初始化设置
		paddingX = GameUtils.dpToPx(context, marginX);
		paddingY = GameUtils.dpToPx(context, marginY);
		scaledWidth = GameUtils.dpToPx(context, bitmapWidth);
		scaledHeight = GameUtils.dpToPx(context, bitmapHeight);
		// 亮灯图片
		Bitmap lightSrcImg = BitmapUtils.decodeResource(context.getResources(), R.drawable.game_img_lottery_light);
		lightBitmap = scaleBitmap(lightSrcImg, scaledWidth, scaledHeight);
		// 暗灯图片
		Bitmap dimSrcImg = BitmapUtils.decodeResource(context.getResources(), R.drawable.game_img_lottery_dim);
		dimBitmap = scaleBitmap(dimSrcImg, scaledWidth, scaledHeight);
		// 其他
		paint = new Paint();
		paint.setAntiAlias(true);
		//默认初始状态
		lightState = true;
	}

	
	/**
	 * 缩放图片
	 * @param src
	 * @param dx
	 * @param dy
	 * @return
	 */
	private Bitmap scaleBitmap(Bitmap src, float dx, float dy) {
		int w = src.getWidth();
		int h = src.getHeight();
		Matrix matrix = new Matrix();
		// Float division, because dx and dy are float. Example: a 32-pixel source scaled to 24
		// pixels gives a factor of 0.75.
		float scale_w = dx / w;
		float scale_h = dy / h;
		matrix.postScale(scale_w, scale_h); // 长和宽放大缩小的比例
		return Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
	}
	
	
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * 更新高亮状态
	 * 
	 * @param highlight
	 */
	public void updateHighlight(boolean highlight,int targetPos) {
		// The highlight flag is passed on as the "hidden" state of the front image.
		updateFontLayer(highlight);
		lightState = !lightState;//改变亮灯状态
		// The center cell (4) never takes the target colour, even when it is the target.
		if (targetPos == position && targetPos !=4) {
			coverView.setBackgroundColor(getResources().getColor(R.color.game_yellow_ffde00));
		} else {
			coverView.setBackgroundColor(getResources().getColor(R.color.game_white_f1f3f5));
		}
		drawView.invalidate();
	}

	/**
	 * 更新前景图
	 * 
	 * @param hidden
	 */
	private void updateFontLayer(boolean hidden) {
		// Acts only in the center cell, and only when the flag changes. Children draw in index
		// order, so moving the image to index 1 or 2 changes which siblings it covers.
		if (this.hidden != hidden&&position ==4) {
			ViewGroup parent = (ViewGroup) getParent();
			if (parent != null) {
				ImageView font = (ImageView) parent.findViewById(R.id.game_iv_font_jiang);
				if (font != null) {
					if (hidden) {
						parent.removeView(font);
						parent.addView(font, 1);
					}else {
						parent.removeView(font);
						parent.addView(font, 2);
					}
				}
			}
		}
	
		this.hidden = hidden;
	}
	
	class CoverDrawView extends View {
		public CoverDrawView(Context context) {
			super(context);
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			//下面两个画布尺寸
			super.onDraw(canvas);
			int viewHeight = getMeasuredHeight();
			int viewWidth = getMeasuredWidth();
			// 单元间隔尺寸
			int cellWidth = (int) ((viewWidth * 3.0f - paddingX * 2) / 7.0f);
			// The same idea vertically over five gaps gives 6 bulb centres down each side.
			int cellHeight = (int) ((viewHeight * 3.0f - paddingY * 2) / 5.0f);
			//所有需要画的单元
			ArrayList<CoverCell> cells = new ArrayList<CoverCell>();
			switch (position) {
			case 0:
					//左上角
					CoverCell ce_0 =new CoverCell();
					ce_0.setX(paddingX);
					ce_0.setY(paddingY + cellHeight);
					ce_0.setLight(lightState);
					cells.add(ce_0);
					CoverCell ce_1 =new CoverCell();
					ce_1.setX(paddingX);
					ce_1.setY(paddingY );
					ce_1.setLight(!lightState);
					cells.add(ce_1);
					CoverCell ce_2 =new CoverCell();
					ce_2.setX(paddingX + cellWidth);
					ce_2.setY(paddingY );
					ce_2.setLight(lightState);
					cells.add(ce_2);
					CoverCell ce_3 =new CoverCell();
					ce_3.setX(paddingX + cellWidth * 2);
					ce_3.setY(paddingY);
					ce_3.setLight(!lightState);
					cells.add(ce_3);
					break;
			case 1:
					//上边
					CoverCell ce_11 =new CoverCell();
					// Grid-wide x values have one cell width subtracted to make them local.
					// Example: 15 + 372 − 300 = 87.
					ce_11.setX(paddingX + cellWidth * 3 - viewWidth);
					ce_11.setY(paddingY);
					ce_11.setLight(lightState);
					cells.add(ce_11);
					CoverCell ce_12 =new CoverCell();
					ce_12.setX(paddingX + cellWidth * 4 - viewWidth);
					ce_12.setY(paddingY);
					ce_12.setLight(!lightState);
					cells.add(ce_12);
				break;
			case 2:
					//右上角
					CoverCell ce_21 =new CoverCell();
					ce_21.setX(viewWidth - paddingX - cellWidth * 2);
					ce_21.setY(paddingY);
					ce_21.setLight(lightState);
					cells.add(ce_21);
					CoverCell ce_22 =new CoverCell();
					ce_22.setX(viewWidth - paddingX - cellWidth );
					ce_22.setY(paddingY);
					ce_22.setLight(!lightState);
					cells.add(ce_22);
					CoverCell ce_23 =new CoverCell();
					ce_23.setX(viewWidth - paddingX );
					ce_23.setY(paddingY);
					ce_23.setLight(lightState);
					cells.add(ce_23);
					//右边
					CoverCell ce_24 =new CoverCell();
					ce_24.setX(viewWidth - paddingX );
					ce_24.setY(paddingY + cellHeight);
					ce_24.setLight(!lightState);
					cells.add(ce_24);
				break;
			case 3:
					//左边
					CoverCell ce_31 =new CoverCell();
					ce_31.setX(paddingX);
					// Grid-wide y values have one cell height subtracted. Cells 3 and 5 draw the
					// 3rd and 4th bulbs of their side.
					ce_31.setY(cellHeight * 3 + paddingY - viewHeight);
					ce_31.setLight(lightState);
					cells.add(ce_31);
					CoverCell ce_32 =new CoverCell();
					ce_32.setX(paddingX);
					ce_32.setY(cellHeight * 2 + paddingY - viewHeight);
					ce_32.setLight(!lightState);
					cells.add(ce_32);
				break;
			case 5:
				//右边
					CoverCell ce_51 =new CoverCell();
					ce_51.setX(viewWidth - paddingX);
					ce_51.setY(cellHeight * 2 + paddingY - viewHeight);
					ce_51.setLight(lightState);
					cells.add(ce_51);
					CoverCell ce_52 =new CoverCell();
					ce_52.setX(viewWidth - paddingX);
					ce_52.setY(cellHeight * 3 + paddingY - viewHeight);
					ce_52.setLight(!lightState);
					cells.add(ce_52);
				break;
			case 6:
					//左下角
					CoverCell ce_61 =new CoverCell();
					ce_61.setX(paddingX + cellWidth * 2);
					ce_61.setY(viewHeight - paddingY);
					ce_61.setLight(lightState);
					cells.add(ce_61);
					CoverCell ce_62 =new CoverCell();
					ce_62.setX(paddingX + cellWidth);
					ce_62.setY(viewHeight - paddingY );
					ce_62.setLight(!lightState);
					cells.add(ce_62);
					CoverCell ce_63 =new CoverCell();
					ce_63.setX(paddingX);
					ce_63.setY(viewHeight - paddingY);
					ce_63.setLight(lightState);
					cells.add(ce_63);
					//下边
					CoverCell ce_64 =new CoverCell();
					ce_64.setX(paddingX);
					ce_64.setY(viewHeight - paddingY - cellHeight);
					ce_64.setLight(!lightState);
					cells.add(ce_64);
				break;
			case 7:
					//下边
					CoverCell ce_71 =new CoverCell();
					ce_71.setX(paddingX + cellWidth * 4 - viewWidth);
					ce_71.setY(viewHeight - paddingY);
					ce_71.setLight(lightState);
					cells.add(ce_71);
					CoverCell ce_72 =new CoverCell();
					ce_72.setX(cellWidth *3 + paddingX - viewWidth);
					ce_72.setY(viewHeight - paddingY );
					ce_72.setLight(!lightState);
					cells.add(ce_72);
				break;
			case 8:
					//右下角
					CoverCell ce_81 =new CoverCell();
					ce_81.setX(viewWidth - paddingX);
					ce_81.setY(viewHeight - paddingY - cellHeight );
					ce_81.setLight(lightState);
					cells.add(ce_81);
					CoverCell ce_82 =new CoverCell();
					ce_82.setX(viewWidth - paddingX);
					ce_82.setY(viewHeight - paddingY );
					ce_82.setLight(!lightState);
					cells.add(ce_82);
					CoverCell ce_83 =new CoverCell();
					ce_83.setX(viewWidth - paddingX - cellWidth);
					ce_83.setY(viewHeight - paddingY );
					ce_83.setLight(lightState);
					cells.add(ce_83);
					CoverCell ce_84 =new CoverCell();
					ce_84.setX(viewWidth - paddingX - cellWidth * 2);
					ce_84.setY(viewHeight - paddingY );
					ce_84.setLight(!lightState);
					cells.add(ce_84);
				break;
			// The center cell (4) and unknown positions draw no bulbs.
			default:
				break;
			}
			
			//重绘所有
			for (CoverCell cell : cells) {
				if (cell.isLight()) {
					// Stored coordinates are bulb centres, so half the bitmap size is subtracted
					// to get the top-left corner.
					canvas.drawBitmap(lightBitmap, cell.getX() - scaledWidth/2, cell.getY() - scaledHeight/2, paint);
				}else {
					canvas.drawBitmap(dimBitmap, cell.getX() - scaledWidth/2, cell.getY() - scaledHeight/2, paint);
				}
			}
		}
	}
	/**
	 * 灯泡封装类
	 *
	 */
	class CoverCell {
		// 坐标
		int x;
		/**
		 * A bulb centre in this view's local pixels. It can sit on the view's edge, where the
		 * bitmap is then partly drawn.
		 */
		int y;
		// 亮灯状态
		boolean light;

		CoverCell() {
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public int getX() {
			return x;
		}

		public void setX(int x) {
			this.x = x;
		}

		public int getY() {
			return y;
		}

		public void setY(int y) {
			this.y = y;
		}

		public boolean isLight() {
			return light;
		}

		public void setLight(boolean light) {
			this.light = light;
		}
	}

}
