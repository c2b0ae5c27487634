/*
 * Checks that every data-binding layout in src/main/res/layout inflates, through DataBindingUtil
 * and the app's mapper, into the expected binding class with all its view fields filled and no
 * binding tags left behind. It also checks that the APK properties row rebinds when its task's
 * package arrives, and that literal resource-id constants resolve to resources of the same name
 * and type. The first test reads layout XML from a path relative to the working directory. Faults
 * are gathered into lists and asserted once, so a single run reports every broken layout or
 * constant.
 */
package mao.filebrowses.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mao.filebrowses.AppTest;
import mao.filebrowses.FileBrowsesDataBinderMapper;
import mao.filebrowses.R;
import mao.filebrowses.ui.MainActivity;

import org.junit.Test;

public class BindingsTest extends AppTest {

    /** Each data-binding layout and the binding class the app casts it to. */
    private static final Map<String, Class<? extends ViewDataBinding>> LAYOUTS = new LinkedHashMap<>();

    static {
        LAYOUTS.put("activity_image_viewer", ImageViewerBindingImpl.class);
        LAYOUTS.put("activity_main", ActivityMainBinding.class);
        LAYOUTS.put("activity_text_editor", ActivityTextEditorBindingImpl.class);
        LAYOUTS.put("app_bar_main", AppBarMainBindingImpl.class);
        LAYOUTS.put("base_properties", FileInfoBinding.class);
        LAYOUTS.put("bottom_operation_progress", OperationProgressBindingImpl.class);
        LAYOUTS.put("bottom_sheet_list_item", AppItemBinding.class);
        LAYOUTS.put("bottom_sheet_open_file_content", ActivityChooserBinding.class);
        LAYOUTS.put("bottom_sheet_shared_file_content", RecyclerTitleBinding.class);
        LAYOUTS.put("chooser_list_item", ItemImageBinding.class);
        LAYOUTS.put("dialog_archive_options", PasswordDialogBinding.class);
        LAYOUTS.put("dialog_copy_progress", ProgressBinding.class);
        LAYOUTS.put("dialog_create_archive", OpenFileOptionsBinding.class);
        LAYOUTS.put("dialog_create_cloud_device", ConnectionEditBindingImpl.class);
        LAYOUTS.put("dialog_delete_confirm", OperationBindingImpl.class);
        LAYOUTS.put("dialog_permissions", PermissionsBindingImpl.class);
        LAYOUTS.put("dialog_unarchive", DialogUnarchiveBindingImpl.class);
        LAYOUTS.put("expandable_bookmark_child_item", ActionItemBindingImpl.class);
        LAYOUTS.put("expandable_child_item", SimpleItemBinding.class);
        LAYOUTS.put("expandable_clipboard_child_item", FileItemBinding.class);
        LAYOUTS.put("expandable_device_child_item", ProgressItemBinding.class);
        LAYOUTS.put("expandable_mount_child_item", CloudItemBinding.class);
        LAYOUTS.put("expandable_task_child_item", OperationItemBinding.class);
        LAYOUTS.put("extra_apk_properties", AppInfoBinding.class);
        LAYOUTS.put("file_item_details", ItemCheckableBinding.class);
        LAYOUTS.put("fragment_batch_rename", OperationFormBinding.class);
        LAYOUTS.put("fragment_file_chooser", FileChooserNameBinding.class);
        LAYOUTS.put("fragment_file_page", FileListBindingImpl.class);
        LAYOUTS.put("fragment_properties", PropertiesBindingImpl.class);
        LAYOUTS.put("popup_file_list_item", PopupFileListItemBindingImpl.class);
        LAYOUTS.put("popup_text_list_item", PopupTextListItemBindingImpl.class);
        LAYOUTS.put("popup_window_menu_sort", CheckOptionsPanelBinding.class);
        LAYOUTS.put("search_flags_option", ReplaceDialogBinding.class);
        LAYOUTS.put("text_editor_page", EditTextProgressFrameBinding.class);
        LAYOUTS.put("tree_node_item", TreeNodeItemBindingImpl.class);
    }

