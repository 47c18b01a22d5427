/*
 * Runs a render loop that plays a janken round followed by a flick-direction round on a
 * SurfaceView, all driven by one integer mode. Each frame, run() locks the holder's canvas, fills
 * it, draws the figures for the current mode and changes mode when a timer expires or a touch
 * lands on a drawn figure. Asset loading and unloading for the next phase is deferred until after
 * the canvas is posted. The UI thread reports touches through setTouchPosition,
 * setDraggingPosition and setDragCancelPosition, which write into the param objects under their
 * own monitors, while mode itself goes through synchronized accessors. Game events leave the
 * thread only as empty messages sent to the handler.
 */
package jp.co.gardario.orepanacchi;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

public class SrfGameThread extends Thread {
    // constants

    // 背景色
    public static final int backgroundR = 0;
    /**
     * Background channels are passed to drawARGB with alpha 255 at the start of every frame, so
     * each frame fully overwrites the last one; 0, 0, 0 gives black.
     */
    public static final int backgroundG = 0;
    public static final int backgroundB = 0;

    // フリック判定の移動距離の閾値
    public static final float flickThreshold = 25.0f;

    // 最大の勝ち数
    public static final int MAX_WIN = 3;


    /**
     * private fields.
     */
    // スレッドを動かし続けるか
    private boolean running = true;

    // ゲームのモード
    private int mode = 1;

    /**
     * Games played since the last Play press on a result screen. Mode 23 adds one on a win or an
     * undecided result, and a Play press sets it back to 0. Once it reaches 3, the counting modes
     * start picking a speech balloon.
     */
    private int gameCounter = 0;

    /**
     * Index of the balloon drawn during janken. -1 means none is chosen. Modes 3 and 6 pick it
     * when it is negative, and modes 5 and 8 set it back to -1 on every frame, so a fresh pick
     * happens at the next count.
     */
    private int balloonIndex = -1;

    /**
     * Current run of consecutive wins. Mode 23 adds one on a win and zeroes it on a loss; Play
     * presses keep it. drawWinCounter and the MAX_WIN checks in modes 23 and 31 read it.
     */
    private int winCounter = 0;

    /**
     * Read and written only through the synchronized accessors further down; run() itself never
     * touches it.
     */
    private boolean doResetSerialWinEntryDate = false;

    /**
     * public fields
     */
    // パラメタオブジェクト群
    public final ParamCommon paramCommon = new ParamCommon();
    /**
     * Janken input and state: a touch receiver that setTouchPosition fills in modes 4 and 7, plus
     * the user's and opponent's hands. The render loop reads it under the same monitor, so x and y
     * are never seen half-updated.
     */
    public final ParamJanken paramJanken = new ParamJanken();
    /**
     * Flick round state: the gesture receiver that the drag callbacks fill in modes 21 and 22, the
     * offence flag set from the janken result, and the user's and opponent's directions.
     */
    public final ParamAcchi paramAcchi = new ParamAcchi();
    /**
     * Gives the face figure ids for the two result screens. It is reset together with paramAcchi
     * when the result phase is initialised.
     */
    public final ParamResult paramResult = new ParamResult();
    public final CGestureReceiver gestureReceptor = new CGestureReceiver();

    /**
     * private fields
     */
    // タイムキーパ
    private final CTimeKeeper timeKeeper = new CTimeKeeper();

    /**
     * Only used for getResources().getAssets() when figure groups are prepared.
     */
    final private SurfaceView view;
    /**
     * Source of the per-frame canvas; run() also uses it as the monitor held from lockCanvas to
     * unlockCanvasAndPost.
     */
    final private SurfaceHolder holder;
    /**
     * Receives empty messages (SrfGame.HANDLER_MSG_*) for start, win, loss, streak, score and ad
     * events; the loop never waits for them to be handled.
     */
    final private Handler handler;

    /**
     * The common group stays loaded from mode 1 on. The three phase groups below are prepared and
     * destroyed by the post-frame init flags, so after mode 1 at most one of them is loaded at a
     * time.
     */
    final private FigGrCommon figGrCommon;
    final private FigGrJanken figGrJanken;
    final private FigGrAcchi figGrAcchi;
    final private FigGrResult figGrResult;

    /**
     * public methods.
     */
    public SrfGameThread(SurfaceView view, SurfaceHolder holder, Handler handler) {
        // Stores the collaborators and creates empty figure groups. Nothing is loaded here,
        // because the common group needs the canvas size, which is only known once mode 1 locks
        // the first canvas.
        super();

        this.view = view;
        this.holder = holder;
        this.handler = handler;

        // 図群
        figGrCommon = new FigGrCommon();
        figGrJanken = new FigGrJanken();
        figGrAcchi = new FigGrAcchi();
        figGrResult = new FigGrResult();
    }

