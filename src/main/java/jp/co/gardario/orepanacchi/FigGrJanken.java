/*
 * Loads the janken screen images into 17 figure slots: the player's three hands in an animated and
 * a hover form, six call-out words, and the opponent character's head, body and three hands. Each
 * asset is decoded, wrapped in a plain CFigure or one of the motion subclasses, given snap and
 * margin values and stored at its index constant. Figures meant to replace each other on screen
 * share identical snap and margin values. The inherited prepared flag stops a second call from
 * decoding again, and it is set even after an IOException.
 */
package jp.co.gardario.orepanacchi;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FigGrJanken extends CFigureGroup {

	/**
	 * prepare fills each slot from 0 to 16 once, matching SIZE.
	 */
	public static final int FIG_JANKEN_USERHAND_GOO = 0;
	public static final int FIG_JANKEN_USERHAND_CHOKI = 1;
	public static final int FIG_JANKEN_USERHAND_PAR = 2;
	
	public static final int FIG_JANKEN_COUNT_JAN = 3;
	public static final int FIG_JANKEN_COUNT_KEN = 4;
	public static final int FIG_JANKEN_COUNT_POI = 5;
	public static final int FIG_JANKEN_COUNT_AIKO = 6;
	public static final int FIG_JANKEN_COUNT_DE = 7;
	public static final int FIG_JANKEN_COUNT_HOI = 8;
	
	public static final int FIG_JANKEN_USERHAND_GOO_HOVER = 9;
	public static final int FIG_JANKEN_USERHAND_CHOKI_HOVER = 10;
	public static final int FIG_JANKEN_USERHAND_PAR_HOVER = 11;
	
	public static final int FIG_JANKEN_PARKER_HEAD = 12;
	public static final int FIG_JANKEN_PARKER_BODY = 13;
	public static final int FIG_JANKEN_PARKER_GOO = 14;
	public static final int FIG_JANKEN_PARKER_CHOKI = 15;
	public static final int FIG_JANKEN_PARKER_PAR = 16;

	public static final int SIZE = 17;
	
	@Override
	public void prepare( AssetManager asset ) {
		if (prepared)
			return;
		
		try {
			InputStream is;
			Bitmap bmp;
			CFigure fig;
			
			// JANKEN_COUNT_JAN 
			is = asset.open("janken/count_jan.png");
			bmp = BitmapFactory.decodeStream( is );
			// MotionGrowing2 multiplies a timeline factor clamped to 1..2 by the base scale. With
			// the 0.5 set below, the word is drawn between half and full bitmap size during its
			// 250 ms.
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(9);
			fig.setMargin(11.5f, 53.7f);
			fig.setScaleX(0.5f);
			fig.setScaleY(0.5f);
			figures[FIG_JANKEN_COUNT_JAN] = fig;

			// JANKEN_COUNT_KEN
			is = asset.open("janken/count_ken.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(17);
			fig.setMargin(0, 90.1f);
			fig.setScaleX(0.5f);
			fig.setScaleY(0.5f);
			figures[FIG_JANKEN_COUNT_KEN] = fig;

			// JANKEN_COUNT_POI
			is = asset.open("janken/count_poi.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(3);
			fig.setMargin(8.1f, 118.7f);
			fig.setScaleX(0.5f);
			fig.setScaleY(0.5f);
			figures[FIG_JANKEN_COUNT_POI] = fig;

			// JANKEN_COUNT_AIKO 
			is = asset.open("janken/count_aiko.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			// AIKO reuses JAN's snap and margin, DE reuses KEN's and HOI reuses POI's. The second
			// call-out sequence therefore appears in the same three positions as the first.
			fig.setSnap(9);
			fig.setMargin(11.5f, 53.7f);
			fig.setScaleX(0.5f);
			fig.setScaleY(0.5f);
			figures[FIG_JANKEN_COUNT_AIKO] = fig;

			// JANKEN_COUNT_DE
			is = asset.open("janken/count_de.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(17);
			fig.setMargin(0, 90.1f);
			fig.setScaleX(0.5f);
			fig.setScaleY(0.5f);
			figures[FIG_JANKEN_COUNT_DE] = fig;

			// JANKEN_COUNT_HOI
			is = asset.open("janken/count_hoi.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 250, 2.0f );
			fig.setSnap(3);
			fig.setMargin(8.1f, 118.7f);
			fig.setScaleX(0.5f);
			fig.setScaleY(0.5f);
			figures[FIG_JANKEN_COUNT_HOI] = fig;

			//パーカー君頭部
			is = asset.open("janken/parker_head.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionWaving(bmp, 6500);
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			((MotionWaving)fig).setLoop(true);
			figures[FIG_JANKEN_PARKER_HEAD] = fig;
			
			//パーカー君胴体
			is = asset.open("janken/parker_body.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(7, 66.1f);
			figures[FIG_JANKEN_PARKER_BODY] = fig;
			
			// JANKEN_USERHAND_PAR
			is = asset.open("janken/userhand_par.png");
			bmp = BitmapFactory.decodeStream( is );
			// MotionGrowShake grows the hand over 700 ms while its rotation alternates between -5
			// and 0 every 550 ms.
			fig = new MotionGrowShake( bmp, 700 );
			fig.setSnap(12);
			fig.setMargin(18, 70.8f);
			figures[FIG_JANKEN_USERHAND_PAR] = fig;

			// JANKEN_USERHAND_GOO
			is = asset.open("janken/userhand_goo.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowShake( bmp, 700 );
			fig.setSnap(20);
			fig.setMargin(0, 70.8f);
			figures[FIG_JANKEN_USERHAND_GOO] = fig;

			// JANKEN_USERHAND_CHOKI
			is = asset.open("janken/userhand_choki.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowShake( bmp, 700 );
			fig.setSnap(6);
			fig.setMargin(25.6f, 70.8f);
			figures[FIG_JANKEN_USERHAND_CHOKI] = fig;
			
			
			// JANKEN_USERHAND_PAR_HOVER
			is = asset.open("janken/userhand_par_hover.png");
			// Each hover image uses the same snap and margin as its animated hand, so switching
			// between the two keeps the hand in place.
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(12);
			fig.setMargin(18, 70.8f);
			figures[FIG_JANKEN_USERHAND_PAR_HOVER] = fig;

			// JANKEN_USERHAND_GOO_HOVER
			is = asset.open("janken/userhand_goo_hover.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(20);
			fig.setMargin(0, 70.8f);
			figures[FIG_JANKEN_USERHAND_GOO_HOVER] = fig;

			// JANKEN_USERHAND_CHOKI_HOVER
			is = asset.open("janken/userhand_choki_hover.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(6);
			fig.setMargin(25.6f, 70.8f);
			figures[FIG_JANKEN_USERHAND_CHOKI_HOVER] = fig;
			
			
			//パーカー君グー
			is = asset.open("janken/parker_goo.png");
			bmp = BitmapFactory.decodeStream( is );
			// The opponent's three hands share one position and a 220 ms MotionGrowing grow-in, so
			// whichever hand is shown appears in the same spot.
			fig = new MotionGrowing( bmp, 220 );
			fig.setSnap(16);
			fig.setMargin(-76.5f, 63.7f);
			figures[FIG_JANKEN_PARKER_GOO] = fig;

			//パーカー君チョキ
			is = asset.open("janken/parker_choki.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing( bmp, 220 );
			fig.setSnap(16);
			fig.setMargin(-76.5f, 63.7f);
			figures[FIG_JANKEN_PARKER_CHOKI] = fig;

			//パーカー君パー
			is = asset.open("janken/parker_par.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing( bmp, 220 );
			fig.setSnap(16);
			fig.setMargin(-76.5f, 63.7f);
			figures[FIG_JANKEN_PARKER_PAR] = fig;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		prepared = true;
	}

	public FigGrJanken() {
		super( SIZE );
	}
}
