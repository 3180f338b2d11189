/*
 * Lays out its children along a thick serpentine line and draws that line in two colours, with the
 * part up to the current position highlighted. The line runs along the top, through four
 * half-circle turns that alternate right and left, across three full-width rows between them, and
 * along a bottom row, each row two radii below the one before. onMeasure sizes the view, computes
 * the segment lengths and a step length, and places child i at distance i × stepLength along the
 * line. onLayout applies those rectangles and onDraw strokes the line. setAdapter replaces the
 * children and requests a new layout, so child positions exist only after the next measure pass.
 */
package com.zaltatro.game.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.jiajixin.nuwa.Hack;

import com.zaltatro.android.support.config.DebugConfig;
import com.zaltatro.game.R;
import com.zaltatro.game.adapter.SignLineAdapter;

import java.util.ArrayList;

/**
 * 粗线连接的签到控件
 * 
 * 
 */
public class SignView extends ViewGroup {
	int viewWidth;// 控件宽
	int viewHeight;// 控件高
	int defaultWidth;// 控件的默认宽
	int defaultHeight;// 控件的默认高

	private Paint normalPaint;// 未达到时，路径画笔
	private Paint selectedPaint;// 达到时的路径的画笔

	/**
	 * -1 means nothing is highlighted; setCurrentPosition ignores negative values, so a negative
	 * value leaves the previous position in place.
	 */
	int currentPosition = -1;// 当前所在的位置
	/**
	 * Distance along the path between neighbouring children, derived in onMeasure from the total
	 * path length.
	 */
	int stepLength;
	/**
	 * Padding captured in onMeasure; the view's own padding is then set to zero, so the path and
	 * the children use these fields instead.
	 */
	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;

	// 各个部分的属性数据
	int startPadding;// 开始渐进阴影处距左边的间距
	int endPadding;// 结束渐进阴影处距右边的间距
	int strokeWidth;// 粗线条的宽度
	int firstGap;// 起始点左边的节点与连接线的间距
	int lastGap;// 结束点右边节点处与右边连接线的间距
	int radius;// 圆形弧度的半径

	private ArrayList<RectF> childRects;
	private float topLineY;// 顶部水平线的Y值

	// 各个部分的长度
	private float topLineLength;
	/**
	 * Length of one half-circle turn, π × radius.
	 */
	private float arcLength;
	/**
	 * Length of each of the three middle rows, from one turn's centre column to the other's.
	 */
	private float sideLength;
	private float bottomLineLength;
	int totalPathLength;// 路径的总长度

	// 各个部分的对应的步骤
	private final int step1 = 1;
	private final int step2 = 2;
	private final int step3 = 3;
	private final int step4 = 4;
	private final int step5 = 5;
	private final int step6 = 6;
	private final int step7 = 7;
	private final int step8 = 8;
	private final int step9 = 9;

