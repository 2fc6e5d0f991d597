/*
 * Stand-in for the third-party offer-wall SDK's points callback (com.jiandaocheat), which cannot be had here.
 */
package com.jiandaocheat;

public interface UpdatePointsNotifier {

	void getUpdatePoints(String unit, int points);

	void getUpdatePointsFailed(String error);
}
