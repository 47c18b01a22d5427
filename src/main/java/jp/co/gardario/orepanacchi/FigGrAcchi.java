/*
 * Loads the screen's images once from assets/acchi/ into the slots named by the index constants.
 * Each slot gets a figure type (plain CFigure, CMotion or a Motion class), a snap and a margin in
 * 854x480 design pixels. Figures meant to replace each other share the same snap and margin, so
 * swapping images does not move the character. The D, C, A and B files are labelled in the
 * comments below as right, left, up and down.
 */
package jp.co.gardario.orepanacchi;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Figure slots for the look-that-way screen, loaded from assets/acchi/. Slots drawn through
 * getMotion() are motions; every index from 0 to 21 is set, matching SIZE 22.
 */
public class FigGrAcchi extends CFigureGroup {

	/**
	 * These are array indexes: they must be distinct and below SIZE.
	 */
	public static final int FIG_ACCHI_PARKER = 0;
	public static final int FIG_ACCHI_BED = 1;
	public static final int FIG_ACCHI_HAMU_DAME = 2;
	public static final int FIG_ACCHI_PARKER_BODY = 3;
	public static final int FIG_ACCHI_COUNTER_COMMON = 4;
	public static final int FIG_ACCHI_JOAAN = 5;
	public static final int FIG_ACCHI_JOAAN_CHECK_D = 6;
	public static final int FIG_ACCHI_JOAAN_CHECK_C = 7;
	public static final int FIG_ACCHI_JOAAN_CHECK_A = 8;
	public static final int FIG_ACCHI_JOAAN_CHECK_B = 9;
	public static final int FIG_ACCHI_DEFENCE_CHECK_D = 10;
	public static final int FIG_ACCHI_DEFENCE_CHECK_C = 11;
	public static final int FIG_ACCHI_DEFENCE_CHECK_A = 12;
	public static final int FIG_ACCHI_DEFENCE_CHECK_B = 13;
	public static final int FIG_ACCHI_USER_ACC_PROGRESS = 14;
	public static final int FIG_ACCHI_USER_PARKER_PROGRESS = 15;
	public static final int FIG_ACCHI_USER_COUNTER_D = 16;
	public static final int FIG_ACCHI_USER_PARKER_COMMON = 17;
	public static final int FIG_ACCHI_USER_ACC = 18;
	public static final int FIG_ACCHI_USER_PARKER = 19;
	public static final int FIG_ACCHI_USER_COUNTER_C = 20;
	public static final int FIG_ACCHI_USER_PARKER_C = 21;

	public static final int SIZE = 22;

	public FigGrAcchi() {
		super( SIZE );
	}