	public SignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context,attrs);
	}

	public SignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints(context, attrs);
	}

	/**
	 * 初始化各参数与画笔
	 * 
	 * @param context
	 */
	private void initPaints(Context context,AttributeSet attrs) {
		int normalPaintColor = context.getResources().getColor(
				R.color.game_sign_line_normal);
		int selectedPaintColor = context.getResources().getColor(
				R.color.game_sign_line_selected);
		// Defaults are raw pixel values, used when no attributes are given or when an attribute is
		// absent.
		startPadding = 80;
		endPadding = 80;
		strokeWidth = 30;
		firstGap = 0;
		lastGap = 0;
		radius = 50;
		defaultWidth = 450;
		defaultHeight = 500;

		if(attrs!=null){
			TypedArray ta = context.obtainStyledAttributes(attrs,
					R.styleable.game_SignView);
			// The indices follow the game_SignView styleable: 0 stroke width, 1 start padding, 2
			// end padding, 3 first gap, 4 last gap, 5 radius, 6 normal colour, 7 selected colour.
			startPadding = ta.getDimensionPixelOffset(1, startPadding);
			endPadding = ta.getDimensionPixelOffset(2, endPadding);
			strokeWidth = ta.getDimensionPixelOffset(0, strokeWidth);
			firstGap = ta.getDimensionPixelOffset(3, firstGap);
			lastGap = ta.getDimensionPixelOffset(4, lastGap);
			radius = ta.getDimensionPixelOffset(5, radius);
			normalPaintColor = ta.getColor(6, normalPaintColor);
			selectedPaintColor = ta.getColor(7, selectedPaintColor);
			ta.recycle();
		}
		// 画笔
		normalPaint = new Paint();
		normalPaint.setColor(normalPaintColor);
		normalPaint.setAntiAlias(true);
		normalPaint.setStyle(Paint.Style.STROKE);
		normalPaint.setStrokeWidth(strokeWidth);

		selectedPaint = new Paint();
		selectedPaint.setColor(selectedPaintColor);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setStyle(Paint.Style.STROKE);
		selectedPaint.setStrokeWidth(strokeWidth);
		//如果默认的背景不存在的话默认设置成白色的背景
		if(getBackground()==null){
			setBackgroundColor(context.getResources().getColor(R.color.game_common_white));
		}
	}

	/**
	 * 设置适配器
	 * 
	 * @param adapter
	 */
	public void setAdapter(SignLineAdapter adapter) {
		// Each child is built by getView with no view to reuse. childRects is dropped, so onLayout
		// places nothing until the requested measure pass rebuilds it.
		removeAllViews();
		childRects = null;
		int size = adapter.getCount();
		for (int i = 0; i < size; i++) {
			View childView = adapter.getView(i, null, this);
			addView(childView);
		}
		setCurrentPosition(adapter.getSelectedPosition());
		this.requestLayout();
	}

	/**
	 * 设置进行到哪一个位置的位置指数
	 * 
	 * @param position
	 */
	public void setCurrentPosition(int position) {
		if (position >= 0) {
			currentPosition = position;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Padding is moved into the fields and cleared from the view. On later passes getPadding
		// returns 0, the test fails and the saved values are kept.
		if (getPaddingLeft() != 0 || getPaddingTop() != 0 || getPaddingRight() != 0 || getPaddingBottom() != 0) {
			paddingLeft = getPaddingLeft();
			paddingTop = getPaddingTop();
			paddingRight = getPaddingRight();
			paddingBottom = getPaddingBottom();
			setPadding(0, 0, 0, 0);
		}
		// 如果用户没有明确设置控件的大小，则设置一个默认的较为合适的大小
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);
		// Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both get the default plus
		// padding, for example 450 + 20 + 20 = 490 wide with 20 px side padding.
		viewWidth = wMode == MeasureSpec.EXACTLY ? wSize : defaultWidth
				+ paddingLeft + paddingRight;
		viewHeight = hMode == MeasureSpec.EXACTLY ? hSize : defaultHeight
				+ paddingTop + paddingBottom;
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		computeLayoutMetrics();
		int childCount = getChildCount();
		if (childCount > 0) {
			// 以29段为基准计算步长，再按实际段数修正路径总长度
			int _childCount = childCount - 1;
			int redundantLength = _childCount - 29;
			if (childCount <= 1) {
				stepLength = totalPathLength;
			} else {
				stepLength = totalPathLength / 29;
			}
			if (redundantLength != 0) {
				totalPathLength += stepLength * redundantLength;
			}
			computeChildRects();
		}
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	 * 绘制线的部分
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The whole nine-segment line is stroked first in the normal colour, then the prefix up to
		// currentPosition is stroked over it in the selected colour.
		Path path = buildPath(step9);
		canvas.drawPath(path, normalPaint);
		if (currentPosition >= 0) {
			PathPoint pathPoint = computePointAt(currentPosition, true);
			Path selectedPath = pathPoint.getPath();
			// The path is null when the position lies past the end of the line, and empty when the
			// position is 0.
			if (selectedPath != null && !selectedPath.isEmpty()) {
				canvas.drawPath(selectedPath, selectedPaint);
			}
		}
	}

	/**
	 * 根据传进来的步骤，返回组合到哪一步骤的Path
	 * 
	 * @param endStep
	 * @return
	 */
	private Path buildPath(int endStep) {
		Path path = new Path();
		// No case breaks until step1, so entering at endStep adds that segment and every lower
		// one. Each straight segment starts with moveTo and each turn is added with addArc, so the
		// pieces sit end to end.
		switch (endStep) {
		case step9:// 底部的线
			// Rows lie at topLineY plus 0, 2, 4, 6 and 8 radii, and the turns are centred on the
			// odd multiples, so each half circle joins two rows.
			path.moveTo(paddingLeft + radius + strokeWidth / 2.0f, topLineY + 8
					* radius);
			path.lineTo(viewWidth - paddingRight - endPadding, topLineY + 8
					* radius);
		case step8:// 第四个弧形
			RectF position8 = createArcBounds(paddingLeft + radius
					+ strokeWidth / 2.0f, topLineY + 7 * radius);
			// Left turns sweep 180 degrees clockwise from 90 (the bottom) through the left side;
			// the right turns start at -90 (the top) and sweep through the right side.
			path.addArc(position8, 90, 180);
		case step7:// 第三条中间水平线（需移座标）
			path.moveTo(viewWidth - paddingRight - radius - strokeWidth / 2,
					topLineY + 6 * radius);
			path.lineTo(paddingLeft + radius + strokeWidth / 2.0f, topLineY + 6
					* radius);
		case step6:// 第三个弧形
			RectF position6 = createArcBounds(
					viewWidth - paddingRight - radius - strokeWidth / 2,
					topLineY + 5 * radius);
			path.addArc(position6, -90, 180);
		case step5:// 第二条中间水平线（需移座标）
			path.moveTo(paddingLeft + radius + strokeWidth / 2.0f, topLineY + 4
					* radius);
			path.lineTo(viewWidth - paddingRight - radius - strokeWidth / 2,
					topLineY + 4 * radius);
		case step4:// 第二个弧形
			RectF position4 = createArcBounds(paddingLeft + radius
					+ strokeWidth / 2.0f, topLineY + 3 * radius);
			path.addArc(position4, 90, 180);
		case step3:// 第一条中间水平线(需移座标)
			path.moveTo(viewWidth - paddingRight - radius - strokeWidth / 2,
					topLineY + 2 * radius);
			path.lineTo(paddingLeft + radius + strokeWidth / 2.0f, topLineY + 2
					* radius);
		case step2:// 第一个弧形
			RectF position2 = createArcBounds(
					viewWidth - paddingRight - radius - strokeWidth / 2,
					topLineY + radius);
			path.addArc(position2, -90, 180);
		case step1:// 返回到走出顶部水平线即可
			path.moveTo(paddingLeft + startPadding, topLineY);
			path.lineTo(viewWidth - paddingRight - radius - strokeWidth / 2,
					topLineY);
			break;
		default:
			break;
		}
		return path;
	}

	/**
	 * 创建一个弧形RectF
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private RectF createArcBounds(float x, float y) {
		// Returns the square that bounds a circle of the given radius centred at (x, y), which is
		// what addArc takes.
		RectF position = new RectF();
		float left = x - radius;
		float top = y - radius;
		float right = x + radius;
		float bottom = y + radius;
		position.set(left, top, right, bottom);
		return position;
	}

	/**
	 * 计算布局的各种参数，包括线总长度，线的分：开始的水平线，中间的弧线与水平线，结尾的水平线
	 */
	private void computeLayoutMetrics() {
		// 计算各个长度
		topLineY = paddingTop + strokeWidth * 0.5f;
		// With defaults on a 450 px wide view and no padding, the top line is 450 − 80 − 50 − 0 −
		// 15 = 305, a turn is π × 50 ≈ 157.08, a middle row is 450 − 100 − 30 = 320, the bottom
		// line is 305, and the total is (int)(305 + 628.32 + 960 + 305) = 2198.
		topLineLength = viewWidth - paddingLeft - paddingRight - startPadding
				- radius - firstGap - strokeWidth * 0.5f;
		arcLength = (float) (Math.PI * radius);
		sideLength = viewWidth - paddingLeft - paddingRight - radius * 2
				- strokeWidth;
		bottomLineLength = viewWidth - paddingLeft - paddingRight - endPadding
				- radius - lastGap - strokeWidth * 0.5f;
		totalPathLength = (int) (topLineLength + 4 * arcLength + 3
				* sideLength + bottomLineLength);
	}

	/**
	 * 计算显示出来的路径上各个出现的View的显示在控件中的位置
	 */
	private void computeChildRects() {
		// Child sizes come from measureChildren, which onMeasure calls before this; each child is
		// centred on the point at its index × stepLength.
		int childCount = getChildCount();
		childRects = new ArrayList<RectF>();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int cWidth = child.getMeasuredWidth();
			int cHeight = child.getMeasuredHeight();
			RectF childRect = new RectF();
			// 获取相应位置
			PathPoint point = computePointAt(i, false);
			childRect.set(point.getX() - cWidth / 2.0f,
					point.getY() - cHeight / 2.0f,
					point.getX() + cWidth / 2.0f, point.getY() + cHeight
							/ 2.0f);
			childRects.add(childRect);
		}
	}

	/**
	 * 布局子控件的位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The rectangles are indexed like the children, and the list stays null from setAdapter
		// until the next measure pass.
		if (childRects != null) {
			for (int i = 0; i < childRects.size(); i++) {
				View view = getChildAt(i);
				RectF rect = childRects.get(i);
				view.layout((int) rect.left, (int) rect.top, (int) rect.right,
						(int) rect.bottom);
			}
		}
	}

	/**
	 * 获取对应到那个位置要到的那一点,获取路径（也许根据要求可以获取路径）
	 */
	private PathPoint computePointAt(int position, boolean isNeedPath) {
		// The distance position × stepLength is tested against the running totals of the segment
		// lengths in path order, then reduced to a distance within the matching segment and turned
		// into coordinates. When isNeedPath is set, the path is buildPath of the finished segments
		// plus a partial piece of the current one. A distance past the end matches no branch and
		// yields (0, 0) with a null path.
		float currentX = 0;
		float currentY = 0;
		float currentLength = position * stepLength;
		PathPoint pathPoint = new PathPoint();
		Path currentPath = null;
		if (currentLength <= topLineLength) {// 所在第一步的顶部线段之中
			// For example, position 2 with stepLength 75 gives 150 ≤ 305, so x = 80 + 0 + 150 =
			// 230 on a view without padding.
			currentX = paddingLeft + startPadding + firstGap + stepLength
					* position;
			currentY = topLineY;
			if (isNeedPath) {
				currentPath = new Path();
				currentPath.moveTo(paddingLeft + startPadding, topLineY);
				currentPath.lineTo(currentX, currentY);
			}
		} else if (topLineLength < currentLength
				&& currentLength <= topLineLength + arcLength) {// 第一个弧
			currentLength -= topLineLength;
			if (isNeedPath) {
				currentPath = buildPath(step1);
				RectF position2 = createArcBounds(
						viewWidth - paddingRight - radius - strokeWidth / 2,
						topLineY + radius);
				float currentSweepAngle = (float) (180 * (currentLength / (Math.PI * radius)));
				currentPath.addArc(position2, -90, currentSweepAngle);
			}
			// The distance along a turn becomes an angle in radians from the top of that turn. For
			// example, position 5 with default metrics leaves 375 − 305 = 70, so the angle is 1.4,
			// x = 385 + 50·sin 1.4 ≈ 434.3, y = 15 + 50 − 50·cos 1.4 ≈ 56.5, and the highlighted
			// sweep is about 80.2 degrees.
			float currentAngle = (float) (currentLength / radius);

			currentX = (float) (viewWidth - paddingRight - radius - strokeWidth
					/ 2.0f + radius * Math.sin(currentAngle));
			currentY = (float) (topLineY + radius - radius
					* Math.cos(currentAngle));
		} else if (topLineLength + arcLength < currentLength
				&& currentLength <= topLineLength + arcLength + sideLength) {// 第一条中间横线
			currentLength -= topLineLength + arcLength;

			// On leftward rows x decreases from the right turns' centre column; on rightward rows
			// it increases from the left turns' centre column.
			currentX = viewWidth - paddingRight - radius - strokeWidth / 2.0f
					- currentLength;
			currentY = topLineY + 2 * radius;
			if (isNeedPath) {
				currentPath = buildPath(step2);
				currentPath
						.moveTo(viewWidth - paddingRight - radius
								- strokeWidth / 2, topLineY + 2 * radius);
				currentPath.lineTo(currentX, currentY);
			}
		} else if (topLineLength + arcLength + sideLength < currentLength
				&& currentLength <= topLineLength + arcLength * 2 + sideLength) {// 第二个弧
			currentLength -= topLineLength + arcLength + sideLength;
			if (isNeedPath) {
				currentPath = buildPath(step3);
				float currentSweepAngle = (float) (180 * (currentLength / (Math.PI * radius)));
				RectF position4 = createArcBounds(paddingLeft + radius
						+ strokeWidth / 2.0f, topLineY + 3 * radius);
				// Left turns are followed anticlockwise from the top, so the highlighted part is
				// the sweep that ends at 270 degrees.
				currentPath.addArc(position4, 270 - currentSweepAngle,
						currentSweepAngle);
			}

			float currentAngle = (float) (currentLength / radius);
			// Mirror of the right-turn formula: x moves left of the centre as the angle grows.
			currentX = (float) ((paddingLeft + radius + strokeWidth / 2.0f) - radius
					* (Math.sin(currentAngle)));
			currentY = (float) (topLineY + 3 * radius - radius * (Math
					.cos(currentAngle)));
		} else if (topLineLength + arcLength * 2 + sideLength < currentLength
				&& currentLength <= topLineLength + arcLength * 2 + sideLength
						* 2) {// 第二条横线
			currentLength -= topLineLength + arcLength * 2 + sideLength;
			currentX = paddingLeft + radius + strokeWidth / 2.0f + currentLength;
			currentY = topLineY + 4 * radius;
			if (isNeedPath) {
				currentPath = buildPath(step4);
				currentPath.moveTo(paddingLeft + radius + strokeWidth / 2.0f,
						topLineY + 4 * radius);
				currentPath.lineTo(currentX, currentY);
			}
		} else if (topLineLength + sideLength * 2 + arcLength * 2 < currentLength
				&& currentLength <= topLineLength + sideLength * 2 + arcLength
						* 3) {// 第三个弧
			currentLength -= topLineLength + sideLength * 2 + arcLength * 2;
			if (isNeedPath) {
				currentPath = buildPath(step5);
				RectF position6 = createArcBounds(
						viewWidth - paddingRight - radius - strokeWidth / 2,
						topLineY + 5 * radius);
				float currentSweepAngle = (float) (180 * (currentLength / (Math.PI * radius)));
				currentPath.addArc(position6, -90, currentSweepAngle);
			}
			float currentAngle = (float) (currentLength / radius);

			currentX = (float) (viewWidth - paddingRight - radius - strokeWidth
					/ 2.0f + radius * Math.sin(currentAngle));
			currentY = (float) (topLineY + 5 * radius - radius
					* Math.cos(currentAngle));
		} else if (topLineLength + arcLength * 3 + sideLength * 2 < currentLength
				&& currentLength <= topLineLength + arcLength * 3 + sideLength
						* 3) {// 第三条横线
			currentLength -= topLineLength + arcLength * 3 + sideLength * 2;
			currentX = viewWidth - paddingRight - radius - strokeWidth / 2.0f
					- currentLength;
			currentY = topLineY + 6 * radius;
			if (isNeedPath) {
				currentPath = buildPath(step6);
				currentPath
						.moveTo(viewWidth - paddingRight - radius
								- strokeWidth / 2, topLineY + 6 * radius);
				currentPath.lineTo(currentX, currentY);
			}
		} else if (topLineLength + arcLength * 3 + sideLength * 3 < currentLength
				&& currentLength <= topLineLength + arcLength * 4 + sideLength
						* 3) {// 第四个弧
			currentLength -= topLineLength + +arcLength * 3 + sideLength * 3;
			if (isNeedPath) {
				currentPath = buildPath(step7);
				float currentSweepAngle = (float) (180 * (currentLength / (Math.PI * radius)));
				RectF position8 = createArcBounds(paddingLeft + radius
						+ strokeWidth / 2.0f, topLineY + 7 * radius);
				currentPath.addArc(position8, 270 - currentSweepAngle,
						currentSweepAngle);
			}
			float currentAngle = (float) (currentLength / radius);
			currentX = (float) ((paddingLeft + radius + strokeWidth / 2.0f) - radius
					* (Math.sin(currentAngle)));
			currentY = (float) (topLineY + 7 * radius - radius * (Math
					.cos(currentAngle)));
		} else if (topLineLength + arcLength * 4 + sideLength * 3 < currentLength
				&& currentLength <= topLineLength + arcLength * 4 + sideLength
						* 3 + bottomLineLength) {// 底端的那条线
			currentLength -= topLineLength + arcLength * 4 + sideLength * 3;
			currentX = paddingLeft + radius + strokeWidth / 2.0f + currentLength;
			// The bottom row sits eight radii below the top line, level with the bottom of the
			// fourth turn.
			currentY = topLineY + radius * 8;
			if (isNeedPath) {
				currentPath = buildPath(step8);
				currentPath.moveTo(paddingLeft + radius + strokeWidth / 2.0f,
						topLineY + 8 * radius);
				currentPath.lineTo(currentX, currentY);
			}
		}

		pathPoint.setX(currentX);
		pathPoint.setY(currentY);
		pathPoint.setPath(currentPath);
		return pathPoint;
	}

	/**
	 * 代表路径上某一点的数据活模型，包括该点的坐标，以及该点到开始点所构成的路径
	 * 
	 * 
	 */
	class PathPoint {
		/**
		 * x and y are view coordinates; path stays null unless the caller asked for it and the
		 * point lies on the line.
		 */
		float x;
		float y;
		Path path;

		PathPoint() {
			// 热修复所需的类引用
			if (DebugConfig.enabled) {
				System.out.println(Hack.class);
			}
		}

		public Path getPath() {
			return path;
		}

		public void setPath(Path path) {
			this.path = path;
		}

		public float getX() {
			return x;
		}

		public void setX(float x) {
			this.x = x;
		}

		public float getY() {
			return y;
		}

		public void setY(float y) {
			this.y = y;
		}
	}

}
