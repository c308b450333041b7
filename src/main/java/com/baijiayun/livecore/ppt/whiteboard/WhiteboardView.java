/*
 * An Android image view that shows a courseware page and lets the user draw doodles, geometric
 * shapes, text and a laser dot on it, select, move, scale and erase shapes, and swipe between
 * animated pages. Touches enter onTouchEvent, which routes by pptEditMode (and by shapeType inside
 * ShapeMode) to per-mode handlers; these change shapeList and the selection state and report local
 * changes out through LPShapeSendListener. Shapes from other users come back through the
 * Whiteboard callbacks (onShapeAdd, onShapeAppend, onShapeUpdate, onShapeDelete and the model
 * buffers drained by resetDisplayRec). onDraw then paints the page image, committed shapes, the
 * stroke in progress, the custom shape or laser, and selection frames, in that order. Points are
 * mapped through the image matrix, except in animated-PPT mode where the page is a centred
 * rectangle given by currentWidth/currentHeight and offsetWidth/offsetHeight.
 */
package com.baijiayun.livecore.ppt.whiteboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.ColorInt;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPUploadDocModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.PPTView;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnScaleChangedListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.photoview.PhotoView;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.util.ShapeUtils;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRequestListener;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRouterCallbackListener;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRouterListener;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPVibratorUtil;
import com.baijiayun.livecore.ppt.whiteboard.shape.BitmapShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.OvalShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectBoundaryShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.RectShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.ppt.whiteboard.shape.ShapeRegionInfo;
import com.baijiayun.livecore.ppt.whiteboard.shape.TextShape;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.google.gson.annotations.SerializedName;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Extends PhotoView, so pinch, pan and double-tap zoom in Normal mode come from the parent, and
 * implements LPAnimPPTRouterCallbackListener so that animated-page events (page change start and
 * finish, page size, load errors) come back into this view and reset its shapes and page geometry.
 */
public class WhiteboardView extends PhotoView implements Whiteboard, LPAnimPPTRouterCallbackListener {

    private final String TAG = WhiteboardView.class.getCanonicalName();
    /**
     * Starting colour of both drawing paints; setShapeColor replaces it on both.
     */
    private static final int PAINT_DEFAULT_COLOR = Color.parseColor("#FF1795FF");
    /**
     * Committed shapes in paint order: index 0 is drawn first and so lies at the bottom, the last
     * entry is drawn on top. Hit tests walk it from the end so the topmost shape wins, and
     * switchBitmapLayer reorders it to change layers.
     */
    private ArrayList<Shape> shapeList = new ArrayList<>();
    /**
     * Shape models waiting for conversion into shapes. resetDisplayRec drains the queue using the
     * page size it is handed, and onAnimPageSize refills it from shapeList when the page geometry
     * changes so that shapes can be rebuilt at the new size.
     */
    private ConcurrentLinkedQueue<LPShapeModel> shapeModelList = new ConcurrentLinkedQueue<>();
    /**
     * Holds one dashed frame per entry of selectedShapes, kept in the same order so that index i
     * of both lists refers to the same shape; drawSelectRect and scaleMultiShapes depend on that
     * pairing when they remove or resize frames.
     */
    private List<Shape> boundaryShapeList = new ArrayList<>();
    /**
     * Chooses the coordinate model: when true, shapes are placed against the centred page
     * rectangle through the offsets; when false, points are mapped through the image matrix.
     */
    private boolean isAnimPPT = false;
    /**
     * Without this flag, Normal-mode touches are swallowed instead of panning or turning pages;
     * setPPTAuth also toggles page flipping to match.
     */
    private boolean isPPTAuth = false;

    /**
     * In Practice mode a view whose touch is disabled still passes its events to PhotoView rather
     * than swallowing them.
     */
    private LPConstants.H5PlayMode mH5PlayMode = LPConstants.H5PlayMode.Teach;

    /**
     * Set by a non-silent onAnimPageChangeStart and cleared by onAnimPageChangeFinish; while set,
     * touches in animated mode are swallowed and further start events are ignored.
     */
    public AtomicBoolean isAnimPPTPageChange = new AtomicBoolean(false);

    public int backupPicHostIndex = -1;
    /**
     * Page index inside the document list, set by setCurrentIndex or from the finished page-change
     * model, and compared with the incoming page to detect a real page switch.
     */
    private int mPageIndex = -1;

    private LPConstants.LPPPTShowWay pptShowWay;//PPT尺寸的适配方式

    private boolean mTouchEnable = true;//是否能触摸事件
    private boolean mFlipEnable = true;//是否能翻页
    public boolean isLoadLargePic = false;
    /**
     * When true, getImageMatrix returns the view's own transform instead of the image matrix, and
     * getRegionInfo returns null for every shape.
     */
    private boolean isPCBlackboard = false;

    private LPConstants.PPTEditMode pptEditMode = LPConstants.PPTEditMode.Normal;
    /**
     * Paint for doodles, markers, text, laser and bitmap shapes; its alpha drops to 30% for the
     * marker tool.
     */
    private Paint mShapePaint;
    /**
     * Grey, 1 px, dashed (5 on, 5 off) paint used for the selection frames around chosen shapes.
     */
    private Paint mSelectedUPRectPaint;
    /**
     * Paint for the geometric tools; it may carry a dash effect, and customShapeDrawing copies it
     * into each new shape so later colour or dash changes leave earlier shapes alone.
     */
    private Paint mCustomShapePaint;
    /**
     * The local doodle being drawn; hasAddedToPaintList turns true once it is placed in shapeList,
     * after which drawingShape stops painting it separately.
     */
    private Shape mDrawingShape;
    /**
     * The single selected shape being dragged or scaled; drawBoundaryRect sets it whenever it
     * frames a shape.
     */
    private Shape mMoveShape;
    /**
     * The geometric shape being dragged out; it is dropped when the server echo with the same
     * number arrives, and on any full, bulk or single update or clear.
     */
    private Shape mCustomShape;
    /**
     * Frame with scale handles drawn around mMoveShape; its scaleOperatorDir tells moveSingleShape
     * whether a handle was grabbed.
     */
    private RectBoundaryShape mSelectRectBoundaryShape;
    /**
     * Laser pointer, created on the first ACTION_DOWN in Point mode and reused for later gestures.
     */
    private Shape mLaserShape;
    private int mPaintTextSize = 20;
    /**
     * Top-left corner, in image coordinates, of the text box being typed into;
     * sendDrawTextConfirmed does nothing while it is null.
     */
    private PointF mTextEditSourcePoint;
    /**
     * Dashed rectangle shown around the text box while typing; onTextShapeChange stretches it as
     * the text grows.
     */
    private Shape mTextEditBoundary;
    /**
     * Stroke width of mShapePaint at start-up; CUSTOM_PAINT_DEFAULT_SIZE below is the matching
     * width for geometric shapes.
     */
    private float PAINT_DEFAULT_SIZE = 4f;
    private float CUSTOM_PAINT_DEFAULT_SIZE = 2f;
    /**
     * Side of the square eraser hit box in view pixels: a touch at (100, 100) tests the square
     * from (90, 90) to (110, 110).
     */
    private static final float ERASER_WIDTH = 20f;
    /**
     * Starts true, so the placeholder bitmap is drawn over the page and, outside animated mode,
     * touches are ignored until drawLoading(false) or onShapeClear resets it.
     */
    private boolean isLoading = true;
    private Bitmap loadingImage;
    /**
     * Glide load target for the page image; destroy clears it through Glide before dropping the
     * reference.
     */
    private Target target;
    /**
     * Last touch position in view pixels during select-mode drags; each move converts both this
     * and the new point to image coordinates and moves the shapes by the difference.
     */
    private int previousX;
    private int previousY;
    /**
     * Current tool; customShapeType below keeps the last geometric tool, and equals shapeType
     * whenever a geometric tool is active because setCustomShapeType sets both.
     */
    private LPConstants.ShapeType shapeType = LPConstants.ShapeType.Doodle;
    private LPConstants.ShapeType customShapeType = LPConstants.ShapeType.StraightLine;//自选图形类型：直线，箭头，矩形，三角形……

    private LPAnimPPTRouterListener lpAnimPPTRouterListener;
    private LPAnimPPTRequestListener lpAnimPPTRequestListener;

    /*start  绘制图形相关监听 */
    private LPShapeSendListener lpShapeSendListener;
    private OnBoardTouchListener onBoardTouchListener;
    private OnPageSelectedListener onPageSelectedListener;
    private OnWindowSizeListener onWindowSizeListener;
    private GestureDetector mGestureDetector;
    private OnDoubleTapListener onDoubleTapListener;
    private OnViewTapListener onViewTapListener;
    private PPTView.OnBitmapShapeListener onBitmapShapeListener;
    /*end  */

    private boolean h5WebViewConsumeEvent = true;
    private boolean animPPTConsumeEvent = false;

    /**
     * In preview, taps are not reported, touches are swallowed, setShapeSendListener refuses a
     * listener, and local doodles get ids from mPreviewShapeId.
     */
    private boolean isPreviewDoc = false;

    /**
     * docId, page and pageId are set together by setIdentity; getPage returns pageId instead of
     * page when docId is the string "0".
     */
    private String docId;
    private int page;
    private int pageId;

    /**
     * Page size in pixels; in animated mode it comes from dip2px of the page model's width and
     * height.
     */
    private int currentHeight;
    private int currentWidth;
    /**
     * Margins that centre the page in the view, (viewWidth - currentWidth) / 2 and likewise for
     * height: a 1200 px view with a 1080 px page gives 60. getOffsetWidth and getOffsetHeight
     * report them only in animated mode.
     */
    private int offsetHeight = 0;
    private int offsetWidth = 0;
    /**
     * View size from onLayout, updated only when both dimensions are positive so the offset maths
     * keeps the last real size.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Upper bound on the absolute page index for a forward swipe when the current page has no next
     * animation step.
     */
    private int maxPage;
    /**
     * Counts the append packets sent for the current stroke; doSendShapeAppend increments it,
     * touchEnd derives hasAppend from it and resets it to 0.
     */
    private int index;
    /**
     * 1 makes geometric shapes dashed and 0 solid; setCustomShapeStrokeWidth sets it.
     */
    private int mDashType = 0;
    /**
     * Values written to shapeMoveMode by the select-mode ACTION_DOWN handler to record which
     * gesture started.
     */
    private static final int MOVE_MODE_NONE = -1;
    private static final int MOVE_MODE_SINGLE_SHAPE_SELECT = 1;//单个图形选中
    private static final int MOVE_MODE_MULTIPLE_SHAPE_SELECT = 2;//多个图形选中
    private static final int MOVE_MODE_SINGLE_SHAPE_SCALE = 3;//缩放单个图形
    private static final int MOVE_MODE_MULTIPLE_SHAPE_SCALE = 4;//缩放多个图形
    private static final int MOVE_MODE_SINGLE_SHAPE_DRAG = 5;//拖动单个图形
    private static final int MOVE_MODE_MULTIPLE_SHAPE_DRAG = 6;//拖动多个图形
    private static final int MOVE_MODE_SELECT = 7;//多选框选中区域

    /**
     * In-progress remote doodles keyed by stroke number, each holding all points received so far;
     * drawAppendingShape paints them until their end packet moves them into shapeList. Insertion
     * order keeps their draw order stable.
     */
    private LinkedHashMap<String, DoodleShape> appendingShapeMap = new LinkedHashMap<>();
    /**
     * Received fragments per stroke number, sorted by index, used to rebuild the full point list
     * on every new fragment; a fragment already in the list is ignored.
     */
    private HashMap<String, ArrayList<DoodleShape>> appendedShapeMap = new HashMap<>();
    /**
     * Raw append models buffered until resetDisplayRec can convert them with a known page size.
     */
    private ArrayList<LPShapeModel> appendedShapeModelList = new ArrayList<>();
    /**
     * Scratch list of owner labels, rebuilt each time a selection frame is drawn.
     */
    private ArrayList<String> ownerOfShapeList = new ArrayList<>();
    private boolean isShowPaintOwnerEnable = false;
    private OnShapeSelectedListener onShapeSelectedListener;
    /**
     * Cursor image drawn at the pen tip of any doodle that is not yet ended; the timer below ends
     * stale strokes so their cursor disappears.
     */
    private VectorDrawableCompat shapeCursorVectorDrawable;
    private Disposable disposableOfShapeCursorTimer;

    public WhiteboardView(Context context) {
        this(context, null);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initialisers run before this body, so shapeList exists when the cursor timer starts
     * and its first tick reads it.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WhiteboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParameters();
        startShapeCursorTimer();
    }

