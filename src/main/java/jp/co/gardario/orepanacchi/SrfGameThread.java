package jp.co.gardario.orepanacchi;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Random;

/**
 * Game loop thread that draws one frame per pass into the SurfaceHolder's canvas and moves between
 * the modes as a state machine. Touch callbacks from the UI thread reach it through the Param
 * objects and the synchronized mode getter.
 */
public class SrfGameThread extends Thread {
    // constants

    // 背景色
    public static final int backgroundR = 0;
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
     * Games counted since Play was last pressed on a result screen. It drives when balloons
     * appear.
     */
    private int gameCounter = 0;

    /**
     * -1 means no balloon is chosen for the current round.
     */
    private int balloonIndex = -1;

    /**
     * Consecutive wins. A loss resets it to 0.
     */
    private int winCounter = 0;

    private boolean doResetSerialWinEntryDate = false;

    /**
     * public fields
     */
    // パラメタオブジェクト群
    public final ParamCommon paramCommon = new ParamCommon();
    public final ParamJanken paramJanken = new ParamJanken();
    public final ParamAcchi paramAcchi = new ParamAcchi();
    public final ParamResult paramResult = new ParamResult();
    public final CGestureReceiver gestureReceptor = new CGestureReceiver();

    /**
     * private fields
     */
    // タイムキーパ
    private final CTimeKeeper timeKeeper = new CTimeKeeper();

    final private SurfaceView view;
    final private SurfaceHolder holder;
    final private Handler handler;

    final private FigGrCommon figGrCommon;
    final private FigGrJanken figGrJanken;
    final private FigGrAcchi figGrAcchi;
    final private FigGrResult figGrResult;

