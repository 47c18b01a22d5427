/*
 * Loads the result screen images into eight figure slots: the opponent character's head and body
 * from the acchi folder, four player win and lose pictures, and a win and a lose balloon. Each
 * asset is decoded, wrapped in a CFigure or a motion subclass, positioned by snap and margin
 * values and stored at its index constant. The inherited prepared flag stops repeat loading and is
 * set even after an IOException.
 */
package jp.co.gardario.orepanacchi;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class FigGrResult extends CFigureGroup {
	public static final int FIG_RESULT_USER_LOSE1 = 0;
	public static final int FIG_RESULT_USER_LOSE2 = 1;
	public static final int FIG_RESULT_USER_WIN1 = 2;
	public static final int FIG_RESULT_USER_WIN2 = 3;
	public static final int FIG_RESULT_BALLOON_WIN = 4;
	public static final int FIG_RESULT_BALLOON_LOSE = 5;
	public static final int FIG_RESULT_PARKER_HEAD = 6;
	public static final int FIG_RESULT_PARKER_BODY = 7;

	public static final int SIZE = 8;
	
	public FigGrResult() {
		super( SIZE );
	}
	
	@Override
	public void prepare( AssetManager asset ) {
		if (prepared)
			return;
		
		try {
			InputStream is;
			Bitmap bmp;
			CFigure fig;

			// アチチさん
			//パーカー君頭部
			is = asset.open("acchi/parker_head.png");
			bmp = BitmapFactory.decodeStream( is );
			// The head sways on a looping 6.5 second MotionWaving timeline, with the same snap and
			// margin as the janken group's head.
			fig = new MotionWaving(bmp, 6500);
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			((MotionWaving)fig).setLoop(true);
			figures[FIG_RESULT_PARKER_HEAD] = fig;
			
			//パーカー君胴体
			is = asset.open("acchi/parker_body.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(7, 66.1f);
			figures[FIG_RESULT_PARKER_BODY] = fig;
		
			
			// RESULT
			// USER_LOSE1
			is = asset.open("result/user_lose1.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			// All four player result images take the head's snap 16 and margin -3.7, -85.7, so
			// each one is drawn where the head sits.
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_RESULT_USER_LOSE1] = fig;			

			// USER_LOSE2
			is = asset.open("result/user_lose2.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_RESULT_USER_LOSE2] = fig;
			
			// USER_WIN1
			is = asset.open("result/user_win1.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_RESULT_USER_WIN1] = fig;
			
			// USER_WIN2
			is = asset.open("result/user_win2.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new CFigure( bmp );
			fig.setSnap(16);
			fig.setMargin(-3.7f, -85.7f);
			figures[FIG_RESULT_USER_WIN2] = fig;
			
			
			// 吹き出し
			is = asset.open("result/you_win.png");
			bmp = BitmapFactory.decodeStream( is );
			// Over 150 ms the balloon's factor rises from 1, is held at the 2.0 cap through the
			// middle of the timeline and falls back to about 1. No base scale is set here, unlike
			// the janken call-outs.
			fig = new MotionGrowing2( bmp, 150, 2.0f );
			fig.setSnap(17);
			fig.setMargin(0, 28);
			figures[FIG_RESULT_BALLOON_WIN] = fig;

			// 吹き出し
			is = asset.open("result/you_lose.png");
			bmp = BitmapFactory.decodeStream( is );
			fig = new MotionGrowing2( bmp, 150, 2.0f );
			fig.setSnap(17);
			fig.setMargin(0, 28);
			figures[FIG_RESULT_BALLOON_LOSE] = fig;
			
		} catch (IOException e) {
			e.printStackTrace();
		}

		prepared = true;
	}
}