	@Override
	public void prepare( AssetManager asset ) {
		// Repeat calls return without reloading until destroy clears the flag.
		if (prepared)
			return;

		try {
			InputStream is;
			Bitmap bmp;
			CFigure fig;

			// パーカー君(フリックでずれる)
			is = asset.open("acchi/parker_head.png");
			// BitmapFactory.decodeStream returns null for data it cannot decode, and that null is
			// passed on to the figure.
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionWaving( bmp, 6500 );
			// 16 sets no edge bit, so both axes are centred and the margin shifts the head: on
			// 854x480 its left is (854 - width) / 2 - 3.7, and its top is 85.7 above the centred
			// position.
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			((MotionWaving)fig).setLoop(true);
			figures[FIG_ACCHI_PARKER] = fig;

			// ベッド
			is = asset.open("acchi/bed.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			// 20 = 16 + 4, so the bottom bit is set: the bed sits 20 design pixels above the
			// bottom edge and is centred horizontally.
			fig.setSnap(20);
			fig.setMargin(0, 20);
			figures[FIG_ACCHI_BED] = fig;

			// ハム ダメ
			is = asset.open("acchi/hamu_dame.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			// 9 = 1 + 8, top and right: 60 down from the top edge and 30 in from the right edge.
			fig.setSnap(9);
			fig.setMargin(30, 60);
			figures[FIG_ACCHI_HAMU_DAME] = fig;

			// パーカー君胴体
			is = asset.open("acchi/parker_body.png");
			bmp = BitmapFactory.decodeStream( is );
			// A plain CMotion keeps the default 1000 ms duration without looping.
			fig = new CMotion( bmp );
			fig.setSnap(16);
			fig.setMargin(7, 66.1f);
			figures[FIG_ACCHI_PARKER_BODY] = fig;

			// 掛け声
			is = asset.open("acchi/counter_common.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			// 17 = 16 + 1, so the top bit is set: 20 below the top edge, centred horizontally.
			fig.setSnap(17);
			fig.setMargin(0, 20);
			figures[FIG_ACCHI_COUNTER_COMMON] = fig;

			// ジョアン
			is = asset.open("acchi/joaan.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			// This figure and the four check poses below all use snap 16 and margin (-220, -60),
			// so they overlap exactly.
			fig.setMargin(-220, -60);
			figures[FIG_ACCHI_JOAAN] = fig;

			// ジョアン 右
			is = asset.open("acchi/joaan_check_d.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-220, -60);
			figures[FIG_ACCHI_JOAAN_CHECK_D] = fig;

			// ジョアン 左
			is = asset.open("acchi/joaan_check_c.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-220, -60);
			figures[FIG_ACCHI_JOAAN_CHECK_C] = fig;

			// ジョアン 上
			is = asset.open("acchi/joaan_check_a.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-220, -60);
			figures[FIG_ACCHI_JOAAN_CHECK_A] = fig;

			// ジョアン 下
			is = asset.open("acchi/joaan_check_b.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-220, -60);
			figures[FIG_ACCHI_JOAAN_CHECK_B] = fig;

			// パーカー君 右
			is = asset.open("acchi/defence_check_d.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			// The four defence poses reuse the head's snap and margin, so each lands where the
			// head is drawn.
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_ACCHI_DEFENCE_CHECK_D] = fig;

			// パーカー君 左
			is = asset.open("acchi/defence_check_c.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_ACCHI_DEFENCE_CHECK_C] = fig;

			// パーカー君 上
			is = asset.open("acchi/defence_check_a.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_ACCHI_DEFENCE_CHECK_A] = fig;

			// パーカー君 下
			is = asset.open("acchi/defence_check_b.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_ACCHI_DEFENCE_CHECK_B] = fig;

			// ハム 構え
			is = asset.open("acchi/user_acc_progress.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionRise( bmp, 600 );
			// 6 = 2 + 4, left and bottom: 40 in from the left edge and 120 above the bottom edge.
			fig.setSnap(6);
			fig.setMargin(40, 120);
			figures[FIG_ACCHI_USER_ACC_PROGRESS] = fig;

			// ハム 指差し
			is = asset.open("acchi/user_parker_progress.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionRise( bmp, 600 );
			fig.setSnap(6);
			// The same bottom offset with x 160, so this figure sits 120 design pixels to the
			// right of the one at x 40.
			fig.setMargin(160, 120);
			figures[FIG_ACCHI_USER_PARKER_PROGRESS] = fig;

			// ハム 掛け声
			is = asset.open("acchi/user_counter_d.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing( bmp, 220 );
			// 12 = 4 + 8, bottom and right: here 160 in from the right edge and 120 above the
			// bottom.
			fig.setSnap(12);
			fig.setMargin(160, 120);
			figures[FIG_ACCHI_USER_COUNTER_D] = fig;

			// ハム 指
			is = asset.open("acchi/user_parker_common.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing( bmp, 220 );
			fig.setSnap(12);
			fig.setMargin(40, 120);
			figures[FIG_ACCHI_USER_PARKER_COMMON] = fig;

			// ハム 右
			is = asset.open("acchi/user_acc.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(6);
			fig.setMargin(40, 120);
			figures[FIG_ACCHI_USER_ACC] = fig;

			// ハム 左
			is = asset.open("acchi/user_parker.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(6);
			fig.setMargin(160, 120);
			figures[FIG_ACCHI_USER_PARKER] = fig;

			// ハム 上
			is = asset.open("acchi/user_counter_c.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(12);
			fig.setMargin(160, 120);
			figures[FIG_ACCHI_USER_COUNTER_C] = fig;

			// ハム 下
			is = asset.open("acchi/user_parker_c.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(12);
			fig.setMargin(40, 120);
			figures[FIG_ACCHI_USER_PARKER_C] = fig;
		} catch (IOException e) {
			e.printStackTrace();
		}

		prepared = true;
	}
}