    /**
     * public methods.
     */
    public SrfGameThread(SurfaceView view, SurfaceHolder holder, Handler handler) {
        // Figure groups are only constructed here. Assets are loaded by the loop in mode 1, once
        // the canvas size is known.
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
        Log.d("ACCHI", String.format("DragStart x=%f y=%f", x, y));

        // Which receiver gets the touch depends on the mode read here. The mode can change before
        // the write, so a touch may land on the previous mode's receiver. Modes not listed drop
        // the touch.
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
        Log.d("ACCHI", String.format("Dragging x=%f y=%f", x, y));

        // Dragging only updates the gesture end in the acchi modes. Elsewhere only the start touch
        // matters.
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
        Log.d("ACCHI", String.format("DragCancel x=%f y=%f", x, y));

        switch (getMode()) {
            case 21:
            case 22:
                synchronized (paramAcchi) {
                    // The last point is recorded before the distance test, so the test measures
                    // the whole drag from its start.
                    paramAcchi.gestureReceiver.setEnd(x, y);
                    // 移動距離が閾値未満ならフリックとみなさず無視する
                    if (Math.abs(paramAcchi.gestureReceiver.getDistanceH()) < flickThreshold &&
                            Math.abs(paramAcchi.gestureReceiver.getDistanceV()) < flickThreshold) {
                        paramAcchi.gestureReceiver.clear();
                    } else {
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
        long timestamp = System.currentTimeMillis();

        while (isRunning()) {
            boolean doInitAcchi = false;
            boolean doInitJanken = false;
            boolean doInitResult = false;

            // Acquire lock on the underlying Surface.
            synchronized (holder) {
                Canvas c = holder.lockCanvas();
                c.drawARGB(255, backgroundR, backgroundG, backgroundB);

                switch (getMode()) {

                    // 共通素材・じゃんけん用素材を読み込む
                    case 1:
                        // The common figures are sized from the canvas, so loading waits for the
                        // first locked canvas. Mode 1 runs for a single frame.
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
                        figGrCommon.get(0).simpleDrawOn(c);
                        figGrJanken.get(13).drawOn(c);
                        figGrJanken.getMotion(12).start().drawOn(c);
                        CFigure btn = figGrCommon.get(1).drawOn(c);

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        // The touch is only consumed when it hits the button. A touch elsewhere
                        // stays set and is tested again every frame.
                        synchronized (paramCommon) {
                            if (paramCommon.touchReceiver.isSet() &&
                                    btn.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                setMode(3);
                                paramCommon.touchReceiver.clear();
                                handler.sendEmptyMessage(1);
                            }
                        }
                        break;
                    }

                    // じゃんけんを始める
                    case 3: // JankenParkerTurn
                    case 6: // JankenUserTurn
                    {
                        int time = 600;
                        // Each state passes its own mode number as the timer id. The 3/6 pair and
                        // the other pairs share one id per pair.
                        timeKeeper.start(3, time);

                        figGrCommon.get(0).simpleDrawOn(c);  // simple
                        figGrJanken.get(13).drawOn(c);
                        figGrJanken.getMotion(12).start().drawOn(c); // kamae

                        figGrJanken.getMotion(2).start().drawOn(c); // par
                        figGrJanken.getMotion(0).start().drawOn(c); // goo
                        figGrJanken.getMotion(1).start().drawOn(c); // choki

                        // Modes 3/4/5 draw the parker-side motions 3 to 5, and modes 6/7/8 draw
                        // the user-side motions 6 to 8. The rest of each frame is shared.
                        if( getMode() == 3 ) {
                            figGrJanken.getMotion(3).start().drawOn(c); // parker hand
                            if( timeKeeper.timeoutOccurred() ) { setMode(4); }
                        } else {
                            figGrJanken.getMotion(6).start().drawOn(c); // user hand
                            if( timeKeeper.timeoutOccurred() ) { setMode(7); }
                        }

                        // The balloon is picked once per round, only after three or more games
                        // since Play was last pressed. It persists through modes 4 and 7 until the
                        // result clears it.
                        if( gameCounter >= 3 && balloonIndex < 0 ) {
                            Random rgen = new Random();
                            balloonIndex = rgen.nextInt(6);
                        }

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
                        timeKeeper.start(4, time);

                        figGrCommon.get(0).simpleDrawOn(c);  // simple
                        figGrJanken.get(13).drawOn(c);
                        figGrJanken.getMotion(12).start().drawOn(c); // kamae

                        figGrJanken.getMotion(2).start().drawOn(c); // par
                        figGrJanken.getMotion(0).start().drawOn(c); // goo
                        figGrJanken.getMotion(1).start().drawOn(c); // choki

                        if ( getMode() == 4 ) {
                            figGrJanken.getMotion(3).start().drawOn(c); // parker hand
                            figGrJanken.getMotion(4).start().drawOn(c); // punch or kick
                        } else {
                            figGrJanken.getMotion(6).start().drawOn(c); // user hand
                            figGrJanken.getMotion(7).start().drawOn(c); // punch or kick
                        }

                        // ユーザの手を判断する
                        synchronized (paramJanken) {
                            CTouchReceiver rv = paramJanken.touchReceiver;
                            // A touch is only judged after the timeout. One made earlier stays set
                            // and is taken once the timeout passes. A touch outside all three
                            // hands is not cleared, so the mode stays until a later touch lands on
                            // a hand.
                            if (rv.isSet() && timeKeeper.timeoutOccurred()) {
                                // The checks are not exclusive. If the hand rectangles overlap, a
                                // later match overwrites an earlier one, so Choki beats Goo, which
                                // beats Par.
                                if (figGrJanken.getMotion(2).lastDstRect.contains(rv.getX(), rv.getY())) {
                                    paramJanken.userHand = ParamJanken.Hand.Par;
                                }
                                if (figGrJanken.getMotion(0).lastDstRect.contains(rv.getX(), rv.getY())) {
                                    paramJanken.userHand = ParamJanken.Hand.Goo;
                                }
                                if (figGrJanken.getMotion(1).lastDstRect.contains(rv.getX(), rv.getY())) {
                                    paramJanken.userHand = ParamJanken.Hand.Choki;
                                }

                                if (paramJanken.userHand != ParamJanken.Hand.NotSet) {
                                    // パーカの手を決める
                                    paramJanken.decideMyHand();

                                    // The pair continues into its matching result mode: 4 goes to
                                    // 5, and 7 goes to 8.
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
                        timeKeeper.start(5, time);

                        figGrCommon.get(0).simpleDrawOn(c);  // simple
                        figGrJanken.get(13).drawOn(c);
                        figGrJanken.getMotion(12).start().drawOn(c); // kamae

                        // The hand the user picked is drawn with its own figure in place of the
                        // normal one. Par uses 11, Goo uses 9 and Choki uses 10.
                        if( paramJanken.userHand == ParamJanken.Hand.Par ) {
                            figGrJanken.get(11).drawOn(c); // handC
                        } else {
                            figGrJanken.getMotion(2).start().drawOn(c); // par
                        }

                        if( paramJanken.userHand == ParamJanken.Hand.Goo ) {
                            figGrJanken.get(9).drawOn(c); // handA
                        } else {
                            figGrJanken.getMotion(0).start().drawOn(c); // goo
                        }

                        if( paramJanken.userHand == ParamJanken.Hand.Choki ) {
                            figGrJanken.get(10).drawOn(c); // handB
                        } else {
                            figGrJanken.getMotion(1).start().drawOn(c); // choki
                        }

                        if( paramJanken.myHand == ParamJanken.Hand.Par ) {
                            figGrJanken.getMotion(16).start().drawOn(c); //puncherPar
                        } else if( paramJanken.myHand == ParamJanken.Hand.Goo ) {
                            figGrJanken.getMotion(14).start().drawOn(c); //puncherPunch
                        } else if( paramJanken.myHand == ParamJanken.Hand.Choki ) {
                            figGrJanken.getMotion(15).start().drawOn(c); //puncherKick
                        }

                        if ( getMode() == 5 ) {
                            figGrJanken.getMotion(3).start().drawOn(c); // parker hand
                            figGrJanken.getMotion(4).start().drawOn(c); // puncher
                            figGrJanken.getMotion(5).start().drawOn(c); // ko-
                        } else {
                            figGrJanken.getMotion(6).start().drawOn(c); // user hand
                            figGrJanken.getMotion(7).start().drawOn(c); // user puncher
                            figGrJanken.getMotion(8).start().drawOn(c); // user ko-
                        }

                        if ( timeKeeper.timeoutOccurred() ) {
                            // 勝敗結果を判断する
                            ParamJanken.Result r = paramJanken.getResult();
                            switch (r) {
                                case UserWin:
                                    // Whoever wins janken attacks in the acchi phase. Both
                                    // outcomes load the acchi assets through doInitAcchi.
                                    doInitAcchi = true;
                                    paramAcchi.isUserOffence = true;
                                    setMode(21);
                                    break;
                                case UserLose:
                                    doInitAcchi = true;
                                    paramAcchi.isUserOffence = false;
                                    setMode(21);
                                    break;
                                // A draw resets the hands and figures and replays from mode 6, the
                                // user-turn variant, instead of mode 3. doInitJanken is not set,
                                // so the janken assets stay loaded.
                                case Draw:
                                    paramJanken.reset();
                                    figGrJanken.reset();
                                    setMode(6);
                                    break;
                            }
                        }

                        // Every result frame clears the balloon. The next round picks a fresh one
                        // if gameCounter is still at least 3.
                        balloonIndex = -1;

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        break;
                    }

                    // じゃんけんで勝った方が攻撃側になる
                    case 21: // OffenceAction
                    {
                        int time = 600;
                        timeKeeper.start(21, time);

                        figGrCommon.get(0).simpleDrawOn(c);  // simple

                        float parkerShiftX = 0;
                        float parkerShiftY = 0;

                        synchronized (paramAcchi) {

                            // A flick finished during the offence animation is cleared here. Only
                            // a flick finished after mode 22 starts can decide the direction, and
                            // an early swipe still moves the parker.
                            if (paramAcchi.gestureReceiver.isFinished()) {
                                paramAcchi.gestureReceiver.clear();
                                parkerShiftX = figGrAcchi.get(0).getShiftX();
                                parkerShiftY = figGrAcchi.get(0).getShiftY();
                                parkerShiftX /= 2;
                                parkerShiftY /= 2;
                            } else if (paramAcchi.gestureReceiver.isSet()) {
                                // A drag moves the parker at one fifth horizontally and one
                                // twenty-fifth vertically. A drag of 100 px right and 100 px down
                                // shifts it 20 px and 4 px.
                                parkerShiftX = (paramAcchi.gestureReceiver.getEndX() - paramAcchi.gestureReceiver.getStartX()) / 5.0f;
                                parkerShiftY = (paramAcchi.gestureReceiver.getEndY() - paramAcchi.gestureReceiver.getStartY()) / 25.0f;
                            }

                            figGrAcchi.get(1).drawOn(c);  // bed

                            figGrAcchi.getMotion(0).start().drawOn(c, parkerShiftX, parkerShiftY);  // parker

                            // When the user defends, the joaan figure and common figure 10 are
                            // drawn in place of figure 9.
                            if (paramAcchi.isUserOffence) {
                                figGrCommon.get(9).drawOn(c);  // user
                            } else {
                                figGrAcchi.get(5).drawOn(c);  // joaan
                                figGrCommon.get(10).drawOn(c);  // user
                            }
                        }
                        figGrAcchi.getMotion(2).start().drawOn(c);  // hamu dame
                        figGrAcchi.getMotion(16).start().drawOn(c);  // hamu user common
                        figGrAcchi.getMotion(14).start().drawOn(c);  // hamu userAccProgress
                        figGrAcchi.getMotion(17).start().drawOn(c);  // hamu userParker common
                        figGrAcchi.getMotion(15).start().drawOn(c);  // hamu user parker progress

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
                        timeKeeper.start(22, time);

                        figGrCommon.get(0).simpleDrawOn(c);  // simple

                        synchronized (paramAcchi) {
                            float parkerShiftX;
                            float parkerShiftY;

                            // While a drag is in progress the parker follows it. Otherwise the
                            // stored shift is halved for display.
                            if (paramAcchi.gestureReceiver.isSet()) {
                                parkerShiftX = (paramAcchi.gestureReceiver.getEndX() - paramAcchi.gestureReceiver.getStartX()) / 5.0f;
                                parkerShiftY = (paramAcchi.gestureReceiver.getEndY() - paramAcchi.gestureReceiver.getStartY()) / 25.0f;
                            } else {
                                parkerShiftX = figGrAcchi.get(0).getShiftX();
                                parkerShiftY = figGrAcchi.get(0).getShiftY();
                                parkerShiftX /= 2;
                                parkerShiftY /= 2;
                            }

                            figGrAcchi.get(1).drawOn(c);  // bed

                            figGrAcchi.getMotion(0).start().drawOn(c, parkerShiftX, parkerShiftY);  // parker

                            if (paramAcchi.isUserOffence) {
                                figGrCommon.get(9).drawOn(c);  // user
                            } else {
                                figGrAcchi.get(5).drawOn(c);  // joaan
                                figGrCommon.get(10).drawOn(c);  // user
                            }
                        }
                            figGrAcchi.getMotion(2).start().drawOn(c);  // hamu dame
                            figGrAcchi.getMotion(3).start().drawOn(c);  // parker
                            figGrAcchi.getMotion(16).start().drawOn(c);  // hamu user common
                            figGrAcchi.getMotion(14).start().drawOn(c);  // hamu userAccProgress
                            figGrAcchi.getMotion(17).start().drawOn(c);  // hamu userParker common
                            figGrAcchi.getMotion(15).start().drawOn(c);  // hamu user parker progress

                            synchronized (paramAcchi) {
                                if (timeKeeper.timeoutOccurred()) {
                                    CGestureReceiver rv = paramAcchi.gestureReceiver;
                                    // Without a finished flick the game stays in mode 22 after the
                                    // timeout, waiting. Any angle that is not up, right or down is
                                    // taken as Left.
                                    if (rv.isFinished()) {
                                        if (CAngle.up().equals(rv.getAngle())) {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Up;
                                        } else if (CAngle.right().equals(rv.getAngle())) {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Right;
                                        } else if (CAngle.down().equals(rv.getAngle())) {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Down;
                                        } else {
                                            paramAcchi.userDirection = ParamAcchi.Direction.Left;
                                        }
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
                        timeKeeper.start(23, time);

                        figGrCommon.get(0).simpleDrawOn(c); // simple

                        float parkerShiftX = figGrAcchi.get(0).getShiftX();
                        float parkerShiftY = figGrAcchi.get(0).getShiftY();
                        parkerShiftX /= 2;
                        parkerShiftY /= 2;

                        figGrAcchi.get(1).drawOn(c); // bed

                        // When the user defends, the parker is drawn moving plus a joaan check
                        // figure. When the user attacks, only the defence figure for the chosen
                        // direction is drawn, shifted.
                        if( ! paramAcchi.isUserOffence) {
                            figGrAcchi.getMotion(0).start().drawOn(c, parkerShiftX, parkerShiftY); // parker

                            switch( paramAcchi.myDirection ) {
                                case Up:
                                    figGrAcchi.get(8).drawOn(c); // joaanACheck
                                    break;
                                case Down:
                                    figGrAcchi.get(9).drawOn(c); // joaanBCheck
                                    break;
                                case Left:
                                    figGrAcchi.get(7).drawOn(c); // joaanCCheck
                                    break;
                                case Right:
                                    figGrAcchi.get(6).drawOn(c); // joaanDCheck
                                    break;
                            }
                        } else {
                            switch( paramAcchi.myDirection ) {
                                case Up:
                                    figGrAcchi.get(12).drawOn(c, parkerShiftX, parkerShiftY); // defenceACheck
                                    break;
                                case Down:
                                    figGrAcchi.get(13).drawOn(c, parkerShiftX, parkerShiftY); // defenceBCheck
                                    break;
                                case Left:
                                    figGrAcchi.get(11).drawOn(c, parkerShiftX, parkerShiftY); // defenceCCheck
                                    break;
                                case Right:
                                    figGrAcchi.get(10).drawOn(c, parkerShiftX, parkerShiftY); // defenceDCheck
                                    break;
                            }
                            // Only the offence branch stores the halved shift, so the parker
                            // slides back toward zero by half each frame. A shift of 40 becomes
                            // 20, then 10, then 5.
                            figGrAcchi.get(0).setShift(parkerShiftX, parkerShiftY);
                        }

                        figGrAcchi.getMotion(2).start().drawOn(c); // hamu dame
                        figGrAcchi.getMotion(3).start().drawOn(c); // parker
                        figGrAcchi.getMotion(4).start().drawOn(c); // counterCommon

                        // The user's direction picks which counter and progress motions are drawn.
                        // The figures 17, 14 and 15 are swapped for one direction-specific motion
                        // each.
                        switch (paramAcchi.userDirection) {
                            case Up:
                                figGrAcchi.getMotion(20).start().drawOn(c); // userCounterC
                                figGrAcchi.getMotion(14).start().drawOn(c);  // hamu userAccProgress
                                figGrAcchi.getMotion(17).start().drawOn(c);  // hamu userParker common
                                figGrAcchi.getMotion(15).start().drawOn(c);  // hamu user parker progress
                                break;
                            case Down:
                                figGrAcchi.getMotion(16).start().drawOn(c); // userCounterD
                                figGrAcchi.getMotion(14).start().drawOn(c);  // hamu userAccProgress
                                figGrAcchi.getMotion(21).start().drawOn(c);  // hamu userParker C
                                figGrAcchi.getMotion(15).start().drawOn(c);  // hamu user parker progress
                                break;
                            case Left:
                                figGrAcchi.getMotion(16).start().drawOn(c); // userCounterD
                                figGrAcchi.getMotion(14).start().drawOn(c);  // hamu userAccProgress
                                figGrAcchi.getMotion(17).start().drawOn(c);  // hamu userParker common
                                figGrAcchi.getMotion(19).start().drawOn(c);  // hamu user parker
                                break;
                            case Right:
                                figGrAcchi.getMotion(16).start().drawOn(c); // userCounterD
                                figGrAcchi.getMotion(18).start().drawOn(c);  // hamu userAcc
                                figGrAcchi.getMotion(17).start().drawOn(c);  // hamu userParker common
                                figGrAcchi.getMotion(15).start().drawOn(c);  // hamu user parker progress
                                break;
                        }

                        if( timeKeeper.timeoutOccurred() ) {
                            // A win counts toward both the game count and the streak, a loss
                            // zeroes the streak, and any other result counts a game and restarts
                            // janken at mode 3. The third consecutive win also sends message 42.
                            switch (paramAcchi.getResult()) {
                                case UserWin:
                                    gameCounter++;
                                    winCounter++;
                                    doInitResult = true;
                                    setMode(31);

                                    handler.sendEmptyMessage(11);
                                    handler.sendEmptyMessage(21);
                                    handler.sendEmptyMessage(51);
                                    if (winCounter >= 3) {
                                        handler.sendEmptyMessage(42);
                                    }
                                    break;

                                case UserLose:
                                    winCounter = 0;
                                    doInitResult = true;
                                    setMode(32);

                                    handler.sendEmptyMessage(12);
                                    handler.sendEmptyMessage(22);
                                    handler.sendEmptyMessage(51);

                                    break;

                                default:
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
                        timeKeeper.start(31, time);

                        figGrCommon.get(0).simpleDrawOn(c); // simple
                        figGrResult.get(7).drawOn(c); // userFace
                        figGrResult.get(paramResult.getMyFaceUserWin()).drawOn(c); // myFaceYouWin
                        figGrResult.getMotion(4).start().drawOn(c); // taihi

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        figGrCommon.get(11).drawOn(c);
                        // Once the streak reaches MAX_WIN no buttons are drawn or checked, so this
                        // screen stays until something outside this loop changes the mode.
                        if (winCounter < MAX_WIN) {
                            CFigure btnPlay = figGrCommon.get(1).drawOn(c);
                            CFigure btnScore = figGrCommon.get(8).drawOn(c);

                            synchronized (paramCommon) {
                                if (paramCommon.touchReceiver.isSet()) {
                                    if (btnPlay.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                        setMode(3);
                                        paramCommon.touchReceiver.clear();
                                        handler.sendEmptyMessage(1);
                                        doInitJanken = true;

                                        // Play resets the game count but keeps the win streak. On the
                                        // lose screen the streak is already 0.
                                        gameCounter = 0;

                                    } else if (btnScore.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                        paramCommon.touchReceiver.clear();
                                        handler.sendEmptyMessage(41);

                                        handler.sendEmptyMessage(51);
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // ユーザ敗北の結果画面
                    case 32:
                    {
                        // The lose screen starts no timer, so its buttons are live from the first
                        // frame.
                        figGrCommon.get(0).simpleDrawOn(c); // simple
                        figGrResult.get(7).drawOn(c); // userFace
                        figGrResult.get(paramResult.getMyFaceUserLose()).drawOn(c); // myFaceUserLose
                        figGrResult.getMotion(5).start().drawOn(c); // taihi2

                        // もし勝ち星が決まっていたら、勝ち数を表示する
                        drawWinCounter(c);

                        figGrCommon.get(12).drawOn(c);

                        CFigure btnPlay = figGrCommon.get(1).drawOn(c);
                        CFigure btnScore = figGrCommon.get(8).drawOn(c);

                        synchronized (paramCommon) {
                            if( paramCommon.touchReceiver.isSet()) {
                                if (btnPlay.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                    setMode(3);
                                    paramCommon.touchReceiver.clear();
                                    handler.sendEmptyMessage(1);
                                    doInitJanken = true;

                                    gameCounter = 0;

                                } else if (btnScore.lastDstRect.contains(paramCommon.touchReceiver.getX(), paramCommon.touchReceiver.getY())) {
                                    paramCommon.touchReceiver.clear();
                                    handler.sendEmptyMessage(41);

                                    handler.sendEmptyMessage(51);
                                }
                            }
                        }
                        break;
                    }

                    case 41:
                        // Mode 41 draws only the background. The loop keeps running until the mode
                        // changes or running is cleared.
                        figGrCommon.get(0).simpleDrawOn(c);
                        break;
                }

                // Release the lock:
                holder.unlockCanvasAndPost(c);
            }

            // 次のモードの準備
            if (doInitAcchi) {
                // The janken figures are destroyed before the acchi figures load. Nothing in modes
                // 21 to 23 draws figGrJanken, and a draw sends the game back through doInitJanken
                // to reload them.
                figGrJanken.destroy();
                figGrAcchi.prepare(view.getResources().getAssets());
                paramAcchi.reset();
            }
            if (doInitJanken) {
                figGrAcchi.destroy();
                figGrResult.destroy();
                figGrJanken.prepare(view.getResources().getAssets());
                paramJanken.reset();
            }
            if (doInitResult) {
                figGrAcchi.destroy();
                figGrResult.prepare(view.getResources().getAssets());
                paramAcchi.reset();
                paramResult.reset();
            }

            // 1フレームが16ms以上になるまで待つ
            while (System.currentTimeMillis() - timestamp < 16) {
                Thread.yield();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {}
            }
            timestamp = System.currentTimeMillis();
        }
    }

    /**
     * private methods
     */
    private void drawDebugMessage(Canvas c) {
        Paint p = new Paint();
        p.setARGB(255, 255, 0, 0);
        c.drawText(paramAcchi.gestureReceiver.toString(), 5.0f, 100.0f, p);
    }

    private void drawWinCounter(Canvas c) {
        CFigure[] numbers = new CFigure[]{
                figGrCommon.get(5), // winCounter_w1
                figGrCommon.get(6), // winCounter_w2
                figGrCommon.get(7)  // winCounter_w3
        };
        // winCounter maps to figures 5 to 7: 1 draws get(5), 3 draws get(7). Zero, negative values
        // and anything above 3 draw nothing, so a streak past MAX_WIN shows no counter.
        if( winCounter > 0 && winCounter <= numbers.length ) {
            numbers[winCounter - 1].drawOn(c);
        }
    }

    private void drawBalloon(Canvas c ) {
        CFigure[] balloons = new CFigure[]{
                figGrCommon.get(2), // defence_icon_balloonCommon
                figGrCommon.get(3), // defence_icon_balloonFigure
                figGrCommon.get(4)  // defence_icon_balloonWord
        };
        // balloonIndex comes from nextInt(6), so only 0 to 2 draw a balloon. 3 to 5, like -1, draw
        // nothing, so about half the rounds that pick an index show none.
        if( balloonIndex >= 0 && balloonIndex < balloons.length ) {
            balloons[balloonIndex].drawOn(c);
        }
    }
}
