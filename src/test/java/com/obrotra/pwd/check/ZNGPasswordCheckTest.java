/*
 * Tests the per-user password lockout under Robolectric, with a fresh database for each test.
 * inputErrorPwd returns null for an id's first four wrong passwords, then a pair of error count
 * and lock minutes. checkUserState returns that pair only once the id is locked, and
 * inputCorrectPwd resets the count.
 */
package com.obrotra.pwd.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZNGPasswordCheckTest {

	@Before
	public void freshStorage() {
		// /mnt/sdcard is the device's storage; each test starts with no database
		new File("/mnt/sdcard").mkdirs();
		new File(DBHelper.dbPath).delete();
	}

	/**
	 * Asserts that none of these wrong passwords locks the id yet.
	 */
	private static void wrong(String id, int times) {
		for (int i = 0; i < times; i++) {
			assertNull(ZNGPasswordCheck.inputErrorPwd(id));
		}
	}

	@Test
	public void wrongPasswordsLockOnTheFifth() {
		wrong("alice", 4);
		assertArrayEquals(new int[] { 5, 1 }, ZNGPasswordCheck.inputErrorPwd("alice"));
	}

	@Test
	public void lockTimeDoublesWithEachFurtherError() {
		wrong("alice", 4);
		ZNGPasswordCheck.inputErrorPwd("alice");
		// After the lock at five errors, the minutes go 1, 5, 10, 20 as the count reaches 6, 7 and
		// 8.
		assertArrayEquals(new int[] { 6, 5 }, ZNGPasswordCheck.inputErrorPwd("alice"));
		assertArrayEquals(new int[] { 7, 10 }, ZNGPasswordCheck.inputErrorPwd("alice"));
		assertArrayEquals(new int[] { 8, 20 }, ZNGPasswordCheck.inputErrorPwd("alice"));
	}

	@Test
	public void correctPasswordClearsTheUser() {
		wrong("alice", 4);
		ZNGPasswordCheck.inputErrorPwd("alice");
		ZNGPasswordCheck.inputCorrectPwd("alice");
		assertNull(ZNGPasswordCheck.checkUserState("alice"));
		wrong("alice", 4);
		// The count restarts after a correct password, so the fifth error again gives one minute.
		assertArrayEquals(new int[] { 5, 1 }, ZNGPasswordCheck.inputErrorPwd("alice"));
	}

	@Test
	public void userStateIsNullUntilLockedThenGivesErrorsAndMinutes() {
		assertNull(ZNGPasswordCheck.checkUserState("alice"));
		wrong("alice", 4);
		assertNull(ZNGPasswordCheck.checkUserState("alice"));
		ZNGPasswordCheck.inputErrorPwd("alice");
		assertArrayEquals(new int[] { 5, 1 }, ZNGPasswordCheck.checkUserState("alice"));
	}

	@Test
	public void minutesLeftShrinkSinceTheLastWrongPassword() {
		wrong("alice", 4);
		ZNGPasswordCheck.inputErrorPwd("alice");
		ZNGPasswordCheck.inputErrorPwd("alice");
		long threeMinutesAgo = System.currentTimeMillis() - 3 * 60 * 1000 - 1000;
		// Backdates the sixth error by just over three minutes, so its five-minute lock shows 2
		// minutes left.
		DBHelper.update("alice", "6", threeMinutesAgo + "");
		assertArrayEquals(new int[] { 6, 2 }, ZNGPasswordCheck.checkUserState("alice"));
	}

	@Test
	public void usersAreCountedApart() {
		wrong("alice", 4);
		ZNGPasswordCheck.inputErrorPwd("alice");
		assertNull(ZNGPasswordCheck.checkUserState("bob"));
		wrong("bob", 4);
		ZNGPasswordCheck.inputCorrectPwd("bob");
		// Bob's wrong and correct passwords leave alice's lock unchanged.
		assertArrayEquals(new int[] { 5, 1 }, ZNGPasswordCheck.checkUserState("alice"));
	}
}
