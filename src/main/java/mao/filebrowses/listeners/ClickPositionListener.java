/*
 * Turns a view click into a call that passes the position fixed at construction to an
 * ItemClickHandler.
 */
package mao.filebrowses.listeners;

import android.view.View;

public final class ClickPositionListener implements View.OnClickListener {

	final ItemClickHandler listener;
	final int position;

	public ClickPositionListener(ItemClickHandler listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public void onClick(View view) {
		listener.onItemClick(position);
	}

	public interface ItemClickHandler {
		void onItemClick(int position);
	}
}
