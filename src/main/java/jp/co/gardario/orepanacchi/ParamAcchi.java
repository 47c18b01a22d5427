/*
 * Holds one direction round: the opponent's random direction, the player's direction, which side
 * attacks and a gesture receiver. getResult compares the two directions, and reset clears them
 * between rounds.
 */
package jp.co.gardario.orepanacchi;

import java.util.Random;

public class ParamAcchi {
	
	public enum Direction { NotSet, Up, Down, Left, Right };
	public enum Result { NotSet, UserWin, UserLose, Draw };
	
	public boolean isUserOffence = false;
	public Direction myDirection = Direction.NotSet;
	public Direction userDirection = Direction.NotSet;
	
	public CGestureReceiver gestureReceiver = new CGestureReceiver();
	
	public Result getResult(boolean userIsOffence) {
		Result ret = Result.NotSet;
		// If either direction is still NotSet, the result is NotSet. Matching directions go to the
		// attacker, so with userIsOffence true and both Up the result is UserWin; differing
		// directions give Draw.
		if( (myDirection !=Direction.NotSet) && (userDirection !=Direction.NotSet)) {
			if( myDirection == userDirection ) {
				if( userIsOffence ) {
					ret = Result.UserWin;
				}
				else {
					ret = Result.UserLose;
				}
			}
			else {
				ret = Result.Draw;
			}
		}
		return ret;
	}
	
	public Result getResult() {
		return getResult(isUserOffence);
	}

	public void decideMyDirection(){
		Direction hands[] = {
				Direction.Up,  Direction.Right, Direction.Down, Direction.Left
		};
		// A new Random is created on each call. Each of the four directions is equally likely, and
		// NotSet is never chosen.
		Random rgen = new Random();
		int i = rgen.nextInt(hands.length);
		myDirection = hands[i];
	}
	
	public void reset() {
		// isUserOffence is left unchanged. The gesture receiver is cleared in place rather than
		// replaced, so references to it stay valid.
		myDirection = Direction.NotSet;
		userDirection = Direction.NotSet;
		gestureReceiver.clear();
	}
}
