/*
 * Runs a timed, on-screen tutorial over the launcher's workspace. Posting guideRunnable (through
 * replay) schedules three demonstrations on this view's message queue, each with a fixed delay
 * from that moment: long-press into edit mode, swipe in the sidebar, and swipe up for the menu.
 * showGuideFinished then brings the buttons back. Each step first re-checks the shared
 * Launcher.isTeaching flag, and exitGuide clears that flag, removes the stored runnables, cancels
 * the animations and resets the views. findViews must fill the view fields before any step runs,
 * because several steps dereference them without null checks.
 */
package com.kk.blurfilter;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvozo.launcher.GestureInterpolator;
import com.pelvozo.launcher.Launcher;
import com.pelvozo.launcher.LauncherSetting;
import com.pelvozo.launcher.R;
import com.pelvozo.launcher.setting.SettingsHelper;
import com.kk.sidebar.SidebarConfig;

public class TeachingView extends FrameLayout {
    // “正在播放”文字的滑入动画
    private Animation textEnterAnimation;
    // 标题文字淡入动画
    private Animation titleFadeAnimation;
    // 退出按钮
    private ImageView exitImage;
    // 帮助按钮
    private ImageView helpImage;
    // 重新观看向导
    private ImageView replayImage;
    // 横向划入手势的箭头
    ImageView slideRightImage;
    // 向上滑动手势的箭头
    ImageView slideTopImage;
    // 手势指示图的移动动画
    ObjectAnimator handAnimator;
    // 手势指示图
    ImageView handImage;
    // 长按环形背景图
    ImageView longClickBgImage;
    // 长按指示图
    ImageView longClickImage;
    // 长按环形背景图的动画
    Animation longClickAnimation;
    // 显示正在播放动画
    TextView playingText;
    // 用于获取屏幕尺寸
    WindowManager windowManager;
    // 按钮视图组
    View buttonView;
    // 设置视图组
    public View settingView;
    // 标题文字
    TextView titleText;
    // 向上滑动箭头的动画
    ObjectAnimator slideTopAnimator;
    // 标记“正在播放”文字的滑入动画是否已经播放过
    boolean isTextShown = false;
    // 依次安排各段指导
    Runnable guideRunnable = new Runnable() {

        // Does nothing while isTextShown is true, which blocks a second start while a run is in
        // progress; showGuideFinished and exitGuide reset the flag. All three start methods return
        // at once after posting delayed work. The resulting timeline is: edit-mode text at 0 ms
        // and the long press at 2600 ms; sidebar text at 9600 ms and its gesture at 12200 ms; menu
        // text at 17200 ms and the swipe up at 19800 ms.
        public void run() {
            if (!isTextShown) {
                try {
                    startEditModeGuide();
                    startSidebarGuide();
                    startMenuGuide();
                } catch (Exception e) {
                    exitGuide();
                }
            }
        }
    };
    // 长按步骤
    private Runnable longClickStepRunnable;
    // 侧边栏指导文字
    private Runnable sidebarTextRunnable;
    // 侧边栏手势步骤
    Runnable sidebarStepRunnable;
    // 菜单指导文字
    private Runnable menuTextRunnable;
    // 向上滑动手势步骤
    Runnable slideUpStepRunnable;
    // 向上滑动手势结束
    Runnable slideUpEndRunnable;
    // 指导结束
    Runnable finishRunnable;
    /**
     * Holds the hosting activity. The three-argument constructor sets it from the context, and
     * every step uses it for settings, broadcasts and the menu.
     */
    Launcher launcher;


    public TeachingView(Context context) {
        this(context, null);
    }

