package com.baijiayun.livecore.ppt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.PageTitleView;
import com.baijiayun.livecore.PPTPageController;
import com.baijiayun.livecore.PPTViewType;
import com.baijiayun.livecore.R;
import com.baijiayun.livecore.alilog.AliYunLogHelper;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPAdminAuthModel;
import com.baijiayun.livecore.models.LPDocumentModel;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPWhiteboardViewInfo;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.models.roomresponse.LPRemarkInfoModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPageChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeDelModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeMultipleModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomShapeSingleModel;
import com.baijiayun.livecore.ppt.listener.OnPPTStateListener;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.util.LPShapeConverter;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTReceivePresenter;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTRequestListener;
import com.baijiayun.livecore.ppt.whiteboard.shape.DoodleShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.LaserShape;
import com.baijiayun.livecore.ppt.whiteboard.shape.Shape;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.livecore.viewmodels.DocListVM;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.LPShapeViewModel;
import com.baijiayun.livecore.viewmodels.impl.PPTVM;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.ValueCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the page-control callback for PPTVM, the request listener for the animated controller,
 * and the shape-send, page-selection, window-size and scroll listener for the whiteboards. The
 * view therefore sits between the controllers and the room on both the outgoing and the incoming
 * path.
 */
public class PPTView extends RelativeLayout implements
        PPTVM.LPPPTFragmentInterface,
        LPAnimPPTRequestListener, WhiteboardView.LPShapeSendListener,
        Whiteboard.OnPageSelectedListener,
        WhiteboardView.OnWindowSizeListener,
        Whiteboard.onPageScrolledListener {

    /**
     * Only a preference. getTargetPPTViewType still returns ANIM whenever an H5 document is
     * present, and setAnimPPTEnable refuses to change the value in that case.
     */
    private boolean isAnimPPTEnable = true;
    // 现在使用的PPT视图类型：静态/动态
    private PPTViewType pptViewType;
    // 是否允许触摸操作画笔
    public boolean isTouchable = true;
    // 是否可翻页(禁用翻页，即无滚动效果，PPT界面处于冻结状态)
    public boolean isFlingable = true;
    // 是否显示翻页箭头
    public boolean isArrowShow = true;
    // 默认使用双击放大及缩小
    public boolean isDoubleTapScaleEnable = true;
    /**
     * Decides whether the next onPageSelected sends changePage to the room. onPageSelected sets it
     * back to true afterwards, so a false value suppresses exactly one outgoing request. For
     * example, updatePage(5, false, false) from a remote change selects page 5 without echoing it
     * back.
     */
    public boolean isNeedRequest = true;
    /**
     * Preview mode. In this mode the receive presenter is not started, ShapeVM gets no dispatcher,
     * touch drawing is forced off, page requests are not sent, and updatePage and updatePCPage
     * return early.
     */
    private boolean isPreviewDoc;
    /*** 开发者需要从外部传入LiveRoom. 用于请求PPT数据  ***/
    private LiveRoomImpl liveRoom;
    /*** 静态PPT展示的View ***/
    private PPTPageController staticPPT;
    /*** 动态PPT展示的View ***/
    private AnimPPTController animPPT;
    /*** 点击监听 ***/
    private OnDoubleTapListener onDoubleTapListener;
    private OnViewTapListener onViewTapListener;
    /**
     * Receives the animated controller's load start, load error and load finish events through the
     * three feedback callbacks below.
     */
    private OnPPTErrorListener onPPTErrorListener;

    // 允许到达的最大页码
    private int maxIndex = Integer.MAX_VALUE;
    // 现在所处页码
    private int currentPageIndex = 0;
    // 页码指示view
    public PageTitleView mPageTv;
    /**
     * Created by liveRoom in attachLiveRoom and stopped in destroy. Whiteboard add/delete, page
     * changes and the student page-switch lock all go through it.
     */
    private PPTVM pptvm;
    private ShapeVM shapeVM;


    /**
     * 显示在 PPT 界面上的该房间匹配到的 PPT，可能有静态和动态两种
     */
    public List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    /**
     * Built fresh in each attachLiveRoom call and handed to the animated controller in attachPPT.
     * When docId is set, attachPPT's ANIM branch calls into it, so attachLiveRoom has to come
     * first.
     */
    private LPAnimPPTReceivePresenter animPPTReceivePresenter;
    /**
     * Created in init() so that setShowPaintOwnerEnable works before a room exists. It is
     * registered with ShapeVM unless in preview mode, and detached and destroyed in destroy.
     */
    private ShapeDispatcher shapeDispatcher;
    /**
     * Holds every subscription from startSubscription. destroy clears it, which disposes the
     * subscriptions but leaves the container usable.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * At most one remark request is kept alive; requestRemarkInfo disposes the previous one before
     * starting another.
     */
    private Disposable refreshRemark;
    /*** PC 端使用的参数 ***/
    public String docId = "";

    // docId -> 备注列表
    private Map<String, List<LPRemarkInfoModel.LPRemarkModel>> remarkList = new HashMap<>();

    // pc 端使用：静态PPT是否可以缩放
    private boolean mZoomEnable = true;
    //当前状态，画笔、橡皮擦和未选中
    private LPConstants.PPTEditMode pptEditMode = LPConstants.PPTEditMode.Normal;
    /**
     * Null means no custom shape. Like pptEditMode, it is pushed into a newly attached controller
     * by attachPPT.
     */
    private LPConstants.ShapeType pptShapeType = null;
    //备注功能
    private TextView mRemarksView;
    private LinearLayout.LayoutParams mRemarksParams;
    private boolean mRemarksEnable = false;
    private OnPPTStateListener mPPTStateListener;
    private boolean isShowPaintOwnerEnable = false;
    /**
     * Read from the lp_ppt_bg colour resource in init(). setPPTBackgroundColor only replaces this
     * stored value; getPPTBgColor returns it.
     */
    private int pptBackgroundColor = 0;
    private Whiteboard.OnShapeSelectedListener onShapeSelectedListener;
    private WebViewOpenFileChooseListener openFileChooseListener;
    private LinearLayout.LayoutParams lp;
    /**
     * Vertical strip, remarks above the page label, pinned to the bottom centre 7dp above the
     * edge. attachPPT adds it after the controller view, so it draws on top.
     */
    private LinearLayout mllInfoView;
    private LayoutParams mLLInfoParams;

    /**
     * Makes initDocList restore the starting page only once. Later lists keep whatever
     * currentPageIndex the user has reached.
     */
    public boolean hasRecoverInitPageFromDocAllRes = false;

    /**
     * Last value given to setAnimPPTAuth. onPageScrolled uses it to re-arm isNeedRequest after a
     * user scroll.
     */
    private boolean pptAuth;
    /**
     * Buffers an H5 play mode set before any controller exists. attachPPT's ANIM branch applies it
     * once and then resets it to None.
     */
    private LPConstants.H5PlayMode h5PlayModeWaitSync = LPConstants.H5PlayMode.None;

    private PPTStatusListener pptStatusListener;

    /**
     * Every constructor ends in init(), so the dispatcher and the info strip exist before any
     * setter runs.
     */
    public PPTView(@NonNull Context context) {
        this(context, null);
    }

    public PPTView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PPTView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21, hence the TargetApi
     * marker.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PPTView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Sets up only what needs no room: the background colour, the shape dispatcher and the info
     * strip. No controller is created until a document list arrives.
     */
    private void init() {
        pptBackgroundColor = ContextCompat.getColor(getContext(), R.color.lp_ppt_bg);
        shapeDispatcher = new ShapeDispatcher();
        shapeDispatcher.setShowPaintOwnerEnable(isShowPaintOwnerEnable);
        pptViewType = PPTViewType.NOT_INIT;
        initPageView();
    }


    /**
     * Needs pptvm and liveRoom to be non-null, which is why attachLiveRoom calls it only after
     * pptvm.start(). Every subscription except the two whiteboard-result ones observes on the main
     * thread before it touches views.
     */
    private void startSubscription() {
        compositeDisposable.add(pptvm.getStudentSwitchPPTStateSubscribe()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    // When the student page-switch lock turns on, this jumps to the allowed
                    // maximum page and passes isStudentSwitch=true so updatePage's own lock check
                    // lets it through. Nothing happens while maxIndex is still the sentinel.
                    if (value) {
                        if (maxIndex == Integer.MAX_VALUE) return;
                        updatePage(maxIndex, true, true);
                    }
                }));
        // H5 record adds, full record sets and snapshot updates share one handler.
        // checkRecordValid keeps only those for the current docId, and only while an animated
        // controller exists.
        compositeDisposable.add(pptvm.getObservableOfH5RecordAdd()
                .mergeWith(pptvm.getObservableOfH5RecordAll())
                .mergeWith(pptvm.getObservableOfSnapShotUpdate())
                .filter(value -> checkRecordValid(value))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    if (animPPT != null)
                        animPPT.onRecordChange(value);
                }));
        compositeDisposable.add(liveRoom.getObservableOfAdminAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    // documentControl decides whether the animated controller keeps page changes
                    // in sync. When that control is revoked, the view snaps back to maxIndex, and
                    // in ANIM it re-selects that page with a request.
                    if (animPPT != null)
                        animPPT.setPageChangeSync(value.documentControl);
                    if (!value.documentControl) {
                        if (maxIndex == Integer.MAX_VALUE) return;
                        setCurrentPageIndex(maxIndex);
                        if (pptViewType == PPTViewType.ANIM) {
                            animPPT.selectPage(true, maxIndex);
                        }
                    }
                }));
        // With no speak-queue view model, this returns before registering the drawing-auth,
        // painter-auth and whiteboard add/delete subscriptions below.
        if (liveRoom.getSpeakQueueVM() == null) return;
        compositeDisposable.add(liveRoom.getSpeakQueueVM()
                .getPublishSubjectOfStudentDrawingAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(value -> !isPreviewDoc)
                .subscribe(value -> {
                    // When drawing rights are withdrawn, the controller's edit mode is reset to
                    // Normal and any active touch or selection is ended before touch editing is
                    // turned off. A false value then reaches changeTouchAble, which disables
                    // drawing.
                    if (!value) {
                        if (pptViewType == PPTViewType.ANIM) {
                            animPPT.setPPTEditMode(LPConstants.PPTEditMode.Normal);
                            animPPT.endTouch();
                        } else if (pptViewType == PPTViewType.STATIC) {
                            staticPPT.setEditMode(LPConstants.PPTEditMode.Normal);
                            staticPPT.clearSelection();
                        }
                    }
                    changeTouchAble(value);
                }));
        compositeDisposable.add(liveRoom.getObservableOfAdminAuth()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(value -> !isPreviewDoc)
                .subscribe(value -> {
                    // Losing painter rights only ever disables the canvas here; regaining them
                    // does not re-enable it automatically.
                    if (!value.painter) {
                        setPPTCanvasMode(false);
                    }
                }));

        // Result of adding a whiteboard page. -1 is reported as failure with a resource message;
        // any other value is reported as success with that number as text. Operate code 1 means
        // add and 2 means delete, matching addPPTWhiteboardPage and deletePPTWhiteboardPage.
        compositeDisposable.add(liveRoom.getDocListVM().getKVOSubjectPPTWhiteboardAdd().newObservableOfParameterChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (mPPTStateListener == null) return;
                        if (integer == -1) {
                            sendPPTStateMessage(1, false, getResources().getString(R.string.string_code_ppt_whiteboard_error_add));
                        } else {
                            sendPPTStateMessage(1, true, String.valueOf(integer));
                        }
                    }
                }));

        compositeDisposable.add(liveRoom.getDocListVM().getKVOSubjectPPTWhiteboardDelete().newObservableOfParameterChanged()
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        if (mPPTStateListener == null) return;
                        if (integer == -1) {
                            sendPPTStateMessage(2, false, getResources().getString(R.string.string_code_ppt_whiteboard_error_delete));
                        } else {
                            sendPPTStateMessage(2, true, String.valueOf(integer));
                        }
                    }
                }));
    }


    /**
     * With no animated controller, every record is rejected. Otherwise the record's doc_id has to
     * equal docId exactly, so in whole-room mode, where docId is "", only records whose doc_id is
     * also empty pass.
     */
    private boolean checkRecordValid(LPJsonModel model) {
        if (animPPT == null) return false;
        return model.data.has("doc_id") && TextUtils.equals(model.data.get("doc_id").getAsString(), docId);
    }

    /**
     * Builds the info strip once per view. The page label is a fixed 48x22dp box and the remarks
     * box is a fixed 66dp tall with 4dp side margins and 5dp below, so long remarks scroll inside
     * it instead of growing.
     */
    @SuppressLint("ResourceType")
    private void initPageView() {
        mllInfoView = new LinearLayout(getContext());
        mllInfoView.setOrientation(LinearLayout.VERTICAL);
        mllInfoView.setGravity(Gravity.CENTER_HORIZONTAL);
        mLLInfoParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLLInfoParams.addRule(CENTER_HORIZONTAL);
        mLLInfoParams.addRule(ALIGN_PARENT_BOTTOM);
        mLLInfoParams.bottomMargin = DisplayUtils.dip2px(getContext(), 7);
        mPageTv = new PageTitleView(getContext());
        lp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(getContext(), 48), DisplayUtils.dip2px(getContext(), 22));
        mPageTv.setLayoutParams(lp);
        int padding = DisplayUtils.dip2px(getContext(), 6);

        mRemarksView = new TextView(getContext());
        mRemarksView.setTextColor(0xffffffff);
        mRemarksView.setTextSize(12);
        mRemarksView.setPadding(padding, 0, padding, 0);
        mRemarksView.setBackground(getResources().getDrawable(R.drawable.shape_rinfo_bg));
        // Makes overflowing remark text scrollable; setRemarkInfo scrolls back to the top whenever
        // the text changes.
        mRemarksView.setMovementMethod(new ScrollingMovementMethod());
        mRemarksParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(getContext(), 66));
        mRemarksParams.bottomMargin = DisplayUtils.dip2px(getContext(), 5);
        mRemarksParams.leftMargin = DisplayUtils.dip2px(getContext(), 4);
        mRemarksParams.rightMargin = DisplayUtils.dip2px(getContext(), 4);
        mRemarksView.setLayoutParams(mRemarksParams);
        mllInfoView.addView(mRemarksView);
        mllInfoView.addView(mPageTv);
    }

    /**
     * The checks run in order. H5 content forces ANIM. Then a missing room or an API level below
     * 21 forces STATIC. Otherwise ANIM is chosen only if the preference is on and some page has a
     * pptUrl. For example, with the preference off, a pptUrl doc and no H5 doc, the result is
     * STATIC.
     */
    private PPTViewType getTargetPPTViewType() {
        // 房间包含H5PPT时使用动效视图；没有LiveRoom或系统版本低于 LOLLIPOP 时使用静态PPT
        if (didRoomContainsH5PPT()) {
            return PPTViewType.ANIM;
        }

        if (liveRoom == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return PPTViewType.STATIC;
        }

        // 开启使用动效 PPT 且房间存在动效 PPT 才使用动效 PPT
        return isAnimPPTEnable && didRoomContainsAnimPPT() ? PPTViewType.ANIM : PPTViewType.STATIC;
    }


    /**
     * Creates the controller for the current pptViewType if it does not exist, pushes every cached
     * setting into it, puts the info strip on top and tells the status listener. With NOT_INIT,
     * only the strip is added.
     */
    private void attachPPT() {
        if (pptViewType == PPTViewType.STATIC) {
            if (staticPPT == null) {
                staticPPT = new PPTPageController(this);
            }
            // initViews has to run before getView() is added as a MATCH_PARENT child, and
            // setDocList follows so the controller has pages before setPageIndex.
            staticPPT.initViews();
            staticPPT.setSlideEnabled(isPreviewDoc);
            addView(staticPPT.getView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            staticPPT.setDocList(docList);
            staticPPT.setPageIndex(currentPageIndex);
            staticPPT.setEditMode(pptEditMode);
            staticPPT.setShapeType(pptShapeType);
            staticPPT.setPageLimit(maxIndex);
            staticPPT.setViewTapListener(onViewTapListener);
            staticPPT.setTouchEnable(isFlingEnable());
            staticPPT.setPhotoEnabled(isDoubleTapScaleEnable);
            staticPPT.setDoubleTapListener(onDoubleTapListener);
            staticPPT.setEnableDraw(mZoomEnable);
            if (liveRoom != null) {
                staticPPT.setDocUrls(liveRoom.getDefaultPicHost(), liveRoom.getBackupPicHosts());
            }
            // At index 0, onPageSelected is invoked here directly, so the first page's change
            // request, page label, remark and fake page_change message are produced at attach
            // time.
            if (currentPageIndex == 0) {
                onPageSelected(0, "");
            }
            staticPPT.setShapeSelectedListener(onShapeSelectedListener);
        } else if (pptViewType == PPTViewType.ANIM) {
            if (animPPT == null) {
                animPPT = new AnimPPTController(this);
            }
            // The presenter is given docId only in single-document mode; in whole-room mode it
            // keeps whatever it had.
            if (!TextUtils.isEmpty(docId))
                animPPTReceivePresenter.setDocId(docId);
            animPPT.setAnimPPTReceivePresenter(animPPTReceivePresenter);
            animPPT.setPreview(isPreviewDoc);
            animPPT.initWithRoom(liveRoom);
            animPPT.setPPTEditMode(pptEditMode);
            animPPT.setCustomShapeType(pptShapeType);
            animPPT.setH5PPT(didRoomContainsH5PPT());
            animPPT.setDocList(docList);
            animPPT.setCurrentPage(currentPageIndex);
            animPPT.setMaxPage(maxIndex);
            animPPT.setFlipEnabled(isFlingEnable());
            animPPT.setOnViewTapListener(onViewTapListener);
            animPPT.setOnDoubleTapListener(onDoubleTapListener);
            animPPT.setArrowsVisible(isArrowShow);
            animPPT.setOnShapeSelectedListener(onShapeSelectedListener);
            animPPT.setWebViewOpenFileChooseListener(openFileChooseListener);
            // 应用视图创建前设置的 H5 播放模式
            if (h5PlayModeWaitSync != LPConstants.H5PlayMode.None) {
                animPPT.setH5PlayMode(h5PlayModeWaitSync);
                h5PlayModeWaitSync = LPConstants.H5PlayMode.None;
            }
        }
        // Added after the controller view, so the remark and page label draw above the slides.
        // destroyChildViews removes it together with the controller.
        addView(mllInfoView, mLLInfoParams);

        if (pptStatusListener != null) {
            pptStatusListener.onPPTViewAttached();
        }
    }

    /**
     * Keeps only the entries whose docId matches, in their original order. For example, a list of
     * docIds [0, 0, A, A, B] filtered by A leaves two pages. The existing list object is cleared
     * and refilled rather than replaced.
     */
    private void updatePPTView(String docId, List<LPDocListViewModel.DocModel> docModelList) {

        this.docId = docId;
        if (docList == null) {
            docList = new ArrayList<>();
        } else {
            docList.clear();
        }
        for (LPDocListViewModel.DocModel docModel : docModelList) {
            if (docId.equals(docModel.docId)) {
                docList.add(docModel);
            }
        }

        updatePPTView();
    }

    /**
     * The first call adopts the target type. Later calls rebuild the controller only when the
     * target type has changed; with the same type, they just push the new list, plus the current
     * page for the static controller. With no children yet, attachPPT does the whole setup.
     */
    private void updatePPTView() {
        PPTViewType targetViewType = getTargetPPTViewType();
        if (pptViewType == PPTViewType.NOT_INIT) {
            pptViewType = targetViewType;
        }

        if (getChildCount() > 0) {
            if (pptViewType != targetViewType) {
                pptViewType = targetViewType;
                destroyChildViews();
                attachPPT();
            } else if (pptViewType == PPTViewType.STATIC) {
                staticPPT.currentIndex = currentPageIndex;
                staticPPT.setDocList(docList);
            } else {
                animPPT.setDocList(docList);
            }
        } else {
            // 没有子 view，在 attachPPT 内做了对应的初始设置，不需要处理多余的操作
            attachPPT();
        }
    }

    /**
     * Counts whiteboard entries (docId "0") at the front of docList and stops at the first
     * document page. For example, [0, 0, A, A, A] gives 2, while [A, 0] gives 0 because the board
     * there is not leading.
     */
    private int getBoardNumber() {
        int boardNumber = 0;

        for (int i = 0; i < docList.size(); ++i) {
            if ("0".equals(docList.get(i).docId)) {
                boardNumber++;
            } else {
                break;
            }
        }

        return boardNumber;
    }

    /**
     * Errors are swallowed and null results are filtered out, so a failed fetch leaves the remark
     * hidden and the cache without this docId. A later page change for the same doc then tries
     * again. A success fills the cache and re-runs updateRemarkInfo for the same index.
     */
    private void requestRemarkInfo(final int index, final String docId) {
        LPRxUtils.dispose(refreshRemark);
        refreshRemark = liveRoom.getDocListVM().requestRemark(docId, String.valueOf(liveRoom.getRoomId()))
                .observeOn(AndroidSchedulers.mainThread())
                .filter(lpRemarkInfoModel -> lpRemarkInfoModel != null)
                .subscribe(lpRemarkInfoModel -> {
                    remarkList.put(docId, lpRemarkInfoModel.remark);
                    updateRemarkInfo(index);
                }, throwable -> {
                });
    }

    /**
     * Looks up the page within its document through the entry's index and docId. A cache miss
     * starts a fetch and hides the box for now. A hit picks the first remark whose page string
     * equals that index, and carriage returns become newlines. For example, global index 3 mapping
     * to doc A, page 1 matches a remark with page "1".
     */
    private void updateRemarkInfo(int index) {
        if (!mRemarksEnable) {
            return;
        }
        String remarkInfo = "";
        int page = docList.get(index).index;
        String docId = docList.get(index).docId;
        if (page >= 0) {
            if (!remarkList.containsKey(docId)) {
                requestRemarkInfo(index, docId);
            } else {
                List<LPRemarkInfoModel.LPRemarkModel> remarks = remarkList.get(docId);
                if (remarks != null) {
                    for (int i = 0; i < remarks.size(); i++) {
                        if (remarks.get(i).page.equals(String.valueOf(page))) {
                            remarkInfo = remarks.get(i).remark;
                            break;
                        }
                    }
                    if (!TextUtils.isEmpty(remarkInfo)) {
                        remarkInfo = remarkInfo.replace("\r", "\n");
                    }
                }
            }
        }
        setRemarkInfo(remarkInfo);
    }

    /**
     * The box is shown only when remarks are enabled and the text is non-empty; an empty string
     * always hides it.
     */
    private void setRemarkInfo(String remarkInfo) {
        if (!TextUtils.isEmpty(remarkInfo)
                && mRemarksEnable) {
            mRemarksView.setText(remarkInfo);
            mRemarksView.scrollTo(0, 0);
            mRemarksView.setVisibility(VISIBLE);
        } else {
            mRemarksView.setVisibility(GONE);
        }
    }

    /**
     * Builds a page_change message marked is_fake and pushes it through the room's JS command
     * notifier, carrying the doc id, the page within the doc and the animation step.
     */
    private void notifyDocAllRes(String docId, int page, int step) {
        JsonObject messageJson = new JsonObject();
        messageJson.addProperty("message_type", "page_change");
        messageJson.addProperty("page", page);
        messageJson.addProperty("step", step);
        messageJson.addProperty("doc_id", docId);
        messageJson.addProperty("is_fake", true);
        liveRoom.getJSCommandNotifier().onNext(messageJson.toString());
    }

    /**
     * The lock is true only when the page view model reports that students may not switch pages
     * and the current user is neither teacher nor assistant. ANIM passes it to setPPTCanState and
     * STATIC to setScrollLocked. It runs on every intercepted touch, so the lock matches the state
     * at touch time.
     */
    private void loadPPTCanEnable() {
        boolean canChange = this.pptvm != null && this.pptvm.getForbidStudentSwitchPPTState()
                && this.liveRoom != null && !this.liveRoom.isTeacherOrAssistant();
        if (pptViewType == PPTViewType.ANIM) {
            if (animPPT != null)
                animPPT.setPPTCanState(canChange);
        } else if (pptViewType == PPTViewType.STATIC) {
            if (staticPPT != null)
                staticPPT.setScrollLocked(canChange);
        }
    }

    /**
     * Drops the message when there is no listener or the text is empty. The success value and the
     * error text share the same message argument.
     */
    private void sendPPTStateMessage(int operate, boolean isSuccess, String message) {
        if (mPPTStateListener == null || TextUtils.isEmpty(message)) return;
        if (isSuccess) {
            mPPTStateListener.onSuccess(operate, message);
        } else {
            mPPTStateListener.onError(operate, message);
        }
    }

    /**
     * Both controllers are released and nulled, so the next attachPPT builds fresh ones.
     * removeAllViews also removes the info strip, which attachPPT adds back.
     */
    private void destroyChildViews() {
        if (animPPT != null) {
            animPPT.destroy();
            animPPT = null;
        }
        if (staticPPT != null) {
            staticPPT.release();
            staticPPT = null;
        }
        removeAllViews();
    }

    //region public methods

    public boolean setAnimPPTEnable(boolean enable) {
        // When an H5 document is present, this returns false at once and the preference stays
        // unchanged. Otherwise it returns true only if the view type actually changed and a new
        // controller was attached. With no room yet, the new type is recorded but nothing is
        // attached, and it returns false.
        if (didRoomContainsH5PPT()) {
            return false;
        }
        isAnimPPTEnable = enable;
        PPTViewType targetViewType = getTargetPPTViewType();
        if (pptViewType != targetViewType) {
            if (getChildCount() > 0) {
                destroyChildViews();
            }
            pptViewType = targetViewType;

            // 信息未填充完成，不刷新PPT
            if (liveRoom != null) {
                attachPPT();
                return true;
            }
        }

        return false;
    }

    /**
     * 教室内是否包含动态 PPT
     * 通过 LiveRoom 中的文档列表文件信息
     */
    public boolean didRoomContainsAnimPPT() {
        // Side effect: when docList is empty, the room's full list is loaded into the field, which
        // needs liveRoom to be set. In whole-room mode any page with a pptUrl counts; in
        // single-doc mode only pages of docId count.
        if (docList == null || docList.isEmpty()) {
            docList = liveRoom.getDocListVM().getDocList();
        }
        if (docList == null || docList.isEmpty()) {
            return false;
        }

        for (LPDocListViewModel.DocModel docModel : docList) {
            if (TextUtils.isEmpty(docId) || docId.equals(docModel.docId)) {
                if (!TextUtils.isEmpty(docModel.pptUrl)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 教室内是否包含 H5 PPT
     * 通过 LiveRoom 中的文档列表文件信息
     */
    public boolean didRoomContainsH5PPT() {
        if (docList == null || docList.isEmpty()) {
            docList = liveRoom.getDocListVM().getDocList();
        }
        if (docList == null || docList.isEmpty()) {
            return false;
        }

        // Each step jumps by the entry's totalPage, or by 1 when that is 0 or less, so only the
        // first entry of each document is checked. For example, doc A with totalPage 3 at indexes
        // 0 to 2, followed by B, checks index 0 and then index 3.
        for (int i = 0; i < docList.size(); i += Math.max(1, docList.get(i).totalPage)) {
            if (TextUtils.isEmpty(docId) || docId.equals(docList.get(i).docId)) {
                if (docList.get(i).isH5Doc) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The order matters. The receive presenter comes first, then the page view model is started,
     * then the shape view model is created (without a dispatcher in preview), then the
     * subscriptions are attached, and only then is the full document request sent. Remarks are
     * enabled last because setRemarksEnable reads liveRoom.
     */
    public void attachLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = (LiveRoomImpl) liveRoom;
        this.animPPTReceivePresenter = new LPAnimPPTReceivePresenter(this.liveRoom);
        //如果之前设置了白板信息
        if (getWhiteboardPageInfo() != null) {
            animPPTReceivePresenter.setWhiteboardPageInfo(getWhiteboardPageInfo());
        }
        if (!TextUtils.isEmpty(docId))
            animPPTReceivePresenter.setDocId(docId);
        // In preview mode the presenter is created and configured but never started.
        if (!isPreviewDoc)
            animPPTReceivePresenter.start();

        // Stores the current user's name and number in the converter statically, for use in every
        // shape model it builds afterwards.
        LPShapeConverter.setUserInfo(liveRoom.getCurrentUser().getName(), liveRoom.getCurrentUser().getNumber());

        pptvm = this.liveRoom.createPPTViewModel(this);
        if (getWhiteboardPageInfo() != null) {
            pptvm.setWhiteboardPageInfo(getWhiteboardPageInfo());
        }
        pptvm.start();
        shapeVM = this.liveRoom.newShapeVM(isPreviewDoc ? null : shapeDispatcher);
        startSubscription();
        this.liveRoom.getDocListVM().requestDocAllReq();
        setRemarksEnable(true);
    }

    /**
     * Returns null here, so attachLiveRoom skips passing page info to the presenter and to pptvm
     * unless a subclass overrides this.
     */
    public WhiteboardView.DocPageInfo getWhiteboardPageInfo() {
        return null;
    }

    /**
     * Switches the view into single-document mode. It must come before attachLiveRoom and
     * initDocList, because both read docId to decide how to set up.
     */
    public void initPCParams(String docId) {
        this.docId = docId;
    }

    public void setPreviewDoc(boolean previewDoc) {
        isPreviewDoc = previewDoc;
    }

    public String getPCDocId() {
        return docId;
    }


    /**
     * The type is stored only while a controller type is set; a call in NOT_INIT neither stores it
     * nor forwards it.
     */
    public void setShapeType(@Nullable LPConstants.ShapeType pptShapeType) {
        if (pptViewType == PPTViewType.ANIM) {
            this.pptShapeType = pptShapeType;
            animPPT.setCustomShapeType(pptShapeType);
        } else if (pptViewType == PPTViewType.STATIC) {
            this.pptShapeType = pptShapeType;
            staticPPT.setShapeType(pptShapeType);
        }
    }

    public void hidePageView() {
        mPageTv.setVisibility(GONE);
    }

    public void setPaintColor(@ColorInt int color) {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setShapeColor(color);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setPenWidth(color);
        }
    }

    /**
     * Reports the view type currently in use, not the isAnimPPTEnable preference. It is false
     * during NOT_INIT and after a fallback to static.
     */
    public boolean isAnimPPTEnable() {
        return pptViewType == PPTViewType.ANIM;
    }

    /**
     * True when docList has entries beyond its leading whiteboard pages. For example, two boards
     * plus three doc pages gives 5 > 2, so true.
     */
    public boolean isHavePPT() {
        return docList.size() > getBoardNumber();
    }

    /**
     * Only the animated controller has pause work; the static one is untouched.
     */
    public void onPause() {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.pause();
        }
    }

    /**
     * 设置当前画板是否可编辑
     *
     * @param canvasMode 当前画板是否可画画
     */
    public void setPPTCanvasMode(boolean canvasMode) {
        // An assistant whose admin auth lacks painter rights is always forced to false. Enabling
        // re-applies the controller's own stored mode through refreshEditMode or syncEditMode;
        // disabling sets Normal on the controller only. pptEditMode itself is left alone, so
        // attachPPT still restores the user's choice.
        boolean isSetEditMode = canvasMode;
        if (liveRoom.getCurrentUser().getType() == LPConstants.LPUserType.Assistant && liveRoom.getAdminAuth() != null && !liveRoom.getAdminAuth().painter) {
            isSetEditMode = false;
        }

        changeTouchAble(isSetEditMode);
        if (pptViewType == PPTViewType.ANIM) {
            if (isSetEditMode) {
                animPPT.refreshEditMode();
            } else {
                animPPT.setPPTEditMode(LPConstants.PPTEditMode.Normal);
            }
        } else if (pptViewType == PPTViewType.STATIC) {
            if (isSetEditMode) {
                staticPPT.syncEditMode();
            } else {
                staticPPT.setEditMode(LPConstants.PPTEditMode.Normal);
            }
        }
    }

    /**
     * The field is stored even in NOT_INIT, and attachPPT later passes it on. That makes this safe
     * to call before the first document list arrives.
     */
    public void setPPTEditMode(LPConstants.PPTEditMode pptEditMode) {
        this.pptEditMode = pptEditMode;
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setPPTEditMode(pptEditMode);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setEditMode(pptEditMode);
        }
    }

    /**
     * 获取ppt编辑模式
     *
     * @return {@link com.baijiayun.livecore.context.LPConstants.PPTEditMode}
     */
    public LPConstants.PPTEditMode getPPTEditMode() {
        return pptEditMode;
    }

    public LPConstants.ShapeType getPptShapeType() {
        return pptShapeType;
    }

    @Override
    public void initDocList(List<LPDocListViewModel.DocModel> docList) {
        // Null or empty lists are ignored, so a controller is never built without pages.
        if (docList == null || docList.size() == 0) {
            return;
        }

        // If the stored index falls outside the new list, it restarts at 0. For example, with 3
        // pages and a stored index of 5, the view goes back to page 0.
        if (docList.size() <= currentPageIndex) {
            currentPageIndex = 0;
        }

        AliYunLogHelper.getInstance().addVerboseLog("initDocList " + docList.size());

        // Whole-room mode uses the list as given and restores the room's initial page once,
        // through getAbsolutePageIndex. Single-doc mode restores the document's saved page (0 in
        // preview) and filters the list through updatePPTView(docId, list).
        if (TextUtils.isEmpty(docId)) {
            this.docList = docList;
            if (!hasRecoverInitPageFromDocAllRes) {
                LPResRoomPageChangeModel model = liveRoom.getDocListVM().getInitPageModel();
                currentPageIndex = liveRoom.getDocListVM().getAbsolutePageIndex(model.docId, model.page);
                hasRecoverInitPageFromDocAllRes = true;
            }
            // 统计文档类型
            int h5PPTCount = 0, animPPTCount = 0, staticCount = 0;
            // Counts documents rather than pages, by stepping over totalPage the same way
            // didRoomContainsH5PPT does. A doc is counted as H5 first, else animated if it has a
            // pptUrl, else static. The counts are only logged.
            for (int i = 0; i < this.docList.size(); i += Math.max(1, this.docList.get(i).totalPage)) {
                if (this.docList.get(i).isH5Doc) {
                    ++h5PPTCount;
                } else if (!TextUtils.isEmpty(this.docList.get(i).pptUrl)) {
                    ++animPPTCount;
                } else {
                    ++staticCount;
                }
            }
            AliYunLogHelper.getInstance().addDebugLog("ppt类型，h5课件：" + h5PPTCount + ", 动效课件：" + animPPTCount + ", 静态课件：" + staticCount);
            updatePPTView();

            // The label and remark are set from the doc list view model's current page index,
            // which can differ from currentPageIndex until the controller reports a selection.
            refreshPageTagInfo(getDocListVM().getDocPageIndex());
        } else {
            if (!hasRecoverInitPageFromDocAllRes) {
                int initPage = 0;
                LPDocumentModel documentModel;
                if ((documentModel = liveRoom.getDocListVM().getDocument(docId)) != null && !isPreviewDoc) {
                    initPage = documentModel.extraModel.page;
                }
                currentPageIndex = initPage;
                hasRecoverInitPageFromDocAllRes = true;
            }
            updatePPTView(docId, docList);
        }
    }

    @Override
    public void setPPTShowWay(LPConstants.LPPPTShowWay showWay) {
        // Only the static controller has show ways; in ANIM or NOT_INIT the call is ignored and
        // getPPTShowWay returns null or the default.
        if (pptViewType != PPTViewType.STATIC) {
            return;
        }

        staticPPT.setShowWay(showWay);
    }

    /**
     * 获取ppt显示模式
     *
     * @return 动效PPT返回 null；静态PPT未创建时返回 LPPPTShowWay.SHOW_COVERED
     * @see com.baijiayun.livecore.context.LPConstants.LPPPTShowWay
     */
    public LPConstants.LPPPTShowWay getPPTShowWay() {
        // Returns null for ANIM, SHOW_COVERED while no static controller exists (including
        // NOT_INIT), and the controller's current value otherwise.
        if (pptViewType == PPTViewType.ANIM) {
            return null;
        } else if (staticPPT == null) {
            return LPConstants.LPPPTShowWay.SHOW_COVERED;
        } else {
            return staticPPT.getShowWay();
        }
    }

    public void setFlingEnable(boolean enabled) {
        // Stored first, because attachPPT reads isFlingEnable() for new controllers; a missing
        // controller is skipped without error.
        isFlingable = enabled;
        if (pptViewType == PPTViewType.ANIM) {
            if (animPPT != null)
                animPPT.setFlipEnabled(enabled);
        } else if (pptViewType == PPTViewType.STATIC) {
            if (staticPPT != null)
                staticPPT.setTouchEnable(enabled);
        }
    }

    /**
     * 翻页API
     *
     * @param pageIndex 跳转后的全局页码
     */
    @Override
    public void updatePage(int pageIndex, boolean isNeedRequest, boolean isStudentSwitch) {
        // PC使用docId
        if (!TextUtils.isEmpty(docId) || isPreviewDoc) {
            // Remote paging for whole-room mode only; single-doc mode uses updatePCPage, and
            // preview ignores both.
            return;
        }

        // A student under the page-switch lock is blocked unless the call itself comes from the
        // lock subscription (isStudentSwitch). With an empty list, only the index is remembered
        // for the next attach. Otherwise the request flag is stored for onPageSelected and the
        // page is forwarded; currentPageIndex changes only for in-range indexes.
        if (pptvm != null && pptvm.getForbidStudentSwitchPPTState() && !isStudentSwitch && liveRoom != null && !liveRoom.isTeacherOrAssistant())
            return;

        if (docList.isEmpty()) {
            currentPageIndex = pageIndex;
            return;
        }
        this.isNeedRequest = isNeedRequest;
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.selectPage(isNeedRequest, pageIndex);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.updatePage(pageIndex);
        }
        if (pageIndex < docList.size() && currentPageIndex != pageIndex) {
            currentPageIndex = pageIndex;
        }
    }

    /**
     * PC翻页方法
     *
     * @param pptPCInfoModel PC 翻页协议实体类
     * @param isStudentSwitch 赋给 isNeedRequest，决定翻页时是否发送请求
     */
    @Override
    public void updatePCPage(LPResRoomPageChangeModel pptPCInfoModel, boolean isStudentSwitch) {
        // Applies only when a document id is set, it matches the message's docId, and pages exist.
        // The page number is used directly as an index into the filtered docList; only the static
        // controller is moved here, while ANIM just records the index.
        if (TextUtils.isEmpty(docId) || !docId.equals(pptPCInfoModel.docId) || docList.isEmpty()) {
            return;
        }
        if (isPreviewDoc) {
            return;
        }

        int pageIndex = pptPCInfoModel.page;
        this.isNeedRequest = isStudentSwitch;
        if (pptViewType == PPTViewType.STATIC) {
            staticPPT.updatePage(pageIndex);
        }
        if (pageIndex < docList.size()) {
            currentPageIndex = pageIndex;
        }
    }

    @Override
    public void setMaxPage(int maxPage) {
        // Ignored in single-doc mode. Otherwise the cap is stored for attachPPT and for the lock
        // subscriptions, then passed to any controller that exists.
        if (!TextUtils.isEmpty(docId)) {
            return;
        }
        this.maxIndex = maxPage;
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setMaxPage(maxPage);
        } else if (pptViewType == PPTViewType.STATIC) {
            if (staticPPT != null)
                staticPPT.setPageLimit(maxPage);
        }
    }

    @Override
    public void setPCMaxPage(int maxPage) {
    }


    public void eraseShapes() {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.eraseCurrentShapes();
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.showCurrentDoc();
        }
    }

    /**
     * Returns 0 while no controller type is chosen.
     */
    public int getTotalPageNumber() {
        if (pptViewType == PPTViewType.ANIM) {
            return animPPT.getDocCount();
        } else if (pptViewType == PPTViewType.STATIC) {
            return staticPPT.getPageCount();
        }

        return 0;
    }

    public int getMaxPage() {
        return maxIndex;
    }

    /**
     * Both callbacks serve the animated controller only and are ignored while the static
     * controller is showing.
     */
    @Override
    public void requestPageAllShapes(LPAnimPPTPageChangeEndModel model) {
        if (animPPT != null) {
            animPPT.requestPageShapes(model);
        }
    }

    @Override
    public void setCurrentWhiteboard(LPAnimPPTPageChangeEndModel model) {
        if (animPPT != null) {
            animPPT.updateIdentity(model);
        }
    }

    public void invalidateCurrentPage() {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.invalidateTextBoundary();
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.reloadPages();
        }
    }

    public void setZoomable(boolean zoomEnable) {
        mZoomEnable = zoomEnable;
        if (pptViewType == PPTViewType.STATIC && staticPPT != null) {
            staticPPT.setEnableDraw(zoomEnable);
        }
    }

    @Override
    public void onAnimPPTLoadStart() {
        if (onPPTErrorListener != null) {
            onPPTErrorListener.onAnimPPTLoadStart();
        }
    }

    @Override
    public void animPPTErrorFeedBack(int code, String msg) {
        // Any error other than a load timeout falls back to the static controller through
        // setAnimPPTEnable(false), which does nothing when H5 content requires ANIM. A timeout
        // keeps the animated view. The listener is told after the fallback.
        if (code != LPAnimPPTView.ANIMPPT_LOAD_TIMEOUT_ERROR) {
            setAnimPPTEnable(false);
        }

        if (onPPTErrorListener != null) {
            onPPTErrorListener.onAnimPPTLoadError(code, msg);
        }
    }

    @Override
    public void animPPTFinishFeedBack() {
        if (onPPTErrorListener != null) {
            onPPTErrorListener.onAnimPPTLoadFinish();
        }
    }

    @Override
    public boolean isH5PPT(String docId) {
        // True only in NewSmallGroup rooms whose doc list marks this docId as H5; every other room
        // type returns false.
        return liveRoom.getRoomType() == LPConstants.LPRoomType.NewSmallGroup && liveRoom.getDocListVM().isContainH5PPTDoc(docId);
    }


    /**
     * For the static controller, the flag drives both touch and zoom. The field is recorded
     * regardless of view type.
     */
    public void setAnimPPTAuth(boolean enable) {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setPPTAuth(enable);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setTouchEnable(enable);
            staticPPT.setZoomEnabled(enable);
        }
        pptAuth = enable;
    }

    public boolean getPPTAuth() {
        return pptAuth;
    }

    /**
     * Reads the page from the controller rather than from currentPageIndex, and returns 0 while no
     * controller type is chosen.
     */
    public int getCurrentPageIndex() {
        if (pptViewType == PPTViewType.ANIM) {
            return animPPT.getCurrentPage();
        } else if (pptViewType == PPTViewType.STATIC) {
            return staticPPT.getCurrentPage();
        }
        return 0;
    }

    /**
     * Moves the controller only; currentPageIndex is left unchanged and nothing is sent to the
     * room here.
     */
    public void setCurrentPageIndex(int pageIndex) {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setCurrentPage(pageIndex);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setPageIndex(pageIndex);
        }
    }

    public void setShapeStrokeWidth(float width) {
        if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setMaxScale(width);
        } else if (pptViewType == PPTViewType.ANIM) {
            animPPT.setShapeStrokeWidth(width);
        }
    }

    public void setCustomShapeStrokeWidth(float width) {
        if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setPptScale(width);
        } else if (pptViewType == PPTViewType.ANIM) {
            animPPT.setCustomStrokeWidth(width);
        }
    }

    public void onSizeChange() {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.notifySizeChanged();
        }
    }

    public boolean isEditable() {
        // Normal and PPTTouchMode both count as non-drawing; every other mode counts as editing.
        return pptEditMode != LPConstants.PPTEditMode.Normal && pptEditMode != LPConstants.PPTEditMode.PPTTouchMode;
    }

    public boolean isFlingEnable() {
        return isFlingable;
    }

    /**
     * Never true while maxIndex is still the Integer.MAX_VALUE sentinel, and false in NOT_INIT.
     */
    public boolean isCurrentMaxPage() {
        if (pptViewType == PPTViewType.ANIM) {
            return animPPT.getCurrentPage() == getMaxPage();
        } else if (pptViewType == PPTViewType.STATIC) {
            return staticPPT.getCurrentPage() == getMaxPage();
        }
        return false;
    }
    //endregion

    //region implemented callback methods

    @Override
    public void sendShape(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo) {
        // Two addressing modes. With useRelativePage, the document and page come straight from the
        // view info. Otherwise pageIndexOfDocList is a global docList index, range-checked, and it
        // yields the doc and its page index. Whiteboard shapes (docId "0") take their page from
        // pageOfCurrentDoc or from a pageId field instead.
        String docId;
        int pageId;
        if (whiteboardViewInfo.useRelativePage) {
            docId = whiteboardViewInfo.docId;
            pageId = whiteboardViewInfo.pageIndexOfDocList;
        } else {//取得画笔对应的文档id和页码id
            if (whiteboardViewInfo.pageIndexOfDocList < 0 ||
                    whiteboardViewInfo.pageIndexOfDocList >= docList.size()) {
                return;
            }
            LPDocListViewModel.DocModel docModel = docList.get(whiteboardViewInfo.pageIndexOfDocList);
            pageId = docModel.index;//取得缩略图对应页index
            docId = docModel.docId;
        }
        LPResRoomShapeSingleModel shapeSingleModel = new LPResRoomShapeSingleModel();
        // The last converter argument is 0 for DoodleShape and 1 for every other shape type.
        shapeSingleModel.shape = LPShapeConverter.getModelFromShape(shape, whiteboardViewInfo.viewWidth, whiteboardViewInfo.viewHeight, whiteboardViewInfo.offsetWidth, whiteboardViewInfo.offsetHeight, shape instanceof DoodleShape ? 0 : 1);
        shapeSingleModel.docId = docId;
        if ("0".equals(docId)) {
            if (whiteboardViewInfo.useRelativePage) {
                shapeSingleModel.page = whiteboardViewInfo.pageOfCurrentDoc;
            } else {
                shapeSingleModel.page = docList.get(pageId).pageId;
            }
        } else {
            shapeSingleModel.page = pageId;
        }
        shapeSingleModel.shape.dashType = whiteboardViewInfo.dashType;
        // The dash type comes from the view info rather than from the shape, and hasAppend is
        // forwarded so the view model knows whether appends accompany this add.
        shapeVM.requestShapeAdd(shapeSingleModel, whiteboardViewInfo.hasAppend);
    }

    @Override
    public void eraseShape(Shape shape, String docId, int pageId) {
        // Uses the caller's docId and page as given, with no docList lookup, and always passes
        // false as the second argument.
        LPResRoomShapeDelModel delModel = new LPResRoomShapeDelModel();
        delModel.docId = docId;
        delModel.page = pageId;
        delModel.shapeId = shape.id;
        shapeVM.eraseShape(delModel, false);
    }

    @Override
    public void shapeUpdate(List<Shape> shapeList, LPWhiteboardViewInfo whiteboardViewInfo) {
        // A negative page index or a null list drops the batch. All shapes go out in one model
        // with converter flag 1, and whiteboard pages here keep the docList index as their page,
        // without the pageId substitution that sendShape does.
        if (whiteboardViewInfo.pageIndexOfDocList < 0 || shapeList == null) return;
        String docId;
        int pageId;
        if (whiteboardViewInfo.useRelativePage) {
            docId = whiteboardViewInfo.docId;
            pageId = whiteboardViewInfo.pageIndexOfDocList;
        } else {//取得画笔对应的文档id和页码id
            LPDocListViewModel.DocModel docModel = docList.get(whiteboardViewInfo.pageIndexOfDocList);
            pageId = docModel.index;//取得缩略图对应页index
            docId = docModel.docId;
        }
        LPResRoomShapeMultipleModel shapeModel = new LPResRoomShapeMultipleModel();
        List<LPShapeModel> shapeModels = new ArrayList<>();
        for (Shape shape : shapeList) {
            shapeModels.add(LPShapeConverter.getModelFromShape(shape, whiteboardViewInfo.viewWidth, whiteboardViewInfo.viewHeight, whiteboardViewInfo.offsetWidth, whiteboardViewInfo.offsetHeight, 1));
        }
        shapeModel.shapeList = shapeModels;
        shapeModel.docId = docId;
        shapeModel.page = pageId;
        shapeVM.requestShapeUpdate(shapeModel);
    }

    @Override
    public void laserShapeUpdate(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo) {
        // The page is resolved like sendShape but without the range check. Only LaserShape
        // instances are sent, through the laser update request.
        if (shape == null) return;
        String docId;
        int pageId;
        if (whiteboardViewInfo.useRelativePage) {
            docId = whiteboardViewInfo.docId;
            pageId = whiteboardViewInfo.pageIndexOfDocList;
        } else {//取得画笔对应的文档id和页码id
            LPDocListViewModel.DocModel docModel = docList.get(whiteboardViewInfo.pageIndexOfDocList);
            pageId = docModel.index;//取得缩略图对应页index
            docId = docModel.docId;
        }
        LPResRoomShapeSingleModel shapeSingleModel = new LPResRoomShapeSingleModel();
        shapeSingleModel.shape = LPShapeConverter.getModelFromShape(shape, whiteboardViewInfo.viewWidth, whiteboardViewInfo.viewHeight, whiteboardViewInfo.offsetWidth, whiteboardViewInfo.offsetHeight, 1);
        shapeSingleModel.docId = docId;
        shapeSingleModel.page = pageId;
        if (shape instanceof LaserShape) {
            shapeVM.requestShapeLaserUpdate(shapeSingleModel);
        }
    }

    @Override
    public void sendShapeAppend(Shape shape, LPWhiteboardViewInfo whiteboardViewInfo, int index) {
        // Preview drops appends early. Resolution and the whiteboard page rule match sendShape,
        // the converter flag is always 0, and the caller's index and isEnd flag are copied into
        // the model before it is sent.
        if (isPreviewDoc) return;
        String docId;
        int pageId;
        if (whiteboardViewInfo.useRelativePage) {
            docId = whiteboardViewInfo.docId;
            pageId = whiteboardViewInfo.pageIndexOfDocList;
        } else {//取得画笔对应的文档id和页码id
            if (whiteboardViewInfo.pageIndexOfDocList < 0 ||
                    whiteboardViewInfo.pageIndexOfDocList >= docList.size()) {
                return;
            }
            LPDocListViewModel.DocModel docModel = docList.get(whiteboardViewInfo.pageIndexOfDocList);
            pageId = docModel.index;//取得缩略图对应页index
            docId = docModel.docId;
        }


        LPResRoomShapeSingleModel shapeSingleModel = new LPResRoomShapeSingleModel();
        shapeSingleModel.shape = LPShapeConverter.getModelFromShape(shape, whiteboardViewInfo.viewWidth, whiteboardViewInfo.viewHeight, whiteboardViewInfo.offsetWidth, whiteboardViewInfo.offsetHeight, 0);
        shapeSingleModel.docId = docId;
        if ("0".equals(docId)) {
            if (whiteboardViewInfo.useRelativePage) {
                shapeSingleModel.page = whiteboardViewInfo.pageOfCurrentDoc;
            } else {
                shapeSingleModel.page = docList.get(pageId).pageId;
            }
        } else {
            shapeSingleModel.page = pageId;
        }
        shapeSingleModel.shape.isEnd = whiteboardViewInfo.isEnd;
        shapeSingleModel.shape.index = index;
        shapeVM.requestShapeAppend(shapeSingleModel);
    }

    public void eraseAllShapes() {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.eraseAllShapes();
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.eraseAllShapes();
        }
    }

    public ShapeDispatcher getShapeDispatcher() {
        return shapeDispatcher;
    }

    public ShapeVM getShapeVM() {
        return shapeVM;
    }

    /**
     * implement {@link PPTVM.LPPPTFragmentInterface} method. return {@link DocListVM}
     *
     * @return the DocListVM<br/><br/>
     */
    @Override
    public DocListVM getDocListVM() {
        // Needs liveRoom; it throws when called before attachLiveRoom or after destroy.
        return liveRoom.getDocListVM();
    }

    @Override
    public void onRecordsAllReq(String docId) {
        pptvm.requestGetH5RecordAll(docId);
    }


    /**
     * Indexes at or past the end of docList are ignored. The label is updated only in whole-room
     * mode or for docId "0". Board pages read "white board" plus page+1; doc pages are numbered
     * after the leading boards. For example, 2 boards, 5 entries and pageIndex 3 give "2/3". The
     * remark is refreshed in every mode.
     */
    public void refreshPageTagInfo(int pageIndex) {
        if (pageIndex >= docList.size()) return;
        if ((TextUtils.isEmpty(docId) || "0".equals(docId))) {
            String pageTagInfo = "";
            LPDocListViewModel.DocModel docModel = docList.get(pageIndex);
            if ("0".equals(docModel.docId)) {
                pageTagInfo = getContext().getString(R.string.white_board) + (docModel.page + 1);
            } else {
                int boardNumber = getBoardNumber();
                pageTagInfo = (pageIndex - boardNumber + 1) + "/" + (docList.size() - boardNumber);
            }
            if (!TextUtils.isEmpty(pageTagInfo)) {
                mPageTv.setPageText(pageTagInfo);
            }
        }

        updateRemarkInfo(pageIndex);
    }

    public void changeTouchAble(boolean isTouchable) {
        // Preview always forces false. The stored value is what isTouchAble reports, and the
        // controller's shape editing follows it.
        this.isTouchable = !isPreviewDoc && isTouchable;
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setTouchAble(this.isTouchable);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setShapeEditable(this.isTouchable);
        }
    }

    public boolean isTouchAble() {
        return isTouchable;
    }

    public void setPPTErrorListener(OnPPTErrorListener onPPTErrorListener) {
        this.onPPTErrorListener = onPPTErrorListener;
    }

    /**
     * picview 翻页控制结束的回调
     *
     * @param currentPage 当前页
     */
    @Override
    public void onPageSelected(int currentPage, String filePath) {
        // 回调初始化还没执行或关闭ppt时 docList 为空
        if (docList.size() == 0) return;
        // Whiteboard pages are requested by pageId and document pages by index, and only when not
        // in preview and the request flag is armed. The flag is then re-armed. The status listener
        // receives the global index as model.page, and the fake page_change carries the page
        // within its doc with step 0.
        LPDocListViewModel.DocModel docModel = docList.get(currentPage);
        if (!isPreviewDoc && isNeedRequest) {
            if ("0".equals(docModel.docId)) {
                pptvm.changePage(docModel.docId, docModel.pageId);
            } else {
                pptvm.changePage(docModel.docId, docModel.index);
            }
        }

        isNeedRequest = true;

        if (currentPage < docList.size()) {
            currentPageIndex = currentPage;
        }

        refreshPageTagInfo(currentPage);

        if (pptStatusListener != null) {
            LPAnimPPTPageChangeEndModel model = new LPAnimPPTPageChangeEndModel();
            model.docId = docList.get(currentPage).docId;
            model.page = currentPage;
            pptStatusListener.onPageChange(model, "");
        }

        notifyDocAllRes(docList.get(currentPage).docId, docList.get(currentPage).index, 0);
    }

    /**
     * 网页课件翻页回调
     *
     * @param lpAnimPPTPageChangeEndModel 翻页数据
     */
    @Override
    public void onH5PageChangeFinish(LPAnimPPTPageChangeEndModel lpAnimPPTPageChangeEndModel) {
        // Messages without a docId are ignored. In whole-room or board mode, the doc-relative page
        // is mapped to a global index for currentPageIndex and the label; in single-doc mode the
        // page is used as the index directly. The listener and the fake page_change message
        // receive the original doc-relative model, including its step.
        if (lpAnimPPTPageChangeEndModel.docId == null) return;
        int index = lpAnimPPTPageChangeEndModel.page;
        if (TextUtils.isEmpty(docId) || docId.equals("0")) {
            index = liveRoom.getDocListVM().getAbsolutePageIndex(lpAnimPPTPageChangeEndModel.docId, lpAnimPPTPageChangeEndModel.page);
            currentPageIndex = index;
        }
        animPPT.updatePageChange(lpAnimPPTPageChangeEndModel);
        refreshPageTagInfo(index);

        if (pptStatusListener != null) {
            pptStatusListener.onPageChange(lpAnimPPTPageChangeEndModel, "");
        }
        notifyDocAllRes(lpAnimPPTPageChangeEndModel.docId, lpAnimPPTPageChangeEndModel.page, lpAnimPPTPageChangeEndModel.step);
    }

    @Override
    public void onH5PageCountChange(String docId, int count) {
        // The doc list view model is updated at once, while the listener call is posted to the
        // root view's queue so that it runs on the UI thread.
        getDocListVM().updateH5DocPageCount(docId, count);

        getRootView().post(() -> {
            if (pptStatusListener != null) {
                pptStatusListener.onH5PageCountChange(docId, count);
            }
        });
    }

    //endregion

    public void setPaintTextSize(int textSize) {
        // Sizes from 12 to 80 inclusive are accepted; anything outside is silently ignored.
        if (textSize < 12 || textSize > 80) {
            return;
        }
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setTextSize(textSize);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.notifyPageCount(textSize);
        }
    }

    public void sendDrawTextConfirmed(String comment) {
        // Uses an empty danmuId, so only the comment text is sent.
        sendDrawTextConfirmed("", comment);
    }

    public void sendDrawTextConfirmed(String danmuId, String comment) {
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.sendDrawText(danmuId, comment);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setDocInfo(danmuId, comment);
        }
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setOnViewTapListener(onViewTapListener);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setViewTapListener(onViewTapListener);
        }
    }

    public void setH5PlayMode(LPConstants.H5PlayMode h5PlayMode) {
        // ANIM applies the mode at once, NOT_INIT buffers it for attachPPT, and STATIC drops it.
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setH5PlayMode(h5PlayMode);
        } else if (pptViewType == PPTViewType.NOT_INIT) {
            h5PlayModeWaitSync = h5PlayMode;
        }
    }

    public void gotoNextPage() {
        // Arms the request flag so the resulting selection is broadcast. In ANIM a student on an
        // H5 document may page only when the partner config allows it, and getPCDocId() is "" in
        // whole-room mode.
        isNeedRequest = true;
        if (pptViewType == PPTViewType.ANIM) {
            if (liveRoom.isTeacherOrAssistant()
                    || liveRoom.getPartnerConfig().enableH5PPTPageDown
                    || !isH5PPT(getPCDocId())) {
                animPPT.nextPage();
            }
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.nextPage();
        }
    }

    public void gotoPrevPage() {
        isNeedRequest = true;
        if (pptViewType == PPTViewType.ANIM) {
            if (liveRoom.isTeacherOrAssistant()
                    || liveRoom.getPartnerConfig().enableH5PPTPageDown
                    || !isH5PPT(getPCDocId())) {
                animPPT.prevPage();
            }
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.prevPage();
        }
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener doubleTapListener) {
        this.onDoubleTapListener = doubleTapListener;
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.setOnDoubleTapListener(doubleTapListener);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.setDoubleTapListener(doubleTapListener);
        }
    }

    /**
     * 设置双击是否缩放
     *
     * @param doubleTapScaleEnable  allowed to zoom
     */
    public void setDoubleTapScaleEnable(boolean doubleTapScaleEnable) {
        // Only the static controller receives this; an animated controller keeps its setting until
        // it is rebuilt through attachPPT.
        this.isDoubleTapScaleEnable = doubleTapScaleEnable;
        if (staticPPT != null) {
            staticPPT.setPhotoEnabled(doubleTapScaleEnable);
        }
    }

    /**
     * 获取双击监听
     *
     * @return LPOnDoubleTapListener
     */
    public OnDoubleTapListener getOnDoubleTapListener() {
        return onDoubleTapListener;
    }

    @Override
    public void onDoubleTapEnableChange(boolean doubleTapEnable) {
        // Called from the controllers; it routes through the public setter so the static
        // controller stays in step with the field.
        this.isDoubleTapScaleEnable = doubleTapEnable;
        setDoubleTapScaleEnable(doubleTapEnable);
    }

    @Override
    public void onPageScrolled() {
        // With page authority, a user's scroll re-arms the request flag, so the page it lands on
        // is sent to the room.
        if (pptAuth) {
            isNeedRequest = true;
        }
    }

    @ColorInt
    public int getPPTBgColor() {
        return pptBackgroundColor;
    }

    public void setPPTBackgroundColor(@ColorInt int pptBackgroundColor) {
        this.pptBackgroundColor = pptBackgroundColor;
    }

    public void setRemarksEnable(boolean enable) {
        // Only teachers and assistants, including group ones, can enable remarks. The box is shown
        // only if it already holds text; otherwise the next page change fills it through
        // updateRemarkInfo.
        this.mRemarksEnable = enable && (liveRoom.isTeacherOrAssistant() || liveRoom.isGroupTeacherOrAssistant());
        if (!mRemarksEnable
                || mRemarksView.getText() == null
                || TextUtils.isEmpty(mRemarksView.getText().toString())) {
            mRemarksView.setVisibility(GONE);
        } else {
            mRemarksView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Refreshes the student page lock before every touch is dispatched; interception itself is
        // left to RelativeLayout.
        loadPPTCanEnable();
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 是否允许多页白板
     *
     * @return 是否允许
     */
    public boolean isMultiWhiteboardEnable() {
        // False before attachLiveRoom and after destroy, because pptvm is null then.
        if (pptvm == null) {
            return false;
        }
        return pptvm.isMultiWhiteboardEnable();
    }

    /**
     * 设置白板状态监听
     */
    public void setOnPPTStateListener(OnPPTStateListener listener) {
        mPPTStateListener = listener;
    }

    /**
     * 添加白板页，当多页白板开启才允许添加
     */
    public void addPPTWhiteboardPage() {
        // Failures known up front are reported at once with operate code 1. A successful call
        // reports nothing here; the result arrives later through the whiteboard-add subscription.
        if (!isMultiWhiteboardEnable()) {
            sendPPTStateMessage(1, false, getResources().getString(R.string.string_core_ppt_whiteboard_not_support));
            return;
        }

        if (!pptvm.addPPTWhiteboardPage()) {
            sendPPTStateMessage(1, false, getResources().getString(R.string.string_core_ppt_whiteboard_limit_add));
        }
    }

    /**
     * 删除白板页，当多页白板开启才允许删除
     *
     * @param index 白板页码
     */
    public void deletePPTWhiteboardPage(int index) {
        // Same pattern as adding, with operate code 2; the final success or failure comes through
        // the whiteboard-delete subscription.
        if (!isMultiWhiteboardEnable()) {
            sendPPTStateMessage(2, false, getResources().getString(R.string.string_core_ppt_whiteboard_not_support));
            return;
        }
        if (!pptvm.deletePPTWhiteboardPage(index)) {
            sendPPTStateMessage(2, false, getResources().getString(R.string.string_core_ppt_whiteboard_limit_delete));
        }
    }

    /**
     * 切换PPT页面
     *
     * @param docId 文档ID
     * @param page  文档页面
     */
    public void switchPPTPage(String docId, int page) {
        // Sends the change straight to the page view model, with none of updatePage's lock,
        // preview or document-mode checks.
        if (pptvm == null) {
            return;
        }
        pptvm.changePage(docId, page);
    }

    /**
     * 获取ppt展示的屏幕位置信息
     *
     * @param positionInfo {@link LaserShapeLayer.PositionInfo}
     */
    public void getPPTPagePositionInfo(LaserShapeLayer.PositionInfo positionInfo) {
        // Fills the caller's object in place and leaves it untouched while no controller type is
        // chosen.
        if (pptViewType == PPTViewType.ANIM) {
            animPPT.fillPositionInfo(positionInfo);
        } else if (pptViewType == PPTViewType.STATIC) {
            staticPPT.fillPositionInfo(positionInfo);
        }
    }

    public void setShowPaintOwnerEnable(boolean enable) {
        // Kept in the field and passed to the dispatcher, which init() has already created, so
        // this works before attachLiveRoom.
        this.isShowPaintOwnerEnable = enable;
        if (shapeDispatcher != null) {
            shapeDispatcher.setShowPaintOwnerEnable(enable);
        }
    }

    /**
     * Releases the controllers, the presenter, the shape receiver, the page view model and the
     * dispatcher, then disposes all subscriptions and any pending remark request. Afterwards
     * liveRoom, the view models and shapeDispatcher are all null, and child views stay attached.
     */
    public void destroy() {
        if (animPPT != null) {
            animPPT.destroy();
        }
        if (staticPPT != null) {
            staticPPT.release();
        }
        animPPT = null;
        staticPPT = null;
        liveRoom = null;
        onViewTapListener = null;
        onDoubleTapListener = null;
        pptStatusListener = null;
        if (animPPTReceivePresenter != null) {
            animPPTReceivePresenter.onDestroy();
            animPPTReceivePresenter = null;
        }

        if (shapeVM != null) {
            ((LPShapeViewModel) shapeVM).removeShapeReceiver(shapeDispatcher);
            shapeVM = null;
        }
        if (pptvm != null) {
            pptvm.stop();
            pptvm = null;
        }
        openFileChooseListener = null;
        if (shapeDispatcher != null) {
            shapeDispatcher.onDestroy();
        }
        shapeDispatcher = null;

        compositeDisposable.clear();

        LPRxUtils.dispose(refreshRemark);
    }

    public void setPPTStatusListener(PPTStatusListener pptStatusListener) {
        this.pptStatusListener = pptStatusListener;
    }

    public void reloadAnimPPT() {
        // Checks the target type rather than the current one and needs an existing animated
        // controller; otherwise it does nothing.
        if (getTargetPPTViewType() == PPTViewType.ANIM && animPPT != null) {
            animPPT.loadAnimPPTUrl(liveRoom);
        }
    }

    public void setWebViewOpenFileChooser(WebViewOpenFileChooseListener openFileChooseListener) {
        // Stored only when the target type is ANIM, so attachPPT can pass it on later; in any
        // other case the listener is dropped.
        if (getTargetPPTViewType() == PPTViewType.ANIM) {
            if (animPPT != null) {
                animPPT.setWebViewOpenFileChooseListener(openFileChooseListener);
            }
            this.openFileChooseListener = openFileChooseListener;
        }
    }

    public void setOnShapeSelectedListener(Whiteboard.OnShapeSelectedListener listener) {
        // Only stored; it reaches a controller only when attachPPT next runs, not the controller
        // already showing.
        this.onShapeSelectedListener = listener;
    }

    public LiveRoomImpl getLiveRoom() {
        return liveRoom;
    }


    /**
     * 刷新静态PPT
     */
    public void updateStaticPPT() {
        // A no-op unless a static controller exists.
        if (staticPPT != null) {
            staticPPT.notifyDataChanged();
        }
    }

    /**
     * Fed by onAnimPPTLoadStart, animPPTErrorFeedBack and animPPTFinishFeedBack; the error
     * callback arrives after any fallback to the static view.
     */
    public interface OnPPTErrorListener {

        void onAnimPPTLoadStart();

        void onAnimPPTLoadError(int code, String msg);

        void onAnimPPTLoadFinish();
    }

    /**
     * onPPTViewAttached fires at the end of every attachPPT. onPageChange comes from both
     * page-selection paths, with a global page index for static pages and a doc-relative page for
     * H5 pages.
     */
    public interface PPTStatusListener {

        void onPPTViewAttached();

        void onPageChange(LPAnimPPTPageChangeEndModel pageEndModel, String filePath);

        void onH5PageCountChange(String docId, int count);
    }

    public interface OnBitmapShapeListener {
        void onBitmapSelected(Shape shape);
    }

    /**
     * The callbacks hand over ValueCallback receivers for single or multiple file picks; the
     * listener is passed to the animated controller by attachPPT and setWebViewOpenFileChooser.
     */
    public interface WebViewOpenFileChooseListener {
        void openFileChooser(ValueCallback<Uri> valueCallback);

        void onShowFileChooser(ValueCallback<Uri[]> valueCallback);
    }

}
