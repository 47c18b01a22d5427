/*
 * Holds one janken round: the opponent's random hand, the player's hand and a touch receiver.
 * getResult scores the round, and reset replaces all three.
 */
package jp.co.gardario.orepanacchi;

import java.util.Random;

public class ParamJanken {
	
	public enum Hand { NotSet, Goo, Choki, Par };
	public enum Result { NotSet, UserWin, UserLose, Draw };
	
	public Hand myHand = Hand.NotSet;
	public Hand userHand = Hand.NotSet;	
	public CTouchReceiver touchReceiver = new CTouchReceiver();
	
	public void decideMyHand(){
		Hand hands[] = {
				Hand.Goo,  Hand.Choki, Hand.Par
		};
		Random rgen = new Random();
		// Each of Goo, Choki and Par is equally likely, and NotSet is never chosen.
		int i = rgen.nextInt(hands.length);
		myHand = hands[i];
	}
	
	public Result getResult() {
		// The outer switch is the opponent's hand and the inner switch is the player's, so myHand
		// Goo with userHand Par gives UserWin. If either hand is NotSet, no case returns and the
		// result is NotSet.
		switch( myHand ) {
		case Goo:
			switch(userHand) {
			case Goo:
				return Result.Draw;
			case Choki:
				return Result.UserLose;
			case Par:
				return Result.UserWin;
			}
			break;
		case Choki:
			switch(userHand) {
			case Goo:
				return Result.UserWin;
			case Choki:
				return Result.Draw;
			case Par:
				return Result.UserLose;
			}
		case Par:
			switch(userHand) {
			case Goo:
				return Result.UserLose;
			case Choki:
				return Result.UserWin;
			case Par:
				return Result.Draw;
			}			
		}
		return Result.NotSet;
	}
	
	public void reset() {
		myHand = Hand.NotSet;
		userHand = Hand.NotSet;
		touchReceiver = new CTouchReceiver();
	}
}
