/*
 * Implements the view layer of the main web screen as a RelativeLayout. It inflates the main web
 * layout, owns the primary MyWebView and stacks extra page views on top of it for windows a page
 * opens. A presenter given through setPresenter drives it: it hands over the web clients, asks for
 * URLs, reports progress and errors and asks for dialogs, while the view calls back into the
 * presenter for login state, cache policy and popup actions. Scroll and touch events on the main
 * web view update shared fields (scrollDirection, toolbarHeight, statusBarChanged) that decide
 * when the bottom toolbar slides and the status bar is tinted. The context must be a
 * MainWebActivity, and setPresenter and setOnSingleClickListener must run before
 * configureWebSettings or setBottomToolbar.
 */
package com.garnotra.ec.main;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.R;
import app.api.ApiClient;
import app.menu.BottomBar;
import app.menu.TapMenu;
import app.shop.core.bottombar.BottomMenuIcons;
import app.shop.core.dialog.PushDialog;
import app.shop.core.popup.PopupDialog;
import app.popup.PopupInfo;

import com.garnotra.ec.common.CommonErrorCode;
import com.garnotra.ec.setting.SettingActivity;
import com.garnotra.ec.utils.AppUtils;
import com.garnotra.ec.utils.ClickListener;
import com.garnotra.ec.utils.MyGlideModule;
import com.garnotra.ec.webview.MyWebView;
import com.garnotra.ec.webview.MyWebViewClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * 웹뷰 액티비티의 view를 담당하는 클래스
 */
public class Cafe24WebViewView extends RelativeLayout implements WebViewContract, View.OnTouchListener {

    /**
     * Main web view taken from the inflated layout; navigation, reload, cache and settings calls
     * that are not aimed at a stacked page go here.
     */
    private MyWebView contentWebView;

    private FrameLayout webViewContainer;

    /**
     * Error overlay filled and shown by showWebError; init hides it so a fresh screen starts
     * without it.
     */
    private FrameLayout webViewErrorContainer;
    
    private ProgressBar progressBar;

    /**
     * Progress bar of the most recently added page view; addNewWebView reassigns it each time, so
     * only the top stacked page shows progress.
     */
    private ProgressBar newPageProgressBar;

    /**
     * Stack of inflated page views in the order they were added to webViewContainer; the last
     * element is the top page that back handling, the close button and JS alerts remove.
     */
    private ArrayList<View> newWebViewList;

    /**
     * Built in setBottomToolbar and null before that, which makes the toolbar show and hide
     * methods return at once.
     */
    private BottomBar cafe24ShopFrontBottomBar;

    /**
     * Holder of the bottom bar; its height and alpha are what the show and hide animations change.
     */
    private FrameLayout bottomToolbarContainer;

    /**
     * Menu slots looked up by key from the bottom bar; each can be null when the chosen theme has
     * no slot for that key.
     */
    private LinearLayout refreshButton;

    private LinearLayout previousButton;
    
    private LinearLayout nextButton;

    /**
     * Icon views are the first child of each slot; for style bars their pressed state is also used
     * as the disabled look.
     */
    private ImageView ivPrevious;

    private ImageView ivNext;

    private ImageView ivRefresh;

    /**
     * Debug console layout, inflated once in init with no parent and attached as its own window by
     * showConsole.
     */
    private View consoleLogView;
    
    /**
     * Stays null until showConsole first runs; appendConsoleLine reads null as "console never
     * opened" and switches console mode off.
     */
    private TextView consoleTextview;
    
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView popupTitleCurrentUrl;

    private PopupDialog popupDialog;
    
    /**
     * Shared by error, JS alert and JS confirm dialogs; each of those first dismisses the previous
     * one, so only one of them is on screen at a time.
     */
    private PushDialog alertDialog;
    
    /**
     * Kept apart from alertDialog so a notice does not replace an open alert, and vice versa.
     */
    private PushDialog noticeDialog;

    private MainContract presenter;

    private Toast backPressToast;
    
    /**
     * TapMenu code for style bars and 0 for any other bar; setRefreshIconState uses it as an index
     * into the theme icon array.
     */
    private int bottomMenuThemeIndex = 0;

    /**
     * 1 after a scroll step where scrollY grew, 0 after any other step; read on finger lift to
     * decide whether the toolbar hides or shows.
     */
    private int scrollDirection;

    /**
     * Height measured just before the hide animation; the show animation grows back to it. It is 0
     * until the first hide.
     */
    private int toolbarHeight;

    /**
     * True while a delayed hide from delayProgressHide is pending, so reports between 70 and 94 do
     * not queue a second hide.
     */
    boolean progressDelayed;

    /**
     * Both animators are created on first use and reused afterwards; each direction checks whether
     * the other is running before it starts.
     */
    private ValueAnimator showToolbarAnimator;

    private ValueAnimator hideToolbarAnimator;

    /**
     * Collects every decoded console line, one per line; it outlives the overlay window, so
     * reopening the console shows earlier output.
     */
    private StringBuffer consolelogbuffer = new StringBuffer();

    /**
     * Error-view buttons; their tags let the single shared click listener tell them apart.
     */
    private TextView finishButton;

    private TextView retryButton;

    /**
     * Read when setBottomToolbar or configureWebSettings wires the error buttons, so it has to be
     * set before those calls.
     */
    private ClickListener onSingleClickListener;

    /**
     * Image view of the recently viewed slot, looked up once and then reused for every image load.
     */
    private ImageView recentlyViewedImage;

    /**
     * True while the status bar is tinted and the content pushed down, so updateStatusBar animates
     * only when that state changes.
     */
    private boolean statusBarChanged = false;

    /**
     * Used when the view is built in code; init inflates and wires the child views at once.
     */
    public Cafe24WebViewView(Context context) {

        super(context);
        init();

    }

    /**
     * Used for XML inflation; it runs the same init as the code constructor.
     */
    public Cafe24WebViewView(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        init();

    }
    public int getBottomMenuThemeIndex() {
        return bottomMenuThemeIndex;
    }

    public BottomBar getCafe24ShopFrontBottomBar(){
        return cafe24ShopFrontBottomBar;
    }

    public View getConsoleLogView() {
        return consoleLogView;
    }

    public TextView getConsoleTextview() {
        return consoleTextview;
    }

    /**
     * Returns the live buffer and not a copy; onTouch clears it through this getter.
     */
    public StringBuffer getConsolelogbuffer() {
        return consolelogbuffer;
    }

    public MyWebView getContentWebView(){
        return contentWebView;
    }

    public ImageView getIvRefresh() {
        return ivRefresh;
    }

    /**
     * Returns the live list; a caller that changes it must also change webViewContainer so both
     * keep holding the same pages.
     */
    public ArrayList<View> getNewWebViewList(){
        return newWebViewList;
    }