    public TeachingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The cast requires the view to be inflated with a Launcher as its context; any other context
     * makes the cast throw ClassCastException.
     */
    public TeachingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        launcher = (Launcher) context;
    }

    /**
     * While a tutorial is running, every touch is consumed here, so taps on the overlay do not
     * reach the views below it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (Launcher.isTeaching) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Each listener is attached only when its field is still null, so repeated calls neither look
     * the views up again nor register a second listener. Replay does nothing unless teaching mode
     * is on; exit and help always respond.
     */
    public final void bindButtons() {
        if (replayImage == null) {
            replayImage = (ImageView) findViewById(R.id.teaching_replay);
            replayImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (Launcher.isTeaching) {
                        replay();
                    }
                }
            });
        }
        if (exitImage == null) {
            exitImage = (ImageView) findViewById(R.id.teaching_exit);
            exitImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    exitGuide();
                }
            });
        }
        if (helpImage == null) {
            helpImage = (ImageView) findViewById(R.id.teaching_help);
            helpImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    LauncherSetting.showHelp(launcher);
                }
            });
        }
    }

    /**
     * Lazily caches the overlay's child views and the window manager. It is called from exitGuide,
     * and it must also run before the guide starts, because playSlideUpStep and the sidebar
     * metrics read these fields directly.
     */
    public final void findViews() {
        if (settingView == null) {
            settingView = findViewById(R.id.teaching_setting_view);
        }
        if (titleText == null) {
            titleText = ((TextView) findViewById(R.id.teaching_title));
        }
        if (buttonView == null) {
            buttonView = findViewById(R.id.teaching_button);
        }
        if (handImage == null) {
            handImage = ((ImageView) findViewById(R.id.teaching_hand));
        }
        if (slideRightImage == null) {
            slideRightImage = ((ImageView) findViewById(R.id.teaching_gesture_slide_way_right));
        }
        if (slideTopImage == null) {
            slideTopImage = ((ImageView) findViewById(R.id.teaching_gesture_slide_way_top));
        }
        if (longClickImage == null) {
            longClickImage = ((ImageView) findViewById(R.id.teaching_longclick));
        }
        if (longClickBgImage == null) {
            longClickBgImage = ((ImageView) findViewById(R.id.teaching_longclick_bg));
        }
        if (playingText == null) {
            playingText = ((TextView) findViewById(R.id.teaching_text_playing));
        }
        if (windowManager == null) {
            windowManager = ((WindowManager) launcher.getSystemService(Context.WINDOW_SERVICE));
        }
    }

    /**
     * Posts instead of running directly, so the schedule starts on the next pass of the UI thread;
     * guideRunnable still ignores the request if a run has already shown its text.
     */
    public final void replay() {
        post(guideRunnable);
    }

    public final void exitGuide() {
        // The toucher is made visible again even when no tutorial is active. Everything after the
        // isTeaching check runs only for an active tutorial.
        boolean bool = Launcher.toucherEnabled;
        if (bool) {
            launcher.getToucher().setShowing(true);
        }
        bool = Launcher.isTeaching;
        if (!bool) {
            return;
        }
        // Only the runnables kept in fields can be removed here; each step also re-checks
        // Launcher.isTeaching, so a step that was already dequeued does nothing once the flag is
        // cleared below.
        removeCallbacks(guideRunnable);
        removeCallbacks(longClickStepRunnable);
        removeCallbacks(sidebarTextRunnable);
        removeCallbacks(sidebarStepRunnable);
        removeCallbacks(menuTextRunnable);
        removeCallbacks(slideUpStepRunnable);
        removeCallbacks(slideUpEndRunnable);
        removeCallbacks(finishRunnable);
        if (textEnterAnimation != null) {
            textEnterAnimation.cancel();
        }
        if (titleFadeAnimation != null) {
            titleFadeAnimation.cancel();
        }
        if (longClickAnimation != null) {
            longClickAnimation.cancel();
        }
        if (slideTopAnimator != null) {
            slideTopAnimator.cancel();
        }
        // handAnimator is shared by the sidebar and slide-up steps, so this cancels whichever of
        // them created it last.
        if (handAnimator != null) {
            handAnimator.cancel();
        }
        if (textEnterAnimation != null) {
            textEnterAnimation.cancel();
        }
        if (Launcher.workspace != null) {
            boolean bool2 = Launcher.workspace.isInEditMode();
            if (bool2) {
                Launcher.workspace.exitEditMode(true);
            }
        }
        launcher.sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
        // When the setting reads the sidebar as disabled, the disabled state is written again one
        // second later, after the hide-overlay broadcast above has been sent.
        boolean bool1 = SettingsHelper.isSidebarEnabled(launcher);
        if (!bool1) {
            postDelayed(new Runnable() {

                public void run() {
                    LauncherSetting.setSidebarEnabled(launcher, false);
                }
            }, 1000L);
        }
        if (launcher.isMenuShowing()) {
            launcher.toggleMenu();
        }
        // Resets the overlay to its starting look: gesture pictures gone, buttons hidden, the
        // playing label shown and the first guide title set, ready for a later replay.
        findViews();
        if (buttonView != null) {
            buttonView.setVisibility(View.INVISIBLE);
        }
        if (handImage != null) {
            handImage.setVisibility(View.GONE);
        }
        if (slideRightImage != null) {
            slideRightImage.setVisibility(View.GONE);
        }
        if (slideTopImage != null) {
            slideTopImage.setVisibility(View.GONE);
        }
        if (longClickImage != null) {
            longClickImage.setVisibility(View.GONE);
        }
        if (longClickBgImage != null) {
            longClickBgImage.setVisibility(View.GONE);
        }
        if (playingText != null) {
            playingText.setVisibility(View.VISIBLE);
        }
        if (titleText != null) {
            titleText.setText(R.string.user_guide_editmode);
        }
        if (settingView != null) {
            settingView.setVisibility(View.VISIBLE);
        }
        if (launcher.teachingLayer != null) {
            launcher.teachingLayer.setVisibility(View.GONE);
        }
        isTextShown = false;
        // Cleared last so that the checks earlier in this method, and in any step already running,
        // still see the active state until cleanup is done.
        Launcher.isTeaching = false;
    }

    // 第三个指导：菜单
    private void startMenuGuide() {
        // Only stores the two runnables and posts the first one at 17200 ms. The text step then
        // posts the slide-up step 2600 ms later, at 19800 ms on the overall timeline.
        if (!Launcher.isTeaching) {
            return;
        }
        slideUpStepRunnable = new Runnable() {

            public void run() {
                playSlideUpStep();
            }
        };
        menuTextRunnable = new Runnable() {

            public void run() {
                if (!Launcher.isTeaching) {
                    return;
                }
                showText(R.string.user_guide_menu);
                postDelayed(slideUpStepRunnable, 2600L);
            }
        };
        postDelayed(menuTextRunnable, 17200L);
    }

    // 第二个指导：侧边栏
    private void startSidebarGuide() {
        // Same pattern as the menu guide: the text appears at 9600 ms and the gesture step follows
        // 2600 ms later, at 12200 ms.
        if (!Launcher.isTeaching) {
            return;
        }
        sidebarStepRunnable = new Runnable() {

            public void run() {
                playSidebarStep();
            }
        };
        sidebarTextRunnable = new Runnable() {

            public void run() {
                if (!Launcher.isTeaching) {
                    return;
                }
                showText(R.string.user_guide_sidebar);
                postDelayed(sidebarStepRunnable, 2600L);
            }
        };
        postDelayed(sidebarTextRunnable, 9600L);
    }

    // 第一个指导：编辑模式
    private void startEditModeGuide() {
        // Unlike the later guides, the text is shown right away, and the long-press step follows
        // at 2600 ms.
        if (!Launcher.isTeaching) {
            return;
        }
        showText(R.string.user_guide_editmode);
        longClickStepRunnable = new Runnable() {

            public void run() {
                playLongClickStep();
            }
        };
        postDelayed(longClickStepRunnable, 2600L);
    }

    // 所有指导播放完毕，显示按钮
    private void showGuideFinished() {
        // Runs about 25800 ms after the start: 19800 ms for the slide-up step plus 2000 + 2000 +
        // 2000 ms from the runnables chained inside it. Resetting isTextShown lets the replay
        // button start a new run.
        if (settingView != null) {
            settingView.setVisibility(View.VISIBLE);
        }
        if (buttonView != null) {
            buttonView.setVisibility(View.VISIBLE);
        }
        if (playingText != null) {
            playingText.setVisibility(View.GONE);
        }
        if (titleText != null) {
            titleText.setText(R.string.desktop_user_guide);
        }
        isTextShown = false;
    }

    /**
     * Called at the start of every guide. It hides all gesture pictures and shows the title. The
     * playing label slides in only on the first call of a run, guarded by isTextShown, while the
     * title fades in on every call.
     */
    final void showText(int titleRes) {
        if (!Launcher.isTeaching) {
            return;
        }
        if (handImage != null) {
            buttonView.setVisibility(View.INVISIBLE);
        }
        if (buttonView != null) {
            handImage.setVisibility(View.GONE);
        }
        if (slideRightImage != null) {
            slideRightImage.setVisibility(View.GONE);
        }
        if (slideTopImage != null) {
            slideTopImage.setVisibility(View.GONE);
        }
        if (longClickImage != null) {
            longClickImage.setVisibility(View.GONE);
        }
        if (longClickBgImage != null) {
            longClickBgImage.setVisibility(View.GONE);
        }
        if (playingText != null) {
            playingText.setVisibility(View.VISIBLE);
        }
        if (titleText != null) {
            titleText.setText(titleRes);
        }
        if (settingView != null) {
            settingView.setVisibility(View.VISIBLE);
        }
        if (!isTextShown) {
            isTextShown = true;
            if (textEnterAnimation == null) {
                textEnterAnimation = AnimationUtils.loadAnimation(launcher,
                        R.anim.activity_right_to_left_enter);
            } else {
                // The cached Animation object is reused, so it is cancelled before it is started
                // again on the view.
                textEnterAnimation.cancel();
            }
            if (playingText != null) {
                playingText.startAnimation(textEnterAnimation);
            }
        }
        if (titleFadeAnimation == null) {
            titleFadeAnimation = AnimationUtils.loadAnimation(launcher, R.anim.fade_in_fast);
        } else {
            titleFadeAnimation.cancel();
        }
        if (titleText != null) {
            titleText.startAnimation(titleFadeAnimation);
        }
    }

    // 长按进入编辑模式的演示
    private void playLongClickStep() {
        // Switches the overlay from text mode to gesture mode and plays the ring animation on the
        // long-press background. Edit mode is entered only when that animation ends.
        if (!Launcher.isTeaching) {
            return;
        }
        if (settingView != null) {
            settingView.setVisibility(View.GONE);
        }
        if (buttonView != null) {
            buttonView.setVisibility(View.GONE);
        }
        if (titleText != null) {
            handImage.setVisibility(View.VISIBLE);
        }
        if (handImage != null) {
            slideRightImage.setVisibility(View.GONE);
        }
        if (titleText != null) {
            longClickImage.setVisibility(View.VISIBLE);
        }
        if (longClickImage != null) {
            longClickBgImage.setVisibility(View.VISIBLE);
        }
        if (playingText != null) {
            playingText.setVisibility(View.VISIBLE);
        }
        if (handImage != null) {
            // Clears offsets left by the sidebar or slide-up steps of an earlier run, so the hand
            // starts at its layout position.
            handImage.setTranslationX(0.0F);
            handImage.setTranslationY(0.0F);
        }
        if (longClickAnimation == null) {
            longClickAnimation = AnimationUtils.loadAnimation(launcher, R.anim.teaching_scale_longclick);
        } else {
            longClickAnimation.cancel();
        }
        if (longClickAnimation != null) {
            // A new listener is set on each call, and it replaces the one from the previous run on
            // the shared animation.
            longClickAnimation.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                    if (!Launcher.isTeaching) {
                        return;
                    }
                    if (handImage != null) {
                        handImage.setVisibility(View.GONE);
                    }
                    if (longClickImage != null) {
                        longClickImage.setVisibility(View.GONE);
                    }
                    if (longClickBgImage != null) {
                        longClickBgImage.setVisibility(View.GONE);
                    }
                    if (Launcher.workspace != null) {
                        // Enters edit mode, then leaves it again 2000 ms later, so the user
                        // briefly sees the real edit-mode screen.
                        Launcher.workspace.enterEditMode(true);
                        TeachingView.this.postDelayed(new Runnable() {
                            public void run() {
                                Launcher.workspace.exitEditMode(true);
                            }
                        }, 2000L);
                    }
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
        if (longClickBgImage != null) {
            longClickBgImage.startAnimation(longClickAnimation);
        }
    }

    // 从左侧划出侧边栏的演示
    private void playSidebarStep() {
        // Shows the hand and a right-pointing arrow, then moves the hand from half a screen width
        // off the left edge back to its layout position over 2000 ms, level with the sidebar
        // handle. The sidebar is turned on for the demonstration if needed and restored
        // afterwards.
        if (!Launcher.isTeaching) {
            return;
        }
        if (settingView != null) {
            settingView.setVisibility(View.GONE);
        }
        if (buttonView != null) {
            buttonView.setVisibility(View.GONE);
        }
        if (handImage != null) {
            handImage.setVisibility(View.VISIBLE);
        }
        if (slideRightImage != null) {
            slideRightImage.setVisibility(View.VISIBLE);
        }
        if (longClickImage != null) {
            longClickImage.setVisibility(View.GONE);
        }
        if (longClickBgImage != null) {
            longClickBgImage.setVisibility(View.GONE);
        }
        if (playingText != null) {
            playingText.setVisibility(View.VISIBLE);
        }
        // Keeps the sidebar's original state so that every exit path from this step can restore
        // it.
        final boolean bool1 = SettingsHelper.isSidebarEnabled(TeachingView.this.launcher);
        if (!bool1) {
            LauncherSetting.setSidebarEnabled(TeachingView.this.launcher, true);
        }
        Object metrics = new DisplayMetrics();
        TeachingView.this.windowManager.getDefaultDisplay().getMetrics((DisplayMetrics) metrics);
        int i = ((DisplayMetrics) metrics).heightPixels;
        final int j = ((DisplayMetrics) metrics).widthPixels;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(TeachingView.this.launcher);
        SidebarConfig config = SidebarConfig.getInstance(TeachingView.this.launcher);
        // Reloads the handle position from preferences when either value is still zero, which is
        // treated as not yet loaded.
        if ((config.handlePosStartRelative == 0) || (config.handleHeight == 0)) {
            config.loadHandlePosition(TeachingView.this.launcher, pref);
        }
        java.util.ArrayList<PropertyValuesHolder> arrayList = new java.util.ArrayList<PropertyValuesHolder>();
        int k = config.handlePosStartRelative;
        // 手势图纵向对齐侧边栏把手的位置
        k = k * (i / 100) + config.handleHeight / 2 - (i / 2) + TeachingView.this.handImage.getHeight() / 2;
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat("translationY", new float[]{
                k, k
        });
        arrayList.add(yHolder);
        // With a width of 1080, the hand moves from -540 to 0, that is from the left edge to its
        // centered layout position.
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat("translationX", new float[]{
                -j / 2, 0.0F
        });
        arrayList.add(xHolder);
        handAnimator = ObjectAnimator.ofPropertyValuesHolder(handImage, arrayList.toArray(new PropertyValuesHolder[arrayList.size()]));
        if (handImage != null) {
            // Sets the starting offsets before the animator draws its first frame, so the hand
            // does not appear briefly at its layout position.
            handImage.setTranslationX(-j / 2);
            handImage.setTranslationY(k);
        }
        if (handAnimator != null) {
            handAnimator.setDuration(2000L);
            handAnimator.setInterpolator(new GestureInterpolator(100));
            handAnimator.start();
        }
        if (slideRightImage != null) {
            // Places the arrow 60 dp to the right of the hand's starting point. Example with
            // density 3 and width 1080: 180-540 = -360.
            slideRightImage.setTranslationX(60.0F * ((DisplayMetrics) metrics).density - j / 2);
        }
        if (slideRightImage != null) {
            slideRightImage.setTranslationY(k);
        }
        int n = 50;
        // 箭头宽度跟随手势图伸长
        for (int m = 0; m < 40; m++) {
            TeachingView.this.postDelayed(new Runnable() {

                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideRightImage.getLayoutParams();
                    params.width = ((int) handImage.getTranslationX() + j / 2);
                    if (slideRightImage != null) {
                        slideRightImage.setLayoutParams(params);
                    }
                }
            }, n);
            n += 50;
        }
        // Fires when the hand animation ends. It hides the gesture, shows the sidebar overlay for
        // 2000 ms, hides it again, and one second later restores a sidebar that was disabled
        // before. If teaching has stopped by then, it only restores the setting.
        TeachingView.this.postDelayed(new Runnable() {

            public void run() {
                if (!Launcher.isTeaching) {
                    if (!bool1) {
                        LauncherSetting.setSidebarEnabled(TeachingView.this.launcher, false);
                    }
                    return;
                }
                handImage.setVisibility(View.GONE);
                slideRightImage.setVisibility(View.GONE);
                launcher.sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_SHOW_OVERLAY"));
                postDelayed(new Runnable() {

                    public void run() {
                        Launcher launcherActivity = launcher;

                        launcherActivity.sendBroadcast(new Intent("com.pelvozo.launcher.toucher.ACTION_HIDE_OVERLAY"));
                        postDelayed(new Runnable() {

                            public void run() {
                                // 恢复侧边栏原先的关闭状态
                                if (!bool1) {
                                    LauncherSetting.setSidebarEnabled(TeachingView.this.launcher, false);
                                }
                            }
                        }, 1000L);
                    }
                }, 2000L);
            }
        }, 2000L);
    }

    // 向上滑动打开菜单的演示
    private void playSlideUpStep() {
        // Sets up the hand and the up-arrow 20 dp right and 80 dp below their layout positions,
        // and animates both upward for 2000 ms. It then opens the menu, closes it 2000 ms later,
        // and shows the finished state 2000 ms after that.
        if (!Launcher.isTeaching) {
            return;
        }
        settingView.setVisibility(View.GONE);
        slideTopImage.setVisibility(View.VISIBLE);
        handImage.setVisibility(View.VISIBLE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        handImage.setTranslationX(metrics.density * 20.0F);
        handImage.setTranslationY(metrics.density * 80.0F);
        slideTopImage.setTranslationX(metrics.density * 20.0F);
        slideTopImage.setTranslationY(metrics.density * 80.0F);
        // The target is a fifth of the screen height above the layout position. Example with
        // height 1920 and density 3: from 240 up to -384, using integer division.
        handAnimator = ObjectAnimator.ofFloat(handImage, "translationY",
                new float[]{metrics.density * 80.0F, -heightPixels / 5});
        handAnimator.setDuration(2000L);
        handAnimator.setInterpolator(new GestureInterpolator(100));
        handAnimator.start();
        slideTopAnimator = ObjectAnimator.ofFloat(slideTopImage, "translationY",
                new float[]{metrics.density * 80.0F, -heightPixels / 5});
        slideTopAnimator.setDuration(2000L);
        slideTopAnimator.setInterpolator(new GestureInterpolator(100));
        slideTopAnimator.start();
        int n = 50;
        // 箭头高度跟随手势图伸长
        for (int m = 0; m < 40; m++) {
            postDelayed(new Runnable() {

                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slideTopImage.getLayoutParams();
                    // The arrow height is the distance the hand has risen from its 80 dp start. In
                    // the example above, it grows from 0 to 624 px over 40 updates spaced 50 ms
                    // apart.
                    params.height = (int) Math.abs(handImage.getTranslationY() - 80.0F * metrics.density);
                    slideTopImage.setLayoutParams(params);
                }
            }, n);
            n += 50;
        }
        // toggleMenu is called once in slideUpEndRunnable and once here, so the menu is shown
        // during the pause and then toggled back before the finished screen appears.
        finishRunnable = new Runnable() {

            public void run() {
                if (!Launcher.isTeaching) {
                    return;
                }
                launcher.toggleMenu();
                postDelayed(new Runnable() {

                    public void run() {
                        if (Launcher.isTeaching) {
                            showGuideFinished();
                        }
                    }
                }, 2000L);
            }
        };
        // Posted at 2000 ms, when both animators end. It removes the gesture pictures and toggles
        // the menu, then runs finishRunnable 2000 ms later.
        slideUpEndRunnable = new Runnable() {

            public void run() {
                if (!Launcher.isTeaching) {
                    return;
                }
                slideTopImage.setVisibility(View.GONE);
                handImage.setVisibility(View.GONE);
                launcher.toggleMenu();
                postDelayed(finishRunnable, 2000L);
            }
        };
        postDelayed(slideUpEndRunnable, 2000L);
    }
}
