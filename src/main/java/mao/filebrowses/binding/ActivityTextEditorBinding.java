/*
 * Declares the text editor screen's view references and its EditorViewModel variable; a subclass
 * fills the references from the inflated layout and implements setViewModel() to store the model
 * and schedule a rebind. Every view field is final and assigned once in the constructor, so
 * callers can read them directly after inflation.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import mao.common.view.AllowChildInterceptTouchEventDrawerLayout;
import mao.common.view.VerticalHorizontalScrollView;
import mao.filebrowses.plugin.editor.TextViewPager;
import mao.filebrowses.plugin.editor.state.EditorViewModel;

public abstract class ActivityTextEditorBinding extends ViewDataBinding {
	public final ImageButton arrowDown;


	public final ImageButton btnDown;

	public final Button btnReplace;

	public final Button btnReplaceAll;

	public final ImageButton btnSettings;

	public final AllowChildInterceptTouchEventDrawerLayout editorDrawer;

	public final TextInputEditText replaceInput;

	public final TextInputEditText findInput;

	public final View headerView;

	public final VerticalHorizontalScrollView horizontalScroll;

	public final Toolbar toolbar;

	public final RelativeLayout toolbarContent;

	public final TextView syntaxText;

	public final TextView infoText;

	public final TextView encodingText;
	/**
	 * Written by setViewModel() and read by the subclass when binding and inside its click and
	 * text callbacks; it stays null until a model is set.
	 */
	protected EditorViewModel viewModel;
	public final ImageButton btnUp;

	public final LinearLayout replacePanel;

	public final LinearLayout searchPanel;

	public final TextViewPager pager;

	public final RelativeLayout searchReplaceLayout;

	public final RecyclerView treeList;

	/**
	 * Receives views already located and cast by the subclass, in an order that differs from the
	 * field order, so parameters and fields must be matched by name when editing.
	 */
	protected ActivityTextEditorBinding(final androidx.databinding.DataBindingComponent bindingComponent, final View root, final ImageButton arrowDown,
							 final ImageButton btnUp, final ImageButton btnDown, final Button btnReplace,
							 final Button btnReplaceAll, final ImageButton btnSettings, final AllowChildInterceptTouchEventDrawerLayout editorDrawer, final TextInputEditText replaceInput,
							 final TextInputEditText findInput, final View headerView, final VerticalHorizontalScrollView horizontalScroll,
							 final LinearLayout replacePanel, final LinearLayout searchPanel, final TextViewPager pager,
							 final RelativeLayout searchReplaceLayout, final Toolbar toolbar, final RelativeLayout toolbarContent,
							 final RecyclerView treeList, final TextView encodingText, final TextView syntaxText, final TextView infoText) {
		// 5 is the number of observed slots: selected index, search-visible flag, active tab,
		// active document and replace-visible flag.
		super(bindingComponent, root, 5);
		this.arrowDown = arrowDown;
		this.btnUp = btnUp;
		this.btnDown = btnDown;
		this.btnReplace = btnReplace;
		this.btnReplaceAll = btnReplaceAll;
		this.btnSettings = btnSettings;
		this.editorDrawer = editorDrawer;
		this.replaceInput = replaceInput;
		this.findInput = findInput;
		this.headerView = headerView;
		this.horizontalScroll = horizontalScroll;
		this.replacePanel = replacePanel;
		this.searchPanel = searchPanel;
		this.pager = pager;
		this.searchReplaceLayout = searchReplaceLayout;
		this.toolbar = toolbar;
		this.toolbarContent = toolbarContent;
		this.treeList = treeList;
		this.encodingText = encodingText;
		this.syntaxText = syntaxText;
		this.infoText = infoText;
	}

	/**
	 * ActivityTextEditorBindingImpl accepts a null model here: the next pass hides both panels,
	 * selects page 0 and clears the four texts.
	 */
	public abstract void setViewModel(EditorViewModel EditorViewModel);
}