    public TextView getPopupTitleCurrentUrl (){
        return popupTitleCurrentUrl;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public FrameLayout getWebViewContainer(){
        return webViewContainer;
    }

    public FrameLayout getWebViewErrorContainer() {
        return webViewErrorContainer;
    }

    /**
     * With auto login off, clears back and forward history and the cache, including disk files;
     * with it on, both are kept, which matches configureWebSettings enabling caching in that case.
     * Needs the presenter to be set.
     */
    public void clearHistoryAndCache(){

        // clear history and cache. 캐시 설정에 따른 처리
        if(contentWebView != null && !presenter.isAutoLogin() ) {
            contentWebView.clearHistory();
            contentWebView.clearCache(true);
        }

    }

    /**
     * Applies the same auto-login rule as clearHistoryAndCache before destroy(); the web view must
     * not be used after this call.
     */
    public void destroyWebView(){

        if(contentWebView != null){
            if(!presenter.isAutoLogin() ) {
                contentWebView.clearHistory();
                contentWebView.clearCache(true);
            }
            contentWebView.destroy();
        }

    }

    public void goBack(){
        contentWebView.goBack();
    }

    public void goForward(){
        contentWebView.goForward();
    }

    /**
     * Touch handler for the refresh slot of non-style bars. It acts only on ACTION_UP and expects
     * the view's tag to be a non-null String that contains REFRESH. In console mode the button
     * empties the log; otherwise it stops a load in progress, or when idle it shows the icon
     * pressed and reloads. It returns true only for a handled lift, so other events still reach
     * the view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            if ( ((String) view.getTag()).contains("REFRESH") ) {
                if (((MainWebActivity)getContext()).getSession().isWebviewConsoleLogView()) {
                    // debug : console log view
                    getConsolelogbuffer().setLength(0);
                    // Rewrites the text view from the now empty buffer; decoding "" and appending
                    // a newline leaves the buffer holding a single blank line.
                    appendConsoleLine("");
                }
                else {
                    // While a page is loading, the same button acts as stop instead of reload.
                    if(presenter.getWebViewClient().isLoading()){
                        contentWebView.stopLoading();

                    }
                    else {
                        if (ivRefresh != null) {
                            ivRefresh.setPressed(true);
                        }
                        // 3. Page 새로 고침
                        reload();
                    }
                }

                return true;
            }

        }
        return false;
    }

    /**
     * Runs location.reload(true) inside the current page through a javascript: URL, so the page
     * itself performs the reload; both the refresh button and pull-to-refresh use it.
     */
    public void reload(){
        contentWebView.loadUrl("javascript:window.location.reload( true )");
    }

    public void stopLoading(){
        contentWebView.stopLoading();
    }

    /**
     * Shows or hides the new-push badge on the bottom bar. The badge layout is inflated only once,
     * and finding rlSettingPushIconArea in the hierarchy marks that it is already there. It goes
     * into the NOTIFICATION slot with a count when the bar has one, otherwise into the SETTINGS
     * slot with only an icon. A count of zero or less hides both icons, and only if the badge
     * exists.
     */
    public void setBottomMenuPushIcon(int newPushCount) {

        if( newPushCount > 0 ){
            // Decides once per call which slot hosts the badge; both the insert and the update
            // below use this choice.
            boolean putPushCount =  cafe24ShopFrontBottomBar.getMenuLayout("NOTIFICATION") != null;

            if( findViewById(R.id.rlSettingPushIconArea) == null ) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent, so the slot it is added to supplies its layout params;
                // the 40dp minimum height is converted to pixels for the screen density.
                View menuView = inflater.inflate(R.layout.setting_badge_item, null);
                menuView.setMinimumHeight((int) AppUtils.getInstance().dpToPx(40.0F, getContext()));
                if (putPushCount) {
                    cafe24ShopFrontBottomBar.getMenuLayout("NOTIFICATION").addView(menuView);
                    menuView.findViewById(R.id.ivNotiboxCountPushIcon).setVisibility(View.VISIBLE);
                }
                else {
                    cafe24ShopFrontBottomBar.getMenuLayout("SETTINGS").addView(menuView);
                    menuView.findViewById(R.id.ivSettingNewPushIcon).setVisibility(View.VISIBLE);
                }
            }
            // Runs on every positive count, so later calls update the text of a badge that already
            // exists.
            if (putPushCount) {
                findViewById(R.id.ivNotiboxCountPushIcon).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ivNotiboxCountPushIcon)).setText(String.valueOf(newPushCount));
            }
            else {
                findViewById(R.id.ivSettingNewPushIcon).setVisibility(View.VISIBLE);
            }
        }
        else{
            if( findViewById(R.id.rlSettingPushIconArea) != null ) {
                findViewById(R.id.ivNotiboxCountPushIcon).setVisibility(View.GONE);
                findViewById(R.id.ivSettingNewPushIcon).setVisibility(View.GONE);
            }
        }
    }

    /**
     * URL-decodes a console message as UTF-8, adds it and a newline to the buffer and shows the
     * whole buffer. With null, nothing is added and the buffer is only redrawn; showConsole uses
     * this to replay old output. Example: "a%2Bb+c" is decoded to "a+b c", because URLDecoder
     * turns + into a space. If the overlay was never opened, the session's console flag is turned
     * off and hideConsole runs instead.
     */
    public void appendConsoleLine(String consoleText) {

        if (consoleTextview == null) {
            ((MainWebActivity)getContext()).getSession().setWebviewConsoleLogView(false);
            hideConsole();
        }
        else {
            try {
                if (consoleText != null)
                {
                    consoleText = URLDecoder.decode(consoleText, "utf-8");
                    consolelogbuffer.append(consoleText).append("\n");
                }
                consoleTextview.setText(consolelogbuffer.toString());
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setOnSingleClickListener(ClickListener singleClickListener){
        this.onSingleClickListener = singleClickListener;
    }

    /**
     * Ignored when the layout has no refresh layout; the Boolean is unboxed, so it must not be
     * null.
     */
    public void setSwipeRefreshLayoutRefreshing(Boolean isRefreshing){
        if(swipeRefreshLayout != null){
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    /**
     * Loads the image at srcUrl through MyGlideModule into the recently viewed slot of the bottom
     * bar. The slot's image view is looked up once; if the bar or slot is missing, the lookup
     * fails quietly and no image is loaded. A non-null bottomMenuColor adds a framed background
     * with 3px padding, white for "white" in any case and gray for any other value; null removes
     * the frame and the padding.
     */
    public void loadRecentlyViewedImage(String srcUrl, String bottomMenuColor){

        if(recentlyViewedImage == null){
            try {
                recentlyViewedImage = (ImageView) cafe24ShopFrontBottomBar.getMenuLayout("RECENTLY_VIEWED_ITEMS").getChildAt(0);
            }
            catch (Exception e){
            }
        }
        if(recentlyViewedImage != null) {

            MyGlideModule.loadImage(getContext(), srcUrl, null, null, new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap loadedImage, @Nullable com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {

                    if (loadedImage != null) {
                        // Registers the same bitmap for the idle, pressed and focused states, so
                        // touching the slot leaves the picture unchanged; the idle entry needs
                        // both not pressed and not focused.
                        StateListDrawable states = new StateListDrawable();
                        states.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_focused}, new BitmapDrawable(getResources(), loadedImage));
                        states.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(getResources(), loadedImage));
                        states.addState(new int[]{android.R.attr.state_focused}, new BitmapDrawable(getResources(), loadedImage));
                        if (bottomMenuColor != null) {
                            if (bottomMenuColor.equalsIgnoreCase("white")) {
                                Drawable background = getResources().getDrawable(R.drawable.recentproduct_ractangle_white);
                                recentlyViewedImage.setBackground(background);
                            } else {
                                Drawable background = getResources().getDrawable(R.drawable.recentproduct_ractangle_gray);
                                recentlyViewedImage.setBackground(background);
                            }
                            // Padding is given in raw pixels, not dp, so the frame looks thinner
                            // on dense screens.
                            recentlyViewedImage.setPadding(3, 3, 3, 3);
                        } else {
                            recentlyViewedImage.setBackground(null);
                            recentlyViewedImage.setPadding(0, 0, 0, 0);
                        }

                        // The image load can finish after the screen starts closing, so the
                        // drawable is set only while the activity is not finishing.
                        if (!((Activity) getContext()).isFinishing()) {
                            recentlyViewedImage.setImageDrawable(states);
                        }
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable drawable) {
                    // no-op
                }
            });
        }
    }

    /**
     * Collapses the bottom toolbar: height goes from the measured size to 0 and alpha from 1 to 0
     * over 300 ms, then the container is set to GONE. It returns at once when there is no bar or
     * when the bar or its container is already gone. The animator and its listeners are built on
     * first use and reused later. It does not start while the show animation is running, so the
     * two never change the height at the same time.
     */
    public void hideBottomToolbar() {

        if (cafe24ShopFrontBottomBar == null || cafe24ShopFrontBottomBar.getVisibility() == View.GONE
                || bottomToolbarContainer == null || bottomToolbarContainer.getVisibility() == View.GONE) {
            return;
        }

        boolean readyToStartAnim = false;

        if (hideToolbarAnimator == null) {
            hideToolbarAnimator = new ValueAnimator();
            hideToolbarAnimator.setDuration(300);

            hideToolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Drops the content's bottom margin to 0 on every frame, so the page fills the
                    // space the toolbar gives up as it shrinks.
                    RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                    contentLayoutParams.bottomMargin = 0;
                    swipeRefreshLayout.setLayoutParams(contentLayoutParams);

                    bottomToolbarContainer.getLayoutParams().height = (int) valueAnimator.getAnimatedValue("height");
                    bottomToolbarContainer.requestLayout();
                    bottomToolbarContainer.setAlpha((float) valueAnimator.getAnimatedValue("alpha"));
                }
            });

            hideToolbarAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // The container has to be visible for the shrinking to be seen.
                    bottomToolbarContainer.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                    contentLayoutParams.bottomMargin = 0;
                    swipeRefreshLayout.setLayoutParams(contentLayoutParams);

                    // Setting GONE at the end is what later lets showBottomToolbar get past its
                    // guard.
                    bottomToolbarContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

            });
            readyToStartAnim = true;

        } else if ( !hideToolbarAnimator.isRunning() || !hideToolbarAnimator.isStarted()) {
            readyToStartAnim = true;
        }

        if (readyToStartAnim) {
            // 애니메이션 시작 전에, Toolbar Height 를 측정하여 적용한다.
            if (showToolbarAnimator == null || (!showToolbarAnimator.isRunning() || !showToolbarAnimator.isStarted())) {
                // Measured before the animation changes it; showBottomToolbar reuses the value.
                // For example, a 168px bar animates its height 168→0 and its alpha 1.0→0.0.
                toolbarHeight = bottomToolbarContainer.getMeasuredHeight();

                PropertyValuesHolder toolbarHeightPropertyValuesHolder = PropertyValuesHolder.ofInt("height", toolbarHeight, 0);
                PropertyValuesHolder toolbarAlphaPropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
                hideToolbarAnimator.setValues(toolbarHeightPropertyValuesHolder, toolbarAlphaPropertyValuesHolder);
                hideToolbarAnimator.start();
            }
        }

    }

    /**
     * Inflates main_webview into this layout and picks up the views every later method needs: the
     * web view, both containers, the progress bar, the detached console layout and
     * pull-to-refresh, which reloads the page. The error container starts hidden.
     */
    public void init() {

        inflate(getContext(), R.layout.main_webview, this);
        webViewContainer = findViewById(R.id.webview_container);
        webViewErrorContainer = findViewById(R.id.flErrorViewContainer);
        webViewErrorContainer.setVisibility(View.GONE);
        contentWebView = findViewById(R.id.wvContentWebView);
        progressBar = findViewById(R.id.progressBar);

        newWebViewList = new ArrayList<>();

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; showConsole attaches it later as a separate window.
        consoleLogView = inflater.inflate(R.layout.webview_console_log_view, null);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 3. Page 새로 고침
                reload();
            }
        });

    }

    /**
     * Creates a web view for a page opened as a new window. The web view is wrapped in an inflated
     * new_page_view with a title bar, close button and its own progress bar, and the wrapper is
     * pushed onto both webViewContainer and newWebViewList so it covers earlier pages. The caller
     * gets the web view back to configure and load. popupTitleCurrentUrl and newPageProgressBar
     * are switched to the new page, so they always point at the top one.
     */
    public MyWebView addNewWebView() {


        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View newPageView = layoutInflater.inflate(R.layout.new_page_view, null);

        MyWebView newWebView = new MyWebView(contentWebView.getContext());
        newWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        RelativeLayout newPageWebViewArea =  newPageView.findViewById(R.id.rlNewPageWebViewArea);

        // Of the main view's settings, only the user agent string is copied here, including
        // anything appendUserAgent added before this call.
        newWebView.getSettings().setUserAgentString(getContentWebView().getSettings().getUserAgentString());
        newPageWebViewArea.addView(newWebView);

        ImageView ivLeftBtn =newPageView.findViewById(R.id.ivLeftBtn);
        popupTitleCurrentUrl = newPageView.findViewById(R.id.txtCurrentPageUrl);
        // The left button closes the top page through the same pop that removeLastNewWebView does.
        ivLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 뷰 그룹 에서 최상단 뷰 삭제
                removeLastNewWebView();
            }
        });

        webViewContainer.addView(newPageView);
        newWebViewList.add(newPageView);

        newPageProgressBar = newPageView.findViewById(R.id.new_page_progressBar);

        // With transparent scrolling on, the title bar is padded down by the status bar height and
        // the page's progress bar is pinned to the bottom of its parent.
        if(ApiClient.getSessionManager(getContext()).isScrollTransparent()) {
            View toolbarArea = newPageView.findViewById(R.id.rlToplbarArea);
            toolbarArea.setPadding(0,AppUtils.getInstance().getStatusBarHeight(getContext()),0,0);
            addRuleToProgress(newPageProgressBar, RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        return newWebView;
    }

    /**
     * Always shows the off toast, then removes the overlay window. removeView throws when the view
     * is not attached, and that is swallowed, so calling this twice has no further effect.
     */
    public void hideConsole() {
        Toast.makeText(getContext(), "webview debug mode off", Toast.LENGTH_SHORT).show();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if( consoleLogView != null){
            try {
                wm.removeView(consoleLogView);
            }catch (Exception e){

            }
        }
    }

    /**
     * Attaches the console as a full-screen translucent window, with TYPE_APPLICATION_OVERLAY from
     * Android 8.0 on and TYPE_SYSTEM_ERROR before that; the overlay type needs the draw-over-apps
     * permission. The text view becomes scrollable, the scroller jumps to the bottom once laid
     * out, and earlier buffered lines are replayed. Calling it while the overlay is attached makes
     * addView throw, so it must be paired with hideConsole.
     */
    public void showConsole() {

        Toast.makeText(getContext(), "webview debug mode on", Toast.LENGTH_SHORT).show();

        int windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                2045,
                PixelFormat.TRANSLUCENT);

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        consoleTextview = getConsoleLogView().findViewById(R.id.txtConsoleLog);

        consoleTextview.setMovementMethod(new ScrollingMovementMethod());

        final ScrollView scroller=consoleLogView.findViewById(R.id.consolelog_scroller);

        scroller.setFocusableInTouchMode(true);
        scroller.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // post waits until the view is attached and laid out; run earlier, fullScroll would have
        // no content height to scroll to.
        scroller.post(new Runnable() {
            @Override
            public void run() {
                scroller.fullScroll(View.FOCUS_DOWN);
            }
        });
        wm.addView(consoleLogView, params);

        // appendConsoleLine(null) adds no line and only pushes the saved buffer into the text view
        // just found.
        if (consolelogbuffer.toString().length() > 0) {
            appendConsoleLine(null);
        }
    }

    /**
     * Only ever sets pressed to true, marking the back or forward icon when the main view has no
     * history in that direction; updateNavButtons is what clears the state.
     */
    public void updateNavButtonsPressed() {
        if ( ivPrevious != null && contentWebView != null && !contentWebView.canGoBack()) {
            ivPrevious.setPressed(true);
        }

        if ( ivNext != null && contentWebView != null && !contentWebView.canGoForward()) {
            ivNext.setPressed(true);
        }
    }

    // SwipeRefreshLayout Page 새로고침 가능 여부 체크
    public void setScrollListeners() {

        //Scroll Listener for Swipe refresh layout 및 bottom toobar show/hide
        contentWebView.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
            // Called on each scroll step of the main view. With auto-hide on, it records whether
            // scrollY grew; the toolbar itself moves only on finger lift. With transparent
            // scrolling on, it hands the step and the session's status bar color to
            // updateStatusBar. Pull-to-refresh is then enabled only at the top.
            @Override
            public void onScrollChanged(int scrollX, final int scrollY, final int oldScrollX, final int oldScrollY) {

                if(ApiClient.getSessionManager(getContext()).isBottomMenuAutoHidden()) {
                    if (scrollY > oldScrollY) {
                        scrollDirection = 1;
                    }
                    else {
                        scrollDirection = 0;
                    }
                }

                if(ApiClient.getSessionManager(getContext()).isScrollTransparent()){
                    updateStatusBar(scrollY, oldScrollY, ApiClient.getSessionManager(getContext()).getStatusbarBackgroundColor());
                }

                updateSwipeRefreshEnabled(scrollY, oldScrollY);
            }
        });

        //OnTouchListener for contentWebView
        contentWebView.setOnTouchListener(new OnTouchListener() {
            // Returns false so the web view still gets every event for scrolling and clicks. On
            // lift with auto-hide on, it hides the toolbar after a step where scrollY grew and
            // shows it otherwise; a tap with no scroll reuses the last direction.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if(ApiClient.getSessionManager(getContext()).isBottomMenuAutoHidden()) {
                        if (scrollDirection == 1) {
                            hideBottomToolbar();
                        } else {
                            showBottomToolbar();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Reuses one Toast, so repeated presses update its text instead of stacking toasts; the hint
     * is looked up in the app locale's language each time.
     */
    public void showBackPressToast(){
        final String hintText = AppUtils.getInstance().getLocalizedString(getContext(),AppUtils.getInstance().getLocale().getLanguage(),R.string.back_key_preesed_app_close);

        if(backPressToast == null) {
            backPressToast = Toast.makeText(getContext(), hintText, Toast.LENGTH_SHORT);
        }else{
            backPressToast.setText(hintText);
        }
        backPressToast.show();
    }

    /**
     * Mirror of hideBottomToolbar: height grows from 0 to toolbarHeight and alpha from 0 to 1 in
     * 300 ms. At the end the height goes back to WRAP_CONTENT and the content's bottom margin to
     * the toolbar dimension. It returns early when there is no bar, the bar is gone or the
     * container is already visible, and it does not start while the hide animation runs.
     */
    public void showBottomToolbar() {
        if (cafe24ShopFrontBottomBar == null || cafe24ShopFrontBottomBar.getVisibility() == View.GONE
                || bottomToolbarContainer == null || bottomToolbarContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        boolean readyToStartAnim = false;

        if (showToolbarAnimator == null) {
            showToolbarAnimator = new ValueAnimator();
            showToolbarAnimator.setDuration(300);

            showToolbarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    bottomToolbarContainer.getLayoutParams().height = (int) valueAnimator.getAnimatedValue("height");
                    bottomToolbarContainer.requestLayout();
                    bottomToolbarContainer.setAlpha((float) valueAnimator.getAnimatedValue("alpha"));
                }
            });

            showToolbarAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    bottomToolbarContainer.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                    // Returning to WRAP_CONTENT lets the container size itself from its content
                    // again instead of keeping the last animated pixel value.
                    bottomToolbarContainer.setVisibility(VISIBLE);
                    bottomToolbarContainer.getLayoutParams().height =LayoutParams.WRAP_CONTENT;
                    bottomToolbarContainer.requestLayout();
                    RelativeLayout.LayoutParams contentLayoutParams =  (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                    contentLayoutParams.bottomMargin =  (int) getResources().getDimension(R.dimen.bottom_toolbar_height);
                    swipeRefreshLayout.setLayoutParams(contentLayoutParams);

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

            });
            readyToStartAnim = true;
        } else if (!showToolbarAnimator.isRunning() || !showToolbarAnimator.isStarted()) {
            readyToStartAnim = true;
        }

        if (readyToStartAnim) {
            if (hideToolbarAnimator == null || (!hideToolbarAnimator.isRunning() || !hideToolbarAnimator.isStarted())) {
                // With toolbarHeight 168 the container grows 0→168; before any hide, toolbarHeight
                // is 0, so only the end listener gives the container its size.
                PropertyValuesHolder toolbarHeightPropertyValuesHolder = PropertyValuesHolder.ofInt("height", 0, toolbarHeight);
                PropertyValuesHolder toolbarAlphaPropertyValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);

                showToolbarAnimator.setValues(toolbarHeightPropertyValuesHolder, toolbarAlphaPropertyValuesHolder);
                showToolbarAnimator.start();
            }
        }

    }

    @Override
    public void setPresenter(MainContract presenter) {

        this.presenter = presenter;

    }

    /**
     * Builds the bottom bar and adds it to its container. For type "style" the theme is the
     * TapMenu constant named by menuStyle; any other type, or a name with no such constant
     * (IllegalArgumentException), falls back to theme 0. It then picks up the refresh, previous
     * and next slots and their icons and starts the back and forward icons pressed. Refresh
     * touches of non-style bars go to onTouch, and the error buttons are wired to
     * onSingleClickListener.
     */
    public void setBottomToolbar(String type, String menuStyle) {

        bottomToolbarContainer = findViewById(R.id.rlBottomToolbarContainer);

        try {
            if (type != null && type.equals("style")) {
                //조건문. style 과 plus , default
                bottomMenuThemeIndex = TapMenu.valueOf(menuStyle).getCode();
                cafe24ShopFrontBottomBar = new BottomBar(getContext(), bottomMenuThemeIndex);
            }
            else {
                cafe24ShopFrontBottomBar = new BottomBar(getContext(),0);
            }
        }
        catch (IllegalArgumentException e) {
            cafe24ShopFrontBottomBar = new BottomBar(getContext(), 0);
        }

        // The slot lookups below depend on the bar being created first, since the keys are
        // resolved against this bar instance.
        bottomToolbarContainer.addView(cafe24ShopFrontBottomBar);
        refreshButton = cafe24ShopFrontBottomBar.getMenuLayout("REFRESH");
        previousButton = cafe24ShopFrontBottomBar.getMenuLayout("PREVIOUS");
        nextButton = cafe24ShopFrontBottomBar.getMenuLayout("NEXT");

        //getChildAt(0) 는  ImageView
        if (refreshButton != null) ivRefresh = (ImageView)refreshButton.getChildAt(0);

        if (previousButton != null) {
            ivPrevious = (ImageView)previousButton.getChildAt(0);
            //init setPressed True
            if (ivPrevious != null)
            {
                ivPrevious.setPressed(true);
            }
        }

        if (nextButton != null) {
            ivNext =  (ImageView)nextButton.getChildAt(0);
            //init setPressed True
            if (ivNext != null)
            {
                ivNext.setPressed(true);
            }
        }

        if (refreshButton != null) {
            if (type != null && type.equals("style")) {
                // Style bars get no touch listener here, so onTouch never sees their refresh slot.
                refreshButton.setOnTouchListener(null);
            }
            else {
                refreshButton.setOnClickListener(null); // setOnTouchListener 를 사용하므로 null 처리
                refreshButton.setOnTouchListener(this);
            }
        }


        finishButton = findViewById(R.id.txtFinishBtn);
        finishButton.setTag("errFinish");
        finishButton.setOnClickListener(onSingleClickListener);

        retryButton = findViewById(R.id.txtRetryBtn);
        retryButton.setTag("errRetry");
        retryButton.setOnClickListener(onSingleClickListener);
    }




    /**
     * Pops the top page view from the container and the list. It relies on both holding the same
     * pages, so a non-empty container has to mean a non-empty list.
     */
    public void removeLastNewWebView() {
        if(webViewContainer.getChildCount() > 0){
            View lastWebView = newWebViewList.get(newWebViewList.size() - 1);
            webViewContainer.removeView(lastWebView);
            newWebViewList.remove(lastWebView);
        }
    }

    /**
     * Turns pull-to-refresh off once scrollY grows past 0 and back on only at the very top;
     * scrolling up elsewhere leaves it as it was. Example: 0→40 disables it, 40→10 leaves it
     * disabled, 10→0 enables it.
     */
    public void updateSwipeRefreshEnabled(int scrollY, int oldScrollY) {
        // scroll up
        if(scrollY > oldScrollY && scrollY >= 1){
            swipeRefreshLayout.setEnabled(false);
        }
        // scroll down / top
        else if(scrollY < 1){
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Replaces any open alert with an error dialog, unless the activity is finishing. For login
     * type "logincheck", or "autologin" with a code other than 200, it asks whether to retry, with
     * labels cancel and confirm. The first handler reopens this dialog with the presenter's last
     * error code. The second clears saved auto-login data and starts a new login with the
     * activity's callback. Otherwise it shows the code's message, and confirm resets the session
     * and then either reloads or shows the dialog again.
     */
    public void showErrorDialog(CommonErrorCode code) {
        if(!((MainWebActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog( alertDialog );

            // getLoginType() must not be null here, because equals is called on it.
            if ( ((MainWebActivity) getContext()).getLoginType().equals("logincheck")
                    || (((MainWebActivity) getContext()).getLoginType().equals("autologin")
                    && code.getCode() != 200)) {

                alertDialog = AppUtils.getInstance().createTwoButtonDialog(getContext()
                        , getContext().getString(R.string.autologin_fail_retry_question)
                        , null
                        , getContext().getString(R.string.cancel)
                        , getContext().getString(R.string.confirm)
                        , new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                alertDialog.dismiss();
                                showErrorDialog(presenter.getLastErrorCode());

                            }
                        }, new OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // 1. 자동 로그인 정보 삭제
                                alertDialog.dismiss();

                                AppUtils.getInstance().clearAutoLoginInfo(getContext());
                                ((MainWebActivity) getContext()).requestLogin(((MainWebActivity) getContext()).getLoginCallback());

                            }
                        }
                );
            } else {
                alertDialog = AppUtils.getInstance().createErrorDialog(getContext(), code.getMessage(),getContext().getString(R.string.confirm), new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.resetSession();
                        alertDialog.dismiss();

                        // Only "autologin" with code 200 can reach this branch, so after confirm
                        // that case shows the dialog again with the presenter's last error code,
                        // while every other login type reloads.
                        if ( ((MainWebActivity) getContext()).getLoginType().equals("logincheck")
                                || ((MainWebActivity) getContext()).getLoginType().equals("autologin") ) {
                            showErrorDialog(presenter.getLastErrorCode());
                        }
                        else {
                            reload();
                        }
                    }
                });
            }
            alertDialog.show();
        }
    }

    /**
     * Slides the content's top margin between two pixel values in 200 ms. Each frame also sets the
     * bottom margin to the toolbar dimension, replacing whatever the toolbar animations set.
     */
    public void animateTopMargin(int from, int to){
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(from, to);
        animator.setEvaluator(new IntEvaluator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) swipeRefreshLayout.getLayoutParams();
                layoutParams.setMargins(0, (Integer) animator.getAnimatedValue(), 0, (int) getResources().getDimension(R.dimen.bottom_toolbar_height));
                swipeRefreshLayout.setLayoutParams(layoutParams);
            }
        });
        animator.setDuration(200);
        animator.start();
    }

    @SuppressWarnings("deprecation")
    public void loadUrl(String url){
        //https 강제
        boolean forceSsl = ApiClient.getSessionManager(getContext()).isShopProtocol();
        String sslScheme = null;

        if(forceSsl) {
            sslScheme="https";
        }else {
            sslScheme="http";
        }

        URL parsedUrl = null;

        try {
            parsedUrl = new URL(url);
        }
        catch (MalformedURLException e) {
            // A parse failure is only logged; parsedUrl stays null and the raw URL loads unchanged
            // below.
            e.printStackTrace();
        }

        if(parsedUrl!=null && (parsedUrl.getProtocol().equals("http")||parsedUrl.getProtocol().equals("https"))) {
            // An https link stays https; only http is raised to https when the shop forces it.
            if(sslScheme.equals(parsedUrl.getProtocol()) || parsedUrl.getProtocol().equals("https")) {
                contentWebView.loadUrl(url);
            }else {
                //http -> https 변환
                String newUrl = AppUtils.getInstance().replaceScheme(url, sslScheme);
                contentWebView.loadUrl(newUrl);
            }
        }else {
            //http or https 가 아닌 경우
            contentWebView.loadUrl(url);
        }
    }

    /**
     * Back-key handling. When any page is stacked, the top one goes back in its own history, or is
     * closed if it has none; otherwise the main view goes back. It returns false only when nothing
     * could be done, which leaves the key to the caller.
     */
    public boolean handleBack() {
        boolean isHandled = false;

        if( webViewContainer.getChildCount() > 0 ) {
            View lastWebView = newWebViewList.get(newWebViewList.size() - 1);

            MyWebView newWebView = null;
            // Finds the page's web view by position: the page root, its second child, then that
            // child's first child. This has to match new_page_view, where addNewWebView puts the
            // web view, so changing that layout's child order breaks the lookup.
            RelativeLayout lastWebViewRoot = (RelativeLayout) ((RelativeLayout) lastWebView).getChildAt(0);

            if(lastWebViewRoot != null) {
                RelativeLayout newWebViewParent = (RelativeLayout) lastWebViewRoot.getChildAt(1);

                if(newWebViewParent != null){
                    newWebView = (MyWebView) newWebViewParent.getChildAt(0);
                }
            }

            if (newWebView != null  && newWebView.canGoBack()) {
                newWebView.goBack();
            } else {
                webViewContainer.removeView(lastWebView);
                newWebViewList.remove(lastWebView);
            }

            isHandled = true;
        }
        else if (contentWebView.canGoBack()) {
            contentWebView.goBack();
            isHandled = true;
        }

        return isHandled;
    }

    /**
     * Shows the refresh button as busy or idle. For style bars it swaps in the theme's loading or
     * idle icon and stores the same resource id as the view's tag; other bars use the pressed
     * state. It does nothing until setBottomToolbar has found a refresh icon, and menuType must
     * not be null.
     */
    public void setRefreshIconState(boolean isPressed, String menuType) {
        if (ivRefresh == null) return;

        if (isPressed){
            if (menuType.equals("style")) {
                // 인스턴스 초기화
                BottomMenuIcons.getInstance();
                // bottomMenuThemeIndex has to be a valid index into the theme array; it is the
                // TapMenu code chosen in setBottomToolbar.
                ivRefresh.setImageResource(BottomMenuIcons.getThemes()[bottomMenuThemeIndex].getLoadingIcon());
                BottomMenuIcons.getInstance();
                ivRefresh.setTag(BottomMenuIcons.getThemes()[bottomMenuThemeIndex].getLoadingIcon());
            }
            else{
                ivRefresh.setPressed(true);
            }
        } else {
            if (menuType.equals("style")) {
                // 인스턴스 초기화
                BottomMenuIcons.getInstance();
                ivRefresh.setImageResource(BottomMenuIcons.getThemes()[bottomMenuThemeIndex].getIdleIcon());
                BottomMenuIcons.getInstance();
                ivRefresh.setTag(BottomMenuIcons.getThemes()[bottomMenuThemeIndex].getIdleIcon());
            }
            else{
                ivRefresh.setPressed(false);
            }
        }
    }

    /**
     * Matches the back and forward buttons to the main view's history. When a direction is not
     * available, the slot is disabled and its icon set pressed on style bars or tinted with
     * color_88000000 on other bars. When it is available, the tint or pressed state is cleared and
     * the slot enabled. It needs both the slot and its icon.
     */
    public void updateNavButtons(String menuType) {

        if (previousButton != null && ivPrevious != null) {
            if ( !contentWebView.canGoBack() ) {
                if (menuType.equals("style")) {
                    ivPrevious.setPressed(true);
                }
                else {
                    ivPrevious.setColorFilter(getContext().getResources().getColor(R.color.color_88000000));
                }
                previousButton.setEnabled(false);
                previousButton.setClickable(false);
            }
            else {
                if (menuType.equals("style")) {
                    ivPrevious.setPressed(false);
                }
                else {
                    // A transparent color filter clears the earlier dark tint.
                    ivPrevious.setColorFilter(getContext().getResources().getColor(android.R.color.transparent));
                }
                previousButton.setEnabled(true);
                previousButton.setClickable(true);
            }
        }

        if (nextButton != null && ivNext != null) {
            if ( !contentWebView.canGoForward() ) {
                if (menuType.equals("style")) {
                    ivNext.setPressed(true);
                }
                else {
                    ivNext.setColorFilter(getContext().getResources().getColor(R.color.color_88000000));
                }
                nextButton.setEnabled(false);
                nextButton.setClickable(false);
            }
            else {
                if (menuType.equals("style")) {
                    ivNext.setPressed(false);
                }
                else {
                    ivNext.setColorFilter(getContext().getResources().getColor(android.R.color.transparent));
                }
                nextButton.setEnabled(true);
                nextButton.setClickable(true);
            }
        }
    }

    /**
     * Tints the status bar and pushes the content down once the page leaves the top, and undoes
     * both when scrollY returns to 0. statusBarChanged makes each change run once. A null or
     * unparsable color falls back to black. Example: 0→30 with "#FF0000" moves the margin from 0
     * to the status bar height and the color from transparent to red; a later 30→0 runs both back.
     */
    public void updateStatusBar(int scrollY, int oldScrollY, String statusBarColor){

        int barColor;
        try {
            barColor = Color.parseColor(statusBarColor);
        }catch (Exception e){
            barColor =  Color.parseColor("#000000");
        }

        // scroll up
        if(scrollY > oldScrollY && scrollY >= 1){

            if(!statusBarChanged) {
                statusBarChanged = true;
                animateTopMargin(0, AppUtils.getInstance().getStatusBarHeight(getContext()));
                animateStatusBarColor(getContext().getResources().getColor(android.R.color.transparent), barColor);
            }

        }
        // scroll down / top
        else if(scrollY < 1){

            if(statusBarChanged) {
                statusBarChanged = false;
                animateStatusBarColor(barColor, getContext().getResources().getColor(android.R.color.transparent));
                animateTopMargin(AppUtils.getInstance().getStatusBarHeight(getContext()), 0);
            }

        }

    }
    /**
     * Fades the window's status bar color over 300 ms. ArgbEvaluator blends each channel, alpha
     * included, so transparent to red passes through partly transparent reds. The context must be
     * an Activity.
     */
    public void animateStatusBarColor(int from, int to){
        ValueAnimator colorAnimation = new ValueAnimator();
        colorAnimation.setIntValues(from, to);
        colorAnimation.setEvaluator(new ArgbEvaluator());

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                ((Activity)getContext()).getWindow().setStatusBarColor((Integer)animator.getAnimatedValue());

            }
        });
        colorAnimation.setDuration(300); // milliseconds
        colorAnimation.start();
    }

    /**
     * Shows a popup with three handlers. The first dismisses it and reports popupNo to the
     * presenter through onPopupNotToday. The second dismisses it and opens the push box if one is
     * recommended, otherwise checks the push recommendation. The third follows the popup's link.
     */
    public void showPopup(final PopupInfo popupInfo, final String homeURL) {
        popupDialog = new PopupDialog(getContext(),false);

        popupDialog.setOnButtonClickListeners(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();
                presenter.onPopupNotToday(popupInfo.getPopupNo());
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupDialog.dismiss();

                if (!presenter.openPushBoxIfRecommended()) {
                    presenter.checkPushRecommend();
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a link, tapping does nothing and the popup stays open. APP_COUPON_BOX
                // opens SettingActivity with request code 1000 and, since linkUrl stays null, also
                // loads homeURL. Every other type loads its link URL, or homeURL when that URL is
                // null.
                if (popupInfo.hasLink()) {
                    popupDialog.dismiss();
                    String linkUrl = null;
                    if (popupInfo.getLinkType().equals("WEB_LINK")) {
                        linkUrl = popupInfo.getLinkUrl();
                    }
                    else if (popupInfo.getLinkType().equals("APP_COUPON_BOX")) {
                        Intent settingIntent = new Intent(getContext(), SettingActivity.class);
                        settingIntent.putExtra("CALL_TO_FROM", "POPUP");
                        settingIntent.putExtra("LINK_TYPE", popupInfo.getLinkType());
                        ((MainWebActivity) getContext()).startActivityForResult(settingIntent, 1000);
                    } else {
                        linkUrl = popupInfo.getLinkUrl();
                    }
                    if (linkUrl != null) {
                        loadUrl(linkUrl);
                    } else {
                        loadUrl(homeURL);
                    }
                }
            }
        });

        popupDialog.show();
    }

    /**
     * Shows a page's confirm() as a native dialog, unless the activity is finishing. The page
     * waits until the JsResult is answered; one handler cancels and the other confirms, each after
     * dismissing the dialog.
     */
    public void showJsConfirm(String message, final JsResult result) {

        if(!((MainWebActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog( alertDialog );

            alertDialog = AppUtils.getInstance().createConfirmDialog(getContext()
                    , message, new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();
                            result.cancel();
                        }
                    }, new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();
                            result.confirm();
                        }
                    }
            );

            alertDialog.show();
        }
    }

    /**
     * Centered dialog with one button; confirm dismisses it and clears the login state through the
     * presenter.
     */
    public void showErrorDialogWithFinish(CommonErrorCode code) {

        if(!((MainWebActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog( alertDialog );

            alertDialog = AppUtils.getInstance().createAlertDialogWithGravity(getContext()
                    , code.getMessage(), Gravity.CENTER, getContext().getString(R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();

                            presenter.clearLoginState();
                        }
                    }
            );

            alertDialog.show();
        }
    }

    /**
     * Shows a page's alert() natively and confirms the JsResult on tap. When the alerting page's
     * URL contains /order/orderform.html and a page is stacked, the top stacked page is closed as
     * well, whichever view raised the alert.
     */
    public void showJsAlert(final String url, String message,final JsResult result) {
        if(!((MainWebActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog( alertDialog );

            alertDialog = AppUtils.getInstance().createAlertDialog(getContext()
                    , message
                    , getContext().getString(R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            alertDialog.dismiss();
                            result.confirm();

                            if (url.contains("/order/orderform.html") && newWebViewList.size() > 0) {
                                webViewContainer.removeView(newWebViewList.get(newWebViewList.size() - 1));
                                newWebViewList.remove(newWebViewList.size() - 1);
                            }
                        }
                    }
            );
            alertDialog.show();
        }
    }

    /**
     * Uses its own field, so a notice can be open next to an alert; confirm runs the same push-box
     * step as the popup's second button.
     */
    public void showNoticeDialog(PopupInfo popupInfo) {
        if(!((MainWebActivity) getContext()).isFinishing()) {
            AppUtils.getInstance().dismissDialog( noticeDialog );

            noticeDialog = AppUtils.getInstance().createNoticeDialog(getContext()
                    , popupInfo.getTitle(),popupInfo.getContent(), getContext().getString(R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            noticeDialog.dismiss();

                            if (!presenter.openPushBoxIfRecommended()) {
                                presenter.checkPushRecommend();
                            }

                        }
                    }
            );
            noticeDialog.show();
        }
    }

    /**
     * Maps a WebViewClient error code to a message and shows the error overlay; codes not listed
     * show nothing. ERROR_UNKNOWN whose description contains ERR_CACHE_MISS goes back in the main
     * view when it can, and shows no error in that case.
     */
    public void showWebError(int errorCode, String errorDescription) {

            switch (errorCode) {

                case WebViewClient.ERROR_AUTHENTICATION:               // -4
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_authentication);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_BAD_URL:                      // -12
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_bad_url);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_CONNECT:                      // -6
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_connect);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:         // -11
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_failed_ssl_handshake);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_FILE:                        // -13
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_file);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_FILE_NOT_FOUND:               // -14
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_file_not_found);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_HOST_LOOKUP:                  // -2
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_host_lockup);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_IO:                           // -7
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_io);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:         // -5
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_proxy_authentication);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_REDIRECT_LOOP:                // -9
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_redirect_loop);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_TIMEOUT:                      // -8
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_timeout);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:            // -15
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_too_many_requests);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_UNKNOWN:                      // -1
                    // errorDescription must not be null for this case, because contains is called
                    // on it.
                    if (errorDescription.contains("ERR_CACHE_MISS") && contentWebView.canGoBack()) {
                        contentWebView.goBack();
                    } else {
                        if (webViewErrorContainer != null) {
                            TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                            webViewErrorMessage.setText(R.string.web_error_unknown);
                            webViewErrorContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:      // -3
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_unsupport_auth_shceme);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:           // -10
                    if(webViewErrorContainer!=null) {
                        TextView webViewErrorMessage = webViewErrorContainer.findViewById(R.id.txtErrorMessage1);
                        webViewErrorMessage.setText(R.string.web_error_unsupport_scheme);
                        webViewErrorContainer.setVisibility(View.VISIBLE);
                    }
                    break;
            }

    }

    /**
     * Sends page progress to the top stacked page's bar when any page is stacked, and to the main
     * bar otherwise. Below 95 the value is shown, and from 70 a one-second hide is queued once; 95
     * and above hide the bar at once and end pull-to-refresh. Example for the main bar: 50 shows
     * it at 50, 75 queues the hide and sets 75 without showing it again, and 96 hides it.
     */
    public void updateProgress(final int newProgress) {

        if(webViewContainer.getChildCount() > 0 ){
            if (newProgress < 95) {
                if (newProgress >= 70 && !progressDelayed) {
                    delayProgressHide(newPageProgressBar);
                }
                // The stacked bar is made visible for every value below 95, even after the delayed
                // hide, unlike the main bar below.
                newPageProgressBar.setVisibility(View.VISIBLE);

                newPageProgressBar.setProgress(newProgress);
            } else {
                newPageProgressBar.setVisibility(View.GONE);
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        }
        else {
            if (newProgress < 95) {

                if (newProgress >= 70) {
                    if (!progressDelayed) {
                        delayProgressHide(progressBar);
                    }
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }

                progressBar.setProgress(newProgress);
            } else {
                // Pull-to-refresh is stopped here only when this call does the hiding; if the
                // delayed hide already ran, the bar is GONE and this branch is skipped.
                if (progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }
    }

    /**
     * Applies settings to the main view before attaching the presenter's clients;
     * configureWebSettings reads the presenter, so setPresenter must have run first.
     */
    @SuppressLint("JavascriptInterface")
    public void setWebClients(MyWebViewClient presenterWebViewClient,
                              WebChromeClient presenterWebChromeClient) {

        configureWebSettings(contentWebView);

        contentWebView.setWebViewClient(presenterWebViewClient);
        contentWebView.setWebChromeClient(presenterWebChromeClient);

    }

    /**
     * Appends a platform marker followed by the mall id, shop number and app version in brackets
     * to the current user agent; for ids m1, 1 and 2.0 the string ends in [android] [m1][1][2.0].
     * Each call appends again, and addNewWebView copies the string only if this ran first.
     */
    public void appendUserAgent(String mallId, String shopNo, String appVersion) {

        WebSettings ws = contentWebView.getSettings();
        String userAgent = ws.getUserAgentString() + " Cafe24Plus [android] ["+mallId+"]["+ shopNo +"]["+appVersion+"]";
        ws.setUserAgentString(userAgent);

    }

    /**
     * Enables JavaScript, script-opened windows, multiple windows, pinch zoom without buttons,
     * wide viewport, file access, autoplay without a gesture, 100% text zoom, mixed content
     * compatibility mode, and first- and third-party cookies. Caching and DOM storage follow auto
     * login: with it off, both are off and nothing is cached; with it on, both are on, with the
     * default cache mode and an app cache folder in the app's cache directory. It also registers
     * four JavaScript bridge objects from MyWebView and wires the error buttons again.
     */
    @SuppressLint("JavascriptInterface")
    public void configureWebSettings(MyWebView webViewToConfigure) {

        // Configuring WebView Settings
        WebSettings webSettings = webViewToConfigure.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // With multiple windows supported, window.open requests go to the chrome client's
        // onCreateWindow instead of loading in the same view.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 플러그인 기능 활성화
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // 멀티 윈도우 기능  활성화
        webSettings.setSupportMultipleWindows(true);

        // zoom 지원
        webSettings.setSupportZoom(true);

        // 내장 zoom 사용
        webSettings.setBuiltInZoomControls(true);

        // zoom 버튼 표시 안 함
        webSettings.setDisplayZoomControls(false);

        // 자동으로 이미지 로딩
        webSettings.setLoadsImagesAutomatically(true);

        // 페이지 로딩 시 폭과 크기 지정을 위한 2줄 코드
        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, pages first appear zoomed out to the screen width.
        webSettings.setLoadWithOverviewMode(true);

        // Webview rendering 우선순위 지정(HIGH = WebView Level)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 파일 접근 허용
        webSettings.setAllowFileAccess(true);

        // cache setting
        if(!presenter.isAutoLogin()){
            // cache 설정을 비활성화.
            webSettings.setAppCacheEnabled(false);
            webSettings.setDomStorageEnabled(false);
            // LOAD_NO_CACHE sends every load to the network instead of the cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else {
            // cache 설정을 활성화 한다. 캐시 디렉토리의 경로를 내부 저장소로 설정한다. (app 삭제 시 캐시 데이터가 삭제된다)
            webSettings.setAppCacheEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            //webview 전용 디렉토리 설정
            File cacheDirectory = this.getContext().getCacheDir();
            if (!cacheDirectory.exists()) {
                cacheDirectory.mkdirs();
            }
            //디바이스 설정에 상관없이 강제로 디렉토리 설정
            webSettings.setAppCachePath(cacheDirectory.getPath());
        }


        // 멀티미디어 
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // textzoom
        webSettings.setTextZoom(100);

        // httpsmix content setting
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);


        // cookie accept
        // 쿠키허용
        ApiClient.getSessionManager(getContext()).getCookieManager().setAcceptCookie(true);
        // Third-party cookies are set per web view, so only views passed through this method
        // accept them.
        ApiClient.getSessionManager(getContext()).getCookieManager().setAcceptThirdPartyCookies(webViewToConfigure,true);

        // KCP
        webViewToConfigure.addJavascriptInterface(webViewToConfigure.new KcpPayApp(), "KCPPayApp");

        // KCP PinNumber Input
        webViewToConfigure.addJavascriptInterface(webViewToConfigure.new KcpPayPinInfo(), "KCPPayPinInfo");

        // KCP PinNumber Result
        webViewToConfigure.addJavascriptInterface(webViewToConfigure.new KcpPayPinRet(), "KCPPayPinRet");

        // Plus App Bridge
        webViewToConfigure.addJavascriptInterface(webViewToConfigure.new PlusAppBridge(), "PlusAppBridge");

        // call error view id
        finishButton = this.findViewById(R.id.txtFinishBtn);
        // The error buttons are wired here as well as in setBottomToolbar, so whichever of the two
        // runs last uses the listener set at that moment.
        finishButton.setTag("errFinish");
        finishButton.setOnClickListener(onSingleClickListener);

        retryButton = this.findViewById(R.id.txtRetryBtn);
        retryButton.setTag("errRetry");
        retryButton.setOnClickListener(onSingleClickListener);

    }

    /**
     * Adds one RelativeLayout rule, such as ALIGN_PARENT_BOTTOM, to a progress bar while keeping
     * its other rules. alignWithParent makes the parent the anchor when an anchor view cannot be
     * found. A null bar is ignored, and the bar's parent must be a RelativeLayout for the cast.
     */
    public void addRuleToProgress( ProgressBar targetBar, int rule ){

        if(targetBar == null) return;

        RelativeLayout.LayoutParams barLayoutParams = ((RelativeLayout.LayoutParams) targetBar.getLayoutParams());
        barLayoutParams.getRules();
        barLayoutParams.alignWithParent = true;
        barLayoutParams.addRule(rule, RelativeLayout.TRUE); // add another rule for deal with toolbar height or position
        targetBar.setLayoutParams(barLayoutParams);

    }

    /**
     * Shows a cancelable permission prompt whose custom title holds the question text with the app
     * name filled in. Deny dismisses it and shows a reminder toast; allow runs the caller's
     * listener.
     */
    public void showPermissionDialog(DialogInterface.OnClickListener positiveButtonListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),R.style.AlertDialogTheme);

        builder.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(
                R.layout.permission_alert_lollipop, null);

        TextView contentsTextView = relativeLayout.findViewById(R.id.contents);
        contentsTextView.setText(String.format(getContext().getString(R.string.permission_question_custom), getContext().getString(R.string.app_name)));
        builder.setCustomTitle(relativeLayout);

        builder.setNegativeButton(R.string.deny,
                new DialogInterface.OnClickListener() {

                    public void onClick(
                            DialogInterface dialog,
                            int id) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), getContext().getString(R.string.marshmallow_permission_please_accept), Toast.LENGTH_SHORT).show();
                    }
                });

        builder.setPositiveButton(R.string.allow, positiveButtonListener);

        builder.create().show();
    }

    /**
     * Sets progressDelayed and, one second later on the main thread, clears it and hides the given
     * bar if it is not already gone. Clearing the flag lets a later load queue its own hide. The
     * flag is shared by the main and stacked bars, so a pending hide for one blocks queuing for
     * the other.
     */
    public void delayProgressHide(final ProgressBar progressBar){

        progressDelayed = true;

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                progressDelayed = false;
                if( progressBar != null && progressBar.getVisibility() != View.GONE) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, 1000);

    }
}