    /**
     * running, mode and the reset flag are shared with the UI thread, so their accessors
     * synchronize on this thread object; setRunning(false) ends the loop after the frame in
     * progress.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    public synchronized int getMode() {
        return this.mode;
    }

    public synchronized void setMode(final int mode) {
        this.mode = mode;
    }

    public int getWinCounter() {
        return winCounter;
    }

    public void setWinCounter(int winCounter) {
        this.winCounter = winCounter;
    }

    public synchronized void setDoResetSerialWinEntryDate(boolean doResetSerialWinEntryDate) {
        this.doResetSerialWinEntryDate = doResetSerialWinEntryDate;
    }

    public synchronized boolean getDoResetSerialWinEntryDate() {
        return doResetSerialWinEntryDate;
    }

    /**
     * フレームが押下された座標値を通知する
     *
     * @param x
     * @param y
     */
    public void setTouchPosition(float x, float y) {
        // Touch-down is routed by the current mode. Play and Score button screens (2, 31, 32) go
        // to paramCommon, hand-choice modes 4 and 7 go to paramJanken, and flick modes 21 and 22
        // start a gesture. In every other mode, including the counting modes 3 and 6, the touch is
        // dropped, so no hand can be chosen in advance.
        Log.d("ACCHI", String.format("DragStart x=%f y=%f", x, y));

        switch (getMode()) {
            case 2:
            case 31: // ResultYouWin
            case 32: // ResultYouLose
                synchronized (paramCommon) {
                    paramCommon.touchReceiver.setX(x);
                    paramCommon.touchReceiver.setY(y);
                }
                break;
            case 4:
            case 7:
                synchronized (paramJanken) {
                    paramJanken.touchReceiver.setX(x);
                    paramJanken.touchReceiver.setY(y);
                }
                break;
            case 21:
            case 22:
                synchronized (paramAcchi) {
                    paramAcchi.gestureReceiver.setStart(x, y);
                }
                break;
        }
    }

    /**
     * フレームがドラッグされた座標値を通知する
     *
     * @param x
     * @param y
     */
    public void setDraggingPosition(float x, float y) {
        // Each move overwrites the gesture's end point, so the receiver always holds the
        // touch-down point and the latest finger position. Modes 21 and 22 use these to shift the
        // figure while the drag is in progress.
        Log.d("ACCHI", String.format("Dragging x=%f y=%f", x, y));

        switch (getMode()) {
            case 21:
            case 22:
                synchronized (paramAcchi) {
                    paramAcchi.gestureReceiver.setEnd(x, y);
                }
                break;
        }
    }

    /**
     * フレームの選択がキャンセルされる前に
     * 最後に指が触れていた座標値を通知する
     *
     * @param x
     * @param y
     */
    public void setDragCancelPosition(float x, float y) {
        // Called with the last finger position when the touch ends. It stores the final end point
        // and then decides whether the gesture counts as a flick.
        Log.d("ACCHI", String.format("DragCancel x=%f y=%f", x, y));

        switch (getMode()) {
            case 21:
            case 22:
                synchronized (paramAcchi) {
                    paramAcchi.gestureReceiver.setEnd(x, y);
                    // 移動距離が閾値未満ならフリックとみなさず無視する
                    if (Math.abs(paramAcchi.gestureReceiver.getDistanceH()) < flickThreshold &&
                            Math.abs(paramAcchi.gestureReceiver.getDistanceV()) < flickThreshold) {
                        // Both distances under flickThreshold (25) means a tap, not a flick. For
                        // example, distances of 10 and 24 are cleared, while 10 and 30 count
                        // because 30 is at least 25. Clearing makes mode 22 keep waiting for a
                        // real flick.
                        paramAcchi.gestureReceiver.clear();
                    } else {
                        // A finished gesture is what mode 22 reads the angle from after its
                        // timeout. If it finishes while still in mode 21, that mode clears it on
                        // its next frame instead.
                        paramAcchi.gestureReceiver.setFinished(true);
                    }
                }
                break;
        }
    }

