/*
 * Runs an animated H5 PPT page with a whiteboard layered above it inside a PPTView, and keeps the
 * two in step with the shape and page view models. initWithRoom builds both views, loads the page
 * URL, attaches them, makes the whiteboard the dispatcher's only board and adds the fading
 * navigation arrows. setPreview, setAnimPPTReceivePresenter, setFlipEnabled and setTouchAble
 * should be called before initWithRoom, since view setup reads those fields once. Pages are
 * tracked two ways: currentPage is an index into docList, and pageChangeEndModel is the last page
 * change the H5 view reported. Shape requests and erasures use the model's docId and page in
 * relative mode. Otherwise they look up the docList entry, addressing doc "0" by pageId and any
 * other doc by index.
 */
package com.baijiayun.livecore.ppt;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.models.LPJsonModel;
import com.baijiayun.livecore.models.animppt.LPAnimPPTPageChangeEndModel;
import com.baijiayun.livecore.ppt.photoview.OnDoubleTapListener;
import com.baijiayun.livecore.ppt.photoview.OnViewTapListener;
import com.baijiayun.livecore.ppt.whiteboard.LaserShapeLayer;
import com.baijiayun.livecore.ppt.whiteboard.ShapeDispatcher;
import com.baijiayun.livecore.ppt.whiteboard.Whiteboard;
import com.baijiayun.livecore.ppt.whiteboard.WhiteboardView;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTReceivePresenter;
import com.baijiayun.livecore.ppt.whiteboard.animppt.LPAnimPPTView;
import com.baijiayun.livecore.utils.DisplayUtils;
import com.baijiayun.livecore.viewmodels.impl.LPDocListViewModel;
import com.baijiayun.livecore.viewmodels.impl.ShapeVM;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AnimPPTController implements WhiteboardView.OnBoardTouchListener {

    public PPTView pptView;
    public LPAnimPPTView animPPTView;
    public WhiteboardView whiteboardView;
    /**
     * Cached so the value can be applied when the whiteboard is created later; the setter also
     * pushes it to a live whiteboard.
     */
    public boolean flipEnabled = true;
    public boolean touchAble = true;
    /**
     * Read only while the views are built and the URL is made, so changing it afterwards has no
     * effect on them.
     */
    public boolean isPreview = false;
    public LiveRoom liveRoom;
    /**
     * Absolute index into docList, the same index space selectPage and updatePageChange use.
     */
    public int currentPage = 0;
    public List<LPDocListViewModel.DocModel> docList = new ArrayList<>();
    public ShapeDispatcher shapeDispatcher;
    public ShapeVM shapeVM;
    /**
     * Stays null until the first updatePageChange; both erase methods return early while it is
     * null.
     */
    public LPAnimPPTPageChangeEndModel pageChangeEndModel;
    public ImageView previousArrow;
    public ImageView nextArrow;

    public OnViewTapListener onViewTapListener;
    public OnDoubleTapListener onDoubleTapListener;

    public LPAnimPPTReceivePresenter animPPTReceivePresenter;


    public AnimPPTController(PPTView pptView) {
        this.pptView = pptView;
    }

    /**
     * Both arrows start fully transparent and only become visible when onBoardTouch raises their
     * alpha during a drag. They are added after attachViews, so they draw above the PPT and
     * whiteboard views.
     */
    public final void addNavigationArrows() {
        previousArrow = new ImageView(pptView.getContext());
        previousArrow.setImageResource(R.drawable.lp_ic_previous_action);
        RelativeLayout.LayoutParams previousLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        previousLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        previousLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        previousLayoutParams.leftMargin = DisplayUtils.dip2px(pptView.getContext(), 10);
        previousArrow.setAlpha(0);
        previousArrow.setLayoutParams(previousLayoutParams);

        nextArrow = new ImageView(pptView.getContext());
        nextArrow.setImageResource(R.drawable.lp_ic_next_action);
        RelativeLayout.LayoutParams nextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextLayoutParams.rightMargin = DisplayUtils.dip2px(pptView.getContext(), 10);
        nextArrow.setAlpha(0);
        nextArrow.setLayoutParams(nextLayoutParams);

        pptView.addView(previousArrow);
        pptView.addView(nextArrow);
    }

    /**
     * The guard keeps repeated calls from building a second pair of views; destroy nulls both, so
     * setup can run again after it. The two views are registered as each other's router listeners
     * so events pass between the H5 page and the whiteboard.
     */
    public final void setupAnimPPTViews(LiveRoom room) {
        if (animPPTView != null || whiteboardView != null) {
            return;
        }

        animPPTView = new LPAnimPPTView(pptView.getContext(), room);
        animPPTView.setPreviewDoc(isPreview);

        whiteboardView = new WhiteboardView(pptView.getContext());
        whiteboardView.setPreviewDoc(isPreview);
        whiteboardView.setH5WebViewConsumeEvent(false); // 不拦截 H5 白板手势

        animPPTView.setRouterListener(whiteboardView);
        whiteboardView.setAnimPPT(true);
        whiteboardView.setLPAnimRouterListener(animPPTView);

        loadAnimPPTUrl(room);

        // The view is given the presenter even when it is null, but the presenter is only pointed
        // back at the view when one exists.
        if (animPPTReceivePresenter != null) {
            animPPTReceivePresenter.setView(animPPTView);
        }
        animPPTView.setPPTPresenter(animPPTReceivePresenter);

        whiteboardView.setTouchAble(touchAble);
        whiteboardView.setLpAnimPPTRequestListener(pptView);
        whiteboardView.setOnBoardTouchListener(this);
        whiteboardView.setShapeSendListener(pptView);
        whiteboardView.setOnPageSelectedListener(pptView);
        whiteboardView.setFlipEnable(flipEnabled);
        whiteboardView.setOnWindowSizeListener(pptView);
        whiteboardView.setBackgroundColor(ContextCompat.getColor(pptView.getContext(), R.color.lp_ppt_transparent));
    }


    /**
     * Each view is removed from pptView before it is re-added, so repeated attaches don't stack
     * duplicate children. The whiteboard is added after the PPT view, so it sits on top and
     * receives touches first.
     */
    public final void attachViews() {
        if (pptView == null || whiteboardView == null || animPPTView == null) {
            return;
        }

        if (whiteboardView.getParent() != null) {
            pptView.removeView(whiteboardView);
        }
        if (animPPTView.getParent() != null) {
            pptView.removeView(animPPTView);
        }

        pptView.setBackgroundColor(pptView.getPPTBgColor());

        pptView.addView(animPPTView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pptView.addView(whiteboardView, params);
    }

    /**
     * Setup must come before the dispatcher is cleared and given the whiteboard, or it would
     * register a null board.
     */
    public void initWithRoom(LiveRoom room) {
        liveRoom = room;

        setupAnimPPTViews(room);
        shapeDispatcher = pptView.getShapeDispatcher();

        attachViews();

        shapeDispatcher.clearWhiteboardList();
        shapeDispatcher.setAnimPPTEnabled(true);
        shapeDispatcher.addWhiteboard(whiteboardView);

        shapeVM = pptView.getShapeVM();

        addNavigationArrows();
    }

    /**
     * can_page is true when the room is neither OneOnOne nor Multi, or when the user is neither
     * Student nor Visitor, because && binds tighter than ||. For example, a Student in a OneOnOne
     * room gets can_page=0, while the same Student in another room type gets 1. Any exception,
     * such as a failed cast to LiveRoomImpl, is only printed, and the view is then left without a
     * URL.
     */
    public void loadAnimPPTUrl(LiveRoom room) {
        try {
            String avatar = room.getCurrentUser().getAvatar();
            avatar = TextUtils.isEmpty(avatar) ? "" : avatar;
            boolean couldPage;
            couldPage = room.getRoomType() != LPConstants.LPRoomType.OneOnOne && room.getRoomType() != LPConstants.LPRoomType.Multi
                    || room.getCurrentUser().getType() != LPConstants.LPUserType.Student && room.getCurrentUser().getType() != LPConstants.LPUserType.Visitor;
            LPConstants.LPUserType type = room.getCurrentUser().getType();
            // Only the avatar, the name and the custom color are URL-encoded; the room id, token,
            // number, type and group are appended as they are.
            String url = LPConstants.BASE_ANIM_PPT_URL + "?class_id=" + room.getRoomId()
                    + "&token=" + ((LiveRoomImpl) room).getRoomToken()
                    + "&user_avatar=" + URLEncoder.encode(avatar, "UTF-8")
                    + "&user_name=" + URLEncoder.encode(room.getCurrentUser().getName(), "UTF-8")
                    + "&user_number=" + room.getCurrentUser().getNumber()
                    + "&user_type=" + type.getType()
                    + "&user_group=" + room.getGroupId()
                    + "&can_page=" + (couldPage ? "1" : "0")
                    + "&is_preview=" + (isPreview ? "1" : "0");
            if (room.getCustomColor() != null) {
                url = url + "&whiteboard_color=" + URLEncoder.encode(room.getCustomColor().blackboardColor, "UTF-8");
            }

            // has_whiteboard=0 is appended only when the PPT view reports a non-empty PC doc id.
            if (!TextUtils.isEmpty(pptView.getPCDocId())) {
                url += "&has_whiteboard=0";
            }

            animPPTView.loadUrl(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setAnimPPTReceivePresenter(LPAnimPPTReceivePresenter animPPTReceivePresenter) {
        this.animPPTReceivePresenter = animPPTReceivePresenter;
    }

    public void setOnShapeSelectedListener(Whiteboard.OnShapeSelectedListener onShapeSelectedListener) {
        if (whiteboardView != null) {
            whiteboardView.setOnShapeSelectedListener(onShapeSelectedListener);
        }
    }

    public void setWebViewOpenFileChooseListener(PPTView.WebViewOpenFileChooseListener listener) {
        if (animPPTView != null) {
            animPPTView.setWebViewOpenFileChooseListener(listener);
        }
    }

    /**
     * This does nothing until addNavigationArrows has created both arrows.
     */
    public void setArrowsVisible(boolean visible) {
        if (visible) {
            if (previousArrow != null && nextArrow != null) {
                previousArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (previousArrow != null && nextArrow != null) {
                previousArrow.setVisibility(View.GONE);
                nextArrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The whiteboard returns the ids of the shapes it erased locally. The view model is told about
     * them only when that string is non-empty, addressed by the model's docId and page in relative
     * mode or by the docList entry for currentPage otherwise. In absolute mode, an out-of-range or
     * null entry returns before anything is erased.
     */
    public void eraseCurrentShapes() {
        if (whiteboardView == null || pageChangeEndModel == null) {
            return;
        }
        if (pageChangeEndModel.useRelativePage) {
            String ids = whiteboardView.eraseShapes();
            if (TextUtils.isEmpty(ids)) {
                return;
            }
            shapeVM.eraseShapes(pageChangeEndModel.docId, pageChangeEndModel.page, ids);
        } else {
            if (currentPage >= docList.size() || docList.get(currentPage) == null) {
                return;
            }
            String ids = whiteboardView.eraseShapes();
            if (TextUtils.isEmpty(ids)) {
                return;
            }
            if ("0".equals(docList.get(currentPage).docId)) {
                shapeVM.eraseShapes(docList.get(currentPage).docId, docList.get(currentPage).pageId, ids);
            } else {
                shapeVM.eraseShapes(docList.get(currentPage).docId, docList.get(currentPage).index, ids);
            }
        }
    }

    /**
     * The presenter is kept but detached from the dead view; liveRoom, docList and the page fields
     * are left as they are.
     */
    public void destroy() {
        if (animPPTView != null) {
            animPPTView.destroy();
        }
        animPPTView = null;

        if (whiteboardView != null) {
            whiteboardView.destroy();
        }
        whiteboardView = null;

        nextArrow = null;
        previousArrow = null;

        if (shapeDispatcher != null) {
            shapeDispatcher.onDestroy();
        }
        shapeDispatcher = null;
        shapeVM = null;

        if (animPPTReceivePresenter != null) {
            animPPTReceivePresenter.setView(null);
        }
    }

    public void pause() {
        if (animPPTView != null) {
            animPPTView.onPause();
        }
    }

    public void setPPTAuth(boolean pptAuth) {
        if (whiteboardView != null) {
            whiteboardView.setPPTAuth(pptAuth);
        }
    }

    public void setPPTEditMode(LPConstants.PPTEditMode pptEditMode) {
        if (whiteboardView != null) {
            whiteboardView.setPPTEditMode(pptEditMode);
        }
    }

    public void refreshEditMode() {
        if (whiteboardView != null) {
            whiteboardView.setPPTEditMode(pptView.getPPTEditMode());
            whiteboardView.setCustomShapeType(pptView.getPptShapeType());
        }
    }

    public void sendDrawText(String text, String color) {
        if (whiteboardView != null) {
            whiteboardView.sendDrawTextConfirmed(text, color);
        }
    }

    public void setTextSize(int textSize) {
        if (whiteboardView != null) {
            whiteboardView.setPaintTextSize(textSize);
        }
    }

    public void setDocList(List<LPDocListViewModel.DocModel> docList) {
        // Taking a copy means later changes to the caller's list do not affect page lookups here.
        this.docList = new ArrayList<>(docList);
    }

    public int getCurrentPage() {
        return currentPage;
    }


    public int getDocCount() {
        if (docList == null) {
            return 0;
        }
        return docList.size();
    }

    public void notifySizeChanged() {
        if (animPPTView != null) {
            animPPTView.sizeChange();
        }
    }


    public void setCurrentPage(int p) {
        currentPage = p;
    }

    public void setH5PPT(boolean h5) {
        if (animPPTView != null) {
            animPPTView.setIsH5PPT(h5);
        }
    }


    public void setShapeStrokeWidth(float pptStrokeWidth) {
        if (whiteboardView != null) {
            whiteboardView.setShapeStrokeWidth(pptStrokeWidth);
        }
    }

    public void setCustomStrokeWidth(float strokeWidth) {
        if (whiteboardView != null) {
            whiteboardView.setCustomShapeStrokeWidth(strokeWidth);
        }
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
        if (whiteboardView != null) {
            whiteboardView.setFlipEnable(flipEnabled);
        }
    }

    public void setCustomShapeType(LPConstants.ShapeType shapeType) {
        if (whiteboardView != null) {
            whiteboardView.setCustomShapeType(shapeType);
        }
    }

    public void setShapeColor(int pptColor) {
        if (whiteboardView != null) {
            whiteboardView.setShapeColor(pptColor);
        }
    }

    /**
     * Out-of-range positions are ignored. With animate false, only the whiteboard identity
     * changes, and only when the page differs. With animate true, the H5 view is always told to go
     * to the page, even the current one. For example, if currentPage is 2, selectPage(false, 2)
     * does nothing, while selectPage(true, 2) sends gotoPage again.
     */
    public void selectPage(boolean animate, int position) {
        if (position >= docList.size() || position < 0) {
            return;
        }
        if (whiteboardView != null && docList.get(position) != null && (animate || position != currentPage)) {
            LPDocListViewModel.DocModel docModel = docList.get(position);
            whiteboardView.setIdentity(docModel.docId, docModel.index, docModel.pageId);
            currentPage = position;
            if (animate) {
                animPPTView.gotoPage(docModel.docId, docModel.index);
            }
        }
    }

    public void nextPage() {
        whiteboardView.gotoNextPage();
    }

    public void prevPage() {
        whiteboardView.gotoPrevPage();
    }

    public void onRecordChange(LPJsonModel model) {
        whiteboardView.onH5RecordChange(model);
    }

    public void setMaxPage(int maxPage) {
        if (whiteboardView != null) {
            whiteboardView.setMaxPage(maxPage);
        }
    }

    /**
     * In absolute mode, model.page is used as an index into docList rather than a page of
     * model.docId.
     */
    public void requestPageShapes(LPAnimPPTPageChangeEndModel model) {
        if (!model.useRelativePage) {
            if (model.page >= docList.size()) return;
            if (shapeVM != null && docList.get(model.page) != null) {
                if ("0".equals(docList.get(model.page).docId)) {
                    shapeVM.requestPageAllShape(docList.get(model.page).docId, docList.get(model.page).pageId);
                } else {
                    shapeVM.requestPageAllShape(docList.get(model.page).docId, docList.get(model.page).index);
                }
            }
        } else {
            shapeVM.requestPageAllShape(model.docId, model.page);
        }
    }

    /**
     * In relative mode, model.page serves as both the page index and the page id of the identity.
     */
    public void updateIdentity(LPAnimPPTPageChangeEndModel model) {
        if (model.useRelativePage) {
            whiteboardView.setIdentity(model.docId, model.page, model.page);
        } else {
            if (model.page >= docList.size()) return;
            if (docList.get(model.page) != null) {
                whiteboardView.setIdentity(docList.get(model.page).docId, docList.get(model.page).index, docList.get(model.page).pageId);
            }
        }
    }

    public void invalidateTextBoundary() {
        if (whiteboardView != null) {
            whiteboardView.invalidateTextBoundary();
        }
    }

    public void eraseAllShapes() {
        if (pageChangeEndModel == null) {
            return;
        }
        if (pageChangeEndModel.useRelativePage) {
            shapeVM.eraseAllShape(pageChangeEndModel.docId, pageChangeEndModel.page);
        } else {
            if (currentPage >= docList.size() || docList.get(currentPage) == null) {
                return;
            }
            if ("0".equals(docList.get(currentPage).docId)) {
                shapeVM.eraseAllShape(docList.get(currentPage).docId, docList.get(currentPage).pageId);
            } else {
                shapeVM.eraseAllShape(docList.get(currentPage).docId, docList.get(currentPage).index);
            }

        }
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
        if (whiteboardView != null) {
            whiteboardView.setTouchAble(touchAble);
        }
    }

    /**
     * The whiteboard reports which edge is being dragged and how strongly. The previous arrow
     * fades in only past the first page, and the next arrow only while currentPage is below the
     * PPT view's max page.
     */
    @Override
    public void onBoardTouch(boolean isLeft, int alpha) {
        if (isLeft) {
            if (currentPage > 0) {
                previousArrow.setAlpha(alpha);
            }
        } else {
            if (currentPage < pptView.getMaxPage()) {
                nextArrow.setAlpha(alpha);
            }
        }
    }


    @Override
    public void onTouchEnd() {
        // Both arrows go back to fully transparent whatever their alpha was.
        previousArrow.setAlpha(0);
        nextArrow.setAlpha(0);
    }

    /**
     * The reported (docId, page) pair is turned into an absolute index, and the model is stored so
     * the erase methods can pick relative or absolute addressing.
     */
    public void updatePageChange(LPAnimPPTPageChangeEndModel model) {
        currentPage = liveRoom.getDocListVM().getAbsolutePageIndex(model.docId, model.page);
        pageChangeEndModel = model;
    }

    public void setOnViewTapListener(OnViewTapListener onViewTapListener) {
        this.onViewTapListener = onViewTapListener;
        if (whiteboardView != null) {
            whiteboardView.setOnViewTapListener(onViewTapListener);
        }
    }

    public OnViewTapListener getOnViewTapListener() {
        return onViewTapListener;
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.onDoubleTapListener = onDoubleTapListener;
        if (whiteboardView != null) {
            whiteboardView.setOnDoubleTapListener(onDoubleTapListener);
        }
    }

    public void setDoubleTapScaleEnable(boolean enable) {
        if (whiteboardView != null) {
            whiteboardView.isDoubleTapScaleEnable(enable);
        }
    }

    public OnDoubleTapListener getOnDoubleTapListener() {
        return onDoubleTapListener;
    }

    public void setPPTCanState(boolean state) {
        if (animPPTView != null) {
            animPPTView.setPPTCanState(state);
        }
    }

    public void setH5PlayMode(LPConstants.H5PlayMode h5PlayMode) {
        if (whiteboardView != null) {
            whiteboardView.setH5PlayMode(h5PlayMode);
        }
    }

    /**
     * Copies the whiteboard's current size and offsets into info; info stays untouched when either
     * one is null.
     */
    public void fillPositionInfo(LaserShapeLayer.PositionInfo info) {
        if (whiteboardView == null || info == null) {
            return;
        }
        info.width = whiteboardView.getCurrentWidth();
        info.height = whiteboardView.getCurrentHeight();
        info.offsetWidth = whiteboardView.getOffsetWidth();
        info.offsetHeight = whiteboardView.getOffsetHeight();
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public void endTouch() {
        if (whiteboardView != null) {
            whiteboardView.touchEnd(null);
        }
    }

    /**
     * Only Assistant users may change page-change sync; calls for any other user, or before
     * initWithRoom, do nothing.
     */
    public void setPageChangeSync(boolean pageChangeSync) {
        if (liveRoom == null || liveRoom.getCurrentUser().getType() != LPConstants.LPUserType.Assistant) {
            return;
        }
        if (animPPTView != null) {
            animPPTView.setPageChangeSync(pageChangeSync);
        }
    }
}
