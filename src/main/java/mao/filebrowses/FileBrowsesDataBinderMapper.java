/*
 * Resolves a layout resource id and the tag on an inflated root view into the generated binding
 * object for one of this module's 35 layouts. getDataBinder translates the resource id through
 * layoutIds into an index from 1 to 35, and a switch on that index checks the root tag before
 * constructing the binding. getLayoutId goes the other way, from a root tag string to the resource
 * id, through a separate map. Both tables and the switch must list the same layouts with matching
 * tag strings, so adding or renaming a layout means editing all three. collectDependencies names
 * one further mapper for data binding to consult.
 */
package mao.filebrowses;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mao.filebrowses.binding.ConnectionEditBindingImpl;
import mao.filebrowses.binding.OperationBindingImpl;
import mao.filebrowses.binding.PermissionsBindingImpl;
import mao.filebrowses.binding.DialogUnarchiveBindingImpl;
import mao.filebrowses.binding.ActionItemBindingImpl;
import mao.filebrowses.binding.SimpleItemBinding;
import mao.filebrowses.binding.FileItemBinding;
import mao.filebrowses.binding.ProgressItemBinding;
import mao.filebrowses.binding.CloudItemBinding;
import mao.filebrowses.binding.OperationItemBinding;
import mao.filebrowses.binding.AppInfoBinding;
import mao.filebrowses.binding.ItemCheckableBinding;
import mao.filebrowses.binding.OperationFormBinding;
import mao.filebrowses.binding.FileChooserNameBinding;
import mao.filebrowses.binding.FileListBindingImpl;
import mao.filebrowses.binding.PropertiesBindingImpl;
import mao.filebrowses.binding.PopupFileListItemBindingImpl;
import mao.filebrowses.binding.PopupTextListItemBindingImpl;
import mao.filebrowses.binding.CheckOptionsPanelBinding;
import mao.filebrowses.binding.ReplaceDialogBinding;
import mao.filebrowses.binding.EditTextProgressFrameBinding;
import mao.filebrowses.binding.TreeNodeItemBindingImpl;

/**
 * Maps this module's layouts to their generated bindings.
 */
public final class FileBrowsesDataBinderMapper extends DataBinderMapper {
	/**
	 * Keys are R.layout ids, values are the switch indexes 1 to 35. SparseIntArray.get returns 0
	 * for a key it lacks, so index 0 means "not one of this module's layouts" and no real entry
	 * may use it. The initial capacity 35 equals the entry count.
	 */
	private static final SparseIntArray layoutIds = new SparseIntArray(35);

	static {
		// Filled once when the class initializes. The order of puts does not matter, but each
		// index must match its case in getDataBinder: dialog_unarchive maps to 17, and case 17
		// checks the dialog_unarchive tag.
		layoutIds.put(R.layout.activity_image_viewer, 1);
		layoutIds.put(R.layout.activity_main, 2);
		layoutIds.put(R.layout.activity_text_editor, 3);
		layoutIds.put(R.layout.app_bar_main, 4);
		layoutIds.put(R.layout.base_properties, 5);
		layoutIds.put(R.layout.bottom_operation_progress, 6);
		layoutIds.put(R.layout.bottom_sheet_list_item, 7);
		layoutIds.put(R.layout.bottom_sheet_open_file_content, 8);
		layoutIds.put(R.layout.bottom_sheet_shared_file_content, 9);
		layoutIds.put(R.layout.chooser_list_item, 10);
		layoutIds.put(R.layout.dialog_archive_options, 11);
		layoutIds.put(R.layout.dialog_copy_progress, 12);
		layoutIds.put(R.layout.dialog_create_archive, 13);
		layoutIds.put(R.layout.dialog_create_cloud_device, 14);
		layoutIds.put(R.layout.dialog_delete_confirm, 15);
		layoutIds.put(R.layout.dialog_permissions, 16);
		layoutIds.put(R.layout.dialog_unarchive, 17);
		layoutIds.put(R.layout.expandable_bookmark_child_item, 18);
		layoutIds.put(R.layout.expandable_child_item, 19);
		layoutIds.put(R.layout.expandable_clipboard_child_item, 20);
		layoutIds.put(R.layout.expandable_device_child_item, 21);
		layoutIds.put(R.layout.expandable_mount_child_item, 22);
		layoutIds.put(R.layout.expandable_task_child_item, 23);
		layoutIds.put(R.layout.extra_apk_properties, 24);
		layoutIds.put(R.layout.file_item_details, 25);
		layoutIds.put(R.layout.fragment_batch_rename, 26);
		layoutIds.put(R.layout.fragment_file_chooser, 27);
		layoutIds.put(R.layout.fragment_file_page, 28);
		layoutIds.put(R.layout.fragment_properties, 29);
		layoutIds.put(R.layout.popup_file_list_item, 30);
		layoutIds.put(R.layout.popup_text_list_item, 31);
		layoutIds.put(R.layout.popup_window_menu_sort, 32);
		layoutIds.put(R.layout.search_flags_option, 33);
		layoutIds.put(R.layout.text_editor_page, 34);
		layoutIds.put(R.layout.tree_node_item, 35);
	}