    private void initParameters() {
        //painter init
        mShapePaint = new Paint();
        mShapePaint.setDither(true);
        mShapePaint.setColor(PAINT_DEFAULT_COLOR);
        // setShapeStrokeWidth only touches mShapePaint, so it can run before the other paints are
        // built.
        setShapeStrokeWidth(PAINT_DEFAULT_SIZE);
        mShapePaint.setStyle(Paint.Style.STROKE);
        mShapePaint.setAntiAlias(true);
        mShapePaint.setAlpha(255);

        mCustomShapePaint = new Paint();
        mCustomShapePaint.setDither(true);
        mCustomShapePaint.setAntiAlias(true);
        mCustomShapePaint.setColor(PAINT_DEFAULT_COLOR);
        mCustomShapePaint.setStrokeWidth(CUSTOM_PAINT_DEFAULT_SIZE);
        mCustomShapePaint.setStyle(Paint.Style.STROKE);
        mCustomShapePaint.setAlpha(255);

        mSelectedUPRectPaint = new Paint();
        mSelectedUPRectPaint.setDither(true);
        mSelectedUPRectPaint.setColor(Color.GRAY);
        mSelectedUPRectPaint.setStrokeWidth(1);
        mSelectedUPRectPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mSelectedUPRectPaint.setStyle(Paint.Style.STROKE);
        mSelectedUPRectPaint.setAlpha(255);

        // Decoded once and drawn centred while isLoading is set; destroy recycles it, and onDraw
        // checks isRecycled before use.
        loadingImage = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.live_bg_ppt_place_holder);
        shapeCursorVectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.live_core_svg_shape_cursor, null);

        //gesture detector init
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        });
        mGestureDetector.setOnDoubleTapListener(
                new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        if (WhiteboardView.this.onViewTapListener != null && !isPreviewDoc) {
                            WhiteboardView.this.onViewTapListener.onViewTap(getRootView(), event.getX(), event.getY());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {
                        if (pptEditMode == LPConstants.PPTEditMode.SelectMode) {
                            //从最上面的开始查看
                            for (int i = shapeList.size() - 1; i >= 0; i--) {
                                Shape shape = shapeList.get(i);
                                if (shape instanceof TextShape && shape.isInBoundary(event.getX(), event.getY()) && shape.isTouchShape(event.getX(), event.getY())) {
                                    textShape = shape;
                                    mTextEditSourcePoint = textShape.getSourcePoint();
                                    mTextEditBoundary = ShapeUtils.createShape(LPConstants.ShapeType.Rect, ShapeUtils.getTextEditPaint(), 0);
                                    mTextEditBoundary.setSourcePoint(mTextEditSourcePoint);
                                    PointF start = new PointF(mTextEditBoundary.getSourcePoint().x, mTextEditBoundary.getSourcePoint().y);
                                    // f[0] is the matrix's horizontal scale, passed to the text
                                    // metrics so the frame matches the text's size at the current
                                    // zoom.
                                    final float[] f = new float[10];
                                    getImageMatrix().getValues(f);
                                    PointF end = new PointF(start.x, start.y);
                                    end.offset(((TextShape) textShape).getTextWidth(f[0]), ((TextShape) textShape).getTextHeight(f[0]));
                                    mTextEditBoundary.appendPoint(end);
                                    mSelectRectBoundaryShape = null;
                                    if (WhiteboardView.this.onDoubleTapListener != null) {
                                        WhiteboardView.this.onDoubleTapListener.onDoubleTapOnShape(shape);
                                    }
                                    clearBoard();
                                    return true;
                                }
                            }
                            // No text under the finger: false lets the double tap go unhandled in
                            // SelectMode.
                            return false;
                        } else {
                            if (WhiteboardView.this.onDoubleTapListener != null) {
                                WhiteboardView.this.onDoubleTapListener.onDoubleTapConfirmed();
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        return true;
                    }
                });
    }

    // touch_start
    private final int INVALID_ID = -1;
    // Events pertaining to a particular pointer are identified by a pointer ID which remains constant over time.
    private int mActivePointerId = INVALID_ID;
    /**
     * Time of the last append packet; select-mode drags reuse it to throttle their update
     * messages.
     */
    private long timestamp;
    /**
     * Points gathered since the last append packet; doSendShapeAppend sends and clears them.
     */
    private ArrayList<PointF> pointList = new ArrayList<>();
    /**
     * Carrier shape for append packets: it shares the stroke's start point and number but holds
     * only the points of one packet at a time.
     */
    private DoodleShape mDrawingShapeForAppend;
    /**
     * Next id handed to a local doodle in preview, starting at 1 and rising by one per stroke.
     */
    public int mPreviewShapeId = 1;

    /**
     * Ends any previous stroke so its cursor stops, then starts both the visible stroke and its
     * append carrier at the clamped touch point. When the touch lies outside the page corners,
     * neither gets a start point and touchEnd later drops the stroke.
     */
    private void touchStart(MotionEvent event) {
        if (mDrawingShape != null) {
            ((DoodleShape) mDrawingShape).isEnd = true;
        }
        final int pointerIndex = event.getActionIndex();
        mActivePointerId = event.getPointerId(pointerIndex);

        mDrawingShape = ShapeUtils.createShape(LPConstants.ShapeType.Doodle, mShapePaint, 0);
        mDrawingShapeForAppend = (DoodleShape) ShapeUtils.createShape(LPConstants.ShapeType.Doodle, mShapePaint, 0);
        PointF point = drawingInBound(event.getX(pointerIndex), event.getY(pointerIndex));
        if (null != point) {
            mDrawingShape.setSourcePoint(point);
            mDrawingShapeForAppend.setSourcePoint(point);
        }
        timestamp = System.currentTimeMillis();
    }

    /**
     * For ACTION_MOVE getActionIndex is 0, so this compares the first pointer's id with the one
     * that began the stroke and ignores the move when they differ.
     */
    private void touchMove(MotionEvent event) {
        final int pointerIndex = event.getActionIndex();
        final int pointerId = event.getPointerId(pointerIndex);
        if (mActivePointerId != pointerId) {
            return;
        }
        final int newPointerIndex = event.findPointerIndex(mActivePointerId);

        // A move can arrive without a preceding down; the stroke is then created without a start
        // point, and touchEnd drops it.
        if (mDrawingShape == null) {
            mDrawingShape = ShapeUtils.createShape(LPConstants.ShapeType.Doodle, mShapePaint, 0);
        }
        PointF point = drawingInBound(event.getX(newPointerIndex), event.getY(newPointerIndex));
        if (null != point) {
            mDrawingShape.appendPoint(point);
            // Every point goes into the visible stroke at once, but packets are sent only once
            // LPConstants.SHAPE_APPEND_TRIGGER_INTERVAL ms have passed: with a 100 ms interval and
            // moves every 16 ms, about seven points ride in each packet.
            long timeGap = System.currentTimeMillis() - timestamp;
            if (timeGap < LPConstants.SHAPE_APPEND_TRIGGER_INTERVAL) {
                pointList.add(point);
            } else {
                pointList.add(point);
                doSendShapeAppend(false);
                timestamp = System.currentTimeMillis();
            }
        } else {
            // drawingInBound returns null only for touches past a corner of the page, and such a
            // move ends the stroke there.
            touchEnd(event);
        }
    }

    /**
     * Sends only the points gathered since the last packet, tagged with the stroke's number; index
     * is the packet's sequence number. The counter rises and the buffer clears even without a
     * listener, so numbering stays in step.
     */
    private void doSendShapeAppend(boolean isEnd) {
        mDrawingShapeForAppend.setPoints(pointList);
        mDrawingShapeForAppend.number = mDrawingShape.number;
        if (this.lpShapeSendListener != null) {
            LPWhiteboardViewInfo info = getWhiteboardViewInfo();
            info.isEnd = isEnd ? 1 : 0;
            this.lpShapeSendListener.sendShapeAppend(mDrawingShapeForAppend, info, index);
        }
        index++;
        pointList.clear();
    }

    /**
     * Clamps a touch to the page, returning null when it lies outside both a horizontal and a
     * vertical edge. In animated mode it works in view pixels: with offsetWidth 60 and
     * offsetHeight 50, (30, 500) becomes (60, 500) and (30, 10) gives null. Otherwise it returns
     * image coordinates.
     */
    private PointF drawingInBound(float x, float y) {
        if (isAnimPPT) {
            if (x > getOffsetWidth() && x < viewWidth - getOffsetWidth() && y > getOffsetHeight()
                    && y < viewHeight - getOffsetHeight()) {
                return new PointF(x, y);
            } else if (x <= getOffsetWidth() && y > getOffsetHeight()
                    && y < viewHeight - getOffsetHeight()) {//左
                return new PointF(getOffsetWidth(), y);
            } else if (x >= viewWidth - getOffsetWidth() && y > getOffsetHeight()
                    && y < viewHeight - getOffsetHeight()) {//右
                return new PointF(viewWidth - getOffsetWidth(), y);
            } else if (x > getOffsetWidth() && x < viewWidth - getOffsetWidth()
                    && y <= getOffsetHeight()) {//上
                return new PointF(x, getOffsetHeight());
            } else if (x > getOffsetWidth() && x < viewWidth - getOffsetWidth()
                    && y > viewHeight - getOffsetHeight()) {//下
                return new PointF(x, viewHeight - getOffsetHeight());
            }
            return null;
        } else {
            Matrix matrix = getImageMatrix();
            float[] matrixValues = new float[10];
            matrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];
            // x0 = x / scale - trans / scale maps into image space, and getWidth() / scale - 2 *
            // trans / scale is the image width when margins are equal: width 1080, scale 2, transX
            // 40 gives a limit of 500, and x = 100 maps to x0 = 30.
            float translateXScale = translateX / scaleX;
            float translateYScale = translateY / scaleY;
            float y0 = y / scaleY - translateYScale;
            float x0 = x / scaleX - translateXScale;
            if (x0 > 0 && x0 < getWidth() / scaleX - 2 * translateXScale
                    && y0 > 0 && y0 < getHeight() / scaleY - 2 * translateYScale) {
                return new PointF(x0, y0);
            } else if (x0 <= 0 && y0 > translateYScale
                    && y0 < getHeight() / scaleY - 2 * translateYScale) {//左
                return new PointF(0, y0);
            } else if (x0 >= getWidth() / scaleX - 2 * translateXScale && y0 > 0
                    && y0 < getHeight() / scaleY - 2 * translateYScale) {//右
                return new PointF(getWidth() / scaleX - 2 * translateXScale, y0);
            } else if (x0 > 0 && x0 < getWidth() / scaleX - 2 * translateXScale
                    && y0 >= getHeight() / scaleY - 2 * translateYScale) {//下
                return new PointF(x0, getHeight() / scaleY - 2 * translateYScale);
            } else if (x0 > 0 && x0 < getWidth() / scaleX - 2 * translateXScale
                    && y0 <= 0) {//上
                return new PointF(x0, 0);
            }
            return null;
        }
    }

    /**
     * 清除矩形区域
     */
    private void clearBoard() {
        multiSelectedBoundaryShape = null;
        multiSelectedRectBoundary = null;
        mSelectRectBoundaryShape = null;
        boundaryShapeList.clear();
        invalidate();
    }

    /**
     * Called by the TextShape being edited as its text changes; the frame's far corner is set to
     * the source point shifted by the reported size and drawn onto the given canvas.
     */
    public void onTextShapeChange(Canvas canvas, float deltaX, float deltaY) {
        if (mTextEditBoundary == null) {
            return;
        }
        PointF point = new PointF(mTextEditBoundary.getSourcePoint().x, mTextEditBoundary.getSourcePoint().y);
        point.offset(deltaX, deltaY);
        mTextEditBoundary.appendPoint(point);
        drawEditTextBoundary(canvas);
    }

    /**
     * Iterates over a copy, so changes to shapeList during drawing cannot break the loop. The text
     * being edited gets its frame drawn through its change listener; otherwise the edit frame is
     * drawn after all shapes.
     */
    private void drawAllShapes(Canvas canvas) {
        if (shapeList == null) {
            return;
        }
        List<Shape> drawingList = new ArrayList<>(shapeList);
        boolean textEditing = false;
        for (Shape shape : drawingList) {
            if (shape instanceof TextShape && textShape != null && TextUtils.equals(shape.id, textShape.id)) {
                textEditing = true;
                ((TextShape) shape).setOnShapeChangeListener(this::onTextShapeChange);
            }
            if (shape.isValid()) {
                if (shape instanceof DoodleShape) {
                    ((DoodleShape) shape).setCursorVectorDrawable(((DoodleShape) shape).isEnd ? null : shapeCursorVectorDrawable);
                }

                ShapeRegionInfo shapeRegionInfo = getRegionInfo(shape);
                shape.onDraw(canvas, getImageMatrix(), shapeRegionInfo);
            }
        }
        if (!textEditing) {
            drawEditTextBoundary(canvas);
        }
        drawAppendingShape(canvas);
    }

    /**
     * Returns the area a shape may draw in. In animated mode it is the page rectangle in view
     * pixels. Otherwise left and top stay 0 except for OvalShape, which gets the matrix
     * translation, and right = left + round(width * scale + 0.5): width 960 at scale 1.5 gives
     * 1441.
     */
    private ShapeRegionInfo getRegionInfo(Shape shape) {
        if (shape == null || isPCBlackboard) {
            return null;
        }

        ShapeRegionInfo shapeRegionInfo = new ShapeRegionInfo();

        if (isAnimPPT) {
            shapeRegionInfo.left = getOffsetWidth();
            shapeRegionInfo.top = getOffsetHeight();
            shapeRegionInfo.right = shapeRegionInfo.left + getCurrentWidth();
            shapeRegionInfo.bottom = shapeRegionInfo.top + getCurrentHeight();
        } else {

            Matrix imgMatrix = getImageMatrix();
            float[] matrixValues = new float[10];
            imgMatrix.getValues(matrixValues);
            float scaleX = matrixValues[Matrix.MSCALE_X];
            float scaleY = matrixValues[Matrix.MSCALE_Y];

            if (shape instanceof OvalShape) {
                shapeRegionInfo.left = matrixValues[Matrix.MTRANS_X];
                shapeRegionInfo.top = matrixValues[Matrix.MTRANS_Y];
            }

            shapeRegionInfo.right = shapeRegionInfo.left + Math.round(getCurrentWidth() * scaleX + 0.5);
            shapeRegionInfo.bottom = shapeRegionInfo.top + Math.round(getCurrentHeight() * scaleY + 0.5);
        }

        return shapeRegionInfo;
    }

    /**
     * Paints the local stroke until it is committed; after hasAddedToPaintList turns true it is
     * painted from shapeList instead, so it is never drawn twice.
     */
    private void drawingShape(Canvas canvas) {
        if (mDrawingShape == null) {
            return;
        }
        if (mDrawingShape.isValid() && !mDrawingShape.hasAddedToPaintList) {
            if (mDrawingShape instanceof DoodleShape) {
                ((DoodleShape) mDrawingShape).setCursorVectorDrawable(((DoodleShape) mDrawingShape).isEnd ? null : shapeCursorVectorDrawable);
            }

            mDrawingShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * Paints remote strokes that are still arriving, skipping the entry whose number equals the
     * local stroke's number so a stroke is not drawn twice.
     */
    private void drawAppendingShape(Canvas canvas) {
        if (appendingShapeMap == null || appendingShapeMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, DoodleShape> entry : appendingShapeMap.entrySet()) {
            if (mDrawingShape != null && entry.getKey().equals(mDrawingShape.number)) {
                continue;
            }
            DoodleShape shape = entry.getValue();
            if (shape.isValid()) {
                shape.setCursorVectorDrawable(shape.isEnd ? null : shapeCursorVectorDrawable);

                shape.onDraw(canvas, getImageMatrix());
            }
        }
    }

    private void drawMoveShape(Canvas canvas) {
        if (mMoveShape == null) {
            return;
        }
        if (mMoveShape.isValid()) {
            mMoveShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * 图形的选框
     *
     * @param canvas
     */
    private void drawRectBoundaryShape(Canvas canvas) {
        if (mSelectRectBoundaryShape == null) {
            return;
        }
        if (mSelectRectBoundaryShape.isValid()) {
            ownerOfShapeList.clear();
            if (mMoveShape != null && !TextUtils.isEmpty(mMoveShape.sendByUserName)) {
                ownerOfShapeList.add(CommonUtils.getEncodePhoneNumber(mMoveShape.sendByUserName));
            }
            mSelectRectBoundaryShape.setOwnerList(ownerOfShapeList);

            mSelectRectBoundaryShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * 多个图形的矩形选框
     */
    private void drawMultiShapesRectBoundary(Canvas canvas) {
        if (multiSelectedBoundaryShape == null) {
            return;
        }
        if (multiSelectedBoundaryShape.isValid()) {
            ownerOfShapeList.clear();
            for (Shape shape : selectedShapes) {
                if (!TextUtils.isEmpty(shape.sendByUserName)) {
                    boolean isNewOwner = true;
                    for (String owner : ownerOfShapeList) {
                        if (shape.sendByUserName.equals(owner)) {
                            isNewOwner = false;
                            break;
                        }
                    }
                    if (isNewOwner) {
                        ownerOfShapeList.add(CommonUtils.getEncodePhoneNumber(shape.sendByUserName));
                    }
                }
            }
            multiSelectedBoundaryShape.setOwnerList(ownerOfShapeList);
            multiSelectedBoundaryShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * The laser is drawn first; then the geometric shape being dragged out, until it has been
     * committed to shapeList.
     */
    private void drawCustomShape(Canvas canvas) {
        drawLaserShape(canvas);
        if (mCustomShape != null && mCustomShape.isValid() && !mCustomShape.hasAddedToPaintList) {
            mCustomShape.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * The laser shows only while the Point tool is active in ShapeMode, so switching tools hides
     * it without discarding it.
     */
    private void drawLaserShape(Canvas canvas) {
        if (mLaserShape != null && pptEditMode == LPConstants.PPTEditMode.ShapeMode
                && shapeType == LPConstants.ShapeType.Point) {
            if (mLaserShape.isValid()) {
                mLaserShape.onDraw(canvas, getImageMatrix());
            }
        }
    }

    /**
     * Draws the single frame, then the group frame, then one dashed rectangle per selected shape.
     */
    private void drawingBoundaryShape(Canvas canvas) {
        drawRectBoundaryShape(canvas);
        drawMultiShapesRectBoundary(canvas);
        if (CommonUtils.isEmptyList(boundaryShapeList)) {
            return;
        }
        for (Shape shape : boundaryShapeList) {
            if (shape != null && shape.isValid()) {
                shape.onDraw(canvas, getImageMatrix());
            }
        }
    }

    private void drawEditTextBoundary(Canvas canvas) {
        if (mTextEditBoundary == null) {
            return;
        }
        if (mTextEditBoundary.isValid()) {
            mTextEditBoundary.onDraw(canvas, getImageMatrix());
        }
    }

    /**
     * Merges one fragment of a remote stroke and returns false for a null or already-seen
     * fragment. Fragments are sorted by index before their points are joined, so if index 2
     * arrives before index 1 the points still come out in stroke order. The merged shape is then
     * stored by number and committed when the fragment is the last one.
     */
    private boolean handleShapeAppend(DoodleShape shape, boolean isSmooth) {
        if (shape == null) return false;

        ArrayList<DoodleShape> doodleShapeList = appendedShapeMap.get(shape.number);
        if (doodleShapeList != null && doodleShapeList.contains(shape)) {
            return false;
        }
        if (doodleShapeList == null) {
            doodleShapeList = new ArrayList<>();
        }

        doodleShapeList.add(shape);

        Collections.sort(doodleShapeList, (lhs, rhs) -> lhs.index - rhs.index);

        appendedShapeMap.put(shape.number, doodleShapeList);

        ArrayList<PointF> pointList = new ArrayList<>();
        for (DoodleShape s : doodleShapeList) {
            pointList.addAll(s.getPoints());
        }

        // The merged shape copies its metadata from the first fragment seen for the stroke; later
        // fragments only replace its smoothing flag and point list.
        DoodleShape targetShape = appendingShapeMap.get(shape.number);
        if (targetShape == null) {
            targetShape = new DoodleShape(null, null, 0);
            targetShape.copy(shape);
        }
        targetShape.setSmooth(isSmooth);
        targetShape.setPoints(pointList);
        appendingShapeMap.put(shape.number, targetShape);

        // 检查同一用户发出的涂鸦是否未结束，若未结束则强行结束
        for (int idx = shapeList.size() - 1; idx >= 0; idx--) {
            Shape item = shapeList.get(idx);
            if (item instanceof DoodleShape
                    && !((DoodleShape) item).isEnd
                    && TextUtils.equals(item.sendByUserNumber, shape.sendByUserNumber)) {
                ((DoodleShape) item).isEnd = true;
            }
        }

        if (shape.isEnd) {
            handleEndShape(targetShape);
        }
        return true;
    }

    /**
     * 处理涂鸦结束情况，将涂鸦从 appendingShapeMap 中移除并写入 shapeList
     *
     * @param shape 涂鸦
     */
    private void handleEndShape(Shape shape) {
        appendedShapeMap.remove(shape.number);
        appendingShapeMap.remove(shape.number);
        boolean isShapeExisting = false;
        for (int idx = shapeList.size() - 1; idx >= 0; idx--) {
            Shape item = shapeList.get(idx);
            if (shape.number.equals(item.number)) {
                item.id = shape.id;
                shapeList.set(idx, shape);
                isShapeExisting = true;
            } else if (item instanceof DoodleShape
                    && !((DoodleShape) item).isEnd
                    && TextUtils.equals(item.sendByUserNumber, shape.sendByUserNumber)) {
                ((DoodleShape) item).isEnd = true;
            }
        }
        if (!isShapeExisting) {
            shapeList.add(shape);
        }
    }

    /**
     * True for the nine geometric tools handled by customShapeDrawing; Doodle, MarkerDoodle, Text
     * and Point are handled elsewhere.
     */
    private boolean isCustomShape(LPConstants.ShapeType type) {
        switch (type) {
            case StraightLine:
            case Arrow:
            case DoubleArrow:
            case Rect:
            case RectSolid:
            case Oval:
            case OvalSolid:
            case Triangle:
            case TriangleSolid:
                return true;
            default:
                return false;
        }
    }

    /**
     * On each move, erases at most one shape: the first in paint order whose boundary overlaps the
     * eraser square and that has a server id. Shapes without an id are skipped. Breaking right
     * after remove keeps the loop from running over the changed list.
     */
    private boolean onTouchEventOnEraserMode(MotionEvent event) {
        if (shapeList.isEmpty()) return true;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RectF testRectF = new RectF(event.getX() - ERASER_WIDTH / 2, event.getY() - ERASER_WIDTH / 2, event.getX() + ERASER_WIDTH / 2, event.getY() + ERASER_WIDTH / 2);
            for (Shape shape : shapeList) {
                if (shape.isBoundaryOverlap(testRectF) && !TextUtils.isEmpty(shape.id)) {
                    if (this.lpShapeSendListener != null) {
                        this.lpShapeSendListener.eraseShape(shape, docId, page);
                    }
                    shapeList.remove(shape);
                    invalidate();
                    break;
                }
            }
        }
        return true;
    }

    /**
     * ACTION_DOWN tries, in order: a group scale handle, a handle or the body of the single
     * selected shape, the current group, a new shape under the finger, and otherwise starts a
     * rubber-band rectangle. ACTION_MOVE tries rubber band, group drag, group scale, then the
     * single shape. ACTION_UP reports the selection, removes the rubber band or sends final
     * updates.
     */
    private boolean onTouchEventOnSelectMode(MotionEvent event) {
        if (shapeList.isEmpty()) return true;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            if (decideMultiShapeScale(event)) {
                shapeMoveMode = MOVE_MODE_SINGLE_SHAPE_SCALE;
                return true;
            } else if (decideSingleShapeScale(event)) {
                shapeMoveMode = MOVE_MODE_SINGLE_SHAPE_SCALE;
                return true;
            } else {
                mSelectRectBoundaryShape = null;
                mMoveShape = null;
                if (decideMultiShapeSelect(event)) {
                    shapeMoveMode = MOVE_MODE_MULTIPLE_SHAPE_DRAG;
                    return true;
                } else if (decideSingleShapeSelect(event)) {
                    shapeMoveMode = MOVE_MODE_SINGLE_SHAPE_DRAG;
                    return true;
                } else {
                    if (!boundaryShapeList.isEmpty()) {
                        boundaryShapeList.clear();
                    }
                    if (!selectedShapes.isEmpty()) {
                        selectedShapes.clear();
                    }
                    initSelectRect(event);
                    shapeMoveMode = MOVE_MODE_SELECT;
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (drawSelectRect(event)) {
                return true;
            } else if (moveMultiShapes(event)) {
                return true;
            } else if (scaleMultiShapes(event)) {
                return true;
            } else {
                moveSingleShape(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (onShapeSelectedListener != null) {
                onShapeSelectedListener.onShapeSelected(selectedShapes.size() > 0);
            }
            // The rubber band lives in shapeList only so it is drawn with the shapes; releasing
            // removes it and keeps the selection it gathered.
            if (mDrawingRectShape != null) {
                shapeList.remove(mDrawingRectShape);
                mDrawingRectShape = null;
                invalidate();
                return true;
            } else if (!selectedShapes.isEmpty()) {
                // Cleared so the next ACTION_DOWN tests again whether the finger hit the group.
                isGroupSelected = false;
                if (this.lpShapeSendListener != null) {
                    this.lpShapeSendListener.shapeUpdate(selectedShapes, getWhiteboardViewInfo());
                }
                return true;
            } else if (mMoveShape != null) {
                if (this.lpShapeSendListener != null) {
                    this.lpShapeSendListener.shapeUpdate(Collections.singletonList(mMoveShape), getWhiteboardViewInfo());
                }
                if (onShapeSelectedListener != null) onShapeSelectedListener.onShapeSelected(true);
                invalidate();
                return true;
            }
        }
        return true;
    }

    /**
     * 单个图形更新通知
     */
    private void updateSingleShape() {
        if (mMoveShape != null && lpShapeSendListener != null) {
            ArrayList<Shape> list = new ArrayList<>();
            list.add(mMoveShape);
            lpShapeSendListener.shapeUpdate(list, getWhiteboardViewInfo());
        }
    }

    /**
     * 多个图形更新通知
     */
    private void updateMultiShapes() {
        if (!selectedShapes.isEmpty() && lpShapeSendListener != null) {
            lpShapeSendListener.shapeUpdate(selectedShapes, getWhiteboardViewInfo());
        }
    }

    /**
     * The frame is in image coordinates, so the touch is converted first. isInScaleRect gives a
     * handle direction of 0 or more, or a negative value for none, and the result is stored on the
     * frame for the move handlers to read.
     */
    private boolean decideMultiShapeScale(MotionEvent event) {
        if (multiSelectedBoundaryShape != null) {
            /**
             * ScaleOperatorDir大于等于0时，根据其值判断图形的缩放位置
             */
            PointF point = transferToScaledPoint(event.getX(), event.getY());
            final int scaleOperatorDir = multiSelectedBoundaryShape.isInScaleRect(point.x, point.y);

            multiSelectedBoundaryShape.setScaleOperatorDir(scaleOperatorDir);
            return scaleOperatorDir >= 0;
        }
        return false;
    }

    /**
     * Besides a handle hit, a touch inside the selected shape's boundary also counts: the frame is
     * rebuilt from scratch and the drag start recorded, so an already selected shape can be
     * dragged without an exact hit on its stroke.
     */
    private boolean decideSingleShapeScale(MotionEvent event) {
        if (mSelectRectBoundaryShape != null) {
            PointF point = transferToScaledPoint(event.getX(), event.getY());
            int scaleOperatorDir = mSelectRectBoundaryShape.isInScaleRect(point.x, point.y);
            mSelectRectBoundaryShape.setScaleOperatorDir(scaleOperatorDir);
            if (scaleOperatorDir >= 0) {
                return true;
            } else if (mMoveShape != null && mMoveShape.isInBoundary(event.getX(), event.getY())) {
                mSelectRectBoundaryShape = null;
                drawBoundaryRect(mMoveShape);
                if (mMoveShape instanceof BitmapShape && onBitmapShapeListener != null) {
                    onBitmapShapeListener.onBitmapSelected(mMoveShape);
                }
                previousX = (int) event.getX();
                previousY = (int) event.getY();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever something is selected, even on a miss. A miss clears the selection and
     * frames, so the rest of that gesture does nothing and a new shape takes another touch. The
     * per-shape boundaries are tested in view pixels and the group frame in image coordinates.
     */
    private boolean decideMultiShapeSelect(MotionEvent event) {
        if (!selectedShapes.isEmpty()) {
            if (multiSelectedBoundaryShape == null) {
                for (Shape shape : selectedShapes) {
                    if (shape.isInBoundary(event.getX(), event.getY())) {
                        isGroupSelected = true;
                        break;
                    }
                }
            } else {
                PointF point = transferToScaledPoint(event.getX(), event.getY());
                if (multiSelectedBoundaryShape.isInBoundary(point.x, point.y)) {
                    isGroupSelected = true;
                }
            }

            if (!isGroupSelected) {
                if (!selectedShapes.isEmpty()) {
                    selectedShapes.clear();
                }
                clearBoard();
            }

            previousX = (int) event.getX();
            previousY = (int) event.getY();
            return true;
        }
        return false;
    }

    /**
     * Walks from the top of the paint order and needs both a boundary hit and an exact hit on the
     * shape, so the frontmost shape actually under the finger is chosen.
     */
    private boolean decideSingleShapeSelect(MotionEvent event) {

        //从最上面的开始查看
        for (int i = shapeList.size() - 1; i >= 0; i--) {
            Shape shape = shapeList.get(i);
            if (shape.isInBoundary(event.getX(), event.getY()) && shape.isTouchShape(event.getX(), event.getY())) {
                drawBoundaryRect(shape);
                if (shape instanceof BitmapShape && onBitmapShapeListener != null) {
                    onBitmapShapeListener.onBitmapSelected(shape);
                }

                previousX = (int) event.getX();
                previousY = (int) event.getY();

                return true;
            }
        }
        return false;
    }

    /**
     * Rubber-band rectangle drawn while dragging out a selection; it is removed from shapeList on
     * release.
     */
    private RectShape mDrawingRectShape;
    @ColorInt
    private int mDrawingRectShapePaintColor = Color.parseColor("#4D000000");
    /**
     * Union of the selected shapes' boundaries; the group frame is set to it.
     */
    private RectF multiSelectedRectBoundary;
    private RectBoundaryShape multiSelectedBoundaryShape;
    private List<Shape> selectedShapes = new ArrayList<>();
    private boolean isGroupSelected = false;
    private int shapeMoveMode = MOVE_MODE_NONE;
    private PointF mDrawingRectSourcePoint;

    /**
     * The drawn rectangle starts at the image-space point, while mDrawingRectSourcePoint keeps the
     * view-space start used for the overlap tests in drawSelectRect.
     */
    private void initSelectRect(MotionEvent event) {
        if (mDrawingRectShape != null) {
            shapeList.remove(mDrawingRectShape);
        }
        mDrawingRectShape = (RectShape) ShapeUtils.createShape(LPConstants.ShapeType.Rect, ShapeUtils.getSelectedRectPaint(), 0);
        mDrawingRectShape.setPaint(ShapeUtils.getSelectedRectPaint());
        PointF point = transferToScaledPoint(event.getX(), event.getY());
        mDrawingRectShape.setSelectedStartPoint(point.x, point.y);
        multiSelectedRectBoundary = null;
        mDrawingRectSourcePoint = new PointF(event.getX(), event.getY());
    }

    /**
     * Grows the union to cover boundary. The first call adopts the passed RectF object and later
     * calls change it in place: (10, 10, 50, 50) then (40, 0, 80, 30) gives (10, 0, 80, 50).
     */
    private void updateMultiSelectBoundary(RectF boundary) {
        if (multiSelectedRectBoundary == null) {
            multiSelectedRectBoundary = boundary;
        } else {
            multiSelectedRectBoundary.left = Math.min(boundary.left, multiSelectedRectBoundary.left);
            multiSelectedRectBoundary.top = Math.min(boundary.top, multiSelectedRectBoundary.top);
            multiSelectedRectBoundary.right = Math.max(boundary.right, multiSelectedRectBoundary.right);
            multiSelectedRectBoundary.bottom = Math.max(boundary.bottom, multiSelectedRectBoundary.bottom);
        }
    }

    /**
     * On each move, rebuilds the view-space rectangle from the start point to the finger.
     * Overlapping shapes not yet chosen are added with a frame; chosen shapes that no longer
     * overlap and are not contained are dropped with the frame at the same index, and the union is
     * rebuilt from the frames left. The rubber band is removed and re-added so it stays on top.
     */
    private boolean drawSelectRect(MotionEvent event) {
        if (mDrawingRectShape != null) {
            PointF point = transferToScaledPoint(event.getX(), event.getY());
            mDrawingRectShape.setSelectedEndPoint(point.x, point.y);
            shapeList.remove(mDrawingRectShape);

            RectF currentRect = new RectF(Math.min(mDrawingRectSourcePoint.x, event.getX()),
                    Math.min(mDrawingRectSourcePoint.y, event.getY()),
                    Math.max(mDrawingRectSourcePoint.x, event.getX()),
                    Math.max(mDrawingRectSourcePoint.y, event.getY()));
            if (multiSelectedBoundaryShape == null) {
                multiSelectedBoundaryShape = new RectBoundaryShape(mSelectedUPRectPaint, getContext());
            }
            multiSelectedBoundaryShape.setShowPaintOwnerEnable(isShowPaintOwnerEnable);

            for (Shape shape : shapeList) {
                if (shape.isBoundaryOverlap(currentRect) && !selectedShapes.contains(shape)) {
                    selectedShapes.add(shape);
                    if (shape instanceof TextShape && multiSelectedBoundaryShape != null) {
                        multiSelectedBoundaryShape.setScaleEnable(false);
                    }

                    RectShape rectShape = (RectShape) ShapeUtils.createShape(LPConstants.ShapeType.Rect, mSelectedUPRectPaint, shape.rotateAngle);
                    rectShape.setPaint(mSelectedUPRectPaint);//rectShape的旋转角度与shape一致
                    RectF boundary = shape.getBoundary();
                    // A shape with no boundary stops the scan, and the shapes after it are not
                    // examined on this move.
                    if (boundary == null) {
                        break;
                    }
                    rectShape.setBoundaryRect(boundary);

                    updateMultiSelectBoundary(boundary);

                    boundaryShapeList.add(rectShape);
                } else {
                    int index = selectedShapes.indexOf(shape);
                    if (index >= 0 && !(currentRect.contains(shape.getBoundary()) || shape.isBoundaryOverlap(currentRect))) {
                        selectedShapes.remove(shape);
                        boundaryShapeList.remove(index);
                        if (multiSelectedRectBoundary != null && !boundaryShapeList.isEmpty()) {
                            multiSelectedRectBoundary = boundaryShapeList.get(0).getBoundary();
                            for (Shape boundaryShape : boundaryShapeList) {
                                updateMultiSelectBoundary(boundaryShape.getBoundary());
                            }

                            boolean validText = false;
                            for (Shape selectedShape : selectedShapes) {
                                if (selectedShape instanceof TextShape) {
                                    if (multiSelectedBoundaryShape != null) {
                                        multiSelectedBoundaryShape.setScaleEnable(false);
                                    }
                                    validText = true;
                                    break;
                                }
                            }
                            if (!validText && multiSelectedBoundaryShape != null) {
                                multiSelectedBoundaryShape.setScaleEnable(true);
                            }
                        } else {
                            multiSelectedBoundaryShape = null;
                            multiSelectedRectBoundary = null;
                        }
                    }
                }
            }
            shapeList.add(mDrawingRectShape);
            // One chosen shape gives its rotation to the group frame, which may rotate only if it
            // is a bitmap; several shapes give an unrotated frame. Any bitmap turns on ratio
            // scaling, and any text turns scaling off.
            if (multiSelectedRectBoundary != null && multiSelectedBoundaryShape != null) {
                //选框包括单张图片时，该框可以旋转
                if (selectedShapes.size() == 1) {
                    multiSelectedBoundaryShape.setAngle(boundaryShapeList.get(0).rotateAngle);
                    multiSelectedBoundaryShape.setRotateEnable(selectedShapes.get(0) instanceof BitmapShape);
                } else {
                    multiSelectedBoundaryShape.setAngle(0);
                    multiSelectedBoundaryShape.setRotateEnable(false);
                }
                boolean isContainBitmap = false;
                for (Shape selectedShape : selectedShapes) {
                    if (selectedShape instanceof BitmapShape) {
                        isContainBitmap = true;
                        break;
                    }
                }
                multiSelectedBoundaryShape.setRatioScaleEnable(isContainBitmap);
                multiSelectedBoundaryShape.setBoundaryRect(multiSelectedRectBoundary);
                invalidate();
                return true;
            }
            if (mDrawingRectShape != null) {
                invalidate();
            }
            return true;
        }
        return false;
    }

    /**
     * Moves the group by the image-space difference since the last touch: at scale 2 a 20 px
     * finger move shifts shapes by 10 units. Nothing moves while a scale handle is held. Updates
     * go out at most every 400 ms, and ACTION_UP sends the final one.
     */
    private boolean moveMultiShapes(MotionEvent event) {
        if (!isGroupSelected || multiSelectedBoundaryShape == null || selectedShapes.isEmpty()) {
            return false;
        }
        PointF endPoint = transferToScaledPoint(event.getX(), event.getY());
        PointF startPoint = transferToScaledPoint(previousX, previousY);
        previousX = (int) event.getX();
        previousY = (int) event.getY();

        if (multiSelectedBoundaryShape.getScaleOperatorDir() < 0) {
            for (Shape shape : selectedShapes) {
                shape.moveShapeBy(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
            }
            for (Shape boundarayShape : boundaryShapeList) {
                boundarayShape.moveShapeBy(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
            }
            multiSelectedBoundaryShape.moveShapeBy(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        }
        invalidate();
        if (System.currentTimeMillis() - timestamp > 400) {
            updateMultiShapes();
            timestamp = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * getScaleParams gives four values, or null, that each selected shape applies through
     * scaleShapeBy along with the frame's boundary and whether several shapes are scaled. The
     * union is reset and grown again from the resized shapes, and each frame i is redrawn around
     * shape i.
     */
    private boolean scaleMultiShapes(MotionEvent event) {
        if (multiSelectedBoundaryShape == null || selectedShapes.isEmpty() || !multiSelectedBoundaryShape.isScaleEnable()) {
            return false;
        }
        PointF endPoint = transferToScaledPoint(Math.round(event.getX()), Math.round(event.getY()));
        float[] scaleParams = multiSelectedBoundaryShape.getScaleParams(endPoint.x, endPoint.y);
        multiSelectedRectBoundary = null;
        if (scaleParams != null) {
            for (int i = 0; i < selectedShapes.size(); i++) {
                Shape shape = selectedShapes.get(i);
                shape.scaleShapeBy(multiSelectedBoundaryShape.getScaleOperatorDir(), scaleParams[0], scaleParams[1], scaleParams[2], scaleParams[3],
                        multiSelectedBoundaryShape.getBoundary(), selectedShapes.size() > 1);

                RectF shapeBoundary = shape.getBoundary();
                updateMultiSelectBoundary(shapeBoundary);
                Shape rectShape = boundaryShapeList.get(i);
                if (selectedShapes.size() == 1) {
                    rectShape.setAngle(multiSelectedBoundaryShape.rotateAngle);
                    shape.setAngle(multiSelectedBoundaryShape.rotateAngle);
                }
                rectShape.setSourcePoint(new PointF(shapeBoundary.left, shapeBoundary.top));
                rectShape.appendPoint(new PointF(shapeBoundary.right, shapeBoundary.bottom));
            }
            multiSelectedBoundaryShape.setBoundaryRect(multiSelectedRectBoundary);
        }
        invalidate();
        if (System.currentTimeMillis() - timestamp > 400) {
            updateMultiShapes();
            timestamp = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * Scales the selected shape when a handle was grabbed and otherwise drags it by the
     * image-space difference; a zero difference returns at once, leaving the previous position
     * unchanged. The frame is then rebuilt around the new bounds.
     */
    private void moveSingleShape(MotionEvent event) {
        if (mMoveShape == null) {
            return;
        }
        if (mSelectRectBoundaryShape != null && mSelectRectBoundaryShape.getScaleOperatorDir() >= 0) {
            if (mSelectRectBoundaryShape == null) {
                return;
            }
            PointF endPoint = transferToScaledPoint(event.getX(), event.getY());
            float[] scaleParams = mSelectRectBoundaryShape.getScaleParams(endPoint.x, endPoint.y);
            if (scaleParams != null) {
                mMoveShape.scaleShapeBy(mSelectRectBoundaryShape.getScaleOperatorDir(), scaleParams[0], scaleParams[1], scaleParams[2], scaleParams[3], null, false);
                mMoveShape.setAngle(mSelectRectBoundaryShape.rotateAngle);
            }
        } else {
            PointF endPoint = transferToScaledPoint(event.getX(), event.getY());
            PointF startPoint = transferToScaledPoint(previousX, previousY);

            if (((endPoint.y - startPoint.y) == 0 && (endPoint.x - startPoint.x) == 0)) {
                return;
            }
            mMoveShape.moveShapeBy(endPoint.x - startPoint.x, endPoint.y - startPoint.y);
        }

        // 更新边框
        drawBoundaryRect(mMoveShape);

        previousX = Math.round(event.getX());
        previousY = Math.round(event.getY());
        invalidate();
        if (System.currentTimeMillis() - timestamp > 400) {
            updateSingleShape();
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * Text being edited; null means the next confirmed text creates a new TextShape.
     */
    private Shape textShape;

    /**
     * On ACTION_DOWN inside the page, places a new text box about twice the font height wide and
     * one high, centred on the touch and clamped near the edges. At 40 px a touch at (100, 30)
     * gives the box (60, 10)-(140, 50) in view terms, while a touch at x = 10 gives -10 to +70. It
     * returns false outside the page, leaving the touch unconsumed.
     */
    private boolean editText(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            float leftOffset, topOffset;
            if (isAnimPPT) {
                leftOffset = offsetWidth;
                topOffset = offsetHeight;
            } else {
                Matrix imgMatrix = getImageMatrix();
                float[] matrixValues = new float[10];
                imgMatrix.getValues(matrixValues);
                leftOffset = matrixValues[Matrix.MTRANS_X];
                topOffset = matrixValues[Matrix.MTRANS_Y];
            }

            if (isEditTextInValid(event, leftOffset, topOffset)) {
                return false;
            }

            textShape = null;
            final int x = DisplayUtils.dip2px(getContext(), mPaintTextSize);
            final float textRegionWidth = x * 2;
            final float textRegionHeight = x;
            mTextEditSourcePoint = transferToScaledPoint(event.getX(), event.getY());

            float point2xOffset = Math.min(textRegionWidth / 2.0f, event.getX() - leftOffset);
            float point1xOffset = -point2xOffset;
            point2xOffset = Math.min(point1xOffset + textRegionWidth, viewWidth - event.getX() - leftOffset);

            float point2yOffset = Math.min(textRegionHeight / 2.0f, event.getY() - topOffset);
            float point1yOffset = -point2yOffset;
            point2yOffset = Math.min(point1yOffset + textRegionHeight, viewHeight - event.getY() - topOffset);

            mTextEditSourcePoint.offset(point1xOffset, point1yOffset);

            mTextEditBoundary = ShapeUtils.createShape(LPConstants.ShapeType.Rect, ShapeUtils.getTextEditPaint(), 0);
            mTextEditBoundary.setSourcePoint(mTextEditSourcePoint);
            PointF end = transferToScaledPoint(event.getX(), event.getY());
            end.offset(point2xOffset, point2yOffset);
            mTextEditBoundary.appendPoint(end);

            invalidate();
        }
        return true;
    }

    /**
     * True when the touch falls outside the page, taken as the view inset by equal margins on both
     * sides.
     */
    private boolean isEditTextInValid(MotionEvent event, float leftOffset, float topOffset) {
        return event.getX() < leftOffset
                || event.getX() > getWidth() - leftOffset
                || event.getY() < topOffset
                || event.getY() > getHeight() - topOffset;
    }

    /**
     * Counts laser moves in the current gesture: with twelve moves, updates go out after moves 5
     * and 10 and once more on release.
     */
    public int laserMoveNumber = 0;

    /**
     * Moves the laser dot with the finger. On release it sends a final position and marks the dot
     * invalid so it stops being drawn; a move or release with no laser yet is left unconsumed.
     */
    private boolean editLaserShape(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mLaserShape == null) {
                mLaserShape = ShapeUtils.createShape(LPConstants.ShapeType.Point, mShapePaint, 0);
                ((LaserShape) mLaserShape).moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));
            } else {
                ((LaserShape) mLaserShape).moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));
            }
            laserMoveNumber = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mLaserShape == null) {
                return false;
            }
            ((LaserShape) mLaserShape).moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));
            laserMoveNumber++;
            invalidate();

            if ((laserMoveNumber % 5 == 0) && this.lpShapeSendListener != null) {
                this.lpShapeSendListener.laserShapeUpdate(mLaserShape, getWhiteboardViewInfo());
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mLaserShape == null) {
                return false;
            }
            ((LaserShape) mLaserShape).moveShapeTo(event.getX(), adjustLaserPosition(event.getY()));
            if (this.lpShapeSendListener != null) {
                this.lpShapeSendListener.laserShapeUpdate(mLaserShape, getWhiteboardViewInfo());
            }
            laserMoveNumber = 0;
            ((LaserShape) mLaserShape).setValid(false);
            invalidate();
        }
        return true;
    }

    /**
     * Draws the dot 25 dp above the touch point.
     */
    private float adjustLaserPosition(float y) {
        return y - DisplayUtils.dip2px(getContext(), 25);
    }

    /**
     * 取相对于Bitmap像素坐标
     *
     * @param x view坐标
     * @param y view坐标
     * @return bitmap坐标
     */
    private PointF transferToScaledPoint(float x, float y) {
        Matrix imgMatrix = getImageMatrix();
        float[] matrixValues = new float[10];
        imgMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        return new PointF(x / scaleX - transX / scaleX, y / scaleY - transY / scaleY);
    }

    /**
     * 取相对于界面坐标
     *
     * @param x 图片坐标
     * @param y 图片坐标
     * @return 界面坐标
     */
    private PointF transferToRawPoint(float x, float y) {
        Matrix imgMatrix = getImageMatrix();
        float[] matrixValues = new float[10];
        imgMatrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];
        float transX = matrixValues[Matrix.MTRANS_X];
        float transY = matrixValues[Matrix.MTRANS_Y];
        return new PointF(x * scaleX + transX, y * scaleY + transY);
    }

    /**
     * 选中单个移动或者缩放shape绘制框
     *
     * @param shape
     */
    private void drawBoundaryRect(Shape shape) {
        if (mSelectRectBoundaryShape == null) {
            mSelectRectBoundaryShape = new RectBoundaryShape(mSelectedUPRectPaint, getContext());
        }

        mSelectRectBoundaryShape.setPaint(mSelectedUPRectPaint);

        mSelectRectBoundaryShape.setShowPaintOwnerEnable(isShowPaintOwnerEnable);
        mSelectRectBoundaryShape.setAngle(shape.rotateAngle);
        mSelectRectBoundaryShape.setScaleEnable(!(shape instanceof TextShape));
        if (shape instanceof BitmapShape) {
            mSelectRectBoundaryShape.setAngle(shape.rotateAngle);
            mSelectRectBoundaryShape.setRotateEnable(true);
            mSelectRectBoundaryShape.setRatioScaleEnable(true);
        } else {
            mSelectRectBoundaryShape.setRotateEnable(false);
            mSelectRectBoundaryShape.setRatioScaleEnable(false);
        }
        mMoveShape = shape;
        RectF rect = shape.getBoundary();
        // 没有边界时不设置边框位置
        if (rect == null) {
            return;
        }
        PointF point0 = new PointF(rect.left, rect.top);
        mSelectRectBoundaryShape.setSourcePoint(point0);
        PointF point1 = new PointF(rect.right, rect.bottom);
        mSelectRectBoundaryShape.appendPoint(point1);
    }

    /**
     * 绘制自由图形
     *
     * @param event view坐标
     */
    private boolean customShapeDrawing(MotionEvent event) {
        if (customShapeType == null) return false;

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetDottedLine();
            // The shape gets a copy of the paint, so later colour or dash changes do not alter
            // shapes already drawn.
            Paint paint = new Paint(mCustomShapePaint);
            mCustomShape = ShapeUtils.createShape(customShapeType, paint, 0);
            PointF point = transferToScaledPoint(event.getX(), event.getY());
            mCustomShape.setSourcePoint(point);

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (mCustomShape == null) {
                return false;
            }
            PointF point = transferToScaledPoint(event.getX(), event.getY());
            mCustomShape.appendPoint(point);

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCustomShape == null) {
                return false;
            }

            int dashType = mDashType;
            if (shapeType == LPConstants.ShapeType.Arrow || shapeType == LPConstants.ShapeType.DoubleArrow
                    || shapeType == LPConstants.ShapeType.RectSolid || shapeType == LPConstants.ShapeType.OvalSolid
                    || shapeType == LPConstants.ShapeType.TriangleSolid) {
                dashType = 0;
            }
            resetDottedLine();
            PointF point = transferToScaledPoint(event.getX(), event.getY());
            mCustomShape.appendPoint(point);
            mCustomShape.dashType = dashType;
            shapeList.add(mCustomShape);
            mCustomShape.hasAddedToPaintList = true;
            if (this.lpShapeSendListener != null) {
                LPWhiteboardViewInfo info = getWhiteboardViewInfo();
                info.dashType = dashType;
                this.lpShapeSendListener.sendShape(mCustomShape, info);
            }
        }
        return true;
    }

    /**
     * Removes the dash effect for arrows and solid shapes, and puts back a 10 on, 10 off dash for
     * outlined shapes while dashed mode is on, since an earlier arrow or solid shape may have
     * cleared it.
     */
    private void resetDottedLine() {
        if (shapeType == LPConstants.ShapeType.Arrow || shapeType == LPConstants.ShapeType.DoubleArrow ||
                shapeType == LPConstants.ShapeType.RectSolid || shapeType == LPConstants.ShapeType.OvalSolid
                || shapeType == LPConstants.ShapeType.TriangleSolid) {
            mCustomShapePaint.setPathEffect(null);
        } else {
            if (mDashType == 1) {
                mCustomShapePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            }
        }
    }

    /**
     * Screen X at ACTION_DOWN; swipe distances are measured from it in raw screen pixels.
     */
    private float rawX;
    /**
     * Keeps the vibration to one per crossing of the 300 px threshold; it resets when the finger
     * returns inside it or lifts.
     */
    private boolean isVibrated;// 是否已经震动过,因为只允许震动一次

    /**
     * Handles horizontal swipes over animated pages. During the move, beyond 300 px it vibrates
     * once and reports 200, between 100 and 300 px it reports a quarter of the distance (-200
     * gives onBoardTouch(false, 50)), and closer in it reports 0. On release, a swipe beyond 300
     * px steps within the animation when possible, otherwise changes page.
     */
    private boolean onAnimTouchEvent(MotionEvent event) {
        if (!mFlipEnable) {
            return true;
        }
        if (!isAnimPPTPageChange.get()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                rawX = event.getRawX();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float offsetX = event.getRawX() - rawX;
                if (Math.abs(offsetX) > 300) {
                    if (!isVibrated) {
                        LPVibratorUtil.Vibrate(getContext(), 50);
                        isVibrated = true;
                    }
                } else {
                    isVibrated = false;
                }
                if (onBoardTouchListener != null) {
                    if (Math.abs(offsetX) > 300) {
                        onBoardTouchListener.onBoardTouch(offsetX > 0, 200);
                    } else if (Math.abs(offsetX) > 100) {
                        onBoardTouchListener.onBoardTouch(offsetX > 0, (int) (Math.abs(offsetX) / 4));
                    } else {
                        onBoardTouchListener.onBoardTouch(offsetX > 0, 0);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                isVibrated = false;
                if (onBoardTouchListener != null) {
                    onBoardTouchListener.onTouchEnd();
                }
                float moveX = event.getRawX() - rawX;
                if (moveX > 300) {
                    if (hasPrevStep) {
                        lpAnimPPTRouterListener.prevStep();
                    } else {
                        gotoPrevPage();
                    }
                } else if (moveX < -300) {
                    // With relative paging the current index is converted to an absolute one
                    // before it is compared with maxPage.
                    int currentIndex = getCurrentIndex();
                    if (useRelativePage) {
                        currentIndex = lpAnimPPTRequestListener.getDocListVM().getAbsolutePageIndex(docId, currentIndex);
                    }

                    if (hasNextStep) {
                        lpAnimPPTRouterListener.nextStep();
                    } else {
                        if (currentIndex < maxPage) {
                            gotoNextPage();
                        }
                    }
                }
            }
            // After its own handling the event also reaches PhotoView when the web view or
            // PPTTouchMode asks for it; while a page change is running, events are swallowed.
            if (h5WebViewConsumeEvent || animPPTConsumeEvent) {
                return super.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * 发送涂鸦之前，需要获取白板信息
     * @return 白板信息
     */
    private LPWhiteboardViewInfo getWhiteboardViewInfo() {
        LPWhiteboardViewInfo endInfo = new LPWhiteboardViewInfo(getCurrentWidth(), getCurrentHeight(), getOffsetWidth(), getOffsetHeight());
        endInfo.docId = this.docId;
        endInfo.pageIndexOfDocList = getCurrentIndex();
        endInfo.pageOfCurrentDoc = getPage();
        endInfo.useRelativePage = this.useRelativePage;
        return endInfo;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    /**
     * Double-tap zoom is enabled only when neither dimension shrank and the view already had a
     * size, so the first layout does not turn it on.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isAnimPPT && null != lpAnimPPTRouterListener) {
            lpAnimPPTRouterListener.sizeChange();
        }

        // 窗口没有缩小时允许双击缩放
        if (oldh <= h && oldw <= w && oldh > 0 && oldw > 0) {
            super.isDoubleTapScaleEnable(true);
            if (onWindowSizeListener != null) {
                onWindowSizeListener.onDoubleTapEnableChange(true);
            }
        }
    }

    /**
     * 屏幕宽高变化决定是否能缩放
     */
    public interface OnWindowSizeListener {
        void onDoubleTapEnableChange(boolean enable);
    }

    public void setIdentity(String docId, int page, int pageId) {
        this.docId = docId;
        this.page = page;
        this.pageId = pageId;
    }

    @Override
    public String getDocId() {
        return this.docId;
    }

    /**
     * Returns pageId instead of page when docId is the string "0".
     */
    @Override
    public int getPage() {
        if ("0".equals(docId)) {
            return pageId;
        }
        return page;
    }

    @Override
    public boolean isShapeListEmpty() {
        return this.shapeList.isEmpty();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int viewHeight = bottom - top;
        int viewWidth = right - left;
        if (viewWidth > 0 && viewHeight > 0) {
            this.viewHeight = viewHeight;
            this.viewWidth = viewWidth;
        }
    }

    /**
     * Converts buffered shape models with the given size and the current offsets, then feeds
     * buffered append models through handleShapeAppend in order, casting each converted shape to
     * DoodleShape. It redraws only if something was converted. The local list shadows the field of
     * the same name.
     */
    @Override
    public void resetDisplayRec(int newWidth, int newHeight) {
        boolean needToDraw = false;
        if (shapeModelList != null && !shapeModelList.isEmpty()) {
            List<Shape> shapeModelList = new ArrayList<>();
            for (LPShapeModel shapeModel : this.shapeModelList) {
                Shape shape = LPShapeConverter.getShapeFromModel(shapeModel, newWidth, newHeight, offsetWidth, offsetHeight);
                if (shape != null) {
                    shapeModelList.add(shape);
                }
            }
            shapeList.addAll(shapeModelList);
            this.shapeModelList.clear();
            needToDraw = true;
        }
        if (!appendedShapeModelList.isEmpty()) {
            for (LPShapeModel shapeModel : this.appendedShapeModelList) {
                DoodleShape shape = (DoodleShape) LPShapeConverter.getShapeFromModel(shapeModel, newWidth, newHeight, offsetWidth, offsetHeight);
                this.handleShapeAppend(shape, shapeModel.smooth);
            }
            this.appendedShapeModelList.clear();
            needToDraw = true;
        }
        if (needToDraw) {
            invalidate();
        }
    }

    /**
     * Shows or hides the placeholder; outside animated mode it also unblocks or blocks touches.
     */
    public void drawLoading(boolean loading) {
        isLoading = loading;
        invalidate();
    }

    /**
     * Skips drawing while the page bitmap is recycled, since a canvas cannot draw a recycled
     * bitmap. The placeholder goes last so it covers the shapes while loading.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() instanceof BitmapDrawable &&
                ((BitmapDrawable) getDrawable()).getBitmap() != null &&
                ((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
            return;
        }
        super.onDraw(canvas);
        drawAllShapes(canvas);
        drawingShape(canvas);
        drawCustomShape(canvas);
        drawingBoundaryShape(canvas);
        if (isLoading && loadingImage != null && !loadingImage.isRecycled()) {
            canvas.drawBitmap(loadingImage, (getWidth() - loadingImage.getWidth()) / 2.0f, (getHeight() - loadingImage.getHeight()) / 2.0f, null);
        }
    }

    /**
     * Returns the ids to erase without removing anything; deletion happens later through
     * onShapeDelete. A single selected shape gives its own id, a group gives ids joined with
     * commas and a trailing comma ("a,b,"), and no selection gives "".
     */
    @Override
    public String eraseShapes() {
        if (mMoveShape != null) {
            mSelectRectBoundaryShape = null;
            return mMoveShape.id;
        }

        if (selectedShapes.isEmpty()) {
            return "";
        }
        StringBuilder shapeIds = new StringBuilder();
        for (Shape shape : selectedShapes) {
            shapeIds.append(shape.id);
            shapeIds.append(",");
        }
        selectedShapes.clear();
        multiSelectedRectBoundary = null;
        multiSelectedBoundaryShape = null;
        boundaryShapeList.clear();

        return shapeIds.toString();
    }

    /**
     * Replaces the whole list with the server's shapes and drops any shape still being dragged
     * out.
     */
    @Override
    public void onShapeAll(List<Shape> shapeList) {
        mCustomShape = null;
        this.shapeList.clear();
        this.shapeList.addAll(shapeList);
        invalidate();
    }

    /**
     * A shape with the same number as the local geometric shape is its echo: the local copy is
     * dropped and the echo replaces the entry in shapeList in place.
     */
    @Override
    public void onShapeAdd(Shape shape) {
        if (shape == null || shape.number == null) {
            return;
        }
        if (mCustomShape != null && shape.number.equals(mCustomShape.number)) {
            mCustomShape = null;
        }
        handleEndShape(shape);
        invalidate();
    }

    /**
     * Copies the update into the existing shape with the same id so the shape keeps its place in
     * the layer order; an unknown id changes nothing. The incoming shape must have a non-null id.
     */
    @Override
    public void onShapeUpdate(Shape shape) {
        Shape targetShape = null;
        for (Shape s : shapeList) {
            if (shape.id.equals(s.id)) {
                targetShape = s;
                break;
            }
        }
        if (targetShape != null) {
            targetShape.copy(shape);
            invalidate();
        }
        mCustomShape = null;
    }

    /**
     * Applies each update to the shape with the same id. A single laser update that matches
     * nothing is added, so a remote laser dot appears.
     */
    @Override
    public void onShapesUpdate(List<Shape> shapeList) {

        if (shapeList.isEmpty()) {
            return;
        }
        Map<String, Shape> shapeMap = new HashMap<>();
        for (Shape s : this.shapeList) {
            shapeMap.put(s.id, s);
        }

        Shape endShape = null;
        for (Shape shape : shapeList) {
            if (shapeMap.containsKey(shape.id)) {
                endShape = shapeMap.get(shape.id);
                endShape.copy(shape);
            }
        }

        if (endShape == null && shapeList.size() == 1 && shapeList.get(0) instanceof LaserShape) {
            this.shapeList.add(shapeList.get(0));
        }
        mCustomShape = null;
        invalidate();
    }

    /**
     * Removes the first shape with this id; breaking right after the remove keeps the loop from
     * running over the changed list. Deleting a bitmap also drops the single-selection frame.
     */
    @Override
    public void onShapeDelete(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        mCustomShape = null;
        mMoveShape = null;
        for (Shape shape : shapeList) {
            if (shape.id == null) {
                continue;
            }
            if (shape.id.equals(id)) {
                shapeList.remove(shape);
                if (shape instanceof BitmapShape) {
                    mSelectRectBoundaryShape = null;
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    public void onShapeModelAdd(LPShapeModel data) {
        if (shapeModelList == null) {
            return;
        }
        shapeModelList.add(data);
    }

    @Override
    public void setShapeModels(List<LPShapeModel> data) {
        if (this.shapeModelList != null) {
            this.shapeModelList.addAll(data);
        }
    }

    /**
     * Empties everything, including remote strokes still arriving, and also ends the loading state
     * so touches are accepted again.
     */
    @Override
    public void onShapeClear() {
        shapeList.clear();
        mMoveShape = null;
        mCustomShape = null;
        selectedShapes.clear();
        isLoading = false;
        appendingShapeMap.clear();
        appendedShapeMap.clear();
        clearBoard();
    }

    @Override
    public void onShapeAppend(DoodleShape shape, boolean isSmooth) {
        if (this.handleShapeAppend(shape, isSmooth)) {
            invalidate();
        }
    }

    @Override
    public void onShapeModelAppend(LPShapeModel shapeModel) {
        appendedShapeModelList.add(shapeModel);
    }

    @Override
    public void onShapeModelAppend(List<LPShapeModel> shapeModelList) {
        if (shapeModelList != null) {
            appendedShapeModelList.addAll(shapeModelList);
        }
    }

    public void setCurrentHeight(int currentHeight) {
        this.currentHeight = currentHeight;
    }

    public void setCurrentWidth(int currentWidth) {
        this.currentWidth = currentWidth;
    }

    @Override
    public int getCurrentWidth() {
        return this.currentWidth;
    }

    @Override
    public int getCurrentHeight() {
        return this.currentHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setMaxPage(int page) {
        this.maxPage = page;
    }

    /**
     * Sets both the local swipe flag and PhotoView's own page flipping.
     */
    @Override
    public void setFlipEnable(boolean flipEnable) {
        this.mFlipEnable = flipEnable;
        getAttacher().setFlipEnable(flipEnable);
    }

    /**
     * The covered way stretches the page to fill the view (FIT_XY) and full screen fits it whole
     * (FIT_CENTER); repeated or null values are ignored.
     */
    @Override
    public void setPPTShowWay(LPConstants.LPPPTShowWay pptShowWay) {
        if (pptShowWay == null || this.pptShowWay == pptShowWay) {
            return;
        }
        this.pptShowWay = pptShowWay;
        if (pptShowWay == LPConstants.LPPPTShowWay.SHOW_COVERED) {
            getAttacher().setScaleType(ScaleType.FIT_XY);
        } else if (pptShowWay == LPConstants.LPPPTShowWay.SHOW_FULL_SCREEN) {
            getAttacher().setScaleType(ScaleType.FIT_CENTER);
        }
    }


    /**
     * The offsets apply only in animated mode; image mode positions shapes through the matrix
     * instead.
     */
    @Override
    public int getOffsetWidth() {
        if (!isAnimPPT) {
            return 0;
        }
        return this.offsetWidth;
    }

    @Override
    public int getOffsetHeight() {
        if (!isAnimPPT) {
            return 0;
        }
        return this.offsetHeight;
    }

    public int getCurrentIndex() {
        return mPageIndex;
    }


    public void setCurrentIndex(int index) {
        mPageIndex = index;
    }

    public void setLPAnimRouterListener(LPAnimPPTRouterListener listener) {
        this.lpAnimPPTRouterListener = listener;
    }

    public void setLpAnimPPTRequestListener(LPAnimPPTRequestListener lpAnimPPTRequestListener) {
        this.lpAnimPPTRequestListener = lpAnimPPTRequestListener;
    }

    public void setAnimPPT(boolean animPPT) {
        isAnimPPT = animPPT;
    }

    @Override
    public void setTouchAble(boolean touchAble) {
        this.mTouchEnable = touchAble;
    }

    @Override
    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
        getAttacher().setOnDoubleTapListener(onDoubleTapListener);
    }

    @Override
    public void setDoubleTapScaleEnable(boolean enable) {
        getAttacher().setDoubleTapScaleEnable(enable);
    }

    public void setPCBlackboard(boolean isPCBlackboard) {
        this.isPCBlackboard = isPCBlackboard;
    }

    /**
     * Choosing any tool switches to ShapeMode. The marker uses alpha 76 (255 * 0.3 rounded down)
     * on the shared paint, and every other tool restores full opacity.
     */
    @Override
    public void setCustomShapeType(final LPConstants.ShapeType shapeType) {
        if (shapeType == null) {
            return;
        }
        this.shapeType = shapeType;
        if (isCustomShape(shapeType)) {
            customShapeType = shapeType;
        }
        pptEditMode = LPConstants.PPTEditMode.ShapeMode;
        if (shapeType == LPConstants.ShapeType.MarkerDoodle) {
            mShapePaint.setAlpha((int) (255 * 0.3));
        } else {
            mShapePaint.setAlpha(255);
        }
    }

    /**
     * 设置是否能动态ppt
     *
     * @param pptAuth true 能操作动态PPT
     */
    @Override
    public void setPPTAuth(boolean pptAuth) {
        this.isPPTAuth = pptAuth;
        setFlipEnable(pptAuth);
    }

    /**
     * Handles the typed text in one of three ways. With no text shape, or when empty text becomes
     * non-empty, it creates and sends a new TextShape at the edit point. Non-empty text becoming
     * empty erases it, and a change between two non-empty values sends an update; both-empty does
     * nothing. With currentWidth 0, viewWidth 1080 and x 100, the line width is 980.
     */
    public void sendDrawTextConfirmed(String oldText, String newText) {
        if (mTextEditSourcePoint == null) {
            return;
        }
        if (this.lpShapeSendListener != null) {
            if (textShape == null || (TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(newText))) {
                textShape = ShapeUtils.createShape(LPConstants.ShapeType.Text, mShapePaint, 0);
                textShape.setSourcePoint(mTextEditSourcePoint);
                ((TextShape) textShape).setMaxLineWidth((currentWidth == 0 ? viewWidth : currentWidth) - mTextEditSourcePoint.x + offsetWidth);
                ((TextShape) textShape).setTextSize(DisplayUtils.dip2px(getContext(), mPaintTextSize));
                ((TextShape) textShape).setText(newText);

                ((TextShape) textShape).setTextBold(ShapeUtils.isFontWeight);
                ((TextShape) textShape).setTextItalic(ShapeUtils.isFontItalic);
                shapeList.add(textShape);
                LPWhiteboardViewInfo info = getWhiteboardViewInfo();
                info.dashType = 0;
                this.lpShapeSendListener.sendShape(textShape, info);
            } else if (!TextUtils.isEmpty(oldText) && TextUtils.isEmpty(newText)) {
                this.lpShapeSendListener.eraseShape(textShape, docId, getPage());
            } else if (!TextUtils.isEmpty(oldText) && !TextUtils.isEmpty(newText)) {
                ((TextShape) textShape).setText(newText);
                this.lpShapeSendListener.shapeUpdate(Collections.singletonList(textShape), getWhiteboardViewInfo());
            }
        }
    }

    /**
     * 获取图片在View的Matrix, 用来转换
     */
    @Override
    public Matrix getImageMatrix() {
        if (!isPCBlackboard) {
            return super.getImageMatrix();
        } else {
            return getMatrix();
        }
    }

    /**
     * 设置单击监听
     *
     * @param onViewTapListener tap监听
     */
    @Override
    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        super.setOnViewTapListener(onViewTapListener);
        this.onViewTapListener = onViewTapListener;
    }

    public void setOnWindowSizeListener(OnWindowSizeListener onWindowSizeListener) {
        this.onWindowSizeListener = onWindowSizeListener;
    }

    public boolean isTouchEnable() {
        return mTouchEnable;
    }

    /**
     * The gesture detector sees every event first. With touch disabled, Practice mode goes to
     * PhotoView, no permission swallows, and otherwise swipes are handled. Touches are also
     * swallowed during an animated page change, while a non-animated page is loading, and in
     * preview. The rest is routed by edit mode and tool.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        if (!isTouchEnable()) {
            if (mH5PlayMode == LPConstants.H5PlayMode.Practice) {
                return super.onTouchEvent(event);
            }
            if (!isPPTAuth) {
                return true;
            } else {
                return onAnimTouchEvent(event);
            }
        }
        if ((isAnimPPT && isAnimPPTPageChange.get()) || (!isAnimPPT && isLoading) || isPreviewDoc) {
            return true;
        }
        switch (pptEditMode) {
            case Normal:
                if (isAnimPPT) {
                    if (!isPPTAuth) {
                        return true;
                    }
                    return onAnimTouchEvent(event);
                } else {
                    if (!isPPTAuth) {
                        return true;
                    }
                    return super.onTouchEvent(event);
                }
            case SelectMode:
                return onTouchEventOnSelectMode(event);
            case EraserMode:
                return onTouchEventOnEraserMode(event);
            case ShapeMode:
                if (isCustomShape(shapeType)) {
                    return customShapeDrawing(event);
                } else if (shapeType == LPConstants.ShapeType.Text) {
                    return editText(event);
                } else if (shapeType == LPConstants.ShapeType.Point) {
                    return editLaserShape(event);
                } else if (shapeType == LPConstants.ShapeType.Doodle
                        || shapeType == LPConstants.ShapeType.MarkerDoodle) {
                    // A second finger going down is ignored. Pointer-up and pointer-move codes
                    // that carry an index do not equal the plain constants below, so they fall
                    // through as well.
                    if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touchStart(event);
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        touchMove(event);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        touchEnd(event);
                    }
                    invalidate();
                }

                return true;
            default:
                return true;
        }
    }

    /**
     * A silent start changes nothing; otherwise shapes are cleared and touches blocked until the
     * change finishes. A start arriving while one is pending is ignored.
     */
    @Override
    public void onAnimPageChangeStart(boolean silence) {
        if (isAnimPPTPageChange.get()) {
            return;
        }
        if (!silence) {
            onShapeClear();
            isAnimPPTPageChange.set(true);
        }
    }

    private LPAnimPPTPageChangeEndModel pageChangeEndModel;

    private String lastDocId;

    public boolean hasPrevPage;
    public boolean hasNextPage;
    public boolean hasPrevStep;
    public boolean hasNextStep;

    /**
     * Records the new page's navigation flags. When the document or page index changed, the page
     * size is rebuilt from dp: 360 dp at density 3 is 1080 px, and a 1200 px view gives
     * offsetWidth 60. The page's shapes are then requested. For a new document that is H5, the web
     * view is set to receive events.
     */
    @Override
    public void onAnimPageChangeFinish(final LPAnimPPTPageChangeEndModel pageChangeEndModel) {
        isAnimPPTPageChange.set(false);
        this.pageChangeEndModel = pageChangeEndModel;
        docId = pageChangeEndModel.docId;
        useRelativePage = pageChangeEndModel.useRelativePage;
        hasPrevStep = pageChangeEndModel.hasPrevStep;
        hasNextStep = pageChangeEndModel.hasNextStep;
        hasPrevPage = pageChangeEndModel.hasPrevPage;
        hasNextPage = pageChangeEndModel.hasNextPage;

        boolean byPassMaxPage = false;
        if (!docId.equals(lastDocId) || pageChangeEndModel.page != mPageIndex) {
            currentWidth = DisplayUtils.dip2px(getContext(), pageChangeEndModel.width);
            currentHeight = DisplayUtils.dip2px(getContext(), pageChangeEndModel.height);
            offsetWidth = (viewWidth - currentWidth) / 2;
            offsetHeight = (viewHeight - currentHeight) / 2;
            if (lpAnimPPTRequestListener != null) {
                lpAnimPPTRequestListener.setCurrentWhiteboard(pageChangeEndModel);
                lpAnimPPTRequestListener.requestPageAllShapes(pageChangeEndModel);
                if (!docId.equals(lastDocId)) {
                    byPassMaxPage = lpAnimPPTRequestListener.isH5PPT(docId);
                }
            }
            if (onPageSelectedListener != null) {
                onPageSelectedListener.onH5PageChangeFinish(pageChangeEndModel);
            }
        }
        if (byPassMaxPage) {
            setH5WebViewConsumeEvent(true);
        }

        lastDocId = docId;
        mPageIndex = pageChangeEndModel.page;

        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.animPPTFinishFeedBack();
        }
    }

    /**
     * On a real change of page size or offsets, each shape is turned back into a model with the
     * old geometry (finished doodles keep isEnd), then the geometry is updated and resetDisplayRec
     * rebuilds the shapes. They keep their place relative to the page.
     */
    @Override
    public void onAnimPageSize(int w, int h, boolean silence) {
        if (w > 0 && h > 0) {
            final int newCurrentHeight = DisplayUtils.dip2px(getContext(), h);
            final int newCurrentWidth = DisplayUtils.dip2px(getContext(), w);
            final int newOffsetWidth = (viewWidth - newCurrentWidth) / 2;
            final int newOffsetHeight = (viewHeight - newCurrentHeight) / 2;
            if ((newCurrentHeight != currentHeight)
                    || (newCurrentWidth != currentWidth)
                    || (newOffsetWidth != offsetWidth)
                    || (newOffsetHeight != offsetHeight)) {
                for (Shape shape : shapeList) {
                    LPShapeModel shapeModel = LPShapeConverter.getModelFromShape(shape, currentWidth, currentHeight, offsetWidth, offsetHeight, 0);
                    if (shape instanceof DoodleShape && ((DoodleShape) shape).isEnd) {
                        shapeModel.isEnd = 1;
                    }
                    if (shapeModelList != null) {
                        shapeModelList.add(shapeModel);
                    }
                }
                currentHeight = newCurrentHeight;
                currentWidth = newCurrentWidth;
                offsetHeight = newOffsetHeight;
                offsetWidth = newOffsetWidth;
                shapeList.clear();
                resetDisplayRec(currentWidth, currentHeight);
            }
        }
    }

    @Override
    public void onAnimMaxPageChanged(int maxPage, boolean hasPrePage, boolean hasNextPage) {
        //暂无处理
    }

    /**
     * Passes the load-start event to the request listener.
     */
    @Override
    public void onAnimPPTLoadStart() {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onAnimPPTLoadStart();
        }
    }

    /**
     * Passes the error code and message to the request listener.
     */
    @Override
    public void onAnimPPPTLoadError(int error_code, String message) {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.animPPTErrorFeedBack(error_code, message);
        }
    }

    /**
     * Tells the page listener that a document's page count changed.
     */
    @Override
    public void onPageCountChange(String docId, int totalPage) {
        if (onPageSelectedListener != null) {
            onPageSelectedListener.onH5PageCountChange(docId, totalPage);
        }
    }

    /**
     * Asks the request listener for all records of the current document.
     */
    @Override
    public void onRecordsAllReq() {
        if (lpAnimPPTRequestListener != null) {
            lpAnimPPTRequestListener.onRecordsAllReq(docId);
        }
    }

    /**
     * Paint.setColor also resets alpha to the colour's own alpha, so the marker's transparency is
     * applied again: an opaque colour gives 255 * 0.3, which truncates to 76.
     */
    public void setShapeColor(int shapeColor) {
        mShapePaint.setColor(shapeColor);
        mCustomShapePaint.setColor(shapeColor);
        if (this.shapeType == LPConstants.ShapeType.MarkerDoodle) {
            mShapePaint.setAlpha((int) (mShapePaint.getAlpha() * 0.3));
        }
    }

    /**
     * 设置形状边框线宽
     *
     * @param strokeWidth 宽度大小
     */
    public void setShapeStrokeWidth(float strokeWidth) {
        mShapePaint.setStrokeWidth(strokeWidth);
    }

    /**
     * 设置形状线型
     *
     * @param strokeWidth 0为虚线，其他为实线线宽
     */
    public void setCustomShapeStrokeWidth(float strokeWidth) {
        if (strokeWidth == 0) {
            mDashType = 1;
            mCustomShapePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            mCustomShapePaint.setStrokeWidth(2);
        } else {
            mDashType = 0;
            mCustomShapePaint.setPathEffect(null);
            mCustomShapePaint.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * PhotoView's edit mode is on for every mode except Normal and PPTTouchMode. PPTTouchMode is
     * stored as Normal with animPPTConsumeEvent set, so swipes also reach PhotoView. Leaving
     * SelectMode clears the frames and reports that nothing is selected.
     */
    @Override
    public void setPPTEditMode(LPConstants.PPTEditMode pptEditMode) {
        getAttacher().setEditModeEnable(!(pptEditMode == LPConstants.PPTEditMode.Normal ||
                pptEditMode == LPConstants.PPTEditMode.PPTTouchMode));
        if (pptEditMode != LPConstants.PPTEditMode.SelectMode) {
            clearBoard();
            if (onShapeSelectedListener != null) {
                onShapeSelectedListener.onShapeSelected(false);
            }
        }
        if (pptEditMode == LPConstants.PPTEditMode.PPTTouchMode) {
            animPPTConsumeEvent = true;
            this.pptEditMode = LPConstants.PPTEditMode.Normal;
        } else {
            animPPTConsumeEvent = false;
            this.pptEditMode = pptEditMode;
        }
    }

    /**
     * A listener is refused in preview, so nothing drawn there is sent.
     */
    public void setShapeSendListener(LPShapeSendListener shapeSendListener) {
        if (isPreviewDoc) {
            return;
        }

        this.lpShapeSendListener = shapeSendListener;
    }

    public void setOnBoardTouchListener(OnBoardTouchListener onBoardTouchListener) {
        this.onBoardTouchListener = onBoardTouchListener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener onPageSelectedListener) {
        this.onPageSelectedListener = onPageSelectedListener;
    }

    public void setOnScaleChangedListener(OnScaleChangedListener listener) {
        super.setOnScaleChangeListener(listener);
    }

    public void setOnBitmapShapeListener(PPTView.OnBitmapShapeListener onBitmapShapeListener) {
        this.onBitmapShapeListener = onBitmapShapeListener;
    }

    /**
     * Commits the local stroke unless it was never started or is already committed. Pending points
     * go out as the final append packet; otherwise an empty end packet is sent. The full shape
     * follows with hasAppend set. Three packets during the move plus two leftover points give
     * index 4 and hasAppend 1; a tap with no move sends only the empty end packet and hasAppend 0.
     */
    public void touchEnd(MotionEvent event) {
        if (mDrawingShape == null || mDrawingShape.getSourcePoint() == null || mDrawingShape.hasAddedToPaintList) {
            return;
        }

        if (isPreviewDoc) {
            mDrawingShape.id = String.valueOf(mPreviewShapeId++);
        }
        shapeList.add(mDrawingShape);
        mDrawingShape.hasAddedToPaintList = true;
        if (pointList.size() > 0) {
            doSendShapeAppend(true);
        } else {
            mDrawingShapeForAppend.index = mDrawingShapeForAppend.index + 1;
            mDrawingShapeForAppend.number = mDrawingShape.number;
            mDrawingShapeForAppend.setPoints(new ArrayList<>());
            if (this.lpShapeSendListener != null) {
                LPWhiteboardViewInfo info = getWhiteboardViewInfo();
                info.isEnd = 1;
                this.lpShapeSendListener.sendShapeAppend(mDrawingShapeForAppend, info, index);
            }
        }
        if (this.lpShapeSendListener != null) {
            LPWhiteboardViewInfo info = getWhiteboardViewInfo();
            info.hasAppend = index > 0 ? 1 : 0;
            info.dashType = 0;
            this.lpShapeSendListener.sendShape(mDrawingShape, info);
        }
        mActivePointerId = INVALID_ID;
        index = 0;
    }

    /**
     * Taken from the page-change model; when true, page indexes are relative and are converted
     * before being compared with maxPage.
     */
    private boolean useRelativePage = false;

    /**
     * Moves within the document through the router when the page has a next page and this is not a
     * preview; otherwise it jumps to the next entry of the document list, if the router allows a
     * page change.
     */
    public void gotoNextPage() {
        if (isAnimPPT) {
            if (hasNextPage && !isPreviewDoc) {
                lpAnimPPTRouterListener.nextPage();
            } else {
                if (this.pageChangeEndModel != null) {
                    LPDocListViewModel.DocModel nextPage = getNextPage(pageChangeEndModel.docId, pageChangeEndModel.page);
                    if (nextPage != null && lpAnimPPTRouterListener.getCanChangePage()) {
                        lpAnimPPTRouterListener.gotoPage(nextPage.docId, nextPage.index);
                    }
                }
            }
        }
    }

    public void gotoPrevPage() {
        if (isAnimPPT) {
            if (hasPrevPage && !isPreviewDoc) {
                lpAnimPPTRouterListener.prevPage();
            } else {
                if (this.pageChangeEndModel != null) {
                    LPDocListViewModel.DocModel prePage = getPrePage(pageChangeEndModel.docId, pageChangeEndModel.page);
                    if (prePage != null && lpAnimPPTRouterListener.getCanChangePage()) {
                        lpAnimPPTRouterListener.gotoPage(prePage.docId, prePage.index);
                    }
                }
            }

        }
    }

    /**
     * Walks the document list, skipping each other document in one jump of its totalPage entries
     * (at least 1) and checking the target document's entries one by one. For [A0, A1, A2, B0]
     * with A spanning 3, (A, 1) returns A2 and (B, 0) returns null because B0 is last.
     */
    private LPDocListViewModel.DocModel getNextPage(String docId, int index) {
        List<LPDocListViewModel.DocModel> list = new ArrayList<>(lpAnimPPTRequestListener.getDocListVM().getDocList());
        for (int i = 0; i < list.size(); ) {
            LPDocListViewModel.DocModel itemModel = list.get(i);
            if (docId.equals(itemModel.docId)) {
                if (itemModel.index == index) {
                    if (i < list.size() - 1) {
                        return list.get(i + 1);
                    } else {
                        return null;
                    }
                } else {
                    i++;
                    continue;
                }
            }
            i += Math.max(1, itemModel.totalPage);
        }
        return null;
    }

    /**
     * Mirror of getNextPage, walking from the end of the list: for [A0, B0, B1] with B spanning 2,
     * (B, 1) returns B0 and (A, 0) returns null because A0 is first.
     */
    private LPDocListViewModel.DocModel getPrePage(String docId, int index) {
        List<LPDocListViewModel.DocModel> list = new ArrayList<>(lpAnimPPTRequestListener.getDocListVM().getDocList());
        for (int i = list.size() - 1; i >= 0; ) {
            LPDocListViewModel.DocModel itemModel = list.get(i);
            if (docId.equals(itemModel.docId)) {
                if (itemModel.index == index) {
                    if (i > 0) {
                        return list.get(i - 1);
                    } else {
                        return null;
                    }
                } else {
                    i--;
                    continue;
                }
            }
            i -= Math.max(1, itemModel.totalPage);
        }
        return null;
    }

    /**
     * Stores the H5 play mode; Practice lets events reach PhotoView while touch is disabled.
     */
    public void setH5PlayMode(LPConstants.H5PlayMode mH5PlayMode) {
        this.mH5PlayMode = mH5PlayMode;
    }

    public void setH5WebViewConsumeEvent(boolean h5WebViewConsumeEvent) {
        this.h5WebViewConsumeEvent = h5WebViewConsumeEvent;
    }

    /**
     * Turns preview on or off; set it before setShapeSendListener, which refuses a listener only
     * when preview is already on.
     */
    public void setPreviewDoc(boolean previewDoc) {
        isPreviewDoc = previewDoc;
    }

    /**
     * Cancels the Glide load, empties all shape stores, drops every listener, recycles the
     * placeholder and stops the cursor timer; after this, onDraw skips the placeholder because it
     * is null.
     */
    @Override
    public void destroy() {
        if (target != null) {
            Glide.with(getContext().getApplicationContext()).clear(target);
        }
        this.target = null;
        this.shapeList.clear();
        this.shapeModelList.clear();
        ownerOfShapeList.clear();
        appendingShapeMap.clear();
        appendedShapeMap.clear();
        this.lpAnimPPTRouterListener = null;
        this.lpAnimPPTRequestListener = null;
        this.lpShapeSendListener = null;
        this.onBoardTouchListener = null;
        this.onPageSelectedListener = null;
        this.onDoubleTapListener = null;
        this.onViewTapListener = null;
        this.onWindowSizeListener = null;
        this.onShapeSelectedListener = null;
        if (loadingImage != null) {
            loadingImage.recycle();
            loadingImage = null;
            System.gc();
        }
        backupPicHostIndex = -1;
        LPRxUtils.dispose(disposableOfShapeCursorTimer);
    }

    /**
     * Ends text editing and always clears the selection, but redraws only when an edit box or edit
     * point was actually present.
     */
    public void invalidateTextBoundary() {
        if (!boundaryShapeList.isEmpty()) {
            boundaryShapeList.clear();
        }
        if (!selectedShapes.isEmpty()) {
            selectedShapes.clear();
        }
        mSelectRectBoundaryShape = null;
        if (mTextEditBoundary == null && mTextEditSourcePoint == null) {
            return;
        }
        mTextEditBoundary = null;
        mTextEditSourcePoint = null;
        textShape = null;
        invalidate();
    }

    public void setPaintTextSize(int paintTextSize) {
        mPaintTextSize = paintTextSize;
    }

    /**
     * @param docId 图片docId
     * @param mode  图片移动模式 0前移1后移2置顶3置底
     */
    public void switchBitmapLayer(String docId, int mode) {
        if (TextUtils.isEmpty(docId)) {
            return;
        }

        int selectedIndex = 0;
        int maxLayerIndex = 0;
        Shape selectedBitmap = null;
        switch (mode) {
            case 0:
                boolean mIsSelected = false;
                int upIndex = 0;
                for (Shape shape : shapeList) {
                    if (shape instanceof BitmapShape) {
                        if (!shape.id.equals(docId)) {
                            if (mIsSelected) {
                                upIndex = shapeList.indexOf(shape);
                                break;
                            }
                            continue;
                        }
                        mIsSelected = true;
                        selectedIndex = shapeList.indexOf(shape);
                    }
                }
                if (upIndex > 0 && upIndex != selectedIndex) {
                    Collections.swap(shapeList, upIndex, selectedIndex);
                }
                break;
            case 1:
                for (Shape shape : shapeList) {
                    if (shape instanceof BitmapShape) {
                        if (shape.id.equals(docId)) {
                            selectedBitmap = shape;
                            selectedIndex = shapeList.indexOf(shape);
                            break;
                        }
                        maxLayerIndex = shapeList.indexOf(shape);
                    }
                }
                if (selectedBitmap != null && maxLayerIndex > 0 && maxLayerIndex != selectedIndex) {
                    Collections.swap(shapeList, maxLayerIndex, selectedIndex);
                }
                break;
            case 2:
                Shape targetBitmap = null;
                for (Shape shape : shapeList) {
                    if (shape instanceof BitmapShape) {
                        if (shape.id.equals(docId)) {
                            targetBitmap = shape;
                            break;
                        }
                    } else {
                        continue;
                    }
                }
                if (targetBitmap != null) {
                    shapeList.remove(targetBitmap);
                    shapeList.add(targetBitmap);
                }
                break;
            case 3:
                maxLayerIndex = -1;
                for (Shape shape : shapeList) {
                    if (shape instanceof BitmapShape) {
                        if (maxLayerIndex == -1) {
                            maxLayerIndex = shapeList.indexOf(shape);
                        }
                        if (shape.id.equals(docId)) {
                            selectedBitmap = shape;
                            selectedIndex = shapeList.indexOf(shape);
                            break;
                        }
                    }
                }
                // 设置图片为背景的时候，只需要将图片叠在所有图片素材中的最底层即可
                if (selectedBitmap != null && selectedIndex != maxLayerIndex) {
                    shapeList.remove(selectedBitmap);
                    if (maxLayerIndex > 0) {
                        shapeList.add(maxLayerIndex - 1, selectedBitmap);
                    } else {
                        shapeList.add(0, selectedBitmap);
                    }
                }
                break;
            default:
                return;
        }
        invalidate();
    }

    /**
     * Refuses a scale that would make either side smaller than 24 px after dip2px. A 100-wide
     * bitmap at 0.1 gives 10, which is 30 px at density 3 and allowed, but 20 px at density 2 and
     * refused. After scaling, the frame is rebuilt around the bitmap.
     */
    public void scaleBitmapShape(String docId, float scaleParam) {
        if (TextUtils.isEmpty(docId)) {
            return;
        }
        for (Shape shape : shapeList) {
            if (shape instanceof BitmapShape && docId.equals(shape.id)) {
                BitmapShape bitmapShape = (BitmapShape) shape;
                float width = bitmapShape.getWidth() * scaleParam;
                float height = bitmapShape.getHeight() * scaleParam;
                if (DisplayUtils.dip2px(getContext(), width) < 24 || DisplayUtils.dip2px(getContext(), height) < 24) {
                    return;
                }
                bitmapShape.scale(scaleParam);
                drawBoundaryRect(shape);
                break;
            }
        }
        invalidate();
    }

    /**
     * Sends the bitmap at the page's left edge with no vertical offset.
     */
    public void sendBitmapShape(LPUploadDocModel uploadDocModel) {
        sendBitmapShape(uploadDocModel, 0);
    }


    /**
     * Places the bitmap at x = 0 and y = offset in image coordinates and sends it; it is not added
     * to shapeList here.
     */
    public void sendBitmapShape(LPUploadDocModel uploadDocModel, int offset) {
        if (uploadDocModel == null || TextUtils.isEmpty(uploadDocModel.url)) {
            return;
        }
        Shape bitmapShape = ShapeUtils.createShape(LPConstants.ShapeType.Bitmap, mShapePaint, 0);
        bitmapShape.setSourcePoint(new PointF(0, offset));
        BitmapShape shape = ((BitmapShape) bitmapShape);
        shape.setWidth(uploadDocModel.width);
        shape.setHeight(uploadDocModel.height);
        shape.setUrl(uploadDocModel.url);
        if (this.lpShapeSendListener != null) {
            LPWhiteboardViewInfo info = getWhiteboardViewInfo();
            info.dashType = 0;
            this.lpShapeSendListener.sendShape(bitmapShape, info);
        }
    }

    /**
     * Passes the H5 record to the router only in animated mode.
     */
    public void onH5RecordChange(LPJsonModel jsonModel) {
        if (isAnimPPT) {
            lpAnimPPTRouterListener.onH5DataChange(jsonModel);
        }
    }

    /**
     * Swipe feedback for animated pages: the direction and a pull distance during the move, then a
     * single end call.
     */
    public interface OnBoardTouchListener {
        void onBoardTouch(boolean isRight, int moveX);

        void onTouchEnd();
    }

    /**
     * Outgoing channel for local edits: whole shapes, erasures, updates, laser positions, and
     * stroke fragments numbered by index.
     */
    public interface LPShapeSendListener {

        void sendShape(Shape shape, LPWhiteboardViewInfo info);

        void eraseShape(Shape shape, String docId, int page);

        void shapeUpdate(List<Shape> shape, LPWhiteboardViewInfo info);

        void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo info);

        /**
         * @param shape 具有 index 和 number 的涂鸦
         * @param info  白板信息
         * @param index 涂鸦索引
         */
        void sendShapeAppend(Shape shape, LPWhiteboardViewInfo info, int index);
    }

    /**
     * Stored for frames created later and also applied to the frames that already exist.
     */
    @Override
    public void setShowPaintOwnerEnable(boolean enable) {
        this.isShowPaintOwnerEnable = enable;
        if (mSelectRectBoundaryShape != null) {
            mSelectRectBoundaryShape.setShowPaintOwnerEnable(enable);
        }
        if (multiSelectedBoundaryShape != null) {
            multiSelectedBoundaryShape.setShowPaintOwnerEnable(enable);
        }
    }

    @Override
    public void setOnShapeSelectedListener(OnShapeSelectedListener onShapeSelectedListener) {
        this.onShapeSelectedListener = onShapeSelectedListener;
    }

    /**
     * Every 500 ms on the main thread, marks as ended any doodle in shapeList that is still open
     * and whose timestamp is at least 2000 ms old, then redraws. A stroke whose end packet never
     * arrives loses its cursor within about 2.5 s. The previous subscription is disposed first so
     * repeated calls leave one timer.
     */
    public void startShapeCursorTimer() {
        if (!LPConstants.ENABLE_SHOW_SHAPE_APPEND_CURSOR) {
            return;
        }
        LPRxUtils.dispose(disposableOfShapeCursorTimer);
        disposableOfShapeCursorTimer = Observable.interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    List<Shape> drawingList = new ArrayList<>(shapeList);
                    long currentTimeMillis = System.currentTimeMillis();
                    boolean invalidate = false;
                    for (Shape shape : drawingList) {
                        if (shape instanceof DoodleShape) {
                            DoodleShape doodleShape = (DoodleShape) shape;
                            if (!doodleShape.isEnd && currentTimeMillis - doodleShape.timestamp >= 2000) {
                                invalidate = true;
                                doodleShape.isEnd = true;
                            }
                        }
                    }
                    if (invalidate) {
                        invalidate();
                    }
                });
    }

    /**
     * Gson-mapped holder for a document page's "url" and "url_prefix" fields.
     */
    public static class DocPageInfo {
        @SerializedName("url")
        public String url;
        @SerializedName("url_prefix")
        public String urlPrefix;
    }
}
