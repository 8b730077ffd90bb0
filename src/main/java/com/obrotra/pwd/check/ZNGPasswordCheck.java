/*
 * Tracks failed password attempts per user id and turns them into a lockout length. inputErrorPwd
 * records a failure: it inserts a count of 1 for a new id, or increments the count and timestamps
 * it. Once the count reaches START_LOCK_NUM it returns the count and the lock minutes.
 * inputCorrectPwd deletes the user's row, which resets the count. checkUserState reports the count
 * and the minutes of lock remaining. Each public method first makes sure the database file exists.
 */
package com.obrotra.pwd.check;

import java.io.File;
import java.util.HashMap;

public class ZNGPasswordCheck {

	private static int START_LOCK_NUM = 5;
	private static int LOCK_TIME_UNIT = 5;

	/**
	 * Returns null below the threshold or when the update or read-back fails; for example the
	 * fifth failure gives {5, 1} and the sixth gives {6, 5}.
	 */
	public static int[] inputErrorPwd(String id) {
		checkDBState();
		int num = DBHelper.find(id);
		int[] state = new int[2];
		HashMap<String, String> allInfo = null;
		if (num != -1) {
			num++;
			int update = DBHelper.update(id, num + "",
					System.currentTimeMillis() + "");
			if (update == -1) {
				return null;
			}
			// Reads the row back so the returned count is the stored value.
			allInfo = DBHelper.getAllInfo(id);
			if (allInfo == null) {
				return null;
			}
			int error = Integer.parseInt(allInfo.get(DBHelper.ERROR));
			if (error < START_LOCK_NUM) {
				return null;
			}
			state[0] = error;
			state[1] = processLockTime(state[0]);
			return state;
		} else {
			DBHelper.insert(id, "1", System.currentTimeMillis() + "");
			return null;
		}
	}

	// Minutes elapsed since the given timestamp in milliseconds
	private static int minutesSince(String timeStr) {
		// Integer division truncates, so 119 seconds counts as 1 minute.
		return (int) ((System.currentTimeMillis() - Long.parseLong(timeStr)) / (60 * 1000));
	}

	private static void checkDBState() {
		File file = new File(DBHelper.dbPath);
		if (!file.exists()) {
			DBHelper.createDB();
		}
	}

	public static void inputCorrectPwd(String id) {
		checkDBState();
		DBHelper.delete(id);
	}

	public static int[] checkUserState(String id) {
		checkDBState();
		HashMap<String, String> info = DBHelper.getAllInfo(id);
		if (info == null) {
			return null;
		}
		if (info.get(DBHelper.ERROR) == null) {
			return null;
		} else if (Integer.parseInt(info.get(DBHelper.ERROR)) < START_LOCK_NUM) {
			return null;
		} else {
			int[] state = new int[2];
			state[0] = Integer.parseInt(info.get(DBHelper.ERROR));
			// The result can be zero or negative once the lock has run out; for example a count of
			// 7 locks for 10 minutes, so 12 minutes later this gives -2.
			state[1] = processLockTime(state[0]) - minutesSince(info.get(DBHelper.TIME));
			return state;
		}
	}

	// Lock duration in minutes: 1 on the first lock, then LOCK_TIME_UNIT doubling each further error
	private static int processLockTime(int num) {
		// For example, a count of 7 gives n = 3 and 5 * 2 = 10 minutes.
		int n = num - START_LOCK_NUM + 1;
		if (n == 1) {
			return 1;
		} else {
			return (int) (LOCK_TIME_UNIT * Math.pow(2, (n - 2)));
		}
	}
}