	/**
	 * Turns one inflated root view into its binding. For example, for R.layout.tree_node_item
	 * layoutIds gives 35, the view's tag must equal "layout/tree_node_item_0", and a
	 * TreeNodeItemBindingImpl is built on that view. The same layout id with the tag
	 * "layout/popup_text_list_item_0" instead throws IllegalArgumentException quoting the tag it
	 * received.
	 */
	@Override
	public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
		// An unknown layout id yields 0 here, skips the whole block and ends at the final return
		// null, without reading the tag.
		int localizedLayoutId = layoutIds.get(layoutId);
		if (localizedLayoutId > 0) {
			// The tag is read only once the layout is known to belong to this module, so views of
			// other layouts never reach the exceptions below.
			final Object tag = view.getTag();
			// A missing tag is an error rather than a null result, because the switch below cannot
			// choose or confirm a binding without it.
			if (tag == null) {
				throw new java.lang.RuntimeException("view must have a tag");
			}
			// Each case accepts exactly one tag string, compared with equals. A tag that is not a
			// String, or that carries a suffix other than _0, falls through to that case's throw.
			// Which binding class a layout gets is fixed only by this switch, and the class name
			// need not echo the layout name: in case 5, base_properties builds a FileInfoBinding.
			switch(localizedLayoutId) {
				case 1: {
					if ("layout/activity_image_viewer_0".equals(tag)) {
						// The binding receives the same component and view passed in; this method
						// keeps no reference to what it returns.
						return new mao.filebrowses.binding.ImageViewerBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for activity_image_viewer is invalid. Received: " + tag);
				}
				case 2: {
					if ("layout/activity_main_0".equals(tag)) {
						return new mao.filebrowses.binding.ActivityMainBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
				}
				case 3: {
					if ("layout/activity_text_editor_0".equals(tag)) {
						return new mao.filebrowses.binding.ActivityTextEditorBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for activity_text_editor is invalid. Received: " + tag);
				}
				case 4: {
					if ("layout/app_bar_main_0".equals(tag)) {
						return new mao.filebrowses.binding.AppBarMainBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
				}
				case 5: {
					if ("layout/base_properties_0".equals(tag)) {
						return new mao.filebrowses.binding.FileInfoBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for base_properties is invalid. Received: " + tag);
				}
				case 6: {
					if ("layout/bottom_operation_progress_0".equals(tag)) {
						return new mao.filebrowses.binding.OperationProgressBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for bottom_operation_progress is invalid. Received: " + tag);
				}
				case 7: {
					if ("layout/bottom_sheet_list_item_0".equals(tag)) {
						return new mao.filebrowses.binding.AppItemBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for bottom_sheet_list_item is invalid. Received: " + tag);
				}
				case 8: {
					if ("layout/bottom_sheet_open_file_content_0".equals(tag)) {
						return new mao.filebrowses.binding.ActivityChooserBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for bottom_sheet_open_file_content is invalid. Received: " + tag);
				}
				case 9: {
					if ("layout/bottom_sheet_shared_file_content_0".equals(tag)) {
						return new mao.filebrowses.binding.RecyclerTitleBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for bottom_sheet_shared_file_content is invalid. Received: " + tag);
				}
				case 10: {
					if ("layout/chooser_list_item_0".equals(tag)) {
						return new mao.filebrowses.binding.ItemImageBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for chooser_list_item is invalid. Received: " + tag);
				}
				case 11: {
					if ("layout/dialog_archive_options_0".equals(tag)) {
						return new mao.filebrowses.binding.PasswordDialogBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_archive_options is invalid. Received: " + tag);
				}
				case 12: {
					if ("layout/dialog_copy_progress_0".equals(tag)) {
						return new mao.filebrowses.binding.ProgressBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_copy_progress is invalid. Received: " + tag);
				}
				case 13: {
					if ("layout/dialog_create_archive_0".equals(tag)) {
						return new mao.filebrowses.binding.OpenFileOptionsBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_create_archive is invalid. Received: " + tag);
				}
				case 14: {
					if ("layout/dialog_create_cloud_device_0".equals(tag)) {
						return new ConnectionEditBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_create_cloud_device is invalid. Received: " + tag);
				}
				case 15: {
					if ("layout/dialog_delete_confirm_0".equals(tag)) {
						return new OperationBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_delete_confirm is invalid. Received: " + tag);
				}
				case 16: {
					if ("layout/dialog_permissions_0".equals(tag)) {
						return new PermissionsBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_permissions is invalid. Received: " + tag);
				}
				case 17: {
					if ("layout/dialog_unarchive_0".equals(tag)) {
						return new DialogUnarchiveBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for dialog_unarchive is invalid. Received: " + tag);
				}
				case 18: {
					if ("layout/expandable_bookmark_child_item_0".equals(tag)) {
						return new ActionItemBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for expandable_bookmark_child_item is invalid. Received: " + tag);
				}
				case 19: {
					if ("layout/expandable_child_item_0".equals(tag)) {
						return new SimpleItemBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for expandable_child_item is invalid. Received: " + tag);
				}
				case 20: {
					if ("layout/expandable_clipboard_child_item_0".equals(tag)) {
						return new FileItemBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for expandable_clipboard_child_item is invalid. Received: " + tag);
				}
				case 21: {
					if ("layout/expandable_device_child_item_0".equals(tag)) {
						return new ProgressItemBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for expandable_device_child_item is invalid. Received: " + tag);
				}
				case 22: {
					if ("layout/expandable_mount_child_item_0".equals(tag)) {
						return new CloudItemBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for expandable_mount_child_item is invalid. Received: " + tag);
				}
				case 23: {
					if ("layout/expandable_task_child_item_0".equals(tag)) {
						return new OperationItemBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for expandable_task_child_item is invalid. Received: " + tag);
				}
				case 24: {
					if ("layout/extra_apk_properties_0".equals(tag)) {
						return new AppInfoBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for extra_apk_properties is invalid. Received: " + tag);
				}
				case 25: {
					if ("layout/file_item_details_0".equals(tag)) {
						return new ItemCheckableBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for file_item_details is invalid. Received: " + tag);
				}
				case 26: {
					if ("layout/fragment_batch_rename_0".equals(tag)) {
						return new OperationFormBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for fragment_batch_rename is invalid. Received: " + tag);
				}
				case 27: {
					if ("layout/fragment_file_chooser_0".equals(tag)) {
						return new FileChooserNameBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for fragment_file_chooser is invalid. Received: " + tag);
				}
				case 28: {
					if ("layout/fragment_file_page_0".equals(tag)) {
						return new FileListBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for fragment_file_page is invalid. Received: " + tag);
				}
				case 29: {
					if ("layout/fragment_properties_0".equals(tag)) {
						return new PropertiesBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for fragment_properties is invalid. Received: " + tag);
				}
				case 30: {
					if ("layout/popup_file_list_item_0".equals(tag)) {
						return new PopupFileListItemBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for popup_file_list_item is invalid. Received: " + tag);
				}
				case 31: {
					if ("layout/popup_text_list_item_0".equals(tag)) {
						return new PopupTextListItemBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for popup_text_list_item is invalid. Received: " + tag);
				}
				case 32: {
					if ("layout/popup_window_menu_sort_0".equals(tag)) {
						return new CheckOptionsPanelBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for popup_window_menu_sort is invalid. Received: " + tag);
				}
				case 33: {
					if ("layout/search_flags_option_0".equals(tag)) {
						return new ReplaceDialogBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for search_flags_option is invalid. Received: " + tag);
				}
				case 34: {
					if ("layout/text_editor_page_0".equals(tag)) {
						return new EditTextProgressFrameBinding(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for text_editor_page is invalid. Received: " + tag);
				}
				// The last index. A new layout would take the next free index 36 in layoutIds,
				// plus a case here and an sKeys entry.
				case 35: {
					if ("layout/tree_node_item_0".equals(tag)) {
						return new TreeNodeItemBindingImpl(component, view);
					}
					throw new java.lang.IllegalArgumentException("The tag for tree_node_item is invalid. Received: " + tag);
				}
			}
		}
		// Reached only for layout ids absent from layoutIds, since every index from 1 to 35 has a
		// case that either returns or throws.
		return null;
	}

	/**
	 * Variant for layouts whose root is several views. It returns null for every input; its only
	 * other outcome is the RuntimeException raised when the layout is one of this module's and the
	 * first view has no tag.
	 */
	@Override
	public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId)
	{
		// A null or empty array returns before views[0] is read, which would otherwise throw.
		if ((views == null) || (views.length == 0)) {
			return null;
		}
		// The same rule as the single-view method applies: 0 means the layout is not one of this
		// module's.
		int localizedLayoutId = layoutIds.get(layoutId);
		if (localizedLayoutId > 0) {
			// Only the first view's tag is checked; the other views are never read.
			final Object tag = views[0].getTag();
			if (tag == null) {
				throw new java.lang.RuntimeException("view must have a tag");
			}
		}
		// There is no switch in this variant, so even a tagged first view of a known layout ends
		// with null.
		return null;
	}

	/**
	 * Names the other mapper that data binding also consults; a fresh list holding a fresh mapper
	 * instance is built on each call.
	 */
	@Override
	public final List<DataBinderMapper> collectDependencies() {
		// Capacity 1 matches the single entry added.
		ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
		result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
		return result;
	}

	@Override
	public final int getLayoutId(String tag) {
		// Used by DataBindingUtil.bind for a view that has no binding yet: the root tag names the
		// layout.
		if (tag == null) {
			// A null tag maps to 0, the same value a miss in the map below gives, so both cases
			// return one "unknown" result.
			return 0;
		}
		// Reading sKeys is the first use of InnerLayoutIdLookup, so its table is built on the
		// first call that gets past the null check, not when this mapper loads.
		Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
		// HashMap.get gives null for a tag it lacks; that null becomes 0 here rather than being
		// unboxed, which would throw NullPointerException. For example, "layout/tree_node_item_0"
		// returns R.layout.tree_node_item, while "layout/tree_node_item_1" returns 0.
		return layoutId == null ? 0 : layoutId;
	}

	@Override
	public final String convertBrIdToString(int localId) {
		// The variable ids are plain numbers with no BR class naming them, so there is no name to
		// give.
		return null;
	}

	/**
	 * Holder for the tag-to-layout map. Java initializes it only on first access, and class
	 * initialization runs once under the language's locking rules, so later reads need no
	 * synchronization as long as nothing writes sKeys after its static block.
	 */
	private static final class InnerLayoutIdLookup {
		/**
		 * Capacity 35 rounds up to a 64-slot table whose resize threshold of 48 exceeds the 35
		 * entries, so filling it never resizes.
		 */
		static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(35);

		static {
			// Each key is the exact tag string that the matching case in getDataBinder accepts,
			// and each value is the R.layout id used as a key in layoutIds. A layout id found here
			// therefore leads back to the right case in getDataBinder.
			sKeys.put("layout/activity_image_viewer_0", R.layout.activity_image_viewer);
			sKeys.put("layout/activity_main_0", R.layout.activity_main);
			sKeys.put("layout/activity_text_editor_0", R.layout.activity_text_editor);
			sKeys.put("layout/app_bar_main_0", R.layout.app_bar_main);
			sKeys.put("layout/base_properties_0", R.layout.base_properties);
			sKeys.put("layout/bottom_operation_progress_0", R.layout.bottom_operation_progress);
			sKeys.put("layout/bottom_sheet_list_item_0", R.layout.bottom_sheet_list_item);
			sKeys.put("layout/bottom_sheet_open_file_content_0", R.layout.bottom_sheet_open_file_content);
			sKeys.put("layout/bottom_sheet_shared_file_content_0", R.layout.bottom_sheet_shared_file_content);
			sKeys.put("layout/chooser_list_item_0", R.layout.chooser_list_item);
			sKeys.put("layout/dialog_archive_options_0", R.layout.dialog_archive_options);
			sKeys.put("layout/dialog_copy_progress_0", R.layout.dialog_copy_progress);
			sKeys.put("layout/dialog_create_archive_0", R.layout.dialog_create_archive);
			sKeys.put("layout/dialog_create_cloud_device_0", R.layout.dialog_create_cloud_device);
			sKeys.put("layout/dialog_delete_confirm_0", R.layout.dialog_delete_confirm);
			sKeys.put("layout/dialog_permissions_0", R.layout.dialog_permissions);
			sKeys.put("layout/dialog_unarchive_0", R.layout.dialog_unarchive);
			sKeys.put("layout/expandable_bookmark_child_item_0", R.layout.expandable_bookmark_child_item);
			sKeys.put("layout/expandable_child_item_0", R.layout.expandable_child_item);
			sKeys.put("layout/expandable_clipboard_child_item_0", R.layout.expandable_clipboard_child_item);
			sKeys.put("layout/expandable_device_child_item_0", R.layout.expandable_device_child_item);
			sKeys.put("layout/expandable_mount_child_item_0", R.layout.expandable_mount_child_item);
			sKeys.put("layout/expandable_task_child_item_0", R.layout.expandable_task_child_item);
			sKeys.put("layout/extra_apk_properties_0", R.layout.extra_apk_properties);
			sKeys.put("layout/file_item_details_0", R.layout.file_item_details);
			sKeys.put("layout/fragment_batch_rename_0", R.layout.fragment_batch_rename);
			sKeys.put("layout/fragment_file_chooser_0", R.layout.fragment_file_chooser);
			sKeys.put("layout/fragment_file_page_0", R.layout.fragment_file_page);
			sKeys.put("layout/fragment_properties_0", R.layout.fragment_properties);
			sKeys.put("layout/popup_file_list_item_0", R.layout.popup_file_list_item);
			sKeys.put("layout/popup_text_list_item_0", R.layout.popup_text_list_item);
			sKeys.put("layout/popup_window_menu_sort_0", R.layout.popup_window_menu_sort);
			sKeys.put("layout/search_flags_option_0", R.layout.search_flags_option);
			sKeys.put("layout/text_editor_page_0", R.layout.text_editor_page);
			// The 35th entry. The set of layouts here must stay equal to the one in layoutIds, or
			// getLayoutId and getDataBinder will disagree about which layouts exist.
			sKeys.put("layout/tree_node_item_0", R.layout.tree_node_item);
		}
	}
}
