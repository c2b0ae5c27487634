/*
 * A bindable view of a packed mode value: ModeUtils splits the int into a mode number and an
 * enabled flag.
 */
package mao.filebrowses.ui.browser;

import mao.util.ModeUtils;

public final class ModeState extends androidx.databinding.BaseObservable {
	public int mode;
	public boolean enabled;

	public ModeState(int mode) {
		this.mode = ModeUtils.getMode(mode);
		this.enabled = ModeUtils.isEnabled(mode);
	}

	/**
	 * Each check tests the decoded mode against one fixed number, ignoring enabled.
	 */
	public final boolean isModeOne() {
		return mode == 1;
	}

	public final boolean isModeThree() {
		return mode == 3;
	}

	public final boolean isModeFive() {
		return mode == 5;
	}

	public final boolean isModeSeven() {
		return mode == 7;
	}
}