    /** Views (and included bindings) the binding holds, from its class up to ViewDataBinding. */
    private static List<String> unboundViews(ViewDataBinding binding) throws IllegalAccessException {
        List<String> missing = new ArrayList<>();
        // Walks from the concrete class up through its superclasses and stops before
        // ViewDataBinding, so the library's own fields are not checked. A generated Impl class
        // inherits view fields from its parent binding class, so both levels are read.
        for (Class<?> c = binding.getClass(); c != ViewDataBinding.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Only instance fields hold the views of this inflation, so static fields are
                // skipped before the type test.
                if (Modifier.isStatic(field.getModifiers())) continue;
                // Only fields typed as a View or as a nested binding from an include are checked;
                // other fields, such as variables, may be null until they are set.
                if (!View.class.isAssignableFrom(field.getType())
                        && !ViewDataBinding.class.isAssignableFrom(field.getType())) continue;
                // Fields may be private, so access is opened before the value is read.
                field.setAccessible(true);
                if (field.get(binding) == null) missing.add(c.getSimpleName() + "." + field.getName());
            }
        }
        return missing;
    }

    /** Views still tagged "binding_N": the binding class did not take them. */
    private static void leftTags(View view, List<String> out) {
        // Only String tags are checked; a tag of another type, or a string that does not start
        // with binding_, is ignored.
        if (view.getTag() instanceof String && ((String) view.getTag()).startsWith("binding_")) {
            out.add((String) view.getTag());
        }
        // Recurses depth first through every child, so tags on nested views are found as well.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) leftTags(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void everyLayoutInflatesIntoItsBindingWithItsViews() throws Exception {
        // The running MainActivity supplies the themed context for the inflater and the resources.
        MainActivity activity = startMain();
        LayoutInflater inflater = LayoutInflater.from(activity);
        Resources res = activity.getResources();
        // Built directly so its layout-id lookup by tag can be queried on its own.
        FileBrowsesDataBinderMapper mapper = new FileBrowsesDataBinderMapper();

        // every layout written with a binding tag is one the mapper knows
        Pattern tag = Pattern.compile("android:tag=\"(layout/([a-z_0-9]+)_0)\"");
        // Counts the layout files whose text holds a root binding tag; files without one are
        // skipped. For android:tag="layout/tree_node_item_0", group 1 is layout/tree_node_item_0
        // and group 2 is tree_node_item.
        int tagged = 0;
        // The path is resolved against the working directory.
        for (File xml : new File("src/main/res/layout").listFiles()) {
            Matcher m = tag.matcher(new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
            // Only the first match in each file is used.
            if (!m.find()) continue;
            tagged++;
            // The tag's layout name must equal the file name; for example, tree_node_item.xml must
            // carry layout/tree_node_item_0. The file name is the failure message.
            assertEquals(xml.getName(), xml.getName(), m.group(2) + ".xml");
            // The mapper must turn the full tag back into the same R.layout id that the resource
            // table gives for that name; the tag is the failure message.
            assertEquals(m.group(1), res.getIdentifier(m.group(2), "layout", activity.getPackageName()),
                    mapper.getLayoutId(m.group(1)));
        }
        // The two totals must agree, so a newly tagged layout without a map entry fails here.
        assertEquals(LAYOUTS.size(), tagged);

        List<String> faults = new ArrayList<>();
        for (Map.Entry<String, Class<? extends ViewDataBinding>> e : LAYOUTS.entrySet()) {
            int id = res.getIdentifier(e.getKey(), "layout", activity.getPackageName());
            // A fresh FrameLayout parent supplies layout params for the root without attaching it,
            // because attachToRoot is false.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, id, new FrameLayout(activity), false);
            assertNotNull(e.getKey(), binding);
            // Compares classes exactly, so a subclass or a different binding for the same layout
            // counts as a fault.
            if (binding.getClass() != e.getValue()) faults.add(e.getKey() + " gave " + binding.getClass().getSimpleName());
            for (String view : unboundViews(binding)) faults.add(e.getKey() + ": " + view + " is null");
            List<String> left = new ArrayList<>();
            leftTags(binding.getRoot(), left);
            if (!left.isEmpty()) faults.add(e.getKey() + ": unbound " + left);
            // the bound root finds its binding again, as DataBindingUtil.bind/getBinding do
            if (DataBindingUtil.getBinding(binding.getRoot()) != binding) faults.add(e.getKey() + ": root not bound");
        }
        // Fails once, with every collected message joined by the list's toString.
        assertTrue(faults.toString(), faults.isEmpty());

        // MainActivity binds the included app bar from its view, as the mapper's app_bar_main case gives it
        assertTrue(DataBindingUtil.getBinding(activity.findViewById(R.id.app_bar_main)) instanceof AppBarMainBindingImpl);
    }

    @Test
    public void apkRowFollowsThePackageOfItsTask() throws Exception {
        MainActivity activity = startMain();
        // Inflates the APK row layout on its own, outside any properties screen.
        AppInfoBinding binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.extra_apk_properties,
                new FrameLayout(activity), false);
        mao.filebrowses.operations.tasks.PropertiesTask task =
                new mao.filebrowses.operations.tasks.PropertiesTask(new ArrayList<>());
        // A task over an empty file list has no packageInfo yet, so the bound size text comes out
        // empty.
        binding.setItem(task);
        // executePendingBindings applies the item synchronously; without it the texts would only
        // update on a later frame.
        binding.executePendingBindings();
        assertEquals("", binding.sizeView.getText().toString());

        // the package read later: label and target SDK come from it as well as name and version
        task.packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        // Raises property id 24 by hand so the binding marks its dependent expressions dirty; the
        // next executePendingBindings rewrites the texts.
        task.notifyPropertyChanged(24);
        binding.executePendingBindings();
        // As asserted, nameView shows the package name, sizeView the application label, and
        // typeView the target SDK as a decimal string.
        assertEquals(activity.getPackageName(), binding.nameView.getText().toString());
        assertEquals(activity.getPackageManager().getApplicationLabel(task.packageInfo.applicationInfo).toString(),
                binding.sizeView.getText().toString());
        assertEquals(String.valueOf(task.packageInfo.applicationInfo.targetSdkVersion), binding.typeView.getText().toString());
    }

    /** Literal resource ids in the code name the resources res/values/public.xml pins. */
    @Test
    public void pinnedIdsKeepTheirValues() throws Exception {
        Resources res = startMain().getResources();
        // Pairs each class of literal id constants with the resource type its ids must resolve to;
        // two of the groups use drawable.
        Map<Class<?>, String> groups = new LinkedHashMap<>();
        groups.put(mao.resid.ResourceIds.Strings.class, "string");
        groups.put(mao.resid.ResourceIds.Ids.class, "id");
        groups.put(mao.resid.ResourceIds.ViewDrawables.class, "drawable");
        groups.put(mao.resid.ResourceIds.Dimens.class, "dimen");
        groups.put(mao.drawable.DrawableIds.AtariIcons.class, "drawable");
        groups.put(mao.archive.unrar.R.string.class, "string");
        List<String> faults = new ArrayList<>();
        int checked = 0;
        for (Map.Entry<Class<?>, String> group : groups.entrySet()) {
            for (Field field : group.getKey().getDeclaredFields()) {
                // Only int constants are checked, and any other field is skipped.
                if (field.getType() != int.class) continue;
                // Read as a static, with no instance.
                int value = field.getInt(null);
                // The id is resolved through the live resource table. An id missing from it makes
                // getResourceEntryName throw, which fails the test at once instead of adding a
                // fault.
                String name = res.getResourceEntryName(value) + " (" + res.getResourceTypeName(value) + ")";
                // A constant named foo in the string group must resolve to "foo (string)"; a
                // different entry or a different type is recorded as a fault.
                if (!name.equals(field.getName() + " (" + group.getValue() + ")")) {
                    faults.add(group.getKey().getSimpleName() + "." + field.getName() + " = " + name);
                }
                checked++;
            }
        }
        assertTrue(faults.toString(), faults.isEmpty());
        // 71 is the total of int constants across all six groups, so adding or removing a constant
        // means changing this number.
        assertEquals(71, checked);
        // Ties one literal to the generated R class, so a change in generated ids shows up even
        // where names still resolve.
        assertEquals(mao.resid.ResourceIds.Strings.app_name, R.string.app_name);
    }
}