    /**
     * override Thread methods
     */
    @Override
    public void run() {
        // Start time of the current frame; the pacing loop at the end of each iteration measures
        // against it.
        long timestamp = System.currentTimeMillis();

        while (isRunning()) {
            // These flags are set inside the mode switch but acted on only after the canvas is
            // posted. Asset loading therefore runs outside the holder lock, and the frame that
            // caused the transition has already been drawn with the old assets.
            boolean doInitAcchi = false;
            boolean doInitJanken = false;
            boolean doInitResult = false;

            // Acquire lock on the underlying Surface.
            synchronized (holder) {
                Canvas c = holder.lockCanvas();
                // The opaque fill clears whatever the previous frame left; every mode draws on top
                // of it.
                c.drawARGB(255, backgroundR, backgroundG, backgroundB);

                // The mode is read once per frame here. Transitions made inside a case only take
                // effect on the next iteration, except where a case reads getMode() again to pick
                // its variant.
                switch (getMode()) {

                    // 共通素材・じゃんけん用素材を読み込む
                    case 1:
                        // Mode 1 shows only the background for one frame: it loads the common
                        // group, scaled to the canvas size, and the janken group, then moves
                        // straight to the start screen.
                        figGrCommon.prepare(
                                view.getResources().getAssets(),
                                c.getWidth(), c.getHeight());

                        figGrJanken.prepare(
                                view.getResources().getAssets());

                        setMode(2);
                        break;

                    // 「じゃんけん」ボタンを表示する
                    case 2:
                    {
                        // Draw order sets the layering, so the background goes first and the
                        // button last, on top.
                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        figGrJanken.get(FigGrJanken.FIG_JANKEN_PARKER_BODY).drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_HEAD).start().drawOn(c);
                        // drawOn returns the figure; its lastDstRect is where it was drawn in this
                        // frame and serves as the hit area for the touch check below.
                        CFigure btn = figGrCommon.get(FigGrCommon.FIG_COMMON_BTN_PLAY).drawOn(c);

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        synchronized (paramCommon) {
                            // A touch outside the button is not cleared. It stays set and is
                            // tested again each frame until a new touch-down overwrites it.
                            if (paramCommon.touchReceiver.isSet() &&
                                    btn.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                setMode(3);
                                paramCommon.touchReceiver.clear();
                                // Clearing the touch before leaving this mode stops the same tap
                                // from being read again by a later button screen that shares
                                // paramCommon.
                                handler.sendEmptyMessage(SrfGame.HANDLER_MSG_START);
                            }
                        }
                        break;
                    }

                    // じゃんけんを始める
                    case 3: // JankenParkerTurn
                    case 6: // JankenUserTurn
                    {
                        // Modes 3 and 6 both pass key 3 to the time keeper with 600 ms.
                        // timeoutOccurred() then decides when the count moves on to the input
                        // mode.
                        int time = 600;
                        timeKeeper.start(3, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        figGrJanken.get(FigGrJanken.FIG_JANKEN_PARKER_BODY).drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_HEAD).start().drawOn(c);

                        // The three hand figures are shown during counting too, but touches in
                        // these modes go nowhere, as setTouchPosition shows.
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_PAR).start().drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_GOO).start().drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_CHOKI).start().drawOn(c);

                        // Modes 3/4/5 draw the counts jan, ken and poi, and modes 6/7/8 draw aiko,
                        // de and hoi. The rest of each frame is shared.
                        if( getMode() == 3 ) {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_JAN).start().drawOn(c);
                            if( timeKeeper.timeoutOccurred() ) { setMode(4); }
                        } else {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_AIKO).start().drawOn(c);
                            if( timeKeeper.timeoutOccurred() ) { setMode(7); }
                        }

                        // A balloon is picked only from the third game on, and only when none is
                        // pending. A new Random is created for each pick.
                        if( gameCounter >= 3 && balloonIndex < 0 ) {
                            Random rgen = new Random();
                            balloonIndex = rgen.nextInt(6);
                        }

                        // Safe to call when nothing was picked: drawBalloon draws only for an
                        // index inside its array, and -1 is not.
                        drawBalloon(c);

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);
                        break;
                    }

                    // ユーザの手の選択を受け付ける
                    case 4: // ParkerTurn
                    case 7: // UserTurn
                    {
                        int time = 600;
                        // Modes 4 and 7 share key 4 and 600 ms. A hand is accepted only on a frame
                        // after this timeout.
                        timeKeeper.start(4, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        figGrJanken.get(FigGrJanken.FIG_JANKEN_PARKER_BODY).drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_HEAD).start().drawOn(c);

                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_PAR).start().drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_GOO).start().drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_CHOKI).start().drawOn(c);

                        if ( getMode() == 4 ) {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_JAN).start().drawOn(c);
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_KEN).start().drawOn(c);
                        } else {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_AIKO).start().drawOn(c);
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_DE).start().drawOn(c);
                        }

                        // ユーザの手を判断する
                        synchronized (paramJanken) {
                            CTouchReceiver rv = paramJanken.touchReceiver;
                            // A touch made before the timeout stays set and is judged on the first
                            // frame after it. A touch outside every hand leaves userHand
                            // unchanged, so the mode does not advance and the same point is tested
                            // again each frame until the next touch-down.
                            if (rv.isSet() && timeKeeper.timeoutOccurred()) {
                                // The three checks are independent ifs, so where hit areas overlap
                                // the later check wins: Choki over Goo over Par. The rectangles
                                // come from this frame's drawOn calls, so they follow the animated
                                // positions.
                                if (figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_PAR).lastDstRect.contains(rv.getX(), rv.getY())) {
                                    paramJanken.userHand = ParamJanken.Hand.Par;
                                }
                                if (figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_GOO).lastDstRect.contains(rv.getX(), rv.getY())) {
                                    paramJanken.userHand = ParamJanken.Hand.Goo;
                                }
                                if (figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_CHOKI).lastDstRect.contains(rv.getX(), rv.getY())) {
                                    paramJanken.userHand = ParamJanken.Hand.Choki;
                                }

                                // NotSet here means no hand figure contained the touch, or the
                                // state was reset and no hand has been chosen yet.
                                if (paramJanken.userHand != ParamJanken.Hand.NotSet) {
                                    // パーカの手を決める
                                    paramJanken.decideMyHand();

                                    // The first janken (4) resolves in mode 5, while a replay
                                    // after a draw (7) resolves in mode 8, which draws the
                                    // aiko/de/hoi counts.
                                    if (getMode() == 4) {
                                        setMode(5);
                                    } else {
                                        setMode(8);
                                    }
                                }
                            }
                        }

                        if( balloonIndex >= 0 ) {
                            drawBalloon(c);
                        }

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);
                        break;
                    }

                    // じゃんけんの勝敗判断
                    case 5: // Result
                    case 8: // UserResult:
                    {
                        int time = 600;
                        // Modes 5 and 8 share key 5 and 600 ms. This is how long both hands stay
                        // on screen before the result is applied.
                        timeKeeper.start(5, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        figGrJanken.get(FigGrJanken.FIG_JANKEN_PARKER_BODY).drawOn(c);
                        figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_HEAD).start().drawOn(c);

                        // The hand the user picked is drawn with its hover figure in place of the
                        // normal one.
                        if( paramJanken.userHand == ParamJanken.Hand.Par ) {
                            figGrJanken.get(FigGrJanken.FIG_JANKEN_USERHAND_PAR_HOVER).drawOn(c);
                        } else {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_PAR).start().drawOn(c);
                        }

                        if( paramJanken.userHand == ParamJanken.Hand.Goo ) {
                            figGrJanken.get(FigGrJanken.FIG_JANKEN_USERHAND_GOO_HOVER).drawOn(c);
                        } else {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_GOO).start().drawOn(c);
                        }

                        if( paramJanken.userHand == ParamJanken.Hand.Choki ) {
                            figGrJanken.get(FigGrJanken.FIG_JANKEN_USERHAND_CHOKI_HOVER).drawOn(c);
                        } else {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_USERHAND_CHOKI).start().drawOn(c);
                        }

                        // The opponent's hand figure is drawn only for Par, Goo or Choki; NotSet
                        // draws none.
                        if( paramJanken.myHand == ParamJanken.Hand.Par ) {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_PAR).start().drawOn(c);
                        } else if( paramJanken.myHand == ParamJanken.Hand.Goo ) {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_GOO).start().drawOn(c);
                        } else if( paramJanken.myHand == ParamJanken.Hand.Choki ) {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_PARKER_CHOKI).start().drawOn(c);
                        }

                        if ( getMode() == 5 ) {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_JAN).start().drawOn(c);
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_KEN).start().drawOn(c);
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_POI).start().drawOn(c);
                        } else {
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_AIKO).start().drawOn(c);
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_DE).start().drawOn(c);
                            figGrJanken.getMotion(FigGrJanken.FIG_JANKEN_COUNT_HOI).start().drawOn(c);
                        }

                        if ( timeKeeper.timeoutOccurred() ) {
                            // 勝敗結果を判断する
                            ParamJanken.Result r = paramJanken.getResult();
                            // Only UserWin and UserLose leave janken. Both set the offence flag
                            // that modes 21 to 23 branch on and request the post-frame swap from
                            // janken to flick assets.
                            switch (r) {
                                case UserWin:
                                    doInitAcchi = true;
                                    paramAcchi.isUserOffence = true;
                                    setMode(21);
                                    break;
                                case UserLose:
                                    doInitAcchi = true;
                                    paramAcchi.isUserOffence = false;
                                    setMode(21);
                                    break;
                                case Draw:
                                    // A draw resets the janken state and figures in place, with no
                                    // asset reload, and replays via modes 6, 7 and 8. This repeats
                                    // until a decisive result.
                                    paramJanken.reset();
                                    figGrJanken.reset();
                                    setMode(6);
                                    break;
                            }
                        }

                        // Cleared on every result frame so the next count picks a new balloon.
                        balloonIndex = -1;

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        break;
                    }

                    // じゃんけんで勝った方が攻撃側になる
                    case 21: // OffenceAction
                    {
                        int time = 600;
                        // Mode 21 is a 600 ms lead-in keyed 21, after which mode 22 starts reading
                        // flicks.
                        timeKeeper.start(21, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);

                        // Zero shift draws the figure at its normal place when no gesture is in
                        // progress.
                        float parkerShiftX = 0;
                        float parkerShiftY = 0;

                        synchronized (paramAcchi) {

                            // A flick finished during this lead-in is discarded so it cannot
                            // decide mode 22. The figure is then drawn at half its stored shift;
                            // for example, a stored 40, -10 is drawn at 20, -5.
                            if (paramAcchi.gestureReceiver.isFinished()) {
                                paramAcchi.gestureReceiver.clear();
                                parkerShiftX = figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).getShiftX();
                                parkerShiftY = figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).getShiftY();
                                parkerShiftX /= 2;
                                parkerShiftY /= 2;
                            } else if (paramAcchi.gestureReceiver.isSet()) {
                                // While dragging, the figure follows the finger, damped more
                                // vertically than horizontally. A drag of 100 px right and 50 px
                                // down shifts it by 20 and 2.
                                parkerShiftX = (paramAcchi.gestureReceiver.getEndX() - paramAcchi.gestureReceiver.getStartX()) / 5.0f;
                                parkerShiftY = (paramAcchi.gestureReceiver.getEndY() - paramAcchi.gestureReceiver.getStartY()) / 25.0f;
                            }

                            figGrAcchi.get(FigGrAcchi.FIG_ACCHI_BED).drawOn(c);

                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_PARKER).start().drawOn(c, parkerShiftX, parkerShiftY);

                            // When the user defends, the joaan figure and balloon 5 are drawn in
                            // place of balloon 4.
                            if (paramAcchi.isUserOffence) {
                                // The offence flag picks the overlay: balloon 4 when the user won
                                // janken, otherwise the joaan figure and balloon 5.
                                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_4).drawOn(c);
                            } else {
                                figGrAcchi.get(FigGrAcchi.FIG_ACCHI_JOAAN).drawOn(c);
                                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_5).drawOn(c);
                            }
                        }
                        // These figures do not use the gesture, so they are drawn after the
                        // paramAcchi monitor is released.
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_HAMU_DAME).start().drawOn(c);
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_COUNTER_D).start().drawOn(c);
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_ACC_PROGRESS).start().drawOn(c);
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_COMMON).start().drawOn(c);
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_PROGRESS).start().drawOn(c);

                        if( timeKeeper.timeoutOccurred() ) {
                            setMode(22);
                        }

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);
                        break;
                    }

                    case 22: // UserAction // ユーザがフリック・アクションする
                    {
                        int time = 600;
                        // Mode 22 has no exit except a finished flick read after this 600 ms
                        // timeout (key 22); without one it stays here.
                        timeKeeper.start(22, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);

                        synchronized (paramAcchi) {
                            float parkerShiftX;
                            float parkerShiftY;

                            // The branch order is the reverse of mode 21, and a finished gesture
                            // is not cleared here, because its angle is still needed after the
                            // timeout.
                            if (paramAcchi.gestureReceiver.isSet()) {
                                parkerShiftX = (paramAcchi.gestureReceiver.getEndX() - paramAcchi.gestureReceiver.getStartX()) / 5.0f;
                                parkerShiftY = (paramAcchi.gestureReceiver.getEndY() - paramAcchi.gestureReceiver.getStartY()) / 25.0f;
                            } else {
                                parkerShiftX = figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).getShiftX();
                                parkerShiftY = figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).getShiftY();
                                parkerShiftX /= 2;
                                parkerShiftY /= 2;
                            }

                            figGrAcchi.get(FigGrAcchi.FIG_ACCHI_BED).drawOn(c);

                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_PARKER).start().drawOn(c, parkerShiftX, parkerShiftY);

                            if (paramAcchi.isUserOffence) {
                                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_4).drawOn(c);
                            } else {
                                figGrAcchi.get(FigGrAcchi.FIG_ACCHI_JOAAN).drawOn(c);
                                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_5).drawOn(c);
                            }
                        }
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_HAMU_DAME).start().drawOn(c);
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_PARKER_BODY).start().drawOn(c);
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_COUNTER_D).start().drawOn(c);
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_ACC_PROGRESS).start().drawOn(c);
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_COMMON).start().drawOn(c);
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_PROGRESS).start().drawOn(c);

                            // The gesture is read in a second locked block so that the drawing
                            // above uses the same state the UI thread left. A flick finished
                            // before the timeout waits until the timeout has passed.
                            synchronized (paramAcchi) {
                                if (timeKeeper.timeoutOccurred()) {
                                    CGestureReceiver rv = paramAcchi.gestureReceiver;
                                    if (rv.isFinished()) {
                                        // Only up, right and down are matched explicitly; any
                                        // other angle from getAngle() becomes Left.
                                        if (CAngle.up().equals(rv.getAngle())) {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Up;
                                        } else if (CAngle.right().equals(rv.getAngle())) {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Right;
                                        } else if (CAngle.down().equals(rv.getAngle())) {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Down;
                                        } else {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Left;
                                        }
                                        // The opponent's direction is decided only after the
                                        // user's is known, then mode 23 shows and judges both.
                                        paramAcchi.decideMyDirection();
                                        setMode(23);
                                    }
                                }
                            }

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);
                        break;
                    }

                    case 23: // AutoAction // ユーザのフリック・アクション結果を判断する
                    {
                        int time = 600;
                        // Mode 23 shows the outcome for 600 ms (key 23) before the result is
                        // applied.
                        timeKeeper.start(23, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);

                        // Half of the figure's stored shift is used for the whole frame. When the
                        // user attacks, the halved value is written back with setShift, so each
                        // frame of this mode halves it again, for example 40, 20, 10.
                        float parkerShiftX = figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).getShiftX();
                        float parkerShiftY = figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).getShiftY();
                        parkerShiftX /= 2;
                        parkerShiftY /= 2;

                        figGrAcchi.get(FigGrAcchi.FIG_ACCHI_BED).drawOn(c);

                        // When the user defends, the figure is drawn shifted with the joaan check
                        // for the opponent's direction. When the user attacks, the defence check
                        // for that direction is drawn shifted in its place.
                        if( ! paramAcchi.isUserOffence) {
                            figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_PARKER).start().drawOn(c, parkerShiftX, parkerShiftY);

                            switch( paramAcchi.myDirection ) {
                                case Up:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_JOAAN_CHECK_A).drawOn(c);
                                    break;
                                case Down:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_JOAAN_CHECK_B).drawOn(c);
                                    break;
                                case Left:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_JOAAN_CHECK_C).drawOn(c);
                                    break;
                                case Right:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_JOAAN_CHECK_D).drawOn(c);
                                    break;
                            }
                        } else {
                            switch( paramAcchi.myDirection ) {
                                case Up:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_DEFENCE_CHECK_A).drawOn(c, parkerShiftX, parkerShiftY);
                                    break;
                                case Down:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_DEFENCE_CHECK_B).drawOn(c, parkerShiftX, parkerShiftY);
                                    break;
                                case Left:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_DEFENCE_CHECK_C).drawOn(c, parkerShiftX, parkerShiftY);
                                    break;
                                case Right:
                                    figGrAcchi.get(FigGrAcchi.FIG_ACCHI_DEFENCE_CHECK_D).drawOn(c, parkerShiftX, parkerShiftY);
                                    break;
                            }
                            figGrAcchi.get(FigGrAcchi.FIG_ACCHI_PARKER).setShift(parkerShiftX, parkerShiftY);
                        }

                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_HAMU_DAME).start().drawOn(c);
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_PARKER_BODY).start().drawOn(c);
                        figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_COUNTER_COMMON).start().drawOn(c);

                        // The user's direction picks which counter and progress motions are drawn.
                        // Each direction swaps one of the motions drawn in modes 21 and 22 for its
                        // own.
                        switch (paramAcchi.userDirection) {
                            case Up:
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_COUNTER_C).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_ACC_PROGRESS).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_COMMON).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_PROGRESS).start().drawOn(c);
                                break;
                            case Down:
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_COUNTER_D).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_ACC_PROGRESS).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_C).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_PROGRESS).start().drawOn(c);
                                break;
                            case Left:
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_COUNTER_D).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_ACC_PROGRESS).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_COMMON).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER).start().drawOn(c);
                                break;
                            case Right:
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_COUNTER_D).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_ACC).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_COMMON).start().drawOn(c);
                                figGrAcchi.getMotion(FigGrAcchi.FIG_ACCHI_USER_PARKER_PROGRESS).start().drawOn(c);
                                break;
                        }

                        if( timeKeeper.timeoutOccurred() ) {
                            // A win counts toward both the game count and the streak, a loss
                            // zeroes the streak, and any other result counts a game and restarts
                            // janken at mode 3. The third consecutive win also sends COMPLETEWIN.
                            switch (paramAcchi.getResult()) {
                                case UserWin:
                                    gameCounter++;
                                    winCounter++;
                                    doInitResult = true;
                                    setMode(31);

                                    // The messages are queued in this order for every win;
                                    // COMPLETEWIN is added after them from the third consecutive
                                    // win on.
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_WIN);
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_SERIALWIN);
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_NEWAD);
                                    if (winCounter >= MAX_WIN) {
                                        handler.sendEmptyMessage(SrfGame.HANDLER_MSG_COMPLETEWIN);
                                    }
                                    break;

                                case UserLose:
                                    // A loss zeroes only the streak; gameCounter keeps its value
                                    // until Play is pressed.
                                    winCounter = 0;
                                    doInitResult = true;
                                    setMode(32);

                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_LOSE);
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_SERIALWIN_CLEAR);
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_NEWAD);

                                    break;

                                default:
                                    // Neither win nor loss counts a game and goes back to counting
                                    // at mode 3, not 6. doInitJanken reloads the janken assets
                                    // that entering this round destroyed.
                                    gameCounter++;
                                    doInitJanken = true;
                                    setMode(3);

                                    break;
                            }
                        }

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);
                        break;
                    }

                    // ユーザ勝利の結果画面
                    case 31:
                    {
                        int time = 800;
                        // Key 31 with 800 ms is started, but this mode changes only on button
                        // touches, never on the timer.
                        timeKeeper.start(31, time);

                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        figGrResult.get(FigGrResult.FIG_RESULT_PARKER_BODY).drawOn(c);
                        figGrResult.get(paramResult.getMyFaceUserWin()).drawOn(c); // myFaceYouWin
                        figGrResult.getMotion(FigGrResult.FIG_RESULT_BALLOON_WIN).start().drawOn(c);

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_6).drawOn(c);
                        // Below MAX_WIN the Play and Score buttons are drawn and checked. From the
                        // third win on neither is drawn nor tested, so this loop leaves mode 31
                        // only if another thread calls setMode.
                        if (winCounter < MAX_WIN) {
                            CFigure btnPlay = figGrCommon.get(FigGrCommon.FIG_COMMON_BTN_PLAY).drawOn(c);
                            CFigure btnScore = figGrCommon.get(FigGrCommon.FIG_COMMON_BTN_SCORE).drawOn(c);

                            synchronized (paramCommon) {
                                if (paramCommon.touchReceiver.isSet()) {
                                    // Play restarts janken with gameCounter at 0 but keeps
                                    // winCounter, so the streak carries into the next game. Score
                                    // only sends messages and leaves the mode unchanged.
                                    if (btnPlay.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                        setMode(3);
                                        paramCommon.touchReceiver.clear();
                                        handler.sendEmptyMessage(SrfGame.HANDLER_MSG_START);
                                        doInitJanken = true;

                                        gameCounter = 0;

                                    } else if (btnScore.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                        paramCommon.touchReceiver.clear();
                                        handler.sendEmptyMessage(SrfGame.HANDLER_MSG_SCORE);

                                        handler.sendEmptyMessage(SrfGame.HANDLER_MSG_NEWAD);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // ユーザ敗北の結果画面
                    case 32:
                    {
                        // The loss screen has no timer. Its buttons are always live, because a
                        // loss has already zeroed winCounter.
                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        figGrResult.get(FigGrResult.FIG_RESULT_PARKER_BODY).drawOn(c);
                        figGrResult.get(paramResult.getMyFaceUserLose()).drawOn(c); // myFaceUserLose
                        figGrResult.getMotion(FigGrResult.FIG_RESULT_BALLOON_LOSE).start().drawOn(c);

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_7).drawOn(c);

                        CFigure btnPlay = figGrCommon.get(FigGrCommon.FIG_COMMON_BTN_PLAY).drawOn(c);
                        CFigure btnScore = figGrCommon.get(FigGrCommon.FIG_COMMON_BTN_SCORE).drawOn(c);

                        synchronized (paramCommon) {
                            if( paramCommon.touchReceiver.isSet()) {
                                // The Play and Score handling matches the win screen, including
                                // clearing the touch so one tap acts once.
                                if (btnPlay.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                    setMode(3);
                                    paramCommon.touchReceiver.clear();
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_START);
                                    doInitJanken = true;

                                    gameCounter = 0;

                                } else if (btnScore.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                    paramCommon.touchReceiver.clear();
                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_SCORE);

                                    handler.sendEmptyMessage(SrfGame.HANDLER_MSG_NEWAD);
                                }
                            }
                        }
                        break;
                    }

                    case 41:
                        // Mode 41 shows only the background and has no exit inside this loop.
                        figGrCommon.get(FigGrCommon.FIG_BACKGROUND).simpleDrawOn(c);
                        break;
                }

                // Release the lock:
                holder.unlockCanvasAndPost(c);
            }

            // 次のモードの準備
            if (doInitAcchi) {
                // The janken assets are destroyed before the flick assets are prepared, then the
                // flick state is reset for the new round.
                figGrJanken.destroy();
                figGrAcchi.prepare(view.getResources().getAssets());
                paramAcchi.reset();
            }
            if (doInitJanken) {
                // Janken can be entered from mode 23 or from either result screen, so both the
                // flick and the result groups are destroyed before janken is reloaded.
                figGrAcchi.destroy();
                figGrResult.destroy();
                figGrJanken.prepare(view.getResources().getAssets());
                paramJanken.reset();
            }
            if (doInitResult) {
                // The result group replaces the flick group. paramAcchi is reset here too, so the
                // next flick round starts without stale directions.
                figGrAcchi.destroy();
                figGrResult.prepare(view.getResources().getAssets());
                paramAcchi.reset();
                paramResult.reset();
            }

            // 1フレームが16ms以上になるまで待つ
            while (System.currentTimeMillis() - timestamp < 16) {
                // Each pass yields and sleeps 5 ms until at least 16 ms have passed since the
                // frame began. For example, 4 ms of work waits three passes and ends near 19 ms,
                // so frames may run up to about 5 ms over.
                Thread.yield();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {}
            }
            // The timestamp is taken after the wait, so the next frame's 16 ms covers drawing,
            // asset loading and the wait.
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * private methods
     */
    private void drawDebugMessage(Canvas c) {
        // Draws the gesture receiver's text in red at (5, 100) on the given canvas.
        Paint p = new Paint();
        p.setARGB(255, 255, 0, 0);
        c.drawText(paramAcchi.gestureReceiver.toString(), 5.0f, 100.0f, p);
    }

    private void drawWinCounter(Canvas c) {
        // The array is built on each call from the common group, so the group must already be
        // prepared, as it is from mode 1 on.
        CFigure[] numbers = new CFigure[]{
                figGrCommon.get(FigGrCommon.FIG_COMMON_WIN_01),
                figGrCommon.get(FigGrCommon.FIG_COMMON_WIN_02),
                figGrCommon.get(FigGrCommon.FIG_COMMON_WIN_03)
        };
        // winCounter maps to WIN_01 to WIN_03: 1 draws WIN_01, 3 draws WIN_03. Zero, negative values
        // and anything above 3 draw nothing, so a streak past MAX_WIN shows no counter.
        if( winCounter > 0 && winCounter <= numbers.length ) {
            numbers[winCounter - 1].drawOn(c);
        }
    }

    private void drawBalloon(Canvas c ) {
        // Only balloons 1 to 3 can be drawn; any index outside 0 to 2, including -1, draws
        // nothing.
        CFigure[] balloons = new CFigure[]{
                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_1),
                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_2),
                figGrCommon.get(FigGrCommon.FIG_COMMON_BALLOON_3)
        };
        if( balloonIndex >= 0 && balloonIndex < balloons.length ) {
            balloons[balloonIndex].drawOn(c);
        }
    }
}
