/*
 * Supplies archive passwords by asking the user through a dialog on the main thread while the
 * calling thread waits. It can keep the answer for later calls.
 */
package mao.filebrowses.operations.tasks;

import java.util.concurrent.TimeUnit;

import mao.archive.fs.PasswordSource;
import mao.filebrowses.ui.BaseActivity;
import mao.filebrowses.ui.BaseApp;
import mao.filebrowses.ui.dialog.PasswordInputDialog;
import app.util.async.SettableFuture;

public final class PasswordPrompt implements PasswordSource {
	private volatile boolean remembered;
	private volatile String password;

	private static void postPassword(SettableFuture<PasswordAnswer> future, String password, boolean save) {
		future.set(new PasswordAnswer(password, save));
	}

	private static void askPassword(SettableFuture<PasswordAnswer> future) {
		PasswordInputDialog inputDialog = PasswordInputDialog.newInstance();
		inputDialog.callback = (password, save) -> postPassword(future, password, save);
		inputDialog.show(BaseActivity.currentActivity.getSupportFragmentManager(), null);
	}

	@Override
	public final synchronized String getPassword() {
		// Once the user chooses to remember a password, later calls return it without asking;
		// because the method is synchronized, one instance opens at most one dialog at a time.
		if (!remembered) {
			SettableFuture<PasswordAnswer> future = new SettableFuture<>();
			BaseApp.getExecutors().mainThread.execute(() -> askPassword(future));
			try {
				PasswordAnswer answer = future.get(1, TimeUnit.MINUTES);
				password = answer.value;
				remembered = answer.remember;
			} catch (Exception e) {
			}
		}
		// If the wait throws, the previous password is returned, which is null if none was ever
		// given.
		return password;
	}

	static final class PasswordAnswer {
		final String value;
		final boolean remember;

		PasswordAnswer(String value, boolean remember) {
			this.value = value;
			this.remember = remember;
		}
	}
}
