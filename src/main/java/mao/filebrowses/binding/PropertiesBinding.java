/*
 * Abstract base for the properties dialog binding. It holds the title view and two included child
 * bindings, one for base file properties and one for extra APK properties, both fed from a single
 * PropertiesTask.
 */
package mao.filebrowses.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import mao.filebrowses.operations.tasks.PropertiesTask;

public abstract class PropertiesBinding extends ViewDataBinding  {

    public final BasePropertiesBinding baseProperties;
    public final ExtraApkPropertiesBinding extraApkProperties;
    public final TextView titleView;

    protected PropertiesBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, BasePropertiesBinding baseProperties, ExtraApkPropertiesBinding extraApkProperties, TextView titleView) {
        super(bindingComponent, root, 3);
        this.baseProperties = baseProperties;
        // Marks each child as contained in this binding, so a child's rebind requests go to this
        // binding.
        setContainedBinding(this.baseProperties);
        this.extraApkProperties = extraApkProperties;
        setContainedBinding(this.extraApkProperties);
        this.titleView = titleView;
    }


    public abstract void setOperation(PropertiesTask operation);
    protected PropertiesTask operation;

}
