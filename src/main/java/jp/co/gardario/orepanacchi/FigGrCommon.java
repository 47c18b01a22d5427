/*
 * Loads the images shared across screens into the figure slots of the CFigureGroup base: one
 * background, play and score buttons, seven speech balloons and three window images.
 * prepare(asset) forwards to the sized variant with an 854 by 480 canvas. The sized variant
 * decodes each asset, wraps it in a CFigure, applies its snap and margin values and stores it at
 * its index constant. The inherited prepared flag makes later calls return at once, so the first
 * caller's canvas size is the one the background keeps.
 */
package jp.co.gardario.orepanacchi;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FigGrCommon extends CFigureGroup {

	/**
	 * The constants are not declared in numeric order, but together they cover every slot from 0
	 * to 12 exactly once, and SIZE is that count. A new figure needs the next free index and SIZE
	 * raised by one.
	 */
	public static final int FIG_BACKGROUND = 0;
	public static final int FIG_COMMON_BTN_PLAY = 1;
	public static final int FIG_COMMON_BALLOON_1 = 2;
	public static final int FIG_COMMON_BALLOON_2 = 3;
	public static final int FIG_COMMON_BALLOON_3 = 4;

	public static final int FIG_COMMON_BALLOON_4 = 9;
	public static final int FIG_COMMON_BALLOON_5 = 10;
	public static final int FIG_COMMON_BALLOON_6 = 11;
	public static final int FIG_COMMON_BALLOON_7 = 12;
	
	public static final int FIG_COMMON_BTN_SCORE = 8;
	
	public static final int FIG_COMMON_WIN_01 = 5;
	public static final int FIG_COMMON_WIN_02 = 6;
	public static final int FIG_COMMON_WIN_03 = 7;

	public static final int SIZE = 13;
	
	public FigGrCommon() {
		super( SIZE );
	}
	
	@Override
	public void prepare( AssetManager asset ) {
		// The fixed 854 by 480 size applies only to the background; every other image keeps its
		// decoded size.
		prepare(asset, 854, 480);
	}
	
	// 背景用画像サイズを指定してデータを読み込み
	public void prepare( AssetManager asset, int canvasWidth, int canvasHeight ) {
		// Returns before any decoding once an earlier call has finished, even if that call hit an
		// IOException, so a failed load is not retried.
		if (prepared)
			return;
		
		// equals matches only the exact Japanese-language, Japan-country locale. Any other default
		// locale, including Japanese without that country, loads the _en balloon images.
		boolean isJP = Locale.getDefault().equals(Locale.JAPAN);
		
		try {
			InputStream is;
			Bitmap bmp;
			CFigure fig;
			
			// Background
			bmp = Bitmap.createScaledBitmap( 
					BitmapFactory.decodeStream(asset.open("background.png")),
					canvasWidth, canvasHeight, true);
			// bmp already holds the background stretched to exactly canvasWidth by canvasHeight
			// with filtering. Both dimensions are forced, so the image's aspect ratio is not kept.
			fig = new CFigure( bmp );
			fig.setUseCenter(true);
			figures[FIG_BACKGROUND] = fig;
			
			// BTN_PLAY
			is = asset.open("btn_play.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(20);
			fig.setMargin(0, 87);
			figures[FIG_COMMON_BTN_PLAY] = fig;
			
			// BTN_SCORE
			is = asset.open("btn_score.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(20);
			fig.setMargin(0, 170);
			figures[FIG_COMMON_BTN_SCORE] = fig;
			
			// FIG_COMMON_BALLOON_1
			if (isJP) 
				is = asset.open("balloon0015.png");
			else
				is = asset.open("balloon0015_en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			// Balloons 1 to 3 use snap 24 and balloons 4 to 7 use snap 18. All seven share the
			// margin 5, -129, so switching images by locale or index keeps the same offset.
			fig.setSnap(24);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_1] = fig;

			// FIG_COMMON_BALLOON_2
			if (isJP) 
				is = asset.open("balloon0025.png");
			else
				is = asset.open("balloon0025_en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(24);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_2] = fig;
			
			// FIG_COMMON_BALLOON_3
			if (isJP) 
				is = asset.open("balloon0035.png");
			else
				is = asset.open("balloon0035_en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(24);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_3] = fig;

			// FIG_COMMON_BALLOON_4
			if (isJP) 
				is = asset.open("balloon4.png");
			else
				is = asset.open("balloon4en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(18);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_4] = fig;

			// FIG_COMMON_BALLOON_5
			if (isJP) 
				is = asset.open("balloon5.png");
			else
				is = asset.open("balloon5en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(18);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_5] = fig;

			// FIG_COMMON_BALLOON_6
			if (isJP) 
				is = asset.open("balloon6.png");
			else
				is = asset.open("balloon6en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(18);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_6] = fig;

			// FIG_COMMON_BALLOON_7
			if (isJP) 
				is = asset.open("balloon7.png");
			else
				is = asset.open("balloon7en.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(18);
			fig.setMargin(5, -129);
			figures[FIG_COMMON_BALLOON_7] = fig;
			
			// FIG_COMMON_WIN_01
			is = asset.open("win01.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(3);
			fig.setMargin(18.8f, 18.9f);
			figures[FIG_COMMON_WIN_01] = fig;

			// FIG_COMMON_WIN_02
			is = asset.open("win02.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(3);
			fig.setMargin(18.8f, 18.9f);
			figures[FIG_COMMON_WIN_02] = fig;

			// FIG_COMMON_WIN_03
			is = asset.open("win03.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(3);
			fig.setMargin(18.8f, 18.9f);
			figures[FIG_COMMON_WIN_03] = fig;
		} catch (IOException e) {
			// An IOException stops loading at the failing asset, and the slots after it are never
			// filled here. prepared is still set below.
			e.printStackTrace();
		}
		
		prepared = true;
	}
}
